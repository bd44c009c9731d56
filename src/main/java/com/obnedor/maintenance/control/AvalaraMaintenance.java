package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.InvocationCanceledException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.APILoggingConfigure;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.json.JSONObject;

/**
 * Maintenance for Avalara settings stored in the AVALARA.OPTIONS control record.
 */
public class AvalaraMaintenance extends ContentPane implements FocusListener {
	
	private DateInput enableAvalaraDate;
	private InputField urlField;
	private InputField accountField;
	private InputField licenseField;
	private NumberInput timeoutField;
	private NumberInput threadCount;
	private NumberInput threadLoad;
	private EButton testConnectionBtn;
	private EButton viewLog;
	private InputField glInput;
	private InputField glAdjustment;
	private InputField btStInput;
	private InputField canadaTax;
	private InputField defaultFreightField;
	private InputField defaultHandlingField;
	private InputField defaultMethod;
	private InputField tlsVersionInput;
	private EclipseTable companyCodeTable;
	private EclipseCheckBox retaxCommit;
	private EclipseCheckBox sendAdjustment;
	private EclipseCheckBox oneAddress;
	private EclipseCheckBox holdPrintFlag;
	private BranchInputField branches;
	private NumberInput companyIdInput;
	private ContentPane parent;
	private InputField inFreightField;
	private InputField outFreightField;
	private EclipseCheckBox usageOverrideFlag;
	private EclipseTabbedPane tabs;
	
	private EDynArray oldRec;
	private EDynArray newRec;
	private EDynArray companyCodeBranches;
	private EDynArray companyCodeIds;
	private int oldRow=-1;
	private APILoggingConfigure logging;
	private boolean isOkWithDelete=false;	
	
	 /*Field positions in the AVALARA.OPTIONS control record*/
	public static final int AVALARA_GLOBAL_ENABLE = 1;
	public static final int AVALARA_URL = 2;
	public static final int AVALARA_ACCOUNT = 3;
	public static final int AVALARA_LICENSE = 4;
	public static final int AVALARA_DEFAULT_METHOD = 5;
	public static final int AVALARA_GL_ACCOUNT = 6;
	public static final int AVALARA_TIMEOUT = 7;
	public static final int AVALARA_DEFAULT_FREIGHT = 8;
	public static final int AVALARA_COMPANY_CODES = 9;
	public static final int AVALARA_COMPANY_CODE_BRS = 10;
	public static final int AVALARA_DEFAULT_HANDLING = 11;
	public static final int AVALARA_RETAX_COMMIT = 12;
	public static final int AVALARA_BT_ST = 13;
	public static final int AVALARA_FREIGHT_IN = 14;
	public static final int AVALARA_FREIGHT_OUT = 15;
	public static final int AVALARA_SEND_ADJUSTMENTS = 16;
	public static final int AVALARA_ADJUSTMENT_GL = 17;
	public static final int AVALARA_CANADA_TAXES = 18;
	public static final int AVALARA_PRINT_FLAG = 19;
	public static final int AVALARA_THREAD_COUNT = 20;
	public static final int AVALARA_THREAD_LOAD = 21;
	public static final int AVALARA_ONE_ADDRESS = 22;
	public static final int AVALARA_TLS_VERSION = 23;
	public static final int AVALARA_COMPANY_IDS = 24;
	public static final int AVALARA_USAGE_CODE_OVERRIDE = 25;

	
	/**
	 * Constructor
	 * @param parent
	 */
	public AvalaraMaintenance(ContentPane parent, APILoggingConfigure logging) {
		this.parent = parent;
		this.logging = logging;
		setLayout(new BorderLayout());
		viewLog = new EButton("view_log", "View Log", 'O', this);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(viewLog, "East");
	
		add(buildUI(), "Center");
		add(buttonPanel, "South");
	}
	
	protected JPanel buildUI() {
		// The cache is cleared first so the record is read from the source each time the screen is
		// built.
		Tools.clearControlRecordCache("AVALARA.OPTIONS");
		oldRec = Tools.readControlRecord("", "AVALARA.OPTIONS", false);
		// newRec starts as a copy of oldRec, and a close or save compares the two to detect edits.
		newRec = new EDynArray( oldRec );
		// Per-row branch and company id lists are raised so that each company code row owns one
		// position.
		companyCodeBranches = oldRec.get(AVALARA_COMPANY_CODE_BRS).raise(1);
		companyCodeIds = oldRec.get(AVALARA_COMPANY_IDS).raise(1);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		//create all the inputs
		createInputs();
		
	    tabs = new EclipseTabbedPane();
	   
	    //TAB 1
		tabs.add(createGeneralSettingsUI(), "General Settings");
		tabs.setMnemonicAt(0, KeyEvent.VK_G);
		
		tabs.add(createOtherSettingsUI(), "Other Settings");
		tabs.setMnemonicAt(1, KeyEvent.VK_S);
		
		//Add logging to tab 3
		tabs.add(logging, "Logging");
		tabs.setMnemonicAt(2, KeyEvent.VK_L);
		
	    panel.add(tabs, BorderLayout.CENTER);  	
	   
	    // initialize the content
	    refreshContent();
		return panel;
	}
	
	private void createInputs() {
		//Connection settings, tab 1
		enableAvalaraDate = new DateInput("enableAvalaraDate");
		enableAvalaraDate.addInputChangeListener(this);

		urlField = new InputField("urlField", null, 100, true);
		urlField.addInputChangeListener(this);
		
		accountField = new InputField("accountField", null, 100, true);
		accountField.addInputChangeListener(this);
		
		licenseField = new InputField("licenseField", null, 100, true);
		licenseField.addInputChangeListener(this);
		
		timeoutField = new NumberInput("timeoutField", 0, false);
		timeoutField.addInputChangeListener(this);

		testConnectionBtn = new EButton("testBtn", "Test Connection");
		testConnectionBtn.addActionListener(this);
		testConnectionBtn.setMnemonic(KeyEvent.VK_T);
		
		glInput = new InputField("glAccountInput", new Validation("S:VERF.GL.ID",""),30,true);
		glInput.addInputChangeListener(this);
		
		//G/L account for adjustments
		glAdjustment = new InputField("glAdjustmentInput", new Validation("S:VERF.GL.ID",""),30,true);
		glAdjustment.setValidateOnEnter(true);
		glAdjustment.addInputChangeListener(this);
		
		//Customer type sent in tax lookups
		btStInput = new InputField("btStInput"
				, new DataValidation(new EDynArray("Bill-To\u00FDShip-To")), -1, true);
		btStInput.addInputChangeListener(this);

		defaultFreightField = new InputField("defaultFreight", new Validation(),18,true);
		defaultFreightField.setValidateOnEnter(true);
		defaultFreightField.addInputChangeListener(this);
		
		inFreightField = new InputField("inFreight", new Validation(),18,true);
		inFreightField.setValidateOnEnter(true);
		inFreightField.addInputChangeListener(this);
		
		outFreightField = new InputField("outFreight", new Validation(),18,true);
		outFreightField.setValidateOnEnter(true);
		outFreightField.addInputChangeListener(this);
		
		defaultHandlingField = new InputField("handling", new Validation(),18,true);
		defaultHandlingField.setValidateOnEnter(true);
		defaultHandlingField.addInputChangeListener(this);
		
		//Add a field to store the tax settings in Canada
		canadaTax = new InputField("canInput"
				, new DataValidation(new EDynArray("HST only\u00FDHST and GST")), -1, true);
		canadaTax.addInputChangeListener(this);

		EDynArray data = new EDynArray();
		data.append(1, "Ship Branch");
		data.append(1, "Price Branch");
		data.append(1, "Ship-To Customer");

		defaultMethod = new InputField("method", new DataValidation(data), 18, true);
		defaultMethod.setValidateOnEnter(true);
		defaultMethod.addInputChangeListener(this);

		threadCount = new NumberInput("threadCountField", 0, false);
		threadCount.addInputChangeListener(this);
		// Thread count is limited to 1 through 99.
		threadCount.setMaximumRange(99.00);
		threadCount.setMinimumRange(1.00);
		
		threadLoad = new NumberInput("threadLoadField", 0, false);
		threadLoad.addInputChangeListener(this);
		// Thread work load is limited to 1 through 5000.
		threadLoad.setMaximumRange(5000.00);
		threadLoad.setMinimumRange(1.00);
		//create the company code table
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn("Company Code", null, 25, true, false);
		companyCodeTable = new EclipseTable(cols, true, false) {

			@Override
			public boolean isCellEditable(int row, int col) {
				// Table rows are 0-based and EDynArray positions are 1-based, so row n maps to
				// position n + 1; for example, row 0 reads companyCodeBranches position 1. This
				// block runs only when the edited row differs from the last one tracked in oldRow.
				if(oldRow != -1 && (oldRow != row)){
					//When the selected row changes, save the previous row's branches and
					//company id and load the ones of the new row.
					
					//The boolean for the last row.  Since it's the plus row, it only needs a company code
					//Once a Company Code is added, it allows branches/cust types and company ids to be added
					if (row == companyCodeTable.getRowCount() -1){
						branches.setEditable(false);
						companyIdInput.setEditable(false);
					}else{
						branches.setEditable(true);
						companyIdInput.setEditable(true);
					}
					
					// Blank editor values are not written back, so clearing the branch field and
					// then changing rows keeps the branches already stored for the old row.
					if (!branches.getDisplayString().trim().equals("")){
						companyCodeBranches.set(oldRow + 1, branches.getID());
					}
					
					if (!companyIdInput.getDisplayString().trim().equals("")){
						companyCodeIds.set(oldRow + 1, companyIdInput.getID());
					}
					
					//Now update based on what exists
					branches.setValue(companyCodeBranches.get(row + 1).toString()
							, companyCodeBranches.get(row + 1).toString().replace('\u00FD', ',')
							, false);
					
					//Now company ID
					companyIdInput.setValue(companyCodeIds.get(row + 1).toString()
							, companyCodeIds.get(row + 1).toString().replace('\u00FD', ',')
							, false);
							
					// This must come after the save and load above, because both read oldRow to
					// find the row being left.
					oldRow=row;
				}
				return true;
			}
			
			@Override
			protected void deleteRowImpl(int pos) {
				// The parallel arrays are shifted to match the table after the row is removed, so
				// every later row keeps its own branches and company id at position + 1.
				super.deleteRowImpl(pos);
				companyCodeBranches.delete(pos + 1); //delete the row from the dynarray
				companyCodeIds.delete(pos + 1); //delete the company id based on position
				newRec.set(AVALARA_COMPANY_CODES, companyCodeTable.getData().lower(1));
				newRec.set(AVALARA_COMPANY_CODE_BRS, companyCodeBranches.lower(1));
				newRec.set(AVALARA_COMPANY_IDS, companyCodeIds.lower(1));
				
				// After the delete, position pos + 1 holds the row that moved up into the deleted
				// slot, and the editors show its values.
				branches.setValue(companyCodeBranches.get(pos + 1).toString()
						, companyCodeBranches.get(pos + 1).toString().replace('\u00FD', ',')
						, false);
				companyIdInput.setValue(companyCodeIds.get(pos + 1).toString()
						, companyCodeIds.get(pos + 1).toString().replace('\u00FD', ',')
						, false);
			}
		};
		companyCodeTable.setVisibleRowCount(3); //show the first 3 rows always a scrollbar after.
		companyCodeTable.addFocusListener(this);
		companyCodeTable.setHelpID("avalaraMaintTable");
		companyCodeTable.addTableInputChangeListener(this);
		
		//Add flag check box
		retaxCommit = new EclipseCheckBox("retax_commit", "Retax orders during commit");
		retaxCommit.addInputChangeListener(this);
		
		sendAdjustment = new EclipseCheckBox("adjust_setting","Send Cash Receipt G/L Adjustments");
		sendAdjustment.addInputChangeListener(this);
		
		branches = new BranchInputField("Branch", 15, true, true, true);
		branches.addInputChangeListener(this);
		// Branches stay disabled until the company code table first gains focus, because no row is
		// selected before then.
		branches.setEnabled(false); //set to disabled until the company code table gains focus
		
		//create hold status for invoices with errors in Avalara
		holdPrintFlag = new EclipseCheckBox("print_flag","If an Avalara error exists, set the Print Status to Hold.");
		holdPrintFlag.addInputChangeListener(this);
		
		//create Show Validated Address flag
		oneAddress = new EclipseCheckBox("one_address","Show only Avalara Validated Address");
		oneAddress.addInputChangeListener(this);
		
		//TLS version
		//VERF.TLS
		tlsVersionInput = new InputField("tlsVersionInput",
				new Validation("S:VERF.TLS",""),30,true);
		tlsVersionInput.addInputChangeListener(this);
		
		//Create company id input field
		companyIdInput = new NumberInput("companyIdinput", 0, false);
		companyIdInput.setHorizontalAlignment(SwingConstants.LEFT);
		companyIdInput.addInputChangeListener(this);
		
		//create usage code override flag
		usageOverrideFlag = new EclipseCheckBox("usageOverride_flag",
				"If the Avalara usage code is cleared, retain the override.");
		usageOverrideFlag.addInputChangeListener(this);
	}

	/*Allows us to select the row and enable the branch field once it exists.
	 * (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource().equals(companyCodeTable)) {
			//enable the branches when you select the company code
			//cant use companyCodeTable.isCellEditable -> it doesnt allow you to get
			//the row you selected
			branches.setEnabled(true);
			companyIdInput.setEnabled(true);
			int row = companyCodeTable.getSelectedRow();
			
			//We only want to get this on the first time we go into the table. else if deleting
			//the row above does this it resets the rows
			if(oldRow == -1){
				//now to get the branches
							//company code column is the only column available.
				//The boolean for the last row.  Since it's the plus row, it only needs a company code
				//Once a Company Code is added, it allows branches/cust types and company ids to be added
				if (row == companyCodeTable.getRowCount() -1){
					branches.setEditable(false);
					companyIdInput.setEditable(false);
				}else{
					branches.setEditable(true);
					companyIdInput.setEditable(true);
				}

				// With oldRow at -1 this writes position 0, which lies before every row's
				// position, so leftover editor text never lands on a real row.
				if (!branches.getDisplayString().trim().equals("")){
					//"preset" the data for the oldRow only if something exists in there
					companyCodeBranches.set(oldRow + 1, branches.getID());
				}
				
				if (!companyIdInput.getDisplayString().trim().equals("")){
					companyCodeIds.set(oldRow + 1, companyIdInput.getID());
				}
				
				//Since this is the first time we hit, we are always showing what
				//the user can see in the table.
				branches.setValue(companyCodeBranches.get(row + 1).toString()
							, companyCodeBranches.get(row + 1).toString().replace('\u00FD', ',')
							, false);
				
				companyIdInput.setValue(companyCodeIds.get(row + 1).toString()
						, companyCodeIds.get(row + 1).toString().replace('\u00FD', ',')
						, false);
				
				//set the old row and that'll allow for updates on the old rows
				oldRow=row;
			}
		}
	}

	/*if we lose focus because of a cell editor save the row
	 * (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) { 
		if (e.getSource().equals(companyCodeTable)){ 
			// The selected row is remembered on focus loss so that the later change event from the
			// branch or company id editor saves into the row that was being edited.
			oldRow = companyCodeTable.getSelectedRow();			
		}
	}
	
	/**General settings tab: enable date, connection, print flag, usage code,
	 * TLS and thread settings
	 * @return
	 */
	private Component createGeneralSettingsUI() {
		JPanel generalPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.CENTER;
	
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = 2;
		
		//Add the date
		gc.anchor = GridBagConstraints.PAGE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		//go to the next row
		gc.gridy++;
		gc.gridwidth = 1;
		generalPanel.add(new ELabel("enableAvalaraLabel", "Enable Avalara Tax Calculations"), gc);
	
		gc.gridx++;
		gc.weightx = 0.5;
		generalPanel.add(enableAvalaraDate, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.gridwidth = 2;
		generalPanel.add(createConnectionBox(), gc);
	
		//Print flag settings
		gc.gridy++;
		gc.gridwidth = 2;
		generalPanel.add(createPrintFlagPanel(), gc );


		gc.gridy++;
		gc.gridwidth = 2;
		generalPanel.add(createUsageCodePanel(), gc);
		
		//Select TLS version
		gc.gridy++;
		gc.gridwidth = 2;
		generalPanel.add(createTlsVersionUI(), gc);
		
		//Create Thread settings
		gc.gridy++;
		gc.gridwidth = 2;
		gc.weighty = 0.5;
		
		generalPanel.add(createThreadBox(), gc);
		
		return generalPanel;
	}
	
	//create the panels needed to calculate threads
	private InputPanel createThreadBox() {
		InputPanel threadPanel = new InputPanel();
		threadPanel.add("Thread Count", threadCount);
		threadPanel.add("Thread Work Load", threadLoad);
		threadPanel.setBorder(BorderFactory.createTitledBorder("Invoice Comparison Thread Settings"));
		return threadPanel;
	}

	/*Creates the details to connect to Avalara
	 * @return
	 */
	private JPanel createConnectionBox() {
		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.PAGE_START;

		JPanel inp = new JPanel(new GridBagLayout());	
		gc.fill = GridBagConstraints.HORIZONTAL;
		inp.add(new ELabel("urlLabel", "Avalara URL"), gc);
		
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(urlField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("accountLabel", "Avalara Account"), gc);
		
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(accountField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("licenseLabel", "Avalara License"), gc);
		
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(licenseField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0; 
		inp.add(new ELabel("timeoutLabel", "Timeout (seconds)"), gc);
		
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(timeoutField, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0; 
		gc.weighty = 0.5;
		gc.anchor = GridBagConstraints.PAGE_START;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.NONE;
		inp.add(testConnectionBtn, gc);
		
		inp.setBorder(BorderFactory.createTitledBorder("Connection Settings"));
		return inp;
	}
	
	private Component createOtherSettingsUI() {
		JPanel otherPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();	
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.PAGE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
	
		otherPanel.add(createGLSettingsUI(), gc);
		gc.gridy ++;
		otherPanel.add(createCustomerMapUI(), gc);
		gc.gridy ++;
		gc.weighty = .2;
		otherPanel.add(createDefaultTaxPanel(), gc);
		gc.gridy ++;
		otherPanel.add(createCommitSettingsPanel(), gc);
		gc.gridy ++;
		otherPanel.add(createOneAddressPanel(), gc);
		gc.gridy ++;
		otherPanel.add(createGLAdjustmentsUI(), gc);
		gc.gridy ++;
		otherPanel.add(createCompanyCodePanel(), gc);
		JScrollPane scrollPane = new JScrollPane(otherPanel);
		scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		// The width and height are passed in swapped order, and the layout manager may override
		// these bounds anyway.
		scrollPane.setBounds(0, 0, getPrefHeight(), getPrefWidth());
				
	
		return scrollPane;
	}

	//Retax during commit setting
	private Component createCommitSettingsPanel(){
		JPanel commitPanel = new JPanel(new BorderLayout());
		commitPanel.add(retaxCommit, BorderLayout.WEST);
		commitPanel.setBorder(BorderFactory.createTitledBorder("Tax Commit Settings"));
		return commitPanel;
	}
	
	//Show validated address setting
	private Component createOneAddressPanel() {
		JPanel commitPanel = new JPanel(new BorderLayout());
		commitPanel.add(oneAddress, BorderLayout.WEST);
		commitPanel.setBorder(BorderFactory.createTitledBorder("Show Validated Address"));
		return commitPanel;
	}

	/*Hold the print status when an Avalara error exists
	 *
	 */
	private Component createPrintFlagPanel() {
		JPanel printPanel = new JPanel(new BorderLayout());
		printPanel.add(holdPrintFlag, BorderLayout.WEST);
		printPanel.setBorder(BorderFactory.createTitledBorder("Print Flag Settings"));
		return printPanel;
	}
	
	/**
	 * This panel houses the option to override the usage code that is passed 
	 * to Avalara if it is ever cleared.
	 * @return
	 */
	private Component createUsageCodePanel(){
		JPanel usagePanel = new JPanel(new BorderLayout());
		usagePanel.add(usageOverrideFlag, BorderLayout.WEST);
		usagePanel.setBorder(BorderFactory.createTitledBorder("Usage code"));
		return usagePanel;
	}

	/**
	 * Gets the TLS version from the user
	 * @return
	 */
	private Component createTlsVersionUI() {
		JPanel tlsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.00;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.NORTH;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 4;
		tlsPanel.add(new ELabel("disclaimerLabel",
				"<html>Transport Layer Security (TLS) encryption.</html>"), gc);
		
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.weightx = 0.10;
		tlsPanel.add(new ELabel("tlsVersionLabel", "TLS Version"), gc);
		
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 3;
		gc.weightx = 1.00;
		tlsPanel.add(tlsVersionInput, gc);
		
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 4;
		gc.weightx = 1.00;
		tlsPanel.add(new ELabel("noteLabel",
				"<html>* This setting can be overriden by global/system configuration.</html>"), gc);
		
		tlsPanel.setBorder(BorderFactory.createTitledBorder("Security Settings"));
		return tlsPanel;
	}

	/*Default G/L Account
	 */
	private Component createGLSettingsUI()
	{
		JPanel glPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.NORTH;

		gc.fill = GridBagConstraints.HORIZONTAL;
		glPanel.add(new ELabel("glAccountLabel", "Default Account"), gc);

		gc.gridx++;
		gc.weightx = 0.5;
		glPanel.add(glInput, gc);
		
		glPanel.setBorder(BorderFactory.createTitledBorder("G/L Account Settings"));
		return glPanel;
	}
	
	/*G/L Adjustments method
	 * @return
	 */
	private Component createGLAdjustmentsUI()
	{
		JPanel glPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.NORTH;

		gc.fill = GridBagConstraints.HORIZONTAL;
		glPanel.add(sendAdjustment, gc);
		
		gc.gridy++;
		glPanel.add(new ELabel("glAdjustmentLabel", "Adjustment Account"), gc);

		gc.gridx++;
		gc.weightx = 0.5;
		glPanel.add(glAdjustment, gc);
		
		glPanel.setBorder(BorderFactory.createTitledBorder("G/L Adjustment Settings"));
		return glPanel;
	}
	
	private Component createCustomerMapUI()
	{
		JPanel glPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.NORTH;

		gc.fill = GridBagConstraints.HORIZONTAL;
		glPanel.add(new ELabel("bt_st_label", "Customer Type to send in Tax Lookups"), gc);

		gc.gridx++;
		gc.weightx = 0.5;
		glPanel.add(btStInput, gc);
		
		//Canadian Taxes
		gc.gridx--;
		gc.gridy++;
		gc.weightx = 0.5;
		glPanel.add(
				new ELabel("canTaxLabel", "Select Default Taxes for Canada"), gc);
		
		gc.gridx++;
		gc.weightx = 0.5;
		glPanel.add(canadaTax, gc);
		
		
		glPanel.setBorder(BorderFactory.createTitledBorder("Customer Settings"));
		return glPanel;
	}
	
	/**Default freight, handling and split freight tax codes
	 */
	private JPanel createDefaultTaxPanel()
	{
		InputPanel geoPanel = new InputPanel();
		
		geoPanel.add("Default Freight Tax Code", defaultFreightField);
		geoPanel.add("Default Handling Tax Code", defaultHandlingField);
		geoPanel.add("Default Tax Method", defaultMethod);
		
		geoPanel.add(createSplitTaxPanel());
		JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 1.0;
		panel.add(geoPanel, c);
		panel.setBorder(
						BorderFactory.createTitledBorder("Tax Codes"));
		return panel;
	}
	
	private InputPanel createSplitTaxPanel() {
		InputPanel geoPanel = new InputPanel();
		geoPanel.add("Freight In Tax Code", inFreightField);
		geoPanel.add("Freight Out Tax Code", outFreightField);
		geoPanel.setBorder(BorderFactory.createTitledBorder("Split Freight"));
		return geoPanel;
	}

	/**Company codes table with their branches and company ids
	 */
	private JPanel createCompanyCodePanel()
	{
		Dimension size = new Dimension(200, 200);
		InputPanel companyCodePanel = new InputPanel();
		companyCodePanel.setMinimumSize(size);
		companyCodePanel.add(companyCodeTable.getScrollContainer());
		companyCodePanel.add("Branches/Terrs", branches);
		companyCodePanel.add("Company Id", companyIdInput);

		JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weightx = 1.0;
		panel.add(companyCodePanel, c);
		panel.setBorder(BorderFactory.createTitledBorder("Company Codes"));
		return panel;
	}
	
	private void refreshContent()
	{
		enableAvalaraDate.setID( newRec.toString( AVALARA_GLOBAL_ENABLE ) );
		urlField.setValue(newRec.toString(AVALARA_URL));
		accountField.setValue(newRec.toString(AVALARA_ACCOUNT));
		licenseField.setValue(newRec.toString(AVALARA_LICENSE));
		
		String method = newRec.toString( AVALARA_DEFAULT_METHOD );

		// Stored codes S, P and H map to the three method choices. Any other value leaves the
		// field unset, and the change handler stores an empty code for an unknown choice.
		if( method.equals( "S" ) ) { defaultMethod.setValue( "Ship Branch" ); }
		else
		if( method.equals( "P" ) ) { defaultMethod.setValue( "Price Branch" ); }
		else
		if( method.equals( "H" ) ) { defaultMethod.setValue( "Ship-To Customer" ); }
		
		timeoutField.setValue(newRec.toString(AVALARA_TIMEOUT));
		defaultFreightField.setValue( newRec.toString( AVALARA_DEFAULT_FREIGHT ) );
		companyCodeTable.setData( newRec.get(AVALARA_COMPANY_CODES).raise(1) );
		defaultHandlingField.setValue( newRec.toString( AVALARA_DEFAULT_HANDLING ) );
		inFreightField.setValue(newRec.toString(AVALARA_FREIGHT_IN));
		outFreightField.setValue(newRec.toString(AVALARA_FREIGHT_OUT));
		// Split freight codes and a default freight code exclude each other. When either split
		// code is stored, the default is cleared and locked on load.
		if (!newRec.toString(AVALARA_FREIGHT_IN).trim().equals("") || 
				!newRec.toString(AVALARA_FREIGHT_OUT).trim().equals("")){
			defaultFreightField.setValue("");
			defaultFreightField.setEnabled(false);
		}
	
		sendAdjustment.setValue(newRec.toString(AVALARA_SEND_ADJUSTMENTS));
		String gl_acc_adj = newRec.toString(AVALARA_ADJUSTMENT_GL);
		// Only the description is looked up. When the G/L record is missing or empty, the account
		// id itself is shown as its description.
		EDynArray desc_adj = Tools.readRecord("GENLED", gl_acc_adj, 3);
		if( desc_adj == null || desc_adj.equals( "" ) )
			desc_adj = new EDynArray( gl_acc_adj );
		glAdjustment.setValue(gl_acc_adj, desc_adj.toString());
		
		String gl_acc = newRec.toString( AVALARA_GL_ACCOUNT );
		EDynArray desc = Tools.readRecord( "GENLED", gl_acc, 3 );
		
		if( desc == null || desc.equals( "" ) )
			desc = new EDynArray( gl_acc );
		
		glInput.setValue( gl_acc, desc.toString() );
		btStInput.setValue(newRec.toString(AVALARA_BT_ST));

		// The stored flag is the inverse of the check box: a stored "1" shows the box unchecked,
		// and any other value, including empty, shows it checked. The change handler for
		// retaxCommit writes the same inversion back.
		if (newRec.get(AVALARA_RETAX_COMMIT).toString().equals("1"))
			retaxCommit.setValue("0");
		else 
			retaxCommit.setValue("1");
		
		//Add functionality to allow the "Show Only Validated Address"
		oneAddress.setValue(newRec.get(AVALARA_ONE_ADDRESS).toString());
		
		String canTax = newRec.toString(AVALARA_CANADA_TAXES);
		// An empty stored value shows "HST and GST", but it is written to the record only once the
		// field changes.
		if (canTax.trim().equals(""))
			canadaTax.setValue("HST and GST");
		else
			canadaTax.setValue(canTax);
		
		//this pulls the field value
		holdPrintFlag.setValue(newRec.get(AVALARA_PRINT_FLAG).toString());
		
		//this pulls the field value for usage override	
		usageOverrideFlag.setValue(newRec.get(AVALARA_USAGE_CODE_OVERRIDE).toString());
		
		threadCount.setValue(newRec.toString(AVALARA_THREAD_COUNT));
		threadLoad.setValue(newRec.toString(AVALARA_THREAD_LOAD));
		
		String tlsVer = newRec.toString(AVALARA_TLS_VERSION);
		// A blank TLS setting shows TLSv1.2 without writing it into newRec, so loading alone does
		// not count as a change.
		if (tlsVer.isBlank())
			tlsVer = "TLSv1.2";
		tlsVersionInput.setValue(tlsVer);
		
		toggleAvalaraConnFields();
	}

	/**
	 * Method to save off all data from the panels and hold them
	 * in a central place.  Ex: user went from panel 1 then back,
	 * they probably don't expect to loose that data even though
	 * the can't save yet.
	 * Note: in regards to the tables, if a row exists in the editor
	 * it has to exist in the table for it to be saved.  The editor
	 * "helps" the user input data.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		if( src.equals( enableAvalaraDate ) ) {
			toggleAvalaraConnFields();
			// The required fields are toggled first, so that checkRequiredFields matches the new
			// enable state.
			newRec.set( AVALARA_GLOBAL_ENABLE, enableAvalaraDate.getID() );
		}
		else
		if( src.equals( urlField ) ) { newRec.set( AVALARA_URL, urlField.getID() ); } else
		if( src.equals( accountField ) ) { newRec.set( AVALARA_ACCOUNT, accountField.getID() ); } else
		if( src.equals( licenseField ) ) { newRec.set( AVALARA_LICENSE, licenseField.getID() ); } else
		if( src.equals( timeoutField ) ) { newRec.set( AVALARA_TIMEOUT, timeoutField.getID() ); } else
		if( src.equals( glInput ) ) { newRec.set( AVALARA_GL_ACCOUNT, glInput.getID() );
		} else //bt_st context
		if( src.equals( btStInput ) ) { newRec.set( AVALARA_BT_ST, btStInput.getID() );
		} else
		//a new default freight asks again before split freight removes it
		if( src.equals( defaultFreightField) ) {
			newRec.set(AVALARA_DEFAULT_FREIGHT, defaultFreightField.getID());
			// A newly entered default freight code has to be confirmed again before a split
			// freight code may remove it.
			isOkWithDelete=false;
		}
		//add dependency.  Both or none
		else if( src.equals( inFreightField) ) {
			String old = evt.getOldDisplayString();
			// This starts at 6 so that, when no dialog is needed, the change is applied.
			int retVal = 6;
			
			// The confirmation is skipped when no default freight exists or when it was already
			// confirmed. A result of 6 goes ahead, and any other result restores the previous
			// display text. isOkWithDelete is reset only when the default freight code itself
			// changes.
			if (!defaultFreightField.getID().isEmpty() && !isOkWithDelete){
			 retVal = EclipseOptionPane.showYesNoCancelDialog("avaChangeFreight", parent, 
					"If you set the Freight In Code, Default Freight code will be removed.");
				
			 if (retVal == EclipseOptionPane.YES_OPTION)
				 isOkWithDelete = true; //allow the deletion to happen
			}
			
			if (retVal == 6){
				newRec.set( AVALARA_FREIGHT_IN, inFreightField.getID());
				// Freight In and Freight Out are required as a pair: setting either one makes the
				// other required, and clearing both removes both requirements and re-enables the
				// default freight field.
				if (!inFreightField.getID().isEmpty() ){
					addRequiredField( outFreightField, "If Freight In is set, Freight Out is required" );
					defaultFreightField.setValue("");
					defaultFreightField.setEnabled(false);
				}else if (!outFreightField.getID().isEmpty() ){
					addRequiredField( inFreightField, "If Freight Out is set, Freight In is required" );
					defaultFreightField.setValue("");
					defaultFreightField.setEnabled(false);
				}else{
					removeRequiredField(outFreightField);
					removeRequiredField(inFreightField);
					defaultFreightField.setEnabled(true);
				}
			}else{
				//they said they wanted to cancel for a reason...so cancel it
				inFreightField.setValue(old);
			}
		}else if( src.equals( outFreightField) ) {
			String old = evt.getOldDisplayString();
			int retVal = 6;
			
			// This mirrors the Freight In branch, with the two fields swapped.
			if (!defaultFreightField.getID().isEmpty() && !isOkWithDelete){
			 retVal = EclipseOptionPane.showYesNoCancelDialog("avaChangeFreight", parent, 
					"If you set the Freight Out Code, Default Freight code will be removed.");
				
			 if (retVal == EclipseOptionPane.YES_OPTION)
				 isOkWithDelete = true; //allow the deletion to happen
			}
			
			if (retVal == 6){
				newRec.set( AVALARA_FREIGHT_OUT, outFreightField.getID());
				if (!outFreightField.getID().isEmpty()){
					addRequiredField( inFreightField, "If Freight Out is set, Freight In is required" );
					//remove default freight
					defaultFreightField.setValue("");
					defaultFreightField.setEnabled(false);
				}else if (!inFreightField.getID().isEmpty() ){
					addRequiredField( outFreightField, "If Freight In is set, Freight Out is required" );
					//remove default freight
					defaultFreightField.setValue("");
					defaultFreightField.setEnabled(false);
				}else{
					removeRequiredField(outFreightField);
					removeRequiredField(inFreightField);
					defaultFreightField.setEnabled(true);
				}
			}else{
				//they said they wanted to cancel for a reason...so cancel it
				outFreightField.setValue(old);
			}
		}
		else
		if( src.equals( defaultHandlingField ) ) { newRec.set( AVALARA_DEFAULT_HANDLING, defaultHandlingField.getID() ); } else
		if( src.equals( defaultMethod ) ) {
			String method = "";

			if( defaultMethod.getID().equals( "Ship Branch" ) ) { method = "S"; }
			else
			if( defaultMethod.getID().equals( "Price Branch" ) ) { method = "P"; }
			else
			if( defaultMethod.getID().equals( "Ship-To Customer" ) ) { method = "H"; }

			newRec.set( AVALARA_DEFAULT_METHOD, method );
		}else if (src.equals(branches)){
			// The branch value is saved to the selected row, and the whole list is lowered back
			// into one record field so that it stays aligned, by position, with the company codes.
			int newRow = companyCodeTable.getSelectedRow();
			//if they were different rows and the branch has focus and the rows were different.
			//we want the old row to show the branches of the new row.
				if (oldRow != newRow && companyCodeTable.hasFocus()){
					branches.setValue(companyCodeBranches.get(newRow + 1).toString()
							, companyCodeBranches.get(newRow + 1).toString()
							, false);
				}

			companyCodeBranches.set(newRow + 1, branches.getID());
			oldRow= newRow;
			newRec.set(AVALARA_COMPANY_CODE_BRS, companyCodeBranches.lower(1));
		}
		else if (src.equals(retaxCommit)){
			// The inverse mapping of refreshContent: a checked box stores "0" and an unchecked box
			// stores "1", so a record that never held this field reads as checked.
			if (retaxCommit.getValue().equals("1"))
				newRec.set(AVALARA_RETAX_COMMIT, "0");
			else
				newRec.set(AVALARA_RETAX_COMMIT, "1");
		}else if (src.equals(sendAdjustment))
		{
			//If we're sending cash receipts, there is a G/L account needed
			if (sendAdjustment.getValue().equals("1")){

				addRequiredField(glAdjustment, "Set the G/L Adjustment account");
				newRec.set(AVALARA_SEND_ADJUSTMENTS, sendAdjustment.getValue());
			}else{
				removeRequiredField(glAdjustment);
				newRec.set(AVALARA_SEND_ADJUSTMENTS, "");
			}
		}else if (src.equals(glAdjustment)){
			if (glAdjustment.getID().trim().equals(""))
				newRec.set(AVALARA_ADJUSTMENT_GL, "");
			else
				newRec.set(AVALARA_ADJUSTMENT_GL, glAdjustment.getID());
		}else if (src.equals(canadaTax)){
			newRec.set(AVALARA_CANADA_TAXES, canadaTax.getID());
		}else if (src.equals(holdPrintFlag)){
			newRec.set(AVALARA_PRINT_FLAG, holdPrintFlag.getValue());
		}else if (src.equals(usageOverrideFlag)) {
			newRec.set(AVALARA_USAGE_CODE_OVERRIDE, usageOverrideFlag.getValue());
		}else if (src.equals(threadCount)){
			newRec.set(AVALARA_THREAD_COUNT, threadCount.getID());
		}else if (src.equals(threadLoad)){
			newRec.set(AVALARA_THREAD_LOAD, threadLoad.getID());
		}else if (src.equals(oneAddress)){
			newRec.set(AVALARA_ONE_ADDRESS, oneAddress.getValue());
		}else if (src.equals(tlsVersionInput)) {
			String tlsVer = tlsVersionInput.getID();
			// Older TLS versions are only warned about, not rejected; the value is stored either
			// way.
			if (tlsVer.compareToIgnoreCase("TLSv1.1") == 0 || tlsVer.compareToIgnoreCase("TLSv1") == 0) {
				EclipseOptionPane.showWarningMessage("warningTLS", this,
						"Avalara requires to use TLS 1.2 or greater in Production Enviroment", "Avalara TLS setting");
			}
			newRec.set(AVALARA_TLS_VERSION, tlsVer);
		}else if (src.equals(companyIdInput)){
			//since get called when the focus is lost, these methods prevent manual
			//re-encoding of data.  It "re-shows" the data based on what the user
			//has clicked
			int newRow = companyCodeTable.getSelectedRow();
			//if they were different rows and the company ID has focus and the rows were different.
			//we want the old row to show the company IDs of the new row.
				if (oldRow != newRow && companyCodeTable.hasFocus()){
					companyIdInput.setValue(companyCodeIds.get(newRow + 1).toString()
							, companyCodeIds.get(newRow + 1).toString()
							, false);
				}

			// This follows the same per-row rule as branches: position newRow + 1 holds the id for
			// table row newRow.
			companyCodeIds.set(newRow + 1, companyIdInput.getID());
			oldRow= newRow;
			newRec.set(AVALARA_COMPANY_IDS, companyCodeIds.lower(1));
		}
	}

	/**
	 * Using the tableInputChangeEvent.  that way it will automate and grab everything
	 * of the table.  This works for any table type (checkbox, pushbutton), which helps
	 * us to have a dynamicly created save.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Every table edit rewrites the whole company code list, so the field always matches the
		// table's current order after inserts and deletes.
		newRec.set(AVALARA_COMPANY_CODES, companyCodeTable.getData().lower(1) );		
	}
	
	//The connection fields are required only while Avalara is enabled.
	private void toggleAvalaraConnFields()
	{
		// An empty enable date turns Avalara off, and the connection, G/L and customer type fields
		// are then no longer required.
		if(enableAvalaraDate.getID().equals("")) {
			removeRequiredField(urlField);
			removeRequiredField(accountField);
			removeRequiredField(licenseField);
			removeRequiredField(timeoutField);
			removeRequiredField(glInput);
			removeRequiredField(btStInput);
		}
		else {
			addRequiredField( urlField, "Avalara's URL is required" );
			addRequiredField( accountField, "Avalara Account is required." );
			addRequiredField( licenseField, "Avalara License is required." );
			addRequiredField( timeoutField, "Failover Timeout (seconds) is a required field." );
			addRequiredField( glInput, "A G/L account is required." );
			addRequiredField( btStInput, "A Customer Type is required." );
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// The button's command is its label text, not the name "testBtn".
		if (cmd.equals("Test Connection")) {
			final String url = urlField.getDisplayString();
			final String account = accountField.getDisplayString();
			final String license = licenseField.getDisplayString();
			final String timeout = timeoutField.getDisplayString();
			final String tlsVer = tlsVersionInput.getDisplayString();
			
			// The timeout is also used as the call timeout, so it must be present. A value that is
			// not a whole number fails parseInt and reaches the general error branch.
			if (url.equals("") || account.equals("") || license.equals("") || timeout.equals("")) {
				EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
					@Override
					protected Void run() {
						EclipseOptionPane.showErrorMessage("noBlanksConnection",
								parent, "Avalara's URL, Account and License fields"
										+ " are required to test the connection.");
						return null;
					}
				});
				return;
		    } 
			
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker()
			{
				@Override
				protected Void run() {
					// The subroutine takes 7 arguments: 0 to 2 are the URL, account and license, 5
					// is the timeout and 6 is the TLS version. It returns the JSON response in 3
					// and an error text in 4.
					EclipseSubroutine subr = new EclipseSubroutine( "AVALARA.TEST.CONNECTION", 7 );
					subr.setArg( 0, url );
					subr.setArg( 1, account );
					subr.setArg( 2, license );
					subr.setArg(5, timeout);
					subr.setArg(6, tlsVer);
					subr.setCancelable(true);
				
					try
					{
						// The busy flag is cleared after both catch blocks, so it is reset on
						// every path that the catches handle.
						parent.setBusy( true );
						subr.call(Integer.parseInt(timeout));
						String errMsg = subr.getArg( 4 );
						String response = subr.getArg( 3 );

						if(errMsg.equals("")) {
							// An empty error together with an empty response is treated as a
							// failure to reach the URL.
							if(!response.equals("")) {
								JSONObject jsonObject = new JSONObject(response);
								String acctStatus = jsonObject.get("accountStatusId").toString();
					
								EclipseOptionPane.showMessageDialog("testConnectionResult",
										parent, "Connection to Avalara was successful.\nLicense status: " + acctStatus + ".",
											"Connection Success", EclipseOptionPane.INFORMATION_MESSAGE);
							}
							else {
								errMsg = "Could not connect to " + url + ".\nVerify the provided URL and try again.";
								EclipseOptionPane.showErrorMessage( "connectionError", 
									parent, "Connection error: " + errMsg );
							}	
						}
						else
							EclipseOptionPane.showErrorMessage( "connectionError", 
								parent, "Connection error: " + errMsg );
					}catch (InvocationCanceledException ice){
						EclipseOptionPane.showErrorMessage( "connectionError", 
								parent, "Call to host timed out. Please check the Account and License. ");
					}
					catch( Exception e )
					{
						EclipseOptionPane.showErrorMessage( "connectionError", 
							parent, "There was an error calling AVALARA.TEST.CONNECTION in the host: " + e.getMessage() );
					}
	
					parent.setBusy( false );
					return null;
				}
			});
	
		}
		else
		if(cmd.equals("View Log")) {
			viewLog();
		}
	}
	
	/**When the edits are saved and closed...this allow data we may want
	 * to save off will be written.
	 * @return
	 */
	@Override
	public boolean windowCloseAllowed() { 
		
		//check first...just in case you have disable on but no data
		if(!checkRequiredFields()) {
			return false;
		}
		
		// Only a changed record asks to save. A result of 0 keeps the window open, 6 saves, and 1
		// discards the changes by resetting newRec to the loaded record.
		if( !oldRec.equals( newRec ) ) {
			int retVal = EclipseOptionPane.showYesNoCancelDialog("save", parent, "Avalara settings have changed. Would you like to save them?");
	
			if( retVal == EclipseOptionPane.CANCEL_OPTION ) {
				return false;
			}
			else
			if( retVal == EclipseOptionPane.YES_OPTION ) {
				if( saveImpl() == 0 ) {
					return false;
				}
			}
			else
			if( retVal == EclipseOptionPane.NO_OPTION ) {
				newRec = new EDynArray(oldRec);
			}
		}
	
		return true;
	}
	 
	 /**
	  * Check to see if any of the required fields are missing
	  * @return boolean - true if there are no missing fields
	  */
	 @Override
	 public boolean checkRequiredFields() {
		// This stops at the first empty required field, focuses it and shows its prompt. Fields
		// with no prompt are never reported.
		if(required_fields != null) {
			int size = required_fields.size();
			for(int i = 0; i < size; i++) {
				final InputField field = required_fields.get(i);
				final String prompt = required_prompts.get(i);
				if((field.getID().equals("")) && (prompt != null)) {
					new EclipseThreadWorker() {
						@Override
						protected Void run() {
							field.requestFocus();
								EclipseOptionPane.showErrorMessage("checkRequiredFields", parent, prompt);

							return null;
						}
					}.runWithContentPane(this);
					return false;
				}
			}
		}
		return true;
	}
	 
	/**This will actually save the results
	 */
	public int saveImpl() {
		//check to see if there are any changes
		//We don't save the data with a "cancel", 
		if(oldRec.equals(newRec)) 
			return 3;
		
		StringBuffer reason = new StringBuffer(); //Change reason
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeAvatax",
				parent, false, reason);
		// A result of 0 or 1 from the reason dialog is passed back to the caller unchanged, and
		// nothing is written.
		if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
			return res;
	
		if (!checkRequiredFields())
			return 0;

		String changeReason =  reason.toString();
		
		//Default reason when none was given
		if (changeReason.equals(""))
			changeReason = "**";
		
		if (!Tools.updateRecord(parent, "AVALARA.OPTIONS", newRec, oldRec, false, 
				changeReason, "CONTROL", true, true).isEmpty())
			return 0;
		// After a successful save the new record becomes the baseline, so a later close sees no
		// changes.
		oldRec = new EDynArray(newRec);
		
		return 3;
	}
	
	protected void viewLog() {
		MaintenanceLog maintLog = new MaintenanceLog("CONTROL", "AVALARA.OPTIONS", "Avalara Tax Configurations");
		EclipseWindowController.showDialog(this, maintLog, true);	
	}
}
