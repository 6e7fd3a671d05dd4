/*
 * Main menu screen that shows the app version and tiles for help, contact, login and control.
 * Login, logout and control requests go out as SimpleEvent on the default EventBus. The
 * AccountHandler and this activity register in onStart and unregister in onDestroy, and this
 * activity reacts to AccountEvent, FinishedTaskEvent and TakeControlEvent. A LOGGED_IN event
 * enables the control tile and queues a CheckTokenTask. A tap on the tile then either fetches the
 * control list through a ControlTask or opens the VNC canvas, depending on the login type. When
 * the list comes back, a single online entry opens SteuerungActivity directly. Otherwise a
 * selection dialog is shown.
 */
package de.torralor.app.mybrunner.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.torralor.app.Constants;
import de.torralor.app.EventBusSupport;
import de.torralor.app.TaskControl;
import de.torralor.app.mybrunner.R;
import de.torralor.app.mybrunner.adapter.ControlAdapter;
import de.torralor.app.mybrunner.data.ControlServiceData;
import de.torralor.app.mybrunner.enums.AccountStates;
import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.enums.LoginTypes;
import de.torralor.app.mybrunner.enums.TaskState;
import de.torralor.app.mybrunner.events.AccountEvent;
import de.torralor.app.mybrunner.events.FinishedTaskEvent;
import de.torralor.app.mybrunner.events.SimpleEvent;
import de.torralor.app.mybrunner.events.TakeControlEvent;
import de.torralor.app.mybrunner.handler.AccountHandler;
import de.torralor.app.mybrunner.handler.LoginHandler;
import de.torralor.app.mybrunner.param.BaseParam;
import de.torralor.app.mybrunner.param.CheckTokenTaskParam;
import de.torralor.app.mybrunner.tasks.CheckTokenTask;
import de.torralor.app.mybrunner.tasks.ControlTask;
import de.torralor.app.mybrunner.view.FontTextView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    ImageView mHelp = null;
    ImageView mContact = null;
    ImageView mLogin = null;
    ImageView mSteuerung = null;
    TextView mLogin_text_001 = null;
    FontTextView mText_meine_steuerung = null;
    /**
     * Created in onCreate and registered on the bus in onStart, so it hears account events while
     * the menu is active.
     */
    private AccountHandler mAccountHandler;

    public MainActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        String versionName;
        // If the package info lookup throws, these fallbacks apply: version code 1 and a fixed
        // name.
        int versionCode = 1;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (Throwable throwable) {
            versionName = "v2.0 ";
        }

        // For example, version name 2.1 with code 7 is shown as "2.1 (7)".
        String versionInfo = String.format("%s (%d)", versionName, versionCode);

        TextView txt;
        txt = (TextView) findViewById(R.id.app_version);
        txt.setText(versionInfo);

        // Create the Handler
        mAccountHandler = new AccountHandler(this);

        mLogin_text_001 = (TextView) findViewById(R.id.menu_text_login_001);

        mHelp = (ImageView) findViewById(R.id.tile_funktion);
        mHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FunktionActivity.class));
            }
        });

        mContact = (ImageView) findViewById(R.id.tile_contact);
        mContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, KontaktActivity.class));
            }
        });

        mLogin = (ImageView) findViewById(R.id.tile_login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This tap only posts a LOGIN command. Whatever subscribes to SimpleEvent does the
                // actual work.
                BaseParam param = new BaseParam();
                param.setCommandType(CommandTypes.LOGIN);
                EventBus.getDefault().post(new SimpleEvent(param));

            }
        });

        mText_meine_steuerung = (FontTextView) findViewById(R.id.menu_text_steuerung_003);

        mSteuerung = (ImageView) findViewById(R.id.tile_steuerung);
        mSteuerung.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleControlUnits();
            }
        });
        // The control tile starts disabled and dimmed to alpha 140 of 255. onEvent(AccountEvent)
        // raises it to 255 and enables it on LOGGED_IN.
        mSteuerung.setEnabled(false);
        mSteuerung.setImageAlpha(140);

    }

    /**
     * Logs in again from stored preferences. The stored LOGIN value is compared with LoginTypes
     * ordinals. VNC logs in with the stored VNC value, and CLASSIC logs in with the stored token
     * as a TOKEN login. Any other stored value leaves the user logged out. Any Throwable is
     * swallowed, so onStart always goes on.
     */
    private void autoLogin() {

        // onStart runs again on every return to the menu; a login that stands is kept.
        if (getApp().isUserLoggedIn()) {
            return;
        }

        try {
            // The match is by ordinal, so reordering LoginTypes would change which stored number
            // picks which login.
            if (LoginHandler.getStoredIntValue(mActivity, LoginHandler.LOGIN) == LoginTypes.VNC.ordinal()) {
                AccountHandler.tryLogin(LoginTypes.VNC, false, null, null, null, LoginHandler.getStoredValue(mActivity, LoginHandler.VNC));
            } else if (LoginHandler.getStoredIntValue(mActivity, LoginHandler.LOGIN) == LoginTypes.CLASSIC.ordinal()) {
                AccountHandler.tryLogin(LoginTypes.TOKEN, false, null, null, LoginHandler.getStoredValue(mActivity, LoginHandler.TOKEN), null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Acts on a tap on the control tile. With valid access, CLASSIC logins fetch the control list
     * in the background, and other logins open the VNC canvas. Without valid access, a LOGOUT
     * command is posted.
     */
    private void handleControlUnits() {

        if (getApp().isAccessValid()) {
            if (getApp().getLoginServiceData().getLoginType() == LoginTypes.CLASSIC) {
                // The tile stays disabled until onEvent(FinishedTaskEvent) handles the GETCONTROLS
                // result, which blocks a second request while one is running.
                mSteuerung.setEnabled(false);
                ControlTask task = new ControlTask(mActivity,
                        CommandTypes.GETCONTROLS, getApp().getCurrentToken());
                getApp().addTask(task, mActivity);
            } else {
                mSteuerung.setEnabled(false);
                Intent cControl = new Intent(this, VncCanvasActivity.class);
                startActivityForResult(cControl, 0);
                // startActivityForResult returns at once, so the tile is enabled again right away
                // on the VNC path.
                mSteuerung.setEnabled(true);
            }
        } else {
            BaseParam param = new BaseParam();
            param.setCommandType(CommandTypes.LOGOUT);
            EventBus.getDefault().post(new SimpleEvent(param));
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations made in onStart.
        EventBusSupport.doUnRegister(mAccountHandler);
        EventBusSupport.doUnRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Registration comes before autoLogin, so events posted during the login attempt can reach
        // the handler and this activity.
        EventBusSupport.doRegister(mAccountHandler);
        EventBusSupport.doRegister(this);

        autoLogin();
        super.onStart();
    }

    /**
     * Builds one row for each stored ControlServiceData and shows the rows in a single-choice list
     * inside a dialog. ControlAdapter maps the keys DESC, ID and KEY to the views text1, text2 and
     * show_control.
     */
    private void openDialog() {

        Iterator<ControlServiceData> iterator;
        iterator = getApp().getControlServiceData().iterator();

        final List<Map<String, String>> data;
        data = new ArrayList<Map<String, String>>();

        while (iterator.hasNext()) {
            ControlServiceData current = iterator.next();

            Map<String, String> row = new HashMap<String, String>();
            row.put("DESC", current.getDisplayName());
            row.put("ID", current.getUserID());

            // KEY joins the online flag and the installation id. Installation 42 gives "1;42" when
            // online and "0;42" when offline.
            if (current.isOnline()) {
                row.put("KEY", "1;" + current.getInstallationID());
            } else {
                row.put("KEY", "0;" + current.getInstallationID());
            }
            data.add(row);
        }

        final Dialog dialog = new Dialog(mActivity);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.controldialog_layout,
                null);
        dialog.setContentView(convertView);
        dialog.setTitle(R.string.msg_dlg_show_control_title);

        ListView lv = (ListView) convertView.findViewById(R.id.list);
        ControlAdapter cAdapter = new ControlAdapter(this, data, R.layout.controllist_layout, new String[]{"DESC",
                "ID", "KEY"}, new int[]{R.id.text1, R.id.text2, R.id.show_control});
        lv.setAdapter(cAdapter);

        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The list is not laid out yet, so v is null and the offset falls back to 0.
        int currentPosition = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        int offset = (v == null) ? 0 : v.getTop();
        lv.setSelectionFromTop(currentPosition, offset);

        dialog.show();
    }

    /**
     * Updates the menu to match the login state. On LOGGED_IN it switches the login label to
     * logout, enables the control tile, labels it for wide (CLASSIC) or local access and queues a
     * CHECKTOKEN task with the current login data. On LOGGED_OUT it clears the login data and
     * restores the logged-out label and dimmed tile.
     */
    @SuppressWarnings("deprecation")
    public void onEvent(AccountEvent event) {

        AccountStates accountState = event.getAccountState();

        if (accountState == AccountStates.LOGGED_IN) {
            mLogin_text_001.setText(R.string.menu_text_logout_001);
            mSteuerung.setEnabled(true);
            mSteuerung.setImageAlpha(255);

            CheckTokenTaskParam param = new CheckTokenTaskParam();
            param.setData(getApp().getLoginServiceData());
            param.setCommandType(CommandTypes.CHECKTOKEN);
            if (getApp().getLoginServiceData().getLoginType() == LoginTypes.CLASSIC) {
                mText_meine_steuerung.setText(getResources().getString(R.string.menu_text_access_wide));
            } else {
                mText_meine_steuerung.setText(getResources().getString(R.string.menu_text_access_local));
            }
            // A token check is queued after every LOGGED_IN event.
            CheckTokenTask task = new CheckTokenTask(mActivity, param);
            getApp().addTask(task, mActivity);
        } else if (accountState == AccountStates.LOGGED_OUT) {
            mLogin_text_001.setText(R.string.menu_text_login_001);
            // Dropping the login data here means later code that reads getLoginServiceData needs a
            // new login first. handleControlUnits gates this with isAccessValid.
            getApp().setLoginServiceData(null);
            mSteuerung.setEnabled(false);
            mSteuerung.setImageAlpha(140);
            mText_meine_steuerung.setText(getResources().getString(R.string.menu_text_steuerung_003));
        }

    }

    /**
     * Acts only on GETCONTROLS results. FAILED shows a login-failed toast. OK stores the returned
     * list and branches on its size. Whatever the outcome, the finally blocks enable the tile
     * again and free the task.
     */
    public void onEvent(FinishedTaskEvent event) {

        if (event.getParam().getCommandType() == CommandTypes.GETCONTROLS) {
            try {
                if (event.getTypedParameter().getTaskState() == TaskState.FAILED) {
                    Toast.makeText(getApp(),
                            getApp().getString(R.string.msg_error_login_failed),
                            Toast.LENGTH_SHORT).show();
                } else if (event.getTypedParameter().getTaskState() == TaskState.OK) {
                    // The result data is cast without a check, so a list of another element type
                    // would only fail when its elements are read.
                    getApp().setControlServiceData((List<ControlServiceData>) event.getTypedParameter().getResultData());

                    int size = getApp().getControlServiceData().size();
                    // With one entry, an online entry opens at once, while an offline one still
                    // goes to the dialog, which shows its state. Zero entries give a toast, and
                    // two or more open the dialog.
                    if (size == 1) {
                        Intent cControl = new Intent(this, SteuerungActivity.class);
                        ControlServiceData tmp;

                        tmp = getApp().getControlServiceData().get(0);
                        if (tmp.isOnline()) {
                            cControl.putExtra(Constants.sURLSteuerungKey, tmp.getInstallationID());
                            startActivityForResult(cControl, 0);
                        } else {
                            openDialog();
                        }
                    } else if (size == 0) {
                        Toast.makeText(getApp(),
                                getApp().getString(R.string.msg_no_control),
                                Toast.LENGTH_LONG).show();
                    } else {
                        openDialog();
                    }
                }
            } finally {
                // The nested finally frees the task even if enabling the tile throws. Both run
                // after any branch above, including one that throws.
                try {
                    mSteuerung.setEnabled(true);
                } finally {
                    TaskControl.getDefault().freeTask(event.getTypedParameter().getTask(), this);
                }
            }
        }
    }

    /**
     * Opens SteuerungActivity for the control id in a TAKECONTROL event, but only while the user
     * is logged in.
     */
    public void onEvent(TakeControlEvent event) {
        if (event.getParam().getCommandType() == CommandTypes.TAKECONTROL && getApp().isUserLoggedIn()) {
            Intent cControl = new Intent(this, SteuerungActivity.class);
            cControl.putExtra(Constants.sURLSteuerungKey, event.getTypedParameter().getControlId());
            startActivityForResult(cControl, 0);
        }
    }

}
