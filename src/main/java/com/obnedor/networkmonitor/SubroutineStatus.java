/*
 * Shows a SubroutineStatsMap as a five-column table with one row per subroutine, holding current
 * and total durations and call counts. The user can switch between totals and averages, open a
 * per-call detail dialog and export every logged call to a file. The pane listens to the map only
 * between frameOpened and frameClosed. Added and updated subroutines both go through updateRow,
 * which finds a row by the subroutine's id in the table's "IDS" data or appends one. reloadData
 * pushes every known subroutine through that same path, so it fills the table at startup, after a
 * mode switch and after current data is cleared.
 */
package com.obnedor.networkmonitor;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileUtils;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SubroutineStatus extends ContentPane implements ActionListener,
    MouseListener, SubroutineStatsListener {

  protected EclipseTable table;
  /**
   * The label serves both as the radio button text and as its action command, which
   * actionPerformed compares against; the hotkey becomes the button mnemonic.
   */
  public static enum Mode {
    TOTAL("Total", 'O'), AVERAGE("Average", 'A');
    
    private final int hotkey;
    private final String label;

    Mode(String label, int hotkey) {
      this.label = label;
      this.hotkey = hotkey;
    }
    
    public int hotkey() {
      return hotkey;
    }
    
    @Override
    public String toString() {
      return label;
    }
  };
  
  /**
   * Serializes table construction, row updates and full clears.
   */
  protected Object lock_object = new Object();
  protected Mode display_mode = Mode.TOTAL;
  /**
   * Always one decimal place; for example, 12.34 formats as "12.3".
   */
  protected static DecimalFormat decFormatter = new DecimalFormat("#####.0");
  /**
   * Shared by every instance; its time zone is set once in the static block below.
   */
  protected static SimpleDateFormat dateFormatter = new SimpleDateFormat(
      "H:mm:ss.SSS");
  
  static {
    dateFormatter.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
  }

  static Logger LOGGER = Logger.getLogger(SubroutineStatus.class);
  private SubroutineStatsMap statsMap;
  private ContentPane parent;

  private EMenuItem popupMenu;

  public SubroutineStatus(SubroutineStatsMap statsMap) {
    this(statsMap, null);
  }

  /**
   * parent may be null; the pane then has no saved export directory and uses its own title in the
   * overwrite prompt.
   */
  public SubroutineStatus(SubroutineStatsMap statsMap, ContentPane parent) {
    super();

    setTitle("Subroutine Status");
    this.statsMap = statsMap;
    this.parent = parent;
  }

  public void frameOpened(EclipseFrameEvent evt) {
    // Updates are received only while the frame is open; calls logged while it is closed reach the
    // table only through reloadData.
    statsMap.addSubroutineStatsListener(this);
  }

  public void frameClosed(EclipseFrameEvent evt) {
    statsMap.removeSubroutineStatsListener(this);
  }

  public void mouseClicked(MouseEvent e) {
    // A double click opens the same detail dialog as the popup menu item.
    if (e.getClickCount() > 1) {
      showDetail();
    }
  }

  public void mouseEntered(MouseEvent e) {
  }
  public void mouseExited(MouseEvent e) {
  }
  public void mousePressed(MouseEvent e) {
  }
  public void mouseReleased(MouseEvent e) {
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    if (cmd.equals("Detail")) {
      showDetail();
    } else if (cmd.equals(Mode.AVERAGE.toString())) {
      // The columns are rebuilt so the headers name the mode. The data is emptied together with a
      // fresh "IDS" array, so every row is added again with values in the new mode instead of
      // matching stale rows.
      display_mode = Mode.AVERAGE;
      table.setColumns(tableColumns());
      table.setData(new EDynArray(), true, "IDS", new EDynArray());
      reloadData();
    } else if (cmd.equals(Mode.TOTAL.toString())) {
      display_mode = Mode.TOTAL;
      table.setColumns(tableColumns());
      table.setData(new EDynArray(), true, "IDS", new EDynArray());
      reloadData();
    } else if (cmd.equals("Export")) {
      exportData();
    }
  }

  protected void showDetail() {
    // Nothing is shown unless a row is selected. The subroutine name in column 0 is the key into
    // the stats map.
    int selected = table.getSelectedRow();
    if (selected < 0)
      return;
    String name = table.getIDValueAt(selected, 0).toString();
    SubroutineStats stat = statsMap.get(name);

    // A name no longer in the map, for example after clearAllData, opens nothing.
    if (stat != null) {
      EclipseWindowController.showDialog(this, new DetailDialog(stat), true);
    }
  }

  public void sessionOpened() {
  }
  public void sessionClosed() {
  }

  public void subroutineAdded(SubroutineStats addedSubroutine) {
    updateRow(addedSubroutine);
  }

  public void subroutineUpdated(SubroutineStats updatedSubroutine) {
    updateRow(updatedSubroutine);
  }

  public void allDataCleared(SubroutineStatsMap instance) {
    // All rows and their ids are dropped together, so later updates start from an empty table.
    if (table != null && table.isVisible()) {
      synchronized (lock_object) {
        table.setData(new EDynArray(), true, "IDS", new EDynArray());
      }
    }
  }

  public void currentDataCleared(SubroutineStatsMap instance) {
    // Entries stay in the map with their current figures reset, so rewriting every row is enough.
    if (table != null && table.isVisible()) {
      reloadData();
    }
  }

  protected void updateRow(SubroutineStats stats) {
    synchronized (lock_object) {
    // A hidden or not yet built table is skipped.
    if (table != null && table.isVisible()) {
      TableSortDescriptor sort = table.getSort();
      // Rows are matched to subroutines through the ids kept in the "IDS" data
      EDynArray ids = table.getAdditionalData("IDS");
      // The located position is shifted down by one to give a row index; a result below 1 gives a
      // negative row, which marks a subroutine not yet shown.
      int row = Tools.locate(stats.getId(), ids, 1) - 1;

      if (row < 0) {
        // New rows go at the end with the name in column 0, and the id is recorded at that row
        // below.
        row = table.getRowCount();
        table.addRow(new EDynArray(stats.getName()));
      }
      // Counts go into columns 2 and 4 in either mode; only the duration columns 1 and 3 change
      // with the mode.
      table.setIDValueAt("" + stats.getCurrentCount(), row, 2, false);
      table.setIDValueAt("" + stats.getTotalCount(), row, 4, false);
      table.setAdditionalData("IDS", stats.getId(), row);
      if (display_mode == Mode.TOTAL) {
        table.setIDValueAt("" + stats.getCurrentDuration(), row, 1, false);
        table.setIDValueAt("" + stats.getTotalDuration(), row, 3, false);
      } else if (display_mode == Mode.AVERAGE) {
        table.setIDValueAt("" + stats.currentAvgDuration(), row, 1, false);
        table.setIDValueAt("" + stats.totalAvgDuration(), row, 3, false);
      }
      // The sort read before the edits is set again, so the table keeps the same sort order over
      // the changed values.
      table.setSort(sort);
    }
    }
  }

  public void reloadData() {
    // Copied under the table's lock, since other threads may add subroutines to it meanwhile.
    Hashtable<String, SubroutineStats> statsTable = (Hashtable)statsMap.getAll();
    // Values are copied into an array so the loop does not iterate over the live table.
    SubroutineStats[] coll = statsTable.values().toArray(new SubroutineStats[0]);
    for (SubroutineStats subCall : coll) {
      updateRow(subCall);
    }
  }

  public void exportData() {
    EFileChooser chooser = null;
  
    // Starts in the directory stored under the parent's "save_path" setting, or in the working
    // directory when there is no parent.
    if (parent != null)
      chooser = new EFileChooser(parent.getScreenSetting("save_path"), SubroutineStatus.class);
    else
      chooser = new EFileChooser(System.getProperty("user.dir"), SubroutineStatus.class);

    int ans = chooser.showSaveDialog(this);

    // Cancelling leaves both the directory setting and the file untouched.
    if (ans != JFileChooser.APPROVE_OPTION)
      return;

    if (parent != null)
      parent.setScreenSetting("save_path", chooser.getCurrentDirectory().getAbsolutePath());

    File file = chooser.getSelectedFile();

    // Declining the overwrite prompt writes nothing.
    if (file.exists()) {
      String msg = file.getName() + " already exists.  Overrite the existing file?";
      String title = parent != null ? parent.getTitle() : getTitle();
      int opt = EclipseOptionPane.showConfirmDialog("overwrite_confirm", parent, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

      if (opt != EclipseOptionPane.YES_OPTION)
        return;
    }

    LOGGER.info("Chosen file is " + file.getAbsolutePath());
    try {
      // Writes one line per logged call for every subroutine, not just the rows on screen.
      FileUtils.writeFile(file, this.statsMap.formattedData());
    } catch (IOException e) {
      String msg = "Error encountered while writing the table data to disk.";
      // Write failures are shown to the user and logged instead of being thrown on.
      ErrorLogDialog.showDialog(parent, msg, "SubroutineStatus", e);
      LOGGER.error(msg, e);
    }
  }

  public void initContent() {
    // The lock guards building the table, clearing all data and updateRow.
    synchronized (lock_object) {
      table = new EclipseTable(tableColumns(), false, true, true);
      table.setData(new EDynArray(), true, "IDS", new EDynArray());
      popupMenu = new EMenuItem("Detail");
      popupMenu.setActionCommand("Detail");
      popupMenu.addActionListener(this);
      table.setPopupMenuItems(new JMenuItem[] {popupMenu});
      table.addMouseListener(this);

      TableSortDescriptor sort = table.getSort();

      // Starts sorted by total call count, highest first.
      sort.setSortValue(4, TableSortDescriptor.DESCENDING);
      table.setSort(sort);

      setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
      add(table.getScrollContainer());
      add(createButtonPanel());
      // Fills the table with subroutines logged before this pane opened.
      reloadData();
      setDefaultFocus(table);
    }
  }

  public JPanel createButtonPanel() {
    JRadioButton totalsButton = new JRadioButton(Mode.TOTAL.toString());
    totalsButton.setMnemonic(Mode.TOTAL.hotkey());
    totalsButton.setActionCommand(Mode.TOTAL.toString());
    // Total starts selected to match the default display mode.
    totalsButton.setSelected(true);

    JRadioButton avgsButton = new JRadioButton(Mode.AVERAGE.toString());
    avgsButton.setMnemonic(Mode.AVERAGE.hotkey());
    avgsButton.setActionCommand(Mode.AVERAGE.toString());

    ButtonGroup group = new ButtonGroup();
    group.add(totalsButton);
    group.add(avgsButton);
    totalsButton.addActionListener(this);
    avgsButton.addActionListener(this);

    JButton exportButton = new EButton("", "Export", 'E', this);

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

    panel.add(totalsButton);
    panel.add(avgsButton);
    panel.add(exportButton);

    return panel;
  }

  private EclipseTableColumn[] tableColumns() {
    String header_modifier = "";

    // In average mode the duration headers become, for example, "Current Average (ms)"; the count
    // columns keep their plain headers.
    if (display_mode == Mode.AVERAGE)
      header_modifier = " Average";

    EclipseTableColumn columns[] = new EclipseTableColumn[5];

    columns[0] = TableColumnFactory.createReadOnlyColumn("Subroutine Name", false, 30);
    columns[1] = TableColumnFactory.createNumberColumn("Current" + header_modifier + " (ms)", 0, 0, false, 5);
    columns[2] = TableColumnFactory.createNumberColumn("Current", 0, 0, false, 5);
    columns[3] = TableColumnFactory.createNumberColumn("Total" + header_modifier + " (ms)", 0, 0, false, 5);
    columns[4] = TableColumnFactory.createNumberColumn("Total", 0, 0, false, 5);
    // Columns 1 to 4 are totaled; the name column is not.
    for (int j = 1; j < 5; j++)
      columns[j].setIsTotaled(true);

    return columns;
  }

  /**
   * Dialog listing each logged call of one subroutine, with the averages for the whole subroutine
   * in a label above the table.
   */
  public class DetailDialog extends ContentPane {
    protected EclipseTable detailTable;
    protected SubroutineStats stat;

    public DetailDialog(SubroutineStats stat) {
      super();

      setTitle("Subroutine Status Detail - " + stat.getName());
      this.stat = stat;
    }
    public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();
      if (cmd.equals("Close")) {
        closeWindow();
      }
    }
    public void initContent() {
      EclipseTableColumn[] columns = new EclipseTableColumn[4];

      columns[0] = 
          TableColumnFactory.createReadOnlyColumn("Finished", false, 15);
      columns[1] = 
          TableColumnFactory.createNumberColumn("Total (ms)", 0, 0, false, 10);
      columns[2] =
          TableColumnFactory.createNumberColumn("Current (ms)", 0, 0, false, 10);
      columns[3] = 
          TableColumnFactory.createReadOnlyColumn("Raw Arguments", true, 40);
      // Only the two duration columns are totaled.
      for (int j = 1; j < 3; j++)
        columns[j].setIsTotaled(true);

      detailTable = new EclipseTable(columns, false, true, true);

      // Each logged call is itself a SubroutineStats that supplies its time stamp, durations and
      // raw arguments.
      Enumeration elements = stat.getAllCalls().elements();

      while (elements.hasMoreElements()) {
        SubroutineStats s = (SubroutineStats)elements.nextElement();
        int row = detailTable.getRowCount();
        detailTable.addRow();
        detailTable.setIDValueAt(dateFormatter.format(s.getCalledAt()), row, 0, false);
        detailTable.setIDValueAt("" + s.getTotalDuration(), row, 1, false);
        detailTable.setIDValueAt("" + s.getCurrentDuration(), row, 2, false);
        detailTable.setIDValueAt(s.getArgs(), row, 3, false);
      }

      // HTML in the JLabel renders the bold captions and the line breaks; both averages use the
      // one-decimal formatter.
      StringBuffer buf = new StringBuffer(
      "<html><p><br><br>&nbsp;&nbsp;<b>Total Average (ms)</b>&nbsp;&nbsp;");
      String output;

      output = decFormatter.format(stat.totalAvgDuration());
      buf.append(output).append("<br>");
      buf.append("&nbsp;&nbsp;<b>Current Average (ms)</b>&nbsp;&nbsp;");
      output = decFormatter.format(stat.currentAvgDuration());
      buf.append(output).append("<br></p><br></html>");

      JLabel averagesLabel = new JLabel(buf.toString());

      setLayout(new BorderLayout());
      add(averagesLabel, BorderLayout.NORTH);
      add(detailTable.getScrollContainer(), BorderLayout.CENTER);
      add(createButtonPanel(), BorderLayout.SOUTH);
    }
    public JPanel createButtonPanel() {
      JButton close_button = new JButton("Close");
      close_button.addActionListener(this);

      JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

      panel.add(close_button);
      return panel;
    }
  }
}
