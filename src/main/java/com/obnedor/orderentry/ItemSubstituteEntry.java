package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Item Substitute Entry window for a line item of an order.
 */

public class ItemSubstituteEntry extends ContentPane implements TableRowListener, EditabilityVerifier,
    ListSelectionListener, ActionListener, InputChangeListener
{

private static final long serialVersionUID = 409042417453878941L;
protected Ledger order;
protected String line_item;
protected EMenu menus[];
protected EclipseTable suggested_table;
protected EclipseTable order_table;
protected JMenuItem substitute_menu;
protected JMenuItem note_menu;
protected JMenuItem family_menu;
protected JMenuItem add_order_menu;
protected JMenuItem add_list_menu;
protected JMenuItem hist_led_menu;
protected JMenuItem fut_led_menu;
protected JMenuItem sls_hist_menu;
protected JMenuItem inv_inq_menu;
protected JMenuItem prod_maint_menu;
protected JMenuItem prod_inv_menu;
protected String exit_option;
protected String sub_pn;
protected long ship_qty;
protected EDynArray order_items;
protected EDynArray orig_prices;
protected boolean changed;
protected boolean row_deleted = false;
protected OrdinalArrowButton add_button;
protected OrdinalArrowButton list_button;
protected OrdinalArrowButton remove_button;
protected DataValidation type_validation;
protected JLabel view_only_label = new JLabel("");
protected JLabel product_label = new JLabel("");
protected ProductBranch prd_br;

protected boolean keep_desc = false;
protected String old_desc;
protected String old_pn;

/**
 * Cancel exit option
 */
public static final String CANCEL_OPTION = "0";
/**
 * Save Exit option
 */
public static final String SAVE_OPTION = "1";
/**
 * Substitution exit option
 */
public static final String SUBSTITUTE_OPTION = "2";

private static final Logger LOGGER = Logger.getLogger(ItemSubstituteEntry.class);

// ---------------
// Public methods
// ---------------

/**
 * Creates an instance of Item Substitute Entry window.
 *
 * @param current_order The order from which this function was called originally.
 * @param line_item_id Line item for which the substitute or add-on is attached.
 */
	
public ItemSubstituteEntry(Ledger current_order, String line_item_id)
{
  exit_option = CANCEL_OPTION;
  line_item = line_item_id;
  order = current_order;
  changed = false;
  ship_qty = 0;
  setImplementsTaskQueues(true);
  setNoWindowCloseIfUnvalidated(true);
}

public void initContent()
{
  setTitle("Substitutes / Add On Sale Items - " + order.getID());
  order_items = new EDynArray();
  createMenus();
  createPanel();
  // The keep-original-description switch is read per stock branch, and a missing record is read as
  // false.
  String control_b = "KEEP.ORIG.DESC~" + order.getField(Ledger.STOCK_BRANCH);
  EDynArray tst = Tools.readRecord("CONTROL.BR", control_b, 1);
    if (tst == null) tst = new EDynArray();
  keep_desc = tst.toBoolean();
}

/**
 * Create all the menus appropriate for this screen.
 */

protected void createMenus()
{
  // The order of these three menus is relied on, since retrieveData disables add items by reading
  // menus[1].
  menus = new EMenu[3];
  menus[0] = new EMenu("File", this);
  menus[0].setMnemonic('F');
  menus[1] = new EMenu("Edit", this);
  menus[1].setMnemonic('E');
  menus[2] = new EMenu("Inquiries", this);
  menus[2].setMnemonic('q');

	substitute_menu = menus[0].addItem("Substitute Item", KeyEvent.VK_B, 0, this);
  addViewOnlyComponent(substitute_menu);
  substitute_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Event.CTRL_MASK, false));
  menus[0].addSeparator();
  menus[0].addItem("Exit", 120, 0, this, false, false);

  add_order_menu = menus[1].addItem("Add Item to Order", KeyEvent.VK_A, 0, this);
  addViewOnlyComponent(add_order_menu);
  EMenuItem mitem = menus[1].addItem("Add All Items to Order", 108, 0, this);
  addViewOnlyComponent(mitem);
  mitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK, false));
  EMenuItem item1 = menus[1].addItem("Add Items by Type", KeyEvent.VK_T, 0, this);
  addViewOnlyComponent(item1);
  item1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK, false));
  add_list_menu = menus[1].addItem("Add Item to List", KeyEvent.VK_I, 0, this);
  addViewOnlyComponent(add_list_menu);
  family_menu = menus[1].addItem("Line/Family Selection", KeyEvent.VK_F, 0, this);
  addViewOnlyComponent(family_menu);
  note_menu = menus[1].addItem("View Notes", KeyEvent.VK_N, 0, this);

	inv_inq_menu = menus[2].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
	fut_led_menu = menus[2].addItem("Future Ledger", KeyEvent.VK_F, 0, this);
	hist_led_menu = menus[2].addItem("History Ledger", KeyEvent.VK_H, 0, this);
	sls_hist_menu = menus[2].addItem("Product Sales History", KeyEvent.VK_S, 0, this);
	menus[2].addSeparator();
	prod_maint_menu = menus[2].addItem("Product Maintenance", KeyEvent.VK_P, 0, this);
	prod_inv_menu = menus[2].addItem("Inventory Data", KeyEvent.VK_V, 0, this);
}

/**
 * Create the GUI components.
 */

protected void createPanel()
{
  setLayout(new BorderLayout());
	JPanel panel = new JPanel(new BorderLayout());

  EclipseTableColumn[] sugg_columns = {
		TableColumnFactory.createReadOnlyColumn("Product", false, 30),
		TableColumnFactory.createReadOnlyColumn("Type", false, 8),
		TableColumnFactory.createReadOnlyColumn("Suggested Quantity", false, 20),
		TableColumnFactory.createReadOnlyColumn("Available", false, 15),
		TableColumnFactory.createReadOnlyColumn("Status", false, 10),
    TableColumnFactory.createNumberColumn("Unit Price", 3, 3, false, 12),
    TableColumnFactory.createReadOnlyColumn("Source", false, 6)};

  // The type column lists the control file types plus "*Add*", which verifyEditability and
  // saveData treat as "add to order".
  type_validation = loadAdditionalTypes();
  EclipseTableColumn[] order_columns = {
    TableColumnFactory.createInputTableColumn("Product", new ProductValidation(), 30, false, false, 30),
    TableColumnFactory.createInputTableColumn("Type", type_validation, 8, false, false),
		TableColumnFactory.createReadOnlyColumn("Suggested Quantity", false, 20),
    TableColumnFactory.createNumberColumn("Order Quantity", 0, 0, true, 15),
    TableColumnFactory.createNumberColumn("Unit Price", 3, 3, true, 12),
    TableColumnFactory.createReadOnlyColumn("Source", false, 6)};
  
  suggested_table = new EclipseTable(sugg_columns, false);
  suggested_table.setVisibleRowCount(6);
  suggested_table.getSelectionModel().addListSelectionListener(this);
  JPanel sugg_panel = new JPanel(new BorderLayout());
	sugg_panel.add(suggested_table.getScrollContainer(), BorderLayout.CENTER);
  addViewOnlyComponent(suggested_table);
	JLabel sugg_label = Tools.createLabel("Suggested Items", 'g', suggested_table);
	sugg_panel.setBorder(new LabelBorder(this, sugg_label, 2));
	panel.add(sugg_panel, BorderLayout.CENTER);

  list_button = new OrdinalArrowButton(0, "Add Item to List");
  add_button = new OrdinalArrowButton(0, "Add Item to Order");
  remove_button = new OrdinalArrowButton(1, "Remove Item");

  remove_button.addActionListener(this);
  add_button.addActionListener(this);
  list_button.addActionListener(this);

  list_button.setMnemonic('L');
  add_button.setMnemonic('A');
  addViewOnlyComponent(list_button);
  addViewOnlyComponent(add_button);
  addViewOnlyComponent(remove_button);
  remove_button.setMnemonic('R');
	JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
  button_panel.add(add_button);
  button_panel.add(list_button);
  button_panel.add(remove_button);
  panel.add(button_panel, BorderLayout.SOUTH);
  // bottom panel
  EclipseStatusBar status_bar = new EclipseStatusBar();
	status_bar.add("Order # : ", new JLabel(order.getID()), .4);
  status_bar.add("Product : ", product_label, .4);
  if (order.isViewOnly())
  {
    view_only_label.setForeground(Color.red);
    view_only_label.setText("View Only");
  }
  status_bar.add("", view_only_label, .2);

  order_table = new EclipseTable(order_columns);
  addViewOnlyComponent(order_table);
  order_table.addTableInputChangeListener(this);
  order_table.addTableRowListener(this);
  order_table.setEditabilityVerifier(this);
  order_table.setVisibleRowCount(6);
  JPanel order_panel = new JPanel(new BorderLayout());
	JLabel order_label = Tools.createLabel("Selected Items", 'S', order_table);
	order_panel.add(order_table.getScrollContainer(), BorderLayout.CENTER);
	order_panel.setBorder(new LabelBorder(order_panel, order_label, 2));

  add(panel, BorderLayout.NORTH);
  add(order_panel, BorderLayout.CENTER);
  add(status_bar, BorderLayout.SOUTH);

  // set the initial view only state
  setViewOnly(order.isViewOnly());
}

/**
 * Returns true, as does Item Substitute Entry have all external menus attached.
 *
 * @return true
 */
  
public boolean hasExternalMenus()
{
  return true;
}

/**
 * Returns the appropriate external menu array for this container window.
 *
 * @return an array of the external menus attached to this screen.
 */

public Component[] getExternalMenus()
{
  return menus;
}

/**
 * Upon opening event, sets viewability and retrieves data.
 *
 * @param evt Event details sent by the frame which this container is attached to.
 */
public void frameOpened(EclipseFrameEvent evt)
{
  setViewOnly(order.isViewOnly());
  retrieveData();
}

/**
 * Checks whether the user may view substitutes and whether the customer accepts them.
 */

public boolean shouldShowPane(ContentPane diag_parent)
{
  String qty_key = order.getDefaultQuantityKey();
  // With no default quantity key, no checks are made and the pane always shows.
  if (qty_key == null) return true;
  // A key value below 1 means the user may not view substitutes.
  if (Tools.uniInt(qty_key) < 1)
  {
    EclipseOptionPane.showErrorMessage("shouldShowPane1", diag_parent, "You do not have the proper authority to view Substitutes.", "Item Substitutes");
    return false;
  }
  String st_cn = order.getField(Ledger.PRODUCT_ENTITY);
  boolean no_subs_allowed = Tools.uniBoolean(Tools.readRecord("ENTITY", st_cn, 104));
  if (no_subs_allowed)
  {
    // Any answer other than Continue, including closing the dialog, keeps the pane from showing.
    int resp = EclipseOptionPane.showOptionDialog("shouldShowPane2", diag_parent, "This customer does not accept substitutes.", "Item Substitutes", EclipseOptionPane.WARNING_MESSAGE, new String[] { "Continue", "Cancel" }, 1); 
    if (resp != 0) return false;
  }
  return true;
}

/**
 * Prepare to close Item Substitute Entry window.
 */

public boolean windowCloseAllowed()
{
  // A view-only order never saves anything on close.
  if (order.isViewOnly()) return true;
  // A substitution exit already chose what to save, so the save prompt is only shown for other
  // exits with changes.
  if (changed && !exit_option.equals(SUBSTITUTE_OPTION)) verifySave();
  // Data is saved for both the save and the substitution exit; cancel saves nothing.
  if (exit_option != CANCEL_OPTION) saveData();
  return true;
}

/**
* Enables/disables all add menus and buttons depending on what type
* of item is highlighted (One line items only).
* @param evt Selection event of the suggested items table
*/

  public void valueChanged(ListSelectionEvent evt)
  {
    int table_row= suggested_table.getSelectedRow();
		if (table_row>= 0)
		{
      if (!evt.getValueIsAdjusting())
      {
        // Products whose display text starts with "/" are treated as dummy records, so add items
        // are disabled and family selection is enabled.
        if (suggested_table.getDisplayValueAt(table_row, 0).charAt(0) == '/')  setItemMenusEnabled(false);
          else setItemMenusEnabled(true);
      }
    }
  }

/**
 * Returns the exit value from the screen.
 * @return String Returns a cancel/save/substitution indicator.
 * @see CANCEL_OPTION
 * @see SAVE_OPTION
 * @see SUBSTITUTE_OPTION
 */
  public String getReturnValue() {return exit_option; }

/**
 * Listens for items being deleted from the order table.
 */

  public void tableRowChanged(TableRowEvent evt)
  {
    // A type of 1 is the only row event recorded here, as a deleted row.
    if (evt.getType() == 1)
    {
      changed = true;
      row_deleted = true;
    }
  }

/**
 * Prevents review of edit on blank rows or non-add_on items.
 * <p>Buildt to handle: EditabilityVerifier
 */

  public boolean verifyEditability(int row, int col)
  {
    // Columns after the product cannot be edited until the row has a product.
    if (col > 0 && order_table.getValueAtAbsolute(row, 0).toString().equals("")) return false;
    // The order quantity column can only be edited on "*Add*" rows.
    if (col == 3 && !order_table.getIDValueAt(row, 1).equals("*Add*")) return false;
    return true;
  }

/**
 * Returns the list of additional local items which are to be added to order.
 * @return EDynArray Returns a list of additional local items requested to be added to current order.
 */
  public EDynArray getOrderedItems() {return order_items; }

/**
 * Returns the substitutional item, if any.
 * @return String Returns PN for Substitute Item.
 */
  public String getSubstituteItem() {return sub_pn; }

/**
 * Adds the given row of the suggested items list to the order table
 * with the given type, ahead of the table's last row.
 *
 * @param suggested_row Current row being processed
 * @param add_type Data type being evaluated
 */

protected void addItemToList(int suggested_row, String add_type)
{
  changed = true;
  int row_ct = order_table.getRowCount();
  // get ordered qty
  double qty = (ship_qty * new EDynArray(suggested_table.getValueAtAbsolute(suggested_row, 2)).toDouble(1,1,1));
  // Adding 0.49 before the later whole-number cut in saveData rounds a fraction of .51 or more up
  // and anything below down, for example 7 x 1.5 = 10.5 becomes 10.99 and saves as 10, while 7 x
  // 1.6 = 11.2 becomes 11.69 and saves as 11.
  qty += .49;
  String order_qty = ""+qty;
  EDynArray row_data = new EDynArray();
  row_data.setValue(suggested_table.getValueAtAbsolute(suggested_row, 0));
  row_data.set(1, -1, add_type);
  row_data.set(1, -1, suggested_table.getValueAtAbsolute(suggested_row, 2));
  row_data.set(1, -1, order_qty);
  row_data.set(1, -1, suggested_table.getValueAtAbsolute(suggested_row, 5));
  row_data.set(1, -1, suggested_table.getValueAtAbsolute(suggested_row, 6));

  // The new row goes in ahead of the table's last row, which saveData never reads, so that row
  // stays last.
  order_table.insertRow(row_ct - 1, row_data);
  // The product id is stored in "pn_list" at the same row index, because saveData and the
  // duplicate checks read the id from there, not from the displayed text.
  order_table.setAdditionalData("pn_list", suggested_table.getIDValueAt(suggested_row, 0), row_ct - 1);

}

/**
 * Saves data to the order as appropriate and invokes Forms Comment processing job.
 * @see OrderTools#addLineItems
 */

protected void saveData()
{
  changed = false;
  EDynArray addl_item_info = new EDynArray();
  int o_pos = 0;
  // The last row of the order table is skipped, since it is never filled by addItemToList.
  for (int row = 0 ; row < order_table.getRowCount() - 1 ; row++)
  {
    String type = order_table.getIDValueAt(row, 1);
    String item_id = order_table.getAdditionalData("pn_list", row).toString();
    String item_price = order_table.getIDValueAt(row, 4).toString();
    String item_qty = order_table.getIDValueAt(row, 3).toString();
    
    if (type.equals("*Add*"))
    {
      // "*Add*" quantities are cut to a whole number here, which drops the fraction that
      // addItemToList rounded for.
      item_qty = "" + new Double(Tools.uniDouble(item_qty)).intValue();
      // if no quantity is entered then throw out error message
      if (Tools.uniInt(item_qty) == 0)
      {
        NumberInput qty_input = new NumberInput("saveQuantityInput");
        qty_input.setPreferredWidth(6);
        String desc = Tools.readRecord("PRODUCT", item_id, 1, 1).toString();
        // Saving only continues once the user gives a nonzero quantity; a zero or a cancel returns
        // at once, so order_items keeps only the entries already set and the substitute and
        // comment steps below never run.
        while (Tools.uniInt(item_qty) == 0)
        {
          item_qty = EclipseOptionPane.showInputDialog("saveData", this, "Product : " + desc + " must have a quantity to add to the order.",
              qty_input).toString(1,1); 
          boolean get_out = Tools.uniInt(item_qty) == 0;
          if (get_out) return; // user cancelled or entered 0
        }
      }
      // o_pos counts only "*Add*" rows, so order_items is filled from position 1 with no gaps from
      // rows of other types.
      o_pos++;
      Product prd = new Product(item_id);
      order_items.set(o_pos, 1, item_id);
      order_items.set(o_pos, 2, item_qty);
      order_items.set(o_pos, 3, prd.getDefaultPerAlpha(order.getMode()));
    } else
      if ( !exit_option.equals(SUBSTITUTE_OPTION) ) // no reason to process if re-subbing
        addl_item_info.set(-1,  item_id + "\u00fd" + item_price + "\u00fd" + type);
  }

  // A null sub_pn is turned into "" so the test below covers both the no-substitute and the unset
  // case.
  if ( sub_pn == null ) sub_pn = "";
  if ( ! sub_pn.equals("") )
  {
    LedgerDetail led_dt = new LedgerDetail(order.getID(), line_item);
    boolean do_keep_desc = false;
    if ( keep_desc )
    {
      int op = EclipseOptionPane.showConfirmDialog("saveData2", this, "Do you wish to keep the original description?", 
          getTitle(), EclipseOptionPane.YES_NO_OPTION);
      // A confirm result of 6 is the only answer that keeps the original description.
      do_keep_desc = (op == EclipseOptionPane.YES_OPTION);
    }
    if ( do_keep_desc )
    {
      old_pn = led_dt.getEField(LedgerDetail.PRODUCT_ID, 1).toString();
      old_desc = Tools.readRecord("PRODUCT", old_pn, 1, 1).toString();
    }
    int qsign = order.getQSign();
    // The ordered quantity is multiplied by the order's quantity sign before it is passed back to
    // addLineItems.
    int qo = Tools.uniInt(led_dt.getEField(LedgerDetail.QTY_ORDERED, order.getGen())) * qsign;
    EDynArray cmt_types = led_dt.getEField(LedgerDetail.FLAG);
    EDynArray cmts = led_dt.getEField(LedgerDetail.COMMENT);
    if ( do_keep_desc )
    {
      // put the original description in as a type "2" comment
      int repl_pos = Tools.locate("2", cmt_types, 1, 1);
      // A negative result from locate means no type "2" comment exists yet, and the negated value
      // is the slot to insert one at; otherwise the existing comment is replaced.
      if ( repl_pos < 0 )
      {
        cmt_types.insert(1, repl_pos * -1, "2");
        cmts.insert(1, repl_pos * -1, old_desc);
      } else
        cmts.set(1, repl_pos, old_desc);
    }
    EDynArray upd_cmt_types = cmt_types.lower(2);
    EDynArray upd_cmts = cmts.lower(2);
    if ( ! sub_pn.equals("") )
    {
      String cmt;
      if ( ! do_keep_desc )
        cmt = "* Sub for: " + Tools.subString(1, 25, suggested_table.getDisplayValueAt(0, 0));
      else cmt = "";
      EDynArray update_data = new EDynArray();
      update_data.set(1, 1, sub_pn);
      update_data.set(1, 2, qo);
      update_data.set(1, 10, 2, upd_cmt_types);
      update_data.set(1, 10, 3, upd_cmts);
      update_data.set(1, 13, cmt);
      OrderTools.addLineItems(this, order, update_data, "", line_item);
    }
  }

  /* Do FORMS.COMMENTS processing. */
  if ( ! addl_item_info.equals("") || row_deleted )
  {
    try
    {
      OESubroutine upd_subr = new OESubroutine(order, "JAVA.OE.SUBS.UPDATE", 9, true, line_item);
      upd_subr.setArg(0, order.getID());
      upd_subr.setArg(1, ""+order.getGen());
      upd_subr.setArg(2, line_item);
      upd_subr.setArg(3, ""+order.getQSign());
      upd_subr.setArg(4, addl_item_info);
      upd_subr.setArg(7, order.getLogMV());
      upd_subr.call();
      // Argument 6 comes back as a flag meaning free form comments could not be set up for forms.
      boolean forms_error = Tools.uniBoolean(upd_subr.getArg(6));
      if (forms_error)
      {
        String message = "Free Form Comments Will Not Print on any Forms, Custom Programming Required" +
            "\u00fePlease Call Eclipse Support for Further Information.";
        EclipseOptionPane.showMessageDialog("saveData3", this, message, getTitle(), EclipseOptionPane.WARNING_MESSAGE);
      }
    } catch (Exception e)
    {
      // A failed call is only logged; the window still closes and order_items already holds its
      // entries.
      LOGGER.error("Failed to complete call to subroutine JAVA.OE.SUBS.UPDATE.", e);
    }
  }
}

/**
 * Enables/disables add menus and buttons depending on whether the item
 * is add-on or substitute.
 * @param enable Boolean state to be assigned to menus and buttons
 */ 

protected void setItemMenusEnabled(boolean enable)
{
	family_menu.setEnabled(!enable);
	add_list_menu.setEnabled(enable && !order.isViewOnly());
	add_order_menu.setEnabled(enable && !order.isViewOnly());
	add_button.setEnabled(enable && !order.isViewOnly());
	list_button.setEnabled(enable && !order.isViewOnly());
	hist_led_menu.setEnabled(enable);
	fut_led_menu.setEnabled(enable);
	sls_hist_menu.setEnabled(enable);
	inv_inq_menu.setEnabled(enable);
	prod_maint_menu.setEnabled(enable);
	prod_inv_menu.setEnabled(enable);
}

/**
 * Load any additional add-on types listed in the control file
 * @return DataValidation
 */

protected DataValidation loadAdditionalTypes()
{
  EDynArray type_list = Tools.readControlRecord("VALID.ADD.TYPES");
  if (type_list == null) type_list = new EDynArray();
  EDynArray id_list = new EDynArray();
  EDynArray table_list = new EDynArray();
  int type_count = type_list.dcount(1);
  for (int type_pos = 1 ; type_pos <= type_count ; type_pos++)
  {
    String type = Tools.trim(type_list.toString(1, type_pos));
    // Type codes longer than five characters are cut to five.
    if (type.length() > 5) type = type.substring(0,5);
    // The description is the text after the first "-" in the control entry.
    String type_desc = Tools.trim(Tools.field(type_list.toString(1, type_pos), "-", 2));
    id_list.set(1, -1, type);
    table_list.set(1, -1, type + "\374" + type_desc);
  }
  // will automatically add to bottom
  id_list.set(1, -1, "*Add*");
  table_list.set(1, -1, "*Add*" + "\374" + "Add to Order");
  return new DataValidation(id_list, id_list, table_list); 
}

/**
 * Returns the type description validation
 * @return DataValidation
 */

protected DataValidation getTypeDescValidation()
{
  EDynArray type_list = Tools.readControlRecord("VALID.ADD.TYPES");
  if (type_list == null) type_list = new EDynArray();
  EDynArray id_list = new EDynArray();
  EDynArray table_list = new EDynArray();
  int type_count = type_list.dcount(1);
  for (int type_pos = 1 ; type_pos <= type_count ; type_pos++)
  {
    // Unlike loadAdditionalTypes, the code here is only the text before the first "-".
    String type = Tools.trim(Tools.field(type_list.toString(1, type_pos), "-", 1));
    if (type.length() > 5) type = type.substring(0,5);
    String type_desc = Tools.trim(Tools.field(type_list.toString(1, type_pos), "-", 2));
    id_list.set(1, -1, type);
    table_list.set(1, -1, type + "\374" + type_desc);
  }
  // will automatically add to bottom
  if (!type_list.equals(""))
  {
  	id_list.set(1, -1, "*Add*");
  	table_list.set(1, -1, "*Add*" + "\374" + "Add to Order");
  }
  return new DataValidation(id_list, id_list, table_list);
}

protected void verifySave()
{
  // A save dialog result of 6 is the only answer that turns the exit into a save.
  if (EclipseOptionPane.showSaveDialog(this) == EclipseOptionPane.YES_OPTION) exit_option = SAVE_OPTION;
}


/**
 * Determines the product that is selected in the suggested items table for use with 
 * inquiries.
 */

private String selectInquiryProduct()
{
  String selected_pn = null;

  int suggestedTableRow = suggested_table.getSelectedRow();
  int orderTableRow = order_table.getSelectedRow();
  // Every branch reads the product from the suggested table's selected row, whatever is selected
  // in the order table.
  if(suggestedTableRow == orderTableRow) {
    selected_pn = suggested_table.getAdditionalData("pn_list", suggestedTableRow).toString();
  } else if (orderTableRow < 0) {
    selected_pn = suggested_table.getAdditionalData("pn_list", suggestedTableRow).toString();
  } else {
    selected_pn = suggested_table.getAdditionalData("pn_list", suggestedTableRow).toString();
  } 
  return selected_pn;

}

/**
 * Calls subroutine which retrieves all data for both tables and displays it in the appropriate 
 * tables.
 * <p>Buildt to handle:
 * <b>OESubroutine(order, "JAVA.OE.SUBS.GET.DATA", 11, false, line_item)</b>
 */

private void retrieveData()
{
	EDynArray sugg_data = null;
	EDynArray order_data = null;
	boolean tagged_item = false;
	String sugg_pns = "";
	String order_pns = "";
	String sugg_notes = "";
	try
  {
    OESubroutine subr = new OESubroutine(order, "JAVA.OE.SUBS.GET.DATA", 11, false, line_item);
    subr.setArg(0, order.getID());
    subr.setArg(1, ""+order.getGen());
    subr.setArg(2, ""+order.getQSign());
    subr.setArg(3, line_item);
    subr.call();
    // If the subroutine fails, ship_qty stays 0 and both tables are loaded from null data.
    ship_qty = Tools.uniLong(subr.getArg(4));
    sugg_data = new EDynArray(subr.getArg(5));
    order_data = new EDynArray(subr.getArg(6));
    tagged_item = Tools.uniBoolean(subr.getArg(7));
    sugg_pns = subr.getArg(8);
    order_pns = subr.getArg(9);
    sugg_notes = subr.getArg(10);
  } catch (Exception e)
  {
    LOGGER.error("Failed to complete call to subroutine JAVA.OE.SUBS.GET.DATA.", e);
  }
  Object[] keys = {"pn_list", "item_notes"};
  Object[] addl = {sugg_pns, sugg_notes};
	suggested_table.setData(sugg_data, true, keys, addl);
  // Suggested row 0 is the original line item, and its product is shown in the status bar.
  if (suggested_table.getRowCount() > 0 ) product_label.setText(suggested_table.getIDValueAt(0, 0));
  // tack on additional info fields
  order_table.setData(order_data, true, "pn_list", order_pns);
  if (suggested_table.getRowCount() <= 0)
  {
    // With no suggested items, only the two single-item add entries and their buttons are
    // disabled.
    int count = menus[1].getItemCount(); // no suggested items, so nothing can be added
    for (int i=0 ; i < count ; i++)
    {
      JMenuItem item = menus[1].getItem(i);
      if (item.getText().equals("Add Item to Order") ||
    		  item.getText().equals("Add Item to List")) item.setEnabled(false);
    }
    list_button.setEnabled(false);
    add_button.setEnabled(false);
  }  // Put up message if item is tagged or procured, they can add on but will not be able to substitute
  // A tagged or procured item can still receive add-ons but the Substitute menu is disabled.
  if (tagged_item)
  {
    EclipseOptionPane.showErrorMessage("retrieveData", this, "This item is tagged or procured and cannot be substituted.", getTitle());
    substitute_menu.setEnabled(false);
  }
  if (suggested_table.getRowCount() > 0)
  {
    suggested_table.setRowSelectionInterval(0,0);
    suggested_table.requestFocus();
  }
}

public void actionPerformed(ActionEvent evt)
{
  String cmd = evt.getActionCommand();
  Object source = evt.getSource();

  if (source.equals(remove_button)) removeItem();
  else
    if (cmd.equals("Substitute Item")) substituteItem(); 
    else
      if (cmd.equals("Exit")) closeWindow(); 
      else
        if (cmd.equals("Add Item to Order")) addItemToOrder(); 
        else
          if (cmd.equals("Add All Items to Order")) addAllItems(); 
          else
            if (cmd.equals("Add Items by Type")) addItemsByType(); 
            else
              if (cmd.equals("Add Item to List")) addItemToList(); 
              else
                if (cmd.equals("Line/Family Selection")) lineFamilySelection(); 
                else
                  if (cmd.equals("View Notes")) viewNotes(); 
                  else
                    if (cmd.equals("Inventory Inquiry")) openInventoryInquiry(); 
                    else
                      if (cmd.equals("Future Ledger")) openFutureLedger(); 
                      else
                        if (cmd.equals("History Ledger")) openHistoryLedger(); 
                        else
                          if (cmd.equals("Product Sales History")) openProductSalesHistory(); 
                          else
                            if (cmd.equals("Product Maintenance")) openProductMaintenance(); 
                            else
                              if (cmd.equals("Inventory Data")) openInventoryData();	
}

/**
 * Substitutes item for line item that was originally selected
 */

private void substituteItem()
{
	int row = suggested_table.getSelectedRow();
	boolean closeOK = false;
	if (row < 0) EclipseOptionPane.showErrorMessage("actionPerformed6", this, "A substitute item must be selected in order to substitute for the current line item.", getTitle()); 
	else
	{
		// Only rows whose type starts with "SUB" can replace the line item.
		if (suggested_table.getValueAtAbsolute(row, 1).toString().startsWith("SUB"))
		{
			exit_option = SUBSTITUTE_OPTION;
			sub_pn = suggested_table.getIDValueAt(row, 0);
			closeOK = true;
		}
		else EclipseOptionPane.showErrorMessage("actionPerformed7", this, "A substitute item must be selected in order to substitute for the current line item.", getTitle());
	}
	// Closing after a substitution runs windowCloseAllowed, which saves with sub_pn set.
	if (closeOK) closeWindow();
}

/**
 * Adds a single item from the suggested items into the order.
 */

private void addItemToOrder()
{
	int suggested_row = suggested_table.getSelectedRow();
	if (suggested_row < 0)
	{
		EclipseOptionPane.showErrorMessage("actionPerformed1",
				this, "An item from the selected list must be selected to add to the order list.", getTitle());
		suggested_table.setRowSelectionInterval(suggested_row, suggested_row);
		suggested_table.requestFocus();
	} else
	{
		// Don't ever allow adding the original selected item
		if (suggested_row == 0)
		{
			EclipseOptionPane.showErrorMessage("actionPerformed2",
					this, "This is the original product and already exists on the order.  Please select another.", getTitle());
			suggested_table.setRowSelectionInterval(suggested_row, suggested_row);
			suggested_table.requestFocus();
		} else
		{
			String add_pn = suggested_table.getIDValueAt(suggested_row, 0);
			int item_row = Tools.locate(add_pn, order_table.getAdditionalData("pn_list"), 0);
			// locate returns a 1-based position, so a product already listed is selected at
			// item_row - 1 instead of being added again.
			if (item_row > 0)
			{
				order_table.setRowSelectionInterval(item_row - 1, item_row - 1);
				order_table.requestFocus();
			} else
			{
				addItemToList(suggested_row, "*Add*");
				suggested_table.setRowSelectionInterval(suggested_row, suggested_row);
				suggested_table.requestFocus();
			}
		}
	}
}

/**
 * Adds all suggested items to the order table for add-ons only.
 */

private void addAllItems()
{
	// The loop starts at 1 to skip the original product in row 0.
	for (int sugg_pos = 1 ; sugg_pos < suggested_table.getRowCount() ; sugg_pos++)
	{
		String sugg_type = suggested_table.getValueAtAbsolute(sugg_pos, 1).toString();
		String add_pn = suggested_table.getIDValueAt(sugg_pos, 0);
		// Ignore any substitute types and dummy records
		if (!sugg_type.equals("SUB") && add_pn.charAt(0) != '/')
		{
			int item_row = Tools.locate(add_pn, order_table.getAdditionalData("pn_list"), 0);
			// A product already in the order table only has its type set to "*Add*", so it is not
			// added twice.
			if (item_row > 0) order_table.setValueAtAbsolute("*Add*", item_row - 1, 1);
			else addItemToList(sugg_pos, "*Add*");
		}
	}
}

/**
 * Adds function to add items by type
 */

private void addItemsByType()
{
	MultipleInputDialog type_dialog = new MultipleInputDialog("actionPerformed4", "Select Types to Add", getTypeDescValidation());
	EclipseWindowController.showDialog(this, type_dialog, true);
	if (type_dialog.getReturnValue().equals("OK") && type_dialog.tableHasChanged())
	{
		String sel_types = type_dialog.getData().toString().trim();
		for (int sugg_pos = 1 ; sugg_pos < suggested_table.getRowCount() ; sugg_pos++)
		{
			String current_type = suggested_table.getValueAtAbsolute(sugg_pos, 1).toString().trim();
				// don't let a SUB into an ADD, even if ADD is blank
			if ((sel_types.equals("") && !current_type.equals("SUB")) || (Tools.locate(current_type, sel_types, 1, 0) > 0))
			{
				String add_pn = suggested_table.getIDValueAt(sugg_pos, 0);
				int item_row = Tools.locate(add_pn, order_table.getAdditionalData("pn_list"), 0);
				if (item_row > 0) order_table.setValueAtAbsolute("*Add*", item_row - 1, 1);
				else addItemToList(sugg_pos, "*Add*");
			}
		}
	}
}

/**
 * Adds the selected suggested item to the order table with its own type.
 */

private void addItemToList()
{
	int suggested_row = suggested_table.getSelectedRow();
	if (suggested_row < 0)
	{
		EclipseOptionPane.showErrorMessage("actionPerformed3", this, "An item from the selected list must be selected to add to the order list.", getTitle());
	} else
	{
		String add_pn = suggested_table.getIDValueAt(suggested_row, 0);
		int item_row = Tools.locate(add_pn, order_table.getAdditionalData("pn_list"), 0);
		if (item_row > 0)
		{
			order_table.setRowSelectionInterval(item_row - 1, item_row - 1);
			order_table.requestFocus();
		} else
		{
			addItemToList(suggested_row, suggested_table.getValueAtAbsolute(suggested_row, 1).toString());
			suggested_table.setRowSelectionInterval(suggested_row, suggested_row);
			suggested_table.requestFocus();
		}
	}
}

/**
 * Adds function to choose a line/family of products.
 */
	
private void lineFamilySelection()
{
	boolean add_rows = false;
	EDynArray pns = null;
	EDynArray qtys = null;
	EDynArray prices = null; //these two fill the description and unit price columns
	EDynArray descs = null;
  int row = suggested_table.getSelectedRow();
  if (row >= 0)
  {
    EDynArray pn_list = ProductSelection.selectProductsFromKeyword(this, order, suggested_table.getDisplayValueAt(row, 0), "");
    if (pn_list != null)
    {
      // The first value of each selection entry is the product and the second its quantity.
      pns = pn_list.raise(1, 1);
      qtys = pn_list.raise(2, 1);
      try
      {
      	OESubroutine subr = new OESubroutine(order, "JAVA.OE.SUBS.PRICE.ITEMS", 5, false);
        subr.setArg(0, order.getID());
        subr.setArg(1, ""+order.getGen());
        subr.setArg(2, pns);
        subr.call();
        prices = new EDynArray(subr.getArg(3));
        descs = new EDynArray(subr.getArg(4));
        
      	add_rows = true;
      }
      catch (Exception e)
      {
      	LOGGER.error("Failed to complete call to subroutine JAVA.OE.SUBS.PRICE.ITEMS.", e);
      }
    }
  }
  if (add_rows) //adds to the Order Table.
  {
  	EDynArray row_data = new EDynArray("");
  	int pn_count = pns.dcount();
		for (int pn_pos = 1 ; pn_pos <= pn_count ; pn_pos++)
		{
	  	row_data.set(1, 1, 1, pns.get(pn_pos)); //part number
	  	row_data.set(1, 1, 2, descs.get(pn_pos)); //descriptions
	  	row_data.set(1, 2, ""); //type
	  	row_data.set(1, 3, ""); //suggested qty
	  	row_data.set(1, 4, qtys.get(pn_pos)); //order qty
	  	// The price is converted with 3 decimals to match the unit price column's precision.
	  	row_data.set(1, 5, Tools.oconvMR(prices.get(pn_pos) ,3)); //unit price
	  	int new_row = order_table.getRowCount() - 1;
		  order_table.insertRow(new_row, row_data);
		  // The product id is stored at the new row, ahead of the last row, so the duplicate checks find it.
		  order_table.setAdditionalData("pn_list", pns.get(pn_pos), new_row);
		}
  }
}

/**
 * Function to view the substitute notes. If the row is greater than 0,
 * gets the product and displays its notes.
 */

private void viewNotes()
{
	int row = suggested_table.getSelectedRow();
	if (suggested_table.getRowCount() < 1) return;
	// Notes come from the original product in row 0, and note n is shown for suggested row n, so
	// row 0 shows none.
	String note_pn = suggested_table.getIDValueAt(0, 0);
	Product prd = new Product(note_pn);
	EDynArray notes = new EDynArray(prd.getField(Product.SUBSTITUTE_NOTES));

	if (row > 0)
	{
		EclipseOptionPane.showMessageDialog("saveData3", this, notes.get(1, row), "Substitute Item Notes", EclipseOptionPane.INFORMATION_MESSAGE);
	}
}

private void openInventoryInquiry()
{
	String pn = null;
	String stock_branch = null;

	pn = selectInquiryProduct();
	if (pn != null)
	{
		stock_branch = order.getField(Ledger.STOCK_BRANCH);
		EclipseWindowController.createWindow(this, new InventoryInquiry(pn, stock_branch));
	}
}

private void openFutureLedger()
{
	String pn = null;
	String stock_branch = null;

	pn = selectInquiryProduct();
	if (pn != null)
	{
		stock_branch = order.getField(Ledger.STOCK_BRANCH);
		EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, stock_branch));
	}
}

private void openHistoryLedger()
{
	String pn = null;
	String stock_branch = null;

	pn = selectInquiryProduct();
	if (pn != null)
	{
		stock_branch = order.getField(Ledger.STOCK_BRANCH);
		EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", stock_branch));
	}
}

private void openProductSalesHistory()
{
	String pn = null;
	String stock_branch = null;

	pn = selectInquiryProduct();
	if (pn != null)
	{
		stock_branch = order.getField(Ledger.STOCK_BRANCH);
		EclipseWindowController.createWindow(this, new ProductSalesHistory(pn, stock_branch));
	}
}

private void openProductMaintenance()
{
	String pn = null;

	pn = selectInquiryProduct();
	if (pn != null)	EclipseWindowController.createWindow(this, new ProductMaint(pn));
}

private void openInventoryData()
{
	String pn = selectInquiryProduct();
	if (pn != null)
	{
		PrimaryInventoryMaint maint = new PrimaryInventoryMaint(pn);
		EclipseWindowController.showDialog(this, maint, true);
	}
}

/**
 * Function to handle the removal of an item from the order table.  If a row
 * is not highlighted an error message is displayed.
 */

private void removeItem()
{
	int row = order_table.getSelectedRow();
	if (row < 0) EclipseOptionPane.showErrorMessage("actionPerformed5", this, "An item from the order list must be selected to remove. ", getTitle());
	else order_table.deleteRow(row);
}

//INPUT CHANGE METHODS
public void inputValueChanged(TableInputChangeEvent evt)
{
	int col = evt.getColumn();
	int row = evt.getRow();

	if (col == 0)
	{
		String add_pn = evt.getNewID();
		// Typing a product already in the table selects that row and makes no change.
		int item_row = Tools.locate(add_pn, order_table.getAdditionalData("pn_list"), 0);
		if (item_row > 0)
		{
			order_table.setRowSelectionInterval(item_row - 1, item_row - 1);
			order_table.requestFocus();
			return;
		} else
		{
			// A new product clears the row's type and has its price looked up.
			order_table.setValueAtAbsolute("", row, 1, false);
			order_table.setAdditionalData("pn_list", add_pn, row);
			priceAddlItem(add_pn, row);
		}
	}
	changed = true;
}

private void priceAddlItem(String add_pn, int row)
{
	OESubroutine subr = null;
	try
	{
	  subr = new OESubroutine(order, "OE.SUBS.PRICE.ADDL.ITEM", 4, false);
	  subr.setArg(0, order.getID());
	  subr.setArg(1, ""+order.getGen());
	  subr.setArg(2, add_pn);
	  subr.call();
	}
	catch (Exception e)
	{
		LOGGER.error("Failed to complete call to subroutine OE.SUBS.PRICE.ADDL.ITEM.", e);
	}
	// If the subroutine could not be built, subr is still null here and reading its result throws.
	String item_price = Tools.oconvMR(subr.getArg(3), 3);
	order_table.setValueAtAbsolute(item_price, row, 4, false);
}
}
