/*
 * Shows a customer's points for one calendar year and one point program in a fifteen-row grid. The
 * rows are a beginning balance, twelve months, year-to-date and an ending balance. The columns are
 * accrued, redeemed and adjustments. Data comes from the CUS.BALANCE.WRAPPER subroutine. Every
 * edited cell is sent at once to CUS.POINTS.UPD, and the grid is then reloaded. Arrow buttons and
 * Edit menu items step the year, and a View menu switches between total and qualified points. The
 * authorization level for CUST.POINTS decides which columns can be edited. The menus must be built
 * before the frame opens, because loading reads the qualified choice.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseArrowButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class PointsMaintenanceTable extends ContentPane implements ActionListener, TableInputChangeListener {
    /**
     * A CUST.POINTS level below 2 forces view-only whatever the caller passed; level is also kept
     * to lock individual columns in createTable.
     */
    public PointsMaintenanceTable(Entity e, boolean view_only, String point_program) {
        super("Points Maintenance Table");
        this.view_only = view_only;
        level = Authorization.getLevel("CUST.POINTS");
        if (level < 2) {
            this.view_only = true;
        }
        entity = e;
        this.point_program = point_program;
    }

    @Override
    public void initContent() {
        // current_year must be set before createTable, which uses it in the first column header,
        // and createTable must run before createStatusBar, which takes the table's line info
        // component.
        current_year = Calendar.getInstance().get(Calendar.YEAR);
        setLayout(new BorderLayout());
        add(createCustomer(), BorderLayout.NORTH);
        customer.setValue(entity.getField(Entity.NAME).toString());
        program.setValue(point_program);
        add(createTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    public JPanel createCustomer() {
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        customer = new InputField("", null, -1, true);
        customer.setPreferredWidth(25);
        program = new InputField("", null, -1, true);
        program.setPreferredWidth(12);
        customer.setEnabled(false);
        program.setEnabled(false);

        gc.gridy = 0;
        p.add(new JLabel("Customer"), gc);
        gc.gridx = 1;
        gc.weightx = 1.0;
        p.add(customer, gc);

        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Program"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        p.add(program, gc);

        return p;
    }

    public JPanel createTable() {
        JPanel p = new JPanel();
        cols = new EclipseTableColumn[4];
        // Column 0 holds the row labels from months; columns 1 to 3 are the two-decimal amounts.
        // Redeemed needs level 2 or more and Adjustments level 3 or more to stay editable.
        cols[0] = TableColumnFactory.createReadOnlyColumn("Year - " + current_year, false, 6);
        cols[0].setCellRenderer(new EclipseButtonRenderer(SwingConstants.LEFT));
        cols[1] = TableColumnFactory.createNumberColumn("Accrued", 2, 2, false, true, false, true, 15);
        cols[1].setCellRenderer(new BalanceRenderer());
        cols[2] = TableColumnFactory.createNumberColumn("Redeemed", 2, 2, true, true, false, true, 15);
        cols[2].setCellRenderer(new BalanceRenderer());
        if (level < 2) {
            cols[2].setEditable(false);
        }
        cols[3] = TableColumnFactory.createNumberColumn("Adjustments", 2, 2, true, true, false, true, 15);
        cols[3].setCellRenderer(new BalanceRenderer());
        if (level < 3) {
            cols[3].setEditable(false);
        }

        // Only the Redeemed column's editor gets the 13-character limit; the casts assume the
        // factory gave that column a number editor holding a NumberInput.
        EclipseNumberEditor cell_editor = (EclipseNumberEditor) cols[2].getCellEditor();
        NumberInput editor = (NumberInput) cell_editor.getEditor();
        editor.setMaximumCharacters(13);
        if (view_only) {
            for (int i = 0; i < cols.length; ++i) {
                cols[i].setEditable(false);
            }
        }
        table = new EclipseTable(cols, false, false, false);
        table.setEditabilityVerifier(new EditabilityVerifier() {
            @Override
            public boolean verifyEditability(int row, int col) {
                // Redeemed and Adjustments are locked in the beginning balance, year-to-date and
                // ending balance rows, which leaves only the month rows 1 to 12 editable there.
                if (row == 13 && col == 2 || row == 13 && col == 3) {
                    return false;  //YTD row
                }
                if (row == 14 && col == 2 || row == 14 && col == 3) {
                    return false;  //balance row
                }
                if (row == 0 && col == 2 || row == 0 && col == 3) {
                    return false;  //balance row
                }
                return true;
            }
        });
        table.setVisibleRowCount(15);
        // One row per label in months gives the fifteen rows that the fixed indexes 0, 13 and 14
        // rely on; those three total rows are shaded.
        for (int i = 0; i < months.length; i++) {
            table.addRow(new EDynArray(months[i]));
        }
        table.setRowColor(0, UIManager.getColor("EclipseTable.totalBackground"));
        table.setRowColor(13, UIManager.getColor("EclipseTable.totalBackground"));
        table.setRowColor(14, UIManager.getColor("EclipseTable.totalBackground"));
        p.setLayout(new BorderLayout());
        p.add(table.getScrollContainer(), BorderLayout.CENTER);
        table.addTableInputChangeListener(this);

        return p;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[3];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Edit", 'E', this, this);
        menus[1].addItem("Next Year", 'N', KeyEvent.VK_N, this);
        menus[1].addItem("Previous Year", 'P', KeyEvent.VK_P, this);
        menus[2] = new EMenu("View", 'V', this, this);
        // Grouping the two check items keeps only one selected at a time, with Total as the
        // default; displayDataImpl and update read only qualified.
        qualified = new ECheckBoxMenuItem("Qualified Points", 'Q');
        qualified.addActionListener(this);
        total = new ECheckBoxMenuItem("Total Points", 'T');
        total.addActionListener(this);
        ButtonGroup g = new ButtonGroup();
        g.add(qualified);
        g.add(total);
        total.setSelected(true);
        menus[2].add(qualified);
        menus[2].add(total);

        return menus;
    }

    public JPanel createStatusBar() {
        left = new EclipseArrowButton(SwingConstants.LEFT);
        right = new EclipseArrowButton(SwingConstants.EAST);
        left.addActionListener(this);
        right.addActionListener(this);
        left.setFocusPainted(false);
        left.setBorderPainted(false);
        right.setFocusPainted(false);
        right.setBorderPainted(false);
        year_label = new JLabel("" + current_year);
        year_label.setForeground(Color.red);

        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        p.add(left);
        p.add(new JLabel("                          "));
        p.add(year_label);
        p.add(new JLabel("                          "));

        p.add(right);
        p.setBorder(LineBorder.createGrayLineBorder());
        view_points = new JLabel("Total");
        view_points.setForeground(Color.red);

        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Customer : ", new JLabel(entity.getID()), .2);
        bar.add("", this.getViewOnlyLabel(), .2);
        bar.add("Points Viewed : ", view_points, .4);
        bar.add("", table.getLineInfoComponent(), .2);

        JPanel retP = new JPanel(new BorderLayout());
        retP.add(p, BorderLayout.CENTER);
        retP.add(bar, BorderLayout.SOUTH);
        return retP;
    }

    private void displayDataImpl() {
        // The as-of date is December 31 of the displayed year, converted to the format the
        // subroutine expects.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        cal.set(Calendar.YEAR, current_year);
        String asof = ToolsDateTime.convertDateJavaToEclipse(cal.getTime());
        EclipseSubroutine sub = new EclipseSubroutine("CUS.BALANCE.WRAPPER", 8);
        sub.setArg(0, entity.getID());
        sub.setArg(1, asof);
        sub.setArg(6, point_program);
        // Argument 7 is "1" for total points and "2" for qualified points; arguments 0, 1 and 6
        // are inputs, and 2, 3 and 5 are read back after the call.
        sub.setArg(7, "1");
        if (qualified.isSelected()) {
            sub.setArg(7, "2");
        }
        try {
            sub.call();
            EDynArray ytd_item = new EDynArray(sub.getArg(2));
            EDynArray pitem = new EDynArray(sub.getArg(3));
            EDynArray end_bal = new EDynArray(sub.getArg(5));
            table.setValueAtAbsolute(ytd_item.toString(1), 0, 1, false);   //beginning balance

            // disp_id picks the second index in each monthly value, 1 for total or 2 for
            // qualified.
            int disp_id = 1;
            if (qualified.isSelected()) {
                disp_id = 2;   //qualified?
            }
            // Monthly values sit in blocks of twelve: accrued at month, redeemed at month plus 12,
            // adjustment at month plus 24. For March that is positions 3, 15 and 27.
            for (int month = 1; month <= 12; month++) {
                table.setValueAtAbsolute(pitem.toString(month, disp_id), month, 1, false); //accrued
                table.setValueAtAbsolute(pitem.toString(month + 12, disp_id), month, 2, false); //redeemed
                table.setValueAtAbsolute(pitem.toString(month + 24, disp_id), month, 3, false); //adjustment
            }
            // Positions 2 to 4 of the YTD value fill the year-to-date row, position 1 having gone
            // to the beginning balance; the ending balance fills only the Accrued column of the
            // last row.
            table.setValueAtAbsolute(ytd_item.toString(2), 13, 1, false);   //ytd accrued
            table.setValueAtAbsolute(ytd_item.toString(3), 13, 2, false);   //ytd redeemed
            table.setValueAtAbsolute(ytd_item.toString(4), 13, 3, false);   //ytd adjustment
            table.setValueAtAbsolute(end_bal.toString(), 14, 1, false);   //ending balance
            if (qualified.isSelected()) {
                view_points.setText("Qualified");
            } else {
                view_points.setText("Total");
            }

        } catch (Exception ex) {
            // A failed call is only logged, so the grid keeps whatever it showed before.
            LOGGER.error("Failed to complete call to subroutine CUS.BALANCE.WRAPPER", ex);
        }
    }

    private void displayData() {
        displayDataImpl();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Stepping back has no lower limit; the data is reloaded before the header and year label
        // change.
        if (e.getSource().equals(left) || cmd.equals("Previous Year")) {
            current_year--;
            displayData();
            cols[0].setHeaderValue("Year - " + current_year);
            year_label.setText("" + current_year);
        }
        // Forward steps stop at the present calendar year. This else is also reached after a
        // Previous Year or left-arrow event, where the Exit and view checks do not match.
        if (e.getSource().equals(right) || cmd.equals("Next Year")) {
            if (current_year < Calendar.getInstance().get(Calendar.YEAR)) {
                current_year++;
                cols[0].setHeaderValue("Year - " + current_year);
                year_label.setText("" + current_year);
                displayData();
            }
        } else {
            if (cmd.equals("Exit")) {
                closeWindow();
            } else if (e.getSource().equals(qualified) || e.getSource().equals(total)) {
                displayData();
            }
        }
    }

    @Override
    public void inputValueChanged(TableInputChangeEvent e) {
        // Every edit goes straight to the server; there is no separate save.
        update(e.getNewID(), e.getRow(), e.getColumn());
    }

    @Override
    public boolean shouldShowPane(ContentPane parent_pane) {
        boolean open_ok = true;
        // Opening is refused with an error when the user lacks the CUST.POINTS key.
        if (!Authorization.checkKey("CUST.POINTS")) {
            EclipseOptionPane.showErrorMessage("MaintEnt PntsMaintTbl 1", parent_pane, "You do not have the proper authorization.", "Customer Point Maintenance");
            open_ok = false;
        }
        return open_ok;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // Loads the starting year, puts the cursor on January's Redeemed cell, and then applies
        // view-only.
        displayData();
        table.selectCellAt(1, 2);
        setViewOnly(view_only);
    }

    protected void update(String new_val, int row, int col) {
        // The record key is entity ID, year and program joined by "*", or just ID and year when
        // the program is empty.
        String ent_id = entity.getID() + "*" + Integer.toString(current_year) + "*" + point_program;
        if (point_program.equals("")) {
            ent_id = entity.getID() + "*" + Integer.toString(current_year);
        }
        EclipseSubroutine sub = new EclipseSubroutine("CUS.POINTS.UPD", 7);
        sub.setArg(0, entity.getID());
        sub.setArg(1, ent_id);
        sub.setArg(2, point_program);
        sub.setArg(3, new_val);
        // The position matches the blocks read back in displayDataImpl: row plus (column minus 1)
        // times 12. March Redeemed is row 3, column 2, giving 3 + 12 = 15, and March Adjustments
        // gives 27.
        sub.setArg(4, row + ((col - 1) * 12));
        sub.setArg(5, current_year);
        // 1 updates total points and 2 qualified points, following the View menu choice.
        sub.setArg(6, 1);
        if (qualified.isSelected()) {
            sub.setArg(6, 2);
        }

        try {
            sub.call();
            displayDataImpl();
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine CUS.POINTS.UPD", ex);
            EclipseOptionPane.showErrorMessage("MaintEnt PntsMaintTbl 2", this, "The points could not be updated.", "Customer Point Maintenance");
            // Reload so the grid shows the stored values again.
            displayDataImpl();
        }
    }

    private class BalanceRenderer extends EclipseNumberRenderer {
        public BalanceRenderer() {
            super(2, 2, true, true, false);
        }

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            Component p = super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, col);
            // In the beginning and ending balance rows, Redeemed and Adjustments are drawn in the
            // grid color on a grid-colored background, so any value there cannot be seen.
            if (row == 0 && (col == 2 || col == 3)) {
                p.setBackground(t.getGridColor());
                p.setForeground(t.getGridColor());
            }
            if (row == 14 && (col == 2 || col == 3)) {
                p.setBackground(t.getGridColor());
                p.setForeground(t.getGridColor());
            }
            return p;
        }

        @Override
        protected void setEditorValue(EDynArray value) {
            // A blank cell opens in the editor as 0.
            if (value.toString().equals("")) {
                value.setValue("0");
            }
            super.setEditorValue(value);
        }
    }
    /**
     * Fifteen row labels, index 0 to 14, which the fixed row numbers throughout this class depend
     * on.
     */
    private final String[] months = {"Balance", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December", "Year-To-Date", "Balance"};
    private EclipseTable table;
    private InputField customer;
    private InputField program;
    private EButton left;
    private EButton right;
    private JLabel year_label;
    private ECheckBoxMenuItem qualified;
    private ECheckBoxMenuItem total;
    private Entity entity;
    private int current_year;
    EclipseTableColumn cols[];
    private int level;
    private boolean view_only;
    private String point_program;
    private JLabel view_points;

    private static final Logger LOGGER = Logger.getLogger(PointsMaintenanceTable.class);
}
