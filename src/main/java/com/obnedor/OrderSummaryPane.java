/*
 * Shows an HTML summary of one order (order number, PO number, ship or order date and its product
 * lines) in a label, for a chosen row of one of several tables. The constructors fix how a row
 * maps to an order. In one mode the order column holds both the order id and the invoice number.
 * In the other, the column holds the order id and per-table additional data selects the ledger
 * generation by GID, by generation number or by invoice number. displayRow hands the work to a
 * pool thread, which reads the ledger, calls a host subroutine for the lines, caches the HTML by
 * row key and posts it to the label through the Swing event queue, so a later request for the same
 * key reuses the cached text unless a refresh is forced.
 */
package com.obnedor;

import com.obnedor.files.Ledger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OrderSummaryPane extends JPanel {

    public OrderSummaryPane(EclipseTable table, int invoice_id_column)
    {
        this(table, invoice_id_column, false);
    }

    public OrderSummaryPane(EclipseTable table, int invoice_id_column, boolean show_order_date)
    {
        this(new EclipseTable[]{table}, new int[]{invoice_id_column}, show_order_date);
    }

    public OrderSummaryPane(EclipseTable[] table, int invoice_id_column[])
    {
        this(table, invoice_id_column, false);
    }

    /**
     * In this mode the column value is both split by doDisplayRow into order id and invoice number
     * and used unchanged as the cache key.
     */
    public OrderSummaryPane(EclipseTable[] table, int[] invoice_id_column, boolean show_order_date)
    {
        initTable(table, invoice_id_column, show_order_date);
        type = SummaryType.TableColumn;
        init();
    }

    public OrderSummaryPane(EclipseTable table, int order_column, Object key, KeyEquals keyIdentifier)
    {
        this(table, order_column, key, keyIdentifier, false);
    }

    public OrderSummaryPane(EclipseTable table, int order_column, Object key, KeyEquals keyIdentifier, boolean show_order_date)
    {
        this(new EclipseTable[] {table}, new int[]{order_column}, new Object[]{key}, new KeyEquals[]{keyIdentifier}, show_order_date);
    }

    public OrderSummaryPane(EclipseTable[] table, int[] order_column, Object[] key, KeyEquals[] keyIdentifier)
    {
        this(table, order_column, key, keyIdentifier, false);
    }

    /**
     * The four arrays are read at the same table_id, so key[i] and keyIdentifier[i] describe
     * table[i]. Only the arrays themselves are checked for null, and that check runs after
     * initTable has stored the tables.
     */
    public OrderSummaryPane(EclipseTable[] table, int[] order_column, Object[] key, KeyEquals[] keyIdentifier, boolean show_order_date)
    {
        initTable(table, order_column, show_order_date);
        if (key == null)
        {
            throw new IllegalArgumentException("The Key to locate the generation must be specified!");
        }
        if (keyIdentifier == null)
        {
            throw new IllegalArgumentException("The Key Identifier must be specified!");
        }
        this.key = key;
        this.keyIdentifier = keyIdentifier;
        type = SummaryType.TableKey;
        init();
    }

    /**
     * Requires every column index to be zero or more; order_column is read at the same positions
     * as table, so it needs at least table.length entries.
     */
    private void initTable(EclipseTable[] table, int[] order_column, boolean show_order_date)
    {
        if ((table == null))
        {
            throw new IllegalArgumentException("A Table must be specified!");
        }
        for (int ct=0; ct< table.length; ct++) {
            if (order_column[ct] < 0) {
                throw new IllegalArgumentException("The Invoice Column Number must be greater than or equals to zero (table " + ct + ")!");
            }
        }
        this.table = table;
        this.order_column = order_column;
        this.show_order_date = show_order_date;
    }

    /**
     * Must run before any display call, since clearDisplay and doDisplayRow write to orderDetails
     * with no null check.
     */
    private void init() {
        orderDetails = new JLabel();
        orderDetails.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        setBackground(Color.white);
        setBorder(BorderFactory.createLineBorder(Color.gray));
        add(orderDetails, BorderLayout.CENTER);
    }

    /**
     * Clears only the label; cached summaries stay, so showing the same row again brings back the
     * cached HTML.
     */
    public void clearDisplay()
    {
        orderDetails.setText("");
    }

    /**
     * Shown while the ledger is read; it is set from the pool thread inside doDisplayRow, while
     * the final text goes through invokeLater.
     */
    private void displayLoading()
    {
        String loading_message = "<html>";
        loading_message += "<table width='800' align='left' bgcolor=white>";
        loading_message += "   <tr><td>";
        loading_message += "      <table width='800' align='left' font color=black size=3>";
        loading_message += "        <tr><td width='100%' align='center'><font color=blue size=3><b>Loading Order Information...</b></font></td>";
        loading_message += "      </table>";
        loading_message += "   </td></tr>";
        loading_message += " </table>";
        loading_message += "</html>";

        orderDetails.setText(loading_message);
    }

    public void displayRow(final int row, final boolean force_refresh)
    {
        displayRow(row, force_refresh, 0);
    }

    /**
     * table_id selects which table, order column and key entry are used, and the two-argument form
     * uses 0. Submitting to ApplicationThreadPool keeps the ledger reads and the subroutine call
     * off the calling thread.
     */
    public void displayRow(final int row, final boolean force_refresh, final int table_id)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                doDisplayRow(row, force_refresh, table_id);
            }
        };

        ApplicationThreadPool.submit(r);

    }

    /**
     * A cache hit with non-empty text skips every ledger read. Otherwise the HTML is rebuilt and
     * stored, even when the order is not found or the subroutine call fails, so those results are
     * also reused until force_refresh is true.
     */
    private void doDisplayRow(int row, boolean force_refresh, int table_id)
    {
        String row_key = getKey(row, table_id);
        String order_summary = orderCache.get(row_key);
        if (force_refresh || order_summary == null || order_summary.isEmpty())
        {
            displayLoading();

            EDynArray gids;
            int gid;
            int gen = 0;
            String oid = "";
            // The cast requires the order column to hold a String.
            String full_oid = (String) table[table_id].getValueAt(row, order_column[table_id]);
            Ledger ledger;
            if (type == SummaryType.TableKey) {
                oid = full_oid;
                // The row's additional data under key[table_id] is the value matched below; for
                // GID and InvoiceNumber it is parsed with Tools.uniInt and looked up among that
                // field's values across the ledger's generations.
                String value = table[table_id].getAdditionalData(key[table_id], row).toString();
                ledger = Ledger.readLedger(null, oid, true, new EDynArray());
                // GEN has no case here; it is handled after the switch by taking the value itself
                // as the generation number.
                switch (keyIdentifier[table_id]) {
                    case GID:
                        gid = Tools.uniInt(value);
                        gids = ledger.getAllGensEField(Ledger.GEN_ID);
                        // The position returned by locate is used as the generation number; zero
                        // or less counts as not found below.
                        gen = gids.locate(gid, 1, 1);
                        break;
                    case InvoiceNumber:
                        int invn = Tools.uniInt(value);
                        EDynArray invns = ledger.getAllGensEField(Ledger.INVOICE_ID);
                        gen = invns.locate(invn, 1, 1);
                        break;
                }
                if (keyIdentifier[table_id] == KeyEquals.GEN) gen = Tools.uniInt(value);
            }
            else {
                // the key is "<order id>.<invoice number>"
                oid = Tools.field(full_oid,".",1);
                // For example "1234.2" gives oid "1234" and invoice number 2, which is then
                // located among the ledger's invoice ids.
                int invn = Tools.uniInt(Tools.field(full_oid, ".", 2));
                ledger = Ledger.readLedger(null, oid, true, new EDynArray());
                EDynArray invns = ledger.getAllGensEField(Ledger.INVOICE_ID);
                gen = invns.locate(invn,1,1);
            }
            // Zero or less shows the not-found message instead of a summary.
            if (gen > 0)
            {
                // Selects the located generation on the ledger before its fields and ID are read
                // for the header and the subroutine.
                ledger.setGen(gen);
                final OESubroutine subr = new OESubroutine(ledger, "JAVA.GET.ORD.SUM.LINES", 4);
                EDynArray extra_header = getAdditionalHeaderInformation(ledger);
                int extra_count = extra_header.dcount();
                // With extra header fields each cell is 100/4 = 25% wide; without them it is 100/3
                // = 33% because of integer division.
                int columns = extra_count > 0 ? 4 : 3;
                int col_width = 100 / columns;
                // Counts header cells already written; the three fixed ones are Order, PO Number
                // and the date.
                int data_count = 3;

                String po_num = ledger.getEField(Ledger.TRANSACTION_ID).toString(1, 1);

                String date_tag;
                String date;
                if (show_order_date)
                {
                    date_tag = "Order";
                    date = ToolsDateTime.convertEclipseDate(ledger.getEField(Ledger.ORDER_DATE).toString(1, 1));
                }
                else
                {
                    date_tag = "Ship";
                    date = ToolsDateTime.convertEclipseDate(ledger.getEField(Ledger.SHIP_DATE).toString(1, 1));
                }

                order_summary = "<html>";
                order_summary += "<table width='800' align='left' bgcolor=white>";
                order_summary += "   <tr><td>";
                order_summary += "      <table width='800' align='left' font color=black size=3>";
                order_summary += "        <tr><td width='" + col_width + "%'><font color=black>Order: <font color=red size=4><b>" + oid + "</b></font></td>";
                order_summary += "            <td width='" + col_width + "%'>PO Number: <b>" + po_num + "</b></td>";
                order_summary += "\t\t\t<td width='" + col_width + "%'>" + date_tag + " Date: <b>" + date + "</b></td>";
                // Each extra entry gives its tag in field 1 and its value in field 2.
                for (int count=1; count<=extra_header.dcount(); count++)
                {
                    String tag = extra_header.toString(count, 1);
                    String data = extra_header.toString(count, 2);
                    order_summary += "            <td width='" + col_width + "%'>" + tag + ": <b>" + data + "</b></td>";

                    ++data_count;
                    // A new table row starts after every fourth cell: with one extra field
                    // data_count reaches 4 and the row closes after it, and extras two to five
                    // fill the next row, which closes at 8.
                    if (data_count % 4 == 0) order_summary += "        </tr><tr>";
                }
                order_summary += "            </font>";
                order_summary += "        </td></tr>";
                order_summary += "      </table>";
                order_summary += "   </td></tr>";
                order_summary += "   <tr><td>";
                order_summary += "     <table font size=4 width='800' align='left'>";
                order_summary += "       <tr bgcolor=\"#CCCC99\" font color=blue>";
                order_summary += "         <td width='20%'><b>Qty</b></td>";
                order_summary += "         <td width='80%'><b>Product Description</b></td>";
                order_summary += "       </tr>";
                // Slots 0 and 1 pass the ledger ID and generation in; after the call, slot 2 holds
                // the product lines (quantity in field 1, description in field 2) and slot 3 a
                // flag for lines beyond those returned.
                subr.setArg(0, ledger.getID());
                subr.setArg(1, ledger.getGen());
                try
                {
                    subr.call();
                    EDynArray products = new EDynArray(subr.getArg(2));
                    boolean addl_lines = Tools.uniBoolean(subr.getArg(3));
                    for (int pn = 1; pn <= products.dcount(); pn++) {
                        String ordQty = products.toString(pn, 1);
                        String prodDesc = products.toString(pn, 2);
                        order_summary += "   <tr font color=black>";
                        order_summary += "     <td width='20%'>" + ordQty + "</td>";
                        order_summary += "     <td width='80%'>" + prodDesc + "</td>";
                        order_summary += "   </tr>";
                    }
                    if (addl_lines)
                    {   order_summary += "   <tr font color=black>";
                        order_summary += "     <td width='100%' colspan='4' align='center'><i>=== This order has additional line items on it which are not displayed here ===</i>";
                        order_summary += "   </tr>";
                    }
                }
                catch (SessionException se)
                {
                    LOGGER.error("Unable to call JAVA.GET.ORD.SUM.LINES for Order Summary Information!", se);
                }
            }
            else
            {
                order_summary = "<html>";
                order_summary += "<table width='800' align='left' bgcolor=white>";
                order_summary += "   <tr><td>";
                order_summary += "      <table width='800' align='left' font color=black size=3>";
                order_summary += "        <tr><td width='100%'><font color=red size=4><b>Order Information Not Found!</b></font></td>";
            }
            // Closing tags shared by the found and not-found branches.
            order_summary += "     </table>";
            order_summary += "   </td></tr>";
            order_summary += "   <div>";
            order_summary += " </table>";
            order_summary += "</html>";
            // Stored under the row key alone, not the table id, so rows of different tables that
            // give the same key share one entry.
            orderCache.put(row_key, order_summary);
        }
        final String summary = order_summary;
        // The label is set on the event dispatch thread, since this method runs on a pool thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                orderDetails.setText(summary);
            }
        });
    }

    /**
     * Builds the cache key: for TableKey the column value, a "." and the row's additional data;
     * for TableColumn the column value alone; and "" for Single, which no constructor sets.
     */
    private String getKey(int row, int table_id) {
        String full_oid = (String) table[table_id].getValueAt(row, order_column[table_id]);
        switch (type) {
            case TableKey:
                String key_value = table[table_id].getAdditionalData(key[table_id], row).toString();
                return full_oid + "." + key_value;
            case TableColumn:
                return full_oid;
        }
        return "";
    }

    /**
     * Subclasses can override this to add header cells, each entry a tag in field 1 and a value in
     * field 2; the default empty array keeps the header at three columns.
     */
    public EDynArray getAdditionalHeaderInformation(Ledger ledger)
    {
        return new EDynArray();
    }
    /**
     * TableColumn and TableKey are set by the constructors; Single is only the field's initial
     * value.
     */
    private enum SummaryType {
        Single,
        TableColumn,
        TableKey
    };
    /**
     * Says how a row's additional data selects the ledger generation: by generation id, by
     * generation number taken directly, or by invoice id.
     */
    public enum KeyEquals {
        GID,
        GEN,
        InvoiceNumber};
    private EclipseTable[] table = null;
    private int[] order_column;
    private Object key[] = null;
    private KeyEquals[] keyIdentifier = null;
    private JLabel orderDetails;
    private boolean show_order_date;
    private SummaryType type = SummaryType.Single;
    /**
     * Maps row keys to built HTML; this class never removes entries.
     */
    private HashMap<String, String> orderCache = new HashMap<>();
    private static final Logger LOGGER = Logger.getLogger(OrderSummaryPane.class);
}
