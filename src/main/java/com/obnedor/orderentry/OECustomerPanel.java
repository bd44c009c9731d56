/*
 * Shows a customer's details on the order entry customer tab. It reads the ship-to customer's and
 * bill-to's entity records, calls host subroutines for sales, transaction, credit, ranking and
 * contact data, and puts the results into field panels. The base panel does its own loading first.
 * Then the standard panels and the composed panels are each filled by matching the second
 * "~"-separated part of their ID, and user-defined fields are loaded last. The load stops and
 * returns false as soon as updateHandler.shouldAbortFor(cn) reports true. The last-transaction
 * data is fetched once on demand and shared by the last-sale-date panel and the last-orders panel.
 * Inner panel classes show customer types, the credit grid, the contact channels and the orders
 * table.
 */
package com.obnedor.orderentry;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ToolsLocale;
import com.obnedor.email.EmailSetup;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.table.CompanyPhoneTable;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//~--- classes ----------------------------------------------------------------

public class OECustomerPanel extends OEEntityPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Passes the CUSTOMER panel ID and its tab index to the base panel, so this panel finds its
     * own field layout.
     */
    public OECustomerPanel(JPanel parent, final OrderEntry orderEntry, EclipseTabbedPane containerPane) {
        super(parent, orderEntry, containerPane, OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId(), OEDynamicFieldsPanel.PanelIds.CUSTOMER.getIndexTab());
    }

    /**
     * Builds a two-attribute table with one column per key: attribute 1 holds the key names and
     * attribute 2 holds the values, at the same value position. For example, position 3 pairs
     * ORDER_ID with led.getID(). Ship-to comes from the argument, bill-to from the inherited btId,
     * and the rest come from the ledger of the order open in orderEntry. Keep the positions paired
     * when adding a key, or the names and values will no longer line up.
     */
    @Override
    protected EDynArray buildKeySourcesArray(String cn) {
        final Ledger led = orderEntry.getLedger();
        final EDynArray keySources = new EDynArray();
        
        keySources.set(1, 1, OEPanelDefinedFields.KeySources.SHIP_TO_ID.getName());
        keySources.set(2, 1, cn);
        keySources.set(1, 2, OEPanelDefinedFields.KeySources.BILL_TO_ID.getName());
        // btId is read from the base panel's state at call time, not looked up here.
        keySources.set(2, 2, btId);
        keySources.set(1, 3, OEPanelDefinedFields.KeySources.ORDER_ID.getName());
        keySources.set(2, 3, led.getID());
        keySources.set(1, 4, OEPanelDefinedFields.KeySources.GEN_ID.getName());
        keySources.set(2, 4, led.getField(Ledger.GEN_ID));
        keySources.set(1, 5, OEPanelDefinedFields.KeySources.PRICE_BRANCH.getName());
        keySources.set(2, 5, led.getField(Ledger.PRICE_BRANCH));
        keySources.set(1, 6, OEPanelDefinedFields.KeySources.SHIP_BRANCH.getName());
        keySources.set(2, 6, led.getField(Ledger.SHIP_BRANCH));
        keySources.set(1, 7, OEPanelDefinedFields.KeySources.ORDER_STATUS.getName());
        keySources.set(2, 7, led.getField(Ledger.ORDER_STATUS));
        keySources.set(1, 8, OEPanelDefinedFields.KeySources.SHIP_DATE.getName());
        keySources.set(2, 8, led.getField(Ledger.SHIP_DATE));
        keySources.set(1, 9, OEPanelDefinedFields.KeySources.SHIP_VIA.getName());
        keySources.set(2, 9, led.getField(Ledger.SHIP_VIA));
        
        return keySources;
    }


    /**
     * Picks the panel class from the second "~"-separated field of the panel ID. For example, an
     * ID of "X~CREDIT_INQUIRY" gives "CREDIT_INQUIRY". An unknown ID returns the empty panel from
     * createEmptyFieldPanel. The case labels must stay in step with the composed-panel switch in
     * loadFieldPane, which fills these panels.
     */
    @Override
    protected FieldPanel createComposedFieldPanel(final int designPos, PanelUDFields panelUDField) {
        FieldPanel panel = createEmptyFieldPanel();
        String id = Tools.field(panelUDField.getID(), "~", 2);
        
        switch (id)
        {
            case "CREDIT_INQUIRY":
                panel = new CreditInquiryFieldPanel(designPos, panelUDField);
                break;
            case "LAST_SALES_ORDERS":
                panel = new OrdersFieldPanel(designPos, panelUDField);
                break;
            case "CONTACT_CHANNELS":
                panel = new ContactChannelsFieldPanel(designPos, panelUDField);
                break;
            case "CUSTOMER_TYPE":
                panel = new CustomerTypeFieldPanel(designPos, panelUDField);
                break;
            case "CUSTOMER_RANKING":
                panel = new TableFieldPanel(designPos, panelUDField, createRankingColums());
                break;
            default:
                break;
        }

        return panel;
    }


    /**
     * Column 0 holds the reference that OrdersFieldPanel reads for "View Order". Column 1 is a
     * numeric amount column.
     */
    private static EclipseTableColumn[] createOrderColums() {
        final EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Reference #", false);
        cols[1] = TableColumnFactory.createNumberColumn("Amount", 2, 2, false, -1);
        return cols;
    }


    /**
     * Two read-only columns that match the rank and method values that getCustomerRanking puts in
     * each row.
     */
    private static EclipseTableColumn[] createRankingColums() {
        final EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Rank", false);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Ranking Method", false, 25);
        return cols;
    }


    /**
     * Call subr ETRX.AMT.GET with parms.
     *
     * @param cn
     * @param startDate
     * @param endDate
     * @return
     */
    private String getAmountOfSales(String cn, int startDate, int endDate) {
        // Starts at "0" so a failed subroutine call still goes through the conversion below and
        // gives a zero amount rather than an empty one.
        String amount = "0";
        final EclipseSubroutine subr = new EclipseSubroutine("ETRX.AMT.GET", 7);
        
        try {
            subr.setArg(1, cn);
            // Arguments 2 and 3 are the integer start and end dates worked out by the
            // PAST_365D_SALES case. The result is read back from argument 0.
            subr.setArg(2, startDate);
            subr.setArg(3, endDate);
            subr.setArg(5, "SLS");
            subr.call();
            amount = subr.getArg(0);
        }
        catch (final Exception ex) {
            LOGGER.error("Failed to complete call to subroutine ETRX.AMT.GET.", ex);
        }
        
        // Runs the raw result through Tools.oconvMR with 2 as its argument. loadFieldPane then
        // parses this string back into a double before formatting it as currency.
        amount = Tools.oconvMR(amount, 2);
        
        return amount;
    }


    /**
     * Call subr AR.LASTTRANS with parms.
     *
     * @param cn
     * @return
     */
    private EDynArray getARLastTrans(String cn) {
        // On success, the result holds true in attribute 1 and, in attributes 2 to 4, the lists
        // from subroutine arguments 3, 4 and 5, each lowered one level. If the call throws, the
        // array stays empty. Because loadFieldPane checks for an empty array, a failed fetch is
        // tried again by the next panel that needs it.
        final EDynArray lastTrans = new EDynArray();
        final EclipseSubroutine subr = new EclipseSubroutine("AR.LASTTRANS", 7);
        
        try {
            subr.setArg(0, cn);
            subr.setArg(2, "S");
            subr.setArg(6, 4);
            subr.call();
            // This marker makes the array non-empty, so the lazy check in loadFieldPane skips a
            // second subroutine call. LAST_SALES_ORDERS deletes this attribute before building its
            // table.
            lastTrans.set(1, true); // success
            lastTrans.set(2, new EDynArray(subr.getArg(3)).lower(1)); // arLastSaleDate
            lastTrans.set(3, new EDynArray(subr.getArg(4)).lower(1)); // arLastSaleRef
            lastTrans.set(4, new EDynArray(subr.getArg(5)).lower(1)); // arLastPmtRef
        }
        catch (final Exception ex) {
            LOGGER.error("Failed to complete call to subroutine AR.LASTTRANS.", ex);
        }
        
        return lastTrans;
    }


    /**
     * Call subr JAVA.CUST.CREDIT.INQ with parms and return the credit inquiry
     * data.
     *
     * @param bt
     * @param st
     * @return returns an empty DynArray on error.
     */
    protected EDynArray getCreditInquiry(String bt, String st) {
        // Reads the result from argument 0, deletes attribute 2, and transposes the rest so each
        // row lines up with the grid rows in CreditInquiryFieldPanel. Only SessionException is
        // caught here. On that failure the method returns the empty array it started with.
        EDynArray inquiryData = new EDynArray();
        
        try {
            final EclipseSubroutine subr = new EclipseSubroutine("JAVA.CUST.CREDIT.INQ", 6);
            subr.setArg(1, bt);
            subr.setArg(2, st);
            subr.call();
            inquiryData = new EDynArray(subr.getArg(0));
            inquiryData.delete(2);
            inquiryData = inquiryData.transpose();
        }
        catch (final SessionException e) {
            LOGGER.error("Failed to complete call to subroutine JAVA.CUST.CREDIT.INQ.", e);
        }
        
        return inquiryData;
    }


    /**
     * Call subr CUS.RANK.GET.DATA with parms and return the customer ranking data.
     *
     * @param st
     * @return returns an empty DynArray on error.
     */
    protected EDynArray getCustomerRanking(String st) {
        // Copies only the first two values (rank and method) of each attribute of argument 2 into
        // a row of the result. For example, three attributes in argument 2 give three two-column
        // rows. Any further values are dropped.
        EDynArray rankingData = new EDynArray();
        
        try {
            // 1) Call the subroutine to get the data
            final EclipseSubroutine subr = new EclipseSubroutine("CUS.RANK.GET.DATA", 4);
            subr.setArg(0, st);
            subr.call();
            // 2) Keep only the ranking columns
            final EDynArray allRankingData = new EDynArray(subr.getArg(2));
            // dcount is taken once, so the loop runs once per attribute that the subroutine
            // returned. With zero attributes it returns an empty table.
            final int ct = allRankingData.dcount();
            
            for (int pos = 1; pos <= ct; pos++) {
                // for each rank info set the position and method
                rankingData.set(pos, 1, allRankingData.get(pos, 1));
                rankingData.set(pos, 2, allRankingData.get(pos, 2));
            }
        }
        catch (final SessionException e) {
            LOGGER.error("Failed to complete call to subroutine CUS.RANK.GET.DATA.", e);
        }
        
        return rankingData;
    }


    private String getDaysToPayFromTerms(String terms, String referenceDate) {
        // Subtracts the reference date from the due date, both treated as integers. For example, a
        // due date of 100 and a reference date of 70 give "30". A failed CALCDISCDATA call leaves
        // the due date empty, so that case also gives an empty string.
        String daysToPay = "";
        final String dueDate = getDueDateFromTerms(terms, referenceDate);
        
        if (dueDate.isEmpty()) {
            // if there is no dueDate, then daysToPay is empty
            return daysToPay;
        }
        // days = Due Date - referenceDate
        daysToPay = Tools.uniString(Tools.uniInt(dueDate) - Tools.uniInt(referenceDate));
        
        return daysToPay;
    }


    /**
     * Sends the terms code and reference date in arguments 0 and 1 with "AR" in argument 5, and
     * reads the due date from argument 3. If the call throws, it returns an empty string.
     */
    private String getDueDateFromTerms(String terms, String referenceDate) {
        String dueDate = "";
        final EclipseSubroutine subr = new EclipseSubroutine("CALCDISCDATA", 6);
        
        try {
            subr.setArg(0, terms); // input: terms
            subr.setArg(1, referenceDate); // input: ref date
            subr.setArg(5, "AR");
            subr.call();
            dueDate = subr.getArg(3); // output: due date
        }
        catch (final Exception ex) {
            LOGGER.error("Failed to complete call to subroutine CALCDISCDATA.", ex);
        }
        
        return dueDate;
    }


    /**
     * Returns true only when every stage finishes. Any abort check or failed stage returns false
     * at once and leaves the later panels as they were. The order is: base load, entities and
     * currency, standard panels, composed panels, then user-defined fields.
     */
    @Override
    public boolean loadFieldPane(final String cn) {
        // The base panel's load runs first. If it fails, nothing here is loaded.
        if (!super.loadFieldPane(cn)) {
            return false;
        }

        // Load the customer entity information.
        final Entity stEntity = new Entity(cn);
        
        // Starts empty and acts as a cache shared by LAST_SALE_DATE and LAST_SALES_ORDERS.
        // Whichever runs first fills it through getARLastTrans.
        EDynArray lastTrans = new EDynArray();
        
        if (updateHandler.shouldAbortFor(cn)) {
            return false;
        }
        
        // Load the entity of the billTo.
        final Entity btEntity = new Entity(btId);
        // The currency comes from the bill-to account. If the bill-to has none, the BASE.CURRENCY
        // control record is used.
        String currency = btEntity.getField(Entity.CURRENCY).toString();
        if (currency.isEmpty()) {
            currency = Tools.readControlRecord("BASE.CURRENCY").toString();
        }
        // Attribute 2 of the exchange-rate data for today's host date is used as a locale string.
        // It decides how the sales amount is formatted.
        final String country = getXChangeRate(ToolsDateTime.getHostDate(), currency).get(2).toString();

        // Only PAST_365D_SALES uses this formatter.
        final NumberFormat formatter = NumberFormat.getCurrencyInstance(ToolsLocale.createLocaleFromString(country));
        
        if (updateHandler.shouldAbortFor(cn)) {
            return false;
        }
        
        // Fill in the standard field panels.
        clasifyContentForPanels();
        int ct = standardFieldPanels.size();

        for (int idx = 0; idx < ct; idx++) {
            final FieldPanel panel = standardFieldPanels.get(idx);
            final PanelUDFields panelField = panel.getPanelField();
            final String fieldId = panelField.getID();
            // Uses the same second-field rule as createComposedFieldPanel. Panels whose ID matches
            // no case keep their current content.
            final String id = Tools.field(fieldId, "~", 2);
            
            switch (id)
            {
                case "CREDIT_MANAGER":
                    panel.setContentField(stEntity.getField(Entity.CREDIT_MANAGER));
                    break;
                case "ACCOUNT_TYPE":
                    // Defaults to the ship-to-only label and switches to the combined label only
                    // when the entity's bill-to flag is true.
                    final EDynArray accType = new EDynArray("Ship-To Only");
                    if (stEntity.getField(Entity.BILL_TO_FLAG).toBoolean()) {
                        accType.setValue("Bill-To/Ship-To");
                    }
                    panel.setContentField(accType);
                    break;
                case "TERMS_CODE":
                    final EDynArray termsId = stEntity.getField(Entity.TERMS);
                    panel.setContentField(termsId);
                    // Show the description for the term code in a tooltip if the
                    // panel is a TextFieldPanel.
                    if (panel instanceof TextFieldPanel) {
                        final EDynArray terms = Tools.readRecord("TERMS", termsId.toString());
                        if (terms != null) {
                            final TextFieldPanel textPanel = (TextFieldPanel) panel;
                            textPanel.getTextField().setToolTipText("<html><h3><span style=\"color: blue;\">" + terms.get(1).toString() + "</span></h3></html>");
                        }
                    }
                    break;
                case "HOME_BRANCH":
                    panel.setContentField(stEntity.getField(Entity.HOME_BR));
                    break;
                case "PRICE_CLASS":
                    panel.setContentField(stEntity.getField(Entity.CLASS));
                    break;
                case "CUSTOMER_SIZE":
                    panel.setContentField(stEntity.getField(Entity.SPRC_SIZE));
                    break;
                case "LAST_SALE_DATE":
                    // Fetches the last transactions only if no earlier panel did. The value shown
                    // is the first value of attribute 2, the last sale date.
                    if (lastTrans.equalsString("")) {
                        lastTrans.setValue(getARLastTrans(cn));
                    }
                    panel.setContentField(new EDynArray(ToolsDateTime.convertEclipseDate(lastTrans.get(2, 1))));
                    if (updateHandler.shouldAbortFor(cn)) {
                        return false;
                    }
                    break;
                case "PAST_365D_SALES":
                    // Treats the host date as an integer day count and goes back 365 days. For
                    // example, an end date of 20000 gives a start date of 19635.
                    final int endDate = Tools.uniInt(ToolsDateTime.getHostDate());
                    // 365 days
                    final int startDate = endDate - 365;
                    // The converted amount string is parsed to a double and formatted in the
                    // bill-to locale chosen above.
                    final Double amtSales = Tools.uniDouble(getAmountOfSales(cn, startDate, endDate));
                    panel.setContentField(new EDynArray(formatter.format(amtSales)));
                    if (updateHandler.shouldAbortFor(cn)) {
                        return false;
                    }
                    break;
                case "PMT_DAYS_6_MONTH":
                case "PMT_DAYS_12_MONTH":
                    final EDynArray payments = stEntity.getField(Entity.CREDIT_STATS);
                    // 04 is an octal literal equal to 4. The 6-month figure is value 4 of
                    // attribute 1 of the credit statistics, and the 12-month figure below is value
                    // 8.
                    int pmt = Tools.uniInt(payments.get(1, 04));
                    if (id.equals("PMT_DAYS_12_MONTH")) {
                        pmt = Tools.uniInt(payments.get(1, 8));
                    }
                    panel.setContentField(new EDynArray(Integer.valueOf(pmt)));
                    break;

                default:
                    break;
            }
            // Visibility is worked out again for every panel after its content is set, including
            // panels that matched no case.
            panel.setVisible(panel.shouldShowPane());
        }
        
        if (updateHandler.shouldAbortFor(cn)) {
            return false;
        }

        // Fill in the composed field panes.
        ct = composedFieldPanels.size();

        for (int idx = 0; idx < ct; idx++) {
            final FieldPanel panel = composedFieldPanels.get(idx);
            final PanelUDFields panelField = panel.getPanelField();
            final String fieldId = panelField.getID();
            final String id = Tools.field(fieldId, "~", 2);
            
            switch (id)
            {
                case "CREDIT_INQUIRY":
                    // Credit data is keyed by both bill-to and ship-to.
                    panel.setContentField(getCreditInquiry(btId, cn));
                    if (updateHandler.shouldAbortFor(cn)) {
                        return false;
                    }
                    break;
                case "LAST_SALES_ORDERS":
                    final EDynArray orders = new EDynArray();
                    // This uses the same lazy fetch as LAST_SALE_DATE, so the subroutine runs at
                    // most once per load when it succeeds.
                    if (lastTrans.equalsString("")) {
                        lastTrans.setValue(getARLastTrans(cn));
                    }
                    orders.setValue(lastTrans);
                    // Attribute 2 is deleted before attribute 1 on purpose: deleting 1 first would
                    // move the date to position 1 and remove the sale references instead. After
                    // both deletions, the lists from subroutine arguments 4 and 5 are attributes 1
                    // and 2. The transpose turns them into the two columns of each table row.
                    orders.delete(2);
                    orders.delete(1);
                    orders.setValue(orders.transpose());
                    panel.setContentField(orders);
                    if (updateHandler.shouldAbortFor(cn)) {
                        return false;
                    }
                    break;
                case "CONTACT_CHANNELS":
                    // Only the customer number is passed. ContactChannelsFieldPanel loads its own
                    // entity and contacts from it.
                    panel.setContentField(new EDynArray(cn));
                    if (updateHandler.shouldAbortFor(cn)) {
                        return false;
                    }
                    break;
                case "CUSTOMER_TYPE":
                    panel.setContentField(stEntity.getField(Entity.TYPE));
                    if (updateHandler.shouldAbortFor(cn)) {
                        return false;
                    }
                    break;
                case "CUSTOMER_RANKING":
                    panel.setContentField(getCustomerRanking(cn));
                    if (updateHandler.shouldAbortFor(cn)) {
                        return false;
                    }
                    break;

                default:
                    break;
            }
            panel.setVisible(panel.shouldShowPane());
        }
        
        if (updateHandler.shouldAbortFor(cn)) {
            return false;
        }

        // If there are user defined fields then load them.
        if (!loadUserDefinedFields(cn)) {
            return false;
        }

        return true;
    }

    // Panel that shows the customer types as text or, for several types, as a
    // table.

    private class CustomerTypeFieldPanel extends FieldPanel {

        private static final long serialVersionUID = 1L;
        // Panel container for table.
        JPanel panelForTable;
        // Text panel to show the value when just one type.
        TextFieldPanel customerTypeText;
        // Table panel to show the values when it has multiple rows.
        EclipseTable customerTypeTable;


        /**
         * Builds both a text view and a one-column table view. setContentField shows whichever
         * fits the number of types.
         */
        public CustomerTypeFieldPanel(final int designPos, PanelUDFields panelField) {
            super(designPos, panelField);
            customerTypeText = new TextFieldPanel(designPos, panelField);
            panelForTable = new JPanel(new BorderLayout());

            EclipseTableColumn[] cols = new EclipseTableColumn[1];
            cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false);
            customerTypeTable = new EclipseTable(cols, false, false, false);
            // The help ID comes from the lower-cased panel ID with "Table" appended, so each table
            // has its own help entry.
            customerTypeTable.setHelpID(panelField.getID().toLowerCase() + "Table");
            customerTypeTable.setVisibleRowCount(4);

            customerTypeTable.setEnabled(true);

            panelForTable.setBorder(BorderFactory.createTitledBorder(panelField.getField(PanelUDFields.NAME)));
            panelForTable.setLayout(new BorderLayout());
            panelForTable.add(customerTypeTable.getScrollContainer(), BorderLayout.NORTH);

            this.setLayout(new BorderLayout());
            this.add(customerTypeText, BorderLayout.NORTH);
            this.add(panelForTable, BorderLayout.CENTER);
        }


        @Override
        public void setContentField(EDynArray value) {
            // Both views are hidden first, so exactly one is visible after each call.
            customerTypeText.setVisible(false);
            panelForTable.setVisible(false);

            // The value is raised one level and counted with dcount. A count of zero or one goes
            // to the text field, for example a single type. Two or more, for example three types,
            // become three table rows.
            final EDynArray types = value.raise(1);

            if (types.dcount() <= 1) {
                customerTypeText.setContentField(types);
                customerTypeText.setVisible(true);
            }
            else 
            {
                customerTypeTable.setData(types);
                panelForTable.setVisible(true);
            }
        }
    }

    // Panel with a grid for the credit inquiry.

    private class CreditInquiryFieldPanel extends FieldPanel {

        private static final long serialVersionUID = 1L;
        private DataGrid dg;


        /**
         * The four row labels are fixed. getCreditInquiry supplies the Limit and Available values
         * in that same row order.
         */
        public CreditInquiryFieldPanel(final int designPos, PanelUDFields panelField) {
            super(designPos, panelField);

            final EDynArray rowData = new EDynArray();
            rowData.set(1, "Past Due");
            rowData.set(2, "Credit");
            rowData.set(3, "Order");
            rowData.set(4, "Job");
            final EclipseTableColumn[] cols = new EclipseTableColumn[2];
            cols[0] = TableColumnFactory.createReadOnlyColumn("Limit", false);
            cols[1] = TableColumnFactory.createReadOnlyColumn("Available", false);
            dg = new DataGrid(cols, rowData);
            // The help ID is the lower-cased panel ID.
            dg.setHelpID(panelField.getID().toLowerCase());
            dg.setVisibleRowCount(4);

            this.setBorder(BorderFactory.createTitledBorder(panelField.getField(PanelUDFields.NAME)));
            this.setLayout(new BorderLayout());
            this.add(dg.getScrollContainer(), BorderLayout.NORTH);
        }


        @Override
        public void setContentField(EDynArray value) {
            // The grid is reloaded for each customer, so it is cleared before new data is set.
            dg.clearTable();
            dg.setData(value);
        }
    }

    // Tabbed panel with the phones, contacts and e-mail addresses of the
    // customer.

    private class ContactChannelsFieldPanel extends TabbedFieldPanel implements ActionListener {

        private static final long serialVersionUID = 1L;
        private CompanyPhoneTable companyTable;
        private EclipseTable emailsTable;
        private EclipseTable contactsTable;
        private Entity entity;


        /**
         * Puts phones, contacts and e-mails on three tabs. The contacts and e-mails tables send
         * their popup commands to actionPerformed. The entity field stays null until
         * setContentField first runs, and sendEmail checks it before reading the name.
         */
        public ContactChannelsFieldPanel(final int designPos, PanelUDFields panelField) {
            super(designPos, panelField);
            // Returns false for every cell, and all three tables share it, so none of them can be
            // edited.
            final EditabilityVerifier falseVerifier = new EditabilityVerifier() {
                @Override
                public boolean verifyEditability(final int row, final int col) {
                    return false;
                }
            };

            // Each table's help ID is the lower-cased panel ID plus a suffix for its tab.
            String helpId = panelField.getID().toLowerCase();
            // Create the table for phones.
            companyTable = new CompanyPhoneTable("Type", "Number");
            companyTable.getTable().setVisibleRowCount(4);
            companyTable.getTable().setHelpID(helpId + "Phones");
            // Make the table non editable.
            companyTable.getTable().setEditabilityVerifier(falseVerifier);
            // Create the table for contacts
            EclipseTableColumn[] contactCols = new EclipseTableColumn[2];
            contactCols[0] = TableColumnFactory.createReadOnlyColumn("Name", false);
            contactCols[1] = TableColumnFactory.createReadOnlyColumn("Phone", false);
            contactsTable = new EclipseTable(contactCols, false, false, false);
            contactsTable.setHelpID(helpId + "Contacts");
            contactsTable.setVisibleRowCount(4);
            // Make the table non editable.
            contactsTable.setEditabilityVerifier(falseVerifier);
            // Add a pop up menu to access the contact information.
            contactsTable.addPopupItem("View Contact", this);
            // Create the table for email addresses.
            EclipseTableColumn[] emailCols = new EclipseTableColumn[2];
            emailCols[0] = TableColumnFactory.createReadOnlyColumn("E-mail Address", false);
            emailCols[1] = TableColumnFactory.createReadOnlyColumn("Type", false);
            emailsTable = new EclipseTable(emailCols, false, false, false);
            emailsTable.setHelpID(helpId + "Emails");
            emailsTable.setVisibleRowCount(4);
            // Make the table non editable.
            emailsTable.setEditabilityVerifier(falseVerifier);
            // Add a pop up menu to access the action.
            emailsTable.addPopupItem("Send E-mail", this);

            tabbedPanel.addTab("Phones", companyTable);
            tabbedPanel.addTab("Contacts", contactsTable.getScrollContainer());
            tabbedPanel.addTab("E-mails", emailsTable.getScrollContainer());
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            // The command strings must match the popup item labels added in the constructor. Any
            // other command is ignored.
            String cmd = e.getActionCommand();
            
            if (cmd.equals("Send E-mail")) {
                sendEmail();
            }
            else {
                if (cmd.equals("View Contact")) {
                   viewContact();
                }
            }
        }

        /**
         * view contact
         */
        private void viewContact() {
            // Get id that contact refers to
            int row = contactsTable.getSelectedRow();
            // Reads the contact ID that setContacts stored as "IDS" data for this row. A blank ID
            // opens nothing.
            final String id = contactsTable.getAdditionalData("IDS", row).toString();
            if ((id != null) && !(id.equals("")))
            {
                // The contact maintenance dialog is opened through EclipseThreadWorker's
                // runLaterWithoutUI, with orderEntry as its owner.
                new EclipseThreadWorker() {
                    @Override
                    protected Void run() {
                                           EclipseWindowController.showDialog(
                            orderEntry,
                            new ContactMaint(id),
                            true);
                    return null;
        }}.runLaterWithoutUI();

 
            }
        }
        
        /**
         * send Email
         */
        private void sendEmail() {
            // With no row selected (row below 0), nothing happens.
            final int row = emailsTable.getSelectedRow();
            if (row < 0)
                return;
            // build Dialog Frame to show the OE panel
            new EclipseThreadWorker() {
                @Override
                protected Void run() {
                    // A NO answer sends to the selected address only. Any other answer takes the
                    // branch that collects every non-blank address in the table.
                    final int opt = EclipseOptionPane.showConfirmDialog("sendEmail", orderEntry,
                            "Do you want to create an E-mail for all addresses?", "Send E-mail", EclipseOptionPane.YES_NO_OPTION);
                    EDynArray email_addresses = new EDynArray();
                    final EDynArray name = new EDynArray();
                    // Only the selected address; otherwise all addresses.
                           if (opt == EclipseOptionPane.NO_OPTION) {
                        // The address is read from column 0 of the selected row. The entity name
                        // is added only if the entity has been loaded.
                        email_addresses.setValue(emailsTable.getIDValueAt(row, 0));
                        if (entity != null)
                            name.setValue(entity.getField(Entity.NAME));
                    }
                    else {
                        for (int i=0; i<emailsTable.getRowCount(); i++)
                        {
                            if (!emailsTable.getIDValueAt(i, 0).equals(""))
                            {
                                // Uses -1 as the value position to add one value per address, and
                                // adds a matching name value alongside, so addresses and names
                                // stay paired by position.
                                email_addresses.set(1, -1, emailsTable.getIDValueAt(i, 0));
                                if (entity != null)
                                    name.set(1, -1, entity.getField(Entity.NAME));
                            }
                        }
                    }
                           // If no address was collected, no e-mail dialog is opened.
                           if (email_addresses.toString().equals(""))
                        return null;
                    // Addresses go in attribute 1 and names in attribute 4 of the data passed to
                    // EmailSetup.
                    final EDynArray passers = new EDynArray(email_addresses);
                    passers.set(4, name);
                    final EmailSetup email = new EmailSetup(new EDynArray(), passers, true);
                    EclipseWindowController.showDialog(orderEntry, email, false);    
                    return null;
                }
            }.runLaterWithoutUI();

        }


        @Override
        public void setContentField(EDynArray value) {
            // loadFieldPane passes the customer number as attribute 1 of the value.
            final String cn = value.toString(1);
            
            // Load the entity object
            entity = new Entity(cn);
            
            // Load the company info of the object.
            companyTable.setEntity(entity);
            
            // Load the contact info of the object.
            final EDynArray emailList = entity.getField(Entity.EMAIL_ADDR);
            final EDynArray typeList = entity.getField(Entity.EMAIL_TYPE);
            final EDynArray indexList = entity.getField(Entity.EMAIL_INDEX);
            // The row count is the larger of the address count and the index count, so an index
            // without an address still gets a row.
            final int ct = Math.max(emailList.dcount(1), indexList.dcount(1));
            final EDynArray tableData = new EDynArray("");
                  for (int row = 1; row <= ct; row++) {
                tableData.set(row, 1, emailList.get(1, row));
                tableData.set(row, 2, typeList.get(1, row));
            }
            // The index list is raised and attached as "INDEX" data for each row.
            emailsTable.setData(tableData, true, "INDEX", Tools.raise(indexList));
                  // Contacts are loaded after the e-mail table, using the same customer number.
                  setContacts(cn);
        }


        /**
         * Does nothing for a null or empty customer number. If JAVA.CONTACT.FIND fails, the lists
         * stay empty and the table is cleared to zero rows.
         */
        private void setContacts(final String cn) {
            if ((cn != null) && (!cn.equals(""))) {
                // Load the contact info of the object.
                EDynArray idList = new EDynArray();
                EDynArray contactList = new EDynArray();
                EDynArray phoneList = new EDynArray();
                       try {
                    final EclipseSubroutine subr = new EclipseSubroutine("JAVA.CONTACT.FIND", 6);
                    subr.setArg(0, cn);
                    subr.setArg(5, true);
                    subr.call();
                    idList = new EDynArray(subr.getArg(1));
                    contactList = new EDynArray(subr.getArg(2));
                    phoneList = new EDynArray(subr.getArg(4));
                }
                catch (final SessionException ex) {
                    LOGGER.error("Failed to complete call to subroutine JAVA.CONTACT.FIND.", ex);
                }
                      contactsTable.clearTable();
                      // The row count follows the number of contact IDs. Names and phones are read
                      // at the same positions.
                      int phoneCount = idList.dcount();
                      final EDynArray tableData = new EDynArray();
                      for (int row = 1; row <= phoneCount; row++) {
                    tableData.set(row, 1, contactList.get(row));
                    tableData.set(row, 2, phoneList.get(row));
                }
                // The IDs are stored as "IDS" data per row, which viewContact reads back.
                contactsTable.setData(tableData, true, "IDS", idList);
            }
        }
    }

    // Class for the table that shows the orders of the customer.

    private class OrdersFieldPanel extends TableFieldPanel {

        private static final long serialVersionUID = 1L;


        /**
         * Offers "View Order" both as a menu item on column 0 and as a table popup item. Both
         * reach actionPerformed.
         */
        public OrdersFieldPanel(int designPos, PanelUDFields panelField) {
            super(designPos, panelField, createOrderColums());
            // Create the menu item for the table columns.
            final String viewOrderStr = "View Order";
            final EMenuItem item0 = new EMenuItem(viewOrderStr);
            item0.addActionListener(this);

            cols[0].setBodyMenuItems(new EMenuItem[] { item0 });
            // Create the menu item for the table pop up.
            table.addPopupItem(viewOrderStr, this, true);
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            
            // Takes the reference shown in column 0 of the selected row and opens it with
            // Tools.viewEditString, passing this outer panel as the component.
            if (cmd.equals("View Order")) {
                // Get the reference identifier for the order and show it.
                final String ref_id = table.getDisplayValueAt(table.getSelectedRow(), 0);
                Tools.viewEditString(OECustomerPanel.this, ref_id, true); // First
                // parm is
                // the
                // component
                // in the
                // tab, not
                // the
                // parent
                // page.
            }
        }
    }

    //~--- fields -------------------------------------------------------------

    /**
     * Declare logger
     */
    private static final Logger LOGGER = Logger.getLogger(OECustomerPanel.class);
}
