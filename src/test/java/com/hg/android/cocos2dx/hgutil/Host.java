package com.hg.android.cocos2dx.hgutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.android.cocos2dx.Application;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the hosts in the tests: Android starts the game's activity, and the game's native side
 * receives the managers' callbacks as "callbackId ident arguments".
 */
public class Host implements INativeMessageReceiver {
	public final List<String> messages = new ArrayList<String>();

	@Override
	public void onNativeMessage(int callbackId, String identifier, String[] arguments) {
		messages.add((callbackId + " " + identifier + " " + String.join(",", arguments)).trim());
	}

	public static Application startApplication() {
		return Robolectric.buildActivity(Application.class).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the receiver holds count messages, for work that ends on another
	 * thread; gives up after five seconds.
	 */
	public void awaitMessages(int count) throws InterruptedException {
		for (int i = 0; i < 250 && messages.size() < count; i++) {
			Thread.sleep(20);
			idle();
		}
	}
}
