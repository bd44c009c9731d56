/*
 * An OrderEntry built with fixed settings whose menu parameters also take the mode.
 */
package com.obnedor.orderentry;

public class PostOrderEntry extends OrderEntry
{

	public PostOrderEntry(String mode)
	{
		super(mode, "", false, 0, true, "", true);
		this.setMenuConstructorParameters(mode);
	}

}
