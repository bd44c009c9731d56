/*
 * Callbacks for observers of an EventComponent: end of editing, changes made, start of a drag, and
 * selection.
 */
package com.obnedor.scheduler;

import java.util.EventListener;

public interface EventComponentListener extends EventListener
{
  public void editingStopped(boolean canceled);
  public void changeMade(EventComponent evt, EventChange chg);
  public void dragStarted();
  public void eventSelected(EventComponent evt);
}
