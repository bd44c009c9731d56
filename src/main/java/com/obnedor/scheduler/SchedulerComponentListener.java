/*
 * Callbacks a scheduler component sends when a date is picked or a view change is requested.
 */
package com.obnedor.scheduler;

import java.util.Calendar;
import java.util.EventListener;

public interface SchedulerComponentListener extends EventListener {
    public void dateSelected(Calendar date);
    public void schedulerViewChanged(Calendar date, int new_mode);
}
