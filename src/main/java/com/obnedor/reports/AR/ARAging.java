/*
 * Builds the A/R Aging report screen and turns its inputs into the parameter list for the
 * AR.PHR.AGING phantom routine. buildComponents creates a General tab and an Additional tab, then
 * loads the user's saved settings into their fields. Listeners keep the fields consistent with
 * each other: the As of Date field and the All Dates box, report mode and order terms, and Summary
 * mode against its conflicting choices. Before a run, runReportAllowed checks required fields, and
 * getParameterList packs the values into attributes 1 to 15. Save Settings writes a 14-attribute
 * settings record, which is read back when the screen is next built.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/*******************************************************************************************************
 *  A/R Aging Report
 *
 *  Report screen built on AbstractReportPane.  The screen inputs are collected into the
 *  parameter list that is sent to the AR.PHR.AGING phantom routine.
 ********************************************************************************************************/


public class ARAging extends AbstractReportPane implements InputChangeListener {


	private  EclipseTabbedPane                tabbedPane;
	private  DateInput                        asOfDate;
	private  DateInput                        ageAsOfDate;
	private  BranchInputField                 homeBranch;
	private  BranchInputField                 saleBranch;
	private  InputField                       customerNumber;
	private  InputField                       creditManager;
	private InputField                        invoiceStats;
	private InputField                        termsCodes;
	private InputField                        custCurrency;
	private InputField                        reportCurrency;
	private InputField                        sortby;
	private InputField                        printComments;
	private DateInput                         commentDate;
	private EclipseCheckBox                   allDateBox;
	private EclipseCheckBox                   includeBlankBranch;
	private EclipseCheckBox                   balanceForward;
	private EclipseCheckBox                   zeroBalance;
	private EclipseCheckBox                   orderTerms;
	private EclipseRadioButtonGroup           reportMode;
	private EclipseRadioButtonGroup           customerLevel;
	private EclipseRadioButtonGroup           sortDirection;
	private EclipseRadioButtonGroup           serviceCharge;
	/**
	 * Holds the 14 settings last loaded or saved, in the same attribute order as
	 * setUserScreenDefaults builds them. That method compares against it so that unchanged
	 * settings are not written again.
	 */
	private EDynArray                      screenDefaults;
	/**
	 * Customer ID put into the Bill-To field when the frame opens; a blank value means no customer
	 * record is read.
	 */
	private String initialCn;
	private String initialLevel;

	/**
	 * Opens the screen with no customer and the Bill-To customer level.
	 */
	public ARAging()
	{
		this("","Bill-To");
	}
	/***************************  constructor  ***************************/
	public ARAging(String initialCn, String initialLevel)
	{
		super("S");
		this.initialCn = initialCn;
		this.initialLevel = initialLevel;
	}

	/**
	 * Fills in the initial customer and customer level once the report frame is opened.
	 */
	@Override
	public void reportFrameOpened(EclipseFrameEvent e){
		// Starts as an empty record so that, with no initial customer, no ENTITY read is made. The
		// fields used here exist only after buildComponents has run.
		EDynArray name = new EDynArray();
		if(!this.initialCn.equals("")){
			name = Tools.readRecord("ENTITY", this.initialCn, 1);
		}
		// The ID is shown with the ENTITY record's text as its display string.
		this.customerNumber.setValue(this.initialCn, name.toString());
		this.customerLevel.setSelectedButton(this.initialLevel);
	}
	/***********************************************************************
	 * Method buildComponents
	 * This method is abstract in the super class.  When called, it will
	 * build the tabbed input panels of the report screen and load the
	 * saved user screen settings.
	 ***********************************************************************/
	@Override
	protected void buildComponents()
	{
		// The General tab is built before the Additional tab. Settings are loaded only after both
		// exist, because getUserScreenDefaults sets fields on both tabs.
		tabbedPane = new EclipseTabbedPane();

		tabbedPane.addTab ("General",          buildGeneralTab());
		tabbedPane.addTab ("Additional", buildAdditionalTab());

		tabbedPane.setRequestFocusEnabled(false);

		// build input panels

		setLayout ( new BorderLayout() ) ;
		add ( tabbedPane , BorderLayout.CENTER ) ;
		getUserScreenDefaults();
		// Focus starts on Age as of, since As of Date is normally disabled while All Dates is
		// checked.
		ageAsOfDate.requestFocus();
	}

	/***********************************************************************
	 * Method addAdditionalFileMenuItems
	 * This method implements the abstract method used to add any
	 * additional file menu items, here the Save Settings item.
	***********************************************************************/

	@Override
	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		// A single extra File menu item whose label is also the command that actionPerformed
		// matches, so the two strings must stay the same.
		EMenuItem item[] = new EMenuItem[1] ;
		item[0] = new EMenuItem ("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener ( this ) ;
		// Ctrl+T triggers the same save as choosing the menu item.
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
				Event.CTRL_MASK, false));

		item[0].setParentPane(this);
		return item;
	}

	/***********************************************************************
	 * Method buildGeneralTab
	 * This method builds the input components found on the General tab
	 ***********************************************************************/

	protected Component buildGeneralTab ( )
	 {
		//Creates main input components for General Tab
		createGeneralTabComponents();                     //Creates Required input objects


		// All Dates starts checked, so the date field beside it starts disabled. inputValueChanged
		// keeps the two in step afterwards.
		allDateBox = new EclipseCheckBox("AllDateCheckBox", "All Dates" )  ;
		allDateBox.setSelected(true) ;
		allDateBox.addInputChangeListener(this) ;
		asOfDate.setEnabled(false);

		// The date and checkbox share one left-aligned row with no gaps, which the panel places
		// under the single As of Date label.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0,0)) ;
		asOfDate.setPreferredWidth(10);
		panel.add (asOfDate) ;
		panel.add (allDateBox ) ;
		panel.setBorder ( new EmptyBorder (0,0,0,0) ) ;


		InputPanel tab = new InputPanel();       //Creates the General Panel and adds inputs
		tab.add("As of Date"                ,'A',panel    );
		tab.add("Age as of"                 , ageAsOfDate     );
		tab.add("Home Branches"                  , homeBranch      );
		tab.add("", includeBlankBranch);
		tab.add("Sale Branches"                  , saleBranch      );
		tab.add("Bill-To Customer"              , customerNumber  );
		tab.add("Sort by"                   , sortby          );

		// group of 3 radio buttons on one line
		JPanel options = new JPanel(new GridLayout(1,3)) ;
		// Customer level, sort direction and report mode sit side by side in a one-row,
		// three-column grid.
		options.add ( customerLevel ) ;
		options.add ( sortDirection ) ;
		options.add ( reportMode ) ;
		tab.add ( options ) ;


		JPanel p = new JPanel(new BorderLayout() ) ;
		p.add ( tab, BorderLayout.NORTH ) ;
	   return p;
	 }


	protected void createGeneralTabComponents()
    {

		// The date starts blank, which matches the All Dates default; getParameterList treats a
		// blank ID as a request for all dates.
		asOfDate   = new DateInput("AsOfDate", true   );
		asOfDate.setID("");
		asOfDate.addInputChangeListener(this);

		ageAsOfDate     = new DateInput("AgingDate", true  );
		// The aging date defaults to today, converted to the host date format that the ID holds.
		ageAsOfDate.setID(ToolsDateTime.convertDateJavaToEclipse(new Date())); //sets initial date to today's date
		ageAsOfDate.setAsInitialIDField(true);

		// Attribute 1 of this control record decides whether branch selection is restricted to
		// authorized branches. A missing record is replaced by an empty one so that toBoolean can
		// still be called.
		EDynArray tst = Tools.readControlRecord ("AR.AP.INQ.BRS");  //Call read the ctl rec subr.
		if ( tst  == null )                                           //Are we authorized to branches?
		{
			tst = new EDynArray();  //Need to have an empty record.
		}
		auth_brs_only = tst.toBoolean( 1 );;

		// Home and sale branches both start with every branch selected and the display text ALL,
		// which getParameterList passes on through Tools.getBranchDisplayParameter.
		homeBranch      = new BranchInputField("HomeBranches", 10  ,
			1, !auth_brs_only, false );
		homeBranch.setSelectedBranchesToAll();                        //Set all branches to be selected by
		homeBranch.setDisplayString("ALL");                 //default
		includeBlankBranch = new EclipseCheckBox("IncBlankBr", "Include Blank Home Branch",true);


		saleBranch      = new BranchInputField("SaleBranch", 20, true, !auth_brs_only);
		saleBranch.setSelectedBranchesToAll();                        //Set all branches to be selected by
		saleBranch.setDisplayString("ALL");                   //default

		// The Bill-To customer is checked by the S:VERF.CUS.BT routine and allows multiple
		// selection under the BTCN key.
		customerNumber  = new InputField(
				"BillToCN", new Validation("S:VERF.CUS.BT", "TENTITY;X;1;1"),
				34, true, "Multiple Bill-To Customer Selection", "BTCN",
				"TENTITY;X;1;1", null);

		String[] custOpts = { "Ship-To", "Bill-To", "Parent" };
		customerLevel = new EclipseRadioButtonGroup("customerLevel", custOpts, 2, 1, 0, "Customer Level");

		String[] mode = { "Detail", "Summary", "Unapplied" };
		reportMode = new EclipseRadioButtonGroup("reportMode", mode, 3, 1, 2, "Mode")
		{
			@Override
			public void inputValueChanged(InputChangeEvent evt)
			{
				// Only Detail mode allows order-level terms. Any other mode disables the box and
				// also clears it, so a hidden selection cannot reach extra_data value 7.
				String mode = getValue() ;
				if (mode.equals("Detail"))
					orderTerms.setEnabled(true);
				else
				{
					orderTerms.setEnabled(false) ;
					orderTerms.setSelected(false) ;
				}
				super.inputValueChanged(evt);
                        }
		};

		// Sort by can be Customer or any of the overall aging buckets.  note that
		// the labels for these bucket names will be studio defined so must be
		// retrieved from the AR.AGING.BUCKET.NAMES subroutine.

		EDynArray sort_list = getSortByList() ;
        // The sort choices are limited to the list built by getSortByList, and Customer is
        // selected first.
        sortby = new InputField("SortBy", new com.obnedor.inputs.DataValidation(sort_list), 12, false);
		sortby.setValue("Customer","Customer") ;
		sortby.addInputChangeListener(this) ;

		String[] directions = { "Ascending", "Descending" };
		sortDirection = new EclipseRadioButtonGroup("sortdirection", directions, 2, 1, 0, "Sort");
	 }

	/**
	 * Builds the allowed sort values in attribute 1: Customer, then each aging bucket name, then
	 * Deposit, Home Branch, Sales Branch and Balance. For example, four bucket names give nine
	 * choices.
	 */
	private EDynArray getSortByList()
	{
		EDynArray list = new EDynArray() ;
		EDynArray buckets = null ;
		list.set(1,1,"Customer") ;              // start list

		try {
			EclipseSubroutine subr = new EclipseSubroutine( "AR.AGING.BUCKET.NAMES",2) ;
			subr.setArg(1,1) ;
			subr.call() ;
			// The bucket names come back in argument 0 of the two-argument call.
			buckets = new EDynArray(subr.getArg(0)) ;
		}
		catch (SessionException e) {
			// A failed call is only logged, so the list still offers Customer and the four fixed
			// entries.
			LOGGER.error("Failed to complete call to subroutine AR.AGING.BUCKET.NAMES.", e) ;
		}

		if (buckets != null) {
			// Each bucket name is appended after Customer, in the order that dcount counts them.
			int ct = buckets.dcount() ;
			for (int i=1; i<=ct; i++)
				list.set ( 1, -1, buckets.toString(i) ) ;
		}
		list.set(1,-1,"Deposit") ;
		list.set(1,-1,"Home Branch") ;
		list.set(1,-1,"Sales Branch") ;
		list.set(1,-1,"Balance") ;

		return list ;
	}

  protected Component buildAdditionalTab ( )
  {	 createAdditionalTabComponents() ;

	 InputPanel tab = new InputPanel();
	 tab.add("Credit Manager"                       , 'C', creditManager);
	 tab.add("Invoice Status Code"                    ,     invoiceStats);
	 tab.add( "Customer Terms Code"                   ,     termsCodes);
	 tab.add( "Customer Currency"                   ,     custCurrency);
	 tab.add( "Report Currency"                   ,     reportCurrency);
	 tab.add("Activity Comments with Source"        ,     printComments);
	 tab.add("Activity Comments Entered After"      ,     commentDate);

	 // The three option checkboxes stack in one titled column.
	 JPanel checkPanel = new JPanel(new GridLayout(3,1));
	 checkPanel.add(balanceForward);
	 checkPanel.add(zeroBalance);
	 checkPanel.add(orderTerms);
	 checkPanel.setBorder(BorderFactory.createTitledBorder("Options"));

         JPanel bottomPanel = new JPanel(new GridBagLayout());
         GridBagConstraints gb = new GridBagConstraints();

         gb.anchor = GridBagConstraints.WEST;
         gb.fill = GridBagConstraints.NONE;
         gb.gridx = 0;
         gb.gridy = 0;
         gb.gridheight = 1;
         gb.gridwidth = 1;
         gb.ipadx = 20;

         // Service charges go in the first grid cell at its natural size, padded 20 pixels wide.
         bottomPanel.add(serviceCharge, gb);

         // The options box takes the next cell, spans two columns and fills its area.
         gb.fill = GridBagConstraints.BOTH;
         gb.gridx++;
         gb.gridwidth=2;

         bottomPanel.add(checkPanel, gb);

         tab.add(bottomPanel);

	 JPanel p = new JPanel(new BorderLayout ( ) ) ;
	 p.add ( tab , BorderLayout.NORTH ) ;
	 return p ;
  }


  protected void createAdditionalTabComponents()
  {
    creditManager = new InputField( "CreditManager"                       ,
                                     new Validation("S:VERF.USER.ID", "MCU"),
                                      12, true, "Multiple Credit Managers Selection", "CR.MANAGERS");

    invoiceStats = new InputField( "InvStats"                      ,
                                       new Validation("C:VALID.USER.INV.STATUSES", ""),
                                       12, true, "Multiple Status Codes Selection", "STAT.CODES");
    invoiceStats.addInputChangeListener(this);

    termsCodes =  new InputField("TermCodes",
                                  new Validation("S:VERF.INP.STERMS", "MCU"),
                                   14, true, "Multiple Customer Terms Code Selection",
                                   "TERMS");

    // The two currency fields differ only in their last constructor argument.
    custCurrency = new CurrencyInputField("CustomerCurrency", true, true);
    reportCurrency = new CurrencyInputField("ReportCurrency", true, false);

    String[] incExcOnly = {"Include", "Exclude", "Only"};

    serviceCharge = new EclipseRadioButtonGroup("serviceCharge", incExcOnly, 3, 1, 0, "Service Charges");

    balanceForward = new EclipseCheckBox("balanceForward", "Respect Balance Forward Flags", false);
    zeroBalance = new EclipseCheckBox("zeroBalance", "Include Zero Balance Customers", false);
    orderTerms = new EclipseCheckBox("orderTerms", "Use Terms From Order Level", false);
    // Order terms start disabled and are enabled only when the mode is Detail.
    orderTerms.setEnabled(false);

    printComments = new InputField("Activity Comments with Source",
                                 new Validation("C:VALID.CUST.SOURCES",""),
                                 10, true);

    commentDate = new DateInput("Activity Comments Entered After", true);
  }



  /******************************************************************************
   * Method runReportAllowed
   * This method is used to perform special validations to see if a report can run.
   * If this method returns true, then the report will be run.
   * It is up to this routine to display any messages for why the
   * report can not be run before returning.
   ******************************************************************************/
  @Override
  protected boolean runReportAllowed()
  {
     //The sort by and sale branch fields always need a value.
     //As of date may only be blank when All Dates is checked.  Check all of these here.
     String input_errors = "" ;
     // Placeholder that receives the field to focus. Each failing check overwrites it, so the last
     // failure wins.
     InputField return_inp = new InputField("returnInput") ;

     // Checks run in a fixed order. If Sort By and As of Date are both blank, the message lists
     // both and focus goes to As of Date.
     if (sortby.getDisplayString().equals("")) {
        input_errors += "Sort By\n" ;
        return_inp = sortby ;
     }
     if (saleBranch.getDisplayString().equals("")) {
        input_errors += "Sale Branches\n" ;
        return_inp = saleBranch ;
     }
     // A blank date is only an error while All Dates is unchecked.
     if (asOfDate.getDisplayString().equals("") && !allDateBox.isSelected()) {
        input_errors+= "As of Date\n" ;
        return_inp = asOfDate ;
     }

     // All missing fields are reported together in one dialog, and the run is refused.
     if ( !input_errors.equals("") ) {
	 // show the missing fields error
		showErrorMsg(input_errors) ;
		return_inp.requestFocus() ;
		return false ;
     }

	// if run mode is summary but they have picked invoice status cds
	// then send message that they must run in detail mode
	 if (reportMode.getValue().equals("Summary") && !invoiceStats.getID().equals("") ) {
		EclipseOptionPane.showMessageDialog("", this,
					"You must run report in detail if selecting invoice status codes", getTitle(), JOptionPane.ERROR_MESSAGE);
		// The mode is switched to Detail for the user, but the run is still refused, so they must
		// start it again.
		reportMode.setSelectedButton("Detail") ;
		reportMode.requestFocus() ;
		return false ;
	 }

     return true;
  }


  /******************************************************************************
   * Method getReportTitle
   * Returns the title of the report i.e. "A/R Aging".
   ******************************************************************************/
  @Override
  protected String getReportTitle()
  { return("A/R Aging"); }


  /******************************************************************************
   * Method getParameterList
   * This method obtains all of the input field values from the screen and creates
   * an EDynArray in which each attribute position represents a specific input field
   * value from the screen.
   ******************************************************************************/
  @Override
  protected EDynArray getParameterList()
  { String allOK = "1";

	  EDynArray params = new EDynArray();
          // A blank As of Date sends today's date with flag 8 set to 1, meaning all dates. A
          // chosen date sends flag 0.
          if (asOfDate.getID().toString().equals(""))
             {params.set(1, ToolsDateTime.convertDateJavaToEclipse(new Date()));
              params.set(8, "1");
             }
          else {
                params.set(1,asOfDate.getID());
                params.set(8,"0");
               }


        // For restricted users the all-branches flag passed to the branch helpers is blank instead
        // of 1.
        if (auth_brs_only) {                    //Users limited to authorized branches
	   allOK = "";                          // don't get the all-branches flag.
        }
        // Each display call takes a group number, 1 for home and 2 for sale branches, and the list
        // call that follows reads back the same group.
        String br_disp1 = Tools.getBranchDisplayParameter(homeBranch.getDisplayString(),  "1", "1", allOK);
        String br_list1 = Tools.getBranchListParameter("1");
        String br_disp2 = Tools.getBranchDisplayParameter(saleBranch.getDisplayString(), "2", "1", allOK);
        String br_list2 = Tools.getBranchListParameter("2");

        // Attributes 2 to 14 follow a fixed order that the phantom reads by position. Reordering
        // any of them changes its meaning.
        params.set(2, ageAsOfDate.getID());
        params.set(3, br_list1);
        params.set(4, br_disp1);
        params.set(5, br_list2);
        params.set(6, br_disp2);
        params.set(7, serviceCharge.getValue());
        params.set(9, invoiceStats.getID());
        params.set(10, custCurrency.getID());
        params.set(11, reportCurrency.getID());
        params.set(12, "1");
        params.set(13, customerNumber.getID());
        params.set(14, getSelectionCriteria());

        EDynArray extra_data = new EDynArray();

        // The terms codes and credit managers are lowered one level so that each list fits inside
        // one value of extra_data.
        EDynArray terms_list = new EDynArray(termsCodes.getID()).lower( 1 );
        EDynArray cred_list = new EDynArray(creditManager.getID()).lower( 1 );

        // The remaining options go into values 1 to 12 of attribute 1 of a nested record, which
        // becomes attribute 15.
        extra_data.set(1, 1, customerLevel.getValue());
        extra_data.set(1, 2, balanceForward.isSelected());
        extra_data.set(1, 3, sortby.getID());
        extra_data.set(1, 4, sortDirection.getValue());
        extra_data.set(1, 5, terms_list.toString());
        extra_data.set(1, 6, cred_list.toString());
        extra_data.set(1, 7, orderTerms.isSelected());
        extra_data.set(1, 8, printComments.getID());
        extra_data.set(1, 9, commentDate.getID());
        extra_data.set(1,10, zeroBalance.isSelected());
        extra_data.set(1,11, includeBlankBranch.isSelected());
        // Only the first letter of the mode is sent: D, S or U.
        extra_data.set(1,12, reportMode.getValue().substring(0,1));

		params.set(15, extra_data);

     return(params);
  }

	@Override
	protected String getPhantomRoutine() {
			return "AR.PHR.AGING" ; }


  public void showErrorMsg(String what_error) {
	EclipseOptionPane.showMessageDialog("", this,
           "Missing Required Field(s): \n" + what_error,
            getTitle(), JOptionPane.ERROR_MESSAGE );
  }


  /******************************************************************************
   * Method getColumnDataRoutine
   * this will get the headers
   ******************************************************************************/
  public String getColumnDataRoutine()
  { return("AR.COL.AGING"); }

  /**
  * Method getColumnSelectionPrefixCode
  * Returns the prefix code used for column selection.
  *******************************************************************************/
  @Override
  public String getColumnSelectionPrefixCode()
  { return("AR.AGING"); }



	/**
	 * Column selection options follow the report mode, so Detail, Summary and Unapplied each get
	 * their own column set.
	 */
	public String getColumnSelectionOption()
	{
	return reportMode.getValue() ;
	}

  /******************************************************************************
   * Method actionPerformed
   * Saves the user screen settings when the Save Settings menu item is selected.
   ******************************************************************************/

  @Override
  public void actionPerformed (ActionEvent event)
  {
     // Only the Save Settings command is handled; any other action is ignored here.
     if (event.getActionCommand ().equals("Save Settings"))
        setUserScreenDefaults();
  }

    /***********************************************************************
   * Method inputValueChanged
   * Called for special input objects that require a change to another input
   * object or a message anytime they are changed.
   ***********************************************************************/
  @Override
  public void inputValueChanged(InputChangeEvent e)
  {  String srt_by, mode;
     Object src = e.getSource();

     // The mode is read once up front and used by every branch below.
     mode = reportMode.getValue() ;

     // In Summary mode, sorting by a branch only warns that the branch column must be on the
     // report; the choice is kept.
     if ( src == sortby )
     {	if (mode.equals("Summary") )
	{  srt_by = sortby.getDisplayString();
           if (srt_by.equals("Home Branch") )
	      EclipseOptionPane.showMessageDialog("", this,
        		       "When running the report in Summary mode and sorting by Home Branch,\n Home Br must be included on the report.",
	                       getTitle(), JOptionPane.ERROR_MESSAGE);
           else if (srt_by.equals("Sales Branch") )
	      EclipseOptionPane.showMessageDialog("", this,
			       "When running the report in Summary mode and sorting by Sale Branch,\n Sale Br must be included on the report.",
	                       getTitle(), JOptionPane.ERROR_MESSAGE);
         }
      }

     else if  ( src == invoiceStats )
     {	if (mode.equals("Summary") && !invoiceStats.getID() .equals("") )
	{
	    // Invoice statuses conflict with Summary mode, so both the ID and the display text are
	    // cleared after the warning.
	    EclipseOptionPane.showMessageDialog("", this,
	                "You must run report in detail if selecting invoice status codes", getTitle(), JOptionPane.ERROR_MESSAGE);
	    invoiceStats.setID("") ;
	    invoiceStats.setDisplayString("") ;
	}
     }
     else if ( src == asOfDate)
	{
		// Typing a date unchecks All Dates. Clearing it checks the box again and disables the
		// field.
		if (!asOfDate.getDisplayString().equals(""))
		{
			allDateBox.setSelected(false);
		} else {
			allDateBox.setSelected(true);
			asOfDate.setEnabled(false);
			}
	}
     else if ( src == allDateBox )
	{
	// Checking All Dates clears any typed date, so getParameterList sees a blank ID and sends all
	// dates.
	if ( allDateBox.isSelected() ) {
		asOfDate.setValue("");
		asOfDate.setEnabled(false);

	} else asOfDate.setEnabled(true);
     }

  }

	protected void getUserScreenDefaults()
	{
	// Saved settings are stored as one string. raise(1) restores the 14 attributes that
	// setUserScreenDefaults lowered.
	String defaults = getScreenSetting(USER_SCREEN_SETTINGS) ;

	if (!defaults.equals("")) {
		screenDefaults = new EDynArray(defaults).raise(1) ;
	}
	else {
		// Defaults for a user with no saved settings: All Dates checked, age as of today, all home
		// and sale branches with blank home branches included, Bill-To level, Summary mode,
		// Customer ascending, service charges included, and all three options off.
		screenDefaults = new EDynArray() ;
		screenDefaults.set(1,"1") ;
		screenDefaults.set(2,"") ;
		screenDefaults.set(3,ToolsDateTime.convertDateJavaToEclipse(new Date())) ;
		screenDefaults.set(4,"ALL") ;
		screenDefaults.set(5,"1") ;
		screenDefaults.set(6,"ALL") ;
		screenDefaults.set(7,"Bill-To") ;
		screenDefaults.set(8,"Summary") ;
		screenDefaults.set(9,"Customer") ;
		screenDefaults.set(10,"Ascending") ;
		screenDefaults.set(11,"Include") ;
		screenDefaults.set(12,"0") ;
		screenDefaults.set(13,"0") ;
		screenDefaults.set(14,"0") ;
	}

        // Dates are applied only when they convert. A blank attribute 2 leaves As of Date as it
        // was.
        Date defaultAsOf = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(2).toString());
        if (defaultAsOf != null) {
              asOfDate.setDate(defaultAsOf);
        }
        Date defaultAgeAsOf = ToolsDateTime.convertDateEclipseToJava(screenDefaults.get(3).toString());
         if (defaultAgeAsOf != null) {
             ageAsOfDate.setDate(defaultAgeAsOf);
         }
         // The All Dates box is set from attribute 1, and the date field is then cleared and
         // disabled, or enabled, to match it.
         allDateBox.setSelected( screenDefaults.get(1).toString().equals("1") ) ;

	if (allDateBox.isSelected() ) {
	    asOfDate.setDisplayString("");

            asOfDate.setEnabled(false);
	 }
	 else
         asOfDate.setEnabled(true) ;

         includeBlankBranch.setSelected( screenDefaults.get(5).toString().equals("1") ) ;
         balanceForward.setSelected( screenDefaults.get(12).toString().equals("1") ) ;
         zeroBalance.setSelected( screenDefaults.get(13).toString().equals("1") ) ;
         orderTerms.setSelected( screenDefaults.get(14).toString().equals("1") ) ;
	// Branches are restored from the stored value, which is ALL unless a user saved a narrower
	// selection.
	homeBranch.setValue(screenDefaults.toString(4)) ;
        saleBranch.setValue(screenDefaults.toString(6)) ;

	sortby.setValue(screenDefaults.toString(9)) ;
	customerLevel.setSelectedButton( screenDefaults.toString(7) ) ;
	reportMode.setSelectedButton( screenDefaults.toString(8) ) ;
	// Order terms are only ever enabled here, never disabled, because they start disabled from
	// createAdditionalTabComponents.
	String mode = reportMode.getValue() ;
	if (mode.equals("Detail"))
		orderTerms.setEnabled(true) ;
	sortDirection.setSelectedButton( screenDefaults.toString(10) ) ;
        serviceCharge.setSelectedButton( screenDefaults.toString(11) );
}

	protected void setUserScreenDefaults()
	{
	EDynArray userDefaults = new EDynArray() ;

	// The attributes must keep the same positions that getUserScreenDefaults reads.
	userDefaults.set(1, allDateBox.isSelected() ) ;
	if (asOfDate.getDate() != null)
           userDefaults.set(2,ToolsDateTime.convertDateJavaToEclipse(asOfDate.getDate())) ;

        if (ageAsOfDate.getDate()  != null)
	    userDefaults.set(3,ToolsDateTime.convertDateJavaToEclipse(ageAsOfDate.getDate())) ;

        userDefaults.set(4,homeBranch.getValue().toString()) ;
	userDefaults.set(5, includeBlankBranch.isSelected() ) ;
	userDefaults.set(6,saleBranch.getValue().toString()) ;
	userDefaults.set(7,customerLevel.getValue().toString()) ;
	userDefaults.set(8,reportMode.getValue().toString()) ;
	userDefaults.set(9,sortby.getValue().toString()) ;
	userDefaults.set(10,sortDirection.getValue().toString()) ;
        userDefaults.set(11, serviceCharge.getValue().toString());
        userDefaults.set(12, balanceForward.isSelected());
        userDefaults.set(13, zeroBalance.isSelected());
        userDefaults.set(14, orderTerms.isSelected());

	// Nothing is written when the settings match what was last loaded or saved.
	if (!userDefaults.equals(screenDefaults) ) {
		// The record is lowered one level to fit in the single settings string. It is saved and
		// then kept as the new comparison baseline.
		setScreenSetting(USER_SCREEN_SETTINGS,userDefaults.lowerString(1).toString() );
		saveScreenSettings() ;
		screenDefaults = userDefaults;
	}
}

// class logger
	private static final Logger LOGGER = Logger.getLogger(ARAging.class) ;

	/**
	 * Key under which this screen's user settings are stored and looked up.
	 */
	private static final String USER_SCREEN_SETTINGS = "A/R Aging Report Settings" ;
// whether the user is restricted to authorized branches only


	private boolean auth_brs_only = true ;

}
