/*
 * Declares the persistence operations for email notifications: saving one, listing those in
 * failure status, marking one as sent, and deleting one.
 */
package com.email.utility.dao;

import com.email.utility.bean.EmailNotificationBean;

import java.util.List;

public interface EmailNotificationDao {

	public String saveNotificationEmail(EmailNotificationBean emailNotificationBean) throws Exception;

	public List<EmailNotificationBean> getFailedNotificationList() throws Exception;

	public void setNotificationStatusToSent(Integer emailNotificationId);

	public void deleteNotification(EmailNotificationBean emailNotificationBean) throws Exception;

}
