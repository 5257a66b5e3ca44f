/*
 * Stand-in for the SupersonicAds SDK's factory (an ad service, not rebuilt): makes publishers and
 * turns the SDK's logs on.
 */
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {
	static boolean sDebugMode = false;

	public static SSAPublisher getPublisherInstance(Activity activity) {
		return new SSAPublisher(activity);
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}
}
