/*
 * Shows one equipment record in a form with header fields and a seven-column log table, and writes
 * it back when saved. frameOpened checks access and loads the record for the constructor ID.
 * Changing the ID field makes a new Equipment and setData fills every field and the table. Edits
 * set the changed flag, and the File and Edit menu commands reach newItem, nextItem, saveData,
 * delete and the log views through actionPerformed. Record fields 1 to 6 and 14 to 15 hold header
 * values, and fields 7 to 13 hold the table rows as parallel multivalue lists.
 */
package com.obnedor.maintenance.equipment;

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
import com.obnedor.files.Equipment;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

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
 * Acts as its own listener for header inputs and table edits, and as the table's editability
 * verifier, so all validation goes through this class.
 */
public class EquipmentMaintenance extends ContentPane
	                                    implements InputChangeListener, EditabilityVerifier,
	                                    TableInputChangeListener{

	private InputField equip_id_field;
	private BranchInputField branch_field;
	private InputField description_field;
	private InputField make_field;
	private NumberInput year_field;
	private InputField model_field;
	private InputField vin_field;
	private InputField license_field;
	private DateInput next_maint_field;

	private EclipseTable table;
	/**
	 * Distance units read in createTable; the first entry fills an empty distance UM cell after an
	 * odometer entry.
	 */
	private EDynArray d_um_list;
	/**
	 * Fuel units, used like d_um_list for the fuel UM column.
	 */
	private EDynArray f_um_list;

	private JLabel id_label;
	private JLabel new_item_label;

  	/**
  	 * ID given to the constructor; an empty value leaves the form blank when the frame opens.
  	 */
  	private String equip_id;
  	private Equipment equipment;
	/**
	 * Set by any edit except a change of the ID field; cleared after a successful save, after
	 * delete, or when the user chooses not to save.
	 */
	private boolean changed;

	public EquipmentMaintenance(){
		this( "", false);
	}

	public EquipmentMaintenance( String ID, boolean view_only){
		super();
		equip_id = ID;
		this.view_only = view_only;
	}

	/**
	 * Validates one edited table cell by column, reverting the cell or asking for confirmation
	 * when a rule fails; every call first marks the form changed.
	 */
	public void inputValueChanged(TableInputChangeEvent e){
		changed = true;
		String above_date, below_date;
		int row =  e.getRow();
		int col = e.getColumn();
		String new_id =  e.getNewID();
		String old_id = e.getOldID();
		if( col == 0 ){
			boolean show_it = false;
			if( new_id.equals("") ){
				EclipseOptionPane.showMessageDialog( "inputValueChanged1", this, "                  Please enter a date  !                    ");
				table.setIDValueAt( old_id, row, col, false);
				table.selectCellAt( row, col);
				return;
			}
			// The first row is only compared with the row below, and the check is skipped when
			// there is no second row or its date is blank.
			if( row == 0 ){
				if( table.getRowCount() < 2 )
					return;
				if( table.getIDValueAt(row+1, col ).equals("") )
					return;
				if( Tools.uniInt( new_id ) < Tools.uniInt( table.getIDValueAt(row+1, col ) ) )
					show_it = true;
			}
			else{
				below_date = table.getIDValueAt( row+1, col );
				above_date = table.getIDValueAt( row-1, col );
				// Dates must get smaller going down the table; e.g. above 200, below 100, new 250
				// fails because 250 > 200, while 150 passes both checks.
				if( (Tools.uniInt( new_id ) > Tools.uniInt( above_date)) && (! above_date.toString().equals( "")) )
					show_it = true;
				else if( (Tools.uniInt( new_id ) < Tools.uniInt( below_date)) && (! below_date.equals( "")) )
					show_it = true;
			}

			if( show_it ){
				EclipseOptionPane.showErrorMessage( "inputValueChanged2", this,"Date must be in reverse chronological order");
				// Puts the previous date back after the error message instead of accepting the
				// out-of-order value.
				table.setIDValueAt( old_id, row, col, false);
			}
		}
		else if( col == 1 ){
			boolean show_it = false;
			// A blank odometer value is accepted without any order check.
			if( new_id.equals("") )
				return;
			if( row - 1 >= 0 ){
				// Readings must strictly decrease downward: with 5000 above and 4000 below, 5000
				// fails (not less than above) and 4000 fails (not greater than below).
				if( Tools.uniInt(e.getNewID()) >= Tools.uniInt( table.getIDValueAt( row-1,col )) )
					show_it = true;
			}
			if( row + 1 < table.getRowCount() ){
				if( Tools.uniInt(new_id) <= Tools.uniInt( table.getIDValueAt( row+1,col )) )
					show_it = true;
			}
			if( show_it ){
				EclipseOptionPane.showErrorMessage( "inputValueChanged3", this,"Odometer entry must be in descending order");
				// Restores the cell from the old ID and old display text joined by this separator
				// character, then stops so no unit is filled in.
				table.setValueAtAbsolute( old_id +"\u00fc" + e.getOldDisplayString(), row, col, false );
				return;
			}
			// After a valid reading, a blank UM cell next to it gets the first distance unit from
			// d_um_list.
			if( table.getIDValueAt(row, col+1).equals("") ){
				table.setValueAtAbsolute(  d_um_list.toString(1,1), row, col+1, false);
			}
		}
		if( col == 3 ){
			if( table.getIDValueAt(row, col+1).equals("") ){
				table.setValueAtAbsolute(f_um_list.toString(1,1), row, col+1, false );
			}
		}
		// Hours are checked against the time since the row above; the first row has no earlier
		// entry and is skipped.
		if( (col == 5 || col == 6) && row > 0 ){
			int new_date = Tools.uniInt( table.getIDValueAt( row , 0) );
			int old_date = Tools.uniInt( table.getIDValueAt(row-1, 0 ) );
			// Gap in hours between this row's date and the later date above; e.g. dates 102 above
			// and 100 here give (102 - 100) * 24 = 48.
			int diff = (old_date - new_date) * 24;
			int new_hrs = Tools.uniInt( e.getNewID() );
			int old_hrs = 0;
			if( col == 5 ) old_hrs = Tools.uniInt( table.getIDValueAt(row , 6 ) );
			if( col == 6 ) old_hrs = Tools.uniInt( table.getIDValueAt(row , 5 ) );
			// Hour cells have one decimal, so IDs are tenths; new 600 with 0 in the other column
			// gives 600/10 = 60 > 48 and triggers the prompt, while 300 gives 30 and passes.
			if( Math.abs(new_hrs - old_hrs)/10 > diff ){
				int new_hr = Tools.uniInt( e.getNewID() );
				double hrs = new_hr/10.0D;
				int op = EclipseOptionPane.showConfirmDialog( "inputValueChanged4",
											this,
                                            "There are only "+diff+" hours between "+table.getDisplayValueAt( row,0 )+
                                            " and "+table.getDisplayValueAt(row-1,0)+" .\nAre you sure you want to enter "+
                                            hrs+" hours?",
                                            this.getTitle(),
                                            EclipseOptionPane.YES_NO_OPTION);
				// Any answer other than yes restores the old hours value.
				if( op != EclipseOptionPane.YES_OPTION ){
					table.setValueAtAbsolute( e.getOldID() + "\u00fc" + e.getOldDisplayString(), row, col, false);
					return;
				}
			}
		}
	}

	/**
	 * Handles header field changes: a new ID builds an Equipment for it and reloads the whole
	 * form, while any other field only marks the form changed.
	 */
	public void inputValueChanged(InputChangeEvent e){
		String new_id = e.getNewID();
		if( e.getSource().equals( equip_id_field ) ){
			equipment = null;
			equipment = new Equipment( new_id );
			// Clears a leftover "New Item" mark from newItem, since this ID came from the ID
			// field.
			new_item_label.setText( "" );
			setData();
		}
		else
			changed = true;
	}

	@Override
    public void frameOpened( EclipseFrameEvent e){

		// Without the maintenance key an authorization error is shown and the window is asked to
		// close.
		if(! Authorization.checkKey("EQUIPMENT.MAINT") ){
			EclipseOptionPane.showAuthorizationError(this);
			this.closeWindow( false );
		}

		int level = Authorization.getLevel("EQUIPMENT.MAINT");

		// Access levels below 2 switch the form to view only.
		if(level < 2 ){
			view_only = true;
			this.setViewOnly( view_only );
		}

		// With no starting ID the form stays empty for the user to type one.
		if( equip_id.equals("") )
			return;
		// Loads the record for the constructor ID and fills the form from it.
		equipment = new Equipment(equip_id);
		setData();
	}

	/**
	 * Builds the header: an ID/branch strip above a grid of description, make, year, model, VIN,
	 * license and next maintenance date, all reporting changes to this class.
	 */
	private JPanel createTopField(){

		equip_id_field = new InputField( "equip_id_field", new Validation("EQUIPMENT,1","MCU"), -1, false );
		equip_id_field.setPreferredWidth( 20 );
		equip_id_field.setAsInitialIDField( true );
		equip_id_field.addInputChangeListener( this );
		// The ID field is only registered for view-only mode, not ID-only mode, so it stays usable
		// while clear has set ID-only on.
		addViewOnlyComponent( equip_id_field );

		branch_field = new BranchInputField( "branch_field",8,false);
		branch_field.addInputChangeListener( this );
		// ID-only components are switched by setIDOnly, which clear sets on and setData sets off
		// once a record is loaded.
		addIDOnlyComponent( branch_field );
		addViewOnlyComponent( branch_field );

		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;
		top.add(Tools.createLabel("Equipment ID", 'E', equip_id_field),gc);
		gc.gridx++;
		gc.weightx = 1.0;
		top.add(equip_id_field,gc);
		gc.gridx++;
		gc.weightx = 0;
		top.add(new JLabel("Branch"),gc);
		gc.gridx++;
		gc.weightx = 1.0;
		top.add(branch_field,gc);

		top.setBorder(BorderFactory.createTitledBorder(""));

        description_field = new InputField("description_field",null,-1,true);

		description_field.addInputChangeListener( this );
		addViewOnlyComponent( description_field );
		addIDOnlyComponent( description_field );

		make_field = new InputField( "make_field", null,-1,true);
		make_field.addInputChangeListener( this );
		addViewOnlyComponent( make_field );
		addIDOnlyComponent( make_field );

		year_field = new NumberInput( "year_field");

		year_field.addInputChangeListener( this );
		addViewOnlyComponent( year_field );
		addIDOnlyComponent( year_field );

        vin_field = new InputField("vin_field",null,-1,true);
        vin_field.addInputChangeListener( this );
		addViewOnlyComponent( vin_field );
		addIDOnlyComponent( vin_field );

		license_field = new InputField("license_field",null,-1,true);

		license_field.addInputChangeListener( this );
		addViewOnlyComponent( license_field );
		addIDOnlyComponent( license_field );

		model_field = new InputField("model_field",null,-1,true);

		model_field.addInputChangeListener( this );
		addViewOnlyComponent( model_field );
		addIDOnlyComponent( model_field );

		next_maint_field = new DateInput("next_maint_field");

		next_maint_field.addInputChangeListener( this );
		addViewOnlyComponent( next_maint_field );
		addIDOnlyComponent( next_maint_field );

		JPanel center = new JPanel( new GridBagLayout());
		gc = Tools.createConstraints();
		gc.gridy = 0;
		gc.weightx = 0;
		center.add(new JLabel("Description"),gc);
		gc.gridx++;
		gc.weightx = 1.0;
        // The description spans the three columns right of its label, matching the four-column
        // grid below.
        gc.gridwidth = 3;
		center.add(description_field,gc);

        gc.gridx = 0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 1.0;
		// The separator spans all four grid columns.
		gc.gridwidth = 4;
		gc.gridy++;
        center.add(new JSeparator(JSeparator.HORIZONTAL),gc);

		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.NORTHWEST;
		center.add(new JLabel("Make"),gc);

		gc.gridx++;
		gc.weightx = 0.5;
		center.add(make_field,gc);

		gc.gridx++;
		gc.weightx = 0;
		center.add(new JLabel("Year"),gc);

		gc.gridx++;
		gc.weightx = 0.5;
		center.add(year_field,gc);

		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0;
		center.add(new JLabel("Model"),gc);

		gc.gridx++;
    	gc.weightx = 1.0;
		center.add(model_field,gc);

		gc.gridx++;
		gc.weightx = 0;
		center.add(new JLabel("VIN/Serial#"),gc);

		gc.gridx++;
		gc.weightx = 1.0;
		center.add(vin_field,gc);

        gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		center.add(new JLabel("License"),gc);

		gc.gridx++;
		gc.weightx = 1.0;
		center.add(license_field,gc);

		gc.gridx++;
		gc.weightx = 0;
		center.add(new JLabel("Next Maintenance Date"),gc);

		gc.gridx++;
		gc.weightx = 1.0;
		center.add(next_maint_field,gc);

		center.setBorder(BorderFactory.createTitledBorder(""));

        InputPanel p = new InputPanel();
        p.add(top);
        p.add(center);
        return p;
	}

	/**
	 * Builds the log table; its column order (date, distance, distance UM, fuel, fuel UM, up
	 * hours, down hours) is the index order used by the edit checks, setData and saveData.
	 */
	private Container createTable(){

		d_um_list = Tools.readControlRecord( "", "VALID.DIST.UM", true );
		// Falls back to a one-entry unit list when the control record is missing.
		if( d_um_list == null )
			d_um_list = new EDynArray( "m" );
		f_um_list = Tools.readControlRecord( "", "VALID.FUEL.UM", true );
		if( f_um_list == null )
			f_um_list = new EDynArray( "gl" );
		try{
			// Converts both lists with the "MCL" code; any exception is swallowed and the lists
			// keep what was read.
			d_um_list.setValue( Tools.oconv( d_um_list, "MCL" ));
			f_um_list.setValue( Tools.oconv( f_um_list, "MCL" ));
		}
		catch( Exception e ){}

		EclipseTableColumn[] cols = new EclipseTableColumn[7];
		cols[0] = TableColumnFactory.createDateColumn( "Date\n   ", true, 6 );

		cols[1] = TableColumnFactory.createNumberColumn( "Odometer", 0, 0, true, true, false, false, 10 );

		cols[2] = TableColumnFactory.createInputTableColumn( "UM", new DataValidation( d_um_list ), 3, true, false, true, 3);

		cols[3] = TableColumnFactory.createNumberColumn( "Fuel", 0, 0, true, true, false, false, 6);

		cols[4] = TableColumnFactory.createInputTableColumn( "UM", new DataValidation( f_um_list ), 3, true, false, true, 3);

		// The hour columns keep one decimal place, which is why inputValueChanged divides hour IDs
		// by 10.
		cols[5] = TableColumnFactory.createNumberColumn( "Up Hours\n  ", 1, 1, true, true, false, false, 6);
		cols[6] = TableColumnFactory.createNumberColumn( "Down Hours\n  ", 1, 1, true, true, false, false, 6);
		table = new EclipseTable( cols, true, false );
		table.setSaveSettingsEnabled(false);
		// The grouped header puts "Distance" over columns 1 and 2 and "Fuel" over columns 3 and 4.
		GroupableTableHeader hdr = new GroupableTableHeader( table.getColumnModel());
		ColumnGroup grp = new ColumnGroup("Distance");
		grp.add(cols[1]);
		grp.add(cols[2]);
		hdr.addColumnGroup(grp);
		grp = new ColumnGroup( "Fuel");
		grp.add( cols[3]);
		grp.add(cols[4]);
		hdr.addColumnGroup(grp);
		table.setTableHeader(hdr);

		addViewOnlyComponent( table );
		addIDOnlyComponent( table );

		table.setEnterToTabMap();
		table.addTableInputChangeListener(this);
		// Routes cell editability through verifyEditability so cells after the date wait until a
		// date is entered.
		table.setEditabilityVerifier(this);
		table.setHelpID("equipmentTable");
		return table.getScrollContainer();		
	}

	/**
	 * Lays out the header, table and status bar; createTable must run before the bar is built
	 * because the bar uses the table's line info component.
	 */
	public void initContent(){
		this.setLayout( new BorderLayout());
		this.add( createTopField(), BorderLayout.NORTH );
		this.add( createTable(), BorderLayout.CENTER );

		EclipseStatusBar bar = new EclipseStatusBar();
		new_item_label = new ELabel("newItem_lbl");
		new_item_label.setForeground( Color.red );
		id_label = new ELabel("id_lbl");

        bar.add("Equipment ID : ", id_label, 0.3);
		bar.add("", new_item_label, 0.25 );
		bar.add( "", getViewOnlyLabel(), 0.25 );
		bar.add("", table.getLineInfoComponent(), 0.2);
		this.add( bar, BorderLayout.SOUTH );

		this.setTitle( "Equipment Maintenance");
	}

	public boolean hasExternalMenus(){
		return true;
	}

	/**
	 * The File and Edit menus; item labels double as the action commands matched in
	 * actionPerformed.
	 */
	public Component[] getExternalMenus(){

		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu( "File", 'F', this, this );
		menus[0].addItem( "New", 'N', 0, this, true, false );
		menus[0].addSeparator();
		menus[0].addItem( "Next Item", 'I', KeyEvent.VK_PERIOD , this, true, true );
		menus[0].addSeparator();
		menus[0].addItem( "Save", 'S', 0, this, true, true );
		menus[0].addItem( "Delete", 'D', KeyEvent.VK_D, this, true, true );
		menus[0].addSeparator();
		menus[0].addItem("Change Log", 'L', 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem( this );

		menus[1] = new EMenu( "Edit", 'E', this, this);
		menus[1].addItem("AP Entry/Journal Entry Postings",'A', 0, this, false, true );

		return menus;
	}

	/**
	 * Empties every field and the table, drops the loaded record and returns focus to an editable
	 * ID field with ID-only mode on.
	 */
	public void clear(){

		branch_field.setValue("");
		description_field.setValue( "" );
		vin_field.setValue( "" );
		license_field.setValue( "" );
		make_field.setValue( "" );
		year_field.setValue( "" );
		model_field.setValue( "" );
		next_maint_field.setValue( "");

		table.clearTable();
		equip_id_field.setValue( "" );
		equipment = null;
		equip_id_field.setEditable( true );
		equip_id_field.resetIDFieldState();
		equip_id_field.requestFocus();
		new_item_label.setText("");
		id_label.setText("");
		setIDOnly( true );
	}

	/**
	 * Creates a record under a user-supplied ID after any pending changes are saved or discarded.
	 */
	protected void newItem(){

		if( ! windowCloseAllowed() )
			return;
		clear();

		EDynArray u = EclipseOptionPane.showInputDialog( "newItem1", this, "Enter new equipment ID ", 10);
		// A blank answer cancels, leaving the cleared form with focus on the ID field.
		if( u.equals(1,1, "")){
			equip_id_field.requestFocus();
			return;
		}
		// IDs are upper-cased before the duplicate check, so "ab1" and "AB1" collide.
		String new_id = u.toString(1,1).toUpperCase();
		// A taken ID or one containing ', [ or ] shows an error and calls newItem again to
		// re-prompt.
		if( Tools.readRecord("EQUIPMENT", new_id) != null ){
			EclipseOptionPane.showErrorMessage( "newItem2",this, "Equipment ID "+new_id+" is already in use!");
			this.newItem();
			return;
		}
		else if( (new_id.indexOf("'")) >= 0 || (new_id.indexOf("[")) >= 0 || (new_id.indexOf("]")) >= 0 ){
			EclipseOptionPane.showErrorMessage( "newItem3", this, "Invalid character in new equipment ID");
			this.newItem();
			return;
		}
		// The ID field is locked so a new record's ID cannot be changed before saving.
		equipment = new Equipment(new_id, true);
		new_item_label.setText("New Item");
		equip_id_field.setValue( new_id );
        equip_id_field.setEditable( false );
		setData();
	}

    /**
     * Clears the form for another ID only when pending changes were saved or discarded.
     */
    public void nextItem(){
     	if( windowCloseAllowed() ){
     	 	clear();
    	}
	}

	/**
	 * Copies the loaded record into the form; does nothing when no record is loaded.
	 */
	protected void setData(){
		if( equipment == null )
			return;
		branch_field.setValue( equipment.getField(15).toString() );
		description_field.setValue( equipment.getField(1).toString() );
		make_field.setValue( equipment.getField(2).toString() );
		
		// Field 14 stores a date, and only its year is shown in the year field.
		String eclipseYear = equipment.getField(14).toString();
		
		if (eclipseYear.length() > 0) {
			
			java.util.Date javaDate = ToolsDateTime.convertDateEclipseToJava(eclipseYear);

			Calendar cal = Calendar.getInstance();
			
			cal.setTime(javaDate);

			year_field.setValue(Integer.toString(cal.get(Calendar.YEAR)));
		} else year_field.setValue("");
		
		model_field.setValue( equipment.getField(3).toString() );
		vin_field.setValue( equipment.getField(4).toString() );
		license_field.setValue( equipment.getField(5).toString() );
		next_maint_field.setID( equipment.getField(6).toString() );

		// The number of values in field 7 (dates) sets the row count; fields 8 to 13 are read at
		// the same positions.
		int ct = equipment.getField(7).dcount(1);
		table.clearTable();
    
		EDynArray tableData = new EDynArray();
		for(int i=1; i<=ct; i++){

			tableData.append(i,equipment.getField(7,i));
			tableData.append(i,equipment.getField(8,i));
			tableData.append(i,equipment.getField(9,i));
			tableData.append(i,equipment.getField(10,i));
			tableData.append(i,equipment.getField(11,i));
			tableData.append(i,equipment.getField(12,i));  // up hours
			tableData.append(i,equipment.getField(13,i));  // down hours
		}
		table.setData(tableData);
		int today = Tools.uniInt( ToolsDateTime.convertDateJavaToEclipse(new Date()));
		int maint_date = Tools.uniInt( next_maint_field.getID() );
		// Warns once the next maintenance date is past today; a zero on either side skips the
		// warning.
		if( today > maint_date && today != 0 && maint_date != 0)
			showMessage("Maintenance Date has expired !");
		id_label.setText(equipment.getID());
		// Leaves ID-only mode so the record's fields and table become editable.
		setIDOnly( false );
	}

 	/**
 	 * Dispatches menu commands by their label text.
 	 */
 	public void actionPerformed(ActionEvent e){

    	String cmd = e.getActionCommand();

        if(cmd.equals("Exit")){
        	closeWindow();
    	}
    	else if(cmd.equals("Next Item")){
    		nextItem();
    	}
      	else if(cmd.equals("New")){
    		newItem();
    	}
      	else if(cmd.equals("Save")){
    		saveData();
    	}
      	else if( cmd.equals("Delete")){
    		delete();
    	}
      	else if( cmd.equals("Change Log")){
    		maintLog();
    	}
      	else if( cmd.equals("AP Entry/Journal Entry Postings")){
    		// The postings view gets the current record and the current view-only state.
    		EclipseWindowController.showDialog(this,new EquipmentAPView(equipment, view_only ), true );
    	}
	}

	/**
	 * A cell other than the date is editable only once its row has a date.
	 */
	public boolean verifyEditability(int row, int col){
		if( col != 0 && table.getIDValueAt( row, 0).equals(""))
            return false;
        return true;
	}

    private void delete(){

        int op = EclipseOptionPane.showConfirmDialog( "delete", this, "Are you sure you want to delete this equipment?",
                                                      this.getTitle(), EclipseOptionPane.YES_NO_OPTION );
        // Any answer but 6 cancels the delete; update(true) then removes the record.
        if( op != EclipseOptionPane.YES_OPTION )
        return;
        equipment.update( true );
		// Clearing the flag before nextItem keeps it from asking to save the deleted record.
		changed = false;
        nextItem();
    }

    /**
     * Writes the form into the record and updates it; a missing branch blocks the save and returns
     * false.
     */
    protected boolean saveData(){
		if( branch_field.getID().equals("") ){
			EclipseOptionPane.showErrorMessage( "saveData1", this, "Please enter a branch");
			branch_field.requestFocus();
			return false;
		}
        // With no record loaded there is nothing to write, and the call counts as success.
        if( equipment == null )
			return true;

		equipment.setField( 1,description_field.getID());
		equipment.setField( 15, branch_field.getID() );
		equipment.setField(4,vin_field.getID());
		equipment.setField(6,next_maint_field.getID());
		equipment.setField(3,model_field.getID());
		equipment.setField(2,make_field.getID());
		equipment.setField(5,license_field.getID());
		
		String strYear = year_field.getID();
		String eclipseDate = "";
		
		if (strYear.length() > 0) {
		
			// The year is set on a Calendar holding the current date, so the stored value is
			// today's month and day in that year; e.g. 2015 entered on a 3 March stores 3 March
			// 2015.
			Integer year = Integer.valueOf(year_field.getID());
		
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year.intValue());
		
			eclipseDate = ToolsDateTime.convertDateJavaToEclipse( cal.getTime() );
			
		}
		
		equipment.setField(14,eclipseDate);
        EDynArray entry_dates = new EDynArray();
        EDynArray distance = new EDynArray();
        EDynArray d_um = new EDynArray();
        EDynArray f_um = new EDynArray();
        EDynArray fuel = new EDynArray();
        EDynArray up_hrs = new EDynArray();
        EDynArray d_hrs = new EDynArray();

		// The loop stops before the last table row, so that row is never written; row i goes to
		// value position i + 1.
		for( int i = 0; i < table.getRowCount() -1; i++ ){
         	entry_dates.set( 1, i + 1, table.getIDValueAt( i, 0 ) );
         	distance.set( 1, i + 1, table.getIDValueAt( i, 1 ));
         	d_um.set( 1, i + 1, table.getIDValueAt( i, 2 ) );
            fuel.set( 1, i + 1, table.getIDValueAt( i, 3 ) );
          	f_um.set( 1, i + 1, table.getIDValueAt( i, 4 ));
       		up_hrs.set( 1, i + 1, table.getIDValueAt( i, 5 ));
        	d_hrs.set( 1, i + 1, table.getIDValueAt( i, 6 ));
		}
		equipment.setField( 12,up_hrs);
		equipment.setField( 13,d_hrs);
		equipment.setField( 8,distance);
        equipment.setField( 9,d_um);
        equipment.setField( 10,fuel);
        equipment.setField( 11,f_um);
        equipment.setField( 7,entry_dates );
        // On failure the form stays marked as changed, and the method returns false.
        if( equipment != null && equipment.update( false )){
            new_item_label.setText("");
			changed = false;
		}
        else if(equipment != null){
			EclipseOptionPane.showErrorMessage( "saveData2", this, "Error updating record!" );
			return false;
		}
        return true;
    }


   /**
    * Returns true when the window may close or move on: unchanged forms pass, yes returns the save
    * result, no discards the changes, and any other answer blocks.
    */
   public boolean windowCloseAllowed(){
	 	if( changed ){
			int op = EclipseOptionPane.showSaveDialog( this );
			if( op == EclipseOptionPane.YES_OPTION )
			return saveData();
			else if( op == EclipseOptionPane.NO_OPTION ){
				changed = false;
				return true;
			}
			else
				return false;
    	}
    	return true;
   }

   /**
    * Opens the change log for this record by file name, ID and description; it reads equipment, so
    * a record must be loaded.
    */
   private void maintLog(){
		MaintenanceLog log =
		new MaintenanceLog( "EQUIPMENT", equipment.getID(), equipment.getField(1).toString() );
		EclipseWindowController.showDialog( this, log, true );
	}
}
