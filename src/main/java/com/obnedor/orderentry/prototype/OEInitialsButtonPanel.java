/*
 * A right-aligned strip of five order-entry buttons, all reporting to the one ActionListener given
 * to the constructor; callers reach each button through its getter to enable it or read it.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.EButton;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class OEInitialsButtonPanel extends JPanel {

    private EButton       newOrder;

    private EButton       newBid;

    private EButton       orderSearch;

    private EButton       openSelected;

    private EButton       cancel;

    private ActionListener listener;

    public OEInitialsButtonPanel(ActionListener listener) {
        this.listener = listener;
        init();
    }


    private void init() {
        // Every button except Cancel starts disabled, so only Cancel works until a caller enables
        // the others.
        newOrder = new EButton("f3", "New Order", 'O', listener);
        newOrder.setEnabled(false);

        newBid = new EButton("f4", "New Bid", 'B', listener);
        newBid.setEnabled(false);

        orderSearch = new EButton("f5", "Order Search", 'r', listener);
        orderSearch.setEnabled(false);

        openSelected = new EButton("f6", "Open Selected", 'N', listener);
        openSelected.setEnabled(false);

        cancel = new EButton("f7", "Cancel", 'C', listener);


        // With a right-aligned FlowLayout, the order of the add calls below is the left-to-right
        // order on screen.
        setLayout(new FlowLayout(FlowLayout.RIGHT));

        add(newOrder);
        add(newBid);
        add(orderSearch);
        add(openSelected);
        add(cancel);
    }


    public EButton getCancel() {
        return cancel;
    }


    public EButton getNewBid() {
        return newBid;
    }


    public EButton getNewOrder() {
        return newOrder;
    }


    public EButton getOpenSelected() {
        return openSelected;
    }


    public EButton getOrderSearch() {
        return orderSearch;
    }
}
