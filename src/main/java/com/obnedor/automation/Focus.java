package com.obnedor.automation;

import com.obnedor.inputs.InputField;

import java.awt.Component;

/**
 * Changes the focus to a requested component, that is being identified by AutoRobot. 
 * 
 * 
 */
public class Focus implements Actionable {
  private String componentID;
  private boolean selectAll = false;
  
  public Focus(String componentID, boolean selectAll) {
    this.componentID = componentID;
    this.selectAll = selectAll;
  }
  
  @Override
  public Object runAction(AutomationContext context) throws SolarRobotException {
    Component c = AutomationTools.findComponent(context.getContent(), componentID);
    if ( c!=null ) {
      // requestFocus does not guarantee focus, and the action returns without checking that the
      // component received it.
      c.requestFocus();
      // selectAll only applies to InputField components; for other types the flag has no effect.
      if ( (c instanceof InputField) && selectAll) {
        ((InputField)c).selectAll();
      }
      return "";
    } else {
      throw new SolarRobotException("Cannot find Component: "+componentID+" in screen :"+context.getContent().getTitle());
    }
  }

  /**
   * Accessor for the ID of the component being selected.
   * @return  the componentID
   */
  public String getComponentID() {
    return componentID;
  }

  /**
   * Mutator for the ID of the component being selected.
   * @param componentID  the componentID to set
   */
  public void setComponentID(String componentID) {
    this.componentID = componentID;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "Focus : "+componentID;
  } 
}
