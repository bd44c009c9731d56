package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class provides for the initial ui for copying an existing
 * work order.  So you can enter a from work order and create a to work
 * order, with a quantity multiplier and a price/ship branch.
 */
public class WipCopy 
    extends ContentPane
{
    /** This holds the from work order details */
    protected Ledger workOrder;
    /** This holds the initial quantity multiplier */
    protected String qtyFactor;
    /**
     * Quantity of the tag being copied; it is the third part of argument 4 in copyWorkOrder and
     * stays null when the pane was built from a plain work order.
     */
    protected String tagQty;
    /** This holds the initial branch setting */
    protected String orderBr;
    /** This contains the new order id that was created */
    protected String newWOID = "";
    /** This is the line number if this was created from a manufactured tag */
    protected String newLDID = "";
    /**
     * Product and tag IDs stay empty unless the tag constructor ran; a non-empty tagID is what
     * marks a copy from a tag elsewhere in this class.
     */
    protected String productID = "";
    protected String tagID = "";
    /**
     * Generation cycle of the tag, passed as argument 11 to JAVA.WIP.COPY; it stays 0 for a plain
     * work order copy.
     */
    protected int tagGen;
    /** This displays the products that will be created with this from order */
    protected EclipseTable finishedProducts;
    /** This indicates if the from order is a template */
    protected boolean isTemplate;
    /** This indicates if the recost option is active */
    protected boolean addRecost;
    /** Flag indicating where the copy method was called from */
    protected boolean fromWIP = true;
	
    
    /**
     * Parent pane for the new order entry window and for messages; it is this pane unless the tag
     * constructor supplied another one.
     */
    protected ContentPane displayPane;
    
    protected BranchInputField branch;
    protected NumberInput quantityFactor;
    
    private EclipseCheckBox recostOvrds;
    
    private ButtonGroup workOrderType;
    /**
     * These radio buttons belong to this pane, and copyWorkOrder reads the choice made here.
     */
    private EclipseRadioButton createOrder;
    private EclipseRadioButton createTemplate;

    private static final String CLASS_NAME = WipCopy.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    
    /**
     * Creates the copy pane for an existing work order. Whether it is a
     * template is taken from the work status of the from order.
     * 
     * @param from_wo the existing work order to copy
     * @param qty_factor the initial quantity multiplier
     * @param order_br the order branch default
     */
    public WipCopy(Ledger from_wo, String qty_factor, String order_br)
    {
        displayPane = this;
        workOrder = from_wo;
        qtyFactor = qty_factor;
        orderBr = order_br;
        // Reads the first value of the work status field; only an exact "T" counts as a template.
        isTemplate = from_wo.getField(Ledger.WORK_STATUS, 1).equals("T");
    }
    
    /**
     * Creates the copy pane for copying from a tag. It uses the given
     * display pane and sets the isTemplate to true.
     * 
     * @param disPane display pane
     * @param from_wo The work order from which this template was created
     * @param qty_factor the initial quantity multiplier
     * @param order_br the order branch default
     * @param tagInfo contains product number, tagID number, and tag's generation cycle
     * @param tag_qty the tag quantity
     */
    public WipCopy(ContentPane disPane, Ledger from_wo, String qty_factor, String order_br, EDynArray tagInfo, String tag_qty)
    {
        displayPane = disPane;
        workOrder = from_wo;
        qtyFactor = qty_factor;
        orderBr = order_br;
        // Starts true, so the recost loop in addRecostPrompt never runs for a tag copy, although
        // the prompt itself stays hidden because tagID is set.
        addRecost = true;
        isTemplate = true;
        // tagInfo is read 1-based: position 1 is the product, 2 is the tag ID and 3 is the
        // generation.
        productID = tagInfo.get(1).toString();
        tagID = tagInfo.get(2).toString();
        tagGen = tagInfo.get(3).toInt();
        tagQty = tag_qty;
        fromWIP = false;
    }
    
    /**
     * Sets the window title
     */
    @Override
	public String getTitle()
    {
        String title = "Copy Work Order";
        
        if (isTemplate)
        {
           title += " Template";
        }
        
        return title;
    }
    
    /**
     * Sets up the order branch and loads the finished products.
     */
    @Override
	public void frameOpened(EclipseFrameEvent ev)
    {
        // The branch field is created in initContent, so it has to exist before setOrderBranch can
        // make it editable or read-only.
        setOrderBranch();
        getData();
    }

    /**
     * Sets up the layout and adds the components
     */
    @Override
	public void initContent()
    {
        setLayout(new BorderLayout());
        
        add(buildDisplay(), BorderLayout.NORTH);
        add(buildButtons(), BorderLayout.SOUTH);
    }   

    /**
     * Builds the main portion of the window
     */
    protected JPanel buildDisplay()
    {
        JPanel display = new JPanel(new BorderLayout());
        
        display.add(buildFinishedProducts(), BorderLayout.CENTER);
        display.add(buildPrompts(), BorderLayout.SOUTH);
        
        return display;
    }
   
    /**
     * Builds the finished product screen display
     */
    protected JPanel buildFinishedProducts()
    {
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createTitledBorder(
            "Finished Products Created with this Work Order"));
        header.add(createFinishedProducts(), BorderLayout.CENTER);
        
        return header;
    }
    
    public Container createFinishedProducts()
    {        
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        
        cols[0] = TableColumnFactory.createReadOnlyColumn("Step", false, -1);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Description", true, -1);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Quantity", "RIGHT", -1);
        
        finishedProducts = new EclipseTable(cols, false, true, false);
        // Each header gets a renderer that right-aligns only column 2, matching the Quantity
        // column's cell alignment.
        for (int colCnt = 0; colCnt < 3; colCnt++)
        {
           finishedProducts.getColumnModel().getColumn(colCnt).setHeaderRenderer(new HeaderAlignRender());            
        }
        finishedProducts.setHelpID("finishedProducts");
        finishedProducts.setVisibleRowCount(6);
        finishedProducts.setSaveSettingsEnabled(true);

        return finishedProducts.getScrollContainer();
    }
    
    /**
     * Builds the prompts that they will need 
     */
    protected JPanel buildPrompts()
    {
        createOrder = new EclipseRadioButton("createOrder", "Work Order", true);
        createOrder.setActionCommand("Order");
        createTemplate = new EclipseRadioButton("createTemplate", "Template");
        createTemplate.setActionCommand("Template");
        workOrderType = new ButtonGroup();
        workOrderType.add(createOrder);
        workOrderType.add(createTemplate);
        
        // Validation rejects any multiplier that is zero or negative.
        quantityFactor = new NumberInput("qtyFactor", 0, 0, false,
                                         new QtyFactorValidation());
        quantityFactor.setValue(qtyFactor);
        branch = new BranchInputField("br", 15, false, false, true);
        branch.setValue(orderBr);
        
        recostOvrds = new EclipseCheckBox("recostOvrds", "Reprice All Cost Overrides");
        recostOvrds.setSelected(true);
        recostOvrds.setEnabled(false);
 
        JPanel promptsPanel = new JPanel();
        JPanel create_new = createGroup(createOrder, createTemplate, "Create New");
        JPanel quantity_factor = createGroup(null, quantityFactor, "Multiply All Quantities By");
        JPanel branch_panel = createGroup(null, branch, "Price/Ship Branch");

        // The order type chosen for a tag copy is fixed; the Work Order button starts out
        // selected.
        if (tagID.isEmpty() == false)
        {
           // copying from a tag: the order type cannot be changed
           createOrder.setEnabled(false);
           createTemplate.setEnabled(false);
        }

        // A plain work order shows only the order type choice, so the multiplier and branch keep
        // their initial values.
        if (isTemplate == false)
        {
           promptsPanel.setLayout(new BorderLayout());
           promptsPanel.add(create_new, BorderLayout.WEST);
           quantityFactor.setEnabled(false);
           branch.setEditable(false);
        }
        else
        {
           // Counts the prompt groups to show: order type, quantity and branch. The quantity
           // prompt is removed and the recost checkbox added according to the checks that follow.
           int add_ct = 3;
           boolean add_quantity = true;
           boolean add_recost = false;
           // An empty WIP.PROMPT.MULT.QTY control record turns the quantity multiplier prompt off.
           if (Tools.readControlRecord("WIP.PROMPT.MULT.QTY").toString().equals(""))
           {
              quantityFactor.setEnabled(false);
              add_ct--;
              add_quantity = false;
           }
           if (tagID.isEmpty() && addRecostPrompt())
           {
              recostOvrds.setEnabled(true);
              add_ct++;
              add_recost = true;
           }
           // Two groups means only order type and branch, so a 1x2 grid is used. With three or
           // four groups a 2x2 grid is used. The count never drops below 2.
           if (add_ct == 2)
           {
              promptsPanel.setLayout(new GridLayout(1, 2));
              promptsPanel.add(create_new);
              promptsPanel.add(branch_panel);
           }
           else
           {
              if (add_ct > 2)
              {
                  promptsPanel.setLayout(new GridLayout(2, 2));
                  promptsPanel.add(create_new);
                  if (add_quantity)
                  {
                     promptsPanel.add(quantity_factor);
                  }
                  promptsPanel.add(branch_panel);
                  if (add_recost)
                  {
                     promptsPanel.add(recostOvrds);
                  }
              }              
           }
        }

        return promptsPanel;
    }

    /**
     * Creates a titled border around the given components
     * 
     * @param comp component placed on the left, may be null
     * @param comp2 component placed in the center, may be null
     * @param title title at top of titled border
     * @return panel with border and title
     */
    
    private JPanel createGroup(Component comp, Component comp2, String title)
    {
        JPanel ret_panel = new JPanel(new BorderLayout(5, 5));
        ret_panel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(title),
        BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        if (comp != null)
        {
            ret_panel.add(comp, BorderLayout.WEST);
        }
        if (comp2 != null)
        {
            ret_panel.add(comp2, BorderLayout.CENTER);
        }
        // Caps the panel's maximum height at its preferred height so layouts cannot stretch the
        // group vertically.
        Dimension size = ret_panel.getMaximumSize();
        size.height = ret_panel.getPreferredSize().height;
        ret_panel.setMaximumSize(size);
        return ret_panel;
    }

    /**
     * Builds the ok and cancel buttons
     */
    protected JPanel buildButtons()
    {
        EButton okButton = new EButton("", "OK");
        okButton.setActionCommand("OK");
        okButton.setMnemonic('O');
        okButton.addActionListener(this);
        
        EButton cancelButton = new EButton("", "Cancel");
        cancelButton.setActionCommand("Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(this);
        // Cancel skips focus verification so an invalid field does not block closing.
        cancelButton.setVerifyInputWhenFocusTarget(false);
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        return   buttonPanel;
    }
    
    /**
     * Checks whether the Re-Cost prompt should be active or not. For a
     * template, the line items are scanned until one is found that has a
     * numeric product, a non-zero quantity ordered (a positive quantity only
     * when the order has no commission plan) and a price override on a
     * position whose order status is not "X".
     * 
     * @return true if the recost prompt should be shown
     */
    protected boolean addRecostPrompt()
    {
        if (isTemplate)
        {
            EDynArray ordStatus = workOrder.getEField(Ledger.ORDER_STATUS);
            // Line numbers run from 1 to NEXT_LINE_NO - 1; for example, a value of 5 means lines 1
            // to 4 are scanned.
            int ldidCnt = (workOrder.getEField(Ledger.NEXT_LINE_NO).toInt() - 1);
            int ldid;
            
            // The loop stops as soon as a qualifying price override sets addRecost.
            for (ldid = 1; ldid <= ldidCnt && 
            		 		(addRecost == false); ldid++)
            {
                LedgerDetail ldRecord = new LedgerDetail(workOrder.getID(), 
                        								 "" + ldid);
                
                String itemPN = ldRecord.getField(LedgerDetail.PRODUCT_ID);
                
                Boolean is_numeric;
                try
                {
                    // A product ID counts only if it parses as an int, so values such as "12A" or
                    // ones that overflow an int are skipped.
                    new Integer(itemPN);
                    is_numeric = true;
                }
                catch (NumberFormatException nfe)
                {
                    is_numeric = false;
                }
                
                if (itemPN.equals("") || 
                	is_numeric == false)
                {
                    continue;
                }
            
                EDynArray itemPrcOvrd = ldRecord.getEField(LedgerDetail.PRC_OVRD);
                int ldQtyOrd = ldRecord.getEField(LedgerDetail.QTY_ORDERED)
                                       .toInt();
                // Zero quantities never qualify. Negative quantities always qualify. Positive ones
                // qualify only when the first commission plan value is empty.
                if (ldQtyOrd != 0 && 
                	(ldQtyOrd <= 0 ||
                	 workOrder.getEField(Ledger.COMM_PLAN, 1).equals("")))
                {
                    // Skips lines whose override field holds only value marks, meaning every value
                    // is empty.
                    if (Tools.trim(itemPrcOvrd, '\u00fd').equals("") == false)
                    {
                        int priceCnt = itemPrcOvrd.dcount(1);
                        
                        for (int i = 1; i <= priceCnt; i++)
                        {
                            // Overrides and order statuses are matched by value position; a
                            // position whose order status is "X" is ignored.
                            if (ordStatus.get(1, i).equals("X") == false &&
                                itemPrcOvrd.get(1, i).equals("") == false)
                            {
                                addRecost = true;
                                break;
                            }
                        }                       
                    }
                    // Goes on to the next line whether or not this one set addRecost; the loop
                    // condition then ends the scan.
                    continue;
                }
            }
        }
                    
        return addRecost;
    }
    
    /**
     * Overridden from ContentPane to process the OK and Cancel
     * buttons appropriately and return needed information
     * 
     * @param evt the current action event
     */
    @Override
	public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        
        if (cmd.equals("OK"))
        {            
            if (checkFields())
            {
                if (copyWorkOrder())
                {
                    // A tag copy only closes this window. A plain copy also opens the new order in
                    // WorkOrderEntry.
                    if (tagID.isEmpty() == true)
                    {
                        WorkOrderEntry woe = new WorkOrderEntry(newWOID, false);
    
                        EclipseWindowController.createWindow(displayPane, woe);
                    }
                    closeWindow();
                }
            }
        }
        else
        {
            closeWindow();
        }
    }
    
    private boolean checkFields()
    {
        if ("".equals(branch.getID()))
        {
            EclipseOptionPane.showErrorMessage("branchError", this,
                                   "Please Enter A Price/Ship Branch");
            branch.requestFocus();
            return false;
        }
        
        return true;
    }
    
    /**
     * This retrieves the information and calls the JAVA.WIP.COPY
     * subroutine.
     */
    public boolean copyWorkOrder()
    {
        // This subroutine takes 12 arguments. Arguments 0 to 5, 8 and 11 are inputs, 6 and 7
        // return the new order and line, 9 returns a discontinued-item message and 10 returns an
        // error.
        EclipseSubroutine sub = new OESubroutine(workOrder, "JAVA.WIP.COPY", 
                                                 12);
        qtyFactor = quantityFactor.getID();
        orderBr = branch.getID();
        String orderType = "O";
        
        if (createTemplate.isSelected())
        {
            orderType = "T";
        }
        
        sub.setArg(0, workOrder.getID());
        sub.setArg(1, orderType);
        sub.setArg(2, productID);
        sub.setArg(3, tagID);
        sub.setArg(4, qtyFactor + "\u00fe" + orderBr + "\u00fe" + tagQty);
        sub.setArg(5, recostOvrds.isSelected());
        // Argument 8 is set to "1" on the first call and cleared when the user chooses to continue
        // past discontinued items.
        sub.setArg(8, "1");
        sub.setArg(11, tagGen);
        
        try
        {
            Boolean retry = false;
            do
            {
                retry = false;
                sub.call();
                String discMsg = sub.getArg(9);
                String errorMsg = sub.getArg(10);
                if (!errorMsg.isEmpty())
                {
                    EclipseOptionPane.showErrorMessage("copyErr", displayPane, errorMsg);
                }
                else if (!discMsg.isEmpty())
                {
                    // Option type 5 with answer 6 is treated as the "continue" choice; any other
                    // answer ends the loop and returns false.
                    int ans = EclipseOptionPane.showConfirmDialog("discontinued", displayPane, discMsg + "\n\nDo you want to continue?" , getTitle(), EclipseOptionPane.YES_NO_OPTION);
                    if (ans == EclipseOptionPane.YES_OPTION)
                    {
                        // Calls the subroutine again with argument 8 cleared after the user
                        // accepts the discontinued-item message.
                        sub.setArg(8, "");
                        retry = true;
                    }
                }
                else
                {
                    newWOID = sub.getArg(6);
                    newLDID = sub.getArg(7);
                    return true;
                }
            } while (retry);
        }
        catch (Exception ex)
        {
        	String msg = "Error encountered while calling JAVA.WIP.COPY.";
        	String addlInfo = ErrorLogDialog.showDialog(displayPane, msg, CLASS_NAME, ex);
        	 
        	LOGGER.error(msg, ex, addlInfo);
        }
        return false;
    }
    
    public String getNewWOID()
    {
        return newWOID;
    }
    
    public String getNewLDID()
    {
        return newLDID;
    }
    
    public String getNewTag()
    {
        // The tag is the new order ID, with ".line" added only when a line number came back, for
        // example "1234.2".
        String tag = newWOID;
        
        if (newLDID.isEmpty() == false)
        {
            tag = newWOID + "." + newLDID;
        }
        
        return tag;
    }
    
    public String getQtyFactor()
    {
        return qtyFactor;
    }
    
    /*
     * Determines from the WIP.BRANCH.CREATE control record whether the
     * Price/Ship Branch field should be editable and whether it should
     * contain a default value.
     */
    
    public void setOrderBranch()
    {
        EDynArray wipBr = Tools.readControlRecord("WIP.BRANCH.CREATE");
        String promptForBr;
        
        // Copies from WIP read value 3 of the first attribute in WIP.BRANCH.CREATE; only "1"
        // leaves the branch field editable.
        if (fromWIP == true)
        {
            promptForBr = wipBr.get(1, 1, 3).toString();
            
            if (promptForBr.equals("1") == false)
            {
                branch.setEditable(false);
            }
        }
        else
        {
            // Tag copies read value 2. "N" forces the from order's stock branch, "P" prompts for a
            // branch, and any other value makes the field read-only.
            promptForBr = wipBr.get(1, 1, 2).toString();
            
            if (promptForBr.equals("N") == true)
            {
                orderBr = workOrder.getField(Ledger.STOCK_BRANCH);
                branch.setValue(orderBr);
                branch.setEditable(false);
            }
            else if (promptForBr.equals("P") == true)
            {
                branch.setEditable(true);
                branch.requestFocus();
            }
            else
            {
                branch.setEditable(false);
            }
        }
    }
    
    private void getData()
    {
		try {
			OESubroutine subr = new OESubroutine(workOrder.getID(), "WIP.GET.FINISHED.PRDS", 1);
			subr.call();
			finishedProducts.setData(new EDynArray(subr.getArg(0)));
		}
		catch (SessionException e) {
        	String msg = "Error encountered while calling WIP.GET.FINISHED.PRDS.";
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        	 
        	LOGGER.error(msg, e, addlInfo);
		}
    }

    /*
     * Validation Class for Quantity Field.
     */
    private class QtyFactorValidation
       extends Validation
    {
        public int validate(InputField field, Object word, boolean help, 
                             String validation_mode) 
        {
            double value = Tools.uniDouble(word);
            // Zero or negative multipliers are rejected and return 1; valid values return 0.
            if (value <= 0)
            {
                fireInvalidData(field);
                return 1;
            }
            else
            {
               fireAllData(field, word, word);
               return 0;
            }
        }
    }
    private class HeaderAlignRender 
       extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, 
                                                       boolean isSelected, boolean hasFocus, 
                                                       int row, int column)
        {
            // Reuses the table header's default renderer so the look stays the same and only the
            // alignment changes; this assumes that renderer is a JLabel.
            Component alignRenderer = table.getTableHeader()
                                           .getDefaultRenderer()
                                           .getTableCellRendererComponent(table, value, 
                                                                          isSelected, hasFocus, 
                                                                          row, column);
            switch (column)
            {
                case 2:
                    ((JLabel)alignRenderer).setHorizontalAlignment(JLabel.RIGHT);
                break;
                default:
                    ((JLabel)alignRenderer).setHorizontalAlignment(JLabel.LEFT);
                break;
            }
            return alignRenderer;
        }
    }
  
}
