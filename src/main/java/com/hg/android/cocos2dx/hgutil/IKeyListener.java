/*
 * Receives a key press by key code and returns a boolean result.
 */
package com.hg.android.cocos2dx.hgutil;

public interface IKeyListener {
	boolean onKeyPressed(int keyCode);

}
