package com.obnedor;

/**
 * The content pane that a graphing tool bar belongs to.
 */
public class EclipseContentPane extends ContentPane
{
	private static final long serialVersionUID = 1L;
}
