/*
 * Builds a DataValidation from an array of Validatable items, passing their IDs and display
 * strings as two parallel value lists in attribute 1, in array order, and keeps the array for
 * getValues.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;

public class GenericValidation extends DataValidation {
  private Validatable[] values;
  
  public GenericValidation(Validatable[] values) {
    super(GenericValidation.parseIDsToEArray(values),
        GenericValidation.parseDispsToEArray(values));
    this.values = values;
  }
  
  public Validatable[] getValues() {
    return values;
  }
  
  public static EDynArray parseIDsToEArray(Validatable[] objects) {
    EDynArray list = new EDynArray();
    for(Validatable val: objects) {
      // Appends a value to attribute 1, so item n's ID and display string share position n.
      list.append(1, val.getID());
    }
    return list;
  }
  
  public static EDynArray parseDispsToEArray(Validatable[] objects) {
    EDynArray list = new EDynArray();
    for(Validatable val: objects) {
      list.append(1, val.getDisplayString());
    }
    return list;
  }
}
