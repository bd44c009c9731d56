/*
 * Edits one control record for a payment add-on across four tabs: payment types, vendor challenge
 * questions with contact data, transmission credentials, and bank account details per branch.
 * loadData pulls the control record, the account data and the branch list from the host and fills
 * the widgets. The listeners then set the shared changed flag as the user edits. Account-table
 * edits go straight into acctInfo, keyed first by "WFPM_" plus the chosen payment code and then by
 * branch. saveImpl opens a modal TransferDialog that asks for a reason, rebuilds the record with
 * getNewRecord and sends it, acctInfo and any encoded certificate to the host.
 */
package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.queues.CashReceiptsReviewQueue;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;

/**
 * Acts as the change listener for its own input fields and the account table, as the key listener
 * for the password field, and as the action listener for its two buttons.
 */
public class WellsFargoPaymentManager extends ControlRecordEditor implements InputChangeListener, KeyListener,
		TableInputChangeListener {
	
	@Override
	protected JPanel buildUI() {
		JPanel panel = new JPanel(new BorderLayout());
		tabs = new EclipseTabbedPane();
		tabs.add(createPaymentTypesTab(), "Payment Types");
		tabs.add(createCCERAPControlSetup(), "CCER AP Control Setup");
		tabs.add(createSAFETransmissionCredentials(), "SAFE Transmission Credentials");
		tabs.add(createWellsFargoAccountInfoTab(), "Wells Fargo Account Information");
		// Tab index 1 starts disabled. It is turned on only when the CCR payment type is enabled,
		// either at load in setTableData or when its Enable box is ticked.
		tabs.setEnabledAt(1, false);
		panel.add(tabs);
		return panel;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The widgets built by buildUI must already exist here, because loadData writes into every
		// field and table.
		loadData();
	}
	
	protected JPanel createPaymentTypesTab() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		InputPanel inp = new InputPanel();
		
		enableWFPM = new EclipseCheckBox("enableWFPM");
		ELabel addOnError = new ELabel("addOnError", "");
		
		// When add-on 91 is off, the checkbox is locked and a red notice shows, but the rest of
		// the tab is still built.
		if (!AddOnProducts.isAddOnEnabled(91)) {
			enableWFPM.setEnabled(false);
			addOnError.setText("Wells Fargo Payment Manager is a companion product. Contact Eclipse Support or your Eclipse salesperson for more information.");
			addOnError.setForeground(Color.RED);
		}
		
		WFPMTable = new EclipseTable(getWFPMTableColumns());
		WFPMTable.setHelpID("WFPMTable");
		WFPMTable.clearTable();
		WFPMTable.setNewOk(false);
		WFPMTable.setDeleteOk(false);
		
		// Table columns are 0-based here: column 1 holds the payment code and column 2 the Enable
		// checkbox, whose ID value is "1" when ticked.
		WFPMTable.addTableInputChangeListener(new TableInputChangeListener() {
			public void inputValueChanged(TableInputChangeEvent evt) {
				int col = evt.getColumn();
				int row = evt.getRow();
				changed = true;
				
				// Ticking or clearing CCR only switches tab 1. Toggling any other row instead
				// rebuilds the Payment Type validation on the account tab, so only enabled codes
				// can be picked there.
				if (col == 2 && WFPMTable.getDisplayValueAt(row, 1).equals("CCR")) {
					if (WFPMTable.getIDValueAt(row, 2).equals("1")) {
						tabs.setEnabledAt(1, true);
					} else {
						tabs.setEnabledAt(1, false);
					}
				} else if (col == 2) {
					paymentType.setValidation(getValidationWFPaymentTypesCodes());
				}
				
				changed = true;
			}
		});
		
		inp.add(new ELabel("enableWFPM", "Enable Wells Fargo Payment Manager"), enableWFPM);
		inp.add(addOnError);
		
		panel.add(inp, BorderLayout.NORTH);
		panel.add(WFPMTable.getScrollContainer(), BorderLayout.CENTER);
		
		return panel;

	}
	
	private EclipseTableColumn[] getWFPMTableColumns() {
		// Column order must match setTableData, which fills columns 0 to 4, and getNewRecord,
		// which reads back columns 2 to 4.
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		
		cols[0] = TableColumnFactory.createReadOnlyColumn("Payment Type", false, 20);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Payment Code", false, 5);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Enable", true, 5);
		cols[3] = TableColumnFactory.createInputTableColumn("Wells Fargo Vendor", new VendorValidation(), 15, true, false);
		cols[4] = TableColumnFactory.createInputTableColumn("Misc. Product", new ProductValidation("CSUB;SEL.PRD.MISC"), 15, true, false);
		
		return cols;
	}

	protected final JPanel createCCERAPControlSetup() {
		JPanel panel = new JPanel(new GridBagLayout());
		InputPanel inpG = new InputPanel();
		inpG.setBorder(BorderFactory.createTitledBorder("Vendor Challenge Questions"));
		InputPanel inpL = new InputPanel();
		InputPanel inpR = new InputPanel();
		
		// The first row of each column (question1, file1, dictionary1) is read-only and never
		// passed to initializeInput, so it neither fires change events nor follows view-only mode.
		question1 = new InputField("question1", null, 35, true);
		question1.setEditable(false);
		question1.setPreferredWidth(35);
		question2 = new InputField("question2", null, 35, true);
		question2.setPreferredWidth(35);
		initializeInput(question2);
		question3 = new InputField("question3", null, 35, true);
		question3.setPreferredWidth(35);
		initializeInput(question3);
		
		file1 = new InputField("file1", new Validation("FILE.DEFINE,1", ""), 10, true);
		file1.setEditable(false);
		file1.setPreferredWidth(10);
		// All three file fields are fixed to ENTITY and locked, so the user only picks the
		// dictionary item for questions 2 and 3.
		file1.setValue("ENTITY");
		
		file2 = new InputField("file2", new Validation("FILE.DEFINE,1", ""), 10, true);
		file2.setPreferredWidth(10);
		file2.setEditable(false);
		file2.setValue("ENTITY");
		
		file3 = new InputField("file3", new Validation("FILE.DEFINE,1", ""), 10, true);
		file3.setPreferredWidth(10);
		file3.setEditable(false);
		file3.setValue("ENTITY");
		
		dictionary1 = new InputField("dict1", new Validation("S:VERF.DICT,ENTITY", ""), 10, true);
		dictionary1.setPreferredWidth(10);
		dictionary1.setEditable(false);
		dictionary2 = new InputField("dict2", new Validation("S:VERF.DICT,ENTITY", ""), 10, true);
		dictionary2.setPreferredWidth(10);
		initializeInput(dictionary2);
		dictionary3 = new InputField("dict3", new Validation("S:VERF.DICT,ENTITY", ""), 10, true);
		dictionary3.setPreferredWidth(10);
		initializeInput(dictionary3);
		
		ELabel desc = new ELabel("Description", "Description");
		ELabel dict = new ELabel("Dictionary", "Dictionary");
		ELabel file = new ELabel("File", "File");
		
		Font font = desc.getFont();
		Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
		desc.setFont(boldFont);
		dict.setFont(boldFont);
		file.setFont(boldFont);
		
		// The left panel pairs each question label with its description field, and the right panel
		// pairs each file with its dictionary, so the rows line up across the group.
		inpL.add(new ELabel(" ", " "), desc);
		inpL.add(new ELabel("Question1", "PIN"),question1);
		inpL.add(new ELabel("Question2", "Vendor ID"),question2);
		inpL.add(new ELabel("Question3", "Zip Code"),question3);
		
		inpR.add(file, dict);
		inpR.add(file1, dictionary1);
        inpR.add(file2, dictionary2);
        inpR.add(file3, dictionary3);
        
        inpG.add(inpL, inpR);
        
        // The challenge group goes in grid row 0 and the contact group, added after gridy++, in
        // row 1. Both stretch horizontally from the top.
        GridBagConstraints gc = Tools.createConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
		gc.weighty = 1;
		gc.anchor = GridBagConstraints.PAGE_START;
		
		panel.add(inpG, gc);
		
		/* BUILD AP CONTROL CONTACT INFORMATION SECTION */
		
		InputPanel inpContact = new InputPanel();

		inpContact.setBorder(BorderFactory.createTitledBorder("AP Control Contact Information"));

		cNameField = new InputField("cNameField", null, 60, true);
		cNameField.setPreferredWidth(60);
		initializeInput(cNameField);
		cPhoneField = new InputField("cPhoneField", null, 20, true);
		cPhoneField.setPreferredWidth(20);
		initializeInput(cPhoneField);
		
		inpContact.add(new ELabel("cName", "Contact Name"), cNameField);
		inpContact.add(new ELabel("cPhone", "Contact Phone Number"), cPhoneField);

		gc.gridy++;
		panel.add(inpContact, gc);
			
		return panel;
	}
	
	protected final JPanel createSAFETransmissionCredentials() {
		JPanel panel = new JPanel(new BorderLayout());
		
		URL = new InputField("url", null, -1, true);
		initializeInput(URL);
		
		FileChooserValidation inFileValidation = new FileChooserValidation(false, new EclipseSuffixFileFilter("XML Files", "xml"));
		
		// Any change to this chooser sets certificateChanged, which makes the next save read the
		// file and upload it.
		WFDigitalCertificate = new InputField("WFCertificate", inFileValidation, -1, true);
		initializeInput(WFDigitalCertificate);
		
		passphrase = new InputField("clientCertificate", null, -1, true);
		initializeInput(passphrase);
		
		userID = new InputField("username", null, -1, true);
		initializeInput(userID);
		
		// The password is a plain Swing password field, not an InputField, so it cannot use
		// initializeInput's change listener. keyPressed marks the record changed instead.
		password = new EPasswordField("password");
		password.setSize(userID.getSize());
		password.addKeyListener(this);
		addViewOnlyComponent(password);
		addIDOnlyComponent(password);
		
		CEOCompanyID = new InputField("CEOCompanyID", null, 15, true);
		initializeInput(CEOCompanyID);
		
		testConnectionBtn = new EButton("testBtn", "Test Connection");
		testConnectionBtn.addActionListener(this);
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		InputPanel inp = new InputPanel(gc);
		inp.add(new ELabel("URL","URL"), URL);
		inp.add(new ELabel("DigCertificate", "Digital Certificate"), WFDigitalCertificate);
		inp.add(new ELabel("UserID", "User ID"), userID);
		inp.add(new ELabel("passphrase", "Pass Phrase"), passphrase);
		inp.add(new ELabel("pass", "Password"), password);
		inp.add(new ELabel("ceo", "CEO Company ID"), CEOCompanyID);
		
		// The same constraints object is reused for the button so it gets a top gap and keeps its
		// natural size instead of stretching like the fields.
		gc.insets = new Insets(5, 0, 0, 0);
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 1;
		inp.add(testConnectionBtn, gc);
		
		panel.add(inp, BorderLayout.NORTH);
		
		return panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The base class handles its own actions first. Only the Set All and Test Connection
		// buttons are handled here.
		super.actionPerformed(e);
		
		if (e.getSource().equals(setAll)) {
			int col = acctInformation.getSelectedColumn();
			// Nothing happens without a selected column. For example, with column 3 selected, the
			// dialog names "Account Type" from COLUMN_NAMES[3].
			if (col < 0) {
				return;
			}
			int res = EclipseOptionPane.showConfirmDialog("overrideBranch",
					this, "This will override all the data on the " + COLUMN_NAMES[col] + " column");

			if(res == EclipseOptionPane.OK_OPTION){
				// The value of the selected cell is copied into that column on every row. A table
				// of 12 branches gets rows 0 to 11 set to the same value.
				String selectedVal = (String) acctInformation.getValueAt(acctInformation.getSelectedRow(), col);

				int tblSize = acctInformation.getRowCount();
				for (int x = 0; x <= (tblSize - 1); x++) {
					acctInformation.setValueAt(selectedVal, x, col);
				}
			}
			changed = true;
		} else if (e.getSource().equals(testConnectionBtn)) {
			testConnection();
		}
	}

	private void testConnection() {
		// Saves first so the host tests the credentials now on screen. Results 0 and 1 stop the
		// test, while other values such as 6, returned when nothing changed, go on to call the
		// host.
		int res = saveImpl();
		
		if (res == 1 || res == 0) {
			return;
		}
		
		EclipseSubroutine sub = new EclipseSubroutine("PAYMENTS.WELLS.FARGO.SFF", 3);
		// The first argument "test" asks the subroutine for a connection test. An empty third
		// argument on return means success, and any text means failure.
		sub.setArg(0, "test");
		
		try {
			sub.call();
			String errMsg = sub.getArg(2);
			String connectionResult = "";
			
			if (errMsg.equals("")) {
				connectionResult = "Connection to Wells Fargo was successful.";
			} else {
				connectionResult = "Connection to Wells Fargo failed. Double check your connection info.";
			}
				
			EclipseOptionPane.showMessageDialog("SucessConnection", this, connectionResult, "Solar Eclipse", EclipseOptionPane.INFORMATION_MESSAGE);
		
		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("ErrorTest", this,
					"Cannot test connection. There was an error calling PAYMENTS.WELLS.FARGO.SFF in the host.");
			LOGGER.error("There was an error calling PAYMENTS.WELLS.FARGO.SFF", e);
			e.printStackTrace();
		}
	}

	protected final JPanel createWellsFargoAccountInfoTab() {
		JPanel panel = new JPanel(new BorderLayout());
		setAll = new JButton("Set All");
		setAll.addActionListener(this);
		
		territory = new InputField("terr", new Validation("S:VERF.ALL.TERR,ALL", ""), 20, true);
		// Territory starts as ALL, so once a payment type is chosen, loadBranchesTerritories lists
		// every branch.
		territory.setValue("ALL", "ALL");
		territory.setPreferredWidth(30);
		initializeInput(territory);
		
		// Has no validation at build time; loadData and the payment table listener attach one
		// built from the enabled payment codes.
		paymentType = new InputField("paymentType", null, 25, true);
		initializeInput(paymentType);
		
		// Both type columns use a fixed list of two codes, each with a matching description.
		DataValidation acctTypeVal = new DataValidation(new EDynArray("D\u00fdG"), new EDynArray("Demand Deposit\u00fdGeneral Ledger"));
		DataValidation bankIDTypeVal = new DataValidation(new EDynArray("ABA\u00fdSWT"), new EDynArray("ABA\u00fdSWIFT BIC"));

		EclipseTableColumn cols[] = new EclipseTableColumn[7];
        cols[0] = TableColumnFactory.createReadOnlyColumn(COLUMN_NAMES[0], false);
        cols[1] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[1], null, 5, false, false, true, 10);
        cols[2] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[2], null, 15, false, false, true, 20);
        cols[3] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[3], acctTypeVal, -1, true, false, true, 10);
        cols[4] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[4], null, 16, false, false, true, 17);
        cols[5] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[5], bankIDTypeVal, -1, true, false, true, 10);
        cols[6] = TableColumnFactory.createInputTableColumn(COLUMN_NAMES[6], null, 16, false, false, true, 15);
        
        acctInformation = new EclipseTable(cols);
        acctInformation.setNewOk(false);
        acctInformation.setDeleteOk(false);
        // Stays locked until both Territory and Payment Type are filled in; see inputValueChanged
        // for input fields.
        acctInformation.setEditable(false);
        acctInformation.clearTable();
        acctInformation.addTableInputChangeListener(this);
		acctInformation.setHelpID("acctInformationTable");
		
		InputPanel inpAll = new InputPanel();
		InputPanel inpLeft = new InputPanel();
		InputPanel inpRight = new InputPanel();
		
		inpLeft.add(new ELabel("Territory", "Territory"), territory);
		inpLeft.add(new ELabel("PaymentType", "Payment Type"), paymentType);
		
		inpRight.add(setAll, new ELabel(" ", " "));
		inpRight.add(new ELabel(" ", " "), new ELabel(" ", " "));
		
		inpAll.add(inpLeft, inpRight);
		
		panel.add(inpAll, BorderLayout.NORTH);
		panel.add(acctInformation.getScrollContainer(), BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * Handles edits to the account table. Each accepted cell writes the whole row into acctInfo,
	 * under the current payment type and the row's branch.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		int row = evt.getRow();
		
		// Division, account number, routing number and company ID columns must be digits only; a
		// bad entry is reverted to its old ID and not stored.
		if ((evt.getColumn() == 1 || evt.getColumn() == 2 || evt.getColumn() == 4 || evt.getColumn() == 6)
				&& !validateColumValue(evt.getNewID())) {
			EclipseOptionPane.showErrorMessage("invalidValue", this, "Invalid Value");
			acctInformation.setValueAt(evt.getOldID(), row, evt.getColumn());
			return;
		}
			
			
		// posCode is the value position of key "WFPM_<code>" in attribute 1. brCode is the
		// branch's position in the branch list stored under that key in attribute 2.
		int posCode = acctInfo.locate("WFPM_" + paymentType.getDisplayString(), 1, 1);
		int brCode = acctInfo.get(2, posCode).raise(2).locate(acctInformation.getDisplayValueAt(row, 0), 1);
		
		if (paymentType.getDisplayString().trim().equals("")) {
			EclipseOptionPane.showErrorMessage("invalidPT", this, "Select a Payment Type");
			acctInformation.setValueAt(evt.getOldDisplayString(), row, evt.getColumn());
			return;
		}
		
		// A branch not yet stored under this payment type gets position -1 rather than 0 or a
		// negative locate result.
		if (brCode <= 0) {
			brCode = -1;
		}
		
		// The first edit for a new payment type appends its key to attribute 1, and the lookup is
		// run again to get the new position.
		if (posCode <= 0) {
			acctInfo.append(1, "WFPM_" + paymentType.getDisplayString());
			posCode = acctInfo.locate("WFPM_" + paymentType.getDisplayString(), 1, 1);
		}
		
		// Attributes 2 to 8 hold the seven table columns in order: branch, division, account
		// number, account type, routing number, routing type and company ID. matchBranches reads
		// them back in the same layout.
		acctInfo.set(2, posCode, brCode, acctInformation.getDisplayValueAt(row, 0));
		acctInfo.set(3, posCode, brCode, acctInformation.getDisplayValueAt(row, 1));
		acctInfo.set(4, posCode, brCode, acctInformation.getDisplayValueAt(row, 2));
		acctInfo.set(5, posCode, brCode, Tools.lower(acctInformation.getValueAt(row, 3), 1));
		acctInfo.set(6, posCode, brCode, acctInformation.getDisplayValueAt(row, 4));
		acctInfo.set(7, posCode, brCode, Tools.lower(acctInformation.getValueAt(row, 5), 1));
		acctInfo.set(8, posCode, brCode, acctInformation.getDisplayValueAt(row, 6));
		
		changed = true;
	}

	/**
	 * Returns true for an empty string, since the loop has no characters to reject, so clearing a
	 * numeric cell is allowed.
	 */
	private boolean validateColumValue(String value) {
		char[] cs = value.toCharArray();
		for (int ch : cs) {
			if (!Character.isDigit(ch)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Registers a field for change tracking and for the base editor's view-only and ID-only
	 * handling.
	 */
	private void initializeInput(InputField input) {
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
		addIDOnlyComponent(input);
	}

	/**
	 * Builds the record sent to the host. Attributes 2, 3 and 15 are copied unchanged from the
	 * loaded record, and the rest come from the widgets.
	 */
	public EDynArray getNewRecord() {
		EDynArray newRec = new EDynArray();
		int paymentTypeCount = origRec.dcount(2);
		newRec.set(1, enableWFPM.getValue());
		newRec.set(2, origRec.get(2));
		newRec.set(3, origRec.get(3));

		// Runs from 1 to dcount, so with N payment types in origRec attribute 2 all N table rows
		// are written. For example, dcount 4 writes table rows 0 to 3. Row x-1 of the table is
		// stored as value x.
		for (int x = 1; x <= paymentTypeCount; x++) {
			// Attributes 5 and 6 store the vendor and product cells as display text in subvalue 1
			// and ID in subvalue 2; setTableData swaps them back when loading.
			newRec.set(4, x, WFPMTable.getIDValueAt(x - 1, 2));
			newRec.set(5, x, 1, WFPMTable.getDisplayValueAt(x - 1, 3));
			newRec.set(5, x, 2, WFPMTable.getIDValueAt(x - 1, 3));
			newRec.set(6, x, 1, WFPMTable.getDisplayValueAt(x - 1, 4));
			newRec.set(6, x, 2, WFPMTable.getIDValueAt(x - 1, 4));
		}

		newRec.set(7, 1, question1.getID());
		newRec.set(7, 2, question2.getID());
		newRec.set(7, 3, question3.getID());
		newRec.set(8, 1, file1.getID());
		newRec.set(8, 2, file2.getID());
		newRec.set(8, 3, file3.getID());
		newRec.set(9, 1, dictionary1.getDisplayString());
		newRec.set(9, 2, dictionary2.getDisplayString());
		newRec.set(9, 3, dictionary3.getDisplayString());
		newRec.set(10, URL.getID());
		newRec.set(11, 1, WFDigitalCertificate.getID());
		// Value 1 keeps the full path and value 2 only the file name. TransferDialog later
		// replaces value 1 with a marker before sending.
		newRec.set(11, 2, getFileNameFromPath(WFDigitalCertificate.getID()));
		newRec.set(12, passphrase.getID());
		newRec.set(13, userID.getID());
		String pass = new String(password.getPassword());
		newRec.set(14, pass);
		newRec.set(15, origRec.get(15));
		// The company ID is always stored upper-case; loadData also upper-cases it on display.
		newRec.set(16, CEOCompanyID.getID().toUpperCase());
		newRec.set(17, 1, cNameField.getDisplayString());
		newRec.set(17, 2, cPhoneField.getDisplayString());
		
		return newRec;
	}
	
	/**
	 * Takes the text after the last forward slash, so "/certs/wf.xml" gives "wf.xml". With no
	 * slash, lastIndexOf gives -1 and the whole string is returned.
	 */
	private String getFileNameFromPath(String Path) {
		String filename = "";
		int index = Path.lastIndexOf("/");
		filename = Path.substring(index + 1);
		return filename;
	}
	
	/**
	 * Reads the whole file into a buffer sized to its length, Base64-encodes it and returns it as
	 * attribute 1 of a new dynamic array.
	 */
	public static EDynArray getFile(File file) throws FileNotFoundException, IOException {
		EDynArray encodedData = new EDynArray();
		InputStream is = new FileInputStream(file);
		long length = file.length();
		
		byte[] bytes = new byte[(int) length];
		
		int offset = 0;
		int numRead = 0;

		// read may return fewer bytes than asked, so the loop continues from offset until the
		// buffer is full or read returns -1 at end of stream.
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		is.close();
		byte[] encoded = Base64.encodeBase64(bytes);
		String encodedString = new String(encoded);
		encodedData.set(1, encodedString);

		return encodedData;
	}

	@Override
	public EDynArray getOldRecord() {
		return origRec;
	}

	@Override
	protected int saveImpl() {
		if(changed) {
			TransferDialog trans = null;
			// The certificate is read and encoded only after the chooser changed. Otherwise the
			// dialog gets null and the host is told the certificate is unchanged.
			if(certificateChanged){
				try {
					trans = new TransferDialog(getFile(new File(WFDigitalCertificate.getID())));
					EclipseWindowController.showDialog(this, trans, true);
				} catch (FileNotFoundException e) {
					LOGGER.error("There was an error reading the certificate", e);
					EclipseOptionPane.showErrorMessage("ErrorCertificate", this, "Cannot read the certificate file. Nothing was saved.");
				} catch (IOException e) {
					LOGGER.error("There was an error reading the certificate", e);
					EclipseOptionPane.showErrorMessage("ErrorCertificate", this, "Cannot read the certificate file. Nothing was saved.");
				}
			} else {
				trans = new TransferDialog(null);
				EclipseWindowController.showDialog(this, trans, true);
			}
			
			int ret = 0;
			
			try {
				ret = Integer.parseInt(trans.getReturnValue());
			} catch (Exception e) {
				ret = 0;
			}
			
			return ret;
		}
		
		return 6;
	}

	/**
	 * Changing Territory or Payment Type only reloads the account table and does not mark the
	 * record changed; edits in the table do that.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(territory) ||
			evt.getSource().equals(paymentType)) {

			if (territory.getDisplayString().trim().equals("") ||
				paymentType.getDisplayString().trim().equals("")) {
				acctInformation.setEditable(false);
				acctInformation.clearTable();
				return;
			} else {
				acctInformation.setEditable(true);
				loadBranchesTerritories();
			}
		} else if (evt.getSource().equals(WFDigitalCertificate)) {
				// Changing the certificate path marks both flags, so the next save reads the file
				// from that path.
				certificateChanged = true;
				changed = true;
		} else {
			changed = true;
		}
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Modifier and action keys such as arrows or function keys do not count as an edit.
		if (e.isShiftDown() || e.isControlDown() || e.isAltDown() || e.isAltGraphDown() || e.isActionKey()) {
			return;
		}
		
		// Enter moves focus on to the company ID field instead of marking a change.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			CEOCompanyID.requestFocus();
			return;
		}
		
		changed = true;
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Returns one table row for a branch. Position 1 always holds the branch. Positions 2 to 7 are
	 * filled only when acctInfo already stores data for that payment key and branch, so new
	 * branches show blank cells.
	 */
	private EDynArray matchBranches(String payCode, String br) {
		EDynArray ret = new EDynArray();
		int codePos = acctInfo.locate(payCode, 1, 1);
		int brPos = acctInfo.get(2, codePos).raise(2).locate(br, 1);
		
		ret.set(1, br);
		
		if (brPos > 0) {
			ret.set(2, acctInfo.get(3, codePos, brPos));
			ret.set(3, acctInfo.get(4, codePos, brPos));
			ret.set(4, acctInfo.raise(5, codePos, brPos, 1));
			ret.set(5, acctInfo.get(6, codePos, brPos));
			ret.set(6, acctInfo.raise(7, codePos, brPos, 1));
			ret.set(7, acctInfo.get(8, codePos, brPos));
		}
		
		return ret;
	}

	private void loadBranchesTerritories() {
		String terrId = territory.getID();
		String payTypeCode = "WFPM_" + paymentType.getDisplayString();
		EDynArray brs = new EDynArray();
		try {
			// For ALL, the first element of the branch list loaded by getData is transposed into
			// one branch per value. Otherwise the territory recall subroutine returns the branch
			// list in its second argument.
			if (terrId.toUpperCase().equals("ALL")) {
				brs = new EDynArray(allBranches.get(0));
				brs = brs.transpose();
			} else {
				EclipseSubroutine sub = new EclipseSubroutine("TERR.MAINT.RECALL", 8);
				sub.setArg(0, terrId);
				sub.call();
				brs = new EDynArray(sub.getArg(1));
			}
			
			EDynArray data = new EDynArray();
			EDynArray tmp = new EDynArray();
			int count = brs.dcount(1);
			
			// Row i of the table data takes positions 1 to 7 of matchBranches, in COLUMN_NAMES
			// order. For example, three branches give three rows.
			for (int i = 1; i <= count; i++) {
				tmp = matchBranches(payTypeCode, brs.get(1, i).toString());
				
				data.set(i, 1, tmp.get(1));
				data.set(i, 2, tmp.get(2));
				data.set(i, 3, tmp.get(3));
				data.set(i, 4, tmp.get(4));
				data.set(i, 5, tmp.get(5));
				data.set(i, 6, tmp.get(6));
				data.set(i, 7, tmp.get(7));
			}
			
			acctInformation.setData(data);
			
			// Clears the base editor's ID-only state once the rows are loaded, so the table can be
			// edited.
			setIDOnly(false);
			
		} catch (Exception e) {
			LOGGER.error("There was an error saving the data", e);
		}
	}
	
	/**
	 * Builds a validation string from the codes of enabled rows. With ACH and CCR enabled,
	 * "D:,ACH,CCR," loses its last character and becomes "D:,ACH,CCR". With none enabled, "D:,"
	 * becomes "D:".
	 */
	private Validation getValidationWFPaymentTypesCodes() {
		int tblSize = WFPMTable.getRowCount();
		String strVal = "D:,";
		Validation val;
		
		for (int x = 0; x < tblSize; x++) {
			if (WFPMTable.getIDValueAt(x, 2).equals("1")) {
				strVal += WFPMTable.getIDValueAt(x, 1) + ",";
			}
		}
		
		val = new Validation(strVal.substring(0, strVal.length() - 1), "");
		
		return val;
	}
	
	/**
	 * One host call returns three arguments: the control record, the account data that acctInfo
	 * keeps for edits, and the branch list used for territory ALL. A session error is logged, and
	 * an empty record is returned.
	 */
	public EDynArray getData() {
		EDynArray ctrlRec = new EDynArray();
		EclipseSubroutine sub = new EclipseSubroutine("PAYMENTS.WELLS.FARGO.GET", 3);
		try {
			sub.call();
			ctrlRec = new EDynArray(sub.getArg(0));
			acctInfo = new EDynArray(sub.getArg(1));
			allBranches = new EDynArray(sub.getArg(2)); 
			orgAcctInfo = new EDynArray(acctInfo.get(0));
		} catch (SessionException e) {
			LOGGER.error("There was an error retrieving the data", e);
		}
		
		// Points the base editor at this record's control ID after every load.
		super.controlID = baseCtrlID;
		
		return ctrlRec;
	}
	
	/**
	 * Turns the stored record into table rows: row x takes value x of attributes 2 to 6, and
	 * transformedData columns 1 to 5 map to table columns 0 to 4.
	 */
	protected void setTableData(EDynArray data) {
		EDynArray transformedData = new EDynArray();
		EDynArray tmp = new EDynArray();
		String code = "";
		boolean enabled = false;
		int dct = data.dcount(2);
		
		for (int x = 1; x <= dct; x++) {
			transformedData.set(x, 1, data.get(2, x));
			// Drops the first five characters, the length of the "WFPM_" prefix, so a stored code
			// of "WFPM_CCR" shows as "CCR".
			code = data.get(3, x).toString().substring(5);
			enabled = data.get(4, x).toString().equals("1");
			transformedData.set(x, 2, code);
			transformedData.set(x, 3, data.get(4, x).toString());
			
			if (code.equals("CCR") && enabled) {
				tabs.setEnabledAt(1, true);
			}
			
			// tmp is reused for both cells; both positions are overwritten each time, so no value
			// carries over from the vendor cell to the product cell.
			tmp.set(1, 1, 1, data.get(5, x, 2));
			tmp.set(1, 1, 2, data.get(5, x, 1));
			transformedData.set(x, 4, tmp);
			tmp.set(1, 1, 1, data.get(6, x, 2));
			tmp.set(1, 1, 2, data.get(6, x, 1));
			transformedData.set(x, 5, tmp);
		}
		
		WFPMTable.setData(transformedData);
	}
	
	protected void loadData() {
		// Order matters: the table must be filled before the Payment Type validation is built,
		// because that validation reads the table's enabled rows.
		origRec = getData();
		enableWFPM.setValue(origRec.get(1).toString());
		setTableData(origRec);
		question1.setValue(origRec.get(7,1).toString());
		question2.setValue(origRec.get(7,2).toString());
		question3.setValue(origRec.get(7,3).toString());
		dictionary1.setValue(origRec.get(9,1).toString());
		dictionary2.setValue(origRec.get(9,2).toString());
        dictionary3.setValue(origRec.get(9,3).toString());
        URL.setValue(origRec.get(10).toString());
        WFDigitalCertificate.setValue(origRec.get(11).toString());
        passphrase.setValue(origRec.get(12).toString());
        userID.setValue(origRec.get(13).toString());
        password.setText(origRec.get(14).toString());
        CEOCompanyID.setValue(origRec.get(16).toString().toUpperCase());
        paymentType.setValidation(getValidationWFPaymentTypesCodes());
        cNameField.setValue(origRec.get(17,1));
        cPhoneField.setValue(origRec.get(17,2));
	}
	
	/**
	 * Copied into the base editor's controlID by getData.
	 */
	protected String baseCtrlID = "PAYMENTS.TYPE.WELLS.FARGO";
	protected String disp = "Wells Fargo Payment Manager";
	
	protected EDynArray cmpData = new EDynArray();
	protected EDynArray origRec = new EDynArray();
	/**
	 * Account data shared by the account table listener, matchBranches and the save dialog.
	 * Attribute 1 lists the payment keys and attributes 2 to 8 hold the branch rows under each
	 * key.
	 */
	protected EDynArray acctInfo;
	protected EDynArray orgAcctInfo;
	protected EDynArray allBranches;

	private EclipseTabbedPane tabs;
	/**
	 * Set by most edit paths and reset only after a host update succeeds; saveImpl skips the
	 * dialog while it is false.
	 */
	private boolean changed = false;
	private EclipseCheckBox enableWFPM;
	private EclipseTable WFPMTable;
	private InputField question1, question2, question3, file1, file2, file3,
		dictionary1, dictionary2, dictionary3, cPhoneField, cNameField, URL, WFDigitalCertificate, 
		userID, passphrase;
	private JPasswordField password;
	/**
	 * Never reset in this class, so after one certificate change every later save re-reads the
	 * file.
	 */
	private boolean certificateChanged = false;
	private InputField CEOCompanyID;
	private EButton testConnectionBtn;
	private InputField territory;
	private InputField paymentType;
	private EclipseTable acctInformation;
	private JButton setAll;
	
	private static final String CLASS_NAME = CashReceiptsReviewQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final String MISC_PASS = "CSUB;SEL.PRD.MISC";

	/** Column names for acctInformation table */
	protected final String[] COLUMN_NAMES = {"Branch", "Division", "Account Num (MAN/MICR)", "Account Type", "Routing/MICR Num", "Routing Type", "ACH Company ID"};
	
	/**
	 * Modal dialog that runs the save. It cannot be closed by the user while open and always
	 * closes itself when done.
	 */
	private class TransferDialog extends ContentPane {
		/** Creates a new instance of TransferDialog */
		public TransferDialog(EDynArray encodedImportData) {
			super("Reading Data...");
			this.encodedImportData = encodedImportData;
		}
		
		public void initContent() {
			progressLabel = new ELabel("transfer", "Reading Data..");
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(15, 30, 15, 30);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1;
			add(progressLabel, gc);
		}
		
		/**
		 * Returns whether AddOnMenuBars should be included in
		 * the menus
		 * 
		 * @return boolean
		 */
		public final boolean hasExternalMenus() {
			return (false);
		}
		
		/** can't close in the middle of saving */
		public boolean windowCloseAllowed() {
			return (false);
		}
		
		
		/**
		 * Argument order for the update subroutine: 0 the record, 1 acctInfo, 2 the reason, 3 the
		 * encoded certificate or null. Argument 4 comes back with any error text.
		 */
		private void initSubroutine(StringBuffer reason) {
			subr = new EclipseSubroutine("PAYMENTS.WELLS.FARGO.UPD", 5);
			EDynArray newRec = WellsFargoPaymentManager.this.getNewRecord();
			// The certificate path in value 1 is replaced: empty when no file is sent, "changed"
			// when one is.
			if(encodedImportData == null){
				newRec.set(11, 1, "");
			} else {
				newRec.set(11, 1, "changed");
			}
			subr.setArg(0, newRec);
			subr.setArg(1, acctInfo);
			subr.setArg(2, reason.toString());
			subr.setArg(3, encodedImportData);
		}
		
		public void frameOpened(EclipseFrameEvent evt) {
			StringBuffer reason = new StringBuffer();
    		// The dialog result is stored before the check, so saveImpl sees it even when the user
    		// backs out and nothing is sent.
    		int res = EclipseOptionPane.showReasonForChangeDialog("", WellsFargoPaymentManager.this, false, reason);
    		setReturnValue("" + res);
    		if(res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION) {
    			progressLabel.setText("Save Canceled..");
    			closeWindow(false);
    			return;
    		}
    		
			
			initSubroutine(reason);
			
			progressLabel.setText("Saving Data..");
			
			// Runs the host call on a later event-loop turn, so the dialog can show "Saving
			// Data.." first.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
	        			subr.call();
	        			// The flag is cleared only when the call returns without a session error.
	        			changed = false;
	        			progressLabel.setText("Finished..");
	        			error_message = subr.getArg(4);
	        			
	                } catch (SessionException ex) {
	                	LOGGER.error("Error calling PAYMENTS.WELLS.FARGO.UPD on the host!", ex);
	                } finally {
	        			// Error text from the host is shown whether or not the call threw, and the
	        			// dialog closes in every case.
	        			if (error_message != null && !error_message.equals("")) {
							EclipseOptionPane.showErrorMessage("ErrorFile", WellsFargoPaymentManager.this, subr.getArg(4));
						}
	        			closeWindow(false);
	                }
				}
			});
		}
		
		private ELabel progressLabel;
		private EclipseSubroutine subr;
		private String error_message;
		private EDynArray encodedImportData;
	}

}
