/*
 * A dialog that collects a check posting date, a bank account and an optional check number, then
 * prints or holds remittance advice through the server subroutine IMARK.PRINT.REMIT. initContent
 * builds the three fields and registers this pane as their change listener. inputValueChanged
 * checks each value as it is entered and clears it on failure. actionPerformed first requires
 * runReportAllowed to pass, then sends the three field IDs plus a mode number to the subroutine
 * and closes the window once the call returns.
 */
package com.obnedor.reports.ap;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class IMarkCheckRemittancePrintReports extends ContentPane implements InputChangeListener, ActionListener {


	private static final long serialVersionUID = 1797454488334114298L;
	/**
	 * The field IDs, not their display strings, are what the subroutine receives, and they are
	 * also used to build the check lookup key.
	 */
	private InputField bank_account_input;
	private InputField check_number_input;
	private DateInput check_posting_date_input;


	public IMarkCheckRemittancePrintReports() {
		// The string passed up is the window's title.
		super("IMARK Check Remittance Advice Report");
	}
	
	public void initContent() {
		
		// The date starts empty and is registered as required with its message, so
		// runReportAllowed fails until it is filled in.
		check_posting_date_input = new DateInput("PostDate", "", false);
		check_posting_date_input.addInputChangeListener(this);
		this.addRequiredField(check_posting_date_input, "You must enter a posting date.");
		
		// The bank account uses BankBranchValidation with width 30 and is also required; the check
		// number below is not registered, so it may stay blank.
		bank_account_input = new InputField("BankAccount", new BankBranchValidation(), 30, false);
		bank_account_input.addInputChangeListener(this);
		this.addRequiredField(bank_account_input, "You must enter a bank account.");
		
		// No validation object is given here; the length, bank account and on-file checks for the
		// check number all happen in inputValueChanged.
		check_number_input = new InputField("CheckNumber");
		check_number_input.addInputChangeListener(this);
		
		InputPanel mainpanel = new InputPanel();
		
		mainpanel.add("Check Posting Date", check_posting_date_input);
		mainpanel.add("Bank Account", bank_account_input);
		mainpanel.add("Check #", check_number_input);
		
		setLayout(new BorderLayout());
		add(mainpanel, BorderLayout.CENTER);
		
	}
	

	public boolean hasExternalMenus() {
		// Returning true declares that this pane supplies its own menu bar through
		// getExternalMenus.
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		
		/*
		*	Add printing Menu Options
		*/
		menus[0].addItem("Print ", "Print", KeyEvent.VK_P, KeyEvent.VK_P, this, false, false);
		// The action commands "Print" and "Hold" must match the strings tested in actionPerformed,
		// or the items do nothing.
		menus[0].addItem("Hold ", "Hold", KeyEvent.VK_H, KeyEvent.VK_H, this, false, false);
        
		menus[0].addSeparator();
		// Exit goes through a different addItem overload, and actionPerformed has no branch for
		// its command.
		menus[0].addItem("Exit", 120, 0, this);
        return menus;
	}

	
	/**
	 * Print and Hold run the same subroutine and differ only in the mode argument. The window
	 * closes after a successful call; a SessionException is shown and the window stays open.
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		
		// Because of the short-circuit, runReportAllowed runs only for Print or Hold; when it
		// returns false nothing is called and the window stays open.
		if ((cmd.equals("Print") || cmd.equals("Hold")) && runReportAllowed()) {
			// The mode argument is 1 for Print and 2 for Hold.
			int printOps = 1;
			
			if (cmd.equals("Hold")){
				printOps = 2;
			}
			try {
				// The call takes four arguments in this order: bank account, posting date, check
				// number and mode. An empty check number is passed as it stands.
				EclipseSubroutine subr = new EclipseSubroutine("IMARK.PRINT.REMIT", 4);
				subr.setArg(0, bank_account_input.getID());
				subr.setArg(1, check_posting_date_input.getID());
				subr.setArg(2, check_number_input.getID());
				subr.setArg(3, printOps);
				subr.call();
				
			}
			catch(SessionException e) {
				// The failure is written to the console and shown to the user, and the window
				// stays open.
				System.out.println("IMARK Print Error : " + e.getMessage());
				e.printStackTrace();
				EclipseOptionPane.showErrorMessage("IMarkPrintError", this, "IMARK Print Error : " + e.getMessage());
				return;
			}	
			// Reached only when the call returns without a SessionException, because the catch
			// block returns early.
			closeWindow();
		}		
	}
	
	/**
	 * The result is simply checkRequiredFields, so only the posting date and bank account gate the
	 * run.
	 */
	protected boolean runReportAllowed() {
		boolean retVal = false;

		if (checkRequiredFields()) {
			retVal = true;
		}

		return retVal;
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent evt) {

		Object source = evt.getSource();
	
		if(source == check_posting_date_input){
			String date = check_posting_date_input.getID();
			// GLAuto.checkGLPost is called with 'D'. When it rejects the date, the message shows
			// the display form, the field is cleared and focus returns to it.
			if (!GLAuto.checkGLPost(date, 'D')) {
				EclipseOptionPane.showErrorMessage("validateDateChange", this, "The date entered "
						+ check_posting_date_input.getDisplayString() + " is in a closed period.");
				check_posting_date_input.setValue("");
				check_posting_date_input.requestFocus();
				return;
			}
		}
	
		if(source == check_number_input){
			
			String chkNumber = check_number_input.getID();
		
			// A 16-character check number is rejected here before any lookup; 15 characters pass.
			if(chkNumber.length()>15){
				
				EclipseOptionPane.showErrorMessage("CheckNumberValidation", this, "The check number should be of maximum length 15 ");
				
				check_number_input.setValue("");
				check_number_input.requestFocus();
				return;
			}
			
			String bankacntNumber = bank_account_input.getID();
			
			// A check number needs a bank account first. When the account is blank, the check
			// number is cleared and focus moves to the bank account field instead.
			if (bankacntNumber != null && bankacntNumber.trim().equals("")) {
				
				EclipseOptionPane.showErrorMessage("validateBankAccount", this, "You must select a bank account first.");
				check_number_input.setValue("");
				bank_account_input.requestFocus();
				return;
			}
			
			// An empty check number skips the lookup, so clearing the field is always accepted.
			if (chkNumber.length() > 0 ) {
				
				// The key joins the account and the check with "~"; for example, account 100 and
				// check 5521 give "100~5521". A null or empty CHECK.XREF record counts as not on
				// file.
				String check_id = bank_account_input.getID() + "~" + chkNumber;
		     	EDynArray tst = Tools.readRecord("CHECK.XREF", check_id);
				if (tst == null || tst.toString().equals("")) {
					String msg = "Check # " + chkNumber + " is not on file.";
					EclipseOptionPane.showErrorMessage("validateCheckNumber", this, msg);
					check_number_input.setValue("");
					check_number_input.requestFocus();
					return;
				}
			}
	
		}
	
	}
	
}
