/*
 * Keeps one shared SuperSonic publisher and polls the game's own currency server.
 * requestCurrencyUpdate reads the server address once, then starts one background thread per
 * registered listener. Each thread makes an HTTP GET and hands the parsed amount back on the UI
 * thread, so listeners are only called there. Each listener's user and application values are read
 * on the calling thread before its thread starts.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Shares one SuperSonic publisher and asks the game's currency server for the credits each
 * registered listener's user earned. The server's address is the manifest's meta-data
 * supersonic.currency.server.
 */
public class SuperSonicManager {
	private static final String LOG_TAG = "SuperSonicManager";
	private static final String META_DATA_CURRENCY_SERVER = "supersonic.currency.server";

	private static SuperSonicManager sInstance = null;

	/**
	 * Set by createPublisher and cleared by releasePublisher; a second createPublisher call
	 * replaces the reference.
	 */
	private SSAPublisher mPublisher = null;
	private ArrayList<SuperSonicCurrencyUpdateListener> mListeners = new ArrayList<SuperSonicCurrencyUpdateListener>();

	public static synchronized SuperSonicManager sharedInstance() {
		if (sInstance == null) {
			sInstance = new SuperSonicManager();
		}
		return sInstance;
	}

	public SSAPublisher createPublisher() {
		mPublisher = SSAFactory.getPublisherInstance(Application.getInstance());
		return mPublisher;
	}

	public void releasePublisher() {
		if (mPublisher != null) {
			mPublisher.release(Application.getInstance());
			// Cleared so that a repeated release does nothing.
			mPublisher = null;
		}
	}

	public void registerCurrencyUpdateListener(SuperSonicCurrencyUpdateListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void enableDebugLogs() {
		SSAFactory.setDebugMode(true);
	}

	/**
	 * Asks the server off the UI thread, once for each listener, and hands each answer to its
	 * listener on the UI thread. A failed request hands nothing.
	 */
	public void requestCurrencyUpdate() {
		final Activity activity = Application.getInstance();
		final String server = getCurrencyServer(activity);
		// Iterates over a copy, so listeners registered during the loop wait for the next request.
		for (final SuperSonicCurrencyUpdateListener listener : new ArrayList<SuperSonicCurrencyUpdateListener>(mListeners)) {
			final String user = listener.getUserIdentifier();
			final String application = listener.getApplicationName();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final int amount = fetchCurrency(server, user, application);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onReceivedCurrency(amount);
							}
						});
					} catch (Exception e) {
						Log.e(LOG_TAG, "SuperSonicManager: currency update failed: " + e);
					}
				}
			}).start();
		}
	}

	/**
	 * Returns null when the package is not found; a null server then makes the URL fail to parse
	 * inside the thread, which only logs the error.
	 */
	private static String getCurrencyServer(Activity activity) {
		try {
			return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(META_DATA_CURRENCY_SERVER);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static int fetchCurrency(String server, String user, String application) throws Exception {
		// Example: server S, user "a b" and application x request S/update?user=a+b&application=x.
		URL url = new URL(server + "/update?user=" + URLEncoder.encode(user, "UTF-8") + "&application=" + URLEncoder.encode(application, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// The body's first line is the amount: " 42" gives 42. An empty body or a non-number
			// throws, and the calling thread logs it.
			return Integer.parseInt(reader.readLine().trim());
		} finally {
			// Runs whether or not the read succeeds.
			connection.disconnect();
		}
	}
}
