/*
 * Shows a twelve-row table of monthly budget percentages for one G/L account and year, using whole
 * numbers scaled so that 1000000 means 100 percent. display fills one row per month and turns the
 * supplied amounts into shares of their sum, or into an even split when the sum is zero. Accepted
 * edits mark the pane changed, and saving or closing requires the column to total exactly 1000000.
 * getData then spreads the original total back over the months by the edited shares, and callers
 * read getReturnValue for OK or CANCEL.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GLBudgetMonthly extends ContentPane
        implements TableInputChangeListener {
    private EclipseTable table;
    private InputField acct_field;
    private InputField year_field;
    /**
     * Set by any accepted cell edit; gates the save prompt on close and the Save menu action.
     */
    private boolean changed;
    private String gl_id;
    /**
     * Monthly amounts in attribute 1, values 1 to 12; their sum is the basis for the displayed
     * shares and the total that getData redistributes.
     */
    private EDynArray data;
    /**
     * Month labels in attribute 1, one table row per value.
     */
    private EDynArray months;
    private String year;

    public GLBudgetMonthly(String gl_id, String year,
                           EDynArray data, EDynArray months) {
        this.gl_id = gl_id;
        this.data = data;
        this.months = months;
        this.year = year;
    }

    protected void createTable() {
        EclipseTableColumn cols[] = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Month",
                false, 15, 15, 15);
        cols[0].setCellRenderer(new GLBudgetMaintenance.MonthRenderer());
        cols[0].setIsTotaled(false);

        // Shares are kept as whole numbers scaled by 10000, so 1000000 is 100 percent, and the
        // column is totaled so the sum is visible.
        cols[1] = TableColumnFactory.createNumberColumn("Percentage",
                4, 4, true, 15);
        cols[1].setIsTotaled(true);
        table = new EclipseTable(cols, false, false, true);
        table.setVisibleRowCount(12);
        table.addTableInputChangeListener(this);
        table.getColumnModel().setSelectionModel(new GLMonthlyPercentageListModel());
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        String new_id = e.getNewID();
        String old_id = e.getOldID();
        if (col == 1) {
            // A share above 1000000, more than 100 percent, is refused by beeping and restoring
            // the old value; returning early leaves changed untouched.
            if (Tools.uniLong(new_id) > 1000000) {
                Toolkit.getDefaultToolkit().beep();
                table.setValueAtAbsolute(old_id, row, col, false);
                return;
            }
        }
        changed = true;
    }

    protected JPanel createFields() {
        acct_field = new InputField("", null, -1, true);
        acct_field.setPreferredWidth(20);
        acct_field.setEditable(false);
        year_field = new InputField("", null, -1, true);
        year_field.setPreferredWidth(8);
        year_field.setEditable(false);
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.weightx = 0;
        p.add(new JLabel("Account"), gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(acct_field, gc);
        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("Year"), gc);
        gc.gridx++;
        gc.weightx = 0.3;
        p.add(year_field, gc);
        return p;
    }

    public void initContent() {
        createTable();
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Account ID : ", new JLabel(gl_id), 0.3);
        bar.add("", new JLabel(""), 0.4);
        bar.add("", table.getLineInfoComponent(), 0.3);
        this.setLayout(new BorderLayout());
        this.add(createFields(), "North");
        this.add(table.getScrollContainer(), "Center");
        this.add(bar, "South");
        // Looks up the account description; when nothing comes back, the title and account field
        // show an empty description.
        EDynArray e = Tools.convertIDS(gl_id, "TGENLED;X;3;3");
        String desc = "";
        if (e != null) {
            desc = e.get(2, 1).toString();
        }
        setTitle("G/L Budget Monthly Maintenance - " + desc);
        acct_field.setID(gl_id);
        acct_field.setDisplayString(desc);
        year_field.setValue(year);
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    public void frameOpened(EclipseFrameEvent e) {
        display();
    }

    protected void display() {
        // Rows come from months, while the loops below address rows 0 to 11 and data values 1 to
        // 12, so twelve months are expected.
        int ct = months.dcount(1);
        long total = 0;
        for (int i = 1; i <= ct; i++) {
            table.addRow(months.get(1, i));
            total += Tools.uniLong(data.get(1, i).toString());
        }
        // With no amounts, 100 percent is split evenly: eleven rows get 83333 and the last row
        // takes the remainder, 1000000 - 11 * 83333 = 83337, so the column totals exactly 1000000.
        if (total == 0) {
            long tot = 1000000;
            for (int i = 0; i < 12; i++) {
                long p = 83333;
                if (i == 11) {
                    p = tot;
                } else
                    tot -= p;
                table.setValueAtAbsolute("" + p, i, 1, false);
            }
        } else {
            long tot = 1000000;
            for (int k = 0; k < 12; k++) {
                // Each share is scaled by 10000 and truncated, e.g. 100 of a 1200 total is 8.3333
                // percent and becomes 83333; the last row takes what is left of 1000000, so the
                // column always totals exactly 1000000.
                long p = Tools.uniLong(data.get(1, k+1));
                double perc = p*100.0/total;
                long val_perc = (long)(perc*10000);
                if (k == 11) {
                    val_perc = tot;
                } else
                    tot -= val_perc;
                table.setValueAtAbsolute("" + val_perc, k, 1, false);
            }
        }
    }

    public boolean windowCloseAllowed() {
        // A YES answer keeps the window open; NO discards edits and closes with CANCEL; any other
        // answer closes with OK only if saveOK accepts the total.
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == JOptionPane.YES_OPTION) {
                return false;
            } else if (op == JOptionPane.NO_OPTION) {
                ret_val = "CANCEL";
                changed = false;
                return true;
            }
            if (saveOK()) {
                ret_val = "OK";
                changed = false;
                return true;
            } else
                return false;
        }
        return true;
    }

    public String getReturnValue() {
        return ret_val;
    }

    private boolean saveOK() {
        // Sums the stored scaled values of every row; anything but exactly 1000000 is refused with
        // an error message.
        long l = 0;
        for (int i = 0; i < table.getRowCount(); i++) {
            l += Tools.uniLong(table.getIDValueAt(i, 1));
        }
        if (l != 1000000) {
            EclipseOptionPane.showErrorMessage("saveOK", this, "Total percentage must be 100");
            return false;
        }
        return true;
    }

    public EDynArray getData() {
        // The total is recomputed from the original amounts, not from the edited table.
        int ct = data.dcount(1);
        long total = 0;
        for (int i = 1; i <= ct; i++) {
            total += Tools.uniLong(data.get(1, i));
        }
        EDynArray e = new EDynArray();
        for (int k = 0; k < table.getRowCount(); k++) {
            long perc = Tools.uniLong(table.getIDValueAt(k, 1));
            // Amounts are truncated, e.g. 83333 of a 1200 total gives 99.9996 and stores 99, so
            // the returned amounts can sum below the original total.
            long val = (long)((double)perc*total/1000000.0);
            e.set(1, k+1, "" + val);
        }
        return e;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Exit"))
            closeWindow();
        else if (e.getActionCommand().equals("Save")) {
            // Save closes only when something was edited and the column totals 100 percent;
            // otherwise the window stays open.
            if (changed && saveOK()) {
                ret_val = "OK";
                closeWindow();
            }
        }
    }

    /**
     * Defaults to CANCEL and becomes OK only after a passing save check.
     */
    private String ret_val = "CANCEL";
}
