package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * The form for entering an IP address and a new LP number,
 * from which the NEW.PRINTER.CREATE.DOIT subroutine creates
 * the printer LPx.
 */
public class AddUnixLinuxPrinter extends ContentPane  {

	// Private variables
	// Input fields
	private NumberInput		newLpNumberInputField;
	private	InputField		ipAddressInputField;
	
	// File array
	private EDynArray		printPortRecArray;
	
	// Changes?
	private boolean			isValueChanged;

	// Menus
	private EMenu[] menu;

	/**
	 * Passes the title to the ContentPane
	 */
	public AddUnixLinuxPrinter() {
		super("Create System Printer");
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	public void initContent() {		
		// Start laying out the components
		newLpNumberInputField = new NumberInput("newLPNumber", 5, 0, 0, false, null, null);
		newLpNumberInputField.addInputChangeListener(this);
		newLpNumberInputField.setName("newLpNumber_nm");
		
		ipAddressInputField = new InputField("IPAddress", null, 15, true);
		ipAddressInputField.addInputChangeListener(this);
		
		// Add fields to panel
		InputPanel Ipane = new InputPanel();
		Ipane.add(new JLabel("New LP Number"), newLpNumberInputField);
		Ipane.add(new JLabel("IP Address"), ipAddressInputField);

		// draw initial panel
		setLayout(new BorderLayout());
		add(Ipane);			
	}	

	public boolean windowCloseAllowed() {
		return true;
	}

	public Component[] getExternalMenus() {
		// Slot 0 is never filled, so the menu array holds a null in its first entry.
		menu = new EMenu[2];

		// File menu
		menu[1] = new EMenu("File", 'F', this, this);

		menu[1].addItem("Create Printer", 'T', 'r', false, true);
		
		menu[1].addItem("Exit", 'X', 'x', false, true);
		return menu;
	}

    public void inputValueChanged(InputChangeEvent ev) {
        isValueChanged = true;
    }

	/**
	 * Event handling for UI
	 */
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		
		// Main active component, the printer creation
		if (cmd.equals("Create Printer")) {
			// if the new lp number is blank, close the window
			if (newLpNumberInputField.getID() == null ||
					newLpNumberInputField.getID().equals("")) {
				// A blank LP number closes the form without creating anything.
				closeWindow(false);
			}
			else {
				// require an IP address before moving along
				if ((ipAddressInputField.getID() == null ||
						ipAddressInputField.getID().equals(""))) {
					ipAddressInputField.requestFocus(true);
				}
				else {
					// call the subroutine to make sure it is a valid IP input;
					// a blank 'arg3' means it is invalid, so we don't proceed along the chain
					try {
						EclipseSubroutine verifyIp = 
							new EclipseSubroutine("VERF.IP", 6);
						// VERF.IP hands back the checked address in arg 3; a blank result means
						// the address was rejected.
						verifyIp.setArg(3, ipAddressInputField.getID());
						verifyIp.call();
						
						String ip = verifyIp.getArg(3);
						if (ip==null || ip.trim().equals("")) {
							EclipseOptionPane.showErrorMessage("Warning", this, "IP addresses must be 'XXX.XXX.XXX.XXX' " +
									"format\n" +
									"Each XXX cluster must be a number between 0 and 255");
						}
						else {
							// now see if this printer already exists
							printPortRecArray = new EDynArray();
							// The record key is "lp" plus the trimmed number, for example "lp12"
							// for input 12.
							printPortRecArray = 
								Tools.readRecord("PRINT.PORT", "lp" + newLpNumberInputField.getID().trim());					
							// A missing or empty PRINT.PORT record means the printer does not
							// exist yet.
							if (printPortRecArray==null || printPortRecArray.equals("")) {
								// go ahead an try and create the stuff
								
								EclipseSubroutine subro = 
									new EclipseSubroutine("NEW.PRINTER.CREATE.DOIT", 4);

								subro.setArg(0, newLpNumberInputField.getID());					
								subro.setArg(1, ipAddressInputField.getID());					
								// everything else is blank, we want to return info to arg's 2 and 3
								subro.call();						
								String message = subro.getArg(2);
								String error = subro.getArg(3);
								// An error is shown only when both the message and the error arg
								// are filled; otherwise creation is taken as successful.
								if ( (!message.trim().equals("")) && (!error.trim().equals("")) ) {
									EclipseOptionPane.showErrorMessage("Message", this, message);
								}
								else {
									// now, the printer exists and all the records exist too, so we will
									// call for the assignment of a fax if need be, or else re-assignment
									// All the work will be managed in Java without a subroutine call

									AssignPrinterFax printerFax = new 
										AssignPrinterFax("lp" + newLpNumberInputField.getID());

									EclipseWindowController.showDialog(this, printerFax, true);
									// The location prompt and success message appear only if the
									// fax assignment was saved.
									if (printerFax.getSaved()) {
										int selection = 
											EclipseOptionPane.showConfirmDialog("Yes/No", this, "This printer must be assigned " +
													"to a location in order to be used by ECLIPSE \n\n" +
													"Would you like to enter it in printer Location Maintenance now?");
										// A result of 3 means yes here and opens Printer Location
										// Maintenance.
										if (selection == EclipseOptionPane.OK_OPTION) {
											// forward them to that maintenance screen
											EclipseWindowController.showDialog(this, new PrinterLocationMaintenance(), true);
										}
										EclipseOptionPane.showMessageDialog("Message", this, 
												"Printer " + newLpNumberInputField.getID() + " created successfully");
									}
								}
							}
							else {
								// this printer already exists
								EclipseOptionPane.showErrorMessage("Warning", this, "Printer " + newLpNumberInputField.getID() + 
										" already exists");
							}
						}
					} catch (SessionException ex) {
						// A failed session call is only printed to the console; the user gets no
						// dialog.
						System.out.print("Could Not Call NEW.PRINTER.CREATE.DOIT");
					}
				}
			}			
		}
		
		// Exit the program
		if (cmd.equals("Exit")) {
			closeWindow();
		}
	}
	
}
