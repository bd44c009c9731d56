package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ReadWriteLockTools;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Implements a popup version of MenuTable.  Because it extends JPopupMenu,
 * it is a modal version.
 */
public class MenuTablePopup
	extends JPopupMenu
	implements ActionListener
{
	/** the component the popup was last shown for */
	protected Component parent_component;
	/** keeps track of the title component, null means no title */
	protected Component title_component;
	/** keeps track of the contentpane associated with the frame */
	protected ContentPane parent_cp;
	/** the scroll pane that holds the table */
	private JScrollPane scroll_pane;
	/** the viewport size last set when the popup was too tall for a modal dialog */
	private Dimension shrunk_viewport_size;

	/** the MenuTable that does all the work */
	protected MenuTable table;

	public MenuTablePopup(EDynArray heading_info, EDynArray display_list, EDynArray id_list)
	{
		this(heading_info, display_list, id_list, null);
	}
	/**
	 * MenuTablePopup Constructor takes heading information, and data.
	 * @param heading_info
	 * @param display_list
	 * @param id_list
	 * @param title
	 */
	public MenuTablePopup(EDynArray heading_info, EDynArray display_list, EDynArray id_list, Object title)
	{
		// Focus traversal keys stay enabled so Tab can leave the popup.
		setFocusTraversalKeysEnabled(true);

		table = new MenuTable("table", heading_info, display_list, id_list);
		table.setFocusable(true);
		table.addActionListener(this);
		ActionMap amap = getActionMap();
		InputMap map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		AbstractAction action;

		//Enable the F12 cancel key.

		action = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clearing the selected path closes the popup menu before the cancel is announced.
				// Focus then goes back to the component the popup was shown for.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				fireCancelEvent();
				if (parent_component != null)
				{
					parent_component.requestFocusInWindow();
				}
			}
		};
		amap.put("cancel_action", action);
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "cancel_action");

		scroll_pane = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(scroll_pane, BorderLayout.CENTER);

		setTitle(title);
		// packIt adds the height of one header row to the preferred size, then pack lays out at
		// that size.
		packIt();
		pack();
	}

	protected void fireCancelEvent()
	{
		firePopupMenuWillBecomeInvisible();
		firePopupMenuCanceled();
	}

	public void packIt()
	{
		Dimension d = getPreferredSize();

		JTableHeader hdr = table.getTableHeader();
		if (hdr != null)
		{
			// A sample header cell is rendered only to measure the header row's height, which the
			// popup's size does not otherwise include.
			Component comp = hdr.getDefaultRenderer().getTableCellRendererComponent(table, "A", false, false, 0, 0);

			d.height += comp.getPreferredSize().height;
			setPreferredSize(d);
			setSize(d);
		}
	}

	/**
	 * return the selected value
	 * @return String
	 */
	public String getValue()
	{
		return table.getValue();
	}

	/**
	 * Get the selected ID.
	 * @return
	 */
	public String getSelectedID()
	{
		return table.getSelectedID();
	}

	/**
	 * Returns the selected data from the display data array.
	 * @return
	 */
	public EDynArray getSelectedDisplayData()
	{
		return table.getSelectedDisplayData();
	}

	/**
	 * Select an id.
	 * @param id
	 */
	public void selectId(String id)
	{
		table.selectId(id);
	}

	/**
	 * set the data in the table
	 * @param data EDynArray
	 */
	public void setData(final EDynArray data)
	{
		setData(data, data);
	}

	/**
	 * set the data to display in the table
	 * @param id_list the enclosed data that associated to the visual data that is shown to user
	 * @param data contains displayed data
	 */
	public void setData(final EDynArray id_list, final EDynArray data)
	{
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
		{
			public void run()
			{
				// The work runs on the event thread under the write lock, so setData and
				// setHeadingInfo do not interleave.
				ReadWriteLockTools.getWriteLock(lock);
				try
				{
					table.setData(id_list, data);
					// Clearing the preferred size lets it be computed again for the new data
					// before the header height is added.
					setPreferredSize(null);
					doLayout();
					packIt();
					pack();
				}
				finally
				{
					ReadWriteLockTools.releaseWriteLock(lock);
				}
			}
		});
	}

	/**
	 * set the heading info of the table
	 * @param hdg_info EDynArray
	 */
	public void setHeadingInfo(final EDynArray hdg_info)
	{
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
		{
			public void run()
			{
				ReadWriteLockTools.getWriteLock(lock);
				try
				{
					table.setHeadingInfo(hdg_info);
					setPreferredSize(null);
					doLayout();
					packIt();
					pack();
				}
				finally
				{
					ReadWriteLockTools.releaseWriteLock(lock);
				}
			}
		});
	}
	/**
	 * This method will set the title of the panel.  It takes either
	 * a String or a Component.
	 * @param title
	 */
	public void setTitle(Object title)
	{
		// Any earlier title is removed first so only one component sits in the north area.
		if (title_component != null)
		{
			remove(title_component);
		}
		if (title != null)
		{
			if (title instanceof String)
			{
				// create a new JLabel for the text
				title_component = new JLabel((String) title);
			}
			else if (title instanceof Component)
			{
				title_component = (Component) title;
			}
			else
			{
				// A title that is neither a String nor a Component leaves the popup with no title.
				title_component = null;
			}
			if (title_component != null)
			{
				add(title_component, BorderLayout.NORTH);
			}
		}
	}
	/**
	 * shows the popup just below the given component
	 * @param parent component to show the popup under
	 */
	public void show(Component parent)
	{
		int x=0;
		// The point is just below the parent, in the parent's own coordinates.
		int y=parent.getSize().height;
		show(parent,x,y);
	}

	/**
	 * method to display dialog
	 * @param x int
	 * @param y int
	 */
	public void show(Component parent, int x, int y)
	{
		// An empty table is never shown, and the recorded component keeps its earlier value.
		if (table.getRowCount() < 1)
		{
			return;
		}
		parent_component = parent;

		// Find the frame or dialog that contains the parent.
		Component c, root = parent;
		// Walks up to the enclosing JFrame or JDialog; root ends up null if there is none.
		while (!(root == null || root instanceof JFrame || root instanceof JDialog))
		{
			root = root.getParent();
		}
		Point p = new Point(x, y);
		if ((root instanceof JFrame || root instanceof JDialog))
		{
			if (root instanceof JFrame)
			{
				c = ((JFrame) root).getContentPane();
			}
			else
			{
				JDialog dialog = (JDialog) root;
				c = dialog.getContentPane();
				if (dialog.isModal())
				{
					Dimension dialog_size = dialog.getSize();
					Dimension mtd_size = getPreferredSize();

					//Make sure the dialog width is sufficient to show even a tiny bit
					//Of the combo box.
					if (dialog_size.width - 2 * 2 < mtd_size.width)
					{
						dialog_size.width = mtd_size.width + 4 * 2;
					}
					//Make sure the dialog height is sufficient to show even a tiny bit
					//Of the combo box.
					if (dialog_size.height - 5 * 2 < mtd_size.height)
					{
						// When the dialog is too short, the table viewport shrinks by 10 pixels
						// instead of the dialog growing.
						Dimension d = table.getPreferredScrollableViewportSize();
						if (!d.equals(shrunk_viewport_size))
						{
							d.height -= 5 * 2;
							table.setPreferredScrollableViewportSize(d);
							shrunk_viewport_size = new Dimension(d);
						}
					}
					if (!dialog.getSize().equals(dialog_size))
					{
						dialog.setSize(dialog_size);
						dialog.invalidate();
						dialog.validate();
						dialog.repaint();
					}
				}
			}

			// This code moves the top-left location of the pop up, i.e., the point
			// at (x,y), such that the the menu tries to stay within it's client area
			// whenever possible.
			Dimension dim = getPreferredSize();
			if (root != null)
			{
				Rectangle parent_bounds = root.getBounds();
				SwingUtilities.convertPointToScreen(p, parent);
				// The popup is pulled left or up so its right and bottom edges stay inside the
				// window's bounds, in screen coordinates.
				if (p.x + dim.width > parent_bounds.x + parent_bounds.width)
				{
					p.x = parent_bounds.x + parent_bounds.width - (dim.width + 2 * 2);
				}
				if (p.y + dim.height > parent_bounds.y + parent_bounds.height)
				{
					p.y = parent_bounds.y + parent_bounds.height - (dim.height);
				}
				SwingUtilities.convertPointFromScreen(p, root);

				// The left edge is kept at least 4 pixels in, and the top at least 16 pixels down,
				// so the popup stays clear of the title bar.
				if (p.x < 2 * 2)
				{
					p.x = 2 * 2;
				}
				// This area retains the width of the title bar.
				if (p.y < 3 * 2 + 5 * 2)
				{
					p.y = 3 * 2 + 5 * 2;
				}
				// Convert back into the parent's coordinates
				p = SwingUtilities.convertPoint(root, p, parent);
			}
			// Convert into the invoker's coordinates
			p = SwingUtilities.convertPoint(parent, p, c);
		}
		else
		{
			c = root;
		}

		// c is null when no frame or dialog encloses the parent.
		super.show(c, p.x, p.y);

		Component window = table;
		while (!(window == null || window instanceof Window))
		{
			window = window.getParent();
		}
		if (window instanceof Window)
		{
			Window w = (Window) window;
			w.requestFocus();
			// A synthetic activation event, plus a later focus request, lets the table get
			// keyboard focus once the popup window exists.
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_ACTIVATED));
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					table.requestFocus();
				}
			});
		}
		else
		{
			table.requestFocus();
		}
		int selected_row = table.getSelectedRow();
		if (selected_row >= 0)
		{
			table.scrollRectToVisible(table.getCellRect(selected_row, 0, false));
		}
		// This content pane is stored so later action events go through its task manager.
		parent_cp = table.findParentContentPane();
	}

	// The following methods mirror those of the MenuTableDialog component.
	/**
	 * Required for the ActionListener interface.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		MenuSelectionManager.defaultManager().clearSelectedPath();
		// Assumes show ran first; otherwise parent_component is null.
		parent_component.requestFocusInWindow();
		fireActionPerformed();
	}

	/**
	 * Registers an action listener.
	 */
	public synchronized void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * Unregisters an action listener.
	 */
	public synchronized void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Notifies the action listeners, through the content pane's task manager when there is one.
	 */
	protected void fireActionPerformed()
	{
		if (parent_cp != null)
		{
			parent_cp.getTaskManager().submitTask(new Runnable()
			{
				public void run()
				{
					fireActionPerformedImpl();
				}
			});
		}
		else
		{
			fireActionPerformedImpl();
		}
	}

	/**
	 * Sends an action event with the selected value to the action listeners.
	 */
	protected void fireActionPerformedImpl()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// The command string is the selected row's display value.
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getValue());
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}

	// This lock keeps setData and setHeadingInfo calls from tromping on each other.
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
}
