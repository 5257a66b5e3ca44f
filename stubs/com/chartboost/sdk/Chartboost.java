/*
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt). Once started with an application
 * identifier and signature, caching a location reports didCacheInterstitial, otherwise
 * didFailToLoadInterstitial; showing a cached location reports didDisplayInterstitial, and the
 * ad's close reports didDismissInterstitial and uncaches it. Reports arrive later on the main
 * thread, as an SDK's network answers would.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

public class Chartboost {
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final HashSet<String> sCachedLocations = new HashSet<String>();
	private static boolean sStarted = false;
	private static ChartboostDelegate sDelegate = null;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		sStarted = appId != null && appSignature != null;
	}

	public static void setImpressionsUseActivities(boolean useActivities) {
	}

	public static void setAutoCacheAds(boolean autoCache) {
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static boolean hasInterstitial(String location) {
		return sCachedLocations.contains(location);
	}

	public static void cacheInterstitial(final String location) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sStarted) {
					sCachedLocations.add(location);
					sDelegate.didCacheInterstitial(location);
				} else {
					sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}

	public static void showInterstitial(final String location) {
		sDelegate.didDisplayInterstitial(location);
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				sCachedLocations.remove(location);
				sDelegate.didDismissInterstitial(location);
			}
		});
	}
}
