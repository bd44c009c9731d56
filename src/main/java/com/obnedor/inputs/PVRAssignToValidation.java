/*
 * Builds the fixed choices for an assign-to field from attribute 1 of the PVR.ASSIGN.TOS control
 * record, each value serving as both id and display text.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class PVRAssignToValidation
  extends FixedValueValidation
{
  public PVRAssignToValidation(boolean includeOrderWriter)
  {
    super(getValidatables(includeOrderWriter), "INITIALS,3", "MCU");
  }

  public static Validatable[] getValidatables(boolean includeOrderWriter)
  {
    EDynArray recordData = Tools.readControlRecord("PVR.ASSIGN.TOS");
    EDynArray id_list = recordData.get(1);
    if (includeOrderWriter)
    {
      // Inserted at position 1, so "Order Writer" is listed first.
      id_list.insert(1, 1, "Order Writer");
    }

    Validatable[] validatables = new Validatable[id_list.dcount(1)];
    for (int row = 0; row < validatables.length; row++)
    {
      String id = id_list.toString(1, row + 1);
      validatables[row] = new DataValidatable(id, id);
    }

    return validatables;
  }
}
