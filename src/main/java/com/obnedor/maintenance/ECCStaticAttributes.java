/*
 * Fetches lookup lists for the product attribute table from server subroutines. Each getter resets
 * its public static field to an empty EDynArray, calls the subroutine, stores the result in that
 * field and returns it. A SessionException is logged and leaves the field empty. The descriptions
 * and the dictionary names both come from the same WEBAPI.ECC.GET.DFLT.ATTBS call, as attributes 1
 * and 2 of its single result argument.
 */
package com.obnedor.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.intuit.dms.framework.logging.Logger;

public class ECCStaticAttributes 
{
	public static EDynArray prodFileDescriptions;
    public static EDynArray prodFileDicts;
    public static EDynArray prodClassDescriptions;
    
    private static final String CLASS_NAME = ECCProductAttributes.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
   
	public static EDynArray getProdFileDescs() 
	{
		prodFileDescriptions = new EDynArray();
		// Only SessionException is caught; any other exception from the call reaches the caller.
		try
		{
            EclipseSubroutine subr = new EclipseSubroutine("WEBAPI.ECC.GET.DFLT.ATTBS", 1);
            subr.call();
            // Attribute 1 of the returned array holds the descriptions.
            prodFileDescriptions = (new EDynArray(subr.getArg(0))).get(1);
            
		}
		catch(SessionException e) 
		{
			LOGGER.error("Error encountered calling WEBAPI.ECC.GET.DFLT.ATTBS");
		}
        return prodFileDescriptions;

	}
	
	public static EDynArray getProdFileDicts() 
	{
		prodFileDicts = new EDynArray();
		try
		{
            EclipseSubroutine subr = new EclipseSubroutine("WEBAPI.ECC.GET.DFLT.ATTBS", 1);
            subr.call();
            // This repeats the call made by getProdFileDescs, so each getter makes its own round
            // trip; attribute 2 holds the dictionary names.
            prodFileDicts = (new EDynArray(subr.getArg(0))).get(2);            
		}
		catch(SessionException e) 
		{
			LOGGER.error("Error encountered calling WEBAPI.ECC.GET.DFLT.ATTBS");
		}
        return prodFileDicts;

	}
	
	public static EDynArray getProdClassList() 
	{
		prodClassDescriptions = new EDynArray();
		try
		{
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PROD.CLASS.DICTS", 1);
            subr.call();
            // The whole returned array is kept, without selecting an attribute.
            prodClassDescriptions = (new EDynArray(subr.getArg(0)));            
		}
		catch(SessionException e) 
		{
			LOGGER.error("Error encountered calling JAVA.GET.PROD.CLASS.DICTS");
		}
        return prodClassDescriptions;

	}
}
