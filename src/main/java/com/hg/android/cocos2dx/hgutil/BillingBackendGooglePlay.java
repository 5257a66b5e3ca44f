/*
 * Sells in-app items through the Play Store billing service. init parses the configured consumable
 * and managed item ids, takes a request code from PluginRegistry and binds the service. The
 * binding completes later, so mService stays null until onServiceConnected. A purchase goes out as
 * a buy intent started under that request code, and PluginRegistry routes its result back to
 * onActivityResult, which consumes consumables and reports completion or failure to
 * BillingManager. Item queries and restores call the bound service directly and report through
 * BillingManager's fire* methods.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.hg.android.cocos2dx.Application;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Billing through the Play Store's billing service (in-app billing version 3). While the service
 * is not bound, each request answers as unsupported or failed.
 */
public class BillingBackendGooglePlay implements BillingBackend, IActivityResultListener {
	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.billing.debug.logs";

	private static final String LOG_TAG = "BillingBackend-GooglePlay";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Response codes of the billing service; toBillingManagerError maps all other codes.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private String mModuleIdentifier;
	private boolean mEnableDebugLogs;
	/**
	 * Keyed by item id in insertion order, with consumables before managed items. An id in both
	 * lists ends up managed, because the second addItems call overwrites it.
	 */
	private LinkedHashMap<String, BillingManager.PurchaseableItem> mItems = new LinkedHashMap<String, BillingManager.PurchaseableItem>();
	/**
	 * Given by PluginRegistry in init; the buy intent is started under this code, so its result is
	 * routed back here.
	 */
	private int mPurchaseRequestCode;
	/**
	 * The item of the latest requestPurchase. A cancelled or failed result is reported against it,
	 * since such a result may carry no product id. A second purchase made before the first returns
	 * replaces it.
	 */
	private String mPendingItemIdentifier;
	private IInAppBillingService mService = null;
	/**
	 * Holds what bindService returned; dispose unbinds only when it was true.
	 */
	private boolean mServiceBound = false;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs after init returns, so requests made before this point see a null service.
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public void init(String identifier, HashMap<String, String> backendData) {
		mModuleIdentifier = identifier;
		mEnableDebugLogs = Utility.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, false);
		addItems(Utility.getStringProperty(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM, backendData, ""), true);
		addItems(Utility.getStringProperty(BillingManager.BACKEND_KEY_MANAGED_ITEM, backendData, ""), false);
		if (mEnableDebugLogs) {
			Log.i(LOG_TAG, "BillingBackendGooglePlay: init(" + identifier + "): " + mItems.keySet());
		}

		mPurchaseRequestCode = PluginRegistry.registerActivityResultListener(this);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// A false result leaves mService null for good, since onServiceConnected never runs.
		mServiceBound = Application.getInstance().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void addItems(String itemList, boolean isConsumable) {
		// Splits on ';' and skips empty pieces: "coins;;gems;" adds coins and gems, and an empty
		// list adds nothing.
		for (String itemIdentifier : itemList.split(";")) {
			if (itemIdentifier.length() > 0) {
				mItems.put(itemIdentifier, new BillingManager.PurchaseableItem(itemIdentifier, isConsumable));
			}
		}
	}

	@Override
	public void dispose() {
		// Frees the request code, so a late purchase result is no longer dispatched to this
		// backend.
		PluginRegistry.unregisterActivityResultListener(mPurchaseRequestCode);
		if (mServiceBound) {
			Application.getInstance().unbindService(mServiceConnection);
		}
		// Cleared so later requests take the no-service path.
		mService = null;
	}

	@Override
	public boolean isBillingSupported() {
		boolean supported = false;
		try {
			supported = mService != null && mService.isBillingSupported(API_VERSION, getPackageName(), ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
		} catch (Exception e) {
			Log.e(LOG_TAG, "BillingBackendGooglePlay: isBillingSupported(): " + e);
		}
		// Fires even on failure, so the game always gets an answer; a call that throws counts as
		// unsupported.
		BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, supported);
		return supported;
	}

	/**
	 * Reports the title and price of each configured item the store lists, then that the list is
	 * finished.
	 */
	@Override
	public void requestItemInformation() {
		try {
			if (mService != null) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(mItems.keySet()));
				Bundle details = mService.getSkuDetails(API_VERSION, getPackageName(), ITEM_TYPE_INAPP, query);
				if (details.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
					// A malformed entry throws and ends the loop; items already reported stay
					// reported.
					for (String json : details.getStringArrayList("DETAILS_LIST")) {
						JSONObject item = new JSONObject(json);
						BillingManager.fireOnReceivedItemInformation(mModuleIdentifier, item.getString("productId"), item.getString("title"), item.getString("price"));
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "BillingBackendGooglePlay: requestItemInformation(): " + e);
		}
		// Fired on every path, including no service and exceptions, so the game can stop waiting.
		BillingManager.fireOnReceivedItemInformationFinished(mModuleIdentifier);
	}

	@Override
	public void requestPurchase(String itemIdentifier) {
		mPendingItemIdentifier = itemIdentifier;
		if (mService == null) {
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, itemIdentifier, BillingManager.ERROR_BILLING_NOT_SUPPORTED);
			return;
		}
		try {
			// The empty string is the developer payload passed with the purchase.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, getPackageName(), itemIdentifier, ITEM_TYPE_INAPP, "");
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				BillingManager.fireOnFailedTransaction(mModuleIdentifier, itemIdentifier, toBillingManagerError(responseCode));
				return;
			}
			PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The result arrives through Application.onActivityResult and PluginRegistry, under
			// mPurchaseRequestCode.
			Application.getInstance().startIntentSenderForResult(buyIntent.getIntentSender(), mPurchaseRequestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(LOG_TAG, "BillingBackendGooglePlay: requestPurchase(" + itemIdentifier + "): " + e);
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, itemIdentifier, BillingManager.ERROR_UNKNOWN);
		}
	}

	/**
	 * A bought item completes with quantity 1; a consumable one is consumed at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without data the code is -1, which toBillingManagerError maps to ERROR_UNKNOWN.
		int responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", -1) : -1;
		// Checked first, so a cancel reports ERROR_USER_CANCELED whatever response code came with
		// it.
		if (resultCode == Activity.RESULT_CANCELED) {
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingItemIdentifier, BillingManager.ERROR_USER_CANCELED);
		} else if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
			BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingItemIdentifier, toBillingManagerError(responseCode));
		} else {
			try {
				JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
				String itemIdentifier = purchase.getString("productId");
				BillingManager.PurchaseableItem item = mItems.get(itemIdentifier);
				// An id not in mItems is treated as managed: it is reported as bought but never
				// consumed.
				if (item != null && item.getIsConsumable()) {
					// Consumed before the completion fires; if this throws, the catch reports
					// ERROR_UNKNOWN and no completion is sent.
					mService.consumePurchase(API_VERSION, getPackageName(), purchase.getString("purchaseToken"));
				}
				BillingManager.fireOnCompleteTransaction(mModuleIdentifier, itemIdentifier, 1);
			} catch (Exception e) {
				Log.e(LOG_TAG, "BillingBackendGooglePlay: onActivityResult(): " + e);
				BillingManager.fireOnFailedTransaction(mModuleIdentifier, mPendingItemIdentifier, BillingManager.ERROR_UNKNOWN);
			}
		}
	}

	/**
	 * Restores the configured managed items the store says are owned.
	 */
	@Override
	public void requestRestoreTransactions() {
		try {
			if (mService != null) {
				// A null continuation token asks for the first page of owned items.
				Bundle owned = mService.getPurchases(API_VERSION, getPackageName(), ITEM_TYPE_INAPP, null);
				if (owned.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
					for (String itemIdentifier : owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")) {
						BillingManager.PurchaseableItem item = mItems.get(itemIdentifier);
						// Consumables are skipped because onActivityResult consumes them on
						// purchase; ids not in mItems are ignored.
						if (item != null && !item.getIsConsumable()) {
							BillingManager.fireOnRestoreTransaction(mModuleIdentifier, itemIdentifier, 1);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "BillingBackendGooglePlay: requestRestoreTransactions(): " + e);
		}
	}

	/**
	 * Version 3 response codes 0 to 5 are BillingManager's own; 7 and 8 are its owned errors.
	 */
	static int toBillingManagerError(int responseCode) {
		// Example: 3 passes through unchanged, 7 gives ERROR_ITEM_ALREADY_OWNED, 8 gives
		// ERROR_ITEM_NOT_OWNED, and -1 falls through to ERROR_UNKNOWN.
		if (responseCode >= BILLING_RESPONSE_RESULT_OK && responseCode <= BillingManager.ERROR_DEVELOPER_ERROR) {
			return responseCode;
		} else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			return BillingManager.ERROR_ITEM_ALREADY_OWNED;
		} else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED) {
			return BillingManager.ERROR_ITEM_NOT_OWNED;
		}
		return BillingManager.ERROR_UNKNOWN;
	}

	/**
	 * Needs the activity to have been created, since it reads through Application.getInstance.
	 */
	private static String getPackageName() {
		return Application.getInstance().getPackageName();
	}
}
