/*
 * Holds an exchange rate and a currency type. Each constructor and setter passes the rate through
 * getValidRate, except setValue(Currency), which copies it as it is.
 */
package com.obnedor;

public class Currency {

	public Currency() {
		this(1.0, "");
	}

	public Currency(String rate, String type) {
		this(Tools.uniDouble(rate), type);
	}

	/**
	 * Both values are converted through Tools before the double constructor runs.
	 */
	public Currency(Object rate, Object type) {
		this(Tools.uniDouble(rate), Tools.uniString(type));
	}

	public Currency(double rate, String type) {
		xrate = getValidRate(rate);
		xtype = type;
	}

	public double getRate() {
		return xrate;
	}

	public String getType() {
		return xtype;
	}

	public void setValue(Currency value) {
		xrate = value.getRate();
		xtype = value.getType();
	}

	public void setValue(double rate, String type) {
		xrate = getValidRate(rate);
		xtype = type;
	}

	public void setValue(String rate, String type) {
		xrate = getValidRate(Tools.uniDouble(rate));
		xtype = type;
	}

	// a zero rate is treated as 1.0
	private double getValidRate(double rate) {
		// For example, 0 gives 1.0, while 0.85 or a negative rate is kept unchanged.
		double xrate = 1.0;
		if (rate != 0)
			xrate = rate;
		return xrate;
	}

	// data
	protected double xrate;
	protected String xtype;
}
