/*
 * Stand-in for the SponsorPay SDK's currency-server error (an ad service, not rebuilt).
 */
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
	private final String mErrorMessage;

	public SPCurrencyServerErrorResponse(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
