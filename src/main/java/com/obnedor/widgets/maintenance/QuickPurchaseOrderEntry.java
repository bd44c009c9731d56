package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.VendorValidation;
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

/**
 * Class to set parameters for the quick purchase order entry widget.
 */
public class QuickPurchaseOrderEntry extends AbstractWidgetParamPanel 
implements ActionListener, InputChangeListener {
	private static final long serialVersionUID = -4043067981521532538L;

	protected BranchInputField priceBranch;
	protected BranchInputField shipBranch;
	
	protected ColorButton payToColor;
	protected ColorButton shipFromColor;
	protected ColorButton orderColor;
	protected ColorButton ptsfColor;
	
	protected InputField defaultVendorInp; 
	
	protected EclipseCheckBox showOpenOrders;
	protected EclipseCheckBox showBids;
	protected EclipseCheckBox showApOrders;
	protected EclipseCheckBox showVendorShp;

	protected InputField activationKeyCode;
	
	protected EclipseCheckBox isBidCheckBox;
	
	protected String ptId;
	protected String ptName;
	protected String sfId;
	protected String sfName;
	
	
	/**
	 * Constructs a QuickPurchaseOrderEntry Panel.
	 */
	public QuickPurchaseOrderEntry() {
		super();
		setLayout(new BorderLayout());

		activationKeyCode = new InputField("act", 
				new DataValidation(",F1,F2,F3,F4,F5,F6,F7,F8"), -1, true);
		
		defaultVendorInp = new InputField("dfVendor", 
				new VendorValidation(), -1, true);
		defaultVendorInp.addInputChangeListener(this);
		
		showOpenOrders = new EclipseCheckBox("Open Orders", "Open Purchase Orders");
		showBids = new EclipseCheckBox("Bids", "Bids");
		showApOrders = new EclipseCheckBox("Unreconciled Receivers", "Unreconciled Receivers");
		showVendorShp = new EclipseCheckBox("Vendor Shipments", "Vendor Shipments");
		
		InputPanel pp = new InputPanel();
		pp.add(showOpenOrders);
		pp.add(showBids);
		pp.add(showApOrders);
		pp.add(showVendorShp);
		pp.setBorder(BorderFactory.createTitledBorder("Show Orders"));
		
		priceBranch = new BranchInputField("branch", 10, 4, false, false);
		String branchValue = TTYData.getField(1).toString();
		priceBranch.setValue(branchValue);
		priceBranch.addInputChangeListener(this);
		
		shipBranch = new BranchInputField("branch", 10, 15, false, true);
		String shipBranchValue = TTYData.getField(9).toString();
		// The ship branch field is first given the price branch; setShipBranch below then replaces
		// it with field 9 of the terminal data when that is set.
		shipBranch.setValue(branchValue);
		shipBranch.addInputChangeListener(this);
		// Must run after shipBranch exists and its listener is attached, since it sets the field's
		// value.
		setShipBranch(shipBranchValue, branchValue);
		
		payToColor = new ColorButton(Color.white, "Pay-To");
		shipFromColor = new ColorButton(Color.white, "Ship-From");
		orderColor = new ColorButton(Color.white, "Order");
		ptsfColor = new ColorButton(Color.white, "Pay-To & Ship-From");
		
		isBidCheckBox = new EclipseCheckBox("orders_as_bids", "Create all new purchase orders as bids");
		
		payToColor.addActionListener(this);
		shipFromColor.addActionListener(this);
		orderColor.addActionListener(this);
		ptsfColor.addActionListener(this);
		
		// Initial Order Information 

		InputPanel p = new InputPanel();
		p.add("Price Branch", priceBranch);
		p.add("Receive Branch", shipBranch);
		p.add(isBidCheckBox);
		
		p.setBorder(BorderFactory.createTitledBorder("Initial Order Information"));

		
		// Default Pay-To/Ship-From

		InputPanel dfp = new InputPanel();
		dfp.add("Vendor", defaultVendorInp);
		dfp.setBorder(
			BorderFactory.createTitledBorder("Default Pay-To/Ship-From"));
		
		// Activation Key Stroke
		
		InputPanel ap = new InputPanel();
		ap.add("Use CONTROL-ALT", activationKeyCode);
		ap.setBorder(
			BorderFactory.createTitledBorder("Activation Key Stroke"));

		JPanel temp = new JPanel(new BorderLayout());
		temp.add(ap, BorderLayout.NORTH);
		temp.add(p, BorderLayout.CENTER);
		temp.add(dfp, BorderLayout.SOUTH);
		
		add(temp, BorderLayout.NORTH);

		
		// Highlighting

		InputPanel ppp = new InputPanel();
		ppp.add("", payToColor);
		ppp.add("", shipFromColor);
		ppp.add("", ptsfColor);
		ppp.add("", orderColor);
		ppp.setBorder(BorderFactory.createTitledBorder("Highlighting"));
		
		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(ppp, BorderLayout.CENTER);
		p1.add(pp, BorderLayout.EAST);
		
		add(p1, BorderLayout.CENTER);
	}
	
	/**
	 * Converts a java boolean to the Eclipse value for a boolean.
	 * @param b the java boolean.
	 * @return the Eclipse value for a boolean (1 or 0).
	 */
	private String getBoolean(boolean b) {
		if (b)
			return "1";
		else
			return "0";
	}
	
	/**
	 * Populates a WidgetParameters object with the parameter values that were
	 * set on this widget. 
	 * @see AbstractWidgetParamPanel#getParameters()
	 */
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch" , priceBranch.getID());
		param.addParameter("ship branch" , shipBranch.getID());

		param.addParameter("pt highlight" , getColor(payToColor));
		param.addParameter("sf highlight" , getColor(shipFromColor));
		param.addParameter("ptsf highlight" , getColor(ptsfColor));
		param.addParameter("order highlight" , getColor(orderColor));

		param.addParameter("show open orders" , getBoolean(showOpenOrders.isSelected()));
		param.addParameter("show bids" , getBoolean(showBids.isSelected()));
		param.addParameter("show ap orders" , getBoolean(showApOrders.isSelected()));
		param.addParameter("show vendor shipments" , getBoolean(showVendorShp.isSelected()));

		param.addParameter("default PT" , ptId);
		param.addParameter("default PT name", ptName);
		
		param.addParameter("default SF" , sfId);
		param.addParameter("default SF name", sfName);
		
		param.addParameter("activation key" , activationKeyCode.getID());
		
		param.addParameter("is bid on create", getBoolean(isBidCheckBox.isSelected()));
		
		return param;	
	}
	
	/**
	 * Get the String value of the color shown on a color button.
	 * @param b the color button
	 * @return the color as "red,green,blue", or an empty String if none is set.
	 */
	private String getColor(ColorButton b) {
		// A button built from a null color, as loadData and actionPerformed can produce, yields an
		// empty String here rather than "0,0,0".
		Color c = b.getImageIcon().getColor();
		if (c == null)
			return "";
		else
			return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}
	
	/**
	 * Populates the field values on this panel from the WidgetParameters object 
	 * passed in.
	 * @see AbstractWidgetParamPanel#loadData(
	 * 	com.obnedor.widgets.files.WidgetParameters)
	 */
	public void loadData(WidgetParameters param) {
		String pb = param.getNonNullParamValue("branch");
		String sb = param.getNonNullParamValue("ship branch");
		priceBranch.setValue(pb);
		setShipBranch(sb, pb);

		String pt = param.getNonNullParamValue("pt highlight");
		String sf = param.getNonNullParamValue("sf highlight");
		String ptsf = param.getNonNullParamValue("ptsf highlight");
		String ord = param.getNonNullParamValue("order highlight");
		//a missing setting defaults to using the terminal settings
		String useTerm = param.getNonNullParamValue("use terminal settings");
		
		ptId = param.getNonNullParamValue("default PT");
		ptName = param.getNonNullParamValue("default PT name");
		sfId = param.getNonNullParamValue("default SF");
		sfName = param.getNonNullParamValue("default SF name");

		
		
		// The terminal-settings flag defaults to "1" when absent; it is read here but not stored
		// on the panel or written by getParameters.
		if (useTerm.equals(""))
			useTerm = "1";

		// Colors absent from the parameters leave the buttons at their current color, white for a
		// new panel.
		if (!pt.equals(""))
			payToColor.setColor(parseColor(pt));
		if (!sf.equals(""))
			shipFromColor.setColor(parseColor(sf));
		if (!ptsf.equals(""))
			ptsfColor.setColor(parseColor(ptsf));
		if (!ord.equals(""))
			orderColor.setColor(parseColor(ord));
		
		showOpenOrders.setSelected(
			Tools.uniBoolean(param.getNonNullParamValue("show open orders")));
		showBids.setSelected(
			Tools.uniBoolean(param.getNonNullParamValue("show bids")));
		showApOrders.setSelected(
			Tools.uniBoolean(param.getNonNullParamValue("show ap orders")));
		showVendorShp.setSelected(
			Tools.uniBoolean(param.getNonNullParamValue("show vendor shipments")));
		isBidCheckBox.setSelected(
			Tools.uniBoolean(param.getNonNullParamValue("is bid on create")));
			
		// Must run after ptId, ptName, sfId and sfName are loaded above, because it picks which
		// vendor to show from them; it may also clear and disable the Show Orders boxes loaded
		// just before it.
		setDefaultVendor();
	
		activationKeyCode.setValue(
			param.getNonNullParamValue("activation key"));
		
		
	}
	
	/**
	 * Sets the receive branch. When none is given, falls back to the price
	 * branch or the branch of the terminal record.
	 * @param sb the receive branch
	 * @param pb the price branch
	 */
	private void setShipBranch(String sb, String pb) {
		// An empty receive branch falls back to the price branch; with a terminal record, its
		// field 9 wins, and field 1 is used only when both field 9 and the price branch are empty.
		if (sb.equals("")) {
			sb = pb;
			String terminal_id = ClientResources.getTerminalID();
			
			if ((terminal_id != null) && (!terminal_id.isEmpty())) {
				//take the branch from the terminal record
				EDynArray terminalData = Tools.readRecord("TTY.DEFINE", terminal_id);
				if (terminalData != null) {
					String branch = terminalData.toString(9);
					if (branch.equals("") && pb.equals(""))
						branch = terminalData.toString(1);
					if (!branch.equals(""))
						sb = branch;
				}
			} 
		}
		
		shipBranch.setValue(sb);
	}
	
	/**
	 * Converts the String value of a RGB color into a Color object.
	 * @param s the String representation of an RGB color.
	 * @return the RGB color.
	 */
	private Color parseColor(String s) {
		// Expects "red,green,blue" text as written by getColor, e.g. "255,128,0" gives
		// Color(255,128,0); each component must lie in 0..255 or the Color constructor throws.
		int r = Tools.uniInt(Tools.field(s, ",", 1));
		int g = Tools.uniInt(Tools.field(s, ",", 2));
		int b = Tools.uniInt(Tools.field(s, ",", 3));
		return new Color(r, g, b);
	}
	
	/**
	 * Disables and enables the fields based on if a default Pay-To/Ship-From has
	 *  been set.
	 * @param cEntered if the default PT/SF vendor has been set.
	 */
	private void enableFields(boolean cEntered) {
		// With a default vendor the order lists and highlights do not apply, so boxes are cleared
		// as well as disabled and the buttons lose their color icon.
		if (cEntered) {
			showOpenOrders.setSelected(false);
			showBids.setSelected(false);
			showApOrders.setSelected(false);
			showVendorShp.setSelected(false);
		}

		showOpenOrders.setEnabled(!cEntered);
		showBids.setEnabled(!cEntered);
		showApOrders.setEnabled(!cEntered);
		showVendorShp.setEnabled(!cEntered);
	
		payToColor.setEnabled(!cEntered);
		shipFromColor.setEnabled(!cEntered);
		orderColor.setEnabled(!cEntered);
		ptsfColor.setEnabled(!cEntered);
	}
	
	/**
	 * Shows the stored default Ship-From, or else Pay-To, vendor in the
	 * vendor field and enables the other fields accordingly.
	 */
	private void setDefaultVendor() {
		// Ship-From takes precedence over Pay-To; a missing name falls back to the ID so the field
		// never shows a blank label for a set vendor.
		if (!sfId.equals("")) {
			if (sfName.equals("")) {
				sfName = sfId;
			}
			defaultVendorInp.setValue(sfId, sfName);
		} else if (!ptId.equals("")) {
			if (ptName.equals("")) {
				ptName = ptId;	
			}
			defaultVendorInp.setValue(ptId, ptName);
		} else {
			defaultVendorInp.setValue("");
		}
			
		boolean cEntered = !defaultVendorInp.getID().equals("");
		enableFields(cEntered);
		
	}
	
		
	/**
	 * Creates a color chooser dialog.
	 * @see java.awt.event.ActionListener#actionPerformed(
	 * 	java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof ColorButton) {
			ColorButton c = (ColorButton)e.getSource();
			// A cancelled chooser returns null, which leaves the button with no color; getColor
			// then stores it as an empty String.
			Color co = JColorChooser.showDialog(this, "Color for: "+c.getText(), c.getImageIcon().getColor());
			c.setColor(co);
		}
	}
	
	/**
	 * Handles input changes on the default vendor field.  When a vendor has
	 * been set, make the proper corrections on other fields and check if the 
	 * vendor is available for the selected branch(es).
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(
	 * 	com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(defaultVendorInp)) {
			if (!e.getNewID().equals("")) {
				EDynArray rec = Tools.readRecord("ENTITY", e.getNewID());
				
				EDynArray type = rec.get(7);
				// Field 24 lists authorized branches; when it holds "ALL" no branch check is made.
				EDynArray authBrch = rec.get(24, 1).raise(2);
				// Records with no field 7 are ignored, leaving the previously stored vendor IDs
				// unchanged.
				if (type == null || "".equals(type.toString()))
					return;
				
				// Value 6 of field 7 marks a Ship-From vendor; otherwise the vendor is Pay-To only
				// and needs confirmation. Option 5 and result 6 are the confirm dialog's codes as
				// used here.
				if (!rec.get(7,6).toString().equals("1")) {
					int opt = EclipseOptionPane.showConfirmDialog(
							"ptOnly", // option name
							null, // parent
							"Vendor is Pay-To Only. Do you want to Continue?", // text
							"Pay-To Only", // title
							5, // option
							3);

					if (opt != EclipseOptionPane.YES_OPTION) {
						defaultVendorInp.setValue("");
					} else {
						ptId = e.getNewID();
						ptName = e.getNewDisplayString();
						sfId = "";
						sfName = "";
					}
				} else {
					sfId = e.getNewID();
					sfName = e.getNewDisplayString();
					// Value 5 of field 7 set means the vendor pays for itself; otherwise the
					// Pay-To comes from field 11 and its name from that record's field 9.
					if (rec.get(7,5).toString().equals("1")) {
						ptId = sfId;
						ptName = sfName;
					} else {
						ptId = rec.toString(11);
				        EDynArray rtRec = Tools.readRecord("ENTITY", ptId, 9);
		        		ptName = rtRec.toString(1, 1, 1);
					}
				}
				
				// The No Order Entry and Auto-Delete checks apply only to a Ship-From vendor; a
				// confirmed Pay-To-only vendor skips them.
				if (!sfId.equals("")) {
					EDynArray sfIDEntity = Tools.readRecord("ENTITY", sfId);
					if (Tools.uniBoolean(sfIDEntity.get(23, 5))) {
						EclipseOptionPane.showErrorMessage("vendorNoOrders", findContentPane(), 
						"No order entry allowed for this vendor.\nThe vendor is marked as No Order Entry in Vendor Maintenance.");
						defaultVendorInp.clearValue();
						return;
					}
					if (Tools.uniBoolean(sfIDEntity.get(Entity.DELETE_FLAG))) {
						EclipseOptionPane.showErrorMessage("vendorDeleteFlag", findContentPane(), 
						"You cannot create an order for this vendor.\nThe vendor is marked as Auto-Delete in Vendor Maintenance.");
						defaultVendorInp.clearValue();
						return;
					}
				}
				
				// Branch checks run after the vendor is accepted so the subroutine sees the new
				// vendor ID.
				if (!priceBranch.getID().equals("") && authBrch.locate("ALL", 1) < 0)
						checkBranch(priceBranch);
				
				if (!shipBranch.getID().equals("") && authBrch.locate("ALL", 1) < 0)
						checkBranch(shipBranch);
			} else {
				defaultVendorInp.setValue("");
				defaultVendorInp.setID("");
				ptId = "";
				ptName = "";
				sfId = "";
				sfName = "";
			}
			// Re-evaluated from the field rather than the event because the steps above may have
			// cleared it.
			enableFields(!defaultVendorInp.getID().equals(""));
		} else if ((e.getSource().equals(priceBranch) || e.getSource().equals(shipBranch))
				&& !defaultVendorInp.getID().equals("")) {
			// Changing a branch re-checks it only while a default vendor is set.
			checkBranch((BranchInputField)e.getSource());
		}
	}
	
	/**
	 * Checks if the vendor entered can be used for the branch selection.
	 */
	protected void checkBranch(BranchInputField branch) {
		// Argument 0 is the vendor, 1 the branch; a returned "0" in argument 2 clears the branch.
		// Failures are only logged and leave the branch in place.
		EclipseSubroutine sub = 
			new EclipseSubroutine("ENTITY.BR.CHK.AUTH", 3);
		try {
			sub.setArg(0, defaultVendorInp.getID());
			sub.setArg(1, branch.getID());
			sub.call();
			String selectOptions = sub.getArg(2);
			if (selectOptions.equals("0")) {
				EclipseOptionPane.showErrorMessage("vendorNotActiveForBranch", findContentPane(), 
				    "Selected Vendor not active for that Branch!");
				branch.setValue("");
			}

		} catch (Exception f) {
			f.printStackTrace();
		}		
	}
	
	/**
	 * Check if field is entered correctly.
	 */
	public boolean windowCloseAllowed(ContentPane contentPane) {
		boolean ok = true;
		
		// Only the price branch is required; closing is refused silently, with focus moved to the
		// field.
		if (priceBranch.getID().equals("")) {
			priceBranch.requestFocus();
			ok = false;
		}
		return ok;
	}

		
	/**
	 * Converts a RGB color into an ImageIcon.
	 */
	private class ColorImage extends ImageIcon {
		private Color color;
		
		/**
		 * Constructs a ColorImage with a RGB color.
		 * @param c color to set the image.
		 */
		public ColorImage(Color c) {
			color = c;
		}
		
		/**
		 * Accesses the Graphic context for the Component to paint the Color
		 * object on the graphics.
		 * @see javax.swing.Icon#paintIcon(
		 * 	java.awt.Component, java.awt.Graphics, int, int)
		 */
		public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(color);
			// Painted with a 5-pixel inset on each side of the owning component, not the icon's
			// own size.
			g.fillRect(5, 5, c.getWidth()-10, c.getHeight()-10);
		}
		
		/**
		 * Returns the Color set to the image.
		 * @return the color set to the image.
		 */
		public Color getColor() {
			return color;
		}
	}

	/**
	 * Displays the color on a button.
	 */
	protected class ColorButton extends EButton {
		ColorImage img;
		
		/**
		 * Constructs a ColorButton.
		 * @param c the initial color to display on the button.
		 * @param text the display name of the button.
		 */
		public ColorButton(Color c, String text) {
			super("", text);
			img=new ColorImage(c);
			setIcon(img);
		}
		
		/**
		 * Sets the color of the button.
		 * @param c the Color to set the button.
		 */
		public void setColor(Color c) {
			// A new image replaces the old one so getImageIcon and getColor report the latest
			// color.
			img=new ColorImage(c);
			setIcon(img);
		}
		
		/**
		 * Returns the color image of the button.
		 * @return the color image of the button.
		 */
		public ColorImage getImageIcon() {
			return img;
		}
		
		/**
		 * Set the status of the button.  Disables the icon if not enabled.
		 * @see javax.swing.AbstractButton#setEnabled(boolean)
		 */
		public void setEnabled(boolean enabled) {
			if(!enabled) {
				// A disabled button shows no color icon, so getDisabledIcon's light gray stands
				// in.
				setIcon(null);
			} else {
				setIcon(img);
			}
			super.setEnabled(enabled);
		}
		
		/**
		 * Returns the disabled icon.  Paints the color on a panel.
		 * @see javax.swing.AbstractButton#getDisabledIcon()
		 */
		public ImageIcon getDisabledIcon() {
			return new ColorImage(Color.lightGray);
		}
	}	

}
