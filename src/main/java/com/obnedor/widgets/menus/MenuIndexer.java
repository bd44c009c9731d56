/*
 * Builds a searchable index of menu items, keyed by full menu path text such as "File > Open". The
 * constructor indexes once. With no ContentPane it reads the JavaFX main window's menu cache, if
 * that window exists; otherwise it walks the Swing menu bar of the pane's enclosing JFrame or
 * JDialog, recursing into submenus. Each path is mapped in menuTable to the component whose action
 * it runs, and is listed in menuData for the search widgets; in the Swing walk, noEtermMenuData
 * lists the same paths minus items that launch com.obnedor.EtermProgram. The lookup methods only
 * read this state afterwards.
 */
package com.obnedor.widgets.menus;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseMenuItem;
import com.obnedor.MainMenuBar;
import com.obnedor.Tools;
import com.obnedor.fx.EFXMenuItem;
import com.obnedor.fx.EclipseMainWindowFX;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MenuIndexer {

	protected ContentPane content;
	/**
	 * Keys are full menu paths; a later item with the same path replaces the earlier component.
	 */
	protected Hashtable<String,Component> menuTable;
	protected EDynArray menuData;
	protected EDynArray noEtermMenuData;
	
	public static final String MENU_SEPARATOR = " > ";
	
	/**
	 * Constructor with a ContentPane.  This will let the indexer index
	 * the menu items based on a component.
	 * 
	 * @param content
	 */
	public MenuIndexer(ContentPane content) {
		menuTable = new Hashtable<String,Component>();
		menuData = new EDynArray();
		noEtermMenuData = new EDynArray();
		
		this.content = content;
		// Indexing runs only here, so menus added, or items enabled, later are not seen until a
		// new indexer is built.
		indexMenus();
	}
	
	/**
	 * Returns the values that match a search term.  The search term can match a value
	 * if it is contained anywhere in the value.  Return value is like this:
	 * 
	 * 1: matched value
	 * 2: matched value's parent menu path
	 * 
	 * @param value
	 */
	public EDynArray getMatchedValues(String value) {
		EDynArray ret = new EDynArray();

		int ct = menuData.dcount(1);
		
		// A whole-phrase match is tried first. Until a phrase hit has been collected, each
		// space-separated word is then tested alone, and every word must appear somewhere in the
		// path.
		String predicate = value.toUpperCase();
		// value must be non-null. Splitting on single spaces turns repeated spaces into empty
		// words, and an empty word is found at index 0 of any path, so it never rules an entry
		// out.
		String[] splitter = predicate.split(" ");
		boolean phraseHit = false;
		
		for( int i=1; i<=ct; i++ ) {
			String t = menuData.toString(1,i);
			String tCompare = t.toUpperCase();
			
			String[] s = t.split(MENU_SEPARATOR);
			String id = t;
			String display = t;
			// The last segment becomes the id, and the length passed to Tools.subString is the
			// path length minus the id and one separator: for "File > Open" that is 11 - (4 + 3) =
			// 4, the length of "File".
			if( s.length > 0 ) {
				id = s[s.length-1];
				display = Tools.subString(1,t.length()-(id.length()+MENU_SEPARATOR.length()),t);
			}
			// The phrase test is case-insensitive and covers the whole path, not just the item
			// text. Searching "open rec" over "File > Open" then "File > Open Recent": the first
			// has no "REC" at all and is skipped, while the second contains "OPEN REC" and is
			// added here, setting phraseHit.
			if( tCompare.indexOf(predicate) >= 0 ) {
				phraseHit = true;
				// While ret is still empty the first hit is written with set at position 1; later
				// phrase hits are inserted after the current last entry, with the id in subvalue 1
				// and the parent path in subvalue 2.
				if( !ret.toString().equals("") ) {
					int idex = ret.dcount(1)+1;
					ret.insert(1, idex, 1, id);
					ret.insert(1, idex, 2, display);
				}
				else {
					ret.set(1, 1, 1, id);
					ret.set(1, 1, 2, display);
				}
			}

			// Word-by-word matching runs until the first phrase hit, which switches it off for the
			// remaining entries.
			if( !phraseHit ) {
				boolean found = true;
				for( int j=0; j<splitter.length; j++ ) {
					if( tCompare.indexOf(splitter[j]) < 0 ) {
						found = false;
					}
				}
				
				if( found ) {
					int idex = ret.dcount(1)+1;
					ret.set(1, idex, 1, id);
					ret.set(1, idex, 2, display);
				}
			}
		}
		
		return ret;
	}

	/**
	 * Gets the component for a menu value.
	 * 
	 * @param value
	 * @return
	 */
	public Component getComponentForMenu(String value) {
		// The argument must be a path exactly as indexed; an unknown path gives null, and a null
		// argument makes Hashtable throw NullPointerException.
		return menuTable.get(value);
	}
	
	/**
	 * Gets the EDynArray representation of the menu items.
	 * 
	 * @return
	 */
	public EDynArray getMenuData() { return menuData; }
	/**
	 * In the JavaFX branch this is given menuData's value, so no EtermProgram filtering applies
	 * there.
	 */
	public EDynArray getNoEtermMenuData() { return noEtermMenuData; }
	
	public boolean containMenuWithScreenClass(String screenClass) {
		return containMenuWithScreenClass(screenClass,true);
	}
	
	public boolean containMenuWithScreenClass(String screenClass, boolean excludeRecentScreens) {
		Collection<Component> c = menuTable.values();
    	Iterator<Component> iter = c.iterator();
    	
    	while( iter.hasNext() ) {
    		Object o = iter.next();
    		if( o instanceof EclipseMenuItem && ((EclipseMenuItem)o).getActionClassName().equals(screenClass) ) {
    			if (!excludeRecentScreens || !((EclipseMenuItem)o).isRecentScreensMenu()) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
	}

	/**
	 * Returns the first match in Hashtable iteration order, which is unspecified, so with several
	 * matches the one returned is arbitrary. A null constructorArguments accepts any arguments;
	 * otherwise getClassArgs().toString() must equal it exactly. Returns null if nothing matches.
	 */
	public EclipseMenuItem getMenuWithScreenClass(String screenClass, String constructorArguments, boolean excludeRecentScreenMenus) {
		Collection<Component> c = menuTable.values();
    	Iterator<Component> iter = c.iterator();
    	
    	while( iter.hasNext() ) {
    		Component o = iter.next();
    		if( o instanceof EclipseMenuItem && ((EclipseMenuItem)o).getActionClassName().equals(screenClass) ) {
    			if ((constructorArguments == null || ((EclipseMenuItem)o).getClassArgs().toString().equals(constructorArguments)) && (!excludeRecentScreenMenus || !((EclipseMenuItem)o).isRecentScreensMenu())) {
    				return (EclipseMenuItem) o;
    			}
    		}
    	}
    	
    	return null;
	}

	@SuppressWarnings("unchecked")
	private void indexMenus() {
		JMenuBar menuBar = null;
		// With no pane, the index is built only if the JavaFX main window has been created;
		// otherwise all three collections stay empty.
		if( content == null ) {
			if( EclipseMainWindowFX.hasBeenInstantiated() ) {
				HashMap<String, EFXMenuItem> mainMenuMap = EclipseMainWindowFX.getInstance().getMenuManager().getCache();
				ArrayList<String> menuArray = new ArrayList<String>();
				for( EFXMenuItem menu : mainMenuMap.values() ) {
					if (menu.isSubMenu() || menu.getMenuID() == null || menu.getMenuID().startsWith("*")) {
						continue;
					}
					String menuPath = "";
					if (menu.getMenuText().equals("User Defined Queue")) {
						menuPath = "Tools > User Defined Queues > User Defined Queue";
					} else {
						boolean ok = false;
						ArrayList<String> menuItems = new ArrayList<String>();
						EFXMenuItem tempMenu = menu.getParentMenu();
						// Parents are prepended while climbing, stopping at a missing parent or at
						// the root titled "Main Menu", so Open under File under Main Menu becomes
						// "File > Open".
						while (ok == false) {
							if (tempMenu == null || tempMenu.getMenuText().equals("Main Menu")) {
								ok = true;
							} else {
								menuItems.add(0, tempMenu.getMenuText());
								tempMenu = tempMenu.getParentMenu();
							}
						}
						String s = "";
						for (String menuItem : menuItems) {
							s += menuItem + MENU_SEPARATOR;
						}
						menuPath = s + menu.getMenuText();
					}
					menuArray.add(menuPath);
					EclipseMenuItem eMenu = new EclipseMenuItem(menu.getMenuText(), menu.getMenuID(), menu.getParameters());
					menuTable.put(menuPath, eMenu);
				}
				// Paths are sorted ignoring case before they are stored, so this branch lists them
				// alphabetically; the Swing walk keeps menu order.
				menuArray.sort((s1, s2) -> s1.compareToIgnoreCase(s2));
				menuArray.forEach(s1 -> menuData.set(1, -1, s1));
				noEtermMenuData.setValue(menuData);
			}
		} else {
			EclipseFrame ef = content.getParentFrame();
			if( ef == null ) {
				return;
			}
			
			Container cParent = ef.getActualContainer();
			if( cParent == null ) {
				return;
			}
			
			if( cParent instanceof JDialog ) {
				menuBar = ((JDialog)cParent).getJMenuBar();
			}
			else if( cParent instanceof JFrame ) {
				menuBar = ((JFrame)cParent).getJMenuBar();
			}
		}
		
		if( menuBar != null ) {
			int ct = menuBar.getMenuCount();
			JMenu[] mainMenus = null;
			if( content == null ) {
				mainMenus = ((MainMenuBar)menuBar).getAllTopLevelMenus();
				ct = mainMenus.length;
			}
			
			for( int i=0; i<ct; i++) {
				JMenu menu = null;
				if( content == null ) {
					menu = mainMenus[i];
				}
				else {
					menu = menuBar.getMenu(i);
				}
				
				if( menu != null ) {
					indexMenu(menu);
				}
			}
		}
	}
	
	private void indexMenu(JMenu menu) {
		for( int j=0; j<menu.getMenuComponentCount(); j++ ) {
			Component comp = menu.getMenuComponent(j);
			if( comp != null ) {
				if( comp.isEnabled() && (comp instanceof EMenuItem || comp instanceof EclipseMenuItem) ) {
					//get the hierarchy for the top menu item
					String parentMenu = "";
					boolean ok = false;
					JMenu temp = menu;
					// The prefix is built by climbing from this menu through each JPopupMenu's
					// invoking JMenu until a parent is not a popup, such as the menu bar. For item
					// Open in submenu Recent of File this gives "File > ", and s becomes "File >
					// Recent > Open".
					while(!ok) {
						Container p = temp.getParent();
						if( p != null && p instanceof JPopupMenu ) {
							Component c = ((JPopupMenu)p).getInvoker();
							if( c instanceof JMenu ) {
								parentMenu = ((JMenu)c).getText() + MENU_SEPARATOR + parentMenu;
								temp = (JMenu)c;
							}
						}
						else {
							ok = true;
						}
					}
					
					String s = parentMenu + menu.getText() +
							   MENU_SEPARATOR + ((JMenuItem)comp).getText();
					
					boolean isEterm = false;
					if( comp instanceof EclipseMenuItem ) {
						EclipseMenuItem eitem = (EclipseMenuItem)comp;
						if( eitem.getActionClassName().equals("com.obnedor.EtermProgram") ) {
							isEterm = true;
						}
					}

					menuTable.put(s,comp);
					menuData.set(1, -1, s);
					// Items that run com.obnedor.EtermProgram are left out of noEtermMenuData
					// but kept in menuData.
					if (!isEterm)
						noEtermMenuData.set(1, -1, s);
				}
				else if( comp instanceof JMenu ) {
					indexMenu( (JMenu) comp );					
				}
			}
		}
	}
	
	public ContentPane getContentPane() { return content; }
	
}
