/*
 * A standalone window that edits the CONTROL record STATEMENT.DFLT.SETTINGS, whose attributes 1 to
 * 3 hold the statement subtotal method, the page break option and the parent/child statement type.
 * initContent builds the three choice inputs and the button row. When the frame opens, loadData
 * reads the record and fills the inputs, and dataChanged is cleared afterwards. Each later input
 * change sets dataChanged, and Save calls saveData only then; saveData writes only when the
 * rebuilt record differs from the one read, after asking for a reason. getReturnValue reports
 * dataChanged to the caller as "true" or "false".
 */
package com.obnedor.maintenance.control.dialog;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ESeparator;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ParentStatementMaint extends ContentPane implements ControlParameterEditor {

	private static final long serialVersionUID = 2924271865868110911L;

	private Logger logger = Logger.getLogger(ParentStatementMaint.class);

	private InputField	parentOrChildStatement;
	private InputField	subtotalMethod;
	private InputField	paginateOption;
	/**
	 * Set by any input change and cleared on open and on Cancel; its text is the window's return
	 * value.
	 */
	private boolean		dataChanged;
	/**
	 * Holds the record as read in loadData; saveData uses it for the equality check and passes it
	 * to Tools.updateRecord. It stays empty when the read fails.
	 */
	private EDynArray 	oldRecord;

	private final	String	controlID = "STATEMENT.DFLT.SETTINGS";

	@Override
	public void initContent() {
		setTitle("Default Parent And Subtotal Settings For Statements");
		createInputs();
		setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));
		setLayout(new BorderLayout());
		add(createOptionPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}
	
	@Override
	public String getReturnValue() {
		return Boolean.toString(dataChanged);
	}
	
	@Override
	public void initValues(String id, String display, EDynArray cmp_rec, boolean viewOnly) {
	}

	private void createInputs() {
		boolean enableEverything = true;
		
		// The three inputs are editable only when STATEMENT.ADV.OPTIONS reads as true.
		EDynArray enableState = Tools.readControlRecord("STATEMENT.ADV.OPTIONS");
		enableEverything = enableState.toBoolean();
		
		EDynArray	options = new EDynArray();
		options.set(1, 1, "Parent");
		options.set(1, 2, "Child");
		options.set(1, 3, "Both");

		parentOrChildStatement = new InputField("parent_child_stmt", new DataValidation(options), 6, false);
		parentOrChildStatement.setPreferredWidth(7);
		parentOrChildStatement.addInputChangeListener(this);
		addViewOnlyComponent(parentOrChildStatement);
		parentOrChildStatement.setEditable(enableEverything);

		EDynArray	options1 = new EDynArray();
		options1.set(1, 1, "Bill-To");
		options1.set(1, 2, "Ship-To");
		options1.set(1, 3, "Bill-To/Ship-To");
		options1.set(1, 4, "None");

		subtotalMethod = new InputField("subtotal_stmt", new DataValidation(options1), 15, false);
		subtotalMethod.setPreferredWidth(16);
		subtotalMethod.addInputChangeListener(this);
		addViewOnlyComponent(subtotalMethod);
		subtotalMethod.setEditable(enableEverything);

		EDynArray	options2 = new EDynArray();
		options2.set(1, 1, "Bill-To");
		options2.set(1, 2, "Bill-To/Ship-To");
		options2.set(1, 3, "None");

		paginateOption = new InputField("pagebreak_stmt", new DataValidation(options2), 15, false);
		paginateOption.setPreferredWidth(16);
		paginateOption.addInputChangeListener(this);
		addViewOnlyComponent(paginateOption);
		paginateOption.setEditable(enableEverything);
	}

	/**
	 * Lays out a grid with labels in column 1 and inputs in column 3. Column 2 holds only the
	 * 20-pixel strut on row 2, which sets the gap between them. The rows run: subtotal, strut,
	 * page break, separator, statement type.
	 */
	private Container createOptionPanel() {
	    JPanel p = new JPanel(new GridBagLayout());
	    GridBagConstraints gc = new GridBagConstraints();

	    gc.anchor = GridBagConstraints.BASELINE_LEADING;
	    gc.insets = new Insets(0, 0, 5, 0);
	    gc.gridx = 1;
	    gc.gridy = 1;

	    gc.weightx = 1;
	    gc.weighty = 0;
	    gc.fill = GridBagConstraints.BOTH;

	    gc.gridwidth = 1;
	    
	    gc.weightx = 0;
	    p.add(new JLabel("Statement Subtotals"), gc);

	    gc.gridx++;
	    gc.gridx++;
	    
	    
	    gc.weightx = 1;
	    p.add(subtotalMethod, gc);
	    
	    gc.gridwidth = 1;
	    gc.gridx = 2;
	    gc.gridy++;
	    
	    gc.weightx = 0;
	    p.add(Box.createHorizontalStrut(20), gc);
	    
	    
	    
	    gc.weightx = 1;
	    gc.gridy++;
	    gc.gridx=1;
	    
	    gc.weightx = 0;
	    p.add(new JLabel("Page Break On"), gc);

	    gc.gridx++;
	    gc.gridx++;
	    gc.weightx = 1;
	    p.add(paginateOption, gc);
	    
	    gc.gridy++;
	    gc.gridx=1;
	    gc.weightx = 0;
	    // REMAINDER lets the separator span every column to the end of its row; gridwidth is reset
	    // to 1 right after, so later cells take one column.
	    gc.gridwidth = GridBagConstraints.REMAINDER;
	    p.add(new ESeparator("Parent Statements"), gc);

	    gc.gridwidth = 1;
	    
	    gc.gridy++;
	    gc.gridx=1;
	    gc.weightx = 0;
	    p.add(new JLabel("Statement Type"), gc);
	    gc.gridx++;
	    gc.gridx++;
	    gc.weightx = 1;
	    p.add(parentOrChildStatement, gc);
	    
	    return p;
	}

	private Container createButtonPanel() {
		JPanel p = new JPanel();

		EButton b = new EButton("SAVE_BUTTON", "Save");
		b.setMnemonic('S');
		b.addActionListener(this);
		p.add(b);
		b = new EButton("CANCEL_BUTTON", "Cancel");
		b.setMnemonic('C');
		b.addActionListener(this);
		p.add(b);
		b = new EButton("LOG_BUTTON", "View Log");
		b.setMnemonic('L');
		b.addActionListener(this);
		p.add(b);

		return p;
	}

	public void frameOpened(EclipseFrameEvent evt) {
	    loadData();
	    // Clearing the flag after loadData keeps any change events raised while the inputs are
	    // filled from counting as user edits.
	    dataChanged = false;
	    subtotalMethod.requestFocusInWindow();
	}

	public void actionPerformed(ActionEvent evt) {
		String	cmd = evt.getActionCommand();

		// The commands compared here are the texts given to the buttons in createButtonPanel. Save
		// closes the window even when nothing was written or the reason prompt was declined.
		if (cmd.equals("Save")) {
			if(dataChanged)
				saveData();
			closeWindow();
		} 
		else if (cmd.equals("Cancel")) {
			// Cancel clears the flag so that getReturnValue reports false.
			dataChanged = false;
			closeWindow();
		} 
		else if (cmd.equals("View Log")) {
			
			MaintenanceLog maintLog = new MaintenanceLog("CONTROL", "STATEMENT.DFLT.SETTINGS", "Parent Statement And Subtotal Options");
			EclipseWindowController.showDialog(this, maintLog, true);
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		dataChanged = true;
	}

	private void loadData() {
		EDynArray	settings = new EDynArray();
		oldRecord = new EDynArray();
		
		try {
			// The subroutine takes five arguments: the file name goes in 0 and the key in 1. On
			// return, 3 holds the record and 4 an error text, which is empty on success.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.RECORD", 5);

			subr.setArg(0, "CONTROL");
			subr.setArg(1, controlID);
			subr.call();

			String	err = subr.getArg(4);
			if (err.equals("")) {
				settings.setValue(subr.getArg(3));
				oldRecord.setValue(subr.getArg(3));
			} else {
				// On an error text or an exception, both records stay empty. The defaults below
				// still fill the inputs, and oldRecord stays empty for the later comparison.
				logger.error("Error reading settings: " + err);
			}
		} 
		catch (Exception e) {
			logger.error("Error reading settings", e);
		}

		// Empty attributes fall back to None for subtotals and page break, and to Both for the
		// statement type.
		if (settings.toString(1).isEmpty())
			settings.set(1, "None");
		if(settings.toString(2).isEmpty())
			settings.set(2, "None");
		if(settings.toString(3).isEmpty())
			settings.set(3, "Both");
		
		subtotalMethod.setValue(settings.toString(1, 1));
		paginateOption.setValue(settings.toString(2, 1));
		parentOrChildStatement.setValue(settings.toString(3, 1));
	}

	private void saveData() {
		EDynArray	newRecord;
		StringBuffer 	reason; 
		int		reasonRetVal;

		newRecord = new EDynArray();
		reason = new StringBuffer();
		
		newRecord.set(1, subtotalMethod.getID());
		newRecord.set(2, paginateOption.getID());
		newRecord.set(3, parentOrChildStatement.getID());
		
		// An unchanged record returns before the reason prompt, so no update is written.
		if(newRecord.equals(oldRecord))
			return;
		
		reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Statement Settings Change Reason", this, false, reason);
		if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
			String changeReason = reason.toString();
			// An empty reason is replaced by ** before the update; any answer other than YES
			// writes nothing.
			if(changeReason.equals("")) 
				changeReason = "**";
			Tools.updateRecord(this, controlID, newRecord, oldRecord, false, changeReason, "CONTROL", false, true);
			reasonRetVal = 3;
		}
		
	}
}
