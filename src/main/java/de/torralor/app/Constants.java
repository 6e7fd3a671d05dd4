/*
 * Collects app-wide constants: the fallback locale, supported language keys, asset and portal URL
 * prefixes, tab and VNC keys, and the control URL.
 */
package de.torralor.app;

import java.util.Locale;

/**
 * Verschiedene Konstanten
 */
public class Constants {

  public static final Locale sLOCALE = Locale.GERMAN;

  /**
   * These six keys are the supported languages; LocaleSupport maps any other language code to
   * sLangKeyDe.
   */
  public static final String sLangKeyDe = "de";
  public static final String sLangKeyEn = "en";
  public static final String sLangKeyFr = "fr";
  public static final String sLangKeyIt = "it";
  public static final String sLangKeyPl = "pl";
  public static final String sLangKeySv = "sv";

  /**
   * The portal; the system property "mybrunner.portal" points it elsewhere, e.g. at a local portal.
   */
  public static final String sMainDomain = System.getProperty("mybrunner.portal", "https://www.portal.example/");

  public static final String sAssetPagePrefix = "file:///android_asset/html/";

  public static final String sHTMLHttp = "http://";

  public static final String sTabClassic = "tabclassic";
  public static final String sTabVNC = "tabvnc";

  public static final String sVNCPort = "vncport";
  public static final String sVNCAddress = "vncaddress";

  public static final String sURLSteuerungKey = "CONTROLID";

  public static final String sURLSteuerung = sMainDomain + "App/InstallationDetailsForToken";

}
