/*
 * Holds outcome markers: text labels and integer status codes, with zero meaning success and one
 * meaning failure.
 */
package com.email.utility.util;

/**
 * Constant values.
 */
public class Constants {

	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";

	public static final Integer SENT_STATUS_CODE_SUCCESS = 0;
	public static final Integer SENT_STATUS_CODE_FAILURE = 1;
	
}
