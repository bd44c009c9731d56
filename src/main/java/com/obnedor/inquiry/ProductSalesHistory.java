/*
 * Shows a product's monthly history for the branch or branches entered, in two consecutive year
 * columns, for the mode picked from the Modes menu: quantities or dollars for sales, purchases,
 * transfers, work orders and rentals. initContent builds two grids (a plain one, and one with GP%
 * columns) and the key bindings; getExternalMenus supplies the menus; frameOpened then loads the
 * first data. Every later change goes through display, which calls the server subroutine
 * PRD.SALES.HIST.GET.DATA. Menu commands, arrow keys and branch edits change year, mode or branch
 * and then call display again. The first call also returns setup data that fixes the current year
 * and the product description. The server's GP flag decides which grid sits in the centre, so
 * initContent and getExternalMenus must run before the first getData.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Product Sales History<br>
 * Client side class.
 **/
public class ProductSalesHistory extends ContentPane implements ActionListener
{
    protected DataGrid      table;
    protected DataGrid      gp_table;
    protected JLabel        branch_label;
    protected JLabel        um_label;
    protected TextAreaInput product_field;

    protected String        product_id;
    protected String        branch;
    /**
     * Numeric mode code sent to the server, taken from the Modes menu's mode_N commands; 1 is
     * Sales Quantities, which is also the item checked at start.
     */
    protected int           mode;
    /**
     * Year shown in the first year column; the second column shows year + 1. It stays 0 until the
     * first server reply sets it to cur_year.
     */
    protected int           year;
    /**
     * Zero means the setup data has not been loaded yet. Once set, it is the highest value year
     * may reach.
     */
    protected int           cur_year;
    /**
     * Tells which grid is in the centre. It starts false to match initContent, which adds the
     * plain grid first.
     */
    protected boolean       gp_ok;

    protected EDynArray     modes;

    /**
     * Kept so getData can enable Next Year only while year is below cur_year.
     */
    protected EMenuItem     next_year_menu;

    protected BranchInputField branchField;

    /**
     * Constructor
     * @param product_id String
     * @param branch String
     */
    public ProductSalesHistory(String product_id, String branch)
    {
        this.product_id = product_id;
        this.branch     = branch;
        mode            = 1;
        year            = 0;
        cur_year        = 0;
        gp_ok           = false;

        setTitle("Product Sales History");
    }

    /**
     * Returns true
     * @return boolean
     */
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Return external menus
     * @return Component[]
     */
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[2];

        // "File" menu
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Previous Year", KeyEvent.VK_P, 0, this);
        menus[0].addItem("Next Year",     KeyEvent.VK_N, 0, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit",          120, 0, this);

        // Stored for getData, which enables this item only while year < cur_year.
        next_year_menu = (EMenuItem) menus[0].getItem(1);

        // "Modes" menu
        ButtonGroup group = new ButtonGroup();
        menus[1] = new EMenu("Modes");
        menus[1].setMnemonic('M');
        ECheckBoxMenuItem salesItem = null;
        // The number passed here becomes the action command, e.g. 14 gives mode_14, which
        // actionPerformed parses back into mode.
        menus[1].add(salesItem = createItem("Sales Quantities",           1, group, 'S'));
        menus[1].add(createItem("Purchase Quantities",        2, group, 'P'));
        menus[1].add(createItem("Transfer Quantities",        3, group, 'T'));
        menus[1].add(createItem("Work Order Quantities",     10, group, 'W'));
        menus[1].add(createItem("Rental Quantities",         11, group, 'R'));
        menus[1].add(createItem("Sales / Work Order Quantities",   14, group, 'L'));
        menus[1].add(createItem("Sales Dollars",              4, group, 'a'));
        // Of the dollar modes, only Sales Dollars is offered without the COGS.VIEW key.
        if (Authorization.checkKey("COGS.VIEW"))
        {
            menus[1].add(createItem("Purchase Dollars",           5, group, 'u'));
            menus[1].add(createItem("Transfer Dollars",           6, group, 'f'));
            menus[1].add(createItem("Work Order Dollars",        12, group, 'o'));
            menus[1].add(createItem("Rental Dollars",            13, group, 'e'));
            menus[1].add(createItem("Sales / Work Order Dollars",15, group, 'k'));
        }

        // Checks the item that matches the constructor's default mode 1.
        salesItem.setSelected(true);

        return menus;
    }

    /**
     * Create a menu item
     * @param name String
     * @param mode int
     * @param group ButtonGroup
     * @param mnem char
     * @return ECheckBoxMenuItem
     */
    private ECheckBoxMenuItem createItem(String name, int mode, ButtonGroup group, char mnem)
    {
        ECheckBoxMenuItem item = new ECheckBoxMenuItem(name);
        item.addActionListener(this);
        item.setMnemonic(mnem);
        // The mode_ prefix is what routes these items to the mode branch of actionPerformed.
        item.setActionCommand("mode_"+mode);
        item.setParentPane(this);
        group.add(item);
        return item;
    }

    /**
     * Process menu events
     * @param evt ActionEvent
     */
    public void actionPerformed(ActionEvent evt)
    {
        // File commands are matched by their full text; mode items are matched by the mode_
        // prefix.
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Previous Year"))
        {
            year--;
            display();
        }
        else if (cmd.equals("Next Year"))
        {
            // Same bound as the arrow-key action: the year never moves past cur_year.
            if (year < cur_year)
            {
                year++;
                display();
            }

        }
        else if (cmd.startsWith("mode_"))
        {
            // Takes the part after the underscore, so mode_12 sets mode to 12, and reloads the
            // data.
            mode = Tools.uniInt(Tools.field(cmd, "_", 2));
            display();
        }
    }

    /**
     * Show data when the window opens
     * @param evt EclipseFrameEvent
     */
    public void frameOpened(EclipseFrameEvent evt)
    {
        // First server load. It needs the labels and grids that initContent creates.
        display();
    }

    /**
     * Get the data from the server and display them
     */
    protected void display()
    {
        getData();
    }

    /**
     * Get data from the server
     */
    protected void getData()
    {
        boolean old_gp_ok = gp_ok;
        try
        {
            // Nine slots. 0 to 3 are inputs (product, branch, year, mode); 4 to 8 carry results
            // back, and 8 is both the setup request and the setup reply.
            EclipseSubroutine subr = new EclipseSubroutine("PRD.SALES.HIST.GET.DATA", 9);

            //INPUT
            subr.setArg(0, product_id);
            subr.setArg(1, branch);
            subr.setArg(2, ""+year);
            subr.setArg(3, ""+mode);
            // Setup data is requested only until cur_year has been set by a reply.
            if (cur_year == 0)
                subr.setArg(8, "1");

            //CALL
            subr.call();

            //OUTPUT
            um_label.setText(subr.getArg(5));
            gp_ok = Tools.uniBoolean(subr.getArg(6));
            EDynArray data = new EDynArray(subr.getArg(7));
            EDynArray init = new EDynArray(subr.getArg(8));
            // The setup reply is present only when requested. It gives the current year in 1, the
            // product description in 2 and the modes in 3, and resets year to the current year.
            if(!init.equals(""))
            {
                cur_year = Tools.uniInt(init.get(1));
                year = cur_year;
                modes = init.get(3);
                product_field.setID(init.get(2).toString());
            }

            // The title is the server's heading text followed by the first value of the product
            // description.
            setTitle(subr.getArg(4) + " - " + new EDynArray(product_field.getID()).get(1,1).toString());

            // Swaps grids only when the flag changes. Because gp_ok starts false with the plain
            // grid showing, the first reply triggers a swap only if it turns the flag on.
            if (old_gp_ok != gp_ok)
            {
                if (gp_ok)
                {
                    remove(table.getScrollContainer());
                    add(gp_table.getScrollContainer(), BorderLayout.CENTER);
                }
                else
                {
                    remove(gp_table.getScrollContainer());
                    add(table.getScrollContainer(), BorderLayout.CENTER);
                }
            }

            // The grids place their year columns differently: the GP grid uses columns 0 and 2
            // (GP% sits in 1 and 3), the plain grid uses 0 and 1. For year 2023 both show 2023 and
            // 2024.
            if (gp_ok)
            {
                gp_table.setData(data);
                gp_table.setColumnHeaderText(0, ""+year);
                gp_table.setColumnHeaderText(2, ""+(year+1));
                gp_table.setRowColor(12, Color.green.darker());
            }
            else
            {
                table.setData(data);
                table.setColumnHeaderText(0, ""+year);
                table.setColumnHeaderText(1, ""+(year+1));
                table.setRowColor(12, Color.green.darker());
            }

            // Re-evaluated after every load because both year and cur_year may have changed.
            next_year_menu.setEnabled(year < cur_year);
            requestFocus();
        }
        catch (Exception e)
        {
                // Any failure in the call or the update is shown in a dialog and logged. Fields
                // already changed before the failing step keep their new values.
                String    msg     = "Error encountered while calling PRD.SALES.HIST.GET.DATA.",
                          addlInfo = ErrorLogDialog.showDialog(this, msg,
                                                               CLASS_NAME,
                                                               e);

                LOGGER.error(msg, e, addlInfo);        }
    }

    /**
     * Initializes the content
     */
    public void initContent()
    {
        branchField = new BranchInputField("branch_field", 8, 1, false, false);
        branchField.setPreferredWidth(8);
        branchField.setDisplayString(branch);
        // Branch edits arrive in inputValueChanged, which reloads the data.
        branchField.addInputChangeListener(this);

        InputPanel branchInput = new InputPanel();
        branchInput.add("Branch", 'B', branchField);

        // Plain grid columns: two years and the percentage difference between them.
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] =  TableColumnFactory.createReadOnlyColumn("Year", "Right", 20);
        cols[0].setHelpID("year");
        cols[1] =  TableColumnFactory.createReadOnlyColumn("Year", "Right", 20);
        cols[1].setHelpID("year");
        cols[2] =  TableColumnFactory.createReadOnlyColumn("Diff%", "Right", 4);
        // GP grid columns: each year followed by its GP%, then the difference.
        EclipseTableColumn[] gp_cols = new EclipseTableColumn[5];
        gp_cols[0] =  TableColumnFactory.createReadOnlyColumn("Year", "Right", 16);
        gp_cols[0].setHelpID("year");
        gp_cols[1] =  TableColumnFactory.createReadOnlyColumn("GP%", "Right", 4);
        gp_cols[2] =  TableColumnFactory.createReadOnlyColumn("Year", "Right", 16);
        gp_cols[2].setHelpID("year");
        gp_cols[3] =  TableColumnFactory.createReadOnlyColumn("GP%", "Right", 4);
        gp_cols[4] =  TableColumnFactory.createReadOnlyColumn("Diff%", "Right", 4);
        // Both grids share the 13 row headers, twelve months plus Year to Date.
        table = new DataGrid(cols, ROW_HEADERS);
        gp_table = new DataGrid(gp_cols, ROW_HEADERS);
        table.setEnabled(true);
        gp_table.setEnabled(true);
        table.setRowHeaderIdentifier("Month");
        gp_table.setRowHeaderIdentifier("Month");
        // The branch value may hold several branches separated by the 0xfd character; they are
        // shown separated by commas.
        branch_label = new JLabel(branch.replace((char)0xfd,  ','));
        um_label = new JLabel();
        product_field = new TextAreaInput("product_field", 3, 60);
        // Column order must stay fixed, since getData sets the year headers by column index.
        table.getTableHeader().setReorderingAllowed(false);
        gp_table.getTableHeader().setReorderingAllowed(false);
        table.setVisibleRowCount(14);
        gp_table.setVisibleRowCount(14);
        product_field.setEditable(false);
        product_field.setBorder(BorderFactory.createTitledBorder("Product Description"));

        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add("Branches: ", branch_label, 15, 0.0);
        status_bar.add("UM: ", um_label, 10, 0.0);
        status_bar.add(new JLabel(), 1.0);

        JPanel upperPanel = new JPanel(new BorderLayout());
        upperPanel.add(branchInput, BorderLayout.NORTH);
        upperPanel.add(product_field, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(upperPanel, BorderLayout.NORTH);
        // Only the plain grid is added here, consistent with gp_ok starting false.
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(status_bar, BorderLayout.SOUTH);

        // Keys

        InputMap  imap        = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap        = getActionMap();
        EAction   next_action = new EAction(this)
        {
            public void runAction(ActionEvent e)
            {
                // Same upper bound as the Next Year menu command.
                if (year < cur_year)
                {
                    year++;
                    display();
                }
            }
        };
        EAction previous_action = new EAction(this)
        {
            public void runAction(ActionEvent e)
            {
                year--;
                display();
            }
        };

        amap.put("next_year_action",     next_action);
        amap.put("previous_year_action", previous_action);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT,   0), "next_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,      0), "next_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT,    0), "previous_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,       0), "previous_year_action");

        // product_field text area
        amap = product_field.getTextArea().getActionMap();
        amap.put("next_year_action",     next_action);
        amap.put("previous_year_action", previous_action);
        imap = product_field.getTextArea().getInputMap(WHEN_FOCUSED);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT,   0), "next_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,      0), "next_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT,    0), "previous_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,       0), "previous_year_action");

        // table
        amap = table.getActionMap();
        amap.put("next_year_action",     next_action);
        amap.put("previous_year_action", previous_action);
        imap = table.getInputMap(WHEN_FOCUSED);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT,   0), "next_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,      0), "next_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT,    0), "previous_year_action");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,       0), "previous_year_action");
    }

    /**
     * Process changes in the branch field.
     * @param e InputChangeEvent
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(branchField))
        {
            // The new branch is used in the reload before the status label is updated.
            branch = e.getNewID();
            display();

            // Update branch text
            branch_label.setText(branch.replace((char)0xfd,  ','));
        }

    }

    /**
     * Row headers
     */
    protected static final EDynArray ROW_HEADERS = new EDynArray();
    /**
     * Row numbers start at 1: rows 1 to 12 are the months and row 13 is the yearly total.
     */
    static
    {
        ROW_HEADERS.set(1,  "January");
        ROW_HEADERS.set(2,  "February");
        ROW_HEADERS.set(3,  "March");
        ROW_HEADERS.set(4,  "April");
        ROW_HEADERS.set(5,  "May");
        ROW_HEADERS.set(6,  "June");
        ROW_HEADERS.set(7,  "July");
        ROW_HEADERS.set(8,  "August");
        ROW_HEADERS.set(9,  "September");
        ROW_HEADERS.set(10, "October");
        ROW_HEADERS.set(11, "November");
        ROW_HEADERS.set(12, "December");
        ROW_HEADERS.set(13, "Year to Date");
    }
    
    /**
     * Identifies this class in the error dialog and the logger.
     */
    private static final String CLASS_NAME = ProductSalesHistory.class.getName();
    private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);

}
