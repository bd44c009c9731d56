package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.Currency;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.inputs.NumberInput;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class allows certain features of Sales and Purchase order totals to be shared.
 */
public abstract class OETotals extends OETabPanel
{
	public ContentPane parent_pane;
	protected Vector<NumberInput> num_inputs;

	public OETotals(ContentPane p)
	{
		super(p);
		parent_pane = p;
		num_inputs = new Vector<NumberInput>();
	}

	/**
	 * Handles updating the order totals at certain order modification points.
	 */
	public abstract void orderUpdated();

	/**
	 * Implementors must define this.
	 */
	public abstract void orderLoaded(LedgerGen gen);

	/**
	 * Sets the currency that each NumberInput should use for rendering the monetary values.
	 * @param order
	 */
	protected void setCurrency(Ledger order)
	{
		// The exchange rate is formatted with four decimal places; an empty result falls back to a
		// rate of "1.00".
		String new_currency = Tools.oconvMR(order.getField(Ledger.EXCHANGE_RATE), 4);
		//And now for the defaulting code.
		if (new_currency.equals(""))
		{
			new_currency = "1.00";
		}

		// Only inputs registered in num_inputs receive the currency; inputs that subclasses never
		// add keep their previous currency.
		Iterator iter = num_inputs.iterator();
	    while (iter.hasNext())
	    {
	    	NumberInput item = (NumberInput)iter.next();
	    	item.setCurrency(new Currency(new_currency, ""));
	    }
	}

	//Requests focus for the given component
	protected void requestFocus(Component comp){
		comp.requestFocus();
	}
}
