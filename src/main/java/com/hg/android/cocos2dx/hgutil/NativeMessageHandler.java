package com.hg.android.cocos2dx.hgutil;

/**
 * Passes the managers' callbacks on to the native receiver; while none is configured, the message
 * is dropped.
 */
public class NativeMessageHandler {
	public static void fireNativeCallback(INativeMessageReceiver receiver, int callbackId, String identifier) {
		fireNativeCallback(receiver, callbackId, identifier, new String[0]);
	}

	public static void fireNativeCallback(INativeMessageReceiver receiver, int callbackId, String identifier, String[] arguments) {
		if (receiver != null) {
			receiver.onNativeMessage(callbackId, identifier, arguments);
		}
	}
}
