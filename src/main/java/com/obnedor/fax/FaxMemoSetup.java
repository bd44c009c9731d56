/*
 * Builds a fax cover memo form, fills it from a host initialisation subroutine, keeps a FaxOptions
 * record in step with every field edit, and validates and sends the fax. The constructors copy the
 * caller's report print options into a working copy and take its fax options. initContent builds
 * the panels and registers the listeners, and frameOpened loads the defaults, so initContent must
 * run first. inputValueChanged writes each edit into numbered fax option fields. sendFax validates
 * the form, then runs a runnable that checks the data, copies it back to the caller's options and
 * may print. The caller reads the outcome through getReturnValue and getDRPT.
 */
package com.obnedor.fax;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.Initials;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.control.UserDocMaintenance;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class FaxMemoSetup extends ContentPane implements ActionListener, InputChangeListener
{
	/**
	 * Shown in the To and Fax Number inputs when a distribution list holds more than one number;
	 * the real names and numbers stay in the inputs' IDs, and printIt tests the To display string
	 * against this label.
	 */
	private static final String DISTRIBUTION_LIST_LABLE = "***Distribution List***";

	/**
	 * Stand-alone memo with empty print options and no customer. stand_alone makes initContent
	 * blank the address and message fields and makes sendFax really send, and cover-sheet-only is
	 * offered.
	 */
	public FaxMemoSetup()
	{
		this(new ReportPrintOptions(), null);
		stand_alone = true;
		allow_cover_only = true;
	}

	/**
	 * The chained constructor would make fax_on_exit true, so it is reset here; sendFax then only
	 * checks and writes back data unless stand-alone or setFaxOnExit(true) is used.
	 */
	public FaxMemoSetup(ReportPrintOptions opts, String cn)
	{
		this(opts, false, false);
		initial_cn = cn;
		fax_on_exit = false;
	}

	/**
	 * Same as the two-argument form, but get_data_ok can be preset so that getDRPT returns data
	 * even if the user never sends.
	 */
	public FaxMemoSetup(ReportPrintOptions opts, String cn, boolean get_data_ok)
	{
		this(opts, false, false);
		initial_cn = cn;
		fax_on_exit = false;
		this.get_data_ok = get_data_ok;
	}

	/**
	 * The array constructors keep the caller's EDynArray in real_drpt_array and overwrite it with
	 * setValue only after CHECK.FAX.DATA reports no error.
	 */
	public FaxMemoSetup(EDynArray drpt, boolean allow_cover_only)
	{
		this(drpt, allow_cover_only, false, false);
	}

	public FaxMemoSetup(EDynArray drpt, boolean allow_cover_only, boolean get_data_only)
	{
		this(drpt, allow_cover_only, get_data_only, false);
	}

	public FaxMemoSetup(EDynArray drpt, boolean allow_cover_only, boolean get_data_only, String entityID)
	{
		this(drpt, allow_cover_only, get_data_only, false, entityID);
	}

	public FaxMemoSetup(EDynArray drpt, boolean allow_cover_only, boolean get_data_only, boolean fax_on_exit)
	{
		this.allow_cover_only = allow_cover_only;
		// The working copy is what the form edits, and real_drpt stays null, so write-back goes
		// only to the array.
		this.drpt = new ReportPrintOptions(drpt);
		real_drpt = null;
		real_drpt_array = drpt;

		fax_data = this.drpt.getFaxOptions();
		fax_data.setField(18, "FAX.MEMO");
		this.get_data_only = get_data_only;
		this.fax_on_exit = fax_on_exit;
	}

	/**
	 * Same as the four-flag array form plus a starting customer; defaultScreenValues prefers
	 * initial_cn over fax option field 2.
	 */
	public FaxMemoSetup(EDynArray drpt, boolean allow_cover_only, boolean get_data_only, boolean fax_on_exit,
			String entityID)
	{
		this.allow_cover_only = allow_cover_only;
		this.drpt = new ReportPrintOptions(drpt);
		real_drpt = null;
		real_drpt_array = drpt;

		fax_data = this.drpt.getFaxOptions();
		fax_data.setField(18, "FAX.MEMO");
		this.get_data_only = get_data_only;
		this.fax_on_exit = fax_on_exit;
		initial_cn = entityID;
	}

	public FaxMemoSetup(ReportPrintOptions rpt, boolean allow_cover_only)
	{
		this(rpt, allow_cover_only, false);
	}

	// based on get_data_only, print or not
	public FaxMemoSetup(ReportPrintOptions report_data, boolean allow_cover_only, boolean get_data)
	{
		// send_fax is the negation of get_data, so get_data true gives a data-only memo that never
		// faxes on exit, and get_data false gives one that does.
		this(report_data, allow_cover_only, get_data, !get_data);
	}

	public FaxMemoSetup(ReportPrintOptions report_data, boolean allow_cover_only, boolean get_data, boolean send_fax)
	{
		this.allow_cover_only = allow_cover_only;
		// Edits go to the copy; the caller's object receives setReportData(drpt) only after a
		// successful data check, so a cancelled memo leaves it untouched.
		this.drpt = new ReportPrintOptions(report_data);
		real_drpt = report_data;
		real_drpt_array = null;

		fax_data = drpt.getFaxOptions();
		fax_data.setField(18, "FAX.MEMO");
		get_data_only = get_data;
		fax_on_exit = send_fax;
	}

	/**
	 * The runnable applies the page range only when both start and end are nonzero; for example,
	 * setStartPage(2) alone still sends every page.
	 */
	public void setStartPage(int sp)
	{
		startPage = sp;
	}

	public void setEndPage(int sp)
	{
		endPage = sp;
	}

	/**
	 * Save mode shows Save instead of Send Fax in the File menu, and windowCloseAllowed then asks
	 * only about saving and never sends.
	 */
	public void setAllowSavingOnly(boolean allow_save)
	{
		allow_saving = allow_save;
	}

	public void setFaxOnExit(boolean fax_it)
	{
		fax_on_exit = fax_it;
	}

	/**
	 * Returns the current fax option data, including edits that have not yet passed
	 * CHECK.FAX.DATA.
	 */
	public EDynArray getFaxOptions()
	{
		return fax_data.getData();
	}

	/**
	 * Empty unless get_data_ok is set, either by the constructor or by sendFax in data-only mode,
	 * and it is cleared when the user answers No on close. Before returning, the current fax
	 * options are copied into the working report data.
	 */
	public EDynArray getDRPT()
	{
		if (get_data_ok)
		{
			drpt.setFaxOptions(fax_data);
			return drpt.getReportData();
		}
		else
		{
			return new EDynArray("");
		}
	}

	/**
	 * Either OK_OPTION or CANCEL_OPTION, starting as Cancel.
	 */
	public String getReturnValue()
	{
		return return_value;
	}

	/**
	 * The document ID is passed to ReportPrintJob when the fax is actually printed; it stays empty
	 * if never set.
	 */
	public void setDocumentID(String hold_doc_id)
	{
		doc_id = hold_doc_id;
	}

	// check frame authorization for fax
	public boolean shouldShowPane(ContentPane parent)
	{
		// Two gates, checked in order: the FAX.ALLOWED authorization key, then a FAX.PTRS control
		// record whose first attribute is not blank. Either failure shows an error against the
		// parent and returns false.
		if (!Authorization.checkKey("FAX.ALLOWED"))
		{
			EclipseOptionPane.showErrorMessage("checkWhenFrameOpened(1)",
											parent, "You are not authorized to fax.");
			return false;
		}

		// at least one fax printer must be defined
		EDynArray tst = Tools.readControlRecord("FAX.PTRS");

		// A missing record and a whitespace-only first attribute both count as no fax device.
		if (tst != null && !tst.toString(1).trim().equals(""))
			return true;
		else
		{
			EclipseOptionPane.showErrorMessage("checkWhenFrameOpened(2)",
											parent, "No Eclipse Fax Device Defined!");
			return false;
		}
	}

	private void setTimeZone(String systemTimeZone)
	{
		// The user's own time zone wins; the system zone passed in (init subroutine arg 6) is used
		// only when the user has none.
		String tz = (UserInformation.getField(Initials.TIME_ZONE)).toString();

		if (tz.equals(""))
			tz = systemTimeZone;

		fax_tz_input.setValue(tz);
	}

	/**
	 * Asks to save changes or to send the fax before the window closes.
	 */
	public boolean windowCloseAllowed()
	{
		// Save mode with unsaved edits: Yes returns OK and No returns Cancel, and both let the
		// window close, while any other answer keeps it open. With no edits it closes silently.
		if (allow_saving)
		{
			if (changed)
			{
				int opt = EclipseOptionPane.showSaveDialog("saveDialog", this);

				if (opt == EclipseOptionPane.YES_OPTION)
				{
					return_value = "OK";
					return true;
				}
				else if (opt == EclipseOptionPane.NO_OPTION)
				{
					return_value = "Cancel";
					return true;
				}
				else
					return false;
			}
			else
				return true;
		}

		// Ask whether to send the fax
		String message = "Do you want to send the fax?";
		// Send mode: Yes runs sendFax(true) and keeps the window open if validation or the data
		// check fails. In data-only mode that call just marks the data as ready.
		int ans = EclipseOptionPane.showConfirmDialog("windowCloseAllowed", this, message, getTitle(),
			EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		boolean no_fax_error = true;

		if (ans == EclipseOptionPane.YES_OPTION)
		{
			no_fax_error = sendFax(true);
			
			if (no_fax_error)
			{
				return_value = "OK";
				// fax_on_exit also decides whether a later sendFax call really sends or only
				// checks the data.
				setFaxOnExit(true);
				return true;
			}
			else
				return false;
		}
		else 
		{
			if (ans == EclipseOptionPane.NO_OPTION)
			{
				// No discards the memo, so getDRPT will return an empty array.
				get_data_ok = false;
				return_value = "Cancel";
				return true;
			}
			else
			{
				// Cancel keeps the window open, with the result still Cancel.
				return_value = "Cancel";
				return false;
			}
		}
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// Two menus. The first File item depends on allow_saving, and actionPerformed matches
		// these same item strings to choose the handler.
		Component menu[] = new EMenu[2];
		menu[0] = new EMenu("File", 'F');

		if (! allow_saving)
			((EMenu) menu[0]).addItem("Send Fax", 'S', 'S', this);
		else
			((EMenu) menu[0]).addItem("Save", 'S', 'S', this);

		((EMenu) menu[0]).addItem("Print", 'P', 'P', this);
		((EMenu) menu[0]).addItem("Append Documents", 'A', 0, this);
		((EMenu) menu[0]).addItem("Distribution List", 'D', 0, this);
		((EMenu) menu[0]).addSeparator();
		((EMenu) menu[0]).addExitItem(this);
		menu[1] = new EMenu("Comments", 'C');
		((EMenu) menu[1]).addItem("Select User Comments", 'S', 0, this);
		((EMenu) menu[1]).addItem("Edit User Comments", 'E', 0, this);

		return menu;
	}

	protected void printIt()
	{
		// Two print routes. With Eclipse Forms, attribute 29 values 1 to 5 (fax number, entity,
		// To, From, message) go to FORMS.FAX.MEMO with PRINT and printer Common field 61.
		// Otherwise a plain print job gets a text header and the message lines.
		if (Tools.isEclipseFormsEnabled())
		{
			String ptr_id = Common.getField(61);
			EDynArray printDRPT = new EDynArray();
			String to = to_input.getDisplayString();

			if ((to_input.getDisplayString()).equals(DISTRIBUTION_LIST_LABLE))
			{
				String to_list = to_input.getID();
				to = to_list.replace('\u00fc', ' ');
			}

			printDRPT.set(29, 1, fax_number_input.getID());
			printDRPT.set(29, 2, entity_input.getDisplayString());
			printDRPT.set(29, 3, to);
			printDRPT.set(29, 4, from_input.getDisplayString());
			printDRPT.set(29, 5, new EDynArray(message_area.getID()).lowerString(1));

			EclipseSubroutine subr = new EclipseSubroutine("FORMS.FAX.MEMO", 4);

			subr.setArg(0, printDRPT);
			subr.setArg(1, "PRINT");
			subr.setArg(2, ptr_id);

			try
			{
				// A failure is only logged; the PDF name is still read from arg 3 afterwards.
				subr.call();
			}
			catch (Exception ex)
			{
				LOGGER.error("Exception encountered in FaxMemoSetup calling FORMS.FAX.MEMO " + ex);
			}

			String pdf_file = subr.getArg(3);

			// The PDF is shown locally only for printer IDs starting with $DFG$ or equal to SLAVE,
			// case-insensitive. For example, file form12.pdf with control path C:/pdf gives
			// C:\pdf\local12.pdf, since "form" becomes "local" and slashes become backslashes.
			if (ptr_id.toUpperCase().startsWith("$DFG$") || ptr_id.toUpperCase().equals("SLAVE"))
			{
				String pdfFileName = pdf_file.replace("form", "local");
				String pdfFilePath = Tools.readRecord("CONTROL", "ECLIPSE.FORMS.DEFAULTS").get(10).toString();
				String pdfPath = pdfFilePath.replace("/", "\\") + "\\" + pdfFileName;

				ReportPrintJob rpj = new ReportPrintJob("");
				rpj.displayPDF(this, pdfPath);
			}
		}
		else
		{
			EclipsePrintJob print_job = new EclipsePrintJob();
			EDynArray header = new EDynArray();

			// Header lines are: blank, To with the entity name, From, blank, then the Message
			// label.
			header.set(1, "");
			header.set(2, "To   : " + (to_input.getDisplayString()) + " " +
						(entity_input.getDisplayString()));
			header.set(3, "From : " + (from_input.getDisplayString()));
			header.set(4, "");
			header.set(5, "Message : ");

			EDynArray data = new EDynArray();
			EDynArray msgs = new EDynArray(message_area.getID());

			data.setValue(msgs.raise(1));
			print_job.print(data, header);
		}
	}

	/**
	 * Handles the menu and button commands.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// Send Fax closes the window only when sendFax succeeds. Save only records OK and clears
		// changed without writing anything, so a later close no longer asks to save.
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Append Documents"))
			appendDocuments();
		else if (cmd.equals("Distribution List"))
			distributionList();
		else if (cmd.equals("Print"))
			printIt();
		else if (cmd.equals("List Contacts"))
			listContacts();
		else if (cmd.equals("Select User Comments"))
			selectUserComments();
		else if (cmd.equals("Edit User Comments"))
			editUserComments();
		else if (cmd.equals("Send Fax"))
		{
			boolean no_fax_error = true;
			no_fax_error = sendFax(true);
			
			if (no_fax_error)
			{
				return_value = "OK";
				closeWindow(false);
			}
		}
		else if (cmd.equals("Save"))
		{
			return_value = "OK";
			changed = false;
		}
	}

	protected boolean sendFax(boolean forced_send)
	{
		// Message and To are required unless the cover sheet is NONE, case-insensitive, while fax
		// number and branch are always required. The first missing field gets focus and the method
		// returns false.
		if (!cover_sheet_input.getID().equalsIgnoreCase("NONE"))
		{
			if (message_area.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("sendFax(1)", this, "A message is required.");
				message_area.requestFocus();
				return false;
			}

			if (to_input.getDisplayString().equals(""))
			{
				EclipseOptionPane.showErrorMessage("sendFax(3)", this, "To is required.");
				to_input.requestFocus();
				return false;
			}
		}

		if (fax_number_input.getDisplayString().equals(""))
		{
			EclipseOptionPane.showErrorMessage("sendFax(2)", this, "A fax number is required.");
			fax_number_input.requestFocus();
			return false;
		}

		if (branch_input.getDisplayString().equals(""))
		{
			EclipseOptionPane.showErrorMessage("sendFax(4)", this, "A branch is required.");
			branch_input.requestFocus();
			return false;
		}

		// Spaces in the stored fax number become hyphens before any check or send.
		correctFaxPhoneNumber();

		// A data-only memo stops here: the data is marked ready for getDRPT without calling
		// CHECK.FAX.DATA or printing.
		if (get_data_only && forced_send)
		{
			get_data_ok = true;
			return true;
		}

		// Resetting to Cancel means only the runnable can report success. The result relies on the
		// runnable having set return_value by the time showProcessingDialog returns.
		return_value = CANCEL_OPTION;

		// Stand-alone or fax-on-exit memos check and send; otherwise the data is only checked and
		// written back to the caller.
		if (stand_alone || fax_on_exit)
		{
			EclipseOptionPane.showProcessingDialog("sendFax(3)", this, "Sending Fax ...",
												"Send Fax", getSendFaxRunnable(false));
		}
		else
		{
			EclipseOptionPane.showProcessingDialog("sendFax(4)", this, "Checking Fax Data ...",
												"Fax Data Check", getSendFaxRunnable(true));
		}

		return return_value.equals(OK_OPTION);
	}

	/**
	 * Creates a runnable that can update/check fax data. <b>Call <i>addMessageData </i>
	 * before sending the fax if there is additional information in the message </b>
	 */
	protected Runnable getSendFaxRunnable(final boolean do_fax_data_check_only)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					// Add any additional message data
					if (!addl_message_data.equals(""))
					{
						String msg = fax_data.getField(5).toString() +
									"\u00fc" + addl_message_data;

						fax_data.setField(5, msg);
					}

					// If a user hasn't been entered, use the session's user id
					if (fax_data.getField(10).equals(""))
						fax_data.setField(10, EclipseSession.getUserID());

					String error = "";
					// Arg 0 carries the fax data in and the checked data out, and arg 1 returns an
					// error text that is empty on success.
					EclipseSubroutine subr = new EclipseSubroutine("CHECK.FAX.DATA", 2);

					subr.setArg(0, fax_data.getData());
					subr.call();
					error = subr.getArg(1);

					if (error.equals(""))
					{
						// Only set the data if there are no errors
						fax_data.setData(new EDynArray(subr.getArg(0)));
						// Propagation order is checked data into fax_data, then into the working
						// copy, then into whichever caller target the constructor kept (object or
						// array).
						drpt.setFaxOptions(fax_data);
						if (real_drpt != null)
							real_drpt.setReportData(drpt);
						if (real_drpt_array != null)
							real_drpt_array.setValue(drpt.getReportData());

						if (!do_fax_data_check_only)
						{
							// The printer comes from fax option field 12.
							ReportPrintJob fax_job = new ReportPrintJob(doc_id);
							fax_job.setFaxData(drpt.getFaxOptions());
							fax_job.setPrinterID(fax_data.getField(12).toString());

							if (startPage != 0 && endPage != 0)
							{
								fax_job.setStartPage(startPage);
								fax_job.setEndPage(endPage);
							}

							fax_job.print(FaxMemoSetup.this);
						}

						// Success is recorded only after the check passes and, when sending, after
						// print returns without an exception.
						return_value = OK_OPTION;
					}
					else
					{
						EclipseOptionPane.showErrorMessage("getSendFaxRunnable", FaxMemoSetup.this, error);
					}
				}
				catch (Exception e)
				{
					// Any exception shows the error log dialog and is logged, and return_value
					// stays Cancel so sendFax returns false.
					String msg = "Exception encountered in FaxMemoSetup:";
					String addlInfo = ErrorLogDialog.showDialog(FaxMemoSetup.this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		};

		return r;
	}

	private void correctFaxPhoneNumber()
	{
		// Spaces in the fax number field become hyphens, for example 555 123 4567 becomes
		// 555-123-4567; an empty field is left alone.
		EDynArray faxNumbers = fax_data.getField(1);

		if (!faxNumbers.equals(""))
		{
			String phoneNumbers = faxNumbers.toString().replace(' ', '-');
			faxNumbers.set(1, phoneNumbers);
			fax_data.setField(1, faxNumbers);
		}
	}

	protected void distributionList()
	{
		// The dialog starts from the current To names (field 3) and fax numbers (field 1); nothing
		// changes unless it returns OK with table edits.
		EDynArray names = new EDynArray(fax_data.getField(3));
		EDynArray numbers = new EDynArray(fax_data.getField(1));

		FaxMemoDistList list = new FaxMemoDistList(names, numbers);
		String ret_val = list.showDialog(this);

		if (ret_val.equals(OK_OPTION) && list.tableHasChanged())
		{
			String new_names = list.getContacts().toString();
			String new_numbers = list.getPhoneNumbers().toString().replace(' ', '-');

			fax_data.setField(3, new_names);
			fax_data.setField(1, new_numbers);

			if (Tools.dcount(new_numbers, '\u00fc') > 1)
			{
				to_input.setDisplayString(DISTRIBUTION_LIST_LABLE);
				to_input.setID(new_names);
				fax_number_input.setDisplayString(DISTRIBUTION_LIST_LABLE);
				fax_number_input.setID(new_numbers);
			}
			else
			{
				to_input.setValue(new_names);
				fax_number_input.setValue(new_numbers);
			}
		}
	}

	protected void appendDocuments()
	{
		try
		{
			// The subroutine's arg 0 lists the append documents, used both as codes and as
			// display. Current appends from field 11 are preselected, and saved choices are
			// lowered back into field 11.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.FAX.DATA.APPEND", 1);

			sbr.call();

			String apps = sbr.getArg(0);
			EDynArray oldAppends = fax_data.getField(11).raise(2);
			MultipleInputDialog app_dialog = new MultipleInputDialog("appendDocuments", new DataValidation(
								new EDynArray(apps), new EDynArray(apps)), "", "Select Append Documents",
								oldAppends, 15, 6, true, "");
			String ret_val = EclipseWindowController.showDialog(this, app_dialog, true);

			if (ret_val.equals(OK_OPTION) && app_dialog.tableHasChanged())
			{
				fax_data.setField(11, Tools.lower(app_dialog.getData()));

				// Appending documents requires a cover mode that includes them, so an empty cover
				// setting becomes W/Document while an existing one is kept.
				if (!fax_data.getField(8).toString().equals(""))
					cover_sheet_input.setValue(fax_data.getField(8).toString());
				else
				{
					cover_sheet_input.setValue("W/Document");
					fax_data.setField(8, "W/Document");
				}

				changed = true;
			}
		}
		catch (Exception ue)
		{
			LOGGER.error("Exception encountered in FaxMemoSetup:", ue);
		}
	}

	protected void listContacts()
	{
		// Contacts belong to an entity, so none can be listed before one is chosen.
		if (entity_input.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("listContacts(1)", this, "You must select a customer or vendor");
			return;
		}

		try
		{
			// CONTACT.FIND returns contact IDs in attribute 1 and names in attribute 2 of arg 1.
			// The dialog's zero-based row maps to value row + 1.
			EclipseSubroutine subr = new EclipseSubroutine("CONTACT.FIND", 7);

			subr.setArg(0, customerNumber);
			subr.setArg(2, "0");
			subr.call();

			EDynArray contacts = new EDynArray(subr.getArg(1));

			if (contacts.dcount(1) < 1)
				EclipseOptionPane.
						showErrorMessage("listContacts(2)", this,
						"This entity does not have any contacts defined.");
			else
			{
				MenuTableDialog mt = new MenuTableDialog(this, "Select a Contact", null, contacts.get(2),
									contacts.get(1));

				mt.setTableSize(150, 50);
				mt.showDialog();

				int row = mt.getSelectedRow();

				if (row >= 0)
				{
					String new_id = contacts.get(1, row + 1).toString();
					String new_disp = contacts.get(2, row + 1).toString();

					contact_input.setID(new_id);
					contact_input.setDisplayString(new_disp);
					findContactFax(new_id, new_disp);
				}
			}
		}
		catch (Exception ue)
		{
			LOGGER.error("Exception encountered in FaxMemoSetup:", ue);
		}
	}

	protected void editUserComments()
	{
		String ret_val = EclipseWindowController.showDialog(this, new UserDocMaintenance(), true);

		String new_msg;

		if (!message_area.getDisplayString().equals(""))
			new_msg = message_area.getDisplayString() + "\n" + ret_val;
		else
			new_msg = message_area.getDisplayString() + ret_val;

		new_msg = new_msg.replace('\u00fd', ' ');
		message_area.setValue(new_msg);
		changed = true;
	}

	/**
	 * Stores text that the send runnable appends to the message, so it must be called before
	 * sendFax.
	 */
	public void addMessageData(Object data)
	{
		addl_message_data = data.toString();
	}

	protected void selectUserComments()
	{
		try
		{
			// SEL.USER.DOC returns one entry per value of attribute 1: subvalue 1 is the comment
			// ID and subvalue 2 its text.
			EclipseSubroutine sbr = new EclipseSubroutine("SEL.USER.DOC", 1);

			sbr.call();

			EDynArray ids = new EDynArray(sbr.getArg(0));
			EDynArray disp = new EDynArray();
			EDynArray table_ids = new EDynArray();

			for (int i = 1; i <= ids.dcount(1); i++)
			{
				String id = ids.get(1, i, 1).toString();

				table_ids.set(1, i, ids.get(1, i, 1));
				id = id.replace('\u00fc', '\n');

				// Padding to at least 8 characters aligns the text column and keeps substring(0,
				// 2) from failing on short IDs.
				int length = id.length();

				if (length < 8)
				{
					for (int j = 0; j < 8 - length; j++)
						id = id + " ";
				}

				String temp = id.substring(0, 2);

				// IDs starting with C~ are company comments and are marked with a star. For
				// example, C~AB is padded to "C~AB    " and shown as "* AB    ", while other IDs
				// are indented by two spaces.
				if (temp.equals("C~"))
				{
					id = "* " + id.substring(2);
				}
				else
				{
					id = "  " + id;
				}

				String tmp = id + "        " + Tools.raise(ids.get(1, i, 2));

				disp.set(1, i, tmp);
			}

			MenuTableDialog mtd = new MenuTableDialog(this, "User / Company(*) Defined Comments",
									new EDynArray("Comments"), disp, table_ids);

			mtd.setTableSize(350, 150);
			mtd.showDialog();

			if (mtd.getSelectedRow() >= 0)
			{
				EDynArray fax_message = fax_data.getField(5);
				String append = Tools.raise(ids.get(1, mtd.getSelectedRow() + 1, 2));

				fax_message.set(1, 1, -1, append);
				fax_data.setField(5, fax_message);

				String new_msg = message_area.getID() + '\u00fd' + Tools.raise(append);

				message_area.setID(new_msg);
				changed = true;
			}
		}
		catch (Exception ue)
		{
			LOGGER.error("Exception encountered in FaxMemoSetup:", ue);
		}
	}

	public void inputValueChanged(InputChangeEvent ev)
	{
		String new_id = ev.getNewID();
		String new_disp = ev.getNewDisplayString();
		String old_id = ev.getOldID();

		if (ev.getSource().equals(entity_input))
		{
			// A new entity rebinds contact validation to that entity and clears the contact.
			contact_input.setValidation(new ContactValidation(entity_input.getID()));
			contact_input.setValue("");
			customerNumber = new_id;

			if (!new_id.equals(""))
			{
				// clear fax number for entity
				fax_data.setField(1, "");
				findEntityFax(new_id);
			}
		}

		if (ev.getSource().equals(contact_input))
		{
			if (!new_id.equals(""))
				findContactFax(new_id, new_disp);
		}

		if (ev.getSource().equals(fax_number_input))
		{
			// Spaces become hyphens unless the ID contains "dist", case-insensitive.
			if (fax_number_input.getID().toLowerCase().indexOf("dist") < 0)
			{
				// don't replace space in distribution list
				String phone = fax_number_input.getID().replace(' ', '-');

				fax_number_input.setValue(phone);
				fax_data.setField(1, phone);
			}
		}
		else if (ev.getSource().equals(fax_time_input))
		{
			// Time and date are converted together from user to system time and stored as field 6
			// (time) and field 7 (date). The date and time zone inputs are enabled only while a
			// time is entered.
			EDynArray timeDate =
				ToolsDateTime.convertUserDateTimeToSystemDateTime(fax_time_input.getID(),
																fax_date_input.getID());
			fax_data.setField(6, timeDate.toString(1));
			fax_date_input.setEnabled(!new_id.equals(""));
			fax_tz_input.setEnabled(!new_id.equals(""));
			fax_data.setField(7, timeDate.toString(2));
		}
		else if (ev.getSource().equals(from_input))
			fax_data.setField(4, from_input.getID());
		else if (ev.getSource().equals(priority_input))
			fax_data.setField(13, priority_input.getID());
		else if (ev.getSource().equals(cover_sheet_input))
			fax_data.setField(8, cover_sheet_input.getID());
		else if (ev.getSource().equals(to_input))
			fax_data.setField(3, to_input.getID());
		else if (ev.getSource().equals(from_input))
			fax_data.setField(4, from_input.getID());
		else if (ev.getSource().equals(message_area))
			fax_data.setField(5, Tools.lower(message_area.getID()));
		else if (ev.getSource().equals(fax_date_input))
		{
			EDynArray timeDate =
				ToolsDateTime.convertUserDateTimeToSystemDateTime(fax_time_input.getID(),
																fax_date_input.getID());
			fax_data.setField(6, timeDate.toString(1));
			fax_data.setField(7, timeDate.toString(2));
		}
		else if (ev.getSource().equals(branch_input))
			fax_data.setField(9, branch_input.getID());
		else if (ev.getSource().equals(fax_tz_input))
		{
			// A time zone change converts the shown date and time from the old zone to the new
			// one.
			String date = fax_date_input.getID();
			String time = fax_time_input.getID();

			checkTimeZone(date, time, old_id, new_id);
		}

		// Each handled event marks the memo as changed, which drives the save prompt in save mode.
		changed = true;
	}

	protected void checkTimeZone(String old_date, String old_time, String old_tz, String convert_to_tz)
	{
		try
		{
			// Args 0 to 2 carry the date, time and zone to convert and arg 5 the target zone; the
			// results come back in args 3 and 4 and any error text in arg 6.
			EclipseSubroutine sbr = new EclipseSubroutine("CONVERT.TZ.PICK", 7);

			sbr.setArg(0, old_date); //Arg1 old date
			sbr.setArg(1, old_time); //Arg2 old time
			sbr.setArg(2, old_tz); //Arg3 old time zone
			sbr.setArg(5, convert_to_tz); //Arg6 to time zone
			sbr.call();

			String new_date = sbr.getArg(3); //Arg 4 new date
			String new_time = sbr.getArg(4); //Arg 5 new time
			String err = sbr.getArg(6);

			// On error the inputs are left unchanged.
			if (!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("checkTimeZone", this, err);
			}
			else
			{
				fax_date_input.setDate(new_date);
				fax_time_input.setID(new_time);
				fax_time_input.setDisplayString(ToolsDateTime.convertEclipseTime(new_time));
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling CONVERT.TZ.PICK.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	private void findEntityFax(String cn)
	{
		// Field 2 records the entity ID before its record is loaded.
		fax_data.setField(2, entity_input.getID());
		Entity entity = new Entity(cn);

		findEntityFax(entity);
	}

	private void findEntityFax(Entity entity)
	{
		// A search runs only when no fax number is set or it is 999-999-9999; otherwise the
		// existing number is kept.
		EDynArray descs = entity.getField(Entity.CONTACTS);
		EDynArray numbers = entity.getField(Entity.PHONES);
		int pre_ct = numbers.dcount(1);
		String fNums = fax_data.getField(1).toString();

		if ((fNums == null || fNums.equals("")) ||
			fNums.equals("999-999-9999"))
		{
			int faxCount = findFaxNumbers(pre_ct, numbers, descs);

			// With no fax number and neither bill-to nor pay-to flag set, the search falls back to
			// a linked entity: BILL_TO when the ship-to flag is 1, otherwise PAY_TO.
			if (faxCount == 0 && entity.getField(Entity.BILL_TO_FLAG).equals("") && 
				entity.getField(Entity.PAY_TO_FLAG).equals(""))
			{
				cashCn = "";
				if (entity.getField(Entity.SHIP_TO_FLAG).equals("1"))
				{
					cashCn = entity.getField(Entity.BILL_TO).toString();
				}
				else
				{
					cashCn = entity.getField(Entity.PAY_TO).toString();
				}
				if (!cashCn.equals(""))
				{
					// No fax number on this entity, so switch to its
					// bill-to or pay-to entity
					contact_input.setValidation(new ContactValidation(entity_input.getID() + "~~" + cashCn));
					contact_input.setValue("");
					Entity btEntity = new Entity(cashCn);
					entity_input.setValue(cashCn, btEntity.getField(Entity.NAME).toString());
					descs = btEntity.getField(Entity.CONTACTS);
					numbers = btEntity.getField(Entity.PHONES);
					pre_ct = numbers.dcount(1);
					findFaxNumbers(pre_ct, numbers, descs);
				}
			}
		}
	}

	/**
	 * Picks phones whose contact description contains "fax", case-insensitive, and whose number is
	 * not empty. More than one opens a picker, exactly one is used directly, and none changes
	 * nothing. Returns the match count; for example, descriptions Main, Fax, Fax 2 with numbers
	 * give 2 and a picker.
	 */
	private int findFaxNumbers(int pre_ct, EDynArray numbers, EDynArray descs)
	{
		EDynArray list = new EDynArray();
		EDynArray ids = new EDynArray();
		int count = 0;

		for (int j = 1; j <= pre_ct; j++)
		{
			String desc = descs.toString(1, j, 1);

			if (desc.toLowerCase().indexOf("fax") >= 0)
			{
				String number = numbers.toString(1, j, 1);
				if (number == null || number.equals(""))
					continue;
				EDynArray line = new EDynArray();

				line.set(1, 1, 1, number);
				line.set(1, 1, 2, desc);
				count++;
				ids.set(1, count, number);
				list.set(1, count, line);
			}

		}

		if (count > 1)
		{
			MenuTableDialog mt = new MenuTableDialog(this, getTitle(), list, ids);

			mt.showDialog();

			String selected = mt.getSelectedID();

			if (selected != null && !selected.equals(""))
			{
				fax_data.setField(1, selected);
				fax_number_input.setValue(selected);
			}
		}
		else if (count == 1)
		{
			fax_data.setField(1, ids);
			fax_number_input.setValue(ids.toString());
		}

		return count;
	}

	private void findContactFax(String cn, String name)
	{
		// Loads the contact record and passes its phone numbers, descriptions and codes to the
		// search.
		Contact contact = new Contact(cn, true);

		EDynArray numbers = contact.getField(Contact.PHONE_NUBMERS);
		EDynArray descs = contact.getField(Contact.PHONE_DESCRIPTIONS);
		EDynArray types = contact.getField(Contact.PHONE_CODES);

		findContactFax(cn, numbers, descs, types, name);
	}

	private void findContactFax(String contactID, EDynArray numbers, EDynArray descs, EDynArray types,
								String name)
	{
		// The previous fax number is saved so it can be restored if the search leaves the input
		// blank. To and field 3 take the contact's name, and field 17 its ID.
		EDynArray save_fax_value = fax_number_input.getValue();

		to_input.setValue(name);
		to_input.setID(name);
		fax_data.setField(3, name);
		fax_data.setField(17, contactID);

		EDynArray list = new EDynArray();
		EDynArray ids = new EDynArray();
		int pre_ct = numbers.dcount(1);
		int count = 0;

		for (int j = 1; j <= pre_ct; j++)
		{
			String type = types.toString(1, j, 1);

			// Contact phones are matched on the phone code containing "fax", not on the
			// description.
			if (type.toLowerCase().indexOf("fax") >= 0)
			{
				String number = numbers.toString(1, j, 1);
				if (number == null || number.equals(""))
					continue;
				EDynArray line = new EDynArray();

				line.set(1, 1, 1, number);
				line.set(1, 1, 2, types.get(1, j, 1));
				line.set(1, 1, 3, descs.get(1, j, 1));
				count++;
				ids.set(1, count, number);
				list.set(1, count, line);
			}
		}

		if (count > 1)
		{
			MenuTableDialog mt = new MenuTableDialog(this, getTitle(), list, ids);
			mt.showDialog();
			String selected = mt.getSelectedID();
			if (selected != null && !selected.equals(""))
			{
				fax_data.setField(1, selected);
				fax_number_input.setValue(selected);
			}
		}
		else if (count == 1)
		{
			fax_data.setField(1, ids);
			fax_number_input.setValue(ids.toString());
		}

		// Restores the earlier number, with a notice, only when the input ends blank and a
		// previous number existed.
		if (fax_number_input.getID().trim().equals("") && 
			!save_fax_value.toString(1, 1, 1).equals(""))
		{
			EclipseOptionPane.showMessageDialog("no fax", this, "Contact doesn't have any fax number. Previous number was kept!");
			fax_number_input.setValue(save_fax_value);
			fax_data.setField(1, save_fax_value.toString(1, 1, 1));
		}

		changed = true;
	}

	public void initContent()
	{
		// The panels must be built first, since they create the inputs that the listener
		// registration below uses.
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createMemoPanel(), BorderLayout.CENTER);
		setTitle("Fax Memo");
		entity_input.addInputChangeListener(this);
		contact_input.addInputChangeListener(this);
		cover_sheet_input.addInputChangeListener(this);
		branch_input.addInputChangeListener(this);
		priority_input.addInputChangeListener(this);
		fax_number_input.addInputChangeListener(this);
		fax_time_input.addInputChangeListener(this);
		to_input.addInputChangeListener(this);
		from_input.addInputChangeListener(this);
		message_area.addInputChangeListener(this);
		fax_date_input.addInputChangeListener(this);
		fax_tz_input.addInputChangeListener(this);

		if (stand_alone)
		{
			// A stand-alone memo starts with blank fax numbers, entity, To, message, time and
			// date, with From set to the user's name and the user ID in field 10.
			fax_data.setField(1, "");
			fax_data.setField(2, "");
			fax_data.setField(3, "");
			fax_data.setField(4, UserInformation.getField(Initials.NAME));
			fax_data.setField(5, "");
			fax_data.setField(6, "");
			fax_data.setField(7, "");
			fax_data.setField(10, EclipseSession.getUserID());
		}

		// Creation fields are set only once: field 14 today's date, field 15 seconds since
		// midnight, and field 16 the creating user. For example, 13:05:30 gives 13*3600+5*60+30 =
		// 47130.
		if (fax_data.getField(14).toString().equals(""))
		{
			/* default the creation date and time to now */
			Calendar c = Calendar.getInstance(TimeZone.getDefault());
			int curtime = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 + c.get(Calendar.MINUTE) * 60 +
							c.get(Calendar.SECOND);

			fax_data.setField(14, ToolsDateTime.convertDateJavaToEclipse(c
																								.getTime
																								()));
			fax_data.setField(15, "" + curtime);
			fax_data.setField(16, EclipseSession.getUserID());
		}

		// From defaults to the user's name only when both From and the fax number are empty.
		if (fax_data.getField(4).toString().equals("") &&
			fax_data.getField(1).toString().equals(""))
		{
			EDynArray username = UserInformation.getField(Initials.NAME);

			fax_data.setField(4, username);
		}

		fax_data.setField(18, "FAX.MEMO");
	}

	public void frameOpened(EclipseFrameEvent event)
	{
		// Defaults are loaded here rather than in initContent, so the inputs already exist and the
		// listeners are attached.
		defaultScreenValues();
		
		fax_time_input.requestFocus();
	}

	private void defaultScreenValues()
	{
		// Arg 0 sends the customer, arg 1 the contact, and arg 2 the printer (field 12) only when
		// no branch is set. The results used are arg 3 for loading the entity, arg 4 the contact's
		// phone data and name, arg 5 a default branch, arg 6 the system time zone and arg 7 a
		// default fax time.
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.FAX.MEMO.SETUP.INIT", 8);

		customerNumber = "";

		// The constructor's customer takes precedence over fax option field 2, and the choice is
		// written back to field 2.
		if ((initial_cn != null) && !initial_cn.equals(""))
		{
			customerNumber = initial_cn;
		}
		else if (!fax_data.getField(2).toString().equals(""))
		{
			customerNumber = fax_data.getField(2).toString();
		}

		subr.setArg(0, customerNumber); // initial customer number
		fax_data.setField(2, customerNumber);

		String contactNumber = "";

		if (!fax_data.getField(17).toString().equals(""))
		{
			contactNumber = fax_data.getField(17).toString();
		}

		if (fax_data.getField(3).toString().startsWith("#"))
		{
			// "#" prefix carries a contact number
			contactNumber = Tools.subString(2, 999, fax_data.getField(3));
		}

		subr.setArg(1, contactNumber); // initial contact number

		if (fax_data.getField(9).toString().equals(""))
		{
			// No Branch exists use printer's branch
			subr.setArg(2, fax_data.getField(12));
		}

		try
		{
			// A failure is only logged, and the later steps still read the subroutine's args.
			subr.call();
		}
		catch (Exception e)
		{
			LOGGER.error("Exception encountered calling JAVA.FAX.MEMO.SETUP.INIT:"
								, e);
		}

		if (!customerNumber.equals(""))
		{
			Entity customer = new Entity(customerNumber, subr.getArg(3));

			entity_input.setValue(customerNumber, customer.getField(Entity.NAME).toString());
			contact_input.setValidation(new ContactValidation(entity_input.getID()));
			contact_input.setValue("");
			findEntityFax(customer);
		}

		if (!contactNumber.equals(""))
		{
			EDynArray contactInfo = new EDynArray(subr.getArg(4));
			// Contact phone data from arg 4 is applied only when the OE.VAL.CUS.CONTACT control
			// flag is true. Values 1 to 4 are the numbers, descriptions, codes and name.
			boolean isOeCusContact = Tools.readControlRecord("OE.VAL.CUS.CONTACT").toBoolean(1);

			if (contactInfo != null && isOeCusContact)
			{
				findContactFax(contactNumber, contactInfo.get(1),
					contactInfo.get(2),
					contactInfo.get(3),
					contactInfo.get(4).toString());
				contact_input.setValue(contactNumber, contactInfo.get(4).toString());
			}
		}

		fax_number_input.setValue(fax_data.getField(1).toString());

		EDynArray fax_time = fax_data.getField(6);

		// With no stored time, the subroutine's default time from arg 7 is used.
		if (fax_time.toString().equals(""))
			fax_time.setValue(subr.getArg(7));

		if (fax_time != null && !fax_time.toString().equals(""))
		{
			// some data made it back for fax time and fax date
			String scheduleDate = fax_data.getField(7).toString();
			String currentDate = ToolsDateTime.convertDateJavaToEclipse(new Date());

			// Check schedule date if not correct to today's date
			if (scheduleDate.equals("") || (Tools.uniInt(scheduleDate) < Tools.uniInt(currentDate)))
			{
				scheduleDate = currentDate;

				if (get_data_only)
				{
					changed = true;
					fax_data.setField(7, scheduleDate);
				}
			}

			// The stored system date and time are converted to the user's view before display.
			EDynArray timeDate = ToolsDateTime.convertSystemDateTimeToUserDateTime(scheduleDate,
																					fax_time.get(1).
																					toString());

			fax_time_input.setValue(timeDate.toString(1),
									ToolsDateTime.convertEclipseTime(timeDate.toString(1)));
			fax_date_input.setID(timeDate.toString(2));
		}

		// This runs after the block above, so the date input shows the current date.
		fax_date_input.setDate(Calendar.getInstance().getTime());
		setTimeZone(subr.getArg(6));

		// An empty branch takes the subroutine's default and writes it back to field 9; otherwise
		// the stored branch is shown.
		if (fax_data.getField(9).toString().equals(""))
		{
			branch_input.setValue(subr.getArg(5));
			fax_data.setField(9, branch_input.getID());
		}
		else
			branch_input.setValue(fax_data.getField(9).toString());

		if (!fax_data.getField(13).toString().equals(""))
			priority_input.setValue(fax_data.getField(13).toString());

		// A stored cover setting wins; otherwise the default is Only when cover-only is allowed
		// and W/Document when not, and it is written to field 8.
		if (allow_cover_only)
		{
			if (!fax_data.getField(8).toString().equals(""))
				cover_sheet_input.setValue(fax_data.getField(8).
											toString());
			else
			{
				cover_sheet_input.setValue("Only");
				fax_data.setField(8, "Only");
			}
		}
		else
		{
			if (!fax_data.getField(8).toString().equals(""))
				cover_sheet_input.setValue(fax_data.getField(8).
											toString());
			else
			{
				cover_sheet_input.setValue("W/Document");
				fax_data.setField(8, "W/Document");
			}
		}

		to_input.setValue(fax_data.getField(3).toString());
		from_input.setValue(fax_data.getField(4).toString());
		// The message text comes from field 5.
		message_area.setID(Tools.raise(fax_data.getField(5)));
	}

	/**
	 * Creates the Memo panel containing the To/From & Message input fields
	 */
	private JPanel createMemoPanel()
	{
		InputPanel coverpanel = new InputPanel();

		// The To, From and message inputs are created here, so this must run before initContent
		// registers listeners.
		to_input = new InputField("to", new Validation(), 35, true);
		from_input = new InputField("from", new Validation(), 35, false);
		coverpanel.add("To  ", to_input);
		coverpanel.add("From  ", from_input);
		message_area = new TextAreaInput("message", 10, 78);

		JPanel messagepanel = new JPanel(new BorderLayout());

		messagepanel.setBorder(BorderFactory.createTitledBorder("Message"));
		messagepanel.add(message_area, BorderLayout.CENTER);

		JPanel memopanel = new JPanel(new BorderLayout());

		memopanel.add(coverpanel, BorderLayout.NORTH);
		memopanel.add(messagepanel, BorderLayout.CENTER);
		memopanel.setBorder(BorderFactory.createTitledBorder("Cover Sheet"));
		return memopanel;
	}

	/**
	 * Creates the top panel containing the Contact & Fax settings input
	 * fields.
	 * 
	 * @return toppanel a panel containing the contact & fax input fields
	 */
	private JPanel createTopPanel()
	{
		JPanel toppanel = new JPanel(new BorderLayout());

		// Entity IDs are checked with S:VERF.ENT.ID. The contact starts with unbound validation,
		// which inputValueChanged replaces once an entity is chosen.
		entity_input = new InputField("entity", new Validation("S:VERF.ENT.ID", ""), 35, true);

		EButton cont_button = new EButton("cont_button", "List Contacts");

		cont_button.addActionListener(this);
		cont_button.setActionCommand("List Contacts");
		cont_button.setDefaultCapable(false);
		cont_button.setMnemonic('L');

		JPanel top_north_panel = new JPanel(new BorderLayout());
		InputPanel top_north_right = new InputPanel();

		top_north_panel.add(cont_button, BorderLayout.EAST);
		top_north_right.add("Customer/Vendor", entity_input);
		contact_input = new InputField("contact", new ContactValidation(), 35, true);
		fax_number_input = new InputField("faxnumber", new Validation(), 25, false);
		fax_time_input = new InputField("faxtime", new TimeValidation(false), 11, true);
		fax_date_input = new DateInput("faxdate");
		// The date input rejects blanks and stays disabled until a fax time is entered.
		fax_date_input.setNullsAllowed(false);
		fax_date_input.setEnabled(false);

		InputPanel top_left_panel = new InputPanel();

		top_left_panel.add("Contact", contact_input);
		top_left_panel.add("Fax Number", fax_number_input);
		top_left_panel.add("Fax Time", fax_time_input);
		top_left_panel.add("Fax Date", fax_date_input);

		// The leading empty option allows no choice; for example, with cover-only allowed this
		// gives ",None,W/Document,Only". allow_cover_only must therefore be set before
		// initContent.
		String cover_opts = ",None,W/Document" + (allow_cover_only ? ",Only" : "");

		branch_input = new BranchInputField("branch", 15, true
											, false);
		priority_input = new InputField("priority", new DataValidation(",Low,Medium,High,Urgent"), 10,
										true);
		cover_sheet_input = new InputField("cover sheet", new DataValidation(cover_opts), 15, false);
		// Time zones are checked with S:VERF.TIME.ZONE; the input stays disabled until a fax time
		// is entered.
		fax_tz_input = new InputField("timezone", new Validation("S:VERF.TIME.ZONE,3", 
			"MCU"), 3, false);
		branch_input.setNullsAllowed(false);
		fax_tz_input.setEnabled(false);

		InputPanel top_right_panel = new InputPanel();

		top_right_panel.add("Branch # Header", branch_input);
		top_right_panel.add("Priority", priority_input);
		top_right_panel.add("Cover Sheet", cover_sheet_input);
		top_right_panel.add("Time Zone", fax_tz_input);
		top_north_panel.add(top_north_right, BorderLayout.CENTER);

		JPanel top_center_panel = new JPanel(new GridLayout(1, 2));

		top_center_panel.add(top_left_panel);
		top_center_panel.add(top_right_panel);
		toppanel.add(top_north_panel, BorderLayout.NORTH);
		toppanel.add(top_center_panel, BorderLayout.CENTER);
		return toppanel;
	}

	protected InputField entity_input;
	protected InputField contact_input;
	protected InputField priority_input;
	protected InputField cover_sheet_input;
	protected InputField to_input;
	protected InputField from_input;
	protected InputField fax_number_input;
	protected InputField fax_time_input;
	protected InputField fax_tz_input;
	protected DateInput fax_date_input;
	protected BranchInputField branch_input;
	protected TextAreaInput message_area;
	/**
	 * Working copy of the caller's report options that the form edits.
	 */
	protected ReportPrintOptions drpt;
	/**
	 * Caller's report options, updated only after a successful data check; null when built from an
	 * array.
	 */
	protected ReportPrintOptions real_drpt;
	/**
	 * Caller's array, overwritten only after a successful data check; null when built from a
	 * ReportPrintOptions.
	 */
	protected EDynArray real_drpt_array;
	/**
	 * Fields used here: 1 fax numbers, 2 entity, 3 To, 4 From, 5 message, 6 time, 7 date, 8 cover
	 * sheet, 9 branch, 10 user, 11 appends, 12 printer, 13 priority, 14 to 16 creation date, time
	 * and user, 17 contact, 18 FAX.MEMO.
	 */
	protected FaxOptions fax_data;
	protected String return_value = CANCEL_OPTION;
	/**
	 * Text appended to the message on each run of the send runnable.
	 */
	protected String addl_message_data = "";
	protected String doc_id = "";
	protected boolean allow_cover_only;
	protected boolean stand_alone = false;
	/**
	 * Data-only mode: sendFax marks the data ready instead of checking or sending it.
	 */
	private boolean get_data_only = false;
	/**
	 * Gates getDRPT; when false the caller gets an empty array.
	 */
	private boolean get_data_ok = false;
	/**
	 * Together with stand_alone, decides whether sendFax prints or only checks the data.
	 */
	private boolean fax_on_exit = false;
	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "Cancel";
	private String initial_cn;
	private boolean allow_saving = false;
	/**
	 * Set by edits and lookups, cleared by Save; drives the save prompt on close.
	 */
	private boolean changed = false;
	/**
	 * Page range for the fax job; 0 in either field means all pages.
	 */
	private int startPage;
	private int endPage;
	private static final String CLASS_NAME = FaxMemoSetup.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * The linked bill-to or pay-to entity used when the chosen entity has no fax number.
	 */
	private String cashCn = "";
	/**
	 * Entity ID used by CONTACT.FIND, set by the defaults and by each entity change.
	 */
	private String customerNumber = "";
}
