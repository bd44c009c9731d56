package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.InputValidationTools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The terminal configuration for POS systems.
 *
 */
public class TerminalPOSMaint extends ContentPane implements ActionListener
{

	// Components
	private EclipseCheckBox cbReceiptPrinter;
	private EclipseCheckBox cbCashDrawer;
	private EclipseCheckBox cbPoleDisplay;
    private InputField printerEmulation;
	private InputField printPickTicket;

	private EDynArray origTtyData;
	private String return_value;
	private String help_id;

	public static final String OK_OPTION = "OK";
	public static final String CANCEL_OPTION = "Cancel";

	public TerminalPOSMaint(EDynArray ttyData, boolean viewOnly)
	{
		setTitle("Point-Of-Sale Settings - " + ttyData.toString(1));
		setHelpID("posTerminalMaint");
		// help_id has not been set yet at this point, so the name always ends in "null".
		setName("ttyPOSMaint~" + help_id);
		this.origTtyData = ttyData;

		initComponents(viewOnly);
	}

	/////////////////// Event Handlers ///////////////////////////
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (OK_OPTION.equals(cmd))
		{
			return_value = OK_OPTION;
			closeWindow(true);
		}

		else if (cmd.equals(CANCEL_OPTION))
		{
			return_value = CANCEL_OPTION;
			closeWindow(false);
		}

		else if (cmd.equals("Help"))
		{
			HelpManager.showFieldLevelHelp();
		}
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		// Sets the emulation field's starting state from the loaded receipt printer value, because
		// the check box listener fires only on user clicks.
		setPrinterEmulationEnabled(cbReceiptPrinter.getValue());
	}

	/**
	 * Is overriden to extract informaiton from the user interface.
	 *
	 * @return	The terminal record if "OK" was chosen and the window is not view only,
	 *		   otherwise blank.
	 **/
	public String getReturnValue()
	{
		// A view-only window, or any close other than OK, returns blank, so the caller saves
		// nothing.
		if (OK_OPTION.equals(return_value) && !isViewOnly())
		{
			return getTtyData().toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Internal routine to get the terminal record from the user entries.
	 *
	 * @return	the new terminal record.
	 **/
	private EDynArray getTtyData()
	{
		// The original record is copied so that positions this screen does not edit are kept in
		// the returned record.
		EDynArray ttyData = new EDynArray(origTtyData);		// Save defaults we don't use...

		//
		// 1 - Info.
		//
		// 2 - Option:		Receipt Printer
		// 3 - Option:		Cash Drawer
		// 4 - Option:		Pole Display
		// 5 - SubOption:		Printer emulation
        // 6 - Option       PicTkPrt$

		ttyData.set(2, cbReceiptPrinter.isSelected());
		ttyData.set(3, cbCashDrawer.isSelected());
		ttyData.set(4, cbPoleDisplay.isSelected());
        ttyData.set(5, printerEmulation.getValue().toString(1));
		ttyData.set(6, printPickTicket.getValue().toString(1));

		return ttyData;
	}

	/**
	 * Builds all of the screen components...
	 *
	 *
	 **/
	private void initComponents(boolean view_only)
	{
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));


        // Panel with the OK, Cancel and Help buttons...
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));

		EButton ok = new EButton("OK", OK_OPTION);
		ok.setMnemonic('O');
		ok.addActionListener(this);
		p.add(ok);

		EButton cancel = new EButton("Cancel", CANCEL_OPTION);
		cancel.setMnemonic('C');
		cancel.addActionListener(this);
		p.add(cancel);

		EButton help = new EButton("Help", "Help");
		help.setMnemonic('H');
		help.addActionListener(this);
		p.add(help);

		add(initFields(origTtyData), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
		setViewOnly(view_only);
	}

	private JPanel initFields(EDynArray data)
	{
		cbReceiptPrinter = new EclipseCheckBox("receipt_printer", "Receipt Printer");
		cbReceiptPrinter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrinterEmulationEnabled(cbReceiptPrinter.getValue());
			}
		});

		EDynArray emulationOptions = Tools.readControlRecord("RCPT.PRT.EMU");
        // The emulation choices come from the first value of the RCPT.PRT.EMU control record.
        printerEmulation = new InputField("printer_emulation", new DataValidation(emulationOptions.get(1)), 30, true);

		cbCashDrawer = new EclipseCheckBox("cash_drawer_attached", "Cash Drawer Attached");
		cbPoleDisplay = new EclipseCheckBox("pole_display_attached", "Pole Display Attached");
		printPickTicket = new InputField("print_pick_ticket", new DataValidation(new EDynArray("Normal\u00fdNever\u00fdPrompt")), 30, true);
		
		String receiptPrinter = data.toString(2);
		String cashDrawer = data.toString(3);
		String poleDisplay = data.toString(4);

		printerEmulation.setValue(data.toString(5));

		cbReceiptPrinter.setValue(receiptPrinter);
		cbCashDrawer.setValue(cashDrawer);
		cbPoleDisplay.setValue(poleDisplay);

		printPickTicket.setValue(data.toString(6));

		addViewOnlyComponent(printerEmulation);
		addViewOnlyComponent(cbReceiptPrinter);
		addViewOnlyComponent(cbCashDrawer);
		addViewOnlyComponent(cbPoleDisplay);
		addViewOnlyComponent(printPickTicket);

        InputPanel panel = new InputPanel();
		panel.add(cbReceiptPrinter);
        panel.add("    Emulation", printerEmulation);
		panel.add(cbCashDrawer);
		panel.add(cbPoleDisplay);
		panel.add("Print Pick Ticket", printPickTicket);

		return panel;
	}

	/**
	 * Enables the printer emulation field when a receipt printer is attached,
	 * provided the current input passes validation.
	 *
	 * @param receiptPrinterValue the receipt printer check box value; "1" enables the field.
	 */
	private void setPrinterEmulationEnabled(String receiptPrinterValue) {
		// The emulation field is enabled or disabled only when every input on the pane passes
		// validation; otherwise its state stays as it was.
		if (InputValidationTools.findAndDoInputValidation(this) == 0) {
			if ("1".equals(receiptPrinterValue)) {
				printerEmulation.setEnabled(true);
			}
			else {
				printerEmulation.setEnabled(false);
			}
		}
	}


	public boolean windowCloseAllowed()
	{
		return true;
	}
}
