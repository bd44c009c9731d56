/*
 * Window for editing an order generation's eight freight and handling amounts, which are billable
 * or expense, incoming or outgoing, and freight or handling. initContent builds the inputs and the
 * grid, and adds a FreightRateEstimation panel when the order's ship-via record enables
 * estimation. frameOpened loads the amounts through SOE.FGHT.CALC.GET.DATA and then applies the
 * edit permission keys, so initContent must have created the inputs first. Edits set the changed
 * flag and may show warnings. Saving, either from the menu or from the close prompt, sends the
 * amounts scaled by the exchange rate and qsign to OE.UPDATE.FGHT.HNDL and stores the returned
 * log.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class OEFreightDistribution extends ContentPane implements InputChangeListener, ActionListener
	{

	protected Ledger order;
	/**
	 * Sign factor that multiplies every amount on save and is passed to both subroutines.
	 */
	protected int qsign;
	/**
	 * Log sent as argument 3 on save, then replaced by the value the subroutine returns in that
	 * argument.
	 */
	protected EDynArray log_mv;
	protected boolean convertCurrency;
	/**
	 * Set by any input edit and cleared only after a save call completes; windowCloseAllowed
	 * checks it.
	 */
	protected boolean changed;
	protected NumberInput in_bil_freight, in_exp_freight;
	protected NumberInput out_bil_freight, out_exp_freight;
	protected NumberInput in_bil_handling, in_exp_handling, out_bil_handling, out_exp_handling;
	protected String title;

	public OEFreightDistribution(Ledger order, int qsign, EDynArray log_mv)
		{
		this(order, qsign, log_mv, false);
		}

	public OEFreightDistribution(Ledger order, int qsign, EDynArray log_mv, boolean convertCurrency)
		{
		super();
		setNoWindowCloseIfUnvalidated(true);
		this.order = order;
		this.qsign = qsign;
		this.log_mv = log_mv;
		this.convertCurrency = convertCurrency;
		}

	@Override
	public String getReturnValue()
		{
		return "";
		}

	@Override
	public String getTitle()
		{
		return title;
		}

	@Override
	public boolean hasExternalMenus()
		{
		return true;
		}

	@Override
	public Component[] getExternalMenus()
		{
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("Files", 'F', this, this);

		menu[0].addItem("Save", 'S', 0, this, true, true);
		menu[0].addItem("Exit", 'x', 0, this);
		return menu;
		}

	@Override
	public void actionPerformed(ActionEvent evt)
		{
		Object src = evt.getSource();
		// Only menu items and EButtons reach the menu handler; other sources are ignored.
		if (src instanceof JMenuItem || src instanceof EButton)
			{
			menuActionPerformed(evt);
			}
		}

	public void menuActionPerformed(ActionEvent evt)
		{
		String cmd = evt.getActionCommand();
		// Save does nothing when the order is view-only.
		if (cmd.equals("Save") && !order.isViewOnly())
			{
			update();

			}
		else if (cmd.equals("Exit"))
			{
			closeWindow();
			}
		}


	@Override
	public void inputValueChanged(InputChangeEvent evt)
		{
		Object src = evt.getSource();
		// Any edit marks the window changed, including an out_bil_freight edit that is rejected
		// and reverted below.
		changed = true;
		if (src.equals(in_bil_freight))
			{
			String value = in_bil_freight.getID();
			// This is a warning only: the value is kept when the customer's incoming freight
			// exempt flag is set and the new value is nonzero.
			if (Tools.uniBoolean(order.getField(Ledger.FRT_EXEMPT_IN)) && Tools.uniBoolean(value))
				{
				dispError("Warning!!! Customer is freight (in) exempt.");
				}
			appError(value);
			}
		else if (src.equals(in_exp_freight))
			{
			appError(in_exp_freight.getID());
			}
		else if (src.equals(out_bil_freight))
			{
			// When box freight sums to nonzero, the override is refused, the old value is
			// restored, focus returns to the field, and the exempt and shipping warnings are
			// skipped.
			if (Tools.sum(order.getField(Ledger.FREIGHT_BOX)) != 0)
				{
				dispError("Box freight must be zeroed before overriding here!");
				out_bil_freight.setValue(evt.getOldID()); // reset value
				out_bil_freight.requestFocus();
				return;
				}
			if (Tools.uniBoolean(order.getField(Ledger.FRT_EXEMPT_OUT)) && Tools.uniBoolean(out_bil_freight.getID()))
				{
				dispError("Warning!!! Customer is freight (out) exempt.");
				}
			appError(out_bil_freight.getID());
			}
		else if (src.equals(out_exp_freight))
			{
			appError(out_exp_freight.getID());
			}
		}

	/**
	 * Sends the order id, generation and qsign in arguments 0 to 2 and true in argument 11, then
	 * reads arguments 3 to 10 into the inputs in this order: in_bil, out_bil, in_exp and out_exp
	 * freight, then in_bil, out_bil, in_exp and out_exp handling. Empty results become "0". On any
	 * exception the stack trace is printed and the inputs keep their previous values.
	 */
	private void init()
		{
		try
			{
			OESubroutine subr = new OESubroutine(order, "SOE.FGHT.CALC.GET.DATA", 12);
			subr.setArg(0, order.getID());
			subr.setArg(1, Integer.toString(order.getGen()));
			subr.setArg(2, Integer.toString(qsign));
			subr.setArg(11, true);
			subr.call();
			String s1, s2, s3, s4, s5, s6, s7, s8;
			s1 = subr.getArg(3);
			s1 = (s1.equals("")) ? "0" : s1;

			s2 = subr.getArg(4);
			s2 = (s2.equals("")) ? "0" : s2;

			s3 = subr.getArg(5);
			s3 = (s3.equals("")) ? "0" : s3;

			s4 = subr.getArg(6);
			s4 = (s4.equals("")) ? "0" : s4;

			s5 = subr.getArg(7);
			s5 = (s5.equals("")) ? "0" : s5;

			s6 = subr.getArg(8);
			s6 = (s6.equals("")) ? "0" : s6;

			s7 = subr.getArg(9);
			s7 = (s7.equals("")) ? "0" : s7;

			s8 = subr.getArg(10);
			s8 = (s8.equals("")) ? "0" : s8;

			in_bil_freight.setValue(s1);
			out_bil_freight.setValue(s2);
			in_exp_freight.setValue(s3);
			out_exp_freight.setValue(s4);
			in_bil_handling.setValue(s5);
			out_bil_handling.setValue(s6);
			in_exp_handling.setValue(s7);
			out_exp_handling.setValue(s8);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	@Override
	public void frameOpened(EclipseFrameEvent e)
		{
		// Values are loaded before permissions are applied. Each key locks its own four inputs,
		// and lacking both keys makes the whole window view-only.
		init();
		// check security
		boolean freight_ok = Authorization.checkKey("SOE.FREIGHT.EDIT");
		boolean handling_ok = Authorization.checkKey("SOE.HANDLING.EDIT");
		if (!freight_ok && !handling_ok)
			{
			setViewOnly(true);
			}
		if (!freight_ok)
			{
			in_bil_freight.setEditable(false);
			in_exp_freight.setEditable(false);
			out_exp_freight.setEditable(false);
			out_bil_freight.setEditable(false);
			}
		if (!handling_ok)
			{
			in_bil_handling.setEditable(false);
			in_exp_handling.setEditable(false);
			out_bil_handling.setEditable(false);
			out_exp_handling.setEditable(false);
			}
		if (freightRateEstimation != null)
			{
			freightRateEstimation.getRates();
			}
		}

	@Override
	public boolean windowCloseAllowed()
		{
		// Changes inside the estimation panel count only when this window has no edits of its own.
		if ((freightRateEstimation != null) && !changed)
			{
			changed = freightRateEstimation.getChanged();
			}
		if (changed)
			{
			int opt = EclipseOptionPane.showSaveDialog("opt", this);

			// 6 saves and closes if the save succeeds, 1 closes without saving, and any other answer
			// keeps the window open.
			if (opt == EclipseOptionPane.YES_OPTION)
				{
				// update clears changed only when the call succeeds, so a failed save keeps the
				// window open.
				update();
				return !changed;
				}
			else if (opt == EclipseOptionPane.NO_OPTION)
				{
				return true;
				}
			return false;
			}
		return true;
		}

	private void update()
		{
		// Set before the call, so isChangeMade reports true after any save attempt, whether or not
		// it succeeded.
		changed_made = true;
		try
			{
			// Reads the current generation's exchange rate at 4 decimals; a zero or empty rate
			// becomes 1.
			double xrate = Tools.uniDouble(Tools.oconvMR(order.getField(Ledger.EXCHANGE_RATE, order.getGen()), 4));
			if (!Tools.uniBoolean(xrate))
				{
				xrate = 1;
				}

			OESubroutine subr = new OESubroutine(order, "OE.UPDATE.FGHT.HNDL", 12);
			subr.setArg(0, order.getID());
			subr.setArg(1, "" + order.getGen());
			subr.setArg(2, "" + qsign);
			subr.setArg(3, "" + log_mv);

			DecimalFormat df = new DecimalFormat("0.00");
			// Arguments 4 to 11 take in_bil, out_bil, in_exp and out_exp freight, then in_bil,
			// out_bil, in_exp and out_exp handling. For example, 12.50 with xrate 1.5 and qsign -1
			// gives -18.75, which is formatted as "-18.75" before iconvMR.
			subr.setArg(4, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(in_bil_freight.getID(), 2)) * xrate * qsign)), 2));
			subr.setArg(5, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(out_bil_freight.getID(), 2)) * xrate * qsign)), 2));

			subr.setArg(6, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(in_exp_freight.getID(), 2)) * xrate * qsign)), 2));
			subr.setArg(7, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(out_exp_freight.getID(), 2)) * xrate * qsign)), 2));

			subr.setArg(8, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(in_bil_handling.getID(), 2)) * xrate * qsign)), 2));
			subr.setArg(9, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(out_bil_handling.getID(), 2)) * xrate * qsign)), 2));

			subr.setArg(10, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(in_exp_handling.getID(), 2)) * xrate * qsign)), 2));
			subr.setArg(11, Tools.iconvMR(df.format((Tools.uniDouble(Tools.oconvMR(out_exp_handling.getID(), 2)) * xrate * qsign)), 2));

			subr.call();

			// The returned log replaces log_mv and is added to the order. The estimation panel is
			// then marked unchanged and its setShipVia is called.
			log_mv = new EDynArray(subr.getArg(3));
			order.addLogMV(log_mv);
			changed = false;
			if (freightRateEstimation != null)
				{
				freightRateEstimation.setChanged(false);
				freightRateEstimation.setShipVia();
				}

			}
		catch (Exception e)
			{
			LOGGER.error("Failed to complete call to subroutine OE.UPDATE.FGHT.HNDL.", e);
			}
		}

	protected void appError(String value)
		{
		// Warns only while the order has no invoice id and the value is nonzero.
		if (order.getField(Ledger.INVOICE_ID).equals("") && Tools.uniBoolean(value))
			{
			dispError("Warning!!! Freight may not be applied if this\nsegment is cancelled or otherwise does not ship.");
			}
		}

	protected void dispError(String msg)
		{
		EclipseOptionPane.showMessageDialog("OE Freight Distribution", this, msg, "OE Freight Distribution", EclipseOptionPane.WARNING_MESSAGE);
		}

	public boolean isChangeMade()
		{
		return changed_made;
		}


	@Override
	public void initContent()
		{
		in_bil_freight = new NumberInput("in_bil_freight", 2, 2, true);
		in_exp_freight = new NumberInput("in_exp_freight", 2, 2, true);
		out_bil_freight = new NumberInput("out_bil_freight", 2, 2, true);
		out_exp_freight = new NumberInput("out_exp_freight", 2, 2, true);
		in_bil_handling = new NumberInput("in_bil_handling", 2, 2, true);
		in_exp_handling = new NumberInput("in_exp_handling", 2, 2, true);
		out_bil_handling = new NumberInput("out_bil_handling", 2, 2, true);
		out_exp_handling = new NumberInput("out_exp_handling", 2, 2, true);
		// Registering the inputs here lets setViewOnly lock all eight at once.
		addViewOnlyComponent(in_bil_freight);
		addViewOnlyComponent(in_exp_freight);
		addViewOnlyComponent(out_bil_freight);
		addViewOnlyComponent(out_exp_freight);
		addViewOnlyComponent(in_bil_handling);
		addViewOnlyComponent(out_exp_handling);
		addViewOnlyComponent(out_bil_handling);
		addViewOnlyComponent(in_exp_handling);
		in_bil_freight.addInputChangeListener(this);
		in_exp_freight.addInputChangeListener(this);
		out_bil_freight.addInputChangeListener(this);
		out_exp_freight.addInputChangeListener(this);
		in_bil_handling.addInputChangeListener(this);
		in_exp_handling.addInputChangeListener(this);
		out_bil_handling.addInputChangeListener(this);
		out_exp_handling.addInputChangeListener(this);
		// I need negative values
		in_bil_freight.setNegativesAllowed(true);
		in_exp_freight.setNegativesAllowed(true);
		out_bil_freight.setNegativesAllowed(true);
		out_exp_freight.setNegativesAllowed(true);
		in_bil_handling.setNegativesAllowed(true);
		in_exp_handling.setNegativesAllowed(true);
		out_bil_handling.setNegativesAllowed(true);
		out_exp_handling.setNegativesAllowed(true);
		// set sizes
		Dimension dim = in_bil_freight.getPreferredSize();
		dim.width = 100;
		in_bil_freight.setPreferredSize(dim);
		in_exp_freight.setPreferredSize(dim);
		out_bil_freight.setPreferredSize(dim);
		out_exp_freight.setPreferredSize(dim);
		in_bil_handling.setPreferredSize(dim);
		in_exp_handling.setPreferredSize(dim);
		out_bil_handling.setPreferredSize(dim);
		out_exp_handling.setPreferredSize(dim);


		if (order.isViewOnly())
			{
			setViewOnly(true);
			}

		JPanel cont = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Column 0 holds the row labels under an empty header cell, column 1 the billable inputs,
		// and column 2 the expense inputs. With gridy RELATIVE, each add goes below the previous
		// one in the current column, and weightx 1.0 lets the inputs widen.
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		cont.add(new JPanel(), c); // dummy
		cont.add(new JLabel("Incoming Freight"), c);
		cont.add(new JLabel("Outgoing Freight"), c);
		cont.add(new JLabel("Incoming Handling"), c);
		cont.add(new JLabel("Outgoing Handling"), c);
		c.gridx++;
		c.insets = new Insets(2, 5, 2, 2);
		cont.add(new JLabel("Billable", JLabel.CENTER), c);
		c.weightx = 1.0;
		cont.add(in_bil_freight, c);
		cont.add(out_bil_freight, c);
		cont.add(in_bil_handling, c);
		cont.add(out_bil_handling, c);
		c.weightx = 0.0;
		c.gridx++;
		cont.add(new JLabel("Expense", JLabel.CENTER), c);
		c.weightx = 1.0;
		cont.add(in_exp_freight, c);
		cont.add(out_exp_freight, c);
		cont.add(in_exp_handling, c);
		cont.add(out_exp_handling, c);
		cont.setBorder(BorderFactory.createEmptyBorder(0, 3, 10, 3));

		EclipseStatusBar status_bar = new EclipseStatusBar();
		JLabel order_id_label = new JLabel(order.getID());
		status_bar.add("Order # :     ", order_id_label, 25, .7);
		status_bar.add("", getViewOnlyLabel(), 8, .3);

		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(cont, BorderLayout.CENTER);
		title = "OE Freight Distribution";

		// Add FreightRateEstimation panel if estimation is set for
		// current ShipVia
		String shipVia = order.getField(Ledger.SHIP_VIA);
		// Reads the SHIP.VIAS record for the ship-via. The estimation panel is added only when
		// value 1 of field 1 is "1" or "2" and value 2 of field 1 is not empty. The panel is given
		// the outgoing billable and expense freight inputs, and the title gains "/Estimation".
		if (!shipVia.equals(""))
			{
			EDynArray freightEstimation = Tools.readRecord("SHIP.VIAS", shipVia, 50);
			if (freightEstimation != null)
				{
				String estimateOpt = freightEstimation.get(1, 1).toString();
				String serviceArray = freightEstimation.get(1, 2).toString();
				boolean estimateOK = ((estimateOpt.equals("1")) || (estimateOpt.equals("2")));
				if ((estimateOK) && !(serviceArray.equals("")))
					{
					freightRateEstimation = new FreightRateEstimation(this, order, out_bil_freight, out_exp_freight, order.isViewOnly());
					mainPanel.add(freightRateEstimation, BorderLayout.SOUTH);
					title += "/Estimation";
					}
				}
			}
		add(mainPanel, BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);
		}

	/**
	 * Stays null unless initContent added the estimation panel, and every use checks for null
	 * first.
	 */
	protected FreightRateEstimation freightRateEstimation = null;

	private boolean changed_made = false;

	private static final Logger LOGGER = Logger.getLogger(OEFreightDistribution.class);
	}
