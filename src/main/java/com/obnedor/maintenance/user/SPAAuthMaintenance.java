/*
 * Edits four lists of strategic pricing authorization values held on an Initials record. The
 * constructor builds four single-column tables through createPanel and createTable and fills them
 * from the record's fields. Both the Save menu item and closing the window run update, which
 * gathers each table's non-empty IDs and compares them with the record's SPA_AUTHS field. The
 * record is written only when the values differ and the user answers Yes. Each table refuses a
 * value that already appears in another of its rows.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SPAAuthMaintenance extends ContentPane implements ActionListener {
	
	private SPAEclipseTable categoriesTable;
	private SPAEclipseTable sizesTable;
	private SPAEclipseTable coreStastusTable;
	private SPAEclipseTable visibilityTable;
	private Initials current_record;
	
	/**
	 * createPanel must run before the setData calls, because createTable is what assigns the four
	 * table fields. Each table is filled from its own record field after Tools.raise at level 2.
	 * In view-only mode every table is also disabled, so no cell can be edited.
	 */
	public SPAAuthMaintenance(Initials current_rec, boolean viewOnly) {
		current_record = current_rec;
		setPreferredSize(new Dimension(660, 230));
		setTitle("Strategic Pricing Authorization Parameters");
		setLayout(new BorderLayout());
		add(createPanel(), BorderLayout.CENTER);
		categoriesTable.setData(new EDynArray((Tools.raise(current_record.getField(Initials.SPA_AUTHS_CAT),2))));
		sizesTable.setData(new EDynArray((Tools.raise(current_record.getField(Initials.SPA_AUTHS_SIZE),2))));
		coreStastusTable.setData(new EDynArray((Tools.raise(current_record.getField(Initials.SPA_AUTHS_CORE_STATS),2))));
		visibilityTable.setData(new EDynArray((Tools.raise(current_record.getField(Initials.SPA_AUTHS_VISIBILITY),2))));
		if(viewOnly){
			setViewOnly(viewOnly);
			categoriesTable.setEnabled(false);
			sizesTable.setEnabled(false);
			coreStastusTable.setEnabled(false);
			visibilityTable.setEnabled(false);
		}
	}
	
	private JPanel createPanel() {
		JPanel aPanel = new JPanel(new BorderLayout());
		aPanel.setBorder(BorderFactory.createTitledBorder("Strategic Pricing Categories"));
		aPanel.add(createTable(TableTypes.CATEGORIES), BorderLayout.CENTER);
		
		JPanel bPanel = new JPanel(new BorderLayout());
		bPanel.setBorder(BorderFactory.createTitledBorder("Strategic Pricing Sizes"));
		bPanel.add(createTable(TableTypes.SIZES), BorderLayout.CENTER);
		
		JPanel cPanel = new JPanel(new BorderLayout());
		cPanel.setBorder(BorderFactory.createTitledBorder("Product Core Status"));
		cPanel.add(createTable(TableTypes.CORESTATUS), BorderLayout.CENTER);
		
		JPanel dPanel = new JPanel(new BorderLayout());
		dPanel.setBorder(BorderFactory.createTitledBorder("Sell Group Vendor Visibility"));
		dPanel.add(createTable(TableTypes.VISIBILITY), BorderLayout.CENTER);
		
		// GridLayout ignores the column count when the row count is nonzero, so the four titled
		// panels sit side by side in a single row of four cells.
		JPanel ePanel = new JPanel(new GridLayout(1, 2, 5, 5));
		ePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		
		ePanel.add(aPanel);
		ePanel.add(bPanel);
		ePanel.add(cPanel);
		ePanel.add(dPanel);
		
		return ePanel;
	}
	
	private Container createTable(TableTypes tableTypes) {
		Validation validation = null;
		
		// Categories take their choices from the control list SPRC.CUST.CATEGORY. The other three
		// tables use fixed lists of choices.
		switch(tableTypes) {
			case CATEGORIES:
				validation = new ControlValidation("SPRC.CUST.CATEGORY");
				break;
			case SIZES:
				validation = new DataValidation(",Very Tiny,Tiny,Small,Medium,Large,Huge");
				break;
			case CORESTATUS:
				validation = new DataValidation(",CORE A,CORE B,NON CORE C,NON CORE D");
				break;
			case VISIBILITY:
				validation = new DataValidation(",Very High,High,Medium,Low,Very Low");
				break;
		default:
			break;
		}
		
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn("", validation, -1, true,	false);
		SPAEclipseTable table = new SPAEclipseTable(cols, true, false);
		table.addTableInputChangeListener(this);
		
		// Stores the table in the field that matches its type and gives it a help ID. The default
		// branch stores nothing, so any other type would leave its field null.
		switch(tableTypes) {
			case CATEGORIES:
				categoriesTable = table;
				table.setHelpID("categoriesTable");
				break;
			case SIZES:
				sizesTable = table;
				table.setHelpID("sizesTable");
				break;
			case CORESTATUS:
				coreStastusTable = table;
				table.setHelpID("coreStastusTable");
				break;
			case VISIBILITY:
				visibilityTable = table;
				table.setHelpID("visibilityTable");
				break;
		default:
			break;
		}
		
		// Returns the table inside its scroll container, so long lists scroll inside their panel.
		return table.getScrollContainer();
	}
	
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", 'S', 's', this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', 'x', this);
		
		return menus;
	}
	
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		switch(cmd) {
			case "Exit":
				closeWindow();
				break;
			case "Save":
				update();
				break;
		}
	}
	
	/**
	 * Always returns true, so declining the save prompt never stops the window from closing.
	 */
	public boolean windowCloseAllowed() {
		update();
		return true;
	}

	
	/**
	 * Puts the four lowered ID lists into values 1 to 4 of attribute 1 and compares the result
	 * with the stored field as strings. If nothing changed, no dialog is shown and nothing is
	 * written.
	 */
	private void update() {
		EDynArray finalData = new EDynArray();
		finalData.set(1, 1, Tools.lower(categoriesTable.getIds(),2));
		finalData.set(1, 2, Tools.lower(sizesTable.getIds(),2));
		finalData.set(1, 3, Tools.lower(coreStastusTable.getIds(),2));
		finalData.set(1, 4, Tools.lower(visibilityTable.getIds(),2));
		if(!current_record.getField(Initials.SPA_AUTHS).toString().equals(finalData.toString())) {
			int ret_val = EclipseOptionPane.showSaveDialog("saveDialog",this);
			if(ret_val == EclipseOptionPane.YES_OPTION) {
				current_record.setField(Initials.SPA_AUTHS, finalData);
			}
		}
	}
	
	private enum TableTypes {
		CATEGORIES,
		SIZES,
		CORESTATUS,
		VISIBILITY
	}
	
	/**
	 * Listens to its own edits, so each table rejects duplicates independently of the other
	 * tables.
	 */
	class SPAEclipseTable extends EclipseTable implements TableInputChangeListener {
		
		public SPAEclipseTable(EclipseTableColumn[] columns, boolean new_del_ok, boolean sortable) {
			super(columns, new_del_ok, sortable);
			addTableInputChangeListener(this);
		}
		
		public void inputValueChanged(TableInputChangeEvent evt) {
			int col = evt.getColumn();
			int row = evt.getRow();
			String newID = evt.getNewID();
			String oldID = evt.getOldID();
			
			// An empty value is skipped, so clearing a cell never counts as a duplicate.
			if(newID.isEmpty())
				return;
			
			// Compares the new value with every other row in the same column. For example, with
			// rows "Small" and "Medium", typing "Small" into row 1 shows an error and puts
			// "Medium" back.
			for(int i = 0; i < getData().dcount(); i++) {
				if(i != row && newID.equals(getIDValueAt(i, col))) {
					EclipseOptionPane.showErrorMessage("showDataWarning", SPAAuthMaintenance.this, "You can not add duplicate values.");
					setValueAtAbsolute(oldID, row, col, false);
				}
			}
		}
		
		/**
		 * Reads column 0 in row order and skips blank cells. Blank rows therefore drop out of the
		 * data that update saves.
		 */
		public EDynArray getIds() {
			EDynArray ids = new EDynArray();
			
			for(int i = 0; i < getData().dcount(); i++) {
				if(!getIDValueAtAbsolute(i, 0).isEmpty()) {
					ids.append(getIDValueAtAbsolute(i, 0));
				}
			}
			return ids;
		}
	}

}
