/*
 * Drives the SuperSonic rewarded-video backend, with a CurrencyServer on port 18642 for the
 * credits, and checks its callbacks in host.messages. A request made during init is answered when
 * init ends. A show yields 5 and then the credited amount, failures answer 3 with 5, and campaign
 * counts decide whether an offer exists. Setup creates the server and teardown stops it around
 * every test.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.supersonicads.sdk.data.AdUnitsReady;

import gameserver.CurrencyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBackendSuperSonicTest {
	private static final String SUPERSONIC = "com.hg.android.cocos2dx.hgutil.InterstitialBackendSuperSonic";
	private final Host host = new Host();
	private CurrencyServer server;

	@Before
	public void setUp() throws Exception {
		Host.startApplication();
		InterstitialManager.configure(host);
		server = new CurrencyServer(18642);
	}

	@After
	public void tearDown() {
		// Stops this test's server before the next setUp makes another with the same number.
		server.stop();
	}

	private static HashMap<String, String> data(String identifier, String name, String testMode) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("supersonic.application.identifier", identifier);
		data.put("supersonic.application.name", name);
		data.put("supersonic.debug.testmode", testMode);
		return data;
	}

	@Test
	public void rewardedVideoPaysItsCreditsOnce() throws Exception {
		assertTrue(InterstitialManager.init("ss", SUPERSONIC, data("key", "game", "true")));
		// asked while init is in progress: answered when init succeeds
		InterstitialManager.requestInterstitial("ss");
		Host.idle();
		assertEquals(Arrays.asList("1 ss 10"), host.messages);
		assertTrue(InterstitialManager.isInterstitialReady("ss"));

		InterstitialManager.showInterstitial("ss");
		// Crediting finishes off the main thread: wait for three messages, then allow 300 ms more
		// and idle, so a second credit would show up as an extra entry.
		host.awaitMessages(3);
		Thread.sleep(300);
		Host.idle();
		assertEquals(Arrays.asList("1 ss 10", "5 ss", "2 ss 10"), host.messages);

		InterstitialManager.showInterstitial("ss");
		Host.idle();
		assertEquals(Arrays.asList("1 ss 10", "5 ss", "2 ss 10", "5 ss"), host.messages);
		InterstitialManager.dispose("ss");
	}

	@Test
	public void requestFailsWithoutApplicationNameOrAfterFailedInit() {
		HashMap<String, String> withoutName = data("key", "game", "true");
		withoutName.remove("supersonic.application.name");
		InterstitialManager.init("ss-noname", SUPERSONIC, withoutName);
		InterstitialManager.requestInterstitial("ss-noname");
		Host.idle();
		assertEquals(Arrays.asList("3 ss-noname 5"), host.messages);

		host.messages.clear();
		InterstitialManager.init("ss-nokey", SUPERSONIC, data("", "game", "false"));
		Host.idle();
		// init failed: the request retries it, and its failure answers
		InterstitialManager.requestInterstitial("ss-nokey");
		// Nothing yet: the retried init answers only once the main looper runs.
		assertTrue(host.messages.isEmpty());
		Host.idle();
		assertEquals(Arrays.asList("3 ss-nokey 5"), host.messages);
	}

	@Test
	public void campaignCountsThatAreZeroOrNotNumbersMeanNoOffer() {
		InterstitialBackendSuperSonic backend = new InterstitialBackendSuperSonic();
		// Created directly rather than by the manager; it still reports through
		// InterstitialManager to host.
		backend.init("ss-counts", data("key", "game", "false"));
		Host.idle();
		// Each of these has a field that is zero or not a number, so each request answers 3 with
		// 5.
		for (AdUnitsReady campaign : new AdUnitsReady[] { new AdUnitsReady("2", "ten", "20"), new AdUnitsReady("0", "10", "0"), new AdUnitsReady("x", "10", "10") }) {
			backend.onRVInitSuccess(campaign);
			backend.requestInterstitial();
		}
		// All three fields are numbers and none is zero, so the request offers the amount from the
		// second field, 15.
		backend.onRVInitSuccess(new AdUnitsReady("2", "15", "30"));
		backend.requestInterstitial();
		assertEquals(Arrays.asList("3 ss-counts 5", "3 ss-counts 5", "3 ss-counts 5", "1 ss-counts 15"), host.messages);
		backend.dispose();
	}
}
