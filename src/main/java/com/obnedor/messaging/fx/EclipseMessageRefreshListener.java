/*
 * Callbacks a messaging window answers: whether it is detached, its conversation id,
 * Enter-to-send, focus and search-criteria updates.
 */
package com.obnedor.messaging.fx;

import com.obnedor.messaging.fx.datamodel.SearchCriteria;

public interface EclipseMessageRefreshListener {
    public boolean isDetachedWindow();
    public String getConversationID();
    public void setPressEnterToSend(boolean value);
    public void toFront();
    public void requestFocus();
    public void searchCriteriaUpdated(SearchCriteria criteria);
}
