/*
 * Measures how long a content pane took to open. On the frame-opened event it sends the pane's
 * telemetry name, opened date, elapsed milliseconds and threshold to SolarTelemetry, which records
 * them as a page view. The other frame events are left empty.
 */
package com.obnedor.microsoft.azure;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseFrameListener;

public class ContentPaneTelemetry implements EclipseFrameListener
{
	private ContentPane contentPane;

	public ContentPaneTelemetry(ContentPane contentPane)
	{
		this.contentPane = contentPane;
	}

    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
		long openDuration = 0;
		// A non-positive open time is treated as unknown, so the duration stays 0 instead of
		// becoming the whole clock value; e.g. opened at 1000 and now 1450 gives 450.
		if (contentPane.getWindowOpenedAt() > 0)
		{
			openDuration = System.currentTimeMillis() - contentPane.getWindowOpenedAt();
		}

		SolarTelemetry.trackEvent
		(
			contentPane.getTelemetryName(),
			contentPane.getWindowOpenedDate(),
			openDuration,
			contentPane.getTelemetryThreshold()
		);
    }

    @Override
    public void frameActivated(EclipseFrameEvent evt)
    {
    }

    @Override
    public void frameDeactivated(EclipseFrameEvent evt)
    {
    }

    @Override
    public void frameClosed(EclipseFrameEvent evt)
    {
    }

    @Override
    public void frameClosing(EclipseFrameEvent evt)
    {
    }

    @Override
    public void frameIconified(EclipseFrameEvent evt)
    {
    }

    @Override
    public void frameDeiconified(EclipseFrameEvent evt)
    {
    }
}
