/*
 * Payload of the event BaseTask posts when a task ends: the task itself, its mapped TaskState and
 * whatever the task's getResult returned.
 */
package de.torralor.app.mybrunner.param;

import de.torralor.app.mybrunner.enums.TaskState;
import de.torralor.app.mybrunner.tasks.BaseTask;

public class FinishedTaskParam extends BaseParam {

	private BaseTask mTask;
	private TaskState mTaskState;
	/**
	 * Untyped, so receivers cast it according to the command type, e.g. to a list of control units
	 * or to login data.
	 */
	private Object mResultData;

	public BaseTask getTask() {
		return mTask;
	}

	public void setTask(BaseTask mTask) {
		this.mTask = mTask;
	}

	public TaskState getTaskState() {
		return mTaskState;
	}

	public void setTaskState(TaskState mTaskState) {
		this.mTaskState = mTaskState;
	}

	public Object getResultData() {
		return mResultData;
	}

	public void setResultData(Object mResultData) {
		this.mResultData = mResultData;
	}

}
