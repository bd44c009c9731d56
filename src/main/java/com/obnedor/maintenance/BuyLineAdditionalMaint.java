package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.BuyLine;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Buyline additional impress process.
 */
public class BuyLineAdditionalMaint extends ContentPane implements ActionListener, InputChangeListener {

  /**
    * The 5-arg constructor; passes the buy line file, the buy line branch file,
    * and the key to the buyline record to be edited.
    * @param parent_file The BuyLine file that is to be edited
    * @param child_file The BuyLineBranch file that is to be edited
    * @param buyline_id The key to the buyline record to be edited.
    * @param hierarchy_br The hierarchy to default to.
    * @param view_only A flag indicating whether the dialog is view only or not
    */

  public BuyLineAdditionalMaint(BuyLine parent_file, BuyLineBranch child_file, String buyline_id, String hierarchy_br, boolean view_only) {
    super("Buy Line Additional Data");
    buy_line_file = parent_file;
    buy_line_br_file = child_file;
    buy_line_id = buyline_id;
    init_hierarchy = hierarchy_br;
    this.view_only = view_only;
  }

  /**
    * Apply the view only state, start tracking changes, and enable
    * the central P/O fields according to the combine flag.
    */

  public void frameOpened(EclipseFrameEvent evt) {
    setViewOnly(view_only);

    // Change tracking starts only when editable, matching windowCloseAllowed, which returns early
    // in view only mode.
    if (!isViewOnly()) {
      buy_line_file.startChanges();
      buy_line_br_file.startChanges();
    }
    // The P/O transfer and P/O cost fields are usable only while combine starts with "Y", which is
    // the same rule inputValueChanged applies.
    if (combine_field.getDisplayString().startsWith("Y")) {
      centralPOXfer_field.setEnabled(true);
      usePOCost_field.setEnabled(true);
    } else {
      centralPOXfer_field.setEnabled(false);
      usePOCost_field.setEnabled(false);
    }
  }

  /**
    * If the windows close is attempted, let the user know (if they so
    * desire) if changes have been made to the file.
    */

  public boolean windowCloseAllowed() {
    if (isViewOnly()) return true;

    boolean should_update = false;

    if (buy_line_file.isChanged() || buy_line_br_file.isChanged()) {
      // Option 1 discards, 6 commits, and any other answer keeps the window open with tracking
      // still active.
      int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
      if (ans == EclipseOptionPane.NO_OPTION)
        should_update = false;
      else if (ans == EclipseOptionPane.YES_OPTION)
        should_update = true;
      else
        return false;
    }
    // Both files are always committed or ignored together, so the two records stay consistent.
    if (should_update) {
      buy_line_file.commitChanges();
      buy_line_br_file.commitChanges();
    } else {
      buy_line_file.ignoreChanges();
      buy_line_br_file.ignoreChanges();
    }

    return true;
  }

  /**
    * An input has changed; this may happen even when an ENTER key
    * is pressed without a change.
    */

  public void inputValueChanged(InputChangeEvent evt) {

    if ( evt.getSource().equals(combine_field)) {                   // COMBINE.BRANCH
      buy_line_file.setField(BuyLine.COMBINE_BRANCH, evt.getNewID());
      if (evt.getNewDisplayString().startsWith("Y")) {
        centralPOXfer_field.setEnabled(true);
        centralPOXfer_field.requestFocus();
        usePOCost_field.setEnabled(true);
      } else {
        // When combine is turned off, both dependent flags are reset to "0" in the field and in
        // the record before the fields are disabled.
        centralPOXfer_field.setValue(YNValidation.getInputValue("0",true));
        buy_line_file.setField(BuyLine.CENTRAL_PO_XFER, "0");

        centralPOXfer_field.setEnabled(false);
        usePOCost_field.setValue(YNValidation.getInputValue("0",true));
        buy_line_file.setField(BuyLine.USE_PO_COST, "0");

        usePOCost_field.setEnabled(false);
      }
    } else if (evt.getSource().equals(nonstock_field)){             // DFLT.NS.PRODUCT
      buy_line_file.setField(BuyLine.DFLT_NS_PRODUCT, evt.getNewID());
    } else if (evt.getSource().equals(credCheckYN)) {               // CREDIT.CHECK
      buy_line_file.setField(BuyLine.CREDIT_CHECK, evt.getNewID());
    } else if (evt.getSource().equals(centralPOXfer_field)) {        // CENTRAL.PO.XFER
      buy_line_file.setField(BuyLine.CENTRAL_PO_XFER, evt.getNewID());
    } else if (evt.getSource().equals(usePOCost_field)) {           // USE.PO.COST
      buy_line_file.setField(BuyLine.USE_PO_COST, evt.getNewID());
    }
  }

  /**
   * Column 3 is the Use Avg Lead Time checkbox and column 4 the Override Plenty Days value,
   * following DISPLAY_KEYS.
   */
  public void inputValueChanged(TableInputChangeEvent evt) {
    int row = evt.getRow();
    int col = evt.getColumn();
    String cur_br = table.getIDValueAt(row, 0);

    if (col == 3) {

      //row filed is changed and has values greater than 0 and not empty.

      String lead_time = evt.getNewID();
      // Any value other than "" or "0" counts as set; the flag is then normalised to "1" in the
      // table and the record.
      if (!lead_time.equals("") && !lead_time.equals("0")) {

        // setPlentyDays clears the stored plenty days override and shows the computed days
        // instead.
        setPlentyDays(row);
        buy_line_br_file.setField(cur_br, BuyLineBranch.USE_AVG_LEAD_TIME, "1");
        table.setDisplayValueAt("1", row, 3,false);
        table.setIDValueAt("1", row, 3,false);
        table.setOverridenValueAt(true, row, 3, false);

      } else { //row filed is changed and 0 or empty.

        buy_line_br_file.setField(cur_br, BuyLineBranch.USE_AVG_LEAD_TIME, "");
        table.setDisplayValueAt("", row, 3, false);
        table.setIDValueAt("", row, 3, false);
        //reset the Plenty Days display to the stored table value.
        String cur_value = table.getIDValueAt(row, 4);
        table.setIDValueAt(cur_value, row, 4, false);
        table.setDisplayValueAt(cur_value, row, 4, false);
      }
    }

    // While Use Avg Lead Time is set, edits to Override Plenty Days are rolled back to the old
    // value in both the record and the table.
    if (col == 4 && !table.getIDValueAt(row, 3).equals("") && !table.getIDValueAt(row, 3).equals("0")) {

        //restore old value when Use Avg Lead flag is set to Y.

        buy_line_br_file.setField(cur_br, BuyLineBranch.OVRD_PLENTY_DAYS, evt.getOldID());
        table.setDisplayValueAt(evt.getOldDisplayString(), row, 4,false);
        table.setIDValueAt(evt.getOldID(), row, 4,false);
        table.setOverridenValueAt(true, row, 4, false);

    }
  }

  /**
    * Let the calling class know that our content pane has menus
    * that need to be merged into the wrapper menus of the main
    * window.
    */

  public boolean hasExternalMenus() {
    return true;
  }

  /**
    * Return a list of menu components so the menus can be merged
    * into the main window.
    */

  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File", 'f', this, this);
    // The File menu depends on the table, so this must run after initContent.
    table.addStandardMenuItems(menus[0], true, true);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    return menus;
  }


  /**
    * Handle action events from menu.
    */

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    if (cmd.equals("Exit"))
      closeWindow();
  }

  /**
    * Create all the GUI components that this dialog is built from.
    */

  public void initContent() {
    Validation val = new Validation("UD.FORMS,1", "");
    EclipseTableColumn[] columns = new EclipseTableColumn[7];
    columns[0] = TableColumnFactory.createBranchColumn("Branch/Terr", false, 8, true, true,15);
    columns[1] = TableColumnFactory.createInputTableColumn("Warranty", val, 25, true, false,true, 35);
    columns[2] = TableColumnFactory.createInputTableColumn("Procurement Buyer", new Validation("INITIALS", "MCU"), 8, true, false,true, 20);
    columns[3] = TableColumnFactory.createCheckBoxColumn("Use Avg Lead Time");
    columns[4] = TableColumnFactory.createNumberColumn("Override Plenty Days", 0, 0, true, 20);
    columns[5] = TableColumnFactory.createDateColumn("Expire Date", true, 15);
    columns[6] = TableColumnFactory.createNumberColumn("%OP", 0, 0, true, 10);

    // DISPLAY_KEYS must stay in the same order as the columns array, since each key fills the
    // column at its index.
    table = new BranchatedTable(columns, DISPLAY_KEYS);
    table.addTableInputChangeListener(this);
    table.setData(buy_line_br_file, init_hierarchy);
    table.setHelpID("buyLineTable");

    // Rows already flagged for average lead time show computed days when the screen first opens.
    int row_cnt = table.getRowCount();
    for (int row_x = 0; row_x < row_cnt; row_x++) {
      if (!table.getIDValueAt(row_x, 3).equals("") && !table.getIDValueAt(row_x, 3).equals("0")) {
         setPlentyDays(row_x);
      }
    }
    setLayout(new BorderLayout());
    add(createTopPanel(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    addViewOnlyComponent(table);
  }

  /**
   * Plenty days are read from the subroutine for this branch and buy line; if it fails, the
   * current display value is kept.
   */
  public void setPlentyDays(int temp_row) {

        String cur_br = table.getIDValueAt(temp_row, 0);
        String plenty_days = table.getDisplayValueAt(temp_row, 4);
        try {
          EclipseSubroutine subr = new EclipseSubroutine("GET.PLENTY.DAYS", 3);
          subr.setArg(0, cur_br);
          subr.setArg(1, buy_line_id);
          subr.call();
          plenty_days = subr.getArg(2);
        } catch (SessionException ex) {
          ex.printStackTrace();
        }
        table.setDisplayValueAt(plenty_days, temp_row, 4, false);
        // The ID and the stored override are blanked, so the displayed days are shown only and
        // never saved.
        table.setIDValueAt("", temp_row, 4, false);
        buy_line_br_file.setField(cur_br, BuyLineBranch.OVRD_PLENTY_DAYS, "");
        table.setOverridenValueAt(true, temp_row, 4, false);

  }


  private JPanel createTopPanel() {

    // Initialize the data fields to edit

    // Combine field.

    combine_field = new InputField("combine_inp", new YNValidation(), -1, false);
    combine_field.addInputChangeListener(this);
    combine_field.setValue(YNValidation.getInputValue(buy_line_file.getField(BuyLine.COMBINE_BRANCH),false));

    // Create Central P/O Transfers field.

    centralPOXfer_field = new InputField("central_inp", new YNValidation(), -1, false);
    centralPOXfer_field.addInputChangeListener(this);
    centralPOXfer_field.setValue(YNValidation.getInputValue(buy_line_file.getField(BuyLine.CENTRAL_PO_XFER),false));

    // Use P/O Cost field.

    usePOCost_field = new InputField("POCost_inp", new YNValidation(), -1, false);
    usePOCost_field.addInputChangeListener(this);
    usePOCost_field.setValue(YNValidation.getInputValue(buy_line_file.getField(BuyLine.USE_PO_COST),false));

    nonstock_field = new InputField("nonstock_inp", new ProductValidation(), 35, true);
    nonstock_field.setID(buy_line_file.getField(BuyLine.DFLT_NS_PRODUCT));
    nonstock_field.addInputChangeListener(this);
    try {
      // Only the display string is affected on failure; the product ID has already been set.
      nonstock_field.setDisplayString(Tools.oconv(buy_line_file.getField(BuyLine.DFLT_NS_PRODUCT), "TPRODUCT;X;1;1"));
    } catch (Exception e) {
      String msg = "Error encountered while reading the product description.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }

    // Credit Check for Non-Stock field

    credCheckYN = new InputField("cred_inp", new YNValidation(), -1, false);
    credCheckYN.addInputChangeListener(this);
    credCheckYN.setValue(YNValidation.getInputValue(buy_line_file.getField(BuyLine.CREDIT_CHECK),false));

    addViewOnlyComponent(combine_field);
    addViewOnlyComponent(centralPOXfer_field);
    addViewOnlyComponent(usePOCost_field);
    addViewOnlyComponent(nonstock_field);
    addViewOnlyComponent(credCheckYN);

    // Now, add the components positively to the panel.

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    GridBagConstraints gc = Tools.createConstraints();
    gc.gridy = 0;
    panel.add(new JLabel("Combine on Central P/O"), gc);
    gc.gridy++;
    panel.add(new JLabel("Create Central P/O Transfers"), gc);
    gc.gridy++;
    panel.add(new JLabel("Use P/O Cost on Central P/O Transfers"), gc);
    gc.gridx = 1;
    gc.weightx = 1.0;
    gc.gridy = 0;
    panel.add(combine_field, gc);
    gc.gridy++;
    panel.add(centralPOXfer_field, gc);
    gc.gridy++;
    panel.add(usePOCost_field, gc);
    gc.gridx = 2;
    gc.weightx = 0;
    gc.gridy = 0;
    panel.add(new JLabel("Default Nonstock Template"), gc);
    gc.gridy++;
    panel.add(new JLabel( "Disable Credit Check for Non-Stocks" ), gc );
    gc.gridx = 3;
    gc.weightx = 1.0;
    gc.gridy = 0;
    panel.add(nonstock_field, gc);
    gc.gridy++;
    panel.add(credCheckYN, gc);

    return panel;
  }

  private JPanel createStatusBar() {
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add(new JLabel(), 0.4);
    bar.add(table.getHierarchyLabel(), 6, 0.3);
    bar.add(getViewOnlyLabel(), 6, 0.3);
    return bar;
  }

  /**
   * Index order sets the column mapping: 3 is USE_AVG_LEAD_TIME and 4 is OVRD_PLENTY_DAYS.
   */
  private static final FieldKey[] DISPLAY_KEYS = { BuyLineBranch.BRANCH_INDEX, BuyLineBranch.WARRENTY_SCREEN, BuyLineBranch.PROCUREMENT_BUYER, BuyLineBranch.USE_AVG_LEAD_TIME, BuyLineBranch.OVRD_PLENTY_DAYS, BuyLineBranch.EXPIRE_DATE, BuyLineBranch.PERCENT_OP };

  private BranchatedTable table;
  private BuyLine buy_line_file;
  private BuyLineBranch buy_line_br_file;
  private String buy_line_id;
  private String init_hierarchy;
  private InputField combine_field;
  private InputField centralPOXfer_field;
  private InputField usePOCost_field;
  private InputField nonstock_field;
  private InputField credCheckYN;

  private static final String CLASS_NAME = BuyLineAdditionalMaint.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
//class BuyLineAdditionalMaint
