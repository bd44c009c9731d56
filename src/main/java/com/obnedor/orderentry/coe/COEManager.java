/*
 * Coordinates one shared collaborative order-entry session for the client: at most one order is
 * shared at a time, and its state lives in activeOrder, active_ldid, availCache and coeMode.
 * Session changes go to the server through the CFOE.CREATE.SESSION, CFOE.UPDATE.SESSION,
 * CFOE.DELETE.SESSION and CFOE.UPDATE.MODE subroutines, each of which returns an error string that
 * is empty on success. Row changes in an order are debounced by a 500 ms Swing timer before an
 * update is sent. Dispatcher messages add remote line items or pair the client with a browser
 * session ID. Registered panels are told to refresh their buttons after each create or delete
 * attempt, and session-ID listeners are told when pairing succeeds.
 */
package com.obnedor.orderentry.coe;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.client.fx.UserPreferencesDialog;
import com.obnedor.files.Ledger;
import com.obnedor.fx.EclipseWindow;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javafx.scene.paint.Color;

import javax.swing.Timer;

/**
 * Single shared instance obtained through getInstance; it is its own listener for the row timer
 * (ActionListener) and for dispatcher messages (MessageListener).
 */
public class COEManager implements ActionListener, MessageListener {

    // **************************************************
    //! \name S_TOR_Constructors
    // **************************************************
    //@{

    private COEManager() {
        availCache = new EDynArray();
        panelList = new ArrayList<>();
        // Subscribing to just these two message types means messageReceived only has to handle
        // these cases.
        String[] types = {"$OE_ADD_LINE_ITEM$", "$CFOE_PAIRING$"};
        MessageDispatcher.addMessageListener(types, this);
        sessionListeners = new ArrayList<>();
    }

    /**
     * A panel already in the list is ignored, so each panel gets at most one setButtonsEnabled
     * call per notification.
     */
    public synchronized void addCOEOrderPanel(CollaborativeOrderEntryPanel panel) {
        if (panelList.contains(panel)) {
            return;
        }
        panelList.add(panel);
    }

    public synchronized void removeCOEOrderPanel(CollaborativeOrderEntryPanel panel) {
        panelList.remove(panel);
    }

    /**
     * Called on every exit path of createSession and deleteSession, so panels refresh their
     * buttons whether the attempt succeeded or failed; null entries are skipped.
     */
    private void notifyPanelsEnabled() {
        if (panelList == null) {
            return;
        }
        for (CollaborativeOrderEntryPanel panel : panelList) {
            if (panel == null) {
                continue;
            }
            panel.setButtonsEnabled();
        }
    }

    //@}
    // **************************************************
    //! \name S_MET_PrivateImplementation
    // **************************************************
    //@{
    public boolean requestSession(OrderEntry order) {
        // Unlike createSession, which refuses while another order is shared, this ends the current
        // session first. If deleteSession leaves activeOrder set, for example because the server
        // reported an error, the following createSession returns false.
        if (activeOrder != null) {
            deleteSession(activeOrder);
        }

        return createSession(order);
    }

    public synchronized boolean createSession(OrderEntry order) {
        // Not an auto-share request.
        return createSession(order, false);
    }

    public synchronized boolean createSession(OrderEntry order, boolean is_auto_share) {
        // The order's currently selected line item becomes the initial active line for the
        // session.
        String ldid = order.getOEBody().getSelectedLineItemID();
        return createSession(order, ldid, is_auto_share);
    }

    public synchronized boolean createSession(OrderEntry order, String ldid, boolean is_auto_share) {
        // A session is allowed when COE is active for the whole client or the order itself has
        // remote sessions enabled; each refusal below refreshes the panels and returns false.
        if (!isCOEActive() && !order.isRemoteCOESessionEnabled()) {
            notifyPanelsEnabled();
            return false;
        }

        // Auto-share requests are refused when TTY field 19 reads as true through
        // Tools.uniBoolean; explicit shares skip this check.
        if (is_auto_share && Tools.uniBoolean(TTYData.getField(19))) {
            notifyPanelsEnabled();
            return false;
        }

        // Only one order can be shared. A second order asking to share is marked as not sharing
        // and the existing session is left alone.
        if (activeOrder != null) {
            order.setOrderNotSharingCOE();
            notifyPanelsEnabled();
            return false;
        }

        // Only ledgers in mode "S" can be shared.
        if (!order.getLedger().getMode().equals("S")) {
            notifyPanelsEnabled();
            return false;
        }

        // Signature capture blocks any new session until the mode is switched away from
        // CCOSignature.
        if (coeMode == Mode.CCOSignature) {
            EclipseOptionPane.showErrorMessage("signature_active", order, "Collaborative Order Entry is currently in active signature capture mode. Cannot active this order\nuntil signature capture is complete.");
            notifyPanelsEnabled();
            return false;
        }

        // The availability cache starts empty for every new session, so nothing from a previous
        // order is sent.
        availCache.clearValue();
        String oid = order.getLedger().getID();
        int gen = order.getLedger().getGen();
        setActiveLineImpl(ldid);
        // activeOrder must be set before the subroutine arguments are built, because
        // getAdditionalDetails returns an empty array when activeOrder is null.
        activeOrder = order;

        // Arguments 0 to 4 are inputs; argument 5 comes back holding the error message, which is
        // empty on success.
        EclipseSubroutine subr = new EclipseSubroutine("CFOE.CREATE.SESSION", 6);
        subr.setArg(0, oid); // OID
        subr.setArg(1, gen); // Gen
        subr.setArg(2, ldid); // LDID
        subr.setArg(3, availCache); // Availability Cache
        subr.setArg(4, getAdditionalDetails(false)); // Additional Details
        // Return
        // Error message
        try {
            subr.call();
            String errMsg = subr.getArg(5);

            // On a server error the order is marked not sharing and activeOrder is reset to null,
            // so a later createSession is not blocked by this failed attempt.
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("cfoe_error", activeOrder, "Unable to create session. Error Message: " + errMsg, TITLE);
                activeOrder.setOrderNotSharingCOE();
                activeOrder = null;
                notifyPanelsEnabled();
                return false;
            }

            activeOrder.setOrderSharingCOE();
        } catch (SessionException e) {
            String msg = "Error encountered while calling CFOE.CREATE.SESSION";
            String addlInfo = ErrorLogDialog.showDialog(order, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
            // The session is treated as not created, and activeOrder is cleared so a retry is
            // possible.
            activeOrder = null;
            notifyPanelsEnabled();
            return false;
        }

        notifyPanelsEnabled();
        return true;
    }

    public synchronized void updateSession(OrderEntry order, String ldid) {
        updateSession(order, ldid, false);
    }

    /**
     * Ignored silently unless COE is active, a session exists, the ledger is in mode "S" and its
     * ID matches the shared order. The generation is taken from the active order's ledger.
     */
    public synchronized void updateSession(OrderEntry order, String ldid, boolean recalc_avail) {
        if (!isCOEActive()) {
            return;
        }

        if (activeOrder == null) {
            return;
        }

        if (!order.getLedger().getMode().equals("S")) {
            return;
        }

        String oid = order.getLedger().getID();
        if (!activeOrder.getLedger().getID().equals(oid)) {
            return;
        }

        int gen = activeOrder.getLedger().getGen();
        updateSessionImpl(gen, ldid, recalc_avail);
    }

    public synchronized void updateSession(OrderEntry order, int gen, String ldid) {
        updateSession(order, gen, ldid, false);
    }

    /**
     * Same guards as the overload without gen, plus a null-ledger check, but the caller-supplied
     * generation is sent as is.
     */
    public synchronized void updateSession(OrderEntry order, int gen, String ldid, boolean recalc_avail) {
        if (!isCOEActive()) {
            return;
        }

        if (activeOrder == null) {
            return;
        }

        if (order.getLedger() == null) {
            return;
        }
        if (!order.getLedger().getMode().equals("S")) {
            return;
        }

        String oid = order.getLedger().getID();
        if (!activeOrder.getLedger().getID().equals(oid)) {
            return;
        }

        updateSessionImpl(gen, ldid, recalc_avail);
    }

    /**
     * Used by the row timer; it reads the generation from the active order's ledger at the moment
     * of the call.
     */
    private synchronized void updateSessionImpl(String ldid, boolean recalc_avail) {
        if (activeOrder == null) {
            return;
        }

        int gen = activeOrder.getLedger().getGen();
        updateSessionImpl(gen, ldid, recalc_avail);
    }

    private synchronized void updateSessionImpl(int gen, String ldid, boolean recalc_avail) {
        // While updates are suppressed no update is queued at all; nothing is remembered for
        // later.
        if (suppress_updates) {
            return;
        }

        if (activeOrder == null) {
            return;
        }

        // A null line ID is sent as an empty string; the final copy is needed so the anonymous
        // worker can capture it.
        if (ldid == null) {
            ldid = "";
        }

        final String final_ldid = ldid;

        // The subroutine runs on a worker thread rather than the UI thread. The worker reads
        // activeOrder and availCache when it runs, so it sends the state current at that time, not
        // at the time it was queued.
        EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                final String oid = activeOrder.getLedger().getID();
                setActiveLineImpl(final_ldid);
                // Argument 0 is the whole ledger record as a string, 1 to 3 identify order,
                // generation and line, 4 carries the availability cache in and out, 5 is the flags
                // from getAdditionalDetails and 6 returns the error message.
                EclipseSubroutine subr = new EclipseSubroutine("CFOE.UPDATE.SESSION", 7);
                subr.setArg(0, activeOrder.getLedger().toString()); // Members (All
                // Members
                // of the
                // Ledger
                // Record)
                subr.setArg(1, oid); // OID
                subr.setArg(2, gen); // Gen
                subr.setArg(3, final_ldid); // LDID
                subr.setArg(4, availCache); // Availability Cache
                subr.setArg(5, getAdditionalDetails(recalc_avail)); // Additional
                // Details
                // Return
                // Availability
                // Cache
                // Error
                // message
                try {
                    subr.call();
                    // The cache returned in argument 4 replaces the local one, so the next update
                    // sends back what the server last produced.
                    availCache = new EDynArray(subr.getArg(4));
                    String errMsg = subr.getArg(6);

                    if (errMsg.equals("")) {
                        return null;
                    }

                    EclipseOptionPane.showErrorMessage("cfoe_error", activeOrder, "Unable to update session. Error Message: " + errMsg, TITLE);

                } catch (SessionException e) {
                    String msg = "Error encountered while calling CFOE.UPDATE.SESSION";
                    String addlInfo = ErrorLogDialog.showDialog(activeOrder, msg, CLASS_NAME, e);
                    LOGGER.error(msg, e, addlInfo);
                }
                return null;
            }
        });

    }

    public synchronized void deleteActiveSession() {
        if (activeOrder == null) {
            return;
        }

        deleteSession(activeOrder);
    }

    /**
     * Ignored, with only a panel refresh, unless COE or the order's remote session is enabled, a
     * session exists, the ledger is in mode "S" and its ID matches the shared order.
     */
    public synchronized void deleteSession(OrderEntry order) {
        if (!isCOEActive() && !order.isRemoteCOESessionEnabled()) {
            notifyPanelsEnabled();
            return;
        }

        if (activeOrder == null) {
            notifyPanelsEnabled();
            return;
        }

        if (!order.getLedger().getMode().equals("S")) {
            notifyPanelsEnabled();
            return;
        }

        String oid = order.getLedger().getID();
        if (!activeOrder.getLedger().getID().equals(oid)) {
            notifyPanelsEnabled();
            return;
        }

        // The cache is cleared before the server call, so it is empty afterwards even if the
        // server reports an error.
        availCache.clearValue();

        EclipseSubroutine subr = new EclipseSubroutine("CFOE.DELETE.SESSION", 2);
        subr.setArg(0, oid); // OID
        // Error message
        try {
            subr.call();
            String errMsg = subr.getArg(1);

            // When the server reports an error the session is kept: activeOrder stays set and the
            // order is still marked as sharing.
            if (!errMsg.equals("")) {
                EclipseOptionPane.showErrorMessage("cfoe_error", activeOrder, "Unable to delete session. Error Message: " + errMsg, TITLE);
                notifyPanelsEnabled();
                return;
            }
        } catch (SessionException e) {
            // After a SessionException, execution falls through to the local teardown below, so
            // the client stops sharing even though the server call failed.
            String msg = "Error encountered while calling CFOE.DELETE.SESSION";
            String addlInfo = ErrorLogDialog.showDialog(activeOrder, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        if (activeOrder != null) {
            activeOrder.setOrderNotSharingCOE();
            activeOrder = null;
        }

        // Resetting the active line to empty means the next session's first setActiveLineImpl call
        // always stores its line.
        setActiveLineImpl("");
        notifyPanelsEnabled();
    }

    public String getRemoteSessionID() {
        if (activeOrder == null) {
            return "";
        }
        return activeOrder.getRemoteCOESessionID();
    }

    /**
     * True only when an order is shared and its remote COE session ID is non-empty.
     */
    public boolean isRemoteSession() {
        return !getRemoteSessionID().isEmpty();
    }

    public void activateCCOSummary(String oid, int gen) {
        // Summary mode can be entered this way only while no order is being shared.
        if (activeOrder != null) {
            return;
        }

        switchOrderMode(oid, gen, Mode.CCOSummary);
    }

    public void activateCCOSignature(String oid, int gen) {
        if (activeOrder != null) {
            return;
        }

        switchOrderMode(oid, gen, Mode.CCOSignature);
    }

    public void deleteCCOSignatureFromServer() {
        String session = EclipseSession.getInstance().getCOESessionID();
        if (session.isEmpty()) {
            return;
        }

        String sigDeleteUrlString = getServerAddress();
        if (!sigDeleteUrlString.endsWith("/")) {
            sigDeleteUrlString = sigDeleteUrlString + "/";
        }
        sigDeleteUrlString = sigDeleteUrlString + "Api/Signatures/" + EclipseSession.getInstance().getCOESessionID();

        try {
            URL sigDeleteUrl = new URL(sigDeleteUrlString);
            try {
                HttpURLConnection httpCon = (HttpURLConnection) sigDeleteUrl.openConnection();
                httpCon.setDoOutput(true);
                httpCon.setRequestProperty("Content-Type", "application/json");
                httpCon.setUseCaches(false);

                try {
                    httpCon.setRequestMethod("DELETE");

                    try {
                        httpCon.connect();
                        // Reading the response code makes the connection complete the request; the
                        // code itself is not checked, and any failure is only printed.
                        httpCon.getResponseCode();
                        httpCon.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void deactivateCCO() {
        // Like the activate methods, going back to Live this way happens only while no order is
        // shared; it sends an empty order ID and generation 0.
        if (activeOrder != null) {
            return;
        }

        switchOrderMode("", 0, Mode.Live);
    }

    public void switchOrderModeToLive(OrderEntry order) {
        switchOrderMode(order, Mode.Live);
    }

    public void switchOrderModeToSummary(OrderEntry order, boolean isCOE) {
        // isCOE chooses between the collaborative summary mode and the plain summary mode.
        switchOrderMode(order, isCOE ? Mode.CCOSummary : Mode.Summary);
    }

    public void switchOrderModeToSignature(OrderEntry order) {
        switchOrderMode(order, Mode.CCOSignature);
    }

    public void switchOrderMode(OrderEntry order, Mode orderMode) {
        // A null order or ledger is ignored, so no mode change is sent.
        if (order == null) {
            return;
        }

        Ledger ledger = order.getLedger();
        if (ledger == null) {
            return;
        }

        String ledgerId = ledger.getID();
        int gen = ledger.getGen();

        switchOrderMode(ledgerId, gen, orderMode);
    }

    public void switchOrderMode(String oid, int gen, Mode orderMode) {
        if (!isCOEActive()) {
            return;
        }

        // A non-empty order ID must start with "S". A null or empty ID passes, which is what
        // deactivateCCO relies on.
        if (oid != null && !oid.isEmpty() && !oid.substring(0, 1).equals("S")) {
            return;
        }

        {
            // Only the collaborative modes are restricted to the shared order; Live and Summary
            // fall through the switch unchanged.
            switch (orderMode) {
                case CCOSummary:
                case CCOSignature:
                    if (activeOrder != null && !activeOrder.getLedger().getID().equals(oid)) {
                        return; // only the active order can be put into summary or signature mode
                    }
                    break;
            }
        }

        // A repeat of the current mode for the same order sends nothing. For example, a second
        // deactivateCCO sees Live and "" already stored and returns.
        if (coeMode == orderMode && summary_oid.equals(oid)) {
            return;
        }

        // The new mode and order are stored before the server call, so they remain set even when
        // the call fails.
        coeMode = orderMode;
        summary_oid = oid;

        // Arguments are order ID, generation and the mode's ID string; argument 3 returns the
        // error message.
        EclipseSubroutine subr = new EclipseSubroutine("CFOE.UPDATE.MODE", 4);
        subr.setArg(0, oid); // OID
        subr.setArg(1, gen); // GEN
        subr.setArg(2, orderMode.getID()); // ID
        // Return
        // Error message
        try {
            subr.call();
            String errMsg = subr.getArg(3);

            if (errMsg.equals("")) {
                return;
            }

            EclipseOptionPane.showErrorMessage("cfoe_error", activeOrder, "Unable to update session mode. Error Message: " + errMsg, TITLE);
        } catch (SessionException e) {
            String msg = "Error encountered while calling CFOE.UPDATE.MODE";
            String addlInfo = ErrorLogDialog.showDialog(activeOrder, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }
    }

    public Mode getOrderMode() {
        return coeMode;
    }

    public boolean isActiveSession() {
        return activeOrder != null;
    }

    public OrderEntry getActiveSessionOrder() {
        return activeOrder;
    }

    /**
     * Only the shared order may move the active line; other order IDs are ignored.
     */
    public void setActiveLine(String oid, String ldid) {
        if (activeOrder == null) {
            return;
        }

        if (!activeOrder.getLedger().getID().equals(oid)) {
            return;
        }

        setActiveLineImpl(ldid);
    }

    private void setActiveLineImpl(String ldid) {
        // The equality check is done outside the lock; only the write itself is done under
        // activeLineLock.
        if (active_ldid.equals(ldid)) {
            return;
        }

        synchronized (activeLineLock) {
            active_ldid = ldid;
        }
    }

    /**
     * Debounces row selection. Each new row restarts the 500 ms timer and only the last row is
     * sent. For example, selecting row A and then row B within 300 ms restarts the timer at B, and
     * it fires 500 ms later with B. Moving back to the already active row cancels any pending
     * update.
     */
    public void changeRowsInOrderEntry(String oid, String ldid) {
        if (!isCOEActive()) {
            return;
        }

        if (suppress_updates) {
            return;
        }

        if (activeOrder == null) {
            return;
        }

        if (!activeOrder.getLedger().getID().equals(oid)) {
            return;
        }

        if (active_ldid.equals(ldid)) {
            stopTimer();
            return;
        }

        // An empty or null line ID neither starts nor restarts the timer, so a pending update for
        // an earlier row still fires.
        if (ldid == null || ldid.isEmpty()) {
            return;
        }

        timer_ldid = ldid;
        startTimer();
    }

    /**
     * Checked by updateSessionImpl and changeRowsInOrderEntry; creating, deleting and mode
     * switching ignore this flag.
     */
    public synchronized void setUpdatesSuppressed(boolean value) {
        suppress_updates = value;
    }

    /**
     * Builds one attribute with three "1"/"0" flags: pricing shared, availability shared and
     * recalculate availability. For example, pricing shared, availability not shared and recalc
     * requested give "1","0","1". An empty array is returned when no order is shared.
     */
    private EDynArray getAdditionalDetails(boolean recalc_avail) {
        if (activeOrder == null) {
            return new EDynArray();
        }

        EDynArray additional_data = new EDynArray();
        additional_data.set(1, 1, activeOrder.isSharingPricingWithCOE() ? "1" : "0");
        additional_data.set(1, 2, activeOrder.isSharingAvailabilityWithCOE() ? "1" : "0");
        additional_data.set(1, 3, recalc_avail ? "1" : "0");
        return additional_data;
    }

    /**
     * The timer is created once with a 500 ms delay and this object as listener. Stopping and
     * starting it again resets the countdown, which is what makes rapid row changes collapse into
     * one update.
     */
    private void startTimer() {
        boolean firstTime = rowTimer == null;
        if (firstTime) {
            rowTimer = new Timer(500, this);
        } else {
            rowTimer.stop();
        }
        rowTimer.start();
    }

    private void stopTimer() {
        if (rowTimer == null || !rowTimer.isRunning()) {
            return;
        }
        rowTimer.stop();
    }

    /**
     * Returns an empty string rather than null when no order is shared or it has no ledger, so
     * callers can test with isEmpty.
     */
    public String getActiveOID() {
        if (activeOrder == null) {
            return "";
        }

        if (activeOrder.getLedger() == null) {
            return "";
        }

        return activeOrder.getLedger().getID();
    }

    public String getActiveLDID() {
        return active_ldid;
    }

    /**
     * A listener already registered is not added twice, so it is told of each new session ID once.
     */
    public synchronized void addSessionIDChangeListener(COESessionIDChangeListener listener) {
        if (sessionListeners.contains(listener)) {
            return;
        }
        sessionListeners.add(listener);
    }

    public synchronized void removeSessionIDChangeListener(COESessionIDChangeListener listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Stores the new ID in ClientResources, tells every listener, then confirms pairing in a
     * dialog owned by the chosen window, which may be null.
     */
    private void updateSessionID(String session_id, EclipseWindow window) {
        ClientResources.setCOESessionID(session_id);

        for (COESessionIDChangeListener listener : sessionListeners) {
            listener.updateCOESessionID(session_id);
        }

        String message = "Solar is now paired with Collaborative Order Entry.";
        EclipseOptionPaneUI.showInformationDialog("cfoe_pairing_result", window, message, "Collaborative Order Entry");
    }

    //}@
    // **************************************************
    //! \name S_MET_OverriddenFromActionListener
    // **************************************************
    //@{
    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // A Swing Timer repeats by default, so it is stopped on the first tick to send one update
        // per burst of row changes.
        rowTimer.stop();

        if (timer_ldid.equals("")) {
            return;
        }

        // Nothing is sent when the pending row is already the active line, for example after
        // setActiveLine moved it there meanwhile.
        if (active_ldid.equals(timer_ldid)) {
            return;
        }

        updateSessionImpl(timer_ldid, false);
    }
    // }@
    // **************************************************
    //! \name S_MET_OverriddenFromMessageListener
    // **************************************************
    //@{

    @Override
    public void messageReceived(MessageEvent evt) {
        switch (evt.getType()) {
            case "$OE_ADD_LINE_ITEM$":

                // Remote line items are dropped unless an order is shared and has a ledger.
                if (activeOrder == null) {
                    return;
                }

                if (activeOrder.getLedger() == null) {
                    return;
                }

                // A view-only order cannot take the item; the user is told and the message is
                // discarded.
                if (activeOrder.isViewOnly()) {
                    EclipseOptionPane.showConfirmDialog("cfoe_view_only", activeOrder, "The order is view only so the customer cannot\u00feadd a product to the order.", TITLE, EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // The message carries the order ID, product, quantity and unit of measure in
                // values 1 to 4 of attribute 1. The item is only added when that order ID matches
                // the shared order.
                EDynArray data = evt.getMessageData();
                String oid = data.toString(1, 1);
                final String pn = data.toString(1, 2);
                final int qty = data.toInt(1, 3);
                final String um = data.toString(1, 4);

                if (!activeOrder.getLedger().getID().equals(oid)) {
                    return;
                }

                // Adding the item runs on a worker thread, off the UI thread.
                EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
                    @Override
                    protected Void run() {
                        activeOrder.addRemoteLineItem(pn, qty, um, TITLE);
                        return null;
                    }
                });

                break;

            case "$CFOE_PAIRING$":

                data = evt.getMessageData();
                // The requested session ID is value 1 of attribute 1; an empty ID is ignored.
                String session_id = data.toString(1, 1);

                if (session_id.isEmpty()) {
                    return;
                }

                // No pairing is offered while an order is being shared.
                if (getInstance().isActiveSession()) {
                    return;
                }

                // Picks the dialog owner among listeners that are windows: the first such window,
                // unless a UserPreferencesDialog listener appears, which wins. With [W1, W2,
                // Prefs] the result is Prefs; with [Prefs, W1] it stays Prefs because W1 is only
                // taken while window is null.
                EclipseWindow window = null;
                for (COESessionIDChangeListener listener : sessionListeners) {
                    if (listener instanceof EclipseWindow) {
                        if (listener instanceof UserPreferencesDialog || window == null) {
                            window = (EclipseWindow) listener;
                        }
                    }
                }

                // Without authorization the request is refused with an error, and the stored ID is
                // left unchanged.
                if (!isCOEAuthorized()) {
                    String message = "There was a request from a browser running Collaborative Order Entry to pair\nwith Solar. However, this site is not authorized for Collaborative Order\nEntry.";
                    EclipseOptionPaneUI.showErrorDialog("cfoe_pairing_error", window, message, "Collaborative Order Entry");
                    break;
                }

                // Pairing again with the ID already stored only shows an information message.
                if (ClientResources.getCOESessionID().equals(session_id)) {
                    String message = "There was a request from a browser running Collaborative Order Entry to pair\nwith Solar. However, Solar is already paired with this COE Session ID.\nNo further action is required.";
                    EclipseOptionPaneUI.showInformationDialog("cfoe_pairing_paired", window, message, "Collaborative Order Entry");
                    return;
                }

                String message = "There is a request from a browser running Collaborative Order Entry to pair\nwith Solar Eclipse.";
                // When an ID is already stored, the prompt warns that accepting will replace it.
                if (!ClientResources.getCOESessionID().isEmpty()) {
                    message += "\n\nWarning! Your Solar Session is already paired with a browser running Customer\n" +
                            "Facing Order Entry. Accepting this connection will replace the existing\n" +
                            "COE Session ID.";
                }
                message += "\n\nRequested COE Session ID: " + session_id;

                int ans = EclipseOptionPaneUI.showOptionDialog("cfoe_pairing_request",
                        window, message, "Collaborative Order Entry",
                        EclipseOptionPaneUI.MessageType.Question, new String[]{"Accept", "Reject"});

                // 0 is the index of "Accept" in the option array; any other answer, including
                // "Reject" or closing the dialog, leaves the stored session ID unchanged.
                switch (ans) {
                    case 0:
                        updateSessionID(session_id, window);
                        break;
                }

                break;
        }
    }

    @Override
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }
    // }@
    // **************************************************
    //! \name S_AttMet_PublicStatic
    // **************************************************
    //@{

    public static boolean isCOEAuthorized() {
        // Authorization depends only on add-on 96 being enabled.
        return AddOnProducts.isAddOnEnabled(96);
    }

    public static boolean isCOEActive() {
        // Active requires both authorization and a non-empty COE session ID from the session.
        return isCOEAuthorized() && !EclipseSession.getInstance().getCOESessionID().equals("");
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static COEManager getInstance() {
        if (instance == null) {
            instance = new COEManager();
        }
        return instance;
    }

    public static String getServerAddress() {
        String server = Tools.readControlRecord("CFOE.SERVER").toString(1, 1);

        if (server == null || server.isEmpty()) {
            return "";
        }

        server = server.replace("\\", "/");

        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
        }

        return server;
    }

    public static String getServerAddressForRemoteSharing(String remoteSessionId) {
        String server = getServerAddress();

        if (server == null || server.isEmpty()) {
            return "";
        }

        server = server + "index.html#/lineItems?deviceId=" + remoteSessionId;
        return server;
    }

    /**
     * Opens the default browser on the COE page. The line-items page is used when no order is
     * shared or the mode is Live; otherwise the order-summary page for the shared order is used.
     * The device ID is the given remote session ID, or else the client's COE session ID.
     */
    public static void openBrowserForCOE(ContentPane parent, String remoteSessionId, boolean show_errors) {
        String server = getServerAddress();

        if (server.isEmpty() && show_errors) {
            String message = "COE Server Address has not been specified!";
            EclipseOptionPane.showErrorMessage("cfoe_error", parent, message, TITLE);
            return;
        }

        String oid = getInstance().getActiveOID();
        if (oid == null) {
            oid = "";
        }

        if (oid.isEmpty() || getInstance().getOrderMode() == Mode.Live) {
            server = server + "index.html#/lineItems?deviceId=";
        } else {
            server = server + "index.html#/orderSummary/" + oid + "?deviceId=";
        }

        if (remoteSessionId != null && !remoteSessionId.isEmpty()) {
            server = server + remoteSessionId;
        } else {
            String session = EclipseSession.getInstance().getCOESessionID();
            // Without either device ID the browser is not opened and an error is shown instead.
            if (session.isEmpty()) {
                String message = "COE Session ID was not found for this Solar Client!";
                EclipseOptionPane.showErrorMessage("cfoe_error", parent, message, TITLE);
                return;
            }
            server = server + session;
        }

        URI uri = URI.create(server);
        try {
            // Any IOException from opening the browser is logged and also shown to the user.
            Desktop.getDesktop().browse(uri);
        } catch (IOException ex) {
            String message = "Unable to open browser for Collaborative Order Entry!";
            LOGGER.error(message, ex);
            EclipseOptionPane.showErrorMessage("cfoe_error", parent, message, TITLE);
        }
    }

    /**
     * The FX and Swing colors match: both are #008000 green for sharing and red for not sharing.
     */
    public static Color getSharingColorFX() {
        // #008000
        return Color.GREEN;
    }

    public static java.awt.Color getSharingColorSwing() {
        // #008000
        return new java.awt.Color(0x008000);
    }

    public static Color getNotSharingColorFX() {
        return Color.RED;
    }

    public static java.awt.Color getNotSharingColorSwing() {
        return java.awt.Color.red;
    }
    // }@

    // **************************************************
    //! \name S_ENU_Misc
    // **************************************************
    //@{
    public enum Mode {
        /**
         * Each constant supplies the ID string sent to CFOE.UPDATE.MODE. Live is the initial
         * coeMode and the one deactivateCCO switches back to.
         */
        Live {
            @Override
            public String getID() {
                return "LIVE";
            }
        },
        Summary {
            @Override
            public String getID() {
                return "SUMMARY";
            }
        },
        CCOSummary {
            @Override
            public String getID() {
                return "CCO_SUMMARY";
            }
        },
        CCOSignature {
            @Override
            public String getID() {
                return "CCO_SIG";
            }
        },;

        /**
         * Being abstract, getID must be defined by every constant, so each mode has a server ID.
         */
        public abstract String getID();
    }
    // }@
    // **************************************************
    //! \name S_AttMem_Private
    // **************************************************
    //@{
    private OrderEntry activeOrder = null;
    /**
     * The order ID sent with the last mode switch; together with coeMode it lets switchOrderMode
     * skip repeats.
     */
    private String summary_oid = "";
    /**
     * Created on the first startTimer call and reused afterwards.
     */
    private Timer rowTimer = null;
    /**
     * The most recent row waiting for the debounce timer to fire.
     */
    private String timer_ldid = "";
    /**
     * The line last made active for the session; empty when no line is active or after a delete.
     */
    private String active_ldid = "";
    private boolean suppress_updates = false;
    /**
     * Guards writes to active_ldid.
     */
    private Object activeLineLock = new Object();
    /**
     * Cleared when a session is created or deleted, and replaced by the server's copy after each
     * update.
     */
    private EDynArray availCache;
    /**
     * The current order mode; CCOSignature blocks createSession.
     */
    private Mode coeMode = Mode.Live;
    /**
     * Panels notified through notifyPanelsEnabled.
     */
    private ArrayList<CollaborativeOrderEntryPanel> panelList;
    /**
     * Notified on pairing, and also scanned in messageReceived to choose the dialog owner window.
     */
    private ArrayList<COESessionIDChangeListener> sessionListeners;
    // }@

    // **************************************************
    //! \name S_AttMem_PrivateStatic
    // **************************************************
    //@{
    private static COEManager instance;
    // }@

    private static final String CLASS_NAME = COEManager.class.getName();
    private static final Logger LOGGER = Logger.getLogger(COEManager.class);
    /**
     * Used as the dialog title and also passed to addRemoteLineItem.
     */
    public static final String TITLE = "Collaborative Order Entry";

}
