/*
 * Checks that GooglePlayServicesWrapper shares one sign-in among the GameHelper listeners attached
 * to it. A client attached after sign-in is told at once, and lifecycle restarts and error results
 * reach every client. The instance is replaced once all clients detach. Clients record their
 * callbacks as name.event in one list, so the order across clients can be compared.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.google.games.GameHelper;
import com.hg.android.cocos2dx.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesWrapperTest {
	private final List<String> calls = new ArrayList<String>();

	private GameHelper.GameHelperListener client(final String name) {
		return new GameHelper.GameHelperListener() {
			@Override public void onSignInSucceeded() { calls.add(name + ".in"); }
			@Override public void onSignInFailed() { calls.add(name + ".failed"); }
			@Override public void onSignOut() { calls.add(name + ".out"); }
			@Override public void onClosedUI() { calls.add(name + ".closed"); }
		};
	}

	@Test
	public void oneSignInIsSharedAmongClients() {
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
		GooglePlayServicesWrapper wrapper = GooglePlayServicesWrapper.getInstance();
		GameHelper.GameHelperListener first = client("a");
		GameHelper.GameHelperListener second = client("b");
		wrapper.attachClient(first);
		Host.idle();
		// No idle before the assertion: b.in comes from the sign-in that a already completed.
		wrapper.attachClient(second);
		assertEquals(Arrays.asList("a.in", "b.in"), calls);

		// Pausing, stopping, restarting and resuming the activity signs in again, and both clients
		// hear it in attach order.
		controller.pause().stop().restart().resume();
		Host.idle();
		// A cancelled result under the wrapper's error request code becomes a failure for each
		// attached client.
		shadowOf(controller.get()).callOnActivityResult(wrapper.getHandleErrorResultCode(), Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("a.in", "b.in", "a.in", "b.in", "a.failed", "b.failed"), calls);

		wrapper.detachClient(first);
		wrapper.detachClient(second);
		// With no clients left, getInstance builds a new wrapper, and that wrapper gets a request
		// code of its own.
		GooglePlayServicesWrapper next = GooglePlayServicesWrapper.getInstance();
		assertNotSame(wrapper, next);
		assertNotEquals(wrapper.getHandleErrorResultCode(), next.getHandleErrorResultCode());
		next.detachClient(first);
	}

	@Test
	public void clientsFlagsComeFromTheMetaData() {
		Application application = Host.startApplication();
		// Robolectric's mutable package info lets the test change the metadata the application
		// reads.
		Bundle metaData = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
		metaData.putString("com.google.android.gms.games.APP_ID", "");
		GameHelper.GameHelperListener client = client("none");
		GooglePlayServicesWrapper.getInstance().attachClient(client);
		Host.idle();
		GooglePlayServicesWrapper.getInstance().detachClient(client);

		// Detaching the only client dropped the wrapper, so the next getInstance sees the metadata
		// as changed here.
		metaData.putString("com.google.android.gms.appstate.APP_ID", "123");
		client = client("appstate");
		GooglePlayServicesWrapper.getInstance().attachClient(client);
		Host.idle();
		GooglePlayServicesWrapper.getInstance().detachClient(client);
		// With only the games APP_ID put, the client fails; once the appstate APP_ID is added, it
		// signs in.
		assertEquals(Arrays.asList("none.failed", "appstate.in"), calls);
	}
}
