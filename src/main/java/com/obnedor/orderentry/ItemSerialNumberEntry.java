/*
 * Handles the entry and checking of serial numbers for one line item of an order ledger, and every
 * check and save goes through a host subroutine. The static checkIfNumbersNeeded methods first
 * screen the ledger with shouldCheckSerialNumbers, then ask a host routine which items need
 * numbers. If the user agrees, getSerialNumbers opens one modal dialog per item, or one per kit
 * component. Each dialog instance loads its line in getData, fills a three-column table, checks
 * typed numbers through SNValidation and checkCanAddSNs, confirms the optional second number in
 * verfAddlSN, and writes everything back in saveData when closed with changes. Built with no
 * arguments, it has no ledger: frameOpened then prompts for an invoice, and selectProduct picks
 * the line, which closing offers again until nothing is chosen.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.SerialNumberHistory;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Dialog for entering the serial numbers of a ledger line item.
 */
public class ItemSerialNumberEntry extends ContentPane implements TableInputChangeListener
{
    
    /**
     * Set by every table edit and by an accepted serial range; cleared by clearScreen and by a
     * successful saveData. While set, windowCloseAllowed offers to save before closing.
     */
    private boolean changed = false;
    /**
     * True only for the no-argument constructor. It makes windowCloseAllowed offer the product
     * list again and unlock the ledger on close.
     */
    private boolean stand_alone = false;
    /**
     * Reset to false at the start of each SNValidation.validate; while false, inputValueChanged
     * runs checkCanAddSNs on each new serial-number cell value.
     */
    private boolean has_been_checked = false;
    /**
     * The line's product ID, kept separately from opn. In stand-alone mode an empty value means no
     * product is selected, which lets the window close.
     */
    private String true_pn;
    /**
     * The five lists below come from the invoice lookup in getInvoiceID and line up by position;
     * selectProduct reads entry row + 1 of each for the chosen menu row.
     */
    private EDynArray pns;
    private EDynArray ldids;
    private EDynArray kpns;
    private EDynArray locTypes;
    private EDynArray locs;
    /**
     * Combined with loc in getData into the location argument sent to the init routine.
     */
    private String locTyp;
    private String loc;
    /**
     * Returned by the init routine and handed back unchanged to the save routine.
     */
    private EDynArray on_order_serial_locs;
    
    private ELabel desc_line1;
    private ELabel desc_line2;
    private ELabel order_id;
    private ELabel qty_ordered;
    private ELabel qty_shipped;
    private ELabel shp_recv_label;

    private ELabel prd_id_label;
    
    /**
     * In stand-alone mode this stays null until getInvoiceID builds it, and frameOpened and
     * shouldShowPane test for that null.
     */
    private Ledger ledger;
    /**
     * Product ID sent to every host routine: the kit component ID when the kit info has one,
     * otherwise the line's product.
     */
    private String opn;
    private String ldid;
    private String knn;
    private String kqty;

    private EclipseTable table;
    /**
     * Third table column for a second serial number; display shows it only when second_sn is
     * non-empty and uses second_sn as its header.
     */
    private EclipseTableColumn addl_sn_col;
    
    /**
     * Label of the second serial number from the init routine; empty means the product has no
     * second number.
     */
    private String second_sn;
    /**
     * When non-empty it is shown in the status bar in place of true_pn, and it is passed to the
     * serial checks.
     */
    private String kit_pn;

    /**
     * Set from the init routine; inbound lines label the quantity "Qty Received" and send "1" to
     * the serial checks.
     */
    private boolean is_inbound;
    /**
     * Sign value from the init routine, passed only to the save routine.
     */
    private int qsign;
    private String ord_qty;
    /**
     * Shipped quantity as text; display uses it as the minimum number of table rows.
     */
    private String shp_qty;
    /**
     * Sent to the single-number check in SNValidation.
     */
    private EDynArray open_sns;
    /**
     * Serial numbers as loaded by getData, sent to the save routine beside the edited list.
     */
    private EDynArray orig_sns;
    
    /**
     * The logging class name.
     */
    private static final String CLASS_NAME = ItemSerialNumberEntry.class.getName();

    /**
     * The logger to use.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    /**
     * Shortest form: checks display conditions, offers the entry dialogs, and respects view-only
     * ledgers.
     */
    public static EDynArray checkIfNumbersNeeded(ContentPane cp, Ledger ledger, EDynArray ldids)
    {
        return checkIfNumbersNeeded(cp,ledger,ldids,true,true,false);
    }
    
    /**
     * Same as above, but the caller chooses whether the display conditions are checked.
     */
    public static EDynArray checkIfNumbersNeeded(ContentPane cp, Ledger ledger, EDynArray ldids, boolean check_display)
    {
        return checkIfNumbersNeeded(cp,ledger,ldids,check_display,true,false);
    }
    
    /**
     * Same as above, but the caller may also check view-only ledgers.
     */
    public static EDynArray checkIfNumbersNeeded(ContentPane cp, Ledger ledger, EDynArray ldids, boolean check_display, boolean ignore_view_only)
    {
        return checkIfNumbersNeeded(cp,ledger,ldids,check_display,true,ignore_view_only);
    }
    /**
     * 
     * @param cp
     * @param ledger
     * @param ldids
     * @param check_display
     * @param display_sn_entry
     *            whether the user is offered the serial number entry dialogs
     *            when items need serial numbers
     * @param ignore_view_only
     *            whether a view-only ledger is checked anyway
     * @return the items that still need serial numbers
     */
    public static EDynArray checkIfNumbersNeeded(ContentPane cp, Ledger ledger, EDynArray ldids, boolean check_display,
            boolean display_sn_entry, boolean ignore_view_only)
    {
        // Passes an empty new status to the host check.
        return checkIfNumbersNeeded(cp, ledger, ldids, check_display, display_sn_entry, ignore_view_only, "");
    }
    /**
     * Returns the items that still need serial numbers, each with the line ID in attribute 1, the
     * product in attribute 2 and kit info in attribute 3. It returns empty when no line IDs are
     * given, the screening fails, the host call throws, nothing needs numbers, or the user
     * accepted the entry dialogs.
     */
    public static EDynArray checkIfNumbersNeeded(ContentPane cp, Ledger ledger, EDynArray ldids, boolean check_display,
            boolean display_sn_entry, boolean ignore_view_only, String newStatus)
    {
        EDynArray items_needing_sn = new EDynArray();
        boolean any_items_need_sn = false;
        
        String status = ledger.getField(Ledger.ORDER_STATUS);
        String invoice_id = ledger.getField(Ledger.INVOICE_ID);
        String mode = ledger.getMode();
        // Global setting flag read from Common; it matters only for mode "S" in
        // shouldCheckSerialNumbers.
        boolean serial_tick = Tools.uniBoolean(Common.getField(57));
        
        // For status "P" the generation number stands in for the invoice ID, and it is never
        // empty, so the empty-invoice rules in shouldCheckSerialNumbers cannot reject such a
        // ledger.
        if(status.equals("P"))
        {
            invoice_id = ledger.getGen() + "";
        }
        
        if(ldids.dcount(1) == 0)
        {
        	return new EDynArray(); // no ldids passed in.
        }
        
        // Screening runs after the empty-ldids check, so an empty request never reaches the ledger
        // rules.
        if (!shouldCheckSerialNumbers(ledger, mode, invoice_id, status, check_display, 
                ignore_view_only, serial_tick))
        {
            return new EDynArray();
        }

        try {
            // Six arguments: positions 0 to 4 are inputs and position 5 returns the items needing
            // numbers.
            OESubroutine sbr = new OESubroutine(ledger, "JAVA.OE.SERIAL.CHECK", 6, true);
            sbr.setArg(0, ledger.getID());
            sbr.setArg(1, ledger.getGen() + "");
            sbr.setArg(2, ldids);
            sbr.setArg(3, check_display ? "1" : "0");
            sbr.setArg(4, newStatus);
            sbr.call();

            items_needing_sn = new EDynArray(sbr.getArg(5));
            any_items_need_sn = items_needing_sn.dcount(1) > 0;
        }
        catch (Exception ue) {
            ue.printStackTrace();
        }

        if (any_items_need_sn && display_sn_entry)
        {

            // Asked only when the host reported items and the caller allows the dialogs.
            int result = EclipseOptionPane.showConfirmDialog("EnterSerial", cp, 
                    "Do you want to add or modify Serial Numbers for Serializable Products?",
                    "Enter Serial Numbers", EclipseOptionPane.YES_NO_OPTION,
                    EclipseOptionPane.PLAIN_MESSAGE);

            if (result == EclipseOptionPane.YES_OPTION)
            {
                // After the dialogs close an empty list is returned, whatever the user entered in
                // them.
                getSerialNumbers(cp, items_needing_sn, ledger);
                items_needing_sn = new EDynArray();
            }
        }
        
        return items_needing_sn;
    }

    /**
     * Displays the serial number dialogs for each of the line items 
     * passed in presumably in items_needing_sn.  Note that items_needing_sn 
     * can consist of items which are not serial needing. 
     * 
     * @param cp
     * @param items_needing_sn
     * @param ledger
     */
    public static void getSerialNumbers(ContentPane cp, EDynArray items_needing_sn, Ledger ledger)
    {
        // Walks the values of attribute 1. For each item, attribute 2 gives the product and
        // attribute 3, raised into its own array, gives the kit component entries.
        int item_ct = items_needing_sn.dcount(1);
        for(int ldn = 1; ldn <= item_ct; ldn++)
        {
            String ldid = items_needing_sn.toString(1, ldn);
            String prod_id = items_needing_sn.toString(2, ldn);
            EDynArray kit_part_nums = items_needing_sn.raise(3, ldn, 2); 
            getSerialNumbers(cp, ledger, ldid, prod_id, kit_part_nums);
                       
        }
    }
    
    public static void getSerialNumbers(ContentPane cp, Ledger ledger, String ldid, String prod_id, EDynArray kit_part_nums)
    {
        // With kit info, one modal dialog opens per component entry, in order; without it, a
        // single dialog opens for the line's product.
        if(kit_part_nums.dcount() > 0)
        {
            for(int i = 1; i < kit_part_nums.dcount()+1; i++)
            {
                EclipseWindowController.showDialog(cp, new ItemSerialNumberEntry(ledger, 
                        ldid, prod_id, kit_part_nums.get(i)), true);
               
            }
        }
        else
        {
            EclipseWindowController.showDialog(cp, new ItemSerialNumberEntry(ledger, ldid, prod_id), true);
        }
    }
    
    /**
     * Returns false when the ledger is view-only (unless ignored), when the status is "X" or "$",
     * or, with check_display, when the invoice ID is empty in certain modes. Example: mode "S",
     * status "T", serial_tick false and an empty invoice passes all three mode rules and returns
     * true. Mode "S" with status "O" and an empty invoice fails the third rule. Any mode other
     * than S, P or W with an empty invoice fails the first rule.
     */
    private static boolean shouldCheckSerialNumbers(Ledger ledger, String mode, String invoice_id, String status,
            boolean check_display, boolean ignore_view_only, boolean serial_tick)
    {
        if(!ignore_view_only)
        {
            if(ledger.isViewOnly())
            {
                return false;
            }
        }
        
        if(status.equals("X"))
        {
            return false;
        }
        
        if(status.equals("$"))
        {
            return false;
        }
        
        if(check_display)
        {
            if(!(mode.equals("S") || mode.equals("P") || mode.equals("W")))
            {
                if(invoice_id.equals(""))
                {
                    return false;
                }
            }
            
            if(mode.equals("S") && serial_tick)
            {
                if(invoice_id.equals(""))
                {
                    return false;
                }
            }
            
            if(mode.equals("S") && !status.equals("T"))
            {
                if(invoice_id.equals(""))
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Creates a stand-alone entry that prompts for the invoice.
     */
    public ItemSerialNumberEntry()
    {
        // Leaves ledger null, so frameOpened prompts for an invoice instead of loading data.
        setNoWindowCloseIfUnvalidated(true);
        stand_alone = true;
        true_pn = "";
    }

    /**
     * @param ledger
     * @param ldid
     * @param product_id
     */
    public ItemSerialNumberEntry(Ledger ledger, String ldid, String product_id)
    {
        // Passes empty kit info, so the kit fields read as empty and opn falls back to the product
        // ID.
        this(ledger, ldid, product_id, new EDynArray());
    }

    /**
     * @param ledger
     * @param ldid
     * @param prod_id
     * @param kit_pn_info
     */
    public ItemSerialNumberEntry(Ledger ledger, String ldid, String prod_id, EDynArray kit_pn_info)
    {
        setNoWindowCloseIfUnvalidated(true);
        this.ledger = ledger;
        this.ldid = ldid;

        // Kit info holds, in attribute 1, the component product, its knn value and its quantity,
        // at positions 1 to 3.
        opn = kit_pn_info.get(1, 1).toString(); // takes the product id off the kit info
        knn = kit_pn_info.get(1, 2).toString();
        kqty = kit_pn_info.get(1, 3).toString();
        if (opn.equals(""))
            opn = prod_id; // product id
        
        // true_pn keeps the line's own product even when opn is a kit component.
        true_pn = prod_id;

        // The dialog is view-only if the ledger is, or else if checkAuth reports the invoiced line
        // as locked for this user.
        setViewOnly(ledger.isViewOnly());
        if (!isViewOnly()) {
            setViewOnly(checkAuth());
        }  
    }

    /**
     * check key OE.CLOSED.SERIAL.EDIT,if no key return true else false. if
     * invoice id is empty return false
     * 
     * @return boolean
     */
    public boolean checkAuth()
    {
        // Returns true (view-only) only when the line is invoiced and the user lacks the
        // OE.CLOSED.SERIAL.EDIT key. An uninvoiced line always returns false.
        if (!ledger.getField(Ledger.INVOICE_ID).equals(""))
        {
            boolean edit_ok = Authorization.checkKey("OE.CLOSED.SERIAL.EDIT");
            if (!edit_ok)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public boolean hasExternalMenus()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see com.obnedor.ContentPane#getExternalMenus()
     */
    public Component[] getExternalMenus()
    {
        // The item labels are the command strings that actionPerformed compares against.
        EMenu[] menu = new EMenu[2];
        menu[0] = new EMenu("File", 'F', this, this);
        menu[0].addExitItem();
        
        menu[1] = new EMenu("Edit", 'E', this, this);
        menu[1].addItem("Serial Number History", KeyEvent.VK_H, 0, false, false);
        menu[1].addItem("Set Serial Number Range", KeyEvent.VK_R, 0, false, false);
      
        return menu;
    }

    /* (non-Javadoc)
     * @see com.obnedor.ContentPane#shouldShowPane()
     */
    public boolean shouldShowPane(ContentPane diag_parent)
    {
        // A stand-alone pane with no ledger yet is always shown. Otherwise the host answer
        // decides: "N" hides the pane, "V" shows it view-only, and any other answer, or a failed
        // call, shows it normally.
        boolean should_show = true;
        
        if(ledger == null)
        {
            return true;
        }
        
        try
        {
            
            OESubroutine    subr = new OESubroutine(ledger, "OE.SERIAL.ENTRY.RNTL.CHK", 3,false, ldid);
            subr.setArg(0, opn);
            subr.setArg(1, Integer.toString(ledger.getGen()));
            subr.call();
            String can_show = subr.getArg(2);
            if(can_show.equals("N"))
            {
                should_show = false;
            }
            else
            {
                if(can_show.equals("V"))
                {
                    setViewOnly(true);
                }
                should_show = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return should_show;
    }

    /**
     * Constructs panel
     */
    public void initContent()
    {
        // Builds the labels and table that clearScreen and display write to, so it must run before
        // any data is loaded.
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        setTitle("Serial Number Entry");
    }

    /**
     * Creates top panel informational display fields
     *
     * @return a panel containing informational display fields
     */
    private Component createTopPanel()
    {
        Color lbl_fg = UIManager.getColor("EclipseLabelValueColor");
        
        desc_line1 = new ELabel("desc_line1_lbl");
        desc_line1.setForeground(lbl_fg);
        
        desc_line2 = new ELabel("desc_line2_lbl");
        desc_line2.setForeground(lbl_fg);
        
        order_id = new ELabel("order_id_lbl");
        order_id.setForeground(lbl_fg);
        
        qty_ordered = new ELabel("qty_ordered_lbl");
        qty_ordered.setForeground(lbl_fg);
        
        qty_shipped = new ELabel("qty_shipped_lbl");
        qty_shipped.setForeground(lbl_fg);

        // Size the description label from placeholder text so the
        // layout reserves room for it before it is filled in.
        desc_line1.setText("00000000000000000000000000000000000");
        desc_line1.setPreferredSize(desc_line1.getPreferredSize());
        desc_line1.setText("");
        
        // Starting text only; display switches it to "Qty Received" for inbound lines.
        shp_recv_label = new ELabel("shp_recv_lbl", "Qty Shipped");

        JPanel top = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        
        JPanel desc_panel = new JPanel(new GridLayout(2, 1, 5, 0));
        desc_panel.add(desc_line1);
        desc_panel.add(desc_line2);
        
        // ROW 1
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.0D;
        top.add(new JLabel("Description"), gc);

        gc.gridx = 1;
        // The description spans columns 1 to 3 so its two lines get the full width.
        gc.gridwidth = 3;
        gc.weightx = 1.0;
        top.add(desc_panel, gc);
        
        // ROW 2
        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        top.add(new JLabel("Order ID"), gc);

        gc.gridx = 1;
        gc.weightx = 1.0;
        gc.gridwidth = 3;
        top.add(order_id, gc);

        // ROW 3
        gc.gridx = 0;
        gc.gridy = 2;
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        top.add(new JLabel("Qty Ordered"), gc);

        gc.gridx = 1;
        // Both quantity values get half of the spare width, placing the ordered and shipped pairs
        // side by side.
        gc.weightx = 0.5;
        top.add(qty_ordered, gc);

        gc.gridx = 2;
        gc.weightx = 0.0;
        top.add(shp_recv_label, gc);

        gc.gridx = 3;
        gc.weightx = 0.5;
        top.add(qty_shipped, gc);

        return top;
    }

    /**
     * @return a panel containing the serial number table
     */
    private Component createTable()
    {
        // Column indexes 1 and 2 here match the column numbers used by inputValueChanged,
        // buildSerNums and the setIDValueAt calls.
        EclipseTableColumn[] cols = new EclipseTableColumn[3];

        cols[0] = TableColumnFactory.createReadOnlyColumn("Item #", "RIGHT", 6);
        cols[1] = TableColumnFactory.createInputTableColumn("Serial Number", new SNValidation(), -1, true, false, true, 15);

        // The additional column has no validation and starts hidden; display shows it only when
        // the product has a second number.
        cols[2] = addl_sn_col = TableColumnFactory.createInputTableColumn(" ", null, -1, true, false, true, 15);
        addl_sn_col.setVisible(false);
        
        table = new EclipseTable(cols, false, false);
        table.setEnterToTabMap();
        // Every cell edit comes back to inputValueChanged.
        table.addTableInputChangeListener(this);
        table.setHelpID("itemSerialTable");
        // Registered so the pane's view-only state also applies to the table.
        addViewOnlyComponent(table);
        return table.getScrollContainer();
    }

    /**
     * @return a table information status bar
     */
    private Component createStatusBar()
    {
        EclipseStatusBar bar = new EclipseStatusBar();

        prd_id_label = new ELabel("prd_id_lbl");
        bar.add("Product : ", prd_id_label, 1.0D);
        bar.add(getViewOnlyLabel(), 7 , 0.0 );
        return bar;
    }

    /**
     * If no ledger has been passed in, prompt for a ledger and start from the
     * top; otherwise load the data of the given line item.
     * 
     * @param e
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        // The ledger is null only for the no-argument constructor, which must first ask for an
        // invoice.
        if (ledger == null)
            getInvoiceID();
        else
            getData();

    }

    /**
     * Column 1 edits are checked with checkCanAddSNs and undone if rejected; column 2 edits go
     * through verfAddlSN, which writes back the final value. An empty new value skips both checks.
     */
    public void inputValueChanged(TableInputChangeEvent e)
    {
        String new_id = e.getNewID();

        switch (e.getColumn())
        {
        case 1:
            if(new_id.equals(""))
            {
                break;
            }
            
            if(!has_been_checked)
            {
                // The table row is zero-based; checkCanAddSNs converts it to a one-based line for
                // the host.
                EDynArray result = checkCanAddSNs(new_id, e.getRow());
                // On an exception the check sets the result's value to the empty string, and this
                // comparison detects that case. The edit is then undone by putting back the old ID
                // and display text. A number that is simply rejected yields an empty array, which
                // also equals the empty string, so that edit is undone the same way.
                if(result.equals(""))
                {
                    table.setIDValueAt(e.getOldID(), e.getRow(), 1, false);
                    table.setDisplayValueAt(e.getOldDisplayString(), e.getRow(), 1, false);
                }
            }
            
            break;
        case 2:
            if (!new_id.equals(""))
                verfAddlSN(new_id, e.getOldID(), e.getRow());
            break;
        default:
        }

        // Set even for an emptied or undone cell, so closing still offers to save.
        changed = true;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals("Set Serial Number Range"))
        {
            // The range fills rows downward from the selected row, so a selection is required.
            if (table.getSelectedRow() < 0)
            {
                EclipseOptionPane.showErrorMessage("actionPerformed(1)", this, "A starting row must be selected");
                return;
            }
            
            SerialNumberRangeDialog dlg = new SerialNumberRangeDialog();
            // The range is applied only when the dialog returns "OK".
            String ret = EclipseWindowController.showDialog(this, dlg, true);
            if (ret.equals("OK"))
            {
                int row = table.getSelectedRow();
               
                EDynArray sers = dlg.getSerialNumberList();
                EDynArray chk_sns = new EDynArray();
                
                // Caps the count so it never runs past the last row. Example: 10 rows, row 7
                // selected and 5 numbers gives min(10 - 7, 5) = 3.
                int ct = Math.min(table.getRowCount()-row, sers.dcount());
                for (int i = 1; i<=ct;i++)
                    chk_sns.set(i,  sers.get(i));
                // Accepted numbers are written to consecutive rows from the selected one, so a
                // rejected number's row receives the next accepted number rather than staying
                // blank.
                chk_sns = checkCanAddSNs(chk_sns, row); 
                
                ct = chk_sns.dcount(); // could change if any rejected
                for (int i = 1; i<=ct;i++)
                {
                    String sn = chk_sns.get(i).toString(); 
                    table.setIDValueAt(sn, row, 1, false);
                    table.setDisplayValueAt(sn, row++, 1, false);
                }
                // The table counts as changed only if at least one number was written.
                if (ct > 0)
                    changed = true;
            }
        }
        else if(cmd.equals("Serial Number History"))
        {
            int row = table.getSelectedRow();
            // History is looked up by serial number, so the selected row must hold one.
            if(row < 0 || table.getIDValueAt(row, 1).equals(""))
            {
                EclipseOptionPane.showErrorMessage("actionPerformed(2)", this, "You must select a row with a valid serial number.");
                return;
            }
            // History is keyed by the component product, the serial and the ledger's stock branch.
            EclipseWindowController.showDialog(this, new SerialNumberHistory(opn,
                    table.getIDValueAt(row, 1), ledger.getField(Ledger.STOCK_BRANCH)), true);
        }
        else if (cmd.equals("Exit"))
        {
            closeWindow();
        }

    }

    /** 
     * @see com.obnedor.ContentPane#windowCloseAllowed()
     * 
     * In stand-alone mode with a product selected, the product list is
     * offered again; the window closes only when no product is chosen.
     */
    public boolean windowCloseAllowed()
    {
        // If changed, the user is asked to save first. Then, in stand-alone mode with a product
        // selected, the product list is offered again: choosing another product keeps the window
        // open with that line loaded, and choosing none lets it close.
        boolean result = true;
        
        if (changed)
        {

            int ret = EclipseOptionPane.showSaveDialog("saveMsg", this);

            // Only a result of 6 saves, and only 0 or a failed save keeps the window open; any
            // other answer closes without saving.
            if (ret == EclipseOptionPane.YES_OPTION)
            {
                saveData();
                if (changed)
                    result = false;
            }
            else if (ret == EclipseOptionPane.CANCEL_OPTION)
                result = false;
        }

        if(result && stand_alone && true_pn.equals(""))
        {
            result = true;
        }
        else if(result && stand_alone && !true_pn.equals(""))
        {
            // selectProduct clears the table and the changed flag before showing the list, so the
            // save question above must come first.
            selectProduct();
            if(true_pn.isEmpty())
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        
        // Only a stand-alone pane unlocks, since only that mode builds its own ledger in
        // getInvoiceID.
        if(stand_alone && result && ledger != null)
        {
            ledger.unlock();
        }        
        return result;
    }

    /**
     * Prompts for an invoice ID and gets the needed data for processing
     */
    private void getInvoiceID()
    {
        // Single input for the invoice ID, with the validation code given here.
        InputField invoice_input = new InputField("", new Validation("", "MCU"), 15, true);

        invoice_input.setPreferredWidth(20);
        
        String invoice_id;
        
        try
        {
            // err starts non-empty so the prompt runs at least once; it repeats while the host
            // reports an error and ends after one successful lookup.
            String err = "err";
            while (!err.equals(""))
            {
                EDynArray invoice = EclipseOptionPane.showInputDialog("getInvoiceID(1)", this, "Invoice ID",
                        invoice_input, "Serial Number Entry");

                // An empty answer, including a cancelled prompt, closes the window.
                invoice_id = invoice.toString(1, 1, 1);
                if (invoice_id.equals(""))
                {
                    closeWindow();
                    return;
                }

                // Nine arguments: position 0 sends the invoice. Positions 1 to 3 and 5 to 8 return
                // the ledger record, line IDs, products, generation, kit info, location types and
                // locations, and position 4 returns an error message.
                EclipseSubroutine sbr = new EclipseSubroutine("JAVA.OE.DVR.SERIAL.ENTRY", 9);
                sbr.setArg(0, invoice_id);
                sbr.call();

                err = sbr.getArg(4);
                if (!err.equals(""))
                {
                    EclipseOptionPane.showErrorMessage("getInvoiceID(2)", this, err);
                    continue;
                }
                
                // The first "."-delimited part of the invoice ID is used as the order ID.
                String oid = Tools.field(invoice_id, ".", 1);
                int gen = Tools.uniInt(sbr.getArg(5));
                EDynArray led = new EDynArray(sbr.getArg(1));
                ldids = new EDynArray (sbr.getArg(2));
                pns = new EDynArray(sbr.getArg(3));
                kpns = new EDynArray(sbr.getArg(6));
                locTypes = new EDynArray(sbr.getArg(7));
                locs = new EDynArray(sbr.getArg(8));
           
                ledger = new Ledger(oid, gen, led, false, false);
                
                // Let the user pick one of the ledger's products.
                selectProduct();
                // Choosing no product closes the window, since there is nothing to edit.
                if(true_pn.isEmpty())
                    closeWindow();

            }
        }
        catch (Exception e)
        {
            // Any failure in the lookup is shown to the user and logged, and the prompt loop ends.
            String msg =  "Error encountered while calling JAVA.OE.DVR.SERIAL.ENTRY.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

    }

    // Shows the products on the selected ledger and loads the one chosen.
    private void selectProduct()
    {
        // Clears the previous line's data and the changed flag before the list is shown.
        clearScreen();
        
        // The menu is built from attributes 2 and 1 of the product list.
        MenuTableDialog mtd = new MenuTableDialog(this, "Select Product", pns.get(2), pns.get(1));
        
        mtd.showDialog();
        
        int row = mtd.getSelectedRow();
        
        // A negative row means nothing was chosen. Otherwise the zero-based row maps to entry row
        // + 1 of each parallel list, so row 0 reads entry 1.
        if(row >= 0)
        {
            // As in the constructor, a kit component's product replaces the selected product when
            // present.
            opn = kpns.get(row + 1, 1).toString(); // takes the product id off the kit info
            if(opn.isEmpty())
            {
                opn = mtd.getSelectedID();
            }
            
            true_pn = mtd.getSelectedID();
            ldid = ldids.toString(row + 1);
            knn = kpns.get(row + 1, 2).toString();
            kqty = kpns.get(row + 1, 3).toString();
            locTyp = locTypes.get(row + 1).toString();
            loc = locs.get(row + 1).toString();
            
            getData();
        }
        else
        {
            // An empty true_pn tells getInvoiceID and windowCloseAllowed that no product was
            // chosen.
            true_pn = "";
        }
    }

    private void clearScreen()
    {
        table.setData(new EDynArray());
        desc_line1.setText("");
        desc_line2.setText("");
        qty_ordered.setText("");
        qty_shipped.setText("");
        // The quantity label is blanked too; display sets it again from is_inbound.
        shp_recv_label.setText("");
        prd_id_label.setText("");
        changed = false;
    }
    /**
     * Gets needed data and configures screen
     */
    private void getData()
    {
        try
        {
            // Builds the location argument as "type~location" when a location is set. Example:
            // type "B" and location "A1" give "B~A1"; a null type gives "~A1"; no location gives
            // "".
            String fLoc = "";
            if (loc != null && !loc.isEmpty())
            {
                if (locTyp != null)
                    fLoc = locTyp;
                fLoc = fLoc + "~" + loc;
            }
            // Eighteen arguments: positions 0 to 4 and 17 are inputs, and positions 5 and 7 to 16
            // are read back as results.
            OESubroutine subr = new OESubroutine(ledger, "OE.SERIAL.ENTRY.INIT", 18, false, ldid);
            subr.setArg(0, ledger.getMode());
            subr.setArg(1, Integer.toString(ledger.getGen()));
            subr.setArg(2, opn);
            subr.setArg(3, knn);
            subr.setArg(4, kqty);
            subr.setArg(17, fLoc);
            subr.call();
 
            open_sns = new EDynArray(subr.getArg(5));
            second_sn = subr.getArg(7);
            // Position 8 is read twice: orig_sns keeps the loaded numbers for saveData, and
            // ser_nums feeds the table.
            orig_sns = new EDynArray(subr.getArg(8));
            EDynArray ser_nums = new EDynArray(subr.getArg(8));
            EDynArray addl_sns = new EDynArray(subr.getArg(9));
            kit_pn = subr.getArg(10);
            ord_qty = subr.getArg(11);
            shp_qty = subr.getArg(12);
            is_inbound = Tools.uniBoolean(subr.getArg(13));
            qsign = Tools.uniInt(subr.getArg(14));
            EDynArray prd_desc = new EDynArray(subr.getArg(15));
            on_order_serial_locs = new EDynArray(subr.getArg(16));
            
            display(prd_desc, ser_nums, addl_sns);            
            table.requestFocus();
            // Focus goes to the first cell only when the table has rows.
            if(table.getRowCount() > 0)
                table.selectCellAt(0, 0);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fills in the table and informational fields
     */
    private void display(EDynArray prd_desc, EDynArray ser_nums, EDynArray addl_sns)
    {
        if(is_inbound)
        {
            shp_recv_label.setText("Qty Received");
        }
        else
        {
            shp_recv_label.setText("Qty Shipped");
        }
        
        // The row count is the larger of the stored serial count and the shipped quantity.
        // Example: 3 serials with a quantity of 5 gives 5 rows, the last two blank; 6 serials with
        // a quantity of 4 gives 6 rows.
        int line_ct = Math.max(ser_nums.dcount(1, 1), Tools.uniInt(shp_qty));

        EDynArray data = new EDynArray();

        for (int i = 1; i <= line_ct; i++)
        {
            // Row i gets item label "i)", the i-th stored serial and the i-th additional serial.
            data.set(i, 1, Integer.toString(i) + ")");
            data.set(i, 2, ser_nums.get(1, 1, i));
            data.set(i, 3, addl_sns.get(1, 1, i));
        }

        // The additional column's visibility and header follow the product's second-number label.
        if (!second_sn.equals(""))
        {
            addl_sn_col.setHeaderValue(second_sn);
            addl_sn_col.setVisible(true);
        }
        else
        {
            addl_sn_col.setVisible(false);
        }

        if (!kit_pn.equals(""))
            prd_id_label.setText(kit_pn);
        else
            prd_id_label.setText(true_pn);

        // The product description comes as two values of attribute 1.
        desc_line1.setText(prd_desc.get(1, 1).toString()); 
        desc_line2.setText(prd_desc.get(1, 2).toString()); 
        
        order_id.setText(ledger.getID());
        qty_shipped.setText(shp_qty);
        qty_ordered.setText(ord_qty);
        // The table is filled last, after the column setup and labels are in place.
        table.setData(data);
    }

    /**
     * Checks the given serial numbers, starting at start_row.
     * 
     * @return the serial numbers that may be added
     */
    private EDynArray checkCanAddSNs(Object new_ids, int start_row)
    {
        // Sends all given numbers in one call, then walks the per-number replies by position. A
        // number with an error message is shown and skipped. A number with an authorization prompt
        // is kept only if showAuthPrompt approves it. All other numbers are kept. Example: three
        // numbers where the second has an error return the first and third, in order.
        EDynArray result = new EDynArray();
        
        try
        {
            EDynArray sn_ids = new EDynArray(new_ids);
            // The reply lists are read by the same positions as the input numbers, 1 to sn_ct.
            int sn_ct = sn_ids.dcount();
            OESubroutine subr = new OESubroutine(ledger, "JAVA.OE.SER.ENTRY.CHK.SNS", 12, false, ldid);
            subr.setArg(0, sn_ids);
            subr.setArg(1, opn);
            subr.setArg(2, kit_pn);
            // The table's current serial numbers go with the request.
            subr.setArg(3, getSerNums());
            subr.setArg(4, ledger.getID());
            subr.setArg(5, ldid); 
            subr.setArg(6, ledger.getGen());
            subr.setArg(7, is_inbound ? "1" : "");
            // Converts the zero-based start row to a one-based line for the host.
            subr.setArg(8, start_row+1);
            
            subr.call();
            
            EDynArray err_msgs = new EDynArray(subr.getArg(9));
            EDynArray auth_prmpts = new EDynArray(subr.getArg(10));
            EDynArray upd_prds_ids = new EDynArray(subr.getArg(11));
                
            for(int i = 1; i <= sn_ct; i++)
            {
                String msg = err_msgs.get(i).toString(); 
                if(!msg.equals(""))
                {
                    EclipseOptionPane.showErrorMessage("checkCanAddSNs", this, msg);
                    continue;
                }    
                
                msg = auth_prmpts.get(i).toString();    
                // showAuthPrompt runs only when a prompt exists, and it may ask the user to
                // authorize before the number is kept.
                if(msg.equals("") || 
                   showAuthPrompt(msg, upd_prds_ids.get(i).toString()))
                    result.set(-1, sn_ids.get(i));    
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result.setValue("");
        }
        return result;
    }
    /**
     * @param prompt
     * @param update_prds_id
     * @return whether the user is authorized to override
     */
    private boolean showAuthPrompt(String prompt, String update_prds_id)
    {
        // Asks for the SERIAL.OVRD authorization with the given prompt and converts the answer to
        // a boolean.
        boolean is_ok = Tools.uniBoolean(OrderTools.isUserAuthorized(prompt, 
                                            "SERIAL.OVRD", this, ledger));
        
        // The product update runs only after approval and only when an ID is given. A failed
        // update is printed and does not change the returned approval.
        if (is_ok && !update_prds_id.equals(""))
        {
            try
            {
                OESubroutine subr = new OESubroutine(ledger, "OE.SERIAL.ENTRY.UPD.PRDS", 3, false, ldid);
                subr.setArg(0, update_prds_id);
                subr.setArg(1, ledger.getMode());
                subr.setArg(2, Integer.toString(ledger.getGen()));
                subr.call();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return is_ok;
    }
    
    /**
     * @return the serial numbers in the table
     */
    private EDynArray getSerNums()
    {
        return buildSerNums(1);
    }
    
    /**
     * @return the additional serial numbers in the table
     */
    private EDynArray getAddlSerNums()
    {
        return buildSerNums(2);
    }
    
    /**
     * @param column
     * @return the values of the given table column
     */
    private EDynArray buildSerNums(int column)
    {
        // Copies the given table column into values of attribute 1, with row i at position i + 1,
        // then stores the trimmed form back into the array before returning it.
        EDynArray result = new EDynArray();
        
        int ln_ct = table.getRowCount();
        
        for (int i = 0; i < ln_ct; i++)
            result.set(1,1,i+1,table.getIDValueAt(i, column));
        
        result.setValue(Tools.trim(result, (char)0374, 2));
        
        return result;
    }
    
    /**
     * Verifies an additional serial number and restores the old value if
     * the user does not confirm.
     * 
     * @param new_id
     * @param old_id
     * @param row
     */
    private void verfAddlSN(String new_id, String old_id, int row)
    {
        // The number is upper-cased before it is verified and written back.
        String new_val = new_id.toUpperCase();
        try
        {            
            // Seven arguments: positions 0 to 5 send the number, the product, the row's main
            // serial, the label, the existing additional numbers and the one-based row; position 6
            // returns warning prompts.
            EclipseSubroutine subr = new EclipseSubroutine("OE.SERIAL.ENTRY.VERF.ADDL", 7);
            subr.setArg(0, new_val);
            subr.setArg(1, true_pn);
            subr.setArg(2, table.getIDValueAt(row, 1));
            subr.setArg(3, second_sn);
            subr.setArg(4, getAddlSerNums());
            subr.setArg(5, row+1);
            subr.call();

            EDynArray prompts = new EDynArray(subr.getArg(6));
            
            int ans;
            boolean stop = false;
            int ct = prompts.dcount();

            // Each warning needs a Yes; the first other answer stops and restores the old value.
            for(int i = 1;i <= ct; i++)
            {
                ans = EclipseOptionPane.showConfirmDialog("verfAddlSN", this, Tools.raise(prompts.get(i))+"?", "Continue",
                                                EclipseOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            
                if (ans != EclipseOptionPane.YES_OPTION)
                {
                    stop = true;
                    break;
                }
            }
            
            if (stop)
                new_val = old_id;
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            new_val = old_id;
        }
        
        // Writes back either the upper-cased new value or the old one, to both the ID and the
        // display text.
        table.setIDValueAt(new_val, row, 2, false);
        table.setDisplayValueAt(new_val, row, 2, false); 

    }

    /**
     * Saves the serial numbers entered for the line item.
     */
    private void saveData()
    {
        try
        {
            // Eleven arguments, all inputs; positions 6 and 7 carry the current table columns and
            // position 10 the numbers originally loaded.
            OESubroutine subr = new OESubroutine(ledger, "JAVA.UPDATE.OE.SER.NUMS", 11, true, ldid);
            subr.setArg(0, ledger.getID());
            subr.setArg(1, ledger.getGen());
            subr.setArg(2, ldid);
            subr.setArg(3, qsign);
            subr.setArg(4,opn);
            subr.setArg(5,knn);
            subr.setArg(6,getSerNums());
            subr.setArg(7,getAddlSerNums());
            subr.setArg(8,on_order_serial_locs);
            subr.setArg(10, orig_sns);
            subr.call();
        }
        catch(Exception e)
        {
            String msg = "Error encountered while calling JAVA.UPDATE.OE.SER.NUMS.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            return;
        }         
        
        // The changed flag is cleared only after a successful save, so a failed save keeps the
        // entered numbers marked as unsaved.
        changed = false;
    }

    /**
     * Serial number validation
     */
    private class SNValidation extends DataValidation
    {
        public SNValidation()
        {
            super("");
        }

        /**
         * Asks the host to verify one number for the selected row. On an error message or failure
         * it returns 1 after telling the user. Otherwise it loads the host's returned list as the
         * data list and leaves the final decision to the parent validation, with help turned off.
         */
        public int validate(InputField field, Object word, boolean help, String validation_mode)
        {
            try
            {
                has_been_checked = false;
                OESubroutine subr = new OESubroutine(ledger,
                    "JAVA.OE.SER.ENTRY.VERF.SN", 13, false, ldid);
                subr.setArg(0, word.toString());
                subr.setArg(1, opn);
                subr.setArg(2, kit_pn);
                subr.setArg(3, open_sns);
                subr.setArg(4, getSerNums());
                subr.setArg(5, ledger.getID());
                subr.setArg(6, ldid);
                subr.setArg(7, Integer.toString(ledger.getGen()));
                subr.setArg(8, is_inbound ? "1" : "");
                // The row sent is the table's selected row, converted to one-based.
                subr.setArg(9, Integer.toString(table.getSelectedRow() + 1));
                subr.call();

                String errorMsg = subr.getArg(10);
                if (!errorMsg.isEmpty())
                {
                    EclipseOptionPane.showErrorMessage("validate", ItemSerialNumberEntry.this, errorMsg);
                    return 1;
                }
                
                EDynArray results = new EDynArray(subr.getArg(0));
                setDataList(results);
                int result = super.validate(field, word, false, validation_mode);
                
                return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 1;
            }
        }
    }
}
