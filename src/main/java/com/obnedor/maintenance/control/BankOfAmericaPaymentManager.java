/*
 * Edits a payment manager's control record across three tabs: which payment types are enabled, the
 * transmission credentials for each file format, and per-branch account details for each payment
 * type. When the frame opens, loadData fetches three arrays from the host: the control record
 * (origRec, which also seeds modRec for credential edits), the account information acctInfo keyed
 * by prefixed payment code and branch, and the full branch list. Widget and table listeners write
 * edits into modRec and acctInfo and set the shared changed flag. saveImpl sends getNewRecord and
 * acctInfo back to the host only while that flag is set, and windowCloseAllowed requires at least
 * one enabled payment type before it lets the window close.
 */
package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Control record editor for the Bank Of America Payment Manager: payment types,
 * transmission credentials and per-branch account information.
 */
public class BankOfAmericaPaymentManager extends ControlRecordEditor implements InputChangeListener, KeyListener, TableInputChangeListener {

	/**
	 * Copied into the inherited controlID each time getData runs, whether or not the host call
	 * succeeded.
	 */
	protected String baseCtrlID = "PAYMENTS.TYPE.BOFA";
	protected String disp = "Bank Of America Payment Manager";
	protected EDynArray cmpData = new EDynArray();
    /**
     * Control record as fetched by getData and returned by getOldRecord; the count of values in
     * its field 2 sets how many payment type rows getNewRecord and windowCloseAllowed walk.
     */
    protected EDynArray origRec	= new EDynArray();
	/**
	 * Holds credential edits by file format: the format names are in field 8, and the same value
	 * position in fields 7, 10, 13 and 14 holds that format's remote directory, URL, user ID and
	 * password.
	 */
	protected EDynArray modRec	= new EDynArray();
	/**
	 * Field 1 lists payment codes with a five-character prefix; for the code at value position p,
	 * fields 2 to 8 hold one sub-value per branch (branch, master account, routing, bank name, ACH
	 * company ID, ACH company name, disbursing payer ID).
	 */
	protected EDynArray acctInfo;
	protected EDynArray orgAcctInfo;
	/**
	 * Value 0, transposed, supplies the branch list when the territory is ALL.
	 */
	protected EDynArray allBranches;
	private EclipseTabbedPane tabs;
	/**
	 * Set by every listener that edits data and cleared only after a successful host update; while
	 * false, saveImpl skips the host call.
	 */
	private boolean changed = false;
	// bofaPaymentTypesTable
	private EclipseCheckBox enableBOFA;
	private EclipseTable BOFATable;
	// bofaTransmissionCredentials
	private InputField outboundFileFormat;
	private InputField URL;
	private InputField userID;
	private JPasswordField password;
	private InputField remoteDirectory;
	private EButton testConnectionBtn;
	private DataValidation validFileFormats;
	
	// BOFA Account Information
	private InputField territory;
	private InputField paymentType;
	private EclipseTable acctInformation;
	private JButton setAll;
	
	private static final String CLASS_NAME = BankOfAmericaPaymentManager.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private EclipseSubroutine subr;
	/**
	 * Header text for the account table, also used in the Set All confirmation; each index matches
	 * the column constants below.
	 */
	protected final String[] COLUMN_NAMES = {"Branch", "Master Account Num (MAN/MICR)", "Routing/MICR Num",
		                                     "Bank Name Associated", "ACH Company ID", "ACH Company Name",
                                             "Paymode-X Disbursing Payer ID"};
	/**
	 * Column index i of the account table maps to field i+2 of acctInfo, so BRANCH is field 2 and
	 * PAYMODE_ID is field 8.
	 */
	private final int BRANCH = 0;
	private final int MASTER_ACCT_NMBR = 1;
	private final int ROUTING = 2;
	private final int BANK_NAME = 3;
	private final int ACH_COMP_ID = 4;
	private final int ACH_COMP_NAME = 5;
	private final int PAYMODE_ID = 6;
									 
	
	/**
	 * Constructor. Creates an instance of BankOfAmericaPaymentManager
	 */
	public BankOfAmericaPaymentManager() {}
	
	/**
	 * Builds the UI for the class.
	 * @return JPanel that contains the user interface
	 */
	protected JPanel buildUI() {
		JPanel panel = new JPanel(new BorderLayout());
		
		// Tabs are built before loadData runs on frame open, so every widget that loadData fills
		// already exists.
		tabs = new EclipseTabbedPane();
		tabs.add(createPaymentTypesTab(),"Payment Types");
		tabs.add(createTransmissionCredentials(),"Transmission Credentials");
		tabs.add(createBOFAAccountInfoTab(),"Bank Of America Account Information");
		
		panel.add(tabs );
		return panel;
	}
	
	public void frameOpened(EclipseFrameEvent evt) {
		loadData();
	}
	
	/**
	 * Creates the BOFA Payment Types Tab
	 * @return JPanel - the panel
	 */
	protected JPanel createPaymentTypesTab() 
	{
		JPanel panel = new JPanel(new BorderLayout(5,5));
		
		InputPanel inp = new InputPanel();
		
		enableBOFA = new EclipseCheckBox("enableBOFA");		
		ELabel addOnError = new ELabel("addOnError", "");
		
		// When the add-on check fails, the checkbox is disabled and a red notice explains why, but
		// the tab is still built.
		if (!AddOnProducts.isAddOnEnabled(103)) {
			enableBOFA.setEnabled(false);
			addOnError.setText("Bank of America Payment Manager is a companion product. "
							 + "Contact Eclipse Support or your Eclipse salesperson for more information.");
			addOnError.setForeground(Color.RED);
		}
		
		enableBOFA.addActionListener(this);
		
		BOFATable = new EclipseTable(getBOFATableColumns());
		BOFATable.setHelpID("BOFATable");
		BOFATable.clearTable();
		BOFATable.setNewOk(false);
		BOFATable.setDeleteOk(false);
		// Column 4 is the Enable checkbox; toggling it rebuilds the Payment Type validation on the
		// account tab so only enabled codes are accepted there.
		BOFATable.addTableInputChangeListener(new TableInputChangeListener() {
			@Override
			public void inputValueChanged(TableInputChangeEvent evt) {
				int col = evt.getColumn();
				changed = true;	
				if(col == 4) {
					paymentType.setValidation(getValidationBOFAPaymentTypesCodes());					
				}
			}
		});
		
		inp.add(new ELabel("enableBOFA", "Enable Bank Of America Payment Manager"), enableBOFA);
		inp.add(addOnError);
		
		panel.add(inp, BorderLayout.NORTH);
		panel.add(BOFATable.getScrollContainer(), BorderLayout.CENTER);
		
		return panel;
	}
	
	private EclipseTableColumn[] getBOFATableColumns() 
	{
		// Only Display Description (3) and Enable (4) can be edited; getNewRecord,
		// windowCloseAllowed and the validation builder read these columns by these fixed indexes.
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		
		cols[0] = TableColumnFactory.createReadOnlyColumn("Payment Type", false, 20);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Payment Code", false, 5);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Transmission Format", false, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("Display Description", null, 9, false, false);
		cols[4] = TableColumnFactory.createCheckBoxColumn("Enable", true, 5);
		
		return cols;
	}
	
	/**
	 * Creates the BOFA Transmission Credentials Tab
	 * @return JPanel - the panel
	 */
	protected final JPanel createTransmissionCredentials() {
		JPanel panel = new JPanel(new BorderLayout());
			
		outboundFileFormat = new InputField("FileFormat",null,-1,false);
		initializeInput(outboundFileFormat);
		URL = new InputField("url",null,-1,true);
		initializeInput(URL);
		userID = new InputField("username",null,-1,true);
		initializeInput(userID);
		// The password field is not passed to initializeInput and gets no input change listener;
		// its edits reach modRec through keyReleased instead.
		password = new EPasswordField("password");
		password.setSize(userID.getSize());
		password.addKeyListener(this);
		addViewOnlyComponent(password);
		addIDOnlyComponent(password);
		remoteDirectory = new InputField("remoteDir",null,-1,true);
		initializeInput(remoteDirectory);
		testConnectionBtn = new EButton("testBtn","Test Connection");
		testConnectionBtn.addActionListener(this);		
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		
		InputPanel inp = new InputPanel(gc);		
		inp.add(new ELabel("transmissionFormat","Transmission Format"),outboundFileFormat);
		inp.add(new ELabel("URL","URL"),URL);
		inp.add(new ELabel("UserID","User ID"),userID);
		inp.add(new ELabel("pass","Password"),password);
		inp.add(new ELabel("rmt","Remote Directory"),remoteDirectory);
		// These constraint changes come after the label rows, so only the test button gets the top
		// inset, no fill and the extra width weight.
		gc.insets = new Insets(5,0,0,0);
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 1;
		inp.add(testConnectionBtn,gc);
		
		panel.add(inp, BorderLayout.NORTH);
	
		return panel;
	}
	
	/**
	 * Handles the "SET ALL" functionality by setting all the values of the selected column of the
	 * branch information table.
	 * @param ActionEvent e - the event
	 * @return no return value
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		// Set All copies the value of the selected cell to every row of the selected column; with
		// no column selected it does nothing. The changed flag is set even when the user declines
		// the confirmation.
		if (e.getSource().equals(setAll))
		{	
			int col = acctInformation.getSelectedColumn();
			if (col < 0)
				return;
			int res = EclipseOptionPane.showConfirmDialog("overrideBranch", this, "This will override all the data on the "
					                                     + COLUMN_NAMES[col]+" column");
			if (res == EclipseOptionPane.OK_OPTION)
			{
				// The source value comes from the selected row. For example, with row 2 of the
				// Routing column selected, its value is written into Routing on rows 0 to
				// rowCount-1.
				String selectedVal = (String)acctInformation.getValueAt(acctInformation.getSelectedRow(), col);
				int tblSize = acctInformation.getRowCount();
				for (int x = 0; x <= tblSize-1; x++)
				{	
					acctInformation.setValueAt(selectedVal,x,col);
				}
			}
			changed = true;			
		}
		else if (e.getSource().equals(enableBOFA)) {
			changed = true;
		}
		else if(e.getSource().equals(testConnectionBtn))
		{
			testConnection();
		}
	}
	/**
	 * Saves pending changes and then asks the host to test the connection for the
	 * selected transmission format, showing whether it succeeded.
	 * @return no return value
	 */
	private void testConnection()
	{
		String connectionSubroutine = "PAYMENTS.BOFA.TEST.CONNCT";
		// Any pending changes are saved first, so the host tests the stored credentials rather
		// than what is on screen.
		int res = saveImpl();
		// if theres an error or cancel... don't attempt to test connection
		if( res != 1 
				&& res != 0)
		{
			EclipseSubroutine sub = new EclipseSubroutine(connectionSubroutine,2);
			// Argument 0 carries the selected file format. On return, argument 1 holds an error
			// message that is empty on success.
			sub.setArg(0,outboundFileFormat.getDisplayString());
			
			try 
			{
				sub.call();
				String errMsg = sub.getArg(1);
				String connectionResult = "";
				if(errMsg.equals(""))
				{
					connectionResult = "Connection to Bank Of America was successful.";
				}
				else
					connectionResult = "Connection to Bank Of America failed. Double check your connection info.";
				
				EclipseOptionPane.showMessageDialog("SucessConnection", this, connectionResult,
						   "Solar Eclipse", EclipseOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) 
			{
				EclipseOptionPane.showErrorMessage("ErrorTest", this, "Cannot test connection. There was an error" +
						                                              " calling PAYMENTS.BOFA.SFF in the host.");
				LOGGER.error("There was an error calling "+connectionSubroutine, e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the lower part of the BOFACCountInfoTab.
	 * @return JPanel - the panel
	 */
	protected final JPanel createBOFAAccountInfoTab() {
		JPanel panel = new JPanel(new BorderLayout());

		setAll = new JButton("Set All");
		setAll.addActionListener(this);

		// Territory starts at ALL, so choosing a payment type alone is enough to list every
		// branch.
		territory = new InputField("terr", new Validation("S:VERF.ALL.TERR,ALL", ""), 20, true); 
		territory.setValue("ALL", "ALL");
		territory.setPreferredWidth(30);
		initializeInput(territory);
		paymentType  = new InputField("paymentType", null, 25, true);
		initializeInput(paymentType);
		
		EclipseTableColumn[] cols = new EclipseTableColumn[7];
		cols[BRANCH] = TableColumnFactory.createReadOnlyColumn(COLUMN_NAMES[BRANCH], false);
		cols[MASTER_ACCT_NMBR] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[MASTER_ACCT_NMBR],
                                                                           null, 17, false, false, true, 20);
		cols[ROUTING] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[ROUTING], null, 50, false, false, true, 17);
		cols[BANK_NAME] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[BANK_NAME], null, 50, false, false, true, 17);
		cols[ACH_COMP_ID] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[ACH_COMP_ID], null, -1, true, false, true, 10);
		cols[ACH_COMP_NAME] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[ACH_COMP_NAME], null, 50, false, false, true, 15);
		cols[PAYMODE_ID] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[PAYMODE_ID], null, 25, false, false, true, 15);
		
		acctInformation = new EclipseTable(cols);
		
		acctInformation.setNewOk(false);
		acctInformation.setDeleteOk(false);
		// The table stays read-only until both territory and payment type have values; see the
		// InputChangeEvent handler.
		acctInformation.setEditable(false);
		acctInformation.clearTable();
		acctInformation.addTableInputChangeListener(this);
		acctInformation.setHelpID("acctInformationTable");

		InputPanel inpAll = new InputPanel();
		InputPanel inpLeft = new InputPanel();
		InputPanel inpRight = new InputPanel();

		inpLeft.add(new ELabel("Territory","Territory"), territory);
		inpLeft.add(new ELabel("PaymentType","Payment Type"), paymentType);
		inpRight.add(setAll, new ELabel(" ", " "));
		inpRight.add(new ELabel(" ", " "), new ELabel(" ", " "));

		inpAll.add(inpLeft, inpRight);
		panel.add(inpAll, BorderLayout.NORTH);
		panel.add(acctInformation.getScrollContainer(), BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * Processes changes made to the account information cells. The Master Account, Routing and
	 * ACH Company ID columns must contain only digits; otherwise the old value is restored.
	 * Valid changes are stored in the account information for the selected payment type and branch.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) 
	{
		int row = evt.getRow();
		// Columns 1, 2 and 4 (master account, routing, ACH company ID) must be all digits. A
		// rejected entry puts back the old ID and stops before acctInfo is touched.
		if(evt.getColumn() == 2 || evt.getColumn() == 4 || evt.getColumn() == 1)
		{
			if(!validateColumValue(evt.getNewID())){
				EclipseOptionPane.showErrorMessage("invalidValue", this, "Invalid Value");
				acctInformation.setValueAt(evt.getOldID(), row, evt.getColumn());
				return;				
			} 
		}		
	    // Finds the payment code in field 1, then the edited row's branch among the branches
	    // stored under that code.
	    int posCode = acctInfo.locate("BOFA_"+paymentType.getDisplayString(), 1, 1);
	    int  brCode = acctInfo.get(2, posCode).raise(2).locate(acctInformation.getDisplayValueAt(row, BRANCH), 1);
	    
	    if(paymentType.getDisplayString().trim().equals(""))
	    {
	    	EclipseOptionPane.showErrorMessage("invalidPT", this, "Select a Payment Type");
			acctInformation.setValueAt(evt.getOldDisplayString(), row, evt.getColumn());
			return;
	    }
	   
	    // A branch not yet stored under this code gets position -1, which is passed to set as its
	    // sub-value position.
	    if(brCode <= 0)
	    	brCode = -1;
	    
	    // A payment code seen for the first time is added to field 1, and then its new position is
	    // looked up.
	    if(posCode <= 0)
	    {
	    	acctInfo.append(1,"BOFA_"+paymentType.getDisplayString());
	    	posCode = acctInfo.locate("BOFA_"+paymentType.getDisplayString(), 1, 1);
	    }
	    // The whole row is written, not just the edited cell, so every column of acctInfo for this
	    // branch matches the table.
	    acctInfo.set(2, posCode, brCode, acctInformation.getDisplayValueAt(row, BRANCH));
	    acctInfo.set(3, posCode, brCode, acctInformation.getDisplayValueAt(row, MASTER_ACCT_NMBR));
	    acctInfo.set(4, posCode, brCode, acctInformation.getDisplayValueAt(row, ROUTING));
	    acctInfo.set(5, posCode, brCode, acctInformation.getDisplayValueAt(row, BANK_NAME));
	    acctInfo.set(6, posCode, brCode, acctInformation.getDisplayValueAt(row, ACH_COMP_ID));
	    acctInfo.set(7, posCode, brCode, acctInformation.getDisplayValueAt(row, ACH_COMP_NAME));
	    acctInfo.set(8, posCode, brCode, acctInformation.getDisplayValueAt(row, PAYMODE_ID));
	   
	    changed = true;		
	}
	
	/**
	 * Returns true for an empty string because the loop has no characters to reject; "123" passes
	 * and "12A" fails.
	 */
	private boolean validateColumValue(String value)
	{
		for(int ch : value.toCharArray())
		{
			if(!Character.isDigit(ch))
				return false;
		}
		return true;
	}
	
	/**
	 * Adds a common input listener, and sets the input to viewable only, and hides it if the user is creating a new ID
	 * @param InputField input - the InputField to initialize
	 * @return no return value
	 */
	private void initializeInput(InputField input)
	{
		// Registers the shared listener and sets the input's visibility through the inherited
		// view-only and ID-only lists.
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
		addIDOnlyComponent(input);
	}

	/**
	 * Generates a new array with the updated information
	 */
	public EDynArray getNewRecord()
	{
		// Fields 1 to 6 come from the checkbox, origRec and the payment type table. Fields 7, 10,
		// 13 and 14 come from modRec, which carries the credential edits.
		EDynArray newRec = new EDynArray();
		int paymentTypeCount = origRec.dcount(2);

		newRec.set(1, enableBOFA.getValue());		
		newRec.set(2, origRec.get(2));
		newRec.set(3, origRec.get(3));		
		
		// Table row x-1 maps to value x, the same mapping setTableData uses. Enable goes to field
		// 4, description to field 5 and transmission format to field 6.
		for(int x=1; x<=paymentTypeCount; x++)
		{					
			newRec.set(4, x, BOFATable.getIDValueAt(x-1, 4)); //Enable
			newRec.set(5, x, BOFATable.getDisplayValueAt(x-1, 3)); //Description
			newRec.set(6, x, BOFATable.getDisplayValueAt(x-1, 2)); //Trans Formats
		}
		
		newRec.set(7, modRec.get(7));
		newRec.set(10, modRec.get(10));
		newRec.set(13, modRec.get(13));
		newRec.set(14, modRec.get(14));			
		return newRec;
	}
		
	public EDynArray getOldRecord()
	{
		return origRec;
	}
	
	/**
	 * Used to implement the save operation, it checks if there are any changes were made to the array before saving
	 * @param no parameters
	 * @return int result of the operation
	 */
    protected int saveImpl() 
    {
        int res;
		// With no changes, 6 is returned and no dialog or host call happens.
		if (changed) {
			StringBuffer reason = new StringBuffer();			
	        // The reason entered here is sent as argument 2 of the update. The dialog result is
	        // also recorded through setReturnValue.
	        res = EclipseOptionPane.showReasonForChangeDialog("", this, false, reason);
			setReturnValue(""+res);
	        if (res != EclipseOptionPane.NO_OPTION && res != EclipseOptionPane.CANCEL_OPTION )
	        {
	        	subr = new EclipseSubroutine("PAYMENTS.BOFA.UPD",4);
	        	EDynArray newRec = getNewRecord();
	        	subr.setArg(0,newRec);
			    subr.setArg(1,acctInfo);
			    subr.setArg(2,reason.toString());
			    subr.setArg(3,null);
				
            try {
				subr.call();
				// The flag is cleared only after the host call succeeds. On a SessionException it
				// stays set and 0 is returned, which blocks testConnection and window close.
				changed = false;
			} catch (SessionException ex) {
				
				LOGGER.error("Error calling PAYMENTS.BOFA.UPD on the host!", ex);
				EclipseOptionPane.showErrorMessage("ErrorSave", this, "There was an error saving the data.");
				res = 0;
				setReturnValue(""+res);
			}
	        }
		} else
			res = 6;

		return res;
    }

	/**
	 * Called upon when a change is made to any inputfield
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		if(evt.getSource().equals(territory) || evt.getSource().equals(paymentType) )
		{	
			// Clearing either input empties and locks the account table. Otherwise the branches
			// for the territory are reloaded with the data stored for the payment type.
			if(territory.getDisplayString().trim().equals("") || paymentType.getDisplayString().trim().equals(""))
			{
				acctInformation.setEditable(false);
				acctInformation.clearTable();
			}
			else
			{
				acctInformation.setEditable(true);
				loadBranchesTerritories();
			}
				
		}
		else if (evt.getSource().equals(outboundFileFormat))
		{
			String fileFormat = outboundFileFormat.getDisplayString();
			
			if(fileFormat.equalsIgnoreCase(""))
			{
				setTransmissionFieldsEnabled(false);
			}
			else
			{
				setTransmissionFieldsEnabled(true);
				// The format's value position in field 8 picks its credentials. For example, if
				// field 8 holds two formats and the second is selected, pos is 2 and value 2 of
				// fields 10, 13, 14 and 7 fills the inputs.
				int pos = modRec.locate(fileFormat, 8, 1);
				if(pos < 1)
					setTransmissionFieldsEnabled(false);
				else
				{
					URL.setValue(modRec.get(10, pos).toString());
					userID.setValue(modRec.get(13, pos).toString());
					password.setText(modRec.get(14, pos).toString());
					remoteDirectory.setValue(modRec.get(7, pos).toString());
				}
			}
			// selecting a format only loads its credentials, it is not a change
			return;
		} else if (evt.getSource().equals(URL) ||
		           evt.getSource().equals(userID) ||
		           evt.getSource().equals(password) ||
		           evt.getSource().equals(remoteDirectory))
		{
			// Edits are written back at the position of the selected format, so each format keeps
			// its own credentials in modRec.
			String payType = outboundFileFormat.getDisplayString();
			int pos = modRec.locate(payType, 8, 1);
			
			modRec.set(10,pos,URL.getDisplayString());
			// The user ID is stored by its ID, while the URL and remote directory are stored by
			// their display strings.
			modRec.set(13,pos,userID.getID());
			String pass = new String(password.getPassword());
			modRec.set(14,pos,pass);			
			modRec.set(7,pos,remoteDirectory.getDisplayString());
		}
		
		changed = true;		
	}

	public void keyTyped(KeyEvent e) 
	{
	}

	public void keyPressed(KeyEvent e) 
	{
	}


	public void keyReleased(KeyEvent e) 
	{
		// Modifier and action keys are ignored, so only typing, Enter or editing keys do anything.
		if (e.isShiftDown() || e.isControlDown() || e.isAltDown() || e.isAltGraphDown() || e.isActionKey()) {
			return;
		}

		if (e.getKeyCode() == KeyEvent.VK_ENTER) {			
			remoteDirectory.requestFocus();
		} else if (e.getComponent().equals(password)) {
			String fileFormat = outboundFileFormat.getDisplayString();
			int pos = modRec.locate(fileFormat, 8, 1);
			String pass = new String(password.getPassword());
			modRec.set(14,pos,pass);
			changed = true;
		}			
	}
	
	/**
	 * Builds one row for a branch: position 1 is always the branch, and positions 2 to 7 come from
	 * acctInfo fields 3 to 8 only when that branch is stored under the code. A branch without
	 * stored data therefore shows empty cells.
	 */
	private EDynArray matchBranches(String payCode, String br)
	{
		EDynArray ret = new EDynArray();
		int codePos = acctInfo.locate(payCode, 1, 1);
		int   brPos = acctInfo.get(2, codePos).raise(2).locate(br, 1);

			ret.set(1, br);
		if(brPos > 0)
		{
			ret.set(2, acctInfo.get(3, codePos, brPos));
			ret.set(3, acctInfo.get(4, codePos, brPos));
			ret.set(4, acctInfo.get(5, codePos, brPos));
			ret.set(5, acctInfo.get(6, codePos, brPos));
			ret.set(6, acctInfo.get(7, codePos, brPos));
			ret.set(7, acctInfo.get(8, codePos, brPos));
		}
			
		return ret;
	}
	
	private void loadBranchesTerritories()
	{
		String terrId = territory.getID();
		String payTypeCode = "BOFA_"+paymentType.getDisplayString();
		EDynArray brs = new EDynArray();
		EclipseSubroutine sub;
		
		try
		{
			// ALL uses the branch list fetched by getData. Any other territory asks the host with
			// an eight-argument call, and its argument 1 holds the branches.
			if (terrId.toUpperCase().equals("ALL"))
			{
				brs = new EDynArray(allBranches.get(0));
				brs = brs.transpose();
			}
			else
			{
				sub = new EclipseSubroutine("TERR.MAINT.RECALL",8);
				sub.setArg(0,terrId);
				sub.call();
				brs = new EDynArray(sub.getArg(1));
			}
			
			EDynArray data = new EDynArray();
			EDynArray tmp  = new EDynArray();

			int count =  brs.dcount(1);
			// Builds one table row per branch in the same column order as COLUMN_NAMES.
			for (int i = 1;i <= count;++i)
			{
				tmp = matchBranches(payTypeCode, brs.get(1, i).toString());
				data.set(i, 1,tmp.get(1)); //Branch 				    
				data.set(i, 2,tmp.get(2)); //Master Account 		    
				data.set(i, 3,tmp.get(3)); //Routing/MICR Num    
				data.set(i, 4,tmp.get(4)); //Bank Name Associated           
				data.set(i, 5,tmp.get(5)); //ACH Company ID          
				data.set(i, 6,tmp.get(6)); //ACH Company Name     		   
				data.set(i, 7,tmp.get(7)); //Paymode Disbursing ID          
			}
			
			acctInformation.setData(data);
			setIDOnly(false);
			
		} catch (Exception e)
		{
			// Any failure is only logged, so the table keeps whatever it showed before.
			LOGGER.error("There was an error saving the data", e);
		}		
	}

	private Validation getValidationBOFAPaymentTypesCodes()
	{
		int tblSize = BOFATable.getRowCount();
		// Appends the code of every row whose Enable ID is "1", then drops the trailing comma. For
		// example, with codes ACH and CHK enabled, "D:,ACH,CHK," becomes "D:,ACH,CHK"; with none
		// enabled, the result is "D:".
		String strVal = "D:,";
		for(int x = 0; x < tblSize; x++)
		{
			if(BOFATable.getIDValueAt(x, 4).equals("1"))
				strVal += BOFATable.getIDValueAt(x, 1)+",";
		}

		Validation val = new Validation(strVal.substring(0,strVal.length()-1),"");
		return val;				
	}
	
	public EDynArray getData()
	{
		EDynArray ctrlRec = new EDynArray();
		// The three host arguments come back as the control record, the account information and
		// the branch list. On a SessionException an empty record is returned and the three fields
		// keep their earlier values.
		EclipseSubroutine sub = new EclipseSubroutine("PAYMENTS.BOFA.GET",3);
        try 
        {
            sub.call();
            ctrlRec = new EDynArray(sub.getArg(0));
            acctInfo = new EDynArray(sub.getArg(1));
            allBranches = new EDynArray(sub.getArg(2));
            orgAcctInfo = new EDynArray(acctInfo.get(0));
        } catch (SessionException e) 
        {
            LOGGER.error("There was an error retrieving the data", e);    
        }		
		super.controlID = baseCtrlID;
		return ctrlRec;
	}

	protected void setTableData(EDynArray data)
	{
		EDynArray transformedData = new EDynArray();
		String code = "";
		String display = "";
		String transmsn = "";
		boolean enabled = false;		
		int dct = data.dcount(2); 
		
		for(int x = 1; x <= dct; x++)
		{
			transformedData.set(x, 1, data.get(2,x));
			// Strips the five-character prefix from the payment code, so each code in field 3 must
			// be at least five characters long.
			code = data.get(3,x).toString().substring(5);
			enabled = data.get(4,x).toBoolean();
			display = data.get(5,x).toString();
			transmsn = data.get(6,x).toString();			
			// Record fields are reordered to match the table columns: field 2 type, stripped field
			// 3 code, field 6 format, field 5 description, field 4 enable flag.
			transformedData.set(x, 2, code);
			transformedData.set(x, 3, transmsn);
			transformedData.set(x, 4, display);
			transformedData.set(x, 5, enabled);
		}
		
		BOFATable.setData(transformedData);
		
	}
	
	protected void loadData()
	{
		origRec = getData();
		// modRec starts from the fetched record and then takes only credential edits, while
		// getOldRecord keeps returning origRec.
		modRec  = origRec.get();
		enableBOFA.setValue(origRec.get(1).toString());
		setTableData(origRec);		
		
		// Field 8 lists the valid file formats, which are also the lookup keys for credentials in
		// modRec.
		validFileFormats = new DataValidation(origRec.get(8));
		outboundFileFormat.setValidation(validFileFormats);
		// Credential inputs stay disabled until a format is chosen, because edits before then
		// would have no position in modRec to land in.
		setTransmissionFieldsEnabled(false);
		// Payment Type accepts only codes whose Enable box is ticked at load time; the anonymous
		// table listener rebuilds this list when a box is toggled.
		paymentType.setValidation(getValidationBOFAPaymentTypesCodes());
	}
	
    public boolean windowCloseAllowed()
    {
    	int paymentTypeCount = origRec.dcount(2);
    	boolean selectedPayment = false;
    	
    	// The window is blocked from closing unless at least one Enable cell holds "1". After
    	// that, a result of 0 from tryUpdate also keeps it open.
    	for(int x=1; x<=paymentTypeCount; x++)
		{
    		String enabled = BOFATable.getIDValueAt(x-1, 4);
    		if(enabled.trim().equals("1"))
    		{
    			selectedPayment = true;
    			break;
    		}
		}
    	
    	if(!selectedPayment)
    	{
    		EclipseOptionPane.showErrorMessage("ErrorPymt", this, "Please enable at least one payment.");
    		return false;
    	}
    	int res = tryUpdate();
    	
    	if(res == 0)
    		return false;
    	return true;
    }
    
    /**
     * Toggles the credential inputs and the test button together, so a connection test is offered
     * only while a known format is selected.
     */
    protected void setTransmissionFieldsEnabled(boolean b)
    {
		URL.setEnabled(b);
		userID.setEnabled(b);
		password.setEnabled(b);
		remoteDirectory.setEnabled(b);
		testConnectionBtn.setEnabled(b);    	
    }
}
