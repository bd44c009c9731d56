/*
 * Captures an image of a frame and marks where each help ID sits on it. The constructor takes the
 * capture, then findPos walks the content pane's component tree and stores one window-relative
 * point per ID in posMap. paint draws the image, then a yellow label with the ID in red at each
 * point.
 */
package com.obnedor.reports.export.util;

import com.obnedor.EComponent;
import com.obnedor.EclipseFrame;
import com.obnedor.ScreenCapture;
import com.obnedor.table.EclipseTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class ReportFieldIDDiscoverPanel extends JPanel {
	protected BufferedImage image;
	protected Hashtable<String, Point> posMap = new Hashtable<String, Point>();

	public ReportFieldIDDiscoverPanel(EclipseFrame f) {
		image = ScreenCapture.getInstance().captureScreen(f);
		setBackground(Color.white);
		findPos(f.getContentPane());
		// Sized to the capture so the whole image fits.
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.drawImage(image, 0, 0, null);
		g.setColor(Color.red);
		String key;
		Point p;
		int w,h;
		Enumeration<String> keys = posMap.keys(); 
		while(keys.hasMoreElements()) {
			key = keys.nextElement();
			p = posMap.get(key);
			if(p != null) {
				// The label box is the text width plus 10 pixels, with the text drawn 5 pixels in
				// from its left edge.
				w = g.getFontMetrics().stringWidth(key)+10;
				h = g.getFontMetrics().getHeight();
				g.setColor(Color.yellow);
				g.fillRect(p.x, p.y, w, h);
				g.setColor(Color.red);
				g.drawString(key, p.x+5, p.y+h/2+5);
			}
		}
	}
	
	protected void findPos(Container c) {
		Point pp;
		for(Component comp : c.getComponents()) {
			if(comp instanceof EComponent) {
				String helpID = ((EComponent)comp).getHelpID();
				
				if(comp instanceof EclipseTable) {
					EclipseTable t = (EclipseTable)comp;
					if(t.isVisible() && t.isShowing()) {
						pp = t.getLocationOnScreen();
						SwingUtilities.convertPointFromScreen(pp, SwingUtilities.getWindowAncestor(t));
						pp.x -=4;
						// one label per column, staggered downwards so they don't overlap
						for(int i=0;i<t.getColumnCount();i++) {
							TableColumn tc = t.getColumnModel().getColumn(i);
							// Keys take the form helpID~header#column, numbered from 1, so each
							// column gets its own entry.
							String id = helpID+"~"+tc.getHeaderValue()+"#"+(i+1);
							posMap.put(id, new Point(pp));
							// For example, column widths 100 and 80 put the two labels at (x-4, y)
							// and (x+96, y+15).
							pp.x +=tc.getWidth();
							pp.y += 15;
						}
					}
				}
				else if(helpID!=null && !helpID.equals("")) {
					if(comp.isVisible() && comp.isShowing()) {
						pp = comp.getLocationOnScreen();
						SwingUtilities.convertPointFromScreen(pp, SwingUtilities.getWindowAncestor(comp));
						// A later component with the same help ID replaces this point, so each ID
						// gets only one label.
						posMap.put(helpID, pp);
					}
				}
			}
			// Every container is searched, including tables and other marked components.
			if(comp instanceof Container) {
				findPos((Container)comp);
			}
		}
	}
	
	
	
}
