/*
 * Stacks a decoration layer over a component in one layered pane and toggles the decoration's
 * visibility on the Swing UI thread. OverlayLayout sizes both children over the same area. Index 0
 * puts the decoration in front of the component. The decoration starts hidden and transparent.
 */
package com.obnedor.inputs;

import com.obnedor.threading.EclipseThreadWorker;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.OverlayLayout;

public class EclipseLayerPane extends JLayeredPane { 

	public EclipseLayerPane(JComponent component, JComponent decorationLayer) {
		super();
		setFocusable(false);
		setOpaque(true);
		setLayout(new OverlayLayout(this));

		decorationLayer.setFocusable(false);
		decorationLayer.setOpaque(false);
		decorationLayer.setVisible(false);
		
		add(decorationLayer, 0);
		add(component, 1);
		
		this.decorationLayer = decorationLayer;
	}
	
	public EclipseLayerPane(JComponent component) {
		this(component, new SwingDecorationLayer());
	}
	
	public void showDecoration(boolean trueOrFalse) {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				decorationLayer.setVisible(trueOrFalse);
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	@Override
	public boolean isOptimizedDrawingEnabled() {
		// The children overlap, so Swing must not assume it can paint one child without painting
		// the others.
		return false;
	}
	
	private JComponent decorationLayer;
}
