/*
 * Keeps a collapsible "Open Windows" strip with one thumbnail tile per open frame, and registers
 * itself with OpenWindowNotifier so frame events arrive as listener calls. Add and image-refresh
 * events first capture a screenshot on a non-UI worker through ScreenshotFetchHelper, then pass it
 * to the FX thread to build or update a tile; remove and title events go straight to the FX
 * thread. Tiles hold their frame weakly and are matched to frames by identity. The header shows
 * the tile count, recomputed after each add and each successful remove. Stale tiles are found by
 * copying the children on the FX thread and checking their frames on the Swing thread.
 */
package com.obnedor.fx;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.EclipseWindowController;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.OpenWindowNotifier;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

import javax.swing.Icon;

public class OpenWindowPane extends EclipseCollapsiblePaneFX implements OpenWindowListener
{
	/**
	 * Used only when a tile is clicked, to bring its frame to the front.
	 */
	private EclipseWindowController				windowController;
	/**
	 * Every child is cast to OpenWindow by the lookups below, so only OpenWindow tiles may be
	 * added here.
	 */
	private HBox 								windowContainer;
	
	public OpenWindowPane(EclipseWindowController windowController, boolean startCollapsed)
	{
		super("Open Windows", startCollapsed);
		
		addStylesheet(EclipseUIDefaults.CSS);
		addHeaderStyleClass("openWindows-headerLabel");
		addPanelStyleClass("openWindows-panel");

		getStylesheets().add(EclipseUIDefaults.CSS);
		getStyleClass().add("openWindows-panel");

		this.windowController = windowController;
		
		// init size
		setPanePrefHeight(110);
		// Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE value, so min and max height follow
		// the preferred 110.
		setPaneMinHeight(Double.NEGATIVE_INFINITY);
		setPaneMaxHeight(Double.NEGATIVE_INFINITY);

		// window container
		windowContainer = new HBox();
		windowContainer.getStyleClass().add("openWindows-panel");
		ScrollPane scrollPane = new ScrollPane(windowContainer);
		scrollPane.setFitToHeight(true);
		scrollPane.setFitToWidth(true);
		// Tiles sit in a single row, so only a horizontal bar is needed, shown once the tiles
		// overflow the width.
		scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scrollPane.getStyleClass().add("openWindows-scrollPane");
		setContent(scrollPane);

		// From here on, listener calls can arrive from any thread; each handler below moves its
		// work to the right thread itself.
		OpenWindowNotifier.addWindowListener(this);
	}

	@Override
	public void addWindow(EclipseFrame key)
	{
		// Returns at once; the capture runs on a non-UI worker and addWindowFXSteps runs later on
		// the FX thread.
		new ScreenshotFetchHelper()
		{
			@Override
			public void executeWithScreenshot(EclipseFrame key, BufferedImage screenshot)
			{
				addWindowFXSteps(key, screenshot);
			}
		}.executeUsing(key);
	}
	
	private void addWindowFXSteps(EclipseFrame key, BufferedImage screenshot)
	{
		if(screenshot == null) 		return;
		// The frame may have been disposed between the capture and this FX step, so no tile is
		// made for it.
		if(key.isDisposed())				return;
		
		OpenWindow window = new OpenWindow();
		window.setWindow(key, screenshot);
		ObservableList<Node> kids = windowContainer.getChildren();
		kids.add(window);
		// New tiles go at the end with a 10 px gap on their left.
		HBox.setMargin(window, new Insets(0,0,0,10));

		updateText();
	}

	@Override
	public void removeWindow(EclipseFrame key)
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
		{
			@Override
			public Void run()
			{
				// The header count is redone only when a tile was actually found and removed.
				if(removeWindowImpl(key))
					updateText();
				return(null);
			}
		});
	}
	
	private boolean removeWindowImpl(EclipseFrame key)
	{
		// A null key matches a tile whose weak reference has been cleared, which is how tiles of
		// collected frames are removed.
		OpenWindow dudWindow = getWindowForFrame(key);
		if(dudWindow != null)
		{
			ObservableList<Node> children = windowContainer.getChildren();
			children.remove(dudWindow);
			return(true);
		}
		return(false);
	}
	
	@Override
	public void refreshImage(EclipseFrame key)
	{
		new ScreenshotFetchHelper()
		{
			@Override
			public void executeWithScreenshot(EclipseFrame key, BufferedImage screenshot)
			{
				try
				{
					refreshImageFXSteps(key, screenshot);	
				}
				catch(Throwable err)
				{
					// Counts across the pane's whole life: errors 1 to 9 are each logged, the 10th
					// is logged with a suppression notice, and later ones are silent.
					windowRefreshErrorCount++;
					if(windowRefreshErrorCount == 10)
						LOGGER.error("10th error refreshing screen image.  Logging now suppressed.", err);
					else if(windowRefreshErrorCount < 10)
						LOGGER.error("Error refreshing screen image", err);
				}
			}
		}.executeUsing(key);
	}
	
	private void refreshImageFXSteps(EclipseFrame key, BufferedImage screenshot)
	{
		if(screenshot == null)						return;

		ObservableList<Node> children = windowContainer.getChildren();
		// With no tiles at all, the method returns at once instead of waiting for one to appear.
		if(children.isEmpty())						return;
	
		try
		{
			OpenWindow window = getWindowForFrame(key);

			// the window may not be added yet, so wait a moment and
			// try again a few times before giving up
			for(int triesLeft=11; window == null && triesLeft-- > 0; window = getWindowForFrame(key))
			{
				EclipseThreadResultsWorker<Void> napper = new EclipseThreadResultsWorker<Void>()
				{
					@Override protected Void run()
					{
						try	{ Thread.sleep(100); }
						catch (InterruptedException e) {}
						return(null);
					}
				};
				EclipseThreadHelper.executeWithoutUI(napper);
				// getResult waits for the sleeping worker, so the nap blocks the thread running
				// this loop.
				napper.getResult();
			}
			
			if(window != null)
			{
				window.setScreenshot(screenshot);
			}
			else
				LOGGER.warn("Could not find window to set thumbnail.", new IllegalStateException("Window not found"));
		}
		catch(Throwable err)
		{
			LOGGER.error("Error setting window snapshot", err);
		}
	}
	
	@Override
	public void refreshTitle(EclipseFrame key, String title)
	{
		// If no tile matches the frame, the title change is dropped.
		new EclipseThreadWorker()
		{
			@Override
			public Void run()
			{
				try
				{
					OpenWindow window = getWindowForFrame(key);
					if(window != null)
						window.setTitle(title);
				}
				catch(Throwable err)
				{
					LOGGER.error("Error updating screen title", err);
				}
				return(null);
			}
		}.runLaterWithFXUI();
	}

	/**
	 * Scans from the last child to the first and compares frames by identity, so the newest
	 * matching tile is returned, or null if none matches.
	 */
	private OpenWindow getWindowForFrame(EclipseFrame key)
	{
		ObservableList<Node> children = windowContainer.getChildren();
		for(int index = children.size() -1; index >=0; index--)
		{
			if(index >= 0 && index < children.size())
			{
				OpenWindow window = (OpenWindow) children.get(index);
				EclipseFrame winKey = window.getKey();
				if(winKey == key)
					return(window);
			}
		}
		return(null);
	}

	/**
	 * The stale pass is only queued, so the count taken here can still include tiles it removes
	 * later; those removals call updateText again. For example, 3 tiles give "Open Windows (3)"
	 * and 0 tiles give "Open Windows".
	 */
	public void updateText()
	{
		new EclipseThreadWorker()
		{
			@Override
			public Void run()
			{
				ObservableList<Node> children = windowContainer.getChildren();
				clearStaleWindows(false);
				int count = children.size();
				setTitle("Open Windows" + (count > 0 ? " (" + count + ")" : ""));
				return(null);
			}
		}.runLaterWithFXUI();
	}

	public void clearStaleWindows(boolean checkStrict)
	{
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				ObservableList<Node> kidsList = windowContainer.getChildren();
				// A copy taken on the FX thread, so the Swing-thread pass never walks the live
				// child list while the FX thread changes it.
				HashSet<Node> windowList = new HashSet<Node>(kidsList);
				clearStaleWindowsSwingSteps(windowList, checkStrict);
				return(null);
			}
		}.runLaterWithFXUI();

	}
	
	private void clearStaleWindowsSwingSteps(HashSet<Node> windowList, boolean checkStrict)
	{
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				for(Node node : windowList)
				{
					OpenWindow wnd = (OpenWindow) node;
					EclipseFrame frame = wnd.getKey();
					if(frame == null)
					{
						LOGGER.error("Null window found during check for stale windows - probably GCd.  Frame = null", new IllegalStateException("Null Window"));
						// removeWindow(null) removes a tile whose frame reference has been
						// cleared.
						removeWindow(null);
					}
					else
					{
						if(frame.isDisposed())
						{
							removeWindow(frame);
						}
						// In strict mode a disposed frame may be passed to removeWindow twice; the
						// second call finds no tile and changes nothing.
						if(checkStrict)
						{
							// Checked on the Swing thread because the container is an AWT
							// component.
							Container container = frame.getActualContainer();
							if(container == null || !container.isShowing())
							{
								LOGGER.error("Defunct window found during strict check for stale windows.  Frame = " + frame, new IllegalStateException("Defunct Window"));
								removeWindow(frame);
							}
						}
					}
				}
				return(null);
			}
		}.runLaterWithSwingUI();
	}
	
	//== class OpenWindow ======================================================
	private class OpenWindow extends StackPane
	{
		/**
		 * Weak, so a tile does not keep a closed frame alive; getKey then yields null.
		 */
		private WeakReference<EclipseFrame>	key;
		private BorderPane					imagePane;
		private ImageView 					imageView;
		private Label 						label;

		public OpenWindow()
		{
			// Width 95 and height IMAGE_SIZE; min and max are set to the preferred size.
			setPrefSize(95, IMAGE_SIZE);
			setMaxSize( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			setMinSize( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

			imagePane = new BorderPane();
			imagePane.getStylesheets().add(EclipseUIDefaults.CSS);
			imagePane.setPrefSize(105, 95);
			imagePane.setMaxSize( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			imagePane.setMinSize( Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
			
			imageView = new ImageView();
			label = new Label();
			label.getStylesheets().add(EclipseUIDefaults.CSS);
			label.getStyleClass().add("openWindows-windowButton-label");
			label.setWrapText(true);
			label.setTextAlignment(TextAlignment.CENTER);
						
			imagePane.setCenter(imageView);
			
			getChildren().addAll(imagePane, label);
			
			setOnMouseClicked(event->{
				EclipseFrame key = this.key.get();
				Container container = null;
				if(key != null)
					container = key.getActualContainer();
				// Queues a strict stale pass before acting on this click, so other defunct tiles
				// are also removed.
				clearStaleWindows(true);
								
				// A collected frame, or one with no container, cannot be shown, so its tile is
				// removed instead.
				if(container == null)
				{
					LOGGER.error("User tired to bring a defunct window to front.  Frame = " + key, new IllegalStateException("Defunct Window"));
					removeWindow(key);	
				}
				else
				{
					// Only the primary button brings the frame to the front; other buttons do
					// nothing.
					if(key instanceof EclipseFrame 
							&& event.getButton() == MouseButton.PRIMARY)
					{
						windowController.findAndBringFrameToFront(key);
					}
				}
			});
			
			// Add css
			getStyleClass().add("openWindows-windowButton");
		}
		
		/**
		 * setWindow must run before this, since key is unset until then.
		 */
		public EclipseFrame	getKey()	{ return(key.get()); }

		public void setWindow(EclipseFrame key, BufferedImage image)
		{
			this.key = new WeakReference<EclipseFrame>(key);
			
			String title = "";
			// instanceof is false for a null key, which leaves the title empty.
			if(key instanceof EclipseFrame)
			{
				ContentPane contentPane = (key).getContentPane();
				if(contentPane != null)
					title = contentPane.getTitle();
			}
			setScreenshot(image);
			setTitle(title);
		}
		
		public void setScreenshot(BufferedImage image)
		{
			// Passing null makes SwingFXUtils create a new FX image.
			imageView.setImage(SwingFXUtils.toFXImage(image, null));
		}
		
		public void setTitle(String title)
		{
			label.setText(title);
		}
	}
	
	//== class ScreenshotFetchHelper ============================================
	private abstract class ScreenshotFetchHelper extends EclipseThreadWorker
	{
		/**
		 * Set by executeUsing before the worker is scheduled; each helper instance serves one
		 * frame.
		 */
		EclipseFrame			key;
		BufferedImage			screenshot = null;
		
		public ScreenshotFetchHelper()
		{
		}

		@Override
		protected Void run()
		{
			screenshot = fetchScreenShot();		// do this now before we enter the FX thread
			if(screenshot != null)
			{
				submitScreenshot();
			}
			return(null);
		}
	
		/**
		 * Makes up to 10 attempts, 10 ms apart, and returns the first image it gets. It returns
		 * null only when the frame is disposed, and the caller then submits nothing. If all
		 * attempts fail, it returns a gray NO_IMAGE placeholder of IMAGE_SIZE.
		 */
		private BufferedImage fetchScreenShot()
		{
			// try a few times to get the screenshot
			int retries = 10;
			Thread.yield();
			while(retries-- > 0 && screenshot == null)
			{
				BufferedImage screenshot = key.getScreenShot(IMAGE_SIZE, IMAGE_SIZE);
				if(screenshot != null)		
					return(screenshot);
				if(key.isDisposed())	
					return(null);
				try	{ Thread.sleep(10); }
				catch(InterruptedException err)	{ err.printStackTrace(); }
			}			
			LOGGER.error("Could not capture screenshot for " + key, new Error("Error capturing screenshot"));
			return(toBufferedImage(EclipseIcon.NO_IMAGE.getImage(IMAGE_SIZE, Color.GRAY)));
		}
		
		private BufferedImage toBufferedImage(Icon icon)
		{
			// An ARGB image the size of the icon, painted with no owning component.
			BufferedImage bimage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D bGr = bimage.createGraphics();
			icon.paintIcon(null, bGr, 0, 0);
			bGr.dispose();

			return(bimage);
		}
		
		private void submitScreenshot()
		{
			new EclipseThreadWorker()
			{
				@Override
				protected Void run()
				{
					// Runs on the FX thread with the key and image captured on the worker.
					executeWithScreenshot(key, screenshot);
					return(null);
				}
			}.runLaterWithFXUI();
		}
		
		public void	executeUsing(EclipseFrame key)
		{
			this.key = key;
			runLaterWithoutUI();
		}

		public abstract void executeWithScreenshot(EclipseFrame key, BufferedImage screenshot);
	}

	private              int            windowRefreshErrorCount = 0;
	/**
	 * Width and height, in pixels, of each screenshot capture, and the height of each tile.
	 */
	public  static final int			IMAGE_SIZE       = 90;

	private static final String			CLASS_NAME       = OpenWindowPane.class.getName();
	private static final Logger 		LOGGER           = Logger.getLogger(CLASS_NAME);
}
