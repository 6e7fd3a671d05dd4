/*
 * Wraps Android's ScaleGestureDetector so that pinches are reported as ScaleDetector callbacks.
 * Touch events handed to onTouchEvent go to the inner detector, which calls back this object, and
 * each callback passes on to the ScaleListener with this wrapper as its argument. The getters read
 * the inner detector's current focus, factor and spans, so they are meant to be read inside such a
 * callback.
 */
package com.zalvania.vnc.sdk.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A pinch detector on Android's ScaleGestureDetector that reports to a ScaleListener.
 */
public class ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener
{
    private final ScaleGestureDetector detector;
    private final ScaleListener listener;

    ScaleDetector(Context context, ScaleListener listener)
    {
        this.listener = listener;
        // The detector is created after the listener field is set, because it takes this object as
        // its callback.
        detector = new ScaleGestureDetector(context, this);
    }

    public boolean onTouchEvent(MotionEvent evt)
    {
        return detector.onTouchEvent(evt);
    }

    public float getFocusX()
    {
        return detector.getFocusX();
    }

    public float getFocusY()
    {
        return detector.getFocusY();
    }

    public float getScaleFactor()
    {
        return detector.getScaleFactor();
    }

    public float getCurrentSpan()
    {
        return detector.getCurrentSpan();
    }

    public float getPreviousSpan()
    {
        return detector.getPreviousSpan();
    }

    @Override
    public boolean onScale(ScaleGestureDetector d)
    {
        return listener.onScale(this);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d)
    {
        return listener.onScaleBegin(this);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d)
    {
        listener.onScaleEnd(this);
    }
}
