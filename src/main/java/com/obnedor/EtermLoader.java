package com.obnedor;

/**
 * Opens a host terminal program by name (an empty name starts a plain terminal session).
 */
public class EtermLoader
{
	private EtermLoader()
	{
	}

	public static void openProgramInEterm(String program, String arguments)
	{
		new EtermProgram(program, arguments).loadProgram();
	}
}
