/*
 * Borderless, non-modal window holding a MenuSearchInput for one pane's menus. showPopup places it
 * at the pane's position and focuses the field. Choosing a path hides the window and fires that
 * menu item, while Escape or loss of focus only hides it.
 */
package com.obnedor.widgets.menus;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseMenuItem;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MenuSearchPopup extends JDialog implements InputChangeListener {

	private static final long serialVersionUID = 2133796894896206430L;
	
	protected MenuSearchInput field;
	
	public MenuSearchPopup(ContentPane content){
		setUndecorated(true);
		
		field = new MenuSearchInput(content);
		field.addInputChangeListener(this);
		
		JPanel c = new JPanel();
		c.setLayout(new BorderLayout());
		c.add(field, BorderLayout.NORTH);
		
		DefaultInputEditor editor = (DefaultInputEditor)field.getEditor();
		editor.addKeyListener(new KeyAdapter() {
			public void keyReleased( KeyEvent e ) {
				if( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
					setVisible(false);
				}
			}
		});
		
		editor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				setVisible(false);
			}
		});
		
		c.setBackground(new Color(195,212,235));
		
		c.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK),
				BorderFactory.createTitledBorder("Quick Menu Launcher") ) );

		setContentPane(c);
		
		pack();
		
		setModal(false);
	}
	
	public void setVisible( boolean visible ) {
		if( !visible ) {
			// The field's suggestion list is closed first so it does not stay on screen after the
			// window hides.
			if( field.isPopupVisible() ) {
				field.hidePopup();
			}
		}
		
		super.setVisible(visible);
	}
	
	public void showPopup() {
		// Returns without showing when the menu data's text is empty; past this check the
		// indexer's pane must be non-null, because its position is read.
		if( field.getMenuIndexer().getMenuData().toString().equals("") ) {
			return;
		}
		
		ContentPane cp = field.getMenuIndexer().getContentPane();

		Point p = new Point(cp.getX(),cp.getY());
		SwingUtilities.convertPointToScreen(p, cp);
		setLocation( p );

		setVisible(true);

		field.requestFocus();
	}

	public void inputValueChanged( InputChangeEvent evt ) {
		Component comp = field.getMenuIndexer().getComponentForMenu(evt.getNewID());
		if( comp != null ) {
        	// EMenuItem is tested before EclipseMenuItem, and each branch hides the window before
        	// firing the action.
        	if( comp instanceof EMenuItem ) {
        		setVisible(false);
        		((EMenuItem)comp).doFireAction();
        	}
        	else if( comp instanceof EclipseMenuItem ) {
        		setVisible(false);
        		((EclipseMenuItem)comp).doFireAction();
        	}
		}
        
        // The window is hidden even when the value matched no component, so any selection ends the
        // popup.
        setVisible(false);
	}
	
}
