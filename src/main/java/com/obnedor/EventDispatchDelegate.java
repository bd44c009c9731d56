package com.obnedor;

import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.system.SessionTracking;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableBoundryListener;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortChangeListener;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TableModelListener;

/**
 *
 * A class that performs the functions
 * of adding and removing listeners for different
 * types of events.  Also provides the convenience
 * of firing a particular type of event to all
 * the appropriate listeners.
 *
 */
public class EventDispatchDelegate implements ActionListener, InputChangeListener, TableInputChangeListener, ChangeListener, HyperlinkListener, TableViewChangeListener {

    /**
     * Creates a new instance of EventDispatchDelegate
     */
    public EventDispatchDelegate( TaskManagerProvider manager ) {
    	// The provider is kept rather than a TaskManager so each dispatch asks for the current
    	// manager, which may be null; callers then fall back to firing on the calling thread.
    	taskManager = manager;
    }
    
    /**
     * Adds the specified listener to the listener list
     * for the specified eventID.
     * @param eventID a constant indicating the type of event
     * @param listener the listener to add
     */    
    public synchronized void addEventListener( EventType eventID, EventListener listener ) {
        // Each EventType maps to exactly one listener interface; the cast throws
        // ClassCastException if the listener does not implement it. Unlisted types are ignored
        // silently.
        switch( eventID ) {
        	case ACTION_LISTENER:
        		listenerList.add( ActionListener.class, (ActionListener)listener ); 
        		break;
        	case INPUT_CHANGE_LISTENER:
        		listenerList.add( InputChangeListener.class, (InputChangeListener)listener ); 
        		break;
        	case TABLE_INPUT_CHANGE_LISTENER:
        		listenerList.add( TableInputChangeListener.class, (TableInputChangeListener)listener ); 
        		break;
        	case E_FRAME_LISTENER:
        		listenerList.add( EclipseFrameListener.class, (EclipseFrameListener)listener );
        		break;
        	case TABLE_BOUNDARY_LISTENER:
        		listenerList.add( TableBoundryListener.class, (TableBoundryListener)listener );
        		break;
        	case TABLE_ROW_CHANGE_LISTENER:
        		listenerList.add( TableRowListener.class, (TableRowListener)listener );
        		break;
        	case HYPERLINK_LISTENER:
        		listenerList.add( HyperlinkListener.class, (HyperlinkListener)listener );
        		break;
        	case STATE_CHANGE_LISTENER:
        		listenerList.add( ChangeListener.class, (ChangeListener)listener );
        		break;
        	case TABLE_VIEW_CHANGE_LISTENER:
        		listenerList.add( TableViewChangeListener.class, (TableViewChangeListener) listener );
        		break;
        	case TABLE_SORT_CHANGE_LISTENER:
        		listenerList.add( TableSortChangeListener.class, (TableSortChangeListener) listener );
        		break;
        	default:
        		break;
        }
    }
    
        
    /**
     * Removes the specified listener from the listener list
     * for the specified eventID.
     * @param eventID a constant indicating the type of event
     * @param listener the listener to remove
     */    
    public synchronized void removeEventListener( EventType eventID, EventListener listener ) {
        // Must mirror addEventListener so a listener is removed under the same class key it was
        // added with; a mismatched type removes nothing.
        switch( eventID ) {
	    	case ACTION_LISTENER:
	    		listenerList.remove( ActionListener.class, (ActionListener)listener ); 
	    		break;
        	case INPUT_CHANGE_LISTENER:
        		listenerList.remove( InputChangeListener.class, (InputChangeListener)listener ); 
        		break;
        	case TABLE_INPUT_CHANGE_LISTENER:
        		listenerList.remove( TableInputChangeListener.class, (TableInputChangeListener)listener ); 
        		break;
        	case E_FRAME_LISTENER:
        		listenerList.remove( EclipseFrameListener.class, (EclipseFrameListener)listener );
        		break;
        	case TABLE_BOUNDARY_LISTENER:
        		listenerList.remove( TableBoundryListener.class, (TableBoundryListener)listener );
        		break;
        	case TABLE_ROW_CHANGE_LISTENER:
        		listenerList.remove( TableRowListener.class, (TableRowListener)listener );
        		break;
        	case HYPERLINK_LISTENER:
        		listenerList.remove( HyperlinkListener.class, (HyperlinkListener)listener );
        		break;
        	case STATE_CHANGE_LISTENER:
        		listenerList.remove( ChangeListener.class, (ChangeListener)listener );
        		break;
        	case TABLE_VIEW_CHANGE_LISTENER:
        		listenerList.remove( TableViewChangeListener.class, (TableViewChangeListener) listener );
        		break;
        	case TABLE_SORT_CHANGE_LISTENER:
        		listenerList.remove( TableSortChangeListener.class, (TableSortChangeListener) listener );
        		break;
        	default:
        		break;
        }
    }
    
    /**
     * TABLE_SORT_CHANGE_LISTENER has no case here, so sort listeners can be registered but are
     * never returned and never fired. An empty array is turned into null so callers need only a
     * null check.
     */
    private Object[] getListeners( EventType eventID ) {
        Object[] listeners = null;
        
        //get the listeners
        switch( eventID ) {
            case ACTION_LISTENER:
                listeners = listenerList.getListeners( ActionListener.class );
                break;
            case INPUT_CHANGE_LISTENER:
                listeners = listenerList.getListeners( InputChangeListener.class );
                break;
            case TABLE_INPUT_CHANGE_LISTENER:
                listeners = listenerList.getListeners( TableInputChangeListener.class );
                break;
            case E_FRAME_LISTENER:
                listeners = listenerList.getListeners( EclipseFrameListener.class );
                break;
        	case TABLE_BOUNDARY_LISTENER:
        		listeners = listenerList.getListeners( TableBoundryListener.class );
        		break;
        	case TABLE_ROW_CHANGE_LISTENER:
        		listeners = listenerList.getListeners( TableRowListener.class );
        		break;
        	case HYPERLINK_LISTENER:
        		listeners = listenerList.getListeners( HyperlinkListener.class );
        		break;
        	case STATE_CHANGE_LISTENER:
        		listeners = listenerList.getListeners( ChangeListener.class );
        		break;
        	case TABLE_VIEW_CHANGE_LISTENER:
        		listeners = listenerList.getListeners( TableViewChangeListener.class );
        		break;
            default:
                break;
        }
        
        //if there aren't any listeners for the event ID, return null
        if( listeners != null && listeners.length == 0 )
            listeners = null;
        
        return listeners;
    }
    
    /**
     * Fires the specified event to any listeners
     * that have been added to listen for this 
     * particular type.
     *
     * @param eventID a constant indicating the type of event
     * @param object the event object to forward to listeners
     */
    public void fireEvent( EventType eventID, EventObject object ) {
        
    	// Tracking runs before the listener check, so every fired event is recorded even when
    	// nobody listens. getTrackingInformation calls object.toString(), so a null event throws
    	// here.
    	SessionTracking.getInstance().addTrackingInformation( getTrackingInformation( eventID, object ) );
    	
        //get the listeners
        Object[] listeners = getListeners( eventID );
        
        //if we don't have any listeners, just return.
        if( listeners == null ) return;
        
        //send the event to the listeners
        //note that this loop goes in reverse order
        for( int i=listeners.length-1; i>=0; i-- ) {
        	// Listeners are walked last-added first. Each call is wrapped so one failing listener
        	// is logged and the rest still receive the event. Types with no case here, such as
        	// E_FRAME_LISTENER, deliver nothing.
        	Object listener = listeners[i];
        	try {
        		switch( eventID ) {
        			case ACTION_LISTENER:
        				((ActionListener)listener).actionPerformed( (ActionEvent)object ); 
        				break;
        			case INPUT_CHANGE_LISTENER:
        				((InputChangeListener)listener).inputValueChanged( (InputChangeEvent)object ); 
        				break;
        			case TABLE_INPUT_CHANGE_LISTENER:
        				((TableInputChangeListener)listener).inputValueChanged( (TableInputChangeEvent)object ); 
        				break;
        			case TABLE_ROW_CHANGE_LISTENER:
        				((TableRowListener)listener).tableRowChanged( (TableRowEvent)object ); 
        				break;
        			case HYPERLINK_LISTENER:
        				((HyperlinkListener)listener).hyperlinkUpdate( (HyperlinkEvent)object );
        				break;
        			case STATE_CHANGE_LISTENER:
        				((ChangeListener)listener).stateChanged( (ChangeEvent)object );
        				break;
        			case TABLE_VIEW_CHANGE_LISTENER:
        				((TableViewChangeListener)listener).tableViewChanged( (TableViewChangeEvent)object );
        				break;
        			default:
        				break;
        		}
        	} catch ( Throwable err ) {
        		LOGGER.error( "Error forwarding event, EID = " + eventID + ", listener = " + listener + ", event: " + object,
        							err );
        	}
        }
    }
    
    /**
     * Builds one tracking line: event type, event text, extra ID and display values for input
     * changes, and the owning pane found from the event source.
     */
    protected String getTrackingInformation( EventType eventID, EventObject object ) {
    	
    	//Determine parent type.
    	String parent = "";
    	// Any failure while walking the component tree is reduced to a note in the text, so
    	// tracking never stops dispatch.
    	try {
    		parent = findParentContentPane( object, null, true );
    	} catch ( Exception ex ) {
    		parent = "Could not determine parent due to NullPointerException! - " + ex.getMessage();
    	}
    	
    	String information = "EventDispatchDelegate -- EventType=" + eventID + " -- " + object.toString();
    	
    	// The casts assume the event matches its type; a wrong class throws ClassCastException out
    	// of fireEvent before any listener runs.
    	switch( eventID ) {
    		case INPUT_CHANGE_LISTENER:
    			information = information + " -- Old ID: " + ( (InputChangeEvent) object ).getOldID() + ", New ID: " +
    							( (InputChangeEvent) object ).getNewID() + ", Old Display: " + 
    							( (InputChangeEvent) object ).getOldDisplayString() + ", New Display: " + 
    							( (InputChangeEvent) object ).getNewDisplayString() + ".";
    			break;
    		case TABLE_INPUT_CHANGE_LISTENER:
    			information = information + " -- Old ID: " + ( (TableInputChangeEvent) object ).getOldID() + ", New ID: " +
    							( (TableInputChangeEvent) object ).getNewID() + ", Old Display: " + 
    							( (TableInputChangeEvent) object ).getOldDisplayString() + ", New Display: " + 
    							( (TableInputChangeEvent) object ).getNewDisplayString() + ".";
    			break;
    		default:
    			information = information + " -- No additional information available.";
    			break;
    	}
    	
    	return information + " (Parent Class Information: " + parent + ")";
    }
    
    /**
     * Recursive walk from the event source up through parents until a recognised owner is found.
     * The first call only swaps in the event's source so later calls share one path.
     */
    private String findParentContentPane( EventObject eventObject, Object object, boolean first_call ) throws Exception {
    	
    	if ( first_call ) {
    		return findParentContentPane( eventObject, eventObject.getSource(), false );
    	}
    	
    	if ( object instanceof OrderEntry ) {
    		if ( ( ( OrderEntry ) object ).getLedger() != null ) {
    				return "Order Entry [" + ( ( OrderEntry ) object ).getLedger().getID() + "]";
    			} else {
    				return "Order Entry [No Order Loaded]";
    			}
    	} else if ( object instanceof Ledger ) {
    		return "Order Entry [" + ( ( Ledger ) object ).getID() + "]";
    	} else if ( object instanceof ContentPane ) {
    		return ( ( ContentPane ) object ).toString();
    	} else if ( object instanceof EMenuItem ) {
			// A menu item with no parent pane falls through to the root result rather than
			// climbing further.
			if ( ( ( EMenuItem ) object ).getParentPane() != null ) return ( ( EMenuItem ) object ).getParentPane().toString();
		} else if ( object instanceof EclipseTableModel ) {
			
			// Assumes any event whose source is an EclipseTableModel is a TableInputChangeEvent;
			// other event classes throw here and are caught by the caller.
			int col = ( ( TableInputChangeEvent ) eventObject ).getColumn();
			int row = ( ( TableInputChangeEvent ) eventObject ).getRow();
			String column_name = ( ( EclipseTableModel ) object ).getColumnName( col );
			String table = "Unknown Eclipse Table -- ";
			
			// The first EclipseTable registered on the model supplies the pane name; with none,
			// the text starts with the unknown-table label.
			for ( TableModelListener listener : ( ( EclipseTableModel ) object ).getListeners( TableModelListener.class ) ) {
				if ( listener instanceof EclipseTable ) {
					table = findParentContentPane( eventObject, ( ( EclipseTable ) listener ).getContentPane(), false );
					table = table + " -- Eclipse Table: " + ( ( EclipseTable ) listener ).toString() + " -- ";
					break;
				}
			}
			
			return table + "Column: " + column_name + " [Col:" + col + ",Row:" + row + "]";
			
		} else if ( object instanceof Component ) {
			// Plain components climb to their parent; a null parent ends the walk with the root
			// result.
			return findParentContentPane( eventObject, ( ( Component ) object ).getParent(), false );
		}
    	
    	return "[Root Component Reached]";
    }
    
    /**
     * Forwards the event to the appropriate listeners
     * subscribed to the input change listener type.
     * @param evt The caught input change event
     */    
    public void inputValueChanged( InputChangeEvent evt ) {
        // Each public listener method re-fires through fireEventUsingTask, so this delegate can be
        // added as a listener to a source and fan its events out.
        fireEventUsingTask( EventType.INPUT_CHANGE_LISTENER, evt );
    }
    
    /**
     * Forwards the event to the appropriate listeners
     * subscribed to the table input change listener type.
     * @param evt the caught input change event
     */    
    public void inputValueChanged( TableInputChangeEvent evt ) {	
        fireEventUsingTask( EventType.TABLE_INPUT_CHANGE_LISTENER, evt );
    }
    
    /**
     * Forwards the event to the appropriate listeners
     * subscribed to the action listener type.
     * @param e the caught action event
     */    
    public void actionPerformed( ActionEvent e ) {
        fireEventUsingTask( EventType.ACTION_LISTENER, e );
    }
    
    /**
     * Boundary listeners are called last-added first and, unlike fireEvent, without a try block,
     * so one failing listener stops the rest and the error reaches the caller.
     */
    private void fireTableBoundaryEventImpl( int direction ) {
        //get the listeners
        Object[] listeners = getListeners( EventType.TABLE_BOUNDARY_LISTENER );
        
        //if there isn't any listeners of this type, return without doing anything
        if( listeners == null || listeners.length == 0 ) return;
        
        //loop through listeners and fire event
        //note that this is done backwards
        for( int i=listeners.length-1; i>=0; i-- ) {
            ( (TableBoundryListener)listeners[i] ).boundryReached( direction );
        }
    }    
    
    /**
     * Fires a table boundry event to the
     * table boundry listener subscribers.
     */    
    public void fireTableBoundaryEvent( final int direction ) {

		// On the event dispatch thread the work goes to the task manager when one is available,
		// keeping the UI thread free; on any other thread it runs inline.
		if( SwingUtilities.isEventDispatchThread() ) {

			//Attempt to execute in thread
			TaskManager tmanager = taskManager.getTaskManager();
			if( tmanager != null ) 
				tmanager.submitTask( new Runnable() {
						
					public void run() {
						fireTableBoundaryEventImpl( direction );
					}
				});
			else fireTableBoundaryEventImpl( direction );
		}
		else fireTableBoundaryEventImpl( direction );
    }
    
    /**
     * Fires an event onto the task manager
     * 
     */    
    public void fireEventUsingTask( final EventType type, final EventObject e ) {
    	
		// Same thread rule as boundary events: submitted to the task manager only from the event
		// dispatch thread, otherwise fired synchronously on the caller's thread.
		if( SwingUtilities.isEventDispatchThread() ) {

			//Attempt to execute in thread
			TaskManager tmanager = taskManager.getTaskManager();
			if( tmanager != null ) 
				tmanager.submitTask( new Runnable() {
					
					public void run() {
						fireEvent( type, e );
					}
				});
			else fireEvent( type, e );
		}
		else fireEvent( type, e );
    }

    //Eclipse Frame Events
    /**
     * Fires the specified frame event to any frame listeners
     * based on the specified action
     */
    public void fireEclipseFrameEvent( final int type, final EclipseFrameEvent event ) {
        //get the listeners
        Object[] listeners = getListeners( EventType.E_FRAME_LISTENER );
        
        //if there's no listeners, just return.
        if( listeners == null || listeners.length == 0 ) return;
        
        //loop through listeners and fire events
        for( int i=listeners.length-1; i>=0; i-- ) {
            // Nonblocking listeners always run first and inline on the calling thread, before any
            // blocking listener is handled or queued.
            final EclipseFrameListener listener = (EclipseFrameListener)listeners[i];
            
            //nonblocking listeners skip the task manager
            if( listener instanceof EclipseFrameNonblockingListener ) {
            	//Run in Current Thread, no matter what.
            	fireFrameEventImpl( listener, event, type );
            }

        }

        //Now process the remaining listeners, via the task manager when opening or closing on the event dispatch thread
        for( int i=listeners.length-1; i>=0; i-- ) {
            final EclipseFrameListener listener = (EclipseFrameListener)listeners[i];
            
            // Only open and closing events from the event dispatch thread are queued; every other
            // frame event reaches blocking listeners synchronously.
            if( !(listener instanceof EclipseFrameNonblockingListener) ) {
	            if( SwingUtilities.isEventDispatchThread() &&
	            	( type == EclipseFrameEvent.FRAME_OPENED || type == EclipseFrameEvent.FRAME_CLOSING ) ) {
	            	TaskManager tmanager = taskManager.getTaskManager();
	            	if( tmanager != null ) 
	            		tmanager.submitTask( new Runnable() {
		            		public void run() {
		            			fireFrameEventImpl( listener, event, type );
		            		}
		            	});
	            	else fireFrameEventImpl( listener, event, type );
	            }
	            else fireFrameEventImpl( listener, event, type );
	        }
        }
    }
    
    /**
     * Exceptions from a listener, including the parent close below, are logged so the remaining
     * listeners still get the frame event.
     */
    private void fireFrameEventImpl( EclipseFrameListener listener, EclipseFrameEvent evt, int type ) {
    	
    	try {
	        switch( type ) {
	        	case EclipseFrameEvent.FRAME_OPENED:
	                listener.frameOpened( evt );
	                // Pass-through menus are handled only after the pane's own frameOpened has
	                // run.
	                if ( listener instanceof ContentPane ) ( ( ContentPane ) listener ).handlePassThroughMenus();
	                break;
	            case EclipseFrameEvent.FRAME_CLOSING:
	                listener.frameClosing( evt );
	                break;
	            case EclipseFrameEvent.FRAME_CLOSED:
	                // After a child frame closes, its parent also closes if the parent allows it;
	                // this runs once per listener receiving FRAME_CLOSED.
	                listener.frameClosed( evt );
	                
	                //check if the event has a source frame
	                if( evt.getSourceFrame() != null ) {
	                    //get the parent of this frame
	                    ContentPane parent = evt.getSourceFrame().getParent();
	                    
	                    //if the parent exists and we have permission to close it
	                    //with the child, then go ahead and close it
	                    if( parent != null && parent.doCloseWhenChildCloses() )
	                        parent.closeWindow();
	                }
	                break;
	            case EclipseFrameEvent.FRAME_ACTIVATED:
	                listener.frameActivated( evt );
	                break;
	            case EclipseFrameEvent.FRAME_DEACTIVATED:
	                listener.frameDeactivated( evt );
	                break;
	            case EclipseFrameEvent.FRAME_ICONIFIED:
	                listener.frameIconified( evt );
	                break;
	            case EclipseFrameEvent.FRAME_DEICONIFIED:
	                listener.frameDeiconified( evt );
	                break;
	            default:
	        }
    	} catch ( Throwable err ) {
    		LOGGER.error( "Error forwarding event, EID = " + type + ", listener = " + listener + ", event: " + evt, err );
    	}
    }
    
    public void stateChanged( ChangeEvent e ) {
        fireEventUsingTask( EventType.STATE_CHANGE_LISTENER, e );
    }
    

    public void hyperlinkUpdate( HyperlinkEvent e ) {
        fireEventUsingTask( EventType.HYPERLINK_LISTENER, e );
    }

    /**
     * Forwards the event to the appropriate listeners
     * subscribed to the table view change listener type.
     * @param evt the caught input change event
     */    
	public void tableViewChanged(final TableViewChangeEvent evt) {
		fireEventUsingTask( EventType.TABLE_VIEW_CHANGE_LISTENER, evt );
	}
	
    /**
     * All listener types share one EventListenerList, keyed by interface class.
     */
    private EventListenerList listenerList = new EventListenerList();
    
    //supplies the task manager used to run events off the event dispatch thread
    private TaskManagerProvider taskManager;
        
    /**
     * Shared by both dispatch paths to report listener failures without stopping delivery.
     */
    final static Logger LOGGER = Logger.getLogger( EventDispatchDelegate.class );
    
}
