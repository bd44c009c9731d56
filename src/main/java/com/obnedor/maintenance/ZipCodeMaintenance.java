/*
 * Maintains one zip code record at a time in a Swing window: a header with the zip ID field, and
 * tabs for general defaults, city jurisdiction overrides and valid route types. frameOpened loads
 * authority and control settings through a host subroutine, then loads the given record, starts a
 * new one, or waits for an ID. On-screen values are copied into the shared Zip object by getData,
 * checked and written by verifySave and saveData, and read back into the fields by display. The
 * fields created in initContent and the lookup arrays filled in frameOpened are shared by almost
 * every other method, so both must have run first. When international addresses are enabled, the
 * record ID carries a "~country" suffix for non-US countries, and a country change can move the
 * record to a new ID.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Zip;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Listens to its own input fields, menus, New button and route table, and verifies cell
 * editability for the route table.
 */
public class ZipCodeMaintenance extends ContentPane implements InputChangeListener, ActionListener, EditabilityVerifier, TableInputChangeListener {
    //--- Default constructor
    /**
     * Constructor.
     */
    public ZipCodeMaintenance() {
        // With an empty ID, frameOpened skips loading and either starts a new record or puts focus
        // in the zip field.
        this("");
    }

    public ZipCodeMaintenance(boolean createNewWhenStart) {
        // With createNew set and no ID, frameOpened calls createNewZip as soon as the window
        // opens.
        this("");
        this.createNew = createNewWhenStart;
    }

    public ZipCodeMaintenance(String zip_id) {
        this(zip_id, "", "", "");
    }

    public ZipCodeMaintenance(String zip_id, boolean newFromZipId) {
        // createNewFromID makes frameOpened skip loading even though an ID is given, and makes
        // createNewZip use that ID without prompting for one.
        this(zip_id, "", "", "");
        this.createNewFromID = newFromZipId;
        this.createNew = true;
    }

    /**
     * The state, jurisdiction and city defaults are applied over the loaded record in loadData
     * when non-empty; they must not be null, because loadData calls equals on them.
     */
    public ZipCodeMaintenance(String zip_id, String state, String dflt_jur, String city) {
        this.zip_id = zip_id;
        this.dflt_state = state;
        this.dflt_tax_jur = dflt_jur;
        this.dflt_city = city;
    }

    //--- External menus
    /**
     * This method indicates this window has external menus.
     */
    public boolean hasExternalMenus() {
        return true;
    }

	/**
	 * The command strings of these items are matched verbatim in actionPerformed. setDeleteOption
	 * enables the File item at position 3, so inserting or reordering entries here changes which
	 * item it toggles.
	 */
	public Component[] getExternalMenus() {
	    menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("New", 'N', KeyEvent.VK_N, true, false);
		menus[0].addSeparator();
		menus[0].addItem("Save", 'S', 0, true, true);
		menus[0].addItem("Delete", 'D', 0, true, true);
		menus[0].addItem("Next Item", 'I', KeyEvent.VK_PERIOD, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
        menus[1] = new EMenu("Options", 'P', this, this);
        menus[1].addItem("Branch Tax Jurisdiction Override", 'B', 0, false, true);		
        menus[1].addItem("Ship Vias by Branch", 'S', 0, false, true);		
	    return menus;
	} 
	
    //--- Clear
    /**
     * Clears the window.
     */
    public void clear() {
        // Drops the current record and returns the window to ID-entry mode, with the zip field
        // required and focused.
        clearAllFields();
        zip_field.requestFocus();
        zip_field.setNullsAllowed(false);
        zip = null;
        setIDOnly(true);
    }

    /**
     * Moves on only if windowCloseAllowed agrees, which may prompt to save; it returns false when
     * the user cancels or validation fails, and the current record then stays loaded.
     */
    protected boolean nextItem() {
        if (windowCloseAllowed()) {
            clear();
            zip_field.setValue("");
            zip_field.requestFocus();
            zip_field.setNullsAllowed(false);
            zip_field.setEnabled(true);
            zip_field.resetIDFieldState();
            zip_field.requestFocus();
            return true;
        }
        return false;
    }

    //--- Initialize content
    /**
     * Initializes the window contents.
     */
    public void initContent() {
        // Builds the header, the three tabs and the status bar, and creates every field that the
        // load, display and save methods use.
        JPanel ini_entry = new JPanel(new FlowLayout(FlowLayout.LEFT));
        Box header = Box.createVerticalBox();
        tabbedPane = new JTabbedPane();
        InputPanel inputs = new InputPanel();
        BorderLayout mbox = new BorderLayout();
        mbox.setVgap(2);
        mbox.setHgap(25);
        JPanel main = new JPanel(mbox);
        JLabel zip_label = new JLabel("Zip Code");
        // A change to this field fires inputValueChanged, which calls loadData for the chosen ID.
        zip_field = new InputField("zip_field", new Validation("S:VERF.ZIP", "MCU"), 10, true);
        zip_field.setPreferredWidth(10);
        zip_field.setAsInitialIDField(true);
        zip_field.setVerifyOnDuplicates(true);
        new_bt = new EButton("", "New");
        new_bt.addActionListener(this);
        //Add it to the section
        ini_entry.add(zip_label);
        ini_entry.add(zip_field);
        ini_entry.add(new_bt);
        header.add(ini_entry);
        header.add(Box.createGlue());
        header.add(new JSeparator(SwingConstants.HORIZONTAL));
        country_field = new InputField("country_field",
                new ControlValidation("VALID.COUNTRIES"),
                15, true);
        // Starts with an empty control validation; setStateValidation replaces it whenever the
        // country changes.
        state_field = new InputField("state_field",
                new ControlValidation(""),
                ZipCodeValidator.getStateLength(), true);
        dflt_jur = new InputField("dflt_jur",
                new Validation("TAX.CODES", "MCU"), 20, true);
        dflt_geo = new InputField("dflt_geo",
                new Validation("S:VERF.GEOCODE", "MCU"), 20, true);
        dflt_via = new InputField("dflt_via",
                new Validation("SHIP.VIAS", ""), 20, true);
        dflt_time = new InputField("dflt_time",
                new TimeValidation(),
                20, true);
        remit_ovrd = new InputField("remit_ovrd",
                new Validation("BR.REMIT.TO", ""), 25, true);
        dflt_service_center = new InputField("dfltServCtr",
                new ControlValidation("VALID.SERVICE.CENTERS"),
                15, true);
        //Set listeners
        zip_field.addInputChangeListener(this);
        country_field.addInputChangeListener(this);
        state_field.addInputChangeListener(this);
        dflt_jur.addInputChangeListener(this);
        dflt_geo.addInputChangeListener(this);
        dflt_via.addInputChangeListener(this);
        dflt_time.addInputChangeListener(this);
        remit_ovrd.addInputChangeListener(this);
        dflt_service_center.addInputChangeListener(this);
        //Labels
        JLabel clabel = new JLabel("Country", JLabel.TRAILING);
        JLabel slabel = new JLabel("State", JLabel.TRAILING);
        JLabel jlabel = new JLabel("Default Tax Jurisdiction", JLabel.TRAILING);
        JLabel glabel = new JLabel("Default Geocode", JLabel.TRAILING);
        JLabel vlabel = new JLabel("Default Ship Via", JLabel.TRAILING);
        JLabel tlabel = new JLabel("Default Delivery Time", JLabel.TRAILING);
        JLabel olabel = new JLabel("Remit-To Override", JLabel.TRAILING);
        JLabel sclabel = new JLabel("Default Service Center", JLabel.TRAILING);
        //Add components to section
        inputs.add(clabel, country_field);
        inputs.add(slabel, state_field);
        inputs.add(jlabel, dflt_jur);
        inputs.add(glabel, dflt_geo);
        inputs.add(vlabel, dflt_via);
        inputs.add(tlabel, dflt_time);
        inputs.add(olabel, remit_ovrd);
        inputs.add(sclabel, dflt_service_center);
        main.add(header, BorderLayout.NORTH);
        tabbedPane.addTab("General", inputs);
        tabbedPane.addTab("Jurisdiction Overrides", createTable());

        tabbedPane.addTab("Valid Route Types", createRouteTab());


        setLayout(new BorderLayout());
        add(main, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        //Register ID-only and view-only components
        addIDOnlyComponent(table);
        // Together with the jurisdiction table registered just above, these fields are listed for
        // ID-only and view-only switching by ContentPane; the route table is in neither list.
        addIDOnlyComponent(country_field);
        addIDOnlyComponent(state_field);
        addIDOnlyComponent(dflt_jur);
        addIDOnlyComponent(dflt_geo);
        addIDOnlyComponent(dflt_via);
        addIDOnlyComponent(dflt_time);
        addIDOnlyComponent(remit_ovrd);
        addIDOnlyComponent(dflt_service_center);
        addViewOnlyComponent(new_bt);
        addViewOnlyComponent(table);
        addViewOnlyComponent(country_field);
        addViewOnlyComponent(state_field);
        addViewOnlyComponent(dflt_jur);
        addViewOnlyComponent(dflt_geo);
        addViewOnlyComponent(dflt_via);
        addViewOnlyComponent(dflt_time);
        addViewOnlyComponent(remit_ovrd);
        addViewOnlyComponent(dflt_service_center);
    }

    /**
     * Column 0 holds the city and column 1 the override jurisdiction. display fills the rows from
     * the parallel CITY and ALT_TAX_JUR values, and getData reads them back by these column
     * indexes.
     */
    protected JPanel createTable() {
        JPanel p = new JPanel(new BorderLayout());
        EclipseTableColumn col[] = new EclipseTableColumn[2];
        col[0] = TableColumnFactory.createInputTableColumn("City", new Validation(), 35, true, false, true);
        col[1] = TableColumnFactory.createInputTableColumn("Jurisdiction Override", new Validation("TAX.CODES", ""), 10, true, false, true);
        p.setLayout(new BorderLayout());
        table = new EclipseTable(col, true, false);
        table.setEnterToTabMap();
        table.setVisibleRowCount(5);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setHelpID("jurisdictionTable");
        p.add(table.getScrollContainer(), BorderLayout.CENTER);
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        return p;
    }

    /**
     * Allowed route types come from attribute 1 of the VALID.SVIA.ROUTE.TYPES control record.
     * Column order is route type, ship via, then sequence; verifyEditability and the table change
     * listener depend on indexes 1 and 2. The sequence column and its change listener exist only
     * when isADSEnabled is true.
     */
    protected JPanel createRouteTab() {
        EDynArray routeControl = Tools.readControlRecord("VALID.SVIA.ROUTE.TYPES");
        EDynArray valList = routeControl.get(1);
        DataValidation RouteValidation = new DataValidation(valList);

        JPanel p = new JPanel(new BorderLayout());
        EclipseTableColumn col[] = new EclipseTableColumn[isADSEnabled ? 3 : 2];
        col[0] = TableColumnFactory.createInputTableColumn("Ship Via Route Type", RouteValidation, 35, true, false, true);
        col[1] = TableColumnFactory.createInputTableColumn("Default Ship Via", new Validation("S:VERF.BR.SHIPVIA", "MCU"), 30, true, false, true);
        if (isADSEnabled) {
            col[2] = TableColumnFactory.createInputTableColumn("Sequence", new Validation(), 3, true, false, true, 10, 10, 10);
        }
        p.setLayout(new BorderLayout());
        tableRoute = new EclipseTable(col, true, false);
        tableRoute.setEnterToTabMap();
        tableRoute.setVisibleRowCount(5);
        tableRoute.setEditabilityVerifier(this);
        tableRoute.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        if (isADSEnabled) { tableRoute.addTableInputChangeListener(this);}
        tableRoute.setHelpID("routeTable");
        p.add(tableRoute.getScrollContainer(), BorderLayout.CENTER);
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        return p;
    }


    //--- Initialize status bar
    /**
     * Initializes the window status bar.
     */
    protected EclipseStatusBar createStatusBar() {
        //Add status bar
        status_bar = new EclipseStatusBar();
        // The text reflects the flags at the moment this runs. The new-item check runs last and
        // sets the text either way, so it ends as "New Item" when new_item_flag is set and empty
        // otherwise.
        status_label = new JLabel("", JLabel.CENTER);
        JPanel fill_it = new JPanel();
        if (view_only_flag) {
            status_label.setForeground(Color.red);
            status_label.setText("View Only");
        } else {
            status_label.setText("");
        }
        if (new_item_flag) {
            status_label.setForeground(Color.red);
            status_label.setText("New Item");
        } else {
            status_label.setText("");
        }
        status_bar.add(status_label, 4, .2);
        status_bar.add(fill_it, 10, .8);
        return status_bar;

    }

    //Load initial info		
    public void frameOpened(EclipseFrameEvent evt) {
        // Each array is reset first, so if the subroutine fails and only a log entry is written,
        // later lookups search empty arrays.
        use_stax = false;
        countries = new EDynArray("");
        zip_req_country = new EDynArray("");
        states = new EDynArray("");
        zip_auths = new EDynArray("");
        ctrl_settings = new EDynArray("");
        try {
            // Two arguments come back: argument 0 holds the user's authority values and argument 1
            // holds the control settings.
            EclipseSubroutine sbr = new EclipseSubroutine("ZIP.MAINT.INIT", 2);
            sbr.call();
            zip_auths.setValue(sbr.getArg(0));
            ctrl_settings.setValue(sbr.getArg(1));
            // Attribute 1 of the settings is the STAX flag; attributes 2 to 4 hold the country
            // list, the countries that require a state, and the state list.
            use_stax = Tools.uniBoolean(ctrl_settings.get(1));
            countries.setValue(ctrl_settings.get(2).raise(1));
            zip_req_country.setValue(ctrl_settings.get(3).raise(1));
            states.setValue(ctrl_settings.get(4).raise(1));
        } catch (Exception ex) {
            LOGGER.error("Unable to load initial settings", ex);
        }
        //determine if using Avatax
        use_atax = false;
        // Attribute 1 of AVALARA.OPTIONS is compared as an integer with the host date. For
        // example, 100 against today's 120 turns Avatax on, while an empty value leaves it off.
        String aDate = Tools.readControlRecord("AVALARA.OPTIONS").get(1).toString();
        if (!aDate.equals("")) {
            int avaDate = Integer.parseInt(aDate);
            int todayDate = Integer.parseInt(ToolsDateTime.getHostDate());
            if (avaDate <= todayDate) {
                use_atax = true; //we are live on Avatax
            }

        }
        //Get authorization settings
        boolean entry_ok = Tools.uniBoolean(zip_auths.get(1));
        String secLevel = zip_auths.get(2).toString();

        // A missing security level counts as level 1, which opens the window view-only.
        if (secLevel.equals("")) {
            secLevel = "1";
        }
        // Attribute 1 of the authority values grants entry at all, attribute 2 is the level, and
        // attribute 3 grants delete.
        if (!entry_ok) {
            EclipseOptionPane.showErrorMessage("zip_auth", this, "You do not have the proper authority!");
            closeWindow();
        } else if (secLevel.equals("1")) {
            this.setViewOnly(true); //view only user
        }
        // delete_allowed feeds the record's own delete flag in loadData, the Delete menu state in
        // display, and the checks in deleteItem and actionPerformed.
        boolean delete_ok = Tools.uniBoolean(zip_auths.get(3));
        if (!delete_ok) {
            delete_allowed = false; //they cannot delete
        } else {
            delete_allowed = true; //they can delete
        }
        setIDOnly(true);
        // An ID passed to the constructor is loaded unless the window was opened to create a
        // record from that ID.
        if (zip_id != null && !zip_id.equals("") && !createNewFromID) {
            //See if there is a zip code
            setIDOnly(false);
            zip_field.setValue(zip_id);
            zip_field.setDisplayString(zip_id);
            loadData();
            country_field.requestFocus();
        } else {
            if (createNew) {
                createNewZip();
            } else {
                zip_field.requestFocus();
            }
        }
    }

    protected void loadData() {
        // The field's ID may be "zip~country"; only the part before "~" is shown. For example,
        // "12345~CA" displays as "12345".
        zip_field.setDisplayString(Tools.field(zip_field.getID(), "~", 1));
        zip = new Zip(zip_field.getID());
        // Change tracking is started before the constructor defaults are applied, so those
        // defaults are set after that call, just as user edits are.
        zip.startChanges();
        if (!dflt_state.equals("")) {
            zip.setField(Zip.STATE, dflt_state);
        }
        if (!dflt_tax_jur.equals("")) {
            zip.setField(Zip.TAX_JUR, dflt_tax_jur);
        }
        if (!dflt_city.equals("")) {
            zip.setField(Zip.CITY, dflt_city);
        }
        //If they do not have delete privileges
        zip.setDeleteAllowed(delete_allowed);
        setIDOnly(false);
        // original_country is later compared in saveData to detect a country change. It comes from
        // the ID suffix ("12345~CA" gives "CA"), otherwise "US" when international addresses are
        // on, otherwise the record's stored country.
        var country = Tools.field(zip_field.getID(), "~", 2);
        if (!country.trim().isBlank()) {
            original_country = country.trim();
        } else if (ZipCodeValidator.isInternationalAddressEnabled()) {
            original_country = "US";
        } else {
            original_country = zip.getField(Zip.COUNTRY);
        }
        display();
        // Runs after display because it reads the country display string that display has just
        // set.
        setStateValidation();
        //Get own editability options
        if (zip.isViewOnly()) {
            setViewOnly(true);
        }
    }

    protected void display() {
        clearFields();
        // countries holds display names in attribute 1 and matching codes in attribute 2. A code
        // found in attribute 2 fills both ID and display string; an unknown code is shown as the
        // raw value.
        int cnt_pos = Tools.locate(zip.getField(Zip.COUNTRY), countries, 2, 1);
        if (cnt_pos >= 0) {
            country_field.setID(countries.get(2, cnt_pos).toString());
            country_field.setDisplayString(countries.get(1, cnt_pos).toString());
        } else {
            country_field.setValue(zip.getField(Zip.COUNTRY));
        }
        state_field.setValue(zip.getField(Zip.STATE));
        dflt_jur.setValue(zip.getField(Zip.TAX_JUR));
        dflt_geo.setValue(zip.getField(Zip.DFLT_GEOCODE));
        dflt_via.setValue(zip.getField(Zip.SHIP_VIA));
        dflt_time.setValue(zip.getField(Zip.SHIP_TIME));
        // The stored time stays as the field ID, and only the display string is converted to
        // readable form.
        String time = ToolsDateTime.convertEclipseTime(zip.getField(Zip.SHIP_TIME));
        dflt_time.setDisplayString(time);
        remit_ovrd.setValue(zip.getField(Zip.REMIT_TO_OVRD));
        dflt_service_center.setValue(zip.getField(Zip.SERVICE_CENTER));
        // CITY and ALT_TAX_JUR are parallel multivalues split on the value mark. The row count
        // comes from the cities, so alternate jurisdictions beyond the last city are not shown.
        // For example, two cities give two rows.
        EDynArray cities = new EDynArray(zip.getField(Zip.CITY));
        EDynArray alt_jur = new EDynArray(zip.getField(Zip.ALT_TAX_JUR));
        int row_count = Tools.dcount(cities, '\u00fd');
        EDynArray tableData = new EDynArray();
        for (int i = 1; i <= row_count; i++) {
            tableData.set(i, 1, cities.get(1, i).toString());
            tableData.set(i, 2, alt_jur.get(1, i).toString());
        }
        table.setData(tableData);
        displayRouteTab();
        setDeleteOption(delete_allowed);
    }

    /**
     * Route type, ship via and sequence are parallel multivalues, and the count comes from the
     * route types. Sequences are shown only when the sequence column exists.
     */
    private void displayRouteTab() {
        EDynArray routeType = new EDynArray(zip.getField(Zip.ROUTE_TYPE));
        EDynArray routeSVia = new EDynArray(zip.getField(Zip.ROUTE_TYPE_SVIA));
        EDynArray routeSeq = new EDynArray(zip.getField(Zip.ROUTE_TYPE_SEQ));
        int route_count = Tools.dcount(routeType, '\u00fd');
        EDynArray routeData = new EDynArray();
        for (int i = 1; i <= route_count; i++) {
            routeData.set(i, 1, routeType.get(1, i).toString());
            routeData.set(i, 2, routeSVia.get(1, i).toString());
            if (isADSEnabled) {
                routeData.set(i, 3, routeSeq.get(1, i).toString());
            }
        }
        tableRoute.setData(routeData);
    }

    //--- Create new
    /**
     * Creates a new zip code.
     * Sets requested focus and enables/disables fields as needed.
     */
    protected void createNewZip() {
        // Works only if the current record may be left, which can prompt to save. ret starts as
        // zip_id, so with createNewFromID the constructor's ID is used without a prompt.
        if (windowCloseAllowed()) {
            clearFields();
            EDynArray ret = new EDynArray(zip_id);
            InputField field = new InputField("field", new Validation("", "MCU"), 10, false);
            InputField country_zip = new InputField("country_field", new ControlValidation("VALID.COUNTRIES"), 15, true);
            field.setPreferredWidth(10);
            if (!createNewFromID) {
                ret = EclipseOptionPane.showInputDialog("new_code", this, "Enter new zip code ID", field);
            }
            //Check return value ID and make sure zip not already on file!
            if (!ret.toString(1, 1, 1).equals("")) {
                // With international addresses on, a second prompt asks for the country by display
                // name. A non-US code replaces any suffix, so "12345" with code "CA" becomes
                // "12345~CA". US, or a name not found, leaves the ID unchanged.
                String id = ret.toString(1, 1, 1);
                String countryCode = null;
                String dispCountry = "";
                if (ZipCodeValidator.isInternationalAddressEnabled()) {
                    EDynArray retZip = EclipseOptionPane.showInputDialog("zip_country", this, "Enter Country of the Zip", country_zip);
                    if (!retZip.toString(1, 1, 1).equals("")) {
                        dispCountry = retZip.toString(1, 1, 1);
                        int pos = countries.locate(dispCountry, 1, 1);
                        if (pos > 0) {
                            countryCode = countries.get(2, pos).toString();
                            if (!countryCode.equals("US")) {
                                id = Tools.field(id, "~", 1) + "~" + countryCode;
                            }
                        }
                    }
                }

                // A record that already exists on the ZIP file is refused, and the window stays in
                // its previous state apart from moving focus.
                if (Tools.readRecord("ZIP", id) != null) {
                    EclipseOptionPane.showErrorMessage("zip_dup", this, "Zip code already exists.");
                } else {
                    // When no country code was resolved, the new record defaults to "US" in the
                    // branch below.
                    zip = new Zip(id, new EDynArray(), true);
                    if (ZipCodeValidator.isInternationalAddressEnabled() && countryCode != null) {
                        zip.setField(Zip.COUNTRY, countryCode);
                        zip_field.setValue(id, Tools.field(id, "~", 1));
                        country_field.setValue(countryCode, dispCountry);
                    } else {
                        zip.setField(Zip.COUNTRY, "US");
                        zip_field.setValue(id);
                    }
                    setStateValidation();
                    // The ID field is locked while the new record is edited, so the ID cannot
                    // change before the first save.
                    zip_field.setEnabled(false);
                    status_label.setText("New Item");
                    status_label.setForeground(Color.red);
                    // new_item_flag stops saveData from treating the first save as a country move.
                    new_item_flag = true;
                    setIDOnly(false);
                    zip.startChanges();
                }
                country_field.requestFocus();
            } else {
                // An empty answer returns the window to ID entry with no record started.
                clearFields();
                zip_field.setValue("");
                zip_field.resetIDFieldState();
                new_item_flag = false;
                setIDOnly(true);
            }
        }
    }

    //---Delete item
    protected void deleteItem() {
        // update with its third argument true is the same call saveData makes on the record under
        // a superseded ID.
        if (delete_allowed) {
            zip.update(this, false, true);
            clearFields();
            setIDOnly(true);
            zip_field.setValue("");
            zip_field.requestFocus();
            zip_field.resetIDFieldState();
        } else {
            zip.startChanges();
        }
    }

    //--- Save data
    /**
     * saveData must process the changes in the current zip code and write
     the zip code to the file.
     */
    protected boolean saveData() {
        //Verify all of the Data
        boolean closeWindowOK = true;
        // Validation and writing are skipped in ID-only or view-only mode or when nothing changed;
        // the method then returns true without writing. Each failing check shows one message,
        // selects the tab holding the bad data (0 General, 1 Jurisdiction Overrides, 2 Valid Route
        // Types) and stops the later checks.
        boolean validateData = true;
        if (isIDOnly() || isViewOnly() || !zip.isChanged()) {
            validateData = false;
        }
        //make sure at least 1 city
        if (validateData) {
            // At least one city must remain after getData drops rows with a blank city.
            EDynArray cities = new EDynArray(zip.getField(Zip.CITY));
            int city_count = Tools.dcount(cities, '\u00fd');
            if (city_count < 1) {
                EclipseOptionPane.showErrorMessage("city_req", this, "City required.");
                tabbedPane.setSelectedIndex(1);
                closeWindowOK = false;
                validateData = false;
            }
        }
        //make sure they have a state if there is no country or the country requires one
        int ctry_pos = -1;
        if (validateData && zip_req_country != null) {
            // A position above zero means the record's country is one that requires a state.
            ctry_pos = Tools.locate(zip.getField(Zip.COUNTRY), zip_req_country, 1, 0);
        }
        if (validateData) {
            // The checks run in order and only the first failure is reported. A state is needed
            // when there is no country or the country requires one. A jurisdiction is needed when
            // neither STAX nor Avatax is in use, and a geocode when STAX is used without Avatax.
            if (zip.getField(Zip.STATE).equals("") && zip.getField(Zip.COUNTRY).equals("")) {
                EclipseOptionPane.showErrorMessage("state_err", this, "State required.");
                tabbedPane.setSelectedIndex(0);
                closeWindowOK = false;
                validateData = false;
            } else if (zip.getField(Zip.STATE).equals("") && ctry_pos > 0) {
                 EclipseOptionPane.showErrorMessage("state_err", this, "State required.");
                 tabbedPane.setSelectedIndex(0);
                 closeWindowOK = false;
                 validateData = false;
            } else if (zip.getField(Zip.TAX_JUR).equals("") && !use_stax && !use_atax) {
                //make sure they have a default jur if neither STAX nor Avatax is in use
                EclipseOptionPane.showErrorMessage("jur_err", this, "Tax jurisdiction required.");
                tabbedPane.setSelectedIndex(0);
                closeWindowOK = false;
                validateData = false;
            } else if (zip.getField(Zip.DFLT_GEOCODE).equals("") && use_stax && !use_atax) {
                //make sure they have a geocode if using STAX instead of DJUR
                EclipseOptionPane.showErrorMessage("geocode_err", this, "Geocode required.");
                tabbedPane.setSelectedIndex(0);
                closeWindowOK = false;
                validateData = false;
            }
        }
        if (validateData) {
            EDynArray routes = new EDynArray(zip.getField(Zip.ROUTE_TYPE));
            EDynArray shipViaByRoute = new EDynArray(zip.getField(Zip.ROUTE_TYPE_SVIA));

            EDynArray singleRoutes = new EDynArray();

            // Validate all route types has a default ship via
            int routesCt = Tools.dcount(routes.get(1), '\u00fd');
            // Every non-empty route type needs a ship via. A row with a ship via but no route type
            // is also rejected; getDataFromRouteTypes keeps such rows precisely so this check can
            // see them. singleRoutes collects each distinct route type once.
            for (int i = 1; i <= routesCt; i++) {
                String route = routes.get(1, i).toString();
                if (!route.isEmpty()){
                    if (shipViaByRoute.get(1, i).toString().isEmpty()){
                        String message = "All Ship Via Route Types needs to have a Default Ship Via.";
                        EclipseOptionPane.showErrorMessage("inc_data", this, message);
                        tabbedPane.setSelectedIndex(2);
                        closeWindowOK = false;
                        validateData = false;
                        break;
                    }
                    int pos = Tools.locate(route, singleRoutes, 1);
                    if (pos < 0) {
                        singleRoutes.append(route);
                    }
                } else {
                    String message = "The Default Ship Via needs to have a Ship Via Route Type.";
                    EclipseOptionPane.showErrorMessage("inc_route_data", this, message);
                    tabbedPane.setSelectedIndex(2);
                    closeWindowOK = false;
                    validateData = false;
                    break;
                }
            }

            // Look for duplicate ship vias per route type
            if (validateData) {
                // Attribute routePos of shipVias collects the ship vias already seen for that
                // route type. For example, rows (R1,V1),(R2,V1) pass, while (R1,V1),(R1,V1) fail
                // on the second row.
                EDynArray shipVias = new EDynArray();
                for (int i = 1; i <= routesCt; i++) {
                    String route = routes.get(1, i).toString();
                    String shipVia = shipViaByRoute.get(1, i).toString();
                    int routePos = Tools.locate(route, singleRoutes, 1);

                    if (routePos > -1) {
                        int shipPos = Tools.locate(shipVia, shipVias.get(routePos), 1, 1);
                        if (shipPos < 0) {
                            shipVias.append(routePos, shipVia);
                        } else {
                            String message = "Ship Via " + shipVia + " already exists for Route Type ";
                            message += route + " on the Valid Route Types Table. You cannot duplicate entries.";
                            EclipseOptionPane.showErrorMessage("dup_data", this, message);
                            tabbedPane.setSelectedIndex(2);
                            closeWindowOK = false;
                            validateData = false;
                            break;
                        }
                    }
                }
            }
        }

        if (validateData) {
            var cntry = zip.getField(Zip.COUNTRY);
            String oldZipId = zip.getID();
            // A country change on an existing record, with international addresses on, can move
            // the record. Going from US to a blank country keeps the same ID and writes in place.
            if (!original_country.equals(cntry) && !new_item_flag && ZipCodeValidator.isInternationalAddressEnabled()) {
                if (original_country.equals("US") && cntry.equals("")) {
                    zip.update(this, true, false);
                    new_item_flag = false;
                } else {
                    //the country changed, so the record is written under a new zip id
                    String newZipId = Tools.field(zip.getID(), "~", 1) + "~" + zip.getField(Zip.COUNTRY);
                    // US or a blank country uses the bare zip. For example, "12345~CA" changed to
                    // US becomes "12345", and "12345" changed to "MX" becomes "12345~MX".
                    if (cntry.equalsIgnoreCase("US") || cntry.isBlank()) {
                        newZipId = Tools.field(zip.getID(), "~", 1);
                    }
                    // The current values are copied into a fresh record under the new ID and
                    // written before the old record is touched.
                    Zip newZip = new Zip(newZipId, new EDynArray(), true);
                    newZip.startChanges();
                    newZip.setValue(newZipId, zip.getValue(), false, false);
                    newZip.update(this, true, false);
                    // The record under the old ID is updated with the delete-style flag only when
                    // the ID really changed, ignoring case.
                    if (!oldZipId.equalsIgnoreCase(newZipId)) {
                        zip.update(this, true, true);
                    }
                    // From here on the window edits the moved record, and its country becomes the
                    // new baseline for the next save.
                    zip = newZip;
                    original_country = zip.getField(Zip.COUNTRY);
                }
            } else {
                zip.update(this, true, false);
                new_item_flag = false;
            }
            //Update the value
            return_zip_id = zip.getID();
            // getReturnValue and getReturnZipCode expose the result to whoever opened this window.
            ret_val = SAVED;
            // Restarts change tracking, as loadData and createNewZip do after setting up a record.
            zip.startChanges();
        }
        return closeWindowOK;
    }

    /**
     * Copies the field IDs, not their display strings, into the record. verifySave calls this
     * before asking isChanged, so the record always reflects the screen when that question is
     * asked.
     */
    protected void getData() {
        zip.setField(Zip.COUNTRY, country_field.getID());
        zip.setField(Zip.STATE, state_field.getID());
        zip.setField(Zip.TAX_JUR, dflt_jur.getID());
        zip.setField(Zip.DFLT_GEOCODE, dflt_geo.getID());
        zip.setField(Zip.SHIP_VIA, dflt_via.getID());
        zip.setField(Zip.SHIP_TIME, dflt_time.getID());
        zip.setField(Zip.REMIT_TO_OVRD, remit_ovrd.getID());
        zip.setField(Zip.SERVICE_CENTER, dflt_service_center.getID());
        EDynArray cities = new EDynArray();
        EDynArray alt_jur = new EDynArray();
        int add_it = 0;
        int rowCount = table.getRowCount();
        // Table rows are 0-based while multivalue positions are 1-based, and rows with a blank
        // city are skipped and the rest compacted. For example, rows [A,X],[blank,Y],[B,Z] store
        // cities A and B with overrides X and Z.
        for (int i = 0; i < rowCount; i++) {
            String city = table.getIDValueAt(i, 0);
            if (!city.equals("")) {
                add_it++;
                cities.set(1, add_it, table.getIDValueAt(i, 0));
                alt_jur.set(1, add_it, table.getIDValueAt(i, 1));
            }
        }
        zip.setField(Zip.CITY, cities);
        zip.setField(Zip.ALT_TAX_JUR, alt_jur);
        getDataFromRouteTypes();
        cleanEmptyBranches();
    }

    private void getDataFromRouteTypes() {
        EDynArray routeType = new EDynArray();
        EDynArray routeSVia = new EDynArray();
        EDynArray routeSeq = new EDynArray();
        int add_route = 0;
        int route_cnt = 0;
        int rowCount = tableRoute.getRowCount();
        for (route_cnt = 0; route_cnt < rowCount; route_cnt++) {
            String route = tableRoute.getIDValueAt(route_cnt, 0);
            String shipVia = tableRoute.getIDValueAt(route_cnt, 1);
            // A row is kept when either cell is filled, so half-filled rows still reach the checks
            // in saveData.
            if (!route.isEmpty() || !shipVia.isEmpty()) {
                add_route++;
                routeType.set(1, add_route, route);
                routeSVia.set(1, add_route, shipVia);
                if (isADSEnabled) {
                    routeSeq.set(1, add_route, tableRoute.getIDValueAt(route_cnt, 2));
                }
            }
        }
        zip.setField(Zip.ROUTE_TYPE, routeType);
        zip.setField(Zip.ROUTE_TYPE_SVIA, routeSVia);
        if (isADSEnabled) {
            zip.setField(Zip.ROUTE_TYPE_SEQ, routeSeq);
        }
    }

    /*******************************************************
     *  This method is called to verify all the information
     *  has been entered correctly.  The method will return
     *  true if the window may close, false if the user
     *  cancelled or the data did not validate.
     ******************************************************/
    public boolean verifySave(boolean skip_flag) {
        // getData runs even when nothing is saved, so the record always carries the current screen
        // values.
        getData();
        boolean vflag = (view_only || zip.isViewOnly());
        boolean saveRecord = false;
        // skip_flag is true for the Save menu, which saves without asking; the window's own close
        // path passes false and gets the save dialog.
        if (!vflag && zip.isChanged()) {
            if (skip_flag) {
                saveRecord = saveData();
            } else {
                // Closed or Cancel keep the window open (false), No discards the edits and allows
                // closing (true), and Yes allows closing only if saveData validates.
                int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
                switch (ans) {
                    case EclipseOptionPane.CLOSED_OPTION:
                        saveRecord = false;
                        break;
                    case EclipseOptionPane.CANCEL_OPTION:
                        saveRecord = false;
                        break;
                    case EclipseOptionPane.NO_OPTION:
                        saveRecord = true;
                        break;
                    case EclipseOptionPane.YES_OPTION:
                        saveRecord = saveData();
                        break;
                }
            }
        } else {
            //Nothing to save the window is ok to close
            saveRecord = true;
        }
        return saveRecord;

    }

    /**
     * view_only_flag is kept here so createStatusBar and the branch dialogs see it. The label is
     * null until createStatusBar has run.
     */
    public void setViewOnly(boolean view_only) {
        view_only_flag = view_only;
        super.setViewOnly(view_only);
        if (status_label != null) {
            if (view_only) {
                status_label.setText("View Only");
                status_label.setForeground(Color.red);
            } else {
                status_label.setText("");
            }
        }
    }

    //This method will track to see if any of the branches of a zip are empty
    //blank branches will be removed
    public void cleanEmptyBranches() {
        // TAX_JUR_BR, TAX_JUR_BRIDS, SHIP_VIAS and DELIVERY_TIMES are parallel per-branch
        // multivalues, and the count comes from the jurisdictions. These values are edited through
        // the two Options dialogs.
        EDynArray tax_jurs = new EDynArray(zip.getField(Zip.TAX_JUR_BR));
        EDynArray tax_brs = new EDynArray(zip.getField(Zip.TAX_JUR_BRIDS));
        EDynArray ship_vias = new EDynArray(zip.getField(Zip.SHIP_VIAS));
        EDynArray deliv_times = new EDynArray(zip.getField(Zip.DELIVERY_TIMES));
        int br_count = Tools.dcount(tax_jurs, '\u00fd');
        //walk backwards so removals do not shift entries still to be checked
        for (int i = br_count; i >= 1; i--) {
            // An entry is dropped when its branch ID is blank or when its jurisdiction, ship via
            // and delivery time are all blank. For example, with three entries where entry 2 has
            // an ID but no values, entry 3 becomes entry 2 in all four lists.
            boolean vals = (!tax_jurs.get(1, i).toString().equals("") || !ship_vias.get(1, i).toString().equals(""));
            vals = vals || !deliv_times.get(1, i).toString().equals("");
            if (tax_brs.get(1, i).toString().equals("") || !vals) {
                //Remove from all
                tax_jurs.remove(1, i);
                tax_brs.remove(1, i);
                ship_vias.remove(1, i);
                deliv_times.remove(1, i);
            }
        }
        //Set the values back to the zip code
        zip.setField(Zip.TAX_JUR_BR, tax_jurs);
        zip.setField(Zip.TAX_JUR_BRIDS, tax_brs);
        zip.setField(Zip.SHIP_VIAS, ship_vias);
        zip.setField(Zip.DELIVERY_TIMES, deliv_times);
    }

    //Clear all values from the fields
    protected void clearFields() {
        // Clears the General fields, the status text and the jurisdiction table; the zip field and
        // the route table keep their contents.
        country_field.setValue("");
        state_field.setValue("");
        dflt_jur.setValue("");
        dflt_geo.setValue("");
        dflt_via.setValue("");
        dflt_time.setValue("");
        remit_ovrd.setValue("");
        dflt_service_center.setValue("");
        status_label.setText("");
        table.clearTable();
        table.setData(new EDynArray());
    }

    //This method will enable the delete option if able
    //It will disable it if not
    public void setDeleteOption(boolean del_flag) {
        // Enables or disables the File menu item at position 3.
        menus[0].getItem(3).setEnabled(del_flag);
    }

    // ActionListener interface implementation
    public void actionPerformed(ActionEvent e) {
        // Commands arrive both from menu items and from the New button, which shares the "New"
        // command. The result of Save is not used, so a failed validation simply leaves the window
        // as it is.
        String cmd = e.getActionCommand();
        if (cmd.equals("New")) {
            createNewZip();
        } else if (cmd.equals("Save")) {
            verifySave(true);
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Delete")) {
            // Delete needs both the record's own permission and the user's delete authority.
            if (zip.deleteAllowed() && delete_allowed) {
                deleteItem();
            }
        } else if (cmd.equals("Branch Tax Jurisdiction Override")) {
            showZipTaxMaint();
        } else if (cmd.equals("Ship Vias by Branch")) {
            showZipMaintVias();
        } else if (cmd.equals("Next Item")) {
            nextItem();
        }
    }

    /**
     * The dialog receives the current record. The window switches to the dialog's copy only when
     * the dialog returns "save", the same string as SAVED.
     */
    protected void showZipTaxMaint() {
        boolean pass_view_only = (view_only_flag || zip.isViewOnly());
        ZipTaxJurisdictionMaint zp = new ZipTaxJurisdictionMaint(zip, pass_view_only);
        EclipseWindowController.showDialog(this, zp, true);
        if (zp.getReturnValue().equals("save")) {
            //get the updated zip
            zip = zp.getZip();
        }
    }

    //Shows window to edit the ship vias for each branch 
    protected void showZipMaintVias() {
        // Same hand-off as showZipTaxMaint, for the per-branch ship vias and delivery times.
        boolean pass_view_only = (view_only_flag || zip.isViewOnly());
        ZipMaintVias zp = new ZipMaintVias(zip, pass_view_only);
        EclipseWindowController.showDialog(this, zp, true);
        if (zp.getReturnValue().equals("save")) {
            //get the updated zip
            zip = zp.getZip();
        }
    }

    /**
     * This method implements the TableInputChangeListener interface.  It is
     * called after a table input value has been changed in order to validate
     * the field.
     *
     * @param e a TableInputChangeEvent projecting the change
     */
    public void inputValueChanged(TableInputChangeEvent e) {
        // Registered only when the sequence column exists, and only column 2 (Sequence) is
        // handled.
        int col = e.getColumn();
        int row = e.getRow();
        if (col == 2) {
            String oldValue = e.getOldID();
            String value = e.getNewID();
            // An empty sequence is accepted as it is.
            if(value.isEmpty()){
                return;
            }

            try {
                // if conversion succeeds then value is number
                Integer.parseInt(value);
                //add "0" left if needed
                int i = 3 - value.length();
                // Builds 3 minus the length NUL characters and turns them into zeros, left-padding
                // to three digits. For example, "7" becomes "007" and "42" becomes "042".
                String res = new String(new char[i]).replace("\0", "0");
                tableRoute.setValueAtAbsolute(res + value, row, col, false);
            } catch (NumberFormatException nfe) {
                // otherwise it's not a number, error
                EclipseOptionPane.showErrorMessage("NumberError", this, "The value entered needs to be a number.");
                // A non-numeric entry is rejected and the cell is put back to its previous value.
                tableRoute.setValueAtAbsolute(oldValue, row, col, false);
            }
        }
    }

    /**
     * This method implements the InputChangeListener interface.  It is
     * called after an input value has been changed in order to validate
     * the field.
     *
     * @param ev an InputChangeEvent projecting the change
     */
    public void inputValueChanged(InputChangeEvent ev) {
        Object src = ev.getSource();
        // Choosing a zip ID loads that record, replacing whatever is on screen.
        if (src.equals(zip_field)) {
            loadData();
        } else if (src.equals(country_field)) {
            // The field's ID is matched against the display names in attribute 1 of countries, and
            // the code is taken from attribute 2.
            String dispCountry = country_field.getID();
            int pos = countries.locate(dispCountry, 1, 1);
            if (pos > 0) {
                String countryCode = countries.get(2, pos).toString();
                // Builds the ID the record would have under the new country: "12345" plus Canada
                // with code "CA" gives "12345~CA", and US gives "12345".
                String zipId = Tools.field(zip_field.getID(), "~", 1) + "~" + countryCode;
                if (countryCode.equalsIgnoreCase("US")) {
                    zipId = Tools.field(zip_field.getID(), "~", 1);
                }
                // A different ID that already exists on the ZIP file is refused and the previous
                // country is restored; return skips setStateValidation, so the state rules stay as
                // they were.
                if (!zipId.equalsIgnoreCase(zip_field.getID()) && Tools.readRecord("ZIP", zipId) != null) {
                    EclipseOptionPane.showErrorMessage("zip_dup", this, "Zip code already exists for Country: " + dispCountry);
                    country_field.setValue(ev.getOldID(), ev.getOldDisplayString());
                    return;
                } else {
                    country_field.setID(countryCode);
                    country_field.setDisplayString(dispCountry);
                }
            }
            // Reached when the country is accepted or not found in the list; the state rules
            // follow the current display string either way.
            setStateValidation();
        }
    }

    /**
     * Used only by the route table: the Default Ship Via cell (column 1) stays locked until its
     * row has a route type, and all other cells are editable.
     */
    @Override
    public boolean verifyEditability(int row, int col) {
        if (col == 1) {
            if (tableRoute.getIDValueAtAbsolute(row, 0).isEmpty()) {
                return false;
            }
        }
        return true;
    }
    public void setStateValidation() {
        // Only the exact display strings "UNITED STATES" and "CANADA" get the VALID.STATES list. A
        // state not found in attribute 1 of states is then cleared; any other country allows free
        // text.
        if (!country_field.getDisplayString().equals("UNITED STATES") && !country_field.getDisplayString().equals("CANADA")) {
            state_field.setValidation(new Validation());
        } else {
            state_field.setValidation(new ControlValidation("VALID.STATES"));
            int spos = Tools.locate(state_field.getDisplayString(), states, 1, 1);
            if (spos < 0) {
                state_field.setValue("");
                state_field.setDisplayString("");
            }
        }
    }
    // ContentPane implementation
    /**
     * Returns the title of the pane.
     */
    public String getTitle() {
        return "Zip Code Maintenance";
    }

    /**
     * Returns the closure status of the pane.
     */
    public boolean windowCloseAllowed() {
        // In ID-only mode there is no record, so closing is always allowed. Otherwise verifySave
        // prompts and decides.
        boolean closeWindow = false;
        if (isIDOnly()) {
            closeWindow = true;
        } else {
            closeWindow = verifySave(false);
        }
        return closeWindow;
    }

    /**
     * Returns the return value of the pane.
     */
    public String getReturnValue() {
        // Stays CANCEL until saveData writes a record.
        return ret_val;
    }

    /**
     * Returns the zip code id for this maintenance
     */
    public String getReturnZipCode() {
        // Empty until a save; after a country move it holds the new ID.
        return return_zip_id;
    }

    //--- Instance variables
    private boolean view_only_flag = false;
    /**
     * Set only by createNewZip, cleared by a plain save or by abandoning the new-record prompt; it
     * suppresses the country-move logic in saveData.
     */
    private boolean new_item_flag = false;
    /**
     * Set from the ZIP.MAINT.INIT settings; together with use_atax it decides whether saveData
     * requires a jurisdiction or a geocode.
     */
    private boolean use_stax = false;
    private boolean use_atax = false; //the avalara date has passed and so we should use avalara
    /**
     * Mirrors the user's delete authority read in frameOpened.
     */
    private boolean delete_allowed = false;
    private EclipseStatusBar status_bar;
    private EclipseTable table;
    private EclipseTable tableRoute;
    private JTabbedPane tabbedPane;
    /**
     * The record being edited; it is replaced by loadData, createNewZip, a country move in
     * saveData, and the Options dialogs.
     */
    protected Zip zip;
    /**
     * Its ID is the full record ID including any "~country" suffix, while the display string shows
     * only the bare zip.
     */
    private InputField zip_field;
    private InputField country_field;
    private InputField state_field;
    private InputField dflt_jur;
    private InputField dflt_geo;
    private InputField dflt_via;
    private InputField dflt_time;
    private InputField remit_ovrd;
    private InputField dflt_service_center;
    private EButton new_bt;
    /**
     * Index 0 is File and index 1 is Options, filled by getExternalMenus.
     */
    private EMenu menus[] = new EMenu[2];
    /**
     * countries holds display names in attribute 1 and codes in attribute 2; states is searched by
     * name in attribute 1; zip_req_country lists the countries that require a state.
     */
    private EDynArray countries, states, zip_req_country;
    /**
     * Attribute 1 grants entry, attribute 2 is the security level, and attribute 3 grants delete.
     */
    private EDynArray zip_auths;
    private EDynArray ctrl_settings; //settings returned by ZIP.MAINT.INIT
    private String zip_id;
    private String dflt_tax_jur;
    private String dflt_city;
    private String dflt_state;
    private JLabel status_label;
    /**
     * The country the record was loaded or last saved under; saveData compares against it to
     * decide whether the ID must change.
     */
    private String original_country = "";

    /**
     * getReturnValue reports this to the caller; it stays CANCEL unless saveData completes.
     */
    private String ret_val = CANCEL;
    private String return_zip_id = "";

    /**
     * Read only by frameOpened, to start a new record when no existing one is loaded.
     */
    private boolean createNew = false;
    /**
     * Makes frameOpened and createNewZip treat the constructor's ID as the ID of a new record.
     */
    private boolean createNewFromID = false;
    /**
     * Evaluated when the object is constructed, so it is fixed before initContent builds the route
     * table.
     */
    private boolean isADSEnabled = AddOnProducts.isAddOnEnabled(102);
    //Constants
    public final static String SAVED = "save";
    /**
     * SAVED matches the "save" string the branch dialogs are checked against.
     */
    public final static String CANCEL = "cancel";

    private static final Logger LOGGER = Logger.getLogger(ZipCodeMaintenance.class);
}
