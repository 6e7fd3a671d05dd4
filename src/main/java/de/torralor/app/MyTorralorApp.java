package de.torralor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import de.torralor.app.mybrunner.data.BaseLoginServiceData;
import de.torralor.app.mybrunner.data.ControlServiceData;
import de.torralor.app.mybrunner.data.LoginServiceData;
import de.torralor.app.mybrunner.data.VNCServiceData;
import de.torralor.app.mybrunner.enums.CommandTypes;
import de.torralor.app.mybrunner.enums.LoginTypes;
import de.torralor.app.mybrunner.enums.TaskState;
import de.torralor.app.mybrunner.events.FinishedTaskEvent;
import de.torralor.app.mybrunner.events.SimpleEvent;
import de.torralor.app.mybrunner.param.BaseParam;
import de.torralor.app.mybrunner.tasks.BaseTask;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Ueberschriebene Application
 */
public class MyTorralorApp extends Application {

  /**
   * Set in onCreate and set again on every getAppContext call.
   */
  private Context mContext = null;
  private BaseLoginServiceData mLoginServiceData;
  private List<ControlServiceData> mControlServiceData;
  private boolean mControlActive = false;
  /**
   * Passed to TaskControl for every task, so started tasks run on the shared thread pool executor.
   */
  private static final boolean sParallelTasks = true;
  public static final boolean sIsDebugMode = false;

  /**
   * Ermittelt den Context
   *
   * @return
   */
  public Context getAppContext() {
    mContext = this.getApplicationContext();
    return mContext;
  }


  @Override
  public void onCreate() {
    super.onCreate();

    mContext = this.getApplicationContext();

    // Bus für alle registrieren
    EventBusSupport.doRegister(this);

    // Typefaces setzen
    initTypefaces();

    // Default Handler setzen
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
        Log.e(MyTorralorApp.this.getClass().getName(), "ERROR-HANDLER", paramThrowable);
        // Any uncaught exception on any thread is logged and then ends the whole process. The
        // previous default handler is replaced and never called.
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    });
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Undoes the registration from onCreate. super.finalize still runs if unregistering throws.
      EventBusSupport.doUnRegister(this);
    } finally {
      super.finalize();
    }
  }

  private static Typeface sDefaultTypeface;
  private static Typeface sTextTypeface;
  private static Typeface sBoldItalicTypeface;
  private static Typeface sHeaderTypeface;

  /**
   * Setzt die Fonts
   */
  private void initTypefaces() {

    AssetManager _manag = getApplication().getAssets();

    // If one font fails to load, the fonts after it stay unset and their getters return null. The
    // fonts loaded before it stay set.
    try {
      sDefaultTypeface = Typeface.createFromAsset(_manag, "fonts/OpenSans-Light.ttf");
      sTextTypeface = Typeface.createFromAsset(_manag, "fonts/PMN Caecilia.ttf");
      sHeaderTypeface = Typeface.createFromAsset(_manag, "fonts/CaeciliaCom-45Light.ttf");
      sBoldItalicTypeface = Typeface.createFromAsset(_manag, "fonts/OpenSans-SemiboldItalic.ttf");
    } catch (Exception pException) {
      Log.e(getClass().getName(), "initTypeface", pException);
    }
  }

  /**
   * Liefert den Standard Font
   *
   * @return
   */
  public static Typeface getDefaultTypeface() {
    // Null before onCreate has run, or if loading this font failed.
    return sDefaultTypeface;
  }

  /**
   * Liefert den Standard Header Font
   *
   * @return
   */
  public static Typeface getHeaderTypeface() {
    return sHeaderTypeface;
  }

  /**
   * Liefert den Standard Text Font
   *
   * @return
   */
  public static Typeface getTextTypeface() {
    return sTextTypeface;
  }

  /**
   * Liefert den Standard Bold-Italic Font
   *
   * @return
   */
  public static Typeface getBoldItalicTypeface() {
    return sBoldItalicTypeface;
  }

  /**
   * Prueft ob der Zugang ok ist
   *
   * @return
   */
  public boolean isAccessValid() {

    // Logintyp ermitteln und dann Methode rufen
    if (mLoginServiceData.getLoginType() == LoginTypes.CLASSIC) {
      // The casts need the data class to match the login type: CLASSIC needs LoginServiceData and
      // every other type needs VNCServiceData. Otherwise the cast throws, and it also throws when
      // no login data is set.
      return ((LoginServiceData) mLoginServiceData).isTokenValid();
    } else {
      return ((VNCServiceData) mLoginServiceData).isLoginSuccessful();
    }
  }

  /**
   * Liefert den aktuellen Token (wenn klassischer Login)
   *
   * @return
   */
  public String getCurrentToken() {

    if (mLoginServiceData instanceof LoginServiceData) {
      return ((LoginServiceData) mLoginServiceData).getToken();
    }

    // Gives an empty string, never null, for a non-classic login or when no login data is set.
    return "";
  }

  /**
   * Prueft ob ein User eingeloggt ist
   *
   * @return
   */
  public boolean isUserLoggedIn() {
    try {
      // Any error, including login data that is not set yet, counts as not logged in.
      return mLoginServiceData.isLoginSuccessful();
    } catch (Throwable pException) {
      return false;
    }
  }

  /**
   * Setzt die Servicedaten für den Login
   *
   * @param pData
   */
  public void setLoginServiceData(BaseLoginServiceData pData) {
    mLoginServiceData = pData;
  }

  /**
   * Liefert die Servicedaten für den Login
   *
   * @return
   */
  public BaseLoginServiceData getLoginServiceData() {
    return mLoginServiceData;
  }

  /**
   * Setzt die Servicedaten für das Control
   *
   * @param pData
   */
  public void setControlServiceData(List<ControlServiceData> pData) {
    mControlServiceData = pData;
  }

  /**
   * Liefert die Servicedaten für das Control
   *
   * @return
   */
  public List<ControlServiceData> getControlServiceData() {
    return mControlServiceData;
  }

  /**
   * Fügt einen Task hinzu
   *
   * @param pTask
   * @param pContext
   */
  public void addTask(BaseTask pTask, Activity pContext) {
    // The task may only be queued, not started, when five tasks are already running.
    TaskControl.getDefault().doRegisterTask(pTask, pContext, sParallelTasks);
  }

  /**
   * Liefert von Application zurück
   *
   * @return
   */
  public MyTorralorApp getApplication() {
    return this;
  }

  /**
   * @return the mControlActive
   */
  public boolean isControlActive() {
    return mControlActive;
  }

  /**
   * @param mControlActive the mControlActive to set
   */
  public void setControlActive(boolean mControlActive) {
    this.mControlActive = mControlActive;
  }

  /**
   * Wertet das Fertigwerden von auslaufenden Tasks aus
   *
   * @param pEvent
   */
  public void onEvent(FinishedTaskEvent pEvent) {
    // Only a finished CHECKTOKEN task with state OK is handled. Its slot is freed and a LOGOUT
    // event is posted. Errors are logged and dropped.
    try {
      // Pruefen ob der Task schon fertig ist und dann ValidToken
      if (pEvent.getParam().getCommandType() == CommandTypes.CHECKTOKEN) {

        // Provisorische auswertung Token geloescht
        if (pEvent.getTypedParameter().getTaskState() == TaskState.OK) {

          // Freeing the slot first lets a queued task start before the logout event goes out.
          TaskControl.getDefault().freeTask(pEvent.getTypedParameter().getTask(), this);

          // Logout senden
          BaseParam _param = new BaseParam();
          _param.setCommandType(CommandTypes.LOGOUT);
          EventBus.getDefault().post(new SimpleEvent(_param));
        }
      }
    } catch (Throwable pException) {
      Log.e(getClass().getName(), "Fehler bei Nachbearbeitung des Tasks", pException);
    }
  }
}
