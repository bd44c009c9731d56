/*
 * Collects the options for a pre-load manifest report and runs it for one manifest. initContent
 * builds the sort, weight and buy-line-table inputs, filling the table list from a subroutine
 * keyed by the table prefix. The File and Edit menus route through actionPerformed: the Edit items
 * gather select codes and buy lines into fields, and Print or Hold hands everything to doPrint.
 * doPrint calls the report subroutine and, for Print, sends the returned document to a chosen
 * printer. Either path closes the window when it succeeds.
 */
package com.obnedor.reports;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Manifest;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class PreloadManifestReport extends ContentPane {

    // Constructor
    public PreloadManifestReport(Manifest manifest) {
        // The manifest is read later by initContent, getTitle and doPrint, so it has to be
        // non-null.
        this.manifest = manifest;
    }

    @Override
    public void initContent() {
        // Must be set before loadTableData runs, because that call and selectBuyLines both build
        // their keys from this prefix.
        table_prefix = "MNFST.PRELOAD";

        // Sort by field
        EDynArray sort_disps = new EDynArray(
                "Product\u00FDTicket\u00FDSelect Code\u00FDZone/Pick Group/Product\u00FDZone/Stop#/Pick Group/Product");
        // These IDs line up by position with the display names above, so "1" pairs with "Product"
        // and "5" with the Zone/Stop# entry. doPrint sends the display text, not the ID.
        EDynArray sort_ids = new EDynArray("1\u00FD2\u00FD3\u00FD4\u00FD5");
        DataValidation sort_edv = new DataValidation(sort_ids, sort_disps);

        sort_by_field = new InputField("sort_by_field", sort_edv, -1, true);
        sort_by_field.setPreferredWidth(12);
        sort_by_field.setValue("1", "Product");

        // Weight type field
        print_weight_field = new InputField("print_weight_field",
                new DataValidation(",Load Factor,Weight"), -1, true);
        // The leading comma in the validation list adds a blank choice as well as Load Factor and
        // Weight. The field starts on Load Factor.
        print_weight_field.setValue("Load Factor");

        // Load the table's names
        loadTableData();
        buy_line_field = new InputField("buy_line_field", new DataValidation(
                table_data), -1, true);

        InputPanel panel = new InputPanel();
        panel.add("Sort Items By", sort_by_field);
        panel.add("Print Weight/Load Factor", print_weight_field);
        panel.add("Buy Line Table", buy_line_field);

        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Manifest ID : ", new JLabel(manifest.getID()), 1.0);

        // Put screen together
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
    }

    /**
     * Loads the available buy line table names for the table prefix.
     */
    private void loadTableData() {
        // The subroutine returns the available table names in argument 1. Those names become the
        // choices of the Buy Line Table field.
        EclipseSubroutine sub = new EclipseSubroutine(
                "SOE.MANIFEST.LOAD.TABLE", 2);
        sub.setArg(0, table_prefix);
        try {
            sub.call();
            table_data = new EDynArray(sub.getArg(1));
        } catch (Exception ex) {
            // On failure the list is left empty rather than null, so building a DataValidation
            // from it still works.
            table_data = new EDynArray();
            LOGGER.error("Failed to complete call to subroutine SOE.MANIFEST.LOAD.TABLE.", ex);
        }
    }

    /**
     * Returns true
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Returns menu components
     */
    @Override
    public Component[] getExternalMenus() {
        /*
         * Create the following menu structure: MENU: FIELDS:
         * ------------------- ----------------------------------- File Print
         * (P) Hold (H) Exit Edit Select Codes (S) Select Buy Lines (B)
         * -------------------
         */
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Print", 'P', KeyEvent.VK_P, this);
        menus[0].addItem("Hold", 'H', KeyEvent.VK_H, this);
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Select Codes", 'S', 0, this);
        menus[1].addItem("Select Buy Lines", 'B', 0, this);
        return menus;
    }

    /**
     * Returns "Preload Manifest Report - " and the manifest ID as the title.
     */
    @Override
    public String getTitle() {
        return "Preload Manifest Report - " + manifest.getID();
    }

    /**
     * actionPerformed() handles menu events
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Get the command
        String cmd = e.getActionCommand();

        // Each command string matches a menu item label set in getExternalMenus, so renaming an
        // item there means changing this check too.
        if (cmd.equals("Exit")) {
            ret_val = "";
            closeWindow();
        } else if (cmd.equals("Select Buy Lines"))
            // Select buy lines
            selectBuyLines();
        else if (cmd.equals("Select Codes"))
            // Select codes
            selectCodes();
        else if (cmd.equals("Print"))
            // Print
            doPrint(false);
        else if (cmd.equals("Hold"))
            // Hold
            doPrint(true);
    }

    /**
     * Returns OK if things went well
     */
    @Override
    public String getReturnValue() {
        // Stays "" after Exit or Hold and becomes "OK" only after a successful Print.
        return ret_val;
    }

    /**
     * Does the print operation
     */
    private void doPrint(boolean hold) {
        EDynArray drpt = new EDynArray();
        // Field 27 is set to HOLD only for Hold. For Print it is left empty, and the returned
        // document is then printed here.
        drpt.set(1, "Pre-load Manifest Report");
        if (hold)
            drpt.set(27, "HOLD"); // Only for hold
        EDynArray u = new EDynArray();
        // The order of fields 1 to 5 is what the report subroutine reads. Buy lines and codes are
        // sent empty if the user never opened their dialogs.
        u.set(1, sort_by_field.getDisplayString());
        u.set(2, print_weight_field.getID());
        u.set(3, buy_line_field.getID());
        u.set(4, buy_lines);
        u.set(5, codes);
        EclipseSubroutine sub = new EclipseSubroutine(
                "JAVA.MANIFEST.RPT.PRELOAD", 5);
        sub.setArg(0, manifest.getRec());
        sub.setArg(1, manifest.getID());
        sub.setArg(2, drpt);
        sub.setArg(3, u);

        try {
            sub.call();
            // For Print, argument 4 holds the document ID, form type and description as values 1
            // to 3 of attribute 1.
            String doc_id = sub.getArg(4);
            if (!hold) {
                EDynArray doc_ID = new EDynArray(doc_id);
                String docID = doc_ID.get(1, 1).toString();
                String docType = doc_ID.get(1, 2).toString();
                String docDesc = doc_ID.get(1, 3).toString();

                // Get printer location
                String location = Common.getField(60);

                ReportPrintJob job = new ReportPrintJob(docID);

                String result = "";
                result = ReportPrintJob.selectSystemPrinter(this, docType,
                        location, false, false, -1, false, docDesc);
                // The printer choice comes back as printer and tray joined by a dot. For example,
                // "LP2.3" gives printer "LP2" and tray "3".
                job.setPrinterID(Tools.field(result, ".", 1));
                job.setTray(Tools.field(result, ".", 2));
                job.setPrinterLocation(location);
                job.setForm(docType);

                job.setDuplex("0");
                job.setDeleteDocument("1");
                job.setBlockOnPrint(true);
                sub = new EclipseSubroutine(
                        "PRINTER.GET.ESC.SEQ", 7);
                sub.setArg(0, Tools.field(result, ".", 1));
                // Argument 2 returns the page length. It is applied only when numeric, so an empty
                // or non-numeric reply keeps the job's default.
                sub.setArg(1, 134);
                sub.call();
                String pg_lgth = sub.getArg(2);

                if (Tools.isNumeric(pg_lgth))
                    job.setPageLength(Integer.valueOf(pg_lgth));
                job.print(this);
                ret_val = "OK";
            }

            // Finished
            closeWindow();
        } catch (Exception ex) {
            // On any failure the window stays open and ret_val keeps its previous value.
            ex.printStackTrace();
        }
    }

    /**
     * Selects the item select codes for the report's selection statement
     */
    private void selectCodes() {
        MultipleInputDialog dialog = new MultipleInputDialog("selectCodes",
                new Validation("C:VALID.PRD.SELECT", ""), "",
                "Product Select Codes", codes, 10, 8, true, "");
        dialog.showDialog(this);
        // The codes already chosen are passed in as the dialog's starting data, and its result
        // then replaces them whole.
        codes = dialog.getData();
    }

    /**
     * Selects the item buy lines to include in the report
     */
    private void selectBuyLines() {
        // When a table is chosen, its stored lines are loaded from WORK.MISC under the key
        // prefix~tableID. With no table chosen, the dialog edits the lines picked earlier in this
        // window.
        if (!buy_line_field.getID().equals("")) {
            buy_lines = Tools.readRecord("WORK.MISC", table_prefix + "~"
                    + buy_line_field.getID(), 1);
            // A missing record gives null, so an empty list is used and the dialog still opens.
            if (buy_lines == null)
                buy_lines = new EDynArray();
        }
        MultipleInputDialog dialog = new MultipleInputDialog("selectBuyLines",
                new Validation("S:VERF.BLNE.ID", ""), "",
                "Preload Manifest Buy Lines", buy_lines, 10, 8, true,
                table_prefix);
        dialog.showDialog(this);
        buy_lines = dialog.getData();

        // Reload the table now that the new record is stored
        loadTableData();
        // A new DataValidation is needed because the field keeps the list it was built with.
        // Without it, a table the dialog added would not show as a choice.
        buy_line_field.setValidation(new DataValidation(table_data));
    }

    // Vars
    private String ret_val = "";
    private Manifest manifest;
    private InputField sort_by_field, print_weight_field, buy_line_field;
    /**
     * Buy lines and codes start empty so that doPrint and the dialogs never get null.
     */
    private EDynArray table_data, buy_lines = new EDynArray(), codes = new EDynArray();

    // Private vars
    private String table_prefix;

    private static final Logger LOGGER = Logger.getLogger(PreloadManifestReport.class);
}
