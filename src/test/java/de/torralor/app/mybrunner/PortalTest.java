/*
 * Robolectric tests of the login dialog, the saved login, the logout question, token expiry and
 * the control tile and page of the main menu, all run against one local PortalServer on port
 * 18080. The class starts that server once and stops it after the last test. The static helpers
 * build on each other: click and waitFor drain the main looper, openLogin and enter drive the
 * dialog, and login waits for the logged-in toast. Tests that stop the portal or shorten its token
 * lifetime restore it in a finally block, so later tests still find it running with 3600 s tokens.
 */
package de.torralor.app.mybrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.torralor.app.Constants;
import de.torralor.app.TestSupport;
import de.torralor.app.mybrunner.activities.MainActivity;
import de.torralor.app.mybrunner.activities.SteuerungActivity;
import de.torralor.app.mybrunner.dialogs.LoginDialog;
import de.torralor.app.mybrunner.enums.LoginTypes;
import de.torralor.app.mybrunner.handler.LoginHandler;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

  /**
   * Shared by every test; its running state and token lifetime are global, so any test that
   * changes them must put them back before it ends, pass or fail.
   */
  private static PortalServer portal;

  @BeforeClass
  public static void startPortal() throws Exception {
    // The second argument is the token lifetime in seconds, the same unit setTokenSeconds takes
    // later.
    portal = new PortalServer(18080, 3600);
    portal.start();
  }

  @AfterClass
  public static void stopPortal() {
    portal.stop();
  }

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  static String str(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  static void idle() {
    // Runs each task now queued on the main looper; without it, callbacks posted by a click or by
    // background work would never run on the test thread.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void click(View view) {
    // Clearing toasts first means a later awaitToast can only match a toast raised by this click,
    // not one left over from an earlier step.
    ShadowToast.reset();
    view.performClick();
    idle();
  }

  /**
   * The deadline is fixed once. The loop idles before every check, so a condition that is already
   * true returns without sleeping. Each failed check asserts that time is left and then sleeps 50
   * ms so other threads can progress. For example, 10000 ms allows about 200 checks.
   */
  static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    for (idle(); !done.getAsBoolean(); idle()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
    }
  }

  static void awaitToast(int id, long millis) throws InterruptedException {
    // Compares the string of the resource id with the text of the most recent toast only.
    waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()), millis);
  }

  static Intent awaitStart(Activity from) throws InterruptedException {
    // The one-element array keeps the intent the lambda polled, because getNextStartedActivity
    // takes the intent off Robolectric's queue and a second call would not return it again.
    Intent[] next = new Intent[1];
    waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
    return next[0];
  }

  static Dialog openLogin(MainActivity main) {
    click(main.findViewById(R.id.tile_login));
    // Callers must be logged out. When logged in, the same tile shows the logout question (see
    // logout), and getLatestDialog would return that instead.
    return ShadowDialog.getLatestDialog();
  }

  static Dialog enter(MainActivity main, String mail, String password, boolean save) {
    // Each call taps the tile again; the first test shows this brings back the same LoginDialog,
    // so its fields and messages from an earlier call are still there until they are set here.
    Dialog d = openLogin(main);
    ((TextView) d.findViewById(R.id.login_input_mail)).setText(mail);
    ((TextView) d.findViewById(R.id.login_input_password)).setText(password);
    ((CheckBox) d.findViewById(R.id.login_store_password)).setChecked(save);
    // Validation happens on this click; a portal answer comes later, so callers wait for a toast
    // rather than checking at once.
    click(d.findViewById(R.id.login_btn_login));
    return d;
  }

  static void login(MainActivity main, String user, boolean save) throws Exception {
    enter(main, user + "@example.com", user + "-pass", save);
    // The toast marks the end of the asynchronous login, so this waits up to 10 s for it.
    awaitToast(R.string.msg_info_logged_in, 10000);
  }

  static void logout(MainActivity main) {
    click(main.findViewById(R.id.tile_login));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  static ActivityController<?> lifecycle(MainActivity main) {
    // Reads the ActivityController that Robolectric keeps in the activity's shadow, so restart can
    // move this same activity through its lifecycle.
    return ReflectionHelpers.getField(shadowOf(main), "controller");
  }

  /** The next start: the old menu is destroyed and the process starts without a login. */
  static MainActivity restart(MainActivity main) throws Exception {
    // Ends the old menu in Android's order of pause, stop and destroy.
    lifecycle(main).pause().stop().destroy();
    // The application object outlives the activity in the test, so its login data is cleared by
    // hand; otherwise the new menu would find the user still logged in and the stored-login path
    // would go unchecked.
    main.getApp().setLoginServiceData(null);
    // Drops the old logged-in toast so the caller's awaitToast can only be satisfied by the new
    // start.
    ShadowToast.reset();
    return MenuTest.startApp();
  }

  static void assertLoggedIn(MainActivity main, boolean in, int accessText) {
    ImageView tile = main.findViewById(R.id.tile_steuerung);
    // Four places must agree: the app flag, the login tile text, the control tile's enabled state
    // and opacity, and the access text.
    assertEquals(in, main.getApp().isUserLoggedIn());
    assertEquals(str(in ? R.string.menu_text_logout_001 : R.string.menu_text_login_001),
        text(main.findViewById(R.id.menu_text_login_001)));
    assertEquals(in, tile.isEnabled());
    // A logged-out control tile is drawn partly transparent, at alpha 140 instead of 255.
    assertEquals(in ? 255 : 140, tile.getImageAlpha());
    assertEquals(str(accessText), text(main.findViewById(R.id.menu_text_steuerung_003)));
  }

  static ActivityController<SteuerungActivity> openPage(MainActivity main, String id) {
    // Opens the control page directly with the installation id as "CONTROLID"; setup() runs
    // create, start and resume, so the page counts as open as soon as this returns.
    return Robolectric.buildActivity(SteuerungActivity.class,
        new Intent(main, SteuerungActivity.class).putExtra("CONTROLID", id)).setup();
  }

  @Test
  public void loginDialogShowsRedMessagesPerTabAndCloses() throws Exception {
    MainActivity main = MenuTest.startApp();
    Dialog d = openLogin(main);
    assertTrue(d instanceof LoginDialog && d.isShowing());
    TabHost tabs = d.findViewById(R.id.TabHost01);
    // The classic tab, with mail and password, is current when the dialog opens.
    assertEquals("tabclassic", tabs.getCurrentTabTag());
    TextView mail = d.findViewById(R.id.login_validation_mail);
    TextView data = d.findViewById(R.id.login_validation_data);
    TextView code = d.findViewById(R.id.login_validation_vnc);
    // Both an empty mail and one without an at sign give the same invalid-mail message.
    for (String bad : new String[] {"", "kein-mail"}) {
      enter(main, bad, "pw", false);
      assertEquals(str(R.string.validation_email_invalid), text(mail));
    }
    enter(main, "eins@example.com", "", false);
    // A valid mail clears the mail message left by the previous call, and the empty password is
    // reported in the separate data field.
    assertEquals("", text(mail));
    assertEquals(str(R.string.validation_password_invalid), text(data));
    tabs.setCurrentTabByTag("tabvnc");
    // Switching tabs clears the other tab's message; the steps below check this in both
    // directions.
    assertEquals("", text(data));
    click(d.findViewById(R.id.login_btn_login_code));
    assertEquals(str(R.string.validation_vnccode_empty), text(code));
    tabs.setCurrentTabByTag("tabclassic");
    assertEquals("", text(code));
    for (TextView v : new TextView[] {mail, data, code}) {
      assertEquals(Color.RED, v.getCurrentTextColor());
    }
    // Failed validation keeps this dialog rather than showing a new one.
    assertSame(d, ShadowDialog.getLatestDialog());
    click(d.findViewById(R.id.login_btn_close));
    assertFalse(d.isShowing());
    // Reopening shows d again, and the close button of the code tab closes it too.
    openLogin(main);
    click(d.findViewById(R.id.login_btn_login_code_close));
    assertFalse(d.isShowing());
  }

  @Test
  public void portalLoginRefusesWrongPasswordThenLogsIn() throws Throwable {
    MainActivity main = MenuTest.startApp();
    Dialog d = enter(main, "eins@example.com", "falsch", true);
    // A refused login gives a toast and a message under the fields, and it leaves the dialog open
    // for another try.
    awaitToast(R.string.msg_error_login_failed, 10000);
    assertEquals(str(R.string.validation_login_failed), text(d.findViewById(R.id.login_validation_data)));
    assertTrue(d.isShowing());
    assertLoggedIn(main, false, R.string.menu_text_steuerung_003);
    // The retry goes through the tile, gets the same dialog d back, and that dialog closes on
    // success.
    login(main, "eins", false);
    assertFalse(d.isShowing());
    assertLoggedIn(main, true, R.string.menu_text_access_wide);
  }

  @Test
  public void savedLoginLogsInNextStartByTokenIsFilledInAndUncheckingDeletesIt() throws Throwable {
    MainActivity main = MenuTest.startApp();
    // With save checked, the login type, mail, password and token are stored and checked below.
    login(main, "eins", true);
    String token = main.getApp().getCurrentToken();
    assertEquals(LoginTypes.CLASSIC.ordinal(), LoginHandler.getStoredIntValue(main, LoginHandler.LOGIN));
    assertEquals("eins@example.com", LoginHandler.getStoredValue(main, LoginHandler.EMAIL));
    assertEquals("eins-pass", LoginHandler.getStoredValue(main, LoginHandler.CODE));
    assertEquals(token, LoginHandler.getStoredValue(main, LoginHandler.TOKEN));
    // However the login data is kept, the text of "preffile" must not contain the user name; the
    // end of this test shows that unchecking save empties this file.
    assertFalse(main.getSharedPreferences("preffile", 0).getAll().toString().contains("eins"));
    // With the portal down, the logged-in toast after the restart can only come from the stored
    // data, and the token check below confirms the saved token was reused.
    portal.stop();
    try {
      main = restart(main);
      awaitToast(R.string.msg_info_logged_in, 10000);
    } finally {
      // Restarted in finally so the following tests find the portal up even if the wait times out.
      portal.start();
    }
    assertLoggedIn(main, true, R.string.menu_text_access_wide);
    assertEquals(token, main.getApp().getCurrentToken());
    logout(main);
    // After logout, the dialog is filled from the stored mail and password, with save checked.
    Dialog d = openLogin(main);
    assertEquals("eins@example.com", text(d.findViewById(R.id.login_input_mail)));
    assertEquals("eins-pass", text(d.findViewById(R.id.login_input_password)));
    CheckBox save = d.findViewById(R.id.login_store_password);
    assertTrue(save.isChecked());
    // Unchecking save deletes the stored login at once, without pressing login.
    save.performClick();
    assertTrue(main.getSharedPreferences("preffile", 0).getAll().isEmpty());
  }

  @Test
  public void savedLoginIsKeptWithoutAMacAddress() throws Throwable {
    MainActivity main = MenuTest.startApp();
    // Installs Wi-Fi connection info without a MAC address before login; the stored mail must
    // still be written.
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setMacAddress(null);
    shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    login(main, "eins", true);
    assertEquals("eins@example.com", LoginHandler.getStoredValue(main, LoginHandler.EMAIL));
  }

  @Test
  public void logoutAsksFirstAndOnlyOkLogsOut() throws Exception {
    MainActivity main = MenuTest.startApp();
    login(main, "eins", false);
    click(main.findViewById(R.id.tile_login));
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(str(R.string.msg_dlg_logout), shadowOf(ask).getMessage().toString());
    // The negative button only closes the question; the user stays logged in.
    ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(ask.isShowing());
    assertLoggedIn(main, true, R.string.menu_text_access_wide);
    logout(main);
    assertEquals(str(R.string.msg_info_logged_out), ShadowToast.getTextOfLatestToast());
    assertLoggedIn(main, false, R.string.menu_text_steuerung_003);
    // Logout also clears the login service data on the app.
    assertNull(main.getApp().getLoginServiceData());
  }

  @Test
  public void expiredTokenLogsOutOnceNoControlPageIsOpen() throws Exception {
    MainActivity main = MenuTest.startApp();
    // Only this login gets 4 s tokens; finally restores 3600 s for later logins, including ones
    // that fail.
    portal.setTokenSeconds(4);
    try {
      login(main, "eins", false);
    } finally {
      portal.setTokenSeconds(3600);
    }
    ActivityController<SteuerungActivity> page = openPage(main, "1001");
    // Expiry is a wall-clock time at the portal, so the test really sleeps past the 4 s before
    // idling the looper.
    Thread.sleep(7000);
    idle();
    // the check at 6 s found the token expired but the control page open
    assertLoggedIn(main, true, R.string.menu_text_access_wide);
    // Pausing the page clears the control-active flag (see the last test), so a later check may
    // log out; the wait allows 8 s for it.
    page.pause();
    awaitToast(R.string.msg_info_logged_out, 8000);
    assertLoggedIn(main, false, R.string.menu_text_steuerung_003);
  }

  @Test
  public void controlTileOpensTheOnlyOnlineInstallationOrListsThem() throws Exception {
    MainActivity main = MenuTest.startApp();
    ImageView tile = main.findViewById(R.id.tile_steuerung);
    // For user "leer", tapping the tile reports no control, and the tile stays enabled.
    login(main, "leer", false);
    click(tile);
    awaitToast(R.string.msg_no_control, 10000);
    assertTrue(tile.isEnabled());
    // With the portal down, the request for installations fails and is reported with the
    // login-failed toast.
    portal.stop();
    try {
      click(tile);
      awaitToast(R.string.msg_error_login_failed, 10000);
    } finally {
      portal.start();
    }
    logout(main);
    // "eins" has installation 1001, which one tap opens without a list.
    login(main, "eins", false);
    click(tile);
    Intent page = awaitStart(main);
    assertEquals(SteuerungActivity.class.getName(), page.getComponent().getClassName());
    assertEquals("1001", page.getStringExtra("CONTROLID"));
    logout(main);
    login(main, "mehrere", false);
    click(tile);
    // For "mehrere" the list dialog appears only after the portal answers, so this polls until the
    // latest dialog holds the list.
    waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null, 10000);
    ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
    String[] names = {"Kessel Nord", "Kessel Sued", "Kessel Werkstatt"};
    assertEquals(3, list.getCount());
    View row = null;
    for (int i = 0; i < 3; i++) {
      // Rows are built through the adapter because the test does no layout pass. Each row shows a
      // name, "3" and the show button, and only the second row's button (index 1) is disabled.
      row = list.getAdapter().getView(i, null, list);
      assertEquals(names[i], text(row.findViewById(R.id.text1)));
      assertEquals("3", text(row.findViewById(R.id.text2)));
      assertEquals(str(R.string.msg_dlg_show_control), text(row.findViewById(R.id.show_control)));
      assertEquals(i != 1, row.findViewById(R.id.show_control).isEnabled());
    }
    // Showing the list starts no activity; only a row's button does.
    assertNull(shadowOf(main).getNextStartedActivity());
    // row is the last row, index 2, whose button opens installation 2003.
    click(row.findViewById(R.id.show_control));
    assertEquals("2003", awaitStart(main).getStringExtra("CONTROLID"));
  }

  @Test
  public void controlPageLoadsInstallationForTokenAndTracksResume() throws Exception {
    MainActivity main = MenuTest.startApp();
    login(main, "eins", false);
    ActivityController<SteuerungActivity> page = openPage(main, "1001");
    WebView web = page.get().findViewById(R.id.common_webview);
    // The expected page is Constants.sURLSteuerung with the installation id and the token of the
    // current login.
    String installation = Constants.sURLSteuerung + "?installationID=1001&token=" + main.getApp().getCurrentToken();
    assertEquals(installation, shadowOf(web).getLastLoadedUrl());
    assertTrue(main.getApp().isControlActive());
    page.pause();
    // Pausing swaps in a background page from the app's assets and clears the active flag;
    // resuming loads the installation again.
    assertEquals("file:///android_asset/html/" + str(R.string.page_background), shadowOf(web).getLastLoadedUrl());
    assertFalse(main.getApp().isControlActive());
    page.resume();
    assertTrue(main.getApp().isControlActive());
    assertEquals(installation, shadowOf(web).getLastLoadedUrl());
  }
}
