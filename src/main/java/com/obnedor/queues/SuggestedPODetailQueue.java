/*
 * Shows one branch and buy line's suggested purchase order as a table of product lines. A header
 * shows the parameters of two target levels, and a bottom pane shows each selected product's notes
 * and surplus notes. frameOpened calls getData, which runs the SUGG.PO.DETAIL.GET.DATA subroutine
 * and fills the header fields, the currency label, the contribution column formats, the default
 * vendor list, the original product list and the table. Editing a cost or quantity cell goes to
 * the table-event inputValueChanged, which stores an override, calls SUGG.PO.DETAIL.UPD.DATA and
 * writes back the extensions and contribution-to-target values. Choosing another vendor or
 * Recalculate Costs sets newVendor and recalcCost, then reloads through getData. Menu and popup
 * commands reach actionPerformed by label, which opens inquiry and maintenance dialogs or converts
 * the queue to an actual P/O.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.maintenance.ProcureGroupMaint;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.NaturalSortCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SuggestedPODetailQueue extends ContentPane implements TableInputChangeListener
{

    //*********************************************************************************************
    /**
     * public constructor
     * @param default_branch String
     * @param default_buyline String
     */
    public SuggestedPODetailQueue(String default_branch, String default_buyline)
    {
        // Only the two keys are stored here; no component exists until initContent runs, and no
        // data is loaded until frameOpened calls getData.
        defaultBuyline = default_buyline;
        defaultBranch = default_branch;
        // The anonymous hyperlink listener needs this pane as a dialog owner, and inside it `this`
        // is the listener, so the pane is kept in parent.
        parent = this;
    }
    //*********************************************************************************************

    public boolean hasExternalMenus()
    {
        // Returning true tells the hosting window that this pane supplies its own menus through
        // getExternalMenus.
        return true;
    }
    // *****************************************************************************************
    // Create and return the menu bar.
    public Component[] getExternalMenus()
    {
        // Builds six menus: File, Edit, Inquiry, Maintenance, Options and the view menu.
        // actionPerformed dispatches on these exact label strings, so renaming an item needs the
        // matching comparison changed as well.
        EMenu menus[] = new EMenu[6];
        //File menu
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

        //Edit menu
        menus[1] = new EMenu("Edit", 'E', this, this);
        menus[1].addItem("Convert to Actual P/O", KeyEvent.VK_N, KeyEvent.VK_N, this);
        menus[1].addItem("Recalculate Costs", KeyEvent.VK_R, KeyEvent.VK_R, this);

        menus[2] = new EMenu("Inquiry", 'I', this, this);
        menus[2].addItem("Inventory Inquiry", KeyEvent.VK_I, KeyEvent.VK_I, this);
        menus[2].addItem("Future Ledger", KeyEvent.VK_F, KeyEvent.VK_F, this);
        menus[2].addItem("History Ledger", KeyEvent.VK_H, KeyEvent.VK_H, this);
        menus[2].addItem("Sales History", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[2].addSeparator();
        menus[2].addItem("Suggested P/O Audit", KeyEvent.VK_D, KeyEvent.VK_D, this);
        //Maintenance Menu
        menus[3] = new EMenu("Maintenance", 'M', this, this);
        menus[3].addItem("Product Maintenance", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menus[3].addItem("Product Location Maintenance", KeyEvent.VK_L, KeyEvent.VK_L, this);
        menus[3].addItem("Buy Line Maintenance", KeyEvent.VK_B, KeyEvent.VK_B, this);
        menus[3].addItem("Procure Group Maintenance", KeyEvent.VK_G, KeyEvent.VK_G, this);
        menus[3].addSeparator();
        menus[3].addItem("Transfer Surplus Queue", KeyEvent.VK_Q, KeyEvent.VK_Q, this);
       
        menus[4] = new EMenu("Options", 'P', this, this);
        // The check box is kept in prodDetPane because actionPerformed recognises it by event
        // source rather than by command, and recordScreenSettings reads its state when the window
        // closes.
        prodDetPane = menus[4].addCheckBoxItem("Show Product Detail Pane", KeyEvent.VK_D, 0, false, false);
        prodDetPane.setSelected(showDetailPane);
        
        // view_manager is only created in createTable, which initContent reaches through
        // createHeaderPanel, so this needs initContent to have run already.
        menus[5] = (EMenu) view_manager.getViewMenu("Change View");
        menus[5].setMnemonic('G');

        return menus;
    }// getExternalMenus

    // **************************************************************************
    public void frameOpened(EclipseFrameEvent e)
    {
        // The data load happens only when the frame opens, not during layout. The check box is
        // then synced again with showDetailPane, which initContent read from the saved screen
        // setting.
        getData();
        prodDetPane.setSelected(showDetailPane);
    }
    // **************************************************************************

    /**
     * initContents - lays out the header panel, the table and the bottom panel
     *  */
    public void initContent()
    {
        // recordScreenSettings saves this setting as "1" when the pane was shown and as empty
        // otherwise. Tools.uniBoolean turns it into showDetailPane, which createBottomPanel and
        // frameOpened then use.
        String ordPane = getScreenSetting("PRODUCT_DETAIL_PANE");
        showDetailPane = Tools.uniBoolean(ordPane);
        setLayout(new BorderLayout());
        // createHeaderPanel also builds the table through createTable, so it must run before
        // table.getScrollContainer here and before createBottomPanel, whose status bar asks the
        // table for its line info component; in any other order table is still null.
        add(createHeaderPanel(), BorderLayout.NORTH);

        add(table.getScrollContainer(), BorderLayout.CENTER);

        add(createBottomPanel(), BorderLayout.SOUTH);
        if (showDetailPane)
        {
            // Initial focus is moved to the table only when the detail pane is shown; otherwise
            // the default focus is left alone.
            table.requestFocus(); //default focus to table
        }

    }

    private JPanel createBottomPanel()
    {
        // Stacks two rows in one grid column: row 0 is the product detail pane and row 1 is the
        // status bar.
        bottomPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        gc.insets = new Insets(0, 0, 0, 0);
        //Place JEditorPane on the bottom panel
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 1.0;
        gc.weightx = 1.0;

        // The read-only HTML editor is filled by setProductInfo each time the table selection
        // changes, and the field is kept so that method can replace its text.
        productInfo = new JEditorPane();
        productInfo.setContentType("text/html");
        productInfo.setEditable(false);
        productInfo.setFont(new JLabel().getFont());
        productInfo.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        productInfo.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent hle)
            {
                // Only activated links are handled, and among them only descriptions beginning
                // with "PO#"; any other link is ignored. setProductInfo adds no anchors itself, so
                // links can only arrive inside the NOTES or SURPLUS text.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()))
                {
                    String actionLink = hle.getDescription();
                    if (actionLink.startsWith("PO#"))
                    {
                        // Drops the three-character "PO#" prefix before handing the rest to
                        // Tools.viewEditString with parent as owner; for example, "PO#12345"
                        // passes "12345".
                        Tools.viewEditString(parent, actionLink.substring(3).toString(), false);
                    }
                }
            }

        });

        productInfoScroll = new JScrollPane(productInfo);
        productInfoScroll.setBackground(Color.white);
        productInfoScroll.setBorder(BorderFactory.createLineBorder(Color.gray));
        productInfoScroll.setVisible(false);
        // The pane keeps the editor's preferred width but a fixed height of 100 pixels, and the
        // always-visible vertical scroll bar lets longer notes scroll inside that height.
        productInfoScroll.setPreferredSize(new Dimension(productInfo.getPreferredSize().width, 100));
        productInfoScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        bottomPanel.add(productInfoScroll, gc);
        // Moving to the next grid row puts the status bar below the detail pane. The constraints
        // are reused, so the status bar gets the same full weights.
        gc.gridy++;
        bottomPanel.add(createStatusBar(), gc);
        // Visibility follows the saved setting at creation time. Afterwards only the Options check
        // box, handled in actionPerformed, changes it.
        if (showDetailPane)
        {
            productInfoScroll.setVisible(true);
        }
        else
        {
            productInfoScroll.setVisible(false);
        }
        return bottomPanel;
    }

    /**
     * Builds the header as three grids inside a titled BorderLayout panel. The left grid holds
     * branch, buy line and vendor, the centre grid holds the target #1 parameters and the right
     * grid holds the target #2 parameters. Only the vendor field is editable, and getData fills
     * the read-only fields. The method also calls createTable before returning, so the table
     * exists from this point on.
     */
    private JPanel createHeaderPanel()
    {
        //  textfields
        buyLineField = new InputField("Buy Line");
        buyLineField.setEditable(false);
        buyLineField.setValue(defaultBuyline);
        buyLineField.setPreferredWidth(20);

        // The vendor field takes its lookup from SuggPOVendorValidation and reports changes to
        // this pane's InputChangeEvent handler, which checks authorization and may reload costs
        // for the new vendor.
        vendorField = new InputField("Vendor", new SuggPOVendorValidation(), -1, true, "Vendors", "");
        vendorField.setPreferredWidth(20);
        vendorField.addInputChangeListener(this);

        branchField = new InputField("Branch:");
        branchField.setEditable(false);
        branchField.setPreferredWidth(5);
        branchField.setValue(defaultBranch);

        targetOneField = new NumberInput("Target One");
        targetOneField.setEditable(false);
        targetOneField.setPreferredWidth(10);

        ocdOneField = new NumberInput("Order Cycle Days");
        ocdOneField.setEditable(false);
        ocdOneField.setPreferredWidth(5);

        lbdOneField = new NumberInput("Line Buy Days");
        lbdOneField.setEditable(false);
        lbdOneField.setPreferredWidth(5);

        minCycleOneField = new NumberInput("Minimum Cycle");
        minCycleOneField.setEditable(false);
        minCycleOneField.setPreferredWidth(5);

        carryCostOneField = new NumberInput("Carry Cost #1", 2);
        carryCostOneField.setEditable(false);
        carryCostOneField.setPreferredWidth(8);

        targetTypeField = new InputField("Target Type #1:");
        targetTypeField.setEditable(false);
        targetTypeField.setPreferredWidth(10);

        targetTwoField = new NumberInput("Target Two");
        targetTwoField.setEditable(false);
        targetTwoField.setPreferredWidth(10);

        ocdTwoField = new NumberInput("Order Cycle Days 2");
        ocdTwoField.setEditable(false);
        ocdTwoField.setPreferredWidth(5);

        lbdTwoField = new NumberInput("Line Buy Days 2");
        lbdTwoField.setEditable(false);
        lbdTwoField.setPreferredWidth(5);

        minCycleTwoField = new NumberInput("Minimum Cycle 2");
        minCycleTwoField.setEditable(false);
        minCycleTwoField.setPreferredWidth(5);

        carryCostTwoField = new NumberInput("Carry Cost #2", 2);
        carryCostTwoField.setEditable(false);
        carryCostTwoField.setPreferredWidth(8);

        targetTypeField2 = new InputField("Target Type #2:");
        targetTypeField2.setEditable(false);
        targetTypeField2.setPreferredWidth(8);

        //Panel Layout

        JLabel labelName = new JLabel();

// Panel - Left Side
        JPanel lp = new JPanel(new GridBagLayout());
        // The three grids each use their own constraints object; the left one stretches both ways
        // and anchors its cells at the top left.
        GridBagConstraints gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;

        labelName = new JLabel("Branch: ");
        gc.gridx = 0;
        gc.gridy = 0;
        lp.add(labelName, gc);
        gc.gridx++;
        lp.add(branchField, gc);

        labelName = new JLabel("Buy Line: ");
        gc.gridx = 0;
        gc.gridy = 1;
        lp.add(labelName, gc);
        gc.gridx++;
        lp.add(buyLineField, gc);

        labelName = new JLabel("Vendor: ");
        gc.gridx = 0;
        gc.gridy = 2;
        lp.add(labelName, gc);
        gc.gridx++;
        lp.add(vendorField, gc);

//Panel- Center
        JPanel cp = new JPanel(new GridBagLayout());
        // The centre grid alternates label and field across four columns, giving three rows with
        // two label-value pairs each for target level #1.
        GridBagConstraints xc = Tools.createConstraints();
        xc.anchor = GridBagConstraints.NORTHWEST;
        xc.fill = GridBagConstraints.BOTH;
        xc.weightx = 1.0;

        labelName = new JLabel("Target Level #1");
        xc.gridx = 0;
        xc.gridy = 0;
        cp.add(labelName, xc);
        xc.gridx = 1;
        cp.add(targetOneField, xc);

        labelName = new JLabel("Order Cycle Days:");
        xc.gridx = 2;
        xc.gridy = 0;
        cp.add(labelName, xc);
        xc.gridx = 3;
        cp.add(ocdOneField, xc);

        labelName = new JLabel("Carry Cost #1:");
        xc.gridx = 0;
        xc.gridy = 1;
        cp.add(labelName, xc);
        xc.gridx = 1;
        cp.add(carryCostOneField, xc);

        labelName = new JLabel("Line Buy Days:");
        xc.gridx = 2;
        xc.gridy = 1;
        cp.add(labelName, xc);
        xc.gridx = 3;
        cp.add(lbdOneField, xc);

        labelName = new JLabel("Target Type #1:");
        xc.gridx = 0;
        xc.gridy = 2;
        cp.add(labelName, xc);
        xc.gridx++;
        cp.add(targetTypeField, xc);

        labelName = new JLabel("Minimum Cycle:");
        xc.gridx = 2;
        xc.gridy = 2;
        cp.add(labelName, xc);
        xc.gridx = 3;
        cp.add(minCycleOneField, xc);

        // Right Panel

        JPanel rp = new JPanel(new GridBagLayout());
        // The right grid mirrors the centre grid's positions for target level #2, so both blocks
        // line up row by row.
        GridBagConstraints rc = Tools.createConstraints();
        rc.anchor = GridBagConstraints.NORTHWEST;
        rc.fill = GridBagConstraints.BOTH;
        rc.weightx = 1.0;

        labelName = new JLabel("Target Level #2");
        rc.gridx = 0;
        rc.gridy = 0;
        rp.add(labelName, rc);
        rc.gridx = 1;
        rp.add(targetTwoField, rc);

        labelName = new JLabel("Order Cycle Days 2:");
        rc.gridx = 2;
        rc.gridy = 0;
        rp.add(labelName, rc);
        rc.gridx = 3;
        rp.add(ocdTwoField, rc);

        labelName = new JLabel("Carry Cost #2:");
        rc.gridx = 0;
        rc.gridy = 1;
        rp.add(labelName, rc);
        rc.gridx = 1;
        rp.add(carryCostTwoField, rc);

        labelName = new JLabel("Line Buy Days 2:");
        rc.gridx = 2;
        rc.gridy = 1;
        rp.add(labelName, rc);
        rc.gridx = 3;
        rp.add(lbdTwoField, rc);

        labelName = new JLabel("Target Type #2:");
        rc.gridx = 0;
        rc.gridy = 2;
        rp.add(labelName, rc);
        rc.gridx = 1;
        rp.add(targetTypeField2, rc);

        labelName = new JLabel("Minimum Cycle 2:");
        rc.gridx = 2;
        rc.gridy = 2;
        rp.add(labelName, rc);
        rc.gridx = 3;
        rp.add(minCycleTwoField, rc);

        JPanel mp = new JPanel(new BorderLayout());
        mp.add(lp, BorderLayout.WEST);
        mp.add(cp, BorderLayout.CENTER);
        mp.add(rp, BorderLayout.EAST);
        mp.setBorder(BorderFactory.createTitledBorder(""));

        // The table is created here as a side effect of building the header, because initContent
        // uses the table right after this call returns.
        createTable();
        return mp;

    }

    //*********************************************************************************************
    private EclipseStatusBar createStatusBar()
    {
        // The leading empty label takes all extra width (weight 1.0), which pushes the table's
        // line info and the currency label to the right. getData later sets currJLabel to
        // "Currency: " plus header value 12.
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add(new JLabel(), 1.0);
        bar.add(table.getLineInfoComponent(), 8, 0.0);
        currJLabel = new JLabel();
        bar.add(currJLabel, 3, 0.0);
        return bar;
    }
    //*********************************************************************************************

    //*********************************************************************************************
    /**
     *createTable()
     * creates the table with its column definitions, view and popup menu
     */
    protected void createTable()
    {
        // Defines 45 columns by index. The constants UNIT_COST through LOAD, and the server's row
        // layout where column 0 is the product ID, depend on these positions, so inserting or
        // reordering a column shifts all of them.
        EclipseTableColumn cols[] = new EclipseTableColumn[45];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Product ID", false, 10);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 20);
        cols[2] = TableColumnFactory.createNumberColumn("BuyPack", 0, 0, false, 7);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 7);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Rank", false, 7);
        cols[5] = TableColumnFactory.createNumberColumn("LCS", 0, 0, false, 7);
        cols[6] = TableColumnFactory.createReadOnlyColumn("PIL", "RIGHT", "CENTER", 
                -1, -1, -1, 0, new NaturalSortCellComparator());
        cols[7] = TableColumnFactory.createNumberColumn("EOQ", 0, 0, false, 7);
        cols[8] = TableColumnFactory.createNumberColumn("Demand", 2, 0, false, 7);
        cols[9] = TableColumnFactory.createNumberColumn("Unit Cost", 3, 3, true, 7);
        cols[10] = TableColumnFactory.createNumberColumn("Short#", 0, 0, true, 7);
        cols[11] = TableColumnFactory.createNumberColumn("Short# $", 2, 3, false, 8);
        cols[12] = TableColumnFactory.createNumberColumn("LineQty", 0, 0, true, 7);
        cols[13] = TableColumnFactory.createNumberColumn("Line$", 2, 3, false, 8);
        cols[14] = TableColumnFactory.createNumberColumn("LineQty2", 0, 0, true, 7);
        cols[15] = TableColumnFactory.createNumberColumn("Line$2 $", 2, 3, false, 8);
        // Shortage and line quantity columns and their dollar extensions are marked as totaled;
        // the two contribution columns are marked further down.
        cols[10].setIsTotaled(true);
        cols[11].setIsTotaled(true);
        cols[12].setIsTotaled(true);
        cols[13].setIsTotaled(true);
        cols[14].setIsTotaled(true);
        cols[15].setIsTotaled(true);

        //dynamic columns - depend on targettype
        contributionCol_1 = TableColumnFactory.createNumberColumn("Contr. Target1", 0, 0, false, 8);
        contributionCol_2 = TableColumnFactory.createNumberColumn("Contr. Target2", 0, 0, false, 8);

        cols[16] = contributionCol_1;
        cols[17] = contributionCol_2;

        cols[18] = TableColumnFactory.createReadOnlyColumn("UoM", false, 5);
        cols[19] = TableColumnFactory.createNumberColumn("Last 12 Mo Sales", 0, 0, false, 8);
        cols[20] = TableColumnFactory.createNumberColumn("LB Days Supply", 0, 0, false, 7);
        cols[21] = TableColumnFactory.createReadOnlyColumn("Minimum", false, 7);
        cols[22] = TableColumnFactory.createReadOnlyColumn("Maximum", false, 7);
        cols[23] = TableColumnFactory.createNumberColumn("#Mos Onhand", 0, 0, false, 7);
        cols[24] = TableColumnFactory.createNumberColumn("#Mos On P/O", 0, 0, false, 7);
        cols[25] = TableColumnFactory.createReadOnlyColumn("Procure Grp", false, 7);
        cols[26] = TableColumnFactory.createNumberColumn("Order Point", 0, 0, false, 8);
        cols[27] = TableColumnFactory.createNumberColumn("Line Point", 0, 0, false, 8);
        cols[28] = TableColumnFactory.createNumberColumn("Safety Factor", 2, 0, false, 7);
        cols[29] = TableColumnFactory.createNumberColumn("Lead Time", 0, 0, false, 7);
        cols[30] = TableColumnFactory.createNumberColumn("Available", 0, 0, false, 8);
        cols[31] = TableColumnFactory.createNumberColumn("On PO", 0, 0, false, 8);
        cols[32] = TableColumnFactory.createNumberColumn("On Transfer", 0, 0, false, 8);
        cols[33] = TableColumnFactory.createReadOnlyColumn("Br Stk Status", false, 8);
        cols[34] = TableColumnFactory.createDateColumn("First Rec", 8);
        cols[35] = TableColumnFactory.createNumberColumn("PIL Days Supply", 0, 0, false, 7);
        cols[36] = TableColumnFactory.createNumberColumn("Service Stk", 0, 0, false, 8);
        cols[37] = TableColumnFactory.createNumberColumn("Weight", 2, 2, false, 7);
        cols[38] = TableColumnFactory.createReadOnlyColumn("Calc DMD", false, 7);
        cols[39] = TableColumnFactory.createNumberColumn("Av Days Supply", 0, 0, false, 7);
        cols[40] = TableColumnFactory.createReadOnlyColumn("Forecast", false, 7);
        cols[41] = TableColumnFactory.createNumberColumn("Load", 2, 2, false, 7);

        cols[42] = TableColumnFactory.createDateColumn("Min/Max \nExpiration Date", false, 8);
        cols[43] = TableColumnFactory.createReadOnlyColumn("Branch", false, 8);
        cols[44] = TableColumnFactory.createReadOnlyColumn("Surplus Notes", true, 30);

        cols[16].setIsTotaled(true);
        cols[17].setIsTotaled(true);

        // The one predefined view shows columns 0 to 15. Columns 16 to 44 are defined in the
        // column array but are not part of it.
        TableView views[] =
        {
            new TableView("Target Comparison", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}),};

        //create the view manager
        view_manager = new DefaultViewManager(cols, views, this);
        // create the table
        table = new EclipseTable(view_manager, false, true, true);
        // Cell edits come back through inputValueChanged(TableInputChangeEvent), which sends
        // overrides to the server and refreshes the extensions.
        table.addTableInputChangeListener(this);
        table.setHelpID("detailQueueMainTable");
        // table item selected
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e)
            {
                setProductInfo();
            }

        });
        setTablePopupMenus();

    }

    /**
     * The popup repeats the Inquiry and Maintenance menu items with the same labels, so
     * actionPerformed handles popup and menu choices through the same branches. The Edit commands
     * are not offered here.
     */
    private void setTablePopupMenus()
    {

        table.addPopupItem(createMenuItem("Inventory Inquiry", KeyEvent.VK_I), false, false);
        table.addPopupItem(createMenuItem("Future Ledger", KeyEvent.VK_F), false, false);
        table.addPopupItem(createMenuItem("History Ledger", KeyEvent.VK_H), false, false);
        table.addPopupItem(createMenuItem("Sales History", KeyEvent.VK_S), false, false);
        table.addPopupSeparator();
        table.addPopupItem(createMenuItem("Suggested P/O Audit", KeyEvent.VK_D), false, false);
        table.addPopupSeparator();
        table.addPopupItem(createMenuItem("Product Maintenance", KeyEvent.VK_P), false, false);
        table.addPopupItem(createMenuItem("Product Location Maintenance", KeyEvent.VK_L), false, false);
        table.addPopupItem(createMenuItem("Buy Line Maintenance", KeyEvent.VK_B), false, false);
        table.addPopupItem(createMenuItem("Procure Group Maintenance", KeyEvent.VK_G), false, false);
        table.addPopupSeparator();
        table.addPopupItem(createMenuItem("Transfer Surplus Queue", KeyEvent.VK_Q), false, false);
    }

    private EMenuItem createMenuItem(String name, int accelerator)
    {

        EMenuItem item = new EMenuItem(name);
        item.setParentPane(this);
        item.addActionListener(this);
        item.setAccelerator(KeyStroke.getKeyStroke(accelerator, InputEvent.CTRL_DOWN_MASK));
        return item;
    }

// setProductInfo
    private void setProductInfo()
    {
        // Returns early if the table is not built yet, or if nothing is selected (row is then
        // negative); the pane keeps its previous text.
        if (table == null)
        {
            return;
        }
        int row = table.getSelectedRow();
        if (row < 0)
        {
            return;
        }

        EDynArray surplusInfo = table.getAdditionalData("SURPLUS", row);
        // This local productInfo holds the row's NOTES array and hides the editor-pane field of
        // the same name. That is why the final writes go through this.productInfo.
        EDynArray productInfo = table.getAdditionalData("NOTES", row);
        int dCount = Tools.dcount(productInfo, '\u00fd');

        String orderSummary = "<html>";
        orderSummary += "<table width='800' align='left' COLGROUP span='4' bgcolor=white>";
        orderSummary += "   <tr><td>";
        orderSummary += "      <table width='800' align='left' COLGROUP span='4' font color=black size=3>";
        // Notes become one black full-width row each, followed by surplus notes as red bold rows,
        // so surplus always appears below the product notes.
        for (int i = 1; i <= dCount; i++)
        {
            orderSummary += "    <tr font color=black>";
            orderSummary += "    <td width='100%'>" + productInfo.get(1, i) + "</td>";
            orderSummary += "   </tr>";
        }
        //surplus notes here
        dCount = Tools.dcount(surplusInfo, '\u00fd');
        for (int i = 1; i <= dCount; i++)
        {
            orderSummary += "    <tr font color=red size=4>";
            orderSummary += "    <td width='80%'><b>" + surplusInfo.get(1, i) + "<b></td>";
            orderSummary += "   </tr>";
        }
        orderSummary += "     </table>";
        orderSummary += "   </td></tr>";
        orderSummary += "   <div>";
        orderSummary += " </table>";
        orderSummary += "</html>";
        this.productInfo.setText(orderSummary);
        // Moving the caret to 0 scrolls the pane back to the top whenever a new row is shown.
        this.productInfo.setCaretPosition(0);
    }

    public String getTitle()
    {
        return "Suggested P/O Detail Queue";
    }

    private void getData()
    {
        // The subroutine has 10 arguments: 0 and 1 send branch and buy line, 9 sends the chosen
        // vendor, and 2 to 8 return the table, header, surplus, notes, overrides, original data
        // and additional data.
        EclipseSubroutine sub = new EclipseSubroutine("SUGG.PO.DETAIL.GET.DATA", 10);
        sub.setArg(0, defaultBranch);
        sub.setArg(1, defaultBuyline);
        // newVendor is empty on the first load. It is only set when a vendor change is confirmed
        // or Recalculate Costs is chosen.
        sub.setArg(9, newVendor); //vendor (if any changed) 
        try
        {
            sub.call();
            EDynArray tableData = new EDynArray(sub.getArg(2)); //table
            EDynArray headerData = new EDynArray(sub.getArg(3));//header fields
            EDynArray surplusData = new EDynArray(sub.getArg(4));
            EDynArray prodNotes = new EDynArray(sub.getArg(5));
            EDynArray ovrdData = new EDynArray(sub.getArg(6));
            EDynArray origData = new EDynArray(sub.getArg(7));
            EDynArray addlData = new EDynArray(sub.getArg(8));
            // targettype #1 and #2 must be set globally for conditional code
            targetType = headerData.get(1, 10).toString();
            targetType2 = headerData.get(1, 13).toString();
            String tempCurr = "Currency: ".concat(headerData.get(1, 12).toString());
            currJLabel.setText(tempCurr);

            // Header values 1 to 9 feed the numeric fields in this order: target, order cycle
            // days, line buy days and minimum cycle for level #1, then the same for level #2 and
            // the two carry costs.
            targetOneField.setValue(headerData.get(1, 1));
            ocdOneField.setValue(headerData.get(1, 2));
            lbdOneField.setValue(headerData.get(1, 3));
            minCycleOneField.setValue(headerData.get(1, 4));
            targetTwoField.setValue(headerData.get(1, 5));
            ocdTwoField.setValue(headerData.get(1, 6));
            lbdTwoField.setValue(headerData.get(1, 7));
            if (!headerData.get(1, 4).equals(""))
            {
                minCycleTwoField.setValue(headerData.get(1, 4));
            }
            carryCostOneField.setValue(headerData.get(1, 8));
            carryCostTwoField.setValue(headerData.get(1, 9));
            targetTypeField.setValue(targetType);
            targetTypeField2.setValue(targetType2);
            // Re-applies the contribution column scale and decimals for the target types just
            // read, so the columns display correctly before table.setData fills them.
            setContributionFormat();
            //hold on to vendors - if user changes vendor from defaults 
            //we want to know so if a different vendor is chosen it can be communicated
            LDefaultVendors = new EDynArray(headerData.get(1, 11).raise(2));
            if (!LDefaultVendors.get(1).equals(""))
            {
                //use the default vendor only until costs are recalculated for a chosen vendor
                if (!recalcCost)
                {
                    vendorField.setValue(LDefaultVendors.get(1, 1).toString());
                    vendorField.setDisplayString(LDefaultVendors.get(2, 1).toString());
                }
            }

            // Orig PN list makes sure each row has the original PN value so that 
            // order demanded is obtained properly when a PN changes
            origPNList = new EDynArray();
            for (int pos = 1; pos <= tableData.dcount(); pos++)
            {
                origPNList.insert(pos, tableData.get(pos, 1).toString());
            }
            // The keys and arrays are paired by position: SURPLUS and NOTES are read by
            // setProductInfo, OVERRIDES and ORIG_DATA by the table edit handler, and ADDL by
            // procureGroupMaintenance.
            Object keys[] =
            {
                "SURPLUS", "NOTES", "OVERRIDES", "ORIG_DATA", "ADDL"
            };
            Object addl[] =
            {
                surplusData, prodNotes, ovrdData, origData, addlData
            };
            table.setData(tableData, true, keys, addl);
            // Identify Matrix=G
            int matixprdct = tableData.dcount();
            for (int matrct = 1; matrct <= matixprdct; matrct++)
            {
                String matrixType = tableData.get(matrct, 46).toString();
                if (matrixType.equals("G"))
                {
                    EclipseOptionPane.showWarningMessage("Warn_Matrix_G", parent, "Group Matrix found, Please consider the cost may be different when calculated at the order");
                    return;
                }
            }
        }
        catch (Exception e)
        {
            String msg = "Error calling SUGG.PO.DETAIL.GET.DATA";
            LOGGER.error(msg, e);
        }
    }//getData

    public void actionPerformed(ActionEvent e)
    {
        // Dispatch compares the whole command string, so each menu or popup label must match one
        // branch exactly; an unmatched command does nothing.
        String cmd = e.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("Inventory Inquiry"))
        {
            inventoryInquiry();
        }
        else if (cmd.equals("Product Location Maintenance"))
        {
            productLocation();
        }
        else if (cmd.equals("Product Maintenance"))
        {
            productMaintenance();
        }
        else if (e.getSource().equals(prodDetPane))
        {
            if (prodDetPane.isSelected())
            {
                productInfoScroll.setVisible(true);
            }
            else
            {
                productInfoScroll.setVisible(false);
            }
            table.requestFocus();
        }
        else if (cmd.equals("Future Ledger"))
        {
            futureLedger();
        }
        else if (cmd.equals("Sales History"))
        {
            salesHistory();
        }
        else if (cmd.equals("Suggested P/O Audit"))
        {
            suggestedPoAudit();
        }
        else if (cmd.equals("Transfer Surplus Queue"))
        {
            transferSurplusQueue();
        }
        else if (cmd.equals("Buy Line Maintenance"))
        {
            buyLineMaintenance();
        }
        else if (cmd.equals("Procure Group Maintenance"))
        {
            procureGroupMaintenance();
        }
        else if (cmd.equals("Convert to Actual P/O"))
        {
            convertToActual();
        }
        else if (cmd.equals("History Ledger"))
        {
            historyLedger();
        }
        else if (cmd.equals("Recalculate Costs"))
        {
            // Recalculate sends the current vendor to the server and, like a vendor change, sets
            // recalcCost so the chosen vendor stays in the field.
            newVendor = vendorField.getID();
            recalcCost = true;
            getData();
        }

    }//actionPerformed

    // inputValueChanged
    // Recalculates cost plus does a check to see if a non- default
    // vendor was selected.
    public void inputValueChanged(InputChangeEvent e)
    {
        //check to see if vendor default
        if (e.getSource().equals(vendorField) && !e.getNewID().equals(""))
        {

            boolean entity_auth_ok = BranchAuthorization.checkEntityAuthorization(
                    this, e.getNewID(), defaultBranch);
            // If the branch is not authorized for the entity, both the old ID and the old display
            // string are restored, so the field shows the earlier vendor again and nothing
            // reloads.
            if (!entity_auth_ok)
            {
                vendorField.setValue(e.getOldID());
                vendorField.setDisplayString(e.getOldDisplayString());
                return;
            }
            //show message if the selected vendor is not one of the default vendors
            if (!(LDefaultVendors.get(1).toString().equals("")))
            {
                int pos = Tools.locate(e.getNewID(), (LDefaultVendors.get(1).toString()), 1, 0);
                if (pos < 1)
                {
                    String msg = "Warning: Selected vendor is not a valid \n"
                            + "default vendor for this buy line";
                    showMessage(msg);
                }
            }

            // Cancelling keeps the new vendor in the field but does not reload or set newVendor.
            // The table still holds the previous vendor's costs until Recalculate Costs sends the
            // field's ID.
            if (EclipseOptionPane.showConfirmDialog("", this, "Recalculate Costs?") == EclipseOptionPane.CANCEL_OPTION)
            {
                return;
            }
            newVendor = e.getNewID();
            recalcCost = true;
            //recalculate (send new vendor as parameter).
            getData();
        }
    }

    // inputValueChanged
    // This function is used when column 9, 10, 12, or 14 is changed. It will IDentify the changed
    // value and create an overriden value that will be sent to the SUGG.PO.DETAIL.UPD.DATA routine
    // to do the necessary calculations.
    public void inputValueChanged(TableInputChangeEvent e)
    {
        // updPos maps the edited column to its slot in the override and original arrays: column 9
        // to 1, 10 to 2, 12 to 3 and 14 to 4.
        int updPos = 0;
        String val = e.getNewID();
        int row = e.getRow();
        int col = e.getColumn();
        // Assigns the Origional Array and the Update possition for when changes happen.
        EDynArray origData = new EDynArray(table.getAdditionalData("ORIG_DATA", row));
        switch (col)
        {
            case UNIT_COST:
                updPos = 1;
                break;
            case SHORT_QTY:
                updPos = 2;
                break;
            case LINE_QTY:
                updPos = 3;
                break;
            case LINE2_QTY:
                updPos = 4;
                break;
        }
        // If the update value was not overriden then set overriden equal to false and set
        // the vlue to the originally stored cost.
        boolean overriden = true;
        String origVal = origData.get(1, updPos).toString();
        // An emptied cell reverts to the server's original value and clears the override flag. For
        // example, clearing Short# (column 10) writes back value 2 of ORIG_DATA unmarked.
        if (val.equals(""))
        {
            val = origVal;
            overriden = false;
        }
        // Updates the overriden array.
        EDynArray ovrdData = new EDynArray(table.getAdditionalData("OVERRIDES", row));
        // Only the edited slot is replaced. The whole array is stored back on the row below, so
        // earlier overrides on other columns of that row are kept and sent along.
        ovrdData.set(1, updPos, val); //just set updated val

        table.setValueAtAbsolute(val, row, col);
        table.setOverridenValueAt(overriden, row, col, false);

        table.setAdditionalData("OVERRIDES", ovrdData, row);
        // From the table information, get the original row and product number.
        // These may differ from the current row and product number
        // when the row is in a sort-order other than the original sort-order.
        int originalRow = Tools.locate(table.getIDValueAtAbsolute(row, 0).toString(), origPNList, 1);
        if (originalRow < 1)
        {
            originalRow = row; //product not in the original list
        }

        // Calls the SUGG.PO.DETAIL.UPD.DATA subroutine to get the updated extensions,
        // then sets those values to their respective columns.
        EclipseSubroutine subr;
        // Argument 5 returns three extensions, written to Short# $, Line$ and Line$2 $ (columns
        // 11, 13 and 15) in that order.
        subr = new EclipseSubroutine("SUGG.PO.DETAIL.UPD.DATA", 6);
        subr.setArg(0, defaultBranch); //branch
        subr.setArg(1, defaultBuyline); //buyLine
        subr.setArg(2, ovrdData); //up to date override list
        subr.setArg(3, origData); // original data  
        subr.setArg(4, originalRow); //we need orig POS for proper order demanded assignment
        try
        {
            subr.call();
            EDynArray newExtensions = new EDynArray(subr.getArg(5));
            table.setValueAtAbsolute(newExtensions.get(1, 1), row, 11, false);
            table.setValueAtAbsolute(newExtensions.get(1, 2), row, 13, false);
            table.setValueAtAbsolute(newExtensions.get(1, 3), row, 15, false);
            // Must run after the extensions are written, because a Dollars target copies the new
            // Line$ or Line$2 $ value into its contribution column.
            updateContributionsToTarget(row);
        }
        catch (Exception ee)
        {
            String msg = "Error calling SUGG.PO.DETAIL.UPD.DATA";
            LOGGER.error(msg, ee);
        }

    }//inputValueChanged

    // SuggPOVendorValidation
    // Private class that valifies the Vendor dialogue and returns that to the parent class
    private class SuggPOVendorValidation extends Validation
    {

        public SuggPOVendorValidation()
        {
            // Without the help request, validation goes to the base Validation set up with these
            // lookup arguments.
            super("S:VERF.VEN.SF.NODEL", "TENTITY;X;1;1");
        }

        /**
         * In help mode with a non-empty default list, offers the default vendors in a
         * MenuTableDialog (display strings with IDs). Choosing one returns it through getReturn.
         * Cancelling, an empty list or a non-help call fall through to the base validation.
         * LDefaultVendors starts as an empty array, so this never sees null.
         */
        public int validate(InputField field, Object word, boolean help, String validation_mode)
        {
            if (help)
            {
                EDynArray data = null;
                if (!LDefaultVendors.toString(1).equals(""))
                {
                    data = LDefaultVendors;
                }

                if (data != null)
                {
                    MenuTableDialog d = new MenuTableDialog(field.getContentPane(), data.get(2), data.get(1));
                    d.setTitle("Vendors");
                    d.showDialog();
                    String sel = d.getSelectedID();
                    String selDisp = d.getSelectedDisplayData().toString(1, 1);
                    if (!sel.equals(""))
                    {
                        return getReturn(field, sel, selDisp);
                    }
                }
            }
            return super.validate(field, word, help, validation_mode);
        }
    }

    //productLocation
    // This opens the product location maintenance page with the selected product that was focused on,
    // which assumes you are focused on the table, to open.
    private void productLocation()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            // With no selection the command only beeps. Each row-based handler below guards the
            // same way, but convertToActual needs no selection.
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The product ID comes from column 0 of the selected row; the inquiry and maintenance
        // handlers below read it the same way.
        String pn = table.getIDValueAtAbsolute(row, 0).toString();
        ProductLocationMaintenance prodLoc = new ProductLocationMaintenance(
                new Product(pn), defaultBranch);
        EclipseWindowController.showDialog(this, prodLoc, true);
    }

    //inventoryInquiry
    // Opens a new inventory Inquiry for the product off of the row that was last focused.
    private void inventoryInquiry()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        String pn = table.getIDValueAtAbsolute(row, 0).toString();
        InventoryInquiry invInq = new InventoryInquiry(pn, false);
        EclipseWindowController.showDialog(this, invInq, true, true);

    }

    /**
     * futureLedger
     * This will open the future transaction inquiry for the product off of the row that was
     * last focused on in the table
     */
    private void futureLedger()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        String pn = table.getIDValueAtAbsolute(row, 0).toString();
        ProductFutureLedger fl = new ProductFutureLedger(pn, defaultBranch);
        EclipseWindowController.showDialog(this, fl, true, true);
    }

    //historyLedger
    // This opens the inventory History transactino inquiry for the product off of the row that is
    // focused on from the table.
    private void historyLedger()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        String pn = table.getIDValueAtAbsolute(row, 0).toString();
        // The history ledger opens at the host date for this product and branch.
        InventoryHistoryLedger ihl = new InventoryHistoryLedger(pn, ToolsDateTime.getHostDate(), defaultBranch);
        EclipseWindowController.showDialog(this, ihl, true, true);
    }

    //salesHistory
    // This opens the sales History for the product off of the row last selected on the queue
    private void salesHistory()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        String pn = table.getIDValueAtAbsolute(row, 0).toString();
        ProductSalesHistory hist = new ProductSalesHistory(pn, defaultBranch);
        EclipseWindowController.showDialog(this, hist, true, true);
    }

    //productMaintenance
    // This opens the product Maintenance for the product off of the row last selected on the table
    private void productMaintenance()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        String pn = table.getIDValueAtAbsolute(row, 0).toString();

        ProductMaint prod_maint = new ProductMaint(pn);
        EclipseWindowController.showDialog(this, prod_maint, true);
    }

    //buyLineMaintenance
    // This opens the buyline maintenance for the queue's buyline and branch when a row is selected
    private void buyLineMaintenance()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // The selected row is only required, not used: the dialog always opens for the queue's own
        // buy line and branch.
        BuyLineMaint blm = new BuyLineMaint(defaultBuyline, defaultBranch, false);
        EclipseWindowController.showDialog(this, blm, true);
    }

    //procureGroupMaintenance
    // This opens the Procure Group Maintenance for the product off of the row that was selected
    // on the table
    private void procureGroupMaintenance()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The procure group ID comes from value 1 of the row's ADDL data, which getData stored
        // from subroutine argument 8.
        EDynArray addlData = new EDynArray(table.getAdditionalData("ADDL", row));
        String pcGid = addlData.get(1, 1).toString();

        ProcureGroupMaint pcm = new ProcureGroupMaint(pcGid);
        EclipseWindowController.showDialog(this, pcm, true);
    }

    //convertToActual
    //Opens MakeSuggestedPO for the queue items; when it returns OK the queue entry is flagged
    //for deletion and this window closes
    private void convertToActual()
    {
        // The P/O is built for whatever vendor ID the field holds now, which may be a confirmed
        // vendor change or the default set by getData.
        String vendorNo = vendorField.getID();
        String createdPO = EclipseWindowController.showDialog(
                this, new MakeSuggestedPO(defaultBranch, defaultBuyline, vendorNo), true, true);
        // Only the result "OK" marks the queue entry for deletion through getReturnValue and
        // closes this window; any other result leaves the screen open unchanged.
        if (createdPO.equals("OK"))
        {
            deleteRowFromQueue = "OK";
            closeWindow();
        }
    }

    //transferSurplusQueue
    // This opens the transfer surplus queue for the queue's branch and buyline when a row
    // is selected in the table
    private void transferSurplusQueue()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The transfer queue opens for this screen's single branch and buy line, each wrapped in
        // its own one-element array.
        EDynArray xferBranches = new EDynArray(defaultBranch);
        EDynArray xferBuylines = new EDynArray(defaultBuyline);
        TransferSurplusQueue tsq = new TransferSurplusQueue(xferBranches, xferBuylines, "2");
        EclipseWindowController.showDialog(this, tsq, true);
    }

    //suggestedPoAudit
    // This runs the suggested P/O Audit report for the selected product
    private void suggestedPoAudit()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Boolean print_it = false;
        EDynArray r_data = new EDynArray("");
        if (print_it)
        {
            r_data.set(27, "VIEW");
        }

        String pn = table.getIDValueAtAbsolute(row, 0).toString();
        // Branch and buy line are joined with "~" into one key; for example, branch "10" and buy
        // line "ABC" give "10~ABC".
        SPOAuditRunnable r = new SPOAuditRunnable(this, defaultBranch + "~" + defaultBuyline, print_it, pn);
        EclipseOptionPane.showProcessingDialog("printReport", this, "Compiling Report ... Please wait.", "Report", r);

        // The error is read once showProcessingDialog returns; an empty string means the report
        // ran and no message is shown.
        String errMsg = r.getError();
        if (!errMsg.equals(""))
        {
            EclipseOptionPane.showErrorMessage("NoAuditRecord", this, errMsg);
        }

    }

    /**
     * Saves "1" when the detail pane check box is ticked and an empty value otherwise; initContent
     * reads this value back on the next open.
     */
    private void recordScreenSettings()
    {
        if (prodDetPane.isSelected())
        {
            setScreenSetting("PRODUCT_DETAIL_PANE", "1");
        }
        else
        {
            setScreenSetting("PRODUCT_DETAIL_PANE", "");
        }
        saveScreenSettings();
    }// recordScreenSettings

    public String getReturnValue()
    {
        return deleteRowFromQueue;
    }

    /**
     * Every close request first persists the detail-pane setting, and closing is never refused.
     */
    public boolean windowCloseAllowed()
    {
        recordScreenSettings();
        return true;
    } // windowCloseAllowed

    // updateContributionsToTarget
    // updates the contribution to target columns 
    private void updateContributionsToTarget(int row)
    {

        double contrLevel1 = 0;
        double cont2Level2 = 0;

        // The quantity is value 1,1,1 of the cell's text. An empty or non-integer quantity makes
        // Long.parseLong throw before anything is written, and the caller's catch logs it.
        EDynArray qtyVal1 = new EDynArray(table.getValueAtAbsolute(row, LINE_QTY).toString());
        EDynArray qtyVal2 = new EDynArray(table.getValueAtAbsolute(row, LINE2_QTY).toString());
        long qty1 = Long.parseLong(qtyVal1.get(1, 1, 1).toString());
        long qty2 = Long.parseLong(qtyVal2.get(1, 1, 1).toString());

        // For a Dollars target the contribution is the line extension itself, written directly to
        // its column.
        switch (targetType)
        {
            case "Dollars":
                Object val1 = table.getValueAtAbsolute(row, LINE_EXT);
                table.setValueAtAbsolute(val1, row, CONTR_TARGET, false);
                break;
            case "Weight":
                double weight = Double.parseDouble(table.getValueAtAbsolute(row, WEIGHT).toString());
                contrLevel1 = weight * qty1;
                break;
            case "Pieces":
                contrLevel1 = qty1;
                break;
            case "Load Factor":
                Double load = Double.parseDouble((table.getValueAtAbsolute(row, LOAD).toString()));
                contrLevel1 = load * qty1;
                break;
        }

        // Target #2 repeats the same rules, using LineQty2 and Line$2 $ in place of the level #1
        // columns.
        switch (targetType2)
        {
            case "Dollars":
                Object val2 = table.getValueAtAbsolute(row, LINE2_EXT);
                table.setValueAtAbsolute(val2, row, CONTR_TARGET2, false);
                break;
            case "Weight":
                double weight = Double.parseDouble(table.getValueAtAbsolute(row, WEIGHT).toString());
                cont2Level2 = weight * qty2;
                break;
            case "Pieces":
                cont2Level2 = qty2;
                break;
            case "Load Factor":
                Double load = Double.parseDouble((table.getValueAtAbsolute(row, LOAD).toString()));
                cont2Level2 = load * qty2;
                break;
        }

        // A column whose target is Dollars was already written above.
        if (!targetType.equals("Dollars"))
        {
            // A target type that matches no case leaves the contribution at 0, so an unknown type
            // writes 0 rather than leaving the old value.
            table.setValueAtAbsolute(contrLevel1, row, CONTR_TARGET, false);
        }
        if (!targetType2.equals("Dollars"))
        {
            table.setValueAtAbsolute(cont2Level2, row, CONTR_TARGET2, false);
        }
    } //updateContributionsToTarget

    private void setContributionFormat()
    {

        if (targetType == null)
        {
            return;
        }
        // Sets scale and decimals from the target type: Dollars gives 3 and 2, Weight and Load
        // Factor give 2 and 2, and Pieces or any other type keeps 0 and 0.
        int shift = 0;
        int decimals = 0;
        switch (targetType)
        {
            case "Dollars":
                shift = AMOUNT_MR_CONV;
                decimals = AMOUNT_DECIMALS;
                break;
            case "Weight":
                shift = WEIGHT_MR_CONV;
                decimals = WEIGHT_DECIMALS;
                break;
            case "Load Factor":
                shift = LOAD_MR_CONV;
                decimals = LOAD_DECIMALS;
                break;
        }
        int shift_Level2 = 0;
        int decimals_Level2 = 0;
        switch (targetType2)
        {
            case "Dollars":
                shift_Level2 = AMOUNT_MR_CONV;
                decimals_Level2 = AMOUNT_DECIMALS;
                break;
            case "Weight":
                shift_Level2 = WEIGHT_MR_CONV;
                decimals_Level2 = WEIGHT_DECIMALS;
                break;
            case "Load Factor":
                shift_Level2 = LOAD_MR_CONV;
                decimals_Level2 = LOAD_DECIMALS;
                break;
        }

        // The casts hold because both contribution columns were made with createNumberColumn.
        // Editor and renderer get the same settings, so typed and shown values use one scale.
        EclipseNumberEditor contrColumnEditor_1 = (EclipseNumberEditor) contributionCol_1.getCellEditor();
        EclipseNumberEditor contrColumnEditor_2 = (EclipseNumberEditor) contributionCol_2.getCellEditor();
        EclipseNumberRenderer contrColumnRenderer_1 = (EclipseNumberRenderer) contributionCol_1.getCellRenderer();
        EclipseNumberRenderer contrColumnRenderer_2 = (EclipseNumberRenderer) contributionCol_2.getCellRenderer();
        // set both editors and renderers of the contribution columns
        contrColumnEditor_1.setMRAndDecimalPlaces(shift, decimals);
        contrColumnRenderer_1.setMRAndDecimalPlaces(shift, decimals);
        contrColumnEditor_2.setMRAndDecimalPlaces(shift_Level2, decimals_Level2);
        contrColumnRenderer_2.setMRAndDecimalPlaces(shift_Level2, decimals_Level2);
    }

    /**
     * Points at this pane, for use as dialog owner inside the anonymous listener.
     */
    private ContentPane parent;
    private JLabel currJLabel;
    private InputField branchField;
    private InputField buyLineField;
    private InputField vendorField;

    private InputField targetTypeField;
    private InputField targetOneField;
    private InputField ocdOneField;
    private InputField lbdOneField;
    private InputField minCycleOneField;
    private InputField carryCostOneField;

    private InputField targetTwoField;
    private InputField ocdTwoField;
    private InputField lbdTwoField;
    private InputField minCycleTwoField;
    private InputField carryCostTwoField;
    private InputField targetTypeField2;

    /**
     * Table column indices that must match the positions set up in createTable; the edit handler
     * and updateContributionsToTarget rely on them.
     */
    private static final int UNIT_COST = 9;
    private static final int SHORT_QTY = 10;
    private static final int SHORT_EXT = 11;
    private static final int LINE_QTY = 12;
    private static final int LINE_EXT = 13;
    private static final int LINE2_QTY = 14;
    private static final int LINE2_EXT = 15;
    private static final int CONTR_TARGET = 16;
    private static final int CONTR_TARGET2 = 17;
    private static final int WEIGHT = 37;
    private static final int LOAD = 41;

    // constants used for formats
    private static final int AMOUNT_DECIMALS = 2;
    private static final int AMOUNT_MR_CONV = 3;

    private static final int WEIGHT_DECIMALS = 2;
    private static final int WEIGHT_MR_CONV = 2;

    private static final int LOAD_DECIMALS = 2;
    private static final int LOAD_MR_CONV = 2;

    private DefaultViewManager view_manager;
    private EclipseTableColumn contributionCol_1;
    private EclipseTableColumn contributionCol_2;
    /**
     * Default vendors from the last load, with IDs in attribute 1 and display strings in attribute
     * 2. It starts empty, so the checks made before the first load see an empty list.
     */
    private EDynArray LDefaultVendors = new EDynArray();
    private EclipseTable table;
    /**
     * Product IDs in the server's original row order, rebuilt on every getData call.
     */
    private EDynArray origPNList;
    /**
     * Empty until convertToActual gets "OK"; getReturnValue hands this value back.
     */
    private String deleteRowFromQueue = "";
    /**
     * Vendor sent as subroutine argument 9; it stays set for every later reload.
     */
    private String newVendor = "";
    /**
     * Once true, reloads no longer replace the vendor field with the first default vendor.
     */
    private boolean recalcCost = false;
    /**
     * Empty until the first load; setContributionFormat and updateContributionsToTarget match it
     * against the known target type names.
     */
    private String targetType = "";
    private String targetType2 = "";
    private String defaultBuyline;
    private String defaultBranch;
    private ECheckBoxMenuItem prodDetPane;
    private boolean showDetailPane;
    private JPanel bottomPanel;
    private JEditorPane productInfo;
    private JScrollPane productInfoScroll;
    private static final String CLASS_NAME = SuggestedPODetailQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
