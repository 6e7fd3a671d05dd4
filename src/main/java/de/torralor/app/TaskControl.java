package de.torralor.app;

import android.content.Context;
import android.os.AsyncTask;

import de.torralor.app.mybrunner.tasks.BaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton Control fuer die sequentielle Versarbeitung ohne Uebersteuerung
 */
public final class TaskControl {

  /**
   * volatile makes the double-checked locking in getDefault hand out a fully built instance.
   */
  private static volatile TaskControl sDefaultInstance;
  private List<BaseTask> mTaskList = new ArrayList<BaseTask>();
  /**
   * At most five tasks are tracked as running. Further tasks wait in mTaskList in the order they
   * were added.
   */
  private static final int sMaxRunningTask = 5;
  /**
   * Always null. Passing it to doStartNextTask means "take the first queued task".
   */
  public static final BaseTask sNextTask = null;
  private List<BaseTask> mRunningTaskList = new ArrayList<BaseTask>();

  private TaskControl() {
  }

  public static TaskControl getDefault() {

    if (sDefaultInstance == null) {
      synchronized (TaskControl.class) {
        if (sDefaultInstance == null) {
          sDefaultInstance = new TaskControl();
        }
      }
    }
    return sDefaultInstance;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    try {
      mTaskList.clear();
    } finally {
      for (BaseTask _task : mRunningTaskList) {
        // Running tasks are cancelled without interrupting their threads.
        _task.cancel(false);
      }
      mRunningTaskList.clear();
    }
  }

  /**
   * Fuegt einen Task der Liste hinzu
   *
   * @param pTask
   */
  private synchronized void addToCache(BaseTask pTask) {
    // A task already in the queue, by equals, is not added a second time.
    if (!mTaskList.contains(pTask)) {
      mTaskList.add(pTask);
    }
  }

  /**
   * Entfernt einen Task aus der Liste
   *
   * @param pTask
   */
  private synchronized void removeFromCache(BaseTask pTask) {
    if (mTaskList.contains(pTask)) {
      mTaskList.remove(pTask);
    }
  }

  /**
   * Fuegt etwas zur Liste der laufenden Tasks
   *
   * @param pTask
   */
  private synchronized void addToRunning(BaseTask pTask) {
    if (!mRunningTaskList.contains(pTask)) {
      mRunningTaskList.add(pTask);
    }
  }

  /**
   * Entfernt etwas aus der Liste der laufenden Tasks
   *
   * @param pTask
   */
  private synchronized void removeFromRunning(BaseTask pTask) {
    if (mRunningTaskList.contains(pTask)) {
      mRunningTaskList.remove(pTask);
    }
  }

  /**
   * Prueft ob der Task im Cache liegt, wenn ja wird das Flag gesetzt und er
   * aus der Liste entfernt
   *
   * @param pTask
   * @return
   */
  public synchronized boolean isTaskInCache(BaseTask pTask) {
    boolean _final = false;

    // Returns true at most once for each queued task, because the task is removed here.
    if (mTaskList.contains(pTask)) {
      // aus Liste entfernen und Flag setzen
      removeFromCache(pTask);
      _final = true;
    }

    return _final;
  }

  /**
   * Befreit einen Task in der Liste der laufenden Tasks
   *
   * @param pTask
   */
  public synchronized void freeTask(BaseTask pTask, Context pContext) {
    // Starts at most one queued task, and always with the thread pool executor.
    removeFromRunning(pTask);

    // Nachfolger starten
    doStartNextTask(sNextTask, pContext, true);
  }

  /**
   * Registriert einen Task
   */
  public synchronized void doRegisterTask(BaseTask pTask, Context pContext, boolean pInParallel) {

    // Pruefen ob noch ein Slot frei ist
    if (mRunningTaskList.size() < sMaxRunningTask) {

      // Task in Liste und starten
      addToRunning(pTask);
      // The task is counted as running before the start is tried. If it needs internet and the
      // device is offline, it is not executed and its slot is freed again.
      doStartNextTask(pTask, pContext, pInParallel);
    } else {
      // Task zum Aufheben in die Liste
      addToCache(pTask);
    }
  }

  /**
   * Liefert true, wenn mind noch ein Task laeuft
   *
   * @return
   */
  public synchronized boolean isTaskRunning() {
    return (mRunningTaskList.size() > 0);
  }

  /**
   * Beendet den Cache komplett, sprich alle Task werden abgebrochen
   */
  public synchronized void killThemAll() {
    mTaskList.clear();

    for (BaseTask _task : mRunningTaskList) {
      // This only sets the flag. The tasks are then dropped from tracking, so a later freeTask for
      // them starts a queued task without removing anything.
      _task.setInternalCancelled(true);
    }

    mRunningTaskList.clear();
  }

  /**
   * Startet den naechsten Task
   */
  public synchronized boolean doStartNextTask(BaseTask pTask,
                                              Context pContext,
                                              boolean pInParallel) {

    // A null check by reference. A non-null task skips the queue and the slot check.
    if (pTask == sNextTask) {
      // welchen starten
      if ((mRunningTaskList.size() < sMaxRunningTask)
          && (mTaskList.size() > 0)) {
        // Easy, nimm den ersten und starte...
        pTask = mTaskList.get(0);
        // The task moves from the queue to running before the online check. If it cannot start it
        // is dropped, and its slot is freed again.
        addToRunning(pTask);
        removeFromCache(pTask);
      } else {
        // Kein Task zum Starten
        pTask = null;
      }
    }

    // Pruefen ob was gefunden wurde
    if ((pTask != null)
        && (isOnline(true, pContext)
        || (!pTask.isNeedsInternet()))) {
      // Wegwerfen!
      if (pInParallel) {
        // An AsyncTask can only be executed once, so registering the same task object again
        // throws.
        pTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
      } else {
        // AsyncTask.execute uses the default executor, which runs tasks one at a time.
        pTask.execute(new String[0]);
      }
      return true;
    }

    if (pTask != null) {
      removeFromRunning(pTask);
    }
    return false;
  }

  /**
   * Prueft ob online eine netzwerkverbindung besteht
   *
   * @return true wenn online ansonsten false
   */
  private boolean isOnline(boolean pShowMeldung, Context pContext) {
    return CommonSupport.isOnline(pContext, pShowMeldung);
  }
}
