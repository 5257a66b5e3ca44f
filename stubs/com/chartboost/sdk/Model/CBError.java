/*
 * Stand-in for the Chartboost SDK's load errors (an ad service, not rebuilt).
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
