/*
 * One shared factory builds Android GestureDetectors and ScaleDetectors for the listeners it is
 * given. getInstance returns that instance, and getGestureDetectorFactory returns the same object,
 * so callers reach both creators through it.
 */
package com.zalvania.vnc.sdk.gesture;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Creates the gesture and scale detectors of the touch handlers.
 */
public class GestureFactory
{
    private static final GestureFactory INSTANCE = new GestureFactory();

    public static GestureFactory getInstance()
    {
        return INSTANCE;
    }

    public GestureFactory getGestureDetectorFactory()
    {
        return this;
    }

    public GestureDetector createGestureDetector(Context context, GestureDetector.OnGestureListener listener)
    {
        return new GestureDetector(context, listener);
    }

    /**
     * ScaleDetector's constructor is package-private, so code outside this package gets one
     * through this method.
     */
    public ScaleDetector createScaleDetector(Context context, ScaleListener listener)
    {
        return new ScaleDetector(context, listener);
    }
}
