/*
 * Event pairing a source with a KeyType for a navigation or special key and the underlying
 * KeyEvent, delivered to FocusKeyListener.focusKeyed. TextField has its editor fire ESC with a
 * synthetic typed escape key.
 */
package com.obnedor.sales.counter.prototype.inputs;

import java.awt.event.KeyEvent;
import java.util.EventObject;

public class FocusKeyEvent extends EventObject {
	private static final long serialVersionUID = -290961466142880475L;

	public enum KeyType {
		UP,
		DOWN,
		LEFT,
		RIGHT,
		HOME,
		END,
		PAGE_UP,
		PAGE_DOWN,
		ESC,
		F10,
		SPECIAL
	};
	
	protected KeyType type = KeyType.UP;
	protected KeyEvent keyEvent = null;
	
	public FocusKeyEvent(Object source, KeyType type, KeyEvent event) {
		super(source);
		this.type = type;
		this.keyEvent = event;
	}

	public KeyType getType() {
		return type;
	}

	public void setType(KeyType type) {
		this.type = type;
	}

	public KeyEvent getKeyEvent() {
		return keyEvent;
	}

	public void setKeyEvent(KeyEvent keyEvent) {
		this.keyEvent = keyEvent;
	}
}
