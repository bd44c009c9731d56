/*
 * An empty content pane that receives change events and ignores them.
 */
package com.obnedor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultEclipseTabbedContentPane extends ContentPane implements ChangeListener 
{
	public void stateChanged(ChangeEvent e) {
	}
}
