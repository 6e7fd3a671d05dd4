/*
 * Network access for the login and control flows. getServiceData posts user name and password as a
 * form-encoded body to the login endpoint and wraps the JSON reply. getControlUnits sends the
 * token and turns each element of the returned JSON array into a ControlServiceData.
 * getTokenServiceData makes no request and only checks the token held by the data object, while
 * pingUDP broadcasts a VNC code and reads the port a listener replies with. The tasks create a
 * fresh instance for each call, and the class keeps no state between calls.
 */
package de.torralor.app.mybrunner.services;

import android.net.Uri;

import de.torralor.app.Constants;

import de.torralor.app.mybrunner.data.ControlServiceData;
import de.torralor.app.mybrunner.data.LoginServiceData;
import de.torralor.app.mybrunner.data.VNCServiceData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorralorDataServices {
	/**
	 * If the server answers anything but 200, or any step throws, the exception is printed and the
	 * LoginServiceData is built from a null response instead of an exception reaching the caller.
	 */
	public LoginServiceData getServiceData(String pUserName, String pPassword) throws Throwable {
		JSONObject mResponse = null;
		try {

			URL mURL = new URL(Constants.sMainDomain + "App/Login");
			HttpURLConnection mURLConnection = (HttpURLConnection) mURL.openConnection();
			mURLConnection.setReadTimeout(15000);
			mURLConnection.setConnectTimeout(15000);
			mURLConnection.setRequestMethod("POST");
			mURLConnection.setDoInput(true);
			mURLConnection.setDoOutput(true);

			OutputStream mOutputStream = mURLConnection.getOutputStream();
			BufferedWriter mWriter = new BufferedWriter(new OutputStreamWriter(mOutputStream, "UTF-8"));
			// Uri.Builder is used only to percent-encode the pairs (e.g. a space becomes %20), and
			// getEncodedQuery gives the body without a leading question mark.
			Uri mUri = new Uri.Builder()
					.appendQueryParameter("UserName", pUserName)
					.appendQueryParameter("Password", pPassword)
					.build();
			mWriter.write(mUri.getEncodedQuery());
			mWriter.flush();
			mWriter.close();
			mOutputStream.close();

			// Any non-200 status skips parsing and leaves mResponse null.
			if (mURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader mReader = new BufferedReader(new InputStreamReader(mURLConnection.getInputStream()));
				String mRead = "";
				String mLine;
				// Lines are joined without separators; JSON parsing tolerates this because line
				// breaks between tokens are only whitespace.
				while ((mLine = mReader.readLine()) != null) {
					mRead += mLine;
				}
				mResponse = new JSONObject(mRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new LoginServiceData(mResponse);
	}

	/**
	 * Builds the result from the given values without contacting the server. Success is "1" and
	 * the login succeeds only when isTokenValid returns true; otherwise they stay "0" and false.
	 */
	public LoginServiceData getTokenServiceData(String pUserName, String pPassword, String pToken) throws Throwable {
		LoginServiceData mData = new LoginServiceData(pUserName, pPassword, pToken);

		mData.setSuccess("0");
		mData.setLoginSuccessful(false);

		if (mData.isTokenValid()) {
			mData.setSuccess("1");
			mData.setLoginSuccessful(true);
		}

		return mData;
	}

	/**
	 * Unlike getServiceData, errors are rethrown after printing, so ControlTask sees the failure.
	 * A non-200 status is not an error and gives an empty list.
	 */
	public List<ControlServiceData> getControlUnits(String pToken) throws Throwable {
		List<ControlServiceData> mResult = new ArrayList<ControlServiceData>();
		try {

			URL mURL = new URL(Constants.sMainDomain + "App/InstallationsAsJson");
			HttpURLConnection mURLConnection = (HttpURLConnection) mURL.openConnection();
			mURLConnection.setReadTimeout(15000);
			mURLConnection.setConnectTimeout(15000);
			mURLConnection.setRequestMethod("GET");
			mURLConnection.setDoInput(true);
			mURLConnection.setDoOutput(true);

			OutputStream mOutputStream = mURLConnection.getOutputStream();
			BufferedWriter mWriter = new BufferedWriter(new OutputStreamWriter(mOutputStream, "UTF-8"));
			Uri mUri = new Uri.Builder().appendQueryParameter("token", pToken).build();
			mWriter.write(mUri.getEncodedQuery());
			mWriter.flush();
			mWriter.close();
			mOutputStream.close();

			if (mURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader mReader = new BufferedReader(new InputStreamReader(mURLConnection.getInputStream()));
				String mRead = "";
				String mLine;
				while ((mLine = mReader.readLine()) != null) {
					mRead += mLine;
				}
				JSONArray mResponse = new JSONArray(mRead);
				// One ControlServiceData per array element, in the server's order; an empty array
				// gives an empty list.
				for (int i = 0; i < mResponse.length(); i++) {
					JSONObject mControlData = mResponse.getJSONObject(i);
					mResult.add(new ControlServiceData(mControlData));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return mResult;
	}

	/**
	 * Sends the code as a UDP broadcast and waits up to five seconds for a single reply. Any
	 * failure, including a timeout or a non-numeric reply, is printed, and the data object is
	 * returned with whatever fields were set before the failure.
	 */
	public VNCServiceData pingUDP(String pVNCID) {
		VNCServiceData mVNCData = new VNCServiceData();
		try {
			// The mybrunner.discovery system property can override the target address; without it
			// the limited broadcast address is used.
			InetAddress mGroup = InetAddress.getByName(System.getProperty("mybrunner.discovery", "255.255.255.255"));
			DatagramSocket mDataSocket = new DatagramSocket();
			try {
				mDataSocket.setBroadcast(true);
				// If no reply arrives within 5000 ms, receive throws and the outer catch ends the
				// method.
				mDataSocket.setSoTimeout(5000);
				byte[] buf = pVNCID.getBytes();

				DatagramPacket packet = new DatagramPacket(buf, pVNCID.length(), mGroup, 45454);
				mDataSocket.send(packet);

				byte[] packetBuf = new byte[1024];
				packet = new DatagramPacket(packetBuf, packetBuf.length);
				mDataSocket.receive(packet);
				String mResponse = new String(packet.getData());
				// The buffer holds 1024 bytes but only the first getLength bytes are the reply, so
				// the rest is cut off; the text is read as the port number.
				mResponse = mResponse.substring(0, packet.getLength());

				// The sender's address and the raw reply are recorded before parsing, so they are
				// set even when the reply is not a number.
				mVNCData.setInetAddress(packet.getAddress());
				mVNCData.setPort(mResponse);
				mVNCData.setVNCCode(pVNCID);
				
				// Login counts as successful only for a positive port: "0" gives false, and text
				// like "abc" throws NumberFormatException, which leaves the flag unset here.
				int mPort = Integer.valueOf(mResponse);
				mVNCData.setLoginSuccessful(mPort > 0);

			} finally {
				// Closes the socket whether or not a reply arrived.
				mDataSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mVNCData;
	}
}
