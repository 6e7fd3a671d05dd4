/*
 * Contract for an input mode: it reports its name and touch mode and takes touch, key and generic
 * motion events.
 */
package com.zalvania.vnc.sdk;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputHandler
{

	public String getModeName();

	ECanvasTouchModes getTouchMode();

	public boolean onTouchEvent(MotionEvent evt);

	public boolean onKeyDown(int keyCode, KeyEvent evt);

	public boolean onKeyUp(int keyCode, KeyEvent evt);

	public boolean onGenericMotionEvent(MotionEvent evt);
}
