/*
 * Builds an event tracking report pane with a start and end date, filters for user, entity and
 * event type, a sort choice and a completed-events option. Both dates must be filled before the
 * report may run. The seven inputs are passed, in panel order, as attributes 1 to 7 to
 * EVENT.PHR.TRACKING. A StartEndDateVerifier is attached to the two date inputs when the
 * components are built.
 */
package com.obnedor.reports;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;

public class EventTrackingReport extends AbstractReportPane
{
	private DateInput start;
	private DateInput end;
	private InputField user;
	private InputField entity;
	private InputField sort_by;
	private InputField completed;
	private InputField event_type;

	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
	 */
	@Override
	protected String getReportTitle()
	{
		return "Event Tracking Report";
	}

	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#buildComponents()
	 */
	@Override
	protected void buildComponents()
	{
	    start = new DateInput("Startdate", true);
		start.setPreferredWidth(12);
		end = new DateInput("Enddate", true);
		// No reference to the verifier is kept, so it acts only through the start, end and pane
		// references it is given.
		new StartEndDateVerifier(start, end, this);
		user = new InputField("User", new Validation("S:VERF.USER.ID", "MCU"), -1, true, "User IDs", "EVNT.TRK.USERS"); 
		event_type = new InputField("Eventtype", new Validation("C:VALID.SCHED.TYPE", ""), -1, true,"Event Types", "EVNT.TRK.EVNTS");
		entity = new InputField("Entity", new Validation("S:VERF.ENT.ID", ""), -1, true, "Entities", "EVNT.TRK.ENTS");
		// The leading comma gives both choice lists an empty first entry. Defaults of User and
		// Include are set on the lines that follow.
		sort_by = new InputField("Sortby", new DataValidation(",User,Entity,Date/Time,Event Type"), -1, true);
		sort_by.setValue("User");
		completed = new InputField("Completed", new DataValidation(",Only,Exclude,Include"), -1, true);
		completed.setValue("Include");
		InputPanel p = new InputPanel();
		p.add("Start Date",start);
		p.add("End Date",end);
		p.add("User",user);
		p.add("Entity",entity);
		p.add("Event Type", event_type);
		p.add("Sort By",sort_by);
		p.add("Completed",completed);
		this.setLayout(new BorderLayout());
		this.add(p,BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
	 */
	@Override
	public boolean runReportAllowed()
	{
		// The start date is checked before the end date, and the first blank one gets a message
		// dialog and the focus.
		if(start.getID().equals(""))
		{
			EclipseOptionPane.showMessageDialog("runReportAllowed1", this,"Please enter a start date");
			start.requestFocus();
			return false;
		}
		if(end.getID().equals(""))
		{
			EclipseOptionPane.showMessageDialog("runReportAllowed2", this,"Please enter an end date");
			end.requestFocus();
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
	 */
	@Override
	protected String getPhantomRoutine()
	{
		return "EVENT.PHR.TRACKING";
	}

	/* (non-Javadoc)
	 * @see com.obnedor.reports.AbstractReportPane#getParameterList()
	 */
	@Override
	protected EDynArray getParameterList()
	{
		// The attribute order follows the panel order, with event type at position 5 between
		// entity and sort by. The routine reads values by these positions.
		EDynArray u = new EDynArray();
		u.set(1,start.getID());
		u.set(2,end.getID());
		u.set(3,user.getID());
		u.set(4,entity.getID());
		u.set(5,event_type.getID());
		u.set(6,sort_by.getID());
		u.set(7,completed.getID());
		return u;
	}
}
