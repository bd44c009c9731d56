/*
 * Shows a filterable table of the widgets a backend reports as active, and opens the parameter
 * screen for a chosen row. initContent reads the SOLAR.WIDGETS control record into widgetsInfo,
 * which supplies the Widget filter's choices and later the base details used by viewWidget.
 * frameOpened fills the template filter's choices from a subroutine. The Update button sends the
 * filter values to GET.ACTIVE.WIDGETS and loads the rows into both activeTable and activeWidgets.
 * viewWidget reads activeWidgets, which only refreshActiveWidgets sets, so a row can be viewed
 * only after an Update has run.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WidgetAdministrationQueue extends ContentPane implements ActionListener, ListSelectionListener {

	protected JPanel holder;
	protected InputField menuInp;
	protected MenuIndexer menuIndexer;
	protected EclipseTabbedPane tabs;

	protected boolean forTemplate = false;
	protected WidgetData selectedWidget = null;

	/**
	 * Rows returned by the last Update, in the same order as the table columns; viewWidget matches
	 * attribute 2 against the selected widget ID. Null until the first Update.
	 */
	protected EDynArray activeWidgets = null;
	protected EDynArray baseWidgets = null;
	protected EclipseTable activeTable = null;
	/**
	 * The control record as read, with one attribute per base widget; initContent reads fields 1,
	 * 2, 3, 5, 7, 9 and 10 of each attribute.
	 */
	protected EDynArray solarWidgetsRec = null;
	protected InputField userIDFilter = null;
	protected InputField templateFilter = null;
	protected InputField widgetFilter = null;
	protected EclipseCheckBox activeOnly = null;
	/**
	 * Created with an empty list in initContent; frameOpened later supplies the template IDs and
	 * their display strings.
	 */
	protected DataValidation templateValidation;

	/**
	 * Base widgets that passed the screen-class check, sorted; each keeps its record position in
	 * controlRecNum.
	 */
	protected ArrayList<WidgetData> widgetsInfo = new ArrayList<WidgetData>();

	public WidgetAdministrationQueue() {
		super("Widget Administration Queue");
		menuIndexer = new MenuIndexer(null);
	}

	@Override
	public void initContent() {
		// Attributes are numbered from 1, so the loop runs from 1 to dcount inclusive.
		solarWidgetsRec = Tools.readControlRecord("", "SOLAR.WIDGETS", false);
		int ct = solarWidgetsRec.dcount();
		for (int i = 1; i <= ct; i++) {
			// keep widgets without a screen class or whose screen class
			// belongs to an existing menu
			if (solarWidgetsRec.toString(i, 7).equals("")
					|| menuIndexer.containMenuWithScreenClass(solarWidgetsRec.toString(i, 7))) {
				WidgetData widgetData = new WidgetData();
				widgetData.setBaseWidgetID(solarWidgetsRec.toString(i, 1));
				widgetData.setDescription(solarWidgetsRec.toString(i, 2));
				widgetData.setTitle(solarWidgetsRec.toString(i, 3));
				widgetData.setSolarScreen(solarWidgetsRec.toString(i, 7));
				// Field 5 holds two values: the first becomes the select subroutine and the second
				// the filter subroutine.
				widgetData.setSelectSubr(solarWidgetsRec.toString(i, 5, 1));
				widgetData.setFilterSubr(solarWidgetsRec.toString(i, 5, 2));
				widgetData.setSleepTime(solarWidgetsRec.toString(i, 9));
				widgetData.setMinIdleTime(solarWidgetsRec.toString(i, 10));
				// Keeps the original attribute number. For example, if attribute 2 is skipped,
				// attribute 3 becomes list element 0 but still records 3, so the entry still maps
				// back to its record after filtering and sorting.
				widgetData.setControlRecNum(i);
				widgetsInfo.add(widgetData);
			}
		}

		// Orders entries by their toString text, which also fixes the order of the Widget filter's
		// choices built below.
		Collections.sort(widgetsInfo, new Comparator<>() {
			@Override
			public int compare(WidgetData w1, WidgetData w2) {
				return w1.toString().compareTo(w2.toString());
			}
		});

		// Builds two parallel lists, IDs in attribute 1 and descriptions in attribute 2, so
		// position n in both refers to the same widget.
		EDynArray baseIDs = new EDynArray();
		for (WidgetData wd : widgetsInfo) {
			baseIDs.set(1, -1, wd.getBaseWidgetID().toString());
			baseIDs.set(2, -1, wd.getDescription().toString());
		}

		holder = new JPanel(new BorderLayout());
		JPanel edit = new JPanel(new BorderLayout());

		// set up layout
		setLayout(new BorderLayout());
		add(edit, BorderLayout.NORTH);

		// active widget table
		EclipseTableColumn[] cols = new EclipseTableColumn[7];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Base Widget ID", false, 20);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Widget ID", false, 20);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Widget Title", false, 20);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Refresh Time (Min)", false, 20);
		cols[4] = TableColumnFactory.createReadOnlyColumn("User ID", false, 20);
		cols[5] = TableColumnFactory.createReadOnlyColumn("User Name", false, 20);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Template", false, 20);
		// Column order matters: viewWidget reads the base widget ID from column 0 and the widget
		// ID from column 1.
		activeTable = new EclipseTable(cols, false, false, true, false);

		InputPanel filterOptionsPanel = new InputPanel();
		// filter on user ID
		userIDFilter = new InputField("user_input", new Validation("INITIALS,3", "MCU"), 35, true);
		templateValidation = new DataValidation(",");
		// filter on template
		templateFilter = new InputField("templateFilter", templateValidation, -1, true);

		// filter on base widget
		widgetFilter = new InputField("widgetFilter", new DataValidation(baseIDs.get(1), baseIDs.get(2)), -1, true);
		activeOnly = new EclipseCheckBox("Only show actively running widgets");

		JPanel filterOptions = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new BorderLayout());
		filterOptions.setBorder(BorderFactory.createTitledBorder("Filter"));
		filterOptionsPanel.add(new JLabel("User ID"), userIDFilter);
		filterOptionsPanel.add(new JLabel("Widget"), widgetFilter);

		filterOptionsPanel.add(new JLabel("Template"), templateFilter);

		buttonPanel.add(activeOnly, BorderLayout.WEST);
		buttonPanel.add(new EButton("b3", "Update", 'U', this), BorderLayout.EAST);
		filterOptionsPanel.add(new JLabel("Active Widgets Only"), buttonPanel);

		filterOptions.add(filterOptionsPanel, BorderLayout.NORTH);

		JPanel activeListPanel = new JPanel(new BorderLayout());
		activeListPanel.setBorder(BorderFactory.createTitledBorder("Active Widgets"));
		JPanel widgetListPanel = new JPanel(new BorderLayout());
		activeListPanel.add(activeTable.getScrollContainer());
		widgetListPanel.add(activeListPanel, BorderLayout.CENTER);

		// BorderLayout keeps one component per region, so this panel takes the NORTH slot that
		// edit was given above.
		add(filterOptions, BorderLayout.NORTH);
		add(widgetListPanel, BorderLayout.CENTER);

		add(createControlPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// The popup item's command, "View Widget", is routed through actionPerformed to
		// viewWidget.
		activeTable.addPopupItem("View Widget", this, true);

		// Argument 0 returns template IDs, argument 1 their display strings, and argument 2 any
		// error text.
		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.SELECT.WID.TEMPLATE", 3);
		try {
			sub.call();

			EDynArray ids = new EDynArray(sub.getArg(0));
			EDynArray disps = new EDynArray(sub.getArg(1));
			String err = sub.getArg(2);
			// A non-empty error disables the template filter, but the returned lists are still
			// loaded below.
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("e1", this, err);
				templateFilter.setEnabled(false);
			}

			templateValidation.setDataList(ids, disps);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each command is checked on its own, so only the branch whose text matches runs.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Close")) {
			closeWindow();
		}

		if (e.getActionCommand().equals("Update"))
			refreshActiveWidgets();

		if (e.getActionCommand().equals("View Widget")) {
			viewWidget();
		}
	}

	/**
	 * Arguments 0 and 1 come back as outputs, while arguments 2 to 5 carry the filters: the
	 * active-only flag as "1" or "0", the user ID, the base widget ID, and the template.
	 */
	private void refreshActiveWidgets() {
		try {
			EclipseSubroutine subr;
			subr = new EclipseSubroutine("GET.ACTIVE.WIDGETS", 6, true);
			if (activeOnly.isSelected())
				subr.setArg(2, "1");
			else
				subr.setArg(2, "0");
			subr.setArg(3, userIDFilter.getValue().toString(1));
			subr.setArg(4, widgetFilter.getValue().toString(1));

			// The template is sent as its display string, not its ID.
			subr.setArg(5, templateFilter.getDisplayString());
			subr.call();

			activeWidgets = new EDynArray(subr.getArg(0).toString());
			baseWidgets = new EDynArray(subr.getArg(1).toString());

			EDynArray includedBaseWidgets = new EDynArray();

			// Clears the table first so rows from an earlier Update do not remain alongside the
			// new data.
			activeTable.clearTable();
			activeTable.setData(activeWidgets);
		} catch (SessionException e1) {
			e1.printStackTrace();
		}
	}

	protected JPanel createControlPanel() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(new EButton("b2", "Close", 'C', this));
		return p;
	}

	/**
	 * The first loop scans all of widgetsInfo, so if several entries share the base ID, the last
	 * one wins. The second loop stops at the first activeWidgets row whose attribute 2 equals the
	 * widget ID. If the base ID is missing from widgetsInfo (for example, it was filtered out for
	 * its screen class), nothing opens.
	 */
	protected void viewWidget() {
		// get widget details from base widget
		int row = activeTable.getSelectedRow();
		String id = activeTable.getValueAt(row, 1).toString();
		String baseID = activeTable.getValueAt(row, 0).toString();
		WidgetData wd = new WidgetData();
		Boolean found = false;
		for (WidgetData swd : widgetsInfo) {
			if (baseID.equals(swd.getBaseWidgetID())) {
				wd = swd.clone();
				found = true;
			}
		}

		// use widget ID to find widget specific parameters
		if (found) {
			found = false;
			for (int i = 1; i <= activeWidgets.dcount() && !found; i++) {
				if (activeWidgets.get(i, 2).equals(id)) {
					// create a WidgetData object using active widget
					WidgetData widgetInfo = new WidgetData();
					// From the active row come the user (5), the base ID (1) and the parameter
					// data (8 and 9); everything else is copied from the base widget.
					widgetInfo.setAssignedUser(activeWidgets.get(i, 5).toString());
					widgetInfo.setBaseWidgetID(activeWidgets.get(i, 1).toString());
					widgetInfo.setDescription(wd.getDescription());
					widgetInfo.setTitle(wd.getTitle());
					widgetInfo.setSolarScreen(wd.getSolarScreen());
					widgetInfo.setSelectSubr(wd.getSelectSubr());
					widgetInfo.setFilterSubr(wd.getFilterSubr());
					widgetInfo.setSleepTime(wd.getSleepTime());
					widgetInfo.setControlRecNum(wd.getControlRecNum());
					widgetInfo.setParameters(new WidgetParameters(activeWidgets.get(i, 8),
							activeWidgets.get(i, 9)));
					EclipseMainWindow.showDialog(this, new WidgetParamMaint(widgetInfo, false, false), true);
					found = true;
				}
			}

		}
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
	}
}
