/*
 * Builds one email request with recipients, subject, body and two file attachments read from local
 * disk, prints it as JSON, then posts it to a mail service on the local machine. Each attachment's
 * bytes are read fully into memory before the list is attached to the request, and the reply body
 * comes back as a string.
 */
package com.email.utility.util;

import com.email.utility.bean.EmailAttachmentBean;
import com.email.utility.bean.EmailNotificationBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Test sending email with attachments.
 */
public class Test {

	public static void main(String[] args) {
		RestTemplate restTemplate = new RestTemplate();

		EmailNotificationBean emailNotificationBean = new EmailNotificationBean();
		EmailAttachmentBean emailAttachmentBean = new EmailAttachmentBean();
		EmailAttachmentBean emailAttachmentBean2 = new EmailAttachmentBean();

		emailNotificationBean.setDomainId(1L);
		emailNotificationBean.setEmailTo("recipient@mail.example");
		emailNotificationBean.setEmailBcc("recipient@mail.example");
		emailNotificationBean.setEmailCc("recipient@mail.example");
		emailNotificationBean.setEmailSubject("Test");
		emailNotificationBean.setEmailContent("Test");

		InputStream is = null;
		InputStream is2 = null;

		// Both streams open in one try block, so if the first file is missing, the second is never
		// opened.
		try {
			is = new FileInputStream(new File("C:/Users/someuser/Desktop/Colo_July2014.csv"));

			is2 = new FileInputStream(new File("C:/Users/someuser/Desktop/PD Activity List.xlsx"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// The file type is the bare extension with no leading dot, set separately from the
		// content.
		emailAttachmentBean.setFileName("Colo_July2014.csv");
		emailAttachmentBean.setFileType("csv");

		emailAttachmentBean2.setFileName("PD Activity List.xlsx");
		emailAttachmentBean2.setFileType("xlsx");

		try {
			// IOUtils.toByteArray reads each stream to its end, and the streams are closed only
			// after both reads succeed.
			emailAttachmentBean.setFileContent(IOUtils.toByteArray(is));
			emailAttachmentBean2.setFileContent(IOUtils.toByteArray(is2));
			is.close();
			is2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		List<EmailAttachmentBean> emailAttachmentList = new ArrayList<EmailAttachmentBean>();

		emailAttachmentList.add(emailAttachmentBean);
		emailAttachmentList.add(emailAttachmentBean2);

		emailNotificationBean.setEmailAttachmentList(emailAttachmentList);

		// Adds a Jackson converter so the bean can be written as JSON for the POST body.
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

		Gson gson = new Gson();

		// Gson writes byte arrays as number arrays, while Jackson writes them as base64 text, so
		// this printout may differ from the body sent.
		System.out.println("========= >>>>>>> " + gson.toJson(emailNotificationBean, EmailNotificationBean.class));

		// Sends the bean as the request body and converts the response body to a String.
		String response = restTemplate.postForObject("http://localhost:8080/MailService/excludeInterceptor/sendNotificationEmailWithAttachment", emailNotificationBean, String.class);
		
	}

}
