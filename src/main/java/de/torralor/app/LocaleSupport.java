package de.torralor.app;

import java.util.Locale;

/**
 * Locale support
 */
public final class LocaleSupport {

  /**
   * Do not instantiate.
   */
  private LocaleSupport() {
  }

  /**
   * Get the current language code
   *
   * @return e.g. 'de','en', ... depending on the locale
   */
  public static String getLanguage() {
    String _Lang = getLocale().getLanguage();

    if (_Lang == null) {
      _Lang = Constants.sLOCALE.getLanguage();
    }

    _Lang = _Lang.toLowerCase(getLocale());

    // Any code outside the six supported ones falls back to "de", so the result is always one of
    // them.
    if (!_Lang.equals(Constants.sLangKeyDe)
        && !_Lang.equals(Constants.sLangKeyFr)
        && !_Lang.equals(Constants.sLangKeyIt)
        && !_Lang.equals(Constants.sLangKeyEn)
        && !_Lang.equals(Constants.sLangKeyPl)
        && !_Lang.equals(Constants.sLangKeySv)) {
      _Lang = Constants.sLangKeyDe;
    }

    return _Lang;
  }

  /**
   * @return the current locale
   */
  public static Locale getLocale() {
    // Guards against a null default, so callers never get null.
    Locale _Retval = Locale.getDefault();

    if (_Retval == null) {
      _Retval = Constants.sLOCALE;
    }

    return _Retval;
  }

  /**
   * @return asset folder for the current locale
   */
  public static String getAssetFolder() {
    return Constants.sAssetPagePrefix + getLanguage() + "/";
  }
}
