/*
 * Drives the Google Play billing backend through BillingManager against an InAppBillingService
 * object that Robolectric returns for the billing bind intent, and checks the callbacks the Host
 * receiver records as "callbackId ident arguments". Each test binds the store or leaves it
 * unbound, then inits an ident with consumable and managed items and makes requests. For a
 * purchase, it plays the store's result back into the activity before comparing the recorded list.
 * toBillingManagerError is checked on its own, value by value.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.hg.android.cocos2dx.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BillingBackendGooglePlayTest {
	private static final String GOOGLE_PLAY = "com.hg.android.cocos2dx.hgutil.BillingBackendGooglePlay";
	private final Host host = new Host();
	private Application application;
	private InAppBillingService store;

	@Before
	public void setUp() {
		application = Host.startApplication();
		// Routes every billing callback into host.messages; this runs before any init, so the
		// first callbacks are recorded too.
		BillingManager.configure(host);
		// The store knows only coins and level; gems, declared consumable in init, is absent from
		// it, and the gems purchase below exercises that case.
		store = new InAppBillingService(application);
		store.addItem("coins", "Coins", "0.99");
		store.addItem("level", "Level pack", "1.99");
	}

	private void bindStore() {
		// Robolectric connects bindService for this action and package to the store object. Call
		// it before init; the unbound case skips it and leaves the backend without a service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	private void init(String ident) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Item lists are split on semicolons: coins and gems are consumable, level is managed.
		data.put(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM, "coins;gems");
		data.put(BillingManager.BACKEND_KEY_MANAGED_ITEM, "level");
		assertTrue(BillingManager.init(ident, GOOGLE_PLAY, data));
		// Runs what init posted to the main looper, such as the service connection, before the
		// first request is made.
		Host.idle();
	}

	/**
	 * Plays the Play Store's purchase screen and hands its result back to the game's activity.
	 */
	private void finishPurchase(int requestCodeOffset) {
		Intent result = new Intent();
		int resultCode = store.finishPurchase(result);
		// The offset is added to the request code the backend used for the purchase screen: 0
		// delivers the result to the backend, 1 delivers it under another code, which the backend
		// has to ignore.
		shadowOf(application).callOnActivityResult(shadowOf(application).getLastIntentSenderRequest().requestCode + requestCodeOffset, resultCode, result);
	}

	@Test
	public void unpaidStoreListsItemsAndCancelsPurchases() {
		bindStore();
		init("gp");
		BillingManager.requestInAppPurchaseSupported("gp");
		BillingManager.requestItemInformation("gp");
		BillingManager.requestPurchase("gp", "coins");
		finishPurchase(0);
		BillingManager.requestPurchase("gp", "gems");
		BillingManager.requestInAppPurchaseSupported("unknown");
		// Without setPays the coins purchase ends with argument 1, and item information lists only
		// the two items the store knows. An ident never initialised answers 0 where gp answers 1.
		assertEquals(Arrays.asList("3 gp 1", "5 gp coins,Coins,0.99", "5 gp level,Level pack,1.99", "4 gp", "1 gp coins,1", "1 gp gems,4", "3 unknown 0"), host.messages);
		BillingManager.dispose("gp");
	}

	@Test
	public void paidPurchasesCompleteConsumeAndRestore() {
		bindStore();
		init("gp-paid");
		store.setPays(true);
		BillingManager.requestPurchase("gp-paid", "coins");
		finishPurchase(0);
		BillingManager.requestPurchase("gp-paid", "coins");
		finishPurchase(0);
		BillingManager.requestPurchase("gp-paid", "level");
		finishPurchase(0);
		BillingManager.requestPurchase("gp-paid", "level");
		BillingManager.requestRestorePurchases("gp-paid");
		// Consumable coins can be bought twice in a row. The second level request is answered at
		// once with argument 6, and the restore reports level only.
		assertEquals(Arrays.asList("0 gp-paid coins,1", "0 gp-paid coins,1", "0 gp-paid level,1", "1 gp-paid level,6", "2 gp-paid level,1"), host.messages);
		BillingManager.dispose("gp-paid");
	}

	@Test
	public void resultsUnderAnotherRequestCodeAndAnUnboundServiceBringNoPurchase() {
		// No bindStore here: support answers 0, item information brings no items, the purchase
		// gets argument 3 and restore adds nothing.
		init("gp-unbound");
		BillingManager.requestInAppPurchaseSupported("gp-unbound");
		BillingManager.requestItemInformation("gp-unbound");
		BillingManager.requestPurchase("gp-unbound", "coins");
		BillingManager.requestRestorePurchases("gp-unbound");
		assertEquals(Arrays.asList("3 gp-unbound 0", "4 gp-unbound", "1 gp-unbound coins,3"), host.messages);
		BillingManager.dispose("gp-unbound");

		bindStore();
		init("gp-other");
		BillingManager.requestPurchase("gp-other", "coins");
		finishPurchase(1);
		// Still the three messages from the unbound ident: neither this init, the request nor the
		// result under another code adds one.
		assertEquals(3, host.messages.size());
		BillingManager.dispose("gp-other");
	}

	@Test
	public void responseCodesMapToBillingManagerErrors() {
		int[] expected = { 0, 1, 2, 3, 4, 5, BillingManager.ERROR_UNKNOWN, BillingManager.ERROR_ITEM_ALREADY_OWNED, BillingManager.ERROR_ITEM_NOT_OWNED, BillingManager.ERROR_UNKNOWN };
		for (int responseCode = 0; responseCode < expected.length; responseCode++) {
			// The index is the response code: 0 to 5 map to themselves, 6 and 9 to ERROR_UNKNOWN,
			// 7 to ERROR_ITEM_ALREADY_OWNED and 8 to ERROR_ITEM_NOT_OWNED; -1 below also gives
			// ERROR_UNKNOWN.
			assertEquals(expected[responseCode], BillingBackendGooglePlay.toBillingManagerError(responseCode));
		}
		assertEquals(BillingManager.ERROR_UNKNOWN, BillingBackendGooglePlay.toBillingManagerError(-1));
	}
}
