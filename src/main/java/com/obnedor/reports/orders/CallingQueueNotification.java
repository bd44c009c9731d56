/*
 * Report pane with no inputs. It shows a two-line message telling the user to schedule the job or
 * click Begin, and it runs the CALLING.QUEUE.PH.TRIG phantom routine. Printing is turned off.
 */
package com.obnedor.reports.orders;

import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class CallingQueueNotification extends AbstractReportPane {
	private static final long serialVersionUID = 14732714915682L;

	public CallingQueueNotification() {
		super();
	}

	public boolean hasPrintAbility() {
		return false;
	}

	protected void buildComponents() {
		InputPanel panel = new InputPanel();

		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		setPreferredSize(new Dimension(200, 60));
		JLabel text = new JLabel("Order in Calling Queue Notification");
		JLabel text2 = new JLabel("Schedule or click Begin");
		// FlowLayout centers the two labels on the panel, and the panel sits in a pane with a
		// preferred size of 200 by 60.
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(text);
		panel.add(text2);
		add(panel);
	}

	protected String getPhantomRoutine() {
		return "CALLING.QUEUE.PH.TRIG";
	}

	protected String getReportTitle() {
		return "Calling Queue Notification";
	}
}
