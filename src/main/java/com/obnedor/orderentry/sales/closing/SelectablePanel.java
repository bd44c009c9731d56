/*
 * Pairs a SelectionToggleButton header with a BodyPanel body inside a ComponentBorderPanel and
 * keeps the body's enabled state tied to the header. The constructor subscribes to the header's
 * property changes. Each SELECTION_TOGGLED change passes its new value to the body's
 * setBodyEnabled. Because setSelected drives the header, selecting it in code enables or disables
 * the body through the same path whenever the state actually changes.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.ComponentBorderPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SelectablePanel<T extends BodyPanel> extends ComponentBorderPanel implements ActionListener, PropertyChangeListener {

	private SelectionToggleButton header;
	private T body;

	public SelectablePanel(SelectionToggleButton headerItem, T item) {
		super(headerItem, item);
		header = headerItem;
		body = item;
		headerItem.addPropertyChangeListener(this);
	}

	public void setBodyEnabled(boolean enable) {
		body.setBodyEnabled(enable);
	}

	public void setSelected(boolean b) {
		header.setSelected(b);
	}

	public T getBody() {
		return body;
	}

	public SelectionToggleButton getHeader() {
		return header;
	}

	public void actionPerformed(ActionEvent e) {

	}

	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals(SelectionToggleButton.SELECTION_TOGGLED)) {
			// The button fires this property with boolean arguments, so the new value is a boxed
			// Boolean and unboxes directly.
			Boolean b = (Boolean) evt.getNewValue();
			setBodyEnabled(b);
		}
	}

}
