/*
 * Parameter for a take-control request; ControlListener fills the control id with an installation
 * id.
 */
package de.torralor.app.mybrunner.param;

public class TakeControlParam extends BaseParam {
	private String mControlId;

	public String getControlId() {
		return mControlId;
	}

	public void setControlId(String controlId) {
		this.mControlId = controlId;
	}

}
