/*
 * Edits one record of REPORT.CATEGORIES, keyed by the category id, where attribute 1 is the title
 * and attribute 2 the description. Entering an id loads that record into the form, and any other
 * edit marks the form as changed. The File menu saves, deletes or exits, and windowCloseAllowed
 * offers to save unsaved edits before the window closes.
 */
package com.obnedor.reports.export.util;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JSeparator;

public class ReportCategoryMaintenance extends ContentPane {
	protected String id="";
	/**
	 * Set by any edit outside the id field and cleared by save or delete; it decides whether
	 * closing offers to save.
	 */
	protected boolean changed=false;
	protected InputField idField, titleField;
	protected TextAreaInput descField;
	
	public ReportCategoryMaintenance(String id) {
		super("Report Category Maintenance");
		this.id = id;
	}
	
	@Override
	public void initContent() {
		idField = new InputField("id", new Validation("REPORT.CATEGORIES,1", ""), -1, true);
		idField.addInputChangeListener(this);
		titleField = new InputField("title", null, -1, true);
		titleField.addInputChangeListener(this);
		descField = new TextAreaInput("desc", 4, 80);
		descField.addInputChangeListener(this);
		
		addIDOnlyComponent(titleField);
		addIDOnlyComponent(descField);
		
		InputPanel p = new InputPanel();
		p.add("Category ID", idField);
		p.add("", new JSeparator(JSeparator.HORIZONTAL));
		p.add("Category Title", titleField);
		p.add("Description", descField);
		
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// The pane opens in id-only mode, and display leaves that mode only once an id is known.
		setIDOnly(true);
		display();
	}
	
	
	protected void display() {
		// An empty id loads nothing, so the form keeps waiting for an id.
		if(!id.equals("")) {
			EDynArray data = Tools.readRecord("REPORT.CATEGORIES", id);
			// A missing record gives a blank title and description, so a new category can be
			// entered under that id.
			if(data == null)
				data = new EDynArray();
			idField.setValue(id);
			titleField.setValue(data.toString(1));
			descField.setID(data.toString(2));
			setIDOnly(false);
		}
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if(e.getSource().equals(idField)) {
			id = idField.getID();
			display();
		}
		else {
			changed = true;
		}
	}
	
	
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, false, true);
		menus[0].addExitItem(this);
		return menus;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("Save")) {
			save();
		}
		else if(e.getActionCommand().equals("Delete")) {
			int opt = EclipseOptionPane.showConfirmDialog("delete", this, "Are you sure you want to delete this Report Category?");
			if(opt == EclipseOptionPane.OK_OPTION) {
				// changed is cleared so that windowCloseAllowed does not offer to save the deleted
				// record.
				Tools.deleteRecord("REPORT.CATEGORIES", id);
				changed = false;
				closeWindow();
			}
		}
		else if(e.getActionCommand().equals("Exit")) {
			closeWindow();
		}
	}
	
	protected void save() {
		// A fresh array is written, so the stored record ends up with only the title and
		// description attributes.
		EDynArray data = new EDynArray();
		data.set(1, titleField.getID());
		data.set(2, descField.getID());
		Tools.writeRecord("REPORT.CATEGORIES", id, data);
		changed = false;
	}
	
	
	@Override
	public boolean windowCloseAllowed() {
		if(changed) {
			// Yes saves and then closes, no closes without saving, and any other answer keeps the
			// window open with the edits.
			int opt = EclipseOptionPane.showSaveDialog(this);
			if(opt == EclipseOptionPane.YES_OPTION) {
				save();
				return true;
			}
			else if(opt == EclipseOptionPane.NO_OPTION)
				return true;
			else
				return false;
		}
		return true;
	}

}
