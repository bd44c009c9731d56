/*
 * Lets the user edit the options of an EISGraph (detail level, transaction type, sort order, time
 * period) and choose which measures it graphs. The constructor installs choice lists from the
 * graph and copies its current values into the input fields and the save_ strings. initContent
 * builds the panel and the two tables and must run before any button or key action, since those
 * act on the tables. Field edits and table moves only update this pane's state and set ret_val to
 * "change". OK writes everything back to the graph; Cancel leaves the graph untouched.
 */
package com.obnedor.eis;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseDialogContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class SolarEISOptions extends ContentPane
  implements EclipseDialogContentPane, ActionListener, InputChangeListener
{
   /**
    * Validations go first because setValidations also loads avail_graph_data, which
    * setGraphDataTable reads later, and gives the transaction and period fields their choice lists
    * before setInputValues puts values in them.
    */
   public SolarEISOptions(EISGraph thisEISGraph)
   {
      EISGraphData = thisEISGraph;
      
      setValidations();
      
      setInputValues();
   }      
   
   /**
    * Handles edits from the four input fields, told apart by event source. Each accepted value
    * goes into its save_ field rather than straight into the graph, so Cancel can drop it.
    */
   public void inputValueChanged(InputChangeEvent evt)
   {
      // An empty warning later suppresses the error dialog, so only the parse and range checks
      // below produce a message.
      String warning = new String();
      boolean err = false;
      Component field_to_focus = null;
      Object src = evt.getSource();


      if (src.equals(detLevel))
      {
         int new_detLevel = 0;
         
         try
         {
            new_detLevel = Integer.parseInt(detLevel.getID().toString());
         }
         catch (NumberFormatException ex)
         {            
            warning = "Detail Level Must Be An Integer";
            err = true;
            LOGGER.warn(warning, ex);
         }
         catch (Exception ex)
         {
            LOGGER.error("Unknown Exception in SolarEISOptions when entering Detail Level",
               ex);
            // Unexpected failures are only logged: the warning stays empty so no dialog appears,
            // but the field is still reset and refocused below.
            warning = "";
            err = true;
         }
         
         if (!err)
         {
            // Only positive integers are accepted: "5" is saved as "5", while "0" or "-2" raise
            // the greater-than-0 warning.
            if (new_detLevel > 0)
            {
               save_DetLevel = Integer.toString(new_detLevel);
               ret_val = "change";
            }
            else
            {
               warning = "Detail Level Must Be Greater Than 0";
               err = true;
            }
            
         }

         if (err)
         {
            field_to_focus = detLevel;
            if(!warning.equals(""))
            {
               EclipseOptionPane.showErrorMessage(
                  "inputValueChanged", this, warning,
                  "Solar EIS Options");
            }

            // On any bad entry the field is put back to the last good value, which save_DetLevel
            // keeps; prev_detLevel is never updated here.
            detLevel.setValue(save_DetLevel);
            // Focus returns to the detail field so the user can correct the entry at once.
            field_to_focus.requestFocus();
            return;
         }
      }//if
      else if (src.equals(cmbTransType))
      {
         // The field's ID, not its shown text, is saved, and it is what storeAllData later passes
         // to the graph.
         save_TransType = cmbTransType.getID().toString(); 
         ret_val = "change";        
      }//else if
      else if (src.equals(cmbSortBy))
      {
         save_SortBy = cmbSortBy.getID().toString();
         ret_val = "change";
      }//else if
      else if (src.equals(cmbPeriod))
      {
         save_Period = cmbPeriod.getID().toString();
         ret_val = "change";
      }//else if
   }//public void inputValueChanged(InputChangeEvent evt)


   /**
    * The move buttons are matched by the action command createButton gave them, while OK and
    * Cancel are matched by object identity.
    */
   public void actionPerformed(java.awt.event.ActionEvent evt)
   {
      Object src = evt.getSource();
      String cmd = evt.getActionCommand();
      
      //"add_button" clicked
      if (cmd.equals("add_button"))
      {
         addGraphData();
         ret_val = "change";         
      }
      //"remove_button" clicked
      else if (cmd.equals("remove_button"))
      {
         removeGraphData();
         ret_val = "change";
      }
      //"OK" clicked
      else if (src == optsOK)
      {
         // storeAllData runs even when nothing changed; ret_val then reports "Cancel" (it is still
         // null or unchanged) so the caller can tell no edit was made.
         storeAllData();
         if (ret_val == "change")
            ret_val = "OK";
         else
            ret_val = "Cancel";
         
         closeWindow();
      }
      //"Cancel" clicked
      else if (src == optsCancel)
      {
         // Cancel discards the save_ values and table moves, because nothing is written to the
         // graph.
         ret_val = "Cancel";
         closeWindow();
      }
   }
   
   
   /**
    * Lays out labels in column 0 and input fields in column 1 for rows 0 to 3, then the graph data
    * panel in row 4 spanning both columns; the two tables are created here, so storeAllData and
    * the move actions depend on this having run.
    */
   public void initContent()
   {
      setTitle("Solar EIS Options");
      GridBagConstraints gc = new GridBagConstraints();
      setLayout(new BorderLayout());
      JPanel optPanel = new JPanel(new GridBagLayout());
      JPanel buttonPanel = new JPanel(new FlowLayout());
      
      // A null group gives a plain EButton; because an icon is passed, the "<<" and ">>" text
      // appears only if the icon failed to load.
      add_button = 
         createButton("<<", "add_button",
                      LEFT_ARROW_ICON, null);

      remove_button = 
         createButton(">>", "remove_button", 
                      RIGHT_ARROW_ICON, null);
      
      add_button.setMnemonic('A');
      remove_button.setMnemonic('R');
      optsOK.setMnemonic('O');
      optsCancel.setMnemonic('C');
      
      //Set up local panel
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.BOTH;
      gc.insets = new Insets(5, 0, 0, 5);
      gc.weightx = 0;
      gc.weighty = 1;
      gc.gridwidth = 1;
      gc.gridheight = 1;
                  
      gc.gridx = 0;
      gc.gridy = 0;
      optPanel.add(new JLabel("Detail Level"), gc);
                  
      gc.gridy++;
      optPanel.add(new JLabel("Transaction Type"), gc);      

      gc.gridy++;
      optPanel.add(new JLabel("Sort By"), gc);

      gc.gridy++;
      optPanel.add(new JLabel("Period"), gc);

      // The field column gets weightx 1 so extra width goes to the inputs, not the labels.
      gc.gridx = 1;
      gc.gridy = 0;
      gc.weightx = 1;
      gc.insets = new Insets(5, 5, 0, 0);
      gc.gridheight = 1;
      optPanel.add(detLevel, gc);

      gc.gridy++;
      optPanel.add(cmbTransType, gc);

      gc.gridy++;
      optPanel.add(cmbSortBy, gc);
      
      gc.gridy++;
      optPanel.add(cmbPeriod, gc);

      EclipseTableColumn[] graph_data_column = 
         new EclipseTableColumn[1];
      EclipseTableColumn[] available_column = 
         new EclipseTableColumn[1];

      graph_data_column[0] = 
         TableColumnFactory.createReadOnlyColumn(
            "Graph Data", false, 10);
      available_column[0] = 
         TableColumnFactory.createReadOnlyColumn(
            "Available", false, 10);

      graph_data_table = new EclipseTable(graph_data_column, 
                                          false, true);
      available_table = new EclipseTable(available_column, 
                                         false, true);


      JPanel gd_button_panel = new JPanel(new GridLayout(2,1));
      gd_button_panel.add(add_button);
      gd_button_panel.add(remove_button);

      // Alt+Left and Alt+Right mirror the << and >> buttons, and like them set ret_val to
      // "change".
      setupKeystrokeListeners();

      // Inside the graph data panel the selected table sits in column 0, the move buttons in
      // column 1 and the available table in column 2, matching the arrow directions.
      GridBagConstraints gdc = new GridBagConstraints();
      gdc.insets = new Insets(0, 5, 0, 5);
      gdc.gridy = 0;
      gdc.gridx = 0;
      gdc.weighty = 1;
      
      JPanel graph_data_panel = new JPanel(new GridBagLayout());
      gdc.anchor = GridBagConstraints.NORTH;
      graph_data_panel.add(graph_data_table.getScrollContainer(), gdc);
      gdc.anchor = GridBagConstraints.CENTER;
      gdc.weighty = 0;
      gdc.gridx = 1;
      graph_data_panel.add(gd_button_panel, gdc);
      gdc.anchor = GridBagConstraints.NORTH;
      gdc.weighty = 1;
      gdc.gridx = 2;
      graph_data_panel.add(available_table.getScrollContainer(), gdc);
      graph_data_panel.setBorder(new TitledBorder("Graph Data"));
            
      // Must follow table creation, since it fills both tables.
      setGraphDataTable();

      gc.gridx = 0;
      // Advances to row 4, just below the Period row.
      gc.gridy++;
      gc.gridwidth = 2;
      gc.gridheight = 5;
      optPanel.add(graph_data_panel, gc);
            
      //Setup button panel
      buttonPanel.add(optsOK);
      buttonPanel.add(optsCancel);
      
      //Set button action listeners
      optsOK.addActionListener(this);
      optsCancel.addActionListener(this);
      
      //Add input change listeners
      detLevel.addInputChangeListener(this);
      cmbTransType.addInputChangeListener(this);
      cmbSortBy.addInputChangeListener(this);
      cmbPeriod.addInputChangeListener(this);

      add(optPanel, BorderLayout.NORTH);
      add(buttonPanel, BorderLayout.SOUTH);
   }

   private void setupKeystrokeListeners()
   {
      ActionMap amap = this.getActionMap();
      amap.put(
         "add-dataset", new EAction(this)
         {
            public void runAction(ActionEvent e)
            {
               addGraphData();
               ret_val = "change";
            }
         });

      amap.put(
         "rem-dataset", new EAction(this)
         {
            public void runAction(ActionEvent e)
            {
               removeGraphData();
               ret_val = "change";
            }
         });

      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcuts work while focus is anywhere inside
      // this pane, for example in one of the tables.
      InputMap imap = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      imap.put(KeyStroke.getKeyStroke(
                  KeyEvent.VK_LEFT, InputEvent.ALT_MASK), "add-dataset");
      imap.put(KeyStroke.getKeyStroke(
                  KeyEvent.VK_RIGHT, InputEvent.ALT_MASK), "rem-dataset");
   }//private void setupKeystrokeListeners()


   /**
    * With a group the button becomes a JToggleButton joined to it; without one it is a push
    * button. Every button reports to this pane's actionPerformed.
    */
   protected AbstractButton createButton(String title, 
                                         String action_command, 
                                         ImageIcon icon,
                                         ButtonGroup group)
   {
      AbstractButton button;

      if (group == null)
      {
         button = new EButton();
      } 
      else
      {
         button = new JToggleButton();
         group.add(button);
      }
      button.setActionCommand(action_command);
      button.addActionListener(this);
      
      if (icon != null)
      {
         button.setIcon(icon);
      } 
      else
      {
         button.setText(title);
      }

      button.setFocusPainted(false);

      return button;
   }//protected AbstractButton createButton()


   /**
    * Fills the Available table with the valid measures minus those already graphed. For example,
    * with available A, B, C and graph data B, B is found at position 2 and deleted, leaving A and
    * C. Positions are 1-based and Tools.locate gives a non-positive result when nothing matches,
    * so unmatched graph entries remove nothing.
    */
   private void setGraphDataTable()
   {//private void setGraphDataTable()
      // Create an array for all of the Available Graph Data.
      DynArray avail_array = new DynArray(avail_graph_data);

      // Create an array for the columns selected to graph
      DynArray gd_array = new DynArray(EISGraphData.getGraphData());

      // Take out all entries from avail_array that are contained in gd_array
      int gd_ct = gd_array.count(1);
      for (int i = 1; i <= gd_ct; i++)
      {
         int pos = Tools.locate(gd_array.get(1, i), avail_array, 1, 0);
         if (pos > 0)
           avail_array.delete(1, pos);
      }//for

      // Fill in the columns to be graphed and the available columns
      available_table.setData(new EDynArray(Tools.raise(avail_array)));
      graph_data_table.setData(new EDynArray(Tools.raise(gd_array)));

   }//private void setGraphDataTable()

   public String getReturnValue()
   {
      return ret_val;
   }

   /**
    * Walks the selection from last to first so deleting a row does not shift rows still to be
    * moved: with rows 1 and 3 selected, row 3 goes first and row 1 keeps its index. An
    * out-of-range index ends the whole loop, keeping moves already made.
    */
   private void addGraphData()
   {
      int[] sel_gds = available_table.getSelectedRows();
      int sel_gd_ct = available_table.getSelectedRowCount();
      for (int i = sel_gd_ct - 1; i >= 0; i--)
      {
         int sel_gd = sel_gds[i];
         if (sel_gd < 0 || sel_gd > available_table.getRowCount())
            return;
         String gd_id = available_table.getValueAt(sel_gd,0).toString();
         graph_data_table.addRow(new EDynArray(gd_id));
         available_table.deleteRow(sel_gd);
      }//for
   }//private void addGraphData()    

   /**
    * Same backward walk as addGraphData, but the one-row minimum is checked on each pass. With
    * three rows all selected, rows 2 and 1 move, then row 0 triggers the error and stays.
    */
   private void removeGraphData()
   {
      int[] sel_gds = graph_data_table.getSelectedRows();
      int sel_gd_ct = graph_data_table.getSelectedRowCount();

      for (int i = sel_gd_ct - 1; i >= 0; i--)
      {         
         int sel_gd = sel_gds[i];

         if (sel_gd < 0 || sel_gd > graph_data_table.getRowCount())
            return;

         if (graph_data_table.getRowCount() == 1)
         {//if
            EclipseOptionPane.showErrorMessage(
               "removeGraphData", this, 
               "Must Have At Least One Data Set",
               "Solar EIS Options");
            return;
         }//if

         String gd_id = graph_data_table.getValueAt(sel_gd,0).toString();

         available_table.addRow(new EDynArray(gd_id));
         graph_data_table.deleteRow(sel_gd);         
      }//for
   }//private void removeGraphData()  


   /**
    * Writes the last accepted field values, not the fields' current contents, so a rejected detail
    * level never reaches the graph; the graph data list is read from the table as it now stands.
    */
   private void storeAllData()
   {
      EISGraphData.setDetailLevel(save_DetLevel);
      EISGraphData.setTransactionType(save_TransType);
      EISGraphData.setSortOrder(save_SortBy);
      EISGraphData.setTimePeriod(save_Period);

      EISGraphData.setGraphData(Tools.lower(graph_data_table.getData()));
   }//private void storeAllData()


   /**
    * Fields and save_ copies start from the same graph values, so OK with no edits writes back
    * what was read. Integer.parseInt throws if the detail field's ID is not an integer, and that
    * would leave the constructor.
    */
   private void setInputValues()
   {
      detLevel.setValue(EISGraphData.getDetailLevel().toString());
      cmbTransType.setValue(
         EISGraphData.getTransactionType().toString());
      cmbSortBy.setValue(EISGraphData.getSortOrder().toString());
      cmbPeriod.setValue(EISGraphData.getTimePeriod().toString());
      
      save_DetLevel = EISGraphData.getDetailLevel().toString();
      save_TransType = EISGraphData.getTransactionType().toString();
      save_SortBy = EISGraphData.getSortOrder().toString();
      save_Period = EISGraphData.getTimePeriod().toString();

      prev_detLevel = Integer.parseInt(detLevel.getID().toString());
   }//private void setInputValues()


   /**
    * The graph's valid periods and transactions get the same "D:" prefix as the fixed sort-order
    * list below.
    */
   private void setValidations()
   {
      cmbPeriod.setValidation(
         new Validation("D:" + EISGraphData.getValidPeriods(), ""));
      cmbTransType.setValidation(
         new Validation("D:" + EISGraphData.getValidTransactions(), ""));
      avail_graph_data = EISGraphData.getValidMeasures();
   }//private void setValidations()



   /**
    * Created with the pane, but their listeners are attached only in initContent.
    */
   EButton optsOK = new EButton("OK", "OK");
   EButton optsCancel = new EButton("Cancel", "Cancel");
      
   // Input Fields for Options Selection
   protected InputField detLevel = new InputField("", null, 3, true);
   InputField cmbTransType = new InputField("", new Validation("",""), 30, true);
   InputField cmbSortBy = new InputField(
      "", new Validation("D:,Descending,Ascending", ""), 30, true);  
   InputField cmbPeriod = new InputField("", new Validation("",""), 30, true);

   EclipseTable graph_data_table;
   EclipseTable available_table;
   String avail_graph_data;

   /**
    * The graph being edited; it changes only through storeAllData on OK.
    */
   private EISGraph EISGraphData;
   private int prev_detLevel;
   /**
    * Last accepted value of each option, kept as strings and written to the graph on OK.
    */
   private String save_DetLevel;
   private String save_TransType;
   private String save_SortBy;
   private String save_Period;
   /**
    * Null until an edit or move sets "change"; OK turns that into "OK" and otherwise into
    * "Cancel", and getReturnValue hands it to the caller.
    */
   private String ret_val;

   // "left arrow" button
   protected AbstractButton add_button;
   // "right arrow" button
   protected AbstractButton remove_button;

   //Icons
   protected static ImageIcon LEFT_ARROW_ICON =
      ImageLoader.getImageIcon("left_arrow_icon.gif");
   /**
    * Both icons are static, so they are loaded once for the class and shared by every instance.
    */
   protected static ImageIcon RIGHT_ARROW_ICON =
      ImageLoader.getImageIcon("right_arrow_icon.gif");
   
   //Logger
   private static final Logger LOGGER = Logger.getLogger(SolarEISOptions.class); 
} //public class SolarEISOptions extends ContentPane 
   //implements EclipseDialogContentPane, ActionListener, InputChangeListener
