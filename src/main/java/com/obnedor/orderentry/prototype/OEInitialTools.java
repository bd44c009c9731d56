/*
 * Static helpers for the initial order-entry screen. They build a single-selection EclipseTable
 * that can show per-row HTML tooltips, fire or hide a component's tooltip through its ActionMap,
 * and look up a bill-to/ship-to/order entity. callJavaOESelectEntity either replays the last
 * stored result for the sales or purchase side when the search text is "." or calls the host
 * subroutine and packs its output into an OEInitialResults. A result with an empty OID is stored
 * back in StaticDataManager for that later replay. The tooltip table calls createHTMLToolTip or
 * createNoAvailHtmlToolTip to build its text.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.LastValidationList;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

/**
 * Provides various utility functions
 */
public class OEInitialTools {

    /**
     * Private so the class is used only through its static methods.
     */
    private OEInitialTools() {
        // empty constructor
    }


    /**
     * Creates a table
     * 
     * @param   cols    - columns
     * 
     * @return  EclipseTable
     */
    public static EclipseTable createTable(EclipseTableColumn[] cols) {
        // Delegates with tooltips off, giving a plain table.
        return OEInitialTools.createTable(cols, false);
    }

    /**
     * Creates a table
     * 
     * @param   cols    - list of columns
     * @param   tooltip - true/false
     * 
     * @return  EclipseTable
     */
    public static EclipseTable createTable(EclipseTableColumn[] cols, boolean tooltip) {
        EclipseTable table = null;
        if (!tooltip) {
            table = new EclipseTable(cols, false);
        } else {
            // Anonymous subclass whose only change is the tooltip lookup; the settings after the
            // if/else apply to both branches.
            table = new EclipseTable(cols, false) {

                public String getToolTipText(MouseEvent event) {
                    int row = rowAtPoint(event.getPoint());
                    int col = columnAtPoint(event.getPoint());
                    // Tooltips are built only over the first column of an existing row; a negative
                    // or too-large row fails the bounds check, and every other point returns null.
                    if (row >= 0 && row < getRowCount() && col == 0) {
                        // Per-row detail is read from the table's additional data under the
                        // TOOLTIP_DATA key; the row's ID in column 0 is used as the order ID in
                        // the heading.
                        EDynArray e = getAdditionalData("TOOLTIP_DATA", row);

                        if (e != null && (!e.equals(""))) {
                            String html = OEInitialTools.createHTMLToolTip(getIDValueAt(row, 0), e);
                            return html;
                        }
                        else return OEInitialTools.createNoAvailHtmlToolTip(getIDValueAt(row, 0));
                    }

                    return null;
                }

            };
        }

        table.setNewDeleleteOk(false);
        table.setGraphEnabled(false);
        table.setSearchTableEnabled(false);
        table.setShowGrid(false);
        table.setSelectionForeground(Color.BLUE);
        table.setSelectionBackground(Color.WHITE);
        table.setVisibleRowCount(3);
        table.setDoAlternateRowColoring(false);
        table.setDoDefaultSelectionColors(true);
        // Only one row can be selected at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return table;
    }


    /**
     * Posts the tool tip.
     * 
     * @param   comp    - JComponent
     */
    public static void postToolTip(JComponent comp) {
        // Looks up the action registered as postTip in the component's ActionMap and returns
        // quietly when there is none.
        Action action = comp.getActionMap().get("postTip");
        if (action == null) {
            return;
        }
        // The event carries comp as its source, the time of the most recent queued event and no
        // modifiers.
        ActionEvent ae = new ActionEvent(comp, ActionEvent.ACTION_PERFORMED, "postTip", EventQueue.getMostRecentEventTime(), 0);
        action.actionPerformed(ae);
    }

    /**
     * Hides the tool tip.
     * 
     * @param   comp    - JComponent
     */
    public static void hideToolTip(JComponent comp) {
        // Same steps as postToolTip, but with the hideTip action.
        Action action = comp.getActionMap().get("hideTip");

        if (action == null) {
            return;
        }
        ActionEvent ae = new ActionEvent(comp, ActionEvent.ACTION_PERFORMED, "hideTip", EventQueue.getMostRecentEventTime(), 0);
        action.actionPerformed(ae);

    }


    /**
     * Creates the insets.
     * 
     * @return  Insets
     */
    public static Insets createInsets() {
        // A new Insets object on each call, four pixels on every side, so a caller that changes
        // its copy does not affect other callers.
        return new Insets(4, 4, 4, 4);
    }


    /**
     * Calls java subroutine.
     * 
     * @param   oe  - OEInitialValue
     * 
     * @return  OEInitialResults
     */
    public static OEInitialResults callJavaOESelectEntity(OEInitialValue oe)
            throws Exception {
        OEInitialResults oeResult = new OEInitialResults();
        // Only mode S or P picks a cache key; any other mode leaves last_id empty, which turns off
        // both the replay below and the store at the end.
        String last_id = "";
        if (oe.mode.equals("S"))     last_id = "SALES.LAST.ID.LIST";
        else if (oe.mode.equals("P")) last_id = "PURCH.LAST.ID.LIST";

        // A search text of exactly "." asks for the last stored result. It is replayed only when
        // the list feature is enabled and the key holds non-empty data; otherwise the host is
        // called with "." as the search text.
        if (oe.searchText.equals(".") && !last_id.equals("") && LastValidationList.isLastValidationListEnabled()) {
            Object o = StaticDataManager.getData(last_id);
            if (o != null && (!o.toString().equals(""))) {
                EDynArray last_data = (EDynArray) o;
                String[] result = new String[13];
                // Stored positions 1 to 13 hold result slots 0 to 12, each lowered one level when
                // stored and raised again here; for example, the OID comes from position 3 into
                // result[2].
                for (int i = 0; i < 13; i++) {
                    result[i] = last_data.get(i + 1).raise(1).toString();
                }

                // This slot-to-setter mapping must match the one after the host call, because the
                // cache and the host output share the same 13-slot layout.
                oeResult.setBillTo(result[0]);
                oeResult.setShipTo(result[1]);
                oeResult.setOid(result[2]);
                oeResult.setCusMode(result[3]);
                oeResult.setTableHeadings((new EDynArray(result[4])).raise(1));
                oeResult.setTableData((new EDynArray(result[5])).raise(1));
                oeResult.setTableIDs((new EDynArray(result[6])).raise(1));
                oeResult.setGenList((new EDynArray(result[7])).raise(1));
                oeResult.setShipDateList((new EDynArray(result[8])).raise(1));
                oeResult.setBtDisplayData((new EDynArray(result[9])).raise(1));
                oeResult.setStDisplayData((new EDynArray(result[10])).raise(1));
                oeResult.setStLeadTime(result[11]);
                oeResult.setProspectIndex(result[12]);

                return oeResult;

            }
        }
        String[] result = new String[13];
        // The host routine takes 19 arguments: 0 to 9 carry the request, 2, 3, 4 and 9 are also
        // read back, and 10 to 18 are output only.
        EclipseSubroutine chk_host = new EclipseSubroutine("JAVA.OE.SELECT.ENTITY.NEW", 19);
        chk_host.setArg(0, oe.mode);                   //R0:In

        chk_host.setArg(1, oe.searchText);               //R1:Search
        chk_host.setArg(2, oe.billTo);                   //R2:In/Out
        chk_host.setArg(3, oe.shipTo);                   //R3:In/Out
        chk_host.setArg(4, oe.oid);                   //R4:In/Out
        chk_host.setArg(5, oe.priceBranch);               //R5:In
        chk_host.setArg(6, oe.entityOnly);               //R6
        chk_host.setArg(7, oe.allowNew);               //R7
        chk_host.setArg(8, oe.excludeOID);               //R8
        chk_host.setArg(9, oe.cusMode);               //R9

        chk_host.call();

        // Slots 0 to 3 are bill-to, ship-to, OID and customer mode; slots 4 to 10 are lists raised
        // one level into EDynArrays; slots 11 and 12 stay as plain strings.
        result[0] = chk_host.getArg(2);
        result[1] = chk_host.getArg(3);
        result[2] = chk_host.getArg(4);
        result[3] = chk_host.getArg(9);
        result[4] = chk_host.getArg(10);
        result[5] = chk_host.getArg(11);
        result[6] = chk_host.getArg(12);
        result[7] = chk_host.getArg(13);
        result[8] = chk_host.getArg(14);
        result[9] = chk_host.getArg(15);
        result[10] = chk_host.getArg(16);
        result[11] = chk_host.getArg(17);
        result[12] = chk_host.getArg(18);

        oeResult.setBillTo(result[0]);
        oeResult.setShipTo(result[1]);
        oeResult.setOid(result[2]);
        oeResult.setCusMode(result[3]);
        oeResult.setTableHeadings((new EDynArray(result[4])).raise(1));
        oeResult.setTableData((new EDynArray(result[5])).raise(1));
        oeResult.setTableIDs((new EDynArray(result[6])).raise(1));
        oeResult.setGenList((new EDynArray(result[7])).raise(1));
        oeResult.setShipDateList((new EDynArray(result[8])).raise(1));
        oeResult.setBtDisplayData((new EDynArray(result[9])).raise(1));
        oeResult.setStDisplayData((new EDynArray(result[10])).raise(1));
        oeResult.setStLeadTime(result[11]);
        oeResult.setProspectIndex(result[12]);

        // Only a result with an empty OID is stored. Each slot i is lowered one level and put at
        // position i+1, the inverse of the layout the replay branch reads.
        if (!last_id.equals("") && LastValidationList.isLastValidationListEnabled() && result[2].equals("")) {
            EDynArray last_data = new EDynArray();
            for (int i = 0; i < 13; i++) {
                EDynArray res_data = (new EDynArray(result[i])).lower(1);
                last_data.set(i + 1, res_data);
            }
            // Written under the sales or purchase key that the replay branch reads.
            StaticDataManager.setData(last_id, last_data, true,false);

        }


        return oeResult;
    }


    /**
     * Creates tool tip..
     * 
     * @param   oid - order id
     * 
     * @return  String
     */
    public static String createNoAvailHtmlToolTip(String oid) {
        // Used by the tooltip table when a row has no detail data; oid is inserted as given.
        return "<html><font size=+1 color=blue>Order ID: " + oid + "</font><br>No Items Available for Scheduling</html>";
    }

    /**
     * Creates tool tip..
     * 
     * @param   oid - order id
     * @param   data - item detail info
     * 
     * @return  String
     */
    public static String createHTMLToolTip(String oid, EDynArray data) {
        String text = "";
        // Builds one HTML table: a heading with the order ID, a fixed four-column header row, then
        // one row for each entry in field 1 of data.
        String result = "<html><font size=+1 color=blue>Order ID: " + oid + "</font><table>";
        result = result + "<tr bgcolor=\"#CCCC99\"><th>Ship Qty</th><th>Product</th><th>Ship Date</th><th>Status</th></tr>";
        result = result + "\n";
        int ct = data.dcount(1);

        // ct counts the entries of field 1 and ic counts the parts inside entry i, each part
        // becoming one cell. For example, if entry 1 holds five parts, row 1 gets five cells under
        // the four headers.
        for (int i = 1; i <= ct; i++) {
            String row = "<tr>";
            int ic = data.get(1, i).dcount(1, 1);
            for (int k = 1; k <= ic; k++) {
                text = data.toString(1, i, k);
                // Each cell goes through Tools.protectSpecialXmlCharacters first. The &#251;
                // replacement then runs on that output, so the <br/> it inserts is not itself
                // escaped and breaks the line inside the cell.
                text = Tools.protectSpecialXmlCharacters(text);
                text = text.replaceAll("&#251;", "<br/>");
                row = row + "<td>" + text + "</td>";
            }
            row = row + "</tr>\n";
            result = result + row;

        }
        result = result + "</table></html>";
        return result;
    }


}
