package com.obnedor;

import java.util.ArrayList;

/**
 * This class maintains a queue (FIFO) of objects. It is used when
 * passing data from one object to another during processing.
 */
public class FifoQueue<K>
{
   /**
    * This variable holds the list which stores the data.
    */
   private ArrayList<K> list = new ArrayList<K>();

   /**
    * This method adds items to the FifoQueue.
    */
   public synchronized void pushItem(K item)
   {
      list.add(item);
  }

  /**
   * This method retrieves an item that has been added to the FifoQueue.
   * If the list is empty, the value returned will be 'null'.
   */
  private synchronized K getItem(boolean removeIt) {
    // Emptiness is checked inside the same lock as the removal, so two concurrent pops cannot both
    // see one item and have the second hit an empty list.
    if (isEmpty()) {
      return null;
    }

    if (removeIt)
      return list.remove(0);
    else
      return list.get(0);
  }

  /**
   * Goes through the synchronized getItem, so it returns null on an empty queue instead of
   * throwing.
   */
  public K peekItem() {
    return getItem(false);
  }

  /**
   * Not synchronized and not null-safe: an index outside 0..size-1 throws
   * IndexOutOfBoundsException rather than returning null.
   */
  public K peekItem(int index) {
    return list.get(index);
  }

  /**
   * This Method retrieves AND deletes an item that
   * has been added to the FifoQueue - PopItem.
   *
   * If the list is empty, the value returned will be 'null'.
   */
  public K popItem() {
    return getItem(true);
  }

  /**
   * This method checks whether the FifoQueue is empty or not.
   */
  public boolean isEmpty()
  {
     // Not synchronized; the result can be stale by the time a caller acts on it, so callers
     // should rely on popItem returning null instead.
     return (list.isEmpty());
  }

    /**
     * This method drops all items from the list.
     */
    public synchronized void clearQueue() {
        list.clear();
    }

    /**
     * How many items are in the queue?
     */
    public synchronized int getItemCount() {
        return list.size();
    }
}
