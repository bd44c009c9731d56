/*
 * Loads the dictionary items of a chosen file into an editable table, lets the user change prompt,
 * drill-in type, MV flag, MV controlling item and grouping, and sends the changed items back to
 * the host. loadData fills the table from REP.DO.GET.DICT, and edits to the prompt, drill-in, MV
 * and MV-control columns record the row's dictionary ID in changeDicts. saveDictItems later sends
 * only those IDs to REP.UPDATE.DICT.MULTI, after asking for tracker details if none are set yet.
 * Bulk setters, row deletion and the popup edit dialog act on rows whose check box is ticked or
 * which are selected.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.reports.export.util.DictionaryValidation;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.reports.source.maintenance.RSDictionary;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class DODictLoaderEditor extends EditorPanel<DataObject> implements EditabilityVerifier, InputChangeListener, TableInputChangeListener, ActionListener
{
    /**
     * One-based attribute positions of a row in the table's EDynArray data, each one more than the
     * zero-based column index, so PROMPT (7) is column 6.
     */
    public static final int IS_SELECTED = 1;
    public static final int DICT_ID = 2;
    public static final int DICT_TYPE = 3;
    public static final int AM_NO = 4;
    public static final int VM_NO = 5;
    public static final int SVM_NO = 6;
    public static final int PROMPT = 7;
    public static final int DRILL_IN = 8;
    public static final int IS_MV = 9;
    public static final int MV_CONTROL = 10;
    public static final int GROUPING = 11;
    public static final int DESC = 12;
    private boolean viewOnly;
    /**
     * IDs of rows edited since the last successful save; null means nothing is pending, and
     * saveDictItems returns at once in that case.
     */
    private List<String> changeDicts;
    /**
     * Shared with the owning window; holds the tracker ID and reason once the user has entered
     * them, so later saves do not ask again.
     */
    private TrackerInfo trackerInfo;
    /**
     * A single validator serves both the Dictionary ID and MV Controlling Dict. columns; loadData
     * points it at the current file name.
     */
    private DictionaryValidation dictVal;
    //fields
    private InputField dictFileField;
    private EclipseTable dictItemsTable;

    public DODictLoaderEditor(TrackerInfo trackerInfo)
    {
        this.trackerInfo = trackerInfo;

    }

    public void init()
    {
        dictVal = new DictionaryValidation();
        dictFileField = new InputField("Dictionary File Name", new Validation("FILE.DEFINE", "MCU"), -1, false);
        dictFileField.addInputChangeListener(this);

        // Eleven columns, indexed 0 to 10, which line up with table attributes 1 to 11.
        EclipseTableColumn[] cols = new EclipseTableColumn[11];
        cols[0] = TableColumnFactory.createCheckBoxColumn("Select?", 8);
        cols[1] = TableColumnFactory.createInputTableColumn("Dictionary ID", dictVal, -1, true, false, true, 25);
        cols[2] = TableColumnFactory.createInputTableColumn("Dictionary Type", null, -1, true, false, 8);
        cols[3] = TableColumnFactory.createInputTableColumn("Attr #", null, -1, true, false, 8);
        cols[4] = TableColumnFactory.createInputTableColumn("Val #", null, -1, true, false, 8);
        cols[5] = TableColumnFactory.createInputTableColumn("Subval #", null, -1, true, false, 8);
        cols[6] = TableColumnFactory.createInputTableColumn("Dictionary Prompt", null, -1, true, false, true, 25);
        cols[7] = TableColumnFactory.createInputTableColumn("Drill-In Type", new DataValidation(DictMaint.LINK_IDS, DictMaint.LINK_DISPS), -1, true, false, 20);
        cols[8] = TableColumnFactory.createCheckBoxColumn("MV?", 5);
        cols[9] = TableColumnFactory.createInputTableColumn("MV Controlling Dict.", dictVal, -1, true, false, 20);
        cols[10] = TableColumnFactory.createInputTableColumn("Grouping", null, -1, true, false, true, 20);

        dictItemsTable = new EclipseTable(cols);
        dictItemsTable.addTableInputChangeListener(this);
        dictItemsTable.setEditabilityVerifier(this);
        InputPanel inputPanel = new InputPanel();
        inputPanel.add("Dictionary File", dictFileField);
        setLayout(new BorderLayout());
        add(inputPanel, BorderLayout.NORTH);
        add(dictItemsTable.getScrollContainer(), BorderLayout.CENTER);
        dictItemsTable.setEnterToTabMap();

        EMenuItem item = new EMenuItem("Edit Dictionary Information");
        item.setParentPane(parent);
        item.addActionListener(this);
        dictItemsTable.addPopupItem(item, false, true);
    }

    public void loadData()
    {
        // The validator is repointed before the fetch so ID lookups in the table search the newly
        // chosen file.
        dictVal.setFileName(dictFileField.getID());
        // Argument 0 is the file name; after the call, argument 1 holds one attribute per
        // dictionary item and argument 2 holds an error text, empty on success.
        EclipseSubroutine sub = new EclipseSubroutine("REP.DO.GET.DICT", 3);
        sub.setArg(0, dictFileField.getID());

        try
        {
            sub.call();
            String err = sub.getArg(2);
            if (!err.equals(""))
            {
                EclipseOptionPane.showErrorMessage("ee", parent, err);
                return;
            }
            EDynArray dictRec = new EDynArray(sub.getArg(1));

            int count = dictRec.dcount();
            EDynArray tdata = new EDynArray();
            EDynArray descs = new EDynArray();
            EDynArray prompts = new EDynArray();
            // Each source row's attributes 1 to 9 shift up by one into table attributes 2 to 10,
            // behind an unticked check box at attribute 1, and grouping at attribute 11 starts
            // blank. For example, the ID in source attribute 1 lands in table attribute 2, which
            // is column 1.
            for (int i = 1; i <= count; i++)
            {
                tdata.set(i, 1, false);
                tdata.set(i, 11, "");
                tdata.set(i, 2, dictRec.toString(i, 1));
                tdata.set(i, 3, dictRec.toString(i, 2));
                tdata.set(i, 4, dictRec.toString(i, 3));
                tdata.set(i, 5, dictRec.toString(i, 4));
                tdata.set(i, 6, dictRec.toString(i, 5));
                tdata.set(i, 7, dictRec.toString(i, 6));
                tdata.set(i, 8, dictRec.toString(i, 7));
                tdata.set(i, 9, dictRec.toString(i, 8));
                tdata.set(i, 10, dictRec.toString(i, 9));
                // Attribute 10 holds the description; it is raised one delimiter level so the
                // whole value fits in one attribute of descs, kept as "DESCS" extra data per row.
                descs.set(i, dictRec.get(i, 10).raise(1));
                prompts.set(i, dictRec.toString(i, 6));
            }
            // Descriptions and the original prompts travel as extra row data under the names
            // "DESCS" and "TITLES", which editDictionary reads back by row.
            dictItemsTable.setData(tdata, true, new String[] {
                "DESCS", "TITLES"
            }, new EDynArray[] {
                descs, prompts
            });
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void saveData()
    {

    }

    public void saveDictItems()
    {
        if (changeDicts == null)
        {
            return;
        }
        int rowCnt = dictItemsTable.getRowCount();
        EDynArray saveRec = new EDynArray();
        EDynArray saveDictIds = new EDynArray();
        int saveCnt = 1;
        for (int row = 0; row < rowCnt; row++)
        {
            String dictId = dictItemsTable.getIDValueAt(row, 1);
            // Only rows with a non-empty ID that appear in the change list are sent; saveCnt
            // starts at 1 because EDynArray positions are one-based.
            if (!"".equals(dictId) && changeDicts.contains(dictId))
            {
                String prompt = dictItemsTable.getIDValueAt(row, 6);
                // The first bad prompt stops the whole save, so nothing is sent and changeDicts
                // keeps every pending ID.
                if (!checkPrompt(prompt, dictId))
                {
                    return;
                }
                saveDictIds.set(saveCnt, dictId);
                // Each saved item carries four attributes: prompt, drill-in type, MV flag as "1"
                // or empty, and MV controlling item.
                saveRec.set(saveCnt, 1, dictItemsTable.getIDValueAt(row, 6));
                saveRec.set(saveCnt, 2, dictItemsTable.getIDValueAt(row, 7));
                saveRec.set(saveCnt, 3, "1".equals(dictItemsTable.getIDValueAt(row, 8)) ? "1" : "");
                saveRec.set(saveCnt, 4, dictItemsTable.getIDValueAt(row, 9));
                saveCnt++;
            }
        }

        // need to save the tracker info
        if (!trackerInfo.isSet())
        {
            PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
            int option = dialog.showDialog(parent, "EDICT", dictFileField.getID() + "~ ...", "", true, false, false);
            // If the dialog is not accepted with option 0, the tracker stays unset and the save
            // still goes ahead with whatever values trackerInfo returns.
            if (option == 0)
            {
                trackerInfo.setTrackerID(dialog.getTrackerID());
                trackerInfo.setReasonForChange(dialog.getComment());
            }
        }

        EDynArray trackerData = new EDynArray();
        trackerData.set(1, trackerInfo.getTrackerID());
        trackerData.set(2, trackerInfo.getReasonForChange());
        // Argument 4 returns the error text; an empty string means the host accepted every item.
        EclipseSubroutine sub = new EclipseSubroutine("REP.UPDATE.DICT.MULTI", 5);
        sub.setArg(0, dictFileField.getID());
        sub.setArg(1, saveDictIds);
        sub.setArg(2, saveRec);
        sub.setArg(3, trackerData);

        try
        {
            sub.call();
            String err = sub.getArg(4);
            if (!"".equals(err))
            {
                EclipseOptionPane.showErrorMessage("ee", parent, err);
                return;
            }
            // The change list is cleared only after the call returns without an exception or
            // error, so a failed save keeps the pending IDs.
            changeDicts = null;
        } catch (Exception ex)
        {
            ex.printStackTrace();
            EclipseOptionPane.showErrorMessage("ee", parent, "Unable to save dictionary changes: " + ex.getMessage());
        }
    }

    /**
     * Rejects an empty prompt and any prompt containing "&", showing an error that names the
     * dictionary ID.
     */
    private boolean checkPrompt(String prompt, String dictId)
    {
        if ("".equals(prompt))
        {
            EclipseOptionPane.showErrorMessage("e1", parent, "Please enter a dictionary prompt for " + dictId);
            return false;
        }
        if (prompt.contains("&"))
        {
            EclipseOptionPane.showErrorMessage("e2", parent, "No ampersands is allowed in prompt for " + dictId);
            return false;
        }
        return true;
    }

    public boolean verifyEditability(int row, int col)
    {
        // The type, attribute, value and subvalue columns (2 to 5) are read-only, because they
        // come from the source record.
        return col == 0 || col == 1 || col == 6 || col == 7 || col == 8 || col == 9 || col == 10;
    }

    public void inputValueChanged(TableInputChangeEvent evt)
    {
        int col = evt.getColumn();
        // Only edits to columns 6 to 9 mark the row as changed; edits to the ID column and the
        // grouping column are not recorded.
        if (col == 6 || col == 7 || col == 8 || col == 9)
        {
            addToChangeDicts(dictItemsTable.getIDValueAt(evt.getRow(), 1));
            if (col == 9)
            {
                String newVal = evt.getNewID();
                // When the chosen MV controlling value contains a tilde, the cell is rewritten
                // with the second tilde-delimited field of that value.
                if (newVal.indexOf("~") >= 0)
                {
                    newVal = Tools.field(newVal, "~", 2);
                    dictItemsTable.setValueAtAbsolute(newVal, evt.getRow(), col, false);
                }
            }
        }

    }

    public void inputValueChanged(InputChangeEvent e)
    {

    }

    public InputField getIDField()
    {
        return null;
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if ("Edit Dictionary Information".equals(cmd))
        {
            editDictionary();
        }

    }

    private void editDictionary()
    {
        // Nothing happens when no row is selected.
        int row = dictItemsTable.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        if (dictItemsTable.getIDValueAt(row, 1).equals(""))
        {
            EclipseOptionPane.showErrorMessage("e1", parent, "Please select a valid dictionary.");
            return;
        }
        // The dictionary is keyed as file name, tilde, item ID.
        String id = dictFileField.getID() + '~' + dictItemsTable.getIDValueAt(row, 1);
        RSDictionary dict = new RSDictionary(id, new EDynArray());
        // Field 1 is first set from the loaded "TITLES" data, then replaced by the current prompt
        // column, so the dialog shows the edited prompt.
        dict.setField(2, dictItemsTable.getAdditionalData("DESCS", row));
        dict.setField(1, dictItemsTable.getAdditionalData("TITLES", row));
        dict.setField(1, dictItemsTable.getIDValueAt(row, 6));
        dict.setField(5, "");
        dict.setField(6, dictItemsTable.getIDValueAt(row, 7));
        dict.setField(3, dictItemsTable.getIDValueAt(row, 8));
        dict.setField(4, dictItemsTable.getIDValueAt(row, 9));
        DictMaint maint = new DictMaint(dict, trackerInfo);
        String result = EclipseWindowController.showDialog(parent, maint, true);
        // The table is updated only when the dialog returns "ok"; any other result leaves the row
        // unchanged.
        if (result.equals("ok"))
        {
            updateDictMaint(row, maint);
        }

    }

    private void updateDictMaint(int row, DictMaint maint)
    {
        EDynArray data = dictItemsTable.getData();
        // Table data is one-based, so the zero-based row index gets one added, and the attribute
        // constants give the matching positions.
        data.set(row + 1, PROMPT, maint.getPrompt());
        data.set(row + 1, DRILL_IN, maint.getDrillIn());
        data.set(row + 1, IS_MV, maint.getIsMV());
        data.set(row + 1, MV_CONTROL, maint.getMvControl());
        dictItemsTable.setData(data);
    }

    private boolean isRowSelected(int row)
    {
        // A row counts as selected only when its check box holds "1" and it has a non-empty
        // dictionary ID.
        return "1".equals(dictItemsTable.getIDValueAt(row, 0)) && !"".equals(dictItemsTable.getIDValueAt(row, 1));
    }

    public void deleteRows()
    {
        int cnt = dictItemsTable.getRowCount();
        // The loop walks backwards so that deleting a row does not shift the rows still to be
        // visited; with rows 1 and 2 ticked, row 2 goes first and row 1 keeps its index.
        for (int row = cnt - 1; row >= 0; row--)
        {
            if (isRowSelected(row))
            {

                dictItemsTable.deleteRow(row);
            }
        }
    }

    /**
     * Creates the list on first use and ignores IDs already in it, so each ID is saved once.
     */
    private void addToChangeDicts(String dictId)
    {
        if (changeDicts == null)
        {
            changeDicts = new ArrayList<String>();
        }
        if (!changeDicts.contains(dictId))
        {
            changeDicts.add(dictId);
        }
    }

    public void setMV()
    {
        int cnt = dictItemsTable.getRowCount();
        for (int row = 0; row < cnt; row++)
        {
            if (isRowSelected(row))
            {
                // Ticks MV on every selected row and records each row as changed so the next save
                // sends it.
                dictItemsTable.setValueAtAbsolute(true, row, 8, false);
                addToChangeDicts(dictItemsTable.getIDValueAt(row, 1));
            }
        }
    }

    public void setMVControl(String mvControl)
    {
        int cnt = dictItemsTable.getRowCount();
        for (int row = 0; row < cnt; row++)
        {
            if (isRowSelected(row))
            {
                dictItemsTable.setValueAtAbsolute(mvControl, row, 9, false);
                addToChangeDicts(dictItemsTable.getIDValueAt(row, 1));
            }
        }
    }

    public void setGrouping(String groupName)
    {
        int cnt = dictItemsTable.getRowCount();
        for (int row = 0; row < cnt; row++)
        {
            if (isRowSelected(row))
            {
                // The grouping is written to the table only; the row is not added to the change
                // list.
                dictItemsTable.setValueAtAbsolute(groupName, row, 10, false);
            }
        }
    }

    public void checkAllRows(boolean isSelecting)
    {
        int cnt = dictItemsTable.getRowCount();
        for (int row = 0; row < cnt; row++)
        {
            // Rows without a dictionary ID are left alone, so blank rows never become selected.
            if (!"".equals(dictItemsTable.getIDValueAt(row, 1)))
            {
                dictItemsTable.setValueAtAbsolute(isSelecting ? "1" : "", row, 0, false);
            }
        }

    }

    public InputField getDictFileField()
    {
        return dictFileField;
    }

    public EclipseTable getDictItemsTable()
    {
        return dictItemsTable;
    }

    public DictionaryValidation getDictVal()
    {
        return dictVal;
    }

    public boolean hasDictSelected()
    {
        boolean hasSelected = false;
        int cnt = dictItemsTable.getRowCount();
        // Stops at the first selected row.
        for (int i = 0; i < cnt; i++)
        {
            if (isRowSelected(i))
            {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

}
