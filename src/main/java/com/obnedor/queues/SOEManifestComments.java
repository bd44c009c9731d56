/*
 * Shows a manifest's comment text for editing, beside a column of comment-type check boxes that
 * are disabled and only displayed. Edits set a changed flag; the File menu's Save item or the
 * prompt on closing copies the text into return_comments and sets the return value to OK. Callers
 * read the results through getComments and getReturnValue; nothing is written to a manifest here.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SOEManifestComments extends ContentPane {

    /**
     * org_comments seeds the text area in initContent; view_only decides whether closing can
     * prompt to save.
     */
    public SOEManifestComments(String manifest_id, String org_comments, boolean view_only) {

        comments = org_comments;
        this.view_only = view_only;
        this.manifest_id = manifest_id;
    }

    public void initContent() {
        comment_field = new TextAreaInput("commentInput", 10, 35);
        comment_field.addInputChangeListener(new InputChangeListener() {
            public void inputValueChanged(InputChangeEvent e) {
                changed = true;
            }
        });
        addViewOnlyComponent(comment_field);
        comment_field.setID(comments);

        // Seven rows, one for each check box added below.
        JPanel p = new JPanel(new GridLayout(7, 1));
        EclipseCheckBox box = new EclipseCheckBox("restrictedCheckBox", "Restricted");
        box.setEnabled(false);
        p.add(box);

        box = new EclipseCheckBox("hiddenCheckBox", "Hidden");
        box.setEnabled(false);
        p.add(box);

        box = new EclipseCheckBox("bidCheckBox", "Bid");
        box.setEnabled(false);
        p.add(box);

        box = new EclipseCheckBox("pickTicketCheckBox", "Pick Ticket");
        box.setEnabled(false);
        p.add(box);

        box = new EclipseCheckBox("AcknowledgeCheckBox", "Acknowledge");
        box.setEnabled(false);
        p.add(box);

        box = new EclipseCheckBox("PackageSlipCheckBox", "Package Slip");
        box.setEnabled(false);
        p.add(box);

        box = new EclipseCheckBox("InvoiceCheckBox", "Invoice");
        box.setEnabled(false);
        p.add(box);

        p.setBorder(BorderFactory.createTitledBorder("Comment Types"));

        JPanel cp = new JPanel(new BorderLayout());
        cp.add(comment_field, BorderLayout.CENTER);
        cp.setBorder(BorderFactory.createTitledBorder("Comments"));

        setLayout(new BorderLayout());

        EclipseStatusBar bar = new EclipseStatusBar();
        // The status bar splits its width 40/60 between the manifest ID and the view-only label.
        bar.add("Manifest ID : ", new JLabel(manifest_id), .4);
        bar.add("", getViewOnlyLabel(), .6);

        add(cp, BorderLayout.CENTER);
        add(p, BorderLayout.WEST);
        add(bar, BorderLayout.SOUTH);

        setTitle("Shipping Manifest Comments - " + manifest_id);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Exit")) {
            closeWindow();
        } else if (e.getActionCommand().equals("Save") && changed) {
            return_comments = comment_field.getID();
            ret_val = "OK";
            changed = false;
        }
    }

    /**
     * View-only windows close at once. Otherwise an unsaved edit brings a save prompt: Yes keeps
     * the text and closes, No closes with an empty return value, and any other answer keeps the
     * window open.
     */
    public boolean windowCloseAllowed() {
        if (view_only)
            return true;
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                return_comments = comment_field.getID();
                ret_val = "OK";
                changed = false;
                return true;
            } else if (op == EclipseOptionPane.NO_OPTION) {
                ret_val = "";
                return true;
            } else
                return false;
        } else
            return true;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * The File menu supplies the Save and Exit commands that actionPerformed handles; the pane has
     * no buttons of its own.
     */
    public Component[] getExternalMenus() {
        EMenu[] menu = new EMenu[1];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
        menu[0].addSeparator();
        menu[0].addExitItem(this);
        return menu;
    }

    public String getComments() {
        return return_comments;
    }

    public String getReturnValue() {
        return ret_val;
    }

    private String ret_val = "";
    private TextAreaInput comment_field;
    private boolean changed;
    private String comments;
    private String manifest_id;
    /**
     * Empty until a save, so a caller reading it after a window closed without saving gets an
     * empty string.
     */
    private String return_comments = "";

}
