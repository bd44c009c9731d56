/*
 * Edits one residential heat loss record, kept as an EDynArray in the HEAT file. Fields 2, 4 to 7
 * and 9 to 17 map to the inputs, and field 3 is derived on save. Choosing an id in the job number
 * field reads that record into the inputs; "New" gets a fresh id from a server subroutine and
 * fills the factors with the standard values. The shared changed flag decides when the user is
 * asked to save, and getExternalMenus must build the menu before setMenusEnabled runs.
 */
package com.obnedor.reports.orders;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class HeatLoss extends ContentPane implements ActionListener, InputChangeListener {
  /**
   * Routes File menu commands by their action command text; the room dialog gets the current job
   * number, record array and customer name, so it works on the record now shown.
   */
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();

    if (cmd.equals("Room")) {
      EclipseWindowController.showDialog(this, new HeatLossRoomInfo(job_num_input.getID(), data, cus_name), true);
    }
    else if (cmd.equals("Recap")) {
      String temp = "Detail\u00FdSummary";
      EDynArray opts = new EDynArray(temp);
      MenuTableDialog mtd = MenuTableDialog.create(this, "Report Options", new EDynArray("Options"), opts, opts);
      mtd.setTableSize(100, 50);
      mtd.showDialog();
      String opt = mtd.getSelectedID();
      // Closing the option dialog without a choice gives an empty id, which falls back to the
      // summary report.
      if (opt.equals("")) opt = "Summary";
      runReport(opt);
    }
    else if (cmd.equals("Save")) {
      saveData();
    }
    else if (cmd.equals("Delete")) {
      deleteRecord();
    }
    else if (cmd.equals("New")) {
      createNewHeatLoss();
    }

    if (cmd.equals("Exit")) closeWindow();
  }

  /**
   * Copies each input's id back into the same record position that displayData reads from, then
   * writes the whole array under the current id; field 8 is not set here.
   */
  protected void saveData() {
    data.set(2,  date_input.getID());
    data.set(4,  calculator_input.getID());
    data.set(5,  customer_input.getID());
    data.set(6,  job_input.getID());
    data.set(7,  notes_input.getID());
    data.set(9,  design_input.getID());
    data.set(10, glass_input.getID());
    data.set(11, wall_input.getID());
    data.set(12, ceiling_input.getID());
    data.set(13, floor_input.getID());
    data.set(14, slab_input.getID());
    data.set(15, infiltration_input.getID());
    data.set(16, water_input.getID());
    data.set(17, baseboard_input.getID());

    // Field 3 records whether the baseboard output still equals the last standard value, "580":
    // 580 gives STANDARD and 600 gives SPECIFIED. Only this one factor is compared.
    if (data.get(17).equals("580")) {
      data.set(3, "STANDARD");
    } else {
      data.set(3, "SPECIFIED");
    }

    // Clearing the status text and the changed flag after the write keeps windowCloseAllowed and
    // createNewHeatLoss from asking again about data already written.
    Tools.writeRecord("HEAT", id, data);
    status_label.setText("");
    changed = false;
  }

  /**
   * Unsaved edits bring up a three-way prompt: Cancel keeps the window open, No closes without
   * saving, and any other answer saves first and then closes.
   */
  public boolean windowCloseAllowed() {
    if (changed) {
      int ret_val = EclipseOptionPane.showConfirmDialog("windowCloseAllowed", this,
                                                        "Save changes made to this heat loss report?",
                                                        "Confirm Exit", EclipseOptionPane.YES_NO_CANCEL_OPTION,
                                                        EclipseOptionPane.QUESTION_MESSAGE);

      if (ret_val == EclipseOptionPane.CANCEL_OPTION) return false;
      else if (ret_val == EclipseOptionPane.NO_OPTION) return true;

      saveData();
      return true;
    }
    return true;
  }

  /**
   * On a confirmed Yes the record goes to Tools.updateRecord for the HEAT file. The pane is then
   * reset to an empty array and a blank customer, the record menu items are disabled, and focus
   * returns to the job number field so another id can be chosen.
   */
  protected void deleteRecord() {
    int ret_val = EclipseOptionPane.showConfirmDialog("deleteRecord", this,
                                                      "Are you sure you want to delete this record?",
                                                      "Confirm Delete",
                                                      EclipseOptionPane.YES_NO_OPTION);

    if (ret_val == EclipseOptionPane.YES_OPTION) {
      Tools.updateRecord(this, id, data, data, true, "HEAT");

      data = new EDynArray();
      cus_name = "";
      job_num_input.setValue("");
      displayData(data);
      setMenusEnabled(false);
      job_num_input.requestFocus();
    }
  }

  /**
   * Passes the id, record, customer name and chosen option in arguments 0 to 3 of HEAT.LOSS.RECAP
   * and reads the document id back from argument 4; a viewer window opens only when that id is
   * non-empty.
   */
  protected void runReport(String opt) {
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("HEAT.LOSS.RECAP", 5);
      sbr.setArg(0, id);
      sbr.setArg(1, data);
      sbr.setArg(2, cus_name);
      sbr.setArg(3, opt);
      sbr.call();
      doc_id = sbr.getArg(4);
    } catch (SessionException ue) {
      ue.printStackTrace();
    }

    // Create a report viewer and give the doc id
    if ((doc_id != null) && (!doc_id.equals(""))) {
      ReportViewer rv = new ReportViewer(doc_id, true);
      EclipseWindowController.createWindow(this, rv);
    }
  }

  /**
   * Any input change marks the record as changed, except a change to the job number field, which
   * loads or creates a record instead.
   */
  public void inputValueChanged(InputChangeEvent ev) {
    boolean was_changed = changed;
    changed = true;

    // Check for a job number selection or new heat loss report creation
    if (ev.getSource().equals(job_num_input)) {
      // Picking a record is not an edit, so the flag is reset; clearing the field returns early
      // and leaves the menus as they were.
      changed = false;

      if (ev.getNewID().equals("")) return;

      setMenusEnabled(true);

      if (ev.getNewID().equals("New")) {
        // Restoring the flag from before this event lets createNewHeatLoss still offer to save
        // edits made to the record on screen.
        changed = was_changed;
        createNewHeatLoss();
      }
      else {
        id = ev.getNewID();
        id_label.setText("Heat Loss ID : " + id);
        data = Tools.readRecord("HEAT", id);

        // A missing record is replaced by an empty array so displayData reads every field as empty
        // text.
        if (data == null) data = new EDynArray("");

        displayData(data);
      }

    }

    // Clear number values longer than five characters
    if (ev.getSource() instanceof NumberInput) {
      // Any number entry longer than five characters, such as "123456", is blanked, and focus goes
      // back to the field that changed.
      String s = ev.getNewID();
      int i = s.length();
      if ( i > 5 ) ((NumberInput)ev.getSource()).setValue("");
      ((NumberInput)ev.getSource()).requestFocus();

    }

  }

  /**
   * Offers to save pending edits first: Cancel aborts with nothing replaced, Yes saves and No
   * discards.
   */
  protected void createNewHeatLoss() {
    if (changed) {
      int ret_val = EclipseOptionPane.showConfirmDialog("createNewHeatLoss", this,
                                                        "Save changes made to this heat loss report?",
                                                        "Confirm Create New", EclipseOptionPane.YES_NO_CANCEL_OPTION,
                                                        EclipseOptionPane.QUESTION_MESSAGE);

      if (ret_val == EclipseOptionPane.CANCEL_OPTION) return;

      if (ret_val == EclipseOptionPane.YES_OPTION) {
        saveData();
      }
    }

    // Get the heat loss id
    try {
      // Of the seven arguments to JAVA.GET.NEW.ID, this call fills 0, 3 and 4, and reads the new
      // id from argument 1 and an error message from argument 6. Any non-empty message stops
      // creation before the current record is replaced.
      EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.NEW.ID", 7);
      sbr.setArg(0, "NEXT.HT");
      sbr.setArg(3, "R%6");
      sbr.setArg(4, "HEAT");
      sbr.call();
      id = sbr.getArg(1);
      String err = sbr.getArg(6);

      if (!err.equals("")) {
        EclipseOptionPane.showErrorMessage("createNewHeatLoss2", this, err, "Error Retrieving File ID");
        return;
      }

      data = new EDynArray();
      cus_name = "";

      // Fill in the data array with the standard values
      for (int i=9; i < stds.length+9; i++) {
        // Copies the nine standard values into fields 9 to 17 by position, so stds[0] "70" lands
        // in field 9 and stds[8] "580" in field 17, matching the factor inputs.
        data.set(i, stds[i-9]);
      }

      // The calculator defaults to the logged-in user and the date to today, converted into the
      // form the date input and record use.
      data.set(4, EclipseSession.getUserID());
      Date d = Calendar.getInstance().getTime();
      String ecl_d = ToolsDateTime.convertDateJavaToEclipse(d);
      data.set(2,  ecl_d);
      displayData(data);
    } catch (SessionException ue) {
       LOGGER.error("Failed to complete call to subroutine " + "JAVA.GET.NEW.ID" + ".", ue);
    }

    status_label.setText("New Item");
    id_label.setText("Heat Loss ID : " + id);
    job_num_input.setValue(id);
    setMenusEnabled(true);
    // The new record has not been written yet, so it starts as changed, and closing or creating
    // another will prompt to save it.
    changed = true;
  }

  /**
   * Reads the same positions saveData writes. Only the customer field holds an id, so its name
   * comes from the ENTITY file and is shown beside it; a blank id skips the lookup and clears the
   * name.
   */
  protected void displayData(EDynArray data) {
    date_input.setID(data.get(2).toString());
    calculator_input.setValue(data.get(4));

    // Get the customer name
    if (!data.get(5).toString().equals(""))
      cus_name = Tools.readRecord("ENTITY", data.get(5).toString(), 1).toString();
    else
      cus_name = "";

    customer_input.setValue(data.get(5).toString(), cus_name);
    job_input.setValue(data.get(6));
    notes_input.setValue(data.get(7));
    design_input.setValue(data.get(9));
    glass_input.setValue(data.get(10));
    wall_input.setValue(data.get(11));
    ceiling_input.setValue(data.get(12));
    floor_input.setValue(data.get(13));
    slab_input.setValue(data.get(14));
    infiltration_input.setValue(data.get(15));
    water_input.setValue(data.get(16));
    baseboard_input.setValue(data.get(17));
  }

  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * Builds a fresh one-entry File menu with this pane as listener on each item, then disables the
   * record items until a job number is picked.
   */
  public Component[] getExternalMenus() {
    menu = new EMenu[1];

    menu[0] = new EMenu("File", 'F');
    menu[0].addItem("New",      KeyEvent.VK_N, 0, this);
    menu[0].addItem("Room",     KeyEvent.VK_R, 0, this);
    menu[0].addItem("Recap",    99, 0, this);
    menu[0].addSeparator();
    menu[0].addItem("Save",     KeyEvent.VK_S, 0, this);
    menu[0].addItem("Delete",   KeyEvent.VK_D, 0, this);
    menu[0].addSeparator();
    menu[0].addExitItem(this);

    setMenusEnabled(false);
    return menu;
  }

  /**
   * Indices 1, 2, 4 and 5 line up with Room, Recap, Save and Delete when each separator takes an
   * index of its own; New and Exit stay enabled. Only the Delete item gets this pane as its
   * parent.
   */
  protected void setMenusEnabled(boolean enabled) {
    EMenuItem m1 = (EMenuItem)menu[0].getItem(1);
    m1.setEnabled(enabled);
    m1 = (EMenuItem)menu[0].getItem(2);
    m1.setEnabled(enabled);
    m1 = (EMenuItem)menu[0].getItem(4);
    m1.setEnabled(enabled);
    m1 = (EMenuItem)menu[0].getItem(5);
    m1.setEnabled(enabled);
    m1.setParentPane(this);
  }

  /**
   * Fills the job number choices from JAVA.GET.HEAT.IDS, with the existing ids in argument 0 and
   * their matching descriptions in argument 1; on failure the error is logged and the earlier
   * validation stays in place.
   */
  protected void getHeatIDs() {
    // Load the heat loss ids for the job number input
    try {
      EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.HEAT.IDS", 2);
      sbr.call();

      EDynArray heat_ids = new EDynArray(sbr.getArg(0));
      EDynArray descriptors = new EDynArray(sbr.getArg(1));
      job_num_input.setValidation(new DataValidation(heat_ids, descriptors));
    } catch (SessionException ue) {
      LOGGER.error("Failed to complete call to subroutine " + "JAVA.GET.HEAT.IDS" + ".", ue);
    }
  }

  /**
   * Lays out one row of the factor grid: the label in column 0 with no extra width, the input in
   * column 1, and the right-aligned standard value in column 2. The shared row counter then moves
   * down so the next call lands below.
   */
  protected void addBottomComp(String label, Component c, String dflt_val) {
    ELabel desc = new ELabel("desc_lbl", label);
    ELabel dflt = new ELabel("dflt_lbl", dflt_val);
    dflt.setHorizontalAlignment(SwingConstants.RIGHT);

    gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0.0;
    bottompanel.add(desc, gbc);
    gbc.weightx = 1.0; gbc.gridx = 1;

    bottompanel.add(c, gbc);
    gbc.weightx = 1.0; gbc.gridx = 2;

    bottompanel.add(dflt, gbc);
    row++;
  }

  public void initContent() {
    // The order of these values must match the factor rows below and record fields 9 to 17.
    // createNewHeatLoss copies them by position, and saveData compares field 17 with the last one.
    stds = new String[] {"70", "0.61", "0.07", "0.08", "0.04", "0.69", "0.012", "180", "580"};
    data = new EDynArray();

    // Create all of the components
    job_num_input          = new InputField("job_num_inp", new Validation(), -1, true);
    job_num_input.setPreferredWidth(25);
    job_num_input.addInputChangeListener(this);
    date_input             = new DateInput("date_inp", true);
    date_input.addInputChangeListener(this);
    calculator_input       = new InputField("calc_inp", new Validation(), 20, true);
    calculator_input.addInputChangeListener(this);
    customer_input         = new InputField("cust_inp", new CustomerValidation(), 30, true);
    customer_input.addInputChangeListener(this);
    job_input              = new InputField("job_inp", new Validation(), 50, true);
    job_input.addInputChangeListener(this);
    notes_input            = new InputField("notes_inp", new Validation(), 50, true);
    notes_input.addInputChangeListener(this);


    // Create all of the panels
    InputPanel toppanel = new InputPanel();
    toppanel.add("Job Number", job_num_input);
    toppanel.setBorder(BorderFactory.createTitledBorder(""));

    InputPanel centerpanel = new InputPanel();
    centerpanel.add("Date", date_input);
    centerpanel.add("Calculator", calculator_input);
    centerpanel.add("Customer Name", customer_input);
    centerpanel.add("Job", job_input);
    centerpanel.add("Notes", notes_input);
    centerpanel.setBorder(BorderFactory.createTitledBorder(""));

    design_input           = new NumberInput("design_inp", 0);
    design_input.addInputChangeListener(this);
    design_input.setPreferredWidth(3);
    glass_input            = new NumberInput("glass_inp", 3);
    glass_input.addInputChangeListener(this);
    wall_input             = new NumberInput("wall_inp", 3);
    wall_input.addInputChangeListener(this);
    ceiling_input          = new NumberInput("ceiling_inp", 3);
    ceiling_input.addInputChangeListener(this);
    floor_input            = new NumberInput("floor_inp", 3);
    floor_input.addInputChangeListener(this);
    slab_input             = new NumberInput("slab_inp", 3);
    slab_input.addInputChangeListener(this);
    infiltration_input     = new NumberInput("infiltration_inp", 3);
    infiltration_input.addInputChangeListener(this);
    water_input            = new NumberInput("water_inp", 3);
    water_input.addInputChangeListener(this);
    baseboard_input        = new NumberInput("baseboard_inp", 3);
    baseboard_input.addInputChangeListener(this);

    bottompanel = new JPanel(new GridBagLayout());
    bottompanel.setBorder(BorderFactory.createTitledBorder(""));
    gbc = Tools.createConstraints();
    // The first grid row is a header, so the factor rows start at row 1.
    addBottomComp(" ", new ELabel("factor_lbl", "** Factors **"), "** Standard **");
    addBottomComp("Design Temperature", design_input, stds[0]);
    addBottomComp("Glass Factor", glass_input, stds[1]);
    addBottomComp("Wall Factor", wall_input, stds[2]);
    addBottomComp("Ceiling Factor", ceiling_input, stds[3]);
    addBottomComp("Floor Factor", floor_input, stds[4]);
    addBottomComp("Slab Factor", slab_input, stds[5]);
    addBottomComp("Infiltration Factor", infiltration_input, stds[6]);
    addBottomComp("Water Temperature", water_input, stds[7]);
    addBottomComp("Baseboard Output per foot", baseboard_input, stds[8]);
    // Add status bar
    EclipseStatusBar sb = new EclipseStatusBar();
    id_label = new ELabel("heat_lbl", "Heat Loss ID : ");
    sb.add(id_label, 0.8);
    status_label = new ELabel("status_lbl");
    status_label.setForeground(Color.red);
    sb.add(status_label, 1.0);

    JPanel maincenterpanel = new JPanel(new BorderLayout());
    maincenterpanel.add(centerpanel, BorderLayout.CENTER);
    maincenterpanel.add(bottompanel, BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    add(toppanel, BorderLayout.NORTH);
    add(maincenterpanel, BorderLayout.CENTER);
    add(sb, BorderLayout.SOUTH);
    pack();

    setTitle("Residential Heat Loss Calculation");
  }

  /**
   * Each time the frame opens, the job number choices are reloaded from the server.
   */
  public void frameOpened(EclipseFrameEvent ev) {
    getHeatIDs();
  }

  protected InputField job_num_input;
  protected InputField calculator_input;
  protected InputField customer_input;
  protected InputField job_input;
  protected InputField notes_input;
  protected DateInput date_input;
  protected NumberInput design_input;
  protected NumberInput glass_input;
  protected NumberInput wall_input;
  protected NumberInput ceiling_input;
  protected NumberInput floor_input;
  protected NumberInput slab_input;
  protected NumberInput infiltration_input;
  protected NumberInput water_input;
  protected NumberInput baseboard_input;
  protected JPanel bottompanel;
  protected GridBagConstraints gbc;
  /**
   * Next free row in the factor grid; addBottomComp reads it and moves it forward.
   */
  protected int row = 0;
  protected String[] stds;
  protected String id = "";
  protected String cus_name = "";
  protected String doc_id = "";
  protected EDynArray data;
  protected EclipseFrame f;
  protected EMenu[] menu;
  protected JLabel status_label;
  protected JLabel id_label;
  /**
   * True while the inputs differ from the record last saved or loaded; it controls the save
   * prompts in windowCloseAllowed and createNewHeatLoss.
   */
  protected boolean changed;

  private static final Logger LOGGER = Logger.getLogger(HeatLoss.class);
}
