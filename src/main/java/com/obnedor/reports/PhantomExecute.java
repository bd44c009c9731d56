package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

//--------------------------------------------------------------------------

/**
 * Manages the printing/viewing of reports through the JAVA.PH.EXE
 * subroutine.
 * <p>
 * <hr>
 * <p>
 * Title: PhantomExecute
 * <p>
 * Description: Phantom execute for JAVA.PH.EXE
 * 
 */
public abstract class PhantomExecute {
    private static final Logger LOGGER = Logger.getLogger(PhantomExecute.class);

    /**
     * REPORT_xxx constants indicate how the report should be printed/viewed.
     */
    // Report print
    public static final int REPORT_PRINT = 1;
    // Report view
    public static final int REPORT_VIEW = 2;
    // Report hold
    public static final int REPORT_HOLD = 3;
    /**
     * REPORT_BEGIN shares the value 3 with REPORT_HOLD, so a switch cannot tell them apart; both
     * fall to the default branch and print to HOLD.
     */
    public static final int REPORT_BEGIN = 3;
    // Report fax
    public static final int REPORT_FAX = 4;
    // Report email
    public static final int REPORT_EMAIL = 5;
    // Report FTP
    public static final int FTP_REPORT = 6;
    // Report to PDF
    public static final int REPORT_PDF = 7;
    // Report to CSV
    public static final int REPORT_CSV = 8;

    /**
     * Sends a report to JAVA.PH.EXE in a phantom execute, passing data stored
     * in certain lists to the report routine.
     * 
     * @param parent
     *            The eclipse frame social parent
     * @param option
     *            Destination for report output
     * @param routine_name
     *            The name of the routine to run.
     * @param parameter_list
     *            A list of single & multi parameters the user requested to be
     *            printed on the report.
     * @param col_opt
     *            Column options the user selected. These are also printed on
     *            the report, even though they are actually passed to the
     *            report's sort verb
     */
    public static void startReport(ContentPane parent, int option,
            String report_title, String routine_name,
            EDynArray parameter_list, ReportOptions report_options,
            String col_opt) {
        // Pass through
        startReport(parent, option, report_title, routine_name, parameter_list,
                report_options, col_opt, null, false);
    }

    /**
     * @param fax_data
     *            Passes in the fax options this report will use
     */
    public static void startReport(ContentPane parent, int option,
            String report_title, String routine_name,
            EDynArray parameter_list, ReportOptions report_options,
            String col_opt, EDynArray fax_data) {
        // Pass through
        startReport(parent, option, report_title, routine_name, parameter_list,
                report_options, col_opt, fax_data, false);
    }

    /**
     * @param closeWindow
     *            If true, then close the parent window after running the
     *            report.
     */
    public static void startReport(ContentPane parent, int option,
            String report_title, String routine_name,
            EDynArray parameter_list, ReportOptions report_options,
            String col_opt, EDynArray fax_data, boolean closeWindow) {
        // Empty form type and currency are passed on, so the printer prompt gets no form filter
        // and the report gets no currency override.
        startReport(parent, option, report_title, routine_name, parameter_list,
                report_options, col_opt, fax_data, closeWindow, "", "");
    }

    /**
     * @param formType
     *            The form to be printed
     * @param report_currency
     *            The currency type to be used in currency type columns
     */
    public static void startReport(ContentPane parent, int option,
            String report_title, String routine_name,
            EDynArray parameter_list, ReportOptions report_options,
            String col_opt, EDynArray fax_data, boolean closeWindow,
            String formType, String report_currency) {
        // The boolean result is ignored here, so closeWindow still runs when the user cancels a
        // printer, fax, email or PDF dialog.
        runReport(parent, option, report_title, routine_name, parameter_list,
                report_options, col_opt, fax_data, formType, report_currency);

        // Finished. Close window if set
        if (closeWindow) {
            // This closes the caller's window, not the building dialog; that one is closed inside
            // runReport.
            parent.closeWindow();
        }
    }

    /**
     * Runs the report.
     * 
     * @return True if the report was run, false if the user selected cancel or
     *         there was a problem with the report options.
     * 
     */
    public static boolean runReport(ContentPane parent, int option,
            String report_title, String routine_name,
            EDynArray parameter_list, ReportOptions report_options,
            String col_opt, EDynArray fax_data) {
        // Empty strings stand for no form type and no report currency.
        return runReport(parent, option, report_title, routine_name,
                parameter_list, report_options, col_opt, fax_data, "", "");
    }

    /**
     * @param formType
     *            The form to be printed
     * @param report_currency
     *            The currency type to be used in currency type columns
     * 
     */
    public static boolean runReport(ContentPane parent, int option,
            String report_title, String routine_name,
            EDynArray parameter_list, ReportOptions report_options,
            String col_opt, EDynArray fax_data, String formType,
            String report_currency) {
        // Report vars
        String printer_id;
        // Only created when the output goes to VIEW; it stays null otherwise, so closing it later
        // is guarded by a null check.
        BuildingDialog building_dialog = null;
        FaxOptions fax_options = null;
        EDynArray email_data = null;
        String email_body = "";
        String pdfPath = "";

        // These four stay zero unless the report options carry process control, and zero is what
        // is sent to the subroutine then.
        long threadCount = 0L;
        long workLoad = 0L;
        long maxLoad = 0L;
        long maxCount = 0L;

        // printToPdf and printToCsv decide later how a returned document id is handled;
        // schedPrintToPdf is written into the schedule.
        boolean printToPdf = false;
        boolean schedPrintToPdf = false;
        boolean printToCsv = false;
        // Null column options and parameter lists are replaced with empty values so that setArg
        // and the get calls below never see null.
        if (col_opt == null)
            col_opt = "";

        if (parameter_list == null)
            parameter_list = new EDynArray();

        // Special code to handle non-printable reports
        switch (option) {
        // Report view: 'Build the report.' window
        case REPORT_VIEW:
            printer_id = "VIEW";
            break;
        // Report print: prompt for the printer to use
        case REPORT_PRINT:
            // Prompt to see if eclipse forms are desired.
            EclipseForms.promptForEclipseForms(parent);

            // Get the printer they want to use
            printer_id = ReportPrintJob.selectSystemPrinter(parent, formType,
                    "", false, true, -1, true);
            // A null or empty printer id means the user cancelled the printer prompt, so the
            // report does not run.
            if (printer_id == null || printer_id.equals(""))
                return false;
            else {
                break;
            }

        // Options if they selected Fax print
        case REPORT_FAX:
            // Prompt to see if eclipse forms are desired.
            EclipseForms.promptForEclipseForms(parent);

            printer_id = "FAX";

            // Get fax options
            ReportPrintOptions temp = new ReportPrintOptions();

            if (fax_data != null) {
                // Field 29 of the print options carries the caller's fax data so the memo dialog
                // opens prefilled.
                temp.setField(29, fax_data);
            }

            // Bring up the fax memo setup dialog
            FaxMemoSetup dialog;
            // Statement routines use the four-argument FaxMemoSetup constructor; every other
            // routine uses the two-argument one.
            if (routine_name.startsWith("BATCH.PHR.STATEMENTS")) {
                // Customer statements use a different fax setup
                dialog = new FaxMemoSetup(temp, false, false, false);
            } else {
                dialog = new FaxMemoSetup(temp, false);
            }
            EclipseWindowController.showDialog(parent, dialog, true);

            // Any result other than "OK" cancels the report, so no fax is queued.
            if (dialog.getReturnValue().equals("OK"))
                fax_options = temp.getFaxOptions();
            else
                return false;
            break;
        case REPORT_EMAIL:
            // Prompt to see if eclipse forms are desired.
            EclipseForms.promptForEclipseForms(parent);

            printer_id = "EMAIL";

            // Get email options
            EDynArray currPass = new EDynArray();
            EmailSetup setup;
            // doSend stays false so EmailSetup only collects the settings; the report subroutine
            // does the actual sending.
            boolean doSend = false; // Set to false so that we don't actually
            // send e-mails. Used for both
            // cases below.
            if (report_options.getEmailSettings() != null) { // If there were
                // settings,
                // default to
                // previous settings
                currPass.set(1, report_options.getEmailSettings().getEmailData()
                        .raise(1));
                // Saved settings seed the dialog: the address in field 1 and the body in field 14.
                currPass.set(14, report_options.getEmailSettings()
                        .getEmailBody().lower(1));
            }

            // For print sheets, when both a file name and an extension are set in parameter field
            // 15, value 7, the dialog is prefilled with one attachment.
            if (routine_name.startsWith("PRC.PHR.PRINT.SHEET")) {
                // verify they set the e-mail options
                if (!parameter_list.get(15, 7, 1).equals("")
                        && !parameter_list.get(15, 7, 2).equals("")) {
                    String fileExt = parameter_list.get(15, 7, 2).toString();
                    // An extension given without a leading dot gets one, so "pdf" becomes ".pdf"
                    // and the logical name becomes name.pdf.
                    if (!fileExt.startsWith("."))
                        fileExt = "." + fileExt;

                    String fileName = parameter_list.get(15, 7, 1).toString();
                    currPass.set(10, "1"); // Number of attachments
                    currPass.set(17, fileName + fileExt); // File1 name+ext
                    // (logical)
                    currPass.set(18, fileExt); // File 1 ext
                    currPass.set(21, fileName); // Filename (physical)
                    currPass.set(29, "1"); // Attachment flag (global)
                }
            }

            else if (routine_name.startsWith("BATCH.PHR.STATEMENTS")) {
                // The first value of parameter field 1 is used as the default recipient.
                currPass.set(1, parameter_list.get(1, 1).raise(1).toString()); // Recipient
                currPass.set(5, "Statement"); // subject
                currPass.set(21, "Statement"); // Filename (physical)

            } else if (routine_name.startsWith("SOE.PHR.PRINT.CONS.INVS")) {
                String msg = "All consolidated invoices will be sent to the same email address if you specify override email details.";

                int resp = EclipseOptionPane.showConfirmDialog("confirmEmail",
                        parent, msg, report_title);

                // A response of 0 from the confirm dialog cancels the report.
                if (resp == EclipseOptionPane.CANCEL_OPTION)
                    return false;

                currPass.set(1, parameter_list.get(1, 1).raise(1).toString()); // Recipient
                currPass.set(5, "Consolidated Invoice"); // subject
                currPass.set(21, "Consolidated Invoice"); // Filename (physical)
            }

            // bring up the e-mail setup dialog.
            setup = new EmailSetup(new EDynArray(), currPass, doSend);
            EclipseWindowController.showDialog(parent, setup, true);

            // Determine the return parameters.
            // If they hit save, grab the return parameters and store them.
            if (setup.getReturnValue().equals("save")) {
                email_data = setup.getPasserData();
                email_body = setup.getBodyData();
            }
            // Otherwise fall back to the saved email settings; without
            // them, cancel the report.
            else {
                // Cancelling with no saved settings leaves no email data, so the report is
                // dropped.
                if (report_options.getEmailSettings() == null)
                    return false;
                email_data = report_options.getEmailSettings().getEmailData()
                        .raise(1);
                email_body = report_options.getEmailSettings().getEmailBody()
                        .toString();
            }
            // These routines need an address in field 1; an empty one stops the report before any
            // email could be sent.
            if ((routine_name.startsWith("BATCH.PHR.STATEMENTS")
                    || routine_name.startsWith("DISP.USER.INFO.PHR") || routine_name
                        .startsWith("SOE.PHR.PRINT.CONS.INVS"))
                    && email_data.toString(1).equals("")) {
                EclipseOptionPane.showErrorMessage("sendEmail", parent,
                        "You must enter an e-mail address. No e-mail sent.",
                        "Error");
                return false;
            }
            break;

        case FTP_REPORT:
            printer_id = "FTP";
            break;

        case REPORT_PDF:
            // A schedule equal to the report title, except STATEMENTS, skips the PDF dialog and
            // prints through the $DFG$ path, which is later turned into a local VIEW print.
            String sched = report_options.getSchedule().toString();

            if (sched.equals(report_title) && !sched.equals("STATEMENTS")) {
                schedPrintToPdf = false;
                pdfPath = "";
                printer_id = "$DFG$";
            } else {

                // Bring up the PDF options dialog
                ReportPdfDialog rpd = new ReportPdfDialog(report_options);
                EclipseWindowController.showDialog(parent, rpd, true);

                // A result of 1 from the PDF dialog cancels the report.
                if (rpd.getResult() == 1)
                    return false;

                pdfPath = rpd.getPdfPath();
                schedPrintToPdf = true;
                printer_id = "REPORT-TO-PDF";
            }
            printToPdf = true;
            break;
        case REPORT_CSV:
            /**
             * We're going to send the report to an HOLD file, then extract the
             * file to a local file to allow the user to open it.
             * 
             * It's possible the user has specifically selected HOLD as their
             * output location in the regular reporting panel. In that case we
             * won't prompt them for the location.
             * 
             * If the location has not been set, then we will prompt to ask them
             * if they want to use HOLD or VIEW (which opens the file directly).
             * Then after the report is done, we'll continue processing
             * depending on What was selected in the dialog box.
             */

            EDynArray csvSched = report_options.getSchedule();

            int csvOutput = 0;
            // The prompt appears only when schedule field 1, value 2 is empty; otherwise csvOutput
            // stays 0 and output goes to HOLD.
            if (csvSched.toString(1, 2).equals("")) {
                String msg = "Generate output to HOLD file or screen?";
                String dialogTitle = "CSV Output";
                String[] options = { "Hold File", "Screen" };
                char mnemonics[] = { 'H', 'S' };
                csvOutput = EclipseOptionPane.showOptionDialog("csvOutputDest",
                        parent, msg, dialogTitle, EclipseOptionPane.QUESTION_MESSAGE,
                        options, mnemonics, 1);
            }
            // Option index 1 is "Screen", which maps to VIEW; "Hold File" and a closed dialog both
            // fall to HOLD.
            if (csvOutput == 1) {
                printer_id = "VIEW";
            } else {
                printer_id = "HOLD";
            }
            printToCsv = true;
            break;
        default: // 3, etc.
            printer_id = "HOLD";
        }

        // Check for slave printing
        boolean slave_print = false;
        // SLAVE, LOCAL and $DFG$ printers are built as VIEW documents and then printed on this
        // client, which is why slave_print is set and the id is rewritten.
        if (printer_id.startsWith("SLAVE") || printer_id.startsWith("LOCAL")
                || printer_id.startsWith("$DFG$")) {
            // Yes it is. Set variables accordingly
            slave_print = true;
            // Set printer ID to VIEW
            printer_id = "VIEW";
        }

        // Open report progress dialog, if necessary
        if (printer_id.equals("VIEW")) {
            // The dialog is shown non-modal so the subroutine call below can run while it is
            // visible.
            building_dialog = new BuildingDialog(report_title);
            EclipseWindowController.showDialog(parent, building_dialog, false);
        }

        // Clear report options data if necessary
        String u_define = "";
        String forward = "";
        String sched = "";
        String reporting_server_data = "";
        String windows_direct_data = "";
        String ftpData = "";
        if (report_options != null) {
            u_define = report_options.getUserDefinedData().toString();
            forward = report_options.getForwardData().toString();

            EDynArray tempSched = report_options.getSchedule();
            // Fields 71, 72, 76 and 77 are written into the schedule EDynArray that the report
            // options return, not into a separate copy.
            tempSched.set(71, pdfPath);
            tempSched.set(72, schedPrintToPdf ? 1 : 0);
            tempSched.set(76, report_options.getLineSpacing());
            tempSched.set(77, report_options.getColDelimiter());
            sched = tempSched.toString();

            reporting_server_data = report_options.getReportingServerData()
                    .toString();
            windows_direct_data = report_options.getWindowsDirectData()
                    .toString();
            ftpData = report_options.getFtpData().toString();

            // Thread and load limits are sent only when process control is on; otherwise the zeros
            // set above are passed.
            if (report_options.hasProcessControl()) {
                threadCount = report_options.getThreadCount();
                workLoad = report_options.getWorkLoad();
                maxCount = report_options.getMaxThrdCnt();
                maxLoad = report_options.getMaxLoad();
            }
        }

        // Run the report
        try {
            // The subroutine takes 21 arguments, indexed 0 to 20; index 9 is left unset here
            // because it returns the document id.
            EclipseSubroutine run_report = new EclipseSubroutine(
                    "JAVA.PH.EXE", 21);
            run_report.setArg(0, routine_name);
            run_report.setArg(1, parameter_list);
            run_report.setArg(2, printer_id);
            run_report.setArg(3, "");
            run_report.setArg(4, sched);
            run_report.setArg(5, u_define);
            run_report.setArg(6, forward); // No forwards by default
            run_report.setArg(7, report_title);
            run_report.setArg(8,
                    fax_options == null ? "" : fax_options.toString());
            run_report.setArg(10, reporting_server_data);
            run_report.setArg(11, windows_direct_data);
            run_report.setArg(12, col_opt); // Column options
            run_report.setArg(13, email_data == null ? "" : email_data
                    .toString());
            // Newlines in the body become value marks
            run_report.setArg(14, email_body == null ? "" : email_body
                    .toString().replace('\n', '\u00fd'));
            run_report.setArg(15, report_currency); // Currency for
            // denominations of money
            run_report.setArg(16, threadCount); // Starting number of threads
            run_report.setArg(17, workLoad); // Starting work load
            run_report.setArg(18, maxCount); // Maximum number of threads
            run_report.setArg(19, maxLoad); // Maximum work load
            run_report.setArg(20, ftpData);

            run_report.call();
            // An empty id, or the STATEMENTS title, means there is nothing to display or print.
            String view_doc_id = run_report.getArg(9);

            // Finished. Close the report dialog.
            if (building_dialog != null) {
                building_dialog.closeDialog();
            }

            // Open document view, if necessary
            // Check for statement returning no data.
            if (!view_doc_id.equals("") && !report_title.equals("STATEMENTS")) {
                // Print & display the report, if this is a slave print
                // operation
                if (slave_print) {
                    EDynArray data = new EDynArray();
                    try {
                        EclipseSubroutine subr = null;
                        subr = new EclipseSubroutine("JAVA.PRINT.OPTIONS", 4);
                        subr.setArg(0, view_doc_id);
                        subr.setArg(1, "INIT");
                        subr.call();
                        data.setValue(subr.getArg(2));
                    } catch (Exception ex) {
                        // A failed call is only logged; data stays empty, so orientation is left
                        // at the print job's default.
                        LOGGER.error("Failed to complete call to subroutine JAVA.PRINT.OPTIONS.", ex);
                    }

                    String orient = data.get(16).toString();
                    ReportPrintJob print_job = new ReportPrintJob(view_doc_id);
                    if (orient.equals("L"))
                        print_job.setOrientation("Landscape");
                    else if (orient.equals("P"))
                        print_job.setOrientation("Portrait");
                    // Blocking keeps the PDF dialog open until the print has finished.
                    print_job.setBlockOnPrint(true);
                    print_job
                            .setLineSpacing(report_options.getLineSpacing());
                    if (printToPdf) {
                        BuildingDialog pdfDialog = new BuildingDialog(
                                report_title, "Generating PDF for display");
                        EclipseWindowController.showDialog(parent, pdfDialog,
                                false);
                        print_job.print(pdfDialog);
                        pdfDialog.closeDialog();
                    } else {
                        print_job.printLocal(parent, 1, -1, "", "1");
                    }
                } else if (printToCsv) {
                    String tmpDir = System.getProperty("java.io.tmpdir");
                    String fname = "DOC#" + view_doc_id + ".csv";
                    // The temp directory is joined with no separator added, so the path is right
                    // only when java.io.tmpdir ends with one.
                    final String csvPath = tmpDir + fname;
                    File csvFile = new File(csvPath);
                    // The CSV file is removed when the JVM exits, so an opened copy lives only for
                    // this session.
                    csvFile.deleteOnExit();

                    new EclipseThreadWorker() {

                        @Override
                        protected Void run() {
                            String holdFileName = "&HOLD&";
                            try {
                                // A missing HOLD record means the report selected nothing, so no
                                // download starts.
                                if (!Tools.doesRecordExist(holdFileName,
                                        view_doc_id)) {
                                    String errMsg = "No items selected. No report created.";
                                    EclipseOptionPane.showErrorMessage(
                                            "noReport1", parent, errMsg);
                                    return null;
                                }
                            } catch (SessionException | IOException e) {
                                String errMsg = e.getMessage();
                                EclipseOptionPane.showErrorMessage(
                                        "noReport2", parent, errMsg);
                                return null;
                            }
                            String fullId = holdFileName + "," + view_doc_id;
                            HoldfileDownloadDialog progress = new HoldfileDownloadDialog(
                                    parent, fullId, 5);
                            progress.setSkipHeaderPrompt(true);
                            progress.setSkipFilePrompt(true);
                            progress.setIncludeHeadings(true);

                            // The file is opened only when the download reports success.
                            if (progress.startDownload(csvPath, false, true)) {
                                FileRegistry.openFile(parent, csvPath);
                            }

                            return null;
                        }
                    }.runLaterWithoutUI();

                } else {
                    // Create a new report viewer, allow it to get focus
                    EclipseWindowController.createWindow(parent,
                            new ReportViewer(view_doc_id, true));
                }
            }
            // The exception path returns false, so callers can tell a failed run from a
            // successful one.
            return true;
        } catch (Exception ue) {
            LOGGER.error("Failed to complete call to subroutine JAVA.PH.EXE.", ue);
            if (building_dialog != null) {
                building_dialog.closeDialog();
            }
        }
        return false;
    }

    /**
     * Simple class to display a wait dialog while the report is running. Shut
     * down through closeDialog().
     */
    static class BuildingDialog extends ContentPane {

        /**
         * Sets the dialog box and text ready for displaying
         * 
         * @param text
         *            Name of the report
         */
        public BuildingDialog(String text) {
            // The dialog refuses user closes until closeDialog allows them.
            can_close = false;
            this.text = text;
        }

        /**
         * Sets the dialog box and text ready for displaying
         * 
         * @param text
         *            Name of the report
         * @param pdfmsg
         *            Message for PDF display
         */
        public BuildingDialog(String text, String pdfmsg) {
            this(text);
            if (pdfmsg != null)
                pdfText = pdfmsg;
        }

        @Override
        public String getTitle() {
            return "Eclipse Printing";
        }

        @Override
        public boolean windowCloseAllowed() {
            return can_close;
        }

        /**
         * Allows closing & then closes the dialog
         */
        public void closeDialog() {
            can_close = true;
            closeWindow(); // Force close
        }

        @Override
        public void initContent() {
            String labelText;
            // pdfText defaults to empty, so the label shows the building message unless a PDF
            // message was given.
            if (!pdfText.equals(""))
                labelText = pdfText;
            else
                labelText = "Building the \"" + text + "\" report...";
            JLabel label = new JLabel(labelText);
            setLayout(new BorderLayout());
            add(label);
            setBorder(BorderFactory.createLoweredBevelBorder());
            pack();
        }

        /***********************************************************************
         * PRIVATE OBJECTS AND VARIABLES
         **********************************************************************/

        // Private objects
        boolean can_close;
        String text;
        String pdfText = "";
    }
}
