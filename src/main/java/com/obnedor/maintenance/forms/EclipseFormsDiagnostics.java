/*
 * Builds a diagnostics pane with a notice at the top that users must log in again and a
 * SwitcherPanel of setting tabs in the center. The forms_enabled flag decides whether a System
 * Control tab is added, which moves the error analyzer tab from index 3 to 4. The pane listens for
 * the switcher's selectedIndex changes to show or hide the notice and to signal a menu change.
 * initContent must run before flipToErrorView, getExternalMenus, getHelpID or windowCloseAllowed,
 * because they all use the switcher it creates.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.Tools;
import com.obnedor.queues.EclipseFormsErrorAnalyzerQueue;
import com.obnedor.switcher.SwitcherPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Content pane with switchable tabs for branch, user, optional system control, XML capture and error analysis,
 * plus a login-again notice.
 */
public class EclipseFormsDiagnostics extends ContentPane implements PropertyChangeListener {
	private JLabel relogWarning;
    private SwitcherPanel switcher;
    /**
     * Read from the USE.ECLIPSE.FORMS control record when the pane is constructed, before
     * initContent runs, and passed on to the branch and user tabs.
     */
    private boolean forms_enabled = Tools.readControlRecord("USE.ECLIPSE.FORMS").toBoolean();
    private EclipseFormsErrorAnalyzerQueue errorQueue;
    
	@Override
	public void initContent() {
		relogWarning = new JLabel("<html><i><font color=\"blue\">Note: Users will have to log in again in order for changes made on this screen to take effect.</font></i></html>");
		relogWarning.setHorizontalAlignment(SwingConstants.CENTER);
		relogWarning.setHorizontalTextPosition(SwingConstants.CENTER);
		
		try {
			setTitle("Eclipse Forms Diagnostics");
			
	        switcher = new SwitcherPanel("SETTING_LIST",this);
	        
	        // Branch is tab 0 and User is tab 1; propertyChange shows the login notice only for
	        // these two indexes.
	        switcher.add("BRANCH_SPECIFIC","Branch Control",KeyEvent.VK_B,0,"images/folder_home.png",new EclipseFormsBranchControl(this, forms_enabled));
			switcher.add("USER_SPECIFIC","User Control",KeyEvent.VK_U,0,"images/edit_user.png",new EclipseFormsUserControl(this, forms_enabled));
			// Added only when forms are disabled, so it becomes index 2 and pushes the following
			// tabs back by one.
			if (!forms_enabled)
				switcher.add("SYSTEM_SETTINGS","System Control",KeyEvent.VK_Y,0,"images/cog_small.png",new EclipseFormsSystemControl(this));
			switcher.add("XML_CAPTURE","Capture XML",KeyEvent.VK_C,0,"images/48x48/applications-other-3.png",new EclipseFormsXMLCapture());
			switcher.addPropertyChangeListener(this);
			
			// Added last, so its index depends on whether the System Control tab was added.
			errorQueue = new EclipseFormsErrorAnalyzerQueue();
			switcher.add("ERROR_QUEUE","Error Analyzer",KeyEvent.VK_E,0,"images/48x48/applications-other-3.png",errorQueue);
			
			setLayout(new BorderLayout());
	        setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
	        add(relogWarning, BorderLayout.NORTH);
	        add(switcher,BorderLayout.CENTER);
			
		} catch (Throwable t) {
			// Any failure during setup is only printed, so switcher or errorQueue may be left null
			// for the methods below.
			t.printStackTrace();
		} 
	}
	public boolean hasExternalMenus () {
 		return true;
 	}
	
	/**
	 * The error tab is at index 3 when forms are enabled and at index 4 when System Control is added.
	 */
	public void flipToErrorView(Date startDate, Date endDate, String docType) {
		errorQueue.setSelectionValues(startDate, endDate, docType);
		// With forms enabled the tabs are Branch, User, Capture XML, Error Analyzer, giving index
		// 3; the added System Control tab makes it 4.
		switcher.getSelector().setSelectedIndex(forms_enabled ? 3 : 4);
	}
	
	public Component[] getExternalMenus () {
		JMenuItem[] addlFileMenus = switcher.getAdditionalFileMenuItems();
		Component[] addlMenus = switcher.getExternalMenus();
		JMenuItem[] viewMenus = switcher.getViewMenuItems();
		
        EMenu fileMenu = new EMenu("File",'F');
        
        // The separator is added only when there are extra file items, so Exit never sits under an
        // empty separator.
        if( addlFileMenus.length > 0 ) {
            for(Component mi: addlFileMenus) fileMenu.add(mi);
            fileMenu.addSeparator();
        }
        
        fileMenu.addExitItem(this);
		
		EMenu viewMenu = new EMenu("View",'V');
        for(JMenuItem mi: viewMenus) viewMenu.add(mi);

		
        // For example, with 3 menus from the switcher the array holds 5: File, View, then those 3
        // copied in order from index 2.
        Component menus[] = new EMenu[2 + addlMenus.length];
        menus[0] = fileMenu;
        menus[1] = viewMenu;
        
        System.arraycopy(addlMenus,0,menus,2,addlMenus.length);
        
        return menus;
		
	}
	public String getHelpID() {
		// The help ID combines this screen's ID with the selected tab's help ID, so it changes as
		// tabs are switched.
		return getScreenID()+":"+switcher.getSelectedScreenHelpId();
	}
	
	public boolean windowCloseAllowed() {
		return switcher.windowCloseAllowed();
	}
	
	 public void propertyChange(PropertyChangeEvent evt) {
		 if (evt.getPropertyName().equals("selectedIndex")) {
			 // Index 2 and higher hides the notice: System Control (when present), Capture XML and
			 // Error Analyzer.
			 if((Integer)evt.getNewValue() > 1)
				 relogWarning.setVisible(false);
			 else
				 relogWarning.setVisible(true);
			 
			 // Fired on every tab change so listeners can rebuild the menus from getExternalMenus.
			 fireMenuChangeEvent();
		 }
	 }
	 
	 public void actionPerformed(ActionEvent evt) {
	        String cmd = evt.getActionCommand();
	        // Only the Exit command is acted on; every other command is ignored.
	        if( cmd.equals("Exit") ) {
	            closeWindow();
	        }
	    }
}
