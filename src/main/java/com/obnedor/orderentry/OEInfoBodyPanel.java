package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseMinimizeEvent;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseLayerPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.SwingDecorationLayer;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is responsible for creating the information left panel of the
 * order entry body.
 */
public class OEInfoBodyPanel extends EclipseMinimizablePane {
    private static final long serialVersionUID = 1L;

    /**
     * Order entry this panel belongs to.
     */
    private OrderEntry orderEntry;

    /** Direct parent of this panel */
    private JPanel parent;

    /** Parent as order entry body, if it is one */
    private OEBody oeBody;
    private boolean viewOnly;

    /** Main panel of tabbed pane with a decoration layer on top. */
    private EclipseLayerPane infoDecorationPanel;

    /** Pane responsible for drawing decorations on information panel. */
    private SwingDecorationLayer decorationLayer;

    /** Information tabbed pane panel. */
    private EclipseTabbedPane tabPane;

    private OEProductPanel oeProductPane;
    private OECustomerPanel oeCustomerPane;
    private OERemindersPanel oeRemindersPane;
    private EMenuItem menuItemPanelDesign;
    private EMenuItem menuItemResetDesign;
    private EMenuItem menuItemDefinedFields;

    protected static final String PANEL_USER_DESIGN = "User Design";
    protected static final String PANEL_RESET_DESIGN = "Reset User Design";
    protected static final String PANEL_USER_DEFINED_FIELDS = "User Defined Fields";

    /**
     * Constructor for OEInfoBodyPanel that creates the information panel and
     * its tabbed subpanels. This class is responsible for dispatching
     * expand/collapse/hide messages to the information panel.
     * 
     * @param parent
     * @param orderEntry
     * @param collapse_direction direction in which the panel collapses
     * @param panelState display state: COLLAPSE, EXPAND, HIDE
     */
    public OEInfoBodyPanel(JPanel parent, OrderEntry orderEntry, EclipseMinimizablePane.Direction collapse_direction, String panelState) {
        // The two numbers are passed to the minimizable pane as size arguments; their meaning is
        // set by the superclass, so change them only together with its layout rules.
        super(new BorderLayout(), "Info", "Information Panel", collapse_direction, 20, 175);
        this.orderEntry = orderEntry;
        this.parent = parent;

        if (parent instanceof OEBody) {
            this.oeBody = (OEBody) parent;
        }

        // Create information tabbed pane panel, supporting decoration layers.
        decorationLayer = new SwingDecorationLayer();
        // The decoration layer starts with a loading message over the tabs, so the pane shows that
        // text until content is loaded.
        decorationLayer.setText("Loading, Please Wait...");
        tabPane = createTabbedPanel();
        infoDecorationPanel = new EclipseLayerPane(tabPane, decorationLayer);
        add(infoDecorationPanel, BorderLayout.CENTER);

        // The three radio items are filled in by createInfoPaneMenu; getPaneState reads them by
        // index, so it fails if called before the menu is built.
        state_menu = new ERadioButtonMenuItem[3];

        // Adjust panel state based on call
        if (panelState.equals("EXPAND")) {
            expand();
        } else if (panelState.equals("COLLAPSE")) {
            collapse();
        } else {
            hidePane();
        }

    }

    /**
     * Invoked when an action occurs.
     * 
     * @param evt an action event
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();

        // Stays null for the design commands, so the minimize event sent at the end carries no
        // action for them.
        EclipseMinimizeListener.Actions action = null;

        if (command.equals("Expand")) {
            action = EclipseMinimizeListener.Actions.EXPAND;
            expand();
        } else if (command.equals("Collapse")) {
            action = EclipseMinimizeListener.Actions.COLLAPSE;
            collapse();
        } else if (command.equals("Hide")) {
            action = EclipseMinimizeListener.Actions.HIDE;
            hidePane();
        } else if (command.equals(PANEL_RESET_DESIGN)) {
            String userID = EclipseSession.getUserID();
            EDynArray displays = new EDynArray();
            //Constraint user to reset only existing designs
            int idx = 1;
            boolean hasDesigns = false;
            for (OEDynamicFieldsPanel.PanelIds panel : OEDynamicFieldsPanel.PanelIds.values()) {
                String itemId = panel.getId();
                // Outside "S" mode only the product design counts, matching the product-only tabs.
                // A design exists when a template record keyed as id~1~user is found.
                if ((orderEntry.getLedger().getMode().equals("S") || itemId.equals(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId())) && Tools.readRecord("UD.FIELDS.TEMPLATE", itemId + "~1~" + userID) != null) {
                    hasDesigns = true;
                    // Entries are stored from position 1 upward, so positions match the order in
                    // which existing designs were found.
                    displays.set(idx, panel.getDisplaString());
                    idx++;
                }
                    
            }
            
            if (!hasDesigns) {
                EclipseOptionPane.showErrorMessage("noDesignErr", orderEntry, "There is not any User Design to reset.");
                return;
                
            }
            
            InputField panelIdField = new InputField("panelId", new DataValidation(displays.lower(1)), -1, false);
            panelIdField.setPreferredWidth(10);
            
            // With exactly one design, it is preselected so the user only has to confirm.
            if (displays.dcount() == 1) {
                panelIdField.setValue(displays);
            }
            
            String message = "Do you want to reset the current design for?";
            EDynArray result = null;
            String panelId = "";
            result = EclipseOptionPane.showInputDialog("resetInfo", orderEntry, message, panelIdField, PANEL_RESET_DESIGN, true);
            // A null or empty result means the dialog was cancelled, so nothing is deleted.
            if (result == null || result.toString().equals("")) {
                return;
            }
            
            // The chosen display text is mapped back to a panel id; an empty id means no match,
            // and nothing is deleted.
            panelId = OEDynamicFieldsPanel.PanelIds.getPanelIdFromDisplayString(panelIdField.getID());
            if (!panelId.isEmpty()) {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.DEL.UD.PANEL.DESIGN", 3);
                try {
                    subr.setArg(0, panelId);
                    subr.call();
                    
                    // The subroutine reports failure through its third argument; an empty value
                    // means the design was removed.
                    String errMsg = subr.getArg(2);
                    if (!errMsg.isEmpty()) {
                        EclipseOptionPane.showErrorMessage("errorDelDesign", orderEntry, errMsg);
                    } else {
                        // reloading panel
                        redisplayPanel(panelId);
                    }
                } catch (Exception ex) {
                    // A failure is only logged; the panel keeps its current design and the user
                    // sees no message.
                    LOGGER.error("Failed to complete call to subroutine JAVA.DEL.UD.PANEL.DESIGN.", ex);
                }
            }
        } else if (command.equals(PANEL_USER_DESIGN)) {
            OEPanelDesigner oePanelDesign = new OEPanelDesigner(true, orderEntry.getLedger().getMode());
            
            String result = EclipseWindowController.showDialog(orderEntry, oePanelDesign, true); 
            // The panel is rebuilt only when the designer dialog returns "REDISPLAY".
            if (result.equals("REDISPLAY")) {
                // reloading panel
                redisplayPanel(oePanelDesign.getPanelId());
            }
        } else if (command.equals(PANEL_USER_DEFINED_FIELDS)) {
            OEPanelDefinedFields oePanelDefinedFields = new OEPanelDefinedFields("", "", false);
            
            String result = EclipseWindowController.showDialog(orderEntry, oePanelDefinedFields, true); 
            if (result.equals("REDISPLAY")) {
                // reloading all panels
                for (OEDynamicFieldsPanel.PanelIds panel : OEDynamicFieldsPanel.PanelIds.values()) {
                    // Defined fields may appear on any panel, so every panel is rebuilt, not just
                    // the one shown.
                    redisplayPanel(panel.getId());
                }
            }
        }
        
            

        // Every command, including the design ones, ends by notifying the listener.
        // parent_listener is set in createInfoPaneMenu, so this needs the menu built first.
        EclipseMinimizeEvent min_event = new EclipseMinimizeEvent(this, action);
        parent_listener.stateChanged(min_event);
    }

    /**
     * Create the Information Minimizable Pane Menu...
     */
    public EMenu createInfoPaneMenu(String menu_name, char mneumonic, ActionListener actionListener, EclipseMinimizeListener minimizeListener) {

        // The listener is kept so that actionPerformed can report state changes.
        parent_listener = minimizeListener;

        EMenu menu = new EMenu(menu_name, mneumonic);
        menu.setDefaultActionListener(actionListener);

        boolean select_expand = (isVisible() && !isCollapsed()) ? true : false;
        boolean select_collapse = (isVisible() && isCollapsed()) ? true : false;
        boolean select_hide = !isVisible() ? true : false;

        ButtonGroup groupA = new ButtonGroup();
        state_menu[0] = menu.addRadioButtonItem("Expand", "Expand", groupA, 'E', 0, this, false, false, select_expand);
        state_menu[1] = menu.addRadioButtonItem("Collapse", "Collapse", groupA, 'C', 0, this, false, false, select_collapse);
        state_menu[2] = menu.addRadioButtonItem("Hide", "Hide", groupA, 'H', 0, this, false, false, select_hide);
        menu.addSeparator();
        menuItemPanelDesign = menu.addItem(PANEL_USER_DESIGN, 'D', 0, this, false, false);
        menuItemResetDesign = menu.addItem(PANEL_RESET_DESIGN, 'R', 0, this, false, false);
        menuItemDefinedFields = menu.addItem(PANEL_USER_DEFINED_FIELDS, 'F', 0, this, false, false);
        // Toggle initial states
        if (!select_expand) {
            menuItemPanelDesign.setEnabled(false);
            menuItemResetDesign.setEnabled(false);
            menuItemDefinedFields.setEnabled(false);
        }
        
        // Toggle states of user defined fields
        if (!Authorization.checkKey("OE.PANEL.UD.FIELDS")) {
            menuItemDefinedFields.setEnabled(false);
        }
        return menu;
    }

    /**
     * Create the main information pane with tab panels for products, customer,
     * and reminders.
     * 
     * @return information tabbed pane
     */
    private EclipseTabbedPane createTabbedPanel() {

        EclipseTabbedPane panel = new EclipseTabbedPane(4) {
            private static final long serialVersionUID = 1L;

            @Override
            public void setSelectedIndex(int index) {
                if (!isViewOnly()) {
                    if (index == 1) {
                    }
                }
                // The selection is always forwarded; the view-only check has no effect on it.
                super.setSelectedIndex(index);
            }
        };
        panel.setHelpID("informationTab");

        Icon icon = null;
        String titleTab = "";
        int indexTab = 0;

        // PRODUCT TAB

        icon = EclipseIcon.PRODUCT.getImage(15f);
        titleTab = OEDynamicFieldsPanel.PanelIds.PRODUCT.getDisplaString();
        indexTab = OEDynamicFieldsPanel.PanelIds.PRODUCT.getIndexTab();
        oeProductPane = new OEProductPanel(this, orderEntry, panel);
        // Each tab is placed at the index its panel id declares, so the change listener can map a
        // selected index back to a panel id.
        panel.insertTab(null, makeVerticalTab(titleTab, icon, true), oeProductPane, null, indexTab);

        // REMINDER TAB

        icon = EclipseIcon.HOLD.getImage(15f);
        titleTab = OEDynamicFieldsPanel.PanelIds.REMINDERS.getDisplaString();
        indexTab = OEDynamicFieldsPanel.PanelIds.REMINDERS.getIndexTab();
        oeRemindersPane = new OERemindersPanel(this, orderEntry, panel);
        panel.insertTab(null, makeVerticalTab(titleTab, icon, true), oeRemindersPane, null, indexTab);

        // CUSTOMER TAB

        if (orderEntry.getInitialMode().equals("S")) {
            icon = EclipseIcon.CUSTOMER.getImage(15f);
            titleTab = OEDynamicFieldsPanel.PanelIds.CUSTOMER.getDisplaString();
            indexTab = OEDynamicFieldsPanel.PanelIds.CUSTOMER.getIndexTab();
            oeCustomerPane = new OECustomerPanel(this, orderEntry, panel);
            panel.insertTab(null, makeVerticalTab(titleTab, icon, true), oeCustomerPane, null, indexTab);
        }

        // SETTING TAB AT INITIAL STATE
        String panelId = orderEntry.getScreenSetting(orderEntry.getInitialMode() + "INFO.PANEL.TAB");
        if (panelId.equals(OEDynamicFieldsPanel.PanelIds.REMINDERS.getId())) {
            // The fixed indexes 1 and 2 assume the reminders and customer tabs sit there. This
            // runs before the listener is added, so restoring the tab neither saves the setting
            // nor loads content.
            panel.setSelectedIndex(1);
        } else if (panelId.equals(OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId())) {
            panel.setSelectedIndex(2);
        } else {
            panel.setSelectedIndex(0);
        }

        // CREATE CHANGE LISTENER TO SAVE SELECTED TAB
        panel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                EclipseTabbedPane tabPane = (EclipseTabbedPane) e.getSource();
                int tab_selection = tabPane.getSelectedIndex();
                // A negative index means no tab is selected, so nothing is saved.
                if (tab_selection >= 0) {
                    String panelId = "";
                    /* @formatter:off */
                    if (tab_selection == OEDynamicFieldsPanel.PanelIds.PRODUCT.getIndexTab()) {
                        panelId = OEDynamicFieldsPanel.PanelIds.PRODUCT.getId();
                        loadPanelContent(panelId, true, true, true);
                    } else if (tab_selection == OEDynamicFieldsPanel.PanelIds.CUSTOMER.getIndexTab()){
                        panelId = OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId();
                        loadPanelContent(panelId, true, true, true);
                    } else if (tab_selection == OEDynamicFieldsPanel.PanelIds.REMINDERS.getIndexTab()){
                        // The reminders tab is only recorded; it has no content to load here.
                        panelId = OEDynamicFieldsPanel.PanelIds.REMINDERS.getId();
                    }
                    orderEntry.setScreenSetting(orderEntry.getInitialMode() + "INFO.PANEL.TAB", panelId);
                    /* @formatter:on */
                }
            }
        });

        return panel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnedor.EclipseMinimizablePane#collapseImpl()
     */
    @Override
    protected void collapseImpl() {
        super.collapseImpl();
        if (menuItemPanelDesign != null) {
            menuItemPanelDesign.setEnabled(false);
        }
        if (menuItemResetDesign != null) {
            menuItemResetDesign.setEnabled(false);
        }
        if (menuItemDefinedFields != null) {
            menuItemDefinedFields.setEnabled(false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnedor.EclipseMinimizablePane#expandImpl()
     */
    @Override
    protected void expandImpl() {
        super.expandImpl();
        if (menuItemPanelDesign != null) {
            menuItemPanelDesign.setEnabled(true);
        }
        if (menuItemResetDesign != null) {
            menuItemResetDesign.setEnabled(true);
        }
        if (menuItemDefinedFields != null) {
            menuItemDefinedFields.setEnabled(true);
        }
        if (oeBody != null) {
            // Content loading needs the order body for the selected line item, so it is skipped
            // when the parent is another kind of panel.
            loadAllPanelsContent(true, false);
        }
    }

    /**
     * Return the information panel inside the decoration pane.
     * 
     * @return info decoration panel
     */
    public EclipseLayerPane getInfoDecorationPane() {
        return infoDecorationPanel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnedor.EclipseMinimizablePane#hidePane()
     */
    @Override
    public void hidePane() {
        super.hidePane();
        if (menuItemPanelDesign != null) {
            menuItemPanelDesign.setEnabled(false);
        }
        if (menuItemResetDesign != null) {
            menuItemResetDesign.setEnabled(false);
        }
        if (menuItemDefinedFields != null) {
            menuItemDefinedFields.setEnabled(false);
        }
    }

    /**
     * forceLoad is not used; every panel is loaded regardless of the pane state.
     */
    public void loadAllPanelsContent(boolean forceLoad, boolean checkCurrentIds) {
        loadProductPanelContent(checkCurrentIds, false);
        // Returns early when there is no ledger or the mode is not "S", so the missing customer
        // pane is never touched.
        loadCustomerPanelContent(checkCurrentIds, false);
        oeRemindersPane.updateDynamicPanel();
    }

    /**
     * Highlight reminder panel for reminders with the specified line item id.
     * Only done while the panel is expanded and visible.
     * 
     * @param ldid line item id
     */
    public void selectReminderFor(String ldid) {
        if (is_collapsed || !isVisible()) {
            return;
        }
        oeRemindersPane.selectReminderFor(ldid);
    }

    /**
     * Updates panel's fields if needed
     * 
     * @param panelId the id of the panel to update
     * @param forceLoad if true it will update itself even when collapsed or hidden
     * @param checkCurrentId see {@link OEProductPanel#updatePanelFor(String, boolean, boolean)}
     * @param checkCurrentIndexTab see {@link OEProductPanel#updatePanelFor(String, boolean, boolean)}
     */
    public void loadPanelContent(String panelId, boolean forceLoad, boolean checkCurrentId, boolean checkCurrentIndexTab) {
        // A collapsed or hidden pane skips loading unless forceLoad is set.
        if (is_collapsed || !isVisible()) {
            if (forceLoad) {
                // load contents even when the panel is not shown
            } else {
                return;
            }
        }
        if (panelId == null || panelId.isEmpty()) {
            return;
        }
        if (panelId.equals(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId())) {
            loadProductPanelContent(checkCurrentId, checkCurrentIndexTab);
        } else if (panelId.equals(OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId())) {
            loadCustomerPanelContent(checkCurrentId, checkCurrentIndexTab);
        } else if (panelId.equals(OEDynamicFieldsPanel.PanelIds.REMINDERS.getId())) {
            // Reminders have no content to load here
        }
    }

    /**
     * Load selected customer record into the Customer Panel.
     * 
     * @param checkCurrentId see {@link OEProductPanel#updatePanelFor(String, boolean, boolean)}
     * @param checkCurrentIndexTab see {@link OEProductPanel#updatePanelFor(String, boolean, boolean)}
     */
    private void loadCustomerPanelContent(boolean checkCurrentId, boolean checkCurrentIndexTab) {
        // only if in "S" mode.
        Ledger ledger = orderEntry.getLedger();
        if (ledger == null) {
            return;
        }
        if (!orderEntry.getInitialMode().equals("S")) {
            return;
        }

        Entity st = orderEntry.getStEntity();

        if (st != null) {
            oeCustomerPane.updatePanelFor(st.getID(), checkCurrentId, checkCurrentIndexTab);
        }
    }

    /**
     * Load selected product record into the entry panel.
     * 
     * checkCurrentId - if true, will do not update panel's fields if the ldid hasn't changed checkCurrentIndexTab - if true, will do not update panel's fields if the tab index hasn't changed
     */
    private void loadProductPanelContent(boolean checkCurrentId, boolean checkCurrentIndexTab) {
        // This needs oeBody; nothing is loaded when the parent is not an order body.
        if (oeBody == null) {
            return;
        }
        String ldid = oeBody.getSelectedLineItemID();
        oeProductPane.updatePanelFor(ldid, checkCurrentId, checkCurrentIndexTab);
    }

    /**
     * Convert the horizontal (default) tab to vertical.
     */
    private Icon makeVerticalTab(String title, Icon icon, boolean clockwise) {
        JLabel label = new JLabel(title, icon, JLabel.LEADING);
        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        Dimension d = label.getPreferredSize();
        // Width and height are swapped because the label is drawn rotated a quarter turn. A 60x16
        // label gives a 16x60 image.
        int w = d.height;
        int h = d.width;
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) bi.getGraphics();
        // The translation moves the rotated drawing back inside the image; clockwise shifts by the
        // width, counter-clockwise by the height.
        AffineTransform at = clockwise ? AffineTransform.getTranslateInstance(w, 0) : AffineTransform.getTranslateInstance(0, h);
        at.quadrantRotate(clockwise ? 1 : -1);
        g2.setTransform(at);
        // The label is painted at its unrotated size, and the transform turns it into the vertical
        // image.
        SwingUtilities.paintComponent(g2, label, this, 0, 0, d.width, d.height);
        g2.dispose();
        return new ImageIcon(bi);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnedor.EclipseMinimizablePane#getPaneState()
     */
    @Override
    public String getPaneState() {
        EclipseMinimizablePane.Actions state;
        
        if (state_menu[0].isSelected()) {
            state = EclipseMinimizablePane.Actions.EXPAND;
        } else if (state_menu[1].isSelected()) {
            state = EclipseMinimizablePane.Actions.COLLAPSE;
        } else {
            state = EclipseMinimizablePane.Actions.HIDE;
        }
        
        switch (state) {
        case EXPAND:
            return "EXPAND";
        case COLLAPSE:
            return "COLLAPSE";
        default:
            // A hidden pane reports an empty string, which the constructor treats as hide.
            return "";
        }
     }

    /**
     * Returns <code>true</code> if the order is only for viewing.
     * 
     * @return whether the order is view only
     */
    public boolean isViewOnly() {
        return viewOnly;
    }
    
    /**
     * Redisplays the panel dynamically
     */
    private void redisplayPanel(String panelId) {
        // The rebuild runs through the Swing UI helper because it changes components. Errors are
        // logged and not shown to the user.
        EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                try {
                    if (panelId.equals(OEDynamicFieldsPanel.PanelIds.PRODUCT.getId())) {
                        oeProductPane.updateDynamicPanel();
                    } else if (panelId.equals(OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId())) {
                        oeCustomerPane.updateDynamicPanel();
                    } else if (panelId.equals(OEDynamicFieldsPanel.PanelIds.REMINDERS.getId())) {
                        oeRemindersPane.updateDynamicPanel();
                    }
                    // The current-id and tab checks are off, so fields reload even if the
                    // selection has not changed.
                    loadPanelContent(panelId, true, false, false);
                } catch (Exception e) {
                    LOGGER.error("Exception encountered during processing of " + panelId + " redisplay", e);
                }
                return null;
            }

        });
    }

    /**
     * Set this if the order is only for viewing.
     * 
     * @param viewOnly the viewOnly to set
     */
    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }
    
    private static final Logger LOGGER = Logger.getLogger(OEInfoBodyPanel.class);
}
