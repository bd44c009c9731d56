/*
 * Report pane that runs the EPDW.PHR.UNSYNC phantom routine for a price line given by the user. It
 * checks PDW authorization when the frame opens, disables print, hold, email and fax, and allows a
 * run only after the required price line field is filled. The price line is passed to the routine
 * as the report's only parameter.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PDWFileUnsync extends AbstractReportPane implements ActionListener, InputChangeListener
{
	private static final long	serialVersionUID	= 1L;

	protected InputField	priceLineInput;

	public void actionPerformed(ActionEvent ev) {}

	public String getReportTitle()
	{
		return "PDW Product File Un-Sync Utility";
	}

	public String getPhantomRoutine()
	{
		return "EPDW.PHR.UNSYNC";
	}

	public void reportFrameOpened(EclipseFrameEvent evt)
	{	// make sure user is validated to use PDW features
		EDynArray pdwAuth = PDWTools.checkAuth();
		// Attribute 2 of the auth result is the allowed flag and attribute 1 the message shown
		// when it is refused.
		if(!pdwAuth.toBoolean(2))
		{
			EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
			closeWindow(false);
			return;
		}
	}

	public boolean hasPrintAbility()
	{
		return false;
	}

	public boolean hasHoldAbility()
	{
		return false;
	}

	public boolean hasEmailAbility()
	{
		return false;
	}

	public boolean hasFaxAbility()
	{
		return false;
	}

	public boolean runReportAllowed()
	{
		// Relies on buildComponents registering the price line as required, so a blank entry
		// blocks the run.
		return checkRequiredFields();
	}

	public EDynArray getParameterList()
	{
		EDynArray temp = new EDynArray();
		// Sends the price line ID as the only parameter.
		temp.append(priceLineInput.getID());
		return temp;
	}

	public void buildComponents()
	{
		// The multi-input properties let the field take price line IDs from a selection list
		// backed by JAVA.PHYS.PLINE.GET.IDS.
		priceLineInput	= new InputField("Price Line", new Validation("PRICE.LINE","MCU"), -1, true, "Price Lines", "PLINES");
		priceLineInput.setMultiInputDialogProps(new MultiInputDialogProperties(
			2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[]{"", "", ""}, "PLINES"));

		InputPanel ip = new InputPanel();
		ip.add("Price Line", priceLineInput);

		setLayout(new BorderLayout());
		add(ip, BorderLayout.CENTER);

		addRequiredField(priceLineInput, "Price Line cannot be blank.");
	}
}
