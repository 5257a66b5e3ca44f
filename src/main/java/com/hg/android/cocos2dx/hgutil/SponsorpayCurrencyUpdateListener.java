package com.hg.android.cocos2dx.hgutil;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;

/**
 * A client of SponsorpayManager's currency updates: the SDK's currency-server listener and the
 * credentials to ask with.
 */
public interface SponsorpayCurrencyUpdateListener extends SPCurrencyServerListener {
	String getCredentials();
}
