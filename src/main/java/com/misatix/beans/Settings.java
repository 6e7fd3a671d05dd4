/*
 * Mutable bean holding a color mode and a touch mode as plain ints, read and written through
 * getters and setters.
 */
package com.misatix.beans;

import com.zalvania.vnc.sdk.ECanvasTouchModes;

public class Settings {

  public static final String SETTINGS = "Settings";
  private int colorMode;

  /**
   * Stores the ordinal of MULTITOUCH_MODE, so the default depends on that enum's declaration
   * order.
   */
  private int touchMode = ECanvasTouchModes.MULTITOUCH_MODE.ordinal();

  public int getColorMode() {
    return colorMode;
  }

  public void setColorMode(int colorMode) {
    this.colorMode = colorMode;
  }

  public int getTouchMode() {
    return touchMode;
  }

  public void setTouchMode(int touchMode) {
    this.touchMode = touchMode;
  }
}
