/*
 * Wraps a text editor that a subclass builds in createEditor, and holds its FieldValue. It shows
 * status icons (error, info, required, required-valid) as labels floated on the window's layered
 * pane around the editor. Icon toggles add or remove labels in the icons list and call
 * displayIcons. displayIcons takes every label off the layered pane, re-adds each one and
 * positions it relative to the editor's screen origin, then revalidates the window. The editor's
 * move, resize, show and hide events, and child changes in each ancestor container, drive
 * repositioning, showing and hiding of those labels. A double-click on the info label notifies
 * registered FieldHelpListeners.
 */
package com.obnedor.sales.counter.prototype.inputs;

import com.obnedor.ImageLoader;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

public abstract class FieldComponent<T extends JTextComponent> implements MouseListener, ComponentListener, ContainerListener {
	
	/**
	 * Shared icons loaded once by the static block; every instance compares its labels' icons
	 * against these same objects to tell which status a label shows.
	 */
	public static ImageIcon ERROR_ICON = null;
	public static ImageIcon INFO_ICON = null;
	public static ImageIcon REQUIRE_ICON = null;
	public static ImageIcon REQUIRE_VALID_ICON = null;
	public static ImageIcon SEARCH_ICON = null;
	public static  ImageIcon VALIDATING_ICON = null; 
	
	static {
		ERROR_ICON = ImageLoader.getImageIcon("error.png");
		INFO_ICON = ImageLoader.getImageIcon("info.gif");
		REQUIRE_ICON = ImageLoader.getImageIcon("required.gif");
		REQUIRE_VALID_ICON = ImageLoader.getImageIcon("requiredValid.gif");
		SEARCH_ICON = ImageLoader.getImageIcon("search.png");
		VALIDATING_ICON = ImageLoader.getImageIcon("validating.gif");
	}
	
	//Data being managed
	protected FieldValue value;
	
	//UI support
	protected T 		component;
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * One label per distinct icon; a label must be in this list to be placed on, or removed from,
	 * the layered pane by displayIconsImpl and removeAllIcons.
	 */
	protected ArrayList<JLabel>	icons = new ArrayList<JLabel>();
	/**
	 * These stay -1 unless a size is given; the constructor stores them before calling
	 * createEditor, so subclasses can size the editor from them.
	 */
	protected int				characterWidth = -1;
	protected int				characterHeight = -1;
	protected Color				activeColor;
	protected Color				inActiveColor;
	protected Color				disableColor;
	
	public FieldComponent(int charWidth) {
		this(charWidth, null);
	}
	
	public FieldComponent(FieldValue value) {
		this(-1, value);
	}
	
	public FieldComponent(int charWidth, FieldValue value) {
		this(charWidth, -1, value);
	}
	
	public FieldComponent(int charWidth, int charHeight, FieldValue value) {
		this.characterWidth = charWidth;
		this.characterHeight = charHeight;
		
		if (value != null) {
			this.value = value;
		} else {
			this.value = new FieldValue();
		}
		
		// createEditor runs inside this constructor, before a subclass's own field initializers
		// and constructor body, so a subclass field assigned there must have no initializer or it
		// is overwritten afterwards.
		component = createEditor();
		// Active and disabled colors fall back to the editor's background when the UIManager key
		// is missing; inActiveColor is always the editor's initial background.
		activeColor = UIManager.getColor("InputField.highlight");
		if (activeColor == null) {
			activeColor = component.getBackground();
		}
		inActiveColor = component.getBackground();
		disableColor = UIManager.getColor("control");
		if (disableColor == null) {
			disableColor = component.getBackground();
		}
		// The editor's move, resize, show and hide events reposition or toggle the icon labels
		// through the ComponentListener methods below.
		component.addComponentListener(this);
	}
	
	//Visual management
	public boolean isRequired() {
		return findIcon(REQUIRE_ICON);
	}
	
	public boolean isRequiredAndValid() {
		return findIcon(REQUIRE_VALID_ICON);
	}
	
	/**
	 * True when any registered label shows the given icon, so the status queries test list
	 * membership instead of separate flags.
	 */
	private boolean findIcon(ImageIcon icon) {
		for (JLabel l : icons) {
			if ((l.getIcon() != null) && l.getIcon().equals(icon)) {
				return true;
			}
		}
		return false;
	}
	
	
	public boolean isError() {
		return findIcon(ERROR_ICON);
	}
	
	public void setErrorIconEnabled(boolean on) {
		if (on) {
			addIcon(ERROR_ICON);
		} else {
			removeIcon(ERROR_ICON);
		}
	}
	
	abstract protected T createEditor();
	
	public T getEditorComponent() {
		return this.component;
	}
	
	public void setInfoIconEnabled(boolean on) {
		if (on) {
			addIcon(INFO_ICON);
		} else {
			removeIcon(INFO_ICON);
		}
	}
	
	public void setRequireIconEnabled(boolean on) {
		if (on) {
			addIcon(REQUIRE_ICON);
		} else {
			removeIcon(REQUIRE_ICON);
		}
	}
	
	public void setRequireValidIconEnabled(boolean on) {
		if (on) {
			addIcon(REQUIRE_VALID_ICON);
		} else {
			removeIcon(REQUIRE_VALID_ICON);
		}
	}
	
	/**
	 * Adds at most one label per icon; repeating an icon is ignored. Only the info label gets this
	 * mouse listener, which makes double-clicking it the way help is raised.
	 */
	protected void addIcon(ImageIcon icon){
		if (findRegisteredLabelWithIcon(icon) == null) {
			JLabel l = new JLabel(icon);
			icons.add(l);
		
			if (icon.equals(INFO_ICON)) {
				l.addMouseListener(this);
			}
			displayIcons();
		}
	}
	
	protected void removeIcon(ImageIcon icon){
		JLabel l = findRegisteredLabelWithIcon(icon);
		if (l != null) {
			// Labels leave the layered pane before this one leaves the list, because
			// removeAllIcons only reaches labels still listed and would otherwise leave it on the
			// layer.
			if (component != null && (component.getRootPane() != null)) {
				removeAllIcons(component.getRootPane().getLayeredPane());
			}
			icons.remove(l);
			displayIcons();
		}
	}
	
	protected JLabel findRegisteredLabelWithIcon(ImageIcon icon) {
		for (JLabel l : icons) {
			if (l.getIcon().equals(icon)) {
				return l;
			}
		}
		return null;
	}
	
	protected void displayIcons(){
		
		
		// Placement is handed to EventThreadRunner; afterwards the enclosing window, if any, is
		// validated and repainted so the moved labels show.
		EventThreadRunner.runMethod(new AbstractThreadSafeRunner() {
			@Override public void run() {
				displayIconsImpl();
				Window w = (Window)SwingUtilities.getAncestorOfClass(Window.class, component);
				if (w != null) {
					w.validate();
					w.repaint();
				}
				
				
			}
		});
	}
	
	/**
	 * Synchronized on this instance together with displayIconsImpl, so the icons list isn't walked
	 * by both at once.
	 */
	synchronized private void removeAllIcons(JLayeredPane layer){
		for (JLabel l : icons) {
			layer.remove(l);
		}
	}
	
	/**
	 * Registers on every ancestor up to the top; removing first keeps an ancestor from holding
	 * this listener twice when this runs on each redisplay.
	 */
	private void refreshContainerListener() {
		Container parent = component.getParent();
		while (parent != null) {
			parent.removeContainerListener(this);
			parent.addContainerListener(this);
			parent = parent.getParent();
		}
	}
	
	synchronized private void displayIconsImpl(){

		// Nothing is placed until the editor is visible and inside a root pane, since the layered
		// pane comes from that root pane.
		if (component == null) return;
		if (!component.isVisible()) return;
		if (component.getRootPane() == null) return;
		
		try {
			refreshContainerListener();
			JLayeredPane layer = component.getRootPane().getLayeredPane();
			if (layer == null) return;
			
			// getLocationOnScreen throws IllegalComponentStateException when the editor isn't
			// showing; the catch below swallows it, so no labels move in that case.
			Point p = component.getLocationOnScreen();
			SwingUtilities.convertPointFromScreen(p, layer);
			// Clearing and then re-adding every label keeps each one on the popup layer exactly
			// once.
			removeAllIcons(layer);
		
			Dimension fSize = component.getSize();
			
			for (int i = 0; i < icons.size(); i++) {
				JLabel label = icons.get(i);
				layer.add(label, JLayeredPane.POPUP_LAYER);
				Dimension size = label.getPreferredSize();
		
				int x = 0;
				int y = 0;
		
				// Example: editor at (100,50) in layer coordinates, 200x20, with a 16x16 icon. The
				// error icon goes to (92,60), centered on the left edge with its top at
				// mid-height. The info icon goes to (284,52), inside the right edge and vertically
				// centered. Required and required-valid go to (84,52), just left of the field. Any
				// other icon stays at (0,0).
				if (label.getIcon().equals(ERROR_ICON)) {
					x = p.x - (size.width / 2);
					y = p.y + fSize.height - (fSize.height / 2);
				} else if (label.getIcon().equals(INFO_ICON)) {
					x = p.x + fSize.width - size.width;
					y = p.y + ((fSize.height - size.height) / 2);
				} else if (label.getIcon().equals(REQUIRE_ICON)) {
					x = p.x - (size.width);
					y = p.y + ((fSize.height - size.height) / 2);
				} else if (label.getIcon().equals(REQUIRE_VALID_ICON)) {
					x = p.x - (size.width);
					y = p.y + ((fSize.height - size.height) / 2);
				}
				
				//TODO: optimize calcs for the various icons count - displaying on top of each other
				label.setBounds(x, y, size.width, size.height);
			
			}
		} catch (IllegalComponentStateException e) {}
	}
	
	//Data managenent
	public FieldValue getValue(){
		return value;
	}
	
	public void setValue(FieldValue value) {
		this.value = value;
	}
	
	//Help support
	public synchronized void addFieldHelpListener(FieldHelpListener listener) {
	     listenerList.add(FieldHelpListener.class, listener);
	}
	 
	public synchronized void removeFieldHelpListener(FieldHelpListener listener) {
	     listenerList.remove(FieldHelpListener.class, listener);
	}
	 
	/**
	 * Builds one event with this component as source and calls each registered FieldHelpListener
	 * on the calling thread.
	 */
	protected void fireFieldHelpEvent() {
	     // Guaranteed to return a non-null array
	     FieldHelpEvent e = new FieldHelpEvent(FieldComponent.this);
	     
	     FieldHelpListener[] listeners = listenerList.getListeners(FieldHelpListener.class);
	     
	     for (FieldHelpListener l : listeners){
	     	l.fieldHelpActivated(e);
	     }
	}
	
	//Listener support
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	/**
	 * Only a double-click release that isn't a popup trigger raises help; addIcon attaches this
	 * listener only to the info label.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
			fireFieldHelpEvent();
		}
	}

	//Bean configuration
	public int getCharacterHeight() {
		return characterHeight;
	}

	public void setCharacterHeight(int characterHeight) {
		this.characterHeight = characterHeight;
	}

	public int getCharacterWidth() {
		return characterWidth;
	}

	public void setCharacterWidth(int characterWidth) {
		this.characterWidth = characterWidth;
	}

	public Color getActiveColor() {
		return activeColor;
	}
	public void setActiveColor(Color activeColor) {
		this.activeColor = activeColor;
	}
	
	public Color getDisableColor() {
		return disableColor;
	}

	public void setDisableColor(Color disableColor) {
		this.disableColor = disableColor;
	}

	public Color getInActiveColor() {
		return inActiveColor;
	}

	public void setInActiveColor(Color inActiveColor) {
		this.inActiveColor = inActiveColor;
	}
	
	/**
	 * Hiding the editor hides the labels but keeps them listed; componentShown makes them visible
	 * again without repositioning.
	 */
	public void componentHidden(ComponentEvent e) {
		for (JLabel l : icons) {
			l.setVisible(false);
		}
	}
	public void componentMoved(ComponentEvent e) {
		displayIcons();
	}
	public void componentResized(ComponentEvent e) {
		displayIcons();
	}
	
	void hideIcons(){
		for (JLabel l : icons) {
			l.setVisible(false);
		}
	}
	
	void showIcons(){
		for (JLabel l : icons) {
			l.setVisible(true);
		}	
	}
	
	public void componentShown(ComponentEvent e) {
		showIcons();
	}

	/**
	 * getComponent is the container that changed, so a child added to any ancestor JPanel makes
	 * the labels visible again.
	 */
	public void componentAdded(ContainerEvent e) {
		if (e.getComponent() instanceof JPanel) {
			showIcons();
		}
	}
	
	/**
	 * Removals reported by a JLayeredPane, such as removeAllIcons taking labels off the layer, are
	 * ignored so redisplay doesn't hide the labels; removals in any other ancestor hide them.
	 */
	public void componentRemoved(ContainerEvent e) {
		if (!(e.getComponent() instanceof JLayeredPane)) {
			hideIcons();
		} 
	}
}
