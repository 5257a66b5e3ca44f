/*
 * Replacement for the APK Expansion Downloader Library's service (outside code no registry
 * serves). Started, it asks Google Play's licensing server, with the app's key, for the download's
 * address; that server's stand-in always refuses, so the service ends at STATE_FAILED_UNLICENSED.
 * Bound clients get each state change, from the first one on, through their Messenger, and may ask
 * it to continue (it asks again) or set the download flags.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.licensing.LicenseChecker;

public abstract class DownloaderService extends Service {
	private static final int STATE_NONE = -1;

	private int mState = STATE_NONE;
	private int mFlags = 0;
	private Messenger mClientMessenger = null;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClientMessenger = msg.replyTo;
				notifyState();
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicense();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				mFlags = msg.arg1;
				break;
			}
		}
	});

	/**
	 * The app's key for the licensing check.
	 */
	public abstract String getPublicKey();

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicense();
		return START_NOT_STICKY;
	}

	private void checkLicense() {
		setState(IDownloaderClient.STATE_FETCHING_URL);
		new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseChecker.Callback() {
			@Override
			public void dontAllow(int reason) {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		});
	}

	private void setState(int state) {
		mState = state;
		notifyState();
	}

	private void notifyState() {
		if (mClientMessenger != null && mState != STATE_NONE) {
			try {
				mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
			} catch (RemoteException e) {
				mClientMessenger = null;
			}
		}
	}
}
