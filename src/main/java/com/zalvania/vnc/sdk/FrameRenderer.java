/*
 * Abstract renderer for the local copy of the remote framebuffer. It holds a bitmap with its pixel
 * array and drawing canvas, a dirty flag, and the remote size read once from the RfbClient at
 * construction. Subclasses supply drawing, copying, filling, update requests and resizing. The
 * base creates the cursor drawable lazily, hands it to an ImageView, and moves it with the mouse
 * when the connection uses a local cursor.
 */
package com.zalvania.vnc.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.IOException;

abstract class FrameRenderer {

    RfbClient rfb;
    AbstractVncCanvas canvasView;
    Bitmap bitmap;

    int remoteWidth, remoteHeight, bitmapWidth, bitmapHeight;

    boolean dirty;
	int[] pixels;
	Canvas canvas;

    private CursorDrawable cursor;

    FrameRenderer(RfbClient r, AbstractVncCanvas v) {
		super();
		this.rfb = r;
		canvasView = v;
        this.remoteWidth = this.rfb.framebufferWidth;
        this.remoteHeight = this.rfb.framebufferHeight;
	}

	synchronized void clearDirty() {
		dirty = false;
	}

    abstract void drawRegion(int x, int y, int w, int h, Paint paint);

    abstract void copyRect(Rect src, Rect dst, Paint paint);

    void applyTo(ImageView imageView) {
        // Whichever of applyTo or updateCursor runs first creates the cursor, and both then share
        // it.
        if (cursor == null) {
            cursor = createCursor();
        }
        imageView.setImageDrawable(cursor);
        imageView.invalidate();
    }

	abstract void requestUpdate(boolean incremental) throws IOException;

    abstract boolean fillRect (int w, int h, int x, int y);

	final void updateCursor() {
		if (canvasView.getConnection().getUseLocalCursor()) {
            if (cursor == null) {
                cursor = createCursor();
            }
			cursor.setCursorPosition(canvasView.getMouseX(), canvasView.getMouseY());
            // Only the small cursor rectangle is invalidated, not the whole view.
            canvasView.invalidate(cursor.cursorRect);
		}
	}

	abstract void moveCursor (int x, int y);

	abstract void invalidateRegion (int x, int y, int w, int h);

    float getFitScale() {
        int visibleWidth = canvasView.getWidth();
        int visibleHeight = canvasView.getHeight();
        double bestScale;
        // Steps down from 0.75 and stops at the first scale where either the width or the height
        // fits, then returns one step up. For example, a 1920x1080 bitmap in a 1280x720 view fails
        // at 0.75, passes at 0.5 and returns 0.75. A view of zero size never stops, and the result
        // is 0.0.
        for (bestScale = 0.75; bestScale >= 0.0; bestScale -= 0.25) {
           if (bitmapWidth * bestScale < visibleWidth) {
                break;
            }
            if (bitmapHeight * bestScale < visibleHeight) {
                break;
            }
        }
        // Possible results are 1.0, 0.75, 0.5, 0.25 or 0.0.
        return (float) (bestScale + 0.25);
    }

    abstract int getPixel (int x, int y);

    abstract CursorDrawable createCursor ();

    abstract void onRemoteResize();

	void release () {
		// The bitmap is recycled but still referenced, so it must not be drawn after this.
		if(bitmap != null) bitmap.recycle();
		canvas = null;
		pixels = null;
	}
}
