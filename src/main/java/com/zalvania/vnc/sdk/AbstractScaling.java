package com.zalvania.vnc.sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * How the remote screen is scaled in the canvas. FIT_CENTER fits the whole screen into the view;
 * MATRIX zooms between MIN_SCALE and MAX_SCALE through the view's image matrix.
 */
public abstract class AbstractScaling
{
    static final float MIN_SCALE = 1f, MAX_SCALE = 4f, ZOOM_STEP = 1.5f;

    private final ImageView.ScaleType scaleType;
    private float scale = MIN_SCALE;
    private float translateX, translateY;

    private AbstractScaling(ImageView.ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    /**
     * A new scaling for FIT_CENTER or MATRIX; null for other types.
     */
    public static AbstractScaling getByScaleType(ImageView.ScaleType scaleType)
    {
        if (scaleType != ImageView.ScaleType.FIT_CENTER && scaleType != ImageView.ScaleType.MATRIX)
            return null;
        return new AbstractScaling(scaleType)
        {
        };
    }

    private boolean isZoomable()
    {
        return scaleType == ImageView.ScaleType.MATRIX;
    }

    public void setScaleTypeForActivity(AbstractVncCanvas canvas)
    {
        canvas.setScaling(this);
        canvas.setScaleType(scaleType);
        canvas.absoluteXPosition = 0;
        canvas.absoluteYPosition = 0;
        if (isZoomable())
            apply(canvas, MIN_SCALE, 0, 0);
    }

    /**
     * Multiplies the scale by scaleFactor, within the limits, keeping the remote point under
     * (fx, fy) in place.
     */
    public void adjust(Context context, float scaleFactor, float fx, float fy, AbstractVncCanvas canvas)
    {
        if (!isZoomable())
            return;
        float s = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        float k = s / scale;
        apply(canvas, s, fx - (fx - translateX) * k, fy - (fy - translateY) * k);
    }

    /**
     * Moves the visible part of a zoomed screen by (dx, dy) view pixels.
     */
    void pan(AbstractVncCanvas canvas, float dx, float dy)
    {
        if (isZoomable())
            apply(canvas, scale, translateX - dx, translateY - dy);
    }

    public boolean zoomIn(AbstractVncCanvas canvas)
    {
        if (!isZoomable() || isMaximumScale())
            return false;
        adjust(canvas.getContext(), ZOOM_STEP, canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas);
        return true;
    }

    public boolean zoomOut(AbstractVncCanvas canvas)
    {
        if (!isZoomable() || isMinimumScale())
            return false;
        adjust(canvas.getContext(), 1 / ZOOM_STEP, canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas);
        return true;
    }

    /**
     * A fitted screen cannot zoom, so it is at both limits.
     */
    public boolean isMaximumScale()
    {
        return !isZoomable() || scale >= MAX_SCALE;
    }

    public boolean isMinimumScale()
    {
        return !isZoomable() || scale <= MIN_SCALE;
    }

    /**
     * Sets the image matrix, keeping the screen over the view where it is larger than the view,
     * and records the visible top-left corner in the canvas.
     */
    private void apply(AbstractVncCanvas canvas, float s, float tx, float ty)
    {
        Drawable d = canvas.getDrawable();
        float w = d == null ? 0 : d.getIntrinsicWidth() * s;
        float h = d == null ? 0 : d.getIntrinsicHeight() * s;
        scale = s;
        translateX = Math.min(0, Math.max(canvas.getWidth() - w, tx));
        translateY = Math.min(0, Math.max(canvas.getHeight() - h, ty));
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate(translateX, translateY);
        canvas.setImageMatrix(m);
        canvas.absoluteXPosition = (int) (-translateX / s);
        canvas.absoluteYPosition = (int) (-translateY / s);
    }
}
