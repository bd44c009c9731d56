package com.intuit.dms.client.uif.threading;

/**
 * The kinds of listener an event dispatch delegate keeps, one per listener interface.
 */
public enum EventType {
    ACTION_LISTENER,
    INPUT_CHANGE_LISTENER,
    TABLE_INPUT_CHANGE_LISTENER,
    E_FRAME_LISTENER,
    TABLE_BOUNDARY_LISTENER,
    TABLE_ROW_CHANGE_LISTENER,
    HYPERLINK_LISTENER,
    STATE_CHANGE_LISTENER,
    TABLE_VIEW_CHANGE_LISTENER,
    TABLE_SORT_CHANGE_LISTENER
}
