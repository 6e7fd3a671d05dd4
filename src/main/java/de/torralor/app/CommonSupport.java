/*
 * Checks network connectivity through the system ConnectivityManager and, when offline, can warn
 * the user with a toast.
 */
package de.torralor.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import de.torralor.app.mybrunner.R;

public class CommonSupport {

  public static final String sServiceHostNameCom = "https://dataservices_app.company-intl.example";
  public static final String sServiceHostNameDe = "https://dataservices_app.company-local.example";

  /**
   * Prueft ob online eine netzwerkverbindung besteht
   *
   * @return true wenn online ansonsten false
   */
  public static boolean isOnline(Context pContext, boolean pShowMeldung) {
    boolean _Online = false;
    ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    try {
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      // A connection that is still being set up already counts as online.
      if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        _Online = true;
      } else {
        // With pShowMeldung set, the offline case throws so the catch below shows the toast;
        // otherwise it is only logged.
        if (pShowMeldung) {
          throw new Exception();
        }
        Log.e(CommonSupport.class.getName(), "Keine Internetverbindung");
      }
    } catch (Throwable pException) {
      // Any Throwable from the lookup also ends here, so a failed query shows the toast even when
      // pShowMeldung is false, and the result stays false.
      Toast.makeText(pContext,
          pContext.getString(R.string.msg_error_netconnectfailed), Toast.LENGTH_LONG).show();
    }

    return _Online;
  }

}
