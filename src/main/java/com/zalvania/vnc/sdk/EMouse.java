/*
 * Mouse button flags, each a distinct single bit so they can be combined; MOUSE_BUTTON_NONE is
 * zero.
 */
package com.zalvania.vnc.sdk;

public enum EMouse
{

    MOUSE_BUTTON_NONE(0x0), MOUSE_BUTTON_LEFT(0x1), MOUSE_BUTTON_MIDDLE(0x2), MOUSE_BUTTON_RIGHT(0x4), MOUSE_BUTTON_SCROLL_UP(0x8), MOUSE_BUTTON_SCROLL_DOWN(0x10);

    private int keySym;

    private EMouse(int keySym)
    {
        this.keySym = keySym;
    }

    public int getKeySym()
    {
        return keySym;
    }

}
