/*
 * Shows one branch's cost history for one product. The header inputs are branch, product, as-of
 * date and cost type, and they feed a call to the BR.COST.INQ.GET.DATA subroutine. Its rows fill a
 * table that has two switchable column views, and the status bar echoes the keys that were loaded.
 * frameOpened checks the authorization key, then either loads at once from the branch and product
 * passed to the constructor or restores the user's saved view and cost type from WORK.MISC, which
 * windowCloseAllowed writes back on close. Commands from the menus and the table popup go through
 * actionPerformed, which opens related windows for the current branch and product or a report from
 * the same subroutine.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.maintenance.product.ProductActivityLog;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class BranchCostInquiry extends ContentPane implements ActionListener, InputChangeListener
{
   //---------------------------------------------------------------------------------------------
   public BranchCostInquiry()
   {
      // Empty branch and product make frameOpened fall back to the home branch and saved
      // preferences instead of loading immediately.
      this("","");
   }

   //---------------------------------------------------------------------------------------------
   public BranchCostInquiry(String br, String pn)
   {
      // These values are read only in frameOpened, and a load happens there only when both are
      // non-empty: ("01","ABC") loads at once, while ("01","") is handled like the no-argument
      // case and the branch is ignored.
      init_br = br;
      init_pn = pn;
   }

   //---------------------------------------------------------------------------------------------
   public boolean hasExternalMenus()  
   { 
      return (true); 
   }

   //---------------------------------------------------------------------------------------------
   public Component[] getExternalMenus()
   {
      // Each item label below matches a command string tested in actionPerformed, which is how the
      // menus reach their handlers.
      EMenu[] menus = new EMenu[3];

      menus[0] = new EMenu("File",'F',this, this);

      menus[0].addItem("View Reference",'V',0,false,true);
      menus[0].addItem("View Report",'R',KeyEvent.VK_R,false,true);
      menus[0].addSeparator();

      menus[0].addItem("Product Change Log",'L',0,false,true);
      menus[0].addSeparator();

      menus[0].addExitItem();

      menus[1] = new EMenu("Inquiries",'Q', this, this);

      menus[1].addItem("Inventory Inquiry",'I',0,false,true);
      menus[1].addItem("Future Ledger",'F',0,false,true);
      menus[1].addItem("Inventory History Ledger",'H',0,false,true);
      menus[1].addSeparator();
      menus[1].addItem("Product Maintenance",'P',0,false,true);

      // view_manager is assigned only in createTable, so this submenu depends on initContent
      // having run and offers the views given to the manager there.
      JMenu view = view_manager.getViewMenu("Change View");

      view.setMnemonic('C');

      menus[2] = new EMenu("View",'V', this, this);
      menus[2].add(view); 

      return (menus);
   }

   //---------------------------------------------------------------------------------------------
   public void initContent()
   {
      // The table is built first because createStatusBar reads its line-info component and
      // getExternalMenus reads the view manager created with it.
      createTable();

      setLayout(new BorderLayout());
      add(createTopPanel(),BorderLayout.NORTH);
      add(table.getScrollContainer(), BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);

      setTitle("Branch Cost Inquiry");
   }

   //---------------------------------------------------------------------------------------------
   public void frameOpened(EclipseFrameEvent e)
   {
      // Without the view key the window closes before any field is set or any data is read.
      if (!Authorization.checkKey("BR.COST.ACTIVITY.VIEW"))
      {
         EclipseOptionPane.showAuthorizationError(this);
         closeWindow(false);
         return;
      }

      // Switched to false only by getData, and only after rows have loaded.
      setIDOnly(true);

      if (!init_br.equals("") && !init_pn.equals(""))
      {
         branch_field.setValue(init_br);
         product_field.setID(init_pn);
         // When a converted record comes back, its second attribute becomes the product's display
         // text; a null result leaves the field showing only the ID.
         EDynArray ed = Tools.convertIDS(init_pn,"TPRODUCT;X;1;1");
         if (ed != null)
            product_field.setDisplayString(ed.toString(2,1));

         getData();
      }
      else
      {
         BranchValidation bv = (BranchValidation) branch_field.getValidation();
         EDynArray br_list = bv.getBranchList();

         // An empty list of authorized branches closes the window, since no branch could be
         // chosen.
         if (br_list.equals(""))
         {
            EclipseOptionPane.showErrorMessage("frameOpened", this,"No Branch is authorized for user!");
            closeWindow(false);
            return;
         }

         // The user's home branch is preferred; when it is empty, the first authorized branch is
         // used instead.
         String home_br = UserInformation.getField(Initials.HOME_BRANCH).toString();
         if (home_br.equals(""))
            home_br = br_list.toString(1, 1);

         branch_field.setValue(home_br);

         // Preferences are keyed per user: value 1 of attribute 1 holds the view index plus one
         // and value 2 holds the cost type position in COST_TYPES, exactly as windowCloseAllowed
         // writes them. A missing record becomes an empty array so the reads below still run.
         EDynArray udata = Tools.readRecord("WORK.MISC","BR.COST.INQ~" + EclipseSession.getUserID());
         if (udata == null)
            udata = new EDynArray();

         int cost_pos = udata.toInt(1,2);
         // Stored one-based, so a saved 2 restores view index 1, the Customer/Vendor view.
         int disp_view = udata.toInt(1,1)-1;

         // cost_pos is a position in COST_TYPES, so a saved 2 selects Landed Avg Cost.
         cost_type_field.setValue(COST_TYPES.toString(1,cost_pos));
         view_manager.setView(disp_view);

         // Focus moves to product only when a branch was set, leaving the user to enter a product
         // and press Update.
         if (!branch_field.getID().equals(""))
            product_field.requestFocus();
      }
   }

   //---------------------------------------------------------------------------------------------
   protected void getData()
   {
      // Both keys are required; each failure focuses the missing field and leaves the table and
      // labels untouched.
      if (branch_field.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("getData1", this,"A branch is required!");
         branch_field.requestFocus();
         return;
      }

      if (product_field.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("getData2", this,"A product is required!");
         product_field.requestFocus();
         return;
      }

      // Cleared before the call, so an error message or an exception leaves an empty table rather
      // than the previous result.
      table.clearTable();

      // Arguments 0 to 3 carry branch, product, as-of date and the cost type's position in
      // COST_TYPES. Argument 4 returns the rows and 5 an error text, while viewReport uses the
      // same subroutine with arguments 6 and 7.
      EclipseSubroutine sub = new EclipseSubroutine("BR.COST.INQ.GET.DATA",8);

      sub.setArg(0,branch_field.getID());
      sub.setArg(1,product_field.getID());
      sub.setArg(2,asof_date_field.getID());
      sub.setArg(3,Tools.locate(cost_type_field.getID(),COST_TYPES,1,0));

      try
      {
         sub.call();
         EDynArray tbl_data = new EDynArray(sub.getArg(4));

         String err_msg = sub.getArg(5);
         // A non-empty error text takes precedence over any returned rows, which are then not
         // shown.
         if (!err_msg.equals(""))
         {
            EclipseOptionPane.showErrorMessage("getData3",this,err_msg);
            return;
         }

         table.setData(tbl_data);

         // Labels change only after a successful load, so the status bar names the keys of the
         // rows on screen.
         updateLabels();

         // ID-only mode ends and focus moves to the table only when rows came back; an empty
         // result keeps the header as it was.
         if (table.getRowCount() > 0)
         {
            setIDOnly(false);
            table.requestFocus();
         }
      }
      catch (Exception ex)
      {
         // Failures are only logged, so the user sees an empty table with no message.
         LOGGER.error("Failed to complete call to subroutine BR.COST.INQ.GET.DATA.", ex);
      }
   }

   //---------------------------------------------------------------------------------------------
   private void updateLabels()
   {
      br_label.setText(branch_field.getID());
      prd_label.setText(product_field.getID());
      cost_label.setText(cost_type_field.getID());
   }

   //---------------------------------------------------------------------------------------------
   protected JPanel createTopPanel()
   {
      // Branch is the initial ID field; all four inputs report to inputValueChanged, but only date
      // and cost type trigger a reload there.
      branch_field = new BranchInputField("branch",7,false,false);
      branch_field.setAsInitialIDField(true);
      branch_field.addInputChangeListener(this);

      product_field = new InputField("Product",new ProductValidation(),-1,true);
      product_field.addInputChangeListener(this);

      cost_type_field = new InputField("Cost type", new DataValidation(COST_TYPES,COST_TYPES),-1,true);
      // Starts on the first cost type until frameOpened restores the saved one.
      cost_type_field.setValue(COST_TYPES.toString(1,1));
      cost_type_field.addInputChangeListener(this);

      asof_date_field = new DateInput("asof date");
      asof_date_field.addInputChangeListener(this);

      JPanel p = new JPanel(new GridBagLayout());
      GridBagConstraints gc = Tools.createConstraints();

      // Row 0 holds branch and a product field spanning columns 3 to 5; row 1 holds date and cost
      // type.
      gc.gridx = 0;
      gc.weightx = 0;
      gc.gridy = 0;

      p.add(Tools.createLabel("Branch",'B',branch_field),gc);
      gc.gridx++;
      gc.weightx = 0.1;
      p.add(branch_field,gc);
      gc.gridx++;
      gc.weightx = 0;
      p.add(new JLabel("Product"),gc);
      gc.gridx++;
      gc.weightx = 1;
      gc.gridwidth = 3;
      p.add(product_field,gc);

      gc.gridx = 0;
      gc.gridy++;
      gc.gridwidth = 1;
      gc.weightx = 0;
      p.add(Tools.createLabel("As Of Date",'A',asof_date_field),gc);
      gc.gridx++;
      gc.weightx = 0.5;
      p.add(asof_date_field,gc);

      gc.gridx++;
      gc.weightx = 0;
      p.add(Tools.createLabel("Cost Type",'T',cost_type_field),gc);
      gc.gridx++;
      gc.weightx = 0.5;
      p.add(cost_type_field,gc);

      // Cost type sits at column 3, so skipping two puts the button at column 5, under the last
      // column of the product field.
      gc.gridx+=2;
      gc.weightx = 0;
      gc.anchor = GridBagConstraints.CENTER;
      gc.fill = GridBagConstraints.NONE;
      p.add(new EButton("update","Update",'p',this),gc);

      p.setBorder(BorderFactory.createTitledBorder(""));

      return (p);
   }

   //---------------------------------------------------------------------------------------------
   protected void createTable()
   {
      // Columns are defined once here, and the views below select them by index.
      EclipseTableColumn[] cols = new EclipseTableColumn[9];

      cols[0] = new EclipseTableColumn("Reference",null,new BranchCostInquiryCellRenderer(),null,false,20);
      cols[1] = TableColumnFactory.createDateColumn("Date",false,10);
      cols[2] = TableColumnFactory.createNumberColumn("Prev. On Hand",0,0,false,true,false,true,20);
      cols[3] = TableColumnFactory.createNumberColumn("Prev. Cost",2,2,false,15);
      cols[4] = TableColumnFactory.createReadOnlyColumn("Qty",false,6);
      cols[5] = TableColumnFactory.createNumberColumn("Cost",2,2,false,8);
      cols[6] = TableColumnFactory.createNumberColumn("On Hand",0,0,false,true,false,true,15);
      cols[7] = TableColumnFactory.createNumberColumn("On Hand Cost",2,2,false,20);
      cols[8] = TableColumnFactory.createReadOnlyColumn("Customer/Vendor",false,38);

      TableView[] views = new TableView[2];
      // Basic View leaves out column 8, while the Customer/Vendor view drops the previous on-hand
      // and previous cost columns (2 and 3) and adds column 8.
      views[0] = new TableView("Basic View", new int[] {0,1,2,3,4,5,6,7});
      views[1] = new TableView("Customer/Vendor", new int[] {0,1,4,5,6,7,8});

      view_manager = new DefaultViewManager(cols, views, this);
      table = new EclipseTable(view_manager,false);

      // The popup item sends the same command as the File menu's View Reference, so both take one
      // path in actionPerformed.
      table.addPopupItem("View Reference",this,true);
      table.setHelpID("branchTable");
   }

   //---------------------------------------------------------------------------------------------
   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      if ( cmd.equals("Exit") )
      {
         closeWindow();
      } 
      else if (cmd.equals("Update"))
      {
         getData();
      }
      else if ( cmd.equals("Future Ledger") )
      {
          // Each related window opens on the current field values, which may be empty or differ
          // from the rows loaded.
          ProductFutureLedger pfl = new ProductFutureLedger(product_field.getID(),branch_field.getID());
          EclipseWindowController.createWindow(this,pfl);
      }
      else if ( cmd.equals("Inventory Inquiry") )
      {
          InventoryInquiry inq = new InventoryInquiry(product_field.getID(),branch_field.getID());
          EclipseWindowController.createWindow(this,inq);
      }
      else if ( cmd.equals("Inventory History Ledger") )
      {
          InventoryHistoryLedger inv = new InventoryHistoryLedger(product_field.getID(),asof_date_field.getID(),branch_field.getID());
          EclipseWindowController.createWindow(this,inv);
      }
      else if ( cmd.equals("Product Maintenance") )
      {
          ProductMaint main = new ProductMaint(product_field.getID());
          EclipseWindowController.createWindow(this,main);
      }
      else if (cmd.equals("View Reference"))
      {
         // Needs a selected row; the ID value in column 0 of that row is what gets shown.
         int row = table.getSelectedRow();
         if (row < 0) return;
         Tools.viewEditString(this,table.getIDValueAt(row,0),true);
      }
      else if ( cmd.equals("Product Change Log") )
      {
          ProductActivityLog log = new ProductActivityLog(branch_field.getID(),product_field.getID());
          EclipseWindowController.createWindow(this,log);
      }
      else if (cmd.equals("View Report"))
      {
         viewReport();
      }
   }

   //---------------------------------------------------------------------------------------------
   protected void viewReport()
   {
      // Takes the same inputs as getData; argument 6 passes the current view one-based and
      // argument 7 returns a document ID. An empty ID opens no viewer.
      EclipseSubroutine sub = new EclipseSubroutine("BR.COST.INQ.GET.DATA",8);

      sub.setArg(0,branch_field.getID());
      sub.setArg(1,product_field.getID());
      sub.setArg(2,asof_date_field.getID());
      sub.setArg(3,Tools.locate(cost_type_field.getID(),COST_TYPES,1,0));
      sub.setArg(6,view_manager.getView() + 1);

      try
      {
         sub.call();
         String doc_id = sub.getArg(7);

         if (!doc_id.equals(""))
         {
            ReportViewer viewer = new ReportViewer(doc_id,true);
            EclipseWindowController.createWindow(this,viewer);
         }
      }
      catch (Exception ex)
      {
         LOGGER.error("Failed to complete call to subroutine BR.COST.INQ.GET.DATA.", ex);
      }
   }

   //---------------------------------------------------------------------------------------------
   public void inputValueChanged(InputChangeEvent e)
   {
      // Only date and cost type changes reload; branch or product changes wait for Update, and
      // getData still rejects an empty branch or product.
      if (e.getSource().equals(asof_date_field) || e.getSource().equals(cost_type_field))
         getData();
   }

   //---------------------------------------------------------------------------------------------
   protected JPanel createStatusBar()
   {
      br_label = new ELabel("br_lbl");
      prd_label = new ELabel("prd_lbl");
      cost_label = new ELabel("cost_lbl");
      // The cost type text is shown in red; the four sections take .20, .20, .25 and .15 of the
      // bar's width.
      cost_label.setForeground(Color.red);

      EclipseStatusBar bar = new EclipseStatusBar();

      bar.add("Branch : ",br_label,.20);
      bar.add("Product : ",prd_label,.20);
      bar.add("",cost_label,.25);
      bar.add("",table.getLineInfoComponent(),.15);

      return (bar);
   }

   //---------------------------------------------------------------------------------------------
   public boolean windowCloseAllowed()
   {
      // Writes the view plus one and the cost type position, the layout frameOpened reads back;
      // closing is always allowed.
      EDynArray udata = new EDynArray();

      udata.set(1,1,view_manager.getView()+1);
      udata.set(1,2,Tools.locate(cost_type_field.getID(),COST_TYPES,1,0));

      Tools.writeRecord("WORK.MISC","BR.COST.INQ~" + EclipseSession.getUserID(), udata);

      return (true);
   }

   //---------------------------------------------------------------------------------------------
   protected String init_br;
   protected String init_pn;

   protected BranchInputField branch_field;
   protected InputField product_field;
   protected InputField cost_type_field;
   protected DateInput asof_date_field;

   protected EclipseTable table;
   protected DefaultViewManager view_manager;

   protected JLabel br_label;
   protected JLabel prd_label;
   protected JLabel cost_label;

   /**
    * The two cost type names are addressed by positions 1 and 2, and those positions, not the
    * names, are what go to the subroutine and the saved preferences.
    */
   final protected EDynArray COST_TYPES = new EDynArray("Avg Cost\u00FDLanded Avg Cost");

   private static final Logger LOGGER = Logger.getLogger(BranchCostInquiry.class);
}
