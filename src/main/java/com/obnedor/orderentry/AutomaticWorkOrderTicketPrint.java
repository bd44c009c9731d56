/*
 * Configures and submits automatic work order ticket printing. It builds a form of branch,
 * location, ship via, stop time, print interval and date fields, checks them, and hands their
 * values to the report framework along with a phantom routine name and a schedule. Named parameter
 * sets are saved to, recalled from and deleted from the CONTROL file under the key "WOE.PRINT~"
 * plus a work ID; the File menu items route these actions back to actionPerformed. getDataVals and
 * setData share one attribute layout, so a change to one must be matched in the other. When a
 * system queue ID is supplied, edits mark the pane changed, and closing it asks for confirmation
 * until getParameterList clears the flag.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.client.ClientResources;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutomaticWorkOrderTicketPrint extends AbstractReportPane implements ActionListener
{
  private BranchInputField branch;
  private DateInput avail, include_proc;
  private InputField stop_printing, printer_every, location, ship_via, after;
  private String recall_id = "";

  /**
   * Points all three formatters at the user's default time zone so that stored times and displayed
   * times convert in the same zone. Field initializers have already run, so the assignments below
   * replace the empty defaults. An empty sqID turns off change tracking everywhere it is checked.
   */
  public AutomaticWorkOrderTicketPrint(String sqID, EDynArray sched) {
    super(NO_SELECTION_TYPE);
    date_format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    time_format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    ecl_time.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
    systemQueueID = sqID;
    schedule = sched;
  }

  /**
   * Uses an empty queue ID and schedule, so the pane does not track changes or warn on close.
   */
  public AutomaticWorkOrderTicketPrint() {
    this("", new EDynArray());
  }

  public ContentPane getMessageReceiverContentPane() {
    return null;
  }

  protected void buildComponents() {
    setTitle("Automatic Work Order Ticket Printing");
    buildBody();
  }

  protected String getReportTitle() {
    return "Automatic Work Order Ticket Printing";
  }

  protected String getPhantomRoutine() {
    // routine name, an empty value, then the screen ID, separated by value marks
    String routines = "WOE.PH.TO.PROCESS.PRINT";
    routines += "\u00fd";
    routines += "\u00fd" + getScreenID();
    return routines;
  }

  /**
   * Fills attribute 1, value 1 with the report title when it is blank. This changes the stored
   * schedule itself, so later calls see the title already in place.
   */
  protected String getSchedule() {
    if (schedule.get(1, 1).equals(""))
      schedule.set(1, 1, getReportTitle());
    return schedule.toString();
  }

  protected String getSystemQueueID() {
    return systemQueueID;
  }

  /**
   * Packs everything into a single argument: the user ID goes in attribute 3, the list in 10 and
   * the display in 11. The parsed list and display come back from attributes 10 and 11 and are
   * returned as attributes 1 and 2. On any exception the error is logged and the array is returned
   * as built so far, which may be empty.
   */
  public EDynArray getCurrentBranches(String brList, String brDisp, String userID)
  {
    EDynArray branches = new EDynArray();
    try {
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
    } catch (Exception e) {
      LOGGER.error(this, e);
    }
    return branches;
  }

  public boolean hasExternalMenus() {
    return true;
  }

  public boolean hasPrintAbility() {
    return false;
  }

  /**
   * The interval is always required. With exactly one branch selected, a location is also
   * required. Otherwise the subroutine decides: arg 1 equal to "1" means failure, with the message
   * in arg 2. A session failure also blocks the run.
   */
  protected boolean runReportAllowed() {
    if (printer_every.getValue().equals(""))
    {
      showErrorMsg("Printer Every mins", printer_every);
      printer_every.requestFocus();
      return false;
    }
    if (Tools.dcount(branch.getSelectedBranches(), '\u00fd') == 1)
    {
      if (location.getID().equals(""))
      {
        showErrorMsg("Location", location);
        return false;
      }

    }
    else
    {
      // several branches: make sure each has a default printer
      try {
        EclipseSubroutine sbr = new EclipseSubroutine("UT.CHECK.BR.DFLT.PTR", 3);
        sbr.setArg(0, branch.getSelectedBranches());
        sbr.call();
        String disp_err = sbr.getArg(1);
        if (disp_err.equals("1"))
        {
          String err_msg = sbr.getArg(2);
          EclipseOptionPane.showErrorMessage("F1", this, err_msg, getTitle());
          branch.requestFocus();
          return false;
        }
        else return true;
      } catch (SessionException ue)
      {
        ue.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * The commands match the labels given in addAdditionalFileMenuItems; any other command is
   * ignored.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getActionCommand().equals("Recall"))
      recall();
    else if (evt.getActionCommand().equals("Save"))
      save();
    else if (evt.getActionCommand().equals("Delete"))
      delete();
  }

  /**
   * Clearing the flag here means that submitting counts as saving for the close prompt. The branch
   * values sent are the converted list and display parameters, not the raw selection.
   */
  protected EDynArray getParameterList() {
    changed = false;
    return getDataVals(true);
  }

  /**
   * Each item has this pane as its action listener, so choosing it lands in actionPerformed.
   */
  protected EMenuItem[] addAdditionalFileMenuItems() {
    EMenuItem[] menu_items = new EMenuItem[3];
    menu_items[0] = new EMenuItem("Recall", KeyEvent.VK_R);
    menu_items[0].setParentPane(this);
    menu_items[0].addActionListener(this);
    menu_items[1] = new EMenuItem("Save", 118);
    menu_items[1].setParentPane(this);
    menu_items[1].addActionListener(this);
    menu_items[2] = new EMenuItem("Delete", KeyEvent.VK_D);
    menu_items[1].setParentPane(this);
    menu_items[2].addActionListener(this);
    return menu_items;
  }

  private void recall()
  {
    try {
      // Returns the saved work IDs, which serve as both the allowed values and their descriptions
      // in the input dialog below.
      EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.WOE.PRINT", 1);
      sbr.call();
      String filelist = sbr.getArg(0);
      recall_id = EclipseOptionPane.showInputDialog("f4", this, "Enter Work ID", new DataValidation(new EDynArray(filelist), new EDynArray(filelist)), 25).get(1, 1, 1).toString();
      // An empty entry leaves the form untouched. Otherwise recall_id is kept so that a later
      // delete targets this same record.
      if (!recall_id.equals(""))
      {
        EDynArray inpdata = Tools.readRecord("CONTROL", "WOE.PRINT~" + recall_id);
        setData(inpdata);
      }
    }
    catch (SessionException ue) {
      String msg = "There was an error calling recall subroutine";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
      LOGGER.error(msg, ue, addlInfo);
    }
  }

  private void save()
  {
    // Saves the raw branch selection (getDataVals(false)) so that a recall restores exactly what
    // was on screen. The entered ID also becomes the target for delete.
    recall_id = EclipseOptionPane.showInputDialog("f5", this, "Enter Work ID", new Validation("", "MCU"), 25).get(1, 1, 1).toString();
    if (!recall_id.equals("")) {
      EDynArray save_data = getDataVals();
      Tools.writeRecord("CONTROL", "WOE.PRINT~" + recall_id, save_data);
    }
  }

  private void delete() {
    // The prompt comes before the ID check, so with nothing recalled or saved the user is asked
    // and then nothing happens.
    int confirm = EclipseOptionPane.showConfirmDialog("f3", this, "Are you sure you want to delete " + recall_id + " ?", "Delete Confirm", EclipseOptionPane.YES_NO_OPTION);
    if (confirm == EclipseOptionPane.NO_OPTION)
      return;
    if (!recall_id.equals("")) {
      try {
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.DELETE.RECORD", 3);
        sub.setArg(0, "CONTROL");
        sub.setArg(1, "WOE.PRINT~" + recall_id);
        sub.call();
        // After a successful delete the form returns to its defaults and the ID is forgotten. If
        // the call fails, the error is logged and both are left as they were.
        setDefaultData();
        recall_id = "";
      } catch (Exception ex) {
        LOGGER.error("Failed to complete call to subroutine JAVA.DELETE.RECORD.", ex);
      }
    }
  }

  private EDynArray getDataVals()
  {
    return getDataVals(false);
  }

  /**
   * Layout: 1 branches, 2 location, 3 interval, 4 ship via, 5 stop time, 6 branch display, 7
   * available-through date, 8 after time, 9 include-through date. The time fields contribute their
   * IDs, which hold the internal form set by setEclTime or setData rather than the displayed text.
   */
  private EDynArray getDataVals(boolean convertBranches)
  {
    EDynArray save_data = new EDynArray();
    if (convertBranches)
    {
      String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1", "1");
      String br_list = Tools.getBranchListParameter();
      save_data.set(1, br_list);
      save_data.set(6, br_disp);
    }
    else {
      save_data.set(1, branch.getSelectedBranches());
      save_data.set(6, branch.getDisplayString());
    }
    save_data.set(2, location.getID());
    save_data.set(3, printer_every.getID());
    save_data.set(4, ship_via.getID());
    save_data.set(5, stop_printing.getID());
    save_data.set(7, avail.getID());
    save_data.set(8, after.getID());
    save_data.set(9, include_proc.getID());

    return save_data;
  }

  /**
   * Converts the field's displayed time to the internal form and stores it as the field's ID. For
   * example, the display-format text "06:00 PM" plus a zone is reformatted to "06:00PM" before
   * Tools.iconv with "MTH". If the text cannot be parsed, or the conversion fails, the ID is
   * cleared.
   */
  private void setEclTime(InputField inp)
  {
    String time;
    try
    {
      time = ecl_time.format(time_format.parse(inp.getID()));
      time = Tools.iconv(time, "MTH");
    } catch (ParseException prsex) {
      time = "";
    } catch (SessionException ex) {
      time = "";
      ex.printStackTrace();
    }
    inp.setID(time);
  }

  /**
   * Reverses getDataVals. Attributes 1 and 6 are regrouped as list and display for the branch
   * field.
   */
  private void setData(EDynArray data)
  {
    EDynArray br_temp = new EDynArray();
    br_temp.set(1, data.get(1));
    br_temp.set(2, data.get(6));
    branch.setValue(br_temp);
    location.setValue(data.get(2));
    printer_every.setValue(data.get(3));
    ship_via.setValue(data.get(4));
    if (data.get(5).toString().equals(""))
      stop_printing.setValue("");
    else {
      // convertEclipseTime produces text that ecl_time can parse; it is then reformatted for
      // display. The stored value is kept as the ID so that saving again writes it unchanged. If
      // this fails, stop_printing keeps its previous contents, whereas the same failure for after
      // clears that field.
      String time = ToolsDateTime.convertEclipseTime(data.get(5), true);
      try {
        stop_printing.setValue(time_format.format(ecl_time.parse(time)));
        stop_printing.setID(data.get(5).toString());
      }
      catch (Exception e) {
        e.printStackTrace();
      }

    }

    // When the stored value does not convert to a date, the raw text is shown instead.
    Date d = ToolsDateTime.convertDateEclipseToJava(data.get(7).toString());
    if (d != null)
      avail.setValue(date_format.format(d));
    else
      avail.setValue(data.get(7));
    if (data.get(8).toString().equals("")) {
      after.setValue("");
    } else {
      String time = ToolsDateTime.convertEclipseTime(data.get(8), true);

      try
      {
        after.setValue(time_format.format(ecl_time.parse(time)));
        after.setID(data.get(8).toString());
      } catch (Exception e) {
        e.printStackTrace();

        after.setValue("");
      }
    }
    d = ToolsDateTime.convertDateEclipseToJava(data.get(9).toString());
    if (d != null)
      include_proc.setValue(date_format.format(d));
    else
      include_proc.setValue(data.get(9));
  }

  /**
   * The branch comes from attribute 9 of this terminal's TTY.DEFINE record, or from the user's
   * home branch if that is missing. The interval defaults to 60, available-through defaults to
   * today, and include-through defaults to tomorrow.
   */
  private void setDefaultData()
  {
    EDynArray tty_location = Tools.readRecord("TTY.DEFINE", ClientResources.getTerminalID());
    if ((tty_location != null) && (tty_location.get(9) != null)) {
      branch.setValue(tty_location.get(9).toString());
    }
    else {
      branch.setValue(UserInformation.getField(Initials.HOME_BRANCH).get(1, 1));
    }
    try
    {
      // default stop time is 6:00 PM
      Calendar c = Calendar.getInstance(TimeZoneUtil.getUsersDefaultTimeZone());
      // Seconds keep their current value, which is harmless because neither format shows them.
      // setEclTime then turns the displayed 6:00 PM into the stored ID.
      c.set(Calendar.HOUR_OF_DAY, 18);
      c.set(Calendar.MINUTE, 0);
      stop_printing.setValue(time_format.format(c.getTime()));
      setEclTime(stop_printing);
    } catch (Exception e) {
      stop_printing.setValue("");
    }

    location.setValue("");
    printer_every.setValue("60");
    ship_via.setValue("");
    avail.setDate(new Date());
    after.setValue("");
    try
    {
      // default to tomorrow
      GregorianCalendar c = new GregorianCalendar();
      c.add(5, 1);
      include_proc.setValue(date_format.format(c.getTime()));
    } catch (Exception e) {
      include_proc.setValue("");
    }
  }

  /**
   * Builds messages such as "Location Must Be Entered" and then moves focus to the field at fault.
   */
  private void showErrorMsg(String msg, EComponent comp)
  {
    EclipseOptionPane.showErrorMessage("f2", this, msg + " Must Be Entered", getTitle());
    comp.requestFocus();
  }

  /**
   * Lays out two label/field column pairs. Branch, location and ship via sit in columns 0–1; stop
   * time and interval sit in columns 3–4, starting again at row 0. Locations are limited to those
   * in the user's LOCATIONS field. Change listeners are attached only when a queue ID exists.
   */
  private JPanel createBranchPanel()
  {
    boolean ignoreAuth = Tools.checkBrAuth("AutomaticShipTicketPrint");
    JPanel p = new JPanel(new GridBagLayout());
    branch = new BranchInputField("Branch", 20, 1, ignoreAuth, false);
    ship_via = new InputField("Ship Via", new Validation("SHIP.VIAS", "MCU"), -1, true, "Ship Via", "Ship Via");
    String user_locations = UserInformation.getField(Initials.LOCATIONS).toString();
    location = new InputField("Locations", new Validation("D:" + user_locations, ""), 15, true);
    stop_printing = new InputField("stop printing", new TimeValidation(true), 20, true);
    printer_every = new NumberInput("Printer every", 0);
    if (!systemQueueID.isEmpty()) {
      branch.addInputChangeListener(this);
      ship_via.addInputChangeListener(this);
      location.addInputChangeListener(this);
      stop_printing.addInputChangeListener(this);
      printer_every.addInputChangeListener(this);
    }
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    p.add(new JLabel("Branch/Territory"), gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(branch, gc);
    gc.gridx = 0;
    gc.weightx = 0.0D;
    gc.gridy += 1;
    p.add(new JLabel("Location"), gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(location, gc);
    gc.gridx = 0;
    gc.gridy += 1;
    gc.weightx = 0.0D;
    p.add(new JLabel("Ship Via"), gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(ship_via, gc);
    gc.gridx = 3;
    gc.gridy = 0;
    p.add(new JLabel("Stop Printing Time"), gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(stop_printing, gc);
    gc.gridx = 3;
    gc.gridy += 1;
    gc.weightx = 0.0D;
    p.add(new JLabel("Print Intervals(mins)"), gc);
    gc.gridx += 1;
    gc.weightx = 1.0D;
    p.add(printer_every, gc);
    gc.gridx = 3;
    gc.gridy += 1;
    gc.weightx = 0.0D;
    return p;
  }

  /**
   * Row 0 holds a label spanning four columns with avail in column 4. Row 1 holds the After label
   * and field in columns 0–1, a two-column label, and include_proc in column 4.
   */
  private JPanel createDatePanel()
  {
    JPanel p = new JPanel();
    after = new InputField("After", new TimeValidation(true), 20, true);
    after.setPreferredWidth(10);
    avail = new DateInput("Print all avail", new Date(), true);
    avail.setPreferredWidth(8);
    include_proc = new DateInput("include ship", true);
    if (!systemQueueID.isEmpty()) {
      after.addInputChangeListener(this);
      avail.addInputChangeListener(this);
      include_proc.addInputChangeListener(this);
    }
    p.setLayout(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.gridwidth = 4;
    p.add(new JLabel("Print All Available Process Dates Through"), gc);
    gc.gridx += 4;
    gc.gridwidth = 1;
    p.add(avail, gc);
    gc.gridx += 1;
    gc.gridx = 0;
    gc.gridy += 1;
    p.add(new JLabel("After"), gc);
    gc.gridx += 1;
    p.add(after, gc);
    gc.gridx += 1;
    gc.gridwidth = 2;
    p.add(new JLabel("Includes All Process Dates Through"), gc);
    gc.gridx += 2;
    gc.gridwidth = 1;
    p.add(include_proc, gc);
    p.setBorder(BorderFactory.createTitledBorder(""));
    return p;
  }

  /**
   * This is where every input field is created, so it has to run before setData, setDefaultData or
   * getDataVals touch them.
   */
  private void buildBody()
  {
    setLayout(new BorderLayout());
    add(createBranchPanel(), "North");
    add(createDatePanel(), "South");
  }

  public void inputValueChanged(InputChangeEvent evt)
  {
    if (!systemQueueID.isEmpty())
      changed = true;
  }

  /**
   * The prompt appears only for a queued report with unsaved edits. Any answer other than Yes
   * keeps the window open.
   */
  public boolean windowCloseAllowed()
  {
    if ((changed) && (!systemQueueID.isEmpty()))
    {
      int ret = EclipseOptionPane.showConfirmDialog("ExitHoldOK", this, "You are about to exit without saving your changes.\nUpdate to your report parameters will be lost.\nDo you want to continue?", "Detailed Invoice Preview", EclipseOptionPane.YES_NO_OPTION);

      if (ret != EclipseOptionPane.YES_OPTION) return false;
    }
    return true;
  }

  /**
   * date_format and time_format render values for display. ecl_time is the intermediate "hh:mma"
   * text that passes between the display form and the internal time conversions.
   */
  private SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
  private SimpleDateFormat time_format = new SimpleDateFormat("hh:mm a zzz");
  private SimpleDateFormat ecl_time = new SimpleDateFormat("hh:mma");
  private static final String CLASS_NAME = AutomaticShipTicketPrint.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
  private String systemQueueID = "";
  private EDynArray schedule = new EDynArray();
  /**
   * Set by any input change when queued, and cleared by getParameterList.
   */
  private boolean changed = false;
}
