/*
 * Lets a user set, for one branch, a pick priority for each ship via that overrides that ship
 * via's default priority. Choosing a branch calls displayData, which reads the branch Territory
 * record and a default priority for each ship via from the SHIP.VIAS.GET.FLAGS subroutine, then
 * fills the table. Table edits mark each cell as overridden or not against those defaults and set
 * the shared changed flag. saveData writes only the overridden values back into the Territory
 * record, which displayData must have loaded first.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Territory;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/*
 ***************************************************************************************
 *  PURPOSE:    This screen is designed for maintenence of the pick priority
 *              of each SHIP.VIA for a branch
 **************************************************************************************/
public class ShipViaPickPriority extends ContentPane implements TableInputChangeListener, InputChangeListener {
    private static final long serialVersionUID = 1L;

    public ShipViaPickPriority() {
    }

    private BranchInputField branch;
    private EclipseTable table;

    /**
     * Create Header Table
     */
    public void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        // Column 0 holds the ship via as a read-only ID; saveData matches it against the
        // Territory's ship via list.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 30);
        cols[1] = TableColumnFactory.createNumberColumn("Pick Priority", 0, 0, true, true, true, false, 15);
        table = new EclipseTable(cols, false);
        table.setVisibleRowCount(10);
        table.addTableInputChangeListener(this);
        table.setHelpID("shipViaTable");
        addIDOnlyComponent(table);
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        String br_id = "";

        // The branch comes from TTY data position 9 when that is not blank, else from the user's
        // home branch, else it stays blank.
        if (!TTYData.getArray().toString(9).equals("")) br_id = TTYData.getArray().toString(9);
        else if (!UserInformation.getField(Initials.HOME_BRANCH).toString().equals("")) br_id = UserInformation.getField(Initials.HOME_BRANCH).toString();

        // The screen stays limited to the ID field until displayData loads a branch and turns this
        // off.
        setIDOnly(true);
        branch.setDisplayString(br_id);
        branch.requestFocus();
    }

    @Override
    public void initContent() {
        createTable();
        setTitle("Ship Via Pick Priority");

        branch = new BranchInputField("branch", 20, false, false);

        InputPanel p = new InputPanel();
        p.add("Branch", branch);
        JPanel pp = new JPanel(new FlowLayout());
        pp.add(new EButton("okbutton", "OK", 'O', this));
        pp.add(new EButton("Cancelbutton", "Cancel", 'C', this));

        // Add the components to the content pane
        setLayout(new BorderLayout());

        JPanel tp = new JPanel(new BorderLayout());
        tp.add(table.getScrollContainer(), BorderLayout.CENTER);

        add(p, BorderLayout.NORTH);
        add(tp, BorderLayout.CENTER);
        add(pp, BorderLayout.SOUTH);

        LabelBorder border = new LabelBorder(tp, table.getLineInfoComponent(), 3);

        tp.setBorder(border);

        branch.addInputChangeListener(this);
    }

    /**
     * Group table data change event
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        // Any table edit counts as unsaved, even one that only restores the default.
        changed                = true;
        final int row          = e.getRow();
        final int col          = e.getColumn();
        final String ship_pri;

        switch(col) {
            case 1 :
                ship_pri = table.getAdditionalData("SHIP.PRIS", e.getRow()).toString();
                // A blank entry or one equal to the ship via's default (kept as SHIP.PRIS row
                // data) puts the default back and clears the override flag. Any other value stays
                // and is flagged. With default 3, typing 3 or clearing the cell shows 3 unflagged,
                // while typing 7 flags the cell.
                if(e.getNewID().equals("") || e.getNewID().equals(ship_pri)) {
                    table.setValueAt(ship_pri, row, col);
                    table.setOverridenValueAt(false, row, col, false);
                } else {
                    if(!ship_pri.equals(e.getNewID())) table.setOverridenValueAt(true, row, col, false);
                }
                break;
        }
    }

    /**
     * Branch input change events...
     */
    @Override
    public void inputValueChanged(InputChangeEvent e) {
        if(e.getSource().equals(branch)) {
            // With unsaved edits, OK saves under the old branch before loading the new one. Cancel
            // puts the old branch back and skips the reload. Any other answer drops the edits.
            if(changed) {
                int opt = EclipseOptionPane.showSaveDialog("save", this);
                if(opt == EclipseOptionPane.OK_OPTION)
                    saveData();
                else if(opt == EclipseOptionPane.CANCEL_OPTION) {
                    branch.setValue(e.getOldID());
                    branch.requestFocus();
                    return;
                }
            }

            displayData();
        }
    }


    // call subr.
    protected void displayData() {
        table.clearTable();
        // The loaded Territory is kept in terr, so saveData later writes back to this same record.
        terr         = new Territory(branch.getID());
        final EDynArray ship_vias   = new EDynArray(terr.getField(Territory.SHIP_VIAS));
        final EDynArray br_pris   = new EDynArray(terr.getField(Territory.PICK_PRIORITY));
        final int ship_ct     = ship_vias.dcount(1);
        EDynArray fex_flags = new EDynArray();
        EDynArray ship_pris = new EDynArray();
        EDynArray real_ship_pris = new EDynArray();
        EDynArray tableData = new EDynArray();
        // Retrive the Flex field flags...
        final EclipseSubroutine sub = new EclipseSubroutine("SHIP.VIAS.GET.FLAGS", 3);
        sub.setArg(0, ship_vias);
        try {
            // If the call fails, the error is logged and the flag and default lists stay empty, so
            // each row gets a blank default.
            sub.call();
            fex_flags.setValue(sub.getArg(1));
            ship_pris.setValue(sub.getArg(2));
        } catch(Exception ex) {
            LOGGER.error("Failed to complete subroutine call to SHIP.VIAS.GET.FLAGS", ex);
        }

        // Rows are keyed by the ship via's position in the Territory list, and blank entries get
        // no row. This matches the positional lookup that saveData uses.
        for(int i = 1; i <= ship_ct; i++) {
            final String ship_via = ship_vias.toString(1, i);
            if(!ship_via.equals("")) {
                tableData.set(i, ship_via);

                // With no branch value, the cell shows the default. Otherwise the cell is built
                // from three sub-values: the branch value twice, then 1.
                if(br_pris.toString(1, i).equals("")) {
                    tableData.set(i, 2, ship_pris.toString(1, i));
                } else {
                    tableData.set(i, 2, 1,    br_pris.toString(1, i));
                    tableData.set(i, 2, 2,    br_pris.toString(1, i));
                    tableData.set(i, 2, 3,    1);
                }
                // The defaults go to setData as SHIP.PRIS row data, which the table edit handler
                // compares new entries against.
                real_ship_pris.set(i, ship_pris.toString(1, i));
            }
        }
        table.setData(tableData, true, "SHIP.PRIS", real_ship_pris);
        setIDOnly(false);
    }

    protected void saveData() {
        final EDynArray pick_pri = new EDynArray();
        EDynArray ship_vias;

        // Update the territory pick priorities
        ship_vias = new EDynArray(terr.getField(Territory.SHIP_VIAS));
        // Each row's value goes to the same position its ship via holds in the Territory list.
        // FEDEX at position 3, flagged with 5, gives 5 at position 3. Unflagged rows store blank,
        // so the default applies.
        for(int i = 0; i < table.getRowCount(); i++) {
            final String svia = table.getIDValueAt(i, 0);
            final int pos = Tools.locate(svia, ship_vias, 1, 1);
            if(pos > 0) {
                if(table.getOverridenValueAt(i, 1)) pick_pri.set(1, pos, table.getIDValueAt(i, 1));
                else pick_pri.set(1, pos, "");
            }
        }
        terr.setField(Territory.PICK_PRIORITY, pick_pri);
        // The rebuilt list replaces the whole pick priority field before the record is written.
        UpdateHandler.updateRecord(this, terr, -1, true);

        // Changed has been saved
        changed    = false;
    }

    /**
     * Take care of button click event...
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel closes without saving, while OK saves first when there are unsaved edits.
        if(e.getActionCommand().equals("Cancel")) closeWindow();
        else if(e.getActionCommand().equals("OK")) {
            if(changed) saveData();
            closeWindow();
        }
    }

    /**
     * Set by table edits, cleared by saveData, and checked before a branch change or OK.
     */
    private boolean changed = false;
    private Territory terr;
    private static final Logger LOGGER = Logger.getLogger(ShipViaPickPriority.class);
}
