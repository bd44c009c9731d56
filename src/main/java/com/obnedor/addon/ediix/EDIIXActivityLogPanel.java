package com.obnedor.addon.ediix;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SearchItemDialog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * The purpose of this class is to provide the user interface to show the list
 * of EDIIX activities performed by a specific user.  If the user has a MAINT hover string
 * on security key "EDI.IX.MAINT" then they are able to view the specific activities.
 */
public class EDIIXActivityLogPanel extends ContentPane implements ActionListener {
    private static final long serialVersionUID = 1L;

    /** User ID **/
    private InputField userIdInputField = null;

    /** Start Date **/
    private DateInput startDateInput = null;

    /** End Date **/
    private DateInput endDateInput = null;

    /** Table **/
    private EclipseTable eclipseTable = null;

    /** Log Level **/
    private InputField logLevelInputField = null;

    /** Result Array **/
    private EDynArray resultArray = null;

    /** Search Dialog **/
    private EDIIXActivitySearchDialog searchDialog = null;

    /** View Manager **/
    private DefaultViewManager viewManager = null;

    /** Data Count **/
    private int dataCount = 0;

    /**
     * Create an instance of EDIIXActivityLogPanel
     */
    public EDIIXActivityLogPanel() {
        super("EDI IX Tool Activity Log Panel");
    }

    /**
     * Get the title of the pane.
     *
     * @return tab title.
     */
    @Override
    public String getTitle() {
        return "EDI IX Tool Activity Log";
    }

    /**
     * This method decides whether the window for this pane
     * should be shown or not.
     *
     * @param parent    The parent ContentPane.
     *
     * @return true if the pane should be displayed, else false.
     */
    @Override
    public boolean shouldShowPane(final ContentPane parent) {
        // The pane opens only when add-on 113 is enabled; otherwise the user sees an error and
        // nothing else is checked.
        if (!AddOnProducts.isAddOnEnabled(113)) {
            EclipseOptionPane.showErrorMessage("addon_error", parent, "EDI IX companion is not enabled.");
            return false;
        }
        // Access depends on the level of key EDI.IX.MAINT: 1 opens the pane view-only, 2 and 99
        // open it fully, and -1 or any other level keeps it closed.
        if (Authorization.checkKey("EDI.IX.MAINT")) {
            int level = Authorization.getLevel("EDI.IX.MAINT");
            if (level == -1) {
                return false;
            }
            else if (level == 1) {
                // View-only must be set before the pane is shown so the components registered with
                // addViewOnlyComponent are disabled when built.
                setViewOnly(true);
                return true;
            }
            else if ((level == 2) || (level == 99)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Initializes the content for the Activity Log Panel
     */
    @Override
    public void initContent() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(800, 800));

        add(createInputPanel(), BorderLayout.NORTH);
        add(createEclipseTablePanel().getScrollContainer(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
    }

    /**
     * Creates the input panel
     *
     * @return JPanel object
     */
    private JPanel createInputPanel() {
        // User Input Field
        userIdInputField = new InputField("userIdInputField", new Validation("INITIALS", "MCU"), 10, true);
        userIdInputField.setPreferredWidth(10);

        // Log Option Field
        EDynArray logType_opts = new EDynArray("INFO\u00fdDEBUG\u00fdERROR");
        logLevelInputField = new InputField("logLevel", new DataValidation(logType_opts), 35, true);
        logLevelInputField.setPreferredWidth(10);

        // Start Date Field
        startDateInput = new DateInput("startDateInput");
        startDateInput.setPreferredWidth(10);
        // Only the start date may be empty, and it starts empty; the end date defaults to today,
        // so a fresh search covers everything up to now.
        startDateInput.setNullsAllowed(true);
        startDateInput.addInputChangeListener(this);
        startDateInput.setValue("");

        // End Date Field
        endDateInput = new DateInput("endDateInput");
        endDateInput.setPreferredWidth(10);
        endDateInput.addInputChangeListener(this);
        endDateInput.setDate(new Date());

        // Created only for its side effect of linking the two date inputs; no reference is kept.
        new StartEndDateVerifier(startDateInput, endDateInput, this);

        // Update button
        EButton update_button = new EButton("updateBtn", "Update");
        update_button.setMnemonic('p');
        update_button.addActionListener(this);

        // Create Garbage Constraints
        JPanel inputFieldPanel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every cell, so each field's settings carry over to
        // the next unless reset; labels get weightx 0 and inputs weightx 1, so only inputs widen.
        GridBagConstraints garbageConstaints = new GridBagConstraints();

        // hold label
        garbageConstaints.gridx = 0;
        garbageConstaints.gridy = 0;
        garbageConstaints.gridheight = 1;
        garbageConstaints.anchor = GridBagConstraints.WEST;
        garbageConstaints.fill = GridBagConstraints.HORIZONTAL;
        garbageConstaints.weightx = 0;
        garbageConstaints.weighty = 0;
        garbageConstaints.insets = new Insets(3, 10, 3, 10);

        // User field
        JLabel userLabel = new JLabel("User");
        inputFieldPanel.add(userLabel, garbageConstaints);
        garbageConstaints.gridx++;
        garbageConstaints.weightx = 1;
        inputFieldPanel.add(userIdInputField, garbageConstaints);

        // Log Level field
        garbageConstaints.gridx++;
        garbageConstaints.gridwidth = 1;
        garbageConstaints.weightx = 0;
        JLabel logLevelLabel = new JLabel("Log Level");
        inputFieldPanel.add(logLevelLabel, garbageConstaints);
        garbageConstaints.gridx++;
        garbageConstaints.weightx = 1;
        inputFieldPanel.add(logLevelInputField, garbageConstaints);

        // Start Date Field
        garbageConstaints.gridx++;
        garbageConstaints.weightx = 0;
        JLabel startDateLabel = new JLabel("Start Date");
        inputFieldPanel.add(startDateLabel, garbageConstaints);
        garbageConstaints.gridx++;
        garbageConstaints.weightx = 1;
        inputFieldPanel.add(startDateInput, garbageConstaints);

        // End Date Field
        garbageConstaints.gridx++;
        garbageConstaints.weightx = 0;
        JLabel endDateLabel = new JLabel("End Date");
        inputFieldPanel.add(endDateLabel, garbageConstaints);
        garbageConstaints.gridx++;
        garbageConstaints.weightx = 1;
        inputFieldPanel.add(endDateInput, garbageConstaints);

        // Update Button
        garbageConstaints.gridx++;
        garbageConstaints.weightx = 0;
        // The button alone is anchored east and not stretched, so it keeps its natural size at the
        // row's end.
        garbageConstaints.anchor = GridBagConstraints.EAST;
        garbageConstaints.fill = GridBagConstraints.NONE;
        inputFieldPanel.add(update_button, garbageConstaints);

        // Add view only components
        addViewOnlyComponent(userIdInputField);
        addViewOnlyComponent(logLevelInputField);
        addViewOnlyComponent(startDateInput);
        addViewOnlyComponent(endDateInput);
        addViewOnlyComponent(update_button);
        return inputFieldPanel;
    }

    /**
     * Create the Eclipse table panel
     *
     * @return Reference to the EclipseTable object
     */
    private EclipseTable createEclipseTablePanel() {

        // fields column
        EclipseTableColumn[] cols = new EclipseTableColumn[5];
        EclipseTimeRenderer timeRenderer = new EclipseTimeRenderer(false);

        // Column order must match the order of values each row is given in searchImpl: user, date,
        // time, level, comment.
        cols[0] = TableColumnFactory.createReadOnlyColumn("User ID", "LEFT", "CENTER", 12);
        cols[0].setMaxWidth(90);

        cols[1] = TableColumnFactory.createDateColumn("Date", false, 12, "LEFT", "CENTER");
        cols[1].setMaxWidth(90);

        cols[2] = TableColumnFactory.createReadOnlyColumn("Time", timeRenderer, false, 12);
        cols[2].setMaxWidth(90);

        cols[3] = TableColumnFactory.createReadOnlyColumn("Log Level", "LEFT", "CENTER", 12);
        cols[3].setMaxWidth(90);

        cols[4] = TableColumnFactory.createReadOnlyColumn("Comment", true, 40);

        // views
        TableView[] views = new TableView[1];
        views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4 });

        // The view manager must exist before getExternalMenus runs, since that method builds the
        // Change View menu from it.
        viewManager = new DefaultViewManager(cols, views, this);
        eclipseTable = new EclipseTable(viewManager, false, false, true, false);
        eclipseTable.setGraphEnabled(false);
        eclipseTable.setHelpID("EDIIXActivityTable");
        return eclipseTable;
    }

    /**
     * Create status Bar
     */
    private JPanel createStatusBar() {
        EclipseStatusBar statusBar = new EclipseStatusBar();

        statusBar.add("", new ELabel(":"), 10, 0.0);
        statusBar.add("", new ELabel("blank2"), 10, 0.0);
        // Uses eclipseTable, so createEclipseTablePanel must run before this, as initContent does.
        statusBar.add("", eclipseTable.getLineInfoComponent(), 10, 0.0);

        return statusBar;

    }

    /**
     * Handle auto-magic action Listener Events.
     *
     * @param ev        the Action Event that occurred.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        String menuCmd = ev.getActionCommand();

        switch (menuCmd) {
        case "Exit":
            closeWindow();
            break;
        // updates the table data
        case "Clear Selection":
            update();
            break;
        // updates the table data
        case "Update":
            update();
            break;
        default:
            break;
        }
    }

    /**
     * Update
     */
    private void update() {
        // A new dialog is made for each search, so a cancel flag from an earlier search never
        // carries over.
        searchDialog = new EDIIXActivitySearchDialog();
        searchDialog.startSearch();
    }

    /**
     * Build select options
     *
     */
    private EDynArray buildSelectOptions() {
        // Positions 1 to 4 of the criteria array are read by EDIIX.LOG.SELECT as user, log level,
        // start date and end date, in that order; an empty field is sent as it is.
        EDynArray selectionCriteria = new EDynArray();
        selectionCriteria.set(1, userIdInputField.getID());
        selectionCriteria.set(2, logLevelInputField.getID());
        selectionCriteria.set(3, startDateInput.getID());
        selectionCriteria.set(4, endDateInput.getID());

        return selectionCriteria;

    }

    /**
     * Checks whether external menus exists or not.
     *
     * @return <code>true</code> if external menus exists else
     *         <code>false</code>.
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Returns the implementing class's menu items, if this instance's ContentPane
     * is maximized. See ContentPane for default implementation.
     */
    @Override
    public Component[] getExternalMenus() {

        // get reference to the menu items
        EMenu[] menus = new EMenu[3];

        // Create the Add File File Menu Items
        menus[0] = new EMenu("File", 'F', this, this);

        menus[0].addExitItem();

        // View menu
        menus[1] = new EMenu("View");
        menus[1].setMnemonic('V');
        JMenu chng_view = viewManager.getViewMenu("Change View");
        chng_view.setMnemonic(KeyEvent.VK_C);
        menus[1].add(chng_view);

        // Selection menu
        menus[2] = new EMenu("Selection", 'S', this, this);
        // The Clear Selection item takes the view-only flag, so it follows the pane's access
        // level.
        menus[2].addItem("Clear Selection", 'C', 0, isViewOnly(), false);

        return menus;
    }

    /**
     * inner class for search dialog
     *
     */
    protected class EDIIXActivitySearchDialog extends SearchItemDialog {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor
         *
         */
        public EDIIXActivitySearchDialog() {
            // The search dialog belongs to the enclosing panel and uses its table, result fields
            // and input values.
            super(EDIIXActivityLogPanel.this, null, null, 2500);
        }

        /**
         * Checks to see if it is okay with the implementation to close this dialog too.
         *
         * @return boolean "CloseAllowed" flag
         */
        @Override
        public boolean windowCloseAllowed() {
            // Closing the dialog during a search only sets the cancel flag; returning false keeps
            // the window open so the search can end in an orderly way.
            cancelSrch = true;
            return false; // never return true from (child) windowCloseAllowed, cause we
                          // do NOT want to be Closed, just stop the current search
        }

        /**
         * start search.
         */
        public void startSearch() {
            super.startSearch("", "", "", "", "");
            setTitle("Selecting Items...");
        }

        /**
         * Log records searched here.
         */
        @Override
        public void search() {
            try {
                searchImpl();
            }
            finally {
                // Runs even when the search throws, so the dialog always closes if its parent
                // frame is still visible.
                if (getParentFrame() != null && getParentFrame().getActualContainer().isVisible()) {
                    closeWindow(false);

                }
            }
        }

        /**
         * Perform search.
         */
        private void searchImpl() {
            eclipseTable.clearTable();
            dataCount = 0;
            this.setStatusLabel("Selecting...");
            try {
                // The criteria go in argument 2 and the rows come back in argument 1; each row
                // holds user, date, time, level and comment in values 2 to 6.
                EclipseSubroutine subr = new EclipseSubroutine("EDIIX.LOG.SELECT", 3, true);
                subr.setArg(2, buildSelectOptions());
                subr.call();

                resultArray = new EDynArray(subr.getArg(1));
                dataCount = resultArray.dcount();
                // A cancel or an empty result shows the message, but the loop below still runs;
                // with no rows it only clears the table.
                if (cancelSrch || dataCount < 1) {
                    EclipseOptionPane.showMessageDialog("search", EDIIXActivityLogPanel.this,
                            "No Data exists for the selected criteria.");
                    closeWindow(false);
                }
                EDynArray tableData = new EDynArray();

                for (int i = 1; i <= dataCount; i++) {
                    tableData.set(i, -1, resultArray.get(i, 2));
                    tableData.set(i, -1, resultArray.get(i, 3));
                    tableData.set(i, -1, resultArray.get(i, 4));
                    tableData.set(i, -1, resultArray.get(i, 5));
                    // The comment may hold several parts; lowering by one level makes it fit one
                    // table cell.
                    tableData.set(i, -1, resultArray.get(i, 6).lower(1));
                }

                eclipseTable.setData(tableData, false, "", "");

            }
            catch (Exception err) {
                // Any failure is rethrown as an Error, so it passes through the caller's handling;
                // performingSearch is still cleared first.
                throw new Error("Exception while fetching the log records :", err);
            }
            finally {
                performingSearch = false;
            }
        }

        /**
         * Returns the title of this dialog.
         *
         * @return title of the dialog.
         */
        @Override
        public String getTitle() {
            return "Selecting Items";
        }

        /**
         * Initialize the dialog.
         */
        @Override
        public void initContent() {
            super.initContent();
            status_bar.setString("Selecting ...");
        }

        /**
         * Cancel search flag
         */
        private boolean cancelSrch = false;
    }
}
