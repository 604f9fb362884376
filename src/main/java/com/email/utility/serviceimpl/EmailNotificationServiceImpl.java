/*
 * Decides what to keep after each send and drives retries. A failed send is merged into the store,
 * and a successful send of a mail that already has a stored id deletes that row.
 * processFailedNotifications reads the failure rows and hands each back to EmailTaskExecutor,
 * whose tasks call the save methods again.
 */
package com.email.utility.serviceimpl;

import com.email.utility.bean.EmailNotificationBean;
import com.email.utility.dao.EmailNotificationDao;
import com.email.utility.executor.EmailTaskExecutor;
import com.email.utility.service.EmailNotificationService;
import com.email.utility.util.Constants;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailNotificationServiceImpl implements EmailNotificationService {

	@Autowired
	EmailNotificationDao emailNotificationDao;

	@Autowired
	EmailTaskExecutor emailTaskExecutor;

	@Override
	public void saveNotificationEmail(String emailJsonString, int sentStatusCode) throws Exception {

		Gson gson = new Gson();

		try {
			EmailNotificationBean emailNotificationBean = gson.fromJson(emailJsonString,
					EmailNotificationBean.class);
			emailNotificationBean.setSentStatusCode(sentStatusCode);
			// Example: a retried mail with id 7 that succeeds is deleted; a new mail with no id
			// that fails is inserted by merge; a new mail that succeeds, or any other status code,
			// writes nothing.
			if (sentStatusCode == Constants.SENT_STATUS_CODE_SUCCESS
					&& emailNotificationBean.getEmailNotificationId() != null
					&& emailNotificationBean.getEmailNotificationId() > 0) {
				emailNotificationDao.deleteNotification(emailNotificationBean);
			} else if (sentStatusCode == Constants.SENT_STATUS_CODE_FAILURE) {
				emailNotificationDao.saveNotificationEmail(emailNotificationBean);

			}
		} catch (Exception e) {
			// Parse and DAO errors are printed and swallowed here, so callers never see the
			// declared exception.
			e.printStackTrace();
		}
	}

	@Override
	public void saveNotificationEmailWithAttachment(EmailNotificationBean emailNotificationBean, int sentStatusCode)
			throws Exception {

		// Unlike the JSON route, this sets the submitted date to the current time on every save,
		// and its exceptions reach the caller.
		emailNotificationBean.setSubmittedDate(new Date());
		emailNotificationBean.setSentStatusCode(sentStatusCode);
		if (sentStatusCode == Constants.SENT_STATUS_CODE_SUCCESS
				&& emailNotificationBean.getEmailNotificationId() != null
				&& emailNotificationBean.getEmailNotificationId() > 0) {
			emailNotificationDao.deleteNotification(emailNotificationBean);
		} else if (sentStatusCode == Constants.SENT_STATUS_CODE_FAILURE) {
			emailNotificationDao.saveNotificationEmail(emailNotificationBean);
		}
	}

	@Override
	public void processFailedNotifications() throws Exception {
		List<EmailNotificationBean> failedNotificationList = emailNotificationDao.getFailedNotificationList();
		if (failedNotificationList == null || failedNotificationList.isEmpty()) {
			return;
		}
		// Sends are only queued, so this returns before any finish. A row still in failure status
		// at the next call is fetched and queued again.
		// A mail with attachments is resent through the attachment route.
		for (EmailNotificationBean emailNotificationBean : failedNotificationList) {
			if (emailNotificationBean.getEmailAttachmentList() == null
					|| emailNotificationBean.getEmailAttachmentList().isEmpty()) {
				// The task serializes the bean with its id, so a successful retry deletes this row
				// instead of inserting another.
				emailTaskExecutor.executeEmailTask(emailNotificationBean);
			} else {
				emailTaskExecutor.executeEmailTaskWithAttachment(emailNotificationBean);
			}
		}
	}
}
