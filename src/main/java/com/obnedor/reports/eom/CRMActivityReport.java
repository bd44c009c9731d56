/*
 * Builds the filter screen for the CRM activity report, where Activity, Category, Work Area and
 * Sub Area form a cascade. A change in one of these fields clears the fields below it, rebuilds
 * their choice lists and moves focus on. CRM.ACTIVITY.TYPES maps each activity to its category,
 * work area and sub area, and WORK.AREAS lists categories with their work areas and sub areas.
 * inputValueChanged drives the cascade, and the three set...Validation methods use the current IDs
 * to decide whether each lower field is editable and what it may hold. getParameterList passes all
 * nine field IDs to CRM.PHR.ACTIVITY.RPT.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CRMActivityReport extends AbstractReportPane
        implements ActionListener, InputChangeListener
{
	protected DateInput startInput, endInput;
	/**
	 * This pane listens to the four cascade fields. Focus jumps to sourceInput when more than one
	 * value is chosen at a level.
	 */
	protected InputField userInput, customerInput,
						activityInput, categoryInput, 
						workAreaInput, subAreaInput,
						sourceInput;
   	
	// [Activity][Category][Work Area][Sub Area]
	protected EDynArray crm_opts = Tools.readControlRecord("CRM.ACTIVITY.TYPES");
	
	// [Category][Work Areas][Work Area][Sub Areas]
	protected EDynArray tracker_opts,
	
	valid_activities = crm_opts.get (1), 

	valid_categories,
	
	valid_work_areas, 
	 
	valid_sub_areas;
	
    /**
     * Field initializers run before this body, so crm_opts and valid_activities are already loaded
     * here. tracker_opts and the lists derived from it are set in this body. The work-area and
     * sub-area lists start empty until a single category or work area is chosen.
     */
    public CRMActivityReport ()
    {
        tracker_opts = Tools.readControlRecord ("WORK.AREAS");
        valid_categories = tracker_opts.get (1);
        valid_work_areas = new EDynArray ();
        valid_sub_areas = new EDynArray ();
    }
	
    public void actionPerformed (ActionEvent ev)
    {
        
    }
    
    public void inputValueChanged (InputChangeEvent ev)
    {	
    	Object src = ev.getSource ();
		
		if (src.equals (activityInput))
		{
			String 	category = "", 
				workArea = "",
				subArea = "";

			// Only a single activity can fix the lower fields. It is looked up in attribute 1 of
			// crm_opts, and when it is found (position above zero), the category, work area and
			// sub area at the same position are copied. Any other count leaves all three fields
			// cleared.
			if (Tools.dcount (activityInput.getID (), 'ý') == 1)
			{
				String activity = activityInput.getID ();
				
				int pos = Tools.locate (activity, crm_opts, 1, 1);
				
				if (pos > 0)
				{
					category = crm_opts.get (2, pos).toString ();
					workArea = crm_opts.get (3, pos).toString ();
					subArea = crm_opts.get (4, pos).toString ();
				}
			}
			
			categoryInput.setValue (category);
			workAreaInput.setValue (workArea);
			subAreaInput.setValue (subArea);

			// Validation is rebuilt after the values are set, because each method reads the new
			// IDs to decide editability.
			setCategoryValidation ();
			setWorkAreaValidation ();
			setSubAreaValidation ();
			
			// Once any activity is chosen the category is locked and its values are derived, so
			// focus skips to Source.
			if (Tools.dcount (activityInput.getID (), 'ý') >= 1)
			{
				sourceInput.requestFocus();
			}
			else
			{
				categoryInput.requestFocus();
			}
		}
		else if (src.equals (categoryInput))
		{
			// A category change empties the work and sub areas, since their choices depend on the
			// category. More than one category sends focus to Source because the work area then
			// stays locked.
			String	workArea = "",
					subArea = "";
			
			workAreaInput.setValue (workArea);
			subAreaInput.setValue (subArea);
			
			setWorkAreaValidation ();
			setSubAreaValidation ();
			
			if (Tools.dcount (categoryInput.getID (), 'ý') > 1)
			{
				sourceInput.requestFocus();
			}
			else
			{
				workAreaInput.requestFocus();
			}
		}
		else if (src.equals (workAreaInput))
		{
			// A work-area change empties only the sub area. More than one work area sends focus to
			// Source.
			String subArea = "";
			subAreaInput.setValue (subArea);
			setSubAreaValidation ();
			
			if (Tools.dcount (workAreaInput.getID (), 'ý') > 1)
			{
				sourceInput.requestFocus();
			}
			else
			{
				subAreaInput.requestFocus();
			}
		}
    }
    
    /**
     * Category is read-only whenever an activity is entered, because its value then comes from the
     * activity. valid_categories is emptied and refilled with the categories from WORK.AREAS only
     * when the field is editable, so a locked field gets an empty choice list.
     */
    public void setCategoryValidation ()
    {
    	// enabled/disabled
		if (!activityInput.getID ().equals (""))
		{
			categoryInput.setEditable (false);
		}
		else
		{
			categoryInput.setEditable (true);
		}
    	
		// data
		valid_categories.set (1, "");
		
		if (categoryInput.isEditable ())
		{
			valid_categories.set (1, tracker_opts.get (1));
		}
    	
    	categoryInput.setValidation (new DataValidation (valid_categories));
    }
    
    /**
     * Work Area is editable only with no activity and exactly one category. Example: category "A"
     * found at position 3 of attribute 1 gives the work areas at attribute 2, value 3, passed
     * through raise. A category that is not found leaves the list empty.
     */
    public void setWorkAreaValidation ()
    {
    	// enabled/disabled
    	if (activityInput.getID ().equals ("") && 
				Tools.dcount (categoryInput.getID (), 'ý') == 1)
		{
			workAreaInput.setEditable (true);
		}
		else
		{
			workAreaInput.setEditable (false);
		}
		
		// data
		valid_work_areas.set (1, "");
		
		if (workAreaInput.isEditable () && 
				Tools.dcount (categoryInput.getID (), 'ý') == 1)
		{
			String categoryID = categoryInput.getID ();
			
			int pos = Tools.locate (categoryID, tracker_opts, 1, 1);
			
			if (pos > 0)
			{
				valid_work_areas.set (1, tracker_opts.raise (2, pos, 1));
			}
		}
		
		workAreaInput.setValidation (new DataValidation (valid_work_areas));
    }

    /**
     * Sub Area needs no activity and exactly one category and one work area. The work area is
     * located in attribute 3 of WORK.AREAS, and its choices are taken from attribute 4 at the same
     * position.
     */
    public void setSubAreaValidation ()
    {
    	// enabled/disabled
    	if (activityInput.getID ().equals ("") && 
				Tools.dcount (categoryInput.getID (), 'ý') == 1 && 
				Tools.dcount (workAreaInput.getID (), 'ý') == 1)
		{
			subAreaInput.setEditable (true);
		}
		else
		{
			subAreaInput.setEditable (false);
		}
		
		// data
		valid_sub_areas.set (1, "");
		
		if (subAreaInput.isEditable () && 
				Tools.dcount (workAreaInput.getID (), 'ý') == 1)
		{
			String workAreaID = workAreaInput.getID ();
			
			int pos = Tools.locate (workAreaID, tracker_opts, 3, 1);
			
			if (pos > 0)
			{
				valid_sub_areas.set (1, tracker_opts.raise (4, pos, 1));
			}
		}
		
		subAreaInput.setValidation (new DataValidation (valid_sub_areas));
    }

    public String getReportTitle ()
    {
        return "CRM Activity Report";
    }
    
    public String getPhantomRoutine ()
    {
        return "CRM.PHR.ACTIVITY.RPT";
    }
    
    /**
     * Blocks the run until required fields are filled; startInput is the field marked required
     * here.
     */
    public boolean runReportAllowed ()
    {
        return checkRequiredFields ();
    }
    
    /**
     * Nine values are appended in a fixed order, so moving an append changes which value sits at
     * each position.
     */
    public EDynArray getParameterList ()
    {
        EDynArray temp = new EDynArray ();
        temp.append (startInput.getID ());
        temp.append (endInput.getID ());
        temp.append (userInput.getID ());
        temp.append (customerInput.getID ());
        temp.append (activityInput.getID ());
        temp.append (categoryInput.getID ());
        temp.append (workAreaInput.getID ());
        temp.append (subAreaInput.getID ());
        temp.append (sourceInput.getID ());
        return temp;
    }
    
    public void buildComponents ()
    {
    	// The start date is required and seeds the initial ID. StartEndDateVerifier links it with
    	// the end date.
    	startInput = new DateInput ("StartDate", true);	
		startInput.setAsInitialIDField (true);
		startInput.setIsRequired (true);
	
		endInput = new DateInput ("EndDate", true);			
		new StartEndDateVerifier (startInput, endInput, this);
		
		userInput = new InputField 
				("User", 
				new Validation ("S:VERF.USER.ID", "MCU"), 
				20, 
				true, 
				"User Selection", 
				"");
		
		customerInput = 
				new InputField 
				("Customer", 
				new Validation ("S:VERF.CUS.ID", "TENTITY;X;1;1"), 
				25,
				true, 
				"Customer Selection", 
				"");
		
		activityInput = 
				new InputField 
				("Activity", 
				new DataValidation (valid_activities), 
				20, 
				true, 
				"Activity Selection", 
				"");

		categoryInput = 
				new InputField 
				("Category",
				new DataValidation (valid_categories), 
				20, 
				true, 
				"Category Selection", 
				"");
		
		workAreaInput = 
				new InputField 
				("WorkArea", 
				new DataValidation (valid_work_areas), 
				20, 
				true, 
				"Work Area Selection", 
				"");

		subAreaInput = 
				new InputField 
				("SubArea", 
				new DataValidation (valid_sub_areas), 
				20, 
				true, 
				"Sub Area Selection", 
				"");

		sourceInput = 
				new InputField 
				("Source", 
				new ControlValidation ("VALID.CUST.SOURCES"), 
				20, 
				true, 
				"Source Selection", 
				"");
		
		// Both fields start locked because no single category is chosen yet, while activity and
		// category stay editable.
		workAreaInput.setEditable (false);
		subAreaInput.setEditable (false);
		

		activityInput.addInputChangeListener (this);
		categoryInput.addInputChangeListener (this);
		workAreaInput.addInputChangeListener (this);
		subAreaInput.addInputChangeListener (this);

		InputPanel ip = new InputPanel ();
		ip.add ("Start Date", startInput);
		ip.add ("End Date", endInput);
		ip.add ("User", userInput);
		ip.add ("Customer", customerInput);
		ip.add ("Activity", activityInput);
		ip.add ("Category", categoryInput);
		ip.add ("Work Area", workAreaInput);
		ip.add ("Sub Area", subAreaInput);
		ip.add ("Source", sourceInput);
		
		setLayout (new BorderLayout ());
		add (ip, BorderLayout.CENTER);
    }
}
