package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseDialogContentPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the problem or the solution of one revision of a tracker, in place in the tracking log.
 * The revision's values sit at value position pos of the revision attributes: 91 problem, 93
 * solution, 103 location, 102 status (subvalue 1) and non-issue flag (subvalue 2); the texts are
 * stored lowered one level, as the Q/A notes (92) are.
 * Returns "OK" when the log was changed, "NO CHANGE" when OK was pressed without a change, and
 * "CANCEL" otherwise.
 */
public class NewRevisionDialog extends ContentPane implements EclipseDialogContentPane
{
    /** Edit mode: the solution with its location, status and non-issue flag. */
    public static final int SOLUTION = 1;

    private static final String OK = "OK", NO_CHANGE = "NO CHANGE", CANCEL = "CANCEL";

    private final int pos;
    private final TrackingLog tracking_log;
    private final int mode;
    private final boolean is_new;

    private TextAreaInput text_area;
    private InputField location_field;
    private InputField status_field;
    private EclipseCheckBox non_issue_box;

    public NewRevisionDialog(int pos, TrackingLog tracking_log, int mode, boolean is_new)
    {
        this.pos = pos;
        this.tracking_log = tracking_log;
        this.mode = mode;
        this.is_new = is_new;
        setReturnValue(CANCEL);
    }

    @Override
    public void initContent()
    {
        boolean editable = !tracking_log.isViewOnly();
        String label_text = (mode == SOLUTION) ? "Solution" : "Problem";

        text_area = new TextAreaInput("revision_area", 8, 65);
        text_area.setID(Tools.raise(tracking_log.getField(textField(), pos)));
        text_area.setEditable(editable);

        JPanel text_panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(label_text);
        label.setDisplayedMnemonic(label_text.charAt(0));
        label.setLabelFor(text_area);
        text_panel.setBorder(new LabelBorder(text_panel, label, LabelBorder.TOP_CENTER));
        text_panel.add(text_area, BorderLayout.CENTER);

        JPanel main = new JPanel(new BorderLayout());
        main.add(text_panel, BorderLayout.CENTER);

        if (mode == SOLUTION) {
            location_field = new InputField("location_field", null, -1, true);
            location_field.setPreferredWidth(20);
            location_field.setValue(tracking_log.getField(103, pos).toString());
            location_field.setEditable(editable);
            status_field = new InputField("status_field", null, -1, true);
            status_field.setPreferredWidth(20);
            status_field.setValue(tracking_log.getField(102, pos, 1).toString());
            status_field.setEditable(editable);
            non_issue_box = new EclipseCheckBox("non_issue_box", "Non-Issue");
            non_issue_box.setValue(tracking_log.getField(102, pos, 2).toString());
            non_issue_box.setEnabled(editable);

            InputPanel p = new InputPanel();
            p.add("Location", location_field);
            p.add("Status", status_field);
            p.add("", non_issue_box);
            main.add(p, BorderLayout.SOUTH);
        }

        JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bp.add(new EButton("", "OK", 'O', this));
        bp.add(new EButton("", "Cancel", 'C', this));

        setLayout(new BorderLayout());
        add(main, BorderLayout.CENTER);
        add(bp, BorderLayout.SOUTH);

        setTitle((is_new ? "New Revision " : "Revision ") + label_text + " - " + tracking_log.getID());
    }

    private int textField()
    {
        return (mode == SOLUTION) ? 93 : 91;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("OK")) {
            setReturnValue(store() ? OK : NO_CHANGE);
            closeWindow();
        } else if (cmd.equals("Cancel")) {
            setReturnValue(CANCEL);
            closeWindow();
        }
    }

    /**
     * Writes the changed values into the log; a view-only log is never written.
     * @return true if anything changed
     */
    private boolean store()
    {
        if (tracking_log.isViewOnly())
            return false;

        boolean changed = false;
        String text = Tools.lower(text_area.getID());
        if (!text.equals(tracking_log.getField(textField(), pos).toString())) {
            tracking_log.setField(textField(), pos, text);
            changed = true;
        }
        if (mode == SOLUTION) {
            if (!location_field.getID().equals(tracking_log.getField(103, pos).toString())) {
                tracking_log.setField(103, pos, location_field.getID());
                changed = true;
            }
            if (!status_field.getID().equals(tracking_log.getField(102, pos, 1).toString())) {
                tracking_log.setField(102, pos, 1, status_field.getID());
                changed = true;
            }
            if (!non_issue_box.getValue().equals(tracking_log.getField(102, pos, 2).toString())) {
                tracking_log.setField(102, pos, 2, non_issue_box.getValue());
                changed = true;
            }
        }
        return changed;
    }
}
