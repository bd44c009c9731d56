/*
 * Builds a Swing administration pane for widget types, which are read from the SOLAR.WIDGETS
 * control record and filtered against the user's menu. Choosing a type in the left list fills
 * read-only benchmark fields from WIDGET.BENCHMARKS and lists that type's active instances from
 * data that refreshActiveWidgets loads through the GET.ACTIVE.WIDGETS subroutine. Editing the
 * refresh time changes only the selected WidgetData in memory. Save copies every listed type's
 * sleep time into a copy of the control record and writes it, with the cached record as the old
 * image. The shared wd field links the current selection to the subroutine call, and initContent
 * loads activeWidgets and baseWidgets before selection or Save can read them.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;
import com.obnedor.widgets.menus.MenuIndexer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WidgetAdministration extends ContentPane implements ActionListener, ListSelectionListener
{
	protected EList widgetList;
	protected InputField menuInp;
	protected MenuIndexer menuIndexer;
	protected EclipseTabbedPane tabs;
	protected boolean forTemplate = false;
	protected WidgetData selectedWidget = null;
	protected EDynArray activeWidgets = null;
	protected EDynArray baseWidgets = null;
	protected EclipseTable activeTable = null;
	protected EDynArray solarWidgetsRec = null;
	protected NumberInput typeIdleTimeField = new NumberInput("Widget Type Phantom Refresh Time (Min)");
	protected NumberInput minIdleTimeField = new NumberInput("Minimum Widget Refresh Time (Min)");
	protected InputField lastStartTimeField = new InputField("Last Phantom Start Time");
	protected InputField lastFinishTimeField = new InputField("Last Phantom Finish Time");
	protected InputField lastRunTimeField = new InputField("Last Phantom Run Time");
	protected NumberInput currentActiveInst = new NumberInput("Current Number of Active Instances");
	protected WidgetData wd;

	public WidgetAdministration()
	{
		super("Widget Administration");
		menuIndexer = new MenuIndexer(null);
	}

	@Override
	public void initContent()
	{
			// Each entry i of this record describes one widget type: field 1 is the base ID, 2 the
			// description, 3 the title, 5 holds the select and filter subroutines as subvalues 1
			// and 2, 7 the screen class, 9 the sleep time and 10 the minimum idle time.
			solarWidgetsRec = Tools.readControlRecord("", "SOLAR.WIDGETS", false);
			ArrayList<WidgetData> widgetsInfo = new ArrayList<WidgetData>();

			// add the widget info to the list
			int ct = solarWidgetsRec.dcount();
			for(int i = 1; i <= ct; i++)
			{
				// only add widget type to the list if the solarscreen is found on the user's menu
				if(solarWidgetsRec.toString(i,7).equals("") || menuIndexer.containMenuWithScreenClass(solarWidgetsRec.toString(i,7)) )
				{
					// QUICK.OE is left out even when its screen is on the menu.
					if(!solarWidgetsRec.toString(i,1).equals("QUICK.OE"))
					{
						// populate widget data
						WidgetData widgetData = new WidgetData();
						widgetData.setBaseWidgetID(solarWidgetsRec.toString(i,1));
						widgetData.setDescription(solarWidgetsRec.toString(i,2));
						widgetData.setTitle(solarWidgetsRec.toString(i,3));
						widgetData.setSolarScreen(solarWidgetsRec.toString(i,7));
						widgetData.setSelectSubr(solarWidgetsRec.toString(i,5,1));
						widgetData.setFilterSubr(solarWidgetsRec.toString(i,5,2));
						widgetData.setSleepTime(solarWidgetsRec.toString(i,9));
						widgetData.setMinIdleTime(solarWidgetsRec.toString(i,10));
						// The entry index is kept because filtering and sorting break the link
						// between list position and control record entry.
						widgetData.setControlRecNum(i);

						widgetsInfo.add(widgetData);
					}
				}
			}

			// sort the widgets by their display text
			Collections.sort(widgetsInfo, new Comparator<WidgetData>(){

				@Override
				public int compare(WidgetData w1, WidgetData w2)
				{

					// Sorting uses each WidgetData's toString, so the list order matches the
					// displayed text.
					return w1.toString().compareTo(w2.toString());
				}});

			// No type is selected yet, so wd is null here; the call only loads activeWidgets and
			// baseWidgets and does not fill the table.
			refreshActiveWidgets();

			widgetList = new EList(widgetsInfo.toArray());
			widgetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Selection changes go to valueChanged, which fills the parameter fields and the
			// active table.
			widgetList.getSelectionModel().addListSelectionListener(this);
			widgetList.setHelpID("wList");

			// disable fields
			currentActiveInst.setEditable(false);

			// set Min idle time as disabled
			minIdleTimeField.setEditable(false);

			// set start and finish times as disabled
			lastStartTimeField.setEditable(false);
			lastFinishTimeField.setEditable(false);
			lastRunTimeField.setEditable(false);

			// set listeners
			typeIdleTimeField.setEditable(false);	// set true as soon as a record is selected
			// Edits arrive at inputValueChanged, which enforces the minimum refresh time.
			typeIdleTimeField.addInputChangeListener(this);

			// create panels
			InputPanel adminInputs = new InputPanel();
			adminInputs.add(new JLabel("Current Number of Active Instances"), currentActiveInst);
			adminInputs.add(new JLabel("Widget Type Phantom Refresh Time (Min)"), typeIdleTimeField);
			adminInputs.add(new JLabel("Minimum Widget Refresh Time (Min)"), minIdleTimeField);
			adminInputs.add(new JLabel("Last Phantom Start Time"), lastStartTimeField);
			adminInputs.add(new JLabel("Last Phantom Finish Time"), lastFinishTimeField);
			adminInputs.add(new JLabel("Last Phantom Run Time"), lastRunTimeField);

			JPanel widgetParamsPanel = new JPanel(new BorderLayout());
			widgetParamsPanel.add(adminInputs, BorderLayout.NORTH);
			widgetParamsPanel.setBorder(BorderFactory.createTitledBorder("Widget Parameters"));

			JPanel widgetOptionsPanel = new JPanel(new BorderLayout());
			JScrollPane scroll = new JScrollPane(this.widgetList);
			scroll.setBorder(BorderFactory.createTitledBorder("Base Widgets"));
			// The scroll pane holding the list is placed in the WEST region further down, not in
			// this panel.
			widgetOptionsPanel.add(widgetParamsPanel, BorderLayout.CENTER);


			// create the table of active widgets
			EclipseTableColumn[] cols = new EclipseTableColumn[7];
			cols[0] = TableColumnFactory.createReadOnlyColumn("Base Widget ID", false, 20);
			cols[1] = TableColumnFactory.createReadOnlyColumn("Widget ID", false, 20);
			cols[2] = TableColumnFactory.createReadOnlyColumn("Widget Title", false, 20);
			cols[3] = TableColumnFactory.createReadOnlyColumn("Refresh Time (Min)", false, 20);
			cols[4] = TableColumnFactory.createReadOnlyColumn("User ID", false, 20);
			cols[5] = TableColumnFactory.createReadOnlyColumn("User Name", false, 20);
			cols[6] = TableColumnFactory.createReadOnlyColumn("Template", false, 20);

			// The seven columns follow the seven fields copied from each active widget row.
			this.activeTable = new EclipseTable(cols, false, false, true, false);
			this.activeTable.setHelpID("activeListTable");

			JPanel activeListPanel = new JPanel(new BorderLayout());
			activeListPanel.setBorder(BorderFactory.createTitledBorder("Active Widgets"));

			JPanel widgetListPanel = new JPanel(new BorderLayout());
			activeListPanel.add(this.activeTable.getScrollContainer());
			widgetListPanel.add(activeListPanel, BorderLayout.CENTER);
			// The button text is the same string that actionPerformed tests to reload the active
			// list.
			widgetListPanel.add(new EButton("b3","Refresh Active Widgets List",'R', this), BorderLayout.SOUTH);

			tabs = new EclipseTabbedPane();
			tabs.addTab("Options", widgetOptionsPanel);
			tabs.addTab("Active List", widgetListPanel);

			// set layout
			this.setLayout(new BorderLayout());

			this.add(scroll, BorderLayout.WEST);
			this.add(tabs, BorderLayout.CENTER);

			this.add(createControlPanel(),BorderLayout.SOUTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		// The popup item's text, View Widget, is the command that actionPerformed routes to
		// viewWidget.
		this.activeTable.addPopupItem("View Widget", this, true);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		Object o = widgetList.getSelectedValue();
		if (o != null)
		{
			// Storing the selection in the field lets refreshActiveWidgets pass its base ID to the
			// subroutine.
			wd = (WidgetData)o;
			// view widget options

			String lastStart = "";
			String lastFinish = "";
			String lastBench = "";
			// read WIDGET.BENCHMARKS and get the last data on the selected widget
			EDynArray widgetBenchRec = Tools.readRecord("WIDGET.BENCHMARKS", wd.getBaseWidgetID());
			if(widgetBenchRec != null && !widgetBenchRec.equals(""))
			{
				// Field 1 of the benchmark record is an Eclipse time shown as a 12-hour clock.
				lastStart = ToolsDateTime.convertEclipseTime(widgetBenchRec.get(1).toInt(), false, "hh:mm:ss a");

				// if the finish time is blank, set to "currently running", else convert to time
				if(!widgetBenchRec.get(4).toString().equals(" "))
				{
					// The finish text comes from field 2, while the running check just above tests
					// field 4 for a single space.
					lastFinish = ToolsDateTime.convertEclipseTime(widgetBenchRec.get(2).toInt(), false, "hh:mm:ss a");
				}
				else
				{
					lastFinish = "Currently Running";
				}
				try
				{
					// The run time in field 3 goes through the MTS output conversion. A
					// SessionException is only printed, and the field then stays empty.
					lastBench = Tools.oconv(widgetBenchRec.get(3).toString(), "MTS");
				} catch (SessionException e1) { e1.printStackTrace(); }
			}

			// set input field values
			typeIdleTimeField.setEditable(true);
			// Values come from the cached WidgetData, so an unsaved edit made earlier is shown
			// again on reselection.
			typeIdleTimeField.setValue(wd.getSleepTime());
			minIdleTimeField.setValue(wd.getMinIdleTime());
			lastStartTimeField.setValue(lastStart);
			lastFinishTimeField.setValue(lastFinish);
			lastRunTimeField.setValue(lastBench);

			// get the list of active widget intances that map to the selected widget (Base Widget ID)
			activeTable.clearTable();

			int ct = activeWidgets.dcount();

			int widCt = 0;
			EDynArray rowArray = new EDynArray();
			for(int i = 1; i <= ct; i++)
			{
				// The base ID is upper-cased before the comparison, but the stored field 1 is
				// compared as it is, so the stored ID must already be upper case to match.
				if(wd.getBaseWidgetID().toString().toUpperCase().equals(activeWidgets.get(i,1).toString()))
				{
					// One row buffer is cleared and refilled for each matching instance.
					rowArray.clearValue();

					rowArray.set(1,1, activeWidgets.get(i,1));
					rowArray.set(1,2, activeWidgets.get(i,2));
					rowArray.set(1,3, activeWidgets.get(i,3));
					rowArray.set(1,4, activeWidgets.get(i,4));
					rowArray.set(1,5, activeWidgets.get(i,5));
					rowArray.set(1,6, activeWidgets.get(i,6));
					rowArray.set(1,7, activeWidgets.get(i,7));

					// The count covers only the instances of this type, not every instance the
					// subroutine returned.
					widCt++;

					activeTable.addRow(rowArray);
				}
			}

			// set active widget count
			currentActiveInst.setValue(Integer.valueOf(widCt).toString());

		}
	}

	// returns the selected WidgetData object
	public WidgetData getSelectedWidgetData()
	{
		return selectedWidget;
	}

	// writes the refresh times of the widget types in the list back to SOLAR.WIDGETS
	private void saveWidgetType()
	{
		// The new record is built from the cached record, and the cached record is sent as the old
		// image.
		EDynArray newRecord = getNewRecord();
		EDynArray oldRecord = getOldRecord();
		Tools.updateRecord(this, "SOLAR.WIDGETS", newRecord, oldRecord, false, "", "CONTROL", 0, true);

		// Caching the written record makes it the old image for the next Save.
		solarWidgetsRec = newRecord;

	}

	private EDynArray getOldRecord()
	{
		return solarWidgetsRec;
	}

	private EDynArray getNewRecord()
	{
		// Working on a copy keeps solarWidgetsRec unchanged until the write has been issued.
		EDynArray newRecord = new EDynArray(this.solarWidgetsRec);

		for(int i = 0; i < widgetList.getModel().getSize(); i++)
		{
			Object o = widgetList.getModel().getElementAt(i);

			WidgetData wd = (WidgetData)o;
			String widgetID = wd.getBaseWidgetID().toString().toUpperCase();

			// find the index of the base widget in the base widget list

			int widPos = baseWidgets.locate(widgetID, 1);

			// Only field 9, the sleep time, is overwritten; every other field keeps the value it
			// was read with.
			newRecord.set(widPos,9, wd.getSleepTime());
		}

		return newRecord;
	}

	public void actionPerformed(ActionEvent e)
	{
		// No return follows the close, so the later command checks still run but do not match.
		if (e.getActionCommand().equals("Close"))
			closeWindow();

		if(e.getActionCommand().equals("Save"))
		{
			saveWidgetType();
		}
		if(e.getActionCommand().equals("Refresh Active Widgets List"))
		{
			refreshActiveWidgets();
		}
		if(e.getActionCommand().equals("View Widget"))
		{
			int row = this.activeTable.getSelectedRow();

			viewWidget(row);
		}
	}

	private void refreshActiveWidgets()
	{
		try
		{
			// get a list of active widget instances by base widget ID
			EclipseSubroutine subr = new EclipseSubroutine("GET.ACTIVE.WIDGETS", 6, true);
			// Argument 2 is set to 1, and argument 4 carries the selected base ID once a type has
			// been chosen.
			subr.setArg(2, "1");
			if(wd != null) subr.setArg(4, wd.getBaseWidgetID());
			subr.call();

			// Output argument 0 holds the active instances, one per entry with fields 1 to 9, and
			// argument 1 holds the base widget IDs that getNewRecord searches.
			activeWidgets = new EDynArray(subr.getArg(0).toString());
			baseWidgets = new EDynArray(subr.getArg(1).toString());

			if(wd != null)
			{
				EDynArray rowArray = new EDynArray();
				// Here every returned row is added with no base ID check, unlike valueChanged,
				// which filters rows by the selected type.
				activeTable.clearTable();

				int ct = activeWidgets.dcount();

				for(int i = 1; i <= ct; i++)
				{
					rowArray.clearValue();

					rowArray.set(1,1, activeWidgets.get(i,1));
					rowArray.set(1,2, activeWidgets.get(i,2));
					rowArray.set(1,3, activeWidgets.get(i,3));
					rowArray.set(1,4, activeWidgets.get(i,4));
					rowArray.set(1,5, activeWidgets.get(i,5));
					rowArray.set(1,6, activeWidgets.get(i,6));
					rowArray.set(1,7, activeWidgets.get(i,7));
					activeTable.addRow(rowArray);
				}
			}

		}
		catch (SessionException e1){ e1.printStackTrace(); }
	}

	protected JPanel createControlPanel()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The button labels Save and Close are the command strings handled in actionPerformed.
		p.add(new EButton("b1","Save",'S', this));
		p.add(new EButton("b2","Close",'C', this));

		return p;
	}

	protected void viewWidget(int row)
	{
		Object o = widgetList.getSelectedValue();
		if (o != null)
		{
			// Column 1 of the active table is the Widget ID, which is used to find the full
			// instance row again.
			String id = this.activeTable.getValueAt(row, 1).toString();
			WidgetData wd = (WidgetData)o;

			boolean found = false;
			// The search stops at the first instance whose field 2 equals the ID.
			for(int i = 1; i <= activeWidgets.dcount() && !found; i++)
			{

				if(activeWidgets.get(i, 2).equals(id))
				{
					WidgetData widgetInfo = new WidgetData();
					// User and base ID come from the instance row, while the descriptive fields,
					// subroutines and sleep time come from the type selected in the list.
					widgetInfo.setAssignedUser(activeWidgets.get(i, 5).toString());
					widgetInfo.setBaseWidgetID(activeWidgets.get(i,1).toString());
					widgetInfo.setDescription(wd.getDescription());
					widgetInfo.setTitle(wd.getTitle());
					widgetInfo.setSolarScreen(wd.getSolarScreen());
					widgetInfo.setSelectSubr(wd.getSelectSubr());
					widgetInfo.setFilterSubr(wd.getFilterSubr());
					widgetInfo.setSleepTime(wd.getSleepTime());
					widgetInfo.setControlRecNum(wd.getControlRecNum());
					// The instance's parameters are built from fields 8 and 9, which the table
					// does not show.
					widgetInfo.setParameters(new WidgetParameters(activeWidgets.get(i, 8), activeWidgets.get(i, 9)));


					EclipseWindowController.showDialog(this, new WidgetParamMaint(widgetInfo, false, false), true);
					found = true;
				}
			}

		}

	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		if (evt.getSource().equals(typeIdleTimeField))
		{
			Object o = widgetList.getSelectedValue();
			if (o != null)
			{
				WidgetData wd = (WidgetData)o;
				// A new value must be strictly greater than the minimum. For example, with a
				// minimum of 5, typing 7 is kept, while typing 5 or 3 falls to the else branch.
				if( typeIdleTimeField.getValue().get(1).toInt() > minIdleTimeField.getValue().get(1).toInt())
				{
					wd.setSleepTime(typeIdleTimeField.getValue().get(1).toString(1));
				}
				else
				{
					// The field is reset to the minimum idle time, and that value is then copied
					// into the selected WidgetData, so the type never keeps a value at or below
					// the minimum.
					typeIdleTimeField.setValue(wd.getMinIdleTime());
					wd.setSleepTime(typeIdleTimeField.getValue().get(1).toString(1));
				}
			}
		}
	}
}
