/*
 * Builds a Swing screen where the user enters begin, end and increment values for each location
 * section line of a branch's layout. The user also sets attributes to apply to every new location,
 * then the LOC.DB.GET.NEW.LOCS subroutine generates the new locations. initContent reads headings
 * and formats from the parent maintenance screen, builds four panels and fills the section table
 * via display. Table edits land in begSections, endSections and increments, and attribute edits
 * land in dispAttbs at fixed positions. Begin runs checkSections, validSortOrder, a zone check and
 * checkLimit in that order, and createLocations runs only if all of them pass. createLocations
 * then opens a progress dialog whose subroutine results are copied back into the parent screen.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Content pane opened from LocationDetailMaintenance. It reads that screen's branch, layout,
 * selection, location data and limit info, and after a successful insert it writes the generated
 * arrays straight back into those parent fields.
 */
public class LocationDetailInsertNew extends ContentPane {

    /**
     * Parent screen. Its locationLayout, lData, srtOrdLocs, limitInfo, selLns and dispLocs are
     * read here and, after an insert, replaced directly by this pane.
     */
    LocationDetailMaintenance locDetMaint ;
    private InsertNewDialog searchDialog ;
    /**
     * Assigned in InsertNewDialog.searchImpl and read by createLocations, so it stays null until
     * the first insert run reaches searchImpl.
     */
    private com.obnedor.EclipseSubroutine subrNew ;

    private EclipseTable table;
    private EButton beginButton, exitButton;

    /**
     * Number of section lines in the layout. The display and checkSections loops run from 1 to
     * this count, and createTable uses it to size the table.
     */
    private int headingsCnt = 0 ;
    private EDynArray headings;
    private EDynArray formats;
    private String branch;
    private EDynArray tableCont;
    /**
     * begSections, endSections and increments are 1-based by section line: table row r is stored
     * at position r + 1, so row 0 fills position 1.
     */
    private EDynArray begSections = new EDynArray();
    private EDynArray endSections = new EDynArray();
    private EDynArray increments = new EDynArray();
    /**
     * Attribute values for every new location, kept at the fixed positions named by the constants
     * below. getUpdData sends them to the subroutine as argument 10.
     */
    private EDynArray dispAttbs = new EDynArray();
    /**
     * branchInp is read-only and has no change listener. Every other field here reports to
     * inputValueChanged(InputChangeEvent), which copies its value into dispAttbs.
     */
    private com.obnedor.inputs.InputField branchInp, zoneInp , pickGroupInp, sortPrefixInp, sortOrderInp,
                            maxQuantityInp, locationClassInp, productLimitInp, noPutAwayInp, priceLineInp,
                            maxPickQuanInp, rankInp, requireQtyInp, exclInp, prinNumInp, exclStaInp, printYardInp ;
    /**
     * The three current-value inputs are disabled display fields with no branch in
     * inputValueChanged. The other five feed dispAttbs.
     */
    private NumberInput currentQtyInp, heightInp, widthInp, lengthInp, maxWeightInp, maxLoadFactInp, currentWeightInp, currentLoadFactInp;

    // Fields for dispAttbs
    private static final int zone = 7;
    /**
     * These constants are positions within dispAttbs. getUpdData sends only positions 7 and up,
     * which is where these constants start.
     */
    private static final int pckGrp = 8;
    private static final int exlRf = 9;
    private static final int printer = 10;
    private static final int sortPrefix = 11;
    private static final int sortOrder = 12;
    private static final int reqQty = 14;
    private static final int prtYrdTkt = 15;
    private static final int noPutAway = 18;
    private static final int height = 19;
    private static final int width = 20;
    private static final int depth = 21;
    private static final int maxWeight = 22;
    private static final int maxLoad = 23;
    private static final int stgLoc = 25;
    private static final int locClass = 26;
    private static final int prdLimit = 27;
    private static final int maxQty = 30;
    private static final int prcLn = 31;
    private static final int maxPckQty = 32;
    private static final int rank = 33;
    private EDynArray dispAttbsArray = new EDynArray("7,8,9,10,11,12,32,15,13,27,26,18,19,20,21,22,23,28,29,30,31,33,25");


    /**
     * Only keeps the parent. The UI is built later in initContent, which reads the parent's branch
     * and layout at that moment.
     */
    public LocationDetailInsertNew (LocationDetailMaintenance main) {
        super() ;
        locDetMaint = main ;
    }


    @Override
    public String getTitle() {

        return "Insert New Locations" ;

    }



    @Override
    public void initContent() {

        // The branch, headings and formats are read once here. Line n of formats is the format
        // shown in verifySection's message for heading n.
        branch = locDetMaint.branchInp.getID();
        headings = new EDynArray(locDetMaint.locationLayout.get(5).raise(1));
        formats = new EDynArray(locDetMaint.locationLayout.get(7).raise(1));
        // Counts the delimited heading entries. Every later loop over section lines runs from 1 to
        // this count.
        headingsCnt = Tools.dcount(headings, '\u00fe');

        dispAttbsArray = new EDynArray(Tools.replace(dispAttbsArray, ",", Character.valueOf('\u00fe')));

        // The panels must exist before display runs, because display writes into the table that
        // northPanel creates through createTable.
        setLayout(new BorderLayout());
        add(northPanel(), BorderLayout.NORTH);
        add(westPanel(), BorderLayout.CENTER);
        add(eastPanel(), BorderLayout.EAST);
        add(southPanel(), BorderLayout.SOUTH);

        display();

    }


    /**
     * Shows the branch read-only above the section table. Because branchInp has no listener, it
     * never feeds dispAttbs.
     */
    public JPanel northPanel() {

        JPanel north = new JPanel();

        // Branch field
        branchInp = new com.obnedor.inputs.InputField("branch Input", null, 15, false);
        branchInp.setValue(branch);
        branchInp.setPreferredWidth(10);
        branchInp.setEditable(false);
        InputPanel brPanel = new InputPanel();
        brPanel.add(new com.obnedor.ELabel("Branch lbl", "Branch"), branchInp);
        JPanel n = new JPanel(new GridLayout(1, 2, 5, 5));
        n.add(brPanel);
        // The blank label fills the second cell of the one-row, two-column grid, so the branch
        // panel keeps half the width.
        n.add(new com.obnedor.ELabel(" "));	// blank

        // Panel for north panel
        north.setLayout(new BorderLayout());
        north.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 30, 15, 30));
        north.add(n, BorderLayout.NORTH);
        north.add(createTable(), BorderLayout.CENTER);

        return north;

    }


    // Table of location sections with begin, end and increment values
    private Container createTable () {
        EclipseTableColumn[] cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Headings", false, 10);
        cols[1] = TableColumnFactory.createInputTableColumn("Begin", new Validation("", "MCU"), 10, true, false);
        cols[2] = TableColumnFactory.createInputTableColumn("End", new Validation("", "MCU"), 10, true, false);
        // Increment values are read as raw IDs. checkSections turns an empty or 0 increment into 1
        // before the insert.
        cols[3] = TableColumnFactory.createNumberColumn("Increment By", 4, 0, 0, true, 10);

        table = new EclipseTable(cols, false, false);
        table.setHelpID("insertLocationsTable");
        // Edits to any cell come back to inputValueChanged(TableInputChangeEvent), which keeps the
        // section arrays in step with the table.
        table.addTableInputChangeListener(this) ;

        // At most six rows are visible. For example, 9 headings show 6 rows and scroll, while 3
        // headings show 3 rows.
        int dispRows = headingsCnt  < 6 ? headingsCnt : 6;

        table.setVisibleRowCount(dispRows) ;

        return table.getScrollContainer();
    }


    /**
     * Builds the location attribute fields. Each editable field's value reaches dispAttbs only
     * through its change event, not by being read at Begin time.
     */
    public JPanel westPanel () {

        InputPanel westPanel = new InputPanel() ;
        westPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));

        zoneInp = new InputField("Zone Input", new Validation("", "MCU"), 11, true);
        zoneInp.setPreferredWidth(11);
        zoneInp.addInputChangeListener(this);
        addViewOnlyComponent(zoneInp);
        westPanel.add("Zone", zoneInp) ;

        pickGroupInp = new InputField("Pick Group Input", new Validation("", "MCU"), 2, true) ;
        pickGroupInp.addInputChangeListener(this);
        addViewOnlyComponent(pickGroupInp);
        westPanel.add("Pick Group", pickGroupInp) ;

        sortPrefixInp = new InputField("Sort Prefix Input", new Validation("", "MCU"), 11, true) ;
        sortPrefixInp.addInputChangeListener(this);
        addViewOnlyComponent(sortPrefixInp);
        westPanel.add("Sort Prefix", sortPrefixInp) ;

        sortOrderInp = new InputField("Sort Order Input", new Validation("D:,A,D", "MCU"), 11, true) ;
        sortOrderInp.addInputChangeListener(this);
        addViewOnlyComponent(sortOrderInp);
        westPanel.add("Sort Order", sortOrderInp) ;

        maxQuantityInp = new InputField("Max Quantity Input", new Validation("", "ML0"), 11, true) ;
        maxQuantityInp.addInputChangeListener(this);
        addViewOnlyComponent(maxQuantityInp);
        westPanel.add("Max Quantity", maxQuantityInp) ;

        locationClassInp = new InputField("Location Class Input", new Validation("C:LOC.CLASSES", "MCU"), 11, true) ;
        addViewOnlyComponent(locationClassInp);
        locationClassInp.addInputChangeListener(this);
        westPanel.add("Location Class", locationClassInp) ;

        productLimitInp = new InputField("Product Limit Input", new Validation("", "ML0"), 11, true);
        productLimitInp.addInputChangeListener(this);
        addViewOnlyComponent(productLimitInp);
        westPanel.add("Product Limit", productLimitInp) ;

        // For the Yes/No fields, inputValueChanged stores Yes as 1 and anything else, including No
        // or empty, as empty.
        noPutAwayInp = new InputField("No Put-Away Input", new DataValidation(",Yes,No"), 11, true) ;
        noPutAwayInp.addInputChangeListener(this);
        addViewOnlyComponent(noPutAwayInp);
        westPanel.add("No Put-Away", noPutAwayInp) ;

        // A selected price line is stored by inputValueChanged as lower(1) of its ID, not as the
        // raw ID.
        Validation pVal = new Validation("PRICE.LINE,1", "MCU");
        pVal.setMultiConversion("TPRICE.LINE;X;1;1");
        priceLineInp = new InputField("Price Line Input", pVal, 20, true, "Price Line Input", "");
        priceLineInp.addInputChangeListener(this);
        addViewOnlyComponent(priceLineInp);
        westPanel.add("Price Line", priceLineInp);

        maxPickQuanInp = new InputField("Max Pick Quantity Input", new Validation("", "ML0"), 11, true);
        maxPickQuanInp.addInputChangeListener(this);
        addViewOnlyComponent(maxPickQuanInp);
        westPanel.add("Max Pick Quantity", maxPickQuanInp) ;

        rankInp = new InputField("Rank Input", new Validation("", "MCU"), 20, true);
        rankInp.addInputChangeListener(this);
        addViewOnlyComponent(rankInp);
        westPanel.add("Rank", rankInp);

        requireQtyInp = new InputField("Require Qty Input", new DataValidation(",Yes,No"), 20, true);
        requireQtyInp.addInputChangeListener(this);
        addViewOnlyComponent(requireQtyInp);
        westPanel.add("Require Qty", requireQtyInp) ;

        westPanel.add(new ELabel(" ")) ;

        return westPanel ;

    }



    /**
     * Loads the printer choices from the UT.GET.PRINTERS subroutine and builds the RF-exclusion,
     * printer, staging, yard ticket, dimension and current-value fields.
     */
    public JPanel eastPanel () {

        // Printer list from UT.GET.PRINTERS subroutine
        EDynArray printlist = new EDynArray();
        EDynArray printlistID = new EDynArray();

        InputPanel eastPanel = new InputPanel();
        eastPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 0, Color.GRAY));

        // If the printer lookup throws, the error is shown and logged and printlist stays empty.
        // The printer field's choices are then built from that empty list.
        try {
            EclipseSubroutine subr = new EclipseSubroutine("UT.GET.PRINTERS", 2);
            subr.call();
            printlist.setValue(subr.getArg(0));
            printlistID.setValue(subr.getArg(1));
        } catch (Exception ex) {
            String msg = "Could not call UT.GET.PRINTERS subroutine";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, this.CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }

        // Each option begins with the code word that inputValueChanged keeps (Yes, No or InProc).
        // The text after that word is only a label.
        EDynArray pkqOpts = new EDynArray();
        pkqOpts.set(1,1,"Yes    - Exclude RF Picking");
        pkqOpts.set(1, 2, "No     - Include RF Picking");
        pkqOpts.set(1, 3,"InProc - Exclude RF Picking | Include In Process");
        exclInp = new InputField("Excl from RF Pick Input", new DataValidation(pkqOpts), 6, true);
        exclInp.addInputChangeListener(this);
        addViewOnlyComponent(exclInp);
        exclInp.setPreferredWidth(8);
        eastPanel.add("Excl from RF Pick", exclInp);

        // The printer choices come from the returned printlist. A chosen entry is cut to its first
        // word in inputValueChanged.
        prinNumInp = new InputField("Printer Number Input", new Validation("D:, " + printlist, ""), 7, true);
        prinNumInp.addInputChangeListener(this);
        addViewOnlyComponent(prinNumInp);
        eastPanel.add("Printer Number", prinNumInp);

        exclStaInp = new InputField("Excl Staging Loc Input", null, 12, true);
        exclStaInp.addInputChangeListener(this);
        addViewOnlyComponent(exclStaInp);
        eastPanel.add("Excl Staging Loc", exclStaInp);


        printYardInp = new InputField("Print Yard Ticket Input", new DataValidation(",Yes,No"), 20, true);
        printYardInp.addInputChangeListener(this);
        addViewOnlyComponent(printYardInp);
        eastPanel.add("Print Yard Ticket", printYardInp);

        eastPanel.addSeparator();


        // Height, width and length allow 8 integer places and negatives. An emptied value is
        // redisplayed as 0 by inputValueChanged.
        heightInp = new NumberInput("Height Input", 2, 2, true);
        heightInp.setIntegerPlaces(8);
        heightInp.addInputChangeListener(this);
        heightInp.setNegativesAllowed(true);
        addViewOnlyComponent(heightInp);
        eastPanel.add("Height", heightInp);

        widthInp = new NumberInput("Width Input", 2, 2, true);
        widthInp.addInputChangeListener(this);
        widthInp.setNegativesAllowed(true);
        addViewOnlyComponent(widthInp);
        widthInp.setIntegerPlaces(8);
        eastPanel.add("Width", widthInp);

        lengthInp = new NumberInput("Length Input", 2, 2, true);
        lengthInp.addInputChangeListener(this);
        lengthInp.setNegativesAllowed(true);
        addViewOnlyComponent(lengthInp);
        lengthInp.setIntegerPlaces(8);
        eastPanel.add("Length", lengthInp);

        // Maximum weight and load factor allow 6 integer places. Like the dimensions, an emptied
        // value is redisplayed as 0.
        maxWeightInp = new NumberInput("Maximum Weight Input", 4, 4, true);
        maxWeightInp.addInputChangeListener(this);
        maxWeightInp.setNegativesAllowed(true);
        addViewOnlyComponent(maxWeightInp);
        maxWeightInp.setIntegerPlaces(6);
        eastPanel.add("Maximum Weight", maxWeightInp);

        maxLoadFactInp = new NumberInput("Maximum Load Factor Input", 4, 4, true);
        maxLoadFactInp.addInputChangeListener(this);
        maxLoadFactInp.setNegativesAllowed(true);
        addViewOnlyComponent(maxLoadFactInp);
        maxLoadFactInp.setIntegerPlaces(6);
        eastPanel.add("Maximum Load Factor", maxLoadFactInp);

        eastPanel.addSeparator();

        // Current quantity, weight and load factor are disabled with setEnabledReal(false) and not
        // added as view-only components. inputValueChanged has no branch for them, so nothing from
        // them is sent.
        currentQtyInp = new NumberInput("Current Qty Input", 0, 0, true);
        currentQtyInp.addInputChangeListener(this);
        currentQtyInp.setEnabledReal(false);
        currentQtyInp.setNegativesAllowed(true);
        eastPanel.add("Current Qty", currentQtyInp);

        currentWeightInp = new NumberInput("Current Weight Input", 4, 4, true);
        currentWeightInp.addInputChangeListener(this);
        currentWeightInp.setEnabledReal(false);
        currentWeightInp.setNegativesAllowed(true);
        eastPanel.add("Current Weight", currentWeightInp);

        currentLoadFactInp = new NumberInput("Current Load Factor Input", 4, 4, true);
        currentLoadFactInp.addInputChangeListener(this);
        currentLoadFactInp.setEnabledReal(false);
        currentLoadFactInp.setNegativesAllowed(true);
        eastPanel.add("Current Load Factor", currentLoadFactInp);

        return eastPanel ;

    }


    /**
     * Both buttons use this pane as their listener. actionPerformed matches their commands Begin
     * and Exit.
     */
    public JPanel southPanel () {

        JPanel panel = new JPanel() ;

        panel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.GRAY));

        beginButton = new EButton("Begin", "Begin", 'B', this);
        exitButton = new EButton("Exit", "Exit", 'E', this);

        panel.add(beginButton) ;    panel.add(exitButton) ;

        return panel ;

    }


    @Override
    public boolean hasExternalMenus () {

        return true;

    }


    /**
     * Adds a single Edit menu whose only item is the exit item.
     */
    @Override
    public Component[] getExternalMenus () {

        EMenu[] menus = new EMenu[1] ;

        menus[0] = new EMenu("Edit", 'O', this, this) ;

        menus[0].addExitItem(this) ;

        return menus ;
    }


    /**
     * Rebuilds the table from headings only: column 1 of line n gets heading n, and Begin, End and
     * Increment start empty. begSections, endSections and increments are not reset here, so values
     * accepted earlier stay in those arrays.
     */
    public void display () {

        tableCont = new EDynArray() ;

        for (int line =1 ; line <= headingsCnt; line++) {

            tableCont.set(line, 1, headings.get(line)) ;

        }

        table.setData(tableCont) ;

        // Puts the cursor on row 0, column 1, so entry starts at the first Begin cell.
        table.selectCellAt(0, 1) ;

    }


    /**
     * Keeps the section arrays in step with the table. Begin and End values are checked against
     * the layout, and increments are stored as typed.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt) {

        int col = evt.getColumn() ;
        int row = evt.getRow() ;

        // Unchanged values return early, so re-leaving a cell does not call the verification
        // subroutine or show its prompt again.
        if (evt.getNewID().equals(evt.getOldID())) {

            return ;

        }


        switch(col) {

            case 1 : case 2 :

                // The cell's ID value is what gets verified and stored.
                String value = table.getIDValueAtAbsolute(row, col) ;

                if (!value.isEmpty()) {

                    if (!verifySection(row, col, value)) {

                        // A rejected value is blanked in the table and stored as empty, so
                        // checkSections later reports the line as missing.
                        table.setValueAtAbsolute("", row, col, false) ;
                        table.selectCellAt(row, col) ;
                        value = "" ;

                    }

                }

                if (col == 1) {

                    begSections.set(row +1, value) ;

                } else {

                    endSections.set(row +1, value) ;

                }

                break ;

            case 3 :

                // The increment is stored as entered, even when empty or 0. checkSections
                // normalizes those values to 1 before the insert.
                increments.set(row +1, table.getIDValueAtAbsolute(row, 3)) ;

                break ;

        }

    }


    /**
     * Returns true when the LOC.DB.VERF.SECTIONS subroutine accepts the value or the user confirms
     * it anyway. Returns false on a No answer or a failed call, and the caller then blanks the
     * cell.
     */
    public boolean verifySection (int row, int col, String value) {

        // Verify location section value for the branch and section line
        try {

            // The call sets argument 0 to the branch, 2 to the 1-based section line and 3 to the
            // value. The subroutine leaves an error text in argument 4, and empty text means the
            // value fits the layout.
            com.obnedor.EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.VERF.SECTIONS", 6);
            subr.setArg(0, branch);
            subr.setArg(2, row +1) ;
            subr.setArg(3, value) ;

        subr.call();

        String errmsg = subr.getArg(4);

        if (errmsg.equals("")) {
            return true ;
        }

        // headings and formats are indexed with row + 1, so the message names the same section
        // line that was sent as argument 2.
        int op = EclipseOptionPane.showConfirmDialog("confMsgt", this,
                "Invalid value according to Product Location Layout Maintenance" + "\n" +
                        "the valid format for " + headings.get(row +1) + " is " + formats.get(row +1) +
                        "\n" + "Do you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

        // Answering Yes keeps a value that failed the layout check. Answering No falls through to
        // return false.
        if (op == EclipseOptionPane.YES_OPTION) {
            return true;
        }

        } catch (Exception ex) {
            // A failed call also ends in return false, so the cell is blanked rather than kept
            // unverified.
            String msg = "Could not call LOC.DB.VERF.SECTIONS subroutine";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, this.CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }

        return false ;

    }


    /**
     * Copies each attribute field's new value into its dispAttbs position. Some fields are
     * converted or checked on the way: Yes becomes 1, numbers are validated, and choice entries
     * are cut to their first word.
     */
    @Override
    public void inputValueChanged(com.obnedor.inputs.InputChangeEvent e) {

        Object src = e.getSource();

        // Only real changes are handled. The source field picks the dispAttbs position that is
        // written.
        if (!e.getOldID().equals(e.getNewID())) {

            if (src.equals(zoneInp)) {
                dispAttbs.set(zone, zoneInp.getID());
            } else if (src.equals(pickGroupInp)) {
                dispAttbs.set(pckGrp, pickGroupInp.getID());
            } else if (src.equals(sortPrefixInp)) {
                dispAttbs.set(sortPrefix, sortPrefixInp.getID());
            } else if (src.equals(sortOrderInp)) {
                dispAttbs.set(sortOrder, sortOrderInp.getID());
            } else if (src.equals(maxQuantityInp)) {
                // An empty entry clears the position. A non-numeric entry puts the old value back
                // in the field and leaves dispAttbs as it was.
                String strMaxQty = maxQuantityInp.getID();
                if (strMaxQty.isEmpty()) {
                    dispAttbs.set(maxQty, "");
                } else if (Tools.isNumeric(strMaxQty)) {
                    dispAttbs.set(maxQty, strMaxQty);
                } else {
                    maxQuantityInp.setValue(e.getOldID());

                }
            } else if (src.equals(locationClassInp)) {
                dispAttbs.set(locClass, locationClassInp.getID());
            } else if (src.equals(productLimitInp)) {
                // Product limit follows the same rule as max quantity: empty clears the position,
                // numeric is stored, and anything else restores the old entry.
                String strLimit = productLimitInp.getID();
                if (strLimit.isEmpty()) {
                    dispAttbs.set(prdLimit, "");
                } else if (Tools.isNumeric(strLimit)) {
                    dispAttbs.set(prdLimit, strLimit);
                } else {
                    productLimitInp.setValue(e.getOldID());

                }
            } else if (src.equals(noPutAwayInp)) {
                // Yes becomes 1, and every other value becomes empty.
                String tvAr = noPutAwayInp.getID();
                if (tvAr.equals("Yes")) {
                    tvAr = "1";
                } else {
                    tvAr = "";
                }
                dispAttbs.set(noPutAway, tvAr);
            } else if (src.equals(priceLineInp)) {
                EDynArray newVal = new EDynArray(priceLineInp.getID());
                dispAttbs.set(prcLn, newVal.lower(1));
            } else if (src.equals(maxPickQuanInp)) {
                // The raw ID is written before the numeric test. A non-numeric entry then blanks
                // the field.
                dispAttbs.set(maxPckQty, maxPickQuanInp.getID());
                boolean maxpck = Tools.isNumeric(maxPickQuanInp.getID());
                if (maxpck) {
                    dispAttbs.set(maxPckQty, maxPickQuanInp.getID());
                } else {
                    maxPickQuanInp.setValue("");
                }
            } else if (src.equals(rankInp)) {
                dispAttbs.set(rank, rankInp.getID());
            } else if (src.equals(requireQtyInp)) {
                String tvAr = requireQtyInp.getID();
                if (tvAr.equals("Yes")) {
                    tvAr = "1";
                } else {
                    tvAr = "";
                }
                dispAttbs.set(reqQty, tvAr);

            } else if (src.equals(exclInp)) {
                String tvAr = exclInp.getID();
                tvAr = Tools.trim(tvAr);
                // Keeps the part before the first space. For example, "InProc - Exclude RF Picking
                // | Include In Process" becomes InProc, and the field is redisplayed as that word.
                tvAr = Tools.field(tvAr, " ", 1);
                exclInp.setValue(tvAr);
                // No clears both the RF-exclusion and printer positions, empties the printer field
                // and disables the printer and staging inputs. Those inputs are re-enabled only by
                // Yes or InProc.
                if (tvAr.equals("No")) {
                    dispAttbs.set(exlRf, "");
                    dispAttbs.set(printer, "");
                    prinNumInp.setValue("");
                    prinNumInp.setEnabled(false);
                    exclStaInp.setEnabled(false);
                } else {
                    // Any other code word stores Tools.subString(1, 1, word) in exlRf and
                    // re-enables the printer and staging inputs.
                    String subtvAr = Tools.subString(1, 1, tvAr);
                    dispAttbs.set(exlRf, subtvAr);
                    prinNumInp.setEnabled(true);
                    exclStaInp.setEnabled(true);

                }
            } else if (src.equals(prinNumInp)) {

                String prtNum = prinNumInp.getID();
                prtNum = Tools.trim(prtNum);
                // Like exclInp, the printer entry is cut to its first word, which is both stored
                // and redisplayed.
                prtNum = Tools.field(prtNum, " ", 1);
                dispAttbs.set(printer, prtNum);
                prinNumInp.setValue(prtNum);

            } else if (src.equals(exclStaInp)) {

                dispAttbs.set(stgLoc, exclStaInp.getID());

            } else if (src.equals(printYardInp)) {

                String tvAr = printYardInp.getID();
                if (tvAr.equals("Yes")) {
                    tvAr = "1";
                } else {
                    tvAr = "";
                }
                dispAttbs.set(prtYrdTkt, tvAr);

            } else if (src.equals(heightInp)) {

                // tvAr is read before the field is reset. An emptied height therefore shows 0 but
                // stores empty, and getUpdData later also turns a stored 0 into empty.
                String tvAr = heightInp.getID();
                if (tvAr.equals("")) {
                    heightInp.setValue("0");
                }
                dispAttbs.set(height, tvAr);

            } else if (src.equals(widthInp)) {

                String tvAr = widthInp.getID();
                if(tvAr.equals("")) {widthInp.setValue("0");}
                dispAttbs.set(width, tvAr);

            } else if (src.equals(lengthInp)) {

                String tvAr = lengthInp.getID();
                if(tvAr.equals("")) {lengthInp.setValue("0");}
                dispAttbs.set(depth, tvAr);

            } else if (src.equals(maxWeightInp)) {

                String tvAr = maxWeightInp.getID();
                if(tvAr.equals("")) {maxWeightInp.setValue("0");}
                dispAttbs.set(maxWeight, tvAr);

            } else if (src.equals(maxLoadFactInp)) {

                String tvAr = maxLoadFactInp.getID();
                if(tvAr.equals("")) {maxLoadFactInp.setValue("0");}
                dispAttbs.set(maxLoad, tvAr);

            }

        }

    }


    /**
     * Exit closes the pane. Begin runs the checks in order and stops at the first one that fails,
     * and each check shows its own message.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

        String cmd = evt.getActionCommand();

        if (cmd.equals("Exit")) {

            closeWindow() ;

        } else if (cmd.equals("Begin")) {

            // Sections are checked first, so a missing or descending section is reported before
            // the sort order or zone.
            if (checkSections()) {
                if (validSortOrder()) {
                    // Zone is the only attribute that must be filled. Its value comes from the
                    // field directly rather than from dispAttbs.
                    if (zoneInp.getID().isEmpty()) {
                        EclipseOptionPane.showMessageDialog("zoneReq", this,
                                "Zone is Required.",
                                getTitle(), EclipseOptionPane.WARNING_MESSAGE);
                        zoneInp.requestFocus();
                    } else {
                        if (checkLimit()) {
                            createLocations();
                        }
                    }
                }
            }
        }

    }


    /**
     * Runs the insert through a fresh progress dialog and applies the results to the parent
     * screen. An error text from the subroutine is shown instead of applying anything.
     */
    public void createLocations () {

        // Drops any earlier dialog reference before calling System.gc(), so each Begin press gets
        // a new InsertNewDialog.
        searchDialog = null ;

        System.gc() ;

        searchDialog = new InsertNewDialog() ;
        searchDialog.startSearch() ;

        // Argument 7 carries the subroutine's error text. This read assumes searchImpl has set
        // subrNew by the time startSearch returns.
        String errmsg = subrNew.getArg(7) ;

        if (!errmsg.equals("")) {
            EclipseOptionPane.showErrorMessage("eoperrmsg", this, errmsg) ;
        } else {
            // On success the returned arrays replace the parent's selection (argument 4), location
            // data (5), displayed locations (6) and limit info (9). The parent is then marked
            // changed and redrawn.
            locDetMaint.selLns = new EDynArray(subrNew.getArg(4));
            locDetMaint.lData = new EDynArray(subrNew.getArg(5));
            locDetMaint.dispLocs = new EDynArray(subrNew.getArg(6));
            locDetMaint.limitInfo = new EDynArray(subrNew.getArg(9));

            locDetMaint.changed = true;

            locDetMaint.display();
            // Rechecks the new limit info, so a limit reached by this insert is reported right
            // away. The result is not used here.
            checkLimit();
        }

    }


    /**
     * Attribute 2 of the parent's limitInfo holds a limit message. Any non-empty text blocks
     * Begin, appears in the parent's message label and offers to close this pane, and the method
     * returns false whether the answer is Yes or No.
     */
    public boolean checkLimit() {

        String limitMsg = locDetMaint.limitInfo.toString(2);

        if (!limitMsg.isEmpty()) {
            locDetMaint.msgLabel.setText(limitMsg);

            int op = EclipseOptionPane.showConfirmDialog("limitChk", this,
                    limitMsg + "\nDo you want to Exit?", getTitle(),
                    EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (op == EclipseOptionPane.YES_OPTION) {
                closeWindow();
            }
            return false;
        }

        return true;

    }


    /**
     * Walks the section lines from 1 to headingsCnt and requires both a begin and an end value on
     * each line. The range must not be descending, and empty or 0 increments become 1.
     */
    public boolean checkSections () {

        boolean ok= true;

        //check valid beginning and ending section combination
        for (int line = 1; line <= headingsCnt; line++) {
            String begsect= begSections.get(line).toString();
            String endsect= endSections.get(line).toString();
            if (begsect.equals("") || endsect.equals("")) {
                EclipseOptionPane.showErrorMessage("eoperrmsg", this,
                        "All New Location Sections Must Be Entered.");
                // Begin is checked first, so a line missing both values puts the cursor on column
                // 1 of that row.
                int col= begsect.equals("") ? 1 : 2;
                table.selectCellAt(line - 1, col);
                ok= false;
                // The loop stops at the first bad line, so later lines are not reported and their
                // increments are left as they were.
                break;
            } else {
                // The values are compared as strings. A01 to A05 passes and B to A fails, while 10
                // to 9 passes because '1' sorts before '9'.
                int checksect= begsect.compareTo(endsect);
                if (checksect > 0) {
                    EclipseOptionPane.showErrorMessage("eoperrmsg", this,
                            "New Location Range Value Must Not Be Descending.");
                    table.selectCellAt(line - 1, 1);
                    ok= false;
                    break;
                } else if (increments.toString(line).equals("") || increments.toString(line).equals("0")) {
                    // If increment is empty or 0 then set to 1
                    increments.set(line, "1");
                }
            }
        }

        return ok ;

    }


    /**
     * Requires the sort prefix and sort order to be both empty or both filled. When both are
     * filled, the user must confirm that every location with that prefix takes the new order.
     */
    public boolean validSortOrder () {

        String stck = dispAttbs.get(sortPrefix).toString().trim() ;
        String orck = dispAttbs.get(sortOrder).toString().trim() ;

        // With both values empty nothing is propagated and Begin continues.
        if (stck.isEmpty() && orck.isEmpty()) {
            return true ;
        } else if (stck.isEmpty()) {
            EclipseOptionPane.showErrorMessage("sortPrefixErr", this, "A Sort Prefix is required for Sort Order '" + orck + "'. ") ;
            sortPrefixInp.requestFocus(true) ;
            return false ;
        } else if (orck.isEmpty()) {
            EclipseOptionPane.showErrorMessage("sortOrderErr", this, "A Sort Order is required for Sort Prefix '" + stck + "'. ") ;
            sortOrderInp.requestFocus(true) ;
            return false ;
        }

        int op = EclipseOptionPane.showConfirmDialog("eopYNdiag", this,
                "All locations with same sort prefix must have same sort order. \n" +
                "Locations with sort prefix '" + stck + "' will have sort order updated to '" + orck + "'. \n" +
                "Do you want to continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);


        //if yes update sort order of all locations with this sort prefix
        if (op == EclipseOptionPane.YES_OPTION) {
            // Attribute 11 of each parent location line is its sort prefix and attribute 12 its
            // order. For example, with prefix AB and order D, every line whose prefix is AB and
            // whose order differs is set to D.
            int cklnCT = Tools.dcount(locDetMaint.lData, '\u00fe');
            for (int ckx = 1 ; ckx <= cklnCT ; ckx++) {
                String ls = locDetMaint.lData.get(ckx, 11).toString().trim();
                if (stck.equals(ls)) {
                    String os = locDetMaint.lData.get(ckx, 12).toString().trim();
                    if (!os.equals(orck)) {
                        locDetMaint.lData.set(ckx, 12, orck);
                    }
                }
            }

            // srtOrdLocs keeps prefixes in attribute 1 and orders in attribute 2 at matching
            // positions. A known prefix gets its order replaced.
            int pos = Tools.locate(stck, locDetMaint.srtOrdLocs.get(1), 1);
            if (pos > 0) {
                locDetMaint.srtOrdLocs.set(2, pos, orck);
            } else {
                // A new prefix is appended with -1 to both lists, so the prefix and its order stay
                // at the same position.
                locDetMaint.srtOrdLocs.set(1, -1, stck);
                locDetMaint.srtOrdLocs.set(2, -1, orck);
            }
            return true ;
        } else {
            // Answering No stops Begin before the zone and limit checks.
            return false ;
        }



    }


    /**
     * Empties the table and replaces dispAttbs with a new empty array. The input fields and the
     * section arrays keep their values.
     */
    public void clearDisplay() {

        table.clearTable() ;
        dispAttbs = new EDynArray() ;

    }


    /**
     * Closing always succeeds. Before it does, the display is cleared and the parent is told
     * through closeInsertNew.
     */
    @Override
    public boolean windowCloseAllowed() {

        clearDisplay() ;
        locDetMaint.closeInsertNew() ;

        return true ;
    }




    /**
     * Progress dialog that inserts the new locations
     */
    protected class InsertNewDialog extends SearchItemDialog {

        /**
         * Set when the user tries to close the dialog. The subroutine listener reads it to send
         * CANCEL.
         */
        private boolean cancelSrch = false;
        /**
         * True until the first subroutine message arrives, so the listener's setup runs once per
         * dialog.
         */
        private boolean firstPass = true;

        public InsertNewDialog() {

            super(LocationDetailInsertNew.this, "Inserting Locations", "Inserting Locations...", 500);
        }


        @Override
        public String getTitle() {

            return "Inserting Locations" ;

        }


        /**
         * The messages set here replace the parent dialog's defaults and are shown while the
         * insert runs.
         */
        @Override
        public void initContent() {

           super.initContent() ;
           search_string = "Inserting Locations...";
           cancel_string = "Ending Insert Locations...";
           status_bar.setString("Inserting Locations...");

        }


        /**
         * The search values are empty because the work is driven by this pane's fields, not by
         * search text.
         */
        public void startSearch() {

            super.startSearch("", "", "", "", "") ;
        }


        /**
         * The finally block closes the dialog while its parent frame is still visible, even if
         * searchImpl ends with a throwable its own catch does not take.
         */
        @Override
        public void search() {

            try {

                searchImpl() ;

            } finally {

                if (getParentFrame() != null && getParentFrame().getActualContainer().isVisible()) {
                    closeWindow(false);
                }

            }

        }

        /**
         * Fills the arguments of LOC.DB.GET.NEW.LOCS and runs it while the listener relays
         * progress. createLocations reads the results from subrNew afterwards.
         */
        private void searchImpl() {

            setStatusLabel(select_string);

            try
            {

                // The subroutine takes 11 arguments. Arguments 7 and 8 are not set here, and
                // argument 7 is read afterwards as the error text.
                subrNew = new EclipseSubroutine("LOC.DB.GET.NEW.LOCS", 11);
                // Attaching the listener is what lets the subroutine report progress and receive
                // CANCEL while the call runs.
                SubroutineListener listener = new SubroutineListener();
                subrNew.setUvSubroutineListener(listener);
                subrNew.setParentPane(LocationDetailInsertNew.this);

                subrNew.setArg(0,  branch);
                subrNew.setArg(1, begSections);
                subrNew.setArg(2, endSections);
                subrNew.setArg(3, increments);
                subrNew.setArg(4, locDetMaint.selLns);
                subrNew.setArg(5, locDetMaint.lData);
                subrNew.setArg(6, locDetMaint.dispLocs);
                subrNew.setArg(9, locDetMaint.limitInfo);
                // The attribute data is built at call time, so any 0 in dispAttbs from position 7
                // on is blanked just before sending, except at position 24.
                subrNew.setArg(10, getUpdData());

                subrNew.call();

                closeWindow(false);

            } catch (Exception ex)
            {
                String msg = "Could not call LOC.DB.GET.NEW.LOCS subroutine";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, LocationDetailInsertNew.this.CLASS_NAME, ex);
                LOGGER.error(msg, ex, addlInfo);
            } finally {
            	// Cleared whether the call succeeded or threw, so the dialog no longer counts as
            	// searching.
            	performingSearch = false ;
            }


        }


        /**
         * Copies dispAttbs positions 7 through its last filled position into value positions of
         * attribute 1. A value of exactly 0 becomes empty, both in the copy and in dispAttbs
         * itself, except at position 24.
         */
        private EDynArray getUpdData ( ) {

            EDynArray data = new EDynArray();

            // Build update data array
            int dispCT = Tools.dcount(dispAttbs, '\u00fe');
            // For example, if height (19) holds 0 and rank (33) is the last filled position, the
            // loop runs 7 to 33 and sends height as empty. Positions 1 to 6 are never sent.
            for (int dispCTX = 7; dispCTX <= dispCT; dispCTX++) {
                if (dispCTX != 24) {
                    if (dispAttbs.toString(dispCTX).equals("0")) {
                        dispAttbs.set(dispCTX, "");
                    }
                }
                data.set(1, dispCTX, dispAttbs.get(dispCTX));
            }

            return data ;

        }


        /**
         * Receives each progress message from the running subroutine and answers with CANCEL or
         * GO_ON, which controls whether the subroutine continues.
         */
        private class SubroutineListener implements UvSubroutineListener {

            @Override
            public String onMessage(String message) {

                // The first message makes the dialog buttons visible and focuses the dialog, so
                // cancelling is possible only after the subroutine starts talking.
                if (firstPass)
                {
                    firstPass = false;
                    setButtonVisibility(true);
                    requestFocus();
                }

                setStatusLabel(message);

                // Either a close request or the parent dialog's stop flag ends the run. The status
                // text changes and CANCEL is returned to the subroutine.
                if (cancelSrch || stop_search)
                {
                    setStatusLabel("Ending Insert Locations...");
                    return "CANCEL";
                } else
                {
                    return "GO_ON";
                }

            }

        }

        /**
         * A close request only sets cancelSrch and returns false. The dialog stays open until the
         * subroutine receives CANCEL on its next message and search closes it.
         */
        @Override
        public boolean windowCloseAllowed() {

            cancelSrch = true;
            return false;

        }

    }






    /**
     * CLASS_NAME and LOGGER are used in the error reports written when any of the three subroutine
     * calls fails.
     */
    private static final String CLASS_NAME = LocationDetailInsertNew.class.getName() ;
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME) ;

}
