/*
 * Builds the screen for the Order Service Level report and packs its choices into a 15-attribute
 * parameter list for the SOE.PHR.ORD.SERV.LEVEL routine. buildComponents creates the inputs, a
 * two-row order-type table and the generation and option controls. The pane itself listens to
 * several of these, and inputValueChanged keeps related options consistent. The product status
 * choices are loaded only in reportFrameOpened, which also fills the status_rec used by the status
 * listener. runReportAllowed requires a branch and a start date.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Registers itself as the listener on start, format, status_input, both generation buttons,
 * break_on and ignore_dates, so one handler enforces the rules between them.
 */
public class OrderServiceLevelReport extends AbstractReportPane implements InputChangeListener
{

   private BranchInputField branch;
   private DateInput start;
   private DateInput end;
   private InputField sel_by;
   private InputField format;
   private InputField sort_by;
   private InputField status_input;
   private EclipseCheckBox break_on;
   private EclipseCheckBox show_late;
   private EclipseCheckBox ignore_dates;
   private EclipseTable table;
   private EclipseRadioButton last_gen;
   private EclipseRadioButton first_gen;
   /**
    * Full PROD.STATUS record loaded in reportFrameOpened; the status listener compares selections
    * against it and restores it when ALL is chosen.
    */
   private EDynArray status_rec;

   public OrderServiceLevelReport()
   {
      super("S");
   }

    protected String getReportTitle()
    {
        return "Order Service Level Report";
    }

   protected void buildComponents()
   {

      branch = new BranchInputField("Branch", 15, true);
      start = new DateInput("Start Date", true);
      end = new DateInput("End Date", true);
      branch.setAsInitialIDField(true);
      // The branch is registered with the base class as a required field, in addition to the
      // explicit check in runReportAllowed.
      addRequiredField(branch, "Branch is required.");
      new StartEndDateVerifier(start, end, this);
      // The start date reports to this pane's listener, which copies each new start date into the
      // end date.
      start.addInputChangeListener(this);

      sel_by = new InputField("Select", new DataValidation(",Home Branch,Shipping Branch,Pricing Branch"),
            -1, true);
      sel_by.setValue("Pricing Branch");
   
      format = new InputField("Detail", new DataValidation(",Detail,Summary by Customer,Summary by Branch"),
            -1, true);
      format.addInputChangeListener(this);
      format.setValue("Detail");
   
      String sort_by_val = ",Bill-To,Current In Salesperson,Current Out Salesperson,"
            + "In Salesperson,Out Salesperson,Ship-To,Writer,Customer P/O#"; 
      sort_by = new InputField("Sort By", new DataValidation(sort_by_val), -1, true);
      sort_by.setValue("Bill-To");
   
      // Uses the nested StatusInputField so that the multi-select dialog returns display values
      // along with the IDs. Its real validation is installed later in reportFrameOpened, and the
      // default value is Stock.
      status_input = new StatusInputField("status_input", new Validation(" ", " "), -1, true, "  ", "");
      status_input.setValue("Stock");
      status_input.addInputChangeListener(this);
 
      // Column 0 names the order type; columns 1 to 3 are the Exclude, Include and Only check
      // boxes, and the listener below keeps one of them ticked per row.
      EclipseTableColumn[] cols = new EclipseTableColumn[4];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Order Type", false, 8);
      cols[1] = TableColumnFactory.createCheckBoxColumn("Exclude", true, 6);
      cols[2] = TableColumnFactory.createCheckBoxColumn("Include", true, 6);
      cols[3] = TableColumnFactory.createCheckBoxColumn("Only", true, 6);
      table = new EclipseTable(cols, false);
      table.setHelpID("orderServiceTable");
      table.setGraphEnabled(false);           
      table.setSaveEnabled(false);                    
      table.setSearchTableEnabled(false);    
      table.setVisibleRowCount(2);
   
      // Row 0 is Directs and row 1 is Exceptional Sales, an order getOrderType relies on; Directs
      // starts on Include (column 2) and Exceptional Sales on Exclude (column 1).
      table.addRow(new EDynArray("Directs"));
      table.addRow(new EDynArray("Exceptional Sales"));
      table.setValueAtAbsolute("1", 0, 2, false);
      table.setValueAtAbsolute("1", 1, 1, false);
             
      // Makes the three boxes on a row act like radio buttons. Ticking a box clears the other two,
      // and unticking a box that was the only one ticked puts the tick back. For example, ticking
      // Only on Directs clears Exclude and Include, while unticking Include with nothing else
      // ticked re-ticks Include.
      table.addTableInputChangeListener(
            new TableInputChangeListener()
            {
               public void inputValueChanged(TableInputChangeEvent e)
               {
                  int row = e.getRow();
                  int col = e.getColumn();
                  boolean b = Tools.uniBoolean(e.getNewID());
                  // sel records whether another box on the row was ticked before any clearing; it
                  // only matters when the change is an untick.
                  boolean sel = false;
               
                  for (int i = 1; i <= 3; i++)
                  {
                     if (i == col)
                        continue;
                  
                     if(!table.getIDValueAt(row, i).equals(""))
                     {
                        sel = true;
                     }
                     if (b)
                     {
                        table.setValueAtAbsolute("", row, i, false);
                     }
                  }
                  if (!b && !sel)
                     table.setValueAtAbsolute("1", row, col, false);
               }
            });

      table.setBackground(getBackground());

      // Last Generation starts selected; both buttons report to the pane so that ignore_dates can
      // follow them.
      last_gen = new EclipseRadioButton("Last Gen", "Last Generation", true);
      first_gen = new EclipseRadioButton("First Gen", "First Generation", false);
      first_gen.addInputChangeListener(this);
      last_gen.addInputChangeListener(this);

      JPanel north_panel = new JPanel(new GridLayout(2,1));

      JPanel report_panel = new JPanel(new FlowLayout());
      report_panel.setBorder(BorderFactory.createTitledBorder("Report On"));

      
      ButtonGroup group = new ButtonGroup();
      group.add(first_gen);
      group.add(last_gen);
      report_panel.add(first_gen);
      report_panel.add(last_gen);
      
      north_panel.add(report_panel);
      
         
      break_on = new EclipseCheckBox("Break on Branch", "Break On Branch");
      break_on.addInputChangeListener(this);
      break_on.setSelected(true);
      show_late = new EclipseCheckBox("show late", "Only Show Late Fill");
      // A three-row grid holds break_on and show_late, with ignore_dates added to it further down.
      JPanel cp = new JPanel(new GridLayout(3,1));
      cp.add(break_on);
      cp.add(show_late);
      cp.setBorder(BorderFactory.createTitledBorder(""));
      north_panel.add(cp);
      
      ignore_dates = new EclipseCheckBox("Ignore Dates", "Ignore Require Dates");
      ignore_dates.addInputChangeListener(this);
      cp.add(ignore_dates);
      
      InputPanel p = new InputPanel();
      p.add("Branch/Terr/All", branch);
      p.add("Start Date", start);
      p.add("End Date", end);
      p.add("Select By", sel_by);
      p.add("Report Format", format);
      p.add("Sort By", sort_by);
      p.add("Status", status_input);
      
      setLayout(new BorderLayout());
      JPanel tp = new JPanel(new BorderLayout());
      tp.add(north_panel, BorderLayout.NORTH);
      tp.add(table.getScrollContainer(), BorderLayout.CENTER);
      add(p, BorderLayout.WEST);
      add(tp, BorderLayout.CENTER);
   }


   protected String getPhantomRoutine()
   {
      return "SOE.PHR.ORD.SERV.LEVEL";
   }

   /**
    * Keeps linked options in step. The end date follows the start date, and clearing Break on
    * Branch switches the format to Summary by Customer. A format containing Branch turns Break on
    * Branch back on, Ignore Require Dates forces First Generation, and choosing Last Generation
    * clears Ignore Require Dates.
    */
   public void inputValueChanged(InputChangeEvent e)
   {
      if (e.getSource().equals(start))
         end.setID(e.getNewID());
      else if (e.getSource().equals(break_on))
         {
         if (!Tools.uniBoolean(e.getNewID()))
            format.setValue("Summary by Customer");
         }
         else if (e.getSource().equals(format))
         {
         if (e.getNewID().indexOf("Branch") >= 0)
            break_on.setValue("1");                                               
         }
         else if (e.getSource().equals(ignore_dates))
         {
         if (ignore_dates.isSelected())
            first_gen.setSelected(true);
         }
         else if (e.getSource().equals(last_gen))
         {
         if (last_gen.isSelected())
            ignore_dates.setSelected(false);
         }
         else if (e.getSource().equals(status_input))
         {
            // If the first value is ALL, the selection is replaced by the full status_rec and
            // shown as ALL. With more than one value, the display is ALL when the count matches
            // status_rec and **Multiple** otherwise; for example, three of three shows ALL and two
            // of three shows **Multiple**. A single status keeps its own display, and the check
            // relies on reportFrameOpened having set status_rec.
            EDynArray status_list = new EDynArray();
            status_list = status_input.getValue();
            if (status_list.equals(1,1,"ALL"))
               {
               status_input.setValue(status_rec);         
               status_input.setDisplayString("ALL");
               }
               else if (status_list.dcount(1) > 1)
               {
               if (status_list.dcount(1) == status_rec.dcount(1))
                  status_input.setDisplayString("ALL");
                  else
                  status_input.setDisplayString("**Multiple**");
               }
         }
   }


   /**
    * Only the branch and the start date are checked here; a blank start date asks for both dates
    * and focuses the start field.
    */
   public boolean runReportAllowed()
   {
      if (branch.getID().equals(""))
         {
         EclipseOptionPane.showErrorMessage("runReportAllowed1", this, "Please enter a branch");
         branch.requestFocus();
         return false;
         }
         else if (start.getID().equals(""))
         {
         EclipseOptionPane.showErrorMessage("runReportAllowed2", this, "Please enter a start and end date");
         start.requestFocus();
         return false;
         }
         return true;
   }


   public EDynArray getParameterList()
   {
      String report = "";

      // report holds First Gen or Last Gen and is left empty only if neither button is selected.
      if (first_gen.isSelected())
         report = "First Gen";
         else if (last_gen.isSelected())
         report = "Last Gen";
         
      String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
      String br_list = Tools.getBranchListParameter();
      // Attribute 1 is the branch list and 2 the branch display; attributes 11 and 12 carry the
      // Directs and Exceptional Sales choices from the table.
      EDynArray u = new EDynArray();
      u.set(1, br_list);
      u.set(2, br_disp);
      u.set(3, start.getID());
      u.set(4, end.getID());
      u.set(5, getSelectionCriteria());
      u.set(6, break_on.getValue());
      u.set(7, sel_by.getID());
      u.set(8, format.getID());
      u.set(9, sort_by.getID());
      u.set(10, show_late.getValue());
      u.set(11, getOrderType(true));
      u.set(12, getOrderType(false));
      u.set(13, status_input.getID());
      u.set(14, report);
      u.set(15, ignore_dates.getValue());

      return u;
   }


   /**
    * Returns the label of the first ticked box on one table row: dir true reads row 0 (Directs)
    * and false reads row 1 (Exceptional Sales). With no box ticked, col stays 1, so the result
    * falls back to Exclude.
    */
   private String getOrderType(boolean dir)
   {
      int col = 1;
      int row = 0;
      if (!dir)
         row = 1;
   
      for (int i = 1; i <= 3; i++)
      {
         if (Tools.uniBoolean(table.getIDValueAt(row, i)))
         {
            col = i;
            break;
         }
      }
      if (col == 1)
         return "Exclude";
      if (col == 2)
         return "Include";
      return "Only";
   }


   /**
    * Loads PROD.STATUS into status_rec, using an empty array when the record is missing. It then
    * builds the choices from it with ALL appended to attribute 1 and installs them as the status
    * validation, for both IDs and display.
    */
   public void reportFrameOpened(EclipseFrameEvent ev)
   {
      EDynArray status = new EDynArray();
      status_rec = Tools.readControlRecord("PROD.STATUS");
      if (status_rec == null)
         status_rec = new EDynArray();
      status.insert(1, 1, status_rec);
      status.append(1, "ALL");      
      status_input.setValidation(new DataValidation(status, status));

   }

   // Input field whose multi-select dialog keeps both the IDs and the display values of the chosen rows.
   public class StatusInputField extends InputField
   {
      public StatusInputField(String help_id)
            {
            super(help_id);
            }

             public StatusInputField(String help_id,
                  Validation validation,
                  int columns,
                  boolean nulls_allowed,
                  String multiple_input_title,
                  String file_code)
             {
                super(help_id, validation, columns, nulls_allowed, multiple_input_title, file_code);
             }

             /**
              * Each value in attribute 1 of the current value becomes one row of the dialog table
              * before the dialog is shown over the content pane. The field is updated only when
              * the dialog returns OK and its table has changed.
              */
             protected void doMultiSelect()
             {
                EDynArray data = new EDynArray();
                EDynArray values = internalGetValue();
                // multivalue data to table data...
                int ct = values.dcount(1);
                for (int i = 1; i <= ct; i++)
                {
                    data.set(i, 1, 1, values.get(1, i));
                }
         
                multiple_input_dialog.setTableData(data);
                 
                multiple_input_dialog.showDialog(getContentPane());
         
                if ( multiple_input_dialog.getReturnValue().equals("OK") &&
                     multiple_input_dialog.tableHasChanged() )
                   {
                   // convert table back to value.
                   // throw away all blank rows..
                   values = new EDynArray();
                   // Rows whose first cell is blank are skipped. From every other row, value 1 of
                   // the first column goes to attribute 1 as the ID and value 2 goes to attribute
                   // 2 as the display text, kept in row order.
                   data = multiple_input_dialog.getTableData();
                   ct = data.dcount();
                   for (int i = 1; i <= ct; i++)
                   {
                        if (!data.get(i, 1, 1).equals(""))
                        {
                            values.set(1, -1, data.get(i, 1, 1));
                            values.set(2, -1, data.get(i, 1, 2));
                        }
                   }
         
                   // selectionMade receives the IDs and the display values as two separate
                   // strings, and focus then moves to the next component.
                   selectionMade(values.toString(1), values.toString(2));
                   transferFocus();
                   }
              }
         }
}
