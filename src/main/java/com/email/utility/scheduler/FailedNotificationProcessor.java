/*
 * Runs one pass of failed-notification retries, printing start and end times and catching any
 * exception so a failure in the pass never escapes to its caller.
 */
package com.email.utility.scheduler;

import com.email.utility.service.EmailNotificationService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FailedNotificationProcessor {
	@Autowired
	EmailNotificationService emailNotificationService;
	
	public void performTask() {
		System.out.println("FailedNotificationProcessor Started at " + new Date());
		try {
			emailNotificationService.processFailedNotifications();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("FailedNotificationProcessor Completed at " + new Date());
	}
}
