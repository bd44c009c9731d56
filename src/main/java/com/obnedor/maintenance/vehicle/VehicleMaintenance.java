package com.obnedor.maintenance.vehicle;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Vehicle;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.scheduler.Scheduler;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Maintenance screen for one vehicle record: header fields plus a service history table whose
 * columns 0 to 8 map in order to vehicle fields 9 to 17.
 */
public class VehicleMaintenance extends ContentPane implements InputChangeListener,
	  EditabilityVerifier, TableInputChangeListener
{
	//Input fields
	private InputField vehicle_id_field;
	private BranchInputField branch_field;
	private InputField description_field;
	private InputField make_field;
	private NumberInput year_field;
	private InputField model_field;
	private InputField vin_field;
	private InputField license_field;
	private InputField type_field;

	//History table
	private EclipseTable historyTable;
	/**
	 * The first value of this list is the default distance unit written into blank unit cells.
	 */
	private EDynArray d_um_list;//distance (miles (default), kilometers)
	/**
	 * The first value of this list is the default fuel unit written into blank unit cells.
	 */
	private EDynArray f_um_list;//fuel (Gallons (default), Liters)

	//labels
	private JLabel id_label;
	private JLabel new_item_label;

	//variables
	private String vehicle_id;
	private Vehicle vehicle;
	/**
	 * Set by any field or table edit and cleared after a save or a discard, so windowCloseAllowed
	 * only prompts when there are pending edits.
	 */
	private boolean changed;
	private TextAreaInput notes_field;

	//view manager
	protected DefaultViewManager viewManager;

	/**
	 * No-arg constructor. Creates a new vehicle maintenance screen.
	 */
	public VehicleMaintenance()
	{
	   // An empty ID means frameOpened leaves the ID field editable and loads nothing.
	   this("", false);
	}

	/**
	 * Creates a new vehicle maintenance screen.
	 * @param ID     the id of the vehicle to display
	 * @param view_only true to run this screen in view only mode.
	*/
	public VehicleMaintenance(String ID, boolean view_only)
	{
		vehicle_id = ID;
		this.view_only = view_only;
	}

	/**
	 * Verify the value changed fomr the history table. Make sure a date is entered.
	 * Also make sure that the distance and fuel units of measure are set to the default value
	 * set in the control files. If blank, they will be defaulted
	 * @param e table input event data
	 */
	public void inputValueChanged(TableInputChangeEvent e)
	{
	  // Any table edit marks the screen dirty, even one rejected and reverted below.
	  changed=true;
	  int row = e.getRow();
	  int col = e.getColumn();
	  String new_id = e.getNewID();
	  String old_id = e.getOldID();

	  if(col == 0)
	  {
		boolean show_it = false;
		// A history row is keyed by its date, so a blank date is refused and the previous value is
		// put back.
		if(new_id.equals(""))
		{
		  EclipseOptionPane.showMessageDialog("inputValueChanged1", this,
															 "                  Please enter a date  !                    ");
		  historyTable.setIDValueAt(old_id, row, col, false);
		  historyTable.selectCellAt(row, col);
		  return;
		}
	  }
	  else if(col == 1)
	  {
		// A cleared odometer leaves the unit cell as it is.
		if(new_id.equals("")) return;
		// Fills the unit only when blank, so a unit the user chose is kept.
		if(historyTable.getIDValueAt(row, col+1).equals(""))
		{
		  historyTable.setValueAtAbsolute(d_um_list.toString(1,1), row, col+1, false);
		}
	  }

	  // A separate check from the one above, so it runs even when the new fuel value is blank.
	  if(col==3)//verify fuel  U/M
	  {
		if(historyTable.getIDValueAt(row, col+1).equals(""))
		{
		  historyTable.setValueAtAbsolute(f_um_list.toString(1,1), row, col+1, false);
		}
	  }


	  //make sure only 1 hour is charged per hour of time between entries
	  if( (col==5 || col==6) && row>0)
	  {
		int new_date = Tools.uniInt(historyTable.getIDValueAt(row, 0));
		int old_date = Tools.uniInt(historyTable.getIDValueAt(row-1, 0));
		// Dates are whole day numbers, so days times 24 gives hours; one day apart gives 24.
		int diff = (new_date - old_date)*24;
		int new_hrs = Tools.uniInt(e.getNewID());
		int old_hrs=0;

		if(col==5)//up hrs
		  old_hrs = Tools.uniInt(historyTable.getIDValueAt(row, 6));
		else
		  old_hrs = Tools.uniInt(historyTable.getIDValueAt(row, 5));

		//hours are stored in tenths
		if(Math.abs(new_hrs-old_hrs)/10 > diff)
		{
		  //warn if nec
		  int new_hr = Tools.uniInt(e.getNewID());
		  double hrs = new_hr/10.0;
		  int op = EclipseOptionPane.showConfirmDialog("inputValueChanged4", this, "There are only " + diff + " hours between " + 
			historyTable.getDisplayValueAt(row, 0)+ " and " +
		historyTable.getDisplayValueAt(row-1, 0)+" .\nAre you sure you want to enter "+hrs+" hours?",
		   getTitle(), EclipseOptionPane.YES_NO_OPTION);

		  // Any answer other than 6 restores the old ID and display text, joined by the separator
		  // this setter expects.
		  if(op != EclipseOptionPane.YES_OPTION) historyTable.setValueAtAbsolute(e.getOldID()+
			"\u00fc"+e.getOldDisplayString(), row, col, false);
		}
	  }
	}

	/**
	 * Updates the vehicle reference when the vehicle ID is changed, otherwise
	 * sets changed flag to true
	 * @param e InputChangeEvent the event object containing id of changed field
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
	    String new_id = e.getNewID();

		// A new vehicle ID reloads the screen from that record, so it does not mark the screen as
		// changed.
		if(e.getSource().equals(vehicle_id_field))
		{
			vehicle = null;
			vehicle = new Vehicle(new_id);
			new_item_label.setText("");
			setData();
		}
		else
		{
			changed = true;
		}
	}

	/**
	 * Creates a new vehicle reference if this is its own window,
	 * Sets component editability based on authorization level
	 * @param e EclipseFrameEvent
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		if(!Authorization.checkKey("VEHICLE.MAINT"))
		{
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
		}

		//Authorization levels below 2 are view only
		int level = Authorization.getLevel("VEHICLE.MAINT");
		// Levels below 2 force view only mode, even when the screen was opened for editing.
		if(level < 2)
		{
			view_only=true;
			setViewOnly(view_only);
		}

		//Set editability for ID fields
		setIDOnly(true);
		vehicle_id_field.setEditable(true);

		// When an ID was passed in, the record is loaded straight away and the ID cannot be
		// changed.
		if(!vehicle_id.equals(""))
		{
			//created with ID passed in, only set data
			setIDOnly(false);
			vehicle_id_field.setEditable(false);

			vehicle = new Vehicle(vehicle_id);
			setData();
		}
	}

	/**
	 Creates the GUI for vehicle info data.
	 @return     JPanel  input panel overwritten with input fields
	*/
	private JPanel createTopField()
	{
		//====ID Field=======================================================
		vehicle_id_field = new InputField("equip_id_field",
														  new Validation("S:VERF.VEHICLE", ""), -1, false);
		vehicle_id_field.setPreferredWidth(20);
		vehicle_id_field.setAsInitialIDField(true);
		vehicle_id_field.addInputChangeListener(this);
		addViewOnlyComponent(vehicle_id_field);

		//====Branch ID Field=============================================
		branch_field = new BranchInputField("branch_field", 8, false);
		branch_field.addInputChangeListener(this);
		this.addIDOnlyComponent(branch_field);
		addViewOnlyComponent(branch_field);

		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy=0;
		top.add(Tools.createLabel("Vehicle", 'E', vehicle_id_field), gc);
		gc.gridx++;
		gc.weightx=1.0;
		top.add(vehicle_id_field, gc);
		gc.gridx++;
		gc.weightx=0.0;
		top.add(new JLabel("Branch"), gc);
		gc.gridx++;
		gc.weightx=1.0;
		top.add(branch_field, gc);
		top.setBorder(BorderFactory.createTitledBorder(""));

		/*===== Description================================================*/
		description_field = new InputField("description_field", null, -1, true);//1
		description_field.addInputChangeListener(this);
		addViewOnlyComponent(description_field);
		addIDOnlyComponent(description_field);
		addRequiredField(description_field, "Description is required");

		/*===== Make field ================================================*/
		make_field = new InputField("make_field", null, -1, true);//2
		make_field.addInputChangeListener(this);
		addViewOnlyComponent(make_field);
		addIDOnlyComponent(make_field);
		addRequiredField(make_field, "Make is required");

		/*===== year_field ================================================*/
		year_field = new NumberInput("year_field");//6
		year_field.addInputChangeListener(this);
		addViewOnlyComponent(year_field);
		addIDOnlyComponent(year_field);
		addRequiredField(year_field, "Year is required");

		/*===== vin# ================================================*/
		vin_field = new InputField("vin_field", null, 17, true);//4
		vin_field.addInputChangeListener(this);
		addViewOnlyComponent(vin_field);
		addIDOnlyComponent(vin_field);

		/*===== license plate field ================================================*/
		license_field = new InputField("license_field", null, -1, true);//5
		license_field.addInputChangeListener(this);
		addViewOnlyComponent(license_field);
		addIDOnlyComponent(license_field);

		/*===== model field ================================================*/
		model_field = new InputField("model_field", null, -1, true);//3
		model_field.addInputChangeListener(this);
		addViewOnlyComponent(model_field);
		addIDOnlyComponent(model_field);
		addRequiredField(model_field, "Model is required");

		/*===== type field ================================================*/
		type_field = new InputField("type_field", new ControlValidation("VEHICLE.TYPES"), -1, true);//8
		type_field.addInputChangeListener(this);
		addViewOnlyComponent(type_field);
		addIDOnlyComponent(type_field);

		//===Notes====================================================================
		notes_field = new TextAreaInput("notes_field", 3, 50);//20
		notes_field.addInputChangeListener(this);
		this.addViewOnlyComponent(notes_field);
		this.addIDOnlyComponent(notes_field);
      

		JPanel center = new JPanel(new GridBagLayout());
		gc = Tools.createConstraints();
		gc.gridy=0;
		gc.weightx=0.0;
		center.add(new JLabel("Description"), gc);
		gc.gridx++;
		gc.weightx=1.0;
		gc.gridwidth=3;
		center.add(description_field, gc);

		gc.gridx=0;//row 2
		gc.anchor=GridBagConstraints.CENTER;
		gc.weightx=1.0;
		gc.gridwidth=4;
		gc.gridy++;
		center.add(new JSeparator(JSeparator.HORIZONTAL), gc);

		gc.gridx=0;
		gc.weightx=0.0;
		gc.gridy++;//row 3
		gc.gridwidth=1;
		gc.anchor=GridBagConstraints.NORTHWEST;//default
		center.add(new JLabel("Make"), gc);
		gc.gridx++;
		gc.weightx=0.50;
		center.add(make_field, gc);
		gc.gridx++;
		gc.weightx=0.0;
		center.add(new JLabel("Year"), gc);
		gc.gridx++;
		gc.weightx=0.50;
		center.add(year_field, gc);

		gc.gridy++;//row 4
		gc.gridx=0;
		gc.weightx=0.0;
		center.add(new JLabel("Model"), gc);
		gc.gridx++;
		gc.weightx=1.0;
		center.add(model_field, gc);
		gc.gridx++;
		gc.weightx=0.0;
		center.add(new JLabel("VIN"), gc);
		gc.gridx++;
		gc.weightx=1.0;
		center.add(vin_field, gc);

		gc.gridx=0;//row 5
		gc.weightx=0.0;
		gc.gridy++;
		center.add(new JLabel("License"), gc);
		gc.gridx++;
		gc.weightx=1.0;
		center.add(license_field, gc);
		gc.gridx++;
		gc.weightx=0.0;
		center.add(new JLabel("Type"), gc);
		gc.gridx++;
		gc.weightx=1.0;
		center.add(type_field, gc);

		gc.gridx=0;//row 6
		gc.weightx=0.0;
		gc.gridy++;
		center.add(new JLabel("Notes"), gc);
		gc.gridx++;
		gc.weightx=1.0;
		gc.gridwidth=3;
		center.add(notes_field, gc);
		center.setBorder(BorderFactory.createTitledBorder(""));

		InputPanel p = new InputPanel();
		p.add(top);
		p.add(center);

		return p;
	}

	/**
	 * creates the service history table
	 * @return    table container
	 */
	private java.awt.Container createHistoryTable()
	{
		//set default UM for distance and fuel
		d_um_list = Tools.readControlRecord("","VALID.DIST.UM",true);//miles is default
		// Falls back to a single unit when no control record exists, so the default lookup always
		// has a first value.
		if(d_um_list==null) d_um_list = new EDynArray("m");
		
		f_um_list = Tools.readControlRecord("","VALID.FUEL.UM",true);//gallons is default
		if(f_um_list==null) f_um_list = new EDynArray("gl");
		
		//localize
		try{
			d_um_list.setValue(Tools.oconv(d_um_list,"MCL"));
			f_um_list.setValue(Tools.oconv(f_um_list,"MCL"));
		}catch(Exception e){}

		//setup table
		EclipseTableColumn[] cols = new EclipseTableColumn[9];

		cols[0] = TableColumnFactory.createDateColumn("Date\n   ",true,6);
		cols[1] = TableColumnFactory.createNumberColumn("Odometer",0,0,true,true,false,false,10);
		cols[2] = TableColumnFactory.createInputTableColumn("UM",new DataValidation(d_um_list),
			3,true,false,true,3);
		cols[3] = TableColumnFactory.createNumberColumn("Fuel",0,0,true,true,false,false,6);
		cols[4] = TableColumnFactory.createInputTableColumn("UM",new DataValidation(f_um_list),
			3,true,false,true,3);
		cols[5] = TableColumnFactory.createNumberColumn("Up Hours\n  ",1,1,true,true,false,false,6);
		cols[6] = TableColumnFactory.createNumberColumn("Down Hours\n  ",1,1,true,true,false,false,6);
		cols[7] = TableColumnFactory.createInputTableColumn("Service Performed",null,
			-1,true,false,true,20);
		cols[8] = TableColumnFactory.createInputTableColumn("Service Notes",null,
			-1,true,true,true,30);

		TableView[] views = new TableView[2];
		// Both views share columns 0 to 2, so the date and odometer are visible whichever view is
		// shown.
		views[0] = new TableView("Default", new int[] {0,1,2,7,8});
		views[1] = new TableView("Fuel", new int[] {0,1,2,3,4,5,6});

		viewManager = new DefaultViewManager(cols, views, this);

		historyTable = new EclipseTable(viewManager, true, false);
      historyTable.setSaveSettingsEnabled(false);
      historyTable.setHelpID("historyTable");

		//add grouping
		GroupableTableHeader hdr = new GroupableTableHeader(historyTable.getColumnModel());

		ColumnGroup grp = new ColumnGroup("Distance");
		grp.add(cols[1]);
		grp.add(cols[2]);
		hdr.addColumnGroup(grp);

		grp = new ColumnGroup("Fuel");
		grp.add(cols[3]);
		grp.add(cols[4]);
		hdr.addColumnGroup(grp);

		historyTable.setTableHeader(hdr);

		addViewOnlyComponent(historyTable);
		addIDOnlyComponent(historyTable);
		historyTable.setEnterToTabMap();
		historyTable.addTableInputChangeListener(this);
		historyTable.setEditabilityVerifier(this);
		return historyTable.getScrollContainer();
	}

	/**
	 * Build the UI components
	 */
	public void initContent()
	{
		setLayout(new BorderLayout());
		add(createTopField(), BorderLayout.NORTH);
		add(createHistoryTable(), BorderLayout.CENTER);

		EclipseStatusBar bar = new EclipseStatusBar();
		new_item_label = new ELabel("newItem_lbl");
		new_item_label.setForeground(Color.red);
		id_label        = new ELabel("id_lbl");
		bar.add("Vehicle ID : ", id_label, 0.3);
		bar.add("", new_item_label, 0.25);
		bar.add("", getViewOnlyLabel(), 0.25);
		bar.add("", historyTable.getLineInfoComponent(), 0.20);
		add(bar, BorderLayout.SOUTH);

		setTitle("Vehicle Maintenance");
	}

	/**
	 * Indicates that this screen has menu items that should be added to
	 * the frame's menu bar when this component is active
	 */
	public boolean hasExternalMenus(){ return true; }

	/**
	 * Builds the menu that belongs in the frame's menu bar
	 * @return an array of external menus
	 */
	public java.awt.Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("New", KeyEvent.VK_N, 0, this, true, false);
		menus[0].addSeparator();
		menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D,this,true,true);
		menus[0].addSeparator();
		menus[0].addItem("Change Log", KeyEvent.VK_L, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Service Reminders", KeyEvent.VK_R, 0, this, false, true);
		return menus;
	}

	/**
	 * Clears all field values and resets controls to their initial states
	 */
	public void clear()
	{
		branch_field.setValue("");
		description_field.setValue("");
		vin_field.setValue("");
		license_field.setValue("");
		make_field.setValue("");
		year_field.setValue("");
		model_field.setValue("");
		type_field.setValue("");
		historyTable.clearTable();

		vehicle_id_field.setValue("");
		vehicle = null;
		vehicle_id_field.setEditable(true);
		vehicle_id_field.resetIDFieldState();
		vehicle_id_field.requestFocus();

		new_item_label.setText("");
		id_label.setText("");
		
		notes_field.setValue("");
		setIDOnly(true);
		vehicle_id_field.setEditable(true);
		changed = false;
	}

	/**
	 * Prompts to save pending changes, then assigns a unique ID for a new item.
	 */
	protected void newItem()
	{
		// Runs first so pending changes are offered for saving before the current vehicle is
		// replaced.
		if(!windowCloseAllowed()) return;
		clear();
		String new_id = Tools.getNewID("NEXT.VEHICLE", "","","VEHICLE",true);
		vehicle = new Vehicle(new_id, true);
		new_item_label.setText("New Item");
		vehicle_id_field.setValue(new_id);
		vehicle_id_field.setEditable(false);
		setData();
	}

	/**
	 * Clear's the screen, resets all fields
	 */
	public void nextItem()
	{
		if(windowCloseAllowed()) clear();
	}

	/**
	 * Display the data from the vehicle reference
	*/
	protected void setData()
	{
		// Does nothing when no vehicle is loaded.
		if(vehicle == null) return;
		
		//info tab
		branch_field.setValue(vehicle.getField(7).toString());
		description_field.setValue(vehicle.getField(1).toString());
		make_field.setValue(vehicle.getField(2).toString());
		//year_field - need to convert Eclipse date to Java date
		String eclipseYear = vehicle.getField(6).toString();
		if (eclipseYear.length() > 0)
		{
			Date javaDate = ToolsDateTime.convertDateEclipseToJava(eclipseYear);
			Calendar cal = Calendar.getInstance();
			cal.setTime(javaDate);
			year_field.setValue(Integer.toString(cal.get(Calendar.YEAR)));
		}
		else  //No date set on the eclipse side.
		{
			year_field.setValue("");
		}
		model_field.setValue(vehicle.getField(3).toString());
		vin_field.setValue(vehicle.getField(4).toString());
		license_field.setValue(vehicle.getField(5).toString());
		type_field.setValue(vehicle.getField(8).toString());


		//Note: The following attributes are stored as EdynArrays
		// and can have multiple values.
		//build history table
		notes_field.setID(vehicle.getField(20).toString());

		// The number of history rows comes from the count of date values in field 9.
		int ct=vehicle.getField(9).dcount(1);
		historyTable.clearTable();
		EDynArray tableData = new EDynArray();
		
		// Appends fields 9 to 17 in the same order as table columns 0 to 8. saveData writes them
		// back with the same mapping, so the two must change together.
		for(int i=1;i<=ct; i++)
		{
			tableData.append(i,vehicle.getField(9,i));
			tableData.append(i,vehicle.getField(10,i));
			tableData.append(i,vehicle.getField(11,i));
			tableData.append(i,vehicle.getField(12,i));
			tableData.append(i,vehicle.getField(13,i));
			tableData.append(i,vehicle.getField(14,i));
			tableData.append(i,vehicle.getField(15,i)); 
			tableData.append(i,vehicle.getField(16,i)); 
			tableData.append(i,vehicle.getField(17,i)); 
		}
		historyTable.setData(tableData);
			
		id_label.setText(vehicle.getID());
		setIDOnly(false);
		vehicle_id_field.setEditable(false);
	}

	/**
	 * Event-handler. Invoked when there is activity from a component.
	 * @param e ActionEvent describes the event and it source
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd.equals("Exit"))
			closeWindow();
		else if(cmd.equals("Next Item"))
			nextItem();
		else if(cmd.equals("New"))
			newItem();
		else if(cmd.equals("Save"))
			saveData();
		else if(cmd.equals("Delete"))
			delete();
		else if (cmd.equals("Change Log"))
			maintLog();
		else if (cmd.equals("Service Reminders"))
		{
			// Reminders are keyed by the vehicle ID with this prefix.
			String vehicle_user_id = "VEHICLE:" + vehicle.getID();
			Scheduler sched = new Scheduler(vehicle_user_id, ToolsDateTime.convertDateJavaToEclipse((new Date())), false, 0, 1);
			EclipseWindowController.showDialog(this, sched, false);
		}
	}

	/**
	 * Invoked to check whether a cell can be edited in the table.
	 * Cells other than the date are not editable until a date is entered.
	 * @param row  int
	 * @param col  int
	 * @return boolean whether or not it is editable
	 */
	public boolean verifyEditability(int row, int col)
	{
		if(col != 0)
		{
			// A date must be entered before any other cell of the row can be edited.
			if(historyTable.getIDValueAt(row, 0).equals(""))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * deletes a vehicle
	 */
	private void delete()
	{
	  int op = EclipseOptionPane.showConfirmDialog("delete", this, "Are you sure you want to delete this vehicle?", getTitle(),
		 EclipseOptionPane.YES_NO_OPTION);
	  // Any answer other than 6 cancels the delete.
	  if(op != EclipseOptionPane.YES_OPTION) return;

	  vehicle.update(true);
	  changed = false;
	  nextItem();
	}

	/**
	 * Protected module that contains the logic for updating the vehicle
	 * based on the information currently displayed on the screen.
	*/
	protected boolean saveData()
	{
		//validate branch
		if(branch_field.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("saveData1", this, "Please enter a branch");
			branch_field.requestFocus();
			return false;
		}

		// With nothing loaded, there is nothing to write, and this counts as success.
		if(vehicle == null) return true;
		if(!checkRequiredFields()) return false;

		//==== load data onto vehicle==========
		//info tab
		vehicle.setField(1,description_field.getID());
		vehicle.setField(7,branch_field.getID());
		vehicle.setField(4,vin_field.getID());
		vehicle.setField(8,type_field.getID());
		vehicle.setField(3, model_field.getID());
		vehicle.setField(2, make_field.getID());
		vehicle.setField(5, license_field.getID());
		vehicle.setField(20,notes_field.getID());

		//year_field - need to convert year to Eclipse date
		String strYear = year_field.getID();

		// A blank year stores a blank date.
		String eclipseDate="";//default to blank value
		if(strYear.length()>0)
		{
			Integer year = Integer.valueOf(year_field.getID());
			// Only the year is set, so month, day and time come from the current date.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year.intValue());
			eclipseDate = ToolsDateTime.convertDateJavaToEclipse(cal.getTime());
		}
		vehicle.setField(6, eclipseDate);
		
		EDynArray entry_dates = new EDynArray();
		EDynArray distance = new EDynArray();
		EDynArray d_um = new EDynArray();
		EDynArray f_um = new EDynArray();
		EDynArray fuel = new EDynArray();
		EDynArray up_hrs = new EDynArray();
		EDynArray d_hrs = new EDynArray();
		EDynArray s_dsc = new EDynArray();
		EDynArray s_nts = new EDynArray();
		// The last table row is never saved.
		for(int i=0;i<historyTable.getRowCount()-1;i++)
		{
			// Each list is one multivalued attribute, indexed from 1 while table rows start at 0.
			entry_dates.set(1,i+1,historyTable.getIDValueAt(i,0));
			distance.set(1,i+1, historyTable.getIDValueAt(i,1));
			d_um.set(1,i+1, historyTable.getIDValueAt(i,2));
			fuel.set(1,i+1, historyTable.getIDValueAt(i,3));
			f_um.set(1,i+1, historyTable.getIDValueAt(i,4));
			up_hrs.set(1,i+1, historyTable.getIDValueAt(i,5));
			d_hrs.set(1,i+1, historyTable.getIDValueAt(i,6));
			s_dsc.set(1,i+1, historyTable.getIDValueAt(i,7));
			s_nts.set(1,i+1, historyTable.getIDValueAt(i,8));
		}
		vehicle.setField(14,up_hrs);
		vehicle.setField(15,d_hrs);
		vehicle.setField(10,distance);
		vehicle.setField(11,d_um);
		vehicle.setField(12,fuel);
		vehicle.setField(13,f_um);
		vehicle.setField(9,entry_dates);
		vehicle.setField(16,s_dsc);
		vehicle.setField(17,s_nts);
		
		
		if(vehicle != null && vehicle.update(false))
		{
			new_item_label.setText("");
			changed = false;
		}
		else if(vehicle != null)
		{
			EclipseOptionPane.showErrorMessage("saveData2", this, "Error updating record!");
			return false;
		}

		// Returns true once the record has been updated.
		return true;
	}

	/**
	 * Checks to see if the window close operation should continue or if there is
	 * a need to display the save Dialog. If the data fields have changed (changed = true)
	 * then when the window is closed, the save Dialog will get displayed
	 * @return boolean
	 */
	public boolean windowCloseAllowed()
	{
		if(changed)
		{
			int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
			// Answer 6 saves, and closing continues only if the save returns true. Answer 1
			// discards the edits, and any other answer keeps the window open.
			if(op == EclipseOptionPane.YES_OPTION)
				return saveData();
			else if(op == EclipseOptionPane.NO_OPTION)
			{
				changed = false;
				return true;
			}
			else
				return false;
		}
		else
			return true;
	}
	
	/**
	 * Calls the changelog
	 **/
	private void maintLog()
	{
        MaintenanceLog log = new MaintenanceLog("VEHICLE",vehicle.getID(),vehicle.getField(1).toString());
		EclipseWindowController.showDialog(this, log, true); 
	} 
}
