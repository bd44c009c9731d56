package com.obnedor.inputs;

import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.util.TimeZoneUtil;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.event.EventListenerList;

/**
 * Ties a date input, a time input and a time zone input together into one datetime value (a host
 * datetime, as ToolsDateTime.toEclipseDatetime gives). The date and time are shown in the display
 * time zone; changing the zone shows the same moment in the new zone. Listeners get an
 * InputChangeEvent from the manager with the old and new datetime.
 */
public class DatetimeInputManager implements InputChangeListener
{
	/**
	 * A time zone as the host names it (its display) with the Java zone it stands for.
	 */
	public static class DisplayTimeZone
	{
		public DisplayTimeZone(String javaId, String eclipseDisplay)
		{
			this.javaId = javaId;
			this.eclipseDisplay = eclipseDisplay;
		}

		public TimeZone toTimeZone()
		{
			return TimeZone.getTimeZone(javaId);
		}

		public String getEclipseDisplay()
		{
			return eclipseDisplay;
		}

		public final String javaId;
		private final String eclipseDisplay;
	}

	/**
	 * The user's time zone (user profile, else the system's), or the machine's when the host names
	 * no Java zone for it. Read from the host once for the profile's setting: date cell renderers
	 * ask for it on every paint, and a host call there pumps events while the paint holds the
	 * component tree's lock (a dialog opened meanwhile cannot lay out, and its buttons do nothing).
	 */
	public static DisplayTimeZone getUsersDefaultTimeZone()
	{
		String setting = UserInformation.getField(Initials.TIME_ZONE).toString();
		DisplayTimeZone zone = users_default;
		if (zone == null || !setting.equals(users_default_setting))
		{
			zone = forEclipseZone(TimeZoneUtil.getTimeZone());
			users_default_setting = setting;
			users_default = zone;
		}
		return zone;
	}

	private static volatile String users_default_setting;
	private static volatile DisplayTimeZone users_default;

	private static DisplayTimeZone forEclipseZone(String eclipse)
	{
		String java = eclipse.isEmpty() ? "" : TimeZoneUtil.getJavaTimeZonefromEclipseTimeZone(eclipse);
		if (java.isEmpty())
			java = TimeZone.getDefault().getID();
		return new DisplayTimeZone(java, eclipse);
	}

	public DatetimeInputManager()
	{
		display_zone = getUsersDefaultTimeZone();
	}

	public Component getDateInput(String help_id, int width)
	{
		return getDateInput(help_id, width, true);
	}

	public Component getDateInput(String help_id, int width, boolean nulls_allowed)
	{
		if (date_input == null)
		{
			date_input = new DateInput(help_id);
			date_input.setNullsAllowed(nulls_allowed);
			date_input.setPreferredWidth(width);
			date_input.addInputChangeListener(this);
			showValue();
		}
		return date_input;
	}

	public Component getTimeInput(String help_id, int width)
	{
		if (time_input == null)
		{
			time_input = new InputField(help_id, new TimeValidation(false), width, true);
			time_input.setPreferredWidth(width);
			time_input.addInputChangeListener(this);
			showValue();
		}
		return time_input;
	}

	public Component getTimeZoneInput(String help_id, int width)
	{
		if (zone_input == null)
		{
			zone_input = new InputField(help_id, new ControlValidation("V2.VALID.TIME.ZONES", 2), width, false);
			zone_input.setPreferredWidth(width);
			zone_input.setID(display_zone.getEclipseDisplay());
			zone_input.setDisplayString(display_zone.getEclipseDisplay());
			zone_input.setEditable(zone_editable);
			zone_input.addInputChangeListener(this);
		}
		return zone_input;
	}

	/**
	 * Uses the other manager's time zone input and zone, following its changes.
	 */
	public void shareTimeZoneInputWith(DatetimeInputManager other)
	{
		other.sharing.add(InputChangeListener.class, this);
		display_zone = other.display_zone;
		showValue();
	}

	public void setTimeZoneEditable(boolean editable)
	{
		zone_editable = editable;
		if (zone_input != null)
			zone_input.setEditable(editable);
	}

	/**
	 * Shows the value in another zone; java_id may be empty, then the host's name for the zone
	 * (eclipse_display) decides.
	 */
	public void setDisplayTimeZone(String java_id, String eclipse_display)
	{
		DisplayTimeZone zone = (java_id == null || java_id.isEmpty())
				? forEclipseZone(eclipse_display == null ? "" : eclipse_display)
				: new DisplayTimeZone(java_id, eclipse_display);
		changeZone(zone);
	}

	public DisplayTimeZone getDisplayTimeZone()
	{
		return display_zone;
	}

	private void changeZone(DisplayTimeZone zone)
	{
		display_zone = zone;
		if (zone_input != null)
		{
			zone_input.setID(zone.getEclipseDisplay());
			zone_input.setDisplayString(zone.getEclipseDisplay());
		}
		showValue();
		Object[] l = sharing.getListenerList();
		for (int i = l.length - 2; i >= 0; i -= 2)
			((DatetimeInputManager) l[i + 1]).changeZone(zone);
	}

	/**
	 * The datetime entered, "" while the date is empty; an empty time counts as midnight.
	 */
	public String getValue()
	{
		Calendar c = getCalendarValue();
		return c == null ? "" : ToolsDateTime.toEclipseDatetime(c);
	}

	public void setValue(String datetime)
	{
		Calendar c = (datetime == null || datetime.isEmpty()) ? null : ToolsDateTime.fromEclipseDatetime(datetime);
		setCalendarValue(c);
	}

	public Calendar getCalendarValue()
	{
		if (value == null)
			return null;
		Calendar c = Calendar.getInstance(display_zone.toTimeZone());
		c.setTimeInMillis(value.toInstant().toEpochMilli());
		return c;
	}

	public void setCalendarValue(Calendar c)
	{
		value = c == null ? null : c.toInstant().atZone(display_zone.toTimeZone().toZoneId());
		time_entered = value != null;
		showValue();
	}

	public boolean isDateInputEmpty()
	{
		return date_input == null || date_input.getID().isEmpty();
	}

	public boolean isTimeInputEmpty()
	{
		return time_input == null || time_input.getID().isEmpty();
	}

	public void clearDisplayDate()
	{
		if (date_input != null)
			date_input.setID("");
		value = null;
	}

	public void clearDisplayTime()
	{
		if (time_input != null)
		{
			time_input.setID("");
			time_input.setDisplayString("");
		}
		time_entered = false;
	}

	public void addInputChangeListener(InputChangeListener l)
	{
		listeners.add(InputChangeListener.class, l);
	}

	/**
	 * Shows the value in the inputs, in the display zone.
	 */
	private void showValue()
	{
		ZonedDateTime local = value == null ? null : value.withZoneSameInstant(display_zone.toTimeZone().toZoneId());
		if (date_input != null)
		{
			date_input.setID(local == null ? "" : Long.toString(local.toLocalDate().toEpochDay() - DAY_ZERO.toEpochDay()));
		}
		if (time_input != null)
		{
			if (local == null || !time_entered)
			{
				time_input.setID("");
				time_input.setDisplayString("");
			}
			else
			{
				time_input.setID(Integer.toString(local.toLocalTime().toSecondOfDay()));
				SimpleDateFormat f = new SimpleDateFormat("h:mma");
				f.setTimeZone(display_zone.toTimeZone());
				time_input.setDisplayString(f.format(java.util.Date.from(local.toInstant())));
			}
		}
	}

	/**
	 * One of the inputs changed: the value is rebuilt from the date and time typed (or the zone
	 * changed) and the listeners are told.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		String old_value = getValue();
		if (zone_input != null && e.getSource() == zone_input)
		{
			changeZone(forEclipseZone(e.getNewID()));
			return;
		}
		if (date_input == null || date_input.getID().isEmpty())
		{
			value = null;
		}
		else
		{
			LocalDate date = DAY_ZERO.plusDays((long) Double.parseDouble(date_input.getID()));
			LocalTime time = LocalTime.MIDNIGHT;
			time_entered = time_input != null && !time_input.getID().isEmpty();
			if (time_entered)
				time = LocalTime.ofSecondOfDay(Integer.parseInt(time_input.getID().trim()) % 86400);
			value = ZonedDateTime.of(date, time, display_zone.toTimeZone().toZoneId());
		}
		String new_value = getValue();
		if (!old_value.equals(new_value))
		{
			InputChangeEvent evt = new InputChangeEvent(this, old_value, old_value, new_value, new_value);
			Object[] l = listeners.getListenerList();
			for (int i = l.length - 2; i >= 0; i -= 2)
				((InputChangeListener) l[i + 1]).inputValueChanged(evt);
		}
	}

	private static final LocalDate DAY_ZERO = LocalDate.of(1967, 12, 31);

	private DateInput date_input;
	private InputField time_input;
	private InputField zone_input;
	private DisplayTimeZone display_zone;
	private ZonedDateTime value;
	private boolean time_entered;
	private boolean zone_editable = true;
	private final EventListenerList listeners = new EventListenerList();
	private final EventListenerList sharing = new EventListenerList();
}
