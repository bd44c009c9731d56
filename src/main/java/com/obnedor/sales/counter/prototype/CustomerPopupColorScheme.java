package com.obnedor.sales.counter.prototype;

import java.awt.Color;

/**
 * Colours of the customer search popup rows: backgrounds by node kind (bill-to only, ship-to only,
 * bill-to that is also a ship-to, order, other) and the text colours that mark customers active in
 * the branch (valid) or not (invalid).
 */
public class CustomerPopupColorScheme {
	public Color btOnlyColor = Color.white;
	public Color stOnlyColor = Color.white;
	public Color btStColor = Color.white;
	public Color orderColor = Color.white;
	public Color defaultColor = Color.white;
	public Color validForegroundColor = Color.black;
	public Color invalidForegroundColor = Color.gray;
	public Color defaultForegroundColor = Color.black;
}
