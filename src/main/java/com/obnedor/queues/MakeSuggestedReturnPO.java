/*
 * Collects a branch, buy line and vendor, plus an option to include non-returnable products, and
 * sends them to the JAVA.MAKE.RPO subroutine. A buy line change calls update with GET_DATA, which
 * loads that buy line's default vendors into LDefaultVendors. The vendor field's validation offers
 * those vendors as its help list, and inputValueChanged warns when the chosen vendor is not one of
 * them. OK runs begin, which requires a vendor and then calls update with CONVERT_PO. Each
 * returned P/O is opened in a view/edit screen, and the window closes with returnVal set to "OK"
 * or "Error".
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The MakeSuggestedReturnPO class provides the GUI necessary to
 * determine which branch, buy line and vendor to convert suggested
 * return P/Os to actual return P/Os from.
 *
 */
public class MakeSuggestedReturnPO extends ContentPane implements InputChangeListener
{
    private BranchInputField branchField;
    private InputField buyLine;
    private InputField vendor;
    private EclipseCheckBox includeNonReturnable;
    
    private EButton begin;
    private EButton exit;

    /**
     * Attribute 1 holds the default vendor IDs and attribute 2 their names, both filled by a
     * successful GET_DATA call. Until then the list is empty, so the vendor warning and the custom
     * help list are both skipped.
     */
    private EDynArray LDefaultVendors = new EDynArray();
    /**
     * Read by the caller through getReturnValue. It stays "" until an update with closeWindow set
     * finishes, then becomes "OK" or "Error".
     */
    private String returnVal = "";

    private String branchId;
    private String bline;

    private final String GET_DATA = "GET.DATA";
    private final String CONVERT_PO = "CONVERT.PO";

    private static final Logger LOGGER = Logger.getLogger(MakeSuggestedReturnPO.class);

    /**
     * Starts with an empty branch and buy line, so frameOpened skips the initial vendor load.
     */
    public MakeSuggestedReturnPO()
    {
        this("", "");
    }

    /**
     * Constructor for <code>MakeSuggestedReturnPO</code>.
     * @param branchID The initial branch.
     * @param bline The initial buy line.
     */
    public MakeSuggestedReturnPO(String branchID, String bline)
    {
        super();
        this.branchId = branchID;
        this.bline = bline;
    }

    public void initContent()
    {
        // Create components
        // Create an input field for vendors. This field requires
        // the user to enter a vendor, and provides a drop-down
        // list if the user presses the HELP key.
        vendor = new InputField("vendor", new RPOVendorValidation(), -1, true);
        vendor.setPreferredWidth(15);
        vendor.addInputChangeListener(this);
        
        //now set the branch field
        branchField = new BranchInputField("branch", 15, false, false, true);
        // The branch field holds a list of branches, so it is given an EDynArray; update reads it
        // back with getSelectedBranches.
        branchField.setValue(new EDynArray(branchId));
        branchField.addInputChangeListener(this);

        buyLine = new InputField("buy line", new Validation("S:VERF.BLNE.ID",
                                                                    ""), -1,
                                          true);
        buyLine.setValue(bline);
        buyLine.addInputChangeListener(this);
        
        includeNonReturnable = new EclipseCheckBox("nonReturnable",
        		"Include Non-Returnable Products", false);
  
        // Arrange the components.

        InputPanel vendorPanel = new InputPanel();
        vendorPanel.add(new JLabel("Branch"), branchField);
        vendorPanel.add(new JLabel("Line"), buyLine);
        vendorPanel.add(new JLabel("Vendor"), vendor);
        vendorPanel.add(includeNonReturnable);

        begin = new EButton("", "OK");
        begin.addActionListener(this);
        begin.setMnemonic('O');

        exit = new EButton("", "Cancel");
        exit.setMnemonic('C');
        exit.addActionListener(this);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        p.add(begin);
        p.add(exit);

        setLayout(new BorderLayout());
        // Add sub-panels.
        add(vendorPanel, BorderLayout.CENTER);
        add(p, BorderLayout.SOUTH);
    }

    /**
     * Only three sources are handled: the buy line, the branch field, and the vendor field when it
     * gets a non-empty ID.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        if (e.getSource().equals(buyLine))
        {
            // A new buy line reloads the default vendors and leaves the window open.
            update(GET_DATA, false);
        }
        else if (e.getSource().equals(branchField))
        {
            vendor.requestFocus();
        }
        else
            if (e.getSource().equals(vendor) && !e.getNewID().equals(""))
            {
                // Check to ensure that the entity is authorized for the branch
                // selected (user security)
                if ("".equals(branchId)) {
                	// Copies the field's branch only when none was passed in; branch changes made
                	// after this point do not update branchId.
                	branchId = branchField.getID();
                }
                
                // Authorization is checked against the branch now in the field, not against
                // branchId.
                boolean entity_auth_ok = BranchAuthorization.checkEntityAuthorization(this,
                                                                                       e.getNewID(),
                                                                                       branchField.getID());
                
                // If not authorized, then restore the data in the entity field
                if (!entity_auth_ok)
                {
                    vendor.setValue(e.getOldID());
                    vendor.setDisplayString(e.getOldDisplayString());
                    return;
                }

                // Tools.locate gives the vendor's position in the ID list, and anything below 1
                // means it is absent. For example, with defaults A and B, picking C shows the
                // warning, but C is still kept as the selection.
                if (!LDefaultVendors.get(1).toString().equals(""))
                {
                    int pos = Tools.locate(e.getNewID(),
                                           LDefaultVendors.get(1).toString(),
                                           1, 0);
                    if (pos < 1)
                    {
                        String msg = "Warning: Selected vendor is not a valid " +
                                     "\ndefault vendor for this buy line";
                        showMessage(msg);
                    }
                }
            }
    }

    /**
     * Take action on specific events and checkboxes.
     * @param e The action event that triggered this method.
     */
    public void actionPerformed(ActionEvent e)
    {
        // The superclass handles the event first; only the two buttons are acted on here.
        super.actionPerformed(e);

        if (e.getSource().equals(exit))
        {
            closeWindow();
        }
        else
            if (e.getSource().equals(begin))
            {
                begin();
            }
    }

    public String getReturnValue()
    {
        return returnVal;
    }

    public void begin()
    {
        if (beginOK())
        {
            update(CONVERT_PO, true);
        }
    }

    /**
     * Only the vendor is required here; the branch and buy line are not checked.
     */
    public boolean beginOK()
    {
        if (vendor.getID().equals(""))
        {
            EclipseOptionPane.showErrorMessage("error1", this,
                                               "A vendor is required.");
            vendor.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Default vendors are loaded up front only when both a branch and a buy line were passed to
     * the constructor.
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        if(! "".equals(branchId) &&
           ! "".equals(bline))
        {           
            update(GET_DATA, false);
        }

        vendor.requestFocus();
    }

    /**
     * Packs branch(es), buy line, vendor ID and the non-returnable flag into attributes 1 to 4.
     * Argument 1 names the operation, argument 2 carries the returned data and argument 3 a
     * message.
     */
    public void update(String option, boolean closeWindow)
    {
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.MAKE.RPO", 4, true);

        EDynArray u = new EDynArray();
        u.set(1, branchField.getSelectedBranches());
        u.set(2, buyLine.getID());
        u.set(3, vendor.getID());
        // The flag is "1" when checked and empty otherwise.
        u.set(4, includeNonReturnable.isSelected() == true ? "1":"");

        try
        {
           
            sub.setArg(0, u);
            sub.setArg(1, option);
            sub.call();
            if (option.equals(GET_DATA))
            {
                // For GET_DATA, a non-empty message means the load failed. Focus returns to the
                // buy line and the previous default vendors are left as they were.
                if (!sub.getArg(3).equals(""))
                {
                    EclipseOptionPane.showMessageDialog("error3", this,
                                                        sub.getArg(3));
                    buyLine.requestFocus();
                }
                else
                {
                    EDynArray data = new EDynArray(sub.getArg(2));
                    // Value 1 of attribute 1 holds the vendor IDs and value 2 their names, each
                    // raised one delimiter level so that each entry becomes a separate list item.
                    LDefaultVendors.set(1, data.get(1, 1).raise(1));
                    LDefaultVendors.set(2, data.get(1, 2).raise(1));

                    vendor.requestFocus();
                }

            }
            else if (option.equals(CONVERT_PO))
            {
                String err_msg = sub.getArg(3);

                // Get the list of POs and open them in View/Edit screens
                EDynArray data = new EDynArray(sub.getArg(2));
                // "SUCCESS" means each attribute of argument 2 holds one P/O to open. Any other
                // non-empty message is an error, and an empty message leaves returnVal unchanged.
                if (err_msg.equals("SUCCESS"))
                {
                    int ct = data.dcount();
                    for (int i = 1; i <= ct; i++)
                    {
                        Tools.viewEditString(this, data.toString(i), false, false,
                                             true, false, true, false);
                    }
                }
                else
                    if (!err_msg.equals(""))
                    {
                        EclipseOptionPane.showErrorMessage("error4", this,
                                                           err_msg);
                        returnVal = "Error";
                    }
            }

        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.MAKE.SPO.",
                         ex);
            // The early return below still runs the finally block, so a CONVERT_PO failure closes
            // the window with "Error".
            if (option.equals(CONVERT_PO))
                returnVal = "Error";
            EclipseOptionPane.showErrorMessage("error5", this,
                                               "The request could not be completed.");
            return;
        }
        finally
        {
            // With closeWindow set, returnVal ends as "OK" unless an error had set it to
            // "Error".
            if (closeWindow)
            {
                // An "Error" set by this call or by an earlier one is kept; otherwise the result
                // becomes "OK".
                if (!returnVal.equals("Error"))
                {
                    returnVal = "OK";
                }
                closeWindow();
            }
        }
    }

    public String getTitle()
    {
        return "Convert Suggested To Actual Return P/Os";
    }

    /**
     * Inner class so the validation can read the outer screen's LDefaultVendors.
     */
    public class RPOVendorValidation extends Validation
    {
        public RPOVendorValidation()
        {
            super("S:VERF.VEN.SF.NODEL", "TENTITY;X;1;1");
        }

        public int validate(InputField field, Object word, boolean help,
                            String validation_mode)
        {
            // On a help request with loaded vendors, shows a menu of vendor names (attribute 2)
            // keyed by their IDs (attribute 1), and a non-empty pick is returned directly.
            if (help)
            {
                EDynArray data = null;
                if (!LDefaultVendors.toString(1).equals(""))
                {
                    data = LDefaultVendors;
                }

                if (data != null)
                {
                    MenuTableDialog d = new MenuTableDialog(field.getContentPane(),
                                                            data.get(2),
                                                            data.get(1));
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

            // Typed input, an empty default list, or a help dialog closed without a selection
            // falls back to the standard vendor lookup.
            return super.validate(field, word, help, validation_mode);
        }
    }
}
