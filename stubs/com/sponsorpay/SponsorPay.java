/*
 * Stand-in for the SponsorPay SDK's entry point (an ad service, not rebuilt). start gives a
 * credentials token for the application, user and security token; the stand-in keeps, for each
 * token, the coins credited and not yet asked for.
 */
package com.sponsorpay;

import android.app.Activity;

import java.util.HashMap;

public class SponsorPay {
	private static final HashMap<String, Double> sUnrequestedCoins = new HashMap<String, Double>();

	public static String start(String appId, String userId, String securityToken, Activity activity) {
		String credentialsToken = appId + "/" + userId + "/" + securityToken.hashCode();
		if (!sUnrequestedCoins.containsKey(credentialsToken)) {
			sUnrequestedCoins.put(credentialsToken, 0.0);
		}
		return credentialsToken;
	}

	public static boolean isKnown(String credentialsToken) {
		return sUnrequestedCoins.containsKey(credentialsToken);
	}

	public static void credit(String credentialsToken, double coins) {
		sUnrequestedCoins.put(credentialsToken, sUnrequestedCoins.get(credentialsToken) + coins);
	}

	/**
	 * The coins credited since the last call, for a known token.
	 */
	public static double takeNewCoins(String credentialsToken) {
		return sUnrequestedCoins.put(credentialsToken, 0.0);
	}
}
