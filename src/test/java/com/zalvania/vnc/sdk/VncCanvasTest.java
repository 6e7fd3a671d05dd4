/*
 * Robolectric tests drive a VncCanvas against a ControlUnit stub, started once for the whole
 * class, whose X display is changed and watched with X command-line tools (xsetroot, xrandr,
 * xmodmap, xinput). A test opens a canvas with open or through the app's menu, then waits with
 * waitFor until the decoded frame shows the root colour set by showRoot, and then checks input,
 * scaling, colour modes and resizes. watchInput collects the server's raw key and button events
 * into events on a daemon thread, and notify codes collect in notices. close ends the connection
 * and the watcher and resets app-wide state after each test.
 */
package com.zalvania.vnc.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import de.torralor.app.TestSupport;
import de.torralor.app.mybrunner.MenuTest;
import de.torralor.app.mybrunner.R;
import de.torralor.app.mybrunner.activities.MainActivity;
import de.torralor.app.mybrunner.activities.VncCanvasActivity;
import de.torralor.misatix.beans.Connection;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ControlUnit;

@RunWith(RobolectricTestRunner.class)
public class VncCanvasTest
{
    /**
     * The code the unit is started with. It serves as the VNC password and as the local login
     * code.
     */
    static final String CODE = "s3cret";
    /**
     * The unit is shared by all tests, so each test has to leave its connection closed; close does
     * that.
     */
    static ControlUnit unit;
    VncCanvas canvas;
    Process watcher;
    /**
     * Both lists are written by threads other than the test thread while the test reads them, so
     * copy-on-write lists are used.
     */
    final List<Integer> notices = new CopyOnWriteArrayList<>();
    final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startUnit() throws Exception
    {
        unit = new ControlUnit(CODE);
        unit.start();
    }

    @AfterClass
    public static void stopUnit()
    {
        unit.stop();
    }

    /**
     * JUnit makes a new instance for each test, so canvas and watcher are still null in tests that
     * never set them. The connection is closed first, then the watcher is killed and app-wide
     * state is reset.
     */
    @After
    public void close() throws Exception
    {
        if (canvas != null)
            canvas.closeConnection();
        if (watcher != null)
            watcher.destroy();
        // Cancels tasks the app left running and drops the default EventBus, so the next test
        // starts without subscribers from this one.
        TestSupport.reset();
    }

    /** After a local login the control tile opens the unit's screen; leaving it disconnects. */
    @Test
    public void controlTileOpensRemoteScreenAfterLocalLogin() throws Exception
    {
        MainActivity main = MenuTest.startApp();
        main.findViewById(R.id.tile_login).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.login_input_code_steuerung)).setText(CODE);
        login.findViewById(R.id.login_btn_login_code).performClick();
        // The control tile is enabled only after the login against the unit succeeds. Waiting also
        // runs the main looper, so the login's callbacks get processed.
        waitFor(() -> main.findViewById(R.id.tile_steuerung).isEnabled());
        main.findViewById(R.id.tile_steuerung).performClick();
        // Under Robolectric the click only records the intent, so the screen activity is built
        // from that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<VncCanvasActivity> screen = Robolectric.buildActivity(VncCanvasActivity.class, intent).setup();
        canvas = (VncCanvas) screen.get().getVncCanvas();
        canvas.mNotifyListener = (code, msg) -> notices.add(code);
        showRoot("#c04020", 0xffc04020);
        assertEquals(ScaleType.FIT_CENTER, canvas.getScaleType());
        assertEquals(ECanvasTouchModes.MOUSE_MODE, canvas.CanvasTouchMode());
        watchInput();
        long t = SystemClock.uptimeMillis();
        // A tap at x=5, half the canvas height, with down and up 50 ms apart, should reach the
        // server as one left click, button 1.
        screen.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, canvas.getHeight() / 2f, 0));
        screen.get().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, canvas.getHeight() / 2f, 0));
        waitFor(() -> events.size() >= 2);
        assertEquals(Arrays.asList("RawButtonPress 1", "RawButtonRelease 1"), events);
        // Pausing the remote screen ends the session: a DISCONNECTED notice follows and the
        // activity finishes.
        screen.pause();
        waitFor(() -> notices.contains(VncNotifyListener.STATUS_DISCONNECTED));
        assertTrue(screen.get().isFinishing());
    }

    VncCanvas open(String password, String id, int port)
    {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        canvas = new VncCanvas(a, null);
        a.setContentView(canvas);
        canvas.mNotifyListener = (code, msg) -> notices.add(code);
        canvas.connect("127.0.0.1", port, password, EColorMode.CM_24_bit, id, ECanvasTouchModes.MOUSE_MODE);
        AbstractScaling.getByScaleType(ScaleType.FIT_CENTER).setScaleTypeForActivity(canvas);
        return canvas;
    }

    /**
     * Polls every 20 ms for up to 10 s and fails with "timed out" after that. The main looper is
     * idled between checks so that work posted to the main thread runs. The last idle runs
     * whatever was posted just before the condition came true.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a command on the unit's X display with stderr merged into stdout and returns the
     * output. All output is read before waiting so a full pipe cannot block the process. The exit
     * code is not checked.
     */
    static String run(String... cmd) throws Exception
    {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("DISPLAY", unit.getDisplay());
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /**
     * Samples pixel (310, 5), near the top right of the 320x240 frame. It returns 0 while there is
     * no frame, and 0 never equals an opaque colour such as 0xffc04020.
     */
    int pixel()
    {
        FrameRenderer r = canvas.bitmapData;
        return r == null ? 0 : r.getPixel(310, 5);
    }

    /**
     * Fills the root window and waits until the colour reaches the canvas's frame. argb must be
     * the same colour with full alpha, for example "#c04020" and 0xffc04020.
     */
    void showRoot(String color, int argb) throws Exception
    {
        run("xsetroot", "-solid", color);
        waitFor(() -> pixel() == argb);
    }

    /** Records the server's raw key and button events, e.g. "RawKeyPress 9". */
    void watchInput() throws Exception
    {
        // stdbuf -oL makes xinput's output line-buffered, so each event line reaches the reader as
        // soon as it is printed.
        ProcessBuilder pb = new ProcessBuilder("stdbuf", "-oL", "xinput", "test-xi2", "--root");
        pb.environment().put("DISPLAY", unit.getDisplay());
        watcher = pb.redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(watcher.getInputStream()));
        // xinput prints an "EVENT type N (Name)" line followed by a "detail:" line. The name
        // between the parentheses is kept and paired with the next detail. Raw events other than
        // RawMotion are recorded, so "(RawButtonPress)" followed by "detail: 1" gives
        // "RawButtonPress 1".
        pipe(() ->
        {
            String type = null;
            for (String line; (line = in.readLine()) != null;)
            {
                line = line.trim();
                if (line.startsWith("EVENT type"))
                    type = line.substring(line.indexOf('(') + 1, line.indexOf(')'));
                else if (line.startsWith("detail:") && type != null && type.startsWith("Raw") && !type.equals("RawMotion"))
                    events.add(type + " " + line.substring(7).trim());
            }
        });
        // Gives xinput a second to start listening, so input sent right after this call is
        // recorded.
        Thread.sleep(1000);
    }

    /** Direct connection, VNC authentication, picture, closeConnection ends the session. */
    @Test
    public void connectShowsScreenAndCloseEndsSession() throws Exception
    {
        open(CODE, null, unit.getVncPort());
        showRoot("#c04020", 0xffc04020);
        // The unit's screen is 320x240.
        assertEquals(320, canvas.getRemoteCanvasWidth());
        assertEquals(240, canvas.getRemoteCanvasHeight());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        canvas.closeConnection();
        waitFor(() -> notices.contains(VncNotifyListener.STATUS_DISCONNECTED));
        // CONNECTED comes before DISCONNECTED in the notice list.
        assertEquals(VncNotifyListener.STATUS_CONNECTED, (int) notices.get(0));
    }

    @Test
    public void wrongPasswordEndsSessionWithoutPicture() throws Exception
    {
        open("wrong", null, unit.getVncPort());
        waitFor(() -> notices.contains(VncNotifyListener.STATUS_DISCONNECTED));
        assertFalse(notices.contains(VncNotifyListener.STATUS_CONNECTED));
        // No frame is ever created when authentication fails.
        assertNull(canvas.bitmapData);
    }

    /** The repeater gets the id in 250 zero padded bytes first, then RFB runs through it. */
    @Test
    public void repeaterGetsIdFirst() throws Exception
    {
        // A relay on a free port acts as the repeater. It reads the first 250 bytes the client
        // sends, then connects to the unit's VNC port and copies bytes in both directions until a
        // side closes.
        ServerSocket relay = new ServerSocket(0);
        byte[] id = new byte[250];
        pipe(() ->
        {
            Socket client = relay.accept();
            new DataInputStream(client.getInputStream()).readFully(id);
            Socket server = new Socket("127.0.0.1", unit.getVncPort());
            // Server-to-client bytes are copied on a thread of their own while this thread copies
            // client-to-server.
            pipe(() -> server.getInputStream().transferTo(client.getOutputStream()));
            client.getInputStream().transferTo(server.getOutputStream());
        });
        // Passing the relay's port and the id "4711" makes the canvas go through the relay. The
        // picture can only arrive once the relay has forwarded RFB.
        open(CODE, "4711", relay.getLocalPort());
        showRoot("#204080", 0xff204080);
        // Expected bytes: "ID:4711" followed by zeros up to 250 bytes.
        assertArrayEquals(Arrays.copyOf("ID:4711".getBytes(), 250), id);
        relay.close();
    }

    /**
     * Works like Runnable but may throw, so socket and stream code fits in a lambda.
     */
    interface Job
    {
        void run() throws Exception;
    }

    /**
     * Runs a job on a daemon thread and swallows its exception. A closed socket or stream ends the
     * thread quietly, and the thread does not keep the JVM alive.
     */
    static void pipe(Job job)
    {
        Thread t = new Thread(() ->
        {
            try
            {
                job.run();
            }
            catch (Exception e)
            {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Text and a combination whose modifiers are held around the key. */
    @Test
    public void keysReachServer() throws Exception
    {
        // Maps keysym names to keycodes from lines of xmodmap -pke, which look like "keycode N =
        // keysym ...". Field 1 is the code and field 3 is the first keysym, and lines without a
        // keysym are skipped. putIfAbsent keeps the first keycode listed for a keysym.
        Map<String, String> code = new HashMap<>();
        for (String line : run("xmodmap", "-pke").split("\n"))
        {
            String[] f = line.trim().split("\\s+");
            if (f.length > 3)
                code.putIfAbsent(f[3], f[1]);
        }
        open(CODE, null, unit.getVncPort());
        showRoot("#c04020", 0xffc04020);
        watchInput();
        canvas.sendText("a");
        canvas.sendKeyCombination(EKey.K_ESC, Arrays.asList(EMaskKey.SHIFT, EMaskKey.CTRL));
        List<String> expected = new ArrayList<>();
        // The expected order is "a" pressed and released, then Shift and Control pressed, then
        // Escape pressed and released, then the modifiers released in reverse order.
        for (String k : new String[] { "Pa", "Ra", "PShift_L", "PControl_L", "PEscape", "REscape", "RControl_L", "RShift_L" })
            expected.add((k.charAt(0) == 'P' ? "RawKeyPress " : "RawKeyRelease ") + code.get(k.substring(1)));
        waitFor(() -> events.size() >= expected.size());
        assertEquals(expected, events);
    }

    /** Two direct connections to one address are equal, so a set holds one of them. */
    @Test
    public void equalConnectionsShareAHash()
    {
        Connection a = new Connection();
        Connection b = new Connection();
        a.setServerAddress("127.0.0.1");
        b.setServerAddress("127.0.0.1");
        // b differs only by port 5901. The set still ends up with one element, so the port set
        // here does not tell the two apart.
        b.setServerAddressPort(5901);
        assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());
    }

    /** Each colour mode is accepted and shows the server's colour reduced to its levels. */
    @Test
    public void colorModesReduceThePicture() throws Exception
    {
        open(CODE, null, unit.getVncPort());
        showRoot("#c04020", 0xffc04020);
        for (EColorMode mode : EColorMode.values())
        {
            ColorModel cm = mode.getColorModel();
            canvas.setColorMode(mode);
            assertEquals(mode, canvas.getColorMode());
            // Waits until the canvas has switched to the mode's model and the sampled pixel is a
            // colour that model can produce.
            waitFor(() -> canvas.colorModel == cm && inPalette(cm, pixel()));
            int p = pixel();
            int[] max = { cm.redMax, cm.greenMax, cm.blueMax }, server = { 0xc0, 0x40, 0x20 };
            // This check is skipped for CM_4 and CM_2. Each channel is taken as p >> 16, 8 or 0
            // masked to 8 bits, and it must lie within one step of 255/max of the server's value.
            // For example, max 7 gives a step of 36, so red 0xc0 (192) may show as anything from
            // 156 to 228.
            for (int i = 0; i < 3 && cm != ColorModel.CM_4 && cm != ColorModel.CM_2; i++)
                assertTrue(Math.abs((p >> 16 - 8 * i & 255) - server[i]) <= 255 / max[i]);
        }
        // Switching through every mode does not drop the connection.
        assertFalse(notices.contains(VncNotifyListener.STATUS_DISCONNECTED));
    }

    static boolean inPalette(ColorModel cm, int argb)
    {
        // Tries every pixel value: 256 for 8 bpp models, otherwise all 1 << 24 (16,777,216). It
        // reports whether any of them maps to argb.
        for (int v = 0; v < (cm.bpp == 8 ? 256 : 1 << 24); v++)
            if (cm.toArgb(v) == argb)
                return true;
        return false;
    }

    /**
     * Advances the main looper's clock by one second, so delayed callbacks due within that time
     * run.
     */
    static void later()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static float scale(VncCanvas c)
    {
        float[] v = new float[9];
        c.getImageMatrix().getValues(v);
        // The horizontal factor of the image matrix; the tests compare it with the scaling limits.
        return v[Matrix.MSCALE_X];
    }

    /** FIT_CENTER fits; MATRIX zooms by buttons and by a pinch between its limits. */
    @Test
    public void scalingZoomsBetweenLimits() throws Exception
    {
        open(CODE, null, unit.getVncPort());
        showRoot("#c04020", 0xffc04020);
        assertEquals(ScaleType.FIT_CENTER, canvas.getScaleType());
        // In FIT_CENTER, zoomIn changes nothing and returns false.
        assertFalse(canvas.zoomIn());
        AbstractScaling.getByScaleType(ScaleType.MATRIX).setScaleTypeForActivity(canvas);
        // Switching to MATRIX starts at the minimum scale, so zooming out is refused.
        assertTrue(canvas.isMinimumScale());
        assertFalse(canvas.zoomOut());
        // Zooms in until it is refused. The test fails if an eleventh step would still succeed.
        for (int i = 0; canvas.zoomIn(); i++)
            assertTrue(i < 10);
        assertTrue(canvas.isMaximumScale());
        assertEquals(AbstractScaling.MAX_SCALE, scale(canvas), 0.001);
        while (canvas.zoomOut())
            ;
        assertEquals(AbstractScaling.MIN_SCALE, scale(canvas), 0.001);
        // a pinch spreading two fingers from 100 to 260 px apart (zoom starts above ~170)
        long t = SystemClock.uptimeMillis();
        canvas.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 110));
        // ACTION_POINTER_DOWN with pointer index 1 adds the second finger at x=210, which makes a
        // span of 100 around x=160.
        canvas.onTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 210));
        // Nine moves with d from 50 to 130 widen the span to 120, 140, ... 260 while the focus
        // stays at x=160.
        for (int d = 50; d <= 130; d += 10)
            canvas.onTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 160 - d, 160 + d));
        assertTrue(scale(canvas) > 1.2f);
        assertFalse(canvas.isMinimumScale());
    }

    /**
     * Builds one event with a pointer for each x: pointer i gets id i, x = xs[i] and y = 200. The
     * remaining arguments give no meta or button state, a precision of 1, device 0, and no edge
     * flags, source or flags.
     */
    static MotionEvent touch(long t, int action, float... xs)
    {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++)
        {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xs[i];
            pc[i].y = 200;
        }
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Touch modes, the pointer in the middle, the remote size, repaints off and on. */
    @Test
    public void touchModesAndPointer() throws Exception
    {
        open(CODE, null, unit.getVncPort());
        showRoot("#c04020", 0xffc04020);
        for (ECanvasTouchModes m : ECanvasTouchModes.values())
        {
            canvas.setCanvasTouchMode(m);
            // Each touch mode can be set and read back.
            assertEquals(m, canvas.CanvasTouchMode());
        }
        canvas.setCanvasTouchMode(ECanvasTouchModes.MOUSE_MODE);
        watchInput();
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        canvas.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx, cy, 0));
        waitFor(() -> events.size() >= 2);
        assertEquals(Arrays.asList("RawButtonPress 1", "RawButtonRelease 1"), events);
        // A tap at the canvas's centre maps to the remote centre (160, 120) of 320x240, give or
        // take one pixel.
        assertEquals(160, canvas.getMouseX(), 1);
        assertEquals(120, canvas.getMouseY(), 1);
        later();
        t = SystemClock.uptimeMillis();
        // The finger is held for a second of looper time before the up, which should give a right
        // click, button 3.
        canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        later();
        canvas.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, cx, cy, 0));
        waitFor(() -> events.size() >= 4);
        assertEquals(Arrays.asList("RawButtonPress 3", "RawButtonRelease 3"), events.subList(2, 4));
        canvas.setCanvasTouchMode(ECanvasTouchModes.FREEZE_MODE);
        // In FREEZE_MODE a tap sends no button; the count is still 4 half a second later.
        later();
        t = SystemClock.uptimeMillis();
        canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Thread.sleep(500);
        assertEquals(4, events.size());

        canvas.wrapMouse(0, 0);
        // After wrapMouse(0, 0), setMouseGravityCenter puts the pointer back at exactly the remote
        // centre.
        canvas.setMouseGravityCenter();
        assertEquals(160, canvas.getMouseX());
        assertEquals(120, canvas.getMouseY());

        // a remote resize (DesktopSize) gives a bitmap and a drawable of the new size
        run("xrandr", "--fb", "400x300");
        // (390, 290) lies outside the old 320x240 area, so its colour shows that the enlarged
        // frame has been drawn.
        waitFor(() -> canvas.getRemoteCanvasHeight() == 300 && canvas.bitmapData.getPixel(390, 290) == 0xffc04020);
        assertEquals(400, canvas.getDrawable().getIntrinsicWidth());
        // The screen is put back to 320x240 for the tests that share the unit.
        run("xrandr", "-s", "320x240");
        waitFor(() -> canvas.getDrawable().getIntrinsicWidth() == 320);

        canvas.disableRepaints();
        // Invalidations are cleared first, so only the ones after the colour change count.
        shadowOf(canvas).clearWasInvalidated();
        showRoot("#00ff00", 0xff00ff00);
        assertFalse(shadowOf(canvas).wasInvalidated());
        canvas.enableRepaints();
        showRoot("#0000ff", 0xff0000ff);
        assertTrue(shadowOf(canvas).wasInvalidated());
    }
}
