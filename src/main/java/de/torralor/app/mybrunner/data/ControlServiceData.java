/*
 * Holds one control entry built from a JSON object. The constructor calls initFromObject, which
 * reads the installation id, display name, user id, common name and online flag under fixed keys
 * and stores each through its setter.
 */
package de.torralor.app.mybrunner.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlServiceData extends BaseServiceData {

	static final String sTAG_INSTALLATIONID = "InstallationID";
	static final String sTAG_DISPLAYNAME = "DisplayName";
	static final String sTAG_USERID = "UserID";
	static final String sTAG_COMMONNAME = "CommonName";
	static final String sTAG_ONLINE = "IsOnline";
	
	/**
	 * The installation id of the client
	 */
	private String mInstallationID;
	private String mDisplayName;
	private String mUserID;
	private String mCommonName;
	private boolean mOnline;
	
	/**
	 * Any JSONException from initFromObject propagates, so no partly filled instance is returned
	 * to the caller.
	 */
	public ControlServiceData(JSONObject jSONObject) throws JSONException{
		super();
		initFromObject(jSONObject);
	}
	
	
	/**
	 * getString and getBoolean throw JSONException when a key is missing, and getBoolean also
	 * throws when the value is neither a boolean nor a true/false string, so every one of the five
	 * keys must be present and valid.
	 */
	protected void initFromObject(JSONObject jSONObject) throws JSONException{
		setInstallationID(jSONObject.getString(sTAG_INSTALLATIONID));
		setDisplayName(jSONObject.getString(sTAG_DISPLAYNAME));
		setUserID(jSONObject.getString(sTAG_USERID));
		setCommonName(jSONObject.getString(sTAG_COMMONNAME));
		setIsOnline(jSONObject.getBoolean(sTAG_ONLINE));
	}
	   
	   public String getInstallationID() {
			return mInstallationID;
		}

		public void setInstallationID(String installationID) {
			mInstallationID = installationID;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public void setDisplayName(String displayName) {
			mDisplayName = displayName;
		}

		public String getUserID() {
			return mUserID;
		}

		public void setUserID(String userID) {
			mUserID = userID;
		}

		public String getCommonName() {
			return mCommonName;
		}

		public void setCommonName(String commonName) {
			mCommonName = commonName;
		}

		public boolean isOnline() {
			return mOnline;
		}

		public void setIsOnline(boolean online) {
			try {
				mOnline = online;
			}
			catch (Throwable t) {
				mOnline = false;
			}
		}
	
}
