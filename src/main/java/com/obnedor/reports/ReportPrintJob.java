/*
 * Collects print settings for one or more report documents through setters, then sends them either
 * to a server print routine or to a local native print job. print(parent, session_id,
 * select_first) first resolves a printer when none was set, either from the form ID or by asking
 * the user through selectSystemPrinter, and splits the answer into printer and tray. printSystem
 * passes every field to JAVA.PRINT.REPORT and can then wait for generated PDFs and open them.
 * printLocal runs a Runnable that opens a NativePrintJob and fills it through the itemFound
 * callback. Cancelled or failed jobs purge the documents' hold entries through removeHoldEntry.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.NativePrintJob;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// This class handles printing reports
public class ReportPrintJob implements SearchListener
{
	/**
	 * Cleared by the print Runnable, possibly on another thread, and polled by the blocking loops
	 * in printLocal, so it is volatile to make the change visible to them.
	 */
	protected volatile boolean print_active = true;
	/**
	 * Set when the user dismisses printer selection or the native job fails to open; only a
	 * successful native open resets it to false.
	 */
	protected boolean print_cancelled = false;
	/**
	 * When true, SLAVE/LOCAL printers go through printSystem instead of printLocal, and
	 * printSystem may open the resulting PDFs.
	 */
	protected boolean use_eclipse_forms = false;
	/**
	 * An empty or null ID makes print() pick a printer first. Prefixes SLAVE or LOCAL route to
	 * local printing; IDs starting with $DFG$ or a backslash are kept whole, with no tray split.
	 */
	protected String printer_id = "";
	protected String form_id = "";
	protected String location = "";
	/**
	 * -1 marks an unset value and is passed to the server as is; printLocal opens at least one
	 * copy when copies is below 1.
	 */
	protected int copies = -1;
	protected int page_length = -1;
	protected int page_width = -1;
	protected int start_page = -1;
	protected int end_page = -1;
	protected int total_pages = -1;
	protected int lineSpacing = 1;			// for Line Spacing
	/**
	 * Takes the SUPPRESS_FF_* constants; delete_document and duplex use the matching "1"/"0"/""
	 * constants, though duplex starts at "0" rather than its empty default.
	 */
	protected String suppress_ff = "";
	protected String delete_document = "";
	protected String duplex = "0";
	/**
	 * Each value counted by dcount is one document; print() reads only the first one's REPORTS
	 * record.
	 */
	protected EDynArray document_ids;			// Report ID or RTF Doc ID
	protected boolean block_on_print = false;
	protected String orientation = "";		// (nothing) Landscape, Portrait
	protected String tray = "";
	protected String fax_data = "";
	protected boolean forBatch = false;        // flag to restrict printer selection for nightly batch printer
	protected boolean forAttachmentOnly = false;
	protected boolean breakPage = false;
	/**
	 * Created anew on each local print run; itemFound appends to it, so it is only usable while
	 * that run is active.
	 */
	protected NativePrintJob print_job;
	/**
	 * When true, dismissing printer selection cancels the print instead of reopening the dialog.
	 */
	protected boolean printDialogCloseable = false;

	public static final String SUPPRESS_FF_TRUE = "1";
	public static final String SUPPRESS_FF_FALSE = "0";
	public static final String SUPPRESS_FF_DEFAULT = "";

	public static final String DELETE_DOCUMENT_TRUE = "1";
	public static final String DELETE_DOCUMENT_FALSE = "0";
	public static final String DELETE_DOCUMENT_DEFAULT = "";

	public static final String DUPLEX_TRUE = "1";
	public static final String DUPLEX_FALSE = "0";
	public static final String DUPLEX_DEFAULT = "";

	public static final String ORIENTATION_LANDSCAPE = "Landscape";
	public static final String ORIENTATION_PORTRAIT = "Portrait";
	public static final String ORIENTATION_DEFAULT = "";

	/**
	 * Column layout for the printer table: attribute 1 holds headings, attribute 2 holds widths,
	 * and the value index is the column.
	 */
	private static final EDynArray HEADING_INFO = new EDynArray();
	private static final EDynArray EF_HEADING_INFO;

	/**
	 * displayPDF checks for the file every 5 seconds and asks the user again after every 120
	 * seconds without it.
	 */
	private static final int MAX_POLL_TIME = 120000;
	private static final int SLEEP_TIME = 5000;
	/**
	 * Reset after each prompt in displayPDF so the 120 second window starts over.
	 */
	private long startTime;

	static
	{
		HEADING_INFO.set(1, 1, "ID");
		HEADING_INFO.set(2, 1, "3");
		HEADING_INFO.set(1, 2, "Name");
		HEADING_INFO.set(2, 2, "10");
		HEADING_INFO.set(1, 3, "Tray");
		HEADING_INFO.set(2, 3, "4"); // width of column in characters
		HEADING_INFO.set(1, 4, "Form");
		HEADING_INFO.set(2, 4, "20"); // width of column in characters
		HEADING_INFO.set(1, 5, "Make");
		HEADING_INFO.set(2, 5, "15"); // width of column in characters

		EF_HEADING_INFO = new EDynArray();
		EF_HEADING_INFO.set(1, 1, "Name");
		EF_HEADING_INFO.set(2, 1, "10");
		EF_HEADING_INFO.set(1, 2, "Tray");
		EF_HEADING_INFO.set(2, 2, "4"); // width of column in characters
	}

	private static final String CLASS_NAME = ReportPrintJob.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


	/*
	** sets up a job with a list of document ID's (@FM format if more than one doc)
	*/
	public ReportPrintJob(String doc_id)
	{
		this(new EDynArray(doc_id));
	}

	public ReportPrintJob(EDynArray doc_ids)
	{
		document_ids = doc_ids;

		// fax_data still holds its initial empty value here, so the flag comes from the
		// EclipseForms setting; setFaxData clears it later if fax data is supplied.
		if (fax_data != null && !fax_data.equals(""))
			use_eclipse_forms = false;
		else
			use_eclipse_forms = EclipseForms.isEclipseFormsEnabled();
	}

	/*
	** convenience overloads
	*/
	public static String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print)
	{
		// The overloads below fill defaults down the chain: session -1, no null printer, empty
		// description, DFG and batch off, PDF allowed, dialog not closeable.
		return selectSystemPrinter(parent, form, print_location, find_first, ph_print, -1);
	}

	public static String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print,
			int session_id)
	{
		return selectSystemPrinter(parent, form, print_location, find_first, ph_print, session_id, false);
	}

	public static String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print,
			int session_id, boolean allow_null_printer)
	{
		return selectSystemPrinter(parent, form, print_location, find_first, ph_print, session_id, allow_null_printer, "");
	}

	public static String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print,
			int session_id, boolean allow_null_printer, boolean dfg_enabled, boolean forBatch)
	{
		return selectSystemPrinter(parent, form, print_location, find_first, ph_print, session_id, allow_null_printer, "", dfg_enabled, forBatch,
				true);
	}

	public static String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print,
			int session_id, boolean allow_null_printer, String documentDesc)
	{
		return selectSystemPrinter(parent, form, print_location, find_first, ph_print, session_id, allow_null_printer, documentDesc, false, false, true);
	}

	public static String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print,
		int session_id, boolean allow_null_printer, String documentDesc, boolean dfg_enabled, boolean forBatch, boolean allowPDF)
	{
		return selectSystemPrinter(parent, form, print_location, find_first, ph_print, session_id, allow_null_printer, documentDesc, dfg_enabled, forBatch, allowPDF, false);
	}

	/**
	 * Instance overload used by print(), which forwards the job's printDialogCloseable setting
	 * with PDF printers allowed.
	 */
	private String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print,
			int session_id, boolean allow_null_printer, boolean dfg_enabled, boolean forBatch, boolean printDialogCloseable)
	{
		return selectSystemPrinter(parent, form, print_location, find_first, ph_print, session_id, allow_null_printer, "", dfg_enabled, forBatch, true, printDialogCloseable);
	}

	/**
	 * Returns the chosen printer ID, which may carry a tray after a dot, "-1" when a closeable
	 * dialog was dismissed, or null if anything threw.
	 */
	public static String selectSystemPrinter(ContentPane parent, String form, String print_location, boolean find_first, boolean ph_print,
			int session_id, boolean allow_null_printer, String documentDesc, boolean dfg_enabled, boolean forBatch,
			boolean allowPDF, boolean closeable)
	{
		try
		{
			// The server flag means "block", so the allow flag is inverted.
			boolean blockPDF = !allowPDF;		// normally the passed parameter is true for convenience, but we need this to block the option
			int selectedRow = 0;

			EclipseSubroutine subr = new EclipseSubroutine("SELECT.PTR.READ", 9, session_id);
			subr.setArg(2, form);
			subr.setArg(3, print_location);
			// Boolean options are sent as "1" for true and an empty string for false.
			subr.setArg(4, find_first ? "1" : "");
			subr.setArg(5, ph_print ? "1" : "");
			subr.setArg(6, dfg_enabled ? "1" : "");
			subr.setArg(7, forBatch ? "1" : ""); // flag to restrict printer selection for nightly
													// batch printer
			subr.setArg(8, blockPDF ? "1" : "");            //flag to block PDF printers
			subr.call();

			// Argument 0 holds printer IDs and argument 1 holds the rows shown in the table, in
			// the same order.
			EDynArray printer_ids = new EDynArray(subr.getArg(0));
			EDynArray display_data = new EDynArray(subr.getArg(1));
			// Resets eforms flag once the printer list has been read
			EclipseForms.printerSelected();

			// With fewer than two IDs, for example just "P7", that first value is returned without
			// any dialog.
			if (printer_ids.dcount(1) < 2)
			{
				// only one value, no need to select one... return it immediately
				return printer_ids.toString(1, 1);
			}

			if(EclipseForms.isEclipseFormsEnabled())
			{
				SelectPrinterDialog selectPrinter = new SelectPrinterDialog(form, display_data, printer_ids, EF_HEADING_INFO, closeable);

				if (!allow_null_printer)
				{
					// When a printer is required the dialog reopens until a row is chosen; with
					// closeable set, a dismissal returns "-1" at once.
					do
					{
						EclipseWindowController.showDialog(parent, selectPrinter, true, false, true);
						selectedRow = selectPrinter.getSelectedRow();
						if(closeable && selectedRow < 0)
						{
							return "-1";
						}
					}
					while (selectedRow < 0);
				}
				else
				{
					// A null printer is allowed, so the dialog is shown once and its selected ID
					// is returned as is.
					EclipseWindowController.showDialog(parent, selectPrinter, true, false, true);
				}
				return selectPrinter.getSelectedID();
			}

			String title = "Select a Printer";
			// A description such as "Invoice" gives the title "Select a Printer for Invoice".
			if(documentDesc != null && !documentDesc.equals(""))
				title += " for " + documentDesc;

			MenuTableDialog mt = new MenuTableDialog(parent, title, HEADING_INFO, display_data, printer_ids);

			if (!allow_null_printer)
			{
				do
				{
					mt.showDialog();
					selectedRow = mt.getSelectedRow();
					if(closeable && selectedRow < 0)
					{
						return "-1";
					}
				}
				while (selectedRow < 0);
			}
			else
			{
				mt.showDialog();
			}

			return mt.getSelectedID();
		}
		catch (Exception e)
		{
			// After the trace is printed the method returns null, which print() treats as a
			// cancel.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * These overloads store their arguments on the job before printing, so the values stay set for
	 * later calls.
	 */
	public void print(ContentPane parent, String form_id, String location, int copies, int page_length, String suppress_ff, String delete_document)
	{
		setForm(form_id);
		setPrinterLocation(location);
		setCopies(copies);
		setPageLength(page_length);
		setSuppressFF(suppress_ff);
		setDeleteDocument(delete_document);
		print(parent);
	}

	public void print(ContentPane parent, String form_id, String location, int copies, int page_length, String suppress_ff, String delete_document,
			boolean block_on_print)
	{
		setForm(form_id);
		setPrinterLocation(location);
		setCopies(copies);
		setPageLength(page_length);
		setSuppressFF(suppress_ff);
		setDeleteDocument(delete_document);
		setBlockOnPrint(block_on_print);
		print(parent);
	}

	/**
	 * For a non-blocking local print this may not yet reflect the outcome when the caller reads
	 * it, because the Runnable sets it later.
	 */
	public boolean isCancelled()
	{
		return print_cancelled;
	}

	/*
	** Methods for print parameters
	*/
	public void setPrinterID(String value)
	{
		printer_id = value;
	}

	public void setForm(String value)
	{
		form_id = value;
	}

	public void setPrinterLocation(String value)
	{
		location = value;
	}

	public void setCopies(int value)
	{
		copies = value;
	}

	public void setPageLength(int value)
	{
		page_length = value;
	}

	public void setPageWidth(int value)
	{
		page_width = value;
	}

	public void setSuppressFF(String value)
	{
		suppress_ff = value;
	}

	public void setDeleteDocument(String value)
	{
		delete_document = value;
	}

	public void setDuplex(String value)
	{
		duplex = value;
	}

	public void setTray(String value)
	{
		tray = value;
	}

	public void setBlockOnPrint(boolean value)
	{
		block_on_print = value;
	}

	public void setStartPage(int value)
	{
		start_page = value;
	}

	public void setEndPage(int value)
	{
		end_page = value;
	}

	public void setTotalPages(int value)
	{
		total_pages = value;
	}

	public void setOrientation(String value)
	{
		orientation = value;
	}

	public void setForBatch(boolean value)
	{
		forBatch = value;
	}
	/**
	 * value must be non-null because toString is called on it; non-empty fax data turns Eclipse
	 * Forms off, while empty data leaves the flag as it was.
	 */
	public void setFaxData(Object value)
	{
		fax_data = value.toString();

		if (fax_data != null && !fax_data.equals(""))
			use_eclipse_forms = false;
	}

	public void setForAttachmentOnly(boolean value)
	{
		forAttachmentOnly = value;
	}

	public void setBreakPage(boolean value)
	{
		breakPage = value;
	}

	public void setLineSpacing(int value)
	{
		lineSpacing = value;
	}

	/*
	**  print the document if for printer
	*/
	public void print(ContentPane parent)
	{
		print(parent, -1);
	}

	/*
	**  print the document if for printer
	*/
	public void print(ContentPane parent, int session_id)
	{
		print(parent, session_id, false);
	}

	/*
	**  Print the document if for printer
	*/
	public void print(ContentPane parent, boolean select_first)
	{
		print(parent, -1, select_first);
	}

	/*
	**  print the document if for printer
	*/
	public void print(ContentPane parent, int session_id, boolean select_first)
	{
		// Once a printer is known, IDs starting with SLAVE or LOCAL go to printLocal unless
		// Eclipse Forms is on; all others go to printSystem, and the Eclipse Forms flag is
		// restored afterward.
		if (printer_id == null || printer_id.equals(""))
		{
			boolean dfg_enabled = false;

			if (document_ids != null)
			{
				// Attribute 27 of the first document's REPORTS record equal to "NEEDSPRINTER"
				// switches on DFG handling.
				String doc_id = document_ids.get(1, 1).toString();

				EDynArray printer_value = Tools.readRecord("REPORTS", doc_id, 27);

				if (printer_value != null)
					dfg_enabled = printer_value.toString().equals("NEEDSPRINTER");
				else
					dfg_enabled = false;
			}

			String result = "";

			// With DFG on, the second "~" field of the form ID is a preset printer; a form
			// "INV~PRN5" prints to "PRN5" without asking the user.
			if (dfg_enabled && !Tools.field(form_id, "~", 2).equals(""))
			{
				result = Tools.field(form_id, "~", 2);
			}
			else
			{
				result = selectSystemPrinter(parent, form_id, location, select_first, false, session_id, false, dfg_enabled, forBatch,
						printDialogCloseable);

				// The value "-1" comes back only when the dialog is closeable and the user
				// dismissed it without choosing. Null comes back if the printer list could not be read.
				if (result == null || result.equals("-1"))
				{
					// this is if the user did not select a printer but hit cancel
					print_cancelled = true;
					return;
				}
			}

			if (dfg_enabled || result.startsWith("\\") || result.startsWith("$DFG$"))
			{
				// must be delayed fax printer or attachment to email
				// don't use tray id separator on id.
				printer_id = result;
				tray = "";
			}
			else
			{
				// A selection such as "P12.3" becomes printer "P12" and tray "3"; a result with no
				// dot leaves tray empty.
				printer_id = Tools.field(result, ".", 1);
				tray = Tools.field(result, ".", 2);
			}
		}

		// Print to local/slave printer (Note: Slave Printer should exist
		// somewhere in ID)
		if ((printer_id.toUpperCase().startsWith("SLAVE") || printer_id.toUpperCase().startsWith("LOCAL")) && !use_eclipse_forms)
			printLocal(parent, session_id);
		else
			printSystem(parent, session_id);

		// Resets eforms flag after print is complete
		EclipseForms.restoreEclipseFormsFlag();
	}

	/*
	**  call the SRC report print routine
	*/
	public void printSystem(ContentPane parent)
	{
		printSystem(parent, -1);
	}

	/*
	**  call the SRC report print routine
	*/
	public void printSystem(ContentPane parent, int session_id)
	{
		try
		{
			// Argument 14 is not set because it comes back holding the list of generated PDF
			// files.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.PRINT.REPORT", 18, session_id);

			subr.setArg(0, printer_id);
			subr.setArg(1, document_ids);
			subr.setArg(2, copies);
			subr.setArg(3, page_length);
			subr.setArg(4, page_width);
			subr.setArg(5, suppress_ff);
			subr.setArg(6, delete_document);
			subr.setArg(7, start_page);
			subr.setArg(8, end_page);
			subr.setArg(9, total_pages);
			subr.setArg(10, orientation);
			subr.setArg(11, duplex);
			subr.setArg(12, tray);
			subr.setArg(13, fax_data);
			subr.setArg(15, form_id);
			subr.setArg(16, breakPage);
			subr.setArg(17, lineSpacing);

			subr.call(); // execute the routine

			//Show PDF in eforms on EF printers
			boolean isPrintToPDF  = (printer_id.toUpperCase().startsWith("$DFG$"));
			// This test uses a prefix match on "SLAVE" and "LOCAL", as the routing test in print() does.
			boolean isSlavePrint = (printer_id.toUpperCase().startsWith("SLAVE") || printer_id.toUpperCase().startsWith("LOCAL"));


			// PDFs are opened only when Eclipse Forms is on and the job is not for an attachment.
			// Each name has every "form" replaced by "local" and is appended to the directory in
			// attribute 10 of CONTROL ECLIPSE.FORMS.DEFAULTS, with slashes turned into
			// backslashes: "C:/ef/out" plus "form12.pdf" gives "C:\ef\out\local12.pdf".
			if ((isPrintToPDF || isSlavePrint) && use_eclipse_forms && !forAttachmentOnly)
			{
				EDynArray pdfFiles = new EDynArray(subr.getArg(14));
				int fileCt = pdfFiles.dcount();
				for(int i = 1; i<= fileCt; i++)
				{
					String pdfFileName = pdfFiles.get(i).toString().replace("form","local");

					String pdfFilePath = Tools.readRecord("CONTROL", "ECLIPSE.FORMS.DEFAULTS").get(10).toString();

					String pdfPath = pdfFilePath.replace("/", "\\") + "\\" + pdfFileName;

					// displayPDF blocks the calling thread while it waits, so the files are
					// handled one after another.
					displayPDF(parent, pdfPath);
				}
			}
		}
		catch (Exception e)
		{
			// The error dialog's extra information goes into the log entry, then the hold entries
			// are purged because the print did not run.
			String msg = "Error encountered while calling JAVA.PRINT.REPORT.";
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);

			LOGGER.error(msg, e, addlInfo);

			removeHoldEntry();
		}
	}

	/**
	 * Wait until you find PDF w/ given file name and open it.
	 * @param parent
	 * @param pdfPath
	 */
	public void displayPDF(ContentPane parent, String pdfPath)
	{
		// Opens the file only if it exists when the loop ends; otherwise nothing is opened and no
		// error is shown.
		File pdfFile = new File(pdfPath);

		try
		{
			String errMsg ="";
			String continueMessage = "PDF generation has not completed yet. Click OK to continue waiting.";

			startTime = System.currentTimeMillis();

			// Sleeps before the first check, so the first prompt comes after more than 120
			// seconds. An OK_OPTION answer sets errMsg and ends the loop; any other answer keeps
			// polling with a fresh timer.
			while(!pdfFile.exists() && errMsg.equals("") )
			{
				Thread.sleep(SLEEP_TIME);

				//Give the user possibility to quit out if it's taking a long time.
				if (System.currentTimeMillis() - startTime > MAX_POLL_TIME)
				{
					int resp = EclipseOptionPane.showConfirmDialog("contWait", parent,
							continueMessage, "Waiting for PDF" );

					if(resp == JOptionPane.OK_OPTION)
					{
						errMsg = "Timed out waiting for PDF to be generated";
					}
					startTime = System.currentTimeMillis();
				}

			}

			if(pdfFile.exists())
				FileRegistry.openFile(parent,pdfPath);
		}
		catch (Exception e)
		{
			// An interrupted sleep lands here too and is only logged.
			LOGGER.error("Error encountered with Local Printing PDF",e);
		}
	}

	/*
	** This is called for Local Printing
	*/
	@Override
	public void itemFound(Object source, String id, String data)
	{
		// Called by SearchItemDialog for each line its search returns, which streams the report
		// into the open native print job.
		print_job.appendPrintJob(data);
	}

	/*
	** This is called for Local Printing
	*/
	@Override
	public void searchEnded(Object source)
	{
	}


	/*
	** print report data to a local (windows) printer
	*/
	public void printLocal(ContentPane parent, int copies, int page_length, String suppress_ff, String delete_document)
	{
		// Overwrites the job's stored settings before printing with session -1.
		setCopies(copies);
		setPageLength(page_length);
		setSuppressFF(suppress_ff);
		setDeleteDocument(delete_document);

		printLocal(parent);
	}

	/*
	** print report data to a local (windows) printer
	*/
	public void printLocal(ContentPane parent)
	{
		printLocal(parent, -1);
	}

	/*
	** print report data to a local (windows) printer
	*/
	public void printLocal(final ContentPane parent, final int session_id)
	{
		// The work runs here so it can go to a task manager, a thread pool or the current thread,
		// depending on block_on_print and the calling thread.
		Runnable r = new Runnable() {
			@Override
			public void run()
			{
				print_job = new NativePrintJob();
				// For example copies -1 opens one copy.
				int copy_count = copies < 1 ? 1 : copies;
				int result = print_job.startPrintJob(copy_count);

				// Result 0 means the job opened; 1 is a user cancel, 2 transparent mode, 3 busy.
				// Every non-zero result clears print_active, marks the job cancelled and purges
				// hold entries.
				switch (result)
				{
					case 0: // opened OK
						print_cancelled = false;
						String select_str = "Building report...";
						String title = "Report Print Job";
						String search_str = "Printing...";
						EDynArray select_data = new EDynArray();
						EDynArray nothing = new EDynArray();
						SearchItemDialog dialog = new SearchItemDialog(parent, title, select_str, search_str, 1, session_id);

						// Attribute 1 carries the document ID in value 1 and the settings in
						// values 2 to 11, with numbers turned into strings, so -1 is sent as "-1".
						select_data.set(1, 2, "" + page_length);
						select_data.set(1, 3, "" + page_width);
						select_data.set(1, 4, delete_document);
						select_data.set(1, 5, suppress_ff);
						select_data.set(1, 6, "" + start_page);
						select_data.set(1, 7, "" + end_page);
						select_data.set(1, 8, "" + total_pages);
						select_data.set(1, 9, orientation);
						select_data.set(1, 10, duplex);
						select_data.set(1, 11, tray);

						dialog.addSearchListener(ReportPrintJob.this);

						// Several documents reuse the same select_data with only value 1 replaced,
						// and all append to one native job, so they print as a single job.
						if (document_ids.dcount() == 1)
						{
							// only one ID
							select_data.set(1, 1, document_ids.toString(1, 1, 1));
							dialog.startSearch("JAVA.PRINT.REPORT.SELECT", select_data, "", nothing, "JAVA.PRINT.REPORT.CONV");
						}
						else
						{
							// multiple IDs, run one search per document
							int ct = document_ids.dcount();

							for (int i = 1; i <= ct; i++)
							{
								select_data.set(1, 1, document_ids.toString(i));
								dialog.startSearch("JAVA.PRINT.REPORT.SELECT", select_data, "", nothing, "JAVA.PRINT.REPORT.CONV");
							}
						}

						// The job closes only after every startSearch call has returned.
						print_job.endPrintJob(); // Flush the last
						// page to print
						print_active = false;

						// Inside the anonymous class, this is the Runnable, so the notify goes to
						// the Runnable's own monitor.
						synchronized (this)
						{
							notify();
						}

						return;
					case 1: // user cancelled dialog...
						print_active = false;
						print_cancelled = true;
						removeHoldEntry();

						return;
					case 2: // printer in transparent mode
						EclipseOptionPane.showErrorMessage("printLocal(1)", parent, "Printer cannot be opened in transparent mode!");
						print_active = false;
						print_cancelled = true;
						removeHoldEntry();

						return;
					case 3: // printer busy
						EclipseOptionPane.showErrorMessage("printLocal(2)", parent, "Printer is currently busy!");
						print_active = false;
						print_cancelled = true;
						removeHoldEntry();

						return;
					default:
						EclipseOptionPane.showErrorMessage("printLocal(3)", parent, "Printer did not accept document for printing! Unknown error received.");
						LOGGER.error("Unknown printer error when trying local print: " + result);
						print_active = false;
						print_cancelled = true;
						removeHoldEntry();

						return;
				}
			}
		};

		// With block_on_print on the event thread, the loop keeps handling UI events while the
		// Runnable runs elsewhere. Off the event thread, the Runnable runs inline and the loop
		// ends once it clears print_active.
		if (block_on_print)
		{
			// Set again because an earlier run on this job leaves it false.
			print_active = true;
			try
			{
				if (SwingUtilities.isEventDispatchThread())
				{
					EventQueue theQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

					while (print_active)
					{
						// if there isn't any pending
						// messages, this will block until one happens
						ThreadManager.processNextEvent(theQueue);
						if (r != null)
						{
							if (parent != null)
								parent.getTaskManager().submitTask(r);
							else
								ApplicationThreadPool.submit(r);

							// Cleared so the Runnable is submitted only once, after the first
							// event has been processed.
							r = null;
						}
					}
				}
				else
				{
					while (print_active)
					{
						if (r != null)
						{
							r.run();
							r = null;
						}
						else
						{
							synchronized (this)
							{
								wait();
							}
						}
					}
				}
			}
			catch (InterruptedException e)
			{
				LOGGER.error("Print job interrupted: " + e);
			}
		}
		else
		{
			// Without blocking, the method returns right away and the print finishes in the
			// background.
			if (parent != null)
				parent.getTaskManager().submitTask(r);
			else
				ApplicationThreadPool.submit(r);
		}
	}
	
	/* A blank or true Delete Document value leads to the hold file entry being purged
	** on the SRC Server by running REPORT.PURGE.HOLD for each document.
	*/
	private void removeHoldEntry()
	{
		// A "0" value keeps the hold entries. A non-empty argument 1 is logged as an error, and a
		// session failure is logged before moving on to the next document.
		if (DELETE_DOCUMENT_DEFAULT.equals(delete_document) || DELETE_DOCUMENT_TRUE.equals(delete_document))
		{
			int ct = document_ids.dcount();

			for(int i=1; i <= ct; i++)
			{
				String docId = document_ids.toString(i);
				EclipseSubroutine sub = new EclipseSubroutine("REPORT.PURGE.HOLD", 2);
				sub.setArg(0, docId);
				try
				{
					sub.call();
					if (!sub.getArg(1).equals(""))
					{
						LOGGER.error("Error removing document from hold file: " + docId);
					}
				}
				catch (SessionException e)
				{
					LOGGER.error("Session Exception while calling report.purge.hold", e);
				}
			}
		}
	}

	/**
	 * Read by print() when it asks for a printer.
	 */
	public void setPrintDialogCloseable(boolean closeable)
	{
		this.printDialogCloseable = closeable;
	}
}
