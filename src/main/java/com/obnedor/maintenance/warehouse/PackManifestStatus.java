/*
 * Displays the pack status of one manifest's cartons and totes in a table, with a detail pane
 * underneath. The constructor stores the manifest, its ID, ship via and branch. initContent builds
 * the header, table and detail pane, and frameOpened loads the rows. getStatusData sends the
 * manifest record and the chosen sort ID to a server subroutine, and the rows and their per-row
 * extra data land in tableData and addlData. Selection, hover and double-click all render a row
 * through getDetail, and carton links in that HTML call searchCarton. getExternalMenus must run
 * before frameOpened, which uses its check box.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Manifest;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageCellRenderer;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows pack status for a given manifest.
 * 
 */
public class PackManifestStatus extends ContentPane implements InputChangeListener {

    /**
     * Scroll pane that wraps detailLabel. It starts hidden and is shown or hidden only through
     * toggleDetailPane.
     */
    private JScrollPane detailInfo;
    /**
     * HTML pane that receives the full getDetail text of the selected row.
     */
    private JEditorPane detailLabel;
    /**
     * The manifest and ship via fields are read-only displays. The sort field's ID is sent to the
     * subroutine, and changing it reloads the data.
     */
    private InputField manifestIDField, shipViaField, sortByField;
    private EButton refreshButton;
    /**
     * The "Show Detail" check box from the Options menu. It is replaced each time getExternalMenus
     * runs and is kept in step with detailInfo's visibility.
     */
    private ECheckBoxMenuItem detailPane;
    private EclipseTable table;
    /**
     * Holds the ten column definitions and the single fixed view.
     */
    private DefaultViewManager viewManager;
    private EMenu[] menus;
    /**
     * Its record is argument 1 of the data subroutine. It stays null with the empty constructor,
     * so getStatusData then fails inside its try and shows the error dialog.
     */
    private Manifest manifest;

    /** Empty constructor **/
    public PackManifestStatus() {

        // Leaves manifest null and the ID, ship via and branch at "". An empty branch makes
        // getMasterCartonLabel skip the control record lookup.
        super("Pack Manifest Status");
    }

    /**
     * Field initializers run right after super, before these assignments, so the "" defaults
     * declared lower down do not overwrite the passed values. A null branch would make
     * getMasterCartonLabel throw.
     */
    public PackManifestStatus(String id, Manifest manifest, String svia, String branch) {

        super("Pack Manifest Status");
        this.manifestID = id;
        this.manifest = manifest;
        this.shipVia = svia;
        this.branch = branch;
    }

    /**
     * The master carton label is fetched before anything can render detail text. The table is
     * created before the header and bottom panels so that its scroll container exists when it is
     * added. The preferred height is raised by 100 pixels only after all three regions are in
     * place, so the increase is added to their combined size.
     */
    @Override
    public void initContent() {

        masterCartonType = getMasterCartonLabel();
        createTable();
        setLayout(new BorderLayout());
        add(createHeaderPanel(), BorderLayout.NORTH);
        add(this.table.getScrollContainer(), BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);
        Dimension d = this.getPreferredSize();
        this.setPreferredSize(new Dimension(d.width, d.height + 100));
    }

    /**
     * Syncs the check box with showDetailPane, then loads the rows. detailInfo's own visibility is
     * not touched here; it stays as createDetail left it.
     */
    @Override
    public void frameOpened(EclipseFrameEvent ev) {

        detailPane.setSelected(this.showDetailPane);
        getStatusData();
        table.requestFocus();
    }

    /**
     * Both the sort field and the table register this listener, but only a sort change triggers a
     * reload; table edits are ignored.
     */
    @Override
    public void inputValueChanged(InputChangeEvent ev) {

        if (ev.getSource() == sortByField) {
            getStatusData();
        }
    }

    /**
     * Turn the detail pane on or off.
     * 
     * @param showOnly doesn't allow the pane to be turned off
     */
    private void toggleDetailPane(boolean showOnly) {

        // With showOnly true (double-click) the pane is always shown; with false it flips. The
        // check box is set to match in both branches.
        if (detailInfo.isVisible() && !showOnly) {
            detailInfo.setVisible(false);
            // The parent is revalidated so the layout gives the pane's space to, or takes it from,
            // the table.
            detailInfo.getParent().revalidate();
            detailPane.setSelected(false);
        }
        else {
            detailInfo.setVisible(true);
            detailInfo.getParent().revalidate();
            detailPane.setSelected(true);
        }
    }

    /**
     * "Exit" comes from the File menu, "Refresh" from the button and "Show/Hide Nested Cartons"
     * from the table popup. The check box is matched by its source rather than by a command
     * string.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {

        String cmd = ev.getActionCommand();
        if (cmd.equals("Exit")) {
            this.closeWindow();
        }
        else if (cmd.equals("Refresh")) {
            getStatusData();
        }
        else if (cmd.equals("Show/Hide Nested Cartons")) {
            toggleAssignedCartons();
        }
        else if (ev.getSource().equals(detailPane)) {
            toggleDetailPane(false);
        }
    }

    /**
     * Filter nested cartons
     */
    private void toggleAssignedCartons() {

        // In the filtered state, the full tableData and addlData are restored. addl position n
        // holds attribute n of addlData: CtnTote=1, Desc=2, Qty=3, Uom=4, Master=5, Cartons=6,
        // Stat=7.
        if (isFiltered) {
            Object[] keys = { "CtnTote", "Desc", "Qty", "Uom", "Master", "Cartons", "Stat" };
            Object[] addl = { Tools.raise(addlData.get(1)), Tools.raise(addlData.get(2)), Tools.raise(addlData.get(3)),
                Tools.raise(addlData.get(4)), Tools.raise(addlData.get(5)), Tools.raise(addlData.get(6)),
                Tools.raise(addlData.get(7)) };
            table.setData(tableData, true, keys, addl);
            isFiltered = false;
        }
        else {
            // Clones are filtered so that the full arrays stay intact for the later restore.
            EDynArray tableDataTmp = tableData.clone();
            EDynArray addlDataTmp = addlData.clone();
            // Rows whose Master value (attribute 5) is non-empty are dropped. The loop runs from
            // the last row down so a removal cannot shift an unchecked row. For example, with rows
            // 2 and 3 both nested, row 3 is removed and then row 2; a forward loop would move row
            // 3 into slot 2 and skip it.
            for (int i = tableDataTmp.dcount(); i > 0; i--) {
                if (!((addlDataTmp.get(5, i)).toString().isEmpty())) {
                    tableDataTmp.remove(i);
                    // Value i is removed from every attribute so addlDataTmp stays aligned row for
                    // row with tableDataTmp.
                    for (int j = 1; j <= addlDataTmp.dcount(); j++) {
                        addlDataTmp.remove(j, i); //removing additional data from table. addl array marks are same as tableData marks.
                    }
                }
            }
            Object[] keys = { "CtnTote", "Desc", "Qty", "Uom", "Master", "Cartons", "Stat" };
            Object[] addl = { Tools.raise(addlDataTmp.get(1)), Tools.raise(addlDataTmp.get(2)),
                Tools.raise(addlDataTmp.get(3)), Tools.raise(addlDataTmp.get(4)), Tools.raise(addlDataTmp.get(5)),
                Tools.raise(addlDataTmp.get(6)), Tools.raise(addlDataTmp.get(7)) };
            table.setData(tableDataTmp, true, keys, addl); //removing entries from table
            isFiltered = true;
        }
    }

    /**
     * Retrieve all data from the MOD program.
     */
    public boolean getStatusData() {

        try {
            // Four-argument subroutine. Argument 1 is the manifest record and argument 2 is the
            // sort ID ("1" or "2"). Argument 0 returns the table rows and argument 3 returns the
            // per-row additional data.
            EclipseSubroutine subr = new EclipseSubroutine("MANIFEST.STATUS.GET.DATA", 4);
            subr.setArg(1, manifest.getRec());
            subr.setArg(2, sortByField.getID());
            subr.call();
            addlData = new EDynArray(subr.getArg(3));
            tableData = new EDynArray(subr.getArg(0));
            // The seven keys name addlData attributes 1 to 7 in order. getDetail and
            // toggleAssignedCartons read them back by these names.
            Object[] keys = { "CtnTote", "Desc", "Qty", "Uom", "Master", "Cartons", "Stat" };
            Object[] addl = { Tools.raise(addlData.get(1)), Tools.raise(addlData.get(2)), Tools.raise(addlData.get(3)),
                Tools.raise(addlData.get(4)), Tools.raise(addlData.get(5)), Tools.raise(addlData.get(6)),
                Tools.raise(addlData.get(7)) };
            //add icon
            EDynArray tmpTableData = tableData;
            // tmpTableData is the same object as tableData, not a copy, so each row gains its icon
            // cell value in place. The cell is at position TBL_ICON + 1 = 10 and stores a number,
            // which the NumberCellComparator on column 9 relies on.
            for (int i = 1; i <= tmpTableData.dcount(); i++) {
                tmpTableData.insert(i, TBL_ICON + 1, 1, i);
            }
            tableData = tmpTableData;
            // Reloading always shows the unfiltered rows, so isFiltered is cleared to match.
            table.setData(tableData, true, keys, addl);
            isFiltered = false;
            return true;
        }
        catch (Exception ex) {
            // Any failure, including a null manifest, shows the error dialog, logs the error and
            // returns false; the calls inside this class ignore the result. If the failure comes
            // after they are assigned, addlData and tableData already hold the new result while
            // the table still shows the old rows.
            String msg = "Unable to read pack status data.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
        return false;
    }

    @Override
    public void closeWindow() {

        closeWindow(false);
    }

    /**
     * Create the main header panel. It contains the manifest ID, ship via, sort by and the refresh button.
     * 
     * @return the panel
     */
    private JPanel createHeaderPanel() {

        // The sort field starts on the first SORT_IDS/SORT_OPTIONS entry, so the first load uses
        // ID "1" (Stop/Order/Tote/Status).
        manifestIDField = new InputField("Manifest ID", null, 20, true);
        manifestIDField.setEditable(false);
        manifestIDField.setValue(manifestID);
        shipViaField = new InputField("Ship Via", null, 20, true);
        shipViaField.setEditable(false);
        shipViaField.setValue(shipVia);
        sortByField = new InputField("Sort By", new DataValidation(SORT_IDS, SORT_OPTIONS), -1, false);
        sortByField.setDisplayString(SORT_OPTIONS.get(1, 1).toString());
        sortByField.setID(SORT_IDS.get(1, 1).toString());
        sortByField.addInputChangeListener(this);
        refreshButton = new EButton("Refresh", "Refresh", 'R', this);
        refreshButton.setMargin(new Insets(0, 10, 0, 10));
        refreshButton.setHoverEnabled(true);
        refreshButton.setToolTipText("Click to Refresh the Information on This Screen");

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(""));
        // With gridx RELATIVE each component is placed to the right of the previous one. Labels
        // and the button get weight 0 and the three fields 0.3 each, so any extra width is shared
        // among the fields.
        final GridBagConstraints gc = Tools.createConstraints();
        gc.insets = new Insets(0, 2, 0, 5);

        gc.gridx = GridBagConstraints.RELATIVE;
        gc.weightx = 0;
        panel.add(new JLabel("Manifest ID"), gc);
        gc.weightx = 0.3;
        panel.add(manifestIDField, gc);
        gc.weightx = 0;
        panel.add(new JLabel("Ship Via"), gc);
        gc.weightx = 0.3;
        panel.add(shipViaField, gc);
        gc.weightx = 0;
        panel.add(new JLabel("Sort By"), gc);
        gc.weightx = 0.3;
        panel.add(sortByField, gc);
        gc.weightx = 0;
        panel.add(refreshButton, gc);
        return panel;
    }

    /**
     * Create the lines table.
     */
    private synchronized void createTable() {

        // Array indexes 0 to 9 match the TBL_* constants.
        EclipseTableColumn[] cols = new EclipseTableColumn[10];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Stop", false, 4);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Order ID", false, 15);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Carton/Tote", false, 25);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Status", false, 15);
        cols[4] = TableColumnFactory.createReadOnlyColumn("Location", false, 10);
        cols[5] = TableColumnFactory.createReadOnlyColumn("Pick Group", false, 10);
        cols[6] = TableColumnFactory.createNumberColumn("Lines/Pkgs", 0, 0, false, 10);
        cols[7] = TableColumnFactory.createReadOnlyColumn("Carton Type", false, 15);
        cols[8] = TableColumnFactory.createReadOnlyColumn("User", false, 10);
        cols[9] = TableColumnFactory.createReadOnlyColumn(" ", new ImageCellRenderer(), false, 7);
        //image cell compartor dont exist, so using number comprator as icon and table uses byteblaze and cannot be written
        //so corresponding value in tabledata is stored as number
        cols[9].setComparator(new NumberCellComparator());
        // The view lists nine of the ten columns in display order. TBL_PICK_GROUP (5) is left out,
        // so Pick Group is defined but not shown in Main View.
        TableView[] views = new TableView[1]; // static table views - no default(user/group) views are needed for this screen
        views[0] = new TableView("Main View", new int[] { TBL_STOP, TBL_OID, TBL_ICON, TBL_CTN_TOTE, TBL_TYPE,
            TBL_STATUS, TBL_USER, TBL_LOCATION, TBL_LINES });
        viewManager = new DefaultViewManager(cols, views, this);

        // The anonymous subclass supplies a per-row tooltip: the hover version of getDetail for
        // the row under the mouse, or null when the pointer is over no row.
        this.table = new EclipseTable(viewManager, false, false, true, false) {

            public String getToolTipText(MouseEvent event) {

                if (table == null) {
                    return null;
                }
                int row = this.rowAtPoint(event.getPoint());
                if (row < 0) {
                    return null;
                }
                return getDetail(row, true);
            }
        };
        // The label text is the same string that actionPerformed matches to toggle the
        // nested-carton filter.
        table.addPopupItem("Show/Hide Nested Cartons", this, false, false);
        table.addTableInputChangeListener(this);
        // The detail text is refreshed on every selection change, even while the pane is hidden,
        // so showing it later displays the current row. The caret is reset to 0 so the new text
        // starts scrolled to the top.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                if (table == null) {
                    return;
                }
                int row = table.getSelectedRow();
                if (row < 0) {
                    return;
                }
                detailLabel.setText(getDetail(row, false));
                detailLabel.setCaretPosition(0);
            }
        });
        // A double-click only ever shows the pane, never hides it; the hover tooltip tells the
        // user to double-click to see all lines.
        table.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {

                if (e.getClickCount() == 2) {
                    toggleDetailPane(true);
                }
            }
        });

    }

    /**
     * Create the bottom panel.
     * 
     * @return the panel
     */
    private JPanel createBottomPanel() {

        // createDetail must run first because it creates the detailInfo added here. The single
        // cell has weights of 1 so the pane fills the panel.
        createDetail();
        final JPanel panel = new JPanel(new GridBagLayout());
        final GridBagConstraints gc = Tools.createConstraints();
        gc.insets = new Insets(0, 0, 0, 0);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 1;
        gc.weightx = 1;
        panel.add(detailInfo, gc);
        return panel;
    }

    /**
     * Create the panel that shows detail about the lines.
     */
    private void createDetail() {

        detailLabel = new JEditorPane();
        // HONOR_DISPLAY_PROPERTIES makes the HTML use the component's font and foreground. Those
        // are set next: the font comes from a default JLabel and the colour from the look-and-feel
        // key.
        detailLabel.setContentType("text/html");
        detailLabel.setEditable(false);
        detailLabel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        detailLabel.setFont(new JLabel().getFont());
        detailLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        detailLabel.addHyperlinkListener(new HyperlinkListener() { // setting hyperlinklistner for master carton

            @Override
            public void hyperlinkUpdate(HyperlinkEvent hle) {

                // Only activation (a click) is handled, not hover. getDetail writes carton links
                // as href 'C#' followed by the carton number, so the prefix is stripped and that
                // row is selected.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                    String actionLink = hle.getDescription();
                    if (actionLink.startsWith("C#")) { //searching carton through hyperlink
                        searchCarton(actionLink.substring(2), true);
                    }
                }
            }
        });
        // The pane starts hidden. Its preferred height is fixed at 170 while the width keeps its
        // default.
        detailInfo = new JScrollPane(this.detailLabel);
        detailInfo.setBackground(Color.white);
        detailInfo.setBorder(BorderFactory.createLineBorder(Color.gray));
        detailInfo.setVisible(false);
        detailInfo.setPreferredSize(new Dimension(detailInfo.getPreferredSize().width, 170));
    }

    /**
     * Search a carton in the lines table
     * 
     * @param cartonNumber the carton to find
     * @param focus - if true the matching row is selected in the table
     * @return true if the carton is in the table
     */
    protected boolean searchCarton(String cartonNumber, boolean focus) {

        // An empty number returns false without scanning. Otherwise every loaded row's Carton/Tote
        // ID is compared with equals and the first match wins. Rows removed by the nested filter
        // are not loaded, so they are never found, and getDetail relies on that to decide which
        // numbers become links.
        if (!cartonNumber.isEmpty()) {
            int cnt = table.getRowCount();
            for (int row = 0; row < cnt; row++) {
                if (table.getIDValueAtAbsolute(row, TBL_CTN_TOTE).equals(cartonNumber)) {
                    if (focus) {
                        table.selectCellAt(row, 3); //cursor focus for search is in table
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Component[] getExternalMenus() {

        // Builds a new pair of menus on each call. The Options menu is given this as its listener,
        // so the check box reaches actionPerformed and is matched by source.
        this.menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("Exit", 120, 123, this);
        menus[1] = new EMenu("Options", 'P', this, this);
        detailPane = menus[1].addCheckBoxItem("Show Detail", KeyEvent.VK_D, 0, false, false);
        detailPane.setSelected(showDetailPane);
        return this.menus;
    }

    @Override
    public boolean hasExternalMenus() {

        return true;
    }

    /**
     * get master carton type from common core
     * 
     * @return the master carton label, or empty if there is no branch
     */
    private String getMasterCartonLabel() {

        // An empty branch gives an empty label, so the detail reads just " Carton:". Otherwise the
        // value comes from the branch's MASTER.CARTON.PACKAGE control record.
        if (branch.equals("")) {
            return "";
        }
        else {
            return Tools.readControlRecord(branch, "MASTER.CARTON.PACKAGE", false).toString();
        }

    }

    /**
     * Generates the contents of the detailed information label.
     * 
     * @param row the row to check
     * @param hover true is a tool tip version should be generated. False for full information.
     * @return the HTML for the detail
     */
    private String getDetail(int row, boolean hover) {

        String id = "", idHeader = "", masterId = "", qtyHeader = "";
        Boolean isMasterhere = true;
        EDynArray descs = new EDynArray();
        EDynArray qtys = new EDynArray();
        EDynArray uoms = new EDynArray();
        EDynArray cartons = new EDynArray(); //store nested cartons
        EDynArray cStats = new EDynArray();
        if (table.getAdditionalData("CtnTote", row).toString().equals("C")) {
            idHeader = "Carton";
            qtyHeader = "Packed";
            id = table.getIDValueAtAbsolute(row, TBL_CTN_TOTE);
            masterId = table.getAdditionalData("Master", row).toString();
            if (!id.startsWith("0010")) {
                isMasterhere = searchCarton(masterId, false);//checking for master carton in lines table
            }
            else {
                cartons = table.getAdditionalData("Cartons", row);
                cStats = table.getAdditionalData("Stat", row);
            }
        }
        else {
            idHeader = "Tote";
            qtyHeader = "Quantity";
            id = table.getIDValueAtAbsolute(row, TBL_CTN_TOTE);
        }
        descs = table.getAdditionalData("Desc", row);
        qtys = table.getAdditionalData("Qty", row);
        uoms = table.getAdditionalData("Uom", row);
        String display = "<html>";
        if (hover) {

            // rowCount is shared by the item table and the nested carton table, so the hover text
            // shows at most 10 lines in total before the "More..." line. For example, 8 items and
            // 5 nested cartons give 8 item rows, 2 carton rows, and then "More..." in place of the
            // third carton.
            final int hoverLimit = 10; //number of display lines 
            int rowCount = 0;
            display += " <table width='400'>";
            display += "   <tr bgcolor=\"#CCCC99\" font color=blue>";
            display += "      <td width='20%'><b>" + qtyHeader + "</b></td>";
            display += "      <td width='80%'><b>Product Description</b></td>";
            display += "   </tr>";
            int qtyCount = Tools.dcount(descs, '\u00fd');
            // With no items, a single placeholder row is written instead.
            if (qtyCount == 0) {
                display += "   <tr font color=black>";
                display += "   <td width='10%'> </td>";
                display += "   <td width='90%'> There are no items packed </td>";
            }
            for (int x = 1; x <= qtyCount; x++) {
                display += "   <tr font color=black>";
                if ((rowCount) >= hoverLimit) {
                    display += "   <td width='10%'></td>";
                    display += "   <td width='90%'><font color=red size=2><b>(More...Double Click to see All)</b></font></td>";
                    display += "   </tr>";
                    break;
                }
                display += "   <td width='10%'>" + qtys.get(1, x, 1) + uoms.get(1, x, 1) + "</td>";
                display += "   <td width='90%'>" + descs.get(1, x, 1) + "</td>";
                display += "   </tr>";
                rowCount++;
            }
            display += " </table>";
            //displaying nested cartons
            if (Tools.uniBoolean(cartons)) {
                //start of table
                display += " <table width='400'>";
                display += "   <tr bgcolor=\"#CCCC99\" font color=blue>";
                display += "      <td width='20%'><b>" + qtyHeader + "</b></td>";
                display += "      <td width='80%'><b>Carton Number</b></td>";
                display += "   </tr>";
                //header row
                int ctnCount = Tools.dcount(cartons, '\u00fd');
                // With no nested cartons, a single placeholder row is written instead.
                if (ctnCount == 0) {
                    display += "   <tr font color=black>";
                    display += "   <td width='10%'> </td>";
                    display += "   <td width='90%'> There are no cartons packed </td>";
                }
                for (int x = 1; x <= ctnCount; x++) {
                    display += "   <tr font color=black>";
                    if ((rowCount) >= hoverLimit) {
                        display += "   <td width='10%'></td>";
                        display += "   <td width='90%'><font color=red size=2><b>(More...Double Click to see All)</b></font></td>";
                        display += "   </tr>";
                        break;
                    }
                    display += "   <td width='10%'>" + cStats.get(1, x, 1) + "</td>"; //showing corresponding carton Status
                    display += "   <td width='90%'>" + cartons.get(1, x, 1) + "</td>";
                    display += "   </tr>";
                    rowCount++;
                } display += " </table>";
                display += "</html>";
                return display;
            }
            else {
                return display;
            }
        }
        else {
            display += "<table width='600' align='left' COLGROUP span='2' bgcolor=white>";
            display += "   <tr><td>";
            display += "      <table width='600' align='left' COLGROUP span='2' font color=black size=3>";

            // The full version has no line limit. For a carton with a master, the header shows
            // both IDs.
            if ((idHeader.startsWith("C")) && (!masterId.isEmpty())) {
                display += " <tr><td width='50%'><font color=black>" + idHeader + ": <font color=red size=3><b>" + id
                    + "</b></font></td>";

                // The master ID is a link only when its row is loaded and the table is unfiltered;
                // otherwise it is plain text.
                if (isMasterhere && !(this.isFiltered)) {//resolving hyperlink for master carton present in lines
                    display += "<td width='50%'><font color=black>" + masterCartonType
                        + " Carton: <font color=red size=3><b><a href='C#" + masterId + "'>" + masterId + "</a></b></font></td>";
                }
                else {
                    display += "<td width='50%'><font color=black>" + masterCartonType
                        + " Carton: <font color=red size=3><b>" + masterId + "</b></font></td>";
                }

            }
            else {
                display += " <tr><td width='100%'><font color=black>" + idHeader + ": <font color=red size=3><b>" + id
                    + "</b></font></td>";
            }

            display += "        </td></tr>";
            display += "      </table>";
            display += "   </td></tr>";

            display += "   <tr><td>";
            display += "<table width='600' align='left' COLGROUP span='2' bgcolor=white>";
            display += "   <tr><td>";
            display += "     <table font size=4 width='600' align='left' COLGROUP span='2'>";
            display += "       <tr bgcolor=\"#CCCC99\" font color=blue>";
            display += "         <td width='20%'><b>" + qtyHeader + "</b></td>";
            display += "         <td width='80%'><b>Product Description</b></td>";
            display += "       </tr>";
            // Lists every item of the row, pairing quantity plus unit with its description by
            // position x.
            int qtyCount = Tools.dcount(descs, '\u00fd');
            if (qtyCount == 0) {
                display += "   <tr font color=black>";
                display += "   <td width='10%'> </td>";
                display += "   <td width='90%'> There is no item packed </td>";

            }
            for (int x = 1; x <= qtyCount; x++) {
                display += "   <tr font color=black>";
                display += "   <td width='10%'>" + qtys.get(1, x, 1) + uoms.get(1, x, 1) + "</td>";
                display += "   <td width='90%'>" + descs.get(1, x, 1) + "</td>";
                display += "   </tr>";
            }
            display += " </table>";

            //nested cartons within carton, if there are any
            if (Tools.uniBoolean(cartons)) {
                //start of table
                display += "   <tr><td>";
                display += "     <table font size=4 width='600' align='left' COLGROUP span='2'>";
                display += "       <tr bgcolor=\"#CCCC99\" font color=blue>";
                display += "         <td width='20%'><b>" + qtyHeader + "</b></td>";
                display += "         <td width='80%'><b>Carton Number</b></td>";
                display += "       </tr>";
                int ctnCount = Tools.dcount(cartons, '\u00fd');
                if (ctnCount == 0) {
                    display += "   <tr font color=black>";
                    display += "   <td width='10%'> </td>";
                    display += "   <td width='90%'> There are no cartons packed </td>";

                }
                for (int x = 1; x <= ctnCount; x++) {
                    display += "   <tr font color=black>";
                    display += "   <td width='10%'>" + cStats.get(1, x, 1) + "</td>"; //showing corresponding carton Status
                    String nestedCtnNum = cartons.get(1, x, 1).toString();
                    // A nested carton becomes a link only when the table is unfiltered and its row
                    // is loaded. When the table is filtered the search is skipped, because
                    // filtering removes nested rows anyway.
                    if (!this.isFiltered && (searchCarton(nestedCtnNum, false))) { //checking if card no present in filtered table
                        display += "   <td width='90%'><a href='C#" + nestedCtnNum + "'>" + nestedCtnNum + "</a></td>";
                    }
                    else {
                        display += "   <td width='90%'>" + nestedCtnNum + "</td>";
                    }

                    display += "   </tr>";
                }
                display += " </table>";
                //end of table
            }
            display += " </table>";

            display += "</html>";
        }
        return display;

    }

    /****** Local Variables ****************************************/

    private String manifestID = "";
    /**
     * Shown read-only in the header.
     */
    private String shipVia = "";
    /**
     * Used only to look up the master carton label.
     */
    private String branch = "";
    /**
     * Prefix for the master carton line in the full detail.
     */
    private String masterCartonType = "";
    /**
     * Initial state of the Show Detail check box, applied in getExternalMenus and frameOpened.
     */
    private boolean showDetailPane = false;
    private EDynArray addlData; //global to store no lines entries for nested filter
    /**
     * Full row set from the last load, with icon values already inserted. Filtered views are built
     * from clones so this array stays complete.
     */
    private EDynArray tableData;
    /**
     * True while nested cartons are hidden. toggleAssignedCartons flips it, every reload clears
     * it, and getDetail reads it to decide which numbers become links.
     */
    private boolean isFiltered = false;

    /****** Table Column Definitions ************************************************/
    public static int TBL_STOP = 0, TBL_OID = 1, TBL_CTN_TOTE = 2, TBL_STATUS = 3, TBL_LOCATION = 4,
    TBL_PICK_GROUP = 5, TBL_LINES = 6, TBL_TYPE = 7, TBL_USER = 8, TBL_ICON = 9;

    /****** Array of names for the lookup **************************************************/

    /*
     * Key Nos: 1=Stop/Order/Tote/Status; 2=Status/Order/Tote/Stop
     */
    private static final EDynArray SORT_OPTIONS = new EDynArray("Stop/Order/Tote/Status\u00fdStatus/Order/Tote/Stop");

    /**
     * IDs parallel to SORT_OPTIONS; the selected one is sent as subroutine argument 2.
     */
    private static final EDynArray SORT_IDS = new EDynArray("1\u00fd2");

    /**
     * These match the literal key strings passed to setData and getAdditionalData.
     */
    private static final String CTN_TOTE = "CtnTote";
    private static final String PROD_DESC = "Desc";
    private static final String QTY = "Qty";
    private static final String UOM = "Uom";
    private static final String MSTR_ID = "Master";
    private static final String CTNS = "Cartons";
    private static final String CSTATS = "Stat";
    private static final String CLASS_NAME = PackOrderStatus.class.getName();
    /**
     * Both the logger and the error dialog identify themselves with CLASS_NAME.
     */
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
