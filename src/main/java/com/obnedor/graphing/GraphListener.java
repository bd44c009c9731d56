package com.obnedor.graphing;

import java.util.EventListener;

/**
 * An interface for those interested in receiving graph events. A graph event
 * occurs when the mouse is clicked on an element within the graph. Graph
 * listeners can be associated with graph containers.
 *
 * @see GraphEvent
 * @see GraphContainer
 *
 */
public interface GraphListener extends EventListener
{
	/**
	 * Called by the GraphContainer with a GraphEvent if a mouse click occurs
	 * on an element within the graph.
	 *
	 * @param e the GraphEvent associated with the click.
	 */
	public abstract void mouseClicked(GraphEvent e);

} // end interface GraphListener
