/*
 * Lets the user pick an EDI network, shows when that network was last called, and offers menu
 * actions to schedule, start or configure the call. On opening it restores the network id kept in
 * the CONTROL record EDI.NETWORK, and picking a network writes the id back there. Both paths set
 * networkId, run getNetworkDataFromSub, and use attribute 1 of its result to build the LAST.ACTION
 * key EDI.LAST.CALL.<id>. The networkId field is shared state: scheduling, the background call and
 * the network config all read it, so a network should be chosen before they run.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportPhantomScheduler;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class EDINetworkCallScheduling extends ContentPane implements InputChangeListener {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(EDINetworkCallScheduling.class);

	private InputField networkIdField;
	private InputField lastCalledField;
	/**
	 * Null until a network is restored or chosen; it is sent as argument 0 to EDI.NETWORK.GET.DATA
	 * and argument 1 to the phantom call.
	 */
	private String networkId = null;

	public EDINetworkCallScheduling() {
		super("EDI Network Call Scheduling");
	}

	public void initContent() {
		// The screen starts in ID-only mode; getDisplayData and inputValueChanged switch it off
		// once a network is known.
		setIDOnly(true);
		setLayout(new BorderLayout());
		add(createPanel(), BorderLayout.NORTH);
		getDisplayData();
	}

	private void getDisplayData() {
		EDynArray ediNetworkData;
		String lastCallNetworkId = Tools.readControlRecord("EDI.NETWORK").toString();
		// A blank control record means no network is remembered, so the screen stays ID-only with
		// empty fields.
		if (!lastCallNetworkId.trim().isEmpty()) {
			setIDOnly(false);
			try {
				networkIdField.setValue(lastCallNetworkId);
				// networkId must be set before getNetworkDataFromSub runs, because that method
				// sends this.networkId to the subroutine.
				networkId = lastCallNetworkId;
				ediNetworkData = getNetworkDataFromSub();
				String netId = ediNetworkData.get(1).toString();
				EDynArray last = Tools.readRecord("LAST.ACTION", "EDI.LAST.CALL." + netId);
				if (last != null) {
					// Value 2 of attribute 1 holds the date and value 1 the time; each is
					// converted with its own code (D4/ and MTHS) and joined as "date - time".
					lastCalledField.setValue(Tools.oconv(last.get(1, 2).toString(),"D4/")+" - "+ Tools.oconv(last.get(1,1).toString(),"MTHS"));
				}

			} catch (SessionException e) {
				EclipseOptionPane.showErrorMessage("EDI.NETWORK_Call_Err", this,
						"Failed to display the data from EDI.NETWORK :" + e.getMessage());
				LOGGER.error("Failed to display the data from EDI.NETWORK" + e.fillInStackTrace());
			}

		}
	}

	private JPanel createPanel() {

		networkIdField = new InputField("Network", new Validation("C:EDI.NETWORKS", ""), -1, false);
		networkIdField.setAsInitialIDField(true);
		// Changes to the network field drive inputValueChanged, which reloads the last-call text.
		networkIdField.addInputChangeListener(this);

		lastCalledField = new InputField(" Last Call", null, -1, false);
		// Read-only; its value comes only from the LAST.ACTION record.
		lastCalledField.setEditable(false);
		lastCalledField.addInputChangeListener(this);

		InputPanel panel = new InputPanel();
		panel.add("Network", networkIdField);
		panel.add("Last Call", lastCalledField);

		return panel;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Only the network field is handled; events from the last-call field fall through with no
		// effect.
		if (evt.getSource().equals(networkIdField)) {
			InputField source = (InputField) evt.getSource();
			networkId = source.getID();
			// Saving the choice here lets the next initContent restore it through getDisplayData.
			Tools.writeRecord("CONTROL", "EDI.NETWORK", networkId);
			EDynArray ediNetworkData;
			try {
				ediNetworkData = getNetworkDataFromSub();
				String netId = ediNetworkData.get(1).toString();
				setIDOnly(false);
				String lastActionId = "EDI.LAST.CALL." + netId;
				EDynArray ednLastCallTimeObj = Tools.readRecord("LAST.ACTION", lastActionId);
				// With no LAST.ACTION record the last-call field is cleared.
				if (ednLastCallTimeObj != null) {
					lastCalledField.setValue(Tools.oconv(ednLastCallTimeObj.get(1, 2).toString(),"D4/")+" - "+ Tools.oconv(ednLastCallTimeObj.get(1,1).toString(),"MTHS"));
				} else {
					lastCalledField.setValue("");
				}

			} catch (Exception e) {
				EclipseOptionPane.showErrorMessage("READ.LAST.ACTION_Call_Err", this,
						"Unable to read the required data.Check logs for more information :" + e.getMessage());
				LOGGER.error("Failed to load subroutine READ.LAST.ACTION" + e.getMessage());
			}

		}

	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] externalMenus = new EMenu[2];
		EMenu callMenu = new EMenu("File", 'F', this, this);
		callMenu.addExitItem(this);

		EMenu advancedMenu = new EMenu("Advanced", 'T', this, this);
		// actionPerformed switches on these exact labels, so a label changed here needs its case
		// changed too.
		advancedMenu.addItem("Schedule Call", 108, KeyEvent.VK_S, this, false, true);
		advancedMenu.addItem("Call Now Background", 108, KeyEvent.VK_B, this, false, true);
		advancedMenu.addItem("Call Now Foreground", 108, KeyEvent.VK_F, this, false, true);
		advancedMenu.addItem("View EDI Activity Log", 108, KeyEvent.VK_V, this, false, true);
		advancedMenu.addItem("Network Config", 108, KeyEvent.VK_N, this, false, true);

		externalMenus[0] = callMenu;
		externalMenus[1] = advancedMenu;
		return externalMenus;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String menuClicked = evt.getActionCommand();
		// Commands with no matching case are ignored.
		switch (menuClicked) {

		case "Schedule Call": {
			scheduleCall();
			break;
		}

		case "Call Now Background": {
			callNowBackground();
			break;
		}

		case "Call Now Foreground": {
			callNowForeground();
			break;
		}
		case "View EDI Activity Log": {
			viewActivityLog();
			break;
		}
		case "Network Config": {
			getNetworkConfig();
			break;
		}
		case "Exit": {
			closeWindow(true);
			break;
		}

		}
	}

	public void scheduleCall() {

		EDynArray data = new EDynArray();
		// String concatenation turns a null networkId into the text "null" in this description.
		data.set(1, 1, 1, "EDI Network Call : " + this.networkId);
		ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
		EclipseWindowController.showDialog(this, rps, true);
		// Only an OK close starts the background call; cancelling does nothing more.
		if (rps.getCloseOption().equals("OK")) {
			callNowBackground();
		}

	}

	public void getNetworkConfig() {
		EDynArray ediNetworkData = getNetworkDataFromSub();
		String transportFlag = ediNetworkData.get(2).toString();
		String netId = ediNetworkData.get(1).toString();
		// A transport flag of "L" or a network id of ORDL only shows a message; for ORDE no dialog
		// opens; any other network opens the configuration dialog with the fetched data.
		if (!transportFlag.isEmpty() && (transportFlag.equals("L") || netId.equals("ORDL"))) {
			EclipseOptionPane.showErrorMessage("f1", this, "Network Config is not necessary for " + this.networkId);
		} else if (netId.equals("ORDE")) {
			netId = "ORDER";
		} else {
			EclipseWindowController.showDialog(this, new EDINetworkConfigurationProfile(this.networkId, ediNetworkData), false);
		}

	}

	public void callNowBackground() {
		try {
			// The phantom runner takes 21 arguments, of which only the first three are set: the
			// phantom name, the network id and HOLD.
			EclipseSubroutine getNetworkConf = new EclipseSubroutine("JAVA.PH.EXE", 21);
			getNetworkConf.setArg(0, "EDI.PH.CALL.NETWORK");
			getNetworkConf.setArg(1, this.networkId);
			getNetworkConf.setArg(2, "HOLD");
			getNetworkConf.call();
			// Shown whenever call() returns without throwing.
			EclipseOptionPane.showMessageDialog("status", this,
					"The process has started successfully in the background.");
		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("Phantom_Call_Err", this,
					"Unable to call Subroutine EDI.PH.CALL.NETWORK.Check logs for more information :" + e.getMessage());
			LOGGER.error("Failed to run the Phantom process EDI.PH.CALL.NETWORK" + e.getMessage());
		}

	}

	public void callNowForeground() {
		// No call is made here; only a message is shown.
		EclipseOptionPane.showMessageDialog("message", getDialogParent(),
				"Please use Eterm for foreground scheduling");
	}

	public void viewActivityLog() {
		EclipseWindowController.showDialog(this, new EDIActivityLogViewing(), false);

	}

	/**
	 * Nothing on this screen needs saving, so closing is always allowed.
	 */
	public boolean windowCloseAllowed() {
		return true;
	}

	public EDynArray getNetworkDataFromSub() {
		EDynArray ediNetworkData = null;
		try {
			EclipseSubroutine networkDataEcliSub = new EclipseSubroutine("EDI.NETWORK.GET.DATA", 2);
			networkDataEcliSub.setArg(0, this.networkId);
			networkDataEcliSub.call();
			// The subroutine returns the network data in argument 1.
			ediNetworkData = new EDynArray(networkDataEcliSub.getArg(1));
		}

		catch (SessionException e) {
			EclipseOptionPane.showErrorMessage("EDI.NETWORK.GET.DATA_Call_Err", this,
					"Failed to load subroutine EDI.NETWORK.GET.DATA :" + e.getMessage());
			LOGGER.error("Failed to load subroutine EDI.NETWORK.GET.DATA" + e.getMessage());

		}
		// Returns null when the subroutine throws a SessionException, after the error has been
		// shown and logged.
		return ediNetworkData;
	}

}
