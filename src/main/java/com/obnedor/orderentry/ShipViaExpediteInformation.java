package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 *  This class is used to collect the delivery time information from the user when
 *  an expedited shipping method is selected.  An object of this class is created
 *  and {@link #isShipViaAllowed} is called.  This will check if the logged in user
 *  is authorized to use the shipping method and prompt the user for the delivery
 *  information.  {@link #isShipViaAllowed} returns false if the user is unauthorized
 *  or cancels the dialog.
 *
 *  To check if the selected shipping method is expedited {@link #isShipViaExpedited}
 *  should be called.
 */

public class ShipViaExpediteInformation extends ContentPane {

	// private variables
	private ContentPane parent;
	private Ledger ledger;
	private String ship_via;
	private boolean is_expedited;
	private String auth_key;

	private boolean load_from_led = false;
	private boolean information_recorded = false;
	private boolean init_freight_allowed = false;
	private String auth_user = "";
	private InputField deliveryTime;
	private InputField authorizedBy;
	private EclipseCheckBox freightAllowed;
	private EButton okButton;
	private EButton cancelButton;

	/**
	 * Create a new <code>ShipViaExpediteInformation</code> object.
	 * @param parent the parent of the dialog.
	 * @param ledger the <code>Ledger</code> object of the order.
	 * @param ship_via the shipping method of the order.
	 */
	public ShipViaExpediteInformation(ContentPane parent, Ledger ledger, String ship_via) {
		this(parent, ledger, ship_via, null);
	}


	/**
	 *  Create a new <code>ShipViaExpediteInformation</code> object.
	 *  @param parent the parent of the dialog.
	 *  @param ledger the <code>Ledger</code> object of the order.
	 *  @param ship_via the shipping method of the order.
	 *  @param expediteInfo the <code>EDynArray</code> contain the following information:
	 * expediteInfo(1) - flag indicating if the shipping method is expedited.
	 * expediteInfo(2) - the key needed to prompt for authorized password.
	 * If null, the information is read from the ship via.
	 */
	public ShipViaExpediteInformation(ContentPane parent, Ledger ledger, String ship_via, EDynArray expediteInfo) {
		// The title is built before init runs, so it uses the raw ship_via argument.
		super("Expedited Ship Via - \"" + ship_via + "\"");
		init(parent, ledger, ship_via, expediteInfo);
	}
	
	// initialize the variables the class will be using
	private void init(ContentPane parent, Ledger ledger, String ship_via, EDynArray expediteInfo) {

		// Without expediteInfo, the expedite flag and authorization key are read from the
		// SHIP.VIAS record, values 9.5 and 9.6.
		if(expediteInfo == null) {
			// get the pertinent information from the ship via
			expediteInfo = new EDynArray();
			EDynArray shipVia = Tools.readRecord("SHIP.VIAS", ship_via);
			expediteInfo.set(1, shipVia.toString(9, 5)); // expedite flag
			expediteInfo.set(2, shipVia.toString(9, 6)); // authorization key
		}
		// initialize variables
		this.parent = parent;
		this.ledger = ledger;
		this.ship_via = ship_via;
		is_expedited = expediteInfo.toBoolean(1);
		auth_key = expediteInfo.toString(2);
	}

	/**
	 * This method will check if the selected ship via is allowed.
	 * @return true if the user is authorized to use the ship via
	 * and continues. <code>false</code> otherwise.
	 */
	public boolean isShipViaAllowed() {
		// Only ledgers in mode "S" are checked or changed; any other mode is allowed without a
		// prompt.
		if(!ledger.getMode().equals("S"))
			return true;

		if(is_expedited) {
			if(isUserAuthorized()) {
				// record the expedite information
				if(showDialog(false)) {
					String comment = "";
					if(auth_user.isEmpty())
						comment = "Expedited Ship Via \"" + ship_via + "\" selected.";
					else
						comment = auth_user + " authorized the use of Expedited Ship Via \"" + ship_via + "\".";
					OrderTools.addComment(ledger, comment, Integer.valueOf(ledger.getGen()));
					return true;
				}
				return false;
			}
			return false;
		}
		// A ship via that is not expedited clears any delivery details left from an earlier
		// expedited choice. The ledger is only updated if something was set.
		clearExpediteInformation();
		return true;
	}
	
	/**
	 * Test if the shipping method is expedited.
	 * @return true if the shipping method is expedited
	 */
	public boolean isShipViaExpedited() {
		return is_expedited;
	}


	/**
	 * Show the modal dialog to get the delivery time information from
	 * the user.
	 */
	public void showDialog() {
		showDialog(true);
	}

	private boolean showDialog(boolean load_from_led) {
		// Must be set before the window opens, because frameOpened reads it.
		this.load_from_led = load_from_led;
		EclipseWindowController.showDialog(parent,this,true,true);
		return information_recorded;
	}

	// checks the current user for authorization.  Returns <code>true</code> if
	// the user is authorized.  Otherwise the user is shown a login dialog to
	// enter a password and check if another user is authorized.
	private boolean isUserAuthorized() {
		// An empty key means no authorization is needed.
		if(auth_key.isEmpty())
			return true;

		if(Authorization.checkKey(auth_key))
			return true;

		// prompt for authorized user and check permissions
		String prompt = "You are not authorized to use this expedited ship via.";
		// An empty result means no authorized user was entered. A non-empty result is recorded in
		// the order comment.
		auth_user = Authorization.getAuthorization(parent,prompt,auth_key,1);
		if(auth_user.isEmpty())
			return false;

		return true;
	}
	private void clearExpediteInformation() {
		if(ledger.getField(Ledger.HS_AUTHORIZED_BY).isEmpty() && ledger.getField(Ledger.HS_DELIVERY_TIME).isEmpty())
			return;
		ledger.setField(Ledger.HS_AUTHORIZED_BY,"");
		ledger.setField(Ledger.HS_DELIVERY_TIME,"");
		ledger.update(parent);
	}
	
	/**
	 * The method that will set up the content pane.  It should NOT be called by
	 * the user of this class.
	 */
	public void initContent() {
		// create the inputs
		deliveryTime = new InputField("delivery_time",new TimeValidation(false),8,true);
		authorizedBy = new InputField("authorized_by",null,25,true);
		freightAllowed = new EclipseCheckBox("freight_allowed","Freight Allowed");

		// set the preferred widths
		deliveryTime.setPreferredWidth(10);
		authorizedBy.setPreferredWidth(25);

		// add the required fields
		addRequiredField(deliveryTime,"A delivery time must be specified!");
		addRequiredField(authorizedBy,"An authorized user must be specified!");
		
		// set up the layout for this panel
		InputPanel ip = new InputPanel();
		ip.add("Delivery Time",deliveryTime);
		ip.add("Authorized By",authorizedBy);
		ip.add(freightAllowed);
		
		setLayout(new BorderLayout());
		add(ip,BorderLayout.CENTER);
		add(createButtonPanel(),BorderLayout.SOUTH);
	}

	/**
	 * Process a EclispseFrameEvent.
	 * @param evt EclipseFrameEvent
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// A freight-exempt flag that is not set means freight is allowed. The starting state is
		// remembered so an override is only written when the user changes it.
		if(!Tools.uniBoolean(ledger.getField(Ledger.FRT_EXEMPT_OUT))) {
			freightAllowed.setSelected(true);
			init_freight_allowed = true;
		}
		if(load_from_led) {
			String time = ledger.getField(Ledger.HS_DELIVERY_TIME);
			if(!time.isEmpty())
				time = ToolsDateTime.convertEclipseTime(time);
			deliveryTime.setValue(time);
			authorizedBy.setValue(ledger.getField(Ledger.HS_AUTHORIZED_BY));
		}
	}

	private JPanel createButtonPanel() {
		okButton = new EButton("OK","OK");
		okButton.setMnemonic('O');
		okButton.setActionCommand("ok_pressed");
		okButton.addActionListener(this);

		cancelButton = new EButton("Cancel","Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setActionCommand("cancel_pressed");
		cancelButton.addActionListener(this);
		// Lets Cancel be pressed without first passing input validation on the focused field.
		cancelButton.setVerifyInputWhenFocusTarget(false);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(okButton);
		panel.add(cancelButton);

		return panel;
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();

		if(src == cancelButton) {
			// closeWindow(false) is used for Cancel, so the dialog returns without recording
			// anything.
			closeWindow(false);
		} else {
			closeWindow();
		}
	}

	/**
	 * Runs when the window is closing. The ledger is written, and information_recorded set, only
	 * when the required fields are filled in.
	 */
	public boolean windowCloseAllowed() {
		if(!checkRequiredFields())
			return false;

		ledger.setField(Ledger.HS_DELIVERY_TIME,deliveryTime.getID());
		ledger.setField(Ledger.HS_AUTHORIZED_BY,authorizedBy.getID());
		if(init_freight_allowed != freightAllowed.isSelected()) {
			// An empty value means freight is allowed and "1" means exempt; the override flag
			// records that the user chose it here.
			ledger.setField(Ledger.FRT_EXEMPT_OUT,freightAllowed.isSelected() ? "" : "1");
			ledger.setField(Ledger.FRT_EXEMPT_OUT_OVRD,"1");
		}
		ledger.update(parent);
		information_recorded = true;
		return true;
	}
}
