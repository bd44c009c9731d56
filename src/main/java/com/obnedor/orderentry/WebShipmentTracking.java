/*
 * Lists tracking links for an order's shipments in a two-column menu table and opens the chosen
 * link in a browser. Each row of shipInfo gives a carrier name in field 1, a URL template in field
 * 3, tracking numbers in field 4, and a value in field 5 that affects the choice of row type.
 * initContent turns each shipment into one or more table rows. It builds two parallel arrays:
 * display holds the carrier and package text, and ids holds the URL for the same row.
 * actionPerformed passes the event's action command to WebUtil.startBrowser.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.MenuTable;
import com.obnedor.util.WebUtil;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WebShipmentTracking extends ContentPane implements ActionListener {
    private EDynArray shipInfo;
    private String oid;
    /**
     * Read by index 0 to 4 as street, city, state, zip and country, so it needs at least five
     * entries when some shipment has no tracking numbers.
     */
    private String[] address;

    public WebShipmentTracking(String oid, String[] address, EDynArray shipInfo) {
        this.shipInfo = shipInfo;
        this.oid = oid;
        this.address = address;
    }

    public void initContent() {

        EDynArray heading = new EDynArray();
        EDynArray display = new EDynArray();
        EDynArray ids = new EDynArray();

        heading.set(1, 1, "Carrier");
        heading.set(1, 2, "Packages");

        setTitle("Track Shipments for " + this.oid);

        int shipCount = this.shipInfo.dcount();
        // dispNum is the shared row index for display and ids, which keeps each label next to its
        // URL.
        int dispNum = 1;

        // Populate Display
        // For track numbers, insert display and id attributes.
        for (int i = 1; i <= shipCount; i++) {
            String trackName = this.shipInfo.get(i, 1).toString();
            String temp_string;
            String URL = this.shipInfo.get(i, 3).toString();
            EDynArray trackNumbers = new EDynArray(this.shipInfo.get(i, 4));

            // With no tracking numbers, the link searches by destination: each address part has
            // its spaces replaced by "+" and fills its $ADDR$, $CITY$, $STATE$, $ZIP$ or $COUNTRY$
            // placeholder.
            if (trackNumbers.dcount() == 0) {
                display.set(1, dispNum, trackName);
                display.set(1, dispNum, 2, "Destination Address");
                temp_string = Tools.replace(this.address[0], " ", "+");
                URL = Tools.replace(URL, "$ADDR$", temp_string);
                temp_string = Tools.replace(this.address[1], " ", "+");
                URL = Tools.replace(URL, "$CITY$", temp_string);
                temp_string = Tools.replace(this.address[2], " ", "+");
                URL = Tools.replace(URL, "$STATE$", temp_string);
                temp_string = Tools.replace(this.address[3], " ", "+");
                URL = Tools.replace(URL, "$ZIP$", temp_string);
                temp_string = Tools.replace(this.address[4], " ", "+");
                URL = Tools.replace(URL, "$COUNTRY$", temp_string);
                ids.set(1, dispNum, URL);
                dispNum++;
            } else if ((Tools.findString("$TRACK.NO$", URL) == false)
                    && (this.shipInfo.get(i, 5).toString().equals(""))) {

                // A template without $TRACK.NO$ and an empty field 5 gives a single "All Packages"
                // row whose URL is used unchanged.
                display.set(1, dispNum, trackName);
                display.set(1, dispNum, 2, "All Packages");
                ids.set(1, dispNum, URL);
                dispNum++;
            } else {
                // Otherwise there is one row per tracking number; for example, three numbers give
                // three rows, each with $TRACK.NO$ replaced by its own number. If the template
                // lacks the placeholder, all those rows share the same URL.
                int track_count = trackNumbers.dcount(1, 1);
                for (int j = 1; j <= track_count; j++) {
                    display.set(1, dispNum, trackName);
                    String one_track = trackNumbers.get(1, 1, j).toString();
                    display.set(1, dispNum, 2, one_track);
                    temp_string = Tools.replace(URL, "$TRACK.NO$", one_track);
                    ids.set(1, dispNum, temp_string);
                    dispNum++;
                }
            }
        }

        JPanel main_panel = new JPanel(new GridLayout(1, 1));

        MenuTable table = new MenuTable("table", heading, display, ids);

        table.addActionListener(this);

        table.setVisibleRowCount(6);

        JScrollPane scroll_pane = new JScrollPane(table);
        main_panel.add(scroll_pane);
        add(main_panel, "Center");
    }

    public void actionPerformed(ActionEvent e) {
        int i = 3;
        i += 2;
        WebUtil.startBrowser(this, e.getActionCommand());
    }
}
