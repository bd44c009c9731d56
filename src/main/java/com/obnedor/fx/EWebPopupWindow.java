/*
 * Hosts a JavaFX web browser inside a Swing content pane that is shown as a separate popup window.
 * The constructor adds the instance to the static hardLinks set, and both showThePopup and
 * cancelThePopup remove it again in their finally blocks. initContent builds the Swing side, then
 * runs initFX on the FX thread, which in turn asks the Swing thread to pack once the scene exists.
 * showThePopup hands the pane to EclipseWindowController through a worker, while cancelThePopup
 * disposes the browser and loads an empty page on the FX thread. The isOnScreen flag, guarded by
 * onScreenLock, keeps a shown popup from being shown twice or cancelled.
 */
package com.obnedor.fx;

import com.obnedor.ContentPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.fx.EclipseBrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashSet;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;

public class EWebPopupWindow extends ContentPane {

	// Pointer to keep window in memory
	static final HashSet<EWebPopupWindow> hardLinks = new HashSet<EWebPopupWindow>();

	private EclipseBrowser webBrowser;

	// Embedded "JavaFX" panel (lies within Swing)
	private JFXPanel mainContentPanel;

	private ContentPane parent;
	/**
	 * Volatile so isOnScreen() can read it without taking onScreenLock; it is only written inside
	 * that lock.
	 */
	private volatile boolean isOnScreen = false;
	private Object onScreenLock = new Object();

	/**
	 * parent is kept so showThePopup can pass it to EclipseWindowController.createWindow as the
	 * owner of the new window.
	 */
	public EWebPopupWindow(PopupFeatures config, ContentPane parent) {
		super("Web Popup");

		this.parent = parent;
		this.webBrowser = new EclipseBrowser(this, true);

		// Released again once the popup is shown or cancelled
		synchronized (EWebPopupWindow.class) {
			hardLinks.add(this);
		}
	}

	@Override
	public void initContent() {
		// Create & configure JavaFX panel
		this.mainContentPanel = new JFXPanel();

		// Add JavaFX panel to content pane
		this.setLayout(new BorderLayout());
		this.add(mainContentPanel, BorderLayout.CENTER);
		this.setMinimumSize(new Dimension(900, 600));

		// Initialize JavaFX on the FX thread, then pack on the Swing thread
		EclipseThreadHelper.executeFXUI(new EclipseThreadResultsWorker<Void>() {
			@Override
			protected Void run() {
				initFX();
				EclipseThreadHelper.executeSwingUI(new EclipseThreadResultsWorker<Object>() {
					@Override
					protected Object run() {
						EWebPopupWindow.this.pack();
						// The parent frame may not exist yet, so it is packed only when present.
						if(EWebPopupWindow.this.getParentFrame() != null) {
							EWebPopupWindow.this.getParentFrame().pack();
						}
						return null;
					}
				});
				return null;
			}
		});
	}

	private void initFX() {
		AnchorPane webContent = new AnchorPane(webBrowser);

		// Expand to size of containing window
		AnchorPane.setBottomAnchor(webBrowser, 0d);
		AnchorPane.setLeftAnchor(webBrowser, 0d);
		AnchorPane.setRightAnchor(webBrowser, 0d);
		AnchorPane.setTopAnchor(webBrowser, 0d);

		this.mainContentPanel.setScene(new Scene(webContent));

		// Change the title in accordance with the current web page
		final WebEngine engine = webBrowser.getEngine();
		// Runs on the FX thread for every load state change; only SUCCEEDED, FAILED and CANCELLED
		// are acted on.
		engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {

			@Override
			public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
				if (newState == Worker.State.SUCCEEDED) {
					EWebPopupWindow.this.setTitle("Web Popup - " + engine.getTitle());

				} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
					// Used when the worker holds no exception; for a failure with an exception its
					// message replaces this text.
					String errMsg = "Operation canceled.";
					Throwable t = engine.getLoadWorker().getException();
					if (t != null) {
						errMsg = t.getMessage();
					}

					Label errLabel = new Label("Error loading web contents: " + errMsg + ".\nPlease check your Internet connection and Firewall settings.");
					errLabel.setStyle("-fx-font-size: 13pt");

					webContent.getChildren().add(errLabel);

					EWebPopupWindow.this.setTitle("Web Popup - " + engine.getLoadWorker().getMessage());
				}
			}
		});

		// When the page asks to resize its window, the Swing pane takes that width and height,
		// truncated to whole pixels, so 640.7 by 480.2 becomes 640 by 480.
		engine.setOnResized(new EventHandler<WebEvent<Rectangle2D>>() {

			@Override
			public void handle(WebEvent<Rectangle2D> ev) {
				Rectangle2D r = ev.getData();
				EWebPopupWindow.this.setSize(new Dimension((int) r.getWidth(), (int) r.getHeight()));
			}
		});
	}

	public WebEngine getWebEngine() {
		return this.webBrowser.getEngine();
	}

	public boolean isOnScreen() {
		return this.isOnScreen;
	}

	public void showThePopup() {
		try {
			// The first call sets isOnScreen and schedules window creation through
			// runLaterWithoutUI; later calls return at once, and the finally block still drops the
			// hardLinks reference.
			synchronized (onScreenLock) {
				if (isOnScreen) {
					return;
				}

				// Set while still holding the lock and before the worker is scheduled, so a
				// concurrent cancelThePopup sees it and returns without disposing the browser.
				isOnScreen = true;
				new EclipseThreadWorker() {
					@Override
					protected Void run() {
						EclipseWindowController.createWindow(EWebPopupWindow.this.parent, EWebPopupWindow.this);
						return null;
					}
				}.runLaterWithoutUI();
			}
		} finally {
			synchronized (EWebPopupWindow.class) {
				hardLinks.remove(this);
			}
		}
	}

	public void cancelThePopup() {
		try {
			// Does nothing if the popup is already shown; otherwise the browser is disposed under
			// the lock and an empty page is then loaded on the FX thread.
			synchronized (onScreenLock) {
				if (isOnScreen) {
					return;
				}

				this.webBrowser.dispose();
			}

			new EclipseThreadWorker() {
				@Override
				protected Void run() {
					webBrowser.getEngine().load("");
					return null;
				}
			}.runLaterWithFXUI();

		} finally {
			synchronized (EWebPopupWindow.class) {
				hardLinks.remove(this);
			}
		}
	}
}
