package com.obnedor.gl.bank.recon;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The dialog window for selecting a bank reconciliation report.
 * 
 */
public class BankReconciliationSelector extends ContentPane implements ActionListener, InputChangeListener {

	// UI elements
	private InputField reconciliaton_field;
	private String return_value;
	private String bankRecId;
	private static final Logger LOGGER = Logger.getLogger(BankReconciliationSelector.class);

	/** Value set as return value when OK button is clicked */
    public static final String OK_OPTION = "OK";


	/** Value set as return value when Cancel button is clicked */
    public static final String CANCEL_OPTION = "Cancel";
    /**
     * These are the button indexes returned by the print option dialog. CLOSE_OPTION means the
     * dialog was dismissed.
     */
    public static final int PRINT_OPTION = 0;
    public static final int HOLD_OPTION = 1;
    public static final int ABORT_OPTION = 2;
    public static final int CLOSE_OPTION = -1;
    
	/**
	 * Constructor that stores the bank reconciliation id
	 */
	public BankReconciliationSelector(String bankRecId) {
		super();
		this.bankRecId = bankRecId;
	}

	public String getTitle() {
		return "Bank Reconciliation Report";
	}

	public String getReturnValue() {
		return return_value;
	}

	/**
	 * Perform post-open actions on frame
	 */
	public void frameOpened(EclipseFrameEvent e) {
		// set the return value to the default
		return_value = CANCEL_OPTION;		
	}
	public String getStatement() {
		return reconciliaton_field.getID();
	}
	
	/**
	 * Actions triggered by this component
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals(OK_OPTION)) {
			return_value = OK_OPTION;
			closeWindow();		
		} else if (cmd.equals(CANCEL_OPTION)) {
			return_value = CANCEL_OPTION;
			closeWindow();
		}
		return;
	}

    /**
	 * Builds the reconciliation field with a list of reports to choose from.
	 */
    public void setReconciliations() {
    	
	   	// The field is cleared and disabled first, so it stays unusable when no reports come back.
	   	reconciliaton_field.setValue("");
	   	reconciliaton_field.setEnabled(false);
	   	// Set Import Ids DATA
		EDynArray importIds = getStatementInfo();		
		EDynArray displayStrings= new EDynArray();
		// Reports are a value-mark list, each id split by "~". Field 3 is the user and fields 4
		// and 5 are the start and end dates.
		int dCnt = Tools.dcount(importIds, '\u00fd');
		if (dCnt > 0) {
			
	 		for (int i=1; i<=dCnt; i++) { 
	 			
				String importId = importIds.get(1, i).toString();
				String user = Tools.field(importId , "~", 3);
				String startDate = Tools.field(importId , "~", 4);
				String endDate = Tools.field(importId , "~", 5);
				
				endDate = ToolsDateTime.convertEclipseDate(endDate);
				startDate = ToolsDateTime.convertEclipseDate(startDate);
				// Builds a label like "Report-user-start-end" from the converted dates.
				String display = "Report-"+user+"-"+startDate+"-"+endDate;
				displayStrings.append(1, display);
	 		}
	 		
	 		// importIds and displayStrings are appended in the same order, so each display entry
	 		// lines up with its id.
	 		DataValidation importValidation = new DataValidation(importIds, displayStrings);
	 		reconciliaton_field.setValidation(importValidation);
	 		reconciliaton_field.setEnabled(true);
		}
	}
	

   /**
    * Argument 1 returns the report ids and argument 2 returns an error message. On error or
    * exception the list is empty.
    */
   private EDynArray getStatementInfo() {
    	EclipseSubroutine sub = new EclipseSubroutine("BNK.RECON.GET.REP.IDS", 3);
  	    EDynArray importIds = new EDynArray();
  		try {

  			sub.setArg(0, bankRecId);
  		   	sub.call();

  			String errMsg = sub.getArg(2);
  			if (!errMsg.trim().isEmpty()) {
  				EclipseOptionPane.showErrorMessage("impErr", this, errMsg);
  			} else {
  				importIds = new EDynArray(sub.getArg(1));
  			}
  		} catch (Exception ex) {
  			ex.printStackTrace();
  		}

  		return importIds;
      }
	
	
	/**
	 * Checks to make sure all the fields have valid values.  If so allow the
	 * window to be closed, otherwise return false.
	 *
	 *@return  true if the entries were valid, false otherwise
	 */
	public boolean windowCloseAllowed() {
		boolean result = false;
		String msg = "";
		String reportId = reconciliaton_field.getID().trim();
		Component to_focus = null;

		// This is a reference comparison. It works only because return_value is assigned the
		// constant itself.
		if (return_value == CANCEL_OPTION){
			return true;
		}

		if (reportId.equals("")) {
			msg = "You must enter the reconciliation report";
			to_focus = reconciliaton_field;
		} else {
			
			// Prompt user for option of printing.
			String question = "How would you like to proceed with the report? ";
			final String title = getTitle();
			String[] button_titles = { "Print", "Send to Hold", "Cancel" };
			char[] mnemonics = { 'P', 'H', 'C' };
			// The last argument is 1, and the buttons map to PRINT_OPTION, HOLD_OPTION and
			// ABORT_OPTION in that order.
			int printResponse = EclipseOptionPane.showOptionDialog("QuestionAboutPrint", this, question, title,
					EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 1);
			// Send to Hold also produces the report, with the print flag false.
			boolean printReportFlag = (printResponse == PRINT_OPTION);
			
			// Process proceeding action.
			if (printResponse != ABORT_OPTION && printResponse != CLOSE_OPTION) {
					actionOnReport(reportId, printReportFlag);
				}
			result = true;
		}

		// If all data is valid, allow window to close.
		if (!result) {
			EclipseOptionPane.showErrorMessage("windowCloseAllowed", this, msg);
			// to_focus is set only on the empty-id path, which is the only way to reach this
			// point.
			to_focus.requestFocus();
			return_value = CANCEL_OPTION;
		}

		return result;
	}

	/**
	 * Initialize the dialog window
	 */
	public void initContent() {
		setLayout(new BorderLayout(10, 5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		reconciliaton_field = new InputField("batch_field", null, 40, true);
		reconciliaton_field.setEnabled(false);
		reconciliaton_field.setPreferredWidth(20);

		// put the input fields in a panel so they line up
		InputPanel ip = new InputPanel();
		ip.add("Reconciliation", 'R', reconciliaton_field);
		add(ip, BorderLayout.CENTER);

		// put the buttons at the bottom of the window
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		EButton b = new EButton("ok_button", "OK");
		b.setMnemonic('O');
		b.addActionListener(this);
		p.add(b);
		b = new EButton("", "Cancel");
		b.setMnemonic('C');
		b.addActionListener(this);
		p.add(b);
		add(p, BorderLayout.SOUTH);
		
		// load the available reconciliation reports
		setReconciliations();
	}

	   /**
		 * Generates the GL Bank Reconciliation Report via call to BNK.RECON.REPORT. 
		 * 
		 * @param reportID the selected report id
		 * @param printReportFlag true to print the report, false to send it to hold
		 * @return the status returned by the subroutine, false on error
		 */
		public boolean actionOnReport(String reportID, boolean printReportFlag) {
	        try {
	    	    	// Arguments: report id, command, print flag; status and error message are returned
	    		   	EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.REPORT", 6);
	    		   	subr.setArg(0, reportID);
	    		   	subr.setArg(1, "GENERATE");
	    		   	subr.setArg(5, printReportFlag);

	    		   	subr.call();
		        
			        String errMsg = subr.getArg(4);
			        if (!errMsg.isBlank()) {
			            EclipseOptionPane.showErrorMessage("errUpdSett", this, errMsg);
			            return false;
			        } else {
				        // Status argument 3 counts as success for "1" or any case of "Yes".
				        boolean stat = ((subr.getArg(3).equals("1")) || (subr.getArg(3).equalsIgnoreCase("Yes")));
				        return stat;
				    }
			
		        } catch (Exception e) {
			        LOGGER.error("Failed to complete call to subroutine BNK.RECON.REPORT.", e);
			        return false;
		        }

		}

}
