package com.intuit.dms.client.uif.threading;

/**
 * Names the component method a thread safe runner carries over to the event thread; the runner's
 * parameters are that method's arguments.
 */
public enum ThreadEventMethod {
    SET_ENABLED,
    SET_TEXT,
    SET_VALUE,
    SET_VALUE_EDYN,
    SET_DISPLAY_STRING,
    SET_EDITABLE,
    SET_MASKED,
    SET_OVERRIDEN,
    SET_PREFERRED_WIDTH,
    SET_SELECTED,
    SET_SELECTED_INDEX,
    SET_SELECTED_INDICES,
    SET_SELECTED_VALUE,
    SET_CELL_RENDERER,
    SET_LIST_DATA,
    SET_LIST_DATA_VECTOR,
    SELECT_ALL,
    REQUEST_FOCUS,
    REQUEST_FOCUS_IN_WINDOW,
    REQUEST_FOCUS_RETURN
}
