package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dialog for editing the four GP% control values; the caller gets them back from getReturnValue as
 * the same EDynArray string it passed in.
 */
public class UserGPMaint extends ContentPane implements ActionListener
{
	public UserGPMaint()
	{
		this(new EDynArray(""));
	}

	public UserGPMaint(String gp_values)
	{
      this(new EDynArray(gp_values), "");
	}

	public UserGPMaint(EDynArray gp_values)
	{
      this(gp_values, "");
	}

	public UserGPMaint(String gp_values, String title_append)
	{
	  this(new EDynArray( gp_values ), title_append );
	}

	/**
	 * 
	 * @param gp_values : EDynArray - GP percentages
	 * @param title_append : String - Append to title
	 */
	public UserGPMaint(EDynArray gp_values, String title_append)
	{
      // Works on a fresh copy built from the string, so the caller's array is left untouched until
      // it reads getReturnValue.
      gp_information  = new EDynArray( gp_values.toString() );

	  	//	min_gp0  - 1  -  Min GP% required
		//	min_disc0  - 2  -  Max Discount From standard
		//	grp_po_gp  - 3  -  Min GP% required (direct)
		//	grp_po_disc  - 4  -  Max Discount From standard (direct)
	  
		createPanel( title_append );
	}

	private void createPanel(String title_append)
	{
		// Create the basic layout structure so the Screen can be drawn
		
		setLayout(new BorderLayout());

		// If there is an append it will have a dash in front

		if(!title_append.equals(""))
			title_append = " - " + title_append;

		// title_append was given a leading " - " above unless it was empty, so an empty append
		// leaves the bare title.
		setTitle("GP% Control Parameters"+title_append);

		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Ok & Cancel Buttons

		EButton ok_button = new EButton("", "OK");
		EButton cancel_button = new EButton("", "Cancel");
		ok_button.setMnemonic('O');
		cancel_button.setMnemonic('C');
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);
		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		// Create the fields of the screen

		min_gp_input = new NumberInput( "StockMin", 1, 1, true ); 
		// The four inputs are created before the panels and before setID, so all of them exist
		// when the values are loaded at the end.
		dir_min_gp_input = new NumberInput( "DirectMin", 1, 1, true );
		min_disc_input = new NumberInput( "StockMax", 1, 1, true );
		dir_min_disc_input = new NumberInput( "DirectMax", 1, 1, true ); 

		// Set the Widths of the Fields
		// Only the first Field's width is set

		min_gp_input.setPreferredWidth( 6 );

		// Create the Titled Input Panels

		InputPanel main_panel = new InputPanel();
		main_panel.add("Minimum GP % Required", min_gp_input );
		main_panel.add("Maximum Discount From Standard Price", min_disc_input );
		main_panel.setBorder(BorderFactory.createTitledBorder("Stock"));

		InputPanel dir_panel = new InputPanel();
		dir_panel.add("Minimum GP % Required", dir_min_gp_input );
		dir_panel.add("Maximum Discount From Standard Price", dir_min_disc_input );
		dir_panel.setBorder(BorderFactory.createTitledBorder("Direct"));

		// Set the Panels apart on the Screen

		add(main_panel, BorderLayout.NORTH);
		add(dir_panel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);

		// Initialize the fields

		min_gp_input.setID(gp_information.get(1,1).toString());
		min_disc_input.setID(gp_information.get(1,2).toString());
		dir_min_gp_input.setID(gp_information.get(1,3).toString());
		dir_min_disc_input.setID(gp_information.get(1,4).toString());
	}

	/**
	 * Until OK is pressed this returns the values as they were passed in, so Cancel hands back the
	 * original values unchanged.
	 */
	@Override
	public String getReturnValue()
	{
		return gp_information.toString();
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if( cmd.equals( "OK" ))
		{
			saveGPData();
			closeWindow();
		}
		else if( cmd.equals( "Cancel" ))
		{
				closeWindow();
		}
	}

	/**
	 * Each value is concatenated onto "" so that set always receives a String whatever getID
	 * returns.
	 */
	private void saveGPData()
	{
		gp_information.set(1,1,"" + min_gp_input.getID());
		gp_information.set(1,2,"" + min_disc_input.getID());
		gp_information.set(1,3,"" + dir_min_gp_input.getID());
		gp_information.set(1,4,"" + dir_min_disc_input.getID());
	}

	private EDynArray gp_information;
	private NumberInput min_gp_input;
	private NumberInput min_disc_input;
	private NumberInput dir_min_gp_input;
	private NumberInput dir_min_disc_input;
}
