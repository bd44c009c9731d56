package com.obnedor.table;

import com.obnedor.Currency;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.Component;

import javax.swing.JTable;

/* EclipseNumberEditor - a cell editor for numeric values
 *
 */
public class EclipseNumberEditor extends AbstractEclipseCellEditor
{
public EclipseNumberEditor(int decimal_places, int mr_conversion, boolean show_all, 
                           Validation validation, boolean negatives_allowed, Currency curr)
{
   super();
   input = new NumberInput("", decimal_places, mr_conversion, show_all, validation, curr);
   input.setNegativesAllowed(negatives_allowed);
   input.setTableCellEditor(this);
}

/**
 * Same as the first constructor, but also passes maxIntegerPlaces to the NumberInput.
 */
public EclipseNumberEditor(int maxIntegerPlaces, int decimal_places, int mr_conversion, boolean show_all, 
                           Validation validation, boolean negatives_allowed, Currency curr)
{
   super();
   input = new NumberInput("", maxIntegerPlaces, decimal_places, mr_conversion, show_all, validation, curr);
   input.setNegativesAllowed(negatives_allowed);
   input.setTableCellEditor(this);
}

/**
 * Uses no Currency by passing null.
 */
public EclipseNumberEditor(int decimal_places, int mr_conversion, boolean show_all,
                           Validation validation, boolean negatives_allowed)
{
   this(decimal_places, mr_conversion, show_all, validation, negatives_allowed, null);
}

public void setMRConversion(int conv)
{
   input.setMRConversion(conv);
}

public void setDecimalPlaces(int dec_places)
{
   input.setDecimalPlaces(dec_places);
}

public void setMRAndDecimalPlaces(int conv)
{
   input.setMRAndDecimalPlaces(conv);
}

/**
 * Sets the conversion first and then the given decimal places, instead of letting the input derive
 * them as the one-argument form does.
 */
public void setMRAndDecimalPlaces(int conv, int dec_places)
{
   input.setMRConversion(conv);
   input.setDecimalPlaces(dec_places);
}

public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
{
   Component result = super.getTableCellEditorComponent(table, value, isSelected, row, col);

   // pass on the Eclipse Component
   input.setFocusParent((EComponent)table);

   return result;
}

public Component getEditor()
{
   return input;
}

public void setValue(Object value)
{
   input.setValue(new EDynArray(Tools.raise(value, 2)));
}

public Object getCellEditorValue()
{
   String result = input.getID();

   if (input.isOverriden())
   {
      result += "\u00fc\u00fc1";
   }

   return result;
}

protected NumberInput input;
}
