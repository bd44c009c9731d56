/*
 * Edits one user's handheld download settings (price lines, buy lines, availability branches and
 * default imaging profile) through two server subroutines. initContent builds the inputs and
 * buttons, frameOpened calls loadData to fill them from USER.ADDL.PALM.INIT, and OK calls
 * saveAndClose to send them to USER.ADDL.PALM.UPD. Both calls use the same five slots: slot 0 is
 * the user id, and slots 1 to 4 hold the four values. initContent must run before frameOpened,
 * because a null input throws inside loadData and is reported as a subroutine error.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class UserPalmMaintenance extends ContentPane implements ActionListener
{
	protected InputField priceline_input;
	protected InputField buyline_input;
	protected InputField image_input;
        protected BranchInputField productBranchInput;
	protected String user_id;

	public UserPalmMaintenance(String user_id)
	{
		this.user_id = user_id;
	}

	/**
	 * Only the "OK" command saves. Any other command, including Cancel, closes the window without
	 * saving.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();

		if (cmd.equals("OK"))
			saveAndClose();
		else
			this.closeWindow();
	}

	/**
	 * closeWindow is reached only after call() returns. On any exception the window stays open
	 * with the user's entries, so they can try again.
	 */
	protected void saveAndClose()
	{
		try
		{
			// Slot order must match loadData: 1 price lines, 2 buy lines, 3 imaging profile, 4
			// branches.
			EclipseSubroutine sbr = new EclipseSubroutine("USER.ADDL.PALM.UPD", 5);
			sbr.setArg(0, user_id);
			sbr.setArg(1, priceline_input.getID());
			sbr.setArg(2, buyline_input.getID());
			sbr.setArg(3, image_input.getID());
                        sbr.setArg(4, productBranchInput.getSelectedBranches());

			sbr.call();
			closeWindow();
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling USER.ADDL.PALM.UPD.";
			// showDialog shows the error to the user, and the extra text it returns is logged with
			// the exception.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	protected void loadData()
	{
		try
		{
			// Only slot 0 is set before the call. Slots 1 to 4 are read back afterwards as
			// results.
			EclipseSubroutine sbr = new EclipseSubroutine("USER.ADDL.PALM.INIT", 5);
			sbr.setArg(0, user_id);
			sbr.call();

			// Price lines come back in slot 1 and buy lines in slot 2, the same as the save
			// order.
			EDynArray buylines = new EDynArray(sbr.getArg(2));
			EDynArray pricelines = new EDynArray(sbr.getArg(1));
			String img_profile = sbr.getArg(3);

                        // Branches come back in slot 4 as a dynamic array, the same slot
                        // saveAndClose writes the selected branches to.
                        EDynArray branches = new EDynArray(sbr.getArg(4));

			priceline_input.setValue(pricelines);
			buyline_input.setValue(buylines);

			image_input.setValue(img_profile);
                        productBranchInput.setSelectedBranches(branches);

                }
		catch (Exception e)
		{
			String msg = "Error encountered while calling USER.ADDL.PALM.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	public void frameOpened(EclipseFrameEvent ev)
	{
		loadData();
	}

	public void initContent()
	{
		priceline_input = new InputField("priceline_input", new Validation("PRICE.LINE", "MCU"), 15, true, "Price Lines", "");
		buyline_input = new InputField("buyline_input", new Validation("S:VERF.BLNE.ID", "MCU"), 15, true, "Buy Lines", "");
		// Only the price line input gets a preferred width; buy lines keep their constructor size.
		priceline_input.setPreferredWidth(15);
                productBranchInput = new BranchInputField("Branch", 20, true, true);
		// Unlike the two inputs above, this one has no label argument; its caption comes from
		// panel.add below.
		image_input = new InputField("image_input", new Validation("IMG.PROFILE,'1", "MCU"), 15, true);
		InputPanel panel = new InputPanel();
		panel.add("Product Price Lines to Download", priceline_input);
		panel.add("Product Buy Lines to Download", buyline_input);
                panel.add("Product Availability Branch", productBranchInput);
                panel.add(new JSeparator(JSeparator.HORIZONTAL));
		panel.add("Default Imaging Profile", image_input);
		panel.setBorder(BorderFactory.createTitledBorder(""));

		// Both buttons report to this pane. actionPerformed compares the command with "OK", so any
		// other button only closes the window.
		EButton ok = new EButton("", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);
		EButton cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// pack runs after every component is added, so the window is sized to the finished layout.
		pack();
		setTitle("User Palm Maintenance");

	}

	/**
	 * Passed to the error dialog and used as the logger name, so both the messages and the log
	 * identify this class.
	 */
	private static final String CLASS_NAME = UserPalmMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
