package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/*
 * This class provides for the initial ui for copying an existing work order
 * template so you can enter a from work order template.  This is a very simple
 * prompt that copies an existing work order.
 */
public class WipCopyTemplateDialog 
    extends ContentPane
{
    /** This holds the from work order template details */
    protected String woID;
    /** This holds the initial quantity multiplier */
    protected String initQtyFactor;
    /** This holds the initial branch setting */
    protected String initOrderBr;
    /** This displays the products that will be created with this from order */
    protected EclipseTable finishedProducts;
    protected BranchInputField branch;
    protected NumberInput qtyFactor;

    private static final String CLASS_NAME = WipCopyTemplateDialog.class.getName();

    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Creates the dialog for copying an existing work order template.
     * 
     * @param wo_ID the existing work order to copy
     * @param qty_factor the initial quantity multiplier
     * @param order_br the order branch default
     */
    public WipCopyTemplateDialog(String wo_ID, String qty_factor, 
                                 String order_br)
    {
        woID = wo_ID;
        initQtyFactor = qty_factor;
        initOrderBr = order_br;
    }
    
    /**
     * Sets the window title
     */
    public String getTitle()
    {
		return "Copy Work Order Template: " + woID;
    }

	/**
     * Sets up the layout and adds the components
     */
    public void initContent()
    {
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createTitledBorder(
            "Finished Products Created with this Template"));

        header.add(createFinishedProducts(), BorderLayout.CENTER);
        qtyFactor = new NumberInput("qtyFactor", 0, 0, true,
                                    new QtyFactorValidation());
        // The branch starts empty here; it is set from initOrderBr only after the finished
        // products load in getData.
        branch = new BranchInputField("br", 15, false, false, true);
        
        InputPanel prompts = new InputPanel();
        prompts.add("Multiply Entire Template By", qtyFactor);
        prompts.add("Price/Ship Branch", branch);
        
        JPanel copyCancel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        copyCancel.add(new EButton("copyTemplate", "Copy Template", 'T', this));
        
        // The Cancel button has no input check; any command other than "Copy Template"
        // returns "Cancel".
        copyCancel.add(new EButton("Cancel", "Cancel", 'C', this));
        
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(prompts, BorderLayout.CENTER);        
        add(copyCancel, BorderLayout.SOUTH);
        
        getData();
    }
   
    public Container createFinishedProducts()
    {        
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        
        cols[0] = TableColumnFactory.createNumberColumn("Step", 0, 0, false, 10);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 35);
        cols[2] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, false, 12);
        finishedProducts = new EclipseTable(cols, false, true, false);
        finishedProducts.setHelpID("finishedProducts");
        finishedProducts.setVisibleRowCount(6);

        return finishedProducts.getScrollContainer();
    }
    
    private void getData()
    {
		try {
			// The values for the quantity factor and branch are set only if this call succeeds;
			// after a SessionException both fields stay at their defaults.
			OESubroutine subr = new OESubroutine(woID, "WIP.GET.FINISHED.PRDS", 3);
			subr.call();
			finishedProducts.setData(new EDynArray(subr.getArg(0)));	
			setQtyFactor(initQtyFactor);
			setBranch(initOrderBr);
		}
		catch (SessionException e) {
        	String msg = "Error encountered while calling WIP.GET.FINISHED.PRDS.";
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        	 
        	LOGGER.error(msg, e, addlInfo);
        }
    }
    
    public void inputValueChanged(InputChangeEvent evt)
    {
        // Clearing the quantity factor puts back the previous display text, so the field never
        // stays empty.
        if ("".equals(evt.getNewID()))
        {
            qtyFactor.setDisplayString(evt.getOldDisplayString());
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String copyStatus="Cancel";
        
        // A copy that fails the branch check keeps the dialog open so the branch can be entered.
        if (e.getActionCommand().equals("Copy Template"))
        {
            if (!checkFields())
            {
                return;
            }
            copyStatus = "Create";
        }
        
        setReturnValue(copyStatus + "\u00fe" + getQtyFactor() + "\u00fe" + getBranch());
        closeWindow();
    }

    private boolean checkFields()
    {
        if ("".equals(branch.getID()))
        {
            EclipseOptionPane.showErrorMessage("branchError", this,
                                   "Please Enter A Price/Ship Branch");
            return false;
        }
        
        return true;
    }
    
    public String getQtyFactor()
    {
        return qtyFactor.getDisplayString();
    }
    
    public void setQtyFactor(String qtyFactor)
    {
        this.qtyFactor.setValue(qtyFactor);
    }
    
    public String getBranch()
    {
        return branch.getDisplayString();
    }
    
    public void setBranch(String branch)
    {
        this.branch.setValue(branch);
    }

    private class QtyFactorValidation
       extends Validation
    {
        public int validate(InputField field, Object word, boolean help, String mode) 
        {
            // Zero or negative multipliers are rejected, the same rule as the quantity check in
            // WipCopy.
            double value = Tools.uniDouble(word);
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
}
