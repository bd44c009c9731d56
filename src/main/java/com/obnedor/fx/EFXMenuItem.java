package com.obnedor.fx;

import com.obnedor.AutoRelogManager;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.editions.SolarEdition;
import com.obnedor.menus.fx.EFXMenu;
import com.obnedor.menus.fx.EclipseFXMenuClickListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Set;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Component used to represent menu buttons, as well as the logic to handle associated events
 *
 */
public class EFXMenuItem extends StackPane implements Cloneable, EventHandler<MouseEvent>
{
	/**
	 * Enumeration used to represent all supported menu button types
	 *
	 */
	public enum ButtonType {
		Standard, BreadCrumb, Header, Favorite
	}

	/**
	 * Enumeration used to represent all supported button height values
	 *
	 */
	public enum ButtonHeight {
		Standard { @Override
					public int getValue() { return 35; } },
		Large { @Override
				public int getValue() { return 60; } },
		Small { @Override
			  	public int getValue() { return 25; } };

    	/**
    	 * Returns the enum value that matches the specified "value" string.
    	 * @param value The String representing a specific button height value. Must be one of "Standard", "Large", or "Small"
    	 */
    	public static ButtonHeight getButtonHeight(String value)
		{
			switch (value) {
				case "Large": return Large;
				case "Small": return Small;
				default: return Standard;
			}
    	}

		/**
		 * Returns the numeric value represented by this ButtonHeight object
		 */
		public abstract int getValue();
	}

	/**
	 * PopupMenuHandler - Inner class used as an event subscriber for the PopUp Menu context menu
	 *
	 */
	private class PopupMenuHandler implements EventHandler<javafx.event.ActionEvent>
	{
		@Override
		public void handle(javafx.event.ActionEvent evt)
		{
			Object src = evt.getSource();
			// Only the favorites item is handled here. Each click listener decides whether to add
			// or remove the item.
			if(src == EFXMenuItem.this.menuFavorite)
				for(EclipseFXMenuClickListener listener: listeners)
					listener.changeFavorites(EFXMenuItem.this);
		}
	}

	/**
	 * MenuMnemonicGraphic - Private inner class used to represent the mnemonic graphic applied to applicable menu buttons
	 *
	 */
	private class MenuMnemonicGraphic extends Pane
	{
		private Rectangle rectangle;
		private Polygon triangle;
		private Label mnemonicLabel;
		private String defaultStyle;
		private static final double OPACITY = 1.0;

		public MenuMnemonicGraphic(String mnemonic)
		{
			getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
			getStyleClass().add("main-menu-mnemonic-label");
			setMaxSize(10, 10);
			setPrefSize(10, 10);
			// Items with a frame move the mnemonic badge 3 pixels to the left, so the label is
			// shifted by -3 as well.
			int mnemonicXOffset = EFXMenuItem.this.frame == null ? LEFT_MARGIN : LEFT_MARGIN - 3;

			mnemonicLabel = new Label(mnemonic);
			defaultStyle = mnemonicLabel.getStyle();
			mnemonicLabel.setTextOverrun(OverrunStyle.CLIP);
			mnemonicLabel.setMaxWidth(Double.MAX_VALUE);
			mnemonicLabel.setAlignment(Pos.CENTER);
			mnemonicLabel.getStylesheets().addAll(getStylesheets());
			mnemonicLabel.getStyleClass().addAll(getStyleClass());
			mnemonicLabel.setTranslateX(mnemonicXOffset-LEFT_MARGIN);
			// The bold sans-serif font is added after the base style. setText adds a font size on
			// top of this.
			defaultStyle = mnemonicLabel.getStyle() + "-fx-font-family: sans-serif;" +
	 												  "-fx-font-weight: bold;";

			rectangle = new Rectangle();
			rectangle.getStyleClass().addAll(getStyleClass());
			rectangle.setWidth(20);
			rectangle.setHeight(20);
			rectangle.setOpacity(MenuMnemonicGraphic.OPACITY);
			rectangle.setArcWidth(10);
			rectangle.setArcHeight(10);
			rectangle.setLayoutX(mnemonicXOffset);
			rectangle.setLayoutY(-5);
			rectangle.setStrokeWidth(0);

			// The triangle is scaled and rotated so that it acts as a small tab sitting to the
			// right of the rounded badge.
			triangle = new Polygon(-50,40, 50,40, 0,-60);
			triangle.getStyleClass().addAll(getStyleClass());
			triangle.setScaleX(0.15);
			triangle.setScaleY(0.05);
			triangle.setRotate(90);
			triangle.setLayoutX(mnemonicXOffset+RIGHT_MARGIN+12);
			triangle.setLayoutY(15);
			triangle.setOpacity(MenuMnemonicGraphic.OPACITY);
			triangle.setStrokeWidth(0);

			getChildren().addAll(triangle,rectangle,mnemonicLabel);
			// The badge never takes mouse input, so clicks pass through to the button below it.
			setMouseTransparent(true);
			for(Node node: getChildrenUnmodifiable())
				node.setMouseTransparent(true);

			setDisable(true);
			setVisible(false);
		}

		public void setText(String text)
		{
			mnemonicLabel.setText(text);
			KeyCode code = KeyCode.getKeyCode(text);
			// "ESC" needs a smaller font and a different offset to fit in the badge. Function keys
			// and single characters use separate offsets.
			if(text.equalsIgnoreCase("ESC"))
			{
				mnemonicLabel.setStyle(defaultStyle+"-fx-font-size: 9;");
				mnemonicLabel.setLayoutX(6);
				mnemonicLabel.setLayoutY(-1);
			} else if(code != null && code.isFunctionKey())
			{
				mnemonicLabel.setStyle(defaultStyle+"-fx-font-size: 14;");
				mnemonicLabel.setLayoutX(7);
				mnemonicLabel.setLayoutY(-3);
			}
			else
			{
				mnemonicLabel.setStyle(defaultStyle+"-fx-font-size: 14;");
				mnemonicLabel.setLayoutX(10);
				mnemonicLabel.setLayoutY(-3);
			}
		} //end setText

		/**
		 * When a vertical scroll bar is showing, the badge moves 9 pixels to the right (-108
		 * instead of -117) for Standard and Favorite buttons.
		 */
		public void verifyPosition()
		{
			boolean scrollBarVisible = false;
			if(parentScrollable != null)
			{
				Set<Node> nodes = parentScrollable.lookupAll(".scroll-bar");
				for(Node node: nodes)
				{
					if(node instanceof ScrollBar)
					{
						ScrollBar sb = (ScrollBar)node;
						if(sb.getOrientation() == Orientation.VERTICAL)
							scrollBarVisible = sb.isVisible();
					}
				}
			}

			// The vertical scroll bar that is checked last decides the result.
			if((buttonType == ButtonType.Standard || buttonType == ButtonType.Favorite) && scrollBarVisible)
				setTranslateX(-108);
			else
				setTranslateX(-117);
		}
	} //end class MenuMnemonicGraphic

/**********************************************************/

	/*
	 * Member variable declarations
	 */
	private EclipseIcon defaultIcon = null;
	private EclipseFrame frame;

	private String id;
	private String text;
	private int mnemonic_position;
	private int favorite_pos = 0;
	private boolean is_main_window;
	private BorderPane buttonPane;
	private EFXMenuItem parentMenu;
	private ScrollPane parentScrollable;
	private EFXMenu menuPane;
	private String windowClass;
	private EDynArray params;
	private EDynArray rawArgs;
	private boolean etermIndicator = false;
	private ArrayList<EFXMenuItem> subMenu;
	private EclipseFXMenuClickListener[] listeners;
	private boolean favorite = false;
	private PopupMenuHandler menuHandler;
	private ContextMenu mainMenuContextMenu;
	private MenuItem menuFavorite;

	private ArrayList<ActionListener> actionListeners;
	private String actionCommand = "";
	private Object swingSource;
	private boolean disabled = false;

	protected JMenuItem menuItem;
	protected boolean is_selected = false;
	protected ButtonType buttonType = null;
	protected ButtonHeight buttonHeight = null;
	protected Polygon pointer;
	protected Line divider;
	protected Label iconLabel;
	protected Label menuLabel;
	protected Label acceleratorLabel;
	protected Label submenuIcon;
	protected BorderPane button;
	protected StackPane labelPane;
	protected Pane pointerPane;
	protected String iconLabelText = "";
	protected boolean iconLabelTextOverride = false;
	protected Label iconLabelCompOverride = null;
	protected KeyStroke swingAccelerator;
	protected MenuMnemonicGraphic mnemonicGraphic;
	protected boolean mnemonicActive;
	protected boolean returnItem;
	protected boolean activeItem;

	/*
	 * public final static variable and constant declarations
	 */
	public static final String ICON_SIZE = "16";
	protected static final int LEFT_MARGIN = 5;
	protected static final int RIGHT_MARGIN = 10;
	protected static final String NAV_ICON_SIZE = "18";
	protected static final Color DIVIDER_COLOR = new Color(0.843, 0.843, 0.843, 0.90);

	public static final String ROOT = "$$ROOT$$";
	public static final String RECENT = "$$RECENT$$";
	public static final String CLEAR_RECENT = "$$CLEAR.RECENT$$";
	public static final String FAVORITE = "$$FAVORITE$$";

	/*********************************************************/

	/**
	 * Constructor
	 * @param swingContainer The EFXMenuItemSwingContainer containing the complete specification for this menu item, except for the sub-menu
	 * @param parentMenu The parent menu of this menu item. Usually a submenu, but may also just be the Root Menu instance
	 * @param is_main_window Indicates if this menu item was defined for the "Main Menu" (if this value is false, the menu item was defined for the "Window Menu")
	 * @param listeners An array of EclipseFXMenuClickListener instances that will have their various action methods called in response to the menu item being clicked
	 */
	public EFXMenuItem(EFXMenuItemSwingContainer swingContainer, EFXMenuItem parentMenu, boolean is_main_window, EclipseFXMenuClickListener... listeners)
	{
		// The text is passed as the id too, so the id check passes with no parent only when the
		// text is "$$ROOT$$". A mnemonic of -1 means there is no mnemonic.
		this(swingContainer.getText(), swingContainer.getText(), -1, parentMenu, is_main_window, listeners);

		actionCommand = swingContainer.getAction();
		swingSource = swingContainer.getSource();
		setIconLabel(swingContainer.getIcon());

		// A null action becomes an empty string because fire() calls isEmpty() on it.
		if(actionCommand == null) actionCommand = "";
		if(swingContainer.getActionListeners() != null)
			actionListeners = swingContainer.getActionListeners();
	}

	/**
	  * Constructor
	  * @param id The menu id string. For the root menu item, this value should be "$$ROOT$$"
	  * @param text The text to be displayed on the menu button
	  * @param mnemonic_position The location of the first instance of the mnemonic character. A value of zero indicates no default mnemonic
	  * @param parentMenu The parent menu of this menu item. Usually a submenu, but may also just be the Root Menu instance
	  * @param is_main_window Indicates if this menu item was defined for the "Main Menu" (if this value is false, the menu item was defined for the "Window Menu")
	  * @param listeners An array of EclipseFXMenuClickListener instances that will have their various action methods called in response to the menu item being clicked
	  * @throws IllegalArgumentException Thrown if the value of text is NULL, or if the value of parentMenu is NULL, and the menu id value is not equal to "$$ROOT$$"
	  */
	public EFXMenuItem(String id, String text, int mnemonic_position, EFXMenuItem parentMenu, boolean is_main_window, EclipseFXMenuClickListener... listeners)
	{
		// The id is used here before it is checked for null. A null id with a null parent throws
		// NullPointerException, while a null id with a parent falls back to the text.
		if(parentMenu == null && !id.equals("$$ROOT$$"))
			throw new IllegalArgumentException("Only the Root Menu can have a NULL parent!" + " - Menu ID: \"" + id + "\", Menu Text: \"" + text + "\".");
		if(text == null)
			throw new IllegalArgumentException("Menu Text must be specified for all EFXMenuItem components!");
		if(id == null)
			id = text;

		this.id = id;
		this.text = text;
		this.mnemonic_position = mnemonic_position;
		this.parentMenu = parentMenu;
		this.is_main_window = is_main_window;
		this.listeners = listeners;

		mnemonicActive = false;
		setDefaultIcon();

		params = new EDynArray();
		rawArgs = new EDynArray();
		subMenu = new ArrayList<EFXMenuItem>();
		setButtonType(ButtonType.Standard);
		actionListeners = new ArrayList<ActionListener>();
		// Items start unfocused, and focus is set through setFocuseable instead of the usual focus
		// traversal.
		setFocuseable(false);
	}

	/**
	 * Assigns a reference to the EclipseFrame instance.
	 */
	public void setEclipseFrame(EclipseFrame frame) { this.frame = frame; }

	/**
	 * Creates and assigns a default icon for this menu item
	 */
	private void setDefaultIcon()
	{
		defaultIcon = Tools.getDefaultFlatIconMatch(text);
	}

	/**
	  * User interface element building function for menu item buttons.
	  * Packages all UI components together for menu button view and position
	  * Sets icons and colors the icons and labels, and instantiates the button container
	  * Used to position and build menu buttons, based on their button type
	  */
	public void constructUIComponents()
	{
		// Building the UI again is a no-op while the components exist. disposeUIComponents clears
		// buttonPane so that they can be rebuilt.
		if(buttonPane != null) return;

		buttonPane = new BorderPane();
		menuHandler = new PopupMenuHandler();
		mainMenuContextMenu = new ContextMenu();
		mainMenuContextMenu.getStyleClass().add("context-menu");
		// The favorites context item is created only when no frame has been assigned. Code that
		// reads menuFavorite later has to allow for it being null.
		if(frame == null)
		{
			menuFavorite = new MenuItem(favorite ? "Remove From Favorites" : "Add To Favorites");
			menuFavorite.setOnAction(menuHandler);
			menuFavorite.getStyleClass().add("context-menu-item");
			mainMenuContextMenu.getItems().add(menuFavorite);
		}

		if(swingAccelerator == null)
			acceleratorLabel = null;
		else
		{
			acceleratorLabel = new Label(getAcceleratorText(swingAccelerator));
			acceleratorLabel.getStyleClass().add("main-menu-accelerator-label");
		}
		submenuIcon = EclipseIcon.SUBMENU.createFXIconLabel();

		menuLabel = new Label();
		menuLabel.setWrapText(true);

		if(iconLabelCompOverride != null)
			iconLabel = iconLabelCompOverride;
		else if(iconLabelTextOverride)
		{
			iconLabel = EclipseIcon.ROOT.createFXIconLabel(ICON_SIZE);
			setIconLabelImpl();
		}
		else
		{
			switch(id)
			{
				case ROOT:
					iconLabel = EclipseIcon.ROOT.createFXIconLabel(ICON_SIZE);
					break;
				case RECENT:
					iconLabel = EclipseIcon.RECENT.createFXIconLabel(ICON_SIZE);
					break;
				case CLEAR_RECENT:
					iconLabel = EclipseIcon.CLEAR_RECENT.createFXIconLabel(ICON_SIZE);
					break;
				case FAVORITE:
					iconLabel = EclipseIcon.FAVORITE.createFXIconLabel(ICON_SIZE);
					break;
				default:
					iconLabel = EclipseIcon.ROOT.createFXIconLabel(ICON_SIZE);
					setIconLabelImpl();
					break;
			}
		}

		mnemonicGraphic = new MenuMnemonicGraphic(getMnemonicKey(true));
		labelPane = new StackPane();
		pointer = new Polygon(-50,40, 50,40, 0,-60);
		pointer.setStroke(DIVIDER_COLOR);
		pointer.setFill(DIVIDER_COLOR);
		pointer.setStrokeWidth(0.2);
		pointer.setScaleX(0.25);
		pointer.setScaleY(.10);
		pointer.setMouseTransparent(true);
		divider = new Line(-115,-5,125,-5);
		divider.setStroke(DIVIDER_COLOR);

		pointerPane = new Pane(pointer);
		pointerPane.setMaxSize(25,10);
		pointerPane.getChildren().add(divider);
		pointerPane.setMouseTransparent(true);
		pointerPane.setTranslateX(-5);

		//determine default button height
		String heightCode = UserPreferences.getField(33);
		ButtonHeight buttonHeight;
		if(heightCode.isEmpty())
			buttonHeight = ButtonHeight.getButtonHeight(TTYData.getField(15));
		else
			buttonHeight = ButtonHeight.getButtonHeight(heightCode);

		setButtonHeight(buttonHeight);
		iconLabel.setAlignment(Pos.CENTER);
		iconLabel.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
		menuLabel.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
		submenuIcon.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
		submenuIcon.getStyleClass().add("main-menu-button-label");

		//force root menu icon and sub-menu indicator into squares of appropriate size
		iconLabel.setPrefWidth(RIGHT_MARGIN + 15);
		iconLabel.setMaxWidth(RIGHT_MARGIN + 15);
		submenuIcon.setPrefWidth(RIGHT_MARGIN + 15);
		submenuIcon.setMaxWidth(RIGHT_MARGIN + 15);

		menuLabel.setPrefWidth(Double.MAX_VALUE);
		menuLabel.setText(text);

		//build tooltip
		Tooltip tip = new Tooltip(text);
		tip.setStyle("-fx-text-fill: -fx-menu-tooltip-foreground;" +
					 "-fx-background-color: -fx-menu-tooltip-background;");
		iconLabel.setTooltip(tip);
		menuLabel.setTooltip(tip);
		submenuIcon.setTooltip(tip);
		setMargin(menuLabel, new Insets(0,0,0,LEFT_MARGIN));
		labelPane.getChildren().add(menuLabel);

		button = new BorderPane();
		button.getStylesheets().add(EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm());
		button.setLeft(iconLabel);
		button.setCenter(labelPane);
		buttonPane.setCenter(button);
		getChildren().addAll(buttonPane, mnemonicGraphic);
		// The type styling needs every label, the button and the pointer pane in place, so this
		// has to come after they are built.
		refreshButtonType();
		setDisabledImpl(!isEnabled());
		// An item built while its menu already shows mnemonics picks up that state straight away.
		if(menuPane != null && menuPane.isMnemonicsActive())
			setMnemonicsActive(true);
	}

	/**
	 * Call to set indicator for focus state
	 */
	public void setFocuseable(boolean value) { super.setFocused(value); }

	/**
	 * Call to release UI components in preparation for destruction
	 */
	public void disposeUIComponents()
	{
		buttonPane = null;
		menuHandler = null;
		mainMenuContextMenu = null;
		menuFavorite = null;
		submenuIcon = null;
		menuLabel = null;
		iconLabel = null;
		mnemonicGraphic = null;
		labelPane = null;
		pointer = null;
		divider = null;
		pointerPane = null;
		button = null;
		getChildren().clear();
	}

	/**
	 * Call to release resources in preparation for destruction
	 */
	public void disposeMenuItem()
	{
		// Sub-items are cleared recursively first, so the loop below sees an empty list and
		// disposes nothing.
		clear();

		for(int idx = 0; idx < subMenu.size(); idx++)
			subMenu.get(idx).disposeMenuItem();

		subMenu.clear();
		parentScrollable = null;
		parentMenu = null;
		buttonPane = null;
		listeners = null;
		menuHandler = null;
		menuFavorite = null;
	}

	/**
	  * Used to set label icon for menu buttons
	  * @param icon The icon value to use
	  * @see EFXMenuItem#setIconLabelImpl()
	  */
	public void setIconLabel(EclipseIcon icon)
	{
		if(icon != null)
		{
			iconLabelText = icon.toString();
			iconLabelTextOverride = true;
		}
		else
		{
			iconLabelText = "";
			iconLabelTextOverride = false;
		}

		setIconLabelImpl();
	}

	/**
	  * Used to set label icon for menu buttons
	  * @see EFXMenuItem#setIconLabel(EclipseIcon)
	  */
	public void setIconLabelImpl()
	{
		// The icon is only updated once a label exists. setIconLabel records the text first, and
		// constructUIComponents applies it later.
		if(iconLabel == null) return;

		// The default icon is used only when no icon was set explicitly. Once used, iconLabelText
		// holds the default icon's text, so this branch does not run again.
		if(   (iconLabelText == null || iconLabelText.isEmpty())
		   && defaultIcon != null
		   && !iconLabelTextOverride
		   )
		{
			iconLabelText = defaultIcon.toString();
			iconLabel.setStyle("-fx-font-family: \"" + defaultIcon.getFontName() + "\";");
		}

		// The label text is applied on the FX thread, so this method can be called from any
		// thread.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				iconLabel.setText(iconLabelText);
				return null;
			}
		});
	}

	/**
	  * Used to set label icon for menu buttons, using a custom Label component instance
	  * @param iconLabel The Label UI component that the button will use; can be NULL, which will result in default behavior
	  * @see EFXMenuItem#setIconLabel(EclipseIcon)
	  */
	public void setIconLabelCompOverride(Label iconLabel) { iconLabelCompOverride = iconLabel; }

	/**
	  * Used to set the ScrollPane component that contains this menu item
	  * @param parentScrollPane The parent ScrollPane that contains this menu item
	  */
	public void setParentScrollPane(ScrollPane parentScrollPane) { parentScrollable = parentScrollPane; }

	/**
	  * Used to define if this menu button will be or has been added to the favorite menu list
	  * @param favorite The favorite status. A value of true indicates that this menu button will be or has been added to the favorite menu list
	  */
	public void setFavorite(boolean favorite)
	{
		if(this.favorite == favorite)
			return;

		this.favorite = favorite;
		if(menuFavorite == null) return;

		menuFavorite.setText(favorite ? "Remove From Favorites" : "Add To Favorites");
	}

	/**
	  * Returns if this menu button will be or has been added to the favorite menu list
	  *	@return Returns true if this menu button will be or has been added to the favorite menu list
	  */
	public boolean isFavorite() { return favorite; }

	/**
	  * Returns the parent menu item, or null for the Root Menu instance only
	  */
	public EFXMenuItem getParentMenu() { return parentMenu; }

	/**
	 * Assigns the EFXMenu instance containing this menu.
	 */
	public void setMenuPane(EFXMenu menuPane) {this.menuPane = menuPane; }

	/**
	 * Returns the EFXMenu instance that contains this menu item.
	 */
	public EFXMenu getMenuPane() { return menuPane; }

	/**
	  * Set the E*TERM indicator for this menu item.
	  */
	public void setEtermIndicator() { etermIndicator = true; }

	/**
	  * Returns the E*TERM indicator for this menu.
	  */
	public boolean isEtermIndicator() { return etermIndicator; }

	/**
	  * Determines if this menu will launch E*TERM
	  * @return Returns true if this menu item will launch E*TERM
	  */
	public boolean willLaunchEterm() { return windowClass.equals("com.obnedor.EtermProgram"); }

	/**
	  * Store the keystroke associated with the keyboard accelerator for this menu item
	  * @param accelerator The KeyStroke image value for this menu item accelerator
	  */
	public void setSwingAccelerator(KeyStroke accelerator) { swingAccelerator = accelerator; }

	/**
	  * Retrieve the KeyStroke image value for this menu item accelerator
	  * @return Returns the KeyStroke image value for this menu item accelerator
	  */
	public KeyStroke getSwingAccelerator() { return swingAccelerator; }

	public void setMnemonicsActive(boolean active)
	{
		mnemonicActive = active;
		switch(buttonType)
		{
			case Header:
				mnemonicGraphic.setVisible(false); break;
			default:
				// A mnemonic is only shown when mnemonics are active and a key exists. Breadcrumbs
				// show it only for return items and the favorites menu.
				boolean visible = mnemonicActive && !getMnemonicKey(false).isEmpty();
				if(visible)
				{
					if(buttonType == ButtonType.BreadCrumb)
						visible = isReturnItem() || isMyFavoritesMenu();
					mnemonicGraphic.setText(getMnemonicKey(true));
				}

				mnemonicGraphic.setVisible(visible);
		}

		// The badge is repositioned only when mnemonics are being switched on.
		if(mnemonicActive) mnemonicGraphic.verifyPosition();
	}

	/**
	 * Assigns the {@link ButtonType} for this menu item.
	 */
	public void setButtonType(ButtonType buttonType)
	{
		this.buttonType = buttonType;
		refreshButtonType();
	}

	/**
	  * Applies the styles, pointer graphic, click handlers and mnemonic visibility
	  * that match the current button type.
	  */
	private void refreshButtonType()
	{
		// Until constructUIComponents has built the labels, this method does nothing. That lets
		// the constructor call setButtonType before any UI exists, and constructUIComponents then
		// calls this again to apply the stored type.
		if(iconLabel == null) return;

		// Every style class and click handler is removed first so that switching types never
		// leaves styles or handlers from the previous type. This also removes any active-state
		// class added by addStyleClass.
		iconLabel.getStyleClass().clear();
		menuLabel.getStyleClass().clear();
		button.getStyleClass().clear();
		labelPane.getChildren().remove(pointerPane);
		iconLabel.setOnMouseClicked(null);
		menuLabel.setOnMouseClicked(null);
		submenuIcon.setOnMouseClicked(null);
		pointerPane.setOnMouseClicked(null);
		button.setRight(null);
		switch(buttonType)
		{
			case Header:
				if(!isRootMenu())
					labelPane.getChildren().add(pointerPane);
				iconLabel.getStyleClass().add("main-menu-button-header-label");
				menuLabel.getStyleClass().add("main-menu-button-header-label");
				button.getStyleClass().add("main-menu-button-header");
				mnemonicGraphic.setVisible(false);
				break;
			case BreadCrumb:
				if(!isRootMenu() && !isMyFavoritesMenu())
					labelPane.getChildren().add(pointerPane);
				String labelStyle = "main-menu-button-breadcrumb-label";
				String buttonStyle = "main-menu-button-breadcrumb";
				if(isMyFavoritesMenu())
				{
					labelStyle += "-fav";
					buttonStyle += "-fav";
				}
				iconLabel.getStyleClass().add(labelStyle);
				menuLabel.getStyleClass().add(labelStyle);
				button.getStyleClass().add(buttonStyle);
				iconLabel.setOnMouseClicked(this);
				menuLabel.setOnMouseClicked(this);
				pointerPane.setOnMouseClicked(this);
				mnemonicGraphic.setVisible(false);
				break;
			case Favorite:
				// menuFavorite only exists when constructUIComponents ran with no frame, so a
				// Favorite type on a frame-owned item throws NullPointerException here.
				favorite = true;
				menuFavorite.setText("Remove From Favorites");
				mnemonicGraphic.setVisible(false);
			// Favorite falls through into default on purpose, so a favorite button gets the
			// standard styling, click handlers and right-side accelerator or submenu icon on top
			// of its favorite state.
			default:
				iconLabel.getStyleClass().add("main-menu-button-label");
				menuLabel.getStyleClass().add("main-menu-button-label");
				button.getStyleClass().add(is_main_window ? "main-menu-button" : "window-menu-button");
				if(button.getRight() == null)
				{
					if(acceleratorLabel != null)
					{
						button.setRight(acceleratorLabel);
						BorderPane.setAlignment(acceleratorLabel, Pos.CENTER_RIGHT);
						BorderPane.setMargin(acceleratorLabel, new Insets(0,5,0,0));
					}
					else if(subMenu.size() > 0)
						button.setRight(submenuIcon);
				}
				iconLabel.setOnMouseClicked(this);
				menuLabel.setOnMouseClicked(this);
				submenuIcon.setOnMouseClicked(this);
				pointerPane.setOnMouseClicked(this);
				// This repeats the visibility rule for the case statements above, so a Favorite
				// button ends up shown or hidden by the mnemonic rule rather than by its own hide
				// step.
				mnemonicGraphic.setVisible(mnemonicActive && !getMnemonicKey(false).isEmpty());
				if(isEtermIndicator())
					button.setStyle("-fx-background-color: rgb(22, 87, 125);");
				break;
		}
	}

	/**
	  * Identifies if this menu item represents the Root Menu item
	  */
	public boolean isRootMenu() { return id.equals(ROOT); }

	/**
	  * Identifies if this menu item represents the "My Favorites" menu
	  * @return Returns true if this menu item is the "My Favorites" menu
	  */
	public boolean isMyFavoritesMenu() { return id.equals(FAVORITE); }

	/**
	  * Retrieve the value from the button type field
	  * @return Returns the value from the button type field
	  */
	public ButtonType getButtonType() { return buttonType; }

	/**
	  * Sets whether this button represents a return navigation item
	  * @param returnItem A value of true will identify this button as a return navigation item
	  */
	public void setIsReturnItem(boolean returnItem) { this.returnItem = returnItem; }

	/**
	  * Retrieves the state of the return navigation item flag
	  * @return Returns the state of the return navigation item flag
	  * @see EFXMenuItem#setIsReturnItem(boolean)
	  */
	public boolean isReturnItem() { return returnItem; }

	/**
	  * Sets whether this item represents an "active" navigation item
	  * @param active A value of True will identify this button as an item that is currently active
	  */
	public void setActiveItem(boolean active)
	{
		activeItem = active;
		String styleClass = "";
		// Header buttons never show an active style, but the flag is still recorded.
		switch(buttonType)
		{
			case Header:
				return;
			case BreadCrumb:
				styleClass = isMyFavoritesMenu()
							 ? "main-menu-button-breadcrumb-fav-active"
							 : "main-menu-button-breadcrumb-active";
				break;
			default:
				styleClass = "main-menu-button-active";
		}

		if(active) addStyleClass(styleClass);
		else removeStyleClass(styleClass);
	}

	/**
	  * Retrieves the state of the active navigation item flag
	  * @return Returns the state of the active navigation item flag
	  * @see EFXMenuItem#setActiveItem(boolean)
	  */
	public boolean isActiveItem() { return activeItem; }

	/**
	  * Add a sub-menu item to this ArrayList to maintain the menu tree structure
	  */
	public void addSubMenu(EFXMenuItem menu)
	{
		// On the main window, items that the edition disables are left out without notice. A null
		// item is ignored here but not in the indexed overload.
		if(menu == null || (is_main_window && SolarEdition.getInstance().isMainMenuItemDisabled(menu.getMenuID())))
			return;

		subMenu.add(menu);
	}

	/**
	  * Add a sub-menu item to this ArrayList to maintain the menu tree structure
	  */
	public void addSubMenu(EFXMenuItem menu, int index)
	{
		// A null menu throws NullPointerException on the main window, because getMenuID is called
		// before anything is added.
		if(is_main_window && SolarEdition.getInstance().isMainMenuItemDisabled(menu.getMenuID()))
			return;

		subMenu.add(index, menu);
	}

	/**
	  * Remove an EFXMenuItem instance referenced by a specific menu item object from this ArrayList
	  */
	public void removeSubMenu(EFXMenuItem menu)
	{
		subMenu.remove(menu);
	}

	/**
	  * Remove all menu items from this ArrayList
	  */
	public void clear()
	{
		for(int idx=0; idx < subMenu.size(); idx++)
			subMenu.get(idx).clear();

		subMenu.clear();
	}

	/**
	 * Add the specified style class to the container and its child components.
	 */
	public void addStyleClass(String styleClass)
	{
		// The check uses only this container's classes, which keeps the child labels from
		// collecting duplicate entries when the call is repeated.
		if(this.getStyleClass().contains(styleClass))
			return;

		this.getStyleClass().add(styleClass);
		iconLabel.getStyleClass().add(styleClass);
		menuLabel.getStyleClass().add(styleClass);
		button.getStyleClass().add(styleClass);
	}

	/**
	 * Remove the specified style class from the container and its child components.
	 */
	public void removeStyleClass(String styleClass)
	{
		this.getStyleClass().remove(styleClass);
		iconLabel.getStyleClass().remove(styleClass);
		menuLabel.getStyleClass().remove(styleClass);
		button.getStyleClass().remove(styleClass);
	}

	/**
	 * Returns whether the container and its child components have the specified style class.
	 */
	public boolean containsStyleClass(String styleClass)
	{
		return this.getStyleClass().contains(styleClass);
	}

	/**
	  * Assigns the name of the program you wish to run when the user selects this
	  * menu item and the parameters to pass to the program. <p>
	  *
	  * Refer to the {@link EclipseFrame} class for a list of parameters
	  * that you can pass to the EclipseFrame Class.
	  *
	  * @param window The name of the class to run when this menu item is selected
	  * @param args An array of the arguments to pass to that class
	  * @see EFXMenuItem#getWindow()
	  * @see EFXMenuItem#getParameters()
	  */
	public void setAction(String window, EDynArray args)
	{
		// A null or empty window leaves the earlier windowClass and params unchanged, so clone()
		// on an item with no action produces an item with no window either.
		if(window == null || window.isEmpty()) return;

		if(args == null) args = new EDynArray();
		// rawArgs keeps the args as they were given, before the E*TERM rewrite below. getCacheID
		// uses rawArgs so that cache entries do not include the program name.
		rawArgs = new EDynArray(args);

		if(window.startsWith("*"))
		{
			windowClass = "com.obnedor.EtermProgram";
			if(args != null && !args.equals(""))
				params.setValue(window.substring(1) + "\u00fd" + args);
			else params = new EDynArray(window.substring(1));
		}
		else
		{
			windowClass = window;
			params = new EDynArray(args);
		}
	}

	/**
	  * Assign the specified JMenuItem to this class component. Passing null releases the current
	  * JMenuItem; a non-null value is ignored while a JMenuItem is already assigned.
	  * @param menuItem JMenuItem instance to assigned to this class instance
	  */
	public void setJMenuItem(JMenuItem menuItem)
	{
		// Passing null unregisters the listeners taken from the old JMenuItem. A non-null value is
		// only accepted while no JMenuItem is held; to replace one, pass null first.
		if(menuItem == null && this.menuItem != null)
		{
			ActionListener[] listeners = this.menuItem.getListeners(ActionListener.class);
			for(int i = 0; i < listeners.length; i++)
				removeActionListener(listeners[i]);

			this.menuItem = null;
			return;
		}
		if(this.menuItem != null) return;

		this.menuItem = menuItem;
		if(menuItem != null)
		{
			ActionListener[] listeners = menuItem.getListeners(ActionListener.class);
			for(int i = 0; i < listeners.length; i++)
				addActionListener(listeners[i]);
		}
	}

	/**
	  * Retrieve the JMenuItem instance currently assigned to this class
	  * @return Returns the JMenuItem instance currently assigned to this class
	  * @see #setJMenuItem(JMenuItem menuItem)
	  */
	public JMenuItem getJMenuItem() { return menuItem; }

	/**
	  * Adds an ActionListener to the menu for the processing of events
	  * @param listener ActionListener to add to that processes events on the component
	  */
	public synchronized void addActionListener(ActionListener listener)
	{
		if(actionListeners.contains(listener)) return;

		actionListeners.add(listener);
	}

	/**
	  * Removes an ActionListener from the menu so that it no longer receives events from the component
	  * @param listener ActionListener to remove from that processes events on the component
	  */
	public synchronized void removeActionListener(ActionListener listener)
	{
		actionListeners.remove(listener);
	}

	/**
	  * Generates and returns a string to be stored in the MRU cache
	  * @return Returns a string to be stored in the MRU cache
	  */
	public String getCacheID()
	{
		// The MRU cache key joins the text, id and raw args with "~". For example, "Orders~ORD01~"
		// is produced when there are no args.
		return text + "~" + id + "~" + rawArgs.toString();
	}

	/**
	  * Returns the sub-menu array-list associated with this menu item
	  * @return Returns the sub-menu array-list associated with this menu item
	  */
	public ArrayList<EFXMenuItem> getSubMenu() { return subMenu; }

	/**
	 * Sets the selected state of the menu item.
	 * @param value The selected state
	 */
	public void setSelected(boolean value)
	{
		is_selected = value;
		setSelectedImpl();
	}

	/**
	 * Hook for subclasses to apply the selected state of the menu item
	 */
	protected void setSelectedImpl() { }

	/**
	  * Returns the selected state of menu item.
	  * @return Returns true if this menu item is selected, and false otherwise
	  */
	public boolean isSelected() { return is_selected; }

	/**
	  * Sets the enable state of the menu item
	 * @param value True if this menu item is enabled, and false otherwise
	 */
	public synchronized void setEnabled(boolean value)
	{
		// Only Standard buttons can change their enabled state. For every other type this call is
		// ignored.
		if(buttonType != ButtonType.Standard) return;

		boolean disabled = !value;
		if(this.disabled == disabled)
			return;

		this.disabled = disabled;
		setDisabledImpl(disabled);
	}

	/**
	 * Applies the disabled state to the UI components of the menu item
	 * @param disabled True if this menu item is disabled, and false otherwise
	 */
	private void setDisabledImpl(boolean disabled)
	{
		// The change is applied on the FX thread. It is skipped if the UI components have not been
		// built yet or have been disposed; constructUIComponents reapplies it later.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				if(button != null)
				{
					setDisabled(disabled);
					button.setDisable(disabled);
				}
			return null;
			}
		});
	}

	/**
	  * Returns the enable state of this menu item
	  * @return the enabled state of the item
	  */
	public boolean isEnabled() { return !disabled; }

	/**
	 * Sets the height value for this menu button.
	 * @param heightValue - {@link ButtonHeight} successfully parsed from the configuration file
	 */
	public void setButtonHeight(ButtonHeight heightValue)
	{
		buttonHeight = heightValue;
		// Before the UI is built, only the value is stored. Note that constructUIComponents
		// computes its own height and passes that in, so it replaces any value stored here.
		if(buttonPane == null) return;

		int height = heightValue.getValue();
		buttonPane.setPrefHeight(height);
		buttonPane.setMaxHeight(height);
		iconLabel.setPrefHeight(height);
		iconLabel.setMaxHeight(height);
		submenuIcon.setPrefHeight(height);
		submenuIcon.setMaxHeight(height);
		menuLabel.setMaxHeight(height);
		menuLabel.setMinHeight(height);
		labelPane.setMinHeight(height);
		labelPane.setMaxHeight(height);

		// The pointer offset depends on the height: -8 for Standard, -20 for Large, -2 for Small.
		int translateY = -8;
		switch(heightValue)
		{
			case Large: translateY = -20; break;
			case Small: translateY = -2; break;
		}

		pointerPane.setTranslateY(translateY);
		setPrefHeight(height);
		setMaxHeight(height);

		mnemonicGraphic.verifyPosition();
	}

	/**
	  * Returns the window class name to launch
	  * @return The window where the item will be opened
	  */
	public String getWindow() { return windowClass; }

	/**
	  * Returns the raw parameters list to pass to the program
	  * @return The raw parameters to pass to the item
	  */
	public EDynArray getParameters() { return params; }

	/**
	 * Returns the menu id string
	 */
	public String getMenuID() { return id; }

	/**
	 * Returns the menu button text
	 */
	public String getMenuText() { return text; }

	/**
	 * Returns the current action command
	 */
	public String getActionCommand() { return actionCommand; }

	/**
	 * Returns the list of ActionListener callback instances for this menu item.
	 */
	public ArrayList<ActionListener> getActionListeners() { return actionListeners; }

	/**
	  * Returns the window class name to execute
	  */
	public String getWindowClass() { return windowClass; }

	/**
	  * Returns the mnemonic position value for this menu item
	  */
	public int getMenuMnemonicPos() { return mnemonic_position; }

	/**
	  * Returns the mnemonic key associated with this menu button
	  * @param upper_case Set to true to return the mnemonic key in upper case
	  * @return Gets the mnemonic key string
	  */
	public String getMnemonicKey(boolean upper_case)
	{
		String key = "";
		// A favorites position takes precedence over every other mnemonic source. Positions 1 to 9
		// become the digit key, so position 4 gives "4", while position 10 and above gives no key
		// at all.
		if(favorite_pos > 0)
		{
			if(favorite_pos < 10)
				return favorite_pos+"";
			return "";
		}
		// The "My Favorites" menu always answers "F2", and a breadcrumb that is a return item
		// answers "ESC". Both are checked before the text mnemonic is looked at.
		if(isMyFavoritesMenu())
			return "F2";
		else if(returnItem && buttonType == ButtonType.BreadCrumb)
			return "ESC";

		if(mnemonic_position > 0)
		{
			// Any item with a text mnemonic loses its return-item flag here, so calling this
			// method can change what isReturnItem() reports afterwards.
			returnItem = false;
			// mnemonic_position is 1-based: position 3 on "Reports" takes the substring from 2 to
			// 3, giving "p". A value of zero or below means no mnemonic, and a position past the
			// end of text throws StringIndexOutOfBoundsException.
			key = text.substring(mnemonic_position-1, mnemonic_position);
			if(upper_case) key = key.toUpperCase();
		}

		return key;
	}

	/**
	  * Sets the position of this menu item within the favorites list
	  * @param pos Ranking of the menu item in the favorites list
	  */
	public void setFavoritesPosition(int pos) { favorite_pos = pos; }

	/**
	  * Returns if this menu item is a sub-menu item
	  * @return Returns true if this menu item is a sub-menu item
	  */
	public boolean isSubMenu() { return getSubMenuCount() > 0; }

	/**
	  * Returns the number of submenu items. For a non-submenu item, the returned value will be zero
	  * @return The number of submenu items for this menu item
	  */
	public int getSubMenuCount() { return subMenu.size(); }

	/**
	 * Creates a new menu item with the same id, text, mnemonic, parent, listeners and action
	 */
	@Override
	public EFXMenuItem clone()
	{
		// The clone gets no UI, frame, icon override or listeners. setAction is given the stored
		// params, so for E*TERM items the program name is applied to the args a second time.
		EFXMenuItem item = new EFXMenuItem(id, text, mnemonic_position, parentMenu, is_main_window, listeners);
		item.setAction(windowClass, params);
		return item;
	}

	/**
	  * Execute the menu item operation
	  */
	public void fire()
	{
		// Menus that open submenus are handled by the click listeners first. After that the order
		// is: the action command with its listeners, then the JMenuItem, then the window class,
		// and finally an information dialog.
		if(isRootMenu() || isMyFavoritesMenu() || isSubMenu())
			for(EclipseFXMenuClickListener listener: listeners)
				listener.launchMenu(this);
		else if(!actionCommand.isEmpty() && actionListeners.size() > 0)
		{
			if(frame != null && frame.getContentPane() != null)
				frame.getContentPane().setBusy(true);

			// The listeners run on a worker thread without the UI. The busy state is set before
			// the work starts and cleared only after the last listener returns, so an exception in
			// a listener leaves the content pane busy.
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				// With no swing source, the event source is the worker object rather than this
				// menu item.
				Object source = swingSource == null ? this : swingSource;
				ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, actionCommand);
				for(int i = 0; i < actionListeners.size(); i++)
					actionListeners.get(i).actionPerformed(event);

				if(frame != null && frame.getContentPane() != null)
					frame.getContentPane().setBusy(false);
				return null;
				}
			});
		}
		else if(menuItem != null)
		{
			if(!isEnabled()) return;

			if(frame != null && frame.getContentPane() != null)
				frame.getContentPane().setBusy(true);

			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				if(menuItem instanceof AbstractButton)
				{
					// Check-box items keep their own selected state. Other buttons toggle relative
					// to the JMenuItem's state, and that result is written back so the two stay in
					// step.
					if(!(EFXMenuItem.this instanceof EFXCheckBoxMenuItem))
					{
						boolean isSelected = menuItem.isSelected();
						setSelected(!isSelected);
					}
					menuItem.setSelected(isSelected());
				}

				ActionEvent event = new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED, menuItem.getActionCommand());
				for(int i = 0; i < actionListeners.size(); i++)
					actionListeners.get(i).actionPerformed(event);

				if(frame != null && frame.getContentPane() != null)
					frame.getContentPane().setBusy(false);
				return null;
				}
			});

			// This is queued on the Swing thread and can run before the worker above has finished
			// the action.
			if(menuPane != null)
				EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
					@Override
					protected Void run() {
						menuPane.setMnemonicsActive(false);
						return null;
					}
				});
		}
		else if(windowClass != null && !windowClass.isEmpty())
			for(EclipseFXMenuClickListener listener: listeners)
				listener.launchAction(this);
		else EclipseOptionPaneUI.showOptionDialog("MenuError", EclipseMainWindowFX.getInstance(), "This menu item does not launch a window"
															  + "\nand does not open a submenu.", "Eclipse Menus", EclipseOptionPaneUI.MessageType.Information);
	}

	/**
	 * Checks to see if the event is a right click
	 */
	private boolean isRightClick(MouseEvent evt)
	{
		//apply simulated click values if CTRL + left button is clicked on Mac
		if(evt.getButton().equals(MouseButton.PRIMARY) && evt.isControlDown())
			return true;
		else if(evt.getButton().equals(MouseButton.SECONDARY))
			return true;
		else
			return false;
	}

	@Override
	public void handle(MouseEvent evt)
	{
		// Any click on the menu, left or right, counts as activity for AutoRelogManager.
		AutoRelogManager.getInstance().resetAccessTimeStamp();
		// isRightClick treats Ctrl plus the primary button as a right click, so that combination
		// opens the context menu instead of firing.
		if(evt.getButton() == MouseButton.PRIMARY && !isRightClick(evt))
			fire();
		else
		{
			// There is no context menu when a frame was set before the UI was built.
			if(menuFavorite == null) return;

			Point mousePoint = Tools.getMousePositionOnScreen();
			double x = mousePoint.x;
			double y = mousePoint.y;
			// Submenus and the favorites menu cannot be added to favorites, so the item is hidden
			// for them.
			if(isSubMenu() || isMyFavoritesMenu())
				menuFavorite.setVisible(false);
			else
				menuFavorite.setVisible(true);
			mainMenuContextMenu.show((EclipseMainWindowFX.getInstance()).getMainWindowStage(), x, y);
		}
	}

	/**
	  * Generates the text to display on a menu item for the KeyStroke value passed in.
	  * @param keyStroke KeyStroke image value for this menu item accelerator
	  */
	public static String getAcceleratorText(KeyStroke keyStroke)
	{
		String text = "";
		boolean isControl = (keyStroke.getModifiers() & KeyEvent.CTRL_MASK) > 0;
		boolean isAlt = (keyStroke.getModifiers() & KeyEvent.ALT_MASK) > 0;
		boolean isShift = (keyStroke.getModifiers() & KeyEvent.SHIFT_MASK) > 0;
		int keyCode = keyStroke.getKeyCode();

		// Modifiers are always written in the order Alt, Ctrl, Shift and joined with "+". For
		// example, Ctrl+Shift+S gives "Ctrl+Shift+S".
		if(isAlt) text += "Alt";
		if(isControl)
		{
			if(!text.isEmpty()) text += "+";
			text += "Ctrl";
		}
		if(isShift)
		{
			if(!text.isEmpty()) text += "+";
			text += "Shift";
		}

		if(!text.isEmpty()) text += "+";
		// For VK_0 to VK_9 and VK_A to VK_Z the AWT key code equals the ASCII code of the
		// character, so casting it to char gives the label directly. For example, VK_S gives "S".
		if((keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) || (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z))
			text += String.valueOf((char)keyCode).toUpperCase();
		else
		{
			switch(keyCode)
			{
				case KeyEvent.VK_F1: text += "F1"; break;
				case KeyEvent.VK_F2: text += "F2"; break;
				case KeyEvent.VK_F3: text += "F3"; break;
				case KeyEvent.VK_F4: text += "F4"; break;
				case KeyEvent.VK_F5: text += "F5"; break;
				case KeyEvent.VK_F6: text += "F6"; break;
				case KeyEvent.VK_F7: text += "F7"; break;
				case KeyEvent.VK_F8: text += "F8"; break;
				case KeyEvent.VK_F9: text += "F9"; break;
				case KeyEvent.VK_F10: text += "F10"; break;
				case KeyEvent.VK_F11: text += "F11"; break;
				case KeyEvent.VK_F12: text += "F12"; break;
				case KeyEvent.VK_F13: text += "F13"; break;
				case KeyEvent.VK_F14: text += "F14"; break;
				case KeyEvent.VK_F15: text += "F15"; break;
				case KeyEvent.VK_F16: text += "F16"; break;
				case KeyEvent.VK_F17: text += "F17"; break;
				case KeyEvent.VK_F18: text += "F18"; break;
				case KeyEvent.VK_F19: text += "F19"; break;
				case KeyEvent.VK_F20: text += "F20"; break;
				case KeyEvent.VK_F21: text += "F21"; break;
				case KeyEvent.VK_F22: text += "F22"; break;
				case KeyEvent.VK_F23: text += "F23"; break;
				case KeyEvent.VK_F24: text += "F24"; break;
				case KeyEvent.VK_INSERT: text += "Insert"; break;
				case KeyEvent.VK_ENTER: text += "Enter"; break;
				case KeyEvent.VK_SPACE: text += "Space"; break;
				case KeyEvent.VK_MINUS: text += "-"; break;
				case KeyEvent.VK_AMPERSAND: text += "&"; break;
				case KeyEvent.VK_ASTERISK: text += "*"; break;
				case KeyEvent.VK_COMMA: text += "Comma"; break;
				case KeyEvent.VK_PERIOD: text += "Period"; break;
				case KeyEvent.VK_SLASH: text += "Slash"; break;
				case KeyEvent.VK_SEMICOLON: text += "Semicolon"; break;
				case KeyEvent.VK_PAGE_UP: text += "Page Up"; break;
				case KeyEvent.VK_PAGE_DOWN: text += "Page Down"; break;
				case KeyEvent.VK_END: text += "End"; break;
				case KeyEvent.VK_HOME: text += "Home"; break;
				case KeyEvent.VK_PAUSE: text += "Pause"; break;
				case KeyEvent.VK_TAB: text += "Tab"; break;
				case KeyEvent.VK_PRINTSCREEN: text += "Print Screen"; break;
				case KeyEvent.VK_NUM_LOCK: text += "Num Lock"; break;
				case KeyEvent.VK_SCROLL_LOCK: text += "Scrol Lock"; break;
				case KeyEvent.VK_COLON: text += "Colon"; break;
				case KeyEvent.VK_CAPS_LOCK: text += "Caps Lock"; break;
				case KeyEvent.VK_BACK_SPACE: text += "Backspace"; break;
				case KeyEvent.VK_AT: text += "@"; break;
				case KeyEvent.VK_DELETE: text += "Delete"; break;
				case KeyEvent.VK_ESCAPE: text += "Escape"; break;
				case KeyEvent.VK_DOLLAR: text += "$"; break;
				case KeyEvent.VK_BACK_QUOTE: text += "~"; break;
				case KeyEvent.VK_EXCLAMATION_MARK: text += "!"; break;
				case KeyEvent.VK_LEFT_PARENTHESIS: text += "("; break;
				case KeyEvent.VK_NUMBER_SIGN: text += "#"; break;
				case KeyEvent.VK_PLUS: text += "+"; break;
				case KeyEvent.VK_RIGHT_PARENTHESIS: text += ")"; break;
				// An unsupported key gives an empty string even when modifiers were set, so
				// "Ctrl+" is never shown on its own.
				default: return "";
			}
		}

		return text;
	}
} //end class EFXMenuItem
