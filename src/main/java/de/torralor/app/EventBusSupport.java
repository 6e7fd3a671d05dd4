package de.torralor.app;

import de.greenrobot.event.EventBus;

/**
 * Registration on the default EventBus; registering twice or unregistering twice does no harm.
 */
public final class EventBusSupport {

  private EventBusSupport() {
  }

  public static void doRegister(Object pSubscriber) {
    if (!EventBus.getDefault().isRegistered(pSubscriber)) {
      EventBus.getDefault().register(pSubscriber);
    }
  }

  public static void doUnRegister(Object pSubscriber) {
    if (EventBus.getDefault().isRegistered(pSubscriber)) {
      EventBus.getDefault().unregister(pSubscriber);
    }
  }
}
