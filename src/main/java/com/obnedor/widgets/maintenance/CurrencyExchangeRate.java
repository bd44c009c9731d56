/*
 * Builds a parameter panel for a currency exchange rate widget. The user picks one foreign
 * currency, and the panel shows the base currency and the chosen currency's symbol. The
 * constructor reads the VALID.CURRENCIES and BASE.CURRENCY control records once. currencyRecord
 * then supplies both the field's choices from attribute 1 and the symbols from attribute 2. The
 * symbol label is refreshed by inputValueChanged when the field changes and again when saved
 * parameters are loaded.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class CurrencyExchangeRate extends AbstractWidgetParamPanel implements InputChangeListener
{
	
	//********  Data Members    ******************************
	
	protected JLabel baseCurrencyLabel;
	protected JLabel currencySymbolLabel;
	protected JLabel errorLabel;
	protected InputField foreignCurrField;
	
	/**
	 * Attribute 1 holds the currency codes and attribute 2 the symbols at matching positions, so a
	 * code at position 3 shows toString(2, 3).
	 */
	protected EDynArray currencyRecord;
	protected String baseCurrency;
	
	//********* Constructor  *******************************
	
	public CurrencyExchangeRate()
	{
		
		currencyRecord = Tools.readControlRecord("VALID.CURRENCIES");
		baseCurrency = Tools.readControlRecord("BASE.CURRENCY").toString();
		
		foreignCurrField = new InputField("curr", new DataValidation(currencyRecord.get(1)), -1, true);
		foreignCurrField.addInputChangeListener(this);
		baseCurrencyLabel = new JLabel(baseCurrency);
		baseCurrencyLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		
		// windowCloseAllowed treats this exact placeholder text, like an empty text, as meaning
		// that no error is shown.
		errorLabel = new JLabel("<html><br></html>");
		errorLabel.setForeground(Color.red);
		
		// An empty base currency replaces the placeholder with a message, which also lets
		// windowCloseAllowed return true without a selected currency.
		if(baseCurrency.equals(""))
			errorLabel.setText("<html>There is no Base Currency defined!<br>You can't use this widget</html>");
		
		if(currencyRecord.equals(""))
			errorLabel.setText("<html>There is no Valid Currency defined!<br>You can't use this widget</html>");
		
		currencySymbolLabel = new JLabel();
		currencySymbolLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		
		InputPanel p = new InputPanel();
		p.add("Base Currency", baseCurrencyLabel);
		p.add("Foreign Currency", foreignCurrField);
		p.add("Currency Symbol", currencySymbolLabel);
		
		setLayout(new BorderLayout());
		add(p, BorderLayout.SOUTH);
		add(errorLabel, BorderLayout.NORTH);
	}
	
	//******* InputChangeListener Overrides  ***********
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Only changes coming from foreignCurrField update the symbol; a code not found in
		// currencyRecord leaves the previous symbol on screen.
		if (evt.getSource().equals(foreignCurrField))
		{
			String fc = evt.getNewID();
			int pos = Tools.locate(fc, currencyRecord, 1, 0);
			if (pos > 0)
			currencySymbolLabel.setText(currencyRecord.toString(2, pos));
		}
	}
	
	//********** Base Overrides  **************************
	
	@Override
	public WidgetParameters getParameters()
	{
		WidgetParameters param = new WidgetParameters();
		param.addParameter("foreign currency", foreignCurrField.getID());
		
		return param;
	}
	
	@Override
	public void loadData(WidgetParameters param)
	{
		String fc = param.getNonNullParamValue("foreign currency");
		foreignCurrField.setValue(fc);
		// This is the same lookup as in inputValueChanged, so the label matches the loaded code;
		// an unknown or empty code keeps the label's current text.
		int pos = Tools.locate(fc, currencyRecord, 1, 0);
		if (pos > 0)
		currencySymbolLabel.setText(currencyRecord.toString(2, pos));
	}
	
	@Override
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		
		// No error shown: the label still holds its initial placeholder text
		String errorText = errorLabel.getText();
		boolean noError = errorText.equals("") || errorText.equals("<html><br></html>");
		// While an error message is displayed, closing is allowed even with no currency chosen.
		if (noError && foreignCurrField.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("er", contentPane, "Please enter the foreign currency");
			return false;
		}
		
		return true;
	}
	
}
