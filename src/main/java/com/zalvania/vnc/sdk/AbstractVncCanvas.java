package com.zalvania.vnc.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zalvania.vnc.sdk.model.ConnectionBean;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.EnumMap;

/**
 * The view and protocol state of one VNC session. The protocol methods run on the session
 * thread; the picture reaches the view through postInvalidate and main-looper posts.
 */
public abstract class AbstractVncCanvas extends ImageView implements IVNCCanvas
{
    static final int[] ENCODINGS = { RfbClient.ENCODING_COPY_RECT, RfbClient.ENCODING_RRE, RfbClient.ENCODING_RAW, RfbClient.ENCODING_DESKTOP_SIZE };

    protected ConnectionBean connection;
    protected volatile RfbClient rfb;
    protected volatile FrameRenderer bitmapData;
    /** The model asked for; it replaces colorModel between two updates. */
    protected volatile ColorModel pendingColorModel;
    /** The model the server sends pixels in. */
    protected volatile ColorModel colorModel;
    protected volatile boolean repaintsEnabled = true;
    /** True until closeConnection. */
    protected volatile boolean maintainConnection = true;
    protected VncNotifyListener mNotifyListener;
    /** Remote coordinates of the top-left corner of the visible part. */
    protected int absoluteXPosition, absoluteYPosition;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EnumMap<ECanvasTouchModes, InputHandler> inputHandlers = new EnumMap<>(ECanvasTouchModes.class);
    private InputHandler inputHandler;
    private AbstractScaling scaling;
    private int mouseX, mouseY;
    private boolean pictureShown;

    public AbstractVncCanvas(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected abstract void trialTmerTask();

    public abstract boolean isMaximumScale();

    public abstract boolean isMinimumScale();

    public InputHandler getInputHandler()
    {
        return inputHandler;
    }

    public void setInputHandler(InputHandler handler)
    {
        inputHandler = handler;
    }

    /**
     * One handler per mode, created on first use.
     */
    public InputHandler getInputHandlerById(ECanvasTouchModes mode)
    {
        if (mode == null)
            return null;
        InputHandler h = inputHandlers.get(mode);
        if (h == null)
        {
            h = new TouchInputHandler(getContext(), this, mode);
            inputHandlers.put(mode, h);
        }
        return h;
    }

    public AbstractScaling getScaling()
    {
        return scaling;
    }

    void setScaling(AbstractScaling scaling)
    {
        this.scaling = scaling;
    }

    public ConnectionBean getConnection()
    {
        return connection;
    }

    public int getMouseX()
    {
        return mouseX;
    }

    public int getMouseY()
    {
        return mouseY;
    }

    /**
     * Opens the socket, sends the repeater id when a repeater is used, and authenticates.
     */
    protected void connectAndAuthenticate(String host, int port) throws Exception
    {
        rfb = new RfbClient(host, port);
        if (connection.getUseRepeater())
            rfb.writeRepeaterId(connection.getRepeaterId());
        rfb.authenticate(connection.getPassword());
    }

    /**
     * ClientInit and ServerInit, then the bitmap of the remote size is created and shown, and the
     * pixel format is set before any picture is requested.
     */
    protected void doProtocolInitialisation(int displayWidth, int displayHeight) throws IOException
    {
        rfb.initialise();
        final FrameRenderer renderer = new FullFrameRenderer(rfb, this);
        bitmapData = renderer;
        mainHandler.post(() -> renderer.applyTo(this));
        setModes();
        trialTmerTask();
    }

    /**
     * Sends the pending pixel format and the encodings, and asks for a full picture in it.
     */
    protected void setModes()
    {
        try
        {
            ColorModel cm = pendingColorModel;
            rfb.writeSetPixelFormat(cm);
            rfb.writeSetEncodings(ENCODINGS);
            colorModel = cm;
            bitmapData.requestUpdate(false);
        }
        catch (IOException e)
        {
            Log.e("AbstractVncCanvas", "setModes failed", e);
        }
    }

    /**
     * One round of the protocol: applies a pending colour model through setModesTask, then reads
     * at most one server message. After a FramebufferUpdate the next incremental update is
     * requested, and after the first one the dialog is dismissed.
     */
    protected void processNormalProtocol(Context context, final ProgressDialog pd, Runnable setModesTask) throws IOException
    {
        if (!maintainConnection)
            throw new IOException("Connection closed");
        if (pendingColorModel != colorModel)
            setModesTask.run();
        int type;
        try
        {
            type = rfb.readServerMessage(bitmapData, colorModel);
        }
        catch (SocketTimeoutException e)
        {
            return;
        }
        if (type == RfbClient.FRAMEBUFFER_UPDATE)
        {
            bitmapData.requestUpdate(true);
            if (!pictureShown)
            {
                pictureShown = true;
                mainHandler.post(() ->
                {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                });
            }
        }
    }

    /**
     * Sends the pointer to a remote position, clamped to the screen, with the given EMouse
     * buttons held.
     */
    void sendPointer(int x, int y, int buttons)
    {
        RfbClient r = rfb;
        if (r == null)
            return;
        mouseX = Math.max(0, Math.min(x, r.framebufferWidth - 1));
        mouseY = Math.max(0, Math.min(y, r.framebufferHeight - 1));
        try
        {
            r.writePointerEvent(mouseX, mouseY, buttons);
        }
        catch (IOException e)
        {
            Log.e("AbstractVncCanvas", "pointer event failed", e);
        }
        if (bitmapData != null)
            bitmapData.moveCursor(mouseX, mouseY);
    }

    /**
     * Moves the pointer to a remote position without buttons.
     */
    public void wrapMouse(int x, int y)
    {
        sendPointer(x, y, 0);
    }

    /**
     * Maps a point of the view to the remote screen through the inverse image matrix.
     */
    float[] toRemote(float x, float y)
    {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = { x, y };
        inverse.mapPoints(p);
        return p;
    }

    private RectF visibleRect()
    {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(r);
        if (rfb == null || !r.intersect(0, 0, rfb.framebufferWidth, rfb.framebufferHeight))
            r.setEmpty();
        return r;
    }

    /**
     * Width of the visible part of the remote screen, in remote pixels.
     */
    public int getVisibleWidth()
    {
        return Math.round(visibleRect().width());
    }

    public int getVisibleHeight()
    {
        return Math.round(visibleRect().height());
    }
}
