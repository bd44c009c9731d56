package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.ETextPane;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.PrinterLocationMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * This class lists the steps for the forms printer setup wizard such as adding a
 * new printer, selecting a printer, setting trays and forms, adding printer
 * locations, and finally testing the printer that was just setup.
 *
 */
public class EclipseFormsPrinterSetupWizard extends ContentPane implements EditabilityVerifier, TableInputChangeListener {
    /*
     * class scoped variables.
     */
    private EclipseTable trayTable, formsTable, availLocsTable, assignedLocsTable;
    private InputField eclipsePrinterName, networkPrinterPath;
    private BranchInputField printerBranch;
    private EclipseCheckBox locsToggle;
    private EButton refreshPrinterButton;
    private EclipseCheckBox manualOverride;
    private EButton testPrintButton;
    private EButton addButton;
    private EButton removeButton;
    private EDynArray validForms, allPrinterLocs, brPrinterLocs, printerList;
    private EDynArray driverInfo, formsAssigned, formsNotAssigned, validPrinters, useTrays;
    private DataValidation validTrays;
    private ELabel formsMsgLabel, pNameMsgLabel;
    private ELabel description;
    private JTextComponent summaryLabel;
    private ETextPane sumTextArea;
    private boolean movedOn, newPtrCreated, printedTestPage;
    private int step = 1;

    private JPanel wizardPanel;
    private JPanel addPrinterPanel;
    private JPanel selectPrinterPanel;
    private JPanel mapFormsPanel;
    private JPanel testPagePanel;

    private EButton cancelButton;
    private EButton finishButton;
    private EButton nextButton;
    private EButton backButton;
    private CardLayout cardLayout = new CardLayout();
    private String closeOption, svPrinterPath, summaryMsg;
    private EclipseTableColumn availLocsColumn, traysColumn, formsColumn;
    private DataValidation printerFormTypes = new DataValidation("");

    public static final String CANCEL_OPTION = "CANCEL";
    public static final String FINISH_OPTION = "FINISH";

    private static final int NEW_RECORD = 3;
    private static final int numSteps = 5;

    // Printer type stored with the printer settings
    private static final String printerType = "P";

    private static final long serialVersionUID = 6783518402614881951L;

    private static final String helpid = "eclipseformsprintersetupwizard~";
    private static final Logger LOGGER =
        Logger.getLogger(EclipseFormsPrinterSetupWizard.class);

    /**
     * Creates the EclipseFormsPrinterSetupWizard container.
     *
     */
    public EclipseFormsPrinterSetupWizard() {
        super();
    }

    /**
     * Set up the main wizard panel.
     *
     */
    @Override
    public void initContent() {
        setTitle("New Printer Setup Wizard" + " - Step " + step + " of " + numSteps);
        setLayout(new BorderLayout());
        this.wizardPanel = new JPanel();
        this.cardLayout = new CardLayout();
        // Create main panel and add the panels for each step.
        this.wizardPanel.setLayout(this.cardLayout);
        // Next and Back step through the cards in the order they are added here, so this order
        // must stay in line with the step numbers used elsewhere.
        this.wizardPanel.add(createAddNewPrinterPanel(), "AddOrConfigurePanel");
        this.wizardPanel.add(createConnectionPanel(), "ConnectionPanel");
        this.wizardPanel.add(createLocationPanel(), "LocationsPanel");
        this.wizardPanel.add(createMapFormsPanel(), "MapFormsPanel");
        this.wizardPanel.add(createTestPrintPanel(), "TestPrintPanel");
        // Set a nice border to the main panel and add it to the wizard.
        this.wizardPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        add(this.wizardPanel, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);

        // The buttons must exist before this call, since it sets them for step 1.
        setEnabledButtons();

    }

    /**
     * Creates the button panel for the different option buttons
     * 
     * @return Container that holds the panel with the different button options.
     */
    private Container createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        this.backButton = new EButton(helpid + "backbutton", "< Back");
        this.nextButton = new EButton(helpid + "nextbutton", "Next >");
        this.finishButton = new EButton(helpid + "finishbutton", "Finish");
        this.cancelButton = new EButton(helpid + "cancelbutton", "Cancel");

        this.backButton.setActionCommand("Back");
        this.nextButton.setActionCommand("Next");
        this.finishButton.setActionCommand("Finish");
        this.cancelButton.setActionCommand("Cancel");
        
        this.backButton.setMnemonic('B');
        this.nextButton.setMnemonic('N');
        this.finishButton.setMnemonic('F');
        this.cancelButton.setMnemonic('C');

        this.backButton.addActionListener(this);
        this.nextButton.addActionListener(this);
        this.finishButton.addActionListener(this);
        this.cancelButton.addActionListener(this);

        buttonPanel.add(this.backButton, this);
        buttonPanel.add(this.nextButton, this);
        buttonPanel.add(this.finishButton, this);
        buttonPanel.add(this.cancelButton, this);

        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(""));
        p.add(buttonPanel, BorderLayout.CENTER);

        return p;
    }

    /**
     * Creates the first panel shown when the printer setup wizard is opened.
     * This panel has information for the user about the printer setup wizard
     * and the recommended information that is needed for the printers to add
     * information about the printers.
     * 
     * @return A panel that has a short info message and the required information
     *         for a printer.
     */
    private JPanel createAddNewPrinterPanel() {
        GridBagConstraints gc;
        JPanel p = new JPanel(new GridBagLayout());

        // Build the GUI
        gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5, 5, 5, 5);
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 0;
        this.description = new ELabel("", "Add a New Printer");
        this.description.setFont(
                UIManager.getFont("Label.font").deriveFont(Font.BOLD, (18)));
        p.add(this.description, gc);
        gc.gridy++;

        // Setup the basic Info panel.
        JEditorPane tp = new JEditorPane();
        tp.setBackground(getBackground());
        tp.setOpaque(false);
        tp.setContentType("text/html");
        tp.setEditable(false);
        tp.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);

        // Setup the Bottom Panel now.
        JEditorPane bp = new JEditorPane();
        bp.setBackground(getBackground());
        bp.setOpaque(false);
        bp.setContentType("text/html");
        bp.setEditable(false);
        bp.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);

        String msg1 = "<html><br>";
        msg1 += "This wizard helps you configure a printer for use with Eclipse."
                + " For the printer you are adding, you will need:<br><br>";
        msg1 += "&nbsp;&nbsp;&nbsp; - a list of forms to use on the printer<br>";
        msg1 += "&nbsp;&nbsp;&nbsp; - a list of branches<br>";
        msg1 += "&nbsp;&nbsp;&nbsp; - printer locations<br>";
        String helpMsg =
            "<html><u><font color=blue>" + "How do I get this information?"
                + "</font></u><br><br></html>";
        String msg2 =
            "<html><b>Note:</b> If the printer you want to add is not "
                + "installed on the Eclipse Forms server, exit this wizard and "
                + "install the printer first.<br><br>";
        msg2 +=
            "Click <b>Next</b> to view the installed printers on the Eclipse "
                + "Forms server and define your printer connection.";
        msg2 += "</html>";

        // Setup the Help label
        ELabel helpLbl = new ELabel("", helpMsg);
        String ttMsg =
            "<html>Contact Eclipse Support to determine how to get this information<br>";
        ttMsg += "or press the F9 key to access the help documentation.</html>";
        helpLbl.setToolTipText(ttMsg);

        tp.setText(msg1);
        bp.setText(msg2);
        p.add(tp, gc);
        gc.gridy++;
        p.add(helpLbl, gc);
        gc.gridy++;
        p.add(bp, gc);

        this.addPrinterPanel = new JPanel(new BorderLayout());
        this.addPrinterPanel.add(p, BorderLayout.NORTH);
        return this.addPrinterPanel;
    }

    /**
     * Creates the second panel shown when the printer setup wizard is opened.
     * This panel is where the user selects and names the printer to be added
     * and sets which of the trays in the network printer to use.
     * 
     * @return A panel that has the basic information about what the panel is and
     *         how to complete the requested information and also has the required
     *         information for a printer.
     */
    private JPanel createConnectionPanel() {
        GridBagConstraints gc;

        // Setup the Description Panel
        this.description = new ELabel("", "New Printer Connection");
        this.description.setFont(
                UIManager.getFont("Label.font").deriveFont(Font.BOLD, (18)));

        // Setup the basic Info panel.
        JEditorPane tp = new JEditorPane();
        tp.setBackground(getBackground());
        tp.setOpaque(false);
        tp.setContentType("text/html");
        tp.setEditable(false);
        tp.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);

        String msg = "<html>";
        msg += "Create a user-friendly printer name and then select a printer that<br>";
        msg += "is currently installed on the Eclipse Forms server.<br>";
        msg += "</html>";

        tp.setText(msg);

        // Get the list of valid printer paths
        getPrinterListing();

        // Setup the Input Panel
        this.eclipsePrinterName =
            new InputField(helpid + "eclipsePrinterName", null, 60, true);
        this.networkPrinterPath =
            new InputField(helpid + "networkPrinterPath", new DataValidation(
                this.validPrinters), 60, true);
        this.eclipsePrinterName.setPreferredWidth(25);
        this.networkPrinterPath.setPreferredWidth(25);

        this.eclipsePrinterName.addInputChangeListener(this);
        this.networkPrinterPath.addInputChangeListener(this);
        // The path stays disabled until a unique printer name has been entered.
        this.networkPrinterPath.setEnabled(false);

        // set required fields for validation
        addRequiredField(this.eclipsePrinterName,
                "Eclipse Printer Name must be specified");
        addRequiredField(this.networkPrinterPath,
                "Network Printer Name must be specified");

        JPanel ip = new JPanel(new GridBagLayout());
        gc = new GridBagConstraints();
        gc = Tools.createConstraints();

        ip.setBorder(BorderFactory.createTitledBorder("Printer Name"));
        gc.insets = new Insets(5, 5, 5, 5);
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.NONE;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.25;
        ip.add(new ELabel("", "Eclipse Printer Name"), gc);

        gc.gridx++;
        gc.weightx = 0.50;
        ip.add(this.eclipsePrinterName, gc);

        gc.gridx++;
        gc.weightx = 0.25;
        ip.add(new ELabel("", ""));

        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.25;
        ip.add(new ELabel("", "Network Printer Name"), gc);

        gc.gridx++;
        gc.weightx = 0.50;
        ip.add(this.networkPrinterPath, gc);

        // Setup trays table
        this.trayTable = null;
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createCheckBoxColumn("Allow Use?");
        cols[1] = TableColumnFactory.createInputTableColumn("Trays", null, 35,
            true, false, true, 30);
        cols[2] = TableColumnFactory.createInputTableColumn("Form Type",
            this.printerFormTypes, 35, true, false, true, 25);
        this.traysColumn = cols[1];
        this.formsColumn = cols[2];
        this.traysColumn.setEditable(false);
        this.formsColumn.setEditable(true);
        // The trays column starts read-only so tray names come from the driver; only manual
        // override or an unreadable printer allows typing them in.
        this.trayTable = new EclipseTable(cols, false, true, false);
        this.trayTable.setEnterToTabMap();

        this.trayTable.setVisibleRowCount(5);
        this.trayTable.addTableInputChangeListener(this);

        this.manualOverride =
            new EclipseCheckBox(helpid + "manualoverride", "Manual Override");
        this.manualOverride.setMnemonic('O');
        this.manualOverride.setActionCommand("Override");
        this.manualOverride.addActionListener(this);
        this.manualOverride.setEnabled(false);

        this.refreshPrinterButton =
            new EButton(helpid + "refreshprinter", "Refresh Printer Settings");
        this.refreshPrinterButton.setMnemonic('R');
        this.refreshPrinterButton.setActionCommand("Refresh");
        this.refreshPrinterButton.addActionListener(this);
        this.refreshPrinterButton.setEnabled(false);

        // Setup the button panel.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc2 = new GridBagConstraints();
        gc2 = Tools.createConstraints();
        gc2.weightx = 3;
        buttonPanel.add(this.manualOverride, gc2);
        gc2.gridx++;
        gc2.weightx = 0;
        buttonPanel.add(this.refreshPrinterButton, gc2);

        // Create this panel
        JPanel p = new JPanel(new GridBagLayout());

        // Build the GUI
        gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(5, 5, 5, 5);
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 0;
        p.add(this.description, gc);

        gc.gridy++;
        p.add(tp, gc);

        gc.gridy++;
        p.add(ip, gc);

        gc.gridy++;
        this.pNameMsgLabel = new ELabel("", " ");
        JPanel pNameMsgPanel = new JPanel(new GridBagLayout());
        pNameMsgPanel.add(this.pNameMsgLabel, gc);

        // Setup Trays Panel.
        JPanel tTable = new JPanel(new BorderLayout());
        tTable.setBorder(BorderFactory.createTitledBorder("Trays in this Printer"));
        tTable.add(this.trayTable.getScrollContainer(), BorderLayout.CENTER);
        tTable.add(buttonPanel, BorderLayout.SOUTH);

        this.selectPrinterPanel = new JPanel(new BorderLayout());
        this.selectPrinterPanel.add(p, BorderLayout.NORTH);
        this.selectPrinterPanel.add(tTable, BorderLayout.CENTER);
        this.selectPrinterPanel.add(pNameMsgPanel, BorderLayout.SOUTH);
        return this.selectPrinterPanel;
    }

    /**
     * Creates the fourth panel shown when the printer setup wizard is opened.
     * This panel allows the user to select which forms to allow on this
     * printer and what trays can be used for those forms on this printer.
     * 
     * @return A panel that has the information about mapping forms to printer
     *         trays.
     */
    private JPanel createMapFormsPanel() {
        GridBagConstraints gc1, gc2;

        // Create description panel
        JPanel p = new JPanel(new GridBagLayout());

        // Build the GUI
        gc1 = new GridBagConstraints();
        gc1.anchor = GridBagConstraints.NORTHWEST;
        gc1.fill = GridBagConstraints.BOTH;
        gc1.insets = new Insets(5, 5, 5, 5);
        gc1.gridheight = 1;
        gc1.gridwidth = 1;
        gc1.weightx = 1.0;
        gc1.gridx = 0;
        gc1.gridy = 0;
        this.description = new ELabel("", "Map Business Forms to Printer Tray");
        this.description.setFont(
                UIManager.getFont("Label.font").deriveFont(Font.BOLD, (18)));

        // Setup the basic Info panel.
        JEditorPane tp = new JEditorPane();
        tp.setBackground(getBackground());
        tp.setOpaque(false);
        tp.setContentType("text/html");
        tp.setEditable(false);
        tp.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        String msg =
            "Select the documents that you want to print and the tray you want it to print from.";
        tp.setText(msg);

        p.add(this.description, gc1);
        gc1.gridy++;
        p.add(tp, gc1);

        // Create table for Forms
        this.formsTable = null;
        this.validTrays = new DataValidation("");
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createCheckBoxColumn("");
        cols[1] = TableColumnFactory.createReadOnlyColumn("Forms", false, 30);
        cols[2] = TableColumnFactory.createInputTableColumn("Trays",
            this.validTrays, 20, true, false, true, 20);
        this.formsTable = new EclipseTable(cols, false, true, false);
        this.formsTable.setEnterToTabMap();
        this.formsTable.setVisibleRowCount(10);
        this.formsTable.setEnabled(true);
        // The editability check keeps the tray cell of an unticked form from being edited.
        this.formsTable.setEditabilityVerifier(this);
        this.formsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        this.formsTable.addTableInputChangeListener(this);

        // Setup Message Panel
        JPanel messagePanel = new JPanel(new GridBagLayout());
        gc2 = new GridBagConstraints();
        gc2.anchor = GridBagConstraints.NORTHWEST;
        gc1.fill = GridBagConstraints.BOTH;
        gc2.insets = new Insets(15, 5, 15, 5);
        gc2.gridheight = 1;
        gc2.gridwidth = 1;
        gc2.weightx = 1.0;
        gc2.weighty = 0.0;
        gc2.gridx = 0;
        gc2.gridy = 0;
        this.formsMsgLabel = new ELabel("", " ");
        messagePanel.add(this.formsMsgLabel, gc2);

        this.mapFormsPanel = new JPanel(new BorderLayout());
        this.mapFormsPanel.add(p, BorderLayout.NORTH);
        this.mapFormsPanel.add(this.formsTable.getScrollContainer(),
                BorderLayout.CENTER);
        this.mapFormsPanel.add(messagePanel, BorderLayout.SOUTH);
        return this.mapFormsPanel;
    }

    /**
     * Creates the third panel shown when the printer setup wizard is opened.
     * This panel is where the user can select which branch this printer is
     * in and which business locations this printer can be used.
     * 
     * @return A panel that has the information about selecting the branch
     *         and locations for the printer.
     */
    private JPanel createLocationPanel() {
        GridBagConstraints gc;
        JEditorPane brMsgPanel;

        // Setup the Description
        this.description = new ELabel("", "Printer Location Information");
        this.description.setFont(
                UIManager.getFont("Label.font").deriveFont(Font.BOLD, (18)));

        // Branch message
        brMsgPanel = new JEditorPane();
        brMsgPanel.setBackground(getBackground());
        brMsgPanel.setOpaque(false);
        brMsgPanel.setContentType("text/html");
        brMsgPanel.setEditable(false);
        brMsgPanel.putClientProperty(
            "JEditorPane.honorDisplayProperties", Boolean.TRUE);
        String brMessage =
                "Select the physical branch where this printer will be located.";
        brMsgPanel.setText(brMessage);

        // Printer Branch input
        this.printerBranch =
            new BranchInputField(helpid + "printerBranch", 25, false, false,
                false);
        this.printerBranch.addInputChangeListener(this);
        addRequiredField(this.printerBranch, "Printer Branch must be specified");

        // Setup the Description Panel
        JPanel descPanel = new JPanel(new GridBagLayout());
        gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(0, 0, 5, 0);
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 1.0;
        gc.gridx = 0;
        gc.gridy = 0;
        descPanel.add(this.description, gc);

        // Top Panel
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
        topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        topPanel.add(descPanel);

        // Branch Panel
        JPanel midPanel = new JPanel(new BorderLayout(5, 5));
        topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        midPanel.add(brMsgPanel);
        midPanel.add(Tools.createLabel("Printer Branch", 'C',
                this.printerBranch), BorderLayout.WEST);
        midPanel.add(this.printerBranch, BorderLayout.CENTER);
        midPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);
        topPanel.add(midPanel);

        // Printer Locations Panel
        topPanel.add(createPtrLocsPanel());

        // Add / Remove buttons and location toggle
        this.addButton = new EButton(helpid + "addbutton", "Add >>");
        this.removeButton =
            new EButton(helpid + "removebutton", "<< Remove");
        this.addButton.setMnemonic('A');
        this.addButton.setActionCommand("Add");
        this.removeButton.setMnemonic('R');
        this.removeButton.setActionCommand("Remove");
        this.addButton.addActionListener(this);
        this.removeButton.addActionListener(this);
        this.addButton.setEnabled(false);
        this.removeButton.setEnabled(false);
        this.locsToggle =
            new EclipseCheckBox("locsToggle", "Show All Locations");
        this.locsToggle.setActionCommand("Toggle Locs");
        this.locsToggle.setEnabled(false);
        this.locsToggle.addActionListener(this);

        // Add Button Panel
        JPanel addButtonPanel = new JPanel();
        addButtonPanel.setLayout(new GridBagLayout());
        gc = Tools.createConstraints();
        gc.anchor = GridBagConstraints.CENTER;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 0.0;
        addButtonPanel.add(this.addButton, gc);
        gc.gridy++;
        addButtonPanel.add(this.removeButton, gc);

        // Add Tables
        createAvailLocsTable();
        createAssignLocsTable();

        // Tables Panel
        JPanel tblPanel = new JPanel(new GridBagLayout());
        gc = Tools.createConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        tblPanel.add(this.availLocsTable.getScrollContainer(), gc);
        gc.gridx++;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        tblPanel.add(addButtonPanel, gc);
        gc.gridx++;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        tblPanel.add(this.assignedLocsTable.getScrollContainer(), gc);
        gc.gridx = 0;
        gc.gridy++;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        tblPanel.add(this.locsToggle, gc);

        JPanel locationPanel = new JPanel(new BorderLayout());
        locationPanel.add(topPanel, BorderLayout.NORTH);
        locationPanel.add(tblPanel, BorderLayout.CENTER);
        return locationPanel;
    }

    /**
     * Part of the location panel this will list the link for adding additional
     * locations
     * 
     * @return A Panel with the link for adding additional locations.
     */
    private JPanel createPtrLocsPanel() {
        String msg =
                "<html>Select the location(s) that will use this printer. "
                        + "To add a new printer location <a href>click here</a></html>";
        ELabel hdr = new ELabel("", msg);
        hdr.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click on the label opens location maintenance.
                if (e.getClickCount() == 1) {
                    openPlm();
                }
            }
        });

        JPanel ptrLocsPanel = new JPanel(new BorderLayout());
        ptrLocsPanel.add(hdr, BorderLayout.NORTH);
        return ptrLocsPanel;
    }

    /**
     * Creates the last panel shown when the printer setup wizard is opened.
     * This panel shows the user a summary of the selections they made while
     * setting up the printer and allows them to print a test page.
     * 
     * @return A panel that has the summary of the Printer setup and has a
     *         button to print a test page.
     */
    private JPanel createTestPrintPanel() {
        GridBagConstraints gc1, gc2;

        // Description Panel
        JPanel p = new JPanel(new GridBagLayout());
        gc1 = new GridBagConstraints();
        gc1.anchor = GridBagConstraints.NORTHWEST;
        gc1.insets = new Insets(5, 5, 5, 5);
        gc1.gridheight = 1;
        gc1.gridwidth = 1;
        gc1.weightx = 1.0;
        gc1.gridx = 0;
        gc1.gridy = 0;
        this.description = new ELabel("", "Print Test Pages");
        this.description.setFont(
                UIManager.getFont("Label.font").deriveFont(Font.BOLD, (18)));
        p.add(this.description, gc1);

        // Setup the basic Info panel.
        gc1.gridy++;
        JEditorPane tp = new JEditorPane();
        tp.setBackground(getBackground());
        tp.setOpaque(false);
        tp.setContentType("text/html");
        tp.setEditable(false);
        tp.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        String msg =
            "Verify the printer setup information shown below.<br>";
        msg +=
            "Click <b>Back</b> to make changes.<br>";
        msg +=
            "Click <b>Print Test Page</b> to verify a successful setup.<br>";
        msg += 
            "Click <b>Finish</b> to save changes and exit the wizard.<br>";

        tp.setText(msg);
        p.add(tp, gc1);
        // create the summary table
        this.summaryLabel = createSummaryLabel();

        // Setup the Summary Panel
        JPanel summaryPanel = new JPanel(new BorderLayout());
        summaryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder("Printer Setup Summary"),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        JScrollPane sp = new JScrollPane(this.summaryLabel);
        sp.setViewportBorder(null);
        sp.setBackground(getBackground());
        summaryPanel.add(sp);

        // Print Test Page Button Panel
        JPanel bp = new JPanel(new GridBagLayout());
        gc2 = new GridBagConstraints();
        gc2.anchor = GridBagConstraints.CENTER;
        gc2.insets = new Insets(10, 0, 10, 0);
        gc2.gridheight = 1;
        gc2.gridwidth = 1;
        gc2.weightx = 3.0;
        gc2.weighty = 0.0;
        gc2.gridx = 0;
        gc2.gridy = 0;
        this.testPrintButton =
            new EButton(helpid + "testprint", "Print Test Page");
        this.testPrintButton.setMnemonic('P');
        this.testPrintButton.setActionCommand("Print");
        this.testPrintButton.addActionListener(this);
        this.testPrintButton.setEnabled(false);
        bp.add(this.testPrintButton, gc2);

        this.testPagePanel = new JPanel(new BorderLayout());
        this.testPagePanel.add(p, BorderLayout.NORTH);
        this.testPagePanel.add(summaryPanel, BorderLayout.CENTER);
        this.testPagePanel.add(bp, BorderLayout.SOUTH);
        return this.testPagePanel;
    }

    /**
     * The summary label will list all of the options that were selected on the
     * previous panes and will list them out so that the user can see what was
     * added or assigned to the printer before finishing the setup.
     * 
     * @return A JTextComponent that will list the options selected for the
     *         printer.
     */
    private JTextComponent createSummaryLabel() {
        this.sumTextArea = new ETextPane(helpid);
        this.sumTextArea.setBackground(getBackground());
        this.sumTextArea.setOpaque(false);
        this.sumTextArea.setContentType("text/html");
        this.sumTextArea.setEditable(false);
        this.sumTextArea.putClientProperty("JEditorPane.honorDisplayProperties",
                Boolean.TRUE);
        this.sumTextArea.setFont(UIManager.getFont("Label.font"));
        Dimension size = new Dimension(80, 60);
        this.sumTextArea.setPreferredSize(size);
        this.sumTextArea.setMinimumSize(size);
        return this.sumTextArea;
    }

    /**
     * This is the main method for determining which panel should display after
     * the next button is pressed.
     */
    private void setEnabledButtons() {
        this.cancelButton.setEnabled(true);

        // Step numbers from 1 to 5 match the order in which the cards are added in initContent.
        switch (this.step) {
        case 1:
            this.backButton.setVisible(false);
            this.nextButton.setVisible(true);
            this.nextButton.setEnabled(true);
            this.finishButton.setVisible(false);
            this.nextButton.requestFocus();
            break;

        case 2:
            this.backButton.setVisible(true);
            this.backButton.setEnabled(true);

            this.nextButton.setEnabled(true);
            this.finishButton.setVisible(false);

            this.testPrintButton.setEnabled(true);
            this.eclipsePrinterName.requestFocus();
            // Reaching step 2 marks the wizard as started, which makes Cancel ask for confirmation
            // from then on.
            this.movedOn = true;
            break;

        case 3:
            this.backButton.setEnabled(true);
            this.nextButton.setEnabled(true);
            this.finishButton.setVisible(false);
            this.printerBranch.requestFocus();
            break;

        // Entering step 4 refreshes the tray choices from step 2 and shows any unmapped-form
        // message straight away.
        case 4:
            // Setup Map Trays and Forms Step
            this.backButton.setEnabled(true);
            this.nextButton.setVisible(true);
            this.nextButton.setEnabled(true);
            this.finishButton.setVisible(false);
            setAvailTrays();
            checkFormAssignment();
            break;

        // Entering step 5 rebuilds the summary and enables Finish only when all required fields
        // are filled.
        case 5:
            // Setup Test Print Step
            this.backButton.setEnabled(true);
            this.nextButton.setVisible(false);
            this.finishButton.setVisible(true);
            setPrinterSummary();
            this.testPrintButton.setEnabled(true);
            this.finishButton.setEnabled(finishOK());
            break;

        default:
            // Do nothing...
            break;
        }
    }

    /**
     * Goes through the different selections that were made while setting up the
     * printer and displays a summary to the user on what will be created and
     * set up for the printer.
     */
    private void setPrinterSummary() {

        // The mapped forms are rebuilt first so the summary shows what is ticked in the forms
        // table right now.
        getMappedForms();

        this.summaryMsg = "<html><body>";
        this.summaryMsg +=
            "<b>Eclipse Printer Name :</b> " + this.eclipsePrinterName.getID()
                + "<br>";
        this.summaryMsg +=
            "<b>Network Printer Name :</b> "
                + this.networkPrinterPath.getID() + "<br>";
        // Trays are listed from the tray choices made in step 4, with the value marks shown as
        // commas.
        if (this.validTrays != null && !this.validTrays.equals("")) {
            String trays =
                    Tools.replace(this.validTrays.getIDList().toString(),
                            Character.valueOf('\u00fd'), ", ");
            this.summaryMsg += "<b>Trays Allowed :</b> " + trays + "<br>";
        }
        this.summaryMsg += "<b>Branch :</b> " + this.printerBranch.getID() + "<br>";
        // Assigned locations are joined on the attribute mark into a comma list; the line is left
        // out when none are assigned.
        if (!this.assignedLocsTable.getData().equals("")) {
            String aLocs =
                    Tools.replace(this.assignedLocsTable.getData(), Character.valueOf('\u00fe'), ", ");
            this.summaryMsg += "<b>Assigned Locations :</b> " + aLocs + "<br>";
        }
        if (this.formsAssigned != null && !this.formsAssigned.equals("")) {
            String mappedForms =
                    Tools.replace(this.formsAssigned, Character.valueOf('\u00fe'), "<br>");
            this.summaryMsg += "<b>Mapped Forms :</b><br>" + mappedForms;
        }

        this.summaryMsg += "</body></html>";
        this.sumTextArea.setText(this.summaryMsg);
    }

    /**
     * Ensures that the conditions necessary to finish this wizard have been met.
     * 
     * @return true if the finished condition meets the requirements
     *         false if the finished condition does not meet the requirements
     */
    private boolean finishOK() {
        if (!checkRequiredFields()) {
            return false;
        }
        return true;
    }

    /**
     * Ensures that the conditions necessary to move from one step to the next
     * have been met.
     * 
     * @return true if the step conditions are met, otherwise false
     */
    protected boolean nextOK() {
        switch (this.step) {
        case 2:
            // need to handle printer name stuff in here.
            if (this.eclipsePrinterName.getID().equals("")
                    || this.networkPrinterPath.getID().equals("")) {
                return false;
            }
            // check printer name here.
            if (!checkPrinterName()) {
                return false;
            }
            // check for tray selected here, too.
            if (!checkTrayAssignment()) {
                return false;
            }
            break;

        case 3:
            // need to handle printer branch again in here.
            if (this.printerBranch.getID().equals("")) {
                return false;
            }
            break;

        case 4:
            // need to handle form assignment in here
            if (checkFormAssignment() && checkTraysAllowed()) {
                break;
            } else {
                return false;
            }

        default:
            // Do nothing..
            break;
        }

        return true;
    }

    /**
     * Returns the title set for this dialog.
     * 
     * @return The title.
     */
    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Create the available locations table.
     */
    private void createAvailLocsTable() {
        this.availLocsTable = null;
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] = TableColumnFactory.createReadOnlyColumn(
                "Available Locations", false);
        this.availLocsTable = new EclipseTable(cols, false, true, false);
        this.availLocsTable.addTableInputChangeListener(this);
        this.availLocsTable.setVisibleRowCount(10);
        this.availLocsColumn = cols[0];
    }

    /**
     * Create the assigned locations table.
     */
    private void createAssignLocsTable() {
        this.assignedLocsTable = null;
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] = TableColumnFactory.createReadOnlyColumn(
                "Assigned Locations", false);
        this.assignedLocsTable = new EclipseTable(cols, false, true, false);
        this.assignedLocsTable.addTableInputChangeListener(this);
        this.assignedLocsTable.setVisibleRowCount(10);
    }

    /**
     * Sets this dialog to a default state when opened. We put local window
     * variable intializations for every time the dialog is opened here.
     * 
     * @param evt The Frame Event passed when this window is opened.
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt) {
        // These flags are reset on every open so one run of the wizard does not carry state into
        // the next.
        this.movedOn = false;
        this.newPtrCreated = false;
        this.printedTestPage = false;
        this.closeOption = CANCEL_OPTION;
        this.svPrinterPath = "";

        // The existing printer names are loaded here, which the duplicate-name check in
        // checkPrinterName relies on.
        getPrinterList();
        setFormTableData();
        // Give focus to the next button in case they just hit [Enter]
        this.nextButton.requestFocus();
    }

    /**
     * Set the table with the valid forms loaded from the
     * PRINTER.SETUP.VALID.FORMS control record.
     */
    private void setFormTableData() {
        EDynArray validFormsRec =
            Tools.readControlRecord("PRINTER.SETUP.VALID.FORMS");
        // The forms are taken from the first attribute of the control record and raised so that
        // each value becomes its own table row.
        this.validForms = validFormsRec.get(1).raise(1);

        // With no valid forms configured, the forms table is left empty and step 4 has nothing to
        // map.
        if (this.validForms.equals("")) {
            return;
        }

        // append check boxes
        for (int row = 1; row <= this.validForms.dcount(); row++) {
            this.validForms.insert(row, 1, "");
        }

        this.formsTable.setData(this.validForms);
    }

    /**
     * Get the list of business locations based on branch.
     */
    private void setLocsTableData() {
        try {
            EclipseSubroutine subr =
                new EclipseSubroutine("ECL.FORMS.GET.PTR.LOCS", 3);
            subr.setArg(2, this.printerBranch.getID());
            subr.call();
            this.allPrinterLocs = new EDynArray(subr.getArg(0));
            this.brPrinterLocs = new EDynArray(subr.getArg(1));
        } catch (SessionException se) {
            LOGGER.error("Could Not Get Printer Locations Listing", se);
            this.allPrinterLocs = new EDynArray();
            this.brPrinterLocs = new EDynArray();
        }

        // The Show All Locations box picks which list fills the available table; the header names
        // the branch, or "All", to match.
        if (this.locsToggle.isSelected()) {
            this.availLocsTable.setData(this.allPrinterLocs);
            this.availLocsColumn
            .setHeaderValue("Available Locations - Br: All");
        } else {
            this.availLocsTable.setData(this.brPrinterLocs);
            this.availLocsColumn.setHeaderValue("Available Locations - Br: "
                    + this.printerBranch.getID());
        }
    }

    /**
     * Save the printer configuration.
     * @param updateType the type of update passed to the update subroutine
     * @return true if record was saved successfully
     *         false if errors saving record
     */
    private boolean savePrinterSettings(int updateType) {

        String errMsg = "";

        EDynArray printerInfo = new EDynArray();
        printerInfo.set(1, printerType);
        printerInfo.set(2, this.networkPrinterPath.getID());
        printerInfo.set(3, this.printerBranch.getID());
        // The table data is lowered one level so each whole table fits into a single attribute of
        // the record sent to the update subroutine.
        printerInfo.set(4, Tools.lower(this.trayTable.getData(), 1));
        printerInfo.set(5, Tools.lower(this.formsTable.getData(), 1));
        printerInfo.set(6, Tools.lower(this.assignedLocsTable.getData(), 1));
        printerInfo.set(7, this.manualOverride.isSelected());
        printerInfo.set(8, this.eclipsePrinterName.getID());

        try {
            EclipseSubroutine subr =
                new EclipseSubroutine("ECL.FORMS.UPD.PTR.INFO", 4);
            // The update type goes in argument 0 and the record in argument 2; a non-empty
            // argument 3 is treated as a failed save.
            subr.setArg(0, updateType);
            subr.setArg(2, printerInfo);
            subr.call();
            errMsg = subr.getArg(3);
        } catch (SessionException se) {
            LOGGER.error("Could not update printer settings",
                    se);
            EclipseOptionPane.showErrorMessage(helpid + "saveError", this,
                    "There was an error updating Printer settings.");
            return false;
        }

        if (!errMsg.equals("")) {
            EclipseOptionPane.showErrorMessage(helpid + "saveError", this,
                    "There was an error updating Printer settings.");
            return false;
        }

        // newPtrCreated is only set after a save with no error message, so newPrinterCreated
        // reports false after any failed attempt.
        this.newPtrCreated = true;
        return true;
    }

    /**
     * Get the assign trays from the tray table
     */
    private void setAvailTrays() {
        int trayTblCnt = this.trayTable.getRowCount();
        int trayCnt = 0;

        this.useTrays = new EDynArray();

        // Only rows that are ticked and have a tray name become choices; for example ticked rows
        // "Tray 1" and "Tray 2" give the list Tray 1, Tray 2 in table order.
        for (int tableRow = 0; tableRow < trayTblCnt; tableRow++) {
            if (Tools.uniBoolean(this.trayTable.getIDValueAt(tableRow, 0))
                    && !this.trayTable.getIDValueAt(tableRow, 1).equals("")) {
                trayCnt++;
                String trayId = this.trayTable.getIDValueAt(tableRow, 1);
                this.useTrays.set(1, trayCnt, trayId);
            }
        }

        // Replacing the forms table's tray choices here means that unticking a tray in step 2
        // removes it from the list offered in step 4.
        this.validTrays.setDataList(useTrays);
    }

    /**
     * Get forms that have been assigned in the form table
     */
    private void getMappedForms() {

        this.formsAssigned = new EDynArray();
        int rowCount = this.formsTable.getRowCount();
        int formsCnt = 0;

        for (int tableRow = 0; tableRow < rowCount; tableRow++) {
            // A form counts as mapped only when it is ticked and has a tray; each entry reads as
            // "form - tray" for the summary.
            if (Tools.uniBoolean(this.formsTable.getIDValueAt(tableRow, 0))
                    && !this.formsTable.getDisplayValueAt(tableRow, 2).equals("")) {
                formsCnt++;
                String formMap = formsTable.getDisplayValueAt(tableRow, 1)
                        + " - "
                        + formsTable.getDisplayValueAt(tableRow, 2);
                this.formsAssigned.set(formsCnt, formMap);
            }
        }
    }

    /**
     * Check to make sure that a tray is selected before continuing. If a tray
     * is selected, check to make sure that this tray has a form assigned to
     * it before continuing.
     * 
     * @return true if trays conditions are ok, otherwise false
     */
    private boolean checkTrayAssignment() {

        boolean atleastOneTrayAssigned = false;

        int rowCount = this.trayTable.getRowCount();

        for (int tableRow = 0; tableRow < rowCount; tableRow++) {

            if (Tools.uniBoolean(this.trayTable.getIDValueAt(tableRow, 0))) {
                atleastOneTrayAssigned = true;
                // Every selected tray needs both a tray name and a form type; the first incomplete
                // row stops the check with a message.
                if (trayTable.getDisplayValueAt(tableRow, 1).equals("")
                        || this.trayTable.getDisplayValueAt(tableRow, 2).equals("")) {
                    String trayMsg =
                        "<html><font color=red><b>"
                            + "Tray and Form Type assignment required"
                            + " for all selected trays."
                            + "</b></font></html>";
                    this.pNameMsgLabel.setText(trayMsg);
                    return false;
                }
            }
        }

        // Moving past step 2 needs at least one tray ticked.
        if (!atleastOneTrayAssigned) {
            String trayMsg =
                "<html><font color=red><b>"
                    + "A tray must be selected in order to continue." + "</b></font></html>";
            this.pNameMsgLabel.setText(trayMsg);
            return false;
        }

        // Everything's cool.
        if (!this.pNameMsgLabel.getText().equals("")) {
            this.pNameMsgLabel.setText("");
        }

        return true;
    }

    /**
     * Returns false if one or more forms did not have a tray assigned to it.
     * 
     * @return true if forms are assigned to trays, otherwise false
     */
    private boolean checkFormAssignment() {

        this.formsNotAssigned = new EDynArray();
        boolean retVal = true;

        int rowCount = this.formsTable.getRowCount();
        int formsCnt = 0;

        for (int tableRow = 0; tableRow < rowCount; tableRow++) {
            // A form that is ticked but has no tray is collected in formsNotAssigned and makes the
            // step fail.
            if (Tools.uniBoolean(this.formsTable.getIDValueAt(tableRow, 0))
                    && this.formsTable.getDisplayValueAt(tableRow, 2).equals("")) {
                formsCnt++;
                String formId = this.formsTable.getDisplayValueAt(tableRow, 1);
                this.formsNotAssigned.set(formsCnt, formId);
                retVal = false;
            }
        }

        if (!retVal) {
            String formsMsg =
                "<html><font color=red><b>"
                    + "Tray assignment required for all selected forms." + "</b></font></html>";
            this.formsMsgLabel.setText(formsMsg);
            return retVal;
        }

        // Everyones cool.
        if (!this.formsMsgLabel.getText().equals("")) {
            this.formsMsgLabel.setText("");
        }

        return retVal;
    }

    /**
     * Check to see if each form in the form/tray assignment table has a tray
     * from the printer that is in the tray/form/type table.
     * 
     * @return true if all of the assigned forms are assigned to an available
     *         tray
     *         false if at least one of the assigned forms was assigned to a
     *         tray no longer available.
     */
    private boolean checkTraysAllowed() {

        boolean traysAssignedOk = true;
        int formRowCount = this.formsTable.getRowCount();
        int trayRowCount = this.trayTable.getRowCount();
        EDynArray trays = new EDynArray();
        int trayCnt = 0;
        for (int tTableRow = 0; tTableRow < trayRowCount; tTableRow++) {
            if (Tools.uniBoolean(this.trayTable.getIDValueAt(tTableRow, 0))) {
                trayCnt++;
                trays.set(trayCnt, this.trayTable.getDisplayValueAt(tTableRow, 1));
            }
        }
        String trayAssigned = "";
        int pos;
        for (int tableRow = 0;tableRow < formRowCount; tableRow++) {
            if (Tools.uniBoolean(this.formsTable.getIDValueAt(tableRow, 0))) {
                trayAssigned = this.formsTable.getIDValueAt(tableRow, 2);
                if (!trayAssigned.equals("")) {
                    // The tray stored on each selected form must still be one of the selected
                    // trays in the tray table; the first form whose tray is missing stops the
                    // check.
                    pos = Tools.locate(trayAssigned, trays, 0);
                    if (pos < 1) {
                        traysAssignedOk = false;
                        break;
                    }
                }
            }
        }

        if (!traysAssignedOk) {
            String trayMsg =
                "<html><font color=red><b>"
                    + trayAssigned + " is no longer allowed on this printer."
                    + "</b></font></html>";
            this.formsMsgLabel.setText(trayMsg);

            return traysAssignedOk;
        }

        // Everyones cool.
        if (!this.formsMsgLabel.getText().equals("")) {
            this.formsMsgLabel.setText("");
        }

        return traysAssignedOk;
    }

    /**
     * Run when the wizard is being closed. On cancel, confirms with the user
     * that they want to cancel the printer setup. On finish, offers to print
     * a test page if none was printed and then saves the printer settings.
     * 
     * @return true if the close can continue, otherwise false
     */
    @Override
    public boolean windowCloseAllowed() {
        boolean closeOk = true;
        // The cancel confirmation is only asked once the user has reached step 2, so cancelling
        // from the first, purely informational step closes without a prompt.
        if (this.movedOn && this.closeOption.equals(CANCEL_OPTION)) {
            int ans = EclipseOptionPane.showConfirmDialog("confirm_cancel",
                this,
                "Are you sure that you want to cancel the creation of this "
                    + "printer?", "Cancel Printer Setup", EclipseOptionPane.YES_NO_OPTION);
            // The dialog is shown with option type 5 and only a result of 6 lets the cancel
            // proceed; any other answer, including closing the dialog, keeps the wizard open.
            if (ans != EclipseOptionPane.YES_OPTION) {
                closeOk = false;
            }
        } else if (this.closeOption.equals(FINISH_OPTION)) {
            if (!this.printedTestPage) {
                int ans =
                    EclipseOptionPane.showConfirmDialog("confirm_no_print", this,
                        "You did not print a test page for your setup. "
                        + "Do you want to print one?", "Print Test Page",
                        EclipseOptionPane.YES_NO_OPTION);
                // Only an answer of 6 prints the test page; any other answer skips printing and
                // goes straight on to saving.
                if (ans == EclipseOptionPane.YES_OPTION) {
                    printTestPage();
                }
            }
            // The settings are saved on finish whether or not the test page was printed; a failed
            // save keeps the wizard open after its error message, so the settings are not lost.
            closeOk = savePrinterSettings(NEW_RECORD);
        }
        return closeOk;
    }

    /**
     * Performs field specific validations when the input is complete.
     * 
     * @param evt The event passed when the input field's value changes
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        // Each field unlocks the next one: a valid printer name enables the network path, and a
        // readable path enables the tray controls.
        if (src.equals(this.eclipsePrinterName)) {
            if (!checkPrinterName()) {
                this.eclipsePrinterName.requestFocus();
                return;
            }
            this.networkPrinterPath.setEnabled(true);
            this.formsTable.setEditabilityVerifier(this);
            this.networkPrinterPath.requestFocus();
        } else if (src.equals(this.networkPrinterPath)) {
            if (!getPrinterSettings()) {
                this.networkPrinterPath.requestFocus();
                return;
            }
            this.manualOverride.setEnabled(true);
            this.refreshPrinterButton.setEnabled(true);
            this.trayTable.requestFocus();
        } else if (src.equals(this.printerBranch)) {
            // Choosing a branch enables the location controls and reloads the available locations
            // for that branch.
            this.assignedLocsTable.setEnabled(true);
            this.addButton.setEnabled(true);
            this.removeButton.setEnabled(true);
            this.locsToggle.setEnabled(true);
            setLocsTableData();
        }
    }

    /**
     * Performs table specific validations when the input is complete.
     * 
     * @param evt The table event passed when a tables input values change
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        int col = evt.getColumn();
        if (evt.getSource().equals(this.formsTable.getModel())
                && col == 0) {
            int row = evt.getRow();
            // Unticking a form clears its tray in both the ID and display values so an unselected
            // form never carries a tray into the save.
            if (!Tools.uniBoolean(formsTable.getIDValueAt(row, 0))) {
                this.formsTable.setIDValueAt("", row, 2, false);
                this.formsTable.setDisplayValueAt("", row, 2, false);
            } else {
                // When exactly one tray is allowed, ticking a form fills that tray in
                // automatically; with two or more trays the user must pick one. useTrays is built
                // in setAvailTrays on entering step 4, so it must exist before the forms table is
                // used.
                int trayCnt =
                    Tools.dcount(this.useTrays.get(1), '\u00fd');
                if (trayCnt == 1) {
                    this.formsTable.setIDValueAt(useTrays.get(1, 1), row, 2, false);
                    this.formsTable.setDisplayValueAt(useTrays.get(1, 1), row, 2, false);
                }
            }
        }
    }

    /**
     * Handles the button clicks for the printer setup wizard.
     * 
     * @param evt The event passed by the Swing UI.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        // The step only moves forward after nextOK passes; the card is advanced before the button
        // state is updated so both stay in step.
        if (cmd.equals("Next")) {
            if (nextOK()) {
                this.cardLayout.next(this.wizardPanel);
                this.step++;
                setEnabledButtons();
                setTitle("New Printer Setup Wizard" + " - Step " + this.step + " of "
                        + numSteps);
            }
        } else if (cmd.equals("Back")) {
            // Back skips validation so the user can always return and change earlier choices.
            this.cardLayout.previous(this.wizardPanel);
            this.step--;
            setEnabledButtons();
            setTitle("New Printer Setup Wizard" + " - Step " + this.step + " of "
                    + numSteps);
        } else if (cmd.equals("Cancel")) {
            this.closeOption = CANCEL_OPTION;
            closeWindow();
        } else if (cmd.equals("Finish")) {
            // Finish sets FINISH_OPTION before closing so windowCloseAllowed offers the test page
            // and saves instead of asking to cancel.
            if (finishOK()) {
                this.closeOption = FINISH_OPTION;
                closeWindow();
            }
        } else if (cmd.equals("Print")) {
            printTestPage();
        } else if (cmd.equals("Refresh")) {
            getPrinterSettings();
        } else if (cmd.equals("Add")) {
            addPrinterLocation();
        } else if (cmd.equals("Remove")) {
            removePrinterLocation();
        } else if (cmd.equals("Toggle Locs")) {
            if (this.locsToggle.isSelected()) {
                this.availLocsColumn
                .setHeaderValue("Available Locations - Br: All");
                this.availLocsTable.setData(this.allPrinterLocs);
            } else {
                this.availLocsColumn
                .setHeaderValue("Available Locations - Br: "
                        + this.printerBranch.getID());
                this.availLocsTable.setData(this.brPrinterLocs);
            }
        } else if (cmd.equals("Override")) {
            if (this.manualOverride.isSelected()) {
                this.traysColumn.setEditable(true);
                this.trayTable.setNewOk(true);
                this.trayTable.setDeleteOk(true);
            } else {
                // Unticking Manual Override reloads the driver's trays; if the user refuses or the
                // lookup fails, the box is ticked again so the table stays in manual mode.
                if (!getPrinterSettings()) {
                    // exit early from deselecting the checkbox
                    this.manualOverride.setSelected(true);
                }
            }
        }
    }

    /**
     * The tray column of the forms table is only editable on rows where the
     * form's checkbox is selected.
     * 
     * @param row The row of the table being edited.
     * @param col The column of the table being edited.
     * @return true if the specified table cell is to be editable, otherwise false
     */
    @Override
    public boolean verifyEditability(int row, int col) {
        boolean returnValue = true;

        // Only the tray column is guarded: its cell can be edited only when the row's form is
        // ticked.
        if (col == 2) {
            if (!Tools.uniBoolean(this.formsTable.getIDValueAt(row, 0))) {
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Retrieves the list of existing printers.
     */
    private void getPrinterList() {
        this.printerList = new EDynArray();
        try {
            EclipseSubroutine subr =
                new EclipseSubroutine("ECL.FORMS.GET.PTR.LIST", 3);
            subr.call();
            this.printerList.setValue(subr.getArg(0));
        } catch (SessionException se) {
            LOGGER.error("Could Not Get Printer Listing", se);
        }
    }

    /**
     * Retrieve the printer settings for the entered network printer and
     * update the tray table.
     * @return true if settings retrieved were ok, otherwise false
     */
    private boolean getPrinterSettings() {

        String printerPath = this.networkPrinterPath.getID();

        EclipseFormsGetPrinterInfo driverData =
            new EclipseFormsGetPrinterInfo();

        this.driverInfo = driverData.getPrinterInfo(printerPath);

        // Check for printer settings.
        if (this.driverInfo.get(1).equals("") || this.driverInfo.get(2).equals("")) {
            String accessPtrErrMsg =
                "<html><body>The system cannot read the printer information for the "
                    + "printer entered.<br><br>";
            accessPtrErrMsg +=
                "Select OK to accept the changes to the new printer "
                    + "and <b>clear the current tray information</b> or <br>";
            accessPtrErrMsg +=
                "Select Cancel to abort changes and keep the "
                    + "current printer." + "<br>";
            accessPtrErrMsg += "<br></body></html>";

            int resp = EclipseOptionPane.showConfirmDialog(helpid
                    + "printeraccesserror", this, accessPtrErrMsg,
                    "Unable to access printer information",
                    2, 2);
            // Any response other than 3 keeps the previous printer: the path is reverted to the
            // last accepted one, or cleared if none was accepted yet, and the tray table is left
            // untouched.
            if (resp != EclipseOptionPane.OK_OPTION) {
                if (this.svPrinterPath.equals("")) {
                    this.networkPrinterPath.setValue("");
                } else if (!this.svPrinterPath.equals("")
                        && !this.svPrinterPath.equals(this.networkPrinterPath.getID())) {
                    this.networkPrinterPath.setValue(this.svPrinterPath);
                }
                return false;
            }

            // Accepting an unreadable printer empties the tray table and switches to manual entry,
            // so the user must type trays in by hand; the Manual Override box is ticked to match.
            this.trayTable.clearTable();
            this.traysColumn.setEditable(true);
            this.trayTable.setNewOk(true);
            this.trayTable.setDeleteOk(true);
            this.manualOverride.setSelected(true);

        } else {
            // we were able to retrieve printer settings. verify trays and forms
            // have not changed.
            if (!updateTraysForms(this.driverInfo)) {
                if (this.svPrinterPath.equals("")) {
                    this.networkPrinterPath.setValue("");
                } else if (!this.svPrinterPath.equals("")
                        && !this.svPrinterPath.equals(this.networkPrinterPath.getID())) {
                    this.networkPrinterPath.setValue(this.svPrinterPath);
                    // Reverting the path also reloads the form types for the restored printer,
                    // because updateTraysForms has already replaced them with the rejected
                    // printer's list.
                    getPrinterFormTypes(this.networkPrinterPath.getID());
                }
                return false;
            }
        }

        // svPrinterPath is only updated once the settings were read or accepted, so a later failed
        // lookup can revert to this value.
        this.svPrinterPath = this.networkPrinterPath.getDisplayString();
        return true;
    }

    /**
     * Get the list of valid printers.
     */
    private void getPrinterListing() {
        EclipseFormsGetPrinterInfo driverData =
            new EclipseFormsGetPrinterInfo();

        this.validPrinters = driverData.getPrinterInfo("");
    }

    /**
     * Retrieve the list of form types for the given printer.
     */
    private void getPrinterFormTypes(String printerPath) {

        EclipseFormsGetPrinterInfo driverData =
            new EclipseFormsGetPrinterInfo();

        this.printerFormTypes.setDataList(driverData.getPrinterInfo(
            printerPath).get(2));
    }

    /**
     * Checks if printer exists in listing.
     * 
     * @return true if check was ok, otherwise false
     */
    private boolean checkPrinterName() {
        // The name is trimmed and written back so that leading or trailing spaces cannot make a
        // duplicate name look unique.
        String ptrName = this.eclipsePrinterName.getID().trim();
        this.eclipsePrinterName.setValue(ptrName);

        String printers = Tools.raise(this.printerList);
        // A name already found in the existing printer list is rejected; the list is loaded when
        // the window opens.
        if (Tools.locate(ptrName, printers, 0) > 0) {
            String msg = "<html><font color=red><b>";
            msg += "The printer name entered already exists. "
                    + "Printer names must be unique.";
            msg += "</b></font></html>";
            this.pNameMsgLabel.setText(msg);
            return false;
        }
        this.pNameMsgLabel.setText("");
        return true;
    }

    /**
     * Update the forms and trays configurations if different from
     * driver settings should they have changed.
     * 
     * @param driverInfo EDynArray with Driver Information.
     * @return true if ok to continue from the panel, false if more work to do
     */
    private boolean updateTraysForms(EDynArray driverInfo) {
        EDynArray driverTrays = new EDynArray(driverInfo.get(1));
        EDynArray driverForms = new EDynArray(driverInfo.get(2));
        EDynArray newTrayInfo = new EDynArray();
        EDynArray newTrays = new EDynArray();

        String defaultFormType = getDefaultFormType(driverForms);
        this.printerFormTypes.setDataList(driverForms);

        int newTrayCnt = Tools.dcount(driverTrays, '\u00fd');
        String trayName;
        int rowCount = this.trayTable.getRowCount();

        for (int tCnt = 1; tCnt <= newTrayCnt; tCnt++) {
            // Setup NewInfo array
            String useTray = "0";
            if (tCnt <= rowCount) {
                trayName = this.trayTable.getIDValueAt((tCnt - 1), 1);
                // Keep the existing use flag for this row
                useTray = this.trayTable.getIDValueAt((tCnt - 1), 0);
                if (!trayName.equals("")) {
                    newTrays.set(1, tCnt, this.trayTable.getIDValueAt((tCnt - 1), 1));
                }
            }
            // Each row is built as use flag, tray name and form type joined with the value mark,
            // matching the three tray table columns; every row gets the same default form type.
            newTrayInfo.set(tCnt, useTray + "\u00fd" + driverTrays.get(1,tCnt)
                    + "\u00fd" + defaultFormType);
        }

        // first time through tray table should be blank (step 2)
        if (this.trayTable.getData().equals("")) {
            this.trayTable.setData(newTrayInfo);
            return true;
        }

        // tables are same
        if (driverTrays.equals(newTrays)) {
            return true;
        }

        // Trays are different, update info if they want to
        String printerName = this.eclipsePrinterName.getID();
        String msg = "You are about to change your Printer Trays.  Continue?";
        int resp = EclipseOptionPane.showConfirmDialog(helpid
                + "refreshPrinter", this, msg, "Refresh Printer Settings - "
                    + printerName, 5, 2);
        // Only a response of 6 replaces the table; declining returns false so the caller reverts
        // the printer path.
        if (resp != EclipseOptionPane.YES_OPTION) {
            return false;
        }

        // Loading the driver's trays leaves manual mode: the tray names become read-only and rows
        // can no longer be added or deleted.
        this.trayTable.setData(newTrayInfo);
        this.traysColumn.setEditable(false);
        this.trayTable.setNewOk(false);
        this.trayTable.setDeleteOk(false);
        this.manualOverride.setSelected(false);
        return true;
    }

    /**
     * Find a suitable default form to set on the newly created printer.
     * @param driverForms driver forms array.
     * @return string of default form
     */
    private String getDefaultFormType(EDynArray driverForms) {
        String defaultFormType = "";
        int count = driverForms.dcount(1);
        String formType;
        // look for "Letter" exactly
        for (int i = 1; i <= count; i++) {
            formType = driverForms.get(1, i).toString();
            if (Tools.findString("Letter", formType)) {
                if (formType.equals("Letter")) {
                    defaultFormType = formType;
                }
            }
        }
        // look for a "Letter " (with a space)
        if (defaultFormType.equals("")) {
            for (int i = 1; i <= count; i++) {
                formType = driverForms.get(1, i).toString();
                if (Tools.findString("Letter", formType)) {
                    if (formType.startsWith("Letter ")) {
                        defaultFormType = formType;
                    }
                }
            }
        }
        return defaultFormType;
    }

    /**
     * Moves the selected locations from the available list to the assigned
     * list.
     */
    private void addPrinterLocation() {
        int tableCnt = this.assignedLocsTable.getRowCount();
        int[] selRows = this.availLocsTable.getSelectedRows();
        if (selRows.length > 0) {
            for (int i = 0; i < selRows.length; i++) {
                String locSelected =
                    this.availLocsTable.getDisplayValueAt(selRows[i], 0);
                boolean itemFound = false;
                int itemPos = 0;
                // A location already in the assigned table is skipped, so adding it twice leaves a
                // single row.
                while (itemPos < tableCnt && !itemFound) {
                    if (locSelected.equals(this.assignedLocsTable.getDisplayValueAt(
                            itemPos, 0))) {
                        itemFound = true;
                    }
                    itemPos++;
                }
                if (!itemFound) {
                    EDynArray newRow = new EDynArray(locSelected);
                    newRow.set(1, 1, locSelected);
                    this.assignedLocsTable.addRow(newRow);
                }
            }
        }
    }

    /**
     * Remove the selected locations from the assigned list.
     */
    private void removePrinterLocation() {
        int[] rows = this.assignedLocsTable.getSelectedRows();
        int rowCt = rows.length;
        // Rows are removed from the highest selected index down so earlier deletions do not shift
        // the rows still to be removed.
        for (int rowPos = rowCt - 1; rowPos >= 0; rowPos--) {
            this.assignedLocsTable.deleteRow(rows[rowPos]);
        }
    }

    /**
     * Print the specified trays and forms with the test page.
     */
    private void printTestPage() {
        EDynArray trays = new EDynArray();
        EDynArray formTypes = new EDynArray();
        boolean atleastOneTraySelected = false;
        int rowCount = this.trayTable.getRowCount();
        int trayCnt = 0;
        String trayId = "";
        String formId = "";

        for (int tableRow = 0; tableRow < rowCount; tableRow++) {
            if (Tools.uniBoolean(this.trayTable.getIDValueAt(tableRow, 0))) {
                trayCnt++;
                trayId = this.trayTable.getDisplayValueAt(tableRow, 1);
                formId = this.trayTable.getDisplayValueAt(tableRow, 2);
                trays.set(trayCnt, trayId);
                formTypes.set(trayCnt, formId);
                atleastOneTraySelected = true;
            }
        }
        // Do something meaningful even if trays and form types are blank
        if (atleastOneTraySelected) {
            String printerName = this.eclipsePrinterName.getID();
            String printerPath = this.networkPrinterPath.getID();

            EclipseFormsPrintTestPage testPage =
                new EclipseFormsPrintTestPage();

            String printerResponse = "";
            // Each selected tray gets its own test page with its form type; any non-empty reply is
            // shown with the tray name and the remaining trays are still printed.
            for (int tCnt = 1; tCnt <= trayCnt; tCnt++) {
                String printerTray = trays.get(tCnt).toString();
                String printerForm = formTypes.get(tCnt).toString();
                printerResponse =
                    testPage.printTestPage(printerName, printerPath,
                        printerTray, printerForm);
                if (!printerResponse.equals("")) {
                    EclipseOptionPane.showMessageDialog("printTestPage", this,
                        printerTray + ": " + printerResponse);
                }
            }
            // printedTestPage is set once at least one tray was sent, even if a tray reported an
            // error, so finishing will not offer another test page.
            this.printedTestPage = true;
        } else {
            EclipseOptionPane.showErrorMessage("f3", this,
                    "Please select a tray to send a Test Page to.");
        }
    }

    /**
     * Method called to open the Printer Location Maintenance dialog.
     */
    private void openPlm() {
        EclipseFrame[] fs =
            EclipseWindowController.getInstance().getOpenWindows();
        // If no plm frame exists, open it. Else bring it to focus.
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].getContentPane() instanceof PrinterLocationMaintenance) {
                fs[i].toFront();
                return;
            }
        }
        PrinterLocationMaintenance plm = new PrinterLocationMaintenance();
        EclipseWindowController.createWindow(this, plm);
    }

    /**
     * Determines if a new printer was created during processing or not.
     * @return newPtrCreated boolean
     */
    public boolean newPrinterCreated() {
        return this.newPtrCreated;
    }
}
