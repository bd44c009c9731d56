package com.obnedor;

import java.util.EventObject;

/**
 * An event in the life of an {@link EclipseFrame}. The id says which one.
 */
public class EclipseFrameEvent extends EventObject
{
	public static final int FRAME_OPENED = 1;
	public static final int FRAME_CLOSING = 2;
	public static final int FRAME_CLOSED = 3;
	public static final int FRAME_ACTIVATED = 4;
	public static final int FRAME_DEACTIVATED = 5;
	public static final int FRAME_ICONIFIED = 6;
	public static final int FRAME_DEICONIFIED = 7;

	private final int id;

	public EclipseFrameEvent(EclipseFrame source, int id)
	{
		super(source);
		this.id = id;
	}

	public EclipseFrame getSourceFrame()
	{
		return (EclipseFrame) getSource();
	}

	@Override
	public String toString()
	{
		return getClass().getName() + "[id=" + id + ",source=" + getSource() + "]";
	}

	private static final long serialVersionUID = 1L;
}
