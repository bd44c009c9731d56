/*
 * Builds a form for a tracker project time report: a tracker ID plus programming, Q/A and
 * documentation inputs, each paired with a type field that chooses between that group list,
 * message groups or user IDs. During setup a backend subroutine supplies the three group lists
 * that become the default validations of the group inputs. Changing a type field swaps the label,
 * validation and multiple-entry mode of the input beside it. Running the report requires a tracker
 * ID and at least one filled group input, then opens a suggestion table window.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Report for tracker project times.
 */
public class TrackerTimeInquiry extends ContentPane implements InputChangeListener {
	private static final Logger LOGGER = Logger.getLogger(TrackerTimeInquiry.class);

    private SingleMultiField tracker_field;
    private SingleMultiField pg_field;
    private SingleMultiField doc_field;
    private SingleMultiField qa_field;

    /**
     * Type selectors; each one drives the label and validation of the group field next to it
     * through inputValueChanged.
     */
    private SingleMultiField pg_val_field;
    private SingleMultiField doc_val_field;
    private SingleMultiField qa_val_field;

    private JLabel doc_label;
    private JLabel pg_label;
    private JLabel qa_label;

    /**
     * Group validations built from the SELECT.PG.GROUP results; they stay null if that call fails,
     * and inputValueChanged puts them back when a selector returns to its group option.
     */
    private DataValidation doc_val;
    private DataValidation pg_val;
    private DataValidation qa_val;

    /**
     * Builds the tracker and group inputs and the report buttons.
     */
    public void initContent() {
        //Create components
        tracker_field = new SingleMultiField(new CallTrackingValidation(this), -1, true);
        tracker_field.setPreferredWidth(12);
        // Group fields start without validation; setFieldValidation installs it after the panels
        // are laid out.
        pg_field = new SingleMultiField(null, -1, true);
        doc_field = new SingleMultiField(null, -1, true);
        qa_field = new SingleMultiField(null, -1, true);
        // The option strings named here are the same ones matched in inputValueChanged and passed
        // on to the report table.
        pg_val_field = new SingleMultiField(new DataValidation(",PG Groups,Message Groups,User ID"), -1, true);
        doc_val_field = new SingleMultiField(new DataValidation(",DOC Groups,Message Groups,User ID"), -1, true);
        qa_val_field = new SingleMultiField(new DataValidation(",Q/A Groups,Message Groups,User ID"), -1, true);
        pg_val_field.setPreferredWidth(10);
        pg_field.setPreferredWidth(15);
        doc_val_field.setPreferredWidth(10);
        doc_field.setPreferredWidth(15);
        qa_field.setPreferredWidth(15);
        qa_val_field.setPreferredWidth(10);

        //Create labels
        doc_label = new JLabel("Documentation Group");
        pg_label = new JLabel("Programming Group  ");
        qa_label = new JLabel("Q/A Group          ");

        // Defaults are set before the listeners are attached, so they do not pass through
        // inputValueChanged and the labels keep the padded texts above.
        pg_val_field.setValue("PG Groups");
        doc_val_field.setValue("DOC Groups");
        qa_val_field.setValue("Q/A Groups");

        pg_val_field.addInputChangeListener(this);
        doc_val_field.addInputChangeListener(this);
        qa_val_field.addInputChangeListener(this);
        
        //Create input panels
        InputPanel tk_p = new InputPanel();
        tk_p.add("Tracker ID", tracker_field);
        
        InputPanel fp = new InputPanel();

        fp.add(new JSeparator(JSeparator.HORIZONTAL));
        
        // Each box is one row: type label, selector, prompt label, group field.
        fp.add(createBox("Programming", pg_label, pg_val_field, pg_field));
        fp.add(createBox("Q/A", qa_label, qa_val_field, qa_field));
        fp.add(createBox("Documentation", doc_label, doc_val_field, doc_field));

        setLayout(new BorderLayout());
        add(tk_p, BorderLayout.NORTH);
        add(fp, BorderLayout.CENTER);
        // Runs a blocking backend call while the form is being built; a failure is only logged and
        // the form still opens.
        setFieldValidation();        
        
        JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));        
        bp.add(new EButton("", "Run Report", 'R', this));
        bp.add(new EButton("", "Cancel", 'C', this));

        add(bp, BorderLayout.SOUTH);        
        setTitle("Project Time Inquiry");        
    }

    /**
     * The labels keep their natural width (weightx 0) while the two inputs share the spare space
     * (weightx 1).
     */
    private JPanel createBox(String big_title, JLabel prompt, Component c1, Component c2) {
        JPanel p = new JPanel(new GridBagLayout());

        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.0;
        p.add(new JLabel("Validation Type"), gc);

        gc.gridx++;
        gc.weightx = 1.0;
        p.add(c1, gc);

        gc.gridx++;
        gc.weightx = 0.0;
        p.add(prompt, gc);

        gc.gridx++;
        gc.weightx = 1.0;
        // gridwidth is set last, so only c2 spans two columns.
        gc.gridwidth = 2;
        p.add(c2, gc);

        p.setBorder(BorderFactory.createTitledBorder(big_title));

        return p;
    }

    /**
     * The subroutine returns three results in the order Q/A, PG, documentation, which differs from
     * the order the boxes are shown; each carries codes in attribute 1 and descriptions in
     * attribute 2.
     */
    private void setFieldValidation() {
    	EclipseSubroutine
        sub = new EclipseSubroutine("SELECT.PG.GROUP",3);
        try {
            sub.call();

            EDynArray qa = new EDynArray(sub.getArg(0));
            EDynArray pg = new EDynArray(sub.getArg(1));
            EDynArray docs = new EDynArray(sub.getArg(2));
            EDynArray qa_tbl, docs_tbl, pg_tbl;

            qa_tbl = new EDynArray();
            // Rows are 1-based: with two codes A and B, row 1 holds A and its description, row 2
            // holds B and its description; with no codes, count is 0 and the table stays empty.
            for (int i = 1, count = qa.dcount(1); i <= count; i++) {
                qa_tbl.set(1, i, 1, qa.get(1, i).toString());
                qa_tbl.set(1, i, 2, qa.get(2, i).toString());
            }

            // The code list is passed twice along with the two-column table of codes and
            // descriptions.
            qa_val = new DataValidation(qa.get(1), qa.get(1), qa_tbl);
            qa_field.setValidation(qa_val);

            docs_tbl = new EDynArray();
            for (int i = 1, count = docs.dcount(1); i <= count; i++) {
                docs_tbl.set(1, i, 1, docs.get(1, i).toString());
                docs_tbl.set(1, i, 2, docs.get(2, i).toString());
            }

            doc_val = new DataValidation(docs.get(1), docs.get(1), docs_tbl);
            doc_field.setValidation(doc_val);

            pg_tbl = new EDynArray();
            for(int i = 1, count = pg.dcount(1); i <= count; i++) {
                pg_tbl.set(1, i, 1, pg.get(1,i).toString());
                pg_tbl.set(1, i, 2, pg.get(2,i).toString());
            }

            pg_val = new DataValidation(pg.get(1), pg.get(1), pg_tbl);
            pg_field.setValidation(pg_val);
        } catch(Exception ex) {
            LOGGER.error("Failed to complete call to subroutine SELECT.PG.GROUP.", ex);
        }
    }

    /**
     * Dispatches on the action command; any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Run Report"))
            runReport();
        else if (e.getActionCommand().equals("Cancel"))
            closeWindow();
    }

    private void runReport() {
        // getID is compared with the empty string, so a blank tracker ID stops the report and
        // returns focus to that field.
        if (tracker_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReport1", this, "Please enter a tracker ID");
            tracker_field.requestFocus();
            return;
        }

        // Runs only if at least one of the three group inputs is filled; the type selectors are
        // not checked.
        if (pg_field.getID().equals("") && doc_field.getID().equals("") && qa_field.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("runReport2", this, "One of the group field must not be empty");
            return;
        }

        // Inputs are valid, run the report
        EDynArray user_types = new EDynArray();
        // Type choices are packed as attributes 1 to 3 in the order PG, Q/A, DOC, while the group
        // IDs go to the table in the order PG, DOC, Q/A.
        user_types.set(1, pg_val_field.getID());
        user_types.set(2, qa_val_field.getID());
        user_types.set(3, doc_val_field.getID());

        TrackerTimeSuggestionTable table = new TrackerTimeSuggestionTable(tracker_field.getID(), user_types, pg_field.getID(), doc_field.getID(), qa_field.getID());
        EclipseWindowController.createWindow(this, table);
    }

    /**
     * Switches a group field's label and validation when its validation type changes.
     */
    public void inputValueChanged(InputChangeEvent e) {
        // Matches the new ID against the option strings of the selector that fired.
        String new_id = e.getNewID();
        
        if(e.getSource().equals(pg_val_field)) {
            // For the PG selector an empty ID also restores the group validation, and the field is
            // cleared after the branch whatever the ID.
            if(new_id.equals("PG Groups") || new_id.equals("")) {
                pg_label.setText("PG Group");
                pg_field.setValidation(pg_val);
                pg_field.setMultipleDialogTitle("");
            } else if (new_id.equals("Message Groups")) {
                pg_label.setText("Message Group");
                // Message group and user ID options each get a new Validation on every switch;
                // only the user ID option turns on multiple entry by giving a dialog title.
                pg_field.setValidation(new Validation("S:VERF.MSG.GROUP", "MCU"));
                pg_field.setMultipleDialogTitle("");
            } else if (new_id.equals("User ID")) {
                pg_label.setText("User ID");
                pg_field.setValidation(new Validation("INITIALS", "MCU"));
                pg_field.setMultipleDialogTitle("Users");
            }
            pg_field.setValue("");
            // revalidate is called because the secondary button may have been added or removed and
            // the label text changed.
            pg_field.revalidate();
        } else if (e.getSource().equals(qa_val_field)) {
            // Here the field is cleared only inside a matched branch; an ID that matches no option
            // leaves the label, value and validation as they were.
            if (new_id.equals("Q/A Groups")) {
                qa_label.setText("Q/A Group");
                qa_field.setValue("");
                qa_field.setValidation(qa_val);
                qa_field.setMultipleDialogTitle("");
            } else if (new_id.equals("Message Groups")) {
                qa_label.setText("Message Group");
                qa_field.setValue("");
                qa_field.setValidation(new Validation("S:VERF.MSG.GROUP", "MCU"));
                qa_field.setMultipleDialogTitle("");
            } else if (new_id.equals("User ID")) {
                qa_label.setText("User ID");
                qa_field.setValue("");
                qa_field.setValidation(new Validation("INITIALS", "MCU"));
                qa_field.setMultipleDialogTitle("Users");
            }
            qa_field.revalidate();
        } else if (e.getSource().equals(doc_val_field)) {
            if(new_id.equals("DOC Groups")) {
                doc_label.setText("Documentation Group");
                doc_field.setValue("");
                doc_field.setValidation(doc_val);
                doc_field.setMultipleDialogTitle("");
            } else if (new_id.equals("Message Groups")) {
                doc_label.setText("Message Group");
                doc_field.setValue("");
                doc_field.setValidation(new Validation("S:VERF.MSG.GROUP", "MCU"));
                doc_field.setMultipleDialogTitle("");
            } else if (new_id.equals("User ID")) {
                doc_label.setText("User ID");
                doc_field.setValue("");
                doc_field.setValidation(new Validation("INITIALS", "MCU"));
                doc_field.setMultipleDialogTitle("Users");
            }
            doc_field.revalidate();
        }
    }    
    
    /**
     * InputField whose multiple-entry mode can be switched on and off at runtime; allow_multiples,
     * multi_title, display_list, multiple_input_dialog and validation are inherited state.
     */
    private class SingleMultiField extends InputField {
        public SingleMultiField(Validation val, int col, boolean aln) {
            super("SingleMultiField", val, col, aln);
        }

        /**
         * Enables multiple input through a dialog when a title is given,
         * otherwise turns it off.
         */
        public void setMultipleDialogTitle(String multiple_input_title) {
            // A null or empty title turns multiple entry off.
            if ((multiple_input_title != null) && (!multiple_input_title.equals(""))) {
                allow_multiples = true;
                multi_title = multiple_input_title;
                // The display list is replaced each time multiple entry is turned on, so earlier
                // entries are dropped.
                display_list = new EDynArray();
                // The dialog takes the field's current validation, so setValidation must be called
                // before this method, as inputValueChanged does.
                multiple_input_dialog = new MultipleInputDialog("SingleMultiField", multi_title, validation);
                multiple_input_dialog.setFileCode("");
                addSecondaryButton();
            } else {
                allow_multiples = false;
                // Stores the given title unchanged, which is null or empty in this branch.
                multi_title = multiple_input_title;
                removeSecondaryButton();
            }
        }
    }
}
