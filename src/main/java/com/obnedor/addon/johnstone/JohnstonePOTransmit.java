package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.EDictionary;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/**
 * This interface allows the user to select the various options available for
 * a purchase order transmission to corp.
 */
public class JohnstonePOTransmit extends ContentPane {
	protected InputField whseID;
	protected InputField shipVia;
	protected InputField ordType;

	protected EclipseCheckBox fob;
	protected EclipseCheckBox boAllowed;
	protected EclipseCheckBox subsAllowed;

	// arrays for valid warehouse, ship via, and order types for branch
	protected EDynArray whses;
	protected EDynArray svias;
	protected EDynArray types;
	protected EDynArray chkLog;
	protected EDynArray jsTradeP;

	protected EDictionary vendClassAttr;

	protected boolean retrans; // transmission for the po has happened or not.
	protected String oid;
	protected String shpBr;
	protected String shipfromid;
	protected int gen;

	private Ledger ledger;
    private static final Logger LOGGER = Logger.getLogger(JohnstonePOTransmit.class);

	/** Creates a new instance of JohnstonePOTransmit */
	public JohnstonePOTransmit(String oidIn, int genIn, String shpBrIn, final Ledger ledger) {
		super();
		oid = oidIn;
		gen = genIn;
		shpBr = shpBrIn;
		this.ledger = ledger;

		// Uses the direct-ship generation's product entity when the cross reference holds one,
		// otherwise the PO's own generation, so the ship-from vendor matches the generation
		// actually shipping.
		int directGen = Tools.uniInt(ledger.getField(Ledger.DIRECT_GID_XREF, gen));

		if (Tools.uniBoolean(directGen))
			shipfromid = ledger.getField(Ledger.PRODUCT_ENTITY, directGen);
		else
			shipfromid = ledger.getField(Ledger.PRODUCT_ENTITY, gen);

		// The EDICT entry gives the attribute number (field 2) of the trading partner warehouse
		// inside the VEND.CLASS record.
		EDynArray data = Tools.readRecord("EDICT", "VEND.CLASS~JSTRADEP");

		if(data != null && data.equals("") == false) {
			jsTradeP = Tools.readRecord("VEND.CLASS", shipfromid, data.get(2).toInt());
		}

		// An empty array stands in when no trading partner was found, so later code can compare it
		// without a null check.
		if(jsTradeP == null)
			jsTradeP = new EDynArray();

		// When the control record is set, the PO lines are sorted on the host before this screen
		// loads its data.
		Boolean sortPO = Tools.readControlRecord("SORT.JOHNSTONE.PO").toBoolean();

		if(sortPO) {
			sortByJohnstonePN();
		}
	}

	/** function to take action. Appropriate method for the
	 *  action performed must be invoked.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("Transmit PO/Direct")) {
		    boolean runOk = checkInputOptions();

			if (runOk) {
                try {
                    // Arguments 0 to 3 go in (transaction type 850, order, generation, ship info);
                    // arguments 4 and 5 come back as the error and success messages.
                    OESubroutine sbr = new OESubroutine(oid, "JS.PROC.TRANS", 6);
                    sbr.setArg(0, "850");
                    sbr.setArg(1, oid);
                    sbr.setArg(2, gen);

                    EDynArray shipInfo = new EDynArray();

                    // The attribute order here is what JS.PROC.TRANS reads; keep positions 1 to 8
                    // in step with it.
                    shipInfo.set(1, whseID.getDisplayString());
                    shipInfo.set(2, shipVia.getDisplayString());
                    shipInfo.set(3, ordType.getDisplayString());
                    shipInfo.set(4, boAllowed.isSelected());
                    shipInfo.set(5, subsAllowed.isSelected());
                    shipInfo.set(6, fob.isSelected());
                    shipInfo.set(7, retrans);
                    shipInfo.set(8, shpBr);

                    sbr.setArg(3, shipInfo);
                    sbr.call();

                    String errMsg = sbr.getArg(4);
                    String successMsg = sbr.getArg(5);

                    // A non-empty error leaves the window open so the user can change options and
                    // try again; only success closes it.
                    if(errMsg.isEmpty() == false) {
                        EclipseOptionPane.showErrorMessage("showErrorMsg", this, errMsg, getTitle());
                    } else {
                        EclipseOptionPane.showErrorMessage("showErrorMsg", this, successMsg, getTitle());
                        closeWindow();
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to complete call to subroutine JS.PROC.TRANS.", e);
                }
			}

		} else
			closeWindow();

	}

	/** Builds the File menu with the transmit and exit items. */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", this); // add a menu titled File
		menus[0].addItem("Transmit PO/Direct", 'T', 'T', this); // add this menu item to the File Menu
		menus[0].addExitItem(this); // Standard "exit" menu item

		return menus;

	}

	/** The external menu is present, appropriate menu item to be displayed. */
	public boolean hasExternalMenus() {
		return true;
	}

	/** Loads the dynamic arrays through JS.PO.TRANS.GET and builds the screen */
	public void initContent() {

		// Arrays start empty so the screen can still be built if the host call fails.
		chkLog = new EDynArray("");
		whses = new EDynArray("");
		svias = new EDynArray("");
		types = new EDynArray("");

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("JS.PO.TRANS.GET", 5);
			sbr.setArg(0, oid.toString());
			sbr.call();

			chkLog.setValue(sbr.getArg(1));
			// Attribute 1 of the check log is true once the PO has been transmitted before, which
			// triggers the resend warning.
			retrans = (Tools.uniBoolean(chkLog.get(1)));
			whses.setValue(sbr.getArg(2));
			svias.setValue(sbr.getArg(3));
			types.setValue(sbr.getArg(4));
		} catch (Exception ue) {
		    LOGGER.error("Failed to complete call to subroutine JS.POS.TRANS.GET.", ue);
		}

		// move the vendor's trading partner warehouse to the front of the list
		if(jsTradeP != null && jsTradeP.equals("") == false) {
			// Tools.locate returns a position from 1, and 0 or less when the trading partner
			// warehouse is not among the valid ones.
			int pos = Tools.locate(jsTradeP, whses, 1, 0);

			if(pos > 0) {
				// The matching entry is removed, then put back at position 1, so build() selects
				// it as the default warehouse.
				whses.delete(1, pos);
				whses.insert(1, 1, jsTradeP.toString());
			}
		}

		setTitle("Johnstone PO Transmition");
		this.setLayout(new GridLayout(2, 1));
		// build() replaces this grid layout with a BorderLayout.
		build();
	}

	/** validate all the input data entered by the users */
	protected boolean checkInputOptions() {
		// Ship Via is not checked here, so it may go out blank.
		if (whseID.getID().equals("")) {
			String msg = "A Shipping Warehouse ";
			showErrorMsg(msg);
			return false;
		} else if (ordType.getID().equals("")) {
			String msg = "An Order Type ";
			showErrorMsg(msg);
			return false;
		} else if (retrans == true) {
			int opt = EclipseOptionPane.showConfirmDialog("runReportAllowed", this,
					"WARNING!! Order has Already Been Sent to Corp  -Do you want to continue?", "", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			// 6 is the dialog's Yes/OK result; any other answer, including closing the dialog,
			// cancels the transmit.
			if (opt != EclipseOptionPane.YES_OPTION) { // ie. NOT-OK
				return false;
			}

		}

		return true;
	}

    private void sortByJohnstonePN() {
        try {
            // The ledger-based subroutine call lets the host sort the order before initContent
            // reads it.
            OESubroutine sbr = new OESubroutine(ledger, "JS.SORT.PO", 2, true);
            sbr.setArg(0, oid);
            sbr.setArg(1, gen);
            sbr.call();
        } catch (Exception e) {
            LOGGER.error("Failed to complete call to subroutine JS.SORT.PO.", e);
        }
    }

    /** show error message if user does no select options carefully */
	private void showErrorMsg(String msg) {
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg + " Must Be Entered", getTitle());
	}

	/** This is the main UI component builder for this screen */
	private void build() {
		InputPanel input_panel = new InputPanel();

		// creates 3 dropdowns with whsIds, ordtypes, shipvia options.

		JLabel whselabel = new JLabel("Shipping Warehouse ");
		// Only values loaded into whses are accepted; the first entry is preselected below and is
		// the trading partner warehouse when one was found.
		whseID = new InputField("whseID", new DataValidation(whses), 60, true);
		whseID.addInputChangeListener(this);
		whseID.setAsInitialIDField(true);
		whseID.setID(whses.get(1, 1).toString()); // load up the first shipping warehouse
		whseID.setDisplayString(whses.get(1, 1).toString()); // load up the first shipping warehouse

		JLabel shipvialabel = new JLabel("Ship Via ");
		shipVia = new InputField("shipvia", new DataValidation(svias), -1, true);
		shipVia.addInputChangeListener(this);
		shipVia.setID(svias.get(1, 1).toString()); // load up the first ship via
		shipVia.setDisplayString(svias.get(1, 1).toString()); // load up the first ship via

		JLabel ordtypelabel = new JLabel("Order Type ");
		ordType = new InputField("ordtype", new DataValidation(types), -1, true);
		ordType.addInputChangeListener(this);
		ordType.setID(types.get(1, 1).toString()); // load up the first order type
		ordType.setDisplayString(types.get(1, 1).toString()); // load up the first order type

		// add checkboxes

		fob = new EclipseCheckBox("F.O.B Flag ");
		fob.setEnterToTabMap(true);
		fob.addInputChangeListener(this);

		boAllowed = new EclipseCheckBox("Back Orders Allowed ");
		boAllowed.setEnterToTabMap(true);
		boAllowed.addInputChangeListener(this);

		subsAllowed = new EclipseCheckBox("Substitutes Allowed");
		subsAllowed.setEnterToTabMap(true);
		subsAllowed.addInputChangeListener(this);

		// add all components to the panel
		input_panel.add(whselabel, whseID);
		input_panel.add(shipvialabel, shipVia);
		input_panel.add(ordtypelabel, ordType);
		input_panel.add("F.O.B Flag", fob);
		input_panel.add("Back Orders Allowed", boAllowed);
		input_panel.add("Substitutions Allowed", subsAllowed);
		// This BorderLayout replaces the grid layout set in initContent.
		this.setLayout(new BorderLayout());
		this.add(input_panel);

	}

}
