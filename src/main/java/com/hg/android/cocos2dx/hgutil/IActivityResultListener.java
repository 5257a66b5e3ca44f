package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

/**
 * Receives the activity results under the request codes it was registered with in PluginRegistry.
 */
public interface IActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
