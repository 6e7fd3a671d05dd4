/*
 * Turns a click on a view into a TakeControlEvent posted on the default EventBus. The event
 * carries the TAKECONTROL command type and the installation id fixed at construction.
 */
package de.torralor.app.mybrunner.listener;

import android.view.View;

import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.events.TakeControlEvent;
import de.torralor.app.mybrunner.param.TakeControlParam;
import de.greenrobot.event.EventBus;

public class ControlListener implements View.OnClickListener {

	/**
	 * Sent as the control id with every click; it is set once, in the constructor.
	 */
	private String mInstallationsId;

	public ControlListener(String pInstallationsId) {
		this.mInstallationsId = pInstallationsId;
	}

	@Override
	public void onClick(View v) {
		loadDocument();
	}

	private void loadDocument() {
		TakeControlParam param = new TakeControlParam();
		param.setCommandType(CommandTypes.TAKECONTROL);
		param.setControlId(mInstallationsId);
		EventBus.getDefault().post(new TakeControlEvent(param));
	}

}
