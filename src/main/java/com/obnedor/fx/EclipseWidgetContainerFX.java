/*
 * Shows a toolbar of widget-category toggle buttons above a scrollable SolarWidgetContainerFX, and
 * switches the container between categories. Category names and their icon names live in two
 * parallel EDynArrays that are read from and written to ScreenSettings under the WidgetToolbar
 * screen. btnList holds the matching buttons with the home button in front, so category position n
 * is button index n. Adding, editing, deleting or dragging a category updates all three lists
 * together, and any change to btnList rebuilds the toolbar and queues a delayed save. A single
 * instance is built through getInstance, which uses loadLatch and loadLock to return only once the
 * UI build has finished.
 */
package com.obnedor.fx;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.util.EclipseIcon;
import com.obnedor.widgets.files.WidgetIcon;
import com.obnedor.widgets.fx.SolarWidgetContainerFX;
import com.obnedor.widgets.fx.WidgetComponentFX;
import com.obnedor.widgets.maintenance.fx.WidgetToolbarCategoryEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.TextAlignment;

public class EclipseWidgetContainerFX extends BorderPane {
	/**
	 * Single shared instance; it is set inside getInstance under loadLock and cleared only by
	 * clearInstance.
	 */
	private static EclipseWidgetContainerFX instance;
	private ToolBar widgetToolbar;
	/**
	 * Category buttons in toolbar order. Index HOME_CATEGORY holds the home button and index n
	 * holds the button for position n of widgetCategories, which is why positions returned by
	 * Tools.locate are used directly as indexes here. createToolbar replaces this list with a
	 * fresh one that carries ToolBarListener.
	 */
	private ObservableList<ToggleButton> btnList = FXCollections.observableArrayList();
	/**
	 * Null until the first navTo finishes and reset to null by reload, so the initial navigation
	 * to HOME_PAGE is never skipped as a repeat.
	 */
	private String selectedCategory;
	private String selectedCategoryIcon;
	/**
	 * Holds every category button but not tbAddButton, so only one category is selected at a time.
	 */
	private ToggleGroup buttonGroup = new ToggleGroup();
	/**
	 * Parallel to widgetCategoryImages: position n here is a category name, and position n there
	 * is the WidgetIcon constant name for it. Each add, edit, delete or move changes both at the
	 * same position.
	 */
	private EDynArray widgetCategories;
	private EDynArray widgetCategoryImages;
	private ContextMenu toolbarMenu;
	/**
	 * Set when a drag starts, so that the drop handler can find the dragged category and reinsert
	 * the same button object.
	 */
	private String sourceCategoryText;
	private ToggleButton sourceCategoryButton;
	private ToggleButton tbAddButton;
	/**
	 * Gates saveWidgetToolbar; it is set by any category edit or toolbar rearrangement.
	 */
	private boolean changed = false;
	/**
	 * Replaced on each viewport bounds change, because a cancelled Timer cannot schedule again.
	 */
	private Timer updateBoundsTimer = new Timer();
	private final DelayedSaveTask delayedSaveTask = new DelayedSaveTask();

	/**
	 * Which half of a target button a drag is over, which decides whether the drop inserts before
	 * or after it.
	 */
	private static enum DropLocation {Left, Right}

	/**
	 * Category key that navTo, addNotification and removeNotification use for the home button.
	 */
	public static final String HOME_PAGE = "";
	private static final int HOME_CATEGORY = 0;
	private static final String SCREEN_NAME = "WidgetToolbar";

	/**
	 * External form of the stylesheet URL; it is added to each icon label.
	 */
	private final static String CSS = EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm();

	/**
	 * Child indexes inside the StackPane graphic built by createIconToggleButton: 0 is the
	 * category icon, 1 the notification badge, and 2 and 3 the left and right drop chevrons.
	 */
	private static final int BTN_NOTIFICATION_ICON = 1;
	private static final int BTN_LEFT_CHEVRON = 2;
	private static final int BTN_RIGHT_CHEVRON = 3;

	/**
	 * Counts the pending load steps. The constructor resets it to 2. getInstance counts down once
	 * the constructor has returned, and the UI worker counts down after the widgets are placed.
	 * Reaching zero therefore means the instance is assigned and its UI is built.
	 */
	private static CountDownLatch loadLatch = new CountDownLatch(0);
	/**
	 * Monitor guarding creation of instance. The UI worker waits on it until getInstance has
	 * stored the new instance and called notifyAll.
	 */
	private static final Object loadLock = new Object();

	/**
	 * The latch is reset before loadWidgetContainerFX, so the UI worker it starts sees a count of
	 * 2 and waits for getInstance.
	 */
	private EclipseWidgetContainerFX() {
		loadLatch = new CountDownLatch(2);
		initScreenSettings();
		loadWidgetContainerFX();
	}
	/**
	 * Reads the saved categories, then builds the scroll pane, the toolbar and the initial
	 * category in a worker. The worker runs at once when already on the FX UI thread and is queued
	 * there otherwise. reload also calls this method.
	 */
	public void loadWidgetContainerFX(){
		/**
		 * Load SolarWidgetContainerFX panel
		 */
		SolarWidgetContainerFX widgetInstance = SolarWidgetContainerFX.getInstance();

		/**
		 * Load all the categories available for SolarWidgets
		 */
		loadWidgetCategories();

		/**
		 * Finish loading UI
		 */
		final boolean runsInline = EclipseThreadHelper.isThreadForFXUI();
		EclipseThreadResultsWorker<Void> doRun = new EclipseThreadResultsWorker<Void>() {
			@Override
			protected Void run() {
				// A worker queued from another thread can start before the constructor has
				// returned. A count above 1 means getInstance has not counted down yet, so the
				// worker waits for its notifyAll. When run inline the wait is skipped: the
				// constructor's own thread would block, and the notify could never come.
				synchronized(loadLock) {
					if (!runsInline && loadLatch.getCount() > 1) {
						try {
							loadLock.wait();
						} catch(InterruptedException e) {}
					}
				}
				Group widgetGroup = new Group();
				widgetGroup.getChildren().add(widgetInstance);
				BorderPane.setMargin(widgetGroup, new Insets(0));
				ScrollPane widgetScrollPane = new ScrollPane(widgetGroup);
				widgetScrollPane.setPannable(false);
				widgetScrollPane.setFitToHeight(true);
				widgetScrollPane.setFitToWidth(true);
				widgetScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
				widgetScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
				widgetScrollPane.getStyleClass().add("widget-scroll-pane");
				widgetScrollPane.viewportBoundsProperty().addListener(new ChangeListener<Bounds>() {
					@Override
					public void changed(ObservableValue<? extends Bounds> bounds, Bounds oldBounds, Bounds newBounds) {
						// Debounces resizing. Each bounds change schedules a task one second later
						// and cancels the earlier one, so during a drag-resize only the last
						// change resizes the widgets. The task runs on the timer thread, hands the
						// size change to the FX thread, and does nothing when neither width nor
						// height changed.
						TimerTask adjustSizeTask = new TimerTask() {
							@Override
							public void run() {
								if (oldBounds.getWidth() != newBounds.getWidth() || oldBounds.getHeight() != newBounds.getHeight()) {
									EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
										@Override
										protected Void run() {
											widgetInstance.setPrefSize(newBounds.getWidth(), newBounds.getHeight());
											widgetInstance.adjustWidgetsSize();
											return null;
										}
									});
								}
							}
						};
						// Cancelling discards the previous pending task. A new Timer is needed
						// because a cancelled one rejects further schedule calls.
						updateBoundsTimer.cancel();
						updateBoundsTimer = new Timer();
						updateBoundsTimer.schedule(adjustSizeTask, 1000);
					}
				});
				widgetInstance.setScrollPane(widgetScrollPane);

				// Built only after loadWidgetCategories has filled the category arrays that the
				// toolbar reads.
				setTop(createToolbar());
				setCenter(widgetScrollPane);

				/**
				 * Populate widget container with user defined widgets
				 */
				widgetInstance.loadUserWidgets();

				/**
				 * Load the initial category onto the container
				 */
				navTo(HOME_PAGE, WidgetIcon.HOME.name());
				// During first construction this is one of the two count-downs. After reload the
				// latch is already zero, so it has no effect.
				loadLatch.countDown();

				return null;
			}
		};

		if (EclipseThreadHelper.isThreadForFXUI()) {
			doRun.execute();
		}
		else {	// JavaFX invokeLater
			doRun.runLaterWithFXUI();
		}
	}
	/**
	 * Returns the single instance, creating it under loadLock on first use. If the load latch has
	 * not reached zero, the caller blocks through runNowWithoutUI until the UI worker finishes. An
	 * interrupt only resumes the waiting.
	 */
	public static EclipseWidgetContainerFX getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized(loadLock) {
			if (instance == null) {
				instance = new EclipseWidgetContainerFX();
				// Counts down only after the constructor has returned and instance is assigned,
				// then wakes a UI worker waiting on loadLock.
				loadLatch.countDown();
				loadLock.notifyAll();
			}
		}
		// Copied so that the wait below stays on this load's latch even if a later construction
		// reassigns loadLatch.
		final CountDownLatch currentLoadLatch = loadLatch;
		if (currentLoadLatch.getCount() > 0) {
			new EclipseThreadResultsWorker<Void>() {
				@Override
				protected Void run() {
					while(currentLoadLatch.getCount() > 0) {
						try {
							currentLoadLatch.await();
						}
						catch(InterruptedException ie) {}
					}
					return null;
				}
			}.runNowWithoutUI();
		}
		return instance;
	}
	/**
	 * The next getInstance call constructs a new container and starts a new load.
	 */
	public static void clearInstance() {
		instance = null;
	}
	/**
	 * Builds the home button, one button per saved category and the add button, then sets up the
	 * context menu. Returns the toolbar for setTop.
	 */
	private ToolBar createToolbar() {
		/**
		 * Set initial button, the home button
		 */
		List<ToggleButton> list = new ArrayList<ToggleButton>();
		// A fresh list is made on each call, so a reload starts from no buttons. ToolBarListener
		// is attached only after the initial buttons are in, so populating the list triggers no
		// rebuild or save.
		btnList = FXCollections.<ToggleButton>observableList(list);
		btnList.clear();

		//Always make sure one button is selected
		buttonGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle toggle, Toggle newToggle) {
				// Clicking the selected button clears the group's selection; the previous toggle
				// is reselected instead.
				if (newToggle == null) {
					toggle.setSelected(true);
				}
			}
		});

		ToggleButton tbHomeButton = createIconToggleButton(WidgetIcon.HOME, "Home");
		tbHomeButton.setId("homeWidgetCategoryButton");
		tbHomeButton.setToggleGroup(buttonGroup);
		tbHomeButton.setSelected(true);
		tbHomeButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				navTo(HOME_PAGE, WidgetIcon.HOME.name());
			}
		});
		// Home goes in at HOME_CATEGORY, so the category at position 1 lands at index 1 below.
		btnList.add(HOME_CATEGORY, tbHomeButton);

		if (!widgetCategories.equals("")) {
			int catCnt=widgetCategories.dcount();
			// Positions are 1-based, which matches the index layout of btnList.
			for (int i=1; i<=catCnt; i++) {
				final String category = widgetCategories.get(i).toString();
				final String imageName = widgetCategoryImages.get(i).toString();
				WidgetIcon icon;
				// An unknown or null icon name falls back to the first WidgetIcon constant rather
				// than failing; valueOf throws in both cases.
				try {
					icon = WidgetIcon.valueOf(imageName);
				}
				catch(Exception e) {
					icon = WidgetIcon.values()[0];
				}
				// Entries with an empty name or an empty image name get no button.
				if (icon != null && !category.equals("") && !imageName.equals("")) {
					final ToggleButton tbButton = createIconToggleButton(icon, category);
					// This prefixed id differs from the plain category id given to buttons added
					// later; getWidgetCategoryButton tries both forms.
					tbButton.setId("widgetCategory"+category);
					addDraggableSource(tbButton);
					addDraggableTarget(tbButton);
					tbButton.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							// Hides an open context menu before switching, because the menu acts
							// on the selected category.
							if (toolbarMenu.isShowing()) {
								toolbarMenu.hide();
							}
							navTo(category, imageName);
						}
					});
					tbButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent e) {
							// The menu opens only over the selected button, which is the category
							// its Edit and Delete items read from getSelectedCategory.
							if ((isRightClick(e)) && tbButton.isSelected()) {
								toolbarMenu.show(widgetToolbar, e.getScreenX(), e.getScreenY());
							}
						}
					});
					tbButton.setToggleGroup(buttonGroup);
					btnList.add(tbButton);
				}
			}
		}
		// From here on, every add, remove or replace in btnList rebuilds the toolbar and queues a
		// save.
		btnList.addListener((ListChangeListener<? super ToggleButton>)ToolBarListener);

		// Not in buttonGroup, so it never holds the selection; addNew clears its pressed state
		// when done.
		tbAddButton = createIconToggleButton(WidgetIcon.PLUS, "Add Category");
		tbAddButton.setId("addWidgetCategoryButton");
		tbAddButton.setTooltip(new Tooltip("Add New Category"));
		tbAddButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				addNew();
			}
		});

		widgetToolbar = new ToolBar();
		widgetToolbar.setId("widgetToolbar");
		widgetToolbar.getStyleClass().add("widget-toolbar");
		// Toolbar order is btnList followed by the add button, the same order that ToolBarListener
		// restores.
		widgetToolbar.getItems().addAll(btnList);
		widgetToolbar.getItems().add(tbAddButton);
		addContextMenu();

		return widgetToolbar;
	}
	/**
	 * Rebuilds the whole panel from the saved settings with a new SolarWidgetContainerFX. The
	 * selection is cleared so that the closing navTo(HOME_PAGE) is not skipped. loadLatch is
	 * already zero, so the UI worker does not wait.
	 */
	public void reload() {
		/**
		 * Remove and reload toolbar items
		 */
        SolarWidgetContainerFX.clearInstance();
		initScreenSettings();
		setSelectedCategory(null);
		loadWidgetContainerFX();
	}
	/**
	 * Both items act on getSelectedCategory. The menu-level action hides the menu after either
	 * item fires.
	 */
	private void addContextMenu() {
		MenuItem editCategory = new MenuItem("Edit Category");
		editCategory.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				String category = getSelectedCategory();
				editToolbarCategory(category);
			}
		});

		SeparatorMenuItem separator = new SeparatorMenuItem();

		MenuItem deleteCategory = new MenuItem("Delete Category");
		deleteCategory.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				String category = getSelectedCategory();
				ArrayList<WidgetComponentFX> visibleList = SolarWidgetContainerFX.getInstance().getVisibleWidgets();
				String msg = "Do you want to delete category " + category + "?";
				// The extra warning depends only on whether the container reports any visible
				// widgets.
				if (visibleList.size() > 0) {
					msg = msg + "\nAll widgets in this category will also be deleted.";
				}
				int ret = EclipseOptionPaneUI.showYesNoDialog("DeleteCategory", null, msg, "Delete Category");
				if (ret == EclipseOptionPaneUI.YES) {
					deleteToolbarCategory(category);
				}
			}
		});

		toolbarMenu = new ContextMenu();
		toolbarMenu.getStyleClass().add("widget-toolbar-context-menu");
		toolbarMenu.getItems().addAll(editCategory, separator, deleteCategory);
		toolbarMenu.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				toolbarMenu.hide();
			}
		});
	}
	/**
	 * After each add, replace or remove, rebuilds the toolbar items from btnList on the FX thread,
	 * marks the toolbar changed and restarts the 15-second delayed save. A drag-and-drop moves a
	 * button with one remove and one add, which gives two rebuilds but, thanks to the restart, one
	 * final save.
	 */
	private final ListChangeListener<Node> ToolBarListener = new ListChangeListener<Node>() {
		public void onChanged(final ListChangeListener.Change<? extends Node> c) {
			if (btnList == null) {
				return;
			}
			while (c.next()) {
				// Permutations and updates alone do not trigger a rebuild.
				if (!c.wasAdded() && !c.wasReplaced() && !c.wasRemoved()) {
					continue;
				}
				/**
				 * Create a new Runnable to be executed
				 */
				EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
					@Override
					protected Void run() {
						widgetToolbar.getItems().clear();
						widgetToolbar.getItems().addAll(btnList);
						widgetToolbar.getItems().add(tbAddButton);
						changed = true;
						/**
						 * Save the new arrangement delayed to avoid writing to the file too many times
						 */
						delayedSaveTask.saveLater();
						return null;
					}
				});
			}
		}
	};
	/**
	 * Does nothing when the category is already selected. Otherwise, if the widget container has
	 * unsaved edits or moved components, it queues saveWidgets off the UI thread. Then, on the FX
	 * thread, it loads the new category, resizes the widgets, records the selection and clears
	 * that category's notification badge.
	 */
	private void navTo(String category, String categoryIcon) {
		/**
		 * If we are already on the selected category then ignore.
		 */
		if (getSelectedCategory() != null && category.equals(getSelectedCategory())) {
			return;
		}
		/**
		 * If we moved to a different widget category, be sure all component changes were saved
		 */
		SolarWidgetContainerFX widgetInstance = SolarWidgetContainerFX.getInstance();
		if (widgetInstance.isChanged() || widgetInstance.isComponentLocationChanged()) {
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				@Override
				protected Void run() {
					widgetInstance.saveWidgets();
					return null;
				}
			});
		}
		/**
		 * Create a new Runnable to be executed
		 */
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				/**
				 * Load the new widget category onto the container
				 */
				widgetInstance.loadCategory(category);
				widgetInstance.adjustWidgetsSize();
				/**
				 * Assign current selected category
				 */
				setSelectedCategory(category);
				setSelectedCategoryIcon(categoryIcon);
				removeNotification(category);
				return null;
			}
		});
	}
	/**
	 * Opens the category dialog and adds a category only when the dialog reports valid input. The
	 * finally block unpresses the add button even if the dialog throws.
	 */
	private void addNew() {
		/**
		 * Create a new Runnable to be executed
		 */
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				try {
					WidgetToolbarCategoryEdit categoryEdit = new WidgetToolbarCategoryEdit();
					EclipseWindowController.showDialog(null, categoryEdit, true);
					if (categoryEdit.isValid()) {
						String category = categoryEdit.getCategory();
						String iconName = categoryEdit.getImageIcon().name();
						addToolbarCategory(category, iconName, true);
					}
				}
				finally {
					tbAddButton.setSelected(false);
				}
				return null;
			}
		});
	}
	/**
	 * Public entry point that runs addToolbarCategory on the FX thread.
	 */
	public void addNewCategory(String category, String iconName, boolean navTo) {
		/**
		 * Create a new Runnable to be executed
		 */
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				addToolbarCategory(category, iconName, navTo);
				return null;
			}
		});
	}
	/**
	 * Edits the selected category in place; the worker reads the category again from
	 * getSelectedCategory and uses that. Nothing happens when both name and icon are unchanged, or
	 * when the name is not found.
	 */
	private void editToolbarCategory(String category) {
		/**
		 * Create a new Runnable to be executed
		 */
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				String category = getSelectedCategory();
				String categoryIcon = getSelectedCategoryIcon();
				WidgetToolbarCategoryEdit categoryEdit = new WidgetToolbarCategoryEdit(category, categoryIcon);
				EclipseWindowController.showDialog(null, categoryEdit, true);
				if (categoryEdit.isValid()) {
					String newCategory = categoryEdit.getCategory();
					String newIconName = categoryEdit.getImageIcon().name();
					if (newCategory.equals(category) && categoryIcon.equals(newIconName)) {
						return null;
					}
					// A position above zero means the name was found. The same position indexes
					// btnList, so the new button replaces the old one in place, and set fires
					// ToolBarListener as a replace.
					int pos = Tools.locate(category, widgetCategories, 0);
					if (pos > 0) {
						WidgetIcon icon;
						try {
							icon = WidgetIcon.valueOf(newIconName);
						}
						catch(Exception e) {
							icon = WidgetIcon.values()[0];
						}
						// A new button is built rather than relabelling the old one, so its
						// handlers carry the new name and icon. Its id is the plain new name.
						final ToggleButton tbButton = createIconToggleButton(icon, newCategory);
						tbButton.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent event) {
								if (toolbarMenu.isShowing()) {
									toolbarMenu.hide();
								}
								navTo(newCategory, newIconName);
							}
						});
						tbButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
							@Override
							public void handle(MouseEvent e) {
								if ((isRightClick(e)) && tbButton.isSelected()) {
									toolbarMenu.show(widgetToolbar, e.getScreenX(), e.getScreenY());
								}
							}
						});
						tbButton.setToggleGroup(buttonGroup);
						tbButton.setSelected(true);
						addDraggableSource(tbButton);
						addDraggableTarget(tbButton);
						btnList.set(pos, tbButton);
						widgetCategories.set(pos, newCategory);
						widgetCategoryImages.set(pos, newIconName);
						setSelectedCategory(newCategory);
						setSelectedCategoryIcon(newIconName);
						SolarWidgetContainerFX.getInstance().updateWidgetCategory(category, newCategory, newIconName);
						changed = true;
						// Saves at once; ToolBarListener also queues a delayed save of the same
						// data.
						saveWidgetToolbar();
					}
				}
				return null;
			}
		});
	}
	/**
	 * Appends a category at the end of the toolbar and of both arrays, so the new button's index
	 * in btnList equals the category's new position. It saves immediately and, when navTo is true,
	 * selects the button and switches to the category. The icon name is stored as given, even when
	 * the display fell back to the first WidgetIcon.
	 */
	public void addToolbarCategory(String category, String iconName, boolean navTo) {
		WidgetIcon icon;
		try {
			icon = WidgetIcon.valueOf(iconName);
		}
		catch(Exception e) {
			icon = WidgetIcon.values()[0];
		}
		final ToggleButton tbButton = createIconToggleButton(icon, category);
		tbButton.getStyleClass().add("widget-toolbar-button");
		tbButton.setToggleGroup(buttonGroup);
		if (navTo) {
			tbButton.setSelected(true);
		}
		tbButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				navTo(category, iconName);
			}
		});
		tbButton.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent e) {
				if ((isRightClick(e)) && tbButton.isSelected()) {
					toolbarMenu.show(widgetToolbar, e.getScreenX(), e.getScreenY());
				}
			}
		});
		addDraggableSource(tbButton);
		addDraggableTarget(tbButton);
		// Example: with home plus three categories, btnList has size 4, so the button goes to
		// index 4, matching the next 1-based category position after three entries.
		int nextPos = btnList.size();
		btnList.add(nextPos, tbButton);
		widgetCategories.append(category);
		widgetCategoryImages.append(iconName);
		changed = true;
		saveWidgetToolbar();
		if (navTo) {
			navTo(category, iconName);
		}
	}
	/**
	 * Removes a found category from btnList and from both arrays at the same position, and tells
	 * the widget container to delete it. It then saves, selects the first toggle in the group (the
	 * home button, added first in createToolbar) and navigates home. An unknown name does nothing.
	 */
	public void deleteToolbarCategory(String category) {
		int pos = Tools.locate(category, widgetCategories, 0);
		if (pos > 0) {
			changed = true;
			btnList.remove(pos);
			widgetCategories.delete(pos);
			widgetCategoryImages.delete(pos);
			SolarWidgetContainerFX.getInstance().deleteCategory(category);
			saveWidgetToolbar();
			// Selecting the home toggle here keeps the toolbar selection in step with the navTo
			// below, which does not touch the toggles.
			Toggle toggle = buttonGroup.getToggles().get(0);
			toggle.setSelected(true);
			navTo(HOME_PAGE, WidgetIcon.HOME.name());
		}
	}
	public String getSelectedCategory() {
		return selectedCategory;
	}
	public void setSelectedCategory(String category) {
		selectedCategory = category;
	}
	public String getSelectedCategoryIcon() {
		return selectedCategoryIcon;
	}
	public void setSelectedCategoryIcon(String categoryIcon) {
		selectedCategoryIcon = categoryIcon;
	}
	private void initScreenSettings() {
		ScreenSettings.initSettings(SCREEN_NAME);
	}
	/**
	 * The stored settings strings are converted with Tools.raise at level 2 before wrapping.
	 * saveWidgetToolbar writes them back through Tools.lower at the same level.
	 */
	public void loadWidgetCategories() {
		final String categories = ScreenSettings.getSetting("WIDGET.TOOLBAR.CATEGORY", SCREEN_NAME);
		final String images = ScreenSettings.getSetting("WIDGET.TOOLBAR.CATEGORY.IMAGE", SCREEN_NAME);
		widgetCategories = new EDynArray(Tools.raise(categories, 2));
		widgetCategoryImages = new EDynArray(Tools.raise(images, 2));
	}
	public EDynArray getWidgetCategories() {
		return widgetCategories;
	}
	public EDynArray getWidgetCategoriesIcons() {
		return widgetCategoryImages;
	}
	/**
	 * Writes both parallel arrays and persists the WidgetToolbar screen settings; does nothing
	 * unless a change was recorded. It is called directly after add, edit and delete, and from
	 * DelayedSaveTask on its timer thread.
	 */
	public void saveWidgetToolbar() {
		if (!isChanged()) {
			return;
		}
		ScreenSettings.setSetting("WIDGET.TOOLBAR.CATEGORY", SCREEN_NAME, Tools.lower(widgetCategories, 2));
		ScreenSettings.setSetting("WIDGET.TOOLBAR.CATEGORY.IMAGE", SCREEN_NAME, Tools.lower(widgetCategoryImages, 2));
		ScreenSettings.saveSettings(SCREEN_NAME);
	}
	public boolean isChanged() {
		return changed;
	}
	/**
	 * Shows the red badge on another category's button. The current category and names with no
	 * matching button are ignored. Changes node visibility, so call it on the FX thread.
	 */
	public void addNotification(String category) {
		if (category.equals(getSelectedCategory())) {
			return;	// Ignore notification on current page
		}
		if (category.equals(HOME_PAGE)) {
			// The home page's empty name is mapped to the home button's id, set in
			// createToolbar.
			category = "homeWidgetCategoryButton";
		}
		ToggleButton button = getWidgetCategoryButton(category);
		if (button == null) {
			return;
		}
		Node notificationIcon = getNotificationIcon(button);
		if (notificationIcon == null) {
			return;
		}
		if (!notificationIcon.isVisible()) {
			notificationIcon.setVisible(true);
		}
	}
	/**
	 * Hides the badge; navTo calls this for each category it switches to.
	 */
	public void removeNotification(String category) {
		if (category.equals(HOME_PAGE)) {
			category = "homeWidgetCategoryButton";
		}
		ToggleButton button = getWidgetCategoryButton(category);
		if (button == null) {
			return;
		}
		Node notificationIcon = getNotificationIcon(button);
		if (notificationIcon == null) {
			return;
		}
		if (notificationIcon.isVisible()) {
			notificationIcon.setVisible(false);
		}
	}
	/**
	 * Example: a category Sales loaded from settings has id widgetCategorySales, so the first
	 * lookup misses and the second finds it. A Sales button added during the session has id Sales
	 * and is found by the first lookup.
	 */
	private ToggleButton getWidgetCategoryButton(String category) {
		// Buttons are found by id, the category name or, for buttons loaded from settings, the
		// name with the widgetCategory prefix, so names must be unique.
		ToggleButton button = (ToggleButton)widgetToolbar.lookup("#" + category);
		if (button == null) {
			button = (ToggleButton)widgetToolbar.lookup("#widgetCategory" + category);
		}
		if (button == null) {
			return null;
		}
		return button;
	}
	/**
	 * Expects the StackPane graphic from createIconToggleButton, whose child at
	 * BTN_NOTIFICATION_ICON is the badge.
	 */
	private Node getNotificationIcon(ToggleButton button) {
		StackPane buttonImages = (StackPane)button.getGraphic();
		Node notificationIcon = buttonImages.getChildren().get(BTN_NOTIFICATION_ICON);
		return notificationIcon;
	}
	/**
	 * Builds a category button whose graphic stacks the icon, a hidden notification badge and two
	 * hidden drop chevrons, in the order the BTN_ constants index. The text shows below the
	 * graphic, and the button's selected state drives the icon's marked pseudo-class.
	 */
	private ToggleButton createIconToggleButton(WidgetIcon icon, String category) {
		WidgetLabel categoryIcon = createIconButtonLabel(icon);
		Label dropLeftIcon = createIconButtonLabel(WidgetIcon.CHEVRON_LEFT);
		dropLeftIcon.getStyleClass().add("widget-toolbar-button-drop-icon");
		dropLeftIcon.setStyle("-fx-font-family: \""+WidgetIcon.CHEVRON_LEFT.font.fontName+"\"; -fx-font-size: 36;");
		Label dropRightIcon = createIconButtonLabel(WidgetIcon.CHEVRON_RIGHT);
		dropRightIcon.getStyleClass().add("widget-toolbar-button-drop-icon");
		dropRightIcon.setStyle("-fx-font-family: \""+WidgetIcon.CHEVRON_RIGHT.font.fontName+"\"; -fx-font-size: 36;");
		Circle notifyCircle = new Circle(0, 0, 9.5, Color.RED);
		Label notifyImage = EclipseIcon.BADGE_NOTIFY.createFXIconLabel(14);
		notifyImage.setTextFill(Color.WHITE);
		notifyImage.setTextAlignment(TextAlignment.CENTER);
		StackPane notificationIcon = new StackPane();
		notificationIcon.setTranslateX(23);
		notificationIcon.setTranslateY(15);
		notificationIcon.getChildren().add(notifyCircle);
		notificationIcon.getChildren().add(notifyImage);
		BorderPane.setAlignment(categoryIcon, Pos.CENTER);
		BorderPane.setMargin(categoryIcon, new Insets(0, 0, 0, 0));
		StackPane imagePane = new StackPane();
		imagePane.setAlignment(Pos.CENTER);
		StackPane.setMargin(dropLeftIcon, new Insets(0, 0, 0, 0));
		StackPane.setMargin(dropRightIcon, new Insets(0, 0, 0, 0));
		StackPane.setMargin(notificationIcon, new Insets(0, 0, 0, 0));
		// This add order fixes the child indexes used by getNotificationIcon and
		// addDraggableTarget; inserting a child elsewhere shifts them.
		imagePane.getChildren().addAll(categoryIcon, notificationIcon, dropLeftIcon, dropRightIcon);
		// The chevrons sit 25 pixels left and right of centre and stay hidden until a drag hovers
		// over one half of the button.
		dropLeftIcon.setTranslateX(-25);
		dropLeftIcon.setTranslateY(5);
		dropLeftIcon.setVisible(false);
		dropRightIcon.setTranslateX(25);
		dropRightIcon.setTranslateY(5);
		dropRightIcon.setVisible(false);
		// The badge ends up 25 right of and 15 above centre, over the icon's top-right corner.
		notificationIcon.setTranslateX(25);
		notificationIcon.setTranslateY(-15);
		notificationIcon.setVisible(false);
		ToggleButton button = new ToggleButton(category);
		// The id is later reset for the home button and for categories loaded from settings.
		button.setId(category);	// This will allows us to get the button directly by id from the parent toolbar when needed
		button.getStyleClass().add("widget-toolbar-button");
		button.setGraphic(imagePane);
		button.setContentDisplay(ContentDisplay.TOP);
		button.setPrefWidth(85);
		// WidgetLabel implements ChangeListener<Boolean>, so selecting the button marks its icon
		// and deselecting unmarks it.
		button.selectedProperty().addListener((ChangeListener<? super Boolean>) categoryIcon);
		return button;
	}
	/**
	 * Shows the icon glyph as text in the icon's own font at size 36. The shared stylesheet is
	 * attached so the widget-toolbar-icon class and the marked state can be styled.
	 */
	private static WidgetLabel createIconButtonLabel(WidgetIcon icon) {
		WidgetLabel label = new WidgetLabel(icon.toString());
		label.getStylesheets().add(CSS);
		label.setStyle("-fx-font-family: \""+icon.font.fontName+"\"; -fx-font-size: 36;");
		label.getStyleClass().add("widget-toolbar-icon");
		return label;
	}
	/**
	 * Label whose marked property toggles the marked CSS pseudo-class. Registered as a listener on
	 * a button's selected property, it mirrors that state.
	 */
	public static class WidgetLabel extends Label implements ChangeListener<Boolean> {
		private static PseudoClass MARKED_PSEUDO_CLASS = PseudoClass.getPseudoClass("marked");
		BooleanProperty marked = new SimpleBooleanProperty(false);
        public WidgetLabel(String text) {
    		super(text);
    		marked.addListener((InvalidationListener) e -> pseudoClassStateChanged(MARKED_PSEUDO_CLASS, marked.get()));
    	}
        public void setMarked(boolean marked) {
        	this.marked.set(marked);
    	}
        public boolean isMarked() {
            return marked.get();
        }
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        	setMarked(newValue);
        }
	}
	private void addDraggableSource(ToggleButton source) {
		source.setOnDragDetected(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				/* Dragboard origination of a drag */
				Dragboard db = source.startDragAndDrop(TransferMode.ANY);
				ClipboardContent content = new ClipboardContent();
				content.putString(source.getText());
				db.setContent(content);
				// The drop handler works from these fields rather than from the dragboard string,
				// which it only checks for presence.
				sourceCategoryText = source.getText();
				sourceCategoryButton = source;
				((Node)event.getSource()).setCursor(Cursor.CLOSED_HAND);
				event.consume();
			}
		});
		source.setOnDragDone(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				if (event.getTransferMode() == TransferMode.MOVE) {
				}
				event.consume();
			}
		});
	}
	/**
	 * Makes a button a drop target. While a drag is over it, the chevron for the half under the
	 * pointer is shown; both are hidden on exit. On drop, the dragged category moves before or
	 * after this one.
	 */
	private void addDraggableTarget(ToggleButton target) {
		target.setOnDragEntered(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				if (event.getGestureSource() != target && event.getDragboard().hasString()) {
				}
				event.consume();
			}
		});
		target.setOnDragOver(new EventHandler<DragEvent>() {
			// Fetched once when the handler is created, using the child order from
			// createIconToggleButton.
			StackPane graphic = (StackPane)target.getGraphic();
			Node leftIndicator = graphic.getChildren().get(BTN_LEFT_CHEVRON);
			Node rightIndicator = graphic.getChildren().get(BTN_RIGHT_CHEVRON);
			public void handle(DragEvent event) {
				/* Data is ONLY dragged over this ToggleButton target if it's originated
				 * from a different ToggleButton source */
				if (event.getGestureSource() != target && event.getDragboard().hasString()) {
					/* allow for both copying and moving, whatever user chooses */
					event.acceptTransferModes(TransferMode.ANY);
					((Node)event.getSource()).setCursor(Cursor.CLOSED_HAND);
					// A pointer on the left half shows the left chevron, meaning a drop will
					// insert before this category.
					if (getDropLocation(event, target) == DropLocation.Left) {
						leftIndicator.setVisible(true);
						rightIndicator.setVisible(false);
					}
					else {
						leftIndicator.setVisible(false);
						rightIndicator.setVisible(true);
					}
				}
				event.consume();
			}
		});
		target.setOnDragExited(new EventHandler<DragEvent>() {
			StackPane graphic = (StackPane)target.getGraphic();
			Node leftIndicator = graphic.getChildren().get(BTN_LEFT_CHEVRON);
			Node rightIndicator = graphic.getChildren().get(BTN_RIGHT_CHEVRON);
			public void handle(DragEvent event) {
				/* Mouse dragged off the ToggleButton target, remove directional icons */
				if (event.getGestureSource() != target && event.getDragboard().hasString()) {
					leftIndicator.setVisible(false);
					rightIndicator.setVisible(false);
				}
				event.consume();
			}
		});
		// Finds the dragged category, removes it from all three lists, finds the target in the
		// shortened list, and inserts at the target's position for a left drop or one after it for
		// a right drop. Example: A, B, C at positions 1 to 3, drop A on C's right half. Removing A
		// leaves B and C at 1 and 2; C is found at 2, and the right drop makes it 3, giving B, C,
		// A. btnList becomes home, B, C, A.
		target.setOnDragDropped(new EventHandler<DragEvent>() {
			public void handle(DragEvent event) {
				/* Data dropped, if there is a string data on dragboard, read it and use it */
				boolean success = false;
				Dragboard db = event.getDragboard();
				if (db.hasString()) {
					int spos = Tools.locate(sourceCategoryText, widgetCategories, 0);
					if (spos > 0) {
						String sourceCategory = widgetCategories.get(spos).toString();
						String sourceCategoryImage = widgetCategoryImages.get(spos).toString();
						/* Remove from source */
						widgetCategories.remove(spos);
						widgetCategoryImages.remove(spos);
						btnList.remove(spos);
						/* Add to target at appropriate location */
						int tpos = Tools.locate(target.getText(), widgetCategories, 0);
						if (tpos > 0) {
							if (getDropLocation(event, target) == DropLocation.Right) {
								tpos = tpos + 1;
							}
							widgetCategories.insert(tpos, sourceCategory);
							widgetCategoryImages.insert(tpos, sourceCategoryImage);
							// The same button object is reinserted, keeping its handlers and id.
							btnList.add(tpos, sourceCategoryButton);
							success = true;
						}
					}
				}
				event.setDropCompleted(success);
				event.consume();
			}
		});
	}
	/**
	 * x is in the target's own coordinates. For a button 85 wide, x below 42.5 is Left and
	 * anything from 42.5 on is Right.
	 */
	private DropLocation getDropLocation(DragEvent event, ToggleButton target) {
		if (event.getX() < target.getWidth()/2) {
			return DropLocation.Left;
		}
		else {
			return DropLocation.Right;
		}
	}
	/**
	 * Treats a control-click with the primary button like a secondary click, so the context menu
	 * also opens from a control-click.
	 */
	private boolean isRightClick(MouseEvent evt) {
		if (evt.getButton().equals(MouseButton.PRIMARY) && evt.isControlDown()) {
			return true;
		}
		else if (evt.getButton().equals(MouseButton.SECONDARY)) {
			return true;
		}
		return false;
	}
	/**
	 * DelayedSaveTask can be used to handle very rapid changes and eliminate multiple unnecessary saves
	 */
	public class DelayedSaveTask {
		/**
		 * Timer to track time remaining before we run the save procedure
		 */
		private final Timer timer = new Timer();
		/**
		 * Task to perform when timer ends
		 */
		private TimerTask saveLaterTask;
		/**
		 * Delay in milliseconds before we run the save() method
		 */
		private final long delay = 15000L;
		
		/**
		 * Each call cancels the pending task and schedules a fresh one, so a burst of calls leads
		 * to one save, 15 seconds after the last call. synchronized keeps two callers from each
		 * leaving a live task. The save runs on the timer's thread, not on the FX thread.
		 */
		public synchronized void saveLater() {
			if (saveLaterTask != null) {
				saveLaterTask.cancel();
			}
			saveLaterTask = new TimerTask() {
				@Override
				public void run() {
					saveWidgetToolbar();
				}
			};
			timer.schedule(saveLaterTask, delay);
		}
	}
}
