package com.obnedor.automation;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseWindowController;

import java.awt.AWTException;
import java.awt.Robot;

/**
 * Auto robot is a robot that executes {@link Actionable} actions against a ContentPane.
 * 
 */
public class AutoRobot implements SolarAutomationListener {

  private java.awt.Robot robot;
  /**
   * The default pause after each action is 500 ms.
   */
  private int actionInterval = 500;
  private ContentPane content;
  private AutomationContext automationContext;
  private boolean debug = false;

  // Busy stats
  private long startBusyTime = 0;
  private long totalBusyTime = 0;

  /**
   * Instantiates an AutoRobot object.
   * 
   * @param container The container pane of the AutoRobot
   * 
   * @throws SolarRobotException If something goes wrong
   */
  public AutoRobot(ContentPane container) throws SolarRobotException {
    try {
      robot = new java.awt.Robot();
      // With auto-wait on, each robot event waits until the AWT event queue is idle.
      robot.setAutoWaitForIdle(true);
    } catch (AWTException ex) {
      throw new SolarRobotException("Cannot instantiate java.awt.Robot object");
    }
    content = container;
    // Registers for automation events so that dialog, popup, frame and busy-cursor changes wake a
    // waiting runAction.
    content.addSolarAutomationListener(this);
    automationContext = new AutomationContext(robot, content);
  }

  /**
   * Sets the delay applied after each action is run.
   * 
   * @param miliSecs The number of milliseconds to wait after an action.
   */
  public void setActionInterval(int miliSecs) {
    actionInterval = miliSecs;
  }

  /**
   * If param is true, writes output to System.out
   * 
   * @param debug True or false.
   * 
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /**
   * Returns the container pane of this AutoRobot
   * 
   */
  public ContentPane getContentPane() {
    return content;
  }

  /**
   * Sleeps the Robot for the given number of milliseconds.
   *
   * @param milliseconds The number of milliseconds to sleep this AutoRobot
   */
  public void sleep(int milliseconds) {
    automationContext.sleep(milliseconds);
  }

  private void dLog(String s) {
    if (debug) {
      System.out.println(s);
    }
  }

  /**
   * Waits until the content is ready (or a child dialog is open), runs the action and returns its result.
   * 
   * @param action The Action to be performed.
   */
  public Object runAction(Actionable action) throws SolarRobotException {
    dLog("----->Attempt to run: " + action);
    // Polls in waits of at most 100 ms; notifyAction ends a wait early. An open child dialog
    // counts as ready, because the parent stays blocked while it is showing.
    while (!automationContext.isContentReadyForAction()) {
      if (findChildDialog() != null) {
        break;
      }
      dLog("(((Action:" + action + " waits for content to be ready)))");
      automationContext.suspendAction(100);
    }

    dLog(">>>>>>Executing: " + action);
    if (action instanceof Wait) {
      ((Wait) action).setDebug(debug);
    }
    Object returnValue = action.runAction(automationContext);
    // Pauses for the configured action interval even when the action has failed to raise an
    // exception.
    automationContext.sleep(actionInterval);
    dLog("{{{{" + action + "}}}} complete");
    return returnValue;
  }

  public ContentPane findChildDialog() {
    // Looks for an open dialog window whose parent is this content pane
    EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();
    for (int i = 0; i < fs.length; i++) {
      // Only dialogs whose parent is this pane count; the first match is returned.
      if (fs[i].getParent() == content && fs[i].isDialog()) {
        return fs[i].getContentPane();
      }
    }
    return null;
  }

  @Override
  public void automationEventOccured(SolarAutomationEvent event) {
    // Event IDs 1002, 1003, 1004, 1005 and 1007 (dialog opened, dialog closed, popup opened, frame
    // opened, window opened) wake a waiting action. ID 1001 is the busy-cursor flag.
    if (event.getEventID() == 1002) {
      automationContext.notifyAction();
      dLog("|||Notified-->Dialog Opened|||");
    } else if (event.getEventID() == 1003) {
      automationContext.notifyAction();
      dLog("|||Notified-->Dialog Closed|||");
    } else if (event.getEventID() == 1004) {
      automationContext.notifyAction();
      dLog("|||Notified-->Popup Opened|||");
    } else if (event.getEventID() == 1001) {
      // A null new value for event 1001 would throw during unboxing.
      Boolean newVal = (Boolean) event.getNewValue();
      if (!newVal) {
        automationContext.notifyAction();
        dLog("|||Notified-->Busy Cursor Off|||");
        updateTotalBusyTime();
      } else {
        // Marks the start of a busy period; the matching busy-off event adds its length to
        // totalBusyTime.
        startBusyTime = System.currentTimeMillis();
      }
    } else if (event.getEventID() == 1005) {
      automationContext.notifyAction();
      dLog("|||Notified-->Frame Opened|||");
    } else if (event.getEventID() == 1007) {
      automationContext.notifyAction();
      dLog("|||Notified-->Window Opened By ContentPane|||");
    }
  }

  protected void updateTotalBusyTime() {
    long current = System.currentTimeMillis();
    // Skips the update when no start time was recorded or the clock has not moved forward, so no
    // negative or double-counted time is added.
    if (startBusyTime > 0 && startBusyTime < current) {
      totalBusyTime += (current - startBusyTime);
      startBusyTime = 0;
    }
  }

  public long getTotalBusyTime() {
    return totalBusyTime;
  }

   /**
    * Moves the mouse pointer to the given screen coordinates.
    * 
    * @param x The x coordinate.
    * @param y The y coordinate.
    */
   public void moveMouse(int x, int y)
   {
     automationContext.getRobot().mouseMove(x,y);
   }
}
