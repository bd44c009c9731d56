package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMenuItem;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.menus.CachedMenuIndexer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * This class represents and maintains (and allows other parts of the application to maintain)
 * the list of recently used menus that we wish to show to the user.
 */
@Deprecated
public class RecentlyUsedScreensMenuManager implements ActionListener, Runnable
{
	/**
	 * This is the singleton instance of this class.
	 */
	public static final RecentlyUsedScreensMenuManager INSTANCE = new RecentlyUsedScreensMenuManager();

	/**
	 * Also caps the menu numbering: items 1 to 9 get digit mnemonics and item 10 gets '0'.
	 */
	public static final int RECENTLY_USED_SCREEN_MAXIMUM = 10;
	public static final long serialVersionUID = 1L;
	public static final String RECENT_SCREENS_MENU_TEXT = "Recent Screens";
	public static final String CLEAR_RECENT_SCREENS_MENU_TEXT = "Clear Recent Screens";

	/**
	 * The objects that want to know when the recently used screens list changes.
	 */
	private LinkedList<RecentlyUsedListener> listeners = new LinkedList<RecentlyUsedListener>();


	/**
	 * Use {@link #INSTANCE}.
	 */
	protected RecentlyUsedScreensMenuManager()
	{
	}

	/**
	 * Invoked when the "Clear Recent Screens" menu item is chosen.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(CLEAR_RECENT_SCREENS_MENU_TEXT))
		{
			clearRecentlyUsedWindows();
		}
	}


	/**
	 * Registers a listener to be notified whenever the recently used screens list changes.
	 */
	public void addRecentlyUsedListener(RecentlyUsedListener newListener)
	{
		listeners.add(newListener);
	}

	 /**
	  * Adds the given screen to the list of recently used screens,
	  * if the screen is found in the main menu.
	  * 
	  * @param screen The screen to add to the list of recently used
	  * 	  screens.
	  * @return Whether or not this screen was added to the list of
	  * 		recently used screens.
	  */
	 public boolean addRecentlyUsedScreenAndCheckForMainMenuPresence(ContentPane screen)
	 {
		 if (screen != null)
		 {
			 String className = screen.getClass().getName();

			 //---------------------------------------
			 //determine if this screen is part of the
			 //  main menu.
			 String formattedConstructorArguments = WidgetTools.formatConstructorArguments(
					 screen.getMenuConstructorParameters());
			 EclipseMenuItem mainMenuItem = CachedMenuIndexer.getInstance()
                     .getMenuWithScreenClass(className, formattedConstructorArguments, true);
			 if (mainMenuItem != null)
			 {
				//Use the window title if the menu item text is empty.
				 String menuText = mainMenuItem.getText();
				 if ((menuText == null) || (menuText.isEmpty()))
				 {
					 //Strip off the passed args portion from the Window title.
					 menuText = sanitizeMenuText(
							 screen.getTitle());
				 }
				 return INSTANCE.addRecentlyUsedScreen(className, menuText,
						 formattedConstructorArguments);
			 }
		 }
		 return false;
	 }

	/**
	 * Adds the RecentlyUsedScreens to the list.
	 * @param className The String name of the class
	 * @param menuText The String of text used in the menu.
	 * @param constructorArguments The formatted arguments for a menu item launch.
	 */
	public boolean addRecentlyUsedScreen(String className, String menuText, String constructorArguments)
	{
		if (className == null
				|| menuText == null
				|| className.isEmpty()
				|| menuText.isEmpty())
		{
			return false;
		}
		EDynArray recentlyUsedWindowsList = getMenuArray();

		//If we find a duplicate (same class name and, when given, the same
		//constructor arguments), we remove the duplicate before inserting the new one.
		int listCount = recentlyUsedWindowsList.dcount();
		for (int i = 1; i <= listCount; i++)
		{//start at the beginning of the list
			// Each entry holds three values: 1 is the class name, 2 is the menu text, and 3 is the
			// constructor arguments.
			if (recentlyUsedWindowsList.get(i, 1).toString().equals(className))
			{//we have a match
			 //delete the match
				if ( (constructorArguments == null) ||
						( recentlyUsedWindowsList.get(i, 3).toString().equals(constructorArguments) ))
				{
					// The i-- steps back after a removal so the entry that shifts into slot i is
					// still checked; the loop still ends at the original count.
					recentlyUsedWindowsList.remove(i--);
				}
			}
		}

		//Now we need to place the newly added item into the list in the first location.  This
		//ensures that it is the most recently opened menu.
		recentlyUsedWindowsList.insert(1, className + "\u00FD" + menuText
				+ "\u00FD" + constructorArguments);

		//now limit the number of menu items to just 10...we probably do not want to do
		//  too many more than that.
		while (recentlyUsedWindowsList.dcount() >= (this.RECENTLY_USED_SCREEN_MAXIMUM + 1))
		{//remove the next item until there are only 10.
			recentlyUsedWindowsList.remove(this.RECENTLY_USED_SCREEN_MAXIMUM + 1);
		}
		//save the modified "Recently Used Screens" list
		setMenuArray(recentlyUsedWindowsList.toString());
		// Listeners are notified after the list is saved, so a listener that runs right away on
		// the EDT reads the new stored list.
		INSTANCE.fireChange();
		
		return true;
	}


	/**
	 * Sanitize the user-visible menuText so that we don't include the constructor
	 * 	parameters as a part of the Component's title.
	 * 
	 *
	 * @param menuText This String is a user-visible String that is associated with
	 * 	a menu item that opened the Component in question.
	 * @return Returns a String that will be stripped of any additional parameters
	 * 	that will be found after a space-dash-space <b>" - "</b> substring. Doesn't
	 * 	destroy the original String, just substrings anything after the delimiter.
	 */
	private static String sanitizeMenuText(String menuText)
	{
		int charPosition = menuText.indexOf(" - ");
		// A delimiter found at index 0 or 1 is ignored so that the text is never cut down to under
		// two characters; for example "AB - x" becomes "AB".
		if (charPosition >= 2)
		{
			menuText = menuText.substring(0, charPosition);
		}
		return menuText;
	}

	/**
	 * Builds the recently used menu items on the specified newRecentlyUsedScreensMenu.
	 * @param newRecentlyUsedScreensMenu The JMenu to create the menu items on.
	 * @param menuArray The EDynArray containing the recently used menu items.
	 */
	private void buildRecentlyUsedMenuItems(JMenu newRecentlyUsedScreensMenu, EDynArray menuArray)
	{
		//-----------------------------------------------
		//first, clear out the sub-menu's contents.
		newRecentlyUsedScreensMenu.removeAll();

		int menuArrayCount = menuArray.dcount();
		for (int i = 1; i <= menuArrayCount; i++)
		{//start at the beginning of the list and work down
			String className = menuArray.get(i, 1).toString();
			if (className.isEmpty())
			{
				continue;
			}

			//-------------------------------------
			//second, get the menu text
			String menuText = menuArray.get(i, 2).toString();
            // Entries with no class name or no menu text are skipped, but they still use up their
            // number, so the displayed numbering can have gaps.
            if (menuText.isEmpty())
			{
                continue;
			}
			//-------------------------------------
			//third, create the menu_item with its list index in front of
			//the text, and then add it to the menu
			EDynArray classArgsArray = menuArray.get(i,3);

			EclipseMenuItem recentlyUsedScreen = new EclipseMenuItem(i + ".  " + menuText,
					className,
					classArgsArray);
			recentlyUsedScreen.setRecentScreensMenu(true);

			if (i < RECENTLY_USED_SCREEN_MAXIMUM)
			{//set the numeric mnemonic upto 9
				// For example, i = 3 gives the mnemonic '3'.
				recentlyUsedScreen.setMnemonic(('0' + i));
			}
			else if (i == RECENTLY_USED_SCREEN_MAXIMUM)
			{//set the final mnemonic to zero for #10 on list
				recentlyUsedScreen.setMnemonic('0');
			}
			newRecentlyUsedScreensMenu.add(recentlyUsedScreen);
		}

		newRecentlyUsedScreensMenu.addSeparator();
		JMenuItem clearAllUsed = new JMenuItem(CLEAR_RECENT_SCREENS_MENU_TEXT, KeyEvent.VK_C);
		clearAllUsed.addActionListener(this);
		newRecentlyUsedScreensMenu.add(clearAllUsed);
        
        
	}


	/**
	 * Builds a new "Recent Screens" JMenu from the stored list of recently used screens.
	 * <p>
	 * The menu returned to the caller contains the following items:
	 * <ul>
	 * <li>list of recently used screens, the most recently used highest on the list
	 * <li>a separator
	 * <li>a menu item titled "Clear Recent Screens" that calls clearRecentlyUsedWindows().
	 * </ul>
	 */
	public JMenu buildRecentlyUsedScreensMenu()
	{
		JMenu newRecentlyUsedScreensMenu = createRecentlyUsedScreensJMenu();
		return buildRecentlyUsedScreensMenu(newRecentlyUsedScreensMenu);
	}


	public JMenu buildRecentlyUsedScreensMenu(JMenu existingJMenu)
	{
		buildRecentlyUsedMenuItems(existingJMenu, getMenuArray());
		return existingJMenu;
	}

	 /**
	  * Clears the stored list of recently used screens and notifies the listeners.
	  */
	public void clearRecentlyUsedWindows()
	{
		setMenuArray("");
		INSTANCE.fireChange();		
	}

	 /**
	  * Creates the empty "Recent Screens" JMenu.
	  */
	public JMenu createRecentlyUsedScreensJMenu()
	{
		JMenu newRecentlyUsedScreensMenu = new JMenu(RECENT_SCREENS_MENU_TEXT);
		newRecentlyUsedScreensMenu.setMnemonic('c');
		return newRecentlyUsedScreensMenu;
	}

	/**
	 * Notifies the listeners on the Swing Event Dispatch Thread.
	 */
	public void fireChange()
	{
		// Runs listeners directly when already on the EDT, and otherwise queues run() for the EDT.
		if (SwingUtilities.isEventDispatchThread())
		{
			run();
		}
		else
		{
			SwingUtilities.invokeLater(this);
		}
	}

	/**
	 * Overwrites the existing "latest menu" array with the new list.
	 * @param newMenuArray The new list of recently used screens.
	 */
	private void setMenuArray(String newMenuArray)
	{
		//the list is kept in user preference field 31
		UserPreferences.setField(UserPreferences.RECENTLY_USED_SCREENS,
			Tools.lower(newMenuArray, 2));
	}

	/**
	 * Retrieves the EDynArray filled with recently used screen information.
	 * @return The stored list of recently used screens.
	 */
	private EDynArray getMenuArray()
	{
		return new EDynArray(Tools.raise(
			UserPreferences.getField(UserPreferences.RECENTLY_USED_SCREENS), 2));
	}

	 /**
	  * Removes a particular recently used listener from the list of things
	  * that are "listening" to our current recently used menu items collection.
	  * 
	  * @param offendingListener The recently used listener to remove.
	  */
	 public void removeRecentlyUsedListener(RecentlyUsedListener offendingListener)
	 {
		listeners.remove(offendingListener);
	 }


	 /**
	  * Notifies all registered listeners that the recently used menu changed.
	  */
	 public void run()
	 {
	 	 // This is not safe against changes: a listener that adds or removes listeners during this
	 	 // callback throws ConcurrentModificationException.
	 	 for(RecentlyUsedListener listener : listeners)
	 	 {
	 	     listener.recentlyUsedMenuChanged();
	 	 }
	 }

}
