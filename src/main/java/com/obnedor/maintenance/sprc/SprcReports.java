package com.obnedor.maintenance.sprc;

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
 * The Strategic Pricing Analysis screen, used to switch among the analysis reports.
 */
public class SprcReports extends ContentPane
implements PropertyChangeListener {

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        JMenuItem[] addlFileMenus = switcher.getAdditionalFileMenuItems();
        Component[] addlMenus     = switcher.getExternalMenus();
        JMenuItem[] viewMenus     = switcher.getViewMenuItems();

        EMenu fileMenu = new EMenu("File", 'F');

        // The separator is only added when there are extra file items, so Exit never sits under an
        // empty separator.
        if (addlFileMenus.length > 0) {
            for (Component mi : addlFileMenus) {
                fileMenu.add(mi);
            }
            fileMenu.addSeparator();
        }

        fileMenu.addExitItem(this);

        EMenu reportMenu = new EMenu("Analysis", 'A');
        for (JMenuItem mi : viewMenus) {
            reportMenu.add(mi);
        }

        // File and Analysis menus come first, followed by whatever menus the selected report adds.
        Component[] menus = new Component[2 + addlMenus.length];

        menus[0] = fileMenu; menus[1] = reportMenu;
        System.arraycopy(addlMenus, 0, menus, 2, addlMenus.length);

        return menus;
    }


    /**
     * Build the screen.
     */
    public void initContent() {
    	
        // Each report panel is built before being added to the switcher; setComponentOrder runs
        // after switcher.add, because it uses each report's content pane for focus order.
        salesRepSwitcher		= new SprcReportSalesRep();
        customerSwitcher		= new SprcReportCustomer();
        branchSwitcher			= new SprcReportBranch();
        freightSwitcher 		= new SprcReportFreight();
        pricingSwitcher	 		= new SprcReportPricing();

        try {

            this.setTitle("Strategic Pricing Analysis");

            switcher = new SwitcherPanel("SETTING_LIST", this);

            switcher.add("SLSREP_REPORT", "Sales Rep/Writer",   KeyEvent.VK_S, 0, "images/agt_family.png", salesRepSwitcher); 
            switcher.add("CUST_REPORT", "Customer",   KeyEvent.VK_C, 0, "images/edit_user.png", customerSwitcher); 
            switcher.add("BRANCH_REPORT", "Branch",     KeyEvent.VK_B, 0, "images/folder_home.png", branchSwitcher); 
            switcher.add("FREIGHT_REPORT", "Freight", KeyEvent.VK_F, 0, "images/money.png", freightSwitcher); 
            switcher.add("PRICING_REPORT", "Price Override", KeyEvent.VK_P, 0, "images/money.png", pricingSwitcher);

            switcher.addPropertyChangeListener(this); // To listen for changes in the selected report.

            salesRepSwitcher.setComponentOrder();
            customerSwitcher.setComponentOrder();
            branchSwitcher.setComponentOrder();
            freightSwitcher.setComponentOrder();
            pricingSwitcher.setComponentOrder();

            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
            add(switcher, BorderLayout.CENTER);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    public String getHelpID() {
        // Help ID joins the screen ID and the help ID of the selected report, so help follows the
        // switcher selection.
        return getScreenID() + ":" + switcher.getSelectedScreenHelpId();
    }

    /**
     * Checks if it's OK to close this window.
     *
     * @return boolean true if close is allowed, false if not.
     */
    public boolean windowCloseAllowed() {
        // Closing is left to the switcher, which can block it for the reports it holds.
        return switcher.windowCloseAllowed();
    }

    /**
     * Refreshes the menus when the selected report changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Menus depend on the selected report, so they are rebuilt whenever the selection changes.
        if (evt.getPropertyName().equals("selectedIndex")) {
            fireMenuChangeEvent();
        }
    }

    /**
     * Handle actions such as a menu choice.
     */
    public void actionPerformed(ActionEvent evt) {

        String actionCommand = evt.getActionCommand();

        if (actionCommand.equals("Exit")) {
            closeWindow();
        }
    }

    /*--------------------------------------------------------------------------------------------
	   ------   Class Variables   ------------------------------------------------------------------
	   --------------------------------------------------------------------------------------------
     */

    /* The switcher is the object that can select among all the options for Reports. When 
     * a button on the switcher is pressed, the corresponding panel is displayed. 
     */
    private SwitcherPanel 	switcher;

    /* There is a separate panel for each report: sales rep, customer, branch,
     * freight and price override */

    private SprcReportSalesRep						salesRepSwitcher;
    private SprcReportCustomer						customerSwitcher;
    private SprcReportBranch						branchSwitcher;
    private SprcReportPricing						pricingSwitcher;
    private SprcReportFreight						freightSwitcher;

}
