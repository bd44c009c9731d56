package com.obnedor.customize;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.customize.properties.PropertyConstants;

import java.awt.Container;
import java.util.ArrayList;

/**
 *  Interface for customizable components. 
 */

public interface EclipseCustomizableComponent
{
  /**
   * Kinds of customizable component. InvalidHelpID is not a real component and only marks a screen
   * that has bad help IDs.
   */
  public enum ComponentTypes
  {
    Unknown,
    InputField,
    CheckBox,
    /**
     * Counts as a component type so that bad help IDs can be reported along with the components.
     */
    InvalidHelpID      //Used to indicate when there are bad/invalid help ID's on a screen.
  }
  

  /**
   * Properties that can be customized. The methods below take the separate
   * PropertyConstants.Properties type, not this one.
   */
  public enum Properties
  {
    Disabled,
    Required,
    BackgroundColor,
    ForegroundColor
  }

  /**
   * Describes how this component has been customized.
   * @return Text such as "A script is in use to set the required state of this field.", or an empty string if not customized.
   */
  public String getCustomizationExplanation();
  
  /**
   * 
   * @return The type of component.
   */
  public ComponentTypes getComponentType();
  
  /**
   * 
   * @return The text used to add after the component's description to identify it as being customized.
   */
  public String getCustomizationText();
  
  /**
   * 
   * @return the component ID.
   */
  public String getComponentID();
  

  /**
   * Called when the focus of the component has been regained.
   */
  public void refreshCustomPropertiesOnFocusRegained();
  
  /**
   * Called on any event that may change the component's value (text change, checkbox selected, etc).
   */
  public void refreshCustomPropertiesOnFieldChanged();

  /**
   * Called when the order entry update has been loaded so that any customized properties which rely on it can be evaluated.
   */
  public void refreshCustomPropertiesOnOrderEntryUpdate();

  /**
   * Refreshes the display of the customized disabled state.
   */
  public void refreshCustomDisabledProperty();
  
  /**
   * Refreshes the display of the customized required state.
   * 
   * @param pane The pane this control resides on.
   * @param focusTable While refreshing, this will be the focus component to make sure neighbors are refreshed in the correct order.
   */
  public void refreshCustomRequiredProperty(ContentPane pane, Container focusTable);
  
  /**
   * Refreshes the customized background color property.
   */
  public void refreshCustomBackgroundColorProperty();
  
  /**
   * Refreshes the customized foreground color property.
   */
  public void refreshCustomForegroundColorProperty();
  
  /**
   * Add the EComponent object as a refresh listener of this component.
   * 
   * @param eComponent the EComponent to be added as a listener.
   */
  public void addComponentRefreshListener(EComponent eComponent);
  
  /**
   * Return a list of help IDs that should cause a refresh of this component's runtime properties.
   * 
   * @return An array of help IDs.
   */
  public ArrayList<String> getComponentRefreshHelpIDs();
  
  /**
   * Indicate whether or not this component is allowed to be customizable.
   * @param customizable true if this component can be customized.
   */
  public void setCustomizationAllowed(boolean customizable);
  
  /**
   * @return true if customization can be done on this component.
   */
  public boolean isCustomizationAllowed();
  
  /**
   * Add a property to the "not allowed" list.
   * @param prop The property that may not be customized.
   */
  public void addCustomizationPropertyNotAllowed(PropertyConstants.Properties prop);
  
  /**
   * Get the list of the properties that this component has decided not to allow customization to be done with.
   * @return The properties that may not be customized.
   */
  public ArrayList<PropertyConstants.Properties> getCustomizationPropertiesNotAllowed();
  
  /**
   * Return true if the component will allow the user to define the Customized Required property on the component.
   * @return true if user defined required is allowed.
   */
  public boolean isUserDefinedRequiredAllowed();
  
  /**
   * Copy the help ID that remotely identifies this component to the computer's clipboard.
   */
  public void copyHelpIDToClipboard();
  
  
}
