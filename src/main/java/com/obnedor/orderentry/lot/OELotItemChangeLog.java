package com.obnedor.orderentry.lot;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays the changes that have been made to a Lot Item, or any related item, including the Header, General Line and Billing Lines.
 *
 */
public class OELotItemChangeLog extends ContentPane implements ActionListener
{

  /** <code>private Ledger ledger</code>. */
  private Ledger ledger;
  /** <code>private LedgerDetail ld</code>. */
  private LedgerDetail ld;
  /** <code>private boolean isMaterialDetail</code>. */
  private boolean isMaterialDetail;
  /** <code>private ChangeLogViews logView</code>. */
  private ChangeLogViews logView;

  /** <code>protected EclipseTable table</code>. */
  protected EclipseTable table;
  /** <code>protected JLabel descLabel</code>. */
  protected JLabel descLabel;
  /** <code>protected EMenu[] menu</code>. */
  protected EMenu[] menu;

  /** The class name for this class. Used for logging. */
  private static final String CLASS_NAME = OELotItemChangeLog.class.getName();
  /** The log for this class. */
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


  /**
   * Change Log Views.
   *
   * Defines the various views available to the viewer.  Additional enum values can be
   * added as needed, but views must be handled in the following areas:
   *  - <a>initContent()</a> -- Default columns
   *  - <a>getData()</a> -- RPC call parameter
   *  - <a>getTitle</a> -- Default Title
   */
  public enum ChangeLogViews
  {
    /** <code>GENERAL_COMMENTS</code>. */
    GENERAL_COMMENTS(1,"General Comments"),
    /** <code>BILLING_COMMENTS</code>. */
    BILLING_COMMENTS(2,"Billing Comments"),
    /** <code>LEDGER_COST</code>. */
    LEDGER_COST(3,"Ledger Item (Cost)"),
    /** <code>LEDGER_GP</code>. */
    LEDGER_GP(4,"Ledger Item (GP%)");

    /** <code>private int view</code>. */
    private int view;
    /** <code>private String viewDesc</code>. */
    private String viewDesc;

    /**
     * Private Constructor
     * @param vw ChangeLogView value to associate with this enum constant
     * @param desc String value to associate with this enum constant
     */
    private ChangeLogViews(int vw, String desc){ view = vw; viewDesc = desc;}
    /**
     * @return the view
     */
    public int getView(){ return view;}
    /**
     * @return the desc
     */
    public String getViewDesc(){ return viewDesc;}
  }


  /**
   * Constructor.
   *
   * @param ledger the Ledger
   * @param ld the LedgerDetail of a Lot Item
   * @param isMaterialDetail boolean to determine if the LedgerDetail is MaterialDetail
   * @param logView ChangeLogView to determine what view to use
   */
  public OELotItemChangeLog(Ledger ledger, LedgerDetail ld, boolean isMaterialDetail, ChangeLogViews logView)
  {
    this.ledger = ledger;
    this.ld = ld;
    this.isMaterialDetail = isMaterialDetail;
    this.logView = logView;
  }

  /**
   * Determines if this pane has any external menus.
   *
   * @return boolean true
   */
  public boolean hasExternalMenus()
  {
    return true;
  }


  /**
   * Gets the external menus for this pane.
   *
   * @return EMenu array
   */
  public Component[] getExternalMenus()
  {
    // A new one-item array is built on every call and replaces the field, so only the latest menu
    // set is kept.
    menu = new EMenu[1];
    menu[0] = new EMenu("File", 'F', this);
    menu[0].addExitItem(this);
    return menu;
  }


  /**
   * Performs the actions for the various menu items.
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    // Only the Exit command is handled; any other action command is ignored.
    if (e.getActionCommand().equals("Exit")) closeWindow();
  }


  /**
   * Initializes the content contained in the frame.
   */
  public void initContent()
  {
    descLabel = new JLabel("Update Log For : ");

    // set up columns depending on the view
    EclipseTableColumn[] cols;
    // The switch keys on the numeric view code, not the enum constant, so 3 and 4 must stay in
    // step with LEDGER_COST and LEDGER_GP; any other code, including a future enum value, falls to
    // the four-column comment layout.
    switch(logView.getView())
    {
      case 3: // ledger item (cost)
        cols = new EclipseTableColumn[8];
        cols[0] = TableColumnFactory.createReadOnlyColumn("User ID",false,14);
        cols[1] = TableColumnFactory.createDateColumn("Date",true,12);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Time",false,12);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Type",false,4);
        cols[4] = TableColumnFactory.createNumberColumn("Price",2,2,false,12);
        cols[5] = TableColumnFactory.createNumberColumn("Cost",2,2,false,12);
        cols[6] = TableColumnFactory.createNumberColumn("Open Price",2,2,false,12);
        cols[7] = TableColumnFactory.createNumberColumn("Open Cost",2,2,false,12);
      break;
      case 4: // ledger item (GP%)
        cols = new EclipseTableColumn[7];
        cols[0] = TableColumnFactory.createReadOnlyColumn("User ID",false,14);
        cols[1] = TableColumnFactory.createDateColumn("Date",true,12);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Time",false,12);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Type",false,4);
        cols[4] = TableColumnFactory.createNumberColumn("Open Price",2,2,false,12);
        cols[5] = TableColumnFactory.createNumberColumn("Open Cost",2,2,false,12);
        cols[6] = TableColumnFactory.createNumberColumn("GP%",1,0,false,8);
      break;
      default: // general or billing comments
        cols = new EclipseTableColumn[4];
        cols[0] = TableColumnFactory.createReadOnlyColumn("User ID",false,14);
        cols[1] = TableColumnFactory.createDateColumn("Date",true,12);
        cols[2] = TableColumnFactory.createReadOnlyColumn("Time",false,12);
        cols[3] = TableColumnFactory.createReadOnlyColumn("Comment",true,35);
      break;
    }
    // date column is present in every view
    cols[1].setEditable(false);

    table = new EclipseTable(cols, false);
    table.setGraphEnabled(false);
    table.setSaveEnabled(false);

    // lay out
    setLayout(new BorderLayout());
    JPanel top = new JPanel(new BorderLayout());
    top.add(descLabel, BorderLayout.CENTER);
    top.setBorder(BorderFactory.createTitledBorder(""));
    add(top, BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
  }


  /**
   * Determined when a frame is opened.
   *
   * @param e EclipseFrameEvent containing the frame that is opened
   */
  public void frameOpened(EclipseFrameEvent e)
  {
    // Data is loaded on open rather than in initContent, so descLabel and table must already exist
    // when this runs.
    getData();
  }


  /**
   * Gets the data.
   */
  protected void getData()
  {

    // The call has 8 slots: 0 to 5 are inputs set below, 6 and 7 are outputs read back after the
    // call.
    OESubroutine sbr = new OESubroutine(ledger, "OE.LOT.CHNG.LOG.INIT", 8);
    sbr.setArg(0,ledger.getID());
    sbr.setArg(1,ledger.getGen());
    sbr.setArg(2,ld.getLDID());
    sbr.setArg(3,ld.getLDArray());
    sbr.setArg(4,isMaterialDetail);
    // The view code tells the server which log to return, so its rows must match the columns
    // chosen in initContent.
    sbr.setArg(5,logView.getView());

    try
    {
      sbr.call();

      // determine returned values
      String ldesc = sbr.getArg(6);
      // The table layout from initContent expects this array's fields to line up with its columns,
      // for example 8 for LEDGER_COST.
      EDynArray tblData = new EDynArray(sbr.getArg(7));

      // place data into components
      descLabel.setText("Update Log For: " + ledger.getID() + " - " + ldesc);
      table.setData(tblData);
    }
    catch (Exception ex)
    {
      // On failure the label keeps "Update Log For : " and the table stays empty; the error is
      // only logged.
      LOGGER.error("Unable to get data for lot item log", ex);
    }
  }


  /**
   * Gets the title for this content pane.
   *
   * @return the title
   */
  public String getTitle()
  {
    // The title needs logView, so the constructor must not be given null for it.
    return "Order Entry Lot Item Change Log - " + logView.getViewDesc();
  }
}
