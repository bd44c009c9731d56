/*
 * Provides a dialog that replaces one product with another on plans, working either inside a plan
 * maintenance window or on its own. With a parent, it only records the choice in a
 * FindAndReplaceItem, and the parent reads it through getReplacedItem after the dialog closes.
 * With no parent, it asks the host to do the replacement for the chosen builder or project, or for
 * all of them when none is chosen, and then offers to update the affected orders. Field changes
 * reach the shared replaceItem through inputValueChanged. The stand-alone OK path runs
 * windowCloseAllowed, then executeFindAndReplace, then updateOrders.
 */
package com.obnedor.maintenance.plans;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FindAndReplacePlanItems extends ContentPane {

    /**
     * The no-argument form is stand-alone mode: the null parent is what isStandAlone tests, and
     * the empty ship_to leaves the Builder / Project field editable.
     */
    public FindAndReplacePlanItems() {
    	super("Plan Product Find and Replace");
    	parent = null;
    	ship_to = "";
    	planItems = new EDynArray();
    	replaceItem = new FindAndReplaceItem();
    }
    
    /**
     * Opens against a parent plan window, whose title is read here, so parent must not be null.
     * planItems holds that plan's rows, with the product in value 1 and the plan option in value
     * 2, as inputValueChanged reads them. A non-empty ship_to locks the customer field.
     */
    public FindAndReplacePlanItems(AbstractPlanMaintenance<?> parent, String ship_to, EDynArray planItems) {
    	super("Plan Product Find and Replace - " + parent.getTitle());
    	this.parent = parent;
    	this.ship_to = ship_to;
    	this.planItems = planItems;   
    	replaceItem = new FindAndReplaceItem();
    }

    public void showDialog() {
    	EclipseWindowController.showDialog(parent, this, true, false);
    }
    
    /**
     * The parent reads this after the dialog closes. Cancel clears both product names first, so
     * isChanged then reports false.
     */
    public FindAndReplaceItem getReplacedItem() {
        return replaceItem;
    }

	private JPanel createCenterPanel()
	{
		// Each option list holds its two choices as values 1 and 2 of attribute 1. toString(1, 1)
		// gives the first choice, which is the default that both the fields and replaceItem start
		// from.
		priceOptions = new EDynArray();
		priceOptions.append(1, 1, "Keep Current Price");
		priceOptions.append(1, 2, "Recalculate Price");
		
		costOptions = new EDynArray();
		costOptions.append(1, 1, "Keep Current Bid Cost");
		costOptions.append(1, 2, "Recalculate Bid Cost");
		
		customerField = new InputField("customer", new CustomerValidation(), 35, true);
		oldProductField = new InputField("old_product", new ProductValidation(), 35, true);
		newProductField = new InputField("new_product", new ProductValidation(), 35, true);
		
		priceOptionField = new InputField("price_opt", new DataValidation(priceOptions, priceOptions), 19, false);
		priceOptionField.setValue(priceOptions.toString(1, 1));
		costOptionField = new InputField("cost_opt", new DataValidation(costOptions, costOptions), 22, false);
		costOptionField.setValue(costOptions.toString(1, 1));

		// A known ship_to locks the customer field to that project and shows its description. If
		// the host lookup throws, it shows "Customer #" plus the number instead.
		if (!ship_to.isEmpty()) {
			String desc = "";
			try {
				// get the customer description
				EDynArray allDesc = new EDynArray(com.obnedor.Tools.oconv(ship_to, "TENTITY;X;1;1"));
				desc = allDesc.toString(1, 1, 1);
			} catch (com.obnedor.SessionException se) {
				desc = "Customer #" + ship_to;
			}
			
			customerField.setDisplayString(desc);
			customerField.setEditable(false);
		}
		
		// replaceItem is seeded with the same defaults the fields show, because inputValueChanged
		// only updates it when a field changes.
		replaceItem.setPriceOption(priceOptions.toString(1, 1));
		replaceItem.setCostOption(costOptions.toString(1,1));
		
		// the foundLabel has meaning mainly for items found within a plan.
		// when doing a stand alone find and replace, this is irrelevant
		// and therefore, should not be displayed.
		foundLabel = new ELabel("found_label", "No Item Selected");
		foundLabel.setForeground(Color.blue);
		
		// The customer field has no listener; executeFindAndReplace reads its ID directly when the
		// replacement runs.
		oldProductField.addInputChangeListener(this);
		newProductField.addInputChangeListener(this);
		priceOptionField.addInputChangeListener(this);
		costOptionField.addInputChangeListener(this);

		// required fields...
		addRequiredField(oldProductField, "Original Product must be entered!");
		addRequiredField(newProductField, "Replacement Product must be entered!");
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		// gc is reused for every row, so any setting a row does not reset, such as fill, carries
		// over from the row before it.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.1;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(new JLabel("Builder / Project"), gc);
		gc.gridx++;
		gc.weightx = 0.9;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(customerField, gc);

		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.1;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(new JLabel("Original Product"), gc);
		gc.gridx++;
		gc.weightx = 0.9;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(oldProductField, gc);

		// Stand-alone mode skips the found-label row and only moves back to column 0. In plan mode
		// the label spans both columns, and gridwidth is set back to 1 right after so later rows
		// keep two cells.
		if (isStandAlone())
			gc.gridx = 0;
		else
		{
			gc.gridy++;
			gc.gridx = 0;
			gc.weightx = 1.0;
			gc.gridwidth = 2;
			gc.insets = new Insets(10, 10, 0, 10);
			panel.add(foundLabel, gc);
		}
		
		gc.gridy++;
		gc.weightx = 0.1;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(new JLabel("Replacement Product"), gc);
		gc.gridx++;
		gc.weightx = 0.9;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(newProductField, gc);

		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.1;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(new JLabel("Price Option"), gc);
		gc.gridx++;
		gc.weightx = 0.9;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(10, 10, 0, 10);
		panel.add(priceOptionField, gc);
		
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.1;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(10, 10, 10, 10);
		panel.add(new JLabel("Cost Option"), gc);
		gc.gridx++;
		gc.weightx = 0.9;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(10, 10, 10, 10);
		panel.add(costOptionField, gc);
		
		return panel;
	}
	
	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new FlowLayout());
		// Both buttons are given this as their listener, so their clicks arrive in
		// actionPerformed.
		okButton = new EButton("ok_button", "OK", 'O', this);
				
		// when doing a stand alone find and replace, the button should be
		// labeled close instead of cancel.
		cancelButton = new EButton("can_button", (isStandAlone() ? "Close" : "Cancel"), 'C', this);
		
		panel.add(okButton);
		panel.add(cancelButton);		
		
		return panel;
	}

	/**
	 * Resets the form after an empty original product, a product not found in the plan, or a
	 * finished stand-alone run. The option fields go back to their first choice.
	 */
	private void doClearItems()
	{
		foundLabel.setText("No Item Selected");
		replaceItem.forceClear();
		oldProductField.setValue("", "", false);
		newProductField.setValue("", "", false);
		priceOptionField.setValue(priceOptions.toString(1, 1));
		costOptionField.setValue(costOptions.toString(1, 1));
		oldProductField.requestFocus();
	}
	
	private boolean isStandAlone()
	{
		return (parent == null);
	}
	
	/**
	 * Sends the replacement to the host and shows its totals. On a session failure the error is
	 * logged and shown to the user, and no orders are updated.
	 */
	private void executeFindAndReplace()
	{
		// this can only handle stand alone
		if (!isStandAlone())
			return;
			
		// Arguments 0 to 5 carry the customer ID (empty for all projects), "TRACT", the two
		// products and the two options. After the call, arguments 6 to 11 hold the number of plans
		// checked, plans updated and items replaced, then the updated plan IDs and the old and new
		// record data.
		EclipseSubroutine subr = new EclipseSubroutine("PLAN.REPLACE.ITEM.MULTI", 13);
		subr.setArg(0, customerField.getID());
		subr.setArg(1, "TRACT");
		subr.setArg(2, replaceItem.getOldProduct());
		subr.setArg(3, replaceItem.getNewProduct());
		subr.setArg(4, replaceItem.getPriceOption());
		subr.setArg(5, replaceItem.getCostOption());
		
		try {
			subr.call();
			
			int plan_count = Tools.uniInt(subr.getArg(6)); 
			int plan_upd_count = Tools.uniInt(subr.getArg(6+1)); 
			int item_upd_count = Tools.uniInt(subr.getArg(6+2)); 
			// The three lists are parallel: position i in each one describes the same updated
			// plan, and updateOrders relies on this.
			EDynArray plan_upd_ids = new EDynArray(subr.getArg(6+3));
			EDynArray old_record_data = new EDynArray(subr.getArg(6+4));
			EDynArray new_record_data = new EDynArray(subr.getArg(6+5));
			
			String message = 
					"Replacement complete. " + item_upd_count +
					" products replaced on " + plan_upd_count + " plans.\u00FE" + 
					plan_count + " total plans checked.";
			
			EclipseOptionPane.showConfirmDialog("replace_complete", this, message,
					getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

			// Reached only when the host call succeeds; a SessionException skips the order
			// updates.
			updateOrders(plan_upd_ids, old_record_data, new_record_data);
			
		} catch(SessionException e) {
			LOGGER.error("Unable to call PLAN.REPLACE.ITEM.MULTI on the host!", e);
			EclipseOptionPane.showErrorMessage("replace_error", this,
					"The replacement could not be completed on the host!");
		}
	}

	
	/**
	 * For each updated plan, asks the host which open and invoiced orders the product change
	 * affects, passing the new and old record data through Tools.raise. When there are any, it
	 * opens a PlanLineChangeUpdateOrders dialog over this one. A failed host call ends the loop,
	 * so the remaining plans are not checked.
	 */
	public void updateOrders(EDynArray planUpdatedIds, EDynArray oldRecordData, EDynArray newRecordData)
	{
		for (int i = 1; i <= planUpdatedIds.dcount(); i++)
		{
			String planID = Tools.uniString(planUpdatedIds.get(i)); 
			
			// get the open sales orders
			EclipseSubroutine subr = new EclipseSubroutine("PLAN.CHECK.PN.CHANGES", 7);
			subr.setArg(0, planID);
			subr.setArg(1, Tools.raise(newRecordData.get(i)));
			subr.setArg(2, Tools.raise(oldRecordData.get(i)));
			
			try {
				subr.call();
			} catch(SessionException se) {
				LOGGER.error("Unable to call PLAN.CHECK.PN.CHANGES on the host!", se);
				return;
			}
			
			EDynArray openOrders = new EDynArray(subr.getArg(3));
			EDynArray addLineIDs = new EDynArray(subr.getArg(4));
			EDynArray remLDIDs = new EDynArray(subr.getArg(5));
			EDynArray invOrders = new EDynArray(subr.getArg(6));
			
			// When both order lists are empty, no dialog opens, and the add-line and removal IDs
			// are not used.
			if (openOrders.dcount() > 0 || invOrders.dcount() > 0) {
				PlanLineChangeUpdateOrders updOrders = 
						new PlanLineChangeUpdateOrders(	openOrders, planID, invOrders, addLineIDs, remLDIDs);
			
				EclipseWindowController.showDialog(this, updOrders, true, true);
			}
		}
	}
	
	/**
	 * createCenterPanel must run before any input event, because the fields and option lists only
	 * exist after it.
	 */
	public void initContent() {
		this.setLayout(new BorderLayout());
		this.add(createCenterPanel(), BorderLayout.CENTER);
		this.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	
	// we don't want any extra menus
	public boolean hasExternalMenus() { 
		return false;
	}

    /**
     * Routes each field change into replaceItem. For the original product in plan mode, it also
     * counts the matching plan rows and the distinct plan options, skipping empty and "0" options.
     * For example, rows (A,0), (A,3), (A,3), (B,5) with A entered give 3 instances and one option,
     * shown as "3 instances of the product have been found (including on 1 plan option)". When
     * nothing matches, it shows an error and clears the form.
     */
    public void inputValueChanged(InputChangeEvent evt) {
    	Object src = evt.getSource();
    	
    	if (src == oldProductField) {
    		String pn = oldProductField.getID();
    		
    		if (pn.isEmpty())
    			doClearItems();
    		else {
		    	replaceItem.setOldProduct(oldProductField.getID());
		    	if (!isStandAlone()) {
		    		int item_count = 0;
		    		ArrayList<String> options = new ArrayList<String>();
		    		for (int row=1; row<=planItems.dcount(); row++) {
		    			String item = planItems.toString(row, 1);
		    			String opt = planItems.toString(row, 2);
		    			
		    			if (pn.equals(item)) {
		    				item_count++;
		    				if (!opt.isEmpty() && !(opt.equals("0")) && !options.contains(opt))
		    					options.add(opt);
		    			}
		    		}

		    		// the above statements possibly gave us the information we need to
		    		// display a message about the item
		    		if (item_count > 0) {
		    			String text = item_count + " instances of the product have been found";
		    			int opt_count = options.size();
		    			if (opt_count > 1)
		    				text += " (including on " + opt_count + " plan options)";
		    			else if (opt_count == 1)
		    				text += " (including on 1 plan option)";

		    			foundLabel.setText(text);
		    		}
		    		else {
		    			EclipseOptionPane.showErrorMessage("not_found", this, 
		    					"That product is not found within this plan!");
		    			doClearItems();
		    		}
		    	}
    		}
    	}
    	else if (src == newProductField)
    		replaceItem.setNewProduct(newProductField.getID());
    	else if (src == priceOptionField)
    		replaceItem.setPriceOption(priceOptionField.getDisplayString());
    	else if (src == costOptionField)
    		replaceItem.setCostOption(costOptionField.getDisplayString());
    }
    
    /**
     * In stand-alone mode, OK runs the replacement only after confirmation, then clears the form
     * for another run without closing. In plan mode, OK just closes, and the parent reads
     * replaceItem. Cancel clears the products, so the parent sees no change.
     */
    public void actionPerformed(ActionEvent evt)
    {
    	Object src = evt.getSource();
	    		
		if (src == okButton)
		{
			if (isStandAlone())
			{
				// windowCloseAllowed shows the confirmation here, and it returns true only after a
				// Yes, which also sets shouldSave.
				if (windowCloseAllowed() && shouldSave) {
					executeFindAndReplace();
					doClearItems();
					customerField.requestFocus();
				}
			}else
				closeWindow();
		}
		else if (src == cancelButton)
		{
			replaceItem.forceClear();
			closeWindow(false);
		}
    }
    
	// verify they are actually going to do this! if they are a stand alone 
    // program, they are doing it for *all* plans that contain the product.
	public boolean windowCloseAllowed()
	{
		// Missing required products stop here, before any prompt is shown.
		if (!checkRequiredFields())
			return false;
		
		String message = "You are about to ";
		
		if (isStandAlone()) {
			if (customerField.getID().isEmpty()) 
				message += "replace a product on ALL PLANS for ALL PROJECTS!";
			else {
				String cn = customerField.getID();
				Entity customer = new Entity(cn);
				// A bill-to customer is treated as a builder. Its project count is the number of
				// entries in its ship-to list, plus one when it is also a ship-to itself. For
				// example, three listed ship-tos with the ship-to flag set give 4 and the builder
				// message, while a count of 1 gives the project message.
				if (Tools.uniBoolean(customer.getField(Entity.BILL_TO_FLAG))) {
					EDynArray ship_tos = new EDynArray(customer.getField(Entity.SHIP_TOS));
					int st_count = ship_tos.dcount(1);
					if (Tools.uniBoolean(customer.getField(Entity.SHIP_TO_FLAG)))
						st_count++;
					
					if (st_count == 1)
						message += "replace a product on ALL PLANS for the selected project!";
					else {
						message += "replace a product on ALL PLANS for the selected builder!";
						message += "\u00FE(This builder includes a total of " + st_count + " projects)";
					}
				} else
					message += "replace a product on ALL PLANS for the selected project!";
			}
			
			message += "\u00FEThis process cannot be undone. Do you want continue?";
		} else
			message += "replace a product on ALL PLANS for the this project!";
			
		
		int ans = EclipseOptionPane.showConfirmDialog("do_replace", this, message, 
						getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		
		// Reset on every call, so an earlier Yes never carries into a later No or a dismissed
		// prompt.
		shouldSave = false;
		
		if (ans == EclipseOptionPane.YES_OPTION) {
			shouldSave = true;
			return true;
		} else if (ans == EclipseOptionPane.NO_OPTION) {
			// do nothing
		} else {
			// do nothing
		}
		
		return false;
	}
	
	
    /**
     * Holds the user's choice. The outer dialog writes it from input events, and the parent reads
     * it after the dialog closes. The options are stored as the displayed text of the chosen
     * choice.
     */
    public class FindAndReplaceItem {
    	
    	public String getOldProduct() {
    		return old_product;
    	}
    	
    	public void setOldProduct(String old_product) {
    		this.old_product = old_product;
    	}
    	
    	public String getNewProduct() {
    		return new_product;
    	}
    	
    	public void setNewProduct(String new_product) {
    		this.new_product = new_product;
    	}
    	
    	public String getPriceOption() {
    		return priceOption;
    	}
    	
    	public void setPriceOption(String option) {
    		priceOption = option;
    	}
    	
    	public String getCostOption() {
    		return costOption;
    	}
    	
    	public void setCostOption(String option) {
    		costOption = option;
    	}
    	
    	/**
    	 * Clears only the products; the price and cost options keep their last values.
    	 */
    	public void forceClear() {
    		new_product = old_product = "";
    	}
    	
    	// we know it's changed if new is filled in because they have to
    	// do something to get the fill in functionality...
    	public boolean isChanged() {
    		// Both products must be non-empty, so an item cleared by forceClear never counts as
    		// changed.
    		return (!new_product.isEmpty() && !old_product.isEmpty());
    	}
    	
    	
    	private String old_product = "";
    	private String new_product = "";
    	private String priceOption = "";
    	private String costOption = "";
    }
    
    
    // member fields
    private AbstractPlanMaintenance<?> parent;
    private String ship_to;
    private EDynArray planItems;
    private FindAndReplaceItem replaceItem;
    private InputField customerField;
    private InputField oldProductField;
    private ELabel foundLabel;
    private InputField newProductField;
    
    private InputField priceOptionField;
    private InputField costOptionField;
    private EDynArray expiredOptionField;
    private EDynArray priceOptions = new EDynArray();
    private EDynArray costOptions = new EDynArray();
    
    private EButton okButton;
    private EButton cancelButton;
    
    /**
     * Set only by windowCloseAllowed, and true only right after the user answers Yes.
     */
    private boolean shouldSave;
  	protected static final Logger LOGGER = Logger.getLogger(AbstractPlanMaintenance.class);
}
