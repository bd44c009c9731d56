/*
 * Edits a manifest's delivery block-out periods in a three-column table of start time, end time
 * and reason. frameOpened loads the rows from manifest field 14. inputValueChanged checks each
 * edit against its own row and against the other rows. save writes the complete rows back to field
 * 14 in start-time order. A shared changed flag, set by edits and by row deletion, decides whether
 * OK saves, and getReturnValue tells the caller whether anything was written.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Manifest;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class SOEManifestBlock extends ContentPane implements TableInputChangeListener {

    /**
     * The view-only state comes from the manifest itself rather than from the caller.
     */
    public SOEManifestBlock(Manifest manifest) {
        this.manifest = manifest;
        view_only = manifest.isViewOnly();
    }

    public void initContent() {
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createInputTableColumn("Start Time", new TimeValidation()
                , -1, true, false, true, 12);
        cols[1] = TableColumnFactory.createInputTableColumn("End Time", new TimeValidation()
                , -1, true, false, true, 12);
        cols[2] = TableColumnFactory.createInputTableColumn("Reason For Delivery Suspension", null
                , 35, true, false, true, 35);

        // Deleting a row counts as a change, so OK will rewrite field 14 even when no cell was
        // edited.
        table = new EclipseTable(cols) {
            public void deleteRow(int row) {
                SOEManifestBlock.this.changed = true;
                super.deleteRow(row);
            }
        };
        table.setEnterToTabMap();
        table.setGraphEnabled(false);
        table.setSaveEnabled(false);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        p.add(new EButton("", "OK", 'O', this));
        p.add(new EButton("", "Cancel", 'C', this));

        setLayout(new BorderLayout());

        JPanel tp = new JPanel(new BorderLayout());
        tp.add(table.getScrollContainer(), BorderLayout.CENTER);
        tp.setBorder(new LabelBorder(tp, table.getLineInfoComponent(), LabelBorder.BOTTOM_RIGHT));

        add(tp, BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);

        setTitle("Shipping Manifest Delivery Block Out Time - " + manifest.getID());

        addViewOnlyComponent(table);
        // The listener is added only after the table is fully built; from then on every cell edit
        // arrives in inputValueChanged.
        table.addTableInputChangeListener(this);
    }

    public void frameOpened(EclipseFrameEvent e) {
        // The rows sit at the first position of field 14, and dcount(1) gives how many there are;
        // if that count is zero, the loop is skipped and the table opens empty.
        EDynArray data = manifest.getField(14);
        int ct = data.dcount(1);
        // Table rows: (1:1) start time, (1:2) converted start time, (2:1) end time,
        // (2:2) converted end time, (3) reason
        EDynArray disp_data = new EDynArray();
        for (int i=1; i<=ct; i++) {
            disp_data.set(i, 1, 1, data.get(1, i, 1));
            disp_data.set(i, 1, 2, ToolsDateTime.convertEclipseTime(data.get(1, i, 1), true));
            disp_data.set(i, 2, 1, data.get(1, i, 2));
            disp_data.set(i, 2, 2, ToolsDateTime.convertEclipseTime(data.get(1, i, 2), true));
            disp_data.set(i, 3, data.get(1, i, 3));
        }
        // The table keeps the raw times as IDs and the converted text for display, so save can
        // read back the raw values through getIDValueAt.
        table.setData(disp_data);
    }

    public void save() {
        EDynArray data = new EDynArray();
        int ct = table.getRowCount();
        EDynArray sort_bys = new EDynArray();
        // Only rows with start, end and reason all filled are saved; a row missing any one of them
        // is dropped without a message.
        for (int i=0; i < ct; i++ ) {
             if (!table.getIDValueAt(i, 0).equals("") && !table.getIDValueAt(i, 1).equals("")
                     && !table.getIDValueAt(i, 2).equals("")) {
                String s = table.getIDValueAt(i, 0) + "ü" + table.getIDValueAt(i, 1) + "ü" + table.getIDValueAt(i, 2);
                 // keep the entries ordered by start time
                 int pos = Tools.locate(table.getIDValueAt(i, 0), sort_bys, 0, "AR") * -1;
                 // sort_bys mirrors the start times already placed, and the negated locate result
                 // is where this start time falls among them; the same position is used in data so
                 // both arrays stay aligned.
                 sort_bys.insert(pos, table.getIDValueAt(i, 0));
                 data.insert(1, pos, s);
             }
        }
        data.setValue(Tools.trim(data, '\u00fd'));
        manifest.setField(14, data);
    }

    public void actionPerformed(ActionEvent e) {
        // OK with nothing changed writes nothing and closes with an empty return value, just like
        // Cancel.
        if (e.getActionCommand().equals("OK")) {
            if (changed) {
                save();
                ret_val = "OK";
                closeWindow();
            } else {
                ret_val = "";
                closeWindow();
            }
        } else if (e.getActionCommand().equals("Cancel")) {
            ret_val = "";
            closeWindow();
        }
    }

    public String getReturnValue() {
        return ret_val;
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        changed = true;
        int row = e.getRow();
        int col = e.getColumn();

        String new_id = e.getNewID();
        String old_id = e.getOldID();
        String old_disp = e.getOldDisplayString();

        if (col == 0) {
            if (!new_id.equals("") && !table.getIDValueAt(row, 1).equals("") &&
                    Tools.uniInt(new_id) >= Tools.uniInt(table.getIDValueAt(row, 1))) {
                EclipseOptionPane.showErrorMessage("inputValueChanged1", this,
                     "         Start time must be before end time!              ");
                table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
                table.selectCellAt(row, col);
                return;
            } else if (!checkOverlapped(new_id, row)) {
                EclipseOptionPane.showErrorMessage("inputValueChanged2", this,
                     "       Start time overlapped!          ");
                table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
                return;
            }
        } else if (col == 1) {
           // Mirror check for the end column, skipped when either time is empty; the reason column
           // gets no check here.
           if (!new_id.equals("") && !table.getIDValueAt(row, 0).equals("")
                    && Tools.uniInt(new_id) <= Tools.uniInt(table.getIDValueAt(row, 0))) {
                EclipseOptionPane.showErrorMessage("inputValueChanged3", this,
                     "        End time must be after start time              ");
                table.setValueAtAbsolute(old_id + "\u00fc" + old_disp, row, col, false);
                table.selectCellAt(row, col);
                return;
           }
        }
    }

    /**
     * Returns false when new_id falls inside any other complete row's range, both ends inclusive.
     * Example: another row runs 100 to 200; a new start of 150 or 200 returns false, 201 returns
     * true. Rows missing any value are ignored.
     */
    private boolean checkOverlapped(String new_id, int row) {
        int ct = table.getRowCount();
        for (int i=0; i < ct; i++) {
            if (i != row) {
                if (!table.getIDValueAt(i, 0).equals("") && !table.getIDValueAt(i, 1).equals("")
                        && !table.getIDValueAt(i, 2).equals("")) {
                    int new_time = Tools.uniInt(new_id);
                    int start_time = Tools.uniInt(table.getIDValueAt(i, 0));
                    int end_time = Tools.uniInt(table.getIDValueAt(i, 1));
                    if (new_time <= end_time && new_time >= start_time)
                        return false;
                }
            }
        }
        return true;
    }


   	/**
   	 * Stays empty unless OK saved changes; getReturnValue hands it to the caller.
   	 */
   	private String ret_val = "";
    private boolean changed;
    private Manifest manifest;
    private EclipseTable table;
}
