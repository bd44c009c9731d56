package com.obnedor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The task manager window (Shift-Ctrl-Backspace in the main window): the host calls running
 * now and the host call totals of the session.
 */
public class SolarTaskManager extends ContentPane
{
	private static SolarTaskManager instance;

	private final JTextArea text = new JTextArea(20, 60);

	private SolarTaskManager()
	{
		super("Task Manager");
	}

	public static synchronized SolarTaskManager getInstance()
	{
		if(instance == null)
		{
			instance = new SolarTaskManager();
		}
		return instance;
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		JButton refresh = new JButton("Refresh");
		refresh.setActionCommand("refresh");
		refresh.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(refresh);
		add(buttons, BorderLayout.SOUTH);
		refresh();
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if("refresh".equals(evt.getActionCommand()))
		{
			refresh();
		}
	}

	private void refresh()
	{
		EclipseSubroutineManager manager = EclipseSubroutineManager.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("Host calls: ").append(manager.getTotalHostCalls());
		sb.append("   Average time: ").append(manager.getAverageHostCallTime());
		sb.append("\nData sent: ").append(manager.getTotalDataSentFormatted());
		sb.append("   Data received: ").append(manager.getTotalDataReceivedFormatted());
		sb.append("\n\nRunning host calls:\n");
		ArrayList<EclipseSubroutine> running = EclipseSubroutineManager.getSubroutines();
		if(running.isEmpty())
		{
			sb.append("  (none)\n");
		}
		for(EclipseSubroutine subr : running)
		{
			sb.append("  ").append(subr.getSubroutineName()).append('\n');
		}
		text.setText(sb.toString());
		text.setCaretPosition(0);
	}

	@Override
	public void frameClosed(EclipseFrameEvent evt)
	{
		synchronized(SolarTaskManager.class)
		{
			instance = null;
		}
	}

	private static final long serialVersionUID = 1L;
}
