/*
 * Holds one attachment's name, type and raw bytes as a value embedded in its notification's stored
 * row, with no identity of its own.
 */
package com.email.utility.bean;

import javax.persistence.Embeddable;
import javax.persistence.Lob;

/**
 * A file attached to an email notification, stored with its notification.
 */
@Embeddable
public class EmailAttachmentBean {

	private String fileName;
	private String fileType;

	/**
	 * Maps the byte array to a large-object column, so the file size is not held to a normal
	 * column's length.
	 */
	@Lob
	private byte[] fileContent;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
}
