/*
 * Edits four IDMS-XML settings kept in a customer's REMOTE_DATA field: vendor ID, login, password
 * and a partner pricing flag. createComponents builds the inputs and registers this form as their
 * listener. frameOpened applies view-only mode, then fills the inputs through display. Any input
 * change sets changed. When changed is set, closing the window saves without a prompt, and save
 * sets ret_val to OK for the caller.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.LabelBorder;
import com.obnedor.files.Entity;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CustomerIDMSInfo extends ContentPane implements InputChangeListener
{
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";
	private Entity idms_entity;
	private boolean view_only;
	private InputField vendor_id;
	private InputField login;
	private InputField password;
	private EclipseCheckBox partner_pricing;

	/**
	 * Set by inputValueChanged and read only when the window closes.
	 */
	boolean changed;
	String ret_val;

	/**
	 * Constructor
	 * @param entity the customer to view info for
	 * @param view_only flag indicating if the form should be opened as view only
	 */
	CustomerIDMSInfo(Entity entity, boolean view_only)
	{
		idms_entity = entity;
		this.view_only = view_only;
		// Starts as CANCEL, so a window closed without edits reports that nothing was saved.
		ret_val = CANCEL;
	}

	public void initContent()
	{
		InputPanel outbound_panel = new InputPanel();
		JPanel inbound_panel = new JPanel();
		setLayout( new BorderLayout() );
		createComponents();
		outbound_panel.add( "Vendor ID", vendor_id );
		outbound_panel.add( "Login", login );
		outbound_panel.add( "Password", password );
		inbound_panel.add( partner_pricing );
		outbound_panel.setBorder( new LabelBorder( outbound_panel, new JLabel("Outbound Parameters"), SwingConstants.LEFT ) );
		inbound_panel.setBorder( new LabelBorder( inbound_panel, new JLabel("Inbound Parameters"), SwingConstants.LEFT ) );
		add( outbound_panel, BorderLayout.CENTER );
		add( inbound_panel, BorderLayout.SOUTH );
		setTitle( "IDMS-XML Parameters - " +idms_entity.getField(Entity.NAME) );
		addF12Action();
		setPreferredSize(new Dimension(250, 150));
	}

	public boolean windowCloseAllowed()
	{
		// Pending edits are saved without asking, and closing is never refused.
		if ( changed )
		{
			save();
		}
		return true;
	}

	public String getReturnValue() { return ret_val; }

	private void createComponents()
	{
		// Each input listens through this form and is a view-only component, so setViewOnly in
		// frameOpened can lock all four.
		vendor_id = new InputField("idms1", null, 10, true);
		vendor_id.addInputChangeListener(this);
		addViewOnlyComponent( vendor_id );

		login = new InputField("idms2", null, 40, true);
		login.addInputChangeListener(this);
		addViewOnlyComponent( login );

		password = new InputField("idms3", null,  40, true);
		password.addInputChangeListener(this);
		addViewOnlyComponent( password );

		partner_pricing = new EclipseCheckBox("idms4", "Use Partner Pricing");
		partner_pricing.addInputChangeListener(this);
		addViewOnlyComponent( partner_pricing );
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		setViewOnly(view_only);
		display();
	}

	public void actionPerformed(ActionEvent evt)
	{
		if ( evt.getActionCommand().equals("Exit") )
		{
			closeWindow();
		}
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		changed = true;
	}

	private void display()
	{
		// REMOTE_DATA is raised one level and read by position: 34 vendor ID, 35 login, 36
		// password, and 42 holds "1" when partner pricing is on.
		EDynArray rcus = new EDynArray(idms_entity.getField(Entity.REMOTE_DATA)).raise(1);
		vendor_id.setValue( rcus.toString( 34 ) );
		login.setValue( rcus.toString( 35 ) );
		password.setValue( rcus.toString( 36 ) );
		partner_pricing.setSelected( rcus.toString( 42 ).equals("1" ) );
	}

	private void save()
	{
		// Starts from the current REMOTE_DATA, so positions other than 34 to 36 and 42 keep their
		// values, then lowers the array back before storing it. An unchecked box stores an empty
		// string, not "0", which display reads as unchecked because only "1" selects it.
		EDynArray rcus = new EDynArray( idms_entity.getField(Entity.REMOTE_DATA).raise(1) );
		rcus.set(34, vendor_id.getID());
		rcus.set(35, login.getID());
		rcus.set(36, password.getID());
		rcus.set(42, partner_pricing.isSelected() ? "1" : "");
		idms_entity.setField( Entity.REMOTE_DATA, rcus.lower(1) );
		ret_val = OK;
	}
}
