/*
 * Edits a weekly sleep schedule in three parts (Monday to Friday, Saturday and Sunday), each a
 * from/to pair of time inputs. display, called from frameOpened, reads the EDynArray passed in
 * from slots 1 to 6: M-F from, M-F to, Saturday from, Saturday to, Sunday from, Sunday to.
 * getSchedule writes a new array with the same slots. initContent must run before display, because
 * display fills the input fields and the time zone label that initContent creates. Any input
 * change sets the changed flag; checkTimes must pass before OK closes the window, and before
 * windowCloseAllowed lets a window with changes close.
 */
package com.obnedor;

import com.obnedor.files.Initials;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DetailSleepSchedule extends ContentPane
	{
	/**
	 * Filled by display with the user's time zone, or with the Common fallback when the user has
	 * none.
	 */
	protected ELabel time_zone_label;
	
	protected InputField mf_start_input, mf_stop_input;
	protected InputField sat_start_input, sat_stop_input;
	protected InputField sun_start_input, sun_stop_input;
	/**
	 * The array handed to the constructor, read by display and by the Cancel reload. Nothing here
	 * writes to it, because getSchedule builds its own array.
	 */
	protected EDynArray schedule;
	/**
	 * Set by inputValueChanged. While it is true, windowCloseAllowed validates the times and asks
	 * whether to save before the window may close.
	 */
	protected boolean changed;
	
	public DetailSleepSchedule(String title, EDynArray schedule, boolean viewOnly)
		{
		super();
		this.schedule = schedule;
		setViewOnly(viewOnly);
		setTitle(title + " Detail Schedule");
		}

	public void initContent()
		{
		setLayout( new BorderLayout() );
		add( buildComponents(), BorderLayout.CENTER );
		add( createEclipseStatusBar(), BorderLayout.SOUTH);
		}

	protected EclipseStatusBar createEclipseStatusBar()
		{
		// Created here and not in buildComponents, so initContent must call createEclipseStatusBar
		// before display sets this label's text.
		time_zone_label = new ELabel("", "");
		{
		Color fg = UIManager.getColor("EclipseLabelValueColor") ;
		time_zone_label.setForeground(fg);	
		}

		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add("Time Zone : ", time_zone_label, 10, 1.0);
		sbar.add("", getViewOnlyLabel(), 15, 1.0);
		return sbar;
		}

	protected JPanel buildComponents()
		{
		// All six fields use the same TimeValidation(false) and width. checkTimes compares their
		// getID values and getSchedule converts them.
		mf_start_input = new InputField("mf_start_input", new TimeValidation(false), 15, true);
		mf_stop_input = new InputField("mf_stop_input", new TimeValidation(false), 15, true);
		sat_start_input = new InputField("sat_start_input", new TimeValidation(false), 15, true);
		sat_stop_input = new InputField("sat_stop_input", new TimeValidation(false), 15, true);
		sun_start_input = new InputField("sun_start_input", new TimeValidation(false), 15, true);
		sun_stop_input = new InputField("sun_stop_input", new TimeValidation(false), 15, true);		
		
		mf_start_input.setPreferredWidth(10);
		mf_stop_input.setPreferredWidth(10);
		sat_start_input.setPreferredWidth(10);
		sat_stop_input.setPreferredWidth(10);
		sun_start_input.setPreferredWidth(10);
		sun_stop_input.setPreferredWidth(10);
		
		// Registering this pane sends every edit to inputValueChanged, which marks the schedule as
		// changed.
		mf_start_input.addInputChangeListener(this);
		mf_stop_input.addInputChangeListener(this);
		sat_start_input.addInputChangeListener(this);
		sat_stop_input.addInputChangeListener(this);
		sun_start_input.addInputChangeListener(this);
		sun_stop_input.addInputChangeListener(this);
		
		// Create buttons
		EButton ok = new EButton("OK", "OK");
		EButton can = new EButton("Cancel", "Cancel");
		ok.setActionCommand("OK");
		can.setActionCommand("Cancel");
		ok.setMnemonic('O');
		can.setMnemonic('C');
		ok.addActionListener(this);
		can.addActionListener(this);

		// The OK and Cancel buttons are registered along with the six inputs, so whatever
		// addViewOnlyComponent does with the constructor's viewOnly flag applies to the buttons
		// too.
		addViewOnlyComponent(mf_start_input);
		addViewOnlyComponent(mf_stop_input);
		addViewOnlyComponent(sat_start_input);
		addViewOnlyComponent(sat_stop_input);
		addViewOnlyComponent(sun_start_input);
		addViewOnlyComponent(sun_stop_input);
		addViewOnlyComponent(ok);
		addViewOnlyComponent(can);
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		// In each row, column 0 holds the label with weight 0.25, columns 1 and 3 hold the from
		// and to inputs with weight 1, and column 2 holds "To". Extra width therefore goes mostly
		// to the inputs. Rows 0, 1 and 2 are M-F, Saturday and Sunday.
		gc.anchor = GridBagConstraints.WEST;	
		gc.fill = GridBagConstraints.BOTH;
		
		// MF
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.25;
		panel.add( new ELabel("", "M-F Sleep From"), gc );		
		gc.gridx = 1;
		gc.weightx = 0;
		panel.add( Box.createHorizontalStrut(5), gc );
		gc.weightx = 1;
		panel.add(mf_start_input, gc);
	
		gc.gridx = 2;
		gc.weightx = 0;
		panel.add(Box.createHorizontalStrut(5), gc);
		panel.add( new JLabel("To"), gc );
		gc.gridx = 3;
		panel.add(Box.createHorizontalStrut(5), gc);
		gc.weightx = 1;
		panel.add(mf_stop_input, gc);
		
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 0.25;
		panel.add( new ELabel("", "Saturday Sleep From"), gc );		
		gc.gridx = 1;
		gc.weightx = 0;
		panel.add( Box.createHorizontalStrut(5), gc );
		gc.weightx = 1;
		panel.add(sat_start_input, gc);
	
		gc.gridx = 2;
		gc.weightx = 0;
		panel.add(Box.createHorizontalStrut(5), gc);
		panel.add( new JLabel("To"), gc );
		gc.gridx = 3;
		panel.add(Box.createHorizontalStrut(5), gc);
		gc.weightx = 1;
		panel.add(sat_stop_input, gc);
		
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 0.25;
		panel.add( new ELabel("", "Sunday Sleep From"), gc );		
		gc.gridx = 1;
		gc.weightx = 0;
		panel.add( Box.createHorizontalStrut(5), gc );
		gc.weightx = 1;
		panel.add(sun_start_input, gc);
	
		gc.gridx = 2;
		gc.weightx = 0;
		panel.add(Box.createHorizontalStrut(5), gc);
		panel.add( new JLabel("To"), gc );
		gc.gridx = 3;
		panel.add(Box.createHorizontalStrut(5), gc);
		gc.weightx = 1;
		panel.add(sun_stop_input, gc);
			
		// gc is reused, so the buttons go in at its leftover gridx of 3 and then 4 in the new
		// panel. Only their order relative to each other matters there.
		gc.weightx = 0;
		JPanel bp = new JPanel(new GridBagLayout());
		bp.add(ok, gc);
		gc.gridx++;
		bp.add(can, gc);
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
		buttonPanel.add(bp, BorderLayout.CENTER);
	
		JPanel schedPanel = new JPanel( new BorderLayout() );
		schedPanel.add(panel, BorderLayout.CENTER);
		schedPanel.add(buttonPanel, BorderLayout.SOUTH);

		return schedPanel;
		}
	
	public void frameOpened(EclipseFrameEvent e)
		{
		display();
		}

	public void display()
		{
		// A slot is loaded only when Tools.uniBoolean accepts it; otherwise the field keeps what
		// it already shows. Each loaded time goes through convertSystemTimeToUserTime to give the
		// stored value, and convertEclipseTime gives the displayed text.
		String mf_start = schedule.toString(1 );		
		if ( Tools.uniBoolean( mf_start ) )
			{
			String mf_start_time = ToolsDateTime.convertSystemTimeToUserTime(mf_start);
			mf_start_input.setValue( mf_start_time );
			mf_start_input.setDisplayString(ToolsDateTime.convertEclipseTime( mf_start_time ) );
			}
			
		String mf_stop = schedule.toString(2);
		if ( Tools.uniBoolean( mf_stop ) )
			{
			String mf_stop_time = ToolsDateTime.convertSystemTimeToUserTime(mf_stop);
			mf_stop_input.setValue( mf_stop_time );
			mf_stop_input.setDisplayString(ToolsDateTime.convertEclipseTime( mf_stop_time ) );
			}

		String sat_start = schedule.toString(3);
		if ( Tools.uniBoolean( sat_start ) )
			{
			String sat_start_time = ToolsDateTime.convertSystemTimeToUserTime(sat_start);
			sat_start_input.setValue( sat_start_time );
			sat_start_input.setDisplayString(ToolsDateTime.convertEclipseTime( sat_start_time ) );
			}
			
		String sat_stop = schedule.toString(4);
		if ( Tools.uniBoolean( sat_stop ) )
			{
			String sat_stop_time = ToolsDateTime.convertSystemTimeToUserTime( sat_stop );
			sat_stop_input.setValue( sat_stop_time );
			sat_stop_input.setDisplayString(ToolsDateTime.convertEclipseTime( sat_stop_time ) );
			}

		String sun_start = schedule.toString(5);
		if ( Tools.uniBoolean( sun_start ) )
			{
			String sun_start_time = ToolsDateTime.convertSystemTimeToUserTime( sun_start );
			sun_start_input.setValue( sun_start_time );
			sun_start_input.setDisplayString(ToolsDateTime.convertEclipseTime( sun_start_time ) );
			}
			
		String sun_stop = schedule.toString(6);
		if ( Tools.uniBoolean( sun_stop ) )
			{
			String sun_stop_time = ToolsDateTime.convertSystemTimeToUserTime( sun_stop );
			sun_stop_input.setValue( sun_stop_time );
			sun_stop_input.setDisplayString(ToolsDateTime.convertEclipseTime( sun_stop_time ) );
			}

		// Falls back to Common.getField(65) only when the user's TIME_ZONE field is an empty
		// string.
		String user_time_zone = UserInformation.getField( Initials.TIME_ZONE ).toString();
		if ( user_time_zone.length() == 0 )
			user_time_zone = Common.getField( 65 );
		
		time_zone_label.setText(user_time_zone);

		}

	public EDynArray getSchedule()
		{
		// Each call returns a new array and leaves the schedule field unchanged, so callers must
		// take this result to keep the edits.
		EDynArray schedule = new EDynArray();

		// getID values are converted with convertUserTimeToSystemTime, the opposite direction to
		// display, and stored as they are. Validation happens in checkTimes on OK and on close,
		// not here.
		String mf_start = ToolsDateTime.convertUserTimeToSystemTime( mf_start_input.getID() );
		String mf_stop = ToolsDateTime.convertUserTimeToSystemTime( mf_stop_input.getID() );
		String sat_start = ToolsDateTime.convertUserTimeToSystemTime( sat_start_input.getID() );
		String sat_stop = ToolsDateTime.convertUserTimeToSystemTime( sat_stop_input.getID() );
		String sun_start = ToolsDateTime.convertUserTimeToSystemTime( sun_start_input.getID() );
		String sun_stop = ToolsDateTime.convertUserTimeToSystemTime( sun_stop_input.getID() );		
		
		schedule.set(1, mf_start);
		schedule.set(2, mf_stop);
		schedule.set(3, sat_start);
		schedule.set(4, sat_stop);
		schedule.set(5, sun_start);
		schedule.set(6, sun_stop);
	
		return schedule;
		}

	public void inputValueChanged(InputChangeEvent e)
		{
		changed = true;
		}

	public void actionPerformed(ActionEvent ev)
		{
		String cmd = ev.getActionCommand();
		// If checkTimes rejects a pair, OK leaves the window open. Otherwise it sets the return
		// value "OK" and clears changed before closing.
		if (cmd.equals("OK"))
			{
			if ( ! checkTimes() )
				return;
			setReturnValue("OK");
			changed = false;
			closeWindow();
			}
		else if (cmd.equals("Cancel"))
			{
			// Cancel reloads the fields from the schedule and clears changed, so
			// windowCloseAllowed will not prompt to save when it next checks the flag.
			display();
			changed = false;
			closeWindow();
			}
		}

	/**
	 * Returns true at once when nothing has changed. With changes, invalid times keep the window
	 * open. After that, Yes closes with return value "OK", No closes with an empty return value,
	 * and any other answer to the save dialog keeps the window open.
	 */
	public boolean windowCloseAllowed()
		{
		if (changed)
			{
			if ( ! checkTimes() )
				return false;

			int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (op == EclipseOptionPane.YES_OPTION)
				{
				setReturnValue("OK");
				return true;
				}
			else if (op == EclipseOptionPane.NO_OPTION)
				{
				setReturnValue("");
				return true;
				}
			else
				{
				return false;
				}
			}

		return true;
		}
	
	/**
	 * Checks the day pairs in the order M-F, Saturday, Sunday and stops at the first problem,
	 * showing one error and focusing the field at fault. A pair with both values empty is skipped.
	 * If one value is filled, the other is required, and from must be lower than to as compared by
	 * Tools.uniInt. For example, a filled M-F from with an empty M-F to fails with the stop-time
	 * message, focuses mf_stop_input, and leaves Saturday unchecked.
	 */
	protected boolean checkTimes()
		{
		
		if ( !mf_start_input.getID().equals( "" ) || !mf_stop_input.getID().equals( "" ) )
			{
			if ( mf_start_input.getID().equals("") )
				{
				EclipseOptionPane.showErrorMessage("MFStartTime", this, "Enter a M-F Sleep From Time.");
				mf_start_input.requestFocus();
				return false;
				}

			if ( mf_stop_input.getID().equals("") )
				{
				EclipseOptionPane.showErrorMessage("MFStopTime", this, "Enter a M-F Sleep Stop Time.");
				mf_stop_input.requestFocus();
				return false;
				}

			// Equal values also fail because the test is greater-than-or-equal. An error here
			// focuses the from field.
			if ( Tools.uniInt( mf_start_input.getID() ) >= Tools.uniInt( mf_stop_input.getID()) )
				{
				EclipseOptionPane.showErrorMessage("MFStartAfterStop", this,
						"M-F Sleep From must be less than Sleep To.");
				mf_start_input.requestFocus();
				return false;
				}
			}
		
		if ( !sat_start_input.getID().equals( "" ) || !sat_stop_input.getID().equals( "" ) )
			{
			if ( sat_start_input.getID().equals("") )
				{
				EclipseOptionPane.showErrorMessage("SatStartTime", this, "Enter a Saturday Sleep From Time.");
				sat_start_input.requestFocus();
				return false;
				}
			
		
			if ( sat_stop_input.getID().equals("") )
				{
				EclipseOptionPane.showErrorMessage("SatStopTime", this, "Enter a Saturday Sleep Stop Time.");
				sat_stop_input.requestFocus();
				return false;
				}

			if ( Tools.uniInt( sat_start_input.getID() ) >= Tools.uniInt( sat_stop_input.getID()) )
				{
				EclipseOptionPane.showErrorMessage("SaturdayStartAfterStop", this,
						"Saturday Sleep From must be less than Sleep To.");
				sat_start_input.requestFocus();
				return false;
				}
			}

		if ( !sun_start_input.getID().equals( "" ) || !sun_stop_input.getID().equals( "" ) )
			{
			if ( sun_start_input.getID().equals("") )
				{
				EclipseOptionPane.showErrorMessage("SunStartTime", this, "Enter a Sunday Sleep From Time.");
				sun_start_input.requestFocus();
				return false;
				}
		
			if ( sun_stop_input.getID().equals("") )
				{
				EclipseOptionPane.showErrorMessage("SunStopTime", this, "Enter a Sunday Sleep Stop Time.");
				sun_stop_input.requestFocus();
				return false;
				}

			if ( Tools.uniInt( sun_start_input.getID() ) >= Tools.uniInt( sun_stop_input.getID()) )
				{
				EclipseOptionPane.showErrorMessage("SundayStartAfterStop", this,
						"Sunday Sleep From must be less than Sleep To.");
				sun_start_input.requestFocus();
				return false;
				}
			}

		return true;
		}
	}
