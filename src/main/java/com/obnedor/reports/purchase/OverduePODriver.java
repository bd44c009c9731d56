/*
 * Builds the option screen for the overdue purchase order report and packs its settings into a
 * fifteen-position EDynArray for the PO.PHR.OVERDUE routine. inputValueChanged reacts to three
 * inputs: the customer-waiting box turns the days field on or off and makes it required, and the
 * directs and debits fields adjust each other. An extra File menu item opens a fax memo dialog.
 * That dialog loads saved fax settings through GET.SCREEN.INFO and saves them through
 * SET.SCREEN.INFO, both under the same two keys. runReport handles option 4 itself: it requires a
 * Page sort break, reloads the fax settings and passes them with the parameters to PhantomExecute,
 * and it hands every other option to the superclass.
 */
package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class OverduePODriver
extends AbstractReportPane
implements InputChangeListener
{

   public OverduePODriver() {
      super("P");
   }

   //
   // Purpose: Build the components for the report frame.
   //
   protected void buildComponents() {

      // Create borders.
      Border etched = BorderFactory.createEtchedBorder();

      //**************************************************
      // Create component holders for the options.
      Box option_panel = Box.createVerticalBox();
      Box days_panel = Box.createHorizontalBox();
      JPanel wait_panel = new JPanel();
      JPanel group_panel = new JPanel();

      //**************************************************
      // Create component holders for the main frame.
      JPanel center_panel = new JPanel();

      //**************************************************
      // Set up the main frame.
      setTitle(WINDOW_TITLE);
      // The input panel goes north and the group row goes in the centre. The group row is a
      // two-column grid holding the options box and the customer-waiting box.
      setLayout( new BorderLayout() );
      center_panel.setLayout( new BorderLayout() );
      group_panel.setLayout( new GridLayout( 1, 2 ) );
      wait_panel.setLayout( new GridLayout( 2, 1 ) );

      // Establish input fields.
      InputPanel north_panel = new InputPanel();

      //**************************************************
      // BranchTerritory ID.
      branch_input = new BranchInputField("BranchTerritory", 10, true);
      // The label text comes from the branch field itself and is reused for the required-field
      // message.
      JLabel branch_label = new JLabel(branch_input.getBranchLabel());
      branch_input.setAsInitialIDField(true);
      north_panel.add(branch_label, branch_input);
      // The branch field is always required, so runReportAllowed blocks a run while it is empty.
      // The message is the label text followed by REQUIRED_FIELD.
      addRequiredField(branch_input, branch_label.getText() + REQUIRED_FIELD);

      String branch_select_values = ",Pricing,Shipping";
      JLabel branch_select_label = new JLabel(BRANCH_SELECT_LABEL);
      branch_select_input = new InputField("BranchSelect", new DataValidation(branch_select_values),
                                            10, false);
      north_panel.add(branch_select_label, branch_select_input);

      // Default to the day before the host date.
      int display_date = Integer.parseInt(ToolsDateTime.getHostDate());
      JLabel date_label = new JLabel(DATE_LABEL);
      // The pre-decrement changes display_date before it is passed, so the field gets the host
      // date value minus one. A post-decrement would pass the host date unchanged. parseInt throws
      // NumberFormatException if the host date string is not a whole number.
      expected_date = new DateInput("ExpectedDate", String.valueOf(--display_date), true);
      expected_date.setNullsAllowed(false);
      north_panel.add( date_label, expected_date );

      JLabel vendor_label = new JLabel(VENDOR_LABEL);
      vendor_input = new InputField("Vendor", new Validation("S:VERF.VEN.ID",
                                      "TENTITY;X;9;9"), 25, true);
                                      
      north_panel.add(vendor_label, vendor_input);

      String vendor_select_values = ",Ship From,Pay To";
      JLabel vendor_select_label = new JLabel(VENDOR_SELECT_LABEL );
      vendor_select_input = new InputField( "VendorSelect", new DataValidation( vendor_select_values ), 9, false );
      north_panel.add( vendor_select_label, vendor_select_input );

      JLabel writer_label = new JLabel(WRITER_LABEL);
      writer_input = new InputField("Writer",
                    new Validation("INITIALS", ""), 8, true);

      north_panel.add(writer_label, writer_input);

      String sort_by_values = ",Vendor,Writer";
      JLabel sort_by_label = new JLabel(SORT_BY_LABEL);
      sort_by_input = new InputField("SortBy", new DataValidation(sort_by_values), 10, false);

      north_panel.add(sort_by_label, sort_by_input);

      String sort_break_values = ",None,2 Lines,Page";
      JLabel sort_break_label = new JLabel(SORT_BREAK_LABEL);
      sort_break_input = new InputField("SortBreak", new DataValidation(sort_break_values), 10, false);

      north_panel.add(sort_break_label, sort_break_input);

      String directs_values = ",Include,Exclude,Only";
      JLabel directs_label = new JLabel(DIRECTS_LABEL);
      directs_input = new InputField( "directs_input", new DataValidation(directs_values), 7, false );
      // Both directs_input and debits_input report to inputValueChanged, which keeps the two
      // choices consistent with each other.
      directs_input.addInputChangeListener(this);
      north_panel.add(directs_label, directs_input);

      String debits_values = ",Include,Exclude,Only";
      JLabel debits_label = new JLabel(DEBITS_LABEL);
      debits_input = new InputField( "debits_input", new DataValidation(debits_values), 7, false );
      debits_input.addInputChangeListener(this);
      north_panel.add(debits_label, debits_input);

      //**************************************************
      // CUSTOMER COMMITMENTS CHECK BOX.
      cust_commit_check_box = new EclipseCheckBox("CustomerCommitments",
                                                   "Show Customer Commitments", true);

      //**************************************************
      // Single Orders/Stand Alone Comments CHECK BOX.
      stand_alone_check_box = new EclipseCheckBox("StandAlone",
                "Show Stand Alone Comments", false);
      
      Border option_border = BorderFactory.createTitledBorder(etched, "Options");
      option_panel.setBorder( option_border );
      option_panel.add( cust_commit_check_box );
      option_panel.add(stand_alone_check_box);
      group_panel.add(option_panel);

      //**************************************************
      // Build the customer waiting group box.
      JLabel LABEL_1 = new JLabel("Expecting Within ");
      JLabel LABEL_2 = new JLabel(" Days");
      Border wait_border = BorderFactory.createTitledBorder(etched, WAIT_GROUP_TITLE);
      wait_panel.setBorder(wait_border);
         
      //**************************************************
      // CUSTOMER WAITING CHECK BOX.
      cust_wait_check_box = new EclipseCheckBox("CustomerWaiting",
                WAIT_GROUP_LABEL, false);
      // Toggling this box enables or disables days_input and adds it to or removes it from the
      // required fields.
      cust_wait_check_box.addInputChangeListener(this);
                
      
      //**************************************************
      // Create the days field.
      days_input = new NumberInput("ExpectingDays");
      // The days field starts disabled because the waiting box starts unchecked. It is enabled
      // only while that box is selected, and its value is capped at 999.
      days_input.setEnabled(false);
      days_input.setMaximumRange(999.0);
      days_panel.add( LABEL_1 );
      days_panel.add( days_input );
      days_panel.add( LABEL_2 );

      // Add the customer waiting options
      wait_panel.add(cust_wait_check_box);
      wait_panel.add(days_panel);
      group_panel.add(wait_panel);

      //**************************************************
      // Combine everything.
      center_panel.add(group_panel, BorderLayout.NORTH);

      //**************************************************
      // Add the panels to the frame.
      add(north_panel, BorderLayout.NORTH);
      add(center_panel, BorderLayout.CENTER);

   }


   //
   // Purpose: Build the menu items specific to this report.
   //
   protected EMenuItem[] addAdditionalFileMenuItems()
   {
      // The items are built on the first call only and then reused.
      if (addl_menu_item == null)
      {
         buildMenuItems();
      }

      // A clone of the array is returned, so a caller that replaces entries does not change the
      // stored array. The EMenuItem objects themselves are shared.
      return addl_menu_item.clone();

   }

   //
   // Purpose: Build an array of additional menu items.
   //
   private void buildMenuItems()
   {

      //////////////////////////////////////////////////////////
      // Build the screen level fax menu item.
      addl_menu_item = new EMenuItem[1];
      // The item has S as its mnemonic, and the accelerator below makes Ctrl+S fire on key press,
      // since the release flag is false.
      addl_menu_item[0] = new EMenuItem("Fax Setup", KeyEvent.VK_S);
      addl_menu_item[0].addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent ev)
         {
            setupFaxData();
         }
      });
      addl_menu_item[0].setAccelerator(
         KeyStroke.getKeyStroke(KeyEvent.VK_S,
         ActionEvent.CTRL_MASK, false));

   }

   //
   // Purpose: Displays the fax setup memo.
   //
   protected void setupFaxData()
   {

      //////////////////////////////////////////////////////////
      // Set up the temporary dynamic array.
      EDynArray drpt = new EDynArray();
      // getFaxData refreshes fax_data first. The result then sits at position 29 of a new array
      // that the memo dialog reads.
      getFaxData();
      drpt.set(29, fax_data);

      //////////////////////////////////////////////////////////
      // Present the new fax memo to the user and get the
      // options.
      FaxMemoSetup fax_memo = new FaxMemoSetup(drpt, false, true, false);
      fax_memo.setAllowSavingOnly(true);

      // Options are read from the memo whatever the answer, but they are saved only when the
      // dialog returns "OK".
      String s = EclipseWindowController.showDialog(this, fax_memo, true);
      EDynArray f_data = fax_memo.getFaxOptions();

      if (s.equals("OK")) {

        //////////////////////////////////////////////////////////
        // Call the subr.
        EclipseSubroutine subr = new EclipseSubroutine("SET.SCREEN.INFO", 3);
        // These are the same two keys getFaxData uses, so settings saved here are loaded there
        // next time.
        subr.setArg(0, "PO.DVR.OVR");
        subr.setArg(1, "FAX");

        subr.setArg(2, f_data );

        try {
        	// A failed save is printed to the error stream only, and the user gets no message.
        	subr.call();
      	} catch (Exception ex) {
        	ex.printStackTrace();
      	}
      }
   }

   //
   // Purpose: Gets saved fax data from the DB.
   //
   protected void getFaxData()
   {

      ////////////////////////////////////////////////////////////
      // Set up the call.
      EclipseSubroutine sub = new EclipseSubroutine("GET.SCREEN.INFO", 3);
      // Argument 2 is left unset here, and after the call its value is read back as the saved fax
      // settings.
      sub.setArg(0, "PO.DVR.OVR");
      sub.setArg(1, "FAX");

      try
      {
         sub.call();
         // If the call throws, fax_data keeps its previous value: the empty array from the field's
         // initializer, or whatever an earlier call loaded.
         fax_data = new EDynArray(sub.getArg(2));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      ///////////////////////////////////////////////////////////
      // Check the data that was returned.
      if (fax_data == null || fax_data.toString().length() == 0)
      {
         // When nothing usable was loaded, a default set is built. It holds a placeholder number
         // at (1,1), "W/Document" at (1,8), the user's first authorized branch at (1,9) and the
         // session user ID at (1,10).
         fax_data = new EDynArray();
         fax_data.set(1,1,"999-999-9999");
         fax_data.set(1,8,"W/Document");
         fax_data.set(1,9,UserInformation.getField(Initials.AUTH_BRANCHES).get(1,1).toString());
         fax_data.set(1,10,EclipseSession.getUserID());
      }

   }

   //
   // Purpose: Implementation of inputChangeListener
   //
   public void inputValueChanged( InputChangeEvent evt )
   {
      Object src = evt.getSource();

      if (src == cust_wait_check_box) {
         if (cust_wait_check_box.isSelected()) {
            // While waiting is checked, the days value must be filled in. The message is
            // "Expecting Within " + " Days" + " field is required", which gives "Expecting Within
            // Days field is required".
            days_input.setEnabled(true);
            addRequiredField(days_input, DAYS_LABEL_1 +
                             DAYS_LABEL_2 + REQUIRED_FIELD);
         } else {
            days_input.setEnabled(false);
            // Unchecking resets the days value to "0" and drops the requirement, so an empty days
            // field cannot block a run.
            days_input.setValue("0");
            removeRequiredField(days_input);
         }
      } else {
         if (src == directs_input) {
            String directs_value = directs_input.getID(),
                  debits_value = debits_input.getID();
            // Choosing Only for directs forces debits to Exclude. Choosing Include for directs
            // while debits is Only moves debits to Include. For example, directs=Only with
            // debits=Include leaves debits=Exclude.
            if (directs_value.equalsIgnoreCase("Only"))
               debits_input.setValue("Exclude");
            else if (directs_value.equalsIgnoreCase("Include") && debits_value.equalsIgnoreCase("Only"))
               debits_input.setValue("Include");
         } else if (src == debits_input) {
            String directs_value = directs_input.getID(),
                  debits_value = debits_input.getID();
            // This is the mirror rule for debits: Only forces directs to Exclude, and Include
            // lifts a directs value of Only to Include.
            if (debits_value.equalsIgnoreCase("Only"))
               directs_input.setValue("Exclude");
            else if (debits_value.equalsIgnoreCase("Include") && directs_value.equalsIgnoreCase("Only"))
               directs_input.setValue("Include");
         }
      }
   }

   //
   // Purpose: Get the current report routine.
   //
   protected String getPhantomRoutine() {
      return "PO.PHR.OVERDUE";
   }

   //
   // Purpose: Gets a formatted parameter list for the subr.
   //
   protected EDynArray getParameterList() {

      String br_disp = Tools.getBranchDisplayParameter(
                              branch_input.getDisplayString(), "1");
      String br_list = Tools.getBranchListParameter();

      // The two first letters form a sub-array that is stored whole at position 13.
      EDynArray incl_opts = new EDynArray();
      // Only the first letter of each choice is sent, for example "Include" becomes "I" and "Only"
      // becomes "O". An empty choice is sent as an empty value.
      incl_opts.set(1, 1, directs_input.getID().isEmpty() ? "" : directs_input.getID().substring(0, 1));
      incl_opts.set(1, 2, debits_input.getID().isEmpty() ? "" : debits_input.getID().substring(0, 1));

      EDynArray param_list = new EDynArray();
      param_list.set(1, expected_date.getID());
      param_list.set(2, br_disp);
      param_list.set(3, br_list);
      // The three check-box states are stored as booleans. When waiting is unchecked, position 5
      // holds "0", because inputValueChanged and display reset the days field to that value.
      param_list.set(4, cust_wait_check_box.isSelected());
      param_list.set(5, days_input.getID());
      param_list.set(6, cust_commit_check_box.isSelected());
      param_list.set(7, stand_alone_check_box.isSelected());
      param_list.set(8, branch_select_input.getID());
      param_list.set(9, sort_by_input.getID());
      param_list.set(10, sort_break_input.getID());
      param_list.set(11, writer_input.getID());
      param_list.set(12, vendor_input.getID());
      param_list.set(13, incl_opts);
      param_list.set(14, getSelectionCriteria());
      param_list.set(15, vendor_select_input.getID());

      return param_list;

   }

   //
   // Purpose: Get the report title.
   //
   protected String getReportTitle() {
      return REPORT_TITLE;
   }

   //
   // Purpose: Initializes the report.
   //
   public void reportFrameOpened(EclipseFrameEvent event)
   {
      // Opening the frame resets the choice fields and the days value to their defaults through
      // display.
      display();
   }

   //
   // Purpose: Clears and initializes the options.
   //
   protected void display() {

      // These defaults set both directs and debits to Include, a pair that needs no adjustment
      // under the rules in inputValueChanged.
      branch_select_input.setValue("Pricing");
      vendor_select_input.setValue("Ship From");
      sort_by_input.setValue("Vendor");
      sort_break_input.setValue("None");
      directs_input.setValue("Include");
      debits_input.setValue("Include");
      days_input.setValue("0");
   }

   //
   // Purpose: Verifies that the calling method can run the report.
   protected boolean runReportAllowed() {
      // Only the fields registered with addRequiredField are checked: the branch always, and the
      // days field only while waiting is checked.
      return checkRequiredFields();
   }

   //
   // Purpose: Process the call to run the report.
   protected void runReport(int option) {
      // Option 4 sends the report by fax.
      if (option == 4) {
         // The fax run is refused unless the sort break's display text is exactly "Page". In that
         // case the user sees an error, focus returns to that field and nothing runs.
         if (!sort_break_input.getDisplayString().equals("Page"))
         {
            EclipseOptionPane.showErrorMessage("fax", this,
                  "Sort by Break MUST be 'Page' to Fax!");
            sort_break_input.requestFocus();
            return;
         }
         else
         {
            // The fax settings are reloaded so the latest saved ones go to PhantomExecute.
            // canceled is the negation of its result, and the window closes only when the run was
            // not canceled. Every other option goes to the superclass unchanged.
            getFaxData();

            //////////////////////////////////////////////////////////
            // Run the report with the fax data.
            boolean canceled =
               !PhantomExecute.runReport(this, option, getReportTitle(),
               getPhantomRoutine(), getParameterList(), report_options,
               column_setup_type, fax_data);

            ////////////////////////////////////////////////////////
            // Close the sub frame.
            if (!canceled)
               closeWindow();

         }
      } else
         super.runReport(option);

   }

   //
   // Purpose: If canceling is allowed.
   //
   public boolean windowCloseAllowed() {
      // Closing the window is never blocked.
      return true;
   }

   // Declare constants.
   private final int MAX_DAYS_RANGE = 999;
   /**
    * setTitle in buildComponents uses this as the window title, while REPORT_TITLE is what
    * getReportTitle returns.
    */
   private final String WINDOW_TITLE =
         "Overdue Purchase Orders";
   private final String REPORT_TITLE = "Overdue PO Report";
   private final String BRANCH_SELECT_LABEL = "Branch Select";
   private final String DATE_LABEL = "P/Os Expected Before";
   private final String VENDOR_LABEL = "Vendor";
   private final String VENDOR_SELECT_LABEL = "Vendor Select";
   private final String WRITER_LABEL = "Writer";
   private final String SORT_BY_LABEL = "Sort By";
   private final String SORT_BREAK_LABEL = "Sort By Break";
   private final String DIRECTS_LABEL = "Directs";
   private final String DEBITS_LABEL = "Debits";
   private final String OPTION_GROUP_TITLE = "Options";
   private final String WAIT_GROUP_TITLE = "Customer Waiting";
   private final String WAIT_GROUP_LABEL = "Only Items With Customer Waiting";
   /**
    * Appended to a field's label text to form its required-field message.
    */
   private final String REQUIRED_FIELD = " field is required";
   private final String DAYS_LABEL_1 = "Expecting Within ";
   private final String DAYS_LABEL_2 = " Days";

   // GUI components.
   private BranchInputField branch_input;
   private DateInput expected_date;
   /**
    * Disabled unless the customer-waiting box is selected, and reset to "0" by display and
    * whenever that box is cleared.
    */
   private NumberInput days_input;
   private InputField branch_select_input, vendor_input, vendor_select_input, writer_input;
   /**
    * directs_input and debits_input are the two fields adjusted by inputValueChanged, and their
    * first letters go into position 13.
    */
   private InputField sort_by_input, sort_break_input, directs_input, debits_input;

   private EclipseCheckBox cust_commit_check_box;
   private EclipseCheckBox stand_alone_check_box;
   /**
    * Its selected state drives whether days_input is enabled and required, and it is sent as
    * position 4.
    */
   private EclipseCheckBox cust_wait_check_box;

   // Additional menu items.
   private EMenuItem[] addl_menu_item;

   // Fax options.
   private EDynArray fax_data = new EDynArray();

}
