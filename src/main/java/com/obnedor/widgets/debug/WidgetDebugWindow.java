/*
 * Swing pane that logs widget update events and shows the time of the latest one in its title. It
 * joins WidgetEventNotifier when its frame opens and leaves it when the frame closes. Each event
 * resets last_refresh, and a refresh_time task reads that field once a second to rewrite the
 * title.
 */
package com.obnedor.widgets.debug;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.widgets.WidgetComponent;
import com.obnedor.widgets.fx.WidgetComponentFX;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class WidgetDebugWindow extends ContentPane implements ActionListener, WidgetUpdateListener {
	private JTextArea text;
	private JButton clear;
	/**
	 * Refresh_time reads last_refresh from the timer's own thread.
	 */
	refresh_time refresh_time_task;
	Timer refresh_time_timer;
	public Date last_refresh;

	public WidgetDebugWindow() {
		super("Widget Event Debug Information");
	}

	@Override
	public void initContent() {
		text = new JTextArea(15,70);
		text.setEditable(false);
		setLayout(new BorderLayout());
		add(new JScrollPane(text), BorderLayout.CENTER);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		clear = new JButton("Clear");
		clear.setMnemonic('C');
		clear.addActionListener(this);
		p.add(clear);
		JButton close = new JButton("Close");
		close.addActionListener(this);
		p.add(close);
		add(p, BorderLayout.SOUTH);

		this.last_refresh=new Date();
		refresh_time_task=new refresh_time(this);
		refresh_time_timer= new Timer();
		// Starts at once and repeats every 1000 ms until frameClosed cancels the timer.
		refresh_time_timer.scheduleAtFixedRate( refresh_time_task, 0, 1000);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Clear"))
			text.setText("");
		else if (e.getActionCommand().equals("Close")) {
			closeWindow();
		}
	}

	@Override
	public void widgetUpdated(WidgetUpdateEvent e) {
		this.last_refresh=new Date();
		Object src = e.getSource();
		// The source may be an FX or a Swing widget component, and the matching cast is chosen to
		// get the widget id.
		String id = ((src instanceof WidgetComponentFX) ? ((WidgetComponentFX)src).getWidgetData() : ((WidgetComponent)src).getWidgetData()).getId();
		String s = text.getText();
		s += "\n"+new Date()+" : "+"Updating->"+id+"::"+e.getText();
		text.setText(s);
		// Moves the caret to the end so the newest line stays in view.
		text.setCaretPosition(s.length()-1);
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		WidgetEventNotifier.instance().addWidgetListener(this);
	}

	@Override
	public void frameClosed(EclipseFrameEvent e) {
		// Cancelling stops the timer thread, so the title is no longer updated after close.
		refresh_time_timer.cancel();
		WidgetEventNotifier.instance().removeWidgetListener(this);
	}
}
