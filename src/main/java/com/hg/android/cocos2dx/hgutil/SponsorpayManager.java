package com.hg.android.cocos2dx.hgutil;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.publisher.SponsorPayPublisher;

import java.util.ArrayList;

/**
 * Asks SponsorPay's currency server, through the SDK, for the coins each registered listener
 * earned since the last request; the SDK hands its answer to that listener.
 */
public class SponsorpayManager {
	private static SponsorpayManager sInstance = null;

	private ArrayList<SponsorpayCurrencyUpdateListener> mListeners = new ArrayList<SponsorpayCurrencyUpdateListener>();

	public static synchronized SponsorpayManager sharedInstance() {
		if (sInstance == null) {
			sInstance = new SponsorpayManager();
		}
		return sInstance;
	}

	public void registerCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterCurrencyUpdateListener(SponsorpayCurrencyUpdateListener listener) {
		mListeners.remove(listener);
	}

	public void requestCurrencyUpdate() {
		for (SponsorpayCurrencyUpdateListener listener : new ArrayList<SponsorpayCurrencyUpdateListener>(mListeners)) {
			SponsorPayPublisher.requestNewCoins(Application.getInstance(), listener.getCredentials(), listener);
		}
	}
}
