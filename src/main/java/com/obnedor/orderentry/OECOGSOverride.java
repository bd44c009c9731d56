/*
 * Shows and edits an order's cost-of-goods-sold override, meaning its cost date, costing basis and
 * formula, plus two repricing check boxes. The constructor builds the basis list from the control
 * record before creating the inputs, because the basis field's starting text is looked up in that
 * list. shouldShowPane decides on authority whether the pane opens, and frameOpened may lock it.
 * Changing an input ticks the reprice-all box. On OK the chosen basis label is turned back into
 * its position in the list, the order fields are written and updated, and a pricing subroutine
 * reprices lines when reprice-all is set; getReturnValue then reports that box to the caller.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 ** OECOGSOverride displays/obtains the order's cost of goods sold override information
 **/

public class OECOGSOverride
	extends ContentPane
	implements InputChangeListener, ActionListener
	{
	public OECOGSOverride(Ledger current_order)
		{
		setNoWindowCloseIfUnvalidated(true);
		order = current_order;
		// some costing basis are not in control record, so we add them here.
		global_basis_list=new EDynArray(Tools.raise(Tools.readControlRecord("GLOBAL.BASIS")));
		// Positions 21 to 24 of attribute 1 are filled here so that these bases can be shown and
		// chosen. The position number is what the order's cost base field stores, so these
		// positions must not move.
		global_basis_list.set(1,21,"Lnd Cost");
		global_basis_list.set(1,22,"Avg Lnd");
		global_basis_list.set(1,23,"Order COGS");
		global_basis_list.set(1,24,"Order Comm");
		// The inputs must exist before createPanel lays them out.
		createInputFields();
		createPanel();
		}

	private void createInputFields()
		{
		String cost_date=order.getField(Ledger.COST_DATE);
		int cost_basis=Tools.uniInt(order.getField(Ledger.COST_BASE));
		String global_base="";
		// A cost base of zero means no basis, so the field starts empty. Any other number indexes
		// the list; a stored 23, for example, shows as Order COGS.
		if (cost_basis != 0)
			{
			global_base=global_basis_list.get(1,cost_basis).toString();
			}
                // Extra parameters for the basis validation, joined with tildes after a leading
                // comma and appended to the validation string below: mode, stock branch, order
                // status, a fixed 1, the current basis label, generation, then a fixed 1 and 0.
                String cost_passer = ","
                        + order.getMode() + "~" // get the mode
                        + order.getField(Ledger.STOCK_BRANCH) + "~"//get the stock branch
                        + order.getField(Ledger.ORDER_STATUS) + "~1~" // get order status
                        + global_base + "~" //get the order cost basis
                        + order.getGen() + "~1~0";
		cost_date_input=new DateInput("cost_date_input", cost_date);
		basis_input=new InputField("basis_input", new Validation("S:VERF.COST.GLVL"+cost_passer, ""), 10, true);
		formula_input=new InputField("formula_input", null, 10, true);
		all_check_box=new EclipseCheckBox("all_check_box","Reprice All Items");
		override_check_box=new EclipseCheckBox("override_check_box", "Reprice Overrides");
		formula_input.setPreferredWidth(15);
		// Only these three inputs have listeners. Ticking either check box by hand triggers
		// nothing in this pane.
		cost_date_input.addInputChangeListener(this);
		basis_input.addInputChangeListener(this);
		formula_input.addInputChangeListener(this);
		// They are registered as view-only components so that setViewOnly in frameOpened locks
		// them all.
		addViewOnlyComponent(cost_date_input);
		addViewOnlyComponent(basis_input);
		addViewOnlyComponent(formula_input);
		addViewOnlyComponent(all_check_box);
		addViewOnlyComponent(override_check_box);
		String formula=order.getField(Ledger.GLOBAL_FORM_COGS);
		basis_input.setValue(global_base);
		formula_input.setValue(formula);
		}

	private void createPanel()
		{
		setTitle("Cost of Goods Sold Override - " + order.getID());
		setLayout(new java.awt.BorderLayout());
		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton ok_button = new EButton("", "OK");
		EButton cancel_button = new EButton("", "Cancel");
		ok_button.setMnemonic('O');
		cancel_button.setMnemonic('C');
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		GridBagConstraints gc = Tools.createConstraints();
		JPanel main_panel=new JPanel(new GridBagLayout());
		main_panel.add(Tools.createLabel("Cost Date", 'D', cost_date_input),gc);
		main_panel.add(Tools.createLabel("Basis", 'B',  basis_input),gc);
		main_panel.add(Tools.createLabel("Formula", 'F', formula_input),gc);
		gc.gridx=1;
		gc.weightx=1;
		main_panel.add(cost_date_input,gc);
		main_panel.add(basis_input,gc);
		main_panel.add(formula_input,gc);
		main_panel.add(all_check_box,gc);
		main_panel.add(override_check_box,gc);
		main_panel.setBorder(BorderFactory.createTitledBorder(""));
		add(main_panel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
		}

	/**
	 ** When the window is open, if the order is a view it doesn't allow
	 ** editing.
	 **/
	public void frameOpened(EclipseFrameEvent evt) {
	    int price_level = Tools.uniInt(order.getDefaultPriceKey());
	    // && binds tighter than ||. The pane is therefore locked when the order itself is
	    // view-only, or when it has an invoice ID and its default price key converts to -1.
	    if(order.isViewOnly() || !order.getField(Ledger.INVOICE_ID).equals("") && price_level == -1) {
	        setViewOnly(true);
	    }
	}

	public boolean shouldShowPane(ContentPane diag_parent) {
	    
	    //check AUTHORITY
	    int cost_level = Authorization.getLevel(order.getMode() + "OE.COST.EDIT");
	    // A level of -1 means no cost-edit authority. Bids (status B) get a second check against
	    // the bid cost-edit authority, and any other status fails at once.
	    if (cost_level == -1) {
		/*if the order is a bid, then check to see if they have authority
		* to edit it
		*/
		if (order.getField(Ledger.ORDER_STATUS).equals("B"))
			cost_level = Authorization.getLevel(order.getMode() + "OE.BID.COST.EDIT");
			
		if (cost_level == -1) {
		    EclipseOptionPane.showErrorMessage("shouldShowPane", 
                                                        diag_parent, 
                                                        "You do not have the proper authority!");
		    // Returning false after the message keeps the pane from showing.
		    return false;
		}
	    }
	    return true;
	}

	/**
	 ** When the user changes any of the costing information then assume
	 ** that they want to change all items.
	 **/

	public void inputValueChanged(InputChangeEvent evt)
		{
		Object src = evt.getSource();
		// A new date or basis affects every line, so reprice-all is ticked.
		if (src.equals(cost_date_input) || src.equals(basis_input))
			{
			all_check_box.setValue("1");
			}
		else if(src.equals(formula_input))
			{
			// If the subroutine call throws, the error is only logged and the typed formula stays
			// in the field.
			try
				{
				// The formula is checked by a four-argument subroutine. Argument 0 carries the new
				// text, and argument 3 returns the error flag.
				EclipseSubroutine subr=new EclipseSubroutine("PARSE.FORMULA",4);
				subr.setArg(0,evt.getNewID());
				subr.call();
				boolean formula_error=Tools.uniBoolean(subr.getArg(3));
				if (formula_error)
					{
					Toolkit.getDefaultToolkit().beep();
					EclipseOptionPane.showErrorMessage("inputValueChanged", this,
						"Invalid formula format.");
					// Puts back the previous formula so the rejected one is not kept.
					formula_input.setValue(evt.getOldID());
					}
				else
					{//set the all items flag
					if (!all_check_box.isSelected())
						all_check_box.setValue("1");
					}
				}
			catch (Exception e)
				{LOGGER.error("Failed to complete call to subroutine PARSE.FORMULA.", e);}
			}
		}

	public void actionPerformed(ActionEvent evt)
		{
		String cmd=evt.getActionCommand();
		if (cmd.equals("OK"))
			{
			// Whether to save depends on the order's own view-only flag. A view-only order just
			// closes.
			if (!order.isViewOnly())
				saveCostInformationAndClose();
			else
				closeWindow();
			}
		else if (cmd.equals("Cancel"))
			closeWindow();
		}

	/**	Translates the current state of the all checkbox into the return flag
	 **/

	public String getReturnValue() {
	    String redisplay_flag = "";
	    // The result is "1" when reprice-all is ticked and empty otherwise.
	    if(all_check_box.isSelected()) {
                redisplay_flag = "1";
	    }
            return redisplay_flag;
	}

	/**
	 ** saveCostInformationAndClose validates the data and then assigns it to
	 ** the order before closing the window.
	 **/
	private void saveCostInformationAndClose() {
	    // Looks up the typed label in attribute 1 of the basis list. The position found is what
	    // gets stored; Avg Lnd, for example, gives 22. A result of zero or less means no match.
	    int global_basis=Tools.locate(basis_input.getID(),global_basis_list,1,0);
	    String cost_date=cost_date_input.getID();
	    String global_base="";
	    String global_formula=formula_input.getID();
	    if (global_basis > 0) {
		global_base="" + global_basis;
	    }
	    else {
		// Without a basis the filled cost date would be thrown away, so the user is asked first.
		// Declining moves focus back to the basis field and returns without closing.
		if (!cost_date.isEmpty ()) {
		    int ans = EclipseOptionPane.showConfirmDialog("no_basis_continue", this,
                                        "%632",
			                "COGS Override", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
                    if(ans != EclipseOptionPane.YES_OPTION ) {
               	        basis_input.requestFocus();
			return;
	            }
		}
	        // When no basis is found, all three settings are cleared together so that a date or
	        // formula is not saved without a basis.
	        cost_date = "";
	        global_base = "";
	        global_formula = "";
	    }

	    //Update order with cost information
	    order.setField(Ledger.COST_BASE, global_base);
	    order.setField(Ledger.COST_DATE, cost_date);
	    order.setField(Ledger.GLOBAL_FORM_COGS, global_formula);

	    //Update order
	    order.update(this);
            
	    //Run order cost update subroutine to fix overrides or all lines
	    if(all_check_box.isSelected()) {
            try {
                    // Repricing runs after the order update. Arguments 0 to 2 identify the order,
                    // argument 3 is the literal COGS and argument 4 is the reprice-overrides box
                    // value; only five of the six arguments are set.
                    OESubroutine update_subr=new OESubroutine(order,"JAVA.OE.UPDATE.PRICING",6);
                    update_subr.setArg(0,order.getID());
                    update_subr.setArg(1,order.getGen());
                    update_subr.setArg(2,order.getQSign());
                    update_subr.setArg(3,"COGS");
                    update_subr.setArg(4,override_check_box.getValue());
                    update_subr.call();
		}
		catch (Exception e) {
		    LOGGER.error("Failed to complete call to subroutine JAVA.OE.UPDATE.PRICING.", e);
		}
	    }

	    // The window closes whether or not the repricing call succeeded.
	    closeWindow();
	    }

	private Ledger order;
	private DateInput cost_date_input;
	private InputField basis_input, formula_input;
	private EclipseCheckBox all_check_box, override_check_box;
	/**
	 * Basis labels indexed by their attribute 1 position. createInputFields uses it to turn a
	 * number into a label, and saving uses it to turn a label back into a number.
	 */
	private EDynArray global_basis_list;
	private static final Logger LOGGER = Logger.getLogger(OECOGSOverride.class);
	}
