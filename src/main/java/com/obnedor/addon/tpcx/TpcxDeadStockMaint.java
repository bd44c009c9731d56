/*
 * Shows a dead stock report read from the server by the TPCX.DEAD.STOCK.READ subroutine when the
 * frame opens. The report settings go into value labels on one tab, and the item rows go into a
 * check-box table on the other. The Edit menu can check or uncheck every row, or find a row by
 * description. Upload to TPCx checks that at least one row is marked, then sends every table row
 * through TPCX.DS.MAINT.UPLOAD, with each row's Send? flag in field 1. toTableData turns the
 * server's field layout into table columns, and toDeadStockInfo turns table columns back into that
 * layout, ordering rows by buy line.
 */
package com.obnedor.addon.tpcx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TpcxDeadStockMaint extends ContentPane
{
  private final static Logger LOGGER = Logger.getLogger(TpcxDeadStockMaint.class);

  private JLabel asofDate;
  private JLabel branch;
  private JLabel priceLine;
  private JLabel orderTypes;
  private JLabel nonstocks;
  private JLabel itemTypes;
  private JLabel stockTypes;
  private JLabel sinceReceiving;
  private JLabel sinceCreated;
  /**
   * Nine columns, in the order of the attributes built by toTableData: index 0 is the Send? check
   * box and index 1 the description used by Find.
   */
  private EclipseTable itemTable;

	public void initContent()
	{
		setTitle("TPCx Dead Stock Upload Maintenance");
		
		EclipseTabbedPane tabs = new EclipseTabbedPane();
		
		tabs.addTab("Selected Items", createItemTab());
		tabs.addTab("Report Settings", createSettingsTab());

		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	public boolean hasExternalMenus()
	{
		return true;
	}
	
	public Component[] getExternalMenus()
	{
		// Each item's label is its action command, and actionPerformed matches commands against
		// these labels.
		EMenu menus[] = new EMenu[2];
		
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Upload to TPCx", 'U', KeyEvent.VK_U, this);
		menus[0].addExitItem();
		
		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].addItem("Select All", 'S', KeyEvent.VK_S, this);
		menus[1].addItem("Deselect All", 'D', KeyEvent.VK_D, this);
		menus[1].addItem("Find", 'F', KeyEvent.VK_F, this);
		
		return menus;
	}

  public void frameOpened(EclipseFrameEvent evt)
  {
    try
    {
      // Three arguments: 0 returns an error message, 1 the settings record and 2 the item rows.
      EclipseSubroutine subr = new EclipseSubroutine("TPCX.DEAD.STOCK.READ", 3);

      subr.call();
      
      String errMsg = subr.getArg(0);
      
      // On a non-empty message nothing is displayed and no dialog appears; only exceptions show an
      // error.
      if (errMsg.equals(""))
      {
        dispSettings(subr.getArg(1));
        dispItems(subr.getArg(2));
      }
    }
    catch(Exception e)
    {
    	EclipseOptionPane.showErrorMessage("LOAD_ERROR", this, "Error loading TPCx dead stock report data");
    	LOGGER.error("Error TPCx Dead Stock report loading data", e);
    }
  }

  public void actionPerformed(ActionEvent evt)
  {
  	String cmd = evt.getActionCommand();

    if (cmd.equals("Select All") || cmd.equals("Deselect All"))
    {
    	// The first letter tells the two commands apart: "1" checks a row and an empty value
    	// unchecks it.
    	String value = (cmd.charAt(0) == 'S') ? "1" : "";
    	int ct = itemTable.getRowCount();
    	for(int i = 0; i < ct; i++)
    		itemTable.setIDValueAt(value, i, 0, false);
    }
    else if (cmd.equals("Find"))
    	searchTable();
    else if (cmd.startsWith("Upload"))
    	uploadToTpcx();
  }
  
  private Container createItemTab()
  {
    // Column positions must stay in step with toTableData and toDeadStockInfo, which address them
    // as attributes 1 to 9.
    EclipseTableColumn[] cols =
    {
    	TableColumnFactory.createCheckBoxColumn("Send?", true, 5), 
      TableColumnFactory.createReadOnlyColumn("Product Description", false, 35),
      TableColumnFactory.createReadOnlyColumn("Buy Line", false, 10),
      TableColumnFactory.createReadOnlyColumn("Price Line", false, 10),
      TableColumnFactory.createReadOnlyColumn("Branch", false, 8),
      TableColumnFactory.createReadOnlyColumn("Last Sale", false, 10),
      TableColumnFactory.createNumberColumn("On Hand", 0, 0, false, 12),
      TableColumnFactory.createNumberColumn("Unit Value", 3, 0, false, 12),
      TableColumnFactory.createNumberColumn("Ext Value", 2, 0, false, true, true, true, 12), 
    };
    
    itemTable = new EclipseTable(cols, false);
    itemTable.setVisibleRowCount(15);
    
    return itemTable.getScrollContainer();
  }
  
  private JComponent createSettingsTab()
  {
    asofDate = createValueLabel();
    branch = createValueLabel();
    priceLine = createValueLabel();
    orderTypes = createValueLabel();
    nonstocks = createValueLabel();
    itemTypes = createValueLabel();
    stockTypes = createValueLabel();
    sinceReceiving = createValueLabel();
    sinceCreated = createValueLabel();

    InputPanel p = new InputPanel();
    
    p.add("As of Date", asofDate);
    p.add("Branch", branch);
    p.add("Price Line", priceLine);
    p.add("Order Types", orderTypes);
    p.add("Nonstocks", nonstocks);
    p.add("TPCx Item Types", itemTypes);
    p.add("TPCx Stock Types", stockTypes);
    p.add("Days Since Last Receiving", sinceReceiving);
    p.add("Days Since Created", sinceCreated);
    
    JPanel result = new JPanel(new BorderLayout());
    
    result.add(p, BorderLayout.NORTH);
    
    result.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    return result;
  }

  private JLabel createValueLabel()
  {
    JLabel result = new JLabel();
    
    result.setForeground(UIManager.getColor("EclipseLabelValueColor"));
    
    return result;
  }
  
  private void dispSettings(String settingsStr)
  {
    EDynArray settings = new EDynArray(settingsStr);
    
    // Settings fields used are 1 branch, 2 as-of date, 4 price line, 6 nonstocks, 7 days since
    // created, 8 days since receiving, 10 order types, and values 1 and 2 of field 20.
    branch.setText(settings.toString(1));
    asofDate.setText(convertDate(settings.toString(2)));
    priceLine.setText(settings.toString(4));
    nonstocks.setText(settings.toString(6));
    sinceCreated.setText(convertDays(settings.toString(7)));
    sinceReceiving.setText(convertDays(settings.toString(8)));
    
    // When field 10 holds two or more values, "*MULTI*" is shown instead of the list.
    orderTypes.setText((settings.dcount(10) > 1) ? "*MULTI*" : settings.toString(10));
    
  	itemTypes.setText(settings.toString(20, 1));
  	String stkType = settings.toString(20, 2);
  	// Turns the three codes into readable text, ignoring case; any other value is shown as it
  	// came.
  	if (stkType.equalsIgnoreCase("include"))
  		stkType = "Only Already Dead";
  	else if (stkType.equalsIgnoreCase("exclude"))
  		stkType = "Exclude Already Dead";
  	else if (stkType.equalsIgnoreCase("both"))
  		stkType = "Both";
  		
  	stockTypes.setText(stkType);
  }
  
  private void dispItems(String itemData)
  {
  	itemTable.setData(toTableData(itemData));
  }
  
  private String convertDays(String value)
  {
  	// For example, "1" gives "1 Day" and "30" gives "30 Days".
  	String suffix = (Tools.uniInt(value) == 1) ? "Day" : "Days";
  	
  	return String.format("%s %s", value, suffix);
  }
  
  private String convertDate(String eclDate)
  {
    // An empty date stays empty instead of being passed to the converter.
    return eclDate.equals("") ? "" : ToolsDateTime.convertEclipseDate(eclDate);
  }
  
  private String cleanupNumber(String number)
  {
  	String value = number.trim();
  	
  	// The pattern is a plain comma, so " 1,234.50 " becomes "1234.50", which the number columns
  	// can take.
  	value = value.replaceAll(",", "");
  	
  	return value;
  }
  
  private void searchTable()
  {
    EDynArray res = EclipseOptionPane.showInputDialog("FIND_DIALOG", this, "Search String", "Find Product", "", 15);
    
    if (res != null)
    {
    	// Upper-casing both sides makes the match ignore case.
    	String str = res.toString(1, 1).toUpperCase();
    	
    	if (!str.equals(""))
    	{
    		int ct = itemTable.getRowCount();

    		// The scan always starts at the first row and stops at the first match, so repeating
    		// the same Find lands on the same row.
    		for(int i = 0; i < ct; i++)
    		{
    			String desc = itemTable.getIDValueAt(i, 1).toUpperCase();
    		
    			if (desc.indexOf(str) >= 0)
    			{
    				itemTable.selectCellAt(i, 0);
    				itemTable.requestFocusInWindow();	// to make sure and scroll first visible
    				break;
    			}
    		}
    	}
    }
  }
  
  private void uploadToTpcx()
  {
  	// Stops at the first checked row; when none is checked the method returns without a message.
  	boolean areSelectedItems = false;
  	
  	int ct = itemTable.getRowCount();
  	
  	for(int i = 0; i < ct; i++)
  	{
  		if (Tools.uniBoolean(itemTable.getIDValueAt(i, 0)))
  		{
  			areSelectedItems = true;
  			break;
  		}
  	}
  	
  	if (areSelectedItems)
  	{
      try
      {
        // Argument 1 carries the rows and argument 0 returns an error message, empty on success.
        EclipseSubroutine subr = new EclipseSubroutine("TPCX.DS.MAINT.UPLOAD", 2);
        
        // The whole table is sent, unchecked rows included.
        subr.setArg(1, toDeadStockInfo(itemTable.getData()));
    
        subr.call();
        
        String errMsg = subr.getArg(0);
        
        if (!errMsg.equals(""))
        	EclipseOptionPane.showErrorMessage("UPLOAD_ERROR", this, "Upload Error: " + errMsg);
      }
      catch(Exception e)
      {
      	EclipseOptionPane.showErrorMessage("UPLOAD_ERROR", this, "An error occurred while uploading to the TPCx system.");
      	LOGGER.error("Error uploading dead stock to TPCx", e);
      }  		
  	}
  }

  /**
   * Source fields 1, 2, 3, 11, 4, 5, 6, 7, 9 and 10 fill table attributes 1 to 9 in that order;
   * field 8 is not carried over. Fields 2 and 3 share attribute 2 as its values 1 and 2.
   */
  public EDynArray toTableData(String deadStockInfo) 
  {
  	EDynArray dsData = new EDynArray(deadStockInfo);
  	EDynArray tableData = new EDynArray();
  	
  	int ct = dsData.dcount();
  	
  	for(int line = 1; line <= ct; line++)
  	{
    	tableData.set(line, 1, dsData.toString(line, 1));
    	tableData.set(line, 2, 1, dsData.toString(line, 2));
    	tableData.set(line, 2, 2, dsData.toString(line, 3));
    	tableData.set(line, 3, dsData.toString(line, 11));
    	tableData.set(line, 4, dsData.toString(line, 4));
    	tableData.set(line, 5, dsData.toString(line, 5));
    	// The last-sale date is converted for display, and the three numbers lose their commas.
    	tableData.set(line, 6, convertDate(dsData.toString(line, 6)));
    	tableData.set(line, 7, cleanupNumber(dsData.toString(line, 7)));
    	tableData.set(line, 8, cleanupNumber(dsData.toString(line, 9)));
    	tableData.set(line, 9, cleanupNumber(dsData.toString(line, 10)));
  	}
  	
  	return tableData;
	}
  
  /**
   * Rebuilds the field layout from table attributes, so toTableData's mapping is reversed:
   * attribute 3 (buy line) goes back to field 11, and field 8 is left empty.
   */
  public String toDeadStockInfo(EDynArray tableData)
  {
  	// group the rows by buy line, in sorted buy line order
  	TreeMap<String, List<Integer>> buylines = new TreeMap<String, List<Integer>>();
  	
  	int ct = tableData.dcount();
  	
  	for(int i = 1; i <= ct; i++)
  	{
  		// The key is value 1 of attribute 3. TreeMap orders keys by string order, and each list
  		// keeps its rows in table order.
  		String buyline = tableData.toString(i, 3, 1);
  		
  		List<Integer> rows = buylines.get(buyline);
  		
  		if (rows == null)
  		{
  			rows = new ArrayList<Integer>();
  			buylines.put(buyline, rows);
  		}
  		
  		rows.add(i);
  	}
  	
  	// For example, rows 1 to 3 with buy lines B, A and B come out as row 2, then row 1, then row
  	// 3.
  	EDynArray dsInfo = new EDynArray();
  	
  	int dsIndex = 1;
  	
  	for(List<Integer> rows : buylines.values())
  	{
  		for(Integer row : rows)
  		{
    		dsInfo.set(dsIndex, 1, tableData.get(row, 1, 1));
    		dsInfo.set(dsIndex, 2, tableData.get(row, 2, 1));
    		dsInfo.set(dsIndex, 3, tableData.get(row, 2, 2));
    		dsInfo.set(dsIndex, 4, tableData.get(row, 4, 1));
    		dsInfo.set(dsIndex, 5, tableData.get(row, 5, 1));
    		dsInfo.set(dsIndex, 6, tableData.get(row, 6, 1));
    		dsInfo.set(dsIndex, 7, tableData.get(row, 7, 1));
    		dsInfo.set(dsIndex, 9, tableData.get(row, 8, 1));
    		dsInfo.set(dsIndex, 10, tableData.get(row, 9, 1));
    		dsInfo.set(dsIndex, 11, tableData.get(row, 3, 1));
    		// Output lines are numbered in sequence across all groups, starting at 1.
    		dsIndex++;
  		}
  	}
  	
  	return dsInfo.toString();
	}
}
