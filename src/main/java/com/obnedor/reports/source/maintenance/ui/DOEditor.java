/*
 * Edits one data object record: header fields, a table of file and dictionary entries, and a table
 * of user-defined files, each bound to attributes of the record. init() must run before anything
 * else, since it builds the fields, tables and version label that the other methods use.
 * loadData() fetches the record and dictionary details through a server subroutine and fills both
 * tables. Edits flow back through inputValueChanged and the table delete hooks, and saveData()
 * writes them into the record. In stand-alone mode saveData() rebuilds the entry list from the
 * table; otherwise it applies the queued deleteList and changeList to the existing lists.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.export.util.DictionaryValidation;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.reports.source.maintenance.RSDictionary;
import com.obnedor.reports.source.maintenance.Source;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DOEditor
	extends EditorPanel<DataObject>
	implements 	EditabilityVerifier,
				InputChangeListener,
				TableInputChangeListener,
				ActionListener
{
	protected EclipseTable table;
	protected EclipseTable udTable;
	protected InputField idField;
	protected InputField titleField;
	protected TextAreaInput descField;
	protected InputField akField;
	protected boolean standAlone = false;
	protected DictionaryValidation dictVal;
	protected JLabel copiedLabel = new JLabel();
	protected Source parentSource;
	/**
	 * Each entry is "file~dict" for a dictionary row removed from the table; saveData() removes
	 * the matching positions from attributes 3 and 6 when not stand-alone.
	 */
	protected EDynArray deleteList = new EDynArray();
	/**
	 * Each entry holds a row's "file~dict" id and a new value, appended by inputValueChanged and
	 * applied by saveData() when not stand-alone.
	 */
	protected EDynArray changeList = new EDynArray();
	protected EDynArray udDeleteList = new EDynArray();
	protected JLabel versionLabel;
	/**
	 * Version record for this data object, read in loadData(); it is an empty array when no record
	 * exists.
	 */
	protected EDynArray pgmVersion;
	protected TrackerInfo trackerInfo;
	protected boolean viewOnly;
	protected int authLevel;
	/**
	 * 0-based row indexes of table rows that repeat an incoming dictionary item; filled by
	 * checkDuplicateDictItem and cleared by removeDuplicateDictItems.
	 */
	private List<Integer> duplicateRows;

 	/**
 	 * Constructor for DOEditor.
 	 */
	public DOEditor(boolean standAlone, TrackerInfo trackerInfo,
                    boolean viewOnly) {
		this.standAlone = standAlone;
		this.trackerInfo = trackerInfo;
		this.viewOnly = viewOnly;
		// View-only editors get level 1 and editable ones level 2; the int-based constructors
		// overwrite this with the caller's level.
		if (viewOnly) {
			authLevel = 1;
		} else {
			authLevel = 2;
		}
	}

    public DOEditor ( TrackerInfo trackerInfo, boolean viewOnly) {
		this ( false, trackerInfo, viewOnly );
    }

    public DOEditor( TrackerInfo trackerInfo, int authLevel) {
		this ( false, trackerInfo, authLevel );
    }

    public DOEditor( boolean standAlone, TrackerInfo trackerInfo, int authLevel ) {

		// Levels below 2 count as view-only, and the exact level is then kept so verifyEditability
		// and the table can compare against 3.
		this ( standAlone, trackerInfo, authLevel < 2 );
		this.authLevel = authLevel;
     }


    public void setParentSource( Source source ) {
		parentSource = source;
    }

    public void disable() {
		// Leaves the ID field editable after the panel is disabled; idField is created in init(),
		// so init() must have run first.
		super.disable();
		idField.setEditable(true);
    }

    public InputField getIDField() {
		return idField;
    }

    public void init() {
		dictVal = new DictionaryValidation();
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] =
			TableColumnFactory.createInputTableColumn(
				"File Name",
				new Validation("FILE.DEFINE", "MCU"),
				-1,
				true,
				false,
				true,
				20);
		cols[1] =
			TableColumnFactory.createInputTableColumn(
				"Dictionary ID",
				dictVal,
				-1,
				true,
				false,
				true,
				25);
		cols[2] =
			TableColumnFactory.createInputTableColumn(
				"Dictionary Prompt",
				null,
				-1,
				true,
				false,
				true,
				25);

		cols[3] =
			TableColumnFactory.createInputTableColumn(
				"Auth Key",
				new Validation("AUTH.KEYS,1", "MCU"),
				-1,
				true,
				false,
				standAlone,
				20);
		 cols[4] =
					TableColumnFactory.createInputTableColumn(
						"Drill-In Type",
						null,
						-1,
						true,
						false,
						standAlone,
						20);

		cols[5] =
				TableColumnFactory.createCheckBoxColumn( "MV?", standAlone, 8 );

		cols[6] =
					TableColumnFactory.createInputTableColumn(
							"MV Controlling Dict.",
							null,
							-1,
							true,
							false,
							standAlone,
							20);
		cols[7] =
				TableColumnFactory.createInputTableColumn(
					"Grouping",
					null,
					-1,
					true,
					false,
					true,
					20);

		// The delete override reads the file and dictionary cells before super.deleteRow removes
		// the row, because afterwards those cells hold another row's values; rows with no file
		// name are not queued.
		table = new EclipseTable(cols, (authLevel > 2)) {
			private static final long serialVersionUID = 1L;

			public void deleteRow(int row) {
				if ( !DOEditor.this.table.getIDValueAt( row, 0 ).equals( "" ) ) {
					String id = DOEditor.this.table.getIDValueAt( row, 0 ) + "~" + DOEditor.this.table.getIDValueAt( row, 1 );
					DOEditor.this.deleteList.set( -1, id );
				}
				super.deleteRow( row );
			}


		};

		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);

		idField = new InputField("i1", new Validation("REP.DOBJS", ""), -1, true);
		idField.addInputChangeListener(this);
		idField.setEditable(standAlone);
		titleField = new InputField("i2", null, -1, true);
		titleField.addInputChangeListener(this);
		descField = new TextAreaInput("i3", 4, 50);
		descField.addInputChangeListener(this);
		akField = new InputField("ak", new Validation("AUTH.KEYS,1", "MCU"), -1, true);
		akField.addInputChangeListener(this);

		EclipseTableColumn[] udCols = new EclipseTableColumn[2];
		udCols[0] =
			TableColumnFactory.createInputTableColumn(
				"File Name",
				new Validation("FILE.DEFINE", "MCU"),
				-1,
				true,
				false,
				true,
				20);
		udCols[1] =
				TableColumnFactory.createInputTableColumn(
					"Grouping",
					null,
					-1,
					true,
					false,
					true,
					20);
		udTable = new EclipseTable( udCols ) {
			private static final long serialVersionUID = 1L;

			// After removal, attribute 7 is rebuilt from the remaining rows and the record is
			// reloaded, so main table rows hidden or shown by isDisplayable follow the change.
			public void deleteRow(int row) {
				super.deleteRow(row);
				DOEditor.this.updateUserDefined();
				DOEditor.this.loadData();
			}
		};
		udTable.addTableInputChangeListener( this );
		udTable.setVisibleRowCount(3);
		udTable.setEnterToTabMap();

		// User-defined files can only be edited in stand-alone mode.
		if (standAlone) {
			udTable.setEditable(true);
		} else {
			udTable.setEditable(false);
		}

		InputPanel p = new InputPanel();
		p.add("Data Object ID", idField);
		p.add("Title", titleField);
		p.add("Description", descField);
		p.add("Authorization Key", akField);
		p.add( createUDPanel( udTable.getScrollContainer(),"User Defined File Information" ) );
		copiedLabel.setForeground(Color.red);
		p.add("", copiedLabel);

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		table.setEnterToTabMap();

		// The popup item's label matches the command string that actionPerformed checks before
		// opening the dictionary dialog.
		if ( !viewOnly ) {
			EMenuItem item = new EMenuItem( "Edit Dictionary Information" );
			item.setParentPane( parent );
			item.addActionListener( this );
			table.addPopupItem( item, false, true );
		}

		// The status bar creates versionLabel, which loadData() writes to.
		add(createStatusBar(), BorderLayout.SOUTH);
    }

    private JPanel createUDPanel( Component comp, String title ) {
		JPanel ret_panel = new JPanel( new BorderLayout( 5,5 ) );
		ret_panel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( title ), BorderFactory.createEmptyBorder( 0, 5,5,5 ) ) );
		ret_panel.add( comp, BorderLayout.CENTER );
		Dimension size = ret_panel.getMaximumSize();


		// Caps the panel's maximum height at its preferred height, with the width unchanged, so a
		// container that honours maximum sizes does not stretch it taller.
		size.height = ret_panel.getPreferredSize().height;
		ret_panel.setMaximumSize( size );

		return ret_panel;

    }

    private EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		versionLabel = new JLabel();
		bar.add("Version : ", versionLabel, 0, 0.3);
		return bar;
    }


    protected boolean isDisplayable( String file ) {

		// With no parent source, or in stand-alone mode, every file is shown.
		if ( parentSource == null) {
			return true;
		}
		if (standAlone) {
			return true;
		}

		if ( file.equals( parentSource.getField( 4 ) ) ) {
			return true;
		}

		// Otherwise a file is shown when it is the source's attribute 4, or when some value of
		// attribute 14 names it in sub-value 2 and this data object in sub-value 3 and the same
		// position of attribute 15 is non-empty. Example: with a data object id of DO1, 14 value 2
		// = "]CUST]DO1" and 15 value 2 non-empty make CUST displayable.
		int ct = parentSource.getEField( 14 ).dcount( 1 );
		for ( int i = 1; i <= ct; i++ ) {
			String toFile = parentSource.getField( 14, i, 2 );
			if ( file.equals( toFile ) ) {
				if ( parentSource.getField( 14, i, 3 ).equals( getData().getId() ) ) {
					if ( !parentSource.getField( 15, i, 1 ).equals( "" ) ) {
						return true;
					}
				}
			}
		}

		return false;

    }

    public boolean isClosable() {

		// Closing is refused, with focus moved to the title, until a title is entered.
		if ( titleField.getID().equals( "" ) ) {
			EclipseOptionPane.showErrorMessage( "e1", parent, "Please enter a title" );
			titleField.requestFocus();
			return false;
		}

		return true;
    }

    public void loadData() {
		// Argument 0 sends the id and argument 1 the current record; on return argument 1 is the
		// record, argument 2 holds one value of dictionary details per attribute 3 entry, and
		// argument 3 is an error message.
		EclipseSubroutine sub = new EclipseSubroutine( "REP.DO.GET.DATA", 4);
		sub.setArg( 0, getData().getId() );
		sub.setArg( 1, getData().getData() );
		try {
			sub.call();
			EDynArray doRec = new EDynArray( sub.getArg( 1 ) );
			EDynArray dictRec = new EDynArray( sub.getArg( 2 ) );
			String err = sub.getArg( 3 );
			// On error nothing on screen is changed.
			if ( !err.equals( "" ) ) {
				EclipseOptionPane.showErrorMessage( "ee", parent, err );
				return;
			}
			getData().setData( doRec );
			idField.setValue( getData().getId() );
			titleField.setValue( getData().getField( 1 ) );
			descField.setID( getData().getField( 2 ) );
			akField.setValue( getData().getField( 5 ) );

			EDynArray tdata = new EDynArray();
			int ct = getData().getEField( 3 ).dcount( 1 );
			EDynArray descs = new EDynArray();
			EDynArray prompts = new EDynArray();
			int idex = 1;
			// i walks every attribute 3 entry while idex counts only displayed ones, so hidden
			// entries leave no gap: entries 1, 2, 3 with entry 2 hidden become table rows 1 and 2,
			// filled from entries 1 and 3. Dictionary details are always read at position i, and
			// grouping at attribute 6 position i.
			for ( int i = 1; i <= ct; i++ ) {
				String file = Tools.field( getData().getField( 3, i ), "~", 1 );
				String dict = Tools.field( getData().getField( 3, i ), "~", 2 );
				if ( isDisplayable( file ) ) {
					tdata.set( idex, 1, file );
					tdata.set( idex, 2, dict );
					tdata.set( idex, 3, dictRec.toString( i, 1 ) );
					tdata.set( idex, 4, dictRec.toString( i, 5 ) );
					tdata.set( idex, 5, dictRec.toString( i, 6 ) );
					tdata.set( idex, 6, dictRec.toString( i, 3 ) );
					tdata.set( idex, 7, dictRec.toString( i, 4 ) );
					String grouping = getData().getField(6, i);
					tdata.set( idex, 8, grouping);
					descs.set( idex, dictRec.get( i, 2 ).raise( 1 ) );
					prompts.set( idex, dictRec.toString( i, 1 ) );
					idex++;
				}
			}
			// Descriptions and prompts travel as additional table data under DESCS and TITLES,
			// indexed like the rows, for editDictionary to read back.
			table.setData( tdata, true, new String[]{"DESCS", "TITLES"}, new EDynArray[]{descs, prompts});


			// load user defined file stuff
			EDynArray udTdata = new EDynArray();
			ct = getData().getEField( 7 ).dcount( 1 );
			for ( int i = 1; i <= ct; i++ ) {
				String udFile = getData().getField(7, i, 1);
				String udGrp = getData().getField(7, i, 2);
				udTdata.set(i, 1, udFile);
				udTdata.set(i, 2, udGrp);
			}
			udTable.setData(udTdata);


			if (getData().isReferencedDo()) {
				copiedLabel.setText("Reference Data Object: " + getData().getField(4));
			}
			pgmVersion = Tools.readRecord("PGM.VERSION", "REP.DOBJS~" + getData().getId());
			if (pgmVersion == null) {
				pgmVersion = new EDynArray();
			}
			// The bracketed attribute 8 is shown only when both attributes 8 and 2 are non-empty;
			// otherwise just attribute 4.
			if (!pgmVersion.toString(8).equals("") && !pgmVersion.toString(2).equals("")) {
				versionLabel.setText(pgmVersion.toString(4) + "[ " + pgmVersion.toString(8) +" ]");
			} else {
				versionLabel.setText(pgmVersion.toString(4));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    public void addDataFromDictLoader(String dictFile, EDynArray dictItems) {
    	int newCnt = dictItems.dcount();

    	EDynArray existingItems = table.getData();
    	// row starts at dcount(), the position of the last existing row, so the first selected
    	// item is written over that row; e.g. with 4 rows the first new item goes to row 4.
    	int curCnt = existingItems.dcount()-1;
    	EDynArray data = new EDynArray(existingItems);
    	EDynArray descs = new EDynArray(table.getAdditionalData("DESCS"));
		EDynArray prompts = new EDynArray(table.getAdditionalData("TITLES"));

    	int row = curCnt+1;
    	for(int i = 1; i <= newCnt; i++) {
    		// Only items flagged in column 1 are added.
    		boolean isSelected = dictItems.toBoolean(i, 1);
    		if(!isSelected) continue;

    		String dictItemId = dictItems.toString(i, 2);
    		String dictId = dictFile +"~" + dictItemId;

			// Runs against the table before the new data is set, so it finds matches among the
			// rows already shown; the boolean result is not used.
			checkDuplicateDictItem(dictId);


    		data.set(row, 1, dictFile);
    		data.set(row, 2, dictItems.toString(i,2));
    		data.set(row, 3, dictItems.toString(i,7));
    		// The auth key starts blank for loaded items.
    		data.set(row, 4, "");
    		data.set(row, 5, dictItems.toString(i,8));
    		data.set(row, 6, dictItems.toString(i,9));
    		data.set(row, 7, dictItems.toString(i, 10));
    		data.set(row, 8, dictItems.toString(i, 11));
    		descs.set(row, dictItems.get(i, 12).raise(1));
    		prompts.set(row, dictItems.toString(i, 7));
    		row++;
    	}

    	table.setData( data, true, new String[]{"DESCS", "TITLES"}, new EDynArray[]{descs, prompts});
		// Removing the earlier copies after setData leaves the newly added rows in place of them.
		removeDuplicateDictItems();
    }

	private void removeDuplicateDictItems() {

		if (duplicateRows == null) {
			return;
		}

		// Rows are deleted from the highest index down so each deletion does not shift the rows
		// still to be deleted; e.g. rows 1 and 4 are deleted as 4 then 1. These deletions go
		// through the table's override and are queued in deleteList.
		Collections.sort( duplicateRows );
		int cnt = duplicateRows.size();
		for (int i = cnt - 1; i >= 0; i--) {
			table.deleteRow( duplicateRows.get( i ));
		}
		duplicateRows = null;
    }

	private boolean checkDuplicateDictItem( String dictId) {
		boolean duplicate = false;
		int rowCnt = table.getRowCount();
		for (int row = 0; row < rowCnt; row++) {
			// The id matches the "file~dict" form used in attribute 3; only the first matching row
			// is recorded.
			String id = table.getIDValueAt( row, 0 ) + "~" + table.getIDValueAt( row, 1  );
			if (id.equals( dictId )) {
				if (duplicateRows == null) {
					duplicateRows = new ArrayList<Integer>();
				}
				duplicateRows.add( row );
				duplicate = true;
				break;
			}
		}

		return duplicate;
	}

    public void saveData() {
		getData().setField( 2, descField.getID() );
		getData().setField( 1, titleField.getID() );
		getData().setField( 5, akField.getID() );

		EDynArray grouping = new EDynArray();
		// Stand-alone mode rewrites attributes 3 and 6 from the table, keeping only rows with both
		// a file and a dictionary; grouping sits at the same position as its entry.
		if ( standAlone ) {
			EDynArray e = new EDynArray();
			int idex = 1;
			for ( int i = 0; i < table.getRowCount(); i++ ) {
				if ( !table.getIDValueAt( i, 0 ).equals( "" ) && !table.getIDValueAt( i, 1 ).equals( "" ) ) {
					e.set( 1, idex, table.getIDValueAt( i, 0 ) + "~" + table.getIDValueAt( i, 1 ) );
					// Column 7 (0-based) is the Grouping column.
					grouping.set(1, idex, table.getIDValueAt(i, 7));
					idex++;
				}
			}
			getData().setField( 3, e );
			getData().setField(6, grouping);
			updateUserDefined();
		} else {
			EDynArray dictList = getData().getEField( 3 );
			EDynArray groupList = getData().getEField( 6 );
			if ( !deleteList.toString().equals( "" ) ) {
				int ct = deleteList.dcount();
				for ( int i = 1; i <= ct; i++ ) {
					// Each deleted id removes the same position from both lists so entries and
					// groupings stay aligned.
					int pos = Tools.locate( deleteList.toString( i ), dictList, 1, 0 );
					if (pos > 0) {
						dictList.delete( 1, pos );
						groupList.delete(1, pos);
					}
				}
			}
			if ( !changeList.toString().equals( "" ) ) {
				int ct = changeList.dcount();
				for ( int i = 1; i <= ct; i++ ) {
					String dictId = changeList.toString( i, 1 );
					// Ids with no dictionary part, such as "CUST~", are skipped.
					if ( "".equals( dictId ) || dictId.endsWith( "~" ) ) {
						continue;
					}
					int pos = dictList.locate( dictId, 1, 0 );
					// An id not yet in the list is appended with its value as grouping; a known id
					// only has its grouping replaced.
					if ( pos < 1 ) {
						dictList.set( 1, -1, dictId );
						groupList.set(1, -1, changeList.toString(i, 2));
					} else {
						groupList.set(1, pos, changeList.toString(i, 2));
					}
				}
			}

			getData().setField( 3, dictList );
			getData().setField(6, groupList);
		}

    }

    public void updateUserDefined() {
    	EDynArray eUD = new EDynArray();
		// Positions follow table rows, so a blank row leaves a gap: files in rows 0 and 2 are
		// written at values 1 and 3.
		for(int i = 0; i < udTable.getRowCount(); i++) {
			if (!udTable.getIDValueAt(i, 0).equals("")) {
				eUD.set(1, i+1, 1, udTable.getIDValueAt(i, 0));
				eUD.set(1, i+1, 2, udTable.getIDValueAt(i, 1));
			}
		}

		getData().setField(7, eUD);

    }

    public boolean verifyEditability( int row, int col ) {

    	// Referenced data objects and rows for user-defined files are fully locked.
    	if(getData().isReferencedDo()) return false;
    	if (getData().isUserDefined(table.getIDValueAt(row, 0))) return false;

    	// Grouping stays editable on every other row.
    	if (col==7) return true;

		// Outside stand-alone mode, a row with both a file and a dictionary is locked.
		if ( !standAlone && !table.getIDValueAt( row, 0 ).equals( "" ) && !table.getIDValueAt( row, 1 ).equals( "" ) ) {
			return false;
		}

		// Every column after the file needs a file name first, and columns after the dictionary
		// are locked once a dictionary is set.
		if ( col > 0 && table.getIDValueAt( row, 0 ).equals( "" ) ) {
			return false;
		}

		if ( col > 1 && !table.getIDValueAt( row, 1 ).equals( "" ) ) {
			return false;
		}

		if ( col == 1 && !table.getIDValueAt( row, 0 ).equals( "" ) ) {
			// Points the dictionary lookup at this row's file, so the dictionary id is checked
			// against that file.
			dictVal.setFileName( table.getIDValueAt( row, 0 ) );
			return true;
		}

		if (col == 6 && (!Tools.uniBoolean(table.getIDValueAt(row, 5)))) {
			return false;
		}

		if ( col > 1 ) {
			return false;
		}

		// Only column 0 reaches this point; below level 3 it is editable only when the file cell
		// already has a value.
		if ( authLevel < 3 ) {
			if ( table.getIDValueAt( row, 0 ).equals( "" ) ) {
				return false;
			}
		}

		return true;
    }

	public void inputValueChanged( InputChangeEvent evt ) {
	}

    public void inputValueChanged( TableInputChangeEvent e ) {
    	int row = e.getRow();
    	// Events from the user-defined table rebuild attribute 7 the same way updateUserDefined
    	// does, then reload so the main table reflects it.
    	if(e.getSource().equals(udTable.getModel())) {

			int udRow = e.getRow();
			int udCol = e.getColumn();
			// An empty value in column 1 stops with an error before attribute 7 is touched.
			if(udCol == 1 && udTable.getIDValueAt(udRow, udCol).equals("")) {
				EclipseOptionPane.showErrorMessage( "e2", parent, "User Defined File Name must be entered!" );
				return;
			}
    		EDynArray udFiles = new EDynArray();
    		for (int i = 0; i < udTable.getRowCount(); i++) {
    			String udFileName = udTable.getIDValueAt(i, 0);
    			String udGrouping = udTable.getIDValueAt(i, 1);
    			if (!udFileName.equals("")) {
    				udFiles.set(1, i+1, 1, udFileName);
    				udFiles.set(1, i+1, 2, udGrouping);
    			}
    		}
			getData().setField(7, udFiles);
			loadData();
			udTable.requestFocus();
    	} else {
			String val = "";
			String id = table.getIDValueAt( row, 0 ) + "~" + table.getIDValueAt( row, 1 );

			// On the main table only changes to the dictionary (1) and grouping (7) columns are
			// queued.
			if ( e.getColumn() == 1 || e.getColumn() == 7 ) {
				if ( e.getColumn() == 1 ) {
					// A value such as "CUST~NAME" keeps only "NAME" as the dictionary id.
					if ( e.getNewID().indexOf( '~' ) >= 0 ) {
						val = Tools.field( e.getNewID(), "~", 2 );
						table.setValueAtAbsolute( val, e.getRow(), e.getColumn() );
					}
					// The queued id is taken before argument 3 may replace the file name, so it
					// carries the file as entered.
					id = table.getIDValueAt( row, 0 ) + "~" + table.getIDValueAt( row, 1 );
					EDynArray rec = Tools.readRecord( "EDICT", id );
					// Sends file and dictionary in arguments 0 and 1; argument 2 returns the
					// dictionary record, argument 3 an optional replacement file name and argument
					// 4 an error.
					EclipseSubroutine sub = new EclipseSubroutine( "REP.DO.DICT.VALIDATE", 5 );
					sub.setArg( 0, table.getIDValueAt( row, 0 ) );
					sub.setArg( 1, table.getIDValueAt( row, 1 ) );
					try {
						sub.call();
						String errMsg = sub.getArg( 4 );
						if ( !errMsg.equals( "" ) ) {
							EclipseOptionPane.showErrorMessage( "e1", parent, errMsg );
							// A failed check restores the old dictionary id and returns before the
							// change is queued.
							table.setValueAtAbsolute( e.getOldID(), row, e.getColumn(), false );
							return;
						}

						String outFile = sub.getArg( 3 );
						if ( !outFile.equals( "" ) ) {
							table.setValueAtAbsolute( outFile, row, 0, false );
						}
						rec = new EDynArray( sub.getArg( 2 ) );
						// Fills the row from the record: prompt 3, auth key 49, drill-in type 50,
						// MV flag 16, MV controlling dict 48, grouping 52, description 12.
						table.setValueAtAbsolute( rec.toString( 3 ), row, 2, false );
						table.setValueAtAbsolute( rec.toString( 49 ), row, 3, false );
						table.setValueAtAbsolute( rec.toString( 50 ), row, 4, false );
						table.setValueAtAbsolute(rec.toString( 16 ), row, 5, false);
						table.setValueAtAbsolute(rec.toString( 48 ), row, 6, false);
						table.setValueAtAbsolute(rec.toString( 52 ), row, 7, false);
						table.setAdditionalData( "DESCS", rec.toString( 12 ), row );
						table.setAdditionalData( "TITLES", rec.toString( 3 ), row );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// For the grouping column the queued value is the new grouping.
					val = e.getNewID();
				}
				changeList.set( -1, id + "\u00fd" + val );
			}
    	}
    }

    public void actionPerformed( ActionEvent e) {
		if ( e.getActionCommand().equals( "Edit Dictionary Information" ) ) {
			editDictionary();
		}
    }

    public void editMultiLevelFile() {
		int row = table.getSelectedRow();
		if ( row < 0 ) {
			return;
		}
		DOTools.getLinkPath( parent, table.getIDValueAt( row, 0 ), table.getIDValueAt( row, 1 ) );
    }

    public void editDictionary() {
		int row = table.getSelectedRow();
		if (row < 0) {
			return;
		}
		// Both file and dictionary must be set, since they form the dictionary id.
		if (table.getIDValueAt(row, 0).equals("") || table.getIDValueAt(row, 1).equals("")) {
			EclipseOptionPane.showErrorMessage( "ee1", parent, "Please select a valid dictionary" );
			return;
		}

		String id = table.getIDValueAt(row, 0) + "~" + table.getIDValueAt(row, 1);
		RSDictionary dict = new RSDictionary(id, new EDynArray());
		// Builds the dictionary record from the row using the attribute numbers loadData reads: 1
		// prompt, 2 description, 3 MV flag, 4 MV controlling dict, 5 auth key, 6 drill-in type, 7
		// grouping.
		dict.setField(2, table.getAdditionalData("DESCS", row));
		dict.setField(1, table.getAdditionalData("TITLES", row));
		dict.setField(1, table.getIDValueAt(row, 2));
		dict.setField(5, table.getIDValueAt(row, 3));
		dict.setField(6, table.getIDValueAt(row, 4));
		dict.setField(3, table.getIDValueAt(row, 5));
		dict.setField(4, table.getIDValueAt(row, 6));
		dict.setField(7, table.getIDValueAt(row, 7));

		DictMaint maint = new DictMaint(dict,  trackerInfo);
		String s = EclipseWindowController.showDialog(parent, maint, true);
		// Saving first keeps pending edits in the record, because loadData() sends the record to
		// the server and redisplays what it returns.
		if (s.equals("ok")) {
			saveData();
			loadData();
		}

    }

    /**
     * Returns the descField.
     * @return TextAreaInput
     */
    public TextAreaInput getDescField() {
        return descField;
    }

    /**
     * Returns the idField.
     * @return InputField
     */
    public InputField getIdField() {
        return idField;
    }

    /**
     * Returns the table.
     * @return EclipseTable
     */
    public EclipseTable getTable() {
        return table;
    }

    /**
     * Returns the titleField.
     * @return InputField
     */
    public InputField getTitleField() {
        return titleField;
    }

    public InputField getAkField() {
        return akField;
    }

	/**
	 * Returns the user-defined files table built in init().
	 */
	public EclipseTable getUDTable() {
    	return udTable;
    }

}
