/*
 * Provides a screen for editing one quote: its quote number, expiry date, description and a table
 * of customer/vendor IDs. Loading goes through the QUOTE.MAINT.INIT subroutine, which returns the
 * record, a view-only flag and an error message. Saving and deleting both go through
 * QUOTE.MAINT.UPD. new_rec holds the record as currently edited, and old_rec holds the last loaded
 * or saved copy. closeOK compares the two before any record switch, new quote or window close, and
 * asks whether to save. Stored quote IDs carry a "QUOTE~" prefix, while the field displays only
 * the part after "~".
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class QuoteMaintenance
    extends ContentPane
    implements ActionListener,
               InputChangeListener,
               TableInputChangeListener,
               EditabilityVerifier,
               DeleteabilityVerifier
{
  protected InputField id_input;
  protected DateInput exp_date_input;
  protected TextAreaInput desc_input;
  protected boolean view_only;
  protected boolean auth_view_only;
  protected JLabel view_only_label;
  protected JLabel new_item_label;
  protected EclipseTable table;
  protected EclipseStatusBar status_bar;
  protected JLabel desc_label;
  /**
   * Customer/vendor IDs as values of attribute 1. Table row r is stored at value r + 1.
   */
  protected EDynArray customers_vendors;

  public
  QuoteMaintenance()
  {
    // The pane starts in ID-only mode until a quote number is chosen. getData switches this mode
    // off.
    setIDOnly(true);
  }

  @Override
  public void
  actionPerformed(ActionEvent ev)
  {
    String cmd = ev.getActionCommand();

    if (cmd.equals("Exit"))
    {
      // Exit resolves unsaved changes first. A cancelled or failed save keeps the window open.
      if (closeOK())
      {
        closeWindow();

      }
    }

    else if (cmd.equals("Save"))
    {
      // Writes the record without releasing the lock, so editing can continue.
      saveData(false, true);

    }

    else if (cmd.equals("New"))
    {
      createNew();

    }

    else if (cmd.equals("Delete"))
    {
      deleteItem();
    }

  }

  private void
  clearScreen()
  {
    // The screen is reset but new_rec and old_rec are left as they are. The empty-ID branch of
    // inputValueChanged clears them itself.
    table.clearTable();
    id_input.setValue("");
    exp_date_input.setValue("");
    desc_input.setValue("");

    setActiveID("ACTIVE_ID", "");
    setIDOnly(true);
  }

  @Override
  public void
  frameOpened(EclipseFrameEvent ev)
  {
    setIDOnly(true);

  }

  protected void
  createNew()
  {
    // Pending edits are resolved before the number dialog appears. Refusing to save aborts the new
    // quote.
    if (closeOK())
    {
      InputField field = new InputField("Quote Number", new Validation("", "MCU"), 15, true);
      field.setPreferredWidth(10);
      InputPanel panel = new InputPanel();
      panel.add("Enter Quote Number", field);

      String[] options =
      { "Ok", "Cancel", "Auto Generate Quote Number"
      };
      char[] mnemonics =
      { 'O', 'C', 'A'
      };
      // The returned index follows the options array: 0 is Ok, 1 is Cancel and 2 is Auto Generate.
      // Cancel and closing the dialog both fall to default.
      int choice = EclipseOptionPane.showOptionDialog("createNew(1)", this, panel, "New Quote Number", EclipseOptionPane.PLAIN_MESSAGE, options, mnemonics, 0);

      switch (choice)
      {
        case 0:
        {
          String new_id = field.getID();

          // The check ignores case, so "new" and "New" are both rejected.
          if (new_id.equalsIgnoreCase("NEW"))
          {
            EclipseOptionPane.showErrorMessage("createNew(2)", this, "New is not a vaild Quote Number");

            return;
          }

          // Entering "1001" gives the stored ID "QUOTE~1001".
          setNewID("QUOTE~" + new_id);

          break;
        }

        case 2:
        {
          autoGenerateID();
          break;
        }

        default:
          break;
      }
    }
  }

  private void
  setNewID(String id)
  {
    // The field keeps the full ID and displays its second "~" field, so "QUOTE~1001" shows as
    // "1001". getData(true) treats a missing record as a new item.
    id_input.setValue(id, Tools.field(id, "~", 2));
    getData(true);
  }

  private void
  autoGenerateID()
  {
    autoGenerateIDImpl();

  }

  private void
  autoGenerateIDImpl()
  {
    String id = Tools.getNewID("QUOTE.NO", "QUOTE~Q", "R%5", "MISC.DATA", true);

    // An empty result means no ID was obtained. Any other result goes to setNewID unchanged, so it
    // must already be in the "~"-separated form that setNewID splits.
    if (id.equals(""))
    {
      // cannot update.
      EclipseOptionPane.showErrorMessage("autoGenerateIDImpl", this, "Unable to create new record");

    }

    else
    {
      String fid = id;
      setNewID(fid);
    }
  }

  public void
  deleteItem()
  {

    int op = EclipseOptionPane.showConfirmDialog("deleteItem", this, "Do you wish to delete this quote?", "Quote Deletion", EclipseOptionPane.YES_NO_OPTION);

    if (op == EclipseOptionPane.YES_OPTION)
    {
      // delete item.
      try
      {
        // QUOTE.MAINT.UPD with "Delete It" in arg 4 selects deletion. The record, lock and update
        // arguments are left empty.
        EclipseSubroutine sub = new EclipseSubroutine("QUOTE.MAINT.UPD", 5, sid.getSessionID());
        sub.setArg(0, id_input.getID());
        sub.setArg(1, "");
        sub.setArg(2, "");
        sub.setArg(3, "");
        sub.setArg(4, "Delete It");
        sub.call();

      } catch (Exception ex) {
        String msg= "Error encountered while calling QUOTE.MAINT.UPD.";
        String addlInfo= ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);

        LOGGER.error(msg, ex, addlInfo);

      }

      // The screen is cleared even when the delete call threw.
      clearScreen();

      id_input.requestFocus();

    }

  }

  @Override
  public void
  inputValueChanged(InputChangeEvent ev)
  {
    String id = ev.getNewID();
    String oldID = ev.getOldID();
    Object src = ev.getSource();

    if (src.equals(id_input))
    {
      // Re-entering the same quote number does nothing.
      if (oldID.equals(id))
      {
        return;

      }

      if (id.equals(""))
      {
        // Clearing the number resolves the old record and then empties both records. The next
        // closeOK therefore sees two empty arrays and prompts nothing.
        closeOK(oldID);

        setIDOnly(true);
        clearScreen();

        new_rec.setValue("");
        old_rec.setValue("");

        return;

      }

      setIDOnly(false);

      // oldID is passed because id_input already holds the new number, and saveData must write the
      // previous quote.
      if (closeOK(oldID))
      {
        getData(false);

      }

      else
      {
        // If the save was refused or failed, the field reverts to the previous quote.
        id_input.setValue(oldID, Tools.field(oldID, "~", 2));
        return;
      }

      setActiveID("ACTIVE_ID", id_input.getID());

    }

    // Every input change, including the date and description fields, copies the screen back into
    // new_rec. This keeps closeOK's comparison current.
    updateRec();
  }

  @Override
  public void
  inputValueChanged(TableInputChangeEvent evnt)
  {
    int row = evnt.getRow();
    // Row 0 edits value 1, row 1 edits value 2, and so on.
    customers_vendors.set(1, row + 1, evnt.getNewID());

    updateRec();
  }

  protected void
  getData(boolean check_new)
  {
    try
    {
      // INIT arguments: 0 is the quote ID in, 1 is the record out, 2 is the view-only flag out and
      // 3 is an error message out.
      EclipseSubroutine sbr= new EclipseSubroutine("QUOTE.MAINT.INIT", 4, sid.getSessionID());
      sbr.setArg(0, id_input.getID());
      sbr.call();
      new_rec= new EDynArray(sbr.getArg(1));
      // old_rec is a separate copy of the loaded record, so later edits to new_rec show up as a
      // difference.
      old_rec = new EDynArray(new_rec);

      customers_vendors = new EDynArray();
      customers_vendors.setValue(new_rec.get(2));

      view_only = Tools.uniBoolean(sbr.getArg(2));

      view_only_label = new JLabel();

      // A record that does not exist yet is editable when creating, whatever the flag says.
      if (new_rec.equalsString("") && check_new)
      {
        view_only = false;
        new_item_label.setText("New Item");
      }
      else
        {
          new_item_label.setText("");
        }

      setIDOnly(false);
      setViewOnly(view_only);

      String err = sbr.getArg(3);
      // A server message is shown, but the record is still displayed.
      if(!err.equals("")) {
        EclipseOptionPane.showErrorMessage("getData", this, err);
      }
      if (isViewOnly())
      {
        view_only_label.setText("View Only");
      }
      else
      {
        view_only_label.setText("");
      }

      // The date field takes focus after loading.
      display(exp_date_input);

    } catch (Exception e) {
      String err = "Error encountered while calling QUOTE.MAINT.INIT";

      LOGGER.error(err, e);
      EclipseOptionPane.showErrorMessage("getData", this, err);

    }

  }

  protected void
  updateRec()
  {
    // Record layout: attribute 1 is the description, 2 is the customer/vendor IDs and 3 is the
    // expiry date.
    new_rec.set(3,exp_date_input.getID());
    new_rec.set(1,desc_input.getID());
    new_rec.set(2,customers_vendors.get());

  }

  protected void
  saveData(boolean release_lock, boolean do_upd)
  {
    saveData(release_lock, do_upd, "");
  }

  protected void
  saveData(boolean release_lock, boolean do_upd, String oldID)
  {
    try
    {
      updateRec();

      EclipseSubroutine sbr = new EclipseSubroutine("QUOTE.MAINT.UPD", 5, sid.getSessionID());

      // UPD arguments: 0 is the ID (the previous ID when one is given), 1 is the record, 2 is
      // release lock, 3 is whether to write and 4 is empty for a non-delete.
      sbr.setArg(0, oldID.isEmpty() ? id_input.getID() :oldID);
      sbr.setArg(1, new_rec);
      sbr.setArg(2, release_lock);
      sbr.setArg(3, do_upd);
      sbr.setArg(4, "");
      sbr.call();

      // This line is reached only when the call succeeds. After a failure the records still
      // differ, which closeOK reads as a failed save.
      old_rec.setValue(new_rec);

    } catch (Exception e) {
      String msg = "Error encountered while calling QUOTE.MAINT.UPD.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

      LOGGER.error(msg, e, addlInfo);

    }

  }

  protected void
  display(Component componentToFocus)
  {

    // Normalises the field to the prefixed form. A plain "1001" becomes the value "QUOTE~1001"
    // with display "1001".
    if (Tools.field(id_input.getID(), "~", 1).equals("QUOTE"))
    {
      id_input.setValue(id_input.getID(), Tools.field(id_input.getID(), "~", 2));
    }

    else
    {
      id_input.setValue("QUOTE~" + id_input.getID(), id_input.getID());
    }

    exp_date_input.setDate(new_rec.get(3).toString());

    EDynArray ent_ids = new EDynArray(new_rec.get(2));
    EDynArray names = new EDynArray("");

    // CUS.GET.IDS turns the stored entity IDs into the values shown in the table.
    EclipseSubroutine sub = new EclipseSubroutine("CUS.GET.IDS", 2);

    try
    {
      sub.setArg(0, ent_ids);
      sub.call();

      names = new EDynArray(sub.getArg(1));

    } catch (Exception ex) {

      // On failure names stays empty, so the table shows no rows.
      ex.printStackTrace();

    }

    table.setData(names.raise(1));

    EDynArray tmp = new EDynArray(new_rec.get(1));
    desc_input.setID(tmp.toString());
    desc_input.setCaretPosition(0);

    if (componentToFocus != null)
    {
      componentToFocus.requestFocus();

    }
  }

  public boolean
  closeOK()
  {
    return closeOK("");
  }

  public boolean
  closeOK(String oldID)
  {
    // Both records are null before any quote has been loaded, so there is nothing to resolve.
    if (old_rec == null && new_rec == null)
    {
      return true;
    }

    if (! old_rec.equals(new_rec))
    {
      int ret = EclipseOptionPane.showSaveDialog(this);

      if (ret == EclipseOptionPane.YES_OPTION)
      {
        // Yes saves, releases the lock and writes.
        saveData(true, true, oldID);

        // The records still differ only if the save threw, so the switch or close is refused.
        if (! old_rec.equals(new_rec))
        {
          return false;
        }

      }

      else if (ret == EclipseOptionPane.NO_OPTION)
      {
        // No releases the lock without writing (do_upd false).
        saveData(true, false, oldID);

      }

      else if (ret == EclipseOptionPane.CANCEL_OPTION)
      {
        return false;
      }

    }

    else if (! view_only)
    {
      // An unchanged, editable record still gets its lock released. A view-only record skips this
      // call.
      saveData(true, false, oldID);
    }

    return true;

  }

  @Override
  public boolean
  windowCloseAllowed()
  {
    if (! closeOK())
    {
      return false;
    }
    // The session is released only once closing is allowed.
    sid.release();

    return true;
  }

  @Override
  public boolean
  hasExternalMenus()
  {
    return true;
  }

  @Override
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[1];

    menus[0] = new EMenu("File", 'F');
    menus[0].setParentPane(this);

    EMenuItem item = menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
    item.setVerifyInputWhenFocusTarget(false);

    menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
    menus[0].addSeparator();
    menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);

    menus[0].addSeparator();
    menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

    return menus;

  }

  @Override
  public boolean
  shouldShowPane(ContentPane parent)
  {
    return true;

  }

  @Override
  public boolean
  verifyEditability(int row, int col)
  {
    // Every cell is editable and every row deletable. Entries are checked by the column's
    // Validation.
    return true;
  }

  @Override
  public boolean
  verifyDeleteability(int row)
  {
    return true;
  }

  @Override
  public void
  initContent()
  {
    setTitle("Quote Maintenance");
    setLayout(new BorderLayout());

    add(createIDField(), BorderLayout.NORTH);

    JPanel cpanel = new JPanel();
    cpanel.setLayout(new BoxLayout(cpanel, BoxLayout.Y_AXIS));

    cpanel.add(createExpireDateField());
    cpanel.add(createDescription());
    cpanel.add(createTable());

    // This call must come after createTable, because the status bar uses the table's line-info
    // component.
    createStatusBar();
    add(status_bar, BorderLayout.SOUTH);

    add(cpanel, BorderLayout.CENTER);

  }

  protected void
  createStatusBar()
  {
    status_bar = new EclipseStatusBar();

    new_item_label = new JLabel("");
    new_item_label.setForeground(Color.red);

    status_bar.add("", new_item_label, 0.6);

    status_bar.add("", table.getLineInfoComponent(), 10);

  }

  protected JPanel
  createIDField()
  {
    JPanel idpanel = new JPanel();
    JLabel idlabel;
    EButton new_button;

    idpanel.setLayout(new BorderLayout(5, 5));

    id_input = new InputField("Quote Number", new Validation("MISC.DATA,1,,QUOTE~", "MCU"), 15, true);
    // The New button does not run the ID field's input verifier when clicked.
    id_input.setVerifyOnDuplicates(true);
    id_input.setAsInitialIDField(true);
    id_input.addInputChangeListener(this);

    new_button = new EButton("new_button", "New Quote");
    new_button.setMnemonic('N');
    new_button.setFocusable(false);
    new_button.setActionCommand("New");
    new_button.addActionListener(this);
    new_button.setMargin(new Insets(3, 3, 2, 3));
    new_button.setVerifyInputWhenFocusTarget(false);
    new_button.setBounds(0, 0, 0, 0);

    idlabel = Tools.createLabel("Quote Number", 'Q', id_input);

    idpanel.add(idlabel, BorderLayout.WEST);
    idpanel.add(id_input, BorderLayout.CENTER);
    idpanel.add(new_button, BorderLayout.EAST);
    idpanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

    return idpanel;
  }

  protected JPanel
  createExpireDateField()
  {
    InputPanel date_panel = new InputPanel();
    date_panel.setLayout(new BoxLayout(date_panel, BoxLayout.X_AXIS));
    date_panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 0));

    exp_date_input = new com.obnedor.inputs.DateInput("exp_date_input");
    exp_date_input.addInputChangeListener(this);
    date_panel.add(new JLabel("Expire Date"), exp_date_input);

    // The date field, description and table are registered as ID-only components.
    addIDOnlyComponent(exp_date_input);

    return date_panel;
  }

  protected JPanel
  createDescription()
  {
    desc_input = new TextAreaInput("desc_input", 5, 25);
    desc_input.addInputChangeListener(this);
    desc_label = Tools.createLabel("Description", 'D', desc_input);

    JPanel desc_panel = new JPanel();
    desc_panel.setLayout(new BoxLayout(desc_panel, BoxLayout.Y_AXIS));

    desc_panel.setBorder(new LabelBorder(desc_input, desc_label, 2));
    desc_panel.add("", desc_input);
    addIDOnlyComponent(desc_input);

    return desc_panel;
  }

  protected JPanel
  createTable()
  {
    EclipseTableColumn col[] = new EclipseTableColumn[1];

    col[0] = TableColumnFactory.createInputTableColumn("Customer/Vendor", new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"), -1, true, false);

    table = new EclipseTable(col, true)
    {

      @Override
      public void
      addRow()
      {
        // Index of the last row. If it is past the first row and still has no ID, no new row is
        // added. For example, with 3 rows and row 2 empty, addRow does nothing. A lone empty row 0
        // does not block adding.
        int row = getRowCount() - 1;
        if (row > 0 && getIDValueAt(row, 0).equals("")) {

          return;

        }

        super.addRow();

      }
    };

    JPanel p = new JPanel(new BorderLayout());
    p.add(table.getScrollContainer(), BorderLayout.CENTER);

    table.addTableInputChangeListener(this);
    table.setHelpID("quoteTable");

    addIDOnlyComponent(table);

    return p;
  }

  /**
   * Session whose ID is passed to each INIT and UPD call. It is released in windowCloseAllowed.
   */
  protected SessionId sid = new SessionId();

  /**
   * Both are null until the first getData.
   */
  protected EDynArray new_rec, old_rec;

  private static final String CLASS_NAME= QuoteMaintenance.class.getName();
  private static final Logger LOGGER= Logger.getLogger(CLASS_NAME);

}
