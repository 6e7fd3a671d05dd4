/*
 * Holds a classic login, either created from user name, password and token, or parsed from a JSON
 * reply that also carries a success code and an error message. Parsing sets the inherited login
 * flag from the success code. isTokenValid checks the token's signature with a fixed key and
 * compares its "exp" claim with the current time.
 */
package de.torralor.app.mybrunner.data;

import com.auth0.jwt.JWTVerifier;

import de.torralor.app.Log;
import de.torralor.app.mybrunner.enums.LoginTypes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceData extends BaseLoginServiceData {

	static final String sTAG_USERNAME = "UserName";
	static final String sTAG_PASSWORD = "Password";
	static final String sTAG_TOKEN = "Token";
	static final String sTAG_SUCCESS = "Success";
	static final String sTAG_ERRORMESSAGE = "ErrorMessage";
	
	private String mUserName;
	private String mPassword;
	private String mToken;
	private String mSuccess;
	private String mErrorMessage;
	
	/**
	 * Success and error message stay null on this path, and the inherited login flag stays false.
	 */
	public LoginServiceData(String userName, String password, String token) {
		super();
		setUserName(userName);
		setPassword(password);
		setToken(token);
	}

	public LoginServiceData(JSONObject jSONObject) throws JSONException{
		super();
		initFromObject(jSONObject);
	}
	
	protected void initFromObject(JSONObject jSONObject) throws JSONException{
		setUserName(jSONObject.getString(sTAG_USERNAME));
		setPassword(jSONObject.getString(sTAG_PASSWORD));
		setToken(jSONObject.getString(sTAG_TOKEN));
		setSuccess(jSONObject.getString(sTAG_SUCCESS));
		setErrorMessage(jSONObject.getString(sTAG_ERRORMESSAGE));
		// Success must equal "1" exactly: "1" gives true, while "true", "01" or " 1" give false.
		setLoginSuccessful(getSuccess().contentEquals("1"));
	}
	
	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getSuccess() {
		return mSuccess;
	}

	public void setSuccess(String success) {
		mSuccess = success;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}
	
	@Override
	public LoginTypes getLoginType() {
		return LoginTypes.CLASSIC;
	}

	// key used to verify the web token signature
	public static byte[] SECRET_KEY = "SECRET_KEY_PLACEHOLDER".getBytes();

	/**
	 * Any failure, such as a bad signature, an "exp" claim that is missing or not a String, or
	 * text that does not match the date pattern, is caught and logged, and the method returns
	 * false.
	 */
	public boolean isTokenValid(){
		boolean ret = false;
		
		try {
			JWTVerifier verifier = new JWTVerifier(SECRET_KEY);
			Map<String, Object> claims = verifier.verify( getToken() );
			
			DateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// "exp" is read as text in the form year-month-day hours:minutes:seconds and taken as
			// UTC, not as a numeric epoch value, which would fail the String cast.
			Date webTokenDate = dateFormat.parse( (String) claims.get("exp") );
			Date systemDate = new Date();

			Log.d(getClass().getName(), "WebToken-Date -> " + webTokenDate);
			Log.d(getClass().getName(), "System-Date -> " + systemDate);

			// negative if the token date lies before the system date
			long difference = webTokenDate.getTime() - systemDate.getTime();

			// Only a strictly positive difference is valid: a token expiring 90 seconds from now
			// gives 90000 and passes, and equal times give 0 and fail.
			if (difference > 0) {
				ret=true;
				Log.d(getClass().getName(), String.format("WebToken-TF -> is valid! Difference (%d)", difference));
			}else{
				Log.d(getClass().getName(), String.format("WebToken-TF -> not valid! Difference (%d)", difference));
			}
		} catch (Throwable e) {
			Log.e(getClass().getName(), "Fehler bei der \u00dcberpr\u00fcfung des Tokens", e);
		}
		
		return ret;
	}
}
