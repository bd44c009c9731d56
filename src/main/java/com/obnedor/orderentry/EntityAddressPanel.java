/*
 * Shows an entity's name and address as read-only text in a Swing panel, with an optional centred
 * border title, two star markers on the left, an indicator label on the right and an optional Edit
 * button. The text can be built from three sources: an Entity record (setAddress(Entity,
 * boolean)), a ledger's ship-to address (setAddress(Entity, Ledger) then setAddressImpl), or a
 * resolved bill-to address (setBTAddress, AddressDetails, then setBTAddressImpl). Each path looks
 * up a missing country through the ZIP record and then maps it through the VALID.COUNTRIES control
 * record. Whether alternate addresses are shown comes from the OE.DISP.ALT.ADDRESS setting, which
 * the constructor caches in StaticDataManager before setDisplayAltAddress reads it. Display
 * changes are handed to EventThreadRunner, and the text area queues its own text updates through
 * EclipseThreadWorker.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class EntityAddressPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private	AddressTextArea	addressTextArea;	// Entity Address Text Area
	private	JLabel				alt;				// Alternate Address Label
	/**
	 * Paints up to two stars beside the first two text lines; which stars show is set by the
	 * address setters.
	 */
	private	StarLabel			starLabel;
	private	TitledBorder	t;					// Panel Border Title
	private	String			title;			// Panel Title
	/**
	 * Order mode last used to compute displayAltAddress; AddressDetails compares it with the next
	 * order's mode to decide whether to recompute.
	 */
	private	String			mode;
	/**
	 * Chosen from the cached OE.DISP.ALT.ADDRESS value by setDisplayAltAddress, and false whenever
	 * that method gets a null order.
	 */
	private	boolean			displayAltAddress;
	/**
	 * Set once the Edit button has been made visible; setBorderTitle uses it to decide whether to
	 * refresh the tooltip.
	 */
	private	boolean			has_edit_button;
	private boolean			allowEdit;
	private	EButton 			edit_button;
	/**
	 * Entity most recently displayed, returned by getCus; replaced at the end of each setAddress
	 * run.
	 */
	private	Entity			cus;
	/**
	 * Read once per panel; a country value found in its second attribute is replaced by the value
	 * at the same position in its first attribute.
	 */
	private	EDynArray		countries = Tools.readControlRecord("VALID.COUNTRIES");
	/**
	 * When true, every address path writes only the name, and the Edit button and right column are
	 * left out.
	 */
	private	boolean			noInsertAddress;

	/**
	 * All shorter constructors end in the five-argument constructor, passing null for any missing
	 * title, entity or ledger, and false for both the edit and no-insert flags.
	 */
	public EntityAddressPanel()
	{
		this(null, null, null, false);
	}

	public EntityAddressPanel(String title)
	{
		this(title, null, null, false);
	}

	public EntityAddressPanel(String title, boolean allowEdit)
	{
		this(title, null, null, allowEdit);
	}

	public EntityAddressPanel(Entity cus)
	{
		this(null, cus, null, false);
	}

	public EntityAddressPanel(String title, Entity cus)
	{
		this(title, cus, null, false);
	}

	public EntityAddressPanel(Entity cus, Ledger led_rec)
	{
		this(null, cus, led_rec, false);
	}

	public void addActionListener(String cmd, ActionListener listener)
	{
		// The listener is attached whenever the title is "Ship To" or editing is allowed, even
		// while the button is still hidden; the button always exists because every constructor
		// creates it.
		if ("Ship To".equals(title) || allowEdit)
		{
			edit_button.setActionCommand(cmd);
			edit_button.addActionListener(listener);
		}
	}

	public EntityAddressPanel(String title, Entity cus, Ledger led_rec, boolean allowEdit_)
	{
		this(title, cus, led_rec, allowEdit_, false);
	}

	/*****************************************************************************************************************/
	/* Build the panel layout and show the initial address															 */
	/*****************************************************************************************************************/
	public EntityAddressPanel(String title, Entity cus, Ledger led_rec, boolean allowEdit_, boolean noInsertAddress)
	{
		// Border title - set & draw border
		allowEdit = allowEdit_;
		// Stored before the layout is built, because both the Edit button's visibility and the
		// right column depend on it.
		this.noInsertAddress = noInsertAddress;
		// With a null title no border is created, and the help id below becomes "null~name" by
		// string concatenation.
		if (title != null)
		{
			this.title = title;
			t = BorderFactory.createTitledBorder(title);
			t.setTitleJustification(TitledBorder.CENTER);
			setBorder(t);
		}
		this.cus = cus;

		// Alternate address label
		alt = new JLabel(" ");
		// Red by default; setAddressImpl later switches it to the look-and-feel "blueText" colour
		// for its "*O*" marker.
		alt.setForeground(Color.red);

		// Edit button, hidden until editing is allowed
		edit_button = new EButton("", "Edit");
		edit_button.setMargin(new Insets(0, 0, 0, 0));
		edit_button.setVisible(false);
		// Default command; addActionListener replaces it with the caller's command.
		edit_button.setActionCommand("Change Entity");

		// Read-only address text area with a cut/copy/paste popup menu
		addressTextArea = new AddressTextArea((title + "~name"), 0, 25, false, false);
		addressTextArea.addPopupMenu();
		addressTextArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		has_edit_button = false;
		// Editing is offered for a "Ship To" or "Receive From" panel whose ledger is not
		// view-only, or whenever allowEdit_ is set; the tooltip is set even when noInsertAddress
		// keeps the button hidden.
		if ((("Ship To".equals(title) || "Receive From".equals(title)) && 
				(led_rec != null && !led_rec.isViewOnly())) || allowEdit_)
		{
			// If no insert address, don't allow editing the address
			if (!this.noInsertAddress)
			{
				edit_button.setVisible(true);
				has_edit_button = true;
			}
			setToolTipText("Double-click to edit " + title + " information.");
		}

		setLayout(new BorderLayout());

		// Left column: star indicators, address text and edit button
		JPanel leftColumn = new JPanel();
		leftColumn.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridheight = 1;
		c.gridwidth = 1;
		// The star column fills only vertically and gets no extra width, so its width stays at the
		// preferred width of its "*" text.
		c.fill = GridBagConstraints.VERTICAL;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0;
		c.weighty = 0;

		starLabel = new StarLabel();
		starLabel.setForeground(Color.RED);
		starLabel.setVerticalAlignment(SwingConstants.TOP);
		starLabel.setBorder(BorderFactory.createEmptyBorder(addressTextArea.getInsets().top + addressTextArea.getMargin().top, 0, 0, 0));

		// Star indicators line up with the first text line of the address
		leftColumn.add(starLabel, c);
		
		// The text area takes the spare width and all spare height and fills both ways, so it
		// grows with the panel.
		c.weightx = 0.5;
		c.weighty = 1;
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.BOTH;

			leftColumn.add(addressTextArea, c);
		// The left column sits in CENTER so it takes whatever space the right column leaves.
		add(leftColumn, BorderLayout.CENTER);

		// Right column - alternate address label
		if (!this.noInsertAddress)
		{
			// The button row below the text gets no extra height, so the text area keeps all
			// vertical growth.
			c.weighty = 0;
			if ("Ship To".equals(title) || allowEdit_)
			{
				// The button goes in the row under the text area, in the same column, at its
				// natural size, anchored to the top left.
				c.gridy = c.gridy + 1;
				c.fill = GridBagConstraints.NONE;
				leftColumn.add(edit_button, c);
			}

			JPanel rightColumn = new JPanel();
			// Four fixed rows for two labels, so the indicator label takes the top quarter of the
			// panel height and the rest stays empty.
			rightColumn.setLayout(new GridLayout(4, 1));
			rightColumn.add(alt);
			rightColumn.add(new JLabel(""));
			add(rightColumn, BorderLayout.EAST);
		}

		// Cache the alternate address display setting
		Object value = StaticDataManager.getData("OE.DISP.ALT.ADDRESS");
		if (value == null)
		{
			value = Tools.readControlRecord("OE.DISP.ALT.ADDRESS");
			if (value == null)
				value = "";
			StaticDataManager.setData("OE.DISP.ALT.ADDRESS", value, true, false);
		}
		// Must run after the cache step, because setDisplayAltAddress reads the cached value; with
		// no ledger the alternate display stays off, and the address setter below is chosen by
		// whether a ledger was given.
		setDisplayAltAddress(led_rec);
		
		//-------------
		// Set address
		//-------------
		if (cus != null)
			if (led_rec != null)
				setAddress(cus, led_rec);
			else
				setAddress(cus);
	}

	public void setDisplayAltAddress(Ledger order)
	{
		// The mode is captured on every call that has an order. A call with a null order turns
		// the alternate display off.
		if (order != null)
		{
			// The setting is a dynamic array. Mode "T" reads its second value and any other mode
			// its first; for example, values 1 then 0 give true for a non-T order and false for a
			// T order.
			EDynArray altAddr = new EDynArray(StaticDataManager.getData("OE.DISP.ALT.ADDRESS"));
			mode = order.getMode();
			if (mode.equals("T"))
				displayAltAddress = altAddr.toBoolean(1, 1, 2);
			else
				displayAltAddress = altAddr.toBoolean(1, 1, 1);
		}
		else
		{
			displayAltAddress = false;
		}
	}

	/*****************************************************************************************************************/
	/* Set the entity address from an Entity record																	 */
	/*****************************************************************************************************************/
	public void setAddress(Entity cus)
	{
		setAddress(cus, false);
	}

	public Entity getCus()
	{
		return (cus);
	}

	/**
	 * With check_for_alt_billing false, as in the one-argument overload and the constructor, the
	 * entity's own NAME and ADDRESS are always used.
	 */
	public void setAddress(final Entity cus, final boolean check_for_alt_billing)
	{
		AbstractThreadSafeRunner r = new AbstractThreadSafeRunner()
		{
			public void run()
			{
				// The alternate bill-to branch needs all three: the caller's flag, a non-empty
				// ALT_BT_NAME and displayAltAddress.
				StringBuffer addressString = new StringBuffer(100);
				
				// Use the alternate bill-to address when requested and enabled
				if ((check_for_alt_billing) && (!(cus.getField(Entity.ALT_BT_NAME).equals(""))) && (displayAltAddress))
				{
					addressString.append(cus.getField(Entity.ALT_BT_NAME).toString());
					addressString.append('\n');
					// Only this branch writes the label; the other branch leaves whatever text it
					// had before.
					alt.setText("Alternate");

					// Only the name is shown when no insert address is set
					if (!EntityAddressPanel.this.noInsertAddress)
					{
						EDynArray addr = cus.getField(Entity.ALT_BT_ADDR);
						addressString.append(addr.toString(1, 1));
						addressString.append('\n');
						String tmp = addr.toString(1, 2);
						// An empty second address line is written as a single space, so the line
						// stays in place and the city line below keeps its position.
						addressString.append((tmp.equals("") ? " " : tmp));
						addressString.append('\n');
						String zip = cus.getField(Entity.ALT_BT_ZIP).toString();
						addressString.append(cus.getField(Entity.ALT_BT_CITY) + ", " + 
								cus.getField(Entity.ALT_BT_ST) + "  " + zip);
						// Even in the alternate branch, the country comes from the entity's
						// COUNTRY field.
						String country = cus.getField(Entity.COUNTRY).toString();
						if (country.equals(""))
						{
							// An empty country is looked up in the ZIP record keyed by the zip
							// code (field 5); if nothing is found the country stays empty and no
							// line text is added.
							EDynArray country1 = Tools.readRecord("ZIP", zip, 5);
							if (country1 != null)
								country = country1.toString();
						}
						addressString.append('\n');
						if (!country.equals(""))
						{
							// A code found in the second attribute of the list is replaced by the
							// first-attribute value at the same position; a code not in the list
							// is shown as it is.
							int pos = countries.locate(country, 2, 1);
							if (pos > 0)
								country = countries.get(1, pos).toString();
						}
						addressString.append(country);
						
						// Coordinates, each shown with at most 7 characters
						String latitude = cus.getField(Entity.LATITUDE).toString();
						String longitude = cus.getField(Entity.LONGITUDE).toString();
						
						// Both coordinates must be non-blank. For example, "40.712776" and
						// "-74.005974" become "40.7127,-74.005".
						if (!latitude.isBlank() && !longitude.isBlank())
						{
							addressString.append('\n');
							addressString.append((latitude.length() > 7 ? latitude.substring(0, 7) : latitude) + 
									"," +
									(longitude.length() > 7 ? longitude.substring(0, 7) : longitude));
						}
					}
				}
				else
				{
					// Unlike the alternate branch, no newline follows the name when
					// noInsertAddress is set, so the text is just the name.
					addressString.append(cus.getField(Entity.NAME).toString());
					
					// Only the name is shown when no insert address is set

					if (!EntityAddressPanel.this.noInsertAddress)
					{
						addressString.append('\n');
						EDynArray addr = cus.getField(Entity.ADDRESS);
						addressString.append(addr.toString(1,1));
						addressString.append('\n');
						String tmp = addr.toString(1,2);
						addressString.append((tmp.equals("") ? " " : tmp));
						addressString.append('\n');
						String zip = cus.getField(Entity.ZIP_CODE).toString();
						addressString.append(cus.getField(Entity.CITY) + ", " + cus.getField(Entity.STATE) + "  " + zip);
						String country = cus.getField(Entity.COUNTRY).toString();
						if (country.equals("")) {
							EDynArray country1 = Tools.readRecord("ZIP", zip, 5);
							if (country1 != null)
								country = country1.toString();
						}
						addressString.append('\n');
						if (!country.equals("")) {
							int pos = countries.locate(country, 2, 1);
							if (pos > 0)
								country = countries.get(1, pos).toString();
						}
						addressString.append(country);
						
						// Coordinates, each shown with at most 7 characters
						String latitude = cus.getField(Entity.LATITUDE).toString();
						String longitude = cus.getField(Entity.LONGITUDE).toString();
						
						if (!latitude.isBlank() && !longitude.isBlank())
						{
							addressString.append('\n');
							addressString.append((latitude.length() > 7 ? latitude.substring(0, 7) : latitude) + 
									"," +
									(longitude.length() > 7 ? longitude.substring(0, 7) : longitude));
						}
					}
				}
				// Saved only after the text has been built, so getCus reports the entity that was
				// last shown.
				EntityAddressPanel.this.cus = cus;
				addressTextArea.setText(addressString.toString());
			}
		};

		// Text building, the ZIP lookup and the label update all run inside this runner.
		EventThreadRunner.runMethod(r);
	}

	/*****************************************************************************************************************/
	/* Set the border title															 								 */
	/*****************************************************************************************************************/
	public void setBorderTitle(String title)
	{
		// Set border title - redraw border
		t.setTitle(title);
		// Reuses the border created by the constructor, which exists only when a title was passed
		// there.
		setBorder(t);
		// The tooltip follows the new title only when the Edit button has been shown.
		if (has_edit_button)
			setToolTipText("Double-click to edit " + title + " information.");
	}

	/*****************************************************************************************************************/
	/* Clear data																									 */
	/*****************************************************************************************************************/
	public void clear()
	{
		// Resets the label to the same single space the constructor starts with, not to an empty
		// string.
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
		{
			public void run()
			{
				addressTextArea.setText("");
				alt.setText(" ");
			}
		});
	}

	/*****************************************************************************************************************/
	/* Set address text area and alternate label for specified Entity and specified Customer Ship						 */
	/*****************************************************************************************************************/
	public void setBTAddress(Entity cus, Entity cuss, Ledger order)
	{
		// The source selection and the ZIP lookup run on the calling thread; this may also update
		// mode and displayAltAddress. Only the text and label updates go through the runner.
		final AddressDetails addyDetails = new AddressDetails(cus, cuss, order);

		//------------------------------------------------------------------
		// Set address text area and alternate label for specified Customer
		//------------------------------------------------------------------
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
		{
			public void run()
			{
				setBTAddressImpl(addyDetails);
			}
		});
	}

	/*****************************************************************************************************************/
	/* Set address text area and alternate label for specified Customer												 */
	/*****************************************************************************************************************/
	private void setBTAddressImpl(AddressDetails addyDetails)
	{
		Entity cus = addyDetails.cus;
		Entity cuss = addyDetails.cuss;
		String name = addyDetails.name;
		String addr1 = addyDetails.addr1;
		String addr2 = addyDetails.addr2;
		String city = addyDetails.city;
		String state = addyDetails.state;
		String zip = addyDetails.zip;
		String country = addyDetails.country;
		String latitude = addyDetails.latitude;
		String longitude = addyDetails.longitude;
		String addl_name = addyDetails.addl_name;
		
		// The label is cleared first and set to "Alternate" when alternate display is on and any
		// of the three alternate flags is set on either entity.
		alt.setText("");
		boolean addl_add = addyDetails.addl_add;
		if (displayAltAddress && (cus.getField(Entity.ALT_BT_NAME).toBoolean() || cuss.getField(Entity.ALT_BT_NAME).toBoolean() || 
				cuss.getField(Entity.ALT_BT_USE_ST).toBoolean()))
			alt.setText("Alternate");

		// Star A marks an additional name and star B marks extra address lines, both as resolved
		// by AddressDetails.
		starLabel.setStarAShowing(!addl_name.equals(""));
		starLabel.setStarBShowing(addl_add);

		StringBuffer addressString = new StringBuffer(100);
		addressString.append(name);
		
		// Only the name is shown when no insert address is set
		if (!noInsertAddress)
		{
			addressString.append('\n');
			addressString.append(addr1);
			addressString.append('\n');
			// Unlike setAddress(Entity, boolean), an empty second line is dropped here, so the
			// city line moves up.
			if (!addr2.equals(""))
			{
				addressString.append(addr2);
				addressString.append('\n');
			}
			addressString.append(city);
			addressString.append(", ");
			addressString.append(state);
			addressString.append("  ");
			addressString.append(zip);
			addressString.append('\n');
			addressString.append(country);
			// Coordinates are cut to at most 7 characters each, the same way as in the other two
			// paths.
			if (!latitude.isBlank() && !longitude.isBlank())
			{
				addressString.append('\n');
				addressString.append((latitude.length() > 7 ? latitude.substring(0, 7) : latitude) + 
						"," +
						(longitude.length() > 7 ? longitude.substring(0, 7) : longitude));
			}
		}
		addressTextArea.setText(addressString.toString());
	}

	/*****************************************************************************************************************/
	/* Set the entity address from a ledger record																	 */
	/*****************************************************************************************************************/
	public void setAddress(final Entity cus, final Ledger order)
	{
		// A null order does nothing, leaving the current text and label as they were.
		if (order != null)
		{
			final String zip = order.getField(Ledger.SHIPTO_ZIP);
			// The country is value 8 of the first ship-to address entry; the ZIP lookup and the
			// list mapping below run on the calling thread before the runner is queued.
			String country = new EDynArray(order.getField(Ledger.SHIP_ADDRESS)).get(1, 1, 8).toString();
			if (country.equals(""))
			{
				// Same fallback as the entity path: ZIP record field 5 for the ship-to zip, and an
				// empty country if no record is found.
				EDynArray country1 = Tools.readRecord("ZIP", zip, 5);
				if (country1 != null)
					country = country1.toString();
			}
			if (!country.equals(""))
			{
				int pos = countries.locate(country, 2, 1);
				if (pos > 0)
					country = countries.get(1, pos).toString();
			}
			// Final copy for use inside the runner
			final String countryFinal = country;

			// setAddressImpl gets the resolved country, so it does no lookups of its own.
			EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
			{ 								
				public void run()
				{
					setAddressImpl(cus, order, countryFinal);
				}
			});
		}
	}

	/*****************************************************************************************************************/
	/* Set entity address text area from Ledger record in a thread safe manner										 */
	/*****************************************************************************************************************/
	private void setAddressImpl(Entity cus, Ledger order, String country)
	{
		// Setup
		EDynArray address = order.getEField(Ledger.SHIP_ADDRESS);
		// Value 6 of the ship address holds a name override; when it is empty, the entity's own
		// name is shown.
		EDynArray st_name = address.get(1,1,6);
		boolean addl_nm = false;
		
		// Ship-to name override: use its first line, at most 35 characters
		if (st_name.equals(""))
		{
			// Without an override, star B shows when the entity has an additional name.
			if (!cus.getField(Entity.ADDL_NAME).toString().equals(""))
				addl_nm = true;
			else
				addl_nm = false;
			st_name = cus.getField(Entity.NAME);
		}
		else
		{
			// The override is raised before counting, so that dcount(1) gives the number of name
			// lines.
			st_name = st_name.raise(2);
				
			
			// Number of name lines
			int name_ct = st_name.dcount(1);
			String st_name_value = st_name.toString(1,1);
			// Only the first name line is displayed, cut to 35 characters; for example, a
			// 40-character name keeps its first 35 characters.
			if (st_name_value.length() > 35)
				st_name = new EDynArray(st_name_value.substring(0, 35));
			else
				st_name = new EDynArray(st_name_value);
			
			// Marks an override name with "*O*" in the look-and-feel "blueText" colour; this
			// colour is not set back to red elsewhere in this class.
			alt.setForeground(UIManager.getColor("blueText"));
			alt.setText("*O*");
			// Star B shows when the override has more than one name line, for example two lines
			// give a count of 2.
			addl_nm = name_ct > 1;
		}
		
		// Star indicators
		starLabel.setStarAShowing(address.toBoolean(1,1,7));
		starLabel.setStarBShowing(addl_nm);

		// Address text
		StringBuffer addressString = new StringBuffer(100);
		// Append revised name value
		addressString.append(st_name.toString());

		// Only the name is shown when no insert address is set
		if (!noInsertAddress)
		{
			addressString.append('\n');
			addressString.append(address.toString(1,1,1));
			addressString.append('\n');
			if (!address.toString(1,1,2).equals(""))
			{
				addressString.append(address.toString(1,1,2));
				addressString.append('\n');
			}
	
			String zip = order.getField(Ledger.SHIPTO_ZIP);
			// When value 4 is empty, value 3 is written alone before the zip; otherwise values 4
			// and 5 are written with a comma, followed by two spaces and the zip.
			if (address.equals(1,1,4,""))
				addressString.append(address.toString(1, 1, 3) + " " + zip);
			else
				addressString.append(address.toString(1,1,4) + ", " + address.toString(1,1,5) + "  " + zip);
			addressString.append('\n');
			addressString.append(country);
			// Value 9 holds both coordinates; after raising, its first sub-entry is the latitude
			// and its second is the longitude.
			EDynArray coordinates = address.get(1,1,9).raise(2);
			String latitude = coordinates.get(1,1).toString();
			String longitude = coordinates.get(1,2).toString();
			
			if (!latitude.isBlank() && !longitude.isBlank())
			{
				addressString.append('\n');
				addressString.append((latitude.length() > 7 ? latitude.substring(0, 7) : latitude) + 
						"," +
						(longitude.length() > 7 ? longitude.substring(0, 7) : longitude));
			}
	
			//-------------------------------------------------------------------------------------
			// Show the edit button for an editable 'Ship To' or when editing is allowed
			//-------------------------------------------------------------------------------------
			if (("Ship To".equals(title) && !order.isViewOnly()) || allowEdit)
			{
				// The button is only ever shown here, never hidden, so it stays visible for later
				// orders even if they are view-only.
				edit_button.setVisible(true);
				has_edit_button = true;
			}
		}
		
		//---------------------------------
		// Set tool tip text if t == 'Ship To'
		//---------------------------------
		if (("Ship To".equals(title) && !order.isViewOnly()) || allowEdit)
			setToolTipText("Double-click to edit " + title + " information.");

		//---------------
		// Set JTextarea
		//---------------
		addressTextArea.setText(addressString.toString());
		
		//-------------------
		// Save last address
		//-------------------
		this.cus = cus;
	}

	/*****************************************************************************************************************/
	/* Enable or disable the edit button when editing is allowed													 */
	/*****************************************************************************************************************/
	public void setEditButtonEnable(boolean editEnable)
	{
		// Ignored unless the panel was built with allowEdit, even when the button was made visible
		// for a "Ship To" title.
		if (allowEdit)
			edit_button.setEnabled(editEnable);
	}

	/*****************************************************************************************************************/
	/* Bill-to address values resolved for display																	 */
	/*****************************************************************************************************************/
	public class AddressDetails
	{
		/**
		 * Resolved values handed from setBTAddress to setBTAddressImpl; as an inner class, this
		 * reads the panel's mode, displayAltAddress and countries.
		 */
		Entity		cus;
		Entity		cuss;
		Ledger		order;
		String		name;
		String		addr1;
		String		addr2;
		String		state;
		String		city;
		String		zip;
		String		country;
		String		addl_name;
		boolean  	addl_add;
		String	 	latitude;
		String		longitude;

		/**
		 * Selection runs in the constructor, so the result already reflects the order mode and the
		 * cached display setting when it is created.
		 */
		public AddressDetails(Entity cus, Entity cuss, Ledger order)
		{
			this.cus = cus;
			this.cuss = cuss;
			this.order = order;

			// Every field starts empty or false, and a branch below overwrites the fields it uses.
			name = "";
			addr1 = "";
			addr2 = "";
			state = "";
			city = "";
			zip = "";
			country = "";
			addl_name = "";
			addl_add = false;
			latitude = "";
			longitude = "";

			// Recomputes the display flag only when no mode is cached yet or the order mode has
			// changed; for example, an earlier "T" order followed by a non-T order re-reads the
			// setting.
			if (mode == null || !order.getMode().equals(mode))
				setDisplayAltAddress(order);

			// Pick the source: ship-to address, ship-to alternate, customer alternate or customer address
			if (displayAltAddress && cuss.getField(Entity.ALT_BT_USE_ST).toBoolean() && (!order.getMode().equals("T")))
			{	
				// The first branch shows the ship-to entity's own name and address when it is
				// marked for bill-to use, alternate display is on, and the order mode is not "T".
				name = cuss.getField(Entity.NAME).toString(1,1); 
				addr1 = cuss.getField(Entity.ADDRESS).toString(1, 1);
				addr2 = cuss.getField(Entity.ADDRESS).toString(1, 2);
				state = cuss.getField(Entity.STATE).toString();
				city = cuss.getField(Entity.CITY).toString();
				zip = cuss.getField(Entity.ZIP_CODE).toString();
				country = cus.getField(Entity.COUNTRY).toString();
				latitude = cuss.getField(Entity.LATITUDE).toString();
				longitude = cuss.getField(Entity.LONGITUDE).toString();
				addl_name = cuss.getField(Entity.ADDL_NAME).toString();
				// Star B shows when any of address values 3, 4 or 5 is true.
				addl_add = ((cuss.getField(Entity.ADDRESS).toBoolean(1, 1, 3)) || (cuss.getField(Entity.ADDRESS).toBoolean(1, 1, 4)) || 
						(cuss.getField(Entity.ADDRESS).toBoolean(1,1,5)));
			}
			else if (displayAltAddress	&& cuss.getField(Entity.ALT_BT_NAME).toBoolean() && (!order.getMode().equals("T")))
			{
				// The second branch shows the ship-to entity's alternate bill-to name and address.
				name = cuss.getField(Entity.ALT_BT_NAME).toString(1, 1);
				addr1 = cuss.getField(Entity.ALT_BT_ADDR).toString(1, 1);
				addr2 = cuss.getField(Entity.ALT_BT_ADDR).toString(1, 2);
				// In both alternate branches the city passes through Tools.subString(1, 22, …)
				// before display.
				city = Tools.subString(1, 22, cuss.getField(Entity.ALT_BT_CITY).toString());
				state = cuss.getField(Entity.ALT_BT_ST).toString();
				zip = cuss.getField(Entity.ALT_BT_ZIP).toString();
				// In all four branches the country comes from cus, not from the ship-to entity.
				country = cus.getField(Entity.COUNTRY).toString();
				latitude = cuss.getField(Entity.LATITUDE).toString();
				longitude = cuss.getField(Entity.LONGITUDE).toString(); 
				// In the alternate branches the additional name is the second value of
				// ALT_BT_NAME.
				addl_name = cuss.getField(Entity.ALT_BT_NAME).toString(1, 2);
				addl_add = ((cuss.getField(Entity.ALT_BT_ADDR).toBoolean(1, 1, 3)) || (cuss.getField(Entity.ALT_BT_ADDR).toBoolean(1, 1, 4)) || 
						(cuss.getField(Entity.ALT_BT_ADDR).toBoolean(1, 1, 3)));
			}							
			else if (displayAltAddress && cus.getField(Entity.ALT_BT_NAME).toBoolean())
			{
				// The third branch applies in any order mode, including "T", when the customer has
				// an alternate bill-to name.
				name = cus.getField(Entity.ALT_BT_NAME).toString(1,1);
				addr1 = cus.getField(Entity.ALT_BT_ADDR).toString(1, 1);
				addr2 = cus.getField(Entity.ALT_BT_ADDR).toString(1, 2);
				city = Tools.subString(1, 22, cus.getField(Entity.ALT_BT_CITY).toString());
				state = cus.getField(Entity.ALT_BT_ST).toString();
				zip = cus.getField(Entity.ALT_BT_ZIP).toString();
				country = cus.getField(Entity.COUNTRY).toString();
				latitude = cus.getField(Entity.LATITUDE).toString();
				longitude = cus.getField(Entity.LONGITUDE).toString(); 
				addl_name = cus.getField(Entity.ALT_BT_NAME).toString(1, 2);
				addl_add = ((cus.getField(Entity.ALT_BT_ADDR).toBoolean(1, 1, 3)) || (cus.getField(Entity.ALT_BT_ADDR).toBoolean(1, 1, 4)) || 
						(cus.getField(Entity.ALT_BT_ADDR).toBoolean(1, 1, 3)));
			}
			else		
			{
				// Simple case - just display native data
				name = cus.getField(Entity.NAME).toString(1,1);
				// Star B again follows address values 3, 4 and 5 of the customer's own address.
				addr1 = cus.getField(Entity.ADDRESS).toString(1, 1);
				addr2 = cus.getField(Entity.ADDRESS).toString(1, 2);
				state = cus.getField(Entity.STATE).toString();
				city = cus.getField(Entity.CITY).toString();
				zip = cus.getField(Entity.ZIP_CODE).toString();
				latitude = cus.getField(Entity.LATITUDE).toString();
				longitude = cus.getField(Entity.LONGITUDE).toString();
				country = cus.getField(Entity.COUNTRY).toString();
				addl_name = cus.getField(Entity.ADDL_NAME).toString();
				addl_add = ((cus.getField(Entity.ADDRESS).toBoolean(1, 1, 3)) || (cus.getField(Entity.ADDRESS).toBoolean(1, 1, 4)) || 
						(cus.getField(Entity.ADDRESS).toBoolean(1, 1, 5)));				
			}
			
			// Same country fallback and mapping as the other paths, using the zip chosen by the
			// selected branch.
			if (country.equals(""))
			{
				EDynArray country1 = Tools.readRecord("ZIP", zip, 5);
				if (country1 != null)
					country= country1.toString();
			}
			
			if (!country.equals(""))
			{
				int pos = countries.locate(country, 2, 1);
				if (pos > 0)
					country = countries.get(1, pos).toString();
			}
		}
	}
	
	/**
	 * Its "*" text only gives the label a preferred size; paintComponent draws the stars itself
	 * and does not call the superclass.
	 */
	public class StarLabel extends JLabel
	{
		private	static final long	serialVersionUID = 1L;
		
		/**
		 * Cached font metrics, replaced when the font changes or the cache is older than 60
		 * seconds.
		 */
		Font			metricsFont = null;
		FontMetrics		metrics = null;
		long			metricsAge = 0;
		
		/**
		 * Written by the setters and read during painting.
		 */
		volatile boolean	isStarAShowing = false;
		volatile boolean	isStarBShowing = false;

		protected StarLabel()
		{
			super("*");
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// With neither star on, nothing is painted, so the label shows as blank space.
			if (! isStarAShowing && ! isStarBShowing) return;

			// A copy of the graphics context is used, so the colour, hint and font set below do
			// not change the caller's context.
			Graphics2D g2d = (Graphics2D) g.create();
			Color c = getForeground();
			
			//---------------------------------
			// Horizontal center the * character
			//---------------------------------
			g2d.setColor(c);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
			Font metricsFont = getFont();
			g2d.setFont(metricsFont);
			// On the first paint, metricsAge is 0, so the age test always clears the cache and
			// metrics get filled before use.
			long now = System.currentTimeMillis();
			// Refresh cached font metrics after a minute
			if (now - metricsAge > 60000)
				this.metricsFont = null;

			// The local metricsFont hides the field of the same name; the field is the cache key.
			if (!metricsFont.equals(this.metricsFont))
			{
				this.metricsFont = metricsFont;
				metrics = g2d.getFontMetrics(metricsFont);
				metricsAge = now;
			}

			// Screen layout geometrics
			int compWidth = getWidth();
			int charWidth = metrics.charWidth('*');
			// Centres the star; for example, a width of 12 and a star width of 6 give x = 3.
			int horizontalStartPoint = (compWidth - charWidth)/2;
			int rowHeight = metrics.getHeight();
			int descent = metrics.getDescent();
			// The label's top border equals the text area's top inset plus margin, so row one here
			// starts at the text's first line.
			int topMargin = getInsets().top;

			// First line
			if (isStarAShowing)
			{
				// Calculate x and y for top line
				int x = horizontalStartPoint;
				// For example, a top inset of 2, a row height of 16 and a descent of 4 put star
				// A's baseline at 14 and star B's at 30.
				int y = topMargin + rowHeight - descent;  // Note: y for string is on baseline: subtract descent so char bottom edge is at bottom line.
				g2d.drawString("*", x, y);
			}

			// Second line
			if (isStarBShowing)
			{
				// Calculate x and y for bottom line
				int x = horizontalStartPoint;
				int y = topMargin + (rowHeight * 2) - descent; // Note: y for string is on baseline: subtract descent so char bottom edge is at bottom line.
				g2d.drawString("*", x, y);
			}
		}

		public boolean isStarAShowing()
		{
			return (isStarAShowing);
		}

		public void setStarAShowing(boolean isStarAShowing)
		{
			boolean doRepaint = false;
			// Repaints only when the value actually changes.
			if (this.isStarAShowing != isStarAShowing) doRepaint = true;
			this.isStarAShowing = isStarAShowing;
			if (doRepaint)
				repaint();
		}

		public boolean isStarBShowing()
		{
			return (isStarBShowing);
		}

		public void setStarBShowing(boolean isStarBShowing)
		{
			boolean doRepaint = false;
			// Same change check as for star A.
			if (this.isStarBShowing != isStarBShowing) doRepaint = true;
			this.isStarBShowing = isStarBShowing;
			if (doRepaint)
				repaint();
		}
	}
	
	/**
	 * Read-only text area that fits the EComponent interface, with a copy menu and text updates
	 * queued through EclipseThreadWorker.
	 */
	private static class AddressTextArea extends JTextArea implements EComponent
	{
		/**
		 * Returned by getHelpID; the constructor also uses it to set the component name.
		 */
		String help_id = "";
		ContentPane contentPane = null;
		
		public AddressTextArea(String help_id, int rows, int cols, boolean isOpaque, boolean isEditable)
		{
			// The row and column counts set the preferred size; the panel passes zero rows and 25
			// columns.
			super(rows, cols);
			this.help_id = help_id;
			setOpaque(isOpaque);
			setEditable(isEditable);
			// The component name is "taEditor~" followed by the help id.
			setName("taEditor~" + help_id);
		}
		
		public void addPopupMenu()
		{
			// Cut and Paste are disabled because the panel builds the area as not editable, so
			// only Copy works from the menu.
			JPopupMenu popup = new JPopupMenu();
			Action cutAction = new AbstractAction("Cut")
			{
				public void actionPerformed(ActionEvent ae)
				{
					cut();
				}
			};
			Action copyAction = new AbstractAction("Copy")
			{
				public void actionPerformed(ActionEvent ae)
				{
					copy();
				}
			};
			Action pasteAction = new AbstractAction("Paste")
			{
				public void actionPerformed(ActionEvent ae)
				{
					paste();
				}
			};

			cutAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control X"));
			copyAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
			pasteAction.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control V"));
			// The Ctrl key shortcuts are shown next to the menu items; only Copy's is enabled.
			cutAction.setEnabled(false);
			pasteAction.setEnabled(false);

			popup.add(cutAction);
			popup.add(copyAction);
			popup.add(pasteAction);
			// Attached as the component popup, so Swing opens it on the platform's popup trigger.
			setComponentPopupMenu(popup);
		}
		
		@Override
		public ContentPane getContentPane()
		{
			// Find and cache the nearest enclosing ContentPane
			if (contentPane == null)
			{
				// Walks up the parent chain and stops at the first ContentPane, or at null when
				// there is none.
				Container parent = getParent();
				while (parent != null)
				{
					if (parent instanceof ContentPane) break;
					parent = parent.getParent();
				}
				// Only a non-null result stays cached, so a search that found nothing is repeated
				// on the next call.
				contentPane = (ContentPane) parent;
			}
			return (contentPane);
		}
		
		@Override
		public void componentActivated(Object source)
		{	
		}

		@Override
		public void componentDeactivated(Object source)
		{
		}

		@Override
		public void clearValue()
		{
			// Goes through the overridden setText, so the clearing is queued like any other text
			// change.
			setText("");
		}

		@Override
		public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window)
		{
			// Returns the same fixed value on every call, whatever the target or flags.
			return 0;
		}

		@Override
		public boolean isTableCellEditor()
		{
			return false;
		}

		@Override
		public EComponent getFocusParent()
		{
			return null;
		}

		@Override
		public boolean isCurrentFocusOwner()
		{
			return this.isFocusOwner();
		}

		@Override
		public String getHelpID()
		{
			return (help_id);
		}
		
		@Override
		public void setText(String text)
		{
			// Set the text later on the Swing thread
			new EclipseThreadWorker()
			{
				@Override
				protected Void run()
				{
					// Calls JTextArea's own setText, skipping this override so the update is not
					// queued a second time.
					AddressTextArea.super.setText(text);
					return null;
				}
				
			}.runLaterWithSwingUI();
		}
	}		
}
