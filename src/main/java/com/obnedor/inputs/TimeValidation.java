/*
 * Validates time input by passing the typed text to the JAVA.CONV.TIME subroutine and rebuilding
 * the display value from the seconds it returns, optionally followed by the time zone it reports.
 * An empty entry in a field that disallows nulls is first replaced by the current time.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeValidation extends Validation
{
    /**
     * Formats the current-time default in the user's time zone; time_format below formats returned
     * values in GMT.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("h:mma");
    static
    {   
        formatter.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    }

    private SimpleDateFormat time_format = new SimpleDateFormat("h:mma");
    private boolean display_time_zone;

    public TimeValidation()
    {
        this( true );
    }

    public TimeValidation( boolean display_time_zone )
    {
        super( "time", null );
        time_format.setTimeZone( TimeZone.getTimeZone("GMT") );
        this.display_time_zone = display_time_zone;
    }

    public int validate( InputField field, Object word, boolean help, String validation_mode )
    {
        EDynArray result = new EDynArray();
        if( !field.getNullsAllowed() && "".equals( word ))
        {
            word = getCurrentTimeDisp();
        }
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.CONV.TIME", 3);
            subr.setArg(0, word );
            subr.call();
            EDynArray vals = new EDynArray( subr.getArg(1) );
            String tz = subr.getArg(2);
            // Value 1 is taken as seconds and shown as a GMT clock time: 3600 becomes a Date of
            // 3,600,000 ms and displays as 1:00AM.
            int ecl_time = Tools.uniInt( vals.get(1) );
            String disp = time_format.format( new Date( 1000 * ecl_time ) );
            if( display_time_zone )
            {
                disp = disp+" "+tz;
            }
            vals.set(2, disp );
            result.setValue( vals );
        } catch( SessionException e )
        {
            // On failure the error is logged and the empty result goes to getReturn.
            LOGGER.error("Failed to complete call to subroutine JAVA.CONV.TIME.", e);
        }
        return getReturn( field, result );
    }

    public boolean hasButton(){ return false; }

    protected String getCurrentTimeDisp()
    {
        return formatter.format( new Date() );
    }
    
    private static final Logger LOGGER =  Logger.getLogger(TimeValidation.class); 
}
