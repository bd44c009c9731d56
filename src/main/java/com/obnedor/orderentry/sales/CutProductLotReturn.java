/*
 * Shows a read-only window for a returned cut product. A header grid shows the order ID, return
 * quantity and product from fields 1 to 3 of the stored dynamic array. Below it, a table lists the
 * lot rows from field 4, and an OK button closes the window. The constructor only keeps the array,
 * and initContent reads it, so those fields must be filled before the content is built.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Display a screen, listing a cut product being returned, and
 * what lots were actually issued.
 */
public class CutProductLotReturn extends ContentPane {

    /**
     * Record whose fields 1, 2 and 3 give the order ID, return quantity and product, and whose
     * field 4 gives the lot rows for the table.
     */
    protected EDynArray data;

    /**
     * Create an instance of this class.
     * @param data The data to display.
     */
    public CutProductLotReturn(EDynArray data) {
        super("Cut Product Returns");
        this.data = data;
    }

    public void initContent() {
        ELabel oLabel = new ELabel("o", "Order ID");
        ELabel ov = new ELabel("ov", data.toString(1));
        ELabel rLabel = new ELabel("r", "Return Qty");
        ELabel rv = new ELabel("rv", data.toString(2));
        ELabel pLabel = new ELabel("p", "Product");
        ELabel pv = new ELabel("pv", data.toString(3));

        // One colour from the UI defaults is shared by the three value labels, which sets them
        // apart from their captions.
        Color c = UIManager.getColor("EclipseLabelValueColor");
        ov.setForeground(c);
        rv.setForeground(c);
        pv.setForeground(c);

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;

        p.add(oLabel, gc);
        gc.gridx++;
        // Only the value labels get horizontal weight, so extra width goes to the values while the
        // captions keep their natural size.
        gc.weightx = 1;
        p.add(ov, gc);
        gc.gridx++;
        gc.weightx = 0;

        p.add(rLabel, gc);
        gc.gridx++;
        gc.weightx = 1;
        p.add(rv, gc);
        gc.weightx = 0;

        gc.gridx = 0;
        gc.gridy++;
        p.add(pLabel, gc);

        gc.gridx++;
        gc.weightx = 1;
        // The product value spans three columns so it runs under the order value, return caption
        // and return value of the row above.
        gc.gridwidth = 3;
        p.add(pv, gc);


        EclipseTable t = new EclipseTable(new EclipseTableColumn[] {
            TableColumnFactory.createReadOnlyColumn("Type", false, 6),
            TableColumnFactory.createNumberColumn("Original Qty", 0, 0,
                                                  false, 10),
            TableColumnFactory.createReadOnlyColumn("Lot #", false, 20)
        });
        t.setData(data.get(4).raise(1));

        JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bp.add(new EButton("ok", "OK", 'O', this));

        setLayout(new BorderLayout());

        add(p, BorderLayout.NORTH);
        add(t.getScrollContainer(), BorderLayout.CENTER);
        add(bp, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e) {
        // Only the OK command closes the window; any other command is ignored.
        if (e.getActionCommand().equals("OK")) {
            closeWindow();
        }
    }

}
