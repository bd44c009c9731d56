/*
 * Builds a Swing maintenance screen for the ECC.SETTINGS control record and keeps an untouched
 * copy (oldRec) beside a working copy (newRec). The constructor builds three sections: default
 * input fields, an image-source table and a quote-status row. It then calls loadData, which fills
 * every field from the record. Each field change, table edit or row change writes into newRec at a
 * fixed attribute position, and the table columns are reordered between stored and displayed
 * order. On window close the required fields are checked, and if newRec differs from oldRec the
 * user gives a reason, the record is updated and oldRec is resynced.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ECCAdditionalSettings extends ContentPane implements TableRowListener {
    private InputField merchantBranchforTokenizedCards;
    private InputField defaultListBasis;
    private InputField defaultCostBasis;
    private InputField newCusTemplate;
    private InputField defaultGuestCus;
    private InputField defaultSalesSource;
    private InputField defaultOrderWriter;
    private InputField commentType;
    private InputField checkoutStatus;
    private InputField quoteRequest;
    private InputField quoted;
    private InputField defaultArPaymentBank;
    private InputField collectLoc;
    private InputField quoteOrder;
    private InputField asOfSelection;
    private InputField displaySerial;
    private InputField orderShipped;
    private BranchInputField defaultArPaymentBranch;
    private Validation profileValidation;
    private EclipseTable imageSources;
    /**
     * oldRec is the record as last read or saved, and newRec collects edits; comparing the two is
     * how windowCloseAllowed and saveData detect changes. globalArray, typesRec and validStats are
     * lookup lists filled in createDefaultPanel and read again by loadData and the change handler.
     */
    private EDynArray oldRec, newRec, globalArray, typesRec, validStats;
    /**
     * Used as the owner of the error, reason-for-change and update dialogs instead of this pane.
     */
    private ContentPane parent;
    private BankBranchValidation bankValidation;
    private InputField disableAddrsVerf;
    private InputField syncDiscontinuedProduct;
    private DateInput fetchInvoicesFrom;
    private NumberInput proxySKU;
    private InputField miscDiscProduct;
    private BranchInputField pricingBranchOnECC;
    private InputField mapECCOrderNumberToReleaseField;

    private static final Logger LOGGER = Logger.getLogger(ECCAdditionalSettings.class.getName());

    /**
     * The panels must be built before loadData runs, because loadData writes into their fields and
     * depends on the lookup arrays and profileValidation that the panel builders assign.
     */
    public ECCAdditionalSettings(ContentPane parent) {
        this.parent = parent;
        JPanel defaultPanel = createDefaultPanel();
        JPanel imagePanel = createImageSourcePanel();
        JPanel quotePanel = createQuotePanel();

        JPanel panel = new JPanel(new BorderLayout());
        setLayout(new BorderLayout());
        panel.add(defaultPanel, BorderLayout.NORTH);
        panel.add(imagePanel, BorderLayout.CENTER);
        panel.add(quotePanel, BorderLayout.SOUTH);
        // The three sections sit in one BorderLayout panel wrapped in a scroll pane, so the whole
        // form scrolls as a unit when the window is short.
        add(BorderLayout.CENTER, new JScrollPane(panel));

        // Runs after every field has registered this pane as its listener; any change events
        // raised while filling the fields therefore go through inputValueChanged.
        loadData();
    }

    private JPanel createDefaultPanel() {
        // Create input fields
        globalArray = Tools.readControlRecord("GLOBAL.BASIS").get(1, 1).raise(1);
        typesRec = Tools.readControlRecord("OE.COMMENT.TYPES");
        EDynArray commentTypeIds = typesRec.get(1);
        EDynArray commentTypes = typesRec.get(2);
        // A filtered copy is shown as choices so blank entries are not selectable, while positions
        // stay those of globalArray. For example, with entries LIST, blank, COST, the choices are
        // LIST and COST, and choosing COST stores 3.
        EDynArray validGlobal = new EDynArray(globalArray);
        // Removal runs from the last value down, so removing entry x never shifts the positions of
        // entries the loop has yet to visit.
        for (int x = validGlobal.dcount(1); x >= 1; x--) {
            if (validGlobal.get(1, x).equals("")) {
                validGlobal.remove(1, x);
            }
        }
        // The status list is used as two attributes: attribute 2 supplies the IDs and attribute 1
        // the matching descriptions, both here and when loadData locates the stored status.
        validStats = new EDynArray("B-Bid\u00fdC-Call When Complete\u00fdL-Call When Available\u00fd"
                + "H-Ship When Complete\u00fdA-Ship When Available\u00fdM-Ship Item Complete\u00feB\u00fd"
                + "C\u00fdL\u00fdH\u00fdA\u00fdM");
        // Both basis fields share the filtered list. The record stores the chosen entry's position
        // in globalArray, not its text, at attributes 1 and 22.
        defaultListBasis = new InputField("dflt_list_basis", new DataValidation(validGlobal), -1, false);
        defaultCostBasis = new InputField("dflt_cost_basis", new DataValidation(validGlobal), -1, false);
        newCusTemplate = new InputField("new_cus", new CustomerValidation(), -1, true);
        Validation src_validate = new Validation("S:VERF.GL.SALES.TYPE", "");
        defaultSalesSource = new InputField("sales_source", src_validate, -1, false);
        // The order writer is the only field here given an explicit width of 10; the other plain
        // inputs pass -1.
        defaultOrderWriter = new InputField("writer", new Validation("S:VERF.USER.ID", "MCU"), 10, false);
        commentType = new InputField("comment_type", new DataValidation(commentTypeIds, commentTypes), -1, false);
        checkoutStatus = new InputField("checkout_status", new DataValidation(validStats.get(2), validStats.get(1)), -1, false);
        asOfSelection = new InputField("as_of_selection", new DataValidation(new EDynArray("Calendar Year\u00fdFiscal Year")), -1, false);
        displaySerial = new InputField("display_Serial", new YNValidation(), -1, false);
        defaultGuestCus = new InputField("default_guest_cus", new CustomerValidation(), -1, true);
        disableAddrsVerf = new InputField("disable_Addrs_Verf", new YNValidation(), -1, false);
        syncDiscontinuedProduct = new InputField("sync_disctnd_prd", new YNValidation(), -1, false);
        // Branch fields are marked as initial ID fields, and their stored value is the display
        // string rather than the ID.
        merchantBranchforTokenizedCards = new BranchInputField("merchant_branch_field", 12, false, false);
        merchantBranchforTokenizedCards.setAsInitialIDField(true);
        merchantBranchforTokenizedCards.addInputChangeListener(this);
        defaultArPaymentBranch = new BranchInputField("branch_field", 12, false, false);
        defaultArPaymentBranch.setAsInitialIDField(true);
        defaultArPaymentBranch.addInputChangeListener(this);
        bankValidation = new BankBranchValidation();
        defaultArPaymentBank = new InputField("bank_field", bankValidation, -1, false);
        collectLoc = new InputField("Collect Location", new Validation("S:VERF.LOC.MAINT", "MCU"), -1, false);
        proxySKU = new NumberInput("ProxyId");
        miscDiscProduct = new InputField("Misc Product for Discount", new ProductValidation(), -1, true);
        pricingBranchOnECC = new BranchInputField("pricing_branch_field", 12, false, false, true);
        pricingBranchOnECC.setAsInitialIDField(true);

        // The three display strings are the only values mapped to and from the single-letter codes
        // in loadData and inputValueChanged, so any text change must be made in all three places.
        EDynArray orderShippedValues = new EDynArray();
        orderShippedValues.set(1, 1, "Tracking No. Updated");
        orderShippedValues.set(1, 2, "Ship Ticket Printed");
        orderShippedValues.set(1, 3, "Manifest is Closed");
        orderShipped = new InputField("Order_shipped_when", new DataValidation(orderShippedValues), -1, false);
       
        fetchInvoicesFrom = new DateInput("fetchInvoicesFrom");
        mapECCOrderNumberToReleaseField = new InputField("map_ecc_ordNum_to_rel", new YNValidation(), -1, false);
        

        // Add input change listeners
        defaultListBasis.addInputChangeListener(this);
        // Every field reports to the same inputValueChanged, which tells them apart by comparing
        // the event source.
        defaultCostBasis.addInputChangeListener(this);
        newCusTemplate.addInputChangeListener(this);
        defaultSalesSource.addInputChangeListener(this);
        defaultOrderWriter.addInputChangeListener(this);
        commentType.addInputChangeListener(this);
        checkoutStatus.addInputChangeListener(this);
        asOfSelection.addInputChangeListener(this);
        displaySerial.addInputChangeListener(this);
        defaultArPaymentBranch.addInputChangeListener(this);
        defaultArPaymentBank.addInputChangeListener(this);
        collectLoc.addInputChangeListener(this);
        defaultGuestCus.addInputChangeListener(this);
        disableAddrsVerf.addInputChangeListener(this);
        syncDiscontinuedProduct.addInputChangeListener(this);
        merchantBranchforTokenizedCards.addInputChangeListener(this);
        orderShipped.addInputChangeListener(this);
        fetchInvoicesFrom.addInputChangeListener(this);
        proxySKU.addInputChangeListener(this);
        miscDiscProduct.addInputChangeListener(this);
        pricingBranchOnECC.addInputChangeListener(this);
        mapECCOrderNumberToReleaseField.addInputChangeListener(this);

        // Set required fields
        addRequiredField(defaultListBasis, "Enter a valid default list basis.");
        // checkRequiredFields walks fields in this registration order and stops at the first
        // failure, so it decides which field gets focus. The proxy SKU, invoice date, discount
        // product, pricing branch, order-number mapping and quote fields are not registered.
        addRequiredField(defaultCostBasis, "Enter a valid default cost basis.");
        addRequiredField(newCusTemplate, "Enter a valid default new customer template.");
        addRequiredField(defaultSalesSource, "Enter a valid default sales source.");
        addRequiredField(defaultOrderWriter, "Enter a valid default order writer.");
        addRequiredField(commentType, "Enter a valid default quote comment type.");
        addRequiredField(checkoutStatus, "Enter a valid default order status upon checkout.");
        addRequiredField(asOfSelection, "Enter a valid Year to Date selection");
        addRequiredField(displaySerial, "Enter a valid Input");
        addRequiredField(defaultArPaymentBranch, "Enter a valid Branch");
        addRequiredField(defaultArPaymentBank, "Enter valid Bank");
        addRequiredField(collectLoc, "Enter valid Collection Branch");
        addRequiredField(defaultGuestCus, "Enter a valid default customer for Guest Login.");
        addRequiredField(disableAddrsVerf, "Enter a valid Input");
        addRequiredField(syncDiscontinuedProduct, "Enter a valid Input");
        addRequiredField(merchantBranchforTokenizedCards, "Enter a valid Merchant Branch");
        addRequiredField(orderShipped, "Enter a valid Consideration for Order Shipped");

        // Add components to the panel
        InputPanel ip = new InputPanel();
        // The labels appear in this order top to bottom. This order is independent of the record
        // attribute order used in loadData.
        ip.add("Basis Field to Load as Base Price", defaultListBasis);
        ip.add("Basis Field to Load as Base Cost", defaultCostBasis);
        ip.add("Customer Template for New Accounts", newCusTemplate);
        ip.add("Default Sales Source", defaultSalesSource);
        ip.add("Default Order Writer", defaultOrderWriter);
        ip.add("Default Order Status upon Checkout", checkoutStatus);
        ip.add("OE Comment Type for Quotes", commentType);
        ip.add("Year to Date Type", asOfSelection);
        ip.add("Display Serial Number in Additional Text Field", displaySerial);
        ip.add("Default AR Payment Branch", defaultArPaymentBranch);
        ip.add("Default AR Payment Bank", defaultArPaymentBank);
        ip.add("Default Collection Location for AR Payment", collectLoc);
        ip.add("Default Customer for Guest Login", defaultGuestCus);
        ip.add("Disable Address Verification(valid only for US Addresses)", disableAddrsVerf);
        ip.add("Sync Discontinued products to ECC", syncDiscontinuedProduct);
        ip.add("Merchant Branch for Tokenized Cards", merchantBranchforTokenizedCards);
        ip.add("Order is Shipped After ", orderShipped);
        ip.add("Fetch Invoices after Date", fetchInvoicesFrom);
        ip.add("ECC Proxy SKU for Non ERP products", proxySKU);
        ip.add("ECC Pricing Branch", pricingBranchOnECC);
        ip.add("Map ECC Order Number to Release# field", mapECCOrderNumberToReleaseField); 
        ip.add("Misc Charge product for applying ECC Order Discount", miscDiscProduct);
        

        JLabel label = new JLabel("Default Settings");
        LabelBorder lb = new LabelBorder(this, label, 2);
        // The empty border adds 5 pixels of horizontal padding inside the titled border; the other
        // two sections use the same padding.
        ip.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        return ip;
    }

    private JPanel createImageSourcePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Displayed column order is source, profile/meta, mapping, base path and three size check
        // boxes. The stored order keeps mapping last, so setTableData and saveTableData reorder
        // each row.
        EclipseTableColumn[] cols = new EclipseTableColumn[7];
        EDynArray sources = new EDynArray();
        // The source choices depend on which add-on products are enabled; with none enabled the
        // list is empty and the table is made read-only below.
        if (AddOnProducts.isAddOnEnabled(25) || AddOnProducts.isAddOnEnabled(94)) {
            sources.append(1, "PDW");
        }
        if (AddOnProducts.isAddOnEnabled(2)) {
            sources.append(1, "Attached Images");
        }
        EDynArray mappings = new EDynArray();
        mappings.append(1, "RELATEDDOC");
        mappings.append(1, "PRODUCTIMAGES");
        cols[0] = TableColumnFactory.createInputTableColumn("Source", new DataValidation(sources), -1, true, false, 18);
        cols[1] = TableColumnFactory.createInputTableColumn("Image Profile/PDW Meta", new Validation("S:VERF.PDW.META",
                "TPDW.META;X;1;1"), -1, true, false, 35);
        cols[2] = TableColumnFactory.createInputTableColumn("Mapping To ECC", new DataValidation(mappings), -1, true, false, 35);
        cols[3] = TableColumnFactory.createInputTableColumn("Base Path", null, -1, true, false, 35);
        cols[4] = TableColumnFactory.createCheckBoxColumn("Large");
        cols[5] = TableColumnFactory.createCheckBoxColumn("Small");
        cols[6] = TableColumnFactory.createCheckBoxColumn("Thumbnail");

        // Besides deciding editability, isCellEditable has side effects: it swaps the validation
        // on column 1's editor to suit the row's source, and for related-document rows it sets the
        // three size columns.
        imageSources = new EclipseTable(cols) {
            // Enable or disable columns based on user selections.  Also,
            // assign the 'profileValidation' if source is 'Attached Images'
            @Override
            public boolean isCellEditable(int row, int col) {
                // Each call works on the row argument, so editability follows the row being
                // edited or rendered. The column 1 editor gets a validation that
                // depends on that row's source.
                EclipseInputFieldEditor basePathEditor = (EclipseInputFieldEditor) imageSources.getCellEditor(row, 1);
                // For Attached Images the column 1 editor validates against the web image profiles
                // fetched below; profileValidation is read at call time, so assigning it after the
                // table is built still takes effect.
                if (imageSources.getIDValueAt(row, 0).equals("Attached Images")) {
                    basePathEditor.setValidation(profileValidation);
                    int selectedRow = row;
                    String type = imageSources.getIDValueAt(selectedRow, 2);
                    // With a RELATEDDOC mapping the size check boxes are locked. Asking whether
                    // the mapping column is editable sets all three size cells to true, so that
                    // row always carries all sizes.
                    if ("RELATEDDOC".equals(type)) {
                        if (col > 3 && col < 7) {
                            return false;
                        } else if (col == 2) {
                            for (int i = 4; i <= 6; i++) {
                                imageSources.setIDValueAt(0, selectedRow, i, true);
                            }
                        }
                    }
                    // Attached Images rows never take a base path, whatever the mapping.
                    if (col == 3) {
                        return false;
                    }
                } else if (imageSources.getIDValueAt(row, 0).equals("PDW")) {
                    basePathEditor.setValidation(new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"));
                    if (col == 2) {
                        return false;
                    }
                } else {
                    // Rows with no recognised source, including newly added blank rows, have no
                    // validation on column 1.
                    basePathEditor.setValidation(null);
                }
                // Any cell not ruled out above is editable, including the check boxes of every
                // non-RELATEDDOC row.
                return true;
            }
        };
        imageSources.addTableInputChangeListener(this);
        imageSources.addTableRowListener(this);
        imageSources.setVisibleRowCount(5);
        imageSources.setEnterToTabMap();
        imageSources.setHelpID("image_source_table");

        // dcount of 0 means no add-on supplied a source, so no row could hold a valid source.
        if (sources.dcount(1) == 0) {
            imageSources.setEditable(false);
        }

        // Get all web profiles
        try {
            // The subroutine returns the profile IDs in argument 0. They are used as both IDs and
            // display strings, so users pick and see the same text.
            EclipseSubroutine subr = new EclipseSubroutine("GET.WEB.IMG.PROFILES", 2);
            subr.call();
            EDynArray profileIds = new EDynArray(subr.getArg(0));
            profileValidation = new DataValidation(profileIds, profileIds);
        } catch (SessionException e) {
            // On failure profileValidation stays null, and Attached Images rows then get a null
            // validation on column 1, the same as unrecognised sources.
            LOGGER.error("Error calling GET.WEB.IMG.PROFILES");
        }

        panel.add(imageSources.getScrollContainer(), BorderLayout.NORTH);

        JLabel label = new JLabel("Image Sources");
        LabelBorder lb = new LabelBorder(this, label, 2);
        panel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        return panel;
    }

    /**
     * The three quote status fields are all validated against the same control list and stored as
     * values 1 to 3 of attribute 16.
     */
    private JPanel createQuotePanel() {
        // Create components
        quoteRequest = new InputField("quote_request", new ControlValidation("VALID.OE.QUOTE.STATUSES"), -1, true);
        quoted = new InputField("quoted", new ControlValidation("VALID.OE.QUOTE.STATUSES"), -1, true);
        quoteOrder = new InputField("quote_order", new ControlValidation("VALID.OE.QUOTE.STATUSES"), -1, true);

        // Add input change listeners
        quoteRequest.addInputChangeListener(this);
        quoted.addInputChangeListener(this);
        quoteOrder.addInputChangeListener(this);

        // Add components to a panel
        JPanel quotePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // gridx rises by one per box while gridy stays 0, so the three boxes share one row. The
        // equal weightx spreads extra width across them and fill BOTH stretches each box.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        quotePanel.add(createTitledBox("Request for Quote", quoteRequest), gc);
        gc.gridx++;
        quotePanel.add(createTitledBox("Quoted", quoted), gc);
        gc.gridx++;
        quotePanel.add(createTitledBox("Quote to Order", quoteOrder), gc);

        // Put panel in a titled, bordered box
        JLabel label = new JLabel("Quote Status Mapping");
        LabelBorder lb = new LabelBorder(this, label, 2);
        quotePanel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        return quotePanel;
    }

    /**
     * The title label sits west of the component, and a two-space label on the east adds a small
     * gap before the next box.
     */
    private JPanel createTitledBox(String title, Component component) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(component, BorderLayout.CENTER);
        p.add(new JLabel(title), BorderLayout.WEST);
        p.add(new JLabel("  "), BorderLayout.EAST);
        return p;
    }

    /**
     * Reads ECC.SETTINGS and fills each field from its attribute. Both field ID and display string
     * are set where a field shows text other than its stored key.
     */
    public void loadData() {
        oldRec = Tools.readControlRecord("ECC.SETTINGS");
        // newRec starts as a copy, so it equals oldRec until an edit or the order-shipped default
        // below changes it.
        newRec = new EDynArray(oldRec);
        String temp = oldRec.get(1).toString();
        if (!temp.equals("")) {
            // The stored basis is a 1-based position in globalArray; for example, a stored 3
            // selects the third basis entry, blanks included.
            int basn = Integer.parseInt(temp);
            defaultListBasis.setValue(globalArray.get(1, basn));
        }
        temp = oldRec.get(22).toString();
        if (!temp.equals("")) {
            int basn = Integer.parseInt(temp);
            defaultCostBasis.setValue(globalArray.get(1, basn));
        }
        // Fields with an ID and description keep them as values 1 and 2 of one attribute; here
        // attribute 2 holds the customer template.
        newCusTemplate.setID(oldRec.get(2, 1).toString());
        newCusTemplate.setDisplayString(oldRec.get(2, 2).toString());
        defaultSalesSource.setID(oldRec.get(3, 1).toString());
        defaultSalesSource.setDisplayString(oldRec.get(3, 2).toString());
        defaultOrderWriter.setValue(oldRec.get(4));
        String typeId = oldRec.get(17).toString();
        commentType.setID(typeId);
        // The stored comment type ID is looked up in the types record's first attribute, and the
        // description at the same position in attribute 2 is shown.
        int pos = typesRec.locate(typeId, 1, 1);
        commentType.setDisplayString(typesRec.get(2, pos).toString());
        String statusId = oldRec.get(18).toString();
        // The stored status code is found among validStats' codes in attribute 2, and its
        // description comes from the same position in attribute 1.
        int statPos = validStats.locate(statusId, 2, 1);
        checkoutStatus.setID(statusId);
        checkoutStatus.setDisplayString(validStats.get(1, statPos).toString());
        asOfSelection.setValue(oldRec.get(25).toString());
        String serialAllowed = oldRec.get(26).toString();
        defaultGuestCus.setID(oldRec.get(30, 1).toString());
        defaultGuestCus.setDisplayString(oldRec.get(30, 2).toString());
        String addrsVerfDisabled = oldRec.get(33).toString();
        String allowDisctndPrd = oldRec.get(34).toString();
        String mapECCOrdNumToRel = oldRec.get(44).toString();

        // Each yes/no flag shows Yes only when the stored value is exactly "1"; blank or any other
        // value shows No.
        if (serialAllowed.equals("1")) {
            displaySerial.setValue("Yes");
        } else {
            displaySerial.setValue("No");
        }
        if (addrsVerfDisabled.equals("1")) {
            disableAddrsVerf.setValue("Yes");
        } else {
            disableAddrsVerf.setValue("No");
        }
        if (allowDisctndPrd.equals("1")) {
            syncDiscontinuedProduct.setValue("Yes");
        } else {
            syncDiscontinuedProduct.setValue("No");
        }
        // Attribute 15 holds the image source rows; raise(1) is undone by lower(1) in
        // saveTableData, so the two calls must stay paired.
        setTableData(oldRec.get(15).raise(1));
        quoteRequest.setValue(oldRec.get(16, 1).toString());
        quoted.setValue(oldRec.get(16, 2).toString());
        quoteOrder.setValue(oldRec.get(16, 3).toString());
        // Branch attributes hold a single value, so the same text fills both ID and display
        // string, matching the change handler, which stores the display string.
        defaultArPaymentBranch.setID(oldRec.get(27).toString());
        defaultArPaymentBranch.setDisplayString(oldRec.get(27).toString());
        defaultArPaymentBank.setID(oldRec.get(28, 1).toString());
        defaultArPaymentBank.setDisplayString(oldRec.get(28, 2).toString());
        collectLoc.setID(oldRec.get(29, 1).toString());
        collectLoc.setDisplayString(oldRec.get(29, 2).toString());
        merchantBranchforTokenizedCards.setID(oldRec.get(32).toString());
        merchantBranchforTokenizedCards.setDisplayString(oldRec.get(32).toString());

        String getShippedValue = "";
        // A blank shipped setting defaults to "T" in newRec only. This makes newRec differ from
        // oldRec, so closing the window prompts a save even without user edits.
        if (oldRec.get(35, 1).toString().equals("")) {
            newRec.set(35, 1, "T");
        }
        // The codes T, S and M map to the three shipped display strings; blank shows as T's text,
        // and any other code leaves the field empty.
        if (oldRec.get(35, 1).toString().equals("T") || oldRec.get(35, 1).toString().equals("")) {
            getShippedValue = "Tracking No. Updated";
        } else if (oldRec.get(35, 1).toString().equals("S")) {
            getShippedValue = "Ship Ticket Printed";
        } else if (oldRec.get(35, 1).toString().equals("M")) {
            getShippedValue = "Manifest is Closed";
        }
        orderShipped.setID(getShippedValue);
        orderShipped.setDisplayString(getShippedValue);
        
        String invnFetchDate = oldRec.get(37).toString();
        // An empty stored date leaves the date input untouched rather than setting a blank ID.
        if (!invnFetchDate.isEmpty()) {
            fetchInvoicesFrom.setID(invnFetchDate);
        }
        
        proxySKU.setDisplayString(oldRec.get(38).toString());
        
        String productId = oldRec.get(40).toString();
        if (productId != null && !productId.isEmpty()) {
            miscDiscProduct.setID(oldRec.get(40).toString());
            String desc = Tools.readRecord("PRODUCT", productId, Product.DESC_LINE_1).toString();
            miscDiscProduct.setDisplayString(desc);
        }
        
        pricingBranchOnECC.setID(oldRec.get(43).toString());
        pricingBranchOnECC.setDisplayString(oldRec.get(43).toString());
        
        if (mapECCOrdNumToRel.equals("1")) {
        	mapECCOrderNumberToReleaseField.setValue("Yes");
        } else {
        	mapECCOrderNumberToReleaseField.setValue("No");
        }
        
        }

    /**
     * Loads the stored image source rows into the table. If Source is Attached Images and
     * the mapping to ECC is not filled in, 'PRODUCTIMAGES' is filled in.
     *
     * @param rowData the stored image source rows
     */
    private void setTableData(EDynArray rowData) {
        // Stored rows keep the mapping in value 7, and the table shows it in column 3, so values 3
        // to 6 each move up by one position. saveTableData performs the reverse move.
        int rowCount = rowData.dcount();
        EDynArray updatedReformedData = new EDynArray();

        for (int i = 1; i <= rowCount; i++) {
            EDynArray row = rowData.get(i);
            EDynArray reformedRow = new EDynArray();

            reformedRow.set(1, 1, row.get(1, 1));// source
            reformedRow.set(1, 2, row.get(1, 2));// pdwMeta
            reformedRow.set(1, 4, row.get(1, 3));// basePath
            reformedRow.set(1, 5, row.get(1, 4));// L
            reformedRow.set(1, 6, row.get(1, 5));// S
            reformedRow.set(1, 7, row.get(1, 6));// T
            EDynArray col1 = row.get(1, 1);
            EDynArray col7 = row.get(1, 7);

            // An Attached Images row with no stored mapping gets PRODUCTIMAGES. For example, a
            // stored row with source Attached Images, profile P, path X and sizes 1,0,1 becomes P,
            // PRODUCTIMAGES, X, 1,0,1 in the table.
            if ("Attached Images".equals(col1.toString()) && (col7 == null || col7.dcount() == 0)) {
                reformedRow.set(1, 3, "PRODUCTIMAGES");
            } else if ("PDW".equals(col1.toString())) {
                reformedRow.set(1, 3, ""); // mapping
            } else {
                reformedRow.set(1, 3, col7); // mapping
            }
            updatedReformedData.set(i, reformedRow);
        }
        // Reads the whole table on each call, so any cell edit or row change rewrites attribute 15
        // in full.
        imageSources.setData(updatedReformedData);
    }

    /**
     * Saves the table data when a table cell value changes.
     *
     * @param evt the input change event
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {
        // Table cell edits arrive here rather than at the InputChangeEvent overload, so they only
        // refresh attribute 15.
        saveTableData();
    }

    /**
     * Saves the table data when a table row changes.
     *
     * @param evt the table row event
     */
    @Override
    public void tableRowChanged(TableRowEvent evt) {
        // Row changes, such as adding or removing a row, resave the whole table the same way.
        saveTableData();
    }

    /**
     * Stores the table data in the record. The mapping to ECC, shown in table column 3,
     * is saved as the last value of each row.
     */
    public void saveTableData() {
        // Rebuilds every row in stored order from the table's current data and replaces attribute
        // 15 of newRec entirely. oldRec is not touched, so the save decision still compares
        // against the loaded table.
        EDynArray tableData = imageSources.getData();
        EDynArray updatedReformedData = new EDynArray();
        int rowCount = tableData.dcount();

        for (int i = 1; i <= rowCount; i++) {
            EDynArray row = tableData.get(i);
            EDynArray reformedRow = new EDynArray();

            reformedRow.set(1, 1, row.get(1, 1));// source
            reformedRow.set(1, 2, row.get(1, 2));// pdwMeta
            reformedRow.set(1, 3, row.get(1, 4));// basePath
            reformedRow.set(1, 4, row.get(1, 5));// L
            reformedRow.set(1, 5, row.get(1, 6));// S
            reformedRow.set(1, 6, row.get(1, 7));// T
            // Table column 3 moves to value 7 and columns 4 to 7 move down one place, reversing
            // setTableData.
            reformedRow.set(1, 7, row.get(1, 3)); // mapping

            updatedReformedData.set(i, reformedRow);
        }

        // lower(1) reverses the raise(1) applied in loadData, so the rows are stored at the same
        // level they were read from.
        newRec.set(15, updatedReformedData.lower(1));
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        // Each branch copies one field into its own attribute of newRec. Fields with descriptions
        // write both ID and display string, and single-valued ones write only the ID.
        Object src = evt.getSource();
        if (src.equals(defaultListBasis)) {
            // The chosen basis text is located in the unfiltered globalArray, and its position is
            // stored, matching the index loadData reads back.
            int pos = globalArray.locate(defaultListBasis.getID(), 1, 1);
            newRec.set(1, pos);
        } else if (src.equals(newCusTemplate)) {
            newRec.set(2, 1, newCusTemplate.getID());
            newRec.set(2, 2, newCusTemplate.getDisplayString());
        } else if (src.equals(defaultSalesSource)) {
            newRec.set(3, 1, defaultSalesSource.getID());
            newRec.set(3, 2, defaultSalesSource.getDisplayString());
        } else if (src.equals(defaultOrderWriter)) {
            newRec.set(4, defaultOrderWriter.getID());
        } else if (src.equals(checkoutStatus)) {
            newRec.set(18, checkoutStatus.getID());
        } else if (src.equals(commentType)) {
            newRec.set(17, commentType.getID());
        } else if (src.equals(asOfSelection)) {
            newRec.set(25, asOfSelection.getID());
        } else if (src.equals(displaySerial)) {
            newRec.set(26, displaySerial.getID());
        } else if (src.equals(quoteRequest)) {
            newRec.set(16, 1, quoteRequest.getID());
        } else if (src.equals(quoted)) {
            newRec.set(16, 2, quoted.getID());
        } else if (src.equals(quoteOrder)) {
            newRec.set(16, 3, quoteOrder.getID());
        } else if (src.equals(defaultCostBasis)) {
            int pos = globalArray.locate(defaultCostBasis.getID(), 1, 1);
            newRec.set(22, pos);
        } else if (src.equals(defaultArPaymentBranch)) {
            // Branch settings store the display string, which loadData also puts into the ID.
            newRec.set(27, defaultArPaymentBranch.getDisplayString());
        } else if (src.equals(pricingBranchOnECC)) {
            newRec.set(43, pricingBranchOnECC.getDisplayString());
        } else if (src.equals(merchantBranchforTokenizedCards)) {
            newRec.set(32, merchantBranchforTokenizedCards.getDisplayString());
        } else if (src.equals(orderShipped)) {
            // Converts the chosen display text back to T, S or M. Text matching none of the three
            // stores an empty code.
            String setShippedValue = "";
            if (orderShipped.getDisplayString().equals("Tracking No. Updated")) {
                setShippedValue = "T";
            } else if (orderShipped.getDisplayString().equals("Ship Ticket Printed")) {
                setShippedValue = "S";
            } else if (orderShipped.getDisplayString().equals("Manifest is Closed")) {
                setShippedValue = "M";
            }
            newRec.set(35, 1, setShippedValue);
        } else if (src.equals(defaultArPaymentBank)) {
            // The bank keeps both ID and description in attribute 28, as loadData expects when it
            // fills the field.
            newRec.set(28, 1, defaultArPaymentBank.getID());
            newRec.set(28, 2, defaultArPaymentBank.getDisplayString());
        } else if (src.equals(collectLoc)) {
            newRec.set(29, 1, collectLoc.getID());
            newRec.set(29, 2, collectLoc.getDisplayString());
        } else if (src.equals(defaultGuestCus)) {
            newRec.set(30, 1, defaultGuestCus.getID());
            newRec.set(30, 2, defaultGuestCus.getDisplayString());
        } else if (src.equals(disableAddrsVerf)) {
            newRec.set(33, disableAddrsVerf.getID());
        } else if (src.equals(syncDiscontinuedProduct)) {
            newRec.set(34, syncDiscontinuedProduct.getID());
        } else if (src.equals(fetchInvoicesFrom)) {
            newRec.set(37, fetchInvoicesFrom.getID());
        } else if (src.equals(proxySKU)) {
            newRec.set(38, proxySKU.getID());
        } else if (src.equals(miscDiscProduct)) {
            newRec.set(40, miscDiscProduct.getID());
        } else if (src.equals(mapECCOrderNumberToReleaseField)) {
        	newRec.set(44, mapECCOrderNumberToReleaseField.getID());
        }
    }

    @Override
    public boolean windowCloseAllowed() {
        // Required fields are checked before any save, so an invalid form blocks closing even when
        // nothing changed.
        if (!checkRequiredFields()) {
            return false;
        }
        // Only a saveData result of 0, returned when required fields fail after the reason dialog,
        // keeps the window open.
        if (!oldRec.equals(newRec)) {
            int retVal = saveData();
            if (retVal == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkRequiredFields() {
        // required_fields and required_prompts are parallel lists filled by addRequiredField; the
        // same index gives a field and its prompt.
        if (required_fields == null) {
            return true;
        }

        int size = required_fields.size();
        for (int i = 0; i < size; i++) {
            final InputField field = required_fields.get(i);
            final String prompt = required_prompts.get(i);

            // A field fails when its ID is empty and it has a prompt, or when its validation
            // returns a nonzero result.
            if (field.getID().equals("") && (prompt != null) || field.doValidation(false, false) != 0) {
                // Focus moves to the failing field before its prompt is shown, owned by parent, so
                // the user lands on the field to correct.
                EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>() {
                    @Override
                    protected Void run() {
                        field.requestFocus();
                        EclipseOptionPane.showErrorMessage("checkRequiredFields", parent, prompt);
                        return null;
                    }
                });
                // Stops at the first failure, so one error message is shown per check.
                return false;
            }
        }
        return true;
    }

    public int saveData() {
        // Returns 3 when there is nothing to save, the same value as after a successful save.
        if (oldRec.equals(newRec)) {
            return 3;
        }

        StringBuffer reason = new StringBuffer();
        int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeECC", parent, false, reason);
        // A declined reason dialog returns its own result without saving, and newRec keeps the
        // unsaved edits.
        if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION) {
            return res;
        }

        // Check that all required fields have been entered.
        if (!checkRequiredFields()) {
            return 0;
        }

        String changeReason = reason.toString();
        // An empty reason is stored as "**" so the update always carries a reason text.
        if (changeReason.equals("")) {
            changeReason = "**";
        }
        // The update receives both newRec and oldRec; afterwards oldRec is resynced so a later
        // close finds no difference and does not save again.
        Tools.updateRecord(parent, "ECC.SETTINGS", newRec, oldRec, false, changeReason, "CONTROL", false, true);
        updateOldRec();
        return 3;
    }

    public void updateOldRec() {
        // A copy rather than the same object, so later edits to newRec count as changes again.
        oldRec = new EDynArray(newRec);
    }

}
