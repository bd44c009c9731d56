/*
 * Fills a print dialog for a columnated report. It sends the report's column, sort and selection
 * data, together with the chosen printer, orientation and page size, to ODBC.RPT.CALC.PAGES and
 * copies the returned title, location, page counts and options into the inherited fields. getData
 * runs again whenever the printer, orientation, page width or page length changes, so the page
 * counts follow those choices. Edits to the start and end page are checked against each other and
 * against the total.
 */
package com.obnedor.reports;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

/**
 * Dialog allowing the user to specify how to print a columnated report.
 */
public class ColumnatedReportPrintDialog extends ReportPrintDialog {
    /**
     * Instantiates a new dialog for printing a columnated report.
     * 
     * @param doc_id doc id of the report
     * @param col_data column data of the report
     * @param sort_opts sort options of the report
     * @param addl_sel additional selection criteria of the report
     */
    public ColumnatedReportPrintDialog(String doc_id, EDynArray col_data, EDynArray sort_opts, EDynArray addl_sel) {
        // The report's column, sort and selection arrays are kept as given and sent again on every
        // recalculation.
        super(doc_id);
        this.col_data = col_data;
        this.sort_opts = sort_opts;
        this.addl_sel = addl_sel;
    }

    /**
     * Calls ODBC.RPT.CALC.PAGES and fills the dialog fields from its result.
     */
    @Override
    public void getData() {
        try {
            // Arguments 0 to 7 are inputs, and argument 8 returns the result array read below.
            EclipseSubroutine sub = new EclipseSubroutine("ODBC.RPT.CALC.PAGES", 9);
            sub.setArg(0, this.doc_id);
            sub.setArg(1, this.printer_field.getID());
            sub.setArg(2, this.orientation_field.getID());
            sub.setArg(3, this.col_data);
            sub.setArg(4, this.sort_opts);
            sub.setArg(5, this.addl_sel);
            sub.setArg(6, this.page_width_field.getID());
            sub.setArg(7, this.page_length_field.getID());
            sub.call();
            EDynArray data = new EDynArray(sub.getArg(8));
            setTitle(data.get(1).toString());
            this.location_field.setValue(data.get(2).toString());
            this.page_width_field.setValue(data.get(3).toString());
            this.page_length_field.setValue(data.get(4).toString());
            this.form_field.setValue(data.get(5).toString());
            // Flags in attributes 6, 8 and 9 become check-box states through Tools.uniBoolean.
            this.duplex_box.setSelected(Tools.uniBoolean(data.get(6)));
            this.fax_data = data.get(7);
            this.purge_box.setSelected(Tools.uniBoolean(data.get(8)));
            this.suppress_ff_box.setSelected(Tools.uniBoolean(data.get(9)));
            this.total_pages_field.setValue(data.get(10).toString());
            this.start_page_field.setValue(data.get(11).toString());
            this.end_page_field.setValue(data.get(12).toString());
            this.header_lines = data.get(13).toString();
            // Attribute 14 is not read; attribute 15 supplies the location choices.
            this.location_validation.setDataList(data.get(15));
            // Copies reset to 1 on every recalculation.
            this.copies_field.setValue("1");
            // An empty or P orientation becomes Portrait, and any other value becomes Landscape.
            if(data.toString(16).equals("") || data.toString(16).equals("P")) {
            	this.orientation_field.setID("P");
            	this.orientation_field.setDisplayString("Portrait");
            } else {
            	this.orientation_field.setID("L");
            	this.orientation_field.setDisplayString("Landscape");
            }
            setPrinterValidation();
            // A printer is picked for the location only when user PDF output is off.
            if (!this.userPDFEnabled)
                pickPrinterForLocation();
            
            // Line spacing comes from attribute 17 only when forms are enabled; otherwise it is
            // fixed at 1.
            if(this.use_eclipse_forms)
            	this.lineSpacingField.setValue(data.toString(17)); 
            else 
            	this.lineSpacingField.setValue("1");
            
        } catch (Exception e) {
            String msg = "Error encountered while calling ODBC.RPT.CALC.PAGES.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    @Override
    protected EButton createButton(String name, char mnemonic) {
        return super.createButton(name, mnemonic);
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        // The parent handles the event first, and the page-range checks below may then undo the
        // change.
        super.inputValueChanged(evt);
        if (src.equals(this.start_page_field)) {
            // A start page above the end page, such as start 5 with end 3, brings back the
            // previous start value and refocuses the field.
            if (this.start_page_field.getLongValue() > this.end_page_field.getLongValue()) {
                String message = "Cannot set the start page > the end page.";
                EclipseOptionPane.showErrorMessage("inputValueChanged(1)", this, message);
                this.start_page_field.setValue(evt.getOldID());
                this.start_page_field.requestFocus();
            }
        } else if (src.equals(this.end_page_field)) {
            if (this.start_page_field.getLongValue() > this.end_page_field.getLongValue()) {
                String message = "Cannot set the end page < the start page.";
                EclipseOptionPane.showErrorMessage("inputValueChanged(2)", this, message);
                this.end_page_field.setValue(evt.getOldID());
                this.end_page_field.requestFocus();
            } else if (this.end_page_field.getLongValue() > this.total_pages_field.getLongValue()) {
                String message = "Cannot set the end page > the total number of pages.";
                EclipseOptionPane.showErrorMessage("inputValueChanged(3)", this, message);
                this.end_page_field.setValue(evt.getOldID());
                this.end_page_field.requestFocus();
            }
        } else if (src.equals(this.printer_field) || src.equals(this.page_length_field) || src.equals(this.page_width_field) || src.equals(this.orientation_field)) {
            if (src.equals(this.printer_field))
                this.fax_data = new EDynArray("");
            getData();
        }
    }

    private EDynArray col_data;

    private EDynArray sort_opts;

    private EDynArray addl_sel;

    private static final String CLASS_NAME = ColumnatedReportPrintDialog.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
