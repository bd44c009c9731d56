package com.obnedor.table;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EventDispatchDelegate;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.EDictionary;
import com.obnedor.userdefined.UDFieldType;
import com.obnedor.userdefined.UserDefinedViewMaintEvent;
import com.obnedor.userdefined.UserDefinedViewMaintListener;
import com.obnedor.userdefined.UserDefinedViews;
import com.intuit.dms.client.uif.threading.EventType;
import com.intuit.dms.client.uif.threading.TaskManager;
import com.intuit.dms.client.uif.threading.TaskManagerProvider;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Class for managing a set of columns and views associated with a table or
 * list component.  It should be constructed with the available columns and
 * views.
 */
public class DefaultViewManager implements ViewManager, ActionListener
{
	protected DefaultViewManager(ContentPane pane)
	{
		this(null, null, pane, null);
	}
	
	protected DefaultViewManager(ContentPane pane, EDynArray validScreenIds)
	{
		this(null, null, pane, validScreenIds);
	}
	
	/**
	 * Initializes the column and view set for the manager.
	 * @param columns an array of columns in an arbitrary order.  These should be
	 * the full set of available columns.
	 * @param views an array of views with names and column identifiers.
	 */
	public DefaultViewManager(EclipseTableColumn[] columns, TableView[] views, ContentPane pane)
	{
		this(columns, views, pane, null);
	}
	
	/**
	 * Initializes the column and view set for the manager.
	 * @param columns an array of columns in an arbitrary order.  These should be
	 * the full set of available columns.
	 * @param views an array of views with names and column identifiers.
	 */
	public DefaultViewManager(EclipseTableColumn[] columns, TableView[] views, ContentPane pane, EDynArray validScreenIds)
	{
		this.validScreenIds = validScreenIds;
		this.ud_table_views = new HashMap<String, TableView>();
		this.contentPane = pane;
		eventDelegate = new EventDispatchDelegate(new TaskManagerProvider() {
			public TaskManager getTaskManager()
			{
				if (getContentPane() != null)
					return getContentPane().getTaskManager();
				else
					return null;
			}
		});		
		if (columns != null && views != null)
		{
			this.columns = columns;
			// orig_columns keeps the columns as first given, before any custom columns are
			// appended. This is the set handed to view maintenance.
			this.orig_columns = columns.clone();
			this.views = views;
			column_model = new EclipseTableColumnModel();
			for (int i = 0; i < columns.length; i++)
			{
				// A null column is logged and skipped, so its slot stays null. Code that walks
				// columns must allow for null.
				if (columns[i] == null)
				{
					String screen = pane.getScreenID();
					LOGGER.warn("cols[" + i + "] is null in " + screen,
		        			new NullPointerException("Column " + i + " is null - skipped.  "
		        					+ "This is a non-standard configuration and there may be other user-facing failures."));
		        	continue;
				}
				// The model index equals the array position, so views can address a column by its
				// index in columns.
				columns[i].setModelIndex(i);
				column_model.addColumn(columns[i]);
			}
		}
		listener_list = new EventListenerList();
		// The content pane is registered as a maintenance listener even if it is null.
		addUserDefinedViewMaintListener(contentPane);
	}
	
	public ContentPane getContentPane()
	{
		return contentPane;
	}
	
	public TableColumnModel getTableColumnModel()
	{
		return column_model;
	}
	
	/**
	 * Returns a copy of the columns managed by the view manager.  Depending
	 * on the types of views being handled, the set may get changed over time to add
	 * new columns.
	 */
	public EclipseTableColumn[] getColumns()
	{
		EclipseTableColumn[] orgColumns = columns.clone();
		return orgColumns;
	}

	public TableColumn getColumn(Object identifier)
	{
		for (int col = 0; col < columns.length; col++)
		{
			Object col_identifier = columns[col].getIdentifier();
			// Every column in the array must be non-null here, or this throws
			// NullPointerException.
			if (col_identifier.equals(identifier))	
				return columns[col];
		}
		throw new IllegalArgumentException("Identifier not found");
	}
	
	/**
	 * @param unavailable
	 * 		Specifies user defined views are not available
	 */
	public void setUDViewsUnavailable(boolean unavailable)
	{
		ud_views_unavailable = unavailable;
	}
	
	/**
	 * @return
	 * 		Whether or not user defined views are available 
	 */ 
	public boolean isUDViewsUnavailable()
	{
		return ud_views_unavailable;
	}
	
	/**
	 * Creates a JMenu for selecting between the current views
	 */
	public JMenu getViewMenu(String title) 
	{
		EMenu result = new EMenu(title);
		result.setParentPane(getContentPane());
		EMenuItem[] items = createMenuItems();
		for (int i = 0; i < items.length; i++)
		{
			result.add(items[i]);
		}
		return (JMenu) getUserDefinedViews(result);
	}


	public JPopupMenu getViewPopupMenu()
	{
		JPopupMenu result = new EPopupMenu()
			{
				public void show(Component invoker, int x, int y)
				{
					for(int i=0; i< getComponentCount(); i++)
					{
						if (getComponent(i) instanceof EMenuItem)
						{
							((EMenuItem) getComponent(i)).setParentPane(DefaultViewManager.this.getContentPane());
						}
					}
					super.show(invoker, x, y);
				}
			};
		EMenuItem[] items = createMenuItems();
		for (int i = 0; i < items.length; i++)
		{
			result.add(items[i]);
		}
		return (JPopupMenu) getUserDefinedViews(result);
	}
	
	/**
	 * Adds user defined view menu options if they exist for this class.
	 * 
	 * @param result
	 * 		The JPopupmenu or JMenu to add user defined view menu items to
	 * @return
	 * 		The JPopupmenu or JMenu with user defined view menu items if they exist
	 */
	private JComponent getUserDefinedViews(JComponent result)
	{
		ContentPane contentPane = getContentPane();
		if (contentPane == null)
			return result;
    	String class_name = contentPane.getScreenSettingID();
		// The host subroutine takes 11 arguments. Arguments 0 to 2 are inputs; arguments 4, 5, 6
		// and 9 are read back as view names, column lists, custom column ids and an error message.
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.VIEWS", 11);
		EDynArray view_names;
		EDynArray ud_cols;
		EDynArray custom_cols;
		String err_msg;
		try
		{
			subr.setArg(0, class_name);
			subr.setArg(1, getUniqueViewManagerID());
			subr.setArg(2, "1");
			subr.call();
			view_names = new EDynArray(subr.getArg(4));
			ud_cols = new EDynArray(subr.getArg(5));
			custom_cols = new EDynArray(subr.getArg(6));
			err_msg = subr.getArg(9);
		}
		catch (SessionException se)
		{
			String msg = "Unable to get User Defined Views. Error calling host.";
			LOGGER.error(msg + " for " + class_name, se);
			EclipseOptionPane.showErrorMessage("ud_error", contentPane, msg);
			return result;
		}
		// A non-empty error message from the host stops the method, so the menu shows no
		// user-defined views.
		if (!err_msg.isEmpty())
		{
			err_msg = "Unable to get User Defined Views. Error message : " + err_msg;
			EclipseOptionPane.showErrorMessage("ud_error", contentPane, err_msg);
			return result;
		}
		EMenuItem[] user_menu = new EMenuItem[view_names.dcount()];
		// The map is rebuilt on each menu build, so views deleted on the host drop out. Duplicate
		// names keep only the last entry.
		ud_table_views = new HashMap<String, TableView>();
		for (int i = 0; i < view_names.dcount(); i++)
		{
			String ud_name = view_names.toString(i + 1);
			user_menu[i] = new EMenuItem(ud_name);
			// Column lists are 1-based in EDynArray, hence i + 1.
			TableView ud_view = new TableView(ud_name, buildUDColumns(ud_cols.get(i + 1), custom_cols.get(i + 1)));
			ud_table_views.put(ud_name, ud_view);
		}
		if (user_menu.length > 0)
		{
			if (result instanceof JPopupMenu)
				((JPopupMenu) result).addSeparator();
			else if (result instanceof JMenu)
				((JMenu) result).addSeparator();
			
			for (int i = 0; i < user_menu.length; i++)
			{
				user_menu[i].setParentPane(contentPane);
				// The item's command defaults to its label, so actionPerformed receives the view
				// name and selects it by name.
				user_menu[i].addActionListener(this);
				
				if (result instanceof JPopupMenu)
					((JPopupMenu) result).add(user_menu[i]);
				else if (result instanceof JMenu)
					((JMenu) result).add(user_menu[i]);
			}
		}
		// The maintenance item shows only for users holding the create key, and only while
		// user-defined views are available.
		if (Authorization.checkKey("SOLAR.UD.VIEW.CREATE") && !isUDViewsUnavailable())
		{
			String ud_menu_name = "User Defined View Maintenance";
			EMenuItem ud_menu_item = new EMenuItem(ud_menu_name);
			ud_menu_item.setParentPane(contentPane);
			ud_menu_item.addActionListener(this);
			if (result instanceof JPopupMenu)
			{
				((JPopupMenu) result).addSeparator();
				((JPopupMenu) result).add(ud_menu_item);
			}
			else if (result instanceof JMenu)
			{
				((JMenu) result).addSeparator();
				((JMenu) result).add(ud_menu_item);
			}
		}
		return result;
	}
	
	/**
	 * This method is used to create user defined columns and grab their index. Majority 
	 * of the time the columns will be built already having access to a 1 to 1 mapping of 
	 * columns to indexes. However, there are cases where we would like to expand on the user
	 * defined view paradigm to allow the user to enter in an arbitrary column identifier
	 * which needs to be created on the fly and then have an index assigned to that column.
	 *  
	 * @param ud_cols
	 * 		The EDynArray sting of column indexes for user defined view columns.
	 * @param custom_cols
	 * 		If any of the column indexes in ud_cols is a negative number, the associated
	 * 		custom column id will be in custom_cols
	 * @return
	 * 		The full int[] array of column indexes to display for the user defined view
	 */
	private int[] buildUDColumns(EDynArray ud_cols, EDynArray custom_cols)
	{
		// Each entry is a column index. A negative index means a custom column whose id sits at
		// the same position in custom_cols. Non-numeric entries and custom columns that cannot be
		// created are dropped, so the result can be shorter than the input.
		int col_count = ud_cols.dcount(1);
		int cols[] = new int[col_count];
		int count = 0;
		for (int i = 0; i < col_count; i++)
		{
			try
			{
				int one_column = Integer.parseInt(ud_cols.toString(1, i+1));
				if(one_column >= 0)
				{
					cols[count++] = one_column;
				}
				else //Index is negative. Needs column created.
				{
					//User Defined column that needs to be created on the fly. No index available on host.
					int custom_column = createCustomColumn(custom_cols.toString(1,i+1));
					if(custom_column >= 0)
					{
						cols[count++] = custom_column;
					}
			
				}
			}
			catch(NumberFormatException ex) 
			{
				// if not a number continue
			}
		}
		int[] column = new int[count];
		for( int i=0; i< count; i++ )
		{
			column[i] = cols[i];
		}
		return column;
	}
	
	/**
	 * Creates a column based on the passed in user defined column id
	 * @param custom_id
	 * 		Full column id to create a column for
	 * @return
	 * 		The index of the user defined column that was created,
	 * 		-1 if no column data is found.
	 */
	private int createCustomColumn (String custom_id)
	{
		String class_id = getContentPane().getScreenSettingID().toUpperCase();
        String unique_id = "" + getUniqueViewManagerID();
        // The record key has the form SCREEN~managerId~customId, with the screen id in upper case.
        String column_id = class_id + "~" + unique_id + "~" + custom_id;
        EDynArray data = Tools.readRecord("UD.COLUMNS", column_id);
        if(data != null)
        {
            String fileName = data.toString(5);
            String dictID   = data.toString(6);
            EDictionary dict = new EDictionary(fileName + "~" + dictID, null);
            
            UDFieldType.FieldType fType = UDFieldType.getFieldType(dict);
            
            // Insert the newly created column and set the new column count.
            EclipseTableColumn[] orig_columns;
            orig_columns = columns.clone();
            int orig_size = orig_columns.length;
            // The array grows by one on every call, even if the same custom id was created before.
            columns = new EclipseTableColumn[orig_size + 1];
            System.arraycopy(orig_columns, 0, columns, 0, orig_size);
            
            // Offset the new column to the appropriate column type.
            // DATE:
            if 	   (fType.equals(UDFieldType.FieldType.DATE))
            {
				String eConv = dict.getField(6).toString();
				int maxWidth = dict.getField(10).toInt();
	            // The D4/ conversion selects the four-digit-year form.
	            columns[orig_size] = TableColumnFactory.createDateColumn(data.toString(2), false, maxWidth, eConv.equals("D4/"));
            } 
            // NUMERIC:
            else if(fType.equals(UDFieldType.FieldType.NUMERIC))
            {
				String eConv = dict.getField(6).toString();
				// Decimals are read from the conversion text starting at its second character.
				int dec = Tools.uniInt(Tools.subString(2,99, eConv));
	            columns[orig_size] = TableColumnFactory.createNumberColumn(data.toString(2), dec, 0, false, -1);
            } 
            // CHECK_BOX:
            else if(fType.equals(UDFieldType.FieldType.CHECK_BOX))
            {
            	columns[orig_size] = TableColumnFactory.createCheckMarkColumn(data.toString(2));
            }
            // TEXT_BOX:
            else
            {
            	String colJustify = "LEFT";
            	if (dict.getField(9).equals("R"))
            		colJustify = "RIGHT";
            	columns[orig_size] = TableColumnFactory.createReadOnlyColumn(data.toString(2), colJustify, -1);
            }
            
            columns[orig_size].setUDColumnData(data);
            columns[orig_size].setModelIndex(orig_size);
            column_model.addColumn(columns[orig_size]);
            // A new column starts hidden; setView shows it only when the active view lists it.
            columns[orig_size].hide();
            return orig_size;
        }
        return -1;
	}
	
	/**
	 * Returns the index of the current view
	 */
	public int getView()
	{
		return curr_view;
	}
	
	public String getUDView()
	{
		return curr_ud_view;
	}
	
	/**
	 * Returns the number of views currently set
	 */
	public int getViewCount()
	{
		return views==null ? 0 : views.length;
	}

	/**
	 * Changes the set of views.
	 */
	public void setViewList(TableView[] new_views)
	{
		this.views = new_views;
		setView(0);
	}


	/**
	 * Sets the view with the passed index.
	 */
	public void setView(int view)
	{
		setView(view, null, true);
	}
	
	
	/**
	 * Sets the view which correlates to the String which is passed in. 
	 * @param ud_view User Defined View String
	 */
	public void setView (String ud_view)
	{
		setView(-2, ud_view, true);
	}


	/**
	 * Sets the view with the passed index.
	 * @param fire_event if true a view change event will be fired for the view
	 * change.
	 */
	public void setView(int view, boolean fire_event)
	{
		setView(view, null, fire_event);
	}
	
	
	/**
	 * Sets the view which correlates to the String which is passed in. 
	 * @param ud_view User Defined View String
	 * @param fire_event if true a view change event will be fired for the view
	 * change.
	 */
	public void setView (String ud_view, boolean fire_event)
	{
		setView(-2, ud_view, fire_event);
	}
	
	
	/**
	 * Sets the view with the passed index.
	 * @param fire_event if true a view change event will be fired for the view
	 * change.
	 */
	public void setView(int view, String ud_view, boolean fire_event)
	{
		// Reselecting the same numbered view does nothing. A named view always reapplies, so
		// refreshed definitions take effect.
		if (view == curr_view && ud_view == null)
		{
			return;
		}
		TableView table_view = null;
		int old_view = curr_view;
		// The old view's columns are hidden first. When there is no valid old view (curr_view
		// starts at -1, and -2 means a named view), the out-of-bounds catch hides every column
		// instead.
		try
		{	
			table_view = views[old_view];
			int count = table_view.getColumnCount();
			for (int i = 0; i < count; i++) 
			{
				columns[table_view.getColumnAtIndex(i)].hide();
			}
		}
		catch (ArrayIndexOutOfBoundsException ex) 
		{
			//set all columns to not display
			for (int i = 0; i < columns.length; i++) 
			{
				if(columns[i] != null) 
	            {
					columns[i].hide();
	            }
			}
		}
		if (ud_view != null && !ud_view.isEmpty())
		{
			curr_view = -2;
			curr_ud_view = ud_view;
			table_view = ud_table_views.get(ud_view);
		}
		else
		{
			curr_view = view;
			if (curr_view >= 0)
				table_view = views[curr_view];
		}
		
		// An unknown name or a negative index falls back to view 0, so views must not be empty.
		if(table_view == null)
		{
			curr_view = 0;
			table_view = views[curr_view];
		}
		int count = table_view.getColumnCount();
        int idx = 0;
		for (int i = 0; i < count; i++) 
		{
            // First, show the new set of columns
            EclipseTableColumn c = columns[table_view.getColumnAtIndex(i)];
			// Unauthorized columns stay hidden and take no position, so idx counts only the
			// columns shown.
			if (c.isColumnAuthorized())
			{
				// Second, ensure that they're in the right order
				c.show();
				column_model.setColumnPosition(c, idx++);
			}
		}
		if (fire_event)
		{
			// For a named view both old and new indexes may be -2, so listeners cannot tell
			// user-defined views apart by index.
			fireTableViewChangeEvent(old_view, curr_view);
		}
	}

	/**
	 * Handles selection of a view menu item or of the user defined view
	 * maintenance item.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		if (cmd.equals(UD_MAINT_MENU_ITEM))
		{
			if (!isUDViewsUnavailable())
			{
				String class_id = getContentPane().getScreenSettingID();
		        UserDefinedViews udViews = new UserDefinedViews(class_id, ""+getUniqueViewManagerID(), getContentPane().getTitle(), orig_columns, views, validScreenIds);
		        EclipseWindowController.showDialog(getContentPane(), udViews, true, true);
				// Runs after the modal dialog closes, to pick up views changed in it.
				updateUserDefinedViews();
			}
		}
		else
		{
			try
			{
				// Built-in items carry their index as the command; any other text is treated as a
				// view name.
				int idx = Integer.parseInt(cmd);
				setView(idx);
			}
			catch (NumberFormatException nfe)
			{
				setView(cmd);
			}
		}
	}

	/**
	 * Creates a managed set of menu items for the main views in a default
	 * configuration.  Overriding classes may override to provide other
	 * representations as desired.
	 */
	protected EMenuItem[] createMenuItems() 
	{
		EMenuItem[] result = new EMenuItem[views.length];
		for (int i = 0; i < views.length; i++)
		{
			// Note that createMenuItem is a function that may be overridden
			// to accommodate more advanced approaches
			result[i] = createMenuItem(this.views[i], i);
		}

		return result;
	}

	/**
	 * Creates a single menu item to present a view.
	 */
	protected EMenuItem createMenuItem(TableView view, int view_index)
	{
		EMenuItem result = new EMenuItem(view.getName());
		result.setParentPane(getContentPane());
		result.setActionCommand(Integer.toString(view_index));
		result.addActionListener(this);
		
		return result;
	}

	/**
	 * Method for setting the ID to be used to uniquely identify the Table Manager Class
	 * creating the Table View being managed by this View Manager to support user defined
	 * views.
	 *
	 * @param id unique ID for the View Manager.
	 */
	public void setUniqueViewManagerID(int id)
	{
		uniqueViewManagerID = "" + id;
	}

	/**
	 * Method for setting the ID to be used to uniquely identify the Table Manager Class
	 * creating the Table View being managed by this View Manager to support user defined
	 * views.
	 *
	 * @param id unique ID for the View Manager.
	 */
	public void setUniqueViewManagerID(String id)
	{
		uniqueViewManagerID = id;
	}

	/**
	 * Method for getting the ID to be used to uniquely identify the Table Manager Class
	 * creating the Table View being managed by this View Manager to support user defined views.
	 * 
	 * @return
	 * 		ID String of the unique View Manager ID
	 */
	public String getUniqueViewManagerID()
	{
		return uniqueViewManagerID;
	}
	
	public void updateUserDefinedViews()
	{
		fireUserDefinedViewMaintListener(1);
		// The active named view is reapplied so that its edited definition takes effect.
		if(getView() == -2 && !getUDView().isEmpty())
		{
			setView(getUDView());
		}
	}
	
	public synchronized void addUserDefinedViewMaintListener(UserDefinedViewMaintListener listener)
	{
		listener_list.add(UserDefinedViewMaintListener.class, listener);
	}

	public synchronized void removeUserDefinedViewMaintListener(UserDefinedViewMaintListener listener)
	{
		listener_list.remove(UserDefinedViewMaintListener.class, listener);
	}

	public void fireUserDefinedViewMaintListener(int event)
	{
		UserDefinedViewMaintEvent evt = new UserDefinedViewMaintEvent(this, event);
		UserDefinedViewMaintListener view_listeners[] =
			listener_list.getListeners(UserDefinedViewMaintListener.class);
		for (int i = 0; i < view_listeners.length; i++)
		{
			view_listeners[i].viewUpdated(evt);
		}
	}
	
	public synchronized void addTableViewChangeListener(TableViewChangeListener listener)
	{
		eventDelegate.addEventListener(EventType.TABLE_VIEW_CHANGE_LISTENER, listener);
	}

	public synchronized void removeTableViewChangeListener(TableViewChangeListener listener)
	{
		eventDelegate.removeEventListener(EventType.TABLE_VIEW_CHANGE_LISTENER, listener);
	}

	protected void fireTableViewChangeEvent(int old_view, int new_view)
 	{
		TableViewChangeEvent evt = new TableViewChangeEvent(this, old_view, new_view);
		eventDelegate.fireEvent(EventType.TABLE_VIEW_CHANGE_LISTENER, evt);
	}
	
	/**
	 * This method is used to add a new EclipseTableColumn to the DefaultViewManager
	 * at runtime.
	 */
	public void addColumn(EclipseTableColumn column)
	{
		// The column is not added to column_model, so it stays out of the table until it is added
		// there.
		EclipseTableColumn[] orig_columns;
		orig_columns = columns.clone();
		int orig_size = orig_columns.length;
		EclipseTableColumn[] newColumns = new EclipseTableColumn[orig_size + 1];
		System.arraycopy(orig_columns, 0, newColumns, 0, orig_size);
		newColumns[orig_size] = column;
		newColumns[orig_size].setUDColumnData(column.getUDColumnData());
        newColumns[orig_size].setModelIndex(orig_size);
		columns = newColumns;
	}
	
	protected int curr_view = -1;
	protected String curr_ud_view = "";
	protected EclipseTableColumn[] columns;
	protected EclipseTableColumn[] orig_columns;
	protected EclipseTableColumnModel column_model;
	protected TableView[] views;
	protected ContentPane contentPane;
	protected EventDispatchDelegate eventDelegate;	

	/** Unique View Manager ID. Needed for SOLAR User Defined Views. */
	protected String uniqueViewManagerID = "0";

	/** User Defines Views as Table Views. Needed to get user defined views and their view columns. */
	protected HashMap<String, TableView> ud_table_views;

	/** Whether or not user defined views are available */
	protected boolean ud_views_unavailable;

	protected EDynArray validScreenIds;
	
	protected EventListenerList listener_list;
	
	protected static final String UD_MAINT_MENU_ITEM = "User Defined View Maintenance";
	
	protected static final Logger LOGGER = Logger.getLogger(DefaultViewManager.class);
}
