package de.torralor.app;

import de.greenrobot.event.EventBus;
import de.torralor.app.mybrunner.tasks.BaseTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * The default EventBus and TaskControl outlive a test; this drops what a test left behind.
 */
public final class TestSupport {

  private TestSupport() {
  }

  public static void reset() throws Exception {
    // CheckTokenTask loops until logout and ignores killThemAll's flag; an interrupt ends it.
    List<BaseTask> running = ReflectionHelpers.getField(TaskControl.getDefault(), "mRunningTaskList");
    for (BaseTask task : new ArrayList<>(running)) {
      task.cancel(true);
    }
    TaskControl.getDefault().killThemAll();
    Field bus = EventBus.class.getDeclaredField("defaultInstance");
    bus.setAccessible(true);
    bus.set(null, null);
  }
}
