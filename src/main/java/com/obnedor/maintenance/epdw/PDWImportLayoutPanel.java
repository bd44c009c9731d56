/*
 * Swing panel that edits the record layout of an import map: a header row picks Fixed or Delimited
 * records and holds two parameter fields, and a six-column table lists data identifiers with their
 * position, start, length, format and a serialized translate cell. setImportMap unpacks the map's
 * multivalued layout and from/to fields into these controls. getPanelData and updateImportMap pack
 * the table back into the map, and only updateImportMap also writes the record type parameters and
 * the translate data. Listeners validate the header fields, reject duplicate identifiers and
 * report edits through the owner's status tracker. The table's paint override keeps the Position
 * column consistent with the chosen record type.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDWImportLayoutPanel extends Switchable implements InputChangeListener, EButtonGroupChangeListener, TableInputChangeListener, EditabilityVerifier {
	
	/**
	 * Owning maintenance screen; it receives the component registrations and the markChanged
	 * calls, and serves as the content pane for the translate worker.
	 */
	private PDWImportMapMaint pdwImportMap; 
	private EclipseTable    table;
	/**
	 * Record currently shown; null after clearDisplay, which makes willBeDeselected skip writing
	 * the table back.
	 */
	private PDWImportMap	importMap;
	protected EclipseRadioButtonGroup recordType;
	protected ELabel        typeFieldLabel1;
	protected ELabel        typeFieldLabel2;
	/**
	 * The two header fields change meaning with the record type: start position and record length
	 * for Fixed, delimiter and envelope character for Delimited.
	 */
	protected InputField  typeField1;
	protected InputField  typeField2;

	

	private static final long serialVersionUID = 1L;

	public PDWImportLayoutPanel(PDWImportMapMaint pdwImportMap) {
	
		this.pdwImportMap = pdwImportMap;
		
		setLayout(new BorderLayout());
		
		JPanel fieldPanel = getFieldPanel();
		this.add(fieldPanel, BorderLayout.NORTH);
		this.add(createTable(), BorderLayout.CENTER);
		
	}

	private JPanel getFieldPanel() {
		
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		// The button texts "Fixed" and "Delimited" are also the values compared by string
		// throughout the panel, so renaming one means changing every equals check.
		recordType = new EclipseRadioButtonGroup("recordType", new String[] {"Fixed","Delimited"}, 1, 2, 1);
		typeField1 = new InputField("delimiter", null, 5, true);
		typeField2 = new InputField("envelope", null, 5, true);
		typeFieldLabel1 = new ELabel("delLabel", "Start Pos:");
		typeFieldLabel2 = new ELabel("envelLabel", "Record Length:");
		
		pdwImportMap.addIDOnlyComponent(recordType);
		pdwImportMap.addIDOnlyComponent(typeField1);
		pdwImportMap.addIDOnlyComponent(typeField2);
		pdwImportMap.addViewOnlyComponent(recordType);
		pdwImportMap.addViewOnlyComponent(typeField1);
		pdwImportMap.addViewOnlyComponent(typeField2);
		
		typeField1.addInputChangeListener(this);
		typeField2.addInputChangeListener(this);
		recordType.addButtonSelectionListener(this);
				
		// Each gridx++ puts the next component on the same row, giving six cells in one line; only
		// the radio group and the input fields get weightx 1.0, so extra width goes to them.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;
		gc.insets = new Insets(3,10,3,10);
		
		fieldPanel.add(new ELabel("recLabel","Record Type:"), gc);
		gc.gridx++;
		
		gc.weightx = 1.0;
		fieldPanel.add(recordType, gc);
		gc.gridx++;
		
		gc.weightx = 0.0;
		fieldPanel.add(typeFieldLabel1, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		fieldPanel.add(typeField1, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		fieldPanel.add(typeFieldLabel2, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		fieldPanel.add(typeField2, gc);
		
		
		
		return fieldPanel;
	}
	
	private Container createTable() {
		
		// The rest of the class reads cells by these indexes: 0 identifier, 1 position, 2 start, 3
		// length, 4 format, 5 translate.
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		
		cols[0] = TableColumnFactory.createInputTableColumn("Data Identifier",null,40,true,false,40);
		cols[1] = TableColumnFactory.createNumberColumn ("Position",3,0,0,true,5);
		cols[2] = TableColumnFactory.createNumberColumn ("Start",4,0,0,true,5);
		cols[3] = TableColumnFactory.createNumberColumn ("Length",4,0,0,true,5);
		// The validation list starts with an empty entry before the format codes.
		cols[4] = TableColumnFactory.createInputTableColumn	("Format",new DataValidation(",MR0,MR1,MR2,MR3,MR4,MR5,MR6,D2/,D4/,MTH"),4,true,false,8);
		cols[5] = TableColumnFactory.createReadOnlyColumn  ("Translate", false);
								
		ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(ImageLoader.getImageIcon("info.gif"),ImageLoader.getImageIcon("add.png"));
		cols[5].setCellRenderer(image_renderer);
		
		table = new EclipseTable(cols,true,false) {
			public void mouseReleased(MouseEvent e) {
				
				// A double-click on the Translate column of an editable table opens the translate
				// dialog; every other release goes to the normal table handling.
				if ((e.getClickCount() == 2) && (table.getSelectedColumn() == 5) && table.isEditable()) {
					
					runTranslate();
					
				} else {
					super.mouseReleased(e);
				}
			}
			@Override
			public void paint (Graphics g) {
				super.paint(g);
				if (isEditable()) {
					for (int i = 0; i < getRowCount(); i++) {
						if (recordType.getValue().equals("Fixed") && !getIDValueAtAbsolute(i,1).isEmpty())
							setValueAtAbsolute("", i, 1);	
						else if (recordType.getValue().equals("Delimited") && !getIDValueAtAbsolute(i,0).isEmpty() && getIDValueAtAbsolute(i,1).isEmpty())
							if (i == 0 || getIDValueAtAbsolute(i-1,1).isEmpty())
								setValueAtAbsolute(1, i, 1);
							else
								setValueAtAbsolute(Integer.parseInt(getIDValueAtAbsolute(i-1,1))+1, i, 1);
					}
				}
			}
		};
		
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setEnterToTabMap();
		table.setHelpID("importLayoutTable");
		
		// Sorting and column reordering are turned off, because the panel reads cells by fixed
		// column index and Position numbering depends on the row above.
		EclipseTableHeader hed = (EclipseTableHeader)table.getTableHeader();
		hed.setSortable(false);	
		hed.setReorderingAllowed(false);
		
		// Row-level changes only mark the record as changed; cell edits go through
		// inputValueChanged instead.
		table.addTableRowListener( new TableRowListener() {
			
			public void tableRowChanged(TableRowEvent evt) {
				
				pdwImportMap.getStatusTracker().markChanged();
			}
		});
		
		pdwImportMap.addIDOnlyComponent(table);
		pdwImportMap.addViewOnlyComponent(table);
		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		outPanel.add((createStatusBar(table)), BorderLayout.SOUTH);
		return outPanel;
	}
	
	
	

	/**
	 * The status bar gives 0.9 of its width to an empty label and 0.1 to the table's line
	 * information.
	 */
	protected EclipseStatusBar createStatusBar( EclipseTable tName ) {

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("",new JLabel(""),0.9);
		bar.add("", tName.getLineInfoComponent(), 0.1);
		return bar;
	}

	/**
	 * Only the table is cleared; the record type and header fields keep their values until the
	 * next setImportMap.
	 */
	public void clearDisplay() {

		table.clearValue();
		importMap = null;

	}
	
	/**
	 * On leaving the panel, the table layout is written into the current map, if one is loaded,
	 * and deselection is always allowed.
	 */
	protected boolean willBeDeselected() {
		if (importMap != null) {
			getPanelData();
		}
		return true;
	}
	
	
	/**
	 * A non-empty delimiter field decides Delimited mode; otherwise the start and length fields
	 * are shown. A stored "^9" is displayed as "TAB", the reverse of the mapping in
	 * updateImportMap.
	 */
	public void setImportMap(PDWImportMap importMap) {
		this.importMap = importMap;
		
		if (!importMap.getField(PDWImportMap.FIELD_LAYOUT_DELIM).toString().isEmpty()) {
			recordType.setSelectedButton("Delimited");
			typeFieldLabel1.setText("Delimiter Char:");
			typeFieldLabel2.setText("Envelope Char:");
			typeField1.setValue(importMap.getField(PDWImportMap.FIELD_LAYOUT_DELIM).toString().equals("^9") ? "TAB" : importMap.getField(PDWImportMap.FIELD_LAYOUT_DELIM).toString());
			typeField2.setValue(importMap.getField(PDWImportMap.FIELD_LAYOUT_ENVELOP).toString().equals("^9") ? "TAB" : importMap.getField(PDWImportMap.FIELD_LAYOUT_ENVELOP).toString());
		}else {
			recordType.setSelectedButton("Fixed");
			typeFieldLabel1.setText("Start Pos:");
			typeFieldLabel2.setText("Record Length:");
			typeField1.setValue(importMap.getField(PDWImportMap.FIELD_LAYOUT_START).toString());
			typeField2.setValue(importMap.getField(PDWImportMap.FIELD_LAYOUT_LENGHT).toString());
		}
		
		EDynArray tableData = new EDynArray();
		EDynArray tableTranslateData = new EDynArray();
		EDynArray tableFormulaData = new EDynArray();
		
		// The number of values in the description field sets the row count; EDynArray rows and
		// columns here are 1-based, so table column 6 is the Translate column.
		int field_count = importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC).dcount(1);
		for (int row=1; row <=field_count ; row++) {
			tableData.set(row, 1, importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC).toString(1, row));
			// Each layout row holds four subvalues, which fill Position, Start, Length and Format.
			for (int convPos = 1; convPos <=4; convPos++) 
				tableData.set(row, convPos+1, importMap.getField(PDWImportMap.FIELD_LAYOUT_TAB_DATA).toString(1,row,convPos));
			
			// A fresh translate table is built for each row, so rows without from values leave
			// column 6 empty.
			tableTranslateData = new EDynArray();
			
			// Each from value of this row becomes a translate row, with the first part of the
			// matching to value in column 2.
			for (int convPos = 1; convPos <=importMap.getField(PDWImportMap.FIELD_FROM).raise(1).dcount(row); convPos++) {
				
				tableTranslateData.set(convPos, 1, importMap.getField(PDWImportMap.FIELD_FROM).raise(1).toString(row,convPos));
				tableTranslateData.set(convPos, 2, importMap.getField(PDWImportMap.FIELD_TO).raise(1).toString(row,convPos,1));
				tableFormulaData = new EDynArray();
				
				int formulaCount = importMap.getField(PDWImportMap.FIELD_TO).raise(1).dcount(row,convPos);
				for (int formulaPos = 1; formulaPos <= formulaCount; formulaPos++) {
					// Only multi-part to values become a formula table, two parts per row:
					// formulaPos 1 and 2 go to row 1 columns 1 and 2, and 3 and 4 go to row 2,
					// since (pos/2)+(pos%2) gives 1,1,2,2.
					if (formulaCount != 1)
						tableFormulaData.set( ((formulaPos/2)+ formulaPos % 2) , (formulaPos % 2 == 1 ? 1 : 2), importMap.getField(PDWImportMap.FIELD_TO).raise(1).toString(row,convPos,formulaPos));
				}
				
				// The formula table is serialized into translate column 3, and the whole translate
				// table is serialized into the cell, so the Translate column holds nested
				// serialized strings.
				if (!tableFormulaData.toString().isEmpty())
					tableTranslateData.set(convPos,3, Tools.serializeObjectToString(tableFormulaData.toString()));
			}
			if (!tableTranslateData.toString().isEmpty())
				tableData.set(row,6, Tools.serializeObjectToString(tableTranslateData.toString()));
						
		}
		
		table.setData(tableData);
		
	}
	
	
	
	/**
	 * Rows without an identifier, or without a position in Delimited mode, are skipped, and vm
	 * renumbers the kept rows so the stored values have no gaps.
	 */
	public EDynArray getPanelData() {
		
		EDynArray tableData = new EDynArray();
		
		int row_count = table.getRowCount();
		int vm = 0;
		for (int row = 0 ; row < row_count ; row++) {
			if (!table.getIDValueAtAbsolute(row,0).isEmpty() &&
				(!recordType.getValue().equals("Delimited") || !table.getIDValueAtAbsolute(row,1).isEmpty())) {
				vm++;
				tableData.set(1,vm,table.getIDValueAtAbsolute(row,0));
				tableData.set(2,vm,1,table.getIDValueAtAbsolute(row,1));
				tableData.set(2,vm,2,table.getIDValueAtAbsolute(row,2));
				tableData.set(2,vm,3,table.getIDValueAtAbsolute(row,3));
				tableData.set(2,vm,4,table.getIDValueAtAbsolute(row,4));
			}
									
		}
			
		
		// Only the description and layout data fields are touched here; the record type parameters
		// and the from/to fields are left as they were.
		if (tableData.dcount() > 1) { 
			importMap.setField(PDWImportMap.FIELD_LAYOUT_DESC, tableData.get(1));
			importMap.setField(PDWImportMap.FIELD_LAYOUT_TAB_DATA, tableData.get(2));
		}
		return tableData;
	}
	
	/**
	 * Writes the parameters of the chosen record type and blanks the other pair, so the map holds
	 * only one kind of layout. "TAB" is stored as "^9".
	 */
	public PDWImportMap updateImportMap(PDWImportMap importMapRec) {
		importMap = importMapRec;
		
		if (recordType.getValue().equals("Fixed")) {
			importMap.setField(PDWImportMap.FIELD_LAYOUT_DELIM, "");
			importMap.setField(PDWImportMap.FIELD_LAYOUT_ENVELOP, "");
			importMap.setField(PDWImportMap.FIELD_LAYOUT_START, typeField1.getID());
			importMap.setField(PDWImportMap.FIELD_LAYOUT_LENGHT, typeField2.getID());
		} else { 
			importMap.setField(PDWImportMap.FIELD_LAYOUT_DELIM, typeField1.getID().equals("TAB") ? "^9" : typeField1.getID());
			importMap.setField(PDWImportMap.FIELD_LAYOUT_ENVELOP, typeField2.getID().equals("TAB") ? "^9" : typeField2.getID());
			importMap.setField(PDWImportMap.FIELD_LAYOUT_START, "");
			importMap.setField(PDWImportMap.FIELD_LAYOUT_LENGHT, "");
		}
		
		EDynArray tableData = new EDynArray();
		
		int row_count = table.getRowCount();
		int vm = 0;
		// Uses the same row filter and renumbering as getPanelData, so from/to entries stay
		// aligned with the kept layout rows.
		for (int row = 0 ; row < row_count ; row++) {
			
			if (!table.getIDValueAtAbsolute(row,0).isEmpty() && 
					(!recordType.getValue().equals("Delimited") || !table.getIDValueAtAbsolute(row,1).isEmpty())) {
				vm++;
				tableData.set(1,vm,table.getIDValueAtAbsolute(row,0));
				tableData.set(2,vm,1,table.getIDValueAtAbsolute(row,1));
				tableData.set(2,vm,2,table.getIDValueAtAbsolute(row,2));
				tableData.set(2,vm,3,table.getIDValueAtAbsolute(row,3));
				tableData.set(2,vm,4,table.getIDValueAtAbsolute(row,4));
				
				// The cell holds a serialized translate table, which is deserialized before it is
				// parsed; an empty cell gives no translate rows.
				String translateRecord = table.getIDValueAtAbsolute(row,5);
				if (!translateRecord.isEmpty())
					translateRecord = Tools.deserializeObjectFromString(translateRecord).toString();
				
				EDynArray translateData = new EDynArray(translateRecord);
				for(int cRow=1; cRow <= translateData.dcount(); cRow++) {
					EDynArray formulaValues = new EDynArray();
					// Column 1 of each translate row becomes a from value, and column 2 becomes
					// the first part of the matching to value.
					tableData.set(3, vm, cRow, translateData.get(cRow,1));
					formulaValues.set(1, translateData.get(cRow,2));
					String formulaRecord = translateData.get(cRow,3).toString();
					if (!formulaRecord.isEmpty())
						formulaRecord = Tools.deserializeObjectFromString(formulaRecord).toString();
					// Replacing value marks with attribute marks flattens the two-column formula
					// rows into one list (row1col1, row1col2, row2col1, ...), which reverses the
					// pairing done in setImportMap.
					EDynArray formulaData = new EDynArray(formulaRecord.replace('\u00fd', '\u00fe'));
					// Starting at 2 skips the flattened first element, because part 1 of the to
					// value already comes from translate column 2.
					for (int fRow=2; fRow <=formulaData.dcount(); fRow++) {
						formulaValues.set(fRow, formulaData.get(fRow));
					}
					tableData.set(4,vm, cRow, formulaValues.lowerString(3));
				}
			}
						
		}
			
		// All four fields are overwritten unconditionally, so an empty table clears the layout and
		// translate data from the map.
		importMap.setField(PDWImportMap.FIELD_LAYOUT_DESC, tableData.get(1));
		importMap.setField(PDWImportMap.FIELD_LAYOUT_TAB_DATA, tableData.get(2));
		importMap.setField(PDWImportMap.FIELD_FROM, tableData.get(3));
		importMap.setField(PDWImportMap.FIELD_TO, tableData.get(4));
		
		return importMap;
	}

	
	/**
	 * Rows whose identifier cell is empty cannot open the translate dialog.
	 */
	private void runTranslate() {
		if ( table.getValueAt(table.getSelectedRow(), 0).toString().isEmpty() )
			return;
		
		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			protected Void run() {
				
				//The translate cell holds serialized data; deserialize it before display
				String dataInString = table.getIDValueAt(table.getSelectedRow(), 5);
				if (!dataInString.isEmpty())
					dataInString = Tools.deserializeObjectFromString(dataInString).toString();
					
				// The dialog is keyed by the current map's ID, so a map must be loaded before this
				// runs.
				PDWTranslateScreen translateViewer = new PDWTranslateScreen("PDW.IMPORT.MAPS~"+importMap.getID());
				translateViewer.setTranslateData(new EDynArray(dataInString));
				
				EclipseWindowController.showDialog(getContentPane(), translateViewer, true, true); 

				EDynArray dataOut = translateViewer.getTranslateData().deflateTableData(false);
				
				//Ignoring the first cell, if nothing else is left
				//the translate data is treated as empty
				EDynArray checkDataOut = dataOut.clone();
				checkDataOut.set(1,1,"");
				if (checkDataOut.toString().replace('\u00fd', ' ').trim().isEmpty())
					dataOut.clearValue();
				
				//Serialize before storing it back in the cell
				String dataOutString = dataOut.toString();
				if (!dataOutString.isEmpty() )
					dataOutString = Tools.serializeObjectToString(dataOutString);
				// The record is marked changed only when the re-serialized result differs from
				// what the cell held before.
				if (!dataOutString.equals(table.getIDValueAt(table.getSelectedRow(), 5)))
					pdwImportMap.getStatusTracker().markChanged();
				
				table.setIDValueAt(dataOutString, table.getSelectedRow(), 5, false);
										
			return null;
			}
		};
		doRun.runWithContentPane(pdwImportMap);
		
	}
	
	/**
	 * A non-empty identifier is checked against every other row's identifier. On a match, a
	 * warning shows the found position and the cell reverts to its old display string. The record
	 * is marked changed in every case, including after a revert.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		if ((evt.getColumn() == 0) && !evt.getNewDisplayString().isEmpty()) {
			EDynArray tableData = new EDynArray();
			for (int row = 0 ;row < table.getRowCount(); row++) {
				if (row != evt.getRow())
					tableData.append(table.getIDValueAtAbsolute(row,0));
			}
			
			// Tools.locate returns the 1-based position in the list of other identifiers, or 0
			// when there is no match.
			int line = Tools.locate(evt.getNewID(),tableData,1);
			if (line > 0) {
				EclipseOptionPane.showWarningMessage("alreadyOnLayout", getContentPane(), evt.getNewDisplayString()+" already exists on line "+line);
				table.setValueAt(evt.getOldDisplayString(), evt.getRow(), evt.getColumn());
			}
		}
		pdwImportMap.getStatusTracker().markChanged();
	}
	
	/**
	 * Validates the header fields after an edit. In Delimited mode, a single character is accepted
	 * as is; longer input must be "^n" with n from 1 to 255 (for example "^9" passes and "^0"
	 * fails), or "TAB" in any case, which is upper-cased. In Fixed mode only typeField1 is
	 * checked, and it must parse as an integer. Rejected input is cleared and refocused, and the
	 * record is not marked changed.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		
		boolean changed = true;
		
		if ((evt.getSource().equals(typeField1))) {

			if ((recordType.getValue().equals("Delimited")) && (typeField1.getID().length() > 1)) {
				if (typeField1.getID().startsWith("^")) {
					try {
						int checkInt = Integer.parseInt(typeField1.getID().substring(1));
						if (checkInt < 1 || checkInt > 255) {
							EclipseOptionPane.showWarningMessage("badRange", getContentPane(), "Number Must be Between 1 and 255!");
							typeField1.clearValue();
							typeField1.requestFocus();
							changed = false;
						}
					} catch (NumberFormatException  e) {
						EclipseOptionPane.showWarningMessage("badNumber", getContentPane(), "Must be Numeric Following a caret (^)!");
						typeField1.clearValue();
						typeField1.requestFocus();
						changed = false;
					}

				} else if (typeField1.getID().equalsIgnoreCase("TAB")) {
					
					typeField1.setValue(typeField1.getID().toUpperCase());
					
				} else {
					EclipseOptionPane.showWarningMessage("badChar", getContentPane(), "You can Only Specify One Character \r\nUnless Specifying a Control Code \r\nWhich Then Must Begin With a \"^\"!");
					typeField1.clearValue();
					typeField1.requestFocus();
					changed = false;
				}
			} else if (recordType.getValue().equals("Fixed") && typeField1.getID().length() > 0) {
				try {
					Integer.parseInt(typeField1.getID());
				} catch (NumberFormatException  e) {
					EclipseOptionPane.showWarningMessage("badNumber", getContentPane(), "Must specify a Numeric Position");
					typeField1.clearValue();
					typeField1.requestFocus();
					changed = false;
				}
			}
			
		} else if((evt.getSource().equals(typeField2)) && (recordType.getValue().equals("Delimited")) && (typeField2.getID().length() > 1)) {

			if (typeField2.getID().startsWith("^")) {
				try {
					int checkInt = Integer.parseInt(typeField2.getID().substring(1));
					if (checkInt < 1 || checkInt > 255) {
						EclipseOptionPane.showWarningMessage("badRange", getContentPane(), "Number Must be Between 1 and 255!");
						typeField2.clearValue();
						typeField2.requestFocus();
						changed = false;
					}
				} catch (NumberFormatException  e) {
					EclipseOptionPane.showWarningMessage("badNumber", getContentPane(), "Must be Numeric Following a caret (^)!");
					typeField2.clearValue();
					typeField2.requestFocus();
					changed = false;
				}

			} else if (typeField2.getID().equalsIgnoreCase("TAB")) {
				
				typeField2.setValue(typeField2.getID().toUpperCase());
				
			} else {
				EclipseOptionPane.showWarningMessage("badChar", getContentPane(), "You can Only Specify One Character \r\nUnless Specifying a Control Code \r\nWhich Then Must Begin With a \"^\"!");
				typeField2.clearValue();
				typeField2.requestFocus();
				changed = false;
			}
		}
		if (changed)
			pdwImportMap.getStatusTracker().markChanged();
	}
	/**
	 * Position cannot be edited in Fixed mode, matching the paint override that clears it there.
	 */
	public boolean verifyEditability(int row, int col) {
		if (col == 1 && recordType.getValue().equals("Fixed"))
			return false;
		return true;
	}

	@Override
	public void selectedButtonChanged(EButtonGroupChangeEvent evt) {
		String buttonText = evt.getSelectedButtonString();
		if (buttonText.equals("Delimited")) {
			typeFieldLabel1.setText("Delimiter Char:");
			typeFieldLabel2.setText("Envelope Char:");
			typeField1.clearValue();
			typeField2.clearValue();
		} else if (buttonText.equals("Fixed")) {
			typeFieldLabel1.setText("Start Pos:");
			typeFieldLabel2.setText("Record Length:");
			typeField1.clearValue();
			typeField2.clearValue();
		}
		table.selectCellAt(0, 0);
	}
}
