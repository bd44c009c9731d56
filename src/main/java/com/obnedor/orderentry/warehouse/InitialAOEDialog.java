/*
 * Collects the adjustment date, ID and branch that InventoryAdjustmentEntry needs before opening
 * an inventory adjustment, and reports through getReturnValue whether OK was pressed. Entering a
 * date runs the JAVA.INV.ADJ.DATE subroutine and lists matching orders to pick from, with "New"
 * starting a fresh adjustment. Entering an ID looks it up directly in the LEDGER file. Either path
 * fills the other fields from the chosen LEDGER record. Without the INV.ADJ.DATE.EDIT key the date
 * is fixed to today and read-only, and the date lookup runs as soon as the window opens.
 */
package com.obnedor.orderentry.warehouse;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class InitialAOEDialog extends ContentPane implements InputChangeListener
{
    private static final long serialVersionUID = 897500216350101345L;

    public InitialAOEDialog(InventoryAdjustmentEntry owner)
    {
        super("Inventory Adjustment Entry");
        this.owner = owner;
    }

    public InitialAOEDialog(InventoryAdjustmentEntry owner, boolean new_order)
    {
        this(owner);
        // A new order gets today's date and the ID "NEW" preset in initContent.
        this.new_order = new_order;
    }

    public void initContent()
    {
        InputPanel panel = new InputPanel();
        if (!editAllowed)
        {
            adj_date = new DateInput("adj_date", new Date());
            adj_date.setEditable(false);
        } else
        {
            adj_date = new DateInput("adj_date");
        }
        adj_id = new InputField("adj_id", null, -1, true);
        adj_id.addInputChangeListener(this);
        if (new_order)
        {
            adj_date.setID(ToolsDateTime.convertDateJavaToEclipse(new Date()));
            adj_id.setValue("NEW");
        }

        // The branch starts editable; frameOpened and the two lookups decide whether it stays so.
        branch_field = new BranchInputField("branch_field", 12, 0, false, true);
        adj_date.setPreferredWidth(12);
        adj_date.addInputChangeListener(this);
        panel.add("Adjustment Date", adj_date);
        panel.add("Adjustment ID", adj_id);
        panel.add("Adjustment Branch", branch_field);

        panel.setBorder(BorderFactory.createTitledBorder(""));

        JPanel p = new JPanel(new FlowLayout());
        p.add(new EButton("ok_button", "OK", 'O', this));
        p.add(new EButton("cancel_button", "Cancel", 'C', this));

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(p, BorderLayout.SOUTH);
    }

    /**
     * Checked before the pane is shown; without view authority an error appears against the parent
     * and the dialog never opens.
     */
    public boolean shouldShowPane(ContentPane parent)
    {
        if (!owner.hasViewAuthority(null))
        {
            EclipseOptionPane.showErrorMessage("Adjustment Authority", parent,
                    "You do not have the proper authority.", "Inventory Adjustment Entry");
            return false;
        } else
        {
            return true;
        }
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        if(!editAllowed)
        {
            getIDFromDate(getAdjDate());
        }
        else
        {
            adj_date.requestFocus();
            // The branch can be typed only for a new order by a user with create authority;
            // otherwise it comes from the chosen ledger.
            if (!new_order || !owner.hasCreateAuthority(null))
                branch_field.setEditable(false);
        }
    }

    public String getReturnValue()
    {
        return ret_val;
    }

    public String getBranch()
    {
        return branch_field.getID();
    }

    public String getAdjID()
    {
        return adj_id.getID();
    }

    public String getAdjDate()
    {
        return adj_date.getID();
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("Cancel"))
        {
            ret_val = "CANCEL";
            closeWindow();
        }
        else if (cmd.equals("OK"))
        {
            // OK needs both a date and an ID, and focus goes to the date if that is blank, else to
            // the ID. A branch is needed only when the ID is "NEW", compared ignoring case.
            if (adj_id.getID().equals("") || adj_date.getID().equals(""))
            {
                EclipseOptionPane.showErrorMessage("Error1", this, "Please enter an adjustment date or an adjustment ID");
                if (adj_date.getID().equals(""))
                    adj_date.requestFocus();
                else
                    adj_id.requestFocus();

            }
            else if(branch_field.getID().equals("") && adj_id.getID().equalsIgnoreCase("NEW"))
            {
                EclipseOptionPane.showErrorMessage("Error2", this, "Please enter an adjustment branch for new inventory adjustment entry");
                branch_field.requestFocus();
            }
            else
            {
				ret_val = OK;
                closeWindow();
            }
        }
    }

    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(adj_date))
        {
            getIDFromDate(e.getNewID());
        }
        else
            if (e.getSource().equals(adj_id))
                getOID(e.getNewID());
    }

    private void getIDFromDate(String new_date)
    {
        // Argument 0 is the date and argument 2 returns an error text. When that text is empty,
        // argument 1 returns a dynamic array whose first field holds the order IDs and whose
        // second field holds the display rows.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.INV.ADJ.DATE", 3);
        sub.setArg(0, new_date);
        try
        {
            sub.call();
            String error_message = sub.getArg(2);
            if (!error_message.equals(""))
            {
                EclipseOptionPane.showErrorMessage("Error3", this, error_message);
                // A rejected date is cleared and refocused, and no order list is shown.
                adj_date.setValue("");
                adj_date.requestFocus();
            } else
            {
                EDynArray oids = new EDynArray(sub.getArg(1));
                EDynArray oids_ids = oids.get(1);
                EDynArray disp = oids.get(2);
                EDynArray headings = new EDynArray();
                headings.set(1, "Order ID\u00fdBranch\u00fdGL Date\u00fdHeader Comments");
                headings.set(2, "8\u00fd4\u00fd8\u00fd20");
                headings.set(3, "Left\u00fdCenter\u00fdCenter\u00fdLeft");
                MenuTableDialog dialog = new MenuTableDialog(this, "Select Order", headings, disp, oids_ids);
                dialog.showDialog();
                String oid = dialog.getSelectedID();
                // "New" lets a user with create authority type the branch, while others get their
                // home branch, locked. An empty selection leaves every field as it was.
                if (oid.equalsIgnoreCase("New"))
                {
                    if (owner.hasCreateAuthority(null, false))
                    {
                        branch_field.setEditable(true);
                        branch_field.requestFocus();
                    } else
                    {
                        branch_field.setEditable(false);
                        branch_field.setValue(UserInformation.getField(Initials.HOME_BRANCH));
                    }
                    adj_id.setValue("NEW");
                }
                else if (!oid.equals(""))
                {
                    // An existing order's branch is read from its LEDGER record and locked so it
                    // cannot disagree with the order.
                    branch_field.setValue(getBranch(oid));
                    adj_id.setValue(oid);
                    branch_field.setEditable(false);
                }
            }
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.INV.ADJ.DATE.", ex);
        }
    }

    private String getBranch(String oid)
    {
        // Reads the LEDGER record named by the text before the first ".", lets OrderTools.parseGen
        // pick the generation from the full ID, and returns the first subvalue of that
        // generation's value in field 2.
        EDynArray led_rec = Tools.readRecord("LEDGER", Tools.field(oid, ".", 1));
        int gen = OrderTools.parseGen(oid, led_rec);
        return led_rec.get(2, gen, 1).toString();
    }


    /**
     * Looks up the entered order ID in the LEDGER file (numeric IDs get an "A" prefix).
     * If no record is found the ID field is cleared; otherwise the adjustment date and
     * branch are filled in from the generation matching the entered invoice number.
     */
    protected void getOID(String oid_entered)
    {
        String order_id = Tools.field(oid_entered, ".", 1);
        if (order_id.equals(""))
        {
            Toolkit.getDefaultToolkit().beep();
            adj_id.setValue("");
            adj_id.requestFocus();
            return;
        }
        // A numeric order ID gets an "A" prefix before upper-casing, so "12345.2" reads record
        // "A12345".
        if (Tools.uniLong(order_id) > 0L)
            order_id = "A" + order_id;
        String tst_oid = order_id.toUpperCase();
        EDynArray ledger_rec = null;
        String oid = "";
        if((ledger_rec = Tools.readRecord("LEDGER", tst_oid)) == null)
        {
            Toolkit.getDefaultToolkit().beep();
            adj_id.setValue("");
            adj_id.requestFocus();
            return;
        }
        else
            oid = tst_oid;
        adj_id.setValue(oid);
        int gen = 1;
        EDynArray invns = ledger_rec.get(8);
        // Text after the first "." is turned into a number with uniInt and located among field 8's
        // values, and its position becomes the generation; a match in the third value gives gen 3.
        // No text or no match leaves generation 1.
        String invn = Tools.field(oid_entered, ".", 2);
        if (!invn.trim().toString().equals(""))
        {
            invn = "" + (Tools.uniInt(invn));
            gen = Tools.locate(invn, invns, 1, 0);
            if (gen < 1)
                gen = 1;
        }
        // Field 23 holds one date per generation and field 2 one branch per generation, taken from
        // its first subvalue.
        adj_date.setID(ledger_rec.get(23).get(1, gen).toString());
        branch_field.setValue(ledger_rec.get(2).get(1, gen, 1).toString());
    }

    private DateInput adj_date;
    private InputField adj_id;
    private BranchInputField branch_field;
    private InventoryAdjustmentEntry owner;
    /**
     * Starts as "CANCEL" through the initializer, so any close other than a valid OK reports a
     * cancel.
     */
    private String ret_val;
    public static final String OK = "OK";
    public static final String CANCEL = "CANCEL";
    private boolean new_order;
    private boolean editAllowed;
    
    private static final Logger LOGGER = Logger.getLogger(InitialAOEDialog.class);

    {
        // This instance initializer runs during construction before each constructor body, so the
        // default return value and the date-edit permission are set before initContent and
        // frameOpened read them.
        ret_val = "CANCEL";
        editAllowed = Authorization.checkKey("INV.ADJ.DATE.EDIT");
    }
}
