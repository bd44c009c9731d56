package com.obnedor.reports.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The EFTRegenerateEFTChecks class provides an ContentPane
 * for regenerating the EFT Vendor checks.
 */
public class EFTRegenerateEFTChecks extends ContentPane
{
	private InputField 			vendor_input;
	private InputField 			batch_input;
	private	DateInput			date_input;
	private EButton				begin_button;
	private EButton				cancel_button;
	private EclipseCheckBox		auto_trans_checkbox;

	/**
	 * Define and position the entry fields and buttons. Add the fields to the pane.
	 */
	public void initContent() {
		// The date, vendor and batch fields are read by getID in runReport and can be blank there,
		// because nothing on this pane checks them before the call.
		date_input = new DateInput("date_input", true);
		vendor_input = new InputField("vendor_input", new VendorValidation(), -1, true);
		vendor_input.setPreferredWidth(25);
		batch_input = new InputField("batch_input", null, -1, true);

		auto_trans_checkbox = new EclipseCheckBox("auto_trans_checkbox", "");

		// create buttons
		begin_button = new EButton("begin_button", "Begin", 'B', this);
		cancel_button = new EButton("cancel_button", "Cancel", 'C', this);

		// create the input panel and add the entry fields to it
		InputPanel north_panel = new InputPanel();
		north_panel.add("Transmit Date", date_input);
		north_panel.add("Vendor", vendor_input);
		north_panel.add("Batch ID", batch_input);
		north_panel.add("Auto Transmit", auto_trans_checkbox);

		// add the buttons to a panel for the window
		JPanel south_panel = new JPanel();
		south_panel.add(begin_button);
		south_panel.add(cancel_button);

		// add the panels to the pane
		setLayout(new BorderLayout());
		add(north_panel, BorderLayout.NORTH);
		add(south_panel, BorderLayout.SOUTH);


		setTitle("Regenerate EFT Checks");
	}

	/**
	 *
	 * @param evt ActionEvent
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Begin runs the regeneration and then closes this window whether or not the call worked,
		// because runReport catches and logs its own SessionException.
		Object source = evt.getSource();

		if (source == begin_button)
		{
			runReport();
			closeWindow();
		}

		else if (source == cancel_button)
		{
			closeWindow();
		}

	}

	/**
	 * Create and call the "JAVA.PH.EXE" subroutine with the appropriate
	 * arguments.
	 */
	protected void runReport()
	{
		try{
			EDynArray args = new EDynArray();

	        // set the field arguments
	        args.set(1, date_input.getID());
	        args.set(2, batch_input.getID());
	        args.set(3, auto_trans_checkbox.isSelected());
	        args.set(4, vendor_input.getID());

	        EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PH.EXE", 20);
	        sbr.setArg(0, "EFT.PH.REGEN");
			sbr.setArg(1, args);
			sbr.setArg(2, "HOLD");
	        sbr.call();

			// bring up a window of the resulting report
            String doc_id = sbr.getArg(9);

            // An empty or missing document id means there is nothing to show, so no viewer window
            // is opened.
            if(doc_id != null && doc_id.length() > 0){
                ReportViewer rv = new ReportViewer(doc_id, true);
				EclipseWindowController.createWindow(this, rv);
            }

        }catch(SessionException ue){
            LOGGER.error("Error encountered while calling JAVA.PH.EXE.",ue);
            EclipseOptionPane.showErrorMessage("runReport", this, "The EFT checks could not be regenerated: " + ue.getMessage());
        }
	}

	/** Logger for this class */
	private static final Logger	LOGGER	= Logger.getLogger(EFTRegenerateEFTChecks.class);

}
