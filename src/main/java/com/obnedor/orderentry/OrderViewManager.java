/*
 * Builds the check-box list of order views for the current order mode and reports which view the
 * user picks. It can show that list as a popup under a button or return it as a "New View" menu.
 * The view ids and names load lazily through checkData and getData, first from a cache keyed by
 * mode, otherwise from the OE.GET.USER.VIEWS subroutine, whose results are then cached. setMode
 * clears the lists so the next menu reloads them. Picking an item calls the body's doSetView and
 * then fires a view-change event, but current_view changes only through setCurrentView.
 */
package com.obnedor.orderentry;

import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;

public class OrderViewManager implements ActionListener {
	///////////////////////////////////
	// Static member/method declarations
	///////////////////////////////////
	private final static Logger LOGGER = Logger.getLogger(OrderViewManager.class);
		
	///////////////////////////////////
	// Member declarations
	///////////////////////////////////
	private EDynArray view_ids;
	/**
	 * Parallel to view_ids, so a name labels the id in the same row; both stay null until first
	 * loaded and again after a mode change.
	 */
	private EDynArray view_names;
	private String order_mode;
	/**
	 * Id of the view shown as checked; while null no item is checked.
	 */
	private String current_view;

	private OEBody oe_body;
	private OrderEntry order_entry;

	/**
	 * Holds the listeners told of view changes by fireViewChangeEvent.
	 */
	private EventListenerList listenerList;

	///////////////////////////////////
	// Constructors/Destructors/init
	///////////////////////////////////
	public OrderViewManager(String mode, OEBody oe_body) {
		order_mode = mode;
		this.oe_body = oe_body;
		this.order_entry = oe_body.getOrderEntry();
		view_ids = null;
		view_names = null;

		listenerList = new EventListenerList();
	}

	///////////////////////////////////
	// Method declarations
	///////////////////////////////////
	private void getData() {
		// The mode is appended after '~' in each key, so every mode caches its own pair of lists.
		Object vIds = StaticDataManager.getData("USER.OE.VIEWS.IDS~" + order_mode);
		Object vNames = StaticDataManager.getData("USER.OE.VIEWS.NAMES~" + order_mode);
		// Both lists must be cached; if either one is missing, both are fetched again.
		if (vIds != null && vNames != null) {
			view_ids = (EDynArray) vIds;
			view_names = (EDynArray) vNames;
		} else {
			try {
				// Argument 0 passes the mode in; arguments 1 and 2 come back as the ids and the
				// names.
				EclipseSubroutine subr = new EclipseSubroutine("OE.GET.USER.VIEWS", 3);
				subr.setArg(0, order_mode);
				subr.call();
				view_ids = new EDynArray(subr.getArg(1));
				view_names = new EDynArray(subr.getArg(2));
				StaticDataManager.setData("USER.OE.VIEWS.IDS~" + order_mode, view_ids, true, true);
				StaticDataManager.setData("USER.OE.VIEWS.NAMES~" + order_mode, view_names, true, true);
			} catch (SessionException e) {
				LOGGER.error("Error encountered while calling OE.GET.USER.VIEWS.", e);
				// Empty lists rather than null mean checkData won't retry until setMode clears
				// them, and nothing is cached for this mode.
				view_ids = new EDynArray();
				view_names = new EDynArray();
			}
		}
	}

	/**
	 * Loads only on first use or after setMode has dropped the lists for a new mode.
	 */
	private void checkData() {
		if (view_ids == null || view_names == null)
			getData();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		// Only the command set by getViewButton opens the popup, and the button is the source so
		// the popup hangs beneath it.
		if (command.equals("view_button pressed"))
			showPopup((Component) evt.getSource());

	}

	private ECheckBoxMenuItem createCheckBoxMenuItem(int row) {
		final String id = view_ids.toString(row);
		// The id is read from the row itself and the name from value 1 of the same row.
		String name = view_names.toString(1, row);
		final String viewID;
		// The "*Auto*" entry maps to an empty view id, which is what doSetView and the event then
		// receive.
		if (id.equals("*Auto*"))
			viewID = "";
		else
			viewID = id;
		ECheckBoxMenuItem item = new ECheckBoxMenuItem(name);
		item.setParentPane(order_entry);
		item.setActionCommand("ChangeView:" + viewID);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The body switches view before listeners hear of it; current_view is not updated
				// here.
				oe_body.doSetView(viewID);
				fireViewChangeEvent(viewID);
			}
		});

		return item;
	}

	public void setMode(String mode) {
		// Repeating the current mode keeps the loaded lists.
		if (!mode.equals(order_mode)) {
			order_mode = mode;
			view_ids = null;
			view_names = null;
		}
	}

	public EMenu getExternalMenu() {
		checkData();
		ButtonGroup group = new ButtonGroup();

		EMenu menu = new EMenu("New View", 'V') {
			@Override
			public void setPopupMenuVisible(boolean visible) {
				super.setPopupMenuVisible(visible);
				// On every open or close all checks are cleared; only while opening with a current
				// view is one checked again.
				int ct = getItemCount();
				for (int i = 0; i < ct; i++) {
					if (getItem(i) != null && getItem(i) instanceof ECheckBoxMenuItem) {
						((ECheckBoxMenuItem) getItem(i)).setSelected(false);
					}
					if (current_view == null || !visible)
						continue;
					if (getItem(i) == null || !(getItem(i) instanceof ECheckBoxMenuItem))
						continue;

					ECheckBoxMenuItem item = (ECheckBoxMenuItem) getItem(i);
					// The item's label is looked up among the names, and only a positive position
					// is used as a row in view_ids, e.g. label at row 2 checks the item if
					// view_ids row 2 equals current_view.
					int pos = Tools.locate(item.getText(), view_names, 1, 0);
					if (pos > 0) {
						if (current_view.equals(view_ids.toString(pos)))
							item.setSelected(true);
					}
				}
			}
		};

		// Rows are counted from 1, so the loop runs from 1 through dcount.
		int ct = view_ids.dcount();

		for (int j = 1; j <= ct; j++) {
			String id = view_ids.toString(j);
			ECheckBoxMenuItem item = createCheckBoxMenuItem(j);
			group.add(item);
			menu.add(item);
			// Sets the check as built; setPopupMenuVisible redoes it each time the menu opens.
			if (current_view != null && current_view.equals(id))
				item.setSelected(true);
		}

		return menu;
	}

	public void showPopup(Component source) {
		checkData();

		// Button group makes all the check boxes functionally
		// radio buttons, appearance of check is retained.
		ButtonGroup group = new ButtonGroup();

		EPopupMenu menu = new EPopupMenu();

		// Each call builds a fresh popup and button group from the loaded lists.
		int ct = view_ids.dcount();

		for (int j = 1; j <= ct; j++) {
			String id = view_ids.toString(j);

			ECheckBoxMenuItem item = createCheckBoxMenuItem(j);
			group.add(item);
			menu.add(item);

			if (current_view != null && current_view.equals(id))
				item.setSelected(true);
		}

		// Opens at the source's left edge, just below its bottom.
		menu.show(source, 0, source.getSize().height);
	}

	public EButton getViewButton() {
		EButton view_button;
		// Without the icon the button falls back to the text "V".
		ImageIcon icon = ImageLoader.getImageIcon("view_icon.gif");
		if (icon != null) {
			view_button = new EButton("", icon);
		} else {
			view_button = new EButton("", "V");
		}

		// The button never takes focus, so pressing it leaves focus where it was.
		view_button.setFocusable(false);
		view_button.setDefaultCapable(false);
		view_button.setRequestFocusEnabled(false);
		view_button.setActionCommand("view_button pressed");
		// Presses go to actionPerformed, which matches this action command.
		view_button.addActionListener(this);

		return view_button;
	}


	public void setCurrentView(String view) {
		current_view = view;
	}

	public synchronized void addViewChangeListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public synchronized void removeViewChangeListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	protected void fireViewChangeEvent(String new_view) {
		// 1001 is ActionEvent.ACTION_PERFORMED; the command text ends with the new view id, empty
		// for the automatic view.
		ActionEvent evt = new ActionEvent(this, 1001, "Order View Changed : " + new_view);
		Object[] listeners = listenerList.getListenerList();
		// The list stores class and listener in pairs, walked from the end in steps of two so the
		// last listener added is told first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == ActionListener.class)
				((ActionListener) listeners[i + 1]).actionPerformed(evt);
	}

}
