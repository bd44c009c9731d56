package com.obnedor.threading;

import com.obnedor.ContentPane;

/**
 * Eclipse's version of SwingWorker.
 *
 */
public abstract class EclipseThreadWorker<V extends Void> extends EclipseThreadResultsWorker<Void> {

  /**
   * Default constructor
   */
  public EclipseThreadWorker() {
    this(true);
  }

  /**
   * Constructor. 
   * 
   * @param logExceptions
   *          whether exceptions should be logged
   */
  public EclipseThreadWorker(boolean logExceptions) {
    super(logExceptions);
  }

  @Override
  @Deprecated
  public Void getResult() {
    return null;
  }

  @Override
  @Deprecated
  public void runNowWithSwingUI() {
    // A Void worker has no result to block for, so the blocking run methods are refused rather
    // than returning a meaningless null.
    throw new IllegalArgumentException("Must use EclipseThreadResultsWorker if you want to block for a result");
  }
  
  @Override
  @Deprecated
  public void runNowWithFXUI() {
    throw new IllegalArgumentException("Must use EclipseThreadResultsWorker if you want to block for a result");
  }

  @Override
  @Deprecated
  public void runNowWithoutUI() {
    throw new IllegalArgumentException("Must use EclipseThreadResultsWorker if you want to block for a result");
  }

  /**
   * Redeclared abstract so that subclasses must supply run, and they can only return null for
   * Void.
   */
  @Override
  protected abstract Void run();

  /**
   * Wraps a runnable in an EclipseThreadWorker and runs it later with the FX UI.
   * 
   * @param doRun the runnable to run.
   */
  public static void runLaterWithFXUI(Runnable doRun) {
    getWrappedRunnable(doRun).runLaterWithFXUI();
  }

  /**
   * Wraps a runnable in an EclipseThreadWorker and runs it later without a UI.
   * 
   * @param doRun the runnable to run.
   */
  public static void runLaterWithoutUI(Runnable doRun) {
    getWrappedRunnable(doRun).runLaterWithoutUI();
  }
  

  /**
   * Wraps a runnable in an EclipseThreadWorker and runs it later with the Swing UI.
   * 
   * @param doRun the runnable to run.
   */
  public static void runLaterWithSwingUI(Runnable doRun) {
    getWrappedRunnable(doRun).runLaterWithSwingUI();
  }
  

  /**
   * Wraps a runnable in an EclipseThreadWorker and runs it with the given content pane.
   * 
   * @param contentPane the content pane to run with
   * @param doRun the runnable to run.
   */
  public static void runWithContentPane(ContentPane contentPane, Runnable doRun) {
    getWrappedRunnable(doRun).runWithContentPane(contentPane);
  }
  
  /**
   * Adapts a plain Runnable into a worker whose run returns null. Exceptions are logged, because
   * the no-argument constructor passes true.
   */
  private static EclipseThreadWorker getWrappedRunnable(Runnable doRun) {
    return new EclipseThreadWorker() {
      @Override
      protected Void run() {
        doRun.run();
        return null;
      }
    };
  }
  
}  // end of class EclipseThreadWorker
