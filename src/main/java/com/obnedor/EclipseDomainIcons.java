package com.obnedor;

import com.obnedor.util.EclipseIcon;

import javax.swing.Icon;

/**
 * Icons for the business entities shown in trees and menus (bill-to and ship-to customers,
 * orders, products, vendors) and for host terminal programs.
 */
public class EclipseDomainIcons
{
	private static final float SIZE = 16f;

	public static final Icon BILL_TO = EclipseIcon.BILL_TO.getImage(SIZE);
	public static final Icon SHIP_TO = EclipseIcon.SHIP_TO.getImage(SIZE);
	public static final Icon BILL_SHIP_TO = EclipseIcon.CUSTOMER.getImage(SIZE);
	public static final Icon ORDER = EclipseIcon.SALES_ORDER.getImage(SIZE);
	public static final Icon PRODUCT = EclipseIcon.PRODUCT.getImage(SIZE);
	public static final Icon VENDOR = EclipseIcon.VENDOR.getImage(SIZE);
	public static final Icon ETERM = EclipseIcon.FIT_TO_SCREEN.getImage(SIZE);

	private EclipseDomainIcons()
	{
	}
}
