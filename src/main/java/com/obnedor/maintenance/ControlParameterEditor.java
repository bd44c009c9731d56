package com.obnedor.maintenance;

import com.obnedor.EDynArray;

/**
 * Implemented by editors that are set up with a control ID, tab name, comparison record and
 * view-only flag.
 */
public interface ControlParameterEditor {

    /**
     * @param controlID
     * @param tabName
     * @param cmpRec
     * @param viewOnly
     */
    public void initValues(String controlID, String tabName, EDynArray cmpRec,
	    boolean viewOnly);

}
