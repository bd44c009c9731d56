package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Customer list with a row of mode tabs above the table. F10 and left clicks change the tab and
 * fire a CUSTOMER_MODE property change.
 */
public class CustomerListDialog extends MenuTableDialog
implements MouseListener
{
    /** Property to be used to retrieve the customer mode. Take care not to
     * confuse this with MainCustomerWindow.PRIMARY, PROSPECT, etc.
     */
    public static final String CUSTOMER_MODE = "cus-mode";
    /**
     * These are tab indexes, so they only match the tab order used in the "S" mode.
     */
    public static final int PRIMARY          = 0;
    public static final int PROSPECT         = 1;
    public static final int INACTIVE         = 2;

    private JTabbedPane    tabs;
    
    public CustomerListDialog(ContentPane       owner,
                              String            title,
                              EDynArray         table_heading,
                              EDynArray         display_list,
                              EDynArray         id_list,
                              int               initial_cus_mode,
                              boolean           show_tabs,
                              String			order_mode)
    {
        super(owner, title, table_heading, display_list, id_list);
        tabs = new JTabbedPane();
        int sv_height = 0;
        
        // Any order_mode other than "S" or "P" keeps whatever titles an earlier dialog left in the
        // static tab_titles, which would be null if none was built before.
        if(order_mode.equals("S"))
        {
        	tab_titles = new String[] 
        	                         {
				                        "Customer Primary Index (Active)",
				                        "Prospect Index",
                                        "Customer Primary Index (Inactive)"
				                       };
        }
        else if (order_mode.equals("P"))
        {
        	tab_titles = new String[] 
        	                        {
        	                        	"Vendor Primary Index (Active)",
        	                        	"Vendor Primary Index (Inactive)"
				                   };
        }
        // When the control record turns this off, the last title is dropped, and that is always
        // the inactive tab.
        boolean displayInactive = Tools.uniBoolean(Tools.readControlRecord("FILTER.ACTIVE.ENT"));
        if ( ! displayInactive )
        {
        	tab_titles = Arrays.copyOf(tab_titles, tab_titles.length - 1);
        }
        // Set the tab dimensions to something reasonable.
        for (int i = 0, ct = tab_titles.length; i < ct; i++)
        {
            JPanel p = new JPanel();
            // Zero-size panels keep the tabs down to a strip of labels, since the table is laid
            // out separately.
            p.setPreferredSize(new Dimension(0,0));
            p.setMinimumSize(new Dimension(0,0));
            p.setMaximumSize(new Dimension(0,0));
            tabs.addTab(tab_titles[i], p);
            if(i == 0)
            {
                // Remember the initial tab height
                sv_height = tabs.getPreferredSize().height;
            }
        }
        // Keep the preferred width, but use the height of the first tab row.
        Dimension d = tabs.getPreferredSize();
        d.height = sv_height;
        tabs.setPreferredSize(d);

        tabs.addMouseListener(this);
        tabs.setRequestFocusEnabled(false);

        AbstractAction action = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Cycle to the next tab
                int old_index = selected_tab;
                // The modulo wraps from the last tab back to 0. For example, with 3 tabs, 2 goes
                // to 0.
                selected_tab = (old_index + 1) % tabs.getTabCount();
                tabs.setSelectedIndex(selected_tab);
                firePropertyChange(CUSTOMER_MODE, old_index, selected_tab);
            } 
        };

        ActionMap am = this.getActionMap();
        am.put("f10-action", action);
        
        // Whatever layout the base dialog built is removed, so the tabs can sit above the table's
        // scroll pane.
        removeAll();
        setLayout(new BorderLayout());
        
        // This replaces the size computed above with a fixed 600 by 50.
        tabs.setPreferredSize(new Dimension(600,50));
        tabs.setMinimumSize(new Dimension(600,50));
        
        add(tabs, BorderLayout.NORTH);
        add(scroll_pane,BorderLayout.CENTER);
        setShowTabs(show_tabs);
        // Called last so the tabs exist when the index is checked against the tab count.
        setCustomerMode(initial_cus_mode);
    }
    
    /** Show or hide the tabbed pane */
    public void setShowTabs(boolean show)
    {
        tabs.setVisible(show);
        
        InputMap imap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (show)
        {
            // The key is bound only while the tabs are visible, so F10 cannot change the mode of a
            // hidden tab row.
            imap.put(F10, "f10-action");
        }
        else
        {
            imap.remove(F10);
        }

        // pack() is called again because hiding or showing the tabs changes the dialog height.
        pack();
    }

    
    public void showDialog()
    {
        super.showDialog();
    }
        
    public void mousePressed(MouseEvent e)
    {
        // The pane has already switched tabs by the time of the press, so a difference from
        // selected_tab means the user clicked a new tab.
        if (SwingUtilities.isLeftMouseButton(e))
        {
            int old_index = selected_tab;
            int new_index = tabs.getSelectedIndex();
            if(new_index != old_index)
            {
                selected_tab = new_index;
                firePropertyChange(CUSTOMER_MODE, old_index, new_index);
            }
        }
    }

    public void mouseExited(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {}
    
    /** Set the customer mode. Take care not to actually submit a MainCustomerWindow.PRIMARY,
     * PROSPECT, etc. value to this function.
     * @param mode One of the values CustomerListDialog.PRIMARY, PROSPECT, INACTIVE
     */
    public void setCustomerMode(int mode)
    {
        // An out-of-range mode is ignored, for example INACTIVE when the inactive tab was dropped.
        // Negative values are not checked.
        if(mode < tabs.getTabCount())
        {
            tabs.setSelectedIndex(mode);
            selected_tab = mode;
        }           
    }
    
    /** Return the current customer mode, which will be a value of either
     * CustomerListDialog.PRIMARY, PROSPECT, or INACTIVE
     */
    public int getCustomerMode()
    {
        return selected_tab;
    }
    
    /** Keep track of the tab that is currently selected.
     * This selected tab is also the one that will be shown
     * when the dialog is next displayed. 
     */
    private int selected_tab = PRIMARY;
    
    /**
     * This is static, so each new dialog replaces it for all instances.
     */
    private static String[] tab_titles;
    
    private final static KeyStroke F10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);

}
