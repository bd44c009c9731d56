package com.obnedor.components.paging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.PageableScrollPane;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.EclipseLayerPane;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SwingDecorationLayer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.TableSortDescriptor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * A content pane that pages its main table through an EclipseRetDataPager. It also acts as that
 * pager's query source and search listener.
 */
public abstract class PageableContentPane extends ContentPane implements ISQLSeeker, SearchListener
{
	private EMenu[] menus;
	private boolean optionsMenuAdded = false;	
	public static final String EQUALS_OP = "=";
	public static final String BIGGER_THAN_OP = ">";	
	public static final String LESSER_THAN_OP = "<";
	public static final String BIGGER_OR_EQUAL_OP = ">=";
	public static final String LESSER_OR_EQUAL_OP = "<=";
	public static final String DIFF_OP = "<>";
	public static final String LIKE_OP = "LIKE";
	public static final String OR_OPERATOR = "OR";
	public static final String AND_OPERATOR = "AND";
	public static final String SET_MAX_PER_PAGE = "Set Max Results Per Page";
	
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	@Override
	public Component[] getExternalMenus()
	{
		if(menus == null)
		{
			menus = createMenus();
		}
		
		// The flag keeps the page-size menu item from being added again on later calls. If
		// createMenus returns null, the flag is still set and no Options menu is added.
		if (!optionsMenuAdded)
		{
			menus = addDefaultMenus(menus);	
			optionsMenuAdded = true;
		}
		
		return menus;
	}
	
	/**
	 * Adds default menus for all pageable content panes.
	 * @param originalMenus the menus created for the content pane.
	 * @return the menus including the default entries.
	 */
	private EMenu[] addDefaultMenus(EMenu[] originalMenus)
	{
		if (originalMenus == null)
		{
			return null;
		}
		
		EMenu menu = null;
		SQLQueueActionListener listener = new SQLQueueActionListener();
		for (int i=0; i < originalMenus.length; i++)
		{
			menu = originalMenus[i];
			// The item is added to the first menu named Options found. A new Options menu is
			// created only when none exists.
			if (menu.getName().equals("Options"))
			{
				menu.addSeparator();
				menu.addItem(SET_MAX_PER_PAGE, KeyEvent.VK_P, 0, listener);
				return originalMenus;
			}
		}
		
		//--- if we get here we have to create a new option menu
		EMenu[] newMenus = new EMenu[originalMenus.length + 1];
		System.arraycopy(originalMenus, 0, newMenus, 0, originalMenus.length);
		int last = originalMenus.length;
		newMenus[last] = new EMenu("Options", 'P', this, listener);
		newMenus[last].addItem(SET_MAX_PER_PAGE, KeyEvent.VK_P, 0, listener);
		
		return newMenus;
	}
	
	/**
	 * Creates menus external to the content pane but to be added to the top 
	 * menu list when pane gets focus.
	 * @return the list of menus created for content pane.
	 */
	protected abstract EMenu[] createMenus();	
	/**
	 * Retrieves a scroll container with a pageable scroll pane.
	 * @param table the table to be added to the scroll pane.
	 * @return the scrollable container.
	 */
	public JComponent getPageableScrollPane(EclipseTable table) 
	{
		PageableScrollPane pgScrollContainer = (PageableScrollPane)table.createMainScrollPane(true, true, this);
		// Each call replaces the pager, so the pane uses the pager from the most recent call.
		dataPager = new EclipseRetDataPager(pgScrollContainer, this);
		dataPager.addSearchListener(this);
		
		return dataPager.getDecoratedPageableScrollPane();
	}
	/**
	 * Retrieves the table's scroll container wrapped in a loading decoration,
	 * with a data pager attached to a pageable scroll pane.
	 * @param table the table whose scroll container is used.
	 * @return the decorated scroll container.
	 */
	public JComponent getScrollContainer(EclipseTable table) 
	{
		PageableScrollPane pgScrollContainer = (PageableScrollPane)table.createMainScrollPane(true, true, this);
		dataPager = new EclipseRetDataPager(pgScrollContainer, this);
		dataPager.addSearchListener(this);
		
	    SwingDecorationLayer decorationLayer = new SwingDecorationLayer();
	    decorationLayer.setText("Loading...");
	    // This decorates the table's own scroll container, not the pager's decorated pane, so this
	    // pager's loading indicator is not in the returned component.
	    EclipseLayerPane decoratedTable = new EclipseLayerPane((JComponent)table.getScrollContainer(), decorationLayer);
		return decoratedTable;		
	}
	/**
	 * Gets the data for the current node based on the current page being 
	 * shown in the main table of the node.
	 */
	public void getPageData() 
	{
		// getPageableScrollPane or getScrollContainer must run first, or dataPager is null.
		dataPager.getData();
	}
	/**
	 * Resets the data pages to start at the first page.
	 */
	public void getFirstPageData() 
	{
		dataPager.resetToFirstPage();
	}
	/**
	 * Gets the current page index for the page of data shown.
	 * @return the current page index.  
	 */
	public int getCurrentPageIndex() 
	{
		return dataPager.getPage();
	}
	/**
	 * Gets the total number of pages for all of the data.
	 * @return the total number of pages for all the data.
	 */
	public int getTotalNumPages() 
	{
		return dataPager.getNumPages();
	}
	/**
	 * Gets the total number of records for all the data.
	 * @return the total number of records for all the data.
	 */
	public int getTotalRecordCount() 
	{
		return dataPager.getTotalCount();
	}
	/**
	 * Return global row number based on the page these rows are on.
	 * For example, if rows are on page 3, the first row would start at 201.
	 * @return the global row number.
	 */
	public int getGlobalRowNumber(int row)
	{
		return dataPager.getGlobalRowNumber(row);
	}	
	public void displayMaxPerPageDialog()
	{
	    NumberInput input = new NumberInput("goto");
	    input.setPreferredWidth(4);    
	    EclipseOptionPane.showInputDialog("gotopage", this, "Enter Max. # of Results Per Page", input, SET_MAX_PER_PAGE);    
	    
	    if (input.getID() == null || input.getID().isEmpty()) return;
	    
	    int maxPerPage = Tools.uniInt(input.getID());
	    
	    // Values below 1 are refused, which keeps the page-count division from dividing by zero.
	    if (maxPerPage < 1)
	    {
	    	EclipseOptionPane.showErrorMessage("", this, "Max Per Page # should be greater than 0");
	    	return;
	    }
	    
	    // The new size takes effect on the next fetch, and the current page number is kept.
	    dataPager.setMaxPerPage(maxPerPage);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the value to compare to.
	 * @return the filter with the equals condition to compare if the column 
	 * value equals the given value.
	 */
	public EDynArray equalsFilter(String columnName, String value)
	{
		return getFilter(columnName, EQUALS_OP, value);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the string value to compare to.
	 * @return the filter with the equals condition to compare if the column 
	 * value equals the given string value.
	 */
	public EDynArray equalsStringFilter(String columnName, String value)
	{
		return getFilter(columnName, EQUALS_OP, "'"+escapeLiteral(value)+"'");
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param values are the string values to compare to.
	 * @return the filter with the equals condition to compare if the column 
	 * value is equal to any of the given string value.
	 */
	public EDynArray equalsStringFilter(String columnName, EDynArray values)
	{
		return getFilter(columnName, EQUALS_OP, values);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param values are the string values to compare to.
	 * @return the filter with the different condition to compare if the column 
	 * value is different from all of the given string values.
	 */
	public EDynArray differentStringFilter(String columnName, EDynArray values)
	{
		return getFilter(columnName, DIFF_OP, values);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the value to compare to.
	 * @return the bigger than filter with the bigger condition to compare if the column 
	 * value is bigger than the given value.
	 */
	public EDynArray biggerThanFilter(String columnName, String value)
	{
		return getFilter(columnName, BIGGER_THAN_OP, value);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the value to compare to.
	 * @return the lesser than filter with the smaller condition to compare if the column 
	 * value is less than the given value.
	 */
	public EDynArray lesserThanFilter(String columnName, String value)
	{
		return getFilter(columnName, LESSER_THAN_OP, value);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the value to compare to.
	 * @return the bigger or equal filter with the bigger or equal condition 
	 * to compare if the column value is bigger than or equal to the given value.
	 */
	public EDynArray biggerThanOrEqualFilter(String columnName, String value)
	{
		return getFilter(columnName, BIGGER_OR_EQUAL_OP, value);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the value to compare to.
	 * @return the lesser or equal filter with the lesser or equal condition 
	 * to compare if the column value is lesser than or equal to the given value.
	 */
	public EDynArray lesserThanOrEqualFilter(String columnName, String value)
	{
		return getFilter(columnName, LESSER_OR_EQUAL_OP, value);
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the string value to compare to.
	 * @return the like filter with the like condition to compare if the 
	 * column value is like the given string value.
	 */
	public EDynArray likeFilter(String columnName, String value)
	{
		// The value is wrapped in ... on both sides inside the quotes, for example abc becomes
		// '...abc...'.
		return getFilter(columnName, LIKE_OP, "'..."+escapeLiteral(value)+"...'");
	}
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the value to compare to.
	 * @return the different filter with the different condition to 
	 * compare if the column value is different than the given value.
	 */
	public EDynArray differentFilter(String columnName, String value)
	{
		return getFilter(columnName, DIFF_OP, value);
	}	
	/**
	 * @param columnName is the name of the column to be compared.
	 * @param value is the string value to compare to.
	 * @return the different string filter with the different condition to compare if the 
	 * column value is different than the given string value.
	 */
	public EDynArray differentStringFilter(String columnName, String value)
	{
		return getFilter(columnName, DIFF_OP, "'"+escapeLiteral(value)+"'");
	}
	/**
	 * Doubles single quotes so the value can be placed inside a quoted string literal.
	 * @param value the string value.
	 * @return the value with each single quote doubled.
	 */
	private static String escapeLiteral(String value)
	{
		// String.valueOf turns null into the text null before escaping. For example, O'Brien
		// becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * @param condition1 is the first condition to be added with the OR operator.
	 * @param condition2 is the second condition to be added with the OR operator.
	 * @return the combined filter based on the OR operation for the given two filters.
	 */
	public EDynArray orFilter(EDynArray condition1, EDynArray condition2)
	{
		EDynArray orFilter = new EDynArray();
		orFilter.append(1, condition1);
		orFilter.append(1, OR_OPERATOR);
		orFilter.append(1, condition2);
		
		return orFilter;
	}
	/**
	 * @param condition1 is the first condition to be added with the AND operator.
	 * @param condition2 is the second condition to be added with the AND operator.
	 * @return the combined filter based on the AND operation for the given two filters.
	 */
	public EDynArray andFilter(EDynArray condition1, EDynArray condition2)
	{
		EDynArray orFilter = new EDynArray();
		orFilter.append(1, condition1);
		orFilter.append(1, AND_OPERATOR);
		orFilter.append(1, condition2);
		
		return orFilter;
	}	
	private EDynArray getFilter(String columnName, String operator, String value)
	{
		EDynArray filter = new EDynArray();
		filter.set(1, columnName);
		filter.set(2, operator);
		filter.set(3, value);
		
		// The column, operator and value are stored as fields 1 to 3, then lowered one delimiter
		// level so the condition nests as a single element of a compound filter.
		return filter.lower(1);
	}	
	
	private EDynArray getFilter(String columnName, String operator, EDynArray values)
	{
		EDynArray filter = new EDynArray();
		String currValue;
		EDynArray currFilter;
		
		// An empty list returns an empty filter. Each value gets its own quoted condition.
		int itemCount = values.dcount();
		for (int i=1; i <= itemCount; i++)
		{
			currValue = values.toString(i);
			currFilter = new EDynArray();
			
			if (operator.equals(DIFF_OP))
			{
				currFilter = differentStringFilter(columnName, currValue);
			}
			else
			{
				currFilter = equalsStringFilter(columnName, currValue);
			}
			
			if (i==1)
			{
				filter = currFilter;
			}
			else
			{
				if (operator.equals(DIFF_OP))
				{
					// A not-equal list is joined with AND so that a match differs from every
					// value, and an equal list is joined with OR. Each new condition goes in front
					// of the filter built so far.
					filter = andFilter(currFilter, filter);
				}
				else
				{
					filter = orFilter(currFilter, filter);
				}
			}
		}
		
		return filter;
	}
	public abstract EclipseTable getSelectTable();
	/**
	 * Returns columns for data retrieval.
	 * @return the columns for data retrieved.
	 */
	public abstract EDynArray getColumns();
	/**
	 * Returns the filters for data retrieval.	 
	 * @return the filters for data retrieved.
	 */	
	public abstract EDynArray getFilters();
	/**
	 * Returns the order by (sort) for data retrieval.
	 * @return the sort for data retrieved.
	 */		
	public EDynArray getOrderBy()
	{
		EDynArray sortBy = new EDynArray();		
		EDynArray allColNames = getColumns();
		EclipseTable table = getSelectTable();
		TableSortDescriptor sortDesc = table.getSort();
		int sortColNum;
		int direction;
		String colName;
		String dirString;
		EDynArray colSortInfo;
		for (int col=0; col < sortDesc.getColumnCount(); col++)
		{
			sortColNum = sortDesc.getColumn(col);
			// Sort column numbers are 0-based and the column list is 1-based, hence the +1.
			colName = allColNames.toString(sortColNum+1);
			direction = sortDesc.getDirection(col);	
			
			dirString = "ASC";
			// Only direction 1 is treated as descending; every other value sorts ascending.
			if (direction == 1)
			{
				dirString = "DESC";
			}
			
			colSortInfo = new EDynArray();
			colSortInfo.set(1, 1, colName);
			colSortInfo.set(1, 2, dirString);
			sortBy.append(colSortInfo);
		}

		return sortBy;
	}
	/**
	 * Returns the file or view name of where to find the data.
	 * @return the data file or view name.
	 */
	public abstract String getFileName();
	/**
	 * Returns the name of the additional subroutine after the initial 
	 * data seeking data is pulled and processed.
	 * @return the data to fire data found.  Subroutine figures what
	 * additional data to retrieve from the node.
	 */
	public abstract String getAdditionalDataSubr();
	public abstract void dataPageFound(Object source, EDynArray data);
	@Override
	public void searchEnded(Object source) 
	{
		
	}
	@Override
	public void itemFound(Object source, String id, String data)
	{
		
	}
	private class SQLQueueActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{		
			String cmd = e.getActionCommand();
			if(cmd.equals(SET_MAX_PER_PAGE))
			{
				displayMaxPerPageDialog();
			}				
		}
	}	
	private EclipseDataPager dataPager;
}
