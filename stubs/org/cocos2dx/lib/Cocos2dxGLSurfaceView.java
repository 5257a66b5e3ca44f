/*
 * Stand-in for the cocos2d-x engine's view (a host, not rebuilt): it sits in the game's layout and
 * only keeps whether the engine is paused.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private boolean mPaused = false;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	public boolean isPaused() {
		return mPaused;
	}
}
