package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

/* EclipseInputFieldEditor - Input field for table
   Actually editing of eclipse fields is handled by AbstractInputFieldCellEditor
 */
public class EclipseInputFieldEditor extends AbstractInputFieldCellEditor //editor for table
{
public EclipseInputFieldEditor(Validation validation, int columns, boolean nulls_allowed)
{
   this(validation, columns, nulls_allowed, "", "");
}

public EclipseInputFieldEditor(Validation validation, int columns, boolean nulls_allowed, String multiple_input_title, String file_code)
{
   InputField fld = new InputField("", validation, columns, nulls_allowed, multiple_input_title, file_code);
   setInputField(fld);
}


/** setValue - set the id and display text of the input
 *
 */
public void setValue(Object value)
{
   // Raises the value by 2 levels so that part 1 is the id and part 2 is the display text.
   EDynArray array = new EDynArray(Tools.raise(value.toString(), 2));
   String id = array.toString(1);
   String disp = array.toString(2);
   
   if (! input.allowsMultiples())
   {
      // Character 253 separators become line breaks when the input holds a single value.
      disp = disp.replace((char)253 , '\n');
   }
   
   // With no display text the id is shown instead.
   if (disp.equals(""))
   {
      disp = id;
   }
   
   input.setValue(id, disp);
}

/** setValidation - put in new validation
 * public so that the editor can be updated after instatiation
 */
public void setValidation(Validation newValidation)
{
   input.setValidation(newValidation);
   // The popup listener is added again each time the validation is replaced.
   input.addPopupMenuListener(this);
}
}
