package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PhantomParameters extends ContentPane
{
  private InputField name_field;
  private DateInput date_field;
  private InputField proc_id_field;
  private EclipseTable table;
  private EButton multi_but;
  private EButton ok_but;
  private String log_id;
  private EDynArray multi_list;
  
  public PhantomParameters(String log_id)
  {
    super("Phantom Parameters");
    this.log_id = log_id;
  }
  
  /**
   *  This method is called when this frame is initially opened.
   */
  public void frameOpened(EclipseFrameEvent evt)
  {
    readData();
  }
  
  /**
   *  Method to init all components on this dialog box.
   */
  public void initContent()
  {
    setLayout(new BorderLayout());
    add(buildInputPanel(), BorderLayout.NORTH);
    add(buildTable(), BorderLayout.CENTER);
    add(buildButtonPanel(), BorderLayout.SOUTH);
    
  } // END initContent()
  
  /**
   * Method to put both buttons (ok_but and multi_but) on the button panel.
   */
  private JPanel buildButtonPanel()
  {
    multi_but = new EButton("multi", "Multiple Values", 'M', this);
    multi_but.setEnabled(false);
    ok_but = new EButton("ok", "OK", 'O', this);
    
    JPanel panel = new JPanel();
    panel.add(ok_but);
    panel.add(multi_but);
    
    return panel;
  }
  
  private JPanel buildInputPanel()
  {
    proc_id_field = new InputField("proc_id");
    proc_id_field.setPreferredWidth(20);
    proc_id_field.setEnabled(false);
    
    name_field = new InputField("phantom_name");
    name_field.setPreferredWidth(20);
    name_field.setEnabled(false);
    
    date_field = new DateInput("date");
    date_field.setPreferredWidth(20);
    date_field.setEnabled(false);
    
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    
    panel.add(new JLabel("Process ID"), gc);
    gc.gridx++;
    gc.weightx = 0.3;
    panel.add(proc_id_field, gc);
    
    gc.gridx++;
    gc.weightx = 0;
    panel.add(new JLabel("Phantom"), gc);
    gc.gridx++;
    gc.weightx = 0.3;
    panel.add(name_field, gc);
    
    gc.gridx++;
    gc.weightx = 0;
    panel.add(new JLabel("Date"), gc);
    gc.gridx++;
    gc.weightx = 0.4;
    panel.add(date_field, gc);
    
    return panel;
  }
  
  /**
   * Create a read only table with two columns and put into a scroll pane.
   */
  private Container buildTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Argument", false, 10);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Value", false, 50);
    
    table = new EclipseTable(cols, false);
    table.setGraphEnabled(false);
    table.setVisibleRowCount(16);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    // Register for list selection events to enable/disable multi_but.
    ListSelectionModel rowSM = table.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e)
      {
        // Ignores the intermediate events fired while a selection is still changing, so the button
        // state is only computed once the selection settles.
        if (e.getValueIsAdjusting())
          return;
        int row = table.getSelectedRow();
        // Row 0 is the "Program" row and never has multiple values, so it is excluded. Table row r
        // (r >= 1) holds parameter r, which matches the index used in multi_list, so the row
        // number can be used directly as the key.
        boolean enabled = (row > 0 && multi_list.toBoolean(row));
        multi_but.setEnabled(enabled);
      }
    });
    
    return table.getScrollContainer();
  }
  
  /**
   * Method to read the record for the log entry id passed into the constructor
   * and display it.
   */
  private void readData()
  {
    EDynArray log_data = Tools.readRecord("PHANTOM.LOG", log_id);
    displayData(log_data);
    
  }
  
  /*
   * This method will display a message if the log data is bad or will create and
   * display the table data and display the rest of the fields.
   */
  private void displayData(EDynArray log_data)
  {
    
    // A missing record (null) or an empty one both count as a failed read. In that case the fields
    // and the table are left blank.
    if (log_data == null || log_data.dcount() == 0) {
      // Problem reading the LOG ticket, let's tell them.
      
      String msg = "The parameter list could not be found for this log entry.";
      EclipseOptionPane.showErrorMessage("err1", this, msg);
    }
    else {
      // log_id is a "~"-delimited key. Field 1 holds the date and field 3 holds the process id;
      // field 2 is not shown here.
      String proc_id = Tools.field(log_id, "~", 3);
      String date = Tools.field(log_id, "~", 1);
      String name = log_data.toString(4, 2);
      EDynArray table_data = buildTableData(log_data);
      
      proc_id_field.setValue(proc_id);
      name_field.setValue(name);
      date_field.setDate(date);
      table.setData(table_data);
      // Selecting the first cell fires the selection listener, which sets the initial multi_but
      // state to disabled for the Program row. multi_list has to be built before this point.
      table.selectCellAt(0, 0);
    }
    
  } // END displayData()
  
  /**
   * The purpose of this method is to build the table data array. For parameter
   * values with more than one VM or SVM we will display the text "*Multi*" in
   * the second col of the table and store the values in multi_list.
   */
  private EDynArray buildTableData(EDynArray log_data)
  {
    EDynArray table_data = new EDynArray();
    multi_list = new EDynArray();
    
    table_data.set(1, 1, "Program");
    table_data.set(1, 2, log_data.toString(4, 1));
    
    int pos = 2;
    
    // Parameters 1 through 15 come from attribute 5 and fill table rows 2..16 (1-based). Because
    // the program name occupies row 1, pos is always i + 1.
    for (int i = 1; i < 16; i++) {
      table_data.set(pos, 1, i);
      
      // get the current parameter and raise it to remove VM level.
      EDynArray params = log_data.get(5, i).raise(1);
      
      // store phantom parameters to display in multi value dialog.
      int ct = params.dcount(1);
      // Only parameters with more than one value, or more than one subvalue in their first value,
      // are stored in multi_list. Rows without an entry read back as false from toBoolean, so
      // multi_but stays disabled for them.
      if (ct > 1) { // MULTI
        table_data.set(pos, 2, "*Multi*");
        multi_list.set(i, params);
      }
      else { // this is NOT a VM dealy (check for SVM dealies)
        ct = params.dcount(1, 1);
        if (ct > 1) { // SVM DEALY
          table_data.set(pos, 2, "*Multi*");
          multi_list.set(i, params);
        }
        else { // JUST SHOW IT
          table_data.set(pos, 2, params.toString());
        }
      }
      pos++;
    }
    
    return table_data;
    
  } // END buildTableData()
  
  /**
   * This method will build a text area input that contains all values for this
   * arg.
   */
  private void showMultis()
  {
    int row = table.getSelectedRow();
    // Relies on multi_but being enabled only when the selected row has an entry in multi_list, so
    // params is present here.
    EDynArray params = multi_list.get(row);
    TextAreaInput area = new TextAreaInput("multi_area", 10, 50);
    EDynArray text = new EDynArray();
    
    // this loop takes the EDyn stored in the multi_list and build an edyn
    // that contains the values from the VM.SVM dealies.
    int ct = params.dcount(1);
    for (int i = 1; i <= ct; i++) {
      EDynArray param = params.get(1, i);
      
      int svm_ct = param.dcount(1, 1);
      if (svm_ct > 1) {
        // A dashed separator comes before and after each value that has subvalues, which sets its
        // subvalues apart from single values. When two such values are adjacent, two separators
        // appear between them.
        if (i > 1) { // SEPARATE VM's
          text.set(1, -1, "--------");
        }
        
        for (int j = 1; j <= svm_ct; j++) {
          String val = param.toString(1, 1, j);
          // Empty values are shown as *NULL* so they still take up a visible line in the text
          // area.
          if (val.length() == 0)
            val = "*NULL*"; // DISPLAY EMPTY VALUES
          text.set(1, -1, val);
        }
        
        if (i < ct)
          text.set(1, -1, "--------");
      }
      else {
        String val = param.toString();
        if (val.length() == 0)
          val = "*NULL*"; // DISPLAY EMPTY VALUES
        text.set(1, -1, val);
      }
    }
    
    // Each entry was appended as a new value of attribute 1. The area gets text.toString(), which
    // holds the values in their delimited form.
    area.setID(text.toString());
    area.setEnabled(false);
    
    EclipseOptionPane.showInputDialog("m", this, "", area, "Parameters", false);
    
  } // end showMultis()
  
  /**
   * Method to handle 'actions' (button clicks) from this dialog box.
   */
  public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();
    if (source == ok_but)
      closeWindow();
    else if (source == multi_but)
      showMultis();
    
  }
  
} // END class PhantomParameters
