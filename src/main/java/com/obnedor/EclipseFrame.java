package com.obnedor;

import com.obnedor.fx.EDialog;
import com.obnedor.fx.EFrame;
import com.obnedor.fx.EWindow;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.help.HelpManager;
import com.obnedor.imaging.Imaging;
import com.obnedor.imaging.ImagingPreferences;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.ContentPaneUDScreenAttachment;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.userdefined.ToolbarMaintenance;
import com.obnedor.widgets.maintenance.fx.WidgetMaintenance;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The window a {@link ContentPane} lives in. A FRAME is an undecorated {@link EFrame}
 * (JFrame), a DIALOG an {@link EDialog} (JDialog), both with the JavaFX title bar of
 * {@link com.obnedor.fx.WindowOutsidePanel}. A modal dialog opened from the main window or
 * from a JavaFX stage is shown by EclipseWindowController in a JavaFX stage instead; the
 * stage then reports its life cycle through openedFromStage, closingFromStage and
 * closedFromStage.
 * <p>
 * The frame fires {@link EclipseFrameEvent}s to its listeners through an
 * {@link EventDispatchDelegate} that uses the content pane's task manager. The content pane
 * itself is the first listener. A close asked for with the close check is refused while
 * {@link ContentPane#windowCloseAllowed()} is false.
 */
public class EclipseFrame implements ActionListener
{
	public static final int FRAME = 0;
	public static final int DIALOG = 1;

	private final ContentPane parent;
	private final ContentPane content;
	private final int type;
	private final boolean modal;
	private final boolean forceFrameSizeSave;

	private final EWindow window;
	private final Window awtWindow;
	private final ContainingPanel containingPanel;
	private final EclipseGlassPane glassPane;
	private final EventDispatchDelegate dispatcher;

	private volatile boolean opened = false;
	private volatile boolean disposed = false;
	private boolean fromStage = false;

	private volatile boolean busy = false;
	private volatile long busyUpdatedTime = 0;
	private int modalDialogCount = 0;

	private JMenuBar menuBar;
	private boolean mnemonicsActive = false;
	private Component recentFocusOwner;

	private final MenuChangeListener menuChangeListener = new MenuChangeListener()
	{
		@Override
		public void menuChanged(MenuChangeEvent e)
		{
			setMenus(e.getMenuList());
		}
	};

	/**
	 * @param parent the pane that opens this window, or null
	 * @param content the pane shown in the window
	 * @param type FRAME or DIALOG
	 * @param internal kept for the callers; windows are always top-level windows
	 * @param modal whether a dialog blocks its owner
	 * @param forceFrameSizeSave whether a dialog saves its size and location on close as frames do
	 */
	public EclipseFrame(ContentPane parent, final ContentPane content, int type, boolean internal, boolean modal,
			boolean forceFrameSizeSave)
	{
		this.parent = parent;
		this.content = content;
		this.type = type;
		this.modal = modal;
		this.forceFrameSizeSave = forceFrameSizeSave;

		dispatcher = new EventDispatchDelegate(new TaskManagerProvider()
		{
			@Override
			public TaskManager getTaskManager()
			{
				return content.getTaskManager();
			}
		});

		if(type == DIALOG)
		{
			Window owner = null;
			if(parent != null && parent.getParentFrame() != null)
			{
				owner = parent.getParentFrame().awtWindow;
			}
			EDialog dialog;
			if(owner instanceof Dialog)
			{
				dialog = new EDialog((Dialog) owner, this);
			}
			else if(owner instanceof Frame)
			{
				dialog = new EDialog((Frame) owner, this);
			}
			else
			{
				dialog = new EDialog(this);
			}
			dialog.setModal(modal);
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			window = dialog;
		}
		else
		{
			EFrame frame = new EFrame(this);
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			window = frame;
		}
		awtWindow = (Window) window;
		// the title bar's scene is set on the FX thread: waiting for it, the window is packed with
		// the title bar's height
		new EclipseThreadResultsWorker<Void>()
		{
			@Override
			protected Void run()
			{
				return null;
			}
		}.runNowWithFXUI();

		content.setParentFrame(this);
		containingPanel = new ContainingPanel(content);
		((RootPaneContainer) window).setContentPane(containingPanel);

		glassPane = new EclipseGlassPane(this);
		((RootPaneContainer) window).setGlassPane(glassPane);

		setMenus(content.getExternalMenusIncludingUserDefined());
		content.addMenuChangeListener(menuChangeListener);

		String title = content.getTitle();
		setTitle(title == null ? "" : title);
		setName(content);

		addEclipseFrameListener(content);

		awtWindow.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				fireOpened();
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				closeByUser();
			}

			@Override
			public void windowActivated(WindowEvent e)
			{
				glassPane.parentActivated();
				// the glass pane shown while the window was inactive goes (unless the window is busy, has a
				// modal dialog or shows messages): the next click reaches its target
				glassPane.setVisible(false);
				fireFrameEvent(EclipseFrameEvent.FRAME_ACTIVATED);
			}

			@Override
			public void windowDeactivated(WindowEvent e)
			{
				glassPane.parentDeactivated();
				fireFrameEvent(EclipseFrameEvent.FRAME_DEACTIVATED);
			}

			@Override
			public void windowIconified(WindowEvent e)
			{
				fireFrameEvent(EclipseFrameEvent.FRAME_ICONIFIED);
			}

			@Override
			public void windowDeiconified(WindowEvent e)
			{
				fireFrameEvent(EclipseFrameEvent.FRAME_DEICONIFIED);
			}
		});
	}

	// ------------------------------------------------------------------
	// events
	// ------------------------------------------------------------------

	public void addEclipseFrameListener(EclipseFrameListener listener)
	{
		dispatcher.addEventListener(com.intuit.dms.client.uif.threading.EventType.E_FRAME_LISTENER, listener);
	}

	public void removeEclipseFrameListener(EclipseFrameListener listener)
	{
		dispatcher.removeEventListener(com.intuit.dms.client.uif.threading.EventType.E_FRAME_LISTENER, listener);
	}

	private void fireFrameEvent(int id)
	{
		dispatcher.fireEclipseFrameEvent(id, new EclipseFrameEvent(this, id));
	}

	/**
	 * Marks the window open once: a modal dialog counts against its parent's frame, the pane
	 * gets beforeFrameOpened, then the listeners get FRAME_OPENED.
	 */
	private void fireOpened()
	{
		synchronized(this)
		{
			if(opened || disposed)
			{
				return;
			}
			opened = true;
		}
		EclipseFrame parentFrame = getParentEclipseFrame();
		if(modal && parentFrame != null)
		{
			parentFrame.changeModalDialogCount(1);
		}
		content.beforeFrameOpened();
		fireFrameEvent(EclipseFrameEvent.FRAME_OPENED);
		// panes that build their panels in frameOpened are laid out once it has run, and the
		// window grows to what they need
		content.getTaskManager().submitTask(new Runnable()
		{
			@Override
			public void run()
			{
				content.revalidate();
				SwingUtilities.invokeLater(() -> {
					Dimension need = ((RootPaneContainer) awtWindow).getRootPane().getPreferredSize();
					Dimension screen = awtWindow.getToolkit().getScreenSize();
					awtWindow.setSize(Math.min(Math.max(awtWindow.getWidth(), need.width), Math.max(awtWindow.getWidth(), screen.width)),
							Math.min(Math.max(awtWindow.getHeight(), need.height), Math.max(awtWindow.getHeight(), screen.height)));
				});
			}
		});
	}

	private EclipseFrame getParentEclipseFrame()
	{
		return (parent == null) ? null : parent.getParentFrame();
	}

	private synchronized void changeModalDialogCount(int delta)
	{
		modalDialogCount = Math.max(0, modalDialogCount + delta);
	}

	/**
	 * The JavaFX stage holding this dialog's content was shown.
	 */
	public void openedFromStage()
	{
		fromStage = true;
		fireOpened();
		fireFrameEvent(EclipseFrameEvent.FRAME_ACTIVATED);
	}

	/**
	 * The user asked to close the JavaFX stage holding this dialog's content.
	 */
	public void closingFromStage()
	{
		closeByUser();
	}

	/**
	 * The JavaFX stage holding this dialog's content has gone; closes the frame if it is still
	 * open.
	 */
	public void closedFromStage()
	{
		dispose();
	}

	// ------------------------------------------------------------------
	// closing
	// ------------------------------------------------------------------

	/**
	 * Closes the window. With the close check the pane may refuse through
	 * windowCloseAllowed(); otherwise the size and location are saved and the window is disposed,
	 * then the listeners get FRAME_CLOSED.
	 */
	public void closeWindow(boolean do_close_ok_check)
	{
		if(disposed)
		{
			return;
		}
		if(do_close_ok_check && !content.windowCloseAllowed())
		{
			return;
		}
		dispose();
	}

	/**
	 * The user closes the window (its close button): FRAME_CLOSING tells the listeners so (a
	 * pick list clears its pick, for one) before the window closes.
	 */
	private void closeByUser()
	{
		if(disposed || !content.windowCloseAllowed())
		{
			return;
		}
		fireFrameEvent(EclipseFrameEvent.FRAME_CLOSING);
		closeWindow(false);
	}

	private void dispose()
	{
		synchronized(this)
		{
			if(disposed)
			{
				return;
			}
			disposed = true;
		}

		saveLocation();

		EclipseFrame parentFrame = getParentEclipseFrame();
		if(opened && modal && parentFrame != null)
		{
			parentFrame.changeModalDialogCount(-1);
			// the parent's glass pane, shown while this dialog kept it inactive, goes unless it is still busy
			parentFrame.glassPane.setVisible(false);
		}

		content.removeMenuChangeListener(menuChangeListener);

		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				awtWindow.setVisible(false);
				window.dispose();
				return null;
			}
		});

		fireFrameEvent(EclipseFrameEvent.FRAME_CLOSED);
	}

	/**
	 * Frames, and dialogs that ask for it, keep their size and location for the next open.
	 */
	private void saveLocation()
	{
		if(!opened || (type == DIALOG && !forceFrameSizeSave))
		{
			return;
		}
		try
		{
			Object container = awtWindow;
			if(fromStage && content.getParentStage() != null)
			{
				container = content.getParentStage();
			}
			EclipseWindowController.getInstance().writeLocation(content.getClass(), container, true, true);
		}
		catch(Throwable err)
		{
			LOGGER.error("Could not save the window location of " + content.getClass().getName(), err);
		}
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * Hides an open window (the main window is being locked).
	 */
	public void hideWindow()
	{
		if(!disposed && !fromStage)
		{
			awtWindow.setVisible(false);
		}
	}

	/**
	 * Shows a window hidden by hideWindow again.
	 */
	public void unhideWindow()
	{
		if(!disposed && !fromStage && opened)
		{
			awtWindow.setVisible(true);
		}
	}

	// ------------------------------------------------------------------
	// window
	// ------------------------------------------------------------------

	public ContentPane getContentPane()
	{
		return content;
	}

	/**
	 * @return the pane that opened this window, or null
	 */
	public ContentPane getParent()
	{
		return parent;
	}

	/**
	 * @return the Swing window (an EFrame or EDialog)
	 */
	public Container getActualContainer()
	{
		return awtWindow;
	}

	public boolean contentEquals(ContentPane other)
	{
		return content == other || content.contentEquals(other);
	}

	public boolean isDialog()
	{
		return type == DIALOG;
	}

	public boolean isModal()
	{
		return modal;
	}

	/**
	 * @return whether a modal dialog opened from this window is showing
	 */
	public synchronized boolean hasModalDialog()
	{
		return modalDialogCount > 0;
	}

	public void pack()
	{
		awtWindow.pack();
		// a dialog keeps the size it worked out when its content was set (EDialog); the window
		// still takes what its content, title bar and menus need
		Dimension need = ((RootPaneContainer) awtWindow).getRootPane().getPreferredSize();
		awtWindow.setSize(Math.max(awtWindow.getWidth(), need.width), Math.max(awtWindow.getHeight(), need.height));
	}

	public void setVisible(boolean visible)
	{
		awtWindow.setVisible(visible);
	}

	public boolean isVisible()
	{
		return awtWindow.isVisible();
	}

	public void toFront()
	{
		awtWindow.toFront();
	}

	/**
	 * Brings the window to the front and gives the focus back to the component that had it
	 * last, else to the pane's default component.
	 */
	public void getFocus()
	{
		if(disposed)
		{
			return;
		}
		if(fromStage)
		{
			if(content.getParentStage() != null)
			{
				EclipseThreadHelper.executeFXUILater(new EclipseThreadWorker()
				{
					@Override
					protected Void run()
					{
						content.getParentStage().toFront();
						return null;
					}
				});
			}
			return;
		}
		if(awtWindow instanceof Frame && (((Frame) awtWindow).getExtendedState() & Frame.ICONIFIED) != 0)
		{
			((Frame) awtWindow).setExtendedState(((Frame) awtWindow).getExtendedState() & ~Frame.ICONIFIED);
		}
		awtWindow.toFront();
		Component target = recentFocusOwner;
		if(target == null || !SwingUtilities.isDescendingFrom(target, content))
		{
			target = content.getFocusTraversalPolicy() == null ? null
					: content.getFocusTraversalPolicy().getDefaultComponent(content);
		}
		if(target != null)
		{
			target.requestFocus();
		}
		else
		{
			awtWindow.requestFocus();
		}
	}

	public void setRecentFocusOwner(Component owner)
	{
		recentFocusOwner = owner;
	}

	public String getTitle()
	{
		return (awtWindow instanceof Frame) ? ((Frame) awtWindow).getTitle() : ((Dialog) awtWindow).getTitle();
	}

	public void setTitle(String title)
	{
		// a pane still opening may set its title after the user closed the window
		if(disposed)
		{
			return;
		}
		if(awtWindow instanceof Frame)
		{
			((Frame) awtWindow).setTitle(title);
		}
		else
		{
			((Dialog) awtWindow).setTitle(title);
		}
	}

	/**
	 * Names the window after its pane.
	 */
	public void setName(ContentPane pane)
	{
		awtWindow.setName(pane.getName());
	}

	public Dimension getSize()
	{
		return awtWindow.getSize();
	}

	public void setSize(Dimension size)
	{
		awtWindow.setSize(size);
	}

	public void setSize(int width, int height)
	{
		awtWindow.setSize(width, height);
	}

	public Point getLocation()
	{
		return awtWindow.getLocation();
	}

	public void setLocation(Point location)
	{
		awtWindow.setLocation(location);
	}

	public void setLocation(int x, int y)
	{
		awtWindow.setLocation(x, y);
	}

	public void addComponentListener(ComponentListener listener)
	{
		awtWindow.addComponentListener(listener);
	}

	public EclipseGlassPane getGlassPane()
	{
		return glassPane;
	}

	/**
	 * @return the component the imaging popup is anchored to: the title bar
	 */
	public Component getImagingButton()
	{
		return window.getHeaderPanel();
	}

	/**
	 * @return a picture of the pane scaled to fit width x height, for the open-window bar
	 */
	public BufferedImage getScreenShot(int width, int height)
	{
		int w = Math.max(1, content.getWidth());
		int h = Math.max(1, content.getHeight());
		final BufferedImage full = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Swing paints on its own thread only: painting from the open-window bar's worker took the
		// tree lock while the event thread held a text field's document (a deadlock).
		new EclipseThreadResultsWorker<Void>()
		{
			@Override
			protected Void run()
			{
				Graphics2D full_g = full.createGraphics();
				try
				{
					content.paint(full_g);
				}
				finally
				{
					full_g.dispose();
				}
				return null;
			}
		}.runNowWithSwingUI();
		Graphics2D g;
		double scale = Math.min((double) width / w, (double) height / h);
		int sw = Math.max(1, (int) (w * scale));
		int sh = Math.max(1, (int) (h * scale));
		BufferedImage scaled = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
		g = scaled.createGraphics();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(full, 0, 0, sw, sh, null);
		}
		finally
		{
			g.dispose();
		}
		return scaled;
	}

	// ------------------------------------------------------------------
	// busy and modes
	// ------------------------------------------------------------------

	public void setBusy(boolean isBusy)
	{
		busy = isBusy;
		busyUpdatedTime = System.currentTimeMillis();
		// A busy change queued before the window closed finds no window left to mark.
		if(disposed)
		{
			return;
		}
		window.setBusy(isBusy);
		awtWindow.setCursor(isBusy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
		if(!isBusy)
		{
			// a glass pane kept while the pane worked (a modal dialog closed meanwhile) goes now
			glassPane.setVisible(false);
		}
	}

	public boolean isBusy()
	{
		return busy;
	}

	/**
	 * @return the time of the last busy change, in milliseconds
	 */
	public long getBusyUpdatedTime()
	{
		return busyUpdatedTime;
	}

	/**
	 * While the pane's work is running, the glass pane swallows the keys typed into it.
	 */
	public boolean isEventThreadWaiting()
	{
		return busy;
	}

	/**
	 * Follows the pane's ID-only mode (only the ID fields are open before a record is loaded):
	 * the window shows the pane's own menu items, which the pane enables for the mode itself.
	 */
	public void setIDOnly(boolean id_only)
	{
	}

	/**
	 * Shows the pane's customized components with their help IDs.
	 */
	public void displayCustomizeComponentsOnScreen()
	{
		EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				StringBuilder text = new StringBuilder();
				EDynArray ids = content.getCustomizeableComponentHelpIDs();
				int count = ids.dcount();
				for(int i = 1; i <= count; i++)
				{
					text.append(ids.get(i)).append('\n');
				}
				if(text.length() == 0)
				{
					text.append("No customized components on this screen.");
				}
				EclipseOptionPane.showMessageDialog(content, text.toString(), "Customized Components");
				return null;
			}
		});
	}

	// ------------------------------------------------------------------
	// menus
	// ------------------------------------------------------------------

	private void setMenus(Component[] menus)
	{
		JMenuBar bar = null;
		if(menus != null && menus.length > 0)
		{
			bar = new JMenuBar();
			for(Component menu : menus)
			{
				if(menu != null)
				{
					bar.add(menu);
				}
			}
		}
		menuBar = bar;
		if(window instanceof EFrame)
		{
			((EFrame) window).setJMenuBar(bar);
		}
		else
		{
			((EDialog) window).setJMenuBar(bar);
		}
		awtWindow.validate();
	}

	public JMenuBar getJMenuBar()
	{
		return menuBar;
	}

	public boolean isMnemonicsActive()
	{
		return mnemonicsActive;
	}

	public void setMnemonicsActive(boolean active)
	{
		mnemonicsActive = active && menuBar != null;
	}

	public void toggleFXMenuMnemonicsActive()
	{
		setMnemonicsActive(!mnemonicsActive);
	}

	/**
	 * Opens the window menu whose mnemonic is the key pressed; Escape ends the mnemonic mode.
	 *
	 * @return whether the key was used
	 */
	public boolean checkFXMenuMnemonics(KeyEvent e)
	{
		if(menuBar == null)
		{
			return false;
		}
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			setMnemonicsActive(false);
			return true;
		}
		for(int i = 0; i < menuBar.getMenuCount(); i++)
		{
			JMenu menu = menuBar.getMenu(i);
			if(menu != null && menu.isEnabled() && menu.getMnemonic() == e.getKeyCode())
			{
				setMnemonicsActive(false);
				menu.doClick();
				return true;
			}
		}
		return false;
	}

	/**
	 * The window menus are Swing menus, whose accelerators Swing handles itself.
	 */
	public boolean checkFXMenuAccelerator(KeyEvent e)
	{
		return false;
	}

	/**
	 * The window menu bar is always shown, so it counts as pinned.
	 */
	public boolean isFXMenuPinned()
	{
		return true;
	}

	public void setFXMenuPinned(boolean pinned)
	{
		if(menuBar != null && pinned)
		{
			menuBar.setVisible(true);
		}
	}

	public boolean isFXMenuSearchFieldActive()
	{
		return false;
	}

	public void setFXMenuVisible(boolean visible)
	{
		if(menuBar != null && visible)
		{
			menuBar.setVisible(true);
		}
	}

	public void setFXMenuFocusable(boolean focusable)
	{
		if(menuBar != null)
		{
			menuBar.setFocusable(focusable);
		}
	}

	// ------------------------------------------------------------------
	// title bar actions
	// ------------------------------------------------------------------

	/**
	 * Runs a command of the title bar's help and tools menus (EFrameHeader).
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd == null)
		{
			return;
		}
		switch(cmd)
		{
			case "Help for this Field":
				HelpManager.showFieldLevelHelp();
				break;
			case "Quick Menu Launcher":
				EclipseMainWindowFX.getInstance().toFront();
				EclipseMainWindowFX.getInstance().focusGlobalSearchField();
				break;
			case "Customize Toolbar":
				EclipseWindowController.showDialog(content, new ToolbarMaintenance(content), true);
				break;
			case "Attach User Defined Screens":
				EclipseWindowController.showDialog(content, new ContentPaneUDScreenAttachment(content), true);
				break;
			case "Solar Eclipse Main Window":
				EclipseMainWindowFX.getInstance().toFront();
				EclipseMainWindowFX.getInstance().requestFocus();
				break;
			case "Index Images":
				Imaging.indexImages(content);
				break;
			case "View Images":
				Imaging.viewImages(content);
				break;
			case "Edit Images":
				Imaging.editImages(content);
				break;
			case "Capture Screen":
				ScreenCapture.getInstance().saveScreen(this);
				break;
			case "View Preferences":
				EclipseWindowController.showDialog(content, new ImagingPreferences(), true);
				break;
			case "Add Widget Shortcut":
				WidgetMaintenance.createWindowShorcutWidget(content);
				break;
			default:
				LOGGER.info("Window command not handled: " + cmd);
				break;
		}
	}

	/**
	 * @return the saved toolbar (favorites) rows of a screen, one row per attribute, or null
	 *         when none are saved
	 */
	public static EDynArray getToolbarData(ContentPane pane, boolean user, boolean saved_only)
	{
		String saved = pane.getScreenSetting(ScreenSettings.TOOLBAR);
		if(saved == null || saved.isEmpty())
		{
			return null;
		}
		return new EDynArray(saved).raise(1);
	}

	@Override
	public String toString()
	{
		return "EclipseFrame[" + content.getClass().getName() + ", " + getTitle() + "]";
	}

	/**
	 * The panel that holds the content pane inside the window.
	 */
	public static class ContainingPanel extends JPanel
	{
		private final ContentPane contentPane;

		public ContainingPanel(ContentPane contentPane)
		{
			super(new BorderLayout());
			this.contentPane = contentPane;
			add(contentPane, BorderLayout.CENTER);
		}

		public ContentPane getContentPane()
		{
			return contentPane;
		}

		private static final long serialVersionUID = 1L;
	}

	private static final Logger LOGGER = Logger.getLogger(EclipseFrame.class);
}
