/*
 * Base class for touch input modes. It feeds every touch event to both a scale detector and a
 * gesture detector, and it is the listener of each. A pinch arrives as begin, scale and end
 * callbacks: onScaleBegin records the starting focus point and clears gestureActive, onScale may
 * zoom the canvas through its scaling's adjust, and onScaleEnd clears gestureActive again.
 * Subclasses supply the rest of InputHandler.
 */
package com.zalvania.vnc.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalvania.vnc.sdk.gesture.GestureFactory;
import com.zalvania.vnc.sdk.gesture.ScaleDetector;
import com.zalvania.vnc.sdk.gesture.ScaleListener;

public abstract class BaseTouchHandler extends GestureDetector.SimpleOnGestureListener
        implements ScaleListener, InputHandler
{

    private AbstractVncCanvas canvas;
    private Context context;

    protected GestureDetector gestureDetector;
    protected ScaleDetector scaleDetector;
    protected boolean gestureActive;
    float lastFocusX, lastFocusY;

    protected BaseTouchHandler(Context context, AbstractVncCanvas vncCanvasView)
    {
        this.context = context;
        this.gestureDetector = GestureFactory.getInstance().getGestureDetectorFactory().createGestureDetector(context, this);
        this.gestureDetector.setOnDoubleTapListener(this);

        this.scaleDetector = GestureFactory.getInstance().createScaleDetector(context, this);

        this.canvas = vncCanvasView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // The scale detector sees each event first, but only the gesture detector's result goes
        // back to the caller.
        scaleDetector.onTouchEvent(evt);

        return gestureDetector.onTouchEvent(evt);
    }

    @Override
    public boolean onScale(ScaleDetector detector)
    {
        // lastFocus is set only in onScaleBegin, so the distance below is how far the focus has
        // drifted since the pinch began, not since the last callback.
        float currentFocusX = detector.getFocusX();
        float currentFocusY = detector.getFocusY();
        double deltaX = currentFocusX - lastFocusX;
        double deltaY = currentFocusY - lastFocusY;
        double fingerDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        // rc is true when the scale factor is at least 0.02 away from 1: 1.01 gives false and 1.05
        // gives true. It gates the zoom and is returned either way.
        boolean rc = !(Math.abs(1.0 - detector.getScaleFactor()) < 0.02);
        // Zoom only when the span changes more than the focus point moves
        if (fingerDistance * 2 < Math.abs(detector.getCurrentSpan() - detector.getPreviousSpan()))
        {
            // Reached when twice the drift is below the span change, e.g. a 10 px drift with a 30
            // px span change (20 < 30). gestureActive is set even when rc then blocks the zoom.
            gestureActive = true;
            // Both null checks let the handler run without a canvas or before a scaling exists.
            if (rc && this.canvas != null && this.canvas.getScaling() != null)
                this.canvas.getScaling().adjust(this.context, detector.getScaleFactor(), currentFocusX, currentFocusY, canvas);
        }

        return rc;
    }

    @Override
    public boolean onScaleBegin(ScaleDetector detector)
    {
        // This start point is the reference for every drift check during the pinch.
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        gestureActive = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleDetector detector)
    {
        gestureActive = false;
    }

}
