/*
 * Holds one email notification as a stored row: addresses, subject, body, a status code, the
 * submit time and its attachments kept as embedded values. Failed sends are saved in this form and
 * read back for the resend, and the generated id goes out with the mail in the request body, so a
 * resend can be matched to its row.
 */
package com.email.utility.bean;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * An email notification; the ones that could not be sent are stored for the resend.
 */
@Entity
public class EmailNotificationBean {

	/**
	 * Generated on save; the tests read it back from the stored list rather than from the saved
	 * object.
	 */
	@Id
	@GeneratedValue
	@Column(name = "EMAIL_NOTIFICATION_ID")
	private Integer emailNotificationId;

	private Long domainId;
	private String emailTo;
	private String emailCc;
	private String emailBcc;
	private String emailSubject;

	/**
	 * Stored as a large object, so a long body is not cut to a normal string column's length.
	 */
	@Lob
	private String emailContent;

	/**
	 * In the tests a stored code of 1 puts the mail in the failed list, and
	 * setNotificationStatusToSent takes it out of that list.
	 */
	@Column(name = "SENT_STATUS_CODE")
	private Integer sentStatusCode;

	/**
	 * Filled when a failed send is stored; the test's mail with attachment never sets it, yet it
	 * is non-null afterwards.
	 */
	private Date submittedDate;

	/**
	 * Loaded with the row, so a stored mail can be resent after its session has closed.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<EmailAttachmentBean> emailAttachmentList;

	public Integer getEmailNotificationId() {
		return emailNotificationId;
	}

	public void setEmailNotificationId(Integer emailNotificationId) {
		this.emailNotificationId = emailNotificationId;
	}

	public Long getDomainId() {
		return domainId;
	}

	public void setDomainId(Long domainId) {
		this.domainId = domainId;
	}

	public String getEmailTo() {
		return emailTo;
	}

	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}

	public String getEmailCc() {
		return emailCc;
	}

	public void setEmailCc(String emailCc) {
		this.emailCc = emailCc;
	}

	public String getEmailBcc() {
		return emailBcc;
	}

	public void setEmailBcc(String emailBcc) {
		this.emailBcc = emailBcc;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailContent() {
		return emailContent;
	}

	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}

	public Integer getSentStatusCode() {
		return sentStatusCode;
	}

	public void setSentStatusCode(Integer sentStatusCode) {
		this.sentStatusCode = sentStatusCode;
	}

	public Date getSubmittedDate() {
		return submittedDate;
	}

	public void setSubmittedDate(Date submittedDate) {
		this.submittedDate = submittedDate;
	}

	public List<EmailAttachmentBean> getEmailAttachmentList() {
		return emailAttachmentList;
	}

	public void setEmailAttachmentList(List<EmailAttachmentBean> emailAttachmentList) {
		this.emailAttachmentList = emailAttachmentList;
	}
}
