/*
 * Speaks the client side of RFB over one TCP socket. A session calls the constructor, optionally
 * writeRepeaterId, then authenticate and initialise in that order. After that,
 * writeSetPixelFormat, writeSetEncodings and update requests set up the stream, and
 * readServerMessage is called in rounds. Each round decodes rectangles into the FrameRenderer's
 * pixels array and hands the changed area to drawRegion. Writes are synchronized on this object so
 * messages sent from different threads go out whole, and the initialised flag keeps key and
 * pointer events off the wire until ServerInit has been read.
 */
package com.zalvania.vnc.sdk;

import android.graphics.Rect;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The RFB (RFC 6143) client side of one connection: versions 3.3, 3.7 and 3.8, security None and
 * VNC authentication, and the Raw, CopyRect, RRE and DesktopSize encodings.
 */
class RfbClient
{
    /**
     * These are sent in SetEncodings and matched in readRectangle; DesktopSize is a
     * pseudo-encoding whose rectangle carries only the new screen size.
     */
    static final int ENCODING_RAW = 0, ENCODING_COPY_RECT = 1, ENCODING_RRE = 2, ENCODING_DESKTOP_SIZE = -223;
    /**
     * Type bytes of the server messages readServerMessage knows; any other type ends the
     * connection with an IOException.
     */
    static final int FRAMEBUFFER_UPDATE = 0, SET_COLOUR_MAP_ENTRIES = 1, BELL = 2, SERVER_CUT_TEXT = 3;

    /** How long one round waits for the next server message. */
    static final int READ_TIMEOUT_MS = 200;

    private final Socket socket;
    private final DataInputStream is;
    private final DataOutputStream os;
    /** Input events are dropped until ServerInit, so they cannot break the handshake. */
    private volatile boolean initialised;

    /**
     * Set by initialise from ServerInit and changed by a DesktopSize rectangle; the renderer sizes
     * its bitmap from them.
     */
    int framebufferWidth, framebufferHeight;
    Handler handler;

    RfbClient(String host, int port) throws IOException
    {
        socket = new Socket();
        // Connecting gives up after 10000 ms. Nagle is turned off so a small key or pointer
        // message leaves at its flush rather than waiting to be combined with later data.
        socket.connect(new InetSocketAddress(host, port), 10000);
        socket.setTcpNoDelay(true);
        is = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 65536));
        os = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /**
     * A repeater is sent its id first, as 250 bytes padded with zeros.
     */
    synchronized void writeRepeaterId(String id) throws IOException
    {
        byte[] b = new byte[250];
        byte[] s = id.getBytes(StandardCharsets.US_ASCII);
        // Ids longer than 250 bytes are cut; shorter ones leave the rest of the block zero.
        System.arraycopy(s, 0, b, 0, Math.min(s.length, 250));
        os.write(b);
        os.flush();
    }

    /**
     * Agrees on the protocol version and passes security, with VNC authentication when the
     * server offers it and a password is given.
     */
    void authenticate(String password) throws Exception
    {
        byte[] v = new byte[12];
        is.readFully(v);
        String version = new String(v, StandardCharsets.US_ASCII);
        if (!version.startsWith("RFB "))
            throw new IOException("Not an RFB server: " + version);
        // The banner has the form "RFB xxx.yyy\n": characters 4 to 6 hold the major and 8 to 10
        // the minor number. The client answers 3.8 for a server at 3.8 or above (or any major
        // above 3), 3.7 for 3.7, and 3.3 otherwise, so 3.5 gives 3.3.
        int major = Integer.parseInt(version.substring(4, 7));
        int serverMinor = Integer.parseInt(version.substring(8, 11));
        int minor = major > 3 || serverMinor >= 8 ? 8 : serverMinor >= 7 ? 7 : 3;
        synchronized (this)
        {
            os.write(String.format("RFB 003.%03d\n", minor).getBytes(StandardCharsets.US_ASCII));
            os.flush();
        }
        int type;
        if (minor >= 7)
        {
            int n = is.readUnsignedByte();
            if (n == 0)
                throw new IOException(readReason());
            type = 0;
            // VNC authentication (2) is taken only with a password, and once chosen a later None
            // (1) does not replace it; None is taken otherwise. With list [1, 2] and a password
            // the result is 2, without one it is 1; a list of only [2] without a password leaves 0
            // and fails.
            for (int i = 0; i < n; i++)
            {
                int t = is.readUnsignedByte();
                if (t == 2 && password != null || t == 1 && type != 2)
                    type = t;
            }
            if (type == 0)
                throw new IOException("No supported security type");
            os.write(type);
            os.flush();
        }
        else
        {
            // Under 3.3 the server picks the type alone, so a type 2 with a null password is
            // answered with the empty password.
            type = is.readInt();
            if (type == 0)
                throw new IOException(readReason());
        }
        if (type == 2)
        {
            byte[] challenge = new byte[16];
            is.readFully(challenge);
            synchronized (this)
            {
                os.write(encrypt(password == null ? "" : password, challenge));
                os.flush();
            }
        }
        else if (type != 1)
            throw new IOException("Unsupported security type " + type);
        // SecurityResult always follows VNC authentication, but follows None only from 3.8; only
        // 3.8 sends a reason string after a failure.
        if (type == 2 || minor >= 8)
        {
            if (is.readInt() != 0)
                throw new IOException(minor >= 8 ? readReason() : "Authentication failed");
        }
    }

    private String readReason() throws IOException
    {
        byte[] b = new byte[is.readInt()];
        is.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * DES of the challenge with the password (8 bytes, zero padded) as key, each key byte with
     * its bits reversed.
     */
    static byte[] encrypt(String password, byte[] challenge) throws Exception
    {
        byte[] key = new byte[8];
        byte[] p = password.getBytes(StandardCharsets.ISO_8859_1);
        // Password bytes past the eighth are ignored. Reversing the int moves the byte's bits,
        // reversed, into the top eight bits, and the shift brings them back down, so 0x01 becomes
        // 0x80.
        for (int i = 0; i < 8 && i < p.length; i++)
            key[i] = (byte) (Integer.reverse(p[i] & 0xff) >>> 24);
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        return des.doFinal(challenge);
    }

    /**
     * ClientInit asking for a shared session, then ServerInit.
     */
    void initialise() throws IOException
    {
        synchronized (this)
        {
            // Shared flag 1 asks the server to keep other clients connected.
            os.write(1);
            os.flush();
        }
        framebufferWidth = is.readUnsignedShort();
        framebufferHeight = is.readUnsignedShort();
        // The server's 16-byte pixel format is skipped, since writeSetPixelFormat replaces it, and
        // the desktop name is read by its length and dropped.
        is.readFully(new byte[16]);
        is.readFully(new byte[is.readInt()]);
        initialised = true;
    }

    synchronized void writeSetPixelFormat(ColorModel cm) throws IOException
    {
        // Message type 0, three padding bytes, bits per pixel, depth, then big-endian flag 0 so
        // pixels arrive little-endian as pixel() reads them, and true-colour flag 1. Three padding
        // bytes follow the maxima and shifts.
        os.write(new byte[] { 0, 0, 0, 0, (byte) cm.bpp, (byte) cm.depth, 0, 1 });
        os.writeShort(cm.redMax);
        os.writeShort(cm.greenMax);
        os.writeShort(cm.blueMax);
        os.write(new byte[] { (byte) cm.redShift, (byte) cm.greenShift, (byte) cm.blueShift, 0, 0, 0 });
        os.flush();
    }

    synchronized void writeSetEncodings(int... encodings) throws IOException
    {
        // Type 2 and one padding byte are written as one big-endian short: 2 << 8 is 0x0200.
        os.writeShort(2 << 8);
        os.writeShort(encodings.length);
        for (int e : encodings)
            os.writeInt(e);
        os.flush();
    }

    synchronized void writeFramebufferUpdateRequest(int x, int y, int w, int h, boolean incremental) throws IOException
    {
        os.write(3);
        os.write(incremental ? 1 : 0);
        os.writeShort(x);
        os.writeShort(y);
        os.writeShort(w);
        os.writeShort(h);
        os.flush();
    }

    /**
     * The modifier keys set in metaState (EMaskKey bits) are pressed before the key goes down
     * and released after it goes up.
     */
    synchronized void writeKeyEvent(int keysym, int metaState, boolean down) throws IOException
    {
        if (!initialised)
            return;
        if (down)
            writeModifiers(metaState, true);
        writeKey(keysym, down);
        if (!down)
            writeModifiers(metaState, false);
        os.flush();
    }

    private void writeModifiers(int metaState, boolean down) throws IOException
    {
        int[] masks = { EMaskKey.SHIFT.getKeyMask(), EMaskKey.CTRL.getKeyMask(), EMaskKey.ALT.getKeyMask() };
        // keys[j] is the keysym sent for masks[j]. Modifiers go down in the order shift, ctrl, alt
        // and come up in reverse, since j counts down from 2 on release.
        int[] keys = { 0xffe1, 0xffe3, 0xffe9 };
        for (int i = 0; i < 3; i++)
        {
            int j = down ? i : 2 - i;
            if ((metaState & masks[j]) != 0)
                writeKey(keys[j], down);
        }
    }

    private void writeKey(int keysym, boolean down) throws IOException
    {
        // writeKey does not flush; writeKeyEvent flushes once after the whole sequence.
        os.write(4);
        os.write(down ? 1 : 0);
        os.writeShort(0);
        os.writeInt(keysym);
    }

    /**
     * buttons holds EMouse bits.
     */
    synchronized void writePointerEvent(int x, int y, int buttons) throws IOException
    {
        if (!initialised)
            return;
        os.write(5);
        os.write(buttons);
        os.writeShort(x);
        os.writeShort(y);
        os.flush();
    }

    /**
     * Reads one server message. A FramebufferUpdate is drawn into the renderer, other messages
     * are skipped. Throws SocketTimeoutException when no message starts within READ_TIMEOUT_MS;
     * the stream is then still in step.
     */
    int readServerMessage(FrameRenderer r, ColorModel cm) throws IOException
    {
        // The timeout covers only the first byte. It is cleared before the body so a slow message
        // is read to its end rather than cut, which keeps the stream aligned for the next round.
        socket.setSoTimeout(READ_TIMEOUT_MS);
        int type = is.readUnsignedByte();
        socket.setSoTimeout(0);
        switch (type)
        {
            case FRAMEBUFFER_UPDATE:
                // A padding byte, then the number of rectangles.
                is.readUnsignedByte();
                for (int n = is.readUnsignedShort(); n > 0; n--)
                    readRectangle(r, cm);
                break;
            case SET_COLOUR_MAP_ENTRIES:
                // Padding and the first-colour index, then six bytes for each entry; pixels are
                // decoded as true colour, so the map is read and dropped.
                is.readFully(new byte[3]);
                is.readFully(new byte[is.readUnsignedShort() * 6]);
                break;
            case BELL:
                break;
            case SERVER_CUT_TEXT:
                is.readFully(new byte[3]);
                is.readFully(new byte[is.readInt()]);
                break;
            default:
                throw new IOException("Unknown server message " + type);
        }
        return type;
    }

    private void readRectangle(FrameRenderer r, ColorModel cm) throws IOException
    {
        int x = is.readUnsignedShort(), y = is.readUnsignedShort();
        int w = is.readUnsignedShort(), h = is.readUnsignedShort();
        int encoding = is.readInt();
        switch (encoding)
        {
            case ENCODING_RAW:
            {
                // Bytes per pixel are 4 for the 32 bpp model and 1 for the 8 bpp ones. Each row is
                // converted into the pixels array at its remote offset, and the whole rectangle is
                // copied to the bitmap once at the end.
                int bytes = cm.bpp / 8;
                byte[] row = new byte[w * bytes];
                for (int j = 0; j < h; j++)
                {
                    is.readFully(row);
                    int offset = (y + j) * r.remoteWidth + x;
                    for (int i = 0; i < w; i++)
                        r.pixels[offset + i] = cm.toArgb(pixel(row, i * bytes, bytes));
                }
                r.drawRegion(x, y, w, h, null);
                break;
            }
            case ENCODING_COPY_RECT:
            {
                int sx = is.readUnsignedShort(), sy = is.readUnsignedShort();
                r.copyRect(new Rect(sx, sy, sx + w, sy + h), new Rect(x, y, x + w, y + h), null);
                break;
            }
            case ENCODING_RRE:
            {
                int bytes = cm.bpp / 8;
                byte[] p = new byte[bytes];
                int n = is.readInt();
                is.readFully(p);
                // The background colour covers the whole rectangle first, then each subrectangle,
                // whose position is relative to the rectangle. Arguments are evaluated left to
                // right, so width and height are read in stream order.
                fill(r, x, y, w, h, cm.toArgb(pixel(p, 0, bytes)));
                for (; n > 0; n--)
                {
                    is.readFully(p);
                    int color = cm.toArgb(pixel(p, 0, bytes));
                    int sx = is.readUnsignedShort(), sy = is.readUnsignedShort();
                    fill(r, x + sx, y + sy, is.readUnsignedShort(), is.readUnsignedShort(), color);
                }
                r.drawRegion(x, y, w, h, null);
                break;
            }
            case ENCODING_DESKTOP_SIZE:
                // This pseudo-encoding's rectangle gives the new screen size; onRemoteResize reads
                // it from these fields.
                framebufferWidth = w;
                framebufferHeight = h;
                r.onRemoteResize();
                break;
            default:
                throw new IOException("Unsupported encoding " + encoding);
        }
    }

    private static void fill(FrameRenderer r, int x, int y, int w, int h, int color)
    {
        // Rectangles that are empty or reach past the right or bottom edge are skipped: with
        // remoteWidth 800, x 790 and w 20, the rectangle ends at 810 and is not drawn. fillRect
        // spreads the top-left pixel, so that pixel is set first.
        if (w > 0 && h > 0 && x + w <= r.remoteWidth && y + h <= r.remoteHeight)
        {
            r.pixels[y * r.remoteWidth + x] = color;
            r.fillRect(w, h, x, y);
        }
    }

    /**
     * Pixels are little-endian, as asked for in SetPixelFormat.
     */
    private static int pixel(byte[] b, int offset, int bytes)
    {
        int p = 0;
        // The last byte is most significant, so bytes 11 22 33 44 give 0x44332211.
        for (int k = bytes - 1; k >= 0; k--)
            p = p << 8 | b[offset + k] & 0xff;
        return p;
    }

    void close()
    {
        try
        {
            // A read blocked on this socket then fails with an exception.
            socket.close();
        }
        catch (IOException e)
        {
            // already closed
        }
    }
}
