/*
 * Receives the begin, progress and end callbacks of a ScaleDetector pinch.
 */
package com.zalvania.vnc.sdk.gesture;

public interface ScaleListener
{
    boolean onScale(ScaleDetector detector);

    boolean onScaleBegin(ScaleDetector detector);

    void onScaleEnd(ScaleDetector detector);
}
