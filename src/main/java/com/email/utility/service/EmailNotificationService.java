/*
 * Records the outcome of a notification send, given as JSON or as a bean, and retries the stored
 * failures.
 */
package com.email.utility.service;

import com.email.utility.bean.EmailNotificationBean;

public interface EmailNotificationService {

	public void saveNotificationEmail(String emailJsonString, int sentStatusCode) throws Exception;

	public void saveNotificationEmailWithAttachment(EmailNotificationBean emailNotificationBean, int sentStatusCode)
			throws Exception;

	public void processFailedNotifications() throws Exception;
}
