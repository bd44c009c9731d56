package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Class to support 2 menu bars. When one menu bar is filled, the
 * second bar is shown to accommodate the overflow.
 */
public class MainMenuBar extends javax.swing.JMenuBar implements
		ComponentListener, MouseListener {

	protected javax.swing.JMenuBar top_bar;
	protected javax.swing.JMenuBar bottom_bar;

	/**
	 * Constructor.
	 */
	public MainMenuBar() {
		super();

		MenuBorder b;

		setLayout(new BorderLayout());

		setBorder(null);

		b = new MenuBorder();

		// Create top menu bar
		top_bar = new JMenuBar();
		top_bar.setBorder(b);

		// Create bottom menu bar
		bottom_bar = new JMenuBar();
		bottom_bar.setBorder(b);

		// Build layout. Have to use super.addImpl because addImpl is overridden.
		super.addImpl(top_bar, BorderLayout.NORTH, 0);
		super.addImpl(bottom_bar, BorderLayout.SOUTH, 1);
		bottom_bar.setVisible(false);

		// Add listeners to ourself
		addComponentListener(this);
	}

	/**
	 * Get all menus on both rows of the menu bar.
	 *
	 * @return List of all menus on the menu bar.
	 */
	public JMenu[] getAllTopLevelMenus() {
		ArrayList<Component> lst;
		int i;
		Component[] tmp;

		lst = new ArrayList<Component>();

		// Add first row if its a menu
		tmp = top_bar.getComponents();
		for (i = 0; i < tmp.length; i++) {
			if (tmp[i] instanceof JMenu) {
				lst.add(tmp[i]);
			}
		}

		// Add second row if present
		tmp = bottom_bar.getComponents();
		for (i = 0; i < tmp.length; i++) {
			if (tmp[i] instanceof JMenu) {
				lst.add(tmp[i]);
			}
		}

		return lst.toArray(new JMenu[0]);
	}

	/**
	 * Override so the menus never force the width of the container.
	 *
	 * @return Preferred size.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// A zero width lets the frame shrink below the width of all menus. componentResized then
		// moves the menus that no longer fit to the second row.
		size.width = 0;
		return size;
	}

	/**
	 * Add a component to the bottom row if it holds menus, otherwise
	 * to the top row.
	 *
	 * @param comp Component to add.
	 * @param constraints Constraints for layout (ignored).
	 * @param index Position of menu (ignored).
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		// Once any menu has overflowed to the bottom row, new components go there so the order
		// across both rows is kept.
		if (bottom_bar.getMenuCount() > 0) {
			bottom_bar.add(comp);
		} else {
			top_bar.add(comp);
		}

		if (comp instanceof JMenu) {
			// Wrap the navigation actions and add a special mouse listener
			ActionMap amap = ((JMenu) comp).getActionMap();
			Action a;

			// The menu's own left and right arrow actions are wrapped. Each wrapper jumps to the
			// other row at the ends of a row and otherwise falls back to the original action.
			a = amap.get("selectChild");
			amap.put("selectChild", new SelectChildAction(a));

			a = amap.get("selectParent");
			amap.put("selectParent", new SelectParentAction(a));

			comp.addMouseListener(this);
		}
	}

	/**
	 * Hide the bottom menu bar and shrink this container down.
	 */
	protected void hideBottomBar() {
		if (bottom_bar.isVisible()) {
			bottom_bar.setVisible(false);

			// Only the visible row count changes here. The old and new values differ, so listeners
			// are notified; the numbers themselves carry no meaning beyond that change.
			firePropertyChange("numRows", 1, 2);
		}
	}

	/**
	 * Show the bottom menu bar and grow this container down.
	 */
	protected void showBottomBar() {
		if (!bottom_bar.isVisible()) {
			bottom_bar.setVisible(true);

			firePropertyChange("numRows", 2, 1);
		}
	}

	/**
	 * Dynamically grows/shrinks the menu bars as needed.
	 *
	 * @param e Event.
	 */
	public void componentResized(ComponentEvent e) {
		Component c;
		int top_width, bottom_ct, width;

		bottom_ct = bottom_bar.getMenuCount();

		top_width = top_bar.getPreferredSize().width;
		width = getWidth();

		// Enabled menus are moved from the end of the top row to the front of the bottom row until
		// the top row fits. If none are left to move, top_width is set equal to width to end the
		// loop, even if the row still overflows.
		if (top_width > width) {
			// The top menu bar no longer fits, shift more visible menus down

			while (top_width > width) {
				c = getLastMenu(top_bar);
				if (c != null) {
					top_bar.remove(c);
					bottom_bar.add(c, 0);

					top_width -= c.getPreferredSize().width;
				} else {
					top_width = width; // no menus left
				}
			}

			// Force the containers to lay out again

			top_bar.invalidate();
			top_bar.revalidate();
			bottom_bar.doLayout();

			showBottomBar();
		} else if (bottom_ct > 0) {

			// Top menu bar has extra space. Let's shift as many menus as we can
			// up.

			c = bottom_bar.getComponent(0);
			top_width += c.getPreferredSize().width;

			for (; top_width < width; top_width += c.getPreferredSize().width) {
				bottom_bar.remove(c);
				addToTop(c);

				// The count is tracked by hand instead of being re-read, so getComponent(0) is
				// never called on an empty bottom bar.
				if (--bottom_ct == 0) {
					break; // All done?
				}

				c = bottom_bar.getComponent(0);
			}

			top_bar.doLayout();

			// Hide bottom bar if it is empty

			if (bottom_ct == 0) {
				hideBottomBar();
			} else {
				bottom_bar.invalidate();
				bottom_bar.revalidate();
			}
		}
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Change menu selection on mouse over.
	 *
	 * @param e Event.
	 */
	public void mouseEntered(MouseEvent e) {
		MenuElement[] path;
		MenuElement src_bar;
		JMenu src_menu;
		MenuElement[] new_path;
		MenuSelectionManager sm;

		sm = MenuSelectionManager.defaultManager();
		src_menu = (JMenu) e.getSource();
		src_bar = (MenuElement) src_menu.getParent();

		// Get current menu path
		path = sm.getSelectedPath();

		if (path != null && path.length > 0) {
			// Hovering only switches the open menu when a menu from one of our rows is already
			// open, and the hovered menu is on the other row. Within a row, JMenuBar handles
			// hovering itself.
			if (path[0].equals(top_bar) || path[0].equals(bottom_bar)) {
				// Is the menu selection in OUR menu bars?

				if (path[0].equals(src_bar) == false) {
					// Set the mouse selection to the new menu
					new_path = new MenuElement[3];
					new_path[0] = src_bar;
					new_path[1] = src_menu;
					new_path[2] = src_menu.getPopupMenu();

					sm.setSelectedPath(new_path);
				}
			}
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Utility to determine if a particular menu is the
	 * last menu in a list.
	 *
	 * @param bar Menu bar to test.
	 * @param m Menu to test.
	 * @return true/false.
	 */
	protected boolean isLastMenu(JMenuBar bar, MenuElement m) {
		boolean result;
		int idx, ct, i;
		Component c;

		result = true;
		idx = bar.getComponentIndex(m.getComponent());

		if (idx >= 0) {
			ct = bar.getComponentCount();
			for (i = idx + 1; i < ct; i++) {
				c = bar.getComponent(i);

				// Disabled menus and components that are not menus are skipped, so a menu followed
				// only by such items still counts as last.
				if ((c instanceof JMenu) && (c.isEnabled())) {
					result = false;
					break;
				}
			}
		} else {
			// Not valid
			result = false;
		}

		return result;
	}

	/**
	 * Utility to determine if a particular menu is the
	 * first menu in a list.
	 *
	 * @param bar Menu bar to test.
	 * @param m Menu to test.
	 * @return true/false.
	 */
	protected boolean isFirstMenu(JMenuBar bar, MenuElement m) {
		Component c;
		Component[] comps;
		int i;
		boolean result;

		c = null;
		comps = bar.getComponents();
		for (i = 0; i < comps.length; i++) {
			// Unlike isLastMenu, this picks the first enabled component, which may not be a JMenu,
			// so a leading enabled non-menu item makes the result false.
			if (comps[i].isEnabled()) {
				c = comps[i];
				break;
			}
		}

		result = (c != null && c.equals(m.getComponent()));

		return result;
	}

	/**
	 * Get first menu on a menu bar.
	 *
	 * @param bar Menu bar.
	 * @return First menu.
	 */
	protected JMenu getFirstMenu(JMenuBar bar) {
		JMenu result;
		Component c;
		int i, ct;

		result = null;

		ct = bar.getComponentCount();

		for (i = 0; i < ct; i++) {
			c = bar.getComponent(i);
			if ((c instanceof JMenu) && (c.isEnabled())) {
				result = (JMenu) c;
				break;
			}
		}

		return result;
	}

	/**
	 * Get last menu on a menu bar.
	 *
	 * @param bar Menu bar.
	 * @return Last menu.
	 */
	protected JMenu getLastMenu(JMenuBar bar) {
		JMenu result;
		Component c;
		int i, ct;

		result = null;

		ct = bar.getComponentCount();

		for (i = ct - 1; i >= 0; i--) {
			c = bar.getComponent(i);
			if ((c instanceof JMenu) && (c.isEnabled())) {
				result = (JMenu) c;
				break;
			}
		}

		return result;
	}

	/**
	 * Add a component to the top row, right after its last menu.
	 *
	 * @param c Component to add to first row.
	 */
	protected void addToTop(Component c) {
		int ct;
		int i;

		ct = top_bar.getComponentCount();

		// Ends at -1 when the top row has no menus, so c is then inserted at index 0. Non-menu
		// items at the end of the row stay after the moved menus.
		for (i = ct - 1; i >= 0; i--) {
			if (top_bar.getComponent(i) instanceof JMenu) {
				break;
			}
		}

		top_bar.add(c, i + 1);
	}

	/**
	 * Moves the selection to the first menu of the other row when moving
	 * right past the last menu of the current row.
	 */
	protected class SelectChildAction extends AbstractAction {
		private Action parent_action;

		SelectChildAction(Action parent_action) {
			this.parent_action = parent_action;
		}

		public void actionPerformed(java.awt.event.ActionEvent e) {
			javax.swing.JMenuBar bar, other_bar;
			javax.swing.MenuElement[] path, new_path;
			JMenu m;
			javax.swing.MenuSelectionManager manager;
			boolean processed;

			processed = false;

			manager = MenuSelectionManager.defaultManager();
			path = manager.getSelectedPath();

			if (path.length > 0) {
				// Only acts when a popup or item is last in the path, not a bare menu, so moving
				// right into an open submenu still uses the default action.
				if (path[path.length - 1] instanceof JMenu == false) {
					if (path[0] instanceof JMenuBar) {
						if (path[0].equals(top_bar)) {
							bar = top_bar;
							other_bar = bottom_bar;
						} else {
							bar = bottom_bar;
							other_bar = top_bar;
						}

						if ((other_bar.getMenuCount() > 0)
								&& isLastMenu(bar, path[1])) {
							m = getFirstMenu(other_bar);
							if (m != null) {
								new_path = new javax.swing.MenuElement[3];
								new_path[0] = other_bar;
								new_path[1] = m;
								new_path[2] = m.getPopupMenu();

								manager.setSelectedPath(new_path);

								processed = true;
							}
						}
					}
				}
			}

			if (!processed) {
				this.parent_action.actionPerformed(e);
			}
		}
	}

	/**
	 * Moves the selection to the last menu of the other row when moving
	 * left past the first menu of the current row.
	 */
	protected class SelectParentAction extends AbstractAction {
		private Action parent_action;

		SelectParentAction(Action parent_action) {
			this.parent_action = parent_action;
		}

		public void actionPerformed(java.awt.event.ActionEvent e) {
			javax.swing.JMenuBar bar, other_bar;
			javax.swing.MenuElement[] path, new_path;
			JMenu m;
			javax.swing.MenuSelectionManager manager;
			int pl;
			boolean processed;

			processed = false;

			manager = MenuSelectionManager.defaultManager();
			path = manager.getSelectedPath();
			pl = path.length;

			if (pl > 0) {
				if (path[0] instanceof JMenuBar) {
					if (path[0].equals(top_bar)) {
						bar = top_bar;
						other_bar = bottom_bar;
					} else {
						bar = bottom_bar;
						other_bar = top_bar;
					}

					// The jump is taken only when the selection is not inside a nested submenu:
					// either the path is at most 3 long, or the element 3 from the end is not a
					// menu, or it is a top-level menu. Otherwise moving left closes the submenu as
					// usual.
					if (((pl > 3 && path[pl - 3] instanceof JMenu) == false ||
							((JMenu) path[pl - 3]).isTopLevelMenu()) &&
							(other_bar.getMenuCount() > 0) &&
							isFirstMenu(bar, path[1])) {
						m = getLastMenu(other_bar);
						if (m != null) {
							new_path = new javax.swing.MenuElement[3];
							new_path[0] = other_bar;
							new_path[1] = m;
							new_path[2] = m.getPopupMenu();

							manager.setSelectedPath(new_path);

							processed = true;
						}
					}
				}
			}

			if (!processed) {
				this.parent_action.actionPerformed(e);
			}
		}

	}

	protected static class MenuBorder extends AbstractBorder {
		public Insets getBorderInsets(Component c) {
			// The border overwrites every field of the passed Insets, so the initial values are
			// irrelevant: left 6 makes room for the grip drawn at x 3-5.
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		public Insets getBorderInsets(Component c, Insets i) {
			if (i == null) {
				i = new Insets(0, 0, 0, 0);
			}

			i.top = 1;
			i.left = 6;
			i.bottom = 1;
			i.right = 1;

			return i;
		}

		public void paintBorder(Component c, Graphics g, int x, int y,
				int width, int height) {
			Color sv_color, shadow;

			sv_color = g.getColor();

			shadow = UIManager.getColor("controlShadow");

			g.translate(x, y);

			g.setColor(Color.white);
			g.drawLine(0, 0, width - 1, 0);
			g.drawLine(0, 0, 0, height - 1);
			g.setColor(shadow);
			g.drawLine(width - 1, 0, width - 1, height - 1);
			g.drawLine(0, height - 1, width - 1, height - 1);

			// Fancy handle for 3D look
			g.setColor(Color.white);
			g.drawRect(3, 4, 2, height - 9);
			g.setColor(shadow);
			g.drawLine(5, 4, 5, height - 5);
			g.drawLine(3, height - 5, 5, height - 5);

			// The translation and colour are undone so the shared Graphics is returned unchanged
			// to later painting.
			g.translate(-x, -y);

			g.setColor(sv_color);
		}
	}
}
