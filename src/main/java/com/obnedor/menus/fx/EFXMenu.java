package com.obnedor.menus.fx;

import com.obnedor.EclipseFrame;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.fx.EFXMenuItem;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.Tooltip;
import com.obnedor.inputs.fx.ETextField;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

/**
 * Root class for containing, rendering, and controlling EFXMenuItem(s) 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EFXMenu extends BorderPane implements EventHandler<MouseEvent> {
    
    public static final int DEFAULT_MENU_WIDTH = 250;
    
    /** Tooltip saying to left click to unpin the menu */
    protected static final Tooltip toolTipUnpin = new Tooltip("Click to unpin and hide menu");
	
	/** Tooltip saying to left click to pin the menu */
	protected static final Tooltip toolTipPin = new Tooltip("Click to pin menu to the left");
    
    
	private EclipseFrame frame;
	
	/** The standard layout of the menu as a Top and a Center */
	private BorderPane menuPane;
    
    /** The scroll pane wrapping the body */
	private ScrollPane scrollPane;
    
    /** The label shown when the menu is empty */
	private Label emptyLabel;
	
	/** The panel that holds the header menu items */
	private VBox header;
    
    /** The panel that holds all the menu items (additional menu items added to the header) */
	private VBox body;
    
    /** The panel that holds the pinIcon + search text field */
	private BorderPane pinFooter;
    
    /** The label holding the hamburger / pin icon */
	private Label pinIcon;
    
    /** The search text field */
    private ETextField searchTextField;
    
    /** Indicates if the search text field has focus */
    private boolean searchTextFieldActive;
    
    
	/** Current position of the focused item in body; -1 when no item is focused */
	private int activeBodyIndex = -1;
    
    /** Indicates if the mnemonic hints are shown */
	private boolean mnemonicsActive = false;
	
    /** List of child menuItems assigned to this menu */
	private ArrayList<EFXMenuItem> menuItems;
    
    /** Collection of all event filters */
	private HashSet<FilterDetails> eventFilters;
    
	private final Clipboard clipboard               = Clipboard.getSystemClipboard();
	private final ClipboardContent clipboardContent = new ClipboardContent();
    
    /** The ID of the menu */
	private String menuID;
    
    /** The name of the menu */
	private String menuName;
    
    /** Indicates if this menu is the main window menu */
	private boolean main_window_menu;
    
    /** Indicates if the user has this menu pinned when not in main_window_menu */ 
    private boolean pinned = false;
    
    /** Indicates if the theme uses classic menus */ 
    private static final boolean CLASSIC_MENUS = EclipseUIDefaults.getSolarTheme().useClassicMenus();
    
    /** 
     * Constructs an EFXMenu with a menu name and the main window flag
     * 
     * @param menuID          - the id of the menu associated
     * @param menuName        - the name of the menu 
     * @param main_window_menu - indicates if this is the main window menu
     */
    public EFXMenu(String menuID, String menuName, boolean main_window_menu) {
        
        this.menuID             = menuID;
        this.menuName           = menuName;
        this.main_window_menu   = main_window_menu;
        this.menuItems          = new ArrayList<>();
        this.eventFilters       = new HashSet<>();
        
        
        setFocused(false);
        setupEventFilter(this, MouseEvent.MOUSE_EXITED, this);
        setFocusTraversable(true);
        
        getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
        getStyleClass().add(main_window_menu ? "main-left-bar" : "window-left-bar");
        
        header  = new VBox();
        body    = new VBox();
        body.setPrefHeight(Double.MAX_VALUE);
        body.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
        body.getStyleClass().add(main_window_menu ? "main-left-bar" : "window-left-bar");
        // A width change re-runs the mnemonic refresh so shortcut labels move to match the new
        // width.
        body.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
                
                /* Need to adjust the shortcut label's to shift */
                setMnemonicsActive(mnemonicsActive);
                
            }
            
        });
        
        scrollPane = new ScrollPane(body);
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setBackground(Background.EMPTY);
        
        menuPane = new BorderPane();
        menuPane.setTop(header);
        menuPane.setCenter(scrollPane);
        
        setCenter(menuPane);
        
        if (!main_window_menu) {
        	
        	pinIcon = EclipseIcon.MENU_PIN.createFXIconLabel("16");
            pinIcon.setAlignment(Pos.CENTER);
            pinIcon.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
            pinIcon.getStyleClass().add("main-menu-button-label");
            pinIcon.setPrefWidth(25);
            pinIcon.setMaxWidth(25);
            pinIcon.setPrefHeight(30);
            pinIcon.setRotate(90);

            
            
            if (CLASSIC_MENUS) {
                
                /* The pin icon itself handles the mouse events */
                setupEventFilter(pinIcon, MouseEvent.ANY, this);
                
            }
            else { /* if (CLASSIC_MENUS) */
                
                /* Add a prominent pin + filter search field as a footer */
                pinFooter = new BorderPane();
                // The footer's preferred width is taken from body before layout has run, so it is
                // usually 0 here.
                pinFooter.setPrefSize(body.getWidth(), -1.0);
                setupEventFilter(pinFooter, MouseEvent.ANY, this);
                pinFooter.setLeft(pinIcon);
                
                /* Search text field */
                searchTextField = new ETextField();
                configureSearchField();
                HBox.setHgrow(searchTextField, Priority.ALWAYS);
                HBox.setMargin(searchTextField, new Insets(0, 5, 0, 0));
                BorderPane.setAlignment(searchTextField, Pos.CENTER);
                
                Region spacer = new Region();
                HBox.setHgrow(spacer, Priority.ALWAYS);
                
                HBox topContent = new HBox(5.0);
                topContent.setAlignment(Pos.BASELINE_CENTER);
                topContent.getChildren().addAll(pinFooter, searchTextField);
                setTop(topContent);
            }
        	
            setMenuPinned(false);
        }
        
    }
    
    /** @return The label for the pin icon (if not main window) */
    public Label getMenuPinIcon() {
        return pinIcon;
    }
    
    /**
     * @param menuID the menuID to set
     */
    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }    
    
    /**
     * Set the frame for this menu (used when toggling pin)
     * @param parentFrame - the parent frame to associate for this menu
     */
    public void setEclipseFrame(EclipseFrame parentFrame) {
        frame = parentFrame;
    }
    
    /**
     * Indicates if this menu has the search text field active and has focus
     * @return True if the search text field is active and has focus, false otherwise
     */
    public boolean isSearchTextFieldActive() {
        return searchTextFieldActive;
    }
    
    /**
     * Adds an EFXMenuItem to the top of the header.
     * 
     * @param menu
     *            The menu to be added to the top
     */
    public void addMenuToTop(EFXMenuItem menu) {
        header.getChildren().add(0, menu);
        menu.setMenuPane(this);
    }
    
    // Walks the header from the end, so the last breadcrumb in child order becomes the return item
    // and every other item is cleared.
    public void setReturnBreadcrumbItem() {
    	boolean returnSet = false;
    	for (int index = header.getChildrenUnmodifiable().size() - 1; index >= 0; index--) {
            Node n = header.getChildrenUnmodifiable().get(index);
            if (n instanceof EFXMenuItem) {
                EFXMenuItem menuItem = (EFXMenuItem)n;
                menuItem.constructUIComponents();
                if (!returnSet && menuItem.getButtonType() == EFXMenuItem.ButtonType.BreadCrumb){
                	menuItem.setIsReturnItem(true);
                	returnSet = true;
                }
                else
                	menuItem.setIsReturnItem(false);
            }
    	}
    }
    
    // Header items come first, then body items, each group in reverse child order.
    public ArrayList<EFXMenuItem> getAllMenuItems() {
        ArrayList<EFXMenuItem> menuItems = new ArrayList<>();
    
        ObservableList<Node> headerItems = header.getChildrenUnmodifiable();
        for (int index = headerItems.size() - 1; index >= 0; index--) {
            Node n = headerItems.get(index);
            if (n instanceof EFXMenuItem) {
                menuItems.add((EFXMenuItem)n);
            }
        }
        
        ObservableList<Node> bodyItems = body.getChildrenUnmodifiable();
        for (int index = bodyItems.size() - 1; index >= 0; index--) {
            Node n = bodyItems.get(index);
            if (n instanceof EFXMenuItem) {
                menuItems.add((EFXMenuItem)n);
            }
        }
        
        return menuItems;
    }

    /**
     * Adds an EFXMenuItem to this menu.
     * @param menu
     *            The menu to be added
     */
    public void addMenu(EFXMenuItem menu) {
        
        // Adding a node that is already a child of body makes JavaFX throw
        // IllegalArgumentException, so the catch skips the add. The throw happens before
        // menuItems.add, so that list gets no duplicate either.
        try {
            
            EFXMenuItem menuItem;
            
            /* Favorites in the main window can be reordered by dragging */
            if (menuID.equals("$$FAVORITE$$") && main_window_menu && !body.getChildren().contains(menu)) {
                
                menuItem = makeDraggable(menu);
                
            }
            else {
                menuItem = menu;
            }
            
            menuItem.setParentScrollPane(scrollPane);
            body.getChildren().add(menuItem);
            menuItems.add(menuItem);
            menu.setMenuPane(this);
            // Any empty label on screen is removed and the scroll pane is shown again.
            setEmptyMessage("");
        }
        catch (IllegalArgumentException ex) {
            // just means the item is already in the menu
        }
        
    }
    
    /**
     * Removes all EFXMenuItems from this menu.
     * The EFXMenuItems will be disposed.  To retain them for later use, call
     * removeAll(false).
     */
    public void removeAll() {
    	removeAll(true);
    }
    
    /**
     * Removes all EFXMenuItems from this menu.
     * @param disposeMenuItems
     *   true = dispose the EFXMenuItems being removed.  False = retain them for reuse in future.
     */
    public void removeAll(boolean disposeMenuItems) {
        
        // Walks backwards so removing children does not skip the next one.
        ObservableList<Node> menuItems = header.getChildrenUnmodifiable();
        for (int index = menuItems.size() - 1; index >= 0; index--) {
            Node menuItem = menuItems.get(index);
            if (menuItem instanceof EFXMenuItem) {
            	header.getChildren().remove(menuItem);
            	if (disposeMenuItems) ((EFXMenuItem)menuItem).disposeMenuItem();
            }
        }
        menuItems = body.getChildrenUnmodifiable();
        for (int index = menuItems.size() - 1; index >= 0; index--) {
            Node menuItem = menuItems.get(index);
            if (menuItem instanceof EFXMenuItem) {
            	body.getChildren().remove(menuItem);
            	if (disposeMenuItems) ((EFXMenuItem)menuItem).disposeMenuItem();
            }
        }       
        setEmptyMessage("");
        this.menuItems.clear();  
    }
    
    /**
     * Filters (removes) body items that do not match the search criteria.
     * @param filterString
     *   The filter string to search by menu.
     */
    public void filterMenus(String filterString) {
        
        // A null or empty filter leaves the body as it is; restoreFilteredMenus is what puts the
        // full list back.
        if (filterString == null || filterString.isEmpty()) return;
        
        /* Start */
        body.getChildren().removeAll(body.getChildren());
        setEmptyMessage("");
        
        /* Search / Add */
        int foundCount = searchAddMenuItems(menuItems, filterString);
        
        /* Empty label */
        if (foundCount == 0) {
            setEmptyMessage("No menus found for search '" + filterString + "'");
        }
        
    }
    
    // Walks submenus recursively and adds only leaf items whose text contains the filter, ignoring
    // case; the return value counts matched leaves across every level.
    private int searchAddMenuItems(List<EFXMenuItem> menuItems, String filterString) {
        
        int totalAdded = 0;
        
        for (EFXMenuItem menuItem : menuItems) {
            
            // A submenu entry is never shown itself during a search, only its matching leaves.
            if (menuItem.isSubMenu()) {
                totalAdded += searchAddMenuItems(menuItem.getSubMenu(), filterString);
            }
            else if (menuItem.getMenuText().toUpperCase().contains(filterString.toUpperCase())) {
                
                /* Need to reset parents and pane */
                body.getChildren().add(menuItem);
                menuItem.setMenuPane(this);
                menuItem.setParentScrollPane(scrollPane);
                menuItem.constructUIComponents();
                ++totalAdded;
                
            }
            
        }
        
        return totalAdded;
    }
    
    public void restoreFilteredMenus() {
        
        // Restore re-adds only the top-level menuItems, in list order, undoing the flattened
        // search view.
        body.getChildren().removeAll(body.getChildren());
        setEmptyMessage("");
        
        for (EFXMenuItem menuItem: menuItems) {
            body.getChildren().add(menuItem);
        }
        
    }
    
    /**
     * Set the empty message label
     * @param message - the message to associate with the empty label, or null/empty to disable.
     */
    public void setEmptyMessage(String message) {
        
        // A non-empty message replaces the scroll pane with the label; an empty or null message
        // puts the scroll pane back only when a label is showing.
        if (message != null && !message.isEmpty()) {
            emptyLabel = new Label(message);
            emptyLabel.setMaxWidth(Double.MAX_VALUE);
            emptyLabel.setAlignment(Pos.CENTER);
            emptyLabel.setTextAlignment(TextAlignment.CENTER);
            emptyLabel.setLineSpacing(15.0);
            emptyLabel.setWrapText(true);
            emptyLabel.setPadding(new Insets(15.0, 10.0, 15.0, 10.0));
        	
            emptyLabel.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
            emptyLabel.getStyleClass().add("main-menu-empty-label");
            
            menuPane.setCenter(emptyLabel);
            setAlignment(emptyLabel, Pos.TOP_CENTER);
        }
        else {
            // Returns early when no label is set, so clearing twice does not touch the center.
            if (emptyLabel == null) return;
            menuPane.setCenter(scrollPane);
            emptyLabel = null;
        }
    }
    
    /** 
     * Re-sets the mnemonic hint for each item in the menu based on the position.
     * By default, the favorites menu will do this.
     */
    public void refreshMnemonicsForFavorites() {
        
        // Positions count from 1 and skip nodes that are not menu items, so the first menu item
        // gets 1 whatever else is in the body.
        int pos = 0;
        for (Node node : body.getChildrenUnmodifiable()) {
            
            if (!(node instanceof EFXMenuItem)) continue;
            ((EFXMenuItem)node).setFavoritesPosition(++pos);
            ((EFXMenuItem)node).setMnemonicsActive(mnemonicsActive);
        }
    }
    
    /** @return True if the mnemonic hints are shown, false otherwise */
    public boolean isMnemonicsActive() {
        return mnemonicsActive;
    }
    
    /**
     * Indicates that the menu should stay visible while mnemonics are active or the search field is active.
     * @return True if either the menu / search filter should stay visible; false otherwise
     */
    public boolean shouldStayVisible() {
    	return isMnemonicsActive() || isSearchTextFieldActive();
    }
    
    
    
    /**
     * Refreshes the displayed UI information for this menu.
     */
    public void refreshMnemonics() {
    	
        // getMenuID() throws if menuID is null when mnemonics are active.
        if (mnemonicsActive && getMenuID().equals("$$FAVORITE$$")) {
            refreshMnemonicsForFavorites();
        }
        
        // body and header are null after dispose, so these checks let a refresh queued before
        // dispose run without throwing.
        if (body != null) {
            for (Node node : body.getChildrenUnmodifiable()) {
                if (!(node instanceof EFXMenuItem)) continue;
                ((EFXMenuItem)node).constructUIComponents();
                ((EFXMenuItem)node).setMnemonicsActive(mnemonicsActive);
            }
        }
        
        if (header != null) {
            for (Node node : header.getChildrenUnmodifiable()) {
                if (!(node instanceof EFXMenuItem)) continue;
                ((EFXMenuItem)node).constructUIComponents();
                ((EFXMenuItem)node).setMnemonicsActive(mnemonicsActive);
            }
        }
        
        /* Request focus when active without a frame, otherwise clear the focused item */
        if (mnemonicsActive) {
            // With no frame set the menu takes focus itself so it receives the mnemonic keys.
            if (frame == null) {
                requestFocus();
            }
        }
        else {
            resetActiveMenuIndexes();
        }
    }
    
    /**
     * Sets the activated status of mnemonics for this menu when active.
     * The refresh ends up being done asynchronously.
     * @param active
     *   If True, then the mnemonic labels are constructed.
     */
    public void setMnemonicsActive(final boolean active) {

        // The flag is set at once so isMnemonicsActive is current straight away, while the item
        // refresh runs later on the FX thread.
        mnemonicsActive = active;
        
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
          
            @Override
            protected Void run() {
                
                refreshMnemonics();
                return null;
                
            }
            
        });
        
    }
    
    /**
     * Sets the focus to no menu item.
     */
    private void resetActiveMenuIndexes() {
        activeBodyIndex = -1;
        refreshActiveItems();
    }
    
    /**
     * Activates the menu item associated to the keycode.  If the keyCode doesn't have a menu item associated it is ignored.
     * @param keyCode
     */
    public void activateMenuItem(KeyCode keyCode) {
        
        for (Node node : body.getChildrenUnmodifiable()) {
            if (!(node instanceof EFXMenuItem)) continue;
            
            // Mnemonic text such as "." does not match a KeyCode name, so it is mapped to the name
            // KeyCode.getKeyCode expects; unknown names give null and are skipped.
            String menuKeyCode = ((EFXMenuItem)node).getMnemonicKey(true);
            menuKeyCode = translateSpecialChars(menuKeyCode);
            
            KeyCode code = KeyCode.getKeyCode(menuKeyCode);
            if (code == null) continue;
            // KeyCode names are compared by reference; this matches because getKeyCode and getName
            // both hand back the name string stored in the enum constant.
            if (code.getName() == keyCode.getName()) {
                ((EFXMenuItem)node).fire();
                return;
            }
        }
        
        /* Header items are fired by ESC or F2 */
        if (keyCode == KeyCode.ESCAPE || keyCode == KeyCode.F2) {
            
            for (Node node : header.getChildrenUnmodifiable()) {
                
                if (!(node instanceof EFXMenuItem)) continue;
                
                String menuKeyCode = ((EFXMenuItem)node).getMnemonicKey(true);
                
                if (keyCode == KeyCode.ESCAPE && menuKeyCode.equalsIgnoreCase("ESC")) {
                    ((EFXMenuItem)node).fire();
                    return;
                }
                else if (keyCode == KeyCode.F2 && menuKeyCode.equalsIgnoreCase("F2")) {
                    ((EFXMenuItem)node).fire();
                    return;
                }
                
            }
            
        }
        
    }
    
    private String translateSpecialChars(String menuKeyCode) {
        
        switch(menuKeyCode) {
            case ".":
                menuKeyCode = "Period";
                break;
            case ",":
                menuKeyCode = "Comma";
                break;
            case "&":
                menuKeyCode = "Ampersand";
                break;
            case "/":
                menuKeyCode = "Divide";
                break;
            case "+":
                menuKeyCode = "Add";
                break;
            case "\\":
                menuKeyCode = "Back Slash";
                break;
            case "*":
                menuKeyCode = "Multiply";
                break;
            case "-":
                menuKeyCode = "Subtract";       
                break;
            default:  
                break;
        }
        
        return menuKeyCode;
    }
    
    /**
     * Detects various left navigation key presses for menu navigation
     * 
     * Direction / Selection Keys - detected
     *   Left = back out
     *   Enter / Right = activate focused
     *   Up Arrow = focus previous
     *   Down Arrow = focus next
     * 
     * @param keyCode
     *   The keyCode identified by the KeyEvent.
     */
    public void handleKeyboardNavigation(KeyCode keyCode) {
        
        // itemCount counts every body child, not only menu items, while refreshActiveItems numbers
        // menu items only.
        int itemCount = body.getChildrenUnmodifiable().size();
        String keyName = keyCode.getName();
        
        if (keyName.equals(KeyCode.DOWN.getName())) {
            // Down wraps from the last item to the first and Up from the first to the last. With
            // nothing focused (-1), Down selects index 0 and Up does nothing.
            if (activeBodyIndex < itemCount - 1) {
                ++activeBodyIndex;
                refreshActiveItems();
            }
            else if (itemCount > 0 && activeBodyIndex == itemCount - 1) {
                activeBodyIndex = 0;
                refreshActiveItems();
            }
        }
        else if (keyName.equals(KeyCode.UP.getName())) {
            if (activeBodyIndex > 0) {
                --activeBodyIndex;
                refreshActiveItems();
            }
            else if (activeBodyIndex == 0) {
                activeBodyIndex = itemCount - 1;
                refreshActiveItems();
            }
        }
        else if (keyName.equals(KeyCode.ENTER.getName()) || keyName.equals(KeyCode.RIGHT.getName())) {
            
            // Enter or Right does nothing while no item is focused.
            if (activeBodyIndex >= 0) {

                Object obj = body.getChildrenUnmodifiable().get(activeBodyIndex);
                if (obj instanceof EFXMenuItem) {
                    ((EFXMenuItem)obj).fire();
                }
            }
        }
        else if (keyName.equals(KeyCode.LEFT.getName())) {
            
            // Left backs out by firing the first header item whose mnemonic is ESC.
            for (Node node : header.getChildrenUnmodifiable()) {
                if (!(node instanceof EFXMenuItem)) continue;
                
                String menuKeyCode = ((EFXMenuItem)node).getMnemonicKey(true);
                if (menuKeyCode.equalsIgnoreCase("ESC")) {
                    ((EFXMenuItem)node).fire();
                    return;
                }
            }   
        }
    }
    
    /**
     * Refreshes the currently highlighted menu item based on the changed value of activeBodyIndex.
     */
    private void refreshActiveItems() {
        
        int index = 0;
        // body is null after dispose, so this refresh becomes a no-op.
        if (body == null) return;
        
        /* Notify each item of it's status */
        for (Node node : body.getChildrenUnmodifiable()) {
            if (!(node instanceof EFXMenuItem)) continue;
            EFXMenuItem item = (EFXMenuItem)node;
            
            if (index == activeBodyIndex) {
                
                item.setActiveItem(true);
                ensureMenuItemVisibility(item);
            }
            else {
                item.setActiveItem(false);
            }
            ++index;
        }
    }
    
    /**
     * Ensure that the given menu item is visible (or as close as possible) to the user within he scroll view
     * @param item - the menu item to show to the user (scroll to)
     */
    private void ensureMenuItemVisibility(EFXMenuItem item) {
        
        // Scrolling sets vvalue to item bottom over content height. Example: bottom 300 in content
        // 600 gives 0.5. Items at the very top or ending exactly at the bottom snap to 0 or 1.
        double paneHeight = scrollPane.getContent().getBoundsInLocal().getHeight();
        double top = item.getBoundsInParent().getMinY();     
        double bottom = item.getBoundsInParent().getMaxY();
        if (top == 0)
            scrollPane.setVvalue(0);
        else if (bottom == paneHeight)
            scrollPane.setVvalue(1);
        else
            scrollPane.setVvalue(bottom / paneHeight);
        
    }
    
    /**
     * Makes the given EFXMenuItem drag/drop sortable in the left bar.
     * 
     * @param menuItem - the menuItem instance to set sortable options on
     * @return returns the menuItem parameter instance
     */
    private EFXMenuItem makeDraggable(EFXMenuItem menuItem) {
        
        final DragContext dragContext = new DragContext();
        
        // Filters are registered through setupEventFilter so dispose can remove them later.
        setupEventFilter(menuItem, MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            
            public void handle(MouseEvent mouseEvent) {
                
                // left mouse button => dragging
                if (mouseEvent.getButton() != MouseButton.PRIMARY) {
                    return;
                }
                
                dragContext.mouseAnchorY = mouseEvent.getSceneY();
                dragContext.initialTranslateY = menuItem.getTranslateY();
                // The style at press time is saved so release can put it back.
                dragContext.initialStyle = menuItem.getStyle();
                dragContext.wasDragged = false;
                menuItem.setOpacity(0.75);
                
            }
        });
        
        setupEventFilter(menuItem, MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            
            public void handle(MouseEvent mouseEvent) {
                
                // left mouse button => dragging
                if (mouseEvent.getButton() != MouseButton.PRIMARY) {
                    return;
                }
                
                // The new offset is the offset at press time plus how far the pointer has moved in
                // scene Y. Example: initial 0, anchor 200, pointer now 230 gives translateY 30.
                double newTranslatedY = dragContext.initialTranslateY + mouseEvent.getSceneY() - dragContext.mouseAnchorY;
                double sceneHeight = getHeight();
                
                /* Constrain to pane */
                Bounds nodeBounds = menuItem.getBoundsInLocal();
                // Only the bottom edge is clamped, to the menu height minus the item height;
                // nothing limits dragging above the top.
                if (newTranslatedY + nodeBounds.getHeight() >= sceneHeight) {
                    newTranslatedY = sceneHeight - nodeBounds.getHeight();
                }
                
                menuItem.setTranslateY(newTranslatedY);
                // The dragged item is made mouse transparent so the pointer can reach the items
                // beneath it while it moves; release restores this.
                menuItem.setMouseTransparent(true);
                menuItem.setCursor(Cursor.CLOSED_HAND);
                dragContext.wasDragged = true;
                
                detectMenuInsert(menuItem, dragContext, false);
            }
        });
        
        setupEventFilter(menuItem, MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            
            public void handle(MouseEvent mouseEvent) {
                
                // left mouse button => dragging
                if (mouseEvent.getButton() != MouseButton.PRIMARY) {
                    return;
                }
                
                menuItem.setStyle(dragContext.initialStyle);
                menuItem.setMouseTransparent(false);
                menuItem.setCursor(Cursor.DEFAULT);
                
                // A press and release with no drag in between does not reorder anything.
                if (dragContext.wasDragged) {
                    detectMenuInsert(menuItem, dragContext, true);
                    dragContext.wasDragged = false;
                }
                
                menuItem.setOpacity(1.0);
                menuItem.setTranslateY(0);
                // The release is consumed only for primary-button releases, after the item has
                // been put back to its resting position.
                mouseEvent.consume();
            }
        });
        
        return menuItem;
        
    }
    
 
    
    /**
     * Configures the filter search field
     */
    private void configureSearchField() {

        searchTextField.setPromptText("Search menu items");
        searchTextField.getStyleClass().add("search-field");
        searchTextField.disableValidationTimer();
        searchTextField.setFocusTraversable(true);
        searchTextField.setPrefHeight(23);
        
        /* Filter / clear / disable */
        searchTextField.addEventHandler(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                
            	// The first Escape clears a non-empty search; a second Escape with the field empty
            	// hides the menu and takes its focus. Both turn mnemonics off.
            	if (event.getCode().equals(KeyCode.ESCAPE)) {
                	
                	String fieldText = searchTextField.getText(); 
                	if (fieldText != null && !fieldText.isEmpty()) {
                    	searchTextField.setText(""); /* clear the field */
                	}
                	else {
                		/* Clear menu focus */
                		frame.setFXMenuFocusable(false);        	
                	
	                	/* Hide the menu */
                		frame.setFXMenuVisible(false);
	                	
		                searchTextFieldActive = false;
                	}
                	
                	frame.setMnemonicsActive(false);
                	return;
                }
                
                /* 
                 * Below detects and allows the following shortcuts;  update as needed
                 *   Ctrl + X = Cut selected
                 *   Ctrl + C = Copy selected
                 *   Ctrl + V = Paste from clipboard
                 */
                KeyCodeCombination pasteCommand = new KeyCodeCombination(KeyCode.V, 
                                                                           KeyCombination.SHORTCUT_DOWN);
                
                // Paste is done by hand on key release using the system clipboard. Copy and cut
                // only act when text is selected.
                if (pasteCommand.match(event)) {
                    String pasteText = clipboard.getString();
                    if (pasteText != null && !pasteText.isEmpty()) {
                        searchTextField.insertText(searchTextField.getCaretPosition(), pasteText);
                    }
                }
                else {   
                    String selectedText = searchTextField.getSelectedText();
                    if (selectedText != null && !selectedText.isEmpty()) {
                        
                        KeyCodeCombination copyCommand = new KeyCodeCombination(KeyCode.C, 
                                                                                  KeyCombination.SHORTCUT_DOWN);
                        KeyCodeCombination cutCommand = new KeyCodeCombination(KeyCode.X, 
                                                                                 KeyCombination.SHORTCUT_DOWN);

                        if (copyCommand.match(event) || cutCommand.match(event)) {
                            clipboardContent.putString(selectedText); /* copy action */
                            clipboard.setContent(clipboardContent);
                            
                            if (cutCommand.match(event)) {
                                
                                /* Cut action */
                                searchTextField.deleteText(searchTextField.getSelection());
                                
                            }
                        }          
                    }
                }
                
            }
            
        });
        
        /* Notify focus */
        searchTextField.setOnMousePressed(new EventHandler<Event>() {
        	public void handle(Event event) {
        		frame.setFXMenuFocusable(true);
            }
        });
        
        
        searchTextField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The active flag follows the field's focus so shouldStayVisible keeps the menu
                // open while the user types.
                if (newValue) {
                	searchTextFieldActive = true;
                	frame.setFXMenuFocusable(true);
                }
                else {
                	searchTextFieldActive = false;
                	frame.setFXMenuFocusable(false);
                }
            }
            
        });
        
        /* Increment / filter */
        searchTextField.textProperty().addListener(new ChangeListener<String>() {

            // Every text change turns mnemonics off, then filters for non-empty text or restores
            // the full list when the field is cleared.
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                
                /* update */
                frame.setMnemonicsActive(false);
                
            	if (newValue != null && !newValue.isEmpty()) {
                    
                    /* Show the section filtered */
                    filterMenus(newValue);
                
            	}
            	else {
                    
                    /* Restore all menu items */
                    restoreFilteredMenus();
                
            	}
            }
            
        });
        
    }
    
    /**
     * Detects menu insert points while dragging the node:<BR/><BR/>
     * 
     * 1.  a rectangle-to-rectangle intersection of all the children<BR/>
     * 2.  take the closest "centroid" point and mark that item for swap<BR/>
     * 3.  when swapping, move the dragged item to the marked item's position, or to the end if nothing intersects<BR/>
     * 
     * @param menuItem the menu item being dragged
     * @param dragContext the context that contains drag state needed for operations
     * @param swapItems indicates if the items should actually have swap performed (or just have swap render detection)
     */
    private void detectMenuInsert(EFXMenuItem menuItem, DragContext dragContext, boolean swapItems) {
         
        // Called on every drag step to redraw the swap hint, and once more on release with
        // swapItems true to commit the move.
        ArrayList<EFXMenuItem> overlapList = getOverlapList(menuItem);
        
        if (overlapList.size() > 0) {
        
            // Centres are measured from the bounds in parent, which include layout position and
            // translate offset; the nearest match falls to the first in overlapList when
            // distances tie.
            double leftNodeX  = menuItem.getBoundsInParent().getMinX() + menuItem.getBoundsInParent().getWidth() / 2;
            double upperNodeY = menuItem.getBoundsInParent().getMinY() + menuItem.getBoundsInParent().getHeight() / 2;
            // Negative centres are clamped to 0 so an item dragged above the top compares as if it
            // sat at the top edge.
            if (leftNodeX < 0) leftNodeX = 0;
            if (upperNodeY < 0) upperNodeY = 0;
        
            Point2D dragNodePoint = new Point2D(leftNodeX, upperNodeY);
        
            EFXMenuItem closestMenuItem = null;
            double closestDistance = Double.MAX_VALUE;
        
            /* Determine the closest menu item for swap */
            for (EFXMenuItem item : overlapList) {
                
                double leftNX   = item.getBoundsInParent().getMinX() + item.getBoundsInParent().getWidth() / 2;
                double upperNY  = item.getBoundsInParent().getMinY() + item.getBoundsInParent().getHeight() / 2;
                if (leftNX < 0) leftNX = 0;
                if (upperNY < 0) upperNY = 0;
                Point2D nPoint = new Point2D(leftNX, upperNY);
                
                double distance = nPoint.distance(dragNodePoint);
                if (distance < closestDistance) {
                    closestDistance     = distance;
                    closestMenuItem     = item;
                }
                
            }
        
            /* Swap styling */
            closestMenuItem.getStyleClass().add("main-menu-button-swap");
            closestMenuItem.setOpacity(0.5);
        
            /* Swap point reached */
            if (swapItems) {
                
                int originalIndex = -1;
                int newIndex      = -1;
                for (int index = 0; index < menuItems.size(); index++) {
                    if (menuItems.get(index) == menuItem) {
                        originalIndex = index;
                    }
                    else if (menuItems.get(index) == closestMenuItem) {
                        newIndex = index;
                    }
                }
                
                // Both indexes must be found; if either item was removed from menuItems while the
                // drag was in progress, nothing is reordered.
                if (originalIndex >= 0 && newIndex >= 0) {
                    
                    // Removing first shifts later indexes down by one, so dropping onto an item
                    // below the dragged one lands it just before that item's old slot. Example:
                    // list A,B,C,D dragging A onto C gives originalIndex 0, newIndex 2, result
                    // B,C,A,D.
                    menuItems.remove(originalIndex);
                    menuItems.add(newIndex, menuItem);
                    
                    // The body is rebuilt from menuItems so its child order always matches the
                    // list order after a drop; moving a node in place would leave the two out of
                    // step.
                    body.getChildren().clear();
                    for (EFXMenuItem item : menuItems) {
                        body.getChildren().add(item);
                    }
                    
                    refreshMnemonicsForFavorites(); /* swap the indexes */
                	
                }

                closestMenuItem.getStyleClass().remove("main-menu-button-swap");
                closestMenuItem.setOpacity(1.0);

            }
        
        }
        else if (swapItems) {
            
            /* Swap point reached */
            menuItems.remove(menuItem);
            menuItems.add(menuItem);
        
            body.getChildren().clear();
            for (EFXMenuItem item : menuItems) {
                body.getChildren().add(item);
            }
        
            refreshMnemonicsForFavorites(); /* swap the indexes */
        }
        
    }
    
    /**
     * Obtain the menu items that are overlapping this menu item
     * 
     * @param menuItem - the current menu item being dragged
     * @return the list of menu items that are overlapping the current node
     */
    private ArrayList<EFXMenuItem> getOverlapList(EFXMenuItem menuItem) {
        
        ArrayList<EFXMenuItem> overlapList = new ArrayList<>();
        
        for (EFXMenuItem item : menuItems) {
            
            if (item == menuItem) continue;
            
            /* collision detection */
            if (item.isVisible() && item.getBoundsInParent().intersects(menuItem.getBoundsInParent())) {
                overlapList.add(item);
            }
            
            /* remove the swap styling */
            item.getStyleClass().remove("main-menu-button-swap");
            item.setOpacity(1.0);
            
        }
        
        return overlapList;
        
    }
    
    /**
     * Detects if a swap for favorites can happen
     * @param originNode - the node being dragged from (menu item)
     * @param newTranslatedX - the new X destination
     * @param newTranslatedY - the new Y destination
     * @return True if the swap is definately possible, false otherwise
     */
    public boolean isSwapPossible(EFXMenuItem originNode, double newTranslatedX, double newTranslatedY) {
        
        // Returns true only when the target rectangle stays inside this menu and hits no visible
        // item other than one marked for swap. Height shrinks by 4 so items that only touch edges
        // do not count as collisions.
        double sceneWidth = EFXMenu.this.getWidth();
        double sceneHeight = EFXMenu.this.getHeight();
        boolean outsideBounds = false;
        boolean collisions = false;     
    
        ArrayList<EFXMenuItem> collisionList = new ArrayList<>();
        
        /* Going to some point outside */
        if (newTranslatedX < 0 || newTranslatedX + originNode.getPrefWidth() > sceneWidth 
            || newTranslatedY < 0 || newTranslatedY + originNode.getPrefHeight() > sceneHeight) {      
            
            outsideBounds = true;
        }
        
        for (EFXMenuItem item : menuItems) {
            
            /* Skip items marked for swap, hidden items and items not colliding */
            if (item.isVisible() && item.getStyleClass().contains("main-menu-button-swap") ||
                (!item.isVisible() || !item.getBoundsInParent().intersects(newTranslatedX, 
                                                                           newTranslatedY, 
                                                                           originNode.getPrefWidth(), 
                                                                           originNode.getPrefHeight() - 4))) {
                continue;
            }
            collisionList.add(item);
        }
           
        if (collisionList.size() > 0) collisions = true;
        
        return (!collisions && !outsideBounds);
    }

    
    /** @return The collection of all menu items assigned to this menu */
    public ArrayList<EFXMenuItem> getMenuItems() {
        return menuItems;
    }
    
    /** @return The count of all menu items for this menu (whether or not visible) */
    public int getMenuCount() {
        return menuItems.size();
    }
    
    /** @return The name associated to this menu (readable form) */
    public String getMenuName() {
        return menuName;
    }
    
    /** @return The ID associated to this menu */
    public String getMenuID() {
        return menuID;
    }
    
    public void toggleMenuPinned() {
        setMenuPinned( !pinned );
    }
    
    /**
     * Focuses the cursor in the search text field
     */
	public void focusInSearchField() {
        searchTextField.requestFocus();
	}
    
    /**
     * Sets the pin-visibility status for the menu
     * 
     * @param pinned - True to show the menu pinned, false to hide or autoHide the menu
     */
    public void setMenuPinned(final boolean pinned) {
        
        setMenuPinnedImpl(pinned);   
       
    }
	
    private void setMenuPinnedImpl(final boolean pinned) {
    	
        // Setting the same pin state again returns at once, so the frame is not told twice.
        if (pinned == this.pinned) return;
        
    	this.pinned = pinned;
    	
    	EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
            	// The icon update runs later on the FX thread and reads the field, not the
            	// parameter, so it reflects the latest pinned state if several calls queue up.
            	if (EFXMenu.this.pinned) {
                    pinIcon.setRotate(0);
                    pinIcon.setTooltip(toolTipUnpin);
            	}
            	else {
                    pinIcon.setRotate(90);
                    pinIcon.setTooltip(toolTipPin);
            	}
        		return null;
            }
        });
    	// frame is dereferenced directly, so setEclipseFrame must be called before pinning
    	// changes. The constructor call with false returns early because pinned starts false,
    	// which is why it does not fail while frame is still null.
    	frame.setFXMenuPinned(pinned);
    }

    /** Handles the event when the pin is pressed */
    @Override
    public void handle(MouseEvent event) {
        
        // The main window menu has no pin, so its events are left alone and not consumed.
        if (main_window_menu) return;
        
        Object src = event.getSource();
        
        if (CLASSIC_MENUS) {

            if (src == pinIcon) {
                if (event.getEventType() == MouseEvent.MOUSE_PRESSED) {
                    toggleMenuPinned();
                }
                else if (event.getEventType() == MouseEvent.MOUSE_ENTERED) {
                    pinIcon.setCursor(Cursor.HAND);
                }
                else if (event.getEventType() == MouseEvent.MOUSE_EXITED) {
                    pinIcon.setCursor(Cursor.DEFAULT);
                }        
            }
            
        }
        else { /* if (!CLASSIC_MENUS) */
            
            if (src == pinFooter) {
                if (event.getEventType() == MouseEvent.MOUSE_PRESSED) {
                    toggleMenuPinned();
                }
                else if (event.getEventType() == MouseEvent.MOUSE_ENTERED) {
                    pinFooter.setCursor(Cursor.HAND);
                }
                else if (event.getEventType() == MouseEvent.MOUSE_EXITED) {
                    pinFooter.setCursor(Cursor.DEFAULT);
                }
            }
            
        }
        
        // Every event reaching here is consumed, including hover and motion on the footer and this
        // menu's own MOUSE_EXITED, so they do not travel further.
        event.consume();
    }
    
    // Every filter is recorded so dispose can unregister it; the set leaves out duplicates of the
    // same node, type and handler.
    private void setupEventFilter(Node notifier, EventType eventType, EventHandler listener) {
        notifier.addEventFilter(eventType, listener);
        eventFilters.add(new FilterDetails(notifier, listener, eventType));
    }
    
    public void dispose() {
        
        // Teardown runs later on the FX thread, so the menu is still usable until then; afterwards
        // most methods throw because their fields are null.
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                
                /* Remove the registered event filters */
                for (FilterDetails filter : eventFilters) {
                    filter.dispose();
                }
                
                /* Remove all menu items */
                removeAll(true);
                
                /* Dispose */
                menuItems       = null;
                eventFilters    = null;
                menuPane        = null;
                scrollPane      = null;
                emptyLabel      = null;
                header          = null;
                body            = null;
                pinFooter       = null;
                pinIcon         = null;
                searchTextField = null;
                frame           = null;
                
                return null;
                
            }
            
        };
        
        EclipseThreadHelper.executeFXUILater(doRun);
        
    }
    
    private class DragContext {
        public double mouseAnchorY;
        public double initialTranslateY;
        public String initialStyle;
        public boolean wasDragged;
    }
    
    // Equality covers node, handler and event type, so adding the same trio twice gives one entry
    // and one removal.
    private static class FilterDetails {
        Node notifier;
        EventHandler filter;
        EventType<?> eventType;
        

        public FilterDetails(Node notifier, EventHandler filter, EventType<?> eventType) {
            super();
            this.notifier = notifier;
            this.filter = filter;
            this.eventType = eventType;
        }
        
        /**
         * The fields are cleared after removal, so calling dispose a second time throws
         * NullPointerException.
         */
        public void dispose() {
            
            notifier.removeEventFilter(eventType, filter);
            notifier    = null;
            eventType   = null;
            filter      = null;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((eventType == null) ? 0 : eventType.hashCode());
            result = prime * result + ((filter == null) ? 0 : filter.hashCode());
            result = prime * result + ((notifier == null) ? 0 : notifier.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            FilterDetails other = (FilterDetails) obj;
            if (eventType == null) {
                if (other.eventType != null)
                    return false;
            } else if (!eventType.equals(other.eventType))
                return false;
            if (filter == null) {
                if (other.filter != null)
                    return false;
            } else if (!filter.equals(other.filter))
                return false;
            if (notifier == null) {
                if (other.notifier != null)
                    return false;
            } else if (!notifier.equals(other.notifier))
                return false;
            return true;
        }
        
    }

}
