/*
 * Provides a tab for editing one PDW import map record: header inputs for description, primary and
 * secondary keys and pricing identifiers, above a three-column table that maps data identifiers to
 * PDW meta items and holds serialized convert data per row. setImportMap loads a record into the
 * inputs and table, updateImportMap writes them back into a record, and checkFields validates the
 * keys against that record. The identifier choices offered by dataVal and validation come from the
 * record's layout description field, refreshed in setImportMap and wasSelected. Listeners,
 * getKeyLabelText, checkFields and addAllItems read importMap, so setImportMap must run first, and
 * clearDisplay sets it back to null.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PDWImportFieldsPanel extends Switchable implements InputChangeListener, ActionListener, TableInputChangeListener, DeleteabilityVerifier {
	/**
	 * Owning maintenance screen; supplies the status tracker that edits mark as changed and the
	 * ID-only and view-only component lists every input is registered in.
	 */
	private PDWImportMapMaint pdwImportMap;
	/**
	 * Data list of layout descriptions, shared by the key, date and UM inputs and by table column
	 * 0, so those only offer identifiers present in the layout.
	 */
	private DataValidation dataVal;
	/**
	 * Validation for the price zone and sheet inputs; its string gets the lowered layout
	 * description list appended in setImportMap and wasSelected.
	 */
	private Validation validation;
	private EclipseTable table;
	/**
	 * Record currently shown; null before setImportMap and after clearDisplay.
	 */
	private PDWImportMap importMap;
	private InputField inputDescription;
	private InputField inputKey1;
	private InputField inputKey2;
	private InputField inputZone;
	private InputField inputSheet;
	private InputField inputEffDate;
	private InputField inputUM;
	private InputField inputUMQty;

	/**
	 * Shows "UPC Formatted" and/or "Indexed" for the meta item mapped to the primary key, filled
	 * by getKeyLabelText.
	 */
	private ELabel inputKey1Label;
	private ELabel inputKey2Label;

	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so one image is shared by all instances and reloaded each time a panel is
	 * constructed.
	 */
	protected static Image okImg; 
	
	public PDWImportFieldsPanel(PDWImportMapMaint pdwImportMap) {
		this.pdwImportMap = pdwImportMap;
		okImg = ImageLoader.getImage("accept.png");
		
		setLayout(new BorderLayout());
		// The field panel is built first because it creates dataVal, which createTable passes to
		// column 0.
		JPanel fieldPanel = getFieldPanel();
		add(fieldPanel, BorderLayout.NORTH);
		
		Container tablePanel = createTable();
		add(tablePanel, BorderLayout.CENTER);
		
	}
	
	private JPanel getFieldPanel() {
		JPanel fieldPanel = new JPanel(new BorderLayout());
		dataVal = new DataValidation();
		// Starts without the layout list; it is only completed once a record is loaded.
		validation = new Validation("S:VERF.PDW.ZS.INP", null);
		
		InputPanel panel1 = new InputPanel();
		inputDescription = new InputField("inputDescription");
		// The key inputs validate against dataVal, so a key must name a data identifier from the
		// layout.
		inputKey1 = new InputField("inputKey1", dataVal, 50, true);
		inputKey2 = new InputField("inputKey2", dataVal, 50, true);
		inputKey1Label = new ELabel("");
		inputKey2Label = new ELabel("");
		
		inputDescription.addInputChangeListener(this);
		inputKey1.addInputChangeListener(this);
		inputKey2.addInputChangeListener(this);
		
		pdwImportMap.addIDOnlyComponent(inputDescription);
		pdwImportMap.addIDOnlyComponent(inputKey1);
		pdwImportMap.addIDOnlyComponent(inputKey2);
		
		pdwImportMap.addViewOnlyComponent(inputDescription);
		pdwImportMap.addViewOnlyComponent(inputKey1);
		pdwImportMap.addViewOnlyComponent(inputKey2);
		
		
		JPanel inputKey1Panel = new JPanel(new BorderLayout());
		inputKey1Panel.add(inputKey1, BorderLayout.CENTER);
		inputKey1Panel.add(inputKey1Label, BorderLayout.EAST);
		
		JPanel inputKey2Panel = new JPanel(new BorderLayout());
		inputKey2Panel.add(inputKey2, BorderLayout.CENTER);
		inputKey2Panel.add(inputKey2Label, BorderLayout.EAST);
		

		panel1.add("Description", inputDescription);
		panel1.add("Primary Key", inputKey1Panel);
		panel1.add("Secondary Key", inputKey2Panel);
		
		InputPanel panel2 = new InputPanel();
		// Zone and sheet use the separate Validation rather than the layout data list.
		inputZone = new InputField("inputZone", validation, 50, true);
		inputSheet = new InputField("inputSheet", validation, 50, true);
		inputEffDate = new InputField("inputEffDate", dataVal, 50, true);
		inputUM = new InputField("inputUM", dataVal, 50, true);
		inputUMQty = new InputField("inputUMQty", dataVal, 50, true);
		
		inputZone.addInputChangeListener(this);
		inputSheet.addInputChangeListener(this);
		inputEffDate.addInputChangeListener(this);
		inputUM.addInputChangeListener(this);
		inputUMQty.addInputChangeListener(this);
		
		pdwImportMap.addIDOnlyComponent(inputZone);
		pdwImportMap.addIDOnlyComponent(inputSheet);
		pdwImportMap.addIDOnlyComponent(inputEffDate);
		pdwImportMap.addIDOnlyComponent(inputUM);
		pdwImportMap.addIDOnlyComponent(inputUMQty);
		
		pdwImportMap.addViewOnlyComponent(inputZone);
		pdwImportMap.addViewOnlyComponent(inputSheet);
		pdwImportMap.addViewOnlyComponent(inputEffDate);
		pdwImportMap.addViewOnlyComponent(inputUM);
		pdwImportMap.addViewOnlyComponent(inputUMQty);
		
		panel2.add("Price Zone", inputZone);
		panel2.add("Price Sheet", inputSheet);
		panel2.add("Price Effective Date", inputEffDate);
		panel2.add("Price UM", inputUM);
		panel2.add("Price UM Quantity", inputUMQty);
		
		panel2.setBorder(BorderFactory.createTitledBorder("Pricing"));
		
		fieldPanel.add(panel1, BorderLayout.NORTH);
		fieldPanel.add(panel2, BorderLayout.SOUTH);
		
		
		return fieldPanel;
	}
	
	@SuppressWarnings("serial")
	private Container createTable() {
		
		
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		// Column 0 holds the data identifier, column 1 a PDW.META ID validated against that file,
		// column 2 the read-only serialized convert data shown as an image flag.
		cols[0] = TableColumnFactory.createInputTableColumn("Data Identifier", dataVal, 30, true, false, 30);
		cols[1] = TableColumnFactory.createInputTableColumn("PDW Meta Item", new Validation("S:VERF.PDW.META","TPDW.META;X;1;1"), 40, true, false, 40);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Convert", false);
		
        ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(ImageLoader.getImageIcon("info.gif"), ImageLoader.getImageIcon("add.png"));
        cols[2].setCellRenderer(image_renderer);

		
		
		
		// A double click on the Convert column of an editable table opens the convert dialog;
		// every other release keeps the default table handling.
		table = new EclipseTable(cols, true, false) {
			@Override
			public void mouseReleased(MouseEvent e){
				if (e.getClickCount() == 2 && table.getSelectedColumn() == 2 && table.isEditable()) {
					runConvert();
				}else { 
					super.mouseReleased(e);
				}
			}
		};
		
		
		
		table.setToolTipEnabled(true);
		table.addTableInputChangeListener(this);
		table.setDeleteabilityVerifier(this);
		table.setEnterToTabMap();
		table.setHelpID("importFieldsTable");
		EclipseTableHeader hed = (EclipseTableHeader) table.getTableHeader();
		hed.setSortable(false);
		hed.setReorderingAllowed(false);
		
		// Row changes such as added or deleted rows mark the record as changed.
		table.addTableRowListener(new TableRowListener() {
			public void tableRowChanged(TableRowEvent evt) {
				pdwImportMap.getStatusTracker().markChanged();
			}
			});
		
		// Convert is registered only as ID-only, while Meta Maintenance is registered in both
		// component lists.
		EMenuItem convertPopup = new EMenuItem("Convert");
		convertPopup.setParentPane(pdwImportMap);
		convertPopup.addActionListener(this);
		convertPopup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		table.addPopupItem(convertPopup, false, false);
		pdwImportMap.addIDOnlyComponent(convertPopup);
		EMenuItem MetaPopup = new EMenuItem("Meta Maintenance");
		MetaPopup.setParentPane(pdwImportMap);
		MetaPopup.addActionListener(this);
		MetaPopup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		table.addPopupItem(MetaPopup, false, false);
		pdwImportMap.addIDOnlyComponent(MetaPopup);
		pdwImportMap.addViewOnlyComponent(MetaPopup);
		
		pdwImportMap.addIDOnlyComponent(table);
		pdwImportMap.addViewOnlyComponent(table);

		JPanel outPanel = new JPanel(new BorderLayout());

		outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);

		// add status bar
		outPanel.add(createStatusBar(table), BorderLayout.SOUTH);
		
		return outPanel;
	}
	
	/**
	 * Status bar with an empty label taking 90 percent of the width and the table's line info
	 * taking the rest.
	 */
	protected EclipseStatusBar createStatusBar(EclipseTable tName) {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(""), 0.9);
		bar.add("", tName.getLineInfoComponent(), 0.1);

		return bar;
	}
	
	/**
	 * Commands are matched on the menu item text, so renaming "Convert" or "Meta Maintenance"
	 * breaks this dispatch.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		// Perform action
		if (cmd.equals("Convert")) {
			runConvert();
		} else if (cmd.equals("Meta Maintenance")) {
			// With no selected row getSelectedMeta returns an empty string and no dialog opens;
			// otherwise a non-modal meta maintenance dialog opens for that meta ID.
			String selectedMeta = getSelectedMeta();
			if (!selectedMeta.isEmpty()) {
				PDWMetaMaintenance meta = new PDWMetaMaintenance(selectedMeta);
				EclipseWindowController.showDialog(this.getContentPane(), meta, false);
			}
		} 
		
		
	}
	
	/**
	 * Needs a selected row whose column 1 holds a meta ID; otherwise it returns quietly. The
	 * dialog work runs inside an EclipseThreadWorker started with the owner as content pane.
	 */
	private void runConvert() {
		if (table.getSelectedRow() < 0) {
			return;
		}
		final String metaId = table.getIDValueAt(table.getSelectedRow(), 1).toString();
		if (metaId.isEmpty()) {
			return;
		}
		
		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			@Override
			protected Void run() {
				// Field 23 of the selected PDW.META record names the file the convert screen
				// validates against.
				String validFile = Tools.readRecord("PDW.META", metaId, 23).toString();
				String dataInString = table.getIDValueAt(table.getSelectedRow(), 2);
				
				if (!dataInString.isEmpty()) {
					// Column 2 stores the convert array as a serialized string; it is deserialized
					// before the screen gets it, and an empty cell gives an empty array.
					dataInString = Tools.deserializeObjectFromString(dataInString).toString();
				}
				
				PDWConvertScreen convertViewer = new PDWConvertScreen("PDW.META~" + validFile);
				convertViewer.setConvertData(new EDynArray(dataInString));
				
				// The modal dialog blocks here, so the table is read back only after the user
				// closes it.
				EclipseWindowController.showDialog(PDWImportFieldsPanel.this.getContentPane(), convertViewer, true, true);
				
				EDynArray dataOut = convertViewer.getConvertData().deflateTableData(false);

				
				// A clone with cell (1,1) blanked tests whether anything other than that first
				// cell was entered; if the rest is blank after turning char 253 into spaces, the
				// whole output is cleared so the row stores no convert data.
				EDynArray checkDataOut = dataOut.clone();
				
				checkDataOut.set(1, 1, "");
				
				if (checkDataOut.toString().replace((char)253, ' ').trim().isEmpty()) {
					dataOut.clearValue();
				}
				
				String dataOutString = dataOut.toString();
				
				if (!dataOutString.isEmpty()) {
					dataOutString = Tools.serializeObjectToString(dataOutString);
				}
				
				// Only a result different from the stored string marks the record changed.
				if (!dataOutString.equals(table.getIDValueAt(table.getSelectedRow(), 2))) {
					pdwImportMap.getStatusTracker().markChanged();
				}
				
				table.setIDValueAt(dataOutString, table.getSelectedRow(), 2, false);
				
				return null;
			}
		};
		
		doRun.runWithContentPane(pdwImportMap);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Stays true unless the effective date identifier is rejected, so a rejected value does
		// not mark the record changed.
		boolean changed = true;
		if (evt.getSource().equals(inputEffDate)) {
			// Finds the entered identifier in the layout descriptions; the format read from layout
			// tab data value 1 at that position, subvalue 4, must be D2/ or D4/. If the identifier
			// is not found, layoutPos is 0 and no check is made.
			int layoutPos = Tools.locate(inputEffDate.getDisplayString(), importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC).raise(1), 1);
			if (layoutPos > 0) {
				String formatValue = importMap.getField(PDWImportMap.FIELD_LAYOUT_TAB_DATA).toString(1, layoutPos, 4);
				if (!(formatValue.equals("D2/") || formatValue.equals("D4/"))) {
					EclipseOptionPane.showWarningMessage("badEffDate", this.getContentPane(), "Eff Date Identifier Must have a Layout Format of \"D2/\" or \"D4/\"");
					inputEffDate.clearValue();
					inputEffDate.requestFocus();
					changed = false;
				}
			}
		} else if (evt.getSource().equals(inputKey1) || evt.getSource().equals(inputKey2)) {
			// Key changes refresh the UPC and index labels next to the keys.
			getKeyLabelText();
		}
		if (changed) {
			pdwImportMap.getStatusTracker().markChanged();
		}
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// For a non-empty identifier in column 0, the other rows' identifiers are collected,
		// leaving out the edited row so it is not matched against itself.
		if (evt.getColumn() == 0 && !evt.getNewDisplayString().isEmpty()) {
			EDynArray tableData = new EDynArray();
			for (int row = 0; row < table.getRowCount(); row++) {
				if (row != evt.getRow()) {
					tableData.append(table.getIDValueAtAbsolute(row, 0));
				}
			}
			int line = Tools.locate(evt.getNewID(), tableData, 1);
			if (line > 0) {
				EclipseOptionPane.showWarningMessage("alreadyOnLayout", this.getContentPane(), evt.getNewDisplayString() + " already exists on line " + line);
				// A duplicate is rejected by restoring the old display string; the record is still
				// marked changed below.
				table.setValueAt(evt.getOldDisplayString(), evt.getRow(), evt.getColumn());
			}
		
		}
		pdwImportMap.getStatusTracker().markChanged();
	}

	@Override
	protected void wasSelected() {
		// Reapplies the layout lists in case the layout changed on another tab, and enables the
		// inputs only when the layout description is not empty.
		if (importMap != null) {
			dataVal.setDataList(importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC), importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC));
			validation.setValidationString("S:VERF.PDW.ZS.INP," + importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC).lowerString(1));
			if (importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC).toString().isEmpty()) {
				this.enableInputs(false);
			} else {
				this.enableInputs(true);
			}
		} else {
			this.enableInputs(false);
		}
	}

	
	/**
	 * Does nothing in view-only mode, so view-only screens stay read-only; the description input
	 * is never toggled here.
	 */
	public void enableInputs(boolean b) {
		// check status
		if (pdwImportMap.isViewOnly())
			return;

		
		
		inputKey1.setEditable(b);
		inputKey2.setEditable(b);
		inputZone.setEditable(b);
		inputSheet.setEditable(b);
		inputEffDate.setEditable(b);
		inputUM.setEditable(b);
		inputUMQty.setEditable(b);
		table.setEditable(b);

	}

	/**
	 * Loads the record: header inputs get their fields, then each data identifier becomes a table
	 * row with column 1 holding the meta ID in value 1 and field 1 of its PDW.META record in value
	 * 2.
	 */
	public void setImportMap(PDWImportMap importMap) {
		this.importMap = importMap;
		this.dataVal.setDataList(importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC), importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC));
		this.validation.setValidationString("S:VERF.PDW.ZS.INP," + importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC).lowerString(1));
		
		inputDescription.setValue(importMap.getField(PDWImportMap.FIELD_DESC));
		inputKey1.setValue(importMap.getField(PDWImportMap.FIELD_KEY1));
		inputKey2.setValue(importMap.getField(PDWImportMap.FIELD_KEY2));
		inputZone.setValue(importMap.getField(PDWImportMap.FIELD_PRICE_ZONE));
		inputSheet.setValue(importMap.getField(PDWImportMap.FIELD_PRICE_SHEET));
		inputEffDate.setValue(importMap.getField(PDWImportMap.FIELD_PRICE_EFF_DATE));
		inputUM.setValue(importMap.getField(PDWImportMap.FIELD_PRICE_UM));
		inputUMQty.setValue(importMap.getField(PDWImportMap.FIELD_PRICE_QTY));
		
		
		EDynArray tableData = new EDynArray();
		EDynArray tableConvertData = new EDynArray();
		EDynArray tableFormulaData = new EDynArray();
		
		// The row count comes from the data identifier field; meta, search and convert entries are
		// read at the same position.
		int field_count = importMap.getField(PDWImportMap.FIELD_DATA).dcount(1);
		
		for (int row = 1; row <= field_count; row++) {
			String dataVal = importMap.getField(PDWImportMap.FIELD_DATA).toString(1, row);
			String metaVal = importMap.getField(PDWImportMap.FIELD_META).toString(1, row);
			
			tableData.set(row, 1, dataVal);
			if (!metaVal.isEmpty()) {
				tableData.set(row, 2, 1, metaVal);
				tableData.set(row, 2, 2, Tools.readRecord("PDW.META", metaVal, 1));
			}
			
			// Fresh per row so one row's convert entries never carry into the next.
			tableConvertData = new EDynArray();
			
			
			// Each search value of this row becomes one convert row: column 1 the search value,
			// column 2 the conversion taken from the first subvalue of the matching convert entry.
			for (int convPos = 1; convPos <= importMap.getField(PDWImportMap.FIELD_SEARCH).raise(1).dcount(row); convPos++) {
				tableConvertData.set(convPos, 1, importMap.getField(PDWImportMap.FIELD_SEARCH).raise(1).toString(row, convPos));
				
				String conv = importMap.getField(PDWImportMap.FIELD_CONVERT).raise(1).get(row, convPos, 1).raise(3).toString(1, 1);
				tableConvertData.set(convPos, 2, 1, conv);
				
				// A conversion starting with "~" refers to a meta ID; field 1 of that PDW.META
				// record goes into value 2 for display.
				if (conv.startsWith("~")) {
					tableConvertData.set(convPos, 2, 2, Tools.readRecord("PDW.META", conv.substring(1), 1));
				}
				
				tableFormulaData = new EDynArray();

				int formulaCount = importMap.getField(PDWImportMap.FIELD_CONVERT).raise(1).get(row, convPos).raise(2).dcount();
				

				// When a convert entry has more than one subvalue they are paired into two-column
				// rows: position 1 goes to (1,1), 2 to (1,2), 3 to (2,1), 4 to (2,2), since
				// (pos/2)+(pos%2) gives 1,1,2,2. A single subvalue yields no formula data.
				for (int formulaPos = 1 ; formulaPos <= formulaCount; formulaPos++) {				
					if (formulaCount != 1) {
						tableFormulaData.set((formulaPos/2)+ (formulaPos % 2), formulaPos % 2 == 1 ? 1 : 2, importMap.getField(PDWImportMap.FIELD_CONVERT).raise(1).toString(row, convPos, formulaPos));
					}
				}
				
				if (!tableFormulaData.toString().isEmpty()) {
					// Formula rows are stored serialized inside column 3 of the convert row, which
					// is serialized again into table column 3.
					tableConvertData.set(convPos, 3, Tools.serializeObjectToString(tableFormulaData.toString()));
				}
			}

			
			if (!tableConvertData.toString().isEmpty()) {
				tableData.set(row, 3, Tools.serializeObjectToString(tableConvertData.toString()));
			}
					
		}

		table.setData(tableData);
		
		// Runs after importMap is set, because the label lookup reads its data and meta fields.
		getKeyLabelText();
	}

	/**
	 * Clears both labels, then for each non-empty key finds its position in the data identifiers
	 * and reads the mapped meta's PDW.META field 22 (a type ending in UPC) and field 4 (exactly
	 * "Y") to build the label.
	 */
	private void getKeyLabelText() {
		inputKey1Label.setText("");
		inputKey2Label.setText("");
		
		if (!inputKey1.getDisplayString().isEmpty()) {
			int key1Pos = Tools.locate(inputKey1.getDisplayString(), importMap.getField(PDWImportMap.FIELD_DATA).raise(1), 1);
			String meta1Value = importMap.getField(PDWImportMap.FIELD_META).toString(1, key1Pos);
			if (!meta1Value.isEmpty()) {
				String label1Text = "";
				
				String meta1Type = Tools.readRecord("PDW.META", meta1Value, 22).toString();
				
				if (meta1Type.endsWith("UPC")) {
					label1Text += "UPC Formatted ";
				}
				
				String index1Flag = Tools.readRecord("PDW.META", meta1Value, 4).toString();
				
				if (index1Flag.equals("Y")) {
					label1Text += "Indexed";
				}
				
				inputKey1Label.setText(label1Text);
			}
		}

		if (!inputKey2.getDisplayString().isEmpty()) {
			int key2Pos = Tools.locate(inputKey2.getDisplayString(), importMap.getField(PDWImportMap.FIELD_DATA).raise(1), 1);
			String meta2Value = importMap.getField(PDWImportMap.FIELD_META).toString(1, key2Pos);
			if (!meta2Value.isEmpty()) {
				String label2Text = "";
				
				String meta2Type = Tools.readRecord("PDW.META", meta2Value, 22).toString();
				
				if (meta2Type.endsWith("UPC")) {
					label2Text += "UPC Formatted ";
				}
				
				String index2Flag = Tools.readRecord("PDW.META", meta2Value, 4).toString();
				
				if (index2Flag.equals("Y")) {
					label2Text += "Indexed";
				}
				
				inputKey2Label.setText(label2Text);
			}
		}
		
	}

	
	/**
	 * Checks the record, not the table, so table edits only count after updateImportMap has copied
	 * them in. Stops at the first failure with a warning and returns false.
	 */
	public boolean checkFields() {
		if (inputKey1.getDisplayString().isEmpty()) {
			EclipseOptionPane.showWarningMessage("key1Required", this.getContentPane(), "Must Define a Primary Key.");
			return false;
		}
		int key1Pos = Tools.locate(inputKey1.getDisplayString(), importMap.getField(PDWImportMap.FIELD_DATA).raise(1), 1);
		String metaValue = importMap.getField(PDWImportMap.FIELD_META).toString(1, key1Pos);
		if (metaValue.isEmpty()) {
			EclipseOptionPane.showWarningMessage("key1MissingMeta", this.getContentPane(), "Must Map the Primary Key to a Meta Item.");
			return false;
		}

		// Field 22 of the meta record is the type; a key may not map to the "Price" type.
		String metaType = Tools.readRecord("PDW.META", metaValue, 22).toString();
		
		if (metaType.equals("Price")) {
			EclipseOptionPane.showWarningMessage("key1BadMetaType", this.getContentPane(), "You Can Not Map the Primary Key to a Pricing Meta Item.");
			return false;
		}
			
		// Field 4 must read true through Tools.uniBoolean, which may accept more than the "Y" that
		// getKeyLabelText tests for.
		String indexFalg = Tools.readRecord("PDW.META", metaValue, 4).toString();
		if (!Tools.uniBoolean(indexFalg)) {
			EclipseOptionPane.showWarningMessage("key1NotIndex", this.getContentPane(), "The Primary Key is not mapped to an indexed Meta Item.");
			return false;
		}
		
		// The secondary key is optional, but when given it must pass the same meta, type and index
		// checks as the primary key.
		if (!inputKey2.getDisplayString().isEmpty()) {
			int key2Pos = Tools.locate(inputKey2.getDisplayString(), importMap.getField(PDWImportMap.FIELD_DATA).raise(1), 1);
			String meta2Value = importMap.getField(PDWImportMap.FIELD_META).toString(1, key2Pos);
			if (meta2Value.isEmpty()) {
				EclipseOptionPane.showWarningMessage("key2MissingMeta", this.getContentPane(), "Must Map the Secondary Key to a Meta Item.");
				return false;
			}

			String metaType1 = Tools.readRecord("PDW.META", meta2Value, 22).toString();
			
			if (metaType1.equals("Price")) {
				EclipseOptionPane.showWarningMessage("key2BadMetaType", this.getContentPane(), "You Can Not Map the Secondary Key to a Pricing Meta Item.");
				return false;
			}
				
			String indexFalg1 = Tools.readRecord("PDW.META", meta2Value, 4).toString();
			if (!Tools.uniBoolean(indexFalg1)) {
				EclipseOptionPane.showWarningMessage("key2NotIndex", this.getContentPane(), "The Secondary Key is not mapped to an indexed Meta Item.");
				return false;
			}
		}
		
		// Every stored data row needs both a data identifier and a meta ID.
		for (int i = 1; i <= importMap.getField(PDWImportMap.FIELD_DATA).raise(1).dcount(); i++) {
			if (importMap.getField(PDWImportMap.FIELD_DATA).raise(1).get(i).toString().isEmpty()) {
				EclipseOptionPane.showWarningMessage("key2NotIndex", this.getContentPane(), "Data Identifier cannot be blank.");
				return false;
			}
			if (importMap.getField(PDWImportMap.FIELD_META).raise(1).get(i).toString().isEmpty()) {
				EclipseOptionPane.showWarningMessage("key2NotIndex", this.getContentPane(), "PDW Meta ID cannot be blank.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the header inputs into the given record, then rebuilds the data, meta, search and
	 * convert fields from the table and returns that same record.
	 */
	public PDWImportMap updateImportMap(PDWImportMap importMapRec) {
		importMap = importMapRec;

		importMap.setField(PDWImportMap.FIELD_DESC, inputDescription.getID());
		importMap.setField(PDWImportMap.FIELD_KEY1, inputKey1.getID());
		importMap.setField(PDWImportMap.FIELD_KEY2, inputKey2.getID());
		importMap.setField(PDWImportMap.FIELD_PRICE_ZONE, inputZone.getID());
		importMap.setField(PDWImportMap.FIELD_PRICE_SHEET, inputSheet.getID());
		importMap.setField(PDWImportMap.FIELD_PRICE_EFF_DATE, inputEffDate.getID());
		importMap.setField(PDWImportMap.FIELD_PRICE_UM, inputUM.getID());
		importMap.setField(PDWImportMap.FIELD_PRICE_QTY, inputUMQty.getID());
		
		EDynArray tableData = new EDynArray();
		int row_count = table.getRowCount();
		int vm = 0;
		for (int row = 0; row < row_count; row++) {
			// Rows with both identifier and meta empty are dropped, and vm numbers only the kept
			// rows; table rows A, blank, B are stored at positions 1 and 2.
			if (!table.getIDValueAtAbsolute(row, 0).isEmpty() || !table.getIDValueAtAbsolute(row, 1).isEmpty()) {
				vm++;
				tableData.set(1, vm, table.getIDValueAtAbsolute(row, 0));
				tableData.set(2, vm, table.getIDValueAtAbsolute(row, 1));
				
				String convertRecord = table.getIDValueAtAbsolute(row, 2);
				
				if (!convertRecord.isEmpty()) {
					convertRecord = Tools.deserializeObjectFromString(convertRecord).toString();
				}
				
				EDynArray convertData = new EDynArray(convertRecord);
				for (int cRow = 1; cRow <= convertData.dcount(); cRow++) {
					EDynArray formulaValues = new EDynArray();

					// Each convert row's search value goes to attribute 3 at (vm, cRow), mirroring
					// how setImportMap reads FIELD_SEARCH.
					tableData.set(3, vm, cRow, convertData.get(cRow, 1));	
					
					// Position 1 of the convert entry is the conversion from column 2; formula
					// entries follow from position 2.
					formulaValues.set(1, convertData.get(cRow, 2));
					
					String formulaRecord = convertData.get(cRow, 3).toString();
					
					if (!formulaRecord.isEmpty()) {
						formulaRecord = Tools.deserializeObjectFromString(formulaRecord).toString();
					}
					
					// Replacing char 253 with 254 flattens the two-column formula rows into one
					// ordered list; reading starts at 2 because entry 1 is the conversion already
					// set from column 2.
					EDynArray formulaData = new EDynArray(formulaRecord.replace((char)253, (char)254));
					
					for (int fRow = 2; fRow <= formulaData.dcount(); fRow++) {
						formulaValues.set(fRow, formulaData.get(fRow));
					}					
					// The entry list is joined into one value under attribute 4, matching the
					// subvalues setImportMap splits apart.
					tableData.set(4, vm, cRow, formulaValues.lowerString(3));	
				}
			}
		}
		
		importMap.setField(PDWImportMap.FIELD_DATA, tableData.get(1));
		importMap.setField(PDWImportMap.FIELD_META, tableData.get(2));
		importMap.setField(PDWImportMap.FIELD_SEARCH, tableData.get(3));
		importMap.setField(PDWImportMap.FIELD_CONVERT, tableData.get(4));
		
		return importMap;
	}

	/**
	 * Clears the table and key labels and drops the record; the header inputs keep their values
	 * until the next setImportMap.
	 */
	public void clearDisplay() {
		table.clearValue();
		inputKey1Label.setText("");
		inputKey2Label.setText("");
		
		importMap = null;
	}

	
	/**
	 * Adds a row for each layout description not already in column 0, comparing exact strings, so
	 * running it twice adds nothing new.
	 */
	public void addAllItems() {
		
		EDynArray allValues = importMap.getField(PDWImportMap.FIELD_LAYOUT_DESC);
		int allCount = allValues.dcount(1);
		
		int tableCount = table.getRowCount();

		
		for (int pos = 1; pos <= allCount; pos++) {
			String currValue = allValues.get(1, pos).toString();
			boolean found = false;
			for (int tRow = 0; tRow < tableCount; tRow++) {
				if (currValue.equals(table.getIDValueAtAbsolute(tRow, 0)) ) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				table.addRow(new EDynArray(currValue));
			}
		}
		

		tableCount = table.getRowCount();
		
		// Defaults to row 0, so if every row already has a meta ID the first row's meta cell gets
		// selected.
		int firstEmptyMetaRow = 0;
		
		for (int tRow = 0; tRow < tableCount; tRow++) {
			if (table.getIDValueAtAbsolute(tRow, 1).toString().isEmpty()) {
				firstEmptyMetaRow = tRow;
				break;
			}
		}
		
		// With rows A(meta X), B(empty), C(empty), row 1 is selected in column 1 so the user can
		// start mapping there.
		table.selectCellAt(firstEmptyMetaRow, 1);
		
	}

	
	/**
	 * Returns the meta ID in column 1 of the selected row, or an empty string when nothing is
	 * selected.
	 */
	public String getSelectedMeta() {
		if (table.getSelectedRow() < 0) {
			return "";
		} else {
			return table.getIDValueAtAbsolute(table.getSelectedRow(), 1).toString();
		}
	}
	
	public void setInitialFocus() {
		this.inputDescription.requestFocus();
	}

	/**
	 * Never blocks a delete; it only clears any header input whose ID equals the deleted row's
	 * identifier. Clearing the primary key also clears the secondary key.
	 */
	@Override
	public boolean verifyDeleteability(int row) {
		String dataId = table.getIDValueAt(row, 0);
		
		if (inputKey1.getID().equals(dataId))  {
			inputKey1.clearValue();
			inputKey2.clearValue();
		}
		
		if (inputKey2.getID().equals(dataId)) {
			inputKey2.clearValue();
		}
		
		if (inputSheet.getID().equals(dataId)) {
			inputSheet.clearValue();
		}
		
		if (inputZone.getID().equals(dataId)) {
			inputZone.clearValue();
		}
		
		if (inputEffDate.getID().equals(dataId)) {
			inputEffDate.clearValue();
		}
		
		if (inputUM.getID().equals(dataId)) {
			inputUM.clearValue();
		}
		
		if (inputUMQty.getID().equals(dataId)) {
			inputUMQty.clearValue();
		}
		return true;
	}
}
