package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ToolsDateTimeTest {

    /** Logon data without a system time zone: the host's clock runs in the client's zone. */
    @BeforeAll
    static void logonData() {
        Common.getInstance().setData(new EDynArray());
    }

    /** 1 Jan 2024, 8:25 on the client's clock. */
    private static Calendar newYearMorning() {
        return new GregorianCalendar(2024, Calendar.JANUARY, 1, 8, 25, 0);
    }

    @Test
    void hostDatesCountDaysFromTheLastDayOf1967BothWays() {
        assertEquals("12/31/1967", ToolsDateTime.convertEclipseDate("0"));
        assertEquals("01/01/2024", ToolsDateTime.convertEclipseDate("20455"));

        Date newYear = newYearMorning().getTime();
        assertEquals("20455", ToolsDateTime.convertDateJavaToEclipse(newYear));
        assertEquals("20455", ToolsDateTime.convertDateJavaToEclipse(ToolsDateTime.convertDateEclipseToJava("20455")));

        // A value that is no host date is shown as it came and has no Java date.
        assertEquals("12/3X", ToolsDateTime.convertEclipseDate("12/3X"));
        assertNull(ToolsDateTime.convertDateEclipseToJava("12/3X"));
        assertEquals("", ToolsDateTime.convertDateJavaToEclipse(null));
    }

    @Test
    void hostTimesCountSecondsFromMidnightBothWays() {
        assertEquals("8:25AM", ToolsDateTime.convertEclipseTime("30300"));
        assertEquals("12:00AM", ToolsDateTime.convertEclipseTime("0"));
        assertEquals("01:01:01 PM", ToolsDateTime.convertEclipseTime(46861, false, "hh:mm:ss a"));
        assertEquals(30300, ToolsDateTime.convertDateJavaToEclipseTime(newYearMorning().getTime()));

        assertEquals("8:2X", ToolsDateTime.convertEclipseTime("8:2X"));
        assertEquals("", ToolsDateTime.convertEclipseTime(""));
    }

    @Test
    void aHostDatetimeIsDaysTimesADayPlusTheTime() {
        String datetime = ToolsDateTime.toEclipseDatetime(newYearMorning());
        assertEquals(Long.toString(20455L * 86400 + 30300), datetime);

        EDynArray shown = ToolsDateTime.convertEclipseDatetime(datetime, TimeZone.getDefault());
        assertEquals("01/01/2024", shown.toString(1));
        assertEquals("8:25AM", shown.toString(2));

        assertEquals("", ToolsDateTime.convertEclipseDatetime("soon", TimeZone.getDefault()).toString());
    }

    @Test
    void onlyDatesWithWordsAreVariable() {
        assertTrue(ToolsDateTime.isVariableDate("NOW-2"));
        assertTrue(ToolsDateTime.isVariableDate("FE/FE/YR"));
        assertFalse(ToolsDateTime.isVariableDate("20455"));
        assertFalse(ToolsDateTime.isVariableDate("01/05/2024"));
        assertFalse(ToolsDateTime.isVariableDate(""));
    }
}
