package com.obnedor;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultSingleSelectionModel;

/**
 * The Eclipse selection model has been enhanced in two major ways. The first is to allow
 * the model the ability to check if a tab change should be allowed. The second is to allow
 * the model to maintain the indices associated with both the change attempted and the 
 * change allowed in the selection. This is especially helpful when aborted movements occur.
 */
public class EclipseTabbedSelectionModel extends DefaultSingleSelectionModel {
	   /**
     * When the tab is attempted to be changed, we allow for the object to request
     * that the validation method or isLeavingTabAllowed should be run. This flag lets 
     * the tabbed pane know whether or not it should be run.
     */
    private AtomicBoolean checkLeavingTabAllowed = new AtomicBoolean(true);

    /**
     * If we attempt to change the index, we want to make the selection index of
     * our choice. Any object can request that its done, but we need to manage the
     * tab index in the most organized fashion.
     */
    private int attemptedIndex = -1;

	/**
	 * Get the index that was last attempted to be moved to.
	 */
    public int getAttemptedIndex()
    {
    	return attemptedIndex;
    }

    /**
     * Set the attempted index for this movement attempt.
     */
    public void setAttemptedIndex(int index)
    {
    	attemptedIndex = index;
    }


    public void setCheckLeavingTabAllowed(boolean check)
    {
    	this.checkLeavingTabAllowed.set(check);
    }

    public boolean getCheckLeavingTabAllowed()
    {
    	return this.checkLeavingTabAllowed.get();
    }

}
