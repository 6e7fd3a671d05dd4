package de.torralor.app;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The default EventBus and TaskControl outlive a test; this drops what a test left behind.
 */
public final class TestSupport {

  private TestSupport() {
  }

  public static void reset() throws Exception {
    TaskControl.getDefault().killThemAll();
    Field bus = EventBus.class.getDeclaredField("defaultInstance");
    bus.setAccessible(true);
    bus.set(null, null);
  }
}
