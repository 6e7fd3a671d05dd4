/*
 * Base for the app's AsyncTasks. Subclasses do their work in doInBackground and return one of the
 * result codes. onPostExecute, on the UI thread, maps that code to a TaskState and posts a
 * FinishedTaskEvent carrying the task, its command type and the subclass's getResult. EventBus
 * receivers learn that a task finished only through that event.
 */
package de.torralor.app.mybrunner.tasks;

import android.content.Context;
import android.os.AsyncTask;

import de.torralor.app.Log;
import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.enums.TaskState;
import de.torralor.app.mybrunner.events.FinishedTaskEvent;
import de.torralor.app.mybrunner.param.FinishedTaskParam;
import de.greenrobot.event.EventBus;

public abstract class BaseTask extends AsyncTask<String, Integer, Integer> {

	// Erfolgs Codes
	protected static final int sResult_Ok = 0;
	/**
	 * postTaskResultEvent turns any code other than these constants into TaskState.UNDEFINED.
	 */
	protected static final int sResult_Failed = -1;
	protected static final int sResult_NoHTTP = -2;
	protected static final int sResult_Cancelled = -3;
	protected static final int sResult_Nothing2Do = -5;

	protected CommandTypes mCommandType;
	protected Context mContext;
	/**
	 * Fixed for each task and only read through isNeedsInternet.
	 */
	private final boolean mNeedsInternet;
	/**
	 * A caller can set this before execution; CheckTokenTask checks it once at the start of
	 * doInBackground and returns sResult_Cancelled if it is set.
	 */
	private boolean mCancelled = false;

	public BaseTask(Context pContext, CommandTypes pCommandType, boolean pNeedsInternet) {
		this.mContext = pContext;
		this.mCommandType = pCommandType;
		this.mNeedsInternet = pNeedsInternet;
	}

	protected abstract Object getResult();

	@Override
	protected Integer doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		postTaskResultEvent(result, mCommandType);
	}

	/**
	 * Ok and Nothing2Do both map to OK, Cancelled to CANCELLED, and Failed and NoHTTP to FAILED;
	 * any other code stays UNDEFINED. getResult is called here, after doInBackground, so
	 * subclasses must have stored their result by then.
	 */
	protected void postTaskResultEvent(int pResultCode, CommandTypes pCommandType) {
		TaskState mTaskState = TaskState.UNDEFINED;

		if (pResultCode == sResult_Ok) {
			Log.d(getClass().getName(), "Task " + getClass().getName() + " fuer den CommandType " + pCommandType + " erfolgreich abgeschlossen");
			mTaskState = TaskState.OK;
		} else if (pResultCode == sResult_Nothing2Do) {
			Log.d(getClass().getName(), "Task " + getClass().getName() + " fuer den CommandType " + pCommandType + " gibt es nichts mehr zu tuen!");
			mTaskState = TaskState.OK;
		} else if (pResultCode == sResult_Cancelled) {
			Log.d(getClass().getName(), "Task " + getClass().getName() + " fuer den CommandType " + pCommandType + " wurde abgebrochen");
			mTaskState = TaskState.CANCELLED;
		} else if (pResultCode == sResult_Failed || pResultCode == sResult_NoHTTP) {
			Log.d(getClass().getName(), "Fehler in Nachbearbeitung des Task " + getClass().getName() + " fuer den CommandType " + pCommandType);
			mTaskState = TaskState.FAILED;
		}

		FinishedTaskParam param = new FinishedTaskParam();
		param.setResultData(getResult());
		param.setCommandType(pCommandType);
		param.setTask(this);
		param.setTaskState(mTaskState);
		FinishedTaskEvent mEvent = new FinishedTaskEvent(param);
		EventBus.getDefault().post(mEvent);
	}

	public boolean isNeedsInternet() {
		return mNeedsInternet;
	}

	public boolean isInternalCancelled() {
		return mCancelled;
	}

	public void setInternalCancelled(boolean mCancelled) {
		this.mCancelled = mCancelled;
	}
}
