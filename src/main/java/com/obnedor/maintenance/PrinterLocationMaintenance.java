/*
 * Maintains printer locations in a two-tab Swing pane backed by server subroutine calls. Branch,
 * location, ship ticket branch and printer data are read into parallel dynamic arrays by
 * getLocTreeInfo. Those arrays feed both the branch/location/printer tree and the lookups behind
 * the location form. On the form, keying a location or branch refills the available and assigned
 * printer tables, and Add/Remove set the shared changed flag. A save sends the assigned printer
 * IDs with an update type, then reloads every array and rebuilds the tree, so the form and tree
 * always show stored data after a successful save.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETextPane;
import com.obnedor.ETree;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.forms.EclipseFormsPrinterMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The pane is its own listener for tree selection, buttons and menu items, tab switches and input
 * changes; the tree expansion and mouse callbacks at the end do nothing.
 */
public class PrinterLocationMaintenance extends ContentPane
    implements
      TreeSelectionListener,
      ActionListener,
      TreeExpansionListener,
      MouseListener,
      ChangeListener,
      InputChangeListener {
  private EclipseTabbedPane tabbedPane;
  private EclipseTable availPtrsTable;
  private EclipseTable assignedPtrsTable;
  private ETree tree;
  private JScrollPane treeView;
  private JPanel treePanel;
  private JPanel ptrTreeTab;
  private JPanel locPanel;
  /**
   * Single-shot 600 ms timer created in frameOpened and restarted on every tree selection change,
   * so only the selection left standing when it fires is processed.
   */
  private Timer selectTimer;
  private DefaultMutableTreeNode brNode;
  private DefaultMutableTreeNode topNode;
  private DefaultMutableTreeNode ptrBranchNode;
  private DefaultMutableTreeNode ptrLocNode;
  private DefaultMutableTreeNode ptrNode;
  private JTextComponent locInfoLabel;
  /**
   * ptrBranches, ptrLocs, ptrSTBrs and ptrNames share branch positions: for branch i, ptrLocs
   * holds its locations as values and ptrNames (i, k) holds the printers of location k as
   * subvalues.
   */
  private EDynArray ptrBranches;
  private EDynArray ptrLocs;
  private EDynArray ptrSTBrs;
  private EDynArray ptrIDs;
  private EDynArray ptrNames;
  /**
   * allPtrNames and allPtrIDs come from getPtrList in matching positions, which getAssignedPtrIDs
   * relies on to turn table names into IDs.
   */
  private EDynArray allPtrNames;
  private EDynArray allPtrIDs;
  /**
   * Distinct printer names found in any location of the branch in printerLocBranch, rebuilt by
   * getBrPtrLocInfo.
   */
  private EDynArray allBrPtrs;
  /**
   * Printer names of the keyed location, rebuilt by getAssignedPrinters and shown in the assigned
   * table.
   */
  private EDynArray assignedPtrs;
  /**
   * Attribute 1 lists locations and attribute 2 holds, at the matching position, the forms that
   * cannot be printed there; read by setLocationInfo.
   */
  private EDynArray formsNoPrt;
  /**
   * Ship ticket branch of the keyed location, held as "" when the stored value is UNASSIGNED, and
   * sent as argument 3 on save.
   */
  private String sTBranch;
  private String locInfoMsg;
  /**
   * Location name cut from the selected tree node text after its "Location: " prefix.
   */
  private String currLoc;
  private EclipseLabel ptrLocLbl;
  private ETextPane locTextArea;
  private InputField printerLoc;
  private InputField printerLocBranch;
  /**
   * Last selected tree node, passed to nodeChanged on the next selection so the tree redraws it.
   */
  private DefaultMutableTreeNode previousNode = null;
  /**
   * changed marks unsaved edits and is cleared by a successful save or clearAndRestart; newPtrLoc
   * selects NEW_RECORD instead of UPD_RECORD when saving.
   */
  private boolean changed = false, newPtrLoc = false;
  /**
   * Shared by every renderer call, so a node whose text matches none of the prefixes keeps the
   * icon set for the previous node drawn.
   */
  private ImageIcon icon;
  private EButton addButton;
  private EButton removeButton;
  private EclipseCheckBox ptrsToggle;
  private EMenu[] menus;
  private EMenuItem saveMenuItem;
  private EMenuItem deleteMenuItem;
  private EMenuItem shipTicketMenuItem;
  /**
   * Kept so setPtrAvailTableData can rename the header to show which branch the list comes from.
   */
  private EclipseTableColumn availPtrsColumn;
  private static final String helpid = "printerlocationmaint~";
  private static final String PRINTER_TREE_TAB = "Printers by Branch";
  private static final String PRINTER_LOCS_TAB = "Printer Locations";
  /**
   * Update type codes sent as argument 0 of LOCATION.MAINT.UPD.LOC; the literals 1 and 2 used in
   * actionPerformed and saveData match UPD_RECORD and DEL_RECORD.
   */
  private static final int UPD_RECORD = 1;
  private static final int DEL_RECORD = 2;
  private static final int NEW_RECORD = 3;

  private static final Logger LOGGER =
      Logger.getLogger(PrinterLocationMaintenance.class);

  public PrinterLocationMaintenance() {
    super("Printer Location Maintenance");
  }

  /**
   * The arrays must be loaded before buildTreeTab, because createNodes reads them; tab index 0 is
   * the tree and 1 the location form, an order stateChanged depends on.
   */
  @Override
  public void initContent() {
    // Read in Branch and Locations
    getLocTreeInfo();
    // Initialize and load menus
    createMenus();

    tabbedPane = new EclipseTabbedPane();
    tabbedPane.addTab(PRINTER_TREE_TAB, buildTreeTab(), 'B');
    tabbedPane.addTab(PRINTER_LOCS_TAB, buildPlocsTab(), 'L');
    tabbedPane.addChangeListener(this);

    setLayout(new BorderLayout());
    add(tabbedPane, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * Create menu items
   */
  public void createMenus() {
    // A single File menu; actionPerformed handles commands equal to these labels, and Save, Delete
    // Location and Edit Ship Ticket Branch stay disabled until a location is keyed or created.
    menus = new EMenu[1];
    menus[0] = new EMenu("File", 'F');
    menus[0].setParentPane(this);

    saveMenuItem = menus[0].addItem("Save", 'S', 'S', this, true, false);
    saveMenuItem.setEnabled(false); // This menu item is not initially
    // available
    menus[0].addItem("Printer Maintenance", 'M', 'M', this, true, false);
    deleteMenuItem =
        menus[0].addItem("Delete Location", 'D', 'D', this, true, false);
    deleteMenuItem.setEnabled(false);
    shipTicketMenuItem =
        menus[0].addItem("Edit Ship Ticket Branch", 'E', 'E', this, true, false);
    shipTicketMenuItem.setEnabled(false);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
  }

  @Override
  public Component[] getExternalMenus() {
    return menus;
  }

  /**
   * createTree fills treePanel and locPanel, which are then placed here; updateTreeView repeats
   * the same placement after a save.
   */
  private Component buildTreeTab() {
    createNodes();
    createTree();

    ptrTreeTab = new JPanel(new BorderLayout());
    ptrTreeTab.add(treePanel, BorderLayout.NORTH);
    ptrTreeTab.add(locPanel, BorderLayout.CENTER);
    ptrTreeTab.add(createButtonPanel(), BorderLayout.SOUTH);
    return ptrTreeTab;
  }

  private Component buildPlocsTab() {
    JPanel ptrLoc = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    JLabel locBranch, loc;

    gc = Tools.createConstraints();
    // Loads the full printer name and ID lists before the tables and toggle that use them exist.
    getPtrList();

    printerLoc = new InputField(helpid + "printerlocation", new Validation(
        "S:VERF.LOC.MAINT", ""), 15, true);
    printerLocBranch =
        new BranchInputField(helpid + "printerLocBranch", 10, false, false, true);
    // A location change runs setPtrLocInfo through inputValueChanged, while a branch change only
    // refills the available printer list.
    printerLoc.addInputChangeListener(this);
    printerLocBranch.addInputChangeListener(this);

    EButton newButton = new EButton("newButton", "Add New");
    newButton.setActionCommand("Add New Loc");
    newButton.setMnemonic('N');
    newButton.addActionListener(this);
    // Pressing Add New does not take focus or trigger the focused field's input verification, so
    // it works even while the location field holds an invalid entry.
    newButton.setVerifyInputWhenFocusTarget(false);
    newButton.setFocusable(false);
    newButton.setEnabled(true);

    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.BOTH;

    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 0.25;
    loc = new ELabel("", "Location");
    ptrLoc.add(loc, gc);
    gc.gridx++;
    gc.weightx = 0.5;
    ptrLoc.add(printerLoc, gc);
    gc.gridx++;
    gc.weightx = 0.25;
    ptrLoc.add(newButton, gc);

    gc.gridx = 0;
    gc.gridy++;
    gc.weightx = 0.25;
    locBranch = new ELabel("", "Location is in branch");
    ptrLoc.add(locBranch, gc);
    gc.gridx++;
    gc.weightx = 0.5;
    ptrLoc.add(printerLocBranch, gc);

    addButton =
        new EButton(helpid + "addbutton", "Add >>");
    removeButton =
        new EButton(helpid + "removebutton", "<< Remove");
    addButton.setMnemonic('A');
    addButton.setActionCommand("Add");
    removeButton.setMnemonic('R');
    removeButton.setActionCommand("Remove");
    addButton.addActionListener(this);
    removeButton.addActionListener(this);
    // Add, Remove and the toggle stay disabled until setPtrAvailTableData first loads the
    // available table.
    addButton.setEnabled(false);
    removeButton.setEnabled(false);

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc1 = new GridBagConstraints();
    gc1 = Tools.createConstraints();
    gc1.anchor = GridBagConstraints.CENTER;

    gc1.gridy = 0;
    gc1.weightx = 1.0;
    gc1.weighty = 0.0;
    buttonPanel.add(addButton, gc1);
    gc1.gridy++;
    buttonPanel.add(removeButton, gc1);

    // Both tables must exist before tblPanel asks for their scroll containers below.
    createavailPtrsTable();
    createassignedPtrsTable();

    // Create the toggle option to display available printers
    ptrsToggle =
        new EclipseCheckBox("ptrsToggle", "Show All Printers");
    ptrsToggle.setActionCommand("Toggle Printers");
    ptrsToggle.setEnabled(false);
    ptrsToggle.addActionListener(this);

    JPanel tblPanel = new JPanel(new GridBagLayout());
    gc = Tools.createConstraints();
    gc.fill = GridBagConstraints.BOTH;
    gc.gridy = 0;
    gc.gridx = 0;
    gc.weightx = 1.0;
    gc.weighty = 1.0;
    // The two tables get all extra width and height, while the button column between them keeps
    // its natural size.
    tblPanel.add(availPtrsTable.getScrollContainer(), gc);
    gc.gridx++;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    tblPanel.add(buttonPanel, gc);
    gc.gridx++;
    gc.weightx = 1.0;
    gc.weighty = 1.0;
    tblPanel.add(assignedPtrsTable.getScrollContainer(), gc);

    gc.gridx = 0;
    gc.gridy++;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    tblPanel.add(ptrsToggle, gc);

    tblPanel
        .setBorder(BorderFactory
            .createTitledBorder("Select the printer(s) that are in this location"));

    JPanel hdrPanel = new JPanel(new BorderLayout());
    hdrPanel.setBorder(BorderFactory.createTitledBorder("Printer Location"));
    hdrPanel.add(ptrLoc, BorderLayout.NORTH);
    JPanel plocsTab = new JPanel(new BorderLayout());
    plocsTab.add(hdrPanel, BorderLayout.NORTH);
    plocsTab.add(tblPanel, BorderLayout.CENTER);
    // createButtonPanel builds new OK, Cancel, Apply and Printer Maintenance buttons each call, so
    // both tabs get their own set wired to the same commands.
    plocsTab.add(createButtonPanel(), BorderLayout.SOUTH);
    return plocsTab;
  }

  private JPanel createButtonPanel() {
    JPanel bp = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();

    gc.anchor = GridBagConstraints.NORTHWEST;

    gc.insets = new Insets(0, 3, 0, 3);
    gc.gridheight = 1;
    gc.gridwidth = 1;

    // Only the first cell has horizontal weight, so it absorbs spare width and OK, Cancel and
    // Apply pack together after it.
    gc.weightx = 3.0;
    gc.weighty = 0;
    gc.gridx = 0;
    gc.gridy = 0;

    EButton addPtr = new EButton(helpid + "addPtr", "Printer Maintenance");
    EButton ok = new EButton(helpid + "ok", "OK");
    EButton can = new EButton(helpid + "can", "Cancel");
    EButton apply = new EButton(helpid + "apply", "Apply");
    addPtr.setActionCommand("Printer Maintenance");
    ok.setActionCommand("OK");
    can.setActionCommand("Cancel");
    apply.setActionCommand("Apply");
    addPtr.setMnemonic('M');
    ok.setMnemonic('O');
    can.setMnemonic('C');
    apply.setMnemonic('y');

    addPtr.addActionListener(this);
    ok.addActionListener(this);
    can.addActionListener(this);
    apply.addActionListener(this);

    bp.add(addPtr, gc);
    gc.gridx++;
    gc.weightx = 0.0;
    bp.add(ok, gc);
    gc.gridx++;
    bp.add(can, gc);
    gc.gridx++;
    bp.add(apply, gc);
    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    buttonPanel.add(bp, BorderLayout.CENTER);
    return buttonPanel;
  }

  /**
   * Create the info table for the Printer Locations tab
   */
  private void createavailPtrsTable() {
    availPtrsTable = null;
    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] =
        TableColumnFactory.createReadOnlyColumn("Available Printers", false,
            25);
    availPtrsTable = new EclipseTable(cols, false, true, false);
    availPtrsTable.addTableInputChangeListener(this);
    availPtrsTable.setHelpID("availTable");
    // The column is kept so its header can later show the source branch.
    availPtrsColumn = cols[0];
  }

  /**
   * Create the info table for the Printer Locations tab
   */
  private void createassignedPtrsTable() {
    assignedPtrsTable = null;
    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    cols[0] =
        TableColumnFactory.createReadOnlyColumn("Printers assigned to Location",
            false, 25);
    assignedPtrsTable = new EclipseTable(cols, false, true, false);
    assignedPtrsTable.addTableInputChangeListener(this);
    assignedPtrsTable.setHelpID("assignedTable");
  }

  private EclipseStatusBar createStatusBar() {

    ptrLocLbl = new EclipseLabel(helpid + "ptrLocLbl");
    ptrLocLbl.setName("ptrLocLbl");

    EclipseStatusBar sbar = new EclipseStatusBar();

    // ptrLocLbl shows the current location, written by treePathSelected and addNewLocation.
    sbar.add("Printer Location: ", ptrLocLbl, 30, 0.0);
    sbar.add("", getViewOnlyLabel(), 10, 1.0);

    return sbar;
  }

  @Override
  public void frameOpened(EclipseFrameEvent e) {
    // Without the PRINTER.LOCATION.MAINT key the window closes at once; a level below 2 opens it
    // view-only.
    if (!Authorization.checkKey("PRINTER.LOCATION.MAINT")) {
      EclipseOptionPane.showAuthorizationError(this);
      closeWindow(false);
      return;
    }
    if (Authorization.getLevel("PRINTER.LOCATION.MAINT") < 2) {
      setViewOnly(true);
    }
    // The timer is only created here, and its non-repeating setting means actionPerformed receives
    // one event per burst of selections.
    selectTimer = new Timer(600, this);
    selectTimer.setRepeats(false);
  }

  private void treePathSelected() {

    DefaultMutableTreeNode n;

    // Redraws the previously selected node before the selection is read.
    updateNode();

    tree.invalidate();
    ptrLocLbl.setText("");
    TreePath path = tree.getSelectionPath();
    if (path != null) {
      n = (DefaultMutableTreeNode) path.getLastPathComponent();
      String location = n.getUserObject().toString();
      // Only location nodes update the info pane; "Location: " is 10 characters, so "Location:
      // SHOP" gives currLoc "SHOP", while branch and printer nodes just leave the status label
      // cleared.
      if (location.startsWith("Location")) {
        currLoc = location.substring(10);
        setLocationInfo();
      }
      previousNode = n;
    }
    tree.validate();
    tree.repaint();
  }

  private void updateNode() {
    if (previousNode != null)
      ((DefaultTreeModel) tree.getModel()).nodeChanged(previousNode);
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    // The timer is checked by source before any command comparison because a Swing Timer's action
    // command is null by default.
    if (evt.getSource().equals(selectTimer)) {
      getTaskManager().submitTask(new Runnable() {
        @Override
        public void run() {
          try {
            treePathSelected();
          } catch (Exception ex) {
            ex.printStackTrace();
            // Clearing previousNode after a failure makes the next selection skip nodeChanged.
            previousNode = null;
          }
        }
      });
      selectTimer.stop();
      return;
    }

    if (cmd.equals("Save") || cmd.equals("OK") || cmd.equals("Apply")) {
      // A failed save returns early so the form keeps its entries; Apply keeps the form after a
      // good save, while Save and OK clear it.
      if (newPtrLoc) {
        if (!saveIt(NEW_RECORD))
          return;
      } else {
        if (!saveIt(UPD_RECORD))
          return;
      }
      if (!cmd.equals("Apply")) {
        clearAndRestart();
      }
    } else if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Cancel")) {
      clearAndRestart();
    } else if (cmd.equals("Add New Loc")) {
      addNewLocation();
    } else if (cmd.equals("Delete Location")) {
      // deleteLocation only asks for confirmation; the delete itself is saveIt with type 2, which
      // skips the blank-location check, and the form is cleared whatever that save returns.
      if (deleteLocation()) {
        saveIt(2);
        clearAndRestart();
      }
    } else if (cmd.equals("Add")) {
      addPrinter();
    } else if (cmd.equals("Remove")) {
      removePrinter();
    } else if (cmd.equals("Printer Maintenance")) {
      // This part of the Printer Maintenance window determines if a Printer
      // Maintenance window is already open. If there is not one open...
      // create new one.
      EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();
      // An open printer maintenance window is brought forward instead of a second one being
      // created.
      for (int i = 0; i < fs.length; i++) {
        if (fs[i].getContentPane() instanceof EclipseFormsPrinterMaintenance) {
          fs[i].toFront();
          // We found maint window, so done
          return;
        }
      }

      // Create new printer maintenance form
      EclipseFormsPrinterMaintenance efps = new EclipseFormsPrinterMaintenance();
      EclipseWindowController.createWindow(this, efps);
    } else if (cmd.equals("Toggle Printers")) {
      // The branch list is rebuilt first, and setPtrAvailTableData then reads the toggle to choose
      // all printers or the branch printers.
      getBrPtrLocInfo();
      setPtrAvailTableData();
    } else if (cmd.equals("Edit Ship Ticket Branch")) {
      editShipTicketBranch();
    }
  }

  // Handle value changed event for input fields
  public void inputValueChanged(InputChangeEvent evt) {

    Object src = evt.getSource();

    // Any change to the location field, cleared or not, reloads branch, ship ticket branch and
    // both tables and enables the location menu items.
    if (src.equals(printerLoc)) {
      setPtrLocInfo();
      deleteMenuItem.setEnabled(true);
      saveMenuItem.setEnabled(true);
      shipTicketMenuItem.setEnabled(true);
    } else if (src.equals(printerLocBranch)) {
      // Only the available list follows a branch change; the assigned table keeps its rows.
      getBrPtrLocInfo();
      setPtrAvailTableData();
    }
  }

  // The processing that needs to occur when this frame is closed
  public void frameClosed(EclipseFrameEvent e) {
    // Stopping and dropping the timer keeps a pending selection from firing after the window
    // closes.
    if (selectTimer != null) {
      selectTimer.stop();
      selectTimer = null;
    }
  }

  // Delays handling of a tree selection until the timer fires
  public void valueChanged(TreeSelectionEvent e) {
    // Each change restarts the delay, so arrowing over three nodes within 600 ms processes only
    // the third.
    selectTimer.stop(); // restart the timer
    selectTimer.start();
  }

  public void stateChanged(ChangeEvent e) {
    Object src = e.getSource();
    if (src == tabbedPane) {
      int tab = tabbedPane.getSelectedIndex();

      // Delete is never offered on the tree tab and on the form only once a location is keyed;
      // Save follows the changed flag.
      if (tab == 0)
        deleteMenuItem.setEnabled(false);
      else if (!printerLoc.getID().equals(""))
        deleteMenuItem.setEnabled(true);
      saveMenuItem.setEnabled(changed);
    }
  }

  private void editShipTicketBranch() {
    try {
      EDynArray result;
      BranchInputField brInput = null;
      // The dialog field starts with the current ship ticket branch, and value 1 of the result
      // holds the entry.
      brInput =
          new BranchInputField("branch_field", 10, false, false, true);
      brInput.setValue(sTBranch);
      result =
          EclipseOptionPane.showInputDialog("", this, "Ship Ticket Branch: ",
              brInput, "Edit Ship Ticket Branch");

      if (!result.equals("")) {
        boolean ok = true;
        String errMsg = "";

        String resp = result.get(1).toString();
        // An unchanged entry does nothing; a blank entry clears the ship ticket branch without
        // validation.
        if (!resp.equals(sTBranch)) {
          if (!resp.equals("")) {
            // only need to validate if not blank
            final EclipseSubroutine subr =
                new EclipseSubroutine("LOC.MAINT.CHK.STBR", 5);
            subr.setArg(0, resp);
            subr.setArg(1, printerLoc.getID());
            subr.setArg(2, false);
            subr.setArg(3, ok);
            subr.setArg(4, errMsg);
            subr.call();

            ok = subr.getArg(3).equals("1");
            errMsg = subr.getArg(4);
          }
          if (ok) {
            // The new ship ticket branch is only held in memory until the next save sends it.
            changed = true;
            sTBranch = resp;
          } else
            EclipseOptionPane.showErrorMessage("", this, errMsg,
                "Ship Ticket Branch used more than once");
        }
      }
    } catch (SessionException e) {
      LOGGER.error("Could not update printer ship ticket branch", e);
    }
  }

  /**
   * With no unsaved changes the window closes without a prompt; answering no to the save prompt
   * closes and drops the edits.
   */
  @Override
  public boolean windowCloseAllowed() {
    // Closing is allowed unless there are unsaved changes and the user answers the save prompt
    // with 0, or the chosen save fails.
    return saveData(true);
  }

  /**
   * With a prompt, Yes saves and closes only if the save succeeds, Cancel blocks the close, and
   * any other answer allows it; without a prompt the save runs and true is returned whatever its
   * result.
   */
  private boolean saveData(boolean prompt) {
    boolean closeOk = true;

    if (changed) {
      if (prompt) {
        int opt = EclipseOptionPane.showSaveDialog("save", this);

        if (opt == EclipseOptionPane.YES_OPTION) {

          if (newPtrLoc)
            closeOk = saveIt(NEW_RECORD);
          else
            closeOk = saveIt(1);
        } else if (opt == EclipseOptionPane.CANCEL_OPTION)
          closeOk = false;
      } else {
        if (newPtrLoc)
          saveIt(NEW_RECORD);
        else
          saveIt(1);
      }
    }

    return closeOk;
  }

  private boolean saveIt(int updType) {
    // printerLocBranch maybe blank i.e., UNASSIGNED
    if (updType != DEL_RECORD && printerLoc.getID().equals(""))
      return false;

    // The local ptrIDs hides the field of the same name and holds IDs matched from the assigned
    // table names.
    EDynArray ptrIDs = getAssignedPtrIDs();
    String errMsg = "";

    try {
      // Arguments 0 to 4 carry the update type, location, branch, ship ticket branch and printer
      // IDs; argument 5 returns an error message, empty on success.
      EclipseSubroutine subr = new EclipseSubroutine("LOCATION.MAINT.UPD.LOC", 6);
      subr.setArg(0, updType);
      subr.setArg(1, printerLoc.getID());
      subr.setArg(2, printerLocBranch.getID());
      subr.setArg(3, sTBranch);
      subr.setArg(4, Tools.lower(ptrIDs));
      subr.call();
      errMsg = subr.getArg(5);
    } catch (SessionException se) {
      LOGGER.error("Could not update printer locationsettings", se);
      return false;
    }

    // On an error the flags stay set, so the edits remain pending for another save attempt.
    if (!errMsg.equals("")) {
      EclipseOptionPane.showErrorMessage(helpid + "saveError", this,
          "There was an error updating Printer Location settings.");
      return false;
    }

    newPtrLoc = false;
    changed = false;
    saveMenuItem.setEnabled(true);

    // update the tree with any new locations
    updateTreeView();

    // form related updates
    getPtrList();
    getBrPtrLocInfo();
    getAssignedPrinters();
    setPtrAvailTableData();
    setPtrAssignedTableData();
    return true;

  }

  private JTextComponent createLocInfoLabel() {
    locTextArea = new ETextPane(helpid);
    locTextArea.setBackground(getBackground());
    locTextArea.setOpaque(false);
    locTextArea.setContentType("text/html");
    locTextArea.setEditable(false);
    // Makes the HTML text use the component's label font set below instead of the HTML default
    // font.
    locTextArea.putClientProperty("JEditorPane.honorDisplayProperties",
        Boolean.TRUE);
    locTextArea.setFont(UIManager.getFont("Label.font"));
    return locTextArea;
  }

  /**
   * Read in the list of printer Branches and Locations.
   */
  private void getLocTreeInfo() {
    // The arrays are replaced before the call, so a failed call leaves them empty rather than
    // holding earlier data.
    ptrBranches = new EDynArray();
    ptrLocs = new EDynArray();
    ptrSTBrs = new EDynArray();
    ptrIDs = new EDynArray();
    ptrNames = new EDynArray();
    formsNoPrt = new EDynArray();

    EclipseSubroutine sub;
    sub = new EclipseSubroutine("LOCATION.MAINT.GET.LOCS", 7);
    try {
      sub.call();

      ptrBranches.setValue(sub.getArg(0));
      ptrLocs.setValue(sub.getArg(1));
      ptrSTBrs.setValue(sub.getArg(2));
      ptrIDs.setValue(sub.getArg(3));
      ptrNames.setValue(sub.getArg(4));
      formsNoPrt.setValue(sub.getArg(5));

    } catch (SessionException se) {
      LOGGER.error("Could not get Printer Location Information", se);
    }
  }

  private void getShipTicketBranch() {
    String selectedLocation = printerLoc.getID();
    // The ship ticket branch sits in ptrSTBrs at the same position find returns for the location
    // in ptrLocs; a stored UNASSIGNED becomes "".
    FieldKey position = ptrLocs.find(selectedLocation);
    String sTBrAux = ptrSTBrs.get(position).toString();
    sTBranch = (sTBrAux.equals("UNASSIGNED")) ? "" : sTBrAux;
  }

  /**
   * Contains the logic to populate the location text pane
   */
  private void setLocationInfo() {
    int i;
    int formCnt;
    int locPos;
    EDynArray locations;
    EDynArray forms;

    // locations and forms come from the two attributes of formsNoPrt, matched by position.
    locations = formsNoPrt.get(1).raise(1);
    forms = formsNoPrt.get(2).raise(1);

    ptrLocLbl.setText("<html><font color=blue>" + currLoc + "</font></html>");
    locInfoMsg = "";
    locInfoMsg = "<html><body>";

    locInfoMsg +=
        "&nbsp;Forms that <b>CANNOT</b> be printed in location <b>" + currLoc
            + ":</b><br>";

    // locate returns 0 when the location is absent, leaving only the heading; at position 3 with
    // two subvalues, two form lines follow it.
    locPos = Tools.locate(currLoc, locations, 0);

    if (locPos > 0) {
      formCnt = forms.dcount(locPos);
      for (i = 1; i <= formCnt; i++)
        locInfoMsg += "<b>" + forms.get(locPos, i).toString() + "<br>";
    }

    locInfoMsg += "</b></body></html>";
    locTextArea.setText(locInfoMsg);
    // The following keeps the info label scrolled at the top of the viewport
    // and not bottom
    locTextArea.setCaretPosition(0);

  }

  /**
   * Handles all of the processes to be done when printer location is keyed
   */
  private void setPtrLocInfo() {
    // Select branch related to printer location
    getBrLocResides();
    // Get the ship ticket branch of the selected printer location
    getShipTicketBranch();
    // get Branch Printer location info
    getBrPtrLocInfo();
    // Get Assigned Printer locations
    getAssignedPrinters();
    // Load available printer table
    setPtrAvailTableData();
    // Load assigned printer table
    setPtrAssignedTableData();
  }

  /**
   * Find the Branch that the Printer location resides
   */
  private void getBrLocResides() {
    // Branches are scanned in order and the first one listing the keyed location wins; its code is
    // the text before " - ", so "B1 - North" sets branch "B1", and no match leaves the branch
    // field unchanged.
    int brPos = 0, locPos = 0;
    boolean foundLoc = false;
    String br;
    int i, brCnt;
    EDynArray locs;

    brCnt = ptrBranches.dcount();
    for (i = 1; i <= brCnt; i++) {
      locs = ptrLocs.get(i).raise(1);
      locPos = Tools.locate(printerLoc.getID(), locs, 0);
      if (locPos > 0) {
        foundLoc = true;
        brPos = i;
        break;
      }
    }
    if (foundLoc) {
      br = Tools.field(ptrBranches.get(brPos).toString(), " - ", 1).trim();
      printerLocBranch.setValue(br);
    }
  }

  /**
   * Find assigned values for selected printer location
   */
  private void getAssignedPrinters() {
    int brPos = 0, locPos = 0;
    int ptrPos, ptrCnt;
    boolean foundLoc = false;
    int i, j, k, locCnt, brCnt;
    EDynArray locs = null, asgnPtrs, brLocs;
    String ptrId;

    // Starts empty, so a location found in no branch gives an empty assigned table.
    assignedPtrs = new EDynArray();
    brCnt = ptrBranches.dcount();
    for (i = 1; i <= brCnt; i++) {
      locs = ptrLocs.get(i).raise(1);
      locPos = Tools.locate(printerLoc.getID(), locs, 0);
      if (locPos > 0) {
        foundLoc = true;
        brPos = i;
        break;
      }
    }
    if (foundLoc) {
      brLocs = ptrLocs.get(brPos).raise(1);
      asgnPtrs = ptrNames.get(brPos).raise(1);
      locCnt = locs.dcount(1);
      for (j = 1; j <= locCnt; j++) {
        // For the location's position in its branch, the trimmed printer names of ptrNames at that
        // position are copied into assignedPtrs positions 1 to n; a location with printers P1 and
        // P2 gives 1=P1, 2=P2.
        ptrPos = Tools.locate(printerLoc.getID(), brLocs, 0);
        if (ptrPos > 0) {
          ptrCnt = asgnPtrs.get(ptrPos).raise(1).dcount();
          if (ptrCnt > 0) {
            for (k = 1; k <= ptrCnt; k++) {
              ptrId = asgnPtrs.get(ptrPos, k).toString().trim();
              assignedPtrs.set(k, ptrId);
            }
          }
        }
      }
    }
  }

  /**
   * Get all of the printer locations for the printer Branch
   */
  private void getBrPtrLocInfo() {
    int brPos = 0;
    int ptrPos, ptrCnt;
    int i, j, locCnt, brCnt, ptrCtr = 0;
    int h;
    EDynArray locs, ptrs, ptrBrchs;
    String ptrName, brName;

    allBrPtrs = new EDynArray();
    ptrBrchs = ptrBranches.get();
    brCnt = ptrBrchs.dcount();

    for (h = 1; h <= brCnt; h++) {
      // A blank or unknown branch leaves brPos 0 and the list empty.
      brName = Tools.field(ptrBranches.get(h).toString(), " - ", 1).trim();
      if (printerLocBranch.getID().equals(brName)) {
        brPos = h;
        break;
      }
    }

    if (brPos > 0) {
      locs = ptrLocs.get(brPos).raise(1);
      locCnt = locs.dcount();
      // Collects printers from every location of the branch, skipping blanks and names already
      // collected, so locations holding P1,P2 and P2,P3 give P1,P2,P3.
      for (i = 1; i <= locCnt; i++) {
        ptrs = ptrNames.get(brPos, i).raise(2);
        ptrCnt = ptrs.dcount();
        for (j = 1; j <= ptrCnt; j++) {
          ptrName = ptrs.get(j).toString().trim();
          if (!ptrName.equals("")) {
            ptrPos = Tools.locate(ptrs.get(j), allBrPtrs, 0);
            if (ptrPos < 1) {
              ptrCtr++;
              allBrPtrs.set(ptrCtr, ptrs.get(j));
            }
          }
        }
      }
    }
  }

  /**
   * Get Printer List that is used in the Printer Locations tab
   */
  private void getPtrList() {
    EDynArray ptrList = new EDynArray();
    EDynArray ptrIDList = new EDynArray();
    boolean inclFaxLabel = true;
    try {
      final EclipseSubroutine subr =
          new EclipseSubroutine("LOC.MAINT.GET.PTR.LIST", 3);
      // Argument 2 is sent as true; arguments 0 and 1 return names and IDs in matching positions.
      subr.setArg(2, inclFaxLabel);
      subr.call();
      ptrList.setValue(subr.getArg(0));
      ptrIDList.setValue(subr.getArg(1));
    } catch (SessionException se) {
      LOGGER.error("Could Not Get Printer Listing", se);
    }
    // After a failed call these are the fresh empty arrays, so the tables then show no printers.
    allPtrNames = ptrList;
    allPtrIDs = ptrIDList;
  }

  /**
   * Return an array list of printer IDs
   */
  private EDynArray getAssignedPtrIDs() {
    EDynArray ptrIDs = new EDynArray();
    EDynArray ptrNames = assignedPtrsTable.getData();
    int ptrPos, ptrCnt;
    int i;
    String ptrID;

    ptrCnt = ptrNames.dcount();
    // The ID goes to the same position as the table row, so rows P1, X, P3 where X is not in
    // allPtrNames give IDs at 1 and 3 and nothing at 2.
    for (i = 1; i <= ptrCnt; i++) {
      ptrID = "";
      ptrPos = Tools.locate(ptrNames.get(i), allPtrNames.raise(1), 0);
      if (ptrPos > 0) {
        ptrID = allPtrIDs.raise(1).get(ptrPos).toString();
        ptrIDs.set(i, ptrID);
      }
    }
    return ptrIDs;
  }

  /**
   * Load available printer table
   */
  private void setPtrAvailTableData() {

    String ptrBrId = printerLocBranch.getID();

    // The toggle takes priority over the branch, and with neither the table is cleared; the header
    // always names the source used.
    if (ptrsToggle.isSelected()) {
      availPtrsTable.setData(allPtrNames.raise(1));
      availPtrsColumn.setHeaderValue("Available Printers - Br: ALL");
    } else if (!ptrBrId.equals("")) { // Branch selected
      availPtrsTable.setData(allBrPtrs);
      availPtrsColumn.setHeaderValue("Available Printers - Br: "
          + printerLocBranch.getID());
    } else {
      availPtrsTable.clearTable();
      availPtrsColumn.setHeaderValue("Available Printers");
    }
    // These controls stay enabled from the first load onward.
    addButton.setEnabled(true);
    removeButton.setEnabled(true);
    ptrsToggle.setEnabled(true);
  }

  /**
   * Load assigned printer table
   */
  private void setPtrAssignedTableData() {
    assignedPtrsTable.setData(assignedPtrs);
  }

  private void addPrinter() {
    boolean itemFound;
    EDynArray newRow;
    // The row count is taken once, so the duplicate check compares each selected name against the
    // rows present before this call.
    int tableCnt = assignedPtrsTable.getRowCount();
    String locSelected;

    final int[] selRows = availPtrsTable.getSelectedRows();

    for (int i = 0; i < selRows.length; ++i) {
      locSelected = availPtrsTable.getDisplayValueAt(selRows[i], 0);
      itemFound = false;

      for (int itemPos = 0; itemPos < tableCnt && !itemFound; itemPos++) {
        if (locSelected.equals(assignedPtrsTable.getDisplayValueAt(
            itemPos, 0))) {
          itemFound = true;
        }
      }

      // Only a name not already assigned is appended, and only then is the form marked changed.
      if (!itemFound) {
        newRow = new EDynArray(locSelected);
        newRow.set(1, 1, locSelected);
        assignedPtrsTable.addRow(newRow);
        changed = true;
        saveMenuItem.setEnabled(true);
      }
    }
  }

  private void removePrinter() {
    int rows[] = assignedPtrsTable.getSelectedRows();
    int rowPos;
    int rowCt = rows.length;

    // The selection array is walked from its end so that, with indexes in ascending order, each
    // deletion leaves the lower indexes still to delete in place; changed is set even when nothing
    // was selected.
    for (rowPos = rowCt - 1; rowPos >= 0; rowPos--) {
      assignedPtrsTable.deleteRow(rows[rowPos]);
    }
    changed = true;
    saveMenuItem.setEnabled(true);
  }

  /**
   * Add a new printer Location
   */
  private boolean addNewLocation() {
    EDynArray ans;
    EDynArray ptrLoc;
    String errMsg, message;

    message = "Enter new printer location name";

    ans =
        EclipseOptionPane.showInputDialog(helpid + "addNewLocation", this,
            message, "Add New Printer Location", "",
            20);
    // A null answer or blank name returns false without changing the form.
    if (ans != null && !ans.equals(1, "")) {
      // The trimmed name is looked up in PRINTER.LOCS, and any existing record blocks the add.
      ptrLoc = Tools.readRecord("PRINTER.LOCS", ans.get(1).toString().trim());
      if (ptrLoc != null) {
        errMsg = "That name already exists.";
        EclipseOptionPane.showErrorMessage(helpid + "existingPrinterName", this,
            errMsg, "Printer Exists");
        return false;
      }

      String newPtrLocName = ans.get(1).toString();
      sTBranch = "";
      printerLoc.setValue(newPtrLocName);
      printerLocBranch.setValue("");

      setTitle("Printer Location Maintenance - " + newPtrLocName);

      ptrLocLbl.setText(newPtrLocName);
      saveMenuItem.setEnabled(true);
      shipTicketMenuItem.setEnabled(true);

      changed = true;
      // With newPtrLoc set, the next save sends NEW_RECORD, and the location has no branch, ship
      // ticket branch or printers until edited.
      newPtrLoc = true;

      allBrPtrs = new EDynArray();
      assignedPtrs = new EDynArray();
      setPtrAvailTableData();
      setPtrAssignedTableData();
      return true;
    }
    return false;
  }

  /**
   * Delete selected printer location
   */
  private boolean deleteLocation() {
    int resp;
    String msg, ptrLoc;

    // A blank location returns false without asking, so nothing is deleted.
    if (printerLoc.getID().equals(""))
      return false;

    ptrLoc = printerLoc.getID();
    msg = "Do you want to continue?";
    resp =
        EclipseOptionPane.showConfirmDialog(helpid + "deleteLocation", this,
            msg, "Delete Location - " + ptrLoc, 5, 2);

    if (resp != EclipseOptionPane.YES_OPTION) {
      return false;
    }
    return true;
  }

  /**
   * Clears the form without saving and resets newPtrLoc. sTBranch keeps its value until the next
   * location is keyed or created.
   */
  private void clearAndRestart() {
    printerLoc.setValue("");
    printerLocBranch.setValue("");
    availPtrsTable.clearTable();
    availPtrsColumn.setHeaderValue("Available Printers");
    assignedPtrsTable.clearTable();
    printerLoc.requestFocus();
    changed = false;
    newPtrLoc = false;
  }

  private void createNodes() {
    int brCnt, j;
    int k, locCnt;
    int l, ptrCnt;
    EDynArray locs, ptrs;
    String ptrName;

    // Builds a hidden root, a Branches node, then "Branch: ", "Location: " and "Printer: " nodes;
    // treePathSelected and the renderer depend on these prefixes.
    topNode = new DefaultMutableTreeNode();

    brNode = new DefaultMutableTreeNode("Branches", true);

    brCnt = ptrBranches.dcount();
    for (j = 1; j <= brCnt; j++) {
      ptrBranchNode =
          new DefaultMutableTreeNode("Branch: "
              + ptrBranches.toString(j).toString(), true);

      // Find location for this branch
      locs = ptrLocs.get(j).raise(1);
      locCnt = locs.dcount();
      for (k = 1; k <= locCnt; k++) {
        ptrLocNode =
            new DefaultMutableTreeNode("Location: " + locs.get(k).toString(),
                true);
        ptrBranchNode.add(ptrLocNode);

        // Display printers in current location
        ptrs = ptrNames.get(j, k).raise(2);
        ptrCnt = ptrs.dcount();
        for (l = 1; l <= ptrCnt; l++) {
          ptrName = ptrs.get(l).toString().trim();
          if (!ptrName.equals("")) {
            ptrNode = new DefaultMutableTreeNode("Printer: " + ptrs.get(l).toString());
            ptrLocNode.add(ptrNode);
          }
        }
      }
      brNode.add(ptrBranchNode);
    }
    topNode.add(brNode);
  }

  private void createTree() {
    // Each call builds a new tree, scroll pane, panels and info pane, so a rebuild starts with an
    // empty Location Info pane.
    tree = new ETree(topNode);

    tree.setRowHeight(20);

    tree.setRootVisible(false);
    tree.setShowsRootHandles(false);
    tree.setAutoscrolls(true);

    tree.setCellRenderer(new PrinterLocRenderer());

    // Only a single tree item is selectable
    tree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Expanding Branches shows every branch at open, since the root itself is hidden.
    tree.expandPath(new TreePath(brNode.getPath()));

    // Add a selection listener so we can display the proper pane
    tree.addTreeSelectionListener(this);
    tree.addTreeExpansionListener(this);
    tree.addMouseListener(this);

    // Set the size of the tree viewing area
    treeView = new JScrollPane(tree);

    TitledBorder treeBorder = new TitledBorder("Printer Locations");

    treeView.setPreferredSize(new Dimension(600, 250));
    treeView.setBorder(treeBorder);

    treePanel = new JPanel(new BorderLayout());
    treePanel.add(treeView, BorderLayout.CENTER);

    locInfoLabel = createLocInfoLabel();

    locPanel = new JPanel(new BorderLayout());
    locPanel.setBorder(BorderFactory.createTitledBorder("Location Info"));
    locPanel.setPreferredSize(new Dimension(600, 150));

    JScrollPane sp = new JScrollPane(locInfoLabel);
    sp.setViewportBorder(null);
    sp.setBackground(getBackground());
    locPanel.add(sp);
  }

  private void updateTreeView() {

    getLocTreeInfo();
    // The old components are detached only when a tree exists, then new ones are built and placed
    // in the same positions.
    if (treeView != null) {
      treeView.remove(tree);
      treePanel.remove(treeView);
      ptrTreeTab.remove(treePanel);
      ptrTreeTab.remove(locPanel);
    }
    createNodes();
    createTree();
    ptrTreeTab.add(treePanel, BorderLayout.NORTH);
    ptrTreeTab.add(locPanel, BorderLayout.CENTER);
    ptrTreeTab.revalidate();
  }

  /**
   * Picks the icon by the label's prefix, so the Branches node also gets the branch icon because
   * its text starts with "Branch".
   */
  public class PrinterLocRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(final JTree tree,
        final Object value, final boolean sel, final boolean expanded,
        final boolean leaf, final int row, final boolean hasFocus) {

      final JLabel l =
          (JLabel) super.getTreeCellRendererComponent(tree, value, sel,
              expanded, leaf, row, hasFocus);

      if (value instanceof DefaultMutableTreeNode) {
        if (l.getText().startsWith("Branch")) {
          icon = ImageLoader.getImageIcon("branch_small.png");
        } else if (l.getText().startsWith("Location")) {
          icon = ImageLoader.getImageIcon("folder_print.png");
        } else if (l.getText().startsWith("Printer")) {
          icon = ImageLoader.getImageIcon("print.gif");
        }
        if (icon != null) {
          l.setIcon(icon);
        }
      }
      return l;
    }
  }

  /**
   * Required by TreeExpansionListener; expansion needs no handling.
   */
  public void treeCollapsed(TreeExpansionEvent event) {
  }

  public void treeExpanded(TreeExpansionEvent event) {
  }

  /**
   * Required by MouseListener; clicks are handled through tree selection instead.
   */
  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent event) {
  }

  public void mouseReleased(MouseEvent e) {
  }
}
