/*
 * Stand-in for the SponsorPay SDK's publisher calls (an ad service, not rebuilt). With known
 * credentials an offer is always available: its intent starts the offer activity. The coin request
 * answers with the coins credited since the last request, or with an error for unknown
 * credentials. Answers arrive later on the main thread.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import java.util.Map;

public class SponsorPayPublisher {
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns false, and makes no request, for unknown credentials.
	 */
	public static boolean getIntentForMBEActivity(String credentialsToken, Activity activity, final SPBrandEngageRequestListener listener, String currencyName, Map<String, String> parameters, SPCurrencyServerListener currencyListener) {
		if (!SponsorPay.isKnown(credentialsToken)) {
			return false;
		}
		final Intent intent = new Intent(activity, SPBrandEngageActivity.class).putExtra(SPBrandEngageActivity.EXTRA_CREDENTIALS, credentialsToken);
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSPBrandEngageOffersAvailable(intent);
			}
		});
		return true;
	}

	public static void requestNewCoins(Context context, final String credentialsToken, final SPCurrencyServerListener listener) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (SponsorPay.isKnown(credentialsToken)) {
					listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccesfulResponse(SponsorPay.takeNewCoins(credentialsToken)));
				} else {
					listener.onSPCurrencyServerError(new SPCurrencyServerErrorResponse("unknown credentials"));
				}
			}
		});
	}
}
