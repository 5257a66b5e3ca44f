/*
 * Stand-in for the SponsorPay SDK's currency-server listener (an ad service, not rebuilt).
 */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response);
	void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
