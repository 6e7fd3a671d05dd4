/*
 * Abstract base for login results: stores a success flag that subclasses set, and makes each
 * subclass report its LoginTypes value.
 */
package de.torralor.app.mybrunner.data;

import de.torralor.app.mybrunner.enums.LoginTypes;

public abstract class BaseLoginServiceData extends BaseServiceData {

	private boolean mLoginSuccessful;
	
	public abstract LoginTypes getLoginType();

	public boolean isLoginSuccessful() {
		return mLoginSuccessful;
	}

	public void setLoginSuccessful(boolean loginSuccessful) {
		mLoginSuccessful = loginSuccessful;
	}
	
}
