/*
 * Drawable set on the session's ImageView. It draws the renderer's frame bitmap and, when the
 * connection uses a local cursor, a small square at the mouse position. The bitmap, the remote
 * size and the canvas view all come from the owning FrameRenderer, and the intrinsic size equals
 * the remote framebuffer size. Its paints are static and shared by every instance.
 */
package com.zalvania.vnc.sdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.DrawableContainer;

public class CursorDrawable extends DrawableContainer {

    static final Paint bitmapPaint = new Paint();
    static final Paint whitePaint = new Paint();
    static final Paint blackPaint;
    static {
        whitePaint.setColor(Color.WHITE);
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
    }

    Rect cursorRect, dirtyRect;
    FrameRenderer owner;

    CursorDrawable(FrameRenderer renderer) {
        owner = renderer;
        cursorRect = new Rect();
        dirtyRect = new Rect();
    }

    void setCursorPosition(int x, int y) {
        // Builds a 4 by 4 square centred on the point: x 100, y 50 gives left 98, right 102, top
        // 48 and bottom 52.
        cursorRect.left = x - 2;
        cursorRect.right = cursorRect.left + 4;
        cursorRect.top = y - 2;
        cursorRect.bottom = cursorRect.top + 4;
    }

    void drawOutline(Canvas canvas) {
        canvas.drawRect(cursorRect, whitePaint);
        // A white fill, then black inset by one pixel, leaves a 2 by 2 black centre with a one
        // pixel white border.
        canvas.drawRect(cursorRect.left + 1f, cursorRect.top + 1f, cursorRect.right - 1f, cursorRect.bottom - 1f, blackPaint);
    }

    void drawFrameWithCursor(Canvas canvas, int originX, int originY) {
        canvas.drawBitmap(owner.bitmap, originX, originY, bitmapPaint);
        if (owner.canvasView.getConnection().getUseLocalCursor()) {
		    setCursorPosition(owner.canvasView.getMouseX(), owner.canvasView.getMouseY());
            // dirtyRect keeps a copy of the area the cursor now covers.
            dirtyRect.set(cursorRect);
            // clipRect returns false when the clip becomes empty, and then the outline is skipped.
            if (canvas.clipRect(cursorRect)) {
                drawOutline(canvas);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return owner.remoteHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return owner.remoteWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public boolean isStateful() {
        return false;
    }

}
