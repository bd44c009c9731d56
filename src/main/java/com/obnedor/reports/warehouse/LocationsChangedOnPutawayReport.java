package com.obnedor.reports.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Selection screen for locations changed on putaway; a location range, zones or pick groups become
 * parameter 7 for PRD.PHR.CHANGED.LOC.
 */
public class LocationsChangedOnPutawayReport extends AbstractReportPane
{

	private String opt;
	private JLabel zonesTag;
	private JLabel startTag;
	private JLabel endTag;
	private InputField zones;
	private InputField startLocation;
	private InputField endLocation;
	private BranchInputField branch;
	private DateInput startDate;
	private DateInput endDate;
	private InputField userId;
	private InputField selectBy;
	private InputField sortBy;
	private InputField pickGroups;
	private JLabel pickGroupsTag;

	/**
	 * A method used to handle inputchange events on the selectBy, startDate and location fields
	 * The method takes in an InputChangeEvent
	 * @param evt
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Each branch below is a separate if, so one event may trigger several of them when the
		// sources are equal.
		Object src = evt.getSource();
		String newId = evt.getNewID();
		if (src.equals(selectBy)) //this is how the user wants to do the reposts
		{
			if (newId.equals("Locations"))
			{
				setLocations();
			}

			if (newId.equals("Zones"))
			{
				setZones();
			}
			if (newId.equals("Pick Groups"))
			{
				setPickGroups();
			}
		}

		//keep end date in sync with start date
		if (src.equals(startDate))
			endDate.setID(evt.getNewID());

		//validating the locations
		if (src.equals(startLocation))
		{
			validateLoc(startLocation);
		}
		if (src.equals(endLocation))
		{
			validateLoc(endLocation);
		}
	}

	private void setPickGroups()
	{
		// Only the pick group field and its label stay visible; the hidden fields are cleared so
		// stale values cannot be sent.
		startTag.setVisible(false);
		endTag.setVisible(false);
		zonesTag.setVisible(false);
		pickGroupsTag.setVisible(true);
		startLocation.setVisible(false);
		endLocation.setVisible(false);
		zones.setVisible(false);
		pickGroups.setVisible(true);
		startLocation.clearValue();
		endLocation.clearValue();
		zones.clearValue();
		//the below code gets the pickGroups information from the branch's ZONE control record
		EDynArray validGroups = Tools.readControlRecord("ZONE:" + branch.getID());
		EDynArray uniqueGroups = new EDynArray();
		// Pick groups come from attribute 4 of the record and zones from attribute 1, each as
		// value-mark separated lists.
		validGroups = validGroups.get(4);
		int groupCount = Tools.dcount(validGroups.get(1), '\u00fd');
		//only assign unique values to pool of groups
		for (int i = 1; i <= groupCount; i++)
		{
			// A negative result means the value is not yet in the list; that negative pos is then
			// passed to insert.
			int pos = Tools.locate(validGroups.get(1, i), uniqueGroups, 1, 1);
			// Empty pick group entries are skipped; setZones lacks this check, so empty zone
			// values can reach the list.
			if (pos < 0 && !validGroups.get(1, i).equals(""))
			{
				uniqueGroups.insert(1, pos, validGroups.get(1, i));
			}
		}
		//set the group pool as validation
		pickGroups.setValidation(new DataValidation(uniqueGroups.toString()));
	}

	private void setZones()
	{
		startTag.setVisible(false);
		endTag.setVisible(false);
		zonesTag.setVisible(true);
		pickGroupsTag.setVisible(false);
		startLocation.setVisible(false);
		endLocation.setVisible(false);
		zones.setVisible(true);
		pickGroups.setVisible(false);
		startLocation.clearValue();
		endLocation.clearValue();
		pickGroups.clearValue();
		//the below code gets the zones information from the branch's ZONE control record
		EDynArray validZones = Tools.readControlRecord("ZONE:" + branch.getID());
		EDynArray uniqueZones = new EDynArray();
		validZones = validZones.get(1);
		int zoneCount = Tools.dcount(validZones.get(1), '\u00fd');
		//only assign unique values to pool of zones
		for (int i = 1; i <= zoneCount; i++)
		{
			int pos = Tools.locate(validZones.get(1, i), uniqueZones, 1, 1);
			if (pos < 0)
			{
				uniqueZones.insert(1, pos, validZones.get(1, i));
			}
		}
		//set the zone pool as validation
		zones.setValidation(new DataValidation(uniqueZones.toString()));
	}

	private void setLocations()
	{
		startTag.setVisible(true);
		endTag.setVisible(true);
		zonesTag.setVisible(false);
		pickGroupsTag.setVisible(false);
		startLocation.setVisible(true);
		endLocation.setVisible(true);
		zones.setVisible(false);
		pickGroups.setVisible(false);
		// Unlike the other modes, this one does not clear the location fields, so values typed
		// earlier remain.
		startLocation.setFocusable(true);
		zones.clearValue();
		pickGroups.clearValue();
	}

	/**
	 * This method validates the Location Id entered
	 * @param Location The field to be validated
	 */
	private void validateLoc(InputField Location)
	{
		try
		{
			// The subroutine takes 7 arguments; argument 5 holds the boolean result of the
			// location check.
			EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
			subr.setArg(0, Location.getID());
			subr.setArg(1, branch.getID());
			subr.call();
			// An invalid location is cleared and refocused; a session error only logs and leaves
			// the value as is.
			if (!Tools.uniBoolean(subr.getArg(5)))
			{
				Location.setValue("");
				Location.requestFocus();
			}
		}
		catch (SessionException ex)
		{
			LOGGER.error("There was an error calling PRD.LOCATION.DB.CHECK", ex);
		}
	}

	@Override
	protected void buildComponents()
	{
		//branch creation
		branch = new BranchInputField("Branch", 15);
		branch.setAsInitialIDField(true);
		branch.setPreferredWidth(20);
		//start date creation
		startDate = new DateInput("StartDate", true);
		// The end date is listened to here, but inputValueChanged does nothing for it.
		startDate.addInputChangeListener(this);
		//end date creation
		endDate = new DateInput("EndDate", true);
		endDate.addInputChangeListener(this);
		// This verifier also exists only through its constructor.
		new StartEndDateVerifier(startDate, endDate, this);
		//sort by field creation
		sortBy = new InputField("SortBy", new DataValidation(",Location,Product,User,Date/Time"), 16, false);
		sortBy.setValue("Location");
		//userId creation
		userId = new InputField("UserID", new Validation("S:VERF.USER.ID", "INITIALS"), -1, true, "User IDs Selection", "User");
		//selectby creation
		selectBy = new InputField("selectBy", new DataValidation(",Locations,Zones,Pick Groups"), 16, false);
		selectBy.setValue("Locations");
		selectBy.addInputChangeListener(this);
		//labels for zones,pickgroups,Start,endlocations
		zonesTag = new JLabel("Zones");
		pickGroupsTag = new JLabel("Pick Groups");
		startTag = new JLabel("Starting Location");
		endTag = new JLabel("Ending Location");
		zonesTag.setVisible(false);
		pickGroupsTag.setVisible(false);
		//the zone field creation
		zones = new InputField("Zones", null, 25, true, "Zones Selection", "");
		zones.setPreferredWidth(20);
		zones.addInputChangeListener(this);
		zones.setVisible(false);
		//the pickGroups field creation
		pickGroups = new InputField("Pick Groups", null, 25, true, "Pick Groups Selection", "");
		pickGroups.setPreferredWidth(20);
		pickGroups.addInputChangeListener(this);
		pickGroups.setVisible(false);
		//startlocation field creation
		startLocation = new InputField("Start Location", null, 25, false);
		startLocation.addInputChangeListener(this);
		startLocation.setPreferredWidth(20);
		//endlocation field creation
		endLocation = new InputField("End Location", null, 25, false);
		endLocation.addInputChangeListener(this);
		endLocation.setPreferredWidth(20);
		//adding all the fields to the screen
		InputPanel main = new InputPanel();
		main.add(new JLabel("Branch/Tr"), branch);
		main.add(new JLabel("Start Date"), startDate);
		main.add(new JLabel("End Date"), endDate);
		main.add(new JLabel("Sort By"), sortBy);
		main.add(new JLabel("User"), userId);
		main.add(new JLabel("Select By"), selectBy);
		main.add(zonesTag, zones);
		main.add(pickGroupsTag, pickGroups);
		main.add(startTag, startLocation);
		main.add(endTag, endLocation);
		addRequiredField(branch, "Branch field is mandatory");
		addRequiredField(startDate, "Star Date field is mandatory");
		addRequiredField(endDate, "End Date field is mandatory");
		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
	}

	@Override
	protected String getReportTitle()
	{
		return "Locations Changed On Putaway Report";
	}

	@Override
	protected String getPhantomRoutine()
	{
		return "PRD.PHR.CHANGED.LOC";
	}

	/**
	 * The method creates the item list and returns the EDynarray
	 * opt checks how the user wishes to do the report
	 * @return tempArray
	 */
	@Override
	public EDynArray getParameterList()
	{
		// Any mode other than Locations or Zones falls through to pick groups.
		if (selectBy.getID().equals("Locations"))
		{
			opt = startLocation.getID() + "\u00FD" + endLocation.getID();
		}
		else if (selectBy.getID().equals("Zones"))
		{
			opt = zones.getID();
		}
		else
		{
			opt = pickGroups.getID();
		}
		final EDynArray tempArray = new EDynArray();
		tempArray.set(1, branch.getID());
		tempArray.set(2, startDate.getID());
		tempArray.set(3, endDate.getID());
		tempArray.set(4, sortBy.getID());
		tempArray.set(5, userId.getID());
		tempArray.set(6, selectBy.getID());
		tempArray.set(7, opt);
		return tempArray;
	}

	/**
	 * This method checks all fields are filled and valid so the report can be run
	 * @return false if the location/zone fields are invalid
	 */
	@Override
	protected boolean runReportAllowed()
	{
		// Zones and pick groups must be filled in their mode; for Locations, both empty is
		// allowed.
		if (!checkRequiredFields())
		{
			return false;
		}
		if (selectBy.getID().equals("Zones"))
		{
			if (zones.getID().equals(""))
			{

				EclipseOptionPane.showErrorMessage("commError", this, "Missing Required Field(s): Zones");
				zones.requestFocus();
				return false;
			}
		}
		else if (selectBy.getID().equals("Pick Groups"))
		{
			if (pickGroups.getID().equals(""))
			{

				EclipseOptionPane.showErrorMessage("commError", this,
						"Missing Required Field(s): Pick Groups");
				pickGroups.requestFocus();
				return false;
			}
		}
		else if (selectBy.getID().equals("Locations"))
		{
			return checkStartLocEndLoc();
		}
		return true;
	}

	/**
	 * this method is for the Locations
	 * checks if both location fields are filled
	 * @return false if the location fields are invalid
	 */
	private boolean checkStartLocEndLoc()
	{
		// Exactly one filled bound is rejected; resetting the filled value only re-triggers its
		// own change handling.
		if (startLocation.getID().equals("") && !endLocation.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("commError", this,
					"Missing Required Field(s): Starting Location ");
			endLocation.setValue(endLocation.getID());
			startLocation.requestFocus();
			return false;

		}
		else if (!startLocation.getID().equals("") && endLocation.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("commError", this,
					"Missing Required Field(s): Ending Location ");
			startLocation.setValue(startLocation.getID());
			endLocation.requestFocus();
			return false;

		}
		else if (startLocation.getID().compareTo(endLocation.getID()) > 0)
		{
			EclipseOptionPane.showErrorMessage("commError", this,
					"Starting Location > Ending Location ");
			startLocation.clearValue();
			endLocation.clearValue();
			startLocation.requestFocus();
			return false;
		}
		return true;
	}
}
