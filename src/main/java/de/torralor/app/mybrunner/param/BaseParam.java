/*
 * Base for the event and task parameters. It holds the command type that receivers use to tell
 * requests apart, and newInstance builds a bare param when no extra data is needed.
 */
package de.torralor.app.mybrunner.param;

import de.torralor.app.mybrunner.enums.CommandTypes;

public class BaseParam {

	private CommandTypes mCommandType;

	public static BaseParam newInstance(CommandTypes commandType) {
		BaseParam param = new BaseParam();
		param.setCommandType(commandType);
		return param;
	}

	public CommandTypes getCommandType() {
		return mCommandType;
	}

	public void setCommandType(CommandTypes mCommandType) {
		this.mCommandType = mCommandType;
	}

}
