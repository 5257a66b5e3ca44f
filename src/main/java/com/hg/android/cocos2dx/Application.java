/*
 * Builds the game's screen and forwards activity events to the plug-ins. onCreate publishes the
 * activity through the static getInstance before any plug-in hears onCreate, so backends can bind
 * services and add views to the layout. The engine's view is the layout's first child, and later
 * views stack above it. Each lifecycle override runs the platform step first, then the plug-ins in
 * registration order. Key presses go to the plug-ins first and reach the platform only if none
 * handles them.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity. Its content view is a RelativeLayout holding the engine's view; it hands its
 * lifecycle steps, activity results and key presses to the plug-ins through PluginRegistry.
 */
public class Application extends Activity {
	/**
	 * Set in onCreate and null until then, so static callers need the activity to have been
	 * created.
	 */
	private static Application sInstance = null;

	private RelativeLayout mLayout;
	private Cocos2dxGLSurfaceView mGLView;

	public static Application getInstance() {
		return sInstance;
	}

	public RelativeLayout getLayout() {
		return mLayout;
	}

	/**
	 * Pauses the game engine; the engine pauses alike whatever the caller passes.
	 */
	public void pausePlayer(boolean userRequested) {
		// Requires onCreate to have run, since mGLView is made there.
		mGLView.onPause();
	}

	public void resumePlayer() {
		mGLView.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		mLayout = new RelativeLayout(this);
		mGLView = new Cocos2dxGLSurfaceView(this);
		mLayout.addView(mGLView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		setContentView(mLayout);
		PluginRegistry.dispatchLifecycleStep(IActivityLifecycleListener::onCreate);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginRegistry.dispatchLifecycleStep(IActivityLifecycleListener::onStart);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.dispatchLifecycleStep(IActivityLifecycleListener::onRestart);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginRegistry.dispatchLifecycleStep(IActivityLifecycleListener::onResume);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PluginRegistry.dispatchLifecycleStep(IActivityLifecycleListener::onPause);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginRegistry.dispatchLifecycleStep(IActivityLifecycleListener::onStop);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginRegistry.dispatchLifecycleStep(IActivityLifecycleListener::onDestroy);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results under codes that no plug-in registered are ignored here.
		PluginRegistry.dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Short-circuit: a key that a plug-in handles never reaches super.onKeyDown.
		return PluginRegistry.dispatchKey(keyCode) || super.onKeyDown(keyCode, event);
	}
}
