/*
 * Background watcher that keeps running while the user is logged in, checking the session every
 * six seconds. It ends when the user logs out, or for classic logins when no control is active and
 * the stored token is no longer valid. For VNC logins it only re-sends the UDP ping on each pass.
 */
package de.torralor.app.mybrunner.tasks;

import android.content.Context;

import de.torralor.app.MyTorralorApp;
import de.torralor.app.mybrunner.data.LoginServiceData;
import de.torralor.app.mybrunner.data.VNCServiceData;
import de.torralor.app.mybrunner.enums.LoginTypes;
import de.torralor.app.mybrunner.param.CheckTokenTaskParam;
import de.torralor.app.mybrunner.services.TorralorDataServices;

public class CheckTokenTask extends BaseTask {

	private CheckTokenTaskParam mParam;

	public CheckTokenTask(Context pContext, CheckTokenTaskParam pParam) {
		super(pContext, pParam.getCommandType(), true);
		this.mParam = pParam;
	}

	@Override
	protected Object getResult() {
		return null;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Starts as cancelled, so an internal cancel flag set beforehand returns sResult_Cancelled
		// without running the loop.
		int mResult = sResult_Cancelled;
		if (!isInternalCancelled()) {
			// result returned when the loop is left by an exception
			int mErrorResult = sResult_Failed;
			try {
				MyTorralorApp mAppContext = (MyTorralorApp) mContext.getApplicationContext();
				// A break on an invalid classic token keeps this value, Ok; a logout replaces it
				// with Nothing2Do.
				mResult = sResult_Ok;

				do {
					Thread.sleep(6000);

					if (mAppContext.isUserLoggedIn()) {
						if (mParam.getData().getLoginType() == LoginTypes.CLASSIC) {
							if (!mAppContext.isControlActive() && !((LoginServiceData) mAppContext.getLoginServiceData()).isTokenValid()) {
								break;
							}
						} else if (mParam.getData().getLoginType() == LoginTypes.VNC) {
							TorralorDataServices mService = new TorralorDataServices();
							mService.pingUDP(((VNCServiceData) mAppContext.getLoginServiceData()).getVNCCode());
							// Once a VNC ping has run, an exception still ends the task as Ok,
							// e.g. an interrupted sleep on a later pass.
							mErrorResult = sResult_Ok;
						}
					} else {
						mResult = sResult_Nothing2Do;
						break;
					}
				} while (true);

			} catch (Throwable e) {
				mResult = mErrorResult;
			}
		}
		return mResult;
	}
}
