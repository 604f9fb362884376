/*
 * Starts a local HTTP server that records each request and answers with the text in answer, points
 * the application's context at it and at an in-memory H2 database through system properties, and
 * checks the send, store and resend paths. Each test begins with a success answer, an empty record
 * and no stored failures. Sends run on the context's thread pool, so each test calls awaitSend
 * after every queued send before it checks anything. The received list and queuedSends live for
 * the whole class run.
 */
package com.email.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.email.utility.bean.EmailAttachmentBean;
import com.email.utility.bean.EmailNotificationBean;
import com.email.utility.dao.EmailNotificationDao;
import com.email.utility.executor.EmailTaskExecutor;
import com.email.utility.scheduler.FailedNotificationProcessor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Runs each job through the application's own context, against an in-memory database and a small mail
 * service started here.
 */
public class EmailNotificationJobsTest {

	/**
	 * What the mail service answers; null makes it answer HTTP 503, so the send throws.
	 */
	private static volatile String answer;
	/**
	 * A copy-on-write list, because the server thread adds while the test thread reads; each entry
	 * is the path, a space, then the decoded query or the raw body.
	 */
	private static final List<String> received = new CopyOnWriteArrayList<String>();

	private static HttpServer ecosystem;
	private static ClassPathXmlApplicationContext context;
	private static EmailTaskExecutor emailTaskExecutor;
	private static EmailNotificationDao emailNotificationDao;
	/**
	 * Running total of sends queued since the context started; never reset, because the pool's
	 * completed count is never reset either.
	 */
	private static long queuedSends;
	private static final String ATTACHMENT_ROUTE = "/MailService/excludeInterceptor/sendNotificationEmailWithAttachment";

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		ecosystem = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ecosystem.createContext("/MailService/excludeInterceptor/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			// A query means form data in the URL, decoded here; otherwise the POST body is read as
			// UTF-8, which is how the attachment route's JSON arrives.
			received.add(exchange.getRequestURI().getPath() + " " + (query == null
					? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					: URLDecoder.decode(query, StandardCharsets.UTF_8)));
			// Read once, so a change made between the null check and the write cannot mix two
			// answers.
			String body = answer;
			if (body == null) {
				exchange.sendResponseHeaders(503, -1);
			} else {
				// The length in chars equals the byte count here only because the answers used are
				// ASCII.
				exchange.sendResponseHeaders(200, body.length());
				exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
			}
			exchange.close();
		});
		ecosystem.start();
		System.setProperty("ecosystem.url", "http://127.0.0.1:" + ecosystem.getAddress().getPort() + "/MailService/");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, even when no
		// connection is open.
		System.setProperty("jdbc.url", "jdbc:h2:mem:emailNotification;DB_CLOSE_DELAY=-1");
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		emailTaskExecutor = context.getBean(EmailTaskExecutor.class);
		emailNotificationDao = context.getBean(EmailNotificationDao.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		ecosystem.stop(0);
	}

	@Before
	public void clear() throws Exception {
		answer = "success";
		received.clear();
		// Empties the stored failures so each test counts only its own rows.
		for (EmailNotificationBean stored : emailNotificationDao.getFailedNotificationList()) {
			emailNotificationDao.deleteNotification(stored);
		}
	}

	@Test
	public void executeEmailTaskStoresTheMailsThatFail() throws Exception {
		emailTaskExecutor.executeEmailTask("{\"emailTo\":\"to@mail.example\",\"emailSubject\":\"first\"}");
		awaitSend();
		assertEquals(1, received.size());
		// The JSON is passed on as given, with the source name appended after it.
		assertTrue(received.get(0).contains("\"emailSubject\":\"first\"}&sourceAppName=EmailUtility"));
		assertEquals(Collections.emptyList(), emailNotificationDao.getFailedNotificationList());

		// An HTTP 200 with a "failure" body still counts as failed: the mail is stored with status
		// code 1.
		answer = "failure";
		emailTaskExecutor.executeEmailTask("{\"emailTo\":\"to@mail.example\",\"emailSubject\":\"second\"}");
		awaitSend();
		List<EmailNotificationBean> failed = emailNotificationDao.getFailedNotificationList();
		assertEquals(1, failed.size());
		assertEquals("second", failed.get(0).getEmailSubject());
		assertEquals(Integer.valueOf(1), failed.get(0).getSentStatusCode());

		// A null answer gives 503, the send throws, and the mail is still stored, so the count
		// becomes 2.
		answer = null;
		emailTaskExecutor.executeEmailTask("{\"emailTo\":\"to@mail.example\",\"emailSubject\":\"third\"}");
		awaitSend();
		assertEquals(2, emailNotificationDao.getFailedNotificationList().size());
	}

	@Test
	public void executeEmailTaskWithAttachmentStoresTheFailedMailWithItsAttachment() throws Exception {
		answer = "failure";
		emailTaskExecutor.executeEmailTaskWithAttachment(mailWithAttachment());
		awaitSend();
		assertTrue(received.get(0).startsWith(ATTACHMENT_ROUTE + " {"));
		// AQID is the Base64 form of the bytes 1, 2, 3 set in mailWithAttachment.
		assertTrue(received.get(0).contains("\"fileContent\":\"AQID\""));
		List<EmailNotificationBean> failed = emailNotificationDao.getFailedNotificationList();
		assertEquals(1, failed.size());
		assertNotNull(failed.get(0).getSubmittedDate());
		assertEquals("report.csv", failed.get(0).getEmailAttachmentList().get(0).getFileName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, failed.get(0).getEmailAttachmentList().get(0).getFileContent());
	}

	@Test
	public void performTaskResendsTheStoredMails() throws Exception {
		EmailNotificationBean mail = mailWithAttachment();
		// Status 1 is what makes getFailedNotificationList return this row to the processor.
		mail.setSentStatusCode(1);
		emailNotificationDao.saveNotificationEmail(mail);
		Integer id = emailNotificationDao.getFailedNotificationList().get(0).getEmailNotificationId();
		FailedNotificationProcessor processor = context.getBean(FailedNotificationProcessor.class);

		answer = "failure";
		processor.performTask();
		awaitSend();
		// The resend carries the stored id, so it goes out as the same row and not as a new mail.
		assertTrue(received.get(0).startsWith(ATTACHMENT_ROUTE + " {\"emailNotificationId\":" + id));
		List<EmailNotificationBean> failed = emailNotificationDao.getFailedNotificationList();
		assertEquals(1, failed.size());
		assertEquals(id, failed.get(0).getEmailNotificationId());
		// After the failed resend there is still one row with the same id, and it keeps its
		// attachment.
		assertEquals(1, failed.get(0).getEmailAttachmentList().size());

		answer = "success";
		processor.performTask();
		awaitSend();
		// Two requests: the failed resend and the successful one.
		assertEquals(2, received.size());
		assertEquals(Collections.emptyList(), emailNotificationDao.getFailedNotificationList());
	}

	@Test
	public void setNotificationStatusToSentTakesTheMailOutOfTheResend() throws Exception {
		EmailNotificationBean mail = new EmailNotificationBean();
		mail.setSentStatusCode(1);
		emailNotificationDao.saveNotificationEmail(mail);
		Integer id = emailNotificationDao.getFailedNotificationList().get(0).getEmailNotificationId();

		emailNotificationDao.setNotificationStatusToSent(id);
		assertEquals(Collections.emptyList(), emailNotificationDao.getFailedNotificationList());
	}

	/**
	 * Builds a mail with one 3-byte attachment and no subject or file type.
	 */
	private static EmailNotificationBean mailWithAttachment() {
		EmailAttachmentBean attachment = new EmailAttachmentBean();
		attachment.setFileName("report.csv");
		attachment.setFileContent(new byte[] { 1, 2, 3 });
		EmailNotificationBean mail = new EmailNotificationBean();
		mail.setEmailTo("to@mail.example");
		mail.setEmailAttachmentList(Collections.singletonList(attachment));
		return mail;
	}

	/**
	 * Sends are queued on the pool: waits until the one just queued has run. The pool's own task count misses
	 * a task that a worker has taken but not yet started, so the sends are counted here.
	 */
	private static void awaitSend() throws InterruptedException {
		// Counted before waiting. For example, the third send queued in a class run waits until
		// the pool has completed 3 tasks.
		queuedSends++;
		ThreadPoolExecutor pool = context.getBean(ThreadPoolTaskExecutor.class).getThreadPoolExecutor();
		// After 10 seconds it returns quietly, and the test's assertions then report what is
		// missing.
		long deadline = System.currentTimeMillis() + 10000;
		while (pool.getCompletedTaskCount() < queuedSends && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
	}
}
