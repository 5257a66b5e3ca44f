package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A store of APK expansion files behind ApkExpansionFiles, created by class name.
 */
public interface ApkExpansionBackend {
	void init(String moduleIdentifier, HashMap<String, String> backendData);
	void dispose();
	void loadExpansionFiles();
}
