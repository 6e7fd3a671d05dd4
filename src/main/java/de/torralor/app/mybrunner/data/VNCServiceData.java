/*
 * Carries the VNC endpoint from a login: host address, port as text and access code, and reports
 * LoginTypes.VNC. VncCanvasActivity reads these fields to open its connection.
 */
package de.torralor.app.mybrunner.data;

import de.torralor.app.mybrunner.enums.LoginTypes;

import java.io.Serializable;
import java.net.InetAddress;

public class VNCServiceData extends BaseLoginServiceData implements Serializable {

	private InetAddress mInetAddress;
	private String mPort;
	private String mVNCCode;
	
	public InetAddress getInetAddress() {
		return mInetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.mInetAddress = inetAddress;
	}

	/**
	 * Returned as text; the canvas activity converts it with Integer.valueOf.
	 */
	public String getPort() {
		return mPort;
	}

	public void setPort(String port) {
		this.mPort = port;
	}

	public String getVNCCode() {
		return mVNCCode;
	}

	public void setVNCCode(String vNCCode) {
		this.mVNCCode = vNCCode;
	}
	
	@Override
	public LoginTypes getLoginType() {
		return LoginTypes.VNC;
	}
}
