package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.files.Product;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GiftCertificateMaint extends ContentPane{
	
	GiftCertificateMaint(Product product, boolean viewOnly){ 
		this.product = product;
		this.viewOnly = viewOnly;  
		
		// Kept unchanged so each field's current value can be compared with what was loaded.
		origGiftRec = new EDynArray(product.getField(Product.GIFT_CARD));

		String priceLines = product.getField(Product.STATUS);
		// Unless the product status is exactly "3", the dialog is forced to view-only whatever the
		// caller passed.
		if (!priceLines.equals("3")) {
			this.viewOnly = true;
		}
	}
	
	public void initContent(){
		
		InputPanel panel = new InputPanel();
		setLayout(new BorderLayout(5,5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		
		giftCardCheckBox = new EclipseCheckBox("giftCardCheckBox");
		giftCardCheckBox.setValue(origGiftRec.get(1, 1).toString());
		// Once a product is a gift card the box is locked and gets no listener, so it cannot be
		// switched off here.
		if (giftCardCheckBox.isSelected()){
			giftCardCheckBox.setEnabled(false);
		} else {
			giftCardCheckBox.addInputChangeListener(this);
		}
		panel.add("Gift Card", giftCardCheckBox);
		
		expireDaysInput = new NumberInput("expireDaysInput");
		expireDaysInput.setValue(origGiftRec.get(1, 2).toString());
		expireDaysInput.addInputChangeListener(this);
		panel.add("Expire Days", expireDaysInput); 
		
		validateCheckBox = new EclipseCheckBox("verifyCheckBox");
		validateCheckBox.setValue(origGiftRec.get(1, 3).toString());
		validateCheckBox.addInputChangeListener(this);
		panel.add("Verify Number in Order Entry", validateCheckBox);
		
		if (viewOnly) {
			giftCardCheckBox.setEnabled(false);
		} 
		
		EButton ok = new EButton("", "OK"); 
		ok.setMnemonic('O'); 	
		ok.addActionListener(this); // ActionPerformed gets called when OK is pressed

		EButton cancel = new EButton("", "Cancel"); 
		cancel.setMnemonic('C');
		cancel.addActionListener(this); // Gets called during a click on Cancel

		JPanel button = new JPanel();
		button.add(ok);
		button.add(cancel);

		add(panel, BorderLayout.CENTER); // Makes the panel to be added to the
														// screen
		add(button, BorderLayout.SOUTH); 
		setTitle("Gift Card Maintenance");
	}

	
	/**
	 * Called when a input field gets changed. Used to track whether the changed input differs from the original record.
	 */
	public void inputValueChanged(InputChangeEvent ev){
		if (ev.getSource().equals(giftCardCheckBox)) {
			// changed is recomputed across all fields at the end of this method, so it stays true
			// while any field still differs from its original.
			if (giftCardCheckBox.getValue().toString().equals(origGiftRec.get(1, 1).toString())) {
				changed = false;
			} else {
				changed = true;
			}
			
			if (giftCardCheckBox.isSelected()) {
				expireDaysInput.setEnabled(true);
				validateCheckBox.setEnabled(true);
			} else {
				// Unchecking clears and disables the dependent fields so a non-gift-card record
				// carries no expiry or verify values.
				expireDaysInput.setEnabled(false);
				expireDaysInput.setValue("");
				validateCheckBox.setEnabled(false);
				validateCheckBox.setValue("");
			}
		} 
		
		if (ev.getSource().equals(expireDaysInput)) {
			if (expireDaysInput.getValue().toString().equals(origGiftRec.get(1, 2).toString())) {
				changed = false;
			} else {
				changed = true;
			}
		}
		
		if (ev.getSource().equals(validateCheckBox)) {
			if (validateCheckBox.getValue().toString().equals(origGiftRec.get(1, 3).toString())) {
				changed = false;
			} else {
				changed = true;
			}
		}
		
		changed = !giftCardCheckBox.getValue().toString().equals(origGiftRec.get(1, 1).toString())
				|| !expireDaysInput.getID().equals(origGiftRec.get(1, 2).toString())
				|| !validateCheckBox.getValue().toString().equals(origGiftRec.get(1, 3).toString());
	}
	
	/**
	 * Handles action event, detects which button was pressed.
	 */
	public void actionPerformed(ActionEvent e){ 

		if (e.getActionCommand().equals("OK")) {
			update();
			// retVal is set to "OK" only when the OK press came after an edit and the dialog is
			// editable; Cancel leaves it as it was.
			if (!viewOnly && changed) {
				retVal = "OK";
			}
		} 
		// Cleared before closing so windowCloseAllowed does not prompt to save again.
		changed = false; 
		closeWindow();
	}
	
	/**
	 * Called when user tries to close the window. If a field changed a dialog is 
	 *  displayed prompting them if they would like to save changes. If yes is picked 
	 *  changes are saved and the window is closed. If no is picked the window is closed, no changes saved. 
	 *  If cancel is picked window is not closed and user can continue on with maintenance.
	 */
	@Override
	public boolean windowCloseAllowed(){
		
		if(changed)
		{
			int opt = EclipseOptionPane.showSaveDialog(this);
			
			// 6 means save and close, 0 means stay open; any other answer closes without saving.
			if(opt == EclipseOptionPane.YES_OPTION)
			{
				 update();
				 if (!viewOnly) {
					 retVal = "OK";
				 }
			}
			else if(opt == EclipseOptionPane.CANCEL_OPTION)
			{
				return false;
			}
		}
		
		return true;
	}

	private void update() {
		
		if(viewOnly){
			return;
		}
	
		EDynArray newGiftRec = new EDynArray();
		
		// Field layout matches origGiftRec: value 1 gift card flag, 2 expire days, 3 verify flag.
		newGiftRec.set(1, 1, giftCardCheckBox.isSelected());
		newGiftRec.set(1, 2, expireDaysInput.getID());
		newGiftRec.set(1, 3, validateCheckBox.isSelected());
		
		if (product != null) {
			product.setField(Product.GIFT_CARD, newGiftRec);
		}
	}
	
	public String getReturnValue() {
		return retVal;
	}
	
	
	
	protected  Product product;
	
	protected  boolean viewOnly;
	protected  boolean changed;
	
	protected  EDynArray origGiftRec;
	
	protected  EclipseCheckBox giftCardCheckBox;
	protected  EclipseCheckBox validateCheckBox;
	protected  NumberInput expireDaysInput;
	
	protected  String retVal;
}
