/*
 * Stand-in for the SupersonicAds SDK's publisher (an ad service, not rebuilt). Without an
 * application key its init fails. Its only campaign is the demo campaign that the extra parameter
 * demoCampaigns=1 asks for. A video shown brings
 * its credits to the game's currency server (the manifest's meta-data supersonic.currency.server)
 * as the network's server-to-server callback would, then reports onRVAdCredited and onRVAdClosed.
 * Reports arrive later on the main thread; a released publisher reports nothing.
 */
package com.supersonicads.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class SSAPublisher {
	private static final int DEMO_CAMPAIGN_CREDITS = 10;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Activity mActivity;
	private OnRewardedVideoListener mListener;
	private String mUserId;
	private int mAdUnits = 0;
	private boolean mReleased = false;

	SSAPublisher(Activity activity) {
		mActivity = activity;
	}

	public void initRewardedVideo(final String applicationKey, String userId, Map<String, String> extraParameters, OnRewardedVideoListener listener) {
		mListener = listener;
		mUserId = userId;
		mAdUnits = (extraParameters != null && "1".equals(extraParameters.get("demoCampaigns"))) ? 1 : 0;
		report(new Runnable() {
			@Override
			public void run() {
				if (applicationKey == null || applicationKey.length() == 0) {
					mListener.onRVInitFail("missing application key or user id");
				} else {
					String credits = String.valueOf(mAdUnits > 0 ? DEMO_CAMPAIGN_CREDITS : 0);
					mListener.onRVInitSuccess(new AdUnitsReady(String.valueOf(mAdUnits), credits, String.valueOf(mAdUnits * DEMO_CAMPAIGN_CREDITS)));
				}
			}
		});
	}

	public void showRewardedVideo() {
		if (mAdUnits == 0) {
			report(new Runnable() {
				@Override
				public void run() {
					mListener.onRVAdClosed();
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String server = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("supersonic.currency.server");
					HttpURLConnection connection = (HttpURLConnection) new URL(server + "/credit?user=" + URLEncoder.encode(mUserId, "UTF-8") + "&amount=" + DEMO_CAMPAIGN_CREDITS).openConnection();
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					Log.e("SSAPublisher", "server-to-server callback failed: " + e);
				}
				report(new Runnable() {
					@Override
					public void run() {
						mListener.onRVAdCredited(DEMO_CAMPAIGN_CREDITS);
						mListener.onRVAdClosed();
					}
				});
			}
		}).start();
	}

	public void release(Activity activity) {
		mReleased = true;
	}

	private void report(final Runnable report) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mReleased) {
					report.run();
				}
			}
		});
	}
}
