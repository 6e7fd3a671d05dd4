package com.zalvania.vnc.sdk;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The input handler of every touch mode. A touched point maps through the inverse image matrix
 * to the remote pixel. MOUSE_MODE: a tap clicks the left button, a long press the right one, and
 * a drag moves with the left button held. MULTITOUCH_MODE adds scrolling with two fingers.
 * CANVAS_MODE pans a zoomed screen and clicks on a tap. FREEZE_MODE sends nothing.
 */
class TouchInputHandler extends BaseTouchHandler
{
    /** View pixels of a two-finger drag per wheel step. */
    static final float SCROLL_STEP = 20f;

    private final AbstractVncCanvas canvas;
    private final ECanvasTouchModes mode;
    private boolean dragging;
    private float scrolled;

    TouchInputHandler(Context context, AbstractVncCanvas canvas, ECanvasTouchModes mode)
    {
        super(context, canvas);
        this.canvas = canvas;
        this.mode = mode;
    }

    @Override
    public String getModeName()
    {
        return mode.name();
    }

    @Override
    public ECanvasTouchModes getTouchMode()
    {
        return mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if (mode == ECanvasTouchModes.FREEZE_MODE)
            return true;
        boolean handled = super.onTouchEvent(evt);
        int action = evt.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
            scrolled = 0;
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging)
        {
            dragging = false;
            pointer(evt, EMouse.MOUSE_BUTTON_NONE);
        }
        return handled;
    }

    private void pointer(MotionEvent evt, EMouse button)
    {
        float[] p = canvas.toRemote(evt.getX(), evt.getY());
        canvas.sendPointer(Math.round(p[0]), Math.round(p[1]), button.getKeySym());
    }

    private void click(MotionEvent evt, EMouse button)
    {
        pointer(evt, button);
        pointer(evt, EMouse.MOUSE_BUTTON_NONE);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        click(e, EMouse.MOUSE_BUTTON_LEFT);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        if (mode != ECanvasTouchModes.CANVAS_MODE)
            click(e, EMouse.MOUSE_BUTTON_RIGHT);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (gestureActive)
            return true;
        if (mode == ECanvasTouchModes.CANVAS_MODE)
        {
            if (canvas.getScaling() != null)
                canvas.getScaling().pan(canvas, distanceX, distanceY);
        }
        else if (e2.getPointerCount() == 1)
        {
            if (!dragging)
                pointer(e1, EMouse.MOUSE_BUTTON_LEFT);
            dragging = true;
            pointer(e2, EMouse.MOUSE_BUTTON_LEFT);
        }
        else if (mode == ECanvasTouchModes.MULTITOUCH_MODE)
        {
            // Fingers moving up (positive distance) scroll down, as on a touch screen.
            scrolled += distanceY;
            for (; Math.abs(scrolled) >= SCROLL_STEP; scrolled -= Math.signum(scrolled) * SCROLL_STEP)
                click(e2, scrolled > 0 ? EMouse.MOUSE_BUTTON_SCROLL_DOWN : EMouse.MOUSE_BUTTON_SCROLL_UP);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent evt)
    {
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent evt)
    {
        return false;
    }
}
