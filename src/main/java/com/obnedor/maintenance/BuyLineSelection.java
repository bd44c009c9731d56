/*
 * Maintains a list of buy line codes in a two-column table, where entering a code fills its
 * description from the BUY.LINE file and duplicate codes are refused. On opening, frameOpened
 * calls display, which runs the PHYS.BLINE.GET.IDS subroutine for the codes given to the
 * constructor and keeps the result in data for later description lookups. The File menu can save
 * the current codes under a named ID in WORK.MISC, recall a saved list, reload through display
 * with no IDs, or clear the table. On close, the codes from getBuyLineIDS are compared with the
 * initial ones, and the outcome is reported only through setReturnValue as UPDATE_OPTION or
 * CANCEL_OPTION.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class BuyLineSelection
        extends ContentPane
        implements TableInputChangeListener {

    public BuyLineSelection() {
        // A null list is later passed to display, the same call Recall All makes.
        this((EDynArray) null);
    }

    public BuyLineSelection(String initial_lines) {
        this(new EDynArray(initial_lines));
    }

    public BuyLineSelection(EDynArray initial_lines) {
        this.initial_lines = initial_lines;
    }

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        EMenu menu;

        menu = new EMenu("File", 'F');
        menu.addItem("Save List", KeyEvent.VK_L, 0, this);
        menu.addSeparator();
        menu.addItem("Recall", KeyEvent.VK_R, 0, this);
        menu.addItem("Recall All", KeyEvent.VK_A, 0, this);
        menu.addItem("Clear", KeyEvent.VK_C, 0, this);
        menu.addSeparator();
        menu.addItem("Exit", 120, 0, this);
        return new EMenu[]{menu};
    }

    public void initContent() {
        EclipseTableColumn[] tablecolumns;

        tablecolumns = new EclipseTableColumn[2];
        // Codes are validated against BUY.LINE on entry; column 1 is display-only and filled by
        // inputValueChanged.
        tablecolumns[0] = TableColumnFactory.createInputTableColumn("Buy Line Code", new Validation("BUY.LINE",""),
                20, true, false, true, 15);
        tablecolumns[1] = TableColumnFactory.createReadOnlyColumn("Buy Line Description", false, 25);
        this.table = new EclipseTable(tablecolumns);
        // Edits in the code column reach inputValueChanged through this listener.
        this.table.addTableInputChangeListener(this);

        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("", new JLabel(""), 0.8);
        bar.add("", this.table.getLineInfoComponent(), 0.2);

        setLayout(new BorderLayout());
        add(this.table.getScrollContainer(), BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        int row, col;

        row = e.getRow();
        col = e.getColumn();
        // Only changes in the code column are handled.
        if (col == 0) {
            String s = e.getNewID();
            // Every other row is checked for the same code, and a blank code skips the check, so
            // several blank rows are allowed; with "A" in row 0, entering "A" in row 2 shows
            // "Already exists at row 1" and deletes row 2.
            for (int i = 0; i < this.table.getRowCount(); i++) {
                if (!s.equals("") && (i != row)) {
                    if (s.equals(this.table.getIDValueAt(i,col))) {
                        EclipseOptionPane.showErrorMessage("inputValueChanged1",this,
                                "Already exists at row " + (i + 1));
                        this.table.deleteRow(row);
                        return;
                    }
                }
            }
            // The description is read from the BUY.LINE record with Tools.readRecord and argument
            // 1; a missing record gives an empty array, which clears the description cell.
            EDynArray u = Tools.readRecord("BUY.LINE", s, 1);
            if (u == null) {
                u = new EDynArray();
            }
            this.table.setValueAtAbsolute(u, row, col + 1, false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The superclass handles the event first; the commands below run after it.
        super.actionPerformed(e);
        String cmd = e.getActionCommand();
        if (cmd.equals("Clear")) {
            this.table.clearTable();
        }
        else if (cmd.equals("Save List")) {
            EDynArray saveid = EclipseOptionPane.showInputDialog("actionPerformed1",this,
                    "Please Enter an ID", 15);
            // A null or empty ID cancels the save.
            if (saveid == null || saveid.toString().equals("")) {
                return;
            }
            EDynArray saveit = this.table.getData();
            // Each table row is one attribute, and the code from value 1 of each row but the last
            // (the table's blank entry row) is joined with the value separator into one record.
            int count = Tools.dcount(saveit, '\u00fe');
            String temp = "";
            // With rows "X" and "Y" plus the blank entry row, count is 3, so i runs 1 and 2 and
            // the record becomes X, separator, Y.
            for (int i = 1;i < count; i++) {
                if (i == 1) {
                    temp = saveit.get(i, 1).toString();
                }
                else {
                    temp = temp + "\u00fd" + saveit.get(i, 1).toString();
                }
            }
            // The key is BLINES~ followed by the entered ID, the same form Recall reads; ID "MINE"
            // gives "BLINES~MINE".
            Tools.writeRecord("WORK.MISC", "BLINES~"+saveid.get(1, 1).toString(), new EDynArray(temp));
        }
        else if (cmd.equals("Recall")) {
            try {
                // The subroutine returns the saved list IDs in argument 0, and these then restrict
                // the ID prompt through DataValidation.
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.BL.WRKIDS", 1);
                sub.call();
                EDynArray ids = new EDynArray(sub.getArg(0));
                EDynArray u = EclipseOptionPane.showInputDialog("actionPerformed2",this,
                        "Enter an ID",
                        new DataValidation(ids), 20);
                if (u == null || u.toString().equals("")) {
                    return;
                }
                // Reads the record written by Save List; a missing record gives an empty list.
                EDynArray re_data = Tools.readRecord("WORK.MISC", "BLINES~" + u.get(1, 1).toString());
                if (re_data == null) {
                    re_data = new EDynArray();
                }
                int ct = Tools.dcount(re_data, '\u00fd');
                String disp_data = "";
                for (int i = 1; i <= ct; i++) {
                    disp_data = disp_data + re_data.get(1, i).toString() + "\u00fd";
                    int pos = Tools.locate(re_data.get(1, i, 1), this.data.transpose(), 1, 0);
                    if (pos > 0) {
                        disp_data = disp_data + this.data.get(pos, 2).toString();
                    }
                    else {
                        disp_data = disp_data + "NOT FOUND";
                    }
                    disp_data = disp_data + "\u00fe";
                }
                this.table.setData(new EDynArray(disp_data));
            }
            catch (Exception ex) {
                LOGGER.error("Failed to complete call to JAVA.GET.BL.WRKIDS", ex);
            }
        }
        else if (cmd.equals("Recall All")) {
            // The table is cleared before reloading with no IDs.
            this.table.clearTable();
            display(null);
        }
        else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    public boolean windowCloseAllowed() {
        int op;
        EDynArray initial_lines, updated_lines;

        // A null initial list counts as empty, so the comparison also works for the no-arg
        // constructor.
        initial_lines = this.initial_lines == null ? new EDynArray() : this.initial_lines;
        updated_lines = getBuyLineIDS();
        // An unchanged list closes without a prompt and reports CANCEL_OPTION.
        if (!updated_lines.equals(initial_lines)) {
            op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                // The choice is only reported; this method writes no data.
                setReturnValue(UPDATE_OPTION);
                return true;
            }
            // Cancel keeps the window open, and a no answer falls through to CANCEL_OPTION.
            if (op == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        setReturnValue(CANCEL_OPTION);
        return true;
    }

    public EDynArray getBuyLineIDS() {
        int ct;
        String id;
        EDynArray list;

        // Blank codes, such as the entry row's, are skipped; the rest are set into attribute 1 at
        // position -1 in row order.
        ct = this.table.getRowCount();
        list = new EDynArray();
        for (int row = 0; row < ct; row++) {
            id = this.table.getIDValueAt(row,0);
            if (!id.equals("")) {
                list.set(1, -1, id);
            }
        }
        return list;
    }

    public String getTitle() {
        return "Buy Line Selection";
    }

    public void frameOpened(EclipseFrameEvent e) {
        // CANCEL_OPTION stays the default unless windowCloseAllowed sees a changed list and a yes
        // answer.
        setReturnValue(CANCEL_OPTION);
        display(this.initial_lines);
    }

    public void display(EDynArray ids) {

        try {
            EclipseSubroutine sub = new EclipseSubroutine("PHYS.BLINE.GET.IDS", 1);
            // The IDs go through Tools.raise and are passed as argument 0, which also carries the
            // result back.
            sub.setArg(0, Tools.raise(ids));
            sub.call();
            // The result is kept in data as well as shown, because Recall looks descriptions up in
            // it.
            this.data = new EDynArray(sub.getArg(0));
            this.table.setData(this.data);
            this.table.requestFocus();
        }
        catch(Exception e) {
            // A failed call is only logged, with no message to the user.
            LOGGER.error("Failed to complete call to PHYS.BLINE.GET.IDS",e);
        }

    }

    private EclipseTable table;
    private EDynArray data;
    private EDynArray initial_lines;

    public static final String UPDATE_OPTION = "Update";
    public static final String CANCEL_OPTION = "Cancel";
	
	private static final Logger LOGGER = Logger.getLogger(BuyLineSelection.class);
}
