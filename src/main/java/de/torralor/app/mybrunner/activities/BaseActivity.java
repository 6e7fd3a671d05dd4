/*
 * Shared base that gives activities a self reference and the application cast to MyTorralorApp.
 */
package de.torralor.app.mybrunner.activities;

import android.app.Activity;

import de.torralor.app.MyTorralorApp;

public class BaseActivity extends Activity {

    public final Activity mActivity = this;

    public final MyTorralorApp getApp() {
        return (MyTorralorApp) getApplication();
    }

}
