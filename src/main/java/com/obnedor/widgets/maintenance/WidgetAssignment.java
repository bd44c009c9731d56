/*
 * Lets a user add either a base widget with its parameters, or a shortcut to a main-menu item, to
 * the widget container, or, in template mode, only pick one. initContent lists base widgets from
 * SOLAR.WIDGETS in a single-select list, and selecting one puts that widget's parameter panel into
 * holder through valueChanged. The "Add This Widget" button acts according to the tab: tab 0
 * builds from the list selection and parameter panel, the other tab from the chosen menu item.
 * Outside template mode the result is added to a container and saved; in template mode it goes to
 * selectedWidget and the window closes.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseWidgetToolbarImageValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.widgets.MainMenuShortcutComponent;
import com.obnedor.widgets.SolarWidgetContainer;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;
import com.obnedor.widgets.fx.SolarWidgetContainerFX;
import com.obnedor.widgets.menus.MenuIndexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WidgetAssignment extends ContentPane implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 8807675594605260853L;

	protected EList wList;
	protected JPanel holder;
	protected InputField imageField;
	protected InputField titleField;
	protected InputField widgetCategoryField;
	protected InputField widgetCategoryImageField;
	protected InputField menuInp;
	protected EclipseCheckBox menuLoadCheckbox;
	protected MenuIndexer menuIndexer;
	protected EclipseTabbedPane tabs;
	/**
	 * The parameter panel for the current list selection. It is null when nothing is selected or
	 * the widget has no panel, and while it is null both assignWidget and selectWidgetData return
	 * without acting.
	 */
	protected AbstractWidgetParamPanel currentParamPanel;

	protected boolean forTemplate = false;
	/**
	 * Set only by selectWidgetData; a caller reads it through getSelectedWidgetData after the
	 * window closes in template mode.
	 */
	protected WidgetData selectedWidget = null;
	protected EButton addButton;
	protected EButton closeButton;

	public WidgetAssignment() {
		super("Widget Maintenance");
		setName("Widget Assignment");
		menuIndexer = new MenuIndexer(null);
	}

	@Override
	public void initContent() {
		EDynArray e = Tools.readControlRecord("", "SOLAR.WIDGETS", false);
		ArrayList<WidgetData> widgets = new ArrayList<WidgetData>();
		int ct = e.dcount();
		for (int i = 1; i <= ct; i++) {
			// Keeps widgets with no screen class (field 7), or whose screen class belongs to an
			// existing menu.
			if (e.toString(i, 7).equals("") || menuIndexer.containMenuWithScreenClass(e.toString(i, 7))) {
				WidgetData d = new WidgetData();
				d.setBaseWidgetID(e.toString(i, 1));
				d.setDescription(e.toString(i, 2));
				d.setTitle(e.toString(i, 3));
				d.setSolarScreen(e.toString(i, 7));
				// Field 12 gives the widget type; both shortcut builders below set type -1
				// instead.
				d.setWidgetType(e.toInt(i, 12));
				d.setWidgetCategory(e.toString(i, 14));
				widgets.add(d);
			}
		}

		Collections.sort(widgets, new Comparator<>() {
			@Override
			public int compare(WidgetData w1, WidgetData w2) {
				return w1.toString().compareTo(w2.toString());
			}
		});

		// The list shows each WidgetData through its toString, in the sorted order.
		wList = new EList(widgets.toArray());
		wList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		wList.getSelectionModel().addListSelectionListener(this);
		wList.setHelpID("wList");
		wList.setName("wList");

		holder = new JPanel(new BorderLayout());
		imageField = new InputField("i1", WidgetTools.createImageValidation(), -1, true);
		imageField.setPreferredWidth(15);
		imageField.addInputChangeListener(this);

		titleField = new InputField("i1", null, -1, true);
		titleField.addInputChangeListener(this);

		widgetCategoryField = new InputField("i2", null, -1, true);
		widgetCategoryField.addInputChangeListener(this);

		widgetCategoryImageField = new InputField("i3", new EclipseWidgetToolbarImageValidation(), -1, true);
		widgetCategoryImageField.setPreferredWidth(15);
		widgetCategoryImageField.addInputChangeListener(this);

		InputPanel ip = new InputPanel();
		ip.add("Widget Title", titleField);
		ip.add("Image Icon", imageField);
		ip.add("Widget Category", widgetCategoryField);
		ip.add("Widget Category Image Icon", widgetCategoryImageField);
		ip.setBorder(BorderFactory.createTitledBorder(""));

		holder = new JPanel(new BorderLayout());
		JPanel edit = new JPanel(new BorderLayout());
		edit.add(ip, BorderLayout.NORTH);

		JPanel p = new JPanel(new BorderLayout());
		// holder sits in NORTH so the parameter panel keeps its preferred height, while the empty
		// CENTER panel takes any extra space.
		p.add(holder, BorderLayout.NORTH);
		p.add(new JPanel(), BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder("Widget Parameters"));
		setLayout(new BorderLayout());
		add(edit, BorderLayout.NORTH);

		JPanel wp = new JPanel(new BorderLayout());
		JScrollPane scroll = new JScrollPane(wList);
		scroll.setName("Base Widgets");
		scroll.setBorder(BorderFactory.createTitledBorder("Base Widgets"));
		wp.add(scroll, BorderLayout.WEST);
		wp.add(p, BorderLayout.CENTER);

		// Tab index 0 is the widget list; actionPerformed and selectWidgetData treat any other
		// index as the shortcut tab.
		tabs = new EclipseTabbedPane();
		tabs.addTab("Widgets", wp);

		InputPanel sp = new InputPanel();
		// The same menu data serves as both IDs and display text, so the entered value is what is
		// shown.
		menuInp = new InputField("menu", new DataValidation(menuIndexer.getNoEtermMenuData(), menuIndexer.getNoEtermMenuData()), -1, true);
		menuLoadCheckbox = new EclipseCheckBox("loadOnStartup");

		// Choosing a menu item pre-fills the title with the item's text, but only when the indexer
		// returns an EclipseMenuItem.
		menuInp.addInputChangeListener(new InputChangeListener() {
			@Override
			public void inputValueChanged(InputChangeEvent e) {
				Component c = menuIndexer.getComponentForMenu(e.getNewID());
				if (c != null && c instanceof EclipseMenuItem) {
					EclipseMenuItem item = (EclipseMenuItem) c;
					titleField.setValue(item.getText());
				}
			}
		});

		menuInp.setPreferredWidth(35);
		sp.add("Solar Main Menu Item", menuInp);
		sp.add("Load Main Menu Item on Login", menuLoadCheckbox);

		JPanel mp = new JPanel(new BorderLayout());
		mp.add(sp, BorderLayout.NORTH);
		mp.add(new JPanel(), BorderLayout.CENTER);
		tabs.add(mp, "Main Menu Shortcut");

		add(tabs, BorderLayout.CENTER);
		add(createControlPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// A null value means the selection was cleared, and then nothing changes. Otherwise holder
		// is emptied and currentParamPanel reset before the lookup, so a widget with no panel
		// leaves holder empty, keeps the old title and image, and blocks Add.
		Object o = wList.getSelectedValue();
		if (o != null) {
			holder.removeAll();
			currentParamPanel = null;
			WidgetData wd = (WidgetData) o;
			AbstractWidgetParamPanel p = WidgetParamMaintMap.getParameterMaintPanel(wd.getBaseWidgetID());

			if (p != null) {
				holder.add(p, BorderLayout.NORTH);
				currentParamPanel = p;
				titleField.setValue(wd.getTitle());
				imageField.setValue(wd.getImageIcon());
				validate();
				// Repacks the frame so it resizes to fit the newly inserted parameter panel.
				getParentFrame().pack();
			}
		}
	}

	public WidgetData getSelectedWidgetData() {
		return selectedWidget;
	}

	/**
	 * Builds the same data that assignWidget or assignShortcut would, but stores it instead of
	 * adding it. If the panel vetoes, or the menu ID names no menu item, selectedWidget keeps
	 * whatever value it had before.
	 */
	private void selectWidgetData() {
		if (tabs.getSelectedIndex() == 0) {
			Object o = wList.getSelectedValue();
			if (o != null) {
				WidgetData wd = ((WidgetData) o).clone();
				if (currentParamPanel == null)
					return;

				if (!currentParamPanel.windowCloseAllowed(this))
					return;

				wd.setParameters(currentParamPanel.getParameters());
				wd.setImageIcon(imageField.getID());
				wd.setTitle(titleField.getID());
				wd.setWidgetCategory(widgetCategoryField.getID());
				wd.setWidgetCategoryIcon(widgetCategoryImageField.getID());

				selectedWidget = wd;
			}
		} else {
			if (menuInp.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("eeee", this, "Please enter a menu item");
				menuInp.requestFocus();
				return;
			}

			Component c = menuIndexer.getComponentForMenu(menuInp.getID());
			if (c != null && c instanceof EclipseMenuItem) {
				EclipseMenuItem item = (EclipseMenuItem) c;
				WidgetParameters wp = new WidgetParameters();
				// The checkbox becomes an "auto open" parameter of "1" or "0".
				if (menuLoadCheckbox.isSelected())
					wp.addParameter("auto open", "1");
				else
					wp.addParameter("auto open", "0");
				WidgetData wd = new WidgetData();
				wd.setSolarScreen(item.getActionClassName());
				wd.setWidgetType(-1);
				wd.setSolarActivationParameter(item.getClassArgs().toString());
				wd.setParameters(wp);
				wd.setTitle(titleField.getID());
				wd.setDescription(titleField.getID());
				wd.setImageIcon(imageField.getID());
				wd.setWidgetCategory(widgetCategoryField.getID());
				wd.setWidgetCategoryIcon(widgetCategoryImageField.getID());
				selectedWidget = wd;
			}
		}
	}

	/**
	 * Adds a shortcut built from the chosen menu item to SolarWidgetContainer, then saves.
	 * Afterwards it clears the title, image and menu fields, but leaves the category fields and
	 * the checkbox as they were.
	 */
	protected void assignShortcut() {
		if (menuInp.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("eeee", this, "Please enter a menu item");
			menuInp.requestFocus();
			return;
		}

		Component c = menuIndexer.getComponentForMenu(menuInp.getID());
		if (c != null && c instanceof EclipseMenuItem) {
			EclipseMenuItem item = (EclipseMenuItem) c;

			WidgetParameters wp = new WidgetParameters();
			if (menuLoadCheckbox.isSelected())
				wp.addParameter("auto open", "1");
			else
				wp.addParameter("auto open", "0");

			WidgetData wd = new WidgetData();
			wd.setSolarScreen(item.getActionClassName());
			wd.setWidgetType(-1);
			wd.setSolarActivationParameter(item.getClassArgs().toString());
			wd.setParameters(wp);
			wd.setTitle(titleField.getID());
			wd.setDescription(titleField.getID());
			wd.setImageIcon(imageField.getID());
			wd.setWidgetCategory(widgetCategoryField.getID());
			wd.setWidgetCategoryIcon(widgetCategoryImageField.getID());

			MainMenuShortcutComponent mc = new MainMenuShortcutComponent(wd);
			SolarWidgetContainer.getInstance().addWidgetComponent(mc, false);

			titleField.setValue("");
			imageField.setValue("");
			menuInp.setValue("");

			// Saving comes after the add so that the new shortcut is written out.
			SolarWidgetContainer.getInstance().saveWidgets();
		}
	}

	/**
	 * Works on a clone of the list entry, fills in the parameters and field values, adds it to
	 * SolarWidgetContainerFX and saves. The list keeps its selection, so the same widget's panel
	 * returns only after the selection changes again.
	 */
	protected void assignWidget() {
		Object o = wList.getSelectedValue();
		if (o != null) {
			WidgetData wd = ((WidgetData) o).clone();
			if (currentParamPanel == null)
				return;

			// The panel can veto, for example by checking its input; a false result returns before
			// anything is added.
			if (!currentParamPanel.windowCloseAllowed(this))
				return;

			wd.setParameters(currentParamPanel.getParameters());
			wd.setImageIcon(imageField.getID());
			wd.setTitle(titleField.getID());
			wd.setWidgetCategory(widgetCategoryField.getID());
			wd.setWidgetCategoryIcon(widgetCategoryImageField.getID());

			SolarWidgetContainerFX.getInstance().createWidgetComponent(wd);
			SolarWidgetContainerFX.getInstance().saveWidgets();

			holder.removeAll();
			titleField.setValue("");
			imageField.setValue("");
			widgetCategoryField.setValue("");
			widgetCategoryImageField.setValue("");
			currentParamPanel = null;
		}
	}

	// get display data using base widget, saved widget id, and saved widget
	// parameters as arguments
	protected String getWidgetDisplayData(WidgetData wData) {
		String display = "";
		// Argument 4 returns the message, which is converted to HTML. If the call throws, the
		// method returns an empty string.
		EclipseSubroutine sub = new EclipseSubroutine("WIDGET.GET.MSG", 5);
		sub.setArg(0, wData.getId());
		sub.setArg(1, wData.getBaseWidgetID());
		sub.setArg(2, wData.getParameters().getEParameters().get(1, 1).raise(1));
		sub.setArg(3, wData.getParameters().getEParameters().get(1, 2).raise(1));
		try {
			sub.call();
			display = WidgetTools.parseEDynArrayToHtml(sub.getArg(4));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return display;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Close")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Add This Widget")) {
			// In template mode nothing is added; the window closes without further processing only
			// when selectWidgetData has produced a widget.
			if (!isForTemplate()) {

				if (tabs.getSelectedIndex() == 0) {
					assignWidget();
				} else {
					assignShortcut();
				}
			} else {
				selectWidgetData();

				if (selectedWidget != null) {
					closeWindow(false);
				}
			}
		}
	}

	protected JPanel createControlPanel() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// actionPerformed compares the action command with these button labels, so changing a
		// label also changes how the button is dispatched.
		addButton = new EButton("addWidget", "Add This Widget", 'A', this);
		closeButton = new EButton("closeWidget", "Close", 'C', this);
		p.add(addButton);
		p.add(closeButton);
		return p;
	}

	public boolean isForTemplate() {
		return forTemplate;
	}

	/**
	 * This must be set before the user presses Add, because actionPerformed checks it at that
	 * moment.
	 */
	public void setForTemplate(boolean forTemplate) {
		this.forTemplate = forTemplate;
	}
}
