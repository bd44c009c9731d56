/*
 * Settings panel for a quick order entry widget, holding the price and ship branch, location,
 * sales source, highlight colours, which order kinds to show, a default customer and an activation
 * key. The constructor seeds the fields from terminal data (TTYData), Common and the user's
 * locations. loadData restores them from WidgetParameters, and getParameters writes them back
 * under the same keys, with colours as "r,g,b" and flags as "1" or "0". Choosing a default
 * customer reads its ENTITY record to fill the Bill-To and Ship-To IDs and names, and turns the
 * show and highlight controls off while a customer is set. While a customer is set, branches are
 * checked against it through the ENTITY.BR.CHK.AUTH subroutine.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.StaticDataManager;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class QuickOrderEntry extends AbstractWidgetParamPanel implements ActionListener, InputChangeListener {

	private static final long serialVersionUID = -4043067981521532538L;

	protected InputField salesSource; 		
	protected InputField location;
	protected BranchInputField priceBranch;
	protected BranchInputField shipBranch;
	protected ColorButton billtoColor; 	
	protected ColorButton shiptoColor;
	protected ColorButton orderColor;
	protected ColorButton btstColor;
	
	protected InputField defaultCustomerInp;
	protected EclipseCheckBox showOpenOrders;	
	protected EclipseCheckBox showBids;	
	protected EclipseCheckBox showArOrders;	
	protected EclipseCheckBox showWillCall;
	protected EclipseCheckBox showLotBids;
	protected InputField activationKeyCode;
	protected EclipseCheckBox isBidCheckBox;
	/**
	 * Default customer IDs and display names, filled by inputValueChanged or loadData and read by
	 * setDefaultCustomer and getParameters; they are null until one of those assigns them.
	 */
	protected String btId;
	protected String btName;
	protected String stId;
	protected String stName;
	
	public QuickOrderEntry() {
		super();
		setLayout(new BorderLayout());
		
		activationKeyCode = new InputField("act", new DataValidation(",F1,F2,F3,F4,F5,F6,F7,F8"), -1, true);

		// Listening on this field lets inputValueChanged work out the Bill-To and Ship-To pair and
		// check the branches whenever the customer changes.
		defaultCustomerInp = new InputField("dfCustomer", new CustomerValidation(0, "~CUSTOMER.MAINT"), -1, true);
		defaultCustomerInp.addInputChangeListener(this);
		
		showOpenOrders = new EclipseCheckBox("Open Orders", "Open Orders");
		showBids = new EclipseCheckBox("Bids", "Bids");
		showLotBids = new EclipseCheckBox("Lot Bids", "Lot Bids");
		showArOrders = new EclipseCheckBox("A/R Orders", "A/R Orders");
		showWillCall = new EclipseCheckBox("Will-Call Orders", "Will-Call Orders");
		
		InputPanel pp = new InputPanel();		
		pp.add(showOpenOrders);		
		pp.add(showBids); 
		pp.add(showLotBids);		
		pp.add(showArOrders); 		
		pp.add(showWillCall);
		pp.setBorder(BorderFactory.createTitledBorder("Show Orders"));
		
		priceBranch = new BranchInputField("priceBranch", 10, 4, false, false);
		String branchValue = TTYData.getField(1).toString();
		priceBranch.setValue(branchValue);
		priceBranch.addInputChangeListener(this);
		
		// shipping branch:
		shipBranch = new BranchInputField("shipBranch", 10, 21, false, true);
		String shipBranchValue = TTYData.getField(9).toString();
		// The ship branch first takes the price branch value; setShipBranch below then replaces it
		// with the terminal's ship branch, or falls back as that method describes.
		shipBranch.setValue(branchValue);
		
		shipBranch.addInputChangeListener(this);
		
		setShipBranch(shipBranchValue, branchValue);
		
		Validation src_validate = new Validation("S:VERF.USER.SALES.SOURCE", "");		
		salesSource = new InputField("salesSource", src_validate, 15, true);		
		String ss = TTYData.getField(4);
		salesSource.setValue(ss);
		
		String userLocations = UserInformation.getField(Initials.LOCATIONS).toString();
		
		// A user with no LOCATIONS entry may pick from all locations, taken from the ALL.LOCATIONS
		// static data and passed through Tools.lower.
		if (userLocations.equals(""))
			userLocations = Tools.lower((EDynArray)StaticDataManager.getData("ALL.LOCATIONS"));
		
		String loc = Common.getField(60);		
		
		location = new InputField("location", new Validation("D:" + userLocations, ""), 15, true);
		// The default location is applied only when Tools.locate finds it in the allowed list (x >
		// 0); otherwise the field stays empty, and windowCloseAllowed will then hold the window
		// open.
		int x = Tools.locate(loc, userLocations, 1, 0);
		if (x > 0) 		
			location.setValue(loc);
			
		// Every button starts white, and loadData replaces a colour only when a saved value is
		// non-empty.
		billtoColor = new ColorButton(Color.white, "Bill-To");
		shiptoColor = new ColorButton(Color.white, "Ship-To");
		orderColor = new ColorButton(Color.white, "Order");
		btstColor  = new ColorButton(Color.white, "Bill-To & Ship-To");
		
		isBidCheckBox = new EclipseCheckBox("orders_as_bids", "Create all new orders as bids");
		
		billtoColor.addActionListener(this);
		shiptoColor.addActionListener(this);
		orderColor.addActionListener(this);
		btstColor.addActionListener(this);
		
		InputPanel p = new InputPanel();
		p.add("Price Branch", priceBranch);		
		p.add("Ship Branch", shipBranch);
		p.add("Location", location);
		p.add("Sales Source", salesSource);
		p.add(isBidCheckBox);
		
		p.setBorder(BorderFactory.createTitledBorder("Initial Order Information"));
		
		InputPanel dfp = new InputPanel();
		dfp.add("Customer", defaultCustomerInp);
		dfp.setBorder(BorderFactory.createTitledBorder("Default Bill-To/Ship-To"));
		
		InputPanel ap = new InputPanel();
		ap.add("Use CONTROL-ALT", activationKeyCode); 
		ap.setBorder(BorderFactory.createTitledBorder("Activation Key Stroke"));
		
		JPanel temp = new JPanel(new BorderLayout());
		temp.add(ap, BorderLayout.NORTH);
		temp.add(p, BorderLayout.CENTER);
		temp.add(dfp, BorderLayout.SOUTH);
		
		add(temp, BorderLayout.NORTH);
		
		InputPanel ppp = new InputPanel();	
		ppp.add("", billtoColor);
		ppp.add("", shiptoColor);
		ppp.add("", btstColor);
		ppp.add("", orderColor);
		ppp.setBorder(BorderFactory.createTitledBorder("Highlighting"));
		
		JPanel p1 = new JPanel(new BorderLayout());		
		p1.add(ppp, BorderLayout.CENTER);
		p1.add(pp, BorderLayout.EAST);
		
		add(p1, BorderLayout.CENTER);
	}
	
	
	/**
	 * Encodes a checkbox state as "1" or "0", which loadData turns back into a boolean through
	 * Tools.uniBoolean.
	 */
	private String getBoolean(boolean b) {
		if (b) return "1";
		return "0";		
	}

	/**
	 * A colour of (255,128,0) becomes "255,128,0", which parseColor splits back on commas. The
	 * colour is null when the chooser dialog was cancelled, and then "" is stored, so the button
	 * reloads as white.
	 */
	private String getColor(ColorButton b) {		
		Color c = b.getImageIcon().getColor();
		if (c == null)
			return "";	
		return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	/**
	 * Keys here must match the ones loadData reads; the four default customer values are written
	 * as they are held, not read back from the input field.
	 */
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", priceBranch.getID());		
		param.addParameter("ship branch", shipBranch.getID());
		param.addParameter("location", location.getID());
		param.addParameter("sales source", salesSource.getID());
		param.addParameter("bt highlight", getColor(billtoColor));
		param.addParameter("st highlight", getColor(shiptoColor));
		param.addParameter("btst highlight", getColor(btstColor));
		param.addParameter("order highlight", getColor(orderColor));
		param.addParameter("show open orders", getBoolean(showOpenOrders.isSelected()));
		param.addParameter("show bids", getBoolean(showBids.isSelected()));
		param.addParameter("show lot bids", getBoolean(showLotBids.isSelected()));
		param.addParameter("show ar orders", getBoolean(showArOrders.isSelected()));
		param.addParameter("show will-call orders", getBoolean(showWillCall.isSelected()));
		param.addParameter("default BT", btId);
		param.addParameter("default BT name", btName);
		param.addParameter("default ST", stId);
		param.addParameter("default ST name", stName);
		param.addParameter("activation key", activationKeyCode.getID());
		param.addParameter("is bid on create", getBoolean(isBidCheckBox.isSelected()));
		
		return param;
	}
	
	/**
	 * The price branch is set before setShipBranch because that method falls back to the price
	 * branch value. setDefaultCustomer runs after the four customer values are loaded, so the
	 * customer field and the enabled state of the controls follow them.
	 */
	public void loadData(WidgetParameters param) {
	  location.setValue(param.getNonNullParamValue("location"));		
	  salesSource.setValue(param.getNonNullParamValue("sales source"));
	  String pb = param.getNonNullParamValue("branch");
	  String sb = param.getNonNullParamValue("ship branch");
	  priceBranch.setValue(pb);	
	  setShipBranch(sb, pb);
	  
	  String bt = param.getNonNullParamValue("bt highlight");	  
	  String st = param.getNonNullParamValue("st highlight");
	  String btst = param.getNonNullParamValue("btst highlight");
	  String ord = param.getNonNullParamValue("order highlight");
	  
	  // This value is only defaulted to "1" below and is not otherwise used in this method.
	  String useTerm = param.getNonNullParamValue("use terminal settings");
	  
	  btId = param.getNonNullParamValue("default BT");
	  btName = param.getNonNullParamValue("default BT name");
	  stId = param.getNonNullParamValue("default ST");
	  stName = param.getNonNullParamValue("default ST name");
	  
	  if (useTerm.equals(""))
		  useTerm = "1";
			  
	  if (!bt.equals(""))
		billtoColor.setColor(parseColor(bt));
	  if (!st.equals(""))
		shiptoColor.setColor(parseColor(st));	
	  if (!btst.equals(""))
		btstColor.setColor(parseColor(btst));	
	  if (!ord.equals(""))
		orderColor.setColor(parseColor(ord));	
	
	  showOpenOrders.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show open orders")));
	  showBids.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show bids")));
	  showLotBids.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show lot bids")));
	  showArOrders.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show ar orders")));
	  showWillCall.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show will-call orders")));
	  isBidCheckBox.setSelected(Tools.uniBoolean(param.getNonNullParamValue("is bid on create")));
	  
	  setDefaultCustomer();
	  
	  activationKeyCode.setValue(param.getNonNullParamValue("activation key"));
	  
	}

	/**
	 * A saved ship branch is used as given. When it is empty, the price branch is the default
	 * unless the terminal's TTY.DEFINE record gives one. For example, with sb "" and pb "01", a
	 * terminal field 9 of "05" gives "05", and an empty field 9 keeps "01". Field 1 of that record
	 * is consulted only when both field 9 and pb are empty.
	 */
	private void setShipBranch(String sb, String pb) {
		
		if (sb.equals("")) {
		  sb = pb;
		  
		  // with a terminal record, use the terminal's ship branch,
		  // or its price branch when no price branch is given.
		  String terminal_id = ClientResources.getTerminalID();
		  if (terminal_id != null && !terminal_id.isEmpty()) {			 
			  EDynArray terminalData = Tools.readRecord("TTY.DEFINE", terminal_id);
			  if (terminalData != null) {
					
					String branch = terminalData.toString(9); //branch
					if (branch.equals("") && pb.equals("")) 			
						branch = terminalData.toString(1); //price branch
					
					if (!branch.equals(""))
			        	sb = branch;				 
			  }
		  } 
		}
		
		shipBranch.setValue(sb);
	}
	
	/**
	 * Expects "r,g,b" as written by getColor; each comma field is converted with Tools.uniInt.
	 */
	private Color parseColor(String s) {		
		int r = Tools.uniInt(Tools.field(s, ",", 1));
		int g = Tools.uniInt(Tools.field(s, ",", 2));
		int b = Tools.uniInt(Tools.field(s, ",", 3));		
		return new Color(r, g, b);
	}
	
	/**
	 * A set default customer clears and disables every show checkbox and disables the highlight
	 * buttons. Clearing the customer enables them again but leaves the checkboxes unticked, so
	 * earlier selections are not restored.
	 */
	private void enableFields(boolean cEntered) {
		
		if (cEntered) {		
			showOpenOrders.setSelected(false);
			showBids.setSelected(false);
			showLotBids.setSelected(false);
			showArOrders.setSelected(false);
			showWillCall.setSelected(false);						
		}				
		
		showOpenOrders.setEnabled(!cEntered);
		showBids.setEnabled(!cEntered);
		showLotBids.setEnabled(!cEntered);
		showArOrders.setEnabled(!cEntered);	
		showWillCall.setEnabled(!cEntered);
		
		billtoColor.setEnabled(!cEntered);
		shiptoColor.setEnabled(!cEntered);
		orderColor.setEnabled(!cEntered);
		btstColor.setEnabled(!cEntered);
	}
	
	/**
	 * The Ship-To takes precedence over the Bill-To, and a missing name falls back to the ID so
	 * the field always shows some text. The customer field's resulting ID then decides which
	 * controls are enabled.
	 */
	private void setDefaultCustomer() {	 
		 
		if (!stId.equals("")) {
			if (stName.equals("")) stName = stId;
			defaultCustomerInp.setValue(stId, stName);  	
		} else if (!btId.equals("")) {
			 if (btName.equals("")) btName = btId;
			 defaultCustomerInp.setValue(btId, btName);
		} else {			
			defaultCustomerInp.setValue(""); 	
		}	
		
		boolean cEntered = !defaultCustomerInp.getID().equals("");
		enableFields(cEntered);
	}
	
	/* for color buttons */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof ColorButton) { 
			ColorButton c = (ColorButton)e.getSource();
			// JColorChooser returns null on Cancel, and that null becomes the button's colour,
			// which getColor saves as "".
			Color co = JColorChooser.showDialog(this, "Color for: " + c.getText(), c.getImageIcon().getColor());			
			c.setColor(co);						
		}
	}

	public void inputValueChanged(InputChangeEvent e) {
		
		if (e.getSource().equals(defaultCustomerInp)) {
			
			if (!e.getNewID().equals("")) {
				  
				// Field 7 of the entity record holds the customer type. Its second value must be
				// "1" for the customer to act as a Ship-To, and its first value is "1" when the
				// customer is also its own Bill-To.
				EDynArray rec = Tools.readRecord("ENTITY", e.getNewID());
				EDynArray type = rec.get(7);   // type
				EDynArray authBrch = rec.get(24, 1).raise(2);

				// An early return here skips the ID updates and the enableFields call at the end,
				// so the controls keep their previous state.
				if ( type == null || "".equals(type)) return;
				
				// A customer that is not a Ship-To can still be kept as a Bill-To only default,
				// but only if the user confirms. Answering No clears the field and all four IDs
				// and names.
				if (!rec.get(7, 2).toString().equals("1")) {

					int opt = EclipseOptionPane.showConfirmDialog("btOnly", null, "Customer is Bill-To Only. Do you want to Continue?", "Bill-To Only", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
								
				    if (opt != EclipseOptionPane.YES_OPTION) {
				        defaultCustomerInp.setValue("");
				        btId = "";
				        btName = "";
				        stId = "";
				        stName = "";
				    } else {
				    	btId = e.getNewID();
						btName = e.getNewDisplayString();
						stId = "";
						stName = "";
				    }					
				} else {
				
					stId = e.getNewID();
					stName = e.getNewDisplayString();
					if (rec.get(7, 1).toString().equals("1")) {
						btId = stId;				  	
						btName = stName;
					} else {
						// For a Ship-To with a separate Bill-To, the Bill-To ID comes from field
						// 10, and its name is read from that entity's own record.
						btId = rec.toString(10);
						EDynArray btRec = Tools.readRecord("ENTITY", btId, 9);
						btName = btRec.toString(1, 1, 1);
					}
				}
				
				 // stId is empty when the Bill-To-only path was taken, so this check runs only
				 // for a Ship-To.
				 if (!stId.equals("")) {	 
					   //if deleteFlag equals 1 then give the error to the user
				  	 EDynArray stIDAutoDelete = Tools.readRecord("ENTITY", stId, Entity.DELETE_FLAG);
					   if(stIDAutoDelete.equals("1"))
					   {
						   EclipseOptionPane.showErrorMessage("customerDeleteFlag", findContentPane(),
							"You cannot create an order for this customer.\nThe customer is marked as Auto-Delete in Customer Maintenance.");
						   // clearValue fires the change event, whose empty-ID branch clears the IDs and
						   // enables the show and highlight controls again.
						   defaultCustomerInp.clearValue();
						   return;
					   }
				}
				
				// Branch checks are skipped when the customer's authorised branch list contains
				// "ALL"; otherwise each non-empty branch is checked in turn.
				if (!priceBranch.getID().equals("") && authBrch.locate("ALL", 1) < 0) {			
					checkBranch(priceBranch);
				}
				if (!shipBranch.getID().equals("") && authBrch.locate("ALL", 1) < 0) {					
					checkBranch(shipBranch);
				}	
			
			} else {
				// An empty new ID clears every default customer value, which also lets the
				// auto-delete path above reset the panel through clearValue.
				defaultCustomerInp.setValue("");
				defaultCustomerInp.setID("");
				btId = "";
	    	    btName = "";
	    	    stId = "";
	    	    stName = "";
			}
			
			enableFields(!defaultCustomerInp.getID().equals(""));
			
		} else if ( (e.getSource().equals(priceBranch) || e.getSource().equals(shipBranch)) &&
				!defaultCustomerInp.getID().equals("")) {
			checkBranch((BranchInputField)e.getSource());
		}
		
	}
 
	/**
	 * Passes the customer ID and branch ID to ENTITY.BR.CHK.AUTH and reads the result from
	 * argument 2. A result of "0" shows an error and empties the branch. Any exception is only
	 * printed, and the branch then keeps its value.
	 */
	protected void checkBranch(BranchInputField branch) {
		EclipseSubroutine sub = new EclipseSubroutine("ENTITY.BR.CHK.AUTH", 3);
		try {
			sub.setArg(0, defaultCustomerInp.getID());
			sub.setArg(1, branch.getID());			
			sub.call();
			String selectOptions = sub.getArg(2);
			
			if (selectOptions.equals("0"))
 			{
 				EclipseOptionPane.showErrorMessage("customerNotActiveForBranch", findContentPane(), "Selected Customer not active for that Branch!");
 				branch.setValue("");
 			}
		} catch (Exception f) {
			f.printStackTrace();
		}
	}
	
    /**
     * Icon that fills the component, minus a 5-pixel margin on each side, with a single colour;
     * the colour is fixed once the icon is built.
     */
    private class ColorImage extends ImageIcon {

    private Color color;

    public ColorImage(Color c) {
        super();
        color = c;
    }

    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        	g.setColor(color);           //paint it
            g.fillRect(5, 5, c.getWidth() - 10, c.getHeight() - 10);
    }

    public Color getColor() {
        return color;
    }
	}
	
	/**
	 * Colour swatch button. setColor replaces the whole icon instead of changing its colour, so
	 * getImageIcon always returns the icon currently held in img.
	 */
	protected class ColorButton extends EButton {
		
		ColorImage img;
		
		public ColorButton(Color c, String text) {
			super("", text);		
			img = new ColorImage(c);
			setIcon(img);
		}
		
		public void setColor(Color c) {
			img = new ColorImage(c);
			setIcon(img);		
		}
		
		public ColorImage getImageIcon() {
			return img;
		}
		
		/**
		 * While disabled, the button shows no icon; enabling it restores the current img, so a
		 * colour set while disabled is shown again.
		 */
		public void setEnabled(boolean enabled) {
			    if (! enabled) {			        
			         setIcon(null);			         
			    }
			    else {
			        setIcon(img);			       
			    }
			    super.setEnabled(enabled);
			}

		public ImageIcon getDisabledIcon() {
		    return new ColorImage(Color.lightGray);
		}
	}
	

	/**
	 * Closing is refused while the price branch or location is empty, and focus moves to the first
	 * empty one, checked in that order.
	 */
	public boolean windowCloseAllowed(ContentPane contentPane) {
		if (priceBranch.getID().equals("")) {
			priceBranch.requestFocus();
			return false;
		}
		if (location.getID().equals("")) {
			location.requestFocus();
			return false;
		}

		return true;				
	}
}
