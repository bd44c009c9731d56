/*
 * Shows a dialog that backorders a quantity of one product from a packed carton. The constructor
 * captures the branch, order, generation, carton and product, and frameOpened preloads the
 * quantity field with the available amount. inputValueChanged rejects entries above that amount.
 * OK calls the PACK.BACK.ORDER subroutine through updateBackOrder and records the entered quantity
 * only if the call succeeded; Cancel records zero. The caller reads getBackOrderQty after the
 * window closes.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CartonBackOrder extends ContentPane implements ActionListener, InputChangeListener {
    /** Class Name */
    private static final String CLASS_NAME = CartonBackOrder.class.getName();

    /** Logging Instance */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

 // ------------------------------------------------------------------------
    // Instance Variables
    // ------------------------------------------------------------------------
    /** branch */
    private String branch;
    /** orderID */
    private String orderID;
    /** carton id */
    private String cartonID;
    /** folder generation number */
    private int gen;
    /** Quantity to back order */
    private int backOrderQty = 0;
    /** Available quantity to back order */
    private int availQty = 0;
    /** Unit of Measure quantity */
    private int umQty;
    
    // ------------------------------------------------------------------------
    // Widget Objects
    // ------------------------------------------------------------------------
    /** quantity field */
    private NumberInput qtyField;
    /** description field */
    private InputField descField;
    /** product description */
    private String productDesc;
    /** product ID */
    private String productID;
    
    /**
     * qty is the most that can be backordered, counted in the units typed into the dialog. umQty
     * is the factor that converts them to the quantity sent to the subroutine.
     */
    public CartonBackOrder(String branch, String cartonID, String productID, String productDesc, String orderID, int gen,
	    int qty, int umQty) {
	this.branch = branch;
	this.cartonID = cartonID;
	this.productID = productID;
	this.productDesc = productDesc;
	this.orderID = orderID;
	this.gen = gen;
	this.availQty = qty;
	this.umQty = umQty;
	// A unit quantity below 1 becomes 1.
	if(this.umQty <= 0)
	    this.umQty = 1;
    }

   @Override
   public void frameOpened(EclipseFrameEvent e) {
	// qtyField is created in initContent, so that must run before the frame opens.
	qtyField.setValue("" + availQty);
    }

    // ------------------------------------------------------------------------
    /**
     * Rejects a quantity larger than the amount available to back order.
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
	Object src = evt.getSource();
	String newVal = evt.getNewID();
	String oldVal = evt.getOldID();
	
	if (src.equals(qtyField)) {
	    // The comparison is against availQty in entered units. On rejection the field is set back
	    // to the previous value and refocused.
	    if (Tools.uniInt(newVal) > availQty) {
		EclipseOptionPane.showErrorMessage("invalid_qty", this, "Quantity exceeds amount available to back order.");
		qtyField.setID(oldVal);
		qtyField.requestFocus();
	    }
	}
    }

    // ------------------------------------------------------------------------
    /**
     * Button clicks.
     * 
     * "OK" submits the back order and keeps the entered quantity if it succeeded, then closes the window.
     * 
     * "Cancel" sets the back order quantity to zero and closes the window.
     * 
     * @param event
     *            Event that specifies which button was clicked.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
	String cmd = event.getActionCommand();
	if (cmd.equals("OK")) {
	    // backOrderQty holds the entered units, not the multiplied amount sent to the subroutine.
	    // A failed call leaves it at its earlier value, zero unless set before, and the window
	    // closes anyway.
	    if (updateBackOrder()) {
		backOrderQty = Tools.uniInt(qtyField.getID());
	    }
	    closeWindow();
	} else if (cmd.equals("Cancel")) {
	    backOrderQty = 0;
	    closeWindow();
	}
    }

    // ------------------------------------------------------------------------
    /**
     * Submit the back order
     * 
     * @return whether the backOrder update was successful
     */
    protected boolean updateBackOrder() {
	try {
	    int qty = 0;
	    // The entered units are scaled by umQty. For example, 3 entered with umQty 12 sends 36 as
	    // argument 4.
	    qty = (Tools.uniInt(qtyField.getID()) * umQty);
	    // Nine arguments are passed. Indexes 0, 1, 2, 4, 6 and 8 are inputs; 5 and 7 are read back
	    // after the call.
	    EclipseSubroutine sub = new EclipseSubroutine("PACK.BACK.ORDER", 9);
	    sub.setParentPane(this);
	    sub.setArg(0, this.branch);
	    sub.setArg(1, this.orderID);
	    sub.setArg(2, this.gen);
	    sub.setArg(4, qty);
	    sub.setArg(6, this.productID);
	    sub.setArg(8, this.cartonID);
	    sub.call();
	    String cancelBackOrder = sub.getArg(7);
	    // A non-empty argument 7 ends the call as a failure with no message shown.
	    if (!cancelBackOrder.isEmpty())
		return false;
	    String errorMsg = sub.getArg(5);
	    // An empty argument 5 is the only path that returns true; otherwise its text is shown as
	    // an error.
	    if (errorMsg.isEmpty())
		return true;
	    EclipseOptionPane.showErrorMessage("invalid_ID", this, errorMsg);
	} catch (Exception ex) {
	    // Any exception from the call is shown in the error-log dialog and logged with the extra
	    // text the dialog returns, then the method falls through to false.
	    String msg = "There was an error backordering this quantity.";
	    String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
	    LOGGER.error(msg, ex, addlInfo);
	}
	return false;
    }
    
    /**
     * @return the quantity to back order
     */
    public int getBackOrderQty() {
	return backOrderQty;
    }

    // ------------------------------------------------------------------------
    /**
     * Initialize Screen Layout.
     */
    @Override
    public void initContent() {
	// The description is shown read-only; only the quantity field can be edited.
	descField = new InputField("ProductDesc", null, 100, true);
	descField.setEditable(false);
	descField.setDisplayString(productDesc);
	
	// The quantity field's changes go to inputValueChanged for the availability check.
	qtyField = new NumberInput("BackOrder Qty");
	qtyField.addInputChangeListener(this);
	
	// Main Panel
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(BorderFactory.createTitledBorder("Backorder Quantity"));
	GridBagConstraints gbc = Tools.createConstraints();

	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.weightx = 0.12;
	panel.add(new JLabel("Product"), gbc);

	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 4;
	gbc.weightx = 1;
	panel.add(descField, gbc);
	
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 0;
	gbc.weightx = 0;
	panel.add(new JLabel("Quantity"), gbc);

	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.gridwidth = 1;
	gbc.weightx = 0.3;
	panel.add(qtyField, gbc);
	
	gbc.gridx = 2;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.weightx = 1;
	panel.add(new JLabel(" "), gbc);

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	// The button labels OK and Cancel are the action commands that actionPerformed compares
	// against.
	buttonPanel.add(new EButton("ok", "OK", 'O', this));
	buttonPanel.add(new EButton("cancel", "Cancel", 'C', this));

	setLayout(new BorderLayout());
	setTitle("Carton Packing Backorder");
	add(panel, BorderLayout.CENTER);
	add(buttonPanel, BorderLayout.SOUTH);
    }
}
