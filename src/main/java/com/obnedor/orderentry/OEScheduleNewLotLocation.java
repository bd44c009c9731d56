/*
 * Small dialog that asks for a location, prefilled with "NEW", and an optional lot number. OK
 * closes only while a location is present, and getReturnValue builds its answer from the two
 * fields after the window closes.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class OEScheduleNewLotLocation extends ContentPane implements ActionListener
	{
		public void actionPerformed(ActionEvent ev)
		{
			String cmd = ev.getActionCommand();
			if (cmd.equals("OK"))
			{
				// An empty location keeps the window open and moves focus back to it, so OK never
				// returns an empty location.
				if (loc_input.getID().equals(""))
				{
					loc_input.requestFocus();
					return;
				}

				return_ok = true;
				closeWindow();
			}
			if (cmd.equals("Cancel"))
			{
				// Clearing the flag makes getReturnValue give "" however the fields were left.
				return_ok = false;
				closeWindow();
			}
		}

		/**
		 * Returns LOCATION, or LOCATION|LOT when a lot number was entered; empty if cancelled.
		 */
		public String getReturnValue()
		{
			if (return_ok)
			{
				String loc = loc_input.getID();
				String lot = lot_input.getID();
				if (!lot.equals(""))
					loc += "|" + lot;
				return loc;
			}
			else
				return "";
		}

		public void initContent()
		{
			InputPanel ip = new InputPanel();
			loc_input = new InputField("", new Validation(), 15, false);
			loc_input.setPreferredWidth(15);
			// The default "NEW" lets OK succeed without any typing.
			loc_input.setValue("NEW");
			lot_input = new InputField("", new Validation(), 15, true);

			ip.add("Location", loc_input);
			ip.add("Lot Number", lot_input);

			setLayout(new BorderLayout());
			EButton ok_button = new EButton("", "OK");

			ok_button.addActionListener(this);
			ok_button.setMnemonic('O');

			EButton cancelbutton = new EButton("", "Cancel");
			cancelbutton.setMnemonic('C');
			cancelbutton.addActionListener(this);

			JPanel buttonpanel = new JPanel();
			buttonpanel.add(ok_button);
			buttonpanel.add(cancelbutton);

			add(ip, BorderLayout.CENTER);
			add(buttonpanel, BorderLayout.SOUTH);

			pack();

			setTitle("New Lot Location");
		}

		protected InputField loc_input;
		protected InputField lot_input;
		/**
		 * Starts false, so a window closed without pressing either button also yields "".
		 */
		protected boolean return_ok = false;
	}
