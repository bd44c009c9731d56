/*
 * Lets the user choose a display currency and an exchange-calculation method for a G/L inquiry,
 * and keeps the choice for the caller to read back. The constructor stores the incoming currency
 * and method name and derives a numeric method id from the name. createMainPanel pre-fills the two
 * inputs from those stored values and registers this pane as their listener. Pressing the button
 * copies the inputs back into the same fields, recomputes the id, marks the pane changed and
 * closes the window. Afterwards the caller reads the results through isChanged,
 * getCurrencyCalcMethodId and the getters.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GLInquiryCurrencySetup extends ContentPane implements ActionListener, InputChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Set true by any input edit or by a currency change, and cleared at the end of initContent
	 * once the panel has been built.
	 */
	private boolean isChanged;
	protected InputField displayCurrency, calcExchange;
	protected EButton changeCurrency;

	protected String currencyType, currencyCalcMethod;
	protected int currencyCalcMethodId;

	public GLInquiryCurrencySetup(String currencyType, String currencyCalcMethod) {
		super("G/L Inquiry Currency Setup");
		setCurrencyType(currencyType);
		// An empty method name falls back to "as of Current Date", which gives id 0.
		if (!currencyCalcMethod.equals("")) {
			setCurrencyCalcMethod(currencyCalcMethod);
			setCurrencyCalcMethodId(currencyCalcMethod);
		} else {
			setCurrencyCalcMethod("as of Current Date");
			setCurrencyCalcMethodId("as of Current Date");
		}
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.CENTER);
		isChanged = false;
	}

	protected JPanel createMainPanel() {
		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.setBorder(BorderFactory.createEtchedBorder());

		displayCurrency = new CurrencyInputField("displayCurrency", true, false);
		// The listed choices are the same names that setCurrencyCalcMethodId(String) maps to ids.
		calcExchange = new InputField("calcExchange",
				new Validation("D:,as of Current Date,Historically,Average",
						""), 75, false);
		changeCurrency = new EButton("changeCurrency", "Change Currency");

		// Only a non-empty stored value is copied into the field.
		if (currencyType != null && !currencyType.equals("")) {
			displayCurrency.setDisplayString(currencyType);
		}

		if (currencyCalcMethod != null && !currencyCalcMethod.equals("")) {
			calcExchange.setDisplayString(currencyCalcMethod);
		}

		displayCurrency.addInputChangeListener(this);
		calcExchange.addInputChangeListener(this);
		changeCurrency.addActionListener(this);
		changeCurrency.setMnemonic('C');

		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("Display Currency", displayCurrency);
		main_input_panel.add("Calculate Exchange", calcExchange);
		main_input_panel.add(changeCurrency);
		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// The command is matched against the button's label text.
		if (cmd.equals("Change Currency")) {
			changeCurrency(true);
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		isChanged = true;
	}

	@Override
	public boolean windowCloseAllowed() {
		return true;
	}

	protected String getCurrencyType() {
		return currencyType;
	}

	protected void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	protected String getCurrencyCalcMethod() {
		return currencyCalcMethod;
	}

	protected void setCurrencyCalcMethod(String currencyCalcMethod) {
		this.currencyCalcMethod = currencyCalcMethod;
	}

	public int getCurrencyCalcMethodId() {
		return currencyCalcMethodId;
	}

	/**
	 * Maps a name to an id: "as of Current Date" gives 0, "Historically" gives 1 and "Average"
	 * gives 2. A null or unrecognised name leaves the previous id unchanged, and that id starts at
	 * 0 if never set.
	 */
	protected void setCurrencyCalcMethodId(String currencyCalcMethod) {
		
		if(currencyCalcMethod == null) 
			return;
		
		switch (currencyCalcMethod) 
		{
		case "as of Current Date":
			setCurrencyCalcMethodId(0);
			break;

		case "Historically":
			setCurrencyCalcMethodId(1);
			break;
	
		case "Average": 
			setCurrencyCalcMethodId(2);
			break;

		default:
			break;
		}
	}

	protected void setCurrencyCalcMethodId(int currencyCalcMethodId) {
		this.currencyCalcMethodId = currencyCalcMethodId;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	private void changeCurrency(boolean closeWindow) {
		String newCurrencyType = displayCurrency.getID();
		setCurrencyType(newCurrencyType);
		// Element 2 of the field's value is used as the method name, and it is passed to both
		// setters so the name and the id stay in step.
		String newCalcMethod = calcExchange.getValue().get(2).toString();
		setCurrencyCalcMethod(newCalcMethod);
		setCurrencyCalcMethodId(newCalcMethod);
		setChanged(true);
		// The only call, from actionPerformed, passes true, so the window always closes after the
		// change.
		if (closeWindow) {
			closeWindow();
		}
	}
}
