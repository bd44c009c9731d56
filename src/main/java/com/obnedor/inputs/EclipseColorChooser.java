/*
 * Keeps one shared Swing color chooser and shows it in a dialog on request, returning the chosen
 * color and saving the chooser's recent-color swatches between runs. getInstance builds the single
 * object lazily; when the caller is on the FX UI thread, construction goes through a worker and
 * the caller waits for its result. The constructor loads saved recent colors into the chooser with
 * updateRecentColors(false), and each showDialog call saves them back with
 * updateRecentColors(true). ColorTracker holds the result: the OK button copies the chooser's
 * color into it, and the cancel listener puts back the color passed in.
 */
package com.obnedor.inputs;

import com.obnedor.client.ClientResources;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Serializable;
import java.lang.reflect.Field;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class EclipseColorChooser {
	
	private static final Logger LOGGER = Logger.getLogger(EclipseColorChooser.class);


	private static EclipseColorChooser instance;

	/**
	 * Shared by every dialog this object opens, so panels and recent swatches carry over from one
	 * call to the next.
	 */
	private JColorChooser chooserPane;
	private ColorTracker tracker;
	
	// Fallback for recent colors that cannot be restored
	private Color defaultColor = UIManager.getColor("ColorChooser.swatchesDefaultRecentColor");

    /** Prevent instantiation. */
    private EclipseColorChooser() {
        // The pane must exist before updateRecentColors, which searches the pane's components for
        // the recent-swatch panel.
        chooserPane = new JColorChooser();
        tracker = new ColorTracker(chooserPane);
        updateRecentColors(false);
    }

    /** Retrieve the color chooser singleton. */
    public static EclipseColorChooser getInstance() {
    	if(instance == null) {
    		if (EclipseThreadHelper.isThreadForFXUI()) {
				EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {
					@Override
					protected Object run() {
						synchronized(EclipseColorChooser.class) {
							// Checked again under the class lock so that two workers running at
							// once still create only one instance.
							if(instance == null) {
								instance = new EclipseColorChooser();
							}
						}
						return null;
					}
				};
				worker.runLaterWithoutUI();
				// Waits on the worker's result before instance is read below.
				worker.getResult();
			} else {
				instance = new EclipseColorChooser();
			}
    	}
    	return instance;
    }

    public Color showDialog(Component c, String title, Color initialColor, boolean modal) {
    	// Transparency selection is turned on by default.
    	return showDialog(c, title, initialColor, modal, true);
    }

    /** Show the dialog and return the selected color from the chooser. */
    public Color showDialog(Component c, String title, Color initialColor, boolean modal, boolean showTrans) {
        // Set the current color before showing the dialog!
        chooserPane.getSelectionModel().setSelectedColor(initialColor != null ? initialColor : Color.white);
        
        // Cancelling returns the color passed in, not the pane's color; with initialColor null the
        // pane shows white but cancel returns null.
        ActionListener cancelListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tracker.color = initialColor;
			}
		};
        
		// Set on every call because the panels are shared, and the previous call's setting would
		// otherwise stay.
		for (AbstractColorChooserPanel ccPanel : chooserPane.getChooserPanels()) {
			ccPanel.setColorTransparencySelectionEnabled(showTrans);
		}

        // The tracker is the OK listener; it copies the chooser's current color into
        // tracker.color.
        JDialog dialog = JColorChooser.createDialog(c, title, modal, chooserPane, tracker, cancelListener);
        // Disposes the dialog once it is hidden, so each call's dialog is released after use.
        dialog.addComponentListener(new DisposeOnClose());
        // For a modal dialog this blocks until it closes, so the save and getColor below see the
        // final choice; a non-modal one returns at once with whatever the tracker holds.
        dialog.setVisible(true);
        updateRecentColors(true);
        return tracker.getColor();
    }

	/**
	 * Reaches the private "colors" array in the recent panel's superclass by reflection. Saving
	 * joins getRGB values with commas, e.g. red and white give "-65536,-1". Loading parses each
	 * entry and puts defaultColor where an entry does not parse, so an empty saved string yields
	 * one default swatch. Any failure, including no recent panel being found, is logged and leaves
	 * the swatches as they were.
	 */
	public void updateRecentColors(boolean save) {
		Object recent = getRecentSwatchPanel(chooserPane);
		try {
			@SuppressWarnings("rawtypes")
			Class swatch = recent.getClass().getSuperclass();
			Field field = swatch.getDeclaredField("colors");
			field.setAccessible(true);
			if (save) {
				Color[] colors = (Color[]) field.get(recent);
				String colorList = "";
				int count = 0;
				for (Color c : colors) {
					count++;
					colorList += String.valueOf(c.getRGB());
					if(count < colors.length) {
						colorList += ",";
					}
				}
				ClientResources.setRecentColors(colorList);
			} else {
				String lastRecentColors = ClientResources.getRecentColors();
				if(lastRecentColors != null){
					String[] colorStrings = lastRecentColors.split(",");
					Color[] colors = new Color[colorStrings.length];
					for (int i = 0; i < colorStrings.length; i++) {
						try {
							colors[i] = new Color(Integer.parseInt(colorStrings[i]));
						} catch (Exception e) {
							colors[i] = defaultColor;
						}
					}
					field.set(recent, colors);
				}
			}
		} catch (Throwable err) {
			LOGGER.error("Error setting recent colors", err);
		}
	}

	/**
	 * Depth-first search by class name; returns the first match or null.
	 */
	private Component getRecentSwatchPanel(Container container) {
		Component retVal = null;

		for (Component component : container.getComponents()) {
			if (component.getClass().getName().equals("javax.swing.colorchooser.RecentSwatchPanel")) {
				return component;
			}
			if (component instanceof Container) {
				retVal = getRecentSwatchPanel((Container) component);

				if (retVal != null) {
					return retVal;
				}
			}
		}
		return retVal;
	}

	class ColorTracker implements ActionListener, Serializable {
		private static final long serialVersionUID = 5212943883100618951L;

		JColorChooser chooser;
		Color color;

		public ColorTracker(JColorChooser c) {
			chooser = c;
		}

		public void actionPerformed(ActionEvent e) {
			color = chooser.getColor();
		}

		public Color getColor() {
			return color;
		}
	}

	static class DisposeOnClose extends ComponentAdapter implements Serializable {
		private static final long serialVersionUID = 1L;

		public void componentHidden(ComponentEvent e) {
			Window w = (Window) e.getComponent();
			w.dispose();
		}
	}	
}
