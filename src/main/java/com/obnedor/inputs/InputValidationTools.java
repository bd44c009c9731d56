/*
 * Static helpers that find the focused InputField inside a container and validate it.
 * getUnvalidatedFocusedField locates the field. findAndDoInputValidation runs its validation and,
 * for table cell editors, lets the owning table decide whether focus may be released.
 */
package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EFocusHandler;
import com.obnedor.table.EclipseTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;

import javax.swing.AbstractCellEditor;
import javax.swing.event.CellEditorListener;

public class InputValidationTools {

	private InputValidationTools() {}

	public static int findAndDoInputValidation(Container pane) {
		return findAndDoInputValidation(pane, false);
	}

	/**
	 * Returns 0 when no field needs validation or the field is an initial ID field. Otherwise it
	 * returns the validation result, which is replaced by the table's canReleaseFocus result when
	 * validation gave 0 for a cell editor.
	 */
	public static int findAndDoInputValidation(Container pane, boolean transferFocus) {
		int val = 0;
		InputField field = getUnvalidatedFocusedField(pane);
		if (field != null) {
			if ( ! field.isInitialIDField()) {
				try {
					// The same-thread flag is reset in finally, so an exception does not leave the
					// field in that mode.
					field.setValidationOnSameThread(true);
					val = field.doValidation(false, transferFocus);
					if (val == 0) {
						if (field.isTableCellEditor()) {
							AbstractCellEditor editor = field.getTableCellEditor();
							CellEditorListener[] listeners = editor.getCellEditorListeners();
							// If several EclipseTable listeners are registered, the last one's
							// answer wins.
							for (CellEditorListener listener : listeners) {
								if (listener instanceof EclipseTable) {
									val = ((EclipseTable)listener).canReleaseFocus(null, false, false);
								}
							}
						}
					}
				}
				finally {
					field.setValidationOnSameThread(false);
				}
			}
		}
		return val;
	}

	public static boolean doInputValidation(InputField field) {
		return EFocusHandler.transferFocus(field, false, true);
	}

	public static boolean focusedFieldShouldBeValidated(ContentPane pane) {
		return getUnvalidatedFocusedField(pane) != null;
	}

	public static InputField getUnvalidatedFocusedField(Container pane) {
		InputField validateField = null;
		boolean validate_ok = true;
		Component fromComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (fromComp instanceof EComponent && pane.isAncestorOf(fromComp) && fromComp != null && fromComp instanceof InputFieldEditor) {
			if (validate_ok) {
				InputField field = ((InputFieldEditor)fromComp).getInputField();
				// A visible popup is hidden even when the field turns out not to need validation;
				// focusedFieldShouldBeValidated has the same side effect.
				if (field.isPopupVisible()) {
					field.getPopupMenu().setVisible(false);
				}
				validate_ok = ! field.shouldValidateField();
				if (!validate_ok)
					validateField = field;
			}
		}
		return validateField;
	}
}
