/*
 * Numeric connection states: none, connecting and connected, as longs.
 */
package com.zalvania.vnc.sdk;

public class ConnectionStates
{
    public static final long NONE = 0, CONNECTING = 1, CONNECTED = 2;
}
