package com.obnedor.maintenance.pdw;

import com.obnedor.inputs.EclipseRadioButtonGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the button values of an EclipseRadioButtonGroup to IDs, so that the group can be read and set
 * either by button value or by ID.
 */
class EclipseRadioButtonGroupMapper {
  private EclipseRadioButtonGroup buttonGroup;
  private HashMap<String, String> items;

  /**
   * Constructor which assigns values to the internal variables.
   *
   * @param items       - The Map whose keys are button values and whose values are the matching IDs
   * @param buttonGroup - The Button Group to which to map the items (ID, value)
   */
  public EclipseRadioButtonGroupMapper(HashMap<String, String> items, EclipseRadioButtonGroup buttonGroup) {
    this.items = items;
    this.buttonGroup = buttonGroup;
  }

  /**
   * Get the ID mapped to the selected button.
   */
  public String getID() {
    // Returns null when no button is selected or the selected value has no entry in the map.
    return items.get(buttonGroup.getValue());
  }

  /**
   * Get the value of the button group
   */
  public String getValue() {
    return buttonGroup.getValue();
  }

  /**
   * Set the value of the button group according to the ID
   */
  public void setID(String id) {
    // Reverse lookup by linear scan; if two buttons map to the same ID, the one chosen depends on
    // HashMap iteration order.
    for (Map.Entry<String, String> entry : items.entrySet()) {
      // A null ID in the map throws here.
      if (entry.getValue().equals(id)) {
        buttonGroup.setSelectedButton(entry.getKey());
        // An ID with no match leaves the current selection unchanged.
        return;
      }
    }
  }

  /**
   * Set the value of the button group
   */
  public void setValue(String value) {
    buttonGroup.setSelectedButton(value);
  }

}
