package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.files.Product;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductKitMaintenance;
import com.obnedor.maintenance.product.relationship.ModelConfiguratorProduct;
import com.obnedor.orderentry.wip.WipCopy;
import com.obnedor.orderentry.wip.WorkOrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import javax.swing.event.ListSelectionListener;

// This file is one section of the OEScheduleItem class. It covers kit maintenance,
// price-override checks, unit-of-measure changes, and work-order tagging.
// Members used here but declared in other sections:
//   protected long getOrderQuantity()
//   protected LineData getLineData(int tableRow)
//   protected Product getProduct()
//   protected void getData()
//   private class LineData
public class OEScheduleItem extends ContentPane    implements ActionListener,InputChangeListener,TableInputChangeListener,
               EditabilityVerifier,ListSelectionListener
   {
   /**Quantity of the current UOM.*/            protected long uom_qty;

   /**Current order being scheduled.*/           protected Ledger order;
   
   /**Ledger ID of the line item.*/              protected String ldid;
   
   /**Line item's Product ID.*/                  protected String prod_id;
   
   /**Line item's UOM description.*/             protected String uom_desc;
      
   /**Array of menus used by this window.*/      protected EMenu[] menus;
   /**Current UOM description and qty.*/         protected ELabel uom_label;
   /**Quantity ordered label.*/                  protected ELabel order_qty_label;
   /**View Only Message label.*/                 protected ELabel view_only_msg;
   /**Open quantity for entire order.*/          protected NumberInput open_qty_field;
   /**Line item's Product description.*/         protected TextAreaInput prod_desc;
   /**Table of shipments for line item.*/        protected EclipseTable ship_table; 
   /**Line item's Ledger data array.*/           protected LedgerDetail ld_array; 
   /**Shipment gen's tagged to this item.*/      protected EDynArray ship_ids;
   /**Shipment quantities tagged to this item.*/ protected EDynArray ship_qtys;
   /**Available Inventory ID's Children.*/       protected EDynArray avail_ids;
   /**Available Inventory Qty's.*/               protected EDynArray avail_qtys;
   /**PRDD generation numbers.*/                 protected EDynArray prdd_gens;
   /**Product of this line item.*/               protected Product product;  
   /**Dynarray of all UM item*/                  protected EDynArray um_table;
   /**UM selected for this line item.*/          protected String um_max = "";
   /**Array of columns that cannot have their quantities changed*/protected EDynArray no_qty_edit;

   private static final String CLASS_NAME = OEScheduleItem.class.getName();
   private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);

   
   /**
    * Displays a dialog that is used to configure the kit.
    */
   private void kit(   )
      {
      boolean updateUI        = true;
      EDynArray table_data    = new EDynArray();
      String open_qty         = "";
      String order_qty        = "";
      product                 = getProduct();      
      boolean v_only          = isViewOnly();
      
      //If the destroy fields have data,or if there is invoicing for an gen number other than the edit version
      //the kit cannot be changed
      if(ld_array.getField(OrderFieldKey.getFieldKey(122,false)).equals("") &&
         ld_array.getField(OrderFieldKey.getFieldKey(124,false)).equals("")  )
         {
         //This line isn't a kit so we can't play with any stuff.
         if(ld_array.getField(LedgerDetail.KIT_QTY).equals("") &&
            ld_array.getField(LedgerDetail.DYN_KITS,order.getGen()).equals("") &&
            product.getField(Product.COMPONENT_PNS).equals(""))
            {
            String err_msg = "This item is not a kit!";
            EclipseOptionPane.showErrorMessage("NotAKit",this,err_msg);
            updateUI = false;
            return;
            }
         }
      else
         v_only = true;
      
      int gct = order.getNumGens();
      // Generations are 1-based. Once another invoiced generation has shipped or non-stock
      // quantity, the kit is locked.
      for(int i = 1;i<=gct;i++)
         {
         //Check for non-zero shipped/non stock quantity in other gens
         if(i!=order.getGen() &&
            !order.getField(Ledger.INVOICE_ID,i).equals("") &&
            Tools.sum(ld_array.getField(LedgerDetail.QTY_SHIPPED,i))+Tools.sum(ld_array.getField(LedgerDetail.QTY_NONSTK,i))!=0)
            {
            v_only = true;
            break;
            } 
         }
      //Pass the selected shipment's branch into the kit maintenance
     
      String kit_ship_br = null;
      //The table may have no selected row
       if(ship_table.getSelectedRow()>-1)
          {
          kit_ship_br = getLineData(ship_table.getSelectedRow()).getShipBranch();
          }
       // A model-configurator line opens the dialog read-only but leaves v_only alone. Whether the
       // returned data is stored still depends only on v_only.
       boolean local_view_only = v_only;
       if(ModelConfiguratorProduct.isModelConfiguratorProduct(order,ldid))
          {
          local_view_only = true;
          }
   
      ProductKitMaintenance km ;
      //A preselected kit takes its components from the line item,
      //a Dynamic Kit item from the chosen kit option or the product
         if(!Tools.uniBoolean(ld_array.getField(LedgerDetail.DYN_KITS,order.getGen())) && 
            !product.getEField(Product.DYNAMIC_KIT).toBoolean())
         {
         EDynArray comp_qtys = ld_array.getEField(LedgerDetail.KIT_QTY);
         EDynArray comp_pns  = ld_array.getEField(LedgerDetail.KIT_PN);
         EDynArray kit_opts  = ld_array.getEField(LedgerDetail.KIT_OPTS);
         EDynArray comp_cmts = ld_array.getEField(LedgerDetail.KIT_COMP);
         EDynArray comp_spoils =ld_array.getEField(LedgerDetail.SPOILAGE);
         km = new ProductKitMaintenance(order,ld_array.getField(LedgerDetail.PRODUCT_ID),comp_qtys,comp_pns,
                                 comp_cmts,comp_spoils,kit_opts,false,kit_ship_br,local_view_only);  
         }
      else
         {
         // Dynamic kit data is always opened read-only here, whatever the flags above say. So the
         // update branch below is never taken for dynamic kits.
         v_only = true;
         int cmp_ct = 0;
         int dyn_ct = 0;
         int cpos = 0;
         int dpos=0;
         
         int opt_ct = ld_array.getEField(LedgerDetail.DYN_KITS,order.getGen()).dcount(1,1);
         Product prod = getProduct();
         if(opt_ct>0)
            {
            //need an ID array that will List the positions of the compoennt kits for later processing
            for(int i=1;i<=opt_ct;i++)
               {
               //I need to count  the raised dynarray since it could be holding multiple base entries
               if(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DYN_KITS,order.getGen(),i))).
                                             equals(prod.getField(Product.COMPONENT_PNS).toString())  )
                  {
                  // The shipped and non-stock quantities are summed as absolute values, so a
                  // negative-signed order still shows a positive count in the menu.
                  cmp_ct += Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_SHIPPED, order.getGen(), i)))+ Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_NONSTK, order.getGen(), i)));
                  cpos = i;
                  }
               //it could be some other dynamic kit option
               else if(!ld_array.getField(LedgerDetail.DYN_KITS,order.getGen(),i).toString().equals(""))
                  {
                  dyn_ct += Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_SHIPPED, order.getGen(), i))) + Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_NONSTK, order.getGen(), i)));
                  dpos=i;
                  }
               }
            //The ID array holds the option positions of the two choices
            EDynArray id_list = new EDynArray(Integer.toString(cpos)+"\u00fd"+Integer.toString(dpos));
            EDynArray sel_list = new EDynArray(Integer.toString(cmp_ct)+" - Base Components\u00fd"+Integer.toString(dyn_ct)+" - Dynamic");
            
            MenuTableDialog mtd = MenuTableDialog.create(this,"Dynamic Kit",new EDynArray(),sel_list,id_list);
            mtd.showDialog();
            
            //Stop if a valid selection was not made
            if(mtd.getSelectedRow()<=-1)
              {
              updateUI=false;
              return;
              }
            // The rows of id_list and sel_list line up one to one, so the selected row maps back
            // to an option position. The position is 0 when no option of that kind was found. For
            // example, if cpos is 2 and dpos is 0, choosing "Dynamic" passes choice 0.
            int choice = Integer.parseInt(id_list.get(1,mtd.getSelectedRow()+1).toString());
            
            //Generate new arrays
            EDynArray comp_qtys = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.KIT_QTYS,order.getGen(),choice))));
            EDynArray comp_pns = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DYN_KITS,order.getGen(),choice))));            
            EDynArray comp_cmts = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DKIT_COSTING,order.getGen(),choice))));           
            EDynArray comp_spoils = new EDynArray(Tools.raise(Tools.raise(ld_array.getField(LedgerDetail.DKIT_SPOIL,order.getGen(),choice))));
            EDynArray kit_opts     = new EDynArray();

            km = new ProductKitMaintenance(order,prod.getID(),comp_qtys,comp_pns,comp_cmts,comp_spoils,kit_opts,true,kit_ship_br,local_view_only);
            }
         else
            {
            EDynArray kit_opts  = new EDynArray();
            EDynArray base_comps =prod.getEField(Product.COMPONENT_PNS);
            EDynArray base_comp_qtys = prod.getEField(Product.COMPONENT_QTYS);
            EDynArray base_comp_cmts =prod.getEField(Product.COMPONENT_COMMENTS);
            EDynArray base_spoils = prod.getEField(Product.COMPONENT_SPOIL);  
            km=new ProductKitMaintenance(order,prod.getID(),base_comp_qtys,base_comps,base_comp_cmts,base_spoils,kit_opts,true,kit_ship_br,local_view_only);
            
            }
         }
      String ret_val = EclipseWindowController.showDialog(this,km,true);
      //If this data cannot be edited then don't mess with the generated data
      if((!v_only) && ret_val.equals(km.UPDATE_OPTION))
         {
         EDynArray[] upd_vals = km.getUpdatedOrderData();
         EDynArray upd_vals_dyna = new EDynArray();
         for(int i=0;i<upd_vals.length;i++)
            {
            upd_vals_dyna.set(i+1,upd_vals[i]);
            }
         boolean recalcPrice = km.shouldRecalcPrice();
         boolean clearPriceOverride = false;
         if (recalcPrice)
            {
            // A result of 0 ends the update with nothing stored, so the kit maintenance changes
            // are dropped. 6 means clear the overrides. Any other result reprices but keeps them.
            int result = clearPriceOverrides();
            if (result == 0)
               {
               return;
               }
            if (result == 6)
               {
               clearPriceOverride = true;
               }
            }
            //Args 5-7 and 10-14 are read back after the call
            try
               {
               // The subroutine reads and writes its arguments by index: 5-7 and 13-14 go in and
               // come back updated, 10-12 are outputs only. Adding or moving an argument means
               // changing both the setArg and the getArg calls to match.
               OESubroutine kit_upd  = new OESubroutine(order,"JAVA.SCHED.ITEM.UPD.KIT",16,true,ldid,ld_array.getValue().toString());
               kit_upd.setArg(0,order.getID());
               kit_upd.setArg(1,""+order.getGen());
               kit_upd.setArg(2,ldid);
               kit_upd.setArg(3,""+order.getQSign());
               kit_upd.setArg(4,""+uom_qty);
               kit_upd.setArg(5,ship_ids);
               kit_upd.setArg(6,ship_qtys);
               kit_upd.setArg(7,prdd_gens);
               kit_upd.setArg(8,upd_vals_dyna);
               kit_upd.setArg(9,recalcPrice);
               kit_upd.setArg(13,avail_qtys);
               kit_upd.setArg(14,avail_ids);
               kit_upd.setArg(15,clearPriceOverride);
               kit_upd.call();
               
               String id = ld_array.getID();
               // The ledger detail is replaced from the subroutine's copy before the tables are
               // refreshed. That keeps later reads of ld_array in step with what was just stored.
               ld_array.setValue(id,new EDynArray(kit_upd.getLDArray()),false,false);
               ship_qtys.setValue(kit_upd.getArg(6));
               ship_ids.setValue(kit_upd.getArg(5));
               avail_qtys.setValue(kit_upd.getArg(13));
               avail_ids.setValue(kit_upd.getArg(14));
               prdd_gens.setValue(kit_upd.getArg(7));
               // Arg 10 is the rebuilt shipment table, and 11 and 12 are the open and ordered
               // quantity strings passed to displayInformation. If the call throws, these stay
               // empty and the display is still refreshed.
               table_data = new EDynArray(kit_upd.getArg(10));
               open_qty = kit_upd.getArg(11);
               order_qty = kit_upd.getArg(12);             
               }
             catch(SessionException e)
                {
                String msg = "Error encountered while calling JAVA.SCHED.ITEM.UPD.KIT.";
                String addlInfo=ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
                LOGGER.error(msg,e,addlInfo);
                }         
         }
      else
         {
         updateUI=false;
         }
      if(updateUI)
         {
         String desc = prod_desc.getID();
         displayInformation(desc, table_data, order_qty, open_qty);
         if (ship_table != null)
            {
            if (ship_table.getSelectedRow() < 0 && ship_table.getRowCount() > 0)
               {
               ship_table.selectCellAt(0,0);
               }
            ship_table.requestFocus();  
            }
         }
      } 
   
   /**
    * Asks whether manual price, cost or commission overrides should be cleared.
    * @return The dialog answer, or 6 when the line has no overrides.
    */
   private int clearPriceOverrides()
      {
      // 6 is the value this code treats as "yes" from the option pane. Returning it when no
      // override exists lets the caller clear overrides without asking.
      int recalculate = 6; 
      String prcOvrd = ld_array.getField(LedgerDetail.PRC_OVRD);
      String cogsOvrd = ld_array.getField(LedgerDetail.COGS_OVRD);
      String commOvrd = ld_array.getField(LedgerDetail.COMM_OVRD);

      if (prcOvrd.length() > 0 || cogsOvrd.length() > 0 || commOvrd.length() > 0)
         {
         recalculate = EclipseOptionPane.showYesNoCancelDialog("recostOverrides", this,
                     "Reprice/Recost Manual Overrides?");
         }
      return recalculate;
      }
      
   /**
    * Display the UM change dialog and then reload the data 
    * with the selected UM.
    */
   private void changeUOM()
      {
      String um;
      EDynArray prd7 = new EDynArray(product.getField(Product.UOM_QTY));
      EDynArray heading = new EDynArray("UM\u00fdQuantity\u00fe7\u00fd10\u00feLeft\u00fdCenter");
      EDynArray display_list = new EDynArray(); 
      
      int ct = Tools.dcount(um_table,'\u00fd');
      for(int i=1;i<=ct;i++)
         {
         display_list.set(1,i,um_table.get(1,i).toString()+"\u00fc"+prd7.get(1,i).toString());
         }
      MenuTableDialog md = MenuTableDialog.create(this,"Change UM",heading,display_list,um_table);
      // The table is sized at 15 pixels per UM row.
      md.setTableSize(200,ct*15);
      md.showDialog();         //Now check to see that this fits "nicely"
      um = md.getSelectedID();
      EDynArray dis = md.getSelectedDisplayData();
      
      // um is the selected ID. Picking the current UM does nothing, and nothing is reloaded.
      if(!um.equals(uom_desc)) //If there is a real "change"
         {
         int new_qty = Tools.uniInt(dis.get(1,1,2));
         int open_qty = Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_ORDERED)))-
                        Math.abs(Tools.uniInt(ld_array.getField(LedgerDetail.QTY_SHIPPED)));    //Get open qty and check to see that the new *whole* qty will divide nicely (no remainder)
         // A zero quantity skips the divisibility test. For example, an open quantity of 10 with a
         // new UM quantity of 4 leaves 2, so the warning is shown. With 5 there is no remainder,
         // and the label turns red instead.
         if(new_qty!=0 && open_qty%new_qty !=0)
            {
            String message=" Selected UM will not yield whole quantities.  Largest possible will be used.";
            EclipseOptionPane.showMessageDialog("UMWholeQtyWarn",this,message);
            }
         else
            {
            uom_label.setForeground(Color.red);
            }      
         um_max = um; //Change our UM.
         //Reload the data
         retrieveData();
         }
      
      }   
/*-------------
 * The following is used for displaying data in the table and updating.
 --------------*/
   /**
    * Reloads this item's data.
    */
   protected void retrieveData()
      {
      getData();
      }
   
   protected void displayInformation(String item_desc,EDynArray table_info,String order_qty,
                                                      String open_qty)
      {
      prod_desc.setID(item_desc);
      order_qty_label.setText(order_qty);
      open_qty_field.setValue(open_qty);
      uom_label.setText(uom_desc+"="+uom_qty);
      ship_table.setData(table_info,true,"no_qty_edit",no_qty_edit);
      //Select the shipment row of the current generation
      
      if(order.getMode().equals("T"))
         {
      //Tag mode is always tied to a generation number, so highlight appropriately
         for (int i = 1;i<=ship_ids.dcount();i++)
            {
            // Element 7 of the '~' delimited shipment ID is its generation. Every matching row is
            // selected in turn, so the last match ends up selected.
            String ship_gen = Tools.field(ship_ids.toString(i),'~',7);
            if(ship_gen.equals(""+order.getGen()))
               ship_table.selectCellAt(i-1,0);
            }
         }
      else
         {
         int selectedGen = order.getGen();
         if (selectedGen > 0)
            {
            // The current generation is written back unchanged. Only a positive generation causes
            // a row to be selected.
            order.setGen(selectedGen);
            String selectedGenStr = Integer.toString(selectedGen);
            for (int i = 1;i<=ship_ids.dcount();i++)
               {
               String ship_gen = Tools.field(ship_ids.toString(i),'~',7);
               if(ship_gen.equals(selectedGenStr))
                  ship_table.selectCellAt(i-1,0);
               }
            }
         }
      }
   

   /**
    * Tells whether this window has external menus.
    * @return boolean
    */
   @Override
   public boolean hasExternalMenus()
      {
      return true;
      }
      
/**
   * Gets the external menus.
   * @return An array of EMenu objects.
   */
   @Override
   public Component[] getExternalMenus()
      {
      return menus;
      }
      
    /**
    * Sets the status of this window as being for viewing or editing ledgers.
    * @param view_only  True if the window should be viewOnly, false otherwise
    */
   @Override
   public void setViewOnly(boolean view_only)
      {
      if (view_only)
         {
         view_only_msg.setText("View Only");
         view_only_msg.setForeground(Color.red);
         }
      else
         {
         view_only_msg.setText("");
         }
      super.setViewOnly(view_only);
      }

/*****************************************************
 * Work Order Methods
 ***************************************************/
   // Checks whether the shipment may be tagged to a work order:
   // not on a bid and not already tagged.
   protected boolean workOrderAllowed(LineData data)
      {
     if(order.getField(Ledger.ORDER_STATUS).equals("B"))
        {
        EclipseOptionPane.showErrorMessage("BidWorkError",this,"Sales Order Bids can not be tagged to Work Orders.");
        return false;
        }
     
     String tagId = "";
     if(data.getTagOrderID()!=null)
        {
        // The tag order ID is "id.part". When it holds '^', the work order ID is the part after
        // it. This matches the "^id.part" form stored by updateWorkTag.
        tagId = Tools.field(data.getTagOrderID(),".",1);
        }
     if(tagId.indexOf('^')>=0)
        {
        tagId = Tools.field(tagId,"^",2);
        }

      if(!tagId.isEmpty())
        {
        EclipseOptionPane.showErrorMessage("AlreadyTaggedWork",this,"Already Tagged to Work Order "+tagId+".");
        return false;
        }
      return true;
      }
  
   protected String createWorkOrder(LineData data,Product prod)
      {
      // The template comes from the product field, not from the prod argument.
      String wipOrderID = product.getField(Product.WIP_ORDER);
      String wipTagID = "";
      EDynArray tagInfo = new EDynArray();
      
      //if theres a work order id defined use it, default templated id is saved
      if(wipOrderID.isEmpty())
         {
         wipTagID="NEW";
         }
      else
         {
         wipTagID = copyWorkOrder(wipOrderID,prod,data);
         // copyWorkOrder returns "tag.part". Part 2 goes into element 2 of the tag info, and part
         // 1 is the tag itself.
         tagInfo.set(2,Tools.field(wipTagID,".",2));
         wipTagID = Tools.field(wipTagID,".",1);         
         }
      
      //need an actual workOrderId
      if(!wipTagID.isEmpty())
         {
         // "NEW" is passed to work order entry as the ID, and element 3 marks it for the
         // subroutine. The tag actually used is whatever the entry window returns, and an empty
         // result means nothing is tagged.
         if(wipTagID.equalsIgnoreCase("NEW"))
            tagInfo.set(3,"NEW");
         
         WorkOrderEntry woe = new WorkOrderEntry(wipTagID,false,order.getID());
         EclipseWindowController.showDialog(this,woe,true);
         wipTagID = woe.getTagID().toString();
         }
      if(!wipTagID.isEmpty())
         {
         tagInfo.set(1,wipTagID);
         if(tagWorkOrder(tagInfo,data,prod))
            return wipTagID;
         }
      return "";
      }

   protected String copyWorkOrder(String origID,Product prod,LineData data)
      {
      String newTag = "";
      Ledger workOrder = Ledger.readLedger(this,origID,true,null);
      if(workOrder!=null)
         {
         String qtyFactor = "";
         try
            {
            EclipseSubroutine subr = new EclipseSubroutine("PRD.GET.WIP.ORDER.UPD",5);
            subr.setArg(0,product.getID());
            subr.setArg(1,origID);
            subr.setArg(2,"GET.IN.QTY");
            subr.call();
            qtyFactor = subr.getArg(3);
            }
          catch(SessionException e)
            {
            String msg = "Error encountered while calling PRD.GET.WIP.ORDER.UPD.";
            String addlInfo=ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
            LOGGER.error(msg,e,addlInfo);
            }
         double cqty = Math.abs(getOrderQuantity());
         String passQty = ""+(int)cqty;
         if(!qtyFactor.isEmpty())
            {  
            // parseInt throws when the subroutine returns a factor that is not an integer.
            double wipQtyFactor = Integer.parseInt(qtyFactor);
            //may get 0 returned but we need a qty factor to continue on
            if(wipQtyFactor<=0)
               {
               wipQtyFactor = 1;
               }
            //round the order qty to a multiple of the wip qty factor
            long qty = Math.round(cqty/wipQtyFactor);
            double woQty = qty*wipQtyFactor;
            if(woQty!=cqty)
               {
               int ans = EclipseOptionPane.showConfirmDialog("WorkOrderQty",this,"Creating Work Order for Qty "+(int)woQty+" and Tagging Qty "+(int)cqty+"\u00feDo you want to continue?","Create Work Order",5,2);
               // 6 is the confirm answer treated as "yes". Any other answer cancels with an empty
               // tag.
               if(ans!=6)
                  {
                  return "";
                  }
               }
            passQty = ""+(int)qty;
            }
         
         String stkBranch = order.getField(Ledger.STOCK_BRANCH);
         EDynArray tagInfo = new EDynArray();
         tagInfo.set(1,prod.getID());
         tagInfo.set(2,order.getID()+"."+ldid);
         tagInfo.set(3,data.getShipGen());
      
         WipCopy copy = new WipCopy(this,workOrder,passQty,stkBranch,tagInfo,String.valueOf((int)cqty));         
         EclipseWindowController.showDialog(this,copy,true);
         newTag = copy.getNewTag().toString();
         }
      else
         {
         int ans = EclipseOptionPane.showConfirmDialog("NewWorkOrder",this,"Could not locate "+origID+"\u00feDo you want to create a New Work Order?","Create Work Order",5,2);
         if(ans==6)
            {
            newTag = "NEW";
            }
         }
      return newTag;
      }

   protected boolean tagWorkOrder(EDynArray tagInfo,LineData data,Product prod)
      {
      //prod is not passed on
      String errorMsg = updateWorkTag(tagInfo,data);
      if(!errorMsg.isEmpty())
         {
         EclipseOptionPane.showErrorMessage("TagWorkOrderError",this,errorMsg);
         return false;
         }
      return true;
      }
   
   protected void editWorkOrderTemplate(Product prod)
      {
      String wip_ord = prod.getField(Product.WIP_ORDER);
      if(!wip_ord.isEmpty())
         {
         WorkOrderEntry woe = new WorkOrderEntry(wip_ord,false,order.getID());
         EclipseWindowController.createWindow(this,woe);
         }
      }
 
   /**
    * Tags a work order to a  line item and generation
    */
   protected String updateWorkTag(EDynArray tagInfo,LineData data)
      {   
      String errorMsg = "";
      // The shipment's invoice with "0" appended is looked up among the order's invoice IDs. A
      // position below 1 falls back to the shipment generation.
      String shpInv = data.getShipInvoice()+"0";
      int wipGen = Tools.locate(shpInv,order.getField(Ledger.INVOICE_ID),1);
      if(wipGen<1)
         {
         wipGen = data.getShipGen();
         }
      OESubroutine sub = new OESubroutine(order,"OE.WIP.MAINT",6);
      try
         {
         sub.setArg(0,order.getID());
         sub.setArg(1,ldid);
         sub.setArg(2,wipGen);
         sub.setArg(3,prod_id);
         // Only attribute 1 of the tag info is sent, lowered one level.
         sub.setArg(4,tagInfo.lower(1));
         sub.call();
         errorMsg = sub.getArg(5);
         }
      catch(Exception e)
         {
         errorMsg = "Error encountered while calling OE.WIP.MAINT.";
         String addlInfo = ErrorLogDialog.showDialog(this,errorMsg,CLASS_NAME,e);
         LOGGER.error(errorMsg,e,addlInfo);
         }
      if(errorMsg.isEmpty())
         {
         //Store the tag in the selected shipment ID
         String tagID = "^"+tagInfo.get(1)+"."+tagInfo.get(2);
         // The ship_ids entry written is the selected table row, converted to 1-based. This
         // assumes the selected row is the shipment that was tagged.
         int row = ship_table.getSelectedRow();
         //Element 3 of the '~' delimited shipment ID marks it tagged, element 4 holds the tag ID
         String val = Tools.fieldStore(ship_ids.get(row+1),'~',3,1,"T");
         val = Tools.fieldStore(val,'~',4,1,tagID);
         ship_ids.set(row+1,val);  
         }
      return errorMsg;
      }
   }
