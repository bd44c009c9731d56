/*
 * Collects a branch, a start date, an end date and a price-line or buy-line selection, checks them
 * and turns them into a report parameter list. When built with a non-empty system queue ID, it
 * reads previously stored arguments through PH.READ.ARGS as the frame opens. A stored branch value
 * starting with $BRLIST$ is expanded through PH.PARSE.BR.LIST. For such queued reports, input
 * changes set the changed flag, which getParameterList clears and windowCloseAllowed checks before
 * letting the window close. The routine string joins the two routine names and the screen ID with
 * a separator character.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Date;

public class JohnstoneWhiteRodgersReport extends AbstractReportPane implements ActionListener, InputChangeListener
{

   protected BranchInputField branch;
   protected DateInput startDate;
   protected DateInput endDate;
   protected SelectionComboInput selectInput;
   /**
    * This is empty when the no-argument constructor is used, which turns off both loading in
    * reportFrameOpened and change tracking in inputValueChanged.
    */
   protected String systemQueueID;
   protected EDynArray schedule;
   /**
    * Only inputValueChanged sets this, and only for queued reports; getParameterList clears it.
    */
   protected boolean changed = false;
   
   private static final Logger LOGGER = Logger
           .getLogger(JohnstoneWhiteRodgersReport.class);

   public JohnstoneWhiteRodgersReport()
   {
      this("", new EDynArray());
   } 
   
   public JohnstoneWhiteRodgersReport(String sqID, EDynArray sched)
   {
      super(AbstractReportPane.NO_SELECTION_TYPE);
      systemQueueID = sqID;
      schedule = sched;
   }   	

   protected String getSystemQueueID()	
   {
      return systemQueueID;
   }

   /**
    * When slot 1,1 of the schedule is empty, this writes the report title into it, so the shared
    * schedule array is changed, not just read.
    */
   protected String getSchedule()
   {
      if (schedule.get(1, 1).equals(""))
      {
         schedule.set(1, 1, this.getReportTitle());
      }
      return schedule.toString();
   }
   
   protected void loadReport() 
   {
	   try
      {
		   // Argument 1 carries the queue ID in, and argument 0 returns error text; any error text
		   // ends the load before any field is touched.
		   EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
         sbr.setArg(1, systemQueueID);
         sbr.call();
         String err = sbr.getArg(0);
         if (!err.isEmpty())
         {
            EclipseOptionPane.showErrorMessage("loadReportError", this,
                    "Can not load report settings.");
            return;
         }

         // The arguments read back are 2 for the report options, 3 for the user ID, 4 and 5 for
         // the branch list and its display, 6 and 7 for the dates, and 8 and 9 for the selection
         // and its field value.
         report_options.setDRPT(new EDynArray(sbr.getArg(2)));

         // Move branch information
         EDynArray branches = new EDynArray(sbr.getArg(4));
         // A $BRLIST$ marker means the stored value is a list reference, which is resolved for the
         // stored user; any other value is used directly as the branch ID.
         if (branches.get(1, 1).toString().startsWith("$BRLIST$"))
         {
            String userID = sbr.getArg(3);
            String brList = branches.toString();
            String brDisp = sbr.getArg(5);
            branches = getCurrentBranches(brList, brDisp, userID);
            branch.setID(branches.get(1).toString());
            branch.setDisplayString(branches.get(2).toString());
         }
         else
         {
            branch.setID(branches.toString());
            branch.setDisplayString(sbr.getArg(5));
         }

         // Move date information
         String date = sbr.getArg(6);
         Date dt = ToolsDateTime.convertDateEclipseToJava(date);
         // A stored date that does not convert returns null and is written in as raw text, so the
         // user sees the stored value rather than the current date.
         if (dt != null)
         {
            startDate.setDate(dt);
         }
         else
         {
            startDate.setValue(date);
         }
         date = sbr.getArg(7);
         dt = ToolsDateTime.convertDateEclipseToJava(date);
         if (dt != null)
         {
            endDate.setDate(dt);
         }
         else
         {
            endDate.setValue(date);
         }

         // Set select by values
         selectInput.setSelectedValue(sbr.getArg(8).toString(), true, true);
         selectInput.getInputField().setValue(sbr.getArg(9));
      }
	   catch (Exception ex)
      {
         LOGGER.error(this, ex);
      }
   }
   
   public EDynArray getCurrentBranches(String brList, String brDisp,	String userID)
   {
      EDynArray branches = new EDynArray();
      try
      {
         // All inputs go in one array argument, with the user ID in slot 3, the list in slot 10
         // and the display in slot 11; slots 10 and 11 of the returned array become this method's
         // slots 1 and 2.
         EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
         EDynArray args = new EDynArray();
         args.set(3, userID);
         args.set(10, brList);
         args.set(11, brDisp);
         sbr.setArg(0, args);
         sbr.call();
         args = new EDynArray(sbr.getArg(0));
         branches.set(1, args.get(10));
         branches.set(2, args.get(11));

      }
      catch (Exception e)
      {
         LOGGER.error(this, e);
      }
      return branches;
   }
   
   @Override
   public void reportFrameOpened(EclipseFrameEvent evt) 
   {
	   if(!systemQueueID.isEmpty())
	   {
		   loadReport();
	   }
   }
   
   @Override
   public void buildComponents() 
   {
	   InputPanel mainPanel = new InputPanel();
	   branch = new BranchInputField("Branch", 16, true); 
	   branch.addInputChangeListener(this);
	   branch.setAsInitialIDField(true);
	   // Both dates start at the current date.
	   startDate = new DateInput("newStartDate", new java.util.Date(), true);
	   endDate =  new DateInput ("newStartDate", new java.util.Date(), true);
	   EDynArray selections = new EDynArray("Price Line\u00feBuy Line");
	   // The validators line up by index with the two selections and the two labels passed to
	   // SelectionComboInput.
	   Validation vals[] = new Validation[2];
	   vals[0] = new Validation("F:PRICE.LINE", "MCU");
	   vals[1] = new Validation("F:BUY.LINE", "MCU");
	   selectInput = new SelectionComboInput("selectInput", selections, "Select By", vals, true, new String[] { "Price Lines", 	"Buy Lines" });
	   selectInput.getInputField().setHelpID("buy_price_line_select");
	   
	   this.setLayout(new BorderLayout());
	   mainPanel.add("Br/Tr/ALL", branch);
	   mainPanel.add("Start Date", startDate);
	   mainPanel.add("End Date", endDate);
	   mainPanel.add(selectInput.getSelectionBox(), selectInput.getInputField());
	   this.add(mainPanel, "Center");
	   new StartEndDateVerifier(startDate, endDate, this);
   }
   
   @Override
   public void inputValueChanged(InputChangeEvent evt)
   {
      Object src = evt.getSource();
      // Changing the branch resets the selection to the "Select By" placeholder, which
      // runReportAllowed rejects, so the user must choose a line type again.
      if (src == branch) selectInput.setSelectedValue("Select By", true, true);
      if(!systemQueueID.isEmpty())
      {
    	  changed = true;
      }
   }
   
   public String getReportTitle()
   {
      return("Johnstone White Rodgers Report");
   }
   
   public String getPhantomRoutine()
   {
	   // The value is three entries joined by the separator: this routine, the JS.DVR routine,
	   // then the screen ID.
	   String routines = "JS.PHR.WHITE.RODGERS.RPT";

	   routines = routines + "\u00fdJS.DVR.WHITE.RODGERS.RPT";
	   routines = routines + "\u00fd" + getScreenID();
      return(routines);
   }

   public EDynArray getParameterList() 
   {
	   // Gathering parameters counts as the point of saving, so windowCloseAllowed stops prompting
	   // until the next input change.
	   changed = false;
      EDynArray argList = new EDynArray();
      String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
      String br_list = Tools.getBranchListParameter();
      // Appended in this order, the six entries match the order in which loadReport reads
      // arguments 4 to 9.
      argList.append(br_list);
      argList.append(br_disp);
      argList.append(startDate.getEclipseDate());
      argList.append(endDate.getEclipseDate());
      String selectedValue = selectInput.getCurrentSelectionValue();
      argList.append(selectedValue);
      selectedValue = selectInput.getCurrentFieldID();
      argList.append(selectedValue);
      return argList;
   }

   public boolean runReportAllowed()
   {
      // The checks run in on-screen priority: branch first, then the selection, then the start
      // date and the end date; each failure shows a message, moves focus to that field and stops.
      if (branch.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("No Branch Selected", this, "You must select a branch", "Warning");
         branch.requestFocus();
         return false;
      }
      if(selectInput.getCurrentSelectionValue().equals("Select By"))
      {
         EclipseOptionPane.showErrorMessage("No Select By", this, "You must enter a 'Select By' value", "Warning");
         selectInput.getSelectionBox().requestFocus();
         return false;
      }
      if (startDate.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("Enter Date", this, "You must enter a start date", "Warning");
         startDate.requestFocus();
         return false;
      }
      if (endDate.getID().equals(""))
      {
         EclipseOptionPane.showErrorMessage("Enter Date", this, "You must enter a end date", "Warning");
         endDate.requestFocus();
         return false;
      }
      return true;
   }
   
   public boolean windowCloseAllowed()
   {
      // A close is blocked only when changed is set and the user answers anything other than Yes.
      if (changed)
      {
         int ret = EclipseOptionPane.showConfirmDialog("ExitHoldOK", this,
                 "You are about to exit without saving your changes.\n" 
                 + "Any updates to your report parameters will be lost.\n"
                 + "Do you want to continue?", "Report Information Not Saved",
                 EclipseOptionPane.YES_NO_OPTION);
         if (ret != EclipseOptionPane.YES_OPTION)
            return false;
      }
      return (true);
   }
}
