/*
 * Builds one dashboard widget as a JavaFX BorderPane: a dark header strip with remove, title,
 * optional content-supplied buttons, edit and refresh; a hidden warning badge over its top-right
 * corner; and a WidgetContentFX body in the centre. A shared WidgetMouseHandler and a context menu
 * route clicks to the refresh, edit, remove and open-screen actions. requestAttention and
 * cancelAttention show or hide the badge and start or stop a fade. The constructor only wires
 * fields. initWidgetContents must run after widgetData is set and before refreshWidgetFrame or any
 * handler, because it creates the labels and context menu they use. Visual changes are handed to
 * EclipseThreadHelper.executeFXUI.
 */
package com.obnedor.widgets.fx;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseWindowController;
import com.obnedor.fx.EclipseWidgetContainerFX;
import com.obnedor.fx.Tooltip;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.maintenance.fx.WidgetMaintenance;

import java.awt.Rectangle;

import javafx.animation.FadeTransition;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Effect;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class WidgetComponentFX extends BorderPane
{
	/**
	 * These are static, so every widget shares them; createTopContent attaches them to each new
	 * header label.
	 */
	private static final Tooltip toolTipRemove = new Tooltip("Remove Widget");
	private static final Tooltip toolTipRefresh = new Tooltip("Refresh Widget");
	private static final Tooltip toolTipEdit = new Tooltip("Edit Widget");

	private WidgetData widgetData;
	private Label refreshButton;
	private Label editButton;
	private Label removeButton;
	
	private EDynArray contentData;
	private SolarWidgetContainerFX container;
	private WidgetContentFX content;
	private boolean loading = false;
	private FadeTransition attentionTransition = null;
	private Label titleLabel;
	private Effect effect;

	private Label notificationIcon;

	private Tooltip tooltip = null;

	private ContextMenu contextMenu;

	private WidgetMouseHandler mouseHandler;

	/**
	 * Handles clicks and mouse-enter for the widget itself and for every header label passed
	 * through applyLabelProperties, telling them apart by the event source.
	 */
	class WidgetMouseHandler implements EventHandler<MouseEvent>
	{
		WidgetComponentFX widgetComponent;
		public WidgetMouseHandler(WidgetComponentFX widgetComponent)
		{
			this.widgetComponent = widgetComponent;
		}

		@Override
		public void handle(MouseEvent evt)
		{
			if (evt.getEventType().equals(MouseEvent.MOUSE_CLICKED))
			{
				// Any click first closes an open context menu, so a left click elsewhere on the
				// widget dismisses it.
				contextMenu.hide();

				// A secondary click, or Ctrl with the primary button, opens the menu at the
				// pointer's screen position instead of running a button action.
				if (isRightClick(evt))
				{
					contextMenu.show(widgetComponent, evt.getScreenX(), evt.getScreenY());
				}
				else if(evt.getButton().equals(MouseButton.PRIMARY))
				{
					if(evt.getSource().equals(refreshButton))
					{
						refreshComponent();
					}
					else if(evt.getSource().equals(editButton))
					{
						editComponent();
					}
					else if(evt.getSource().equals(widgetComponent))
					{
						// Only a double click on the widget body opens the screen, and only when
						// widgetData names a non-empty screen; the wait cursor stays until the
						// next mouse-enter resets it.
						if(evt.getClickCount() == 2)
						{
							if(widgetData.getSolarScreen() != null && !widgetData.getSolarScreen().isEmpty())
							{
								setCursor(Cursor.WAIT);
								openWidgetScreen();
							}
						}
					}
					else if(evt.getSource().equals(removeButton))
					{
						removeComponent();
					}

				}
			}
			else if (evt.getEventType().equals(MouseEvent.MOUSE_ENTERED))
			{
				// Entering the widget clears a wait cursor left by a double click and stops any
				// attention fade, though the warning badge stays visible.
				WidgetComponentFX.this.setCursor(Cursor.DEFAULT);

				fadeWidget(false);
			}
			
			// Every event, acted on or not, is also passed to the content; consuming it keeps a
			// label's click from bubbling up to the widget's own handler and running again.
			content.handleEvents(evt);
			
			evt.consume();
		}
	}

	/**
	 * Leaves widgetData null, so setWidgetData must be called before initWidgetContents,
	 * refreshWidgetFrame or any handler dereferences it.
	 */
	public WidgetComponentFX(SolarWidgetContainerFX container, WidgetContentFX content)
	{
		this(container, content, null);
	}
	
	public WidgetComponentFX(SolarWidgetContainerFX container, WidgetContentFX content, WidgetData widgetData)
	{
		content.setParentWidget(this);
		this.setCache(true);
		// Double.MIN_VALUE is the smallest positive double, so the pane may shrink almost to
		// nothing rather than to its children's minimum sizes.
		this.setMinSize(Double.MIN_VALUE, Double.MIN_VALUE);

		this.container = container;
		this.content = content;

		this.contentData = new EDynArray();

		// The badge is built here but only placed in the layout by initWidgetContents.
		this.notificationIcon = EclipseIcon.WARNING_CIRCLE.createFXIconLabel("17");
		notificationIcon.setTextFill(Color.RED);
		notificationIcon.setStyle(notificationIcon.getStyle() + " -fx-background-color:white;-fx-background-radius: 20; -fx-background-insets:2px;");

		this.widgetData = widgetData;

		this.mouseHandler = new WidgetMouseHandler(this);
	}

	/**
	 * Re-applies colour, title, tooltip, size and position from widgetData on the FX thread. With
	 * the default content flags the body is cleared and rebuilt on every call. A content returning
	 * false from redrawOnRefresh is rebuilt only when not resizing and refreshParentContent is
	 * true. Whenever the body is rebuilt and refreshParentContent is true, initWidgetContents
	 * rebuilds the header, badge and menu as well.
	 */
	public void refreshWidgetFrame(boolean resizing)
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
		{
			@Override
			public Void run()
			{
				updateColor();

				String title = widgetData.getTitle();
				
				setToolTipText(title);

				titleLabel.setText(title);

				// Set the content
				content.setParentWidget(WidgetComponentFX.this);
				content.setIcon(widgetData.getIcon());
				if(content.redrawOnRefresh() || (!resizing && content.refreshParentContent()))
				{
					content.getChildren().clear();
					content.initContent(widgetData);
					// The current content data is replayed into the freshly built body, so it
					// shows values without waiting for the next update.
					content.contentChanged(getContentData(), widgetData);
					
					if(content.refreshParentContent())
					{
						initWidgetContents();
					}
				}


				// WidgetSizeFX sizes the body first, then updateSize sets this pane's preferred
				// size; the widget is placed by translation to the stored x and y.
				WidgetSizeFX.updateSize(container, content, widgetData);
				
				updateSize();

				setTranslateX(widgetData.getX());
				setTranslateY(widgetData.getY());
				
				return null;
			}
		});
	}

	/**
	 * Set only when the content reports external buttons; createTopContent reads it, so it must be
	 * filled before that call.
	 */
	private Node[] externalButtons;
	/**
	 * Builds the header and badge and installs the body, effects, tooltip and handlers, then
	 * creates the context menu; refreshWidgetFrame may call it again to rebuild all of these.
	 */
	@SuppressWarnings("unchecked")
	public void initWidgetContents()
	{
		if(content.hasExternalButtons())
		{
			externalButtons = content.getExternalButtons();
		}

		Node topContent = createTopContent();
		BorderPane.setAlignment(topContent, Pos.TOP_RIGHT);
		BorderPane.setMargin(topContent, new Insets(0, 0, 0, 0));

		StackPane topPane = new StackPane();
		topPane.setAlignment(Pos.TOP_RIGHT);
		// The badge sits in a StackPane over the header's top-right corner, and the translation of
		// 7 right and 8 up makes it overhang the edge; it stays hidden until requestAttention.
		StackPane.setMargin(notificationIcon, new Insets(0, 0, 0, 0));
		topPane.getChildren().addAll(topContent, notificationIcon);

		// updateColor needs the header labels that createTopContent has just made.
		updateColor();

		notificationIcon.setTranslateX(7);
		notificationIcon.setTranslateY(-8);
		notificationIcon.setVisible(false);

		this.setTop(topPane);

		this.setCenter(content);

		updateSize();

		enableEffects();

		setToolTipText(widgetData.getTitle());
		
		this.setOnMouseEntered(mouseHandler);
		this.setOnMouseClicked(mouseHandler);
		
		// Covers menu requests that don't come from a mouse click, such as the keyboard menu key;
		// the menu itself is only created at the end of this method.
		this.setOnContextMenuRequested(new EventHandler<ContextMenuEvent>()
		{
			@Override
			public void handle(ContextMenuEvent evt)
			{
				contextMenu.show(WidgetComponentFX.this, evt.getScreenX(), evt.getScreenY());
				evt.consume();
			}
		});
		
		createContextMenu();
	}

	private void createContextMenu()
	{
		// The underscores mark mnemonic letters: O, R, E and M.
		MenuItem openWidget = new MenuItem("_Open Widget");
		MenuItem refreshWidget = new MenuItem("_Refresh Widget");
		MenuItem editWidget = new MenuItem("_Edit Widget");
		MenuItem removeWidget = new MenuItem("Re_move Widget");
		
		SeparatorMenuItem sep = new SeparatorMenuItem();
		// Each rebuild replaces the previous menu with a new one.
		contextMenu = new ContextMenu(openWidget, refreshWidget, editWidget, sep, removeWidget);
		contextMenu.getStyleClass().add("widget-container-context-menu");

		openWidget.setOnAction(e-> openWidgetScreen());
		refreshWidget.setOnAction(e-> refreshComponent());
		editWidget.setOnAction(e-> editComponent());
		removeWidget.setOnAction(e-> removeComponent());
	}

	/**
	 * The pane's style is replaced with the stored background colour, while each call appends the
	 * text-fill rule to the labels' existing style.
	 */
	private void updateColor()
	{
		String backgroundColor = widgetData.getBackgroundColor();
		
		setStyle("-fx-background-color: " + backgroundColor);

		removeButton.setStyle(removeButton.getStyle() + " -fx-text-fill: rgba(255,255,255,0.8) ;");
		refreshButton.setStyle(refreshButton.getStyle() + " -fx-text-fill: rgba(255,255,255,0.8);");
		editButton.setStyle(editButton.getStyle() + " -fx-text-fill: rgba(255,255,255,0.8);");
	}

	public void enableEffects()
	{
		// A drop shadow is created only when no effect was saved, so enableEffects after
		// disableEffects restores whatever effect the pane had.
		if(this.effect == null)
		{
			DropShadow ds = new DropShadow();
			ds.setRadius(2);
			ds.setBlurType(BlurType.GAUSSIAN);
			ds.setColor(Color.color(0.0f, 0.0f, 0.0f, 0.75));
			this.effect = ds;
		}

		this.setEffect(effect);
	}
	
	public void disableEffects()
	{
		// Saves the current effect before clearing it; if none was set, enableEffects later falls
		// back to a new drop shadow.
		this.effect = this.getEffect();
		this.setEffect(null);
	}

	private void updateSize()
	{
		Rectangle size = WidgetSizeFX.getSize(container, widgetData.getSize());
		
		setPrefSize(size.getWidth(), size.getHeight());
	}
	
	public void setWidgetData(WidgetData widgetData)
	{
		this.widgetData = widgetData;
	}

	public WidgetData getWidgetData()
	{
		return widgetData;
	}

	/**
	 * Lays out the header row as remove, title, a spacer that grows to push the rest right, any
	 * external buttons, edit, then refresh.
	 */
	private Node createTopContent()
	{
		
		removeButton = EclipseIcon.REMOVE.createFXIconLabel("12");
		removeButton.setId("remove");
		removeButton.setTooltip(toolTipRemove);
		applyLabelProperties(removeButton);

		refreshButton = EclipseIcon.REFRESH.createFXIconLabel("12");
		refreshButton.setId("refresh");
		refreshButton.setTooltip(toolTipRefresh);
		applyLabelProperties(refreshButton);

		editButton = EclipseIcon.EDIT_PENCIL.createFXIconLabel("12");
		editButton.setId("edit");
		editButton.setTooltip(toolTipEdit);
		applyLabelProperties(editButton);
		
		if(content.hasExternalButtons())
		{
			for(Node button : externalButtons)
			{
				// External buttons must be Labels, since each is cast here.
				applyLabelProperties((Label)button);
			}
		}
		
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);

		WidgetSizeFX size = widgetData.getSize();
		// A widget with no stored size gets the small title: 12 for the small size, 17 for any
		// other.
		if(size == null)
		{
			size = WidgetSizeFX.SMALL_SIZE;
		}

		String titleSize = (size.equals(WidgetSizeFX.SMALL_SIZE) ? "12" : "17");

		titleLabel = new Label(widgetData.getTitle());
		titleLabel.setId("title");
		titleLabel.setStyle("-fx-font-family: sans-serif;" + "-fx-text-fill: white;" + "-fx-font-size: " + titleSize + ";");
		HBox.setHgrow(titleLabel, Priority.ALWAYS);
		
		HBox topContent = new HBox(5);
		topContent.setAlignment(Pos.TOP_CENTER);
		if(content.hasExternalButtons())
		{
			topContent.getChildren().addAll(removeButton, titleLabel, spacer);
			for(Node button : externalButtons)
			{
				topContent.getChildren().add(button);
			}

			topContent.getChildren().addAll(editButton, refreshButton);
		}
		else
		{
			topContent.getChildren().addAll(removeButton, titleLabel, spacer, editButton, refreshButton);
		}
		topContent.setStyle("-fx-background-color: rgba(0,0,0,0.4);");

		return topContent;
	}

	/**
	 * Hover enlarges a header label to 1.5 times and shows a hand cursor. Leaving restores it and
	 * hides its tooltip, so every label passed here needs a tooltip set.
	 */
	private void applyLabelProperties(Label label)
	{
		label.getStyleClass().add("widgetLabel");

		label.setOnMouseEntered(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent e)
			{
				label.setScaleX(1.5);
				label.setScaleY(1.5);
				label.setCursor(Cursor.HAND);
			}
		});
		label.setOnMouseExited(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent e)
			{
				label.setScaleX(1);
				label.setScaleY(1);
				label.setCursor(Cursor.DEFAULT);
				
				label.getTooltip().hide();
			}
		});

		// Label clicks go to the shared handler, which picks the action by event source.
		label.setOnMouseClicked(mouseHandler);

		HBox.setMargin(label, new Insets(2, 2, 2, 2));
	}

	public boolean isLoading()
	{
		return this.loading;
	}

	/**
	 * Turning loading on shows the placeholder text through setContentData; turning it off only
	 * clears the flag and leaves whatever data has arrived.
	 */
	public synchronized void setLoading(boolean loading)
	{
		if (loading)
		{
			this.setContentData(new EDynArray("Waiting for data."));
		}
		this.loading = loading;
	}

	public EDynArray getContentData()
	{
		return contentData;
	}

	/**
	 * Every update is pushed straight to the content together with the current widgetData.
	 */
	public void setContentData(EDynArray contentData)
	{
		this.contentData = contentData;
		
		this.content.contentChanged(contentData, widgetData);
	}
	
	public String getDisplayText()
	{
		return this.contentData != null ? this.contentData.toString() : "";
	}

	public void contentChanged(EDynArray text)
	{
		this.setContentData(text);
	}

	/**
	 * Ctrl with the primary button counts as a right click, so a single-button mouse can still
	 * reach the menu.
	 */
	private boolean isRightClick(MouseEvent evt)
	{
		if (evt.getButton().equals(MouseButton.PRIMARY) && evt.isControlDown())
		{
			return true;
		}
		else if(evt.getButton().equals(MouseButton.SECONDARY))
		{
			return true;
		}

		return false;
	}

	protected void editComponent()
	{
		// need to save widgets if widget moved.
		if (SolarWidgetContainerFX.getInstance().isComponentLocationChanged())
		{
			SolarWidgetContainerFX.getInstance().saveWidgets();
		}
		
		// The WidgetMaintenance window for this widget is built inside a worker started with
		// runLaterWithoutUI.
		new EclipseThreadWorker<Void>()
		{
			@Override
			protected Void run()
			{
				WidgetMaintenance wm = new WidgetMaintenance(WidgetComponentFX.this);
				EclipseWindowController.createWindow(null, wm);
				
				return null;
			}
		}.runLaterWithoutUI();
	}

	/**
	 * The tooltip reads the description, a dash, then the text, so description Orders and title
	 * Open give "Orders - Open"; the old tooltip is uninstalled first, so only one stays attached.
	 */
	public synchronized void setToolTipText(String text)
	{
		Tooltip tooltip = new Tooltip();
		tooltip.setText(widgetData.getDescription() + " - " + text);
		tooltip.setWrapText(true);

		if(this.tooltip != null)
		{
			Tooltip.uninstall(this, this.tooltip);
		}
		this.tooltip = tooltip;

		Tooltip.install(this, this.tooltip);
	}

	/**
	 * Clears any attention state, then lets the content open its screen; WidgetContentFX by
	 * default delegates to WidgetTools.openScreen.
	 */
	public void openWidgetScreen()
	{
		cancelAttention();
		
		this.content.openScreen(this.widgetData);
	}

	/**
	 * Refuses with a warning while the container is loading widgets; otherwise only a Yes answer
	 * removes the widget, and No or Cancel leave it in place.
	 */
	private void removeComponent()
	{
		boolean isLoading = SolarWidgetContainerFX.getInstance().isLoading();
		
		
		if(isLoading)
		{
			String msg = "Can't delete now, widgets are loading. Please try again later.";
			EclipseOptionPaneUI.showWarningDialog("DeleteWidget", null, msg, "Removing " + titleLabel.getText() + " Widget");
		}
		else
		{
			String msg = "Are you sure you want to remove this widget?";
			int res = EclipseOptionPaneUI.showYesNoCancelDialog("DeleteWidget", null, msg, "Removing " + titleLabel.getText() + " Widget");
			if(res == EclipseOptionPaneUI.YES)
			{
				SolarWidgetContainerFX.getInstance().removeWidgetComponent(this);
			}
		}
	}

	/**
	 * Re-applies the title size for the current widget size on the FX thread, then asks the
	 * container to refresh this widget.
	 */
	public void refreshComponent()
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
				{
			@Override
			public Void run()
			{
				String titleSize = (widgetData.getSize().equals(WidgetSizeFX.SMALL_SIZE) ? "12" : "17");
				titleLabel.setStyle("-fx-font-family: sans-serif;" + "-fx-text-fill: white;" + "-fx-font-size: " + titleSize + ";");

				return null;
			}
				});
		
		SolarWidgetContainerFX.getInstance().refreshOneWidget(WidgetComponentFX.this, true);
	}

	/**
	 * Type -1 widgets, which the factory gives shortcut content, never show the badge or flash.
	 * For any other widget the badge is shown and brought to the front, the widget flashes, and
	 * its category is reported to EclipseWidgetContainerFX.
	 */
	public synchronized void requestAttention()
	{
		if (widgetData.getWidgetType() == -1)
		{
			return;
		}
		
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
				{
			@Override
			public Void run()
			{

				notificationIcon.setVisible(true);
				notificationIcon.toFront();

				fadeWidget(true);
				
				String category = widgetData.getWidgetCategory();

				EclipseWidgetContainerFX.getInstance().addNotification(category);
				return null;
			}
				});
	}

	/**
	 * Nothing happens unless widgetData allows fading on change. A flash removes the drop shadow
	 * and resets any running transition to its start before FXTools starts a new one. Stopping
	 * resets the held transition the same way and restores the effect, and does nothing when no
	 * transition is held.
	 */
	protected void fadeWidget(final boolean shouldFlash)
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
		{
			@Override
			public Void run()
			{
				if (shouldFlash)
				{
					if (widgetData.getFadeOnChange())
					{
						disableEffects();

						if (attentionTransition != null)
						{
							attentionTransition.jumpTo(Duration.ZERO);
							attentionTransition.stop();
							attentionTransition = null;
						}
						
						attentionTransition = FXTools.fadeInNode(WidgetComponentFX.this, 1500.0, -1, 1.0, 0.4);
					}
				}
				else
				{
					if (widgetData.getFadeOnChange())
					{
						if (attentionTransition != null)
						{
							enableEffects();
							
							attentionTransition.jumpTo(Duration.ZERO);
							attentionTransition.stop();
							attentionTransition = null;
						}
					}
				}
				
				return null;
			}
		});
	}

	/**
	 * Hides the badge and stops any flash; type -1 widgets are skipped, as in requestAttention.
	 */
	public synchronized void cancelAttention()
	{
		if (widgetData.getWidgetType() == -1)
		{
			return;
		}
		
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
				{
			@Override
			public Void run()
			{
				notificationIcon.setVisible(false);

				return null;
			}
				});

		fadeWidget(false);
	}

	public void setNotificationIconVisible(boolean visible)
	{
		notificationIcon.setVisible(visible);
	}

	public boolean isNotificationIconVisible()
	{
		return notificationIcon.isVisible();
	}

	public WidgetContentFX getWidgetContent()
	{
		return content;
	}
	
	public void setWidgetContent(WidgetContentFX content)
	{
		this.content = content;
	}
	
	public Label getTitleLabel()
	{
		return this.titleLabel;
	}
}
