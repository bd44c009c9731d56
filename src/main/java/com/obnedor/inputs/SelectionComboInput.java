package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.Tools;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * <p>
 * SelectionComboInput is used to provide a combo box for user selection with an associated input field
 * that processes the requested selection. A specific Validation class is assigned to each entry in the
 * list of selection values and the input field uses the Validation of the current selection.
 * </p>
 * <p>
 * SelectionComboInput provides both a ComboBox and an InputField.
 * They can both be extracted using getSelectionBox() and getInputField() respectively.
 * The values that can be retrieved from the selection combo are handled using:
 * 
 * getCurrentSelectionValue(): returns the current value in the combo (i.e. the label of the current selection)
 * getCurrentFieldValue(): returns the value of the input field
 * getCurrentFieldID(): return the current field id value
 * 
 * When the default selection is chosen, the field is cleared and disabled.
 * </p>
 */
public class SelectionComboInput {
	
	private String currentSelection = null;
	
	private JComboBox box;
	private InputField field;
	private EDynArray selections;
	private String default_selection;
	private Validation[] validations;	
	private boolean multi_allowed;
	private String[] multi_titles;
	private MultiInputDialogProperties[] multiProps;
	private String help_id;
	
	
	public SelectionComboInput(String help_id, EDynArray selections, String default_selection, Validation[] vals) {
		this( help_id, selections, default_selection, vals, false, null);
	}
	
	public SelectionComboInput(String help_id, EDynArray selections, String default_selection, Validation[] vals, boolean multi_allowed, String[] multi_titles) {
		this(help_id, selections, default_selection, vals, multi_allowed, multi_titles, null);
	}
	
	public SelectionComboInput(String help_id, EDynArray selections, String default_selection, Validation[] vals, boolean multi_allowed, String[] multi_titles, MultiInputDialogProperties[] multiProps) {
		this.help_id = help_id;
		this.selections = selections;
		this.default_selection = default_selection;
		this.validations = vals;
		this.multi_allowed = multi_allowed;
		this.multi_titles = multi_titles;
		this.multiProps = multiProps;
		
		init();
		
	}
	
	public void setValidationList(EDynArray selections, Validation[] vals) {
		this.selections = selections;
		this.validations = vals;
	}
	
	public EDynArray getSelectionList() {
		return selections;
	}
	
	public Validation[] getValidationList() {
		return validations;
	}
	
	private void init() {
		if (multi_allowed && multi_titles != null) {
			field = new InputField(help_id, new Validation(" ", " "), -1, true, "  ","");		
		} else {
			field = new InputField(help_id, new Validation(" ", " "), -1, true);		
		}
		
		// The field must exist before the box is created, because the box constructor links the
		// field as its right-hand component.
		box = new EComboBox();
		
		box.addActionListener( new ActionListener() { 
			public void actionPerformed (ActionEvent e) {
				String selected = box.getSelectedItem().toString();
				if (currentSelection!=null) {
					// Reselecting the current entry or "Select By" keeps the field's text; any
					// other change clears it.
					if (selected.equals("Select By") || selected.equals(currentSelection))
						setSelectedValue(selected, false);
					else
						setSelectedValue(selected,true);				
				} else
					setSelectedValue(selected,true);
				// Recorded after the update so the next event can tell whether the selection
				// really changed.
				currentSelection = selected;
				box.hidePopup();
			}			
		});
		
		int pos = Tools.locate(default_selection, selections, 0);		
		// A position of zero or less means the default is not one of the selections, so it is
		// added first as an extra entry and the field starts disabled.
		if (pos <= 0) {
			box.addItem(default_selection);
		}
		for (int i=1; i<= selections.dcount();i++) {
			// This compares the whole list, not entry i, so every entry is added whenever the list
			// as a whole differs from the default.
			if (!selections.toString().equals(default_selection)) {
				box.addItem(selections.toString(i));				
			}
		}		
		if (pos <= 0) {
			field.setEnabled(false);
		}
		
	}
	
	public void setSelectedValue(String select_value, boolean set_box_selected, boolean clearField) {
		int pos = Tools.locate(select_value, selections, 0);
		// The default is accepted only when it is outside the list; it clears and disables the
		// field and skips the validation lookup.
		if (select_value.equals(default_selection) && pos <= 0) {
			box.setSelectedItem(select_value);
			field.setValue("");
			field.setEnabled(false);
			return;
		}
		
		// Any other value must be in the list, or this throws before the field or box is touched.
		if (pos <= 0) {
			throw new IllegalArgumentException("Value: " + select_value + " is not in the selection list");
		} 
		if(clearField) {
			field.setValue("");
		}
		if (set_box_selected)
			box.setSelectedItem(select_value);
		// Positions are 1-based, so entry pos uses index pos-1; for example the third selection
		// uses validations[2], multi_titles[2] and multiProps[2]. A position past the validations
		// array keeps the previous validation.
		if (pos-1 >=0 && pos-1 < validations.length) {
			field.setValidation(validations[pos-1]);			
			// multi_titles is indexed without a length check, so it must have at least as many
			// entries as validations.
			if(multi_titles != null) {
				field.setMultipleDialogTitle(multi_titles[pos-1]);
			}
			if(multiProps != null && multiProps[pos-1] != null) {
				field.setMultiInputDialogProps(multiProps[pos-1]);
				field.setMultipleInputFileCode(multiProps[pos-1].getFileCode());
			}
		}		
		field.setEnabled(true);		
		field.requestFocus();
		box.revalidate();
		field.revalidate();
	}
	
	/**
	 * Always updates the box as well; calling this from the box listener sets the item the box
	 * already shows.
	 */
	private void setSelectedValue(String value, boolean clearField) {
		setSelectedValue(value, true, clearField);
	}
	
	public void setCurrentFieldID(String value) {
		field.setValue(value);
	}
	public String getCurrentSelectionValue() {
		return box.getSelectedItem().toString();
	}
	public String getCurrentFieldID() {
		return field.getID();
	}
	public EDynArray getCurrentFieldValue() {
		return field.getValue();
	}
	public Component getSelectionBox() {
		return box;
	}
	public InputField getInputField() {
		return field;
	}
	
	public class EComboBox extends JComboBox implements EComponent {

		private static final long serialVersionUID = 1L;
		private EComponentDelegate delegate = new EComponentDelegate(this);
		
		public EComboBox() {
			delegate.setComponentToRight(field);
			// Marked as a table cell editor so the combo handles keys the way a cell editor does,
			// while isTableCellEditor below reports false to this framework.
			this.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			this.setUI( new EComboUI() );
			this.setFont( new JLabel().getFont());
		}
		
		/**
		 * Overridden so a look-and-feel change keeps the custom arrow button instead of restoring
		 * the default UI.
		 */
		public void updateUI() {			
			setUI(new EComboUI());
		}
		
		public boolean isCurrentFocusOwner() {
			return hasFocus();
		}

		// F10 opens the popup and is then handled as a down arrow key press
		public void processKeyEvent(KeyEvent e) {
			// The key code is rewritten before the superclass handles the event, so F10 also moves
			// the selection down one entry.
			if (e.getKeyCode() == KeyEvent.VK_F10) {
				showPopup();
				e.setKeyCode(KeyEvent.VK_DOWN);
			}
			
			super.processKeyEvent(e);
		}

		public void clearValue() {
		}
		
		public void componentActivated(Object obj) {
		}

		public void componentDeactivated(Object obj) {
		}

		public ContentPane getContentPane() {
			return delegate.getParentContentPane();
		}

		public EComponent getFocusParent() {
			return null;
		}

		public String getHelpID() {
			return help_id;
		}

		public boolean isTableCellEditor() {
			return false;
		}

		public void requestFocus() {
			requestFocusInWindow();
		}

		public int canReleaseFocus(EComponent new_target, boolean help,
				boolean close_window) {
			return 0;
		}

	}	

	public class EComboUI extends BasicComboBoxUI {
		
		protected JButton createArrowButton() {
			// A south-pointing arrow with no background and no shadow, coloured from the current
			// look-and-feel.
			return new BasicArrowButton(BasicArrowButton.SOUTH, null, null, UIManager.getColor("ComboBox.buttonDarkShadow"), UIManager.getColor("ComboBox.buttonHighlight"));
		}
	}		
	
}
