package com.obnedor.maintenance.product.relationship;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * This panel manages the substitutes information for a given product
 *
 */
public class SubstitutePanel extends ProductRelationshipPanel implements ActionListener,TableInputChangeListener {
	private static final long serialVersionUID = 233785101233149631L;

	/**
	 * The table used to display the substitute information
	 */
	protected EclipseTable table;

	/**
	 * The column indexes within the table
	 *
	 */
	private enum Columns{DESC,STATUS,ALLOWED_BRS,HAS_NOTES}

	/**
	 * Key used to store the notes with the table
	 */
	private static final String NOTES_KEY = "NOTES";

	/**
	 * Constant for Edit Notes action command
	 */
	private static final String CMD_EDIT_NOTES = "Edit Notes";

	/**
	 * Construct and initialize this panel for the given product
	 *
	 */
	public SubstitutePanel(Product product,boolean vOnly) {
		// The table must exist before setViewOnly runs, because initComponent builds it and the
		// view-only state may be applied to it.
		super(product);
		initComponent();
		setViewOnly(vOnly);
	}

	/**
	 * Initialize the UI for this panel.
	 */
	protected void initComponent() {
		createTable();
		setLayout(new BorderLayout());
		add(table.getScrollContainer(),BorderLayout.CENTER);
		MoveUpDownPanel upDownPanel = new MoveUpDownPanel(this);
		add(upDownPanel, BorderLayout.SOUTH);
		setBorder(BorderFactory.createTitledBorder("Substitute Maintenance"));
	}

	/**
	 * Validate table input changes and update the changed flag when the data really changed
	 *
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		int    row  = ev.getRow();
		int    col  = ev.getColumn();
		String newID   = ev.getNewID();
		String oldID   = ev.getOldID();

		// Column indexes come from the Columns enum order, so it must stay in the same order as
		// the cols array built in createTable.
		if (col == Columns.DESC.ordinal()) {
			// Rejecting the primary product restores the old ID and display text without firing
			// another change event, and leaves the changed flag untouched.
			if (newID.equals(product.getID()))	{
				EclipseOptionPane.showErrorMessage("inputValueChanged",parent,"The substitute product must be different from the primary product");
				table.setIDValueAt(oldID,row,col,false);
				table.setDisplayValueAt(ev.getOldDisplayString(),row,col,false);
				return;
			}

			// Editor may have casued an event even if there is no change on the input
			if (newID.equals(oldID)) return;

			// Only the status column is refreshed here; the description comes back through the
			// input column's own validation.
			EDynArray disp = Tools.convertIDS(newID,"CALL PRD.CONV.DESC.STATUS");
			table.setValueAtAbsolute(disp.toString(2,1,2),row,Columns.STATUS.ordinal(),false);
		}

		if (col == Columns.ALLOWED_BRS.ordinal()) {
			if (newID.equals(oldID)) return;
			// A display of "ALL" with an old ID of "ALL" counts as no change, so picking all
			// branches again does not mark the panel changed.
			if (ev.getNewDisplayString().equals("ALL") && oldID.equals("ALL")) {
				return;
			}
		}

		// Edits to the notes flag that match the stored note text are ignored; any other value
		// marks the panel changed.
		if (col == Columns.HAS_NOTES.ordinal() && newID.equals(table.getAdditionalData(NOTES_KEY,row).toString())) {
			return;
		}

		changed = true;
	}

	/**
	 * Create and configure the table which displays the information for this panel
	 */
	protected void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createInputTableColumn("Substitute Product Description", new ProductValidation(), 22, true,true,true, 30);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Status",false, 12);
		cols[2] = TableColumnFactory.createBranchColumn("Allowed\nBranches",true, 10, true, false,12,false);
		// The notes column shows an icon only when notes exist; the note text itself is kept as
		// additional data under NOTES_KEY.
		cols[3] = new EclipseTableColumn("Notes\n(Click to Edit)", new NoteCellEditor(),new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")), null, true,5);

		table = new EclipseTable(cols) {
			/**
			 * Generate a tooltip showing the notes of the row under the mouse
			 */
			public String getToolTipText(MouseEvent event) {
				int row = rowAtPoint(event.getPoint());
				String toolTip = null;
				if (row >= 0 && row < getRowCount()) {
					String subNotes = SubstitutePanel.this.getNotes(row);
					if (!subNotes.equals("")) {	// format tooltip with html to separate notes with break commands
						toolTip = "<html><b>Sub Notes&nbsp;</b><p>" +Tools.replace(subNotes,'\u00fb',"<br>") + "</html>";
					}
				}
				return toolTip;
			}

			/**
			 * Override delete row and update this panels changed flag
			 */
			public void deleteRow(int row) {
				super.deleteRow(row);
				// Deleting a row always marks the panel changed, even when the deleted row was
				// blank.
				SubstitutePanel.this.changed = true;
			}
		};

		table.addTableInputChangeListener(this);

		EMenuItem item = new EMenuItem(CMD_EDIT_NOTES);
		item.addActionListener(this);
		item.setParentPane(parent);
		table.addPopupItem(item,false,false);

		item = new EMenuItem("Product Maintenance");
		item.setParentPane(parent);
		item.addActionListener(this);
		table.addPopupItem(item, false,true);

		table.setEnterToTabMap();
	}

	/**
	 * Handler for various popup menu commands
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd =  e.getActionCommand();

		if (cmd.equals(CMD_EDIT_NOTES)) {	// allow notes to begin editting
			int row = table.getSelectedRow();
			table.getColumnCount();
			// Editing starts only if NoteCellEditor accepts this ActionEvent, which it does for
			// the Edit Notes command; run then opens the dialog straight away.
			if (table.editCellAt(row,Columns.HAS_NOTES.ordinal(),e)) {	// edit began and is in progress
				((NoteCellEditor) table.getCellEditor(row,Columns.HAS_NOTES.ordinal())).run();
			}
		} else if (e.getActionCommand().equals("Product Maintenance")) {
			int r = table.getSelectedRow();
			if (r >=0 && r< table.getRowCount()) {
				String pn = table.getIDValueAt(r,0);
				EclipseWindowController.createWindow(parent,new ProductMaint(pn));
			}
		} else if (cmd.equals("moveUp")) {
			moveRow(true);
		} else if (cmd.equals("moveDown")) {
			moveRow(false);
		}
	}

	/**
	 * Move the selected row up or down one position as determined by the up argument
	 */
	protected void moveRow(boolean up) {
		int row = table.getSelectedRow();
		if (row < 0) {  //no row is selected
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// A row index at or beyond the row count is treated like the top row when moving up, so
		// nothing moves.
		if ((up && row < 1) || row >= table.getRowCount()) { //top row or out of range
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// The last row is the blank input row, so the last data row (row count minus 2) cannot
		// move down past it.
		if (!up &&  row >= table.getRowCount()-2) {	//bottom row or last (blank) row
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// Only the visible data is moved; the notes stored as additional data are swapped by hand
		// below so they stay with their rows.
		String note1 = getNotes(row);
		String note2 = getNotes(up ? row-1 : row+1);
		EDynArray tableData = ProductRelationshipPanel.moveRow(table.getData(),row,up);
		table.setData(tableData);

		// Make sure the row notes move with the rows
		if (up) {
			table.setAdditionalData(NOTES_KEY,note1, row-1);
			table.setAdditionalData(NOTES_KEY,note2, row);
		} else {
			table.setAdditionalData(NOTES_KEY,note1, row+1);
			table.setAdditionalData(NOTES_KEY,note2, row);
		}
		changed = true;

		// Make sure that the moved row is still selected
		if (up && row-1 >= 0) {
			table.selectCellAt(row-1, 0);
		} else if (!up && row+1 < table.getRowCount()) {
			table.selectCellAt(row+1, 0);
		}
	}


	/**
	 * Load the substitute data of the product file this panel represents into the table.
	 */
	public boolean loadData() {
		EDynArray pns   	 = product.getEField(Product.SUBSTITUTES);
		EDynArray brs   	 = product.getEField(Product.SUBSTITUTE_BRANCHES);
		EDynArray notes 	 = product.getEField(Product.SUBSTITUTE_NOTES);
		EDynArray tblData	 = new EDynArray();
		EDynArray selPns 	 = new EDynArray();	//selected part numbers
		EDynArray subNotes   = new EDynArray();

		// Substitutes, branches and notes are parallel lists at the same positions; for example
		// entry 2 of each field belongs to the second row.
		int ct = pns.dcount(1);
		int idex =1;

		for (int i = 1; i <= ct; i++)	{
			selPns.set(1,idex,pns.toString(1, i));
			tblData.set(idex,1,pns.toString(1, i));
			tblData.set(idex,3,brs.toString(1, i));
			tblData.set(idex,4,notes.toString(1, i).length() > 0 ? "1" : "0");   //Set to true if notes exist
			// Only the first subvalue of each note is kept as the row's note text.
			subNotes.set(idex,1,notes.lower(1,i,1).toString());
			idex++;
		}
		// Convert all of the part numbers in one shot.
		EDynArray disp = Tools.convertIDS(selPns,"CALL PRD.CONV.DESC.STATUS");
		// idex is one past the last loaded row, so the loop covers exactly the rows loaded above.
		for (int i = 1; i < idex; i++) {
		  tblData.set(i,1,2,disp.toString(2,i,1));
		  tblData.set(i,2,disp.toString(2,i,2));
		}

		table.setData(tblData,true,NOTES_KEY,subNotes);
		if (isViewOnly()) table.setEditable(false);

		return true;
	}

	/**
	 * Persists all data in the table to the product file this panel represents
	 */
	public boolean saveData() {
	  	EDynArray pns = new EDynArray();
	  	EDynArray brs = new EDynArray();
		EDynArray notes = new EDynArray();
		int idex =1;
		int emptyBranchRow = -1;

		for(int i=0; i<table.getRowCount();i++) {
			String pn = table.getIDValueAt(i,0);
			// A product row needs either branch IDs or an "ALL" display; the first row with
			// neither stops the save.
			if (!pn.equals("") && table.getIDValueAt(i,2).equals("") && !table.getDisplayValueAt(i,2).equals("ALL")) {
				emptyBranchRow = i;
				break;
			}
		}

		if (emptyBranchRow >= 0) {
			EclipseOptionPane.showErrorMessage("branchesNotSet",parent,"All substitutes must have a branch specified.","Substitutes");
			table.selectCellAt(emptyBranchRow,2);
			return false;
		}

		for (int i=0; i <table.getRowCount(); i++) {
			String pn  = table.getIDValueAt(i,0);
			if (!pn.equals("")) {
				String note = null;
				String br = table.getDisplayValueAt(i,2);
				br = br.replace('\u00fb',',');
				note = getNotes(i);
				note = note.replace('\u00fb','\u00fc');
				pns.set(1,idex,pn);
				brs.set(1,idex,br);
				notes.set(1,idex,note);
				idex++;
			}
		}
		product.setField(Product.SUBSTITUTES,pns);
		product.setField(Product.SUBSTITUTE_BRANCHES, brs);
		product.setField(Product.SUBSTITUTE_NOTES, notes);
		return true;
	}

	/**
	 * Retrieve notes for the given row from the Table's point of view
	 * Since the table only stores a boolean to indicate that notes exist,
	 * The actual notes must be accessed using the additional data object
	 *
	 */
	private String getNotes(int row) {
		// Blank rows never have notes, whatever the flag column holds.
		if (table.getIDValueAt(row,Columns.DESC.ordinal()).equals("")) return "";

		EDynArray tmp = new EDynArray(table.getValueAtAbsolute(row,Columns.HAS_NOTES.ordinal()));
		boolean hasNotes = Tools.uniBoolean(tmp.get(1,1,1));
		if (!hasNotes) return "";
		return table.getAdditionalData(NOTES_KEY,row).toString();
	}

	/**
	 * Displays a dialog to allow for the modifying of notes associated
	 * with the given row.  The Additional data of the table
	 * is then updated with the enter value and the notes flag of the table
	 * is also correctly modified.
	 */
	private boolean editNote(int row) {
		if (table.getIDValueAt(row,Columns.DESC.ordinal()).equals("")) return false;
		String note = getNotes(row);
		boolean hasNotes = !note.equals("");

		TextAreaDialog td = new TextAreaDialog("editNotes1","Notes",10,40,false,true,true);
		td.setID(Tools.replace(note,'\u00fb','\u00fd'));
		String result = EclipseWindowController.showDialog(parent,td,true);

		// Cancel, or OK with text unchanged, keeps the old flag and leaves the table untouched.
		if (result.equals("Cancel")) return hasNotes;
		if (result.equals("OK") && Tools.replace(note,'\u00fb','\u00fd').equals(td.getID()))  {
			return hasNotes;
		}

		note = td.getID();
		hasNotes  = !note.equals("");
		note = note.replace('\u00fd','\u00fb');
		table.setAdditionalData(NOTES_KEY,note,row);
		// Setting the note text or an empty string in the flag column goes through setValueAt, so
		// the table's change listener sees it.
		table.setValueAt(hasNotes ? note : "",row,Columns.HAS_NOTES.ordinal());
		return hasNotes;
	}

	/**
	 * Cell editor used to display a text area dialog box to alter the notes for rows
	 */
	private class NoteCellEditor extends DefaultCellEditor implements Runnable  {
		private int row;
		private boolean  hasNotes;
		public NoteCellEditor() {
			super( new JTextField("Editing..."));
			((JTextField)editorComponent).setEditable(false);
		}

		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int col) {
			this.row = row;
			hasNotes = Tools.uniBoolean(value);
			return editorComponent;
		}

		public Object getCellEditorValue() {return hasNotes?"1":"0";}

		public boolean isCellEditable(EventObject evt) {
			// Editing opens on a mouse press or the Edit Notes popup command only, never on
			// typing.
			boolean b = evt instanceof MouseEvent && ((MouseEvent)evt).getID() == MouseEvent.MOUSE_PRESSED;
			boolean b2 = evt instanceof ActionEvent && ((ActionEvent) evt).getActionCommand().equals(CMD_EDIT_NOTES);
			return b || b2;
		}

		public boolean shouldSelectCell(EventObject evt) {
			if (isCellEditable(evt)) run();
			return true;
		}

		public void run() {
			// The row is the one saved when the editor component was requested; editing stops
			// right after the dialog closes.
			hasNotes = editNote(row);
			fireEditingStopped();
		}
	}
}
