/*
 * Maintains the list of serial numbers queued for one product at one branch and location.
 * initContent calls JAVA.PROD.SER.QUEUE.INIT for the product record and location choices, then
 * builds the fields, the table and the range tab, and frameOpened loads the serial rows, serial
 * balance and on-hand quantity through PRD.SER.QUEUE.GET.DATA. Table edits are checked for blanks,
 * duplicates and secondary-serial mismatches, and the serial balance is kept in step with them;
 * the range tab generates serials and appends any that are not already listed. The shared changed
 * flag and the del_snums list collect edits until saveData sends them to JAVA.PRD.SER.DET.SAVEIT.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Listens to its own location field and table, so location changes reload the data and cell edits
 * are validated here.
 */
public class DetailProductSerialQueue extends ContentPane implements InputChangeListener, TableInputChangeListener 
{
  /**
   * Only stores the arguments, and no UI is built until initContent; location is taken from
   * type_loc with Tools.field using the "~" delimiter and position 2, while the whole type_loc is
   * kept for the INIT call, the stock-name row and the history window.
   */
  public DetailProductSerialQueue(String pn, String branch, String type_loc, boolean view_only)
  {
    this.pn = pn;
    this.branch = branch;
    this.type_loc = type_loc;
    this.location = Tools.field(type_loc,"~",2);
    this.view_only = view_only;
  }

  @Override
public void initContent()
  {
    // initProduct has to run first, because the overridden tab pane, createTable and createFields
    // all read product, slc_flag or the location arrays that it fills.
    initProduct();
    // Selecting the range tab (index 1) pre-fills start and end with the selected row's serial and
    // the increment with 1; with no selected row the range fields keep their old values.
    tabs = new EclipseTabbedPane()
    {

      @Override
	public void setSelectedIndex(int index)
      {
        super.setSelectedIndex(index);
        if (index == 1)
        {
          int row = table.getSelectedRow();
          if(row <0)
            return;
          String snum = table.getIDValueAt(row,0);  
          start_serial_input.setValue(snum);
          end_serial_input.setValue(snum);
          increase_by_input.setValue("1");
          start_serial_input.requestFocus();
        }
      }
    };

    // The table is created before the status bar, because createStatusBar embeds the table's line
    // info component.
    createTable();
    tabs.addTab("Serial Numbers",table.getScrollContainer(),'S');
    tabs.addTab("Serial Number Range",createRangePanel(),'R');
    
    setLayout(new BorderLayout());
    add(createFields(), BorderLayout.NORTH);
    add(tabs, BorderLayout.CENTER);
    add(createStatusBar(),BorderLayout.SOUTH);

    this.setTitle("Product Detail Serial Queue");
    prd_desc_field.setValue(product.getField(Product.DESC_LINE_1));
    branch_field.setValue(branch);
    // When slc_flag is set, the location field shows the location from the constructor; otherwise
    // createFields has already fixed it at ALL.
    if(slc_flag)
      location_field.setValue(type_loc,location); 
  }


  @Override
public void frameOpened(EclipseFrameEvent e)
  {
    getData();
  }

  @Override
public boolean hasExternalMenus()
  {
    return true;
  }
  
  /**
   * Builds two menus, File and Inquiry; actionPerformed matches the Print, Exit and two inquiry
   * items by their command strings.
   */
  @Override
public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File",'F',this,this);
    menus[0].addItem("Print",'P','P',this,false,false);
    menus[0].addSeparator();   
    menus[0].addItem("Save",'S','S',this,true,false);
    menus[0].addSeparator();   
    menus[0].addExitItem(this);
    
    menus[1] = new EMenu("Inquiry",'q');
    menus[1].addItem("Serial Number History",'S',0,this);
    menus[1].addItem("Inventory History",'I',0,this);

    return menus;
  }

  @Override
public void inputValueChanged(InputChangeEvent e)
  {
    // A blank new display value is refused by restoring the old ID and display; any other location
    // change reloads the table for the new location.
    if (e.getSource().equals(location_field))
    {
      if(!(e.getNewDisplayString().trim().equals("")))
        getData();
      else
        location_field.setValue(e.getOldID(),e.getOldDisplayString());

    }
  }

  /**
   * Dispatches by column, and the column meaning depends on the product's secondary serial
   * setting: with it the columns are serial, secondary serial and quantity, and without it serial
   * and quantity. Column 0 edits set changed inside inputSerialNumber, while edits in every other
   * column set it here.
   */
  @Override
public void inputValueChanged(TableInputChangeEvent e)
  {
    int col = e.getColumn();
    boolean sec_num = product.getEField(Product.SECONDARY_SERIAL_NUM).toBoolean();
    if(col == 0)
    {
      inputSerialNumber(e); 
    }
    else
    {
      if (col == 1 && sec_num)
      {
        inputSecondSerialNumber(e);
      }
      else if ((col == 1 && !sec_num) || (col == 2 && sec_num))
      {
        inputQty(e);
      }
      changed = true;
    }
  }

  // This method is to check the serial number and the secondary serial number match. 
  // If they do not, it will request the user verify that it is o.k. to input the secondary.
  
  protected void inputSecondSerialNumber(TableInputChangeEvent e)
  {
    // Compares a new secondary serial with the one on file and asks for confirmation when the two
    // differ.
    int row = e.getRow();
    int col = e.getColumn();
    String new_id = e.getNewID();
    String old_id = e.getOldID();

    String snum = table.getIDValueAt(row,0);
    // Reads part 5 of the PROD.SERIAL record keyed by product ID and serial, such as P1~SN100; a
    // null result becomes an empty array so the check below never sees null.
    EDynArray sec_snum = Tools.readRecord("PROD.SERIAL",product.getID() + "~" + snum,5);
    if(sec_snum==null)
      sec_snum = new EDynArray();
    // if secondary serial does not match that on file prompt user.
    if (Tools.uniBoolean(sec_snum) && !new_id.equals(sec_snum.toString()))
    {
      // The prompt appears only when a secondary value is on file and the new one differs; any
      // answer but Yes restores the old cell value, and the caller still sets changed afterwards.
      int op = EclipseOptionPane.showConfirmDialog("inputSecondSerialNumber",this,product.getField(Product.SECONDARY_SERIAL_NUM) + " " + new_id + " does not correspond with serial #: " + snum + "\u00fe" + "Do you want to continue",this.getTitle(),EclipseOptionPane.YES_NO_OPTION);
      if (op != EclipseOptionPane.YES_OPTION)
      {
        table.setValueAtAbsolute(old_id,row,col);
      }
    }    
  }
  
  protected void inputQty(TableInputChangeEvent e)
  {
    recalcSerBalance();
  }
  
  /**
   * Rebuilds the balance from scratch by summing the quantity column (column 2 with secondary
   * serials, otherwise column 1) over every row; for example, rows of 1, 1 and 3 give 5. It runs
   * after quantity edits and after every row deletion.
   */
  private void recalcSerBalance()
  {
    int ser_bal = 0;
    for(int i=0;i<table.getRowCount();i++)
    {
      if (!product.getEField(Product.SECONDARY_SERIAL_NUM).toBoolean())
        ser_bal += Tools.uniInt(table.getIDValueAt(i,1));
      else
        ser_bal += Tools.uniInt(table.getIDValueAt(i,2));
    }
    serial_balance_field.setValue(""+ser_bal);
  }
  
  /**
   * A blank serial is refused with a beep, and a serial already on another row is refused with an
   * error. An accepted serial gets its on-file quantity filled in and moves focus to column 1; a
   * refused one keeps focus on the edited cell.
   */
  protected void inputSerialNumber(TableInputChangeEvent e)
  {
    String new_id = e.getNewID();
    String old_id = e.getOldID();
    int row = e.getRow();
    int col = e.getColumn();
    boolean is_new_id_ok = true;

    if (!new_id.equals(""))
    {
      int row_count = table.getRowCount();
      for(int i=0;i<row_count;i++)
      {
        if (!new_id.equals("") && new_id.equals(table.getIDValueAt(i,0)) && row!=i)
        {
          is_new_id_ok = false;
          EclipseOptionPane.showErrorMessage("inputSerialNumber",this,
            " Serial number is already on line "+ (i+1));
          // A duplicate on any row but the last restores the old value; on the last row, the row
          // is removed and a blank one is added instead. deleteRow here is the overridden version,
          // so it also records the row's serial in del_snums and recalculates the balance.
          int last_row = row_count - 1;
          if (row < last_row)
          {
            table.setValueAtAbsolute(old_id,row,col,false);
          }
          else
          {
            table.deleteRow(row);
            table.addRow();
          }
          break;
        }
      }

      // changed takes the result of the duplicate check, so a refused duplicate sets it to false.
      changed = is_new_id_ok;
    }
    else
    {
      Toolkit.getDefaultToolkit().beep();
      table.setValueAtAbsolute(old_id,row,col,false);
      is_new_id_ok = false;
    }

    int focus_row = row,focus_col;
    if (is_new_id_ok)
    {
      checkSerialNum(row,new_id);
      focus_col = 1;
    }
    else
    {
      focus_col = col;
    }
    table.selectCellAt(focus_row,focus_col);
  }
  

    
  /**
   * Fills the quantity cell from the serial's PROD.SERIAL record: Tools.locate searches part 7 for
   * the current branch ID, and a positive position selects the values in part 2 that are summed. A
   * zero sum or an unmatched branch leaves the cell untouched.
   */
  private void checkSerialNum(int row, String new_id)
  {
    EDynArray prds_rec = Tools.readRecord("PROD.SERIAL",product.getID() + "~" + new_id);
    if(prds_rec==null)
      prds_rec = new EDynArray();
    int br_pos = Tools.locate(branch_field.getID(),prds_rec,7,0);
    if(br_pos>0)
    {
      int sqty = (int)Tools.sum(prds_rec.get(2,br_pos));
      if(sqty!=0)      
        if(product.getEField(Product.SECONDARY_SERIAL_NUM).toBoolean())
          table.setValueAtAbsolute(""+sqty,row,2);
        else
          table.setValueAtAbsolute(""+sqty,row,1);
    }
  }
  
  /**
   * Sends the part number, branch and type_loc in args 0, 1 and 8. It reads back the product
   * record (2), slc_flag (3), the location IDs, displays and table displays (5 to 7) and the stock
   * name (9). A failed call is only logged, so these fields keep their defaults.
   */
  private void initProduct()
  {
    EclipseSubroutine sub = new EclipseSubroutine("JAVA.PROD.SER.QUEUE.INIT",10); 
    sub.setArg(0, pn);
    sub.setArg(1, branch);   
    sub.setArg(8, type_loc); 
    try
    { 
      sub.call();
      EDynArray prd_array = new EDynArray(sub.getArg(2));
      // A product that is already set is kept; a new Product is built from the returned record
      // only when none exists.
      if(product==null)
        product = new Product(pn,prd_array); 
      slc_flag = Tools.uniBoolean(sub.getArg(3));
      loc_ids = new EDynArray(sub.getArg(5));
      loc_disps = new EDynArray(sub.getArg(6));
      loc_tbl_disps = new EDynArray(sub.getArg(7));
      dts_name = sub.getArg(9);
    }
    catch(Exception ex)
    {
      LOGGER.error("Failed to complete call to JAVA.PROD.SER.QUEUE.INIT.", ex);
    }
  }
  
  private JPanel createFields()
  {
    prd_desc_field = new InputField("product_inp", new ProductValidation(), -1, true);
    prd_desc_field.setEnabled(false);

    // The Direct Through Stock label and field are visible only when type_loc starts with W.
    dts_label = new JLabel("Direct Through Stock");
    dts_label.setVisible(type_loc.startsWith("W"));
    dts_field = new InputField("dts_inp", null, -1, true);
    dts_field.setValue(dts_name);
    dts_field.setEditable(false);
    dts_field.setVisible(type_loc.startsWith("W"));
    

    branch_field = new BranchInputField("branch_inp", 10);
    branch_field.setEditable(false);
    
    on_hand_field = new NumberInput("onHand_inp");
    on_hand_field.setNegativesAllowed(true);
    on_hand_field.setPreferredWidth(10);
    on_hand_field.setEnabled(false);
    
    serial_balance_field = new NumberInput("serial_inp");
    serial_balance_field.setNegativesAllowed(true);
    serial_balance_field.setPreferredWidth(10);
    serial_balance_field.setEnabled(false);
  
    
    String s = "Type"+"\u00fd"+
               "Status"+"\u00fd"+
               "Locations"+"\u00fd"+
               "Quantity"+"\u00fd"+
               "Lot/Serial#";

    // With slc_flag the location is a validated field that reports its changes to
    // inputValueChanged; otherwise it is a read-only field fixed at ALL.
    if(slc_flag)
    {  
      DataValidation val = new DataValidation(loc_ids,loc_disps,loc_tbl_disps, (new EDynArray(s)).lower(1)); 
      val.setShowPopupAlways(true);
      location_field = new InputField("DETAIL~PROD~LOCATION",val,-1,true);
      location_field.addInputChangeListener(this);
      location_field.setVerifyOnDuplicates(true);
      addViewOnlyComponent(location_field);
    }  
    else
    {  
      location_field = new InputField("loc_inp",null,-1,true);
      location_field.setValue("ALL");
      location_field.setEditable(false);
    }  
    // Uses a four-column grid of label and value pairs, where the description and stock name span
    // three columns and the separators span all four.
    JPanel p = new JPanel(new GridBagLayout()); 
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx=0;gc.gridy=0;gc.weightx=0.0;gc.gridwidth=1;
    p.add(new JLabel("Product"),gc);
    gc.gridx++;gc.gridwidth=3;gc.weightx=1.0;
    p.add(prd_desc_field,gc);
    
    gc.gridx=0;gc.gridwidth=1;gc.gridy++;
    p.add(dts_label,gc);
    gc.gridx++;gc.gridwidth=3;gc.weightx=1.0;
    p.add(dts_field,gc);    

    gc.gridx=0;gc.weightx=1.0;gc.gridwidth=4;gc.gridy++;
    p.add(new JSeparator(JSeparator.HORIZONTAL),gc);
    
    gc.gridx=0; gc.gridy++; gc.weightx=0.0;gc.gridwidth=1;
    p.add(new JLabel("Branch"),gc);
    gc.gridx++;gc.weightx=1.0;
    p.add(branch_field,gc);
    gc.gridx++; gc.weightx=0.0;
    p.add(new JLabel("Serial # Balance"),gc);
    gc.gridx++; gc.weightx=1.0;
    p.add(serial_balance_field, gc);
   
    gc.gridx=0; gc.weightx=0.0; gc.gridy++;
    p.add(Tools.createLabel("Location",'L',location_field),gc);
    gc.gridx++;gc.weightx=1.0;
    p.add(location_field,gc);
    gc.gridx++; gc.weightx=0.0;
    p.add(new JLabel("On Hand"),gc);
    gc.gridx++; gc.weightx=1.0;
    p.add(on_hand_field, gc);
    
    gc.gridx=0;gc.weightx=1.0;gc.gridwidth=4;gc.gridy++;
    p.add(new JSeparator(JSeparator.HORIZONTAL),gc);                
    
    return p;    
  }
  
  /**
   * Range inputs plus a Set Range button, whose command is handled by actionPerformed; all of them
   * are registered through addViewOnlyComponent, like the table and the location field.
   */
  private JPanel createRangePanel()
  {
    InputPanel rangepanel = new InputPanel();
    start_serial_input = new InputField("START_SERIAL_INPUT", null, -1, false); 
    end_serial_input = new InputField("END_SERIAL_INPUT", null, -1, true); 
    increase_by_input = new NumberInput("increase_inp", 0, true); 
    addViewOnlyComponent(start_serial_input);
    addViewOnlyComponent(end_serial_input);
    addViewOnlyComponent(increase_by_input);
    JPanel buttonpanel = new JPanel();
    set_range = new EButton("range_btn","Set Range",'R',this); 
    addViewOnlyComponent(set_range);
    buttonpanel.add(set_range);
    
    rangepanel.add("Starting Serial Number", start_serial_input);  
    rangepanel.add("Ending Serial Number", end_serial_input);
    rangepanel.add("Increase By", increase_by_input);
    rangepanel.add(new JLabel(""), buttonpanel);
    return rangepanel;    
  }
  
  private Component createStatusBar()
  {
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("Product : ",new ELabel("part_lbl",pn),.4);
    bar.add("",getViewOnlyLabel(),0.3);
    bar.add("",table.getLineInfoComponent(),.3);
    return bar;
  }
  
  private void createTable()
  {
    // Each deletion marks the pane changed, appends the row's serial to del_snums for saveData and
    // recalculates the balance. The serial is read before super.deleteRow removes the row.
    table = new EclipseTable(createTableColumns())
    {
      @Override
	public void deleteRow(int row)
      {
        changed = true;
        del_snums.set(1,-1,table.getIDValueAt(row,0));        
        super.deleteRow(row);
        recalcSerBalance();
      }
    };
    table.addTableInputChangeListener(this);
    table.setHelpID("detailTable");  
    addViewOnlyComponent(table);
    
  }
  
  /**
   * With secondary serials the table has two serial columns plus a quantity column, and without
   * them one serial column plus quantity. The column indices used throughout this class follow
   * this choice.
   */
  protected EclipseTableColumn[] createTableColumns()
  {
    boolean use_second_serial = product.getEField(Product.SECONDARY_SERIAL_NUM).toBoolean();
    if (use_second_serial)
    {
      EclipseTableColumn tablecolumns[] = new EclipseTableColumn[3];
      tablecolumns[0] = 
      TableColumnFactory.createInputTableColumn("Serial Number",null,-1,false,false,20,1);
      tablecolumns[1] = 
      TableColumnFactory.createInputTableColumn("Serial Number",null, -1, false,false,20);
      tablecolumns[2] =
      TableColumnFactory.createNumberColumn("Balance Quantity",0,0,true,false,false,true,10);
     return tablecolumns;
    }
    else
    {
      EclipseTableColumn tablecolumns[] = new EclipseTableColumn[2];
      tablecolumns[0] = 
      TableColumnFactory.createInputTableColumn("Serial Number",null,-1,false,false,40,1);
      tablecolumns[1] = 
      TableColumnFactory.createNumberColumn("Balance Quantity",0,0,true,false,false,true,10);
      return tablecolumns;
    }
  }
  
  private void getData()
  {
    boolean use_second_serial = product.getEField(Product.SECONDARY_SERIAL_NUM).toBoolean();
    // Sends product, branch, location, slc_flag and the secondary setting. It reads back the table
    // rows (arg 5), serial balance (6), on-hand (7) and slocs (8), which printIt later forwards to
    // the report.
    EclipseSubroutine sub = new EclipseSubroutine("PRD.SER.QUEUE.GET.DATA",9);
    sub.setArg(0,product.getID()); 
    sub.setArg(1,branch_field.getID());
    sub.setArg(2,location_field.getID());
    sub.setArg(3,slc_flag);
    sub.setArg(4,use_second_serial); 
    try 
    {
      sub.call();
      EDynArray tbl_data = new EDynArray(sub.getArg(5));
      String ser_bal = sub.getArg(6);
      String on_hand = sub.getArg(7);   
      slocs.setValue(sub.getArg(8));
      table.setData(tbl_data);
      serial_balance_field.setValue(ser_bal);
      on_hand_field.setValue(on_hand);    
      table.requestFocus();
      
      // The range tab is enabled only when on-hand exceeds a non-negative serial balance: on hand
      // 10 with balance 7 enables it, while balance 10 or -1 disables it.
      if ((Tools.uniInt(on_hand) - Tools.uniInt(ser_bal)) > 0 && Tools.uniInt(ser_bal) >= 0)
      { 
        tabs.setEnabledAt(1, true);
      }
      else
      { 
        tabs.setEnabledAt(1, false);
      }
    } 
    catch (Exception ex)
    {
      LOGGER.error("Failed to complete call to PRD.SER.QUEUE.GET.DATA.", ex);
    }
  }
  
  /**
   * Collects the non-blank rows and sends them, with branch, product, on-hand, deleted serials and
   * location, to JAVA.PRD.SER.DET.SAVEIT. A message in arg 8 is shown, but changed and del_snums
   * are reset either way; a SessionException is only logged and leaves both as they were.
   */
  protected void saveData() 
  {
    try
    { 
      EDynArray snums = new EDynArray();
      EDynArray sqtys = new EDynArray(); 
      EDynArray addsnums = new EDynArray(); 
      boolean sec_num = product.getEField(Product.SECONDARY_SERIAL_NUM).toBoolean();
      
      // index counts only the rows that are kept, so the parallel arrays have no gaps: rows SN1,
      // blank, SN2 fill positions 1 and 2.
      int index=1;
      for (int i = 0; i < table.getRowCount(); i++)
      {
        if(!table.getIDValueAt(i,0).equals("")) 
        { 
          snums.set(1,index,table.getIDValueAt(i, 0));
          if (sec_num)
          {  
            addsnums.set(1,index,table.getIDValueAt(i, 1));
            sqtys.set(1, index, table.getIDValueAt(i, 2));
          }
          else
          {  
            sqtys.set(1, index, table.getIDValueAt(i, 1));
          }
          index++;
        }
      }    
      EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PRD.SER.DET.SAVEIT",9);
      sbr.setArg(0,snums);
      sbr.setArg(1,sqtys);
      sbr.setArg(2,branch_field.getID());
      sbr.setArg(3,product.getID());
      sbr.setArg(4,on_hand_field.getID());
      sbr.setArg(5,del_snums);
      sbr.setArg(6,location_field.getID());    
      sbr.setArg(7,addsnums);    
      sbr.call();
      String upd_err = sbr.getArg(8);       
      if(!upd_err.equals(""))
        EclipseOptionPane.showErrorMessage("saveData",this,upd_err,"Update Error");
      changed=false;
      del_snums.setValue("");
    } 
    catch (SessionException ue)
    {
      LOGGER.error("Failed to complete call to JAVA.PRD.SER.DET.SAVEIT.", ue);
    }
  }

  @Override
public boolean windowCloseAllowed()
  {
    // With unsaved changes, Yes saves and closes, No closes without saving, and any other answer
    // keeps the window open.
    if(changed)
    {
      int op = EclipseOptionPane.showSaveDialog("close",this);
      if(op == EclipseOptionPane.YES_OPTION)
      {
        saveData();
        return true;
      }  
      else if(op == EclipseOptionPane.NO_OPTION)
        return true;
      else  
        return false;
    }
    return true;
  }
  
  @Override
public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if(cmd.equals("Exit"))
    {
      closeWindow();
    }   
    else if (cmd.equals("Set Range"))
    {
      setSerialNumberRange();   
    }
    else if (cmd.equals("Inventory History"))
    {
      // Opens the inventory history for today's date, converted to the host date format, and the
      // current branch.
      String ecl_d = ToolsDateTime.convertDateJavaToEclipse(new Date());
      EclipseWindowController.createWindow(this, new InventoryHistoryLedger(product.getID(), ecl_d, branch_field.getID()));
    }
    else if(cmd.equals("Serial Number History"))
    {
      // Needs a selected row; pending edits are saved before the dialog opens, and a blank serial
      // makes the serial editable in the dialog.
      int row = table.getSelectedRow();
      if(row < 0)
        return;
      saveData();
      String ser_num = table.getIDValueAt(row,0);
      SerialNumberHistory snHistory = new SerialNumberHistory(product.getID(),ser_num,branch_field.getID(),null,view_only,type_loc);
      if(ser_num.equals("") || ser_num == null)
        snHistory.setSerialNumberEditable(true);
      EclipseWindowController.showDialog(this,snHistory,true);
    } 
    else if(cmd.equals("Print"))
    {
      printIt();
    }
  }
  
  /**
   * Upper-cases start and end and writes them back before any check. A blank start, a start that
   * sorts after a given end, a zero increment, or on-hand not above the balance each stop with a
   * message.
   */
  protected void setSerialNumberRange()
  {
    String start = start_serial_input.getID().toUpperCase();
    String end = end_serial_input.getID().toUpperCase();
    start_serial_input.setValue(start);
    end_serial_input.setValue(end);
    String increase = increase_by_input.getID();
    if (start.equals(""))
    {
      String prompt = "You must select a starting number";
      EclipseOptionPane.showErrorMessage("setSerialNumberRange1",this,prompt);
      return;
    }

    int increase_num = Tools.uniInt(increase);
    int start_num=0;
    int end_num=0;
    String prefx="";
    String prefx2="";
    String sufx="";
    String sufx2="";
    int start_end_compare = start.compareTo(end);
    if (start_end_compare > 0
        && !end.equals(""))
    {
      EclipseOptionPane.showErrorMessage("setSerialNumberRange2",this,"Ending number must be greater than the starting number.");
      return;
    }
    if (increase_num == 0)
    {
      EclipseOptionPane.showErrorMessage("setSerialNumberRange3",this,"Increment can not be 0");
      return;
    }
    
    // When either value is not purely numeric and an end is given, the last run of digits in start
    // becomes the counter, and the text around it becomes the prefix and suffix.
    if ((!Tools.isNumeric(start) || !Tools.isNumeric(end)) && !end.equals(""))
    {
      int epos=0;
      int spos=0;
      int eindex = start.length() ;
      // scan from the end for the last block of digits: spos is its last index, epos its first
      for (int i = eindex; i > 0; i--)
      {
        String tmp_str = start.substring(i-1, i);
        if (Tools.isNumeric(tmp_str) && (spos == 0))
        {
          spos = i-1;
        }
        else if (!Tools.isNumeric(tmp_str) && (spos != 0))
        {
          epos = i;
          break;
        }
      }
      if (epos == 0)
        epos = spos;
      
      // The increment may not exceed the length of the digit run, so three digits allow increments
      // of 1 to 3.
      if (increase_num > (spos-epos+1))
      {
        EclipseOptionPane.showErrorMessage("setSerialNumberRange4",this,"Increment is too large.");
        return;
      }
      
      // For example, "AB123X": the scan sets spos to 4 at "3" and stops at "B", setting epos to 2,
      // so the counter is "123", the prefix "AB" and the suffix "X".
      String snum = start.substring(epos,spos+1);
      if (!Tools.isNumeric(snum))
      {
        EclipseOptionPane.showErrorMessage("setSerialNumberRange5",this,"Starting Number Must Contain a Numeric Element to Increment By.");
        return;
      }
      start_num = Tools.uniInt(snum); 
      
      // The end value is cut at the same positions as the start, so AB130X gives an end number of
      // 130.
      end_num = Tools.uniInt(end.substring(epos,spos+1)); 
      if(epos <=0)
      {
        prefx = "";
        prefx2 ="";
      }
      else
      {
        prefx = start.substring(0,epos);
        prefx2 = end.substring(0,epos);
      }
      sufx = start.substring(spos+1,start.length());
      sufx2 = end.substring(spos+1,end.length());
      // Differing prefixes or suffixes are an error only when an end value was given.
      if (!prefx.equals(prefx2) || !sufx.equals(sufx2))
      {
        if (!end.equals(""))
        {
          EclipseOptionPane.showErrorMessage("setSerialNumberRange6",this,"Prefixes and Suffixes Must Match!");
          return;
        }
      }
    }
    else
    {
      // Reached when both values are numeric or the end is blank; the numbers are used as they
      // are, with an empty prefix and suffix.
      start_num = Tools.uniInt(start);
      end_num = Tools.uniInt(end);
      prefx="";
      sufx="";
    }
    
    int serial_balance = Tools.uniInt(serial_balance_field.getID());
    // Requires on-hand to exceed the current balance: 10 on hand with a balance of 10 gives 0 and
    // stops.
    int max_num = Tools.uniInt(on_hand_field.getID()) - serial_balance;
    if (max_num <= 0)
    {
      EclipseOptionPane.showErrorMessage("setSerialNumberRange7",this,"Serial balance cannot exceed or equal total On Hand to set the range.");
      return;
    }
    
    EDynArray tabledata = new EDynArray(Tools.trim(table.getData(),'\u00fe'));
    EDynArray range_nums = new EDynArray();
    // With an end number, values run from start to end inclusive in steps of increase_num, wrapped
    // in the prefix and suffix: AB123X to AB127X by 2 gives AB123X, AB125X and AB127X. Without an
    // end number, only the start text is queued.
    if (end_num != 0)
    {
      for (int i=start_num; i<end_num + 1; i += increase_num)
      {        
        String value = prefx + i + sufx;
        range_nums.set(-1, value);
      }      
    }
    else
    {
      range_nums.set(-1, start);
    }
    
    int table_count = Tools.dcount(Tools.trim(tabledata,'\u00fe'),'\u00fe');    
    int x = -1;
    boolean match_found = false;
    for (int i=1; i<Tools.dcount(range_nums,'\u00fe')+1; i++)
    {
      match_found = false;
      for (int j=1; j<table_count + 1; j++)
      {
        x = Tools.locate(range_nums.toString(i),tabledata.toString(j,1),1,0);
        if (x > 0)
        {
          match_found = true;
          break;
        }
      }
      if (!match_found)
      {
        tabledata.set(-1,range_nums.toString(i) + "\u00fd" + "1");
        serial_balance++;
      }
    } 
      
    // Replaces the table data and the balance together, marks the pane changed and returns to the
    // serial list tab.
    table.setData(tabledata);
    serial_balance_field.setValue("" + serial_balance);
    changed = true;
    tabs.setSelectedIndex(0);
  }

  /**
   * Builds the same row arrays as saveData and adds product, branch, on-hand, balance and slocs as
   * numbered parameters, then starts the PRD.PHR.SER.QUEUE.PRT report; nothing is saved.
   */
  private void printIt()
  { 
    EDynArray snums = new EDynArray();
    EDynArray sqtys = new EDynArray(); 
    EDynArray addsnums = new EDynArray(); 
    boolean sec_num = product.getEField(Product.SECONDARY_SERIAL_NUM).toBoolean();
    
    int index=1;
    for (int i = 0; i < table.getRowCount(); i++)
    {
      if(!table.getIDValueAt(i,0).equals("")) 
      { 
        snums.set(1,index,table.getIDValueAt(i, 0));
        if (sec_num)
        {  
          addsnums.set(1,index,table.getIDValueAt(i, 1));
          sqtys.set(1, index, table.getIDValueAt(i, 2));
        }
        else
        {  
          sqtys.set(1, index, table.getIDValueAt(i, 1));
        }
        index++;
      }
    }    
    
    EDynArray param = new EDynArray(); 
    param.set(1,product.getID());
    param.set(2,branch_field.getID());
    param.set(3,on_hand_field.getID());
    param.set(4,serial_balance_field.getID());
    param.set(5, slocs);
    param.set(6,snums);
    param.set(7,addsnums);
    param.set(8,sec_num);
    param.set(9,sqtys);

    PhantomExecute.startReport(this,1,"Product Serial Detail Report","PRD.PHR.SER.QUEUE.PRT",param,null,"");    
  }

  /**
   * A single toolbar button that sends the same Print command as the File menu. Its border is
   * painted only while the mouse is over it, and the icon is set only if print.gif loads.
   */
  @Override
public EButton[] getPredefinedToolbarButtons()
  {
    EButton[] b = new EButton[1];
    print_button = new EButton();
    print_button.setActionCommand("Print");
    print_button.addActionListener(this);
 
    ImageIcon print_icon = ImageLoader.getImageIcon("print.gif");
    if (print_icon != null)
    {
      print_button.setIcon(print_icon);
    }
    print_button.setMargin(new Insets(2, 0, 2, 0));
    print_button.setBorderPainted(false);
    print_button.setFocusPainted(false);

    print_button.addMouseListener(new MouseAdapter()
    {
      @Override
	public void mouseEntered(MouseEvent e)
      {
        print_button.setBorderPainted(true);
      }

      @Override
	public void mouseExited(MouseEvent e)
      {
        print_button.setBorderPainted(false);
      }
    });
    print_button.setToolTipText("Print Report");
    b[0] = print_button;
    return b;
  }
  
  /**
   * The window's return value is the current serial balance.
   */
  @Override
  public String getReturnValue()
  {
    return serial_balance_field.getID();
  }  
  
  private String pn,branch,
    location,dts_name,type_loc;
  private Product product;
  /**
   * Filled by initProduct; it decides whether the location is selectable and is passed to GET.DATA
   * as arg 3.
   */
  private boolean slc_flag;
  private EDynArray loc_ids,loc_disps,loc_tbl_disps;
  private EButton print_button;
  private EclipseTable table;
  private InputField prd_desc_field,location_field; 
  private JLabel dts_label;
  private InputField dts_field;
  private BranchInputField branch_field;
  private NumberInput serial_balance_field,on_hand_field;  
  private EclipseTabbedPane tabs;
  private InputField start_serial_input,end_serial_input; 
  private NumberInput increase_by_input;
  private EButton set_range;
  /**
   * Set by table edits, deletions and range generation, cleared by saveData, and read by
   * windowCloseAllowed.
   */
  private boolean changed;  
  /**
   * Holds serials removed since the last save; the overridden deleteRow appends to it, saveData
   * sends it as arg 5 and then empties it.
   */
  private EDynArray del_snums=new EDynArray();  
  /**
   * Returned by GET.DATA and passed to the print report as parameter 5.
   */
  private EDynArray slocs=new EDynArray();   
  private static final Logger LOGGER = Logger.getLogger(DetailProductSerialQueue.class);
}
