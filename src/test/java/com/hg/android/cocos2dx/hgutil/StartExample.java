/*
 * Runs every manager once on a single Robolectric activity and prints what happens instead of
 * asserting. Each manager's receiver prints its callbacks, and the steps play Android's part
 * wherever a plug-in starts an activity, a service or a purchase screen. The sections run in order
 * on the same game activity: Chartboost, SuperSonic with a CurrencyServer, SponsorPay with its
 * offer activity, the APK expansion download with a bound ApkDownloaderService, billing with a
 * bound InAppBillingService, and games sign-in. Nothing fails if a callback is missing; the output
 * is read by eye.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.games.GameHelper;
import com.hg.android.cocos2dx.Application;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;

import gameserver.CurrencyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;

/**
 * The start example, no test: it does the native game's part (a receiver that prints every
 * callback, and the managers' calls), while Robolectric is the Android host that starts the
 * game's activity, runs the activities and services the plug-ins start and binds the stand-in
 * store. Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	private static INativeMessageReceiver printer(final String manager) {
		// Prints the manager name, callback id, ident and the arguments joined by commas; an empty
		// argument array prints nothing after the ident.
		return (callbackId, ident, arguments) -> System.out.println(manager + " callback " + callbackId + " " + ident + " " + String.join(",", arguments));
	}

	private static HashMap<String, String> data(String... keysAndValues) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Reads keys and values in pairs: (a, 1, b, 2) gives {a=1, b=2}, while an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return data;
	}

	/**
	 * Lets the main thread run what the plug-ins and stand-ins posted, for a second of its time.
	 */
	private static void idle() {
		// Unlike Host.idle, this advances the looper's clock by a second, so tasks posted with
		// delays of up to a second also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void run() throws Exception {
		Application game = Robolectric.buildActivity(Application.class).setup().get();
		// Configured after the activity is up and before any init, so every callback from init on
		// is printed.
		InterstitialManager.configure(printer("InterstitialManager"));
		BillingManager.configure(printer("BillingManager"));
		ApkExpansionFiles.configure(printer("ApkExpansionFiles"));

		System.out.println("-- Chartboost");
		String chartboost = "com.hg.android.cocos2dx.hgutil.InterstitialBackendChartboost";
		System.out.println("init: " + InterstitialManager.init("cb", chartboost, data("chartboost.application.identifier", "app", "chartboost.application.signature", "sig")));
		InterstitialManager.requestInterstitial("cb");
		idle();
		System.out.println("ready: " + InterstitialManager.isInterstitialReady("cb"));
		InterstitialManager.showInterstitial("cb");
		idle();
		System.out.println("show with nothing cached:");
		// Shown again without a request, to print what a show with nothing cached reports.
		InterstitialManager.showInterstitial("cb");
		System.out.println("request without identifier and signature:");
		InterstitialManager.init("cb-none", chartboost, data());
		InterstitialManager.requestInterstitial("cb-none");
		idle();
		// Both print false: nothing was initialised under that ident, and the class can't be
		// loaded.
		System.out.println("unknown ident ready: " + InterstitialManager.isInterstitialReady("nothing") + ", missing class init: " + InterstitialManager.init("x", "com.example.Missing", data()));

		System.out.println("-- SuperSonic, with the currency server's stand-in");
		// Open during the SuperSonic section only, for the credits of the rewarded video.
		CurrencyServer currencyServer = new CurrencyServer(18642);
		InterstitialManager.init("ss", "com.hg.android.cocos2dx.hgutil.InterstitialBackendSuperSonic", data("supersonic.application.identifier", "key", "supersonic.application.name", "game", "supersonic.debug.testmode", "true"));
		InterstitialManager.requestInterstitial("ss");
		idle();
		System.out.println("ready: " + InterstitialManager.isInterstitialReady("ss"));
		InterstitialManager.showInterstitial("ss");
		// The credit arrives from another thread; ten rounds of a 100 ms sleep and a one-second
		// idle give it time and deliver its callbacks.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			idle();
		}
		System.out.println("show without a new request:");
		InterstitialManager.showInterstitial("ss");
		currencyServer.stop();

		System.out.println("-- SponsorPay");
		InterstitialManager.init("sp", "com.hg.android.cocos2dx.hgutil.InterstitialBackendSponsorpay", data("sponsorpay.application.identifier", "app", "sponsorpay.security.token", "token"));
		InterstitialManager.requestInterstitial("sp");
		idle();
		System.out.println("ready: " + InterstitialManager.isInterstitialReady("sp"));
		InterstitialManager.showInterstitial("sp");
		// Picks up the offer activity the show started, runs it for a second, then feeds its
		// result back to the game for that same intent.
		ShadowActivity.IntentForResult offer = shadowOf(game).getNextStartedActivityForResult();
		ActivityController<SPBrandEngageActivity> offerActivity = Robolectric.buildActivity(SPBrandEngageActivity.class, offer.intent).setup();
		idle();
		shadowOf(game).receiveResult(offer.intent, shadowOf(offerActivity.get()).getResultCode(), shadowOf(offerActivity.get()).getResultIntent());
		idle();

		System.out.println("-- APK expansion file, missing");
		ServiceController<ApkDownloaderService> downloader = Robolectric.buildService(ApkDownloaderService.class).create();
		// A bind for ApkDownloaderService now connects to the created service's binder.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(game, ApkDownloaderService.class), new ComponentName(game, ApkDownloaderService.class), downloader.get().onBind(null));
		ApkExpansionFiles.init("obb", "com.hg.android.cocos2dx.hgutil.ApkExpansionFilesBackendGooglePlay", data("googleplay.obb.version", "1", "googleplay.obb.filesize", "1024"));
		ApkExpansionFiles.loadExpansionFiles("obb");
		// Delivers the start intent the backend sent to the service, with flags 0 and start id 1.
		downloader.withIntent(shadowOf(game.getApplication()).getNextStartedService()).startCommand(0, 1);
		idle();
		// Reads the status text that the expansion-file overlay shows in the game's view tree.
		System.out.println("overlay status: " + ((TextView) game.findViewById(R.id.apkexpansion_status_text)).getText());
		ApkExpansionFiles.dispose("obb");

		System.out.println("-- Billing, with the Play Store's stand-in bound");
		InAppBillingService store = new InAppBillingService(game);
		store.addItem("coins", "Coins", "0.99");
		// Bound before init, so the backend's bind finds this store; the store knows coins only.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), new ComponentName("com.android.vending", "InAppBillingService"), store);
		// No managed items here; gems is consumable but unknown to the store.
		System.out.println("init: " + BillingManager.init("gp", "com.hg.android.cocos2dx.hgutil.BillingBackendGooglePlay", data(BillingManager.BACKEND_KEY_CONSUMABLE_ITEM, "coins;gems")));
		idle();
		BillingManager.requestInAppPurchaseSupported("gp");
		BillingManager.requestItemInformation("gp");
		BillingManager.requestPurchase("gp", "coins");
		Intent purchase = new Intent();
		int purchaseResult = store.finishPurchase(purchase);
		// Hands the purchase result back under the request code the backend used for the purchase
		// screen.
		shadowOf(game).callOnActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, purchaseResult, purchase);
		BillingManager.requestPurchase("gp", "gems");
		// An ident never initialised, to print its answer.
		BillingManager.requestInAppPurchaseSupported("unknown");

		System.out.println("-- Google Play games sign-in");
		// The listener prints each sign-in event, and the idle after it lets the sign-in run.
		GooglePlayServicesWrapper.getInstance().attachClient(new GameHelper.GameHelperListener() {
			@Override public void onSignInSucceeded() { System.out.println("sign-in succeeded"); }
			@Override public void onSignInFailed() { System.out.println("sign-in failed"); }
			@Override public void onSignOut() { System.out.println("signed out"); }
			@Override public void onClosedUI() { System.out.println("closed UI"); }
		});
		idle();
	}
}
