package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputValidationTools;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

/**
 * OETabPanel serves as a base class for any TabPanel
 * used in Order Entry, all of which will have some functionality
 * in common
 *
 */
public abstract class OETabPanel extends TabPanel {
    public OETabPanel(ContentPane parent)
    {
        super(parent);
        this.parent = parent;
    }    

    public boolean isLeavingTabAllowed() 
    {
    	boolean ok = true;
    	// With no parent, leaving is always allowed and no validation runs.
    	if (parent != null)
    	{
    		// A validation result of 0 means all inputs passed
    		ok = InputValidationTools.findAndDoInputValidation(parent)
    			== 0;
        	
    		if(ok)
    		{
    			// Required-field rules are checked only when the panel is closing, not on a plain
    			// tab switch.
    			if (isClosing())
        		{
        			ok = parent.checkRequiredFieldsByRule(this);
        		}
        		if(ok)
        		{
        			ok = isLeavingTabAllowedImpl();
        		}
    		}
    	}
    	// A refused close is cancelled so later tab changes are not treated as closing.
    	if(!ok && isClosing())
    		setClosing(false);
    	return ok;
    }
    
    /**
     * Hook for subclasses to clear any data they hold.
     */
    public void clearAllData()
    {
    	// Do nothing by default
    }

    protected abstract boolean isLeavingTabAllowedImpl();
    
    protected abstract boolean checkRequiredFieldsByRule();
    
    /**
     * <p>Calls JAVA.OE.UPDATE.PRICING for this order if required by the system
     * control record REPRICE.ORDER.BR.CHNG.  The value of this system control
     * record can be "no", "yes", or "prompt".</p>
     * 
     * @param order_entry the top level ContentPane for Order Entry
     * @param order the Ledger (Order) record so we can get the ID, gen, and q$/n$
     */
    protected void checkRepriceRecost(ContentPane order_entry, Ledger order)
    {
    	boolean ok = true;
    	String reprice = Tools.readControlRecord("REPRICE.ORDER.BR.CHNG").toString();
    	// Any value other than "yes" or "prompt", including empty, skips repricing.
    	if(!"yes".equalsIgnoreCase(reprice) && !"prompt".equalsIgnoreCase(reprice))
    	    ok = false;
    	else if("prompt".equalsIgnoreCase(reprice))
    	{
			int ans = EclipseOptionPane.showConfirmDialog("Reprice/Recost prompt",
					this.parent, " Reprice/Recost Items (Y/N)?",
					"Reprice/Recost",
					EclipseOptionPane.YES_NO_OPTION,
					EclipseOptionPane.QUESTION_MESSAGE);
			
			// Only an answer of 1 declines; any other result, including closing the dialog,
			// reprices.
			ok = ans != EclipseOptionPane.NO_OPTION;
    	}
    	
		if(ok)
		{
			try
			{
				OESubroutine update_subr = new OESubroutine(order, "JAVA.OE.UPDATE.PRICING", 6);
		        update_subr.setArg(0, order.getID());
		        update_subr.setArg(1, order.getGen());
		        update_subr.setArg(2, order.getQSign());
		        update_subr.setArg(3, "ALL"); // Price types to update (all)
		        update_subr.call();
			}
			catch(Exception e)
			{
				String msg = "Error encountered while calling JAVA.OE.UPDATE.PRICING.";
				String addlInfo = ErrorLogDialog.showDialog(order_entry, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
    }
    
	protected boolean isClosing() {
		return isClosing;
	}

	protected void setClosing(boolean isClosing) {
		this.isClosing = isClosing;
	}
	private boolean isClosing; 
	private ContentPane parent;
	private static final String CLASS_NAME = OETabPanel.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
