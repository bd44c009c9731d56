/*
 * Shows the first rows of a chosen text, CSV or XLSX file in a read-only table, and lets the user
 * choose how the header row, the data start row and the delimiter are read. A change in the file
 * field or in the header options goes through inputValueChanged. That method checks the input,
 * saves the file's folder in the parent's screen settings and calls loadFile. loadFile reads the
 * rows, strips the header and skipped rows from the front, rebuilds the columns through
 * buildColumns and fills the table. headerData, previewFileID and fileError are the state these
 * steps share, and listeners are told about new column sets and file switches. The option widgets
 * exist only after getOptionsPanel has run (getImportPreviewTablePanel calls it), so that must
 * happen before any load or option call.
 */
package com.obnedor.table;

import com.obnedor.AbstractMaintenancePane;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.FileChangeEvent;
import com.obnedor.FileChangeListener;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.FlatFileImport;
import com.obnedor.util.FlatFileImportData;
import com.obnedor.util.XlsxExcelFileImport;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

/**
 * Every option widget and the file field register this table as their InputChangeListener, so all
 * user edits reach inputValueChanged.
 */
public class ImportPreviewTable extends EclipseTable
	implements InputChangeListener {

	/**
	 * Uses five preview rows.
	 */
	public ImportPreviewTable( ContentPane parent) {
		this(parent, 5);
	}	
		
	
	/**
	 * preview_rows is the number of data rows loadFile asks for beyond any skipped or header rows.
	 * Only the file field is built here; the header and delimiter widgets stay null until
	 * getOptionsPanel runs.
	 */
	public ImportPreviewTable( ContentPane parent, int preview_rows ) {
        super( getInitialColumns(), false, false );

        this.parent = parent;
        this.previewRows = preview_rows;
        this.columnHeaders = null;
        this.listenerList = new EventListenerList();
        this.installTableResizeManager( false );

        FileChooserValidation file_validation = new FileChooserValidation( false, getFileFilters() );
		// Set the default directory if one has been set for the import preview
		String init_directory = parent.getScreenSetting( IMPORT_DIR_KEY );
		// A blank or missing setting leaves the chooser at its own default folder.
		if( init_directory != null && !init_directory.isEmpty() )
			file_validation.setInitialDirectory( new File( init_directory ) );

        this.loadFileField = new InputField( "load_file", file_validation, -1, true );
        // Choosing a file reaches inputValueChanged, which starts the load.
        this.loadFileField.addInputChangeListener( this );

	}




	/**
	 * Returns three chooser filters: text, CSV and XLSX. Each one tests endsWith on the
	 * upper-cased absolute path, so matching ignores case. Directories always pass so the user can
	 * browse into them.
	 */
	public FileFilter[] getFileFilters() {

		FileFilter[] filters = new FileFilter[3];
		filters[0] = new FileFilter( ) {
            @Override
		    public boolean accept( File pathname ) {
                if( pathname.isDirectory() )
                    return true;

				boolean is_valid = false;
				is_valid = pathname.getAbsolutePath().toUpperCase().endsWith( "TXT" );
				is_valid = is_valid || pathname.getAbsolutePath().toUpperCase().endsWith( "ETX" );
                return is_valid;
            }
            @Override
		    public String getDescription() {
                return "Flat Text Files (*.txt, *.etx)";
            }
        };

		filters[1] = new FileFilter( ) {
            @Override
		    public boolean accept( File pathname ) {
                if( pathname.isDirectory() )
                    return true;

                return pathname.getAbsolutePath().toUpperCase().endsWith( "CSV" );
            }
            @Override
		    public String getDescription() {
                return "Microsoft Excel CSV Files (*.csv)";
            }
        };

        filters[2] = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if( pathname.isDirectory() ) {
                    return true;
                }
				return pathname.getAbsolutePath().toUpperCase().endsWith( "XLSX" );
			}
			@Override
			public String getDescription() {
				return "Microsoft Excel XLSX Files (*.xlsx)";
			}
		};
		return filters;
	}




	/**
	 * Upper-case suffixes that inputValueChanged checks before loading. They cover the same types
	 * as getFileFilters, and loadFile sends only paths ending in XLSX to the Excel reader and all
	 * others to the flat-file reader.
	 */
	public String[] getValidFileExtensions() {
		return new String[] { "TXT", "CSV", "ETX", "XLSX" };
	}




	/**
	 * Registered listeners get columnCountChanged each time buildColumns replaces the columns.
	 */
	public synchronized void addImportPreviewTableListener( ImportPreviewTableListener listener ) {
		listenerList.add( ImportPreviewTableListener.class, listener );
	}




	public synchronized void removeImportPreviewTableListener( ImportPreviewTableListener listener ) {
		listenerList.remove( ImportPreviewTableListener.class, listener );
	}




	/**
	 * getListeners returns an array, so the loop walks a snapshot of the listeners registered at
	 * dispatch time.
	 */
	private void fireColumnChangeEvent( final ImportPreviewTableColumns column_event ) {
		for( ImportPreviewTableListener listener : listenerList.getListeners( ImportPreviewTableListener.class ) ) {
			listener.columnCountChanged( column_event );
		}
	}




	/**
	 * FileChangeListeners hear when the previewed file changes or when the file field is emptied.
	 */
	public synchronized void addFileChangeListener( FileChangeListener listener ) {
		listenerList.add( FileChangeListener.class, listener );
	}




	public synchronized void removeFileChangeListener( FileChangeListener listener ) {
		listenerList.remove( FileChangeListener.class, listener );
	}




	private void fireFileChangeEvent( final FileChangeEvent file_change_event ) {
		for( FileChangeListener listener : listenerList.getListeners( FileChangeListener.class ) ) {
			listener.fileChanged(file_change_event );
		}
	}




	/**
	 * Reads up to maxRows rows with the matching reader, removes header and skipped rows from the
	 * front, then rebuilds the columns and data. In default mode headerRow is 0 or 1 and dataRow
	 * is 1 or 2, depending on the first-row box. In custom mode both come from the number inputs:
	 * with header 2, data 4 and previewRows 5, maxRows = 4 - 1 + 5 = 8, then 7 because a header
	 * row exists.
	 */
	private void loadFile( String filename ) {
		File file = new File( filename );
		try {

			int headerRow = 0;
			int dataRow = 1;
			int maxRows = this.previewRows;
			boolean firstRowSelected = false;

			if( this.headerDefaultBox.isSelected() ){
				firstRowSelected = this.firstRowHeaderBox.isSelected();
				if( firstRowSelected ) {
					headerRow = headerRow + 1;
					dataRow = dataRow + 1;
				}
			} else {
				headerRow = Tools.uniInt( this.headerInRow.getID() );
				dataRow = Tools.uniInt( this.dataInRow.getID() );


				maxRows = dataRow - 1 + this.previewRows;

				if( headerRow > 0 ) {
					maxRows = maxRows - 1;
					firstRowSelected = true;
				}
			}

			FlatFileImportData fileImport = null;
			// XLSX files take no delimiter, so the delimiter controls are disabled for them and
			// enabled for any other type. Only the first element of the reader's result list is
			// used.
			if( filename.toUpperCase().endsWith( "XLSX" ) ) {
				fileImport = XlsxExcelFileImport
						.loadXlsxExcelFile( file, maxRows, firstRowSelected ).get( 0 );
				this.enableDelimiters( false );
			} else {
				fileImport = FlatFileImport
						.loadFlatFile( file, getSelectedDelimiter() ,maxRows, firstRowSelected ).get( 0 );
				this.enableDelimiters( true );
			}

			EDynArray importData = fileImport.getData();
			int columnCount = fileImport.getMaxColumns();
			// lastColumnRead holds getLastRowRead and is compared with dataRow below to catch
			// files too short to reach the data.
			int lastColumnRead = fileImport.getLastRowRead();

			// headerData is rebuilt on every load; row 1 holds one header title per column.
			this.headerData = new EDynArray();
			if( this.headerDefaultBox.isSelected() ){
				if(  this.firstRowHeaderBox.isSelected() ) {  //Use the first row for the headers
					this.headerData = importData.remove(1);
				} else {
					for( int col = 1; col <= columnCount; col ++ ) {  //Create Headers
						this.headerData.set( 1, col, "Column " + this.getColumnLetter( col ) );
					}
				}
			} else {

				if( headerRow > 0 ) { //Use row as header

					// Each remove(1) takes the current first row, so after the loop headerData is
					// file row headerRow and every row above it is gone. With header 2, rows 1 and
					// 2 are removed and row 2 becomes the header.
					for( int row = 1; row <= headerRow; row ++ ){
						this.headerData = importData.remove(1);
					}
				} else {
					for( int col = 1; col <= columnCount; col ++ ) {  //Create Headers
						this.headerData.set( 1, col, "Column " + this.getColumnLetter( col ) );
					}
				}

				//Remove rows before data row
				int ignoreRows = dataRow - headerRow - 1;
				// Rows between the header and the data start are dropped. Header 2 and data 4 give
				// 4 - 2 - 1 = 1 row removed; with no header (0) and data 3, two rows go.
				if( ignoreRows > 0 ) {
					for( int row = 1; row <= ignoreRows; row ++ ) {
						importData.remove(1);
					}
				}

			}

			// Ensures every column has a name. XLSX headers have runs of whitespace, including
			// line breaks inside cells, folded to one space. Any blank header gets its letter
			// name, so the third column becomes Column C.
			for( int col = 0; col < columnCount; col ++ ) {
				if( filename.toUpperCase().endsWith( "XLSX" ) ) {
					this.headerData.set( 1, col+1, this.headerData.toString( 1, col+1 ).replaceAll("\\s+"," ") );
				}
				String header = this.headerData.toString( 1, col+1 );
				if( header.isEmpty() )
					this.headerData.set( 1, col+1, "Column " + getColumnLetter( col+1 ) );
			}

			//Add the columns to the import preview table
			buildColumns( columnCount );
			// The table is updated before the row check below, so a short file still shows
			// whatever was read.
			setData( importData );
			this.fileError = "";

			// Catches files too short to reach dataRow. Zero rows read means the file is empty;
			// otherwise the message states how many rows were read. The text stays in fileError
			// for getFileError, and in custom mode focus moves to the data row input so the user
			// can lower it.
			if( lastColumnRead < dataRow ) {
				if( lastColumnRead == 0 )
					this.fileError = "The file to import is empty.";
				else {
					this.fileError =  "There is nothing to import from ";

					if( this.headerDefaultBox.isSelected() ) {
						this.fileError += "default rows.\r\n";
					} else {
						this.fileError += "the start data row.\r\n";
					}

					this.fileError += "The file to import doesn't contain more than " + lastColumnRead + " rows.";
				}
				EclipseOptionPane.showErrorMessage( "file_rows_error", parent, this.fileError );
				if( this.headerCustomBox.isSelected() )
					this.dataInRow.requestFocus();
			}
			// Set only when no exception occurred; inputValueChanged compares it with the chosen
			// name to decide whether to announce a file change.
			this.previewFileID = file.getAbsolutePath();
		} catch( FileNotFoundException ex ) {
			String message = "The file selected was not found!";
			EclipseOptionPane.showErrorMessage( "file_missing", this.parent, message );
			LOGGER.debug( "The file the user selected was not found!", ex );
		} catch( IOException ex ) {
			String message = "Unable to read from file!";
			EclipseOptionPane.showErrorMessage( "read_error", this.parent, message );
			LOGGER.error( message, ex );
		}
	}




	/**
	 * The toggles go through EclipseThreadWorker's runLaterWithSwingUI instead of being applied
	 * directly. All seven delimiter controls, including the Other text field, follow the same
	 * flag.
	 */
	private void enableDelimiters( final boolean enabled ) {
		new EclipseThreadWorker() {

			@Override
			public Void run() {
				delimitCommaBox.setEnabled( enabled );
				delimitTabBox.setEnabled( enabled );
				delimitSemicolonBox.setEnabled( enabled );
				delimitPipeBox.setEnabled( enabled );
				delimitSpaceBox.setEnabled( enabled );
				delimitOtherBox.setEnabled( enabled );
				delimitSpecify.setEnabled( enabled );
				return null;
			}
		}.runLaterWithSwingUI();		
	}




	/**
	 * Returns an empty array until the first buildColumns call has created columnHeaders.
	 */
	public EDynArray getColumnHeaders() {
		EDynArray headers = new EDynArray();
		if( this.columnHeaders != null ) {
			headers = this.columnHeaders.getColumnHeaders();
		}
		return headers;
	}




	/**
	 * Columns carry zero-based identifiers (Column 0, Column 1 and so on), while their titles come
	 * from one-based headerData positions. So column index 2 takes its title from headerData
	 * column 3, or Column C if that is blank. Old columns are found by those identifiers from the
	 * last index down and removed before the new set is added. Listeners then get the fresh
	 * ImportPreviewTableColumns.
	 */
	private void buildColumns( int column_count ) {

		int curColCount = this.getColumnCount();

		for( int col = curColCount -1; col >= 0; col -- ) {
			EclipseTableColumn column = (EclipseTableColumn) this.getColumn( "Column " + col );
			this.removeColumn( column );
		}
		for( int col = 0; col < column_count; col ++ ) {
			String header = this.headerData.toString( 1, col+1 );

			if( header.isEmpty() )
				header = "Column " + getColumnLetter( col+1 );

			EclipseTableColumn column = TableColumnFactory.createReadOnlyColumn( header, false, PREF_COL_SIZE, MIN_COL_SIZE, MAX_COL_SIZE );
			column.setIdentifier( "Column " + col );
			this.addColumn( column );
		}

		this.columnHeaders = new ImportPreviewTableColumns( this, this.headerData );
		this.fireColumnChangeEvent( this.columnHeaders );
	}




    /**
     * Puts the file field at the top, the scrolling table in the centre and the options on the
     * right. Each call builds a fresh set of option widgets through getOptionsPanel and stores it
     * in the fields.
     */
    public JPanel getImportPreviewTablePanel() {
        JPanel panel = new JPanel( new BorderLayout() );
		InputPanel ip = new InputPanel();
		ip.add( "Import File", this.loadFileField );
		panel.add( ip, BorderLayout.NORTH );
        panel.add( this.getScrollContainer(), BorderLayout.CENTER );
		panel.add( this.getOptionsPanel(), BorderLayout.EAST );
		panel.setBorder( BorderFactory.createTitledBorder( "Import File Preview" ) );

        return panel;
	}




	/**
	 * Creates and lays out every header and delimiter widget, stores each in a field and
	 * subscribes this table to it. Most of them are also registered with the parent's view-only
	 * and ID-only lists. In the header grid the first-row box is indented under Default, and each
	 * row-number input sits in a 0.65-weight cell beside an empty 0.35-weight label that takes up
	 * spare width.
	 */
	protected JPanel getOptionsPanel() {
		JPanel optionPanel = new JPanel( new BorderLayout() );

		JPanel firstRowPanel = new JPanel( new BorderLayout() );
		firstRowPanel.setBorder( BorderFactory.createTitledBorder( "Options" ) );

		this.firstRowHeaderBox = new EclipseCheckBox( "first_row_header", "First row contains column headers" );
		this.firstRowHeaderBox.addInputChangeListener( this );

		this.parent.addViewOnlyComponent( this.firstRowHeaderBox );
		this.parent.addIDOnlyComponent( this.firstRowHeaderBox );

		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		Insets dfltInsets = new Insets( 0, 0, 0, 0 );
		JPanel headersPanel = new JPanel( new GridBagLayout() );
		ButtonGroup headersGroup = new ButtonGroup();
		this.headerDefaultBox = new EclipseRadioButton( "default_header", "Default" );
		this.headerCustomBox = new EclipseRadioButton( "custom_header", "Custom" );

		//Start Row
		int decimalPlaces = Tools.uniString( MAX_START_ROW ).length();
		this.headerInRow = new NumberInput( "header_in_row", decimalPlaces, 0, 0, false, null, null );
		this.headerInRow.setMaximumRange( MAX_START_ROW - 1 );
		this.dataInRow = new NumberInput( "data_in_row", decimalPlaces, 0, 0, false, null, null );
		this.dataInRow.setMaximumRange( MAX_START_ROW );

		this.headerRowLbl = new ELabel( "header_in_row_lbl", "Column headers in row: " );
		this.dataRowLbl = new ELabel( "data_in_row_lbl", "Data start in row: " );

		this.headerDefaultBox.addInputChangeListener( this );
		this.headerCustomBox.addInputChangeListener( this );
		this.dataInRow.addInputChangeListener( this );
		this.headerInRow.addInputChangeListener( this );

		// The group makes Default and Custom mutually exclusive; neither is selected here, and
		// setSelectedCustomOptions picks one.
		headersGroup.add( this.headerDefaultBox );
		headersGroup.add( this.headerCustomBox );
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 3;
		headersPanel.add( this.headerDefaultBox, gc );

		gc.gridy++;
		gc.insets = new Insets( 0, 20, 10, 0 );
		headersPanel.add( this.firstRowHeaderBox, gc );
		gc.gridy++;
		gc.insets = dfltInsets;
		headersPanel.add( this.headerCustomBox, gc );

		gc.gridy++;
		gc.insets = new Insets( 0, 20, 0, 0 );
		gc.gridwidth = 1;

		headersPanel.add( this.headerRowLbl, gc );
		gc.gridx = 1;
		gc.insets = dfltInsets;
		gc.gridwidth = 1;
		gc.weightx = .65;
		headersPanel.add( this.headerInRow, gc );

		gc.gridx = gc.gridx + 1;
		gc.weightx = .35;
		headersPanel.add( new JLabel(), gc );

		gc.gridx = 0;
		gc.gridy = gc.gridy + 1;
		gc.weightx = 0;
		gc.insets = new Insets( 0, 20, 0, 0 );
		gc.gridwidth = 1;

		headersPanel.add( this.dataRowLbl, gc );
		gc.gridx = 1;
		gc.insets = dfltInsets;
		gc.gridwidth = 1;
		gc.weightx = .65;
		headersPanel.add( this.dataInRow, gc );


		gc.gridx = gc.gridx + 1;
		gc.weightx = .35;
		headersPanel.add( new JLabel(), gc );


		firstRowPanel.add( headersPanel, BorderLayout.CENTER );

		JPanel delimiterPanel = new JPanel( new GridBagLayout() );
		delimiterPanel.setBorder( BorderFactory.createTitledBorder( "Delimiters" ) );

		this.delimitCommaBox = new EclipseRadioButton( "comma_delimited", "Comma" );
		this.delimitTabBox = new EclipseRadioButton( "tab_delimited", "Tab" );
		this.delimitSemicolonBox = new EclipseRadioButton( "semicolon_delimited", "Semicolon" );
		this.delimitPipeBox = new EclipseRadioButton( "pipe_delimited", "Pipe" );
		this.delimitSpaceBox = new EclipseRadioButton( "space_delimited", "Space" );

		// Other pairs a radio button with a text field that holds the custom delimiter.
		this.delimitOtherBox = new EclipseRadioButton( "other_delimited", "Other:" );
		this.delimitSpecify = new InputField( "other_delimited", null, 1, true );

		this.delimitCommaBox.addInputChangeListener( this );
		this.delimitTabBox.addInputChangeListener( this );
		this.delimitSemicolonBox.addInputChangeListener( this );
		this.delimitPipeBox.addInputChangeListener( this );
		this.delimitSpaceBox.addInputChangeListener( this );
		this.delimitOtherBox.addInputChangeListener( this );
		this.delimitSpecify.addInputChangeListener( this );

		// All six buttons share one group, so at most one delimiter is selected at a time.
		ButtonGroup delimiterGroup = new ButtonGroup();
		delimiterGroup.add( this.delimitCommaBox );
		delimiterGroup.add( this.delimitTabBox );
		delimiterGroup.add( this.delimitSemicolonBox );
		delimiterGroup.add( this.delimitPipeBox );
		delimiterGroup.add( this.delimitSpaceBox );
		delimiterGroup.add( this.delimitOtherBox );

		this.parent.addViewOnlyComponent( this.headerDefaultBox );
		this.parent.addIDOnlyComponent( this.headerDefaultBox );
		this.parent.addViewOnlyComponent( this.headerCustomBox );
		this.parent.addIDOnlyComponent( this.headerCustomBox );
		this.parent.addViewOnlyComponent( this.headerRowLbl );
		this.parent.addIDOnlyComponent( this.headerRowLbl );
		this.parent.addViewOnlyComponent( this.dataRowLbl );
		this.parent.addIDOnlyComponent( this.dataRowLbl );
		this.parent.addViewOnlyComponent( this.headerInRow );
		this.parent.addIDOnlyComponent( this.headerInRow );
		this.parent.addViewOnlyComponent( this.dataInRow );
		this.parent.addIDOnlyComponent( this.dataInRow );
		this.parent.addViewOnlyComponent( this.delimitCommaBox );
		this.parent.addIDOnlyComponent( this.delimitCommaBox );
		this.parent.addViewOnlyComponent( this.delimitTabBox );
		this.parent.addIDOnlyComponent( this.delimitTabBox );
		this.parent.addViewOnlyComponent( this.delimitSemicolonBox );
		this.parent.addIDOnlyComponent( this.delimitSemicolonBox );
		this.parent.addViewOnlyComponent( this.delimitPipeBox );
		this.parent.addIDOnlyComponent( this.delimitPipeBox );
		this.parent.addViewOnlyComponent( this.delimitSpaceBox );
		this.parent.addIDOnlyComponent( this.delimitSpaceBox );
		this.parent.addViewOnlyComponent( this.delimitOtherBox );
		this.parent.addIDOnlyComponent( this.delimitOtherBox );
		this.parent.addViewOnlyComponent( this.delimitSpecify );
		this.parent.addIDOnlyComponent( this.delimitSpecify );

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.gridwidth = 3;
		gc.insets = dfltInsets;
		delimiterPanel.add( this.delimitCommaBox, gc );
		gc.gridy = gc.gridy + 1;
		delimiterPanel.add( this.delimitTabBox, gc );
		gc.gridy = gc.gridy + 1;
		delimiterPanel.add( this.delimitSemicolonBox, gc );
		gc.gridy = gc.gridy + 1;
		delimiterPanel.add( this.delimitPipeBox, gc );
		gc.gridy = gc.gridy + 1;
		delimiterPanel.add( this.delimitSpaceBox, gc );
		gc.gridy = gc.gridy + 1;
		gc.gridwidth = 1;
		delimiterPanel.add( this.delimitOtherBox, gc );
		gc.gridx = gc.gridx + 1;
		gc.weightx = .15;
		delimiterPanel.add( this.delimitSpecify, gc );
		gc.gridx = gc.gridx + 1;
		gc.weightx = .85;
		delimiterPanel.add( new JLabel(), gc );

		optionPanel.add( firstRowPanel, BorderLayout.NORTH );
		optionPanel.add( delimiterPanel, BorderLayout.CENTER );
		return optionPanel;
	}




	/**
	 * Gives spreadsheet-style letters for a one-based index: 1 is A, 26 is Z, 27 is AA, 52 is AZ,
	 * 53 is BA and 702 is ZZ. From 703 on the first letter would go past Z, so the method returns
	 * ??.
	 */
	private String getColumnLetter( int column ) {
		if( column <= 26 ){
			// Adding 64 maps 1..26 onto the character codes of A..Z.
			return Character.toString( ( char )( column + 64) );
		} else {
			// Two-letter name: first letter for each full block of 26, second letter 1..26 within the block
			int first_char = ( column - 1 ) / 26;
			int second_char = ( column - 1 ) % 26 + 1;

			if( first_char > 26 )
				return "??";
			else
				return Character.toString( ( char ) ( first_char + 64 ) ) +
						Character.toString( ( char ) ( second_char + 64 ) );
		}
	}




	public void setFirstRowColumnHeader( boolean value ) {
		this.firstRowHeaderBox.setSelected( value );
	}




	public boolean isFirstRowColumnHeader() {
		return this.firstRowHeaderBox.isSelected();
	}




	/**
	 * Takes a list of DELIMITER_ codes in attribute 1 and selects the matching button. Comma is
	 * selected first as the fallback. Because the buttons share one group, the last recognised
	 * code wins; unknown codes are ignored, and null leaves comma selected.
	 */
	public void setSelectedDelimiters( EDynArray delimiters ) {
		this.clearDelimiters();
		if( delimiters != null ) {
			int delimiter_count = delimiters.dcount( 1 );
			int delimiter;
			for( int vm = 1; vm <= delimiter_count; vm ++ ) {
				delimiter = delimiters.toInt( 1, vm );
				switch( delimiter ) {

					case DELIMITER_COMMA:
						this.delimitCommaBox.setSelected( true );
						break;

					case DELIMITER_TAB:
						this.delimitTabBox.setSelected( true );
						break;

					case DELIMITER_SEMICOLON:
						this.delimitSemicolonBox.setSelected( true );
						break;

					case DELIMITER_PIPE:
						this.delimitPipeBox.setSelected( true );
						break;

					case DELIMITER_SPACE:
						this.delimitSpaceBox.setSelected( true );
						break;

					case DELIMITER_OTHER:
						this.delimitOtherBox.setSelected( true );
						break;

					default:
						break;
				}
			}
		}
	}




	/**
	 * Reads positions CUSTOM_ON, CUSTOM_HEADER_ROW and CUSTOM_DATA_ROW of attribute 1. Any text in
	 * position 1 selects Custom and blank selects Default. Custom enables the row inputs and
	 * disables the first-row box; Default does the reverse. Missing row values fall back to header
	 * 0 and data 1. With allow_changes false nothing changes.
	 */
	public void setSelectedCustomOptions( EDynArray options, boolean allow_changes) {
		if( !allow_changes )
			return;
		EDynArray customOpts = new EDynArray();
		if( options != null ){
			customOpts = options;
		}

		String headerInRowStr;
		String dataInRowStr;

		if( customOpts.get( 1, 1 ).toString().isEmpty() ) {
			this.headerDefaultBox.setSelected( true );
			this.firstRowHeaderBox.setEnabled( true );
			this.headerRowLbl.setEnabled( false );
			this.dataRowLbl.setEnabled( false );
			this.headerInRow.setEnabled( false );
			this.dataInRow.setEnabled( false );
		} else {
			this.headerCustomBox.setSelected( true );
			this.firstRowHeaderBox.setEnabled( false );
			this.headerRowLbl.setEnabled( true );
			this.dataRowLbl.setEnabled( true );
			this.headerInRow.setEnabled( true );
			this.dataInRow.setEnabled( true );
		}


		headerInRowStr = "0";
		dataInRowStr = "1";
		if( !customOpts.get( 1, 2 ).toString().isEmpty() )
			headerInRowStr = customOpts.get( 1, 2 ).toString();

		if( !customOpts.get( 1, 3 ).toString().isEmpty() )
			dataInRowStr = customOpts.get( 1, 3 ).toString();

		this.headerInRow.setValue( headerInRowStr);
		this.dataInRow.setValue( dataInRowStr);

	}




	/**
	 * Produces the layout that setSelectedCustomOptions reads, leaving position 1 blank for
	 * Default, so the two methods round-trip.
	 */
	public EDynArray getSelectedCustomOptions( ) {
		EDynArray options = new EDynArray();


		if( this.headerCustomBox.isSelected() ){
			options.set( 1, 1, "1" );
		}

		options.set( 1, 2, this.headerInRow.getID() );
		options.set( 1, 3, this.dataInRow.getID() );

		return options;
	}




	/**
	 * With the shared group the result holds at most one code, the one for the selected button,
	 * and is empty if none is selected.
	 */
	public EDynArray getSelectedDelimiters() {
		EDynArray delimiters = new EDynArray();
		if( this.delimitCommaBox.isSelected() ){
			delimiters.append( 1, DELIMITER_COMMA );
		}
		if( this.delimitTabBox.isSelected() ){
			delimiters.append( 1, DELIMITER_TAB );
		}
		if( this.delimitSemicolonBox.isSelected() ){
			delimiters.append( 1, DELIMITER_SEMICOLON );
		}
		if( this.delimitPipeBox.isSelected() ){
			delimiters.append( 1, DELIMITER_PIPE );
		}
		if( this.delimitSpaceBox.isSelected() ){
			delimiters.append( 1, DELIMITER_SPACE );
		}
		if( this.delimitOtherBox.isSelected() ){
			delimiters.append( 1, DELIMITER_OTHER );
		}

		return delimiters;
	}




	/**
	 * Checks the buttons in a fixed order and returns the character for the first selected one.
	 * For Other only the first character of the text is used. Empty text gives a space, and so
	 * does having no button selected.
	 */
	public char getSelectedDelimiter() {
		if( this.delimitCommaBox.isSelected() ){
			return ',';
		}

		if( this.delimitTabBox.isSelected() ){
			return '\t';
		}

		if( this.delimitSemicolonBox.isSelected() ){
			return ';';
		}

		if( this.delimitPipeBox.isSelected() ){
			return '|';
		}

		if( this.delimitSpaceBox.isSelected() ){
			return ' ';
		}

		if( this.delimitOtherBox.isSelected() ){
			String delimiter = delimitSpecify.getDisplayString();
			if( delimiter.isEmpty() ) {
				return ' ';
			} else {
				return delimiter.toCharArray()[0];
			}
		} else {
			return ' ';
		}
	}




	/**
	 * Only fills the text; selecting the Other button is left to setSelectedDelimiters.
	 */
	public void setOtherDelimiter( String other_delimiter ) {
		this.delimitSpecify.setValue( other_delimiter,other_delimiter,false );
	}




	/**
	 * Returns an empty string whenever Other is not the selected delimiter, even if the text field
	 * holds text.
	 */
	public String getOtherDelimiter() {
		if( !this.delimitOtherBox.isSelected() ) {
			return "";
		} else {
			return this.delimitSpecify.getDisplayString();
		}
	}




	/**
	 * Absolute path of the last file loaded without an exception; empty before any load and after
	 * clearValue.
	 */
	public String getPreviewFile() {
		return this.previewFileID;
	}




	/**
	 * Reloads the named file so that option changes that do not reload on their own, such as a new
	 * delimiter, show in the preview. Does nothing when no file is chosen.
	 */
	public void refreshPreviewData() {
		String filename = this.loadFileField.getID();

		if( filename.isEmpty() )
			return;

		this.loadFile( filename );
	}




	/**
	 * With show_error_message true, an empty preview path shows an error and stops; otherwise the
	 * path goes to Tools.openReference. It is passed as a two-attribute array: a doubled
	 * separator, then a doubled separator in front of the path.
	 */
	public void openPreviewFile( boolean show_error_message ) {
		if( this.getPreviewFile().isEmpty() && show_error_message ) {
			String message = "No preview file has been selected.";
			EclipseOptionPane.showErrorMessage("no_file", this.parent, message );
			return;
		}
		
		EDynArray file = new EDynArray();
		file.set( 1, File.separator + File.separator );
		file.set( 2, File.separator + File.separator + this.getPreviewFile() );

		//Use the default application to open the reference
		Tools.openReference( file );
	}




	/**
	 * Resets the table to one column, clears the file field and path, and makes comma the
	 * delimiter again. buildColumns(1) also fires a column event; the single column takes its
	 * title from headerData column 1, or Column A if that is blank.
	 */
	public void clearValue() {
		super.clearValue();
		this.buildColumns( 1 );
		this.loadFileField.setValue( "","", false );
		this.previewFileID = "";
		this.clearDelimiters();
	}




	/**
	 * Selecting comma deselects the other buttons in the group; the Other text is emptied too.
	 */
	protected void clearDelimiters() {
		this.delimitCommaBox.setSelected( true );
		this.delimitSpecify.clearValue( false );
	}




	/**
	 * The file field follows the table's editable state.
	 */
	public void setEditable(boolean value) {
		this.loadFileField.setEditable( value );
		super.setEditable( value );
	}




	/**
	 * Handles every widget this table subscribes to. File-field and header-option changes are
	 * checked and then reload the preview. Typing Other text selects Other, and any other
	 * delimiter change clears the Other text unless Other is selected. Delimiter changes only mark
	 * the screen changed; they do not reload.
	 */
	@Override
	public void inputValueChanged( InputChangeEvent evt ) {
		Object source = evt.getSource();
		if( source == this.loadFileField || source == this.headerDefaultBox ||
				source == this.headerCustomBox || source == this.firstRowHeaderBox ||
				source == this.headerInRow || source == this.dataInRow ) {

			if( source == this.firstRowHeaderBox ) {
				this.markChanged();
			} else if( source == this.headerDefaultBox || source == this.headerCustomBox ) {

				EDynArray customOpts = new EDynArray();

				if( source == this.headerCustomBox ){
					customOpts.set( 1, 1, "1" );
				}

				customOpts.set( 1, 2, this.headerInRow.getID() );
				customOpts.set( 1, 3, this.dataInRow.getID() );

				// Reuses setSelectedCustomOptions to switch which inputs are enabled while keeping
				// the current row numbers.
				this.setSelectedCustomOptions( customOpts, true );
				this.markChanged();
			} else if ( source == this.headerInRow ) {
				// A cleared header row is put back to its previous value and nothing reloads.
				if( evt.getNewID().isEmpty() ) {
					this.headerInRow.setValue( evt.getOldID() );
					return;
				}
				// Keeps the data row after the header: header 3 with data 2 pushes data to 4.
				int minimumStartRow = Tools.uniInt( this.headerInRow.getID() ) + 1;
				int currentStartRow = Tools.uniInt( this.dataInRow.getID() );
				if( currentStartRow < minimumStartRow )
					this.dataInRow.setValue( Tools.uniString( (Object)minimumStartRow ) );
				this.markChanged();
			} else if( source == this.dataInRow ){
				if( evt.getNewID().isEmpty() ) {
					this.dataInRow.setValue( evt.getOldID()  );
					return;
				}
				int headerRow = Tools.uniInt( this.headerInRow.getID() );
				int newDataRow = Tools.uniInt( evt.getNewID() );
				// A data row at or above the header row is refused with a message and reverted;
				// header 3 with data 3 is rejected.
				if( newDataRow <= headerRow ){
					EclipseOptionPane.showErrorMessage("dataInRowChanged", this.parent, "Data must start after header row.");
					this.dataInRow.setValue( evt.getOldID() );
					return;
				}
				this.markChanged();
			}
			
			String filename = this.loadFileField.getID();

			// An emptied file field tells listeners the file changed from the current preview to
			// empty; previewFileID itself is left as it was.
			if( filename.isEmpty() ) {
				this.fireFileChangeEvent( new FileChangeEvent( this, this.previewFileID, "" ) );
				return;
			}

			boolean valid_file = false;

			// Case-insensitive suffix check against getValidFileExtensions.
			for( String ext : getValidFileExtensions() ) {
				if( filename.toUpperCase().endsWith( ext.toUpperCase() ) ) {
					valid_file = true;
					break;
				}
			}

			if( !valid_file ) {
				EclipseOptionPane.showErrorMessage( "file_error", this.parent,
					"The type of file selected is not currently supported for import!" );
				// Puts the previous file back in the field without loading anything.
				this.loadFileField.setValue( evt.getOldID(), evt.getOldDisplayString(), false );
				this.loadFileField.requestFocus();
				return;
			} else {
				File file = new File( filename );
				// Saving the folder makes the next ImportPreviewTable open its chooser there.
				this.parent.setScreenSetting( IMPORT_DIR_KEY, file.getParent() );
			}

			String old_file = this.previewFileID;
			this.loadFile( filename );

			// Only a load that succeeded sets previewFileID to the new path, so listeners are told
			// about the change from the old file to the new one once it is previewed.
			if( this.previewFileID.equals( filename ) ) {
				this.fireFileChangeEvent( new FileChangeEvent( this, old_file, filename ) );
			}
		} else if( source == this.delimitSpecify ){
			if( !evt.getNewDisplayString().isEmpty() && !this.delimitOtherBox.isSelected() )
				this.delimitOtherBox.setSelected( true );

			this.markChanged();
		} else {
			if( !this.delimitOtherBox.isSelected() )
				this.delimitSpecify.clearValue( false );

			this.markChanged();
		}
	}




	/**
	 * Only maintenance panes track changes; other parents are not marked.
	 */
	private void markChanged() {
		if( this.parent instanceof AbstractMaintenancePane )
			( ( AbstractMaintenancePane ) this.parent ).getStatusTracker().markChanged();
	}




	/**
	 * Static because it runs inside the super constructor call, before any field exists. Its
	 * Column 0 identifier follows the scheme buildColumns uses to find columns to remove.
	 */
	private static EclipseTableColumn[] getInitialColumns() {
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] =  TableColumnFactory.createReadOnlyColumn( "Column A", false, PREF_COL_SIZE, MIN_COL_SIZE, MAX_COL_SIZE );
		cols[0].setIdentifier( "Column 0" );

		return cols;
	}




	public String getFileError() {
		return this.fileError;
	}




	/**
	 * Holds both ImportPreviewTableListener and FileChangeListener entries, told apart by their
	 * class.
	 */
	private EventListenerList listenerList;

	private ContentPane parent;

	private InputField loadFileField;

	private String previewFileID = "";

	/**
	 * Empty after a load that reached the data row; otherwise holds the message last shown for a
	 * short or empty file.
	 */
	private String fileError = "";
	
	/**
	 * Row 1 holds one header title per one-based column; loadFile rebuilds it and buildColumns
	 * reads it.
	 */
	private EDynArray headerData = new EDynArray();

	private ImportPreviewTableColumns columnHeaders;

	private EclipseCheckBox firstRowHeaderBox;

	private EclipseRadioButton headerDefaultBox;

	private EclipseRadioButton headerCustomBox;

	private EclipseRadioButton delimitTabBox;

	private EclipseRadioButton delimitSemicolonBox;

	private EclipseRadioButton delimitCommaBox;

	private EclipseRadioButton delimitPipeBox;

	private EclipseRadioButton delimitSpaceBox;

	private EclipseRadioButton delimitOtherBox;

	private InputField delimitSpecify;

	private NumberInput headerInRow;

	private NumberInput dataInRow;

	private ELabel headerRowLbl;

	private ELabel dataRowLbl;

	/**
	 * Data rows asked for in each preview; in custom mode the rows up to the data row are added on
	 * top.
	 */
	private int previewRows;

	private static final int PREF_COL_SIZE = 15;

	private static final int MIN_COL_SIZE = 10;

	private static final int MAX_COL_SIZE = -1;

	/**
	 * Upper bound for the data-row input; the header row can go up to one less.
	 */
	private final static int MAX_START_ROW = 9999;

	/**
	 * Screen-setting key that stores the folder of the last accepted file.
	 */
	private static final String IMPORT_DIR_KEY = "IMPORT-PREVIEW-INIT-DIRECTORY";

	private static final Logger LOGGER = Logger.getLogger(ImportPreviewTable.class);

	/**
	 * Codes passed in and out through setSelectedDelimiters and getSelectedDelimiters.
	 */
	public static final int DELIMITER_COMMA = 1;

	public static final int DELIMITER_TAB = 2;

	public static final int DELIMITER_SEMICOLON = 3;

	public static final int DELIMITER_PIPE = 4;

	public static final int DELIMITER_SPACE = 5;

	public static final int DELIMITER_OTHER = 6;

	/**
	 * Positions within attribute 1 of the custom options array.
	 */
	public static final int CUSTOM_ON = 1;

	public static final int CUSTOM_HEADER_ROW = 2;

	public static final int CUSTOM_DATA_ROW = 3;

}
