/*
 * Maintains the month-end day for each of the twelve months in the EOM.DATES control record, keyed
 * by a type (AP, AR, BSUM, YEAR or DEFAULT) and a year. Choosing a type or year builds the key
 * eomId. getInfo then looks the key up in attribute 13 of the record, loads attributes 1–12 into
 * the table, and fills month and oldMonth as the working and loaded copies. Cell edits are
 * range-checked against the month's length before they go into month. checkSave compares the two
 * copies whenever the key changes or the window closes, and offers to write them through fileIt.
 * The File menu's Save, Calendar and Delete items stay disabled until a type is chosen.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.time.YearMonth;
import java.util.Calendar;

import javax.swing.JPanel;

public class GLMonthEndDaysMaintenance extends ContentPane implements ActionListener, TableInputChangeListener {

	/**
	 * The EOM.DATES control record: attribute 13 lists one key per value position, and attributes
	 * 1–12 hold that key's month-end day for January to December.
	 */
	private EDynArray fmeData;
	/**
	 * Built by getExternalMenus; item 0 is Save, 1 is Calendar and 2 is Delete, and the handlers
	 * below enable or disable them by these indexes.
	 */
	private EMenu[] menus;
	private EclipseTable table;
	private InputField type;
	private InputField year;
	/**
	 * Key of the record being edited: a prefix chosen from the type ('*' for YEAR and DEFAULT,
	 * '*AR', '*AP' or '*BSUM') followed by yearSelected, so type AR with year 2024 gives
	 * "*AR2024"; setDefault sets it to "*" alone.
	 */
	private String eomId ="";
	/**
	 * Four-digit year used for month lengths and for the key; it starts as the current calendar
	 * year and is replaced by the value returned from GL.FISCAL.TYPE.
	 */
	private String yearSelected;
	/**
	 * Working copy: attribute 1 holds the twelve month-end days in positions 1–12 and the key in
	 * position 13, mirroring one column of fmeData.
	 */
	private EDynArray month;
	/**
	 * Copy as last loaded or saved, in the same layout as month; any difference between the two
	 * counts as unsaved changes.
	 */
	private EDynArray oldMonth;
	
	

	public GLMonthEndDaysMaintenance() {
		super( "Month Ends" );
		fmeData = Tools.readControlRecord("EOM.DATES");
		yearSelected = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		oldMonth = new EDynArray();
		month = new EDynArray();
	}

	@Override
	public void initContent() {
		createTable();
	}

	private void createTable() {
		
		type = new InputField( "Type", new DataValidation(",AP,AR,BSUM,YEAR,DEFAULT"), -1, false );
		type.addInputChangeListener( this );
		type.setAsInitialIDField(true);
		
		year = new InputField( "Year", null, -1, true   );
		year.addInputChangeListener( this );
		year.setEnabled(false);

		InputPanel main = new InputPanel();
		main.add( new ELabel( "type_lbl", "Type" ) , type );
		main.add( new ELabel( "type_lbl", "Year" ) , year );
		add(main, BorderLayout.CENTER);

		EclipseTableColumn[] cols = new EclipseTableColumn[2];

		cols[0] = TableColumnFactory.createReadOnlyColumn( "Month", false, 20, 20, 20 );
		cols[0].setIsTotaled(false);
		
		// Editable column holding the month-end day; its edits reach
		// inputValueChanged(TableInputChangeEvent) as column 1.
		cols[1] = TableColumnFactory.createInputTableColumn( "", null, -1,true,false,true,   20 );
		cols[1].setIsTotaled(false);
	
		table = new EclipseTable( cols, false );
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(12);
		table.setHelpID("monthsTable");

		JPanel cp = new JPanel(new BorderLayout());
		cp.add( table.getScrollContainer(), BorderLayout.CENTER );

		setLayout(new BorderLayout());
		add( cp, BorderLayout.CENTER );
		add( main,BorderLayout.NORTH);
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		menus = new EMenu[1];
		menus[0] = new EMenu("File", (char) KeyEvent.VK_F, this, this);
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, false );
		menus[0].addItem("Calendar", KeyEvent.VK_L, KeyEvent.VK_L, this, true, false );
		menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, false );
		menus[0].addSeparator();
		menus[0].addExitItem( this );
		// Save, Calendar and Delete stay disabled until inputType or setDefault enables them for a
		// chosen type.
		menus[0].getItem(0).setEnabled(false);
		menus[0].getItem(1).setEnabled(false);
		menus[0].getItem(2).setEnabled(false);
		return menus;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent ev){
		loadMonths();
		EDynArray temp = fmeData.get(13);
		int yrpos = Tools.locate( "*", temp, 1, 1 );
		// Without a '*' key in attribute 13 there is no default record yet, so the user is taken
		// straight into editing it through setDefault.
		if(yrpos < 0){
			EclipseOptionPane.showMessageDialog("errorDefault",this, "No Default Has Been Set Up Yet. You Will Be Forced to do so Now!");
			setDefault();
		}
	}
	
	/**
	 * Resets the table to twelve rows labelled January to December in column 0 and makes it
	 * read-only; callers that show stored days fill column 1 afterwards.
	 */
	private void loadMonths(){
		EDynArray months = new EDynArray();
		months.set(1, "January");
		months.set(2, "February");
		months.set(3, "March");
		months.set(4, "April");
		months.set(5, "May");
		months.set(6, "June");
		months.set(7, "July");
		months.set(8, "August");
		months.set(9, "September");
		months.set(10, "October");
		months.set(11, "November");
		months.set(12, "December");
		table.setData(months);
		table.setEditable(false);
	}

	@Override
	public void inputValueChanged( InputChangeEvent evt ) {
		InputField src = (InputField)evt.getSource();
		// checkSave runs while eomId still names the record being left, so pending edits are
		// offered for saving under that key. When the new value is empty, or the user cancels, or
		// the save fails, the field is put back; for year, inputYear then rebuilds eomId from the
		// restored value.
		if(evt.getNewID().isEmpty() || !checkSave()){
			src.setID(evt.getOldID());
			src.setDisplayString(evt.getOldDisplayString());
			if(src.equals(year)){
				inputYear();
			}
			return;
		}
		if(src.equals(type)){
			// A new type starts from the current calendar year; the DEFAULT record is already
			// loaded through inputType and setDefault, so that branch returns before inputYear.
			yearSelected = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			inputType();
			if("DEFAULT".equals(type.getDisplayString()))
				return;
			inputYear();
			getInfo();
		}
		else if(src.equals(year)){
			inputYear();
			getInfo();
		}
		
	}

	@Override
	public void inputValueChanged( TableInputChangeEvent e ) {
		int row = e.getRow();
		String old = e.getOldID();
		
		// Only column 1, the day, takes input; the month names in column 0 need no handling.
		switch (e.getColumn()) {
			case 1:
				inputMonth(row, old);
				break;

			default:
				break;
		}
	}
	
	/**
	 * Clears the table, enables all three menu items and empties year. Types other than DEFAULT
	 * get a year validation tied to the type, while DEFAULT switches to the default record
	 * instead.
	 */
	private void inputType(){
		table.setData(new EDynArray());
		loadMonths();
		menus[0].getItem(0).setEnabled(true);
		menus[0].getItem(1).setEnabled(true);
		menus[0].getItem(2).setEnabled(true);
		year.setValue("");
		year.setEnabled(true);
		year.setValidation(null);
		table.setEditable(false);
		
		if(!type.getID().equals("DEFAULT")){
			year.setValidation(new Validation ("S:VERF.YEARS.FROM.EOM.DATES," + type.getID(),"MCU"));
		}else{
			setDefault();
		}
	}
	
	
	/**
	 * Selects the single DEFAULT record, key "*" with no year. Year input and Delete are disabled,
	 * so this record can be saved but not deleted, and getInfo loads it at once.
	 */
	private void setDefault(){
		type.setValue("DEFAULT");
		menus[0].getItem(0).setEnabled(true);
		menus[0].getItem(1).setEnabled(true);
		menus[0].getItem(2).setEnabled(false);
		year.setEnabled(false);
		eomId = "*";
		getInfo();

	}
	
	/**
	 * Turns the year input into eomId: an empty year ID becomes "DEFAULT", GL.FISCAL.TYPE maps the
	 * ID to a year in argument 2, and short years are widened before being appended to the type
	 * prefix.
	 */
	private void inputYear(){
		try {
			if(year.getID().equals(""))
			{
				year.setValue("DEFAULT");
				year.setID("DEFAULT");
			}
			switch (type.getID()) {
				case "YEAR":
					eomId = "*";
					break;
				case "DEFAULT":
					eomId = "*";
					break;
				case "AR":
					eomId = "*AR";
					break;
				case "AP":
					eomId = "*AP";
					break;
				case "BSUM":
					eomId = "*BSUM";
					break;
				default:
					break;
			}
			EclipseSubroutine sub = new EclipseSubroutine("GL.FISCAL.TYPE", 3);
			sub.setArg(0, year.getID());
			sub.call();
			yearSelected = sub.getArg(2);
			year.setDisplayString(yearSelected);
			
			table.setEditable(true);
			
			// Two digits are split around 85: "86" becomes 1986, while "85" becomes 2085 and "05"
			// becomes 2005.
			if(yearSelected.matches("[0-9][0-9]")){
				int yearNum = Integer.parseInt(yearSelected);
				if(yearNum > 85){
					yearSelected = "19" + yearSelected;
				}else{
					yearSelected = "20" + yearSelected;
				}
			}
			
			// A single digit is read as 200x, so "7" becomes 2007.
			if(yearSelected.matches("[0-9]")){
				yearSelected = "200" + yearSelected;
			}
			year.setDisplayString(yearSelected);
			
			// A year that is not four digits, or lies outside 1900–2900, only sends focus back to
			// year, and eomId is still extended below. An empty result skips this check unless the
			// type is YEAR.
			if(!type.getID().equals("YEAR") && yearSelected.equals("")){
				// do nothing
			}else {
				int yearNum = Integer.parseInt(yearSelected);
				if (!yearSelected.matches("[0-9]{4}")) {
					year.requestFocus();
				}
				if (yearNum < 1900 || yearNum > 2900) {
					year.requestFocus();
				}
			}
			// For example, type YEAR with 2024 gives "*" + "2024" = "*2024".
			eomId += yearSelected;
		}catch(Exception exp) {
			exp.fillInStackTrace();
		}
	}
	
	/**
	 * Reloads the table for eomId. When the key is found in attribute 13, days from attributes
	 * 1–12 fill column 1 and attributes 1–13 are copied into oldMonth. month is then copied from
	 * oldMonth, so a key not yet on file starts with both copies empty.
	 */
	private void getInfo(){
		table.setData(new EDynArray());
		loadMonths();
		
		if(!type.getID().equals("")){
			EDynArray temp = fmeData.get(13);
			oldMonth = new EDynArray();

			int yrpos = Tools.locate(eomId, temp, 1, 1 );
			if(yrpos > 0){
				for(int i = 1; i <= 13; i++){
					String value = fmeData.get(i, yrpos).toString();
					if(i <= 12){
						table.setIDValueAt(fmeData.get(i,yrpos), i -1, 1, false);
					}
					oldMonth.set(1, i, value);
				}
			}
			table.selectCellAt(0, 1);
			table.setEditable(true);
			
			
			month = new EDynArray( oldMonth );
		}
		
	}
	
	@Override
	public void actionPerformed( ActionEvent e ) {
		String cmd = e.getActionCommand();
  
		// Unsaved edits show as a difference between the two copies; cancelling the abort prompt
		// keeps the window open with focus on type.
		if (cmd.equals("Exit")) {
			/** check for existing changes */
			if (!month.get(1).equals(oldMonth.get(1))) 
			{
				int choice =
					EclipseOptionPane.showConfirmDialog(
						"confirmAbort",
						this,
						"Do you wish to Abort Y/N",
						getTitle());
				if (choice == EclipseOptionPane.CANCEL_OPTION ) 
				{
					type.requestFocus();
					return;
				}
			}
			closeWindow();
		}
		else if (cmd.equals("Save")) 
			checkSave();
		else if( cmd.equals("Calendar"))
			showCalendar();

		else if (cmd.equals("Delete")) 
		{
			// The DEFAULT record and an unselected type cannot be deleted; any answer other than
			// OK or cancel does nothing.
			if( type.getID().equals("")|| type.getID().equals("DEFAULT") )
				return;
			int ans = EclipseOptionPane.showConfirmDialog("confirmDelete",this,"Confirm To DELETE");
			
			switch( ans )
			{
				case EclipseOptionPane.CANCEL_OPTION	:	
					return;
				case EclipseOptionPane.OK_OPTION :
					delete();
					break;
			}
		}
	}
	
	
	/**
	 * Fills every month with its calendar length for yearSelected, or for the current year when it
	 * is empty. Both the table and month are written, so the result counts as unsaved; for
	 * example, 2024 with type YEAR gives 29 for February.
	 */
	private void showCalendar(){
		if( type.getID().equals(""))
				return;
		int k = yearSelected.isEmpty() ? Calendar.getInstance().get(Calendar.YEAR) : Integer.parseInt(yearSelected);
		for(int i = 1; i <= 12; i++){
			table.setIDValueAt( getNumberOfDays( k,i ), i - 1, 1, false );
			table.setDisplayValueAt( getNumberOfDays( k,i ), i - 1, 1, false );
			month.set(1, i, getNumberOfDays( k,i ));
		}
	}
	
	/**
	 * Takes the month length from java.time.YearMonth, then forces February to 29 for DEFAULT, and
	 * for AR, AP or BSUM while the year ID is empty; for example, 2023 gives 28 for type YEAR but
	 * 29 for DEFAULT. The parameter month shadows the field of the same name, and a month outside
	 * 1–12 makes YearMonth.of throw DateTimeException.
	 */
	public int getNumberOfDays(int yearToCheck, int month){
        YearMonth yearMonth = YearMonth.of(yearToCheck, month);
        int days = yearMonth.lengthOfMonth();
        if(month == 2){
			String typeVal = type.getID();
			if(typeVal.equals("DEFAULT")){
				days = 29;
			}else if(typeVal.equals("AR") || typeVal.equals("AP") || typeVal.equals("BSUM")){
				if(year.getID().isEmpty()) {
					days = 29;
				}
			}
		}
        return days;
    }
	
	
	
	
	/**
	 * Blanks attributes 1–12 at the key's position but leaves the key itself in attribute 13. It
	 * then writes the record and resets the form to no type with the menu items disabled; nothing
	 * happens when the key is not on file.
	 */
	private void delete(){
		EDynArray temp = fmeData.get(13);
		int yrpos = Tools.locate(eomId, temp, 1, 1 );
		if(yrpos > 0){
			for(int i = 1; i <= 12; i++){
				fmeData.set(i, yrpos, "");
			}
			Tools.writeRecord("CONTROL","EOM.DATES",fmeData);
			table.setData(new EDynArray());
			loadMonths();
			year.setValue("");
			year.setValidation(null);
			type.setValue("");
			type.requestFocus();
			setMenus();
		}
	}
	
	private void setMenus(){
		menus[0].getItem(0).setEnabled(false);
		menus[0].getItem(1).setEnabled(false);
		menus[0].getItem(2).setEnabled(false);
	}
	
	
	
	/**
	 * Returns false when the user cancels or fileIt fails, and true otherwise. The key goes into
	 * position 13 of month first, so a change of key also counts. Both sides have 'ý' turned into
	 * spaces and are trimmed, so trailing empty positions are not seen as a change. Answering no
	 * discards edits by rereading the record and clearing eomId and both copies.
	 */
	private boolean checkSave(){
		
		boolean status = true;
		month.set(1, 13, eomId);
		
		
		if(!(month.get(1).toString().replace('ý', ' ').trim().equals(oldMonth.get(1).toString().replace('ý', ' ').trim()))){
		
			int option = EclipseOptionPane.showYesNoCancelDialog
					("saveChanges",this,"Changes Have Been Made Do You Wish To Save Them?");
				if( option ==  EclipseOptionPane.YES_OPTION )
				{
					if( !fileIt() )
						status = false;
				}
				else if ( option ==  EclipseOptionPane.NO_OPTION )
				{
					eomId = "";
					fmeData = Tools.readControlRecord("EOM.DATES");
					yearSelected = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
					oldMonth = new EDynArray();
					month = new EDynArray();

				}
				else
				{
					table.selectCellAt( 0,1 );
					if( option ==  EclipseOptionPane.CANCEL_OPTION )
					{
						status = false;	
					}
				}
		}
				
		return status;
	}
	
	/**
	 * Keeps a valid day in month at position row + 1, where row 0 is January; an invalid day is
	 * reported and the cell restored to old, leaving month unchanged.
	 */
	private void inputMonth(int row, String old){
		String input = table.getIDValueAt( row, 1 );
		String incheck = checkDate( input, row );
		if( incheck.equals("") )
		{
			EclipseOptionPane.showMessageDialog( "errorInvalidDate", this, "Invalid End Date Specified!");
			table.selectCellAt(row, 1);
			table.setValueAtAbsolute( old, row, 1, false );
			table.setDisplayValueAt( old, row, 1, false );
			return;
		}
		month.set(1, row + 1, input);		
	}
	
	/**
	 * Returns the input when it is numeric and from 1 to the month's length, and an empty string
	 * otherwise. With no yearSelected, February is capped at 28 and other months use the current
	 * year. For example, row 1 with year 2024 and type YEAR allows 1–29, so 30 is rejected.
	 */
	private String checkDate( String input, int row ){
		int days;
		if(!Tools.isNumeric(input)){
			input = "";
			return input;
		}
		if(yearSelected.isEmpty()){
			if((row + 1) != 2) {
				days = getNumberOfDays( Calendar.getInstance().get(Calendar.YEAR), row + 1 );
			}else{
				days = 28;
			}
		}else{
			days = getNumberOfDays( Integer.parseInt(yearSelected), row + 1 );
		}
		int userinput = Integer.parseInt( input );
		
		if( userinput < 1 || userinput > days  )
			input = "";

		return input;
	}
	
	/**
	 * All twelve days must be filled in first. It then writes month into fmeData at the key's
	 * position, saves the record, and calls GL.MONTH.END.YEARLIST.LOG with the year, both copies
	 * and the record; the result is true only when that call returns.
	 */
	private boolean fileIt(){
		boolean status = false;

		for( int i = 0; i < 12; i++ )		//checks for empty date fields
		{
			if( table.getDisplayValueAt( i, 1 ).toString().equals("") )
			{
				EclipseOptionPane.showMessageDialog( "errorMissingDates", this, "All Dates Must Be Filled Out!");
				type.requestFocus();
				return status;
			}
		}
		

		EDynArray temp = fmeData.get(13);
		int yrpos = Tools.locate(eomId, temp, 1, 1 );
		// A negative result from locate is made positive and used as the position to write, so a
		// key not yet on file gets its column there.
		if(yrpos < 0){
			yrpos *= -1;
		}
		
		for(int i = 1; i <= 13; i++){
			fmeData.set(i,yrpos,month.get(1, i));
		}

		Tools.writeRecord("CONTROL","EOM.DATES",fmeData);

		try{
			EclipseSubroutine sub = new EclipseSubroutine( "GL.MONTH.END.YEARLIST.LOG" ,4);
			sub.setArg(0, yearSelected);
			sub.setArg(1, oldMonth);
			sub.setArg(2, month);
			sub.setArg(3, fmeData);
			sub.call();
			type.requestFocus();
			status = true;
				
		}catch(Exception exp) {
			exp.fillInStackTrace();
		}
		// oldMonth takes the saved values even when the log call fails, so the same edits are not
		// offered for saving again.
		oldMonth = new EDynArray(month);
		return status;
	}
	
	/**
	 * verifies whether window can be closed,
	 * offering to save pending changes first
	 * 
	 * @return true if window can be closed
	 */
	@Override
	public boolean windowCloseAllowed() {
		if( !checkSave() )
			return false;
		return true;
	}
}
