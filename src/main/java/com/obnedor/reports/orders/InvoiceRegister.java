/*
 * Collects the options for the invoice register report and turns them into the parameter list for
 * the AR.PHR.INVREG phantom routine; AbstractReportPane handles the title and the run itself.
 * initComponents builds the inputs and two radio groups, whose listener keeps the mode and
 * date-basis fields current. runReportAllowed checks the required fields before a run, and a
 * change listener pads the batch number to eight digits.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class InvoiceRegister extends AbstractReportPane
   implements ItemListener
{
	public InvoiceRegister()
   {
	    super("S");
   }

   protected EDynArray getParameterList()
   {
      // Each Y/N flag sends "0" only when its input id is exactly "0"; any other id, even an empty
      // one, sends "1".
      String showgp = "1";
      if (showgpinput.getID().equals("0")) showgp = "0";

      String break_on = "1";
      if (break_on_period_input.getID().equals("0")) break_on = "0";

      String br_disp = Tools.getBranchDisplayParameter(branchinput.getDisplayString(), "1");
      String br_list = Tools.getBranchListParameter();

	String temp = mode  + "\u00FE"
			   + startinput.getID() + "\u00FE" + endinput.getID() + "\u00FE" + br_list + "\u00FE"
	                 + br_disp + "\u00FE"
	                 + selectinput.getID() + "\u00FE" + break_on + "\u00FE" + selectby + "\u00FE" + batchidinput.getID() + "\u00FE" + getSelectionCriteria() + "\u00FE" + showgp;
      return new EDynArray(temp);
   }

   protected String getReportTitle()
   {
      return "Invoice Register";
   }

   protected String getPhantomRoutine()
   {
      return "AR.PHR.INVREG";
   }

   /**
    * A branch is always required, but a batch number lets both dates be blank. For example, batch
    * 00001234 with no dates passes, while no batch and no start date fails on the start date.
    */
   protected boolean runReportAllowed()
   {
      if (branchinput.getID().equals(""))
      {
         showErrorMsg("Branch field");
         branchinput.requestFocus();
         return false;
      }
      if (startinput.getID().equals("") && batchidinput.getID().equals(""))
      {
         showErrorMsg("Start Date field");
         startinput.requestFocus();
         return false;
      }
      if (endinput.getID().equals("") && batchidinput.getID().equals(""))
      {
         showErrorMsg("End Date field");
         endinput.requestFocus();
         return false;
      }
      return true;
   }

   /**
    * Builds the message "<field> must not be blank!" under the pane title.
    */
   public void showErrorMsg(String what_error)
   {
      EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
   }

   /**
    * Item events fire for the button turned off as well as the one turned on. Checking every
    * button leaves the fields matching whichever one is now selected, with mode 1 to 4 for
    * Summary, Details, Totals and Line Item.
    */
   public void itemStateChanged(ItemEvent ev)
   {
      if (summarybutton.isSelected())  mode = "1";
      if (detailsbutton.isSelected())  mode = "2";
      if (totalsbutton.isSelected())   mode = "3";
      if (lineitembutton.isSelected()) mode = "4";
   if (shipdatebutton.isSelected())  selectby = "Ship Date";
   if (invoiceprintdatebutton.isSelected()) selectby = "Invoice Print Date";
   }

   protected void buildComponents()
   {
      initComponents();
   }

   protected void initComponents()
   {
      InputPanel startpanel  = new InputPanel();
      JPanel bottompanel     = new JPanel();

      // Our defaults
      mode = "1";
      // These defaults are set before the buttons exist, so getParameterList has values even with
      // no item event; the setSelected calls below then fire itemStateChanged with the same
      // values.
      selectby = "Ship Date";

      // Create start and end date inputs
      startinput = new DateInput("startinput", true);
      endinput   = new DateInput("endinput", true);
      verifier   = new StartEndDateVerifier(startinput, endinput, this);
      branchinput  = new BranchInputField ("branchinput", 10, 1, false, false);
      branchinput.setAsInitialIDField(true);
      break_on_period_input = new InputField("break_on_period_input", new YNValidation(), 10, false);
      // Both Y/N inputs start at Yes, so the report shows gross profit and breaks on periods
      // unless the user changes them.
      break_on_period_input.setValue("Yes");

      showgpinput  = new InputField("showgpinput", new YNValidation(), 10, false);
      showgpinput.setValue("Yes");
      selectinput  = new InputField("selectinput", new DataValidation(",All,Normal (Stock/Nonstock),Directs,Credits,Service Charges,Cash Sales"), -1, false);
      selectinput.setPreferredWidth(12);
      selectinput.setValue("All");
      // The batch number takes whole numbers only, and this pane listens to it so it can pad the
      // entry.
      batchidinput = new NumberInput("batchidinput", 0);
      batchidinput.setIntegerPlaces(8);  //8 digits for Batch #
      batchidinput.addInputChangeListener(this);


      startpanel.add("Branch/Territory/All  ", branchinput);
      startpanel.add("Start Date  ", startinput);
      startpanel.add("End Date  ", endinput);
      startpanel.add("Show GP%? (Y/N)  ", showgpinput);
      startpanel.add("Break on Periods? (Y/N)  ", break_on_period_input);
      startpanel.add("Invoice Type", selectinput);
      startpanel.add("Batch #  ", batchidinput);

      // Create button input groups
      ButtonGroup modegroup   = new ButtonGroup();
      ButtonGroup selectgroup   = new ButtonGroup();
      summarybutton  = new EclipseRadioButton("summarybutton", "Summary");
      detailsbutton   = new EclipseRadioButton("detailsbutton", "Details");
      totalsbutton      = new EclipseRadioButton("totalsbutton", "Totals");
      lineitembutton     = new EclipseRadioButton("lineitembutton", "Line Item");
      summarybutton.addItemListener(this);
      detailsbutton.addItemListener(this);
      totalsbutton.addItemListener(this);
      lineitembutton.addItemListener(this);
      modegroup.add(summarybutton);
      modegroup.add(detailsbutton);
      modegroup.add(totalsbutton);
      modegroup.add(lineitembutton);

      shipdatebutton       = new EclipseRadioButton("shipdatebutton", "Ship Date");
      invoiceprintdatebutton        = new EclipseRadioButton("invoiceprintdatebutton", "Invoice Print Date");
      shipdatebutton.addItemListener(this);
      invoiceprintdatebutton.addItemListener(this);
      selectgroup.add(shipdatebutton);
      selectgroup.add(invoiceprintdatebutton);

      bottompanel.setBorder(BorderFactory.createTitledBorder("Options"));
      JPanel modepanel = new JPanel(new GridLayout(4, 1));
      modepanel.setBorder(BorderFactory.createTitledBorder("Mode"));
      modepanel.add(summarybutton);
      modepanel.add(detailsbutton);
      modepanel.add(totalsbutton);
      modepanel.add(lineitembutton);

      JPanel selectpanel = new JPanel(new GridLayout(4, 1));
      selectpanel.setBorder(BorderFactory.createTitledBorder("Select"));
      selectpanel.add(shipdatebutton);
      selectpanel.add(invoiceprintdatebutton);

      summarybutton.setSelected(true);
   shipdatebutton.setSelected(true);


      setLayout(new BorderLayout());
      add(startpanel, BorderLayout.CENTER);
      bottompanel.setLayout(new GridLayout(1, 2));
      bottompanel.add(modepanel);
      bottompanel.add(selectpanel);
      add(bottompanel, BorderLayout.SOUTH);
      setBorder(BorderFactory.createTitledBorder(""));
      setTitle("Invoice Register");
   }

   /**
    * Pads a batch number shorter than eight characters with leading zeros, in both the id and the
    * display text, so "1234" becomes "00001234". An empty entry is left alone, and one of eight or
    * more characters is kept as typed. The padded text has length 8, so the length test stops it
    * from being padded again.
    */
   public void inputValueChanged( InputChangeEvent e ){
	      Object source = e.getSource();
	      int new_id;

	      // Pad the batch number with leading zeros to 8 digits
	      if ( source.equals(batchidinput) && !e.getNewDisplayString().equals("")){
	          new_id = Integer.parseInt(e.getNewDisplayString());
	          if (e.getNewDisplayString().length() < 8 ){
	          String mask = String.format("%08d",new_id);
	          batchidinput.setID(mask);
	          batchidinput.setDisplayString(mask);
	          }

	      }
	   }

   /**
    * Links the start and end date inputs; the reference is held on this pane.
    */
   protected StartEndDateVerifier verifier;
   /**
    * mode holds "1" to "4" for the selected report mode, and selectby the label of the chosen date
    * basis; getParameterList reads both.
    */
   protected String               mode, selectby;
   protected DateInput            startinput, endinput;
   protected InputField           showgpinput, break_on_period_input, selectinput;
   protected BranchInputField     branchinput;
   protected NumberInput          batchidinput;
   protected JRadioButton         summarybutton, detailsbutton, totalsbutton,
                                  lineitembutton;
   protected JRadioButton         shipdatebutton,
   invoiceprintdatebutton;
}
