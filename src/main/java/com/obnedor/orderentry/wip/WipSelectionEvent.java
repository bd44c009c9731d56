package com.obnedor.orderentry.wip;

import java.util.EventObject;

/**
 * Used to hold the data associated with the selection of a WIP node.
 */
public class WipSelectionEvent extends EventObject {
	/**
	 * This is null until setNode is called. The constructor sets only the source.
	 */
	protected WipNode node;
	
	public WipSelectionEvent(Object source) {
		super(source);
	}

	public WipNode getNode() {
		return node;
	}
	public void setNode(WipNode node) {
		this.node = node;
	}
}
