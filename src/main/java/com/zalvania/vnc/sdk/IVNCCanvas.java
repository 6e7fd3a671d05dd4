/*
 * Public API of a VNC view. It connects and closes a session, sends key combinations and text,
 * picks touch and color modes, zooms, reports the remote framebuffer size and pauses repaints.
 * VncCanvas implements it.
 */
package com.zalvania.vnc.sdk;

import android.view.MotionEvent;

import java.util.List;

public interface IVNCCanvas
{

    /**
     * In VncCanvas a port of 0 keeps the default port and a non-null id turns on the repeater.
     */
    void connect(String ip, int port, String password, EColorMode bitsPerPixel, String id, ECanvasTouchModes canvasTouchMode);

    void sendKeyCombination(EKey key, List<EMaskKey> maskKeys);

    void closeConnection();

    ECanvasTouchModes CanvasTouchMode();

    void setCanvasTouchMode(ECanvasTouchModes canvasTouchMode);

    void setMouseGravityCenter();

    void setColorMode(EColorMode colorMode);

    EColorMode getColorMode();

    int getRemoteCanvasWidth();

    int getRemoteCanvasHeight();

    boolean zoomOut();

    boolean zoomIn();

    void sendText(String text);

    void enableRepaints();

    void disableRepaints();

    public boolean onTouchEvent(MotionEvent evt);
}
