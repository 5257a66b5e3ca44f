/*
 * Stand-in for the SponsorPay SDK's offer client (an ad service, not rebuilt).
 */
package com.sponsorpay.publisher.mbe;

public enum SPBrandEngageClient {
	INSTANCE;

	private boolean mShowRewardsNotification = true;

	public void setShowRewardsNotification(boolean showRewardsNotification) {
		mShowRewardsNotification = showRewardsNotification;
	}
}
