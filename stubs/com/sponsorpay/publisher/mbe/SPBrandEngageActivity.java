/*
 * Stand-in for the SponsorPay SDK's offer activity (an ad service, not rebuilt). Its offer plays
 * for a second once the activity runs; then it credits the offer's coins to the credentials and
 * finishes with ENGAGEMENT_STATUS CLOSE_FINISHED. Left earlier, it finishes with CLOSE_ABORTED
 * and credits nothing.
 */
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.SponsorPay;

public class SPBrandEngageActivity extends Activity {
	public static final String EXTRA_CREDENTIALS = "credentials";
	public static final double OFFER_COINS = 25;
	private static final long OFFER_DURATION_MILLIS = 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mOfferFinished = new Runnable() {
		@Override
		public void run() {
			SponsorPay.credit(getIntent().getStringExtra(EXTRA_CREDENTIALS), OFFER_COINS);
			setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mOfferFinished, OFFER_DURATION_MILLIS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mOfferFinished);
	}
}
