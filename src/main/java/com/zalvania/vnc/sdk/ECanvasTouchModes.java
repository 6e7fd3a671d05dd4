/*
 * Touch modes a canvas maps to its input handlers.
 */
package com.zalvania.vnc.sdk;

public enum ECanvasTouchModes
{
	CANVAS_MODE,
	FREEZE_MODE,
	MOUSE_MODE,
	MULTITOUCH_MODE ;
}
