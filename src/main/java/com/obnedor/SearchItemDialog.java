package com.obnedor;

import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.xml.ws.WebServiceException;

/**
 * Defines a design for a searching dialog window.
 */
public class SearchItemDialog extends ContentPane implements ActionListener {
    private int session_id = -1;

    protected String title;

    protected String select_string;

    protected String search_string;

    protected String cancel_string;


    protected EDynArray selected_ids;


    protected String select_subr;

    protected Object select_data;

    protected String search_subr;

    protected Object search_data;

    protected String id_conv;

    protected boolean stop_search;

    protected boolean pass_addl_param = false;

    protected EclipseTable udBackLoadingTable = null;


    /**
     * A button used to abort the search processing.
     */
    protected JButton cancel_button;

    /**
     * A progress bar which shows the progress of an ongoing operation.
     */
    protected JProgressBar status_bar;

    protected EventListenerList listener_list;

    /**
     * A reference to the parent frame from which this
     * dialog was activated.
     */
    protected ContentPane parent;

    /**
     * The maximum number of items to search for at once.
     */
    protected int search_length = 50;

    protected Object addl_param;

    protected boolean performingSearch;

    private static final Logger LOGGER = Logger.getLogger(SearchItemDialog.class);

    /**
     * Creates a new instance of {@link SearchItemDialog}.
     *
     * @param owner         a reference to the parent screen.
     */
    public SearchItemDialog(final ContentPane owner, final String title, final String select_string) {
        this(owner, title, select_string, null, -1, -1);
    }

    /**
     * Creates a new instance of {@link SearchItemDialog}.
     *
     * @param owner         a reference to the parent screen.
     */
    public SearchItemDialog(final ContentPane owner, final String title, final String select_string, final int search_length) {
        this(owner, title, select_string, null, search_length, -1);
    }

    /**
     * Creates a new instance of {@link SearchItemDialog}.
     *
     * @param owner         a reference to the parent screen.
     */
    public SearchItemDialog(final ContentPane owner, final String title, final String select_string, final String search_string, final int search_length) {
        this(owner, title, select_string, search_string, search_length, -1);
    }

    /**
     * Creates a new instance of {@link SearchItemDialog}.
     * @param session_id The UV session to communicate with.
     *
     */
    public SearchItemDialog(final ContentPane owner, final String title, final String select_string,
                            final String search_string, int search_length, final int session_id) {
        parent = owner;
        this.title = title;
        this.select_string = select_string;
        this.search_string = search_string;
        this.search_length = search_length;
        listener_list = new EventListenerList();
        this.session_id = session_id;
        performingSearch = false;

        // Checking to see if preferred search length was set by last use.
        if (this.search_length < 1) {
            final String sizeString = owner.getScreenSetting("SEARCH.ITEM.DIALOG.SEARCH.LENGTH");

            try {
                this.search_length = Integer.parseInt(sizeString);
            } catch (final Exception e) {
                this.search_length = 0;
            }
            // If not set, use default of 50
            if (this.search_length < 1) {
                this.search_length = 50;
            }
        }
    }

    //**********************************
    // ContentPane methods
    //**********************************

    public String getTitle() {
        return (title == null) ? "Search Dialog" : title;
    }

    @Override
	public String getReturnValue() {
        return "";
    }

    //**********************************
    // ActionListener methods
    //**********************************
    @Override
	public void actionPerformed(final ActionEvent evt) {
        if (evt.getSource().equals(cancel_button)) {
            cancelSearch();
        }
    }

    /**
     * Attempts to cancel the on-going search process.
     */
    private void cancelSearch() {
        stop_search = true;
        if (cancel_string != null) {
            setStatusLabel(cancel_string);
        } else {
            setStatusLabel("Ending search now...");
        }
        setButtonVisibility(false);
    }

    /**
     * Starts the searching routine.
     *
     * @param selected_ids  <p>A list of selected item IDs.</p>
     */
    public void startSearch(final EDynArray selected_ids, final String search_subr, final Object search_data, final String id_conv) {
        stop_search = false;
        this.selected_ids = selected_ids;
        select_subr = "";
        select_data = "";
        this.search_subr = search_subr;
        this.search_data = search_data;
        this.id_conv = id_conv;
        performingSearch = true;

        EclipseWindowController.showDialog(parent, this, true);
    }

    /**
     * Starts the searching routine.
     *
     * @param select_subr   <p>The subroutine to use to make the selection.</p>
     * @param select_data   <p>The data to pass to the subroutine that builds the list.</p>
     * @param search_subr   <p>The subroutine used to process the selected items.</p>
     * @param search_data   <p>The agument passed into the processing subroutine.</p>
     * @param id_conv       <p>The catalog record to use to convert the selected item ID's for processing.</p>
     */
    public void startSearch(final String select_subr, final Object select_data, final String search_subr,
                            final Object search_data, final String id_conv) {
        stop_search = false;
        selected_ids = new EDynArray();
        this.select_subr = select_subr;
        this.select_data = select_data;
        this.search_subr = search_subr;
        this.search_data = search_data;
        this.id_conv = id_conv;
        performingSearch = true;

        EclipseWindowController.showDialog(parent, this, true);
    }

    /**
     * Starts the searching routine.
     *
     * @param select_subr   <p>The subroutine to use to make the selection.</p>
     * @param select_data   <p>The data to pass to the subroutine that builds the list.</p>
     * @param search_subr   <p>The subroutine used to process the selected items.</p>
     * @param search_data   <p>The agument passed into the processing subroutine.</p>
     * @param id_conv       <p>The catalog record to use to convert the selected item ID's for processing.</p>
     */
    public void startSearch(final String select_subr, final Object select_data, final String search_subr,
                            final Object search_data, final String id_conv,
                            final Object addl_param) {
        stop_search = false;
        selected_ids = new EDynArray();
        this.select_subr = select_subr;
        this.select_data = select_data;
        this.search_subr = search_subr;
        this.search_data = search_data;
        this.id_conv = id_conv;
        this.addl_param = addl_param;
        performingSearch = true;

        EclipseWindowController.showDialog(parent, this, true);
    }

    /**
     * Starts the search processing routine.
     */
    protected void search() {


        // Loading of user-defined columns is paused on the linked table for the whole search and
        // turned back on before the window closes.
        if (udBackLoadingTable != null) {
            ((EclipseTableModel) udBackLoadingTable.getModel()).disableUDColumnData();
        }

        if (select_string != null) {
            setStatusLabel(select_string);
        } else {
            setStatusLabel("Selecting...");
        }

        setButtonVisibility(false);

        // Runs the server search with an 8-argument call on the dialog's session; the listener
        // gets a count first and then one message per batch.
        final EclipseSubroutine cmd = new EclipseSubroutine("JAVA.SEARCH.ITEMS", 8, session_id, true);
        final SearchSubroutineListener searchSubroutineListener = new SearchSubroutineListener();
        cmd.setUvSubroutineListener(searchSubroutineListener);
        // The batch size is sent as text.
        cmd.setArg(0, "" + search_length);
        cmd.setArg(1, selected_ids);
        cmd.setArg(2, select_subr);
        cmd.setArg(3, select_data);
        cmd.setArg(4, search_subr);
        cmd.setArg(5, search_data);
        cmd.setArg(6, id_conv);
        // Argument 7 is set only when pass_addl_param is true, so the third startSearch stores
        // addl_param but sends it only if that flag is also set.
        if (pass_addl_param) {
            cmd.setArg(7, addl_param);
        }

        try {
            cmd.call();
        } catch (final Exception e) {
            // A web-service timeout gets a hint to lower the search length, because smaller
            // batches mean shorter waits for each reply; every exception is logged.
            if (e instanceof WebServiceException) {
                final String message = "Solar didn't receive a response from server in this search.\nPlease try again reducing the preferred search length from the Options menu.";
                EclipseOptionPane.showErrorMessage("webServiceError", this, message, "Response Error");
            }
            LOGGER.error("Search items resulted in an exception.", e);
        } finally {
            // Cleared even on failure so windowCloseAllowed does not block the close triggered
            // below.
            performingSearch = false;
        }



        // Marks the search finished so that closing the window does not count as a cancel request.
        stop_search = true;

        if (udBackLoadingTable != null) {
            ((EclipseTableModel) udBackLoadingTable.getModel()).enableUDColumnData(true);
        }

        closeWindow();
    }

    /**
     * Returns whether or not the parent window can be closed.
     * We only want this window to close only if the calling
     * thread has complete.
     */
    public boolean windowCloseAllowed() {
        if (!stop_search) {
            cancelSearch();
            return false;
        }
        if (performingSearch) {
            return false;
        }
        return true;
    }

    public void frameClosed(final EclipseFrameEvent evt) {
        fireSearchEnded();
    }

    public void frameOpened(final EclipseFrameEvent evt) {
        search();
    }

    //**********************************
    // protected methods
    //**********************************
    /**
     * Sets the text on the status label.
     *
     * @param text  <p>The text to set on the label.</p>
     */
    protected void setStatusLabel(final String text) {
        setStatusLabel(text, 0);
    }

    /**
     * Sets the text on the status label.
     *
     * @param text  <p>The text to set on the label.</p>
     */
    protected void setStatusLabel(final String text, final int value) {
        // Status and button changes are moved to the event thread because they are also called
        // from the subroutine listener.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                status_bar.setValue(value);
                status_bar.setString(text);
                status_bar.invalidate();
                status_bar.revalidate();
                pack();
            }
        });
    }

    /**
     * Sets the visibility of all UI buttons.
     *
     * @param visible   <p><code>true</code> to show the buttons,
     *                     <code>false</code> to hide the buttons.</p>
     */
    protected void setButtonVisibility(final boolean visible) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (visible) {
                    setBusy(false);
                }
                cancel_button.setVisible(visible);
                pack();
            }
        });
    }

    public void enableUDBackloading(final EclipseTable table) {
        if (table == null) {
            LOGGER.error("Trying to enable UD Backloading sending a null object.");
            return;
        }
        // Only one table may be linked; linking the same table again does nothing, and a different
        // one throws.
        if (udBackLoadingTable != null && udBackLoadingTable != table) {
            throw new IllegalStateException("Already configured backloading table.");
        }
        udBackLoadingTable = table;
    }


    //**********************************
    // inner classes
    //**********************************
    private class SearchSubroutineListener implements UvSubroutineListener {
        boolean firstPass = true;
        private int search_ct = 0;
        private int select_ct = 0;
        /**
         * True when an ID conversion is given; then each batch alternates ID and data values, so
         * it holds half as many items as values.
         */
        final boolean is_data = (id_conv != null && !id_conv.equals(""));

        public String onMessage(final String message) {
            // The first message is the total item count, which sets the progress bar maximum and
            // shows the Cancel button.
            if (firstPass) {
                firstPass = false;

                final int maximum = Tools.uniInt(message);
                status_bar.setMaximum(maximum);
                setButtonVisibility(true);
                requestFocus();
                if (search_string == null) {
                    setStatusLabel("Selected 0 items, 0 items searched...");
                } else {
                    setStatusLabel(search_string);
                }
                return "";
            } else {
                int id_ct = 0;
                final EDynArray ids = new EDynArray();
                ids.setValue(message);

                // With a length of 1 the message is one record: attribute 1 is the ID and the rest
                // is passed on as its data.
                if (search_length == 1) {
                    id_ct = 1;
                    final String id = ids.remove(1).toString();
                    final String data = ids.toString();

                    try {
                        // invokeAndWait makes listeners get items on the event thread before the
                        // next batch is acknowledged.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                fireItemFound(id, data);
                            }
                        });
                    } catch (final Exception e) {
                        LOGGER.error("Search items resulted in an exception.", e);
                    }
                } else {
                    id_ct = ids.dcount();
                    if (is_data) {
                        id_ct = id_ct / 2;
                    }
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                final int id_num = ids.dcount();
                                // When is_data is set, i is advanced again inside the loop to use
                                // the paired data value; an odd count would leave the last ID
                                // without data.
                                for (int i = 1; i <= id_num; i++) {
                                    final String id = ids.get(i).toString();
                                    String data = "";

                                    if (is_data) {
                                        data = ids.get(++i).toString();
                                    }
                                    fireItemFound(id, data);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        LOGGER.error("Search items resulted in an exception.", e);
                    }
                }

                // Returning CANCEL asks the server to stop; this is checked only after the current
                // batch has been delivered.
                if (stop_search) {
                    setStatusLabel("Stopping search...");
                    setButtonVisibility(false);
                    return "CANCEL";
                }

                select_ct += id_ct;
                // The searched count grows by the full batch size each time, so the last batch can
                // push it past the real total, for example 50 + 50 + 50 = 150 for 120 items.
                search_ct += search_length;

                if (search_string == null) {
                    setStatusLabel("Selected " + select_ct + " items, " + search_ct + " items searched...", search_ct);
                } else {
                    setStatusLabel(search_string, search_ct);
                }
            }
            return "";
        }
    }

    public void initContent() {
        cancel_button = new JButton("Cancel");
        cancel_button.setMnemonic('C');
        cancel_button.addActionListener(this);
        cancel_button.setVisible(false);

        status_bar = new JProgressBar(0, 1);
        status_bar.setString("Selecting Call Tracking Database...");
        status_bar.setStringPainted(true);


        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(status_bar, BorderLayout.CENTER);
        panel.add(cancel_button, BorderLayout.EAST);
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        add(panel);
    }

    public synchronized void addSearchListener(final SearchListener l) {
        listener_list.add(SearchListener.class, l);
    }

    public synchronized void removeSearchListener(final SearchListener l) {
        listener_list.remove(SearchListener.class, l);
    }

    protected void fireItemFound(final String id, final String data) {
        final Object[] listeners = listener_list.getListenerList();
        // Each listener occupies two elements - the first is the listener class
        // and the second is the listener instance
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SearchListener.class) {
                ((SearchListener) listeners[i + 1]).itemFound(this, id, data);
            }
        }
    }

    protected void fireSearchEnded() {
        final Object[] listeners = listener_list.getListenerList();
        // Each listener occupies two elements - the first is the listener class
        // and the second is the listener instance
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SearchListener.class) {
                ((SearchListener) listeners[i + 1]).searchEnded(this);
            }
        }
    }

    /**
     * Sets the perferred search length to setting of this windows parent screen.
     */
    public void setPreferedSearchLength(final ContentPane parentScreen, final boolean show) {

        final String sID = parentScreen.getScreenSettingID();

        if (show) {
            final String s = ScreenSettings.getSetting("SEARCH.ITEM.DIALOG.SEARCH.LENGTH", sID);
            final NumberInput field = new NumberInput("searchItemDialogSearchLength");
            field.setPreferredWidth(30);
            if (s != null && Tools.uniInt(s) >= 1) {
                field.setValue(s);
                search_length = Tools.uniInt(s);
            } else {
                field.setValue("" + search_length);
            }
            final String msg = "Enter the preferred search length.\u00fe(Search Length is the total number of items that\u00fe the server will process before updating this queue)";
            final EDynArray e = EclipseOptionPane.showInputDialog("f1", parentScreen, msg, field);

            // A cancelled or zero entry leaves both the length and the saved setting as they were.
            if (e.toInt(1, 1, 1) > 0) {
                search_length = e.toInt(1, 1, 1);
                ScreenSettings.setSetting("SEARCH.ITEM.DIALOG.SEARCH.LENGTH", sID, e.toString(1, 1, 1));
            }

        } else {
            final String s = ScreenSettings.getSetting("SEARCH.ITEM.DIALOG.SEARCH.LENGTH", sID);

            if (Tools.uniInt(s) > 0) {
                search_length = Tools.uniInt(s);
            }
        }
    }

    private static final long serialVersionUID = 1L;
}
