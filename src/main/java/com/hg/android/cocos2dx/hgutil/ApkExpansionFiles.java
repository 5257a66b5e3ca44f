package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry of expansion-file backends keyed by ident, which forwards calls to them and
 * sends their callbacks to the native receiver. Unknown idents are ignored.
 */
public class ApkExpansionFiles {
	/**
	 * The ordinal of each constant is sent to the native side.
	 */
	public enum CallbackMethods {
		CALLBACK_EXPANSION_FILE_AVAILABLE
	}

	private static HashMap<String, ApkExpansionBackend> sBackends = new HashMap<String, ApkExpansionBackend>();
	private static INativeMessageReceiver sNativeMessageReceiver = null;

	public static void configure(INativeMessageReceiver nativeMessageReceiver) {
		ApkExpansionFiles.sNativeMessageReceiver = nativeMessageReceiver;
	}

	/**
	 * Returns false only if the backend class cannot be created.
	 */
	public static boolean init(String ident, String backendClassName, HashMap<String, String> backendData) {
		ApkExpansionBackend backend = createBackend(backendClassName);
		if (backend != null) {
			ApkExpansionFiles.sBackends.put(ident, backend);
			backend.init(ident, backendData);
		}
		return backend != null;
	}

	public static void dispose(String ident) {
		ApkExpansionBackend backend = ApkExpansionFiles.sBackends.remove(ident);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void loadExpansionFiles(String ident) {
		ApkExpansionBackend backend = ApkExpansionFiles.sBackends.get(ident);
		if (backend != null) {
			backend.loadExpansionFiles();
		}
	}

	private static ApkExpansionBackend createBackend(String backendClassName) {
		try {
			return (ApkExpansionBackend) Class.forName(backendClassName).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the game the expansion file's full path.
	 */
	public static void fireOnExpansionFileAvailable(String ident, String path) {
		NativeMessageHandler.fireNativeCallback(ApkExpansionFiles.sNativeMessageReceiver, CallbackMethods.CALLBACK_EXPANSION_FILE_AVAILABLE.ordinal(), ident, new String[] { path });
	}
}
