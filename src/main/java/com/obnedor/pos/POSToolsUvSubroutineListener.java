/*
 * Collects every non-empty message passed to onMessage into a Vector, which POSTools reads after
 * the subroutine call. Each message gets the reply "GO_ON".
 */
package com.obnedor.pos;

import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.util.Vector;

public class POSToolsUvSubroutineListener implements UvSubroutineListener
{
    private Vector<String> vector = new Vector<String>();

    public Vector getVector()
    {
        return vector;
    }

    public String onMessage(String message)
    {
        if (!message.equals(""))
        {
            vector.add(message);
        }
        return "GO_ON";
    }
}
