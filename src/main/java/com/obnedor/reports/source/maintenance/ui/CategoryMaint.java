/*
 * Maintains REP.CATS categories in a window showing ID, title, description, authorization key and
 * a table of report sources. Entering an ID, or creating one through the prompt in createNew,
 * loads the record into category and shows it through displayData. Field, table and row-delete
 * edits set changed, which gates Save and the save prompt on close. save sends the record through
 * the REP.UPD.EDIT subroutine and records a tracker ID and reason through REP.UPD.CMT when log
 * data comes back. Each path that lets the window close calls REP.CLOSE.EDIT when trackerInfo is
 * set. displayData and frameOpened use the widgets built in initContent.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.obnedor.reports.source.maintenance.Category;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CategoryMaint extends ContentPane implements ActionListener,
		InputChangeListener, TableInputChangeListener {

	protected InputField idField;

	protected InputField titleField;

	protected InputField akField;

	protected TextAreaInput descField;

	protected EclipseTable table;

	/**
	 * When true, frameOpened asks for a new ID instead of showing a category.
	 */
	protected boolean createNew = false;

	/**
	 * Holds the record on screen, or null when none is loaded; delete, save, close and Maintenance
	 * Log do nothing while it is null.
	 */
	protected Category category;
        
        protected TrackerInfo trackerInfo;

	/**
	 * Set by any non-ID edit; a failed REP.UPD.EDIT call leaves it true, which blocks the OK
	 * result and closing.
	 */
	protected boolean changed;

	protected JLabel versionLabel;

	/**
	 * Holds the PGM.VERSION record keyed "REP.CATS~<id>", read in displayData; it feeds the
	 * status-bar version and is passed on delete.
	 */
	protected EDynArray pgmVersion;

	public static final String OK = "ok";

	public static final String CANCEL = "canceled";
	
	private static final Logger LOGGER = Logger.getLogger(CategoryMaint.class);

	public CategoryMaint(boolean isViewOnly, TrackerInfo trackerInfo) {
		super("Category Maintenance");
		view_only = isViewOnly;	
                this.trackerInfo = trackerInfo;
	}

	public CategoryMaint(boolean createNew, boolean isViewOnly, TrackerInfo trackerInfo) {
		this(isViewOnly, trackerInfo);
		this.createNew = createNew;
	}

	public CategoryMaint(Category cat, boolean isViewOnly, TrackerInfo trackerInfo) {
		this(isViewOnly, trackerInfo);
		category = cat;
	}

	public void frameOpened(EclipseFrameEvent e) {
		// Starts in ID-only mode; displayData leaves it for editable windows, and setViewOnly runs
		// last so the view-only state has the final say.
		setIDOnly(true);
		if (createNew)
			createNew();
		else if (category != null)
			displayData();
		setViewOnly(view_only);
	}

	public void delete() {
		if (category == null)
			return;
		int opt = EclipseOptionPane.showConfirmDialog("co1", this,
				"Are you sure you want to delete this category?");		
		if (opt == EclipseOptionPane.OK_OPTION) {
			setReturnValue(OK);
			// The category record and its PGM.VERSION entry are both passed with the flag true.
			// The form is then cleared and goes back to ID-only mode.
			Tools.updateRecord(this, category.getId(), category.getData(),
				category.getData(), true, "REP.CATS");
			Tools.updateRecord(this,
				"REP.CATS~" + category.getId(), pgmVersion,
				pgmVersion, true, "PGM.VERSION");
			clearAllFields();
			category = null;
			idField.requestFocus();
			setIDOnly(true);
		}
	}

	public void initContent() {
		// ID changes load a record instead of marking changed; the fields registered through
		// addIDOnlyComponent below follow the ID-only mode.
		idField = new InputField("i1", new Validation("REP.CATS,1", ""), -1,
				true);
		idField.addInputChangeListener(this);
		titleField = new InputField("i2", null, -1, true);
		addIDOnlyComponent(titleField);
		titleField.addInputChangeListener(this);
		akField = new InputField("ak",
			new Validation("AUTH.KEYS,1", "MCU"), -1, true);
		addIDOnlyComponent(akField);
		akField.addInputChangeListener(this);
		descField = new TextAreaInput("t1", 4, 40);
		descField.addInputChangeListener(this);
		addIDOnlyComponent(descField);
		InputPanel p = new InputPanel();
		p.add("Category ID", idField);
		p.add("Title", titleField);
		p.add("Description", descField);
		p.add("Authorization Key", akField);
		p.setBorder(BorderFactory.createTitledBorder(""));
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		// Column 0 takes a REP.SOURCES ID. Column 1 is read-only and is filled from that source's
		// first field by the table listener.
		cols[0] = TableColumnFactory.createInputTableColumn(
				"Report Source ID", new Validation("REP.SOURCES,1", ""), -1,
				true, false, true, 25);
		cols[1] = TableColumnFactory.createReadOnlyColumn(
				"Report Source Title", false, 40);
		// Overriding deleteRow makes a removed row count as an unsaved edit.
		table = new EclipseTable(cols) {
			public void deleteRow(int r) {
				super.deleteRow(r);
				CategoryMaint.this.changed = true;
			}
		};
		table.addTableInputChangeListener(this);
		addIDOnlyComponent(table);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	protected void displayData() {
		if (category == null)
			return;
		idField.setValue(category.getId());
		titleField.setValue(category.getField(1));
		descField.setID(category.getField(2));
		akField.setValue(category.getField(4));
		// Field 3 lists source IDs. After conversion, row 1 holds the IDs and row 2 the titles, so
		// two sources give ct = 2 and table rows 1 and 2. An empty field gives an empty table.
		EDynArray rs = category.getEField(3);
		EDynArray tData = new EDynArray();
		if (rs.toBoolean()) {
			EDynArray e = Tools.convertIDS(rs, "TREP.SOURCES;X;1;1");
			int ct = e.get(1).dcount(1);
			for (int i = 1; i <= ct; i++) {
				tData.set(i, 1, e.toString(1, i));
				tData.set(i, 2, e.toString(2, i));
			}
		}
		pgmVersion = Tools.readRecord("PGM.VERSION",
				"REP.CATS~" + category.getId());
		// A missing version record becomes empty, so the label shows an empty version.
		if (pgmVersion == null)
			pgmVersion = new EDynArray();
		// The bracketed part appears only when both fields 2 and 8 are set. For example, field 4
		// "3" and field 8 "AB" give "3[ AB ]".
		if (pgmVersion.toString(8).equals("")
				|| pgmVersion.toString(2).equals(""))
			versionLabel.setText(pgmVersion.toString(4));
		else
			versionLabel.setText(pgmVersion.toString(4) + "[ "
					+ pgmVersion.toString(8) + " ]");
		table.setData(tData);
		if (!isViewOnly())
			setIDOnly(false);
	}

	protected void createNew() {
		EDynArray e = EclipseOptionPane.showInputDialog("ed1", this,
				"Enter New Category ID");
		// An empty answer cancels. When the existence check throws, the stack trace is printed and
		// the new category is still created with empty data.
		if (e.toString(1, 1, 1).equals(""))
			return;
		try {
			if (Tools.doesRecordExist("REP.CATS", e.toString(1, 1, 1))) {
				EclipseOptionPane.showErrorMessage("ed2", this,
						e.toString(1, 1, 1) + " already exists!");
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		category = new Category(e.toString(1, 1, 1), new EDynArray());
		displayData();
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this);
		// The New Category item gets the same two extra flags as Save and Delete only in view-only
		// mode. actionPerformed matches each item by its label text.
		if (isViewOnly())
			menus[0].addItem("New Category", KeyEvent.VK_N, KeyEvent.VK_N, this, true, true);
		else
			menus[0].addItem("New Category", KeyEvent.VK_N, KeyEvent.VK_N, this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log", KeyEvent.VK_M, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar b = new EclipseStatusBar();
		versionLabel = new JLabel();
		b.add("Version : ", versionLabel, 0, 0.3);
		b.add(getViewOnlyLabel(), 0, 0.6);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit"))
			closeWindow();
		else if (e.getActionCommand().equals("Save")) {
			// Save acts only when changed is set. New Category first goes through
			// windowCloseAllowed, so pending edits are saved or discarded before the prompt
			// appears.
			if (changed)
				save();
		} else if (e.getActionCommand().equals("New Category")) {
			if (windowCloseAllowed())
				createNew();
		} else if (e.getActionCommand().equals("Delete")) {
			delete();
		} else if (e.getActionCommand().equals("Maintenance Log")) {
			if (category == null)
				return;
			ProgramLogViewer viewer = new ProgramLogViewer();
			viewer.showDialog(this, category.getId(), "REP.CATS");
		}
	}

	protected void save() {
		if (category == null)
			return;
		category.setField(1, titleField.getID());
		category.setField(2, descField.getID());
		category.setField(4, akField.getID());
		EDynArray sourceList = new EDynArray();
		// Field 3 is rebuilt from the non-empty column-0 IDs, each appended with index -1. For
		// example, rows "A", "", "B" store A and B.
		for (int i = 0; i < table.getRowCount(); i++) {
			if (!table.getIDValueAt(i, 0).equals(""))
				sourceList.set(1, -1, table.getIDValueAt(i, 0));
		}
		category.setField(3, sourceList);
        // The category is written by the REP.UPD.EDIT subroutine, which receives the record data.
        // The result is set to OK and changed stays cleared only when that call completes; a call
        // that throws leaves the edits marked as changed.
		changed = false;
        updateEdit();
		if (changed)
			return;
		setReturnValue(OK);
	}
        
        private void updateEdit() {
            String id = category.getId();
            String trackerID = "";
            String reasonForChange = "";
            // Arguments 0 to 2 carry the file name, the ID and the record. Argument 3 comes back
            // as log data and argument 4 as an error message.
            EclipseSubroutine sub = new EclipseSubroutine("REP.UPD.EDIT", 5);
            sub.setArg(0, "REP.CATS");
            sub.setArg(1, id);
            sub.setArg(2, category.getData());
            try {
                sub.call();
                EDynArray logData = new EDynArray(sub.getArg(3));
                // Non-empty log data needs a tracker ID and reason. These are asked for once and
                // kept in trackerInfo for later saves and for close. A cancelled dialog passes
                // empty strings. Log field 5 is passed as the version.
                if (!logData.toString().equals("")) {
                    if (!trackerInfo.isSet()) {
                        PgmTrackerInfoDialog dialog =
                            new PgmTrackerInfoDialog();
                        int op =
                            dialog.showDialog(this, "REP.CATS", id, "", logData.toString(5),
                                                       true, false, false, false);
                        if (op == JOptionPane.OK_OPTION) {
                            trackerID = dialog.getTrackerID();
                            reasonForChange = dialog.getComment();
                            trackerInfo.setTrackerID(trackerID);
                            trackerInfo.setReasonForChange(reasonForChange);
                        }
                    } else {
                        trackerID = trackerInfo.getTrackerID();
                        reasonForChange = trackerInfo.getReasonForChange();                            
                    }
                    updateComments(id, trackerID, reasonForChange, 
                                                logData.toString(5));
                }
                // An error message returned by the subroutine is only shown here, and changed
                // stays cleared.
                String errMsg = sub.getArg(4);
                if (errMsg.equals(""))
                    return;
                EclipseOptionPane.showErrorMessage("updateEdit", this,
                                                               errMsg);
            } catch (Exception ex) {
                LOGGER.error("Failed to complete subroutine call to REP.UPD.EDIT.", ex);
                // Setting changed makes save skip the OK result and makes windowCloseAllowed
                // refuse to close.
                changed = true;
                EclipseOptionPane.showErrorMessage("updateEdit", this,
                                                               "The category could not be saved.");
            }
        }
    
        private void updateComments(String id, String trackerId,
            String comments, String version) {
            EclipseSubroutine subr = new EclipseSubroutine("REP.UPD.CMT", 5);
            subr.setArg(0, "REP.CATS");
            subr.setArg(1, id);
            subr.setArg(2, trackerId);
            subr.setArg(3, comments);
            subr.setArg(4, version);
            // A failed comment update is only logged and does not affect changed.
            try {
                subr.call();
            } catch (Exception ex) {
                LOGGER.error("Failed to complete subroutine call to REP.UPD.CMT.", ex);
            }
        }
    
        private void close(String trackerId, String comments) {
            if (category == null)
                return;
            // Argument 2 is "CLOSE", argument 3 carries the tracker ID and reason as values 1 and
            // 2, and argument 5 comes back as a message to show. A call that throws is only
            // logged.
            EclipseSubroutine sub = new EclipseSubroutine("REP.CLOSE.EDIT", 7);
            sub.setArg(0, "REP.CATS");
            sub.setArg(1, category.getId());
            sub.setArg(2, "CLOSE");
            EDynArray dataIn = new EDynArray();
            dataIn.set(1, trackerId);
            dataIn.set(2, comments);
            sub.setArg(3, dataIn);
            try {
                sub.call();
                String err = sub.getArg(5);
                if (!err.equals(""))
                    EclipseOptionPane.showMessageDialog("close3", this,
                                                                      err);

            } catch (Exception ex) {
                LOGGER.error("Failed to complete subroutine call to REP.CLOSE.EDIT.", ex);
            }
        }

	public boolean windowCloseAllowed() {
        // View-only windows always close without calling REP.CLOSE.EDIT. Otherwise Yes saves and
        // refuses to close if the save failed, No discards the edits, and any other answer
        // refuses.
        if(isViewOnly()) return true;
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                save();
                if (changed)
                    return false;
                if(trackerInfo.isSet())
                    close(trackerInfo.getTrackerID(), trackerInfo.getReasonForChange()); 
                return true;
            } else if (op == JOptionPane.NO_OPTION){
                if(trackerInfo.isSet())
                    close(trackerInfo.getTrackerID(), trackerInfo.getReasonForChange()); 
                return true;
            } else
                    return false;                
        } else {
            if(trackerInfo.isSet())
                close(trackerInfo.getTrackerID(), trackerInfo.getReasonForChange());
            return true;
        }
	}

	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource() == idField) {
			// A missing record becomes empty data, so a new ID shows blank fields. Loading a
			// record does not set changed.
			EDynArray rec = Tools.readRecord("REP.CATS", evt.getNewID());
			if (rec == null)
				rec = new EDynArray();
			category = new Category(evt.getNewID(), rec);
			displayData();
		} else
			changed = true;
	}

	public void inputValueChanged(TableInputChangeEvent evt) {
		if (evt.getColumn() == 0) {
			EDynArray e = Tools.readRecord("REP.SOURCES", evt.getNewID(), 1);
			// An unknown source ID falls back to an array built from the entered ID instead of a
			// REP.SOURCES record.
			if (e == null)
				e = new EDynArray(evt.getNewID());
			table.setValueAtAbsolute(e.toString(1, 1, 1), evt.getRow(), 1);
		}
		// Every table edit, in any column, marks the category as changed.
		changed = true;
	}	
}
