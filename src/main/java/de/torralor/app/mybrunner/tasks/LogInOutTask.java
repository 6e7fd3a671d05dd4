/*
 * Runs a login in the background behind a spinner dialog and reports the outcome through
 * BaseTask's finish event. For the LOGIN command the login type picks the path: CLASSIC asks the
 * server, TOKEN checks the given token locally, and VNC broadcasts the code over UDP. The dialog
 * is shown in onPreExecute and dismissed before the event is posted. getResult returns the login
 * data only when the login succeeded.
 */
package de.torralor.app.mybrunner.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import de.torralor.app.mybrunner.R;
import de.torralor.app.mybrunner.data.BaseLoginServiceData;
import de.torralor.app.mybrunner.data.LoginServiceData;
import de.torralor.app.mybrunner.data.VNCServiceData;
import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.enums.LoginTypes;
import de.torralor.app.mybrunner.handler.LoginHandler;
import de.torralor.app.mybrunner.param.LoginServiceParam;
import de.torralor.app.mybrunner.services.TorralorDataServices;

public class LogInOutTask extends BaseTask {

	private ProgressDialog dialog;
	private BaseLoginServiceData mResult;
	private LoginServiceParam mLoginParam;

	public LogInOutTask(Context activity, LoginServiceParam pLoginParam) {
		super(activity, pLoginParam.getCommandType(), true);
		this.mLoginParam = pLoginParam;
		// The dialog is built here, on the caller's thread, so the context must be able to host
		// dialogs, such as an activity.
		dialog = new ProgressDialog(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setMessage(mContext.getString(R.string.menu_text_login_001) + " ... ");
		this.dialog.setIndeterminate(true);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.show();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Dismissed before super posts the event, so receivers never see the spinner still
		// showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPostExecute(result);
	}

	@Override
	protected Object getResult() {
		return mResult;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Any other command type, or a login type that matches no branch, does nothing and returns
		// Ok with a null result.
		if (mCommandType == CommandTypes.LOGIN) {
			if (mLoginParam.getLoginTypes() == LoginTypes.CLASSIC) {
				TorralorDataServices mService = new TorralorDataServices();
				try {
					LoginServiceData mData = mService.getServiceData(mLoginParam.getUserName(), mLoginParam.getPassword());
					// Credentials are stored only when requested and the login succeeded; a
					// failure while storing is swallowed and does not fail the login.
					if (mLoginParam.isStore() && mData.isLoginSuccessful()) {
						try {
							LoginHandler.storeDataClassic(mContext, LoginTypes.CLASSIC, mLoginParam.getUserName(), mLoginParam.getPassword(), mData.getToken());
						} catch (Throwable e) {
						}
					}

					if (!mData.isLoginSuccessful()) {
						return sResult_Failed;
					} else {
						mResult = mData;
					}
				} catch (Throwable e) {
					return sResult_Failed;
				}
			} else if (mLoginParam.getLoginTypes() == LoginTypes.TOKEN) {
				TorralorDataServices mService = new TorralorDataServices();
				try {
					// The token path stores nothing, even when isStore is set.
					LoginServiceData mData = mService.getTokenServiceData(mLoginParam.getUserName(), mLoginParam.getPassword(), mLoginParam.getToken());
					if (!mData.isLoginSuccessful()) {
						return sResult_Failed;
					} else {
						mResult = mData;
					}
				} catch (Throwable e) {
					return sResult_Failed;
				}
			} else if (mLoginParam.getLoginTypes() == LoginTypes.VNC) {
				TorralorDataServices mService = new TorralorDataServices();
				try {
					VNCServiceData mData = mService.pingUDP(mLoginParam.getVNCCode());

					if (mLoginParam.isStore() && mData.isLoginSuccessful()) {
						try {
							LoginHandler.storeDataVNC(mContext, LoginTypes.VNC, mLoginParam.getVNCCode());
						} catch (Throwable e) {
						}
					}

					if (!mData.isLoginSuccessful()) {
						return sResult_Failed;
					} else {
						mResult = mData;
					}
				} catch (Throwable e) {
					return sResult_Failed;
				}
			}
		}
		return sResult_Ok;
	}
}
