/*
 * Merges the tickets of another manifest into the current one. The user types a source manifest
 * ID, and inputValueChanged loads it. It rejects the current manifest's own ID or an unknown ID,
 * shows the source's branch, ship via, ship date and ticket count, and enables Begin only when the
 * source is not locked. Begin runs merge, which asks whether to consolidate stops and then calls
 * the JAVA.MANIFEST.MERGE subroutine inside a processing dialog. On a successful merge the current
 * manifest's record is replaced by the one returned, the return value becomes OK and the window
 * closes.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Manifest;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SOEManifestMerge extends ContentPane implements InputChangeListener {

    public SOEManifestMerge(Manifest manifest) {
        this.manifest = manifest;
    }

    public void initContent() {

        // The descriptive fields are read-only; only the manifest number is typed by the user.
        ship_via_field = new InputField("Ship Via", new Validation("SHIP.VIAS", "MCU"), -1, true);
        ship_via_field.setEditable(false);

        branch_field = new BranchInputField("Branch", 15, false);
        branch_field.setEditable(false);

        ticket_count_field = new NumberInput("ticketField");
        ticket_count_field.setEditable(false);

        manifest_field = new InputField("Manifest", new Validation("", "MCU"), -1, false);
        manifest_field.addInputChangeListener(this);
        manifest_field.setAsInitialIDField(true);

        ship_date_field = new DateInput("");
        ship_date_field.setEditable(false);

        InputPanel p = new InputPanel();
        p.add("Branch", branch_field);
        p.add("Ship Via", ship_via_field);
        p.add("Ship Date", ship_date_field);
        p.add("Ticket Count", ticket_count_field);

        p.setBorder(BorderFactory.createTitledBorder(""));

        InputPanel top = new InputPanel();
        top.add("From Manifest #", 'F', manifest_field);
        top.setBorder(BorderFactory.createTitledBorder(""));

        setLayout(new BorderLayout());

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        begin_button = new EButton("", "Begin", 'B', this);
        bottom.add(begin_button);
        bottom.add(new EButton("", "Exit", 'x', this));

        add(top, BorderLayout.NORTH);
        add(p, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setTitle("Shipping Manifest Merging - " + manifest.getID());
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Begin"))
            merge();
        else if (cmd.equals("Exit"))
            closeWindow();
    }

    public void inputValueChanged(InputChangeEvent e) {
        if (e.getSource().equals(manifest_field)) {
            String new_id = e.getNewID();
            // Using the current manifest's own ID disables Begin and clears the details.
            if (new_id.equals(manifest.getID())) {
                EclipseOptionPane.showErrorMessage("inputValueChanged1", this, "You can't merge a manifest into itself!");
                begin_button.setEnabled(false);
                clearInfo();
                return;
            }
            // merge_manifest holds the loaded source for merge to use later; each rejection path
            // below disables Begin so a rejected source cannot be merged.
            merge_manifest = new Manifest(new_id);
            // A null or empty record is treated as an invalid ID, and the source is dropped.
            if (merge_manifest.getRec() == null || merge_manifest.getRec().toString().equals("")) {
                Toolkit.getDefaultToolkit().beep();
                merge_manifest = null;
                EclipseOptionPane.showErrorMessage("inputValueChanged3", this
                              , "              Invalid manifest ID               ");
                manifest_field.selectAll();
                manifest_field.requestFocus();
                begin_button.setEnabled(false);
                clearInfo();
                return;
            }

            // A locked manifest still shows its details for reference, but Begin stays disabled so
            // it cannot be merged.
            if (merge_manifest.isLocked()) {
                EclipseOptionPane.showMessageDialog("inputValueChanged4", this, "Manifest " +
                        new_id + " is locked !");
                branch_field.setValue(merge_manifest.getField(3));
                ship_date_field.setID(merge_manifest.getField(2).toString());
                ship_via_field.setValue(merge_manifest.getField(1));
                EDynArray tickets = merge_manifest.getField(15);
                // dcount(1) is taken on a new array built from field 15's text after the character
                // substitution.
                tickets = new EDynArray(tickets.toString().replace('\u00FC', '\u00FD'));
                ticket_count_field.setValue("" + tickets.dcount(1));
                manifest_field.requestFocus();
                begin_button.setEnabled(false);
                return;
            }
            begin_button.setEnabled(true);
            branch_field.setValue(merge_manifest.getField(3));
            ship_date_field.setID(merge_manifest.getField(2).toString());
            ship_via_field.setValue(merge_manifest.getField(1));
            EDynArray tickets = merge_manifest.getField(15);
            tickets = new EDynArray(tickets.toString().replace('\u00FC', '\u00FD'));
            ticket_count_field.setValue("" + tickets.dcount(1));
        }
    }

    /**
     * Leaves the manifest number itself untouched so the user can correct it.
     */
    private void clearInfo() {
        branch_field.setValue("");
        ship_date_field.setValue("");
        ship_via_field.setValue("");
        ticket_count_field.setValue("");
    }

    private void merge() {
        if (merge_manifest == null)
            return;

        // The whole exchange runs inside this Runnable, which showProcessingDialog receives below
        // along with the dialog text.
        final Runnable r = new Runnable() {
            public void run() {
                String consolidate = "";
                String msg = "Do you want to orders for the same customers, entities, or addresses to deliver to the same stop?";
                int retVal = EclipseOptionPane.showYesNoCancelDialog("combine_entities", SOEManifestMerge.this, msg);
                // Yes passes 1 and No passes 0 as the consolidation flag; Cancel returns before
                // the subroutine is called.
                if (retVal == EclipseOptionPane.YES_OPTION) {
                    consolidate = "1";
                } else if (retVal == EclipseOptionPane.NO_OPTION) {
                    consolidate = "0";
                } else if (retVal == EclipseOptionPane.CANCEL_OPTION) {
                    return;
                }

                // The subroutine takes six arguments. Argument 0 carries the current record in and
                // the updated record out, 1 and 2 are the target and source IDs, and 5 is the
                // consolidation flag. On return, 3 holds the merged ticket count and 4 an error
                // message.
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.MANIFEST.MERGE", 6
                        , manifest.getSessionID());

                sub.setArg(0, manifest.getRec());
                sub.setArg(1, manifest.getID());
                sub.setArg(2, merge_manifest.getID());
                sub.setArg(5, consolidate);
                try {
                    sub.call();
                    String err_msg = sub.getArg(4);
                    String load_ct = sub.getArg(3);
                    String rec = sub.getArg(0);
                    // An error message takes precedence over the count; with no error and a count
                    // of zero nothing is shown and the window stays open.
                    if (!err_msg.equals("")) {
                        EclipseOptionPane.showErrorMessage("merge", SOEManifestMerge.this,
                                err_msg);
                    } else {
                        if (Tools.uniInt(load_ct) > 0) {
                            EclipseOptionPane.showMessageDialog("merge1", SOEManifestMerge.this,
                                    load_ct + " ticket(s) have been merged into " + manifest.getID());
                            ret_val = "OK";
                            // The record is replaced only after a positive count, so the caller
                            // sees the merged record through the same Manifest object it passed
                            // in.
                            manifest.setRec(new EDynArray(rec));
                            closeWindow();
                        }
                    }
                } catch (Exception ex) {
                    // Failures are only logged; the user gets no message and the window stays
                    // open.
                    LOGGER.error("Failed to complete call to subroutine JAVA.MANIFEST.MERGE.", ex);
                }
            }
        };

        EclipseOptionPane.showProcessingDialog("merge2", this, "              Merging tickets ....            "
                , getTitle(), r);
    }

    public String getReturnValue() {
        return ret_val;
    }


    /**
     * manifest is the merge target and is updated in place; merge_manifest is the source chosen in
     * the input field.
     */
    private Manifest manifest;
    private Manifest merge_manifest;
    private String ret_val = "";
    private BranchInputField branch_field;
    private InputField ship_via_field;
    private DateInput ship_date_field;
    private NumberInput ticket_count_field;
    private InputField manifest_field;
    private EButton begin_button;

    private static final Logger LOGGER = Logger.getLogger(SOEManifestMerge.class);
}
