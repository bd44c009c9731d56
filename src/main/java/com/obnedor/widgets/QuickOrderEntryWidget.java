package com.obnedor.widgets;

import com.obnedor.EclipseWindowController;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetData;

/**
 * The quick sales order widget of the Swing widget container (base widget QUICK.OE). Its
 * activation key (Ctrl-Alt-Fn) activates it; it opens a sales order in order entry.
 */
public class QuickOrderEntryWidget extends WidgetComponent
{
	public QuickOrderEntryWidget(WidgetData widgetData)
	{
		super(widgetData, widgetData.getDescription());
	}

	/**
	 * @return whether the widget names a default bill-to customer
	 */
	public boolean isCustomerDefaultSet()
	{
		return !widgetData.getParameters().getNonNullParamValue("default BT").isEmpty();
	}

	/**
	 * Draws the user's eye to the widget and opens a sales order to enter the customer in.
	 */
	public void activate()
	{
		requestAttention();
		openScreen();
	}

	/**
	 * Opens a new sales order in order entry.
	 */
	@Override
	protected void openScreen()
	{
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				EclipseWindowController.createWindow(null, new OrderEntry("S"));
				return null;
			}
		}.runLaterWithoutUI();
	}

	private static final long serialVersionUID = 1L;
}
