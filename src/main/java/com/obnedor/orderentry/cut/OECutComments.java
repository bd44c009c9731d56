package com.obnedor.orderentry.cut;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * This ContentPane works in much the same way as an actual Window and contains
 * the functionality for the Order Entry Cut Comments window.
 * 
 */
public class OECutComments extends ContentPane implements TableInputChangeListener {
  /**
   * Constructs a new instance of OECutComments
	* 
	*/
  public OECutComments(Ledger current_order, String line_id) {
    // Delegates with an empty description, so initContent reads the description from the PRODUCT
    // record instead.
    this(current_order, line_id, "");
  }

  /**
   * Constructs a new instance of OECutComments with the Description passed.
   * 
   * @param current_order The current Ledger object being used
   * @param line_id The line_id string to edit comments for
   * @param product_desc The Product Description
   */
  public OECutComments(Ledger current_order, String line_id, String product_desc) {
    order = current_order;
    ldid = line_id;
    // View-only is taken from the order once at construction; later changes to the order's
    // view-only state are not seen by this pane.
    viewOnly = order.isViewOnly();
    productDesc = product_desc;
  }

  /**
   * Indicates this ContentPane will have specific items that need to be
   * added to the Menu bar.
   */
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * Provides the implementation on which menus and menu items need to be
   * added to the main Menu bar of the Application.
   */
  public Component[] getExternalMenus() {
    EMenu[] menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F', this, this);
    menus[0].addSeparator();
    menus[0].addItem("Exit", 120, 0, this);
    menus[0].addItem("Save", 115, 0, this);
    menus[1] = new EMenu("Edit", 'E', this, this);
    menus[1].addSeparator();

    return menus;
  }

  /**
   * Called whenever an Eclipse Frame the ContentPane is being displayed
   * on is opened.
   **/
  public void frameOpened(EclipseFrameEvent e) {
    if (viewOnly) {
      tableData.setEditable(false);
      viewOnlyLabel.setText("View Only");

    } else {
      viewOnlyLabel.setText("");
    }
  }

  /**
   * Initializes the contents of the Page and addes them to the current Document.
   */
  public void initContent() {
    ledgerDet = new LedgerDetail(order.getID(), ldid);

    String comment = order.getID();
    // The description is looked up only when none was passed; if the lookup is also empty the
    // title shows just the order ID.
    if (productDesc.isEmpty()) {
      String pn = ledgerDet.getEField(LedgerDetail.PRODUCT_ID).toString();
      productDesc = Tools.readRecord("PRODUCT", pn, 1, 1).toString();
    }
    if (!productDesc.isEmpty()) {
      comment += " - " + productDesc;
    }
    setTitle("Cut Comments - " + comment);
    setLayout(new BorderLayout());
    add(createTable(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
    // Focus is requested after the table is built, because createTable creates tableData.
    tableData.requestFocus();
  }

  /**
   * Creates the EclipseStatusBar object used for the footer and populates
   * it with the applicable elements.
   * 
   * @return EclipseStatusBar that was created
   */
  protected EclipseStatusBar createStatusBar() {
    EclipseStatusBar bar = new EclipseStatusBar();
    Color c = UIManager.getColor("EclipseLabelValueColor");
    // Add id to the status bar
    idLabel = new ELabel("idlabel", order.getID());
    idLabel.setForeground(c);
    bar.add("Order #: ", idLabel, .20d);

    // Add field for viewonly status
    viewOnlyLabel = new ELabel("viewOnlyLabel", "");
    viewOnlyLabel.setForeground(Color.red);
    bar.add("", viewOnlyLabel, .20d);

    return bar;
  }

  /**
   * Creates the EclipseTable displayed on the ContentPane
   */
  private Container createTable() {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    Validation val = new Validation();
    val.setValidationString("");
    cols[0] = TableColumnFactory.createReadOnlyColumn("Cut #", false, 7);
    cols[1] = TableColumnFactory.createInputTableColumn("Comments", val, 150, true, false, true, 80);

    tableData = new EclipseTable(cols, false, false, false);
    tableData.addTableInputChangeListener(this);
    addViewOnlyComponent(tableData);
    getData();
    return tableData.getScrollContainer();
  }

  /**
   * Retrieves the data from LedgerDetail and populates the table with
   * it.
   */
  private void getData() {
    // Attribute 118 of the detail record holds the cut data: value 1 is the cut count and value 5
    // holds one comment per cut as subvalues.
    EDynArray cutData = ledgerDet.getLDArray().get(118);
    int numCuts = cutData.get(1, 1).toInt();
    EDynArray cutComments = new EDynArray(cutData.get(1, 5));
    EDynArray commentData = new EDynArray();
    // Rows and cut numbers are 1-based; with a count of 3, rows 1..3 get cut numbers 1, 2, 3 and
    // the matching subvalue comments.
    for (int i = 1; i <= numCuts; i++) {
      commentData.set(i, 1, i);
      String xCmt = cutComments.get(1, 1, i).toString();
      commentData.set(i, 2, xCmt);
    }
    tableData.setData(commentData);
  }

  /**
   * Sends the comments to the CUT.PROD.UPD.COMMENTS subroutine and calls it.
   **/
  private void updData() {
    EDynArray cutData = ledgerDet.getLDArray().get(118);
    // The cut count is re-read from the detail record, not from the table, so the loop assumes the
    // table still has one row per cut.
    int numCuts = cutData.get(1, 1).toInt();
    EDynArray commentData = new EDynArray("");
    // Table rows are 0-based while comment positions are 1-based, so row i is written to position
    // i + 1.
    for (int i = 0; i < numCuts; i++) {
      String cutCmt = tableData.getDisplayValueAt(i, 1).toString();
      commentData.set(1, i + 1, cutCmt);
    }
    // Call the subroutine
    OESubroutine sub = new OESubroutine(order, "CUT.PROD.UPD.COMMENTS", 3, true, ldid);
    sub.setArg(0, order.getID());
    sub.setArg(1, ldid);
    sub.setArg(2, commentData);
    try {
      // A failure is reported and logged but not rethrown; dataChanged stays set, so
      // windowCloseAllowed keeps the window open after a failed save.
      sub.call();
      dataChanged = false;
    } catch (Exception ex) {
      String msg = "Error encountered while calling CUT.PROD.UPD.COMMENTS";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
      LOGGER.error(msg, ex, addlInfo);
      ex.printStackTrace();
    }
  }

  /**
   * Handles action events for the internal menu of the ContentPane.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Save") && !viewOnly) {
      updData();
    }
  }

  /**
   * Listens for input changes in table cells and flags the ContentPane as
   * having had changes made to it.
   * 
   * @param e The TableInputChangeEvent that has occured
   */
  public void inputValueChanged(TableInputChangeEvent e) {
    // If the ids aren't equal then changes have occured.
    if (!e.getOldID().equals(e.getNewID())) {
      dataChanged = true;
    }
  }

  /**
   * Performs OECut specific validation to make sure the parent window
   * can be safely closed.
   */
  public boolean windowCloseAllowed() {
    if (viewOnly) {
      return true;
    }
    if (dataChanged) {
      int i = EclipseOptionPane.showSaveDialog("OECut", this);
      // 6 is treated as "save" and 1 as "discard"; any other answer keeps the window open.
      if (i == EclipseOptionPane.YES_OPTION) {
        updData();
        return !dataChanged;
      } else if (i == EclipseOptionPane.NO_OPTION) {
        return true;
      } else // cancelled
      {
        return false;
      }
    } else {
      return true;
    }
  }

  /** The Product Description */
  protected String productDesc;
  /** The Ledger Detail object the detail records are being defined over. */
  protected LedgerDetail ledgerDet;
  /** The Ledger record the detail records are part of. */
  private Ledger order;
  /** The Ledger Detail Record id this ContentPane is working with. */
  private String ldid;
  /** Indicates data in the ContentPane has changed and needs saved. */
  boolean dataChanged = false;
  /** The EclipseTable Object containing the document table. */
  protected EclipseTable tableData;
  /** The ELabel holding the ID of the Order. */
  protected ELabel idLabel;
  /** The ELabel holding the page explaination information. */
  protected ELabel explainLabel;
  /** The ELabel showing the view only status of the Page. */
  protected ELabel viewOnlyLabel;

  boolean viewOnly;
  private static final String CLASS_NAME = OECutComments.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
