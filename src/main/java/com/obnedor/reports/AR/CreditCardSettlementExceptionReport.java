/*
 * Collects a branch, a date range and a card processor for the Credit Card Settlement Exception
 * Report, which runs through CCARD.PHR.EOD.SETTLE. The processor choices are only loaded when the
 * report frame opens, by calling CREDIT.CARD.PROC.LIST into the shared DataValidation. Both the
 * start-date change listener and runReportAllowed fill a blank end date from the start date.
 * getParameterList then places six values in fixed positions.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Toolkit;

public class CreditCardSettlementExceptionReport extends AbstractReportPane implements InputChangeListener {

	private BranchInputField branch;
	private DateInput st_date, ed_date;
	private InputField processor;
	private String selection;
	/**
	 * Processor list returned by the subroutine. It is kept after loading, and its values also
	 * feed the DataValidation.
	 */
	private EDynArray plist;
	/**
	 * Starts with a single blank entry; reportFrameOpened replaces its list.
	 */
	private DataValidation ct;

	public CreditCardSettlementExceptionReport() {
		super("S");
	}

	public String getReportTitle() {
		return "Credit Card Settlement Exception Report";
	}

	public String getPhantomRoutine() {
		return "CCARD.PHR.EOD.SETTLE";
	}

	public void buildComponents() {
		InputPanel input_panel = new InputPanel();
		branch = new BranchInputField("branchInput", 20, 1, false, false);
		branch.setAsInitialIDField(true);
		input_panel.add("Branch/Territory", branch);
		st_date = new DateInput("Start Date", true);
		st_date.addInputChangeListener(this);
		input_panel.add(st_date, "Start Date");
		ed_date = new DateInput("End Date", true);
		input_panel.add(ed_date, "End Date");
		new StartEndDateVerifier(st_date, ed_date, this);

		ct = new DataValidation(" ");
		processor = new InputField("Processor", ct, 20, true);
		input_panel.add(processor, "Processor");

		add(input_panel);
	}

	public void reportFrameOpened(EclipseFrameEvent ev) {
		/*
		 * get processor list
		 */
		EclipseSubroutine sub = new EclipseSubroutine("CREDIT.CARD.PROC.LIST",1);
		try {
			sub.call();
			plist = new EDynArray(sub.getArg(0));
			ct.setDataList(plist);
			// With more than one processor the default is "ALL"; for example, three entries give
			// "ALL". With one entry, that processor becomes the default.
			int plist_ct = plist.dcount(1);
			if (plist_ct>1)
				processor.setValue("ALL");
			else
				processor.setValue(plist.toString(1));
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine CREDIT.CARD.PROC.LIST.", ex);
		}
	}

	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(st_date))
			if (ed_date.getID().equals(""))
				ed_date.setValue(st_date.getValue());

	}

	public boolean runReportAllowed() {
		// A blank start date blocks the run, with a beep and focus on the start date. A blank end
		// date is instead filled with the start date, giving a one-day range.
		if (st_date.getID().equals("")) {
			st_date.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		if(ed_date.getID().equals(""))
			ed_date.setValue(st_date.getValue());
		return true;
	}

	protected EDynArray getParameterList() {
		selection = super.getSelectionCriteria();
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		// Positions 1 to 6 are branch list, branch display, start date, end date, processor and
		// selection criteria. Reordering them shifts what each position holds.
		EDynArray array = new EDynArray();
		array.set(1, br_list);
		array.set(2, br_disp);
		array.set(3, st_date.getID());
		array.set(4, ed_date.getID());
		array.set(5, processor.getID());
		array.set(6, selection);
		return array;
	}



	private static final Logger LOGGER = Logger.getLogger(CreditCardSettlementExceptionReport.class);
}
