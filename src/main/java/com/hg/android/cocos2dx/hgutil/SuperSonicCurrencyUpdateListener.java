package com.hg.android.cocos2dx.hgutil;

/**
 * A client of SuperSonicManager's currency updates: whose credits to ask for, and where the
 * answer goes.
 */
public interface SuperSonicCurrencyUpdateListener {
	String getUserIdentifier();
	String getApplicationName();
	void onReceivedCurrency(int amount);
}
