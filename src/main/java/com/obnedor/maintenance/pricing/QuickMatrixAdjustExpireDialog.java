/*
 * Collects a new expiration date and, if chosen, a start and end date that limit which cells it
 * applies to. The two radio buttons turn the range inputs on or off. inputValueChanged checks date
 * order and warns about past expiration dates as values change. The Adjust button checks required
 * fields, then copies the three values into date_information and closes the dialog. Callers read
 * the result through getDates, and after Cancel nothing in that array has been set by this dialog.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class QuickMatrixAdjustExpireDialog extends ContentPane implements ActionListener, InputChangeListener {

   public QuickMatrixAdjustExpireDialog() {
      super();

   }

   public void initContent() {
      setLayout(new BorderLayout());
      setTitle("Adjust Expiration Date");

      // Both buttons share the ButtonGroup below, so only one is selected at a time; All Cells
      // starts selected, which is why the range inputs start disabled.
      all_cells = new EclipseRadioButton("Cells", "All Cells", true);
      date_cells = new EclipseRadioButton("Cells", "Cells in a Date Range", false);

      all_cells.addActionListener(this);
      date_cells.addActionListener(this);

      ButtonGroup grp = new ButtonGroup();
      grp.add(all_cells);
      grp.add(date_cells);
 
      JPanel radio = new JPanel(new FlowLayout());
      radio.add(all_cells);
      radio.add(date_cells);
      radio.setBorder(BorderFactory.createTitledBorder("Change Expire Date For"));

      start_date = new DateInput("startdate");
      end_date = new DateInput("enddate");
      new_exp_date = new DateInput("newexpdate");
      Dimension dim = new_exp_date.getPreferredSize();
      dim.setSize(50, dim.getHeight());
      new_exp_date.setPreferredSize(dim);

      // The width ends at 125 for both the preferred and the minimum size.
      Dimension size = new_exp_date.getPreferredSize();
      size.width = 125;
      new_exp_date.setPreferredSize(size);
      new_exp_date.setMinimumSize(size);

      start_date.setEnabled(false);
      end_date.setEnabled(false);

      start_date.addInputChangeListener(this);
      end_date.addInputChangeListener(this);
      new_exp_date.addInputChangeListener(this);

      InputPanel dates = new InputPanel();
      dates.add("Change Expire Dates Starting", start_date);
      dates.add("Change Expire Dates Ending", end_date);
      dates.add("Enter New Expire Date", new_exp_date);

      dates.setBorder(BorderFactory.createTitledBorder("Dates"));

      adjust_button = new EButton("adjust", "Adjust", 'A', this);

      cancel_button = new EButton("cancel", "Cancel", 'C', this);

      JPanel buttons = new JPanel(new FlowLayout());
      buttons.add(adjust_button);
      buttons.add(cancel_button);

      add(radio, BorderLayout.NORTH);
      add(dates, BorderLayout.CENTER);
      add(buttons, BorderLayout.SOUTH);
   }

   /**
    * Events are told apart by their source object, not by action command.
    */
   public void actionPerformed(ActionEvent evt) {
      Object obj = evt.getSource();
      if (obj.equals(all_cells)) {
         if (all_cells.isSelected()) {
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            // Clearing the range when All Cells is chosen means setDates later stores empty
            // strings in positions 2 and 3.
            start_date.setID("");
            end_date.setID("");
         }
      } else
         if (obj.equals(date_cells)) {
            if (date_cells.isSelected()) {
               start_date.setEnabled(true);
               end_date.setEnabled(true);
            }
         } else
            if (obj.equals(adjust_button)) {
               // The range is required only with the date-range option, while the new expiration
               // date is required in both cases.
               if (date_cells.isSelected() && (start_date.getID().equals("") || end_date.getID().equals(""))) {
                  EclipseOptionPane.showErrorMessage("Start/EndDates", this, "Start Date and End Dates Are Required.");
                  start_date.requestFocus();

                  return;
               }

               if (new_exp_date.getID().equals("")) {
                  EclipseOptionPane.showErrorMessage("expdatereq", this, "New Expiration Date Is Required.");
                  new_exp_date.requestFocus();
                  return;
               }
               // setDates runs before closeWindow, so the values are in place when the caller
               // reads getDates.
               setDates();
               closeWindow();
            } else
               if (obj.equals(cancel_button)) {

                  closeWindow();
               }
   }

   /**
    * Positions 1, 2 and 3 hold the new expiration date, the start and the end, each as the input's
    * ID string.
    */
   private void setDates() {
      date_information.set(1, new_exp_date.getID());
      date_information.set(2, start_date.getID());
      date_information.set(3, end_date.getID());
   }

   public EDynArray getDates() {
      return date_information;
   }

   public void inputValueChanged(InputChangeEvent evt) {
      Object obj = evt.getSource();

      // Order is checked only when both dates are filled, and equal dates pass because the test is
      // strict. For example a start of 20 against an end of 10, as numbers from Tools.uniInt,
      // clears start and returns focus to it.
      if (obj.equals(start_date)) {
         if (!start_date.getID().equals("") && !end_date.getID().equals("")) {
            if (Tools.uniInt(start_date.getID()) > Tools.uniInt(end_date.getID())) {
               EclipseOptionPane.showErrorMessage("Invalid Dates", this, "Start Date Must Be Before End Date");
               start_date.setValue("");
               start_date.requestFocus();
            }
         }
      } else
         if (obj.equals(end_date)) {
            if (!start_date.getID().equals("") && !end_date.getID().equals("")) {
               if (Tools.uniInt(end_date.getID()) < Tools.uniInt(start_date.getID())) {
                  EclipseOptionPane.showErrorMessage("dateorder", this, "End Date Must Be After Start Date");
                  end_date.setValue("");
                  end_date.requestFocus();
               }
            }
         }

      // Midnight today is the cut-off, so today itself raises no warning. A past date only warns
      // and is kept, since Adjust does not repeat this check.
      if (obj.equals(new_exp_date)) {
         java.util.Calendar date = Calendar.getInstance();
         date.set(java.util.Calendar.HOUR_OF_DAY, 00);
         date.set(java.util.Calendar.MINUTE, 00);
         date.set(java.util.Calendar.SECOND, 00);
         date.set(java.util.Calendar.MILLISECOND, 00);
         if (new_exp_date.getDate().before(date.getTime())) {
            EclipseOptionPane.showErrorMessage("Warning", this, "Warning!!! Date is prior to today");
         }
      }

   }

   private EclipseRadioButton all_cells;

   private EclipseRadioButton date_cells;

   private DateInput start_date;

   private DateInput end_date;

   private DateInput new_exp_date;
   
   private EButton adjust_button;
   
   private EButton cancel_button;

   /**
    * Starts empty and is filled only by setDates; getDates returns this same object to the caller.
    */
   private EDynArray date_information = new EDynArray();
}
