/*
 * Holds the settings for one remote connection: either a direct server address, port and password,
 * or a repeater address, port and session id, with useRepeater choosing between them. Repeater
 * fields start from the public defaults and the direct port starts at 5900. Equality and hashing
 * depend on the mode: repeater connections match on repeater address and session id, direct ones
 * on server address alone, so port, password, id and name never affect them.
 */
package de.torralor.misatix.beans;

public class Connection {

	public final static String CONNECTION = "Connection";
	public final static String REPEATER = "repeater";
	private String serverAddress;
	private String password;
	private long connectionId;
	private int serverAddressPort = DEFAULT_PORT;
	private String connectionName;

	/**
	 * Although declared after serverAddressPort, this can be used in that field's initializer
	 * because static fields are set before any instance exists.
	 */
	private final static int DEFAULT_PORT = 5900;

	private String repeaterServerAddress = DEFAULT_REPEATER_ADDRESS;
	private int repeaterPort = DEFAULT_REPEATER_PORT;
	private String sessionId = DEFAULT_SESSION_ID;
	private boolean useRepeater;

	public final static String DEFAULT_REPEATER_ADDRESS = "192.168.0.250";
	public final static int DEFAULT_REPEATER_PORT = 5901;
	public final static String DEFAULT_SESSION_ID = "1111";

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(long connectionId) {
		this.connectionId = connectionId;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public int getServerAddressPort() {
		return serverAddressPort;
	}

	public String getRepeaterServerAddress() {
		return repeaterServerAddress;
	}

	public void setRepeaterServerAddress(String repeaterServerAddress) {
		this.repeaterServerAddress = repeaterServerAddress;
	}

	public int getRepeaterPort() {
		return repeaterPort;
	}

	public void setRepeaterPort(int repeaterPort) {
		this.repeaterPort = repeaterPort;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isUseRepeater() {
		return useRepeater;
	}

	public void setUseRepeater(boolean useRepeater) {
		this.useRepeater = useRepeater;
	}

	/**
	 * A port of 0 means unset and falls back to DEFAULT_PORT, the value the field starts with.
	 */
	public void setServerAddressPort(int serverAddressPort) {
		this.serverAddressPort = serverAddressPort == 0 ? DEFAULT_PORT
				: serverAddressPort;
	}

	public String getConnectionName() {
		return connectionName;
	}

	@Override
	public boolean equals(Object object) {

		boolean result = false;
		// Passes when this object is an instance of the other object's class, so comparing a plain
		// Connection with a subclass instance gives false.
		if (object != null && object.getClass().isInstance(this)) {

			Connection connection = (Connection) object;
			if (connection.isUseRepeater() != isUseRepeater()) {
				return false;
			}

			// The flags are known to be equal here. For example, two repeater connections with the
			// same address and session id but different repeater ports are equal.
			if (connection.isUseRepeater() && isUseRepeater()) {

				return connection.getRepeaterServerAddress().equals(
						getRepeaterServerAddress())
						&& connection.getSessionId().equals(getSessionId());

			} else {

				// Direct mode compares only server addresses, and calls equals on the other
				// connection's address, so that address must not be null.
				return connection.getServerAddress().equals(getServerAddress());
			}

		}
		return result;
	}

	/** Hashes what equals compares, so equal connections share a hash. */
	@Override
	public int hashCode() {
		return isUseRepeater() ? java.util.Objects.hash(true, getRepeaterServerAddress(), getSessionId())
				: java.util.Objects.hash(false, getServerAddress());
	}
}
