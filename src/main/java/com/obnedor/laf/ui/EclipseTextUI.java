package com.obnedor.laf.ui;

import java.awt.event.FocusEvent;

import javax.swing.text.DefaultCaret;

/**
 * Shared pieces of the program's text delegates.
 */
public class EclipseTextUI
{
	private EclipseTextUI()
	{
	}

	/**
	 * A caret that keeps the selection shown while the field does not have the focus, so a
	 * selection stays visible when a dialog or menu takes the focus.
	 */
	public static class EclipseCaret extends DefaultCaret
	{
		@Override
		public void focusLost(FocusEvent e)
		{
			super.focusLost(e);
			setSelectionVisible(true);
		}

		private static final long serialVersionUID = 1L;
	}
}
