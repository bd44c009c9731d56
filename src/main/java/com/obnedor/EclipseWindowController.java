package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.editions.SolarEdition;
import com.obnedor.fx.ContentPaneFX;
import com.obnedor.fx.EclipseMainWindowBusyKeyManager;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseWindow;
import com.obnedor.maintenance.user.ChangePassword;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageListener;
import com.obnedor.messaging.fx.SingleMessageWindowDialog;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.system.SessionInformationService;
import com.obnedor.system.ThreadMonitorService;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.OpenWindowNotifier;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingNode;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.effect.Effect;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultDesktopManager;
import javax.swing.InputMap;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * EclipseWindowController opens, tracks and arranges the application's frames
 * and dialogs, and stores and restores their saved window locations.
 */
public class EclipseWindowController extends JDesktopPane implements EclipseFrameListener {
	
	/**
	 * Constructor
	 */
	private EclipseWindowController() {
		open_windows = new OpenWindowList();
		busyWindows = new HashMap<>();
		window_cascade = new Point(0, 0);
		setNewSize();
		setDesktopManager(new DefaultDesktopManager());
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.JComponent#processKeyBinding(javax.swing.KeyStroke, java.awt.event.KeyEvent, int, boolean)
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		
		boolean handled = super.processKeyBinding(ks, e, condition, pressed);
		
		// In internal mode, plain arrow keys bound to the desktop pane's
		// move/resize action are reported as not handled.
		if(EclipseMainWindowFX.getInstance().isInternalMode()) {
			// Only unmodified arrow key presses are checked. In internal mode the desktop pane's
			// move/resize action returns false so the key is reported as not handled.
			if(pressed
					&& (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP ||
					e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT)
					&& e.getModifiers() == 0) {
				InputMap imap = getInputMap(condition);
				ActionMap amap = getActionMap();
				
				KeyStroke[] keys = imap.allKeys();
				Object actionKey;
				Action action;
				for(int i = 0; i < keys.length; i++) {
					if(keys[i].equals(ks)) {
						actionKey = imap.get(ks);
						action = amap.get(actionKey);
						if(action.getClass().getName().equals("javax.swing.plaf.basic.BasicDesktopPaneUI$MoveResizeAction"))
							return false;
					}
				}
			}
		}
		
		return handled;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.Container#add(java.awt.Component, java.lang.Object)
	 */
	@Override
	public void add(Component comp, Object constraints) {
		super.add(comp, constraints);
		// Each added component takes its preferred size and is brought to the front.
		comp.setSize(comp.getPreferredSize());
		moveToFront(comp);
	}
	
	/**
	 * Control for whether a window is busy or not.
	 * 
	 * @param rootWindowNode
	 * @param busy
	 */
	public static synchronized void setWindowBusy(final Node rootWindowNode, final boolean busy) {
		instance.setWindowBusyImpl(null, rootWindowNode, busy);
	}
	
	/**
	 * Control for whether a window is busy or not.
	 * 
	 * @param rootScene
	 * @param rootWindowNode
	 * @param busy
	 */
	public static synchronized void setWindowBusy(final Scene rootScene, final Node rootWindowNode, final boolean busy) {
		instance.setWindowBusyImpl(rootScene, rootWindowNode, busy);
	}
	
	/**
	 * Control for whether a window is busy or not.
	 * 
	 * @param rootScene
	 * @param rootWindowNode
	 * @param busy
	 */
	private void setWindowBusyImpl(final Scene rootScene, final Node rootWindowNode, final boolean busy) {
		// All busy-state changes run on the FX thread. The count per node lets nested busy calls
		// stack up, and the window is restored only when the count returns to 0.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				BusyWindow busyWindow = null;
				if(busyWindows.containsKey(rootWindowNode)) {
					// A not-busy call for a node that was never busy is ignored, so a stray call
					// cannot reset its effect.
					busyWindow = busyWindows.get(rootWindowNode);
				} else if(!busy) {
					// setting a window to NOT busy that was never busy
					return null;
				}
				
				if(busyWindow == null) {
					busyWindow = new BusyWindow();
					// The node's effect before the blur is stored only when the first busy call
					// for that node arrives, and it is restored when the count reaches 0.
					busyWindow.setOriginalEffect(rootWindowNode.getEffect());
				}
				
				if(busy) {
					busyWindow.incrementBusy();
				} else {
					busyWindow.decrementBusy();
				}
				
				if(!busyWindow.isBusy()) {
					// not busy so remove our event filters and
					// restore original effects and window
					busyWindows.remove(rootWindowNode);
					
					rootWindowNode.setEffect(busyWindow.getOriginalEffect());
					rootWindowNode.removeEventFilter(MouseEvent.ANY, busyMouseFilter);
					rootWindowNode.removeEventFilter(javafx.scene.input.KeyEvent.ANY, busyKeyFilter);
					
					// restore the cursor
					if(rootScene != null) {
						rootScene.setCursor(Cursor.DEFAULT);
					} else {
						rootWindowNode.setCursor(Cursor.DEFAULT);
					}
					
				} else {
					// add us to the busy list and set all filters/cursor
					busyWindows.put(rootWindowNode, busyWindow);
					
					// add the blur
					rootWindowNode.setEffect(new GaussianBlur(3));
					
					// disable mouse and key events
					rootWindowNode.addEventFilter(MouseEvent.ANY, busyMouseFilter);
					rootWindowNode.addEventFilter(javafx.scene.input.KeyEvent.ANY, busyKeyFilter);
					
					// set to busy
					if(rootScene != null) {
						rootScene.setCursor(Cursor.WAIT);
					} else {
						rootWindowNode.setCursor(Cursor.WAIT);
					}
					
				}
				return null;
			}
		});
	}
	
	/**
	 * Opens the content as a non-modal frame. If a frame for the content is
	 * already open it is focused instead. The content is initialised first and
	 * the frame is then sized, positioned and shown on the Swing UI thread.
	 * 
	 * @param parent
	 *            Parent of ContentPane
	 * @param content
	 *            Container of the Window
	 * @param windowTitle
	 */
	private void createWindowImpl(final ContentPane parent, final Container content, final String windowTitle) {
		// Only ContentPane or EtermLoadable content is accepted. Every later cast to ContentPane
		// relies on this check.
		if((content instanceof ContentPane) == false && (content instanceof EtermLoadable) == false) {
			throw new IllegalArgumentException("Component must be an ContentPane");
		}
		
		// Handle the RemoteContentPane case
		if(content instanceof EtermLoadable) {
			((EtermLoadable)content).loadProgram();
			return;
		}
		
		// If the same content is already open, that window is focused and no second copy is
		// opened.
		if(findWindow((ContentPane)content)) {
			return;
		}
		
		//
		// 2 Stage Init
		//
		EclipseThreadResultsWorker<Boolean> initWindow = new EclipseThreadResultsWorker<Boolean>() {
			@Override
			public Boolean run() {
				try {
					final ContentPane cp = (ContentPane)content; // An Ewc
																	// can only
																	// be a
																	// ContentPane
																	// per the
																	// earlier
																	// exception
																	// check.
					
					if(!cp.shouldShowPane(parent)) {
						return false;
					}
					
					//
					// Handle pass through information if any
					//
					if(parent != null) {
						EclipsePassThroughMenuHandler handler = parent.getPassThroughMenuHandler();
						if(handler != null) {
							cp.setPassThroughMenuHandler(handler.pop());
						}
					}
					
					// Perform Initialization
					cp.initScreenSettings();
					if(cp.shouldInit()) {
						cp.initContent();
						cp.initUserDefined();
						cp.initCustomComponentListeners();
					}
					
					// a pane that closed itself during its setup gets no window
					return !cp.closed_in_setup;
				} catch(Throwable err) {
					LOGGER.error("Error during Ewc.Cwi stage of window initialization.", err);
					Runnable doRun = new Runnable() {
						@Override
						public void run() {
							JOptionPane.showMessageDialog(null, "Unexpected failure during the Ewc.Cwi\nstage of window initialization.", "Solar Window Open Error", JOptionPane.ERROR_MESSAGE);
						}
					};
					Thread thread = new Thread(doRun, "One-ShotError-Reporter");
					thread.setDaemon(true);
					thread.start();
					
					throw new Error("Window Open aborted due to an unexpected exception", err);
				}
			}
		};
		
		//
		// The stage after initContent is done
		//
		EclipseThreadWorker openWindow = new EclipseThreadWorker() {
			@Override
			public Void run() {
				final ContentPane cp = (ContentPane)content; // An Ewc can only
																// be a
																// ContentPane
																// per the
																// earlier
																// exception
																// check.
				
				try {
					WindowLocation location = new WindowLocation();
					
					String monitor_id = getWindowConstraintsAndMonitorID(cp.getClass(), location);
					Rectangle2D savedBounds = location.getBounds();
					Rectangle2D.Double boundsToUse = (Rectangle2D.Double)savedBounds.clone();
					
					EclipseFrame frame = createFrame(cp, parent, EclipseFrame.FRAME, false, false);
					
					//
					// No saved size: derive one from the content
					//
					if(boundsToUse.getWidth() < 1 && boundsToUse.getHeight() < 1) {
						boundsToUse.width = cp.getPrefWidth();
						boundsToUse.height = cp.getPrefHeight();
						
						// content hosting a JFXPanel gets a fixed 800x600,
						// anything else is packed
						boolean fx_found = false;
						for(Component comp : cp.getComponents()) {
							if(comp instanceof JFXPanel) {
								frame.setSize(((JFXPanel)comp).getSize());
								fx_found = true;
								break;
							}
						}
						
						// Content that holds a JFXPanel is forced to 800x600 and is not packed;
						// other content uses its packed size.
						if(fx_found) {
							frame.setSize(new Dimension(800, 600));
							boundsToUse.width = 800;
							boundsToUse.height = 600;
						} else {
							frame.pack();
							Dimension nSize = frame.getSize();
							boundsToUse.width = nSize.width;
							boundsToUse.height = nSize.height;
						}
					}
					
					enforceWindowLocationAndSizeStandards(boundsToUse, frame, monitor_id);
					
					// The maximized flag is ORed into the existing extended state, so the other
					// state bits are kept.
					if(location.isMaximized()) {
						Object real_frame = frame.getActualContainer();
						if(real_frame instanceof Frame) {
							((Frame)real_frame).setExtendedState(((Frame)real_frame).getExtendedState() | Frame.MAXIMIZED_BOTH);
						}
					}
					
					frame.setVisible(true);
					
					// toFront is queued after setVisible so that it runs once the frame has been
					// shown.
					EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
						@Override
						public Void run() {
							frame.toFront();
							return null;
						}
					});
				} finally {
					EclipseMainWindowFX.getInstance().setBusy(false, content);
				}
				
				return null;
			}
		};
		
		// Finds out the screen title for display
		String busyText = "";
		String title = "";
		
		if(content instanceof ContentPane) {
			try {
				title = ((ContentPane)content).getTitle();
			} catch(Exception ex) {
				LOGGER.warn("Error attempting to retrieve screen title!", ex);
				title = "";
			}
		}
		
		if((title == null || title.isEmpty()) && (windowTitle != null)) {
			title = windowTitle;
		}
		
		// The busy text names the screen when any title is known. windowTitle is used only when
		// the pane's own title is empty or null.
		if(!title.isEmpty()) {
			busyText = "Opening " + title + "...";
		} else {
			busyText = "Please Wait...";
		}
		
		//
		// Check for screen disabled setting
		//
		ContentPane contentPane = (ContentPane)content;
		// A disabled screen is refused before the main window is marked busy, so there is no busy
		// state to clear.
		if(SolarEdition.getInstance().isMainMenuItemDisabled(contentPane.getClass().getName())) {
			EclipseOptionPane.showErrorMessage("menuItemDisabled", parent, "Error: You don't have access to this screen.", "Access Error");
			return;
		}
		
		// Busy must be set before the initialisation runs. Every exit path below clears it again:
		// the pane declining, an exception, or the finally block in openWindow.
		EclipseMainWindowFX.getInstance().setBusy(true, content, busyText);
		
		try {
			// Perform the initialize.
			initWindow.runNowWithSwingUI();
			
			// no result: the setup failed
			if(Boolean.TRUE.equals(initWindow.getResult())) {
				// Initialisation succeeded, show the window
				EclipseThreadHelper.executeSwingUI(openWindow);
			} else {
				// The pane declined to be shown
				EclipseMainWindowFX.getInstance().setBusy(false, content);
			}
		} catch(Throwable err) {
			EclipseMainWindowFX.getInstance().setBusy(false, content);
			throw err;
		}
	}
	
	/**
	 * Shows the content as a dialog. Modal dialogs without an owner, or whose
	 * owner has a parent stage, are hosted in a JavaFX stage; all others are
	 * shown as Swing dialog frames.
	 * 
	 * @return Return Value from the ContentPane
	 */
	public String showDialogImpl(ContentPane owner, Component content, boolean modal, boolean useSavedSize, boolean fxListenFrameSizeChanges) {
		if((content instanceof ContentPane) == false && (content instanceof EtermLoadable) == false) {
			throw new IllegalArgumentException("Component must be an ContentPane");
		}
		
		// Handle the RemoteContentPane case
		if(content instanceof EtermLoadable) {
			((EtermLoadable)content).loadProgram();
			return "";
		}
		
		EclipseMainWindowFX mainWindow = EclipseMainWindowFX.getInstance();
		boolean mainWindowDialog = false;
		boolean busySet = false;
		boolean workerStarted = false;
		
		// A modal dialog with no owner is treated as a main-window dialog, and the main window
		// stays busy while it is open.
		if(owner == null && modal) {
			// no parent owner and is modal, this must be main window dialog
			mainWindowDialog = true;
			mainWindow.setBusy(true, content);
			
			busySet = true;
		}
		
		// Are we going to launch an FX Stage Dialog Type?
		boolean isFXStageDialog = (owner != null) && (owner.getParentStage() != null) && modal;
		
		// ContentPane for running methods
		final ContentPane cp = (ContentPane)content;
		
		try {
			if(cp.shouldShowPane(owner)) {
				if(owner != null) {
					EclipsePassThroughMenuHandler handler = owner.getPassThroughMenuHandler();
					if(handler != null) {
						cp.setPassThroughMenuHandler(handler.pop());
					}
				}
				cp.initScreenSettings();
				if(cp.shouldInit()) {
					// single stage initialisation here, unlike createWindow
					cp.initContent();
				}
				if(cp.closed_in_setup) {
					return (null);
				}
				
				if(mainWindowDialog || isFXStageDialog) {
					// we are going to do some JFX dialog stuff here
					EclipseFrame dialog = createFrame(cp, owner, EclipseFrame.DIALOG, modal, useSavedSize);
					
					// The Swing content and its menu bar are wrapped in one panel so they can be
					// embedded as a single SwingNode.
					final JPanel swingPanel = new JPanel(new BorderLayout());
					JMenuBar menus = dialog.getJMenuBar();
					if(menus != null && (menus.getMenuCount() > 0)) {
						swingPanel.add(menus, BorderLayout.NORTH);
					}
					swingPanel.add(cp, BorderLayout.CENTER);
					
					EclipseThreadResultsWorker<String> fxRun = new EclipseThreadResultsWorker<String>() {
						@Override
						protected String run() {
							try {
								BorderPane pane = new BorderPane() {
									@Override
									protected void layoutChildren() {
										// call the regular layout children
										super.layoutChildren();
										// repaint the embedded Swing panel
										// after layout
										swingPanel.repaint();
									}
								};
								
								WindowLocation location = new WindowLocation();
								String screen = getWindowConstraintsAndMonitorID(cp.getClass(), location);
								Rectangle2D bounds = location.getBounds();
								
								Point2D floc = new Point2D.Double(bounds.getX(), bounds.getY());
								double x = floc.getX();
								double y = floc.getY();
								
								SwingNode node = EclipseMainWindowFX.generateSwingNode(swingPanel);
								pane.setCenter(node);
								
								Scene scene = new Scene(pane);
								scene.addEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED, EclipseMainWindowBusyKeyManager.keyListener());
								
								final Stage stage = new Stage();
								stage.setScene(scene);
								stage.setTitle(cp.getTitle());
								stage.initModality(Modality.WINDOW_MODAL);
								stage.initStyle(StageStyle.UTILITY);
								
								// ONLY if useSavedSize
								if(useSavedSize) {
									// only apply a usable saved size
									if(bounds.getHeight() >= 1 && bounds.getWidth() >= 1) {
										pane.setPrefSize(bounds.getWidth(), bounds.getHeight());
									}
								} else {
									// size the stage like the swing frame and
									// center it on the parent stage
									Stage parent;
									if(mainWindow.isSplashScreenVisible()) {
										parent = mainWindow.getSplashScreenStage();
									} else {
										parent = mainWindow.getMainWindowStage();
									}
									stage.setWidth(dialog.getSize().getWidth());
									stage.setHeight(dialog.getSize().getHeight());
									
									x = Math.max(0, parent.getX() + ((parent.getWidth() - stage.getWidth()) / 2));
									y = Math.max(0, parent.getY() + ((parent.getHeight() - stage.getHeight()) / 2));
								}
								
								stage.setX(x);
								stage.setY(y);
								
								// Closing the stage is routed through the Swing dialog, and the
								// request is consumed. The stage is hidden only by the frameClosed
								// listener below.
								stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
									@Override
									public void handle(WindowEvent e) {
										EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
											@Override
											protected Void run() {
												dialog.closingFromStage();
												return null;
											}
										});
										// consume so Stage does not close,
										// rather the
										// dialog will send an event to close
										// the stage
										e.consume();
									}
								});
								
								if(isFXStageDialog) {
									// a JavaFX stage had issued the modal
									// dialog, it becomes the owner
									stage.initOwner(owner.getParentStage());
								} else {
									// While the splash screen is visible, the dialog is owned by
									// the splash stage. ChangePassword is the exception and is
									// always owned by the main window stage.
									boolean isModalToMain = true;
									if(mainWindow.isSplashScreenVisible()) {
										isModalToMain = false;
										// check for this current window being
										// the ChangePassword window
										if(cp instanceof ChangePassword) {
											isModalToMain = true;
										}
									}
									if(isModalToMain) {
										stage.initOwner(mainWindow.getMainWindowStage());
									} else {
										stage.initOwner(mainWindow.getSplashScreenStage());
									}
								}
								
								dialog.addEclipseFrameListener(new EclipseFrameListener() {
									@Override
									public void frameClosed(EclipseFrameEvent evt) {
										EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
											@Override
											protected Void run() {
												stage.hide();
												stage.setOnCloseRequest(null);
												stage.setScene(null);
												return null;
											}
										});
									}
									
									@Override
									public void frameOpened(EclipseFrameEvent evt) {
									}
									
									@Override
									public void frameIconified(EclipseFrameEvent evt) {
									}
									
									@Override
									public void frameDeiconified(EclipseFrameEvent evt) {
									}
									
									@Override
									public void frameDeactivated(EclipseFrameEvent evt) {
									}
									
									@Override
									public void frameClosing(EclipseFrameEvent evt) {
									}
									
									@Override
									public void frameActivated(EclipseFrameEvent evt) {
									}
								});
								
								// SPECIAL FX CASE:
								// if there was a title property change set it
								// here
								cp.addPropertyListener(new ContentPanePropertyListener() {
									@Override
									public void propertyChanged(ContentPane source, ContentPanePropertyListener.Property property, Object oldValue, Object newValue) {
										if(!(newValue instanceof String)) {
											// do nothing
											return;
										}
										
										final String title = (String)newValue;
										if(property == ContentPanePropertyListener.Property.TITLE) {
											EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
												@Override
												public Void run() {
													// FX title is set here
													stage.setTitle(title);
													return null;
												}
											});
										} // else ignore
									}
								});
								
								if(fxListenFrameSizeChanges) {
									dialog.addComponentListener(new ComponentAdapter() {
										@Override
										public void componentResized(ComponentEvent evt) {
											EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
												@Override
												public Void run() {
													// FX width and height is set
													// here
													stage.setWidth(dialog.getSize().getWidth());
													stage.setHeight(dialog.getSize().getHeight());
													return null;
												}
											});
										}
									});
								}
								
								cp.setParentStage(stage);
								dialog.openedFromStage();
								EclipseThreadHelper.repaintUntoClose(swingPanel, stage);
								
								// showAndWait blocks until the stage closes. The parent stage and
								// key filter are then released.
								stage.showAndWait();
								
								dialog.closedFromStage();
								
								cp.setParentStage(null);
								
								scene.removeEventFilter(javafx.scene.input.KeyEvent.KEY_PRESSED, EclipseMainWindowBusyKeyManager.keyListener());
							} finally {
								// set not busy, close event may have already
								// done this or not
								mainWindow.setBusy(false, cp);
							}
							return cp.getReturnValue();
						}
					};
					// Once the worker is started, the worker's finally block clears busy instead
					// of the outer finally block.
					workerStarted = true;
					EclipseThreadHelper.executeFXUI(fxRun);
					// wait on this thread for result to be assigned, but FX
					// thread will run
					return fxRun.getResult();
					
				} else {
					EclipseFrame dialog = createFrame(cp, owner, EclipseFrame.DIALOG, modal, useSavedSize);
					
					if(useSavedSize) {
						WindowLocation location = new WindowLocation();
						
						String screen = getWindowConstraintsAndMonitorID(cp.getClass(), location);
						Rectangle2D boundsToUse = location.getBounds();
						
						Point2D floc = new Point2D.Double(boundsToUse.getX(), boundsToUse.getY());
						double x = floc.getX();
						double y = floc.getY();
						
						// Saved bounds are applied only when both dimensions are positive;
						// otherwise the packed size and default location stay.
						if(boundsToUse.getHeight() > 0 && boundsToUse.getWidth() > 0) {
							enforceWindowLocationAndSizeStandards(boundsToUse, dialog, screen);
						}
					} else {
						if(owner != null) {
							EclipseFrame parent = owner.getParentFrame();
							double x, y;
							if(parent != null) {
								Point p_loc = parent.getLocation();
								Dimension p_size = parent.getSize();
								Dimension d_size = dialog.getSize();
								
								// Centres the dialog over its owner's frame, clamped at 0.
								// Example: a 1000-wide parent at x = 100 with a 400-wide dialog
								// gives x = 400.
								x = Math.max(0, p_loc.x + ((p_size.width - d_size.width) / 2));
								y = Math.max(0, p_loc.y + ((p_size.height - d_size.height) / 2));
							} else {
								// the owner's window has already been closed,
								// center on the screen instead
								LOGGER.error("Call made to EclipseWindowController.showDialog()" +
										"after the parent was closed.", new Exception());
								Dimension p_size = Toolkit.getDefaultToolkit().getScreenSize();
								Dimension d_size = dialog.getSize();
								x = Math.max(0, (p_size.width - d_size.width) / 2);
								y = Math.max(0, (p_size.height - d_size.height) / 2);
							}
							dialog.setLocation((int)x, (int)y);
						} else {
							Dimension p_size = Toolkit.getDefaultToolkit().getScreenSize();
							Dimension d_size = dialog.getSize();
							double x = Math.max(0, (p_size.width - d_size.width) / 2);
							double y = Math.max(0, (p_size.height - d_size.height) / 2);
							dialog.setLocation((int)x, (int)y);
						}
					}
					
					// Show dialog
					dialog.setVisible(true);
					
					// Return value
					return (cp.getReturnValue());
				}
			} else {
				return (null);
			}
		} finally {
			// Busy is cleared here only when it was set and no FX worker took over responsibility
			// for clearing it.
			if(busySet && !workerStarted) {
				mainWindow.setBusy(false, cp);
			}
		}
	}
	
	public String showDialogImpl(EclipseWindow owner, ContentPaneFX cp, boolean modal, boolean useSavedSize) {
		if(!(cp instanceof ContentPaneFX)) {
			throw new IllegalArgumentException("Component must be an ContentPaneFX");
		}
		
		boolean mainWindowDialog = false;
		
		if(owner == null && modal) {
			// no parent owner and is modal, this must be main window dialog
			mainWindowDialog = true;
			EclipseMainWindowFX.getInstance().setBusy(true, cp);
		}
		
		EclipseMainWindowFX mainWindow = EclipseMainWindowFX.getInstance();
		
		try {
			if(cp.shouldShowPane(owner)) {
				// we are going to do some JFX dialog stuff here
				cp.initScreenSettings();
				
				Scene scene = new Scene(cp);
				scene.getStylesheets().add(EclipseUIDefaults.CSS);
				
				final Stage stage = new Stage();
				stage.setScene(scene);
				stage.setTitle(cp.getTitle());
				cp.registerStage(stage);
				
				if(cp.shouldInit()) {
					cp.initContent();
				}
				
				if((owner != null) && (owner.getStage() != null)) {
					// a JavaFX stage had issued the dialog, it becomes the
					// owner
					stage.initOwner(owner.getStage());
				} else if(mainWindow.isSplashScreenVisible()) {
					// the splash screen becomes the owner
					stage.initOwner(mainWindow.getSplashScreenStage());
				} else {
					// the main window becomes the owner
					stage.initOwner(EclipseMainWindowFX.getInstance().getMainWindowStage());
				}
				
				if(modal) {
					// a modal dialog
					stage.initModality(Modality.WINDOW_MODAL);
					stage.initStyle(StageStyle.UTILITY);
				}
				
				WindowLocation location = new WindowLocation();
				getWindowConstraintsAndMonitorID(cp.getClass(), location);
				Rectangle2D bounds = location.getBounds();
				double x = bounds.getX();
				double y = bounds.getY();
				
				if(useSavedSize) {
					// use a usable saved size, else size to the scene
					if(bounds.getWidth() >= 1 && bounds.getHeight() >= 1) {
						cp.setPrefSize(bounds.getWidth(), bounds.getHeight());
					} else {
						cp.setPrefSize(Double.NaN, Double.NaN);
						stage.sizeToScene();
					}
				} else {
					// center the stage on the parent stage
					Stage parent;
					if(mainWindow.isSplashScreenVisible()) {
						parent = mainWindow.getSplashScreenStage();
					} else {
						parent = mainWindow.getMainWindowStage();
					}
					
					cp.setPrefSize(Double.NaN, Double.NaN);
					stage.sizeToScene();
					
					x = Math.max(0, parent.getX() + ((parent.getWidth() - stage.getWidth()) / 2));
					y = Math.max(0, parent.getY() + ((parent.getHeight() - stage.getHeight()) / 2));
				}
				
				stage.setX(x);
				stage.setY(y);
				
				stage.showAndWait();
				
				// return value
				return cp.getReturnValue();
			} else {
				return (null);
			}
		} finally {
			// Only a main-window dialog set busy, so only that case clears it.
			if(mainWindowDialog) {
				mainWindow.setBusy(false, cp);
			}
		}
	}
	
	/**
	 * Creates the new frame.
	 *
	 * @param content the content
	 * @param type the type
	 * @return the eclipse frame
	 */
	private EclipseFrame createFrame(final ContentPane content, final ContentPane parent, final int type, final boolean modal, final boolean forceFrameSizeSave) {
		EclipseThreadResultsWorker<EclipseFrame> doRun = new EclipseThreadResultsWorker<EclipseFrame>() {
			@Override
			protected EclipseFrame run() {
				EclipseFrame frame = null;
				frame = new EclipseFrame(parent, content, type, false, modal, forceFrameSizeSave);
				frame.addEclipseFrameListener(EclipseWindowController.this);
				frame.addEclipseFrameListener(openWindowNotifier);
				frame.pack();
				return frame;
			}
		};
		
		EclipseThreadHelper.executeSwingUI(doRun);
		return doRun.getResult();
	}
	
	/**
	 * Attempts to find a window in the list of open windows.
	 * 
	 * @param content key for the window to find
	 * @return boolean if the window key was found or not
	 */
	public boolean findWindow(final ContentPane content) {
		boolean windowFound = false;
		try {
			EclipseFrame[] frames = open_windows.getOpenWindows();
			EclipseFrame frame;
			
			for(int i = 0; i < frames.length; i++) {
				frame = frames[i];
				if((frame.isDisposed() == false)) {
					if(frame.contentEquals(content)) {
						frame.getFocus();
						windowFound = true;
						break;
					}
				}
			}
		} catch(Throwable err) {
			LOGGER.error("Error tagging window for open", new Error("Error assigning focus to open window", err));
		}
		return windowFound;
	}
	
	/**
	 * Does the actual work of finding the eclipse frame and bringing
	 * it to the front of the window stack
	 * 
	 * @param frame
	 *            the frame to attempt bringing to the front of the
	 *            window list
	 */
	public void findAndBringFrameToFront(final EclipseFrame frame) {
		final EclipseFrame[] frames = getOpenWindows();
		
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				for(int i = 0; i < frames.length; i++) {
					if(frames[i] == frame) {
						frames[i].toFront();
						return null;
					}
				}
				return null;
			}
		});
	}
	
	/**
	 * Does the actual work of finding an eclipse frame and bringing it
	 * to the front of the window stack
	 * 
	 * @param title
	 *            the name/title of the window to locate and bring to the front
	 *            of the window stack
	 */
	public void findAndBringFrameToFront(final String title) {
		final EclipseFrame[] frames = getOpenWindows();
		
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				for(int i = 0; i < frames.length; i++) {
					if(frames[i].getTitle().equals(title)) {
						frames[i].toFront();
						return null;
					}
				}
				return null;
			}
		});
	}
	
	/**
	 * Gets the window size.
	 * 
	 * @param content_class
	 *            the content_class
	 * @return the window size
	 */
	public Dimension getWindowSize(Class content_class) {
		final int default_x = 0;
		final int default_y = 0;
		
		Dimension size = new Dimension();
		Properties properties = ClientResources.getExternalProps();
		
		String prefix = content_class.getName();
		
		boolean isMaximized = (properties.getProperty(prefix + "_maximized", "0").equals("1"));
		int x = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_x", "")));
		int y = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_y", "")));
		int width = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_width", "")));
		int height = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_height", "")));
		
		int max_width = 0;
		int max_height = 0;
		
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		max_width = screen.width;
		max_height = screen.height;
		
		// An x or y beyond the screen goes back to 0, so the size trimming below never produces a
		// negative extent.
		if(x > max_width) {
			x = default_x;
		}
		
		if(y > max_height) {
			y = default_y;
		}
		
		// Width is trimmed so the window ends at the screen edge. Example: on a 1920-wide screen,
		// x = 1500 and width = 600 give width = 420.
		if((x + width) > max_width) {
			width = max_width - x;
		}
		
		if((y + height) > max_height) {
			height = max_height - y;
		}
		
		// A maximized window reports WINDOW_MAXIMIZED_FLAG (-1) as its height instead of a real
		// size.
		size.setSize(width, isMaximized ? WINDOW_MAXIMIZED_FLAG : height);
		
		return (size);
	}
	
	/**
	 * Get the Window constraints for the input class and return the monitor id
	 * 
	 * @param content_class
	 *            Class to retrieve the constraints and monitor id's for
	 * @param outLocation
	 *            the 'out' parameter used to return the details of the
	 *            WindowLocation.
	 * @return the monitor id for the input class
	 */
	private String getWindowConstraintsAndMonitorID(Class content_class, WindowLocation outLocation) {
		Properties properties = ClientResources.getExternalProps();
		
		final String prefix = content_class.getName();
		
		final boolean isMaximized = (properties.getProperty(prefix + "_maximized", "0").equals("1"));
		
		int x = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_x", "")));
		int y = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_y", "")));
		int width = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_width", "")));
		int height = Math.max(0, Tools.uniInt(properties.getProperty(prefix + "_height", "")));
		
		String monitor_id = properties.getProperty(prefix + "_monitor", "");
		
		EclipseDisplayController.ScreenDescription screen = EclipseDisplayController.getScreenDescriptionFor(monitor_id);
		Rectangle2D logicalBounds = screen.getLogicalBounds();
		
		int maxWidth = (int)logicalBounds.getWidth();
		int maxHeight = (int)logicalBounds.getHeight();
		
		// If the width or height of the window exceed what is available shrink
		// to the maximum possible size.
		width = Math.min(width, maxWidth);
		height = Math.min(height, maxHeight);
		
		// Make sure x would not cause the window to extend past the width of
		// the
		// screen.
		x = Math.min(x, maxWidth - width);
		
		// Make sure the y would not cause the window to extend past the bottom
		// of the screen.
		y = Math.min(y, maxHeight - height);
		
		// Keep x and y from going negative.
		x = Math.max(x, 0);
		y = Math.max(y, 0);
		
		
		// Now make sure the window is not off the screen.
		if(width <= 5) {
			double maxRight = maxWidth * 0.90; // 90% of the screen width
			x = (int)Math.min(x, maxRight);
		}
		if(height <= 5) {
			double maxDown = maxHeight * 0.90; // 90% of screen height
			y = (int)Math.min(y, maxDown);
		}
		
		outLocation.setBounds(new Rectangle2D.Double(x, y, width, height));
		outLocation.setMaximized(isMaximized);
		
		return monitor_id;
	}
	
	/**
	 * Gets the location.
	 * 
	 * @param content_class
	 *            the content_class
	 * @return the saved x, y, width, height, maximized flag and monitor id
	 */
	public String[] getLocation(Class content_class) {
		Properties properties = ClientResources.getExternalProps();
		
		String prefix = content_class.getName();
		String[] props = new String[6];
		
		props[0] = properties.getProperty(prefix + "_x", "");
		props[1] = properties.getProperty(prefix + "_y", "");
		props[2] = properties.getProperty(prefix + "_width", "");
		props[3] = properties.getProperty(prefix + "_height", "");
		props[4] = properties.getProperty(prefix + "_maximized", "0");
		props[5] = properties.getProperty(prefix + "_monitor", "");
		
		return props;
	}
	
	/**
	 * Gets the window position string suitable for display in the Window
	 * Location Dialog
	 * 
	 * @param content
	 *            : The Window to find the formatted String for
	 * @return formatted String for use in the Window Location Dialog
	 */
	public String getWindowPositionString(ContentPane content) {
		if(content == null) {
			// nothing to describe
			return "null";
		}
		
		Container parent = content.getParent();
		
		// walk up to the enclosing Window
		while( !(parent instanceof Window)) {
			parent = parent.getParent();
		}
		
		return getWindowPositionString(content.getClass(), parent);
	}
	
	/**
	 * Gets the window position string suitable for display in the Window
	 * Location Dialog
	 * 
	 * @param final_content_class
	 *            the class the window represents
	 * @param container
	 *            the container
	 * @return the window position string
	 */
	public String getWindowPositionString(Class<?> final_content_class, Object container) {
		String[] state = getWindowPositionState(final_content_class, container);
		
		StringBuilder ret = new StringBuilder();
		
		ret.append(state[0]).append(" - ");
		if(state[1].equals("1")) {
			ret.append("Maximized");
		} else {
			ret.append("at: ");
			ret.append(state[2]).append("x").append(state[3]);
			ret.append(", size: ");
			ret.append(state[4]).append("x").append(state[5]);
		}
		
		return ret.toString();
	}
	
	/**
	 * Gets the window position state for the given container.
	 * 
	 * @param final_content_class
	 *            the class the window represents
	 * @param container
	 *            the container which may be a Component, an EclipseWindow or
	 *            a Stage.
	 * @return the window position state as an array: index 0 = monitor id the
	 *         window is on, index 1 = "1" if maximized else "0"; when not
	 *         maximized, indexes 2 and 3 = x and y position normalized to the
	 *         monitor, indexes 4 and 5 = width and height of the window
	 */
	protected String[] getWindowPositionState(Class<?> final_content_class, Object container) {
		boolean isMainWindow;
		boolean isMaximized = false;
		
		// Any class whose name contains the main window class name is treated as the main window.
		if(final_content_class.getName().contains(EclipseMainWindowFX.class.getName())) {
			isMainWindow = true;
		} else {
			isMainWindow = false;
		}
		
		if(isMainWindow) {
			isMaximized = EclipseMainWindowFX.getInstance().isMaximized();
		} else {
			if(container instanceof Frame) {
				isMaximized = ((((Frame)container).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
			} else if(container instanceof EclipseWindow) {
				// a non-main window that's not a Swing Frame
				isMaximized = ((EclipseWindow)container).getStage().isMaximized();
			} else if(container instanceof javafx.stage.Stage) {
				isMaximized = ((javafx.stage.Stage)container).isMaximized();
			}
		}
		
		// this can error when acquiring a null screen...
		EclipseDisplayController.ScreenDescription screen = null;
		String monitor_id = "";
		try {
			screen = EclipseDisplayController.getScreenDescriptionForComponent(container);
			monitor_id = screen.screenName;
		} catch(Exception ex) {
			LOGGER.error("Error when attempting to retrieve Graphics Device! Setting monitor to blank.", ex);
			screen = null;
			monitor_id = "";
		}
		
		double x, y, width, height;
		String[] properties = new String[6];
		
		// A maximized main window reports its last restored bounds, which are kept by the main
		// window.
		if(isMainWindow && isMaximized) {
			x = EclipseMainWindowFX.getInstance().getOldPosX();
			y = EclipseMainWindowFX.getInstance().getOldPosY();
			width = EclipseMainWindowFX.getInstance().getOldWidth();
			height = EclipseMainWindowFX.getInstance().getOldHeight();
		} else {
			if(container instanceof Component) {
				x = ((Component)container).getX();
				y = ((Component)container).getY();
				width = ((Component)container).getWidth();
				height = ((Component)container).getHeight();
			} else if(container instanceof EclipseWindow) {
				x = ((EclipseWindow)container).getStage().getX();
				y = ((EclipseWindow)container).getStage().getY();
				width = ((EclipseWindow)container).getStage().getWidth();
				height = ((EclipseWindow)container).getStage().getHeight();
			} else if(container instanceof javafx.stage.Stage) {
				x = ((javafx.stage.Stage)container).getX();
				y = ((javafx.stage.Stage)container).getY();
				width = ((javafx.stage.Stage)container).getWidth();
				height = ((javafx.stage.Stage)container).getHeight();
			} else {
				throw new IllegalArgumentException("Invalid Container! Cannot Save Window Size/Location.");
			}
		}
		
		Point2D point = EclipseDisplayController.translateCoordinatesToMonitor(x, y, screen);
		
		// the monitor information goes first
		properties[0] = monitor_id;
		// Position and size are filled in only when the window is not maximized; otherwise indexes
		// 2 to 5 stay null.
		if(!isMaximized) {
			properties[1] = "0";
			properties[2] = new StringBuilder().append(point.getX()).toString();
			properties[3] = new StringBuilder().append(point.getY()).toString();
			properties[4] = new StringBuilder().append(width).toString();
			properties[5] = new StringBuilder().append(height).toString();
		} else {
			// the position and size are left unset while maximized
			properties[1] = "1";
		}
		
		return properties;
	}
	
	/**
	 * Writes the window locations.
	 * 
	 * @param final_content_class
	 *            the class the window represents
	 * @param container
	 *            the container
	 * @param update_sizes
	 *            the update_sizes
	 * @param update_locations
	 *            the update_locations
	 * @return a latch released once the location has been written
	 */
	public CountDownLatch writeLocation(final Class<?> final_content_class, final Object container, boolean update_sizes, boolean update_locations) {
		// The latch is released in finally, so a caller waiting on it is freed even if writing
		// fails.
		final CountDownLatch latch = new CountDownLatch(1);
		
		new EclipseThreadWorker() {
			@Override
			public Void run() {
				try {
					Class<?> content_class;
					
					if(final_content_class.getName().contains(EclipseMainWindowFX.class.getName())) {
						content_class = EclipseMainWindowFX.class;
					} else {
						content_class = final_content_class;
					}
					
					Properties properties = ClientResources.getExternalProps();
					
					// sets the monitor id, and generates the position String[]
					// for the window which manages any maximized state, reverting to
					// restore settings, and normalizing the x,y coordinates to the
					// monitor id they are on
					String[] state = getWindowPositionState(final_content_class, container);
					
					// handle the properties' store
					String prefix = content_class.getName();
					
					properties.setProperty(prefix + "_monitor", state[0]);
					properties.setProperty(prefix + "_maximized", state[1]);
					// The maximized state never overwrites the saved restore position and size.
					if(state[1].equals("0")) { // only write if
												// non-maximized
						properties.setProperty(prefix + "_x", state[2]);
						properties.setProperty(prefix + "_y", state[3]);
						properties.setProperty(prefix + "_width", state[4]);
						properties.setProperty(prefix + "_height", state[5]);
					}
					
					try {
						ClientResources.storeResources();
					} catch(Exception e) {
						LOGGER.error("Could not store the client resources while attempting to write the window locations.", e);
					}
				} finally {
					latch.countDown();
				}
				return null;
			}
		}.runLaterWithoutUI();
		
		return latch;
	}
	
	/**
	 * Select next window.
	 */
	public void selectNextWindow() {
		open_windows.selectNextWindow();
	}
	
	/**
	 * Select previous window.
	 */
	public void selectPreviousWindow() {
		open_windows.selectPreviousWindow();
	}
	
	/**
	 *
	 * Sets the new size.
	 */
	private void setNewSize() {
		setSize(new Dimension(800, 0));
		setPreferredSize(new Dimension(800, 0));
	}
	
	/**
	 * Cascade all.
	 */
	public void cascadeAll() {
		// The cascade restarts from the origin on every cascadeAll; cascade() then pushes it below
		// the main window.
		window_cascade.x = 0;
		window_cascade.y = 0;
		
		EclipseFrame[] frames = open_windows.getOpenWindows();
		EclipseFrame frame;
		
		for(int i = 0; i < frames.length; i++) {
			try {
				frame = frames[i];
				cascade(frame);
			} catch(Throwable err) {
				LOGGER.error("Error attempting to cascade frame " + frames[i], err);
			}
		}
	}
	
	/**
	 * Cascade.
	 */
	private synchronized void cascade(EclipseFrame frame) {
		Point start = new Point(0, 0);
		Dimension target = frame.getSize();
		Dimension limits = null;
		
		EclipseMainWindowFX emw = EclipseMainWindowFX.getInstance();
		
		limits = Toolkit.getDefaultToolkit().getScreenSize();
		
		start.y = (int)(emw.getHeight() + emw.getY());
		start.x = (int)emw.getX();
		
		// Each cascade axis wraps to 0 once the next frame would run past the screen edge, and is
		// then clamped to the start point below.
		if(window_cascade.x + target.width > limits.width) {
			window_cascade.x = 0;
		}
		
		if(window_cascade.y + target.height > limits.height) {
			window_cascade.y = 0;
		}
		
		// The cascade never starts above the bottom of the main window or left of its x position.
		window_cascade.y = Math.max(window_cascade.y, start.y);
		window_cascade.x = Math.max(window_cascade.x, start.x);
		
		frame.setLocation(window_cascade);
		frame.toFront();
		
		// Each later frame sits 30 pixels right of and below the previous one. The offset carries
		// over between calls until cascadeAll resets it.
		window_cascade.x += 30;
		window_cascade.y += 30;
	}
	
	/**
	 * Tile all.
	 */
	public void tileAll() {
		Point start = new Point(0, 0);
		Dimension limits = null;
		
		EclipseMainWindowFX emw = EclipseMainWindowFX.getInstance();
		
		limits = Toolkit.getDefaultToolkit().getScreenSize();
		limits.height = (limits.height - (int)(emw.getHeight() + emw.getY()));
		limits.width = (limits.width - (int)emw.getX());
		
		start.y = (int)(emw.getHeight() + emw.getY());
		start.x = (int)emw.getX();
		
		// Only four fifths of the height left below the main window is shared among the tiled
		// rows.
		limits.height = (limits.height * 4) / 5; // use 4/5 of the remaining
													// height
		
		EclipseFrame[] frames = open_windows.getOpenWindows();
		int count = frames.length;
		
		// With no frames the method stops here, because rows would be 0 and the divisions below
		// would then divide by zero.
		if(count < 1) {
			return;
		}
		
		double root = Math.sqrt(count);
		int rows = (int)root;
		// rows is floor(sqrt(count)) and cols is count / rows, so rows * cols never exceeds count
		// and the remainder becomes spares. Example with 7 frames: rows = 2, cols = 3, spares = 1.
		int cols = count / rows;
		int spares = count - (cols * rows);
		
		int col_width = limits.width / cols;
		int row_height = limits.height / rows;
		// low_height splits the same height into rows + 1 bands, so a spare column with one extra
		// frame still fits.
		int low_height = limits.height / (rows + 1);
		
		int x = (int)start.getX();
		int y = (int)start.getY();
		
		int this_row = rows;
		// this_row counts the frames left to place in the current column.
		int j;
		// Columns past norm_cols take one extra frame each at low_height. With 7 frames, the first
		// 2 columns hold 2 frames each at row_height and the last column holds 3 at low_height,
		// which places all 7.
		int norm_cols = cols - spares;
		
		for(j = 0; j < count; j++) {
			EclipseFrame frame = frames[j];
			
			if(!frame.isDisposed()) {
				try {
					frame.setLocation(x, y);
					frame.setSize(col_width, row_height);
					frame.toFront();
					
					y += row_height;
					
					// When this column's row budget runs out, the next frame starts a new column
					// back at the top.
					if(--this_row == 0) // start next row?
					{
						y = start.y;
						x += col_width;
						
						if(--norm_cols <= 0) // if we need spares then use
												// different height
						{
							this_row = rows + 1;
							row_height = low_height;
						} else {
							this_row = rows;
						}
					}
				} catch(Throwable err) {
					LOGGER.error("Error tiling frame " + frame, err);
				}
			}
		}
	}
	
	/**
	 * Minimize all.
	 */
	public void minimizeAll() {
		// the getOpenWindows method returns copy thus concurrent modification
		// is allowed
		EclipseFrame[] frames = open_windows.getOpenWindows();
		
		for(EclipseFrame frame : frames) {
			if(!frame.isDisposed() && !frame.isDialog()) {
				JFrame f = (JFrame)frame.getActualContainer();
				
				f.setState(Frame.ICONIFIED);
			}
		}
	}
	
	/**
	 * Gets the open window count.
	 * 
	 * @return the open window count
	 */
	public int getOpenWindowCount() {
		return open_windows.size();
	}
	
	public int getOpenOrderWindowCount() {
		int count = 0;
		
		EclipseFrame[] frames = getOpenWindows();
		
		for(EclipseFrame frame : frames) {
			ContentPane pane = frame.getContentPane();
			if(pane instanceof OrderEntry) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Gets the open windows.
	 * 
	 * @return the open windows
	 */
	public EclipseFrame[] getOpenWindows() {
		return (open_windows.getOpenWindows());
	}
	
	/**
	 * Determines whether no windows are open.
	 * 
	 * @return boolean true if no windows are open
	 */
	public boolean confirmNoOpenWindows() {
		int open_ct = getOpenWindowCount();
		
		return (open_ct <= 0);
	}
	
	/**
	 * Checks whether every open window allows auto-close.
	 * 
	 * @return false if all open windows allow auto-close, true otherwise
	 */
	public boolean closeAllWindows() {
		EclipseFrame[] frames = getOpenWindows();
		boolean autoCloseAllowed = true;
		
		// check for windows that don't allow auto-close
		for(int i = 0; i < frames.length; i++) {
			// Returns true as soon as any open window refuses auto-close.
			if(!frames[i].getContentPane().isAutoCloseAllowed()) {
				autoCloseAllowed = false;
				break;
			}
		}
		
		return !autoCloseAllowed;
	}
	
	@Override
	public final void frameClosed(EclipseFrameEvent e) {
		EclipseFrame src = e.getSourceFrame();
		EclipseMainWindowFX emw = EclipseMainWindowFX.getInstance();
		
		open_windows.frameClosed(src);
		
		ContentPane contentPane = src.getContentPane();
		
		src.removeEclipseFrameListener(this);
		src.removeEclipseFrameListener(openWindowNotifier);
		
		// closing single message window dialogs skip the refresh below
		if(contentPane != null) {
			// Closing a SingleMessageWindowDialog skips focusing or refreshing the other windows.
			if(contentPane instanceof SingleMessageWindowDialog) {
				return;
			}
		}
		
		EclipseFrame[] frames = open_windows.getOpenWindows();
		
		if(frames.length > 0) {
			if(!src.isModal()) {
				// After a non-modal close, only the first live window with a pane is refreshed and
				// focused, and only when this preference is set.
				if(UserPreferences.getBooleanField(UserPreferences.WINDOWING_BEHAVIOR)) {
					for(final EclipseFrame frame : frames) {
						if(frame != null && !frame.isDisposed()) {
							ContentPane pane = frame.getContentPane();
							if(pane != null) {
								pane.refreshCustomizableComponents();
								frame.getFocus();
								break;
							}
						}
					}
				}
			} else {
				if(src.getParent() != null) {
					src.getParent().refreshCustomizableComponents();
				}
			}
		} else {
			// When no windows remain, focus goes back to the main window.
			emw.toFront();
			emw.requestFocus();
		}
	}
	
	/**
	 * Logon user.
	 * @param listener MessageListener
	 */
	public void logonUser(MessageListener listener) {
		UIManager.getDefaults().putDefaults(EclipseUIDefaults.getInstance().getDefaults());
		
		// Start the Message Dispatcher
		EclipseMainWindowFX.getInstance().getSplashWindow().setSplashLabel("Starting Message Dispatcher...", "");
		
		MessageDispatcher.startListening();
		initMessageDispatcher(listener);
		
		// Initialise the cache manager.
		CacheManager.getInstance();

		ThreadMonitorService.initiate();
		
		SessionInformationService.initiate();
	}

	/**
	 * Inits the message dispatcher.
	 * @param listener MessageListener
	 */
	protected void initMessageDispatcher(final MessageListener listener) {
		
		ApplicationThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				String types[] = new String[] { "IMAGE_ATTACH", "MESSAGE_SOURCE", "OE_VIEWS_UPDATE" };
				MessageDispatcher.addMessageListener(types, listener);
			}
		});
	}
	
	/**
	 * Logoff user; does nothing.
	 */
	public void logoffUser() {
	}
	
	
	// ------------------------------------// --
	// implements FrameListener
	// -----------------------------------// --
	@Override
	public final void frameActivated(EclipseFrameEvent e) {
		EclipseFrame frame = e.getSourceFrame();
		// Activating a window moves it to the front, so the list stays ordered from most recently
		// active.
		open_windows.insertElementAtFront(frame);
	}
	
	
	@Override
	public void frameDeactivated(EclipseFrameEvent e) {
	}
	
	
	@Override
	public void frameDeiconified(EclipseFrameEvent e) {
	}
	
	
	@Override
	public void frameIconified(EclipseFrameEvent e) {
	}
	
	
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		EclipseFrame frame = e.getSourceFrame();
		
		if(frame != null) {
			ContentPane contentPane = frame.getContentPane();
			
			if(contentPane != null) {
				EclipseMainMenuManager menuManager = EclipseMainWindowFX.getInstance().getMenuManager();
				
				if(menuManager != null) {
					menuManager.checkForWindowInRecent(contentPane);
				}
			}
		}
	}
	
	
	@Override
	public void frameClosing(EclipseFrameEvent e) {
	}
	
	/**
	 * Enforce window location and size standards.
	 *
	 * @param savedBounds the saved bounds
	 * @param frame the frame
	 * @param monitor_id the monitor_id
	 */
	protected void enforceWindowLocationAndSizeStandards(Rectangle2D savedBounds, EclipseFrame frame, String monitor_id) {
		EclipseDisplayController.ScreenDescription screen = EclipseDisplayController.getScreenDescriptionFor(monitor_id);
		
		double savedWidth = (int)savedBounds.getWidth();
		double savedHeight = (int)savedBounds.getHeight();
		
		// Width and height are truncated to whole pixels before and after being capped to the
		// logical screen size.
		double widthToUse = (int)Math.min(savedWidth, screen.logicalWidth);
		double heightToUse = (int)Math.min(savedHeight, screen.logicalHeight);
		
		Point2D.Double newLoc = new Point2D.Double(savedBounds.getX(), savedBounds.getY());
		double right_x = widthToUse + savedBounds.getX();
		double bottom_y = heightToUse + savedBounds.getY();
		
		// diff_x is how far the right edge overshoots the monitor. The window slides left by that
		// much but never past 0. The y axis is handled the same way.
		double diff_x = (right_x - screen.logicalWidth);
		double diff_y = (bottom_y - screen.logicalHeight);
		
		if(diff_x > 0) {
			newLoc.x = newLoc.x - diff_x;
			// don't let the window go off the screen.
			if(newLoc.x < 0)
				newLoc.x = 0;
		}
		
		if(diff_y > 0) {
			newLoc.y = newLoc.y - diff_y;
			if(newLoc.y < 0)
				newLoc.y = 0;
		}
		// The position is worked out in monitor-relative coordinates and turned back into desktop
		// coordinates only when it is applied.
		frame.setLocation(EclipseDisplayController.translateCoordinatesFromMonitor(newLoc, screen));
		
		frame.setSize(new Dimension((int)widthToUse, (int)heightToUse));
		
		Dimension finalSize = frame.getSize();
		
		// If setSize left the frame at 1 pixel or less in either dimension, it falls back to its
		// packed preferred size.
		if(finalSize.getWidth() > 1 && finalSize.getHeight() > 1) {
			// NOP
		} else {
			try {
				frame.pack();
			} catch(Throwable err) {
				LOGGER.error("Error-B while evaluating window dimensions", err);
			}
		}
	}
	
	/**
	 * Opens a new window from the ContentPane
	 *
	 * @param parent Parent ContentPane
	 * @param c Container
	 */
	public static void createWindow(ContentPane parent, Container c) {
		instance.createWindowImpl(parent, c, "");
	}
	
	/**
	 * Opens a new window from the ContentPane
	 *
	 * @param parent Parent ContentPane
	 * @param c Container
	 * @param windowTitle Window Title
	 */
	public static void createWindow(ContentPane parent, Container c, String windowTitle) {
		instance.createWindowImpl(parent, c, windowTitle);
	}
	
	/**
	 * Shows the specified dialog for the particular owner.
	 *
	 * @param owner Owner ContentPane
	 * @param dialog Dialog component
	 * @param modal the modal
	 * @return Return Value from the ContentPane
	 */
	public static String showDialog(ContentPane owner, Component dialog, boolean modal) {
		return (showDialog(owner, dialog, modal, false));
	}
	
	/**
	 * Shows the specified dialog for the particular owner.
	 *
	 * @param owner the owner
	 * @param dialog the dialog
	 * @param modal the modal
	 * @param useSavedSize the use saved size
	 * @return the string
	 */
	public static String showDialog(ContentPane owner, Component dialog, boolean modal, boolean useSavedSize) {
		return (showDialog(owner, dialog, modal, useSavedSize, false));
	}

	/**
	 * Shows the specified dialog for the particular owner.
	 *
	 * @param owner the owner
	 * @param dialog the dialog
	 * @param modal the modal
	 * @param useSavedSize the use saved size
	 * @param fxListenFrameSizeChanges - a flag to make the FX stage follow resizes of the frame.
	 * @return the string
	 */
	public static String showDialog(ContentPane owner, Component dialog, boolean modal, boolean useSavedSize, boolean fxListenFrameSizeChanges) {
		return instance.showDialogImpl(owner, dialog, modal, useSavedSize, fxListenFrameSizeChanges);
	}

	/**
	 * Shows the specified dialog for the particular owner.
	 *
	 * @param owner the owner
	 * @param dialog the dialog
	 * @param modal the modal
	 * @return the string
	 */
	public static String showDialog(EclipseWindow owner, ContentPaneFX dialog, boolean modal) {
		return (showDialog(owner, dialog, modal, false));
	}

	/**
	 * Shows the specified dialog for the particular owner.
	 *
	 * @param owner the owner
	 * @param dialog the dialog
	 * @param modal the modal
	 * @param useSavedSize the use saved size
	 * @return the string
	 */
	public static String showDialog(EclipseWindow owner, ContentPaneFX dialog, boolean modal, boolean useSavedSize) {
		return instance.showDialogImpl(owner, dialog, modal, useSavedSize);
	}
	
	/**
	 * Returns the singleton.
	 *
	 * @return the instance
	 */
	public static EclipseWindowController getInstance() {
		// The instance is created lazily without synchronization. The static showDialog and
		// createWindow methods expect it to exist already.
		if(instance == null) {
			instance = new EclipseWindowController();
		}
		return (instance);
	}
	
	// Class Declaration: OpenWindowList
	private class OpenWindowList {
		/**
		 * This method returns an array of open eclipse frames. A new array is
		 * returned so the underlying vector may be updated as frames are
		 * selected.
		 * 
		 * @return EclipseFrame[] An array of open eclipse frames
		 */
		public synchronized EclipseFrame[] getOpenWindows() {
			// Each read first removes null or disposed frames and returns a copy, so callers may
			// iterate while the list changes.
			cullDuds();
			return (openWindows.toArray(new EclipseFrame[0]));
		}
		
		
		/**
		 * Gets the number of elements in the list (not counting duds)
		 * 
		 * @return the number of elements in the list
		 */
		public synchronized int size() {
			cullDuds();
			return (openWindows.size());
		}
		
		
		/**
		 * This method moves the specified EclipseFrame to the front of the
		 * open_windows list
		 * 
		 * @param frame the specified eclipse frame to be positioned within the
		 *            open_window list
		 */
		public synchronized void insertElementAtFront(EclipseFrame frame) {
			// Remove it from the list
			openWindows.remove(frame);
			// Reposition the eclipse frame to the front of the list
			openWindows.insertElementAt(frame, 0);
			
			// get rid of any dead frames as this is a good time to do so
			cullDuds();
		}
		
		
		/**
		 * Called when an EclipseFrame is closing. This removes references back
		 * to the Eclipse Frame from the open_window list
		 * 
		 * @param src The specified EclipseFrame to be closed
		 */
		public void frameClosed(EclipseFrame src) {
			while(openWindows.remove(src));
			
			// get rid of any dead frames as this is a good time to do so
			cullDuds();
		}
		
		
		/**
		 * This method attempts to activate the next window in the open_window
		 * list. As windows are selected they are moved in the list so that they
		 * appear to 'circle' within the list
		 */
		public synchronized void selectNextWindow() {
			cullDuds();
			
			boolean mw_has_focus = EclipseMainWindowFX.getInstance().hasFocus();
			// When the main window has focus, the front window is the next target. Otherwise the
			// front window is skipped and sent to the back.
			int st_pos = mw_has_focus ? 0 : 1;
			
			// get an array of the open windows
			EclipseFrame[] frames = open_windows.getOpenWindows();
			
			int sz = frames.length;
			
			if(sz < st_pos + 1) {
				return;
			}
			
			EclipseFrame front_most = frames[0];
			
			for(int i = st_pos; i < sz; i++) {
				final EclipseFrame frame = frames[i];
				if(!frame.isDisposed() && !frame.hasModalDialog()) {
					if(!mw_has_focus) {
						// Remove the front most from the list and move it to
						// the back
						if(frame == front_most) {
							continue;
						}
						open_windows.moveElementToBack(front_most);
					}
					
					// Set focus onto the found window
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							frame.getFocus();
						}
					});
					
					break;
				}
			}
		}
		
		
		/**
		 * This method attempts to activate the previous window in the
		 * open_window list. As windows are selected they are moved in the list
		 * so that they appear to 'circle' within the list
		 */
		public synchronized void selectPreviousWindow() {
			cullDuds();
			
			int sz = openWindows.size();
			
			if(sz < 2) {
				return;
			}
			
			// Walks from the back toward index 1 and brings the first usable window to the front.
			for(int i = sz - 1; i >= 1; i--) {
				EclipseFrame frame = openWindows.elementAt(i);
				
				if(!frame.isDisposed() && !frame.hasModalDialog()) {
					insertElementAtFront(frame);
					
					frame.getFocus();
					
					break;
				}
			}
		}
		
		
		/**
		 * This method moves the specified eclipse frame to the back of the list
		 * 
		 * @param frame The frame to be place at the back of the list
		 */
		private synchronized void moveElementToBack(EclipseFrame frame) {
			if(openWindows.remove(frame)) {

				// Reposition its location to the back of the list
				openWindows.add(frame);
			}
		}
		
		
		/**
		 * This method checks each item in the internal list for duds (null
		 * references or closed windows) and removes them
		 */
		private synchronized void cullDuds() {
			// get an array of the open windows
			EclipseFrame[] frames = openWindows.toArray(new EclipseFrame[0]);
			
			for(EclipseFrame frame : frames) {
				// A disposed or null frame is removed from the list here.
				if(frame == null || frame.isDisposed()) {
					openWindows.remove(frame);
				}
			}
		}
		
		// Open Window List for tracking open windows by EclipseFrame
		Vector<EclipseFrame> openWindows = new Vector<EclipseFrame>();
	}
	
	/**
	 * The Class WindowLocation.
	 */
	public static class WindowLocation {
		
		/** The bounds. */
		private Rectangle2D bounds;
		
		/** The maximized. */
		private boolean maximized;
		
		/**
		 * Instantiates a new window location.
		 *
		 * @param position the position
		 * @param x the x
		 * @param y the y
		 * @param width the width
		 * @param height the height
		 * @param maximized the maximized
		 */
		public WindowLocation(Point position, double x, double y, double width, double height, boolean maximized) {
			bounds = new Rectangle2D.Double(x, y, width, height);
			this.maximized = maximized;
		}
		
		/**
		 * Instantiates a new window location.
		 */
		public WindowLocation() {
			bounds = new Rectangle2D.Double();
			maximized = false;
		}
		
		/**
		 * Sets the maximized.
		 *
		 * @param maximized the new maximized
		 */
		public void setMaximized(boolean maximized) {
			this.maximized = maximized;
		}
		
		/**
		 * Sets the bounds.
		 *
		 * @param bounds the new bounds
		 */
		public void setBounds(Rectangle2D bounds) {
			this.bounds = bounds;
		}
		
		/**
		 * Gets the bounds.
		 *
		 * @return the bounds
		 */
		public Rectangle2D getBounds() {
			// Returns a copy, so callers can change the bounds without altering the stored value.
			return (Rectangle2D) bounds.clone();
		}
		
		/**
		 * Checks if is maximized.
		 *
		 * @return true, if is maximized
		 */
		public boolean isMaximized() {
			return maximized;
		}
	}
	
	/** The open window notifier. */
	private OpenWindowNotifier openWindowNotifier = OpenWindowNotifier.getInstance();
	
	/** The busy windows. */
	// Class variable to hold all windows in a (visible) busy state
	private HashMap<Node, BusyWindow> busyWindows;
	
	// Event Filters for events when window is busy
	/** The busy mouse filter. */
	private BusyMouseFilter busyMouseFilter = new BusyMouseFilter();
	
	/** The busy key filter. */
	private BusyKeyFilter busyKeyFilter = new BusyKeyFilter();
	
	// Class Declaration: BusyWindow
	private class BusyWindow {
		
		/** The busy count. */
		private int busyCount = 0;
		
		/** The original effect. */
		private Effect originalEffect = null;
		
		/**
		 * Instantiates a new busy window.
		 */
		public BusyWindow() {
		}
		
		/**
		 * Sets the original effect.
		 *
		 * @param originalEffect the new original effect
		 */
		public void setOriginalEffect(Effect originalEffect) {
			this.originalEffect = originalEffect;
		}
		
		/**
		 * Gets the original effect.
		 *
		 * @return the original effect
		 */
		public Effect getOriginalEffect() {
			return originalEffect;
		}
		
		/**
		 * Increment busy.
		 */
		public void incrementBusy() {
			busyCount++;
		}
		
		/**
		 * Decrement busy.
		 */
		public void decrementBusy() {
			busyCount--;
			// The count never drops below 0, however many times decrementBusy is called.
			if(busyCount < 0) {
				busyCount = 0;
			}
		}
		
		/**
		 * Gets the busy count.
		 *
		 * @return the busy count
		 */
		public int getBusyCount() {
			return busyCount;
		}
		
		/**
		 * Checks if is busy.
		 *
		 * @return true, if is busy
		 */
		public boolean isBusy() {
			return busyCount > 0;
		}
	}
	
	// Class Declaration: BusyMouseFilter
	private class BusyMouseFilter implements EventHandler<javafx.scene.input.MouseEvent> {
		@Override
		public void handle(javafx.scene.input.MouseEvent evt) {
			// Consumes every event while the node is busy, so input never reaches the window.
			evt.consume();
		}
	}
	
	// Class Declaration: BusyKeyFilter
	private class BusyKeyFilter implements EventHandler<javafx.scene.input.KeyEvent> {
		@Override
		public void handle(javafx.scene.input.KeyEvent evt) {
			evt.consume();
		}
	}
	
	/** A variable used by eclipse cascade to maintain the offset of the current frame. */
	private Point window_cascade;
	
	/** Maintains a vector of open windows. */
	private OpenWindowList open_windows;
	
	/** The Constant CONTROLLER_HEIGHT. */
	public static final int CONTROLLER_HEIGHT = 500;
	
	/** The Constant WINDOW_MAXIMIZED_FLAG. */
	public static final int WINDOW_MAXIMIZED_FLAG = -1;
	
	// maintain a static reference to itself for use without reference to the
	// object
	/** The instance. */
	private static EclipseWindowController instance;
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(EclipseWindowController.class);
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
}
