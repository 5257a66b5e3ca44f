/*
 * Stand-in for Google Play's licensing server (not rebuilt): it always refuses, whatever key the
 * app checks with, so no download address is ever handed out.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	public interface Callback {
		void dontAllow(int reason);
	}

	public LicenseChecker(Context context, String publicKey) {
	}

	public void checkAccess(Callback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
