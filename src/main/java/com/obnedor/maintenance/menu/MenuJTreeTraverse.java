package com.obnedor.maintenance.menu;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.editions.SolarEdition;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Maintenance for MAIN MENU and sub-MENUs.
 * Recursively build the tree menu.  Complicated records with "~" representing
 * a line to do nothing and "MENU-xxx" representing a popup menu.
 */
public class MenuJTreeTraverse {

    // ----------  Constants and enum Types -------
    public enum JTreeType {COPY_FROM, COPY_TO};
    public enum TitleType {ETERM, SOLAR};
    // ----------  Private Members ----------------
    private HashMap<TreePath, MenuDetail> treePathDesc;
    private int pathPlacement = 0;
    private ArrayList<TreePath> treePathsArray;
    private ArrayList<MenuDetail> copyFromMenus;
    private ArrayList<MenuDetail> copyToMenus;
    private EDynArray mainMenuIds;
    private boolean buildMainIds;
    
    private int mainIdCt;

    // ----------  Constructors -------------------
    public MenuJTreeTraverse() {
            treePathDesc = new HashMap<TreePath, MenuDetail>();
            copyFromMenus = new ArrayList<MenuDetail>();
            copyToMenus = new ArrayList<MenuDetail>();
    }

    // ----------  Public Methods -----------------
    public void createArray(JTree tree) {
        treePathsArray = getPaths(tree, false);	//Now traverse the tree to create the array of nodes
    }

    /**
     * Once menu is built this has all of the main menu item ids.  Gives back
     * a dynamic array based on program id;
     * @return EDynArray
     */
    public EDynArray getMainMenuIds() {
        return mainMenuIds;
    }

    /**
     * This will build the tree based off of the main menu keys.
     * @param mainMenuId the first menu key to build for
     * @param menuTop the topmost node
     * @param menuStart the name of the starting menu
     * @param menuData the menu information to read from
     */
    public void createNodes(String mainMenuId, DefaultMutableTreeNode menuTop, String menuStart, EDynArray menuData, 
            JTreeType type, TitleType titleType) {
        if (type == JTreeType.COPY_FROM) {
            copyFromMenus = new ArrayList<MenuDetail>();
        } else {
            copyToMenus = new ArrayList<MenuDetail>();
        }
        // Main menu ids are collected only when the build starts from "MAIN"; position 1 holds
        // mainMenuId and each later sub-menu name fills the next position.
        if (menuStart.equals("MAIN")) {
            buildMainIds = true;
            mainMenuIds = new EDynArray();
            mainIdCt = 1;
        } else {
            buildMainIds = false;
        }
        DefaultMutableTreeNode menu = null; // Holds either main menu or a sub menu node
        menuTop.removeAllChildren();
        HashMap<String, EDynArray> menu_list = new HashMap<String, EDynArray>();
        EDynArray main_menu = menuData.get(1);
        if (buildMainIds) {
            mainMenuIds.set(1, mainIdCt, mainMenuId);
            mainIdCt++;
        }
        int ct = menuData.dcount();
        // Attribute 1 holds the main menu; every later attribute is a sub-menu record keyed by its
        // first value, and that key is deleted before the record is stored, so item positions line
        // up with the main menu layout.
        for (int i = 2; i <= ct; i++) {
            EDynArray menu_info = menuData.get(i);
            String menu_name = menu_info.toString(1, 1);
            menu_info.delete(1, 1);
            menu_list.put(menu_name, menu_info);
        }
        ct = main_menu.dcount(1);
        boolean isSubMenu = false;
        DefaultMutableTreeNode topParent = null;
        // The first pass looks for the first usable main menu item that is not a sub-menu. In the
        // copy-from tree it adds a "Sub Menu / <start>" node that the second pass hangs every item
        // under, and it stops looking after the first one.
        for (int i = 1; i <= ct; i++) {
            String root_menu_id = main_menu.toString(1,i,2);
            String item_name = main_menu.toString(1,i,1);
            // Check for menu with no item name
            if (item_name.startsWith("~")==false ) {
                // Check for sub menu item id
                if (root_menu_id.startsWith("MENU-") == false) {
                    if (type == JTreeType.COPY_FROM) {
                        // Append "Sub Menu" as first title for use in this cascading menu tree
                        menu = new DefaultMutableTreeNode("Sub Menu / " + menuStart);    
                        menuTop.add(menu);
                        topParent = menu;
                        // Register the top node so the find next/previous can locate it
                        MenuDetail menuInfo = new MenuDetail();
                        menuInfo.setTitleMenuName("Sub Menu / " + menuStart);
                        menuInfo.setEtermProgramName("MENU-" + menuStart);
                        menuInfo.setMenusChanged(false);
                        menuInfo.setEtermTitle("Sub Menu");
                        menuInfo.setEtermHotkey("");
                        menuInfo.setEtermPasser("");
                        menuInfo.setAuthProduct("");
                        menuInfo.setJavaTitle("");
                        menuInfo.setJavaHotkey("");
                        menuInfo.setJavaPackage("");
                        menuInfo.setJavaClass("");
                        menuInfo.setJavaPasser("");
                        menuInfo.setMenusChanged(false);
                        menuInfo.setShow(MenuDetail.ShowMenuIn.BOTH);
                        // If the edition disables this top node, isSubMenu stays false and the
                        // loop keeps going, so each later plain item still builds a node that is
                        // added to menuTop, and the last one ends up as topParent.
                        if (!SolarEdition.getInstance().isMainMenuItemDisabled(getValidScreenName(menuInfo))) {
                            addToMenus(menuInfo, type);
                            isSubMenu = true;
                            break;
                        }
                    }
                }
            }
        }
        
        for (int i = 1; i <= ct; i++) {
            String root_menu_id = main_menu.toString(1,i,2);
            String item_name = main_menu.toString(1,i,1);
            // Value 6 is the java title. When it is blank the solar-style title falls back to the
            // eterm item name.
            String solar_name = main_menu.toString(1,i,6);
            if (solar_name.trim().equals("")) {
                solar_name = item_name;
            }
            //Set the menu information into the TreePath for the find next determination**************************
            if (item_name.startsWith("~")==false ) {
                MenuDetail menuInfo = new MenuDetail();
                EDynArray root_menu_path;
                // Check for sub menu item id
                if (root_menu_id.startsWith("MENU-")) {
                    root_menu_path = new EDynArray(root_menu_id.substring(5));
                    if (titleType == TitleType.ETERM) {
                        menuInfo.setTitleMenuName(item_name + " / " + root_menu_id.substring(5));
                    } else {
                        menuInfo.setTitleMenuName(solar_name + " / " + root_menu_id.substring(5));
                    }
                    if (buildMainIds) {
                        mainMenuIds.set(1, mainIdCt, root_menu_path);
                        mainIdCt++;
                    }
                } else {
                    root_menu_path = new EDynArray();
                    if (titleType == TitleType.ETERM) {
                        menuInfo.setTitleMenuName(item_name + " / " + root_menu_id);
                    } else {
                        menuInfo.setTitleMenuName(solar_name + " / " + root_menu_id);
                    }
                }            
                menuInfo.setEtermTitle(main_menu.get(1, i, 1).toString());
                menuInfo.setEtermProgramName(main_menu.get(1, i, 2).toString());
                menuInfo.setEtermHotkey(main_menu.get(1, i, 3).toString());
                menuInfo.setEtermPasser(main_menu.get(1, i, 4).toString());
                menuInfo.setAuthProduct(main_menu.get(1, i, 5).toString());
                menuInfo.setJavaTitle(main_menu.get(1, i, 6).toString());
                menuInfo.setJavaHotkey(main_menu.get(1, i, 7).toString());
                menuInfo.setJavaPackage(main_menu.get(1, i, 8).toString());
                menuInfo.setJavaClass(main_menu.get(1, i, 9).toString());
                menuInfo.setJavaPasser(main_menu.get(1, i, 10).toString());
                menuInfo.setMenusChanged(false);
		if (menuInfo.getJavaTitle().trim().equals("")) {
			menuInfo.setJavaTitle(menuInfo.getEtermTitle());
			menuInfo.setJavaHotkey(menuInfo.getEtermHotkey());
		}                
                // Value 11, when present, has to name a ShowMenuIn constant in any case; valueOf
                // throws on anything else.
                if (!main_menu.get(1, i, 11).toString().equals("")) {
                    menuInfo.setShow(MenuDetail.ShowMenuIn.valueOf(
                            main_menu.get(1, i, 11).toString().toUpperCase()));
                }
                if (!SolarEdition.getInstance().isMainMenuItemDisabled(getValidScreenName(menuInfo))) {
                    menu = new DefaultMutableTreeNode(menuInfo.getTitleMenuName());
                    // Get the menu to add to the tree
                    int childNumber = addChildNode(menu, menuInfo, menu_list, root_menu_path, 
                            type, titleType);
                    // menu has just been assigned and cannot be null here, so every enabled
                    // top-level item is added even when addChildNode reports no children.
                    if (childNumber > 0 || menu != null) {
                        if (isSubMenu) {
                            topParent.add(menu);
                        } else {
                            menuTop.add(menu);
                        }
                        addToMenus(menuInfo, type);
                    }
                }
            }
        }
    }

    
    private int addChildNode(DefaultMutableTreeNode parent, MenuDetail menuInfo,
            HashMap<String, EDynArray> menu_list, EDynArray parent_menus, 
            JTreeType type, TitleType titleType) {
        boolean localUserMenu = false;
        boolean customMenu = false;
        DefaultMutableTreeNode retVal = null;
        // Only "MENU-" entries have children; any other entry gives a count of 0.
        if (!menuInfo.getEtermProgramName().startsWith("MENU-")) {
            return 0;
        } else {
            String ecl_menu = menuInfo.getEtermProgramName().substring(5).trim();	// Text after "MENU-"
            // "MENU-&&" stands for the signed-in user's local menu, whose record id is the user id
            // wrapped in "&", for example "&JSMITH&".
            if (ecl_menu.equals("&&")) {
                ecl_menu = "&" + EclipseSession.getUserID() + "&";	//UserId for local user menu file record id
            }
            // Get the dynamic array for this menu
            EDynArray menu_rec = menu_list.get(ecl_menu);
            // A menu id with no record in menu_list is treated as having no children.
            if (menu_rec == null) {
                return 0;
            }
            int childCount = 0;

            int item_ct = menu_rec.dcount(1);

            for (int i = 1; i <= item_ct; i++) {
                if (menu_rec.get(1, i, 1).toString().startsWith("~") == false) {
                    // Each item gets its own copy of the ancestor list, so names added while
                    // following one branch do not block the same menu from showing up under a
                    // sibling.
                    EDynArray current_parent_menus = new EDynArray(parent_menus);
                    MenuDetail menuRec = new MenuDetail();
                    menuRec.setEtermTitle(menu_rec.get(1, i, 1).toString());
                    menuRec.setEtermProgramName(menu_rec.get(1, i, 2).toString());
                    menuRec.setEtermHotkey(menu_rec.get(1, i, 3).toString());
                    menuRec.setEtermPasser(menu_rec.get(1, i, 4).toString());
                    menuRec.setAuthProduct(menu_rec.get(1, i, 5).toString());
                    menuRec.setJavaTitle(menu_rec.get(1, i, 6).toString());
                    menuRec.setJavaHotkey(menu_rec.get(1, i, 7).toString());
		if (menuRec.getJavaTitle().trim().equals("")) {
			menuRec.setJavaTitle(menuRec.getEtermTitle());
			menuRec.setJavaHotkey(menuRec.getEtermHotkey());
		}                    
                    menuRec.setJavaPackage(menu_rec.get(1, i, 8).toString());
                    menuRec.setJavaClass(menu_rec.get(1, i, 9).toString());
                    menuRec.setJavaPasser(menu_rec.get(1, i, 10).toString());
                    menuRec.setMenusChanged(false);
                    if (titleType == TitleType.ETERM) {
                        menuRec.setTitleMenuName(menuRec.getEtermTitle());
                    } else {
                        menuRec.setTitleMenuName(menuRec.getJavaTitle());
                    }
                    if (!menu_rec.get(1, i, 11).toString().equals("")) {
                        menuRec.setShow(MenuDetail.ShowMenuIn.valueOf(
                                menu_rec.get(1, i, 11).toString().toUpperCase()));
                    }
                    // only skip if this info is for the opposite user interface
                    if ( !(menuRec.getShow() == MenuDetail.ShowMenuIn.SOLAR && 
                            titleType == TitleType.ETERM) ) {
                        if ( !(menuRec.getShow() == MenuDetail.ShowMenuIn.ETERM && 
                                titleType == TitleType.SOLAR) ) {
                            // if the eterm program name or title is blank skip it for use in the eterm
                            if ( !(menuRec.getEtermProgramName().equals("") && 
                                    titleType == TitleType.ETERM) ) {
                                if ( !(menuRec.getEtermTitle().equals("") && 
                                        titleType == TitleType.SOLAR) ) {
                                    // Skip items shown in both interfaces that have no eterm program name
                                    if ( !(menuRec.getShow() == MenuDetail.ShowMenuIn.BOTH && 
                                            menuRec.getEtermProgramName().equals("")) ) {
                                        if (menuRec.getEtermProgramName().startsWith("MENU-")) {
                                            // Leave off the leading "MENU-"
                                            String this_menu_name = menuRec.getEtermProgramName().substring(5);	

                                            if (this_menu_name.equals("&&")) {
                                                this_menu_name = "&" + EclipseSession.getUserID() + "&";	//UserId for local user menu file record id
                                                localUserMenu = true;
                                            } else {
                                                localUserMenu = false;
                                            }
                                            if (this_menu_name.toUpperCase().equals("CUSTOM")) {
                                                customMenu = true;
                                            } else {
                                                customMenu = false;
                                            }
                                            // Check if we're going in an endless circle
                                            if (current_parent_menus.locate(this_menu_name,0) <= 0) {
                                                current_parent_menus.append(this_menu_name);

                                                // for each item in the list that is a sub-menu, store it
                                                // for its rebuild.
                                                if (buildMainIds && !localUserMenu && !customMenu) {
                                                    mainMenuIds.set(1, mainIdCt, this_menu_name);
                                                    mainIdCt++;
                                                }
                                                //Append the second sub menu name
                                                if (titleType == TitleType.ETERM) {
                                                    menuRec.setTitleMenuName(menuRec.getEtermTitle() + " / " + this_menu_name);
                                                } else {
                                                    menuRec.setTitleMenuName(menuRec.getJavaTitle() + " / " + this_menu_name);
                                                }
                                                if (!SolarEdition.getInstance().isMainMenuItemDisabled(getValidScreenName(menuRec))) {
                                                    DefaultMutableTreeNode subMenu = new DefaultMutableTreeNode(menuRec.getTitleMenuName());
                                                    int subChildCount = addChildNode(subMenu, menuRec, menu_list, current_parent_menus,
                                                            type, titleType);
                                                    // A sub-menu that yields no visible children is
                                                    // dropped along with its node and detail.
                                                    if (subChildCount > 0) {
                                                        parent.add(subMenu);
                                                        addToMenus(menuRec, type);		//Add to the menu list
                                                        // The count adds up the leaves found beneath it
                                                        // rather than counting the sub-menu itself, so only
                                                        // menus that end in real items are counted.
                                                        childCount = childCount + subChildCount;
                                                    }
                                                }
                                            }
                                        } else {
                                            //Add to the menu list call when adding the sub menu items because
                                            //  those will need to be found via the do find next or previous
                                            DefaultMutableTreeNode menuNode;
                                            menuNode = new DefaultMutableTreeNode(menuRec.getTitleMenuName());
                                            if (!SolarEdition.getInstance().isMainMenuItemDisabled(getValidScreenName(menuRec))) {
                                                parent.add(menuNode);
                                                addToMenus(menuRec, type);
                                                childCount++;
                                            }
                                        }
                                    }
                                }
                            } // if skip item does nothing
                        } // if on solar skip
                    } // if on eterm skip
                }
            }
            return childCount;
        }
    }
    /**
     * Builds the key that is checked against the edition's disabled list: "package.class" when a
     * java class is set, otherwise "*" followed by the eterm program name, for example "*MENU-AP".
     */
    private String getValidScreenName(MenuDetail menu) {
        String javaClass = menu.getJavaClass();
        if (javaClass == null || javaClass.trim().equals("")) {
            javaClass = "*" + menu.getEtermProgramName();
        } else {
            javaClass = menu.getJavaPackage() + "." + menu.getJavaClass();
        }
        return javaClass;
    }

    /**
     * Disabled items are never stored, so lookups by title for them return a blank detail and
     * never the real one.
     */
    public void addToMenus(MenuDetail menu, JTreeType type) {
        if (SolarEdition.getInstance().isMainMenuItemDisabled(getValidScreenName(menu))) {
            return;
        }
        if (type == JTreeType.COPY_FROM) {
            copyFromMenus.add(menu);
        } else {
            copyToMenus.add(menu);
        }
    }

    /**
     * Removes the first detail whose title matches; if nothing matches, a new blank detail is
     * returned, which is not in the list, so nothing is removed.
     */
    public void removeFromMenus(String menuId, JTreeType type) {
        MenuDetail md = getMainMenuData(menuId, type);
        if (type == JTreeType.COPY_FROM) {
            copyFromMenus.remove(md);
        } else {
            copyToMenus.remove(md);
        }
    }

    /**
     * Copies the node text and registers the matching copy-from detail under COPY_TO, then
     * recurses into the children so the whole subtree is copied in order.
     */
    private void copyChildData(DefaultMutableTreeNode fromTree, DefaultMutableTreeNode toTree) {
        Object nodeInfo = fromTree.getUserObject();
        if (fromTree.isLeaf()) {
            MenuDetail md = getMainMenuData(nodeInfo.toString(), JTreeType.COPY_FROM);
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeInfo.toString());
            toTree.add(newNode);
            addToMenus(md, JTreeType.COPY_TO);
        } else {
            MenuDetail md = getMainMenuData(nodeInfo.toString(), JTreeType.COPY_FROM);
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeInfo.toString());
            toTree.add(newNode);
            addToMenus(md, JTreeType.COPY_TO);
            Enumeration e = fromTree.children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e.nextElement();
                copyChildData(childNode, newNode);
            }
        }
    }

    public MenuDetail copyData(JTree fromTree, DefaultMutableTreeNode toTree, int dropLoc) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
                    fromTree.getLastSelectedPathComponent();
        Object nodeInfo = node.getUserObject();
        // The dropped item gets its own copy of the detail, so changes made on the copy-to side do
        // not reach the copy-from list; the children added by copyChildData share their details
        // with the copy-from list.
        MenuDetail md = new MenuDetail(getMainMenuData(nodeInfo.toString(), JTreeType.COPY_FROM));
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeInfo.toString());
        // dropLoc has to be a valid child index of toTree, otherwise insert throws.
        toTree.insert(newNode, dropLoc);
        addToMenus(md, JTreeType.COPY_TO);

        if (!node.isLeaf()) {
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e.nextElement();
                copyChildData(childNode, newNode);
            }
        }
        return md;
    }

    /**
     * Find the first node in the tree path based off of a partial
     * title menu name
     *
     * @param search string to search for
     */
    public TreePath doFindFirstNode(String search) {
        MenuDetail currMenuInfo;        //Get the menu information stored from the hash map
        TreePath retNode = null;
        int counter = 0;

        // Walks paths in the order getPaths produced them, which is a depth-first pre-order from
        // the root, so "first" means first in that order; treePathsArray must have been built by
        // createArray before this runs.
        for (TreePath currNode : treePathsArray) {      //Loop through the tree path locations
            // Paths with a blank title were never put in treePathDesc, so any path missing from
            // the map comes back null here.
            currMenuInfo = treePathDesc.get(currNode);      //Get the node information from the general tree path set in the maintenance method
            // Check for partial of title menu name
            if (!currMenuInfo.getTitleMenuName().equals("")
                    && currMenuInfo.getTitleMenuName().toUpperCase().contains(search.toUpperCase().trim())) {

                // Remember where the match sat so a later find next or previous continues from
                // this index; with no match the old position is kept and null is returned.
                pathPlacement = counter;
                retNode = currNode;		// Set to return node
                break;
            }
            counter++;
        }
        return retNode;
    }

    /**
     * Find the Next node in the tree path to expand based off of a partial
     * eterm title; a blank search returns the next node
     *
     * @param search string to search for
     */
    public TreePath doFindNextNode(String search) {
        MenuDetail currMenuInfo;        //Get the menu information stored from the hash map
        TreePath retNode = null;

        // loop through the rest of the tree nodes
        for (int i = pathPlacement + 1; i < treePathsArray.size(); i++) {
            TreePath currNode = treePathsArray.get(i);
            // A blank search returns the very next path without looking at its title, so titles
            // that are missing from the map are never touched in that case.
            if (search.trim().equals("")) {
                pathPlacement = i;
                retNode = currNode;
                break;
            }
            currMenuInfo = treePathDesc.get(currNode);	//Get the node information from the general tree path set in the maintenance method
            // Check for partial of eterm title
            if (!currMenuInfo.getEtermTitle().equals("")
                    && currMenuInfo.getEtermTitle().toUpperCase().contains(search.toUpperCase().trim())) {
                pathPlacement = i;
                retNode = currNode;		// Set to return node
                break;
            }
        }
        return retNode;
    }

    /**
     * Find the Previous node in the tree path to expand based off of a partial
     * eterm title; a blank search returns the previous node
     *
     * @param search string to search for
     */
    public TreePath doFindPrevNode(String search) {
        MenuDetail currMenuInfo;        //Get the menu information stored from the hash map
        TreePath retNode = null;

        // loop through the rest of the tree nodes backwards
        for (int i = pathPlacement - 1; i > 0; i--) {
            TreePath currNode = treePathsArray.get(i);
            if (search.trim().equals("")) {
                pathPlacement = i;
                retNode = currNode;
                break;
            }
            currMenuInfo = treePathDesc.get(currNode);
            // Check for partial of eterm title
            if (!currMenuInfo.getEtermTitle().equals("") 
                    && currMenuInfo.getEtermTitle().toUpperCase().contains(search.toUpperCase().trim())) {
                pathPlacement = i;
                retNode = currNode;		// Set to return node
                break;
            }
        }
        return retNode;
    }

    /**
     * This handles when the tree has an item selected.
     *
     * @param tree the tree we are working with
     */
    public MenuDetail valueChanged(JTree tree, JTreeType type) {
        MenuDetail retMenu = new MenuDetail();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        // When nothing is selected, a blank detail is returned in place of null.
        if (node == null) //Nothing is selected.
        {
            return retMenu;
        }

        Object nodeInfo = node.getUserObject();
        retMenu = getMainMenuData(nodeInfo.toString(), type);
        return retMenu;
    }

    /**
     * Here you can build all of the paths possible.
     *
     * @param tree the tree to walk
     * @param expanded when true only visible nodes are included
     * @return the list of paths to the nodes of the tree
     */
    private ArrayList<TreePath> getPaths(JTree tree, boolean expanded) {
        ArrayList<TreePath> pathList = new ArrayList<TreePath>();
        // Replaces the map on every rebuild, so the find methods only see paths from the latest
        // tree.
        treePathDesc = new HashMap<TreePath, MenuDetail>();

        // Get the root node and build the list of paths
        TreeNode root = (TreeNode) tree.getModel().getRoot();	//Start at root and work through the tree
        getPaths(tree, new TreePath(root), expanded, pathList, treePathDesc, JTreeType.COPY_FROM);
        return pathList;
    }

    private void getPaths(JTree tree, TreePath parent, boolean expanded,
            ArrayList<TreePath> pathList, HashMap<TreePath, MenuDetail> pathDesc, 
            JTreeType type) {
        // With expanded set, a collapsed branch is cut off here together with everything beneath
        // it.
        if (expanded && !tree.isVisible(parent)) {
            return;
        }

        pathList.add(parent);	//Description and the actual path for easy access to the path clicked

        TreeNode node = (TreeNode) parent.getLastPathComponent();
        // Looks up details in the copy-from list only, so the find methods match titles in that
        // tree.
        MenuDetail menuData = getMainMenuData(node.toString(), type);

        if (menuData.getTitleMenuName().isEmpty() == false) {
            pathDesc.put(parent, menuData);	//**************************** TreePath mapped to the menu detail at that location
        }
        // getChildCount is never negative, so every node is walked, and leaves simply have no
        // children to visit.
        if (node.getChildCount() >= 0) {	//At a branch point so add off of that one
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                getPaths(tree, path, expanded, pathList, pathDesc, type);
            }
        }
    }

    /**
     * Returns the first detail in the chosen list whose title equals menuId. When there is no
     * match, it returns a new detail whose title is set to menuId, so callers never get null.
     */
    public MenuDetail getMainMenuData(String menuId, JTreeType type) {
        MenuDetail currMenuItem = new MenuDetail();
        ArrayList<MenuDetail> searchList = new ArrayList<MenuDetail>();
        if (type == JTreeType.COPY_FROM) {
            searchList = copyFromMenus;
        } else {
            searchList = copyToMenus;
        }

        for (MenuDetail curMenu : searchList) {
            if (curMenu.getTitleMenuName() != null) {
                if (curMenu.getTitleMenuName().equals(menuId)) {
                    currMenuItem = curMenu;
                    break;
                }
            }
        }

        if (currMenuItem.getTitleMenuName() == null || currMenuItem.getTitleMenuName().equals("")) {
            currMenuItem.setTitleMenuName(menuId);
        }

        return currMenuItem;
    }
}
