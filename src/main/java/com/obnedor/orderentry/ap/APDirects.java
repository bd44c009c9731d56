/*
 * Posts an accounts-payable direct for one ledger order through the AP.DIRECTS subroutine and
 * reports the new IDs it returns. The constructor stores the dotted order ID; initContent then
 * reads the ledger and works out two generation indexes, and builds the input form only for
 * non-job ledgers. When the frame opens, a non-job ledger shows the form and waits for OK or
 * Cancel. A job-managed ledger calls update at once and closes. Callers read getReturnValue,
 * getNewID and getNewGID once the window has closed.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class APDirects extends ContentPane {
	private InputField order_number;
	private InputField customer;
	private DateInput ship_date;
	private InputField inv_cust;
	private EButton ok;
	private EButton cancel;
	/**
	 * Stays CANCEL unless update succeeds, so closing the window any other way reports a cancel.
	 */
	private String ret_val = CANCEL;
	private Ledger led;
	private String oid;
	private String new_id;
	private String new_gid;
	private boolean isJob;
	private int gen;
	private int dGen;
	public String freight_amt = "";

	public static final String CANCEL = "Cancel";
	public static final String UPDATE = "Update";
	private static final String CLASS_NAME = APDirects.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	public APDirects(String id) {
		oid = id;
		// Set before any update runs, so getNewGID returns the ID's second field until updateImpl
		// overwrites it.
		new_gid = Tools.field(oid, ".", 2);
	}

	public boolean windowCloseAllowed() {
		return true;
	}

	public void initContent() {
		// The first dotted field of the ID names the ledger record; the second is the generation
		// ID (gid) used below.
		led = Ledger.readLedger(this, Tools.field(oid, ".", 1), true, null);

		String gid = Tools.field(oid, ".", 2);
		gen = 1;
		dGen = 1;

		// A four-character gid is looked up among all GEN_ID values and its position is used. A
		// three-character gid is read as the number itself, so "002" gives gen 2. Any other
		// length, or a lookup that finds nothing, leaves gen at 1.
		if (gid.length() == 4) {
			EDynArray gids = led.getAllGensEField(Ledger.GEN_ID).raise(1);
			gen = gids.locate(Long.valueOf(Tools.uniLong(gid)), 1);
		} else if (gid.length() == 3) {
			gen = (int) Tools.uniLong(gid);
		}

		if (gen < 1) {
			gen = 1;
		}

		led.setGen(gen);
		// dGen is the gid's position in the direct cross-reference, which can differ from gen;
		// display reads the customer from that generation.
		dGen = Tools.locate(Long.valueOf(Tools.uniLong(gid)), led.getAllGensField(Ledger.DIRECT_GID_XREF), 1, 0);
		isJob = led.isJobMgmt();

		// Job-managed ledgers get no fields, so display must not run for them; frameOpened sends
		// them to update instead.
		if (!isJob) {
			order_number = new InputField("inp_order_number", null, 15, false);
			customer = new InputField("inp_customer", null, 38, false);
			ship_date = new DateInput("inp_ship_date");
			ship_date.setEditable(false);
			inv_cust = new InputField("inp_inv_cust", new YNValidation(), 4, false);

			order_number.setPreferredWidth(15);
			JPanel inputPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gc = Tools.createConstraints();

			inputPanel.add(new JLabel("Order Number"), gc);
			inputPanel.add(new JLabel("Customer"), gc);
			inputPanel.add(new JLabel("Ship Date"), gc);
			inputPanel.add(new JLabel("Invoice Customer"), gc);
			gc.gridx = 1;
			gc.weightx = 1.0;
			inputPanel.add(order_number, gc);
			inputPanel.add(customer, gc);
			inputPanel.add(ship_date, gc);
			inputPanel.add(inv_cust, gc);

			ok = new EButton("OK", "OK", 'O', this);
			cancel = new EButton("Cancel", CANCEL, 'C', this);
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

			buttonPanel.add(ok);
			buttonPanel.add(cancel);

			inputPanel.setBorder(BorderFactory.createTitledBorder(""));
			setLayout(new BorderLayout());
			add(buttonPanel, BorderLayout.SOUTH);
			add(inputPanel, BorderLayout.CENTER);
		}
	}

	public String getTitle() {
		return "A/P Directs";
	}

	public String getNewID() {
		return new_id;
	}

	public String getNewGID() {
		return new_gid;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(ok)) {
			update();
		} else {
			ret_val = CANCEL;
			closeWindow();
		}
	}

	public void display() {
		order_number.setValue(led.getID());
		// Switches to the direct generation only to read the customer, then restores gen before
		// SHIP_DATE is read.
		led.setGen(dGen);

		String cid = led.getField(Ledger.PRODUCT_ENTITY);

		led.setGen(gen);

		EDynArray record = Tools.readRecord("ENTITY", cid, 1);
		String cname = "";

		if (record != null) {
			cname = record.toString();
		}

		customer.setValue(cname);
		ship_date.setID(led.getField(Ledger.SHIP_DATE));
		order_number.setEnabled(false);
		customer.setEnabled(false);
		ship_date.setEnabled(false);
		inv_cust.setValue("Yes");
		inv_cust.requestFocus();
	}

	public String getReturnValue() {
		return ret_val;
	}

	public void frameOpened(EclipseFrameEvent e) {
		// A null ledger closes the window and stops here, before display or update.
		if (led == null) {
			EclipseOptionPane.showErrorMessage("apdirect", this, "Unable to retrieve the ledger record!");
			closeWindow();
			return;
		}

		if (!isJob) {
			display();
		} else {
			update();
			closeWindow();
		}
	}

	private void update() {
		EDynArray error_message = updateImpl();
		// Slot 2 of the result flags failure and slot 3 holds the message, which may be non-empty
		// even on success.
		boolean ok = !error_message.toBoolean(2);
		String msg = error_message.get(3).raise(1).toString();

		if (ok) {
			if (msg.length() > 0) {
				EclipseOptionPane.showErrorMessage("update(1)", this, msg);
			}

			ret_val = UPDATE;

			// The job path is closed by frameOpened after this returns.
			if (!isJob) {
				closeWindow();
			}
		} else {
			// On failure the window stays open, so the user can retry or cancel.
			EclipseOptionPane.showErrorMessage("update(2)", this, msg);
		}
	}

	private EDynArray updateImpl() {
		// Cleared first, so a call that throws leaves both IDs empty.
		new_id = "";
		new_gid = "";
		EDynArray passData = new EDynArray();

		if (!isJob) {
			// Slot 1 carries the invoice-customer answer, or a fixed "1" for jobs; slot 7 carries
			// the freight amount.
			passData.set(1, inv_cust.getID());
		} else {
			passData.set(1, "1");
		}

		passData.set(7, freight_amt);

		EDynArray error_message = new EDynArray();
		// Arguments 0 and 3 are inputs; arguments 1 and 2 return the new ID and GID, and argument
		// 3 is replaced by the result.
		EclipseSubroutine sub = new EclipseSubroutine("AP.DIRECTS", 4);

		try {
			sub.setArg(0, oid);
			sub.setArg(3, passData);
			sub.call();
			new_id = sub.getArg(1);
			new_gid = sub.getArg(2);
			// If the call throws, the failure flag and message are set below so that update
			// treats the call as a failure.
			error_message.setValue(sub.getArg(3));
		} catch (Exception ex) {
			String msg = "Error encountered while calling AP.DIRECTS.";
			error_message.set(2, "1");
			error_message.set(3, msg);
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);

			LOGGER.error(msg, ex, addlInfo);
		}

		return error_message;
	}

	/**
	 * Must be called before update runs for the amount to be sent in slot 7.
	 */
	public void setFreightAmt(String amt) {
		freight_amt = amt;
	}
}
