/*
 * Stand-in for the Play Store's billing service (a billing service, not rebuilt), in process: the
 * example and the tests hand it to Robolectric as the bound service. It lists the items it is
 * given and owns what was bought and not consumed. Every purchase ends unpaid (cancelled by the
 * user) unless a test's own call to setPays(true) makes it pay.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	private final LinkedHashMap<String, String[]> mListedItems = new LinkedHashMap<String, String[]>();
	private final LinkedHashMap<String, String> mOwnedItemTokens = new LinkedHashMap<String, String>();
	private boolean mPays = false;
	private String mPurchaseSku = null;

	public InAppBillingService(Context context) {
		mContext = context;
	}

	public void addItem(String sku, String title, String price) {
		mListedItems.put(sku, new String[] { title, price });
	}

	public void setPays(boolean pays) {
		mPays = pays;
	}

	/**
	 * The purchase screen's end: fills data and returns the activity result code.
	 */
	public int finishPurchase(Intent data) {
		if (!mPays) {
			data.putExtra("RESPONSE_CODE", 1);
			return Activity.RESULT_CANCELED;
		}
		String token = UUID.randomUUID().toString();
		mOwnedItemTokens.put(mPurchaseSku, token);
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":" + JSONObject.quote(mPurchaseSku) + ",\"purchaseToken\":\"" + token + "\"}");
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return Activity.RESULT_OK;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			String[] item = mListedItems.get(sku);
			if (item != null) {
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"title\":" + JSONObject.quote(item[0]) + ",\"price\":" + JSONObject.quote(item[1]) + "}");
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!mListedItems.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 4);
		} else if (mOwnedItemTokens.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 7);
		} else {
			mPurchaseSku = sku;
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		}
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwnedItemTokens.keySet()));
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwnedItemTokens.values().remove(purchaseToken) ? 0 : 8;
	}
}
