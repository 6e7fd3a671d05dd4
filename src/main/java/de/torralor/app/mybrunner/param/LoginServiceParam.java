/*
 * Input for LogInOutTask, where the login type decides which fields are read: user name and
 * password for CLASSIC, those plus the token for TOKEN, and the VNC code for VNC.
 */
package de.torralor.app.mybrunner.param;

import de.torralor.app.mybrunner.enums.LoginTypes;

public class LoginServiceParam extends BaseParam {

	private String mUserName;
	private String mPassword;
	private String mVNCCode;
	private String mToken;
	/**
	 * When true, LogInOutTask stores the credentials after a successful CLASSIC or VNC login; the
	 * TOKEN path ignores it.
	 */
	private boolean mStoreData;

	private LoginTypes mLoginTypes;

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getVNCCode() {
		return mVNCCode;
	}

	public void setVNCCode(String mVNCCode) {
		this.mVNCCode = mVNCCode;
	}

	public LoginTypes getLoginTypes() {
		return mLoginTypes;
	}

	public void setLoginTypes(LoginTypes mLoginTypes) {
		this.mLoginTypes = mLoginTypes;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public boolean isStore() {
		return mStoreData;
	}

	public void setStore(boolean store) {
		this.mStoreData = store;
	}

}
