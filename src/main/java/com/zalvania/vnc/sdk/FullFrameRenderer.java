package com.zalvania.vnc.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Keeps the whole remote screen in one ARGB_8888 bitmap of the remote size. The pixels array
 * mirrors the bitmap and is copied into it with setPixels.
 */
class FullFrameRenderer extends FrameRenderer
{
    FullFrameRenderer(RfbClient r, AbstractVncCanvas v)
    {
        super(r, v);
        allocate();
    }

    private void allocate()
    {
        remoteWidth = bitmapWidth = rfb.framebufferWidth;
        remoteHeight = bitmapHeight = rfb.framebufferHeight;
        bitmap = Bitmap.createBitmap(remoteWidth, remoteHeight, Bitmap.Config.ARGB_8888);
        pixels = new int[remoteWidth * remoteHeight];
    }

    @Override
    void drawRegion(int x, int y, int w, int h, Paint paint)
    {
        bitmap.setPixels(pixels, y * remoteWidth + x, remoteWidth, x, y, w, h);
        invalidateRegion(x, y, w, h);
    }

    @Override
    void copyRect(Rect src, Rect dst, Paint paint)
    {
        int w = src.width(), h = src.height();
        int[] copy = new int[w * h];
        for (int j = 0; j < h; j++)
            System.arraycopy(pixels, (src.top + j) * remoteWidth + src.left, copy, j * w, w);
        for (int j = 0; j < h; j++)
            System.arraycopy(copy, j * w, pixels, (dst.top + j) * remoteWidth + dst.left, w);
        drawRegion(dst.left, dst.top, w, h, paint);
    }

    @Override
    void requestUpdate(boolean incremental) throws IOException
    {
        rfb.writeFramebufferUpdateRequest(0, 0, remoteWidth, remoteHeight, incremental);
    }

    /**
     * Fills the rectangle of the pixels array with the colour of its top-left pixel. The bitmap
     * is updated by the next drawRegion.
     */
    @Override
    boolean fillRect(int w, int h, int x, int y)
    {
        int color = pixels[y * remoteWidth + x];
        for (int j = 0; j < h; j++)
        {
            int offset = (y + j) * remoteWidth + x;
            java.util.Arrays.fill(pixels, offset, offset + w, color);
        }
        return true;
    }

    @Override
    void moveCursor(int x, int y)
    {
        updateCursor();
    }

    @Override
    void invalidateRegion(int x, int y, int w, int h)
    {
        if (canvasView.repaintsEnabled)
            canvasView.postInvalidate();
    }

    @Override
    int getPixel(int x, int y)
    {
        return bitmap.getPixel(x, y);
    }

    @Override
    CursorDrawable createCursor()
    {
        return new CursorDrawable(this)
        {
            @Override
            public void draw(Canvas canvas)
            {
                if (!owner.bitmap.isRecycled())
                    drawFrameWithCursor(canvas, 0, 0);
            }
        };
    }

    /**
     * A new bitmap of the new remote size; the view takes the drawable again so it measures
     * the new size.
     */
    @Override
    void onRemoteResize()
    {
        Bitmap old = bitmap;
        allocate();
        new Handler(Looper.getMainLooper()).post(() ->
        {
            canvasView.setImageDrawable(null);
            applyTo(canvasView);
            old.recycle();
        });
    }
}
