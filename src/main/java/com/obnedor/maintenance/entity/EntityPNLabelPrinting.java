/*
 * Prints part-number labels or documents. It picks a format from the UD.PNXREF.FORMATS control
 * record, a print selection and a count, then passes them to UD.JAVA.CUS.LBL.PRINT and sends each
 * print job it returns to a printer the user chooses. initContent builds the three inputs and
 * calls display, which loads the part-number lists from params and fills the inputs. Changing the
 * format can reset the selection, and any selection change recomputes tot_count through totalCount
 * and updatePns. Before printing, the count is checked against the LABEL.QTY.CONTROL thresholds,
 * and the user must confirm counts above them.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class EntityPNLabelPrinting extends ContentPane implements ActionListener,
		InputChangeListener {

	/**
	 * cn and params are passed on to the print subroutine; row is the 1-based position of the
	 * current part number in the first list of params.
	 */
	public EntityPNLabelPrinting(String cn, int row, EDynArray params) {
		this.row = row;
		this.cn = cn;
		this.params = params;
	}

	// General initialization of variables
	private void initializeVars() {
		// Part numbers, cpns and clocs come from attributes 1 to 3 of params, and positions line
		// up across the three lists.
		pns = new EDynArray(Tools.trim(params.get(1), (char) 253));
		cpns = new EDynArray(Tools.trim(params.get(2), (char) 253));
		clocs = new EDynArray(params.get(3));
		cur_pn = pns.get(1, row);
		fmt_id = "PNXREF.FORMATS";
		formats = Tools.readControlRecord("UD." + fmt_id);
		// With no formats record, setup stops here, before format, select and the count are set.
		if (formats.toString().equals(""))
			return;
		// Removes the first empty part-number position from all three lists so they stay aligned.
		int dpos = Tools.locate("", Tools.field(pns, (char) 254, 1), 1);
		if (dpos > 0) {
			pns.get(1).delete(dpos);
			cpns.get(1).delete(dpos);
			clocs.get(1).delete(dpos);
		}
		// totalCount matches select against these three options by position, 1 to 3.
		prt_select = new EDynArray("All Items Listed" + (char) 253
				+ "Current Item Only" + (char) 253
				+ "All Items for Current PN");
		format = new EDynArray(formats.toString(1, 1));
		select = new EDynArray(Tools.field(prt_select, (char) 253, 1));
		updateFormat();
		totalCount();
	}

	// Update the format when the user selects a different format.
	public void updateFormat() {
		// Get the ispec from the formats.
		int pos = Tools.locate(format, formats, 1, 0);
		//*  If no match, default to the first format.
		if (pos < 1)
			pos = 1;
		ispec = formats.toString(3, pos);
		//* Specs starting with "O" default to all items for the current PN.
		if (!Tools.subString(1, 1, ispec).equals("O")){
			select = new EDynArray(Tools.field(prt_select, (char)253, 1));
		}
		else {
			select = new EDynArray(Tools.field(prt_select, (char)253, 3)); 
		}
		// performLoadAction reads form: "None", empty or "DOWNLOAD" give a generic completion
		// message instead of a printed count.
		form = formats.toString(4, pos);
	}

	// Determine the total count for the current selection.
	public void totalCount() {

		// With pns A, B, A and row 1: option 1 counts 3, option 2 counts 1, and option 3 counts 2.
		// An unmatched selection is treated as option 3.
		tot_count = new EDynArray();
		int tol_cnt = 0;
		int spos = Tools.locate(select, prt_select, 1, 0);
		if (spos < 1)
			spos = 3;
		// An empty part-number list still counts one label.
		if (pns.toString().equals(""))
			tol_cnt = 1;
		else if (spos == 1) {
			tol_cnt = pns.get(1).dcount(1);
		} else if (spos == 2) {
			tol_cnt = 1;
		} else {
			//* Build a dynamic array of part numbers to print.
			updatePns();
			tol_cnt = pn_list.get(1).dcount(1);
		}
		tot_count.set(1, tol_cnt);
	}

	// Update the list of part numbers to print.
	public void updatePns() {

		// Each pass finds the next entry equal to cur_pn and appends the part number, cpn and cloc
		// at that position to the three lists. It then blanks that position in tmp_pns, so the
		// next locate moves past it, and stops when there is no match. For A, B, A with cur_pn A,
		// positions 1 and 3 are taken.
		int ppos = 0;
		int ct = 1;
		pn_list = new EDynArray();
		cpn_list = new EDynArray();
		cloc_list = new EDynArray();
		// Part numbers of the same item.
		EDynArray tmp_pns = pns;
		// Loop to find all part numbers of the same item.
		while (true) {
			ppos = Tools.locate(cur_pn, tmp_pns, 1, 0);
			if (ppos < 1)
				break;
			pn_list.set(1, -1, pns.get(1, ppos));
			cpn_list.set(1, -1, cpns.get(1, ppos));
			cloc_list.set(1, -1, clocs.get(1, ppos));
			tmp_pns = tmp_pns.get(1).set(1, ppos, "");
			ct++;
		}
	}

	// Action Handler Method
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("Cancel")) {
			closeWindow();
		} else if (event.getActionCommand().equals("Print")) {
			performActionRun();
		}
	}

	protected void performActionRun() {
		// Stays true if performLoadAction throws, so the window closes after the error dialog; it
		// is false only when the user declines a count confirmation.
		boolean close_it = true;
		try {
			close_it = performLoadAction();
		} catch (Exception e) {
			String msg = "There was an error processing labels/documents";	
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		} finally {
			if (close_it) {
				closeWindow();
			}
		}
	}

	protected boolean performLoadAction() {
		//* Publishing the label Start ***
		EDynArray label_control;

		EDynArray totalCountValue = new EDynArray();
		// Attribute 1 holds the computed count. If the user typed a different total, that total
		// replaces it and attribute 2 is set to "Y".
		totalCountValue.set(1, tot_count);
		if (!totalCount.getID().equals(tot_count.get(1).toString())) {
			totalCountValue.set(1, totalCount.getID());
			totalCountValue.set(2, "Y");
		}

		label_control = Tools.readControlRecord("LABEL.QTY.CONTROL");
		if (label_control == null)
			label_control = new EDynArray();

		// Value 2 of the control record is the higher threshold and is checked first; value 1 is
		// the lower one. An empty threshold is skipped. With 50 and 200, printing 300 asks
		// Cancel/Continue, 120 asks yes/no, and 40 asks nothing.
		if (totalCountValue.toInt(1) > label_control.toInt(1, 1, 2)
				&& !label_control.toString(1, 1, 2).equals("")) {
			String msg = "You are about to print "
					+ totalCountValue.toString(1)
					+ " Labels/Documents.\nDo you want to continue?";
			int opt = EclipseOptionPane.showOptionDialog("continue", this, msg,"Labels/Docs Printing",EclipseOptionPane.QUESTION_MESSAGE, 
					new String[] { "Cancel","Continue"} , new char [] { 'C', 'N' }, 0);
			// Only "Continue", option index 1, goes on; any other choice returns false and keeps
			// the window open.
			if (opt != 1){
				return false;
			}
		}else if (totalCountValue.toInt(1) > label_control.toInt(1, 1, 1)
				&& !label_control.toString(1, 1, 1).equals("")) {
			int opt = EclipseOptionPane.showConfirmDialog("conform",this, "Do you really want to print "
					+ totalCountValue.toString(1) + " Labels/Documents?","Labels/Docs Printing", EclipseOptionPane.YES_NO_OPTION );
			if ( opt != EclipseOptionPane.YES_OPTION){
				return false;
			}
		}
		try {
			EclipseSubroutine sub = new EclipseSubroutine(
					"UD.JAVA.CUS.LBL.PRINT", 11);

			sub.setArg(0, cn);
			sub.setArg(1, pns);
			sub.setArg(2, cpns);
			sub.setArg(3, clocs);
			sub.setArg(4, row);
			sub.setArg(5, prt_select);
			sub.setArg(6, format);
			sub.setArg(7, select);
			sub.setArg(8, totalCountValue);
			sub.call();
			// Argument 9 is the result message. Argument 10 holds one column per print job, with
			// rows 1 to 3 giving job id, document and description.
			EDynArray response = new EDynArray(sub.getArg(9));
			EDynArray printInfo = new EDynArray(sub.getArg(10));
			
			int count = printInfo.dcount(1);
			for (int i = 1; i <=count; i ++){
				String jobID = printInfo.toString(1, i);
				String document = printInfo.toString(2,i);
				String desc = printInfo.toString(3,i);
				ReportPrintJob job = new ReportPrintJob(jobID);
				job.setDeleteDocument("1");
				job.setForm(document);
				job.setBlockOnPrint(true);
				// The user picks a printer for each job; the result is split at "." into printer
				// id and tray.
				String result = ReportPrintJob.selectSystemPrinter(this,document,"",false,false,-1,false,desc);
				job.setPrinterID(Tools.field(result, ".", 1));
				job.setTray(Tools.field(result, ".", 2));
				job.print(this);
			}
			String message = "";
			if (form.equals("None") || form.equals("") || form.equals("DOWNLOAD")){
				message = "Processing Complete...";
			}
			else {
				if (response.toString().equals("")){
					message = totalCountValue.toString(1) +" Labels/Docs Printed.";
				}
				else {
					message =response.toString();
				}
			}
			EclipseOptionPane.showMessageDialog("f3",this, message,getTitle(),EclipseOptionPane.INFORMATION_MESSAGE);

			//* Publishing the label End ***	
		} catch (Exception e) {
			String msg = "There was an error printing labels.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return true;
		}finally {
			// The window closes here whether printing succeeded or failed.
			closeWindow();
		}
		return true;
	}

	// Event Handler Method
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// A new format can change the default selection, so the selection input and the count are
		// refreshed as well.
		if (evt.getSource().equals(docLabel)) {
			//* Reset the format variable when the selection changes.
			format.setValue(evt.getNewDisplayString());
			updateFormat();
			printSelect.setValue(select);
			totalCount();
			totalCount.setValue(tot_count);
		} else if (evt.getSource().equals(printSelect)) {
			//* Reset the select variable when the selection changes.
			select.setValue(evt.getNewDisplayString());
			totalCount();
			totalCount.setValue(tot_count);
		}
	}

	private EButton createBeginButton() {

		EButton button = new EButton();
		button.setText("Print");
		button.setMnemonic('P');
		button.setActionCommand("Print");
		button.addActionListener(this);
		return button;
	}

	// Construct the contents of the window
	@Override
	public void initContent() {
		// The inputs are created before display, which sets their validation lists and values.
		totalCount = new NumberInput("TotalCount");
		docLabel = new InputField("docLabel", new Validation("  ", " "), -1,
				true);
		docLabel.setPreferredWidth(20);
		printSelect = new InputField("PrintSelect", new Validation(" ", " "),
				-1, true);

		totalCount.addInputChangeListener(this);
		printSelect.addInputChangeListener(this);
		docLabel.addInputChangeListener(this);

		InputPanel p = new InputPanel();
		p.add("Document/Label Format", docLabel);
		p.add("Print Selection", printSelect);
		p.add("Total Count", totalCount);

		setTitle("User Defined Document/Label Printing");
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));

		bp.add(createBeginButton());
		bp.add(new EButton("cancel", "Cancel", 'C', this));
		
		p.setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());
		this.add(p, BorderLayout.NORTH);
		this.add(bp, BorderLayout.SOUTH);
		display();
	}

	/**
	 * initializeVars runs first, because the validation lists use formats and prt_select.
	 */
	public void display() {
		//* Initialize the variables
		initializeVars();
		//* Set up the input field validation lists.
		docLabel.setValidation(new DataValidation(formats, formats));
		//* Set up the input field validation lists.
		printSelect.setValidation(new DataValidation(prt_select, prt_select));

		//* Set the current values of each input
		docLabel.setValue(format);
		printSelect.setValue(select);
		totalCount.setValue(tot_count);
	}

	private static final String CLASS_NAME = EntityPNLabelPrinting.class.getName();
	private static final Logger LOGGER = Logger
			.getLogger(EntityPNLabelPrinting.CLASS_NAME);

	private NumberInput totalCount;

	private InputField docLabel;

	private InputField printSelect;

	private String fmt_id;

	private EDynArray prt_select;

	/**
	 * Current format, matched against formats by updateFormat.
	 */
	private EDynArray format;

	private EDynArray formats;

	private EDynArray select;

	private EDynArray pns;

	private EDynArray cpns;

	private EDynArray clocs;

	/**
	 * Part number at position row, which updatePns collects matches for.
	 */
	private EDynArray cur_pn;

	private String form;

	/**
	 * Attribute 1 holds the count shown in the Total Count input.
	 */
	private EDynArray tot_count;

	private String ispec;

	private String cn;

	private int row;

	private EDynArray params;

	/**
	 * Filled by updatePns with the matches for cur_pn; cpn_list and cloc_list keep the same
	 * positions.
	 */
	private EDynArray pn_list;

	private EDynArray cpn_list;

	private EDynArray cloc_list;

	private static final long serialVersionUID = 1L;
}
