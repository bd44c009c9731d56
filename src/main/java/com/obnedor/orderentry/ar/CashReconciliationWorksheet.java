/*
 * Cash-count worksheet pane: the user enters how many of each denomination were counted plus a
 * beginning cash amount. The pane shows each line value, the total counted, and the amount to
 * deposit, which is the total minus beginning cash. Every edit to a count or to beginning cash
 * reaches inputValueChanged, which recomputes all read-only fields and then notifies this pane's
 * own listeners with the new deposit amount. The constructor builds the content and then expands,
 * hides or collapses the pane according to the state string. Getters expose the totals as display
 * strings and the per-denomination rows as an EDynArray.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.EDynArray;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.orderentry.OESummaryPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

public class CashReconciliationWorksheet extends EclipseMinimizablePane implements InputChangeListener {

	/**
	 * state must be non-null; any value other than EXPAND or HIDE collapses the pane.
	 */
	public CashReconciliationWorksheet(Direction collapse_direction, String state) {
		super(new BorderLayout(), "Cash Reconciliation Worksheet", "Cash Reconciliation Worksheet", collapse_direction, 20, 255);
		collapsed_header.setPreferredSize(new Dimension(20, 255));

		JPanel southPanel = createContent();
		if (null != southPanel) {
			JScrollPane southScroll = new JScrollPane(southPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			southScroll.setMinimumSize(new Dimension(265, 330));
			add(southScroll, BorderLayout.SOUTH);
		}

		if (state.equals("EXPAND")) {
			expand();
		} else if (state.equals("HIDE")) {
			hidePane();
		} else {
			collapse();
		}
	}

	private JPanel createContent() {
		GridBagConstraints gc;

		// The label text doubles as the multiplier in recalculateTotals, so changing or adding a
		// label changes the arithmetic; the loops take their count from this array's length.
		currencyLabels = new JLabel[10];
		currencyLabels[0] = new JLabel(".01");
		currencyLabels[1] = new JLabel(".05");
		currencyLabels[2] = new JLabel(".10");
		currencyLabels[3] = new JLabel(".25");
		currencyLabels[4] = new JLabel("1.00");
		currencyLabels[5] = new JLabel("5.00");
		currencyLabels[6] = new JLabel("10.00");
		currencyLabels[7] = new JLabel("20.00");
		currencyLabels[8] = new JLabel("50.00");
		currencyLabels[9] = new JLabel("100.00");

		int currencyCount = currencyLabels.length;
		countedFields = new NumberInput[currencyCount];
		valueFields = new NumberInput[currencyCount];

		for (int i = 0; i < currencyCount; i++) {
			currencyLabels[i].setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

			// Counts are whole numbers (0 decimals) and non-negative. The count fields and
			// beginCashField are the only inputs that register this pane as listener, so only
			// editing them triggers recalculation.
			countedFields[i] = new NumberInput("countedField" + i, 0, 0, true);
			countedFields[i].setNegativesAllowed(false);
			countedFields[i].addInputChangeListener(this);
			countedFields[i].setPreferredWidth(5);

			// Value fields show the line amount with two decimals. They are read-only and are set
			// only by recalculateTotals.
			valueFields[i] = new NumberInput("countedField" + i, 2, 2, true);
			valueFields[i].setNegativesAllowed(false);
			valueFields[i].setEditable(false);
			valueFields[i].setPreferredWidth(5);
		}

		beginCashField = new NumberInput("beginCashField", 2, 2, true);
		beginCashField.setNegativesAllowed(false);
		beginCashField.addInputChangeListener(this);

		totalCountedField = new NumberInput("totalCountedField", 2, 2, true);
		totalCountedField.setNegativesAllowed(false);
		totalCountedField.setEditable(false);

		amountToDepositField = new NumberInput("amountToDepositField", 2, 2, true);
		// Unlike the other fields, the deposit may be negative, which happens when beginning cash
		// exceeds the total counted.
		amountToDepositField.setNegativesAllowed(true);
		amountToDepositField.setEditable(false);

		// Three-column grid: denomination label, count, value. The header "# Counted" spans the
		// first two columns and "Value" sits over the third.
		JPanel p = new JPanel(new GridBagLayout());
		gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.gridheight = 1;
		gc.gridwidth = 2;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = new Insets(10, 5, 0, 5);

		JLabel countedLabel = new JLabel("# Counted");
		countedLabel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		p.add(countedLabel, gc);
		gc.gridwidth = 1;

		gc.gridx += 2;
		gc.weightx = 0;
		p.add(new JLabel("Value"), gc);
		gc.gridx = 0;

		gc.gridy = 1;
		gc.insets = new Insets(0, 5, 0, 5);
		for (int i = 0; i < currencyCount; i++) {
			gc.weightx = 0;
			p.add(currencyLabels[i], gc);
			gc.gridx++;
			gc.weightx = 1;
			p.add(countedFields[i], gc);
			gc.gridx++;

			p.add(valueFields[i], gc);
			gc.gridy++;
			gc.gridx = 0;
		}

		// After the loop gridy is the row below the last denomination. Column 1 is left empty on
		// this row so the total lines up under the value column.
		gc.weightx = 0;
		gc.insets = new Insets(5, 5, 0, 5);
		p.add(new JLabel("Total Counted"), gc);
		gc.gridwidth = 1;
		gc.gridx += 2;
		gc.weightx = 1;
		p.add(totalCountedField, gc);
		gc.gridy++;
		gc.gridx = 0;

		gc.weightx = 0;
		gc.insets = new Insets(0, 5, 0, 5);
		p.add(new JLabel("Beginning Cash"), gc);
		gc.gridx++;
		gc.weightx = .1;
		gc.gridwidth = 1;
		// The minus and equals signs go in the middle column, right-aligned and not stretched, so
		// the bottom rows read total − beginning cash = deposit; fill and anchor are reset
		// afterwards for the input field.
		gc.anchor = GridBagConstraints.EAST;
		gc.fill = GridBagConstraints.NONE;
		p.add(new JLabel("-"), gc);
		gc.gridx++;
		gc.weightx = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH;
		p.add(beginCashField, gc);
		gc.gridy++;
		gc.gridx = 0;

		gc.weightx = 0;
		p.add(new JLabel("Amount to Deposit"), gc);
		gc.gridx++;
		gc.weightx = .1;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		gc.fill = GridBagConstraints.NONE;
		p.add(new JLabel("="), gc);
		gc.gridx++;
		gc.weightx = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH;
		p.add(amountToDepositField, gc);
		gc.gridy++;
		gc.gridx = 0;

		return p;
	}

	public String getPaneState() {
		return super.getPaneState();
	}

	public String getPanePosition() {
		return super.getPanePosition();
	}

	public void clear() {
		int currencyCount = currencyLabels.length;
		for (int i = 0; i < currencyCount; i++) {
			countedFields[i].setValue("0", "", true);
		}

		beginCashField.setValue("0", "0.00", true);
	}

	public void setViewOnly(boolean view_only) {
		this.view_only = view_only;
	}

	public boolean isViewOnly() {
		return view_only;
	}

	public synchronized void addInputChangeListener(InputChangeListener l) {
		listenerList.add(InputChangeListener.class, l);
	}

	/**
	 * The event carries the deposit field's ID and display string. EventListenerList alternates
	 * class and listener entries; walking from the end with the instanceof test picks out only the
	 * listeners, and the most recently added is notified first.
	 */
	protected void fireInputChangePerformed() {
		Object[] listeners = listenerList.getListenerList();
		InputChangeEvent e = new InputChangeEvent(this, "", "", amountToDepositField.getID(), amountToDepositField.getDisplayString());

		for (int i = listeners.length - 1; i >= 0; i--) {
			if (listeners[i] instanceof InputChangeListener) {
				((InputChangeListener) listeners[i]).inputValueChanged(e);
			}
		}
	}

	public void actionPerformed(ActionEvent evt) {
		super.actionPerformed(evt);
	}

	public void inputValueChanged(InputChangeEvent evt) {
		recalculateTotals();
		fireInputChangePerformed();
	}

	/**
	 * Each count is multiplied by its label converted with iconvMR at two decimals, written to its
	 * value field, then read back and summed. The deposit is the total minus beginning cash, for
	 * example a total of 150.00 against beginning cash of 200.00 gives -50.00.
	 */
	private void recalculateTotals() {
		final int currencyCount = countedFields.length;
		long totalCounted = 0;

		for (int i = 0; i < currencyCount; i++) {
			long currency = Tools.uniLong(Tools.iconvMR(currencyLabels[i].getText(), 2));
			long newValue = countedFields[i].getLongValue() * currency;
			valueFields[i].setValue(Long.toString(newValue));
			totalCounted += valueFields[i].getLongValue();
		}

		totalCountedField.setValue(Long.toString(totalCounted));

		long beginningCashAmt = beginCashField.getLongValue();
		long amountToDeposit = totalCounted - beginningCashAmt;
		amountToDepositField.setValue(Long.toString(amountToDeposit));
	}

	/**
	 * Builds one entry per denomination, in label order, holding the label text, the count display
	 * and the value display. Each entry passes through Tools.lower before being appended.
	 */
	protected EDynArray getCurrencyData() {
		final int currencyCount = countedFields.length;
		EDynArray currencyData = new EDynArray();

		for (int i = 0; i < currencyCount; i++) {
			EDynArray lineData = new EDynArray();
			lineData.append(currencyLabels[i].getText());
			lineData.append(countedFields[i].getDisplayString());
			lineData.append(valueFields[i].getDisplayString());

			currencyData.append(Tools.lower(lineData));
		}

		return currencyData;
	}

	public String getTotalCounted() {
		return totalCountedField.getDisplayString();
	}

	public String getBeginningCash() {
		return beginCashField.getDisplayString();
	}

	public String getAmountToDeposit() {
		return amountToDepositField.getDisplayString();
	}

	public void setBeginCash(String beginCash) {
		beginCashField.setValue(beginCash);
	}

	/**
	 * true disables editing of beginning cash and false re-enables it; the other fields are not
	 * affected.
	 */
	public void restrictCashField(boolean opt) {
		beginCashField.setEnabled(!opt);
	}

	protected EventListenerList listenerList = new EventListenerList();
	private NumberInput[] countedFields;
	private NumberInput beginCashField;
	private NumberInput[] valueFields;
	private NumberInput totalCountedField;
	private NumberInput amountToDepositField;
	private JLabel[] currencyLabels;
	private boolean view_only;
	private static final String CLASS_NAME = CashReconciliationWorksheet.class.getName();
	private static final Logger LOGGER = Logger.getLogger(OESummaryPane.class);
}
