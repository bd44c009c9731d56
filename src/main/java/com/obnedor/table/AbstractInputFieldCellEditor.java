package com.obnedor.table;

import com.obnedor.EComponent;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;

import java.awt.Component;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Cell editor backed by an InputField.
 * Listens to the field's popup menu to switch the enter key binding while the popup is shown.
 */

public abstract class AbstractInputFieldCellEditor extends AbstractEclipseCellEditor implements PopupMenuListener
{
   protected InputField input;

   public void setInputField(InputField field)
   {
      // The editor registers itself so the popup can switch how Enter is handled; calling this
      // twice adds the listener twice.
      input = field;
      input.addPopupMenuListener(this);
      input.setTableCellEditor(this);
   }
   /**
    * Returns the input field.
    */
   @Override
   public Component getEditor() {
      if (input == null) {
         throw new IllegalStateException("InputField has not been set");
      }
      return input;
   }

   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
      // Focus parent is set on every call and expects the table to be an EComponent; any other
      // table type fails the cast.
      Component result = super.getTableCellEditorComponent(table, value, isSelected, row, col);
      input.setFocusParent((EComponent)table);
      return result;
   }

  /**
   * Returns the value of the input field
   */
   @Override
   public Object getCellEditorValue() {
      // The internal value is passed through Tools.lower with level 2 before it goes back to the
      // table.
      return Tools.lower(input.internalGetValue(), 2);
   }

   /**
    * Implements the PopupMenuListener interface
    */
   public void popupMenuWillBecomeVisible(PopupMenuEvent e)
   {
      //restore the original enter action while the popup is shown
    getEditorInputMap().put(enter_keystroke, orig_enter_action_key);
   }

   /**
    * Implements the PopupMenuListener interface
    */
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
   {
      //enter passes up to the table again
    getEditorInputMap().put(enter_keystroke, "does-not-exist");
   }

   /**
    * Implements the PopupMenuListener interface
    */
   public void popupMenuCanceled(PopupMenuEvent e)
   {
   }

    protected InputMap getEditorInputMap()
    {
        // This assumes the editor component is a JComponent; the Enter rebinding applies only to
        // its focused InputMap.
        return ((JComponent) input.getEditor().getEditorComponent()).getInputMap(JComponent.WHEN_FOCUSED);
    }
}
