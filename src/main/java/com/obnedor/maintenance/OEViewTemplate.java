/*
 * Maintains order-entry view templates stored as OE.VIEWS records. The user picks a template ID,
 * and the pane loads its rows through the OE.VIEW.TEMPLATE.UPD subroutine into a three-column
 * table (view element, description, default) and saves them back through the same subroutine. A
 * shared `changed` flag is set by edits, new templates and row deletions, and is cleared by saves,
 * discards, deletes, undo and close. Every action that leaves the current template first passes
 * through currentChangesSaved, which prompts to save or discard and then calls update to release
 * the server lock. initContent must run before frameOpened or display, because it builds the
 * fields and table they fill.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class displays OE.VIEWS client maintenance information.
 */
public class OEViewTemplate extends ContentPane implements ListSelectionListener, 
	TableInputChangeListener, InputChangeListener {

    /**
     * Text placed in the view-only status label while a new, editable template has not yet been
     * saved.
     */
    public static final String CREATING_NEW_TEMPLATE_TXT = "New Item"; 
    
    private static final Logger LOGGER = Logger
                        .getLogger(OEViewTemplate.class);
    
    /**
     * Initializes class.
     */
    public OEViewTemplate() {
	// With no ID, frameOpened opens the pane in ID-only mode so the user picks a template first.
	this(null, false, false);
    }

    public OEViewTemplate(String temp_id, boolean view_only) {
	this(temp_id, view_only, false);
    }
    
    /**
     * The requested view-only flag is kept in orig_view_only because display sends it to the
     * server on every load, while view_only is overwritten by the server's answer.
     */
    public OEViewTemplate(String temp_id, boolean view_only, boolean isNewTemplate) {
	initial_id = temp_id;
	orig_view_only = view_only;
	this.view_only = orig_view_only;
	setNewTemplate(isNewTemplate);
	// A new template starts as changed, so leaving it prompts to save even if nothing was edited.
	if (isNewTemplate) {
	    changed = true;
	}
    }

    /**
     * @see com.obnedor.ContentPane#hasExternalMenus()
     */
    public boolean hasExternalMenus() {
	return true;
    }

    /**
     * @see com.obnedor.ContentPane#getExternalMenus()
     */
    public Component[] getExternalMenus() {
	// A single File menu; actionPerformed dispatches on these exact labels, so renaming an item
	// here needs the matching string changed there.
	EMenu[] menus = new EMenu[1];

	menus[0] = new EMenu("File", 'F', this, this);
	menus[0].addItem("New", 'N', 0, this, true, false);
	menus[0].addItem("Next Item", 'I', 46, this, true, false);
	menus[0].addSeparator();
	menus[0].addItem("Save", 'S', 0, this, true, true);
	menus[0].addSeparator();
	menus[0].addItem("Delete", 'D', 0, this, true, true);
	menus[0].addItem("Copy", 'C', 0, this, true, true);
	menus[0].addSeparator();
	menus[0].addItem("Close", 'L', KeyEvent.VK_L, this, true, true);
	menus[0].addItem("Undo", 'U', KeyEvent.VK_U, this, true, true);
	menus[0].addSeparator();
	menus[0].addItem("Maintenance Log", 'M', 0, this, false, true);
	menus[0].addSeparator();
	menus[0].addExitItem(this);

	return menus;
    }

    /**
     * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
     */
    public void frameOpened(EclipseFrameEvent e) {
	// A preset ID is loaded at once; otherwise only the ID field is usable and takes focus.
	if (initial_id != null) {
	    display(initial_id);
	} else {
	    setIDOnly(true);
	    template_id.requestFocus();
	}
    }

    /**
     * Calls the subroutine in LOCK mode and reads its results: argument 3 is the effective
     * view-only flag, 4 the table rows, 5 the description, 7 an error message, and 8 and 9 the
     * open and version texts. On an exception the error is logged and the fields keep their
     * previous contents. It does not reset `changed`; callers such as undo do that themselves.
     */
    public void display(String temp_id) {
	try {
	    EclipseSubroutine sub = new EclipseSubroutine("OE.VIEW.TEMPLATE.UPD",
		    10, sid.getSessionID());
	    sub.setArg(0, temp_id);
	    sub.setArg(3, orig_view_only);
	    sub.setArg(2, "LOCK");
	    sub.call();

	    view_only = Tools.uniBoolean(sub.getArg(3));
	    EDynArray oe_view_template = new EDynArray(sub.getArg(4));
	    String desc = sub.getArg(5);
	    String err_msg = sub.getArg(7);
	    String open = sub.getArg(8);
	    String version = sub.getArg(9);

	    table.setData(oe_view_template);
	    template_desc.setValue(desc);

	    template_id.setValue(temp_id);
	    updateStatusBar(open, version);
	    // A non-empty error message from the server is shown and the template is forced into
	    // view-only mode.
	    if (!err_msg.equals("")) {
	        EclipseOptionPane.showErrorMessage("display", this, err_msg);
	        setViewOnly(true);
	    }
	    // Leaving ID-only mode makes the table and description editable (see the ID-only
	    // registrations in initContent).
	    setIDOnly(false);
	} catch (Exception ex) {
	    LOGGER.error("Failed to execute subroutine call to OE.VIEW.TEMPLATE.UPD", ex);
	}
    }

    public void initContent() {
	sales_ids = new EDynArray();
	sales_disp = new EDynArray();
	purchase_ids = new EDynArray();
	purchase_disp = new EDynArray();
	transfer_ids = new EDynArray();
	transfer_disp = new EDynArray();

	// Each ids/disp pair is parallel: the same index holds a code and its display text.
	// setDefaultValidation swaps the Default column between the sales, purchase and transfer
	// pairs.
	sales_ids.set(1, 1, "NDOE");
	sales_disp.set(1, 1, "New Direct OE");
	sales_ids.set(1, 2, "NSOE");
	sales_disp.set(1, 2, "New Sales OE");
	sales_ids.set(1, 3, "IDOE");
	sales_disp.set(1, 3, "Invoiced Direct OE");
	sales_ids.set(1, 4, "ISOE");
	sales_disp.set(1, 4, "Invoiced Sales OE");
	sales_ids.set(1, 5, "ODOE");
	sales_disp.set(1, 5, "Open Direct OE");
	sales_ids.set(1, 6, "OSOE");
	sales_disp.set(1, 6, "Open Sales OE");
	sales_ids.set(1, 7, "VDOE");
	sales_disp.set(1, 7, "Variance Direct OE");

	purchase_ids.set(1, 1, "NPOE");
	purchase_disp.set(1, 1, "New Purchase OE");
	purchase_ids.set(1, 2, "RPOE");
	purchase_disp.set(1, 2, "Received Purchase OE");
	purchase_ids.set(1, 3, "OPOE");
	purchase_disp.set(1, 3, "Open Purchase OE");
	purchase_ids.set(1, 4, "SROE");
	purchase_disp.set(1, 4, "Stock Receipts OE");
	purchase_ids.set(1, 5, "VPOE");
	purchase_disp.set(1, 5, "Variance Purchase OE");

	transfer_ids.set(1, 1, "NTOE");
	transfer_disp.set(1, 1, "New Transfer OE");
	transfer_ids.set(1, 2, "ITOE");
	transfer_disp.set(1, 2, "Invoiced Transfer OE");
	transfer_ids.set(1, 3, "OTOE");
	transfer_disp.set(1, 3, "Open Transfer OE");

	EDynArray view_list = new EDynArray();
	template_list = new EDynArray();
	// OE.VIEW.TEMPLATE.INIT returns the template IDs in argument 0 and the view IDs in argument 1.
	// If the call fails, both lists stay empty and the validations below become null.
	EclipseSubroutine sub = new EclipseSubroutine("OE.VIEW.TEMPLATE.INIT", 2);
	try {
	    sub.call();
	    
	    view_list.setValue(sub.getArg(1));
	    template_list.setValue(sub.getArg(0));   
	} catch (Exception ex) {
	    LOGGER.error("Failed to execute subroutine call to OE.VIEW.TEMPLATE.INIT", ex);
	}

	DataValidation view_val = new DataValidation();
	// An empty view list builds the View Element column with a null validation.
	if (!view_list.toString().equals("")) {
	    view_val.setDataList(view_list, view_list);
	} else {
	    view_val = null;
	}

	DataValidation template_val = new DataValidation();
	// The same applies to template IDs; addTemplateIDToList and removeTemplateIDFromList check for
	// a null validation before updating it.
	if (template_list.toString().equals("")) {
	    template_val = null;
	} else {
	    template_val.setDataList(template_list, template_list);
	}

	// Changes to this field go to inputValueChanged(InputChangeEvent), which guards unsaved work
	// before loading another template.
	template_id = new InputField("Template ID", template_val, -1, true);
	template_id.addInputChangeListener(this);

	template_desc = new InputField("Template Description ", null, -1, true);
	template_desc.addInputChangeListener(this);

	// One DataValidation object serves the whole Default column. It starts with the sales list,
	// and setDefaultValidation replaces its list for the selected row.
	default_val = new DataValidation(sales_ids, sales_ids, sales_disp);

	EclipseTableColumn[] cols = new EclipseTableColumn[3];
	cols[0] = TableColumnFactory.createInputTableColumn("View Element",
		view_val, -1, false, false, true, 15);
	cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false,
		20);
	cols[2] = TableColumnFactory.createInputTableColumn("Default",
		default_val, -1, true, false, true);
	// The deleteRow override marks the template changed, so removing a row also makes leaving the
	// template prompt a save.
	table = new EclipseTable(cols, true) {
	    public void deleteRow(int row) {
	        super.deleteRow(row);
	        OEViewTemplate.this.changed = true;
	    }
	};
	table.setEditabilityVerifier(new EditabilityVerifier() {
	    // The Default cell is locked for rows whose view element ID begins with "*". For example,
	    // row "*ABC" column 2 returns false, while "ABC" column 2 or any other column returns
	    // true.
	    public boolean verifyEditability(int row, int col) {
		if (col == 2
			&& table.getIDValueAt(row, 0).startsWith("*"))
		    return false;
		else
		    return true;
	    }
	});

	table.setGraphEnabled(false);
	// The selection listener swaps the Default list per row; the input listener refreshes
	// descriptions and flags changes.
	table.getSelectionModel().addListSelectionListener(this);
	table.addTableInputChangeListener(this);

	InputPanel p = new InputPanel();
	p.add("Template ID", template_id);
	p.add("Description ", template_desc);

	setLayout(new BorderLayout());
	add(p, BorderLayout.NORTH);
	add(table.getScrollContainer(), BorderLayout.CENTER);

	EclipseStatusBar bar = new EclipseStatusBar();
	open_label = new JLabel();
	open_label.setForeground(Color.red);
	version_label = new JLabel();
	// The status-bar weights 0.25, 0.25, 0.3 and 0.2 add up to 1.
	bar.add("Open: ", open_label, 0.25);
	bar.add("Version: ", version_label, 0.25);
	bar.add("", getViewOnlyLabel(), 0.3);
	bar.add("", table.getLineInfoComponent(), 0.2);
	add(bar, BorderLayout.SOUTH);

	addViewOnlyComponent(table);
	addViewOnlyComponent(template_id);
	addViewOnlyComponent(template_desc);

	// template_id is registered only as view-only, not as ID-only, so it stays usable while the
	// pane waits for an ID.
	addIDOnlyComponent(table);
	addIDOnlyComponent(template_desc);

	setTitle("Order Entry View Template");
    }

    /**
     * Sends one of three modes to OE.VIEW.TEMPLATE.UPD. The save modes also send the rows
     * (argument 1) and the description (argument 5); the discard mode sends only the ID and the
     * mode. If a save returns log data in argument 4, a tracker dialog collects a tracker ID and
     * comment for updateComments. `changed` is cleared only when the call returns normally, and
     * currentChangesSaved relies on that to detect a failed save.
     */
    private void update(int update_type) {
	int op;

	// With no template loaded there is nothing to send, and `changed` is left as it was.
	if ("".equals(template_id.getID()))
	    return;

	boolean do_save = false;
	try {
	    EclipseSubroutine sub = new EclipseSubroutine("OE.VIEW.TEMPLATE.UPD",
		    10, sid.getSessionID());
	    sub.setArg(0, template_id.getID());

	    switch (update_type) {
	    case UPDATE_TYPE_UpdateAndUnlock:
		sub.setArg(2, "UPDATE_AND_UNLOCK");
		sub.setArg(1, getViewIDs());
		sub.setArg(5, template_desc.getID());
		do_save = true;
		break;
	    case UPDATE_TYPE_UpdateAndKeepLocked:
		sub.setArg(2, "UPDATE_AND_KEEP_LOCK");
		sub.setArg(1, getViewIDs());
		sub.setArg(5, template_desc.getID());
		do_save = true;
		break;
	    case UPDATE_TYPE_DiscardChangesAndUnlock:
		sub.setArg(2, "DISCARD_CHANGES_AND_UNLOCK");
		do_save = false;
		break;			
	    // An unknown type returns before any call, leaving `changed` untouched.
	    default:
		LOGGER.debug("OEViewTemplate.update(int): undefined update_type. update_type=" + update_type);
		return;
	    }
	    
	    sub.call();
	    EDynArray log_data = new EDynArray(sub.getArg(4));
	    // The tracker dialog appears only for saves, and only when the server returned log data;
	    // field 5 of that data is passed as the version.
	    if ((!log_data.toString().equals("")) && (do_save)) {
		PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();

		op = dialog.showDialog(this, "OE.VIEWS", template_id.getID(), "",
			log_data.toString(5), true, false, false, false);
		if (op == 0) {
		    updateComments(template_id.getID(), dialog.getTrackerID(),
			    dialog.getComment(), log_data.toString(5));
		} else {
		    LOGGER.debug("OEViewTemplate.update(int) - Call to PgmTrackerInfoDialog()" +
				      " did not return OK_OPTION. "
				    + "Template id=[" + template_id.getID()
				    + "] Actual return value op=[" + op + "]");
		}
	    }
	    // Cleared for discards too, and whatever the tracker dialog returned.
	    changed = false;
	    setNewTemplate(false);
	    String open = sub.getArg(8);
	    String version = sub.getArg(9);
	    updateStatusBar(open, version);
	} catch (Exception ex) {
	    LOGGER.error("Failed to execute subroutine call to OE.VIEW.TEMPLATE.UPD", ex);
	}

    }

    /**
     * Stores the tracker ID, comment and version for the template through JV.OE.VIEW.UPD.CMT. A
     * failure is only logged, and the save itself is not rolled back.
     */
    private void updateComments(String id, String tracker_id,
	    String comments, String version) {
	EclipseSubroutine sub = new EclipseSubroutine("JV.OE.VIEW.UPD.CMT", 5);
	sub.setArg(0, id);
	sub.setArg(1, tracker_id);
	sub.setArg(2, comments);
	sub.setArg(3, version);
	try {
	    sub.call();
	} catch (Exception ex) {
	    LOGGER.error("Failed to execute subroutine call to JV.OE.VIEW.UPD.CMT", ex);
	}
    }

    // default_val holds the choices for the Default column; set_desc also
    // refreshes the Description column of the row
    private void setDefaultValidation(int row, boolean set_desc) {
	System.out.println("setting default validation for row: " + row);
	// Reads the OE.VIEWS record of the row's view element. The first letter of its attribute 2
	// picks the Default list: "P" gives purchase, "T" gives transfer, anything else gives sales.
	// In view-only mode, selection changes return here, but description refreshes still run.
	if (view_only && !set_desc)
	    return;
	if(row < 0)
		return;
	String id = table.getIDValueAt(row, 0);
	EDynArray rec = null;
	// An empty ID or a missing record yields an empty record, which selects the sales list and
	// produces the description "() - ".
	if (!id.equals(""))
	    rec = Tools.readRecord("OE.VIEWS", id);
	if (rec == null)
	    rec = new EDynArray();

	EDynArray u = rec.get(2);

	if (u.toString().startsWith("P")) {
	    default_val.setDataList(purchase_ids, purchase_ids, purchase_disp);
	} else if (u.toString().startsWith("T")) {
	    default_val.setDataList(transfer_ids, transfer_ids, transfer_disp);
	} else {
	    default_val.setDataList(sales_ids, sales_ids, sales_disp);
	}

	// The description is built as "(attribute 2) - attribute 1", with "TMP" in place of attribute
	// 2 for "*" IDs. For example, ID "X1" with attribute 2 "SALES" and attribute 1 "Orders" gives
	// "(SALES) - Orders".
	if (set_desc) {
	    String desc = "TMP";
	    if (!id.startsWith("*"))
		desc = u.toString();
	    table.setValueAtAbsolute("(" + desc + ") - " + rec.toString(1), row,
		    1, false);
	}
    }

    /**
     * Menu command handler.
     */
    public void actionPerformed(ActionEvent e) {
	int op;
	// The command strings are the menu labels built in getExternalMenus.
	String cmd = e.getActionCommand();
	if (cmd.equals("Exit")) {
	    closeWindow();
	} else if (cmd.equals("Maintenance Log")) {
	    new ProgramLogViewer().showDialog(this, template_id.getID(), "OE.VIEWS");
	} else if (cmd.equals("New")) {
	    newItem();
	} else if (cmd.equals("Next Item")) {
	    nextItem();
	} else if (cmd.equals("Close")|| cmd.equals("Undo")) {
	    boolean wasCloseSuccessful;
	    if (cmd.equals("Close")) {
	        // The window is closed only when close() completed the server-side close without
	        // error.
	        wasCloseSuccessful= close();
	        if (wasCloseSuccessful) {
	            closeWindow();
	        }
	    } else {
		  undo();
	    }
	} else if (cmd.equals("Save")) {
	    // Saving keeps the lock (UpdateAndKeepLocked) so editing can continue after the save.
	    if (changed) {
		update(UPDATE_TYPE_UpdateAndKeepLocked);
	    }
	} else if (cmd.equals("Delete")) {
	    op = EclipseOptionPane.showConfirmDialog("actionPerformed", this,
		    "Are you sure you want to delete this from all user profiles?", getTitle(),
		    EclipseOptionPane.YES_NO_OPTION);
	    if (op == EclipseOptionPane.YES_OPTION) {
		// Cleared before the call, so `changed` stays false even if the delete fails.
		changed = false;
		try {
		    EclipseSubroutine sub = new EclipseSubroutine("OE.VIEW.DELETE",
			    1, sid.getSessionID());
		    sub.setArg(0, template_id.getID());
		    sub.call();
		    
                    // The deleted ID is dropped from the template ID choices before the pane is
                    // cleared.
                    removeTemplateIDFromList(template_id.getID());
		    
		    setNewTemplate(false);
		    clear();

		} catch (Exception ex) {
		    LOGGER.error("Failed to execute subroutine call to OE.VIEW.DELETE", ex);
		}
	    }
	} else if (cmd.equals("Copy")) {
	    copy();
	}
    }

    /**
     * Undo is allowed only when the PGM.VERSION record "OE.VIEWS~id" names the current user in
     * attribute 2. Unsaved changes are handled by reloading from the server instead. Otherwise
     * PE.UNDO.EDIT is called with a one-letter choice; argument 4 returns an error and argument 6
     * returns "1" when the template no longer exists.
     */
    private void undo() {
	// The ID is captured before any dialog, so the call and the reload use the template that undo
	// started on.
	final String current_template_id = template_id.getID();
	EDynArray pgm_rec = Tools.readRecord("PGM.VERSION", "OE.VIEWS~" + template_id.getID());

	if (pgm_rec == null)
	    pgm_rec = new EDynArray();

	if (!pgm_rec.toString(2).equals(EclipseSession.getUserID())) {
	    EclipseOptionPane.showErrorMessage("undo2", this,
		    "The program is not opened to you. You can not undo it!\nUse F12 to cancel any changes.");
	    return;
	}
	// With unsaved edits, a Yes reloads the stored template through display, and either answer
	// ends the undo.
	if (changed) {
	    int op = EclipseOptionPane.showConfirmDialog("undo1", this,
		    "You are currently editing this program. Do you want to abort your changes ?",
		    getTitle(), EclipseOptionPane.YES_NO_OPTION);
	    if (op == EclipseOptionPane.YES_OPTION) {
		display(current_template_id);
		changed = false;
		return;
	    } else {
		return;
	    }
	}
	// Attribute 8 decides which prompt appears: above 1 the user picks a choice, otherwise a
	// yes/no confirmation sends "V".
	int sub_ver = pgm_rec.toInt(8);

	String ans = "";
	if (sub_ver > 1) {
	    InputField i = new InputField("Undo", new DataValidation(",Version,Modification,Nothing"), -1,
		    true);
	    i.setValue("Modification");
	    i.setPreferredWidth(12);
	    EDynArray ret_val = EclipseOptionPane.showInputDialog("undo3", this,
		    "Are you sure you want to undo " + template_id.getID() + " version : "
			    + version_label.getText() +" ?", i);
	    if (ret_val.toString(1, 1, 1).equals("")) {
		return;
	    } else {
		// Only the first letter is sent, for example "Modification" sends "M" and "Version" sends
		// "V".
		ans = ret_val.toString(1, 1, 1).substring(0, 1);
	    }
	} else {
	    int op = EclipseOptionPane.showConfirmDialog("undo4", this,
		    "Undo " + template_id.getID() + ".  Version " + pgm_rec.toString(4), getTitle(),
		    EclipseOptionPane.YES_NO_OPTION);
	    if (op != EclipseOptionPane.YES_OPTION)
		return;
	    ans = "V";
	}

	EclipseSubroutine sub = new EclipseSubroutine("PE.UNDO.EDIT", 7);
	sub.setArg(0, "OE.VIEWS~" + current_template_id);
	sub.setArg(2, ans);
	sub.setArg(3, EclipseSession.getUserID());

	try {
	    sub.call();
	    String err = sub.getArg(4);
	    if (!err.equals("")) {
		EclipseOptionPane.showErrorMessage("undo5", this,err);
	    } else {
		// "1" means the undo removed the template, so its ID leaves the list and the pane is
		// cleared; otherwise the template is reloaded.
		if (sub.getArg(6).equals("1")) {
		    removeTemplateIDFromList(template_id.getID());
		    clear();
		} else {
		    display(current_template_id);
		    changed = false;
		}
		setNewTemplate(false);
	    }
	} catch (Exception ex) {
	    LOGGER.error("Failed to execute subroutine call to PE.UNDO.EDIT", ex);
	}
    }

    /**
     * Returns the list object the pane itself holds and updates in add/removeTemplateIDFromList.
     */
    public EDynArray getTemplateIDs() {
	return template_list;
    }
    
    /**
     * Runs currentChangesSaved first, so changes are saved or discarded and update unlocks. It
     * then checks the lock holder from PGM.VERSION attribute 2 and calls JV.OE.VIEW.CLOSE.EDIT
     * twice: first to fetch data (argument 3) and errors (argument 4), then with "CLOSE" and the
     * tracker details. It returns true only when the second call reports no error.
     */
    private boolean close() {
	boolean wasCloseSuccessful= false;
	if (currentChangesSaved()) {		    
	    EDynArray user_id_who_locked_record= Tools.readRecord("PGM.VERSION", "OE.VIEWS~" + template_id.getID(), 2);
	    if ((user_id_who_locked_record != null) && (user_id_who_locked_record.equals(EclipseSession.getUserID()))) {
		EclipseSubroutine sub = new EclipseSubroutine("JV.OE.VIEW.CLOSE.EDIT", 7);
		sub.setArg(0, template_id.getID());
		try {
		    sub.call();
		    EDynArray data_out = new EDynArray(sub.getArg(3));
		    String err = sub.getArg(4);
		    if (!err.toString().equals("")) {
			EclipseOptionPane.showErrorMessage("close2", this, err);
		    } else {
			PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
			int op = dialog.showDialog(this, "OE.VIEWS",
			    template_id.getID(), data_out.toString(3),
			    data_out.toString(5), false, false, false);
			if (op == 0) {
			    EDynArray data_in = new EDynArray();
			    data_in.set(1, dialog.getTrackerID());
			    data_in.set(2, dialog.getComment());
			    // The same subroutine object is reused, so argument 0 still holds the template ID
			    // for the second call.
			    sub.setArg(2, data_in);
			    sub.setArg(1, "CLOSE");
	    
			    sub.call();
	    
			    err = sub.getArg(4);
			    if (err.toString().equals("")) {
				wasCloseSuccessful= true;
				setNewTemplate(false);
				changed = false;
				clear();
			    } else {
				EclipseOptionPane.showMessageDialog("close3", this,err);
			    }
			}
		    }
		} catch (Exception ex) {
		    LOGGER.error("Failed to execute subroutine call to JV.OE.VIEW.CLOSE.EDIT", ex);
		}
	    } else {
		EclipseOptionPane.showMessageDialog("close1", this,
		"This template is not opened to you. You can not close it");
	    }
	}	
	return wasCloseSuccessful;	
    }
    
    private void copy() {
	// The copy takes the current table rows and description rather than the stored ones, so
	// unsaved edits go into the new record, and attribute 15 is blanked. The new ID comes from
	// getNewTemplateID, so it is unique and prefixed with "*".
	EDynArray rec = Tools.readRecord("OE.VIEWS", template_id.getID());
	if (rec == null)
	    return;
        String new_id = getNewTemplateID("Enter Template ID");
	if (new_id != null) {
	    rec.set(15, "");
	    rec.set(2, this.getViewIDs());
	    rec.set(1, template_desc.getID());
	    Tools.writeRecord("OE.VIEWS", new_id, rec);
	    closeWindow();
	}
    }

    public boolean windowCloseAllowed() {
	// The window may close only after changes are saved or discarded and the lock is released.
	return currentChangesSaved();
    }

    /**
     * Returns false when the user cancels the save prompt or the save fails. Otherwise the changes
     * are saved or discarded and the lock is released.
     */
    public boolean currentChangesSaved() {
	// A view-only template returns true without any call. Otherwise even an unchanged template
	// runs update in discard-and-unlock mode, which releases the server lock. Yes saves and sets
	// ret_val to OK, No discards and sets CANCEL, and any other answer returns false with nothing
	// sent.
	boolean ok = true;
	if(!isViewOnly()) {
	    int update_type = UPDATE_TYPE_DiscardChangesAndUnlock;
	    if (changed) {
		int op = EclipseOptionPane.showSaveDialog(this, template_id.getID());
		if (op == EclipseOptionPane.YES_OPTION) {
		    ret_val = OK;
		    ok = true;
		    update_type = UPDATE_TYPE_UpdateAndUnlock;
		} else if (op == EclipseOptionPane.NO_OPTION) {
		    ret_val = CANCEL;
		    ok = true;
		    update_type = UPDATE_TYPE_DiscardChangesAndUnlock;
		} else {
		   ok = false;
	       }
	    }
	    if (ok) { 
		update(update_type); 
		// After a requested save, a still-true `changed` means update threw before clearing it.
		// For example, Yes followed by a failing UPD call shows the error, returns false, and the
		// caller stays on the template.
		if (update_type == UPDATE_TYPE_UpdateAndUnlock && changed) {
		    EclipseOptionPane.showErrorMessage("currentChangesSaved", this,
			    "The template could not be saved.");
		    ok = false;
		}
	    }
	}
	return ok;
    }

    /**
     * Input change handler for template_id and template_desc.
     */
    public void inputValueChanged(InputChangeEvent e) {
	String new_id = e.getNewID();
	String old_id = e.getOldID();

	if (e.getSource().equals(template_id)) {
	    // The old ID is put back first, so currentChangesSaved saves or unlocks the template being
	    // left, not the newly typed one.
	    template_id.setID(old_id);
	    if (currentChangesSaved()) {
		display(new_id);
	    } else {
		// If leaving is refused, the displayed value reverts as well.
		template_id.setValue(old_id);
	    }
	} else if (e.getSource().equals(template_desc)) {
	    changed = true;
	}

    }

    private void clear() {
	// Resets the fields, table and status bar and returns to ID-only mode; `changed` is left for
	// the caller to set.
	template_id.clearValue();
	template_desc.clearValue();
	table.clearTable();
	updateStatusBar("","");
	template_id.requestFocus();
	setIDOnly(true);
    }

    /**
     * Callback method for handling changes to selected row in table
     */
    public void valueChanged(ListSelectionEvent e) {
	int row = table.getSelectedRow();
	// A negative row means no selection, so the Default list is left as it was.
	if (row >= 0)
	    setDefaultValidation(row, false);
    }

    /**
     * Callback method for when table input value changes.
     */
    public void inputValueChanged(TableInputChangeEvent e) {
	int col = e.getColumn();
	int row = e.getRow();
	// An edit in column 0 refreshes that row's Default list and Description; an edit in any column
	// marks the template changed.
	if (col == 0)
	    setDefaultValidation(row, true);
	changed = true;

    }

    /**
     * builds the views portion of oe views record
     * 
     * @return the views portion of oe views record
     */
    public EDynArray getViewIDs() {
	// Builds one value per non-empty row: subvalue 1 is the view ID and subvalue 2 the default.
	// Blank rows are skipped and k counts only kept rows. For example, rows A/NDOE, an empty row
	// and B give values 1 = A]NDOE and 2 = B.
	EDynArray data = new EDynArray();
	int k = 1;
	for (int i = 0; i < table.getRowCount(); i++) {
	    String id = table.getIDValueAt(i, 0);
	    String def = table.getIDValueAt(i, 2);
	    if (!id.equals("")) {
	         data.set(1,k,1,id);
	         data.set(1,k,2,def);
		 k++;
	    }
	}
	return data;
    }

    public String getReturnValue() {
	// OK or CANCEL from the last save prompt in currentChangesSaved, and CANCEL if none was
	// answered.
	return ret_val;
    }

    private void newItem() {
	// Runs at most once, and only if the current template may be left. It writes the new record
	// with an empty attribute 1 before display loads and locks it.
	while (currentChangesSaved()) {
	    clear();
	    InputField i = new InputField("Conv", new Validation("", "MCU"), -1, true);
	    i.setPreferredWidth(10);
	    String id = "";
	    id = getNewTemplateID("Enter new template ID");
	    if(id != null) {
		    String description = "";
		    Tools.writeRecord("OE.VIEWS", id, description, 1);
		    display(id);
	    }
	    break;
	}
    }

    private void nextItem() {
	// Runs at most once: if the current template may be left, the pane returns to an empty ID-only
	// state.
	while (currentChangesSaved()) {
	    clear();
	    break;
	}
    }

    public void frameClosed(EclipseFrameEvent evt) {
	// Releases the session ID that the UPD and DELETE calls pass to the server.
	sid.release();
    }
    
    private void addTemplateIDToList(String template_id_to_add) {
        if (template_id_to_add != null) {
            // The ID is appended even when the validation is null, such as when the initial
            // template list was empty.
            template_list.append(1,template_id_to_add);
            DataValidation template_val = (DataValidation)template_id.getValidation();
            if (template_val != null)
                template_val.setDataList(template_list, template_list);
        }
    }

    private void removeTemplateIDFromList(String template_id_to_remove) {
        if (template_id_to_remove != null) {
                // A position above 0 means the ID was found; for example, removing B from A]B]C
                // finds position 2 and deletes it.
                int pos = Tools.locate(template_id_to_remove, template_list, 1, 0);
                if (pos > 0) {
                    template_list.delete(1, pos);
                    DataValidation template_val = (DataValidation)template_id.getValidation();
                    if (template_val != null)
                        template_val.setDataList(template_list, template_list);
                }
        }
    }

    protected void updateStatusBar(String open, String version) {
        open_label.setText(open);
        version_label.setText(version);
        // A new, editable template shows "New Item". Otherwise the current view-only setting is
        // re-applied through setViewOnly, which replaces that text once a save clears the
        // new-template flag.
        if (isNewTemplate()) {
            if (!isViewOnly())
                this.getViewOnlyLabel().setText(CREATING_NEW_TEMPLATE_TXT);
        } else {
            boolean isViewOnly = this.isViewOnly();
            this.setViewOnly(isViewOnly);
        }
    }
   
    public boolean isNewTemplate() {
        return is_new_template;
    }
    
    protected void setNewTemplate(boolean is_new_template) {
        this.is_new_template = is_new_template;
    }
    
    /**
     *
     * @param request_message
     * @return The returned template id IS preceeded by "*".
     */
    private String getNewTemplateID(String request_message) {
            // Prompts until the user cancels, leaves the input empty (returns null), or gives an
            // ID with no OE.VIEWS record. The input is uppercased and prefixed with "*", so "abc"
            // becomes "*ABC". On success the ID joins the list and the pane is marked changed and
            // new.
            String new_id = null;
            boolean should_keep_trying = true;
            while (should_keep_trying) {
                EDynArray user_entered_data = 
                        EclipseOptionPane.showInputDialog("getNewID1", this,request_message, 10);
                if (user_entered_data == null || user_entered_data.toString(1, 1, 1).equals("")) {
                        new_id = null;
                        should_keep_trying = false;
                        break;
                }
                new_id = user_entered_data.toString(1, 1, 1).toUpperCase();
                if (!new_id.startsWith("*"))
                        new_id = "*" + new_id;
                
                EDynArray temp_rec = Tools.readRecord("OE.VIEWS", new_id);
                if (temp_rec != null) {
                        
                        EclipseOptionPane.showErrorMessage("getNewID2", this, 
                                "Template " + new_id + " already exists. Choose another name");
                        continue;
                }
                should_keep_trying = false;
                addTemplateIDToList(new_id);
                changed = true;
                setNewTemplate(true);
            }
            return new_id;
    }
    
    /**
     * Starts as CANCEL until a save prompt sets OK or CANCEL.
     */
    private String ret_val = CANCEL;

    private EclipseTable table;
    private InputField template_id;
    private InputField template_desc;
    private String initial_id;
    private DataValidation default_val;

    private EDynArray sales_ids;
    private EDynArray sales_disp;
    private EDynArray purchase_ids;
    private EDynArray purchase_disp;
    private EDynArray transfer_ids;
    private EDynArray transfer_disp;
    /**
     * True while there are unsaved edits; currentChangesSaved and the Save command read it.
     */
    private boolean changed = false;
    public static final String CANCEL = "CANCEL";
    public static final String OK = "OK";

    private JLabel version_label;

    private JLabel open_label;
    private EDynArray template_list;
    /**
     * The view-only flag the pane was opened with, sent again on every load.
     */
    private boolean orig_view_only;
    private boolean is_new_template = false;

    /**
     * The session passed to the UPD and DELETE subroutines and released in frameClosed.
     */
    private SessionId sid = new SessionId();
    
    /**
     * Modes accepted by update; any other value is logged and ignored.
     */
    public static final int UPDATE_TYPE_UpdateAndUnlock = 1;
    public static final int UPDATE_TYPE_UpdateAndKeepLocked = 2;
    public static final int UPDATE_TYPE_DiscardChangesAndUnlock = 3;

}
