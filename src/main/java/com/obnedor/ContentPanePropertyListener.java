/*
 * Receives notice that a ContentPane's title, size, ID-only or view-only property changed, with
 * its old and new values; getProperty maps an exact constant name to its constant, or to null
 * otherwise.
 */
package com.obnedor;

public interface ContentPanePropertyListener {
	public enum Property {
		TITLE, SIZE, ID_ONLY, VIEW_ONLY;
		
		public static Property getProperty(String name) {
			switch (name) {
				case "TITLE":
					return TITLE;
				case "SIZE":
					return SIZE;
				case "ID_ONLY":
					return ID_ONLY;
				case "VIEW_ONLY":
					return VIEW_ONLY;
				default:
					return null;
			}
		}
	}
	
	void propertyChanged(ContentPane cp, Property property, Object oldVal, Object newVal);
}
