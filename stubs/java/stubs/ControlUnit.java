// Stand-in for the real heating control unit, for runs and tests on this machine: a local Xvnc
// panel guarded by the unit's code, and the UDP responder on 127.0.0.1:45454 that tells the app
// the VNC port when it sends that code.
package stubs;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class ControlUnit {

  public static final int UDP_PORT = 45454;

  private final String mCode;
  private Process mXvnc;
  private File mDir;
  private int mDisplay = -1;
  private int mVncPort = -1;
  private DatagramSocket mSocket;
  private Thread mResponder;

  public ControlUnit(String code) {
    mCode = code;
  }

  public void start() throws Exception {
    mDir = Files.createTempDirectory("controlunit").toFile();
    File passwd = new File(mDir, "passwd");
    Process p = new ProcessBuilder("vncpasswd", "-f").redirectOutput(passwd)
        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    try (OutputStream out = p.getOutputStream()) {
      out.write((mCode + "\n").getBytes(StandardCharsets.UTF_8));
    }
    if (p.waitFor() != 0 || passwd.length() == 0) {
      throw new IllegalStateException("vncpasswd failed");
    }
    for (int attempt = 0; attempt < 5 && mXvnc == null; attempt++) {
      startXvnc(passwd);
    }
    if (mXvnc == null) {
      stop();
      throw new IllegalStateException("Xvnc did not start, see " + mDir);
    }
    mSocket = new DatagramSocket(null);
    mSocket.setReuseAddress(true);
    mSocket.bind(new InetSocketAddress("127.0.0.1", UDP_PORT));
    final DatagramSocket socket = mSocket;
    final byte[] answer = String.valueOf(mVncPort).getBytes(StandardCharsets.UTF_8);
    mResponder = new Thread(() -> {
      byte[] buf = new byte[1024];
      while (!socket.isClosed()) {
        try {
          DatagramPacket in = new DatagramPacket(buf, buf.length);
          socket.receive(in);
          String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
          if (text.equals(mCode)) {
            socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
          }
        } catch (Exception e) {
          // closed by stop(), or a lost datagram
        }
      }
    }, "ControlUnit-udp");
    mResponder.setDaemon(true);
    mResponder.start();
  }

  private void startXvnc(File passwd) throws Exception {
    int display = 20;
    while (new File("/tmp/.X" + display + "-lock").exists()
        || new File("/tmp/.X11-unix/X" + display).exists()) {
      display++;
    }
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    Process x = new ProcessBuilder("/usr/bin/Xvnc", ":" + display, "-rfbport", String.valueOf(port),
        "-rfbauth", passwd.getPath(), "-SecurityTypes", "VncAuth", "-geometry", "320x240",
        "-depth", "24", "-localhost", "-nolisten", "tcp")
        .redirectErrorStream(true).redirectOutput(new File(mDir, "Xvnc.log")).start();
    long end = System.currentTimeMillis() + 10000;
    while (x.isAlive() && System.currentTimeMillis() < end) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        mXvnc = x;
        mDisplay = display;
        mVncPort = port;
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    kill(x);
  }

  public int getVncPort() {
    return mVncPort;
  }

  public String getDisplay() {
    return ":" + mDisplay;
  }

  public void stop() {
    if (mSocket != null) {
      mSocket.close();
      mSocket = null;
    }
    if (mResponder != null) {
      try {
        mResponder.join(2000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      mResponder = null;
    }
    if (mXvnc != null) {
      kill(mXvnc);
      mXvnc = null;
      new File("/tmp/.X" + mDisplay + "-lock").delete();
      new File("/tmp/.X11-unix/X" + mDisplay).delete();
    }
    if (mDir != null) {
      File[] files = mDir.listFiles();
      if (files != null) {
        for (File f : files) {
          f.delete();
        }
      }
      mDir.delete();
      mDir = null;
    }
  }

  private static void kill(Process p) {
    p.destroy();
    try {
      if (!p.waitFor(5, TimeUnit.SECONDS)) {
        p.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
      }
    } catch (InterruptedException e) {
      p.destroyForcibly();
      Thread.currentThread().interrupt();
    }
  }

  public static void main(String[] args) throws Exception {
    ControlUnit unit = new ControlUnit(args.length > 0 ? args[0] : "123456");
    unit.start();
    Runtime.getRuntime().addShutdownHook(new Thread(unit::stop));
    System.out.println("control unit: code " + unit.mCode + ", VNC 127.0.0.1:" + unit.getVncPort()
        + ", DISPLAY=" + unit.getDisplay() + ", UDP 127.0.0.1:" + UDP_PORT);
    Thread.currentThread().join();
  }
}
