package com.obnedor.orderentry.ap;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel that shows address information in a read-only text area. The panel can have a titled border
 * using the title passed in on construction, and an edit button.
 *
 */
public class APEntryEditAddressPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private TextAreaInput addressTextArea;
	private JLabel alt;
	private JLabel starLabel;
	private TitledBorder titledBorder;
	private String title;
	private boolean has_edit_button;
	private EButton edit_button;
	private Entity cus;

  /** Default constructor */
	public APEntryEditAddressPanel() {
		this( null, null, null, null, null );
	}

	/**
	 * Constructor
	 * 
	 * @param title
	 *            A String to be used as the border title
	 */
	public APEntryEditAddressPanel(String title) {
		this( title, null, null, null, null );
	}

  /**
   * Constructor
   * 
   * @param cus
   *            The customer Entity to put its info on the text area
   */
  public APEntryEditAddressPanel(Entity cus) {
    this( null, cus, null, null, null );
  }
  
	/**
	 * Constructor
	 * 
	 * @param title
	 *            A String to be used as the border title
	 * @param cus
	 *            The customer Entity to put its info on the text area
	 */
	public APEntryEditAddressPanel(String title, Entity cus) {
		this( title, cus, null, null, null );
	}

	/**
	 * Constructor
	 * 
	 */
	public APEntryEditAddressPanel(Entity cus, EDynArray ap_ledger, EDynArray ap_ar) {
		this( null, cus, ap_ledger, ap_ar, null );
	}
	
	/**
	 * Adds an action listener with the given command to the edit button.
	 * @param cmd A <code>String</code> containing the action-command
	 * @param listener The <code>ActionListener</code> to add to the button
	 */
	public void addActionListener(String cmd, ActionListener listener) {
		edit_button.setActionCommand(cmd);
		edit_button.addActionListener(listener);
	}
	
	/**
	 * Constructor
	 * 
	 * @param title
	 *            A String to be used as the border title
	 * @param cus
	 *            The customer Entity to put its info on the text area
	 */
	public APEntryEditAddressPanel(String title, Entity cus, EDynArray ap_ledger, EDynArray ap_ar,
			ContentPane parent_pane) {
		if (title != null) {
			this.title = title;
			titledBorder = BorderFactory.createTitledBorder(title);
			titledBorder.setTitleJustification(TitledBorder.CENTER);
			setBorder(titledBorder);
		}

		this.cus = cus;
		alt = new JLabel(" ");
		alt.setForeground(Color.red);
		// The edit button stays hidden until the edit-key, generic-vendor and view-only checks
		// pass.
		edit_button = new EButton("", "Edit");
		edit_button.setMargin( new java.awt.Insets(0, 0, 0, 0) );
		edit_button.setVisible(false);
		edit_button.setActionCommand("Change Entity");
		// When the title is null, the field name becomes "null~name".
		addressTextArea = new TextAreaInput(title + "~name");
		addressTextArea.setEditable(false, 0);
		addressTextArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		((TextAreaInput.TextAreaEditor) addressTextArea.getEditor()).getTextAreaHolder().setBorder(
				BorderFactory.createEmptyBorder());
		((JScrollPane) ((TextAreaInput.TextAreaEditor) addressTextArea.getEditor()).getEditorComponent()).setBorder(
				BorderFactory.createEmptyBorder());

		JPanel leftColumn = new JPanel();
		leftColumn.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// star label
		starLabel = new JLabel(" ");
		starLabel.setText(" ");
		starLabel.setVerticalAlignment(SwingConstants.TOP);
		// The top padding matches the text area's inset plus margin, so each star sits level with
		// the text line it marks.
		starLabel.setBorder(BorderFactory.createEmptyBorder(addressTextArea.getTextArea().getInsets().top
				+ addressTextArea.getTextArea().getMargin().top, 0, 0, 0));
		starLabel.setFont(addressTextArea.getTextArea().getFont());
		leftColumn.add(starLabel, constraints);
		// text area
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.gridx += 1;
		constraints.fill = GridBagConstraints.BOTH;
		leftColumn.add(addressTextArea, constraints);

		// right column components
		JPanel rightColumn = new JPanel();
		rightColumn.setLayout(new GridLayout(4, 1));

		setLayout(new BorderLayout());
		rightColumn.add(alt);
		rightColumn.add(new JLabel(""));
		rightColumn.add(new JLabel(""));
		rightColumn.add(edit_button);

		// panel components
		setLayout(new BorderLayout());
		add(leftColumn, BorderLayout.CENTER);
		add(rightColumn, BorderLayout.EAST);

		// The control record is read once and then cached in StaticDataManager. A missing record
		// is cached as "" so it is not read again.
		Object value = StaticDataManager.getData("OE.DISP.ALT.ADDRESS");

		if (value == null) {
			value = Tools.readControlRecord("OE.DISP.ALT.ADDRESS");

			if (value == null) {
				value = "";
			}
			StaticDataManager.setData("OE.DISP.ALT.ADDRESS", value, true, false);
		}

		if (cus != null) {
			boolean gen_vdr = cus.getField(Entity.GEN_VDR_FLAG).toBoolean();
			
			// Editing requires the AP.GEN.VDR.INFO.EDIT key, a customer with the generic vendor
			// flag set, and a parent pane that is not view-only.
			if( Authorization.checkKey("AP.GEN.VDR.INFO.EDIT") && gen_vdr && (parent_pane != null) && !parent_pane.isViewOnly()) {
				edit_button.setVisible(true);
				setToolTipText("Double-click to edit " + title + " information.");
				has_edit_button = true;
			}
			
			if (ap_ledger != null) {
				setAddress(cus, ap_ledger);
			} else {
				setAddress(cus);
			}
		}
	}

	/**
	 * Sets the address from the address fields in the passed in Entity
	 * 
	 * @param cus
	 *            The Entity record from which to retrieve the address information
	 */
	public void setAddress(Entity cus) {
		setAddress(cus, false);
	}

	public Entity getCus() {
		return cus;
	}

	/**
	 * check_for_alt_billing is not read. The text is built on the event thread through
	 * EventThreadRunner.
	 */
	public void setAddress(final Entity cus, boolean check_for_alt_billing) {
		AbstractThreadSafeRunner runner = new AbstractThreadSafeRunner() {
			public void run() {
				StringBuffer addressString = new StringBuffer(100);

				addressString.append(cus.getField(Entity.NAME).toString());
				addressString.append('\n');

				EDynArray addr = cus.getField(Entity.ADDRESS);

				addressString.append(addr.toString(1, 1));
				addressString.append('\n');

				String tmp = addr.toString(1, 2);

				// A blank second address line is replaced with a single space, so the city line
				// always stays on the fourth row.
				addressString.append(tmp.equals("") ? " " : tmp);
				addressString.append('\n');
				addressString.append(cus.getField(Entity.CITY) + ", " + cus.getField(Entity.STATE) + "  "
						+ cus.getField(Entity.ZIP_CODE));

				addressTextArea.setDisplayString(addressString.toString());
				APEntryEditAddressPanel.this.cus = cus;
			}
		};

		EventThreadRunner.runMethod(runner);
	}

	/**
	 * Changes the border title
	 * 
	 * @param title
	 */
	public void setBorderTitle(String title) {
		// If the panel was built without a title, the titled border is created here.
		if (titledBorder == null) {
			titledBorder = BorderFactory.createTitledBorder(title);
			titledBorder.setTitleJustification(TitledBorder.CENTER);
		}
		titledBorder.setTitle(title);
		setBorder(titledBorder);
		if (has_edit_button) {
			setToolTipText( "Double-click to edit " + title + " information." );
		} else {
			setToolTipText(null);
		}
	}

	/**
	 * Clears any value in the text area and sets the alt label to be a blank space
	 */
	public void clear() {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			public void run() {
				addressTextArea.clearValue();
				alt.setText(" ");
			}
		});
	}

	/**
	 * Runs on the event thread. The cuss argument is ignored.
	 */
	public void setBTAddress(final Entity cus, final Entity cuss, final EDynArray ap_ledger,
			final EDynArray ap_ar, final ContentPane parent_pane) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			public void run() {
				setBTAddressImpl(cus, cuss, ap_ledger, ap_ar, parent_pane);
			}
		});
	}

	private void setBTAddressImpl(Entity cus, Entity cuss, EDynArray ap_ledger,
			EDynArray ap_ar, ContentPane parent_pane) {
		String name = "";
		String addr1 = "";
		String addr2 = "";
		String city = "";
		String state = "";
		String zip = "";
		String addl_name = "";
		boolean addl_add = false;
		boolean gen_vdr_ovrd = false;
		// Edit state is reset before every call, so the button is shown only when this call's
		// checks pass.
		has_edit_button = false;
		edit_button.setVisible(false);

		// A non-empty ship address on the ledger overrides the customer address. It is flagged
		// with a bold red star on the name line.
		if ((ap_ledger != null) && !ap_ledger.get(Ledger.SHIP_ADDRESS).equals("")) {
			name = ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 1).toString();
			addr1 = ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 2).toString();
			addr2 = ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 3).toString();
			city = ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 4).toString();
			state = ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 5).toString();
			zip = ap_ledger.get(Ledger.SHIP_ADDRESS).get(1, 6).toString();
			gen_vdr_ovrd = true;
		} else {
			name = cus.getField(Entity.NAME).toString(1, 1);
			addr1 = cus.getField(Entity.ADDRESS).toString(1, 1);
			addr2 = cus.getField(Entity.ADDRESS).toString(1, 2);
			state = cus.getField(Entity.STATE).toString();
			city = cus.getField(Entity.CITY).toString();
			zip = cus.getField(Entity.ZIP_CODE).toString();
			addl_name = cus.getField(Entity.ADDL_NAME).toString();
			// Values in subvalues 3 to 5 of the first address line count as extra address data and
			// put a star on the second line.
			addl_add = (cus.getField(Entity.ADDRESS).toBoolean(1, 1, 3)
					|| cus.getField(Entity.ADDRESS).toBoolean(1, 1, 4) || cus.getField(Entity.ADDRESS).toBoolean(
					1, 1, 5));
		}

		String star1 = "";

		if (!addl_name.toString().equals("")) {
			star1 = "<font color=red>*</font>";
		}

		String star2 = "";

		if (addl_add) {
			star2 = "<font color=red>*</font>";
		}
		
		if (gen_vdr_ovrd) {
			star1 = "<font color=red><b>*</b></font>";
		}

		starLabel.setText("<html>" + star1 + "<br>" + star2 + "</html>");

		StringBuffer addressString = new StringBuffer(100);

		addressString.append(name);
		addressString.append('\n');
		addressString.append(addr1);
		addressString.append('\n');
		addressString.append(addr2);
		addressString.append('\n');
		addressString.append(city);
		addressString.append(", ");
		addressString.append(state);
		addressString.append("  ");
		addressString.append(zip);

		addressTextArea.setDisplayString(addressString.toString());
		
		boolean gen_vdr = cus.getField(Entity.GEN_VDR_FLAG).toBoolean();
	    // ap_ar must not be null, because it is dereferenced without a check. Field 8, value 2 is
	    // compared to the exact text "0", so a value such as "0.00" still counts as a nonzero
	    // balance.
	    String ap_bal = ap_ar.get(8, 2).toString();
		
		// Unlike the constructor, this also needs a nonzero balance. When the key and flag checks
		// pass but the parent pane is view-only, the existing tooltip is not cleared.
		if (Authorization.checkKey("AP.GEN.VDR.INFO.EDIT") && gen_vdr && !ap_bal.equals("0")) {
				
			if((parent_pane != null) && !parent_pane.isViewOnly()) {
				edit_button.setVisible(true);
			    setToolTipText("Double-click to edit " + title + " information.");
			    has_edit_button = true;
			}
		} else {
			setToolTipText( null );
		}
	}

	/**
	 * Sets the address from the address fields in the passed entity's ledger record
	 * 
	 * @param cus
	 *            The Entity record. The name will be retrieved from this Entity record
	 * @param ap_ledger
	 *            The A/P ledger record from which to retrieve the address information
	 */
	public void setAddress(final Entity cus, final EDynArray ap_ledger) {
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			public void run() {
				setAddressImpl(cus, ap_ledger);
			}
		});
	}

	private void setAddressImpl(Entity cus, EDynArray ap_ledger) {
		EDynArray address = ap_ledger.get(Ledger.SHIP_ADDRESS);
		// A non-empty subvalue 6 holds an override ship-to name. It is shown with a blue *O*
		// marker.
		EDynArray st_name = address.get(1, 1, 6);
		boolean addl_nm = false;

		if (st_name.equals("")) {
			if (!cus.getField(Entity.ADDL_NAME).toString().equals("")) {
				addl_nm = true;
			} else {
				addl_nm = false;
			}
			st_name = cus.getField(Entity.NAME);
		} else {
			// After the raise, several values mean several names, and that puts a star beside the
			// name.
			st_name = st_name.raise(2);

			int name_ct = st_name.dcount(1);

			// Only the first name is shown, padded to 35 characters.
			st_name = new EDynArray(Tools.padLeft(st_name.toString(1, 1), ' ', 35));
			alt.setForeground(UIManager.getColor("blueText"));
			alt.setText("*O*");
			addl_nm = (name_ct > 1);
		}

		// Using &nbsp; keeps each HTML line at full height even when no star is shown, so the two
		// stars keep their positions.
		String star1 = "&nbsp;";

		if (address.toBoolean(1,1,7)) {
			star1 = "<font color=\"red\">*</font>";
		}

		String star2 = "&nbsp;";

		if (addl_nm) {
			star2 = "<font color=\"red\">*</font>";
		}

		starLabel.setText("<html>" + star1 + "<br>" + star2 + "</html>");

		StringBuffer addressString = new StringBuffer(100);

		addressString.append(st_name.toString());
		addressString.append('\n');
		addressString.append(address.toString(1, 1, 1));
		addressString.append('\n');
		addressString.append(address.toString(1, 1, 2));
		addressString.append('\n');
		// When subvalue 4 of the ship address is empty, the last line is subvalue 3 followed by
		// the zip. Otherwise it reads "4, 5  zip".
		if (address.equals(1,1,4, "")) {
			addressString.append(address.toString(1,1,3) + " " + ap_ledger.get(Ledger.SHIPTO_ZIP));
		} else {
			addressString.append(address.toString(1,1,4) + ", " + address.toString(1,1,5)
					+ "  " + ap_ledger.get(Ledger.SHIPTO_ZIP));
		}
		addressTextArea.setDisplayString(addressString.toString());
		this.cus = cus;
	}
}
