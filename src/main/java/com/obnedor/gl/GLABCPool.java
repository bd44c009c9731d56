/*
 * Edits the ABC pool allocation of one G/L account held in a GLFile passed in by the caller.
 * display copies the account's pool IDs and percentages into a two-column table, and edits or row
 * deletions set a changed flag. save puts non-blank rows back into the GLFile's fields, with no
 * other storage step shown, and sets the return value to OK so the caller can read the result
 * through getReturnValue. windowCloseAllowed offers to save unsaved edits before the window
 * closes.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.GLFile;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/**
 *  Dialogue for setting up the GL ABC Pool
 *
 */
public class GLABCPool extends ContentPane implements TableInputChangeListener {




    public GLABCPool(GLFile glfile) {
        this.glfile = glfile;
    }


    private void createTable() {
        EclipseTableColumn[] cols = new EclipseTableColumn[2];

        cols[0] = TableColumnFactory.createInputTableColumn("G/L Pool", new Validation("S:VERF.GL.POOL", "TABC.POOL;X;1;1"), 30, true, false, true, 20);
        cols[1] = TableColumnFactory.createNumberColumn("Percentage", 2, 2, true, 8);

        // Deleting a row does not raise an input change event, so the override marks the dialog as
        // changed itself.
        table = new EclipseTable(cols) {
            public void deleteRow(int row) {
                super.deleteRow(row);
                changed = true;
            }
        };

        table.addTableInputChangeListener(this);

        table.setVisibleRowCount(6);

        table.setEnterToTabMap();

        // A percentage cannot be entered until the row has a pool ID.
        table.setEditabilityVerifier(new EditabilityVerifier() {
            public boolean verifyEditability(int row, int col) {
                if (col == 1 && table.getIDValueAt(row, 0).equals("")) return false;
                return true;
            }
        });
    }


    public void initContent() {
        createTable();

        desc_field = new InputField("", null, -1, true);

        id_label = new JLabel();

        desc_field.setPreferredWidth(30);
        desc_field.setEditable(false);

        EclipseStatusBar bar = new EclipseStatusBar();

        bar.add("Account ID : ", id_label, .3);
        bar.add("", new JLabel(), .5);
        bar.add("", table.getLineInfoComponent(), .2);

        InputPanel p = new InputPanel();
        p.add("G/L Account", desc_field);

        setLayout(new BorderLayout());
        add(p, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);

        setTitle("ABC Pool");
    }


    public void frameOpened(EclipseFrameEvent e) {
        display();
    }


    /**
     * Each row stores the pool ID as subvalue 1 and value i of attribute 2 of the converted IDs as
     * subvalue 2 of column 1. A null conversion leaves that second subvalue blank instead of
     * failing.
     */
    protected void display() {
        id_label.setText(glfile.getID());

        desc_field.setValue(glfile.getField(GLFile.FULL_DESC).toString());
        setTitle("ABC Pool - " + desc_field.getDisplayString());

        EDynArray gl_pools = glfile.getField(GLFile.ABC_POOL);
        EDynArray pool_pcts = glfile.getField(GLFile.POOL_PCT);
        int ct = gl_pools.dcount(1);

        EDynArray data = new EDynArray();
        EDynArray e = Tools.convertIDS(gl_pools, "TABC.POOL;X;1;1");
        if (e == null) e = new EDynArray();


        for (int i = 1; i <= ct; i++) {
            data.set(i, 1, 1, gl_pools.get(1, i));
            data.set(i, 1, 2, e.get(2, i).toString());
            data.set(i, 2, pool_pcts.get(1, i));
        }
        table.setData(data);
    }


    public void inputValueChanged(TableInputChangeEvent e) {
        changed = true;
    }


    public boolean hasExternalMenus() {
        return true;
    }


    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];

        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[0].addExitItem(this);

        return menus;
    }


    public String getReturnValue() {
        return ret_val;
    }


    /**
     * Rows with no pool ID are skipped, and the index packs the kept rows without gaps: pools in
     * rows 0 and 2 with row 1 blank become positions 1 and 2. The percentage totals are compared
     * with 10000, which the prompt treats as 100%, so 6000 plus 4000 saves silently while 6000
     * plus 3000 asks first. Declining returns false and leaves the GLFile untouched.
     */
    public boolean save() {
        if (!changed) return true;

        int ct = table.getRowCount();

        int tot = 0;
        EDynArray gl_pools = new EDynArray();
        EDynArray gl_pcts = new EDynArray();

        int index = 1;
        for (int i = 0; i < ct; i++) {
            if (!table.getIDValueAt(i, 0).equals("")) {
                tot += Tools.uniInt(table.getIDValueAt(i, 1));
                gl_pools.set(1, index, table.getIDValueAt(i, 0));
                gl_pcts.set(1, index, table.getIDValueAt(i, 1));
                index++;
            }
        }


        if (tot != 10000) {
            int op = EclipseOptionPane.showConfirmDialog("save", this, "You have not allocated 100%. Do you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) return false;
        }


        glfile.setField(GLFile.ABC_POOL, gl_pools);
        glfile.setField(GLFile.POOL_PCT, gl_pcts);

        ret_val = OK;
        changed = false;

        return true;
    }


    /**
     * Yes closes only if save succeeds, so declining the under-allocation prompt keeps the window
     * open; No closes without saving and Cancel stays.
     */
    public boolean windowCloseAllowed() {
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) return save();
            else if (op == EclipseOptionPane.NO_OPTION) return true;
            else return false;
        }
        return true;
    }


    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Save")) save();
        else if (e.getActionCommand().equals("Exit")) closeWindow();
    }


    private GLFile glfile;
    private EclipseTable table;
    private InputField desc_field;
    private JLabel id_label;
    /**
     * Stays CANCEL unless a save completes, so a caller can tell whether the GLFile fields were
     * updated.
     */
    private String ret_val = CANCEL;
    private boolean changed = false;

    public static final String OK = "OK";
    public static final String CANCEL = "CANCEL";
}
