/*
 * Tests the local code login. Each test starts its own ControlUnit with code 4711, enters the code
 * in the VNC tab of the login dialog, and waits for the app's toasts. One test checks that a wrong
 * code fails only after a wait, that the right code logs in and records the unit's VNC port, and
 * that the logged-in app then sends the code by UDP to the unit's port. The other checks that a
 * saved code logs in again on restart and refills the dialog, and that coming back to the menu
 * does not log in a second time.
 */
package de.torralor.app.mybrunner;

import static de.torralor.app.mybrunner.PortalTest.assertLoggedIn;
import static de.torralor.app.mybrunner.PortalTest.awaitToast;
import static de.torralor.app.mybrunner.PortalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import de.torralor.app.TestSupport;
import de.torralor.app.mybrunner.activities.MainActivity;
import de.torralor.app.mybrunner.data.VNCServiceData;
import de.torralor.app.mybrunner.enums.LoginTypes;
import de.torralor.app.mybrunner.handler.LoginHandler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ControlUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalAccessTest {

  private static final String CODE = "4711";
  private ControlUnit unit;

  @Before
  public void startUnit() throws Exception {
    unit = new ControlUnit(CODE);
    unit.start();
  }

  @After
  public void tearDown() throws Exception {
    // A new unit per test frees its ports for the next test, and app-wide tasks and the EventBus
    // are reset.
    unit.stop();
    TestSupport.reset();
  }

  /**
   * Switches to the tab tagged "tabvnc" before typing, because the code field and the store
   * checkbox belong to that tab.
   */
  private static void enterCode(MainActivity main, String code, boolean save) {
    Dialog d = PortalTest.openLogin(main);
    ((TabHost) d.findViewById(R.id.TabHost01)).setCurrentTabByTag("tabvnc");
    ((TextView) d.findViewById(R.id.login_input_code_steuerung)).setText(code);
    ((CheckBox) d.findViewById(R.id.login_store_code)).setChecked(save);
    PortalTest.click(d.findViewById(R.id.login_btn_login_code));
  }

  @Test
  public void codeLoginAsksTheUnitByUdpAndPingsItWhileLoggedIn() throws Exception {
    MainActivity main = MenuTest.startApp();
    long start = System.currentTimeMillis();
    enterCode(main, "0000", false);
    awaitToast(R.string.msg_error_login_failed, 8000);
    // The failure toast comes no sooner than 4.5 s after the click, so the app waits for an answer
    // before giving up.
    assertTrue(System.currentTimeMillis() - start >= 4500);
    assertLoggedIn(main, false, R.string.menu_text_steuerung_003);
    enterCode(main, CODE, false);
    awaitToast(R.string.msg_info_logged_in, 10000);
    assertLoggedIn(main, true, R.string.menu_text_access_local);
    // The port in the login data comes from the unit's answer, so it must equal the unit's VNC
    // port.
    assertEquals(String.valueOf(unit.getVncPort()),
        ((VNCServiceData) main.getApp().getLoginServiceData()).getPort());
    unit.stop(); // a socket in the unit's place receives the next check's ping
    try (DatagramSocket socket = new DatagramSocket(null)) {
      socket.setReuseAddress(true); // bound as the unit binds it
      socket.bind(new InetSocketAddress("127.0.0.1", ControlUnit.UDP_PORT));
      // The test fails with a timeout if no ping arrives within 8 s.
      socket.setSoTimeout(8000);
      DatagramPacket ping = new DatagramPacket(new byte[64], 64);
      socket.receive(ping);
      // The ping's payload is the code itself.
      assertEquals(CODE, new String(ping.getData(), 0, ping.getLength()));
    }
  }

  @Test
  public void savedCodeLogsInNextStartIsFilledInAndOnlyAtStart() throws Throwable {
    MainActivity main = MenuTest.startApp();
    enterCode(main, CODE, true);
    awaitToast(R.string.msg_info_logged_in, 10000);
    // A saved login stores the login type as the ordinal of VNC and the code as text.
    assertEquals(LoginTypes.VNC.ordinal(), LoginHandler.getStoredIntValue(main, LoginHandler.LOGIN));
    assertEquals(CODE, LoginHandler.getStoredValue(main, LoginHandler.VNC));
    main = PortalTest.restart(main);
    awaitToast(R.string.msg_info_logged_in, 10000);
    assertLoggedIn(main, true, R.string.menu_text_access_local);
    PortalTest.logout(main);
    Dialog d = PortalTest.openLogin(main);
    // After a logout, the dialog opens on the VNC tab with the saved code filled in and the store
    // box still checked.
    assertEquals("tabvnc", ((TabHost) d.findViewById(R.id.TabHost01)).getCurrentTabTag());
    assertEquals(CODE, text(d.findViewById(R.id.login_input_code_steuerung)));
    assertTrue(((CheckBox) d.findViewById(R.id.login_store_code)).isChecked());
    PortalTest.click(d.findViewById(R.id.login_btn_login_code));
    awaitToast(R.string.msg_info_logged_in, 10000);
    ShadowToast.reset();
    // Stopping and restarting the menu while logged in must not start another login, so no toast
    // may appear.
    PortalTest.lifecycle(main).pause().stop().restart().resume();
    Thread.sleep(1000);
    PortalTest.idle();
    assertNull("back in the menu: no second login", ShadowToast.getTextOfLatestToast());
  }
}
