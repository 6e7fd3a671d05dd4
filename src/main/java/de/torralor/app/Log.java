/*
 * Wraps android.util.Log. Debug messages are written only while MyTorralorApp.sIsDebugMode is set,
 * and error messages are always written.
 */
package de.torralor.app;

/**
 * Logging of the app, on android.util.Log
 */
public final class Log {

  private Log() {
  }

  public static void d(String pTag, String pMessage) {
    // The flag is read on every call, so a change to it takes effect at once.
    if (MyTorralorApp.sIsDebugMode) {
      android.util.Log.d(pTag, pMessage);
    }
  }

  public static void e(String pTag, String pMessage) {
    android.util.Log.e(pTag, pMessage);
  }

  public static void e(String pTag, String pMessage, Throwable pThrowable) {
    android.util.Log.e(pTag, pMessage, pThrowable);
  }
}
