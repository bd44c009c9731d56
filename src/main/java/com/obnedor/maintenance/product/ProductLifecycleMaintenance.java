/*
 * Maintains product lifecycle records through a Swing screen with a lifecycle ID, description,
 * lifecycle type with its icon, a range table of day ranges with commission plan, discount basis
 * and formula, and a restrict-overrides tab. The shared record lifecycleData holds the description
 * in attribute 1, the restriction data in attributes 2 and 3, the table rows in attribute 4 and
 * the type in attribute 5. doUpdate exchanges that record with the host subroutine
 * JAVA.PROD.LIFECYCLE.UPD, using the task codes as the request type. Input, table and menu
 * listeners edit the record and set changed. windowCloseAllowed offers a save before any change of
 * lifecycle, New or close. frameOpened creates lifecycleData, so it must run before any handler
 * writes to the record.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EFocusHandler;
import com.obnedor.EFocusTransferState;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.ImageLoader;
import com.obnedor.PromptsManager;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.pricing.GlobalBasisNames;
import com.obnedor.maintenance.pricing.RestrictPriceChanges;
import com.obnedor.table.EclipseRangeTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Serves as its own action, input-change and table-row listener, and as the table's editability
 * verifier, so every edit on the screen comes back through the handlers below.
 */
public class ProductLifecycleMaintenance
    extends ContentPane
    implements EditabilityVerifier, TableRowListener {
    protected EclipseTabbedPane tabs;

    protected EclipseRangeTable table;

    protected InputField lifecycleField;

    protected InputField description;

    /**
     * Read from LIFECYCLE.DEFS, with one attribute per lifecycle type; setLifecycleIcon reads the
     * image name from value 4 of that attribute.
     */
    protected EDynArray typeData;

    /**
     * Holds the first value of each typeData attribute, in the same order, so a position found in
     * this list is also the matching typeData attribute number.
     */
    protected EDynArray typeList;
    
    protected InputField lifecycleType;
    
    protected JLabel lifecycleIconLabel;
    
    protected ImageIcon lifecycleIcon;

    protected EButton newButton;

    protected EMenu[] menus;

    protected String lifecycleID;

    /**
     * Replaced from subroutine argument 2 after every doUpdate call other than GET_DATA.
     */
    protected EDynArray lifecycleIDS;
    
    protected EDynArray lifecycleData;

    /**
     * Set by every description, type, table, row or restriction edit, and cleared only after a
     * load, a successful save or delete, or clearScreen.
     */
    protected boolean changed = false;

    // task defs
    protected int GET_DATA = 1;

    protected int UPD_DATA = 2;

    protected int DEL_DATA = 3;

    /**
     * Sent only from frameOpened, to fetch the list of lifecycle IDs.
     */
    protected int GET_LFC_IDS = 4;

    protected RestrictPriceChanges restrictChanges;

    private static final String CLASS_NAME = ProductLifecycleMaintenance.class.getName();
    
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Builds the header fields, the type panel and the two tabs. createLifecycleTypePanel runs
     * inside this method before lifecycleType is tested, because that call is what creates the
     * field.
     */
    public void initContent() {
        // Overrides selection handling so that the new ID is stored before selectionMade runs,
        // which in turn fires the input change that loads the record.
        lifecycleField = new InputField("lifeCycle", new Validation("S:VERF.LIFECYCLE", null), 10, true) {
           
            protected void doSelectionMadeTask (final String newID, String disp, final boolean doTransfer) {
                
                // A focus transfer is recorded only when none is pending. The check runs under the
                // state's lock so that a concurrent transfer is not overwritten.
                if (doTransfer) {
                    EFocusTransferState state = EFocusHandler.getFocusTransferState(getContentPane());
             		if (state == null) {
             		    EFocusHandler.setFocusTransferState(this, null, false);
             		} else {
             			synchronized (state) {
             				if (!state.getHasState()) {
             					EFocusHandler.setFocusTransferState(this, null, false);
             				}
             			}
             		}
                }

                // An empty display falls back to the ID, so disp "" with newID "SEAS" gives
                // newDisplay "SEAS".
                final String newDisplay;
                if (disp == null || "".equals(disp)) {
                    newDisplay = newID;
                } else {
                    newDisplay = disp;
                }

                // Set the new ID before selectionMade() runs so that anything requesting
                // the ID afterwards sees the new value.
                final String oldId = id;
                final String oldDisplay = internalGetDisplayString();
                setID(newID);
                setDisplayString(newID);

                Runnable r = new Runnable()
                {
                    public void run ()
                    {
                        selectionMade(newID, newDisplay, oldId, oldDisplay, doTransfer);
                        handleETreeHolder ();
                    }
                };
                // On the event thread, with a content pane and no request for same-thread
                // validation, the listener work is queued on the task manager instead of blocking
                // the UI. In every other case it runs inline.
                if (getContentPane() != null && !doValidationOnSameThread &&
                    SwingUtilities.isEventDispatchThread())
                {
                    getContentPane().getTaskManager().submitTask(r);
                }
                else
                {
                    r.run();
                }
            }
            
        };
        lifecycleField.addInputChangeListener(this);

        description = new InputField("desc", null, 25, true);
        description.addInputChangeListener(this);

        newButton = new EButton("new", "New Lifecycle", 'N', this);

        JPanel lifecyclePanel = new JPanel(new BorderLayout(5, 5));
        lifecyclePanel.add(Tools.createLabel("Lifecycle ID", 'L', lifecycleField), BorderLayout.WEST);
        lifecyclePanel.add(lifecycleField, BorderLayout.CENTER);
        lifecyclePanel.add(newButton, BorderLayout.EAST);

        JPanel descPanel = new JPanel(new BorderLayout(7, 7));
        descPanel.add(Tools.createLabel("Description", 'D', description), BorderLayout.WEST);
        descPanel.add(description, BorderLayout.CENTER);

        JPanel topPanel = new JPanel(new BorderLayout(7, 7));
        topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        topPanel.add(lifecyclePanel, BorderLayout.NORTH);
        topPanel.add(descPanel, BorderLayout.CENTER);
        
        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.add(createLifecycleTypePanel(), BorderLayout.CENTER);
        typePanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
        topPanel.add(typePanel, BorderLayout.SOUTH);

        setLayout(new BorderLayout(7, 7));
        add(topPanel, BorderLayout.NORTH);

        tabs = new EclipseTabbedPane(JTabbedPane.BOTTOM);
        tabs.addTab("Lifecyle Data", createTablePanel(), 'L');
        tabs.addTab("Restrict Overrides", createRestrictPanel(), 'R');
        add(tabs, BorderLayout.CENTER);

        // paint/unpaint setup
        addIDOnlyComponent(table);
        addIDOnlyComponent(description);
        // The type field is enabled only when LIFECYCLE.DEFS had entries. Otherwise it stays out
        // of the ID-only group so that unlocking the screen cannot enable it.
        if (lifecycleType.isEnabled()) {
            addIDOnlyComponent(lifecycleType);    	
        }        
        // Locks the screen to ID entry until a lifecycle is loaded or created.
        setIDOnly(true);
    }
    
    protected TabPanel createTablePanel() {
        // This tab never blocks leaving it or closing the window. The pane's own
        // windowCloseAllowed does the unsaved-change prompt.
        TabPanel tab_panel = new TabPanel(this) {
            public boolean isLeavingTabAllowed() {
                return true;
            }

            public boolean windowCloseAllowed() {
                return true;
            }
        };

        tab_panel.setLayout(new BorderLayout());

        createTable();
        tab_panel.setLayout(new BorderLayout());
        tab_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
        return tab_panel;
    }

    /**
     * Adds three input columns to a range table that also shows Days From and Days To.
     * getTableData and verifyEditability index commission plan, basis and formula as columns 2, 3
     * and 4.
     */
    public void createTable() {
        DataValidation basis_validation = getBasisValidation();
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] =
            TableColumnFactory.createInputTableColumn("Commission Plan", new Validation("MISC.DATA,0,,COMM~", ""), -1,
                true, false, true, 20);
        cols[1] =
            TableColumnFactory.createInputTableColumn("Sell Price Discount Basis", basis_validation, -1, true, false,
                true, 20);
        cols[2] =
            TableColumnFactory.createInputTableColumn("Sell Price Discount Formula", new Validation("", "MCU"), -1,
                true, false, true, 20);

        table = new EclipseRangeTable(this, cols, 0, EclipseRangeTable.RangeOptions.LESS_THAN_MAX);
        table.setMinimumColumnTitle("Days From");
        table.setMaximumColumnTitle("Days To");
        table.addTableInputChangeListener(this);
        table.addTableRowListener(this);
        table.setEditabilityVerifier(this);
        table.setHelpID("lifecycleTable");
    }

    protected JPanel createRestrictPanel() {
        // Action events from the restriction tab reach actionPerformed. Its data is pulled into
        // lifecycleData only by updatePriceRestrictionData.
        restrictChanges = new RestrictPriceChanges(this);
        restrictChanges.addActionListener(this);

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(restrictChanges, BorderLayout.CENTER);
        return panel;
    }
    
    /**
     * If LIFECYCLE.DEFS has three attributes, typeList gets their three first values and serves as
     * both the ID list and the display list of the validation. With no attributes the field is
     * disabled.
     */
    protected JPanel createLifecycleTypePanel(){
    	//typeData is used in setLifecycleIcon
    	typeData = Tools.readControlRecord("LIFECYCLE.DEFS");
    	typeList = new EDynArray();
    	lifecycleType = new InputField("lifecycle_type", null, 50, true);
    	lifecycleIconLabel = new JLabel();
    	lifecycleIcon = new ImageIcon();
    	lifecycleType.addInputChangeListener(this);
    	if(typeData.dcount()>0){
    		for(int attb=1; attb<=typeData.dcount(); attb++){
    			typeList.append(1, typeData.toString(attb,1));
    		} 			
    		lifecycleType.setValidation(new DataValidation(typeList, typeList));
    	} else {
    		lifecycleType.setEnabled(false);
    	}
    	InputPanel ip = new InputPanel();
    	JPanel typePanel = new JPanel(new GridBagLayout());
        typePanel.setBorder(BorderFactory.createTitledBorder("Lifecycle Type"));
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = .6;
        ip.add("Lifecycle Type", lifecycleType);
        typePanel.add(ip, gc);
        gc.weightx = .4;
        gc.gridx ++;
        ip = new InputPanel();
        ip.add("Order Entry Icon:", lifecycleIconLabel);
        typePanel.add(ip, gc);
        return typePanel;
    }
    
    /**
     * Any missing case shows a blank icon: an unknown or empty ID (as clearScreen passes), an
     * empty image name, or a failed image load. For example, an ID at position 2 of typeList takes
     * value 4 of typeData attribute 2 and loads it as "PLC:" followed by that name.
     */
    private void setLifecycleIcon(String lifecycleTypeID){
    	int loc = typeList.locate(lifecycleTypeID,1,1);
    	if(loc > 0){
    		String imageName = typeData.toString(loc,4,1);
    		if(!(imageName.isEmpty())){
    			try{
    				lifecycleIcon.setImage(ImageLoader.getImageIcon("PLC:"+imageName).getImage());
    				lifecycleIconLabel.setIcon(lifecycleIcon);
   				} catch(Exception ex){
   					lifecycleIconLabel.setIcon(new ImageIcon());
   				}
    		} else {
    			lifecycleIconLabel.setIcon(new ImageIcon());
    		}
    	} else {
    		lifecycleIconLabel.setIcon(new ImageIcon());
    	}
    }

    // EditabilityVerifier support
    public boolean verifyEditability(int row, int col) {
        if ((col == 4) && table.getIDValueAt(row, 3).equals(""))
            return false;
        return true;
    }

    /**
     * Builds parallel lists of basis numbers and names for the basis column. The numbers are the
     * stored IDs and the names are what the user sees.
     */
    public DataValidation getBasisValidation() {
        DataValidation basis_validation = new DataValidation();
        EDynArray basis_names = new EDynArray();
        EDynArray basis_numbers = new EDynArray();
        EDynArray allNames, controlRec;
        controlRec = Tools.readControlRecord("GLOBAL.BASIS");
        String cur_basis;
        int ct;

        // With no GLOBAL.BASIS record, only the fixed bases 0, 1, 2 and 21 to 28 are offered.
        if (controlRec == null)
            controlRec = new EDynArray();

        basis_names.set(1, 1, "Avg Actual Cost");
        basis_numbers.set(1, 1, 1);
        basis_names.set(1, 2, "Last Cost");
        basis_numbers.set(1, 2, 2);

        allNames = controlRec.raise(1, 1);
        ct = 3;
        // Basis number x takes its name from position x-2 of the raised first field. Blank names
        // are skipped and ct advances only on a hit, so the list has no gaps while the numbers
        // keep theirs. For example, names at positions 1 and 3 only give numbers 3 and 5 at list
        // positions 3 and 4.
        for (int x = 3; x <= 20; x++) {
            cur_basis = allNames.toString(1, x - 2);
            if (!cur_basis.isEmpty()) {
                basis_names.set(1, ct, cur_basis);
                basis_numbers.set(1, ct, x);
                ct++;
            }

        }

        // The fixed bases are appended in display order, not numeric order: 21 to 24, then 26, 27,
        // 25 and 28.
        basis_names.set(1, ct, "Landed Cost");
        basis_numbers.set(1, ct, 21);
        ct++;
        basis_names.set(1, ct, "Avg Landed Cost");
        basis_numbers.set(1, ct, 22);
        ct++;
        basis_names.set(1, ct, "Frozen Avg Cost");
        basis_numbers.set(1, ct, 23);
        ct++;
        basis_names.set(1, ct, "Frozen Last Cost");
        basis_numbers.set(1, ct, 24);
        ct++;
        basis_names.set(1, ct, "Frozen Avg Landed");
        basis_numbers.set(1, ct, 26);
        ct++;
        basis_names.set(1, ct, "Frozen Landed");
        basis_numbers.set(1, ct, 27);
        ct++;
        basis_names.set(1, ct, "Order COGS");
        basis_numbers.set(1, ct, 25);
        ct++;
        basis_names.set(1, ct, "Order Comm");
        basis_numbers.set(1, ct, 28);
        ct++;

        // Inserting at position 1 shifts every earlier entry down one place, so Matrix Value (0)
        // is listed first.
        basis_names.insert(1, 1, "Matrix Value");
        basis_numbers.insert(1, 1, 0);

        ct++;
        basis_validation.setDataList(basis_numbers, basis_names);
        return basis_validation;
    }

    // this clears data and gets ready to create a new lifecycle
    public void clearScreen() {
        // Resets the fields, the table and the restriction tab, and returns to the first tab. The
        // ID and record fields are not reset here; the next New, or the next record load, replaces
        // them.
        lifecycleField.setValue("");
        description.setValue("");
        lifecycleType.setValue("");
        setLifecycleIcon("");
        lifecycleField.requestFocus();
        table.setData(new EDynArray(""));
        setIDOnly(true);
        restrictChanges.clear();
        tabs.setSelectedIndex(0);
        lifecycleField.requestFocus();
        // Cleared last, so the emptied screen does not count as unsaved work.
        changed = false;
    }

    /**
     * Creates the empty record that the input handlers and updatePriceRestrictionData write into,
     * then fetches the ID list from the host.
     */
    public void frameOpened(EclipseFrameEvent e) {
        lifecycleID = "";
        lifecycleData = new EDynArray();
        lifecycleIDS = new EDynArray();
        doUpdate(GET_LFC_IDS);
    }

    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * The item texts New, Save, Delete, Next Item and Exit are the action commands that
     * actionPerformed matches.
     */
    public Component[] getExternalMenus() {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menus[0].addSeparator();
        menus[0].addItem("Next Item", 46, 46, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    public String getTitle() {
        return "Product Lifecycle Maintenance";
    }

    public void actionPerformed(ActionEvent evt) {
        // The New button and the New menu item share this path. Unsaved work is offered for saving
        // first, and Cancel aborts.
        if (evt.getSource().equals(newButton) || evt.getActionCommand().equals("New")) {
            if (!windowCloseAllowed())
                return;
            boolean ok = false;
            // Repeats until an ID is accepted. A null from doCreateNew (cancelled) leaves the
            // screen cleared and locked, and an empty ID clears and prompts again.
            do {
                clearScreen();
                String id = doCreateNew();
                if (id == null) {
                    return;
                } else if (!id.equals("")) {
                    lifecycleID = id;
                    lifecycleField.setValue(lifecycleID);
                    setIDOnly(false);
                    description.requestFocus();
                    ok = true;
                }
            } while (!ok);
        } else if (evt.getActionCommand().equals("Save")) {
            if (isSaveOK()) {
                // Pulls the restriction tab into the record before changed is tested, so an edit
                // made only to the restrictions is still saved.
                updatePriceRestrictionData();
                if (changed) {
                    if (doUpdate(UPD_DATA))
                        changed = false;
                }
            }
        } else if (evt.getActionCommand().equals("Delete")) {
            String msg = "Are you sure you want to delete this Product Lifecycle?";
            int retVal = EclipseOptionPane.showYesNoCancelDialog("delete", this, msg);
            if (retVal == EclipseOptionPane.YES_OPTION) { // yes
                // The screen is cleared only when the host returned no error message.
                boolean success = doUpdate(DEL_DATA);
                if (success) {
                    changed = false;
                    clearScreen();
                }
            }
        } else if (evt.getActionCommand().equals("Next Item")) {
            if (windowCloseAllowed()) {
                clearScreen();
            }
        } else if (evt.getActionCommand().equals("Exit")) {
            closeWindow();
        }
    }

    /**
     * Selecting a lifecycle loads and shows its record. Edits to the description and type write
     * straight into the shared record.
     */
    public void inputValueChanged (InputChangeEvent evt)
    {
        if (evt.getSource ().equals (lifecycleField)) {
            // When an earlier ID was showing, a Cancel on the save prompt returns before the new
            // record is loaded.
            if (!evt.getOldID ().equals ("") && !windowCloseAllowed ()) {
                return;
            }
            lifecycleID = lifecycleField.getID ();
            doUpdate (GET_DATA);
            display ();
            description.requestFocus ();
        } else if (evt.getSource ().equals (description)) {
            lifecycleData.set (1, description.getID ());
            changed = true;
		} else if (evt.getSource().equals(lifecycleType)){
            // The display string is stored because the type validation uses the same list for IDs
            // and display.
            String lifecycleTypeID = lifecycleType.getDisplayString();
            lifecycleData.set (5, lifecycleTypeID);
            setLifecycleIcon(lifecycleTypeID);
            changed = true;        	
        }
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        int row = e.getRow();
        int col = e.getColumn();
        // Column 4 is the formula. Its new text is parsed at once, and a bad formula is rolled
        // back to the old value.
        if (col == 4) { // check formula
            String form = e.getNewID();
            String old_val = e.getOldID();
            checkFormula(form, old_val, row);
        }
        changed = true;
    }

    public void tableRowChanged(TableRowEvent evt) {
        changed = true;
    }

    /**
     * Calls PARSE.FORMULA with the formula in argument 0. A true value in argument 3 shows the
     * error prompt, restores old_value in the cell and reselects it. A failed call only prints the
     * stack trace, so the new formula stays in place.
     */
    protected void checkFormula(String form, String old_value, int row) {
        EclipseSubroutine sub = new EclipseSubroutine("PARSE.FORMULA", 4);
        sub.setArg(0, form);
        try {
            sub.call();
            String errMsg = sub.getArg(3);
            if (Tools.uniBoolean(errMsg)) {
                EclipseOptionPane.showMessageDialog("FormulaError",
                this, Tools.raise(PromptsManager.getPrompt("%8")));
                table.setValueAtAbsolute(old_value, row, 4, false);
                table.selectCellAt(row, 4);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prompts for a new ID and validates it with PROD.LIFECYCLE.MAINT. Returns null when the first
     * prompt or any retry is cancelled or left blank.
     */
    public String doCreateNew() {
        InputField field = new InputField("field", new Validation("", "MCU"), 8, true);
        field.setMaximumCharacters(10);
        field.setPreferredWidth(12);
        EDynArray u = new EDynArray();
        String id = "";
        u = EclipseOptionPane.showInputDialog("newID", this, "Enter new Product Lifecycle ID", field);
        if ((u != null) && (!u.get(1, 1, 1).toString().equals(""))) {
            id = u.get(1, 1, 1).toString();
            boolean idOK = false;

            try {
                do {
                	// call controller routine to validate id and generate error msg if required.
                	EDynArray checkID = new EDynArray();
                	checkID.set(1, 1, true);
                	checkID.set(1, 2, id);
                	EclipseSubroutine subr = new EclipseSubroutine("PROD.LIFECYCLE.MAINT", 1);
                	subr.setArg(0, checkID);
                	subr.call();
                	checkID = new EDynArray(subr.getArg(0));
                	if (!checkID.get(1, 3).toString().equals("")) {
                		// test error message. Goto new id prompt if not empty.
                		u = EclipseOptionPane.showInputDialog("newID", this, checkID.get(1, 3).toString(), field);
                		if ((u == null) || (u.get(1, 1, 1).toString().equals(""))) {
                			return null;
                		} else {
                			id = u.get(1, 1, 1).toString();
                		}
                	} else {
                		idOK = true;  // error message was empty, id is valid
                	}
                } while (!idOK);

            } catch (Exception ex){
                String msg = "Error checking for valid ID.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
                LOGGER.error(msg, ex, addlInfo);
            }

            return id;
        }
        return null;
    }

    /**
     * The subroutine takes the task code in argument 0 and the ID in argument 1. It returns the ID
     * list in argument 2 and an error message in argument 4. Argument 3 carries the record out on
     * UPD_DATA and back in on GET_DATA. Returns false only when the host sent an error message;
     * exceptions are logged and still return true.
     */
    public boolean doUpdate(int updateType) {
        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.LIFECYCLE.UPD", 5);
            subr.setArg(0, updateType);
            subr.setArg(1, lifecycleID);

            if (updateType == UPD_DATA) {
                EDynArray lfcRec = new EDynArray("");
                // lfcRec refers to lifecycleData itself, so the table rows written into attribute
                // 4 are part of the record sent in argument 3.
                lfcRec = lifecycleData;
                lfcRec.set(4, Tools.lower(getTableData()));
                subr.setArg(3, lifecycleData);
            }
            subr.call();

            if (updateType != GET_DATA) {
                lifecycleIDS = new EDynArray(subr.getArg(2));
                String errMsg = subr.getArg(4);
                if (!errMsg.equals("")) {
                    EclipseOptionPane.showErrorMessage("deleteError", this, errMsg);
                    return false;
                }

            }
            // A load replaces the whole record, fills the restriction tab from attributes 2 and 3,
            // and marks the screen as unchanged.
            if (updateType == GET_DATA) {
                lifecycleData = new EDynArray(subr.getArg(3));
                restrictChanges.setData(lifecycleData.get(2).toBoolean(), lifecycleData.get(3));
                changed = false;
            }
        } catch (Exception ex){
            String msg = "Error encountered retrieving lifecycle information.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
        return true;
    }

    /**
     * Builds one attribute per table row, so row 0 becomes attribute 1. It stores column 0's
     * display and the IDs of columns 1 to 4 as values 1 to 5.
     */
    public EDynArray getTableData() {
        EDynArray tableData = new EDynArray();
        int rowCnt = table.getRowCount();
        for (int i = 0; i < rowCnt; i++) {
            tableData.set(i + 1, 1, table.getDisplayValueAt(i, 0));
            tableData.set(i + 1, 2, table.getIDValueAt(i, 1));
            tableData.set(i + 1, 3, table.getIDValueAt(i, 2));
            tableData.set(i + 1, 4, table.getIDValueAt(i, 3));
            tableData.set(i + 1, 5, table.getIDValueAt(i, 4));
        }
        return tableData;
    }

    /**
     * Shows lifecycleData in the fields and the table; setTableData also unlocks the screen from
     * ID-only mode.
     */
    public void display() {
        description.setValue(lifecycleData.get(1));
        String lifecycleTypeID =lifecycleData.toString(5);
        lifecycleType.setValue(lifecycleTypeID);
        setLifecycleIcon(lifecycleTypeID);
        setTableData();
    }

    public void setTableData() {
        setIDOnly(false);
        EDynArray recordData = new EDynArray(Tools.raise(lifecycleData.get(4)));
        EDynArray tableRanges = new EDynArray("");
        EDynArray tableData = new EDynArray("");
        int rowCnt = Tools.dcount(recordData, '\u00FE');
        for (int i = 1; i <= rowCnt; i++) {
            String gbname = "";
            int gbasn = -1;
            String gbasn_text = recordData.toString(i, 4);
            // Basis text "5" gives ID 5 and its global basis name. "0" gives ID 0 and Matrix
            // Value. Empty text keeps -1, which leaves both the ID and the name blank.
            if (!gbasn_text.isEmpty()) {
                gbasn = Tools.uniInt(recordData.get(i, 4));
                if (gbasn > 0) {
                    gbname = GlobalBasisNames.getInstance().getName(gbasn, true, false);
                } else
                    gbname = "Matrix Value";
            }
            tableRanges.set(i, 1, recordData.get(i, 2));
            tableData.set(i, 1, recordData.get(i, 3));
            tableData.set(i, 2, 1, gbasn < 0 ? "" : gbasn);
            tableData.set(i, 2, 2, gbname);
            tableData.set(i, 3, recordData.get(i, 5));
        }
        table.setData(tableData, tableRanges);
    }

    /**
     * Returns true when the caller may discard or leave the current record. No discards the edits,
     * Yes must pass isSaveOK and the save, and Cancel keeps the user on the screen.
     */
    public boolean windowCloseAllowed() {
        // Called first so that restriction edits count as unsaved changes.
        updatePriceRestrictionData();
        if (changed) {
            String msg = "Do you want to save changes? ";
            int retVal = EclipseOptionPane.showYesNoCancelDialog("save", this, msg);

            if (retVal == EclipseOptionPane.CANCEL_OPTION) // cancel
                return false;
            if (retVal == EclipseOptionPane.NO_OPTION) // no
                return true;
            if (retVal == EclipseOptionPane.YES_OPTION) { // yes
                if (!isSaveOK()) {
                    return false;
                } else {
                    if (!doUpdate(UPD_DATA))
                        return false;
                    changed = false;
                    return true;
                }
            }

        }

        return true;

    }

    /**
     * The description is required only when an ID is entered, so a blank screen always passes.
     */
    public boolean isSaveOK() {
        if (description.getDisplayString().equals("") && !lifecycleField.getDisplayString().equals("")) {
            EclipseOptionPane.showErrorMessage("No desc", this, "Description is a required field.");
            return false;
        }
        return true;
    }

    /**
     * Compares the tab's overrides flag and authorizations (its attributes 1 and 2) with
     * attributes 2 and 3 of the record. It copies them across and sets changed only when either
     * differs. The return value is changed, which may already be true from earlier edits.
     */
    public boolean updatePriceRestrictionData() {

        EDynArray auth_data = new EDynArray("");

        auth_data = restrictChanges.getData();
        EDynArray ovrd = auth_data.get(1);
        EDynArray auths = auth_data.get(2);

        if (!(ovrd.equals(lifecycleData.get(2))) || !(auths.equals(lifecycleData.get(3)))) {
            lifecycleData.set(2, auth_data.get(1));
            lifecycleData.set(3, auth_data.get(2));
            changed = true;
        }

        return changed;
    }

}// class
