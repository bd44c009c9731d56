/*
 * Shows the user's widgets as one shared JavaFX Region: it loads widget records through a
 * subroutine call, wraps each in a WidgetComponentFX, and shows only the widgets of the selected
 * category. Drag handlers snap a widget to a grid and, on release, swap it with the nearest
 * overlapping widget, while auto-arrange scans grid cells for a free slot. Widget text is
 * refreshed three ways: a batch call (refreshWidgets), a single-widget call (refreshOneWidget),
 * and "$WIDGET$" messages handled in messageReceived. The changed and componentLocationChanged
 * flags decide whether saveWidgets writes anything. The isLoading flag, guarded by loadingLock,
 * makes refreshes and deletions return early, and waitForLoad blocks until the flag clears.
 */
package com.obnedor.widgets.fx;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseWidgetContainerFX;
import com.obnedor.fx.PopupOwner;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.debug.WidgetEventNotifier;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetIcon;
import com.obnedor.widgets.files.WidgetParameters;
import com.obnedor.widgets.maintenance.fx.WidgetMaintenance;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
 * Area where new widgets are added
 */
public class SolarWidgetContainerFX extends Region implements MessageListener {
	/**
	 * Height limit that computeWidgetPosition uses instead of the scroll pane height when vertical
	 * bounds are ignored.
	 */
	private static final double MAX_VIRTUAL_VERTICAL_SIZE = 2080;
	/**
	 * Width limit that computeWidgetPosition uses instead of the scroll pane width when horizontal
	 * bounds are ignored.
	 */
	private static final double MAX_VIRTUAL_HORIZONTAL_SIZE = 2080;
	/**
	 * Created lazily by getInstance and dropped by clearInstance; the constructor is public as
	 * well.
	 */
	private static SolarWidgetContainerFX instance;
	/**
	 * Holds every widget of every category, visible or not; loadCategory hides widgets instead of
	 * removing them. saveWidgets numbers records by their position in this list, and
	 * createWidgetComponent picks default colors from its size.
	 */
	protected ArrayList<WidgetComponentFX> widgetComponents;
	/**
	 * Set by adds, removals, category renames and single refreshes; saveWidgets writes only when
	 * this flag or componentLocationChanged is true, and clears both after a save with no error.
	 */
	private boolean changed = false;
	/**
	 * While true, refreshWidgets, refreshOneWidget, deleteWidgets and saveWidgetsAsTemplate return
	 * early; it is written through setIsLoading so that waitForLoad wakes up.
	 */
	private boolean isLoading = false;
	private Object loadingLock = new Object();
	/**
	 * Set by dragging and auto-arrange; tells saveWidgets to copy each widget's current translate
	 * position into its WidgetData before writing.
	 */
	private boolean componentLocationChanged = false;
	/**
	 * Default background colors, chosen round-robin by widget count in createWidgetComponent; for
	 * example, a count of 5 selects index 5 % 4 = 1.
	 */
	private String[] colorWheel = { "rgb(254,64,42)", "rgb(255,198,69)", "rgb(81,79,100)", "rgb(154,210,103)" };
	/**
	 * Default icons, chosen by widget count the same way as colorWheel.
	 */
	private WidgetIcon[] iconWheel = WidgetIcon.getIconWheel();
	/**
	 * When false, dragEventsEnabled rejects every drag gesture.
	 */
	private final BooleanProperty dragModeActiveProperty = new SimpleBooleanProperty(this, "dragModeActive", true);
	/**
	 * Gap between grid cells; grid positions start at this offset from the left and top edges.
	 */
	public static double gridSeparator = 10.0D;
	/**
	 * One grid column is a small widget's width plus the gap, so snapped x positions are
	 * gridSeparator + k * gridWidth.
	 */
	public static double gridWidth = WidgetSizeFX.SMALL_SIZE_WIDTH + gridSeparator;
	/**
	 * One grid row is a small half-height widget plus the gap; drag snapping and
	 * computeWidgetPosition both step by this value.
	 */
	public static double gridHeight = WidgetSizeFX.SMALL_HALF_SIZE_HEIGHT + gridSeparator;
	private Logger LOGGER = Logger.getLogger(SolarWidgetContainerFX.class);
	/**
	 * Stops overlapping batch refreshes; the refresh worker clears it in its finally block.
	 */
	private boolean isRefreshing = false;
	/**
	 * Assigned in addContextMenu, which the constructor schedules on the FX thread; refreshWidgets
	 * and setIsLoading change its disabled state.
	 */
	private MenuItem refreshAllWidgets;
	private MenuItem removeAllWidgets;
	/**
	 * Set through setScrollPane; computeWidgetPosition reads its size as the visible area, so it
	 * must be set before widgets are arranged.
	 */
	private ScrollPane widgetScrollPane;
	/**
	 * Set from the first-load flag that loadUserWidgetsImpl reads back; checkAutoArrange clears it
	 * after arranging.
	 */
	private boolean autoArrangeNeeded;

	/**
	 * Constructor
	 */
	public SolarWidgetContainerFX() {
		setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		setPadding(new Insets(5, 5, 5, 5));
		setId("widgetContainer");
		widgetComponents = new ArrayList<WidgetComponentFX>();
		setSnapToPixel(true);

		// Subscribes to "$WIDGET$" messages, which messageReceived applies to matching widgets.
		MessageDispatcher.addMessageListener("$WIDGET$", this);

		// The context menu is a popup window, so it is built on the FX thread.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				addContextMenu();
				return null;
			}
		});
	}

	/**
	 * Create the context menu for the pane
	 */
	private void addContextMenu() {
		// An underscore marks the mnemonic letter of each menu label.
		MenuItem addWidgetsItem = new MenuItem("_Add Widgets");
		MenuItem autoArrangeItem = new MenuItem("Arra_nge Widgets");
		MenuItem saveWidgetsItem = new MenuItem("_Save Widgets");
		refreshAllWidgets = new MenuItem("_Refresh Widgets Now");
		removeAllWidgets = new MenuItem("Re_move All Widgets");

		addWidgetsItem.setOnAction((ActionEvent event) -> {
			// Pending drag moves are saved first, so the maintenance window works with persisted
			// positions.
			if (isComponentLocationChanged()) {
				saveWidgets();
			}
			new EclipseThreadWorker() {
				@Override
				protected Void run() {
					EclipseWindowController.createWindow(null, new WidgetMaintenance());
					return null;
				}
			}.runLaterWithoutUI();
		});
		autoArrangeItem.setOnAction((ActionEvent event) -> {
			autoArrangeWidgets();
		});
		refreshAllWidgets.setOnAction((ActionEvent event) -> {
			refreshWidgets();
		});
		removeAllWidgets.setOnAction((ActionEvent event) -> {
			removeAllWidgets();
		});
		saveWidgetsItem.setOnAction((ActionEvent event) -> {
			saveWidgets();
		});

		SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();
		ContextMenu menu;

		// Only users holding this authorization key get the template item, placed after the
		// separator.
		if (Authorization.checkKey("SOLAR.WIDGET.TEMPLATE")) {
			MenuItem saveAsTemplateItem = new MenuItem("_Create Widget Template");
			saveAsTemplateItem.setOnAction((ActionEvent event) -> {
				saveWidgetsAsTemplate();
			});
			menu = new ContextMenu(addWidgetsItem, 
					autoArrangeItem, 
					refreshAllWidgets, 
					saveWidgetsItem, 
					separatorMenuItem, 
					saveAsTemplateItem, 
					removeAllWidgets);
		}
		else {
			menu = new ContextMenu(addWidgetsItem, 
					autoArrangeItem, 
					refreshAllWidgets, 
					saveWidgetsItem, 
					separatorMenuItem, 
					removeAllWidgets);
		}

		menu.setId("widgetContainerContextMenu");
		menu.getStyleClass().add("widget-container-context-menu");
		// While the menu is showing, keyboard navigation of the main menu is turned off so keys
		// reach this menu; it is turned back on when the menu hides.
		menu.addEventHandler(WindowEvent.WINDOW_SHOWN, (WindowEvent event) -> {
			EclipseMainWindowFX.getInstance().setMainMenuKeyboardNavigationDisabled(true);
		});
		menu.addEventHandler(WindowEvent.WINDOW_HIDDEN, (WindowEvent event) -> {
			EclipseMainWindowFX.getInstance().setMainMenuKeyboardNavigationDisabled(false);
		});
		// A secondary click and a context-menu request both open the same menu at the pointer;
		// consuming the event keeps it from reaching ancestors.
		setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getButton().equals(MouseButton.SECONDARY)) {
					menu.show(SolarWidgetContainerFX.this, event.getScreenX(), event.getScreenY());
					event.consume();
				}
			}
		});
		setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {
			@Override
			public void handle(ContextMenuEvent event) {
				menu.show(SolarWidgetContainerFX.this, event.getScreenX(), event.getScreenY());
				event.consume();
			}
		});
		// An event filter runs before child handlers, so any press inside the container, including
		// one on a widget, closes an open menu.
		addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (menu.isShowing()) {
					menu.hide();
				}
			}
		});
	}

	/**
	 * Add a widget to the pane at its stored location, or centered when no location is set. Also set up
	 * drag handlers so that the widget can be moved around the screen.
	 * 
	 * @param comp
	 * @param autoAlign
	 */
	public void addWidgetComponent(final WidgetComponentFX comp, boolean autoAlign) {

		// The list gains the widget at once on the calling thread, but the node joins the scene
		// later on the FX thread, so getWidgetCount includes it before it is displayed.
		widgetComponents.add(comp);

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {

				getChildren().add(makeDraggable(comp));
				setChanged(true);

				// An x and y of -1 mean there is no stored position, so the widget is centred; for
				// example, a container 800 wide and a widget 200 wide give x = 300.
				if (comp.getWidgetData().getX() == -1 && comp.getWidgetData().getY() == -1) {
					double x = (getWidth() - comp.getPrefWidth()) / 2.0D;
					double y = (getHeight() - comp.getPrefHeight()) / 2.0D;

					comp.getWidgetData().setX(x);
					comp.getWidgetData().setY(y);
				}

				// Position is held in translateX/Y rather than in layout coordinates; saveWidgets
				// and the drag code read it back from there.
				comp.setTranslateX(comp.getWidgetData().getX());
				comp.setTranslateY(comp.getWidgetData().getY());
				comp.setId(comp.getWidgetData().getTitle());

				// The fade-in runs only when the category is the empty string; effects are off
				// during the fade and come back when it finishes.
				String category = comp.getWidgetData().getWidgetCategory();
				if (category != null && category.equals("")) {
					comp.disableEffects();
					FadeTransition f = FXTools.fadeInNode(comp);
					f.setOnFinished(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							comp.enableEffects();
						}
					});
				}
				return null;
			}
		});
	}

	/**
	 * Refresh the data on all of the visible widgets of type 0
	 */
	public void refreshWidgets() {

		// Returns without work when the main window does not exist yet, the container is hidden, a
		// load is running, or a refresh is already under way.
		if (!EclipseMainWindowFX.hasBeenInstantiated())
			return;

		if (!isVisible())
			return;

		if (isLoading)
			return;

		if (isRefreshing)
			return;

		// Both flags are raised before the task is submitted, so a second call made meanwhile
		// returns early.
		isRefreshing = true;
		setIsLoading(true);
		refreshAllWidgets.setDisable(true);

		// Builds three parallel 1-based arrays from the visible widgets of type 0; array position
		// idex matches updateList index idex - 1, so the third match goes to attribute 3 and
		// updateList[2].
		Runnable r = new Runnable() {
			public void run() {
				try {

					EDynArray params = new EDynArray();
					EDynArray types = new EDynArray();
					EDynArray paramValues = new EDynArray();
					int idex = 1;
					ArrayList<WidgetComponentFX> updateList = new ArrayList<WidgetComponentFX>();
					for (final WidgetComponentFX bc : widgetComponents) {
						if (!bc.isVisible())
							continue;

						if (bc.getWidgetData().getWidgetType() != 0)
							continue;

						// The first and second values of the parameters' first attribute, each
						// raised one level, become that widget's parameter names and values.
						params.set(idex, bc.getWidgetData().getParameters().getEParameters().get(1, 1).raise(1));
						paramValues.set(idex, bc.getWidgetData().getParameters().getEParameters().get(1, 2).raise(1));
						types.set(idex, bc.getWidgetData().getBaseWidgetID());
						updateList.add(idex - 1, bc);

						++idex;
					}

					if (!updateList.isEmpty()) {

						// One batch call returns, in argument 3, one display message per widget in
						// the order the arrays were built.
						EclipseSubroutine sub = new EclipseSubroutine("WIDGET.GET.MSGS", 4);
						sub.setCloseOnError(false);
						sub.setArg(0, types);
						sub.setArg(1, params);
						sub.setArg(2, paramValues);
						sub.call();

						EDynArray dispMsgs = new EDynArray(sub.getArg(3));

						// Messages are matched by position: attribute i + 1 belongs to updateList
						// entry i.
						for (int i = 0; i < updateList.size(); ++i) {

							final String text = dispMsgs.toString(i + 1);

							final WidgetComponentFX bc = updateList.get(i);

							final String oldText = bc.getDisplayText();

							// Only changed text is pushed to the UI; attention is not requested
							// when the old text was the "Waiting for data." placeholder, so the
							// first fill does not draw attention.
							if (!oldText.equals(text)) {

								EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
									@Override
									public Void run() {
										bc.setContentData(new EDynArray(text));
										if (!oldText.equals("Waiting for data.")) {
											bc.requestAttention();
										}
										return null;
									}
								});
							}
						}
					}
				} catch (Exception ex) {
					throw new Error("Error while refreshing widgets", ex);
				} finally {
					// The finally block always clears both flags, even when the call fails, so
					// later refreshes are not blocked.
					isRefreshing = false;
					setIsLoading(false);
				}
			}
		};
		ApplicationThreadPool.submit(r);

	}

	/**
	 * Refresh the data on a single widget
	 * 
	 * @param comp
	 * @param setLoading
	 */
	public void refreshOneWidget(final WidgetComponentFX comp, boolean setLoading) {
		// Skipped while loading; with setLoading true, the call also holds the loading flag for
		// its own duration.
		if (isLoading)
			return;

		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			public Void run() {
				try {
					EclipseSubroutine sub;
					String text;
					String oldText;

					if (setLoading) {
						setIsLoading(true);
					}

					// Sends the widget id, base widget id and parameter names and values; the new
					// text comes back in argument 4.
					sub = new EclipseSubroutine("WIDGET.GET.MSG", 5);
					sub.setArg(0, comp.getWidgetData().getId());
					sub.setArg(1, comp.getWidgetData().getBaseWidgetID());
					sub.setArg(2, comp.getWidgetData().getParameters().getEParameters().get(1, 1).raise(1));
					sub.setArg(3, comp.getWidgetData().getParameters().getEParameters().get(1, 2).raise(1));
					sub.call();

					text = sub.getArg(4);

					oldText = comp.getContentData().toString();

					// Marks the container changed even when the text turns out to be the same.
					setChanged(true);

					EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
						@Override
						public Void run() {

							// The comparison runs on the FX thread, and identical text leaves the
							// widget untouched.
							if (oldText.equals(text)) {
								return null;
							}
							comp.setContentData(new EDynArray(text));
							if (!oldText.equals("Waiting for data.")) {
								comp.requestAttention();
							}
							return null;
						}
					});
				} catch (Exception ex) {
					// Failures are logged and not rethrown; the finally block still clears any
					// loading flag this call raised.
					LOGGER.error("unable to refresh one widget", ex);
				} finally {
					if (setLoading) {
						setIsLoading(false);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Set the isLoading flag so that other processes will wait until loading completes
	 * 
	 * @param b
	 */
	synchronized void setIsLoading(boolean b) {
		// notifyAll wakes every thread blocked in waitForLoad. The FX task reads isLoading when it
		// runs, so the menu items follow the latest value even if calls arrive quickly one after
		// another.
		synchronized (loadingLock) {
			isLoading = b;
			loadingLock.notifyAll();
			EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
				@Override
				public Void run() {
					refreshAllWidgets.setDisable(isLoading);
					removeAllWidgets.setDisable(isLoading);
					return null;
				}
			});
		}
	}

	/**
	 * Creates the shared container on first use; later calls return the same object until
	 * clearInstance resets it.
	 */
	public static SolarWidgetContainerFX getInstance() {
		if (instance == null) {
			instance = new SolarWidgetContainerFX();
		}
		return instance;
	}

	private void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return this.changed;
	}

	/**
	 * Remove all widgets in a specific category
	 * 
	 * @param category
	 */
	public void deleteCategory(String category) {
		EDynArray wids;
		ArrayList<WidgetComponentFX> widgetCompsToDelete;

		wids = new EDynArray();
		widgetCompsToDelete = new ArrayList<WidgetComponentFX>();
		for (WidgetComponentFX comp : widgetComponents) {
			WidgetData d = comp.getWidgetData();
			String categoryName = d.getWidgetCategory();
			if (category.equals(categoryName)) {
				String wId = d.getId();
				wids.append(wId);
				widgetCompsToDelete.add(comp);
			}
		}

		if (!wids.equals("")) {
			deleteWidgets(wids);
			EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
				@Override
				public Void run() {
					for (WidgetComponentFX comp : widgetCompsToDelete) {
						widgetComponents.remove(comp);
						getChildren().remove(comp);
					}
					return null;
				}
			});
		}

	}

	/**
	 * Update Widget Categories
	 * 
	 * @param oldCategory
	 * @param newCategory
	 * @param newCategoryIconName
	 */
	public void updateWidgetCategory(String oldCategory, String newCategory, String newCategoryIconName) {
		// Renames the category only on visible widgets still in oldCategory; widgets already in
		// newCategory are skipped.
		int widCnt;
		int i;

		widCnt = widgetComponents.size();
		for (i = 0; i < widCnt; i++) {

			WidgetData d = widgetComponents.get(i).getWidgetData();
			String category = d.getWidgetCategory();
			Node n = widgetComponents.get(i);

			if (n.isVisible() && !category.equals(newCategory)) {

				if (category.equals(oldCategory)) {
					d.setWidgetCategory(newCategory);
					d.setWidgetCategoryIcon(newCategoryIconName);
					widgetComponents.get(i).setWidgetData(d);
					setChanged(true);
				}
			}
		}
	}

	/**
	 * Removes the node on the FX thread and deletes the record through a one-id array on the
	 * calling thread; deleteWidgets does nothing while the container is hidden or loading.
	 */
	public void removeWidgetComponent(final WidgetComponentFX comp) {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				widgetComponents.remove(comp);
				getChildren().remove(comp);
				return null;
			}
		});
		setChanged(true);
		String wid = comp.getWidgetData().getId();
		EDynArray wids = new EDynArray(wid);
		deleteWidgets(wids);
	}

	public void removeAllWidgets() {
		EclipseWidgetContainerFX ewcFX = EclipseWidgetContainerFX.getInstance();
		String category = ewcFX.getSelectedCategory();
		String msg = "Are you sure you want to remove all the widgets from the current category?";
		// Any answer other than YES, including NO and CANCEL, leaves every widget in place.
		int res = EclipseOptionPaneUI.showYesNoCancelDialog("DeleteWidgets", null, msg, "Removing ALL widgets from the current category");
		if (res != EclipseOptionPaneUI.YES) {
			return;
		}

		setChanged(true);
		// Deletes the selected category's widgets and then saves the remaining ones.
		deleteCategory(category);
		saveWidgets();
	}

	/**
	 * Load the widgets for a particular category
	 * 
	 * @param category
	 */
	public void loadCategory(String category) {
		// Loads without auto-arrange.
		loadCategory(category, false);
	}

	/**
	 * Load the widgets for a particular category
	 * 
	 * @param category
	 * @param autoArrange
	 */
	public void loadCategory(final String category, boolean autoArrange) {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				// Each widget is shown exactly when its category equals the argument; hidden
				// widgets are skipped by the refresh, collision and arrange code.
				for (WidgetComponentFX comp : widgetComponents) {
					WidgetData d = comp.getWidgetData();
					String categoryName = d.getWidgetCategory();
					Node n = comp;
					if (category.equals(categoryName)) {
						n.setVisible(true);
					} else {
						n.setVisible(false);
					}
				}
				if (autoArrange) {
					autoArrangeWidgets();
				}
				return null;
			}
		});
	}

	/**
	 * Make the widget draggable
	 * 
	 * @param node
	 * @return
	 */
	private Node makeDraggable(final WidgetComponentFX node) {
		// One DragContext per widget is reused for every gesture: pressed fills it, and dragged
		// and released read it.
		final DragContext dragContext = new DragContext();
		node.getStyleClass().add("draggable");

		node.setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {

				// On release the style, cursor, opacity and effects are restored, and any overlap
				// is resolved with swapNodes set to true.
				if (!dragEventsEnabled(node, mouseEvent)) {
					return;
				}

				node.setStyle(dragContext.initialStyle);
				node.setCursor(Cursor.DEFAULT);

				detectCollisions(node, dragContext, true);

				node.setOpacity(1);
				node.enableEffects();
			}
		});

		node.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {

				if (!dragEventsEnabled(node, mouseEvent)) {
					return;
				}

				// remember initial mouse cursor coordinates
				// and node position
				// object gets initialized for every drag gesture
				dragContext.mouseAnchorX = mouseEvent.getSceneX();
				// Scene coordinates are used so the offset stays correct while the node itself
				// moves.
				dragContext.mouseAnchorY = mouseEvent.getSceneY();
				dragContext.initialTranslateX = node.getTranslateX();
				dragContext.initialTranslateY = node.getTranslateY();
				dragContext.initialStyle = node.getStyle();
			}
		});

		node.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {

				if (!dragEventsEnabled(node, mouseEvent)) {
					return;
				}

				// The widget is brought to the front and made translucent while it is being
				// dragged.
				node.toFront();
				node.setOpacity(0.6);
				node.disableEffects();

				// subtracting mouse offset from original click
				double newTranslatedX = dragContext.initialTranslateX + mouseEvent.getSceneX() - dragContext.mouseAnchorX;
				// New position = translate at press + mouse movement since the press.
				double newTranslatedY = dragContext.initialTranslateY + mouseEvent.getSceneY() - dragContext.mouseAnchorY;
				double npx, npy;

				// Amount of offset from grid line
				double dx = newTranslatedX % gridWidth;
				// Snaps to the nearest grid line; with a grid width of 110, x = 250 gives dx = 30
				// < 55, so npx = 220. Java's % keeps the sign, so a negative x such as -30 gives
				// dx = -30 and snaps to 0.
				double dy = newTranslatedY % gridHeight;

				if (dx < (gridWidth / 2.0D)) {
					// Closer to the left than right
					npx = newTranslatedX - dx;
				} else {
					// Closer to the right
					npx = newTranslatedX + (gridWidth - dx);
				}

				if (dy < (gridHeight / 2.0D)) {
					// Closer to the top than bottom
					npy = newTranslatedY - dy;
				} else {
					// Closer to the bottom
					npy = newTranslatedY + (gridHeight - dy);
				}

				// Add the gridSeparator back in
				node.setTranslateX(npx + gridSeparator);
				// Adding the gap puts snapped widgets on the same cells that computeWidgetPosition
				// scans, which start at gridSeparator.
				node.setTranslateY(npy + gridSeparator);

				node.setCursor(Cursor.MOVE);

				// Makes the next save copy translate positions into the widget data.
				setComponentLocationChanged(true);

				// During the drag the nearest overlapping widget is only highlighted;
				// getCollisionList removes the earlier highlight each time.
				detectCollisions(node, dragContext, false);
			}
		});

		return node;
	}

	/**
	 * Determine if we should enable drag controls
	 * 
	 * @param node
	 * @param mouseEvent
	 * @return
	 */
	protected boolean dragEventsEnabled(final WidgetComponentFX node, MouseEvent mouseEvent) {

		// Drags are refused when drag mode is off, for fill-size widgets, for buttons other than
		// primary, and for multi-clicks, which leaves double-clicks to the widget.
		if (!dragModeActiveProperty.get()) {
			return false;
		}
		if (node.getWidgetData().getSize() == WidgetSizeFX.FILL_SIZE) {
			return false;
		}
		if (mouseEvent.getButton() != MouseButton.PRIMARY) {
			return false;
		}
		if (mouseEvent.getClickCount() > 1) {
			return false;
		}

		return true;

	}

	/**
	 * Find any collisions between widgets
	 * 
	 * @param node
	 * @param dragContext
	 * @param swapNodes
	 */
	protected void detectCollisions(final WidgetComponentFX node, final DragContext dragContext, boolean swapNodes) {

		// The candidates are visible widgets whose bounds intersect the dragged one; the closest
		// is chosen by the distance between centre points.
		ArrayList<WidgetComponentFX> collisionList = getCollisionList(node);

		if (collisionList.size() <= 0) {
			return;
		}

		double leftNodeX = node.getTranslateX() + (node.getBoundsInParent().getWidth() / 2.00D);
		// Centre of the dragged widget (translate plus half its bounds), clamped at zero on each
		// axis.
		double upperNodeY = node.getTranslateY() + (node.getBoundsInParent().getHeight() / 2.00D);

		if (leftNodeX < 0) {
			leftNodeX = 0;
		}
		if (upperNodeY < 0) {
			upperNodeY = 0;
		}

		Point2D dragNodePoint = new Point2D(leftNodeX, upperNodeY);

		WidgetComponentFX closestNode = null;
		double closestDistance = Double.MAX_VALUE;

		for (WidgetComponentFX n : collisionList) {

			double leftNX = n.getTranslateX() + (n.getBoundsInParent().getWidth() / 2.00D);
			double upperNY = n.getTranslateY() + (n.getBoundsInParent().getHeight() / 2.00D);

			if (leftNX < 0) {
				leftNX = 0;
			}
			if (upperNY < 0) {
				upperNY = 0;
			}

			Point2D nPoint = new Point2D(leftNX, upperNY);

			double distance = nPoint.distance(dragNodePoint);

			if (distance < closestDistance) {
				closestDistance = distance;
				closestNode = n;
			}
		}

		// The style class marks the target so isSwapPossible ignores it; the swap branch removes
		// it at the end, and otherwise it stays until the next getCollisionList call.
		closestNode.getStyleClass().add("collisionNode");

		if (swapNodes) {

			// The content's parent widget is saved here and restored at the end, around the
			// creation of a second component on the same content.
			WidgetComponentFX saveParent = node.getWidgetContent().getParentWidget();
			// A temporary component at the drag start position, with the dragged widget's size, is
			// used to check both directions of the swap.
			WidgetComponentFX originalNode = new WidgetComponentFX(this, node.getWidgetContent());
			originalNode.setTranslateX(dragContext.initialTranslateX);
			originalNode.setTranslateY(dragContext.initialTranslateY);
			originalNode.setPrefSize(node.getBoundsInParent().getWidth(), node.getBoundsInParent().getHeight());

			// Tags the dragged widget so isSwapPossible does not count it as an obstacle.
			node.getStyleClass().add("originalDragNode");

			// A swap needs both spots free of other visible widgets: the dragged widget's size at
			// the target, and the target at the start position.
			boolean swapPossible = isSwapPossible(originalNode, closestNode.getTranslateX(), closestNode.getTranslateY())
					&& isSwapPossible(closestNode, originalNode.getTranslateX(), originalNode.getTranslateY());

			if (swapPossible) {

				Rectangle2D dragNodeRect = new Rectangle2D(closestNode.getTranslateX(), closestNode.getTranslateY(), node.getPrefWidth(),
						node.getPrefHeight());
				Rectangle2D collisionNodeRect = new Rectangle2D(dragContext.initialTranslateX, dragContext.initialTranslateY, closestNode.getPrefWidth(),
						closestNode.getPrefHeight());

				// When the two swapped rectangles would overlap each other, the widget goes back
				// to its start instead; for example, a start x of 10, a target x of 120 and widths
				// of 220 give spans 120–340 and 10–230, which overlap.
				if (dragNodeRect.intersects(collisionNodeRect)) {

					final TranslateTransition ttC = new TranslateTransition(Duration.millis(400), node);
					ttC.setToX(dragContext.initialTranslateX);
					ttC.setToY(dragContext.initialTranslateY);
					ttC.play();
					node.setDisable(true);
					ttC.setOnFinished(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							node.setDisable(false);
						}
					});

				} else {

					// The widget data gets the final positions at once, before the 400 ms
					// animations finish.
					node.getWidgetData().setX(closestNode.getTranslateX());
					node.getWidgetData().setY(closestNode.getTranslateY());
					closestNode.getWidgetData().setX(dragContext.initialTranslateX);
					closestNode.getWidgetData().setY(dragContext.initialTranslateY);

					TranslateTransition tt = new TranslateTransition(Duration.millis(400), node);
					tt.setToX(closestNode.getTranslateX());
					tt.setToY(closestNode.getTranslateY());
					tt.play();

					closestNode.toFront();

					final TranslateTransition ttC = new TranslateTransition(Duration.millis(400), closestNode);
					ttC.setToX(dragContext.initialTranslateX);
					ttC.setToY(dragContext.initialTranslateY);
					ttC.play();

					final Node closesNodeRef = closestNode;
					closesNodeRef.setDisable(true);
					// Both widgets stay disabled until their animations finish, so neither can be
					// grabbed mid-move.
					node.setDisable(true);

					tt.setOnFinished(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							node.setDisable(false);
						}
					});

					ttC.setOnFinished(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							closesNodeRef.setDisable(false);
						}
					});
				}
			} else {

				// With no room for a swap, the widget slides back to where the drag started.
				final TranslateTransition ttC = new TranslateTransition(Duration.millis(400), node);
				ttC.setToX(dragContext.initialTranslateX);
				ttC.setToY(dragContext.initialTranslateY);
				ttC.play();

				node.setDisable(true);
				ttC.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						node.setDisable(false);
					}
				});

			}

			originalNode = null;

			node.getStyleClass().remove("originalDragNode");

			closestNode.getStyleClass().remove("collisionNode");

			node.getWidgetContent().setParentWidget(saveParent);
		}
	}

	/**
	 * Returns other visible widgets whose bounds intersect the selected one, and clears the
	 * collisionNode highlight from each widget it checks.
	 */
	private ArrayList<WidgetComponentFX> getCollisionList(WidgetComponentFX selectedNode) {

		ArrayList<WidgetComponentFX> collisionList = new ArrayList<WidgetComponentFX>();

		for (WidgetComponentFX currentNode : widgetComponents) {

			if (currentNode == selectedNode) {
				continue;
			}

			// First turn off icons so we don't get false positives from collision detection
			boolean prevSelectedNodeIconVisible = selectedNode.isNotificationIconVisible();
			boolean prevCurrNodeIconVisible = currentNode.isNotificationIconVisible();
			// Notification icons are hidden during the test so they do not enlarge boundsInParent,
			// and are shown again right after.
			if (prevSelectedNodeIconVisible) {
				selectedNode.setNotificationIconVisible(false);
			}
			if (prevCurrNodeIconVisible) {
				currentNode.setNotificationIconVisible(false);
			}

			if (currentNode.isVisible() && currentNode.getBoundsInParent().intersects(selectedNode.getBoundsInParent())) {
				collisionList.add(currentNode);
			}

			// Turn icons back on
			if (prevSelectedNodeIconVisible) {
				selectedNode.setNotificationIconVisible(true);
			}
			if (prevCurrNodeIconVisible) {
				currentNode.setNotificationIconVisible(true);
			}

			currentNode.getStyleClass().remove("collisionNode");
		}
		return collisionList;
	}

	/**
	 * Wrapper which returns list of visible widgets
	 *
	 * @return
	 */
	public ArrayList<WidgetComponentFX> getVisibleWidgets() {
		ArrayList<WidgetComponentFX> visibleList = new ArrayList<WidgetComponentFX>();
		for (WidgetComponentFX n : widgetComponents) {
			if (n.isVisible()) {
				visibleList.add(n);
			}
		}
		return visibleList;
	}

	public void autoArrangeWidgets() {
		//Move all widgets to an "Invisible" position to avoid false positive when detecting if an invalid widget position
		for (WidgetComponentFX n : widgetComponents) {
			if (!n.isVisible()) {
				continue;
			}
			n.setTranslateX(-1000);
			n.setTranslateY(-1000);
		}

		for (WidgetComponentFX n : widgetComponents) {
			if (!n.isVisible()) {
				continue;
			}

			EDynArray nodePosition = computeWidgetPosition(n);
			n.setTranslateX(nodePosition.toDouble(1));
			n.setTranslateY(nodePosition.toDouble(2));
		}
		setComponentLocationChanged(true);

		saveWidgets();

	}

	/***
	 * 
	 * @param widgetComponentFX
	 * @param ignoreVerticalBounds
	 * @param ignoreHorizontalBounds
	 * @return Locate a position without widget collisions for whichever widget is passed
	 */
	public EDynArray computeWidgetPosition(WidgetComponentFX widgetComponentFX, boolean ignoreVerticalBounds, boolean ignoreHorizontalBounds) {
		// Scans cells row by row from the top left and returns the first free one as x in
		// attribute 1 and y in attribute 2, or null when none fits. The width limit is reduced by
		// the widget's width so the widget fits horizontally; the height limit is not reduced.
		EDynArray newPositionBounds = new EDynArray();

		double prefHeight = widgetScrollPane.getHeight();
		double prefWidth = widgetScrollPane.getWidth() - widgetComponentFX.getWidth();

		if (ignoreVerticalBounds) {
			prefHeight = MAX_VIRTUAL_VERTICAL_SIZE;
		}

		if (ignoreHorizontalBounds) {
			prefWidth = MAX_VIRTUAL_HORIZONTAL_SIZE;
		}

		// With a gap of 10 and a row height of 60, the candidate y values are 10, 70, 130 and so
		// on up to the limit.
		for (double y = gridSeparator; y < prefHeight; y += gridHeight) {
			for (double x = gridSeparator; x < prefWidth; x += gridWidth) {
				if (isWidgetPositionPossible(x, y, widgetComponentFX)) {
					newPositionBounds.append(x);
					newPositionBounds.append(y);
					return newPositionBounds;
				}
			}
		}

		return null;
	}

	/**
	 * 
	 * @param widgetComponentFX
	 * @return Wrapper which tries to find a valid position for given widget without increasing container width size but if can't then it increases size
	 */
	public EDynArray computeWidgetPosition(WidgetComponentFX widgetComponentFX) {
		// Tries the visible area first, then a height of 2080 with the visible width, then 2080 in
		// both directions; the result can still be null.
		EDynArray nodePosition = computeWidgetPosition(widgetComponentFX, false, false);
		if (nodePosition == null) {
			nodePosition = computeWidgetPosition(widgetComponentFX, true, false);
			if (nodePosition == null) {
				nodePosition = computeWidgetPosition(widgetComponentFX, true, true);
			}
		}
		return nodePosition;
	}

	/**
	 * 
	 * @param widgetComponentFX
	 * @return true if widget can be placed at current widget location without collision
	 */
	public boolean isWidgetPositionPossible(WidgetComponentFX widgetComponentFX) {
		// Checks the widget's current translate position.
		return isWidgetPositionPossible(widgetComponentFX.getTranslateX(), widgetComponentFX.getTranslateY(), widgetComponentFX);
	}

	/**
	 * 
	 * @param widgetTranslateX
	 * @param widgetTranslateY
	 * @param widgetComponentFX
	 * @return True if widget can be placed at provided coordinates
	 */
	public boolean isWidgetPositionPossible(double widgetTranslateX, double widgetTranslateY, WidgetComponentFX widgetComponentFX) {
		// A throwaway component with empty web content, sized from the widget's size code, stands
		// in for the widget during the test. Both it and the real widget are tagged so
		// isSwapPossible ignores them, and the tags are removed afterwards.
		WidgetContentFX fakeContent = new WebWidgetFX("");
		WidgetComponentFX destinationComponent = new WidgetComponentFX(getInstance(), fakeContent);

		Rectangle newSize = WidgetSizeFX.getSize(getInstance(), widgetComponentFX.getWidgetData().getSize());
		destinationComponent.setPrefSize(newSize.getWidth(), newSize.getHeight());
		destinationComponent.getStyleClass().add("originalDragNode");
		widgetComponentFX.getStyleClass().add("originalDragNode");
		boolean isPossible = isSwapPossible(destinationComponent, widgetTranslateX, widgetTranslateY);
		widgetComponentFX.getStyleClass().remove("originalDragNode");
		destinationComponent.getStyleClass().remove("originalDragNode");

		return isPossible;
	}

	/**
	 * Returns true when no visible widget, other than those tagged collisionNode or
	 * originalDragNode, intersects the given rectangle.
	 */
	public boolean isSwapPossible(WidgetComponentFX originNode, double newTranslatedX, double newTranslatedY) {

		boolean outsideBounds = false;
		boolean collisions = false;

		ArrayList<Node> collisionList = new ArrayList<Node>();

		for (Node n : widgetComponents) {
			if (n.isVisible() && n.getStyleClass().contains("collisionNode")) {
				continue;
			}
			if (n.getStyleClass().contains("originalDragNode")) {
				continue;
			}
			if (!n.isVisible()) {
				continue;
			}
			// The test rectangle is 4 pixels shorter, so a widget starting just below the bottom
			// edge does not count; for a height of 100 at y = 10, a neighbour at y = 108 is clear.
			if (n.getBoundsInParent().intersects(newTranslatedX, newTranslatedY, originNode.getPrefWidth(), originNode.getPrefHeight() - 4)) {
				collisionList.add(n);
			}
		}

		if (collisionList.size() > 0) {
			collisions = true;
		}

		return !collisions && !outsideBounds;
	}

	public void adjustWidgetsSize() {
		// Only visible fill-size widgets have their frame refreshed.
		for (WidgetComponentFX widget : widgetComponents) {
			if (widget.getWidgetData().getSize() == WidgetSizeFX.FILL_SIZE && widget.isVisible()) {
				widget.refreshWidgetFrame(true);
			}
		}
	}

	@Override
	public void messageReceived(MessageEvent e) {

		// Attribute 1 holds the widget ids and attribute 2 the texts at the same positions;
		// Tools.locate gives the 1-based position, or a value of 0 or less when the id is absent.
		if (e.getType().equals("$WIDGET$")) {

			EDynArray swids = e.getMessageData().get(1, 1).raise(1);
			EDynArray texts = e.getMessageData().get(1, 2).raise(1);

			for (WidgetComponentFX c : widgetComponents) {

				int pos;

				pos = Tools.locate(c.getWidgetData().getId(), swids, 1, 0);
				if (pos > 0) {
					// The debug notifier fires for every matched widget, even when the text is
					// unchanged.
					WidgetEventNotifier.instance().fireEvent(c, texts.toString(1, pos));
					final String text = texts.get(1, pos).raise(1).toString();
					String oldText = c.getDisplayText();
					final EDynArray data = texts.get(1, pos).raise(1);

					// Content changes only when the new text differs and both the old and new
					// texts are non-empty; attention is skipped when replacing the placeholder
					// text.
					if (!text.equals(oldText) && !text.equals("") && !oldText.equals("")) {

						final String oldText1 = oldText;

						EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
							@Override
							protected Void run() {
								if (!oldText1.equals("Waiting for data.")) {
									c.requestAttention();
								}
								c.contentChanged(data);
								return null;
							}
						});
					}
				}
			}
		}
	}

	@Override
	public ContentPane getMessageReceiverContentPane() {
		// No content pane is tied to this listener.
		return null;
	}

	public void loadUserWidgets() {

		// The finally block clears the flag even if loading throws, so threads in waitForLoad are
		// released.
		setIsLoading(true);
		try {
			loadUserWidgetsImpl(true);
		} finally {
			setIsLoading(false);
		}
	}

	/**
	 * Reads ids, records and the first-load flag from arguments 1, 2 and 6; argument 5 is "1" at
	 * log-on. If the call fails, the error is logged and the arrays stay empty.
	 */
	private void loadUserWidgetsImpl(boolean isLogOn) {
		EDynArray wdata = new EDynArray();
		EDynArray wIds = new EDynArray();
		EDynArray wDisps = new EDynArray();

		autoArrangeNeeded = false;

		try {

			EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.LOAD", 7);
			sub.setCloseOnError(false);

			if (isLogOn) {
				sub.setArg(5, "1");
			}

			sub.call();
			wIds.setValue(sub.getArg(1));
			wdata.setValue(sub.getArg(2));
			wDisps.setValue(sub.getArg(3));
			// Getting the first time loading Solar flag
			autoArrangeNeeded = Tools.uniBoolean(sub.getArg(6));
		} catch (Exception ex) {
			LOGGER.error("Error loading widgets, user widgets may become lost", ex);
		}
		int ct = wIds.dcount();

		List<WidgetData> templateWidgetsDataList = new ArrayList<WidgetData>();
		Map<String, Double> categoryMaxYMap = new HashMap<String, Double>();
		Map<String, Double> categoryCurrentXMap = new HashMap<String, Double>();
		// The first pass creates widgets that have a stored position and keeps, per category, the
		// lowest bottom edge (y + height + gap); an empty category is counted as "HOME". Widgets
		// at -1, -1 are held back.
		for (int i = 1; i <= ct; i++) {
			final WidgetData d = WidgetTools.createWidget(wIds.toString(i), wdata.get(i), true);
			if (d.getX() == -1 && d.getY() == -1) {
				templateWidgetsDataList.add(d);
			} else {
				Rectangle rectangle = WidgetSizeFX.getSize(getInstance(), d.getSize());
				String widgetCategory = d.getWidgetCategory();
				if (widgetCategory.isEmpty()) {
					widgetCategory = "HOME";
				}
				if (categoryMaxYMap.get(widgetCategory) == null) {
					categoryMaxYMap.put(widgetCategory, gridSeparator);
				}
				Double maxY = categoryMaxYMap.get(widgetCategory);
				double newMaxY = d.getY() + rectangle.getHeight() + gridSeparator;
				// For example, y = 10, a height of 100 and a gap of 10 make the category's next
				// free row 120.
				if (maxY < newMaxY) {
					categoryMaxYMap.put(widgetCategory, newMaxY);
				}
				WidgetParameters widgetParams = d.getParameters();
				if (widgetParams != null) {
					String autoOpenValue = widgetParams.getParammeterValue("auto open");
					// A parameter "auto open" equal to "1" opens the widget's screen on a pool
					// thread.
					if ((autoOpenValue != null) && autoOpenValue.equals("1")) {
						ApplicationThreadPool.submit(new Runnable() {
							public void run() {
								WidgetTools.openScreen(d);
							}
						});
					}
				}
				createWidgetComponent(d);
			}
		}

		//Positioning widgets without widget x and widget y defined
		for (final WidgetData d : templateWidgetsDataList) {
			Rectangle rectangle = WidgetSizeFX.getSize(getInstance(), d.getSize());
			String widgetCategory = d.getWidgetCategory();
			if (widgetCategory.isEmpty()) {
				widgetCategory = "HOME";
			}

			Double categoryMaxY = categoryMaxYMap.get(widgetCategory);
			if (categoryMaxY == null) {
				categoryMaxY = gridSeparator;
			}
			Double categoryMaxX = categoryCurrentXMap.get(widgetCategory);
			if (categoryMaxX == null) {
				categoryMaxX = gridSeparator;
				categoryCurrentXMap.put(widgetCategory, categoryMaxX);
			}
			d.setX(categoryMaxX.doubleValue());
			d.setY(categoryMaxY.doubleValue());
			// With no size rectangle, x does not advance, so the next held-back widget gets the
			// same x.
			if (rectangle != null) {
				categoryMaxX += rectangle.getWidth() + gridSeparator;
				categoryCurrentXMap.put(widgetCategory, categoryMaxX);
			}
			WidgetParameters widgetParams = d.getParameters();
			if (widgetParams != null) {
				String autoOpenValue = widgetParams.getParammeterValue("auto open");
				if ((autoOpenValue != null) && autoOpenValue.equals("1")) {
					ApplicationThreadPool.submit(new Runnable() {
						public void run() {
							WidgetTools.openScreen(d);
						}
					});
				}
			}
			createWidgetComponent(d);

		}
		// Saves once all widgets have been created, which persists the positions just assigned.
		getInstance().saveWidgets();
		if (autoArrangeNeeded) {
			checkAutoArrange();
		}
	}

	/**
	 * Auto-arranges all categories when Solar is loaded for the first time, then records that in the user record.
	 */
	public void checkAutoArrange() {
		// Runs only when the first-load flag is set, and clears it so later calls do nothing.
		if (autoArrangeNeeded) {

			EclipseThreadHelper.executeFXUILater(new EclipseThreadWorker() {
				@Override
				protected Void run() {
					EDynArray widgetCategories = new EDynArray(EclipseWidgetContainerFX.getInstance().getWidgetCategories());
					// The empty category is added so that widgets without a category are arranged
					// too; each category goes to loadCategory with auto-arrange on.
					widgetCategories.append("");
					for (int i = 1; i <= widgetCategories.dcount(); i++) {
						loadCategory(widgetCategories.toString(i), true);
					}
					return null;
				}
			});

			// The user record is marked off the FX thread.
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				@Override
				protected Void run() {
					Initials userRecord = new Initials(EclipseSession.getUserID());
					userRecord.setField(Initials.SOLAR_INITIAL_LOAD, "1");
					userRecord.update("Auto-Update: First time loading Solar release 9");
					return null;
				}
			});
			autoArrangeNeeded = false;
		}
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Blocks until isLoading is false; interrupts are swallowed and the wait resumes, and
	 * setIsLoading's notifyAll ends it.
	 */
	public void waitForLoad() {
		synchronized (loadingLock) {
			while (isLoading) {
				try {
					loadingLock.wait();
				} catch (InterruptedException ex) {
					// Do nothing
				}
			}
		}
	}

	/**
	 * The next getInstance call builds a new container.
	 */
	public static void clearInstance() {
		instance = null;
	}

	public static boolean exists() {
		return instance != null;
	}

	/**
	 * forceChange makes the save write even when nothing is marked changed.
	 */
	public void saveWidgets(boolean forceChange) {
		if (forceChange) {
			setChanged(true);
		}
		saveWidgets();
	}

	public void saveWidgets() {
		// A hidden container saves nothing; when visible, the toolbar is saved on every call, even
		// without widget changes.
		if (!isVisible()) {
			return;
		}

		EclipseWidgetContainerFX.getInstance().saveWidgetToolbar();

		if (isChanged() || isComponentLocationChanged()) {

			String uid;
			EDynArray wData;
			EDynArray wIds;
			String dVal;
			int i;

			uid = "";
			if (isComponentLocationChanged()) {
				// Copies each widget's translate position into its data, for hidden widgets too.
				for (WidgetComponentFX bc : widgetComponents) {
					bc.getWidgetData().setX(bc.getTranslateX());
					bc.getWidgetData().setY(bc.getTranslateY());
				}
			}

			wData = new EDynArray();
			wIds = new EDynArray();
			i = 1;

			Hashtable<String, WidgetComponentFX> newWidgets = new Hashtable<String, WidgetComponentFX>();

			// Records are numbered from 1 in list order across all categories, so every widget is
			// written.
			for (WidgetComponentFX bc : widgetComponents) {

				WidgetData d = bc.getWidgetData();

				wData.set(i, WidgetTools.createEWidget(d));
				wIds.set(i, d.getId());

				// Save components in a Hashtable so we can find them easily
				// to update their WidgetData Ids
				if (d.getId().equals("") || d.getId().equals("0")) {
					newWidgets.put("" + i, bc);
				}
				i++;
			}

			// Container width and height, joined and prefixed with the delimiter characters shown,
			// go in argument 3.
			dVal = getWidth() + "ý" + getHeight();

			EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.SAVE", 5);

			sub.setArg(0, uid);
			sub.setArg(1, wIds);
			sub.setArg(2, wData);
			sub.setArg(3, "þ" + dVal);

			try {
				sub.call();

				String errMsg = sub.getArg(4);
				EDynArray returnIds = new EDynArray(sub.getArg(1));
				int ct = returnIds.dcount();

				for (int k = 1; k <= ct; k++) {
					WidgetComponentFX b = newWidgets.get("" + k);

					if (b != null) {
						b.getWidgetData().setId(returnIds.toString(k));
						// Widgets of type 6 are refreshed once they have their new id.
						if (b.getWidgetData().getWidgetType() == 6) {
							b.refreshComponent();
						}
					}
				}

				// On an error message the flags stay set, so the next save writes again.
				if (!errMsg.equals("")) {
					EclipseOptionPaneUI.showErrorDialog("errorSavingWidgets", null, errMsg);
					return;
				}

				setChanged(false);
				setComponentLocationChanged(false);
			} catch (Exception ex) {
				// A failed call is logged, and the flags stay set as well.
				LOGGER.error("Error saving widgets, changes to widgets may be lost", ex);
			}
		}
	}

	/**
	 * Returns silently while hidden or loading, so no delete is sent then; argument 1 returns any
	 * error message.
	 */
	public void deleteWidgets(EDynArray wids) {
		if (!isVisible()) {
			return;
		}

		if (isLoading) {
			return;
		}

		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.DELETE", 2);
		sub.setArg(0, wids);
		try {
			sub.call();
			String errMsg = sub.getArg(1);
			if (!errMsg.equals("")) {
				EclipseOptionPaneUI.showErrorDialog("errorDeletingWidgets", null, errMsg);
			}
		} catch (Exception ex) {
			LOGGER.error("Error deleting one or more widgets", ex);
		}
	}

	public boolean isComponentLocationChanged() {
		return componentLocationChanged;
	}

	public void setComponentLocationChanged(boolean componentLocationChanged) {
		this.componentLocationChanged = componentLocationChanged;
	}

	/**
	 * Counts hidden widgets as well.
	 */
	public int getWidgetCount() {
		return widgetComponents.size();
	}

	/**
	 * Returns the live list, so changes to it affect the container directly.
	 */
	public ArrayList<WidgetComponentFX> getWidgetComponents() {
		return widgetComponents;
	}

	/**
	 * Mouse anchor, start translate and start style for one widget's current drag gesture.
	 */
	private static final class DragContext {
		public double mouseAnchorX;
		public double mouseAnchorY;

		public double initialTranslateX;
		public double initialTranslateY;

		public String initialStyle;
	}

	/**
	 * Runs on the FX thread: fills in a default icon and color from the widget count, builds
	 * content through the factory, registers PopupOwner content with the main window, and adds the
	 * widget in its loading state. The count is read before the add, so the first widget gets
	 * index 0.
	 */
	public void createWidgetComponent(final WidgetData wd) {

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				if (wd.getIcon() == null) {
					wd.setIcon(iconWheel[getWidgetCount() % iconWheel.length]);
				}
				if (wd.getBackgroundColor() == null || wd.getBackgroundColor().equals("")) {
					wd.setBackgroundColor(colorWheel[getWidgetCount() % colorWheel.length]);
				}
				// Create the WidgetContent
				WidgetContentFX wc = WidgetContentFactoryFX.createWidget(SolarWidgetContainerFX.this, wd);
				// Wrap the WidgetComponet around it
				WidgetComponentFX widget = new WidgetComponentFX(SolarWidgetContainerFX.this, wc, wd);

				// Add as a popup owner?
				if (wc instanceof PopupOwner) {
					EclipseMainWindowFX.getInstance().addPopupOwner((PopupOwner) wc);
				}
				widget.initWidgetContents();

				widget.setLoading(true);
				addWidgetComponent(widget, true);
				return null;
			}
		});
	}

	public void activateQuickSalesWidget(String keyCode) {
		// Scans widgets in list order; non-quick-entry widgets and those with a different
		// activation key are skipped.
		for (WidgetComponentFX widget : widgetComponents) {
			WidgetContentFX bc = widget.getWidgetContent();

			/**
			 * With a default customer or vendor set, open the order screen and keep looking;
			 * otherwise activate the quick entry widget and stop.
			 **/
			if (bc instanceof QuickOrderEntryWidgetFX) {

				String aKey = widget.getWidgetData().getParameters().getNonNullParamValue("activation key");
				if (!aKey.equals(keyCode)) {
					continue;
				}

				// With a default customer set, the order screen opens and the scan continues, so
				// several widgets may open screens.
				if (((QuickOrderEntryWidgetFX) bc).isCustomerDefaultSet()) {
					((QuickOrderEntryWidgetFX) bc).openScreen(widget.getWidgetData());
					continue;
				} else {
					((QuickOrderEntryWidgetFX) bc).activate();
				}
			} else if (bc instanceof QuickPurchaseOrderEntryWidgetFX) {

				String aKey = widget.getWidgetData().getParameters().getNonNullParamValue("activation key");
				if (!aKey.equals(keyCode)) {
					continue;
				}

				if (((QuickPurchaseOrderEntryWidgetFX) bc).isVendorDefaultSet()) {
					((QuickPurchaseOrderEntryWidgetFX) bc).openScreen(widget.getWidgetData());
					continue;
				} else {
					((QuickPurchaseOrderEntryWidgetFX) bc).activate();
				}
			} else {
				continue;
			}
			// Reached only after activate, so at most one widget is activated.
			break;
		}
	}

	/**
	 * 
	 * @param widgetScrollPane
	 */
	public void setScrollPane(ScrollPane widgetScrollPane) {
		// Must be set before computeWidgetPosition runs, which reads its width and height.
		this.widgetScrollPane = widgetScrollPane;
	}

	public void saveWidgetsAsTemplate() {
		if (!isVisible()) {
			return;
		}

		if (isLoading) {
			return;
		}

		// An empty answer cancels; otherwise the template id is the fixed prefix plus the first
		// value entered.
		EDynArray tID = EclipseOptionPaneUI.showInputDialog("help", null, "Enter Template ID", "Create Template From My Widgets", "");
		if (tID.toString().equals("")) {
			return;
		}

		String templateID = "*SW.TEMPLATE~" + tID.toString(1, 1, 1);

		EDynArray wData = new EDynArray();

		int i = 1;

		// Every widget, in every category, goes into the template in list order; widget ids are
		// not sent.
		for (WidgetComponentFX widget : widgetComponents) {
			WidgetData d = widget.getWidgetData();
			wData.set(i, WidgetTools.createEWidget(d));
			i++;
		}

		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.SAVE.TEMP", 3);
		sub.setArg(0, templateID);
		sub.setArg(1, wData);

		try {
			sub.call();
			// Argument 2 returns the error message; an empty one means the template was created.
			String err = sub.getArg(2);
			if (!err.equals("")) {
				EclipseOptionPaneUI.showErrorDialog("ee", null, err);
			} else {
				EclipseOptionPaneUI.showConfirmDialog("widgetTemplateCreated", null, "Widget template " + tID.toString() + " created succesfully");
			}
		} catch (Exception ex) {
			LOGGER.error("Error saving Widget template", ex);
		}
	}
}
