/*
 * Static registry that maps a module identifier to an InterstitialBackend created by reflection
 * from a class name and forwards each call for that identifier to it. Backends report results back
 * through the fire methods, which pass a callback id and string arguments to NativeMessageHandler
 * using the receiver set by configure. Calls for an unknown identifier do nothing, except
 * isInterstitialReady, which answers false.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class InterstitialManager {
	/**
	 * Each callback is identified by its ordinal, so the order of these constants must match what
	 * the native receiver expects; reordering them changes the ids.
	 */
	public enum CallbackMethods {
		CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED,
		CALLBACK_REWARDED_INTERSTITIAL_RECEIVED,
		CALLBACK_REWARDED_INTERSTITIAL_FINISHED,
		CALLBACK_FAILED_INTERSTITIAL,
		CALLBACK_PRESENT_INTERSTITIAL,
		CALLBACK_DISMISS_INTERSTITIAL,
		CALLBACK_LEAVE_APPLICATION
    }

	/**
	 * Sent as the string of the ordinal, for example INTERSTITIAL_ERROR_UNKNOWN as "5", so the
	 * order here is part of the protocol too.
	 */
	public enum InterstitialErrors {
		INTERSTITIAL_ERROR_NO_ERROR,
		INTERSTITIAL_ERROR_NO_IDENTIFIER,
		INTERSTITIAL_ERROR_NETWORK,
		INTERSTITIAL_ERROR_NO_FILL,
		INTERSTITIAL_ERROR_INVALID_REQUEST,
		INTERSTITIAL_ERROR_UNKNOWN  // if there is an unknown error
	}
	
	// static member functions
	public static void configure(INativeMessageReceiver nativeMessageReceiver) {
		// Must be set before any backend fires a callback, because every fire method passes this
		// receiver on as it is.
		InterstitialManager.sNativeMessageReceiver = nativeMessageReceiver;
	}
	
	/**
	 * The backend is stored before its init is called; reusing an identifier replaces the earlier
	 * backend in the map without disposing it.
	 */
	public static boolean init(String ident, String backendClassName, HashMap<String, String> backendData) {
		boolean result = false;
		InterstitialBackend backend = createBackend(backendClassName);
		if(backend != null) {
			InterstitialManager.sBackends.put(ident, backend);
			backend.init(ident, backendData);
			result = true;
		} 
		return result;
	}
	
	public static void dispose(String ident) {
		// Removing first means calls made after dispose for this identifier no longer reach the
		// backend.
		InterstitialBackend backend = InterstitialManager.sBackends.remove(ident);
		if(backend != null) {
			backend.dispose();
		}
	}

	public static void requestInterstitial(String ident) {
		InterstitialBackend backend = InterstitialManager.sBackends.get(ident);
		if(backend != null) {
			backend.requestInterstitial();
		}
	}

	public static boolean isInterstitialReady(String ident) {
		InterstitialBackend backend = InterstitialManager.sBackends.get(ident);
		return backend != null ? backend.isInterstitialReady() : false;
	}

	public static void showInterstitial(String ident) {
		InterstitialBackend backend = InterstitialManager.sBackends.get(ident);
		if(backend != null) {
			backend.showInterstitial();
		}
	}
	
	// member variables
	private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();
	private static INativeMessageReceiver sNativeMessageReceiver = null;

	// member functions

	/**
	 * creates a new instance of the backend class
	 * @param backendClassName
	 * @return new instance
	 */
	private static InterstitialBackend createBackend(String backendClassName) {
		// Needs a public no-argument constructor; a missing class, a failed instantiation or a
		// class that does not implement InterstitialBackend prints a stack trace and returns null,
		// which makes init return false.
		InterstitialBackend result = null;
		try {
			Class<? extends InterstitialBackend> clazz = (Class<? extends InterstitialBackend>) Class.forName(backendClassName);
			result = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void fireOnInterstitialReceived(String ident) {
		NativeMessageHandler.fireNativeCallback(InterstitialManager.sNativeMessageReceiver, CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal(), ident);
	}

	public static void fireOnRewardedInterstitialReceived(String ident, int ammount) {
		// A zero or negative amount falls back to the plain received callback, which carries no
		// amount argument.
		if (ammount <= 0) {
			fireOnInterstitialReceived(ident);
		} else {
			NativeMessageHandler.fireNativeCallback(InterstitialManager.sNativeMessageReceiver, CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), ident, new String[] { String.valueOf(ammount) });
		}
	}

	public static void fireOnRewardedInterstitialFinished(String ident, int ammount) {
		// Zero or negative amounts send nothing.
		if (ammount > 0) {
		NativeMessageHandler.fireNativeCallback(InterstitialManager.sNativeMessageReceiver, CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal(), ident, new String[] { String.valueOf(ammount) });
		}
	}

	public static void fireOnFailedToReceiveInterstitial(String ident, InterstitialErrors error) {
		NativeMessageHandler.fireNativeCallback(InterstitialManager.sNativeMessageReceiver, CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal(), ident, new String[] { String.valueOf(error.ordinal()) });
	}

	public static void fireOnPresentInterstitial(String ident) {
		NativeMessageHandler.fireNativeCallback(InterstitialManager.sNativeMessageReceiver, CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal(), ident);
	}

	public static void fireOnInterstitialDismissed(String ident) {
		NativeMessageHandler.fireNativeCallback(InterstitialManager.sNativeMessageReceiver, CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal(), ident);
	}

	public static void fireOnLeaveApplication(String ident) {
		NativeMessageHandler.fireNativeCallback(InterstitialManager.sNativeMessageReceiver, CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(), ident);
	}

}
