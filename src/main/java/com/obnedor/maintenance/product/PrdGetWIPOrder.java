/*
 * Edits a product's work-order template settings in a Swing pane: the template ID, a read-only
 * created quantity, the sell and cost calculation methods, the serial-number prompt option and the
 * serial mask. initContent builds the fields and panels. frameOpened then loads the product's
 * values, opens a change session with startChanges and validates the order and mask through host
 * subroutines. Most field edits are written into the product as they happen. On close,
 * windowCloseAllowed either calls ignoreChanges, or re-checks the order, copies the fields back
 * and commits, asking the user first when changes exist and no button set the outcome.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.WIPValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.wip.WorkOrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Acts as the action listener for its own buttons and as the input-change listener for its own
 * fields, so all user events come back to this one object.
 */
public class PrdGetWIPOrder extends ContentPane implements ActionListener,
		InputChangeListener, DialogConstants
{
	/**
	 * The product being edited; every handler reads from and writes to it, and the change session
	 * opened in frameOpened is closed on it in windowCloseAllowed.
	 */
	private Product product;
	
	/**
	 * Template ID input; an empty ID puts the pane into ID-only mode.
	 */
	private InputField woe_field;
	/**
	 * Quantity shown to the user but filled only from the PRD.GET.WIP.ORDER.UPD result, never
	 * typed.
	 */
	private NumberInput qty_field;
	private InputField sell_method_field;
	private InputField cost_method_field;
	private InputField prompt_sn_field;
	
	/**
	 * Each validation pairs option IDs with display strings; frameOpened looks up display text in
	 * these by position.
	 */
	private DataValidation sm_validation;
	private DataValidation cm_validation;
	private DataValidation sn_validation;
	
	// serial mask & related fields
	private InputField serial_mask;
	/**
	 * Labels filled by checkSerial from the serial-mask subroutine result; they are created in
	 * createSerialPanel.
	 */
	private JLabel next_num_text;
	private JLabel next_num;
	private JLabel last_assigned_text;
	private JLabel last_assigned;
	private JLabel max_num_text;
	private JLabel max_num;
	
	/**
     * Constructs a <code>PrdGetWIPOrder</code>.
     *
     * @param prd data for this component
     */
	public PrdGetWIPOrder(Product prd)
	{
		// Delegates with view_only false, so the pane is editable.
		this(prd, false);
	}
	
	/**
     * Constructs a <code>PrdGetWIPOrder</code>.
     *
     * @param prd data for this component
     * @param view_only boolean is this component read only
     */ 
	public PrdGetWIPOrder(Product prd, boolean view_only)
	{
		super("Work Order Processing Maintenance");
		
		product = prd;
		setViewOnly(view_only);
	}
	
	/**
	 * Loads the product's work order settings into the fields and checks the order.
	 * 
	 * @see com.obnedor.EclipseFrameListener#frameOpened(EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent ev)
	{
		// Requires initContent to have run already, since the fields and validations are created
		// there.
		woe_field.setValue(product.getField(Product.WIP_ORDER));
		qty_field.setID(product.getField(Product.WIP_QTY));
		sell_method_field.setID(product.getField(Product.WIP_PRICE_OPTION));
		cost_method_field.setID(product.getField(Product.WIP_COST_OPTION));
		prompt_sn_field.setID(product.getField(Product.WIP_SERIAL_NUM_OPTION));
		
		// Stored options are the IDs "0", "1" or "2", while display lists are indexed from 1; for
		// example a stored cost option of "1" gives position 2, which is "Use Sum of Component
		// Costs".
		int sell_opt = Tools.uniInt(sell_method_field.getID()) + 1; // dynamic arrays start at one
		int cost_opt = Tools.uniInt(cost_method_field.getID()) + 1;
		int sn_opt = Tools.uniInt(prompt_sn_field.getID()) + 1;
		
		sell_method_field.setDisplayString(
			sm_validation.getDisplayList().get(1, sell_opt).toString());
		cost_method_field.setDisplayString(
			cm_validation.getDisplayList().get(1, cost_opt).toString());
		prompt_sn_field.setDisplayString(
			sn_validation.getDisplayList().get(1, sn_opt).toString());

		// if there is no order, only the work order field is valid
		if (woe_field.getID().equals(""))
		{
			setIDOnly(true);
		}
		
		// could close by ESC
		setReturnValue("");
		// The session starts before checkOrder so that any quantity update or cleared order it
		// makes belongs to the session and is later committed or ignored with the rest.
		product.startChanges();
		checkOrder();
		String sn_mask = product.getField(Product.WIP_SERIAL_NUM_MASK).toString();
		
		// The mask is checked only when one is stored; the old value passed is empty, so a
		// rejected stored mask leaves the field blank.
		if (!sn_mask.equals(""))
		{
			serial_mask.setValue(sn_mask);
			checkSerial(sn_mask, "");
		}
	}

	/**
	 * @see com.obnedor.Frame#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed()
	{
		// The branches run in order: no changes, then an explicit Cancel, then an explicit OK,
		// then a prompt.
		boolean close_allowed = false;
		
		// if they haven't changed anything, don't ask 'should I save??'
		if (!product.isChanged())
		{
			close_allowed = true;
			product.ignoreChanges();
		}
		else if (getReturnValue().equals("Cancel"))
		{
			close_allowed = true;
			product.ignoreChanges();
		}
		else if (getReturnValue().equals("OK"))
		{
			close_allowed = true;
			updateProduct();
		}
		else
		{
			// Yes and No set the return value and call this method again, so the OK or Cancel
			// branch does the work; the recursion ends because the return value is no longer
			// empty.
			int ans = EclipseOptionPane.showSaveDialog(this);
			
			if (ans == EclipseOptionPane.YES_OPTION)
			{
				setReturnValue("OK");
				close_allowed = windowCloseAllowed();
			}
			else if (ans == EclipseOptionPane.NO_OPTION)
			{
				setReturnValue("Cancel");
				close_allowed = windowCloseAllowed();
			}
			else
			{
				// Any other answer, such as dismissing the dialog, keeps the window open.
				close_allowed = false;
			}
		}
		
		// A close with no changes and no button press is recorded as "Close".
		if (close_allowed && getReturnValue().equals(""))
		{
			setReturnValue("Close");
		}
		
		return close_allowed;
	}
	
	private void updateProduct()
	{
		// The final check can clear the order and reset the quantity, so it must run before the
		// fields are copied into the product.
		checkOrderImpl(); // do final editing - do not send focus event
		product.setField(Product.WIP_ORDER, woe_field.getID());
		product.setField(Product.WIP_QTY, qty_field.getID());
		product.setField(Product.WIP_PRICE_OPTION, sell_method_field.getID());
		product.setField(Product.WIP_COST_OPTION, cost_method_field.getID());
		product.setField(Product.WIP_SERIAL_NUM_OPTION, prompt_sn_field.getID());
		// Commits after all five settings are copied.
		product.commitChanges();
	}

	/**
	 * @see com.obnedor.ContentPane#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();

		// Close is mapped to the Cancel return value, so windowCloseAllowed takes its ignore path.
		if (cmd.equals("Cancel") || cmd.equals("Close"))
		{
			setReturnValue("Cancel");
			closeWindow();
		}
		if (cmd.equals("OK"))
		{
			setReturnValue("OK");
			closeWindow();
		}
		if (cmd.equals("Edit Template"))
		{
			editTemplate();
		}
	}
	
	/**
	 * Opens a Work Order displaying, allowing for a potential new Template ID
	 */
	private void editTemplate()
	{
		// The stored order, not the field text, picks the template to open; with none, the editor
		// opens under the fixed name "TEMPLATE".
		String wip_ord = product.getField(Product.WIP_ORDER);
		// no existing template, use static name
		if(wip_ord.isEmpty())
		{
			wip_ord = "TEMPLATE";
		}
		WorkOrderEntry woe = new WorkOrderEntry(wip_ord, false);
		
		// so we can get the final new ID
		EclipseWindowController.showDialog(this, woe, true);
		String woeID = woe.getTagID();
		
		// An empty tag ID after the dialog means no order came back, and the product is left
		// untouched.
		if(!woeID.isEmpty())
		{
			Ledger workOrder = woe.getWorkOrder();
			// make sure it has this product with a nonzero qty
			String productID = product.getID();
			boolean foundTemplate = false;
			boolean foundProduct = false;
			int genCnt = workOrder.getNumGens();
			
			// The scan only looks at generations with status "T" and stops at the first qualifying
			// product line.
			for(int gn = 1; gn <= genCnt && !foundProduct; gn++)
			{
				if (workOrder.getField(Ledger.ORDER_STATUS, gn).equals("T"))
				{
					foundTemplate = true;
					// is there a line on this gen that matches
					EDynArray ldids = workOrder.getEField(Ledger.ITEMS_ON_GEN, gn).raise(1);
					int itemCnt = ldids.dcount(1);
					
					for(int i = 1; i <= itemCnt && !foundProduct; i++)
					{
						LedgerDetail tempLd = new LedgerDetail(workOrder.getID(), ldids.toString(1,i));
						
						if(tempLd.getField(LedgerDetail.PRODUCT_ID).equals(productID) 
								&& Math.abs(Integer.parseInt(tempLd.getField(LedgerDetail.QTY_ORDERED))) > 0)
						{
							foundProduct = true;
						}
					}
				}
			}
			
			// A missing template generation and a missing product line show different errors, and
			// both clear the ID so an empty order is stored.
			if(!foundTemplate)
			{
				EclipseOptionPane.showErrorMessage("woeStatusError", this, "Work Order Must be a Template.");
				woeID = "";
			}
			else if(!foundProduct)
			{
				EclipseOptionPane.showErrorMessage("woeQtyError", this, "Product not found on Work Order " + woeID + ".");
				woeID = "";
			}
			
			// The result is written to both the product and the field, so they stay in step.
			product.setField(Product.WIP_ORDER, woeID);
			woe_field.setValue(woeID);
		}
	}

	/**
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		Object source = ev.getSource();

		if (source.equals(woe_field))
		{
			// Any template change re-evaluates ID-only mode and re-runs the order check with the
			// new ID.
			setIDOnly(woe_field.getID().equals("")); // restrict functionality to id only
			checkOrder();
		}
		else if (source.equals(sell_method_field))
		{
			// The sell, cost and prompt options go straight to the product with no further check.
			product.setField(Product.WIP_PRICE_OPTION, sell_method_field.getID());
		}
		else if (source.equals(cost_method_field))
		{
			product.setField(Product.WIP_COST_OPTION, cost_method_field.getID());
		}
		else if (source.equals(prompt_sn_field))
		{
			product.setField(Product.WIP_SERIAL_NUM_OPTION, prompt_sn_field.getID());
		}
		else if (source.equals(serial_mask))
		{
			// The old ID is passed so a rejected mask can be put back.
			checkSerial(ev.getNewID(), ev.getOldID());
		}
	}

	/**
     * Verify Serial Number
     * Eclipse Subroutine = JAVA.PRD.VERF.SN.MASK
     * This calls the Subroutine and passes in the new serial mask
     * and receives back error messages if any as well as the 3
     * serial mask values.
     */
    protected void checkSerial(String new_id, String old_id)
    {
        // There are three arguments: 0 is the mask sent in, 1 returns the mask data as next
        // number, last assigned and max, and 2 returns an error message.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.PRD.VERF.SN.MASK", 3);
        sub.setArg(0, new_id);
        try
        {
            sub.call();
            String err_msg = sub.getArg(2);
            
            // EDynArray for easy retrieval.
            EDynArray mask_data = new EDynArray(sub.getArg(1));
            // On error the field reverts and regains focus; the labels and the product keep their
            // previous values.
            if (!err_msg.toString().equals(""))
            {
                EclipseOptionPane.showErrorMessage("checkSerial", this,
                        err_msg);
                serial_mask.setValue(old_id);
                serial_mask.requestFocus();
                return;
            }
            next_num.setText(mask_data.toString(1));
            last_assigned.setText(mask_data.toString(2));
            max_num.setText(mask_data.toString(3));
            
            // The product takes the new mask only after the subroutine accepts it.
            product.setField(Product.WIP_SERIAL_NUM_MASK, new_id);
        }
        catch (Exception ex)
        {
            // Exceptions here are only printed; no dialog is shown and the field is not reverted.
            ex.printStackTrace();
        }
    }
	
	private void setWOE(String id)
	{
		product.setField(Product.WIP_ORDER, id);
		woe_field.setValue(id);
	}
	
	private void setQty(String id)
	{
		qty_field.setID(id);
		
		// The product field is set only when the Tools.uniInt values differ, so an equal quantity
		// is not written again.
		if (Tools.uniInt(id) != Tools.uniInt(product.getField(Product.WIP_QTY)))
		{
			product.setField(Product.WIP_QTY, id);
		}
	}
	
	/**
	 * Checks the work order against the product.
	 */
	private void checkOrder()
	{
		checkOrderImpl();
	}
	
	/**
	 * Calls PRD.GET.WIP.ORDER.UPD to check the work order and update the
	 * quantity; clears the work order if an error is returned.
	 */
	private void checkOrderImpl()
	{
		try
		{
    		// There are five arguments: 0 is the product ID, 1 the template ID, 2 the mode
    		// "CHK.ORDER", 3 returns the quantity and 4 returns an error message.
    		EclipseSubroutine subr = new EclipseSubroutine("PRD.GET.WIP.ORDER.UPD", 5);
    		subr.setArg(0, product.getID());
    		subr.setArg(1, woe_field.getID());
    		subr.setArg(2, "CHK.ORDER");
    		subr.call();
    		// The quantity is applied before the error test, so it updates even when the call
    		// reports an error.
    		setQty(subr.getArg(3));
    		String error_message = subr.getArg(4);
    		
    		// On error the order is cleared in both the product and the field, ID-only mode is set
    		// and focus returns to the template field.
    		if (!error_message.equals(""))
    		{
    			// clear the work order
    			setWOE("");
    			setIDOnly(true);
    			EclipseOptionPane.showErrorMessage("checkOrderImpl", this, error_message);
    			woe_field.requestFocus();
    		}
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling " +
				"PRD.GET.WIP.ORDER.UPD.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg,
				CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent()
	{
		// Fields must exist before the panels are built, because the panels add those same field
		// objects.
		buildInputFields();
		addF12Action();
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
    }

	private void buildInputFields()
	{
		WIPValidation woe_validation = new WIPValidation();
		sm_validation = createSellMethodValidation();
		cm_validation = createCostMethodValidation();
		sn_validation = createSNValidation();
		
		woe_field = new InputField("woeInput", woe_validation, -1, true);
		qty_field = new NumberInput("quantityInput", 0, 0, true);
		sell_method_field = new InputField("sellMethodInput", sm_validation, -1, false);
		cost_method_field = new InputField("costMethodInput", cm_validation, -1, false);
		prompt_sn_field = new InputField("SNInput", sn_validation, -1, false);
		// Shown only; its value comes from setQty.
		qty_field.setEditable(false);
		addViewOnlyComponent(woe_field);
		addViewOnlyComponent(sell_method_field);
		addViewOnlyComponent(cost_method_field);
		addViewOnlyComponent(prompt_sn_field);
		// Only the sell and cost fields are ID-only; the serial prompt field stays usable without
		// a template.
		addIDOnlyComponent(sell_method_field);
		addIDOnlyComponent(cost_method_field);
		woe_field.addInputChangeListener(this);
		sell_method_field.addInputChangeListener(this);
		cost_method_field.addInputChangeListener(this);
		prompt_sn_field.addInputChangeListener(this);
		woe_field.setPreferredWidth(20);
		
		// serial mask stuff
		serial_mask = new InputField("serialMaskNoInput", null, -1, true);
		serial_mask.addInputChangeListener(this);
		addViewOnlyComponent(serial_mask);
	}
	
	private JPanel createInputPanel()
	{
		InputPanel panel = new InputPanel();
		panel.add("Template ID", woe_field);
		panel.add("Quantity Created", qty_field);
		panel.add("Calculate Sell Method", sell_method_field);
		panel.add("Calculate Cost Method", cost_method_field);
		panel.add("Prompt SN# on In Step", prompt_sn_field);
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(panel, BorderLayout.NORTH);
		p.add(createSerialPanel(), BorderLayout.SOUTH);
		
		// The border shows the view-only label around the combined input and serial panels.
		LabelBorder l = new LabelBorder(p, getViewOnlyLabel(), 3);
		p.setBorder(l);
		
		return p;
	}
	
	/**
	 * Creates the result labels, so checkSerial depends on this having run first.
	 */
	private JPanel createSerialPanel()
	{
		serial_mask.setPreferredWidth(25);
		next_num = new JLabel();
		next_num.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		next_num_text = new JLabel("Next Number In Series ");
		last_assigned = new JLabel();
		last_assigned.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		last_assigned_text = new JLabel("Last Assigned Number");
		max_num = new JLabel();
		max_num.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		max_num_text = new JLabel("Max Number In Series");
		
		InputPanel p = new InputPanel();
		p.add("Serial Number Mask    ", serial_mask);
		
		InputPanel label_panel = new InputPanel();
		label_panel.add(next_num_text, next_num);
		label_panel.add(last_assigned_text, last_assigned);
		label_panel.add(max_num_text, max_num);
		
		return new ComponentBorderPanel(p, label_panel);
	}
	
	/**
	 * IDs "0" and "1" sit at positions 1 and 2, which matches the +1 offset used in frameOpened.
	 */
	private DataValidation createSellMethodValidation()
	{
		EDynArray meth_ids = new EDynArray();
		EDynArray meth_disps = new EDynArray();
		meth_ids.set(1, 1, "0");
		meth_disps.set(1, 1, "Use Assembled Product Price");
		meth_ids.set(1, 2, "1");
		meth_disps.set(1, 2, "Use Sum of Component Prices");
		
		return new DataValidation(meth_ids, meth_disps);
	}
	
	private DataValidation createCostMethodValidation()
	{
		EDynArray meth_ids = new EDynArray();
		EDynArray meth_disps = new EDynArray();
		meth_ids.set(1, 1, "0");
		meth_disps.set(1, 1, "Use Assembled Product Cost");
		meth_ids.set(1, 2, "1");
		meth_disps.set(1, 2, "Use Sum of Component Costs");
		
		return new DataValidation(meth_ids, meth_disps);
	}
	
	/**
	 * Three options with IDs "0" to "2" at positions 1 to 3.
	 */
	private DataValidation createSNValidation()
	{
		EDynArray ids = new EDynArray();
		EDynArray disps = new EDynArray();
		ids.set(1, 1, "0");
		disps.set(1, 1, "Default Inprocess & Complete");
		ids.set(1, 2, "1");
		disps.set(1, 2, "Inprocess Only");
		ids.set(1, 3, "2");
		disps.set(1, 3, "Complete Only");
		
		return new DataValidation(ids, disps);
	}

	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		// A view-only pane offers only Close, which resolves to Cancel.
		if (isViewOnly())
		{
			panel.add(new EButton("",
								  "Close",
								  'C',
								  this));
		}
		else
		{
			panel.add(new EButton("",
								  "OK",
								  'O',
								  this));
			EButton edit_button;
			panel.add(edit_button = new EButton("",
								  "Edit Template",
								  'E',
								  this));
			panel.add(new EButton("",
								  "Cancel",
								  'C',
								  this));
			edit_button.setEnabled(true);
			edit_button.setToolTipText("Not yet supported in Solar Eclipse.");
		}
		
		return panel;
	}
	
	/**
	 * The class name labels both the error-log dialog and the logger.
	 */
	private static final String CLASS_NAME = PrdGetWIPOrder.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
