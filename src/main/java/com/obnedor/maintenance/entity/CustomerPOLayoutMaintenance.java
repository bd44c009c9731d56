/*
 * Provides a Swing editor for an entity's customer P/O rules. The first tab holds a default P/O
 * number, an enable check box and a two-column Format/Value table that defines a P/O layout; the
 * second tab holds a one-column list of valid P/O numbers. The constructor copies the stored flag
 * and format rows from the Entity, and frameOpened loads them into the tables. Edits then flow
 * through the input, row and action listeners, which branch on the tab showing, mark the pane
 * changed and keep the status bar's layout preview current. The format rows become both a display
 * layout and a regular expression, each cached in a string field that is cleared when rows change,
 * and P/O numbers are checked against that expression. Saving validates the rows and writes the
 * flag, formats, values, default P/O and valid list back to the Entity, after which getReturnValue
 * reports "save".
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/** allows the user to maintain the customer P/O format validation layout,
 * the default P/O number and the list of valid P/O numbers of an entity
 */
public class CustomerPOLayoutMaintenance extends ContentPane
                             implements ActionListener, TableInputChangeListener,
                                        InputChangeListener, TableRowListener,
                                        EditabilityVerifier
{
  /**         Instance Variables         **/
  private Entity entity;
  private EclipseTabbedPane tabbedPane;
  protected EclipseTable table;
  /**
   * Mirrors po_format_flag on screen; update() stores this box's selected state, while all
   * validation reads po_format_flag.
   */
  protected EclipseCheckBox po_fmt_flag;
  private EMenu[] menus;
  private JLabel poformatLayout_label;
  private JLabel poformatLength_label;
  protected EclipseTable valid_PO_list_table;
  protected EButton save_button;
  protected EButton recall_button;
  protected EButton recallAll_button;
  protected EDynArray old_data;
  protected EDynArray initial_data;
  /**
   * Set by accepted edits, row deletions and check-box clicks, and cleared only by a successful
   * update(); while true, windowCloseAllowed and loadData prompt to save first.
   */
  protected boolean changed;
  /**
   * Set by a successful update() and cleared when the user answers No at the close prompt;
   * getReturnValue turns it into "save".
   */
  protected boolean should_save_parent;

  /** constructs an object of this type
   *
   *  @param ent Entity The Entity which will be used to populate the
   *               object
   *  @param view_only boolean Specifies whether the object should be view only
   *                           or not
   */
  public CustomerPOLayoutMaintenance(Entity ent, boolean view_only) {
    super ("Customer P/O Validation - " +  ent.getField(Entity.NAME).toString());
    this.view_only = view_only;
    entity = ent;
    // Cached flag used by every validation path; actionPerformed flips it on each check-box click
    // instead of reading the box.
    po_format_flag = entity.getField(Entity.PO_FMT_VAL_FLAG).get(1).toBoolean();
    // Attribute 1 of po_format_fmt and po_format_value holds the stored rows, position i of one
    // pairing with position i of the other, as loadData reads and update writes them.
    po_format_fmt   = entity.getField(Entity.PO_FMT_VAL_FMT).raise(1).raise(1);
    po_format_value = entity.getField(Entity.PO_FMT_VAL_VALUE).raise(1).raise(1);
  }

  @Override
  public void initContent() {

    // Tab selection is overridden so the default P/O number is checked before the Valid P/O
    // Numbers tab can be shown; an invalid non-blank value keeps the user on the current tab with
    // focus in that field.
    tabbedPane = new EclipseTabbedPane() {
      public void setSelectedIndex(int index) {
        if (index == TAB_VALID_PO_NUMBERS) {
          String po_num = po_num_dflt.getEditor().getText();
          if (!po_num.equals("")){
            // An open edit in the format table is discarded, not committed, before the check, so
            // an uncommitted cell never reaches the table data the expression is built from.
            TableCellEditor current_editor = table.getCellEditor();
            if (current_editor != null)
              current_editor.cancelCellEditing();
            if (!ValidateCustomerPOformat("Default P/O Number",po_num)) {
              po_num_dflt.requestFocus();
              return;
            }
          }
        }
        super.setSelectedIndex(index);
        // tab_with_focus is recorded only after a switch succeeds; the table listener, the
        // editability check and the row listener all branch on it rather than on the event source.
        tab_with_focus = index;

        // Any open edit in the other tab's table is cancelled, because a later commit of it would
        // be handled under the new tab_with_focus branch.
        if ((index == TAB_PO_FMT_VALIDATION) && (table != null) && (table.getRowCount() > 0) &&
            (valid_PO_list_table != null) ){
               TableCellEditor current_editor = valid_PO_list_table.getCellEditor();
               if (current_editor != null)
                 current_editor.cancelCellEditing();
            }
            if ((index == TAB_VALID_PO_NUMBERS) && (valid_PO_list_table != null) &&
                (valid_PO_list_table.getRowCount() > 0) && (table != null) ){
                  TableCellEditor current_editor = table.getCellEditor();
              if (current_editor != null)
                current_editor.cancelCellEditing();
            }
          }
        };

        // Tabs are added in the order that TAB_PO_FMT_VALIDATION (0) and TAB_VALID_PO_NUMBERS (1)
        // assume.
        tabbedPane.addTab("P/O Format Validation",  buildPOFormatValidationTab(),KeyEvent.VK_P);
        tabbedPane.addTab("Valid P/O Numbers",      buildAdditionalTab(),KeyEvent.VK_V);
        add(tabbedPane, BorderLayout.NORTH);
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /***
     * Build the P/O Format Validation Tab contents
     */
    protected Component buildPOFormatValidationTab() {
      // The labels created by the status bar here must exist before UpdateStatusBarPOformatLayout
      // runs in loadData.
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.add(createTopPanel(), BorderLayout.NORTH);
      p.add(createCenterPanel(), BorderLayout.CENTER);
      p.add(createStatusBarPOformatValidation(), BorderLayout.SOUTH);
      pack();
      return p;
    }

    protected Component buildAdditionalTab() {
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.add(createCenterPanelforValidPONumbers(), BorderLayout.CENTER);
      p.add(createStatusBarValidPONumbers(), BorderLayout.SOUTH);
      pack();
      return p;
    }
    
    private Container createCenterPanelforValidPONumbers(){
      // The single column takes 30 characters, has no header and shows seven rows; the pane
      // listens to it with the same handlers it uses for the format table.
      Validation validation = new Validation("S:VERF.INVALID.CHARS,~","");
      EclipseTableColumn[] columns = new EclipseTableColumn[1];
      columns[0] = TableColumnFactory.createInputTableColumn("",validation,30,true,true,true,-1,-1,-1,0,"","");
      valid_PO_list_table = new EclipseTable(columns,true);
      valid_PO_list_table.setTableHeader(null);
      valid_PO_list_table.addTableInputChangeListener(this);
      valid_PO_list_table.addTableRowListener(this);
      valid_PO_list_table.setGraphEnabled(false);
      valid_PO_list_table.setVisibleRowCount(7);
      addViewOnlyComponent(valid_PO_list_table);
      return valid_PO_list_table.getScrollContainer();
    }

  @Override
  public void actionPerformed(ActionEvent ev) {
    // Dispatches on the action command: the File menu's Exit and Save items, and the check box,
    // whose command is set in createTopPanel. Save does nothing unless an edit is pending.
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit")) {  // close the window
      closeWindow();
    }
    else if (cmd.equals("Save")) {
      if (changed == true) {
        update();
      }
    }
    else if(cmd.equals("po_fmt_flag")){
      // The cached regular expression is not cleared here; only table edits and row deletions
      // clear it.
      po_format_flag = !po_format_flag;
      changed = true;
    }
  }

  /**
   * update the database
   */
  private boolean update() {
    String po_format_enabled = "";
    if (po_fmt_flag.isSelected())
       po_format_enabled = "1";
    // getPOformatLength reads the cached plain layout, which UpdateStatusBarPOformatLayout
    // rebuilds after every table edit or deletion, so it reflects the current rows.
    if (getPOformatLength() > MAX_FORMAT_LENGTH) {
      tabbedPane.setSelectedIndex(TAB_PO_FMT_VALIDATION);
      EclipseOptionPane.showErrorMessage("update1",this,"P/O Format length must be 30 or less.");
      table.selectCellAt(0,1);
      return false;
    }
    // Rows are walked in order; the last row may be blank, but a blank format on any earlier row
    // stops the save with that cell selected.
    EDynArray data = table.getData();
    int rows = data.dcount();
    int file_pos = 1;
    String lastFmtToken ="";
    // Attribute 1 is emptied before refilling so rows deleted in the table do not remain in the
    // stored arrays.
    po_format_fmt.set(1,"");
    po_format_value.set(1,"");
    for (int i = 1; i<=rows; i++) {
      boolean empty_row = false;
      String fmt   = data.toString(i,1,1);
      String value = data.toString(i,2,1);
      // if the format is blank, this is a blank row
      if (fmt.equals("")) {
        // Example: with three rows where row 2 has no format, i is 2, below rows, so the save
        // fails and selects zero-based row 1.
        if (i < rows) {
	  tabbedPane.setSelectedIndex(TAB_PO_FMT_VALIDATION);          
          EclipseOptionPane.showErrorMessage("update2", this,"Invalid entry. Format is required.");
          table.selectCellAt(i - 1, 0);
          return false;
        }
        else
           empty_row = true;
      }
      // a value is required for every format row
      if (value.trim().equals("") && !empty_row && i < rows) {
	// Only rows before the last need a value, so a format chosen on the last row with an empty
	// value still passes this check.
	tabbedPane.setSelectedIndex(TAB_PO_FMT_VALIDATION);
        EclipseOptionPane.showErrorMessage("update3", this,"Invalid entry. Value is required.");
        table.selectCellAt(i - 1, 1);
        return false;
      }
      // This fires only when the last row is blank; lastFmtToken then holds the format of the row
      // before it, and i - 2 is that row's zero-based index. Example: Constant, Space, blank gives
      // i = 3 and selects row 1.
      if  (empty_row && lastFmtToken.equals("Space")) {
        tabbedPane.setSelectedIndex(TAB_PO_FMT_VALIDATION);
          EclipseOptionPane.showErrorMessage("update3", this,
                                             "Invalid entry. Space is not allowed at the end of the Customer P/O Format.");
          table.selectCellAt(i - 2, 0);
          return false;
      }

      // blank rows are skipped, so the stored values are shifted
      if (!empty_row){
         // file_pos counts only non-blank rows, so stored positions run 1, 2, 3 without gaps.
         po_format_fmt.set(1,file_pos,fmt);
         po_format_value.set(1,file_pos,value);
         file_pos++;
         lastFmtToken = fmt;
      }
    }
    // The default P/O is checked after the rows and before any write, so a failure leaves the
    // entity untouched.
    if (!ValidateCustomerPOformat("Default P/O Number",po_num_dflt.getID()))  {
      tabbedPane.setSelectedIndex(TAB_PO_FMT_VALIDATION);
      po_num_dflt.requestFocus();
      return false;
    }
    // Nothing reaches the entity until every check above has passed; the flag is stored as "1" or
    // blank.
    entity.setField(Entity.PO_FMT_VAL_FLAG,po_format_enabled);
    entity.setField(Entity.PO_FMT_VAL_FMT,Tools.lower(Tools.lower(po_format_fmt)));
    entity.setField(Entity.PO_FMT_VAL_VALUE,Tools.lower(Tools.lower(po_format_value)));

    // update the default po number
    EDynArray po_dflt = entity.getField(Entity.PO_NUM_REQ);
    // Only position 2 of attribute 1 of the P/O-required field is replaced; the rest of that field
    // is kept.
    po_dflt.set(1,2,po_num_dflt.getID());
    entity.setField(Entity.PO_NUM_REQ,po_dflt.toString());
    entity.setField(Entity.VALID_POS,getValidPONumbers());
    // Clearing changed stops the close prompt; should_save_parent makes getReturnValue report
    // "save".
    changed = false;
    should_save_parent = true;
    return true;
  }

  /**
   * collects the non-blank entries of the valid P/O numbers table
   */
  private EDynArray getValidPONumbers() {
    EDynArray return_data = new EDynArray();
    EDynArray table_data = valid_PO_list_table.getData();
    String value = "";
    // Entries that are blank or a single space are dropped; each kept value is set into attribute
    // 1 at position -1, in table row order.
    int ct = table_data.dcount();
    for(int i = 1; i<=ct; i++){
      value = table_data.toString(i,1,1);
      if (!(value.equals("") || value.equals(" ")))
         return_data.set(1,-1,value);
    }
    return return_data;
  }

  /** 
   * load the data into the dialog box
   */
  public void loadData() {
    // Reloading first runs the close check, so pending edits are offered for saving, and a cancel
    // leaves the tables as they are.
    if (!windowCloseAllowed())
      return;
    // The default P/O comes from position 2 of attribute 1, the same place update() writes it.
    po_num_dflt.setValue(entity.getField(Entity.PO_NUM_REQ).get(1,2).toString());
    po_fmt_flag.setSelected(po_format_flag);
    // With no stored format rows both arrays start empty, so later dcount and set calls have
    // arrays to work on.
    if (po_format_fmt == null) {
      po_format_fmt    = new EDynArray();
      po_format_value  = new EDynArray();
      table.clearTable();
    }
    else {
      // Table row i takes position i of the format and value arrays as columns 1 and 2.
      EDynArray tbldata = new EDynArray();
      int ct = po_format_fmt.dcount(1);
      for (int i = 1; i <= ct; i++){
        tbldata.set(i,1,po_format_fmt.get(1,i));
        tbldata.set(i,2,po_format_value.get(1,i));
      }
      table.setData(tbldata);
    }
    // The layout preview is built from the table just filled, so it matches what is on screen.
    UpdateStatusBarPOformatLayout();
    old_data = entity.getField(Entity.VALID_POS).raise(1);
    // initial_data, a clone of the stored list, is what fills the valid P/O table.
    initial_data = old_data.clone();
    if (initial_data != null) {
      valid_PO_list_table.setData(initial_data);
      old_data = new EDynArray(initial_data);
    }
  }

  public boolean isCustomerPOformatValidationEnabled() {
    return po_format_flag;
  }

  /**
   * Returns true without checking while validation is off; otherwise String.matches requires the
   * whole number to match the expression, not just a part.
   */
  public boolean HasValidCustomerPOformatLayout(String po_number) {
    boolean retValue = true;
    if (isCustomerPOformatValidationEnabled()) {
      retValue = po_number.matches(getRegExPOformatLayout());
    }
    return retValue;
  }

  /**
   * An empty string marks the cache as stale, so the expression is rebuilt on the next call after
   * resetPOValidationFormatLayout; a layout that yields an empty expression is rebuilt on every
   * call.
   */
  private String getRegExPOformatLayout() {
    if (po_format_layout_regex.equals("")) {
      calculateRegExPOformatLayout();
    }
    return po_format_layout_regex;
  }

  /***
   * builds the regular expression matching the P/O format layout
   */
  private String calculateRegExPOformatLayout() {
    // This value is kept only when validation is off; HasValidCustomerPOformatLayout, the only
    // caller path here, skips matching in that case.
    String regexStr = "*";

    if (po_format_flag){
        StringBuilder regexSb = new StringBuilder();
        if ((po_format_fmt!= null) && (po_format_value != null)) {
          EDynArray data = null;
          String fmt = "";
          String value = "";
          int ct = 0;

          // Rows come from the live table once it exists, including unsaved edits, and from the
          // stored arrays otherwise.
          if (table != null){
            data = table.getData();
            ct = data.dcount();
          }
          else {
            ct = po_format_fmt.dcount(1);
          }
          for ( int i = 1; i <=ct; i++){
             if (table != null) {
                fmt = data.toString(i,1,1);
                value = data.toString(i,2,1);
             }
             else {
                fmt   = po_format_fmt.get(1,i).toString();
                value = po_format_value.get(1,i).toString();
             }

            // Rows with no format, such as the trailing blank row, add nothing to the expression.
            if (!fmt.equals("")){
               if (fmt.equals("Space")){
                 // The value of a Space row is parsed as a number, an empty value giving none.
                 // The table listener only lets digits in. For example, "3" appends "
                 // {3}", which is exactly three spaces.
                 long num_blanks = value.equals("") ? 0 : new Long(value).longValue();

                 if (num_blanks > 0){
                   regexSb.append(" {"+num_blanks+"}");
                 }
               }
               else {
                 // Worked example: rows Alphanumeric A#, Constant -, Space 2 give [a-zA-Z][0-9]\-
                 // {2}, so X5- followed by two spaces matches.
                 int value_len = value.length();
                 for (int j = 0; j < value_len; j++) {
                    char c = value.charAt(j);

                    if (fmt.equals("Constant")) {
                       // Characters with a meaning in regular expressions are escaped so a
                       // Constant value matches literally.
                       if ((c == '\\') || (c == '-') || (c == '|') ||
                            (c == '^') || (c == '$') ||
                            (c == '[') || (c == ']') ||
                            (c == '{') || (c == '}') ||
                            (c == '(') || (c == ')') ||
                            (c == '*') || (c == '+') ||
                            (c == '?') || (c == '.'))
                           regexSb.append('\\');

                       regexSb.append(c);
                    }  else {
                       String regEx = "";

                       // For other formats, # stands for one digit and A for one letter of either
                       // case; any other character adds nothing.
                       if (c == '#')
                          regEx = "[0-9]";
                       if (c == 'A')
                          regEx = "[a-zA-Z]";

                       if (!regEx.equals(""))
                          regexSb.append(regEx);
                    }
                 }
               }
            }
          }
        }
        regexStr =  regexSb.toString();
   }
   // The result is cached even when empty, which getRegExPOformatLayout treats as not yet built.
   po_format_layout_regex = regexStr;
   return regexStr;
  }

  /**
   * The plain and HTML forms are built together, so checking the plain cache decides for the HTML
   * one as well.
   */
  private String getPOformatLayout(boolean HTMLflag) {
    String retFormatLayout = "";
    if (po_format_layout.equals("")) {
      calculatePOformatLayout();
    }
    if (HTMLflag) {
       retFormatLayout = po_format_layout_html;
    }
    else {
      retFormatLayout = po_format_layout;
    }
    return retFormatLayout;
  }

  /***
   * builds the plain and the HTML display of the P/O format layout
   */
  private String calculatePOformatLayout() {
    StringBuilder formatLayout = new StringBuilder();
    StringBuilder formatLayout_html   = new StringBuilder();
    EDynArray data = null;
    String value = "";
    String fmt = "";
    int ct = 0;

    // Same row source rule as the expression builder: the live table when it exists, otherwise the
    // stored arrays.
    if (table != null){
      data = table.getData();
      ct = data.dcount();
    }
    else {
      ct = po_format_fmt.dcount(1);
    }
    for ( int i = 1; i <=ct; i++){
      if (table != null) {
         fmt = data.toString(i,1,1);
         value = data.toString(i,2,1);
      }
      else {
         fmt   = po_format_fmt.get(1,i).toString();
         value = po_format_value.get(1,i).toString();
      }
      if (!fmt.equals("")){

         if (fmt.equals("Space")){
           // Each Space row adds that many blanks, which count toward the length limit. In the
           // HTML layout they become &nbsp; so the blanks stay visible.
           long num_blanks = value.equals("") ? 0 : new Long(value).longValue();

           for (long j = 1; j <= num_blanks ; j++) {
              formatLayout.append(" ");
              formatLayout_html.append("&nbsp;");
           }
         }
         else {
           // Constant text is shown in red in the HTML form; Alphanumeric patterns are shown as
           // typed. Example: Alphanumeric A##, Space 2, Constant -X gives the plain layout "A##
           // -X" of length 7.
           if (fmt.equals("Constant")) {
              formatLayout_html.append("<font color='red'>");
           }
           formatLayout.append(value);
           formatLayout_html.append(value);

           if (fmt.equals("Constant")) {
              formatLayout_html.append("</font>");
           }
         }
      }
   }
   po_format_layout = formatLayout.toString();
   po_format_layout_html = formatLayout_html.toString();
   return formatLayout.toString();
  }

  /**
   * Reads the cached plain layout without rebuilding it, so the length is current only after a
   * rebuild following the last reset; UpdateStatusBarPOformatLayout rebuilds first.
   */
  private int getPOformatLength() {
    return po_format_layout.length();
  }

  private String getCustomerPOformatLayoutHTML(){
    return getPOformatLayout(true);
  }

  /**
   * A blank field name falls back to P/O; the layout is the HTML form, so Constant parts show in
   * red inside the bold text.
   */
  public String getCustomerPOFormatErrMessage(String input_field_name) {
    StringBuilder errMsg = new StringBuilder();

    if (input_field_name.equals(""))
      input_field_name = "P/O";
    errMsg.append("<html><center>");
    errMsg.append(input_field_name);
    errMsg.append(" does not match the Customer P/O Format ");
    errMsg.append("<b>");
    errMsg.append(getCustomerPOformatLayoutHTML());
    errMsg.append("</b>");
    errMsg.append("</center></html>");

    return errMsg.toString();
  }

  @Override
  public void inputValueChanged(InputChangeEvent e) {
    boolean valid_change = true;

    // Only the default P/O field is handled here. changed is set even when the value fails the
    // check, and focus is pulled back only while the format tab is showing.
    if (e.getSource().equals(po_num_dflt) ) {
      valid_change = ValidateCustomerPOformat("Default P/O Number",e.getNewID());
      if (!valid_change && (tab_with_focus == TAB_PO_FMT_VALIDATION))
          po_num_dflt.requestFocus();
      changed = true;
    }
  }

  /**
   * Blank values and a disabled flag always pass; a mismatch beeps and shows the error before
   * returning false, so callers only restore focus or values.
   */
  private boolean ValidateCustomerPOformat(String fieldLabel, String newValue){
    boolean retValid = true;
    if (isCustomerPOformatValidationEnabled() && !newValue.equals("")) {
      if (!HasValidCustomerPOformatLayout(newValue)){
        String err_msg = getCustomerPOFormatErrMessage(fieldLabel);
        Toolkit.getDefaultToolkit().beep();
        EclipseOptionPane.showErrorMessage("po_nomatch_format",this,err_msg);
        retValid = false;
      }
    }
    return retValid;
  }

  @Override
  public void inputValueChanged(TableInputChangeEvent ev) {
     boolean valid_change   = true;
     int     row            = ev.getRow();
     int     col            = ev.getColumn();
     
      // Which table sent the event is inferred from the tab showing, not from the event source.
      if (tab_with_focus == TAB_PO_FMT_VALIDATION) {
          String fmt = table.getIDValueAt(row, 0);
          if (col == 1) {
            String fmt_value = table.getIDValueAt(row, 1);
            // Characters are checked one by one; the first failure restores the old value, selects
            // the cell and stops the loop.
            if (!fmt.equals("Constant")) {
              String invalid_input_err = "";
              for (int i = 0; i < fmt_value.length(); i++) {
                char val = fmt_value.charAt(i);

                if ((val < '0' || val > '9') && fmt.equals("Space")) {
                  invalid_input_err = "Invalid entry. Space values may only contain numeric values. \nThe number of spaces to include in the Layout";
                  valid_change = false;
                }
                // i > 1 rejects the third character, so 12 passes and 123 fails at index 2.
                if (valid_change && (i > 1) && fmt.equals("Space")) {
                  invalid_input_err = "Invalid entry. Space values are limited to 1 or 2 digits.";
                  valid_change = false;
                }
                if (!(val == 'A' || val == '#') && fmt.equals("Alphanumeric")) {
                  invalid_input_err = "Invalid entry. Alphanumeric values may only contain 'A' or '#'.";
                  valid_change = false;
                }
                if (!valid_change) {
                  Toolkit.getDefaultToolkit().beep();
                  EclipseOptionPane.showErrorMessage("inputValueChanged", this, invalid_input_err);
                  table.setValueAtAbsolute(ev.getOldID(), row, col, false);
                  table.selectCellAt(row, col);

                  break;
                }
              }
            } else {  // trim out any trailing spaces for Constant values
              // trim() drops leading blanks as well as trailing ones.
              table.setValueAtAbsolute(fmt_value.trim(),row,col,false);
            }
          }
          else if (col == 0){ // If only the Format has been changed
                                           // Update the value to 1 for a space format
            String new_value = "";

            // Changing a row's format resets its value, to 1 for Space and blank otherwise;
            // re-selecting the same format keeps the value. Example: Constant to Space sets 1.
            if (fmt.equals("Space"))
              new_value = "1";
            if (!fmt.equals(ev.getOldID()))
              table.setValueAtAbsolute(new_value,row,1,false);
          }
          // Every format-table edit clears both caches and rebuilds the preview, so the length,
          // the HTML layout and the expression follow the table.
          resetPOValidationFormatLayout();
          UpdateStatusBarPOformatLayout();
        }

      if (tab_with_focus == TAB_VALID_PO_NUMBERS) {
          String curId = valid_PO_list_table.getIDValueAt(row, col);

          // Only non-blank entries are checked: first against the layout, then, if that passed,
          // for duplicates.
          if ((col == 0)  && (curId != null) && (!curId.equals("")) ) {
            boolean select_cell = false;
            // The label makes the shared error read "Invalid entry. P/O Number does not match the
            // Customer P/O Format".
            select_cell = !ValidateCustomerPOformat("Invalid entry. P/O Number",curId);
            if (select_cell) {
              valid_PO_list_table.setValueAtAbsolute(ev.getOldID(), row, col,false);
              valid_change = false;
            }
            int rows = valid_PO_list_table.getRowCount();

            // Rows are compared by ID; the message shows a one-based row, so a clash at index 2
            // reports row 3.
            for (int i = 0; valid_change && i < rows; i++) { // check for duplicate
             if ((i != row) && !curId.equals("") && curId.equals(valid_PO_list_table.getIDValueAt(i,0))) {
                EclipseOptionPane.showMessageDialog("inputValueChanged",
                            this,
                            "Invalid entry. P/O Number already exists at row "+(i+1),
                            "Error",
                            EclipseOptionPane.ERROR_MESSAGE);
               valid_PO_list_table.setValueAtAbsolute(ev.getOldID(), row, col,false);
               valid_change = false;
               select_cell  = true;
               break;
              }
            }
            if (select_cell)
              valid_PO_list_table.selectCellAt(row, col);
           }
          }
      // changed is set for every accepted edit, including edits that no check above examined.
      if (valid_change)
         changed=true;
  }

  /***
   * the value column is only editable once a format has been chosen
   */
  @Override
  public boolean verifyEditability(int row, int col){
    boolean returnValue = true;
    // On the format tab the Value column stays locked until column 0 holds a format; outside that
    // tab this check allows every cell.
    if ((tab_with_focus == TAB_PO_FMT_VALIDATION) && (col != 0) && table.getIDValueAtAbsolute(row, 0).equals("") )
      returnValue = false;
    return returnValue;
  }

  private void resetPOValidationFormatLayout() {
    // The HTML cache is rebuilt whenever the plain one is, so it does not need clearing here.
    po_format_layout = "";
    po_format_layout_regex = "";
  }

  @Override
  public void tableRowChanged(TableRowEvent ev) {
      // Only deletions matter; a deletion on either tab marks the pane changed, but the layout is
      // rebuilt only while the format tab is showing.
      if (ev.getType() == TableRowEvent.ROW_DELETED){
        if (tab_with_focus == TAB_PO_FMT_VALIDATION) {
          resetPOValidationFormatLayout();
          UpdateStatusBarPOformatLayout();
        }
        changed = true;
      }
  }

  /** gets the return value for this object.
   *
   *  @return String the return value for this object is "save" if a save occured
   *                 otherwise the return value is blank
   */
  public String getReturnValue() {
    // should_save_parent is cleared when the user answers No at the close prompt, so a No there
    // yields blank even after an earlier save.
    if (should_save_parent)
       return "save";
    else
       return "";
  }

  /**
   * provides a hook for saving a changed entry before the window closes
   */
  public boolean windowCloseAllowed() {
    if (changed) {
      // Yes returns update()'s result, so a failed validation keeps the window open; No discards
      // the edits; any other answer cancels the close.
      int ret_val = EclipseOptionPane.showSaveDialog("show_save_dialog",this);
      if (ret_val == EclipseOptionPane.YES_OPTION)
        return update();
      else if (ret_val == EclipseOptionPane.NO_OPTION) {
         should_save_parent = false;
         return true;
      }  else {
        return false;
      }
    } else {
      return true;
    }
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public Component[] getExternalMenus() {
    // construct the list of menus to display
    menus = new EMenu[1];
    // Save is item 0 of the File menu, the item setMenusEnabled toggles; menus stays null until
    // this method has run.
    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 120, 0, this);
    return menus;
  }

  private void setMenusEnabled(boolean enabled) {
    // Requires getExternalMenus to have built menus first.
    menus[0].getItem(0).setEnabled(enabled);
  }

  private JPanel createTopPanel() {
    InputField ent_field = new InputField("", null, -1, true);
    ent_field.setEditable(false);
    ent_field.setDisplayString(entity.getField(Entity.NAME).toString(1, 1));
    po_num_dflt = new InputField("dflt_po", new Validation(), 30, true);
    po_num_dflt.addInputChangeListener(this);
    addViewOnlyComponent(po_num_dflt);
    // Swing asks this verifier before focus leaves the editor; a blank entry or one matching the
    // layout lets focus go, and everything passes while validation is off.
    po_num_dflt.getEditor().setInputVerifier(new InputVerifier() {
      public boolean verify(JComponent input){
               JTextField po_num = (JTextField) input;
               boolean validPO = po_num.getText().equals("");
               if (!validPO) {
                    validPO = HasValidCustomerPOformatLayout(po_num.getText());
               }
               return validPO;
             }
          });
    po_num_dflt.getEditor().getEditorComponent().addKeyListener(new KeyAdapter(){
      public void keyTyped(KeyEvent e){
        // A typed ~ is swallowed with a beep instead of reaching the field.
        if (e.getKeyChar() == '~') {
          e.consume();
          Toolkit.getDefaultToolkit().beep();
        }
      }
    });
    po_fmt_flag = new EclipseCheckBox("po_fmt_flag", "Enable Customer P/O Format Validation");
    // This command routes clicks to the po_fmt_flag branch of actionPerformed.
    po_fmt_flag.setActionCommand("po_fmt_flag");
    po_fmt_flag.addActionListener(this);
    addViewOnlyComponent(po_fmt_flag);

    // build main panel
    InputPanel pan = new InputPanel();
    pan.add("Entity", ent_field);
    pan.add("Default P/O Number",po_num_dflt);
    pan.add(po_fmt_flag);
    return pan;
  }

  private Container createCenterPanel() {
    // Row order is the order of the layout segments, which is why column sorting is turned off
    // below.
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createInputTableColumn("Format",
        new Validation("D:,Constant,Alphanumeric,Space", ""), 12, false, false);
    cols[1] = TableColumnFactory.createInputTableColumn("Value", null, 30, false, false);
    table = new EclipseTable(cols);
    table.addTableInputChangeListener(this);
    table.setEnterToTabMap();
    table.addTableRowListener(this);
    table.setGraphEnabled(false);
    // Cell editability is decided by verifyEditability in this pane.
    table.setEditabilityVerifier(this);

    // disable column sorting
    EclipseTableHeader hed = (EclipseTableHeader)table.getTableHeader();
    hed.setSortable(false);
    table.setTableHeader(hed);

    addViewOnlyComponent(table);
    return table.getScrollContainer();
  }

  /**
   * Accessor method for the Entity object within this class.
   */
  public Entity getEntity() {
    return entity;
  }

  public void frameOpened(EclipseFrameEvent evt) {
    // View-only and ID-only modes are set before loadData fills the inputs, and setMenusEnabled
    // needs the menus built by getExternalMenus.
    setViewOnly(view_only);
    setIDOnly(true);
    loadData();
    setMenusEnabled(!view_only);
    if (view_only)
      setTitle(getTitle() + " [View Only]");
  }

  void UpdateStatusBarPOformatLayout(){
    // getPOformatLayout runs first and rebuilds the caches, so the length read next is current.
    poformatLayout_label.setText("<html>P/O Format:  "+ getPOformatLayout(true) + "</html>");
    int po_ftm_length = getPOformatLength();
    Color fgColor = getForeground();
    String tooltip_text = "";
    // A length over MAX_FORMAT_LENGTH turns the length label red with a tooltip; update() refuses
    // to save in that case.
    if (po_ftm_length > MAX_FORMAT_LENGTH) {
       tooltip_text = "P/O Format length must be 30 or less.";
       fgColor = Color.RED;
    }
    poformatLength_label.setForeground(fgColor);
    poformatLength_label.setText("Length:  "+ po_ftm_length);
    poformatLength_label.setToolTipText(tooltip_text);
  }

  /**
    * Create the status bar at the bottom showing the P/O format layout and its length
    * @return JPanel the status bar
    */
   private JPanel createStatusBarPOformatValidation() {

     // build the layout and length labels
     EclipseStatusBar status_bar = new EclipseStatusBar();
     poformatLayout_label = new JLabel("P/O Format:");
     poformatLength_label = new JLabel("Length: 0");
     status_bar.add("", poformatLayout_label, .75);
     status_bar.add("", poformatLength_label, .25);

     return status_bar;
   }

   /**
    * Create the entity panel at the bottom containing the display string
    * @return JPanel the panel containing display string for the entity
    */
   private JPanel createStatusBarValidPONumbers() {

     // The Valid P/O Numbers tab shows the entity ID in its status bar.
     String first_label = "Customer : " + entity.getID();

     // build the entity description field
     EclipseStatusBar status_bar = new EclipseStatusBar();
     JLabel first_l = new JLabel(first_label);
     status_bar.add("", first_l,  .6);

     return status_bar;
   }

  /**
   * Stays -1 until the first successful setSelectedIndex, so before that no tab branch in the
   * listeners runs.
   */
  private int  tab_with_focus = -1;
  private InputField po_num_dflt;
  private boolean po_format_flag;
  private EDynArray po_format_fmt;
  private EDynArray po_format_value;
  /**
   * An empty string means not yet computed; resetPOValidationFormatLayout empties the plain and
   * regex caches.
   */
  private String po_format_layout = "";
  private String po_format_layout_html = "";
  private String po_format_layout_regex = "";
  /**
   * Limit on the plain layout length, enforced in update() and shown in the status bar.
   */
  private final int MAX_FORMAT_LENGTH = 30;

  /**
   * Must match the order in which initContent adds the tabs.
   */
  private final int TAB_PO_FMT_VALIDATION    = 0;
  private final int TAB_VALID_PO_NUMBERS     = 1;
}
