/*
 * Collects invoice batch-print options in a report pane and saves the per-branch invoice message
 * and FTP settings. It then prints invoices at once through a server subroutine with a progress
 * dialog, or hands the parameters to PhantomExecute for scheduled or hold runs. On open,
 * reportFrameOpened either restores a saved queue entry through loadReport or fills defaults
 * through initData, which also advances the stored batch number. getParameterList packs the field
 * values into the nested array that preview, phantom runs and the print subroutine all read.
 * PrintingProcess runs the print job when its dialog opens, and SubroutineListener turns server
 * progress messages into progress bar updates.
 */
package com.obnedor.reports.orders;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNBValidation;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.ar.BatchFTPMaint;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class PrintInvoices extends AbstractReportPane implements InputChangeListener{
	protected BranchInputField branch_field;
	protected InputField inv_select_field, bt_st_field, select_branch_field, sort_by_field, batch_number_field, ftp_address, ftp_user, ftp_password, ftp_root;
	protected DateInput ship_date_field;
	protected InputField batch_id_field,bill_trust_field;
	protected TextAreaInput inv_msg_field;
	protected EclipseTabbedPane tabs;
	/**
	 * msg_changed is set by the message field's listener and cleared in saveMessage. auth_ok is
	 * decided once in buildComponents; when it is false, bill_trust_field and the FTP tab are
	 * never created, so each use of them sits behind an auth_ok check.
	 */
	protected boolean msg_changed = false, auth_ok;
	private EMenu[] batchFTPMenu;
	/**
	 * Created only in createFTPInfo, so it stays null when auth_ok is false, and
	 * createAdditionalMenus then returns null.
	 */
	private BatchFTPMaint ftpMaint;

	protected static final String REPORT_TITLE = "Print Invoices";
	
	public PrintInvoices(){
		super("S");
	}
	/**
	 * A non-empty sqID makes reportFrameOpened call loadReport instead of initData.
	 */
	public PrintInvoices(String sqID, EDynArray sched){
		super("S");
		systemQueueID = sqID;
		schedule = sched;
	}

	protected void buildComponents() {
		// Must be set before createFieldPanel runs, because that method builds bill_trust_field
		// only when auth_ok is true.
		auth_ok = AddOnProducts.isAddOnEnabled(43);

		setLayout(new BorderLayout());
		// The field panel is built before the tabs because createFTPInfo sets bill_trust_field and
		// reads the field values through getTransmitParameters. The branch listener writes to
		// inv_msg_field, which exists only once createMessagePanel has run.
		add(createFieldPanel(), BorderLayout.NORTH);
		tabs = new EclipseTabbedPane(3);
		tabs.addTab("Message", createMessagePanel(), KeyEvent.VK_M);
		if(auth_ok){
			tabs.addTab("BillTrust FTP Info", createFTPInfo(), KeyEvent.VK_I);
		}
		add(tabs, BorderLayout.CENTER);
	}

	protected void printInvoices() {
		// PrintingProcess starts its print job from frameOpened, so showing this modal dialog is
		// what runs the print.
		PrintingProcess pp = new PrintingProcess();
		EclipseWindowController.showDialog(this, pp, true);
	}

	public EMenuItem[] addAdditionalFileMenuItems(){
		EMenuItem[] items = new EMenuItem[2];

		items[0] = new EMenuItem("Preview", 119);
		items[0].addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent ev){
				// The dialog offers Everything or Errors, and get(1, 1, 1) takes the chosen value,
				// which preview sends to the server as its display mode.
				EDynArray selected = EclipseOptionPane.showInputDialog("PreviewSelect", PrintInvoices.this, "Do you wish to show errors for all invoices to be sent?", new DataValidation(",Everything,Errors"), "Everything");
				preview(selected.get(1, 1, 1).toString());
			}
		});
		items[1] = new EMenuItem("Fax Data Setup", KeyEvent.VK_D);
		items[1].addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent ev) {
				setupFaxData();

			}

		});
		items[0].setParentPane(this);
		items[1].setParentPane(this);
		return items;
	}

	protected JMenu[] createAdditionalMenus(){
		// Returns the FTP menus only if createFTPInfo has already built ftpMaint; otherwise null,
		// meaning no extra menus. The array is kept because the bill_trust listener and initData
		// enable entry 0.
		if(ftpMaint != null)
		{
			batchFTPMenu = ftpMaint.getFTPMenu();
			return batchFTPMenu;
		}
		else{
			return null;
		}
	}

	protected String getPhantomRoutine() {
		String routines = "BATCH.PHR.INVOICES";
		routines += "\u00fd" + "BATCH.DVR.INVOICES";
		routines += "\u00fd" + getScreenID();

		return routines;
	}

	protected String getSchedule() {
		// Writes the report title into a blank first value of schedule in place before serializing
		// it.
		if (schedule.get(1, 1).equals(""))
			schedule.set(1, 1, getReportTitle());
		return schedule.toString();
	}

	protected String getSystemQueueID() {
		return systemQueueID;
	}

	@SuppressWarnings("deprecation")
	public EDynArray getParameterList() {
		EDynArray batch_data = new EDynArray();
		batch_data.set(2, branch_field.getSelectedBranches());
		batch_data.set(3, inv_select_field.getID());

		String btSt = bt_st_field.getID();
		// Only the casing changes, so "Bill-To" is sent as "Bill-to" and "Ship-To" as "Ship-to".
		btSt = btSt.replace("-To", "-to");
		batch_data.set(4, btSt);

		batch_data.set(5, ship_date_field.getID());
		// "ALL" in any case is sent as blank; loadReport turns a blank list back into "ALL".
		if (!batch_id_field.getID().equalsIgnoreCase("ALL"))
			batch_data.set(6, batch_id_field.getID());
		else
			batch_data.set(6, "");
		// "Shipping" starts with S and gives 2, and "Pricing" gives 1. loadReport maps "1" back to
		// Pricing and anything else to Shipping.
		if (select_branch_field.getID().substring(0, 1).equals("S"))
			batch_data.set(7, 2);
		else
			batch_data.set(7, 1);
		batch_data.set(8, sort_by_field.getID());
		// The batch number is sent only when the schedule still equals the report title; any other
		// schedule gets a blank.
		if (!report_options.getSchedule().toString().equals(REPORT_TITLE))
			batch_data.set(9, "");
		else
			batch_data.set(9, batch_number_field.getID());		
		batch_data.set(10, getSelectionCriteria());

		if (auth_ok){
			batch_data.set(11, bill_trust_field.getID());
		}

		batch_data = batch_data.lower(1);

		String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray params = new EDynArray();
		params.set(1, batch_data);
		params.set(2, br_disp); // Branch display value
		params.set(3, br_list); // Branch list param used for phantom scheduling

		return params;
	}

	protected String getReportTitle() {
		return REPORT_TITLE;
	}

	protected JPanel createFieldPanel() {

		// Selecting branches here makes the listener below load that branch's stored invoice
		// message.
		branch_field = new BranchInputField("branch", 20, true, false);
		inv_select_field = new InputField("invoiceselect", new ControlValidation("VALID.SEL.CODES"), -1, true);		
		bt_st_field = new InputField("bt/st", new DataValidation(",Bill-To,Ship-To"), -1, true);
		ship_date_field = new DateInput("shipdatecutoff", true);
		batch_id_field = new InputField("batch ID", new Validation("", "MCU"), -1, true, "Multiple Batch IDs", "");
		select_branch_field = new InputField("selectbranch", new DataValidation(",Shipping,Pricing"), -1, true);
		sort_by_field = new InputField("sortby", new DataValidation(",Zip,Customer Name,Customer Sort By"), -1, true);
		
		if(auth_ok){
			bill_trust_field = new InputField("billtrust", new YNBValidation(), -1, true);
			bill_trust_field.addInputChangeListener(new InputChangeListener(){
				public void inputValueChanged(InputChangeEvent ev){
					// Entry 0 of the FTP menu is enabled only when the value is "1" or "B", the
					// IDs that createFTPInfo sets for Yes and Both.
					batchFTPMenu[0].setEnabled(bill_trust_field.getID().equals("1") || bill_trust_field.getID().equals("B"));
				}
			});
		}
		// Display only. initData fills it with the next batch number, and loadReport blanks it.
		batch_number_field = new InputField("batchnumber", null, -1, true);
		batch_number_field.setEnabled(false);

		branch_field.addInputChangeListener(new InputChangeListener(){
			public void inputValueChanged(InputChangeEvent ev) {
				EDynArray sel_brs = branch_field.getSelectedBranches();
				EDynArray msg = Tools.readControlRecord("INVOICE.MESSAGE"+":"+sel_brs.toString(1, 1));
				if (msg == null) msg = new EDynArray();
				inv_msg_field.setValue(msg.toString().replace('\u00fd', '\n'));
			}
		});

		InputPanel p = new InputPanel();
		p.add(branch_field.getBranchLabel(), branch_field);
		p.add("Invoice Select Code", inv_select_field);
		p.add("Bill-To/Ship-To", bt_st_field);
		p.add("Ship Date Cutoff", ship_date_field);
		p.add("Batch ID",batch_id_field);
		p.add("Selecting Branch", select_branch_field);
		p.add("Sort By", sort_by_field);
		if(auth_ok){
			p.add("Send via BillTrust FTP", bill_trust_field);
		}
		p.add("Batch Number",batch_number_field);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}

	protected TabPanel createMessagePanel(){
		inv_msg_field = new TextAreaInput("invmessage", 4, 50);
		inv_msg_field.addInputChangeListener(new InputChangeListener(){
			public void inputValueChanged(InputChangeEvent ev) { msg_changed = true;}
		});
		JPanel p = new JPanel(new BorderLayout());
		p.add(inv_msg_field, BorderLayout.CENTER);
		JLabel label = Tools.createLabel("Invoice Message", 'M', inv_msg_field);
		LabelBorder border = new LabelBorder(inv_msg_field, label, 1);
		p.setBorder(border);
	
		TabPanel tab = new TabPanel(this);
		tab.setLayout(new BorderLayout());
		tab.add(p, BorderLayout.CENTER);
		return tab;
	}

	protected void saveMessage() {
		// Prompts only when the text was edited and a branch is chosen. With branches A and B
		// selected, a Yes writes two records, INVOICE.MESSAGE:A and INVOICE.MESSAGE:B, both
		// holding the same text.
		if(msg_changed && !branch_field.getID().equals("")){
			int opt = EclipseOptionPane.showConfirmDialog("f1", this, "The Invoice Message has been changed.Do you want to save it?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
			if(opt == EclipseOptionPane.YES_OPTION){
				EDynArray brs = branch_field.getSelectedBranches();
				int ct = brs.dcount(1);
				for(int i = 1; i <= ct; i++){
					Tools.writeRecord("CONTROL", "INVOICE.MESSAGE"+":"+brs.toString(1, i), inv_msg_field.getID());
				}
			}
		}
		// Cleared whatever the answer, so after a No the edit is not offered again until the text
		// changes.
		msg_changed = false;
	}

	protected JPanel createFTPInfo(){	
		//set default settings for Bill Trust send
		EDynArray crec_data = Tools.readControlRecord("BATCH.DFLT.SETTINGS");
		if (crec_data == null)
			crec_data = new EDynArray();
		// Keeps attribute 7 of the defaults record. "1" or "Y" gives Yes, "B" gives Both, and
		// anything else, including a missing record, gives No.
		crec_data = crec_data.get(7);
		if(crec_data.toString().equals("1") || crec_data.toString().equals("Y")){
			bill_trust_field.setValue("1", "Yes");
		}
		else if(crec_data.toString().equals("B")){
			bill_trust_field.setValue("B", "Both");

		}
		else{
			bill_trust_field.setValue("0", "No");
		}	
		// Receives the getTransmitParameters result taken at the moment the tab is built, while
		// the fields still hold their initial values.
		ftpMaint = new BatchFTPMaint(this, "BATCH.INV", this.getTransmitParameters(), this.report_options);
		ftpMaint.setFTPSource("CONTROL", "BATCH.INV.FTP.INFO");
		TabPanel tab = new TabPanel(this);
		tab.setLayout(new BorderLayout());
		tab.add(ftpMaint, BorderLayout.NORTH);
		return tab;
	}

	protected void setupFaxData(){
		EDynArray drpt = new EDynArray();
		// Starts from the stored INV.FAX.DATA record; only when none exists are values 3 to 5
		// filled with default headings.
		EDynArray fax_data = Tools.readControlRecord("", "INV.FAX.DATA", true);
		if(fax_data==null){
			fax_data = new EDynArray();
			fax_data.set(1, 3, "Accounts Payable");
			fax_data.set(1, 4, "Accounts Receivable");
			fax_data.set(1, 5, "Invoice");
		}
		// Values 1, 2, 9 and 10 are overwritten on every call, with value 10 set to the current
		// user ID.
		fax_data.set(1, 1, "999-999-9999");
		fax_data.set(1, 2, "");
		fax_data.set(1, 9, "");
		fax_data.set(1, 10, EclipseSession.getUserID());
		// FaxMemoSetup reads the fax options from attribute 29 of an otherwise empty record.
		drpt.set(29, fax_data);
		FaxMemoSetup fax_memo = new FaxMemoSetup(drpt, false, true, false);
		fax_memo.setAllowSavingOnly(true);
		String s = EclipseWindowController.showDialog(this, fax_memo, true);
		EDynArray f_data = fax_memo.getFaxOptions();
		// The edited options are saved only when the dialog returns "OK".
		if(s.equals("OK"))
			Tools.writeRecord("CONTROL", "INV.FAX.DATA", f_data);
	}
	public boolean runReportAllowed(){
		boolean runReport = true;
		// Selecting Branch is checked before Sort By, and only the first missing field is reported
		// and focused.
		if (select_branch_field.getID().equals("")){
			EclipseOptionPane.showErrorMessage("f3", this, "Selecting Branch is a required field");
			select_branch_field.requestFocus();
			runReport = false;
		}
		else if (sort_by_field.getID().equals("")){
			EclipseOptionPane.showErrorMessage("f4", this, "Sort By is a required field");
			sort_by_field.requestFocus();
			runReport = false;
		}

		if(runReport)
			this.saveControlSettings();

		return runReport;
	}

	private void saveControlSettings() {
		if (msg_changed)
			saveMessage();
		if(ftpMaint != null)
			ftpMaint.saveRequired();
	}

	protected void runReport(final int option){
		// Option 3 goes straight to PhantomExecute. Option 1 prints now or asks the user, option 4
		// goes to the base class, and any other value does nothing.
		if(option == 3)
			this.runReportHoldFile(option);
		else if(option == 1) {
			if (report_options.getSchedule().toString().equals(REPORT_TITLE)) 
				printInvoices();
			else {
				String msg = "Scheduling for phantom printing is not recommended, ";
				msg += "please verify your selection or choose an alternative action.";
				final String[] msg_options = { "Schedule Print", "Send to Hold", "Print Now" };

				int selection = EclipseOptionPane.showOptionDialog("Schedule Inv Print", this, msg, REPORT_TITLE, EclipseOptionPane.WARNING_MESSAGE, msg_options, 0);

				// Button index 1 ("Send to Hold") runs with option 3, and index 2 ("Print Now")
				// prints directly. Index 0 or any other result keeps option 1 and schedules the
				// phantom run.
				if (selection == 1)
					this.runReportHoldFile(3);
				else if (selection == 2)
					printInvoices();
				else
					this.runReportHoldFile(option);
			}
		}
		else if(option == 4)
			super.runReport(option);
	}

	private void runReportHoldFile(final int option){
		PhantomExecute.runReport(this, option, this.getReportTitle(), this.getPhantomRoutine(), this.getParameterList(), this.report_options, this.column_setup_type, null);
		// The report window closes as soon as the work has been handed to PhantomExecute.
		closeWindow();
	}

	protected EDynArray getTransmitParameters(){
		EDynArray e = new EDynArray();
		// Attribute 6 is always blank.
		e.set(1, branch_field.getSelectedBranches());
		e.set(2, inv_select_field.getID());
		e.set(3, ship_date_field.getID());
		e.set(4, select_branch_field.getID());
		e.set(5, this.getSelectionCriteria());
		e.set(6, "");
		if(batch_id_field.getID().equalsIgnoreCase("all"))
			batch_id_field.setID("");
		e.set(7, batch_id_field.getID());
		return e;
	}

	protected void preview(final String show_what){
		Runnable r = new Runnable() {
			public void run() {
				// Argument 2 carries the parameters and argument 3 the mode. After the call,
				// argument 0 holds the document ID and argument 1 an error text.
				EclipseSubroutine sub = new EclipseSubroutine("JAVA.SOE.PRT.INV.PREVIEW", 4);
				sub.setArg(2, getParameterList());
				sub.setArg(3, show_what);
				try {
					sub.call();
					String err_msg = sub.getArg(1);
					String doc_id = sub.getArg(0);
					// An empty error opens the compiled document in a viewer window; otherwise the
					// error text is shown.
					if (err_msg.equals("")) {
						ReportViewer viewer = new ReportViewer(doc_id, true);
						EclipseWindowController.createWindow(PrintInvoices.this, viewer);
					} else
						EclipseOptionPane.showErrorMessage("e6", PrintInvoices.this, err_msg);

				} catch (Exception ex) {
					// A failed call is only printed to the stack trace; the user gets no message.
					ex.printStackTrace();
				}
			}
		};
		EclipseOptionPane.showProcessingDialog("e5", this, "Compiling report ... Please wait!", getTitle(), r);
	}

	public void reportFrameOpened(final EclipseFrameEvent e) {
		// systemQueueID defaults to "", so a pane built with the no-argument constructor always
		// goes to initData.
		if (!systemQueueID.isEmpty())
			loadReport();
		else
			initData();
	}

	public void frameClosing(final EclipseFrameEvent evt) {
		saveControlSettings();
	}

	protected void loadReport(){
		EDynArray branches = new EDynArray();
		EDynArray batchList = new EDynArray();
		EDynArray options = new EDynArray();
		EDynArray filterItem = new EDynArray();
		String selectCode = "";
		String selectBr = "";
		String sortBy = "";
		String cusType = "";
		String cutoffDate = "";
		String brDisp = "";
		String userID = "";
		String extFTP ="";
		
		try {
			// Argument 1 passes the queue ID. The results are error text in 0, report options in
			// 2, user in 3, options in 4, branch display in 5 and branches in 6.
			EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
			sbr.setArg(1, systemQueueID);
			sbr.call();
			String err = sbr.getArg(0);
			if (!err.isEmpty()){
				EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
				// Stops before any field is touched when the server reports an error.
				return;
			}

			report_options.setDRPT(new EDynArray(sbr.getArg(2)));
			userID = sbr.getArg(3);
			options = new EDynArray(sbr.getArg(4));
			brDisp = sbr.getArg(5);
			branches = new EDynArray(sbr.getArg(6));
			selectCode = options.get(1, 3).toString();
			cusType = options.get(1, 4).toString();
			cutoffDate = options.get(1, 5).toString();
			batchList = new EDynArray(options.get(1, 6));
			selectBr = options.get(1, 7).toString();
			sortBy = options.get(1, 8).toString();
			filterItem = new EDynArray(Tools.raise(options.get(1, 10)));
			extFTP = options.get(1, 11).toString();
		} catch (Exception e) {
			// An exception is only logged, and the code below then fills the fields from the empty
			// defaults declared above.
			LOGGER.error(this, e);
		}

		// A list stored as a branch-list parameter, like attribute 3 of getParameterList, is
		// resolved again into current branch IDs and display text.
		if (branches.get(1, 1).toString().startsWith("$BRLIST$")){
			String brList = branches.toString();
			branches = getCurrentBranches(brList, brDisp, userID);

			branch_field.setID(branches.get(1).toString());
			branch_field.setDisplayString(branches.get(2).toString());
		}
		else{
			branch_field.setID(branches.toString());
			branch_field.setDisplayString(brDisp);
		}
		bt_st_field.setValue(cusType);

		// A blank batch list is shown as "ALL", the reverse of the blanking done in
		// getParameterList.
		if (batchList.equals(""))
			batch_id_field.setValue("ALL");
		else
			batch_id_field.setValue(Tools.raise(batchList));

		if (selectBr.equals("1"))
			select_branch_field.setValue("Pricing");
		else
			select_branch_field.setValue("Shipping");

		sort_by_field.setValue(sortBy);
		batch_number_field.setValue("");
		inv_select_field.setValue(selectCode);
		ship_date_field.setDate(cutoffDate);
		if(auth_ok){
			if(extFTP.equals("1") || extFTP.equals("Y")){
				bill_trust_field.setValue("Yes");
			}
			else if(extFTP.equals("B") || extFTP.startsWith("B")){
				bill_trust_field.setValue("Both");
			}
			else{
				bill_trust_field.setValue("No");
			}
		}
		// A reloaded run shows no batch number and gets no new one, unlike initData.
		batch_number_field.setEnabled(false);

		super.setSelectionCriteria(filterItem);
	}

	/** This method queries for the current settings of a branch list associated to a loading report setting
	 * 
	 * @param brList phantom string for the branches 
	 * @param brDisp Branches display value
	 * @param userID the user ID
	 * @return a dynamic array containing the information of the branches needed to load the screen
	 */
	public EDynArray getCurrentBranches(final String brList, final String brDisp, final String userID){
		// Sends the user in attribute 3, the display value in 11 and the list in 12. The parsed
		// reply returns IDs in 12 and display text in 11, copied into attributes 1 and 2. On an
		// exception the empty array is returned.
		EDynArray branches = new EDynArray();
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
			EDynArray args = new EDynArray();
			args.set(3, userID);
			args.set(11, brDisp);
			args.set(12, brList);
			sbr.setArg(0, args);
			sbr.call();
			args = new EDynArray(sbr.getArg(0));
			branches.set(1, args.get(12));
			branches.set(2, args.get(11));
		} catch (Exception e) {
			LOGGER.error(this, e);
		}
		return branches;
	}

	protected void initData()
	{
		EDynArray next_id;
		EDynArray sel_sort = Tools.readControlRecord("", "BATCH.SORT", true);
		if (sel_sort == null)
			sel_sort = new EDynArray("Zip");
		// With no BATCH.SORT record, Sort By defaults to "Zip".
		sel_sort = sel_sort.get(1);

		next_id = Tools.readControlRecord("", "INV.BATCH.NUM", true);
		if (next_id == null)
			next_id = new EDynArray("1");
		next_id = next_id.get(1);
		// The next number is written back at once, so every fresh open uses up a number even if
		// nothing is printed. For example, a stored 41 shows 41 and stores 42.
		String ns =Integer.toString(next_id.toInt() + 1);
		Tools.writeRecord("CONTROL", "INV.BATCH.NUM", ns, 1);

		bt_st_field.setValue("Ship-To");
		batch_id_field.setValue("ALL");
		select_branch_field.setValue("Shipping");
		sort_by_field.setValue(sel_sort);
		// Tools.padRight pads the shown number with '0' to a width of 8.
		batch_number_field.setValue(Tools.padRight(next_id.toString(), '0', 8));
		if(auth_ok){
			// Matches the menu state to the bill_trust default set in createFTPInfo, since setting
			// that value there happens before the menus exist.
			batchFTPMenu[0].setEnabled(bill_trust_field.getID().equals("1") || bill_trust_field.getID().equals("B"));
		}
	}

	public boolean hasHoldAbility(){
		// Hold is offered only when EclipseForms is not enabled.
		if(EclipseForms.isEclipseFormsEnabled()){
			return false;
		}
		else{
			return true;
		}
	}

	public boolean hasEmailAbility() {
		return false;
	}

	public boolean hasFaxAbility() {
		return false;
	}

	private static final Logger LOGGER = Logger.getLogger(PrintInvoices.class);

	protected boolean ftp_changed = false;
	protected EDynArray ftp_info;

	protected String systemQueueID = "";
	protected EDynArray schedule = new EDynArray();

	public class PrintingProcess extends ContentPane {
		/**
		 * Built in the constructor and run on frameOpened, so each time the dialog opens the job
		 * runs once.
		 */
		private Runnable job;
		private JProgressBar progressBar;

		private boolean donePrinting = false;

		public PrintingProcess() {
			job = createRunnable();
		}

		public void initContent() {
			// The range starts at 1 to 100; SubroutineListener replaces the maximum once the
			// server reports totals.
			progressBar = new JProgressBar(1, 100);
			Dimension d = progressBar.getPreferredSize();
			d.width = 400;

			progressBar.setPreferredSize(d);
			progressBar.setStringPainted(true);
			setLayout(new BorderLayout());
			add(progressBar, BorderLayout.NORTH);
		}

		private Runnable createRunnable() {
			return new Runnable() {
				public void run() {
					String ptr_id = "";
					/**
					 * Check for eclipse forms
					 */
					EclipseForms.promptForEclipseForms(PrintInvoices.this);

					// A system printer is chosen only with EclipseForms enabled; otherwise ptr_id
					// stays blank.
					if(EclipseForms.isEclipseFormsEnabled())
						ptr_id = ReportPrintJob.selectSystemPrinter(getParentPane(), getInvoiceForm(), "", false, false, -1, false, true, true);

					EclipseSubroutine sub = new EclipseSubroutine("BATCH.INV.RUN", 4, true);
					UvSubroutineListener listener = new SubroutineListener(progressBar);
					sub.setUvSubroutineListener(listener);
					// raise(1) undoes the lower(1) inside getParameterList, so the server receives
					// the batch record itself. Argument 1 returns the document IDs.
					sub.setArg(0, getParameterList().raise(1));
					sub.setArg(2, "$SOLAR.PRINTING$");
					sub.setArg(3, ptr_id);//add printer ID
					try {
						sub.call();
						EDynArray doc_ids = new EDynArray(sub.getArg(1));
						// The print job runs only when the server returned at least one document
						// ID.
						if (!doc_ids.toString().equals("")){
							ReportPrintJob jb = new ReportPrintJob(doc_ids);
							jb.setBlockOnPrint(true); //blocks to allow for records to be deleted
							jb.setForm(getInvoiceForm());
							jb.setDuplex("0");
							jb.setDeleteDocument("1");
							jb.setForBatch(true);
							jb.print(PrintInvoices.this);
						}
					} catch (Exception ex) {
						LOGGER.error("Failed to complete call to subroutine BATCH.INV.RUN.", ex);
					} finally {
						// Must come before closeWindow, because windowCloseAllowed refuses to
						// close until donePrinting is true. The report pane is then closed as
						// well, whether the print succeeded or failed.
						donePrinting = true;
						closeWindow();
						PrintInvoices.this.closeWindow(false);
					}
				}
			};
		}

		private String getInvoiceForm(){
			EclipseSubroutine subr = new EclipseSubroutine("PRINTER.FORM.GET", 4);
			subr.setArg(0, "INVOICE");
			try {
				subr.call();
				return subr.getArg(1);
			} catch (Exception ex) {
				LOGGER.error("Failed to complete call to subroutine PRINTER.FORM.GET.", ex);
			}
			// Used when the form lookup throws.
			return "INVOICE";
		}
		private ContentPane getParentPane() {
			return this;
		}

		public String getTitle() {
			return "Invoice Printing";
		}

		/**
		 * Runs the job directly on the thread delivering this event, after resetting the flag so
		 * the dialog cannot close mid-run.
		 */
		public void frameOpened(EclipseFrameEvent e) {
			donePrinting = false;
			progressBar.setString("Selecting Invoices ...");
			job.run();
		}

		public boolean windowCloseAllowed() {
			return donePrinting;
		}
	}

	private class SubroutineListener implements UvSubroutineListener {
		private JProgressBar progressBar;

		public SubroutineListener(JProgressBar progressBar){
			this.progressBar = progressBar;
		}

		/**
		 * Each message is handed to the event thread for the progress bar update, and "GO_ON" is
		 * returned every time.
		 */
		public String onMessage(final String message) {
			EventThreadRunner.runMethod(new AbstractThreadSafeRunner(){
				public void run() {
					new Progress(progressBar, message).run();
				}
			});
			return "GO_ON";
		}

		private class Progress implements Runnable{
			private JProgressBar progressBar;
			private String s;
			public Progress(JProgressBar progressBar, String s){
				this.progressBar = progressBar;
				this.s = s;
			}
			/**
			 * A message of "3~10" sets the maximum to 10 and the value to 3, and shows "  3 of 10
			 * Processed ...   ". A message whose two ~ fields are not both numeric is shown as is.
			 */
			public void run(){
				String s1 = Tools.field(s, "~", 1);
				String s2 = Tools.field(s, "~", 2);
				if (Tools.isNumeric(s1) && Tools.isNumeric(s2)){
					progressBar.setMaximum(Tools.uniInt(s2));
					progressBar.setValue(Tools.uniInt(s1));
					progressBar.setString("  " + s1 + " of " + s2 + " Processed ...   ");
				} else
					progressBar.setString(s);
			} 
		}
	}

	public class FileDeletionDialog extends ContentPane implements InputChangeListener {
		public final static String OK = "ok", CANCEL = "cancel";
		protected InputField file_name_field;
		protected EclipseCheckBox delete_all_box;

		public FileDeletionDialog() {
			super("Delete File");
		}

		public void initContent() {
			file_name_field = new InputField("filename",
									new Validation("XMIT.FILE", ""), -1, true);
			file_name_field.addInputChangeListener(this);
			delete_all_box = new EclipseCheckBox("deleteall", "Delete All Files");
			delete_all_box.addInputChangeListener(this);

			InputPanel p = new InputPanel();
			p.add("File Name To Be Deleted", file_name_field);
			p.add(delete_all_box, "");
			p.setBorder(BorderFactory.createTitledBorder(""));

			JPanel bp = new JPanel(new FlowLayout());
			bp.add(new EButton("ok", "OK", 'O', this));
			bp.add(new EButton("cancel", "Cancel", 'C', this));

			setLayout(new BorderLayout());
			add(p, BorderLayout.NORTH);
			add(bp, BorderLayout.SOUTH);
		}

		public void inputValueChanged(final InputChangeEvent evt) {
			// Ticking delete-all clears and disables the file name field, and unticking enables it
			// again.
			if (evt.getSource().equals(delete_all_box)) {
				file_name_field.setValue("");
				file_name_field.setEnabled(!delete_all_box.isSelected());
			}
		}

		public void actionPerformed(ActionEvent e) {
			// Only the "OK" and "Cancel" action commands set a return value and close the dialog;
			// any other command is ignored.
			if (e.getActionCommand().equals("OK")) {
				setReturnValue(OK);
				closeWindow();
			}
			else if (e.getActionCommand().equals("Cancel")) {
				setReturnValue(CANCEL);
				closeWindow();
			}
		}
		public boolean isDeleteAllSelected() {
			return delete_all_box.isSelected();
		}

		public String getDeleteFileName() {
			// Blank when delete-all is ticked, since the listener clears the field.
			return file_name_field.getID();
		}
	}
}
