package com.obnedor.userdefined.queues;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.QueueDesign;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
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
 <p>The <code>QueueBuilderColumn</code> class contains a single Table designed to fit in a Column of the Queue Builder Switcher.
 It contains methods for displaying and transferring data from the 
 {@link com.obnedor.files.QueueDesign QueueDesign} to the table.
 </p>
 **/
public class QueueBuilderColumn extends Switchable implements TableInputChangeListener, TableRowListener {
    
    /**
     <p>Default constructor</p>
     @param queueBuilder reference to the queue builder that contains the Column.
     **/
    public QueueBuilderColumn(QueueBuilder queueBuilder) {
        // The builder must be stored first, because createTable() asks it for the File, Conversion
        // and Validation rules and registers the table with it.
        this.queueBuilder = queueBuilder;
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(-1));
        add(createTable(), BorderLayout.CENTER);
    }
    
    /**
     <p>This method creates the table and it's columns.</p>
     @return container - the table with the scroll panel added.
     **/
    private Container createTable() {
        // Each column goes in at its COL_ index, so the table's column order follows those
        // constants. All six slots must be filled before the EclipseTable is built.
        cols[COL_LABEL] = TableColumnFactory.createInputTableColumn("Column Heading", null, -1, true, false, 20);
        cols[COL_FILE] = TableColumnFactory.createInputTableColumn("File", queueBuilder.getLinkedFileValidation(), 20, true, false, 20);
        // dictValidation is set by its field initializer, which runs before this constructor body,
        // so it is not null here.
        cols[COL_DICT] = TableColumnFactory.createInputTableColumn("Dictionary ID", dictValidation, 20, true, false, 20);
        cols[COL_CONVERSION] = TableColumnFactory.createInputTableColumn("Conversion", queueBuilder.getConversionValidation(), 25, true, false, 25);
        cols[COL_VALIDATION] = TableColumnFactory.createInputTableColumn("Validation", queueBuilder.getFieldValidation(), 23, true, false, 23);
        cols[COL_EDITABLE] = TableColumnFactory.createCheckBoxColumn("Editable", 8);
        // The warning tooltip and the icon below both key on the row's WARN_PROMPTS data. setData
        // and a Dictionary entry fill that data only when the dictionary has prompts.
        EToolTipCondition tip = new EToolTipCondition("columnPromptWarning", WARN_PROMPTS);
        tip.setToolTipOnAnyMatch("WARNING! Column Prompts!");
        cols[COL_DICT].installFieldIcon(new AddlDataFieldIcon("images/application_error.png", WARN_PROMPTS));
        cols[COL_DICT].addToolTipCondition(tip);
        // The table is built only after every column, icon and tooltip is in place.
        table = new EclipseTable(cols);
        table.setToolTipEnabled(true);
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEnterToTabMap();
        table.setHelpID("queueTable");
        table.addPopupItem("Column Link ID", queueBuilder);
        table.addPopupItem("Column Prompts", queueBuilder);
        table.addPopupItem("Column Dictionary Prompts", queueBuilder);
        table.addPopupItem("Column Custom Validation", queueBuilder);
        table.addPopupItem("Column Sort", queueBuilder);
        table.addPopupItem("Column Update From", queueBuilder);
        // The builder is given the table so it can switch it to view-only or ID-only mode along
        // with its other components.
        queueBuilder.addViewOnlyComponent(table);
        queueBuilder.addIDOnlyComponent(table);
        return table.getScrollContainer();
    }
    
    /**
     <p>Loads the column data of a design into the table.</p>
     @param design pointer to the custom design.
     **/
    public void setData(QueueDesign design) {
        String queueFile = design.getField(QueueDesign.QUEUE_FILE).toString();
        // The Dictionary list is loaded from the queue file before any rows are loaded.
        setDictValidation(queueFile);
        String file_id = "";
        String dict_id = "";
        EDynArray tableData = new EDynArray();
        EDynArray links = new EDynArray();
        EDynArray dictConvs = new EDynArray();
        EDynArray warnPrompts = new EDynArray();
        EDynArray dictPrompts = new EDynArray();
        EDynArray dictCommon = new EDynArray();
        EDynArray allowEdit = new EDynArray();
        EDynArray updateFrom = new EDynArray();
        EDynArray allowMV = new EDynArray();
        // The row count comes from the values in COLUMN_DICT. Every other column field is read at
        // the same 1-based value position, so all of those fields line up with it.
        int field_count = design.getField(QueueDesign.COLUMN_DICT).dcount(1);
        for (int row = 1; row <= field_count; row++) {
            dict_id = design.getField(QueueDesign.COLUMN_DICT).toString(1, row);
            file_id = design.getField(QueueDesign.COLUMN_FILE).toString(1, row);
            // The queue file is used in place of a blank File only for the lookups below. The File
            // cell itself still gets the raw, possibly blank value, so a blank File stays blank on
            // screen.
            if (file_id.isEmpty()) {
                file_id = queueFile;
            }
            tableData.set(row, 1, design.getField(QueueDesign.COLUMN_LABEL).toString(1, row));
            tableData.set(row, 2, design.getField(QueueDesign.COLUMN_FILE).toString(1, row));
            tableData.set(row, 3, dict_id);
            tableData.set(row, 4, design.getField(QueueDesign.COLUMN_CONVERSION).toString(1, row));
            tableData.set(row, 5, design.getField(QueueDesign.COLUMN_VALIDATION).toString(1, row));
            tableData.set(row, 6, design.getField(QueueDesign.COLUMN_EDITABLE).toString(1, row));
            links.set(row, design.getField(QueueDesign.COLUMN_LINK_IDS).toString(1, row));
            dictPrompts.set(row, design.getField(QueueDesign.COLUMN_DICT_PROMPTS).toString(1, row));
            dictCommon.set(row, design.getField(QueueDesign.COLUMN_DICT_COMMON).toString(1, row));
            dictConvs.set(row, design.getField(QueueDesign.COLUMN_DICT_CONV).toString(1, row));
            updateFrom.set(row, design.getField(QueueDesign.COLUMN_UPDATE_FROM).toString(1, row));
            allowMV.set(row, design.getField(QueueDesign.COLUMN_ALLOW_MV_UPD).toString(1, row));
            // A row with no dictionary gets no prompt warning and no ALLOW_EDIT value.
            if (!file_id.isEmpty() && !dict_id.isEmpty()) {
                if (!dictPrompts.get(row).toString().replace('\u00fc', ' ').trim().isEmpty()) {
                    warnPrompts.set(row, dict_id);
                }
                // The record key is file and dictionary joined by "~", for example "ORDERS~AMT".
                // If no record is found, the row's ALLOW_EDIT stays unset.
                EDynArray editOK = Tools.readRecord("EDICT", file_id + "~" + dict_id, 14);
                if (editOK != null) {
                    allowEdit.set(row, editOK.get(1, 1));
                }
            }
        }
        // keys and addl are matched by position, so both arrays must list the data sets in the
        // same order.
        Object keys[] = { LINKS, DICT_PROMPTS, DICT_COMMON, DICT_CONV, WARN_PROMPTS, ALLOW_EDIT, UPDATE_FROM, ALLOW_MV_UPD };
        Object addl[] = { links, dictPrompts, dictCommon, dictConvs, warnPrompts, allowEdit, updateFrom, allowMV };
        table.setData(tableData, true, keys, addl);
    }
    
    /**
     <p>Retrieves data from the table</p>
     @param design - pointer to the custom design
     @return QueueDesign - the design updated with the table data
     **/
    public QueueDesign getData(QueueDesign design) {
        EDynArray tableData = new EDynArray();
        int row_count = table.getRowCount();
        // Ignore any rows that have a blank Column Heading AND Dictionary
        int vm = 0;
        for (int row = 0; row < row_count; row++) {
            // A row is kept if it has a Column Heading or a Dictionary. vm renumbers the kept
            // rows, so five rows with rows 2 and 4 blank are saved as values 1 to 3.
            if (!table.getIDValueAtAbsolute(row, COL_LABEL).isEmpty() || !table.getIDValueAtAbsolute(row, COL_DICT).isEmpty()) {
                vm++;
                // This array is indexed field first, then value. setData builds it the other way
                // round, row first.
                tableData.set(1, vm, table.getIDValueAtAbsolute(row, COL_LABEL));                                        
                tableData.set(2, vm, table.getIDValueAtAbsolute(row, COL_FILE));                        
                tableData.set(3, vm, table.getIDValueAtAbsolute(row, COL_DICT));
                tableData.set(4, vm, table.getIDValueAtAbsolute(row, COL_CONVERSION));
                tableData.set(5, vm, table.getIDValueAtAbsolute(row, COL_VALIDATION));
                tableData.set(6, vm, table.getIDValueAtAbsolute(row, COL_EDITABLE));
                // WARN_PROMPTS and ALLOW_EDIT are not written back. setData and Dictionary entry
                // rebuild them from the dictionary.
                EDynArray addl = table.getAdditionalData(LINKS, row);
                if (addl != null) {
                    tableData.set(7, vm, addl.toString());
                }
                addl = table.getAdditionalData(DICT_PROMPTS, row);
                if (addl != null) {
                    tableData.set(8, vm, addl);
                }
                addl = table.getAdditionalData(DICT_COMMON, row);
                if (addl != null) {
                    tableData.set(9, vm, addl);
                }
                addl = table.getAdditionalData(DICT_CONV, row);
                if (addl != null) {
                    tableData.set(10, vm, addl);
                }
                addl = table.getAdditionalData(UPDATE_FROM, row);
                if (addl != null) {
                    tableData.set(11, vm, addl);
                }
                addl = table.getAdditionalData(ALLOW_MV_UPD, row);
                if (addl != null) {
                    tableData.set(12, vm, addl);
                }
            }
        }
        design.setField(QueueDesign.COLUMN_LABEL, tableData.get(1));
        design.setField(QueueDesign.COLUMN_FILE, tableData.get(2));
        design.setField(QueueDesign.COLUMN_DICT, tableData.get(3));
        design.setField(QueueDesign.COLUMN_CONVERSION, tableData.get(4));
        design.setField(QueueDesign.COLUMN_VALIDATION, tableData.get(5));
        design.setField(QueueDesign.COLUMN_EDITABLE, tableData.get(6));
        design.setField(QueueDesign.COLUMN_LINK_IDS, tableData.get(7));
        design.setField(QueueDesign.COLUMN_DICT_PROMPTS, tableData.get(8));
        design.setField(QueueDesign.COLUMN_DICT_COMMON, tableData.get(9));
        design.setField(QueueDesign.COLUMN_DICT_CONV, tableData.get(10));
        design.setField(QueueDesign.COLUMN_UPDATE_FROM, tableData.get(11));
        design.setField(QueueDesign.COLUMN_ALLOW_MV_UPD, tableData.get(12));
        design.setField(QueueDesign.COLUMN_PATH_INFO, getPathInfo());
        return design;
    }
    
    /**
     <p>Gets the data required to update the QueueDesign PATH_INFO array.</p>
     @return link path data for columns taken from files other than the main file.
     **/
    public EDynArray getPathInfo() {
        String mainFile = queueBuilder.getFileName();
        EDynArray linkInfo = new EDynArray();
        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++) {
            String file = table.getIDValueAtAbsolute(row, COL_FILE);
            String dict = table.getIDValueAtAbsolute(row, COL_DICT);
            // Columns from the main file need no path. A blank File does not equal the main file
            // name, so a row with a dictionary but no file is still included, with an empty file.
            if (!dict.isEmpty() && !file.equals(mainFile)) {
                String linkID = "";
                EDynArray addl = table.getAdditionalData(LINKS, row);
                if (addl != null) {
                    linkID = addl.toString();
                }
                linkInfo.insert(1, row + 1, 1, mainFile + "\u00fb" + file);
                linkInfo.insert(1, row + 1, 2, linkID + "\u00fb" + dict);
            }
        }
        return linkInfo;
    }
    
    /**
     <p>Clears the display.</p>
     **/
    public void clearDisplay() {
        table.clearTable();
    }
    
    /**
     <p>Validates the value entered on the File, Dictionary, Conversion, Validation and Editable columns.
     When a dictionary is entered we then populate the remaining column fields with its defaults.</p>
     @param evt event indicating some change occurred in the input fields on the table.
     **/
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        String new_val = evt.getNewID();
        String old_val = evt.getOldID();
        // An edit that leaves the value unchanged returns here, so it clears nothing and does not
        // mark the design as changed.
        if (new_val.equals(old_val)) {
            return;
        }
        // A new file makes the dictionary and everything taken from it stale, so all of it is
        // reset, including the link.
        if (col == COL_FILE) {
            // If user enters a file then clear the remaining columns
            table.setValueAtAbsolute("", row, COL_DICT, false);
            table.setValueAtAbsolute("", row, COL_CONVERSION, false);
            table.setValueAtAbsolute("", row, COL_VALIDATION, false);
            table.setValueAtAbsolute("", row, COL_EDITABLE, false);
            table.setAdditionalData(LINKS, "", row);
            table.setAdditionalData(DICT_PROMPTS, "", row);
            table.setAdditionalData(DICT_COMMON, "", row);
            table.setAdditionalData(DICT_CONV, "", row);
            table.setAdditionalData(WARN_PROMPTS, "", row);
            table.setAdditionalData(ALLOW_EDIT, "", row);
            table.setAdditionalData(UPDATE_FROM, "", row);
            table.setAdditionalData(ALLOW_MV_UPD, "", row);
            // A link is only needed when the row's file differs from the queue file. It is looked
            // up after LINKS was cleared above.
            if (!new_val.isEmpty() && !new_val.equals(queueBuilder.getFileName())) {
                String selLink = queueBuilder.getSelectLink(new_val, false);
                table.setAdditionalData(LINKS, selLink, row);
            }
        } else if (col == COL_DICT) {
            // Defaults come from the row's file, or from the queue file when File is blank.
            String fileName = getFileName(row);
            EDynArray defaultVals = queueBuilder.getDictDefaults(fileName, new_val, "Column");
            // A heading the user typed is kept. The default is used only when the heading is
            // empty.
            if (table.getIDValueAtAbsolute(row, COL_LABEL).isEmpty()) {
                table.setValueAtAbsolute(defaultVals.toString(1), row, COL_LABEL, false);
            }
            if (table.getIDValueAtAbsolute(row, COL_FILE).isEmpty()) {
                table.setValueAtAbsolute(fileName, row, COL_FILE, false);
            }
            // Conversion and Validation are always replaced with the dictionary defaults.
            // defaultVals field 4 is the conversion, field 5 the validation, and fields 3 and 6 to
            // 9 feed the hidden data.
            table.setValueAtAbsolute(defaultVals.toString(4), row, COL_CONVERSION, false);
            table.setValueAtAbsolute(defaultVals.toString(5), row, COL_VALIDATION, false);
            table.setValueAtAbsolute("", row, COL_EDITABLE, false);
            table.setAdditionalData(DICT_PROMPTS, defaultVals.toString(6), row);
            table.setAdditionalData(DICT_COMMON, "", row);
            table.setAdditionalData(DICT_CONV, defaultVals.toString(3), row);
            table.setAdditionalData(WARN_PROMPTS, defaultVals.toString(7), row);
            table.setAdditionalData(ALLOW_EDIT, defaultVals.toString(8), row);
            table.setAdditionalData(ALLOW_MV_UPD, defaultVals.toString(9), row);
            // The old dictionary no longer appears in this row, so any column updating from it is
            // offered removal.
            removeUpdateFrom(old_val);
        } else if (col == COL_CONVERSION) {
            // "<Custom>" only opens the builder's editor, which starts from the previous value.
            // The cell then shows whatever that editor returns.
            if (new_val.equals("<Custom>")) {
                String display = queueBuilder.getCustomConversion(old_val);
                table.setValueAtAbsolute(display, row, col, false);
            }
            // A changed Conversion can break an Update From pairing, which needs both columns to
            // match.
            checkUpdateFrom(row);
        } else if (col == COL_VALIDATION) {
            if (new_val.equals("<Custom>")) {
                updateCustomValidation(old_val);
            }
            checkUpdateFrom(row);
        } else if (col == COL_EDITABLE) {
            // Editable can only be ticked when the dictionary's ALLOW_EDIT is true. Otherwise the
            // tick is undone and a message is shown.
            if (new_val.equals("1") && !table.getAdditionalData(ALLOW_EDIT, row).toBoolean()) {
                queueBuilder.showMessage("Dictionary " + table.getIDValueAtAbsolute(row, COL_DICT) + " does not allow updating.");
                table.setValueAtAbsolute("", row, col, false);
            }
        }
        // Every edit that changes a value reaches this point and marks the design as changed.
        queueBuilder.markChanged();
    }
    
    /**
     <p>When a row is deleted, removes its dictionary from the Column Sort and Update From options.</p>
     @param evt data specific to the table row that changed.
     **/
    @Override
    public void tableRowChanged(TableRowEvent evt) {
        // Only type 1 events are handled. The dictionary is read from the event's row data rather
        // than from the table.
        if (evt.getType() == 1) {
            queueBuilder.markChanged();
            String dictID = evt.getRowData().get(1, COL_DICT + 1).toString();
            queueBuilder.removeSortID(dictID);
            removeUpdateFrom(dictID);
        }
    }
    
    /**
     <p>Gets the file of a row, falling back to the queue file when the row has no file.</p>
     @param row the row number.
     @return the file name for the row.
     **/
    private String getFileName(int row) {
        String fileName = table.getIDValueAtAbsolute(row, COL_FILE).toString();
        if (fileName.isEmpty()) {
            fileName = queueBuilder.getFileName();
        }
        return fileName;
    }
    
    /**
     <p>Gives the table the focus.</p>
     **/
    public void setTableFocus() {
        table.requestFocus();
    }
    
    /**
     @category input validation
     **/
    public class dictValidation extends DataValidation {
        public dictValidation() {
            super("");
        }
        
        @Override
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
            // Reload the dictionary list for the file of the selected row
            int row = table.getSelectedRow();
            String file = table.getIDValueAtAbsolute(row, COL_FILE);
            EDynArray validDicts = getValidDictionaries(file);
            setDataList(validDicts, validDicts);
            // Help is always passed as false, whatever the caller asked for.
            return super.validate(field, word, false, validation_mode);
        }
    }
    
    /**
     <p>Retrieves a list of valid dictionaries for a given file.</p>
     @param file the file we're getting the dictionaries for.
     **/
    public EDynArray getValidDictionaries(String file) {
        return queueBuilder.getValidDictionaries(file, "D");
    }
    
    /**
     <p>Sets the list of valid dictionaries for the table column.</p>
     @param file selected file.
     **/
    public void setDictValidation(String file) {
        // The empty-string concatenation turns the dictionary list into the validation string.
        dictValidation.setValidationString("" + getValidDictionaries(file));
    }
    
    /**
     <p>Indicates if any column data exists in the table.</p>
     @return whether there is data on the column.
     **/
    public boolean hasData() {
        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++) {
            // Only the File column is checked, so a row with just a heading counts as having no
            // data.
            if (!table.getIDValueAtAbsolute(row, COL_FILE).isEmpty()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     <p>This method sets whether the Editable column can be edited.
     This is applicable for View Only Designs.</p>
     @param editable true if the column can be edited, false if it is view only.
     **/
    public void setEditableColumn(boolean editable) {
        cols[COL_EDITABLE].setEditable(editable);
    }
    
    /**
     <p>Gets the column file name for the selected table row.</p>
     @return File name for the selected row.
     **/
    public String getSelectedFile() {
        int row = table.getSelectedRow();
        if (row > -1) {
            return getFileName(row);
        }
        return "";
    }
    
    /**
     <p>Sets the linkID for the selected table row.</p>
     @param selLink the full select link field.
     **/
    public void setSelectLink(String selLink) {
        int row = table.getSelectedRow();
        if (row > -1) {
            table.setAdditionalData(LINKS, selLink, row);
        }
    }
    
    /**
     <p>Updates the multi-valued column for Dictionary Common.</p>
     **/
    public void updateDictCommon() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        EDynArray prompts = new EDynArray(table.getAdditionalData(DICT_PROMPTS, row));
        // The stored data is raised one level for the dialog and lowered again before it is
        // stored, so the stored form stays the same.
        EDynArray dictCommon = new EDynArray(table.getAdditionalData(DICT_COMMON, row)).raise(1);
        String title = "Column Prompts - " + table.getIDValueAtAbsolute(row, COL_DICT).toString();
        dictCommon = queueBuilder.getDictCommon(prompts, dictCommon, title).lower(1);
        table.setAdditionalData(DICT_COMMON, dictCommon, row);
    }
    
    /**
     <p>Updates the multi-valued column for Dictionary Common for all columns at once.</p>
     **/
    public void updateMultiDictCommon() {
        // These hold DICT_PROMPTS and DICT_COMMON for the whole table, not for one row.
        EDynArray prompts = new EDynArray(table.getAdditionalData(DICT_PROMPTS));
        EDynArray dictCommon = new EDynArray(table.getAdditionalData(DICT_COMMON));
        EDynArray dictIDs = new EDynArray();
        int rowCnt = table.getRowCount();
        for (int row = 0; row < rowCnt; row++) {
            // Dictionary IDs go at position row + 1, so value N belongs to table row N - 1. The
            // results are read back the same way below.
            dictIDs.set(row + 1, table.getIDValueAtAbsolute(row, COL_DICT));
        }
        dictCommon = queueBuilder.getMultiDictCommon(prompts, dictCommon, dictIDs, "Column Prompts");
        for (int row = 0; row < rowCnt; row++) {
            table.setAdditionalData(DICT_COMMON, dictCommon.get(row + 1), row);
        }
    }

    /**
     <p>Updates the custom validation for this column.</p>
     **/
    public void updateCustomValidation() {
        updateCustomValidation("");
    }
    
    /**
     <p>Updates the custom validation for this column.</p>
     @param old_val the previous field value before editing.
     **/
    public void updateCustomValidation(String old_val) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        String dictID = table.getIDValueAtAbsolute(row, COL_DICT).toString();
        if (dictID.isEmpty()) {
            queueBuilder.showMessage("First enter a valid Dictionary!");
            table.setValueAtAbsolute(old_val, row, COL_VALIDATION, false);
            return;
        }
        // The no-argument overload passes "", so editing starts from the current Validation cell.
        if (old_val.isEmpty()) {
            old_val = table.getIDValueAtAbsolute(row, COL_VALIDATION);
        }
        String new_val = queueBuilder.getCustomValidation("Column Custom Validation for Dictionary " + dictID, old_val);
        table.setValueAtAbsolute(new_val, row, COL_VALIDATION, false);
    }
    
    /**
     <p>Prompts the user to allow/update a dictionary using another dictionary's value entry feature.</p>
     **/
    public void columnUpdateFrom() {
        int row = table.getSelectedRow();
        // The selected row's own dictionary must allow updating before any source dictionary is
        // offered.
        if (!table.getAdditionalData(ALLOW_EDIT, row).toBoolean()) {
            queueBuilder.showMessage("Dictionary " + table.getIDValueAtAbsolute(row, COL_DICT) + " does not allow updating.");
            return;
        }
        String conv = table.getIDValueAtAbsolute(row, COL_CONVERSION).toString();
        String val = table.getIDValueAtAbsolute(row, COL_VALIDATION).toString();
        EDynArray optIDs = new EDynArray();
        int cnt = table.getRowCount();
        for (int chkRow = 0; chkRow < cnt; chkRow++) {
            // A candidate source must be another row with the same Conversion and the same
            // Validation.
            if (chkRow != row && table.getAdditionalData(ALLOW_EDIT, row).toBoolean() && table.getIDValueAtAbsolute(chkRow, COL_CONVERSION).equals(conv) && table.getIDValueAtAbsolute(chkRow, COL_VALIDATION).equals(val)) {
                optIDs.append(1, table.getIDValueAtAbsolute(chkRow, COL_DICT));
            }
        }
        if (!optIDs.equals("")) {
            String updateDict = table.getAdditionalData(UPDATE_FROM, row).toString();
            EDynArray results = EclipseOptionPane.showInputDialog("dictUpdate", queueBuilder, "Allow Update From", new DataValidation(optIDs), updateDict, "Dictionary ID: " + table.getIDValueAtAbsolute(row, COL_DICT), 25, true, true);
            // Only the first subvalue of the dialog result is used. The design is marked changed
            // only when the choice differs from what was stored.
            if (results != null && !results.get(1, 1, 1).equals(updateDict)) {
                table.setAdditionalData(UPDATE_FROM, results.get(1, 1, 1).toString(), row);
                queueBuilder.markChanged();
            }
        } else {
            EclipseOptionPane.showWarningMessage("noUpdateFrom", queueBuilder, "There are currently no dictionaries available to Update From.\n\nTo update from one column to another the Conversion and\nValidation needs to match the column your updating.");
        }
    }
    
    /**
     <p>Checks to see if the current Dictionary can be "Updated From" another dictionary. Based on specific criteria.</p>
     @param row the table row to check.
     **/
    public void checkUpdateFrom(int row) {
        String dictID = table.getIDValueAtAbsolute(row, COL_DICT).toString();
        if (dictID.isEmpty()) {
            return;
        }
        String updateFrom = table.getAdditionalData(UPDATE_FROM, row).toString();
        String conv = table.getIDValueAtAbsolute(row, COL_CONVERSION).toString();
        String val = table.getIDValueAtAbsolute(row, COL_VALIDATION).toString();
        String message = "";
        // This row already updates from another dictionary, so the check runs against that source.
        if (!updateFrom.equals("")) {
            int chkRow = -1;
            for (int r = 0; r < table.getRowCount(); r++) {
                if (updateFrom.equals(table.getIDValueAtAbsolute(r, COL_DICT))) {
                    chkRow = r;
                    break;
                }
            }
            if (chkRow > -1 && (!conv.equals(table.getIDValueAtAbsolute(chkRow, COL_CONVERSION)) || !val.equals(table.getIDValueAtAbsolute(chkRow, COL_VALIDATION)))) {
                message = "Dictionary " + dictID + " can be Updated From " + updateFrom + ".\n\n";
            }
        } else {
            int cnt = table.getRowCount();
            // This row has no source of its own, so every other row that updates from this
            // dictionary is checked. Only the first mismatch is reported.
            for (int chkRow = 0; chkRow < cnt; chkRow++) {
                if (row != chkRow) {
                    String chkUpdateFrom = table.getAdditionalData(UPDATE_FROM, chkRow).toString();
                    if (!chkUpdateFrom.isEmpty() && chkUpdateFrom.equals(dictID)) {
                        if (!conv.equals(table.getIDValueAtAbsolute(chkRow, COL_CONVERSION)) || !val.equals(table.getIDValueAtAbsolute(chkRow, COL_VALIDATION))) {
                            message = "Dictionary " + table.getIDValueAtAbsolute(chkRow, COL_DICT).toString() + " can be Updated From " + chkUpdateFrom + ".\n\n";
                            break;
                        }
                    }
                }
            }
        }
        if (!message.isEmpty()) {
            EclipseOptionPane.showWarningMessage("updateFromWarning", queueBuilder, message + "To update from one column to another the Conversion and\nValidation needs to match the column your updating.\n\nYou will need to adjust your Validation and/or Conversion\nto match or remove the Update From option.");
        }
    }
    
    /**
     <p>Offers to remove the Update From option from any column that updates from the given dictionary.</p>
     @param dictID the dictionary being removed or replaced.
     **/
    public void removeUpdateFrom(String dictID) {
        // An empty ID returns at once, so it never matches rows whose UPDATE_FROM is blank.
        if (dictID.isEmpty()) {
            return;
        }
        int cnt = table.getRowCount();
        for (int row = 0; row < cnt; row++) {
            if (dictID.equals(table.getAdditionalData(UPDATE_FROM, row).toString())) {
                int ans = EclipseOptionPane.showOptionDialog("removeUpdateFrom", queueBuilder, "Dictionary " + dictID + " can be Updated From " + table.getIDValueAtAbsolute(row, COL_DICT) + "\nDo you want me to remove the Update From option?", "Update From Warning", EclipseOptionPane.WARNING_MESSAGE, new String[] {"Yes", "No"}, 0);
                // 0 is the index of "Yes" in the options array, so only that answer clears the
                // option.
                if (ans == 0) {
                    table.setAdditionalData(UPDATE_FROM, "", row);
                }
            }
        }
    }
    
    /** The queue builder that contains the column **/
    private QueueBuilder queueBuilder;
    /** column data **/
    private EclipseTable table;
    /** validates the dictionary column **/
    private DataValidation dictValidation = new dictValidation();
    /** an array of columns in the table **/
    private EclipseTableColumn cols[] = new EclipseTableColumn[6];
    /** Column Links **/
    public static final String LINKS = "LINKS";
    /** Column Prompts **/
    public static final String DICT_PROMPTS = "DICT_PROMPTS";
    /** Column Dictionary Prompts **/
    public static final String DICT_COMMON = "DICT_COMMON";
    /** Column Dictionary Conversions **/
    public static final String DICT_CONV = "DICT_CONV";
    /* Column Warn Prompts **/
    public static final String WARN_PROMPTS = "WARN_PROMPTS";
    /** Column Editable - allow update **/
    public static final String ALLOW_EDIT = "ALLOW_EDIT";
    /** Dictionary allow "Update From" another dictionary **/
    public static final String UPDATE_FROM = "UPDATE_FROM";
    /** Dictionary allows multi-valued updates **/
    public static final String ALLOW_MV_UPD = "ALLOW_MV";
    
    /* Table column indexes */
    /** column Header **/
    public static final int COL_LABEL = 0;
    /** column File **/
    public static final int COL_FILE = 1;
    /** column Dictionary **/
    public static final int COL_DICT = 2;
    /** column Conversion **/
    public static final int COL_CONVERSION = 3;
    /** column Validation **/
    public static final int COL_VALIDATION = 4;
    /** column Editable **/
    public static final int COL_EDITABLE = 5;
    
}
