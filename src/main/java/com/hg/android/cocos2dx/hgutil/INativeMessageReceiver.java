package com.hg.android.cocos2dx.hgutil;

/**
 * Implemented by the game's native side and handed to each manager's configure(...).
 */
public interface INativeMessageReceiver {
	void onNativeMessage(int callbackId, String identifier, String[] arguments);
}
