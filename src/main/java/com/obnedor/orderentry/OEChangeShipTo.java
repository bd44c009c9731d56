/*
 * Dialog for editing an order's ship-to address, either by hand or by choosing a customer whose
 * address fills the fields. initContent must run before the frame opens, because frameOpened
 * writes the order's current ship-to into the fields it creates. The address field, zip field and
 * zip validator share one addressInfo object, which setAddressInformation keeps in step with the
 * fields. OK itself writes nothing: windowCloseAllowed compares the fields with the stored address
 * and asks whether to save, unless Cancel has set cancel_flag.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class OEChangeShipTo extends ContentPane implements ActionListener, InputChangeListener
	{
	public OEChangeShipTo(Ledger order)
		{this.order=order;}
	public String getTitle()
		{return "Change Ship-To";}
	public String getReturnValue()
		{return "";}
	public void actionPerformed(ActionEvent evt)
		{
		String cmd=evt.getActionCommand();
		// OK only closes. Any save happens in windowCloseAllowed during the close.
		if (cmd.equals("button_ok"))
			closeWindow();
		else if (cmd.equals("button_cancel"))
			{
			// Set before closing so that windowCloseAllowed skips the save prompt.
			cancel_flag=true;
			closeWindow();
			}
		}
	public void frameOpened(EclipseFrameEvent evt)
		{
		EDynArray data=order.getEField(Ledger.SHIP_TO_ADDRESS);
		name_field.setValue(data.get(1,1,1).toString());
		address_field.setID(data.get(1,1,2).toString() + "\u00fd" + data.get(1,1,3).toString());
		city_field.setValue(data.get(1,1,4).toString());
		state_field.setValue(data.get(1,1,5).toString());
		zip_field.setValue(data.get(1,1,6).toString());
		phone_field.setValue(data.get(1,1,7).toString());
		customer_field.requestFocus();
		setAddressInformation();
		// Cleared on every open so that a Cancel from an earlier showing does not suppress the
		// prompt.
		cancel_flag=false;
		}
	public boolean windowCloseAllowed()
		{
		if (!cancel_flag)
			{
			EDynArray old_data=order.getEField(Ledger.SHIP_TO_ADDRESS);
			EDynArray new_data=buildData();
			// The prompt appears only when something changed. No discards the edits, Yes writes
			// the new address to the order, and any other answer keeps the window open.
			if (!new_data.equals(old_data))
				{
				int ans=EclipseOptionPane.showSaveDialog("OEChangeShiptoSaveDiag",this);
				switch (ans)
					{
					case EclipseOptionPane.NO_OPTION:
						break;
					case EclipseOptionPane.YES_OPTION:
						order.setField(Ledger.SHIP_TO_ADDRESS,new_data);
						break;
					default:
						return false;
					}
				}
			}
		return true;
		}
	protected EDynArray buildData()
		{
		EDynArray data=new EDynArray();
		// Only the first two address values are copied, so any further lines are dropped.
		EDynArray address=new EDynArray(address_field.getID());
		data.set(1,1,1,name_field.getID());
		data.set(1,1,2,address.get(1,1));
		data.set(1,1,3,address.get(1,2));
		data.set(1,1,4,city_field.getID());
		data.set(1,1,5,state_field.getID());
		data.set(1,1,6,zip_field.getID());
		data.set(1,1,7,phone_field.getID());
		return data;
		}
	public void initContent()
		{
		// The fields must exist before buildLayout adds them.
		createContent();
		buildLayout();
		}
	protected void createContent()
		{
		name_field=new InputField("",null,-1,false);
		address_field=new AddressInputArea("addressfield",2,30, addressInfo);
		city_field=new InputField("",null,-1,true);
		state_field=new InputField("",null,-1,true);
		zip_field=new ZipcodeInputField("zipcode", addressInfo);
		phone_field=new InputField("",null,-1,true);
		customer_field=new InputField("",new CustomerValidation(),-1,true);
		customer_field.addInputChangeListener(this);
		// The validator links zip to city, state and address through the shared addressInfo, with
		// zip4 prompting and validation turned off. This pane listens to it, but inputValueChanged
		// acts only on customer field events.
		ZipCodeValidator validator=new ZipCodeValidator(zip_field, city_field, state_field, null, address_field, addressInfo, null, null);
		validator.setPromptForZip4Override(false);
		validator.setNoValidationFlag(true);
		validator.addInputChangeListener(this);
		}
	protected void buildLayout()
		{
		JPanel panel=new JPanel(new GridBagLayout());
		GridBagConstraints c=Tools.createConstraints();
		c.gridx=0;
		c.gridy=0;
		c.gridwidth=1;
		panel.add(new JLabel("Name"),c);
		c.gridx++;
		c.weightx=1;
		c.gridwidth=3;
		panel.add(name_field,c);
		c.gridx=0;
		c.weightx=0;
		c.gridy++;
		c.gridwidth=1;
		panel.add(new JLabel("Address"),c);
		c.gridx++;
		c.weightx=1;
		c.weighty=0.5;
		c.fill=c.BOTH;
		c.gridwidth=3;
		panel.add(address_field,c);
		c.gridx=0;
		c.gridy++;
		c.fill=c.HORIZONTAL;
		c.weightx=0;
		c.gridwidth=1;
		panel.add(new JLabel("City"),c);
		c.gridx++;
		c.weightx=0.5;
		panel.add(city_field,c);
		c.gridx++;
		c.weightx=0;
		panel.add(new JLabel("State"),c);
		c.gridx++;
		c.weightx=0.5;
		panel.add(state_field,c);
		c.gridx=0;
		c.weightx=0;
		c.gridy++;
		panel.add(new JLabel("Zip"),c);
		c.gridx++;
		c.weightx=0.5;
		panel.add(zip_field,c);
		c.gridx++;
		c.weightx=0;
		panel.add(new JLabel("Phone"),c);
		c.gridx++;
		c.weightx=0.5;
		panel.add(phone_field,c);
		EButton ok_button=new EButton("","OK");
		ok_button.setActionCommand("button_ok");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);
		EButton cancel_button=new EButton("","Cancel");
		cancel_button.setActionCommand("button_cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);
		JPanel buttons=new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok_button);
		buttons.add(cancel_button);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc=Tools.createConstraints();
		gc.gridx=0;
		gc.gridy=0;
		p.add(new JLabel("Customer Or Blank For Manual Entry"),gc);
		gc.gridx++;
		gc.weightx=1;
		p.add(customer_field,gc);
		gc.gridwidth=2;
		gc.weightx=1;
		gc.fill=gc.BOTH;
		gc.gridx=0;
		gc.gridy++;
		p.add(new JSeparator(SwingConstants.HORIZONTAL),gc);
		setLayout(new BorderLayout());
		add(p,BorderLayout.NORTH);
		add(panel,BorderLayout.CENTER);
		add(buttons,BorderLayout.SOUTH);
		}

	/**
	 ** Test for input changes in the customer number field. If there is a value
	 ** then populate all of the address information.
	 **/

	public void inputValueChanged(InputChangeEvent e)
		{
		if (e.getSource().equals(customer_field))
			{
			// A blank customer leaves the fields as they are for manual entry.
			if (!customer_field.getID().equals(""))
				{
				Entity entity=new Entity(customer_field.getID());
				name_field.setValue(entity.getField(Entity.NAME).toString());
				address_field.setID(entity.getField(Entity.ADDRESS).toString());
				city_field.setValue(entity.getField(Entity.CITY).toString());
				state_field.setValue(entity.getField(Entity.STATE).toString());
				zip_field.setValue(entity.getField(Entity.ZIP_CODE).toString());
				// Only the customer's first phone is used.
				phone_field.setValue(entity.getField(Entity.PHONES).get(1,1).toString());
				setAddressInformation();
				// Repacks the frame, because the new values can change its preferred size.
				getParentFrame().pack();
				}
			}
		}

	/**
	 ** Populate the addressInfo options with the current state of the addressing
	 ** fields.
	 **/

	private void setAddressInformation()
		{
		// Called after loading and after each customer lookup so that the shared addressInfo
		// matches the fields.
		addressInfo.setField(addressInfo.ADDRESS,address_field.getID());
		addressInfo.setField(addressInfo.STATE,state_field.getID());
		addressInfo.setField(addressInfo.CITY,city_field.getID());
		addressInfo.setFullZipCode(zip_field.getID());
		}

	protected InputField
			customer_field,
			name_field;
	protected AddressInputArea
			address_field;
	protected InputField
			city_field,
			state_field;
	protected ZipcodeInputField
			zip_field;
	protected InputField
			phone_field;
	protected Ledger
			order;
	/**
	 * One instance is shared by address_field, zip_field and the validator.
	 */
	protected AddressInformation addressInfo=new AddressInformation();
	/**
	 * True only between a Cancel and the close check that follows it; frameOpened clears it.
	 */
	protected boolean
			cancel_flag;
	}
