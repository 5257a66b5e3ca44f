/*
 * Drives the SponsorPay backend through InterstitialManager and by direct calls, with Robolectric
 * running the offer activity that showInterstitial starts for a result. A finished offer yields a
 * dismiss and then a reward, a paused one only a dismiss, and a missing token makes init throw.
 * Several checks lean on PluginRegistry handing out request codes in rising order, one per
 * registration. A throwaway registration shows which code the backend took, or would have taken.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBackendSponsorpayTest {
	private static final String SPONSORPAY = "com.hg.android.cocos2dx.hgutil.InterstitialBackendSponsorpay";
	private final Host host = new Host();
	private Application application;

	@Before
	public void setUp() {
		application = Host.startApplication();
		// Backends report through InterstitialManager, so their callbacks land in host.messages.
		InterstitialManager.configure(host);
	}

	private static HashMap<String, String> data() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("sponsorpay.application.identifier", "app");
		data.put("sponsorpay.security.token", "token");
		return data;
	}

	/**
	 * Plays Android: runs the offer activity that show started, to its end or left early, and
	 * hands its result back to the game's activity.
	 */
	private ShadowActivity.IntentForResult runOffer(boolean toTheEnd) {
		// Takes the start that the backend's show made, so call this only after showInterstitial.
		ShadowActivity.IntentForResult started = shadowOf(application).getNextStartedActivityForResult();
		ActivityController<SPBrandEngageActivity> offer = Robolectric.buildActivity(SPBrandEngageActivity.class, started.intent).setup();
		if (toTheEnd) {
			// Advances the main looper's clock one second so the offer runs to its end; pausing it
			// instead leaves it early.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} else {
			offer.pause();
		}
		// receiveResult finds the request code the game used for this intent and calls the game's
		// onActivityResult with the offer's own result code and data.
		shadowOf(application).receiveResult(started.intent, shadowOf(offer.get()).getResultCode(), shadowOf(offer.get()).getResultIntent());
		Host.idle();
		return started;
	}

	@Test
	public void finishedOfferPaysItsCoinsOnce() {
		assertTrue(InterstitialManager.init("sp", SPONSORPAY, data()));
		InterstitialManager.requestInterstitial("sp");
		Host.idle();
		assertEquals(Arrays.asList("0 sp"), host.messages);
		assertTrue(InterstitialManager.isInterstitialReady("sp"));

		InterstitialManager.showInterstitial("sp");
		runOffer(true);
		// The show brings 5, and the finished offer brings 2 with amount 25; the cached offer is
		// then used up.
		assertEquals(Arrays.asList("0 sp", "5 sp", "2 sp 25"), host.messages);
		assertFalse(InterstitialManager.isInterstitialReady("sp"));

		InterstitialManager.showInterstitial("sp");
		Host.idle();
		// A show without a new request brings only 5.
		assertEquals(Arrays.asList("0 sp", "5 sp", "2 sp 25", "5 sp"), host.messages);
		InterstitialManager.dispose("sp");
	}

	@Test
	public void abortedOfferBringsDismissOnly() {
		InterstitialManager.init("sp-abort", SPONSORPAY, data());
		InterstitialManager.requestInterstitial("sp-abort");
		Host.idle();
		InterstitialManager.showInterstitial("sp-abort");
		runOffer(false);
		assertEquals(Arrays.asList("0 sp-abort", "5 sp-abort"), host.messages);
		InterstitialManager.dispose("sp-abort");
	}

	@Test
	public void initWithoutSecurityTokenThrowsAndKeepsNoResultListener() {
		// Registering null takes the next free code; a listener registered by init would get the
		// one after it.
		int lastCode = PluginRegistry.registerActivityResultListener(null);
		HashMap<String, String> data = data();
		data.remove("sponsorpay.security.token");
		try {
			InterstitialManager.init("sp-notoken", SPONSORPAY, data);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Returns false: after the failed init, nothing listens at that code.
		assertFalse(PluginRegistry.dispatchActivityResult(lastCode + 1, Activity.RESULT_OK, null));
		// Frees the probe's code again.
		PluginRegistry.unregisterActivityResultListener(lastCode);
	}

	@Test
	public void otherRequestCodesNonPositiveDeltasAndDisposedBackendsBringNothing() {
		InterstitialBackendSponsorpay backend = new InterstitialBackendSponsorpay();
		backend.init("sp-branches", data());
		// The probe registered right after init gets the backend's code plus one, so probe - 1 is
		// the code the backend's listener holds.
		int probe = PluginRegistry.registerActivityResultListener(null);
		PluginRegistry.unregisterActivityResultListener(probe);
		int requestCode = probe - 1;
		Intent finished = new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED");
		// A different code, then deltas of 0 and -3, all have to stay silent.
		backend.onActivityResult(requestCode + 1, Activity.RESULT_OK, finished);
		backend.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccesfulResponse(0));
		backend.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccesfulResponse(-3));
		assertTrue(host.messages.isEmpty());

		// a finished engagement with nothing credited: dismiss only, and the listener stays
		assertTrue(PluginRegistry.dispatchActivityResult(requestCode, Activity.RESULT_OK, finished));
		Host.idle();
		backend.dispose();
		// dispose unregistered the listener, so the code is no longer taken.
		assertFalse(PluginRegistry.dispatchActivityResult(requestCode, Activity.RESULT_OK, finished));
		// A credit after dispose brings no reward: the one message is the dismiss from the
		// dispatch above.
		SponsorPay.credit(backend.getCredentials(), 10);
		SponsorpayManager.sharedInstance().requestCurrencyUpdate();
		Host.idle();
		assertEquals(Arrays.asList("5 sp-branches"), host.messages);
	}
}
