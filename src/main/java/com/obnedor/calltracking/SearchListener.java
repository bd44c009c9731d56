package com.obnedor.calltracking;

import com.obnedor.EDynArray;

import java.util.EventListener;

/**
 * Receives the results of a search as they come in: each item found, each page of data found by a
 * paging search, and the end of the search.
 */
public interface SearchListener extends EventListener
{
  /**
   * Called for each item the search finds.
   * @param source the search (dialog or pager) that found it
   * @param id the item id
   * @param data the item data
   */
  void itemFound(Object source, String id, String data);

  /**
   * Called once the search has ended.
   * @param source the search (dialog or pager) that ended
   */
  void searchEnded(Object source);

  /**
   * Called for each page of data a paging search finds. Listeners of searches that do not page
   * need not handle it.
   * @param source the pager that found the page
   * @param data the page's data
   */
  default void dataPageFound(Object source, EDynArray data)
  {
  }
}
