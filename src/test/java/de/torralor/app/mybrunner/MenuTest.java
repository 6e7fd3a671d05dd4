/*
 * Robolectric tests of the app's start and menu. startApp runs the splash until it starts
 * MainActivity and builds that activity from its intent, click presses a tile and returns the
 * activity it starts, and goOffline removes the active network. The tests cover the version text
 * and the dimmed control tile, leaving the splash early, the help and contact web pages and how
 * they route links, refusals while offline, task slots after offline refusals, the control page's
 * error screen, and the locale rules. tearDown resets app-wide state after each test.
 */
package de.torralor.app.mybrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.torralor.app.LocaleSupport;
import de.torralor.app.TestSupport;
import de.torralor.app.mybrunner.activities.BootLoaderActivity;
import de.torralor.app.mybrunner.activities.Error;
import de.torralor.app.mybrunner.activities.FunktionActivity;
import de.torralor.app.mybrunner.activities.KontaktActivity;
import de.torralor.app.mybrunner.activities.MainActivity;
import de.torralor.app.mybrunner.activities.SteuerungActivity;
import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.tasks.ControlTask;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

  @After
  public void tearDown() throws Exception {
    TestSupport.reset();
  }

  /** Starts the app as the launcher does and returns the menu that the splash opens. */
  public static MainActivity startApp() throws Exception {
    BootLoaderActivity boot = Robolectric.buildActivity(BootLoaderActivity.class).setup().get();
    ImageView splash = boot.findViewById(R.id.bootloader_img);
    // The splash shows the ladebild drawable.
    assertEquals(R.drawable.ladebild, shadowOf(splash.getDrawable()).getCreatedFromResId());
    Intent next = null;
    // Polls 40 times at 50 ms, 2 s in all, for the splash to start its next activity. If none
    // starts, next stays null and the test fails on the following line.
    for (int i = 0; i < 40 && next == null; i++) {
      Thread.sleep(50);
      next = shadowOf(boot).getNextStartedActivity();
    }
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(boot.isFinishing());
    // The menu is built from the splash's own intent, so any extras it carries reach the menu.
    return Robolectric.buildActivity(MainActivity.class, next).setup().get();
  }

  private static Intent click(MainActivity main, int tile) {
    main.findViewById(tile).performClick();
    // Idling the main looper runs the work posted by the click before the started intent is read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(main).getNextStartedActivity();
  }

  /**
   * Clears the active network and returns the previous one, so a test can restore it.
   */
  public static NetworkInfo goOffline() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo online = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    return online;
  }

  @Test
  public void startShowsSplashThenMenuWithVersionAndDimmedControlTile() throws Exception {
    MainActivity main = startApp();
    assertEquals("2.0 (15)", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
    assertEquals("Anmelden", ((TextView) main.findViewById(R.id.menu_text_login_001)).getText().toString());
    ImageView control = main.findViewById(R.id.tile_steuerung);
    assertFalse(control.isEnabled());
    // 140 out of 255 alpha dims the control tile, which is disabled before a login.
    assertEquals(140, control.getImageAlpha());
    assertTrue(main.findViewById(R.id.tile_funktion).isEnabled());
  }

  @Test
  public void leavingTheSplashEarlyClosesItWithoutTheMenu() throws Exception {
    ActivityController<BootLoaderActivity> boot = Robolectric.buildActivity(BootLoaderActivity.class).setup();
    // Paused right after setup. 800 ms later no menu has been started and the splash is finishing.
    boot.pause();
    Thread.sleep(800);
    assertNull(shadowOf(boot.get()).getNextStartedActivity());
    assertTrue(boot.get().isFinishing());
  }

  @Test
  public void helpPageShowsAssetAndRoutesLinks() throws Exception {
    Intent help = click(startApp(), R.id.tile_funktion);
    assertEquals(FunktionActivity.class.getName(), help.getComponent().getClassName());
    FunktionActivity page = Robolectric.buildActivity(FunktionActivity.class, help).setup().get();
    WebView web = page.findViewById(R.id.common_webview);
    assertEquals("file:///android_asset/html/hilfe.html", shadowOf(web).getLastLoadedUrl());

    // An http link returns true, meaning the app handles it, and opens in an ACTION_VIEW intent.
    // An asset link is loaded in the web view itself.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/"));
    Intent view = shadowOf(page).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://www.example.org/", view.getDataString());

    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/index.html");
    assertEquals("file:///android_asset/html/index.html", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void contactPageShowsIndexAsset() throws Exception {
    Intent contact = click(startApp(), R.id.tile_contact);
    assertEquals(KontaktActivity.class.getName(), contact.getComponent().getClassName());
    KontaktActivity page = Robolectric.buildActivity(KontaktActivity.class, contact).setup().get();
    WebView web = page.findViewById(R.id.common_webview);
    assertEquals("file:///android_asset/html/index.html", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void offlineLinksAndLoginAreRefusedWithToast() throws Exception {
    MainActivity main = startApp();
    KontaktActivity page = Robolectric.buildActivity(KontaktActivity.class).setup().get();
    WebView web = page.findViewById(R.id.common_webview);
    goOffline();

    // Offline, neither the web link nor the asset link is followed: no activity starts, the page
    // stays on index.html, and a "Keine Netzwerkverbindung" toast is shown.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/");
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/hilfe.html");
    assertNull(shadowOf(page).getNextStartedActivity());
    assertEquals("file:///android_asset/html/index.html", shadowOf(web).getLastLoadedUrl());
    assertEquals("Keine Netzwerkverbindung", ShadowToast.getTextOfLatestToast());

    ShadowToast.reset();
    click(main, R.id.tile_login);
    Dialog login = ShadowDialog.getLatestDialog();
    ((TextView) login.findViewById(R.id.login_input_mail)).setText("anna@example.org");
    ((TextView) login.findViewById(R.id.login_input_password)).setText("pw");
    // The mail and password login is refused offline with the same toast, and the dialog stays
    // open.
    login.findViewById(R.id.login_btn_login).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Keine Netzwerkverbindung", ShadowToast.getTextOfLatestToast());
    assertTrue(login.isShowing());
  }

  @Test
  public void tasksRefusedOfflineLeaveTheirSlotsFree() throws Exception {
    MainActivity main = startApp();
    NetworkInfo online = goOffline();
    // Five tasks are added while offline and each is refused.
    for (int i = 0; i < 5; i++) {
      main.getApp().addTask(new ControlTask(main, CommandTypes.GETCONTROLS, "t"), main);
    }
    shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
    ControlTask next = new ControlTask(main, CommandTypes.GETCONTROLS, "t");
    main.getApp().addTask(next, main);
    // After going back online, a sixth task has started rather than staying PENDING, so the
    // refused tasks left no slots taken.
    assertNotEquals(AsyncTask.Status.PENDING, next.getStatus());
  }

  @Test
  public void controlPageFailureOpensErrorScreen() throws Exception {
    // Built on its own, the control page starts the Error screen and finishes.
    SteuerungActivity control = Robolectric.buildActivity(SteuerungActivity.class).setup().get();
    Intent error = shadowOf(control).getNextStartedActivity();
    assertEquals(Error.class.getName(), error.getComponent().getClassName());
    assertTrue(control.isFinishing());
    Error screen = Robolectric.buildActivity(Error.class, error).setup().get();
    // The error layout's root is the text view, the first child of the content frame.
    TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("Die Seite konnte nicht angezeigt werden.", text.getText().toString());
  }

  @Test
  public void localeSupportKeepsTheSixLanguagesAndFallsBackToGerman() {
    Locale saved = Locale.getDefault();
    try {
      Locale.setDefault(Locale.FRENCH);
      assertEquals("fr", LocaleSupport.getLanguage());
      assertEquals(Locale.FRENCH, LocaleSupport.getLocale());
      assertEquals("file:///android_asset/html/fr/", LocaleSupport.getAssetFolder());
      Locale.setDefault(new Locale("es"));
      assertEquals("de", LocaleSupport.getLanguage());
      // new Locale lowercases "SV" to "sv", which is one of the kept languages, while "es" falls
      // back to "de".
      Locale.setDefault(new Locale("SV"));
      assertEquals("sv", LocaleSupport.getLanguage());
    } finally {
      // The default locale is restored even when an assertion fails, so later tests see the
      // original one.
      Locale.setDefault(saved);
    }
  }
}
