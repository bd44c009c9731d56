/*
 * Shows a form for picking a manifest report type and then printing it, holding it, or queuing a
 * download for one manifest. initContent builds the form, fills the shared report-type lists and
 * restores the last choice from a screen setting or a control record. Each report-type ID starts
 * with three flag characters that setButtons reads to enable Hold and the address box and to set
 * the ship-ticket flag. Print and Hold both go to doPrint, which sends the choices to the
 * JAVA.MANIFEST.PRINT subroutine and, when not holding, prints each document it returns. The
 * PP.EMANIFEST.DOWNLOAD type goes to palmDownload instead.
 */
package com.obnedor.queues;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Manifest;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PreloadManifestReport;
import com.obnedor.reports.ReportPrintJob;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SOEManifestPrint extends ContentPane implements InputChangeListener {

	/**
	 * The manifest's record and ID are read for the title and for every subroutine call.
	 */
	public SOEManifestPrint(Manifest fest) {
		manifest = fest;
	}

	@Override
	public void initContent() {
		// Must run before the DataValidation below is built, because that validation is made from
		// these two lists.
		setUpReportTypeIDs();
		report_type = new InputField("Report Type", new DataValidation(val_data_ids, val_data), -1, false);
		// Each user change to the report type saves the new ID as a screen setting and reapplies
		// its flags through setButtons.
		report_type.addInputChangeListener(this);
		report_type.setPreferredWidth(15);

		show_address = new EclipseCheckBox("show_address", "Show Address");
		show_shipping = new EclipseCheckBox("show_shipping", "Show Shipping Instructions");

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridy = 0;
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.gridwidth = 1;
		p.add(new JLabel("Report Type"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(report_type, gc);

		gc.anchor = GridBagConstraints.CENTER;
		gc.gridx = 0;
		gc.gridy++;

		JPanel cp = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		cp.add(show_address);
		cp.add(show_shipping);
		gc.gridwidth = 2;
		p.add(cp, gc);

		p.setBorder(BorderFactory.createTitledBorder(""));

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		hold_button = new EButton("", "Hold", 'H', this);
		print_button = new EButton("", "Print", 'P', this);
		bp.add(print_button);
		bp.add(hold_button);

		// if icons are present set them for the buttons
		ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
		ImageIcon hold_icon = ImageLoader.getImageIcon("hold.gif");
		if (print_icon != null) {
			print_button.setIcon(print_icon);
		}
		if (hold_icon != null) {
			hold_button.setIcon(hold_icon);
		}

		bp.add(new EButton("", "Exit", 'X', this));

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);

		setTitle("Shipping Manifest Printing - " + manifest.getID());

		// The shipping-instructions box takes its starting state from this control record when one
		// exists; otherwise it stays as created.
		EDynArray settings = Tools.readControlRecord("DFLT.MNFST.INST");
		if (settings != null) {
			show_shipping.setSelected(settings.toBoolean());
		}

		// These defaults are set before setReportTypeValue, whose fallback branch never calls
		// setButtons. They match the '1' ship-ticket flag and '0' address flag of the first entry,
		// "101...".
		show_address.setSelected(true);
		print_ship_tickets = true;
		show_address.setEnabled(false);

		// init and set the Report Type value
		setReportTypeValue();
	}

	/**
	 * For example, "011SOE.MANIFEST.REPORT" gives no ship tickets, an enabled address box and Hold
	 * allowed. The lists are static, so each call overwrites positions 1 to 6 before any deletion.
	 */
	private void setUpReportTypeIDs() {
		// the first three characters of each ID are flags: ship tickets, show address, hold allowed
		val_data.set(1, 1, "Full Manifest w/ BC & Ship Tickets");
		val_data_ids.set(1, 1, "101SOE.MANIFEST.REPORT.BC");
		val_data.set(1, 2, "Full Manifest & Ship Tickets");
		val_data_ids.set(1, 2, "111SOE.MANIFEST.REPORT");
		val_data.set(1, 3, "Full Manifest");
		val_data_ids.set(1, 3, "011SOE.MANIFEST.REPORT");
		val_data.set(1, 4, "Full Manifest w/ BC");
		val_data_ids.set(1, 4, "001SOE.MANIFEST.REPORT.BC");
		val_data.set(1, 5, "Pre-load Manifest Report");
		val_data_ids.set(1, 5, "011SOE.MANIFEST.RPT.PRELOAD");
		val_data.set(1, 6, "Palm Pilot EManifest Download");
		val_data_ids.set(1, 6, "010PP.EMANIFEST.DOWNLOAD");

		// disable Pre-Load Manifest option for Eclipse Forms configuration
		if (Tools.isEclipseFormsEnabled()) {
			// Deleting position 5 moves the download entry from 6 to 5, so code looks entries up
			// with Tools.locate rather than by fixed position.
			val_data_ids.delete(1, 5);
			val_data.delete(1, 5);
		}
	}

	private void setReportTypeValue() {
		// init the Report Type InputField from the screen setting or control record setting

		// first try screen setting
		String reportTypeIDSetting = getScreenSetting("REPORT.TYPE");
		if (!reportTypeIDSetting.isEmpty()) {

			// verify screen setting ID is valid
			int pos = Tools.locate(reportTypeIDSetting, val_data_ids, 1, 0);
			// The screen setting holds an ID, as saved by inputValueChanged, so it is searched in
			// val_data_ids. A position above zero means it was found.
			if (pos > 0) {
				report_type.setValue(reportTypeIDSetting, val_data.toString(1, pos));
				setButtons(reportTypeIDSetting); // this triggers the show/print option logic
				return;
			}
		}

		// screen setting was not set or valid...try default report type from DFLT.MNFST.REPORT.TYPE

		// translate stored report type value to ID for display by screen
		EDynArray controlRecord = Tools.readControlRecord("DFLT.MNFST.REPORT.TYPE");
		String defaultType = controlRecord != null ? controlRecord.toString(1) : "";
		if (!defaultType.isEmpty()) {
			// verify value from control record is valid and set screen's InputField with correct report type ID
			int pos = Tools.locate(defaultType, val_data, 1, 0);
			if (pos > 0) { // so long as returned pos > 0 use, otherwise fall through to default from val_data List
				String validId = val_data_ids.toString(1, pos);
				report_type.setValue(validId, val_data.toString(1, pos));
				setButtons(validId); // this triggers the show/print option logic
				return;
			}
		}

		// fail safe to default to first option from val_data List
		report_type.setValue(val_data_ids.toString(1, 1), val_data.toString(1, 1));
	}

	/**
	 * Asks for a device ID checked against C:VALID.PILOT.IDS, where a blank entry cancels. It
	 * confirms before queuing a second download and passes the manifest, a report descriptor and
	 * the ID to the subroutine, which returns error text in argument 4.
	 */
	private void palmDownload(boolean hold) {
		InputField field = new InputField("Palm Download", new Validation("C:VALID.PILOT.IDS", "MCU"), -1, true);
		field.setPreferredWidth(12);

		EDynArray palm_input = EclipseOptionPane.showInputDialog("palmDownload1", this, "Enter Palm ID to download", field);

		if (palm_input.equals(1, 1, "")) {
			return;
		}

		String palm_id = palm_input.toString(1, 1);

		EDynArray test = Tools.readRecord("MSG-OUT", palm_id, 1);
		// A non-empty MSG-OUT record under this ID means a download file is already queued for it.
		if ((test != null) && (!(test.equals("")))) {
			int op = EclipseOptionPane.showConfirmDialog("palmDownload2", this, "A download file has already been queued for this palm. Do you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION);

			if (op != EclipseOptionPane.YES_OPTION) {
				return;
			}
		}

		EclipseSubroutine sub = new EclipseSubroutine("JAVA.PP.EMAN.DOWNLOAD", 5);

		EDynArray drpt = new EDynArray();
		if (hold) {
			// Attribute 27 of the descriptor carries the hold request to the subroutine.
			drpt.set(27, "HOLD");
		}

		drpt.set(1, "Palm Pilot Emanifest Download");

		sub.setArg(0, manifest.getRec());
		sub.setArg(1, manifest.getID());
		sub.setArg(2, drpt);
		sub.setArg(3, palm_id);

		try {
			sub.call();
			String err_msg = sub.getArg(4);
			// An empty error string means the download was queued.
			if (! err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("palmDownload3", this, err_msg);
			}
		}
		catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine JAVA.PP.EMAN.DOWNLOAD.", ex);
			EclipseOptionPane.showErrorMessage("palmDownload4", this, "The Palm download could not be queued.");
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The commands come from the three buttons created in initContent.
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else {
			if (cmd.equals("Print")) {
				doPrint(false);
			} else {
				if (cmd.equals("Hold")) {
					doPrint(true);
				}
			}
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(report_type)) {
			// Saving the ID lets the next opening of this pane restore the choice through
			// setReportTypeValue.
			setScreenSetting("REPORT.TYPE", e.getNewID());
			setButtons(e.getNewID());
		}
	}

	/**
	 * Reads the three flag characters, so the ID needs at least three characters. For
	 * "011SOE.MANIFEST.RPT.PRELOAD", Hold and the address box are enabled, ship tickets are off
	 * and the preload dialog opens.
	 */
	private void setButtons(String id) {
		if (id.charAt(2) == '0') {
			hold_button.setEnabled(false);
		} else {
			hold_button.setEnabled(true);
		}

		if (id.charAt(0) == '1') {
			print_ship_tickets = true;
		} else {
			print_ship_tickets = false;
		}

		if (id.charAt(1) == '0') {
			show_address.setEnabled(false);
		} else {
			show_address.setEnabled(true);
		}

		// The match must start after the flag prefix, so the index is above zero when found.
		if (id.indexOf("SOE.MANIFEST.RPT.PRELOAD") > 0) {
			String ret_val = EclipseWindowController.showDialog(this, new PreloadManifestReport(manifest), true);
			if (ret_val.equals("OK")) {
				closeWindow();
			} else {
				// If the preload dialog is not confirmed, the field is cleared so the preload type
				// is not left selected here.
				report_type.setValue("");
				report_type.requestFocus();
			}
		}
	}

	private void doPrint(boolean hold) {
		// An ID shorter than the flag prefix means no report type is chosen, and substring(3)
		// below would have no name to read.
		if (report_type.getID().length() < 3) {
			EclipseOptionPane.showErrorMessage("doPrint2", this, "Please select a report type.");
			return;
		}

		// check for palmpilot download
		if (report_type.getID().substring(3).equals("PP.EMANIFEST.DOWNLOAD")) {
			palmDownload(hold);
			closeWindow();
			return;
		}

		// Arguments 0 to 7 are inputs, with the report name stripped of its flags. Argument 8
		// returns error text and argument 9 returns the documents to print.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.MANIFEST.PRINT", 10);

		sub.setArg(0, manifest.getRec());
		sub.setArg(1, manifest.getID());
		sub.setArg(2, hold);
		sub.setArg(3, report_type.getDisplayString());
		sub.setArg(4, report_type.getID().substring(3));
		sub.setArg(5, show_address.isSelected());
		sub.setArg(6, show_shipping.isSelected());
		sub.setArg(7, print_ship_tickets);

		try {
			sub.call();
			String err_msg = sub.getArg(8);
			String doc_ids = sub.getArg(9);

			// After an error the window still closes, and nothing is printed.
			if (! err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("doPrint", this, err_msg);
				closeWindow();
			} else {
				if (!hold) {
					// Each attribute of the returned list is one document, with value 1 the ID, 2
					// the type and 3 a description.
					EDynArray multipleDocs = new EDynArray(doc_ids);
					EDynArray docTypePrinter = new EDynArray();
					EDynArray docTypes = new EDynArray();
					int docCt = 1;
					int docIDCt = multipleDocs.dcount();
					for (int i = 1; i <= docIDCt; i++) {
						String docID = multipleDocs.get(i, 1).toString();
						String docType = multipleDocs.get(i, 2).toString();
						String docDesc = multipleDocs.get(i, 3).toString();

						// A blank type defaults to MANIFEST, or to MANIFEST.BC when the chosen
						// report's display text contains "BC".
						if (docType.equals("") || docType == null) {
							docType = "MANIFEST";
							if (Tools.findString("BC", report_type.getDisplayString())) {
								docType = "MANIFEST.BC";
							}
						}

						String location = Common.getField(60);
						ReportPrintJob job = new ReportPrintJob(new EDynArray(docID));

						String result = "";
						// docTypes and docTypePrinter are parallel lists that remember one printer
						// per document type. Documents typed MANIFEST, SHIPTKT and MANIFEST give
						// two prompts, and the third reuses the first answer.
						int pos = Tools.locate(docType, docTypes, 0);
						// retrieve previous printer selection for doc type else prompt for selection
						if (pos > 0) {
							result = docTypePrinter.get(pos).toString();
						} else {
							result = ReportPrintJob.selectSystemPrinter(this, docType, location, false, false, -1, false, docDesc);
							docTypes.insert(docCt, docType);
							docTypePrinter.set(docCt, result);
							docCt++;
						}

						// The selection is read as "printer.tray" and split on the dot.
						job.setPrinterID(Tools.field(result, ".", 1));
						job.setTray(Tools.field(result, ".", 2));
						job.setPrinterLocation(location);
						job.setForm(docType);
						job.setDuplex("0");
						job.setDeleteDocument("1");
						// Each job waits on print and deletes its document afterwards, so
						// documents go out one at a time in list order.
						job.setBlockOnPrint(true);
						job.print(this);
					}
				}
				closeWindow();
			}
		}
		catch (SessionException se) {
			// Failures are only logged here, with no message to the user and the window left open.
			LOGGER.error("Failed to complete call to subroutine JAVA.MANIFEST.PRINT.", se);
		}
		catch (Exception ex) {
			LOGGER.error("Manifest Print Job failed to completed properly.", ex);
		}
	}

	// Data
	private InputField report_type;
	private EclipseCheckBox show_address;
	private EclipseCheckBox show_shipping;
	private Manifest manifest;

	private EButton hold_button;
	private EButton print_button;

	/**
	 * Static, so shared by every open instance; setUpReportTypeIDs refills them on each
	 * initContent.
	 */
	private static EDynArray val_data = new EDynArray();
	private static EDynArray val_data_ids = new EDynArray();

	/**
	 * Set from the first flag character and sent to the print subroutine as argument 7.
	 */
	private boolean print_ship_tickets;

	private static final long serialVersionUID = -2167087770476156252L;
	private static final Logger LOGGER = Logger.getLogger(SOEManifestPrint.class);
}
