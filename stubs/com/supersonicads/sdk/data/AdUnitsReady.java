/*
 * Stand-in for the SupersonicAds SDK's campaign summary (an ad service, not rebuilt); the counts
 * travel as strings.
 */
package com.supersonicads.sdk.data;

public class AdUnitsReady {
	private final String mNumOfAdUnits;
	private final String mFirstCampaignCredits;
	private final String mTotalNumberCredits;

	public AdUnitsReady(String numOfAdUnits, String firstCampaignCredits, String totalNumberCredits) {
		mNumOfAdUnits = numOfAdUnits;
		mFirstCampaignCredits = firstCampaignCredits;
		mTotalNumberCredits = totalNumberCredits;
	}

	public String getNumOfAdUnits() {
		return mNumOfAdUnits;
	}

	public String getFirstCampaignCredits() {
		return mFirstCampaignCredits;
	}

	public String getTotalNumberCredits() {
		return mTotalNumberCredits;
	}
}
