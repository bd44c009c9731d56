package com.obnedor;

import com.obnedor.inputs.InputValidationTools;
import com.obnedor.system.SessionTracking;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p/>
 * The EclipseTabbedPane Class is an extension of JTabbedPane that is modified to
 * work with Eclipse classes. The focus traversal is corrected to handle
 * all the various situations that an Eclipse navigation can throw at it.
 */
public class EclipseTabbedPane extends JTabbedPane implements ChangeListener, EComponent {

    /**
     * We use a component delegate here so we don't have to repeat ourselves
     * over and over again when running in the EComponent context.
     */
    private EComponentDelegate comp_delegate;

    /**
     * Set the default constructor for a top tab.
     */
    public EclipseTabbedPane() {
        this(JTabbedPane.TOP);
    }

    /**
     * Set the constructor and establish the content pane for the tabbed
     * pane.
     */
    public EclipseTabbedPane(int tab_location) {
        super(tab_location);
        comp_delegate = new EComponentDelegate(this);

        // access the action map for this component and install the arrow navigation actions
        selectionModel = new EclipseTabbedSelectionModel();
        setModel(selectionModel);

        // Runs after super(tab_location) so that each ArrowNavigationAction can read the final tab
        // placement and capture the default navigate action before it is replaced.
        installArrowActions();
        
        // The pane listens to itself so a selection change makes the new tab display its
        // information, unless fire_event is false.
        addChangeListener(this);
    }

    /**
     * Implementation of the EComponent interface
     */
    public boolean isCurrentFocusOwner() {
        return hasFocus();
    }

    public boolean hasExternalMenus() {
        boolean external_menus = false;
        Component top_tab = getSelectedComponent();
        if (top_tab instanceof TabPanel) {
            external_menus = ((TabPanel) top_tab).hasExternalMenus();
        }
        return external_menus;
    }

    /**
     * Get the external menus for the top visible tab and add the User Defined
     * Macro menu in the "File" position. If this is <b>not</b> supposed to
     * be part of the menu, then use the <tt>ContentPane.removeUserDefinedMenu</tt>
     * method to remove it.
     *
     * @return Components associated with the top tab.
     */
    public Component[] getExternalMenus() {
        Component top_tab = getSelectedComponent();
        if (top_tab instanceof TabPanel && ((TabPanel) top_tab).hasExternalMenus()) {
            Component[] menus = ((TabPanel) top_tab).getExternalMenus();

            // find the content pane that owns the screen for this component.
            ContentPane parent = Tools.findContainerParentObject((TabPanel) top_tab, ContentPane.class);
            // Without an owning ContentPane there is nothing to add the user defined menus from,
            // so the tab's own menus are returned as they are.
            if (parent == null) {
                return menus;
            }

            return Tools.addUserDefinedMenusForScreen(menus, parent);

        } else {
            // An empty array rather than null, so callers can loop over the result without a
            // check.
            return new JMenu[0];
        }
    }

    public void displayInformation() {
        Component top_tab = getSelectedComponent();
        if (top_tab instanceof TabPanel) {
            ((TabPanel) top_tab).displayInformation();
        }
    }

    /**
     * This method needs to allow closing the window if all children decide
     * closure is ok.
     */
    public boolean windowCloseAllowed() {
        // Stops at the first TabPanel that refuses and selects that tab so the user sees which one
        // blocked the close; tabs that are not TabPanels never block it.
        boolean close_ok = true;
        int tab_count = getTabCount();
        for (int tab_index = 0; tab_index < tab_count; tab_index++) {
            Component tab = getComponentAt(tab_index);
            if (tab instanceof TabPanel) {
                close_ok = ((TabPanel) tab).windowCloseAllowed();
            }
            if (!close_ok) {
                if (tab_index != getSelectedIndex()) {
                    setSelectedIndex(tab_index);
                }
                break;
            }
        }
        return close_ok;
    }

    ///////////////////////////////////////////////////////////////////////////
    // utility methods                                                       //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Modify the default arrow keys to work with Eclipse focusing.
     */
    protected void installArrowActions() {
        ActionMap amap = getActionMap();
        // These keys replace the default navigate actions; each new action looks up the current
        // entry under its own key in its constructor, so it must be built before put overwrites
        // that key.
        amap.put("navigateUp", new ArrowNavigationAction(SwingConstants.NORTH));
        amap.put("navigateDown", new ArrowNavigationAction(SwingConstants.SOUTH));
        amap.put("navigateLeft", new ArrowNavigationAction(SwingConstants.WEST));
        amap.put("navigateRight", new ArrowNavigationAction(SwingConstants.EAST));
    }

    /**
     * Private class defined to handle the arrow key navigation from different locations.
     * All children are in the same parent's focus traversal cycle, so all the
     * children's arrow keys are computed together. What this means is that the
     * child components are all calculated to make <i>their</i> focus traversal
     * navigation work, but of course, this doesn't function correctly.
     */
    private class ArrowNavigationAction extends AbstractAction {
        private Action parent_action;
        private int direction;

        /**
         * Keeps the default action only for arrows that run along the tab row, such as left and
         * right with TOP or BOTTOM tabs; the other arrows get parent_action null and are handled
         * in actionPerformed.
         */
        public ArrowNavigationAction(int direction) {
            ActionMap amap = EclipseTabbedPane.this.getActionMap();
            parent_action = null;
            this.direction = direction;
            int tab_pos = EclipseTabbedPane.this.getTabPlacement();

            // on the proper side of the pane, use the Java navigation behavior.

            switch (direction) {
                case SwingConstants.NORTH:
                    if (tab_pos == JTabbedPane.LEFT || tab_pos == JTabbedPane.RIGHT) {
                        parent_action = amap.get("navigateUp");
                    }
                    break;
                case SwingConstants.SOUTH:
                    if (tab_pos == JTabbedPane.LEFT || tab_pos == JTabbedPane.RIGHT) {
                        parent_action = amap.get("navigateDown");
                    }
                    break;
                case SwingConstants.WEST:
                    if (tab_pos == JTabbedPane.TOP || tab_pos == JTabbedPane.BOTTOM) {
                        parent_action = amap.get("navigateLeft");
                    }
                    break;
                case SwingConstants.EAST:
                    if (tab_pos == JTabbedPane.TOP || tab_pos == JTabbedPane.BOTTOM) {
                        parent_action = amap.get("navigateRight");
                    }
                    break;
            }
        }

        public void actionPerformed(ActionEvent e) {
            int tab_pos = EclipseTabbedPane.this.getTabPlacement();

            // if we have an action, then don't worry about anything -- use the
            // java navigation behaviour instead.
            if (parent_action != null) {
                parent_action.actionPerformed(e);

            }

            // on the back side of the tab, handle the available locations properly.
            else {
                // Reached only for arrows at right angles to the tab row. An arrow pointing away
                // from the content, such as NORTH with BOTTOM tabs, moves to the next component;
                // an arrow pointing into the content moves focus in that direction.
                switch (direction) {
                    case SwingConstants.NORTH:
                        // if we are on the bottom, then we need to move down (no where to go).
                        if (tab_pos == JTabbedPane.BOTTOM) {
                            EFocusHandler.focusNextComponent(EclipseTabbedPane.this);

                            // if we are on the top, this becomes a "down" key so move down.
                        } else {
                            EFocusHandler.focusNextComponentInDirection(EclipseTabbedPane.this, direction);
                        }
                        break;
                    case SwingConstants.SOUTH:
                        // if we are on the top, then we need to move up (no where to go).
                        if (tab_pos == JTabbedPane.TOP) {
                            EFocusHandler.focusNextComponent(EclipseTabbedPane.this);

                            // if we are on the bottom, this becomes an "up" key so move up.
                        } else {
                            EFocusHandler.focusNextComponentInDirection(EclipseTabbedPane.this, direction);
                        }
                        break;
                    case SwingConstants.WEST:
                        // if we are on the right, then we need to move right (no where to go).
                        if (tab_pos == JTabbedPane.RIGHT) {
                            EFocusHandler.focusNextComponent(EclipseTabbedPane.this);

                            // if we are on the left, this becomes an "right" key so move right.
                        } else {
                            EFocusHandler.focusNextComponentInDirection(EclipseTabbedPane.this, direction);
                        }
                        break;
                    case SwingConstants.EAST:
                        // if we are on the left, then we need to move left (no where to go).
                        if (tab_pos == JTabbedPane.LEFT) {
                            EFocusHandler.focusNextComponent(EclipseTabbedPane.this);

                            // if we are on the right, this becomes an "left" key so move left.
                        } else {
                            EFocusHandler.focusNextComponentInDirection(EclipseTabbedPane.this, direction);
                        }
                        break;
                }
            }
        }
    }
    
    public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window)
    {
            // Always 0, so this pane never objects to giving up focus.
            return 0;
    }

    public void componentActivated(Object source)
    {
            
    }

    public void componentDeactivated(Object source)
    {
    }

    @Override
    public ContentPane getContentPane()
    {
        return comp_delegate.getParentContentPane();
    }

    @Override
    public boolean isTableCellEditor()
    {
        return false; 
    } 


    @Override
    public EComponent getFocusParent()
    {
        // Null marks this pane as having no EComponent focus parent.
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // EnhancedTabPanel Methods                                              //
    ///////////////////////////////////////////////////////////////////////////

    public void addTab(String hdg, Component object) {
        addTab(hdg, null, object, null, -1);
    }

    /**
     * Add a new tab to the tabbed pane. If an icon is specified for this heading it will be placed on the title.
     * The tab which is placed will be the top level tab so you must be sure to only do this operation when the
     * tabbed pane is the top item in the tabbedpanes list of name.
     *
     * @param hdg    The heading name that will be displayed on the screen.
     * @param object The component which will be displayed in this panel.
     * @param mnem   The Key Event that will be used with the ALT key in order to activate this tab. ALT+key
     */
    public void addTab(String hdg, Component object, int mnem) {
        addTab(hdg, null, object, null, mnem);
    }

    public void addTab(String hdg, Icon icon, Component panel) {
        addTab(hdg, icon, panel, null, -1);
    }

    /**
     * Add a new tab to the tabbed pane. If an icon is specified for this heading it will be placed on the title.
     * The tab which is placed will be the top level tab so you must be sure to only do this operation when the
     * tabbed pane is the top item in the tabbedpanes list of name.
     *
     * @param hdg   The heading name that will be displayed on the screen.
     * @param panel The component which will be displayed in this panel.
     * @param mnem  The Key Event that will be used with the ALT key in order to activate this tab. ALT+key
     */
    public void addTab(String hdg, Icon icon, Component panel, int mnem) {
        addTab(hdg, icon, panel, null, mnem);
    }

    /**
     * Add a new tab to the tabbed pane. If an icon is specified for this heading it will be placed on the title.
     * The tab which is placed will be the top level tab so you must be sure to only do this operation when the
     * tabbed pane is the top item in the tabbedpanes list of name.
     *
     * @param hdg     The heading name that will be displayed on the screen.
     * @param panel   The component which will be displayed in this panel.
     * @param tooltip The text that will display on the mouse rollover.
     */
    public void addTab(String hdg, Icon icon, Component panel, String tooltip) {
        addTab(hdg, icon, panel, tooltip, -1);
    }

    /**
     * Add a new tab to the tabbed pane. If an icon is specified for this heading it will be placed on the title.
     * The tab which is placed will be the top level tab so you must be sure to only do this operation when the
     * tabbed pane is the top item in the tabbedpanes list of name.
     *
     * @param hdg     The heading name that will be displayed on the screen.
     * @param panel   The component which will be displayed in this panel.
     * @param mnem    The Key Event that will be used with the ALT key in order to activate this tab. ALT+key
     * @param tooltip The text that will display on the mouse rollover.
     */
    public void addTab(String hdg, Icon icon, Component panel, String tooltip, int mnem) {
        // Appends at the end, since getTabCount() is the index just past the last tab.
        insertTab(hdg, icon, panel, tooltip, getTabCount(), mnem);
    }

    public void insertTab(String hdg, Icon icon, Component panel, String tooltip, int index) {
        insertTab(hdg, icon, panel, tooltip, index, -1);
    }

    /**
     * Inserts a tab in the tabbed pane at a specified location.
     *
     * @param hdg     Heading of the this tab, null if no heading.
     * @param icon    Icon that will be displayed, null if no icon.
     * @param panel   The content
     * @param tooltip Text to be displayed when mouse rolls over.
     * @param index   The position to insert this component at.
     * @param mnem    Mnemonic character
     */
    public void insertTab(String hdg, Icon icon, Component panel, String tooltip, int index, int mnem) {
        super.insertTab(hdg, icon, panel, tooltip, index);
        // A mnem of -1, which every overload without a mnemonic passes, sets no mnemonic.
        super.setMnemonicAt(index, mnem);
    }

    /**
     * Sets the component that is associated with a given tab by index.
     *
     * @param index  The tab index.
     * @param object The new component object.
     */
    public void setComponentAt(int index, Component object) {
        setComponentAt(index, object, -1);
    }

    /**
     * Sets the component that is associated with a given tab by index.
     *
     * @param index  The tab index.
     * @param object The new component object.
     * @param mnem   Mnemonic character
     */
    public void setComponentAt(int index, Component object, int mnem) {
        super.setComponentAt(index, object);
        setMnemonicAt(index, mnem);
    }

    /**
     * Get rid of the tab at the given index. This just removes the component. It does not remove
     * any connections to the menu items, functions, etc.
     */
    public void removeTabAt(final int index) {
        // Removal is done by EventThreadRunner and holds the write lock, so the read-locked
        // getters never see a tab half removed.
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                ReadWriteLockTools.getWriteLock(lock);
                try {
                    EclipseTabbedPane.super.removeTabAt(index);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(lock);
                }
            }
        });
    }

    /**
     * Remove the tab that has the given component.
     */
    public void remove(final Component c) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                ReadWriteLockTools.getWriteLock(lock);
                try {
                    EclipseTabbedPane.super.remove(c);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(lock);
                }
            }
        });
    }

    /**
     * Non functional cause this is a visual container
     */
    public void clearValue() {
    }



    public void setSelectedComponent(Component c) {
        super.setSelectedComponent(c);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTabbedPane#getSelectedComponent()
     */
    public Component getSelectedComponent() {
        Component c = null;
        // The read lock blocks this until any removal or selection change holding the write lock
        // is done.
        ReadWriteLockTools.getReadLock(lock);
        try {
            c = super.getSelectedComponent();
        } finally {
            ReadWriteLockTools.releaseReadLock(lock);
        }
        return c;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTabbedPane#indexOfTab(java.lang.String)
     */
    public int indexOfTab(String hdg) {
    	int i = -1;
    	ReadWriteLockTools.getReadLock(lock);
    	try
    	{
    		i = super.indexOfTab(hdg);
    	}
    	finally
    	{
    		ReadWriteLockTools.releaseReadLock(lock);
    	}
    	return i;
    }

    /**
     * Set the selected tab that is shown by its heading name.
     *
     * @param hdg The heading name of the tab to be shown.
     */
    public void setSelectedHeading(String hdg) {
        setSelectedHeading(hdg, true);
    }

    public void setSelectedHeading(String hdg, boolean fire_event) {
        // fire_event is saved and restored so that a call made with false mutes only this one
        // selection change.
        boolean save_fire_event = this.fire_event;
        this.fire_event = fire_event;

        int index = indexOfTab(hdg);
        // An unknown heading gives -1 and is ignored, and choosing the current tab fires nothing.
        if (index >= 0 && getSelectedIndex() != index) {
            setSelectedIndex(index);
        }
        this.fire_event = save_fire_event;
    }
    
    
    
    
    /**
	 * Set the selected tab that is shown by its heading name along with
	 * whether or not the change will actually happen.
	 * 
	 * @param hdg
	 *            The heading name of the tab to be shown.
	 */
	public void setSelectedHeading(String heading, boolean fireEvent, boolean checkTabAllowed) {
    	
    	// The check flag is changed only for this one call and then put back. If
    	// setSelectedHeading throws, the old value is not restored.
    	boolean svCheckTabAllowed = selectionModel.getCheckLeavingTabAllowed();
    	
    	selectionModel.setCheckLeavingTabAllowed(checkTabAllowed);
        setSelectedHeading(heading, fireEvent);
    	selectionModel.setCheckLeavingTabAllowed(svCheckTabAllowed);

	}
    
    
    

    public int getAttemptedIndex()
	{
    	return selectionModel.getAttemptedIndex();
	}

    
    /**
     * Set the selected tab of <b>this</b> tabbed pane. It works for both the main
     * tabs and tabbed panes installed independently. It won't work for folded
     * and scrolled tabs.
     */
    public void setSelectedIndex(final int index) {
        // Reselecting the current tab returns at once, so it runs no validation and changes no
        // attempted index.
        if (getSelectedIndex() == index) {
            return;
        }
        
        // This first Runnable is always replaced below before it is used.
        Runnable r = new Runnable()
        {
        	public void run()
        	{
        		doSuperSelectedIndex(index, fire_event);
        	}
        };

        // Here we are finding who the owner of this component is so we can "pause" traversal
        // during an outside validation. 
        ContentPane pane = getContentPane();

        // If we need to run the change selected index later, then we flag after the gainFocus event is
        // processed. This needs to happen since the event can reset the focus components and clear out
        // any processes.
        final EFocusTraversalPolicy eftp = null;
        // The flags a setSelectedHeading call sets are read now, since a queued change runs after
        // that call has put them back.
        final boolean fire = fire_event, check_leaving = selectionModel.getCheckLeavingTabAllowed();
        r = new Runnable()
        {
        	public void run()
        	{	
                // The attempted index is recorded before validation, so getAttemptedIndex shows
                // the target even when the change is refused.
                selectionModel.setAttemptedIndex(index);
                boolean ok = true;
                Component top_tab = getSelectedComponent();

                // The current tab must pass input validation (0 means no failures) and then agree
                // to be left; a refusal leaves the selection where it is.
                if (top_tab instanceof TabPanel && check_leaving) {
                    // Great opportunity to make sure the whole world is actually ok!!! Will push focus to the 
                	// component that is not valid
                    ok = (InputValidationTools.findAndDoInputValidation((TabPanel) top_tab) == 0);
                    if (ok)
                    {
                    	// Now check with the panel and see if it really wants us to leave
	            		ok &= ((TabPanel) top_tab).isLeavingTabAllowed();
                    }
                }

                // If switching is ok then we go ahead as long as the focus doesn't need to be moved
                if (ok) {

                    // If the focus needs to be moved, make sure that we run the action
                    // after the change occurs.
                    if (eftp != null) {
                        // Here we make sure we don't have to ever wait for this method
                        // to clear. If we need to clear the transfer state just to make
                        // sure it is ready for us. This way we won't fall into a deadlocked
                        // state at any time.
                        Runnable r;
                        synchronized (eftp) {
                            r = eftp.getTransferTargetAction();
                            getContentPane().getEFocusTraversalPolicy().clearTransferState();
                        }

                        if ( r != null)
                        {
                        	r.run();
                        }
                    }
                    // ok means ok, just slip for now
                    else {
                        doSuperSelectedIndex(index, fire);
                    }
                }

        	}
        };

        
        // unless written binary the selection of a tab panel works on when we have done
        // focus traversal correctly the first time. If we can't do the input validation
        // at this time we'll match step by step what we did at the end.
        // The only reason to run this check is if the tab is actually trying to be changed
        // skip this step if it is already the selected tab, things should just happen
        if ( SwingUtilities.isEventDispatchThread() && 
             getContentPane() != null)
        {
            getContentPane().getTaskManager().submitTask(r);
        }
        else
        {
        	r.run();
        }
    }

    /**
     * All real selection changes go through here, on the event-thread runner and under the write
     * lock, matching removeTabAt and remove. fire_event is set to fire there, on the event thread
     * that reads it, for this change only.
     */
    private void doSuperSelectedIndex(final int index, final boolean fire) {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                boolean save_fire_event = fire_event;
                fire_event = fire;
                ReadWriteLockTools.getWriteLock(lock);
                try {
                    EclipseTabbedPane.super.setSelectedIndex(index);
                } finally {
                    ReadWriteLockTools.releaseWriteLock(lock);
                    fire_event = save_fire_event;
                }
            }
        });
    }

    /**
     * Get the currently selected tab index.
     */
    public int getSelectedIndex() {
    	
    	int i = -1;
    	ReadWriteLockTools.getReadLock(lock);
    	try
    	{
    		i = super.getSelectedIndex();
    	}
    	finally
    	{
    		ReadWriteLockTools.releaseReadLock(lock);
    	}
    	return i;
    }

    /**
     * Overridden to add tracking of the clicked tab
     * to session tracking.
     * fireStateChanged is called by setSelectedIndex
     */
    protected void fireStateChanged() {
    	// Session tracking is written on every state change, even when fire_event is false; only
    	// the listeners below are skipped.
    	if ( getParent() != null && getSelectedIndex() >= 0 )
    	{
    		String tracking = "Eclipse Tabbed Pane (Parent: " + getParent().getName() + ") changed to \"" + getTitleAt(getSelectedIndex()) + "\".";
    		SessionTracking.getInstance().addTrackingInformation(tracking);
    	}
    		
        if (!fire_event) {
            return;
        }

        Object[] listeners = listenerList.getListenerList();
        // Walks the listener list from the end in pairs of (class, listener), the same way
        // JTabbedPane does, and creates one shared ChangeEvent only when it is first needed.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * When the selected tab changes, have the newly selected tab panel display
     * its information.
     */
    public void stateChanged(ChangeEvent e) {
        Runnable r = new Runnable()
        {
            public void run()
            {
                Component top_tab = getSelectedComponent();
                if (top_tab instanceof TabPanel) {
                    ((TabPanel)top_tab).displayInformation();
                }
            }
        };

        // On the event thread the refresh is queued on the task manager, so it runs after the
        // selection event instead of inside it.
        if (getContentPane() != null && SwingUtilities.isEventDispatchThread())
        {
            getContentPane().getTaskManager().submitTask(r);
        }
        else
            r.run();
    }

    /*
     * Getters & Setters
     */

    public String getHelpID() {
        return help_id;
    }

    public void setHelpID(String help_id) {
        this.help_id = help_id;
    }

    ///////////////////////////////////////////////////////////////////////////
    // private data fields                                                   //
    ///////////////////////////////////////////////////////////////////////////
    private boolean fire_event = true;
    private String help_id = "";
    private EclipseTabbedSelectionModel selectionModel;
    /**
     * Guards the JTabbedPane selection and tab list: removal and selection changes take the write
     * lock, the getters take the read lock.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
}
