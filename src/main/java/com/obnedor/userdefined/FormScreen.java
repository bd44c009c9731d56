/*
 * Builds a data-entry screen from a user-defined form definition, loads one keyed record set
 * through the JAVA.UD.DATA subroutine, keeps user edits in per-file record buffers and sends them
 * back through the same subroutine on save. initContent calls defineScreen, which creates the
 * component structure and wires every editable input and table to this class. frameOpened then
 * checks errors and authorization and calls initStruct, which either opens the key field for entry
 * or loads the given key. Field and table edits are written into newRecords at the file position
 * found in fileRecords, set the changed flag and notify change-flag listeners. save and
 * windowCloseAllowed use that flag to decide whether to send an UPDATE.
 */
package com.obnedor.userdefined;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.EDictionary;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class FormScreen extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener {

    /**
     * Owner handed to showDialog when the form is shown; null when built from the form ID alone.
     */
    private ContentPane parentPane;

    /**
     * Uses a prebuilt form; with an empty key, initStruct puts the screen in ID-only mode so a key
     * must be typed first.
     */
    public FormScreen(ContentPane parent, UDForm form) {
        this.form = form;
        formID = form.getID();
        parentPane = parent;
        keyID = "";
    }

    public FormScreen(String formID) {
        this(null, formID, false);
    }

    public FormScreen(ContentPane parent, String formID, boolean view_only, String keyId) {
        this(parent, formID, view_only, keyId, false);
    }

    /**
     * The form definition is read here from formID, passing hide_key to UDForm; any read error is
     * reported later in frameOpened.
     */
    public FormScreen(ContentPane parent, String formID, boolean view_only, String keyId, boolean hide_key) {
        parentPane = parent;
        this.formID = formID;
        form = new UDForm(formID, hide_key);
        this.view_only = view_only;
        keyID = keyId;
    }

    public FormScreen(ContentPane parent, String formID, boolean view_only) {

        this(parent, formID, view_only, "");
    }

    @Override
    public String getTitle() {
        // Attribute 1 of the form definition is the window title.
        return form.getField(1).toString();
    }

    /**
     * When set, load errors are shown against this pane instead of closing the window, the key
     * field is locked in initStruct, and forms opened from the Edit menu are parented to it.
     */
    public void setAttachedScreen(ContentPane attachedPane) {
        this.attachedPane = attachedPane;
    }

    @Override
    public void initContent() {
        // newItemLabel is created in createStatusBar, and loadData writes to it, so this must run
        // before any load.
        setLayout(new BorderLayout());
        screenPanel = defineScreen();
        add(screenPanel, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    public JPanel getScreenPanel() {
        return screenPanel;
    }

    protected EclipseStatusBar createStatusBar() {
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Form ID: ", new JLabel(formID), 0, .4);
        bar.add("", getViewOnlyLabel(), 0, .3);
        newItemLabel = new JLabel("");
        newItemLabel.setForeground(Color.RED);
        bar.add("", newItemLabel, 0, .3);
        return bar;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // actionPerformed dispatches on the commands "Save", "Maintenance Log" and "Exit"; any
        // other command is treated as a "form~key" pair from the Edit menu.
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Maintenance Log", KeyEvent.VK_G, KeyEvent.VK_G, this);
        menus[0].addSeparator();
        menus[0].addExitItem();
        menus[1] = new EMenu("Edit", 'E', this, this);
        EMenuItem[] edits = createEditMenuItems();
        // Null entries stand for hot keys with blank text and are skipped; with no entries at all
        // the Edit menu is disabled.
        if (edits != null && edits.length != 0) {
            for (int i = 0; i < edits.length; i++) {
                if (edits[i] != null) {
                    menus[1].add(edits[i]);
                }
            }
        } else {
            menus[1].setEnabled(false);
        }

        return menus;
    }

    /**
     * Form attributes 14 to 18 are read as parallel multivalues, one value per menu entry: 14
     * holds "hor~ver", 15 a text length, 16 the mnemonic, 17 the form to run and 18 its key
     * expression. For example, a 14 value of "5~3" with a 15 value of 10 gives the text
     * getHotKeyText(10, 5, 3). The count comes from the values in attribute 16. The result can
     * contain null slots.
     */
    public EMenuItem[] createEditMenuItems() {

        int menuCount = form.getField(16).dcount(1);
        // The blank check returns null when attribute 16 holds no usable value, even though the
        // count is positive.
        if (menuCount < 1 || form.getField(16).toString().trim().equals("")) {
            return null;
        }
        EMenuItem[] items = new EMenuItem[menuCount];
        for (int i = 0; i < menuCount; i++) {
            int hor = Tools.uniInt(Tools.field(form.getField(14).get(1, i + 1), "~", 1));
            int ver = Tools.uniInt(Tools.field(form.getField(14).get(1, i + 1), "~", 2));
            int len = form.getField(15).get(1, i + 1, 1).toInt();
            String text = form.getHotKeyText(len, hor, ver).trim();
            String hkey = form.getField(16).toString(1, i + 1);
            if (!text.equals("")) {
                items[i] = new EMenuItem(text);
                if (hkey.length() > 0) {
                    items[i].setMnemonic(hkey.charAt(0));
                }
                items[i].setParentPane(this);
                String formToRun = form.getField(17).toString(1, i + 1);
                String formKey = form.getField(18).toString(1, i + 1);
                // actionPerformed splits this command on "~" to get the form name and the key
                // expression.
                items[i].setActionCommand(formToRun + "~" + formKey);
                items[i].addActionListener(this);
            } else {
                items[i] = null;
            }
        }
        return items;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    /**
     * Sends the form ID and key in args 0 and 1, plus the current update data in arg 9 when
     * passRec is true. It reads back an error in arg 3, display data in arg 5, flags in arg 6, the
     * record buffers in arg 7 and the file list in arg 8. An empty key returns without calling.
     */
    public void loadData(boolean passRec) {
        if (keyID.equals("")) {
            return;
        }
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.UD.DATA", 10);
        sub.setArg(0, formID);
        sub.setArg(1, keyID);
        if (passRec) {
            sub.setArg(9, form.getUpdateData());
        }
        try {
            sub.call();
            String errMsg = sub.getArg(3);
            if (!errMsg.equals("")) {
                // With an attached pane the window stays open after the error; otherwise it is
                // closed.
                if (attachedPane != null) {
                    String message = "Error loading User Defined Screen Data:\u00fe" + errMsg;
                    EclipseOptionPane.showErrorMessage("loading~error", attachedPane, message);
                } else {

                    EclipseOptionPane.showErrorMessage("loading~error", this, errMsg);
                    closeWindow();
                }
                return;
            }
            EDynArray outData = new EDynArray(sub.getArg(5));
            EDynArray extraData = new EDynArray(sub.getArg(6));
            newRecords.setValue(sub.getArg(7));
            fileRecords.setValue(sub.getArg(8));
            // Authorization is applied again after the load, so the flags below can still force
            // view-only on top of it.
            checkAuth();
            // Only the first matching flag acts. Flag 1 forces view-only. A false flag 2 closes
            // the screen as unauthorized. Flag 3 marks a new item. Flag 4 gives the images ID. For
            // example, flags "1,1,1" only set view-only and never show "New Item".
            if (extraData.toBoolean(1)) {
                setViewOnly(true);
            } else if (!extraData.toBoolean(2)) {
                EclipseOptionPane.showErrorMessage("", this, "You are not authorized to view this screen");
                closeWindow();
                return;
            } else if (extraData.toBoolean(3)) {
                newItemLabel.setText("New Item");
            } else if(extraData.toBoolean(4)) {
                setActiveID("UDS_ID", extraData.toString(4));
                setHasImages(true);
            }
            struct.displayData(outData);
            // An attached screen leaves ID-only mode here, because initStruct locked its key
            // field.
            if(attachedPane!=null){
                setIDOnly(false);
            }
        } catch (Exception ex) {
            // On failure the stack trace is printed and the screen keeps whatever it showed
            // before.
            ex.printStackTrace();
        }
    }

    /**
     * Notified on every recorded edit, table row change included; each listener gets its own
     * ActionEvent with the UD_CHANGE_FLAG command.
     */
    private ArrayList<ActionListener> change_flag_listeners = new ArrayList<>();
    public final static String UD_CHANGE_FLAG = "UD_CHANGE_FLAG";

    /**
     * Register a change flag listener which fires when anything in this screen
     * gets changed.
     */
    public synchronized void addChangeFlagListener(ActionListener listener) {
        change_flag_listeners.add(listener);
    }

    /**
     * Remove the change flag listener
     */
    public synchronized void removeChangeFlagListener(ActionListener listener) {
        change_flag_listeners.remove(listener);
    }

    /**
     * Triggered to fire the change flag event.
     */
    public synchronized void fireChangeFlagEvent() {
        for (ActionListener listener : change_flag_listeners) {
            listener.actionPerformed(new ActionEvent(this, 0, UD_CHANGE_FLAG));
        }
    }

    /**
     * Key-field changes reload the whole screen for the new key; changes to any other registered
     * input are written into the record buffer of that field's file.
     */
    @Override
    public void inputValueChanged(InputChangeEvent e) {

        if (e.getSource().equals(struct.getKeyComponent().getComp())) {
            setIDOnly(false);
            // For "NEW", keyID is taken from the key field after the reload, so whatever ID the
            // field holds then replaces the literal NEW.
            if (e.getNewID().equalsIgnoreCase("NEW")) {
                keyID = e.getNewID();
                loadData(true);
                if (struct.getKeyComponent().getComp() instanceof InputField) {
                    InputField field = (InputField) struct.getKeyComponent().getComp();
                    keyID= field.getID();
                }
            } else {
                keyID = e.getNewID();
                loadData(true);
            }

        } else if (e.getSource() instanceof Component) {
            UDComponent comp = struct.findUDComponent((Component) e.getSource());
            if (comp != null) {
                String fileName = comp.getUdField().getFileName();
                int vm = comp.getUdField().getVMark();
                int svm = comp.getUdField().getSMark();
                // The position of the field's file name in fileRecords is also its position in
                // newRecords. Nothing is written when the file is not found.
                int pos = Tools.locate(fileName, fileRecords, 1);
                if (pos > 0) {
                    // Each file's record is kept packed in one attribute of newRecords. raise(1)
                    // expands it for editing, and lower(1) packs it back before it is stored.
                    EDynArray newRec = newRecords.get(pos).raise(1);
                    EDictionary dict = comp.getUdField().getDictData();
                    if (dict != null) {

                        // Dictionary attribute 2 gives the record attribute; a value of zero or
                        // less means the field is not written.
                        int am = dict.getField(2).toInt(1, 1);
                        if (am > 0) {
                            String id = e.getNewID();
                            // When dictionary attribute 6 or 7 is "*", any value Tools.uniBoolean
                            // treats as true is stored as "*".
                            if (dict.getField(6).toString().equals("*") || dict.getField(7).toString().equals("*")) {
                                if (Tools.uniBoolean(id)) {
                                    id = "*";
                                }
                            }
                            // Text areas store their own getID value instead of the event's ID.
                            if (e.getSource() instanceof TextAreaInput) {
                                id = ((TextAreaInput) e.getSource()).getID();
                            }
                            newRec.set(FieldKey.getFieldKey(am, vm, svm), id);
                            changed = true;
                            fireChangeFlagEvent();
                            newRecords.set(pos, newRec.lower(1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each column can map to its own file and attribute, so the deletion is repeated for every
     * column. For example, deleting row 0 from a column on attribute 12 removes value 1 of
     * attribute 12. This keeps all columns aligned by value position.
     */
    private void deleteTableRow(EclipseTable t, int row) {
        UDComponent comp = struct.findUDComponent(t);
        if (comp != null) {
            for (int col = 0; col < t.getColumnCount(); col++) {
                UDTable udTable = (UDTable) comp.getUdField();
                // The column's dictionary record is built from column data 9, and its attribute 2
                // gives the target attribute; column data 2 names the file.
                EDictionary dict = new EDictionary(udTable.getDictionaryName(col + 1), udTable.getColumnData(col + 1, 9).raise(2));
                int am = dict.getField(2).toInt(1, 1);
                String fileName = udTable.getColumnData(col + 1, 2).toString();
                int pos = Tools.locate(fileName, fileRecords, 1);
                if (pos > 0) {
                    EDynArray rec = newRecords.get(pos).raise(1);
                    rec.delete(am, row + 1);
                    newRecords.set(pos, rec.lower(1));
                    changed = true;
                    fireChangeFlagEvent();
                }
            }
        }
    }

    /**
     * Inserts an empty value at row+1 in every column's attribute, so the later values shift down
     * together.
     */
    private void insertTableRow(EclipseTable t, int row) {
        UDComponent comp = struct.findUDComponent(t);
        if (comp != null) {
            for (int col = 0; col < t.getColumnCount(); col++) {
                UDTable udTable = (UDTable) comp.getUdField();
                EDictionary dict = new EDictionary(udTable.getDictionaryName(col + 1), udTable.getColumnData(col + 1, 9).raise(2));
                int am = dict.getField(2).toInt(1, 1);
                String fileName = udTable.getColumnData(col + 1, 2).toString();
                int pos = Tools.locate(fileName, fileRecords, 1);
                if (pos > 0) {
                    EDynArray rec = newRecords.get(pos).raise(1);
                    rec.insert(am, row + 1, "");
                    newRecords.set(pos, rec.lower(1));
                    changed = true;
                    fireChangeFlagEvent();
                }
            }
        }
    }

    /**
     * Stores the cell at attribute am, value row+1, subvalue 1 of its column's file record. For
     * example, row 2 of a column on attribute 7 becomes 7.3.1.
     */
    private void updateTable(String newID, int row, int col, EclipseTable t) {
        if (t != null) {
            UDComponent comp = struct.findUDComponent(t);
            if (comp != null) {
                UDTable udTable = (UDTable) comp.getUdField();
                EDictionary dict = new EDictionary(udTable.getDictionaryName(col + 1), udTable.getColumnData(col + 1, 9).raise(2));
                int am = dict.getField(2).toInt(1, 1);
                String fileName = udTable.getColumnData(col + 1, 2).toString();
                int pos = Tools.locate(fileName, fileRecords, 1);
                if (pos > 0) {
                    EDynArray rec = newRecords.get(pos).raise(1);
                    rec.set(am, row + 1, 1, newID);
                    newRecords.set(pos, rec.lower(1));
                    changed = true;
                    fireChangeFlagEvent();
                }

            }
        }
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        // The event's source is a table model, so the table is found by comparing models among the
        // tables registered in defineScreen.
        EclipseTable table = null;
        for (EclipseTable t : listenerTables) {
            if (t.getModel().equals(e.getSource())) {
                table = t;
                break;
            }
        }

        if (table != null) {
            updateTable(e.getNewID(), e.getRow(), e.getColumn(), table);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Save")) {
            save(false);
        } else if (cmd.equals("Maintenance Log")) {
            // The log is opened for the first file in fileRecords; it does nothing before any data
            // has loaded.
            if(!fileRecords.toString(1).equals("")){
                    MaintenanceLog log = new MaintenanceLog(fileRecords.toString(1), keyID, "");
                    EclipseWindowController.createWindow(this, log);
            } 
        } else {
            String formName = Tools.field(cmd, "~", 1);
            String formKey = Tools.field(cmd, "~", 2);
            // A key expression is evaluated by GET.DICT.VALUE against the first file's current
            // edited record, and the result (arg 4) becomes the key. On failure the error is
            // logged and the expression itself stays as the key.
            if (Tools.uniBoolean(formKey)) {
                EclipseSubroutine sub = new EclipseSubroutine("GET.DICT.VALUE", 8);
                String fileName = fileRecords.toString(1);
                int pos = Tools.locate(fileName, fileRecords, 1);
                if (pos > 0) {
                    EDynArray rec = newRecords.get(pos).raise(1);
                    sub.setArg(0, formKey);
                    sub.setArg(1, fileName);
                    sub.setArg(2, keyID);
                    sub.setArg(3, rec);
                    try {
                        sub.call();
                        formKey = sub.getArg(4);
                    } catch (Exception ex) {
                        Logger.getLogger(FormScreen.class.getName()).error("Unable to call GET.DICT.VALUE", ex);
                    }

                }

            }
            // With no usable key, the child form opens on this screen's key.
            if (!Tools.uniBoolean(formKey)) {
                formKey = keyID;
            }
            // The child form copies this screen's view-only state.
            FormScreen f = new FormScreen(attachedPane != null ? attachedPane : this, formName, isViewOnly(), formKey);
            f.showForm();

        }
    }

    /**
     * View access uses attributes 5 and 6, edit access 7 and 8. A level of 0 needs the key to be
     * granted; a positive level needs at least that level, so level 3 with a user level of 2
     * fails. Failing the edit check only makes the screen view-only. The return value reflects
     * view access alone.
     */
    protected boolean checkAuth() {
        boolean ok = true;
        String vkey = form.getField(5).toString();
        int vlevel = form.getField(6).toInt();
        if (!vkey.trim().equals("")) {
            if (vlevel == 0 && !Authorization.checkKey(vkey)) {
                ok = false;
            } else if (vlevel > 0 && Authorization.getLevel(vkey) < vlevel) {
                ok = false;
            }
        }
        if (!ok) {
            return false;
        }
        String ekey = form.getField(7).toString();
        int elevel = form.getField(8).toInt();
        boolean editOk = true;
        if (!ekey.trim().equals("")) {
            if (elevel == 0 && !Authorization.checkKey(ekey)) {
                editOk = false;
            } else if (elevel > 0 && Authorization.getLevel(ekey) < elevel) {
                editOk = false;
            }
        }
        String at_who = EclipseSession.getAtVariable(0);
        // For form IDs containing "CLIENT", editing also needs the user to be listed in the
        // control record, unless session at-variable 0 is "eclipse".
        if (formID.indexOf("CLIENT") >= 0 && !at_who.equals("eclipse")) {
            EDynArray control = Tools.readControlRecord("$$.UD.EDICT.INFO$$");
            // A missing control record counts as empty, so the user is not found and editing is
            // denied.
            if (control == null) {
                control = new EDynArray();
            }
            int pos = Tools.locate(EclipseSession.getUserID(), control, 0);
            if (pos < 1) {
                editOk = false;
            }
        }
        if (!editOk) {
            setViewOnly(true);
        } else {
            // When editing is allowed, the view_only value given to the constructor decides.
            setViewOnly(view_only);
        }
        return ok;
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        if (form != null) {
            // A form that failed to load reports its error and closes before authorization runs.
            if (!form.getErrorMessage().equals("")) {
                EclipseOptionPane.showErrorMessage("f2", this, form.getErrorMessage());
                closeWindow();
                return;
            }
        }
        if (!checkAuth()) {
            EclipseOptionPane.showMessageDialog("auth", this, "You are not authorized to view this screen!");
            closeWindow();
            return;
        }
        initStruct();

    }

    /**
     * Does nothing when struct is null, so it depends on defineScreen having run first.
     */
    public void initStruct() {
        if (struct != null) {
            if (struct.getKeyComponent() == null) {
                EclipseOptionPane.showErrorMessage("f1", this, "Key component is not defined. Unable to create screen");
                closeWindow();
            } else if (keyID.equals("")) {
                    // With no key, only the key can be entered. Without an attached pane, the key
                    // field gets validation from the primary file and this listener, so committing
                    // a key goes through inputValueChanged into loadData.
                    setIDOnly(true);
                    if (struct.getKeyComponent().getComp() instanceof InputField) {
                        InputField field = (InputField) struct.getKeyComponent().getComp();
                        if (attachedPane == null) {
                            field.setValidation(getPrimaryValidation(struct.getPrimaryFileName()));
                            field.setEditable(true);
                            field.addInputChangeListener(this);
                            field.requestFocus();
                        } else {
                            field.setEditable(false);
                        }

                    }

            } else {
                // Data is loaded here only when the key component is an InputField.
                if (struct.getKeyComponent().getComp() instanceof InputField) {
                    InputField field = (InputField) struct.getKeyComponent().getComp();
                    field.setValue(keyID);
                    field.setEditable(false);
                    loadData(false);
                    struct.requestFocusOnFirstComponent(form);
                }
            }
            struct.addLabelActionListener(this);
        }

    }

    /**
     * Builds the key field's validation from the file's FILE.DEFINE record, or returns null when
     * there is none. A set attribute 16 gives "S:" plus its value. Otherwise the string is a comma
     * list from attributes 3, 11, a "New" flag, a blank, 10 and 15. "New" is used when attribute
     * 18 is true but not 1, so 2 gives "New" and 1 gives nothing.
     */
    private Validation getPrimaryValidation(String fileName) {
        EDynArray fileDef = Tools.readRecord("FILE.DEFINE", fileName);
        if (fileDef == null) {
            return null;
        }

        String verfSub = "";
        if (fileDef.toBoolean(16)) {
            verfSub = "S:" + fileDef.toString(16);
        } else {
            String newOK = "";
            if (fileDef.toInt(18) != 1 && fileDef.toBoolean(18)) {
                newOK = "New";
            }
            verfSub = fileDef.toString(3) + "," + fileDef.toString(11) + "," + newOK + ",," + fileDef.toString(10) + "," + fileDef.toString(15);
        }
        // The conversion defaults to "MCU" unless attribute 11 supplies one.
        String conv = "MCU";
        if (fileDef.toBoolean(11)) {
            conv = fileDef.toString(11);
        }
        Validation val = UDValidationMap.getValidation(verfSub, conv, this, true);
        return val;
    }

    public void showForm() {
        EclipseWindowController.showDialog(parentPane, this, true);
    }

    @Override
    public boolean windowCloseAllowed() {
        // Editable screens go through save with a prompt; a false result keeps the window open.
        if (!isViewOnly()) {
            return save(true);
        }
        return true;
    }

    /**
     * Does nothing unless there are unsaved edits. Yes, or no prompt at all, checks required
     * fields and then sends "UPDATE" with newRecords in arg 4. Cancel returns false. No discards
     * the edits by clearing the flag.
     */
    public boolean save(boolean prompt) {
        boolean ok = true;
        if (changed) {
            int opt = EclipseOptionPane.YES_OPTION;
            if (prompt) {
                opt = EclipseOptionPane.showSaveDialog("save~ud~screen", this);

            }
            if (opt == EclipseOptionPane.YES_OPTION) {

                if (!checkRequiredFields()) {
                    // A required field failing leaves changed set, so the edits are kept and
                    // closing stays blocked.
                    return false;
                }

                EclipseSubroutine sub = new EclipseSubroutine("JAVA.UD.DATA", 10);
                sub.setArg(0, formID);
                sub.setArg(1, keyID);
                sub.setArg(2, "UPDATE");
                sub.setArg(4, newRecords);
                try {
                    sub.call();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The flag is cleared even when the call throws, so a failed update is not
                    // offered again.
                    changed = false;
                }


            } else if (opt == EclipseOptionPane.CANCEL_OPTION) {
                ok = false;
            } else {
                changed = false;
            }
        }
        return ok;
    }

    /**
     * Decides which components take part in view-only and ID-only switching; components that start
     * read-only stay read-only.
     */
    private boolean isComponentEnabled(Object comp) {
        if (comp instanceof InputField) {
            return ((InputField) comp).isEditable();
        } else if (comp instanceof JTextComponent) {
            return ((JTextComponent) comp).isEditable();
        } else if (comp instanceof EclipseTable) {
            return ((EclipseTable) comp).isEditable();
        } else if (comp instanceof Component) {
            return ((Component) comp).isEnabled();
        } else {
            return true;
        }
    }

    private JPanel defineScreen() {
        JPanel p = new JPanel();
        struct = form.getComponentStructure();
        // Attributes 2 and 3 give the layout's width and height.
        int w = form.getField(2).toInt();
        int h = form.getField(3).toInt();
        p.setLayout(new UDLayoutManager(struct, w, h));
        p.setFont(UDFont.LABEL_FONT);
        for (UDComponent comp : struct.getCompStructure()) {
            if (comp.getComp() instanceof EclipseTable) {
                // Tables are added through their scroll container so they can scroll.
                p.add(((EclipseTable) comp.getComp()).getScrollContainer(), "X");
            } else {
                p.add(comp.getComp(), "X");

            }
            // The key component and labels are never registered for toggling or change handling.
            if (!comp.equals(struct.getKeyComponent())) {
                if (!(comp.getComp() instanceof JLabel)) {

                    if (isComponentEnabled(comp.getComp())) {
                        addViewOnlyComponent(comp.getComp());
                        addIDOnlyComponent(comp.getComp());
                    }
                    if (comp.getComp() instanceof EclipseCheckBox) {
                        ((EclipseCheckBox) comp.getComp()).addInputChangeListener(this);
                    } else if (comp.getComp() instanceof InputField) {
                        ((InputField) comp.getComp()).addInputChangeListener(this);
                        EDictionary dict = comp.getUdField().getDictData();
                        // Dictionary attribute 18 marks required fields, and attribute 3 supplies
                        // the name used in the message.
                        if (dict.getField(18).toBoolean()) {
                            addRequiredField((InputField) comp.getComp(), dict.getField(3).toString() + " is a required field!");
                        }
                    } else if (comp.getComp() instanceof EclipseTable) {
                        ((EclipseTable) comp.getComp()).addTableInputChangeListener(this);
                        listenerTables.add((EclipseTable) comp.getComp());
                        ((EclipseTable) comp.getComp()).addTableRowListener(new TableRowListener() {

                            @Override
                            public void tableRowChanged(TableRowEvent evt) {
                                // The row change is applied to every column's attribute in the
                                // record buffers; deleteTableRow and insertTableRow set the flag
                                // again for each column they update.
                                changed = true;
                                fireChangeFlagEvent();
                                // type 1 is a row deletion, anything else an insertion
                                if (evt.getType() == 1) {
                                    deleteTableRow((EclipseTable) comp.getComp(), evt.getRow());
                                } else {
                                    insertTableRow((EclipseTable) comp.getComp(), evt.getRow());
                                }
                            }
                        });
                    }
                }


            }

        }
        return p;
    }
    /**
     * Non-null switches load errors, key locking and child-form parenting to this pane.
     */
    private ContentPane attachedPane = null;
    private String formID;
    private UDForm form;
    private UDComponentStructure struct;
    private String keyID = "";
    private JLabel newItemLabel;
    /**
     * Set by every recorded edit; save clears it.
     */
    private boolean changed;
    /**
     * Attribute n holds the packed record for the file named at position n of fileRecords;
     * loadData replaces both.
     */
    private EDynArray newRecords = new EDynArray();
    private EDynArray fileRecords = new EDynArray();
    /**
     * Only these tables are matched against table input events.
     */
    private Vector<EclipseTable> listenerTables = new Vector<>();
    private JPanel screenPanel;
}
