/*
 * Callback that receives connection status codes, connected or disconnected, with a message.
 */
package com.zalvania.vnc.sdk;

public interface VncNotifyListener
{
    static final int STATUS_CONNECTED = -1;
    static final int STATUS_DISCONNECTED = -2;

    public void onNotify(int messageCode, String message);
}
