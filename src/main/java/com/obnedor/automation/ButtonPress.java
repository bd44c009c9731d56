package com.obnedor.automation;

import com.obnedor.ContentPane;
import com.obnedor.EButton;

import java.awt.Component;

/**
 * Simulates the pressing of a button.
 * 
 */
public class ButtonPress implements Actionable {

  private String buttonID;

  /**
   * Constructor for the class.
   * @param buttonID The UID of the button 
   */
  public ButtonPress(String buttonID) {
    this.buttonID = buttonID;
  }

  /**
   * Runs the Action for the class and returns the result
   * @param context The Automation context for the action.
   * @return An empty string when the button was pressed.
   * @throws SolarRobotException If the button cannot be found or the component is not a button.
   */
  @Override
  public Object runAction(AutomationContext context) throws SolarRobotException {
    // buttonID is matched against the help ID or the component name.
    Component c = AutomationTools.findComponent(context.getContent(), buttonID);
    if (c == null) {
      ContentPane pane = context.getContent();
      throw new SolarRobotException(String.format("Unable to find button: %s in class %s with title \"%s\"", buttonID, pane.getClass().toString(), pane.getTitle()));
    }
    // Only EButton is accepted; any other component type raises an exception even if it can be
    // clicked.
    if (c instanceof EButton) {
      ((EButton)c).doClick();
    } else {
      throw new SolarRobotException("The component found is not of type button");
    }
    // An empty string tells the caller the press succeeded.
    return "";
  }

  /**
   * Accessor for the buttonID property.
   * @return  the buttonID
   */
  public String getButtonID() {
    return buttonID;
  }

  /**
   * Mutator for the buttonID property.
   * @param buttonID  the buttonID to set.
   */
  public void setButtonID(String buttonID) {
    this.buttonID = buttonID;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "Press Button: "+buttonID;
  }    
}
