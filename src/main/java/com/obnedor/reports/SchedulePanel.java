package com.obnedor.reports;

import com.obnedor.EDynArray;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Picks how often something runs again: a period (daily, weekly with its days, monthly,
 * quarterly, yearly, hourly or every few minutes) and an interval ("every n periods"), between a
 * start and an expire date. Its data: attribute 1 the weekday flags (Sunday to Saturday, "1" for a
 * day picked, one a value), 2 the period code (D, W, M, Q, Y, H, N), 3 the interval.
 */
public class SchedulePanel extends JPanel implements ActionListener, InputChangeListener
{
	private static final String[] PERIOD_NAMES = { "Daily", "Weekly", "Monthly", "Quarterly", "Yearly",
			"Hourly", "Minutes" };
	private static final String[] PERIOD_CODES = { "D", "W", "M", "Q", "Y", "H", "N" };
	private static final String[] DAY_NAMES = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	public SchedulePanel(String title)
	{
		super(new BorderLayout());
		if (title != null && !title.isEmpty())
			setBorder(BorderFactory.createTitledBorder(title));
		JPanel periods = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < PERIOD_NAMES.length; i++)
		{
			timely[i] = new JRadioButton(PERIOD_NAMES[i]);
			timely[i].addActionListener(this);
			period_group.add(timely[i]);
			periods.add(timely[i]);
		}
		JPanel days_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < DAY_NAMES.length; i++)
		{
			days[i] = new JCheckBox(DAY_NAMES[i]);
			days[i].addActionListener(this);
			days_panel.add(days[i]);
		}
		interval = new NumberInput("scheduleInterval");
		interval.addInputChangeListener(this);
		JPanel interval_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		interval_panel.add(new JLabel("Every"));
		interval_panel.add(interval);
		JPanel right = new JPanel(new BorderLayout());
		right.add(days_panel, BorderLayout.NORTH);
		right.add(interval_panel, BorderLayout.CENTER);
		add(periods, BorderLayout.WEST);
		add(right, BorderLayout.CENTER);
		setIntervalFieldEnabled();
	}

	public JRadioButton[] getTimeLy()
	{
		return timely;
	}

	public NumberInput getIntervalField()
	{
		return interval;
	}

	public int getDaysSelected()
	{
		int ct = 0;
		for (JCheckBox d : days)
			if (d.isSelected())
				ct++;
		return ct;
	}

	public void setStartDate(String start_date)
	{
		this.start_date = start_date == null ? "" : start_date;
	}

	public void setExpireDate(String expire_date)
	{
		this.expire_date = expire_date == null ? "" : expire_date;
	}

	/**
	 * The schedule, or null while no period is picked.
	 */
	public EDynArray getData()
	{
		int period = selectedPeriod();
		if (period < 0)
			return null;
		EDynArray data = new EDynArray();
		for (int i = 0; i < days.length; i++)
			data.set(1, i + 1, days[i].isSelected() ? "1" : "");
		data.set(2, PERIOD_CODES[period]);
		data.set(3, interval.getID());
		return data;
	}

	public void setData(EDynArray data)
	{
		doUnselectAllPeriods();
		if (data == null)
			return;
		String code = data.toString(2);
		for (int i = 0; i < PERIOD_CODES.length; i++)
			if (PERIOD_CODES[i].equals(code))
				timely[i].setSelected(true);
		for (int i = 0; i < days.length; i++)
			days[i].setSelected(data.toString(1, i + 1).equals("1"));
		interval.setValue(data.toString(3));
		setIntervalFieldEnabled();
	}

	/**
	 * The schedule in the layout of the records kept before (the same three parts, raised one
	 * level by the callers).
	 */
	public EDynArray getDataOldDataStructure()
	{
		EDynArray data = getData();
		return data == null ? new EDynArray() : data;
	}

	public void setDataOldDataStructure(EDynArray data)
	{
		setData(data);
	}

	public void doUnselectAllPeriods()
	{
		period_group.clearSelection();
		for (JCheckBox d : days)
			d.setSelected(false);
		setIntervalFieldEnabled();
	}

	/**
	 * The interval can be typed once a period is picked.
	 */
	public void setIntervalFieldEnabled()
	{
		boolean on = !view_only && selectedPeriod() >= 0;
		interval.setEnabled(on);
		for (JCheckBox d : days)
			d.setEnabled(!view_only && selectedPeriod() == 1);
	}

	public void setViewOnly(boolean view_only)
	{
		this.view_only = view_only;
		for (JRadioButton r : timely)
			r.setEnabled(!view_only);
		setIntervalFieldEnabled();
	}

	private int selectedPeriod()
	{
		for (int i = 0; i < timely.length; i++)
			if (timely[i].isSelected())
				return i;
		return -1;
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() instanceof JRadioButton)
		{
			if (selectedPeriod() != 1)
				for (JCheckBox d : days)
					d.setSelected(false);
			if (interval.getID().isEmpty())
				interval.setValue("1");
		}
		setIntervalFieldEnabled();
	}

	public void inputValueChanged(InputChangeEvent evt)
	{
		if (evt.getSource() == interval && !evt.getNewID().isEmpty() && Double.parseDouble(evt.getNewID()) < 1)
			interval.setValue("1");
	}

	private final JRadioButton[] timely = new JRadioButton[PERIOD_NAMES.length];
	private final JCheckBox[] days = new JCheckBox[DAY_NAMES.length];
	private final ButtonGroup period_group = new ButtonGroup();
	private NumberInput interval;
	private String start_date = "";
	private String expire_date = "";
	private boolean view_only;
}
