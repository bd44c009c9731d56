/*
 * Content pane for quick launching: an input field lists every indexed menu path, and choosing one
 * fires that item's action. showInstance creates one shared instance on first use and shows it
 * through EclipseWindowController. frameOpened clears and focuses the field, and a selection
 * closes the window before the matching menu item runs. Escape or loss of focus closes the window
 * without running anything.
 */
package com.obnedor.widgets.menus;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;

public class MenuSearchDialog extends ContentPane implements ActionListener, InputChangeListener {

	private static final long serialVersionUID = 6584034410257177921L;

	protected InputField menuSearch;
	protected MenuIndexer indexer;
	
	/**
	 * Set while showInstance is inside showDialog, so further calls return at once instead of
	 * showing a second copy.
	 */
	private static boolean showing = false;
	
	private static MenuSearchDialog instance;
	
	public MenuSearchDialog(){
		// A null pane makes the indexer read the JavaFX main menu, so the launcher lists the main
		// window's menus.
		indexer = new MenuIndexer(null);
	}

	public void initContent() {
		DataValidation val = new DataValidation(indexer.getMenuData(), indexer.getMenuData());
		val.setShowPopupAlways(true);
		
		menuSearch = new InputField("menuSearch",val,35, true);
		menuSearch.setPreferredWidth(35);
		menuSearch.addInputChangeListener(this);
		
		setLayout(new BorderLayout());
		add(menuSearch, BorderLayout.NORTH);

		setTitle("Quick Menu Launcher - Solar Main Menus");

		DefaultInputEditor editor = (DefaultInputEditor)menuSearch.getEditor();
		editor.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				closeWindow(false);
			}
		});
		editor.addKeyListener(new KeyAdapter() {
			public void keyReleased( KeyEvent e ) {
				if( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
					closeWindow(false);
				}
			}
		});
		
		addF12Action();
		
		setBackground(new Color(195,212,235));
		
		setBorder(BorderFactory.createTitledBorder("Quick Menu Launcher"));
	}
	
	/**
	 * Shows the MenuSearchDialog window as a popup window.
	 */
	public static void showInstance() {
		if( showing ) {
			return;
		}
		
		if( instance == null ) {
			instance = new MenuSearchDialog();
		}
		
		if( instance.indexer.getMenuData().equals("") ) {
			return;
		}
		
		showing = true;
		// Cleared in finally, so an exception from showDialog cannot leave showing true, which
		// would block every later call.
		try {
			EclipseWindowController.showDialog(null, instance, true);
		}
		finally {
			showing = false;
		}
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		menuSearch.setValue("");
		menuSearch.requestFocus();
	}

	public void inputValueChanged(InputChangeEvent e) {
		String menu = e.getNewID();
		
		// The new ID is a full menu path; the window closes before the action fires, and the field
		// is cleared only when the path resolves to a component.
		Component o = indexer.getComponentForMenu(menu);
		if( o != null ) {
			if( o instanceof EclipseMenuItem ) {
				closeWindow();
				((EclipseMenuItem)o).doFireAction();
			}
			else if( o instanceof EMenuItem ) {
				closeWindow();
				((EMenuItem)o).doFireAction();
			}

			menuSearch.setValue("");
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if( e.getActionCommand().equals("Close") ) {
			menuSearch.setValue("");
			closeWindow();
		}
	}
	
}
