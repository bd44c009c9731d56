/*
 * Builds the settings panel for a remote order review widget. The constructor first asks the
 * server subroutine for the valid status, order type and sales source lists, then lays out inputs
 * for branch, user, order type, customer and status, plus sales source in mode "S". getParameters
 * saves the chosen IDs into a WidgetParameters object, and loadData reads them back, matching each
 * stored code against the fetched lists to restore its description. The constructor calls getMode,
 * getAuthorizationKey, getCustomerLabel and getCustomerInput, so a subclass override of these runs
 * before that subclass's own fields are initialized.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Widget parameter panel for the remote order review.  Sets all the parameters.
 */
public class RemoteOrderReview extends AbstractWidgetParamPanel {

	private static final long serialVersionUID = -1290797510564894508L;

	protected BranchInputField branch_input;
	protected InputField user_input;
	protected InputField order_type_input;
	protected InputField customer_input;
	protected InputField status_input;
	protected InputField sales_src_input;

	/**
	 * Descriptions parallel to valid_stats by position; loadData finds a code's position in
	 * valid_stats and reads the description at the same position here.
	 */
	protected EDynArray help_stats;
	protected EDynArray valid_stats;

	/**
	 * The ID and description lists for order types and sales sources pair up by position, the same
	 * way as the status lists.
	 */
	protected EDynArray validOrderTypeIDs;
	protected EDynArray validOrderTypeDescs;
	protected EDynArray validSalesSourceIDs;
	protected EDynArray validSalesSourceDescs;

	public RemoteOrderReview() {
		
		if (help_stats == null) {
			try {
                // Argument 0 passes the mode in; arguments 1 to 6 come back as the six lists read
                // below, in that order.
                EclipseSubroutine sub = new EclipseSubroutine("JAVA.ROE.STATUS.GET", 7);
				sub.setArg(0, getMode());
				sub.call();
				
				valid_stats = new EDynArray(sub.getArg(1));
				help_stats = new EDynArray(sub.getArg(2));
				
				validOrderTypeIDs = new EDynArray(sub.getArg(3));
				validOrderTypeDescs = new EDynArray(sub.getArg(4));
				validSalesSourceIDs = new EDynArray(sub.getArg(5));
				validSalesSourceDescs = new EDynArray(sub.getArg(6));	
			} catch (Exception ex) {
				// On any failure all six lists become empty, so the data validations offer no
				// choices and loadData's lookups find nothing, leaving those fields blank.
				valid_stats = new EDynArray();
				help_stats = new EDynArray();
				validOrderTypeIDs = new EDynArray();
				validOrderTypeDescs = new EDynArray();
				validSalesSourceIDs = new EDynArray();
				validSalesSourceDescs = new EDynArray();
				ex.printStackTrace();
			}			
		}

		int sec_level =
				Authorization.getLevel(getAuthorizationKey());


		branch_input = new BranchInputField("Branch", 
			10, true, true, false);

		user_input =
			new InputField(
				"User ID",
				new Validation("S:VERF.USER.ID", "MCU"),
				-1,
				true);
				
		user_input.setPreferredWidth(10);
		
		// Users below level 2 under the authorization key are pinned to their own session user ID
		// and cannot edit it; at level 2 or above the field starts empty and editable.
		if (sec_level < 2) {
			user_input.setValue(EclipseSession.getUserID());
			user_input.setEditable(false);
		}
		
		order_type_input = 
        	new InputField(
            		"Order Type",
            		new DataValidation(validOrderTypeIDs, validOrderTypeDescs),
            		-1,
            		true);
		order_type_input.setPreferredWidth(10);

		sales_src_input = 
        	new InputField(
            		"Sales Source",
            		new DataValidation(validSalesSourceIDs, validSalesSourceDescs),
            		-1,
            		true);
        sales_src_input.setPreferredWidth(10);
                		              		
    	customer_input = getCustomerInput();
		customer_input.setPreferredWidth(10);

		status_input = 
        	new InputField(
            		"Status",
            		new DataValidation(valid_stats, help_stats),
            		-1,
            		true);
		
		InputPanel ip = new InputPanel();

		ip.add(Tools.createLabel("Branch/Terr/All",'B', branch_input), branch_input );
		ip.add(new JLabel("User ID"),user_input);
		ip.add(new JLabel("Order Type"), order_type_input);
		ip.add(new JLabel(getCustomerLabel()), customer_input);
		ip.add(new JLabel("Status"),status_input);
		// The sales source field appears only in mode "S"; getParameters applies the same test, so
		// other modes never save it.
		if (getMode().equals("S"))
			ip.add(new JLabel("Sales Source"), sales_src_input);
		
		ip.setBorder(BorderFactory.createTitledBorder(""));
		
		this.setLayout(new BorderLayout());
		this.add(ip);

	}

	/**
	 * Set the parameter string from the data stored on this panel
	 * @see AbstractWidgetParamPanel#getParameters()
	 */
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", branch_input.getID().replace('\u00fd', ','));
		param.addParameter("user id", user_input.getID());
		param.addParameter("source", order_type_input.getID());
		param.addParameter("customer", customer_input.getID());
		param.addParameter("status", status_input.getID());
		// Saved so loadData can tell that "ALL" was chosen rather than a list of branches.
		param.addParameter("display branch", branch_input.getDisplayString());		
		if (getMode().equals("S"))
			param.addParameter("sales source", sales_src_input.getID());

		return param;
	}

	/**
	 * A branch is required before the window may close.
	 */
	public boolean windowCloseAllowed(ContentPane contentPane) {
		// Branch is the only required field; the window stays open and focus returns to it.
		if (branch_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("eb1", contentPane, "Branch is required");
			branch_input.requestFocus();
			return false;
		}
		return true;
	}


	/**
	 * Sets the status fields with the corresponding information saved 
	 * from the widget parameters. 
	 * @see AbstractWidgetParamPanel#loadData(
	 * 	com.obnedor.widgets.files.WidgetParameters)
	 */
	public void loadData(WidgetParameters param) {

		// An "ALL" selection is restored as that literal value, because there is no branch list to
		// select.
		if(param.getNonNullParamValue("display branch").equals("ALL"))
			branch_input.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		else
			branch_input.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		
		
		user_input.setValue(param.getNonNullParamValue("user id"));

		String cid = param.getNonNullParamValue("customer");
		if (!cid.equals("")) {
			// Reads field 1 of the customer's ENTITY record as the display name; if no record is
			// found, the ID itself is shown.
			EDynArray e = Tools.readRecord("ENTITY", cid, 1);
			if (e == null)
			    e = new EDynArray(cid);
			customer_input.setValue(cid, e.toString(1));
		}
		
		
		String status = param.getNonNullParamValue("status");
		if (!status.equals("")) {
            // A match gives a position above 0, used to pick the description; for example, a
            // status at the second position gives help_stats.get(1, 2). A code that is no longer
            // valid is not restored.
            int pos = Tools.locate(status, valid_stats, 1, 0);
            if (pos > 0) {
            	String statusDesc = help_stats.get(1, pos).toString();
            	status_input.setID(status);
            	status_input.setDisplayString(statusDesc);
			}
		}
		
		String orderType = param.getNonNullParamValue("source");
		if (!orderType.equals("")) {
			int pos = Tools.locate(orderType, validOrderTypeIDs, 1, 0);
			if (pos > 0) {
				String typeDesc = validOrderTypeDescs.get(1, pos).toString();
        	    order_type_input.setID(orderType);
        	    order_type_input.setDisplayString(typeDesc);
			}
		}

		// Read in every mode, but the field is only on screen in mode "S".
		String salesSource = param.getNonNullParamValue("sales source");
		if (!salesSource.equals("")) {
			int pos = Tools.locate(salesSource, validSalesSourceIDs, 1, 0);
			if (pos > 0) {
				String srcDesc = validSalesSourceDescs.get(1, pos).toString();
        	    sales_src_input.setID(salesSource);
        	    sales_src_input.setDisplayString(srcDesc);
			}
		}
	}
	
	protected String getAuthorizationKey() {
		return "SOE.REMOTE.REVIEW";
	}
	
	protected String getCustomerLabel() {
		return "Customer";
	}
	
	protected InputField getCustomerInput() {
		return new InputField("Customer Name",
		new CustomerValidation(),
		-1,
		true);
	}
	
	/**
	 * Passed to the status subroutine and used to decide whether sales source is shown and saved.
	 */
	protected String getMode() {
		return "S";
	}

}
