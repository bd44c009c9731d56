/*
 * Swing panel that estimates freight for an order and shows each active carrier's rate quotes in
 * its own tab. Construction reads the carriers from the FRT.SERVER.INFO control record, builds the
 * tabs, and then loads the addresses, line-item weight and freight-out exemption from the order.
 * Changing the weight triggers getRates, which calls each carrier's ESTIMATE.FREIGHT subroutine.
 * Ticking a row keeps it the only ticked row across all tabs, copies its rate into the bill or
 * expense field, and maps its service to a ship via. The ship via stays in the panel until
 * setShipVia writes it to the order.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class FreightRateEstimation extends JPanel implements InputChangeListener, TableInputChangeListener
{
   protected Ledger order;
   protected String street;
   protected String city;
   protected String state;
   protected String zip;
   protected String country;
   protected String shipBranch;
   /**
    * Sent to the carrier subroutine as "1" when true and "" when false.
    */
   protected boolean resAddrFlag = false;
   protected ELabel fromZip;
   protected ELabel toZip;
   protected NumberInput weight;
   protected ELabel warningLabel;
   protected ContentPane parent;
   protected EclipseTabbedPane tabbedPane;
   /**
    * Same order as carriers: index i names the carrier, its table and its tab position, and the
    * listener relies on that match.
    */
   protected ArrayList<EclipseTable> tabList;
   protected ArrayList<String> carriers;
   /**
    * One attribute per carrier: value 1 holds the carrier name and value 5 holds the flags that
    * mark it active.
    */
   protected EDynArray controlRecord;
   protected String defaultCarrier = "";
   /**
    * Ship via chosen through a rate selection; the order only receives it when setShipVia is
    * called.
    */
   protected String shipVia = "";
   /**
    * Cast from the constructor's Components, so anything other than a NumberInput fails there with
    * ClassCastException.
    */
   protected NumberInput billField;
   protected NumberInput expenseField;
   /**
    * Set when a selected rate is copied into the bill or expense field; only setChanged clears it.
    */
   protected boolean changed = false;
   protected boolean viewOnly;
   /**
    * "" and "0" mean not exempt; any other value makes a selection ask whether to bill the
    * customer.
    */
   protected String freightOutExempt = "";

   /**
    * Used when JAVA.PRODUCT.MAINT.INFO fails or its arg 3 is not an integer.
    */
   public static final int DEFAULT_CONVERSION_FACTOR = 4;

   private static final Logger LOGGER = Logger.getLogger(FreightRateEstimation.class);

   /**
    * The UI is built before initContent because initContent fills the weight and zip widgets. With
    * either field null, ticking a row writes no rate and sets no ship via.
    */
   public FreightRateEstimation(ContentPane parent, Ledger order, Component field1, Component field2, boolean viewOnly)
   {
      super();
      this.order = order;
      this.parent = parent;
      this.billField = (NumberInput) field1;
      this.expenseField = (NumberInput) field2;
      this.viewOnly = viewOnly;
      getEstimationPanel();
      initContent();
   }

   /**
    * Each call adds another layout panel to this panel and replaces the widget and carrier fields
    * with new ones.
    */
   public JPanel getEstimationPanel()
   {
      int prdWght = getWeightConversion();
      fromZip = new ELabel("fromZip");
      toZip = new ELabel("toZip");
      weight = new NumberInput("weight", 3);
      weight.addInputChangeListener(this);
      // The conversion factor read from JAVA.PRODUCT.MAINT.INFO is applied to the weight input.
      weight.setMRConversion(prdWght);
      InputPanel panel = new InputPanel();
      panel.add("Outbound - Ship From Zip Code:", fromZip);
      panel.add("Outbound - Ship To Zip Code:", toZip);
      panel.add("Estimated Weight (lbs)", weight);
      warningLabel = new ELabel("warningLabel");
      warningLabel.setForeground(Color.RED);
      warningLabel.setHorizontalAlignment(JLabel.CENTER);
      JPanel zipPanel = new JPanel(new BorderLayout(0, 5));
      zipPanel.add(panel, BorderLayout.CENTER);
      zipPanel.add(warningLabel, BorderLayout.SOUTH);

      carriers = new ArrayList<>();
      // A missing record gives zero carriers, so no tabs are built and getRates queries nothing.
      controlRecord = Tools.readRecord("CONTROL", "FRT.SERVER.INFO");
      int recordCount = controlRecord == null ? 0 : controlRecord.dcount();
      String st;
      EDynArray active;
      for (int i = 1; i <= recordCount; i++)
      {
         // A carrier is added once if any of its flags is "1"; with flags "0","1","1", the break
         // stops at the second flag.
         active = controlRecord.get(i, 5).raise(1);
         int activeCount = active.dcount(1);
         for (int j = 1; j <= activeCount; j++)
         {
            st = active.get(1, j).toString();
            if (st.equals("1"))
            {
               st = controlRecord.get(i, 1).toString();
               carriers.add(st);
               break;
            }
         }
      }

      tabList = new ArrayList<>();
      tabbedPane = new EclipseTabbedPane();
      EclipseTable table;
      // The tab title is the carrier name, and the tab index matches the tabList and carriers
      // index.
      for (int i = 0; i < carriers.size(); i++)
      {
         table = getTable();
         tabList.add(table);
         tabbedPane.add(table.getScrollContainer(), carriers.get(i));
      }

      JPanel layoutPanel = new JPanel(new BorderLayout(0, 5));
      layoutPanel.add(zipPanel, BorderLayout.NORTH);
      layoutPanel.add(tabbedPane, BorderLayout.CENTER);

      TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), "Freight Estimation");
      border.setTitleFont(warningLabel.getFont().deriveFont(Font.BOLD));
      layoutPanel.setBorder(border);

      add(layoutPanel);
      return layoutPanel;
   }

   /**
    * Create a empty display table.
    * 
    * @return Empty display table.
    */
   protected EclipseTable getTable()
   {
      // Column 0 is the service, column 1 the rate and column 2 the tick box; the listener and
      // getSelectedRate address them by these indexes. Ticking is allowed only when not view-only.
      EclipseTableColumn[] cols = new EclipseTableColumn[3];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Service", false, 35);
      cols[1] = TableColumnFactory.createNumberColumn("Rate", 2, 2, true, 15);
      cols[2] = TableColumnFactory.createCheckBoxColumn("Sel", !viewOnly, 5);

      EclipseTable table = new EclipseTable(cols, false);
      table.addTableInputChangeListener(this);
      // show four rows in each carrier tab
      table.setVisibleRowCount(4);
      return table;
   }

   @Override
   public void inputValueChanged(TableInputChangeEvent ev)
   {
      int col = ev.getColumn();
      int row = ev.getRow();
      EclipseTable table;
      int rows;
      // Every table is scanned. Any ticked row other than the event row in the visible tab is
      // cleared, and only a ticked event row has its rate copied, so unticking a box copies
      // nothing.
      if (col == 2) // selection
      {
         for (int i = 0; i < carriers.size(); i++)
         {
            table = tabList.get(i);
            rows = table.getRowCount();
            for (int j = 0; j < rows; j++)
            {
               if (table.getIDValueAt(j, 2).toString().equals("1")) // if sel
               {
                  // Both the row index and the visible tab are compared, so only the clicked row
                  // stays selected.
                  if (j != row || i != tabbedPane.getSelectedIndex()) // if not the one set
                  {
                     // deselect in all tables
                     table.setIDValueAt("0", j, 2, false);
                  }
                  else
                  {
                     if (!viewOnly)
                     {
                        String defaultService = table.getIDValueAt(j, 0).toString();
                        if (billField != null && expenseField != null)
                        {
                           // Stays 0, meaning bill the customer, when the customer is not exempt.
                           // Answer 1 moves the rate to expense, and answer 2 changes neither
                           // field nor the ship via. Any other answer changes neither field but
                           // still maps the ship via.
                           int billCustFrt = 0;
                           if (!freightOutExempt.equals("") && !freightOutExempt.equals("0")) // FRTOUT
                                                                                              // Exempt
                           {
                              String[] options = {"Yes", "Expense", "No"};
                              billCustFrt = EclipseOptionPane.showOptionDialog( "EstFrt2", parent,
                                    "Customer Freight Out Exempt set to Yes, Bill Customer Freight?",
                                    "Freight Estimation", JOptionPane.OK_CANCEL_OPTION, options, 0 );
                           }

                           if (billCustFrt == 0) // Yes
                           {
                              // The other field is zeroed so the rate is charged in only one
                              // place.
                              expenseField.setID("0.00");
                              billField.setID(table.getIDValueAt(j, 1));
                              changed = true;
                           }
                           else if (billCustFrt == 1) // Expense
                           {
                              billField.setID("0.00");
                              expenseField.setID(table.getIDValueAt(j, 1));
                              changed = true;
                           }
                           if (billCustFrt != 2) // Not Cancelled
                           {
                              setShipViaInternal(defaultService);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      else if (col == 1) // Rate
      {
         // A hand-edited rate is flagged as overridden in the table of the visible tab.
         table = tabList.get(tabbedPane.getSelectedIndex());
         table.setOverridenValueAt(true, row, col, true);
      }
   }

   /**
    * Maps a carrier service to a ship via through GET.MAPPED.SHIP.VIAS. No mapping shows an error
    * and clears shipVia, one mapping is taken as is, and several let the user choose. Cancelling
    * the choice or a failed call leaves shipVia unchanged.
    */
   private void setShipViaInternal(String service)
   {
      try
      {
         EclipseSubroutine subr;
         subr = new EclipseSubroutine("GET.MAPPED.SHIP.VIAS", 2);
         subr.setArg(0, service);
         subr.call();

         EDynArray shipViasToSet = new EDynArray(subr.getArg(1));
         if (shipViasToSet.dcount() == 0)
         {
            EclipseOptionPane.showErrorMessage("noShipVias", parent, "No Ship Vias assigned to this service.");
            shipVia = "";
         }
         else
         {
            String shipViaToSet = null;
            if (shipViasToSet.dcount() > 1)       // more than one Eclipse Ship Via? have user pick one
            {
               // The attribute list is lowered to values so the same array can serve as both
               // display and ID in the menu.
               EDynArray svs = shipViasToSet.lower(1);
               MenuTableDialog menuTableDialog = new MenuTableDialog(parent, "Ship Via to Set", svs, svs);
               menuTableDialog.showDialog();
               if (!menuTableDialog.getSelectedID().equals(""))
               {
                  shipViaToSet = menuTableDialog.getSelectedID();
               }
            }
            else
            {
               shipViaToSet = shipViasToSet.get(1).toString();
            }
            if (shipViaToSet != null)
            {
               shipVia = shipViaToSet;
            }
         }
      }
      catch (Exception e)
      {
         EclipseOptionPane.showErrorMessage("noShipVias", parent, "Ship Vias could not be retrieved for this service");
      }
   }

   /**
    * The method that is called when the value of the input changes.
    * 
    * @param evt
    *            The event containing information about the source & value.
    **/
   @Override
   public void inputValueChanged( InputChangeEvent evt )
   {
      // Only the weight input is registered, so only it starts a new rate request.
      Object src = evt.getSource();
      if (src.equals(weight))
      {
         getRates();
      }
   }

   /**
    * Does nothing without an order. getWeight recalls the order generation to total the line
    * weights. The ship-from zip comes from the Entity named in field 4 of the stock branch's
    * TERRITORY record.
    */
   public void initContent()
   {
      if (order == null)
         return;

      double totalWeight = getWeight();

      weight.setID(String.valueOf(totalWeight));
      toZip.setText(order.getField(Ledger.SHIPTO_ZIP));
      shipBranch = order.getField(Ledger.STOCK_BRANCH);

      String branchID = Tools.readRecord("TERRITORY", this.shipBranch, 4).toString();
      Entity entity = new Entity(branchID);
      fromZip.setText(entity.getField(Entity.ZIP_CODE).toString());

      EDynArray address = order.getEField(Ledger.SHIP_ADDRESS);
      // These address parts are read by fixed positions and passed unchanged as arguments to every
      // carrier subroutine.
      street = address.toString(1, 1, 1);
      city = address.toString(1, 1, 4);
      state = address.toString(1, 1, 5);
      country = address.toString(1, 1, 8);
      zip = order.getField(Ledger.SHIPTO_ZIP);

      resAddrFlag = new EDynArray(order.getField(Ledger.RES_SHIP)).toBoolean();

      Entity customer = new Entity( order.getEField(Ledger.SHIP_TO_ENTITY).toString() );
      // The exemption flag is read from the ship-to entity, not from the order.
      freightOutExempt = customer.getField(Entity.FGHT_OUT_EXEMPT).toString();
      shipVia = order.getField(Ledger.SHIP_VIA);
   }

   /**
    * Fills each carrier's table with rate quotes for the entered weight.
    */
   public void getRates()
   {
      if (order == null)
         return;
      // Position 2 of the weight value is sent as the weight string, and exactly "0" stops the
      // request with an error.
      String totalWeight = weight.getValue().get(2).toString();
      if (totalWeight.equals("0"))
      {
         EclipseOptionPane.showErrorMessage("weightError", parent, "Products to be rate quoted must have a weight greater than 0" );
         return;
      }
      // Each carrier's table is replaced by its reply, which is empty when that carrier's request
      // failed.
      for (int i = 0; i < carriers.size(); i++)
      {
         tabList.get(i).setData(sendRateRequest(carriers.get(i), totalWeight));
      }
   }
   
   public boolean getChanged()
   {
      return changed;
   }
   
   public void setChanged(boolean chg)
   {
      changed = chg;
   }

   /**
    * Writes the pending ship via to the order; the caller decides when this is done.
    */
   public void setShipVia()
   {
      order.setField(Ledger.SHIP_VIA, shipVia);
   }


   /**
    * The subroutine name is built from the carrier, so carrier "abc" calls ABC.ESTIMATE.FREIGHT
    * after checking that it exists. Arg 0 returns an error text and arg 7 the rate rows. An error
    * that comes with rows only warns and the rows are still shown; without rows it is an error,
    * and a thrown call yields empty data.
    */
   protected EDynArray sendRateRequest(String carrier, String weight)
   {
      EDynArray data = new EDynArray();
      String subroutine = carrier.toUpperCase() + ".ESTIMATE.FREIGHT";

      if (!Tools.isValidatePickSubroutine(subroutine, parent, 10))
      {
         EclipseOptionPane.showErrorMessage("notFoundError", parent, "The rate request is not implemented for " + carrier );
         return data;
      }

      try
      {
         EclipseSubroutine subr = new EclipseSubroutine(subroutine, 10);
         subr.setArg(1, weight);
         subr.setArg(2, street);
         subr.setArg(3, city);
         subr.setArg(4, state);
         subr.setArg(5, zip);
         subr.setArg(6, shipBranch);
         subr.setArg(8, country );
         subr.setArg(9, resAddrFlag ? "1" : "");
         subr.call();
         String error = subr.getArg(0);
         data = new EDynArray(subr.getArg(7));
         if (!error.equals(""))
         {
            if (data.dcount() > 0)
            {
               EclipseOptionPane.showWarningMessage("subError", parent, carrier + ": " + error);
            }
            else
            {
               EclipseOptionPane.showErrorMessage("subError", parent, "Error retrieving shipping rate quotes for " + carrier + ": " + error);
            }
            LOGGER.error((("Error calling subroutine " + subroutine) + ": ") + error);
         }
      }
      catch (Exception ex)
      {
         EclipseOptionPane.showErrorMessage("subError", parent, "Error calling subroutine " + subroutine);
         LOGGER.error("Error calling subroutine " + subroutine, ex);
      }
      return data;
   }

   /**
    * Reloads the order details but does not fetch new rates.
    */
   public void setOrder(Ledger order)
   {
      this.order = order;
      initContent();
   }

   /**
    * Returns the rate of the first ticked row, checking tabs in order, or "0" when no row is
    * ticked.
    */
   public String getSelectedRate()
   {
      String selectedRate = "0";
      EclipseTable table;
      int rows;
      for (int i = 0; (i < carriers.size()) && selectedRate.equals("0"); i++)
      {
         table = tabList.get(i);
         rows = table.getRowCount();
         for (int j = 0; j < rows; j++)
         {
            if (table.getIDValueAt(j, 2).toString().equals("1")) //selection col
            {
               selectedRate = table.getIDValueAt(j, 1).toString(); //rate col
               break;
            }
         }
      }
      return selectedRate;
   }

   /**
    * Arg 3 is parsed as the factor. A value that does not parse falls back without any message,
    * while a failed call shows a message and logs the error.
    */
   protected int getWeightConversion()
   {
      EclipseSubroutine subr;
      int prdWght = DEFAULT_CONVERSION_FACTOR;
      try
      {
         subr = new EclipseSubroutine("JAVA.PRODUCT.MAINT.INFO", 5);
         subr.call();
         try
         {
            prdWght = Integer.parseInt(subr.getArg(3));
         }
         catch (Exception e)
         {
            prdWght = DEFAULT_CONVERSION_FACTOR;
         }
      }
      catch (Exception ex)
      {
         EclipseOptionPane.showErrorMessage("conFactError", parent, "Error retrieving product weight conversion factor. Using " + DEFAULT_CONVERSION_FACTOR);
         LOGGER.error("Error calling subroutine JAVA.PRODUCT.MAINT.INFO", ex);
      }
      return prdWght;
   }

   /**
    * Each line's quantity string is split at the first unit of measure found after position 0. For
    * example, "3BOX" with BOX holding 12 per unit gives 36, and a unit weight of 2.5 adds 90. No
    * matching unit leaves the quantity at 0, and a non-numeric prefix throws
    * NumberFormatException.
    */
   protected double getWeight()
   {
      LedgerGen ledgerGen = LedgerGen.recallOrderWithoutMessages(parent, order.getID(), order.getGen(), true, "", null, true);
      boolean warnForWeight = false;
      double weight;
      double totalWeight = 0.0;
      EDynArray items = ledgerGen.getLineItemData();
      for (int i = 1; i <= items.dcount(); i++)
      {
         String prodId = items.get(i, 2, 1).toString();
         Product product = new Product(prodId);

         // Get appropriate qty per
         EDynArray units = product.getAllUMs();
         EDynArray uomQtys = product.getAllUMQtys();
         int quantityPer;
         int numUnits;
         String quant = items.get(i, 1).toString();

         int quantity = 0;
         for (int j = 1; j <= units.dcount(); j++)
         {
            String unit = units.get(j, 1).toString();
            int index = quant.indexOf(unit);
            if (index > 0)
            {
               String qu = quant.substring(0, index);
               numUnits = Integer.parseInt(qu);
               quantityPer = Integer.parseInt(uomQtys.get(j, 1).toString());
               quantity = numUnits * quantityPer;
               break;
            }
         }

         weight = 0.0;
         String weightString = product.getField(Product.UNIT_WEIGHT).toString();
         if (!weightString.isEmpty())
         {
            weight = Tools.uniDouble(weightString);
         }
         // A missing or zero unit weight adds nothing to the total but turns on the warning.
         if (weight == 0.0)
         {
            warnForWeight = true;
         }
         totalWeight += weight * quantity;
      }

      // Set on every call, so a later total with all weights present clears an earlier warning.
      if (warnForWeight)
      {
         warningLabel.setText("Products with no weight on this generation");
      }
      else
      {
         warningLabel.setText("");
      }
      return totalWeight;
   }
}
