package com.obnedor.inputs;

import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Base of the light-weight actions that input components install: an Action that is known by its
 * name and holds no other values and no listeners.
 */
public abstract class UIAction implements Action {

  private final String name;

  public UIAction(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public Object getValue(String key) {
    return NAME.equals(key) ? name : null;
  }

  @Override
  public void putValue(String key, Object value) {
  }

  @Override
  public void setEnabled(boolean b) {
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
  }
}
