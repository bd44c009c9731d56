package com.obnedor.orderentry.wip.dao;

/**
 * One value of a work order field: the id stored, the text shown for it, and any additional
 * text that goes with it (a vendor's name, say).
 */
public class WipItem {

	private final String id;
	private final String display;
	private final String additional;

	public WipItem(String id, String display) {
		this(id, display, "");
	}

	public WipItem(String id, String display, String additional) {
		this.id = id;
		this.display = display;
		this.additional = additional;
	}

	public String getId() {
		return id;
	}

	public String getDisplay() {
		return display;
	}

	public String getAdditional() {
		return additional;
	}

	@Override
	public String toString() {
		return display;
	}
}
