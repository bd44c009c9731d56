package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * CustomerStagingLocation is used to associate an entity to a staging location per branch.
 *   
 */
public class CustomerStagingLocation extends ContentPane implements InputChangeListener, TableInputChangeListener {

	private static final long serialVersionUID = 1L;
	
	private BranchInputField branch;
	private InputField customer;
	private EclipseTable table;
	private EMenu[] menus;
	

	/** Empty constructor; opens the window stand-alone with no customer in context.*/
	public CustomerStagingLocation() {
		this("", false);
	}

	/** 
	 * Constructor used to send an Entity object into this class. 
	 * @param entity Entity in context.
	 * @param vonly Determines whether this is for viewing or editing.
	 */
	public CustomerStagingLocation(Entity entity, boolean vonly) {
		this.entity = entity;
		v_only = vonly;
	}

	/**
	 * Stand-alone constructor; saving updates the entity directly.
	 * @param cn Entity to retrieve in context.
	 * @param v_only Determines whether this is for viewing or editing.
	 */
	public CustomerStagingLocation(String cn, boolean v_only) {
		initial_cn = cn;
		this.v_only = v_only;
		stand_alone = true;
	}

	/** Indicates that this pane supplies external menus.*/
	public boolean hasExternalMenus() {
		return true;
	}

	/** Returns the external menus.*/
	public Component[] getExternalMenus() {
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this,
				true, false);
		menus[0].addItem("", 0, 0, this);
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		return menus;
	}

	/**
	 * Method used to display the pre-existing data in the table.
	 * @param brs EDynArray containing branch data.
	 */
	public void display(EDynArray brs){
		table.clearTable();
		EDynArray stage_locs = entity.getField(Entity.STAGE_LOCS);
		EDynArray stage_loc_brs = entity.getField(Entity.STAGE_LOC_BRS);

		if(brs == null || brs.toString().equals("")){
			brs = UserInformation.getField(Initials.AUTH_BRANCHES);
		}
		int ct = brs.dcount(1);
		for(int i=1; i<=ct; i++){
			// STAGE_LOC_BRS and STAGE_LOCS are parallel lists, so the branch's position in one is
			// used to index the other.
			int pos = Tools.locate(brs.get(1,i),stage_loc_brs,1,0);
			EDynArray data = new EDynArray();
			data.set(1,1,brs.get(1,i));
			if(pos>0){
				data.set(1,2,stage_locs.get(1,pos));
			}
			table.addRow(data);
		}
	}

	/**
	 * Calls display if Entity was sent into the table.
	 * Sets the view only state.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		if (entity != null) {
			display(null);
		}else{
			customer.requestFocus();
		}

		setViewOnly(v_only);
	}

	/** Creates the table. */
	public void createTable(){
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = new EclipseTableColumn("Branch", false, 10);
		cols[1] = TableColumnFactory.createInputTableColumn("Location", null,
				-1, true, false, true, 20);
		table = new EclipseTable(cols, false, true){
			private static final long serialVersionUID = 1L;
			public void deleteRow(int row) {
				super.deleteRow(row);
				// Deleting a row drops that branch's location on the next save, so it must mark
				// the pane as changed.
				CustomerStagingLocation.this.changed = true;
			}
		};
		table.addTableInputChangeListener(this);
		table.setHelpID("stagingTable");
		addViewOnlyComponent(table);
	}

	/** Creates the input panel for the dialog. */
	public JPanel createInputs(){
		customer = new InputField("customer_inp", new CustomerValidation(),
				-1, true);
		// The customer can only be picked in the window when none was supplied by either
		// constructor.
		if (!initial_cn.equals("") || entity != null) {
			customer.setEnabled(false);
		}
		customer.addInputChangeListener(this);
		addViewOnlyComponent(customer);

		branch = new BranchInputField("branch_inp", 20, 1, false, true);
		branch.addInputChangeListener(this);
		addViewOnlyComponent(branch);

		InputPanel p = new InputPanel();
		p.add("Customer", customer);
		p.add("Branch/Territory", branch);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}

	/** Sets the changed flag when data in the table is changed.*/
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
	}

	/** Overrides the InputChangeListener method to do specific functions per field.*/
	public void inputValueChanged(InputChangeEvent e) {
		if(e.getSource().equals(branch)){
			if (entity != null) {
				display(branch.getSelectedBranches());
			}
		} else if (e.getSource().equals(customer)) {
			// Picking a new customer discards the current entity without saving, so unsaved table
			// edits for the previous customer are lost.
			entity = null;
			System.gc();
			entity = new Entity(e.getNewID());
			cn_label.setText(entity.getID());
			// The table is only redrawn when a branch is already chosen; otherwise it waits for
			// the branch input.
			if(!branch.getID().equals("")){
				display(branch.getSelectedBranches());
			}
		}
	}

	/** Used to build the interface. */
	public void initContent(){
		createTable();
		cn_label = new ELabel("customer_lbl");
		cn_label.setText(initial_cn);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Customer : ", cn_label, .4);
		bar.add("", getViewOnlyLabel(), .4);	
		bar.add("", table.getLineInfoComponent(), .2);

		setLayout(new BorderLayout());
		add(createInputs(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);

		// The entity for a customer number is created here rather than in the constructor, so it
		// exists before frameOpened calls display.
		if (!initial_cn.equals("")) {
			entity = new Entity(initial_cn);
		}
		if(entity != null){
			customer.setDisplayString(entity.getField(Entity.NAME).toString());
			setTitle("Customer Staging Location - " + entity.getField(Entity.NAME).toString());
			cn_label.setText(entity.getID());
		} else {
			setTitle("Customer Staging Location");
		}
	}

	/** Processes actions that occur from menu or button clicks. */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Save")) {
			// Save does nothing when there are no changes, so ret_val stays empty.
			if(changed)
				saveData();
		}
	}

	/** Returns whether the entity window can be closed. Checks whether any data is changed.*/
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);

			// 6 saves and closes, 1 discards changes and closes; any other answer keeps the window
			// open.
			if (op == EclipseOptionPane.YES_OPTION) {
				saveData();
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/** Returns the ret_val variable which indicates whether the window was saved.*/
	public String getReturnValue() {
		return ret_val;
	}

	/** 
	 * Sets the new data obtained from the table into the entity variable.
	 * If stand_alone is true, calls the entities update method.
	 */
	protected void saveData() {
		// Only rows with a non-empty location are written, packed into consecutive positions so
		// the two lists stay parallel. For example, rows A(empty), B(X-1) store branch B and
		// location X.1 at position 1.
		EDynArray brs = new EDynArray();
		EDynArray locs = new EDynArray();
		int pos = 1;
		for(int i=0; i<table.getRowCount(); i++)	{
			String s = table.getIDValueAt(i,1);
			if(!s.equals("")){
				brs.set(1,pos, table.getIDValueAt(i, 0));
				// Dashes entered in the location are stored as dots.
				locs.set(1,pos, s.replace('-','.'));
				pos++;
			}
		}
		
		// When not stand-alone the entity is only modified in memory; the caller reads
		// getReturnValue and decides whether to persist.
		entity.setField(Entity.STAGE_LOC_BRS, brs);
		entity.setField(Entity.STAGE_LOCS, locs);
		ret_val = "save";
		changed = false;
		if(stand_alone)
			entity.update(this);
	}

	private String initial_cn = "";
	private ELabel cn_label;
	private boolean v_only;
	private Entity entity;
	private String ret_val = "";
	private boolean changed = false;
	private boolean stand_alone = false;
}
