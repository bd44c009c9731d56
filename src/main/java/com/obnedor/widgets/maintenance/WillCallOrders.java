/*
 * Builds the Swing parameter panel for the will call orders widget and converts its inputs to and
 * from a WidgetParameters set. The constructor lays out a branch field, three validated text
 * inputs and a two-button mode group. getParameters reads these into named parameters, loadData
 * writes saved parameters back into them, and windowCloseAllowed blocks closing while the branch
 * is blank. getParameters and loadData must use the same parameter names and separator handling so
 * that a saved set reloads into the same state.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Parameter panel for the will call orders widget
 */

public class WillCallOrders extends AbstractWidgetParamPanel
{
	/**
	 * branch, territory or ALL selection
	 */
	protected BranchInputField branch = new BranchInputField("BranchInput", 10, true, false, true);

	protected InputField writer;
	protected InputField inSls;
	protected InputField outSls;

	protected static EclipseRadioButton normalMode;
	protected static EclipseRadioButton followupMode;
	/**
	 * Keeps only one mode button selected at a time; getParameters and initRadioParam work through
	 * this group rather than through the buttons directly.
	 */
	protected ButtonGroup bMode;

	protected static final String helpid = "WillCallWidget~";

	/**
	 * Constructor
	 */
	public WillCallOrders()
	{
		branch.setPreferredWidth(10);
		writer	= new InputField("WriterInput", new Validation ("S:VERF.USER.ID", "MCU"), 20, true);
		writer.setPreferredWidth(10);
		inSls	= new InputField("InSlsInput", new Validation ("INITIALS", "MCU"), 20, true);
		outSls	= new InputField("OutSlsInput", new Validation ("INITIALS", "MCU"), 20, true);

		ELabel brLbl		= new ELabel(helpid+"BranchLabel","Br/Terr/All");
		ELabel wrtrLbl		= new ELabel(helpid+"WriterLabel","Writer");
		ELabel inSlsLbl		= new ELabel(helpid+"InSlsLbl", "In Salesperson");
		ELabel outSlsLbl	= new ELabel(helpid+"OutSlsLbl", "Out Salesperson");

		// The action commands "0" and "1" are the stored mode values. Normal starts selected, so
		// the group already has a selection before loadData runs.
		normalMode	= new EclipseRadioButton("normalmode", "Normal", true);
		normalMode.setMnemonic('N');
		normalMode.setActionCommand("0");
		followupMode = new EclipseRadioButton("followupmode","Follow Up");
		followupMode.setMnemonic('F');
		followupMode.setActionCommand("1");

		bMode = new ButtonGroup();
		bMode.add(normalMode);
		bMode.add(followupMode);

		JPanel bpMode = new JPanel(new GridLayout(2,1));
		bpMode.add(normalMode);
		bpMode.add(followupMode);
		bpMode.setBorder(BorderFactory.createTitledBorder("Mode"));

		InputPanel ip = new InputPanel();
		ip.add( brLbl, branch);
		ip.add( wrtrLbl, writer);
		ip.add( inSlsLbl, inSls);
		ip.add( outSlsLbl, outSls);
		ip.setBorder(BorderFactory.createTitledBorder(""));

		setLayout(new FlowLayout(FlowLayout.LEADING));
		add(ip);
		add(bpMode);
	}

	@Override
	public WidgetParameters getParameters()
	{
		WidgetParameters param = new WidgetParameters();

		param.addParameter("branch",branch.getID().replace('\u00fd',','));
		param.addParameter("writer",writer.getID());
		param.addParameter("insls",inSls.getID());
		param.addParameter("outsls",outSls.getID());
		// The selected button's action command: "0" for Normal or "1" for Follow Up.
		param.addParameter("mode",bMode.getSelection().getActionCommand());
		param.addParameter("display branch", branch.getDisplayString());

		return param;
	}

	/**
	 * Shows an error, returns focus to the branch field and returns false when no branch ID is
	 * set; any non-empty ID lets the window close.
	 */
	@Override
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		if(branch.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("WillCallWidget~brRequired",
					contentPane,"Branch is required");
			branch.requestFocus();	// turn on focus
			return false;
		}
		return true;
	}

	@Override
	public void loadData(WidgetParameters param)
	{
		if(param.getNonNullParamValue("display branch").equals("ALL"))
			branch.setValue (new EDynArray(param.getNonNullParamValue("display branch")));
		else branch.setSelectedBranches (new EDynArray( param.getNonNullParamValue("branch").replace(',','\u00fd')));

		writer.setValue(param.getNonNullParamValue("writer"));
		inSls.setValue(param.getNonNullParamValue("insls"));
		outSls.setValue(param.getNonNullParamValue("outsls"));
		initRadioParam(bMode , param.getNonNullParamValue("mode"));
	}
	
	/**
	 * Initialize radio button parameters
	 * @param gp
	 * @param actParam
	 */
	private void initRadioParam(ButtonGroup gp, String actParam)
	{
		// Selects the button whose action command equals actParam, ignoring case, so "1" selects
		// Follow Up and the group then shows it as the only selection.
		Enumeration<AbstractButton> buttons = gp.getElements();
		while (buttons.hasMoreElements())
		{
			AbstractButton radBtn = buttons.nextElement();
			radBtn.setSelected((radBtn.getActionCommand().equalsIgnoreCase(actParam)));
		}
	}

}
