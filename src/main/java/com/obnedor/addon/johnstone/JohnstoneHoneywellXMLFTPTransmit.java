/*
 * Builds the input pane for a Honeywell export/FTP run: branch, store number, date range, a
 * price-line or buy-line selection and a report-only flag. When the pane is built, setControlsInfo
 * loads the saved screen options through the GET.SCREEN.INFO subroutine into the inputs and into
 * ftp_info. Values from the JS.FTP.CONFIG control record can replace the FTP values.
 * runReportAllowed checks the required fields and saves the current options through
 * SET.SCREEN.INFO only when every check passes. getParameterList then packs the inputs and
 * ftp_info into the eight-entry list the phantom routine receives.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Date;

public class JohnstoneHoneywellXMLFTPTransmit extends AbstractReportPane implements ActionListener, InputChangeListener{
	
	private BranchInputField branch;
	private DateInput startDate,endDate;
	private SelectionComboInput selectInput;
	private InputField storeNo, reportOnly;
	/**
	 * Holds four FTP values at positions 1,1 to 1,4. It is created only in setControlsInfo and
	 * read by saveControlsInfo and getParameterList, so buildComponents must run before either of
	 * them.
	 */
	private EDynArray ftp_info;
	
	private static final Logger LOGGER = Logger.getLogger(JohnstoneHoneywellXMLFTPTransmit.class);
	
	public JohnstoneHoneywellXMLFTPTransmit(){
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}
	
	/**
	 * Method used to retrieve and set the control info
	 */
	private void setControlsInfo () {
		try{
			ftp_info = new EDynArray();
			// Argument 0 names the screen, argument 1 is the "OPTS" key, and argument 2 comes back
			// holding the saved options.
			EclipseSubroutine subr = new EclipseSubroutine ("GET.SCREEN.INFO", 3);
			subr.setArg(0,"JS.DVR.HONEYWELL.RPT");
			subr.setArg(1,"OPTS");
			subr.call();
			// Saved layout: 1,1 start date, 1,2 end date, 1,3 to 1,6 FTP values, 1,7 selection
			// field value, 1,8 store number, 1,9 Select By choice. These are the same positions
			// saveControlsInfo writes.
			EDynArray result = new EDynArray (subr.getArg(2));
			startDate.setDate(result.get(1,1).toString());
			endDate.setDate(result.get(1,2).toString());
			ftp_info.set(1,1,result.get(1,3));
			ftp_info.set(1,2,result.get(1,4));
			ftp_info.set(1,3,result.get(1,5));
			ftp_info.set(1,4,result.get(1,6));
			if (!ftp_info.equals("")) {
				// May have to override ftp info with values in JS.FTP.CONFIG
				EDynArray FTPConfig = Tools.readControlRecord("","JS.FTP.CONFIG",true);
				if (FTPConfig != null) {
					ftp_info.set(1,1,FTPConfig.get(1));
					ftp_info.set(1,2,"/hwsales");
					ftp_info.set(1,3,FTPConfig.get(2));
					ftp_info.set(1,4,FTPConfig.get(3));
				}
				
				
				
			}
			storeNo.setValue(result.get(1,8));
			// Position 1,9 restores the Select By choice. Position 1,7 restores the entered
			// values, raised back from the lowered form saveControlsInfo stores.
			selectInput.setSelectedValue(result.get(1, 9).toString(),true,true);
			EDynArray selectOption = new EDynArray(result.get(1,7));
			if (!selectOption.equals("")) {
				selectInput.getInputField().setValue(Tools.raise(selectOption),Tools.raise(selectOption), true);
			}
		}
		catch (Exception e) {
			LOGGER.error(this,e);
		}
	}
	/**
	 * Method used to set and store control info
	 */
	private void saveControlsInfo () {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SET.SCREEN.INFO", 3);
			// Uses the positions that setControlsInfo reads back, so a change to one layout must
			// be matched in the other.
			EDynArray uopts = new EDynArray();
			if (!Tools.isNumeric(startDate.getEclipseDate())) uopts.set(1,1,startDate.getEclipseDate());
			if (!Tools.isNumeric(startDate.getEclipseDate())) uopts.set(1,2,endDate.getEclipseDate());
			uopts.set(1,3, ftp_info.get(1,1));
			uopts.set(1,4, ftp_info.get(1,2));
			uopts.set(1,5, ftp_info.get(1,3));
			uopts.set(1,6, ftp_info.get(1,4));
			String selectedValue = selectInput.getCurrentFieldID();
			// Stored lowered; setControlsInfo raises it again when reloading.
			uopts.set(1,7,Tools.lower(selectedValue));
			uopts.set(1,8,storeNo.getID());
			selectedValue = selectInput.getCurrentSelectionValue();
			uopts.set(1,9,selectedValue);
			uopts.append(storeNo.getID());
			uopts.set(1,10,reportOnly.getID());
			subr.setArg(0, "JS.DVR.HONEYWELL.RPT");
			subr.setArg(1, "OPTS");
			subr.setArg(2, uopts);
			// A failure is only logged, and runReportAllowed still returns true, so the run
			// proceeds without the saved options.
			subr.call();
		}
		catch (Exception e) {
			LOGGER.error(this,e);
		}
	}
	
	
	
	

	
	/**
	 * Builds the input panel for the export
	 */
	@Override
	public void buildComponents(){
		InputPanel mainPanel = new InputPanel();
		
		branch = new BranchInputField("Branch", 16, true);
		branch.addInputChangeListener(this);
		branch.setAsInitialIDField(true);
		// Both dates default to today.
		startDate = new DateInput("newStartDate",new Date(), true);
		endDate = new DateInput("newStartDate",new Date(), true);
		EDynArray selections = new EDynArray ("Price Line\u00feBuy Line");
		Validation [] vals = new Validation[2];
		vals[0] = new Validation("F:PRICE.LINE","MCU");
		vals[1] = new Validation("F:BUY.LINE","MCU");
		// The two selections are paired by index with vals: Price Line uses F:PRICE.LINE and Buy
		// Line uses F:BUY.LINE.
		selectInput = new SelectionComboInput("selectInput",selections, "Select By",vals, true, new String [] {"Price Lines","Buy Lines"});
		selectInput.getInputField().setHelpID("buy_price_line_select");
		// Width 3 with validation "MR%3". runReportAllowed additionally requires the entered value
		// to be numeric.
		storeNo =  new InputField("storeInput", new Validation("","MR%3"),3,false);
		storeNo.addInputChangeListener(this);
		reportOnly = new InputField("", new YNValidation(), -1,true);
		// Report Only starts as No.
		reportOnly.setValue(new EDynArray("0\u00feNo"));
		mainPanel.add("Br/Tr/ALL", branch);
		mainPanel.add("Store #", storeNo);
		mainPanel.add("Start Date", startDate);
		mainPanel.add("End Date", endDate);
		
		mainPanel.add(selectInput.getSelectionBox(), selectInput.getInputField());
		mainPanel.add("Report Only (Y/N)", reportOnly);
		this.add(mainPanel,BorderLayout.CENTER);
		
		new StartEndDateVerifier(startDate, endDate, this);
		// Must come after every field is created, because it writes saved values into them.
		setControlsInfo();
	}

	@Override
	public String getReportTitle() {
	
		return "Johnstone Honeywell Export/FTP";
	}

	/**
	 * 	the phantom routines used by this panel =
	 * 			JS.PHR.HONEYWELL.RPT
	 * 			JS.DVR.HONEYWELL.RPT
	 * 			the screen ID
	 */
	@Override
	public String getPhantomRoutine() {
		String routines = "JS.PHR.HONEYWELL.RPT";
		routines += "\u00fdJS.DVR.HONEYWELL.RPT";
		routines += "\u00fd"+getScreenID();
		
		return routines;
	}

	/**
	 *  phantom report parameter list=
	 *	1 - branch
	 *	2 - start date
	 *	3 - end date
	 *	4 - (price or buy line) field ID
	 *	5 - ftp info
	 *	6 - store #
	 *	7 - display criteria (are we doing prices or buy lines)
	 *	8 - report only
	 */
	@Override
	public EDynArray getParameterList() {
		EDynArray argList = new EDynArray ();
		argList.append(branch.getID());
		argList.append(startDate.getEclipseDate());
		argList.append(endDate.getEclipseDate());
		String selectedValue = selectInput.getCurrentFieldID();
		argList.append(selectedValue);
		// The whole ftp_info array goes in as a single entry, the fifth parameter.
		argList.append(ftp_info);
		argList.append(storeNo.getID());
		selectedValue = selectInput.getCurrentSelectionValue();
		argList.append(selectedValue);
		argList.append(reportOnly.getID());
		
		return argList;
	}

	@Override
	/**
	 * Verify that the user has entered all required fields for the run report to proceed
	 */
	public boolean runReportAllowed() {
		
		// The checks run in order and stop at the first failure, which shows a warning and moves
		// focus to the offending field.
		if (branch.getID().equals("")){
			EclipseOptionPane.showErrorMessage("No Branch Selected", this, "You must select a branch", "Warning");
			branch.requestFocus();
			return false;
		}
		else if (selectInput.getCurrentSelectionValue().equals("Select By")){
			EclipseOptionPane.showErrorMessage("No Select By", this, "You must enter a 'Select By' value", "Warning");
			selectInput.getSelectionBox().requestFocus();
			return false;
		}
	
		else if (startDate.getID().equals("") ) {
				EclipseOptionPane.showErrorMessage("Enter Date", this, "You must enter a start date", "Warning");
				startDate.requestFocus();
				return false;
			}
		else if (endDate.getID().equals("") ) {
				EclipseOptionPane.showErrorMessage("Enter Date", this, "You must enter a end date", "Warning");
				endDate.requestFocus();
				return false;
			}
		else if (!Tools.isNumeric(storeNo.getID(), true)) {
			EclipseOptionPane.showErrorMessage("Store #", this, "3 Digit Numeric Store # Is Required", "Warning");
			storeNo.requestFocus();
			return false;
		}
		// Reached only after every check passes, so a rejected run leaves the previously saved
		// options untouched.
		saveControlsInfo();
		return true;
		}
	}
