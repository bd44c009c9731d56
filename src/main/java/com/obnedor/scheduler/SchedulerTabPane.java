package com.obnedor.scheduler;

import com.obnedor.EButton;
import com.obnedor.EclipseArrowButton;
import com.obnedor.EclipseTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

/**
 * SchedulerTabPane displays a set of tabs that will represent the different views for the Scheduler (daily, weekly,
 * yearly, etc...). In addition, this panel will contain a set of buttons above the current tab that is displayed. These
 * buttons will allow the user to take action on the currently selected tab. (next, previous, today, goto ...)
 * 
 */
public class SchedulerTabPane extends JLayeredPane
{
	/**
	 * Builds a SchedulerTabPane
	 * 
	 */
	public SchedulerTabPane()
	{
		// The custom layout places the tabs and overlays the title panel on a higher layer, so it
		// must be set before either component is added.
		setLayout(new SchedulerTabPaneLayout());

		tabs = new EclipseTabbedPane();
		add(tabs, JLayeredPane.DEFAULT_LAYER);
		// PALETTE_LAYER is above DEFAULT_LAYER, so the title panel paints over the tab strip area
		// to the right of the last tab instead of being hidden by it.
		add(createTitlePanel(), JLayeredPane.PALETTE_LAYER);
		setOpaque(true);
		setBackground(UIManager.getColor("blueText"));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	}

	/**
	 * Adds a tab to this pane.
	 * 
	 * @param tab_text
	 *            the tab's text
	 * @param component
	 *            the component to place in the tab
	 * @param mnemonic
	 *            the mnemonic (alt + mnemonic character) for the tab
	 */
	public void addTab(String tab_text, SchedulerView component, int mnemonic)
	{
		tabs.addTab(tab_text, component, mnemonic);
	}

	/**
	 * Sets the currently selected tab to the tab with this heading. If no tab is found, the current tab is not changed
	 * 
	 * @param heading
	 *            the heading of the tab to set selected
	 */
	public void setSelectedHeading(String heading)
	{
		tabs.setSelectedHeading(heading);
	}

	/**
	 * Sets the currently selected tab to the tab with this heading. If no tab is found, the current tab is not changed
	 * 
	 * @param heading
	 *            the heading of the tab to set selected
	 * @param fire_event
	 *            whether or not to fire a change event when the heading is set
	 */
	public void setSelectedHeading(String heading, boolean fire_event)
	{
		tabs.setSelectedHeading(heading, fire_event);
	}

	/**
	 * returns the view with this heading
	 * 
	 * @param heading
	 *            the heading of the tab
	 * @return the view in that tab
	 */
	public SchedulerView getViewWithHeading(String heading)
	{
		// indexOfTab returns -1 for an unknown heading, so the heading must exist; the cast also
		// assumes every tab holds a SchedulerView.
		return (SchedulerView) tabs.getComponent(tabs.indexOfTab(heading));
	}

	/**
	 * Gets the currently selected tab
	 * 
	 * @return the selected tab's view
	 */
	public SchedulerView getSelectedView()
	{
		return (SchedulerView) tabs.getSelectedComponent();
	}

	/**
	 * Sets the text for the center label
	 * 
	 * @param text
	 *            the text to set
	 */
	public void setTitleText(String text)
	{
		title_label.setText(text);
	}

	/**
	 * Adds the specified action listener to the buttons (next, previous, today, goto) present in the tabbed pane.
	 * 
	 * @param l
	 *            the action listener to add
	 */
	public void addActionListener(ActionListener l)
	{
		// One listener serves all four buttons; it tells them apart by the action commands defined
		// in this class.
		next_button.addActionListener(l);
		prev_button.addActionListener(l);
		today_button.addActionListener(l);
		goto_button.addActionListener(l);
	}

	/**
	 * Removes the specified action listener from the buttons (next, previous, today, goto) present in the tabbed pane.
	 * 
	 * @param l
	 *            the action listener to remove
	 */
	public void removeActionListener(ActionListener l)
	{
		next_button.removeActionListener(l);
		prev_button.removeActionListener(l);
		today_button.removeActionListener(l);
		goto_button.removeActionListener(l);
	}

	/**
	 * Adds a change listener to the actual tabbed pane.
	 * 
	 * @param l
	 *            the change listener to add
	 */
	public void addChangeListener(ChangeListener l)
	{
		tabs.addChangeListener(l);
	}

	/**
	 * Removes a change listener from the actual tabbed pane.
	 * 
	 * @param l
	 *            the change listener to remove
	 */
	public void removeChangeListener(ChangeListener l)
	{
		tabs.removeChangeListener(l);
	}

	/**
	 * Creates the title button's.
	 * 
	 * @param text
	 *            the button's text
	 * @param mnemonic
	 *            the button's mnemonic
	 * @param action_command
	 *            the button's action command
	 * @return A title button
	 */
	private EButton createTitleButton(String text, char mnemonic, String action_command)
	{
		EButton result = new EButton("", text, mnemonic, null);

		// The vertical margins are cleared so the text buttons fit the title row height next to
		// the arrow buttons.
		Insets i = result.getMargin();
		i.top = 0;
		i.bottom = 0;
		result.setMargin(i);
		result.setActionCommand(action_command);
		// The mnemonic is set again on the button after construction, so Alt+T and Alt+G trigger
		// Today and Goto.
		result.setMnemonic(mnemonic);

		return result;
	}

	/**
	 * Create the title label, this method will determine the correct font and alignment to use.
	 * 
	 * @return the correctly configured title label
	 */
	private JLabel createTitleLabel()
	{
		title_label = new JLabel();
		title_label.setOpaque(true);
		title_label.setBackground(Color.white);
		title_label.setBorder(UIManager.getBorder("TextField.border"));
		title_label.setHorizontalAlignment(JLabel.CENTER);
		title_label.setFont(title_label.getFont().deriveFont(Font.BOLD));
		return title_label;
	}

	/**
	 * Create a button with the required arrow.
	 * 
	 * @param direction
	 *            the direction of the arrow (a SwingConstants value)
	 * @param action_cmd
	 *            the action command
	 * @return the newly created button
	 */
	private AbstractButton createArrowButton(int direction, String action_cmd)
	{
		EButton result = new EclipseArrowButton(direction);
		result.setActionCommand(action_cmd);
		return result;
	}

	/**
	 * Creates the title panel that has all of the navigational buttons (next, previous, today, goto)
	 * 
	 * @return the correctly configured title panel
	 */
	private Container createTitlePanel()
	{
		title_panel = new JPanel(new BorderLayout(5, 0));
		title_panel.setOpaque(false);

		prev_button = createArrowButton(SwingConstants.LEFT, PREVIOUS_ACTION);
		// LEFT and EAST are used together; in SwingConstants WEST and LEFT share the same value,
		// so the two arrows point in opposite directions.
		next_button = createArrowButton(SwingConstants.EAST, NEXT_ACTION);
		today_button = createTitleButton("Today", 'T', TODAY_ACTION);
		goto_button = createTitleButton("Goto", 'G', GOTO_ACTION);

		JPanel p = new JPanel(new BorderLayout(5, 0));
		p.setOpaque(false);
		p.add(prev_button, BorderLayout.WEST);
		p.add(createTitleLabel(), BorderLayout.CENTER);
		p.add(next_button, BorderLayout.EAST);
		// The arrows and the label share the center area, which grows with the width given by the
		// layout; Goto and Today take their preferred width at the east side.
		title_panel.add(p, BorderLayout.CENTER);

		// The one-row grid gives Goto and Today equal widths, sized to the wider of the two.
		p = new JPanel(new GridLayout(1, 2, 5, 0));
		p.setOpaque(false);
		p.add(goto_button);
		p.add(today_button);

		title_panel.add(p, BorderLayout.EAST);

		return title_panel;
	}

	/**
	 * This is the layout manager responsible for placing the tabs and the title panel in the appropriate locations.
	 * 
	 */
	private class SchedulerTabPaneLayout implements LayoutManager
	{
		/**
		 * Returns the minimum dimension needed to layout the tabbed pane inside the scheduler tab panel
		 * 
		 * @param parent
		 *            the Container to layout
		 */
		@Override
		public Dimension minimumLayoutSize(Container parent)
		{
			Insets i = parent.getInsets();
			Dimension result = tabs.getMinimumSize();
			result.height += calculateSpacer() + i.top + i.bottom;
			result.width += i.left + i.right;

			return result;
		}

		/**
		 * Returns the preferred dimension needed to layout the tabbed pane inside the scheduler tab panel
		 * 
		 * @param parent
		 *            the Container to layout
		 */
		@Override
		public Dimension preferredLayoutSize(Container parent)
		{
			Insets i = parent.getInsets();
			Dimension result = tabs.getPreferredSize();
			result.height += calculateSpacer() + i.top + i.bottom;
			result.width += i.left + i.right;

			return result;
		}

		/**
		 * Lays out the container in the specified panel. This 'lock' the location of tabbed pane and the title panel.
		 * 
		 * @param parent
		 *            the scheduler tab pane
		 */
		@Override
		public void layoutContainer(Container parent)
		{
			Insets i = parent.getInsets();
			Dimension size = parent.getSize();

			int spacer = calculateSpacer();
			// The tabs are pushed down by the spacer so the tab row lines up under the taller
			// title panel; for a 30 pixel title and 20 pixel tab the offset is 30 - 20 + 8 = 18
			// plus the top inset.
			tabs.setBounds(i.left, spacer + i.top, size.width - (i.left + i.right), size.height - (spacer + i.top + i.bottom));

			// The title panel sits to the right of the last tab.
			int last_tab = tabs.getTabCount() - 1;
			// getBoundsAt throws when there are no tabs (index -1), so at least one tab must be
			// added before the pane is laid out.
			Rectangle tab_bounds = tabs.getBoundsAt(last_tab);
			// The panel starts 10 pixels past the right edge of the last tab and stops 5 pixels
			// short of the pane's right edge; with a last tab ending at x = 200 and a width of
			// 600, x is 210 and w is 385.
			int x = tab_bounds.x + tab_bounds.width + 10;
			int w = size.width - x - 5;

			// The reassigned bounds are not read again below, so this line has no effect on
			// placement.
			if (tabs.getSelectedIndex() == last_tab) tab_bounds = tabs.getBoundsAt(0);

			// The title panel's y is fixed at 4 plus the top inset and does not depend on the
			// spacer, so only the tabs move when the title height changes.
			title_panel.setBounds(x, 4 + i.top, w, title_panel.getPreferredSize().height);
		}

		/**
		 * Calculates the need difference between the tab height on the selected tab and the height of the title panel.
		 * This will be the padding amount used between the title panel and the tabs. There's a couple of ways to do
		 * this calculation, this method relies on the component be a part of the tab pane in order to get the selected
		 * tabs bounds. Another way to do this is the use the same method to get the tabpane's minimum height.
		 * 
		 * @return the amount of spacing necessary between the tabs and the title panel.
		 */
		private int calculateSpacer()
		{
			// This needs a selected tab; with no tabs the selected index is -1 and getBoundsAt
			// fails, which also breaks the minimum and preferred size calculations.
			int tab_height = tabs.getBoundsAt(tabs.getSelectedIndex()).height;
			int title_height = title_panel.getPreferredSize().height;

			// The 8 pixels keep a gap below the title panel, and the result is never negative, so
			// a tab row taller than title plus 8 gives no extra offset.
			return Math.max(0, title_height - tab_height + 8);
		}

		/**
		 * Placement is driven entirely by the tabs and title_panel fields, so components are not
		 * tracked as they are added.
		 */
		@Override
		public void addLayoutComponent(String name, Component comp)
		{
		}

		@Override
		public void removeLayoutComponent(Component comp)
		{
		}
	}

	public static final String PREVIOUS_ACTION = "stp-previous";

	public static final String NEXT_ACTION = "stp-next";

	public static final String GOTO_ACTION = "stp-goto";

	public static final String TODAY_ACTION = "stp-today";

	private JPanel title_panel;

	private JLabel title_label;

	private AbstractButton next_button;

	private AbstractButton prev_button;

	private EButton today_button;

	private EButton goto_button;

	private EclipseTabbedPane tabs;
}
