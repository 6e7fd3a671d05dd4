/*
 * Parameter for the periodic token check; the login type of the carried data decides how
 * CheckTokenTask checks the session.
 */
package de.torralor.app.mybrunner.param;

import de.torralor.app.mybrunner.data.BaseLoginServiceData;

public class CheckTokenTaskParam extends BaseParam {
	private BaseLoginServiceData mData;

	public BaseLoginServiceData getData() {
		return mData;
	}

	public void setData(BaseLoginServiceData data) {
		this.mData = data;
	}
}
