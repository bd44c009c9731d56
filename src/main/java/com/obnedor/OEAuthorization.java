/*
 * Order-entry variant of Authorization.getAuthorization. When a name comes back, it writes "<name>
 * Authorized : <comment>" to the ledger as an order comment.
 */
package com.obnedor;

import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;

public class OEAuthorization extends Authorization
{
	/* 
	 *  OE version of getAuthorization that records the authorization as an order comment
	 */
	public static String getAuthorization( ContentPane parent, 
		String auth_prompt,
		String auth_key, 
		int required_level,
		Ledger ledger, String logCmt
		)
	{
	    String authdName = getAuthorization( parent, auth_prompt, auth_key, required_level );

	    if( ! authdName.equals( "" ) )
	    {
	        // An empty logCmt falls back to the prompt, so the prompt "Override price" gives "ABC
	        // Authorized : Override price".
	        if( logCmt.equals( "" ) )
	        	logCmt = auth_prompt;
	        String comment = authdName + " Authorized : " + logCmt;

	        OrderTools.addComment( ledger, comment );
	    }

	    return authdName;
	}
}
