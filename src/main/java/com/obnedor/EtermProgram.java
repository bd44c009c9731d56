package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

/**
 * A host terminal program. A main-menu entry "*PROG" opens this class with PROG as its first
 * argument; screens open named host programs the same way, and a dozen subclasses name their
 * program in their constructor. EclipseWindowController does not open a window for it: it calls
 * {@link #loadProgram()}, which asks the host to run the program for this session with the
 * arguments given (host subroutine JAVA.ETERM.PROGRAM: program, arguments; the host answers in
 * the third argument with a message for the user, empty when all went well).
 */
public class EtermProgram extends ContentPane implements EtermLoadable
{
	public static final String HOST_SUBROUTINE = "JAVA.ETERM.PROGRAM";

	private final String program;
	private String arguments = "";

	public EtermProgram(String program)
	{
		super(program);
		this.program = (program == null) ? "" : program;
	}

	public EtermProgram(String program, String arguments)
	{
		this(program);
		setArguments(arguments);
	}

	/**
	 * @param arguments the program's arguments, value-mark separated
	 */
	public void setArguments(String arguments)
	{
		this.arguments = (arguments == null) ? "" : arguments;
	}

	public void setArguments(EDynArray arguments)
	{
		setArguments(arguments == null ? "" : arguments.toString());
	}

	/**
	 * Runs the program on the host. A message from the host is shown to the user.
	 */
	@Override
	public void loadProgram()
	{
		EclipseSubroutine subr = new EclipseSubroutine(HOST_SUBROUTINE, 3);
		subr.setArg(0, program);
		subr.setArg(1, arguments);
		subr.setArg(2, "");
		try
		{
			subr.call();
			String message = subr.getArg(2);
			if(message != null && !message.isEmpty())
			{
				EclipseOptionPane.showMessageDialog(null, message, program);
			}
		}
		catch(SessionException ex)
		{
			LOGGER.error("Could not run the host program " + program, ex);
			EclipseOptionPane.showMessageDialog(null, "Could not run the host program " + program + ".", "Host Program");
		}
	}

	private static final Logger LOGGER = Logger.getLogger(EtermProgram.class);
	private static final long serialVersionUID = 1L;
}
