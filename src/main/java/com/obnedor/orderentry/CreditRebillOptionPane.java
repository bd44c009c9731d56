package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JPanel;

/**
 * PopUp window for selecting the credit / rebill option
 */

public class CreditRebillOptionPane extends ContentPane {

    private static final long serialVersionUID = -43386471484143685L;

    private InputField opt_field;

	/**
	 * Without the isPB argument the pane behaves as non-PB.
	 */
	public CreditRebillOptionPane(Ledger ledger){
		super();
		this.ledger = ledger;
		setNoWindowCloseIfUnvalidated(true);
	}

    public CreditRebillOptionPane(Ledger ledger, boolean isPB){
        super();
        this.ledger = ledger;
        this.isPB = isPB;
        setNoWindowCloseIfUnvalidated(true);
    }
	
	/**
	 * build the user interface
	 */
	@Override
	public void initContent() {
		EDynArray valOpts = new EDynArray();
		// The first option is always present and is also the default value shown below.
		valOpts.set(1, -1, "Both Credit and Rebill");
		
		//job management orders only get these options when PB
		if (!(ledger.isJobMgmt()) || isPB) {
			valOpts.set(1, -1, "Credit Only");
			valOpts.set(1, -1, "Rebill Only");
		}

		// The single-gen option is offered only in mode S, for non-direct-sales, non-PB orders
		// when the control record does not disable it.
		boolean credRebDisabled  = Tools.readControlRecord("DIS.CRED.REB.SINGLE.GEN").get(1).toBoolean();
		if(ledger.getMode().equals("S") && !ledger.isDirectSales() && !credRebDisabled && !isPB){
			valOpts.set(1, -1, "Credit & Rebill Single Gen");
		}

		opt_field = new InputField("option", new Validation("D:," + Tools.replace(valOpts.toString(), Character.valueOf('\u00fd'), ","), ""), -1, true);
		opt_field.setPreferredWidth(20);
		opt_field.setValue("Both Credit and Rebill");
		
		InputPanel p = new InputPanel();
		p.add("Select Options", opt_field);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("All line items", "All Line Items", 'A', this));
		// PB rebills always cover all lines, so line selection is not offered.
		if(!isPB){
		    bp.add(new EButton("Select line items", "Select Line Items", 'S', this));
		}
		bp.add(new EButton("Cancel", "Cancel", 'C', this));
		add(bp, BorderLayout.SOUTH);
		
		setTitle("Credit/Rebill");
		
	}
	

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("Cancel")) {
			setReturnValue(CANCEL);
			closeWindow();
			return;
		} else if (e.getActionCommand().equals("All Line Items")) {
			// A blank option keeps the pane open and moves focus back to the field.
			if (opt_field.getID().equals("")) {
				opt_field.requestFocus();
				return;
			} else {
				doneSelectingOption(ALL_LINES);
				return;
			}
		} else if (e.getActionCommand().equals("Select Line Items")) {
			if (opt_field.getID().equals("")) {
				opt_field.requestFocus();
				return;
			} else {
				doneSelectingOption(SELECT_LINES);
				return;
			}
		}
	}
	
	
	/**
	 * set return value and exit
	 */
	private void doneSelectingOption(String retValue) {
		// If the date prompt is cancelled, the pane stays open and no return value is set.
		if (!checkDate())
			return;
		
		setReturnValue(retValue);
		closeWindow();
	}
	
	/**
	 * Return the Credit Rebill Option the user selected
	 */
	public String getSelectedOption(){
		return opt_field.getID();
	}
	
	/**
	 * get the user selected rebill_date
	 */
	public String getRebillDate(){
		return this.rebill_date;
	}
	
	/**
	 * Get the default date
	 * Then validate rebill date by calling the subroutine 'OE.CR.REBILL.GET.DATE'
	 */
	private boolean checkDate(){
	
		OESubroutine sub = new OESubroutine(ledger, "OE.CR.REBILL.GET.DATE", 6);
		sub.setArg(0, ledger.getID());
		sub.setArg(1, ledger.getGen());
		// Argument 4 true asks the host for the default date in argument 3 and the need-prompt
		// flag in argument 5.
		sub.setArg(4, true);
		
		try{
			sub.call();
			String gdate = sub.getArg(3);
			boolean need_prompt = Tools.uniBoolean(sub.getArg(5));
			
			if(need_prompt){
				DateInput field = new DateInput("credit rebuild date");
				field.setPreferredWidth(12);
				field.setID(gdate);
				
				EDynArray e = new EDynArray();
				boolean date_ok = false;
				
				// show date input box until the user enters a valid date or cancels
				do {
					e = EclipseOptionPane.showInputDialog(
							"date", this, "Enter date to use for credit/rebill", field, "Credit/Rebill");
					
					sub.setArg(3, e.toString(1, 1, 1));
					// Argument 4 false makes the host validate the entered date; argument 2
					// returns whether it is allowed.
					sub.setArg(4, false);
					sub.call();
					date_ok = Tools.uniBoolean(sub.getArg(2));

					// no date was entered or the user clicked cancel
					if (e.toString(1, 1, 1).equals(""))
						return false;
					if (!date_ok) {
						EclipseOptionPane.showMessageDialog("message", this,
								"Credit/rebill date cannot be in a closed period. ");
					}
				} while (!date_ok || e.toString(1, 1, 1).equals(""));
				
				rebill_date = sub.getArg(3);
				
				
			}else{
				rebill_date = gdate;
			}

		}catch (Exception ex) {
            String msg = "There was an error validate Credit/Rebill Date";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CreditRebillOptionPane.class.getName(), ex);
            LOGGER.error(msg, ex, addlInfo);
            // On any host error the date falls back to today, and checkDate still returns true.
            rebill_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
		}

		return true;
	}
    private String rebill_date = "";
    private Ledger ledger;
    private boolean isPB = false;
    public static final String CANCEL = "cancel",
            ALL_LINES = "all_lines",
            SELECT_LINES = "select lines";

    private static final String CLASS_NAME = CreditRebillOptionPane.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
}
