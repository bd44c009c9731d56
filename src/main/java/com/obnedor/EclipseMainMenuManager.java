/*
 * Builds the whole menu tree from the logon data once, in the constructor, then keeps its Recent
 * Windows and My Favorites branches in step with clicks and stored preferences. The constructor
 * walks the root menu and recurses through getMenu into MENU- submenus, with path guarding against
 * loops. It fills a lookup cache that buildFavorites and buildRecent consult, then discards it;
 * later lookups use snapshots from getCache. Click callbacks update the favorites keys and edit
 * the two branches through the FX UI thread. getMainMenuPane turns a chosen item into the
 * displayed pane with breadcrumbs, and main-window key presses toggle and drive Alt accelerators
 * on that pane.
 */
package com.obnedor;

import com.obnedor.fx.EFXMenuItem;
import com.obnedor.fx.EFXMenuItem.ButtonHeight;
import com.obnedor.fx.EFXMenuItem.ButtonType;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.menus.fx.EFXMenu;
import com.obnedor.menus.fx.EclipseFXMenuClickListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.WidgetTools;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class EclipseMainMenuManager implements EclipseFXMenuClickListener, EclipseMainWindowKeyPressListener
{
	/**
	 * Set when the current user ID is found in the logon list read from field 14; it turns on
	 * eterm indicators for ids that start with "*".
	 */
	private boolean blueUser = false;
	private boolean can_change_printer = false;
	private boolean can_change_location = false;
	private boolean useFavoritesMenuAsDefault = false;
	private boolean acceleratorsActive = false;
	private boolean acceleratorsDisabled = false;

	private EFXMenuItem mainMenu;
	private EFXMenuItem recentWindows;
	private EFXMenuItem favoriteWindows;

	/**
	 * Keys of the form id~argsText; isFavoriteItem tests against them, and buildFavorites and
	 * changeFavorites keep them current.
	 */
	private ArrayList<String> favorites;

	/**
	 * Pane currently shown; it is replaced on each getMainMenuPane call and is the target of
	 * accelerator keys.
	 */
	private EFXMenu activeMenu;
	/**
	 * Maps name~id~argsText to a built item while the constructor runs, and is null afterwards
	 * except inside getCache.
	 */
	private volatile HashMap<String, EFXMenuItem> cache;
	/**
	 * Holds only the cached items whose id starts with "*", keyed the same way as cache;
	 * buildFavorites uses it to resolve eterm favorites.
	 */
	private volatile HashMap<String, EFXMenuItem> etermCache;
	private EclipseFXMenuClickListener listener;
	private String activeID;
	private String savedID;
	/**
	 * Stack of ids from the root down to the menu being built; getMenu skips any child already on
	 * it, which stops menus that include each other.
	 */
	private ArrayList<String> path;
	/**
	 * Menu definitions from logon field 5; after the constructor removes attribute 1, each
	 * attribute holds a menu id followed by its entries.
	 */
	private EDynArray allMenus;

	protected final static Logger LOGGER = Logger.getLogger(EclipseMainMenuManager.class);

	public EclipseMainMenuManager(EclipseFXMenuClickListener listener)
	{
		this.listener = listener;
		EDynArray blueList = InitialLogOnData.getInstance().getField(14);
		this.useFavoritesMenuAsDefault = UserPreferences.getBooleanField(UserPreferences.FAVORITES_MENU_DFLT);

		if (savedID == null) { savedID = ""; }

		allMenus = InitialLogOnData.getInstance().getField(5);

		mainMenu = new EFXMenuItem("$$ROOT$$", "Main Menu", -1, null, true, listener, this);
		recentWindows = new EFXMenuItem("$$RECENT$$", "Recent Windows", -1, mainMenu, true, listener, this);
		favoriteWindows = new EFXMenuItem("$$FAVORITE$$", "My Favorites", -1, mainMenu, true, listener, this);
		favorites = new ArrayList<String>();
        cache = new HashMap<String, EFXMenuItem>();
		etermCache = new HashMap<String, EFXMenuItem>();

		// locate returns a position greater than 0 only when the user ID is present in attribute 1
		// of the list.
		if (blueList.locate(EclipseSession.getUserID(), 1) > 0)
		{ blueUser = true; }

		// Removing attribute 1 takes the root menu out, so only submenu definitions remain for
		// getMenu to search.
		EDynArray rootMenu = allMenus.remove(1);

		can_change_printer = allMenus.find("com.obnedor.ChangePrinterAction") != null;
		can_change_location = allMenus.find("com.obnedor.ChangeLocationAction") != null;

		path = new ArrayList<String>();

		// Each value of attribute 1 is one root entry, with name, id, accelerator and parameters
		// held in subvalues 1 to 4.
		for(int vm = 1; vm <= rootMenu.dcount(1); vm++)
		{
			String name = rootMenu.toString(1, vm, 1); //Menu Display Name
			String id = rootMenu.toString(1, vm, 2); //Menu ACTION/ID
			int accelerator = rootMenu.toInt(1, vm, 3); //Menu Accelerator
			EDynArray params = rootMenu.raise(1, vm, 4, 1); //Menu Parameters

			// The id is pushed before the recursive build and popped after it, so path always
			// mirrors the current branch.
			path.add(id);

			mainMenu.addSubMenu(getMenu(mainMenu, id, name, accelerator, params));

			path.remove(id);
		}

		// These two steps read the cache, so they must run after the tree is built and before the
		// cache is dropped.
		buildFavorites();
		mainMenu.addSubMenu(favoriteWindows);
		buildRecent();
		mainMenu.addSubMenu(recentWindows);
		refreshRecent();

		cache.clear();
		cache = null;
	}

	public void dispose()
    {
		for (EFXMenuItem menuItem : mainMenu.getSubMenu())         
		{
			menuItem.disposeMenuItem();
			menuItem = null;
		}
		this.activeMenu = null;
		this.mainMenu = null;
	}

	public EFXMenuItem getMenu(EFXMenuItem parent, String id, String name, int accelerator, EDynArray args)
	{ return getMenu(parent, id, name, accelerator, args, false); }

	/**
	 * Returns the cached item for name~id~argsText unless skip_cache is set. A cache hit hands
	 * back the same instance, so a submenu listed under two parents is built only once and keeps
	 * the parent it was first built with. MENU- ids become submenus and return null when they end
	 * up with no children; any other id becomes an action item. Any exception is logged and yields
	 * an uncached "Menu Item Not Loaded" placeholder.
	 */
	public EFXMenuItem getMenu(EFXMenuItem parent, String id, String name, int accelerator, EDynArray args, boolean skip_cache)
	{
		try
		{
			// For example, name Orders, id X and args text A give the key Orders~X~A.
			String cache_id = name + "~" + id + "~" + args.toString();

			if (!skip_cache)
			{
				EFXMenuItem menu = cache.get(cache_id);

				if (menu != null)
				{ return menu; }
			}

			EFXMenuItem menu = new EFXMenuItem(id, name, accelerator, parent, true, listener, this);

			// For example, id MENU-SALES looks for the attribute whose first value is SALES; the
			// attribute is found by scanning from 1 and stopping at the first match.
			if (id.startsWith("MENU-"))
			{
				int am = 1;
				boolean loadMenu = false;
				
				while(am <= allMenus.dcount())
				{
					String activeMenuID = allMenus.toString(am, 1);
					String subMenuID = id.substring(5, id.length());

					// MENU-&& selects the per-user menu, whose id in the data is the user ID
					// wrapped in ampersands.
					if (activeMenuID.equals("&" + EclipseSession.getUserID() + "&") && subMenuID.equals("&&"))
					{ loadMenu = true; }
					else if (activeMenuID.equals(subMenuID))
					{ loadMenu = true; }
					
					if (!loadMenu)
					{
						am++;
						continue;
					}
					
					// Value 1 is the menu's own id, so entries start at value 2.
					for(int vm = 2; vm <= allMenus.dcount(am); vm++)
					{
						String sub_name = allMenus.toString(am, vm, 1);
						String sub_id = allMenus.toString(am, vm, 2);
						int sub_accelerator = allMenus.toInt(am, vm, 3);
						EDynArray sub_params = allMenus.raise(am, vm, 4, 1);

						if (sub_name.trim().isEmpty() || sub_id.trim().isEmpty())
						{ continue; }

						if (path.contains(sub_id))
						{ 
							String menu_error = "Menu \"" + sub_name + " (" + sub_id + ")\" already loaded! Will not be loaded again to avoid infinite menu loop.\n" +
							                    "MENU PATH:";
							
							for (String one : path)
							{
								menu_error += "   " + one;
							}
		
							LOGGER.warn(menu_error);
							continue; 
						}
						else
						{
							path.add(sub_id);

							EFXMenuItem menuTmp = getMenu(menu, sub_id, sub_name, sub_accelerator, sub_params, skip_cache);

							if (menuTmp != null)
							{ menu.addSubMenu(menuTmp); }

							path.remove(sub_id);
						}
					}				
					// Only the first matching definition is loaded; if none matches, the loop ends
					// with no children.
					break;
				}			
				// Empty submenus are dropped; getMainMenuPane skips null children when it builds a
				// pane.
				if (menu.getSubMenuCount() <= 0)
				{ return null; }
			}
			else
			{
				menu.setAction(id, args);
				
				// Eterm marks are set only for users found in the logon list read from field 14.
				if (blueUser && id.startsWith("*"))
				{ menu.setEtermIndicator(); }

				if (isFavoriteItem(id, args.toString()))
				{ menu.setFavorite(true); }
			}

			// Items built with skip_cache set are neither read from nor written to the caches, so
			// recent and favorite copies never replace the main-tree entries.
			if (!skip_cache)
			{
				if (id.startsWith("*"))
				{ etermCache.put(cache_id, menu); }

				cache.put(cache_id, menu);
			}
			return menu;
		}
		catch (Exception ex)
		{
			LOGGER.error("Error Building Main Menus!", ex);
			return new EFXMenuItem("ERROR", "Menu Item Not Loaded", 0, parent, true, (EclipseFXMenuClickListener[])null);
		}
	}

	/**
	 * Matches only when the id and the exact args text were recorded together.
	 */
	public boolean isFavoriteItem(String className, String args)
	{
		return favorites.contains(className + "~" + args);
	}

	private void buildRecent()
	{
		// Each attribute of the stored preference holds class, name and args in values 1 to 3.
		EDynArray recent = new EDynArray(Tools.raise(UserPreferences.getField(UserPreferences.RECENTLY_USED_SCREENS), 2));
 
		for(int attb = 1; attb <= recent.dcount(); attb++)
		{
			String className = recent.toString(attb, 1);
			String name = recent.toString(attb, 2);
			EDynArray args = recent.get(attb, 3);

			String cache_id = name + "~" + className + "~" + args.toString();

			// Only windows still reachable in this user's menu tree are restored to Recent
			// Windows.
			if (cache.containsKey(cache_id))
			{ recentWindows.addSubMenu(getMenu(recentWindows, className, name, 0, args, true)); }
		}
		// The clear entry always goes last, so the branch always has at least one child.
		addClearRecentWindows();
	}

	private void addClearRecentWindows()
	{ recentWindows.addSubMenu(getMenu(recentWindows, "$$CLEAR.RECENT$$", "Clear Recent Windows", 0, new EDynArray(), true)); }

	public void buildFavorites()
	{
		// Rows use the same class, name and args layout as the recent list and are kept only if
		// still in the menu tree.
		EDynArray favoritesArray = new EDynArray(Tools.raise(UserPreferences.getField(UserPreferences.FAVORITE_SCREENS), 2));

		for(int attb = 1; attb <= favoritesArray.dcount(); attb++)
		{
			String className = favoritesArray.toString(attb, 1);
			String name = favoritesArray.toString(attb, 2);
			String args = favoritesArray.toString(attb, 3);

			String cache_id = name + "~" + className + "~" + args.toString();

			// For an eterm item the key has the form name~*args~ with an empty args part; when
			// such a key is in etermCache, it is used instead of the normal one.
			if (etermCache.containsKey(name + "~*" + args + "~"))
			{ cache_id = name + "~*" + args + "~"; }

			if (cache.containsKey(cache_id))
			{
				EFXMenuItem favoriteItem = getMenu(recentWindows, className, name, 0, favoritesArray.get(attb, 3), true);			

				if (blueUser && favoriteItem.willLaunchEterm())
				{ favoriteItem.setEtermIndicator(); }

				favoriteItem.setButtonType(EFXMenuItem.ButtonType.Favorite);
				favoriteWindows.addSubMenu(favoriteItem);
				// Recorded so getMenu and isFavoriteItem mark the same item as a favorite.
				favorites.add(className + "~" + args);
			}    
		}
	}

	public void checkForWindowInRecent(ContentPane screen)
	{
		if(screen == null) return;

		String className = screen.getClass().getName();
		String formattedConstructorArguments = WidgetTools.formatConstructorArguments(screen.getMenuConstructorParameters());

		// The lookup runs on a fresh snapshot, and the window is added to Recent only if it is
		// reachable from the main menu.
		EFXMenuItem mainMenuItem = this.getMenuItemIfWindowExistsInMainMenu(className, formattedConstructorArguments);

		if (mainMenuItem != null)
		{
			String menuText = mainMenuItem.getMenuText();
			this.checkForWindowInRecentImpl(className, menuText, new EDynArray(formattedConstructorArguments));
		}
	}

	private void checkForWindowInRecentImpl(String action, String text, EDynArray args)
	{
		// The reorder runs through the FX UI thread helper because it rebuilds menu nodes.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				boolean first_pass = true;
				ArrayList<EFXMenuItem> items = new ArrayList<EFXMenuItem>();
				for (EFXMenuItem item : recentWindows.getSubMenu())
				{
					// Only the first entry is checked, so a window already at the top leaves the
					// list untouched.
					if (first_pass)
					{
						if (item.getMenuID().equals(action)) { return null; }
					}
					first_pass = false;
					
					// Every current entry is copied before the branch is cleared and rebuilt from
					// the copies.
					items.add(item.clone());
				}
				recentWindows.clear();
	
				// Walks backwards so removals do not shift entries still to be checked; entries
				// match on id alone, whatever their args.
				for (int index = items.size() - 1 ; index >= 0 ; index--)
				{
					if (items.get(index).getMenuID().equals(action))
					{ items.remove(index); }
				}
	 
				items.add(0, getMenu(recentWindows, action, text, 0, args, true));
	
				// Removing index 10 repeatedly keeps the last entry, which is the clear item: with
				// 12 entries, index 10 goes and 10 windows plus the clear entry remain.
				while (items.size() > 11)
				{ items.remove(10); }
	
				for (int index = 0; index < items.size(); index++)
				{ recentWindows.addSubMenu(items.get(index)); }

				// Re-sets the displayed menu when Recent is open so the view shows the new order.
				if (EclipseMainWindowFX.getInstance().getActiveMenuID().equals("$$RECENT$$"))
				{ EclipseMainWindowFX.getInstance().setMainMenu(recentWindows); }

				refreshRecent();
				return null;
			} 
		}); 
	}

	public void saveRecent() 
	{
		EDynArray recentItems = new EDynArray();

		int attb = 1;
		for(EFXMenuItem item : recentWindows.getSubMenu())
		{
			// The clear entry and submenus are left out; rows are numbered from 1 without gaps.
			if(item.getMenuID().equals("$$CLEAR.RECENT$$") || item.isSubMenu())
			{ continue; }

			recentItems.set(attb, 1, item.getWindow());
			recentItems.set(attb, 2, item.getMenuText());
			recentItems.set(attb, 3, item.getParameters());
			attb++;
		}
		// Lowering at level 2 gives the layout that buildRecent raises at level 2 when it reads
		// the list back.
		UserPreferences.setField(UserPreferences.RECENTLY_USED_SCREENS, Tools.lower(recentItems, 2));
	}

	private void checkForWindowInFavoritesImpl(boolean doAdd, String action, String text, EDynArray args) 
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				EDynArray runnableArgs = args;

				// A null args becomes an empty array so the text comparisons below never
				// dereference null.
				if(runnableArgs == null)
				{ runnableArgs = new EDynArray(); }

				ArrayList<EFXMenuItem> menus = favoriteWindows.getSubMenu();

				if(doAdd)
				{
					// An item with the same id and args text already in favorites makes the add a
					// no-op.
					for (EFXMenuItem item : menus)
					{
						if (item.getMenuID().equals(action) && item.getParameters().toString().equals(runnableArgs.toString()))
						{ return null; }
					}
					
					EFXMenuItem item = null;

					item = getMenu(favoriteWindows, action, text, 0, runnableArgs, true);
	
					if (item != null)
					{ favoriteWindows.addSubMenu(item); }
				}
				else
				{
					// Walks backwards so removeSubMenu does not shift entries still to be checked.
					for (int index = menus.size() - 1 ; index >= 0 ; index--)
					{
						EFXMenuItem item = menus.get(index);
	
						if (item.getMenuID().equals(action) && item.getParameters().toString().equals(runnableArgs.toString()))
						{ favoriteWindows.removeSubMenu(item); }
					}
	
					// Clears the star on every main-tree copy of the item, found through a fresh
					// cache snapshot.
					Iterator it = getCache().entrySet().iterator();
	
					while (it.hasNext())
					{
						Map.Entry pairs = (Map.Entry)it.next();

						EFXMenuItem item = (EFXMenuItem)pairs.getValue();

						if (item.getMenuID().equals(action) && item.getParameters().toString().equals(runnableArgs.toString()))
						{ item.setFavorite(false); }
					}
				}
				
				favoriteWindows.setButtonType(ButtonType.Standard);

				if (EclipseMainWindowFX.getInstance().getActiveMenuID().equals("$$FAVORITE$$"))
				{
					// With favorites open and now empty, falls back to the main menu; otherwise
					// redraws the favorites pane.
					if(favoriteWindows.getSubMenuCount() < 1)
					{ EclipseMainWindowFX.getInstance().setMainMenu(mainMenu); }
					else
					{ EclipseMainWindowFX.getInstance().setMainMenu(favoriteWindows); }
				}
				return null; 
			} 
		}); 
	}

	public void saveFavorites()
	{
		EDynArray favoritesArray = new EDynArray();

		int attb = 1;
		for (EFXMenuItem item : favoriteWindows.getSubMenu())
		{
			if (item.isSubMenu())
			{ continue; }

			favoritesArray.set(attb, 1, item.getWindow()); 
			favoritesArray.set(attb, 2, item.getMenuText());
			favoritesArray.set(attb, 3, item.getParameters());
			attb++;
		}
		UserPreferences.setField(UserPreferences.FAVORITE_SCREENS, Tools.lower(favoritesArray, 2));
	}

	private void refreshRecent()
	{
		if (recentWindows.getSubMenuCount() > 1)
		{ recentWindows.setVisible(true); }		
		else{ recentWindows.setVisible(false); }

	}

	public EFXMenuItem getMenuItemIfWindowExistsInMainMenu(String windowClass, String args)
	{
		String cache_id = windowClass + "~" + args;
		return getCache().get(cache_id);
	}

	public EFXMenuItem getMainMenu()
	{ return mainMenu; }

	public EFXMenuItem getMyFavoritesMenu()
	{ return favoriteWindows; }

	public boolean isUsingFavoritesAsDefault()
	{ return this.useFavoritesMenuAsDefault; }

	public boolean canChangePrinter()
	{ return can_change_printer; }

	public boolean canChangeLocation()
	{ return can_change_location; }

	public EFXMenu getMainMenuPane(EFXMenuItem menuItem)
	{
		menuItem.constructUIComponents();
		// Releases the UI nodes of the previous pane's items before the new pane takes over.
		if (activeMenu != null)
		{
			for (int idx = 0; idx < activeMenu.getMenuCount(); idx++)
			{ activeMenu.getMenuItems().get(idx).disposeUIComponents(); }
		}

		activeID = menuItem.getMenuID();
		activeMenu = new EFXMenu(menuItem.getMenuID(), menuItem.getMenuText(), true);
		ArrayList<EFXMenuItem> subMenus = menuItem.getSubMenu();
		// Only an empty My Favorites shows the hint; other empty menus get an empty pane.
		if (subMenus.size() == 0 && menuItem.isMyFavoritesMenu())
		{ activeMenu.setEmptyMessage("You do not currently have any favorites defined. To add a favorite, right-click on a menu item." +
		                             " Note that submenu items cannot be added as favorites."); }
		else
		{
			for (EFXMenuItem subMenu : subMenus)
			{
				if(subMenu == null) { continue; }
	
				subMenu.constructUIComponents();
				subMenu.setButtonType(ButtonType.Standard);
				activeMenu.addMenu(subMenu);
			}
		}
		menuItem.setButtonType(ButtonType.Header);
		activeMenu.addMenuToTop(menuItem);
		// Breadcrumbs are added above the header, so the header ends up just below its ancestors.
		addBreadCrumbs(activeMenu, menuItem);
		activeMenu.setReturnBreadcrumbItem();
		activeMenu.setMnemonicsActive(acceleratorsActive);

		return activeMenu;
	}

	public String getActiveMenuID()
	{ return activeID; }

    private void addBreadCrumbs(EFXMenu menuPane, EFXMenuItem menuItem)
    {
    	// Climbs one parent per call, adding each above the last. For item C under B under the
    	// main menu, the top order becomes My Favorites, Main Menu, B, then C.
    	EFXMenuItem parent = menuItem.getParentMenu();

    	if(parent == null)
    	{
    		// At the root, the favorites crumb is added unless the pane is the main menu or
    		// favorites itself.
    		if(!menuPane.getMenuID().equals("$$ROOT$$") && !menuPane.getMenuID().equals("$$FAVORITE$$"))
    		{
    			favoriteWindows.setButtonType(ButtonType.BreadCrumb);
				menuPane.addMenuToTop(favoriteWindows);
    		}
    		return;
    	}
    	parent.setButtonType(ButtonType.BreadCrumb);
    	menuPane.addMenuToTop(parent);

    	addBreadCrumbs(menuPane, parent);
    }

    /**
     * Rebuilds the map from the current main tree on every call and returns a separate copy,
     * leaving the field null again; synchronized so concurrent callers do not share the rebuild.
     */
    public synchronized HashMap<String, EFXMenuItem> getCache()
	{
		final HashMap<String, EFXMenuItem> tempCache;
		tempCache = new HashMap<String, EFXMenuItem>();
		cache = new HashMap<String, EFXMenuItem>();
		addMenuItemsToCache(mainMenu);

		Map tmp = new HashMap<String, EFXMenuItem>(cache);
		tempCache.putAll(tmp);
		cache.clear();
		cache = null;
		tmp.clear();
		tmp = null;

		return tempCache;
	}

	private void addMenuItemsToCache(EFXMenuItem menuItem)
	{
		String cache_id = menuItem.getCacheID();

		// A key already seen stops the walk, so a branch reached twice is visited only once.
		if (cache.containsKey(cache_id))
		{ return; }

		cache.put(cache_id, menuItem);

		for (int idx = 0; idx < menuItem.getSubMenuCount(); idx++)
		{
			EFXMenuItem item = menuItem.getSubMenu().get(idx);
			addMenuItemsToCache(item);
		}
	}

	public void setAcceleratorsDisabled(boolean disabled)
	{
		acceleratorsDisabled = disabled;

		// Disabling also switches accelerators off so no pane keeps mnemonics shown.
		if (disabled)
		{ setAcceleratorsActive(false); }
	}

	public boolean isAcceleratorsDisabled()
	{ return acceleratorsDisabled; }

	public void toggleAcceleratorsActive()
	{
		if (acceleratorsDisabled)
		{ return; }

		setAcceleratorsActive(!acceleratorsActive);
	}

	public void setAcceleratorsActive(boolean active)
	{
		// An unchanged value returns early, so context menus are hidden only on a real change.
		if (acceleratorsActive == active) { return; }

		EclipseMainWindowFX.getInstance().hideAllContextMenus();

        // The flag is stored even with no active pane, so the next getMainMenuPane applies it.
        acceleratorsActive = active;

        if (activeMenu == null) { return; }

		// The global search field is disabled while accelerators are active.
		EclipseMainWindowFX.getInstance().setEnableGlobalSearchField(!active);
		activeMenu.setMnemonicsActive(acceleratorsActive);
	}

	public void activateMenuItem(KeyCode keyCode)
	{
		if (activeMenu == null)
		{ return; }

		activeMenu.activateMenuItem(keyCode);
	}

	public void handleKeyboardNavigation(KeyCode keyCode)
	{
		if (activeMenu == null)
		{ return; }

		activeMenu.handleKeyboardNavigation(keyCode);
	}

	@Override
	public void launchMenu(EFXMenuItem menuItem)
	{ }

	@Override
	public void launchAction(EFXMenuItem menuItem)
	{
		// Clearing leaves only the clear entry, after which the main menu is fired.
		if (menuItem.getMenuID().equals("$$CLEAR.RECENT$$"))
		{
			recentWindows.clear();
			addClearRecentWindows();
			mainMenu.fire();
		}
		else
		{
			// Launching an item turns accelerators off, then moves the item to the top of Recent.
			setAcceleratorsActive(false);

			String action = menuItem.getMenuID();
			String text = menuItem.getMenuText();
			EDynArray args = menuItem.getParameters();

			checkForWindowInRecentImpl(action, text, args);
		}
		refreshRecent();
	}

	@Override
	public void changeFavorites(EFXMenuItem menuItem)
	{
		// Flips the star; the new state decides whether the key is added and the item is put into
		// favorites or removed from them.
		boolean favorite = !menuItem.isFavorite();
		menuItem.setFavorite(favorite);

		String action = menuItem.getMenuID();
		String text = menuItem.getMenuText();
		EDynArray args = menuItem.getParameters();

		// The key is built as id~argsText, the same form isFavoriteItem checks.
		if (favorite)
		{ favorites.add(action + "~" + args.toString()); }
		else
		{ favorites.remove(action + "~" + args.toString()); }

		checkForWindowInFavoritesImpl(favorite, action, text, args);
	}

	public void changeMenuHeight(ButtonHeight height)
	{
        // A null height means follow the terminal setting, stored below as an empty preference
        // value.
        boolean use_terminal = height == null;
        
        if (use_terminal)
        { height = ButtonHeight.getButtonHeight(TTYData.getField(TTYData.BUTTON_HEIGHT)); }

        Iterator it = getCache().entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry pairs = (Map.Entry)it.next();

            EFXMenuItem item = (EFXMenuItem)pairs.getValue();
            item.setButtonHeight(height);
        }

        mainMenu.setButtonHeight(height);
        recentWindows.setButtonHeight(height);
        favoriteWindows.setButtonHeight(height);

        // The three fixed menus and their direct children are also set directly.
        if (recentWindows.getSubMenuCount() > 0)
        {
            for (EFXMenuItem item : recentWindows.getSubMenu())
            { item.setButtonHeight(height); }
        }

        if (favoriteWindows.getSubMenuCount() > 0)
        {
            for (EFXMenuItem item : favoriteWindows.getSubMenu())
            { item.setButtonHeight(height); }
        }

		// An empty value records that the height follows the terminal rather than a chosen height.
		UserPreferences.setField(UserPreferences.SOLAR_BUTTON_HEIGHT, use_terminal ? "" : height.toString());
	}

	@Override
	public void handleMainWindowKeyPressEvent(KeyEvent evt)
	{
		// Any key other than a lone Alt or AltGr, or any key with the shortcut modifier, is
		// handled here; a lone Alt or AltGr toggles accelerators.
		if (!((evt.getCode().equals(KeyCode.ALT)) || (evt.getCode().equals(KeyCode.ALT_GRAPH))) || evt.isShortcutDown())
		{
			if (this.acceleratorsActive)
			{
				KeyCode code = evt.getCode();
				// Enter counts as a whitespace key in JavaFX, so it falls through to navigation
				// rather than acting as an accelerator.
				boolean isValidAccelerator = !code.isArrowKey() && !code.isFunctionKey() && !code.isMediaKey() && !code.isModifierKey() && !code.isNavigationKey() && !code.isWhitespaceKey() && !evt.isShortcutDown();

				// F2 is a function key and would otherwise be rejected, so it and Escape are
				// allowed explicitly.
				isValidAccelerator = isValidAccelerator || code == KeyCode.ESCAPE || code == KeyCode.F2;

				if (isValidAccelerator)
				{ activateMenuItem(code); }

				else if (code.isArrowKey() || code.getName().equals(KeyCode.ENTER.getName()))
				{ handleKeyboardNavigation(code); }

				// While accelerators are active, every key handled here is consumed, even one that
				// matched nothing.
				evt.consume();
			}
		}
		else
		{
			toggleAcceleratorsActive();
			evt.consume();
		}
	}
}
