/*
 * Assigns a widget template to a user ID or message group through the SOLAR.WIDGET.TEMP.ASSIGN
 * subroutine. When the window opens, it checks the SOLAR.WIDGET.TEMPLATE authorization key and
 * loads the selectable templates into the template field's validation list. The File menu's Save
 * and Next Item entries both run assign. When built with an initial template, the template field
 * is prefilled and locked, and it stays set across assignments. Editing either field sets a
 * changed flag, which makes closing ask whether to assign first.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class WidgetTemplateAssignment extends ContentPane implements ActionListener, InputChangeListener {

	protected InputField userIDField, templateIDField;
	protected DataValidation templateValidation;
	/**
	 * An empty string means no fixed template. The constructor with an argument sets the template
	 * that initContent then locks into the field.
	 */
	protected String initialTemplate = "";
	private boolean changed;
	
	public WidgetTemplateAssignment() {
		super("Widget Template Assignment");
	}
	
	public WidgetTemplateAssignment(String initialTemplate) {
		super("Widget Template Assignment");
		this.initialTemplate = initialTemplate;
	}

	@Override
	public void initContent() {
		templateValidation = new DataValidation(",");
		
		templateIDField = new InputField("template", templateValidation, -1,true);
		
		templateIDField.setPreferredWidth(15);
		if (!initialTemplate.equals("")) {
		    templateIDField.setValue("*SW.TEMPLATE~" + initialTemplate, initialTemplate);
		    templateIDField.setEnabled(false);
		}
		templateIDField.addInputChangeListener(this);
		Validation validation = new Validation("S:VERF.MESSAGE.ID","CALL SEL.CONV.INITIALS") {
			public String[] getValidationModes() {
				return new String[] { "Personal Groups", "Valid Message IDs" };
			}
			public int getDefaultHelpMode() {
				// Returns help mode 0 when the current validation mode is the last listed mode or
				// beyond it, and 1 otherwise. Example: mode 1 gives 1 + 1 = 2 >= 2, so 0; mode 0
				// gives 1 < 2, so 1.
				if (Tools.uniInt(getValidationMode()) + 1 >= getValidationModes().length) {
					return 0;
				} else {
					return 1;
				}
			}
		};
		userIDField = new InputField("userID",validation, -1, true, "Assigned Users","");
		userIDField.addInputChangeListener(this);
		InputPanel p = new InputPanel();
		p.add("Assign Template ID",templateIDField);
		p.add("To User ID/Message Group" , userIDField);
		this.setLayout(new BorderLayout());
		this.add(p,BorderLayout.NORTH);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Save")) {
			assign();
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Next Item")) {
			assign();
		}
		
		
	}
	
	/**
	 * Moves focus to whichever field is empty and stops there. After a successful call the user
	 * is cleared, and the template is cleared only when it is not fixed.
	 */
	protected void assign() {
		if (templateIDField.getID().equals("")) {
			templateIDField.requestFocus();
			return;
		}
		if (userIDField.getID().equals("")) {
			userIDField.requestFocus();
			return;
		}
		// Argument 0 carries the user or group, argument 1 the template. If the call throws, the
		// trace is printed and both fields keep their values.
		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.TEMP.ASSIGN",2);
		sub.setArg(0,userIDField.getID());
		sub.setArg(1, templateIDField.getID());
		try {
			sub.call();
			EclipseOptionPane.showMessageDialog("WidgetTemplateAssigned", this, "Widget template successfully assigned to " + escapeChars(userIDField.getID()));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// Clearing the user readies the form for the next assignment. A fixed template is kept.
		userIDField.setValue("");
		if (initialTemplate.equals("")) {
		    templateIDField.setValue("");
		}
		
	}
	
	/**
	 * Makes a multivalued ID readable in messages. Field marks become spaces, and value and
	 * subvalue marks become commas. Anything longer than 127 characters is cut to 127 and followed
	 * by "...", so a 200-character ID becomes 130 characters.
	 */
	private String escapeChars(String id) {
		id = id.replace(EDynArray.FM, ' ');
		id = id.replace(EDynArray.VM, ',');
		id = id.replace(EDynArray.SVM, ',');
		if (id.length() > 127) {
			id = id.substring(0,127) + "...";
		}
		return id;
	}

	public void inputValueChanged(InputChangeEvent evt) {
		// The flag is never reset. Whether the close prompt appears is limited instead by the
		// non-empty user check in windowCloseAllowed.
		changed = true;
		
	}
	
	/**
	 * Prompts only when something was edited and a user is entered. Yes runs assign and then
	 * allows closing, No closes without assigning, and Cancel keeps the window open.
	 */
	public boolean windowCloseAllowed() {
		if (changed && userIDField.getID()!= null && !userIDField.getID().trim().isEmpty()) {
			int res = EclipseOptionPane.showYesNoCancelDialog("assign_template_prompt", this.getDialogParent(), "Do you want to assign the template to " + escapeChars(userIDField.getID()) + "?");
			if (res == EclipseOptionPane.YES_OPTION) {
				assign();			
			} else if(res == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
			return true;
		}
		return true;
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		if (!Authorization.checkKey("SOLAR.WIDGET.TEMPLATE")) {
			EclipseOptionPane.showAuthorizationError(this);
			this.closeWindow(false);
			return;
		}
		// Arguments 0 and 1 come back as parallel lists of template IDs and display texts, and
		// argument 2 as an error text. A non-empty error is shown and the window is closed.
		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.SELECT.WID.TEMPLATE",3);
		try {
			sub.call();
			EDynArray ids = new EDynArray(sub.getArg(0));
			EDynArray disps = new EDynArray(sub.getArg(1));
			String err = sub.getArg(2);
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("e1",this, err);
				closeWindow(false);
			}
			templateValidation.setDataList(ids,disps);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

		
	}
	
	/**
	 * The item labels match the commands that actionPerformed compares against, so both Save and
	 * Next Item lead to assign.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Next Item",KeyEvent.VK_F5,KeyEvent.VK_PERIOD,this,false, false);
		menus[0].addItem("Save",KeyEvent.VK_S,KeyEvent.VK_S,this,false, false);
		menus[0].addExitItem();
		return menus;
	}
	
	public boolean hasExternalMenus() {
		return true;
	}

}
