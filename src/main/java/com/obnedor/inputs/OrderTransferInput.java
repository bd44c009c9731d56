package com.obnedor.inputs;

/**
 *    Simple input field for Order Transfer that makes it
 *    cleaner to pull the order's data from this widget.
 */
public class OrderTransferInput extends InputField {
	protected String st;
	/**
	 * Holds the validation object that the getters read the order id, branch and customer from.
	 */
	protected OrderTransferValidation validation;

        /** Creates a new instance of OrderTransferInput */
    public OrderTransferInput(String help_id, boolean show_user_history) {
        this(help_id, show_user_history, false);
    }

    /*
     *   Swap and Transfer use same field
     */
    public OrderTransferInput(String help_id, boolean show_user_history, boolean ignore_auth) {
        super(help_id);
        validation = new OrderTransferValidation(show_user_history, ignore_auth);
        this.setValidation(validation);

        this.setValidateOnEnter(true);
                // check for duplicates
        this.setVerifyOnDuplicates(true);
    }

    public String getOID() {
        return validation.getOID();
    }
    public String getBranch() {
        return validation.getBranch();
    }

        // falls back to the stored st when the validation has no customer
    public String getBt() {
                String bill_to = this.validation.getCN();
                if ((bill_to == null) || (bill_to.equals(""))) bill_to = this.st;
		return bill_to;
	}
	public String getSt() {
                String ship_to = this.validation.getCN();
                if ((ship_to == null) || (ship_to.equals(""))) ship_to = this.st;
		return ship_to;
	}
	public void setSt(String ship_to) {
		this.st = ship_to;
	}
}
