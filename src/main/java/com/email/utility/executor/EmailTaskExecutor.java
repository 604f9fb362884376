/*
 * Queues email sends on a Spring TaskExecutor and records each outcome through
 * EmailNotificationService. Each public method wraps its input in one runnable and returns at
 * once. The runnable posts attachment mails as a JSON body and sends other mails as query
 * parameters of a GET. It then has the service save the mail as failed or, on success, delete a
 * stored retry row. The runnable reads this object's URL, application name, logger and service.
 */
package com.email.utility.executor;

import com.email.utility.bean.EmailNotificationBean;
import com.email.utility.service.EmailNotificationService;
import com.email.utility.util.Constants;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Configurable
public class EmailTaskExecutor {

	private TaskExecutor taskExecutor;
	Logger logger = LoggerFactory.getLogger(EmailTaskExecutor.class);

	@Autowired
	EmailNotificationService emailNotificationService;

	@Value("${ecosystem.url}")
	String ecosystemUrl;

	@Value("${application.name}")
	String appName;

	/**
	 * @param taskExecutor
	 */
	@Autowired
	public EmailTaskExecutor(TaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	/**
	 * Leaves taskExecutor null, so the execute methods work only on instances built through the
	 * injecting constructor.
	 */
	public EmailTaskExecutor() {
		super();
	}

	public void executeEmailTask(String emailJsonString) {

		// Only queues the task; the send and its bookkeeping run later on the executor's thread.
		taskExecutor.execute(new EmailTaskExecutorThread(emailJsonString));
	}

	public void executeEmailTask(EmailNotificationBean emailNotificationBean) {

		taskExecutor.execute(new EmailTaskExecutorThread(emailNotificationBean));
	}

	public void executeEmailTaskWithAttachment(EmailNotificationBean emailNotificationBean) {

		// The constructor with a list marks the mail as having attachments; the files go out as
		// part of the bean, not from this argument.
		taskExecutor.execute(new EmailTaskExecutorThread(emailNotificationBean, null));
	}

	/**
	 * Sends an email notification to the ecosystem and records the outcome.
	 */
	public class EmailTaskExecutorThread implements Runnable {

		private String emailJsonString;
		private boolean isEmailHasAttachment;
		private EmailNotificationBean emailNotificationBean;

		/**
		 * Constructor with Email Json String
		 * 
		 * @param jsonString
		 */
		public EmailTaskExecutorThread(String jsonString) {
			this.emailJsonString = jsonString;
			this.isEmailHasAttachment = false;
		}

		/**
		 * Constructor for failed notifications with Email Object
		 * 
		 * @param emailNotificationBean
		 */
		public EmailTaskExecutorThread(EmailNotificationBean emailNotificationBean) {
			Gson gson = new Gson();
			// The bean reference is not kept, so this task always takes the GET route with the
			// serialized JSON.
			this.emailJsonString = gson.toJson(emailNotificationBean, EmailNotificationBean.class);
			this.isEmailHasAttachment = false;
		}

		/**
		 * Constructor for Email having attachments
		 * 
		 * @param emailNotificationBean
		 */
		public EmailTaskExecutorThread(EmailNotificationBean emailNotificationBean, List<File> attachmentList) {
			Gson gson = new Gson();
			this.emailNotificationBean = emailNotificationBean;
			// The JSON copy is kept for the catch block in run, which saves failures through the
			// JSON route even for attachment mails.
			this.emailJsonString = gson.toJson(emailNotificationBean, EmailNotificationBean.class);
			this.isEmailHasAttachment = true;
		}

		@Override
		public void run() {
			String resultStatus = null;
			logger.info("EmailTaskExecutor Start");
			RestTemplate restTemplate = new RestTemplate();

			try {
				if (isEmailHasAttachment == true) {
					restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

					// The bean, attachments included, is written by Jackson as the JSON body.
					resultStatus = restTemplate.postForObject(
							ecosystemUrl + "excludeInterceptor/sendNotificationEmailWithAttachment", emailNotificationBean,
							String.class);

					// The reply is compared to Constants.SUCCESS ignoring case; a null or any
					// other reply counts as failure.
					if (resultStatus != null && resultStatus.equalsIgnoreCase(Constants.SUCCESS)) {
						logger.info(" Email Notification Successfully sent to Ecosystem for processing.");
						// With the success code the service deletes the stored row when the bean
						// has a positive id, and otherwise stores nothing.
						emailNotificationService.saveNotificationEmailWithAttachment(emailNotificationBean,
								Constants.SENT_STATUS_CODE_SUCCESS);
					} else {
						logger.info(
								" Email Notification failed while sending to Ecosystem for processing , Saving Email to DB for further processing.");
						emailNotificationService.saveNotificationEmailWithAttachment(emailNotificationBean,
								Constants.SENT_STATUS_CODE_FAILURE);
					}

				} else {
					// RestTemplate expands and encodes the two placeholders from the trailing
					// arguments in order, so the JSON is URL-encoded into the query string.
					resultStatus = restTemplate.getForObject(
							ecosystemUrl
									+ "excludeInterceptor/sendNotificationEmail?emailJsonString={emailJsonString}&sourceAppName={sourceAppName}",
							String.class, emailJsonString, appName);

					if (resultStatus != null && resultStatus.equalsIgnoreCase(Constants.SUCCESS)) {
						logger.info(" Email Notification Successfully sent to Ecosystem for processing.");
						emailNotificationService.saveNotificationEmail(emailJsonString,
								Constants.SENT_STATUS_CODE_SUCCESS);
					} else {
						logger.info(
								" Email Notification failed while sending to Ecosystem for processing , Saving Email to DB for further processing.");
						emailNotificationService.saveNotificationEmail(emailJsonString,
								Constants.SENT_STATUS_CODE_FAILURE);
					}
				}
			} catch (Exception ex) {
				// RestTemplate's default error handler throws on 4xx and 5xx replies, so those
				// land here along with network failures.
				ex.printStackTrace();
				try {
					logger.info(
							" Email Notification failed while sending to Ecosystem for processing , Saving Email to DB for further processing.");
					emailNotificationService.saveNotificationEmail(emailJsonString, Constants.SENT_STATUS_CODE_FAILURE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			logger.info("EmailTaskExecutor End");
		}
	}
}
