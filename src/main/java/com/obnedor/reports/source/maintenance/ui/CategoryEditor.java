/*
 * Edits one Category record in a panel that holds a header with ID, title and description fields,
 * plus an authorization-key field. loadData copies record fields 1, 2 and 4 into the widgets, and
 * saveData copies them back along with the ID. While editing, each change to the ID field is
 * checked against REP.CATS. The change is reverted when that ID already exists or when the lookup
 * throws. isClosable lets the panel close only once both the ID and the title are filled.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.source.maintenance.Category;

import java.awt.BorderLayout;

public class CategoryEditor extends EditorPanel<Category> implements InputChangeListener{

	private static final long serialVersionUID = 947378916350731600L;
	protected InputField akField;
	protected DataHeaderPanel header =
	    new DataHeaderPanel("", "Category");

	public CategoryEditor() {
		super();
	}
	
	/**
	 * After the superclass disables the panel, the ID field is made editable again, so a disabled
	 * editor still accepts an ID.
	 */
	public void disable() {
		super.disable();
		header.getIdField().setEditable(true);
	}
	
	public InputField getIDField() {
		return header.getIdField();
	}
	
	public void init() {
		akField =
	      new InputField("ak", new Validation("AUTH.KEYS,1", "MCU"), -1, true);
		akField.addInputChangeListener(this);
		header.add("Authorization Key", akField);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		// The header's listener is registered after the auth-key field is added, and it routes ID
		// edits into inputValueChanged.
		header.addInputChangeListener(this);
	}
	
	public void inputValueChanged(InputChangeEvent evt) {
		// Only the header's ID field is checked here; events from any other source are ignored.
		if (evt.getSource().equals(header.getIdField())){
			try {
				// For example, typing an ID that already has a REP.CATS record shows the error and
				// restores the previous ID; a lookup that throws also restores it.
				if (Tools.doesRecordExist("REP.CATS", evt.getNewID())) {
					EclipseOptionPane.showErrorMessage("e1", parent, "Category: " + evt.getNewID() + " already exists. Please choose a different one");
					header.getIdField().setValue(evt.getOldID());					
				}
			} catch (Exception ex) {
				header.getIdField().setValue(evt.getOldID());					
				ex.printStackTrace();
			}
		}
	}
	
	public boolean isClosable() {
		return !header.getIdField().getID().equals("") && !header.getTitleField().getID().equals("");
	}
	
	public void loadData() {
		// Field 1 is the title, 2 the description and 4 the auth key; field 3 is neither read nor
		// written here.
		header.getIdField().setValue(getData().getId());
		header.getTitleField().setValue(getData().getField(1).toString());
		header.getDescField().setID(getData().getField(2).toString());
		akField.setValue(getData().getField(4));
		// A new record gets focus on its ID; an existing record keeps its ID locked and focus goes
		// to the title.
		if(isCreatingNew) header.getIdField().requestFocus();
		else {
			header.getTitleField().requestFocus();
			header.getIdField().setEnabled(false);
		}
	}
	
	public void saveData() {		
		// Each newline in the description becomes char 253, so "a\nb" is stored as 'a', char 253,
		// 'b'.
		getData().setField(2, header.getDescField().getID().replace('\n', (char) 253));
		getData().setId(header.getIdField().getID());
		getData().setField(1, header.getTitleField().getID());
		getData().setField(4, akField.getID());
	}
}
