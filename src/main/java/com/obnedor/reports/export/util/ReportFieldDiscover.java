/*
 * Shows a panel that marks the frame's help IDs on a capture of that frame. The window title gives
 * the frame's container name, and "Dialog" or "Window" depending on whether that container has a
 * parent.
 */
package com.obnedor.reports.export.util;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrame;

import java.awt.BorderLayout;

public class ReportFieldDiscover extends ContentPane {
	ReportFieldIDDiscoverPanel panel;

	public ReportFieldDiscover(EclipseFrame f) {
		super("Report Field IDs for: "+f.getActualContainer().getName()+" - Context: "+
				((f.getActualContainer().getParent() == null) ? "Window" : "Dialog"));
		panel = new ReportFieldIDDiscoverPanel(f);
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#initContent()
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}
}
