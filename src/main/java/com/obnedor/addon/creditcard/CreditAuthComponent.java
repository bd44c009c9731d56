/*
 * A Swing panel for credit card authorization that shows the order total, the status, an editable
 * charge amount and an authorization code. When an order ledger is given, it also shows the
 * available discount and net total. The constructor stores its arguments and then runs init. init
 * first calls loadOrderValues, which calls JAVA.UPD.SOE.TOTALS for a non-view-only order and takes
 * the discount and net total from positions 39 and 40 of the returned record. inputValueChanged
 * checks edits to the charge amount: it rejects a negative value unless return_ok is set, and
 * otherwise it calls CreditCard.checkOverPay. loadPasser writes the charge amount into positions 5
 * and 31 of the caller's passer.
 */
package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.sales.SOECreditAuth2;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CreditAuthComponent extends JPanel implements CreditCardSkeleton, InputChangeListener {
	
	/**
	 * When true, inputValueChanged accepts negative charge amounts. It is false until setReturnOK
	 * is called.
	 */
	private boolean return_ok;
	protected ContentPane parent_pane;
	protected NumberInput order_total;
	protected NumberInput available_discount;
	protected NumberInput net_total;
	protected JLabel status;
	protected NumberInput charge_amt;
	protected InputField auth_code;
	protected boolean disableChargeAmt;
	protected double gen_total;
	protected String ccard_recvd;
	/**
	 * Filled by loadOrderValues with whole numbers from toLong. They stay 0 when there is no
	 * order, the order is view-only or the call fails.
	 */
	protected long av_discount;
	protected long netTotal;
	protected Ledger order;
	
	public CreditAuthComponent(ContentPane parent_pane, String ccard_recvd, double gen_total) {
		this(parent_pane, ccard_recvd, gen_total, false);
	}
	
	public CreditAuthComponent(ContentPane parent_pane, String ccard_recvd, double gen_total, boolean disableChargeAmt) {
		this(parent_pane, ccard_recvd, gen_total, disableChargeAmt, null);
	}
	
	/**
	 * A null order skips the totals subroutine and leaves out the discount and net total rows.
	 */
	public CreditAuthComponent(ContentPane parent_pane, String ccard_recvd, double gen_total, boolean disableChargeAmt, Ledger order) {
		this.order = order;
		this.ccard_recvd = ccard_recvd;
		this.gen_total = gen_total;
		this.parent_pane = parent_pane;
		this.disableChargeAmt = disableChargeAmt;
		init();
		setLayout(new GridLayout(0, 1));
	}
	
	public void enableAmountInput(boolean enabled) {
		// Sets three flags together so the input both looks enabled and accepts edits.
		this.charge_amt.setEnabledReal(enabled);
		this.charge_amt.setEditable(enabled);
		this.charge_amt.setEnabled(enabled);
	}
	
	public void setHasCC(boolean has_cc) {}
	
	public void setReturnOK(boolean return_ok) { this.return_ok = return_ok; }
	
	public void loadCard(EDynArray data) {}
	
	public void loadPasser(EDynArray passer) {
		// A blank charge amount falls back to gen_total. For example, with gen_total 125.5 and no
		// entry, position 5 gets "125.5" and position 31 gets "".
		passer.set(5, ("".equals(this.charge_amt.getID())) ? ("" + this.gen_total) :
			this.charge_amt.getID());
		passer.set(31, this.charge_amt.getID());
	}
	
	public void setVisibility(boolean has_cc) {}
	
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		if (src.equals(this.charge_amt))
			if (!this.return_ok && Tools.uniDouble(e.getNewID()) < 0) {
				EclipseOptionPane.showErrorMessage("neg_amt_err", this.parent_pane, "You are Not Authorized to do Credit Card Transactions for a Negative Amount", this.parent_pane.getTitle());
				this.charge_amt.setID(e.getOldID());
			} else if (!CreditCard.checkOverPay(this.parent_pane, this.charge_amt, this.gen_total, "")) {
				return;
			}
	}
	
	public void init() {
		// Must run before the inputs are built, because av_discount and netTotal are copied into
		// them below.
		loadOrderValues();
		setBorder(BorderFactory.createEtchedBorder());
		this.order_total = new NumberInput("orderTotalInput", 2, 2, true);
		this.status = new JLabel();
		this.order_total.setPreferredWidth(15);
		this.order_total.setEditable(false);
		this.order_total.setNegativesAllowed(true);
		JTextField comp = (JTextField) this.order_total.getEditor().getEditorComponent();
		comp.setHorizontalAlignment(SwingConstants.RIGHT);
		comp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		comp.setOpaque(false);
		this.charge_amt = new NumberInput("chargeamt", 2, 2, true);
		this.auth_code = new InputField("authcode", null, -1, true);
		this.charge_amt.setPreferredWidth(15);
		this.charge_amt.setNegativesAllowed(true);
		this.charge_amt.addInputChangeListener(this);
		this.available_discount = new NumberInput("availDiscountInput", 2, 2, true);
		this.available_discount.setEditable(false);
		this.available_discount.setNegativesAllowed(true);
		this.available_discount.setValue("" + this.av_discount);
		JTextField compAD = (JTextField) this.available_discount.getEditor().getEditorComponent();
		compAD.setHorizontalAlignment(SwingConstants.RIGHT);
		compAD.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		compAD.setOpaque(false);
		this.net_total = new NumberInput("netTotalInput", 2, 2, true);
		this.net_total.setEditable(false);
		this.net_total.setNegativesAllowed(true);
		this.net_total.setValue("" + this.netTotal);
		JTextField compNT = (JTextField) this.net_total.getEditor().getEditorComponent();
		compNT.setHorizontalAlignment(SwingConstants.RIGHT);
		compNT.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		compNT.setOpaque(false);
		// The charge amount starts from ccard_recvd, while the order total shows gen_total.
		this.charge_amt.setValue(this.ccard_recvd);
		if (this.disableChargeAmt)
			this.charge_amt.setEditable(false);
		this.order_total.setValue("" + this.gen_total);
		InputPanel ip = new InputPanel();
		ip.add(new JLabel("Order Total"), this.order_total);
		if (this.order != null) {
			ip.add(new JLabel("Available Discount"), this.available_discount);
			ip.add(new JLabel("Net Total"), this.net_total);
			ip.add(new JSeparator(SwingConstants.HORIZONTAL));
		}
		ip.add(new JLabel("Status"), this.status);
		ip.add(new JLabel("Charge Amount"), this.charge_amt);
		ip.add(new JLabel("Authorization Code"), this.auth_code);
		add(ip);
	}
	
	private void loadOrderValues() {
		this.av_discount = 0L;
		this.netTotal = 0L;
		if (this.order != null)
			try {
				OESubroutine subr = new OESubroutine(this.order, "JAVA.UPD.SOE.TOTALS", 19);
				String new_order = "";
				String upd_field = "16";
				int gen = this.order.getGen();
				// Argument 4 is "1" only for a new order and empty otherwise.
				if (this.order.isNewItem())
					new_order = "1";
				if (!this.order.isViewOnly()) {
					// One more than dcount(1) of field 12 of the order record. For example, 3
					// gives 4.0, which is sent as "4.0".
					double pgen = this.order.getValue().get(12).dcount(1) + 1.0D;
					subr.setArg(0, this.order.getID());
					subr.setArg(1, this.order.isViewOnly() ? "1" : "");
					subr.setArg(2, "" + gen);
					subr.setArg(3, "" + pgen);
					subr.setArg(4, new_order);
					subr.setArg(5, this.order.getLogMV());
					subr.setArg(6, upd_field);
					subr.call();
					// Argument 8 holds the result record; fields 39 and 40 are the available
					// discount and net total.
					EDynArray vars = new EDynArray(subr.getArg(8));
					this.av_discount = vars.toLong(39);
					this.netTotal = vars.toLong(40);
				}
			} catch (Exception e) {
				// On failure the error is logged and both values stay 0, so the panel still
				// builds.
				LOGGER.error(e);
			}
	}
	
	public void setStatus(String status_string) { this.status.setText(status_string); }
	
	public String getAuthCode() { return this.auth_code.getID(); }
	
	public void setAuthCode(String code) { this.auth_code.setValue(code); }
	
	public void setAuthCodeEditable(boolean isEditable) {
		this.auth_code.setEditable(isEditable);
		// Focus moves to the code field only when it becomes editable.
		if (isEditable)
			this.auth_code.requestFocus();
	}
	
	public void clear() { this.auth_code.setValue(""); }
	
	public boolean authTypeValid() { return true; }
	
	public NumberInput getChargeAmt() { return this.charge_amt; }
	
	public boolean isChargeAmtDisabled() { return this.disableChargeAmt; }
	
	public void setNewTotals(String new_order_total, String new_gen_total) {
		// The order total input shows the new gen_total, while the charge amount receives
		// new_order_total.
		this.gen_total = Tools.uniDouble(new_gen_total);
		this.order_total.setValue("" + this.gen_total);
		this.charge_amt.setValue(new_order_total);
	}
	
	/**
	 * Log entries are filed under the SOECreditAuth2 class name rather than this class.
	 */
	private static final String CLASS_NAME = SOECreditAuth2.class.getName();
	
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
