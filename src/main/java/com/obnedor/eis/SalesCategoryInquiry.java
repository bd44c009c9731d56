/*
 * A Swing screen that shows sales totals per category in a table for the chosen branches, date,
 * category, sales type and display option. initContent builds the input fields and loads their
 * choices from the SALES.CATEGORY.INQ.INIT subroutine. It then builds seven column layouts
 * ("views"), the table and the panels. Update checks that every field has an ID, then calls
 * SALES.CATEGORY.INQ.DISP with those IDs and the current view's column codes, keeping the full
 * result in table_data. Select sorts that data on one column and cuts it to 10 rows. Clear
 * Selection, a new Update and a view change all reset the selection state, and any input change
 * clears the table.
 */
package com.obnedor.eis;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

/**
 * Menu commands, the Update button and the corner view button all dispatch through
 * actionPerformed, while field edits arrive through inputValueChanged.
 */
public class SalesCategoryInquiry extends ContentPane implements
    InputChangeListener
{
  // Private Class Members
  private static final String CLASS_NAME = SalesCategoryInquiry.class
      .getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  // Protected Instance Members
  protected EDynArray table_data, type_data, category_info;
  /**
   * The last Top/Bottom selection: column header text, column index as a string, and "Top" or
   * "Bottom"; all three are empty when no selection is active.
   */
  protected String column_name, column_value, direction_value;
  /**
   * todays_date is the INIT date as an integer and is the upper limit for the fiscal-end date;
   * current_view indexes view_data and decides which column codes Update sends.
   */
  protected int todays_date, current_view;
  /**
   * Seven layouts; the index of each matches the number given to its popup menu item.
   */
  protected ViewData[] view_data;
  protected BranchInputField branch_field;
  protected DateInput date_field;
  protected InputField type_field;
  protected DataValidation type_validation;
  protected InputField display_field;
  protected DataValidation display_validation;
  protected InputField category_field;
  protected DataValidation category_validation;
  protected EButton update_button;
  protected EclipseTable table;
  protected JPopupMenu view_popup;

  public SalesCategoryInquiry()
  {
    setTitle("Sales Category Inquiry");
  }

  // Section -- ContentPane Overrides

  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * Each item is added with this pane as listener, and its label is the command string that
   * actionPerformed compares against.
   */
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File", 'f');
    menus[0].addItem("Create Graph", KeyEvent.VK_G, 0, this);
    menus[0].addItem("Save as Excel", KeyEvent.VK_S, 0, this);
    menus[0].addItem("Print Table", KeyEvent.VK_P, 0, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 120, 0, this);
    menus[1] = new EMenu("Select", 'S');
    menus[1].addItem("Select", KeyEvent.VK_S, 0, this);
    menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
    return menus;
  }

  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();

    if (cmd.equals("Exit"))
      closeWindow();
    else if (cmd.equals("Create Graph"))
      table.doGraphTable();
    else if (cmd.equals("Save as Excel"))
      EclipseOptionPane.showErrorMessage("actionPerformed", this,
          "This feature is not yet supported.");
    else if (cmd.equals("Print Table"))
      table.printTable();
    else if (cmd.equals("Select"))
      selectItems();
    else if (cmd.equals("Clear Selection"))
    {
      // Restoring table_data undoes both the sort and the 10-row cut made by selectItems, because
      // table_data still holds the full last result.
      column_name = "";
      column_value = "";
      direction_value = "";
      table.setData(table_data);
    }
    else if (cmd.equals("ViewButton"))
      showViewPopup((ViewButton)evt.getSource());
    else if (cmd.equals("Update"))
      update();
  }

  // Section -- Select Job Options

  protected void showViewPopup(ViewButton button)
  {
    int button_width = button.getSize().width;
    int popup_width = view_popup.getPreferredSize().width;

    // A negative offset lines the popup's right edge up with the button's right edge; e.g. a
    // 20-pixel button and a 180-pixel popup give -160.
    int offset = 0 - (popup_width - button_width);
    view_popup.show(button, offset, 0);
  }

  // Section -- Select

  protected void selectItems()
  {
    // Sorting and keeping 10 rows means nothing on an empty table, so the dialog is not shown.
    if (table.getRowCount() < 1)
    {
      EclipseOptionPane.showErrorMessage("selectItems(1)", this,
          "There are no items to select.");
      return;
    }

    DataValidation col_val = createSelectColValidation(); // Select column.
    DataValidation dir_val = new DataValidation(",Top,Bottom");

    InputField dir_field = new InputField("", dir_val, -1, false);
    InputField col_field = new InputField("", col_val, -1, false);
    JPanel panel = createSelectPanel(dir_field, col_field);
    // Set to previous values.
    col_field.setDisplayString(column_name);
    col_field.setID(column_value);
    dir_field.setValue(direction_value);

    col_field.setPreferredWidth(8);
    dir_field.setPreferredWidth(5);

    int ans;
    // A press of OK with either field still lacking an ID shows the dialog again; only Cancel (or
    // any non-OK answer) leaves without changing anything.
    do
    {
      ans = EclipseOptionPane.showConfirmDialog("selectItems(2)", this,
          panel, getTitle(),
          JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.INFORMATION_MESSAGE);
      if (ans != EclipseOptionPane.OK_OPTION) return;

      if (col_field.getID().equals("") || dir_field.getID().equals(""))
        continue;
      break;
    } while (true);

    // Set new values.
    column_name = col_field.getDisplayString();
    column_value = col_field.getID();
    direction_value = dir_field.getID();
    int direction;
    // Only "Top" gives direction 1; every other value gives 0, and the descriptor decides what
    // each means for the sort order.
    if (dir_field.getID().equals("Top"))
      direction = 1;
    else
      direction = 0;

    // column_value holds the 0-based column index that createSelectColValidation stored as the
    // field's ID.
    int col = Tools.uniInt(column_value);
    TableSortDescriptor sort = new TableSortDescriptor();
    sort.addColumn(col, direction);

    // The full data is put back before sorting so a second selection ranks every row, not just the
    // 10 left by the first.
    table.setData(table_data);
    table.setSort(sort);

    // Show only 10.
    EDynArray data = table.getData();
    int ct = data.dcount();
    // Rows are deleted from the last down to row 11; e.g. 25 rows delete 25 through 11 and leave 1
    // to 10, while 10 or fewer rows skip the loop.
    for (int j = ct; j > 10; j--)
      data.delete(j);

    table.setData(data);
  }

  protected JPanel createSelectPanel(InputField dir_field,
                                     InputField col_field)
  {
    // The prompt reads "Select [Top/Bottom] 10 <category> by [column]", using the category's
    // display text.
    String cat = category_field.getDisplayString();
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = Tools.createConstraints();
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = 0;
    panel.add(new JLabel("Select"), c);
    panel.add(dir_field, c);
    panel.add(new JLabel("10 " + cat + " by"), c);
    panel.add(col_field, c);
    return panel;
  }

  /**
   * Builds the column choices from the table's current headers: attribute 1 gets the header text
   * and attribute 2 gets the 0-based index. With view 0 this gives IDs 0 to 4, and column 0 is
   * labelled with the category name.
   */
  protected DataValidation createSelectColValidation()
  {
    EDynArray data = new EDynArray();
    TableColumnModel model = table.getColumnModel();

    int ct = model.getColumnCount();
    for (int j = 0; j < ct; j++)
    {
      // Add column name and number.
      data.set(1, j + 1, model.getColumn(j).getHeaderValue().toString());
      data.set(2, j + 1, "" + j);
    }

    return new DataValidation(data.get(2), data.get(1));
  }

  // Section: InputChangeListener Implementation

  public void inputValueChanged(InputChangeEvent evt)
  {
    Object src = evt.getSource();

    // Any change to any of the five fields clears the table, so shown rows never belong to inputs
    // that have since changed.
    table.clearTable();

    if (src.equals(date_field))
      checkFiscalEnd();
    else if (src.equals(category_field))
      setCategory(evt.getNewDisplayString());
  }

  // Protected Methods

  protected void setCategory(String title)
  {
    // Column 0 of every view is created with a blank header, so its title is supplied here from
    // the category's display text.
    table.getTableHeader().getColumnModel().getColumn(0).
    setHeaderValue(title);
    table.getTableHeader().repaint();
  }

  /**
   * Asks REALDATE to turn the entered date into a "MO/FE/YR" date, reads the result from argument
   * 0 and caps it at todays_date before writing it back. On failure the error is shown and logged
   * and the date field is left as it was.
   */
  protected void checkFiscalEnd()
  {
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("REALDATE", 4);
      subr.setArg(1, "MO/FE/YR");
      subr.setArg(2, date_field.getEclipseDate());
      subr.call();
      int new_date = Tools.uniInt(subr.getArg(0));
      if (new_date > todays_date) new_date = todays_date;
      date_field.setDate("" + new_date);
    }
    catch (Exception e)
    {
      String msg = "Could not translate the fiscal date.";
      String addlInfo = ErrorLogDialog.showDialog(
          this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  // Section: Update

  protected void update()
  {
    // Edit and check ID's.
    InputField field = null;
    // Fields are checked in the order branch, date, type, display, category, and the first one
    // without an ID gets the focus.
    if (branch_field.getID().equals(""))
      field = branch_field;
    else if (date_field.getID().equals(""))
      field = date_field;
    else if (type_field.getID().equals(""))
      field = type_field;
    else if (display_field.getID().equals(""))
      field = display_field;
    else if (category_field.getID().equals(""))
      field = category_field;

    if (field != null)
    {
      EclipseOptionPane.showErrorMessage("udpate", this,
          "You must enter every field first.");
      field.requestFocus();
      return;
    }

    display();
  }

  // Section: Display

  protected void display()
  {
    // The display option is sent as its position in the display list, found with Tools.locate, not
    // as its ID.
    String id = display_field.getID();
    EDynArray ids = display_validation.getDisplayList();

    int display_pos = Tools.locate(id, ids, 1, 1);
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine(
          "SALES.CATEGORY.INQ.DISP", 9);
      subr.setArg(0, branch_field.getSelectedBranches());
      subr.setArg(1, date_field.getID());
      subr.setArg(2, category_field.getID());
      subr.setArg(3, type_field.getID());
      subr.setArg(4, display_pos);
      // The column codes of the current view are joined with the same separator createViews uses,
      // and they tell the subroutine which figures to return.
      subr.setArg(5, view_data[current_view].column_ids);

      subr.call();

      // Set table data.
      table.setData(table_data = new EDynArray(subr.getArg(6)));

      // A new result makes any earlier Top/Bottom selection stale, so the selection state is
      // reset.
      column_name = "";
      column_value = "";
      direction_value = "";
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling " +
          "SALES.CATEGORY.INQ.DISP.";
      String addlInfo = ErrorLogDialog.showDialog(
          this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  // Section: Window Overrides

  public boolean windowCloseAllowed()
  {
    // Save defaults.
    setScreenSetting("DEFAULT_TYPE", Tools.lower(
        type_field.getValue()));
    setScreenSetting("DEFAULT_DISPLAY", display_field.getID());
    setScreenSetting("DEFAULT_CATEGORY",
                     Tools.lower(category_field.getValue()));

    return true;
  }

  // Section: ContentPane Overrides

  public void initContent()
  {
    // Order matters: setDefaults fills validations and fields that initComponents creates, and
    // createTable uses view_data[0] from createViews. The layout calls need the table and update
    // button to exist.
    initComponents();
    setDefaults();
    createViewPopup();
    createViews();
    createTable();

    setLayout(new BorderLayout());
    add(createTopPanel(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }

  public void frameOpened(EclipseFrameEvent evt)
  {
    // Once the frame is open, the restored category's display text is put into the first header.
    setCategory(category_field.getDisplayString());
  }

  // Section: Init Components

  public void initComponents()
  {
    branch_field = new BranchInputField("branch_inp", 5, true, true,
                                        false);
    date_field = new DateInput("date_inp");

    type_validation = new DataValidation("");
    display_validation = new DataValidation("");
    category_validation = new DataValidation("");

    // Fields must be created after validations.
    type_field = new InputField("type_inp", type_validation, -1, false);
    display_field = new InputField("display_inp", display_validation, -1,
                                   false);

    category_field = new InputField("category_inp", category_validation, -1,
                                    false);

    update_button = createButton();

    date_field.setPreferredWidth(8);

    branch_field.setAsInitialIDField(true);

    date_field.addInputChangeListener(this);
    type_field.addInputChangeListener(this);
    branch_field.addInputChangeListener(this);
    display_field.addInputChangeListener(this);
    category_field.addInputChangeListener(this);

    // Chains the fields in the order branch, category, display, type, date, then the Update
    // button.
    setComponentAfter(branch_field, category_field);
    setComponentAfter(category_field, display_field);
    setComponentAfter(display_field, type_field);
    setComponentAfter(type_field, date_field);
    setComponentAfter(date_field, update_button);
  }

  // Section: Set Defaults

  public void setDefaults()
  {
    try
    {
      // INIT returns the date in argument 0 and the category lists in arguments 1 and 2. It
      // returns the type data in argument 3, with IDs in attribute 2 and text in attribute 1, and
      // the display list in argument 4.
      EclipseSubroutine subr = new EclipseSubroutine(
          "SALES.CATEGORY.INQ.INIT", 6);
      subr.call();

      date_field.setDate(subr.getArg(0));

      category_validation.setDataList(
          new EDynArray(subr.getArg(2)), new EDynArray(subr.getArg(1)));

      type_data = new EDynArray(subr.getArg(3));
      type_validation.setDataList(type_data.get(2), type_data.get(1));

      display_validation.setDataList(subr.getArg(4));
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling " +
          "SALES.CATEGORY.INQ.INIT.";
      String addlInfo = ErrorLogDialog.showDialog(
          this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }

    // Taken after the INIT call, so it reflects the date INIT supplied; if INIT failed it comes
    // from whatever the date field already held.
    todays_date = Tools.uniInt(date_field.getEclipseDate());

    branch_field.setSelectedBranches(
        UserInformation.getField(Initials.AUTH_BRANCHES));
    date_field.setDate("" + todays_date);
    // Saved screen settings override the first choices set above; type and category were stored
    // lowercased in windowCloseAllowed.
    type_field.setValue(new EDynArray(
        Tools.raise(getScreenSetting("DEFAULT_TYPE"))));
    display_field.setValue(getScreenSetting("DEFAULT_DISPLAY"));
    category_field.setValue(new EDynArray(
        Tools.raise(getScreenSetting("DEFAULT_CATEGORY"))));
  }

  // Section: Utility Methods

  protected Validation createVal(String ids)
  {
    return new DataValidation(ids.replace(',', '\u00fd'));
  }

  // Section Table Creation

  protected void createTable()
  {
    // Table.
    EclipseTableColumn[] columns = new EclipseTableColumn[1];
    // A single placeholder column; setColumns below replaces it with view 0's columns.
    columns[0] = TableColumnFactory.createReadOnlyColumn(" ", false, 50);

    table = new EclipseTable(columns, false, true, false);
    table.getTableHeader().setReorderingAllowed(false);
    table.setVisibleRowCount(12);
    table.setSortOnChange(true);
    table.setColumns(view_data[0].columns);
    table.setHelpID("salesTable");
    // Kept in step with the columns just set, so Update sends view 0's codes until another view is
    // picked.
    current_view = 0;

    // Upper Right Corner Button.
    ImageIcon icon = ImageLoader.getImageIcon("view_icon.gif");
    // A text button "V" stands in when the icon image cannot be loaded.
    ViewButton view_button = (icon == null) ? new ViewButton("V") :
                             new ViewButton(icon);

    JScrollPane pane = (JScrollPane)table.getScrollContainer();
    // Keeping the vertical scroll bar always present keeps the upper-right corner, and so the view
    // button, visible even when few rows are shown.
    pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    pane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, view_button);
  }

  protected EclipseStatusBar createStatusBar()
  {
    // The table's line-info label fills the status bar, right-aligned.
    JLabel label = table.getLineInfoComponent();
    label.setHorizontalAlignment(JLabel.RIGHT);

    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add(label, 1.0);
    return bar;
  }

  // Section: View Creation

  protected void createViews()
  {
    // Widths for the category, number and percent-change columns, shared by every view.
    final int category_cols = 15; // Width.
    final int number_cols = 10;
    final int change_cols = 7;

    // In every view, column 0 is the category and each remaining column has one code in
    // column_ids. So a view has one more column than it has codes; e.g. view 0 has codes 5, 1, 2
    // and 11 and five columns.
    view_data = new ViewData[7];
    for (int j = 0; j < 7; j++)
      view_data[j] = new ViewData();

    // Month, YTD, Last YTD, % Chg.
    view_data[0].column_ids = "5,1,2,11".replace(',', '\u00fd');
    view_data[0].columns = new EclipseTableColumn[5];
    view_data[0].columns[0] = TableColumnFactory.createReadOnlyColumn(" ",
        false,
        category_cols);
    view_data[0].columns[1] = TableColumnFactory.createNumberColumn("Month", 0,
        0,
        false, true, true, true, number_cols);
    view_data[0].columns[2] = TableColumnFactory.createNumberColumn("YTD", 0, 0,
        false, true, true, true, number_cols);
    view_data[0].columns[3] = TableColumnFactory.createNumberColumn("Last YTD",
        0, 0, false, true, true, true, number_cols);
    view_data[0].columns[4] = TableColumnFactory.createNumberColumn("% Change",
        0, 0, false, true, true, true, change_cols);

    // YTD, Last YTD, % Chg.
    view_data[1].column_ids = "1,2,11".replace(',', '\u00fd');
    view_data[1].columns = new EclipseTableColumn[4];
    view_data[1].columns[0] = TableColumnFactory.createReadOnlyColumn(" ",
        false,
        category_cols);
    view_data[1].columns[1] = TableColumnFactory.createNumberColumn("YTD", 0, 0,
        false, true, true, true, number_cols);
    view_data[1].columns[2] = TableColumnFactory.createNumberColumn("Last YTD",
        0, 0, false, true, true, true, number_cols);
    view_data[1].columns[3] = TableColumnFactory.createNumberColumn("% Change",
        0, 0, false, true, true, true, change_cols);

    // Last 12, Prior 12, % Chg.
    view_data[2].column_ids = "3,4,11".replace(',', '\u00fd');
    view_data[2].columns = new EclipseTableColumn[4];
    view_data[2].columns[0] = TableColumnFactory.createReadOnlyColumn(" ",
        false,
        category_cols);
    view_data[2].columns[1] = TableColumnFactory.createNumberColumn("Last 12", 0,
        0, false, true, true, true, number_cols);
    view_data[2].columns[2] = TableColumnFactory.createNumberColumn("Prior 12",
        0, 0, false, true, true, true, number_cols);
    view_data[2].columns[3] = TableColumnFactory.createNumberColumn("% Change",
        0, 0, false, true, true, true, change_cols);

    // Month, Prior Mth, % Chg.
    view_data[3].column_ids = "5,6,11".replace(',', '\u00fd');
    view_data[3].columns = new EclipseTableColumn[4];
    view_data[3].columns[0] = TableColumnFactory.createReadOnlyColumn(" ",
        false,
        category_cols);
    view_data[3].columns[1] = TableColumnFactory.createNumberColumn("Month", 0, 0,
        false, true, true, true, number_cols);
    view_data[3].columns[2] = TableColumnFactory.createNumberColumn("Prior Month",
        0, 0, false, true, true, true, number_cols);
    view_data[3].columns[3] = TableColumnFactory.createNumberColumn("% Change", 0,
        0, false, true, true, true, change_cols);

    // Month, Month Ly, % Chg.
    view_data[4].column_ids = "5,7,11".replace(',', '\u00fd');
    view_data[4].columns = new EclipseTableColumn[4];
    view_data[4].columns[0] = TableColumnFactory.createReadOnlyColumn(" ",
        false,
        category_cols);
    view_data[4].columns[1] = TableColumnFactory.createNumberColumn("Month", 0, 0,
        false, true, true, true, number_cols);
    view_data[4].columns[2] = TableColumnFactory.createNumberColumn("Month LY",
        0, 0, false, true, true, true, number_cols);
    view_data[4].columns[3] = TableColumnFactory.createNumberColumn("% Change", 0,
        0, false, true, true, true, change_cols);

    // Quarter, Prior Qtr, % Chg.
    view_data[5].column_ids = "8,9,11".replace(',', '\u00fd');
    view_data[5].columns = new EclipseTableColumn[4];
    view_data[5].columns[0] = TableColumnFactory.createReadOnlyColumn(" ",
        false,
        category_cols);
    view_data[5].columns[1] = TableColumnFactory.createNumberColumn("Quarter", 0,
        0, false, true, true, true, number_cols);
    view_data[5].columns[2] = TableColumnFactory.createNumberColumn("Prior Quarter",
        0, 0, false, true, true, true, number_cols);
    view_data[5].columns[3] = TableColumnFactory.createNumberColumn("% Change", 0,
        0, false, true, true, true, change_cols);

    // Quarter, Qtr LY, % Chg.
    view_data[6].column_ids = "8,10,11".replace(',', '\u00fd');
    view_data[6].columns = new EclipseTableColumn[4];
    view_data[6].columns[0] = TableColumnFactory.createReadOnlyColumn(" ",
        false,
        category_cols);
    view_data[6].columns[1] = TableColumnFactory.createNumberColumn("Quarter", 0,
        0, false, true, true, true, number_cols);
    view_data[6].columns[2] = TableColumnFactory.createNumberColumn("Quarter LY",
        0, 0, false, true, true, true, number_cols);
    view_data[6].columns[3] = TableColumnFactory.createNumberColumn("% Change", 0,
        0, false, true, true, true, change_cols);
  }

  // Section: Create View Popup

  protected void createViewPopup()
  {
    // Item titles and view numbers here must stay in the same order as the layouts built in
    // createViews.
    view_popup = new EPopupMenu();
    view_popup.add(createViewMenu("Month/YTD/LYTD/% Chg", 0));
    view_popup.add(createViewMenu("YTD/LYTD/% Chg", 1));
    view_popup.add(createViewMenu("Last 12/Prior 12/% Chg", 2));
    view_popup.add(createViewMenu("Month/Prior Mth/% Chg", 3));
    view_popup.add(createViewMenu("Month/Month LY/% Chg", 4));
    view_popup.add(createViewMenu("Quarter/Prior Qtr/% Chg", 5));
    view_popup.add(createViewMenu("Quarter/Qtr LY/% Chg", 6));
  }

  /**
   * Each item gets its own listener that remembers which view it selects.
   */
  protected EMenuItem createViewMenu(String title, int col)
  {
    EMenuItem item = new EMenuItem(title);
    item.addActionListener(new ViewActionListener(col));
    item.setParentPane(this);
    return item;
  }

  // Section: Top Panel

  protected JPanel createTopPanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(createInputPanel(), BorderLayout.CENTER);
    panel.add(createButtonPanel(), BorderLayout.EAST);
    return panel;
  }

  protected JPanel createInputPanel()
  {
    InputPanel left_panel = new InputPanel();
    InputPanel right_panel = new InputPanel();
    JPanel panel = new JPanel(new GridLayout(1, 2));

    left_panel.add("Br/Tr/All", branch_field);
    left_panel.add("Category", category_field);
    right_panel.add("Display", display_field);
    right_panel.add("Sales Type", type_field);

    panel.add(left_panel);
    panel.add(right_panel);

    return panel;
  }

  /**
   * The date field and Update button sit together in the east part of the top panel.
   */
  protected JPanel createButtonPanel()
  {
    InputPanel input_panel = new InputPanel();
    JPanel flow_panel = new JPanel(new FlowLayout(FlowLayout.CENTER,
                                                  0, 0));
    flow_panel.add(update_button);
    input_panel.add("Date", date_field);
    input_panel.add(flow_panel);

    return input_panel;
  }

  protected EButton createButton()
  {
    // The "Update" action command is what actionPerformed matches to run update().
    EButton button = new EButton("update_btn", "Update");
    button.setMnemonic('P');
    button.setActionCommand("Update");
    button.setMargin(new Insets(0, 15, 0, 15));
    button.setMaximumSize(button.getPreferredSize());
    button.addActionListener(this);

    return button;
  }

  // Section: ViewButton

  protected class ViewButton extends EButton
  {
    public ViewButton(Icon icon)
    {
      super("", icon);
      configure();
    }

    public ViewButton(String text)
    {
      super("", text);
      configure();
    }

    /**
     * The view button never takes the focus, so clicking it does not pull focus from an input
     * field. Its "ViewButton" command sends the click to the outer pane's actionPerformed, which
     * opens the popup under it.
     */
    private void configure()
    {
      setFocusPainted(false);
      setRequestFocusEnabled(false);
      setDefaultCapable(false);
      setActionCommand("ViewButton");
      addActionListener(SalesCategoryInquiry.this);
    }

    public boolean isFocusable()
    {
      return false;
    }
  }

  // Section: Action Listener

  protected class ViewActionListener implements ActionListener
  {
    private int view_number;

    public ViewActionListener(int view_number)
    {
      this.view_number = view_number;
    }

    /**
     * Switching views clears the rows and swaps the columns, and the blank first header is filled
     * with the category again. The selection is reset, and no new data is fetched until Update is
     * pressed.
     */
    public void actionPerformed(ActionEvent evt)
    {
      current_view = view_number;

      table.clearTable();
      table.setColumns(view_data[current_view].columns);
      setCategory(category_field.getDisplayString());

      column_name = "";
      column_value = "";
      direction_value = "";
    }
  }

  // Section: Inner Classes

  protected class ViewData
  {
    /**
     * columns is what the table shows; column_ids is the separator-joined list of codes sent to
     * SALES.CATEGORY.INQ.DISP for the same view.
     */
    public EclipseTableColumn[] columns;
    public String column_ids;
  }
}
