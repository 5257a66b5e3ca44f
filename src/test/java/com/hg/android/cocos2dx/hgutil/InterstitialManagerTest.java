/*
 * Checks InterstitialManager's routing with the Chartboost backend, and its rule for rewarded
 * amounts, by reading the callbacks the Host receiver records. A request brings 0, and a show
 * brings 4 and 5 and uses up the cached interstitial. A backend without identifier and signature
 * answers 3 with 3. Idents that failed init or were never made are ignored.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
	private static final String CHARTBOOST = "com.hg.android.cocos2dx.hgutil.InterstitialBackendChartboost";
	private final Host host = new Host();

	@Before
	public void setUp() {
		Host.startApplication();
		InterstitialManager.configure(host);
	}

	private static HashMap<String, String> chartboostData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("chartboost.application.identifier", "app");
		data.put("chartboost.application.signature", "signature");
		return data;
	}

	@Test
	public void chartboostInterstitialIsReceivedShownAndDismissed() {
		assertTrue(InterstitialManager.init("cb", CHARTBOOST, chartboostData()));
		InterstitialManager.requestInterstitial("cb");
		Host.idle();
		assertEquals(Arrays.asList("0 cb"), host.messages);
		assertTrue(InterstitialManager.isInterstitialReady("cb"));

		InterstitialManager.showInterstitial("cb");
		Host.idle();
		// 4 and 5 come in that order from one show; afterwards nothing is cached.
		assertEquals(Arrays.asList("0 cb", "4 cb", "5 cb"), host.messages);
		assertFalse(InterstitialManager.isInterstitialReady("cb"));

		InterstitialManager.showInterstitial("cb");
		Host.idle();
		// A show with nothing cached gives only 5.
		assertEquals(Arrays.asList("0 cb", "4 cb", "5 cb", "5 cb"), host.messages);
		InterstitialManager.dispose("cb");
	}

	@Test
	public void chartboostWithoutIdentifierAndSignatureFailsWithNoFill() {
		InterstitialManager.init("cb-empty", CHARTBOOST, new HashMap<String, String>());
		InterstitialManager.requestInterstitial("cb-empty");
		Host.idle();
		assertEquals(Arrays.asList("3 cb-empty 3"), host.messages);
		InterstitialManager.dispose("cb-empty");
	}

	@Test
	public void unknownIdentAndMissingClassAreIgnored() {
		assertFalse(InterstitialManager.isInterstitialReady("unknown"));
		// init returns false for a class that can't be loaded, and later calls with that ident
		// post nothing.
		assertFalse(InterstitialManager.init("missing", "com.example.NoSuchBackend", chartboostData()));
		InterstitialManager.requestInterstitial("missing");
		InterstitialManager.showInterstitial("missing");
		Host.idle();
		assertTrue(host.messages.isEmpty());
	}

	@Test
	public void rewardedAmountRule() {
		// No init is needed, as the fire methods report directly. Amount 0 turns a rewarded
		// receive into a plain 0 without arguments and drops a rewarded finish; amount 7 gives "1
		// r 7" and "2 r 7".
		InterstitialManager.fireOnRewardedInterstitialReceived("r", 0);
		InterstitialManager.fireOnRewardedInterstitialReceived("r", 7);
		InterstitialManager.fireOnRewardedInterstitialFinished("r", 0);
		InterstitialManager.fireOnRewardedInterstitialFinished("r", 7);
		assertEquals(Arrays.asList("0 r", "1 r 7", "2 r 7"), host.messages);
	}
}
