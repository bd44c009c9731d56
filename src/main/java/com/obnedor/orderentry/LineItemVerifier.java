package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Verifies that entered item numbers exist among the original line items.
 */
public class LineItemVerifier extends InputVerifier
{
    // Holds all original line items.
    private EDynArray order_items;
    // Input field for the new line items.
    private InputField item_input;
    
    public LineItemVerifier(InputField item_field, EDynArray verf_line_items)
    {
        order_items = verf_line_items;
        item_input = item_field; 
    }
    
    /**
     * Sets the original line items.
     */
    public void setLineItems(EDynArray line_items)
    {
        order_items = line_items;
    }
    
    public boolean verify(JComponent input)
    {
        String text = item_input.getEditor().getText();
        // An empty field passes so the user can leave it without entering items.
        if (text.equals(""))
        {
            return true;
        }    
        // Value marks in the entered text are trimmed and expanded into comma-separated item
        // numbers before being split into attribute 1.
        String comma_items = Tools.trim(text, (char) 253, 4);
        EDynArray line_items = new EDynArray(Tools.expandValueMarks(comma_items));
        // Check each line item number among the original order items.
        int item_count = line_items.dcount(1);
        for (int item = 1; item <= item_count; item++)
        {
            int line_item = line_items.toInt(1, item);
            // An item number with no original line item at that position fails the whole entry, so
            // one unknown number rejects the field.
            if (order_items.equals(1, line_item, ""))
            {
                return false;
            }
        }
        return true;
    }
}
