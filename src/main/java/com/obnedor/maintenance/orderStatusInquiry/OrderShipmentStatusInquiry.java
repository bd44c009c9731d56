/*
 * Builds an order shipment status screen: the user picks a vendor, an order date range, writer
 * initials and a direct-order filter, chooses orders, and sees one table row per returned order
 * line. The order numbers can be typed in, or picked in the nested OrderSelectionDialog. That
 * dialog queries EC.ORDER.INQ page by page and writes the checked order numbers, joined by commas,
 * back into the order field. Submit sends those numbers with the vendor id to B2B.SEND.OUTBOUND.
 * Gson parses the JSON reply into apiData, which fills a 15-column table. Both classes share
 * vendorId, orderList and the outer inputs, and the column checkboxes hide or restore columns by
 * changing their widths.
 */
package com.obnedor.maintenance.orderStatusInquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.orderStatusInquiry.api.OrderShipmentStatusData;
import com.obnedor.maintenance.orderStatusInquiry.api.OrderShipmentStatusLineData;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * The OrderShipmentStatusInquiry feature queries the system for the status of outstanding orders. It
 * provides a utility to select multiple orders and fetch their shipment status. The functionality
 * includes options for filtering, submitting, and hiding table columns.
 */

public class OrderShipmentStatusInquiry extends ContentPane {

    /* Class Attributes ******************************************************************************/

    private ContentPane parent;
    /**
     * Results table whose rows come from apiData; column 13 is drawn as a link and opens a browser
     * window when clicked.
     */
    private EclipseTable table;
    /**
     * prevButton and nextButton are assigned only by the selection dialog's status bar, not by
     * this class's own setup.
     */
    private EButton select, submit, prevButton, nextButton;
    private DateInput startDate, endDate;
    /**
     * vendorList holds the EC.ORDER.INQ vendor reply. orderList is filled by the dialog's
     * getOrdersList: attribute 1 holds the order numbers and attribute 2 the matching dates,
     * paired by value position.
     */
    private EDynArray vendorList, orderList;
    /**
     * apiData rows are 1-based with 16 fields per row; field 16 is the tracking URL that the click
     * handler reads for table row r at apiData row r + 1.
     */
    private EDynArray apiData;
    private InputField vendorField, writerField, orderField;
    private JLabel vendorLabel, writerLabel, orderLabel, orderDateRange;
    /**
     * vendorId is the text after the first '-' in the vendor field; responseFromAPi is the raw
     * JSON of the last good call; url is the last clicked tracking URL.
     */
    private String vendorId, responseFromAPi, url;
    /**
     * Array positions match the view column indexes passed to toggleColumnVisibility; index 0
     * (order number) has no checkbox and cannot be hidden.
     */
    private EclipseTableColumn cols[];
    private EclipseStatusBar statusBar;
    private JLabel lineLabel;
    private EclipseCheckBox directOrderCheckbox;
    private EclipseCheckBox lineCheckbox;
    private EclipseCheckBox itemRefCheckbox;
    private EclipseCheckBox itemDiscCheckbox;
    private EclipseCheckBox orderDateCheckbox;
    private EclipseCheckBox soldToCheckbox;
    private EclipseCheckBox orderedQtyCheckbox;
    private EclipseCheckBox shippedQtyCheckbox;
    private EclipseCheckBox estShipDateCheckbox;
    private EclipseCheckBox revEstShipDateCheckbox;
    private EclipseCheckBox estDeliveryDateCheckbox;
    private EclipseCheckBox shipDateCheckbox;
    private EclipseCheckBox carrierCheckbox;
    private EclipseCheckBox trackingNoCheckbox;
    private EclipseCheckBox statusCheckbox;
    /**
     * Keyed by column index. showColumn only restores columns stored here, so checking a box whose
     * column was never hidden changes nothing.
     */
    private Map<Integer, EclipseTableColumn> hiddenColumns = new HashMap<>();

    private static final String CLASS_NAME = OrderShipmentStatusInquiry.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /* Constructors **********************************************************************************/

    public OrderShipmentStatusInquiry() {
        super("Order Status Inquiry");
    }

    public OrderShipmentStatusInquiry(ContentPane parent) {
        this.parent = parent;
    }

    /* Set up Methods ********************************************************************************/

    /**
     * Method to init the GUI components for Order Status inquiry feature
     */
    @Override
    public void initContent() {
        // Order matters: createStatusBar reads the table's line info component, so it must run
        // after createTable. The layout below also needs the fields, buttons and checkboxes that
        // createInputs creates.
        createInputs();
        createTable();
        createStatusBar();

        // Add the UI component
        JPanel fieldPanel = new JPanel(new GridBagLayout());
        // The same constraints object is changed and reused for each cell, so every value set
        // stays in force for later components until it is reset.
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridheight = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.insets = new Insets(3, 10, 3, 10);

        // Row 0 lays out label/input pairs left to right; the weightx values split spare width
        // 5:3:3:2 among the vendor field, the two dates and the writer field.
        vendorLabel = new JLabel("Vendor");
        fieldPanel.add(vendorLabel, gc);
        gc.gridx++;
        gc.weightx = 5.0;
        fieldPanel.add(vendorField, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        orderDateRange = new JLabel("Order Date Range");
        fieldPanel.add(orderDateRange, gc);
        gc.gridx++; // 3
        gc.weightx = 3.0;
        fieldPanel.add(startDate, gc);
        gc.gridx++;
        gc.weightx = 3.0;
        fieldPanel.add(endDate, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        writerLabel = new ELabel("writerLabel", "Writer");
        fieldPanel.add(writerLabel, gc);
        gc.gridx++;
        gc.weightx = 2.0;
        fieldPanel.add(writerField, gc);
        gc.gridx++; // 7
        gc.weightx = 0.0;
        fieldPanel.add(directOrderCheckbox, gc);
        gc.gridx++;
        gc.weightx = 1.0;
        // The Select button keeps its natural size and sits at the right edge of the last column
        // instead of stretching.
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        fieldPanel.add(select, gc);
        // next row
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.WEST;
        // Row 1 switches fill to BOTH and resets weightx so the order label does not take spare
        // width.
        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0.0;
        orderLabel = new ELabel("orderLabel", "Enter Order Number(s)");
        fieldPanel.add(orderLabel, gc);
        gc.gridx++;
        gc.weightx = 1.0;
        // A span of 5 stretches the order field across columns 1 to 5, from under the vendor field
        // to under the writer label.
        gc.gridwidth = 5;
        fieldPanel.add(orderField, gc);
        // Column 8 is the column Select uses, so Submit lines up beneath it.
        gc.gridx = 8;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        fieldPanel.add(submit, gc);
        gc.anchor = GridBagConstraints.WEST;

        JPanel inputFieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = Tools.createConstraints();
        g.weightx = 1;
        inputFieldPanel.add(fieldPanel, g);

        JPanel tablePanel = new JPanel(new BorderLayout());
        // The scrolling table fills the centre and the two rows of column checkboxes sit beneath
        // it.
        tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);
        tablePanel.add(createHideColumnPanel(), BorderLayout.SOUTH);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(tablePanel, BorderLayout.CENTER);

        // Set layout and add components
        setLayout(new BorderLayout());
        add(inputFieldPanel, BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
        setPreferredSize(new Dimension(900, 600));
    }

    /**
     * Method to create all the inputs for Order Status Inquiry feature
     */
    private void createInputs() {
        // Must run first because the vendor field's DataValidation is built from vendorList. If
        // the fetch threw, vendorList is still unset at that point.
        getVendorInputData();
        // Adding vendor id and name to the vendor input
        vendorField = new InputField("vendor_input", new DataValidation(vendorList), 40, false);
        vendorField.setPreferredWidth(15);
        // Adding writer initials input with validation
        writerField = new InputField("writer_input", new Validation("INITIALS,3", "MCU"), 40, true);
        writerField.setPreferredWidth(15);
        // Adding start and end date to the input
        startDate = new DateInput("start_date");
        startDate.setPreferredWidth(5);
        endDate = new DateInput("end_date");
        endDate.setPreferredWidth(5);
        // Adding date validations
        new StartEndDateVerifier(startDate, endDate, this);
        endDate.requestFocus();
        // Adding order inputs
        orderField = new InputField("order_id", null, 300, true);
        orderField.setPreferredWidth(15);
        orderField.addInputChangeListener(this);
        directOrderCheckbox = new EclipseCheckBox("doCheckBox", "Exclude Direct Orders");

        // Creating checkboxes for selecting column
        lineCheckbox = new EclipseCheckBox("lineCheckBox", "Line");
        lineCheckbox.addActionListener(this);
        lineCheckbox.setSelected(true);

        itemRefCheckbox = new EclipseCheckBox("itemRefCheckBox", "Item Reference");
        itemRefCheckbox.addActionListener(this);
        itemRefCheckbox.setSelected(true);

        itemDiscCheckbox = new EclipseCheckBox("itemDiscCheckBox", "Item Description");
        itemDiscCheckbox.addActionListener(this);
        itemDiscCheckbox.setSelected(true);

        orderDateCheckbox = new EclipseCheckBox("orderDateCheckBox", "Order Date");
        orderDateCheckbox.addActionListener(this);
        orderDateCheckbox.setSelected(true);

        soldToCheckbox = new EclipseCheckBox("soldToCheckBox", "Sold To");
        soldToCheckbox.addActionListener(this);
        soldToCheckbox.setSelected(true);

        orderedQtyCheckbox = new EclipseCheckBox("orderedQtyCheckBox", "Ordered Quantity");
        orderedQtyCheckbox.addActionListener(this);
        orderedQtyCheckbox.setSelected(true);

        shippedQtyCheckbox = new EclipseCheckBox("shippedQtyCheckBox", "Shipped Quantity");
        shippedQtyCheckbox.addActionListener(this);
        shippedQtyCheckbox.setSelected(true);

        estShipDateCheckbox = new EclipseCheckBox("estShipDateCheckBox", "Estimated Ship Date");
        estShipDateCheckbox.addActionListener(this);
        estShipDateCheckbox.setSelected(true);

        revEstShipDateCheckbox = new EclipseCheckBox("revEstShipDateCheckBox",
                "Revised Estimated Ship Date");
        revEstShipDateCheckbox.addActionListener(this);
        revEstShipDateCheckbox.setSelected(true);

        estDeliveryDateCheckbox = new EclipseCheckBox("estDeliveryDateCheckBox",
                "Estimated Delivery Date");
        estDeliveryDateCheckbox.addActionListener(this);
        estDeliveryDateCheckbox.setSelected(true);

        shipDateCheckbox = new EclipseCheckBox("shipDateCheckBox", "Ship Date");
        shipDateCheckbox.addActionListener(this);
        shipDateCheckbox.setSelected(true);

        carrierCheckbox = new EclipseCheckBox("carrierCheckBox", "Carrier");
        carrierCheckbox.addActionListener(this);
        carrierCheckbox.setSelected(true);

        trackingNoCheckbox = new EclipseCheckBox("trackingNoCheckBox", "Tracking Number");
        trackingNoCheckbox.addActionListener(this);
        trackingNoCheckbox.setSelected(true);

        statusCheckbox = new EclipseCheckBox("statusCheckBox", "Status");
        statusCheckbox.addActionListener(this);
        statusCheckbox.setSelected(true);

        // Add buttons
        select = new EButton("select", "Select  ", 's', this);
        submit = new EButton("submit", "Submit", 'd', this);
        // Submit stays disabled until the order field holds non-blank text or Select is pressed.
        submit.setEnabled(false);
    }

    /**
     * Method to create order status inquiry table
     */
    private void createTable() {

        // Fifteen columns; their indexes 0–14 are fixed, and the renderer, the click handler and
        // the toggles all address columns by these numbers.
        cols = new EclipseTableColumn[15];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Order #", false, 10);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Line #", false, 5);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Item Ref. #", false, 15);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Item Description", false, 10);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Order Date", false, 10);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Sold To", false, 10);
        cols[6] = TableColumnFactory.createReadOnlyColumn("Ordered Quantity", false, 5);
        cols[7] = TableColumnFactory.createReadOnlyColumn("Shipped Quantity", false, 5);
        cols[8] = TableColumnFactory.createReadOnlyColumn("Est. Ship Date", false, 10);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Revised Est. Ship Date", false, 10);
        cols[10] = TableColumnFactory.createReadOnlyColumn("Est. Delivey Date", false, 10);
        cols[11] = TableColumnFactory.createReadOnlyColumn("Ship Date", false, 10);
        cols[12] = TableColumnFactory.createReadOnlyColumn("Carrier", false, 10);
        cols[13] = TableColumnFactory.createReadOnlyColumn("Tracking Number", false, 10);
        cols[14] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);

        table = new EclipseTable(cols, false, true);
        table.setHelpID("orderShipStatusTable");
        // set the tracking URL
        table.getColumnModel().getColumn(13).setCellRenderer(new TableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                // A new label is built on every paint, with the cell value wrapped as an HTML
                // anchor; a null value is concatenated as the text "null".
                JLabel label = new JLabel("<html><a href=''>" + value + "</a></html>");
                // Blue link text unless the row is selected, where the table's selection colours
                // keep it readable.
                label.setForeground(isSelected ? table.getSelectionForeground() : Color.BLUE);
                label.setBackground(isSelected ? table.getSelectionBackground()
                        : table.getBackground());
                // The label must be opaque, or the background colour set above is not painted.
                label.setOpaque(true);
                return label;
            }
        });
        // mouse listener for the hyperlink click
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                if (column == 13 && row >= 0) {
                    url = apiData.get(row + 1, 16).toString();
                    createBrowserInstance();
                }
            }
        });
        JTableHeader header = table.getTableHeader();
        // A non-null tooltip, even an empty one, registers the header with Swing's tooltip manager
        // so that the mouseMoved updates below are displayed.
        header.setToolTipText("");
        header.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Shows the full header name of the column under the pointer, so a header cut off
                // by a narrow column can still be read.
                int columnIndex = header.columnAtPoint(e.getPoint());
                if (columnIndex >= 0) {
                    String tooltipText = table.getColumnName(columnIndex);
                    header.setToolTipText(tooltipText);
                }
            }
        });
    }

    /**
     * Method to handle the event when the order number input changes
     */
    public void inputValueChanged(InputChangeEvent evt) {
        // Only order field changes matter. Text made only of spaces trims to empty, so Submit
        // stays disabled.
        Object src = evt.getSource();
        // enable the submit button only when order data is input
        if (src.equals(orderField)) {
            submit.setEnabled(!orderField.getID().trim().isEmpty());
        }

    }

    /**
     * Method to create and add the items for statusbar
     */
    private void createStatusBar() {
        // Needs the table from createTable. The empty label with weight 1.0 takes the spare width
        // and pushes the line info to the right end.
        lineLabel = table.getLineInfoComponent();
        statusBar = new EclipseStatusBar();
        statusBar.add("", new JLabel(""), 1.0);
        statusBar.add(lineLabel, 16, 0.0);
    }

    /**
     * Method to create Hide column panel for column presentation in order status inquiry table
     * 
     * @return JPanel
     */
    private JPanel createHideColumnPanel() {
        // Two rows of seven checkboxes, in the same order as table columns 1–7 and 8–14; weightx
        // 1.0 gives each cell an equal share of the width.
        JPanel hideColPanel = new JPanel(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(3, 3, 3, 3);

        gc.gridx = 0;
        gc.gridy = 0;
        hideColPanel.add(lineCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(itemRefCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(itemDiscCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(orderDateCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(soldToCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(orderedQtyCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(shippedQtyCheckbox, gc);
        gc.gridx = 0;
        gc.gridy++;
        hideColPanel.add(estShipDateCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(revEstShipDateCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(estDeliveryDateCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(shipDateCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(carrierCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(trackingNoCheckbox, gc);
        gc.gridx++;
        hideColPanel.add(statusCheckbox, gc);

        return hideColPanel;
    }

    /**
     * This method invokes subroutine EC.ORDER.INQ and gets the list of vendors
     */
    private void getVendorInputData() {
        try {
            // "VENDOR" in argument 1 selects the vendor lookup. The reply comes back in argument 6
            // and any error text in argument 7, the same slots getOrdersList reads.
            EclipseSubroutine subr = new EclipseSubroutine("EC.ORDER.INQ", 10);
            subr.setArg(1, "VENDOR");
            subr.call();
            vendorList = new EDynArray(subr.getArg(6));
            String error = subr.getArg(7);

            // An error message is shown, but vendorList has already been set from argument 6 and
            // is kept.
            if (!"".equals(error)) {
                EclipseOptionPane.showErrorMessage("message", this, error, "ERROR");
            }

        } catch (Exception e) {
            // On an exception vendorList keeps its previous value, null on the first call; the
            // failure is shown in a dialog and logged with the extra detail the dialog returns.
            String msg = "Failed to fetch vendor list from EC.ORDER.INQ";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * Method to create an instance of OrderShipmentStatusBrowser
     */
    private void createBrowserInstance() {
        // Uses the url field set by the click handler just before this call; each click opens a
        // new browser window.
        OrderShipmentStatusBrowser orderStatusBrowser = new OrderShipmentStatusBrowser(url,
                "Order Status Inquiry Browser");
        EclipseWindowController.createWindow(this, orderStatusBrowser);
    }

    public void actionPerformed(ActionEvent evt) {
        // Trimming lets a command with padding, such as the Select button's "Select  " text, match
        // the plain strings below.
        String cmd = evt.getActionCommand().trim();

        // Select clears the previous results and order text and enables Submit. Submit then
        // rejects an empty order field itself.
        if (cmd.equals("Select")) {
            table.clearTable();
            orderField.clearValue();
            submit.setEnabled(true);
            // Constructing the dialog already runs getOrdersList, so orderList is fresh when it is
            // checked just below. With no vendor chosen, it is empty and the message is shown
            // instead of a window.
            OrderSelectionDialog osd = new OrderSelectionDialog();
            // If no orders are found :
            if (orderList == null || orderList.toString().isEmpty()) {
                EclipseOptionPane.showMessageDialog(this, "No orders found for this selection.");
                return;
            }
            EclipseWindowController.createWindow(this, osd);

        } else if (cmd.equals("Submit")) {

            // Clear the table
            table.clearTable();
            // Order IDs to request the status for
            String oidListString = orderField.getID();
            // An order string of only spaces passes this test and is sent as is.
            if (oidListString == null || oidListString.isEmpty()) {
                EclipseOptionPane.showMessageDialog(this,
                        "Please enter an order ID before submitting.");
                return;
            }
            // Example: a vendor value "X - 42" splits into "X " and " 42", so vendorId becomes
            // "42". A value with no '-' stops here with a prompt.
            String[] vendorParts = vendorField.getID().split("-");
            if (vendorParts.length < 2) {
                EclipseOptionPane.showMessageDialog(this,
                        "Please select a vendor before submitting.");
                return;
            }
            vendorId = vendorParts[1].trim();
            // Request the shipment status
            callShipStatusAPI(oidListString);
            if (responseFromAPi == null || responseFromAPi.isEmpty()) {
                return;
            }
            // Map the response
            mapApiResponse(responseFromAPi);
        } else if (cmd.equals("Exit")) {
            // Reached from the exit item that getExternalMenus adds to the File menu.
            closeWindow();
        } else if (cmd.equals("Line")) {
            // Each branch passes the checkbox together with its fixed index in cols, e.g. "Line" →
            // 1 and "Status" → 14.
            toggleColumnVisibility(lineCheckbox, 1);
        } else if (cmd.equals("Item Reference")) {
            toggleColumnVisibility(itemRefCheckbox, 2);
        } else if (cmd.equals("Item Description")) {
            toggleColumnVisibility(itemDiscCheckbox, 3);
        } else if (cmd.equals("Order Date")) {
            toggleColumnVisibility(orderDateCheckbox, 4);
        } else if (cmd.equals("Sold To")) {
            toggleColumnVisibility(soldToCheckbox, 5);
        } else if (cmd.equals("Ordered Quantity")) {
            toggleColumnVisibility(orderedQtyCheckbox, 6);
        } else if (cmd.equals("Shipped Quantity")) {
            toggleColumnVisibility(shippedQtyCheckbox, 7);
        } else if (cmd.equals("Estimated Ship Date")) {
            toggleColumnVisibility(estShipDateCheckbox, 8);
        } else if (cmd.equals("Revised Estimated Ship Date")) {
            toggleColumnVisibility(revEstShipDateCheckbox, 9);
        } else if (cmd.equals("Estimated Delivery Date")) {
            toggleColumnVisibility(estDeliveryDateCheckbox, 10);
        } else if (cmd.equals("Ship Date")) {
            toggleColumnVisibility(shipDateCheckbox, 11);
        } else if (cmd.equals("Carrier")) {
            toggleColumnVisibility(carrierCheckbox, 12);
        } else if (cmd.equals("Tracking Number")) {
            toggleColumnVisibility(trackingNoCheckbox, 13);
        } else if (cmd.equals("Status")) {
            toggleColumnVisibility(statusCheckbox, 14);
        }
    }

    /**
     * Method to call hideColumn or showColumn for every checkbox selection
     */
    private void toggleColumnVisibility(EclipseCheckBox checkBox, int columnIndex) {
        // getValue() already reflects the click, so "1" (now checked) restores the column and any
        // other value hides it.
        if (checkBox.getValue().equals("1")) {
            showColumn(columnIndex);
        } else {
            hideColumn(columnIndex);
        }
    }

    /**
     * Method to hide single column at a time
     */
    private void hideColumn(int columnIndex) {
        // The column is kept in the model and shrunk to zero width, with resizing locked so it
        // cannot be dragged open again. This keeps every index in cols and the renderer's column
        // 13 valid.
        EclipseTableColumn column = cols[columnIndex];
        hiddenColumns.put(columnIndex, column);
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setPreferredWidth(0);
        column.setResizable(false);
    }

    /**
     * Method to add single column at a time based on the user request
     */
    private void showColumn(int columnIndex) {
        // A restored column always gets a preferred width of 150 within 20–500, whatever width it
        // was first created with.
        if (hiddenColumns.containsKey(columnIndex)) {
            EclipseTableColumn column = hiddenColumns.remove(columnIndex);
            int originalWidth = 150;
            column.setMinWidth(20);
            column.setMaxWidth(500);
            column.setPreferredWidth(originalWidth);
            column.setResizable(true);
        }
    }

    /**
     * This method invokes subroutine B2B.SEND.OUTBOUND providing the order id to get the details
     * 
     * @param oidListString
     */
    private void callShipStatusAPI(String oidListString) {
        // drop any response from a previous request
        responseFromAPi = null;
        // The reset above ensures a failed call cannot leave an earlier reply to be mapped again
        // by the Submit branch.
        try {
            // Eight arguments: argument 1 carries the vendor id and argument 7 the comma-joined
            // order numbers. The reply is read from argument 4 and error text from argument 0.
            EclipseSubroutine subroutine = new EclipseSubroutine("B2B.SEND.OUTBOUND", 8, this);
            // Arg 1 is the vendor id, arg 7 the order ids
            subroutine.setArg(1, vendorId);
            subroutine.setArg(3, "4");
            subroutine.setArg(7, oidListString);
            subroutine.call();

            String errorMessage = subroutine.getArg(0);
            // Error text made only of whitespace counts as no error, so argument 4 is taken as the
            // response.
            if (errorMessage != null && !errorMessage.trim().isEmpty()) {
                LOGGER.error("Error calling the API :" + errorMessage);
                EclipseOptionPane.showErrorMessage("Error", this, errorMessage);
            } else {
                responseFromAPi = subroutine.getArg(4);
            }

        } catch (Exception e) {
            String msg = "Error calling B2B.SEND.OUTBOUND";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    /**
     * This method takes the API response & map the values to order status inquiry table.
     */
    private void mapApiResponse(String responseFromApi) {
        // Gson reads the reply as a JSON array of orders, each with its own list of lines, using
        // the TypeToken to keep the generic element type.
        Gson gson = new Gson();
        try {
            List<OrderShipmentStatusData> orders = gson.fromJson(responseFromApi,
                    new TypeToken<List<OrderShipmentStatusData>>() {}.getType());
            // count starts at 1 because apiData rows are 1-based, which the click handler relies
            // on when it reads row + 1.
            int count = 1;
            // apiData is replaced before the null check, so a reply that parses to null leaves an
            // empty array and the table keeps the cleared state from Submit.
            apiData = new EDynArray();
            if (orders == null) {
                return;
            }
            // Each line becomes its own row with its order's fields repeated. Example: two orders
            // with 3 and 1 lines give rows 1–4, and rows 1–3 share the first order's PO number.
            for (OrderShipmentStatusData order : orders) {
                List<OrderShipmentStatusLineData> lines = order.getLines();
                for (OrderShipmentStatusLineData line : lines) {
                    apiData.set(count, 1, order.getPoNumber());
                    apiData.set(count, 2, line.getLineNumber());
                    apiData.set(count, 3, line.getUpcCode());
                    apiData.set(count, 4, line.getCatalogDescription());
                    apiData.set(count, 5, order.getOrderEntryDate());
                    apiData.set(count, 6, order.getSoldToAddress());
                    apiData.set(count, 7, line.getQty());
                    apiData.set(count, 8, line.getQtyShipped());
                    apiData.set(count, 9, line.getEstimatedShipDate());
                    apiData.set(count, 10, line.getRevisedEstimatedShipDate());
                    apiData.set(count, 11, line.getEstimatedDeliveryDate());
                    apiData.set(count, 12, line.getShipDate());
                    apiData.set(count, 13, line.getCarrierName());
                    apiData.set(count, 14, line.getTrackingNumber());
                    apiData.set(count, 15, line.getStatus());
                    // Field 16 has no matching table column; it only feeds the tracking link
                    // click.
                    apiData.set(count, 16, line.getTrackingNumberUrl());
                    count++;
                }
            }
            table.setData(apiData);
        } catch (Exception e) {
            String msg = ("Error while mapping API response");
            ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e);
        }
    }

    /**
     * @return The title of the feature
     */
    @Override
    public String getTitle() {
        return "Order Status Inquiry";
    }

    @Override
    public boolean hasExternalMenus() {
        // Returning true tells the framework to use the menus from getExternalMenus for this pane.
        return true;
    }

    @Override
    public Component[] getExternalMenus() {
        // A single File menu whose exit item triggers the "Exit" branch of actionPerformed.
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F', this, this);
        menus[0].addExitItem();
        return menus;
    }

    /**
     * This class creates a new instance of a new window when user clicks the "Select" button on
     * Order Status Inquiry feature
     */

    protected class OrderSelectionDialog extends ContentPane {

        /* Class Attributes ******************************************************************************/
        private EclipseTable orderTable;
        /**
         * Rows built from orderList by setData: column 1 holds the check flag ("0" or "1"), column
         * 2 the order number and column 3 the converted order date.
         */
        private EDynArray tableData = new EDynArray();
        private JToggleButton selectCheckbox;
        private EButton submitBtn;
        /**
         * Rebuilt from scratch each time Done is pressed.
         */
        private List<String> selectedOrders = new ArrayList<>();
        private EclipseStatusBar statusBar;
        private JLabel pageLabel;
        private JLabel pageSizeLabel;
        private JLabel itemsLabel;
        private JLabel loadingArchive;
        /**
         * pageNum and pageSize are sent as arguments 8 and 9 of EC.ORDER.INQ; the Next button uses
         * pageSize to detect the last page.
         */
        private int pageNum = 1;
        private int pageSize = 25;
        /**
         * These two strings are both the toggle button's text and the commands matched in
         * actionPerformed.
         */
        private static final String CHECK_ALL_BOXES = "Select All";
        private static final String UNCHECK_ALL_BOXES = "Unselect All";

        /* Constructors **********************************************************************************/
        public OrderSelectionDialog() {
            // The query runs at construction, before initContent, so the outer Select handler can
            // check orderList before opening this window.
            getOrdersList();
        }

        /* Set up Methods ********************************************************************************/
        /**
         * Method to init the GUI components for select button in Order Status inquiry feature
         */
        @Override
        public void initContent() {
            // createStatusBar must run before setData, which writes to itemsLabel.
            createTable();
            createStatusBar();
            JPanel tablePanel = new JPanel(new BorderLayout());
            tablePanel.add(orderTable.getScrollContainer(), BorderLayout.CENTER);
            selectCheckbox = new JToggleButton(CHECK_ALL_BOXES);
            selectCheckbox.addActionListener(this);
            submitBtn = new EButton("submit", "Done", 'D', this);
            JPanel btnPanel = new JPanel(new BorderLayout());
            btnPanel.add(selectCheckbox, BorderLayout.WEST);
            btnPanel.add(submitBtn, BorderLayout.EAST);
            // Set layout and add components
            setLayout(new BorderLayout());
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(tablePanel, BorderLayout.CENTER);
            panel.add(btnPanel, BorderLayout.NORTH);
            add(panel, BorderLayout.CENTER);
            add(statusBar, BorderLayout.SOUTH);
            setPreferredSize(new Dimension(100, 100));
            setData();
        }

        /**
         * @return The title of the feature
         */
        @Override
        public String getTitle() {
            return "Select orders for status inquiry";
        }

        /**
         * Method to create table to hold order details in the second window for Order Status
         * Inquiry feature
         */
        private void createTable() {
            // Column 0 is the editable checkbox column. Done and selectAllCheckBoxes read and
            // write it as "1" for checked and "0" for unchecked.
            EclipseTableColumn[] colums = new EclipseTableColumn[3];
            colums[0] = TableColumnFactory.createCheckBoxColumn("All", true, 5);
            colums[1] = TableColumnFactory.createReadOnlyColumn("Order Number", false, 10);
            colums[2] = TableColumnFactory.createReadOnlyColumn("Order Date", false, 10);

            orderTable = new EclipseTable(colums, false, true);
            orderTable.getColumnModel().getColumn(0).setMaxWidth(100);
            orderTable.addTableInputChangeListener(this);
        }

        /**
         * Method to create and add the items for statusbar in the Select Orders window for Order
         * Status Inquiry feature.
         */
        private void createStatusBar() {
            // Resets paging to the first page, the same values the constructor's query used.
            pageNum = 1;
            pageSize = 25;
            pageLabel = new JLabel("Page " + pageNum);
            pageSizeLabel = new JLabel("Page Size: " + pageSize);
            itemsLabel = new JLabel("Items on Page: ");

            statusBar = new EclipseStatusBar();
            statusBar.add(pageSizeLabel, 16, 0.0);
            statusBar.add(itemsLabel, 18, 0.0);
            loadingArchive = new JLabel("");
            loadingArchive.setForeground(Color.red);
            statusBar.add(loadingArchive, new JLabel(""), 1.0);
            // The arrow texts are the commands "<" and ">" that actionPerformed matches.
            prevButton = new EButton("Previous", "<", 'b', this);
            statusBar.add(prevButton, 8, 0.0);
            statusBar.add(pageLabel, 7, 0.0);
            nextButton = new EButton("Next", ">", 'f', this);
            statusBar.add(nextButton, 8, 0.0);
        }

        /**
         * Method to map the order value to the table
         */
        private void setData() {
            // The table is rebuilt from orderList with every row unchecked. dcount(1) counts the
            // order numbers in attribute 1, so three numbers give rows 1–3, each paired with the
            // date in the same position of attribute 2.
            tableData = new EDynArray();
            for (int i = 1; i <= orderList.dcount(1); i++) {
                tableData.set(i, 1, "0");
                tableData.set(i, 2, orderList.get(1, i));
                String dt = ToolsDateTime.convertEclipseDate(orderList.get(2, i).toString());
                tableData.set(i, 3, dt);
            }
            orderTable.setData(tableData);
            itemsLabel.setText("Items on Page: " + orderTable.getRowCount());
        }

        /**
         * This method invokes subroutine EC.ORDER.INQ and gets all the details related to orders
         */
        private void getOrdersList() {
            // Re-reads the outer vendor field on every page. Without a '-' part it sets an empty
            // orderList and makes no server call.
            String[] vendorParts = vendorField.getID().split("-");
            if (vendorParts.length < 2) {
                orderList = new EDynArray("");
                return;
            }
            vendorId = vendorParts[1].trim();

            try {
                // call EC.ORDER.INQ
                EclipseSubroutine subr = new EclipseSubroutine("EC.ORDER.INQ", 10);

                // Argument 1 "ORDER" selects the order lookup. The filters come from the outer
                // inputs, and the current page and page size go in arguments 8 and 9.
                subr.setArg(0, vendorId);
                subr.setArg(1, "ORDER");
                subr.setArg(2, startDate.getID());
                subr.setArg(3, endDate.getID());
                subr.setArg(4, writerField.getID());
                subr.setArg(5, directOrderCheckbox.getValue());
                subr.setArg(8, pageNum);
                subr.setArg(9, pageSize);
                subr.call();

                orderList = new EDynArray(subr.getArg(6));
                String error = subr.getArg(7);

                // Error text is shown, but orderList is still replaced with whatever argument 6
                // returned.
                if (!"".equals(error)) {
                    EclipseOptionPane.showErrorMessage("message", this, error, "ERROR");
                }

            } catch (Exception e) {
                // On an exception orderList keeps its previous contents, so a failed page change
                // shows the earlier page's rows again under the new page number.
                String msg = "Failed to fetch order list from EC.ORDER.INQ";
                // The outer pane is the dialog parent, so the error dialog is tied to the inquiry
                // screen.
                String addlInfo = ErrorLogDialog.showDialog(OrderShipmentStatusInquiry.this, msg,
                        CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();

            // Both labels lead to the same handler, because the toggle's text switches between
            // them on each click.
            if (cmd.equals(CHECK_ALL_BOXES) || cmd.equals(UNCHECK_ALL_BOXES)) {
                selectAllCheckBoxes();
            } else if (cmd.equals("<")) {
                // Already on the first page, so Previous does nothing.
                if (pageNum == 1) {
                    return;
                }
                orderTable.clearTable();
                pageNum--;
                getOrdersList();
                setData();
                pageLabel.setText("Page " + pageNum);
                itemsLabel.setText("Items on Page: " + orderTable.getRowCount());
                // New rows arrive unchecked, so the toggle label goes back to "Select All".
                selectCheckbox.setText(CHECK_ALL_BOXES);
            } else if (cmd.equals(">")) {
                // Next only moves on when the current page is full. With 25 rows and a page size
                // of 25 it requests page 2, which may come back empty if exactly 25 orders exist.
                if (orderTable.getRowCount() < pageSize) {
                    return;
                }
                orderTable.clearTable();
                pageNum++;
                getOrdersList();
                setData();
                pageLabel.setText("Page " + pageNum);
                itemsLabel.setText("Items on Page: " + orderTable.getRowCount());
                selectCheckbox.setText(CHECK_ALL_BOXES);
            } else if (cmd.equals("Done")) {
                // Only checked rows on the current page are collected; changing pages rebuilds
                // rows unchecked, so checks on other pages are lost.
                selectedOrders.clear();
                for (int i = 0; i < orderTable.getRowCount(); i++) {
                    String isChecked = orderTable.getIDValueAt(i, 0).toString();
                    if ("1".equals(isChecked)) {
                        selectedOrders.add(orderTable.getIDValueAt(i, 1));
                    }
                }
                if (!selectedOrders.isEmpty()) {
                    // Checked orders are joined with commas, e.g. rows for 101 and 205 give
                    // "101,205". With none checked the order field is cleared.
                    orderField.setValue(String.join(",", selectedOrders));
                } else {
                    orderField.setValue("");
                }
                closeWindow();
            }
        }

        private void selectAllCheckBoxes() {
            // The toggle state after the click decides whether every row is set to "1" or to "0".
            Boolean isSelected = selectCheckbox.isSelected();
            selectCheckbox.setText(isSelected ? UNCHECK_ALL_BOXES : CHECK_ALL_BOXES);
            int checkedCount = 0;
            for (int row = 0; row < orderTable.getRowCount(); row++) {
                // Stops after 25 rows, equal to the default page size, so every row of a
                // default-sized page is covered.
                if (checkedCount == 25) {
                    return;
                }
                if (isSelected) {
                    orderTable.setIDValueAt("1", row, 0, false);
                } else {
                    orderTable.setIDValueAt("0", row, 0, false);
                }
                checkedCount++;
            }
        }

        /**
         * @return boolean
         */

        public boolean windowCloseAllowed() {
            return true;
        }
    }
}
