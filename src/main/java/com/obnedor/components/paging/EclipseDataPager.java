package com.obnedor.components.paging;

import com.obnedor.EDynArray;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.EclipseLayerPane;
import com.obnedor.inputs.SwingDecorationLayer;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * Code to pull records in pages.  Provides the necessary
 * support to fetch data pages from a source as the user is
 * scrolling through records.
 */
public abstract class EclipseDataPager implements PageScrollListener
{
  public EclipseDataPager(PageableScrollPane pageScrollPane)
  {
    pageScrollPane_ = pageScrollPane;
    
    initComponents ();
  }
  /**
   * Sets up the listener list, registers with the scroll pane and wraps
   * it in a loading decoration.
   */
  private void initComponents ()
  {
    listeners_ = new EventListenerList();
    
    pageScrollPane_.addPageScrollListener(this);
    
    SwingDecorationLayer decorationLayer = new SwingDecorationLayer();
    decorationLayer.setText("Loading...");
    
    decorationPane_ = new EclipseLayerPane(pageScrollPane_, decorationLayer);
  }
  /**
    * @return the decorated pageable scroll pane with loading decoration.
   */
  public EclipseLayerPane getDecoratedPageableScrollPane ()
  {
    return decorationPane_;
  }
  /**
   * Sets to show or hide the loading data visual indicator.
   * @param show the value of true to show the progress glasspane, false to hide it.
   */
  private void setLoading (boolean show)
  {
    decorationPane_.showDecoration(show);
    isLoading_ = show;
  }
  /**
   * @return true if the table is loading data, false otherwise.
   */
  public boolean isLoading ()
  {
    return isLoading_;
  }
  /**
   * States whether the last page request was for the previous page
   * or the next page.
   * @return true if the requested page was for the previous page, false otherwise.
   */
  public boolean isPreviousPage ()
  {
    return isPreviousPage_;
  }
  /**
   * Goes back to the first page.
   */
  public void resetToFirstPage ()
  {
    setPage(1);
  }
  /**
   * Reloads the data of the current page.
   */
  public void resetToCurrentPage ()
  {
    int currentPage = pageNum_;
    setPage(currentPage);
  }
  /**
   * @return the number of pages needed to fetch all the data.
   */
  public int getNumPages ()
  {
      int totalPages = 0;
      
      // With the default page size of 100, a count of 250 gives 250/100 = 2 full pages plus one
      // partial page, so 3 pages. A count of 300 also gives 3 pages, and a count of 0 gives 1
      // page.
      int ct = totalIDCount_;
      // A page size of zero makes the division in the else branch throw ArithmeticException,
      // unless the count is negative.
      if (ct < maxPerPage_)
        totalPages = 1;
      else
      totalPages = (ct / maxPerPage_) + ((ct % maxPerPage_ == 0) ? 0 : 1);

      return totalPages;
  }
  /**
   * @return the current page number.
   */
  public int getPage()
  {
    return pageNum_;
  }
  /**
   * Sets a new page number and retrieves the page data.
   */
  public boolean setPage(int page)
  {
      // The page count comes from the total count of the last fetch, so a page beyond it is
      // refused until a fetch updates the total.
      if (page > getNumPages()) return false;
      if (page <= 0) return false;
      
      // The flag is cleared before the fetch, so listeners called from getData see it as a forward
      // move.
      isPreviousPage_ = false;
      pageNum_ = page;
      // The buttons are set here against the old total and set again at the end of getData once
      // the fetch has updated it.
      initPageButtons();
      getData();
      
      return true;
  }
  /**
   * Return global row number based on the page these rows are on.
   * For example, if rows are on page 3, the first row would start at 201.
   * @return the global row number.
   */
  public int getGlobalRowNumber (int row)
  {
      return (getStartIndex() + row);
  }
  /**
   * Gets the count of the total countable items.
   * @return the integer with total value.
   */
  public int getTotalCount()
  {
    return totalIDCount_;
  }
  /**
   * Sets the total countable items.
   */
  public void setTotalCount(int totalCount)
  {
      totalIDCount_ = totalCount;
  }
  /**
   * @return true if there's a new page available, false otherwise.
   */
  public boolean nextPage()
  {
    // The upper bound uses the cached total count, so the last page can be reached only if the
    // previous fetch reported enough records.
    if (pageNum_ >= getNumPages()) return false;
    
    isPreviousPage_ = false;
    pageNum_++;
    initPageButtons();
    getData();
    
    return true;
  }
  /**
   * @return true if there's a new page available, false otherwise.
   */
  public boolean previousPage()
  {
    // Only page 1 stops a step back, so the page number cannot drop below 1 through this method.
    if (pageNum_ == 1) 
        return false;

    isPreviousPage_ = true;        
    pageNum_--;
    initPageButtons();
    getData();
    
    return true;
  }  
  /**
   * Set the maximum per page for the return list.
   */
  public void setMaxPerPage(int max)
  {
    maxPerPage_ = max;
  }
  /**
   * @return the maximum number of values per page.
   */
  public int getMaxPerPage()
  {
      return maxPerPage_;
  }
  /**
   * @return the starting index.
   */
  public int getStartIndex()
  {
      // here's what happens in plain english:
      //   the first page will be 0 * max + 1 = 1
      //   the second page will be 1 * max + 1 = max + 1
      //   the 3rd page will be 2 * max + 1 = 2*max + 1
      //   in general page N starts at (N-1) * maxPerPage + 1
      
      return (pageNum_ * maxPerPage_) - maxPerPage_ + 1;
  }
  /**
   * Select the next page for the Data Pager.
   */
  public void nextPageSelected()
  {
      nextPage();
  }
  /**
   * Select the previous page for the Data Pager.
   */
  public void previousPageSelected()
  {
      previousPage();
  }
  /**
   * Selected the go to form the Data Pager.
   */
  public void gotoPageSelected()
  {
      
  }
  /**
   * Select the given page number.
   * @param pageNum the number of page to load for display.
   */
  public void gotoPageSelected(int pageNum)
  {
      setPage(pageNum);
  }
  /*
   * Sets up the state of the page navigation buttons:  Previous Page, Goto Page & Next Page.
   */
  private void initPageButtons()
  {
      // The five checks below are written for a one-based page number. A page count of 1 or less
      // disables both buttons, since the last check runs after the others.
      int page_num = getPage ();
      int total_pages = getNumPages ();
      
      if (page_num <= 1) 
      {
          //--- on the first page, so disable the page up button
          pageScrollPane_.enablePageUp(false);
      }
      
      if (page_num > 1 && page_num < total_pages)
      {
          //--- on every page BUT the first or last; so turn them all on
          pageScrollPane_.enablePageUp(true);
          pageScrollPane_.enablePageDown (true);
      }
      
      if (page_num >= total_pages && page_num > 1) //we're at end
      {
          //--- we're at the last page; so disable only the page down to end the data pull
          pageScrollPane_.enablePageDown(false);
          pageScrollPane_.enablePageUp(true);
      }

      if (page_num < total_pages && page_num <= 1) 
      {
          //--- first of several pages; so only page down is possible
          pageScrollPane_.enablePageUp(false);
          pageScrollPane_.enablePageDown(true);
      }

      if (page_num <= 1 && total_pages <= 1)
      {
          //--- only one page; so disable both buttons
          pageScrollPane_.enablePageUp(false);
          pageScrollPane_.enablePageDown(false);
      }
  }
  /**
   * Retrieves the data of the current page and notifies the listeners.
   */
  public void getData()
  {
    // A call that arrives while a fetch is running is dropped, not queued. A page change made
    // during a fetch updates the page number but fetches no data for it.
    if (isLoading()) return;
    
    // The loading flag is set only around getHostData, which runs on the calling thread, so the
    // decoration covers only the blocking fetch.
    setLoading(true);
    
    EDynArray hostData;
    try
    {
      hostData = getHostData();
    }
    finally
    {
      setLoading(false);
    }
    
    // Listeners get the data before searchEnded. The buttons are refreshed last because
    // getHostData may have changed the total count.
    fireDataFound(hostData);    
    fireSearchEnded();
    
    initPageButtons();
  }
  /**
   * Returns the data for the current page.
   * @return the data elements.
   */
  protected abstract EDynArray getHostData ();
  /**
   * Adds another search listener listening for data pages.
   */
  public synchronized void addSearchListener(SearchListener l)
  {
    listeners_.add(SearchListener.class, l);
  }
  /**
   * Removes a search listener listening for data pages.
   */
  public synchronized void removeSearchListener(SearchListener l)
  {
    listeners_.remove(SearchListener.class, l);
  }
  /**
   * Indicates when the data was found for the current page.
   * @param data the data for the results page.
   */
  protected void fireDataFound(EDynArray data)
  {
      // EventListenerList stores class and listener in alternating slots. The loop walks pairs
      // from the end, so the listener added last is notified first.
      final Object[] listenerList = listeners_.getListenerList();
    
      for (int i = listenerList.length - 2; i >= 0; i -= 2)
      {
        // A listener that throws is logged and skipped, so the remaining listeners still get the
        // page.
        try
        {
            if (listenerList[i] == SearchListener.class)
            {
                ((SearchListener)listenerList[i+1]).dataPageFound(this, data);
            }
        }
        catch (Throwable err)
        {
            LOGGER.error("Error while notifying listener", new Error("Error during notify", err));
        }
      }
  }
  /**
   * Indicates when a search has ended.
   */
  protected void fireSearchEnded()
  {
      final Object[] listenerList = listeners_.getListenerList();
    
      // This loop has no try block, so an exception from one listener stops the rest and
      // propagates to the caller of getData.
      for (int i = listenerList.length - 2; i >= 0; i -= 2)
      {
        if (listenerList[i] == SearchListener.class)
          {
            ((SearchListener)listenerList[i+1]).searchEnded(this);
          }
      }
  }
  private int totalIDCount_ = 0;
  /**
   * Pages are numbered from 1, and getStartIndex and the button logic assume this.
   */
  private int pageNum_ = 1;
  private int maxPerPage_ = 100; //default page size
      
  private PageableScrollPane pageScrollPane_;  
  private EclipseLayerPane decorationPane_;  
  private boolean isLoading_;  
  private EventListenerList listeners_;  
  private boolean isPreviousPage_;
  
  private static final Logger LOGGER = Logger.getLogger(EclipseDataPager.class);  
}
