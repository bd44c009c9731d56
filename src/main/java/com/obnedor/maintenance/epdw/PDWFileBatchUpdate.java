/*
 * Collects the batch update selection (price line, select-by mode and date, product and pricing
 * flags) and submits it as the phantom report EPDW.PH.BATCH.UPDATE. frameOpened fetches a
 * per-session temporary file name from EPDW.JAVA.BATCH.UPDATE mode 1, and frameClosed deletes that
 * file through mode 2 unless a report was submitted. Before a report runs, a selection search
 * writes into that file, and a price sheet scan returns results that itemFound merges into
 * scannedData. selectedFlag with selectedKey, and scannedFlag, record whether those two steps
 * still match the current inputs, so menu actions rerun them only when an input has changed.
 * getParameterList turns the inputs and the price sheets selected in the scan into the report's
 * parameter list.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class PDWFileBatchUpdate extends ContentPane implements ActionListener,SearchListener,InputChangeListener
{
  /**
   * With no product, selectedProduct stays empty, so the price line stays editable and the Audit
   * menu item is not added.
   */
  public PDWFileBatchUpdate ()
  {
  }

  /**
   * A product locks the price line to the one read from that product's record and adds the Audit
   * menu item.
   */
  public PDWFileBatchUpdate (String selectedProduct)
  {
    this.selectedProduct = selectedProduct;
  }

  /**
   * The same routine name that execReport passes to PhantomExecute.
   */
  public String getPhantomRoutine()
  {
    return "EPDW.PH.BATCH.UPDATE";
  }

  public void frameOpened(EclipseFrameEvent evt)
  {
		// check authorization
		EDynArray pdwAuth = PDWTools.checkAuth();
		// Attribute 2 of the result is the authorization flag and attribute 1 is the message shown
		// when it is false.
		if (!pdwAuth.toBoolean(2))
		{
			EclipseOptionPane.showErrorMessage("no_auth",this,pdwAuth.toString(1));
			closeWindow(false);
			return;
		}
		
    // Get this session unique temporary file name for items
    EclipseSubroutine sub = new EclipseSubroutine("EPDW.JAVA.BATCH.UPDATE",2);
    // Mode 1 returns the session's temporary file name in argument 1; if the call fails,
    // tempFileName stays null and frameClosed skips the deletion.
    sub.setArg(0,1);
    try
    {
      sub.call();
      tempFileName=sub.getArg(1);
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to complete call to subroutine EPDW.JAVA.BATCH.UPDATE.", ex);
    }
  }

  /**
   * Mode 2 deletes the temporary file. It is skipped after a report is submitted, because that
   * report's parameter list names the file.
   */
  public void frameClosed (EclipseFrameEvent evt)
  {
    // Delete items temp file
    if (tempFileName != null && !tempFileName.isEmpty() && !skipFileDeletion)
    {
      EclipseSubroutine sub = new EclipseSubroutine("EPDW.JAVA.BATCH.UPDATE",2);
      sub.setArg(0,2);
      sub.setArg(1,tempFileName);
      try
      {
        sub.call();
      }
      catch (Exception ex)
      {
        LOGGER.error("Failed to complete call to subroutine EPDW.JAVA.BATCH.UPDATE.", ex);
      }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    // A changed select-by value, date or include checkbox makes the last selection stale so it
    // runs again; price line changes clear selectedFlag in inputValueChanged instead.
    if (!selectionKey().equals(selectedKey))
      selectedFlag = false;
    if (e.getActionCommand().equals("Show Items"))
    {
    	String priceLine = priceLineInput.getID();
      	if(!selectedFlag)
      	{
      		if(priceLine.isEmpty())
      		{
      			// A blank price line means every price line, so the user must confirm, and
      			// cancelling abandons the whole command.
      			int ans = EclipseOptionPane.showConfirmDialog("scanAll", this, "You are about to select ALL price lines, Continue?.");
      			if (ans != EclipseOptionPane.OK_OPTION)
      				return;
      		}

      		executeSelection();
      	}

      	// The items dialog receives the literal "*ALL*" instead of a blank price line.
      	if(priceLine.isEmpty())
      		priceLine = "*ALL*";
      	
      	PDWFileBatchItems items = new PDWFileBatchItems(tempFileName, priceLine);
    	EclipseWindowController.showDialog(this,items, true, true);

      	// set value back for updater 
      	if(!priceLine.equals("*ALL*"))
      		priceLineInput.setID(items.getPriceLines());
      		
    }
    else if (e.getActionCommand().equals("Price Sheet Scan"))
    {
      	if(!selectedFlag)
      	{
          	String priceLine = priceLineInput.getID();

      		if(priceLine.isEmpty())
      		{
      			int ans = EclipseOptionPane.showConfirmDialog("scanAll", this, "You are about to select ALL price lines, Continue?.");
      			if (ans != EclipseOptionPane.OK_OPTION)
      				return;
      		}
      		executeSelection();
      	}

   		// The scan runs once and is reused until a price line change, confirmed in
   		// inputValueChanged, clears scannedFlag.
   		if(!scannedFlag)
    	  	executeScan();

    	if(scannedFlag)
    	{
    		// The scan dialog works on the same scannedData object that getParameterList later
    		// reads.
    		PDWFileBatchScan scans = new PDWFileBatchScan(scannedData);

          	EclipseWindowController.showDialog(this,scans, true, true);
    	}
    }
    else if (e.getActionCommand().equals("Update"))
    {
    	// Update, Preview and Audit differ only in the flags they pass: (false,false),
    	// (true,false) and (false,true).
    	if(runReportAllowed())
    		execReport(false,false);
    }
    else if (e.getActionCommand().equals("Preview"))
    {
    	if(runReportAllowed())
    		execReport(true,false);
    }
    else if (e.getActionCommand().equals("Audit"))
    {
    	if(runReportAllowed())
    		execReport(false,true);
    }
    else if (e.getActionCommand().equals("Schedule"))
      schedule();
    else if (e.getActionCommand().equals("Exit"))
      closeWindow();
  }

  // check here if all selections are good before running report
  protected boolean runReportAllowed()
  {
	// Fails when neither Include Product Data nor Include Pricing Data is ticked.
	if(!updProductChk.isSelected() && !updPricingChk.isSelected())
	{
		EclipseOptionPane.showErrorMessage("selectionMissing",this,"You must select Product Data or Pricing Data.");
		return false;
	}
	return true;
  }
  
  private void executeScan()
  {
	  // Both requests name the session's temporary file; the second also sets attribute 2 to 1.
	  // The results arrive through itemFound.
	  EDynArray search_data = new EDynArray();
	  EDynArray search_data2 = new EDynArray();

	  search_data.set(1,tempFileName);

	  search_data2.set(1,tempFileName);
	  search_data2.set(2,1);

	  searchDialogPrice.startSearch("JAVA.EPDW.BATCH.ITEMS", search_data, "JAVA.EPDW.BATCH.ITEMS", search_data2, "");
      scannedFlag = true;
  }

  private void executeSelection()
  {
	  // Attribute 1 holds the select-by mode, the date and the product as values 1 to 3, in the
	  // same layout getParameterList sends to the report.
	  EDynArray selOptions = new EDynArray();
	  selOptions.set(1,1,selecyByInput.getID());
	  selOptions.set(1,2,dateField.getID());
	  selOptions.set(1,3,selectedProduct);
	  
	  String priceLine = priceLineInput.getID();
	  if(priceLine.isEmpty())
		  priceLine = "*ALL*";
	  
	  EDynArray search_data = new EDynArray();
	  search_data.set(1,tempFileName);
	  search_data.set(2,priceLine);
	  search_data.set(3,selOptions);
	  search_data.set(4,updProductChk.isSelected() ? 1 : 0);
	  search_data.set(5,updPricingChk.isSelected() ? 1 : 0);
	  
	  searchDialog.startSearch("JAVA.EPDW.BATCH.SELECT", search_data, "", "", "");
	  // Records the input state so that actionPerformed can tell when this selection has gone
	  // stale.
	  selectedFlag = true;
	  selectedKey = selectionKey();
  }

  private String selectionKey()
  {
	  // Any difference in the four parts changes the key, for example "Price Line||true|true"
	  // becoming "Price Line||true|false" after Include Pricing Data is unticked.
	  return selecyByInput.getID() + "|" + dateField.getID() + "|" + updProductChk.isSelected() + "|" + updPricingChk.isSelected();
  }

  private void execReport(boolean previewMode,boolean auditMode)
  {
		// Pricing updates need the scanned price sheets, and product-only updates do not.
		if(updPricingChk.isSelected() && !scannedFlag)
		{
			EclipseOptionPane.showErrorMessage("scanMissing",this,"Price Sheet(s) must first be Scanned");
			return;
		}

		// Makes sure the temporary file holds a selection before the report is submitted.
		if(!selectedFlag)
			executeSelection();

    // An empty scheduleOptions gives an empty schedule.
    EDynArray schedule = new EDynArray(scheduleOptions);
    String repTitle = "PDW Batch Update";
    ReportOptions rptOpts = new ReportOptions(this,repTitle);
    rptOpts.setSchedule(schedule);

    this.previewMode = previewMode;
    this.auditMode = auditMode;
    getParameterList();  // populates EDynArray "param_list"
    int execMode;
    execMode = 3;
    if (previewMode || auditMode)
      execMode = 3;
    PhantomExecute.startReport(this,execMode,repTitle,"EPDW.PH.BATCH.UPDATE",param_list,rptOpts,null,null);


    // Mode 3 keeps the temporary file for the report and closes the window; any other mode would
    // leave it open with a confirmation message.
    if (execMode == 3)
    {
    	skipFileDeletion = true;
      closeWindow();
    }
    else
    {
      // display a confirmation message instead of closing dialog
      String msg = "Request submitted successfully";
      EclipseOptionPane.showConfirmDialog("report_phantom_run_confirmation",this,msg,getTitle(),EclipseOptionPane.OK_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
    }
  }

  public boolean hasExternalMenus()
  {
    return true;
  }

  public Component[] getExternalMenus()
  {
    EMenu menus[] = {new EMenu("File",'F',this,this),
            		new EMenu("Options",'O',this,this)};

    menus[0].addItem("Update",'U',KeyEvent.VK_U,this,true,true);
    menus[0].addSeparator();
    menus[0].addItem("Price Sheet Scan",'R',KeyEvent.VK_R,this,true,true);
    menus[0].addItem("Show Items",'I',KeyEvent.VK_I,this,true,true);
    menus[0].addSeparator();
    menus[0].addItem("Preview",'P',KeyEvent.VK_P,this,true,true);
    // Audit is offered only when the window was opened for a single product.
    if (!selectedProduct.isEmpty())
    	menus[0].addItem("Audit",'T',KeyEvent.VK_T,this,true,true);
    menus[0].addSeparator();
    menus[0].addItem("Exit",'p',123,this);

    menus[1].addItem("Schedule",'S',KeyEvent.VK_S,this,false,false);

    return menus;
  }

  public EDynArray getParameterList()
  {
	// Stays true only while the price line is blank and every scanned price sheet is selected.
	Boolean isAllPriceLine = true;  
    String priceLine = priceLineInput.getID();

    EDynArray selOptions = new EDynArray();
    selOptions.set(1,1,selecyByInput.getID());
    selOptions.set(1,2,dateField.getID());
    selOptions.set(1,3,selectedProduct);

    EDynArray additionals = new EDynArray();
    additionals.set(1,1,previewMode ? 1 : 0);
    additionals.set(1,2,updProductChk.isSelected() ? 1 : 0);
    additionals.set(1,3,updPricingChk.isSelected() ? 1 : 0);
    additionals.set(1,4,createUpdReportChk.isSelected() ? 1 : 0);
    additionals.set(1,5,createErrorReportChk.isSelected() ? 1 : 0);
    additionals.set(1,6,auditMode ? 1 : 0);

    // needs to separate price sheet ids and other data from selected lines
    EDynArray priceSheetIds = new EDynArray();
    EDynArray loadEffDates = new EDynArray();
    // Attribute 1 of scannedData holds the price sheet ids, attribute 5 the selection flag and
    // attribute 6 the load effective date, all at the same value position.
    for (int i=1; i<=scannedData.dcount(1); i++)
    {
    	// only add price sheet and load eff date if price sheet is selected
    	String priceSheetId = scannedData.get(1,i).toString();
  
    	if(Tools.uniBoolean(scannedData.get(5,i)))
    	{
    		priceSheetIds.append(1,priceSheetId);
    		loadEffDates.append(1,scannedData.get(6,i).toString());
    	}
    	else if(priceLine.isEmpty())
    		isAllPriceLine = false;
    }

   // we need to send the specific price lines if selection is limited or all price lines info is desired
    if(priceLine.isEmpty())
    {
        // If any sheet is unselected, only the price lines of selected sheets are sent. For
        // example, with A~1 and A~3 selected and B~2 not selected, the result is just "A".
        if(isAllPriceLine)
        	priceLine = "*ALL*";
        else
        {
        	EDynArray priceLines = new EDynArray();
        	for (int i = 1; i <= scannedData.dcount(1); i++)
    	    {
    	    	// only add price line if price sheet is selected
    	    	String priceSheetId = scannedData.get(1,i).toString();
    	    	if(Tools.uniBoolean(scannedData.get(5,i)))
    	    	{
    	    		// The price line is the first "~" field of the sheet id; locate keeps each
    	    		// price line from being added twice.
    	    		String pl = priceSheetId.split("~")[0]; 
    	    		if(Tools.locate(pl, priceLines, 1, 1) < 0)
    	    			priceLines.append(1,pl);
    	    	}
    	    }
        	priceLine = priceLines.toString();
    	}
    }

    // send the temp file name only if a selection was run and the report is not scheduled
    String fileName = tempFileName;
    if(!selectedFlag || Tools.uniBoolean(scheduleOptions))
    	fileName = "";

    // Positions: 1 file name, 2 price line or lines, 3 selection options, 4 selected sheet ids, 5
    // their load dates, 6 mode and report flags.
    param_list = new EDynArray();
    param_list.set(1,fileName);
    param_list.set(2,priceLine);
    param_list.set(3,selOptions);
    param_list.set(4,priceSheetIds);
    param_list.set(5,loadEffDates);
    param_list.set(6,additionals);
	
    return param_list;
  }

  private void schedule()
  {
    EDynArray data = new EDynArray();
    data.set(1,1,"PDW Batch Update");
    ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
    EclipseWindowController.showDialog(this,rps,true);
    // The returned value feeds the ReportOptions schedule in execReport and, when set, stops the
    // temporary file name from being sent.
    scheduleOptions = rps.getReturnValue();
  }

  public void inputValueChanged(InputChangeEvent evt)
  {
	  if(evt.getSource().equals(priceLineInput))
	  {
		  if(scannedFlag)
		  {	  
			  // OK discards the scan and the selection; any other answer puts back the previous
			  // price line without raising another change event.
			  int ans = EclipseOptionPane.showConfirmDialog("reScanning", this, "If you change this field, you will have to run the scan again.");
			  if (ans == EclipseOptionPane.OK_OPTION)
			  {
				  scannedFlag = false;
				  selectedFlag = false;
				  scannedData.clearValue();
			  }
			  else
					priceLineInput.setValue(evt.getOldDisplayString(), evt.getOldDisplayString(), false);
			  	
		  }
		  else
			  selectedFlag = false;
		  	
	  }
	  else if(evt.getSource().equals(selecyByInput))
	  {
		  // Selecting by price line needs no date, so the date is cleared and hidden; the other
		  // modes show it with the host date as the default.
		  if(selecyByInput.getID().equals("Price Line"))
		  {
			  dateField.clearValue();
			  dateField.setVisible(false);
			  dateLabel.setVisible(false);
		  }
		  else
		  {
				dateField.setDate(ToolsDateTime.getHostDate());
				dateLabel.setVisible(true);
				dateField.setVisible(true);
		  }
	  }
  }

  
  public void initContent()
  {
    setTitle("PDW Product File Batch Update");
    JPanel panel = new JPanel(new BorderLayout ());
    panel.add(buildMainPanel(),BorderLayout.NORTH);
    setLayout(new BorderLayout());
    add(panel,BorderLayout.CENTER);
  }

  private InputPanel buildMainPanel ()
  {
	// Editable unless a product was given, in which case the product's price line is filled in and
	// locked below.
	priceLineInput = new InputField("Price Line",new Validation("F:PRICE.LINE", "MCU"),30,true,"Price Lines","PLINES");

	selecyByInput = new InputField("selecyByInput", new DataValidation(","+"Price Line,Import Date,Effective Date"), 15 , false);
	dateLabel= new ELabel ("importDateLabel"," Value:");

    dateField = new DateInput ("importDate",true);
    dateField.setPreferredWidth(6);

    JPanel datePanel = new JPanel(new BorderLayout());
    datePanel.add(dateLabel,BorderLayout.CENTER);
    datePanel.add(dateField ,BorderLayout.EAST);

    JPanel selecTByPanel = new JPanel(new BorderLayout());
    selecTByPanel.add(selecyByInput,BorderLayout.CENTER);
    selecTByPanel.add(datePanel,BorderLayout.EAST);

    updProductChk = new EclipseCheckBox("updProductChk","Include Product Data",true);
    updPricingChk = new EclipseCheckBox("updPricingChk","Include Pricing Data",true);

    createUpdReportChk = new EclipseCheckBox("createUpdReportChk","Create Update Report",true);
    createErrorReportChk = new EclipseCheckBox("createErrorReportChk","Create Error Report",true);
    
    priceLineInput.addInputChangeListener(this);
	selecyByInput.addInputChangeListener(this);
		
	// The date inputs start hidden to match the default Price Line mode.
	selecyByInput.setValue("Price Line");
	dateLabel.setVisible(false);
	dateField.setVisible(false);
		
	InputPanel ip = new InputPanel();
	ip.add("Price Line (Blank = All)", priceLineInput);
	ip.add("Select PDW By", selecTByPanel);
	ip.add(updProductChk);
	ip.add(updPricingChk);
	ip.add(createUpdReportChk);
	ip.add(createErrorReportChk);
	
	if(!selectedProduct.isEmpty())
	{
		// attribute 9 of the product record holds the price line
		String pLine = Tools.readRecord("PRODUCT",selectedProduct, 9).toString();
	    priceLineInput.setValue(pLine);
	    priceLineInput.setEnabled(false);
	}
	
	// The selection search and the price sheet scan use separate dialogs, and both report back to
	// this window.
	searchDialog = new SearchItemDialog(this,"Search Items","Searching for Match",100);
    searchDialog.addSearchListener(this);

	searchDialogPrice = new SearchItemDialog(this,"Search Price Sheets","Searching for Match",100);
	searchDialogPrice.addSearchListener(this);

	// Created here so that itemFound and getParameterList always have an array to work on.
	scannedData = new EDynArray();
    return ip;
  }

  // merge found price sheets into the scanned data
  public void itemFound(Object source, String id, String data)
  {
  	EDynArray arr = new EDynArray(id);

  	// Each returned price sheet line is a sub-value of position 1,1; positions 1,2 to 1,5 hold
  	// that line's other fields at the same index.
  	int lines = Tools.dcount(arr.get(1,1),(char)0xFC);
  
  	for(int i=1;i<=lines;i++)
  	{
  		boolean mapExists = arr.get(1,3,i).toBoolean();
        String x = arr.get(1,1,i).toString();

    	int pos = Tools.locate(x, scannedData, 1, 1);
  		
		// A sheet not yet in scannedData has all five attributes inserted at the position locate
		// returned.
		if(pos < 1)
		{
			scannedData.insert(1,pos,arr.get(1,1,i));
			scannedData.insert(2,pos,arr.get(1,2,i));
			scannedData.insert(3,pos,arr.get(1,3,i));
			scannedData.insert(4,pos,arr.get(1,4,i));
			scannedData.insert(5,pos,arr.get(1,5,i));
		}
	    else
	    {
	    	mapExists |= scannedData.get(3,pos).toBoolean(); // if any line has map, then price sheet has map
	    	scannedData.set(3,pos,mapExists); 

	    	EDynArray scannedDataItems = scannedData.get(4);
	    	// The items attribute is raised so that the insert reaches this sheet's own entry; the
	    	// new line's items are put in first, and the attribute is lowered back before it is
	    	// stored.
	    	scannedDataItems = scannedDataItems.raise(1);
	    	scannedDataItems.insert(pos,1,1,arr.get(1,4,i).raise(1));
	    	scannedDataItems = scannedDataItems.lower(1);
	    	scannedData.set(4, scannedDataItems);
	    }
		
  	}
  }
  
  /**
   * Search completion needs no action; results are handled as they arrive in itemFound.
   */
  public void searchEnded(Object source)
  {
  }

  /**
   * Rebuilt by each getParameterList call and then passed to the phantom.
   */
  private EDynArray param_list = new EDynArray();
  private EDynArray scannedData;
  private boolean scannedFlag;
  /**
   * True once executeSelection has run and no input change has invalidated it since.
   */
  private boolean selectedFlag;
  private String selectedKey = "";
  private boolean auditMode = false;
  private boolean previewMode = false;
  /**
   * Set once a report is submitted, so frameClosed leaves the temporary file for that report.
   */
  private boolean skipFileDeletion = false;
  private String tempFileName;
  private String selectedProduct = "";
  private SearchItemDialog searchDialog;
  private SearchItemDialog searchDialogPrice;
  /**
   * Holds the scheduler dialog's result; stays empty until Schedule is used.
   */
  private String scheduleOptions = "";

  private InputField priceLineInput;
  private InputField selecyByInput;
  private EclipseCheckBox updProductChk;
  private EclipseCheckBox updPricingChk;
  private EclipseCheckBox createUpdReportChk;
  private EclipseCheckBox createErrorReportChk;
  private ELabel dateLabel;
  private DateInput dateField;
  
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(PDWFileBatchUpdate.class.getName());
}
