/*
 * Holds the AWT robot and the content pane that actions work on. It uses its own monitor so a
 * thread waiting for the content to become ready can be woken early by notifyAction instead of
 * sleeping for the full timeout.
 */
package com.obnedor.automation;

import com.obnedor.ContentPane;

import java.awt.Robot;

/**
 * Automation context provides an AWT Robot object, a ContentPane reference, and a mechanism to
 * communicate with different threads working concurrently. Actions operate within automation context.
 * 
 */
public class AutomationContext {
  private java.awt.Robot robot;
  private ContentPane content;
  
  public AutomationContext(Robot robot, ContentPane content) {
    super();
    this.robot = robot;
    this.content = content;
  }
  
  public ContentPane getContent() {
    return content;
  }
  public void setContent(ContentPane content) {
    this.content = content;
  }
  public Robot getRobot() {
    return robot;
  }
  public void setRobot(Robot robot) {
    this.robot = robot;
  }
  
  /**
   * Waits on this object for up to timeout milliseconds and returns early when notifyAction is
   * called. An interruption is swallowed.
   */
  public void suspendAction(long timeout) {
    synchronized(this) {
      try {
        wait(timeout);
      } catch (Exception e) {} 
    }
  }
  
  public void notifyAction() {
    synchronized(this) {
      try {
        notify();
      } catch (Exception e) {} 
    }    
  }
  
  /**
   * The content counts as ready only when no messages are showing, no glass pane is visible, and
   * it is not busy. Its busy state must also have last changed more than 95 ms ago.
   */
  public boolean isContentReadyForAction() {
    boolean glassPaneVisible =  ( content.getGlassPane()!=null && content.getGlassPane().isVisible());
    return !content.hasMessagesShowing() && 
           !glassPaneVisible &&
           !content.isBusy() &&
           ( (System.currentTimeMillis()-content.getBusyUpdatedTime())>95);
  }
  
  public void sleep(int milliseconds) {
    robot.delay(milliseconds);
  }
}
