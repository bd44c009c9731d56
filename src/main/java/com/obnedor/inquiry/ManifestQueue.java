/*
 * Each constructor opens the SOE.MANIFEST.QUEUE program with one argument string: the manifest ID,
 * then optionally a view-only flag of "1" or "0" and a view name.
 */
package com.obnedor.inquiry;

import com.obnedor.EtermProgram;

public class ManifestQueue extends EtermProgram
{
	public ManifestQueue()
	{
		super("SOE.MANIFEST.QUEUE", "");
	}


	public ManifestQueue(String manifest_id)
	{
		super("SOE.MANIFEST.QUEUE", manifest_id);
	}


	public ManifestQueue(String manifest_id, boolean view_only)
	{
		super("SOE.MANIFEST.QUEUE", manifest_id + "\u00fd" +
				(view_only ? "1" : "0"));
	}


	public ManifestQueue(String manifest_id, boolean view_only, String view)
	{
		super("SOE.MANIFEST.QUEUE", manifest_id + "\u00fd" +
				(view_only ? "1" : "0") + "\u00fd" + view);
	}
}
