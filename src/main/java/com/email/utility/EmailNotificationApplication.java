package com.email.utility;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the back end: loads the Spring context, which keeps running and resends the stored failures on
 * its schedule.
 */
public class EmailNotificationApplication {

	public static void main(String[] args) {
		new ClassPathXmlApplicationContext("applicationContext.xml").registerShutdownHook();
	}
}
