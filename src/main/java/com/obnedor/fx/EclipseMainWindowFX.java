/*
 * Runs the application's main JavaFX window. It logs a user on; builds the header, menus,
 * notification badges and widget area; and later saves state and either exits or hands over to a
 * new user. A single static instance comes from create(), which starts the window and then calls
 * logonUser(). That method runs on a background worker and drives initializeScreenAfterLogin() and
 * postLoginChecks() in a fixed order, posting UI changes to the FX thread and some to the Swing
 * thread through EclipseThreadHelper. Inner handler classes share dragDelta, wasDragged and
 * isMaximized to move, snap and restore the stage. Busy requests from many owners are kept in
 * busyDetails and shown as a blurred, disabled pane, while host messages refresh the tracker, hold
 * and message counts.
 */
package com.obnedor.fx;

import com.obnedor.AboutWindow;
import com.obnedor.Authorization;
import com.obnedor.AutoRelogEvent;
import com.obnedor.AutoRelogListener;
import com.obnedor.AutoRelogManager;
import com.obnedor.ChangeLocationAction;
import com.obnedor.ChangePrinterAction;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EFocusHandler;
import com.obnedor.EMenuAction;
import com.obnedor.EclipseAudioClip;
import com.obnedor.EclipseDisplayController;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseImageEncoder;
import com.obnedor.EclipseMainMenuManager;
import com.obnedor.EclipseMainWindowKeyPressListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermLoadable;
import com.obnedor.EtermLoader;
import com.obnedor.GLAuto;
import com.obnedor.ImageEncoderDialog;
import com.obnedor.ImageLoader;
import com.obnedor.InitialLogOnData;
import com.obnedor.MainWindowFunctionKeyManager;
import com.obnedor.SessionException;
import com.obnedor.SolarCrashFeedback;
import com.obnedor.SolarLauncher;
import com.obnedor.StaticDataManager;
import com.obnedor.SuperUserActions;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.UserPreferences;
import com.obnedor.UserSounds;
import com.obnedor.calltracking.CallTrackingQueue;
import com.obnedor.client.ClientResources;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.editions.SolarEdition;
import com.obnedor.files.Initials;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TimeClock;
import com.obnedor.help.HelpManager;
import com.obnedor.help.MainWindowHelpEditDialog;
import com.obnedor.imaging.BulkAttachmentManager;
import com.obnedor.imaging.Imaging;
import com.obnedor.logging.LogViewer;
import com.obnedor.maintenance.OpenSessionDetails;
import com.obnedor.maintenance.control.ControlRecordCache;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.maintenance.user.ChangePassword;
import com.obnedor.maintenance.user.ChangeUser;
import com.obnedor.maintenance.user.ChangeUserImpl;
import com.obnedor.mainwindow.SolarPreferencesDialog;
import com.obnedor.mainwindow.TrayIconManager;
import com.obnedor.menus.fx.EclipseFXMenuClickListener;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.messaging.fx.EclipseConversationsWindow;
import com.obnedor.messaging.fx.EclipseMessageManager;
import com.obnedor.messaging.fx.datamodel.ConversationListInfo;
import com.obnedor.messaging.fx.datamodel.JBossMessageManager;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.orderentry.OESubroutineCallManager;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.perftest.EventTimer;
import com.obnedor.perftest.PerformanceTestManager;
import com.obnedor.reports.ReportQueue;
import com.obnedor.scheduler.SchedulerUtilities;
import com.obnedor.system.SessionInformationService;
import com.obnedor.system.SessionTracking;
import com.obnedor.system.ThreadMonitorService;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.util.ENativeTools;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.SessionDelegate;
import com.obnedor.util.SolarWebServiceUtilities;
import com.obnedor.util.WebUtil;
import com.obnedor.widgets.fx.SolarWidgetContainerFX;
import com.obnedor.widgets.maintenance.WidgetAdministration;
import com.obnedor.widgets.maintenance.WidgetAdministrationQueue;
import com.obnedor.widgets.maintenance.WidgetTemplateMaintenance;
import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.intuit.dms.application.solarsessionmanagement.api.OpenSessionInfo;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Level;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javafx.embed.swing.SwingNode;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.Effect;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.resource.ResourceException;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Serves several roles at once: it handles mouse clicks on the header buttons, host messages
 * through MessageListener, menu clicks through EclipseFXMenuClickListener, relog timer events, and
 * conversation data updates. Each interface method further down serves one of these roles.
 */
public class EclipseMainWindowFX
		implements
		EclipseWindow,
		EventHandler<MouseEvent>,
		MessageListener,
		EclipseFXMenuClickListener,
		AutoRelogListener,
		MessagingDataListener {
	/**
	 * <p>
	 * Dispatches key events on the main window to the registered key press
	 * listeners.
	 * </p>
	 * 
	 */
	private class KeyboardNavigationHandler implements EventHandler<KeyEvent> {

		/**
		 * Listeners are kept in registration order, and each is called for every key-released
		 * event on the scene. The add method refuses duplicates, so one listener runs once per
		 * event.
		 */
		private ArrayList<EclipseMainWindowKeyPressListener> keypressListeners = new ArrayList<>();

		public KeyboardNavigationHandler() {
		}

		public void addMainWindowKeyPressListener(EclipseMainWindowKeyPressListener listener) {
			// contains() compares with equals(), so a listener already in the list is not added a
			// second time.
			if (keypressListeners.contains(listener)) {
				return;
			}

			keypressListeners.add(listener);
		}

		public void removeMainWindowKeyPressListener(EclipseMainWindowKeyPressListener listener) {
			keypressListeners.remove(listener);
		}

		@Override
		public void handle(KeyEvent evt) {
			// Every listener sees the event, even when an earlier one acted on it. Only then is
			// the event consumed, so it travels no further up the dispatch chain.
			for (EclipseMainWindowKeyPressListener listener : keypressListeners) {
				listener.handleMainWindowKeyPressEvent(evt);
			}

			evt.consume();
		}

	}

	/**
	 * Attached to the header bar and account label, where a double click stands in for the
	 * maximize button.
	 */
	private class DragMouseClickHandler implements EventHandler<MouseEvent> {
		public void handle(MouseEvent mouseEvent) {
			// Only a primary-button double click toggles maximize. Single clicks and other buttons
			// fall through with no effect.
			if (mouseEvent.getButton() != MouseButton.PRIMARY)
				return;
			if (mouseEvent.getClickCount() == 2) {
				maximizeWindow();
			}
		}
	}

	/**
	 * Covers the pointer leaving the header while no button is held, so a drag that ends outside
	 * the header still gets the top-edge snap and the cursor reset.
	 */
	private class DragMouseExitHandler implements EventHandler<MouseEvent> {
		public void handle(MouseEvent mouseEvent) {
			if (!mouseEvent.isPrimaryButtonDown()) {
				if (wasDragged) {
					// Snaps to maximized when the pointer is less than 10 pixels below the top of
					// the active screen. For a screen whose bounds start at y=0, pointer rows 0 to
					// 9 maximize.
					if (Tools.getMousePositionOnScreen().y < (Tools.getActiveScreen().getBounds()
							.getMinY() + 10)) {
						setMaximized(true);
					}
				}
				// Resets the flag so the next press starts a fresh drag. Also replaces the MOVE
				// cursor set on press with the wait or default cursor from getCurrentCursor().
				wasDragged = false;
				panelHeader.setCursor(getCurrentCursor());
				accountLabelContainer.setCursor(getCurrentCursor());
			}
		}
	}

	/**
	 * Ends a drag when the button is released over the header. It applies the same top-edge snap
	 * as the exit handler.
	 */
	private class DragMouseReleaseHandler implements EventHandler<MouseEvent> {
		public void handle(MouseEvent mouseEvent) {
			// A plain click never sets wasDragged, so only a real drag can trigger the snap to
			// maximized.
			if (wasDragged) {
				if (Tools.getMousePositionOnScreen().y < (Tools.getActiveScreen().getBounds()
						.getMinY() + 10)) {
					setMaximized(true);
				}
			}
			wasDragged = false;
			panelHeader.setCursor(getCurrentCursor());
			accountLabelContainer.setCursor(getCurrentCursor());
		}
	}

	/**
	 * Records where a drag starts; WindowDragHandler then moves the stage relative to this point.
	 */
	private class MousePressedHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent evt) {
			Object source = evt.getSource();
			Object target = evt.getTarget();
			
			// Only presses on the header bar and on the account label can start a drag. Presses
			// from other sources pass through untouched.
			if (source == panelHeader || source == accountLabelContainer) {
				// Presses on Text nodes, other than the account name label's own text, do not
				// start a drag. The same holds for the profile picture, which has its own click
				// handler.
				if (target instanceof Text &&
						((Text)target).getParent() != labelAccountName) {
					return;
				}
				if (target == imageUserPicture) {
					return;
				}
					
				if (evt.getButton() != MouseButton.PRIMARY) {
					return;
				}
				wasDragged = false;
				// Stores the offset from the pointer to the stage corner, so the window keeps its
				// grip point while dragged. For example, a stage at (100, 50) pressed at screen
				// point (300, 60) gives a delta of (-200, -10).
				dragDelta.x = mainWindowStage.getX() - evt.getScreenX();
				dragDelta.y = mainWindowStage.getY() - evt.getScreenY();
				panelHeader.setCursor(Cursor.MOVE);
				accountLabelContainer.setCursor(Cursor.MOVE);
			}
		}
	}

	/**
	 * Moves the stage while the header or account label is dragged, using the offset saved on
	 * press.
	 */
	private class WindowDragHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent evt) {
			Object source = evt.getSource();
			Object target = evt.getTarget();
			
			// Applies the same source and target filters as MousePressedHandler, so a press
			// ignored there can never move the window.
			if (source == panelHeader || source == accountLabelContainer) {
				if (target instanceof Text &&
						((Text)target).getParent() != labelAccountName) {
					return;
				}
				if (target == imageUserPicture) {
					return;
				}
					
				if (evt.getButton() != MouseButton.PRIMARY) {
					return;
				}
				// On the first drag event of a maximized window, maximizeWindow() first puts back
				// the saved size. The position set below then follows the pointer.
				if (!wasDragged && isMaximized) {
					setMaximized(false);
				}
				wasDragged = true;
				// The new position is the pointer plus the delta saved on press. Continuing the
				// example, a drag to (400, 80) places the stage at (200, 70).
				mainWindowStage.setX(evt.getScreenX() + dragDelta.x);
				mainWindowStage.setY(evt.getScreenY() + dragDelta.y);
			}
		}
	}

	/**
	 * <p>
	 * A Delta object used to track the position of the user drag operation.
	 * </p>
	 * 
	 */
	private class Delta {
		/**
		 * Written on each press and read on every drag event, in screen pixels. The pointer is
		 * inside the stage when the header is pressed, so both values are zero or negative.
		 */
		double x, y;
	}

	/**
	 * <p>
	 * Handles click events on the header bar menus.
	 * </p>
	 * 
	 */
	private class TitleBarMenuHandler implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent evt) {
			// Any menu action counts as user activity for the inactivity tracking.
			SessionTracking.getInstance().resetInactive();

			// Dispatch compares the event source by identity with the item fields built by
			// createMenus() and its helpers. A field that was never built, such as helpEdit
			// without the account flag, stays null and cannot match a real source.
			Object src = evt.getSource();

			if (src == logoChangeLogo) {
				// The dialog subclass only receives the encoded result. Writing COMPANY.LOGO and
				// reloading the logo happen on a non-UI worker, and refreshCompanyLogo() then
				// reads back the record just written.
				ImageEncoderDialog dialog = new ImageEncoderDialog("Select New Company Image", 500, 60, 500) {
					@SuppressWarnings("synthetic-access")
					@Override
					public void handleEncodedImage(final String base64EncodedImage) {
						EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
							@Override
							public Void run() {
								Tools.writeRecord("CONTROL", "COMPANY.LOGO", base64EncodedImage);
								refreshCompanyLogo();

								return null;
							}
						});
					}
				};

				EclipseWindowController.showDialog(null, dialog, true);
			}

			else if (src == helpHomePage) {
				openHelp(true);
			}

			else if (src == helpNavPage) {
				openHelp(false);
			}

			else if (src == helpVideo) {
				openKOD();
			}

			else if (src == helpELC) {
				openEpicorLearningCenter();
			}

			else if (src == helpAboutPage) {
				displayAbout();
			}

			else if (src == helpEdit) {
				// Opening the dialog is queued to a non-UI worker through runLaterWithoutUI, so
				// the FX action handler returns before the dialog work begins.
				new EclipseThreadWorker() {
					@Override
					protected Void run() {
						EclipseWindowController.showDialog(null, new MainWindowHelpEditDialog(), true);
						return null;
					}
				}.runLaterWithoutUI();
			}

			else if (src == menuSolarChangeLocation) {
				new EclipseThreadWorker() {
					@SuppressWarnings("synthetic-access")
					@Override
					protected Void run() {
						// The action returns the newly chosen value. setUserLocationAndPrinter()
						// takes it as its printer argument and Common field 60 as the location,
						// and refreshes the header labels from them.
						ChangeLocationAction action = new ChangeLocationAction();
						@SuppressWarnings("static-access")
						String s = action.eMenuActionPerformed();

						setUserLocationAndPrinter(s, Common.getField(60));
						return null;
					}
				}.runLaterWithoutUI();
			}

			else if (src == menuSolarChangePrinter) {
				new EclipseThreadWorker() {
					@SuppressWarnings("synthetic-access")
					@Override
					protected Void run() {
						ChangePrinterAction action = new ChangePrinterAction();
						@SuppressWarnings("static-access")
						String s = action.eMenuActionPerformed();

						setUserLocationAndPrinter(s, Common.getField(60));
						return null;
					}
				}.runLaterWithoutUI();
			}

			else if (src == prefFavoritesByDefault) {
				// The check state is written straight to preference field 34 on each toggle.
				// loadUserPreferenceMenuSettings() reads the same field back at login.
				UserPreferences.setBooleanField(34, prefFavoritesByDefault.isSelected());
			}

			else if (src == prefWindowFavoritesByDefault) {
				// This item exists only when classic menus are off; otherwise the field stays null
				// and this branch cannot match.
				UserPreferences.setBooleanField(44, prefWindowFavoritesByDefault.isSelected());
			}

			else if (src == prefHeightTerminal) {
				// A null height selects the terminal default. The three radio items below each
				// pass an explicit EFXMenuItem.ButtonHeight.
				menuManager.changeMenuHeight(null);
			}

			else if (src == prefHeightSmall) {
				menuManager.changeMenuHeight(EFXMenuItem.ButtonHeight.Small);
			}

			else if (src == prefHeightStandard) {
				menuManager.changeMenuHeight(EFXMenuItem.ButtonHeight.Standard);
			}

			else if (src == prefHeightLarge) {
				menuManager.changeMenuHeight(EFXMenuItem.ButtonHeight.Large);
			}

			else if (src == prefSolarPreferences) {
				openUserPreferences();
			}

			else if (src == prefSolarMainWidgetAdministration) {
				// The widget administration items exist only for users authorized for them, so
				// these branches match only for those users.
				new EclipseThreadWorker() {
					@Override
					protected Void run() {
						EclipseWindowController.createWindow(null, new WidgetAdministration());
						return null;
					}
				}.runLaterWithoutUI();
			}

			else if (src == prefSolarMainWidgetAdministrationQueue) {
				new EclipseThreadWorker() {
					@Override
					protected Void run() {
						EclipseWindowController.createWindow(null, new WidgetAdministrationQueue());
						return null;
					}
				}.runLaterWithoutUI();
			}

			else if (src == menuSolarMainWidgetTemplateMaint) {
				new EclipseThreadWorker() {
					@Override
					protected Void run() {
						EclipseWindowController.createWindow(null, new WidgetTemplateMaintenance());
						return null;
					}
				}.runLaterWithoutUI();
			}

			else if (src == prefChangeUserImageFromImage || src == menuSolarChangeUserImage) {
				// Profile images are stored in INITIALS.IMAGES under the user's ID.
				// refreshUserProfileImage() reloads them at the 40 by 40 portal size.
				ImageEncoderDialog dialog = new ImageEncoderDialog("Select New User Profile Image", 150, 150, 100) {
					@SuppressWarnings("synthetic-access")
					@Override
					public void handleEncodedImage(final String base64EncodedImage) {
						EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
							@Override
							public Void run() {
								Tools.writeRecord("INITIALS.IMAGES", EclipseSession.getUserID(), base64EncodedImage);
								refreshUserProfileImage();

								return null;
							}
						});
					}
				};

				EclipseWindowController.showDialog(null, dialog, true);
			}

			else if (src == prefRemoveUserImageFromImage || src == menuSolarRemoveUserImage) {
				// Hides whichever menu raised the item before the modal question is asked.
				if (src == prefRemoveUserImageFromImage) {
					userImageMenu.hide();
				} else {
					settingsMenu.hide();
				}

				int ans = EclipseOptionPaneUI.showYesNoDialog("remove_user_image", null,
						"Are you sure you want to remove your profile image?", "Remove Profile Image");
				// Any answer other than YES leaves the image alone. A confirmed removal also
				// deletes the stored record, because deleteFromDisk is true.
				if (ans != EclipseOptionPaneUI.YES) {
					return;
				}

				clearUserProfileImage(true);
			}
		}

	}

	// Miscellaneous constants
	public static final String WINDOW_BUTTON_SIZE = "18";

	private static final Logger LOGGER = Logger.getLogger(EclipseMainWindowFX.class);
	/**
	 * Column positions inside each row of the session list returned by SOLAR.USER.SESSION.COUNT.
	 * handleConcurrentLogins() uses them as the third index of resultSet.toString(1, row, column).
	 */
	private final int SESSION_TOKEN_UUID = 1;
	private final int MACHINE_NAME = 2;
	private final int IP_ADDRESS = 3;
	@SuppressWarnings("unused")
	private final int TERMINAL_ID = 4;
	@SuppressWarnings("unused")
	private final int START_TIME = 5;

	/**
	 * These static flags are shared by every report notification. isReportsCheckQueued lets only
	 * one delayed hold-file check be pending, and isReportsSoundQueued records whether any
	 * notification in that batch asked for a sound. Both are read outside the lock as a fast path,
	 * which is why they are volatile.
	 */
	private static volatile boolean isReportsCheckQueued = false;
	private static volatile boolean isReportsSoundQueued = false;
	/**
	 * Guards the check-and-set of the two report flags in updateHoldIcon_fromNotify().
	 */
	private static Object reportsCheckLock = new Object();

	@FXML
	private AnchorPane mainWindowAnchorPane;

	@FXML
	private BorderPane mainWindowPane;

	@FXML
	private BorderPane panelHeader;

	@FXML
	private ImageView imageCompanyLogo;

	@FXML
	private HBox companyImageContainer;

	@FXML
	private MenuButton menuSolarMainMenu;

	@FXML
	private ImageView imageUserPicture;

	@FXML
	private HBox windowButtonPane;

	@FXML
	private HBox notificationContainer;

	@FXML
	private BorderPane accountLabelContainer;

	@FXML
	private BorderPane leftBarContainer;

	@FXML
	private Label labelAccountName;

	@FXML
	private MenuItem menuSolarMainNewUser;

	@FXML
	private MenuItem menuSolarMainLockUser;

	@FXML
	private MenuItem menuSolarMainChangeUser;

	@FXML
	private MenuItem menuSolarMainRevertUser;

	@FXML
	private SeparatorMenuItem menuSolarSeparatorPrinter;

	@FXML
	private MenuItem menuSolarChangePrinter;

	@FXML
	private MenuItem menuSolarChangeLocation;

	@FXML
	private MenuItem menuSolarMainStartEterm;

	@FXML
	private MenuItem menuSolarChangeUserImage;

	@FXML
	private MenuItem menuSolarRemoveUserImage;

	@FXML
	private MenuItem menuSolarMainMyLoggedOnSessions;

	@FXML
	private MenuItem menuSolarMainLogout;

	@FXML
	private BorderPane panelMainMenu;

	@FXML
	private Label labelAccount;

	@FXML
	private Label labelSolarEdition;

	@FXML
	private Label labelPrinter;

	@FXML
	private Label labelTerminal;

	@FXML
	private Label labelRelease;

	@FXML
	private Label labelBuildNumber;

	@FXML
	private Label labelAccountAddress;

	@FXML
	private VBox infoBox;

	/**
	 * Center of mainWindowPane. It starts as a placeholder from initialize() and is replaced after
	 * login by a pane holding the optional bulletin board, the widget container and the
	 * open-window bar.
	 */
	private BorderPane widgetPanel;
	/**
	 * Circular clip for the 40 by 40 profile picture. setUserProfilePicture() reapplies it each
	 * time the image is swapped.
	 */
	private Circle imageClip;

	/**
	 * Created lazily by setBusy() and dropped once no busy request remains, so each busy period
	 * gets a fresh dialog.
	 */
	private BusyDialog busyDialog;

	private Stage mainWindowStage;
	/**
	 * disabled mirrors the last accepted setDisabled() request and is written before the FX update
	 * runs. heavy_blur stays true while a heavy disable (logon, lock or logoff) is active, and it
	 * blocks light re-enables.
	 */
	private volatile boolean disabled;
	private volatile boolean heavy_blur;
	/**
	 * Set by handleSolarLock() and cleared by unlockMainWindow().
	 */
	private boolean locked;

	private NotificationIcon trackerIcon;
	private NotificationIcon holdIcon;
	private NotificationIcon messageIcon;
	private long lastMessageIconUpdate = -1;
	private Object lastMessageTimeLock = new Object();
	private NotificationIcon ELCIcon;

	/**
	 * Toggle group shared by the Default Window radio items. refreshImagingWindows() clears and
	 * refills it.
	 */
	private ToggleGroup imagingGroup = new ToggleGroup();
	/**
	 * Keyed by the object that asked for busy state, so a requester counts once however often it
	 * asks. The window is busy while the map is not empty. Changes are made by setBusy() on the FX
	 * thread.
	 */
	private volatile HashMap<Object, EclipseMainWindowBusyDetail> busyDetails;

	// Handles events on all menu items.
	private TitleBarMenuHandler titleMenuHandler;

	// Company Logo Menu
	private ContextMenu companyLogoMenu;

	// Help Menu
	private ContextMenu helpMenu;

	// Settings Menu
	private ContextMenu settingsMenu;
	
	// Context Menu
	private ContextMenu userImageMenu;

	// Menu Entries
	private MenuItem logoChangeLogo;

	private MenuItem helpHomePage;
	private MenuItem helpNavPage;
	private MenuItem helpAboutPage;
	private MenuItem helpEdit;

	private MenuItem helpVideo;
	private MenuItem helpELC;

	private CheckMenuItem prefFavoritesByDefault;
	private CheckMenuItem prefWindowFavoritesByDefault;
	private RadioMenuItem prefHeightTerminal;
	private RadioMenuItem prefHeightSmall;
	private RadioMenuItem prefHeightStandard;
	private RadioMenuItem prefHeightLarge;
	private Menu prefMainImaging;
	private CheckMenuItem prefMainMessageSource;
	private Menu prefMainDefaultWindow;
	private MenuItem prefSolarPreferences;
	private Menu prefSolarAdmin;
	private Menu prefSolarMainWidgets;
	private MenuItem prefSolarMainWidgetAdministration;
	private MenuItem prefSolarMainWidgetAdministrationQueue;
	private MenuItem menuSolarMainWidgetTemplateMaint;
	private MenuItem prefSolarMainConnectionAdapterMaint;
	private MenuItem prefSolarMainSessionManagerMaint;
	private MenuItem prefSolarMainShowErrorLog;

	private MenuItem prefChangeUserImageFromImage;
	private MenuItem prefRemoveUserImageFromImage;

	/**
	 * Kept in a field so maximizeWindow() can switch its text between Maximize and Restore Down.
	 */
	private Tooltip maximizeToolTip;

	/**
	 * Remembers a message-source enable that arrived before the Imaging menu existed.
	 * createSettingsMenu() applies it to the new check item.
	 */
	private boolean setMessageSource = false;

	// Startup Time Tracking
	private final long startTime;

	// Event handlers
	private KeyboardNavigationHandler keyboardNavHandler;
	/**
	 * These handlers are built in registerStage() once the stage exists. makeDraggable() and
	 * makeResizable() attach them, so both must run after that point.
	 */
	private MousePressedHandler mousePressedHandler;
	private WindowDragHandler windowDragHandler;
	private WindowResizeHandler windowResizeHandler;
	private DragMouseClickHandler dragClickHandler;
	private DragMouseExitHandler dragExitHandler;
	private DragMouseReleaseHandler dragReleaseHandler;

	// Header bar button labels
	private Label helpLabel;
	/**
	 * Icon labels in the header. handle(MouseEvent) tells them apart by comparing the event source
	 * with each field.
	 */
	private Label preferencesLabel;
	private Label minimizeLabel;
	private Label maximizeLabel;
	private Label closeLabel;

	// Window Insets
	private Insets windowInsets;

	// Flag to track maximized state of the window
	private boolean isMaximized = false;

	/**
	 * Set by the first drag event after a press and cleared on release or exit. It tells the
	 * release handlers that a move happened rather than a click.
	 */
	private boolean wasDragged = false;

	// Blur Effect States
	private Effect originalEffect;
	private final Delta dragDelta = new Delta();

	// Child UI Elements
	private GlobalSearchPanelFX globalSearchPanel;
	/**
	 * Replaced on each login: a new-user logonUser() and resetMenus() both dispose the old manager
	 * before createMenus() builds another.
	 */
	private EclipseMainMenuManager menuManager;
	private SplashWindowFX splashWindow;
	private SolarLogon solarLogon;
	private SolarLockDialog solarLock;
	private OpenWindowPane openWindowPane;

	/**
	 * Set under synchronized(this) when logoff starts. It is cleared only when the user cancels,
	 * or when logoffNewUser() begins the next logon; an exiting logoff never clears it.
	 */
	private boolean logoffInProgress = false;

	/**
	 * Set in create() from whether the com.obnedor.site.id system property exists. It chooses the
	 * remote user preferences and the remote default icon.
	 */
	private static boolean remote_site;

	/**
	 * After logoffNewUser(), old_user_name holds the previous user's ID, and a new-user logon
	 * passes it to logonEclipse(). createMenus() resets it to empty when it shows the Change User
	 * item.
	 */
	private String old_user_name;
	private String old_password;
	private String fullname = "";
	/**
	 * Filled by displayLogonDialog() from the logon dialog, and cleared again when that dialog
	 * opens. Returned by getUserName() and getUserPassword().
	 */
	private String username = "";
	private String password = "";

	/**
	 * Cache for isDevelopAccount(): account_checked records that the lookup has already run.
	 */
	private boolean account_checked = false;
	private boolean dev_account = false;
	private boolean imagingEnabled = true;
	/**
	 * Content panes listed in the Default Window submenu, in the same order as its items. The item
	 * handlers depend on that order.
	 */
	private Vector<ContentPane> openImagingWindows;

	/**
	 * Used as a weak set: the keys are popup owners and every value is null. An owner no longer
	 * referenced elsewhere can be collected without an explicit remove.
	 */
	private WeakHashMap<PopupOwner, Void> popupOwners = new WeakHashMap<>();

	/**
	 * The single instance returned by create() and getInstance(). This class assigns it only once.
	 */
	protected static EclipseMainWindowFX mainWindow;
	protected static EclipseWindowController windowController;

	/**
	 * Both icons are loaded lazily on first request and then reused.
	 */
	private static ImageIcon default_icon;
	private static Image default_icon_fx;

	@SuppressWarnings("unused")
	private static Font defaultFont;

	private static final double COMPANY_LOGO_WIDTH = 500.0;
	private static final double COMPANY_LOGO_HEIGHT = 60.0;

	private static final double USER_IMAGE_PORTAL_WIDTH = 40.0;
	private static final double USER_IMAGE_PORTAL_HEIGHT = 40.0;

	private static final double USER_IMAGE_SEL_WIDTH = 150.0;
	private static final double USER_IMAGE_SEL_HEIGHT = 150.0;

	private static final double MINIMUM_WIDTH = 800.0;
	private static final double MINIMUM_HEIGHT = 600.0;

	/**
	 * Read lazily from the jnlp.startup.mode property by isSilentStartupMode(); null means the
	 * property has not been read yet.
	 */
	private static Boolean STARTUP_MODE = null;
	private static boolean SILENT_SHUTDOWN = false;

	// Open Window Settings
	private static final String SETTING_OPEN_WINDOWS_EXPANDED = "OPEN_WINDOWS";
	
	/**
	 * Only the controller singleton and state fields are set up here. The UI work waits for
	 * initialize() and registerStage(), since FXML fields are injected after construction.
	 */
	public EclipseMainWindowFX() {
		windowController = EclipseWindowController.getInstance();
		busyDetails = new HashMap<Object, EclipseMainWindowBusyDetail>();
		disabled = false;
		heavy_blur = false;

		// Taken at construction; getUpTime() measures elapsed time from this value.
		startTime = System.currentTimeMillis();
	}

	public void setTitle(final String title) {
		// Stage changes must run on the FX thread, so the title is posted there. Callers include
		// background workers such as initializeScreenAfterLogin().
		EclipseThreadWorker r = new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				mainWindowStage.setTitle(title);
				return null;
			}
		};

		EclipseThreadHelper.executeFXUI(r);
	}

	@Override
	public void registerStage(Stage stage) {
		// Must be called once the stage has a scene. WindowResizeHandler needs both the scene and
		// the stage, and makeDraggable() and makeResizable() attach the handlers built here.
		this.mainWindowStage = stage;

		this.keyboardNavHandler = new KeyboardNavigationHandler();
		this.mousePressedHandler = new MousePressedHandler();
		this.windowDragHandler = new WindowDragHandler();
		this.windowResizeHandler = new WindowResizeHandler(stage.getScene(), stage);
		this.dragClickHandler = new DragMouseClickHandler();
		this.dragExitHandler = new DragMouseExitHandler();
		this.dragReleaseHandler = new DragMouseReleaseHandler();

		// Key events go through KeyboardNavigationHandler on release. The menu manager and
		// MainWindowFunctionKeyManager are added as listeners later, by createMenus().
		stage.getScene().setOnKeyReleased(this.keyboardNavHandler);
		makeDraggable();
		makeResizable();
	}

	/**
	 * Stores the splash, logon and lock dialogs, which getSplashWindow(), displayLogonDialog() and
	 * lockMainWindow() use. It must therefore be called before logon starts.
	 */
	public void registerSplashWindow(SplashWindowFX splashWindow, SolarLogon solarLogon, SolarLockDialog solarLock) {
		this.splashWindow = splashWindow;
		this.solarLogon = solarLogon;
		this.solarLock = solarLock;
	}

	@FXML
	protected void initialize() {
		menuSolarMainMenu.setFocusTraversable(false);

		// Shift plus the platform shortcut key, combined with N, L, C, E or Q, triggers the user
		// menu actions.
		menuSolarMainNewUser.setAccelerator(new KeyCodeCombination(KeyCode.N, KeyCodeCombination.SHIFT_DOWN,
				KeyCodeCombination.SHORTCUT_DOWN));
		menuSolarMainLockUser.setAccelerator(new KeyCodeCombination(KeyCode.L, KeyCodeCombination.SHIFT_DOWN,
				KeyCodeCombination.SHORTCUT_DOWN));
		menuSolarMainChangeUser.setAccelerator(new KeyCodeCombination(KeyCode.C, KeyCodeCombination.SHIFT_DOWN,
				KeyCodeCombination.SHORTCUT_DOWN));
		menuSolarMainStartEterm.setAccelerator(new KeyCodeCombination(KeyCode.E, KeyCodeCombination.SHIFT_DOWN,
				KeyCodeCombination.SHORTCUT_DOWN));
		menuSolarMainLogout.setAccelerator(new KeyCodeCombination(KeyCode.Q, KeyCodeCombination.SHIFT_DOWN,
				KeyCodeCombination.SHORTCUT_DOWN));

		// Saved before any blur is applied, so setDisabled(false) can put back exactly the
		// original effect.
		originalEffect = mainWindowPane.getEffect();

		// Placeholder center shown until initializeScreenAfterLogin() installs the real widget
		// pane.
		widgetPanel = new BorderPane();
		widgetPanel.setStyle("-fx-background-color: -widget-pane-startup;");
		mainWindowPane.setCenter(widgetPanel);

		companyImageContainer.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void handle(MouseEvent evt) {
				evt.consume();
				deactivateMainMenuKeyboardNavigation();

				// The logo menu opens only for users holding the SOLAR.CHANGE.COMPANY.LOGO key,
				// and only on a right click as isRightClick() defines it.
				if (Authorization.checkKeyWithoutSuperuser("SOLAR.CHANGE.COMPANY.LOGO")) {
					// The menu is placed at the event's local position offset by the stage's
					// screen position.
					double x = evt.getX() + mainWindowStage.getX();
					double y = evt.getY() + mainWindowStage.getY();

					if (isRightClick(evt)) {
						companyLogoMenu.show(mainWindowStage, x, y);
						return;
					}
				}
			}

		});

		// A circle of radius 20 centered at (20, 20) exactly covers the 40 by 40 picture, so the
		// image appears round.
		imageClip = new Circle(USER_IMAGE_PORTAL_WIDTH / 2, USER_IMAGE_PORTAL_HEIGHT / 2,
				USER_IMAGE_PORTAL_WIDTH / 2);
		imageUserPicture.setFitHeight(USER_IMAGE_PORTAL_WIDTH);
		imageUserPicture.setFitWidth(USER_IMAGE_PORTAL_HEIGHT);

		imageUserPicture.setClip(imageClip);

		imageUserPicture.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void handle(MouseEvent evt) {
				evt.consume();
				deactivateMainMenuKeyboardNavigation();

				double x = evt.getX() + mainWindowStage.getX();
				double y = evt.getY() + mainWindowStage.getY();

				// A primary click opens the user menu. A right click, or Ctrl plus primary, opens
				// the profile image menu instead.
				if (evt.getButton() == MouseButton.PRIMARY) {
					menuSolarMainMenu.show();
				} else if (isRightClick(evt)) {
					userImageMenu.show(mainWindowStage, x, y);
					return;
				}
			}
		});

		// All five header buttons send their clicks to this object's handle(MouseEvent), which
		// identifies each button by its source.
		helpLabel = EclipseIcon.HELP.createFXIconLabel(WINDOW_BUTTON_SIZE);
		helpLabel.setId("helpBtn");
		helpLabel.getStyleClass().add("windowButton");
		helpLabel.setTooltip(new Tooltip("Solar Eclipse Help"));
		helpLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		preferencesLabel = EclipseIcon.PREFERENCES.createFXIconLabel(WINDOW_BUTTON_SIZE);
		preferencesLabel.setId("preferencesBtn");
		preferencesLabel.getStyleClass().add("windowButton");
		preferencesLabel.setTooltip(new Tooltip("Settings"));
		preferencesLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		minimizeLabel = EclipseIcon.MINIMIZE.createFXIconLabel(WINDOW_BUTTON_SIZE);
		minimizeLabel.setId("minimizeBtn");
		minimizeLabel.getStyleClass().add("windowButton");
		minimizeLabel.getStyleClass().add("windowButtonMin");
		minimizeLabel.setTooltip(new Tooltip("Minimize"));
		minimizeLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		maximizeToolTip = new Tooltip("Maximize");
		maximizeLabel = EclipseIcon.MAXIMIZE.createFXIconLabel(WINDOW_BUTTON_SIZE);
		maximizeLabel.setId("maximizeBtn");
		maximizeLabel.getStyleClass().add("windowButton");
		maximizeLabel.getStyleClass().add("windowButtonMax");
		maximizeLabel.setTooltip(maximizeToolTip);
		maximizeLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		closeLabel = EclipseIcon.CLOSE.createFXIconLabel(WINDOW_BUTTON_SIZE);
		closeLabel.setId("closeBtn");
		closeLabel.getStyleClass().add("windowButton");
		closeLabel.getStyleClass().add("windowButtonClose");
		closeLabel.setTooltip(new Tooltip("Logout"));
		closeLabel.addEventHandler(MouseEvent.MOUSE_CLICKED, this);

		windowButtonPane.setSpacing(15);
		windowButtonPane.getChildren().addAll(helpLabel, preferencesLabel, minimizeLabel, maximizeLabel, closeLabel);
		windowButtonPane.setPadding(new Insets(0, 5, 0, 0));

		// Set up of the notification icons
		trackerIcon = new NotificationIcon(EclipseIcon.TRACKER);
		// Clicking a badge opens its queue or window and then refreshes that badge's count from
		// the host.
		trackerIcon.setId("jobQueueBtn");
		trackerIcon.setTooltipText("Your Job Queue");
		trackerIcon.setOnMouseClicked(new EventHandler<Event>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void handle(Event evt) {
				evt.consume();
				EclipseWindowController.createWindow(null, new CallTrackingQueue(true));
				updateTrackerIcon();
			}
		});

		holdIcon = new NotificationIcon(EclipseIcon.HOLD);
		holdIcon.setId("holdFileBtn");
		holdIcon.setTooltipText("Your Hold File");
		holdIcon.setOnMouseClicked(new EventHandler<Event>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void handle(Event evt) {
				evt.consume();
				EclipseWindowController.createWindow(null, new ReportQueue());
				updateHoldIcon();
			}
		});

		messageIcon = new NotificationIcon(EclipseIcon.ECLIPSE_MESSAGE, 2.0);
		messageIcon.setId("messagesBtn");
		messageIcon.setTooltipText("Eclipse Messages");
		messageIcon.setOnMouseClicked(new EventHandler<Event>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void handle(Event evt) {
				evt.consume();
				EclipseMessageManager.getInstance().openConversationsExternal();
				updateMessageIcon();
			}
		});

		ELCIcon = new NotificationIcon(EclipseIcon.ELC, 2.0);
		ELCIcon.setId("ELCBtn");
		ELCIcon.setTooltipText("Epicor Eclipse Learning Center");
		ELCIcon.setOnMouseClicked(new EventHandler<Event>() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void handle(Event evt) {
				evt.consume();
				openEpicorLearningCenter();
			}
		});

		// Add the elements to the notification container
		notificationContainer.getChildren().add(trackerIcon);
		notificationContainer.getChildren().add(holdIcon);
		notificationContainer.getChildren().add(messageIcon);
		notificationContainer.getChildren().add(ELCIcon);

		messageIcon.setTranslateY(-2);

		HBox.setMargin(trackerIcon, new Insets(0, 10, 10, 0));
		HBox.setMargin(holdIcon, new Insets(0, 10, 10, 0));
		HBox.setMargin(messageIcon, new Insets(0, 5, 10, 0));
		HBox.setMargin(ELCIcon, new Insets(0, 5, 10, 0));

		notificationContainer.setMinWidth(150);
	}

	public AnchorPane getAnchorPane() {
		return mainWindowAnchorPane;
	}

	public Stage getMainWindowStage() {
		return mainWindowStage;
	}

	public boolean isInternalMode() {
		return false;
	}

	/**
	 * <p>
	 * Gets the startup time of this main window.
	 * </p>
	 * 
	 * @return The startup time of this window.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * <p>
	 * Gets the uptime for this main window.
	 * </p>
	 * 
	 * @return The uptime for this window.
	 */
	public long getUpTime() {
		// Returns 0 when no start time was recorded; otherwise the elapsed milliseconds since
		// construction.
		if (startTime == 0) {
			return 0;
		}

		return System.currentTimeMillis() - startTime;
	}

	/**
	 * <p>
	 * Gets a formatted version of this window's uptime.
	 * </p>
	 * 
	 * @return The formatted version of this window's uptime.
	 */
	public String getUpTimeFormatted() {
		return Tools.calcLapseTimeFromMillis(getUpTime());
	}

	/**
	 * <p>
	 * Get the x-coordinate of the Solar Eclipse frame's anchor point
	 * </p>
	 * 
	 * @return double to store the x-coordinate of the Solar Eclipse frame's anchor
	 *         point
	 */
	public double getX() {
		return mainWindowStage.getX();
	}

	/**
	 * <p>
	 * Gets the y-coordinate of the Solar Eclipse frame's anchor point
	 * </p>
	 * 
	 * @return double to store the y-coordinate of the Solar Eclipse frame's anchor
	 *         point
	 */
	public double getY() {
		return mainWindowStage.getY();
	}

	/**
	 * <p>
	 * Gets the current width of the Eclipse frame
	 * </p>
	 * 
	 * @return double to store the current width of the Eclipse frame
	 */
	public double getWidth() {
		return mainWindowStage.getWidth();
	}

	/**
	 * <p>
	 * Gets the Eclipse frame current height
	 * </p>
	 * 
	 * @return double to store the current height of the Eclipse frame
	 */
	public double getHeight() {
		return mainWindowStage.getHeight();
	}

	public boolean isVisible() {
		return mainWindowStage.isShowing();
	}

	/**
	 * <p>
	 * Returns whether or not the main window is currently "locked"
	 * </p>
	 * 
	 * @return A boolean value indicating whether or not the main window is
	 *         "locked"
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Brings the main window to the front.
	 */
	public void toFront() {
		EclipseThreadWorker r = new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				EclipseMainWindowFX.this.mainWindowStage.toFront();
				return null;
			}
		};

		EclipseThreadHelper.executeFXUI(r);
	}

	/**
	 * Request the main window to gain focus.
	 */
	public void requestFocus() {
		EclipseThreadWorker r = new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				mainWindowStage.requestFocus();
				return null;
			}
		};

		EclipseThreadHelper.executeFXUI(r);
	}

	/**
	 * Determine whether or not the main window has focus.
	 */
	public boolean hasFocus() {
		return this.mainWindowStage.isFocused();
	}

	/**
	 * Requests focus on the global search field.
	 */
	public void focusGlobalSearchField() {
		this.globalSearchPanel.requestFocus();
	}

	public void setEnableGlobalSearchField(boolean enabled) {
		this.globalSearchPanel.setEnabled(enabled);
	}

	/**
	 * Returns whether or not the main window is iconified.
	 */
	public boolean isIconified() {
		return this.mainWindowStage.isIconified();
	}

	/**
	 * Returns whether or not the main window is minimized. This is an alias for the
	 * window iconified property.
	 */
	public boolean isMinimized() {
		return this.isIconified();
	}

	/**
	 * Returns whether or not the main window is maximized.
	 */
	public boolean isMaximized() {
		return this.isMaximized;
	}

	/**
	 * Sets the minimize state of the window.
	 */
	public void setIconified(boolean iconified) {
		this.mainWindowStage.setIconified(iconified);
	}

	/**
	 * <p>
	 * Determines if the main window is focused.
	 * </p>
	 * 
	 * @return Whether or not the main window is focused.
	 */
	public boolean isFocused() {
		return this.mainWindowStage.isFocused();
	}

	/**
	 * <p>
	 * Used to determine if the Solar Eclipse window is in full-screen mode.
	 * </p>
	 * 
	 * @return A boolean value indicating whether or not Solar Eclipse window is in
	 *         full-screen mode.
	 */
	public boolean isFullScreen() {
		return this.mainWindowStage.isFullScreen();
	}

	/**
	 * <p>
	 * Checks whether the current Eclipse account is a development account. The
	 * result is cached after the first check.
	 * </p>
	 * 
	 * @return A boolean value indicating whether or not the current account is a
	 *         development account.
	 */
	public boolean isDevelopAccount() {
		// The account is looked up only once. Later calls return the cached answer even if the
		// control record changes.
		if (account_checked) {
			return dev_account;
		}
		account_checked = true;

		String account = "";
		EDynArray result = Tools.readControlRecord("%SYNC.ID");
		if (result != null) {
			// Value 3,1,1 of the %SYNC.ID control record is compared with three account names. A
			// missing record leads to false.
			account = result.toString(3, 1, 1);
		}
		if (account.equals("ECLIPSE.DEVELOP") || account.equals("TEMP.DEVELOP") || account.equals("ECLIPSE.PROGRAMMERS")) {
			dev_account = true;
		} else {
			dev_account = false;
		}

		return dev_account;
	}

	/**
	 * Starts the logon on a background worker, which then runs the session logon, message setup,
	 * the concurrent-login check, screen setup and the post-login checks in that order.
	 */
	protected void logonUser(final String user_name, final String user_password, final boolean new_user) {
		// Host and port are read on the calling thread; the port number travels as the account
		// argument of logonEclipse().
		final String host = getServerName();
		final String acct = Integer.toString(ClientResources.getServerPort());

		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				// A new-user logon also passes the previous user's name and password to the
				// session.
				if (!new_user) {
					EclipseSession.getInstance().logonEclipse(host, acct, user_name, user_password);
				} else {
					EclipseSession.getInstance().logonEclipse(host, acct, user_name, user_password, true, old_user_name,
							old_password);
				}
				// The old menu manager belongs to the previous user. Disposing it here lets
				// createMenus() build a fresh one for the new user.
				if (new_user && menuManager != null) {
					menuManager.dispose();
					menuManager = null;
				}
				// Message listeners are registered before the concurrent-login check and the
				// screen setup.
				initMessageDispatcher();

				// Since a user can have multiple logins into the system, check if there is
				// someone else
				// that is already logged in to the system with the same account. If so, give
				// the user the option of logging out.
				if (EclipseSession.getInstance().getSessionCountAtLogin() > 1) {
					try {
						handleConcurrentLogins();
					} catch (Exception err) {
						LOGGER.error("Error handling a multiple sessions scenario", err);
					}
				}

				// The splash hides only after the screen has been built. postLoginChecks() runs
				// last, so its dialogs appear over the finished main window.
				initializeScreenAfterLogin();
				hideSplashScreen();

				postLoginChecks();
				return null;
			}

		});
	}

	/**
	 * Runs on the logon worker and builds the screen in steps named on the splash. Work that needs
	 * the FX or Swing thread is posted there, and a few steps wait for it.
	 */
	private void initializeScreenAfterLogin() {
		try {
			getSplashWindow().setSplashLabel("Loading User Information...", "");

			// Registers this window with the controller for the new user before the theme and
			// screen settings are loaded.
			windowController.logonUser(EclipseMainWindowFX.this);

			EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {
				@Override
				public Object run() {
					setLookAndFeel();
					return null;
				}
			};

			// The theme is activated on the Swing UI thread.
			EclipseThreadHelper.executeSwingUI(worker);
			worker.getResult(); // Wait for the theme to be activated

			// Screen settings must be loaded before getScreenSetting() reads the open-window state
			// just below.
			initScreenSettings();

			// logoff() stores "1" for an expanded open-window bar and an empty string for a
			// collapsed one; this line turns that value into the start state.
			boolean startExpanded = Tools.uniBoolean(getScreenSetting(SETTING_OPEN_WINDOWS_EXPANDED));
			openWindowPane = new OpenWindowPane(windowController, !startExpanded);

			updateAccountLabel();
			solarLock.setUserInformation();
			refreshCompanyLogo();

			// Start the local JBoss message queue
			JBossMessageManager.start();

			getSplashWindow().setSplashLabel("Loading Customization Rules...", "");
			RulesCache.getInstance().init();

			getSplashWindow().setSplashLabel("Registering With Host...", "");
			// A failed host registration is only logged; login continues.
			EclipseSubroutine sub = new EclipseSubroutine("LOGIN.USER", 1);
			try {
				sub.call();
			} catch (SessionException se) {
				LOGGER.error(se);
			}

			getSplashWindow().setSplashLabel("Building Menus...", "");
			// Menus are built on the FX thread first. resetMainWindow() then handles clock-in and
			// reminders, and loads location, printer and the badge counts.
			createMenus();
			resetMainWindow();

			setAccountName();

			getSplashWindow().setSplashLabel("Initializing Widgets...", "");
			final Node widgetContainer = EclipseWidgetContainerFX.getInstance();
			
			// The control record is read here on the background thread, so the FX task below only
			// uses the result.
			final EDynArray dfltRec = Tools.readControlRecord("BB.DFLT.OPTIONS");
			EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
				@SuppressWarnings("synthetic-access")
				@Override
				protected Void run() {
					widgetPanel = new BorderPane();

					// When field 2 of BB.DFLT.OPTIONS is true, the site setting wins and only the
					// word ENABLED, in any case, shows the bulletin board. Otherwise preference
					// field 42 decides. For example, field 2 true with field 1 "enabled" shows it,
					// while field 2 false ignores field 1.
					boolean bboard_enabled = false;
					String dfltBehavior = dfltRec.toString(1);
					boolean restrictOpt = Tools.uniBoolean(dfltRec.toString(2));
					if (restrictOpt) {
						if (dfltBehavior.toUpperCase().equals("ENABLED")) {
							bboard_enabled = true;
						}
					} else {
						bboard_enabled = UserPreferences.getBooleanField(42);
					}

					if (bboard_enabled) {
						Node eclipseBulletin = EclipseBulletinBoard.getInstance();
						widgetPanel.setTop(eclipseBulletin);
					}

					widgetPanel.setCenter(widgetContainer);
					widgetPanel.setBottom(openWindowPane);

					mainWindowPane.setCenter(widgetPanel);
					return null;
				}
			});

			String name = Tools.readControlRecord("SITE.NAME").toString(1);
			setTitle("Solar Eclipse (" + name + ") - " + EclipseSession.getUserID());

			getSplashWindow().setSplashLabel("Setting Up Main Window...", "");
			// Restores the saved window geometry, fitted to its monitor.
			setWindowLocationFromProps();

			EclipseFontManager.updateUIFontFromInitials();

			ENativeTools.enableMinimizeFromTaskbar(mainWindowStage.getTitle());
			SchedulerUtilities.promptOnLogon();

		} catch (Throwable err) {
			EclipseSession.getInstance().handleFatalException(err, "Error during initialization of the main window");
		}
	}

	private void setRelogInstance() {
		// Auto relog is set up only for terminals flagged for relog. A missing, zero or negative
		// seconds value leaves the timeout unset here.
		if (TTYData.getInstance().isRelog()) {
			AutoRelogManager.getInstance().addAutoRelogListener(this);
			EDynArray relogSecs = InitialLogOnData.getInstance().getField(11);

			if (relogSecs != null && relogSecs.toInt() > 0)
				AutoRelogManager.getInstance().setSecondsToRelog(relogSecs.toInt());
		}
	}

	/**
	 * Runs after the screen is built. It handles password change, the dev-account cache, the forms
	 * warning, relog setup and crash recovery.
	 */
	private void postLoginChecks() {
		// checkForChangePassword() reads field 15 of InitialLogOnData before clearInstance()
		// discards that data, so these two calls must stay in this order.
		checkForChangePassword();
		// Called for its side effect of filling the development-account cache now.
		isDevelopAccount();
		InitialLogOnData.clearInstance();

		OESubroutineCallManager.resetAnsynchronousCallVariables();

		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Void run() {
				ControlRecordCache.instantiate(); // instantiate control record cache
				return null;
			}
		});

		// Warns users who are set to debug forms when TTYData field 13 is empty.
		if (EclipseForms.isUserSetToDebug() && TTYData.getField(13).equals("")) {
			String message = "Warning! Your user is setup to test Eclipse Forms. However, since no Physical Branch\n"
					+ "has been defined for your Terminal, you will not be able to test Eclipse Forms outside\n"
					+ "of Order Entry.";

			EclipseOptionPaneUI.showConfirmDialog("eforms_debug", null, message, "Eclipse Forms");
		}

		setRelogInstance();

		checkPriorSolarCrash();
	}

	/**
	 * Runs when the host reports more than one session at login. Sessions from this session's
	 * computer, other than this one, are killed as stale duplicates. If others remain and
	 * RESTRICT.MULTIPLE.LOGINS is set, the user must quit or kill the rest; otherwise the
	 * open-sessions window is shown. Example: with three sessions, one more on this computer and
	 * one elsewhere, one is culled and totalSessions drops to 2.
	 */
	private void handleConcurrentLogins() throws SessionException {
		SessionToken currentSession = EclipseSession.getSessionDelegate().getSessionToken();
		String myUserID = currentSession.getUserId();
		String myUuid = currentSession.getUuid();
		String myMachineName = null;
		String myMachineIP = null;

		EDynArray sessionsToKill = new EDynArray();
		EDynArray otherSessions = new EDynArray();
		int totalSessions;
		int i;

		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.USER.SESSION.COUNT", 3);
		subr.setArg(0, myUserID);
		subr.call();

		// The count drives both loops; rows in the result set are 1-based.
		totalSessions = Tools.uniInt(subr.getArg(1));
		EDynArray resultSet = new EDynArray(subr.getArg(2));

		for (i = 1; i <= totalSessions; i++) {
			String uuid = resultSet.toString(1, i, SESSION_TOKEN_UUID);
			// Finds this session's row by UUID to learn this computer's IP and machine name.
			if (myUuid.equals(uuid)) {
				myMachineName = resultSet.toString(1, i, MACHINE_NAME);
				myMachineIP = resultSet.toString(1, i, IP_ADDRESS);
				break;
			}
		}

		// Without this session's row there is no computer to compare with. No culling happens, and
		// the check below uses the full count.
		if (myMachineName == null) {
			LOGGER.warn(new javax.resource.spi.IllegalStateException("Could not find current session on server."));
		} else {
			// A computer is identified by "ip~name", so two sessions match only when both parts
			// are equal.
			String myComputerId = myMachineIP + "~" + myMachineName;
			int cullCount = 0;
			for (i = 1; i <= totalSessions; i++) {
				boolean isSameComputer = false;
				String machineIP = resultSet.toString(1, i, IP_ADDRESS);
				String machineName = resultSet.toString(1, i, MACHINE_NAME);
				String uuid = resultSet.toString(1, i, SESSION_TOKEN_UUID);

				String computerId = machineIP + "~" + machineName;
				isSameComputer = myComputerId.equals(computerId);

				// Sessions on other computers are collected for the optional kill below. Other
				// sessions on this computer are culled at once.
				if (!isSameComputer) {
					otherSessions.append(uuid);
				} else {
					if (!myUuid.equals(uuid)) {
						cullCount++;
						sessionsToKill.append(uuid);
					}
				}
			}

			if (cullCount > 0) {
				StringBuilder details = new StringBuilder();
				details.append("Auto-killing ").append(cullCount).append(" user sessions as stale duplicates.\n");
				details.append("Cull list : ").append(sessionsToKill.toString());
				LOGGER.error(details.toString());

				EclipseSubroutine killSub = new EclipseSubroutine("SOLAR.USER.SESSION.KILL", 2);
				killSub.setArg(0, myUserID);
				killSub.setArg(1, sessionsToKill);
				killSub.call();

				// After subtracting the culled sessions, the count covers this session plus those
				// on other computers.
				totalSessions -= cullCount;
			}
		}

		if (totalSessions > 1) {
			boolean restrictMultiLogin = Tools.uniBoolean(Tools.readControlRecord("RESTRICT.MULTIPLE.LOGINS"));
			if (restrictMultiLogin) {
				int closeSessions;
				String message = null;

				message = "User " + myUserID + " is already logged in.";
				// Message String may have more than one line.
				message += "\u00feIf you continue to log in the existing session";
				message += "\u00fewill be closed. Continue?";

				closeSessions = EclipseOptionPane.showConfirmDialog("warningNotClose", null, message, "Concurrent User Sessions",
						EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

				// Declining logs this session off and exits the JVM. A SessionManagementException
				// from logOff() skips the exit.
				if (closeSessions != EclipseOptionPane.YES_OPTION) {
					try {
						SessionDelegate sessionDelegate = EclipseSession.getSessionDelegate();
						sessionDelegate.logOff("Multi-login is not set and user choose to not close the previous sessions.");

						SolarLauncher.exitJvm(0, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
					} catch (SessionManagementException e) {

					}
				} else {
					StringBuilder details = new StringBuilder();
					int killCount = otherSessions.dcount();

					// otherSessions plus this session should equal totalSessions. A mismatch is
					// logged, but the kill still goes ahead.
					if (killCount + 1 != totalSessions) {
						LOGGER.error("Counts missmatch - sesssionsToKill+1 = " + (killCount + 1) + ", totalSessions = "
								+ totalSessions, new IllegalStateException(
										"Count of sessions to kill is not consistent with total sessions."));
					}

					details.append("Killing ").append(killCount).append(" user sessions as disallowed multi-logins.\n");
					details.append("Kill list : ").append(otherSessions.toString());
					LOGGER.error(details.toString());

					EclipseSubroutine killSub = new EclipseSubroutine("SOLAR.USER.SESSION.KILL", 2);
					killSub.setArg(0, myUserID);
					killSub.setArg(1, otherSessions);
					killSub.call();

					totalSessions -= killCount;
				}
			} else {
				// When multiple logins are allowed, the user is only shown the list of open
				// sessions.
				EclipseWindowController.createWindow(null, new OpenSessionDetails(true));
			}
		}
	}

	private void checkForChangePassword() {
		EDynArray changePassword = InitialLogOnData.getInstance().getField(15);

		// A missing or empty field 15 means no password change is due.
		if (changePassword == null || "".equals(changePassword)) {
			return;
		}

		// The current disabled state is passed to the dialog as its third constructor argument.
		boolean was_disabled = this.isDisabled();

		// Only the codes S and F open the dialog, with a first argument of false or true; any
		// other value shows nothing.
		if (changePassword.equals("S")) { /* Soft Change Password */
			EclipseWindowController.showDialog(null, new ChangePassword(false, true, was_disabled), true);
		}
		if (changePassword.equals("F")) { /* Hard Change Password */
			EclipseWindowController.showDialog(null, new ChangePassword(true, true, was_disabled), true);
		}
	}

	private void clockInUser() {
		TimeClock tc = new TimeClock();

		tc.clockIn(false);
	}

	private void displayReminders() {
		// Reads fields 7, 9 and 8 of InitialLogOnData, so it must run before postLoginChecks()
		// clears that data. resetMainWindow() calls it during screen setup.
		EDynArray triggerList = InitialLogOnData.getInstance().getField(7);
		EDynArray noteList = InitialLogOnData.getInstance().getField(9);
		EDynArray titleList = InitialLogOnData.getInstance().getField(8);

		ReminderMessage rm = new ReminderMessage(EclipseSession.getUserID(), null, triggerList.toString(),
				titleList.toString(), noteList.toString());

		rm.displayLogonMessages();
	}

	private void checkPriorSolarCrash() {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				// Crash records are keyed per user as "SOLAR.CRASH~" followed by the user ID.
				String error_id = "SOLAR.CRASH~" + EclipseSession.getUserID();
				EDynArray crashRecord = Tools.readRecord("MISC.DATA", error_id);

				// With no crash record, both per-user records are deleted, including any
				// order-monitor list, and nothing is shown.
				if (crashRecord == null) {
					Tools.deleteRecord("MISC.DATA", error_id);
					Tools.deleteRecord("SOLAR.OE.MONITOR", EclipseSession.getUserID());
					return null;
				}

				String feedbackString = crashRecord.toString(1);
				SolarCrashFeedback.FeedbackType feedbackType;
				if (feedbackString.equals("SCRIPT")) {
					feedbackType = SolarCrashFeedback.FeedbackType.Script;
				} else if (feedbackString.equals("DEADLOCK")) {
					feedbackType = SolarCrashFeedback.FeedbackType.Deadlock;
				} else if (feedbackString.equals("SOLAR.LOCK")) {
					feedbackType = SolarCrashFeedback.FeedbackType.SolarLock;
				} else if (feedbackString.equals("INACTIVE")) {
					feedbackType = SolarCrashFeedback.FeedbackType.Inactive;
				} else if (feedbackString.equals("ILLEGAL.UPDATE")) {
					feedbackType = SolarCrashFeedback.FeedbackType.IllegalUpdate;
				} else {
					return null;
				}

				// An inactivity logoff gets a simple notice; every other type gets the feedback
				// dialog built from the crash record.
				if (feedbackType == SolarCrashFeedback.FeedbackType.Inactive) {
					String message = "Your last Solar Session was automatically logged off due to inactivity.";
					EclipseOptionPaneUI.showConfirmDialog("logoff_inactive", null, message, "Solar Session");
				} else {
					SolarCrashFeedback feedback = new SolarCrashFeedback(crashRecord, feedbackType);
					EclipseWindowController.showDialog(null, feedback, true);
				}

				// Clear the prior crash information
				Tools.deleteRecord("MISC.DATA", error_id);

				// Reopen orders whose monitoring session is no longer valid

				SessionDelegate delegate = EclipseSession.getSessionDelegate();

				EDynArray openOrders = Tools.readRecord("SOLAR.OE.MONITOR", EclipseSession.getUserID());
				if (openOrders == null) {
					openOrders = new EDynArray();
				}

				int delete_ct = 0;
				int total_ct = openOrders.dcount(1);
				// Walks the monitored orders from last to first, so delete(1, order_ct) never
				// shifts entries still to be visited. Each entry whose session is no longer valid
				// is reopened on the thread pool and removed from the list.
				for (int order_ct = total_ct; order_ct > 0; --order_ct) {
					final String oid = openOrders.toString(1, order_ct);
					final String gid = openOrders.toString(2, order_ct);
					final boolean view_only = Tools.uniBoolean(openOrders.toString(3, order_ct));
					String session_id = openOrders.toString(4, order_ct);

					if (!delegate.isSessionValid(session_id)) {
						ApplicationThreadPool.submit(new Runnable() {
							@Override
							public void run() {
								// The order ID is oid, followed by "." and gid when gid is not
								// empty. For example, "S100" with "0001" gives "S100.0001", and
								// "S100" with an empty gid stays "S100".
								String order_id = oid + (gid.isEmpty() ? "" : "." + gid);
								Tools.viewEditString(null, order_id, view_only);
							}
						});

						openOrders.delete(1, order_ct);
						delete_ct++;
					}
				}

				// The whole monitor record is deleted only when every entry was reopened.
				if (delete_ct == total_ct) {
					Tools.deleteRecord("SOLAR.OE.MONITOR", EclipseSession.getUserID());
				}

				return null;
			}
		});
	}

	private void setWindowLocationFromProps() {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				// props holds x, y, width, height, the maximize flag and the monitor ID, in that
				// order, as strings.
				String[] props = windowController.getLocation(EclipseMainWindowFX.this.getClass());
				String loc_x = props[0];
				String loc_y = props[1];
				String width = props[2];
				String height = props[3];
				String maximize = props[4];
				String monitorId = props[5];

				double dWidth = Tools.uniDouble(width);
				double dHeight = Tools.uniDouble(height);

				// Saved sizes below 800 by 600 are raised to that minimum before the window is
				// fitted to its screen.
				if (dWidth < MINIMUM_WIDTH) {
					dWidth = MINIMUM_WIDTH;
				}

				if (dHeight < MINIMUM_HEIGHT) {
					dHeight = MINIMUM_HEIGHT;
				}

				verifyWindowLocationIsOnScreen(monitorId, Tools.uniDouble(loc_x), Tools.uniDouble(loc_y), Tools.uniDouble(dWidth),
						Tools.uniDouble(dHeight));

				// A saved maximized state is applied again. maximizeWindow() stores the current
				// geometry as the restore geometry, so the stored values are written over it
				// afterwards. Restore Down then returns to those stored values (after the minimum
				// is applied), not to the screen-fitted ones.
				if (maximize.equals("1") && isMaximized == false) {
					maximizeWindow();

					oldPosX = Tools.uniDouble(loc_x);
					oldPosY = Tools.uniDouble(loc_y);
					oldWidth = Tools.uniDouble(dWidth);
					oldHeight = Tools.uniDouble(dHeight);
				}

				return null;
			}
		});
	}

	/**
	 * Fits the requested geometry inside the visual bounds of the saved monitor. Width and height
	 * become at least 200 and at most the screen size. Then x and y move left or up until the far
	 * edge is inside, and finally no further than the near edge. With bounds 0,0 to 1920 by 1040,
	 * width 2500 becomes 1920, and x=100 becomes 0 because 100+1920 is not below 1920.
	 */
	private void verifyWindowLocationIsOnScreen(String monitorId, double x, double y, double width, double height) {
		EclipseDisplayController.ScreenDescription screenDescription = EclipseDisplayController
				.getScreenDescriptionFor(monitorId);
		Screen screen = EclipseDisplayController.getFxScreenMatching(screenDescription);
		Rectangle2D limitingBounds = screen.getVisualBounds();
		double limitWidth = limitingBounds.getWidth();
		double limitHeight = limitingBounds.getHeight();

		width = width > 200 ? width : 200;
		height = height > 200 ? height : 200;
		width = width > limitWidth ? limitWidth : width;
		height = height > limitHeight ? limitHeight : height;
		x = (x + width) < limitingBounds.getMaxX() ? x : (limitingBounds.getMaxX() - width);
		y = (y + height) < limitingBounds.getMaxY() ? y : (limitingBounds.getMaxY() - height);
		x = x < limitingBounds.getMinX() ? limitingBounds.getMinX() : x;
		y = y < limitingBounds.getMinY() ? limitingBounds.getMinY() : y;
		mainWindowStage.setX(x);
		mainWindowStage.setY(y);
		mainWindowStage.setWidth(width);
		mainWindowStage.setHeight(height);
	}

	private void createMenus() {
		// All menu building runs on the FX thread. The menu manager is created and added as a key
		// listener, the starting menu is chosen, and the user-switch items are set up before the
		// header menus are built.
		new EclipseThreadResultsWorker<Void>() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				menuManager = new EclipseMainMenuManager(EclipseMainWindowFX.this);
				keyboardNavHandler.addMainWindowKeyPressListener(menuManager);

				setMainMenu(menuManager.isUsingFavoritesAsDefault() ? menuManager.getMyFavoritesMenu()
						: menuManager.getMainMenu());

				// Only an organisation superuser sees the user-switch items. Revert appears when
				// the current user differs from the original user and no previous user name is
				// recorded; otherwise Change appears and old_user_name is reset.
				if (ChangeUser.isOrgSuperUser()) {
					String originalUser = ChangeUser.getOrgUserId();
					if (!originalUser.equals(EclipseSession.getUserID()) && old_user_name.equals("")) {
						menuSolarMainRevertUser.setText("Revert to " + originalUser);

						menuSolarMainChangeUser.setVisible(false);
						menuSolarMainRevertUser.setVisible(true);
					} else {
						old_user_name = "";
						menuSolarMainChangeUser.setVisible(true);
						menuSolarMainRevertUser.setVisible(false);
					}
				} else {
					menuSolarMainChangeUser.setVisible(false);
					menuSolarMainRevertUser.setVisible(false);
				}

				// if the hide global search option is enabled on the client, hide the global
				// search area of the main window.
				if (ClientResources.getHideGlobalSearch()) {
					// When global search is hidden by the client setting, the search area is
					// removed only if it is present and visible.
					if ((leftBarContainer.getTop() != null) && (leftBarContainer.getTop().isVisible())) {
						leftBarContainer.setTop(null);
					}
				} else {
					createGlobalSearch();
				}

				// Must exist before the create*Menu() calls below, because they attach it with
				// setOnAction.
				titleMenuHandler = new TitleBarMenuHandler();

				createMainMenu();
				createCompanyLogoMenu();
				createHelpMenu();
				createSettingsMenu();

				loadUserPreferenceMenuSettings();

				refreshUserProfileImage();

				return null;
			}
		}.runNowWithFXUI();
	}

	private void loadUserPreferenceMenuSettings() {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				// prefWindowFavoritesByDefault is created only when classic menus are off, so it
				// is touched only under that same check.
				prefFavoritesByDefault.setSelected(UserPreferences.getBooleanField(34));

				if (!EclipseUIDefaults.getSolarTheme().useClassicMenus()) {
					prefWindowFavoritesByDefault
					.setSelected(UserPreferences.getBooleanField(44));
				}
				
				return null;
			}
		});

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				String heightCode = UserPreferences.getField(33);

				// An empty field 33 selects the terminal-default item. Any code that is neither
				// Large nor Small selects Standard.
				if (heightCode.isEmpty()) {
					EFXMenuItem.ButtonHeight.getButtonHeight(TTYData.getField(15));
					prefHeightTerminal.setSelected(true);
				} else {
					EFXMenuItem.ButtonHeight buttonHeight = EFXMenuItem.ButtonHeight.getButtonHeight(heightCode);

					switch (buttonHeight) {
					case Large:
						prefHeightLarge.setSelected(true);
						break;

					case Small:
						prefHeightSmall.setSelected(true);
						break;

					case Standard:
					default:
						prefHeightStandard.setSelected(true);
						break;
					}
				}
				
				return null;
			}
		});
	}

	private void loadUserLocationAndPrinter() {
		// The splash label is updated only while the splash is showing, because this also runs on
		// later logons.
		if (getSplashScreenStage().isShowing()) {
			getSplashWindow().setSplashLabel("Checking Location and Printer...", "");
		}

		// checkLocation() runs first so that Common fields 60 and 61 hold current values when they
		// are read next.
		Common.checkLocation();

		String location = Common.getField(60);
		String printer = Common.getField(61);

		setUserLocationAndPrinter(printer, location);
		// Broadcasts this client's current imaging flag as an automatic change, with the manual
		// flag off.
		setMessageSourceEnabled(imagingEnabled, false);
	}

	/**
	 * Both methods post to the FX thread and use menuManager, so they must not be called before
	 * createMenus() has set it.
	 */
	public void setMainMenuKeyboardNavigationDisabled(final boolean disabled) {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				menuManager.setAcceleratorsDisabled(disabled);
				return null;
			}
		});
	}

	public void deactivateMainMenuKeyboardNavigation() {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				menuManager.setAcceleratorsActive(false);
				return null;
			}
		});
	}

	/**
	 * All four context menus must already exist, which means createMenus() must have run.
	 */
	public void hideAllContextMenus() {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				companyLogoMenu.hide();
				helpMenu.hide();
				settingsMenu.hide();
				userImageMenu.hide();
				
				return null;
			}
		});
	}

	/**
	 * In silent startup mode, clock-in and reminders are skipped. Clock-in runs on the Swing
	 * thread, and this method waits for it before showing reminders.
	 */
	public void resetMainWindow() {
		this.fullname = UserInformation.getField(Initials.NAME).toString();

		if (!isSilentStartupMode()) {
			EclipseThreadResultsWorker<Void> swingRunner = new EclipseThreadResultsWorker<Void>() {
				@Override
				protected Void run() {
					clockInUser();
					return null;
				}
			};

			EclipseThreadHelper.executeSwingUI(swingRunner);
			swingRunner.getResult();
			displayReminders();
		}

		loadUserLocationAndPrinter();
		
		updateTrackerIcon();
		updateHoldIcon();
		// Registers for conversation list changes, so dataUpdated() can refresh the message badge.
		ConversationListInfo.getInstance().addListener(this);
		updateMessageIcon();
	}

	/**
	 * Rebuilds the menus for the current user after disposing the existing manager.
	 */
	public void resetMenus() {
		if (menuManager != null) {
			menuManager.dispose();
			menuManager = null;
		}
		createMenus();
	}

	/**
	 * Updates the printer, release, build and user-menu labels. Printers starting with SLAVE show
	 * as LOCAL and those starting with $DFG$ as PDF. Other printers show value 9 of the PRINT.PORT
	 * record named by the part before the first dot (or that part itself when no record exists),
	 * then a dash and the second part. For example, "LASER1.2" with no record shows "LASER1-2".
	 */
	public void setUserLocationAndPrinter( String printer, String location) {
		final String releaseVersion = Tools.getReleaseVersion(true);
		final String buildNumber = Tools.getBuildNumber(true);

		final EDynArray ee_x;

		if (printer.startsWith("SLAVE") || printer.startsWith("$DFG$")) {
			ee_x = null;
		} else {
			// The host read happens on the calling thread; only the label updates are posted to
			// the FX thread.
			ee_x = Tools.readRecord("PRINT.PORT", Tools.field(printer, ".", 1), 9);
		}

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				if ((printer.startsWith("SLAVE")) || (printer.startsWith("$DFG$"))){
					String displayPrinter = "LOCAL";
					if (printer.startsWith("$DFG$"))
						displayPrinter = "PDF";
	
					labelPrinter.setText("Printer: " + displayPrinter);
				} else {
					EDynArray ee = ee_x;
					if (ee == null) {
						ee = new EDynArray(Tools.field(printer, ".", 1));
					}

					labelPrinter.setText("Printer: " + ee.toString() + "-" + Tools.field(printer, ".", 2));
				}

				String releaseString = releaseVersion;

				// Snapshot builds, whose build number contains SNAP, keep a separate build label.
				// Other builds fold the build number into the release text and drop that label.
				if (!buildNumber.contains("SNAP")) {
					releaseString += " (Build: " + buildNumber + ")";
				}

				labelRelease.setText("Eclipse Release: " + releaseString);

				if (buildNumber.contains("SNAP")) {
					labelBuildNumber.setText("Build Number: " + buildNumber);
				} else {
					labelBuildNumber.setVisible(false);
					// The label is removed from its parent only once. Later calls find no parent
					// and leave the info box height alone; without this check the box would shrink
					// by 20 on every call.
					VBox parent = (VBox) labelBuildNumber.getParent();
					if (parent != null) {
						parent.getChildren().remove(labelBuildNumber);
						infoBox.setPrefHeight(infoBox.getPrefHeight() - 20);
					}
				}

				// The user menu button shows the full name loaded in resetMainWindow(), with the
				// location on a second line.
				menuSolarMainMenu.setText(EclipseMainWindowFX.this.fullname + "\n" + location);
				return null;
			}
		});
	}

	public void setAccountName() {
		final String name = Tools.readControlRecord("SITE.NAME").toString(1);
		String host = EclipseSession.getHostName();
		final String port = EclipseSession.getSocketPortID();

		// For example, host "hostA" with port "8080" gives "App Server: hostA (Port: 8080)". A
		// null or empty port leaves only the host.
		String address = "App Server: " + host;
		if (port != null && !port.isEmpty()) {
			address += " (Port: " + port + ")";
		}
		final String final_address = address;

		new EclipseThreadResultsWorker<Void>() {
			@Override
			protected Void run() {
				labelAccount.setText("Eclipse Account: " + name);
				labelSolarEdition.setText(SolarEdition.getInstance().getCurrentEdition().toString());

				labelAccountAddress.setText(final_address);

				String terminal = ClientResources.getTerminalID();
				if (terminal == null || terminal.equals("")) {
					terminal = "Not Set";
				}
				labelTerminal.setText("Terminal ID: " + terminal);
				
				return null;
			}
		}.runNowWithFXUI();
	}

	private void updateAccountLabel() {
		// The host call runs off the UI thread, and this method waits for its result. On a
		// SessionException an empty array comes back, so the label text and style are empty and
		// the label is hidden.
		EclipseThreadResultsWorker<EDynArray> hostRunner = new EclipseThreadResultsWorker<EDynArray>() {
			@Override
			protected EDynArray run() {
				String host = EclipseSession.getHostName();
				String port = EclipseSession.getSocketPortID();

				try {
					EDynArray results = new EDynArray();

					EclipseSubroutine subr = new EclipseSubroutine("J2EE.GET.ACCOUNT.LABEL", 4);
					subr.setArg(0, host);
					subr.setArg(1, port);
					subr.call();

					results.set(1, subr.getArg(2));
					results.set(2, subr.getArg(3));

					return results;
				} catch (SessionException se) {
					LOGGER.error("Unable to retrieve account label from host when calling J2EE.GET.ACCOUNT.LABEL!", se);
					return new EDynArray();
				}
			}
		};

		EclipseThreadHelper.executeWithoutUI(hostRunner);
		EDynArray results = hostRunner.getResult();

		final String accountLabel = results.toString(1);
		final String accountStyle = results.toString(2);

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				labelAccountName.setText(accountLabel);
				labelAccountName.setStyle(accountStyle);

				if (accountLabel.isEmpty()) {
					labelAccountName.setVisible(false);
				} else {
					labelAccountName.setVisible(true);
				}
				
				return null;
			}
		});
	}

	public void showSplashScreen() {
		getSplashWindow().showSplash();
	}

	public void hideSplashScreen() {
		getSplashWindow().hideSplash();
	}

	public boolean isSplashScreenVisible() {
		return getSplashWindow().getStage().isShowing();
	}

	public Stage getSplashScreenStage() {
		return getSplashWindow().getStage();
	}

	public void setSplashLabel(String text) {
		setSplashLabel(text, "");
	}

	public void setSplashLabel(String text, String copyright) {
		getSplashWindow().setSplashLabel(text, copyright);
	}

	public SplashWindowFX getSplashWindow() {
		return splashWindow;
	}

	/**
	 * Freezes the window with a heavy blur during logon; stopLogon() is the matching call that can
	 * lift it.
	 */
	public void startLogon() {
		setDisabled(true, true);
	}

	public void displayLogonDialog(final String userName, final String hostname, final String port_id,
			final boolean new_user) {
		// Cleared before the dialog opens, so the fields hold only what this dialog returns.
		username = "";
		password = "";

		EclipseThreadResultsWorker<Void> loginWorker = new EclipseThreadResultsWorker<Void>() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				solarLogon.logon(userName, hostname, port_id, new_user);
				return null;
			}
		};

		// Blocks until the logon dialog has been closed.
		EclipseThreadHelper.executeFXUI(loginWorker);
		loginWorker.getResult();

		// Closing the dialog without pressing logon ends the JVM with exit code 0.
		if (!solarLogon.wasLoginPressed()) {
			SolarLauncher.exitJvm(0, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
			return;
		}

		username = solarLogon.getUsername();
		password = solarLogon.getPassword();
	}

	public void stopLogon() {
		setDisabled(false, true);
	}

	/**
	 * <p>
	 * Sets the busy status of the main window. While busy, the main window is
	 * disabled and shows a wait cursor.
	 * </p>
	 * 
	 * @param busy
	 *            If true, the busy state is registered for the requester, if
	 *            false, it is removed.
	 * @param busyRequestedBy
	 *            A generic object to identify the owner of the request.
	 */
	public void setBusy(boolean busy, Object busyRequestedBy) {
		// Without text no busy dialog is shown; only the cursor and the disabled state change.
		setBusy(busy, busyRequestedBy, null);
	}

	/**
	 * <p>
	 * Sets the busy status of the main window. While busy, the main window is
	 * disabled and shows a wait cursor.
	 * </p>
	 * 
	 * @param busy
	 *            If true, the busy state is registered for the requester, if
	 *            false, it is removed.
	 * @param busyRequestedBy
	 *            A generic object to identify the owner of the request.
	 * @param busyText
	 *            The text to display in the busy dialog. If null, no dialog is
	 *            shown; if empty, defaults to "Please Wait..."
	 */
	public void setBusy(final boolean busy, final Object busyRequestedBy, final String busyText) {
		// Runs on the FX thread. A requester is recorded once, and a repeated busy request from it
		// returns early without changing anything. Removing an unknown requester does no harm and
		// still refreshes the cursor and disabled state.
		EclipseThreadWorker r = new EclipseThreadWorker() {
			private ReentrantLock lock = new ReentrantLock(true);

			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				lock.lock();

				try {
					if (busy) {
						if (busyDetails.containsKey(busyRequestedBy)) {
							return null;
						}
						EclipseMainWindowBusyDetail detail = new EclipseMainWindowBusyDetail(busyRequestedBy);
						busyDetails.put(busyRequestedBy, detail);
					} else {
						busyDetails.remove(busyRequestedBy);
					}

					mainWindowStage.getScene().setCursor(getCurrentCursor());
					// setDisabled(boolean) asks for a light blur. While a heavy blur is active
					// (logon or lock), clearing the busy state therefore does not re-enable the
					// window.
					setDisabled(isBusy());

					if (busyDialog == null) {
						busyDialog = new BusyDialog(mainWindowAnchorPane);
					}

					// The dialog appears only if text was given, and an empty string shows "Please
					// Wait..." at 200 by 100. Once nothing is busy, the dialog is hidden and
					// dropped, so the next busy period builds a new one.
					if (isBusy() && busyText != null) {
						busyDialog.showDialog(busyText.isEmpty() ? "Please Wait..." : busyText, 200, 100);
					} else if (!isBusy()) {
						busyDialog.hideDialog();
						busyDialog = null;
					}
				} finally {
					lock.unlock();
				}
				
				return null;
			}
		};

		EclipseThreadHelper.executeFXUI(r);
	}

	/**
	 * <p>
	 * Returns a boolean value indicating whether or not the main window is in a
	 * "busy" of "waiting" state.
	 * </p>
	 * 
	 * @return A boolean value indicating whether or not the main window is in a
	 *         "busy" or "waiting" state.
	 */
	public boolean isBusy() {
		return (busyDetails.size() > 0) ? true : false;
	}

	/**
	 * <p>
	 * Returns a long value indicating the start time of the busy state of the main
	 * window. If the main window is not busy, this method will always return 0.
	 * </p>
	 * <p>
	 * If more than one Window or component in a window has set their busy status to
	 * busy, then this method will return the earliest time that a window or
	 * component set their state to busy.
	 * </p>
	 * 
	 * @return A long value indicating the start time of the busy state of the main
	 *         window
	 */
	public long getBusyStartTime() {
		if (!isBusy()) {
			return 0;
		}

		// Starts from the current time, so the result is the earliest start among all details.
		// With requests started at t=1000 and t=400, the result is 400.
		long start_time = System.currentTimeMillis();
		Iterator it = busyDetails.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Object, EclipseMainWindowBusyDetail> pairs = (Map.Entry<Object, EclipseMainWindowBusyDetail>) it.next();
			EclipseMainWindowBusyDetail detail = pairs.getValue();

			if (detail.getStartTime() < start_time) {
				start_time = detail.getStartTime();
			}
		}

		return start_time;
	}

	/**
	 * <p>
	 * Returns a long value indicating the total amount of time this main window has
	 * been in a busy state. If the total amount of time is available in
	 * milliseconds. If the main window is not currently busy, then 0 will be
	 * returned.
	 * </p>
	 * <p>
	 * If more than one Window or component in a window has set their busy status to
	 * busy, then this method will return the total amount of time that the main
	 * window has been busy since the earliest time that a window or component set
	 * their state to busy.
	 * </p>
	 * 
	 * @return The total amount of time this main window has been busy. If the main
	 *         window is currently not busy, then 0 will be returned.
	 */
	public long getBusyTotalTime() {
		if (!isBusy()) {
			return 0;
		}

		return System.currentTimeMillis() - getBusyStartTime();
	}

	/**
	 * <p>
	 * Returns an array of EclipseMainWindowBusyDetail objects (if any exists) for
	 * all registered busy states.
	 * </p>
	 * 
	 * @return The array of EclipseMainWindowBusyDetail objects (if any exists), or
	 *         null if there are not busy window details.
	 */
	public EclipseMainWindowBusyDetail[] getBusyWindowDetails() {
		// Array order follows HashMap iteration, not the order of the requests.
		int busy_count = busyDetails.size();

		if (busy_count == 0) {
			return null;
		}

		EclipseMainWindowBusyDetail[] details = new EclipseMainWindowBusyDetail[busy_count];
		Iterator it = busyDetails.entrySet().iterator();
		int ct = 0;
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Object, EclipseMainWindowBusyDetail> pairs = (Map.Entry<Object, EclipseMainWindowBusyDetail>) it.next();
			details[ct++] = pairs.getValue();
		}

		return details;
	}

	/**
	 * <p>
	 * Sets the disabled state of the this window, which will be used in pair with
	 * any modal dialogs that need to be enabled. This operator automatically uses
	 * the blur-enabled disabled state.
	 * </p>
	 * 
	 * @param disabled
	 *            A boolean value to indicate if the main window should be disabled.
	 */

	public void setDisabled(boolean disabled) {
		this.setDisabled(disabled, false);
	}

	/**
	 * <p>
	 * Sets the disabled state of the this window, which will be used in pair with
	 * any modal dialogs that need to be enabled. If the "heavyBlur" flag is set
	 * true, the main window will be "frozen" for an extended period (i.e.: during a
	 * logonUser() request) until it has been re-enabled.
	 * </p>
	 * 
	 * @param disabled
	 *            A boolean value to indicate if the main window should be disabled.
	 * @param heavyBlur
	 *            A boolean value indicating whether or not the main window should
	 *            be frozen, i.e.: for logon() request.
	 */
	public void setDisabled(final boolean disabled, final boolean heavyBlur) {
		// A request for the state the window already has does nothing, even if it asks for a
		// heavier blur.
		if (this.disabled == disabled) {
			return;
		}

		// Enabling is refused while a heavy blur is active unless the caller also passes heavyBlur
		// true. For example, logon sets (true, true); a later setDisabled(false) from setBusy() is
		// then ignored until stopLogon() calls setDisabled(false, true).
		boolean do_enable = (this.heavy_blur && heavyBlur) || (!this.heavy_blur);
		if (!disabled && !do_enable) {
			return;
		}

		// The flag changes on the calling thread at once; the blur and the disable follow on the
		// FX thread.
		this.disabled = disabled;

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Void run() {
				if (disabled) {
					mainWindowPane.setEffect(getBlurEffect(heavyBlur));
					mainWindowPane.setDisable(true);
					// Once set, the heavy flag stays until the window is enabled again.
					EclipseMainWindowFX.this.heavy_blur = heavyBlur || EclipseMainWindowFX.this.heavy_blur;
				} else {
					mainWindowPane.setEffect(originalEffect);
					mainWindowPane.setDisable(disabled);
					EclipseMainWindowFX.this.heavy_blur = false;
				}
				return null;
			}
		});
	}

	private Effect getBlurEffect(boolean heavyBlur) {
		// Heavy uses a default GaussianBlur (radius 10); light uses radius 3.
		return (heavyBlur == true) ? new GaussianBlur() : new GaussianBlur(3);
	}

	/**
	 * <p>
	 * Used to determine if the current Solar Eclipse window is disabled.
	 * </p>
	 * 
	 * @return A boolean value indicating whether or not Solar Eclipse window is
	 *         disabled.
	 */
	public boolean isDisabled() {
		return this.disabled;
	}

	/**
	 * Get the user name (for session delegation) for he currently logged on user.
	 */
	public String getUserName() {
		return this.username;
	}

	/**
	 * Returns the password (for session delegation) for the currently logged on
	 * user.
	 */
	public String getUserPassword() {
		return this.password;
	}

	/**
	 * <p>
	 * Starts a "new user" sequence, which logs off the current user and brings
	 * up the logon for a new user.
	 * </p>
	 */
	protected void startNewUser() {
		// Clears the stored original user ID, then logs off into a new-user logon.
		ChangeUser.setOrgUserId("");
		logoff(true);
	}

	/**
	 * <p>
	 * Executes a logoff() sequence of Eclipse. This sequence will cause Eclipse to
	 * exit upon completion.
	 * </p>
	 */
	public void logoff() {
		logoff(false, false);
	}

	/**
	 * <p>
	 * Executes a logoff() sequence of Eclipse. If new_user is true, then Eclipse
	 * will initialize the Solar logon panel back to the main window. If new_user
	 * is false, then Eclipse will exit the program upon completion of this
	 * routine.
	 * </p>
	 * 
	 * @param new_user
	 *            A boolean value indicating whether or not this is a "change user"
	 *            operation.
	 */
	public void logoff(boolean new_user) {
		logoff(new_user, false);
	}

	/**
	 * <p>
	 * Executes a logoff() sequence of Eclipse. If new_user is true, then Eclipse
	 * will initialize the Solar logon panel back to the main window. If new_user
	 * is false, then Eclipse will exit the program upon completion of this
	 * routine.
	 * </p>
	 * 
	 * @param new_user
	 *            A boolean value indicating whether or not this is a "change user"
	 *            operation.
	 * @param forceClose
	 *            If true, open windows are closed without asking the user.
	 */
	public void logoff(boolean new_user, boolean forceClose) {
		// Only the first caller proceeds; a second logoff while one is running returns at once.
		synchronized (this) {
			if (logoffInProgress) {
				return; // already executing
			}
			logoffInProgress = true;
		}

		// With windows open, the user may cancel (option 0) or continue, while forceClose skips
		// the question and continues. Cancelling clears logoffInProgress so logoff can be tried
		// again.
		if (!windowController.confirmNoOpenWindows()) {
			int ret = 1;

			if (!forceClose) {
				String msg = "WARNING! Solar Eclipse windows are open. To avoid losing\n"
						+ "data, close these windows, and then log off.";

				String[] options = new String[] { "Cancel", "Continue with Exit" };

				ret = EclipseOptionPaneUI.showOptionDialog("WindowsOpen", null, msg, "Solar Eclipse",
						EclipseOptionPaneUI.MessageType.Warning, options, 0);
			}

			if (ret == 0) {
				logoffInProgress = false;
				return;
			}
		}

		COEManager.getInstance().deleteActiveSession(); 
		
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				try {
					// From here the window stays heavily blurred and the splash reports progress
					// until exit or the next logon.
					setDisabled(true, true);
					getSplashWindow().showSplash();
					getSplashWindow().setSplashLabel("Saving Settings...", "");

					final EclipseFrame[] frames = windowController.getOpenWindows();
					final int len = frames.length;

					// Each open frame is set not busy and closed without prompting. A failure on
					// one frame is logged, and the rest still close.
					for (int i = 0; i < len; i++) {
						try {
							frames[i].getContentPane().setBusy(false);
							frames[i].closeWindow(false);
						} catch (Throwable err) {
							LOGGER.error("Error encountered forcing windows closed.", err);
						}
					}

					if (menuManager != null) {
						menuManager.saveRecent();
						menuManager.saveFavorites();
					}

					// The theme is committed only for a full exit, not for a change of user.
					if (!new_user) {
						ClientResources.commitSolarTheme();
					}

					// From here only errors are logged, so the normal exit message below is logged
					// at error level.
					ClientResources.setLogThreshold(Level.ERROR);
					// Waits for the window location to be written before continuing.
					CountDownLatch latch = windowController.writeLocation(EclipseMainWindowFX.this.getClass(),
							mainWindowStage, true, true);
					try {
						latch.await();
					}
					catch (InterruptedException e) {
						// We can't do much; just continue on.
					}

					// Stores "1" for an expanded open-window bar and an empty string for a
					// collapsed one; initializeScreenAfterLogin() reads it back at the next login.
					setScreenSetting(SETTING_OPEN_WINDOWS_EXPANDED, openWindowPane.isCollapsed() ? "" : "1");
					saveScreenSettings();

					// wipeWidgets() posts a blank center to the FX thread before the widgets and
					// toolbar are saved.
					wipeWidgets();
					getSplashWindow().setSplashLabel("Saving Widgets...", "");
					SolarWidgetContainerFX.getInstance().saveWidgets();
					EclipseWidgetContainerFX.getInstance().saveWidgetToolbar();

					getSplashWindow().setSplashLabel("Terminating Services...", "");
					
					// Service shutdown runs on another worker. Waiting at most 10 seconds keeps a
					// hung service from stalling the logoff.
					final CountDownLatch servicesShutdownLatch = new CountDownLatch(1);
					EclipseMessageManager.stop();
					JBossMessageManager.stop();
					EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
						@Override
						public Void run() {
							SessionInformationService.shutdown();
							ThreadMonitorService.shutdown();
							servicesShutdownLatch.countDown();
							return null;
						}
					});
					
					if (!servicesShutdownLatch.await(10, TimeUnit.SECONDS)) {
						LOGGER.warn("Unable to terminate services within 10 seconds");
					}

					MessageDispatcher.stopListening();
					
					getSplashWindow().setSplashLabel("Logging Off...", "");

					// A failed host logout call is only logged, and the session logoff still runs.
					EclipseSubroutine subr = new EclipseSubroutine("LOGOUT.USER", 1);
					try {
						subr.call();
					} catch(SessionException se) {
						LOGGER.error(se);
					}
					
					EclipseSession.getInstance().logoffEclipse();

					System.out.flush();
					System.err.flush();

					if (!new_user) {
						LOGGER.error("Solar exiting (not an error)");
						SolarLauncher.exitJvm(0, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
					} else {
						logoffNewUser();
					}

					return null;
				} catch (Throwable err) {
					try {
						LOGGER.error(
								"Uncaught exception encountered during logoff.  Solar will now die miserably.",
								err);
					} finally {
						SolarLauncher.exitJvm(-1, SolarLauncher.ExitMode.RESTART, SolarLauncher.CommonPreservation.ABANDON);
					}
				}
				return null;
			}
		});
	}

	/**
	 * The blank center copies the current blur, so a disabled window keeps its look while widgets
	 * are saved.
	 */
	private void wipeWidgets() {
		new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				BorderPane dummyCenter = new BorderPane();
				dummyCenter.setStyle("-fx-background-color: -widget-pane-startup;");

				if (disabled) {
					dummyCenter.setEffect(getBlurEffect(heavy_blur));
				}

				mainWindowPane.setCenter(dummyCenter);
				return null;
			}
		}.runLaterWithFXUI();
	}

	private void relogNewUser(AutoRelogEvent e) {
		// A type 2 event is skipped while windows are open: the access time is reset, and the
		// timer keeps running.
		if (e.getType() == 2) {
			if (windowController.getOpenWindowCount() > 0) {
				AutoRelogManager.getInstance().resetAccessTimeStamp();

				return;
			}
		}

		AutoRelogManager.getInstance().stopTimer();
		RulesCache.clearCache();

		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				// If all windows closed, the count is checked again on a later Swing pass before
				// switching user, and the timer restarts if windows remain. If closing fails, a
				// forced new-user logoff runs instead.
				if (windowController.closeAllWindows()) {
					EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
						@SuppressWarnings("synthetic-access")
						@Override
						public Void run() {
							if (windowController.getOpenWindowCount() == 0) {
								AutoRelogManager.getInstance().unInstallTimer();
								handleNewUser();
							} else {
								AutoRelogManager.getInstance().restartTimer();
							}
							
							return null;
						}
					});
				} else {
					logoff(true, true);
				}
				
				return null;
			}
		});
	}

	private void logoffNewUser() {
		logoffInProgress = false; // so that the next "change user" can run

		// Recorded so the next logonUser() call can pass it to logonEclipse() as the previous
		// user.
		old_user_name = EclipseSession.getUserID();

		// Per-user singletons and caches are cleared before logonUser() runs, so the next user
		// starts from fresh instances.
		EclipseSession.getInstance().clearUserDataContainers();
		// Cleanup the initial logon data
		InitialLogOnData.clearInstance();
		AutoRelogManager.getInstance().removeAutoRelogListener(this);

		// Close the Messaging threads
		EclipseMessageManager.stop();

		String types[] = { "MESSAGE", "MESSAGE_VIEWED", "REPORT", "REPORT_VIEWED", "TRACKER_UPDATE", "TRACKER_VIEWED",
				"IMAGE_ATTACH", "MESSAGE_SOURCE", "OE_VIEWS_UPDATE", "$IZZY$" };
		MessageDispatcher.removeMessageListener(types, this);
		MessageDispatcher.stopListening();
		MessageDispatcher.clearInstance();

		// Remove the system tray icons, if any
		TrayIconManager.getInstance().clearTrayIcon();

		EclipseSession.clearInstance();
		ScreenSettings.clearScreenSettings();
		EclipseWidgetContainerFX.clearInstance();
		SolarWidgetContainerFX.clearInstance();
		EclipseBulletinBoard.clearInstance();

		StaticDataManager.clearUserSpecificData();
		RulesCache.clearCache();

		// Empty credentials with new_user true start the next logon; logonUser() itself hands the
		// work to a background worker.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				logonUser("", "", true);
				return null;
			}
		});
	}

	public static boolean isSilentStartupMode() {
		// The property is read only while STARTUP_MODE is null, and only the exact value "silent"
		// turns the mode on.
		if (STARTUP_MODE == null) {
			String value = System.getProperty("jnlp.startup.mode");
			if (value != null && value.equals("silent")) {
				STARTUP_MODE = Boolean.TRUE;
			} else {
				STARTUP_MODE = Boolean.FALSE;
			}
		}
		return STARTUP_MODE;
	}

	public static void setSilentShutdownMode(final boolean silentShutdown) {
		SILENT_SHUTDOWN = silentShutdown;
	}

	public static boolean isSilentShutdownMode() {
		return SILENT_SHUTDOWN;
	}

	private static String getServerName() {
		return ClientResources.getServerName(false);
	}

	protected void clearMainMenu() {
		panelMainMenu.getChildren().clear();
	}

	/**
	 * Needs menuManager to be set; the menu pane is swapped on the FX thread.
	 */
	public void setMainMenu(final EFXMenuItem menu) {
		SessionTracking.getInstance().resetInactive();

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				clearMainMenu();
				panelMainMenu.setCenter(menuManager.getMainMenuPane(menu));
				return null;
			}
		});
	}

	public void createGlobalSearch() {
		getSplashWindow().setSplashLabel("Initializing Global Search...", "");

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Void run() {
				globalSearchPanel = new GlobalSearchPanelFX();
				addPopupOwner(globalSearchPanel);
				leftBarContainer.setTop(globalSearchPanel);

				// A press on the disabled search panel activates the search field
				leftBarContainer.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						double x = event.getX();
						double y = event.getY();

						// Only presses inside the panel's local bounds count, and only while the
						// panel is disabled.
						if (globalSearchPanel.isDisabled() && globalSearchPanel.getBoundsInLocal().contains(x, y)) {
							deactivateMainMenuKeyboardNavigation();
							focusGlobalSearchField();
						}
					}
				});
				return null;
			}
		});
	}

	public String getActiveMenuID() {
		return menuManager.getActiveMenuID();
	}

	// Menu Entry Handlers
	@FXML
	protected void handleMainMenuClick() {
		deactivateMainMenuKeyboardNavigation();
	}

	@FXML
	public void handleNewUser() {
		SessionTracking.getInstance().resetInactive();

		// A new user cannot be started while any window is open; the user gets an error instead.
		if (!windowController.confirmNoOpenWindows()) {
			EclipseOptionPaneUI.showErrorDialog("NewUserWindowsOpen", null, "Cannot logoff until all open windows have been closed!");
			return;
		}

		startNewUser();
	}

	@FXML
	public void handleSolarLock() {
		// The relog timer is stopped while locked; unlockMainWindow() restarts it.
		AutoRelogManager.getInstance().stopTimer();
		locked = true;
		lockMainWindow();
	}

	@FXML
	public void handleChangeUser() {
		SessionTracking.getInstance().resetInactive();

		new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				EclipseWindowController.showDialog(null, new ChangeUser(), true);
				return null;
			}
		}.runLaterWithoutUI();
	}

	@FXML
	protected void handleRevertUser() {
		SessionTracking.getInstance().resetInactive();

		// Reverting to the original user likewise requires every window to be closed.
		if (!windowController.confirmNoOpenWindows()) {
			String msg = "Please close all open Solar windows before reverting\n" + "to original user.";

			EclipseOptionPaneUI.showInformationDialog("RevertClose", null, msg, "Revert User");
			return;
		}

		ChangeUserImpl changeImpl = new ChangeUserImpl();
		changeImpl.doRevertUser(ChangeUser.getOrgUserId());
	}

	@FXML
	public void handleMessageSource() {
		// Toggles imaging and broadcasts it as a manual change. setLocalMessageSource() updates
		// the check item when a matching MESSAGE_SOURCE message is received.
		this.setMessageSourceEnabled(!imagingEnabled, true);
	}

	@FXML
	public void handleStartEterm() {
		SessionTracking.getInstance().resetInactive();

		EtermLoader.openProgramInEterm("", null);
	}

	@FXML
	public void handleShowErrorLog() {
		SessionTracking.getInstance().resetInactive();

		new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				EclipseWindowController.createWindow(null, LogViewer.getInstance());
				return null;
			}
		}.runLaterWithoutUI();
	}

	@FXML
	protected void handleConnectionAdapterMaint() {
		SessionTracking.getInstance().resetInactive();

		// The URL is the server address with the maintenance page name appended.
		String url = ClientResources.getServerAddress() + "connectionAdapterMaintenance";
		WebUtil.startBrowser(null, url);
	}

	@FXML
	protected void handleSessionManager() {
		SessionTracking.getInstance().resetInactive();

		String url = ClientResources.getServerAddress() + "sessionManagementMaintenance";
		WebUtil.startBrowser(null, url);
	}

	@FXML
	protected void handleMyLoggedInSessions() {
		SessionTracking.getInstance().resetInactive();

		try {
			SessionToken currentSession = EclipseSession.getSessionDelegate().getSessionToken();

			ClientSessionService sessionService = SolarWebServiceUtilities
					.findServiceEndpoint(ClientSessionService.class);
			OpenSessionInfo sessions[] = sessionService.getOpenSessions(currentSession);

			// With one session or fewer, only a notice is shown. If the check fails, the error is
			// logged and the details window opens anyway.
			if (sessions.length <= 1) {
				EclipseOptionPaneUI.showInformationDialog("OneSession", null, "Your current session is the only session\n"
						+ "that you have open.", "Open Sessions");
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.error("Unable to check session information!", ex);
		}

		EclipseWindowController.createWindow(null, new OpenSessionDetails());
	}

	@FXML
	protected void handleLogout() {
		SessionTracking.getInstance().resetInactive();
		logoff();
	}
	
	@FXML
	protected void minimizeWindow() {
		deactivateMainMenuKeyboardNavigation();
		SessionTracking.getInstance().resetInactive();
		
		mainWindowStage.setIconified(true);
	}
	
	@FXML
	protected void maximizeWindow() {
		deactivateMainMenuKeyboardNavigation();
		SessionTracking.getInstance().resetInactive();
		
		// Toggles between the saved geometry and the screen's visual bounds. Restoring puts the
		// padding back and uses the values saved by the last maximize, or by
		// setWindowLocationFromProps().
		if (isMaximized) {
			addWindowInsets();
			mainWindowStage.setX(oldPosX);
			mainWindowStage.setY(oldPosY);
			mainWindowStage.setWidth(oldWidth);
			mainWindowStage.setHeight(oldHeight);
			maximizeToolTip.setText("Maximize");
			maximizeLabel.setRotate(0);
			isMaximized = false;
		} else {
			// Maximizing fills the visual bounds of the screen holding the window, which leave out
			// areas such as the taskbar, and removes the outer padding.
			EclipseDisplayController.ScreenDescription screenDescription = EclipseDisplayController
					.getScreenDescriptionForComponent(mainWindowStage);
			Screen screen = EclipseDisplayController.getFxScreenMatching(screenDescription);
			
			oldPosX = mainWindowStage.getX();
			oldPosY = mainWindowStage.getY();
			oldWidth = mainWindowStage.getWidth();
			oldHeight = mainWindowStage.getHeight();
			
			Rectangle2D bounds = screen.getVisualBounds();
			
			mainWindowStage.setX(bounds.getMinX());
			mainWindowStage.setY(bounds.getMinY());
			mainWindowStage.setWidth(bounds.getWidth());
			mainWindowStage.setHeight(bounds.getHeight());
			
			maximizeToolTip.setText("Restore Down");
			maximizeLabel.setRotate(180);
			removeWindowInsets();
			isMaximized = true;
		}
	}
	
	// Menu Utility Handlers
	private void removeWindowInsets() {
		// Keeps the current padding so addWindowInsets() can restore it. When nothing was saved,
		// 10 pixels on every side is used.
		windowInsets = mainWindowAnchorPane.getInsets();
		mainWindowAnchorPane.setPadding(new Insets(0));
	}
	
	private void addWindowInsets() {
		if (windowInsets == null) {
			windowInsets = new Insets(10.0, 10.0, 10.0, 10.0);
		}
		mainWindowAnchorPane.setPadding(windowInsets);
	}

	public void openHelp(boolean home_page) {
		if (home_page) {
			HelpManager.showMainWindowHomePageHelp();
		} else {
			HelpManager.showMainWindowNavigationHelp();
		}
	}

	public void openKOD() {
		// Finds MAIN in value 1 of ECLIPSE.KOD.LINKS and opens the link at the same position in
		// value 2. A missing record, or a position below 1, shows an error instead.
		EDynArray kodLinks = Tools.readControlRecord("ECLIPSE.KOD.LINKS");
		if (kodLinks == null) {
			EclipseOptionPaneUI.showErrorDialog("window_error", null, "No Knowledge on Demand Links Found!");
			return;
		}

		int mainLink = kodLinks.locate("MAIN", 1, 1);
		if (mainLink < 1) {
			EclipseOptionPaneUI.showErrorDialog("window_error", null, "Main Link to Knowledge on Demand is Missing!");
			return;
		}

		String link = kodLinks.toString(2, mainLink);
		WebUtil.startBrowser(null, link, true);
	}

	public void openEpicorLearningCenter() {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				try {
					// Asks the host subroutine for a URL for this user and opens it in the
					// browser; a SessionException is only logged.
					EclipseSubroutine subr = new EclipseSubroutine("ELC.GET.CREDENTIALS", 2);

					subr.setArg(0, EclipseSession.getUserID());
					subr.call();

					WebUtil.startBrowser(null, subr.getArg(1), true);
				} catch (SessionException se) {
					LOGGER.error(se);
				}
				return null;
			}
		});

	}

	public void displayAbout() {
		new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				AboutWindow about = new AboutWindow();
				EclipseWindowController.createWindow(null, about, "About Solar Eclipse");
				return null;
			}
		}.runLaterWithoutUI();
	}

	private Cursor getCurrentCursor() {
		// The wait cursor shows while any busy request is registered.
		if (isBusy()) {
			return Cursor.WAIT;
		}

		return Cursor.DEFAULT;
	}

	/**
	 * The separator above the printer and location items is removed when the user can change
	 * neither.
	 */
	private void createMainMenu() {
		// Solar Printer Changer Initialization
		boolean remove_separator = true;

		if (menuManager.canChangePrinter()) {
			menuSolarChangePrinter.setOnAction(titleMenuHandler);
			remove_separator = false;
		}

		if (menuManager.canChangeLocation()) {
			menuSolarChangeLocation.setOnAction(titleMenuHandler);
			remove_separator = false;
		}

		if (remove_separator) {
			menuSolarMainMenu.getItems().remove(menuSolarSeparatorPrinter);
		}

		menuSolarChangeUserImage.setOnAction(titleMenuHandler);
		menuSolarRemoveUserImage.setOnAction(titleMenuHandler);
	}

	private void createCompanyLogoMenu() {
		companyLogoMenu = new ContextMenu();
		companyLogoMenu.getStyleClass().add("user-main-menu");

		logoChangeLogo = new MenuItem("Change Company Logo");
		logoChangeLogo.setOnAction(titleMenuHandler);
		logoChangeLogo.getStyleClass().add("context-menu-item");

		companyLogoMenu.getItems().add(logoChangeLogo);
	}

	private void createHelpMenu() {
		helpMenu = new ContextMenu();
		helpMenu.getStyleClass().add("user-main-menu");

		helpHomePage = new MenuItem("Help Home Page");
		helpHomePage.setAccelerator(new KeyCodeCombination(KeyCode.F1));
		helpHomePage.setOnAction(titleMenuHandler);
		helpHomePage.getStyleClass().add("context-menu-item");
		helpHomePage.setMnemonicParsing(true);

		helpMenu.getItems().add(helpHomePage);

		helpNavPage = new MenuItem("Navigation and Common Functions");
		helpNavPage.setAccelerator(
				new KeyCodeCombination(KeyCode.H, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN));
		helpNavPage.setOnAction(titleMenuHandler);
		helpNavPage.getStyleClass().add("context-menu-item");
		helpNavPage.setMnemonicParsing(true);

		helpMenu.getItems().add(helpNavPage);
		helpMenu.getItems().add(new SeparatorMenuItem());

		helpELC = new MenuItem("Epicor Learning Center");
		helpELC.setOnAction(titleMenuHandler);
		helpELC.getStyleClass().add("context-menu-item");
		helpELC.setMnemonicParsing(true);

		helpMenu.getItems().add(helpELC);

		helpVideo = new MenuItem("Knowledge on Demand");
		helpVideo.setOnAction(titleMenuHandler);
		helpVideo.getStyleClass().add("context-menu-item");
		helpVideo.setMnemonicParsing(true);

		helpMenu.getItems().add(helpVideo);
		helpMenu.getItems().add(new SeparatorMenuItem());

		helpAboutPage = new MenuItem("About Solar Eclipse");
		helpAboutPage.setOnAction(titleMenuHandler);
		helpAboutPage.getStyleClass().add("context-menu-item");
		helpAboutPage.setMnemonicParsing(true);

		helpMenu.getItems().add(helpAboutPage);

		// Edit Help is offered only when the $ECLIPSE.ACCOUNT$ static data is true; otherwise
		// helpEdit stays null.
		if (Tools.uniBoolean(StaticDataManager.getData("$ECLIPSE.ACCOUNT$"))) {
			helpMenu.getItems().add(new SeparatorMenuItem());
			helpEdit = new MenuItem("Edit Help");
			helpEdit.setAccelerator(new KeyCodeCombination(KeyCode.F9, KeyCombination.CONTROL_DOWN));
			helpEdit.setAccelerator(new KeyCodeCombination(KeyCode.F9, KeyCombination.SHIFT_DOWN));
			helpEdit.setOnAction(titleMenuHandler);
			helpEdit.getStyleClass().add("context-menu-item");
			
			helpMenu.getItems().add(helpEdit);
		}

		// Function keys of the main window are handled by a key manager added to the key-released
		// dispatch here.
		MainWindowFunctionKeyManager keyManager = new MainWindowFunctionKeyManager();
		this.keyboardNavHandler.addMainWindowKeyPressListener(keyManager);
	}

	private void createSettingsMenu() {
		settingsMenu = new ContextMenu();
		settingsMenu.setId("settingsMenu");
		settingsMenu.getStyleClass().add("user-main-menu");
		
		userImageMenu = new ContextMenu();
		userImageMenu.getStyleClass().add("user-main-menu");

		prefFavoritesByDefault = new CheckMenuItem("Use \"My Favorites\" When Logging On");
		prefFavoritesByDefault.setOnAction(titleMenuHandler);
		prefFavoritesByDefault.getStyleClass().add("context-menu-item");

		// The window-favorites item exists only when classic menus are off, so both its creation
		// and its placement check the theme.
		if (!EclipseUIDefaults.getSolarTheme().useClassicMenus()) {
			prefWindowFavoritesByDefault = new CheckMenuItem("Use \"My Favorites\" On All Windows");
			prefWindowFavoritesByDefault.setOnAction(titleMenuHandler);
			prefWindowFavoritesByDefault.getStyleClass().add("context-menu-item");
		}
		
		settingsMenu.getItems().add(prefFavoritesByDefault);
		if (!EclipseUIDefaults.getSolarTheme().useClassicMenus()) {
			settingsMenu.getItems().add(prefWindowFavoritesByDefault);
		}

		settingsMenu.getItems().add(new SeparatorMenuItem());

		// The terminal's default height from TTYData field 15 is shown in the label of the
		// terminal-default item.
		EFXMenuItem.ButtonHeight terminalButtonSetting = EFXMenuItem.ButtonHeight.getButtonHeight(TTYData.getField(15));

		// The toggle group makes the four height items mutually exclusive.
		ToggleGroup group = new ToggleGroup();

		prefHeightTerminal = new RadioMenuItem("Main Menu Buttons Use Terminal Default ("
				+ terminalButtonSetting.toString() + ")");
		prefHeightTerminal.setOnAction(titleMenuHandler);
		prefHeightTerminal.getStyleClass().add("context-menu-item");
		prefHeightTerminal.setToggleGroup(group);
		settingsMenu.getItems().add(prefHeightTerminal);

		prefHeightSmall = new RadioMenuItem("Small Main Menu Buttons");
		prefHeightSmall.setOnAction(titleMenuHandler);
		prefHeightSmall.getStyleClass().add("context-menu-item");
		prefHeightSmall.setToggleGroup(group);
		settingsMenu.getItems().add(prefHeightSmall);

		prefHeightStandard = new RadioMenuItem("Standard Main Menu Buttons");
		prefHeightStandard.setOnAction(titleMenuHandler);
		prefHeightStandard.getStyleClass().add("context-menu-item");
		prefHeightStandard.setToggleGroup(group);
		settingsMenu.getItems().add(prefHeightStandard);

		prefHeightLarge = new RadioMenuItem("Large Main Menu Buttons");
		prefHeightLarge.setOnAction(titleMenuHandler);
		prefHeightLarge.getStyleClass().add("context-menu-item");
		prefHeightLarge.setToggleGroup(group);
		settingsMenu.getItems().add(prefHeightLarge);

		settingsMenu.getItems().add(new SeparatorMenuItem());

		prefSolarPreferences = new MenuItem("Solar Preferences");
		prefSolarPreferences.setOnAction(titleMenuHandler);
		prefSolarPreferences.getStyleClass().add("context-menu-item");
		settingsMenu.getItems().add(prefSolarPreferences);

		prefSolarMainShowErrorLog = new MenuItem("Show Error Log");
		prefSolarMainShowErrorLog.setOnAction((evt) -> {
			handleShowErrorLog();
		});
		prefSolarMainShowErrorLog.getStyleClass().add("context-menu-item");
		settingsMenu.getItems().add(prefSolarMainShowErrorLog);

		boolean add_separator = true;
		// The Imaging submenu exists only when image indexing is on. It adds its own separator, so
		// createSolarAdministrationMenu() is told not to add another.
		if (Imaging.isImageIndexingEnabled()) {
			settingsMenu.getItems().add(new SeparatorMenuItem());
			add_separator = false;

			prefMainImaging = new Menu("Imaging");
			prefMainImaging.getStyleClass().add("context-menu-item");
			prefMainImaging.setOnAction((evt) -> {
				refreshImagingWindows();
			});
			// The Default Window list is rebuilt each time the submenu is shown, so it lists the
			// windows open at that moment.
			prefMainImaging.setOnShown((evt) -> {
				refreshImagingWindows();
			});
			settingsMenu.getItems().add(prefMainImaging);

			prefMainMessageSource = new CheckMenuItem("Message Source");
			prefMainMessageSource.getStyleClass().add("context-menu-item");

			// Applies a message-source enable that arrived before this item existed.
			if (setMessageSource) {
				prefMainMessageSource.setSelected(true);
			}

			prefMainMessageSource.setOnAction((evt) -> {
				handleMessageSource();
			});
			prefMainImaging.getItems().add(prefMainMessageSource);

			prefMainDefaultWindow = new Menu("Default Window");
			prefMainDefaultWindow.getStyleClass().add("context-menu-item");
			prefMainImaging.getItems().add(prefMainDefaultWindow);

			openImagingWindows = new Vector<ContentPane>();
			refreshImagingWindows();
		}

		createSolarAdministrationMenu(add_separator);
		
		prefChangeUserImageFromImage = new MenuItem("Change User Profile Image");
		prefChangeUserImageFromImage.setOnAction(titleMenuHandler);
		prefChangeUserImageFromImage.getStyleClass().add("context-menu-item");
		userImageMenu.getItems().add(prefChangeUserImageFromImage);

		
		prefRemoveUserImageFromImage = new MenuItem("Remove User Profile Image");
		prefRemoveUserImageFromImage.setOnAction(titleMenuHandler);
		prefRemoveUserImageFromImage.getStyleClass().add("context-menu-item");
		userImageMenu.getItems().add(prefRemoveUserImageFromImage);
	}

	private void createSolarAdministrationMenu(boolean add_separator) {
		// The menu is built if the user has at least one of: superuser status, the widget admin
		// action, the SOLAR.WIDGET.TEMPLATE key or the SOLAR.ADMIN key. Each entry below checks
		// its own right, so the Widgets submenu can end up empty.
		if (!Authorization.isSuperUser() && !SuperUserActions.WIDGET_ADMIN.isAuthorized()
				&& !Authorization.checkKey("SOLAR.WIDGET.TEMPLATE") && !Authorization.checkKey("SOLAR.ADMIN")) {
			return;
		}

		if (add_separator) {
			settingsMenu.getItems().add(new SeparatorMenuItem());
		}

		prefSolarAdmin = new Menu("Solar Administration");
		prefSolarAdmin.getStyleClass().add("context-menu-item");
		
		prefSolarMainWidgets = new Menu("Widgets");
		prefSolarMainWidgets.setOnAction(titleMenuHandler);
		prefSolarMainWidgets.getStyleClass().add("context-menu-item");
		prefSolarAdmin.getItems().add(prefSolarMainWidgets);

		if (SuperUserActions.WIDGET_ADMIN.isAuthorized()) {
			prefSolarMainWidgetAdministration = new MenuItem("Widget Administration");
			prefSolarMainWidgetAdministration.setOnAction(titleMenuHandler);
			prefSolarMainWidgetAdministration.getStyleClass().add("context-menu-item");
			prefSolarMainWidgets.getItems().add(prefSolarMainWidgetAdministration);

			prefSolarMainWidgetAdministrationQueue = new MenuItem("Widget Administration Queue");
			prefSolarMainWidgetAdministrationQueue.setOnAction(titleMenuHandler);
			prefSolarMainWidgetAdministrationQueue.getStyleClass().add("context-menu-item");
			prefSolarMainWidgets.getItems().add(prefSolarMainWidgetAdministrationQueue);
		}

		if (Authorization.checkKey("SOLAR.WIDGET.TEMPLATE")) {
			menuSolarMainWidgetTemplateMaint = new MenuItem("Widget Template Maintenance");
			menuSolarMainWidgetTemplateMaint.setOnAction(titleMenuHandler);
			menuSolarMainWidgetTemplateMaint.getStyleClass().add("context-menu-item");
			prefSolarMainWidgets.getItems().add(menuSolarMainWidgetTemplateMaint);
		}

		if (Authorization.checkKey("SOLAR.ADMIN")) {
			prefSolarAdmin.getItems().add(new SeparatorMenuItem());

			prefSolarMainConnectionAdapterMaint = new MenuItem("Connection Adapter Maintenance");
			prefSolarMainConnectionAdapterMaint.setOnAction((evt) -> {
				handleConnectionAdapterMaint();
			});
			prefSolarMainConnectionAdapterMaint.getStyleClass().add("context-menu-item");
			prefSolarAdmin.getItems().add(prefSolarMainConnectionAdapterMaint);

			prefSolarMainSessionManagerMaint = new MenuItem("Session Manager Maintenance");
			prefSolarMainSessionManagerMaint.setOnAction((evt) -> {
				handleSessionManager();
			});
			prefSolarMainSessionManagerMaint.getStyleClass().add("context-menu-item");
			prefSolarAdmin.getItems().add(prefSolarMainSessionManagerMaint);
		}
		
		settingsMenu.getItems().add(prefSolarAdmin);
	}

	protected void initMessageDispatcher() {
		// Registers this window for these message types and starts the message thread;
		// messageReceived() handles each type.
		String types[] = { "MESSAGE", "MESSAGE_VIEWED", "REPORT", "REPORT_VIEWED", "TRACKER_UPDATE", "TRACKER_VIEWED",
				"MESSAGE_SOURCE", "OE_VIEWS_UPDATE", "$IZZY$", "GL_CLOSE_DT" };
		MessageDispatcher.addMessageListener(types, this);

		// Start the Eclipse message thread system
		EclipseMessageManager.start();
	}

	public void updateTrackerIcon() {
		int tempCount;

		// A negative count is shown as 0. If the lookup throws, -9999 is passed to the icon
		// instead.
		try {
			tempCount = getTrackerCount();
			if (tempCount < 0) {
				tempCount = 0;
			}
		} catch (Throwable err) {
			tempCount = -9999;
			LOGGER.error("Error getting tracker count", err);
		}

		final int trackerCount = tempCount;

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				trackerIcon.setNewCount(trackerCount);
				return null;
			}
		});
	}

	/**
	 * Coalesces report notifications. The unlocked check avoids the lock when a check is already
	 * queued, and the locked check stops two callers from both queuing one. The sound flag is ORed
	 * in, so one notification with sound in a batch is enough.
	 */
	public void updateHoldIcon_fromNotify(boolean shouldPlaySound) {
		// Only one delayed report check is queued at a time; notifications arriving
		// while one is queued are covered by it.
		if (isReportsCheckQueued) {
			return;
		}

		synchronized (reportsCheckLock) {
			if (isReportsCheckQueued) {
				return;
			}

			isReportsCheckQueued = true;
			isReportsSoundQueued |= shouldPlaySound;
		}

		new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				// Wait a random delay of up to 10 seconds before checking.
				long begin = System.currentTimeMillis();
				// If the sleep ends early, the loop sleeps again, so the full delay always passes;
				// an interrupt does not cut it short.
				int delayMs = new Random(begin).nextInt(10000);
				long now = System.currentTimeMillis();

				while (now < begin + delayMs) {
					try {
						Thread.sleep(begin + delayMs - now);
					} catch (Throwable e) {
					}

					now = System.currentTimeMillis();
				}

				// If updateHoldIcon() already ran in the meantime, the flag is false and this
				// check is skipped.
				if (isReportsCheckQueued) {
					updateHoldIcon();
				}

				return null;
			}
		}.runLaterWithoutUI();
	}

	public void updateHoldIcon() {
		// Cleared before the host call, so a notification arriving during the fetch queues a new
		// check instead of being lost.
		isReportsCheckQueued = false;

		int tempCount;
		try {
			tempCount = getReportCount();
			if (tempCount < 0) {
				tempCount = 0;
			}
		} catch (Throwable err) {
			tempCount = -9999;
			LOGGER.error("Error getting report count", err);
		}

		final int reportCount = tempCount;

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				holdIcon.setNewCount(reportCount);
				return null;
			}
		});

		// The sound plays once per batch, after the count has been posted.
		if (isReportsSoundQueued) {
			isReportsSoundQueued = false;
			playEclipseAudioTune(UserSounds.getInstance().getNewReportSound());
		}
	}

	public void updateMessageIcon() {
		int tempCount;
		try {
			tempCount = ConversationListInfo.getUnreadCount();
			if (tempCount < 0) {
				tempCount = 0;
			}
		} catch (Throwable err) {
			tempCount = -9999;
			LOGGER.error("Error getting message count", err);
		}

		final int messageCount = tempCount;

		new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				messageIcon.setNewCount(messageCount);
				return null;
			}
		}.runLaterWithFXUI();
	}

	@Override
	public void dataUpdated(MessagingDataProvider source) {
		// Only conversation list changes affect the message badge.
		if (source instanceof ConversationListInfo) {
			updateMessageIcon();
		}
	}

	private int getReportCount() {
		// Waits on the caller's thread for the host subroutine on a non-UI worker; a
		// SessionException yields 0.
		EclipseThreadResultsWorker<Integer> runner = new EclipseThreadResultsWorker<Integer>() {
			@Override
			public Integer run() {
				try {
					EclipseSubroutine subr = new EclipseSubroutine("RPTS.GET.USER.UNREAD.CT", 2);
					subr.setArg(0, EclipseSession.getUserID());
					subr.call();

					return Tools.uniInt(subr.getArg(1));
				} catch (SessionException se) {
					LOGGER.error("Unable to retrieve tracker count from host!", se);
					return 0;
				}
			}
		};

		EclipseThreadHelper.executeWithoutUI(runner);
		return runner.getResult();
	}

	private int getTrackerCount() {
		EclipseThreadResultsWorker<Integer> runner = new EclipseThreadResultsWorker<Integer>() {
			@Override
			public Integer run() {
				try {
					EclipseSubroutine subr = new EclipseSubroutine("CLOG.GET.USER.REVIEW.CT", 2);
					subr.setArg(0, EclipseSession.getUserID());
					subr.call();

					return Tools.uniInt(subr.getArg(1));
				} catch (SessionException se) {
					LOGGER.error("Unable to retrieve tracker count from host!", se);
					return 0;
				}
			}
		};

		EclipseThreadHelper.executeWithoutUI(runner);
		return runner.getResult();
	}

	@SuppressWarnings("unused")
	private int getMessageCount() {
		EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.UNREAD.COUNT", 3);
		try {
			subr.call();
		} catch (SessionException se) {
			LOGGER.error("Unable to update message count!", se);
		}

		return Tools.uniInt(subr.getArg(0));
	}

	public void makeDraggable() {
		// Adds the outer padding and gives the header and account label the drag handlers.
		addWindowInsets();
		setMouseMethods(panelHeader);
		setMouseMethods(accountLabelContainer);
	}

	private void setMouseMethods(Node node) {
		// Each setOnX call replaces the earlier handler for that event type. On these two nodes,
		// only mouse-moved stays with the resize handler; press, drag, click, exit and release go
		// to the drag handlers.
		node.setOnMouseMoved(windowResizeHandler);
		node.setOnMousePressed(windowResizeHandler);
		node.setOnMouseDragged(windowResizeHandler);
		node.setOnMouseReleased(windowResizeHandler);
		node.setOnMousePressed(mousePressedHandler);
		node.setOnMouseDragged(windowDragHandler);
		node.setOnMouseClicked(dragClickHandler);
		node.setOnMouseExited(dragExitHandler);
		node.setOnMouseReleased(dragReleaseHandler);
	}
	
	public void makeResizable() {
		// Resizing is handled at scene level, with a minimum size of 800 by 600.
		windowResizeHandler.setMinimumSize(MINIMUM_WIDTH, MINIMUM_HEIGHT);
		mainWindowStage.getScene().setOnMouseMoved(windowResizeHandler);
		mainWindowStage.getScene().setOnMousePressed(windowResizeHandler);
		mainWindowStage.getScene().setOnMouseDragged(windowResizeHandler);
		mainWindowStage.getScene().setOnMouseReleased(windowResizeHandler);
	}

	// Window Position Functions
	private double oldPosX = 0, oldPosY = 0, oldWidth = 0, oldHeight = 0;

	private void setMaximized(boolean maximize) {
		// Calls maximizeWindow() only when the requested state differs, since that method toggles.
		if (isMaximized == maximize) {
			return;
		}

		maximizeWindow();
	}

	public double getOldPosX() {
		return oldPosX;
	}

	public double getOldPosY() {
		return oldPosY;
	}

	public double getOldWidth() {
		return oldWidth;
	}

	public double getOldHeight() {
		return oldHeight;
	}

	// Logo and Profile Image Functions
	public void refreshCompanyLogo() {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Void run() {
				// No record, or an empty value, keeps the current logo; a decode failure is
				// ignored too.
				final EDynArray logo = Tools.readControlRecord("COMPANY.LOGO");

				if (logo == null) {
					return null;
				}

				String encodedImage = logo.toString();
				if (encodedImage.isEmpty()) {
					return null;
				}

				try {
					final Image image = EclipseImageEncoder.decodeFXImage(encodedImage);
					EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
						@Override
						public Void run() {
							// Scales the logo to fit within 500 by 60 while keeping its aspect
							// ratio. For example, 1000 by 200 first becomes 500 by 100 (ratio
							// 0.5), then 300 by 60 (ratio 0.6).
							boolean scaled = false;
							double width = image.getWidth();
							double height = image.getHeight();

							if (width > COMPANY_LOGO_WIDTH) {
								double ratio = COMPANY_LOGO_WIDTH / width;
								width = width * ratio;
								height = height * ratio;

								scaled = true;
							}

							if (height > COMPANY_LOGO_HEIGHT) {
								double ratio = COMPANY_LOGO_HEIGHT / height;
								width = width * ratio;
								height = height * ratio;

								scaled = true;
							}

							// This will automatically retro-fit the image to bounds if scaled is true, or
							// restore the image to original size if false.
							if (scaled) {
								imageCompanyLogo.setFitHeight(height);
								imageCompanyLogo.setFitWidth(width);
							} else {
								imageCompanyLogo.setFitHeight(-1);
								imageCompanyLogo.setFitWidth(-1);
							}

							imageCompanyLogo.setImage(image);

							return null;
						}
					});
				} catch (IOException e) {

				}
				
				return null;
			}
		});
	}

	public void refreshUserProfileImage() {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				final String encodedImage;

				String encodedImageStart = "";
				// An empty or missing record falls back to the placeholder picture. A decode
				// failure shows an error and then does the same.
				EDynArray profileImage = Tools.readRecord("INITIALS.IMAGES", EclipseSession.getUserID());
				if (profileImage != null) {
					encodedImageStart = profileImage.toString();
				}

				encodedImage = encodedImageStart;

				if (encodedImage.isEmpty()) {
					clearUserProfileImage(false);
					return null;
				}

				try {
					// Decoded directly at the 40 by 40 portal size.
					Image image = EclipseImageEncoder.decodeFXImage(encodedImage, (int) USER_IMAGE_PORTAL_WIDTH,
							(int) USER_IMAGE_PORTAL_HEIGHT);
					setUserProfilePicture(image);
				} catch (IOException ex) {
					String message = "Unable to retrieve user profile image!";
					LOGGER.error(message, ex);
					EclipseOptionPaneUI.showErrorDialog("image_error", null, message, "Image Error");

					clearUserProfileImage(false);
					return null;
				}

				// With a stored image, the remove items show and the change items read "Change"
				// instead of "Add".
				EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
					@Override
					public Void run() {
						menuSolarRemoveUserImage.setVisible(true);
						prefRemoveUserImageFromImage.setVisible(true);

						menuSolarChangeUserImage.setText("Change User Profile Image");
						prefChangeUserImageFromImage.setText("Change User Profile Image");
						
						return null;
					}
				});
				
				return null;
			}
		});
	}

	public void clearUserProfileImage(final boolean deleteFromDisk) {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				// The placeholder is loaded from the images folder next to this class.
				Image image = new Image(EclipseMainWindowFX.class.getResource("images/noprofile.jpg").toExternalForm());
				setUserProfilePicture(image);

				if (deleteFromDisk) {
					Tools.deleteRecord("INITIALS.IMAGES", EclipseSession.getUserID());
				}
				
				return null;
			}
		});

		// This FX update is posted separately from the worker above, so the menu texts may change
		// before the placeholder image appears.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				menuSolarRemoveUserImage.setVisible(false);
				prefRemoveUserImageFromImage.setVisible(false);

				menuSolarChangeUserImage.setText("Add User Profile Image");
				prefChangeUserImageFromImage.setText("Add User Profile Image");
				
				return null;
			}
		});
	}

	private void setUserProfilePicture(final Image image) {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				imageUserPicture.setImage(image);
				imageUserPicture.setClip(imageClip);
				
				return null;
			}
		});
	}

	protected void unlockMainWindow() {
		// Restarts the relog timer and lifts the heavy blur. heavyBlur true is needed because
		// locking applied a heavy blur.
		AutoRelogManager.getInstance().restartTimer();
		locked = false;

		setDisabled(false, true);

		final EclipseFrame[] frames = EclipseWindowController.getInstance().getOpenWindows();

		// Frames are shown again from last to first through the AWT event queue, with a 10 ms
		// pause between posts.
		for (int j = frames.length - 1; j >= 0; j--) {
			final EclipseFrame frame = frames[j];

			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					frame.unhideWindow();
				}
			});

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {

			}
		}
	}

	private void lockMainWindow() {
		// Hides all Swing frames first, then applies a heavy blur and shows the lock dialog on the
		// FX thread.
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				for (EclipseFrame frame : EclipseWindowController.getInstance().getOpenWindows()) {
					frame.hideWindow();
				}
				
				return null;
			}
		});

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Void run() {
				setDisabled(true, true);
				solarLock.show();
				
				return null;
			}
		});
	}

	private void setMessageSourceEnabled(boolean enableImaging, boolean manualAction) {
		// Sends a MESSAGE_SOURCE notification under the current user ID. Value 1.1 holds this
		// client's key, 1.2 "Yes" or "No" for imaging, and 1.3 "Yes" or "No" for a manual change;
		// messageReceived() reads the same positions.
		String myPortKey = MessageDispatcher.getMessageKey();

		// Broadcast new message location
		EDynArray passer = new EDynArray("");
		passer.set(1, 1, myPortKey);
		passer.set(1, 2, enableImaging ? "Yes" : "No");
		passer.set(1, 3, manualAction ? "Yes" : "No");

		MessageDispatcher.sendClientNotification(EclipseSession.getUserID(), "MESSAGE_SOURCE", passer);
	}

	@SuppressWarnings("null")
	private void setLocalMessageSource(boolean enableImaging) {
		// If the Imaging menu is not built yet, the choice is stored in setMessageSource for
		// createSettingsMenu() to apply.
		imagingEnabled = enableImaging;

		if (enableImaging) {
			if (prefMainMessageSource == null) {
				setMessageSource = true;
			} else {
				prefMainMessageSource.setSelected(true);
			}

			// The file goes to the USERPROFILE directory, or to user.home when that variable is
			// unset or empty. It holds address, port and key of this client's message listener,
			// joined by dashes.
			String localMessagePath = System.getenv("USERPROFILE");
			if (localMessagePath == null || localMessagePath.equals("")) {
				localMessagePath = System.getProperty("user.home");
			}

			String fileDelim = System.getProperty("file.separator");
			String messageDir = localMessagePath + fileDelim + "SolarMessageSource.ini";

			int myPort = MessageDispatcher.getLocalPort();
			String myPortKey = MessageDispatcher.getMessageKey();
			String myAddress = MessageDispatcher.getLocalAddress();
			String messageSource = myAddress + "-" + myPort + "-" + myPortKey;

			BufferedWriter out;
			try {
				// The file is overwritten; a write failure is only logged.
				out = new BufferedWriter(new FileWriter(messageDir));
				out.flush();
				out.write(messageSource);
				out.close();
			} catch (IOException e) {
				LOGGER.error("Unable to update message source", e);
			}
		} else {
			if (prefMainMessageSource == null) {
				setMessageSource = false;
			} else {
				prefMainMessageSource.setSelected(false);
			}
		}
	}

	protected void refreshImagingWindows() {
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			public Void run() {
				// Clears the submenu, the frame list and the toggle group together, so their order
				// stays in step.
				prefMainDefaultWindow.getItems().clear();
				openImagingWindows.clear();
				imagingGroup.getToggles().clear();
				ContentPane frame;

				EclipseFrame[] openWindows = windowController.getOpenWindows();
				int windowCount = openWindows.length;

				for (int actw = 0; actw < windowCount; actw++) {
					frame = openWindows[actw].getContentPane();
					if (frame.isImageIndexingAllowed()) {
						final RadioMenuItem newEntry = new RadioMenuItem(frame.getTitle());
						newEntry.setToggleGroup(imagingGroup);
						prefMainDefaultWindow.getItems().add(newEntry);
						openImagingWindows.add(frame);

						if (frame.isDefaultImageWindow()) {
							newEntry.setSelected(true);
						} else {
							newEntry.setSelected(false);
						}

						// The handler walks openImagingWindows and the menu items by the same
						// index. The chosen frame takes the item's selected state and every other
						// frame is cleared, so at most one frame is the default window.
						newEntry.setOnAction((evt) -> {
							ContentPane currentFrame;
							int frameIndex = 0;
							Enumeration<?> e = openImagingWindows.elements();
							while (e.hasMoreElements()) {
								currentFrame = (ContentPane) e.nextElement();
								if (prefMainDefaultWindow.getItems().get(frameIndex).equals(evt.getSource())) {
									currentFrame.setDefaultImageWindow(newEntry.isSelected());
								} else {
									currentFrame.setDefaultImageWindow(false);
								}

								frameIndex++;
							}
						});
					}
				}
				
				return null;
			}
		});
	}

	// Audio Functions
	public void playEclipseAudioTune(EclipseAudioClip tune) {
		if (tune != null) {
			tune.play();
		}
	}

	/**
	 * The first 12 characters, "com.obnedor.", are removed, giving "fx.EclipseMainWindowFX". A
	 * subclass gets its own id.
	 */
	public String getScreenSettingID() {
		String class_name = this.getClass().getName().substring(12);

		return class_name;
	}

	public String getScreenSetting(String key) {
		String screen_id = getScreenSettingID();

		return ScreenSettings.getSetting(key, screen_id);
	}

	public void setScreenSetting(String key, String setting_data) {
		ScreenSettings.setSetting(key, getScreenSettingID(), setting_data);
	}

	protected void saveScreenSettings() {
		ScreenSettings.saveSettings(getScreenSettingID());
	}

	protected void initScreenSettings() {
		ScreenSettings.initSettings(getScreenSettingID());
	}

	public EclipseMainMenuManager getMenuManager() {
		return menuManager;
	}

	@Override
	public void launchMenu(EFXMenuItem menuItem) {
		this.setMainMenu(menuItem);
	}

	@SuppressWarnings("unused")
	@Override
	public void launchAction(EFXMenuItem menuItem) {
		String action = menuItem.getWindow();
		String title = menuItem.getMenuText();
		EDynArray params = menuItem.getParameters();

		// Special menu actions are handled or skipped by parseSpecialActions(), which returns null
		// for them.
		action = parseSpecialActions(action);
		if (action == null) {
			return;
		}

		Class c;
		try {
			c = Class.forName(action);
		} catch (java.lang.ClassNotFoundException e) {
			LOGGER.error("Class could not be found - " + action, e);
			return;
		}

		final Class cf = c;
		Object result = null;
		// With parameters, a constructor taking that many Strings is required, filled from value 1
		// in order. For example, two values pick a (String, String) constructor.
		if (params != null && !params.equals("")) {
			int i;
			int arg_count = params.dcount(1);
			Class[] types = new Class[arg_count];
			String[] args = new String[arg_count];
			for (i = 0; i < arg_count; i++) {
				types[i] = String.class;
				args[i] = params.toString(1, i + 1);
			}
			
			Constructor constructor = null;

			try {
				constructor = c.getConstructor(types);
			}
			catch (Exception e) {
				LOGGER.error("Could not find constructor for " + c.getName() + " with " + arg_count + " arguments.", e);
				return;
			}
			if (constructor == null) {
				System.err.println("Could not find constructor for " + c.getName() + " with " + arg_count + " arguments.");
				return;
			}

			try {
				result = constructor.newInstance((Object[]) args);
			} catch (Exception e) {
				LOGGER.error("Could not construct a new instance of the class - " + action, e);
				return;
			}
		} else {
			// Without parameters, the no-argument constructor runs on a non-UI worker. A failure
			// is wrapped in an Error and reported to the user as a missing window.
			EclipseThreadResultsWorker<Object> doRun = new EclipseThreadResultsWorker<Object>() {
				@Override
				protected Object run() {
					try {
						return cf.newInstance();
					} catch (InstantiationException | IllegalAccessException err) {
						throw new Error("Error instantiating new instance", err);
					}
				}
			};
			
			doRun.runLaterWithoutUI();
			Throwable err = doRun.getException();
			if (err != null) {
				EclipseOptionPaneUI.showErrorDialog("window_error", null, "The specified window (\""
						+ title + "\") was not found!\n\n(Class: " + action + ")");
				LOGGER.error("Class could not be instantiated - " + action, err);
				return;
			}

			result = doRun.getResult();
		}

		// Panes and terminal loadables open as windows titled with the menu text, and menu actions
		// run directly.
		if (result instanceof ContentPane || result instanceof EtermLoadable) {
			EclipseWindowController.createWindow(null, (Container) result, title);
		}

		else if (result instanceof EMenuAction) {
			EMenuAction menu_action = (EMenuAction) result;
			String s = menu_action.eMenuActionPerformed();

			// After a printer or location change, the header labels are refreshed, with the
			// action's result taken as the printer.
			if (menu_action instanceof ChangePrinterAction || menu_action instanceof ChangeLocationAction) {
				setUserLocationAndPrinter(s, Common.getField(60));
			}
		}

		else if (!(result instanceof EclipseConversationsWindow)) {
			String message = "Unable to launch menu with action \"" + action + "\"!";

			LOGGER.error(message);
			EclipseOptionPaneUI.showErrorDialog("launchError", null, message, "Menu Launch Action");
		}
	}

	/**
	 * Returns null for the four $$...$$ markers and for the two messaging classes, which open the
	 * conversations window instead. Any other action comes back unchanged as a class name.
	 */
	public static String parseSpecialActions(String action) {
		if (action == null) {
			return null;
		}

		if (action.equals("$$ROOT$$") || action.equals("$$RECENT$$")
				|| action.equals("$$CLEAR.RECENT$$") || action.equals("$$FAVORITE$$")) {
			return null;
		}

		if ("com.obnedor.messaging.MessageQueue".equals(action)) {
			// Open the conversations window instead
			EclipseMessageManager.getInstance().openConversationsExternal();
			return null;
		}

		if ("com.obnedor.messaging.NewMessagePane".equals(action)) {
			// Open the conversations window for a new message instead
			EclipseMessageManager.getInstance().openConversationsExternal(true);
			return null;
		}

		return action;
	}

	@Override
	public void changeFavorites(EFXMenuItem menuItem) {

	}

	@Override
	public void messageReceived(MessageEvent evt) {
		String type = evt.getType();

		// New messages and tracker updates also play their sounds; "viewed" events only refresh
		// the badge.
		if (type.equals("MESSAGE")) {
			updateMessageIcon();
			playEclipseAudioTune(UserSounds.getInstance().getNewMessageSound());
		} else if (type.equals("MESSAGE_VIEWED")) {
			updateMessageIcon();
		} else if (type.equals("REPORT")) {
			updateHoldIcon_fromNotify(true);
		} else if (type.equals("REPORT_VIEWED")) {
			updateHoldIcon_fromNotify(false);
		} else if (type.equals("TRACKER_UPDATE")) {
			updateTrackerIcon();
			playEclipseAudioTune(UserSounds.getInstance().getNewTrackerSound());
		} else if (type.equals("TRACKER_VIEWED")) {
			updateTrackerIcon();
		} else if (type.equals("$IZZY$")) {
			EDynArray data = evt.getMessageData();
			String prefix = data.toString(1, 1);

			// A non-empty prefix gets a trailing "#" unless it already has one. Prefixes starting
			// with Order or Tracker are dropped. For example, "PO" with value "123" opens
			// "PO#123", while "Order" with "123" opens "123".
			if (!prefix.equals("") && !prefix.endsWith("#")) {
				prefix += "#";
			}

			String val = data.toString(1, 2);
			String text = val;

			if (!prefix.startsWith("Order") && !prefix.startsWith("Tracker")) {
				text = prefix + val;
			}

			Tools.viewEditString(null, text, false);

		} else if (type.equals("IMAGE_ATTACH")) {
			BulkAttachmentManager.queueImageAttachment(evt, imagingEnabled, windowController);
		} else if (type.equals("MESSAGE_SOURCE")) {
			EDynArray data = evt.getMessageData();
			// Values 1.1 and 1.3 are the sender's key and manual flag, as written by
			// setMessageSourceEnabled().
			String messageSourceKey = data.get(1, 1).toString();
			String manualAction = data.get(1, 3).toString();
			String myPortKey = MessageDispatcher.getMessageKey();

			// The client whose key matches applies the enable flag carried in the message. The others
			// switch off on a manual change; otherwise they broadcast themselves as the source again.
			boolean keyMatch = messageSourceKey.equals(myPortKey);

			if (keyMatch) {
				setLocalMessageSource(data.get(1, 2).toString().equals("Yes"));
			} else if (manualAction.equals("Yes")) {
				setLocalMessageSource(false);
			} else {
				setMessageSourceEnabled(true, true);
			}

		} else if (type.equals("OE_VIEWS_UPDATE")) {
			StaticDataManager.clearOEViewCache();
		}

		else if (type.equals("GL_CLOSE_DT")) {
			EDynArray msg = evt.getMessageData();
			// The message data is raised and stored in Common field 64 before the session's close
			// dates are reset.
			Common.setField(64, Tools.raise(msg));
			EclipseSession.getInstance().resetGlCloseDates();
			GLAuto.setCommonRefresh();
		}
	}

	@Override
	public ContentPane getMessageReceiverContentPane() {
		return null;
	}

	@Override
	public void handle(MouseEvent evt) {
		// Open popups are pushed to the front on every header-button click. All clicks are
		// consumed, but only primary-button clicks act.
		forcePopupsToFront();

		Object src = evt.getSource();

		deactivateMainMenuKeyboardNavigation();
		evt.consume();

		// Scene coordinates plus the stage position give the screen point where the menu opens.
		double x = evt.getSceneX() + mainWindowStage.getX();
		double y = evt.getSceneY() + mainWindowStage.getY();

		if (evt.getButton() == MouseButton.PRIMARY) {
			if (src.equals(helpLabel)) {
				helpMenu.show(mainWindowStage, x, y);
				return;
			}

			else if (src.equals(preferencesLabel)) {
				settingsMenu.show(mainWindowStage, x, y);
				return;
			}

			else if (src.equals(minimizeLabel)) {
				minimizeWindow();
				return;
			}

			else if (src.equals(maximizeLabel)) {
				maximizeWindow();
				return;
			}

			else if (src.equals(closeLabel)) {
				logoff();
				return;
			}
		}
	}

	public void addPopupOwner(PopupOwner popupOwner) {
		popupOwners.put(popupOwner, null);
	}

	public void forcePopupsToFront() {
		new EclipseThreadWorker() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected Void run() {
				// Iterates over a copy of the keys, taken on the Swing thread where the popups are
				// raised.
				for (PopupOwner owner : popupOwners.keySet().toArray(new PopupOwner[0])) {
					if (owner != null) {
						owner.pushOpenPopupsToFront();
					}
				}
				
				return null;
			}
		}.runLaterWithSwingUI();
	}

	@Override
	public Stage getStage() {
		return getMainWindowStage();
	}

	@Override
	public void relogUser(AutoRelogEvent evt) {
		// The terminal's relog type decides: LOCK locks the window, NEWUSER switches user, and any
		// other type does nothing.
		if (TTYData.getInstance().getRelogType().equals(TTYData.RELOG_TYPE.LOCK))
			lockMainWindow();
		else if (TTYData.getInstance().getRelogType().equals(TTYData.RELOG_TYPE.NEWUSER))
			relogNewUser(evt);
	}

	@Override
	public String getFXMLFile() {
		return "SolarMainWindow.fxml";
	}

	private boolean isRightClick(MouseEvent evt) {
		// Ctrl plus the primary button is treated the same as a secondary-button click.
		if (evt.getButton().equals(MouseButton.PRIMARY) && evt.isControlDown()) {
			return true;
		}

		return evt.getButton().equals(MouseButton.SECONDARY);
	}
	
	public static boolean isInstantiated() {
		if (mainWindow == null) {
			return false;
		}

		return true;
	}

	public static EclipseMainWindowFX getInstance() {
		// Returns the existing window or, on first use, creates it and logs on with no user name
		// or password.
		return create(null, null,null, null, null);
	}

	public static EclipseMainWindowFX create(String tag, String user_name, String user_password, 
			String open_window, String passer_arg) {
		return create(tag, user_name, user_password, open_window, passer_arg, false);
	}

	public static EclipseMainWindowFX create(String tag, String user_name, String user_password, 
			String open_window, String passer_arg, boolean new_user) {

		// Only the first call builds the window; later calls return it unchanged. If the launcher
		// returns null, the JVM exits with -1.
		if (mainWindow == null) {
			EclipseMainWindowLauncher launcher = new EclipseMainWindowLauncher();
			mainWindow = launcher.startMainWindow();
			if (mainWindow == null) {
				LOGGER.error("Solar exiting (not an error)");
				System.exit(-1);
			}
			EventTimer timer = PerformanceTestManager.getCurrentTimer();
			if (PerformanceTestManager.isTestToRun()) { // Performance testing 
				PerformanceTestManager.logStartupTime();
				timer.start("solarMainWindowCreate");
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("EclipseMainWindow: create(): creating new instance");
			}

			EFocusHandler.installFocusHandler();

			// User preferences are rebuilt before logon, as a remote instance when
			// com.obnedor.site.id is set.
			UserPreferences.clearInstance();
			remote_site = (System.getProperty("com.obnedor.site.id") != null);
			if (remote_site) {
				UserPreferences.createRemoteInstance();
			} else {
				UserPreferences.createInstance();
			}

			timer.start("solarLogin");
			mainWindow.logonUser(user_name, user_password, new_user);
			timer.end("solarLogin");
		}
		return mainWindow;
	}

	private static void setLookAndFeel() {
		EclipseUIDefaults.activateTheme();
	}

	public static boolean hasBeenInstantiated() {
		return mainWindow != null;
	}

	public static ImageIcon getDefaultIcon() {
		// Chosen once, from remote_site as create() set it.
		if (default_icon == null) {
			String name;

			if (remote_site) {
				name = "remote_logo.gif";
			} else {
				name = "logo.gif";
			}

			default_icon = ImageLoader.getImageIcon(name);
		}
		return default_icon;
	}

	public static Image getDefaultIconFX() throws ResourceException {
		if (default_icon_fx == null) {
			try {
				// Loaded once from the images folder beside EclipseWindowController; any failure
				// is rethrown as a ResourceException.
				InputStream icon = EclipseWindowController.class.getResourceAsStream("images/logo.gif");
				default_icon_fx = new Image(icon);
			} catch (Exception ex) {
				throw new ResourceException(
						"Unable to load default (FX) icon! - \"com/obnedor/images/logo.gif\"");
			}
		}

		return default_icon_fx;
	}

	public static SwingNode generateSwingNode(final JComponent c) {
		// The node is returned once executeSwingUI() has been given the work that sets its
		// content.
		final SwingNode node = new SwingNode();

		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				node.setContent(c);
				
				return null;
			}
		});

		return node;
	}

	public static CountDownLatch openUserPreferences() {
		// A failure returns a latch with count 0, so callers that await it continue at once.
		try {
			return SolarPreferencesDialog.openDialog();
		} catch (Exception e) {
			LOGGER.error("Unable to load User Preferences!", e);
			return new CountDownLatch(0);
		}
	}
}
