/*
 * Fetches the control units for a token in the background and hands the list to BaseTask's finish
 * event as its result. Any exception from the service gives sResult_Failed and leaves the result
 * null.
 */
package de.torralor.app.mybrunner.tasks;

import android.content.Context;

import de.torralor.app.mybrunner.data.ControlServiceData;
import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.services.TorralorDataServices;

import java.util.List;

public class ControlTask extends BaseTask {

	private List<ControlServiceData> mResult;
	private String mToken;

	public ControlTask(Context pContext, CommandTypes pCommandType, String pToken) {
		super(pContext, pCommandType, true);
		this.mToken = pToken;
	}


	@Override
	protected Object getResult() {
		return mResult;
	}

	@Override
	protected Integer doInBackground(String... params) {
		TorralorDataServices mService = new TorralorDataServices();

		try {
			// A non-200 reply still returns Ok, with an empty list.
			mResult = mService.getControlUnits(mToken);
		} catch (Throwable e) {
			return sResult_Failed;
		}
		return sResult_Ok;
	}

}
