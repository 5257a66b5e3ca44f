/*
 * Replacement for the APK Expansion Downloader Library's client stub interface (outside code no
 * registry serves).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	Messenger getMessenger();
	void connect(Context c);
	void disconnect(Context c);
}
