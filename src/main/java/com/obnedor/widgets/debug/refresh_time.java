/*
 * Timer task that sets the debug window title to "last refresh - now", each time formatted
 * HH:mm:ss in the user's default time zone, for example "10:15:02-10:15:07".
 */
package com.obnedor.widgets.debug;

import com.obnedor.util.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

class refresh_time extends TimerTask {
	WidgetDebugWindow w_pointer;
	public refresh_time(WidgetDebugWindow window_pointer) {
		this.w_pointer=window_pointer;
	}

	public void run() {
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
		if (w_pointer.last_refresh!=null) {
			// Locks the Date object current at this moment, because last_refresh is replaced with
			// a new object on every event.
			synchronized (w_pointer.last_refresh) {
				String title_string=sdf.format(w_pointer.last_refresh);
				title_string+="-"+sdf.format(new Date());
				w_pointer.setTitle(title_string);
			}
		}
	}
}
