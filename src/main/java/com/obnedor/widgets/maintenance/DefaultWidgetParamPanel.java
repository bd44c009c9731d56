/*
 * Supplies the parameter panel for widgets that take no parameters: it shows only a "No Parameters
 * Required!" label, returns an empty parameter set, ignores loaded data and always lets the window
 * close.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class DefaultWidgetParamPanel extends AbstractWidgetParamPanel {
	public DefaultWidgetParamPanel() {
		setLayout(new BorderLayout());
		JLabel l = new JLabel("No Parameters Required!");
		l.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		add(l, BorderLayout.CENTER);
	}
	@Override
	public WidgetParameters getParameters() {
		return new WidgetParameters();
	}
	@Override
	public void loadData(WidgetParameters param) {
	}
	
	@Override
	public boolean windowCloseAllowed(ContentPane contentPane) {
		return true;
	}
}
