package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A store behind BillingManager, created by class name; it reports through BillingManager's
 * fire* methods.
 */
public interface BillingBackend {
	void init(String identifier, HashMap<String, String> backendData);
	void dispose();
	boolean isBillingSupported();
	void requestItemInformation();
	void requestPurchase(String itemIdentifier);
	void requestRestoreTransactions();
}
