package com.obnedor;

import java.util.EventListener;

/**
 * Listener for page scroll events.
 */
public interface PageScrollListener extends EventListener {
    /**
     * Called when the next page is requested.
     */
    public void nextPageSelected();
    /**
     * Called when the previous page is requested.
     */
    public void previousPageSelected();
    /**
     * Called when a page is chosen without a page number.
     */
    public void gotoPageSelected();
    /**
     * Called when a specific page is selected; not supported unless overridden.
     *
     * @param page Page Number to go to
     */
    default void gotoPageSelected(int page) {
        throw new UnsupportedOperationException("PageScrollListener::gotoPageSelected(int) Not implemented");
    };
}
