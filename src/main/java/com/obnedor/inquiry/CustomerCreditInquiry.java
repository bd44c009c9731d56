/*
 * Shows a customer's credit position as a fixed grid with rows Limit, Used and Available and
 * columns Past Due, Credit, Order and Job, filled from the JAVA.CUST.CREDIT.INQ subroutine.
 * Bill-to and ship-to numbers come from the constructor or the two inputs; frameOpened loads at
 * once only when a bill-to was passed in. setEntity and a ship-to change both end in retrieveData,
 * which reads entity names, calls the subroutine with the order amount and authorizing contact,
 * and hands the result to setData for the grid. The OK button just closes the window.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CustomerCreditInquiry extends ContentPane implements InputChangeListener, ActionListener 
	{
	private String bt_cn, st_cn, auth;
	private InputField bt_input, st_input;
    private Validation st_validation;
	private String current_amt;
	private EDynArray credit_data;
	private DataGrid dg;
    private String st_name, bt_name;

	public CustomerCreditInquiry()
		{this("", "", "", "");}

	/**
	 * An input is enabled only when its number was not passed in, so a caller-supplied bill-to or
	 * ship-to cannot be edited; null contact or amount becomes an empty string.
	 */
	public CustomerCreditInquiry(String bill_to, String ship_to, String auth_contact, String order_amt)
		{
		setLayout(new BorderLayout(5,5));
		credit_data = new EDynArray("");
		createPanel();
		bt_input.setEnabled(bill_to.equals(""));
		st_input.setEnabled(ship_to.equals(""));

		if(order_amt == null) 
			current_amt = ""; 
		else 
			current_amt = order_amt;	

		if(auth_contact == null) 
			auth = ""; 
		else 
			auth = auth_contact;

		bt_cn = bill_to;
		st_cn = ship_to;
		}

	public String getReturnValue()
		{
		return "";
		}
	
	private void createPanel()
		{
		EclipseTableColumn[] columns = new EclipseTableColumn[4];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Past Due", "Right", 10);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Credit", "Right", 10);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Order", "Right", 10);
		columns[3] = TableColumnFactory.createReadOnlyColumn("Job", "Right", 10);	
		EDynArray row_data = new EDynArray();
		// Row labels go in positions 1 to 3, one for each grid row.
		row_data.set(1, "Limit"); row_data.set(2, "Used"); row_data.set(3, "Available");
        // Bill-to entry is checked by a validation built from fixed arguments; ship-to starts with
        // a validation built with no arguments.
        bt_input = new InputField("", new Validation("S:VERF.CUS.BT", "TENTITY;X;1;1"), 20, false);
        st_validation = new Validation();
		st_input = new InputField("", st_validation, 20, false);
		bt_input.addInputChangeListener(this);
		st_input.addInputChangeListener(this);
		EButton ok_button = new EButton("", "OK");
		JPanel cus_panel = new JPanel(new GridBagLayout());
		JPanel cus_inp_panel = new JPanel(new BorderLayout(0,2));
		FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
		JPanel button_panel = new JPanel(layout);
		layout.setHgap(0);  layout.setVgap(0);
		button_panel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		ok_button.setMnemonic('O');   ok_button.addActionListener(this);
		button_panel.add(ok_button);
		GridBagConstraints gc = new GridBagConstraints();
		// Labels stack in column 0 with no extra width; the inputs go to column 1 spanning two
		// cells, with weight and horizontal fill so they take the spare width.
		gc.anchor = GridBagConstraints.NORTHWEST;   gc.fill = GridBagConstraints.NONE;
		gc.gridheight = 1; gc.gridwidth = 1;   gc.weighty = 0.0;   gc.weightx = 0.0;
		gc.gridx = 0;   gc.gridy = GridBagConstraints.RELATIVE;
		gc.insets = new Insets(5, 5, 0, 5);
		cus_panel.add(new JLabel("Bill-To"), gc);
		cus_panel.add(new JLabel("Ship-To"), gc); 
		cus_inp_panel.add(cus_panel, BorderLayout.NORTH);
		cus_inp_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
		gc.gridx = 1;   gc.weightx  = 1.0;   gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;   
		cus_panel.add(bt_input, gc);
		cus_panel.add(st_input, gc);
		add(cus_inp_panel, BorderLayout.NORTH);
		dg = new DataGrid(columns, row_data);
		JPanel data_panel = new JPanel(new BorderLayout(5,5));
		data_panel.add(dg.getScrollContainer(), BorderLayout.CENTER);
		data_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
		add(data_panel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
		}
	
	/**
	 * An empty ship-to falls back to the bill-to, so a lone bill-to is looked up as its own
	 * ship-to.
	 */
	public void setEntity(String bill_to, String ship_to)
		{
		bt_cn = bill_to;
		st_cn = ship_to;
		if(st_cn.equals(""))
			st_cn = bt_cn;
		retrieveData();
		}
		
    protected void retrieveData()
		{
		try
			{
			EclipseSubroutine get_data = new EclipseSubroutine("JAVA.CUST.CREDIT.INQ",6);
			// Names come from field 1 of each ENTITY record; a missing record gives an empty name
			// rather than an error.
			EDynArray tmp = Tools.readRecord("ENTITY", bt_cn, 1);
			if(tmp == null)
				bt_name = "";
			else
				bt_name = tmp.toString();	
		    tmp = Tools.readRecord("ENTITY", st_cn, 1);
			if(tmp == null)
				st_name = "";
			else
				st_name = tmp.toString();
			// Arguments 1 to 4 go in and the whole result comes back in argument 0; arguments 5
			// and 6 are not set here.
			get_data.setArg(1, bt_cn); get_data.setArg(2,st_cn);
			get_data.setArg(3, auth);  get_data.setArg(4, current_amt);
			get_data.call();
			credit_data = new EDynArray(get_data.getArg(0));		
			setData();
			this.setTitle("Customer Credit Inquiry - " + bt_name);
			}
		catch(SessionException e)
			{
			LOGGER.error("Failed to complete call to subroutine JAVA.CUST.CREDIT.INQ.", e);
			}		
		}
		
	protected void setData()
		{
		// Each input is filled only while its ID is empty, so a number already entered or passed
		// in is not overwritten.
		if(st_input.getID().equals(""))
            st_input.setValue(st_cn, st_name); 
        if(bt_input.getID().equals(""))
            bt_input.setValue(bt_cn, bt_name); 	
		dg.setData(credit_data);
		}
		
	public void frameOpened(EclipseFrameEvent ae)
		{
		// With no bill-to passed in, the screen waits for the user to enter one.
		if(!bt_cn.equals(""))
			setEntity(bt_cn, st_cn);
		}
		
	public void inputValueChanged(InputChangeEvent evt)
		{
		Object src = evt.getSource();

		// A new bill-to clears the ship-to and does not load; data is fetched only once a ship-to
		// is entered.
		if (src.equals(bt_input))
			{
			st_validation = new Validation();
			bt_cn = bt_input.getID();
			st_cn = "";
			st_input.setValue("", "");
			}
		else if (src.equals(st_input)) 
			{
			st_cn = st_input.getID();
			retrieveData();
			}
		}	   
    	    		
	public void actionPerformed(ActionEvent evt)
		{
		String cmd = evt.getActionCommand();
		if(cmd.equals("OK"))
			this.closeWindow();
		}

	private static final Logger LOGGER = Logger.getLogger(CustomerCreditInquiry.class);
	}
