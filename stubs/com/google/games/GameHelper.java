/*
 * Stand-in for Google's games sign-in helper (a sign-in service, not rebuilt). onStart connects and
 * signs in when a client (games 1 or app state 4) is asked for, reporting success, or reports a
 * failure when none is; onStop disconnects; a result under its request code that is not RESULT_OK
 * reports a failure. Reports arrive later on the main thread.
 */
package com.google.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInSucceeded();
		void onSignInFailed();
		void onSignOut();
		void onClosedUI();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mRequestedClients;
	private final int mRequestCode;
	private GameHelperListener mListener;
	private boolean mSignedIn = false;

	public GameHelper(Activity activity, int requestedClients, int requestCode, int unusedRequestCode) {
		mRequestedClients = requestedClients;
		mRequestCode = requestCode;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public void onStart(Activity activity) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSignedIn = mRequestedClients != 0;
				if (mSignedIn) {
					mListener.onSignInSucceeded();
				} else {
					mListener.onSignInFailed();
				}
			}
		});
	}

	public void onStop() {
		mHandler.removeCallbacksAndMessages(null);
		mSignedIn = false;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == mRequestCode && resultCode != Activity.RESULT_OK) {
			mSignedIn = false;
			mListener.onSignInFailed();
		}
	}
}
