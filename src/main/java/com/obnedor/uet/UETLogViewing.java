/*
 * Lets the user filter log entries, then shows the matching entries 50 per page in a table, with
 * paging, editing and download. When the frame opens, the filter inputs are filled from the
 * constructor strings or an ActiveIDList. update() starts a search dialog whose searchImpl calls
 * UET.LOG.VIEW.GET.IDS with buildSelectOptions() and stores the full ID list in selectedIDs and
 * its size in selectedIDCount. getData(page) then cuts one page of IDs from that list and calls
 * UET.LOG.VIEW.GET.DATA to get their rows. Every page change goes through getData, and update
 * resets pageCount to -1 so the next getData recomputes it.
 */
package com.obnedor.uet;

import com.obnedor.ActiveIDList;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.HoldfileDownloadDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This pane is its own listener for menu and button commands, input changes, page scrolls and
 * keys, so all dispatch goes through the methods below.
 */
public class UETLogViewing extends ContentPane
        implements ActionListener, InputChangeListener, PageScrollListener, KeyListener
{
  protected InputField tracker_input;
  protected InputField order_input;
  protected InputField entity_input;
  protected DateInput start_input, end_input;
  protected InputField product_input;
  protected InputField code_input;
  protected InputField pc_input;
  protected InputField category_input;
  protected InputField order_type_input;
  protected BranchInputField branch_input;
  protected NumberInput qual_log_id_input;

  protected UETLogViewingEclipseTable table;
  protected ECheckBoxMenuItem expanded_item;

  protected ActiveIDList active_ids;

  private JLabel pageLabel;
  private JLabel totalLabel;

  /**
   * These hold the initial filter values from the four-string constructor and are empty otherwise;
   * initInputs applies them only when active_ids is null and at least one of them is non-empty.
   */
  protected String oid = "", ent_id="", pn="", code="";
  
  /**
   * Set only by the no-argument constructor; it makes shouldShowPane show an authorization error
   * itself when the key check fails.
   */
  protected boolean stand_alone = false;

  /**
   * Holds the full result list of the last search, one ID per position starting at 1; getData
   * reads one page of it and downloadItems sends all of it.
   */
  private EDynArray selectedIDs = new EDynArray();
  /**
   * Set by searchImpl from the size of selectedIDs; it drives the page count and the table's total
   * line count.
   */
  protected int selectedIDCount = 0;
  /**
   * This is public static and not final, so a change affects every instance and is read again on
   * each getData call.
   */
  public static int LINES_PER_PAGE = 50;
  /**
   * A negative value means the count is not yet computed for the current search; getData computes
   * it on its first call after update resets it, and the paging methods do nothing while it is
   * below 1.
   */
  private int pageCount = -1;
  /**
   * The 1-based page that getData loaded last.
   */
  private int currentPage = 0;

  private UETSearchItemDialog search_dialog;

  private static final String CLASS_NAME = UETLogViewing.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Marks the pane as stand-alone, so shouldShowPane shows the authorization error when the key
   * check fails.
   */
  public UETLogViewing()
  {
    stand_alone = true;
  }

  /**
   * Seeds the order, entity, product and code filters; initInputs searches with them only if at
   * least one of them is non-empty.
   */
  public UETLogViewing(String oid, String ent_id, String pn, String code)
  {
    this.oid = oid;
    this.ent_id = ent_id;
    this.pn = pn;
    this.code = code;
  }

  /**
   * The ORDER_ID, ORDER_GEN, ENTITY_ID, LINE_ITEM_ID, PRODUCT_ID and TRACKER_ID keys of this list
   * are read when the frame opens.
   */
  public UETLogViewing(ActiveIDList active_ids)
  {
    this.active_ids = active_ids;
  }

  public void frameOpened(EclipseFrameEvent ev)
  {
    initInputs();
  }

  /**
   * Sets the defaults, then uses one source of initial filters: an order ID from active_ids wins
   * over a tracker ID, and the constructor strings are used only when active_ids is null. A search
   * runs only when some source gave a value, so a bare screen opens empty. This method uses the
   * input fields made in createInputPanel, so the content must be built before frameOpened fires.
   */
  private void initInputs()
  {
    order_type_input.setValue("All");
    pc_input.setValue("No");
    if (active_ids != null)
    {
      String oid = active_ids.get("ORDER_ID");
      if ((oid != null) && (oid.length()>0))
      {
        setActiveOrderData(oid);
        convertInitialInput();
        update();
      }
      else
      {
        String tracker_id = active_ids.get("TRACKER_ID");
        if ((tracker_id != null) && (tracker_id.length()>0))
        {
          tracker_input.setValue(tracker_id);
          update();
        }
      }
    }
    else if ((((oid != null) && (oid.length() > 0)) || ((ent_id != null) && (ent_id.length() > 0)) || ((pn != null) && (pn.length() > 0)) || ((code != null) && (code.length() > 0))))
    {
      order_input.setValue(oid);
      entity_input.setID(ent_id);
      product_input.setID(pn);
      code_input.setID(code);
      convertInitialInput();
      update();
    }
  }

  private void setActiveOrderData(String oid)
  {
    // With no ledger record, no field is filled, but initInputs still converts the inputs and runs
    // a search with only the defaults.
    EDynArray rec = Tools.readRecord("LEDGER", oid);
    if (rec == null)
    {
      return;
    }
    // A missing generation defaults to 1, the value position used by the record reads below.
    String gen_str = active_ids.get("ORDER_GEN");
    if ((gen_str == null) || (gen_str.length() == 0))
    {
      gen_str = "1";
    }
    int gen = Tools.uniInt(gen_str);
    // The entity comes from attribute 5 at position gen of the ledger record, then falls back to
    // ENTITY_ID, and then to an empty string.
    String ent = rec.toString(5, gen);
    if (ent.length() == 0)
    {
      ent = active_ids.get("ENTITY_ID");
      if (ent == null)
      {
        ent = "";
      }
    }
    // The branch is read from subvalue 2 of attribute 2 at position gen; when that is empty, the
    // user's home branch is used instead.
    String br = rec.toString(2, gen, 2);
    if (br.length() == 0)
    {
      br = UserInformation.getField(Initials.HOME_BRANCH).toString();
    }
    String ldid = active_ids.get("LINE_ITEM_ID");
    if (ldid == null)
    {
      ldid = "";
    }
    String pn = active_ids.get("PRODUCT_ID");
    if (pn == null)
    {
      pn = "";
    }
    // The product ID is looked up on the ledger detail line only when a line item was given and no
    // product ID was.
    if (ldid.length() > 0 & pn.length() == 0)
    {
      LedgerDetail ld = LedgerDetail.readLedgerDetail(oid, ldid);
      if (ld != null)
      {
        pn = ld.getField(LedgerDetail.PRODUCT_ID);
        ld = null;
      }
    }
    order_input.setValue(oid);
    entity_input.setID(ent);
    branch_input.setValue(br);
    product_input.setID(pn); 
  }

  /**
   * Sends the entity, product and code IDs to UET.LOG.VIEW.INIT in argument slots 0 to 2 and reads
   * their descriptions back from the same slots, then sets them as display text. If the call
   * fails, the display strings stay as they were, and the error is shown in a dialog and logged.
   */
  protected void convertInitialInput()
  {
    try
    {
      EclipseSubroutine sbr = new EclipseSubroutine("UET.LOG.VIEW.INIT", 3);
      sbr.setArg(0, entity_input.getID());
      sbr.setArg(1, product_input.getID());
      sbr.setArg(2, code_input.getID());
      sbr.call();
      String ent_desc = sbr.getArg(0);
      String pn_desc = sbr.getArg(1);
      String code_desc = sbr.getArg(2);
      entity_input.setDisplayString(ent_desc);
      product_input.setDisplayString(pn_desc);
      code_input.setDisplayString(code + " " + code_desc);
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling UET.LOG.VIEW.INIT.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  /**
   * Handles changes to the order, category and ID inputs and ignores all other sources.
   */
  public void inputValueChanged(InputChangeEvent ev)
  {
    String new_id = ev.getNewID();
    if (ev.getSource() == order_input)
    {
      if (new_id.equals("")) return;
      // The entered value may have the form order.invoice; only the part before the first dot is
      // used to read the ledger record.
      String oid = Tools.field(new_id, ".", 1);
      EDynArray rec = Tools.readRecord("LEDGER", oid);
      // An unknown order beeps and clears the input, so no invalid order stays in the filter.
      if (rec == null)
      {
        Toolkit.getDefaultToolkit().beep();
        order_input.setValue("");
      }
      else
      {
        int gen = 1;
        String invn = Tools.field(new_id, ".", 2);
        if (!invn.equals(""))
        {
          // The suffix passes through uniInt to give its integer text, which is then located in
          // attribute 8 of the record.
          invn = "" + Tools.uniInt(invn);
          gen = rec.locate(invn, 8, 1);
          // When the suffix is found, the order input's ID becomes the order plus attribute 12 at
          // that position, and the branch comes from that position; when it is not found, the
          // suffix is dropped and only the order is kept.
          if (gen > 0)
          {
            String gid = rec.toString(12, gen);
            order_input.setID(oid + "." + gid);
            branch_input.setValue(rec.toString(2, gen, 2));
          }
          else
          {
            gen = 1;
            order_input.setValue(oid);
          }
        }
      }
    }
    else if (ev.getSource() == category_input)
    {
      // Categories V and C check the entity as a vendor or a customer; any other value, including
      // I, uses the general entity check.
      if (new_id.equals("V"))
      {
        entity_input.setValidation(new VendorValidation());
      }
      else if (new_id.equals("C"))
      {
        entity_input.setValidation(new CustomerValidation());
      }
      else
      {
        entity_input.setValidation(new Validation("S:VERF.ENT.ID", ""));
      }
    }
    else if (ev.getSource() == qual_log_id_input)
    {
      if (new_id.equals(""))
      {
        return;
      }
      // The ID is accepted only if a QUAL.LOG record exists for it; otherwise the input beeps and
      // is cleared.
      EDynArray rec = Tools.readRecord("QUAL.LOG", new_id);
      if (rec == null)
      {
        Toolkit.getDefaultToolkit().beep();
        qual_log_id_input.setValue("");
      }
      else
      {
        qual_log_id_input.setID(new_id);
      }
    }
  }

  /**
   * Dispatches on the command text, so these strings must match the commands set on the menu items
   * and the Update button.
   */
  public void actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if (cmd.equals("Update"))
    {
      update();
    }
    else if (cmd.equals("Expanded Description"))
    {
      toggleDescription();
    }
    else if (cmd.equals("Edit Item"))
    {
      editLogEntry();
    }
    else if (cmd.equals("Download to PC"))
    {
      downloadItems();
    }
    else if (cmd.equals("Next Page"))
    {
      nextPageSelected();
    }
    else if (cmd.equals("Previous Page"))
    {
      previousPageSelected();
    }
    else if (cmd.equals("Go To Page"))
    {
      gotoPageSelected();
    }
  }

  /**
   * Resetting pageCount makes getData recompute it from the new count. A new dialog is made for
   * each search, so its cancel flag always starts false.
   */
  protected void update()
  {
    pageCount = -1;
    search_dialog = new UETSearchItemDialog();
    search_dialog.startSearch();
  }

  /**
   * Rewrites column 3 of each row from the saved FULL_DESC list: the whole value when Expanded
   * Description is checked, otherwise the first element of raise(3). The table rows are 0-based
   * and the list is 1-based, so i - 1 maps one to the other.
   */
  protected void toggleDescription()
  {
    EDynArray data = table.getAdditionalData("FULL_DESC");
    int ct = data.dcount();
    for (int i = 1; i <= ct; i++)
    {
      if (expanded_item.isSelected())
      {
        table.setValueAtAbsolute(data.get(i), i - 1, 3, false);
      }
      else
      {
        table.setValueAtAbsolute(data.get(i).raise(3).get(1), i - 1, 3, false);
      }
    }
  }

  /**
   * Opens an entry window for the ID stored with the selected row in the IDS side data; with no
   * row selected, nothing happens.
   */
  protected void editLogEntry()
  {
    int row = table.getSelectedRow();
    if (row >= 0)
    {
      String id = table.getAdditionalData("IDS", row).toString();
      UETLogEntry ule = new UETLogEntry(id);
      EclipseWindowController.createWindow(this, ule);
    }
  }

  /**
   * Downloads every ID from the last search, not just the current page. Argument 0 is a report
   * record with HOLD in attribute 27, argument 1 is the ID list after lower(1), and argument 2
   * returns a document ID that HoldfileDownloadDialog then fetches.
   */
  protected void downloadItems()
  {
    EDynArray ids = selectedIDs;
    if (ids == null)
    {
      EclipseOptionPane.showErrorMessage("downloadItems", this, "No items to download.");
      return;
    }
    ContentPane parent_frame = this;
    try
    {
      EDynArray drpt = new EDynArray();
      drpt.set(27, "HOLD");
      EclipseSubroutine sbr = new EclipseSubroutine("UET.DOWNLOAD", 3);
      sbr.setArg(0, drpt);
      sbr.setArg(1, ids.lower(1));
      sbr.call();
      String doc_id = sbr.getArg(2);
      HoldfileDownloadDialog hd = new HoldfileDownloadDialog(parent_frame, "&HOLD&," + doc_id);
      hd.startDownload();
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling UET.DOWNLOAD.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }


  /**
   * Loads one 1-based page: it takes that page's IDs from selectedIDs, asks UET.LOG.VIEW.GET.DATA
   * for their rows, and replaces the table rows, the side data and the page label. A page past the
   * last one shows a message and leaves the rows and currentPage unchanged.
   */
  protected void getData(int page)
  {
    table.setCurrentPage(page);
    table.setPageLimit(LINES_PER_PAGE);
    // The page count is computed once per search by ceiling division, e.g. 101 IDs give (101 + 49)
    // / 50 = 3 pages.
    if (pageCount < 0)
    {
      // at least one page, even when nothing was selected
      pageCount = Math.max(1, (selectedIDCount + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
    }
    if (page > pageCount)
    {
      EclipseOptionPane.showErrorMessage("", this, "The last page has been reached!");
      return;
    }
    try
    {
      // This is the first 1-based position in selectedIDs for the page, e.g. page 3 starts at 50 *
      // 2 + 1 = 101. The loop stops at selectedIDCount, so the last page can hold fewer rows.
      int starting = (LINES_PER_PAGE * (page - 1)) + 1;
      EDynArray displayIDs = new EDynArray();
      int index = 0;
      for (int i = 0; i < LINES_PER_PAGE; i++)
      {
        index = starting + i;
        if (index > selectedIDCount)
        {
          break;
        }
        displayIDs.set(i + 1, selectedIDs.toString(index));
      }

      EclipseSubroutine sbr = new EclipseSubroutine("UET.LOG.VIEW.GET.DATA", 3);
      sbr.setArg(0, buildSelectOptions());
      sbr.setArg(1, displayIDs);
      sbr.call();

      EDynArray displayData = new EDynArray(sbr.getArg(2));

      // New rows arrive with their full descriptions, so the check box is reset to expanded to
      // agree with them.
      expanded_item.setSelected(true);
      // Field 4 of each row is kept as FULL_DESC for toggleDescription, and the page's IDs are
      // kept as IDS for editLogEntry.
      EDynArray full_desc = new EDynArray();
      int displayCount = displayData.dcount();
      for (int i = 1; i <= displayCount; i++)
      {
        full_desc.set(i, displayData.get(i, 4));
      }

      Object [] keys = {"FULL_DESC", "IDS"};
      Object [] addl = {full_desc, displayIDs};
      table.setData(displayData, true, keys, addl);
      currentPage = page;
      pageLabel.setText("Page " + currentPage + " of " + pageCount);
      // Selecting the first description cell gives keyboard paging a current row; an empty page
      // selects nothing.
      if (displayCount>0)
      {
        table.selectCellAt(0,3);
      }
    } 
    catch (Exception e)
    {
      String msg = "Error encountered while calling UET.LOG.VIEW.GET.DATA.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }


  /**
   * Turns arrow and page keys at the table's edges into page changes: up on the first row goes
   * back one page and down on the last row goes forward one. Neither moves past the first or last
   * page, and nothing happens before a search.
   */
  public void keyPressed(KeyEvent e)
  {
    if(pageCount < 1)
    {
      return;
    }
    int row = table.getSelectedRow();
    int code = e.getKeyCode();
    if ((code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP) 
            && (row == 0))
    {
      if (currentPage > 1)
      {
        previousPageSelected();
      }
    }
    else if ((code == KeyEvent.VK_PAGE_DOWN || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_KP_DOWN)
            && (row == table.getRowCount() - 1) && (currentPage < pageCount))
    {
      nextPageSelected();
    }
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Moves forward one page; this is ignored before a search has set pageCount, or on the last
   * page.
   */
  public void nextPageSelected()
  {
    if(pageCount < 1)
    {
      return;
    }
    if (currentPage < pageCount)
    {
      currentPage++;
      getData(currentPage);
    }
  }

  /**
   * Moves back one page; this is ignored before a search, or on page 1.
   */
  public void previousPageSelected()
  {
    if(pageCount < 1)
    {
      return;
    }
    if (currentPage > 1)
    {
      currentPage--;
      getData(currentPage);
    }
  }

  /**
   * Asks for a page number in a dialog and loads that page if it is from 1 to pageCount; any other
   * value shows an error.
   */
  public void gotoPageSelected()
  {
    if(pageCount < 1)
    {
      return;
    }
    NumberInput input = new NumberInput("goto");
    input.setPreferredWidth(4);
    EclipseOptionPane.showInputDialog("gotopage", this, "Enter Page Number", input, "Go To Page");
    int page = Tools.uniInt(input.getID());
    if(page >= 1 && page <= pageCount)
    {
      getData(page);
    }
    else
    {
      EclipseOptionPane.showErrorMessage("", this, "Page number should be greater than 0 and less than "+(pageCount+1));
    }
  }


  /**
   * Runs the ID selection as a progress dialog that can be cancelled. Closing the window sets
   * cancelSrch instead of closing it, and the subroutine listener passes that request on to the
   * running subroutine.
   */
  protected class UETSearchItemDialog extends SearchItemDialog
  {  

    /**
     * Set by a close request; the listener reads it on each message, and searchImpl reads it to
     * decide whether an empty result shows the no-items message.
     */
    private boolean cancelSrch = false;

    public UETSearchItemDialog()
    {
      super(UETLogViewing.this, null, null, 500);
    }

  
    @Override
    public boolean windowCloseAllowed()
    {
      cancelSrch = true;
      return false;
    }

    public void startSearch()
    {
      super.startSearch("", "", "", "", "");
      setTitle("Selecting Items...");
    }

    /**
     * The finally block closes the dialog even if searchImpl throws, but only while the parent
     * frame is still visible.
     */
    @Override
    public void search()
    {
      try
      {
        searchImpl();
      }
      finally
      {
        if (getParentFrame() != null && getParentFrame().getActualContainer().isVisible())
        {
          closeWindow(false);
        }
      }
    }

    /**
     * Clears the old results first, so a failed call leaves an empty list. It then calls
     * UET.LOG.VIEW.GET.IDS with the filters in argument 0 and reads the ID list from argument 1.
     * Page 1 is loaded either way, after a message when nothing matched or the reply starts with
     * No Item Found.
     */
    protected void searchImpl()
    {
      selectedIDCount = 0;
      selectedIDs.setValue("");
      setStatusLabel(" Selecting Items...");
      try
      {
        EclipseSubroutine cmd = new EclipseSubroutine("UET.LOG.VIEW.GET.IDS", 2, true);
        UvSubroutineListener listener = new SubroutineListener();
        cmd.setUvSubroutineListener(listener);
        cmd.setArg(0, buildSelectOptions());
        cmd.call();

        setStatusLabel(" 0 Items Selected, 0 Items Searched...");
        selectedIDs.setValue(cmd.getArg(1));
        selectedIDCount = selectedIDs.dcount();
        table.setTotalIDCount(selectedIDCount);
        // A cancelled search with no IDs skips the message but still loads page 1.
        if ((!cancelSrch && selectedIDCount < 1) || selectedIDs.toString().startsWith("No Item Found"))
        {
          closeWindow(false);
          EclipseOptionPane.showMessageDialog("search", UETLogViewing.this, "No Items Found.");
          currentPage = 1;
          getData(currentPage);
        }
        else
        {
          currentPage = 1;
          getData(currentPage);
        }
        
      }
      catch (Exception e)
      {
        e.printStackTrace();
        closeWindow(false);
        return;
      }
      finally
      {
        // Clearing performingSearch and closing the dialog here run after both success and
        // failure.
        performingSearch = false;
        closeWindow(false);
      }
    }

    @Override
    public String getTitle()
    {
      return "Selecting Items";
    }

    @Override
    public void initContent()
    {
      super.initContent();
      status_bar.setString("Selecting UET Database...");
    }


    /**
     * Receives each progress message from the subroutine; answering CANCEL asks the subroutine to
     * stop, and GO_ON lets it continue. Each message also shows the dialog's buttons and puts the
     * text in the status line.
     */
    private class SubroutineListener implements UvSubroutineListener
    {

      public String onMessage(String message)
      {
        setButtonVisibility(true);
        requestFocus();
        setStatusLabel(message);
        // Either a close request or the inherited stop_search flag cancels the search.
        if (cancelSrch == true || stop_search)
        {
          setStatusLabel("Cancelling Search ... Please Wait!");
          return "CANCEL";
        }
        return "GO_ON";
      }
    }
  }

  /**
   * Packs the filter IDs into positions 1 to 12, the layout both subroutine calls receive in
   * argument 0; the order type All is sent as an empty value.
   */
  protected EDynArray buildSelectOptions()
  {
    EDynArray select_opts = new EDynArray();
    select_opts.set(1, tracker_input.getID());
    select_opts.set(2, entity_input.getID());
    select_opts.set(3, order_input.getID());
    select_opts.set(4, product_input.getID());
    select_opts.set(5, branch_input.getID());
    select_opts.set(6, pc_input.getID());
    select_opts.set(7, category_input.getID());
    select_opts.set(8, start_input.getID());
    select_opts.set(9, end_input.getID());
    select_opts.set(10, code_input.getID());
    String order_type = order_type_input.getID();
    if (order_type.equals("All"))
    {
      order_type = "";
    }
    select_opts.set(11, order_type);
    select_opts.set(12, qual_log_id_input.getID());
    return select_opts;
  }


  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * Builds the File and Edit menus whose commands actionPerformed matches. expanded_item is
   * created here, so toggleDescription and getData rely on these menus being built first.
   */
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F', this, this);

    expanded_item = menus[0].addCheckBoxItem("Expanded Description", "Expanded Description", 'E', 'E', this, false, false);
    expanded_item.setSelected(true);
    
    menus[0].addSeparator();
    menus[0].addItem("Edit Item", 'I', 'I', this, false, false);
    menus[0].addItem("Download to PC", 'w', 'W', this, false, false);
    
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Edit", 'E');
    menus[1].addItem("Next Page", 'N', 0, this);
    menus[1].addItem("Previous Page", 'V', 0, this);
    menus[1].addItem("Go To Page", 'G', 0, this);

    return menus;
  }

  /**
   * Builds the filter panel, then the table, whose pageable scroll pane reports scrolling to this
   * pane, then the status bar. createStatusBar reads the table's line-info label, so the table
   * must exist first.
   */
  public void initContent()
  {
    setLayout(new BorderLayout());
    add(createInputPanel(), BorderLayout.NORTH);

    createTablePanel();
  
    PageableScrollPane spane = table.getPageableScrollContainer();
    spane.addPageScrollListener(this);
    
    add(spane, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }

  public String getTitle()
  {
    return "UET Log Viewing/Download";
  }

  /**
   * Creates every filter input, sends order, category and ID changes to inputValueChanged, and
   * lays the inputs out in three labelled panels plus one for the Update button.
   */
  protected JPanel createInputPanel()
  {
    tracker_input = new InputField("tracker_inp",
            new CallTrackingValidation(this), -1, true);
    entity_input = new InputField("entity_inp",
            new Validation("S:VERF.ENT.ID", ""), 35, true);
    order_input = new InputField("order_inp",
            new Validation("", "MCU"), -1, true);
    qual_log_id_input = new NumberInput("id_inp");
    start_input = new DateInput("start_inp");
    end_input = new DateInput("end_inp");
    new StartEndDateVerifier(start_input, end_input, this);
    product_input = new InputField("product_inp",
            new ProductValidation(), 35, true);
    branch_input = new BranchInputField("branch_inp", 8, true, false);
    branch_input.setNullsAllowed(true);
    pc_input = new InputField("pc_inp",
            new DataValidation(new EDynArray("No\u00fdYes\u00fdAll")), -1, true);
    code_input = new InputField("code_inp",
            new Validation("S:VERF.UET.CODE", "TQUAL.CODES;X;1;1"), 35, true);
    EDynArray val_list = new EDynArray("All\u00fdSales\u00fdPurchase\u00fdTransfer");
    order_type_input = new InputField("orderType_inp",
            new DataValidation(val_list), -1, true);
    category_input = new InputField("category_inp",
            new DataValidation(new EDynArray("C\u00fdI\u00fdV"),
            new EDynArray("Customer\u00fdInternal\u00fdVendor")), -1, true);

    order_input.addInputChangeListener(this);
    category_input.addInputChangeListener(this);
    qual_log_id_input.addInputChangeListener(this);

    EButton update_button = new EButton("update_btn", "Update");
    update_button.setMnemonic('p');
    update_button.addActionListener(this);

    tracker_input.setPreferredWidth(20);
    pc_input.setPreferredWidth(7);

    InputPanel rp = new InputPanel();
    rp.add("Tracker", tracker_input);
    rp.add("Entity", entity_input);
    rp.add("Product", product_input);
    rp.add("UET Code", code_input);

    InputPanel cp = new InputPanel();
    cp.add("Order", order_input);
    cp.add("Branch", branch_input);
    cp.add("Start Date", start_input);
    cp.add("End Date", end_input);

    InputPanel lp = new InputPanel();
    lp.add("Downloaded", pc_input);
    lp.add("Order Type", order_type_input);
    lp.add("Category", category_input);
    lp.add("ID", qual_log_id_input);

    InputPanel buttonp = new InputPanel();
    buttonp.add(update_button);

    JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
    top.add(rp);
    top.add(cp);
    top.add(lp);
    top.add(buttonp);

    top.setBorder(BorderFactory.createTitledBorder(""));

    return top;
  }

  /**
   * Defines five read-only columns; Description at index 3 is the column that toggleDescription
   * rewrites and getData selects. The popup Edit Item sends the same command as the menu item.
   */
  protected void createTablePanel()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[5];

    cols[0] = TableColumnFactory.createReadOnlyColumn("User", false, 10);

    cols[1] = TableColumnFactory.createDateColumn("Date", false, 10);

    EclipseTimeRenderer timeRenderer = new EclipseTimeRenderer(false);
    cols[2] = TableColumnFactory.createReadOnlyColumn("Time " + Common.getField(65), timeRenderer, false, 10);
    
    cols[3] = TableColumnFactory.createReadOnlyColumn("Description", true, 50);

    cols[4] = TableColumnFactory.createReadOnlyColumn("ID", false, 10);

    
    table = new UETLogViewingEclipseTable(cols, false);
    table.setGraphEnabled(false);
    table.setHelpID("UETTable");

    EMenuItem item = new EMenuItem("Edit Item");
    item.addActionListener(this);
    table.addPopupItem(item, false, true);
  }

  /**
   * Splits the bar 60/20/20 between an empty label, the page label set by getData, and the table's
   * line-info label, which replaces the JLabel first assigned to totalLabel.
   */
  protected EclipseStatusBar createStatusBar()
  {
    pageLabel = new JLabel("");
    totalLabel = new JLabel("");
    EclipseStatusBar sbar = new EclipseStatusBar();
    sbar.add("", new JLabel(""), 0.6);
    sbar.add("", pageLabel, 0.2);
    totalLabel = table.getLineInfoComponent();
    sbar.add("", totalLabel, 0.2);
    return sbar;
  }


  /**
   * Requires the UET.EDIT key. The error dialog appears only for a stand-alone pane; other callers
   * just get false.
   */
  public boolean shouldShowPane(ContentPane parent)
  {
    boolean is_auth = Authorization.checkKey("UET.EDIT");
    if (is_auth == false && stand_alone == true)
    {
      EclipseOptionPane.showAuthorizationError(null);
    }
    return is_auth;
  }



  /**
   * This table tracks the page, the page size and the search total, so its line info shows a
   * position across all pages.
   */
  private class UETLogViewingEclipseTable extends EclipseTable
  {

    protected UETLogViewingEclipseTable(EclipseTableColumn[] columns, boolean new_del_ok)
    {
      super(columns, new_del_ok);
    }

    /**
     * The line number is the page offset plus the 1-based selected row, e.g. row index 4 on page 3
     * at 50 per page gives (3 - 1) * 50 + 5 = 105 of the total. With no selection, row is 0, so it
     * shows the previous page's last line, or 0 on page 1.
     */
    protected void updateLineInfo()
    {
      if (line_information != null)
      {
        int row = Math.max(getSelectedRow() + 1, 0);
        int total = this.total;
        int page = this.page;
        int pageLimit = this.pageLimit;
        int currentLine = ((page-1)*pageLimit) + row;
        line_information.setText(currentLine + " of " + total);
      }
    }
    protected void setTotalIDCount(int total)
    {
      this.total = total;
    }
    protected void setCurrentPage(int page)
    {
      this.page = page;
    }
    protected void setPageLimit(int pageLimit)
    {
      this.pageLimit = pageLimit;
    }
    private int total = 0;
    private int page = 0;
    private int pageLimit = 0;
  }
}
