package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * An ad network behind InterstitialManager, created by class name.
 */
public interface InterstitialBackend {
	void init(String moduleIdentifier, HashMap<String, String> backendData);
	void dispose();
	void requestInterstitial();
	boolean isInterstitialReady();
	void showInterstitial();
}
