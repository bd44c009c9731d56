/*
 * Shows a screen for voiding or reversing Bank Of America payments. The user picks a bank and
 * enters either a batch number or a payment number. Either entry calls the VOID.BOFA.GET
 * subroutine, which fills a table of matching payments. On Submit, the screen collects the Check
 * ID of every ticked row, asks the user to confirm, and calls JAVA.BOFA.VOID.CHECK. If that call
 * returns a prompt, the screen asks again and, on yes, calls it a second time with the ok-to-go
 * flag set. Changing the bank, or a void that succeeds, clears the form.
 */
package com.obnedor.reports.ap;

import com.obnedor.Authorization;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Only one of batch number or payment number is kept at a time, because changing one blanks the
 * other before the table is reloaded.
 */
public class APVoidBankOfAmericaPayment extends VoidVendorPayment {
	public APVoidBankOfAmericaPayment()
	{
		super("Void Bank Of America Payment");
	}

	@Override public void layoutComponents()
	{
		setLayout(new BorderLayout());
		add(initFields(), BorderLayout.CENTER);
		add(initButtons(), BorderLayout.SOUTH);

		// F12 closes the window from anywhere inside it, because the binding uses
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
		KeyStroke close_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
		EAction b = new EAction(this) {
			public void runAction(ActionEvent e) {
				closeWindow();
			}
		};
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		amap.put("Exit", b);
		imap.put(close_stroke, "Exit");

	}

	private JPanel initButtons()
	{
		EButton void_button = new EButton("VoidBOFAPayment", "Submit", 'V', this);
		EButton close_button = new EButton("Close", "Close", 'C', this);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(void_button);
		p.add(close_button);
		return p;
	}

	private JPanel initFields()
	{
		pay_num_field = new InputField("Payment#", null, 15, true);
		pay_num_field.setPreferredWidth(15);
		pay_num_field.addInputChangeListener(this);

		batch_number_field = new InputField("batchNumber", null, -1, true);
		batch_number_field.addInputChangeListener(this);

		// The choices come from VOID and REVERSE, so display() and voidPayments() can set this
		// field with the same constants.
		void_reverse_field = new InputField("Void", new DataValidation("," + VOID + "," + REVERSE), -1, true);
		
		bank_field = new InputField("Bank", BankValidation(), -1, true);
		bank_field.addInputChangeListener(this);
		
		reuse_field = new InputField("Reuse", new YNValidation(), -1, true);
		reuse_field.addInputChangeListener(this);
		// Starts at No, so reusing a check number always needs a deliberate change, which then
		// goes through the authorization check in inputValueChanged.
		reuse_field.setValue("", "No");

		// Columns are read later by index: 0 is the selection tick box and 12 is the Check ID
		// (CHECK_ID_COL), so inserting or reordering columns shifts those reads.
		EclipseTableColumn[] cols = new EclipseTableColumn[14];
		cols[0] = TableColumnFactory.createCheckBoxColumn("Select Payment");
		cols[1] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 15);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Bank Account", false, 5);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Check #", false, 5);
		cols[4] = TableColumnFactory.createDateColumn("Payment Date", false);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Branch", false, 5);
		cols[6] = TableColumnFactory.createNumberColumn("Payment Amount", 2, 0, false, 10);
		cols[7] = TableColumnFactory.createReadOnlyColumn("Payment Type", false, 30);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Information", true, 10);
		cols[9] = TableColumnFactory.createDateColumn("Reconciled Date",false,10);
		cols[10] = TableColumnFactory.createReadOnlyColumn("Branch Message", false, 10);
		cols[11] = TableColumnFactory.createReadOnlyColumn("Payment #", false, 5);
		cols[12] = TableColumnFactory.createReadOnlyColumn("Check ID", false, 10);
		cols[13] = TableColumnFactory.createReadOnlyColumn("Disbursement ID", false, 15);
		
		TableView views[] = new TableView[1];
		// The view lists columns 0 to 9 and 13, so columns 10 to 12 are not in the view's index
		// list, but their data is still read by index, such as the Check ID in column 12.
		views[0] = new TableView("Check View", new int[] {0,1,2,3,4,5,6,7,8,9,13});
		
		DefaultViewManager view = new DefaultViewManager(cols, views, this);
		view.setUDViewsUnavailable(true);
		bofaData = new EclipseTable(view, false, true);

		JPanel p = new JPanel(new GridBagLayout());

		GridBagConstraints gc = Tools.createConstraints();
		gc.weightx = 0;
		gc.gridy = 0;
		// A gridx of -1 is GridBagConstraints.RELATIVE, so each add goes in the next column of the
		// current row, and gridy++ starts a new label/field row.
		gc.gridx = -1;

		gc.weighty = 0;
		p.add(new ELabel("batchNum", "Batch Number"), gc);
		gc.weightx = 1;
		p.add(batch_number_field, gc);
		
		// Bank ID
		gc.gridy++;
		gc.weightx = 0;
		p.add(new ELabel("bankAcct", "Bank Account"), gc);
		gc.weightx = 1;
		p.add(bank_field, gc);
		
		// pay number
		gc.gridy++;
		gc.weightx = 0;
		p.add(new ELabel("checkNum", "Payment #"), gc);
		gc.weightx = 1;
		p.add(pay_num_field, gc);

		// void reverse
		gc.gridy++;
		gc.weightx = 0;
		p.add(new ELabel("voidReverse", "Void/Reverse"), gc);
		gc.weightx = 1;
		p.add(void_reverse_field, gc);

		// Separator line
		gc.gridy++;
		// The separator and the table span both columns. The table alone gets weighty 1 and fill
		// BOTH, so it takes the spare height.
		gc.gridwidth = 2;
		p.add(new JSeparator(JSeparator.HORIZONTAL), gc);

		// bofa data
		gc.gridy++;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;
		p.add(bofaData.getScrollContainer(), gc);
		
		// Reuse Check Number
		gc.gridy++;
		// Resets the width and fill that the table row set, so the reuse row lays out like the
		// rows above it.
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(new ELabel("reuseCheck", "Reuse Check #"), gc);
		gc.weightx = 1;
		p.add(reuse_field, gc);
		return p;
	}


	/**
	 * Arguments 0 to 2 are inputs (upper-cased batch, bank ID, upper-cased payment number).
	 * Argument 3 returns the rows and argument 4 an error text. On error the table is emptied
	 * rather than left showing the previous search.
	 */
	private void display()
	{
		EclipseSubroutine sub = new EclipseSubroutine("VOID.BOFA.GET", 5);
		sub.setArg(0, batch_number_field.getID().trim().toUpperCase());
		sub.setArg(1,bank_field.getID());// passes bank ID
		sub.setArg(2, pay_num_field.getID().toUpperCase());

		try {
			sub.call();
			
			String errMsg = Tools.uniString(sub.getArg(4));
			if (!errMsg.isEmpty())
			{
				EclipseOptionPane.showErrorMessage("ErrorGettingVoid", this, "Error getting checks information: " + errMsg);
				bofaData.setData(new EDynArray());
				return;
			}
			
			EDynArray data = new EDynArray(sub.getArg(3));
			bofaData.setData(data);
			// Each successful load resets the mode to Void, so a Reverse chosen earlier does not
			// carry over to new data.
			void_reverse_field.setValue(VOID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Payment number and batch number blank each other before reloading, so the search runs on
	 * only one key. A bank change clears everything. Switching Reuse to Yes needs the
	 * CD.REUSE.CHECK.NO authorization, and an empty answer puts the field back to No.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		if (e.getSource().equals(pay_num_field))
		{
			batch_number_field.setValue("","");
			display();
		}
		else if (e.getSource().equals(batch_number_field))
		{
			pay_num_field.setValue("", "");
			display();
		}
		else if (e.getSource().equals(bank_field))
			clearFields();
		else if (e.getSource().equals(reuse_field))
			if (reuse_field.getDisplayString().equalsIgnoreCase("Yes")) {
				String authPrompt = "Not Authorized to Reuse a Check Number.";
				String authKey = "CD.REUSE.CHECK.NO";
				String ok = Authorization.getAuthorization(this, authPrompt, authKey,0);
				if ("".equals(ok))
					reuse_field.setValue("", "No");
			}
	
	}
	/**
	 * Submit runs verifyInputs first and clears the form only when voidPayments reports true.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Close"))
			closeWindow();
		else if (e.getActionCommand().equals("Submit"))
		{
			if (verifyInputs())
			{					
				String batch_num = batch_number_field.getID().toUpperCase();
				String check_num = pay_num_field.getID().toUpperCase();
				EDynArray items = new EDynArray();// Array of checkIDs / DisburseIDs
				// Gathers the Check ID of each ticked row, appended with set(-1, ...). For
				// example, ticking rows 0 and 2 gives a two-value list.
				int ct = bofaData.getRowCount();
				int selRow;
				for (int i=0; i<ct; i++)
				{
					if (Tools.uniBoolean(bofaData.getIDValueAt(i,0)))// selection column
						items.set(-1,bofaData.getIDValueAt(i,CHECK_ID_COL));
				}
				int sc = items.dcount();// selection count
				
				if (sc <= 0)
				{
					String err_msg = "Please select at least one record.";
					EclipseOptionPane.showErrorMessage("NonSelectedItems", this, err_msg);
					return;
				}
				// For example, a payment number of "D123" counts as a disbursement and is sent as
				// it is. A payment number of "4567" with no batch is replaced by the Check ID of
				// the highlighted row, or of row 0 when none is highlighted.
				boolean isDisbursement = false;
				if (!check_num.isEmpty() // payment number is given
						&& check_num.charAt(0) == 'D'// a number starting with D is a Disbursement ID
						) 
					isDisbursement = true;
				if (batch_num.isEmpty() && !isDisbursement)// Batch is not given
				{// take the check ID from the selected row, or the first row
					selRow = bofaData.getSelectedRow();
					if (selRow < 0)
						selRow = 0;
					check_num = bofaData.getIDValueAt(selRow,CHECK_ID_COL);
				}
				
				if (voidPayments(batch_num, check_num,
						void_reverse_field.getID(), false, reuse_field.getID(),bank_field.getID(),items))
					clearFields();
			}
		}
	}
	/**
	 * Arguments 0 to 5 and 8 are inputs. Argument 6 returns an error and argument 7 a confirmation
	 * prompt. An empty prompt means the void is finished. Otherwise the user is asked, and a yes
	 * calls the subroutine again with ok_togo true. The second call prompts only if the subroutine
	 * returns another prompt.
	 */
	private boolean voidPayments(String batch_num, String check_id,
			String void_reverse, boolean ok_togo, String reuse_flag,String bank_id,
			EDynArray items)
	{
		boolean reversePrompt = false;
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.BOFA.VOID.CHECK", 9);
		sub.setArg(0, batch_num);
		sub.setArg(1, check_id);
		sub.setArg(2, bank_id);
		sub.setArg(3, void_reverse);
		sub.setArg(4, ok_togo);
		sub.setArg(5, reuse_flag);
		sub.setArg(8, items);

		try {
			sub.call();
			String err_msg = sub.getArg(6);
			if (!err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("JavaAPVoidCheck", this, err_msg);
				return false;
			} else {
				EDynArray prompt_msg = new EDynArray(sub.getArg(7).toString());
				if (prompt_msg.toString().equals(""))
					return true;
				// A true first attribute marks this as a reverse prompt. It is removed before
				// display, and a yes then switches the field to Reverse so the second call
				// reverses instead of voids.
				if (prompt_msg.get(1).toBoolean())
				{
					prompt_msg.delete(1);
					reversePrompt = true;// flag to start reverse process
					prompt_msg = getPromptMsg(prompt_msg);// replace value marks in the message
				}
				int op = EclipseOptionPane.showConfirmDialog("JavaAPVoidCheckYesNo", this, prompt_msg, getTitle(),
						EclipseOptionPane.YES_NO_OPTION);// yes/no buttons
				if (op == EclipseOptionPane.YES_OPTION)// yes
				{
					//check if need to change setting to Reverse
					if (reversePrompt)
					{
						void_reverse_field.setValue(REVERSE);
						void_reverse = void_reverse_field.getID();
					}
					// After this confirmed second call, the method returns true whatever that call
					// returned, so the caller clears the form.
					voidPayments(batch_num, check_id, void_reverse, true, reuse_flag,bank_id,items);// confirmed, run again with ok_togo set
					return true;
				}
				else
					return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// An exception returns false, so the caller keeps the screen as the void may not have
			// run.
			return false;
		}	
	}
	private EDynArray getPromptMsg(EDynArray prompt_msg)
	{
		if (prompt_msg.dcount(1) > 1)
		{	//correct symbol if the message is array
			EDynArray tmp = new EDynArray();
			String msg;
			for (int i=1; i<=prompt_msg.dcount(); i++)
			{
				msg = prompt_msg.get(i).toString();
				msg = msg.replace('\u00fd',' ');
				tmp.set(i,msg);
			}
			return tmp;
		}
		else
			return prompt_msg;
	}
	/**
	 * Needs a batch number or a payment number, rejects the highlighted row (or row 0) when its
	 * column 5 contains "VOID" in any case, and ends with a yes/no confirmation that names the
	 * payment number if one is given, else the batch.
	 */
	protected boolean verifyInputs()
	{		
		if (batch_number_field.getID().toString().equals("") && pay_num_field.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("BOFAPrompt", this, "Please enter a Batch Number or Payment #.");
			batch_number_field.requestFocus();
			return false;
		}
				
		int selRow = bofaData.getSelectedRow();
		if (selRow < 0)
			selRow = 0;
		String info = bofaData.getIDValueAt(selRow, 5);
		if (info.toUpperCase().contains("VOID"))
		{
			String check_num = bofaData.getIDValueAt(selRow,CHECK_ID_COL);
			EclipseOptionPane.showErrorMessage("VoidedError", this, "Check " + check_num + " is already voided");
			return false;
		}
		
		String msg = "Are you sure you want to " + void_reverse_field.getDisplayString().toLowerCase()
				+ " the Bank Of America ";
		if (pay_num_field.getID().equals("")) // confirm void on batch
			msg += "batch # " + batch_number_field.getID().toUpperCase() + "?";
		else // confirm void on check
			msg += "payment # " + pay_num_field.getID().toUpperCase() + "?";
		int go = EclipseOptionPane.showConfirmDialog("VoidVerf", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);// yes/no buttons
		if (go != EclipseOptionPane.YES_OPTION)// not yes
			return false;

		return true;
	}

	/**
	 * Leaves the bank and reuse fields as they are, so the next search keeps the same bank and
	 * reuse setting.
	 */
	protected void clearFields()
	{
		bofaData.clearTable();
		pay_num_field.setValue("");
		void_reverse_field.setValue("");
		batch_number_field.setValue("");
	}
	private InputField batch_number_field;
	private InputField pay_num_field;
	private InputField void_reverse_field;
	private InputField bank_field;
	private InputField reuse_field;
	
	private EclipseTable bofaData;
	
	/**
	 * Must match the position of the "Check ID" column built in initFields.
	 */
	private static int CHECK_ID_COL = 12;
	private static String VOID = "Void";
	private static String REVERSE = "Reverse";
}
