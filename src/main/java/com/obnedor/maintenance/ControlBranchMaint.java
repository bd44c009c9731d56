package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.table.AbstractEclipseCellEditor;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseNumberEditor;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseYNRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Displays the BR control maintenance: a control value per branch.
 */ 
public class ControlBranchMaint
    extends ContentPane
    implements InputChangeListener, TableInputChangeListener, ActionListener, ControlParameterEditor
{

  /**
   * The logger is keyed on ControlRecordEditor's name, so this class's messages appear under that
   * logger.
   */
  protected static final Logger LOGGER = Logger.getLogger(ControlRecordEditor.class.getName());

  /** Used to select the branch or branch/territory */
  private BranchInputField branch_field;
  
  protected EclipseTable table;
  
  private EButton clearAllButton;

  private EButton setAllButton;

  private EButton copyButton;

  protected EButton expandButton;

  private EButton logButton;

  private EButton saveButton;

  private EButton closeButton;
  
  /** The dictionary ID being maintained */
  private String cmp_id;
  
  /** The display field of the dictionary ID being maintained */
  private String display;
  
  /** The dictionary record of the current ID */
  private EDynArray cmp_rec;
  
  /** The current control data of the variable */
  protected EDynArray ctrl_data; 
  
  /** The full list of all branches */
  protected EDynArray full_data;
  
  /** The previous list of branches */
  protected EDynArray old_full_data;

  /**
   * Multi-value mode reads the edited value by ID instead of by display text and gives the editor
   * the display field as its multi-value label.
   */
  protected boolean isMultiValue;
  
  private boolean territoryEnabled;
  
  private boolean authIgnored;
  
  public static final String OK_OPTION = "OK";
  
  public static final String CANCEL_OPTION = "Cancel";
 

  /**
   * Constructs an instance of ControlBranchMaint. 
   * @param id - The dictionary ID being maintained.
   * @param disp - The dictionary display information of the dictionary ID.
   * @param cmp_rec - The current dictionary record of the dictionary ID.
   * @param data - The current control data of the dictionary ID.
   */
  public ControlBranchMaint(String id, String disp, EDynArray cmp_rec, EDynArray data)
  {
    super();
    cmp_id = id;
    display = disp;
    this.cmp_rec = cmp_rec;    
    ctrl_data = data;
    isMultiValue = false;
    territoryEnabled = true;
    // Defaults give single-value mode, territories enabled and authorization ignored; subclasses
    // change them through the protected setters.
    authIgnored = true;
  }
  
  /**
   * Constructs an instance of ControlBranchMaint with no parameters. 
   */
  public ControlBranchMaint()
  {
    this(null, null, null, null);
  }
  
  /**
   * Initiates with the provided values. 
   * @param id - The dictionary ID to be maintained
   * @param disp - The display information for the dictionary ID.
   * @param cmp_rec - The dictionary record information the of dictionary ID.
   * @param viewOnly - Determines whether we are just viewing this panel or
   * whether we are updating the variable.
   */
  public void initValues(String id, String disp, EDynArray cmp_rec, boolean viewOnly)
  {
    cmp_id = id;
    display = disp;
    this.cmp_rec = cmp_rec;
    
    EclipseSubroutine ctrlMaintGetData;

    ctrlMaintGetData = new EclipseSubroutine("CONTROL.MAINT.GET.DATA", 5);
    ctrlMaintGetData.setArg(0, id);
    try {
      // A host failure is only printed, so ctrl_data is then built from whatever argument 4 holds
      // after the failed call.
      ctrlMaintGetData.call();
    } catch (SessionException e) {
      e.printStackTrace();
    }
    ctrl_data = new EDynArray(ctrlMaintGetData.getArg(4));
  }
  
  /**
   * When an input change is detected, call setTableData.  
   */
  public void inputValueChanged(InputChangeEvent evt)
  {
    Object src = evt.getSource();
    
    if (src == branch_field) {
      setTableData();
    }
  }
 
  /**
   * Inform the full_data EDynArray about the new data.
   * @param evt - The input evt happening.
   */
  public void inputValueChanged(TableInputChangeEvent evt)
  {
    String new_id = new String("");
    
    String conv = ctrl_data.toString(5);
    int row = evt.getRow();
    
    // With no conversion or an "MCU" conversion, the value is read back from the cell; any other
    // conversion takes the new ID from the event.
    if (conv.equals("") || conv.equals("MCU")) {
      if (isMultiValue) 
        new_id = table.getIDValueAt(row, 1);        
      else
        new_id = table.getDisplayValueAt(row, 1);
    }
    else {
      new_id = evt.getNewID();
    }
 
    String branch = table.getIDValueAt(row, 0);
    
    int pos = getBranchPos(branch);
    
    // A branch not in full_data gives -1 and the edit is dropped.
    if (pos > 0) {
      full_data.set(pos, 2, new_id);
      // The display text is kept as the second subvalue of the same value so it can be shown
      // without a further lookup.
      full_data.set(pos, 2, 2, table.getDisplayValueAt(row, 1));
    }
  }
 
  /**
   * Initializes the previous data to be equal to the 
   * current states of the branches.
   */
  @Override
  public void frameOpened(EclipseFrameEvent evt)
  {
    // Starts as Cancel so closing without saving reports no change.
    setReturnValue(CANCEL_OPTION);

    boolean expandable = ctrl_data.toBoolean(7);
    // Expand is only usable when editing and when attribute 7 of the control data allows it.
    expandButton.setEnabled(! isViewOnly() && expandable);
    
    
    full_data = new EDynArray();
    
    int ct = ctrl_data.dcount(1);
    for (int j = 1; j <= ct; j++) {
      full_data.set(j, 1, ctrl_data.get(1, j));
      full_data.set(j, 2, ctrl_data.get(2, j));
    }
    
    // A copy of the loaded rows; isChanged compares against it to decide whether to ask for a
    // reason and save.
    old_full_data = new EDynArray(full_data);
    
    table.setData(full_data);
  }
  
  /**
   * Determines whether this pane can be closed.
   * @return true if all data has been stored or canceled.
   */
  public boolean windowCloseAllowed()
  {
    boolean retVal = true;
    if(isChanged()) {
    
      StringBuffer reason = new StringBuffer();
      int promptValue = EclipseOptionPane.showReasonForChangeDialog(
          "ReasonForChange", this, false, reason);
      // 6 is taken as Yes (save and return OK) and 1 as No (discard and return Cancel); any other
      // answer keeps the window open.
      if (promptValue == EclipseOptionPane.YES_OPTION) {
        EclipseSubroutine ctrlMaintUpdate = new EclipseSubroutine(
            "CONTROL.MAINT.UPDATE", 5);
        try {
          ctrlMaintUpdate.setArg(0, 3);
          ctrlMaintUpdate.setArg(1, cmp_id);
          ctrlMaintUpdate.setArg(2, cmp_rec.toString());
          ctrlMaintUpdate.setArg(3, getData());
          ctrlMaintUpdate.setArg(4, reason);
          ctrlMaintUpdate.call();
          // Clears cached dictionary data so later reads see the saved record.
          StaticDataManager.clearCMPRecordData();
          setReturnValue(OK_OPTION);
        } catch (SessionException e) {
          String addlInfo = ErrorLogDialog.showDialog(this,
              "Could not communicate with host to update record",
              ControlBranchMaint.class.getName(), e);
          LOGGER.error(this, e, addlInfo);
        }
        // OK is returned only when the update call succeeded.
      } else if (promptValue == EclipseOptionPane.NO_OPTION) {
        setReturnValue(CANCEL_OPTION);
      } else {
        retVal = false;
      }
    }  
    return retVal;
  }
  
  /**
   * Determines whether this pane has changed.
   * @return true if any data has changed.
   */
  public boolean isChanged()
  {
    return ! old_full_data.equals(full_data);
  }
  
 /**
  * Returns the data of all branches.
  */
  public EDynArray getData()
  {
    return full_data;
  }
  
  protected boolean isMultiValue()
  { 
    return isMultiValue; 
  } 
  
  protected void setMultiValue(boolean isMultiValue)
  { 
    this.isMultiValue = isMultiValue; 
  } 
  
  protected boolean isTerritoryEnabled()
  { 
    return territoryEnabled;
  }
  
  protected void setTerritoryEnabled(boolean territoryEnabled)
  { 
    this.territoryEnabled = territoryEnabled;
  }
  
  protected boolean isAuthIgnored()
  { 
    return authIgnored; 
  } 
  
  protected void setAuthIgnored(boolean authIgnored)
  {
    this.authIgnored = authIgnored;
  }
    
  /**
   * Fill the table with the data of the selected branches.
   */
  private void setTableData()
  {    
    EDynArray data = new EDynArray();
        
    // The table shows only the branches chosen in branch_field, while edits are stored in
    // full_data for every branch.
    EDynArray brs = branch_field.getSelectedBranches(); 
    
    int ct = brs.dcount(1);
    for (int j = 1; j <= ct; j++) {
      String branch = brs.toString(1, j);
      data.set(j, 1, branch);
      data.set(j, 2, getBranchValue(branch, 2));
    }
    
    table.setData(data);
  }
  
  /**
   * Gets the position of a specified branch in the full_data EDynArray.
   * If no branch is found it returns -1.
   * @param branch - String of the segment to search for.
   */
  protected int getBranchPos(String branch)
  {
    // Rows of full_data are attributes; returns the first attribute whose first value equals the
    // branch.
    int ct = full_data.dcount();
    
    for(int j = 1; j <= ct; j++)
    {
      if (full_data.toString(j, 1).equals(branch))
        return j;
    }
    
    return -1;
  }

  /** 
   * Sets the value for a specified branch.
   * @param branch - Branch to set the value on.
   * @param value - Value input.
   */
  private void setBranchValue(String branch, Object value)
  {
   // An unknown branch gives position -1, which is passed to the array unchecked.
   full_data.set(getBranchPos(branch), 2, value);
  }

 /** 
  * Retrives the value of the specified branch.
  * @param branch - The branch to get the value for.
  * @param svm - The svm position in full_data.
  */
  private EDynArray getBranchValue(String branch, int svm)
  {    
    return full_data.get(getBranchPos(branch), 2, svm);
  }
  
  /**
   * Invoked when an action occurs.
   * @param evt - The event triggering the action.
   */
  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    
    // These commands act on the selected row, so they are refused when no row is selected.
    if ((cmd.equals("Set All") || cmd.equals("Copy") || cmd.equals("Log") || cmd.equals("Expand")) &&
        table.getSelectedRow() == -1) {
      EclipseOptionPane.showErrorMessage("", this, "Select a branch.");
      return;
    }
    
    if (cmd.equals("Clear All")) 
      clearAll();
    else if (cmd.equals("Set All")) 
      setAll();
    else if (cmd.equals("Copy")) 
      copyValue();
    else if (cmd.equals("Expand")) 
      showTextAreaDialog();
    else if (cmd.equals("Log"))  {
      // The log key is attribute 3 of the dictionary record and the selected branch, joined by
      // "~".
      MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR",
          cmp_rec.get(3).toString() + "~" + table.getValueAt(table.getSelectedRow(), 0) ,
          cmp_rec.get(1).toString());
      EclipseWindowController.showDialog(this, maintLog, true);
    }
    else if (cmd.equals("Save")) {
      setReturnValue(OK_OPTION);
      closeWindow();
    }
    else if (cmd.equals("Exit") || cmd.equals("Close")) {
      setReturnValue(CANCEL_OPTION);
      closeWindow();
    }
  }
  
  /**
   * Clear out all of the values for the branches.
   */
  private void clearAll()
  {
    int row_ct = table.getRowCount();
    
    for (int row = 0; row < row_ct; row++) {
      // Clearing only changes the table cells; full_data is updated through the table input
      // listener.
      table.setValueAtAbsolute("", row, 1 );
    }  
  }
 
  /**
   * Sets all of the branches' cells to the selected cell's value.
   */
  private void setAll()
  {
    int row_ct = table.getRowCount();
    Object value = table.getValueAt(table.getSelectedRow(), 1);
    for (int row = 0; row < row_ct; row++) {
      // Sets the table cell and full_data directly, so every branch row shown gets the same value
      // in full_data.
      table.setValueAtAbsolute(value, row, 1, true);
      setBranchValue(table.getValueAt(row, 0).toString(), value);
    }
  }
  
  /**
   * Copy the value of the selected cell to the
   * specified branch or territory.
   */
  private void copyValue()
  {
    String value = table.getIDValueAt(table.getSelectedRow(), 1);
    String message = "Enter branch or territory to copy to";
    BranchInputField field = new BranchInputField("Branch_Input", 
        4, true, true, false);
    EDynArray result = EclipseOptionPane.showInputDialog
        ("Branch_Input", this, message, field, getTitle(), true);

    EDynArray brs = result.get(1); 
    
    int ct = brs.dcount(1); 
    
    // An empty result from the dialog leaves the data untouched.
    if (!brs.equals("")) {
      for (int j = 1; j <= ct; j++) {
        String branch = brs.toString(1, j);
        setBranchValue(branch, value);
      }
      // Redraws the visible rows so the copied values appear.
      setTableData();
    }
  }
  
  /**
   * Display a TextAreaDialog where the user can edit the full value of the selected branch.
   */
  private void showTextAreaDialog()
  {
    int row = table.getSelectedRow();
    
    // get branch ID for row
    String branch = table.getIDValueAt(row, 0);
    String title = cmp_rec.toString(2) + " - " + branch;
    
    // The whole stored value is raised by one level so each value becomes a line in the text area.
    EDynArray value = getBranchValue(branch, 0).raise(2);
    
    // between 5 and 25 rows
    int rows = Math.min(25, Math.max(5, value.dcount(1)));
    // Column count comes from attribute 7, the same attribute that enables Expand.
    int cols = ctrl_data.toInt(7);
    TextAreaDialog dialog = new TextAreaDialog("text_area", title,
        rows, cols, isViewOnly(), true, true); 
    
    dialog.setID(value.get(1).toString());
    String result = EclipseWindowController.showDialog(this, dialog, true);
    // The result is compared by reference with the "OK" literal.
    if (result == "OK") {
      // Lines from the dialog are lowered back into values before the first one is shown in the
      // cell and the whole value is stored.
      value.setValue(Tools.lower(dialog.getID(), 2));
      table.setValueAtAbsolute(value.get(1,1,1), row, 1, false);
      setBranchValue(branch, value);
    }
    
  }
    
  /**
   * Creates and arranges the components comprising this pane.
   */
  public void initContent()
  {
    setTitle(cmp_rec.toString(1));
    JPanel top_panel;
    top_panel = createTopPanel();
    table = createTable();
    table.setHelpID("CMP:" + cmp_id);
    setLayout(new BorderLayout());
    add(top_panel, BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
  }
  
  /**
   * @return Returns the buttonPanel.
   */
  protected JPanel createButtonPanel()
  {
    RowPanel buttonPanel = new RowPanel();

    clearAllButton = new EButton("clearAll", "Clear All");
    clearAllButton.addActionListener(this);
    clearAllButton.setMnemonic(KeyEvent.VK_C);

    setAllButton = new EButton("setAll", "Set All");
    setAllButton.addActionListener(this);
    setAllButton.setMnemonic(KeyEvent.VK_S);
    
    copyButton = new EButton("copy", "Copy");
    copyButton.addActionListener(this);
    copyButton.setMnemonic(KeyEvent.VK_O);
    
    expandButton = new EButton("expand", "Expand");
    expandButton.addActionListener(this);
    expandButton.setMnemonic(KeyEvent.VK_X);

    logButton = new EButton("log", "Log");
    logButton.addActionListener(this);
    logButton.setMnemonic(KeyEvent.VK_L);

    saveButton = new EButton("save", "Save");
    saveButton.addActionListener(this);
    saveButton.setMnemonic(KeyEvent.VK_A);

    closeButton = new EButton("close", "Close");
    closeButton.addActionListener(this);
    closeButton.setMnemonic(KeyEvent.VK_E);

    buttonPanel.add(clearAllButton);
    buttonPanel.add(setAllButton);
    buttonPanel.add(expandButton);
    buttonPanel.add(logButton);
    buttonPanel.add(saveButton);
    buttonPanel.add(closeButton);

    return buttonPanel;
  }
  
  /**
   * Creates the panel the contains the branch input field.
   */
  private JPanel createTopPanel()
  {
    branch_field = new BranchInputField("branch_field", 10, 
        territoryEnabled ? 1 : 17, 
            authIgnored, true);
    // Starts with All so every branch is listed when the window opens.
    branch_field.setValue("All");
    branch_field.addInputChangeListener(this);
    branch_field.setHelpID("CMP:" + cmp_id);
    InputPanel panel = new InputPanel();
    panel.add(territoryEnabled ? "Branch/Territory" : "Branch/All", 'B', branch_field);
    return panel;
  }
  
  /**
   * Creates and returns the table.
   */
  private EclipseTable createTable()
  {
    EclipseTableColumn[] columns = new EclipseTableColumn[2]; 
    columns[0] = TableColumnFactory.createBranchColumn("Branch", false, 
        4, true, true, 10);
    columns[1] = createTableColumn();
    EclipseTable table = new EclipseTable(columns, false, true);
    table.addTableInputChangeListener(this);
    table.setSortOnChange(true);
    return table;
  }

  /**
   * Creates the main table column.
   * @return created column
   */
  protected EclipseTableColumn createTableColumn()
  {
    String heading = cmp_rec.toString(2);
    int title_wd = getFontMetrics(getFont()).stringWidth(heading);
   
    String verf = ctrl_data.toString(3);
    String format = ctrl_data.toString(4);
    String conv = ctrl_data.toString(5);
    int width = ctrl_data.toInt(6);
    boolean expand = ctrl_data.toBoolean(7);
    
    ETableComparator comp = new DisplayCellComparator();

    EclipseTableColumn column; 
    AbstractEclipseCellEditor editor;
    AbstractEclipseCellRenderer renderer;
    String multiValueText = isMultiValue ? display : "";
    
    editor = buildCellEditor(verf, format, conv, multiValueText);
    renderer = buildCellRenderer(verf, format, conv);
    
    column = new EclipseTableColumn(title, editor, renderer, comp, !expand, width);

    // Widens the column so the heading is never cut off.
    if (column.getPreferredWidth() < title_wd)
      column.setPreferredWidth(title_wd);

    return column;
  }
  
  public static AbstractEclipseCellRenderer buildCellRenderer(String verf, String format, String conv)
  {
    AbstractEclipseCellRenderer renderer;
    
    if (format.startsWith("N") || format.startsWith("R")) {
      // For "N2#10", the text after the first letter gives decimals 2.
      int decimals = Tools.uniInt(Tools.field(format.substring(1), "#", 1));
      // "MR2" scales by 2; any other conversion gives 0.
      int mr_conv = conv.startsWith("MR") ? Tools.uniInt(conv.substring(2)) : 0;
      renderer = new EclipseNumberRenderer(decimals, mr_conv, true, false);
    } 
    else if (conv.equals("YN")) {
      renderer = new EclipseYNRenderer(false);
    }
    else {
      renderer = new EclipseDisplayRenderer();
    }
    
    return renderer;
  }
  
  public static AbstractEclipseCellEditor buildCellEditor(String verf, String format, String conv, String multiValueText)
  {
    AbstractEclipseCellEditor editor;
    
    if (format.startsWith("N") || format.startsWith("R")) {
      // For "N2#10" the second "#" field gives a maximum length of 10.
      int maxLength = Tools.uniInt(Tools.field(format, "#", 2));
      int decimals = Tools.uniInt(Tools.field(format.substring(1), "#", 1));
      int mr_conv = conv.startsWith("MR") ? Tools.uniInt(conv.substring(2)) : 0;
      // Only "N" formats accept negative values; "R" formats do not.
      boolean negs = format.startsWith("N") ? true : false;
      editor = new EclipseNumberEditor(maxLength, decimals, mr_conv, true, null,
          negs,  null);
    } 
    else {
      int width = -1;
      
      if (format.startsWith("L#")) {
        // "L#12" gives an input width of 12; other formats leave width at -1, meaning not set.
        width = Tools.uniInt(format.substring(2));
      }
      
      if (multiValueText.isEmpty()) {
        editor = new EclipseInputFieldEditor(Validation.getValidation(verf, conv, format), width, true);
      }
      else { 
        editor = new EclipseInputFieldEditor(Validation.getValidation(verf, conv, format), 
                                             width, true, multiValueText, "");
      }
      
      if (width > 0) {
        ((InputField)editor.getEditor()).setIDLength(width);
        // The "!" conversion hides the entered text behind a fixed mask.
        if (conv.equals("!"))
          ((InputField)editor.getEditor()).setDisplayString("***************");
      }
    }
    return editor;
  }
}
