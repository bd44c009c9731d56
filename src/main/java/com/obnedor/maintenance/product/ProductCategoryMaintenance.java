/*
 * Edits one product category record in the PROD.CATS file: a description plus a list of price line
 * entries kept in a one-column table. Entering a category ID, either in the ID field or through
 * the New Category dialog, makes display read the record and fill both fields and the table.
 * Description edits, table cell edits and row deletions set the changed flag. Save writes the
 * description as attribute 1 and the non-blank table entries as attribute 2. Before switching
 * records, starting a new one or closing, checkForSave offers to save unsaved work. An
 * authorization level below 2 forces view-only mode.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Product Category Maintenance 
*/
public class ProductCategoryMaintenance extends ContentPane implements TableInputChangeListener,
															 TableModelListener,
															 ActionListener,
															 InputChangeListener {

	private static final long serialVersionUID = 1L;
	private EclipseTable table;									 	
	private InputField id_field;  
	private InputField desc_field;
	/**
	 * Set by description edits, table cell edits and row deletions; cleared after a save, delete,
	 * record load or new category, and tested by checkForSave and save.
	 */
	private boolean changed;
	/**
	 * Comes from the constructor, but createFieldsPanel forces it to true when the authorization
	 * level is below 2; frameOpened applies the final value.
	 */
	private boolean view_only;
	private String cus_id;
	private String cus_name;
	/**
	 * Record key used by frameOpened, save and delete; replaced whenever a validated ID is entered
	 * in id_field.
	 */
	private String cat_id;
	/**
	 * Record as last read, passed to updateRecord beside the new data; it is an empty record when
	 * the ID was not found or a new category was started.
	 */
	private EDynArray cat_rec;

	
	public ProductCategoryMaintenance() {
		// With no category and no customer, initContent starts the screen in ID-only state.
		this("", "", "", false);
	}
	
	public ProductCategoryMaintenance(String cat_id, String cus_id, String cus_name, boolean view_only) {
		super();
		this.cat_id = cat_id;
		this.cus_id = cus_id;
		this.cus_name = cus_name;
		this.view_only = view_only;
	}
	
	
	public String getTitle() {
		String title = "Product Category Maintenance";
		// The customer name is appended only when a non-empty one was passed in.
		if (!cus_name.equals(""))
			title += " - " + cus_name;
		return title;
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("New Category", KeyEvent.VK_N, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Display", 'D');
		menus[1].addItem("Display Product Category", KeyEvent.VK_P, 0, this);
		
		return menus;
	}


	public void initContent() {
		createTable();
		setLayout(new BorderLayout());
		add(createFieldsPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		// createFieldsPanel on the line above may already have forced view_only to true, so
		// building the status bar afterwards lets its "View Only" label reflect the authorization
		// check.
		add(createStatusBar(view_only), BorderLayout.SOUTH);
		// The description field and the table are registered for both the view-only and ID-only
		// states, so setViewOnly and setIDOnly act on them; id_field is not registered and stays
		// usable.
		addViewOnlyComponent(desc_field);
		addViewOnlyComponent(table);
		addIDOnlyComponent(desc_field);
		addIDOnlyComponent(table);
			
		if (cat_id.equals("") && cus_id.equals("")) {
			setIDOnly(true);
		}
	}
	
	private void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		// Each cell is validated as it is entered; save and the count of rows read only the ID
		// value of this column 0.
		cols[0] = TableColumnFactory.createInputTableColumn("Price Line, Family, <Heading>", 
													new Validation("S:VERF.PRICE.LINE", "MCU"), 
													30, 
													true, 
													false, 
													true);
		table = new EclipseTable(cols, true, true);
		table.addTableInputChangeListener(this);
		// The model listener counts DELETE events, so removing rows marks the record changed; cell
		// edits arrive through inputValueChanged(TableInputChangeEvent) instead.
		table.getModel().addTableModelListener(this);
		table.setHelpID("categoryTable");
	}
	
	private EclipseStatusBar createStatusBar(boolean vonly) {
		EclipseStatusBar bar = new EclipseStatusBar();
		
		ELabel cus_label = new ELabel("cus_lbl", cus_id);
		bar.add("Customer : ", cus_label, 10, .5);
		
		ELabel v_label = new ELabel("v_lbl");
		if (vonly) {
			v_label.setForeground(Color.red);
			v_label.setText("View Only");
		}
		bar.add("", v_label, 10, 1.0);
		return bar;
	}
		
	public String getReturnValue() {
		return "";
	}
		
	private JPanel createFieldsPanel() {
		boolean new_ok = true;
		// A level below 2 forces view-only mode and disables the New Category button.
		if (Authorization.getLevel("PRODUCT.CAT.MAINT") < 2) {
			view_only = true;
			new_ok = false;
		}

		EButton newButton = new EButton("New Category", "New Category");
		newButton.setMnemonic('N');
		newButton.addActionListener(this);
		newButton.setEnabled(new_ok);
		newButton.setFocusable(false);
		addViewOnlyComponent(newButton);
			
		// Only when this field's validation is non-null does inputValueChanged load the entered
		// ID.
		id_field = new InputField("category_inp", new Validation("PROD.CATS,1", "MCU"), 12, true);
		id_field.addInputChangeListener(this);
		id_field.setPreferredSize(new Dimension(120, id_field.getPreferredSize().height));
				
		desc_field = new InputField("description_inp", null, 25, true);
		desc_field.addInputChangeListener(this);
				
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc;
		gc = Tools.createConstraints();
		p.add(new ELabel("category_lbl", "Category ID"), gc);
		p.add(new ELabel("description_lbl", "Description"), gc);
		// Labels sit in column 0 and fields in column 1, with the description spanning two
		// columns; the button then goes to column 2 of row 0, beside the ID field, with gridwidth
		// reset to one cell.
		gc.gridx = 1;
		gc.weightx = 1;
		p.add(id_field, gc);
		gc.gridwidth = 2;
		p.add(desc_field, gc);
	
		gc.gridwidth = 1;
		gc.gridx = 2;
		gc.gridy = 0;
		p.add(newButton, gc);
		return p;
	}


	/******************************
	 * Display the category		  *
	 ******************************/
	public void display(String id) {
		// A record that is not found is replaced by an empty one, so the gets below work on an
		// empty record and a new ID shows blank fields.
		cat_rec = Tools.readRecord("PROD.CATS", id);
		if (cat_rec == null)
			cat_rec = new EDynArray("");
		
		// Attribute 2 holds the price line list and attribute 1 the description, the same layout
		// that save writes.
		EDynArray table_data = new EDynArray(Tools.raise(cat_rec.get(2)).toString());
		
		String desc = cat_rec.get(1).toString();
		
		id_field.setValue(id);
		desc_field.setValue(desc);
		
		table_data = new EDynArray(table_data.toString());				
		table.setData(table_data);
	}
	
	
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		
		if (cmd.equals("New Category")) {
			// A new category starts only when checkForSave allows it: there were no changes, the
			// user saved, or the user discarded; a cancel keeps the current record.
			if (checkForSave()) 
				createNewCat();
		}
		
		else if (cmd.equals("Exit")) {
			closeWindow();
		}
		
		else if (cmd.equals("Save")) {
			save();
		}

		else if (cmd.equals("Delete")) {
			delete();
			setIDOnly(true);
		}
		
		else if (cmd.equals("Display Product Category")) {
			EclipseWindowController.showDialog(this,
												new ProductCategoryDisplay(cus_id, cus_name, view_only),
												true);
		}
	}

	
	public void tableChanged(TableModelEvent e) {
		int type = e.getType();
		if (type == TableModelEvent.DELETE) 
			changed = true;
	}
	
	
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(id_field)) {
			// Offers to save the current record before loading another; if the user cancels,
			// nothing is loaded.
			if (windowCloseAllowed()) {
				String id = id_field.getID();
				if (id_field.getValidation() != null) {
					cat_id = id;
					display(id);
					setIDOnly(false);
					
					// Reset after loading so the freshly displayed record counts as unchanged.
					changed = false;
				}
			}
		}

		else if (e.getSource().equals(desc_field))
			changed = true;
	}
	
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;		
	}

		
	public void createNewCat() {
		setIDOnly(true);
		table.clearTable();
		id_field.setValue("");
		desc_field.setValue("");
		cat_rec = new EDynArray("");
		EDynArray newID = EclipseOptionPane.showInputDialog("newCat",
													this,
													"Enter new ID : ",
													new Validation("", "MCU"),
													"",
													"New Category",
													20,
													false, false);

		id_field.setValue(newID.toString(1,1));

		// A blank entry sends focus back to the ID field and leaves the screen in ID-only state;
		// otherwise the record is loaded and editing is enabled.
		if(newID.equals(1,1,""))
			id_field.requestFocus();
		else
		{
			display(newID.toString(1,1));
			desc_field.requestFocus();
			setIDOnly(false);
		}
		changed = false;
	}
	

	
	/******************
	 * Save Category  *
	 ******************/
	private void save() {
		// When nothing has changed, nothing is written.
		if (changed) {
			EDynArray plines = new EDynArray();
			// the last table row is left out
			for (int i=0; i<table.getRowCount()-1; i++) {
				// Blank cells are skipped; for example, rows "A", "", "B" followed by the trailing
				// row store the two values A and B in attribute 2.
				if (!table.getIDValueAt(i, 0).equals(""))
					plines.append(1, table.getIDValueAt(i, 0));
			}
			
			String desc = desc_field.getID();
			EDynArray data = new EDynArray("");
			data.set(1, desc); 
			data.set(2, plines);
					
			// The previously read record is passed along with the new data.
			Tools.updateRecord(this, cat_id, data, cat_rec, false, "", "PROD.CATS", false, true);
			changed = false;
		}
	}
	
	
	
	/**************************
	 * Delete Category		  *
	 **************************/
	public void delete() { 
		int op = EclipseOptionPane.showConfirmDialog("delete",
								  					 this,
								  					 "Delete this record?",
								  					 "Delete Confirmation",
								  					 EclipseOptionPane.YES_NO_OPTION);
		// Only an explicit No cancels; any other result goes ahead with the delete.
		if (op == EclipseOptionPane.NO_OPTION)
			return;
			
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.DELETE.CAT.REC", 1);
		
		try {
			sub.setArg(0, cat_id);
			sub.call();
		}
		catch (Exception e) {
			String msg = "An error has occurred, please try the action again.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);		
			LOGGER.error(msg, e, addlInfo);
		}
		
		table.clearTable();
		id_field.setValue("");
		desc_field.setValue("");
		changed = false;
		id_field.requestFocus();
	}

	
	public void frameOpened(EclipseFrameEvent e) {
		// Without the authorization key the window closes before any record is read.
		if (!Authorization.checkKey("PRODUCT.CAT.MAINT")) {
			EclipseOptionPane.showErrorMessage("frameOpened",
									this,
									"You are not authorized to view this!",
									"Authorization");
			closeWindow();
			return;
		}
		// Loads the category given to the constructor, then applies view_only, which may have been
		// forced during initContent.
		display(cat_id);
		setViewOnly(view_only);
	}

	public boolean windowCloseAllowed() {
		return checkForSave();
	}
	
    /******************************
     * Check for save  			  *
     ******************************/
    private boolean checkForSave() {
    	if (changed) {
    		// Yes saves and returns true, No returns true without saving, and any other answer
    		// returns false so the caller stays on the current record.
    		int op = EclipseOptionPane.showSaveDialog(this);
    		if (op == EclipseOptionPane.YES_OPTION) {
    			save();								
    			return true;
    		}
    		else if (op == EclipseOptionPane.NO_OPTION)
    			return true;
    		else
    			return false;
    	}
    	return true;
    }
    
    
    /**
     * Used as the class name in error dialogs and as the logger name.
     */
    private static final String CLASS_NAME = ProductCategoryMaintenance.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
}
