/*
 * Stand-in for the SponsorPay SDK's logger (an ad service, not rebuilt).
 */
package com.sponsorpay.utils;

public class SponsorPayLogger {
	private static boolean sLogging = false;

	public static void enableLogging(boolean enable) {
		sLogging = enable;
	}
}
