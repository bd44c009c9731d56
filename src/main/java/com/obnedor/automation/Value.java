/*
 * Looks up a component by ID and copies its visible state into a FieldValue, choosing which fields
 * to fill by the component's type. The instanceof chain runs in a fixed order and the first match
 * wins. A component of none of these types yields a FieldValue with nothing set rather than an
 * error.
 */
package com.obnedor.automation;

import com.obnedor.EList;
import com.obnedor.ETextPane;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

public class Value implements Actionable {
    private String componentID = "";

    public Value( String id ){
        componentID = id;
    }

    public Object runAction( AutomationContext autoContext ) throws SolarRobotException {
        Component comp = AutomationTools.findComponent(autoContext.getContent(), componentID);

        if( comp == null ){
            throw new SolarRobotException(" Component: " + componentID + " cannot be found");
        }

        FieldValue value = new FieldValue();

        if( comp instanceof InputField ){
            InputField f = (InputField)comp;
            value.setDisplay(f.getDisplayString());
            value.setId(f.getID());
            value.setEnabled(f.isEnabled());
            value.setEditable(f.isEditable());
            value.setOverriden(f.isOverriden());
        } else if( comp instanceof AbstractButton ){
            AbstractButton b = (AbstractButton)comp;
            value.setDisplay(b.getText());
            value.setEnabled(b.isEnabled());
            if( comp instanceof JToggleButton ){
                value.setSelected(((JToggleButton) comp).isSelected());
            }
        } else if( comp instanceof ETextPane ){
            ETextPane ePane = (ETextPane)comp;
            value.setEditable(ePane.isEditable());
            value.setEnabled(ePane.isEnabled());
            value.setDisplay(ePane.getText());
        } else if( comp instanceof JTextComponent ) {
            JTextComponent tcomp = (JTextComponent) comp;
            value.setEditable(tcomp.isEditable());
            value.setEnabled(tcomp.isEnabled());
            value.setDisplay(tcomp.getText());
            // For plain text components, the ID and the display are the same text.
            value.setId(tcomp.getText());
        } else if( comp instanceof  EclipseTable ){
            EclipseTable table = (EclipseTable)comp;
            value.setEditable(table.isEditable());
            value.setEnabled(table.isEnabled());
            // Both the ID and the display hold the string form of the table's whole data, not one
            // cell.
            value.setId(table.getData().toString());
            value.setDisplay(table.getData().toString());
        } else if( comp instanceof  EList ){
            EList list = (EList)comp;
            // Lists report editability as their enabled state and leave the ID and display unset.
            value.setEditable(list.isEnabled());
            value.setEnabled(list.isEnabled());
        }

        return value;
    }
}
