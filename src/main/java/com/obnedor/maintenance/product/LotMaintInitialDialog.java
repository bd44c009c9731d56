/*
 * Dialog that asks for a lot ID, a product and a branch, and reports "OK" or "CANCEL" through its
 * return value. frameOpened presets "CANCEL", and the buttons overwrite it before closing.
 * Choosing a lot fills in the product, and choosing a product seeds the lot field with that
 * product's ID. windowCloseAllowed checks the three fields only when the dialog is closing with
 * "OK". Callers read the choices through getLotID, getProduct and getBranch.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class LotMaintInitialDialog
	extends
		ContentPane 
	implements
		ActionListener,
		InputChangeListener
{
	public void actionPerformed(ActionEvent e)
	{
		String cmd=e.getActionCommand();
		// Any command other than "OK", including the Cancel button, is treated as a cancel.
		if(cmd.equals("OK"))
		{
			setReturnValue("OK");
		}
		else
		{
			setReturnValue("CANCEL");
		}
		closeWindow();
	}

	public String getLotID()
	{
		return lot_id_input.getID();
	}

	public Product getProduct()
	{
		return product;
	}
	
	public String getBranch()
	{
		return branch_input.getID();
	}
	
	public void inputValueChanged(InputChangeEvent ev)
	{
		if(ev.getSource().equals(lot_id_input))
		{
			String id=ev.getNewID();
			// The chosen ID is read as product~lot: field 1 is the part number and field 2 the
			// lot.
			String pn=Tools.field(id,"~",1);
			String in_lot=Tools.field(id,"~",2);
			// Replaces the composite ID shown in the field with the bare lot, so "P1~L9" displays
			// as "L9".
			lot_id_input.setValue(in_lot);
			product=new Product(pn);
			product_input.setID(pn);
			product_input.setDisplayString(product.getField(Product.DESC_LINE_1));
		}
		else if(ev.getSource().equals(product_input))
		{
			product=new Product(ev.getNewID());
			// Prefixes the lot field with the product ID and a tilde, matching the product~lot
			// form that the lot branch above splits.
			lot_id_input.setDisplayString(product.getID()+"~");
			// Validates the lot field for the new product and moves focus there, so a lot is
			// picked next.
			lot_id_input.doValidation(true,false);
			lot_id_input.requestFocus();
		}
	}
	
	public void frameOpened(EclipseFrameEvent ev)
	{
		// The default is cancel, so closing the window without a button skips the checks in
		// windowCloseAllowed.
		setReturnValue("CANCEL");
	}
	
	public boolean windowCloseAllowed()
	{
		if(getReturnValue().equals("CANCEL"))
		{
			return true;
		}
		String br=branch_input.getID();
		String id=lot_id_input.getID();
		String pn=product_input.getID();
		String msg="";
		// Fields are checked in order and only the first gap is reported; with branch and lot both
		// empty, only "Branch is required." is shown.
		if(br.equals(""))
		{
			msg="Branch is required.";
		}
		else
		if(id.equals(""))
		{
			msg="Lot ID is required.";
		}
		else
		if(pn.equals(""))
		{
			msg="Product is required.";
		}
		if(!msg.equals(""))
		{
			EclipseOptionPane.showErrorMessage("windowCloseAllowed",this,msg);
			// Returning false keeps the dialog open so the user can fill in the missing field.
			return false;
		}
		return true;
	}

	

	public void initContent()
	{
		// create input fields
		lot_validation=new Validation("S:VERF.DET.LOT.ID","MCU");
		lot_id_input=new InputField("lot_id_input",lot_validation,20,true);
		lot_id_input.setPreferredWidth(20);
		lot_id_input.addInputChangeListener(this);
		product_input=new InputField("product_input",new ProductValidation(),35,false);
		product_input.addInputChangeListener(this);
		branch_input=new BranchInputField("branch_input",7,false,false);
		
		// create input panel
		InputPanel panel=new InputPanel();
		panel.add("Lot ID",lot_id_input); 
		panel.add("Product",product_input);
		panel.add("Branch",branch_input);
		
		// create button panel
		JPanel buttons=new JPanel();
		EButton ok=new EButton("","OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');
		EButton cancel=new EButton("","Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		buttons.add(ok);
		buttons.add(cancel);
		
		// display dialog
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
		add(buttons,BorderLayout.SOUTH);
		pack();
		setTitle("Lot ID Selection");
	}

	private BranchInputField branch_input;
	private InputField lot_id_input;
	private Validation lot_validation;
	private InputField product_input;
	/**
	 * Set only in inputValueChanged, so getProduct returns null until a lot or product has been
	 * chosen.
	 */
	private Product product;
}
