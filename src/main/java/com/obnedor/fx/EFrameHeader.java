/*
 * Provides a JavaFX title bar for an AWT/Swing window: a window icon, a title, a hidden spinner
 * slot and a row of attachment, help, tools, minimize, maximize and close buttons. Button clicks
 * and the bar's own double click arrive in handle() and are told apart by event source. Menu items
 * are turned into AWT ActionEvents carrying a command string and handed to the owning frame's
 * actionPerformed on the Swing thread. The owning window's open, close, deactivate and state
 * events come back through the listener methods and update the maximize button or hide open menus
 * on the FX thread. Callers must run initialize() before registerParent(), because
 * registerParent() rearranges and reads the nodes that initialize() builds.
 */
package com.obnedor.fx;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.StaticDataManager;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.imaging.Imaging;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.menus.CachedMenuIndexer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Acts as the mouse handler for itself and its buttons, and as the window and window-state
 * listener of the window passed to registerParent.
 */
public class EFrameHeader extends AnchorPane implements
		EventHandler<MouseEvent>, WindowListener, WindowStateListener {

	private HBox windowButtonPane;
	private BorderPane panelHeader;
	private Label windowTitle;
	private VBox topRightPane;
	private HBox leftIcons;
	private Label imageLabel;
	private Label helpLabel;
	private Label toolsLabel;
	private Label minimizeLabel;
	private Label maximizeLabel;
	private Label closeLabel;
	private ContextMenu helpMenu;
	private ContextMenu toolsMenu;
	/**
	 * The owning window, set by registerParent; every menu command, content pane lookup and window
	 * button goes through it, so it must be set before any of those run.
	 */
	private EWindow frame;
	private Label windowIcon;
	/**
	 * Empty 18x18 slot beside the window icon, hidden at start; only its on-screen position is
	 * exported, through getBusySpinnerBounds.
	 */
	private BorderPane spinnerPane;
	private final static Logger LOGGER = Logger
			.getLogger(EclipseMainWindowFX.class);
	/**
	 * Kept as a string because it is passed to createFXIconLabel and is also parsed to 20.0 for
	 * the preferred height of the button row.
	 */
	public static final String WINDOW_BUTTON_SIZE = "20";

	/**
	 * These tooltips are static, so every header instance shares the same seven objects, built
	 * once by the block below.
	 */
	private static final Tooltip toolTipAttachments;
	private static final Tooltip toolTipHelp;
	private static final Tooltip toolTipUserTools;
	private static final Tooltip toolTipMinimize;
	private static final Tooltip toolTipMaximize;
	private static final Tooltip toolTipRestoreDown;
	private static final Tooltip toolTipClose;

	static {
		// preload of tooltip texts in FX thread, result will be available in
		// toolTipXYZ fields
		EclipseThreadResultsWorker<Tooltip[]> doRun = new EclipseThreadResultsWorker<Tooltip[]>() {

			@Override
			protected Tooltip[] run() {
				// The count and the order of these seven entries must match the order in which the
				// fields are read back after the run.
				int count = 7;
				Tooltip[] tooltips = new Tooltip[count];
				int offset = 0;
				tooltips[offset++] = new Tooltip("Attachments");
				tooltips[offset++] = new Tooltip("Solar Eclipse Help");
				tooltips[offset++] = new Tooltip("User Tools");
				tooltips[offset++] = new Tooltip("Minimize");
				tooltips[offset++] = new Tooltip("Maximize");
				tooltips[offset++] = new Tooltip("Restore Down");
				tooltips[offset++] = new Tooltip("Close Window");
				return tooltips;
			}
		};
		
		// Tooltips are JavaFX controls, so they are built inside this worker rather than directly
		// here; getResult is read right afterwards, which relies on the run having finished by
		// then.
		doRun.runNowWithFXUI();
		Tooltip[] tooltips = doRun.getResult();
		// Reads back in creation order: index 0 is Attachments, index 6 is Close Window.
		int tooltipOffset = 0;
		toolTipAttachments = tooltips[tooltipOffset++];
		toolTipHelp = tooltips[tooltipOffset++];
		toolTipUserTools = tooltips[tooltipOffset++];
		toolTipMinimize = tooltips[tooltipOffset++];
		toolTipMaximize = tooltips[tooltipOffset++];
		toolTipRestoreDown = tooltips[tooltipOffset++];
		toolTipClose = tooltips[tooltipOffset++];
	}

	/**
	 * Builds the bar and its six button labels and routes each label's clicks to handle(). Must
	 * run before registerParent, whose initFrameContents uses windowButtonPane, leftIcons and the
	 * button labels created here.
	 */
	public void initialize() {

		setupLayout();

		// double click on the header bar maximizes or restores the window
		setOnMouseClicked(this);

		imageLabel = EclipseIcon.ATTACHMENT
				.createFXIconLabel(WINDOW_BUTTON_SIZE);
		imageLabel.getStyleClass().add("windowButton");
		imageLabel.setTooltip(toolTipAttachments);
		imageLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);
		// Starts hidden; the setter goes through the FX thread, so code on other threads can show
		// it later.
		setImagingButtonVisible(false);

		helpLabel = EclipseIcon.HELP.createFXIconLabel(WINDOW_BUTTON_SIZE);
		helpLabel.getStyleClass().add("windowButton");
		helpLabel.setTooltip(toolTipHelp);
		helpLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		toolsLabel = EclipseIcon.CONFIG.createFXIconLabel(WINDOW_BUTTON_SIZE);
		toolsLabel.getStyleClass().add("windowButton");
		toolsLabel.setTooltip(toolTipUserTools);
		toolsLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		minimizeLabel = EclipseIcon.MINIMIZE
				.createFXIconLabel(WINDOW_BUTTON_SIZE);
		minimizeLabel.getStyleClass().add("windowButton");
		minimizeLabel.getStyleClass().add("windowButtonMin");
		minimizeLabel.setTooltip(toolTipMinimize);
		minimizeLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		maximizeLabel = EclipseIcon.MAXIMIZE
				.createFXIconLabel(WINDOW_BUTTON_SIZE);
		maximizeLabel.getStyleClass().add("windowButton");
		maximizeLabel.getStyleClass().add("windowButtonMax");
		maximizeLabel.setTooltip(toolTipMaximize);
		maximizeLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		closeLabel = EclipseIcon.CLOSE.createFXIconLabel(WINDOW_BUTTON_SIZE);
		closeLabel.getStyleClass().add("windowButton");
		closeLabel.getStyleClass().add("windowButtonClose");
		closeLabel.setTooltip(toolTipClose);
		closeLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		// the button/menu label panel
		windowButtonPane.setSpacing(15);
		windowButtonPane.setAlignment(Pos.TOP_RIGHT);
		// This sets the left-to-right order of the buttons; initFrameContents may later remove
		// minimize and maximize, or help and tools, and the rest keep this order.
		windowButtonPane.getChildren().addAll(imageLabel, helpLabel, toolsLabel,
				minimizeLabel, maximizeLabel, closeLabel);
		windowButtonPane.setPadding(new Insets(0, 5, 0, 0));

	}

	/**
	 * Lays out the bar as a BorderPane with icons on the left, the title in the center and the
	 * button row on the right. Requires the main window's stage to have a scene already, since
	 * that scene's stylesheets are copied here.
	 */
	private void setupLayout() {

		// the topbar of both, frame and dialog, shall inherit the associated
		// stylesheets
		getStylesheets().addAll(
				EclipseMainWindowFX.getInstance().getMainWindowStage()
						.getScene().getStylesheets());

		// outer bar
		getStyleClass().add("window-main-top-bar");
		// Width may grow without limit; height is capped at 60.
		setMaxSize(Double.MAX_VALUE, 60.0);

		panelHeader = new BorderPane();
		panelHeader.getStyleClass().add("window-main-content-bar");

		// left icons
		leftIcons = new HBox();
		panelHeader.setLeft(leftIcons);

		// screen title
		windowTitle = new Label();
		windowTitle.getStyleClass().add("window-main-title");
		BorderPane.setAlignment(windowTitle, Pos.TOP_CENTER);
		BorderPane.setMargin(windowTitle, new Insets(2, 0, 0, 0));
		panelHeader.setCenter(windowTitle);

		// right menu buttons
		topRightPane = new VBox();
		windowButtonPane = new HBox();
		// "20" becomes a preferred height of 20.0.
		windowButtonPane.setPrefHeight(Double.parseDouble(WINDOW_BUTTON_SIZE));
		topRightPane.getChildren().addAll(windowButtonPane);

		BorderPane.setAlignment(topRightPane, Pos.TOP_RIGHT);
		panelHeader.setRight(topRightPane);

		// anchor it to four borders
		AnchorPane.setBottomAnchor(panelHeader, 0.0);
		// Anchoring all four sides at 0 makes panelHeader fill the whole bar.
		AnchorPane.setTopAnchor(panelHeader, 0.0);
		AnchorPane.setLeftAnchor(panelHeader, 0.0);
		AnchorPane.setRightAnchor(panelHeader, 0.0);
		getChildren().addAll(panelHeader);

	}

	/**
	 * Switches the attachments button on or off on the FX thread; imageLabel must already have
	 * been created by initialize.
	 */
	public void setImagingButtonVisible(final boolean visible) {

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				imageLabel.setVisible(visible);
				return null;
			}
		});

	}

	/**
	 * Builds the help popup. The underscore in each label marks the mnemonic letter, and its
	 * accelerators become scene shortcuts at the end. Each action either calls HelpManager or the
	 * main window directly, or forwards a command string to the frame.
	 */
	private void createHelpMenu() {
		helpMenu = new ContextMenu();
		helpMenu.getStyleClass().add("user-main-menu");

		MenuItem m = new MenuItem("_Help for this Window");
		m.setMnemonicParsing(true);
		m.setAccelerator(new KeyCodeCombination(KeyCode.F1));
		m.getStyleClass().add("context-menu-item");
		m.setOnAction(event -> HelpManager.showScreenLevelHelp());
		helpMenu.getItems().add(m);

		m = new MenuItem("_Navigation and Common Functions");
		m.setMnemonicParsing(true);
		m.getStyleClass().add("context-menu-item");
		m.setOnAction(event -> HelpManager.showMainWindowNavigationHelp());
		helpMenu.getItems().add(m);
		helpMenu.getItems().add(new SeparatorMenuItem());

		m = new MenuItem("Customized Components on this _Screen");
		m.setMnemonicParsing(true);
		m.getStyleClass().add("context-menu-item");
		m.setOnAction(event -> frame.getEclipseFrame()
				.displayCustomizeComponentsOnScreen());
		helpMenu.getItems().add(m);
		helpMenu.getItems().add(new SeparatorMenuItem());

		m = new MenuItem("Help for this _Field");
		m.setMnemonicParsing(true);
		m.setAccelerator(new KeyCodeCombination(KeyCode.F9));
		m.getStyleClass().add("context-menu-item");
		// The frame's actionPerformed decides what this command does; the string must match what
		// it expects.
		m.setOnAction(event -> fireEclipseFrameActionEvent(
				event, "Help for this Field"));
		helpMenu.getItems().add(m);
		helpMenu.getItems().add(new SeparatorMenuItem());

		m = new MenuItem("_About Solar Eclipse");
		m.setMnemonicParsing(true);
		m.getStyleClass().add("context-menu-item");
		m.setOnAction(event -> EclipseMainWindowFX.getInstance()
				.displayAbout());
		helpMenu.getItems().add(m);

		// edit help contents (if entitled)
		if (Tools.uniBoolean(StaticDataManager.getData("$ECLIPSE.ACCOUNT$"))) {
			helpMenu.getItems().add(new SeparatorMenuItem());
			m = new MenuItem("_Edit Help");
			m.setMnemonicParsing(true);
			m.setAccelerator(new KeyCodeCombination(KeyCode.F9,
					KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN));

			m.setOnAction(event -> HelpManager.showHelpEditor());
			m.getStyleClass().add("context-menu-item");
			helpMenu.getItems().add(m);
		}

		// F1, F9 and, when present, Ctrl+Shift+F9 become shortcuts for the whole scene.
		setupMenuItemsAccelerators(helpMenu.getItems());
	}

	/**
	 * Builds the tools popup from what the content pane allows and what the user is authorized
	 * for. Example: a pane with images attached and image viewing enabled but indexing not allowed
	 * gets an Imaging submenu with only View Images, View Preferences and Capture Screen.
	 */
	private void createToolsMenu() {
		ContentPane content = getContentPane();
		boolean has_images = content.hasImagesAttached()
				&& Imaging.isImageViewingEnabled();
		boolean indexing_allowed = content.isImageIndexingAllowed()
				&& Imaging.isImageIndexingEnabled();
		// Any non-null value under this key hides both toolbar customization entries.
		Object hide_user_tools = content.getClientProperty("hide-user_tools");

		toolsMenu = new ContextMenu();
		toolsMenu.setHideOnEscape(true);
		toolsMenu.getStyleClass().add("user-main-menu");

		MenuItem tmi = new MenuItem("Quick _Menu Launcher");
		tmi.setAccelerator(new KeyCodeCombination(KeyCode.SPACE,
				KeyCombination.CONTROL_DOWN, KeyCombination.ALT_DOWN));
		tmi.setMnemonicParsing(true);
		tmi.getStyleClass().add("context-menu-item");
		tmi.setOnAction(e -> fireEclipseFrameActionEvent(
				e, "Quick Menu Launcher"));
		toolsMenu.getItems().add(tmi);

		boolean added_tools = false;

		// Customize Favorites needs only the key. Customize Menu Items also needs a level above 2,
		// so level 3 shows both entries and level 2 shows only Favorites.
		if ((hide_user_tools == null)
				&& Authorization.checkKey("SOLAR.EDIT.TOOLBAR")) {

			added_tools = true;
			if (Authorization.getLevel("SOLAR.EDIT.TOOLBAR") > 2) {
				tmi = new MenuItem("_Customize Menu Items");
				tmi.setMnemonicParsing(true);
				tmi.getStyleClass().add("context-menu-item");
				tmi.setOnAction(customizeTitleMenuItems -> fireEclipseFrameActionEvent(
						customizeTitleMenuItems,
						"Customize Menu Items"));

				toolsMenu.getItems().add(tmi);

			}

			tmi = new MenuItem("Customize _Favorites");
			tmi.setMnemonicParsing(true);
			tmi.getStyleClass().add("context-menu-item");
			tmi.setOnAction(event -> fireEclipseFrameActionEvent(
					event, "Customize Toolbar"));
			toolsMenu.getItems().add(tmi);

		}

		if (content.isUDScreenAttachmentAllowed()
				&& SuperUserActions.ATTACH_UD_SCREENS.isAuthorized()) {
			tmi = new MenuItem("Attach _User Defined Screens");
			tmi.setMnemonicParsing(true);
			tmi.getStyleClass().add("context-menu-item");
			tmi.setOnAction(event -> fireEclipseFrameActionEvent(
					event, "Attach User Defined Screens"));
			toolsMenu.getItems().add(tmi);
		}

		// return back to main Eclipse window
		tmi = new MenuItem("_Solar Eclipse Main Window");
		tmi.setMnemonicParsing(true);
		tmi.getStyleClass().add("context-menu-item");
		tmi.setOnAction(event -> fireEclipseFrameActionEvent(
				event, "Solar Eclipse Main Window"));
		toolsMenu.getItems().add(tmi);

		// dynamic shortcuts
		String className = getContentPane().getClass().getName();
		if (CachedMenuIndexer.getInstance().containMenuWithScreenClass(
				className, true)) {
			tmi = new MenuItem("_Add Widget Shortcut");
			tmi.setAccelerator(new KeyCodeCombination(KeyCode.W,
					KeyCombination.CONTROL_DOWN, KeyCombination.ALT_DOWN));
			tmi.setMnemonicParsing(true);
			tmi.getStyleClass().add("context-menu-item");
			tmi.setOnAction(event -> fireEclipseFrameActionEvent(
					event, "Add Widget Shortcut"));
			toolsMenu.getItems().add(tmi);
		}

		// imaging submenu: index and edit entries only if the client screen
		// allows indexing
		Menu imaging;
		// Either attached viewable images or allowed indexing is enough to build the submenu.
		if (has_images || indexing_allowed) {
			added_tools = true;
			imaging = new Menu("Ima_ging");
			imaging.setMnemonicParsing(true);
			imaging.getStyleClass().add("context-menu-item");

			if (indexing_allowed) {
				tmi = new MenuItem("_Index Images");
				tmi.setAccelerator(new KeyCodeCombination(KeyCode.F7,
						KeyCombination.SHIFT_DOWN));
				tmi.setMnemonicParsing(true);
				tmi.getStyleClass().add("context-menu-item");
				tmi.setOnAction(event -> fireEclipseFrameActionEvent(
						event, "Index Images"));
				imaging.getItems().add(tmi);
			}

			tmi = new MenuItem("_View Images");
			tmi.setAccelerator(new KeyCodeCombination(KeyCode.F8,
					KeyCombination.SHIFT_DOWN));
			tmi.setMnemonicParsing(true);
			tmi.getStyleClass().add("context-menu-item");
			tmi.setOnAction(event -> fireEclipseFrameActionEvent(
					event, "View Images"));
			imaging.getItems().add(tmi);

			if (indexing_allowed) {
				tmi = new MenuItem("_Edit Images");
				tmi.setAccelerator(new KeyCodeCombination(KeyCode.F12,
						KeyCombination.SHIFT_DOWN, KeyCombination.CONTROL_DOWN));
				tmi.setMnemonicParsing(true);
				tmi.getStyleClass().add("context-menu-item");
				tmi.setOnAction(event -> fireEclipseFrameActionEvent(
						event, "Edit Images"));
				imaging.getItems().add(tmi);
			}

			tmi = new MenuItem("View _Preferences");
			tmi.setMnemonicParsing(true);
			tmi.getStyleClass().add("context-menu-item");
			tmi.setOnAction(event -> fireEclipseFrameActionEvent(
					event, "View Preferences"));
			imaging.getItems().add(tmi);

			tmi = new MenuItem("Capture _Screen");
			tmi.setAccelerator(new KeyCodeCombination(KeyCode.PRINTSCREEN,
					KeyCombination.SHIFT_DOWN, KeyCombination.CONTROL_DOWN));
			tmi.setMnemonicParsing(true);
			tmi.getStyleClass().add("context-menu-item");
			tmi.setOnAction(event -> fireEclipseFrameActionEvent(
					event, "Capture Screen"));
			imaging.getItems().add(tmi);
			if (added_tools) {
				toolsMenu.getItems().add(imaging);
			}
		}

		// The recursion also reaches the Imaging submenu, so its F7, F8 and Ctrl+Shift key
		// shortcuts get registered too.
		setupMenuItemsAccelerators(toolsMenu.getItems());
	}

	/**
	 * Walks the items depth-first, recursing into submenus. Each item that has an accelerator gets
	 * a Runnable that fires it, stored in the scene's accelerator map; items without one are
	 * skipped. Registering the same key combination again replaces the earlier entry.
	 */
	private void setupMenuItemsAccelerators(
			ObservableList<MenuItem> menuItems) {

		for (final MenuItem item : menuItems) {
			if (item instanceof Menu) {
				Menu menu = (Menu) item;
				setupMenuItemsAccelerators(menu.getItems());
			}
			final KeyCombination accelerator = item
					.getAccelerator();
			if (accelerator == null) {
				continue;
			}
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// fire() runs the item's onAction, so a shortcut behaves exactly like a click,
					// including forwarding the command to the frame.
					item.fire();
				}
			};

			// The header may not be in a scene yet when the menus are built, so the registration
			// waits until sceneProperty becomes non-null.
			FXTools.executeOnceWhenPropertyIsNonNull(sceneProperty(),
					scene -> scene.getAccelerators().put(accelerator, r));

		}
	}

	/**
	 * Casts the event source to MenuItem; this holds for every handler here, since only menu items
	 * call this method.
	 */
	private void fireEclipseFrameActionEvent(ActionEvent action,
			String actionCommand) {
		fireEclipseFrameActionEvent(((MenuItem) action.getSource()),
				actionCommand);

	}

	/**
	 * First closes the chain of open menus upward from the clicked item. For "Index Images", the
	 * parent Imaging menu is hidden, and since it has no parent menu but has toolsMenu as its
	 * popup, that popup is hidden too. Then it passes the command to the frame as an AWT
	 * ActionEvent whose source is the frame's header panel.
	 */
	private void fireEclipseFrameActionEvent(MenuItem menuItem,
			String actionCommand) {

		Menu menu = menuItem.getParentMenu();
		while (menu != null) {
			menu.hide();
			if ((menu.getParentMenu() == null)
					&& (menu.getParentPopup() != null)) {
				menu.getParentPopup().hide();
			}

			menu = menu.getParentMenu();
		}

		// The frame is a Swing component, so the event is built and delivered on the Swing thread.
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				java.awt.event.ActionEvent event = new java.awt.event.ActionEvent(
						frame.getHeaderPanel(),
						java.awt.event.ActionEvent.ACTION_PERFORMED,
						actionCommand);
				frame.getEclipseFrame().actionPerformed(event);
				return null;
			}
		});
	}

	/**
	 * Stores the window and listens to it only if it is an AWT Window, then finishes the layout.
	 * At this point frame.getEclipseFrame().getContentPane() must already return the pane, because
	 * initFrameContents reads it.
	 */
	public void registerParent(EWindow frame) {

		this.frame = frame;

		if (frame instanceof Window) {
			((Window) frame).addWindowListener(this);
			((Window) frame).addWindowStateListener(this);
		}

		initFrameContents();
	}

	/**
	 * Looks the pane up fresh through the frame on every call instead of caching it.
	 */
	private ContentPane getContentPane() {
		return frame.getEclipseFrame().getContentPane();
	}

	/**
	 * Fixes the header height at 30 and fills the left icon area. Windows that are not EFrame,
	 * such as dialogs, lose the minimize and maximize buttons and get squared borders. Panes
	 * without external menus lose the help and tools buttons, and their menus are never built, so
	 * helpMenu and toolsMenu stay null.
	 */
	private void initFrameContents() {

		panelHeader.setMaxHeight(30);
		panelHeader.setPrefHeight(30);
		panelHeader.setMinHeight(30);

		// icon of type entity/screen, later set through setTitle
		windowIcon = EclipseIcon.GENERAL.createFXIconLabel();
		windowIcon.getStyleClass().add("windowIcon");
		// Starts blank; setTitle sets the real icon text once a title is known.
		windowIcon.setText("");

		// setup dummy pane for animations, eg. a spinner for signaling being
		// busy
		spinnerPane = new BorderPane();
		spinnerPane.setVisible(false);
		spinnerPane.setMaxSize(18, 18);
		spinnerPane.setMinSize(18, 18);
		spinnerPane.getStyleClass().add("context-menu-item");
		// The spinner and the icon get the same margin, so they line up side by side.
		HBox.setMargin(spinnerPane, new Insets(5, 5, 0, 2));
		HBox.setMargin(windowIcon, new Insets(5, 5, 0, 2));

		// add icons to left icon panel
		leftIcons.getChildren().addAll(windowIcon, spinnerPane);

		if (!(frame instanceof EFrame)) {
			// special handling for dialog
			HBox.setMargin(windowButtonPane, new Insets(12, 0, 0, 0));

			windowButtonPane.getChildren().remove(minimizeLabel);
			windowButtonPane.getChildren().remove(maximizeLabel);

			getStyleClass().add("window-squared-borders");
			panelHeader.getStyleClass().add("window-squared-borders");
		}

		ContentPane pane = getContentPane();
		if (pane.hasExternalMenus()) {

			// The menus are built once here and reflect the pane's state and the user's rights at
			// registration time.
			createHelpMenu();
			createToolsMenu();

		} else {
			windowButtonPane.getChildren().remove(helpLabel);
			windowButtonPane.getChildren().remove(toolsLabel);
		}

	}

	/**
	 * Returns the laid-out height from the last layout pass; it falls back to 30 only when
	 * setupLayout has not run.
	 */
	public double getTitleBarHeight() {
		if (panelHeader != null) {
			return panelHeader.getHeight();
		}
		return 30;
	}

	/**
	 * Defaults to 100x30 before the layout exists; otherwise the sizes are truncated, so a width
	 * of 812.7 becomes 812.
	 */
	public Dimension getTitleBarSize() {
		Dimension titleBarSize = new Dimension(100, 30);
		if (panelHeader != null) {
			titleBarSize.width = (int) panelHeader.getWidth();
			titleBarSize.height = (int) panelHeader.getHeight();
		}

		return titleBarSize;
	}

	/**
	 * Needs windowIcon from initFrameContents, so call it only after registerParent. Without a
	 * matching icon the text is cleared, so the previous title's icon does not stay.
	 */
	public void setTitle(String title) {

		windowTitle.setText(title);
		windowTitle.setVisible(true);

		EclipseIcon icon = Tools.getDefaultFlatIconContaining(title);
		if (icon != null) {
			windowIcon.setText(icon.toString());
		} else {
			windowIcon.setText("");
		}
	}

	/**
	 * Toggles maximize: a maximized window is restored to NORMAL. Otherwise the maximized bounds
	 * are the default screen's display mode minus the bottom inset, so a 1920x1080 screen with a
	 * 40-pixel bottom inset gives Rectangle(0, 0, 1920, 1040). The inset comes from the frame's
	 * graphics configuration, while the size comes from the default screen device.
	 */
	public void maximizeWindow() {
		// toggle between maximized and normal state
		int state = frame.getExtendedState();
		if ((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
			frame.setExtendedState(Frame.NORMAL);
		} else {

			java.awt.Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets(
					frame.getGraphicsConfiguration());

			int taskBarSize = scnMax.bottom;

			GraphicsDevice gd = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getDefaultScreenDevice();

			frame.setMaximizedBounds(new Rectangle(0, 0, gd.getDisplayMode()
					.getWidth(), gd.getDisplayMode().getHeight() - taskBarSize));
			frame.setExtendedState(Frame.MAXIMIZED_BOTH);

		}
	}

	/**
	 * @deprecated no longer has any effect
	 */
	@Deprecated
	public void setBusy(final boolean isBusy) {
	}

	/**
	 * Both MAXIMIZED_BOTH bits must be set; then the icon is turned 180 degrees and gets the
	 * Restore Down tooltip, and any other state shows Maximize again.
	 */
	protected void updateWindowStateLabels(int windowState) {

		// set icon and tooltip for maximize button
		// to visualize 'restore'-choice
		// when window is in maximized state
		if ((windowState & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
			maximizeLabel.setTooltip(toolTipRestoreDown);
			maximizeLabel.setRotate(180);
		} else {
			maximizeLabel.setTooltip(toolTipMaximize);
			maximizeLabel.setRotate(0);
		}

	}

	/**
	 * Handles clicks on the bar and on every button label, told apart by source. Clicks with other
	 * mouse buttons return without consuming the event. A single click on the bar itself matches
	 * no branch and is only consumed. Consuming a button click at the end stops it from bubbling
	 * to the bar's handler, so a double click on a button does not toggle maximize.
	 */
	@Override
	public void handle(MouseEvent evt) {

		if (evt.getButton() != MouseButton.PRIMARY) {
			// no response on secondary or middle/third mouse button pressed
			return;
		}

		Object src = evt.getSource();

		// double click on the top bar of the window toggles maximized state
		if (src.equals(this) && (evt.getClickCount() == 2)) {
			maximizeWindow();
			evt.consume();
			return;
		}

		// show attached images
		if (src.equals(imageLabel)) {

			// Image viewing runs off both UI threads.
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {

				@Override
				protected Void run() {
					Imaging.viewImages(getContentPane(), 1);
					return null;
				}
			});

		} else if (src.equals(toolsLabel)) {
			// Opens at the current mouse screen position, with the button row as the owner node.
			Point mousePoint = Tools.getMousePositionOnScreen();
			toolsMenu.show(windowButtonPane, mousePoint.x, mousePoint.y);

		}

		// help menu
		else if (src.equals(helpLabel)) {
			Point mousePoint = Tools.getMousePositionOnScreen();
			helpMenu.show(windowButtonPane, mousePoint.x, mousePoint.y);

		}

		// minimize / maximize buttons
		else if (src.equals(minimizeLabel)) {
			frame.setState(Frame.ICONIFIED);

		} else if (src.equals(maximizeLabel)) {
			maximizeWindow();
		}

		// close the frame
		else if (src.equals(closeLabel)) {

			// Sends WINDOW_CLOSING on the Swing thread, so the window's own close handling and
			// listeners run instead of a direct dispose. A frame that is neither a JFrame nor a
			// JDialog is left open.
			EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {

				@Override
				protected Void run() {

					if (frame instanceof JFrame) {
						frame.dispatchEvent(new java.awt.event.WindowEvent(
								(JFrame) frame,
								java.awt.event.WindowEvent.WINDOW_CLOSING));
					}

					else if (frame instanceof JDialog) {
						frame.dispatchEvent(new java.awt.event.WindowEvent(
								(JDialog) frame,
								java.awt.event.WindowEvent.WINDOW_CLOSING));
					}
					return null;
				}
			});

		}

		evt.consume();

	}

	/** ********************************************** */
	/* AWT Window and Frame event handling below */
	/** ********************************************** */

	@Override
	public void windowOpened(WindowEvent e) {
		// Reads the state on the AWT event thread, then passes the value to the FX thread.
		final int state = frame.getExtendedState();
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				// A window closed at once may have disposed this header before the update runs.
				if (maximizeLabel != null)
					updateWindowStateLabels(state);
				return null;
			}
		});
	}

	@Override
	public void windowClosing(WindowEvent e) {

	}

	@Override
	public void windowClosed(WindowEvent e) {
		// Stops listening to the window once it has closed.
		removeEventHandler(MouseEvent.MOUSE_CLICKED, this);
		((Window) frame).removeWindowListener(this);
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {

		// Hides any open popup when the window loses focus. The menus may never have been built,
		// hence the null checks.
		EclipseThreadHelper.executeFXUILater(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				if (toolsMenu != null) {
					toolsMenu.hide();
				}
				if (helpMenu != null) {
					helpMenu.hide();
				}
				return null;
			}
		});

	}

	@Override
	public void windowStateChanged(final WindowEvent e) {

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			protected Void run() {
				// The event's new state drives the icon, so a restore from maximized turns the
				// button back to 0 degrees.
				int state = e.getNewState();
				updateWindowStateLabels(state);
				return null;

			}
		});

	}

	/**
	 * Detaches the handlers from the bar and the window and nulls the button labels. Later calls
	 * that use those labels must not be made after this.
	 */
	public void dispose() {

		setOnMouseClicked(null);

		((Window) frame).removeWindowListener(this);
		((Window) frame).removeWindowStateListener(this);
		if (imageLabel != null) {
			imageLabel.removeEventHandler(MouseEvent.MOUSE_CLICKED, this);
			imageLabel = null;
		}
		if (helpLabel != null) {
			helpLabel.removeEventHandler(MouseEvent.MOUSE_CLICKED, this);
			helpLabel = null;
		}
		if (toolsLabel != null) {
			toolsLabel.removeEventHandler(MouseEvent.MOUSE_CLICKED, this);
			toolsLabel = null;

		}
		if (minimizeLabel != null) {
			minimizeLabel.removeEventHandler(MouseEvent.MOUSE_CLICKED, this);
			minimizeLabel = null;
		}
		if (maximizeLabel != null) {
			maximizeLabel.removeEventHandler(MouseEvent.MOUSE_CLICKED, this);
			maximizeLabel = null;

		}
		if (closeLabel != null) {
			closeLabel.removeEventHandler(MouseEvent.MOUSE_CLICKED, this);
			closeLabel = null;
		}

	}

	/**
	 * Returns the spinner slot's position by adding the bounds-in-parent offset of every ancestor
	 * up the scene graph, truncating to int at each step. Width and height come from the spinner
	 * alone. Example: spinner at (2, 5) inside leftIcons, with one ancestor at (10, 0) and the
	 * rest at 0, gives (12, 5, 18, 18). Before initFrameContents has run, it returns an all-zero
	 * rectangle.
	 */
	public Rectangle getBusySpinnerBounds() {

		if (spinnerPane == null) {
			return new Rectangle(0, 0, 0, 0);
		}

		// add x and y position of this node and all parent nodes to final
		// position
		Bounds bounds = spinnerPane.getBoundsInParent();
		int x = (int) bounds.getMinX();
		int y = (int) bounds.getMinY();
		int h = (int) bounds.getHeight();
		int w = (int) bounds.getWidth();

		Parent parent = spinnerPane.getParent();
		while (parent != null) {
			bounds = parent.getBoundsInParent();
			x += bounds.getMinX();
			y += bounds.getMinY();
			parent = parent.getParent();
		}

		return new Rectangle(x, y, w, h);

	}
}
