/*
 * Drives login and logout through one LoginDialog and the default EventBus. A LOGIN SimpleEvent
 * opens the dialog prefilled from LoginHandler preferences, or asks to log out if a user is
 * already logged in. The dialog buttons validate input and post an ExecuteTaskEvent carrying a
 * LoginServiceParam, which onEvent turns into a LogInOutTask queued on the app. The resulting
 * FinishedTaskEvent either shows a failure in the visible tab or saves the login data and posts a
 * LOGGED_IN AccountEvent. The onEvent methods run only after this object is registered with the
 * bus.
 */
package de.torralor.app.mybrunner.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import de.torralor.app.CommonSupport;
import de.torralor.app.Constants;
import de.torralor.app.MyTorralorApp;
import de.torralor.app.TaskControl;
import de.torralor.app.mybrunner.R;
import de.torralor.app.mybrunner.activities.BaseActivity;
import de.torralor.app.mybrunner.data.BaseLoginServiceData;
import de.torralor.app.mybrunner.dialogs.LoginDialog;
import de.torralor.app.mybrunner.enums.AccountStates;
import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.enums.LoginTypes;
import de.torralor.app.mybrunner.enums.TaskState;
import de.torralor.app.mybrunner.events.AccountEvent;
import de.torralor.app.mybrunner.events.ExecuteTaskEvent;
import de.torralor.app.mybrunner.events.FinishedTaskEvent;
import de.torralor.app.mybrunner.events.SimpleEvent;
import de.torralor.app.mybrunner.param.LoginServiceParam;
import de.torralor.app.mybrunner.tasks.LogInOutTask;
import de.greenrobot.event.EventBus;

@SuppressWarnings("deprecation")
public class AccountHandler implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created once in the constructor and reused for every opening, so entered text and checkbox
     * states persist between showings.
     */
    private final LoginDialog mLoginDialog;
    private MyTorralorApp mApp;
    private BaseActivity mActivity;
    private EditText mEMail;
    private EditText mPassword;
    private EditText mCodeVNC;
    private CheckBox mCheckBox;
    private CheckBox mCheckBoxVNC;
    private Button mLoginBtn;
    private Button mLoginCodeBtn;

    public AccountHandler(Context context) {
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) context;
        mApp = mActivity.getApp();

        mLoginDialog = new LoginDialog(mActivity);
        mLoginDialog.setCancelable(true);

        mEMail = (EditText) mLoginDialog.findViewById(R.id.login_input_mail);
        mEMail.setMovementMethod(ScrollingMovementMethod.getInstance());
        mEMail.setHint(mActivity.getResources().getString(R.string.email));

        mPassword = (EditText) mLoginDialog.findViewById(R.id.login_input_password);
        mPassword.setMovementMethod(ScrollingMovementMethod.getInstance());
        mPassword.setHint(mActivity.getResources().getString(R.string.password));

        mCheckBox = (CheckBox) mLoginDialog.findViewById(R.id.login_store_password);
        mCheckBox.setOnCheckedChangeListener(this);

        mCheckBoxVNC = (CheckBox) mLoginDialog.findViewById(R.id.login_store_code);
        mCheckBoxVNC.setOnCheckedChangeListener(this);

        // Fields start blank; saved credentials are filled in only by openDialog.
        mEMail.setText("");
        mPassword.setText("");

        mCodeVNC = (EditText) mLoginDialog.findViewById(R.id.login_input_code_steuerung);
        mCodeVNC.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCodeVNC.setHint(R.string.code_bedienteil);

        mLoginBtn = ((Button) mLoginDialog.findViewById(R.id.login_btn_login));
        // The two login buttons each start their own flow: e-mail and password for the classic
        // tab, the code for the other tab.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHandler.this.login();
            }
        });

        mLoginCodeBtn = ((Button) mLoginDialog.findViewById(R.id.login_btn_login_code));
        mLoginCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHandler.this.loginVNC();
            }
        });

        ((Button) mLoginDialog.findViewById(R.id.login_btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginDialog.dismiss();
            }
        });

        ((Button) mLoginDialog.findViewById(R.id.login_btn_login_code_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginDialog.dismiss();
            }
        });
    }

    /**
     * Resets the button label and the classic message, restores saved values per login type,
     * selects the tab for the last login type, then shows the dialog.
     */
    private void openDialog() {
        mLoginBtn.setText(mActivity.getResources().getString(R.string.uitext_login));
        mLoginDialog.getLoginValidation().setText("");

        try {
            // Reading flags and decrypting saved values can throw; any failure jumps to the catch,
            // which blanks every field.
            if(LoginHandler.getStoredBoolValue(mActivity, LoginHandler.LOGINSTORED_CLASSIC)) {
                mEMail.setText(LoginHandler.getStoredValue(mActivity, LoginHandler.EMAIL));
                mPassword.setText(LoginHandler.getStoredValue(mActivity, LoginHandler.CODE));
                mCheckBox.setChecked(true);
            }

            if(LoginHandler.getStoredBoolValue(mActivity, LoginHandler.LOGINSTORED_VNC)) {
                mCodeVNC.setText(LoginHandler.getStoredValue(mActivity, LoginHandler.VNC));
                mCheckBoxVNC.setChecked(true);
            }

            // getStoredIntValue returns -1 when no type was saved, which matches no ordinal, so
            // the classic tab is chosen; only a saved ordinal of 1 (VNC) picks the code tab.
            if(LoginHandler.getStoredIntValue(mActivity, LoginHandler.LOGIN) == LoginTypes.VNC.ordinal()) {
                mLoginDialog.setCurrentTab(Constants.sTabVNC);
            } else {
                mLoginDialog.setCurrentTab(Constants.sTabClassic);
            }

        } catch (Throwable th) {
            mEMail.setText("");
            mPassword.setText("");
            mCodeVNC.setText("");
            // Unchecking a box that was checked fires onCheckedChanged, which deletes the whole
            // preference file.
            mCheckBox.setChecked(false);
            mCheckBoxVNC.setChecked(false);
        }
        // Reached both after a successful restore and after the catch, so the dialog always opens.
        mLoginDialog.show();
    }

    private void login() {
        // Returns silently when offline or already logged in, before old messages are cleared.
        if (!CommonSupport.isOnline(mActivity, true) || mApp.isUserLoggedIn()) {
            return;
        }

        mLoginDialog.emptyValidationErrors();

        // The e-mail is checked first, so an invalid e-mail hides any password problem; only one
        // message shows at a time.
        if (isEmailValid(mEMail.getText())) {
            if (isPasswordValid(mPassword.getText())) {
                // The store flag comes from the checkbox; token and code are passed empty because
                // tryLogin reads them only for their own login types.
                tryLogin(LoginTypes.CLASSIC, mCheckBox.isChecked(), mEMail.getText(), mPassword.getText(), "", "");
            } else {
                mLoginDialog.getLoginValidation().setText(mApp.getResources().getString(R.string.validation_password_invalid));
            }
        } else {
            mLoginDialog.getEMailValidation().setText(mApp.getResources().getString(R.string.validation_email_invalid));
        }
    }

    private void loginVNC() {
        if (!CommonSupport.isOnline(mActivity, true) || mApp.isUserLoggedIn()) {
            return;
        }

        mLoginDialog.emptyValidationErrors();

        if (isVNCCodeValid(mCodeVNC.getText())) {
            // Only the code is sent; the empty e-mail, password and token are ignored for VNC.
            tryLogin(LoginTypes.VNC, mCheckBoxVNC.isChecked(), "", "", "", mCodeVNC.getText().toString());
        } else {
            mLoginDialog.getLoginValidationVNC().setText(mApp.getResources().getString(R.string.validation_vnccode_empty));
        }
    }

    /**
     * Static so other code can start a login without this handler. It copies only the field for
     * the chosen type, e.g. TOKEN sets just the token, and that argument must be non-null because
     * toString is called on it. The request is posted, not run, so a registered AccountHandler's
     * onEvent(ExecuteTaskEvent) starts the task.
     */
    public static void tryLogin(LoginTypes loginTypes, boolean store, CharSequence userName, CharSequence password, CharSequence token, CharSequence VNCCode) {
        LoginServiceParam param = new LoginServiceParam();
        param.setStore(store);
        if(loginTypes == LoginTypes.CLASSIC) {
            param.setPassword(password.toString());
            param.setUserName(userName.toString());
        } else if(loginTypes == LoginTypes.TOKEN) {
            param.setToken(token.toString());
        } else if(loginTypes == LoginTypes.VNC) {
            param.setVNCCode(VNCCode.toString());
        }
        param.setLoginTypes(loginTypes);
        param.setCommandType(CommandTypes.LOGIN);

        ExecuteTaskEvent event = new ExecuteTaskEvent(param);
        EventBus.getDefault().post(event);
    }

    private void tryLogout() {
        handleLogout();
    }

    public static final boolean isEmailValid(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Only null and empty fail, so a single space counts as valid.
     */
    public static final boolean isPasswordValid(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as the password: any non-empty code passes.
     */
    public static final boolean isVNCCodeValid(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts LOGGED_IN, closes the dialog and shows a toast; the login data has already been saved
     * by the caller.
     */
    private void handleLoggedIn() {
        setIsLoggedIn(true);
        mLoginDialog.dismiss();
        Toast.makeText(mApp, R.string.msg_info_logged_in, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when the app reports no logged-in user; otherwise it posts LOGGED_OUT, closes
     * the dialog and toasts. No logout task is started here.
     */
    private void handleLogout() {
        if (mApp.isUserLoggedIn()) {
            setIsLoggedIn(false);
            mLoginDialog.dismiss();
            Toast.makeText(mApp, R.string.msg_info_logged_out, Toast.LENGTH_SHORT).show();
        }
    }

    private void setIsLoggedIn(boolean isLoggedIn) {
        if (isLoggedIn) {
            EventBus.getDefault().post(new AccountEvent(AccountStates.LOGGED_IN));
        } else {
            EventBus.getDefault().post(new AccountEvent(AccountStates.LOGGED_OUT));
        }
    }

    /**
     * LOGOUT logs out directly, while LOGIN either opens the dialog or, with a user logged in,
     * asks whether to log out. Other command types are ignored.
     */
    public void onEvent(SimpleEvent event) {
        if (event.getParam().getCommandType() == CommandTypes.LOGOUT) {
            tryLogout();
        } else if (event.getParam().getCommandType() == CommandTypes.LOGIN) {
            if (!mApp.isUserLoggedIn()) {
                openDialog();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(mActivity.getString(R.string.msg_dlg_logout)).setCancelable(true);

                builder.setPositiveButton(mActivity.getString(R.string.msg_dlg_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        AccountHandler.this.tryLogout();
                    }
                });

                builder.setNegativeButton(mActivity.getString(R.string.msg_dlg_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }
        }
    }

    /**
     * Only LOGIN and LOGOUT commands become tasks, and their parameter must be a LoginServiceParam
     * or the cast throws.
     */
    public void onEvent(ExecuteTaskEvent event) {
        CommandTypes type = event.getParam().getCommandType();
        if (type == CommandTypes.LOGIN || type == CommandTypes.LOGOUT) {
            LoginServiceParam param = (LoginServiceParam) event.getParam();
            LogInOutTask task = new LogInOutTask(mActivity, param);
            // The app owns the queued task until onEvent(FinishedTaskEvent) frees it.
            mApp.addTask(task, mActivity);
        }
    }

    /**
     * For LOGIN, FAILED shows an error and OK saves the result and announces the login. Any other
     * state only frees the task, which is freed for every LOGIN outcome. CHECKTOKEN results are
     * only freed.
     */
    public void onEvent(FinishedTaskEvent event) {
        if (event.getParam().getCommandType() == CommandTypes.LOGIN) {
            if (event.getTypedParameter().getTaskState() == TaskState.FAILED) {
                Toast.makeText(mApp, mApp.getString(R.string.msg_error_login_failed), Toast.LENGTH_SHORT).show();
                // Reads the tab tag from the TabHost again: the code tab gets the VNC message
                // view, and any other tag gets the classic one.
                boolean vnc = Constants.sTabVNC.equals(((TabHost) mLoginDialog.findViewById(R.id.TabHost01)).getCurrentTabTag());
                (vnc ? mLoginDialog.getLoginValidationVNC() : mLoginDialog.getLoginValidation())
                        .setText(mApp.getResources().getString(R.string.validation_login_failed));
            } else if (event.getTypedParameter().getTaskState() == TaskState.OK) {
                // The result data must be a BaseLoginServiceData, or this cast throws.
                mApp.setLoginServiceData((BaseLoginServiceData) event.getTypedParameter().getResultData());
                handleLoggedIn();
            }
            TaskControl.getDefault().freeTask(event.getTypedParameter().getTask(), mActivity);
        }

        if (event.getParam().getCommandType() == CommandTypes.CHECKTOKEN) {
            TaskControl.getDefault().freeTask(event.getTypedParameter().getTask(), mActivity);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean pressed) {
        if(!cb.isChecked()) {
            try {
                LoginHandler.deleteData(mActivity);
            } catch (Throwable th) {
                Toast.makeText(mApp, "Pref file not deleted!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
