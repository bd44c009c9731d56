/*
 * Collects a branch, a start and end date, a PC file path and a download type, has the
 * UET.DOWNLOAD.EOM subroutine write end-of-month UET data to a hold file, and copies that hold
 * file to the PC. initContent builds the fields and fills convTypes, and frameOpened relies on
 * both when it sets the defaults. The Download action checks a second key, then isValidEndDate,
 * and only then runs doDownload. Nothing is copied when the subroutine fails or returns no
 * document id.
 */
package com.obnedor.uet;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.HoldfileDownloadDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

/**
 * 
 * @class	UETDownloadEOM
 * 
 * @description	This class handles the downloading of EOM UET data from Eclipse
 * 				to a PC.
 * 
 */
public class UETDownloadEOM extends ContentPane implements InputChangeListener{
    
	public UETDownloadEOM() {}
	
	// Method: frameOpened
	/**
	 * Checks authorization and sets the default values when the frame opens.
	 *
	 * @param    ev
	 */
	@Override
	public void frameOpened(final EclipseFrameEvent ev){
      // Without the key the window closes, and the return skips setting defaults on fields of a
      // pane that is closing.
      if( ! Authorization.checkKey("UET.MAINT") ){
    		  EclipseOptionPane.showErrorMessage("notAuth", this,
    		  "You are not authorized to access this screen.");
    		  closeWindow(false);
    		  return;
      }
      branch.setValue("ALL", "ALL");
      path.setValue(DEFAULT_PATH,DEFAULT_PATH);
      
      // The first entry of the conversion types read in initContent becomes the default download
      // type.
      String defaultType = convTypes.get(1, 1).toString();
      type.setValue(defaultType,defaultType);
	}

	@Override
	public void inputValueChanged(final InputChangeEvent e){
      Object src = e.getSource();
      // Clearing the path puts the default back, so the field does not stay empty.
      if( src.equals(path) && path.getID().isEmpty() ){
    	  path.setValue(DEFAULT_PATH,DEFAULT_PATH);
      }
    }// EO inputValueChanged

    // ActionListener
	@Override
	public void actionPerformed(final ActionEvent e) {
        String cmd = e.getActionCommand();
        if(cmd.equals("Exit")) {
	    		closeWindow();
		} else if(cmd.equals("Download")){
				download();
		}
    }// EO actionPerformed

	/**
     * Create download file
     */
	protected void download(){

		// Downloading needs UET.DOWNLOAD as well as the UET.MAINT key checked on open, and lacking
		// it closes the window.
		if( !Authorization.checkKey("UET.DOWNLOAD") ){
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow();
			return;
		}
		
		//Before Processing, check end date for a complete Calender Month
	    if( isValidEndDate() ) doDownload();
	 }
	
	// Method: doDownload
	/**
	 * This method actually downloads the data.
	 *
	 */
	private void doDownload(){
      String doc_id = "";
      
      try {
        EclipseSubroutine sub = new EclipseSubroutine("UET.DOWNLOAD.EOM", 6);

    	// Only attribute 27 of the report control array is filled, with HOLD.
    	EDynArray drpt = new EDynArray();
    	 drpt.set(27, "HOLD");

        sub.setArg(0, drpt);

        sub.setArg(1, branch.getID());
        sub.setArg(2, startDate.getID());
        sub.setArg(3, endDate.getID());
        
        sub.call();

        // Argument 5 comes back holding the hold document id. Any exception resets it to empty,
        // and an empty id ends the method before anything is copied.
        doc_id = sub.getArg(5);

      } catch (Exception ex) {
        String msg = "Could not download the requested data.";
        String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
        LOGGER.error( msg, ex, addlInfo);
        doc_id = "";
      }

      if(doc_id.equals("")) return;

      // Copy the hold file to the PC using the selected conversion type
      int convType = Tools.locate(type.getID(),convTypes,1,1);
      HoldfileDownloadDialog hd = new HoldfileDownloadDialog(this, "&HOLD&,"+doc_id, convType);
      // These settings let startDownload write straight to the path from the form, with headings
      // included.
      hd.setSkipFilePrompt(true);
      hd.setSkipHeaderPrompt(true);
      hd.setIncludeHeadings(true);
      hd.startDownload(path.getID());

	}// EO doDownload

	// Method: isValidEndDate
	/**
	 * When the End Date is after today, we check that it is the last day of
	 * its Calender Month. For Example End_Date should be 12/31, 02/28 etc.
	 * If the user's End Date is not a complete month, allow an override
	 * confirmation.
	 *
	 */
	public boolean isValidEndDate(){
	      // End dates on or before today skip this check. For example, an end date of 11/15 in a
	      // later year gives mo=11 and eom "12/01/yr". The internal value of that date less one
	      // converts back to 11/30, which differs from 11/15, so the user is asked. When mo is 12,
	      // the next January 1st is used, giving 12/31.
	      if( endDate.getDate().after(today) ){
            // The display string is read as month/day/year, with field 1 as the month and field 3
            // as the year.
            String testDate = endDate.getDisplayString();
            int mo = Tools.uniInt(Tools.field(testDate,"/",1));
            int yr = Tools.uniInt(Tools.field(testDate,"/",3));
            
            String eom;
            if( mo < 12 ) eom = (mo+1)+"/01/"+yr;
            else eom = "01/01/"+(yr+1);

            try { eom = Tools.iconv(eom,"D"); }
            catch (SessionException ex ){ eom = ""; }
            
            int eomNum = Tools.uniInt(eom)-1;
            
            Date eomDate = ToolsDateTime.convertDateEclipseToJava(""+eomNum);
        	 if( ! endDate.getDate().equals(eomDate) ){
               	  int ans = EclipseOptionPane.showConfirmDialog("okOption", this,
            			  "This is an incomplete Calender Month. Continue?", title);
                   // Only Cancel stops the download, and any other answer continues.
                   if( ans == EclipseOptionPane.CANCEL_OPTION ) return false;
              }
    	  }
	      return true;
	}
	
	@Override
	public boolean windowCloseAllowed(){
		return true;
	}

	@Override
	public void initContent(){
        this.setLayout(new BorderLayout());

        InputPanel p = new InputPanel();


        // Fields
        branch = new BranchInputField("Branch",30,1,false,false);
        addRequiredField(branch,"Branch is required.");
        p.add("Branch",branch);

        // Start date
        startDate = new DateInput("startDate", true);
        addRequiredField(startDate,"Start Date is required.");
        p.add("Start Date",startDate);

        // End date
        endDate = new DateInput("endDate",true);
		addRequiredField(endDate,"End Date is required.");
        p.add("End Date",endDate);

		new StartEndDateVerifier(
				startDate,
				endDate,
				this);
        
        FileChooserValidation inFileValidation = new FileChooserValidation(true,
        			new EclipseSuffixFileFilter("ASC Files","ASC"));
		path = new InputField("inputFile",inFileValidation,70,true);
		addRequiredField(path,"You must select a file to download.");
		p.add("DOS Path",path);

		// A dialog with an empty document is built only to read its list of conversion types. That
		// list serves both as the type field's validation and as the lookup in doDownload.
		HoldfileDownloadDialog hd = new HoldfileDownloadDialog(this,"");
		convTypes = new EDynArray(hd.getConvTypes());

		type = new InputField("type",new DataValidation(convTypes,convTypes,convTypes),30,true);
		addRequiredField(type,"You must select a download type.");
		p.add("Download Type",type);
		
		this.add(p,"Center");
		setTitle("UET C/V Activity Download To PC");
	}// EO initContent

//ExternalMenuListener
	
	@Override
	public Component[] getExternalMenus(){

        menus = new EMenu[1];

        menus[0] = new EMenu("File", 'F');
        menus[0].addSeparator();
        menus[0].addItem("Download",'D',KeyEvent.VK_D,this);
        menus[0].addSeparator();
        menus[0].addItem("Exit",120,0,this);

        return menus;
	}

	@Override
	public boolean hasExternalMenus(){
	    return true;
	}

	private EMenu[] menus;

	// Input fields
	private InputField branch;
	private DateInput startDate;
    private DateInput endDate;
    public EDynArray convTypes = new EDynArray();
    private InputField path;
    private InputField type;
    /**
     * Set once when the pane is built, so isValidEndDate compares against that moment and not the
     * time of the download.
     */
    public Date today = new Date();

    private static final String DEFAULT_PATH = "C:/ASCII/UETEOM.ASC";
    private static final String CLASS_NAME = UETDownloadEOM.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
