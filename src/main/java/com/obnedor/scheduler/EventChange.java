/*
 * Collects the edits made to one event as rows of key, new value and old value in an EDynArray,
 * along with a flag that marks the event for deletion. For an existing event, each old value is
 * read from its EventDetail; for a new event, no old value is looked up.
 */
package com.obnedor.scheduler;

import com.obnedor.EDynArray;
import com.obnedor.Tools;

public class EventChange
{
	private EventDescriptor evt_desc;
	private EventDetail detail;

	private EDynArray changes;
	private int cur_pos;
	private boolean is_delete;

	public static final int DESCRIPTION = 0;
	public static final int DATE = 1;
	public static final int START_TIME = 2;
	public static final int DURATION = 3;
	public static final int ATTENDANCE = 4;

	public EventChange(EventDescriptor evt_desc, EventDetail detail){
		this.evt_desc = evt_desc;
		this.detail = detail;

		changes = new EDynArray();
		// Rows are numbered from 1, and each addChange call fills the next one.
		cur_pos = 1;
		is_delete = false;
	}

	public void addChange(int key, Object new_value){
		Object old_value;

		if(evt_desc.isNewEvent()){
			old_value = "";
			if(key == DESCRIPTION){
				// Descriptions are lowercased with Tools.lower, for new and existing events alike.
				new_value = Tools.lower(new_value);
			}
		}else{
			switch(key){
				case DESCRIPTION:
					old_value = Tools.lower(detail.getDescription());
					new_value = Tools.lower(new_value);
					break;

				case DATE:
				case START_TIME:
				case DURATION:
					// Date, start time and duration all record the same old value: the original
					// start datetime and full duration joined by a fixed separator character.
					old_value = detail.getOriginalStartDatetime() + "\u00fc" + detail.getFullDuration();
					break;

				case ATTENDANCE:
					old_value = Byte.toString(detail.getAttendanceStatus());
					break;

				default:
					// Unknown keys are rejected only for existing events; a new event accepts any
					// key.
					throw new IllegalArgumentException("Invalid Update Key");
			}
		}

		// Each call appends a row in columns 1 to 3, so the same key given twice produces two
		// rows, in call order.
		changes.set(cur_pos, 1, Integer.toString(key));
		changes.set(cur_pos, 2, new_value);
		changes.set(cur_pos, 3, old_value);

		cur_pos++;
	}

	public void deleteEvent(){
		is_delete = true;
	}

	public boolean isEventDelete(){
		return is_delete;
	}

	public String getID(){
		return evt_desc.getID();
	}

	public EventDescriptor getEventDescriptor(){
		return evt_desc;
	}

	public EventDetail getEventDetail(){
		return detail;
	}

	public boolean isTimeless(){
		return evt_desc.isTimeless();
	}

	public String toString(){
		return changes.toString();
	}
}
