/*
 * Holds the settings of one VNC connection as plain fields: address, port, password, a repeater id
 * with its own on/off switch, and the cursor options. Setting a value has no side effects.
 */
package com.zalvania.vnc.sdk.model;

/**
 * Settings of one VNC connection. The port is 5900 unless set.
 */
public class ConnectionBean
{
    private String address;
    /**
     * 5900 is the standard RFB port for display 0. A setter call that leaves the port unchanged
     * keeps this value.
     */
    private int port = 5900;
    private String password;
    private String repeaterId;
    /**
     * This switch is kept apart from repeaterId, so an id can stay stored while the switch is off.
     */
    private boolean useRepeater;
    private boolean followMouse;
    private boolean useLocalCursor;

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getRepeaterId()
    {
        return repeaterId;
    }

    public void setRepeaterId(String repeaterId)
    {
        this.repeaterId = repeaterId;
    }

    public boolean getUseRepeater()
    {
        return useRepeater;
    }

    public void setUseRepeater(boolean useRepeater)
    {
        this.useRepeater = useRepeater;
    }

    public void setFollowMouse(boolean followMouse)
    {
        this.followMouse = followMouse;
    }

    /**
     * Without a local cursor the pointer is the one the server draws into the picture.
     */
    public boolean getUseLocalCursor()
    {
        return useLocalCursor;
    }
}
