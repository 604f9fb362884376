/*
 * Stores email notifications through the current Hibernate session, each method running in its own
 * Spring transaction. The service saves failed sends with merge, reads failure-status rows back
 * for retry, and deletes a row once its retry succeeds.
 */
package com.email.utility.daoimpl;

import com.email.utility.bean.EmailNotificationBean;
import com.email.utility.dao.EmailNotificationDao;
import com.email.utility.util.Constants;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class EmailNotificationDaoImpl implements EmailNotificationDao {

	@Autowired
	SessionFactory sessionFactory;

	/**
	 * Method to persist Email Notification into DB
	 */
	@Override
	@Transactional
	public String saveNotificationEmail(EmailNotificationBean emailNotificationBean) throws Exception {

		// Stays null on success; on failure it holds the exception message, so this method reports
		// errors by return value instead of throwing.
		String result = null;

		try {
			Session session = sessionFactory.getCurrentSession();
			// merge inserts when the bean has no identifier and updates the matching row when it
			// has one.
			session.merge(emailNotificationBean);

		} catch (Exception e) {
			result = e.getMessage();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Method to delete failed Notification from DB after being sent successfully
	 * 
	 * @param emailNotificationBean
	 */
	@Override
	@Transactional
	public void deleteNotification(EmailNotificationBean emailNotificationBean) throws Exception {

		Session session = sessionFactory.getCurrentSession();
		// The bean may be detached, for example rebuilt from JSON, so it must carry its identifier
		// for Hibernate to find the row.
		session.delete(emailNotificationBean);
	}

	/**
	 * Method to fetch list of Email notification which are in failed status
	 */
	@Override
	@Transactional
	public List<EmailNotificationBean> getFailedNotificationList() throws Exception {

		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery("from EmailNotificationBean WHERE SENT_STATUS_CODE = :sentStatusCode");
		query.setParameter("sentStatusCode", Constants.SENT_STATUS_CODE_FAILURE);
		return (List<EmailNotificationBean>) query.list();
	}

	/**
	 * update Sent status to success
	 */
	@Override
	@Transactional
	public void setNotificationStatusToSent(Integer emailNotificationId) {

		Session session = sessionFactory.getCurrentSession();
		// Native SQL, so these names are table and column names, and entities already loaded in
		// the session are not updated.
		Query query = session.createSQLQuery(
				"UPDATE EmailNotificationBean SET SENT_STATUS_CODE = :sentStatusCode WHERE EMAIL_NOTIFICATION_ID = :emailNotificationId");
		query.setParameter("sentStatusCode", Constants.SENT_STATUS_CODE_SUCCESS);
		query.setParameter("emailNotificationId", emailNotificationId);
		query.executeUpdate();

	}
}
