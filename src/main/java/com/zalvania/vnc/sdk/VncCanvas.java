/*
 * Android view that runs a VNC session. connect builds the connection settings, shows a
 * cancellable progress dialog and starts a HandlerThread. That thread's looper runs authentication
 * and protocol setup, a full framebuffer request and mode setup, then a self-reposting
 * processNormalProtocol loop. Any failure sends message 100, which stops the loop, dismisses the
 * dialog, reports a disconnect and quits the thread. closeConnection clears maintainConnection,
 * which the thread checks once its looper is ready. Touch goes to the current input handler; keys
 * and text go out as press and release pairs.
 */
package com.zalvania.vnc.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

public class VncCanvas extends AbstractVncCanvas
{
    public final static long TIMEOUT_MS = 300000;

    /**
     * Always false in this class.
     */
    private final boolean readOnly;

    private Timer idleTimer;

    /** Create a view showing a VNC session.
     * @param context  Containing context (activity)
     * @param attrs  Layout attributes
     */

    public VncCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);

        readOnly = false;
        idleTimer = new Timer();

        // Field initialisers run before this body, so this value stands; while it is false,
        // onTouchEvent shows no toast.
        demoVersion = false;
    }

    private boolean demoVersion = false;

    @Override
    protected final void trialTmerTask()
    {
    }

    @Override
    public ECanvasTouchModes CanvasTouchMode()
    {
        return getInputHandler().getTouchMode();
    }

    @Override
    public void closeConnection()
    {
        // A cancelled Timer cannot be scheduled again, and the constructor is the only place one
        // is created.
        idleTimer.cancel();
        // Cleared first, so a session thread whose looper is not yet prepared quits instead of
        // connecting.
        maintainConnection = false;
        if (bitmapData != null)
            bitmapData.release();
        if (rfb != null)
            rfb.close();
        // The renderer is released before the reference is dropped, so its bitmap is recycled
        // rather than just left behind.
        bitmapData = null;
    }

    @Override
    public void connect(final String url, final int port, final String password, final EColorMode colorMode, final String id, final ECanvasTouchModes canvasTouchMode)
    {
        final Runnable setModesTask = new Runnable()
        {

            @Override
            public void run()
            {
                setModes();

            }
        };
        setInputHandler(getInputHandlerById(canvasTouchMode));

        connection = new com.zalvania.vnc.sdk.model.ConnectionBean();
        connection.setAddress(url);
        // A port of 0 leaves the bean's own port setting unchanged.
        if (port != 0)
            connection.setPort(port);
        connection.setPassword(password);
        // The repeater ID is always set, as "ID:null" when id is null, but the repeater is
        // switched on only for a non-null id.
        connection.setRepeaterId("ID:" + id);
        if (id != null)
        {
            connection.setUseRepeater(true);
        }

        pendingColorModel = colorMode.getColorModel();

        // Cancelling removes this view from its parent, which must be a ViewManager for the cast,
        // and then closes the connection.
        final ProgressDialog pd = ProgressDialog.show(getContext(), "Connecting...", null, true, true, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                ((ViewManager) VncCanvas.this.getParent()).removeView(VncCanvas.this);
                closeConnection();
            }
        });
        // The dialog window's default display supplies the width and height later passed to
        // doProtocolInitialisation.
        final Display d = pd.getWindow().getWindowManager().getDefaultDisplay();

        new HandlerThread("vnc")
        {

            Handler handler;

            // Each run makes one processNormalProtocol call and then posts itself again, so the
            // loop lives in the looper's queue.
            Runnable loopTask = new Runnable()
            {

                @Override
                public void run()
                {

                    try
                    {
                        processNormalProtocol(getContext(), pd, setModesTask);
                    }
                    catch (Exception e)
                    {
                        // The failure message is queued ahead of the re-posted loopTask, so
                        // handling message 100 removes that pending loopTask and the loop stops.
                        handler.obtainMessage(100).sendToTarget();
                    }

                    handler.post(loopTask);

                }
            };

            @Override
            protected void onLooperPrepared()
            {
                if (maintainConnection)
                {
                    handler = new Handler(getLooper())
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            if (msg.what == 100)
                            {
                                if (rfb != null)
                                    rfb.handler = null;
                                handler.removeCallbacks(loopTask);
                                // The dialog is dismissed only on the main thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {

                                        if (pd != null && pd.isShowing())
                                        {
                                            pd.dismiss();
                                        }

                                    }
                                });
                                // The disconnect notice runs on this session thread, not on the
                                // main thread.
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (mNotifyListener != null)
                                            mNotifyListener.onNotify(VncNotifyListener.STATUS_DISCONNECTED, "Connection closed");
                                    }
                                });
                                // quitSafely still runs the already queued disconnect notice; quit
                                // discards pending messages, including that notice.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                    quitSafely();
                                else
                                    quit();
                            }
                        }

                    };

                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                // Initialize the VNC connection
                                connectAndAuthenticate(connection.getAddress(), connection.getPort());
                                doProtocolInitialisation(d.getWidth(), d.getHeight());
                                // Queued rather than called, so listeners hear of the connection
                                // on this thread after this runnable returns.
                                handler.post(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        if (mNotifyListener != null)
                                            mNotifyListener.onNotify(VncNotifyListener.STATUS_CONNECTED, "Connected. Process normal protocol");
                                    }
                                });

                                // A non-incremental request asks for the whole framebuffer before
                                // the loop starts.
                                bitmapData.requestUpdate(false);
                                handler.post(setModesTask);

                                // After this runnable returns, the queue holds the connected
                                // notice, then mode setup, then the first loopTask.
                                rfb.handler = handler;
                                handler.post(loopTask);

                            }
                            catch (Throwable e1)
                            {
                                // Any Throwable during setup, errors included, ends the session
                                // through message 100.
                                handler.obtainMessage(100).sendToTarget();
                            }
                        }
                    });

                }
                else
                {
                    // Closed before the looper was ready: the dialog goes and the thread ends.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pd.dismiss();
                        }
                    });
                    quit();
                }

            }
        }.start();
    }

    @Override
    public void disableRepaints()
    {
        repaintsEnabled = false;
    }

    @Override
    public void enableRepaints()
    {
        repaintsEnabled = true;
    }

    @Override
    public EColorMode getColorMode()
    {
        // Returns the pending model, which can differ from the one in use until it is applied.
        return this.pendingColorModel.toColorMode();
    }

    @Override
    public int getRemoteCanvasHeight()
    {
        // Reads rfb without a null check, so it needs a client to exist.
        return this.rfb.framebufferHeight;
    }

    @Override
    public int getRemoteCanvasWidth()
    {
        return this.rfb.framebufferWidth;
    }

    @Override
    public boolean isMaximumScale()
    {
        // Without a scaling object the canvas reports neither a maximum nor a minimum scale.
        if (getScaling() != null)
            return getScaling().isMaximumScale();
        return false;
    }

    @Override
    public boolean isMinimumScale()
    {
        if (getScaling() != null)
            return getScaling().isMinimumScale();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if (demoVersion)
        {
            // In demo mode each ACTION_UP also shows a toast; every event still reaches the input
            // handler below.
            if (evt.getAction() == MotionEvent.ACTION_UP)
            {
                Toast toast = Toast.makeText(getContext(), "this is a demo version", Toast.LENGTH_LONG);
                toast.show();
            }
        }
        return getInputHandler().onTouchEvent(evt);
    }

    @Override
    public void sendKeyCombination(EKey key, List<EMaskKey> maskKeys)
    {
        int metaState = 0;
        // The masks are ORed together: SHIFT and CTRL give 0x1 | 0x4 = 0x5, and an empty list
        // sends 0.
        for (EMaskKey mk : maskKeys)
        {
            metaState = metaState | mk.getKeyMask();
        }
        try
        {
            // Press, then release with the same mask; if the press write throws, the release is
            // not attempted.
            rfb.writeKeyEvent(key.getKeySym(), metaState, true);
            rfb.writeKeyEvent(key.getKeySym(), metaState, false);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void sendText(String text)
    {
        // The client is read once, so every character goes to the same client.
        RfbClient r = rfb;

        for (int i = 0, len = text.length(); i < len; i++)
        {
            char nextChar = text.charAt(i);
            int key = nextChar;
            // Control characters are dropped, except newline, which is sent as the Enter keysym.
            // So "a\tb\n" sends a, b and Enter, and any other character is sent as its UTF-16 code
            // unit with no modifiers.
            if (Character.isISOControl(nextChar))
            {
                if (nextChar == '\n')
                {
                    key = EKey.K_ENTER.getKeySym();
                }
                else
                {
                    continue;
                }
            }

            try
            {
                r.writeKeyEvent(key, 0, true);
                r.writeKeyEvent(key, 0, false);
            }
            catch (IOException io_e)
            {
                // A failed write is logged and the next character is still tried.
                Log.e("VncCanvas", "sendText is failed");
            }
        }
    }

    @Override
    public void setCanvasTouchMode(ECanvasTouchModes canvasTouchMode)
    {
        InputHandler ih = getInputHandlerById(canvasTouchMode);
        // An unknown mode leaves the current handler in place.
        if (ih != null)
        {
            setInputHandler(ih);
            // A handler named TOUCHPAD_MODE turns follow-mouse on, and nothing here turns it off.
            // connection must already exist from connect.
            if (ih.getModeName().equals("TOUCHPAD_MODE"))
                connection.setFollowMouse(true);
        }
    }

    @Override
    public void setColorMode(EColorMode colorMode)
    {
        // Stored only when no model is active yet or when the choice differs from the active one.
        // Picking the active mode again keeps the existing pending value.
        if (this.colorModel == null || !this.colorModel.equals(colorMode.getColorModel()))
            this.pendingColorModel = colorMode.getColorModel();
    }

    @Override
    public void setMouseGravityCenter()
    {
        // Moves to the centre of the visible area offset by the absolute position: absolute X 100
        // with a visible width of 800 gives x 500.
        this.wrapMouse(absoluteXPosition + this.getVisibleWidth() / 2, absoluteYPosition + this.getVisibleHeight() / 2);
    }

    @Override
    public boolean zoomIn()
    {
        // Returns false when there is no scaling; otherwise returns the scaling's own result.
        if (getScaling() != null)
            return getScaling().zoomIn(this);
        return false;
    }

    @Override
    public boolean zoomOut()
    {
        if (getScaling() != null)
            return getScaling().zoomOut(this);
        return false;
    }
}
