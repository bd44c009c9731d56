/*
 * Panel that shows a given ProcessView in its center over the standard panel background;
 * setProcessView replaces only the stored reference.
 */
package com.obnedor.orderentry.wip;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class WIPItemView extends JPanel {
	public static final int NONE = 0;

	public static final int PROCESS = 1;

	public static final int PRODUCT = 2;

	protected ProcessView processView;
	

	public WIPItemView(ProcessView pView, ProductView prodView) {
		super(new BorderLayout());

		this.setBackground(WIPManager.BACKGROUND);

		this.processView = pView;
		add(processView, "Center");
		
	}

	public ProcessView getProcessView() {
		return processView;
	}

	public void setProcessView(ProcessView processView) {
		this.processView = processView;
	}

}
