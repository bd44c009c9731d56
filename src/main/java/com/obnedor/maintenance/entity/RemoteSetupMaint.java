/*
 * Edits the remote order entry settings kept in one customer entity's REMOTE_DATA field, as a form
 * of inputs plus two one-column tables. The constructor stores the entity, initContent builds the
 * inputs and panels, and frameOpened applies authorization and view-only mode before display()
 * copies attributes of the field into the inputs. Any edit, row deletion or accepted ECommerce
 * dialog sets the shared changed flag. On close, windowCloseAllowed offers to save, and save()
 * writes the inputs back into the same attribute positions. Edit menu dialogs change other parts
 * of the entity, and getReturnValue reports OK or CANCEL to the caller.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.user.UserMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;

public class RemoteSetupMaint extends ContentPane implements InputChangeListener
    {
    public static final String OK = "OK";	
    public static final String CANCEL = "CANCEL";	
    /**
     * Defaults to CANCEL; it becomes OK after a save on close or after the Remote Messaging or WOE
     * Information dialogs report a change.
     */
    private String ret_val = CANCEL;
    private Entity entity;

    private InputField log_bids;
    private InputField log_orders;
    private InputField allowed_variance;
    private NumberInput variance_amt;
    private InputField user_log_in;
    private InputField user_new_order;
    private InputField user_order_change;
    private InputField queue_users;
    private InputField rdc_pocket;
    private InputField round_to_sell;
    private InputField slave_printer;
    private InputField show_branch_avail;
    private InputField show_product_avail;
    private InputField check_avail;
    private InputField woe_access;
    private NumberInput woe_discount;
    private EclipseCheckBox log_error_order;
    private EclipseTable ship_via_table;
    private EclipseTable valid_stat_table;
    /**
     * Set by any input, table edit, row deletion or accepted ECommerce IDs dialog, and read only
     * by windowCloseAllowed to decide whether to prompt for saving.
     */
    private boolean changed = false;
    /**
     * Kept as a field so frameOpened can disable it; it is only assigned in getExternalMenus, so
     * that method must run before frameOpened.
     */
    private EMenuItem woe_menu;

    public RemoteSetupMaint(final Entity entity)
        {
        this(entity,false);
        } // Constructor

    public RemoteSetupMaint(final Entity entity,final boolean view_only)
        {
        this.entity = entity;
        this.view_only = view_only;
        // Registers the customer ID under ENTITY_ID with the pane before any content is built.
        setActiveID("ENTITY_ID",entity.getID());
        } // Constructor

    public void initContent()
        {
        setLayout(new BorderLayout());
        this.add(createMainPanel(),BorderLayout.CENTER);
        this.add(createStatusBar(),BorderLayout.SOUTH);
        } // initContent()

    protected EclipseStatusBar createStatusBar()
        {
        EclipseStatusBar status_bar = new EclipseStatusBar();
        // The three weights .3, .2 and .5 add up to 1, giving the customer ID, the view-only label
        // and an empty filler those shares of the bar.
        status_bar.add("Customer : ",new JLabel(entity.getID()),.3);
        status_bar.add("",getViewOnlyLabel(),.2);
        status_bar.add("",new JLabel(),.5);
        return status_bar;
        } // createStatusBar()


     //---------------------- EXTERNAL MENUS ----------------------------------

    public boolean hasExternalMenus()
        {
        return true;
        } // hasExternalMenus()

    public Component[] getExternalMenus()
        {
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File",'F',this,this);
        menus[0].addItem("Save",KeyEvent.VK_S,0,this,true,true);
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Edit",'E',this,this);
        menus[1].addItem("User Maintenance",KeyEvent.VK_U,0,this,true,true);
        menus[1].addSeparator();

        // Built by hand instead of through addItem so the item can be stored in woe_menu, given a
        // Ctrl+W accelerator and later disabled by authorization.
        woe_menu = new EMenuItem("WOE Information",KeyEvent.VK_W);
        woe_menu.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK));
        woe_menu.addActionListener(this);
        woe_menu.setParentPane(this);
        menus[1].add(woe_menu);
        menus[1].addItem("Remote Messaging",KeyEvent.VK_R,KeyEvent.VK_R,this);

        menus[1].addItem("ECommerce IDs",KeyEvent.VK_E,KeyEvent.VK_E,this);
        menus[1].addItem("B2B Inventory Control",KeyEvent.VK_B,KeyEvent.VK_B,this);

        return menus;
        } // getExternalMenus()

    // ---------------------- END MENU STUFF ------------------------

    public String getTitle()
        {
        // Uses the first value of the entity's NAME field after the fixed prefix.
        return "Remote Order Entry Parameters - " +
            entity.getField(Entity.NAME).toString(1,1,1);
        } // getTitle()


    private void createFields()
        {
        // The list starts with an empty entry, so a blank choice is offered before New Order,
        // Changes and Disable.
        DataValidation log_val = new DataValidation(",New Order,Changes,Disable");
        log_bids = new InputField("log_bids",log_val,-1,true);
        log_bids.addInputChangeListener(this);
        addViewOnlyComponent(log_bids);

        log_orders = new InputField("log_orders",log_val,-1,true);
        log_orders.addInputChangeListener(this);
        addViewOnlyComponent(log_orders);

        log_error_order = new EclipseCheckBox("log_error_order","Only Log Orders With Errors");
        log_error_order.addInputChangeListener(this);
        addViewOnlyComponent(log_error_order);

        // Parallel lists of ids, descriptions and display strings; inputValueChanged and display()
        // depend on the ids being D and P.
        DataValidation variance_val = new DataValidation(new EDynArray("D\u00fdP"),
            new EDynArray("Dollars\u00fdPercentage"),
            new EDynArray("D - Dollars\u00fdP - Percentage"));

        allowed_variance = new InputField("allowed_variance",
            variance_val,-1,true);
        allowed_variance.addInputChangeListener(this);
        addViewOnlyComponent(allowed_variance);

        variance_amt = new NumberInput("variance_amt");
        variance_amt.addInputChangeListener(this);
        addViewOnlyComponent(variance_amt);

        // All four user fields share the same INITIALS validation and Users lookup, so they accept
        // the same set of user initials.
        user_log_in = new InputField("user_log_in",
            new Validation("INITIALS","MCU"),-1,true,"Users","");
        user_log_in.addInputChangeListener(this);
        addViewOnlyComponent(user_log_in);

        user_new_order = new InputField("user_new_order",
            new Validation("INITIALS","MCU"),-1,true,"Users","");
        user_new_order.addInputChangeListener(this);
        addViewOnlyComponent(user_new_order);

        user_order_change = new InputField("user_order_change",
            new Validation("INITIALS","MCU"),-1,true,"Users","");
        user_order_change.addInputChangeListener(this);
        addViewOnlyComponent(user_order_change);

        queue_users = new InputField("queue_users",
            new Validation("INITIALS","MCU"),-1,true,"Users","");
        queue_users.addInputChangeListener(this);
        addViewOnlyComponent(queue_users);

        rdc_pocket = new InputField("rdc_pocket",new ControlValidation("SOE.STATUS"),-1,true);
        rdc_pocket.addInputChangeListener(this);
        addViewOnlyComponent(rdc_pocket);

        // The ids N, F and W line up by position with No, Force and Warning.
        DataValidation rtc_val = new DataValidation(new EDynArray("N\u00fdF\u00fdW"),
            new EDynArray("No\u00fdForce\u00fdWarning"),
            new EDynArray("N - No\u00fdF - Force\u00fdW - Warning"));
        round_to_sell = new InputField("round_to_sell",rtc_val,-1,true);
        round_to_sell.addInputChangeListener(this);
        addViewOnlyComponent(round_to_sell);

        slave_printer = new InputField("slave_printer",new Validation("PRINTER.DEFINE",""),-1,true);
        slave_printer.addInputChangeListener(this);
        addViewOnlyComponent(slave_printer);

        // show_product_ids and show_product_disp are instance field initializers, so they are
        // already set when this runs from initContent, even though they are declared further down.
        DataValidation show_product_val = new DataValidation(show_product_ids,
            show_product_disp);
        show_product_avail = new InputField("show_product_avail",show_product_val,-1,true);
        show_product_avail.addInputChangeListener(this);
        addViewOnlyComponent(show_product_avail);

        DataValidation show_br_val = new DataValidation(
            ",Ship Branch,Home Territory,Auth Branches,All Branches");
        show_branch_avail = new InputField("show_branch_avail",show_br_val,-1,true);
        show_branch_avail.addInputChangeListener(this);
        addViewOnlyComponent(show_branch_avail);

        // Limited to one decimal place, four characters and 100.0 at most, so a value such as 12.5
        // fits while 100.5 is rejected.
        woe_discount = new NumberInput("woe_discount");
        woe_discount.setMRAndDecimalPlaces(1);
        woe_discount.setMaximumRange(100.0);
        woe_discount.setMaximumCharacters(4);
        woe_discount.addInputChangeListener(this);
        addViewOnlyComponent(woe_discount);

        // Ids, descriptions and display strings are all Y and N; display() shows Yes or No through
        // setDisplayString instead.
        DataValidation check_avail_val = new DataValidation(new EDynArray("Y\u00fdN"),
            new EDynArray("Y\u00fdN"),new EDynArray("Y\u00fdN"));
        // Its field name differs from the others, which matter when help or lookup depends on the
        // name.
        check_avail = new InputField("checkAvailablity",check_avail_val,-1,true);
        check_avail.addInputChangeListener(this);
        addViewOnlyComponent(check_avail);

        woe_access = new InputField("woe_access",new Validation("D:,WOE,MOBILE,BOTH",""),-1,true);
        woe_access.addInputChangeListener(this);
        addViewOnlyComponent(woe_access);


        } // createFields()

    /**
     * Holds only the error-order check box, in a titled border whose title is empty so a frame is
     * drawn without text.
     */
    private JPanel createBoxes()
        {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.weightx = 1;

        p.add(log_error_order,gc);

        p.setBorder(BorderFactory.createTitledBorder(""));
        return p;
        } // createBoxes()


    protected JPanel leftPanel()
        {
        // Only this field gets a preferred width; the rest of the column follows from the grid
        // weights.
        log_bids.setPreferredWidth(20);

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy = 0;
        // Each label spans three grid columns starting at x 0, and each input goes at x 3, so
        // labels and inputs stay in two aligned columns.
        gc.gridwidth = 3;
        p.add(new JLabel("Log Bids For Review"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(log_bids,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Log Orders For Review"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(log_orders,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Allowed Pricing Variance Percentage"),gc);
        gc.gridx += 3;
        gc.weightx = .6;
        // This row splits the input column into three one-wide cells at x 3, 4 and 5: the unit
        // choice with weight .6, an Amount label, and the amount with weight .4.
        gc.gridwidth = 1;
        p.add(allowed_variance,gc);
        gc.gridx++;
        gc.weightx = 0;
        p.add(new JLabel("Amount"),gc);
        gc.gridx++;
        gc.weightx = .4;
        p.add(variance_amt,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        // gridwidth must go back to 3 here because the variance row above set it to 1; without
        // this the remaining labels would take only one column.
        gc.gridwidth = 3;
        p.add(new JLabel("Default User Messaged Upon Log In"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(user_log_in,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Default User Messaged With New Order #"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(user_new_order,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Default User Messaged With Order Changes"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(user_order_change,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Remote Order Queue Users"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(queue_users,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("RDC And Pocket OE Default Order Status"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(rdc_pocket,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Round To Sell Pack Qty On Remote Orders"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(round_to_sell,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Local Printer (Blank = No ROE Printing)"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(slave_printer,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Display Product Availability"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(show_product_avail,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Show Availability For Branches"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(show_branch_avail,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Remote/WOE Order Entry Discount Percentage"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(woe_discount,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("Check Availability on Remote Orders"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(check_avail,gc);

        gc.gridx = 0;
        gc.weightx = 0;
        gc.gridy++;
        p.add(new JLabel("WOE Access Method Control"),gc);
        gc.gridx += 3;
        gc.weightx = 1;
        p.add(woe_access,gc);

        return p;
        } // leftPanel()

    protected JPanel createMainPanel()
        {
        // Must run first, because createBoxes, createTables and leftPanel all place components
        // that createFields creates.
        createFields();

        JPanel p = new JPanel(new BorderLayout());
        p.add(createBoxes(),BorderLayout.NORTH);
        p.add(createTables(),BorderLayout.CENTER);

        JPanel result = new JPanel(new BorderLayout());
        // The form fills the west side, and the check box panel sits above the status and ship via
        // tabs in the centre.
        result.add(leftPanel(),BorderLayout.WEST);
        result.add(p,BorderLayout.CENTER);

        return result;
        } // createMainPanel()


    public void inputValueChanged(InputChangeEvent e)
        {
        // Any change to any field marks the form dirty, even when the new value equals the old
        // one.
        changed = true;

        // Only the unit choice needs extra work: it sets the format of the amount so its limits
        // match the chosen unit.
        if (e.getSource().equals(allowed_variance))
            {
            if (e.getNewID().equals("D"))
                {
                // Dollars allow two decimals, nine characters and up to 999999.99; the amount is
                // reset to 0, so a value typed under the other unit is not kept.
                variance_amt.setMRAndDecimalPlaces(2);
                variance_amt.setMaximumCharacters(9);
                variance_amt.setMaximumRange(999999.99);
                variance_amt.setValue("0");
                variance_amt.setEnabled(true);
                variance_amt.requestFocus();
                }
            else if (e.getNewID().equals("P"))
                {
                // Percentage allows one decimal, four characters and up to 99.9, for example 12.5.
                variance_amt.setMRAndDecimalPlaces(1);
                variance_amt.setMaximumCharacters(4);
                variance_amt.setMaximumRange(99.9);
                variance_amt.setValue("0");
                variance_amt.setEnabled(true);
                variance_amt.requestFocus();
                }
            else
                {
                // A blank unit clears and disables the amount and moves focus on to the next row's
                // field.
                variance_amt.setValue("");
                variance_amt.setEnabled(false);
                user_log_in.requestFocus();
                }
            }
        } // inputValueChanged()

    private JPanel createShipViaTable()
        {
        // In view-only mode no validation is attached, so the column gets no lookup.
        Validation val = isViewOnly() ? null : new Validation("SHIP.VIAS","");
        // The help id passed here is set on the table's single column.
        ship_via_table = createTable(val,"shipVia");
        JPanel p = new JPanel(new BorderLayout());
        p.add(ship_via_table.getScrollContainer(),BorderLayout.CENTER);
        return p;
        } // createShipViaTable()

    private JPanel createValidStatusTable()
        {
        Validation val = isViewOnly() ? null :
            new ControlValidation("SOE.STATUS");
        // Rows come from the same SOE.STATUS control record used by rdc_pocket, so both offer the
        // same statuses.
        valid_stat_table = createTable(val,"validStatus");
        JPanel p = new JPanel(new BorderLayout());
        p.add(valid_stat_table.getScrollContainer(),BorderLayout.CENTER);
        return p;
        } // createValidStatusTable()

    private EclipseTabbedPane createTables()
        {
        EclipseTabbedPane tabs = new EclipseTabbedPane();
        tabs.add("Valid Statuses",createValidStatusTable());
        tabs.add("Ship Vias",createShipViaTable());
        // Mnemonics by tab index: 0 is Valid Statuses and 1 is Ship Vias, matching the order in
        // which the tabs are added.
        tabs.setMnemonicAt(0,KeyEvent.VK_V);
        tabs.setMnemonicAt(1,KeyEvent.VK_S);
        return tabs;
        } // createTables()

    private EclipseTable createTable(final Validation val,final String helpId)
        {
        EclipseTableColumn[] col = new EclipseTableColumn[1];
        // A single input column; both tables use this builder and differ only in their validation
        // and help id.
        col[0] = TableColumnFactory.createInputTableColumn("",
            val,-1,true,false,true,15);
        col[0].setHelpID(helpId);
        // The header renderer returns an empty label, so the lone column shows no header text.
        col[0].setHeaderRenderer(new DefaultTableCellRenderer()
            {
            public Component getTableCellRendererComponent(JTable table,Object value,
                boolean isSelected,boolean hasFocus,int row,int column)
                {
                return new JLabel("");
                }
            });
        EclipseTable table = new EclipseTable(col,true)
            {
            // Row deletions also mark the form dirty, along with cell edits reported through the
            // listener below.
            public void deleteRow(int row)
                {
                super.deleteRow(row);
                changed = true;
                } // deleteRow()
            }; // EclipseTable
        // Shows seven rows and turns off graph, search, save and print features, leaving a plain
        // editable list.
        table.setVisibleRowCount(7);
        table.setGraphEnabled(false);
        table.setSearchTableEnabled(false);
        table.setSaveEnabled(false);
        table.setPrintEnabled(false);
        table.addTableInputChangeListener(new TableInputChangeListener()
            {
            public void inputValueChanged(TableInputChangeEvent e)
                {
                changed = true;
                }
            }); // TableInputChangeListener()
        // Registered like the other inputs, so setViewOnly in frameOpened covers the tables too.
        addViewOnlyComponent(table);
        return table;
        } // createTable()

    private EDynArray show_product_ids = new EDynArray("0\u00fd1\u00fd2");
    private EDynArray show_product_disp = new EDynArray(
        "Hide\u00fdShow w/ Qty\u00fdShow w/o Qty");

    protected void display()
        {
        // A missing control record becomes an empty array, so the lookups below find nothing
        // instead of failing on null.
        EDynArray soe_stat = Tools.readControlRecord("SOE.STATUS");
        if (soe_stat == null) soe_stat = new EDynArray();

        // The raise(1) here is paired with lower(1) in save(), so attribute numbers are the same
        // when reading and writing.
        EDynArray rdata = new EDynArray(entity.getField(Entity.REMOTE_DATA).raise(1));

        log_bids.setValue(rdata.toString(1));
        log_orders.setValue(rdata.toString(2));

        // Only an exact Y in attribute 12 ticks the box; blank or any other value leaves it
        // unticked.
        log_error_order.setSelected(rdata.toString(12).equals("Y"));

        // Attribute 32 holds the unit in value 1 and the amount in value 2; the amount format is
        // set before its value so the stored amount is read with the right limits.
        if (!rdata.toString(32,1).equals(""))
            {
            if (rdata.toString(32,1).equals("D"))
                {
                allowed_variance.setValue("D","Dollars");
                variance_amt.setMRAndDecimalPlaces(2);
                variance_amt.setMaximumCharacters(9);
                variance_amt.setMaximumRange(999999.99);
                }
            else
                {
                // Any non-blank unit other than D is shown as Percentage.
                allowed_variance.setValue("P","Percentage");
                variance_amt.setMRAndDecimalPlaces(1);
                variance_amt.setMaximumCharacters(4);
                variance_amt.setMaximumRange(99.9);
                }
            variance_amt.setValue(rdata.toString(32,2));
            variance_amt.setEnabled(true);
            }
        else variance_amt.setEnabled(false);

        user_log_in.setValue(rdata.toString(3));
        user_new_order.setValue(rdata.toString(4));
        user_order_change.setValue(rdata.toString(8));
        queue_users.setValue(rdata.toString(20));
        String rdc_stat = rdata.toString(10);
        // A blank status leaves the field untouched; a status found by Tools.locate is shown with
        // its description from the first attribute of the control record at the same position,
        // otherwise only the raw id is shown.
        if (!rdc_stat.equals(""))
            {
            int pos = Tools.locate(rdc_stat,soe_stat,2,0);
            if (pos > 0) rdc_pocket.setValue(rdc_stat,soe_stat.toString(1,pos));
            else rdc_pocket.setValue(rdc_stat);
            }
        round_to_sell.setValue(rdata.toString(13));
        slave_printer.setValue(rdata.toString(5));

        String id = rdata.toString(9);
        String disp = "";
        // The id and display arrays are parallel, so the position of the id picks the description:
        // for id 1, in second place, the text is Show w/ Qty; an unknown id shows an empty
        // description.
        int pos = show_product_ids.locate(id,1,1);
        if (pos > 0) disp = show_product_disp.toString(1,pos);
        show_product_avail.setValue(id,disp);

        show_branch_avail.setValue(rdata.toString(15));
        woe_discount.setValue(rdata.toString(16));
        check_avail.setID(rdata.toString(38));
        // Blank stays blank, Y shows Yes, and any other non-blank value shows No.
        if (rdata.toString(38).equals("")) check_avail.setDisplayString("");
        else if (rdata.toString(38).equals("Y")) check_avail.setDisplayString("Yes");
        else check_avail.setDisplayString("No");

        woe_access.setValue(rdata.toString(43));

        // Each value of attribute 6 becomes one table row, paired with its description; a status
        // that the control record does not contain gets no row.
        int ct = rdata.dcount(6);
        EDynArray valid_stats = new EDynArray();
        for (int i=1;i<=ct;i++)
            {
            int spos = Tools.locate(rdata.toString(6,i),soe_stat,2,0);
            if (spos > 0)
                valid_stats.set(-1,rdata.toString(6,i) + "\u00fc" +
                    soe_stat.toString(1,spos));
            }

        valid_stat_table.setData(valid_stats);

        // Ship vias are loaded straight from attribute 18, with no description lookup.
        EDynArray valid_ships = rdata.get(18).raise(1);
        ship_via_table.setData(valid_ships);
        } // display()

    public void frameOpened(EclipseFrameEvent e)
        {
        // Disables WOE Information for users whose WOE.MAINT level is below 1; this needs woe_menu
        // from getExternalMenus.
        if (Authorization.getLevel("WOE.MAINT") < 1) woe_menu.setEnabled(false);
        // View-only mode is applied before display() fills the inputs.
        setViewOnly(view_only);
        display();
        } // frameOpened()

    /**
     * Marks the form dirty for table input events delivered to the pane itself.
     */
    public void inputValueChanged(TableInputChangeEvent e)
        {
        changed = true;
        } // inputValueChanged()

    public void actionPerformed(ActionEvent e)
        {
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit")) closeWindow();
        else if (cmd.equals("User Maintenance"))
            EclipseWindowController.createWindow(this,new UserMaintenance());
        else if (cmd.equals("Remote Messaging"))
            {
            // The messaging dialog edits its own copy of REM_MSG_INFO, which is written back only
            // when the dialog returns a non-empty string; ret_val becomes OK but changed is not
            // set.
            String name = entity.getField(Entity.NAME).toString();
            EDynArray mess_info = new EDynArray(entity.getField(Entity.REM_MSG_INFO));
            CustomerRemoteMessageMaint crm = new CustomerRemoteMessageMaint(name,mess_info,view_only);
            String s = EclipseWindowController.showDialog(this,crm,true);

            if (!s.equals(""))
                {
                entity.setField(Entity.REM_MSG_INFO,mess_info);
                ret_val = OK;
                }
            }
        else if (cmd.equals("WOE Information"))
            {
            // This dialog gets the entity itself; only an OK result is recorded, and it sets
            // ret_val, not changed.
            CustomerWOEInfo info = new CustomerWOEInfo(entity,view_only);
            String s = EclipseWindowController.showDialog(this,info,true);
            if (s.equals("OK"))
                {
                ret_val = OK;
                }
            }
        else if (cmd.equals("ECommerce IDs"))
            {
            CustomerECommerceID cid = new CustomerECommerceID(entity,view_only);
            // An OK result here sets changed instead of ret_val, so closing will prompt for a
            // save.
            String s = EclipseWindowController.showDialog(this,cid,true);
            if (s.equals("OK"))
                changed = true;
            } // ECommerce IDs
        else if (cmd.equals("B2B Inventory Control"))
            {
            B2BInventoryControl inv = new B2BInventoryControl(entity.getID(),view_only);
            // The result of this dialog is ignored, so it never affects ret_val or changed.
            EclipseWindowController.showDialog(this,inv,true);
            }
        } // actionPerformed()

    protected void save()
        {
        // Starts from the stored REMOTE_DATA, so attributes this form does not edit are kept
        // unchanged.
        EDynArray rdata = new EDynArray(entity.getField(Entity.REMOTE_DATA).raise(1));
        rdata.set(1,log_bids.getID());
        rdata.set(2,log_orders.getID());

        // Always writes Y or N, even when attribute 12 was blank before.
        if (log_error_order.isSelected()) rdata.set(12,"Y");
        else rdata.set(12,"N");

        // Unit and amount go back into values 1 and 2 of attribute 32, as display() read them.
        rdata.set(32,1,allowed_variance.getID());
        rdata.set(32,2,variance_amt.getID());
        rdata.set(3,user_log_in.getID());
        rdata.set(4,user_new_order.getID());
        rdata.set(8,user_order_change.getID());
        rdata.set(20,queue_users.getID());
        rdata.set(10,rdc_pocket.getID());
        rdata.set(13,round_to_sell.getID());
        rdata.set(5,slave_printer.getID());
        rdata.set(9,show_product_avail.getID());
        rdata.set(15,show_branch_avail.getID());
        rdata.set(16,woe_discount.getID());
        rdata.set(38,check_avail.getID());
        rdata.set(43,woe_access.getID());
        EDynArray valid_stats = new EDynArray();
        // Empty rows are skipped, so blank lines left in the table are not stored.
        for (int i=0;i<valid_stat_table.getRowCount();i++)
            {
            String id = valid_stat_table.getIDValueAt(i,0);
            if (!id.equals(""))
                valid_stats.set(1,-1,id.substring(0,1));
            }
        // Attribute 6 is replaced as a whole, so statuses removed from the table are dropped.
        rdata.set(6,valid_stats);

        EDynArray ship_vias = new EDynArray();
        for (int i=0;i<ship_via_table.getRowCount();i++)
            {
            String id = ship_via_table.getIDValueAt(i,0);
            if (!id.equals(""))
                ship_vias.set(1,-1,id);
            }
        // Attribute 18 is also rebuilt from the table rows, skipping empty ids.
        rdata.set(18,ship_vias);


        // Nothing reaches the entity until this call; what is stored beyond the entity field is
        // left to the caller.
        entity.setField(Entity.REMOTE_DATA,rdata.lower(1));
        } // save()



    public boolean windowCloseAllowed()
        {
        // With no changes the window closes at once and ret_val stays as the menu dialogs left it.
        if (changed)
            {
            int op = EclipseOptionPane.showSaveDialog("save_dialog",this);
            if (op == EclipseOptionPane.YES_OPTION)
                {
                save();
                // Yes saves and closes with OK.
                ret_val = OK;
                return true;
                }
            else if (op == EclipseOptionPane.NO_OPTION)
                {
                // No closes with CANCEL, overwriting an OK set earlier by the Remote Messaging or
                // WOE Information dialogs.
                ret_val = CANCEL;
                return true;
                }
            else return false;
            }
        else return true;
        } // windowCloseAllowed()

    /**
     * Read by the caller after the window closes to learn whether anything was accepted.
     */
    public String getReturnValue()
        {
        return ret_val;
        } // getReturnValue()

    } // RemoteSetupMaint
