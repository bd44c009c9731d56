package com.obnedor.eis;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.graphing.GraphTableDialog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This is the base class for creating monthly inquiries.  Specifically, inquiries that use
 * the "MONTHLY.SALES.GET.DATA" routine to populate their table.
 * <BR><BR><B>The Inputs:</B>
 * <LI>Branches (branch_field)
 * <LI>Date (date_field)
 * <LI>Sales type, whose validation must be supplied by a subclass (type_field)
 * <LI>Period (period_field)
 *
 * <BR><BR><B>Columns</B>
 * Implementing subclasses will determine what columns to show.
 * <LI>Total goes last.
 */
public abstract class AbstractMonthlyInquiry extends ContentPane implements InputChangeListener
{ // class AbstractMonthlyInquiry
   ///=========================================================================================================
   /// MEMBERS
   ///=========================================================================================================
   protected EDynArray sales_record;
   protected EDynArray branch_list;
   protected EDynArray type_array;
   protected EDynArray date_list;
   protected String display_subroutine;
   protected int todays_date;

   ///=========================================================================================================
   /// Abstract Methods
   ///=========================================================================================================
   /**
    * Creates the validation to make the sales type field.
    *
    * @return the {@link Validation} for the sales type field.
    */
   protected abstract Validation createTypeValidation();

   /**
    * The columns of the table that displays the data for this inquiry.
    * @return the table columns to use.
    */
   protected abstract EclipseTableColumn[] createTableColumns();

   /**
    * Extra data passed on to MONTHLY.SALES.GET.DATA.
    *
    * @return the misc data
    */
   protected abstract String getMiscData();

   /**
    * Inquiry table that leaves the total row out of its graph.
    */
   protected class InquiryTable extends EclipseTable
   {
      /**
       * The final flag turns off the table's own total row; the server data supplies its own
       * "TOTAL" row instead.
       */
      public InquiryTable(EclipseTableColumn[] columns, boolean new_del_ok, boolean sortable, boolean show_total_row)
      {
         super(columns, new_del_ok, sortable, show_total_row);
      }

   @Override
   public void doGraphTable()
   { // doGraphTable()
      DynArray data = getDisplayData();
      DynArray headers = getDisplayHeaders();

      // Scans from the bottom, where the total row normally sits, and stops at the first "TOTAL"
      // found in column 1.
      for (int j = data.count (); j > 0; j--)
      { // take out total row
         if (data.toString (j, 1).equals ("TOTAL"))
         {
            data.delete (j); // assumes there is only one
            break;
         }
      } // take out total row

      GraphTableDialog dialog = new GraphTableDialog (AbstractMonthlyInquiry.this.getTitle (), headers, data); // init dialog
      EclipseWindowController.showDialog (AbstractMonthlyInquiry.this, dialog, true);
   } // doGraphTable()
   }

   ///=========================================================================================================
   /// ContentPane OVERRIDES
   ///=========================================================================================================
   /**
    * This screen has external menus.
    */
   @Override
   public boolean hasExternalMenus()
   { // hasExternalMenus()
      return true;
   } // hasExternalMenus()

   /**
    * Returns the only external menu, "File"
    * @return one menu, "File", being [0].
    */
   @Override
   public Component[] getExternalMenus()
   { // getExternalMenus()
      EMenu[] menus = new EMenu[1];
      menus[0] = new EMenu("File");
      menus[0].setMnemonic('F');

      menus[0].addItem("Create Graph", KeyEvent.VK_G, 0, this);
      menus[0].addItem("Save as Excel", KeyEvent.VK_S, 0, this);
      menus[0].addItem("Print Table", KeyEvent.VK_P, 0, this);
      menus[0].addSeparator ();
      menus[0].addItem("Exit", 0, 0, this);

      return menus;
   } // getExternalMenus()

   @Override
   public void actionPerformed(ActionEvent evt)
   { // actionPerformed()
      String cmd = evt.getActionCommand();

      // Commands are matched by the item labels set in getExternalMenus, so renaming a menu item
      // needs the same change here.
      if ( cmd.equals("Exit"))    					// File --> exit
         closeWindow();
      else if ( cmd.equals("Create Graph")) 				// File --> create graph
         table.doGraphTable ();
      else if (cmd.equals("Save as Excel"))				// File --> save as excel
         table.saveTable();
      else if (cmd.equals("Print Table"))				// File --> print table
         table.printTable();
   } // actionPerformed()

   /**
    * Saves the current type and period as the screen defaults.
    * @return true, always.
    */
   @Override
   public boolean windowCloseAllowed()
   { // windowCloseAllowed()
      // Saved on close and read back in setDefaults, so the next open starts with the same type
      // and period.
      setScreenSetting("DEFAULT_TYPE", type_field.getID());
      setScreenSetting("DEFAULT_PERIOD", period_field.getID());
      return true;
   } // windowCloseAllowed()

   @Override
   public void initContent()
   { // initContent()
      initComponents();
      setDefaults();

      setLayout(new BorderLayout());
      add(createTopPanel(), BorderLayout.NORTH);
      add(table.getScrollContainer(), BorderLayout.CENTER);
   } // initContent()

   ///=========================================================================================================
   /// InputChangeListener OVERRIDES
   ///=========================================================================================================
   @Override
   public void inputValueChanged(InputChangeEvent evt)
   { // inputValueChanged()
      Object src = evt.getSource();

      // Clears the old total-row highlight before clearing data, or the colour would stay on
      // whatever row lands there next.
      if ( last_total_row >= 0 )
      {
         table.setRowColor(last_total_row, null);
         last_total_row = -1;
      }

      table.clearTable();

      // A new date invalidates the cached sales_record, so the next display sends an empty record
      // and gets fresh data.
      if ( src.equals(date_field) )
      { // if the date is being changed, prepare to do the fiscal year end date check
         sales_record = null;
         checkFiscalEnd();
      } // if the date is being changed, prepare to do the fiscal year end date check
   } // inputValueChanged()

   /**
    * Converts the entered date to its fiscal period end date through REALDATE, using
    * today's date instead if the converted date lies in the future.
    */
   protected void checkFiscalEnd()
   { // checkFiscalEnd()
      try
      {
         EclipseSubroutine subr = new EclipseSubroutine("REALDATE", 4);

         subr.setArg(1, "MO/FE/YR");
         subr.setArg(2, date_field.getEclipseDate());

         subr.call();

         int new_date = Tools.uniInt(subr.getArg(0));

         // The fiscal period end may fall after today; it is capped so the inquiry never asks for
         // future dates.
         if ( new_date > todays_date )
         { // if it's more than today, then let's go with today
            new_date = todays_date;
         } // if it's more than today, then let's go with today

         // Calling setDate probably triggers inputValueChanged again on the date field; the capped
         // date converts to itself, so this settles.
         date_field.setDate(""+new_date);
      }
      catch (Exception e)
      {
         final String msg = "Could not convert the fiscal end date.";
         final String addlInfo = ErrorLogDialog.showDialog (this, msg, CLASS_NAME, e);
         LOGGER.error (msg, e, addlInfo);
      }
   } // checkFiscalEnd()


   /**
    * Calls {@link #display()}.
    */
   protected void update()
   { // update()
      display();
   } // update()

   /**
    * Calls the common monthly sales subroutine and displays the return data.
    * <P>
    * The subroutine <B>MONTHLY.SALES.GET.DATA</B> takes the following arguments:
    * <LI>Arg 0 = branch_field
    * <LI>Arg 1 = date_field
    * <LI>Arg 2 = type_field
    * <LI>Arg 3 = period_field
    * <LI>Arg 4 = display_subroutine
    * <LI>Arg 5 = misc data the subclass supplies
    * <LI>Arg 6 = the sales_record
    * and returns the following arguments:
    * <LI>Arg 6 = sales_record
    * <LI>Arg 7 = the table data
    */
   protected void display()
   { // display()
      try
      {
         EclipseSubroutine subr = new EclipseSubroutine("MONTHLY.SALES.GET.DATA",8);

         subr.setArg(0, branch_field.getSelectedBranches());
         subr.setArg(1, date_field.getID());
         subr.setArg(2, type_field.getID());
         subr.setArg(3, period_field.getID());
         subr.setArg(4, display_subroutine);
         subr.setArg(5, getMiscData());
         // The record from the previous call is passed back so the subroutine can reuse it; empty
         // means none yet.
         subr.setArg(6, (sales_record == null ? "" : sales_record.toString()));

         subr.call();

         if ( last_total_row >= 0 )
            table.setRowColor(last_total_row, null);

         // An empty return keeps the previous record instead of discarding it.
         if ( subr.getArg(6).equals("") == false )
            sales_record = new EDynArray(subr.getArg(6));

         table.setData(new EDynArray(subr.getArg(7)));

         // Shows at most 15 rows before scrolling; fewer rows shrink the window via pack.
         table.setVisibleRowCount(Math.min(table.getRowCount(),15));
         pack();

         // The server data puts the total last, so the last row is highlighted; with no rows this
         // is -1 and the highlight is skipped on the next clear.
         last_total_row = table.getRowCount()-1;

         table.setRowColor(last_total_row, UIManager.getColor("EclipseTable.totalBackground"));


      }
      catch (Exception e)
      {
         final String msg = "Error encountered while calling MONTHLY.SALES.GET.DATA.";
         final String addlInfo = ErrorLogDialog.showDialog (this, msg, CLASS_NAME, e);
         LOGGER.error (msg, e, addlInfo);
      }
   } // display()

   ///=========================================================================================================
   /// INIT METHODS
   ///=========================================================================================================
   /**
    * Creates the components for this class
    */
   public void initComponents()
   { // initComponents()
      // Fields are created here, not in the constructor, since the subclass validations and
      // columns are only asked for during initContent.
      branch_field = new BranchInputField("branch_inp",5, true, true, false);
      date_field = new DateInput("date_inp");
      type_field = new InputField("type_inp", createTypeValidation(), -1, false);
      period_field = new InputField("period_inp", createPeriodValidation(), -1, false);

      table = new InquiryTable(createTableColumns(), false, true, false);

      branch_field.setAsInitialIDField(true);
      table.setHelpID("monthlyTable");

      branch_field.addInputChangeListener(this);
      date_field.addInputChangeListener(this);
      type_field.addInputChangeListener(this);
      period_field.addInputChangeListener(this);

      setComponentAfter(branch_field, date_field);
      setComponentAfter(date_field, type_field);
      setComponentAfter(type_field, period_field);

   } // initComponents()

   /**
    * Sets the default values for the screen.
    * Todays date is used for the default date, the user's authorized
    * branches for the branches, and the saved screen settings
    * for the type and period.
    */
   public void setDefaults()
   { // setDefaults()
      // Today's host date is kept as the upper limit used by checkFiscalEnd.
      todays_date = Tools.uniInt(ToolsDateTime.getHostDate());

      branch_field.setSelectedBranches(UserInformation.getField(Initials.AUTH_BRANCHES));
      date_field.setDate(""+todays_date);
      type_field.setValue(getScreenSetting("DEFAULT_TYPE"));
      period_field.setValue(getScreenSetting("DEFAULT_PERIOD"));
   } // setDefaults()

   /**
    * Creates the validation to make the {@link #period_field}.
    * <LI>Blank for the current period & year
    * <LI>Last 13 for Last 13 Months
    * <LI>Last 12 for Last 12 Months
    * <LI>Fiscal YTD for the Fiscal Year
    *
    * @return the validation that was created.
    */
   protected Validation createPeriodValidation()
   { // createPeriodValidation()
      // The leading comma makes blank a valid choice, which means the current period and year.
      return new DataValidation(",Last 13,Last 12,Fiscal YTD");
   } // createPeriodValidation()

   /**
    * Creates the top panel that houses the button panel and the input panel.
    * <P>The formatting is:<CODE>
    * +----------+------------+
    * |          |            |
    * |          |            |
    * +----------+------------+
    * </CODE>
    *
    * @return the top panel that was created.
    */
   protected JPanel createTopPanel()
   { // createTopPanel()
      JPanel panel = new JPanel(new BorderLayout());

      panel.add(createInputPanel(), BorderLayout.CENTER);
      panel.add(createButtonPanel(), BorderLayout.EAST);

      return panel;
   } // createTopPanel()

   /**
    * Creates the panel that houses all the inputs.
    * <P>The formatting is:<CODE>
    * +---------------+--------------+
    * |               |              |
    * | Branches      | Date         |
    * | Sales Type    | Period       |
    * +---------------+--------------|
    * </CODE>
    *
    * @return the input panel that was created.
    */
   protected JPanel createInputPanel()
   { // createInputPanel()
      InputPanel left_panel = new InputPanel();
      InputPanel right_panel = new InputPanel();
      JPanel panel = new JPanel(new GridLayout(1,2));

      left_panel.add("Br/Tr/All", branch_field);
      left_panel.add("Sales Type", type_field);

      right_panel.add("Date", date_field);
      right_panel.add("Period", period_field);

      panel.add(left_panel);
      panel.add(right_panel);

      return panel;
   } // createInputPanel()

   /**
    * Creates the button panel.  The button is put in a centered flow panel
    * at the top of the panel so it keeps its preferred size.  The buttons
    * owned by this panel is the update button only.
    * <LI>Update
    *
    * @return the button panel that was created.
    */
   protected JPanel createButtonPanel()
   { // createButtonPanel()
      EButton button = new EButton("update_btn", "Update");

      button.setMnemonic('P');
      button.setActionCommand("Update");
      button.addActionListener(

            new ActionListener()
            { // action Listener for update
               public void actionPerformed(ActionEvent evt)
               { // actionPerformed()
                  InputField field = null;

                  // The first empty field in tab order gets focus, so the user is sent to the
                  // earliest missing input.
                  if ( branch_field.getID().equals("") )
                     field = branch_field;
                  else if ( date_field.getID().equals("") )
                     field = date_field;
                  else if ( type_field.getID().equals("") )
                     field = type_field;
                  else if ( period_field.getID().equals("") )
                     field = period_field;

                  if ( field != null )
                  { // if an error occured
                     EclipseOptionPane.showErrorMessage("createButtonPanel", AbstractMonthlyInquiry.this, "You must enter every field first.");
                     field.requestFocus();
                  } // if an error occured
                  else
                     update();
               } // actionPerformed()
            }
      );// end of action Listener for update

      JPanel flow_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JPanel main_panel = new JPanel(new BorderLayout());

      flow_panel.add(button);
      main_panel.add(flow_panel, BorderLayout.NORTH);
      return main_panel;
   } // createButtonPanel()

   ///=========================================================================================================
   /// MEMBERS
   ///=========================================================================================================

   /**
    * The row of the highlighted total row, or -1 if there is none.  Set in {@link #display()}.
    */
   protected int last_total_row = -1;
   protected BranchInputField branch_field;
   /**
    * The {@link DateInput} containing the date to use.
    */
   protected DateInput date_field;
   /**
    * The {@link InputField} containing the sales type to use, validated.  Set in {@link #initComponents()}.
    */
   protected InputField type_field;

   /**
    * The {@link InputField} containing the yearly period to use.
    */
   protected InputField period_field;
   /**
    * The {@link EclipseTable} that shows the data for this inquiry.
    *
    * @see #createTableColumns()
    */
   protected EclipseTable table;

   ///=========================================================================================================
   /// STATIC MEMBERS
   ///=========================================================================================================
   private static final String CLASS_NAME = AbstractMonthlyInquiry.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

///=========================================================================================================
} // class AbstractMonthlyInquiry
