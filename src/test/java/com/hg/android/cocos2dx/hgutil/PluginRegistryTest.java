/*
 * Checks PluginRegistry's three kinds of listener as the game's activity drives them. Activity
 * results are routed by the request code handed out at registration. Lifecycle steps go to the
 * registered listeners in registration order, even when one unregisters another mid-dispatch. Key
 * presses stop at the first listener that handles them. The last test covers Utility's property
 * defaults and its UUID.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.hg.android.cocos2dx.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistryTest {
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void activityResultsReachTheListenerOfTheirRequestCodeOnly() {
		Application application = Host.startApplication();
		// The same listener registered twice gets two distinct codes, one per registration.
		IActivityResultListener listener = (requestCode, resultCode, data) -> calls.add(requestCode + ":" + resultCode);
		int first = PluginRegistry.registerActivityResultListener(listener);
		int second = PluginRegistry.registerActivityResultListener(listener);
		assertNotEquals(first, second);

		shadowOf(application).callOnActivityResult(second, 7, new Intent());
		PluginRegistry.unregisterActivityResultListener(second);
		// After unregistering, a result under that code reaches nobody.
		shadowOf(application).callOnActivityResult(second, 8, new Intent());
		// null data is passed through to the listener as it is.
		shadowOf(application).callOnActivityResult(first, 9, null);
		PluginRegistry.unregisterActivityResultListener(first);
		assertEquals(Arrays.asList(second + ":7", first + ":9"), calls);
	}

	/**
	 * Records name.step, then unregisters toUnregister if it is set, so a listener can remove
	 * itself or another while a step is being dispatched.
	 */
	private class Recorder implements IActivityLifecycleListener {
		private final String name;
		IActivityLifecycleListener toUnregister;

		Recorder(String name) {
			this.name = name;
		}

		private void step(String step) {
			calls.add(name + "." + step);
			if (toUnregister != null) {
				PluginRegistry.unregisterActivityLifecycleListener(toUnregister);
			}
		}

		@Override public void onCreate() { step("create"); }
		@Override public void onStart() { step("start"); }
		@Override public void onRestart() { step("restart"); }
		@Override public void onResume() { step("resume"); }
		@Override public void onPause() { step("pause"); }
		@Override public void onStop() { step("stop"); }
		@Override public void onDestroy() { step("destroy"); }
	}

	@Test
	public void lifecycleStepsReachListenersThatMayUnregisterDuringDispatch() {
		Recorder first = new Recorder("a");
		Recorder second = new Recorder("b");
		// Registered before the activity exists, both listeners get create, start and resume, each
		// step in registration order.
		PluginRegistry.registerActivityLifecycleListener(first);
		PluginRegistry.registerActivityLifecycleListener(second);
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
		assertEquals(Arrays.asList("a.create", "b.create", "a.start", "b.start", "a.resume", "b.resume"), calls);

		calls.clear();
		// On pause, a unregisters b before b's turn, so b misses pause and every later step. a
		// keeps unregistering b at each step without error, and restart also brings start.
		first.toUnregister = second;
		second.toUnregister = second;
		controller.pause().stop().restart().destroy();
		assertEquals(Arrays.asList("a.pause", "a.stop", "a.restart", "a.start", "a.destroy"), calls);
		PluginRegistry.unregisterActivityLifecycleListener(first);
	}

	@Test
	public void aHandledKeyIsConsumed() {
		Application application = Host.startApplication();
		// calls.add returns true, so handlesBack answers whether the key is Back, and later always
		// answers false.
		IKeyListener handlesBack = keyCode -> calls.add("back?" + keyCode) && keyCode == KeyEvent.KEYCODE_BACK;
		IKeyListener later = keyCode -> calls.add("later" + keyCode) && false;
		PluginRegistry.registerKeyListener(handlesBack);
		PluginRegistry.registerKeyListener(later);

		// Back (4) stops at handlesBack, so later isn't asked; A (29) passes both listeners and
		// onKeyDown returns false.
		assertTrue(application.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(application.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(Arrays.asList("back?4", "back?29", "later29"), calls);
		PluginRegistry.unregisterKeyListener(handlesBack);
		PluginRegistry.unregisterKeyListener(later);
	}

	@Test
	public void utilityGivesTheDefaultForMissingOrUnparsableValuesAndKeepsTheUuid() {
		Host.startApplication();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("number", "12");
		data.put("flag", "TRUE");
		data.put("bad", "twelve");
		assertEquals(12, Utility.getIntegerProperty("number", data, 3));
		// Unparsable or missing values give the default 3. TRUE parses as true, and for bad the
		// test expects the default true.
		assertEquals(3, Utility.getIntegerProperty("bad", data, 3));
		assertEquals(3, Utility.getIntegerProperty("missing", data, 3));
		assertTrue(Utility.getBooleanProperty("flag", data, false));
		assertTrue(Utility.getBooleanProperty("bad", data, true));
		assertEquals("fallback", Utility.getStringProperty("missing", data, "fallback"));

		String uuid = Utility.getUuid();
		// A new activity start keeps the same UUID.
		Host.startApplication();
		assertEquals(uuid, Utility.getUuid());
	}
}
