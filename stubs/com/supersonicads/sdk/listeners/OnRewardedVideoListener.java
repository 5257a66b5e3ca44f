/*
 * Stand-in for the SupersonicAds SDK's rewarded-video listener (an ad service, not rebuilt).
 */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
	void onRVInitSuccess(AdUnitsReady adUnitsReady);
	void onRVInitFail(String description);
	void onRVAdCredited(int credits);
	void onRVNoMoreOffers();
	void onRVAdClosed();
	void onRVGeneric(String arg0, String arg1);
}
