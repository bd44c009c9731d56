/*
 * Hosts a JavaFX status pane inside a Swing collapsible pane and lets the user start or stop
 * sharing the current order through the COEManager singleton. createInstance loads the FXML on the
 * FX thread and takes the controller the loader built. It registers that controller's stage so the
 * scene shows in the embedded JFXPanel, then hands the panel to COEManager. setOrder must be
 * called before the button or checkbox handlers run, since they dereference the order. setStatus
 * redraws icon, label and button text; handleButtonAction disables the controls, and only
 * setButtonsEnabled turns them back on.
 */
package com.obnedor.orderentry.coe;

import com.obnedor.EclipseCollapsiblePane;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseGenericFXMLController;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.io.IOException;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Store status of CFOE, allowing user to share or stop sharing order.
 */
public class CollaborativeOrderEntryPanel extends EclipseCollapsiblePane {

    @FXML
    private HBox componentPane;
    @FXML
    private Label statusLabel;
    @FXML
    private Button actionButton;
    /**
     * Initial state is set in setOrder from TTY field 16; toggling it calls handlePricingToggle.
     */
    @FXML
    private CheckBox pricingCheckBox;
    /**
     * Initial state is set in setOrder from TTY field 17, inverted; toggling it calls
     * handleAvailToggle.
     */
    @FXML
    private CheckBox availCheckBox;

    /**
     * Constructor for CollaborativeOrderEntryPanel.java 
     */
    public CollaborativeOrderEntryPanel() {
        super("Collaborative Order Entry");
        
        // The JFXPanel is placed in CENTER of a BorderLayout so it fills the pane; its scene
        // arrives later through registerStage.
        fxPanel.setLayout(new BorderLayout());
        setLayout(new BorderLayout());
        add(fxPanel, BorderLayout.CENTER);
    }
    
    /**
     * Sets the order shown by this panel and restores its collapsed state.
     */
    public void setOrder(OrderEntry order) {
        // Each call past these checks adds another collapse listener, so setting the same order
        // again returns early to avoid adding a duplicate.
        if (this.order == order) { return; } // bail if this order is already set
        if (order == null) { return; } // ignore a null order

        this.order = order;
        
        // Collapsed
        this.collapsed = order.getScreenSetting(COE_SETTING).equals("1");
        // Only a stored value of exactly "1" collapses the pane; the empty string written by the
        // listener below means expanded.
        if (this.collapsed) {
            collapse();
        }        
        
        // save the collapsed state whenever it changes
        addCollapsibleStateListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
                // Reads the order field rather than the parameter, so it writes to whatever order
                // the panel holds when the state changes; "1" when collapsed, "" otherwise.
                CollaborativeOrderEntryPanel.this.order.setScreenSetting(COE_SETTING, isCollapsed() ? "1" : "");
            }

        });
        
        // Assign proper values to check boxes
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override public Void run() {
                // JavaFX controls must be changed on the FX thread, hence executeFXUI; pricing is
                // checked when field 16 reads as true.
                pricingCheckBox.setSelected(Tools.uniBoolean(TTYData.getField(16)));
                // Inverted on purpose: availability is checked when field 17 reads as false.
                availCheckBox.setSelected(!Tools.uniBoolean(TTYData.getField(17)));

                return null;
            }
        });
    }

    /**
     * Registers JavaFX stage and puts its scene into the panel.
     */
    protected void registerStage(Stage stage) {
        // The stage itself is kept only for getStage; what actually appears in the Swing pane is
        // its scene.
        this.stage = stage;
        fxPanel.setScene(stage.getScene());
    }

    /**
     * Returns stage for whomever needs it.
     */
    public Stage getStage()
    {
        return this.stage;
    }
    
    /**
     * Sets status of panel.
     */
    public void setStatus(final boolean sharing) {
        // Node updates go through executeFXUI because JavaFX controls must be changed on the FX
        // thread.
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            public Void run() {
                if (sharing) {
                    // Slot 0 of componentPane holds the status icon; initialize puts a placeholder
                    // Label there so set(0, ...) has an entry to replace.
                    componentPane.getChildren().set(0, sharingIcon);
                    String label = "Sharing";
                    // A remote session shows "Sharing (Remote)" instead of "Sharing".
                    if (COEManager.getInstance().isRemoteSession()) {
                        label += " (Remote)";
                    }
                    statusLabel.setText(label);
                    actionButton.setText("Stop Sharing This Order");
                } else {
                    componentPane.getChildren().set(0, notSharingIcon);
                    statusLabel.setText("Not Sharing");
                    actionButton.setText("Share This Order");
                }
                return null;
            }
        });
    }   
    
    /**
     * Re-enables the controls disabled when the sharing button is pushed.
     */
    public void setButtonsEnabled() {
        // Undoes the three setDisable(true) calls made at the start of handleButtonAction.
        actionButton.setDisable(false);
        pricingCheckBox.setDisable(false);
        availCheckBox.setDisable(false);
    }
    
    /**
     * initialize() - called by JavaFX
     */
    @FXML
    public void initialize() {
        // Get default icons
        sharingIcon = EclipseIcon.SHARING.createFXIconLabel(30);
        // Left padding of 15 separates the icon from the edge; the colour is appended to the
        // icon's existing style rather than replacing it.
        sharingIcon.setPadding(new Insets(0, 0, 0, 15));
        String style = sharingIcon.getStyle();
        sharingIcon.setStyle(style + "-fx-text-fill: green");

        // Same size 30 and padding as the sharing icon, but filled red.
        notSharingIcon = EclipseIcon.WARNING_CIRCLE.createFXIconLabel(30);
        notSharingIcon.setPadding(new Insets(0, 0, 0, 15));
        style = notSharingIcon.getStyle();
        notSharingIcon.setStyle(style + "-fx-text-fill: red");

        // Placeholder for setStatus to replace; without it set(0, ...) would overwrite the first
        // FXML child, or throw if there were none.
        componentPane.getChildren().add(0, new Label());
        // Every new panel starts in the not-sharing state until setStatus(true) is called.
        setStatus(false);
    }
    
    /**
     * handleButtonAction() - called when Sharing button is pushed.
     */
    @FXML
    protected void handleButtonAction() {
        //Stop this getting spammed
        actionButton.setDisable(true);
        pricingCheckBox.setDisable(true);
        availCheckBox.setDisable(true);
        
        // If the active session OID equals this order's ledger ID, the order is being shared, so
        // the push stops sharing; otherwise it requests a session. For example, active OID "123"
        // and ledger ID "123" lead to deleteSession.
        if (COEManager.getInstance().getActiveOID().equals(order.getLedger().getID())) {
            // The flag is set before deleteSession, so the order is already marked as not sharing
            // when the session is removed.
            order.setOrderNotSharingCOE(true);
            COEManager.getInstance().deleteSession(order);
        } else {
            COEManager.getInstance().requestSession(order);
        }
    }

    /**
     * handlePricingToggle() - called when Pricing checkbox is clicked. Will share if checked.
     */    
    @FXML
    protected void handlePricingToggle() {
        // Stores the new checkbox state on the order first, so the session update that follows,
        // keyed by the selected line item ID, carries it.
        order.setSharePricingWithCOE(pricingCheckBox.isSelected());
        String ldid = order.getOEBody().getSelectedLineItemID();
        COEManager.getInstance().updateSession(order, ldid);
    }

    /**
     * handleAvailToggle() - called when Availability checkbox is clicked. Will share if checked.
     */    
    @FXML
    protected void handleAvailToggle() {
        order.setShareAvailabilityWithCOE(availCheckBox.isSelected());
        String ldid = order.getOEBody().getSelectedLineItemID();
        COEManager.getInstance().updateSession(order, ldid);           
    }

    /**
     * createInstance() - uses FXMLLoader to create instance of CollaborativeOrderEntryPanel.
     */    
    public static CollaborativeOrderEntryPanel createInstance() {

        // Loading and scene creation run inside a results worker on the FX thread, and the panel
        // comes back through getResult.
        EclipseThreadResultsWorker<CollaborativeOrderEntryPanel> worker = new EclipseThreadResultsWorker<CollaborativeOrderEntryPanel>() {
            @Override
            public CollaborativeOrderEntryPanel run() {

                String fxmlFile = "CollaborativeOEStatusPane.fxml";
                FXMLLoader loader = new FXMLLoader();
                loader.setClassLoader(EclipseGenericFXMLController.class.getClassLoader());
                // The FXML file is resolved relative to EclipseGenericFXMLController's package and
                // loaded with that class's loader.
                loader.setLocation(EclipseGenericFXMLController.class.getResource(fxmlFile));

                try {

                    // load() builds the controller and calls its initialize() before returning, so
                    // the icons and status are ready by the next line.
                    Pane pane = (Pane) loader.load();
                    Scene scene = new Scene(pane);
                    scene.setFill(Color.TRANSPARENT);
                    scene.getStylesheets().add(EclipseUIDefaults.CSS);
                    
                    Stage stage = new Stage();
                    stage.setScene(scene);

                    // The cast requires the FXML to name this class as its controller;
                    // registerStage then puts the scene into the embedded panel.
                    CollaborativeOrderEntryPanel instance = (CollaborativeOrderEntryPanel) loader.getController();
                    instance.registerStage(stage);

                    return instance;

                } catch (IOException ex) {
                    // On a load failure the worker yields null, and that null is what reaches
                    // addCOEOrderPanel and the caller.
                    LOGGER.error("Unable to load Collaborative OE Status Pane!", ex);
                    return null;
                }
            }
        };

        EclipseThreadHelper.executeFXUI(worker);

        CollaborativeOrderEntryPanel panel = worker.getResult();
        
        // The panel is registered with COEManager before it is returned.
        COEManager.getInstance().addCOEOrderPanel(panel);
        
        return panel;
        
    }
    
    /** Values related to the collapsing panel */
    private boolean collapsed = false;
        
    // UI COMPONENTS
    private JFXPanel fxPanel = new JFXPanel();
    /**
     * Icon labels built in initialize; setStatus swaps one of them into slot 0 of componentPane.
     */
    private Label sharingIcon;
    private Label notSharingIcon;
    /**
     * Null until registerStage runs from createInstance.
     */
    private Stage stage;
    
    // LOCALLY MANAGED VARIABLES
    private OrderEntry order;
    
    // STATIC VARIABLES
    
    /** Setting name */
    private static String COE_SETTING = "CFOE.COLLAPSE.PANEL";    
    
    /** Logging */
    private static Logger LOGGER = Logger.getLogger(CollaborativeOrderEntryPanel.class);
}
