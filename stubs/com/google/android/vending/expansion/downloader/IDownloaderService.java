/*
 * Replacement for the APK Expansion Downloader Library's service interface (outside code no
 * registry serves): the client's requests to the service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestContinueDownload();
	void setDownloadFlags(int flags);
	void onClientUpdated(Messenger clientMessenger);
}
