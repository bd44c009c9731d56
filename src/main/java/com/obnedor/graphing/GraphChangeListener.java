package com.obnedor.graphing;

import java.util.EventListener;

/**
 * An interface for those interested in knowing when graph option values
 * change.
 *
 * @see GraphOptions
 *
 */
public interface GraphChangeListener extends EventListener
{
  /**
   * Call back to tell the listener that a change has been made
   * @param   source  The source (or scope) of the setting that changed
   * @param   option  The setting that changed
   * @param   value   The new value of the setting
   */
  public abstract void stateChanged(Object source, int option, Object value);
}
