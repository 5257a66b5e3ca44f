package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Hands the activity's lifecycle steps, results and key presses to the plug-ins that registered
 * for them. A listener may unregister itself or another while a dispatch runs.
 */
public class PluginRegistry {
	private static int sNextRequestCode = 1;
	private static HashMap<Integer, IActivityResultListener> sActivityResultListeners = new HashMap<Integer, IActivityResultListener>();
	private static ArrayList<IActivityLifecycleListener> sActivityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static ArrayList<IKeyListener> sKeyListeners = new ArrayList<IKeyListener>();

	/**
	 * Returns a new request code on each call.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		int requestCode = sNextRequestCode++;
		sActivityResultListeners.put(requestCode, listener);
		return requestCode;
	}

	public static void unregisterActivityResultListener(int requestCode) {
		sActivityResultListeners.remove(requestCode);
	}

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		if (!sActivityLifecycleListeners.contains(listener)) {
			sActivityLifecycleListeners.add(listener);
		}
	}

	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		sActivityLifecycleListeners.remove(listener);
	}

	public static void registerKeyListener(IKeyListener listener) {
		if (!sKeyListeners.contains(listener)) {
			sKeyListeners.add(listener);
		}
	}

	public static void unregisterKeyListener(IKeyListener listener) {
		sKeyListeners.remove(listener);
	}

	public static void dispatchLifecycleStep(Consumer<IActivityLifecycleListener> step) {
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(sActivityLifecycleListeners)) {
			if (sActivityLifecycleListeners.contains(listener)) {
				step.accept(listener);
			}
		}
	}

	/**
	 * Returns true when a listener was registered under the request code.
	 */
	public static boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener = sActivityResultListeners.get(requestCode);
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
		return listener != null;
	}

	/**
	 * Returns true when a listener handled the key; the listeners after it do not see it.
	 */
	public static boolean dispatchKey(int keyCode) {
		for (IKeyListener listener : new ArrayList<IKeyListener>(sKeyListeners)) {
			if (sKeyListeners.contains(listener) && listener.onKeyPressed(keyCode)) {
				return true;
			}
		}
		return false;
	}
}
