/*
 * Edits the automatic cash receipt options kept in the control record read as "CR.AUTO.POST.OPTS",
 * where each bank takes one value position across a set of attributes. Choosing a bank makes
 * buildData find that position, fill the header controls and load the bank's matching rules into
 * the table. Comparison amounts and leave-unapplied flags are kept per table row as "->"-joined
 * strings in the table's additional data, and are edited through a dialog opened from the popup
 * menu or by double-clicking the comparison column. On save, saveImpl checks the rows and asks for
 * a reason, and getNewRecord writes the bank's position back into a copy of the record. The static
 * bankPos, the changed flag and the updating guard are shared by these steps.
 */
package com.obnedor.maintenance.control;

import com.obnedor.AddOnProducts;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Header inputs pick the bank and its bank-level settings, and the table holds one row for each
 * matching rule of that bank.
 */
public class AutomaticCashReceiptsOptions extends ControlRecordEditor {
	private static final long serialVersionUID = 1L;

	protected EclipseTable table;
	/**
	 * Whole control record as read in the constructor, and the starting point that getNewRecord
	 * copies; deleteRecord edits it directly.
	 */
	protected EDynArray controlRec;
	/**
	 * Filled by the rules subroutine in buildUI; attribute 1 holds rule codes and attribute 2
	 * their descriptions, matched by position.
	 */
	private EDynArray matchRules;

	private BranchInputField branchField;
	private InputField bankField;
	private EclipseCheckBox defaultChk;
	private EclipseCheckBox micrMatchChk;

	/**
	 * Kept as fields so both MICR check box columns can be made read-only whenever MICR matching
	 * is forced at bank level.
	 */
	private EclipseTableColumn MIRCCol;
	private EclipseTableColumn LevelMICR;

	private MultipleInputDialog compAmountDialog;

	private DataValidation ruleValidator;
	private DataValidation custValidator;
	private DataValidation compValidator1;
	private DataValidation compValidator2;

	/**
	 * Static, so it is shared by every instance; buildData sets it and getNewRecord writes at it.
	 */
	private static int bankPos;
	protected boolean changed;
	/**
	 * Set around programmatic table writes made inside the table change handler, so that those
	 * writes do not run its rules again.
	 */
	private boolean updating = false;

	private static final String CLASS_NAME = AutomaticCashReceiptsOptions.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private static final String COMP_KEY = "Comparison Amount Key";
	private static final String LEAVE_KEY = "Leave Unapplied Key";
	private static final String COMP_ACTN = "Edit Comparison";

	/**
	 * Zero-based table column indexes; EDynArray column positions in buildData are these plus one.
	 */
	private static final int MATCH_COL = 0;
	private static final int CUST_LVL_COL = 1;
	private static final int CUST_MICR_FORCE = 3;
	private static final int CUST_UPD_LEVEL = 4;
	private static final int COMP_DISP_COL = 2;

	private static final int COMP_AMT_COL = 0;
	private static final int LEAVE_APP_COL = 1;

	/**
	 * Attribute numbers within controlRec; for a given bank, each is read or written at value
	 * position bankPos.
	 */
	private static final int BANK_ATB = 1;
	private static final int DEFAULT_ATB = 7;
	private static final int BRANCH_ATB = 2;
	private static final int MATCH_RULES = 3;
	private static final int COMP_AMOUNT = 4;
	private static final int CUST_LEVEL = 5;
	private static final int LEAVE_UNAPP = 8;

	private static final int MICR_ATTB = 9;
	private static final int MICR_BANK_ATTB = 10;
	private static final int UPD_MICR_ATTB = 11;

	public AutomaticCashReceiptsOptions() {
		// Empty first argument as passed; the third argument is false as given.
		controlRec = Tools.readControlRecord("", "CR.AUTO.POST.OPTS", false); // initialize controlRec
	}

	@Override
	protected JPanel buildUI() {
		
		// The subroutine returns the rule list in argument 0; if the call throws, the error is
		// logged and matchRules stays unset.
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.CR.LOAD.RULES", 1);
        try {
			subr.call();
			matchRules = new EDynArray(subr.getArg(0));
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine JAVA.CR.LOAD.RULES.", e);
		}
		
		// Rule codes and descriptions from attributes 1 and 2 of the loaded rules feed the
		// Matching Rules column validator.
		ruleValidator = new DataValidation(matchRules.get(1),matchRules.get(2));
		custValidator = new DataValidation(",Bill-To->Ship-To,Ship-To->Bill-To,Parent->Bill-To->Ship-To,Ship-To->Bill-To->Parent");
		
		// Two comparison choice lists; getDialogColumns picks compValidator1 for the rule codes it
		// lists and compValidator2 for every other rule.
		compValidator1 = new DataValidation(",Net,Net With Exception,Gross,Gross With Exception,None");
		compValidator2 = new DataValidation(",Net,Net w/variance,Gross,Gross w/variance");

		JPanel myPanel = new JPanel(new GridBagLayout());
		GridBagConstraints mpc = Tools.createConstraints();
		mpc.weighty = 0.0;
		mpc.weightx = 1.0;
		mpc.gridy = 0;
		mpc.gridx = 0;
		// Runs after the validators above are built, because createTableColumns passes them to its
		// columns.
		createTable();
		myPanel.add(createInputPanel(), mpc);
		// Stays disabled until a bank is chosen; the bank field's change handler enables it.
		table.setEnabled(false);
		mpc.weighty = 2.0;
		mpc.weightx = 2.0;
		mpc.gridy = 1;
		mpc.fill = GridBagConstraints.BOTH;
		myPanel.add(table.getScrollContainer(), mpc);
		setTitle("Automatic Cash Receipt Options");
		
		try {
			// Without this add-on the bank field and MICR check box are disabled, so no bank can
			// be loaded; if the check throws, only a log entry is made.
			if (!AddOnProducts.isAddOnEnabled(112)) {
				EclipseOptionPane.showMessageDialog("authError", this, "You are not authorized to edit the control record "+ controlID, "Authorization Error", JOptionPane.ERROR_MESSAGE);
				bankField.setEnabled(false);
				micrMatchChk.setEnabled(false);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to access LockBox.", ex);
		}

		return myPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Only a result of 3, which saveImpl returns after updating the record, closes the window.
		if (e.getSource() == saveButton) {
			if (tryUpdate() == 3)
				closeWindow(false);
		} else if (e.getSource() == cancelButton)
			closeWindow(false);
		else if (e.getSource() == logButton)
			viewLog();
		else if (cmd == COMP_ACTN) 
			selectUnapplied();
	}

	/**
	 * Does nothing when the bank ID is not found (locate gives zero or less); otherwise it removes
	 * that bank's value position from controlRec and resets the header inputs.
	 */
	private void deleteRecord() {
		String bankId = bankField.getID();
		int recordId = controlRec.locate(bankId,BANK_ATB,1);
		int attCount = controlRec.dcount();
		if (recordId > 0) {
			for (int i = 1; i < attCount; i++)
				controlRec.remove(i, recordId);
			bankField.clearValue();
			branchField.clearValue();
			branchField.setEnabled(false);
			defaultChk.clearValue();
			micrMatchChk.clearValue();
			
		}
	}

	/**
	 * A new dialog is built on each call, with columns that depend on the selected row's rule, and
	 * is prefilled from that row's stored strings.
	 */
	private void selectUnapplied() {
		compAmountDialog = new MultipleInputDialog("CompAmtDialog","Comparison Amounts",0, true, "",getDialogColumns()){
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				String command = evt.getActionCommand();
				// OK first checks windowCloseAllowed, then writes the dialog rows back to the
				// selected main table row before closing.
				if (command.equals("OK")) {
					if (!windowCloseAllowed())
						return;
					return_value = "OK";
					updateTableComparisonData();
					closeWindow();
				} else if (command.equals("Cancel")) {
					return_value = "CANCEL";
					closeWindow(false);
				}
			}

			@Override
			public void initContent() {
    			setLayout(new BorderLayout());
    			boolean hasColumns = false;
    			// Falls back to one input column only when no columns were supplied;
    			// getDialogColumns always supplies two.
    			if(columns==null){
    				columns = new EclipseTableColumn[1];
    				columns[0] = TableColumnFactory.createInputTableColumn(table_heading,validation,col_width,true,false,true,col_width); 
    			}else
    				hasColumns = true;
    			table = new EclipseTable(columns,new_del_ok,false);
				if(validation!=null){
					conversion = validation.getConversion();
					setIDConvert(validation.getMultiConversion());
				}
				
				// The header is removed only when there is no heading text and no columns were
				// supplied.
				if((table_heading==null||table_heading.equals(""))&&!hasColumns)
					table.setTableHeader(null);
				if(num_rows==0)
					num_rows=7;
				table.addTableInputChangeListener(this);
				table.setVisibleRowCount(num_rows);
    			addViewOnlyComponent(table);
				setDefaultFocus(table);
				add(table.getScrollContainer(),BorderLayout.CENTER);
				EButton ok_button = new EButton("OK","OK");
				ok_button.addActionListener(this);
				ok_button.setMnemonic('O');
				EButton cancel_button = new EButton("Cancel","Cancel");
				cancel_button.addActionListener(this);
				cancel_button.setMnemonic('C');
				
				JPanel button_panel = new JPanel();
				button_panel.add(ok_button);
				button_panel.add(cancel_button);
				JPanel bottom_panel = new JPanel(new BorderLayout());
				bottom_panel.add(button_panel,BorderLayout.CENTER);
				if(createStatusBar()!=null)
					bottom_panel.add(createStatusBar(), BorderLayout.SOUTH);
				add(bottom_panel,BorderLayout.SOUTH);

				setTitle(title);
			}
			
			@Override
			public boolean windowCloseAllowed() {
				EDynArray tblData = getTableData();
				// Only the first dialog row's comparison amount must be non-blank, which lets
				// updateTableComparisonData start its strings from row 1.
				if ("".equals(tblData.toString(1,1,1))) {
					String compAmtError = "Comparison Amount must be specified.";
					EclipseOptionPane.showErrorMessage("comparisonAmountError", this, compAmtError);
					return false;
				} else
					return true;
			}
		};
		compAmountDialog.setTableData(getCompAmountTableData());
		compAmountDialog.showDialog(this);
	}

	private EDynArray getCompAmountTableData() {
		// find what value matches the comparison amount
		int row = table.getSelectedRow() + 1;
		EDynArray compAmts = new EDynArray();
		// StringTokenizer treats '-' and '>' each as a delimiter and drops empty tokens, so
		// "Net->Gross" gives the tokens Net and Gross.
		StringTokenizer stComp = new StringTokenizer(table.getAdditionalData(COMP_KEY,row).toString(), "->");
		StringTokenizer stLeav = new StringTokenizer(table.getAdditionalData(LEAVE_KEY,row).toString(), "->", false);

		// Token n becomes dialog row n; for example "Net->Gross" with "0->1" gives rows (Net, 0)
		// and (Gross, 1).
		int cmpCnt = 1;
		while (stComp.hasMoreTokens()) {
			compAmts.set(cmpCnt, COMP_AMT_COL + 1, stComp.nextToken());
			cmpCnt++;
		}
		int lvCnt = 1;
		while (stLeav.hasMoreTokens()) {
			compAmts.set(lvCnt, LEAVE_APP_COL + 1, stLeav.nextToken());
			lvCnt++;
		}
		return compAmts;
	}

	private void updateTableComparisonData() {
		// Additional data uses one-based rows, while setValueAtAbsolute below takes the zero-based
		// row.
		int row = table.getSelectedRow() + 1;
		EDynArray tblData = compAmountDialog.getTableData();
		String cmpDta = "";
		String lvDta = "";
		int recCnt = tblData.dcount();
		for (int i = 1; i <= recCnt; i++) {
			// Dialog rows with a blank comparison amount are skipped. For example (Net, 1),
			// (blank), (Gross, blank) gives "Net->Gross" and "1->0".
			if (!tblData.get(i, 1, 1).equals("")) {
				if (i == 1) {
					// changed is set only when row 1 has a value, and windowCloseAllowed ensures
					// it does before this runs.
					changed = true;
					cmpDta = tblData.get(1, 1, 1).toString();
					if (tblData.get(1, 2, 1).toString().equals(""))
						lvDta = "0";
					else
						lvDta = tblData.get(1, 2, 1).toString();
				} else {
					cmpDta += "->" + tblData.get(i, 1, 1).toString();
					if (tblData.get(i, 2, 1).toString().equals(""))
						lvDta += "->0";
					else
						lvDta += "->" + tblData.get(i, 2, 1).toString();
				}
			}
		}
		table.setAdditionalData(COMP_KEY, cmpDta, row);
		table.setAdditionalData(LEAVE_KEY, lvDta, row);
		// Column 2 is COMP_DISP_COL, so the read-only display shows the joined comparison string.
		table.setValueAtAbsolute(cmpDta, row - 1, 2);
	}

	private EclipseTableColumn[] getDialogColumns() {
		EDynArray superMatchRules = new EDynArray("CUS_PO_NUM\u00fdCUS_INV_NUM\u00fdINVOICE_NUM\u00fdPARTIAL_INV_NUM");
		// Reads the rule code from the first subvalue of the selected row's Matching Rules cell.
		EDynArray tableVal = new EDynArray(table.getValueAt(table.getSelectedRow(),MATCH_COL));
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		if(superMatchRules.locate(tableVal.get(1,1,1),1,1)>0)
			cols[COMP_AMT_COL] = TableColumnFactory.createInputTableColumn("Comparison Amount",compValidator1,30,false,false,30);	
		else
			cols[COMP_AMT_COL] = TableColumnFactory.createInputTableColumn("Comparison Amount",compValidator2,30,false,false,30);
		cols[LEAVE_APP_COL] = TableColumnFactory.createCheckBoxColumn("Leave Unapplied?");
		return cols;
	}

	private JPanel createTitledBox(String title, Component component) {
		JPanel p = new JPanel(new BorderLayout());
		if (component != null)
			p.add(component, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * The branch and default inputs start disabled; buildData enables them once a bank has been
	 * chosen.
	 */
	protected JPanel createInputPanel() {
		// Bank Input Field
		bankField = new InputField("Bank Input", new Validation("S:VERF.BANK.ID", "MCU"),20, true);
		bankField.setPreferredWidth(7);
		bankField.addInputChangeListener(this);
		// Branch/Territory Input Field
		branchField = new BranchInputField("BranchInput", 10, true,false, false);
		branchField.setPreferredWidth(10);
		branchField.setEnabled(false);
		branchField.addInputChangeListener(this);
		// Default Check Box
		defaultChk = new EclipseCheckBox("Default Check", "Default", false);
		defaultChk.setEnabled(false);
		defaultChk.addInputChangeListener(this);
		micrMatchChk = new EclipseCheckBox("MICR Match Check","Force MICR Match", false);
		micrMatchChk.addInputChangeListener(this);

		JPanel ip = new JPanel();
		ip.add(createTitledBox("Bank", bankField));
		ip.add(createTitledBox("Branch/Territory/All", branchField));
		ip.add(defaultChk);
		ip.add(micrMatchChk);
		ip.setLayout(new FlowLayout(FlowLayout.LEADING));
		return ip;
	}

	protected void buildData() {
		EDynArray tblData = new EDynArray();
		branchField.setEnabled(true);
		defaultChk.setEnabled(true);
		table.clearTable();
		// A negative result is treated as "bank not present", and its magnitude becomes the new
		// bank's position; for example -3 gives bankPos 3.
		bankPos = controlRec.locate(bankField.getID(), BANK_ATB, 1);

		// set the default comparison amounts here.
		if (bankPos < 0) {
			bankPos = bankPos * -1;
			// A new bank's first row starts with comparison "Net" and leave flag "0".
			table.setAdditionalData(COMP_KEY,"Net",1);
			table.setAdditionalData(LEAVE_KEY,"0",1);
			branchField.requestFocus();
		}
		micrMatchChk.setSelected(controlRec.get(MICR_ATTB,bankPos).toInt() == 1);
		branchField.setValue(controlRec.get(BRANCH_ATB, bankPos).toString());
		defaultChk.setSelected(controlRec.get(DEFAULT_ATB, bankPos).toInt() == 1);
		int ct = controlRec.dcount(MATCH_RULES, bankPos);
		int lnCount = 1;

		// When MICR matching is forced at bank level, the per-row MICR columns are made read-only,
		// as inputValueChanged also does when the check box is toggled.
		if (controlRec.get(MICR_ATTB,bankPos).toInt() == 1) {
			MIRCCol.setEditable(false);
			LevelMICR.setEditable(false);
		} else {
			MIRCCol.setEditable(true);
			LevelMICR.setEditable(true);
		}
		// Blank rule entries are skipped, so table rows are packed and lnCount can fall behind the
		// stored value position.
		for (int row = 1; row <= ct; row++) {
			if (!controlRec.get(MATCH_RULES, bankPos, row).toString().equals("")) {
				// table column one- match rule
				tblData.set(lnCount,MATCH_COL + 1,1,controlRec.get(MATCH_RULES, bankPos, row).toString());
				// Subvalue 2 carries the rule description, found in attribute 2 of matchRules at
				// the position of the code in attribute 1.
				tblData.set(lnCount,MATCH_COL + 1,2,matchRules.get(2,matchRules.locate(controlRec.get(MATCH_RULES, bankPos, row).toString(),1,1)));
				
				// table column two- cust level
				tblData.set(lnCount,CUST_LVL_COL + 1,controlRec.get(CUST_LEVEL,bankPos, row));
				
				// table column four- Force MICR
				tblData.set(lnCount,CUST_UPD_LEVEL,controlRec.get(MICR_BANK_ATTB,bankPos, row));
				
				// table column five- UpdRemLvl
				tblData.set(lnCount,CUST_UPD_LEVEL + 1,controlRec.get(UPD_MICR_ATTB,bankPos, row));
				
				// table column three- Comparison Amount
				tblData.set(lnCount, COMP_DISP_COL + 1, controlRec.get(COMP_AMOUNT, bankPos, row));
				// The stored "->"-joined strings go unchanged into additional data, which is keyed
				// by the one-based lnCount.
				table.setAdditionalData(COMP_KEY,controlRec.get(COMP_AMOUNT, bankPos, row),lnCount);
				table.setAdditionalData(LEAVE_KEY,controlRec.get(LEAVE_UNAPP, bankPos, row),lnCount);
				lnCount++;
			}
		}
		table.setData(tblData);
	}

	private void createTable() {
		EclipseTableColumn[] columns = createTableColumns();
		// Registers this editor for cell changes and adds the listener that opens the comparison
		// dialog on double-click.
		table = new EclipseTable(columns, true, false);
		setPopupMenuItems(table);
		table.addTableInputChangeListener(this);
		table.addMouseListener(new CompMouseListener());
		table.setHelpID("automaticTable");
	}

	/**
	 * The array is filled out of index order; the comparison column is read-only and changes only
	 * through the dialog.
	 */
	private EclipseTableColumn[] createTableColumns() {
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[MATCH_COL] = TableColumnFactory.createInputTableColumn("Matching Rules", ruleValidator,40,false,false,40);
		cols[CUST_LVL_COL] = TableColumnFactory.createInputTableColumn("Customer Level",custValidator,30,false,false,30);

		MIRCCol = TableColumnFactory.createCheckBoxColumn("Force MICR Match",true,5);
		LevelMICR = TableColumnFactory.createCheckBoxColumn("Highest Level MICR",true,5);

		cols[CUST_MICR_FORCE] = MIRCCol;
		cols[CUST_UPD_LEVEL] = LevelMICR;

		cols[COMP_DISP_COL] = TableColumnFactory.createReadOnlyColumn("Comparison Amount",false);
		return cols;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		
		int colEvent = e.getColumn();
		int rowEvent = e.getRow();
		// Skipped while updating is set, which each branch sets around its own setValueAt calls so
		// that they do not run this handler again.
		if (!updating) {
			if (colEvent == CUST_UPD_LEVEL && table.getValueAt(rowEvent, COMP_DISP_COL).toString().startsWith("1")) {
				if (table.getValueAtAbsolute(rowEvent, MATCH_COL).toString().equals("")) {
					String checkBoxError = "Specify matching rules first.";
					EclipseOptionPane.showErrorMessage("checkBoxError", this, checkBoxError);
					updating = true;
					table.setValueAt(0, rowEvent, CUST_MICR_FORCE);
					updating = false;
				} else {
					updating = true;
					table.setValueAt(0, rowEvent, COMP_DISP_COL);
					updating = false;
					changed = true;
				}
			} else if (colEvent == CUST_MICR_FORCE && table.getValueAt(rowEvent, COMP_DISP_COL).toString().startsWith("1")) {
				// check to make sure matching rule is valid
				EDynArray tempRule = new EDynArray(table.getValueAt(rowEvent, MATCH_COL));
				String tempStr = tempRule.get(1,1,1).toString();
				if (tempStr.equals("CUS_INV_NUM") || tempStr.equals("INVOICE_NUM")) {
					updating = true;
					table.setValueAt(0, rowEvent, COMP_DISP_COL);
					updating = false;
					String forceMICRError = "Cannot force a MICR match for Invoice Number or Customer Invoice Number";
					EclipseOptionPane.showErrorMessage("forceMICRError", this, forceMICRError);
				} else if (table.getValueAtAbsolute(rowEvent, MATCH_COL).toString().equals("")) {
					String checkBoxError = "Specify matching rules first.";
					EclipseOptionPane.showErrorMessage("checkBoxError", this, checkBoxError);
					updating = true;
					table.setValueAt(0, rowEvent, COMP_DISP_COL);
					updating = false;
				} else {
					updating = true;
					table.setValueAt(0, rowEvent, CUST_MICR_FORCE);
					updating = false;
					changed = true;
				}
			}
			else if (colEvent == MATCH_COL) {
				// Additional data is read with rowEvent + 1 because its rows are one-based. A row
				// that is given a rule with no stored comparison defaults to "Net" and "0".
				if (table.getAdditionalData(COMP_KEY, rowEvent + 1) == null || "".equals(table.getAdditionalData(COMP_KEY, rowEvent + 1).toString())) {
					table.setAdditionalData(COMP_KEY, "Net", rowEvent + 1);
					table.setValueAtAbsolute("Net", rowEvent, COMP_DISP_COL,false);
				}
				if (table.getAdditionalData(LEAVE_KEY, rowEvent + 1) == null || "".equals(table.getAdditionalData(LEAVE_KEY, rowEvent + 1).toString()))
					table.setAdditionalData(LEAVE_KEY, "0", rowEvent + 1);
				EDynArray tempRule = new EDynArray(table.getValueAt(rowEvent, MATCH_COL));
				String tempStr = tempRule.get(1,1,1).toString();
				// CUS_INV_NUM and INVOICE_NUM rules cannot keep a forced MICR match, so that flag
				// is cleared when such a rule is chosen.
				if ((tempStr.equals("CUS_INV_NUM") || tempStr.equals("INVOICE_NUM")) && table.getValueAtAbsolute(rowEvent, CUST_MICR_FORCE).toString().startsWith("1")) {
					updating = true;
					table.setValueAt(0, rowEvent, CUST_MICR_FORCE);
					updating = false;
				}
			}
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		// With unsaved edits, changing bank asks first. YES restores the old bank ID so tryUpdate
		// saves under it, then switches to the new bank and rebuilds; CANCEL reverts the field; NO
		// discards the edits and rebuilds.
		if (changed && e.getSource().equals(bankField)) {
			int option = EclipseOptionPane.showYesNoCancelDialog("ConfirmChangeBank", this, "Leaving this Bank will void changes made! Would you like to update first?");
			if (option == EclipseOptionPane.YES_OPTION) {
				bankField.setDisplayString(e.getOldDisplayString());
				bankField.setID(e.getOldID());
				tryUpdate();
				bankField.setDisplayString(e.getNewDisplayString());
				bankField.setID(e.getNewID());
				buildData();
				changed = false;
			} else if (option == EclipseOptionPane.CANCEL_OPTION) {
				bankField.setDisplayString(e.getOldDisplayString());
				bankField.setID(e.getOldID());
			} else if (option == EclipseOptionPane.NO_OPTION) {
				changed = false;
				buildData();
			}
			// The table is enabled after any of the three answers, cancel included.
			table.setEnabled(true);
		} else if (!changed && e.getSource().equals(bankField)) {
			buildData();
			table.setEnabled(true);
		}
		// Header edits mark the record as changed; the MICR check box also sets whether the
		// per-row MICR columns can be edited, the same rule buildData applies.
		if ((e.getSource().equals(branchField))|| (e.getSource().equals(defaultChk))|| (e.getSource().equals(micrMatchChk)))
		{
			changed = true;
			if (e.getSource().equals(micrMatchChk)) {
				if (micrMatchChk.isSelected()) {
					MIRCCol.setEditable(false);
					LevelMICR.setEditable(false);
				} else {
					MIRCCol.setEditable(true);
					LevelMICR.setEditable(true);
				}
			}
		}
	}

	@Override
	public EDynArray getNewRecord() {
		// With no bank chosen, the record is returned as is, which is also the case after
		// deleteRecord has cleared the bank field.
		if ("".equals(bankField.getID()))
			return controlRec;
		else {
			EDynArray retVal = new EDynArray(controlRec);
			retVal.set(BANK_ATB, bankPos, bankField.getID());
			retVal.set(BRANCH_ATB, bankPos, branchField.getDisplayString());
			retVal.set(DEFAULT_ATB, bankPos, defaultChk.isSelected());
			retVal.set(MICR_ATTB,bankPos,micrMatchChk.isSelected());
			int rowCount = table.getRowCount();
			// Table row r (one-based) maps to subvalue r of each rule attribute; a row with a
			// blank rule removes that subvalue from all six attributes.
			for (int row = 1; row <= rowCount; row++)
				if (!table.getIDValueAt(row - 1, MATCH_COL).toString().equals("")) {

					retVal.set(MATCH_RULES, bankPos, row, table.getIDValueAt(row - 1, MATCH_COL));

					retVal.set(CUST_LEVEL, bankPos, row,table.getIDValueAt(row - 1, CUST_LVL_COL));

					retVal.set(COMP_AMOUNT, bankPos, row,table.getAdditionalData(COMP_KEY, row));

					retVal.set(LEAVE_UNAPP, bankPos, row, table.getAdditionalData(LEAVE_KEY, row));
					
					retVal.set(MICR_BANK_ATTB, bankPos, row, table.getIDValueAt(row - 1, CUST_MICR_FORCE));
				
					retVal.set(UPD_MICR_ATTB, bankPos, row, table.getIDValueAt(row - 1, CUST_UPD_LEVEL));
				} else {
					retVal.delete(MATCH_RULES, bankPos, row);
					retVal.delete(CUST_LEVEL, bankPos, row);
					retVal.delete(COMP_AMOUNT, bankPos, row);
					retVal.delete(LEAVE_UNAPP, bankPos, row);
					retVal.delete(MICR_BANK_ATTB, bankPos, row);
					retVal.delete(UPD_MICR_ATTB, bankPos, row);
				}
			// Keeps the default flag on a single bank: each "1" found in DEFAULT_ATB at a position
			// other than bankPos is cleared. Each pass passes the last hit plus one, and the loop
			// ends once locate returns zero or less.
			if (defaultChk.isSelected()) {
				// Check to see if any other records have Default ON
				int start = 1;
				int defaultPos = 1;
				while (defaultPos > 0) {
					defaultPos = retVal.locate("1", DEFAULT_ATB, start);
					if ((defaultPos != bankPos) && (defaultPos > 0))
						retVal.set(DEFAULT_ATB, defaultPos, "");
					start = defaultPos + 1;
				}
			}

			return retVal;
		}
	}

	private void setPopupMenuItems(EclipseTable table) {
		// The menu item sends the COMP_ACTN command to actionPerformed, which opens the comparison
		// dialog.
		table.addPopupItem(createMenuItem(COMP_ACTN), false, false);
	}

	private EMenuItem createMenuItem(String name) {
		EMenuItem item = new EMenuItem(name);
		item.setParentPane(this);
		item.addActionListener(this);
		return item;
	}

	@Override
	protected int saveImpl() {
		StringBuffer reason = new StringBuffer();
		int rowCount = table.getRowCount();
		// A single row whose first cell is not true by Tools.uniBoolean deletes the bank's options
		// instead of checking rows.
		if ((rowCount == 1) && (!Tools.uniBoolean(table.getValueAt(0, 0).toString()))) {
			deleteRecord();
		} else {
			// Every row with a rule needs both a comparison amount and a customer level; returning
			// 0 stops the save without asking for a reason.
			for (int row = 1; row <= rowCount; row++) {
				if (!table.getValueAtAbsolute(row - 1, MATCH_COL).equals("")) {
					if (table.getAdditionalData(COMP_KEY, row).equals("")) {
						String compAmtError = "Comparison Amount must be specified for every matching rule.";
						EclipseOptionPane.showErrorMessage("comparisonAmountError",this, compAmtError);
						return 0;
					}
					if (table.getValueAtAbsolute(row - 1, CUST_LVL_COL).equals("")) {
						String custLevelError = "Customer Level must be specified for every matching rule.";
						EclipseOptionPane.showErrorMessage("customerLevelError", this, custLevelError);
						return 0;
					}
				}
			}
		}

		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Auto Cash Reason", this, false, reason);
		if (reasonRetVal == EclipseOptionPane.YES_OPTION)
		{
			String changeReason = reason.toString();
			// A blank reason is stored as "**".
			if (changeReason.equals(""))
				changeReason = "**";
			Tools.updateRecord(this,controlID,getNewRecord(),getOldRecord(),false,changeReason,"CONTROL",false,true);
			// 3 tells actionPerformed that the update ran; otherwise the dialog's own result is
			// returned.
			reasonRetVal = 3;
		}
		return reasonRetVal;
	}

	private class CompMouseListener implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent evt) {
			// Only a double-click on the comparison display column over a non-negative row opens
			// the dialog for the selected row.
			if (evt.getClickCount() == 2) // double click
			{
				// get row that was clicked on
				int row = table.rowAtPoint(evt.getPoint());
				int column = table.columnAtPoint(evt.getPoint());
				if (!(column == COMP_DISP_COL && row >= 0 && row <= table.getRowCount()))
					return;
				else
					selectUnapplied();
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}
	}

}
