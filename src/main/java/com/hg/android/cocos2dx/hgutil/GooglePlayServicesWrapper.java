/*
 * Lazily created singleton that owns one GameHelper and shares it among several clients. Creation
 * reads manifest meta-data to pick which Play Games clients to enable, registers with
 * PluginRegistry for activity results and lifecycle events, and starts the helper. Clients join
 * through attachClient and receive the helper's sign-in callbacks fanned out to them. When the
 * last client leaves through detachClient, the helper is stopped, the registrations are dropped
 * and the singleton is cleared, so the next getInstance builds a new one.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.games.GameHelper;
import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayServicesWrapper implements GameHelper.GameHelperListener, IActivityLifecycleListener, IActivityResultListener {
	private GameHelper game_helper = null;

	private List<GameHelper.GameHelperListener> listeners = new ArrayList<GameHelper.GameHelperListener>();

	/**
	 * Request codes returned by PluginRegistry in init; they are handed to GameHelper and used
	 * again to unregister.
	 */
	private int handleErrorResultCode = 0;
	private int unusedResultCode = 0;
	
	private static GooglePlayServicesWrapper instance = null;

	private GooglePlayServicesWrapper() {
	}
	
	public static GooglePlayServicesWrapper getInstance() {
		if (instance == null) {			
			instance = new GooglePlayServicesWrapper();
			instance.init();
		}
		return instance;
	}

	/**
	 * A missing package entry is swallowed, leaving the setup flags at 0. The bits are OR-ed: the
	 * games APP_ID alone gives 1, the app state APP_ID alone gives 4, and both give 5.
	 */
	private void init() {
		int play_services_client_setup = 0;

		Activity activity = Application.getInstance();
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// games client flag
			if (checkIfAppIdExists(metaData, "com.google.android.gms.games.APP_ID"))
				play_services_client_setup |= 1;
			// app state client flag
			if (checkIfAppIdExists(metaData, "com.google.android.gms.appstate.APP_ID"))
				play_services_client_setup |= 4;
		} catch (PackageManager.NameNotFoundException e) {
		}

		handleErrorResultCode = PluginRegistry.registerActivityResultListener(this);
		unusedResultCode = PluginRegistry.registerActivityResultListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);

		// Created after both result listener registrations, because it takes the two request codes
		// they returned.
		game_helper = new GameHelper(activity, play_services_client_setup, handleErrorResultCode, unusedResultCode);
		game_helper.setup(this);

		game_helper.onStart(activity);
	}

	private boolean checkIfAppIdExists(Bundle metaData, String metaDataKey) {
		String appId = metaData.getString(metaDataKey);
		// Treats an absent key and an empty value alike as not configured.
		return appId != null && !appId.equals("");
	}

	private void dispose() {
		if (game_helper != null) {
			game_helper.onStop();
			game_helper = null;
		}

		PluginRegistry.unregisterActivityLifecycleListener(this);
		PluginRegistry.unregisterActivityResultListener(handleErrorResultCode);
		PluginRegistry.unregisterActivityResultListener(unusedResultCode);
				
		instance = null;
	}

	public int getHandleErrorResultCode() {
		return handleErrorResultCode;
	}

	public int getUnusedResultCode() {
		return unusedResultCode;
	}

	/**
	 * A client that attaches while already signed in gets onSignInSucceeded immediately, before it
	 * joins the list.
	 */
	public GameHelper attachClient(GameHelper.GameHelperListener client) {
		if (game_helper.isSignedIn())
			client.onSignInSucceeded();

		listeners.add(client);
		return game_helper;
	}
	/**
	 * Removing the last client disposes everything; detaching a client that was never attached
	 * still disposes if the list is empty.
	 */
	public void detachClient(GameHelper.GameHelperListener client) {
		listeners.remove(client);
		if (listeners.size() == 0)
			dispose();
	}

	@Override
	public void onSignInSucceeded() {
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onSignInSucceeded();
		}
	}

	@Override
	public void onSignInFailed() {
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onSignInFailed();
		}
	}

	@Override
	public void onSignOut() {
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onSignOut();
		}
	}

	@Override
	public void onClosedUI() {
		for (GameHelper.GameHelperListener listener : listeners) {
			listener.onClosedUI();
		}
	}

	@Override
	public void onCreate() {
	}

	/**
	 * Only onStart, onStop and onActivityResult are forwarded; the null checks cover events that
	 * arrive after dispose.
	 */
	@Override
	public void onStart() {
		if (game_helper != null)
			game_helper.onStart(Application.getInstance());
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
		if (game_helper != null)
			game_helper.onStop();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (game_helper != null)
			game_helper.onActivityResult(requestCode, resultCode, data);
	}
}
