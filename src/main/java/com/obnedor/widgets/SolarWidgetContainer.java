package com.obnedor.widgets;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.LogConfigurator;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.widgets.debug.WidgetEventNotifier;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.maintenance.WidgetAssignment;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * Container for the Widgets and where they are placed when added to the main
 * form.
 */
public class SolarWidgetContainer extends JPanel implements ActionListener, MessageListener {

	private static final long serialVersionUID = -3716673133739619389L;
	/**
	 * Default refresh interval of 10 minutes
	 */
	public static final int DEFAULT_REFRESH_INTERVAL = 600000;

	/**
	 * Minimum refresh interval of 10 minutes
	 */
	public static final int MINIMUM_REFRESH_INTERVAL = 600000;

	/**
	 * a static instance of the Container
	 */
	protected static SolarWidgetContainer instance;

	/**
	 * List of the current components in the Container
	 */
	protected Vector<BasicWidgetComponent> widgetComponents;

	/**
	 * Has this container changed since the last save.
	 */
	protected boolean changed = false;

	/**
	 * Has this compents position changed since last save.
	 */
	protected boolean componentLocationChanged = false;

	/**
	 * Are we currently loading.
	 */
	private boolean isLoading = false;
	
	/**
	 * is this panel loaded???
	 */
	protected boolean loaded =false;

	/** Lock object needed because we can't lock on isLoading itself */
	private Object loadingLock = new Object();

	private JLabel warningLabel;

	/** Flag to prevent two refresh operations from running at the same time */
	private boolean isRefreshing = false;

	/** Logger */
	private Logger LOGGER = Logger.getLogger(SolarWidgetContainer.class);

	/**
	 * Default Constructor for the container
	 */
	protected SolarWidgetContainer() {

		super( new WidgetContainerLayout() );

		setBackground( Color.WHITE );

		// We want to make it look like Swing text components
		// as we're serving text in this container.
		setBorder( BorderFactory.createCompoundBorder( UIManager.getBorder( "TextField.border" ), BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

		createWarningLabel();

		// create the vector to hold the components
		widgetComponents = new Vector<BasicWidgetComponent>();

		// add a mouse listener, so we can get the right click
		// mouse action.
		this.addMouseListener( new MouseAdapter() {
			public void mouseReleased( MouseEvent e ) {
				if (e.isPopupTrigger() ) {
					JPopupMenu pop = new JPopupMenu();
					JMenuItem item = new JMenuItem( "Refresh Widgets Now" );
					item.setEnabled( !isRefreshing );
					item.addActionListener( SolarWidgetContainer.this );
					pop.add( item );
					pop.addSeparator();
					// auto arrange the widgets
					item = new JMenuItem( "Auto Arrange Widgets" );
					item.addActionListener( SolarWidgetContainer.this );
					pop.add( item );
					pop.addSeparator();
					// option to add a widget
					item = new JMenuItem( "Add Widgets" );
					item.addActionListener( SolarWidgetContainer.this );
					pop.add( item );
					pop.addSeparator();
					item = new JMenuItem( "Save Widgets Now" );
					item.addActionListener( SolarWidgetContainer.this );
					pop.add( item );
					// save widgets/position as a template
					if (Authorization.checkKey( "SOLAR.WIDGET.TEMPLATE") ) {
						item = new JMenuItem( "Save Current Widgets As Template" );
						item.addActionListener( SolarWidgetContainer.this );
						pop.add( item );
					}
					pop.show( SolarWidgetContainer.this, e.getX(), e.getY() );
				}
			}
		});

		EclipseSubroutine sub = new EclipseSubroutine( "SOLAR.WIDGET.INIT", 3);
		sub.setArg( 0, EclipseSession.getUserID());
		try {
			sub.call();
			EDynArray e = new EDynArray( sub.getArg( 2));
			// The reply holds the saved width in value 1 and the saved height in value 2 of
			// attribute 1. A failed call leaves the layout's saved size untouched.
			int savedHeight = e.toInt( 1, 2);
			int savedWidth = e.toInt( 1, 1);
			((WidgetContainerLayout) getLayout()).setSavedHeight( savedHeight);
			((WidgetContainerLayout) getLayout()).setSavedWidth( savedWidth);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// listen for pushed widget messages
		MessageDispatcher.addMessageListener( "$WIDGET$", this);
	}

	@Override
	public ContentPane getMessageReceiverContentPane() {

		// No content pane is returned for pushed widget messages.
		return null;
	}

	@Override
	public void messageReceived( MessageEvent e) {
		if (e.getType().equals( "$WIDGET$")) {
			EDynArray swids = e.getMessageData().get( 1, 1).raise( 1);
			EDynArray texts = e.getMessageData().get( 1, 2).raise( 1);
			for (BasicWidgetComponent c : widgetComponents ) {
				if (c.getWidgetData().getWidgetType() == 0) {
					// A position greater than zero means this widget's id is in the pushed id
					// list. The same position picks its text out of texts.
					int pos = Tools.locate( c.getWidgetData().getId(), swids, 1, 0);
					if (pos > 0) {
						WidgetEventNotifier.instance().fireEvent( (WidgetComponent) c, texts.toString( 1, pos));
						String text = WidgetTools.parseEDynArrayToHtml( texts.get( 1, pos).raise( 1).toString());
						String oldText = c.getDisplayText();
						c.setDisplayText( text);
						// Attention is requested only when the text really changed and neither the
						// old nor the new text is empty. A first fill or a cleared widget
						// therefore does not draw attention.
						if (!text.equals( oldText) && !text.equals( "") && !oldText.equals( "")) {
							c.requestAttention();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the widget container on the form
	 */
	public void showContainer() {
		
		// Widgets are loaded only once. Later calls just make the container visible again.
		if ( !loaded ) {

			loadUserWidgets();
		}
		setVisible( true );
	}

	/**
	 * Lets us know to activate a quick sales widget .
	 * 
	 * @param keyCode
	 *            the associated Activation Key Code.
	 */
	public void activateQuickSalesWidget( String keyCode ) {

		for ( BasicWidgetComponent bc : widgetComponents ) {
			if ( !(bc instanceof QuickOrderEntryWidget) )
				continue;

			// Get the value of the parameter
			String aKey = bc.getWidgetData().getParameters().getNonNullParamValue( "activation key" );

			// The activation key is read with a non-null getter, so a widget with no key compares
			// as a non-match.
			if ( !aKey.equals( keyCode ) )
				continue;

			// now let's activate the widget
			if ( !((QuickOrderEntryWidget) bc).isCustomerDefaultSet() ) {
				((QuickOrderEntryWidget) bc).activate();
				// Only an activation stops the search. When a customer default is set, the screen
				// is opened and the loop continues, so every widget with the same key opens.
				break;
			} else {
				((QuickOrderEntryWidget) bc).openScreen();
			}
		}
	}

	/**
	 * Hide the container.
	 */
	public void hideContainer() {
	    for (BasicWidgetComponent bc : widgetComponents ) {
	        bc.cancelAttention();
	    }
		setVisible( false );
	}

	/**
	 * Auto arrange the widgets on the form
	 */
	public void autoArrangeWidgets() {
		for ( BasicWidgetComponent bc : widgetComponents ) {
			// Both coordinates are reset to -1.0 for every widget before validate lays the
			// container out again, and the container is marked as changed.
			bc.getWidgetData().setX( -1.0 );
			bc.getWidgetData().setY( -1.0 );
		}
		validate();
		invalidate();
		setChanged();
		// Clearing this flag keeps the next save from overwriting the -1.0 coordinates with the
		// widgets' current screen locations.
		setComponentLocationChanged( false );
	}

	public void actionPerformed( final ActionEvent e ) {


		// While a load is running, the menu action is not dropped. It is re-run on a pool thread
		// once waitForLoad returns, so in that case the chosen action runs off the event thread.
		if ( isLoading ) {
			ApplicationThreadPool.submit( new Runnable() {
				public void run() {
					waitForLoad();
					actionPerformed( e );
				}
			});
			return;
		}

		if ( e.getActionCommand().equals( "Auto Arrange Widgets" ) ) {
			autoArrangeWidgets();
		} else if ( e.getActionCommand().equals( "Refresh Widgets Now" ) ) {
			refreshWidgets();
		} else if ( e.getActionCommand().equals( "Add Widgets" ) ) {
			EclipseWindowController.createWindow( null, new WidgetAssignment() );
		} else if ( e.getActionCommand().equals( "Save Widgets Now" ) ) {
			ApplicationThreadPool.submit(new Runnable() {
				public void run() {
					saveWidgets();
				}
			});
		} else if ( e.getActionCommand().equals( "Save Current Widgets As Template" ) ) {
			ApplicationThreadPool.submit(new Runnable() {
				public void run() {
					saveWidgetsAsTemplate();
				}
			});
		}
	}

	/**
	 * Gets the singleton instance of the widget container
	 */
	public static SolarWidgetContainer getInstance() {
		if ( instance == null ) {
			instance = new SolarWidgetContainer();
		}
		return instance;
	}

	/**
	 * Clears the instance
	 */
	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Add a widget component to the container.
	 * 
	 * @param comp
	 *            the WidgetComponent to add.
	 */
	public void addWidgetComponent( BasicWidgetComponent comp ) {
		addWidgetComponent( comp, true );
	}

	/**
	 * Add a widget component to the container.
	 * 
	 * @param comp
	 *            the WidgetComponent to add.
	 */
	public void addWidgetComponent( final BasicWidgetComponent comp, boolean autoAlign ) {

		if ( !autoAlign ) {
			// center the widget
			final Dimension d = getSize();
			// there may not be a size here, so get the
			// components preferred size.
			final Dimension cd = comp.getPreferredSize();
			// Centres the widget. For example, a 800x600 container and a 200x100 preferred size
			// give x=300, y=250. Before the container has a size, d is 0x0 and the result is
			// negative.
			final int x = (d.width - cd.width) / 2;
			final int y = (d.height - cd.height) / 2;
			comp.getWidgetData().setX( x );
			comp.getWidgetData().setY( y );
		}

		// The vector and the Swing hierarchy are both changed on the event thread, because callers
		// such as the load routines run on pool threads.
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			public void run() {
				widgetComponents.addElement( comp );
				add( "", comp );

				validate();
				invalidate();
				setChanged();
				// if the component is a WidgetComponent that is still loading,
				// put it at the back of the container's z-order
				if ( comp instanceof WidgetComponent ) {
					// A widget that is still loading goes to the highest z-order index, which is
					// painted beneath the others. Z-order 0 puts a widget on top.
					if ( ((WidgetComponent) comp).isLoading() ) {
						comp.getParent().setComponentZOrder( comp, comp.getParent().getComponentCount() - 1 );
						comp.repaint();
					} else {
						comp.getParent().setComponentZOrder( comp, 0 );
						comp.repaint();
					}
				} else {
					comp.getParent().setComponentZOrder( comp, 0 );
					comp.repaint();
				}
			}
		});
	}

	/**
	 * Upon call this will mark that this widget container needs to be saved
	 */
	public void setChanged() {
		changed = true;
	}

	/**
	 * Removes the specified widget component from the view
	 */
	public void removeWidgetComponent( BasicWidgetComponent comp ) {
		widgetComponents.removeElement( comp );
		remove( comp );
		validate();
		invalidate();
		repaint();

		setChanged();

		// Removal saves at once, subject to the visibility, changed and loading checks in
		// saveWidgets.
		saveWidgets();
	}

	/**
	 * Removes all of the widgets from the container.
	 */
	public void removeAllWidgets() {
		widgetComponents.clear();
		removeAll();
		validate();
		invalidate();
		repaint();

		setChanged();
	}

	public void reload() {
		removeAllWidgets();
		loadUserWidgets();
		// loaded is set at once, while the load itself runs on a pool thread and sets loaded again
		// when it finishes.
		loaded = true;
	}

	/**
	 * Returns an indication if at least one component has been moved
	 * 
	 * @return True if so else false
	 */
	public boolean isComponentLocationChanged() {
		return componentLocationChanged;
	}

	/**
	 * Indicate to the widget container that a component has been moved
	 * programmatically and that the container should be saved
	 */
	public void setComponentLocationChanged( boolean componentLocationChanged ) {
		this.componentLocationChanged = componentLocationChanged;
	}

	/**
	 * Save the current widgets and save them as a specified template.
	 */
	public void saveWidgetsAsTemplate() {
		// widget container not visible, do nothing
		if ( !isVisible() )
			return;

		// if currently loading, then do nothing
		if ( isLoading )
			return;

		InputField f = new InputField( "f", null, 20, true );
		f.setPreferredWidth( 20 );
		EDynArray tID = EclipseOptionPane.showInputDialog( "help", null, "Enter Template ID", f );
		// An empty entry cancels the template save.
		if ( tID.toString().equals( "" ) )
			return;

		// The template id stored is the entered value with the "*SW.TEMPLATE~" prefix.
		final String templateID = "*SW.TEMPLATE~" + tID.toString( 1, 1, 1 );

		// save the widgets in the order they appear
		EDynArray wData = new EDynArray();
		int i = 1;
		for ( BasicWidgetComponent bc : widgetComponents ) {
			final WidgetData d = bc.getWidgetData();
			wData.set( i, WidgetTools.createEWidget( d ) );
			i++;
		}

		EclipseSubroutine sub = new EclipseSubroutine( "SOLAR.WIDGET.SAVE.TEMP", 3 );
		sub.setArg( 0, templateID );
		sub.setArg( 1, wData );

		try {
			sub.call();
			final String err = sub.getArg( 2 );
			if ( !err.equals( "" ) )
				EclipseOptionPane.showErrorMessage( "ee", null, err );
		} catch (Exception ex) {
			LOGGER.error( "Error saving Widget template", ex );
		}
	}

	/**
	 * Save the widgets and their positions.
	 */
	public void saveWidgetsPos() {
		// widget container not visible, do nothing
		if ( !isVisible() )
			return;

		// if container not changed, then do nothing
		if ( !changed )
			return;

		// if currently loading, then do nothing
		if ( isLoading )
			return;

		// clear the user id
		String uid = "";

		// Live screen locations are copied into the widget data only after a move. Otherwise the
		// stored coordinates, including -1.0 from auto arrange, are sent as they are.
		if ( isComponentLocationChanged() ) {
			for ( BasicWidgetComponent bc : widgetComponents ) {
				Point p = bc.getLocation();
				bc.getWidgetData().setX( p.x );
				bc.getWidgetData().setY( p.y );
			}
		}

		// save the widgets in the order they appear
		EDynArray wData = new EDynArray();
		EDynArray wIds = new EDynArray();
		int i = 1;

		final Hashtable<String, BasicWidgetComponent> newWidgets = new Hashtable<String, BasicWidgetComponent>();

		for ( BasicWidgetComponent bc : widgetComponents ) {
			final WidgetData d = bc.getWidgetData();
			wData.set( i, WidgetTools.createEWidget( d ) );
			wIds.set( i, d.getId() );
			// An id of "" or "0" marks a widget the server has not stored yet. It is keyed by its
			// one-based position so the id returned at that same position can be written back
			// after the call.
			if ( d.getId().equals( "" ) || d.getId().equals( "0" ) ) {
				newWidgets.put( "" + i, bc );
			}
			i++;
		}
		Dimension dimension = getSize();
		// Width and height are joined by the separator character. For example, a 1024x768
		// container sends 1024, the separator, then 768.
		String dVal = dimension.width + "\u00fd" + dimension.height;
		EclipseSubroutine sub = new EclipseSubroutine( "SOLAR.WIDGET.SAVE", 5 );
		sub.setArg( 0, uid );
		sub.setArg( 1, wIds );
		sub.setArg( 2, wData );
		sub.setArg( 3, "\u00fe" + dVal );

		try {
			sub.call();
			String errMsg = sub.getArg( 4 );
			EDynArray returnIds = new EDynArray( sub.getArg( 1 ) );
			int ct = returnIds.dcount();
			String logLevel = LogConfigurator.getInstance().getLogThreshold().toString();
			for ( int k = 1; k <= ct; k++ ) {
				// Position k of the returned ids matches position k of wIds as sent. Only widgets
				// that were new get their id replaced; existing widgets keep theirs.
				BasicWidgetComponent b = newWidgets.get( "" + k );
				if ( b != null ) {
					b.getWidgetData().setId( returnIds.toString( k ) );
					if ("Debug".equalsIgnoreCase(logLevel)) {
						b.setToolTipText( "<<Debug Info>>: Widget ID=" + b.getWidgetData().getId() );
					}
				}
			}
			if ( !errMsg.equals( "" ) ) {
				EclipseOptionPane.showErrorMessage( "e1", null, errMsg );
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Save if we've changed any of the widget components.
	 */
	public void saveWidgets() {
		// widget container not visible, do nothing
		if ( !isVisible() )
			return;

		// if container not changed, then do nothing
		if ( !changed )
			return;

		// if currently loading, then do nothing
		if ( isLoading )
			return;

		// clear the user id
		String uid = "";

		if ( isComponentLocationChanged() ) {
			for ( BasicWidgetComponent bc : widgetComponents ) {
				Point p = bc.getLocation();
				bc.getWidgetData().setX( p.x );
				bc.getWidgetData().setY( p.y );
			}
		}

		// save the widgets in the order they appear
		EDynArray wData = new EDynArray();
		EDynArray wIds = new EDynArray();
		int i = 1;

		final Hashtable<String, BasicWidgetComponent> newWidgets = new Hashtable<String, BasicWidgetComponent>();

		for ( BasicWidgetComponent bc : widgetComponents ) {
			final WidgetData d = bc.getWidgetData();
			wData.set( i, WidgetTools.createEWidget( d ) );
			wIds.set( i, d.getId() );
			// An id of "" or "0" marks a widget not stored yet. It is keyed by position so the
			// returned id at the same position can be assigned to it.
			if ( d.getId().equals( "" ) || d.getId().equals( "0" ) ) {
				newWidgets.put( "" + i, bc );
			}
			i++;
		}
		Dimension dimension = getSize();
		String dVal = dimension.width + "\u00fd" + dimension.height;
		EclipseSubroutine sub = new EclipseSubroutine( "SOLAR.WIDGET.SAVE", 5 );
		sub.setArg( 0, uid );
		sub.setArg( 1, wIds );
		sub.setArg( 2, wData );
		sub.setArg( 3, "\u00fe" + dVal );

		try {
			sub.call();
			String errMsg = sub.getArg( 4 );
			EDynArray returnIds = new EDynArray( sub.getArg( 1 ) );
			int ct = returnIds.dcount();
			String logLevel = LogConfigurator.getInstance().getLogThreshold().toString();
			for ( int k = 1; k <= ct; k++ ) {
				// Returned id k belongs to the widget sent at position k. Only widgets recorded as
				// new are updated.
				BasicWidgetComponent b = newWidgets.get( "" + k );
				if ( b != null ) {
					b.getWidgetData().setId( returnIds.toString( k ) );
					if ("Debug".equalsIgnoreCase(logLevel)) {
						b.setToolTipText( "<<Debug Info>>: Widget ID=" + b.getWidgetData().getId() );
					}
				}
			}
			if ( !errMsg.equals( "" ) ) {
				EclipseOptionPane.showErrorMessage( "e1", null, errMsg );
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the warning icon that indicates something is wrong with the
	 * widget refresh mechanism.
	 */
	private void createWarningLabel() {
		warningLabel = new JLabel( ImageLoader.getImageIcon( "application_error.png" ) );
		warningLabel
				.setToolTipText( "<html><body>There was an error refreshing widgets.<br>If this problem persists, please contact your System Administrator.</body></html>" );
	}

	public void updateComponentLocations() {
		for ( BasicWidgetComponent bc : widgetComponents ) {
			Point p = bc.getLocation();
			bc.getWidgetData().setX( p.x );
			bc.getWidgetData().setY( p.y );
		}
	}

	public void refreshOneWidget( WidgetComponent comp ) {
		refreshOneWidget( comp, false );
	}

	public void refreshOneWidget( BasicWidgetComponent comp ) {
		refreshOneWidget( (WidgetComponent) comp, false );
	}

	public void refreshOneWidget( WidgetComponent comp, boolean setLoading ) {

		if ( isLoading ) {
			return;
		}

		try {
			if ( setLoading ) {
				setIsLoading( true );
			}
			EclipseSubroutine sub = new EclipseSubroutine( "WIDGET.GET.MSG", 5 );
			sub.setArg( 0, comp.getWidgetData().getId() );
			sub.setArg( 1, comp.getWidgetData().getBaseWidgetID() );
			sub.setArg( 2, comp.getWidgetData().getParameters().getEParameters().get( 1, 1 ).raise( 1 ) );
			sub.setArg( 3, comp.getWidgetData().getParameters().getEParameters().get( 1, 2 ).raise( 1 ) );

			sub.call();	
			String text = WidgetTools.parseEDynArrayToHtml(sub.getArg(4));
			String oldText = comp.getDisplayText();
			comp.setDisplayText(text);
			comp.setRefreshing( false );
			// Attention is requested only for a real change between two non-empty texts.
			if (!text.equals(oldText) && !text.equals("") && !oldText.equals("")) {			    
			    comp.requestAttention();
			}
		} catch (Exception ex) {
			LOGGER.error( "unable to refresh one widget", ex );
		} finally {
			if ( setLoading ) {
				setIsLoading( false );
			}
		}
	}


	/**
	 * Refreshes the widgets
	 * 
	 */
	public void refreshWidgets() {

		// if not initialized....do nothing
		if ( !EclipseMainWindow.hasBeenInstantiated() )
			return;

		// not showing widget container, so do nothing
		if ( !isVisible() )
			return;

		// if the widget container is loading, do nothing
		if ( isLoading )
			return;

		// if a refresh is already in progress then do nothing
		if ( isRefreshing )
			return;

		// set the flag
		isRefreshing = true;

		// The warning icon from an earlier failed refresh is removed before a new refresh starts.
		hideWarning();

		setIsLoading( true );

		Runnable r = new Runnable() {
			public void run() {
				// the list of components to update
				ArrayList<BasicWidgetComponent> updateList = new ArrayList<BasicWidgetComponent>();
				try {
					EDynArray params = new EDynArray();
					EDynArray types = new EDynArray();
					EDynArray paramValues = new EDynArray();

					int idex = 1;

					for ( BasicWidgetComponent bc : widgetComponents ) {
						// Only type 0 widgets are fetched here. A widget already flagged as
						// refreshing is skipped so it is not requested twice. The flag is cleared
						// per widget when its reply text is applied or the refresh fails.
						if (bc.getWidgetData().getWidgetType() == 0 && !bc.isRefreshing() ) {
							// set refresh flag, so that only one refresh
							// request will be issued to the subroutine for this
							// widget
							bc.setRefreshing( true );
							params.set( idex, bc.getWidgetData().getParameters().getEParameters().get( 1, 1 ).raise( 1 ) );
							paramValues.set( idex, bc.getWidgetData().getParameters().getEParameters().get( 1, 2 ).raise( 1 ) );
							types.set( idex, bc.getWidgetData().getBaseWidgetID() );
							// idex - 1 always equals the list's current size, so this appends and
							// keeps list positions aligned with the one-based positions in params,
							// paramValues and types.
							updateList.add( idex - 1, bc );
							idex++;
						}
					}

					if (!updateList.isEmpty()) {
						EclipseSubroutine sub = new EclipseSubroutine("WIDGET.GET.MSGS", 4);
						// With close-on-error off, a failed call is reported as an exception here
						// and handled by the catch block, which shows the warning icon.
						sub.setCloseOnError( false );
						sub.setArg( 0, types );
						sub.setArg( 1, params );
						sub.setArg( 2, paramValues );

						sub.call();

						EDynArray dispMsgs = new EDynArray( sub.getArg( 3 ) );
						
						// The reply holds one entry per requested widget, in the order they were
						// sent. Entry i+1 (one-based) belongs to updateList.get(i), so the build
						// loop and this loop must keep the same order.
						for (int i = 0; i < updateList.size(); i++) {						    	
						    String text = WidgetTools.parseEDynArrayToHtml(dispMsgs.toString( i + 1));
						    BasicWidgetComponent bc = updateList.get(i);
						    String oldText = bc.getDisplayText();
						    bc.setDisplayText(text);						    
						    bc.setRefreshing( false );
						    // Attention is requested only for a real change between two non-empty
						    // texts, so a widget's first load stays quiet.
						    if(!text.equals( oldText ) && !text.equals("") && !oldText.equals("")) {
							bc.requestAttention();
						    }
						}
					}
				} catch (Exception ex) {
					for ( BasicWidgetComponent bc : updateList ) {
						bc.setRefreshing( false );
					}
					showWarning();
					ex.printStackTrace();
				} finally {
					// Both flags are cleared even when the call throws. Without this, later
					// refreshes and saves would be refused for good.
					isRefreshing = false;
					setIsLoading( false );
				}
			}
		};

		ApplicationThreadPool.submit( r );
	}

	public static boolean exists() {
		return instance != null;
	}

	/**
	 * Loads the user widgets into the main form
	 */
	public void loadUserWidgets() {
		setIsLoading( true );
		ApplicationThreadPool.submit(new Runnable() {
			public void run() {
				try {
					loadUserWidgetsImpl( false );
				} finally {
					setIsLoading( false );
					loaded = true;
				}
			}
		});
	}

	/**
	 * Load user widgets at startup.
	 * 
	 */
	public void loadUserWidgetsStartup() {
		setIsLoading( true );

		ApplicationThreadPool.submit(new Runnable() {
			public void run() {
				try {
					loadUserWidgetsImpl( true );
				} finally {
					setIsLoading( false );
					loaded = true;
				}
			}
		});
	}

	private void loadUserWidgetsImpl( boolean isLogOn ) {
		EDynArray wdata = new EDynArray();
		EDynArray wIds = new EDynArray();
		EDynArray wDisps = new EDynArray();
		try {
			EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.LOAD", 6);
			sub.setCloseOnError( false );
			if ( isLogOn ) {
				sub.setArg( 5, "1" );
			}
			sub.call();
			wIds.setValue( sub.getArg( 1 ) );
			wdata.setValue( sub.getArg( 2 ) );
			wDisps.setValue( sub.getArg( 3 ) );
		} catch ( final Exception ex ) {
			ex.printStackTrace();
		}
		// If the load call throws, the arrays stay empty, ct is 0 and no widgets are added. The
		// finally block in the caller still marks the container as loaded.
		final int ct = wIds.dcount();
		for ( int i = 1; i <= ct; i++ ) {
			WidgetData d = WidgetTools.createWidget( wIds.toString( i ), wdata.get( i ) );
			// Widgets with base id "QUICK.OE" become quick order entry widgets whatever their
			// type. Other widgets are created only for types -1 and 0; any other type is skipped.
			if ( d.getBaseWidgetID().equals( "QUICK.OE" ) ) {
				QuickOrderEntryWidget qw = new QuickOrderEntryWidget( d );
				addWidgetComponent( qw );
			} else if ( d.getWidgetType() == -1 ) {
				// create the main menu shortcut widget
				final MainMenuShortcutComponent mc = new MainMenuShortcutComponent( d );
				// check for auto open option
				String autoOpenValue = mc.getWidgetData().getParameters().getParammeterValue( "auto open" );
				// Auto open is honoured only for the exact value "1". The screen is opened on a
				// pool thread so the load loop is not held up.
				if ( autoOpenValue != null && autoOpenValue.equals( "1" ) ) {
					ApplicationThreadPool.submit(new Runnable() {
						public void run() {
							mc.openScreen();
						}
					});
				}
				addWidgetComponent( mc );
			} else if ( d.getWidgetType() == 0 ) {
				// create the gettable widget
				final WidgetComponent wc = new WidgetComponent( d, "" );
				// At logon the widget starts in its loading state instead of showing the text
				// returned by the load call.
				if ( isLogOn ) {
					wc.setLoading( true );
				} else {
				    wc.setDisplayText(WidgetTools.parseEDynArrayToHtml(wDisps.toString(i)));
				}

				addWidgetComponent( wc );
			}
		}
	}

	public Vector<BasicWidgetComponent> getComponentList() {
		return widgetComponents;
	}

	public int getWidgetCount() {
		// Counts the widgets one by one; the result equals the size of widgetComponents.
		int i = 0;
		for ( BasicWidgetComponent c : widgetComponents ) {
			i++;
		}
		return i;
	}

	/**
	 * The flag is written under loadingLock with notifyAll so threads blocked in waitForLoad wake
	 * up and re-check it. The repaint shows or removes the "Loading Widgets ..." text.
	 */
	synchronized void setIsLoading( boolean b ) {
		synchronized (loadingLock) {
			isLoading = b;
			loadingLock.notifyAll();
		}
		repaint();
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void waitForLoad() {
		synchronized (loadingLock) {
			// The loop re-checks the flag after every wake-up. An interrupt is swallowed, so the
			// caller keeps waiting until loading ends.
			while ( isLoading ) {
				try {
					loadingLock.wait();
				} catch (InterruptedException e) {
					// Swallow
				}
			}
		}
	}

	private void showWarning() {
		// add the warning label
		add( warningLabel, "warningIcon" );

		// show the warning icon
		invalidate();
		validate();
		revalidate();
		repaint();
	}

	private void hideWarning() {
		// remove the warning label
		remove( warningLabel );
		// hide this icon
		invalidate();
		revalidate();
		repaint();
	}

	@Override
	public void paintComponent( Graphics g ) {
		super.paintComponent( g );
		Font f = g.getFont();
		Color c = g.getColor();
		if ( isLoading ) {
			g.setFont( f.deriveFont( Font.ITALIC ) );
			g.setColor( Color.BLUE );
			String msg = "Loading Widgets ...";
			int sw = g.getFontMetrics().stringWidth( msg );
			// The loading text is right-aligned 5 pixels from the right edge. For example, a width
			// of 400 and a text width of 100 give x=295. It sits one font size above the bottom
			// edge.
			int x = getWidth() - (sw + 5);
			int y = getHeight() - f.getSize();

			g.drawString( msg, x, y );

			g.setFont( f );
			g.setColor( c );
		}
	}

	/**
	 * @see javax.swing.JComponent#isOptimizedDrawingEnabled()
	 */
	public boolean isOptimizedDrawingEnabled() {
		// Widgets can overlap through their z-order, and Swing requires this to return false when
		// children overlap so they paint in the right order.
		return false;
	}
}
