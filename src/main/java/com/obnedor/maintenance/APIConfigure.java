/*
 * Builds a window that hosts several API-integration settings screens inside one SwitcherPanel and
 * rebuilds the window's menu bar from whichever screen is active. initContent creates the
 * switcher, adds the screens, and registers this pane as a property listener. When the switcher's
 * selectedIndex changes, propertyChange fires a menu change, and getExternalMenus then merges the
 * switcher's File, View and extra menus around a fixed File/View pair. Close, help and Exit
 * handling are delegated to or routed through the switcher, so every method except
 * hasExternalMenus needs initContent to have run first.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.maintenance.ecm.ECMConfigure;
import com.obnedor.maintenance.quickship.QuickShipConfigure;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

public class APIConfigure extends ContentPane implements PropertyChangeListener
{
  /**
   * Created in initContent; every other method that reads it assumes that call has already
   * happened.
   */
  private SwitcherPanel		switcher;

  public boolean hasExternalMenus()
  {
    return true;
  }
  
  
  public Component[] getExternalMenus()
  {
    JMenuItem[]		addlFileMenus;

    JMenuItem[]		viewMenus;
    Component[]		addlMenus;
    Component[]		menus;
    EMenu			fileMenu;
    EMenu			viewMenu;
  
    // All three arrays come from the currently selected screen, so the result changes whenever the
    // selection changes.
    addlFileMenus = switcher.getAdditionalFileMenuItems();
    addlMenus = switcher.getExternalMenus();
    viewMenus = switcher.getViewMenuItems();

    fileMenu = new EMenu("File", 'F');
    // The separator goes in only when there are extra items, so the Exit item is never preceded by
    // a lone separator.
    if (addlFileMenus.length > 0)
    {
      for (Component mi : addlFileMenus)
      {
        fileMenu.add(mi);
      }
      fileMenu.addSeparator();
    }
    fileMenu.addExitItem(this);
  
    viewMenu = new EMenu("View", 'V');
    for (JMenuItem mi : viewMenus)
    {
      viewMenu.add(mi);
    }
    
    // File and View always take slots 0 and 1, and the switcher's own menus follow. For example,
    // three extra menus give an array of 5 with the extras at indexes 2 to 4.
    menus = new EMenu[2 + addlMenus.length];
    menus[0] = fileMenu;
    menus[1] = viewMenu;
    System.arraycopy(addlMenus, 0, menus, 2, addlMenus.length);

    return menus;
  }


  public void initContent()
  {
    try
    {
      setTitle("API Configurations");

      // Screens appear in the order they are added below. Each screen receives this pane as its
      // parent.
      switcher = new SwitcherPanel("SETTING_LIST", this);
    
      /* Add screens based on add-on product status */
      if (AddOnProducts.isAddOnEnabled(97))
      {
        switcher.add("ECC_SETTINGS", "Epicor Commerce Connect", KeyEvent.VK_E, 0, 
                     EclipseIcon.WEBSITE, new ECCConfigure(this));    
      }
      if (AddOnProducts.isAddOnEnabled(86))
      {
        switcher.add("ELEMENT_SETTINGS", "Element Credit Card", KeyEvent.VK_L, 0, 
                     EclipseIcon.ELEMENT, new ElementConfigure(this));
      }
      if (AddOnProducts.isAddOnEnabled(93))
      {
        switcher.add("AVALARA_SETTINGS", "Avalara Tax Service", KeyEvent.VK_A, 0,
                     EclipseIcon.AVALARA, new AvalaraConfigure(this));
      }
      if (AddOnProducts.isAddOnEnabled(105))
      {
        switcher.add("PARCEL_PENDING_SETTINGS", "Parcel Pending Service", KeyEvent.VK_P, 0,
                     EclipseIcon.PARCEL_PENDING, new ParcelPendingConfigure(this));
      }
      if (AddOnProducts.isAddOnEnabled(107))
      {
        switcher.add("PROKEEP_SETTINGS", "Prokeep Service", KeyEvent.VK_R, 0,
                     EclipseIcon.ECLIPSE_MESSAGE, new ProkeepConfigure(this));
      }
      if (AddOnProducts.isAddOnEnabled(108))
      {
        switcher.add("EPA_SETTINGS", "Epicor Payment Application", KeyEvent.VK_X, 0,
                     EclipseIcon.EPA, new EPAConfigure(this));
      }
      
      // These screens are always present, whatever the add-on status.
      switcher.add("B2B_SETTINGS", "B2B Settings", KeyEvent.VK_B, 0, 
                   EclipseIcon.SHARING, new B2BConfigure(this));
      
      switcher.add("MAP_SETTINGS", "Map Settings", KeyEvent.VK_M, 0,
                   EclipseIcon.MAP_ALT, new APIMaps(this));
      
      switcher.add("API_SETTINGS", "Eclipse API Settings", KeyEvent.VK_G, 0, 
                   EclipseIcon.SETTINGS, new APIGeneralConfigure(this));

      switcher.add("AS_SETTINGS", "Epicor Automation Studio", KeyEvent.VK_I, 0, 
                   EclipseIcon.WIZARD, new AutomationStudioConfigure(this));

      switcher.add("NETWORKCALLS_SETTINGS", "Network Call Log Settings", KeyEvent.VK_N, 0, 
                   EclipseIcon.NETWORK_WIRED, new NetworkCallsConfigure(this));
      
      switcher.add("ROCKWELL_SETTINGS", "Rockwell Service", KeyEvent.VK_W, 0, 
                   EclipseIcon.ROCKWELL, new RockwellConfigure(this));
      
      if (AddOnProducts.isAddOnEnabled(116))
      {
        switcher.add("QUICKSHIP_CONNECTION_SETTINGS", "QuickShip Settings", KeyEvent.VK_Q, 0,
                     EclipseIcon.SHIPMENT, new QuickShipConfigure(this));
      }
      if (AddOnProducts.isAddOnEnabled(119))
      {
        switcher.add("ECM_CONNECTION_SETTINGS", "ECM Settings", KeyEvent.VK_C, 0,
                     EclipseIcon.FILES, new ECMConfigure(this));
      }
      if (AddOnProducts.isAddOnEnabled(118))
      {
        switcher.add("KYKLO_SETTINGS", "Kyklo Service", KeyEvent.VK_K, 0,
                     EclipseIcon.KYKLO, new KykloConfigure(this));
      }
      
      // The listener is attached before index 0 is selected below. After that, each selection
      // change can refresh the menus through propertyChange.
      switcher.addPropertyChangeListener(this);

      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
      // Selecting index 0 needs at least one screen, and the unconditional screens above guarantee
      // that.
      add(switcher, BorderLayout.CENTER);
  
      switcher.getSelector().setSelectedIndex(0);
    }
    catch (Throwable t)
    { t.printStackTrace(); }
  }


  /**
   * Joins the window's screen id and the selected screen's help id with a colon, so help follows
   * the active screen.
   */
  public String getHelpID()
  { return getScreenID() + ":" + switcher.getSelectedScreenHelpId(); }  

  
  /**
   * The selected screen decides, which lets it block closing while it has unsaved edits.
   */
  public boolean windowCloseAllowed()
  { return switcher.windowCloseAllowed(); }


  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Only selection changes matter here; other property events from the switcher are ignored.
    if (evt.getPropertyName().equals("selectedIndex"))
      fireMenuChangeEvent();
  }
  
  public void actionPerformed(ActionEvent evt)
  {
    String		cmd;
    
    cmd = evt.getActionCommand();
    // Only the Exit command is handled; any other command reaching this pane does nothing.
    if (cmd.equals("Exit"))
      closeWindow(); 
  }

}
