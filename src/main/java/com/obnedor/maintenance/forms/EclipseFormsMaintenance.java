/*
 * Hosts a switcher of forms-maintenance setting screens inside a content pane and builds the
 * window's menus from what the switcher exposes. initContent must run before the menu, help and
 * close methods, because they all read the switcher it creates. When the switcher reports a change
 * to "selectedIndex", the pane fires a menu change so the menus can be rebuilt for the newly
 * selected screen.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.switcher.SwitcherPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

/**
 * Eclipse Forms Maintenance
 * 
 */
public class EclipseFormsMaintenance extends ContentPane 
								implements PropertyChangeListener {

	private SwitcherPanel switcher;
	protected EclipseFormsTypesTable formTable;
	private EclipseFormsSetup setup;
	private EclipseFormsPDFArchivingSetup pdfSetup;

	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * File and View always come first and the switcher's own menus follow. For example, three
	 * extra menus give an array of five, with the extra menus at indexes 2 to 4.
	 */
	public Component[] getExternalMenus() {
		JMenuItem[] addlFileMenus = switcher.getAdditionalFileMenuItems ();
		Component[] addlMenus = switcher.getExternalMenus ();
		JMenuItem[] viewMenus = switcher.getViewMenuItems ();
		Component[] menus;
		
		EMenu fileMenu = new EMenu ("File", 'F');
		// The separator is added only when there are extra File items, so Exit is never preceded
		// by an empty separator.
		if (addlFileMenus.length > 0) {
			for (Component mi : addlFileMenus)
				fileMenu.add (mi);
			fileMenu.addSeparator ();
		}
		fileMenu.addExitItem (this);

		EMenu viewMenu = new EMenu ("View", 'V');
		for (JMenuItem mi : viewMenus)
			viewMenu.add (mi);

		// The array's runtime type is EMenu, so every component copied in from the switcher must
		// be an EMenu, or System.arraycopy throws ArrayStoreException.
		menus = new EMenu[2 + addlMenus.length];
		menus[0] = fileMenu;
		menus[1] = viewMenu;
		System.arraycopy (addlMenus, 0, menus, 2, addlMenus.length);

		return menus;
	}
	
	public void initContent() {
		try {
			this.setTitle("Eclipse Forms Maintenance");
			
			switcher = new SwitcherPanel("SETTING_LIST", this);
			setup = new EclipseFormsSetup();
			pdfSetup = new EclipseFormsPDFArchivingSetup();
			switcher.add("DEFAULT_SETTINGS", "Default Settings", 
							KeyEvent.VK_D, 0,
							"images/agt_Utilities.png", setup);
			switcher.add("EMAIL_SETTINGS", "Email Settings", 
					KeyEvent.VK_E, 0,
					"images/email_settings.png",
					new EclipseFormsEmailSettings());
			
			switcher.add("DEFAULT_FORM_TYPES", "Form Types", 
							KeyEvent.VK_F, 0,
							"images/kword.png",
							new EclipseFormsTypesSetup());
			switcher.add("PDF_SETTINGS", "PDF", 
					KeyEvent.VK_P, 0, "images/pdf.png",
					pdfSetup);
			switcher.add("VIEW_MAINT", "View Settings", 
							KeyEvent.VK_V, 0,
							"images/form_maint.png",
							new EclipseFormsViewMaintenance());
			switcher.add("CUSTOM_SETUP", "Custom Setup", 
					KeyEvent.VK_U, 0,
					"images/kedit.png",
					new EclipseFormsBranchMaintenance());
			switcher.add("CONTROL_SETTINGS", "Control Files",
					KeyEvent.VK_C, 0,
					"images/cog_small.png",
					new EclipseFormsControlMaintenance());
			
			// Registered after all screens are added, so propertyChange can refresh the menus
			// whenever the selected screen changes.
			switcher.addPropertyChangeListener(this);
			
			this.setLayout(new BorderLayout());
			this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
			this.add(switcher, BorderLayout.CENTER);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public String getHelpID() {
		// Joins this pane's screen ID and the selected screen's help ID with a colon, so the help
		// target follows the current screen.
		return (getScreenID() + ":" + switcher.getSelectedScreenHelpId());
	}
	
	/**
	 * Override of ContentPane's method.
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed() {
		// Whether the window may close is decided entirely by the switcher.
		return this.switcher.windowCloseAllowed();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals ("selectedIndex"))
			this.fireMenuChangeEvent();
	}
	
	/**
	 * Process menu events.
	 */
	public void actionPerformed (ActionEvent evt) {
		String cmd = evt.getActionCommand ();
		
		// Only the "Exit" command is handled, and any other command is ignored.
		if (cmd.equals ("Exit"))
			this.closeWindow();
	}	
}
