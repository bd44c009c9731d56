package com.obnedor.maintenance.control;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.switcher.SwitcherPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;

/**
 * Screen with an All tab plus one tab per category listed in CMP.CAT.AREA.LIST.
 */
public class ControlMaint extends ContentPane implements PropertyChangeListener
{
	private EDynArray categoryAreaList;

	private SwitcherPanel switcher;
	private ControlFileSwitchable[] switchList;

	private String category;
	private String excludeCategory;
	private String area;
	private String excludeArea;
	private String title;

	// Default constructor
	public ControlMaint()
	{
		// By default the ACCT category is excluded, along with the areas TRPS and EPA.
		this("", "", "ACCT", "TRPS,EPA", "Control Record Maint");
	}

	// Constructor which allows the default Area to be filled while keeping the Exclude Area empty.
	public ControlMaint(String category, String area, String title)
	{
		this(category, area, "", "", title);
	}

	// Constructor which allows all fields to be filled.
	public ControlMaint(String category, String area, String excludeCategory, String excludeArea, String title)
	{
		super();

		this.category = category;
		this.area = area;
		
		this.excludeCategory = excludeCategory;
		this.excludeArea = excludeArea;
		
		this.title = title;
	}

	public void initContent()
	{
		String imgPath = "images/exec.png";

		try
		{
			// Determine if the restricted category is to be shown
			boolean johnstone = Tools.uniBoolean(Common.getField(70));
			
			setTitle(title);

			categoryAreaList = Tools.readControlRecord("CMP.CAT.AREA.LIST");

			// Index 0 holds the All tab, and shown categories follow in tab order. Slots left
			// over by skipped categories stay null at the end.
			switchList = new ControlFileSwitchable[categoryAreaList.dcount(1) + 1];

			// Add special ALL tab. To this one we pass optional params.
			switchList[0] = new ControlFileSwitchable(category, area, excludeCategory, excludeArea);

			// Create the SwitcherPanel
			switcher = new SwitcherPanel("SETTING_LIST", this);

			switcher.add("ALL", "All", 'D', 0, imgPath, switchList[0]);

			int tabPos = 1;
			for (int catPos = 1; catPos <= categoryAreaList.dcount(1); catPos++)
			{
				// The restricted category is only shown when the flag read above is set.
				if (!categoryAreaList.get(3, catPos).toString().equals("Johnstone") || johnstone)
				{
					imgPath = "images/" + categoryAreaList.get(5, catPos).toString();
					switchList[tabPos] = new ControlFileSwitchable(categoryAreaList.get(1, catPos).toString(), area, excludeCategory, excludeArea);
					switcher.add(categoryAreaList.get(1, catPos).toString(), categoryAreaList.get(3, catPos).toString(), 'D', 0, imgPath, switchList[tabPos]);
					tabPos++;
				}
			}

			// Add the Property Listener
			switcher.addPropertyChangeListener(this);

			// Now put it all together.
			this.setLayout(new BorderLayout());
			this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
			this.add(switcher, BorderLayout.CENTER);
		}
		catch (Throwable t)
		{
			// Any failure is reported with the last image path set, and the screen may be only
			// partly built.
			System.out.println("Failed Loading Image: " + imgPath);
			t.printStackTrace();
		}
	}

	// Needed in order to give focus to the text field on each tab on event of screen re-load.
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		int index = switcher.getSelectedIndex();
		switchList[index].requestFilterFieldFocus();
	}

	/**
	 * This method returns the "Help ID" for this content pane: the "Screen ID"
	 * combined with the help ID of the currently selected tab.
	 * 
	 * @returns Help ID formatted like: "Screen ID:helpID of selected tab"
	 */
	@Override
	public String getHelpID()
	{
		return getScreenID() + ":" + switcher.getSelectedScreenHelpId();
	}

	@Override
	public boolean windowCloseAllowed()
	{
		return switcher.windowCloseAllowed();
	}

	// - Listener Methods -----------------------------------------------------------------------------------------------------------------------

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("selectedIndex"))
		{
			fireMenuChangeEvent();

			// Get the new screen's position in the switchList.
			int index = -1;
			try
			{
				// A new value that is not an Integer leaves index at -1, so no focus request is
				// made.
				index = ((Integer) evt.getNewValue()).intValue();
			}
			catch (Exception exp)
			{
			}
			if (index >= 0)
			{
				switchList[index].requestFilterFieldFocus();
			}
		}
	}
}
