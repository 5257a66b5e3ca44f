package com.hg.android.cocos2dx.hgutil;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file downloader service; ApkExpansionFilesBackendGooglePlay sets the
 * developer key before it starts the service.
 */
public class ApkDownloaderService extends DownloaderService {
	public static String sPublicKey = null;

	@Override
	public String getPublicKey() {
		return sPublicKey;
	}
}
