/*
 * Edits the stored default values of a report's parameters in the SSRS.SETUP.WIDGET record named
 * by the id given to the constructor. initContent first loads the record and counts its
 * parameters. It then builds one input per parameter, whose kind comes from that parameter's
 * validation and conversion strings and whose starting value is the stored default. Edits mark the
 * pane changed. The Save button or the close prompt writes each input's ID and display string back
 * into the record and shows a message, after which the public saved flag is true.
 */
package com.obnedor.tools.ssrs;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DynamicInputValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SQLSSRSParameterDefaults extends ContentPane implements
      ActionListener, InputChangeListener {

   private static final long serialVersionUID = 1L;
   private InputField[] inputs;
   private EButton saveButton;
   private String id;
   private EDynArray record;
   private int rows;
   private boolean changed;
   private static final Logger LOGGER = Logger
         .getLogger(SQLSSRSParameterDefaults.class);

   public SQLSSRSParameterDefaults(final String id) {
      this.id = id;
   }

   public
   @Override
   void initContent() {
      // Loading must come first, because createInputsPanel sizes its array from rows and reads
      // labels, validations and defaults from record.
      loadData();
      buildLayout();
   }

   public void loadData() {
      try {
         record = Tools.readRecord("SSRS.SETUP.WIDGET", id);
         // Attribute 4 holds one label per parameter, so its value count is the number of rows. If
         // the read or the count throws, the error is logged and rows keeps its prior value (0 on
         // a first load), so no inputs are built.
         rows = record.get(4).dcount(1);
      } catch (Exception e) {
         LOGGER
               .error(
                     "SSRS site error, you may not have the necessary permission to see the reports!",
                     e);
      }
   }

   @Override
   public boolean windowCloseAllowed() {
      boolean closeWindow = true;
      // Closing is never blocked; the answer only decides whether save runs first.
      if (changed) {
         String message = "Do you want to save your changes?";
         int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this,
               message, getTitle(), EclipseOptionPane.YES_NO_OPTION,
               EclipseOptionPane.WARNING_MESSAGE);
         if (answer == EclipseOptionPane.YES_OPTION) {
            save();
         }
      }
      return closeWindow;
   }

   protected void buildLayout() {
      JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));
      ELabel title_label = new ELabel("", getTitle());
      title_label.setIcon(ImageLoader.getImageIcon("48x48/server-database.png"));
      // makes title_label font size bigger
      title_label.setFont(title_label.getFont().deriveFont(20.0f));
      top_panel.add(title_label, BorderLayout.NORTH);

      setLayout(new BorderLayout());
      setPreferredSize(new Dimension(600, 400));
      add(top_panel, BorderLayout.NORTH);
      add(createInputsPanel(), BorderLayout.CENTER);
   }

   private JPanel createInputsPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      InputPanel inputPanel = new InputPanel();
      inputs = new InputField[rows];
      // For row pos, value pos+1 of attributes 4, 5 and 6 gives the label, the validation and the
      // conversion.
      for (int pos = 0; pos < rows; pos++) {
         String field_label = record.get(4, pos + 1).toString();
         String field_validation = record.get(5, pos + 1).toString();
         String field_conversion = record.get(6, pos + 1).toString();
         // Checks run in order and the first match wins. Branch, Date and Time validations
         // therefore take precedence over the conversion checks, and a "Numeric" validation with
         // an MR conversion takes the MR decimals.
         if (field_validation.equals("Branch (No Territories)")) {
            inputs[pos] = new BranchInputField("Branch", 10, false, false, true);
         } else if (field_validation.equals("Branch (All)")) {
            inputs[pos] = new BranchInputField("Branch", 10, true, false, true);
         } else if (field_validation.equals("Date")) {
            inputs[pos] = new DateInput(field_label, true);
         } else if (field_validation.equals("Time")) {
            inputs[pos] = new InputField("Time", new TimeValidation(false), -1,
                  true);
         } else if (field_conversion.equals("YN_")) {
            inputs[pos] = new InputField("YesNo",
                  dynamicValidation.getYNValidation(), -1, true);
         } else if (field_conversion.startsWith("MR")) {
            // The digits after "MR" set both decimal arguments; for example "MR2" gives a
            // NumberInput with 2 and 2.
            int decimals = Tools.uniInt(field_conversion.substring(2));
            inputs[pos] = new NumberInput(field_label, decimals, decimals, true);
         } else if (field_validation.equals("Numeric")) {
            inputs[pos] = new NumberInput(field_label, 0, 0, true);
         } else if (field_validation.startsWith("Advanced Forecast")) {
            inputs[pos] = new InputField("Forecast", dynamicValidation
                  .getForecastValidation(), -1, true);
         } else {
            // Any other parameter gets a plain field whose validation is built from both strings,
            // with the label as its help ID.
            inputs[pos] = new InputField("", null, -1, true);
            inputs[pos].setValidation(dynamicValidation
                  .getFieldValidation(field_validation, field_conversion));
            inputs[pos].setHelpID(field_label);
         }
         // Subvalue 1 of attribute 8 is the stored ID and subvalue 2 its display string. They are
         // set before the listener is added, so the listener cannot see the loaded defaults.
         inputs[pos].setValue(record.get(8, pos + 1, 1).toString(), record.get(
               8, pos + 1, 2).toString());
         inputs[pos].addInputChangeListener(this);
         inputPanel.add(new JLabel(field_label), inputs[pos]);
      }
      saveButton = new EButton("save", "Save", 'S', this);
      JScrollPane sp = new JScrollPane(inputPanel);
      panel.add(sp, BorderLayout.CENTER);
      panel.add(saveButton, BorderLayout.SOUTH);
      panel.setBorder(BorderFactory.createTitledBorder("Parameters"));
      return panel;
   }

   @Override
   public void actionPerformed(ActionEvent ev) {
      String cmd = ev.getActionCommand();
      Object src = ev.getSource();
      // Either the command string or the button itself as the event source triggers the save.
      if (cmd.equals("saveButton") || src.equals(saveButton)) {
         save();
      }
   }

   protected void save() {
      // Does nothing unless an edit has been made.
      if (changed) {
         // The record is read again just before the write. Only subvalues 1 and 2 of attribute 8
         // for rows 1 to inputs.length are replaced, and every other field keeps its latest stored
         // value.
         EDynArray newRecord = Tools.readRecord("SSRS.SETUP.WIDGET", id);
         for (int i = 0; i < inputs.length; i++) {

            newRecord.set(8, i + 1, 1, inputs[i].getID());
            newRecord.set(8, i + 1, 2, inputs[i].getDisplayString());
         }
         Tools.writeRecord("SSRS.SETUP.WIDGET", id, newRecord);
         EclipseOptionPane.showMessageDialog("", this, "Saved Succesfully");
         saved = true;
         changed = false;

      }
   }

   public String getTitle() {
      return "SQL SSRS Report Parameter Defaults";
   }

   public void inputValueChanged(InputChangeEvent e) {
      String oldID = e.getOldID();
      String newID = e.getNewID();
      // An event whose new ID equals the old one, such as re-entering the same value, leaves
      // changed as it was.
      if (!newID.equals(oldID)) {
         changed = true;
      }
   }

   private DynamicInputValidation dynamicValidation = new DynamicInputValidation();
   public boolean saved = false;

}
