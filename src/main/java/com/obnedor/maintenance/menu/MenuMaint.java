/*
 * Builds a two-pane editor for menu definitions: the left tree shows an existing source menu
 * loaded from the server, the right tree shows the menu being built, and items are copied from
 * left to right with the Add button or by drag and drop. Both trees are filled through
 * MenuJTreeTraverse, which also holds the MenuDetail record behind each node, looked up by node
 * label. A shared dataChanged flag decides when saveData flattens the right tree and sends it to
 * the MENU.UPD subroutine. Before most edits, checkMenuChanged blocks changes to menus listed by
 * getMainMenuIds or offers to copy them to a new menu. A View menu check box switches every title
 * and shortcut between the Eterm and Solar forms, and getExternalMenus must run before frameOpened
 * because the panels built there read that check box.
 */
package com.obnedor.maintenance.menu;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETree;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.dnd.EDataFlavor;
import com.obnedor.dnd.ETransferHandler;
import com.obnedor.dnd.ETransferable;
import com.obnedor.dnd.TreeDataFlavor;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.menu.MenuCustom.MenuType;
import com.obnedor.maintenance.menu.MenuJTreeTraverse.JTreeType;
import com.obnedor.maintenance.menu.MenuJTreeTraverse.TitleType;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This panel allows for creating or maintaining a menu.
 *
 */
public class MenuMaint extends ContentPane implements InputChangeListener, ActionListener, TreeSelectionListener, ItemListener {
    /** Logger instance for this class  */
    private static final Logger LOGGER = Logger.getLogger(MenuMaint.class);

    /**
     * Holds the MenuDetail records behind both trees, found by node label and tree type. Whenever
     * a node is relabelled, the code removes the record under the old label, calls setUserObject
     * and then adds the record back, so lookups by the new label keep working.
     */
    private MenuJTreeTraverse jTreeUtil;
    /**
     * Flavor that canImport and importData check; it is created in frameOpened together with th.
     */
    private TreeDataFlavor menuDataFlavor;
    /**
     * One handler serves both trees: it exports only from the source tree and imports only into
     * the menu tree.
     */
    private ETransferHandler th;

    /**
     * Logo icons that mark main-menu nodes; MainTreeRenderer builds them on the first such node
     * and reuses them for every later cell.
     */
    private Icon icon;
    private Icon iconDisabled;
    private JPanel leftMenuPanel;
    private DefaultTreeModel treeModel;
    private ETree tree;
    private JScrollPane treeView;
    private JPanel treePanel;
    private JPanel searchPanel;
    private InputField search;
    /**
     * Editor of the search field; the key and focus listeners attach here, and the Previous and
     * Next buttons read its text.
     */
    private DefaultInputEditor die;
    private InputField filter;
    private Validation filterVal;
    /**
     * While selected, the source menu field validates against the top-level menu list; otherwise
     * it validates against all menus (see inputValueChanged).
     */
    private EclipseCheckBox topMenuOnly;
    private KeyListener fieldKeyListener;
    /**
     * Root of the source tree; createMainNodes refills it whenever the source menu field changes.
     */
    private DefaultMutableTreeNode top;
    /**
     * Menus handed to the frame by getExternalMenus; they are rebuilt on every call.
     */
    private EMenu[] menus;
    private JLabel sourceLbl;

    private JPanel rightMenuPanel;
    private InputField menuInput;
    private InputField menuTitle;
    private InputField menuHotKey;
    /**
     * Allowed shortcut characters for the selected item, one validation per title type.
     * createHotkeyValidation rebuilds both and gives one to menuHotKey, and openAdvanced and
     * addSolarReport pass both to MenuAdvancedDialog.
     */
    private DataValidation hotKeyValidationEterm;
    private DataValidation hotKeyValidationSolar;
    private DefaultTreeModel menuTreeModel;
    private ETree menuTree;
    private JScrollPane menuTreeView;
    private JPanel menuTreePanel;
    /**
     * Root of the menu being edited, labelled Menu Details. refreshMenuPanel keeps these nodes and
     * only rebuilds the JTree around them, so TreePath objects taken before a refresh can still be
     * reselected afterwards.
     */
    private DefaultMutableTreeNode menuTop;

    private EButton newButton;
    private EButton addButton;
    private EButton removeButton;
    private OrdinalArrowButton moveUpButton;
    private OrdinalArrowButton moveDownButton;
    private EButton addSolarReport;
    private EButton advanced;
    private MenuAdvancedDialog advancedDialog;
    /**
     * Last id entered in createNewMenu, after normalizing; checkTopNodeOkay and checkMenuChanged
     * read it after a successful create.
     */
    private String newMenuId = "";

    /**
     * Set by every edit of the menu tree and cleared when the tree is reloaded or saved; saveData
     * prompts or saves only while it is true.
     */
    private boolean dataChanged;
    /**
     * Title and shortcut of the selected item as valueChanged last loaded them; they are put back
     * into the fields when an edit is refused or nothing is selected.
     */
    private String originalTitle;
    private String originalShortcut;
    /**
     * Menu to open at start; it is only stored by the constructor and loaded in frameOpened, after
     * the input fields exist.
     */
    private String initialMenuID;

    /**
     * Raw menu data read by getMenus and passed to jTreeUtil.createNodes; it is replaced on every
     * load.
     */
    private EDynArray mainMenus;
    /**
     * Index 0 is the View Eterm Titles item. While it is selected, titles and shortcuts are read
     * and written in their Eterm form, otherwise in their Java (Solar) form. It is null until
     * getExternalMenus runs.
     */
    private ECheckBoxMenuItem[] checkBoxItem;

    /**
     * Constructor.
     */
    public MenuMaint(String initialMenuID) {
        this();
        this.initialMenuID = initialMenuID;
    }

    /**
     * Constructor.
     */
    public MenuMaint() {
        setTitle("Menu Maintenance");
        setPreferredSize(new Dimension(1000, 450));
        // The key listener must exist before createTreePanel attaches it to the search editor in
        // frameOpened.
        createListeners();

        jTreeUtil = new MenuJTreeTraverse();
        dataChanged = false;
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // Each call builds fresh menus and a fresh, unselected check box that replaces
        // checkBoxItem. actionPerformed dispatches items by their text, so a label change here
        // needs the same change there.
        menus = new EMenu[3];
        EMenuItem[] item = new EMenuItem[12];        // menu items
        checkBoxItem = new ECheckBoxMenuItem[1];

        // **** File menu ****
        menus[0] = new EMenu("File",'F',this,this);                    // popup menu for the File menu
        item[0] = new EMenuItem("New", KeyEvent.VK_N);
        item[0].addActionListener(this);
        menus[0].add(item[0]);      // add this menu item to popup

        item[1] = new EMenuItem("Save", KeyEvent.VK_S );
        item[1].addActionListener(this);
        // Save, Delete and the Additional items are registered with addIDOnlyComponent, which ties
        // them to the ID-only mode that checkIdOnlyFlag switches according to whether a menu id is
        // entered.
        addIDOnlyComponent(item[1]);
        menus[0].add(item[1]);      // add this menu item to popup

        item[2] = new EMenuItem("Delete", KeyEvent.VK_D );
        item[2].addActionListener(this);
        addIDOnlyComponent(item[2]);
        menus[0].add(item[2]);      // add this menu item to popup

        menus[0].addSeparator();

        menus[0].addExitItem();                                 // add the Exit item to the popup

        // **** View menu ****
        menus[1] = new EMenu("View",'V',this,this);                    // popup menu for the View menu
        // Starts unselected, so the panels first show Solar titles; actionPerformed reacts to a
        // toggle by offering to save and then reloading both trees.
        checkBoxItem[0] = new ECheckBoxMenuItem("View Eterm Titles", KeyEvent.VK_V);
        checkBoxItem[0].setSelected(false);
        checkBoxItem[0].addActionListener(this);
        menus[1].add(checkBoxItem[0]);      // add this menu item to popup

        // **** Additional menu ****
        menus[2] = new EMenu("Additional",'l',this,this);                   // popup menu for the Additional menu
        item[3] = new EMenuItem("Add GL Report", KeyEvent.VK_G);
        item[3].addActionListener(this);
        addIDOnlyComponent(item[3]);
        menus[2].add(item[3]);      // add this menu item to popup

        item[4] = new EMenuItem("Add Report Writer", KeyEvent.VK_W);  // hot key to kick off the add report writer
        item[4].addActionListener(this);
        addIDOnlyComponent(item[4]);
        menus[2].add(item[4]);      // add this menu item to popup

        item[5] = new EMenuItem("Add User-Defined Queue", KeyEvent.VK_Q);  // hot key to kick off the add queue
        item[5].addActionListener(this);
        addIDOnlyComponent(item[5]);
        menus[2].add(item[5]);      // add this menu item to popup


        item[6] = new EMenuItem("Add User-Defined Screen", KeyEvent.VK_U );     // hot key to kick off the add screen
        item[6].addActionListener(this);
        addIDOnlyComponent(item[6]);
        menus[2].add(item[6]);      // add this menu item to popup


        item[7] = new EMenuItem("Add Mass Load", KeyEvent.VK_M );     // hot key to kick off the add mass load
        item[7].addActionListener(this);
        addIDOnlyComponent(item[7]);
        menus[2].add(item[7]);      // add this menu item to popup


        item[8] = new EMenuItem("Add EGraph Menu", KeyEvent.VK_E );
        item[8].addActionListener(this);
        addIDOnlyComponent(item[8]);

        item[9] = new EMenuItem("Add Advanced Menu", KeyEvent.VK_A);
        item[9].addActionListener(this);
        addIDOnlyComponent(item[9]);
        menus[2].add(item[9]);      // add this menu item to popup

        item[10] = new EMenuItem("Add Menu", 'n' );
        item[10].addActionListener(this);
        addIDOnlyComponent(item[10]);
        menus[2].add(item[10]);      // add this menu item to popup

        item[11] = new EMenuItem("Advanced", 'v' );
        item[11].addActionListener(this);
        addIDOnlyComponent(item[11]);
        menus[2].add(item[11]);      // add this menu item to popup

        return menus;
    }

    @Override
    public void frameOpened(EclipseFrameEvent e) {
        // The flavor and the handler must exist before the panels are built, because createTree
        // and createMenuTree install th on both trees.
        menuDataFlavor = new TreeDataFlavor();
        th = new BetweenTreeTransferHandler();

        JSplitPane mainPane = new JSplitPane(
                                  JSplitPane.HORIZONTAL_SPLIT,
                                  createTreePanel(),createSingleMenuPanel());
        setLayout(new BorderLayout());
        // Starts in ID-only mode; checkIdOnlyFlag leaves this mode once a menu id is entered.
        setIDOnly(true);
        add(mainPane,BorderLayout.CENTER);

        // Preloads the requested menu only when a non-empty id was given; this step stays after
        // the layout code because it needs the input field to exist.
        if (initialMenuID != null && !initialMenuID.isEmpty()) {
            menuInput.setValue(initialMenuID, initialMenuID, true);
        }
    }

    private Component createSingleMenuPanel() {
        rightMenuPanel = new JPanel (new BorderLayout(5,5));
        // Changes to this field drive inputValueChanged, which saves the previous menu, reloads
        // the right tree and switches ID-only mode.
        menuInput = new InputField("menuInput", new Validation("MENUS","MCU"), 25, true);
        menuInput.addInputChangeListener(this);
        newButton= new EButton("newButton", "New", 'N', this);
        JPanel ip = new JPanel (new BorderLayout (5,5));
        ip.setBorder (BorderFactory.createEmptyBorder(5,5,0,5));
        ip.add(Tools.createLabel("Menu", 'M', menuInput), "West");
        ip.add(menuInput, BorderLayout.CENTER);
        ip.add(newButton, BorderLayout.EAST);

        rightMenuPanel.add(ip,BorderLayout.NORTH);

        // removeFromMenu and checkMenuChanged match the label Menu Details literally to recognise
        // the root.
        menuTop = new DefaultMutableTreeNode("Menu Details");
        createMenuTree();
        rightMenuPanel.add(menuTreePanel,BorderLayout.CENTER);

        JPanel infoPanel = new JPanel(new BorderLayout (5,5));

        InputPanel bottomIp = new InputPanel();

        menuTitle = new InputField("menuTitle", new Validation(), 35, true);
        menuTitle.addInputChangeListener(this);
        addIDOnlyComponent(menuTitle);

        // Both start with a placeholder validation and are replaced for each item by
        // createHotkeyValidation; the check box decides which one the one-character shortcut field
        // starts with.
        hotKeyValidationEterm = new DataValidation(",NONE");
        hotKeyValidationSolar = new DataValidation(",NONE");
        if (checkBoxItem[0].isSelected()) {
            menuHotKey = new InputField("menuHotKey", hotKeyValidationEterm, 1, true);
        } else {
            menuHotKey = new InputField("menuHotKey", hotKeyValidationSolar, 1, true);
        }
        menuHotKey.addInputChangeListener(this);
        addIDOnlyComponent(menuHotKey);

        bottomIp.add("Title", menuTitle);
        bottomIp.add("Shortcut Key", menuHotKey);

        infoPanel.add(bottomIp,BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addSolarReport = new EButton("addReportButton", "Add Solar Report", 'p', this);
        addIDOnlyComponent(addSolarReport);
        advanced = new EButton("advancedButton", "Advanced", 'v', this);
        addIDOnlyComponent(advanced);

        buttonPanel.add(addSolarReport);
        buttonPanel.add(advanced);
        infoPanel.add(buttonPanel,BorderLayout.SOUTH);

        rightMenuPanel.add(infoPanel,BorderLayout.SOUTH);
        rightMenuPanel.setBorder(BorderFactory.createTitledBorder("This is the new menu you are building or modifying"));
        return rightMenuPanel;
    }

    /**
     * Collects the shortcut letters already used by the children of parent, in the current title
     * type. Each hotkey is a 1-based position in the title: title Reports with hotkey 3 gives
     * substring(2,3), upper-cased to P, stored as value i+1 of attribute 1. Blank hotkeys and
     * positions of 0 or less add nothing, and a null parent gives an empty array.
     */
    private EDynArray getUsedHotKeys(DefaultMutableTreeNode parent) {
        EDynArray used = new EDynArray();
        if (parent != null) {
            int childCount = parent.getChildCount();
            for (int i=0; i<childCount; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
                Object childInfo = child.getUserObject();
                MenuDetail childMd = jTreeUtil.getMainMenuData(childInfo.toString(), JTreeType.COPY_TO);

                String titleUsed = "";
                String hotKeyUsed = "";
                if (checkBoxItem[0].isSelected()) {
                    titleUsed = childMd.getEtermTitle();
                    hotKeyUsed = childMd.getEtermHotkey();
                } else {
                    titleUsed = childMd.getJavaTitle();
                    hotKeyUsed = childMd.getJavaHotkey();
                }
                if (hotKeyUsed != null && !hotKeyUsed.equals("")) {
                    int childHotkey = Tools.uniInt(hotKeyUsed);
                    String childTitle = titleUsed;
                    if (childHotkey > 0) {
                        used.set(1,i+1,childTitle.substring(childHotkey-1,childHotkey).toUpperCase());
                    }
                }
            }
        }
        return used;
    }

    /**
     * Create hotkey validation.
     *
     * @param md MenuDetail
     * @param currNode DefaultMutableTreeNode
     */
    private void createHotkeyValidation(MenuDetail md, DefaultMutableTreeNode currNode) {
        // Does nothing for a node without a parent, such as the root. Otherwise it gathers the
        // siblings' used letters for both title types, leaving out any sibling whose title equals
        // md's title, which also skips md's own node.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currNode.getParent();
        if (parent != null) {
            // Build menu of title hotkeys for item checking - skipping itself
            int childCount = parent.getChildCount();
            EDynArray usedEtermHotKeys = new EDynArray();
            EDynArray usedSolarHotKeys = new EDynArray();

            for (int i=0; i<childCount; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
                Object childInfo = child.getUserObject();
                MenuDetail childMd = jTreeUtil.getMainMenuData(childInfo.toString(), JTreeType.COPY_TO);
                if (!md.getEtermTitle().equals(childMd.getEtermTitle())) {
                    if (childMd.getEtermHotkey() != null && !childMd.getEtermHotkey().equals("")) {
                        int childHotkey = Tools.uniInt(childMd.getEtermHotkey());
                        String childTitle = childMd.getEtermTitle();
                        if (childHotkey > 0) {
                            usedEtermHotKeys.set(1, i + 1, childTitle.substring(childHotkey - 1, childHotkey).toUpperCase());
                        }
                    }
                }
                if (!md.getJavaTitle().equals(childMd.getJavaTitle())) {
                    if (childMd.getJavaHotkey() != null && !childMd.getJavaHotkey().equals("")) {
                        int childHotkey = Tools.uniInt(childMd.getJavaHotkey());
                        String childTitle = childMd.getJavaTitle();
                        if (childHotkey > 0) {
                            usedSolarHotKeys.set(1, i + 1, childTitle.substring(childHotkey - 1, childHotkey).toUpperCase());
                        }
                    }
                }
            }

            // Candidate letters come from md's own title: each upper-cased character is kept if no
            // sibling uses it, it is not blank, and it is not already listed. With a sibling using
            // A, the title Add gives the single candidate D.
            EDynArray hotkeyValidEterm = new EDynArray();
            EDynArray hotkeyValidSolar = new EDynArray();
            String nameEterm = md.getEtermTitle();
            String nameSolar = md.getJavaTitle();
            int hotKeyItemEterm = 1;
            int hotKeyItemSolar = 1;

            for (int currChar=1; currChar<nameEterm.length(); currChar++) {
                String hotKeyChar = nameEterm.substring(currChar-1, currChar).toUpperCase();
                if (usedEtermHotKeys.locate(hotKeyChar,1,1) < 0) {
                    if (!hotKeyChar.trim().equals("")) {
                        if (hotkeyValidEterm.locate(hotKeyChar,1,1) < 0) {
                            hotkeyValidEterm.set(1,hotKeyItemEterm,hotKeyChar);
                            hotKeyItemEterm++;
                        }
                    }
                }
            }
            for (int currChar=1; currChar<nameSolar.length(); currChar++) {
                String hotKeyChar = nameSolar.substring(currChar-1, currChar).toUpperCase();
                if (usedSolarHotKeys.locate(hotKeyChar,1,1) < 0) {
                    if (!hotKeyChar.trim().equals("")) {
                        if (hotkeyValidSolar.locate(hotKeyChar,1,1) < 0) {
                            hotkeyValidSolar.set(1,hotKeyItemSolar,hotKeyChar);
                            hotKeyItemSolar++;
                        }
                    }
                }
            }

            // Both fields are replaced so that callers can pass either one to MenuAdvancedDialog.
            // Only the validation for the current title type goes into menuHotKey; an empty list
            // shows an error but is still installed.
            hotKeyValidationEterm = new DataValidation(hotkeyValidEterm);
            hotKeyValidationSolar = new DataValidation(hotkeyValidSolar);

            if (checkBoxItem[0].isSelected()) {
                if (hotkeyValidEterm.length() == 0) {
                    EclipseOptionPane.showErrorMessage("dataValidCheck1", this,
                                                       "There are no valid shortcut keys in this title.");
                }
                menuHotKey.setValidation(hotKeyValidationEterm);
            } else {
                if (hotkeyValidSolar.length() == 0) {
                    EclipseOptionPane.showErrorMessage("dataValidCheck2", this,
                                                       "There are no valid shortcut keys in this title.");
                }
                menuHotKey.setValidation(hotKeyValidationSolar);
            }
        }
    }

    /**
     * Moves the menu tree selection to the parent of the selected item, or to the root when
     * nothing or the root is selected, then collects the Eterm shortcut letters of that node's
     * children. Because it changes the selection, addCustomMenu saves the selected path first and
     * restores it afterwards.
     */
    private EDynArray getUsedShortcuts() {
        DefaultMutableTreeNode topNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();

        TreePath currTreePath = null;
        if (topNode != null) {
            currTreePath = menuTree.getSelectionModel().getSelectionPath().getParentPath();
        }
        if (currTreePath == null) {
            menuTree.getSelectionModel().setSelectionPath(menuTree.getPathForRow(0));
        } else {
            menuTree.getSelectionModel().setSelectionPath(currTreePath);
        }

        topNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        int childCount = topNode.getChildCount();
        EDynArray usedHotKeys = new EDynArray();
        for (int i=0; i<childCount; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) topNode.getChildAt(i);
            Object childInfo = child.getUserObject();
            MenuDetail childMd = jTreeUtil.getMainMenuData(childInfo.toString(), JTreeType.COPY_TO);
            // Like the other scans, a blank hotkey or a value of 0 or less records nothing.
            if (childMd.getEtermHotkey() != null && !childMd.getEtermHotkey().equals("")) {
                int childHotkey = Tools.uniInt(childMd.getEtermHotkey());
                String childTitle = childMd.getEtermTitle();
                if (childHotkey > 0) {
                    usedHotKeys.set(1, i + 1, childTitle.substring(childHotkey - 1, childHotkey).toUpperCase());
                }
            }
        }
        return usedHotKeys;
    }

    private Component createTreePanel() {
        leftMenuPanel = new JPanel (new BorderLayout(5,5));
        leftMenuPanel.setBorder(BorderFactory.createTitledBorder("These are the source menus to choose from"));
        InputPanel p1 = new InputPanel();
        topMenuOnly = new EclipseCheckBox("topMenuOnly","Select from top-level menus only",true);
        topMenuOnly.addInputChangeListener(this);
        filterVal = new Validation ("S:VERF.MAIN.MENU","MCU");
        filter = new InputField("filterInput", filterVal, 25, true);
        filter.addInputChangeListener(this);
        // The default source id is set before createMainNodes reads it through filter.getID().
        filter.setValue("MAIN");

        sourceLbl = new JLabel("Top Menu");
        sourceLbl.setLabelFor(filter);
        sourceLbl.setDisplayedMnemonic('o');

        p1.add(topMenuOnly);
        p1.add("Source Menu ", 'o', filter);
        JPanel filterPanel = new JPanel (new BorderLayout(5,5));
        filterPanel.add(p1,BorderLayout.NORTH);

        leftMenuPanel.add(filterPanel,BorderLayout.NORTH);

        searchPanel = new JPanel (new BorderLayout(5,5));
        InputPanel p2 = new InputPanel();
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel p5 = new JPanel(new GridLayout(2,1));

        search = new InputField("search", null, 35, true);
        die = (DefaultInputEditor)search.getEditor();
        die.addKeyListener(fieldKeyListener);
        die.addFocusListener(new TxtListener("search",die));

        EButton prevBtn = new EButton("prevButton","Previous", 'P', this);
        EButton nextBtn = new EButton("nextButton","Next", 'x', this);
        p2.add("Search", 'S', die);

        p4.add(prevBtn);
        p4.add(nextBtn);
        p5.add(p2);
        p5.add(p4);

        searchPanel.add(p5,BorderLayout.NORTH);

        // searchPanel must exist by now, because createMainNodes adds the new tree panel into it.
        top = new DefaultMutableTreeNode("Available Menus");
        createMainNodes();

        searchPanel.add(treePanel,BorderLayout.CENTER);
        leftMenuPanel.add(searchPanel,BorderLayout.CENTER);

        GridBagConstraints gc = new GridBagConstraints();
        JPanel addButtonPanel = new JPanel();
        addButtonPanel.setLayout(new GridBagLayout());
        // actionPerformed matches these buttons on the texts Add >> and << Remove.
        addButton = new EButton("Add", "Add >>");
        addIDOnlyComponent(addButton);

        removeButton = new EButton("Remove", "<< Remove");
        addIDOnlyComponent(removeButton);

        moveUpButton = new OrdinalArrowButton(SwingConstants.NORTH, "Move Up");
        addIDOnlyComponent(moveUpButton);

        moveDownButton = new OrdinalArrowButton(0, "Move Down");
        addIDOnlyComponent(moveDownButton);

        addButton.setMnemonic('A');
        removeButton.setMnemonic('R');
        moveUpButton.setMnemonic('U');
        moveDownButton.setMnemonic('D');
        moveUpButton.addActionListener(this);
        addButton.addActionListener(this);
        moveDownButton.addActionListener(this);
        removeButton.addActionListener(this);

        // Vertical glue with weight .5 sits above row 1 and below row 6, which centres the buttons
        // vertically; the 40-pixel strut separates the add/remove pair from the move pair.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = .5;
        gc.weightx = 0.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.CENTER;
        addButtonPanel.add(Box.createVerticalGlue(), gc);
        gc.weighty = 0.0;
        gc.gridy = 1;
        addButtonPanel.add(addButton, gc);
        gc.gridy = 2;
        addButtonPanel.add(removeButton, gc);
        gc.gridy = 3;
        addButtonPanel.add(Box.createVerticalStrut(40), gc);
        gc.gridy = 4;
        addButtonPanel.add(moveUpButton, gc);
        gc.gridy = 5;
        addButtonPanel.add(moveDownButton, gc);
        gc.weighty = .5;
        gc.gridy = 6;
        addButtonPanel.add(Box.createVerticalGlue(), gc);
        leftMenuPanel.add(addButtonPanel,BorderLayout.EAST);
        leftMenuPanel.setPreferredSize(new Dimension(500,550));
        return leftMenuPanel;
    }

    /**
     * Builds a fresh JTree over top each time the source list is reloaded. Single selection gives
     * addToMenu and the drag export exactly one path to read, and dragging is enabled only on this
     * tree.
     */
    private void createTree() {
        treeModel = new DefaultTreeModel(top);
        tree = new ETree(treeModel);
        tree.setName("mainMenuTree");
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener (this);
        tree.setCellRenderer(new MainTreeRenderer());
        tree.setDragEnabled(true);
        tree.setTransferHandler(th);
        addIDOnlyComponent(tree);

        treeView = new JScrollPane(tree);

        TitledBorder treeBorder = new TitledBorder("Main Menus");
        treeBorder.setTitleColor(Color.black);
        treeBorder.setTitleFont(new Font("Arial", Font.BOLD, 12));
        treeView.setBorder(treeBorder);
        treeView.revalidate();
        treePanel = new JPanel (new BorderLayout());
        treePanel.add(treeView,BorderLayout.CENTER);
        treePanel.revalidate();
    }

    /**
     * Builds a fresh JTree over menuTop; refreshMenuPanel calls it after every edit. INSERT drop
     * mode makes a drop report a child index between rows, which exportDone uses as the insert
     * position. Expansion is not carried over, so callers reselect through setSelectedMenuNode,
     * which expands the path.
     */
    private void createMenuTree() {
        menuTreeModel = new DefaultTreeModel(menuTop);
        menuTree = new ETree(menuTreeModel);
        menuTree.setName("menuDetailTree");
        menuTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        menuTree.addTreeSelectionListener (this);
        menuTree.setCellRenderer(new MainTreeRenderer());
        menuTree.setDropMode( DropMode.INSERT );
        menuTree.setTransferHandler(th);
        addIDOnlyComponent(menuTree);

        menuTreeView = new JScrollPane(menuTree);

        TitledBorder treeBorder = new TitledBorder("Menu Detail");
        treeBorder.setTitleColor(Color.black);
        treeBorder.setTitleFont(new Font("Arial", Font.BOLD, 12));
        menuTreeView.setBorder(treeBorder);
        menuTreeView.revalidate();
        menuTreePanel = new JPanel (new BorderLayout());
        menuTreePanel.add(menuTreeView,BorderLayout.CENTER);
        menuTreePanel.revalidate();
    }

    /**
     * The old components are detached only when a tree was built before; on the first call from
     * createTreePanel, treeView is still null. jTreeUtil.createArray receives the new tree only
     * after its nodes are in place.
     */
    private void createMainNodes() {
        if (treeView != null) {
            treeView.remove(tree);
            treePanel.remove(treeView);
            searchPanel.remove(treePanel);
        }
        createNodes(top, filter.getID(), JTreeType.COPY_FROM);
        createTree();
        searchPanel.add(treePanel,BorderLayout.CENTER);
        searchPanel.revalidate();
        jTreeUtil.createArray(tree);
    }

    /**
     * Reloads the edited menu from the server for the id in menuInput, so any unsaved edits are
     * dropped, and dataChanged is cleared to match.
     */
    private void createMenuNodes() {
        if (menuTreeView != null) {
            menuTreeView.remove(menuTree);
            menuTreePanel.remove(menuTreeView);
            rightMenuPanel.remove(menuTreePanel);
        }
        createNodes(menuTop, menuInput.getID(), JTreeType.COPY_TO);
        createMenuTree();
        rightMenuPanel.add(menuTreePanel,BorderLayout.CENTER);
        rightMenuPanel.revalidate();
        dataChanged = false;
    }

    /**
     * Loads menu data for menuStart, then has jTreeUtil add nodes under the given root, with
     * titles in the current title type; type marks whether the source tree or the edited tree is
     * being filled.
     */
    private void createNodes(DefaultMutableTreeNode menuTop, String menuStart, JTreeType type) {
        // Fill main menu array
        getMenus(menuStart);
        if (checkBoxItem[0].isSelected()) {
            jTreeUtil.createNodes(menuStart, menuTop, menuStart, mainMenus, type, TitleType.ETERM);
        } else {
            jTreeUtil.createNodes(menuStart, menuTop, menuStart, mainMenus, type, TitleType.SOLAR);
        }
    }

    /**
     * Calls MENUS.GET.SINGLE.MENU with three arguments, passing the menu id in argument 1 only
     * when it is non-empty, and reads the result from argument 0. mainMenus is reset first, so
     * after a SessionException it stays empty once the error is logged.
     */
    private void getMenus(String menuStart) {
        mainMenus = new EDynArray();
        try {
            EclipseSubroutine subr = new EclipseSubroutine("MENUS.GET.SINGLE.MENU",3);
            if (!menuStart.equals("")) {
                subr.setArg(1,menuStart);
            }
            subr.call();
            mainMenus = new EDynArray(subr.getArg(0));
        } catch (SessionException e) {
            LOGGER.error("Error while making call to subroutine MENUS.GET",e);
        }
    }

    /**
     * ID-only mode is on exactly while the menu field is empty.
     */
    private void checkIdOnlyFlag() {
        if (!menuInput.getID().equals("")) {
            setIDOnly (false);
        } else {
            setIDOnly (true);
        }
    }

    /**
     * Performs logic based on the InputChanged event.
     *
     *  @param ev The InputChangeEvent that occurred.
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev) {
        // The old id goes to saveData because menuInput already shows the new id, so unsaved edits
        // are saved under the menu they belong to. Typing New opens the create-menu prompt before
        // the tree is reloaded.
        if (ev.getSource().equals(menuInput)) {
            saveData(true, ev.getOldID());
            if (menuInput.getID().equals("New")) {
                createNewMenu(false);
            }
            createMenuNodes();
            checkIdOnlyFlag();
        } else if (ev.getSource().equals(topMenuOnly)) {
            if (topMenuOnly.isSelected()) {
                filterVal = new Validation ("S:VERF.MAIN.MENU","MCU");
                sourceLbl.setText("Top Menu");
            } else {
                filterVal = new Validation("MENUS","MCU");
                sourceLbl.setText("Source Menu");
            }
            filter.setValidation(filterVal);
        } else if (ev.getSource().equals(filter)) {
            createMainNodes();
        } else if (ev.getSource().equals(menuTitle)) {
            // A title edit needs a selected item that passes checkMenuChanged; otherwise the field
            // reverts to originalTitle.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                          menuTree.getLastSelectedPathComponent();
            if (node != null) {
                if (checkMenuChanged(node)) {
                    TreePath menuTreePath = menuTree.getSelectionModel().getSelectionPath();
                    Object nodeInfo = node.getUserObject();
                    if (nodeInfo != null) {
                        MenuDetail md = jTreeUtil.getMainMenuData(nodeInfo.toString(), JTreeType.COPY_TO);
                        String titleUsed = "";
                        if (checkBoxItem[0].isSelected()) {
                            titleUsed = md.getEtermTitle();
                        } else {
                            titleUsed = md.getJavaTitle();
                        }
                        // When the display name is just the title, it is replaced whole; otherwise
                        // the part from " / " onward is kept. For example, Reports / RPT.MENU
                        // renamed to Rpts gives Rpts / RPT.MENU.
                        if (titleUsed.equals(md.getTitleMenuName())) {
                            md.setTitleMenuName(menuTitle.getID());
                        } else {
                            int menuNamePos = md.getTitleMenuName().indexOf(" / ");
                            String subMenuName = menuNamePos < 0 ? "" : md.getTitleMenuName().toString().substring(menuNamePos);
                            md.setTitleMenuName(menuTitle.getID() + subMenuName);
                        }
                        if (checkBoxItem[0].isSelected()) {
                            md.setEtermTitle(menuTitle.getID());
                        } else {
                            md.setJavaTitle(menuTitle.getID());
                        }
                        // The record is removed under the old label before the node is relabelled
                        // and added again, because jTreeUtil finds records by label. Offset 0 in
                        // setSelectedMenuNode then reselects the same node after the refresh.
                        createHotkeyValidation(md, node);
                        jTreeUtil.removeFromMenus(nodeInfo.toString(), JTreeType.COPY_TO);
                        node.setUserObject(md.getTitleMenuName());
                        jTreeUtil.addToMenus(md, JTreeType.COPY_TO);
                        refreshMenuPanel();
                        dataChanged = true;
                        setSelectedMenuNode(menuTreePath,0);
                    }
                } else {
                    menuTitle.setValue(originalTitle);
                }
            } else {
                menuTitle.setValue(originalTitle);
            }
        } else if (ev.getSource().equals(menuHotKey)) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                          menuTree.getLastSelectedPathComponent();
            if (node != null) {
                if (checkMenuChanged(node)) {
                    TreePath menuTreePath = menuTree.getSelectionModel().getSelectionPath();

                    Object nodeInfo = node.getUserObject();
                    if (nodeInfo != null) {
                        MenuDetail md = jTreeUtil.getMainMenuData(nodeInfo.toString(), JTreeType.COPY_TO);
                        String titleUsed = "";
                        if (checkBoxItem[0].isSelected()) {
                            titleUsed = md.getEtermTitle();
                        } else {
                            titleUsed = md.getJavaTitle();
                        }
                        // If the typed key appears in the title only in the other case, and not at
                        // the first character, its first lower-case occurrence is capitalised. For
                        // example, with title Reports and key P, indexOf P is -1 and REPORTS has P
                        // at 2, so the title becomes RePorts.
                        if ((titleUsed.indexOf(menuHotKey.getID()) < 0) && (titleUsed.toUpperCase().indexOf(menuHotKey.getID()) > 0)) {
                            String newTitle = titleUsed.replaceFirst(menuHotKey.getID().toLowerCase(),menuHotKey.getID().toUpperCase());
                            if (titleUsed.equals(md.getTitleMenuName())) {
                                md.setTitleMenuName(newTitle);
                            }
                            if (checkBoxItem[0].isSelected()) {
                                md.setEtermTitle(newTitle);
                            } else {
                                md.setJavaTitle(newTitle);
                            }
                        }
                        if (checkBoxItem[0].isSelected()) {
                            // The hotkey is stored as the 1-based position of the key in the
                            // upper-cased title field: REPORTS with P gives 2 + 1 = 3. A key that
                            // is not in the title stores 0, which the shortcut scans ignore.
                            md.setEtermHotkey(Integer.toString(menuTitle.getID().toUpperCase().indexOf(menuHotKey.getID()) + 1).toString());
                        } else {
                            md.setJavaHotkey(Integer.toString(menuTitle.getID().toUpperCase().indexOf(menuHotKey.getID()) + 1).toString());
                        }
                        jTreeUtil.removeFromMenus(nodeInfo.toString(), JTreeType.COPY_TO);
                        node.setUserObject(md.getTitleMenuName());
                        // A copy of md is stored, while md itself is used afterwards to rebuild
                        // the validation for the remaining letters.
                        jTreeUtil.addToMenus(new MenuDetail(md), JTreeType.COPY_TO);
                        refreshMenuPanel();
                        createHotkeyValidation(md, node);
                        dataChanged = true;
                        setSelectedMenuNode(menuTreePath,0);
                    }
                } else {
                    menuHotKey.setValue(originalShortcut);
                }
            } else {
                menuHotKey.setValue(originalShortcut);
            }
        }
    }

    /**
     * Performs action based on the ActionEvent that occurred.
     *
     *  @param evt The ActionEvent that occurred.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

        // Menu items and buttons are matched by their text; New and Advanced come from both a
        // button and a menu item and take the same path.
        String cmd = evt.getActionCommand();

        if (cmd.equals("Advanced")) {
            openAdvanced();
        } else if (cmd.equals("Add Solar Report")) {
            addSolarReport();
        } else if (cmd.equals("Add Menu")) {
            addCustomMenu(MenuCustom.MenuType.GENERAL);
        } else if (cmd.equals("Add Report Writer")) {
            addCustomMenu(MenuCustom.MenuType.REPORT);
        } else if (cmd.equals("Add User-Defined Queue")) {
            addCustomMenu(MenuCustom.MenuType.UD_QUEUE);
        } else if (cmd.equals("Add User-Defined Screen")) {
            addCustomMenu(MenuCustom.MenuType.CUSTOM);
        } else if (cmd.equals("Add Advanced Menu")) {
            addCustomMenu(MenuCustom.MenuType.ADVANCED);
        } else if (cmd.equals("Add EGraph Menu")) {
            addCustomMenu(MenuCustom.MenuType.EGRAPH);
        } else if (cmd.equals("Add GL Report")) {
            addCustomMenu(MenuCustom.MenuType.GL_REPORT);
        } else if (cmd.equals("Add Mass Load")) {
            addCustomMenu(MenuCustom.MenuType.MASS_LOAD);
        } else if (cmd.equals("Add >>")) {
            addToMenu();
        } else if (cmd.equals("<< Remove")) {
            removeFromMenu();
        } else if (cmd.equals("Previous")) {
            // Previous and Next select whatever source-tree path jTreeUtil returns for the current
            // search text.
            setSelectedNode(jTreeUtil.doFindPrevNode(die.getText()));
        } else if (cmd.equals("Next")) {
            setSelectedNode(jTreeUtil.doFindNextNode(die.getText()));
        } else if (cmd.equals("Move Up")) {
            moveNodeUp();
        } else if (cmd.equals("Move Down")) {
            moveNodeDown();
        } else if (cmd.equals("New")) {
            createNewMenu(false);
        } else if (cmd.equals("Save")) {
            saveData(false, null);
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Delete")) {
            deleteData();
        } else if (cmd.equals("View Eterm Titles")) {
            // Checkbox was flipped - recreate menus
            saveData(true, null);
            // The check box has already flipped when this runs, so both trees reload in the new
            // title type. createMenuNodes reloads from the server, so any edits not saved by the
            // prompt are dropped.
            createMainNodes();
            createMenuNodes();
        }
    }

    /**
     * Removes the Menu Item from the menu tree.
     *
     */
    private void removeFromMenu() {
        // With no selection nothing is removed. The root, labelled "Menu Details", can never be
        // removed.
        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        if (childNode == null) {
            return;
        }
        String childNodeName = childNode.getUserObject().toString();
        if (!childNodeName.equals("Menu Details")) {
            // Check to make sure menu that we are working with is unlocked
            if (checkMenuChanged(childNode)) {
                // After removal, the parent path is reselected with the old index as a row offset.
                // With leaf siblings, removing index 2 selects row parent + 2, the sibling that
                // was just above; removing index 0 selects the parent.
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) childNode.getParent();
                TreePath menuTreePath = menuTree.getSelectionModel().getSelectionPath();
                int childIndex = parent.getIndex(childNode);
                parent.remove(childNode);
                refreshMenuPanel();
                dataChanged = true;
                setSelectedMenuNode(menuTreePath.getParentPath(),childIndex);
            }
        }
    }

    /**
     * Adds the Menu Item to the menu tree.
     *
     */
    private void addToMenu() {
        // treePath is the source item to copy. When a non-root item is selected, its parent
        // becomes the target and its index the insert position; with no selection, or with the
        // root selected, the root and index 0 are used.
        TreePath treePath = tree.getSelectionModel().getSelectionPath();
        // Check to see where we must add this item
        TreePath menuTreePath = menuTree.getSelectionModel().getSelectionPath();
        DefaultMutableTreeNode toNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        int childIndex = 0;
        TreePath dropParent;
        if (menuTreePath != null && menuTreePath.getParentPath() != null) {
            dropParent = menuTreePath.getParentPath();
            childIndex = toNode.getParent().getIndex(toNode);
        } else {
            dropParent = menuTree.getPathForRow(0);
        }
        // The target menu is selected first, so toNode can fall back to it when nothing was
        // selected; checkMenuChanged then examines the parent of toNode, which is the target menu
        // when a sibling was selected.
        setSelectedMenuNode(dropParent,-1);
        if (toNode == null) {
            toNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        }
        // Check to make sure menu that we are working with is unlocked
        if (checkMenuChanged(toNode)) {
            toNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
            copyData(treePath,toNode, childIndex);
            // setSelectedMenuNode counts offset 0 as the target itself, so childIndex + 1 is the
            // row of its child at childIndex when the earlier siblings show one row each.
            setSelectedMenuNode(dropParent,childIndex+1);
        }
    }

    /**
     * Adds the Solar Report to the selected menu.
     *
     */
    private void addSolarReport() {
        // The report is added as the first child of the selected item. checkMenuChanged is called
        // with check_parent false, so the selected item itself is the menu checked for main-menu
        // use.
        DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        if (newNode == null) {
            EclipseOptionPane.showErrorMessage("solar~report~error", this,
                                               "You must select a menu item to add the report driver to.", getTitle());
        } else {
            if (!checkMenuChanged(newNode, false)) {
                return;
            }
            String prompt = "Enter the ID of the User Defined Report Driver";
            EDynArray temp = EclipseOptionPane.showInputDialog("report~id", this,
                                                               prompt, new Validation("", "MCU"), 35);
            // Cancelling either prompt (null) or entering blank text ends without any change.
            if (temp == null) {
                return;
            }
            String passer = temp.toString(1,1);
            if (passer.isEmpty()) {
                return;
            }
            prompt = "Enter the Menu Title of the User Defined Report Driver";
            temp = EclipseOptionPane.showInputDialog("report~title", this,
                                                     prompt, new Validation(), 35);
            if (temp == null) {
                return;
            }
            String title = temp.toString(1,1);
            if (title.isEmpty()) {
                return;
            }

            // The new item is marked SOLAR and points at UserDefinedReportDriver with the entered
            // id as its Java passer; the entered title is used for both title types and for the
            // display name.
            MenuDetail currItem = new MenuDetail();
            currItem.setJavaPasser(passer);
            currItem.setJavaTitle(title);
            currItem.setEtermTitle(title);
            currItem.setTitleMenuName(title);
            currItem.setShow(MenuDetail.ShowMenuIn.SOLAR);
            currItem.setJavaPackage("com.obnedor.userdefined.content");
            currItem.setJavaClass("UserDefinedReportDriver");

            // The validations must be rebuilt before the dialog is created, since the dialog
            // receives both.
            createHotkeyValidation(currItem,newNode);
            advancedDialog = new MenuAdvancedDialog(currItem,TitleType.SOLAR, hotKeyValidationEterm, hotKeyValidationSolar);
            EclipseWindowController.showDialog(this, advancedDialog,true, true);

            if (advancedDialog.getReturnValue() == "Ok") {
                MenuDetail changedItem = advancedDialog.getMenu();
                DefaultMutableTreeNode newAddedNode = new DefaultMutableTreeNode(changedItem.getTitleMenuName());
                // The node is inserted only when the dialog returns Ok, and its record is
                // registered under the dialog's display name.
                newNode.insert(newAddedNode,0);
                jTreeUtil.addToMenus(changedItem, JTreeType.COPY_TO);
                refreshMenuPanel();
                dataChanged = true;
            }
        }
    }

    /**
     * Opens the advanced menu.
     *
     */
    private void openAdvanced() {
        // Opens the advanced dialog for the selected item in the current title type, with freshly
        // built shortcut validations. Only an Ok with changes replaces the record: it is removed
        // under the old label, the node is relabelled and the copy is added, and then the same
        // node is reselected at offset 0.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        TreePath menuTreePath = menuTree.getSelectionModel().getSelectionPath();
        if (node != null) {
            Object nodeInfo = node.getUserObject();
            if (nodeInfo != null) {
                MenuDetail currItem = jTreeUtil.getMainMenuData(nodeInfo.toString(), JTreeType.COPY_TO);
                createHotkeyValidation(currItem, node);
                if (checkBoxItem[0].isSelected()) {
                    advancedDialog = new MenuAdvancedDialog(currItem,TitleType.ETERM, hotKeyValidationEterm, hotKeyValidationSolar);
                } else {
                    advancedDialog = new MenuAdvancedDialog(currItem,TitleType.SOLAR, hotKeyValidationEterm, hotKeyValidationSolar);
                }
                EclipseWindowController.showDialog(this, advancedDialog,true, true);
                if (advancedDialog.getReturnValue() == "Ok") {
                    if (advancedDialog.isAdvancedChanged()) {
                        MenuDetail changedItem = new MenuDetail(advancedDialog.getMenu());
                        if (advancedDialog.isTitleMenuChanged()) {
                            createHotkeyValidation(changedItem,node);
                        }
                        jTreeUtil.removeFromMenus(nodeInfo.toString(), JTreeType.COPY_TO);
                        node.setUserObject(changedItem.getTitleMenuName());
                        jTreeUtil.addToMenus(changedItem, JTreeType.COPY_TO);
                        refreshMenuPanel();
                        setSelectedMenuNode(menuTreePath,0);
                        dataChanged = true;
                    }
                }
            }
        }
    }

    /**
     * Deletes the data when delete is
     * selected from the menu.
     *
     */
    private void deleteData() {
        // Check to make sure menu that we are working with is unlocked
        if (jTreeUtil.getMainMenuIds().locate(menuInput.getID(),1,1) < 0) {

            // Only a menu id that getMainMenuIds does not contain (negative locate) can be
            // deleted; any other id gets the Cannot delete MAIN menu error. After confirmation,
            // MENU.DEL takes the id in argument 0 and returns an error text in argument 1; empty
            // text means deleted, and then the tree is reloaded and the field cleared.
            int op = EclipseOptionPane.showConfirmDialog("deleteConfirm", this,
                                                         "Do you want to delete menu data?", "Menu Delete",
												EclipseOptionPane.YES_NO_OPTION);
            if (op == EclipseOptionPane.YES_OPTION)  {
                EclipseSubroutine subr = new EclipseSubroutine("MENU.DEL",2);
                subr.setArg(0,menuInput.getID());
                try {
                    subr.call();
                    String errMsg = subr.getArg(1).toString();
                    if (!errMsg.equals("")) {
                        EclipseOptionPane.showErrorMessage("deleteError", this, errMsg, "Error Deleting");
                    } else {
                        createMenuNodes();
                        menuInput.setValue("");
                        checkIdOnlyFlag();
                    }
                } catch (SessionException e) {
                    LOGGER.error("Error while making call to subroutine MENU.DEL", e);
                }
            }
        } else {
            EclipseOptionPane.showErrorMessage("deleteMain", this, "Cannot delete MAIN menu");
        }
    }

    /**
     * Saves the data when save is
     * selected or is going to be
     * changed.
     *
     */
    private boolean saveData(boolean saveConfirm, String prevId) {
        // Returns whether the caller may go on; windowCloseAllowed keeps the window open on false.
        // With nothing changed, it returns true at once.
        boolean retVal = false;
        // op stays 3 when no prompt is shown, so the final branch saves without asking. A reply of
        // 1 drops the changes and returns true; 0 and -1 return false without saving; any other
        // value saves.
        int op = 3;
        // If the tree has changed, update array
        if (dataChanged) {
            if (saveConfirm) {
                op = EclipseOptionPane.showConfirmDialog("saveConfirm", this,
                                                         "Do you want to save menu data?", "Menu Save",
							    EclipseOptionPane.YES_NO_CANCEL_OPTION);
            }
            if (op == 1)  {
                dataChanged = false;
                retVal = true;
            } else if (op == 0) {
                retVal = false;
            } else if (op == -1) {
                retVal = false;
            } else {
                // Create the data in array form and save it
                EDynArray dataToSave = createChangedArray(prevId);
                // MENU.UPD takes the flattened menus in argument 0 and returns an error text in
                // argument 1; only empty text counts as success. A SessionException is logged and
                // returns false.
                EclipseSubroutine subr = new EclipseSubroutine("MENU.UPD",2);
                try {
                    subr.setArg(0,dataToSave);
                    subr.call();
                    String errMsg = subr.getArg(1);
                    if (!errMsg.equals("")) {
                        EclipseOptionPane.showErrorMessage("menuSaveError", this, errMsg);
                    } else {
                        // The flag is cleared and the tree reloaded only after a successful save.
                        dataChanged = false;
                        createMenuNodes();
                        retVal = true;
                    }
                } catch (SessionException e) {
                    LOGGER.error("Error while making call to subroutine MENU.UPD", e);
                    retVal = false;
                }
            }
        } else {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Create the data in array
     * for saving.
     *
     */
    private EDynArray createChangedArray(String prevId) {

        // Flattens the edited tree into one entry per menu: attribute 1 holds the menu id and
        // attribute 2 holds the rows from currMenu.lower(1). Submenu entries are appended by
        // createSubChangedArray during the walk, so they come before the top menu, which is added
        // last.
        EDynArray results = new EDynArray();

        // Get top node
        menuTree.getSelectionModel().setSelectionPath(menuTree.getPathForRow(0));
        // The root is reached by selecting row 0, which also moves the user's selection to the
        // root.
        DefaultMutableTreeNode topNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        int childCount = topNode.getChildCount();

        ArrayList<EDynArray> menuData = new ArrayList<EDynArray>();
        EDynArray currMenu = new EDynArray();

        // When prevId is given, it names the menu these edits belong to, since menuInput may
        // already show another id.
        String menuId = StringUtils.isBlank(prevId) ? menuInput.getID() : prevId;

        // Populate Menu
        for (int i=1; i<=childCount; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) topNode.getChildAt(i-1);
            Object childInfo = child.getUserObject();

            // Check to make sure menu that we are working with is unlocked
            if (jTreeUtil.getMainMenuIds().locate(menuId,1,1) < 0) {
                // Rows are filled only when menuId is not in getMainMenuIds. Row i holds eleven
                // values: Eterm title, program name, hotkey, passer, auth product, Java title,
                // hotkey, package, class, passer, and the SHOW value, which is BOTH when unset.
                MenuDetail childMd = jTreeUtil.getMainMenuData(childInfo.toString(), JTreeType.COPY_TO);
                currMenu.set(i,1,childMd.getEtermTitle());
                currMenu.set(i,2,childMd.getEtermProgramName());
                currMenu.set(i,3,childMd.getEtermHotkey());
                currMenu.set(i,4,childMd.getEtermPasser());
                currMenu.set(i,5,childMd.getAuthProduct());
                currMenu.set(i,6,childMd.getJavaTitle());
                currMenu.set(i,7,childMd.getJavaHotkey());
                currMenu.set(i,8,childMd.getJavaPackage());
                currMenu.set(i,9,childMd.getJavaClass());
                currMenu.set(i,10,childMd.getJavaPasser());
                if (childMd.getShow() != null) {
                    currMenu.set(i,11,childMd.getShow().toString());
                } else {
                    currMenu.set(i,11,"BOTH");
                }
                // If SHOW has a value of ETERM or SOLAR then it means
                // 1. ETERM - it should only show by options on the ETERM so remove
                //    the path for java screen.
                // 2. SOLAR - this item should only show in the Java screen.  Remove
                //    the eterm program name except if it starts with MENU.
                if (currMenu.get(i,11).toString().equals("ETERM")) {
                    // ETERM clears values 6 through 9, the Java title, hotkey, package and class;
                    // SOLAR clears value 2 unless it starts with MENU, which keeps program names
                    // of the MENU- form that checkMenuChanged writes.
                    currMenu.set(i,6,"");
                    currMenu.set(i,7,"");
                    currMenu.set(i,8,"");
                    currMenu.set(i,9,"");
                } else if (currMenu.get(i,11).toString().equals("SOLAR") &&
                           !currMenu.get(i,2).toString().startsWith("MENU")) {
                    currMenu.set(i,2,"");
                }
            }
            // Submenus are walked whether or not this menu's rows were filled, so an editable
            // submenu under a main menu is still saved.
            if (!child.isLeaf()) {
                createSubChangedArray(menuData,child);
            }
        }
        // A menu with no filled rows adds no entry.
        if (currMenu.length() > 0) {
            EDynArray addMenu = new EDynArray();
            addMenu.set(1,menuId);
            addMenu.set(2,currMenu.lower(1));
            menuData.add(addMenu);
        }

        // Add changed menu to array for saving
        int changeCt = 1;
        // Entries are numbered from 1 in the order they were collected.
        for (EDynArray changedMenu : menuData) {
            results.set(changeCt,changedMenu.lower(1));
            changeCt++;
        }

        return results;
    }

    /**
     * Create sub nodes if they are changed.
     *
     */
    private void createSubChangedArray(ArrayList<EDynArray> menuData, DefaultMutableTreeNode subNode) {
        // Uses the same row layout as createChangedArray, without the SHOW clean-up. The submenu
        // id is the text after " / " in the node label: Reports / RPT.MENU gives RPT.MENU, and a
        // label without the marker gives an empty id.
        int childCount = subNode.getChildCount();
        EDynArray currMenu = new EDynArray();
        Object subNodeInfo = subNode.getUserObject();
        int menuNamePos = subNodeInfo.toString().indexOf(" / ");
        String subMenuName = menuNamePos < 0 ? "" : subNodeInfo.toString().substring(menuNamePos+3);
        // Populate Menu
        for (int j=1; j<=childCount; j++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) subNode.getChildAt(j-1);
            Object childInfo = child.getUserObject();
            // Check to make sure menu that we are working with is unlocked
            if (jTreeUtil.getMainMenuIds().locate(subMenuName,1,1) < 0) {
                MenuDetail childMd = jTreeUtil.getMainMenuData(childInfo.toString(), JTreeType.COPY_TO);
                currMenu.set(j,1,childMd.getEtermTitle());
                currMenu.set(j,2,childMd.getEtermProgramName());
                currMenu.set(j,3,childMd.getEtermHotkey());
                currMenu.set(j,4,childMd.getEtermPasser());
                currMenu.set(j,5,childMd.getAuthProduct());
                currMenu.set(j,6,childMd.getJavaTitle());
                currMenu.set(j,7,childMd.getJavaHotkey());
                currMenu.set(j,8,childMd.getJavaPackage());
                currMenu.set(j,9,childMd.getJavaClass());
                currMenu.set(j,10,childMd.getJavaPasser());
                if (childMd.getShow() != null) {
                    currMenu.set(j,11,childMd.getShow().toString());
                } else {
                    currMenu.set(j,11,"BOTH");
                }
            }
            // Recursion runs before this submenu's own entry is added, so deeper menus come before
            // their parents in menuData.
            if (!child.isLeaf()) {
                createSubChangedArray(menuData,child);
            }
        }
        if (currMenu.length() > 0) {
            EDynArray addMenu = new EDynArray();
            addMenu.set(1,subMenuName);
            addMenu.set(2,currMenu.lower(1));
            menuData.add(addMenu);
        }
    }

    /**
     * Adds a custom menu that requires
     * a special dialog.
     *
     */
    private void addCustomMenu(MenuType type) {
        // The selection is captured before getUsedShortcuts, which moves it to the parent menu.
        // The dialog receives the used letters and the menu type.
        DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        TreePath selectedPath = menuTree.getSelectionModel().getSelectionPath();
        MenuCustom mrw = new MenuCustom(getUsedShortcuts(), type);
        EclipseWindowController.showDialog(this, mrw,true);
        if (mrw.getReturnValue() == "Ok") {
            if (mrw.isChanged()) {
                if (newNode == null) {
                    // With nothing selected, the item goes into the root; otherwise the saved
                    // selection is restored.
                    menuTree.getSelectionModel().setSelectionPath(menuTree.getPathForRow(0));
                    newNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
                } else {
                    menuTree.setSelectionPath(selectedPath);
                    newNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
                }
                // Check to make sure menu that we are working with is unlocked
                if (checkMenuChanged(newNode)) {
                    // Default to top
                    DefaultMutableTreeNode moveNodeParent = (DefaultMutableTreeNode) newNode.getParent();
                    int childPos = 0;
                    // The new item is inserted at the selected item's index, so it lands just
                    // above it; when the root is selected, it becomes the root's first child.
                    if (moveNodeParent != null) {
                        childPos = moveNodeParent.getIndex(newNode);
                    } else {
                        moveNodeParent = newNode;
                    }
                    // Save and add the new custom menu details
                    if (checkMenuChanged(newNode)) {
                        MenuDetail changedItem = mrw.getMenu();
                        DefaultMutableTreeNode newAddedNode = new DefaultMutableTreeNode(changedItem.getTitleMenuName());
                        moveNodeParent.insert(newAddedNode,childPos);
                        jTreeUtil.addToMenus(changedItem, JTreeType.COPY_TO);
                        refreshMenuPanel();
                        // Reselection happens only for a non-root selection; offset childPos + 1
                        // is counted from the parent row.
                        if (selectedPath != null && selectedPath.getParentPath() != null) {
                            setSelectedMenuNode(selectedPath.getParentPath(),childPos+1);
                        }
                    }
                    dataChanged = true;
                }
            }
        }
    }

    /**
     * Create a new menu.
     *
     */
    private boolean createNewMenu(boolean skipValidate) {
        // checkTopNodeOkay and checkMenuChanged pass skipValidate true; they only need the menu
        // created and then handle newMenuId themselves. With false, the new id is loaded into
        // menuInput and the tree, and the menu is marked changed.
        boolean created = false;
        EDynArray newId = EclipseOptionPane.showInputDialog("createNew", this,
                                                            "Enter new menu id: ", new Validation (),
                                                            "", "Menu ID", 25, true, false);
        if (newId == null) {
            return created;
        }
        // The id is upper-cased and spaces become dots, so my menu becomes MY.MENU. An empty
        // result does nothing and returns false.
        newMenuId = newId.get(1).toString().toUpperCase().replaceAll(" ",".").trim();
        if (! newMenuId.equals("")) {
            try {
                // CREATE.NEW.MENU takes the id in argument 0 and returns an error text in argument
                // 1; only empty text counts as success.
                EclipseSubroutine subr = new EclipseSubroutine("CREATE.NEW.MENU", 2);
                subr.setArg(0, newMenuId);
                subr.call();

                String errMsg = subr.getArg(1);
                if (!errMsg.equals("")) {
                    EclipseOptionPane.showErrorMessage("menuCreateError", this, errMsg);
                } else {
                    if (!skipValidate) {
                        menuInput.setValue(newMenuId);
                        menuInput.validate();
                        createMenuNodes();
                        dataChanged = true;
                        checkIdOnlyFlag();
                    }
                    created = true;
                }
            } catch (SessionException e) {
                LOGGER.error("Error while making call to subroutine MENUS.GET", e);
            }
        }
        return created;
    }

    /**
     * Checks the top node to make sure the changes
     * are okay.
     *
     */
    private boolean checkTopNodeOkay() {
        // A current menu that getMainMenuIds contains (positive locate) may not be edited. The
        // user may copy it to a new menu instead, after which menuInput shows the new id and
        // dataChanged is set, so the next Save stores the tree under that id. Returns true only if
        // the menu was not a main menu or the copy was created.
        boolean goodToChange = false;
        if (jTreeUtil.getMainMenuIds().locate(menuInput.getID(),1,1) > 0) {
            String message = "You may not change any menu used by the menu called MAIN.\n";
            message += "Click Ok to copy the menu " + menuInput.getID() + " to a new menu name.";
            int opt = EclipseOptionPane.showConfirmDialog("parentMaint", this,
                                                          message, "Illegal Main Menu Change",JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
            if (opt == EclipseOptionPane.OK_OPTION) {
                boolean createOk = createNewMenu(true);
                if (createOk) {
                    menuInput.setValue(newMenuId);
                    dataChanged = true;
                    goodToChange = true;
                } else {
                    goodToChange = false;
                }
            } else {
                goodToChange = false;
            }
        } else {
            goodToChange = true;
        }
        return goodToChange;
    }

    /**
     * Checks to make sure the menu
     * change is okay.
     *
     */
    private boolean checkMenuChanged(TreeNode changedNode) {
        // Checks the parent of the node, which is the menu that contains it.
        return checkMenuChanged(changedNode, true);
    }

    /**
     * Checks to make sure the menu
     * change is okay.
     *
     */
    private boolean checkMenuChanged(TreeNode changedNode, boolean check_parent) {
        // Passes only when both the top menu and the containing menu may be changed. With
        // check_parent false, changedNode itself is the containing menu, as addSolarReport needs.
        // The containing-menu check is skipped when the top check fails or there is no parent.
        boolean goodToChange = false;
        // Check top node first
        boolean topOk = checkTopNodeOkay();
        boolean subMenuOk = true;
        DefaultMutableTreeNode parent;

        if (check_parent) {
            parent = (DefaultMutableTreeNode) changedNode.getParent();
        } else {
            parent = (DefaultMutableTreeNode) changedNode;
        }
        if (parent != null && topOk) {
            Object nodeInfo = parent.getUserObject();
            subMenuOk = false;
            // The menu id is the text after " / " when that marker is not at the start of the
            // label; otherwise it is the whole label.
            String menuName = nodeInfo.toString();
            int slashPos = menuName.indexOf(" / ");
            if (slashPos > 0) {
                menuName = menuName.substring(slashPos+3);
            }
            if (jTreeUtil.getMainMenuIds().locate(menuName,1,1) > 0) {
                // The root Menu Details is never copied. A listed submenu may be copied to a new
                // id; the parent node is then relabelled title / new id, its program name is set
                // to MENU- plus the id, and its record is replaced, so the edit goes to the copy.
                if (!nodeInfo.toString().equals("Menu Details")) {
                    String message = "You may not change any menu used by the menu called MAIN.\n";
                    message += "Click Ok to copy the menu " + menuName + " to a new menu name.";
                    int opt = EclipseOptionPane.showConfirmDialog("parentMaint", this,
                                                                  message, "Illegal Sub Main Menu Change",JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                    if (opt == EclipseOptionPane.OK_OPTION) {
                        boolean createOk = createNewMenu(true);
                        if (createOk) {
                            MenuDetail md = jTreeUtil.getMainMenuData(nodeInfo.toString(), JTreeType.COPY_TO);
                            jTreeUtil.removeFromMenus(nodeInfo.toString(), JTreeType.COPY_TO);
                            if (checkBoxItem[0].isSelected()) {
                                parent.setUserObject(md.getEtermTitle() + " / " + newMenuId);
                                md.setMenusChanged(true);
                                md.setEtermProgramName("MENU-" + newMenuId);
                                md.setTitleMenuName(md.getEtermTitle() + " / " + newMenuId);
                            } else {
                                parent.setUserObject(md.getJavaTitle() + " / " + newMenuId);
                                md.setMenusChanged(true);
                                md.setEtermProgramName("MENU-" + newMenuId);
                                md.setTitleMenuName(md.getJavaTitle() + " / " + newMenuId);
                            }
                            jTreeUtil.addToMenus(md, JTreeType.COPY_TO);
                            refreshMenuPanel();
                            subMenuOk = true;
                        }
                    }
                } else {
                    subMenuOk = true;
                }
            } else {
                subMenuOk = true;
            }
        }
        if (topOk && subMenuOk) {
            goodToChange = true;
        }
        return goodToChange;
    }

    /**
     * Moves the node up.
     *
     */
    private void moveNodeUp() {
        DefaultMutableTreeNode moveNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        TreePath selectedPath = menuTree.getSelectionModel().getSelectionPath();
        // Check to make sure menu that we are working with is unlocked
        if (moveNode != null) {
            if (checkMenuChanged(moveNode)) {
                DefaultMutableTreeNode moveNodeParent = (DefaultMutableTreeNode) moveNode.getParent();

                if (moveNodeParent != null) {
                    int childPos = moveNodeParent.getIndex(moveNode);
                    // A first child moves out to its grandparent, just above its old parent, and
                    // the selection targets the grandparent at offset parentPos + 1. A first child
                    // of the root has no grandparent and stays where it is.
                    if (childPos == 0) {
                        DefaultMutableTreeNode parentsParent = (DefaultMutableTreeNode) moveNodeParent.getParent();
                        if (parentsParent != null) {
                            int parentPos = parentsParent.getIndex(moveNodeParent);
                            moveNodeParent.remove(moveNode);
                            parentsParent.insert(moveNode, parentPos);
                            selectedPath = selectedPath.getParentPath();
                            childPos = parentPos + 1;
                        }
                    } else {
                        // Swaps with the previous sibling while keeping offset childPos, which is
                        // the row of index childPos - 1 when the earlier siblings are single rows;
                        // moving index 3 up inserts at 2 and selects offset 3.
                        moveNodeParent.remove(moveNode);
                        moveNodeParent.insert(moveNode,childPos-1);
                    }
                    refreshMenuPanel();
                    dataChanged = true;
                    setSelectedMenuNode(selectedPath.getParentPath(),childPos);
                }
            }
        }
    }

    /**
     * Moves the node down.
     *
     */
    private void moveNodeDown() {
        DefaultMutableTreeNode moveNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
        TreePath selectedNode = menuTree.getSelectionModel().getSelectionPath();
        if (moveNode != null) {
            if (checkMenuChanged(moveNode)) {
                DefaultMutableTreeNode moveNodeParent = (DefaultMutableTreeNode) moveNode.getParent();

                if (moveNodeParent != null) {
                    int pos = moveNodeParent.getIndex(moveNode);
                    int childCount = moveNodeParent.getChildCount();
                    // The last child moves to the first position of the parent's next sibling,
                    // when there is one.
                    if (pos + 1 == childCount) {
                        DefaultMutableTreeNode moveNodeSibling = moveNodeParent.getNextSibling();
                        if (moveNodeSibling != null) {
                            moveNodeParent.remove(moveNode);
                            moveNodeSibling.insert(moveNode,0);
                        }
                        selectedNode.getParentPath();
                    } else {
                        // After removal, the later siblings shift down by one, so inserting at pos
                        // + 1 puts the node after its old next sibling. Index 1 of 4 goes to index
                        // 2, and the second increment gives offset 3, the row of index 2.
                        pos += 1;
                        moveNodeParent.remove(moveNode);
                        moveNodeParent.insert(moveNode, pos);
                        pos += 1;
                    }
                    refreshMenuPanel();
                    dataChanged = true;
                    setSelectedMenuNode(selectedNode.getParentPath(),pos);
                }
            }
        }
    }

    /**
     * Duplicates the Data and
     * updates the tree.
     *
     * @param treePath Source tree path
     * @param dropPath Drop tree path
     * @param dropIndex Location of drop
     */
    private void copyData(TreePath treePath, DefaultMutableTreeNode dropPath, int dropIndex) {
        // The source item is selected in the source tree before jTreeUtil.copyData receives that
        // tree. The letters used by the target's children are gathered before copying, so the copy
        // is not counted against itself.
        tree.setSelectionPath(treePath);
        // Get menu items used
        EDynArray usedHotKeys = getUsedHotKeys(dropPath);
        MenuDetail newItem = jTreeUtil.copyData(tree, dropPath, dropIndex);
        refreshMenuPanel();
        dataChanged=true;
        if (checkBoxItem[0].isSelected()) {
            // If the copy's shortcut letter in the current title type is already used by a
            // sibling, both of its hotkeys are cleared and focus moves to the shortcut field.
            if (newItem.getEtermHotkey() != null && !newItem.getEtermHotkey().equals("")) {
                int newHotkey = Tools.uniInt(newItem.getEtermHotkey());
                String newTitle = newItem.getEtermTitle();
                if (newHotkey > 0) {
                    String newHotkeyStr = newTitle.substring(newHotkey-1,newHotkey).toUpperCase();
                    if (usedHotKeys.locate(newHotkeyStr,1,1) > 0) {
                        EclipseOptionPane.showErrorMessage("dupHotKey", this,
                                                           "Shortcut key already in use.  Please choose another");
                        newItem.setEtermHotkey("");
                        newItem.setJavaHotkey("");
                        // The record is removed and added again under the same display name so
                        // that the cleared hotkeys are stored.
                        jTreeUtil.removeFromMenus(newItem.getTitleMenuName(), JTreeType.COPY_TO);
                        jTreeUtil.addToMenus(newItem, JTreeType.COPY_TO);
                        refreshMenuPanel();
                        menuHotKey.requestFocus();
                    }
                }
            }
        } else {
            if (newItem.getJavaHotkey() != null && !newItem.getJavaHotkey().equals("")) {
                int newHotkey = Tools.uniInt(newItem.getJavaHotkey());
                String newTitle = newItem.getJavaTitle();
                if (newHotkey > 0) {
                    String newHotkeyStr = newTitle.substring(newHotkey-1,newHotkey).toUpperCase();
                    if (usedHotKeys.locate(newHotkeyStr,1,1) > 0) {
                        EclipseOptionPane.showErrorMessage("dupHotKey", this,
                                                           "Shortcut key already in use.  Please choose another");
                        newItem.setJavaHotkey("");
                        newItem.setEtermHotkey("");
                        jTreeUtil.removeFromMenus(newItem.getTitleMenuName(), JTreeType.COPY_TO);
                        jTreeUtil.addToMenus(newItem, JTreeType.COPY_TO);
                        refreshMenuPanel();
                        menuHotKey.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Refreshes menu panel.
     *
     */
    private void refreshMenuPanel() {
        // Replaces only the JTree component; the nodes under menuTop stay, so earlier paths still
        // name the same nodes, but selection and expansion are not carried over.
        if (menuTreeView != null) {
            menuTreeView.remove(menuTree);
            menuTreePanel.remove(menuTreeView);
            rightMenuPanel.remove(menuTreePanel);
        }
        createMenuTree();
        rightMenuPanel.add(menuTreePanel,BorderLayout.CENTER);
        rightMenuPanel.revalidate();
    }

    private void createListeners() {
        fieldKeyListener = new FieldKeyListener();
    }

    private void setSelectedNode(TreePath path) {
        tree.scrollPathToVisible(path);
        tree.setSelectionPath(path);
    }

    private void setSelectedMenuNode(TreePath path, int row) {
        // A non-negative row is an offset in visible rows below path after path is expanded: 0 is
        // path itself, 1 is its first child, and expanded earlier siblings add their own rows. A
        // negative row selects path itself without expanding it.
        if (row >= 0) {
            menuTree.expandPath(path);
            menuTree.scrollRowToVisible(row + menuTree.getRowForPath(path));
            menuTree.setSelectionRow(row + menuTree.getRowForPath(path));
        } else {
            menuTree.scrollPathToVisible(path);
            menuTree.setSelectionPath(path);
        }
    }

    @Override
    public boolean windowCloseAllowed() {
        // Closing is allowed only when saveData returns true, so a prompt reply of 0 or -1, or a
        // failed save, keeps the window open.
        return saveData(true, null);
    }

    private class FieldKeyListener extends KeyAdapter {
        /**
         * Last path found, kept between key events; a key with blank search text reselects it.
         */
        TreePath node;
        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getSource().equals(die)) {
                // Down and Up step to the next and previous match; any other key calls
                // doFindFirstNode when the text is not blank.
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    node = jTreeUtil.doFindNextNode(die.getText());
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    node = jTreeUtil.doFindPrevNode(die.getText());
                } else {
                    if (!die.getText().trim().equals("")) {
                        node = jTreeUtil.doFindFirstNode(die.getText());
                    }
                }
                setSelectedNode(node);
            }
        }
    }

	@Override
    public void itemStateChanged(ItemEvent e) {
        //blank method
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Selections in the source tree only go through jTreeUtil.valueChanged. Selections in the
        // menu tree fill the title and shortcut fields and keep their values in originalTitle and
        // originalShortcut for reverting.
        MenuDetail currMenu = new MenuDetail();
        if (e.getSource().equals(tree)) {
            currMenu = jTreeUtil.valueChanged(tree, JTreeType.COPY_FROM);
        } else {
            currMenu = jTreeUtil.valueChanged(menuTree, JTreeType.COPY_TO);
            String titleUsed = "";
            String hotKeyUsed = "";
            if (checkBoxItem[0].isSelected()) {
                titleUsed = currMenu.getEtermTitle();
                hotKeyUsed = currMenu.getEtermHotkey();
                originalTitle = currMenu.getEtermTitle();
                originalShortcut = currMenu.getEtermHotkey();
            } else {
                titleUsed = currMenu.getJavaTitle();
                hotKeyUsed = currMenu.getJavaHotkey();
                originalTitle = currMenu.getJavaTitle();
                originalShortcut = currMenu.getJavaHotkey();
            }
            if (titleUsed != null && !titleUsed.equals("Menu Detail")) {
                menuTitle.setValue(titleUsed);
                if (hotKeyUsed != null && !hotKeyUsed.equals("")) {
                    // The stored hotkey is a 1-based position, so Reports with 3 shows p in the
                    // shortcut field; a position of 0 or less leaves the field unchanged.
                    int hotKeyPos = Tools.uniInt(hotKeyUsed);
                    if (hotKeyPos > 0) {
                        menuHotKey.setValue(titleUsed.substring(hotKeyPos-1, hotKeyPos));
                    }
                } else {
                    menuHotKey.setValue("");
                }
                DefaultMutableTreeNode currNode = (DefaultMutableTreeNode)
                                                  menuTree.getLastSelectedPathComponent();
                // The validation is rebuilt on every selection, so the shortcut field accepts only
                // letters of this title that no sibling uses.
                createHotkeyValidation(currMenu, currNode);
            } else {
                // A null title, or the title Menu Detail, clears both fields and the remembered
                // values.
                menuTitle.setValue("");
                menuHotKey.setValue("");
                originalTitle = "";
                originalShortcut = "";
            }
        }
    }

    /**
     * Adds the logo icon to any node whose menu id, the label text after " / " or else the whole
     * label, is in getMainMenuIds, marking menus that must be copied before they can be edited.
     * Both trees use this renderer.
     */
    public class MainTreeRenderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

            JLabel l = (JLabel)super.getTreeCellRendererComponent(
                           tree, value, sel, expanded, leaf, row, hasFocus);

            if (value instanceof DefaultMutableTreeNode) {
                String menuName = l.getText();
                int slashPos = menuName.indexOf(" / ");
                if (slashPos > 0) {
                    menuName = menuName.substring(slashPos+3);
                }
                if (jTreeUtil.getMainMenuIds().locate(menuName,1,1) > 0) {
                    if (icon == null) {
                        Image rawImage = ImageLoader.getImage("logo.gif");
                        icon = new ScaleIconToFit(rawImage);
                        iconDisabled = new ScaleIconToFit(GrayFilter.createDisabledImage(rawImage));

                    }
                    l.setIcon(icon);
                    l.setDisabledIcon(iconDisabled);
                }
            }
            return l;

        }

    }

    /**
     * Draws an image scaled to the font height, keeping its aspect ratio.
     */
    public class ScaleIconToFit implements Icon {
        final Image image;
        final int height;
        final int width;
        final double scaleFactor;


        /**
         * Constructor.
         *
         * @param image image to scale
         */
        public ScaleIconToFit(Image image) {
            float approxFontHeight = EclipseFontManager.getEclipseFontHeight();
            this.image = image;
            // For example, a font height of 14.6 and a 100 by 50 image give height 14, aspect 0.5,
            // and width ceil(28) - 1 = 27.
            this.height = (int)Math.floor(approxFontHeight);
            float aspect = (1f * image.getHeight(null)) / ((float) image.getWidth(null));
            this.width =  (int)Math.ceil(height / aspect) -1;
            this.scaleFactor = (1d * width ) / image.getWidth(null);
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Works on a copy of the Graphics, so the interpolation hint does not leak to the
            // caller, and disposes the copy afterwards.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.drawImage(image, x, y, x+width,y+height,0,0, image.getWidth(null),image.getHeight(null),null);
            g2d.dispose();
        }

        @Override
        public int getIconWidth() {
            return width;
        }

        @Override
        public int getIconHeight() {
            return height;
        }

    }


    public class TxtListener implements FocusListener {
        private String event;
        private JTextField component;
        public TxtListener(String event, JTextField component) {
            this.event = event;
            this.component = component;
        }

        @Override
        public void focusGained(FocusEvent e) { }
        @Override
        public void focusLost(FocusEvent e) {
            if (event.equals("search")){
                // Deferred with invokeLater so the caret reset runs after the focus change has
                // been processed, leaving the start of a long search text in view.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        component.setCaretPosition(0);
                    }
                });
            }
        }
    };


    /**
     * Copies items from the source tree into the menu tree. importData only records where and what
     * was dropped; exportDone, called on the source side after the drop, does the copy as a task
     * submitted to getTaskManager.
     */
    private class BetweenTreeTransferHandler extends ETransferHandler {

        private JTree.DropLocation dropLoc;
        private TreePath dropData;
        private TreePath dropAt;

        @Override
        public ETransferable createTransferable(JComponent c) {
            // Only the source tree can start a drag, and the transferable carries its selected
            // path.
            if (c != tree) {
                return null;
            }
            return new TreePathTranferable(tree.getSelectionPath(),tree);
        }

        @Override
        public int getSourceActions(JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) {
            // Drops are accepted only onto the menu tree and only with the menu flavor.
            return  support.isDataFlavorSupported(menuDataFlavor.getDataFlavor()) &&
                    (support.getComponent() == menuTree);
        }

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {
            boolean importOk = false;
            if (!support.isDrop()) {
                return false;
            }
            if (support.getComponent() == menuTree) {
                try {
                    // Any failure while reading the drop leaves importOk false, and the drop is
                    // refused.
                    dropLoc = (JTree.DropLocation)support.getDropLocation();
                    dropData = (TreePath) support.getTransferable().getTransferData(menuDataFlavor.getDataFlavor());
                    dropAt = dropLoc.getPath();
                    importOk = true;
                } catch (Exception e) { }
            }
            return importOk;
        }

        @Override
        public void exportDone(JComponent source, Transferable data, int action) {
            // Nothing happens when the action was NONE or no drop location was recorded.
            if (action == TransferHandler.NONE || dropLoc == null) {
                return;
            }
            getTaskManager().submitTask(new Runnable(){
                @Override
                public void run() {
                    TreePath dropParent;
                    // A drop path with a parent becomes the target menu; a drop on the root, or no
                    // path at all, uses row 0.
                    if (dropAt != null && dropAt.getParentPath() != null) {
                        dropParent = dropAt;
                    } else {
                        dropParent = menuTree.getPathForRow(0);
                    }
                    setSelectedMenuNode(dropParent,dropLoc.getChildIndex());
                    DefaultMutableTreeNode moveNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
                    // With a drop path and an insert index, the copy goes into the target at that
                    // index and the new row is selected; otherwise it goes into the root at index
                    // 0.
                    if (dropAt != null && dropLoc.getChildIndex() >= 0) {
                        setSelectedMenuNode(dropParent,-1);
                        // Check to make sure menu that we are working with is unlocked
                        if (checkMenuChanged(moveNode)) {
                            copyData(dropData,(DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent(), dropLoc.getChildIndex());
                            setSelectedMenuNode(dropParent,dropLoc.getChildIndex()+1);
                        }
                    } else {
                        menuTree.getSelectionModel().setSelectionPath(menuTree.getPathForRow(0));
                        DefaultMutableTreeNode topNode = (DefaultMutableTreeNode) menuTree.getLastSelectedPathComponent();
                        // Check to make sure menu that we are working with is unlocked
                        if (checkMenuChanged(topNode)) {
                            copyData(dropData,menuTop,0);
                        }
                    }
                }
            });
        }
    }

    private class TreePathTranferable extends ETransferable {

        private TreePath data;

        public TreePathTranferable(TreePath data,ETree srcTree) {
            super(srcTree);
            this.data = data;
        }

        @Override
        public Object getTransferData(EDataFlavor flavor) {
            // Returns the same path whatever flavor is requested.
            return data;
        }

    }

}
