/*
 * Stand-in for the SponsorPay SDK's coin answer (an ad service, not rebuilt).
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccesfulResponse {
	private final double mDeltaOfCoins;

	public SPCurrencyServerSuccesfulResponse(double deltaOfCoins) {
		mDeltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return mDeltaOfCoins;
	}
}
