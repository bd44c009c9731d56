package com.obnedor.orderentry;

import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.Tools;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import javax.swing.JMenuItem;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own table, menus and buttons. actionPerformed dispatches mostly on the action
 * command text, so menu labels and command strings must match exactly.
 */
public class OEBody extends OETabPanel implements ListSelectionListener, EditabilityVerifier, CellChangeNotifier, ActionListener, TableInputChangeListener, TableRowListener, EclipseMinimizeListener
{
  private enum B2BType
  {
    ECLIPSE_B2B
  }

  private OrderEntry order_entry;
  private EclipseTable table;
  private boolean last_help_value;
  private ECheckBoxMenuItem auto_schedule_menu;
  private ECheckBoxMenuItem auto_sourcing_menu;
  private ECheckBoxMenuItem generationHighLightMenu;
  private ECheckBoxMenuItem rowSelectionHighlightMenu;
  private ECheckBoxMenuItem showGenInfo;
  private EMenu currency_menu;
  private EButton prod_desc_view;
  private OrderEntryMenuHandler orderEntryMenus;
  private ArrayList<JMenuItem> jmMenusList = new ArrayList<JMenuItem>();

  /**
   * Runs in three independent stages: the toggle menus, then the view button or Lot Billing
   * Status, then the main command chain. One event can pass through all three. Any command not
   * matched in the last chain goes to orderEntryMenus.handleMenuAction. That includes the toggle
   * items and Lot Billing Status, since none of their labels appear there.
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    // Each toggle applies its effect and then stores its state as "1" or "0" under a
    // screen-setting key. Nothing is stored when there is no parent content pane.
    if (e.getSource().equals(generationHighLightMenu))
    {
      highlightGenerationItems();
      if (parent_content_pane != null)
      {
        String s = "0";
        if (generationHighLightMenu.isSelected())
          s = "1";
        parent_content_pane.setScreenSetting("Generation.Highlight", s);
      }
    }
    else
      if (e.getSource().equals(rowSelectionHighlightMenu))
      {
        table.setForceRowSelection(rowSelectionHighlightMenu.isSelected());
        if (parent_content_pane != null)
        {
          String s = "0";
          if (rowSelectionHighlightMenu.isSelected())
            s = "1";
          parent_content_pane.setScreenSetting("Row.Selection.Highlight", s);
        }
      }
      else
      {
        if (e.getSource().equals(showGenInfo))
        {
          // Holds tooltips for 20 seconds while generation info is shown and 4 seconds otherwise.
          // The setting is global, so every tooltip in the application is affected.
          if (showGenInfo.isSelected())
          {
            ToolTipManager.sharedInstance().setDismissDelay(20000);
          }
          else
          {
            ToolTipManager.sharedInstance().setDismissDelay(4000);
          }
          if (parent_content_pane != null)
          {
            String s = "0";
            if (showGenInfo.isSelected())
              s = "1";
            parent_content_pane.setScreenSetting("Show.Generation.Info", s);
          }
        }
      }

    if (e.getSource().equals(prod_desc_view))
      doChangeView(prod_desc_view.getText());
    else if (cmd.equals("Lot Billing Status"))
      doLotBillingStatus();

    if (cmd.equals("Currency Exchange"))
      doCurrency();
    else if (cmd.equals("Credit/Rebill"))
    {
      if (!checkForProgressBilling())
        doCreditRebill();
      else
        doCreditRebillProgressBilling();
    }
    else if (cmd.equals("Ship Branch"))
      doShipBranchChange();
    else if (cmd.equals("Direct Shipment from Vendor"))
      doChangeModeToDirect();
    else if (cmd.equals("Bid"))
      doChangeModeToBid();
    else if (cmd.equals("Sales Order Bid"))
      doCopyOrder('S');
    else if ("Delivery Label Detail".equals(cmd))
      doItemTagDetailEntry();
    else if ("Items By Delivery Group Detail".equals(cmd))
      doItemsByDeliveryGroupDetail();
    else if (cmd.equals("Purchase Order Bid"))
      doCopyOrder('P');
    else if (cmd.equals("Transfer"))
      doCopyOrder('T');
    else if (cmd.equals("Find Product"))
      doFindProduct();
    else if(cmd.equals("Find Serial #"))
        doFindSerialNumber();
    else if (cmd.equals("Go to line #"))
      goToLineNumber();
    else if (cmd.equals("Select All"))
      doSelectAllLines();
    else if (cmd.equals("Advanced Select"))
      doAdvancedSelect();
    else if (cmd.equals("Search in Kyklo"))
    {
      Tools.doKykloSearch("", order_entry.getLedger().getID());
    }
    else if (cmd.equals("Pricing"))
      doPricingOverride();
    else if (cmd.equals("Ship Dates"))
      order_entry.changeShipDate(true);
    else if (cmd.equals("Resort Line Items"))
      doResortLineItem();
    else if (cmd.equals("Expanded View of Line Items"))
      doChangeToExpanded();
    else if (cmd.equals("Synopsis View of Line Items"))
      doChangeToSypnosis();
    else if (cmd.equals("Show Product Sales History"))
      doToggleProductSalesHistory();
    else if (cmd.equals("Virtual Supplier Route Order"))
      doRoute();
    else if (cmd.equals("Reorder Pad"))
    {
      // Menu line numbers are 1-based and table rows 0-based. With no selection, getSelectedRow
      // returns -1, which gives "0".
      String lineNumber = Integer.toString(table.getSelectedRow() + 1);
      doDisplayReorderPad(null, lineNumber);
    }
    else if (cmd.equals("Customer Contracts"))
      doDisplayReorderPad("/;", null);
    else if (cmd.equals("Buy Line Selection"))
      doDisplayReorderPad("//", null);
    else if (cmd.equals("Small Project Jobs"))
    {
      String ldid = getLdidForRow(table.getSelectedRow());
      doDisplaySmallProjectJob(ldid);
    }
    else if (cmd.equals("Tract Housing Lot Selection"))
      doTractHousingLotSelection();
    else if (cmd.equals("Tract Housing Plan Maintenance"))
      doTractHousingPlanMaint();
    else if (cmd.equals("Customer PO Line Numbers"))
      doCustomerLineNumbers(1);
    else if (cmd.equals("Customer Part Numbers"))
      doCustomerLineNumbers(2);
    else if (cmd.equals("Order Entry Data Import"))
      doLaunchImport(new OrderImportDialog(order_entry.getLedger()));
    else if (cmd.equals("Solar Eclipse File Import"))
      doLaunchImport(new ImportMapper(order_entry.getLedger()));
    else if (cmd.equals("Consolidate Orders"))
      doConsolidateOrder();
    else if (cmd.equals("Product MTR Information"))
      doProductMTRInformation();
    else if (cmd.equals("Enter Heat Numbers"))
      doEnterHeatNumbers();
    else if (cmd.equals("Schedule"))
      doLineItemSchedule();
    else if (cmd.equals("Source"))
      doLineItemSourcing();
    else if (cmd.equals("Auto Scheduling"))
    {
      // Auto Scheduling and Auto Sourcing are mutually exclusive. Turning one on clears the other.
      // Only the sourcing item is checked for null, because it may not have been built.
      if (auto_schedule_menu.isSelected() && auto_sourcing_menu != null)
        auto_sourcing_menu.setSelected(false);
    }
    else if (cmd.equals("Auto Sourcing"))
    {
      if (auto_sourcing_menu.isSelected())
        auto_schedule_menu.setSelected(false);
    }
    else if (cmd.equals("Comment"))
      doAddComment();
    else if (cmd.equals("Subtotal"))
      doSubtotals();
    else if (cmd.equals("Model Configurator Entry"))
      doModelConfigEntry();
    else if (cmd.equals("B2B"))
      b2bCommerce(B2BType.ECLIPSE_B2B);
    else if (cmd.equals("NonStock"))
      doEditNonstocks();
    else if (cmd.equals("Duty Information"))
      doDutyInfo();
    else if (cmd.equals("Central Purchasing Allocation"))
      doCentralPOAllocation();
    else if (cmd.equals("Quick Price"))
      doShowLastPriceVerf();
    else if (cmd.equals("Label Printing"))
      doPrintLabels();
    else if (cmd.equals("Quick Scan"))
      doQuickScan();
    else if (cmd.equals("Copy Selected Item(s)"))
      doCopyItemToClipboard();
    else if (cmd.equals("Paste From or Edit OE Clipboard"))
      doShowClipboard();
    else if (cmd.equals("Merge Items From An Order"))
      doMergeLineItems();
    else if (cmd.equals("Virtual Supplier Sourcing Preview"))
      doRoutePreview();
    else if (cmd.equals("Delete Line Item"))
      deleteLineItem();
    else if (cmd.equals("Cut Product Entry"))
    {
      int row = table.getSelectedRow();
      showCutLine(row);
    }
    else if (cmd.equals("License Fields Entry"))
    {
      int row = table.getSelectedRow();
      showLicenseLine(row);
    }
    else
      if (cmd.equals("View Payable"))
      {
        viewPayables();
      }
      else if (cmd.equals("Show Product Image on Line Items"))
      {
        showProductImages();
      }
      else if (cmd.equals("Hide Product Image on Line Items"))
      {
        hideProductImages();
      }
      else if (cmd.equals("Increase Size"))
      {
        // Image size stays within 1 to 25. A stored value below 1, such as an unset setting that
        // parses to 0, counts as the default 15. For example, 25 stays 25 on Increase, 1 stays 1
        // on Reduce, and an unset value becomes 16 after one Increase.
        int size = Tools.uniInt(order_entry.getScreenSetting("Product Image Size"));
        if (size < 1)
          size = 15;

        if (size < 25)
          size++;
        order_entry.setScreenSetting("Product Image Size", Integer.toString(size));
        // The description column's minimum width depends on the image size, so it is recomputed
        // after every change.
        calculateProductDescriptionColumnMinWidth();
      }
      else if (cmd.equals("Reduce Size"))
      {
        int size = Tools.uniInt(order_entry.getScreenSetting("Product Image Size"));
        if (size < 1)
          size = 15;

        if (size > 1)
          size--;
        order_entry.setScreenSetting("Product Image Size", Integer.toString(size));
        calculateProductDescriptionColumnMinWidth();
      }
      else if (cmd.equals("Reset Size"))
      {
        order_entry.setScreenSetting("Product Image Size", Integer.toString(15));
        calculateProductDescriptionColumnMinWidth();
      }else
    {
      String pn = getSelectedProductID();
      String ldid = getLdidForRow(table.getSelectedRow());
      orderEntryMenus.handleMenuAction(e, pn, ldid);
    }
  }

  protected void buildCurrencyMenu()
  {
    currency_menu = new EMenu("Currency", 'C', order_entry, order_entry);
    currency_menu.addItem("Currency Exchange", KeyEvent.VK_C, 0, this, true, false);
  }

  /**
   * Builds the table's popup menu for the initial mode. The array length must equal the number of
   * items added below. "S" gets 16 items: Source, Reorder Pad and B2B. "P" also gets 16: Duty
   * Information, Central Purchasing Allocation and B2B, without Source or Reorder Pad. Any other
   * mode, such as "T", gets 14. Adding an item without updating itemCount overflows the array.
   */
  protected void setTableMenus()
  {
    String mode = order_entry.getInitialMode();
    OrderEntryMenuHandler orderEntryTableMenus = new OrderEntryMenuHandler(order_entry, this, this, mode);
    // This local list shadows the field and replaces it only after the popup is set, so the field
    // always holds the list for the current menu.
    ArrayList<JMenuItem> jmMenusList = new ArrayList<JMenuItem>();

    int itemCount = 14;
    if (mode.equals("S") || mode.equals("P"))
      itemCount = 16;
    JMenuItem[] items = new JMenuItem[itemCount];
    int index = 0;

    // The inquiry and product submenus come from the handler built here. The shared handler is in
    // the orderEntryMenus field.
    items[index++] = orderEntryTableMenus.createTableInquiryMenu();
    items[index++] = orderEntryTableMenus.createTableProductMenu();

    items[index++] = createMenuItem("Comment");
    items[index++] = createMenuItem("Schedule");

    if (mode.equals("S"))
    {
      items[index] = createMenuItem("Source");
      jmMenusList.add(items[index++]);
    }

    items[index] = createMenuItem("Subs/Related Items");
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("NonStock");
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("Lot Billing Status");
    jmMenusList.add(items[index++]);

    if (!mode.equals("P"))
    {
      items[index] = createMenuItem("Reorder Pad");
      jmMenusList.add(items[index++]);
    }
    else
    {
      items[index++] = createMenuItem("Duty Information");
      items[index++] = createMenuItem("Central Purchasing Allocation");
    }
    items[index++] = createMenuItem("Find Serial #");
    items[index++] = createMenuItem("Find Product");

    // The item is always created, so positions stay fixed. It is enabled only in "T" and "S"
    // modes.
    items[index] = createMenuItem("Cut Product Entry");
    items[index].setEnabled(mode.equals("T") || mode.equals("S"));
    jmMenusList.add(items[index++]);

    if (mode.equals("S") || mode.equals("P"))
    {
      items[index] = createMenuItem("B2B");
      jmMenusList.add(items[index++]);
    }
    items[index] = createMenuItem("Copy Selected Item(s)");
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("Paste From or Edit OE Clipboard");
    // Paste and Delete are registered as view-only components so order_entry can control them when
    // the order is only being viewed.
    order_entry.addViewOnlyComponent(items[index]);
    jmMenusList.add(items[index++]);

    items[index] = createMenuItem("Delete Line Item");
    order_entry.addViewOnlyComponent(items[index++]);

    // One flag per popup item, all false. Java already zero-fills boolean arrays, so the loop only
    // makes the choice explicit.
    boolean[] multi = new boolean[items.length];
    for (int j = 0; j < multi.length; j++)
      multi[j] = false;

    table.setPopupMenuItems(items, multi);
    this.jmMenusList = jmMenusList;
  }

  /**
   * Every popup item reports to this panel's actionPerformed and belongs to order_entry's pane.
   */
  private EMenuItem createMenuItem(String text)
  {
    EMenuItem result = new EMenuItem(text);
    result.setParentPane(order_entry);
    result.addActionListener(this);
    return result;
  }
  /**
   * Every value is passed on through fireAllData and every validate call returns 0, whether or not
   * it changed. The help flag is kept on the outer panel for later use.
   */
  public class ColumnValidation extends Validation
  {
    public int validate(InputField field, Object word, boolean help, String validation_mode)
    {
      // A value counts as changed when its text differs from what the field currently displays.
      boolean changed = !field.internalGetDisplayString().equals(word.toString());
      String value = word.toString();
      OEBody.this.last_help_value = help;
      if ((!changed && !help) || value.equals(""))
      {
        fireAllData(field, value, word);
        return 0;
      }
      else
      {
        fireAllData(field, value, word);
        return 0;
      }
    }
  }
}
