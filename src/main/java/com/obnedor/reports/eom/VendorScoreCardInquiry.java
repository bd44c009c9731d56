/*
 * Runs a vendor scorecard screen: the user picks a vendor, branch, date range and which
 * purchase-order kinds to include, and Update asks a host subroutine for summary, EDI and
 * inventory figures, which are formatted into four titled result panels. Every event comes back to
 * this object through inputValueChanged for field changes and actionPerformed for buttons and menu
 * items, dispatched by action-command string. Changing the branch runs setupLimits, which fills
 * the shared minSD, maxED and builtBuylines state used to clamp the dates and feed the Buy Lines
 * viewer. The inventoryOptions string is rebuilt from the end date by checkInventoryOptions until
 * the user picks options in its dialog. After that it is passed unchanged to the data call, the
 * report and the inventory chart.
 */
package com.obnedor.reports.eom;

import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ToolsLocale;
import com.obnedor.application.reportlauncher.ChartType;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Acts as the listener for its own inputs, menu items and graph buttons, so any new control must
 * use an action command that actionPerformed recognises.
 */
public class VendorScoreCardInquiry extends ContentPane {

    /**
     * Passed to the error dialog so a failed data call can be traced to this screen.
     */
    private static final String CLASS_NAME = VendorScoreCardInquiry.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private BranchInputField branchInput;
    private DateInput startDate;
    private DateInput endDate;
    private InputField vendorInput;

    private EclipseCheckBox includeStock;
    private EclipseCheckBox includeDirect;
    private EclipseCheckBox includeProcure;

    private EButton update;
    /**
     * Filled by getExternalMenus; buylinesMenuItem is kept so the Buy Lines item can be enabled or
     * disabled as the vendor and branch change.
     */
    private EMenu[] menus;
    private EMenuItem buylinesMenuItem;

    // labels
    private Color labelColor;

    // global vars
    private String inventoryOptions;
    /**
     * Once true it stays true, because actionPerformed only ORs into it; from then on
     * checkInventoryOptions no longer overwrites inventoryOptions with end-date defaults.
     */
    private boolean inventoryOptionsChosen;
    /**
     * Both bounds are assigned only by setupLimits and are compared as integers through
     * Tools.uniInt when the date fields change.
     */
    private String minSD;
    private String maxED;
    /**
     * Buy lines returned for the current vendor and branch, with value 2 of each attribute set to
     * true for every buy line that passed the control-record check.
     */
    private EDynArray builtBuylines;

    /**
     * Value labels are created by the panel builders, filled by getScoreCardData and blanked by
     * clearScorecardInfo; the panel builders must run before either of the other two.
     */
    private ELabel avgLeadTimes;
    private ELabel avgNoShipments;
    private ELabel initialFillRate;
    private ELabel shippingAccuracy;
    private ELabel totalPOs;
    private ELabel totalLines;
    private ELabel ediDollars;
    private ELabel ediPOs;
    private ELabel ediLines;
    private ELabel inbound855s;
    private ELabel inbound856s;
    private ELabel inbound810s;
    private ELabel dollarsPercent;
    private ELabel linesPercent;
    private ELabel posPercent;

    private ELabel totalDollars;
    private ELabel stockDollars;
    private ELabel directDollars;
    private ELabel procureDollars;
    private ELabel averageInventory;
    private ELabel overstockInventory;
    private ELabel stagnentInventory;
    private ELabel overstockPercent;
    private ELabel stagnantPercent;
    private ELabel turns;
    private ELabel invDate;

    /**
     * Initial vendor and branch, read once in createInputs; vendor must not be null because
     * createInputs calls equals on it.
     */
    private String vendor;
    private String branch;

    /**
     * Starts with no preset vendor or branch, so createInputs skips the vendor record lookup.
     */
    public VendorScoreCardInquiry() {
        this("", "");
    }

    /**
     * @param vendor initial vendor ID
     * @param branch initial branch
     */
    public VendorScoreCardInquiry(String vendor, String branch) {
        // Only stored here; the input fields do not exist until initContent calls createInputs.
        this.vendor = vendor;
        this.branch = branch;
    }

    @Override
    public String getTitle() {
        return "Vendor Scorecard Inquiry";
    }

    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // Rebuilds the menu on each call; every item routes back to actionPerformed with its label
        // as the command, and Buy Lines starts disabled until a branch change has fetched buy
        // lines.
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        buylinesMenuItem = menus[0].addItem("Buy Lines", 'B', 'B', this);
        buylinesMenuItem.setEnabled(false);
        menus[0].addItem("Inventory Options", 'I', 0, this);
        menus[0].addItem("Report", 'R', 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // A new branch means a new vendor/branch pair, so the date limits and buy lines are
        // recomputed before the Buy Lines item is offered.
        if (evt.getSource().equals(branchInput)) {
            setupLimits();
            if (builtBuylines != null && !builtBuylines.equals("")) {
                buylinesMenuItem.setEnabled(true);
            }
        }
        // Dates are compared as integers, so a start date of 17990 against a minSD of 18000 is
        // reset to 18000, the user is told where loaded data begins, and focus returns to the
        // field.
        if (evt.getSource().equals(startDate) && Tools.uniInt(startDate.getID()) < Tools.uniInt(minSD)) {
            startDate.setID(minSD);
            String eMsg = "For Vendor/Brs selected, the data load begins on " + ToolsDateTime.convertEclipseDate(minSD);
            EclipseOptionPane.showErrorMessage("minSD", this, eMsg);
            startDate.requestFocus();
        }
        // Same clamp from the other side: an end date past maxED is pulled back to maxED with a
        // message.
        if (evt.getSource().equals(endDate) && Tools.uniInt(endDate.getID()) > Tools.uniInt(maxED)) {
            endDate.setID(maxED);
            String eMsg = "For Vendor/Brs selected, the data load ends on " + ToolsDateTime.convertEclipseDate(maxED);
            EclipseOptionPane.showErrorMessage("maxED", this, eMsg);
            endDate.requestFocus();
        }
        // Results, dates and branch belong to the previous vendor, so all of them are wiped and
        // the Buy Lines item is disabled.
        if (evt.getSource().equals(vendorInput)) {
            clearScorecardInfo();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands come from the graph buttons made in buildGraphBorder, the Update button and the
        // File menu item labels; every command except Buy Lines and Exit is run only after
        // checkRequiredFields passes.
        String cmd = e.getActionCommand();
        if (cmd.equals("Graph Vendor Purchase")) {
            if (checkRequiredFields()) {
                graphPurchase();
            }
        } else if (cmd.equals("Graph Performance")) {
            if (checkRequiredFields()) {
                graphPerformance();
            }
        } else if (cmd.equals("Graph EDI")) {
            if (checkRequiredFields()) {
                graphEDI();
            }
        } else if (cmd.equals("Graph Inventory")) {
            if (checkRequiredFields()) {
                graphInventory();
            }
        } else if (cmd.equals("Update")) {
            if (checkRequiredFields()) {
                getScoreCardData();
            }
        } else if (cmd.equals("Buy Lines")) {
            viewBuylines();
        } else if (cmd.equals("Report")) {
            if (checkRequiredFields()) {
                holdReport();
            }
        } else if (cmd.equals("Inventory Options")) {
            if (checkRequiredFields()) {
                checkInventoryOptions();
                // Defaults are filled in first so the dialog opens with end-date-based options,
                // and the old string is kept to see whether the user changed anything.
                String defaults = inventoryOptions;
                inventoryOptions = EclipseWindowController.showDialog(this,
                        new VendorScoreCardInvOpts(inventoryOptions), true);
                // If the dialog gives back the same string, the flag is left alone and later
                // end-date changes keep regenerating the defaults; any different string pins the
                // user's options for the life of the screen.
                inventoryOptionsChosen |= !defaults.equals(inventoryOptions);
                getScoreCardData();
            }
        } else if (cmd.equals("Exit")) {
            closeWindow();
        }
    }

    @Override
    public void initContent() {
        // The input panel must be built first, because createInputs sets labelColor, which the
        // info panel builders apply to every value label.
        setLayout(new BorderLayout());

        add(getInputPanel(), BorderLayout.NORTH);
        add(getInfoPanel(), BorderLayout.CENTER);
    }

    /**
     * Creates the fields, then lays them out: the left inputs take all extra width, and the
     * Include check boxes sit on the right with the Update button below them in row 1.
     */
    private Container getInputPanel() {
        createInputs();

        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 1;
        gc.weighty = 0;

        gc.gridx = 0;
        gc.gridy = 0;
        // weightx is 1 only for this cell, so widening the window stretches the vendor, branch and
        // date fields and not the check-box column.
        comp.add(buildLeftInputs(), gc);

        gc.gridx = 1;
        gc.weightx = 0;
        comp.add(buildRightInputs(), gc);

        gc.gridy = 1;
        comp.add(update, gc);

        // Required inputs
        addRequiredField(vendorInput, "Vendor is required.");
        // These messages are what checkRequiredFields reports when a field is blank, which blocks
        // Update, Report, Inventory Options and every graph.
        addRequiredField(branchInput, "Branch is required.");
        addRequiredField(startDate, "Start Date is required.");
        addRequiredField(endDate, "End Date is required.");

        return comp;
    }

    private void createInputs() {
        // Read here so the panel builders that run after getInputPanel can colour the result
        // values.
        labelColor = UIManager.getColor("EclipseLabelValueColor");
        // Empty so the first checkInventoryOptions call builds the defaults.
        inventoryOptions = "";
        // *************** beg of left panel ***************
        branchInput = new BranchInputField("Branch", 20, true, false);
        branchInput.setAsInitialIDField(true);
        branchInput.addInputChangeListener(this);
        branchInput.setValue(branch);
        startDate = new DateInput("Start Date", false);
        startDate.addInputChangeListener(this);
        endDate = new DateInput("End Date", false);
        endDate.addInputChangeListener(this);
        // Created only for its side effects; the reference is not kept.
        new StartEndDateVerifier(startDate, endDate, this);

        vendorInput = new InputField("Vendor", new VendorValidation(), 35, false);
        vendorInput.setAsInitialIDField(true);
        vendorInput.addInputChangeListener(this);

        // Preloads the vendor only when one was passed in, taking attribute 1 of its ENTITY record
        // as the display name; if the record is missing, the field stays blank.
        if (!vendor.equals("")) {
            EDynArray tmp = Tools.readRecord("ENTITY", vendor, 1);
            String vendor_name = (tmp == null ? null : tmp.toString());

            // set vendor if it exists
            if (vendor_name != null) {
                vendorInput.setValue(vendor, vendor_name);
            }
        }

        // **************** end of left panel ****************

        // ************** beg of right panel *****************
        includeStock = new EclipseCheckBox("Stock POs", "Stock POs", true);
        includeDirect = new EclipseCheckBox("Directs", "Directs", false);
        includeProcure = new EclipseCheckBox("Procurements", "Procurements", false);

        // Its action command "Update" is the one actionPerformed uses to call getScoreCardData.
        update = new EButton("Update", "Update", 'P', this);
    }

    private Container buildLeftInputs() {
        InputPanel p = new InputPanel();

        p.add("Vendor", vendorInput);
        p.add("Branch", branchInput);
        p.add("Start Date", startDate);
        p.add("End Date", endDate);

        return p;
    }

    private Container buildRightInputs() {
        // Three rows and one column, one row per check box, inside an "Include" titled frame.
        JPanel includePanel = new JPanel(new GridLayout(3, 1));
        includePanel.setBorder(new TitledBorder("Include"));

        includePanel.add(includeStock);
        includePanel.add(includeDirect);
        includePanel.add(includeProcure);
        return includePanel;
    }

    /**
     * Holds only a horizontal separator at its top, so the results area starts with a line
     * dividing it from the inputs.
     */
    private Container getLinePanel() {
        JPanel r = new JPanel(new BorderLayout(0, 3));
        r.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
        return r;
    }

    /**
     * Lays the results out as a 2x2 grid under a full-width separator: purchases and EDI in column
     * 0, performance and inventory in column 1, all sharing extra space equally.
     */
    private Container getInfoPanel() {
        JPanel info = new JPanel(new GridBagLayout());
        info.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5)); // top, left, bottom, right
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.weightx = 0.5;
        gc.weighty = 0.5;

        gc.gridx = 0;
        gc.gridy = 0;
        info.add(getLinePanel(), gc);

        // The separator row spans two columns; each panel below takes one cell.
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.gridy = 1;
        info.add(getPurchasesPanel(), gc);

        gc.gridy++;
        info.add(getEDIPanel(), gc);

        gc.gridx = 1;
        gc.gridy = 1;
        info.add(getPerformancePanel(), gc);

        gc.gridy++;
        info.add(getInventoryPanel(), gc);

        return info;
    }

    /**
     * Column 0 holds captions, column 1 the right-aligned values that take extra width, and column
     * 2 a "%" only on rows 2 and 3, next to fill rate and shipping accuracy.
     */
    private Container getPerformancePanel() {
        JPanel perf = new JPanel(new BorderLayout());
        perf.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4)); // top, left, bottom, right

        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        avgLeadTimes = new ELabel("avg lead", "", SwingConstants.RIGHT);
        avgNoShipments = new ELabel("avg ships", "", SwingConstants.RIGHT);
        initialFillRate = new ELabel("fill rate", "", SwingConstants.RIGHT);
        shippingAccuracy = new ELabel("ship acc", "", SwingConstants.RIGHT);

        avgLeadTimes.setForeground(labelColor);
        avgNoShipments.setForeground(labelColor);
        initialFillRate.setForeground(labelColor);
        shippingAccuracy.setForeground(labelColor);

        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.weighty = 0;

        gc.gridx = 0;
        gc.gridy = 0;
        // The caption column gets a 10-pixel right gap, and the gap is reset to 0 before the value
        // column is added.
        gc.insets.right = 10;
        comp.add(new JLabel("Avg Lead Time"), gc);
        gc.gridy++;
        comp.add(new JLabel("Avg Number Shipments"), gc);
        gc.gridy++;
        comp.add(new JLabel("Initial Fill Rate"), gc);
        gc.gridy++;
        comp.add(new JLabel("Shipping Accuracy"), gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.insets.right = 0;
        comp.add(avgLeadTimes, gc);
        gc.gridy++;
        comp.add(avgNoShipments, gc);
        gc.gridy++;
        comp.add(initialFillRate, gc);
        gc.gridy++;
        comp.add(shippingAccuracy, gc);
        gc.gridx = 2;
        gc.gridy = 2;
        gc.weightx = 0;
        comp.add(new JLabel("%"), gc);
        gc.gridy++;
        comp.add(new JLabel("%"), gc);

        perf.add(comp);

        // Wrapped in a titled frame whose chart button sends "Graph Performance" to
        // actionPerformed.
        InfoPanel compBorderPanel = buildGraphBorder(perf, "Graph Performance", "Performance Results");
        return compBorderPanel;
    }

    /**
     * Rows 0-1 show totals, row 2 is a blank spacer, and rows 3-8 show EDI figures; on rows 3-5,
     * column 2 is a spacer, column 3 holds the dollar, P/O and line percentages, and column 4
     * holds "%".
     */
    private Container getEDIPanel() {
        JPanel edi = new JPanel(new BorderLayout());
        edi.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4)); // top, left, bottom, right

        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        totalPOs = new ELabel("tot pos", "", SwingConstants.RIGHT);
        totalLines = new ELabel("tot lines", "", SwingConstants.RIGHT);
        ediDollars = new ELabel("edi dollars", "", SwingConstants.RIGHT);
        ediPOs = new ELabel("edi pos", "", SwingConstants.RIGHT);
        ediLines = new ELabel("edi lines", "", SwingConstants.RIGHT);
        inbound810s = new ELabel("inbound 810s", "", SwingConstants.RIGHT);
        inbound855s = new ELabel("inbound 855s", "", SwingConstants.RIGHT);
        inbound856s = new ELabel("inbound 856s", "", SwingConstants.RIGHT);
        posPercent = new ELabel("pos percent", "", SwingConstants.RIGHT);
        dollarsPercent = new ELabel("dollars percent", "", SwingConstants.RIGHT);
        linesPercent = new ELabel("lines percent", "", SwingConstants.RIGHT);

        // fixed widths
        Dimension dim = ediDollars.getPreferredSize();
        // In a grid bag, a column is as wide as its widest preferred size, so fixing these two
        // labels at 100 and 40 pixels sets a minimum width for the value and percent columns.
        dim.width = 100;
        ediDollars.setPreferredSize(dim);
        Dimension dim2 = dollarsPercent.getPreferredSize();
        dim2.width = 40;
        dollarsPercent.setPreferredSize(dim2);

        totalPOs.setForeground(labelColor);
        totalLines.setForeground(labelColor);
        ediDollars.setForeground(labelColor);
        ediPOs.setForeground(labelColor);
        ediLines.setForeground(labelColor);
        inbound810s.setForeground(labelColor);
        inbound855s.setForeground(labelColor);
        inbound856s.setForeground(labelColor);
        dollarsPercent.setForeground(labelColor);
        posPercent.setForeground(labelColor);
        linesPercent.setForeground(labelColor);

        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.weighty = 0;

        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets.right = 10;
        comp.add(new JLabel("Total P/Os"), gc);
        gc.gridy++;
        comp.add(new JLabel("Total Lines"), gc);
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(new JLabel("EDI Dollars"), gc);
        gc.gridy++;
        comp.add(new JLabel("EDI P/Os"), gc);
        gc.gridy++;
        comp.add(new JLabel("EDI Lines"), gc);
        gc.gridy++;
        comp.add(new JLabel("Inbound 810s (Invoice)"), gc);
        gc.gridy++;
        comp.add(new JLabel("Inbound 855s (P/O Acknowledgment)"), gc);
        gc.gridy++;
        comp.add(new JLabel("Inbound 856s (Advance Ship Notice)"), gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.insets.right = 0;
        comp.add(totalPOs, gc);
        gc.gridy++;
        comp.add(totalLines, gc);
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(ediDollars, gc);
        gc.gridy++;
        comp.add(ediPOs, gc);
        gc.gridy++;
        comp.add(ediLines, gc);
        gc.gridy++;
        comp.add(inbound810s, gc);
        gc.gridy++;
        comp.add(inbound855s, gc);
        gc.gridy++;
        comp.add(inbound856s, gc);
        gc.gridx = 2;
        gc.gridy = 3;
        gc.weightx = 0;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridx = 3;
        gc.gridy = 3;
        gc.weightx = 0;
        comp.add(dollarsPercent, gc);
        gc.gridy++;
        comp.add(posPercent, gc);
        gc.gridy++;
        comp.add(linesPercent, gc);
        gc.gridx = 4;
        gc.gridy = 3;
        gc.weightx = 0;
        comp.add(new JLabel("%"), gc);
        gc.gridy++;
        comp.add(new JLabel("%"), gc);
        gc.gridy++;
        comp.add(new JLabel("%"), gc);

        edi.add(comp);

        InfoPanel compBorderPanel = buildGraphBorder(edi, "Graph EDI", "Electronic Communication");
        return compBorderPanel;
    }

    /**
     * Shows total, stock, direct and procurement dollars as a caption column and a stretching
     * value column, framed with the "Graph Vendor Purchase" chart button.
     */
    private Container getPurchasesPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4)); // top, left, bottom, right

        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        totalDollars = new ELabel("tot dollars", "", SwingConstants.RIGHT);
        stockDollars = new ELabel("stock dollars", "", SwingConstants.RIGHT);
        directDollars = new ELabel("direct dollars", "", SwingConstants.RIGHT);
        procureDollars = new ELabel("procure dollars", "", SwingConstants.RIGHT);

        totalDollars.setForeground(labelColor);
        stockDollars.setForeground(labelColor);
        directDollars.setForeground(labelColor);
        procureDollars.setForeground(labelColor);

        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets.right = 10;
        comp.add(new JLabel("Total"), gc);
        gc.gridy++;
        comp.add(new JLabel("Stock"), gc);
        gc.gridy++;
        comp.add(new JLabel("Direct"), gc);
        gc.gridy++;
        comp.add(new JLabel("Procure"), gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.insets.right = 0;
        comp.add(totalDollars, gc);
        gc.gridy++;
        comp.add(stockDollars, gc);
        gc.gridy++;
        comp.add(directDollars, gc);
        gc.gridy++;
        comp.add(procureDollars, gc);

        p.add(comp);
        InfoPanel compBorderPanel = buildGraphBorder(p, "Graph Vendor Purchase", "Vendor Purchase");

        return compBorderPanel;
    }

    /**
     * Row 0 shows the as-of date, row 1 is a spacer, and rows 2-5 show average, overstock,
     * stagnant and turns; only overstock and stagnant, rows 3-4, get a percent value and "%".
     */
    private Container getInventoryPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4)); // top, left, bottom, right

        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        averageInventory = new ELabel("avg inv", "", SwingConstants.RIGHT);
        overstockInventory = new ELabel("ovrstk inv", "", SwingConstants.RIGHT);
        stagnentInventory = new ELabel("stagnant inv", "", SwingConstants.RIGHT);
        overstockPercent = new ELabel("ovrstk percent", "", SwingConstants.RIGHT);
        stagnantPercent = new ELabel("stagnent percent", "", SwingConstants.RIGHT);
        turns = new ELabel("turns", "", SwingConstants.RIGHT);
        // Left aligned, unlike the numeric values, because it shows a date text.
        invDate = new ELabel("inv date", "", SwingConstants.LEFT);

        // fixed widths
        Dimension dim = overstockInventory.getPreferredSize();
        // Same fixed-width scheme as the EDI panel, giving a value column of at least 100 pixels
        // and a percent column of at least 40.
        dim.width = 100;
        overstockInventory.setPreferredSize(dim);
        Dimension dim2 = overstockPercent.getPreferredSize();
        dim2.width = 40;
        overstockPercent.setPreferredSize(dim2);

        averageInventory.setForeground(labelColor);
        overstockInventory.setForeground(labelColor);
        stagnentInventory.setForeground(labelColor);
        overstockPercent.setForeground(labelColor);
        stagnantPercent.setForeground(labelColor);
        turns.setForeground(labelColor);
        invDate.setForeground(labelColor);

        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets.right = 10;
        comp.add(new JLabel("As of Date"), gc);
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(new JLabel("Average"), gc);
        gc.gridy++;
        comp.add(new JLabel("Overstock"), gc);
        gc.gridy++;
        comp.add(new JLabel("Stagnant"), gc);
        gc.gridy++;
        comp.add(new JLabel("Turns"), gc);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.insets.left = 0;
        comp.add(invDate, gc);
        gc.insets.right = 0;
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(averageInventory, gc);
        gc.gridy++;
        comp.add(overstockInventory, gc);
        gc.gridy++;
        comp.add(stagnentInventory, gc);
        gc.gridy++;
        comp.add(turns, gc);
        gc.gridx = 2;
        gc.gridy = 2;
        gc.weightx = 0;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridy++;
        comp.add(new JLabel("   "), gc);
        gc.gridx = 3;
        gc.gridy = 3;
        gc.weightx = 0;
        comp.add(overstockPercent, gc);
        gc.gridy++;
        comp.add(stagnantPercent, gc);
        gc.gridx = 4;
        gc.gridy = 3;
        gc.weightx = 0;

        comp.add(new JLabel("%"), gc);
        gc.gridy++;
        comp.add(new JLabel("%"), gc);

        p.add(comp);

        InfoPanel compBorderPanel = buildGraphBorder(p, "Graph Inventory", "Inventory Management");
        return compBorderPanel;
    }

    /**
     * Resets everything tied to the previous vendor: branch, dates and every result label; Buy
     * Lines is disabled because builtBuylines describes the old pair.
     */
    private void clearScorecardInfo() {
        branchInput.setValue("");
        startDate.setValue("");
        endDate.setValue("");
        buylinesMenuItem.setEnabled(false);

        totalDollars.setText("");
        stockDollars.setText("");
        directDollars.setText("");
        procureDollars.setText("");

        avgLeadTimes.setText("");
        avgNoShipments.setText("");
        initialFillRate.setText("");
        shippingAccuracy.setText("");

        totalPOs.setText("");
        totalLines.setText("");
        ediDollars.setText("");
        ediPOs.setText("");
        ediLines.setText("");
        inbound810s.setText("");
        inbound855s.setText("");
        inbound856s.setText("");
        dollarsPercent.setText("");
        linesPercent.setText("");
        posPercent.setText("");

        averageInventory.setText("");
        overstockInventory.setText("");
        stagnentInventory.setText("");
        overstockPercent.setText("");
        stagnantPercent.setText("");
        turns.setText("");
        invDate.setText("");
    }

    /**
     * Sends vendor, branch, dates, include flags and inventory options as arguments 0-5 and reads
     * back a summary array, an EDI array, an inventory array and a locale string as arguments 6-9.
     */
    private void getScoreCardData() {
        EDynArray sumInfo = new EDynArray();
        EDynArray ediInfo = new EDynArray();
        EDynArray invInfo = new EDynArray();
        // Always shows exactly two decimals with grouping, so 1234.5 becomes "1,234.50" in a
        // locale that groups with commas.
        DecimalFormat twoDec = new DecimalFormat();
        twoDec.setMaximumFractionDigits(2);
        twoDec.setMinimumFractionDigits(2);
        twoDec.setGroupingUsed(true);
        // Stays empty if the call throws; the arrays also stay empty, and the label updates below
        // still run on whatever they hold.
        String locale = new String("");

        // Makes sure argument 5 carries the current end-date defaults when the user has not chosen
        // options.
        checkInventoryOptions();
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.VSC.INQ.DATA.GET", 10);
        try {
            subr.setArg(0, vendorInput.getID());
            subr.setArg(1, branchInput.getID());
            subr.setArg(2, startDate.getID());
            subr.setArg(3, endDate.getID());
            subr.setArg(4, getIncludeOpts());
            subr.setArg(5, inventoryOptions);
            subr.call();
            sumInfo.setValue(subr.getArg(6));
            ediInfo.setValue(subr.getArg(7));
            invInfo.setValue(subr.getArg(8));
            locale = subr.getArg(9).toString();
        } catch (Exception e) {
            String msg = "Error getting data for Vendor Scorecard Inquiry";
            // The dialog returns extra text the user entered, which is logged along with the
            // exception.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
        // Currency and plain number formats follow the locale the host returned, so amounts appear
        // with that locale's symbol and separators.
        NumberFormat dollarFormat = NumberFormat.getCurrencyInstance(ToolsLocale.createLocaleFromString(locale));
        NumberFormat numFormat = NumberFormat.getNumberInstance(ToolsLocale.createLocaleFromString(locale));

        // Every value is read from attribute 1, value n: counts use numFormat, money uses
        // dollarFormat, and averages and percentages use twoDec.
        totalPOs.setText(numFormat.format(Tools.uniDouble(sumInfo.get(1, 1).toString())));
        totalDollars.setText(dollarFormat.format(Tools.uniDouble(sumInfo.get(1, 2).toString())));
        totalLines.setText(numFormat.format(Tools.uniDouble(sumInfo.get(1, 3).toString())));
        avgLeadTimes.setText(twoDec.format(Tools.uniDouble(sumInfo.get(1, 4).toString())));
        avgNoShipments.setText(twoDec.format(Tools.uniDouble(sumInfo.get(1, 5).toString())));
        initialFillRate.setText(twoDec.format(Tools.uniDouble(sumInfo.get(1, 6).toString())));
        shippingAccuracy.setText(twoDec.format(Tools.uniDouble(sumInfo.get(1, 7).toString())));
        stockDollars.setText(dollarFormat.format(Tools.uniDouble(sumInfo.get(1, 8).toString())));
        directDollars.setText(dollarFormat.format(Tools.uniDouble(sumInfo.get(1, 9).toString())));
        procureDollars.setText(dollarFormat.format(Tools.uniDouble(sumInfo.get(1, 10).toString())));
        ediPOs.setText(numFormat.format(Tools.uniDouble(ediInfo.get(1, 1).toString())));
        ediDollars.setText(dollarFormat.format(Tools.uniDouble(ediInfo.get(1, 2).toString())));
        ediLines.setText(numFormat.format(Tools.uniDouble(ediInfo.get(1, 3).toString())));
        posPercent.setText(twoDec.format(Tools.uniDouble(ediInfo.get(1, 4).toString())));
        dollarsPercent.setText(twoDec.format(Tools.uniDouble(ediInfo.get(1, 5).toString())));
        linesPercent.setText(twoDec.format(Tools.uniDouble(ediInfo.get(1, 6).toString())));
        inbound810s.setText(numFormat.format(Tools.uniDouble(ediInfo.get(1, 7).toString())));
        inbound855s.setText(numFormat.format(Tools.uniDouble(ediInfo.get(1, 8).toString())));
        inbound856s.setText(numFormat.format(Tools.uniDouble(ediInfo.get(1, 9).toString())));
        averageInventory.setText(dollarFormat.format(Tools.uniDouble(invInfo.get(1, 1).toString())));
        overstockInventory.setText(dollarFormat.format(Tools.uniDouble(invInfo.get(1, 2).toString())));
        stagnentInventory.setText(dollarFormat.format(Tools.uniDouble(invInfo.get(1, 3).toString())));
        overstockPercent.setText(twoDec.format(Tools.uniDouble(invInfo.get(1, 4).toString())));
        stagnantPercent.setText(twoDec.format(Tools.uniDouble(invInfo.get(1, 5).toString())));
        // Turns is shown exactly as returned, with no number formatting.
        turns.setText(invInfo.get(1, 6).toString());
        // Taken from the inventory options, or from the end date when those options carry no date.
        invDate.setText(getAsOfDate());
    }

    /**
     * Defaults are filled in before the select list is built, so attribute 10 of the list is never
     * empty.
     */
    private void holdReport() {
        checkInventoryOptions();
        EclipseWindowController.showDialog(this, new VendorScoreCard(buildSelectList()), true);
    }

    /**
     * builtBuylines is set only by setupLimits, and the menu item that calls this is enabled only
     * after a branch change has run it.
     */
    private void viewBuylines() {
        VendorScorecardInquiryViewBuylines vb = new VendorScorecardInquiryViewBuylines(builtBuylines);
        EclipseWindowController.showDialog(this, vb, true, true);
    }

    /**
     * Builds select list from selection screen options.
     *
     * @return String
     */
    private String buildSelectList() {
        // Attributes 1-2 hold branch display text and ID, 3-4 the dates, 5 the vendor ID and name
        // as two values, 6 the include flags, 7-9 fixed flags and 10 the inventory options.
        EDynArray retVal = new EDynArray();
        retVal.set(1, branchInput.getDisplayString());
        retVal.set(2, branchInput.getID());
        retVal.set(3, startDate.getID());
        retVal.set(4, endDate.getID());
        retVal.set(5, 1, vendorInput.getID());
        retVal.set(5, 2, vendorInput.getDisplayString());
        retVal.set(6, getIncludeOpts());
        retVal.set(7, false);
        retVal.set(8, false);
        retVal.set(9, true);
        retVal.set(10, inventoryOptions);

        return retVal.lower(1).toString();
    }

    /**
     * Packs the check boxes into values 1-3 of attribute 1 as "1" or empty; with the default
     * selection this gives "1", "", "".
     */
    private EDynArray getIncludeOpts() {
        EDynArray includeOpts = new EDynArray();

        includeOpts.set(1, 1, includeStock.isSelected() ? "1" : "");
        includeOpts.set(1, 2, includeDirect.isSelected() ? "1" : "");
        includeOpts.set(1, 3, includeProcure.isSelected() ? "1" : "");

        return includeOpts;
    }

    private void checkInventoryOptions() {
        // end date followed by value-mark separated option flags, until the user picks options
        if (!inventoryOptionsChosen) {
            // With an end date ID of 18000 this yields values 1-4 of "18000", "1", "" and "1";
            // value 5 is absent, so getAsOfDate falls back to the end date.
            inventoryOptions = endDate.getID() + "\u00fd1\u00fd\u00fd1";
        }
    }

    /**
     * Checks each buy line for this vendor and branch against the scorecard control record:
     * attribute 10 lists loaded buy lines, and attributes 11 and 12 hold each one's load start and
     * end dates at the same value position.
     */
    private void setupLimits() {
        EDynArray vscCtrlRec = Tools.readControlRecord("VENDOR.SCORECARD.CONTROL");
        EDynArray blines = new EDynArray("");
        // the following array is the same as blines, but each valid buy line gets an additional
        // value of true
        builtBuylines = new EDynArray("");

        //****************  call subroutine   *********************************
        EclipseSubroutine subr = new EclipseSubroutine("VSC.VEN.GET.BLINE", 4);
        try {
            subr.setArg(0, vendorInput.getID());
            subr.setArg(1, branchInput.getID());
            subr.call();
            // If the call fails, blines stays empty and the no-buy-lines message is shown.
            blines = new EDynArray(subr.getArg(2));
        } catch (Exception ex) {
            LOGGER.error("Failed to call subroutine VSC.VEN.GET.BLINE.", ex);
        }

        //****************     no blines for vendor
        if (blines.equals("")) {
            String errorMsg = "There are no Buy Lines for this vendor in Branch(es) selected.\n";
            errorMsg += "Please select another vendor.";
            EclipseOptionPane.showErrorMessage("noBuyLines", this, errorMsg);
            branchInput.setValue("");
            vendorInput.requestFocus();
        }

        // This is the same object as blines, not a copy, so the set calls below mark entries in
        // blines as well.
        builtBuylines = blines;

        //********     loop through buy lines checking for missing data  *********************
        minSD = "0"; // earliest possible date
        // Start at the widest possible window so that the first buy line with dates narrows both
        // bounds.
        maxED = "999999"; // latest possible date
        String eMsg = "";
        // Number of buy lines, counted by the attribute separator passed to dcount.
        int blCnt = Tools.dcount(blines, '\u00fe');
        for (int i = 1; i <= blCnt; i++) {
            String bline = blines.get(i).toString();
            // Position of the buy line among the values of control attribute 10; below 1 means it
            // is not listed.
            int pos = Tools.locate(bline, vscCtrlRec.get(10), 1, 0);
            if (pos < 1) {
                // When attribute 10 is "ALL", every buy line uses the dates at position 1;
                // otherwise an unlisted buy line is reported as missing and left unmarked.
                if (!vscCtrlRec.get(10).equals("ALL")) {
                    eMsg += ", " + bline;
                    continue;
                } else {
                    // we want ALL buylines
                    pos = 1;
                }
            }
            builtBuylines.set(i, 2, true);
            String blSD = vscCtrlRec.get(11, pos).toString();
            String blED = vscCtrlRec.get(12, pos).toString();
            // A listed buy line without both dates was already marked true above, but it is still
            // reported as missing.
            if (blSD.equals("") || blED.equals("")) {
                // start or end date missing for this buy line
                eMsg += ", " + bline;
            } else {
                // Keeps the latest start and the earliest end, the window every buy line has
                // loaded; for windows 100-500 and 200-400 the result is minSD 200 and maxED 400.
                if (Tools.uniInt(blSD) > Tools.uniInt(minSD)) {
                    minSD = blSD;
                }
                if (Tools.uniInt(blED) < Tools.uniInt(maxED)) {
                    maxED = blED;
                }
            }
        }

        //**********     put up an error message to popup of any missing blines   *******************
        if (!eMsg.equals("")) {
            // eMsg always begins with the comma and space from its first append, and the cut
            // removes that lead-in before the list is shown.
            String blist = Tools.subString(3, 999, eMsg);
            String errorMsg = "Not all data for vendor is loaded for branch(es) selected.\n";
            errorMsg += "Missing Buy Line(s): " + blist + ".\n";
            errorMsg += "Please select another vendor.";
            EclipseOptionPane.showErrorMessage("noDataLoaded", this, errorMsg);
            // Clearing the branch forces the user to choose again before any data call can pass
            // the required-field check.
            branchInput.setValue("");
            vendorInput.requestFocus();
        }
    }

    /**
     * Uses value 5 of the inventory options when it is present, otherwise the end date's display
     * text.
     */
    private String getAsOfDate() {
        String asOfDate;
        EDynArray input = new EDynArray(inventoryOptions);

        asOfDate = input.get(1, 5).toString();
        if (asOfDate.equals("")) {
            asOfDate = endDate.getDisplayString();
        }

        return asOfDate;
    }

    /**
     * Frames a chart button and a body panel in a ComponentBorderPanel under a titled border.
     */
    private static class InfoPanel extends ComponentBorderPanel {

        public InfoPanel(String title, EButton graphButton, Component body) {
            super(graphButton, body, 2);
            setBorder(BorderFactory.createTitledBorder(title));
        }
    }

    /**
     * Opens a separate chart window built from the current inputs and include flags, with "Total
     * Stock" shown first.
     */
    private void graphPurchase() {
        final VSCInqChartPurchase myChart = new VSCInqChartPurchase(
                branchInput.getValue(),
                startDate.getValue(),
                endDate.getValue(),
                vendorInput.getValue(),
                includeStock.isSelected(),
                includeDirect.isSelected(),
                includeProcure.isSelected());
        myChart.setChartTitle("Vendor Scorecard Purchases");
        myChart.setChartDescription("Vendor Scorecard Purchases");
        myChart.setIncludeFilters(true);
        myChart.setChartType(0);
        myChart.setSubroutine("VSC.CHART.PURCHASES");
        myChart.setDrillChartType(ChartType.COLUMN);
        myChart.setDefaultValueColumn("Total Stock");
        myChart.addValueColumn("Total Stock");
        myChart.addValueColumn("Total Direct");
        myChart.addValueColumn("Total Procure");
        myChart.addValueColumn("Total Purchases");
        EclipseWindowController.createWindow(this, myChart);
    }

    /**
     * Same pattern as graphPurchase, charting the four performance measures with "Avg Lead Time"
     * as the default.
     */
    private void graphPerformance() {
        final VSCInqChartPerformance myChart = new VSCInqChartPerformance(
                branchInput.getValue(),
                startDate.getValue(),
                endDate.getValue(),
                vendorInput.getValue(),
                includeStock.isSelected(),
                includeDirect.isSelected(),
                includeProcure.isSelected());
        myChart.setChartTitle("Vendor Scorecard Performance");
        myChart.setChartDescription("Vendor Scorecard Performance");
        myChart.setChartType(0);
        myChart.setIncludeFilters(true);
        myChart.setSubroutine("VSC.CHART.PERFORMANCE");
        myChart.setDrillChartType(ChartType.COLUMN);
        myChart.setDefaultValueColumn("Avg Lead Time");
        myChart.addValueColumn("Avg Lead Time");
        myChart.addValueColumn("Avg Number Shipments");
        myChart.addValueColumn("Initial Fill Rate");
        myChart.addValueColumn("Shipping Accuracy");
        EclipseWindowController.createWindow(this, myChart);
    }

    /**
     * Same pattern, charting EDI comparisons with "EDI vs. Total Dollars" as the default.
     */
    private void graphEDI() {
        final VSCInqChartEDI myChart = new VSCInqChartEDI(
                branchInput.getValue(),
                startDate.getValue(),
                endDate.getValue(),
                vendorInput.getValue(),
                includeStock.isSelected(),
                includeDirect.isSelected(),
                includeProcure.isSelected());
        myChart.setChartTitle("Vendor Scorecard Electronic Communication");
        myChart.setChartDescription("Vendor Scorecard Electronic Communication");
        myChart.setChartType(0);
        myChart.setIncludeFilters(true);
        myChart.setSubroutine("VSC.CHART.EDI");
        myChart.setDrillChartType(ChartType.COLUMN);
        myChart.setDefaultValueColumn("EDI vs. Total Dollars");
        myChart.addValueColumn("EDI vs. Total Dollars");
        myChart.addValueColumn("EDI vs. Total P/Os");
        myChart.addValueColumn("EDI vs. Total Lines");
        myChart.addValueColumn("EDI P/Os");
        myChart.addValueColumn("EDI Percentages");
        myChart.addValueColumn("Inbound 810s");
        EclipseWindowController.createWindow(this, myChart);
    }

    /**
     * Takes values 1-3 of the inventory options in place of the date range and include flags,
     * filling defaults first so those values exist; this chart alone allows selecting several
     * value columns.
     */
    private void graphInventory() {
        checkInventoryOptions();
        EDynArray opts = new EDynArray(inventoryOptions);

        final VSCInqChartInventory myChart = new VSCInqChartInventory(
                branchInput.getValue(),
                vendorInput.getValue(),
                opts.get(1, 1).toString(),
                opts.get(1, 2).toString(),
                opts.get(1, 3).toString());
        myChart.setChartTitle("Vendor Scorecard Inventory");
        myChart.setChartDescription("Vendor Scorecard Inventory");
        myChart.setChartType(0);
        myChart.setIncludeFilters(true);
        myChart.setSubroutine("VSC.CHART.INVENTORY");
        myChart.setDrillChartType(ChartType.COLUMN);
        myChart.setDefaultValueColumn("Average");
        myChart.addValueColumn("Average");
        myChart.addValueColumn("Overstock");
        myChart.addValueColumn("Stagnant");
        myChart.addValueColumn("Turns");
        myChart.setMultiSelectColumnsAllowed(true);
        EclipseWindowController.createWindow(this, myChart);
    }

    /**
     * The button's action command is the text actionPerformed matches, so each panel's chart
     * button opens the chart of its own panel.
     */
    private InfoPanel buildGraphBorder(JPanel graphPanel, String actionCommand, String panelLabel) {
        JPanel borderPanel = new JPanel();
        EButton graphButton = new EButton(actionCommand, "", ImageLoader.getImageIcon("chart_bar.png"));
        graphButton.setMargin(new Insets(1, 2, 0, 1));
        graphButton.setActionCommand(actionCommand);
        graphButton.addActionListener(this);
        // Hides the focus outline so the small icon button does not draw a rectangle when clicked.
        graphButton.setFocusPainted(false);

        borderPanel.add(new JLabel(panelLabel));
        borderPanel.add(graphButton);

        InfoPanel compBorderPanel = new InfoPanel(panelLabel, graphButton, graphPanel);
        return compBorderPanel;
    }

}
