/*
 * Chooses the body class for a widget from its data, then fills in missing size settings and
 * builds the content. A matching base widget ID picks a quick-entry body and forces type 2.
 * Otherwise the widget type picks the body, and unknown types become queue widgets.
 */
package com.obnedor.widgets.fx;

import com.obnedor.widgets.files.WidgetData;

public class WidgetContentFactoryFX
{
	public static WidgetContentFX createWidget(SolarWidgetContainerFX container, WidgetData d)
	{
		WidgetContentFX widgetContent = null;
		// getBaseWidgetID must not be null, since a switch on a null String throws
		// NullPointerException.
		switch(d.getBaseWidgetID())
		{
		case "QUICK.OE":
			d.setWidgetType(2);
			widgetContent = new QuickOrderEntryWidgetFX();
			break;
		case "QUICK.POE":
			d.setWidgetType(2);
			widgetContent = new QuickPurchaseOrderEntryWidgetFX();
			break;
		}

		if (widgetContent == null)
		{
			switch(d.getWidgetType())
			{
			case 1:
				// stored as type -1 from now on, then handled like it
				d.setWidgetType(-1);
			case -1:
			case -2:
				widgetContent = new ShortcutWidgetFX();
				break;
			case 3:
				widgetContent = new ChartWidgetFX(d.getTitle());
				break;
			case 4:
				widgetContent = new WebWidgetFX(d.getTitle());
				break;
			case 5:
				widgetContent = new EclipseReportWebWidget();
				break;
			case 6:
				widgetContent = new SSRSWebWidgetFX();
				break;
			default:
				widgetContent = new QueueWidgetFX(d.getIcon());
				break;
			}
		}

		// The type is settled above before these calls, because the default and supported sizes
		// are looked up by widget type.
		if(d.getSize() == null)
		{
			d.setSize(WidgetSizeFX.getDefaultSizeByWidgetType(d));
		}
		
		if(d.getSupportedSizes() == null)
		{
			d.setSupportedSizes(WidgetSizeFX.getSizesByWidgetType(d));
		}

		widgetContent.initContent(d);
		
		WidgetSizeFX.updateSize(container, widgetContent, d);
		
		return widgetContent;
	}
}
