/*
 * Callbacks that report a frame being added or removed, or its screenshot or title changing.
 */
package com.obnedor.fx;

import com.obnedor.EclipseFrame;

public interface OpenWindowListener
{
	void addWindow(EclipseFrame key);

	void removeWindow(EclipseFrame key);

	void refreshImage(EclipseFrame key);

	void refreshTitle(EclipseFrame key, String title);
}
