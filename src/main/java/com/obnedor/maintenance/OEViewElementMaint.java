/*
 * A Swing maintenance screen for OE.VIEW.ELEMENTS records. Entering an ID makes display read the
 * record into the input fields, and getData rebuilds the record from those fields when it is
 * saved. Every edit outside the ID field sets the shared changed flag. windowCloseAllowed checks
 * that flag before another record is loaded, New, Next Item, Copy or Close, and it saves through
 * updateEdit. Locking, saving, deleting, undo and closing call named server subroutines and read
 * their results and error text from fixed argument slots. A "Dictionary Information Only" box
 * decides which group of fields is editable.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The screen registers itself as the InputChangeListener of each input it builds and as the
 * listener of each menu item, so inputValueChanged receives field edits and actionPerformed
 * receives menu commands.
 */
public class OEViewElementMaint extends ContentPane implements InputChangeListener {
    public OEViewElementMaint() {
        // An empty initial ID means frameOpened opens in ID-only mode and waits for the user to
        // type an ID.
        this("", false);
    }

    /**
     * @param initial_id id to display when screen first loads
     * @param view_only if <CODE>true</CODE> the window will be in view only mode
     */
    public OEViewElementMaint(String initial_id, boolean view_only) {
        this.initial_id = initial_id;
        this.view_only = view_only;
        // init_vo keeps the mode requested at construction. display resets to it at the start of
        // each load, before lockRecord may switch the current record to view only.
        init_vo = view_only;
    }

    public void frameOpened(EclipseFrameEvent e) {
        // With no initial ID, only the ID input is usable. Otherwise the record loads at once,
        // with an empty old ID because there is no earlier value to restore.
        if (initial_id == null || initial_id.toString().equals("")) {
            id_field.requestFocus();
            setIDOnly(true);
        } else {
            display(initial_id, "");
        }
    }

    /**
     * The four data panels are stacked in grid rows 0 to 3 at full horizontal weight. The ID panel
     * sits above them and the status bar below.
     */
    public void initContent() {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.gridx = 0;
        p.add(createDictInfoPanel(), gc);
        gc.gridy++;
        p.add(createNonDictPanel(), gc);
        gc.gridy++;
        p.add(createDispInfoPanel(), gc);
        gc.gridy++;
        p.add(createUpdInfoPanel(), gc);
        
        setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);
        add(createIDPanel(), BorderLayout.NORTH);
        add(createStatusBar(), BorderLayout.SOUTH);
        
        this.setTitle("Order Entry View Element Maintenance");
    }

    public boolean hasExternalMenus(){return true;}

    /**
     * The item labels here are the exact strings that actionPerformed compares, so renaming an
     * item needs the same change there.
     */
    public Component[] getExternalMenus(){
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File",'F',this,this);	
        menus[0].addItem("New", KeyEvent.VK_N, 0, this, true, false);
        menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
        menus[0].addItem("Copy", KeyEvent.VK_C, 0, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Close", 108, KeyEvent.VK_L, this, true, true);
        menus[0].addItem("Undo", KeyEvent.VK_U, KeyEvent.VK_U, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Maintenance Log", KeyEvent.VK_M, 0, this, false, true);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    /**
     * Starts from old_data, the record as last loaded, so that attributes no field shows are
     * written back unchanged. Only the listed attributes are overwritten from the fields.
     */
    private EDynArray getData() {
        EDynArray data = new EDynArray(old_data.toString());
        // In dictionary mode attribute 5 holds the three dictionary parts joined by "~". For
        // example, file F, dictionary D and key LD give "F~D~LD".
        if (dict_only_box.isSelected())
            data.set(5, file_field.getID() + "~" + dict_field.getID() + "~" + dict_key_field.getID());
        data.set(1, desc_field.getID());
        data.set(9, verf_field.getID());
        data.set(11, multi_line_box.getValue());
        data.set(13, ovrd_flag_box.getValue());
        data.set(20, comment_box.getValue());
        data.set(10, conv_field.getID());
        data.set(14, dec_field.getID());
        data.set(12, just_field.getID());
        data.set(3, disp_sub_field.getID());
        // Attribute 5 is written a second time here whenever the file field is empty. It then
        // takes the display parameter instead. Because this runs after the dictionary write, an
        // empty file ID with the box checked replaces "~D~LD" with the parameter text.
        if (file_field.getID().equals(""))
            data.set(5, disp_param_field.getID());
        data.set(6, upd_sub_field.getID());
        data.set(8, upd_param_field.getID());
        data.set(16, dict_only_box.getValue());
        return data;
    }

    /**
     * Loads new_id into every field. old_id is the value put back in the ID field when the record
     * is missing and the load is refused.
     */
    private void display(String new_id, String old_id) {
        setViewOnly(init_vo);
        EDynArray data = Tools.readRecord("OE.VIEW.ELEMENTS", new_id);

        if (data == null) {
            // A missing record is accepted only when newItem has set the "New Item" label.
            // Otherwise the ID field reverts to old_id and nothing else changes.
            if (!new_item_label.getText().equals("New Item")) {
                EclipseOptionPane.showErrorMessage("display", this, "               "+new_id+" does not exist !              ");
                id_field.setValue(old_id);
                return;
            }
            
            data = new EDynArray();
        }

        // When the lock is refused, this record is shown read-only. The setViewOnly(init_vo) call
        // at the top of the next display puts the requested mode back.
        if (! lockRecord(new_id)) setViewOnly(true);

        boolean dict_only = data.toBoolean(16);

        // old_data must be set before any later save, because getData builds on it.
        old_data.setValue(data.toString());
        String dict_id1 = Tools.field(data.toString(5), "~", 1);
        String dict_id2 = Tools.field(data.toString(5), "~", 2);
        String dict_id3 = Tools.field(data.toString(5), "~", 3);

        id_field.setValue(new_id);
        if (dict_only) {
            file_field.setValue(dict_id1);
            // Points the shared dictionary validation at the loaded file by appending its ID. This
            // happens before the dictionary value is set.
            dict_val.setValidationString("S:VERF.DICT," + dict_id1);
            dict_field.setValue(dict_id2);
            dict_key_field.setValue(dict_id3);
        }
        multi_line_box.setValue(data.toString(11));
        ovrd_flag_box.setValue(data.toString(13));
        comment_box.setValue(data.toString(20));
        desc_field.setValue(data.toString(1));
        verf_field.setValue(data.toString(9));
        conv_field.setValue(data.toString(10));
        dec_field.setValue(data.toString(14));
        just_field.setValue(data.toString(12));
        disp_sub_field.setValue(data.toString(3));
        // The display parameter always receives attribute 5. For a dictionary-only record that is
        // the raw "file~dictionary~key" text. It stays on screen, because the clearDictOnly call
        // below passes false for clearing.
        disp_param_field.setValue(data.toString(5));
        upd_sub_field.setValue(data.toString(6));
        upd_param_field.setValue(data.toString(8));
        dict_only_box.setValue(data.toString(16));

        id_label.setText(new_id);
        // The PGM.VERSION key is the file name and the ID joined by "~". A missing row gives an
        // empty array, so the labels become blank instead of failing.
        EDynArray pgm_rec = Tools.readRecord("PGM.VERSION", "OE.VIEW.ELEMENTS~" + new_id);
        if (pgm_rec == null)
            pgm_rec = new EDynArray();
        open_label.setText(pgm_rec.toString(2));
        // Attribute 8, when present, is added to the version in brackets. For example, attribute 4
        // "3" with attribute 8 "2" shows "3[ 2 ]".
        if (!pgm_rec.toString(8).equals(""))
            version_label.setText(pgm_rec.toString(4) + "[ " + pgm_rec.toString(8) + " ]");
        else
            version_label.setText(pgm_rec.toString(4));
        // Leaves ID-only mode first, then sets which group is editable from the loaded check box.
        // Loaded values are kept.
        setIDOnly(false);
        clearDictOnly(dict_only_box.isSelected(), false);
    }

    /**
     * The subroutine field carries a Validation and the parameter field has none. Both join the
     * view-only and ID-only groups, so the mode switches lock them with the rest of the form.
     */
    private JPanel createUpdInfoPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        upd_sub_field = new InputField("Update Subroutine", new Validation("", "MCU"), -1, true);
        upd_sub_field.addInputChangeListener(this);
        upd_sub_field.setPreferredWidth(15);
        addViewOnlyComponent(upd_sub_field);
        addIDOnlyComponent(upd_sub_field);
        upd_param_field = new InputField("Update Subroutine Parameter", null, -1, true);
        upd_param_field.setPreferredWidth(15);
        upd_param_field.addInputChangeListener(this);
        addIDOnlyComponent(upd_param_field);
        addViewOnlyComponent(upd_param_field);
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        p.add(new JLabel("Subroutine"), gc);
        gc.weightx = 1.0;
        gc.gridx++;
        p.add(upd_sub_field, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        p.add(new JLabel("Parameter"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(upd_param_field, gc);
        p.setBorder(BorderFactory.createTitledBorder("Update Information"));
        return p;
    }

    /**
     * Same layout and grouping as the update panel, for the display subroutine and its parameter.
     */
    private JPanel createDispInfoPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        disp_sub_field = new InputField("Display Subroutine", new Validation("", "MCU"), -1, true);
        disp_sub_field.addInputChangeListener(this);
        disp_sub_field.setPreferredWidth(15);
        addViewOnlyComponent(disp_sub_field);
        addIDOnlyComponent(disp_sub_field);
        disp_param_field = new InputField("Display Subroutine Parameter", null, -1, true);
        disp_param_field.setPreferredWidth(15);
        disp_param_field.addInputChangeListener(this);
        addIDOnlyComponent(disp_param_field);
        addViewOnlyComponent(disp_param_field);
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        p.add(new JLabel("Subroutine"), gc);
        gc.weightx = 1.0;
        gc.gridx++;
        p.add(disp_sub_field, gc);
        gc.weightx = 0.0;
        gc.gridx++;
        p.add(new JLabel("Parameter"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(disp_param_field, gc);
        p.setBorder(BorderFactory.createTitledBorder("Display Information"));
        return p;
    }

    /**
     * Builds the descriptive fields: description across three columns, then two rows of label and
     * field pairs, then the three check boxes from column 1.
     */
    private JPanel createNonDictPanel() {
        desc_field = new InputField("Description", null, -1, true);
        desc_field.addInputChangeListener(this);
        addViewOnlyComponent(desc_field);
        addIDOnlyComponent(desc_field);
        verf_field = new InputField("Verification", null, -1, true);
        verf_field.addInputChangeListener(this);
        addViewOnlyComponent(verf_field);
        addIDOnlyComponent(verf_field);
        conv_field = new InputField("Conversion", null, -1, true);
        addViewOnlyComponent(conv_field);
        addIDOnlyComponent(conv_field);
        conv_field.addInputChangeListener(this);
        // Decimal places uses NumberInput instead of a plain InputField.
        dec_field = new NumberInput("Decimal Places");
        addViewOnlyComponent(dec_field);
        addIDOnlyComponent(dec_field);
        dec_field.addInputChangeListener(this);

        // The code list and the display-name list give their entries in the same order, L then R.
        EDynArray disp = new EDynArray("Left" + (char) 253 + "Right");
        EDynArray id = new EDynArray("L" + (char) 253 + "R");
        just_field = new InputField("Justification", new DataValidation(id, disp), -1, true);
        just_field.addInputChangeListener(this);
        addViewOnlyComponent(just_field);
        addIDOnlyComponent(just_field);

        multi_line_box = new EclipseCheckBox("Multi-Line", "Multi-Line");
        ovrd_flag_box = new EclipseCheckBox("Override", "Override Flag");
        comment_box = new EclipseCheckBox("Comment", "Show For Comments");
        multi_line_box.addInputChangeListener(this);
        ovrd_flag_box.addInputChangeListener(this);
        comment_box.addInputChangeListener(this);
        addViewOnlyComponent(multi_line_box);
        addIDOnlyComponent(multi_line_box);
        addViewOnlyComponent(ovrd_flag_box);
        addIDOnlyComponent(ovrd_flag_box);
        addViewOnlyComponent(comment_box);
        addIDOnlyComponent(comment_box);

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        p.add(new JLabel("Description"), gc);
        gc.gridx++;
        gc.weightx = 0.0;
        gc.gridwidth = 3;
        p.add(desc_field, gc);
        gc.gridx = 0;
        gc.weightx = 0.0;
        gc.gridy++;
        gc.gridwidth = 1;
        p.add(new JLabel("Verification"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(verf_field, gc);

        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Conversion"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(conv_field, gc);
        gc.gridx = 0;
        gc.weightx = 0.0;
        gc.gridy++;
        p.add(new JLabel("Decimal Places"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(dec_field, gc);

        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Justification"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(just_field, gc);

        gc.gridx = 1;
        gc.gridy++;
        gc.weightx = 1.0;
        gc.gridwidth = 1;
        p.add(multi_line_box, gc);
        gc.gridx++;
        p.add(ovrd_flag_box, gc);
        gc.gridx++;
        p.add(comment_box, gc);

        p.setBorder(BorderFactory.createTitledBorder("Non-Dictionary Information"));
        return p;
    }

    /**
     * The ID field never joins the ID-only group, so it stays editable while the rest of the form
     * is disabled.
     */
    private JPanel createIDPanel() {
        id_field = new InputField("View Element Id", new Validation("S:VERF.OE.VE.ID", "MCU"), -1, true);
        id_field.addInputChangeListener(this);
        dict_only_box = new EclipseCheckBox("dictionary_inp", "Dictionary Information Only");
        addViewOnlyComponent(dict_only_box);
        addIDOnlyComponent(dict_only_box);
        dict_only_box.addInputChangeListener(this);

        // The ID field joins the view-only group only when the screen was opened on a given ID.
        // With the default constructor it stays outside that group.
        if (!initial_id.toString().equals(""))
            addViewOnlyComponent(id_field);
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.weightx = 0.0;
        p.add(new JLabel("View Element ID"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        gc.gridwidth = 2;
        p.add(id_field, gc);
        gc.gridx += 2;
        gc.weightx = 0.0;
        p.add(dict_only_box, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 1.0;
        gc.gridwidth = 5;
        p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
        return p;
    }

    /**
     * Four status cells with width weights .2, .2, .3 and .3, which add up to 1.0. The open-to
     * label and the new-item label are drawn in red.
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        open_label = new ELabel("open_lbl");
        id_label = new ELabel("id_lbl");
        open_label.setForeground(Color.red);
        version_label = new ELabel("version_lbl");
        new_item_label = new ELabel("new_lbl");
        new_item_label.setForeground(Color.red);

        bar.add("",getViewOnlyLabel(),.2);
        bar.add("",new_item_label,.2);
        bar.add("Open To : ", open_label, .3);
        bar.add("Version : ", version_label, .3);

        return bar;
    }

    private JPanel createDictInfoPanel() {
        // The file ID is validated against FILE.DEFINE. The dictionary field uses the shared
        // dict_val, whose string is rewritten whenever a file is chosen.
        file_field = new InputField("File", new Validation("FILE.DEFINE,1", "MCU"), -1, true);
        dict_field = new InputField("Dictionary", dict_val, -1, true);
        DataValidation val = new DataValidation();
        // Six key codes. tb_disp pairs each code with a name, and the entries follow the same
        // order as ids.
        EDynArray ids = new EDynArray("LD" + (char) 253 + "BT" + (char) 253 + "ST" + (char) 253 + "OID" + (char) 253 + "GEN" + (char) 253 + "PN");
        EDynArray tb_disp =
            new EDynArray(
                "LD"
                    + (char) 252
                    + "Ledger Detail"
                    + (char) 253
                    + "BT"
                    + (char) 252
                    + "Bill-To"
                    + (char) 253
                    + "ST"
                    + (char) 252
                    + "Ship-To"
                    + (char) 253
                    + "OID"
                    + (char) 252
                    + "Order Number"
                    + (char) 253
                    + "GEN"
                    + (char) 252
                    + "Generation Spec"
                    + (char) 253
                    + "PN"
                    + (char) 252
                    + "Product ID");
        val.setDataList(ids, ids, tb_disp);
        dict_key_field = new InputField("Dictionary Key", val, -1, true);
        file_field.addInputChangeListener(this);
        dict_field.addInputChangeListener(this);
        dict_key_field.addInputChangeListener(this);
        addViewOnlyComponent(dict_field);
        addViewOnlyComponent(dict_key_field);
        addViewOnlyComponent(file_field);
        addIDOnlyComponent(file_field);
        addIDOnlyComponent(dict_field);
        addIDOnlyComponent(dict_key_field);
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        p.add(new JLabel("From File"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        gc.gridwidth = 3;
        p.add(file_field, gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        p.add(new JLabel("Dictionary ID"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(dict_field, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Dictionary Key"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(dict_key_field, gc);
        p.setBorder(BorderFactory.createTitledBorder("Dictionary Information"));
        return p;
    }

    /**
     * Handles every field edit. A change to the ID field is treated as navigation; any other field
     * marks the record as changed and may adjust related fields.
     */
    public void inputValueChanged(InputChangeEvent e) {
        String new_id = e.getNewID();
        String old_id = e.getOldID();
        if (e.getSource().equals(id_field)) {
            // Puts the old ID back internally before windowCloseAllowed runs. Any save it triggers
            // through updateEdit then reads id_field.getID() and writes to the record still shown,
            // not to the newly typed one.
            id_field.setID(old_id);
            if (windowCloseAllowed())
                display(new_id, old_id);
            else
                id_field.setValue(old_id);
        } else {
            changed = true;
            if (e.getSource().equals(dict_only_box)) {
                // Toggling the box erases the group that is being switched off, then sets which
                // fields are editable.
                clearDictOnly(Tools.uniBoolean(e.getNewID()), true);
            } else if (e.getSource().equals(file_field)) {
                // A new file invalidates the chosen dictionary and key, so both are blanked and
                // the dictionary validation is pointed at the new file ID.
                dict_field.setValue("");
                dict_key_field.setValue("");
                dict_val.setValidationString("S:VERF.DICT," + e.getNewID());
            } else if (e.getSource().equals(dict_field)) {
                // A picked value such as "F~D" is cut down to its second "~" part, "D".
                if (new_id.indexOf("~") >= 0)
                    dict_field.setValue(Tools.field(new_id, "~", 2));
            }
        }
    }

    /**
     * dict_only chooses the editable group. clear_text, which is true only for a user toggle,
     * erases the group being disabled. display passes false so loaded values stay.
     */
    private void clearDictOnly(boolean dict_only, boolean clear_text) {
        if (clear_text) {
            if (dict_only) {
                desc_field.setValue("");
                verf_field.setValue("");
                conv_field.setValue("");
                dec_field.setValue("");
                just_field.setValue("");
                multi_line_box.setValue("");
                ovrd_flag_box.setValue("");
                comment_box.setValue("");
                disp_sub_field.setValue("");
                disp_param_field.setValue("");
                upd_sub_field.setValue("");
                upd_param_field.setValue("");
            } else {
                file_field.setValue("");
                dict_field.setValue("");
                dict_key_field.setValue("");
            }
        }
        // In view-only mode editability is left untouched, so a read-only screen does not become
        // editable through this method.
        if (!view_only) {
            desc_field.setEditable(!dict_only);
            verf_field.setEditable(!dict_only);
            conv_field.setEditable(!dict_only);
            dec_field.setEditable(!dict_only);
            just_field.setEditable(!dict_only);
            multi_line_box.setEnabled(!dict_only);
            ovrd_flag_box.setEnabled(!dict_only);
            comment_box.setEnabled(!dict_only);
            disp_sub_field.setEditable(!dict_only);
            disp_param_field.setEditable(!dict_only);
            upd_sub_field.setEditable(!dict_only);
            upd_param_field.setEditable(!dict_only);
            file_field.setEditable(dict_only);
            dict_field.setEditable(dict_only);
            dict_key_field.setEditable(dict_only);
        }
    }

    /** Locks the record.
     * Returns <CODE>true</CODE> if the record locks successfully, else <CODE>false</CODE>
     */
    private boolean lockRecord(String id) {
        boolean ok = true;

        EclipseSubroutine sub = new EclipseSubroutine("PE.LOCK.EDIT", 6);
        sub.setArg(0, "OE.VIEW.ELEMENTS" + "~" + id);
        sub.setArg(1, EclipseSession.getUserID());
        sub.setArg(2, view_only);
        try {
            sub.call();
            String err = sub.getArg(5);
            String err_type = sub.getArg(4);
            if (!err.equals(""))
                EclipseOptionPane.showErrorMessage("lockRecord", this, err);
            if (!err_type.equals("2")
                && !err_type.equals(""))
                ok = false;
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to PE.LOCK.EDIT.", ex);
        }
        return ok;
    }

    /**
     * Returns whether the current record may be left. With pending edits the user picks Yes
     * (save), No (discard) or anything else (stay).
     */
    public boolean windowCloseAllowed() {
        boolean ok = true;
        boolean do_save = false;
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                ok = true;
                do_save = true;
            } else if (op == EclipseOptionPane.NO_OPTION) {
                ok = true;
                do_save = false;
            } else {
                ok = false;
                do_save = false;
            }
        }
        if (ok) {
            // updateEdit runs even when nothing is saved, with only the ID and dictionary ID. A
            // successful call clears changed. If changed is still set after a save, the save
            // failed, so the method returns false and the user stays on the record.
            updateEdit(do_save, id_field.getID());
            if (do_save && changed)
                ok = false;
            else
                changed = false;
        }
        return ok;

    }

    /**
     * OE.VE.UPD.EDIT gets the ID in slot 0, the three dictionary parts as attributes 1 to 3 in
     * slot 1, and the rebuilt record in slot 2 only when saving. It returns log data in slot 3 and
     * an error in slot 4.
     */
    private void updateEdit(boolean do_save, String id) {
        EclipseSubroutine sub = new EclipseSubroutine("OE.VE.UPD.EDIT", 6);
        EDynArray dict_id = new EDynArray();
        dict_id.set(1, file_field.getID());
        dict_id.set(2, dict_field.getID());
        dict_id.set(3, dict_key_field.getID());
            
        sub.setArg(0, id);
        sub.setArg(1, dict_id);
        if (do_save)
            sub.setArg(2, getData());

        try {
            sub.call();
            EDynArray log_data = new EDynArray(sub.getArg(3));
            // Tracker details are asked for only on a save that produced log data. Attribute 5 of
            // the log data is passed as the version, and a dialog result of 0 writes the comments.
            if (!log_data.toString().equals("")) {
                if (do_save) {
                    PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
                    int op = dialog.showDialog(this, "OE.VIEW.ELEMENTS", id, log_data.toString(5), true, false, false);
                    if (op == 0) {
                        updateComments(id, dialog.getTrackerID(), dialog.getComment(), log_data.toString(5));
                    }
                }
            }
            String err_msg = sub.getArg(4);
            // Only an empty error clears changed. An error message or an exception leaves it set,
            // which windowCloseAllowed and Save read as a failed save.
            if (!err_msg.equals(""))
                EclipseOptionPane.showErrorMessage("updateEdit", this, err_msg);
            else
                changed = false;
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to OE.VE.UPD.EDIT.", ex);
        }
    }

    /**
     * Sends the ID, tracker ID, comment, version and a true flag to JV.OE.VIEW.UPD.CMT. A failure
     * is only logged.
     */
    private void updateComments(String id, String tracker_id, String comments, String version) {
        EclipseSubroutine sub = new EclipseSubroutine("JV.OE.VIEW.UPD.CMT", 5);
        sub.setArg(0, id);
        sub.setArg(1, tracker_id);
        sub.setArg(2, comments);
        sub.setArg(3, version);
        sub.setArg(4, true);
        try {
            sub.call();
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to JV.OE.VIEW.UPD.CMT.", ex);
        }
    }

    /**
     * Dispatches menu commands by their label text.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Next Item"))
            nextItem();
        else if (cmd.equals("Save")) {
            // Save does nothing when no field has changed. After a successful save the record is
            // reloaded so the status bar shows the new lock and version.
            if (changed) {
                updateEdit(true, id_field.getID());
                // changed is clear only when updateEdit succeeded. The "New Item" label is cleared
                // before reloading, so display reads the saved record as an existing one.
                if (!changed) {
                    new_item_label.setText("");
                    display(id_field.getID(), "");
                    changed = false;
                }
            }
        } else if (cmd.equals("New"))
            newItem();
        else if (cmd.equals("Copy"))
            copy();
        else if (cmd.equals("Delete"))
            delete();
        else if (cmd.equals("Undo"))
            undo();
        else if (cmd.equals("Close"))
            close();
        else if (cmd.equals("Maintenance Log")) {
            // Opens the program log for the ID currently in the field, under the OE.VIEW.ELEMENTS
            // file name.
            ProgramLogViewer viewer = new ProgramLogViewer();
            viewer.showDialog(this,
            id_field.getID(),
            "OE.VIEW.ELEMENTS");
        }
    }

    /**
     * After any pending edits are settled, the form is cleared and the user is prompted for an ID
     * until an unused one is entered. An empty answer or a cancel leaves the form cleared.
     */
    public void newItem() {
        if (!windowCloseAllowed())
            return;
        clear();

        InputField field = new InputField("Close", new Validation("", "MCU"), -1, true);
        field.setPreferredWidth(10);
        boolean ok = true;
        while (ok) {
            EDynArray u = EclipseOptionPane.showInputDialog("newItem1", this, "Enter New ID", field);
            if (u == null || u.toString(1, 1, 1).equals("")) {
                return;
            }
            String new_id = u.toString(1, 1, 1);
            // A non-null read means the ID is already taken, so an error is shown and the prompt
            // repeats.
            EDynArray tst = Tools.readRecord("OE.VIEW.ELEMENTS", new_id, 1);
            if (tst != null)
                EclipseOptionPane.showErrorMessage("newItem2", this, new_id + " has been assigned. Please choose another one");
            else {
                ok = false;
                // The label has to be set before display, because it is the only way display
                // accepts a record that does not exist yet and starts it from an empty array.
                new_item_label.setText("New Item");
                display(new_id, "");
            }
        }
    }

    /**
     * Settles pending edits, then empties the form and waits in ID-only mode for the next ID.
     */
    private void nextItem() {
        if (!windowCloseAllowed())
            return;
        clear();
    }

    private void delete() {

        // Only an explicit Yes continues. OE.VE.DELETE returns its error in slot 1, and the form
        // is cleared only when that error is empty.
        int op = EclipseOptionPane.showConfirmDialog("delete1", this, "Are you sure you want to delete this Order Entry View Element?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if (op != EclipseOptionPane.YES_OPTION)
            return;
        EclipseSubroutine sub = new EclipseSubroutine("OE.VE.DELETE", 2);
        sub.setArg(0, id_field.getID());
        try {
            sub.call();
            String err_msg = sub.getArg(1);
            if (!err_msg.equals(""))
                EclipseOptionPane.showErrorMessage("delete2", this, err_msg);
            else
                clear();
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to OE.VE.DELETE.", ex);
        }
    }

    /**
     * Copies the stored record of the loaded ID to a new, unused ID, then opens the copy. Nothing
     * happens when no ID is loaded or when the user keeps pending edits.
     */
    private void copy() {
        if (id_field.getID().equals(""))
            return;
        if (!windowCloseAllowed())
            return;

        InputField field = new InputField("View Element Id", new Validation("", "MCU"), -1, true);
        field.setPreferredWidth(10);
        EDynArray u = EclipseOptionPane.showInputDialog("copy1", this, "Enter New ID", field);
        if (u == null || u.toString(1, 1, 1).equals(""))
            return;

        String new_id = u.toString(1, 1, 1);
        EDynArray tst = Tools.readRecord("OE.VIEW.ELEMENTS", new_id, 1);
        if (tst != null) {
            EclipseOptionPane.showErrorMessage("copy2", this, new_id + " has been assigned.");
            return;
        }
        // The source is read from the file, not from the screen. Attribute 2 is blanked before the
        // write, and the display call afterwards locks and shows the copy.
        EDynArray rec = Tools.readRecord("OE.VIEW.ELEMENTS", id_field.getID());
        if (rec == null)
            return;
        rec.set(2, "");
        Tools.writeRecord("OE.VIEW.ELEMENTS", new_id, rec);
        display(new_id, "");

    }

    /**
     * Blanks every input, old_data and the four status labels, then returns to ID-only mode with
     * focus on the ID. Resetting changed is left to the callers.
     */
    private void clear() {
        id_field.setValue("");
        file_field.setValue("");
        dict_field.setValue("");
        dict_key_field.setValue("");
        desc_field.setValue("");
        verf_field.setValue("");
        conv_field.setValue("");
        just_field.setValue("");
        disp_sub_field.setValue("");
        disp_param_field.setValue("");
        upd_sub_field.setValue("");
        upd_param_field.setValue("");
        dec_field.setValue("");
        dict_only_box.setValue("");
        multi_line_box.setValue("");
        ovrd_flag_box.setValue("");
        comment_box.setValue("");
        old_data.setValue("");
        open_label.setText("");
        version_label.setText("");
        new_item_label.setText("");
        id_label.setText("");
        setIDOnly(true);
        id_field.requestFocus();
    }

    /**
     * With pending edits, Undo only offers to throw them away and clear the form; no server undo
     * is made. Otherwise only the user named in PGM.VERSION attribute 2 may undo.
     */
    private void undo() {
        EDynArray pgm_rec = Tools.readRecord("PGM.VERSION", "OE.VIEW.ELEMENTS~" + id_field.getID());
        if (pgm_rec == null)
            pgm_rec = new EDynArray();

        if (changed) {
            int op = EclipseOptionPane.showConfirmDialog("undo1", this, "You are currently editing this program. Do you want to abort your changes ?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op == EclipseOptionPane.YES_OPTION) {
                changed = false;
                clear();
            }
            return;
        }

        if (!pgm_rec.toString(2).equals(EclipseSession.getUserID())) {
            EclipseOptionPane.showErrorMessage("undo2", this, "The program is not opened to you. You can not undo it!");
            return;
        }

        // When attribute 8 is above 1, the user picks from Version, Modification or Nothing, and
        // only its first letter is sent. For example, sub_ver 3 and "Modification" send "M".
        // Otherwise a confirmation sends "V".
        int sub_ver = Tools.uniInt(pgm_rec.toString(8));
        String ans = "";
        if (sub_ver > 1) {
            InputField field = new InputField("Change Log", new DataValidation(",Version,Modification,Nothing"), -1, true);
            field.setValue("Modification");
            field.setPreferredWidth(12);
            EDynArray ret_val = EclipseOptionPane.showInputDialog("undo3", this, "Are you sure you want to undo " + id_field.getID() + " version : " + version_label.getText() + " ?", field);
            if (ret_val == null || ret_val.toString(1, 1, 1).equals(""))
                return;
            ans = ret_val.toString(1, 1, 1).substring(0, 1);
        } else {
            int op =
                EclipseOptionPane.showConfirmDialog(
                    "undo4",
                    this,
                    "Undo " + id_field.getID() + ".  Version " + pgm_rec.toString(4),
                    getTitle(),
                    EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION)
                return;
            ans = "V";
        }

        // PE.UNDO.EDIT gets the "file~ID" key in slot 0, the answer letter in slot 2 and the user
        // in slot 3. It reports an error in slot 4, and the form is cleared only when that is
        // empty.
        EclipseSubroutine sub = new EclipseSubroutine("PE.UNDO.EDIT", 7);
        sub.setArg(0, "OE.VIEW.ELEMENTS~" + id_field.getID());
        sub.setArg(2, ans);
        sub.setArg(3, EclipseSession.getUserID());

        try {
            sub.call();
            String err = sub.getArg(4);
            if (!err.equals(""))
                EclipseOptionPane.showErrorMessage("undo5", this, err);
            else {
                changed = false;
                clear();
            }
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to PE.UNDO.EDIT.", ex);
        }
    }

    /**
     * Closes the record after pending edits are settled. The PGM.VERSION value read here must
     * equal the current user ID, or nothing happens.
     */
    private void close() {
        if (!windowCloseAllowed())
            return;

        EDynArray u = Tools.readRecord("PGM.VERSION", "OE.VIEW.ELEMENTS~" + id_field.getID(), 2);
        if (u == null || ! u.toString().equals(EclipseSession.getUserID())) {
            EclipseOptionPane.showMessageDialog("close1", this, "This program is not opened to you. You can not close it");
            return;
        }


        // JV.OE.VIEW.CLOSE.EDIT is called twice on the same object. The first call has only the ID
        // and the slot 6 flag, and returns data in slot 3 and an error in slot 4.
        EclipseSubroutine sub = new EclipseSubroutine("JV.OE.VIEW.CLOSE.EDIT", 7);
        sub.setArg(0, id_field.getID());
        sub.setArg(6, true);
        boolean clear_ok = true;

        try {
            sub.call();
            EDynArray data_out = new EDynArray(sub.getArg(3));

            String err = sub.getArg(4);
            if (! err.toString().equals("")) {
                EclipseOptionPane.showErrorMessage("close2",this,err);
                clear_ok = false;
                return;
            }
            
            // The tracker dialog shows attributes 3 and 5 of the returned data. Any result other
            // than 0 stops without clearing the form.
            PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
            int op = dialog.showDialog(this, 
                                       "OE.VIEW.ELEMENTS", 
                                       id_field.getID(), 
                                       data_out.toString(3), 
                                       data_out.toString(5), 
                                       false, 
                                       false, 
                                       false);
            if (op != 0) {
                clear_ok = false;
                return;
            }

            EDynArray data_in = new EDynArray();
            data_in.set(1, dialog.getTrackerID());
            data_in.set(2, dialog.getComment());
            // The second call adds the tracker ID and comment as attributes 1 and 2 in slot 2, and
            // the "CLOSE" command in slot 1.
            sub.setArg(2, data_in);
            sub.setArg(1, "CLOSE");
            sub.call();            
            err = sub.getArg(4);
            if (! err.toString().equals("")) {
                EclipseOptionPane.showMessageDialog("close3",this,err);
                clear_ok = false;
                return;
            }
        } catch (Exception ex) {
            LOGGER.error("Failed to complete subroutine call to JV.OE.VIEW.CLOSE.EDIT.", ex);
        } finally {
            // The finally block also runs after each return above. clear_ok is set false before
            // those returns, so the form clears only when both calls succeed or an exception was
            // logged.
            if (clear_ok) {
               changed = false;
               clear();
            }
        }        
    }

    /**
     * Set by the constructor. Read by frameOpened and createIDPanel to decide the opening mode.
     */
    private String initial_id = "";
    private boolean init_vo;

    private InputField id_field;

    private InputField file_field;
    private InputField dict_field;
    private InputField dict_key_field;
    private InputField desc_field;
    private InputField verf_field;
    private InputField conv_field;

    private InputField just_field;
    private InputField disp_sub_field;
    private InputField disp_param_field;
    private InputField upd_sub_field;
    private InputField upd_param_field;
    private NumberInput dec_field;
    private EclipseCheckBox multi_line_box;
    private EclipseCheckBox ovrd_flag_box;
    private EclipseCheckBox dict_only_box;
    private EclipseCheckBox comment_box;

    /**
     * Shared by the dictionary field. Its string starts without a file and gets the file ID
     * appended by display and by file-field edits.
     */
    private Validation dict_val = new Validation("S:VERF.DICT", "MCU");
    private ELabel open_label, version_label, new_item_label, id_label;
    /**
     * Copy of the record as last loaded. getData builds on it, and clear empties it.
     */
    private EDynArray old_data = new EDynArray();
    /**
     * Set by any non-ID edit. Cleared by a successful updateEdit, a discard, an undo or a close.
     */
    private boolean changed;

    private static final Logger LOGGER = Logger.getLogger(OEViewElementMaint.class);
}
