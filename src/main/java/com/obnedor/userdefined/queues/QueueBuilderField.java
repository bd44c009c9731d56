/*
 * Shows a queue design's header fields in an editable five-column table and moves them between the
 * table and a QueueDesign. setData spreads the design's multivalued field attributes into table
 * rows, plus per-row additional data stored under the LINKS, DICT_PROMPTS, DICT_COMMON, DICT_CONV
 * and WARN_PROMPTS keys. getData writes the non-blank rows back into the design and adds link path
 * info. While the user edits, inputValueChanged keeps the columns consistent, and it asks
 * queueBuilder for dictionary defaults, links and custom dialogs. The methods that act on the
 * selected row return early when no row is selected.
 */
package com.obnedor.userdefined.queues;

import com.obnedor.EDynArray;
import com.obnedor.files.QueueDesign;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;

/**
 * Registers itself on its own table, so cell edits arrive in inputValueChanged and row events
 * arrive in tableRowChanged.
 */
public class QueueBuilderField extends Switchable implements TableInputChangeListener, TableRowListener
{
	private QueueBuilder queueBuilder;
	private EclipseTable table;
	/**
	 * The allowed list is reset to the queue's main file by setDictValidation, and validate
	 * rebuilds it from the selected row's file on every call.
	 */
	private Validation dictValidation = new dictValidation();
	
	/**
	 * Keys for hidden per-row data kept in the table next to the visible columns. WARN_PROMPTS
	 * also drives the warning icon and tooltip on the dictionary column.
	 */
	public static final String LINKS = "LINKS";
	public static final String DICT_PROMPTS = "DICT_PROMPTS";
	public static final String DICT_COMMON = "DICT_COMMON";
	public static final String DICT_CONV = "DICT_CONV";
	public static final String WARN_PROMPTS = "WARN_PROMPTS"; 
	
	/**
	 * Zero-based table column indexes. setData and getData use positions 1 to 5 for the same
	 * columns in their arrays.
	 */
	public static final int COL_LABEL = 0;
	public static final int COL_FILE = 1;
	public static final int COL_DICT = 2;
	public static final int COL_CONVERSION = 3;
	public static final int COL_VALIDATION = 4;
	
	public QueueBuilderField(QueueBuilder queueBuilder)
	{
		this.queueBuilder = queueBuilder;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createBevelBorder(-1));
		add(createTable(), BorderLayout.CENTER);
	}
	
	private Container createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		// Only the label column has no validation. The other four columns take their validations
		// from queueBuilder or from dictValidation.
		cols[0] = TableColumnFactory.createInputTableColumn("Field Label", null, -1, true, false, 20);
		cols[1] = TableColumnFactory.createInputTableColumn("File", queueBuilder.getLinkedFileValidation(), 20, true, false, 20);
		cols[2] = TableColumnFactory.createInputTableColumn("Dictionary ID", dictValidation, 20, true, false, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("Conversion", queueBuilder.getConversionValidation(), 25, true, false, 25);
		cols[4] = TableColumnFactory.createInputTableColumn("Validation", queueBuilder.getFieldValidation(), 25, true, false, 25);
		
		// The tooltip is tied to the WARN_PROMPTS data, so it appears on rows where setData or a
		// dictionary edit stored a warning value.
		EToolTipCondition tip = new EToolTipCondition("columnPromptWarning", WARN_PROMPTS);
		tip.setToolTipOnAnyMatch("WARNING! Column Prompts!");  
		cols[COL_DICT].installFieldIcon(new AddlDataFieldIcon("images/application_error.png", WARN_PROMPTS));
		cols[COL_DICT].addToolTipCondition(tip);
		
		table = new EclipseTable(cols);
		table.setToolTipEnabled(true);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setEnterToTabMap();
		table.setHelpID("fieldsTable");

		// queueBuilder is given as the handler for every popup entry.
		table.addPopupItem("Header Field Link ID", queueBuilder);
		table.addPopupItem("Header Field Prompts", queueBuilder);
		table.addPopupItem("Header Field Dictionary Prompts", queueBuilder);
		table.addPopupItem("Header Field Custom Validation", queueBuilder);
		table.addPopupItem("Header Fields Per Row", queueBuilder);		
		
		queueBuilder.addViewOnlyComponent(table);	
		queueBuilder.addIDOnlyComponent(table);
		
		return (table.getScrollContainer());
	}
	
	/**
	 * Dictionary validation is pointed at the queue's main file before any rows load.
	 */
	public void setData(QueueDesign design)
	{
		String file = design.getField(QueueDesign.QUEUE_FILE).toString();
		setDictValidation(file);
		
		String dict_id = "";
		EDynArray tableData = new EDynArray();
		EDynArray links = new EDynArray();
		EDynArray warnPrompts = new EDynArray();
		EDynArray dictPrompts = new EDynArray();
		EDynArray dictCommon = new EDynArray();
		EDynArray dictConvs = new EDynArray();
		
		//Load fields
		int field_count = design.getField(QueueDesign.FIELD_DICT).dcount(1);
		for (int row=1; row<=field_count; row++) 
		{
			dict_id = design.getField(QueueDesign.FIELD_DICT).toString(1,row);
			tableData.set(row, 1, design.getField(QueueDesign.FIELD_LABEL).toString(1,row));
			tableData.set(row, 2, design.getField(QueueDesign.FIELD_FILE).toString(1,row));
			tableData.set(row, 3, dict_id);
			tableData.set(row, 4, design.getField(QueueDesign.FIELD_CONVERSION).toString(1,row));
			tableData.set(row, 5, design.getField(QueueDesign.FIELD_VALIDATION).toString(1,row));
			links.set(row, design.getField(QueueDesign.FIELD_LINK_IDS).toString(1,row));
			dictPrompts.set(row, design.getField(QueueDesign.FIELD_DICT_PROMPTS).toString(1,row));
			dictCommon.set(row, design.getField(QueueDesign.FIELD_DICT_COMMON).toString(1,row));
			dictConvs.set(row, design.getField(QueueDesign.FIELD_DICT_CONV).toString(1,row));
			
			if (!file.isEmpty() && !dict_id.isEmpty() && !dictPrompts.get(row).toString().replace('\u00FC', ' ').trim().isEmpty())
				warnPrompts.set(row, dict_id);
		}
		
		// The keys and addl arrays are parallel, so each key must sit at the same index as its
		// data array.
		Object[] keys = {LINKS, DICT_PROMPTS, DICT_COMMON, DICT_CONV, WARN_PROMPTS};
		Object[] addl = {links, dictPrompts, dictCommon, dictConvs, warnPrompts}; 
		
		table.setData(tableData, true, keys, addl);
	}
	
	/**
	 * vm counts only the kept rows, so the saved values are compacted. If table rows 0, 1 and 2
	 * exist and row 1 is blank, row 0 becomes value 1 and row 2 becomes value 2. WARN_PROMPTS is
	 * not saved, because setData recomputes it.
	 */
	public QueueDesign getData(QueueDesign design)
	{
		EDynArray tableData = new EDynArray();
		EDynArray addl;
		int vm = 0;
			
		int row_count = table.getRowCount();
		for (int row=0; row<row_count; row++)
		{
			//ignore rows that are totally blank
			if (table.getIDValueAtAbsolute(row, COL_LABEL).isEmpty() && table.getIDValueAtAbsolute(row, COL_DICT).isEmpty())
				continue;

			vm++;
			tableData.set(1, vm, table.getIDValueAtAbsolute(row, COL_LABEL));
			tableData.set(2, vm, table.getIDValueAtAbsolute(row, COL_FILE));
			tableData.set(3, vm, table.getIDValueAtAbsolute(row, COL_DICT));
			tableData.set(4, vm, table.getIDValueAtAbsolute(row, COL_CONVERSION));
			tableData.set(5, vm, table.getIDValueAtAbsolute(row, COL_VALIDATION));
			
			// LINKS is stored as a string, while the prompt, common and conversion data are set as
			// arrays. A missing entry leaves that value position unset.
			addl =  table.getAdditionalData(LINKS, row);
			if (addl != null)
				tableData.set(6, vm, addl.toString());
			
			addl =  table.getAdditionalData(DICT_PROMPTS, row);
			if (addl != null)
				tableData.set(7, vm, addl);
			
			addl =  table.getAdditionalData(DICT_COMMON, row);
			if (addl != null)
				tableData.set(8, vm, addl);

			addl =  table.getAdditionalData(DICT_CONV, row);
			if (addl != null)
				tableData.set(9, vm, addl);
		}
		
        //Set values into design
		design.setField(QueueDesign.FIELD_LABEL, tableData.get(1));
		design.setField(QueueDesign.FIELD_FILE, tableData.get(2));
		design.setField(QueueDesign.FIELD_DICT, tableData.get(3));
		design.setField(QueueDesign.FIELD_CONVERSION, tableData.get(4));
		design.setField(QueueDesign.FIELD_VALIDATION, tableData.get(5));
		design.setField(QueueDesign.FIELD_LINK_IDS, tableData.get(6));
		design.setField(QueueDesign.FIELD_DICT_PROMPTS, tableData.get(7));
		design.setField(QueueDesign.FIELD_DICT_COMMON, tableData.get(8));
		design.setField(QueueDesign.FIELD_DICT_CONV, tableData.get(9));
		// Path info is read directly from the table rather than from tableData.
		design.setField(QueueDesign.FIELD_PATH_INFO, getPathInfo());
		
		return design;
	}
	
	public EDynArray getPathInfo()
	{
		String mainFile = queueBuilder.getFileName();
		
		EDynArray linkInfo = new EDynArray();
		int cnt = table.getRowCount();
		for (int row=0; row<cnt; row++)
		{
			String file = table.getIDValueAtAbsolute(row, COL_FILE);
			String dict = table.getIDValueAtAbsolute(row, COL_DICT);
			if (dict.isEmpty() || file.equals(mainFile))
				continue;
			
			String linkID = "";
			EDynArray addl =  table.getAdditionalData(LINKS, row);
			if (addl != null)
			{
				linkID = addl.toString();	
			}
			
			linkInfo.insert(1, row+1, 1, mainFile + "\u00fb" + file);
			linkInfo.insert(1, row+1, 2, linkID + "\u00fb" + dict);
		}
		
		return linkInfo;
	}
	
	public void clearDisplay()
	{
		table.clearTable();
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		int row = evt.getRow();
		int col = evt.getColumn();
		String new_val = evt.getNewID();
		String old_val = evt.getOldID();
		
		// An edit that leaves the ID unchanged is ignored and does not mark the design changed.
		if (new_val.equals(old_val))
			return;
		
		// Changing the file clears the dictionary, the conversion, the validation and all
		// additional data. A link is then requested only for a non-empty file that differs from
		// the queue's main file.
		if (col == COL_FILE)
		{
			table.setValueAtAbsolute("", row, COL_DICT, false);
			table.setValueAtAbsolute("", row, COL_CONVERSION, false);
			table.setValueAtAbsolute("", row, COL_VALIDATION, false);
			table.setAdditionalData(LINKS, "", row); 
			table.setAdditionalData(DICT_PROMPTS, "", row);
			table.setAdditionalData(DICT_COMMON, "", row);
			table.setAdditionalData(DICT_CONV, "", row);
			table.setAdditionalData(WARN_PROMPTS, "", row);
			if (!new_val.isEmpty() && !new_val.equals(queueBuilder.getFileName()))
			{
				String selLink = queueBuilder.getSelectLink(new_val, false);
				table.setAdditionalData(LINKS, selLink, row);
			}
		}
		else if (col == COL_DICT)
		{
			// A duplicate restores the previous ID and returns before markChanged.
			if (duplicateDictID(row, new_val))
			{
				table.setValueAtAbsolute(old_val, row, COL_DICT, false);
				return;
			}
			
			// When the file cell is empty, this falls back to the queue's main file, and that
			// fallback is then written into the file column.
			String fileName = getFileName(row);
			// The defaults are read by position: 1 is the label, 3 the conversion data, 4 the
			// conversion, 5 the validation, 6 the prompts and 7 the warning. The label is filled
			// only when it is empty, so a typed label survives, and DICT_COMMON is reset.
			EDynArray defaultVals = queueBuilder.getDictDefaults(fileName, new_val, "Field");
			
			if (table.getIDValueAtAbsolute(row, COL_LABEL).isEmpty())
				table.setValueAtAbsolute(defaultVals.toString(1), row, COL_LABEL, false);
			if (table.getIDValueAtAbsolute(row, COL_FILE).isEmpty())
				table.setValueAtAbsolute(fileName, row, COL_FILE, false);
			
			table.setValueAtAbsolute(defaultVals.toString(4), row, COL_CONVERSION, false);
			table.setValueAtAbsolute(defaultVals.toString(5), row, COL_VALIDATION, false);
			table.setAdditionalData(DICT_PROMPTS, defaultVals.toString(6), row);
			table.setAdditionalData(DICT_COMMON, "", row);
			table.setAdditionalData(DICT_CONV, defaultVals.toString(3), row);
			table.setAdditionalData(WARN_PROMPTS, defaultVals.toString(7), row);
		}
		else if (col == COL_CONVERSION && new_val.equals("<Custom>"))
		{
			// The "<Custom>" choice is replaced by the display text that queueBuilder builds from
			// the previous conversion.
			String display = queueBuilder.getCustomConversion(old_val);
			table.setValueAtAbsolute(display, row, col, false);
		}
		else if (col == COL_VALIDATION && new_val.equals("<Custom>"))
		{
			updateCustomValidation(old_val);
		}
		
		queueBuilder.markChanged();
	}
	
	/**
	 * Passes an empty old value, so the current validation cell is used as the dialog's starting
	 * value.
	 */
	public void updateCustomValidation()
	{		
		updateCustomValidation("");
	}
	
	/**
	 * Acts on the selected row, not on an event row. Without a dictionary ID it shows a message
	 * and puts old_val back into the validation cell.
	 */
	public void updateCustomValidation(String old_val)
	{		
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		
		String dictID = table.getIDValueAtAbsolute(row, COL_DICT).toString();
		if (dictID.isEmpty())
		{
		    queueBuilder.showMessage("First enter a valid Dictionary!");
		    table.setValueAtAbsolute(old_val, row, COL_VALIDATION, false);
			return;
		}
		
		if (old_val.isEmpty())
		{
			old_val = table.getIDValueAtAbsolute(row, COL_VALIDATION);
		}
		
		String new_val = queueBuilder.getCustomValidation("Header Field Custom Validation for Dictionary " + dictID, old_val);
		table.setValueAtAbsolute(new_val, row, COL_VALIDATION, false);
	}
	
	@Override
	public void tableRowChanged(TableRowEvent evt)
	{
		// Only row events of type 1 mark the design changed.
		if (evt.getType() == 1)
			queueBuilder.markChanged();
	}
	
	
	////////////////////////// Dictionary ///////////////////////////////
	public class dictValidation extends Validation
	{
		/**
		 * A non-static inner class, because validate reads the enclosing table.
		 */
		public dictValidation()
		{
			super("", "MCU");
		}			
		
		@Override
		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			int row = table.getSelectedRow();
			String file = table.getIDValueAtAbsolute(row, COL_FILE);
			
			EDynArray validDicts = getValidDictionaries(file);
			// The dictionary array is turned into a string and used as the validation list before
			// the normal check runs.
			super.setValidationString(validDicts + "");
			return super.validate(field, word, help, validation_mode);
		}
	};
	
	public EDynArray getValidDictionaries(String file)
	{
		return queueBuilder.getValidDictionaries(file, "D");
	}
	
	public void setDictValidation(String file)
	{
		dictValidation.setValidationString(getValidDictionaries(file) + "");
	}
	////////////////////////// End Dictionary //////////////////////
	
	
	public boolean hasData()
	{
		int cnt = table.getRowCount();
		for (int row=0; row<cnt; row++)
		{
			if (!table.getIDValueAtAbsolute(row, COL_FILE).isEmpty())
				return true;
		}
		
		return false;
	}
	
	public void setTableFocus()
	{
		table.requestFocus();
	}
	
	/**
	 * Returns the selected row's file, or the main file when that cell is empty. With no selection
	 * it returns an empty string.
	 */
	public String getSelectedFile()
	{
		int row = table.getSelectedRow();
		if (row > -1)
		{
			return (getFileName(row));
		}
		else
			return "";
	}
	
	public void setSelectLink(String selLink)
	{
		int row = table.getSelectedRow();
		if (row > -1)
			table.setAdditionalData(LINKS, selLink, row);
	}
	
	public void updateDictCommon()
	{
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		
		EDynArray prompts = new EDynArray(table.getAdditionalData(DICT_PROMPTS, row));
		// The stored common data is raised before it is passed to the dialog, and the dialog's
		// result is lowered before it is stored back on the row.
		EDynArray dictCommon = new EDynArray(table.getAdditionalData(DICT_COMMON, row)).raise(1);
		String title = "Header Field Prompts - " + table.getIDValueAtAbsolute(row, COL_DICT).toString();
		dictCommon = queueBuilder.getDictCommon(prompts, dictCommon, title).lower(1);
		
		table.setAdditionalData(DICT_COMMON, dictCommon, row);
	}
	
	public void updateMultiDictCommon()
	{
		// Reads every row's prompts and common data, then builds dictIDs at value row+1 so they
		// line up with table row indexes.
		EDynArray prompts = new EDynArray(table.getAdditionalData(DICT_PROMPTS));
		EDynArray dictCommon = new EDynArray(table.getAdditionalData(DICT_COMMON));
		EDynArray dictIDs = new EDynArray();
		
		//set in dictIDs
		int rowCnt = table.getRowCount();
		for (int row=0; row<rowCnt; row++)
		{
			dictIDs.set(row+1, table.getIDValueAtAbsolute(row, COL_DICT));
		}
		
		dictCommon = queueBuilder.getMultiDictCommon(prompts, dictCommon, dictIDs, "Header Field Prompts");
		
		// The result's value row+1 is written back to table row row, so the order of its values
		// must follow the table's row order.
		for (int row=0; row<rowCnt; row++)
		{
			table.setAdditionalData(DICT_COMMON, dictCommon.get(row+1), row);
		}
	}
	
	private String getFileName(int row)
	{
		String fileName = table.getIDValueAtAbsolute(row, COL_FILE).toString();
		if (fileName.isEmpty())
			fileName = queueBuilder.getFileName();
		
		return fileName;
	}
	
	/**
	 * Rows are compared by file, after the main-file fallback, and by dictionary ID. A row with an
	 * empty file and a row naming the main file clash if their IDs match. Empty IDs never count as
	 * duplicates. The error message reports the other row as a 1-based number.
	 */
	private boolean duplicateDictID(int currentRow, String currentDictID)
	{			
		if (currentDictID.isEmpty())
			return false;
		
		String currentFileName = getFileName(currentRow);
		
		int cnt = table.getRowCount();
		for (int row=0; row<cnt; row++)
		{
			if (row == currentRow)
				continue;
			
			String dictID = table.getIDValueAtAbsolute(row, COL_DICT);
			if (dictID.isEmpty())
				continue;
			
			String fileName = getFileName(row);
			if (currentFileName.equals(fileName) && currentDictID.equals(dictID))
			{
				queueBuilder.displayError("Duplicate File and Dictionary ID found on row " + (row+1));
				return true;
			}
		}
		
		return false;
	}
}
