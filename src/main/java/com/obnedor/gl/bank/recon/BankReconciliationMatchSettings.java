/*
 * Shows and edits the automatic match criteria used by bank reconciliation. initContent fetches
 * the settings record from the owning BankReconciliation with "GET" and copies it into a working
 * record, newSettings. It then builds the input grid and status bar and loads each input from a
 * fixed slot of that record. Each edit writes the input's ID back into its slot, marks the record
 * as changed and refreshes the status-bar messages. The record is sent back with "UPD-MATCH" only
 * from windowCloseAllowed, and only when something changed.
 */
package com.obnedor.gl.bank.recon;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseStatusBar;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Listens both to its own match inputs and to the Ok button, so all edits and the button press
 * come back to this instance.
 */
public class BankReconciliationMatchSettings extends ContentPane implements InputChangeListener, ActionListener {
	private static final long serialVersionUID = 1L;



	/**
	 * Constructor that links to the calling program
	 * @param bnkRec the BankReconciliation instance that opens this window
	 */
	public BankReconciliationMatchSettings(BankReconciliation bnkRec) {
		this.bnkRec = bnkRec;
	}
	
	
    @Override
    public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();  // get the action command
      // Only the Ok button is registered here; any other command falls through and is ignored.
      if (cmd.equals("Ok")) { 
    	 closeWindow();
    	 return;
      } 
    } // end actionPerformed()
	
    
	/**
	 * Writes back only when an edit happened, and clears the flag so a second close check does not
	 * send the same record again; it always returns true, so closing is never blocked.
	 */
	private boolean checkForChanges() {
		if (changedSettings) {
			saveSettings();
			changedSettings = false;
		}
		return true;
	}

	
	@Override
	public void initContent() {
		// Set the title of the interactive dialog window if/when the window comes into view
		setTitle("Bank Reconciliation Match Settings");
		
		// Load the current settings and keep a working copy
		oldSettings = bnkRec.actionOnReconciliationSettings(false, "GET");
		newSettings =  new EDynArray(oldSettings);
		
		// createMatchCriteria creates the inputs and createBottomPanel creates the status labels;
		// refreshContent and checkMatchStatus use both, so they must run after these two calls.
		setLayout(new BorderLayout());
		add(createMatchCriteria(), BorderLayout.NORTH);
		add(createBottomPanel(), BorderLayout.SOUTH);
		refreshContent();
		checkSettings();
		// When the stored weights are blank, the control flag is "1", or the record is view-only,
		// the control checkbox is forced on and marked as changed so the value is saved on close.
		// Because enabledFields starts true, toogleFields then disables every input. Example:
		// weights "2" and "3", control flag "0", not view-only: initialSettings is true and this
		// block is skipped.
		if ((!initialSettings) || viewOnly) {
			useCtrlData.setValue("1");
			newSettings.set(USE_CTRL_VAL, "1");
			changedSettings = true;
			toogleFields();
		}
		
	   
	}
	

	
    
    private JPanel createMatchCriteria() {
    	initMatchFields();

    	JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.WEST;
        amtOsPercInput.setPreferredWidth(13);
        amtOsValueInput.setPreferredWidth(13);
        dateOsValueInput.setPreferredWidth(2);
        gc.gridx = 0; gc.gridy = 0;
        panel.add(new JLabel("Match Priority"), gc);
        gc.gridx = 1; 
        panel.add(new JLabel("Match Type"), gc);
        gc.gridx = 3; 
        panel.add(new JLabel("Over/Short Value"), gc);
        gc.gridx = 4; 
        panel.add(new JLabel("Over/Short Percentage"), gc);
        
        // REMAINDER makes the separator span the whole row; gridwidth goes back to 1 so later
        // cells take one column each.
        gc.gridy = 1; gc.gridx = 0; gc.gridwidth=GridBagConstraints.REMAINDER;
        JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
        panel.add(sep, gc); 
        gc.gridwidth=1;
        
        gc.gridx = 0; gc.gridy=2; 
        JLabel prio = new JLabel("1"); 
        prio.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(prio, gc);
        gc.gridx = 1;
        panel.add(new JLabel("Check Number"), gc);
        gc.gridx = 2; 
        panel.add(checkMatchInput, gc);
        
        gc.gridy=3; gc.gridx = 0; 
        prio = new JLabel("2");
        prio.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(prio, gc);
        gc.gridx = 1;
        panel.add(new JLabel("Batch"), gc);
        gc.gridx = 2; 
        panel.add(batchMatchInput, gc);
        
        gc.gridy=4; gc.gridx = 0; gc.gridwidth=GridBagConstraints.REMAINDER;
        sep = new JSeparator(SwingConstants.HORIZONTAL);
        panel.add(sep, gc); 
        gc.gridwidth=1;
        
        gc.gridy=5; gc.gridx = 0;
        prio = new JLabel("3"); 
        prio.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(prio, gc);
        gc.gridx = 1;
        panel.add(new JLabel("Amount"), gc);
        gc.gridx = 2; 
        // weightx is never reset, so every cell from here on shares the spare horizontal space.
        gc.weightx = 1;
        panel.add(amtWeightInput, gc);
        gc.gridx = 3; 
        panel.add(amtOsValueInput, gc);
        gc.gridx = 4; 
        panel.add(amtOsPercInput, gc);
        
        gc.gridy=6; gc.gridx = 0; 
        // Date is shown at the same priority, 3, as Amount.
        prio = new JLabel("3"); 
        prio.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(prio, gc); 
        gc.gridx = 1;
        panel.add(new JLabel("Date"), gc);
        gc.gridx = 2; 
        panel.add(dateWeightInput, gc);
        gc.gridx = 3; 
        panel.add(dateOsValueInput, gc);
        
        gc.gridy=7; gc.gridx = 1; 
        panel.add(new JLabel("Use Only Control Record Settings"), gc);
        gc.gridx = 2; 
        panel.add(useCtrlData, gc);
        

    	return panel;
     }
    
    
    
    
    
	
	private void initMatchFields() {
		// Set Table Display DATA
		wIds = new EDynArray("1\u00fd2\u00fd3");
		wDisp = new EDynArray("Don't use\u00fdCustom\u00fdExact");
		DataValidation weightValidation = new DataValidation(wIds, wDisp);
		
		// Check and batch matching use "0" for Don't use and "1" for Yes.
		EDynArray ids = new EDynArray("0\u00fd1");
		EDynArray disp = new EDynArray("Don't use\u00fdYes");
		DataValidation checkBatchValidation = new DataValidation(ids, disp);
		
		amtOsPercInput = new NumberInput("amtOsPercInput");
		amtOsPercInput.setNegativesAllowed(false);
		// The percentage is kept within 0 to 100.
		amtOsPercInput.setMaximumRange(100.0);
		
		amtOsValueInput = new NumberInput("amtOsValueInput");
		amtOsValueInput.setNegativesAllowed(false);
		amtOsValueInput.setMaximumRange(9.99999999E08);
		
		amtWeightInput = new InputField("amtWeightInput", weightValidation, 20, true);
		
		dateOsValueInput = new NumberInput("dateOsValueInput");
		dateOsValueInput.setNegativesAllowed(false);
		// The date over/short value is kept within 0 to 30.
		dateOsValueInput.setMaximumRange(30.0);
		
		dateWeightInput = new InputField("dateWeightInput", weightValidation, 20, true);
		
		
		checkMatchInput = new InputField("checkMatchInput", checkBatchValidation, 20, true);
		batchMatchInput = new InputField("batchMatchInput", checkBatchValidation, 20, true);
		
		useCtrlData = new EclipseCheckBox("useCtrlData", "Use Control Record Settings");
		
    	// Registering each input routes every edit through inputValueChanged.
    	amtOsPercInput.addInputChangeListener(this);
    	amtOsValueInput.addInputChangeListener(this);
    	amtWeightInput.addInputChangeListener(this);
    	dateOsValueInput.addInputChangeListener(this);
    	dateWeightInput.addInputChangeListener(this);
    	checkMatchInput.addInputChangeListener(this);
    	batchMatchInput.addInputChangeListener(this);
    	useCtrlData.addInputChangeListener(this);
		
	}
	
	
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// The checks are independent, but an event has one source, so at most one branch runs
		// before checkMatchStatus refreshes the messages.
		if (evt.getSource() == amtOsPercInput) {
			newSettings.set(AMT_OS_PRC, amtOsPercInput.getID());
			// The cached value lets getAmtOSPercentage report the edit before it is saved.
			amtOSPer = newSettings.toInt(AMT_OS_PRC);
			changedSettings = true;
		}
		
		if (evt.getSource() == amtOsValueInput) {
			newSettings.set(AMT_OS_VAL, amtOsValueInput.getID());
			amtOSVal = newSettings.toDouble(AMT_OS_VAL);
			changedSettings = true;
		}
		
		if (evt.getSource() == amtWeightInput) {
        	String amtW = amtWeightInput.getID();
			newSettings.set(AMT_WEIGTH, amtW);
			// Choosing Custom ("2") enables the amount over/short inputs; any other weight
			// disables them.
			checkAmtFields(amtW);
			changedSettings = true;
		}
		
		if (evt.getSource() == dateOsValueInput) {
			newSettings.set(DATE_OS_VAL, dateOsValueInput.getID());
			changedSettings = true;
		}
		
		
		
		if (evt.getSource() == dateWeightInput) {
			String dateW = dateWeightInput.getID();
			newSettings.set(DATE_WEIGHT, dateWeightInput.getID());
			checkDateField(dateW);
			changedSettings = true;
		}

		if (evt.getSource() == checkMatchInput) {
			newSettings.set(CHECK_VAL, checkMatchInput.getID());
			changedSettings = true;
		}
		
		
		if (evt.getSource() == batchMatchInput) {
			newSettings.set(BATCH_VAL, batchMatchInput.getID());
			batchVal = batchMatchInput.getID();
			changedSettings = true;
		}
		

		// toogleFields flips the inputs between disabled and enabled using enabledFields; it does
		// not read useCTRL.
		if (evt.getSource() == useCtrlData) {
			String useCTRL = useCtrlData.getValue();
			newSettings.set(USE_CTRL_VAL, useCTRL);
			toogleFields();
			changedSettings = true;
		}
		checkMatchStatus();
	}
	
	/**
	 * These getters return the last loaded or edited values, saved or not.
	 */
	public String getBatchValue() {
		return batchVal;
	}
	
	public double getAmtOSValue() {
		return amtOSVal;
	}
	
	public int getAmtOSPercentage() {
		return amtOSPer;
	}
	



	/**
	 * The date over/short input is enabled only for weight "2" (Custom); any other ID, including
	 * blank, disables it.
	 */
	private void checkDateField(String dateW) {
		if (dateW.equalsIgnoreCase("2")) { 
			dateOsValueInput.setEnabled(true);
		} else { 
			dateOsValueInput.setEnabled(false);
		}
		
	}
	
	
	private void checkAmtFields(String amtW) {
		if (amtW.equalsIgnoreCase("2")) { 
			amtOsPercInput.setEnabled(true);
			amtOsValueInput.setEnabled(true);
		} else { 
			amtOsPercInput.setEnabled(false);
			amtOsValueInput.setEnabled(false);
		}
		
	}
	
	
	
	private JPanel createBottomPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		RowPanel buttonPanel = new RowPanel();
		okButton = new EButton("okButton", "Ok");
		
		okButton.addActionListener(this);	
		okButton.setMnemonic(KeyEvent.VK_K);			
		buttonPanel.add(okButton);
        panel.add(buttonPanel, BorderLayout.NORTH);
        panel.add(createStatusBar(), BorderLayout.SOUTH);
	    return panel;
	}
	
	
	/**
	 * Uses the working record, so unsaved edits count.
	 */
	private void checkMatchStatus() {
		String amtW = newSettings.get(AMT_WEIGTH).toString();
		String dateW = newSettings.get(DATE_WEIGHT).toString();
		String checkM = newSettings.get(CHECK_VAL).toString();
		String batchM = newSettings.get(BATCH_VAL).toString();

		if (amtW == null || dateW ==null || checkM ==null || batchM == null){
			return;
		}
		// Amount and date at "1" (Don't use) with check and batch at "0" means nothing is matched,
		// so a status message appears; otherwise both labels are cleared first.
		if (amtW.equalsIgnoreCase("1") && dateW.equalsIgnoreCase("1") && checkM.equalsIgnoreCase("0") && batchM.equalsIgnoreCase("0")) {
			status_label.setText("Automatic Matching is disabled when no Match Type is used");
			warning_label.setText("");
		} else { 
			status_label.setText("");
			warning_label.setText("");
		}	
		
		// With check and batch unused, exactly one of amount or date in use adds a hint. Example:
		// amount "3", date "1": the status stays empty and the hint is shown.
		if (checkM.equalsIgnoreCase("0") && batchM.equalsIgnoreCase("0") ) {
			if ((amtW.equalsIgnoreCase("1") && !dateW.equalsIgnoreCase("1")) || (!amtW.equalsIgnoreCase("1") && dateW.equalsIgnoreCase("1"))) {
				warning_label.setText("Hint: Activate both Amount and Date to achieve better match results");
			} 
		}	
	}

	/**
	 * enabledFields records the current state. Disabling turns off all seven inputs, and the
	 * checkbox too only when view-only. Enabling turns them back on, then reapplies the
	 * Custom-only rule to the over/short inputs.
	 */
	private void toogleFields() { 
		if (enabledFields) {
			amtOsPercInput.setEnabled(false);
			amtOsValueInput.setEnabled(false);
			amtWeightInput.setEnabled(false);
			dateOsValueInput.setEnabled(false);
			dateWeightInput.setEnabled(false);
			checkMatchInput.setEnabled(false);
			batchMatchInput.setEnabled(false);
			
			if (viewOnly) useCtrlData.setEnabled(false);
			enabledFields = false;
			
		} else { 
			amtOsPercInput.setEnabled(true);
			amtOsValueInput.setEnabled(true);
			amtWeightInput.setEnabled(true);
			dateOsValueInput.setEnabled(true);
			dateWeightInput.setEnabled(true);
			checkMatchInput.setEnabled(true);
			batchMatchInput.setEnabled(true);
        	String amtW = amtWeightInput.getID();
        	String dateW = dateWeightInput.getID();
			checkAmtFields(amtW);
			checkDateField(dateW);
			enabledFields = true;
		}

		
		
		
	}
	/**
	 * Saves the match settings
	 * @return always true
	 */
	private boolean saveSettings() {
		bnkRec.actionOnReconciliationSettings(false, "UPD-MATCH", newSettings);
		// oldSettings now holds what was just sent to the owner.
		oldSettings = new EDynArray(newSettings);
		return true;
	}
	
	@Override
	public boolean windowCloseAllowed() {
		return checkForChanges();
	}

	/**
	 * viewOnly comes from the record. initialSettings becomes true only when both weights are
	 * non-blank and the control flag is not "1". A blank weight returns early and leaves it false.
	 */
	public void checkSettings() {
		EDynArray rec = newSettings;
		String amtWeight = rec.toString(AMT_WEIGTH);
		String dateWeight = rec.toString(DATE_WEIGHT);
		String useCTR = rec.toString(USE_CTRL_VAL);
		viewOnly = rec.toBoolean(VIEW_ONLY);
		if (amtWeight.isBlank() || dateWeight.isBlank()) {
			return;		
		} else {
			initialSettings = true;
			if (useCTR.equalsIgnoreCase("1")) initialSettings = false;
		}
		
		

	}
	
	/**
	 * Copies every slot of the working record into its input and refreshes the cached getter
	 * values.
	 */
	private void refreshContent() {
		EDynArray rec = newSettings;
		
		amtOsPercInput.setValue(rec.toString(AMT_OS_PRC));
		amtOSPer = rec.toInt(AMT_OS_PRC);
		
		amtOsValueInput.setValue(rec.toString(AMT_OS_VAL));
		amtOSVal = rec.toDouble(AMT_OS_VAL);
		
		dateOsValueInput.setValue(rec.toString(DATE_OS_VAL));
		
		useCtrlData.setValue(rec.toString(USE_CTRL_VAL));
		
		String amtWeight = rec.toString(AMT_WEIGTH);
		// A blank weight is shown as position 1 (Don't use) while the blank ID itself is kept.
		// Example: "3" shows Exact. A non-numeric weight makes parseInt throw
		// NumberFormatException.
		int amtWpos = amtWeight.isBlank() ? 1 : Integer.parseInt(amtWeight);
		String disp = wDisp.get(1, amtWpos).toString();
		amtWeightInput.setValue(amtWeight, disp);
		checkAmtFields(amtWeight);
		
		String dateWeight = rec.toString(DATE_WEIGHT);
		int dateWpos = dateWeight.isBlank() ? 1 : Integer.parseInt(dateWeight);
		disp = wDisp.get(1, dateWpos).toString();
		dateWeightInput.setValue(dateWeight, disp);
		checkDateField(dateWeight);
		
		String checkVal = rec.toString(CHECK_VAL);
		// Check and batch texts are chosen directly: "1" shows Yes, and any other value shows
		// Don't use.
		checkMatchInput.setValue(checkVal, checkVal.equalsIgnoreCase("1") ? "Yes" : "Don't use");
		batchVal = rec.toString(BATCH_VAL);
		batchMatchInput.setValue(batchVal, batchVal.equalsIgnoreCase("1") ? "Yes" : "Don't use");
		
		checkMatchStatus();

		
        

	}
	
    /**
     * Assigns status_label and warning_label, which checkMatchStatus writes to, so this must run
     * before any status check.
     */
    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar status_bar = new EclipseStatusBar();
        
        status_label = new ELabel("lbl_status");
        status_label.setForeground(Color.red);      
        
        warning_label = new ELabel("wrn_status");
        warning_label.setForeground(Color.red);      
        status_bar.add("", status_label, 15, 0.4);
        status_bar.add("", warning_label, 15, 0.4);
        
        return status_bar;
    }

	
	// Instance data
	private boolean changedSettings = false;
	/**
	 * Mirrors whether the inputs are currently enabled; it starts true, so the first toogleFields
	 * call disables them.
	 */
	private boolean enabledFields = true;
	/**
	 * True when the record already holds both weights and does not use control record settings.
	 */
	private boolean initialSettings = false;
	private EDynArray oldSettings;
	/**
	 * Working copy that every edit writes to and that is saved on close.
	 */
	private EDynArray newSettings;
	private EDynArray wIds;
	private EDynArray wDisp;
	protected EDynArray bankSettings;
	private EButton okButton;
    private BankReconciliation bnkRec;
	private String batchVal;
	private ELabel status_label;
	private ELabel warning_label;
	private double amtOSVal;
	private int amtOSPer;
	private boolean viewOnly;
	
	
	// Input Fields for Match Criteria
	protected NumberInput amtOsPercInput;
	protected NumberInput amtOsValueInput;
	protected InputField amtWeightInput;
	protected NumberInput dateOsValueInput;
	protected InputField dateWeightInput;
	protected InputField checkMatchInput;
	protected InputField batchMatchInput;
	protected EclipseCheckBox useCtrlData;
	

	
	// Location placing of Match Criteria Values in the newSettings
	public static final int AMT_WEIGTH = 6;
	public static final int AMT_OS_VAL = 7;
	public static final int AMT_OS_PRC = 8;
	public static final int DATE_WEIGHT = 9;
	public static final int DATE_OS_VAL = 10;
	public static final int CHECK_VAL = 11;
	public static final int BATCH_VAL = 12;
	public static final int USE_CTRL_VAL = 13;
	public static final int VIEW_ONLY = 14;
	}
