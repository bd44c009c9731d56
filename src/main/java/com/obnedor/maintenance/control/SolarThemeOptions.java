/*
 * Edits a control record that holds the default solar theme in attribute 1 and a flag in attribute
 * 2 that forces that theme on all users. buildUI sizes the theme dropdown to the longest theme
 * name, creates both fields and then fills them through getData. An empty stored theme falls back
 * to the client default, and a theme not in the list is shown blank. saveImpl passes the new
 * record and a freshly read old record to Tools.updateRecord and returns 3.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import javax.swing.JPanel;

public class SolarThemeOptions extends ControlRecordEditor
{
	
	private void getData()
	{
		String theme = "";
		String change_allowed = "";
		EDynArray dataRec = Tools.readControlRecord(controlID);
		theme = dataRec.toString(1);
		// Only an exact "1" shows as Yes; an empty or any other value shows No.
		if(dataRec.toString(2).equals("1"))
		    change_allowed = "Yes";
		else
		    change_allowed = "No";
			
		if (theme.isEmpty())
		    theme = ClientResources.getDefaultSolarTheme();
		// A negative locate result means the theme is not in the list, so it is shown blank. For
		// example, a stored theme that is no longer offered appears empty.
		if (THEMES.locate(theme, 1) < 0)
		    theme = "";
		defaultSolarTheme.setValue(theme);
		disableThemeChange.setValue(change_allowed);
	}
	
	private InputField defaultSolarTheme;
	private InputField disableThemeChange;

	@Override
	protected JPanel buildUI() {
		
		InputPanel panel = new InputPanel();
		
		// get length of longest theme name 
		int length = 0;
		// Attributes are numbered from 1 to dcount. For example, names of lengths 5 and 9 give a
		// field width of 9.
		for(int attb=1; attb <= THEMES.dcount(); attb++) {
			if(THEMES.toString(attb).length() > length)
				length = THEMES.toString(attb).length();	
		}
	
		defaultSolarTheme = new InputField("solar_theme",new Validation("D:" + THEMES.lower(1), ""),length,false);
		disableThemeChange = new InputField("disable_change",new YNValidation(), 3, false);
		
	    panel.add("Default Solar Theme", defaultSolarTheme);
	    panel.add("Force Selected Solar Theme To All Users", disableThemeChange);
		
	    getData();
		
		return panel;
	}

	@Override
	public EDynArray getNewRecord() {
	    EDynArray newRec = new EDynArray();
	    newRec.set(1, defaultSolarTheme.getDisplayString());
	    // Stored as "1" for Yes and as an empty string otherwise, matching how getData reads
	    // attribute 2.
	    newRec.set(2, disableThemeChange.getDisplayString().equalsIgnoreCase("YES") ? "1" : "");
	    
		return newRec;
	}
	
	@Override
	public EDynArray getOldRecord() {
		// Reads the record again on each call instead of keeping the copy read by getData.
		return Tools.readControlRecord(controlID);
	}
	
	@Override
	protected int saveImpl() {		
		Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);		
		return 3;
	}

	/**
	 * Read once, when the class is initialised, and shared by every instance for the field width,
	 * the dropdown and the lookup in getData.
	 */
	private static final EDynArray THEMES = ClientResources.getSolarThemes();
}
