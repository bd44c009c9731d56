/*
 * Hosts a switcher with three printer maintenance switches: printer settings, form-to-tray mapping
 * and printer locations. All three get one EclipseFormsPrinterSettings instance, so they work on
 * the same printer. initContent builds the switcher, and getExternalMenus then assembles the
 * frame's File and View menus from what the switcher reports, plus Maintenance Log and Exit. A
 * change of the switcher's selection fires a menu change event, close requests are passed to the
 * switcher, and the printer named at construction is loaded only when the frame opens.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.switcher.SwitcherPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

//=====================================================================================
public class EclipseFormsPrinterMaintenance extends ContentPane 
    implements PropertyChangeListener
{
	
    /**
     * Printer to load on open; an empty name, as from the no-argument constructor, loads nothing.
     */
    private String printerName;
    private String printerPath;
    private SwitcherPanel switcher;
    protected static final String FILE_NAME = "PRINT.PORT";
    
    EclipseFormsPrinterSettings printerSettings;
    
    public EclipseFormsPrinterMaintenance()
    {
    	this("", "");
    }
    
    public EclipseFormsPrinterMaintenance(String printerName)
    {
    	this(printerName, "");
    }
    
    public EclipseFormsPrinterMaintenance(String printerName, String printerPath)
    {
        super();
        this.printerName = printerName;
        this.printerPath = printerPath;
    } 
    
    @Override public boolean hasExternalMenus() {
        return true;
    }
   
    @Override public Component[] getExternalMenus() 
    {
    	// Relies on initContent having run, since switcher and printerSettings are set there.
    	JMenuItem[] addlFileMenus = switcher.getAdditionalFileMenuItems();
    	Component[] addlMenus = switcher.getExternalMenus();
    	JMenuItem[] viewMenus = switcher.getViewMenuItems();   
           
    	EMenu fileMenu = new EMenu("File", 'F');
		// The separator follows switch-supplied items only, so with none the menu starts at
		// Maintenance Log.
		if (addlFileMenus.length > 0) {
		   	for (Component mi: addlFileMenus) {
			    fileMenu.add(mi);
			}
		    fileMenu.addSeparator();
		}
			
		EMenuItem logMenuItem = new EMenuItem("Maintenance Log");
		logMenuItem.setMnemonic('L');
		logMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK, false));
		logMenuItem.addActionListener(this);
		fileMenu.add(logMenuItem);
		// Hands the new item to printerSettings; each rebuild of the menus replaces the one stored
		// there.
		printerSettings.logMenuItem = logMenuItem;
		
		fileMenu.addExitItem(this);
		       
        EMenu viewMenu = new EMenu("View", 'V');
        for (JMenuItem mi: viewMenus) viewMenu.add(mi);
               
        EMenu[] menus = new EMenu[2+addlMenus.length];
        menus[0] = fileMenu;
        menus[1] = viewMenu;
        // Each switcher menu must be an EMenu, or copying it into this EMenu array throws
        // ArrayStoreException; e.g. one extra menu gives an array of 3.
        System.arraycopy(addlMenus, 0, menus, 2, addlMenus.length);
        return menus;
    }
   
    @Override public void initContent() {
        try {
        	setTitle("Eclipse Forms Printer Maintenance");
            
            switcher = new SwitcherPanel("SETTING_LIST", this);
            
            // Add printer settings switch to switcher
            printerSettings = new EclipseFormsPrinterSettings();
            switcher.add("PRINTER_SETTINGS", "Printer Settings", KeyEvent.VK_D, 
			    0, "images/printer_settings_32.png", printerSettings);
            
            // Add forms to trays  switch to switcher
            switcher.add("FORM_TRAYS", "Map Form to Tray", KeyEvent.VK_F, 
			    0, "images/map_forms.png", 
			    new EclipseFormsMapFormToTray(printerSettings));
                       
            // Add printer locations switch to switcher
            switcher.add("PRINTER_LOCATIONS", "Printer Locations", KeyEvent.VK_V, 
            	0, "images/printer_locations_32.png", 
                new EclipseFormsPrinterLocations(printerSettings));
                        
            switcher.addPropertyChangeListener(this);
            
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
            add(switcher,BorderLayout.CENTER);
	    } 
        catch(Throwable t) {
	        // A failure is printed and not rethrown; any field set after the failing step stays
	        // null.
	        t.printStackTrace();
	    }
    }
   
    @Override public String getHelpID() {
        // Joins the screen ID and the selected switch's help ID with a colon.
        return getScreenID() + ":" + switcher.getSelectedScreenHelpId();
    }
    
    @Override
    public boolean windowCloseAllowed()
    {
        return switcher.windowCloseAllowed();
    }
    
    //=============================================================================================
    @Override public void propertyChange(PropertyChangeEvent evt) 
    {
        // Only selectedIndex changes matter, because the File and View menu contents come from the
        // switcher.
        if (evt.getPropertyName().equals("selectedIndex"))
            fireMenuChangeEvent();
    }
   
    @Override public void actionPerformed(ActionEvent evt) 
    {
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Maintenance Log")) {
        	// The log is keyed by the loaded printer's ID in PRINT.PORT and shown modally; with no
        	// ID an error message is shown instead.
        	if(!printerSettings.getPrinterID().isEmpty())
        	{
        		MaintenanceLog maintLog = new MaintenanceLog(FILE_NAME, printerSettings.getPrinterID(), this.title);
                EclipseWindowController.showDialog(this, maintLog, true);
        	}
        	else
        	{
	            String msg = "Specify a printer in order to view the log.";
	            EclipseOptionPane.showErrorMessage("maintLogErr", this, msg);;
        	}
        }
    }
    
    @Override public void frameOpened(EclipseFrameEvent evt){
    	// Loading waits until the frame opens, after initContent has created printerSettings.
    	if(!printerName.equals(""))
    		printerSettings.loadPrinter(printerName, printerPath);
	}
    
    //=============================================================================================
	public boolean printerChanged() {
		 return printerSettings.printerUpdated();
	}
	
	//=============================================================================================
    public String getPrinterName(){
    	return printerName;
    }
    
    //=============================================================================================
	public String getPrinterPath() {
		return printerPath;
	}
    
    //=======================================================================
	private static final long serialVersionUID=1L;
}
