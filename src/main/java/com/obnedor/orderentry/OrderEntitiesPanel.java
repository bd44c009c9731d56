/*
 * Shows an order's bill-to and ship-to addresses side by side, in both an expanded and a collapsed
 * form, and switches between them through VerticalMinizablePanel. Each setter or clear updates the
 * expanded and the collapsed panel together so both stay in step whichever is visible. Only the
 * ship-to panels take user input. A double left click sends "Change Entity" to the owning
 * OrderEntry, a right click offers the same command in a popup, and the panels' own "Change
 * Ship-To" actions go to the order. Input is ignored when the order has no ledger or the ledger is
 * view-only.
 */
package com.obnedor.orderentry;

import com.obnedor.EComponent;
import com.obnedor.EPopupMenu;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OrderEntitiesPanel extends VerticalMinizablePanel 
{
    private static final long serialVersionUID = 1L;
    private EntityAddressPanel btPanel;
    private EntityAddressPanel stPanel;
    private CollapsedEntityAddressPanel  collapsedBtPanel;
    private CollapsedEntityAddressPanel  collapsedStPanel;
    private OrderEntry order;
        
    /**
     * panelState "COLLAPSE" starts the panel collapsed; any other value leaves it expanded.
     */
    public OrderEntitiesPanel(OrderEntry orderIn, String panelState)
    {
        super();
        
        order = orderIn;
        btPanel = new EntityAddressPanel("Bill To");
        stPanel = new EntityAddressPanel("Ship To");
        
        JPanel expandPanel = getExpandedPanel();
        expandPanel.setLayout(new GridLayout(1, 2, 5, 5));
        expandPanel.setBorder(BorderFactory.createEtchedBorder());
        expandPanel.setRequestFocusEnabled(false);
        expandPanel.add(btPanel);
        expandPanel.add(stPanel);
        
        collapsedBtPanel = new CollapsedEntityAddressPanel("Bill To");
        collapsedStPanel = new CollapsedEntityAddressPanel("Ship To");              
        
        JPanel collapsPanel = getCollapsedPanel();
        collapsPanel.setLayout(new GridLayout(1, 2, 5, 5));
        collapsPanel.setBorder(BorderFactory.createEtchedBorder());
        collapsPanel.setRequestFocusEnabled(false);
        collapsPanel.add(collapsedBtPanel);
        collapsPanel.add(collapsedStPanel);
        
        // One adapter is shared by the expanded and collapsed ship-to panels, so both react the
        // same way.
        MouseAdapter mouseAdapter = new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    Ledger ledger = order.getLedger();
                    if (ledger != null && !ledger.isViewOnly() &&
                            SwingUtilities.isLeftMouseButton(e) && 
                            e.getClickCount() == 2)
                    {
                        // Change the entity only if the focused component lets focus go
                        Component comp = 
                                KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    
                        // A result of 0 from canReleaseFocus is taken as permission to leave the
                        // focused field. Components that are not EComponents never block the
                        // change.
                        if ( comp == null || 
                                !(comp instanceof EComponent) || 
                                  ((EComponent)comp).canReleaseFocus(null,
                                                                     false,
                                                                     false) == 0)
                        {                        
                            order.fireActionEvent("Change Entity");
                        }           
                    }
                }
                
                public void mouseReleased(MouseEvent e)
                {
                    Ledger ledger = order.getLedger();
                    if (ledger != null && !ledger.isViewOnly() &&
                            SwingUtilities.isRightMouseButton(e))
                    {
                        EPopupMenu popup = new EPopupMenu();
                  
                        JMenuItem item = new JMenuItem("Change Entity");
                        item.addActionListener(order);
                        popup.add(item);
                              
                        // The popup appears over whichever ship-to panel matches the current
                        // collapsed state, at the click's coordinates.
                        if (isCollapsed())
                        {
                            popup.show(collapsedStPanel,e.getX(),e.getY());
                        }
                        else
                        {                          
                            popup.show(stPanel,e.getX(),e.getY());
                        }
                    }
                }
            };
        stPanel.addMouseListener(mouseAdapter);
        collapsedStPanel.addMouseListener(mouseAdapter);
        // The ship-to panels' own action is registered under "Change Ship-To" and sent to the
        // order; the bill-to panels get no listeners.
        stPanel.addActionListener("Change Ship-To", order);
        collapsedStPanel.addActionListener("Change Ship-To", order);
        
        if (panelState.equals("COLLAPSE"))
        {
           setCollapsed(true);
        }        
        
        // Called after the collapsed state is set, so the components match the starting state.
        resetComponents();
    }
    
    public void clearBT()
    {
        btPanel.clear();
        collapsedBtPanel.clear();
    }
    
    public void clearST()
    {
        stPanel.clear();
        collapsedStPanel.clear();
    }
    
    /**
     * Reads the customer from the expanded ship-to panel; setSTAddress keeps it in step with the
     * collapsed one.
     */
    public Entity getSTCus()
    {
        return stPanel.getCus();
    }
    
    /**
     * Bill-to takes both cus and cuss, while ship-to takes only one entity.
     */
    public void setBTAddress(Entity cus, Entity cuss, Ledger ledger)
    {
        btPanel.setBTAddress(cus, cuss, ledger);
        collapsedBtPanel.setBTAddress(cus, cuss, ledger);
    }
    public void setBTBorderTitle(String title)
    {
        btPanel.setBorderTitle(title);
        collapsedBtPanel.setBorderTitle(title);
    }
    public void setSTAddress(Entity cus, Ledger ledger)
    {
        stPanel.setAddress(cus, ledger);
        collapsedStPanel.setAddress(cus, ledger);
    }
    public void setSTBorderTitle(String title)
    {
        stPanel.setBorderTitle(title);
        collapsedStPanel.setBorderTitle(title);
    }

}
