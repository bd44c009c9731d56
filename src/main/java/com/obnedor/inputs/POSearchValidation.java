/*
 * Turns typed text into an order id, trying several lookups in turn. Empty input with help opens a
 * search dialog, "#" text is looked up through a host subroutine, text that passes the numeric and
 * length test is read directly from the LEDGER file, and anything else is treated as vendor search
 * text whose matching vendor's orders are listed. Every route yields a list of ids; one id is
 * taken directly, several are converted for display and offered in a selection table. The result
 * is reported through fireAllData, or fireInvalidData when nothing was chosen.
 */
package com.obnedor.inputs;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class POSearchValidation extends Validation
{
  public boolean hasButton()
  {
    return true;
  }

  /**
   * Set at the start of each validate call so that getContentPane, and with it every error dialog
   * and selection table, has a parent window; the helpers need validate to have run first.
   */
  private InputField field;

  private ContentPane getContentPane()
  {
    return field.getContentPane();
  }

  public int validate(InputField field, Object word, boolean help, String validation_mode)
  {
    this.field = field;

    // Starts as the error code and becomes 0 only when an id is resolved.
    int val_res = 1;

    EDynArray ids = new EDynArray();
    String id = "";
    String text = word.toString().toUpperCase();

    // Empty text without help skips this branch and goes through the later tests.
    if (text.length() == 0 && help)
    {
      id = showSearchDialog();
    }
    else
    if (text.startsWith("#") && text.length() > 1)
    {
      // Only the text after the "#" is passed on, so "#ABC" searches for "ABC"; a lone "#" falls
      // through to the vendor search.
      ids = getOrdersFromTID(text.substring(1));
    }
    else
    if (Tools.isNumeric(Tools.subString(4, 3, text)) && (text.length() >= oid_length || text.length() == 8))
    {
      ids = getOrdersFromInput(text);
    }
    else
    {
      // A vendor id of length zero leaves ids empty, which makes the input invalid below.
      String vendor_id = getVendor(text);
      if (vendor_id.length() > 0)
      {
        ids = getOrdersFromVendor(vendor_id);
      }
    }

    int count = ids.dcount(1);
    if (count > 0)
    {
      // selectOrder returns "" when the converted list is empty, which also ends as invalid data.
      id = (count == 1) ? ids.get(1).toString() : selectOrder(ids);
    }

    if (id.length() > 0)
    {
      // A suffix of exactly three characters keeps the whole id for display; otherwise only the
      // part before the first dot is shown, so "A.001" displays as "A.001" but "A.0001" displays
      // as "A".
      String gid = Tools.field(id, ".", 2);
      String display = (gid.length() == 3) ? id : Tools.field(id, ".", 1);
      fireAllData(field, id, display);
      val_res = 0;
    }
    else
    {
      fireInvalidData(field);
      val_res = 1;
    }

    return val_res;
  }

  /**
   * The subroutine takes the search text in argument 0 and returns the ids in argument 1. Any
   * failure shows and logs an error, then returns an empty list, so the caller sees no match.
   */
  private EDynArray getOrdersFromTID(String tid)
  {
    EDynArray ids_found;
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.SELECT.TID.PO", 2);
      subr.setArg(0, tid);
      subr.call();
      ids_found = new EDynArray(subr.getArg(1));
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling JAVA.SELECT.TID.PO.";
      String addlInfo = ErrorLogDialog.showDialog(getContentPane(), msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      ids_found = new EDynArray();
    }

    return ids_found;
  }

  /**
   * FINDID searches the VENDOR file for the word, limited to the user's authorised branches, and
   * returns its matches in argument 0. One match is used directly; several are offered through
   * selectVendor.
   */
  private String getVendor(String word)
  {
    String vendor_id = "";

    EDynArray vendors;
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("FINDID", 14);
      subr.setArg(1, word);
      subr.setArg(2, "VENDOR");
      subr.setArg(3, "CALL SF.VEN.CONV");
      subr.setArg(8, "SEL.ENT.ABR");
      subr.setArg(9, "&INDEX&.SF");
      subr.setArg(10, UserInformation.getField(Initials.AUTH_BRANCHES));
      subr.call();
      vendors = new EDynArray(subr.getArg(0));
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling FINDID.";
      String addlInfo = ErrorLogDialog.showDialog(getContentPane(), msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      vendors = new EDynArray();
    }

    int ven_count = vendors.dcount(1);
    if (ven_count > 0)
    {
      vendor_id = (ven_count == 1) ? vendors.get(1, 1).toString(): selectVendor(vendors);
    }

    return vendor_id;
  }

  private String selectVendor(EDynArray vendors)
  {
    if (vendor_table_headings == null)
    {
      vendor_table_headings = new EDynArray();
      vendor_table_headings.set(1, String.valueOf('\u00fd'));
      vendor_table_headings.set(2, "200\u00fd100");
    }

    MenuTableDialog table = MenuTableDialog.create(getContentPane(), "Select a Ship From", vendor_table_headings, vendors.get(2), vendors.get(1));
    table.showDialog();
    return table.getSelectedID();
  }

  /**
   * Same calling pattern as getOrdersFromTID: vendor id in argument 0, order list out of argument
   * 1, empty list on failure.
   */
  private EDynArray getOrdersFromVendor(String vendor_id)
  {
    EDynArray orders;
    try
    {
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.SF.PO.LIST", 2);
      subr.setArg(0, vendor_id);
      subr.call();
      orders = new EDynArray(subr.getArg(1));
    }
    catch (Exception e)
    {
      String msg = "Error encountered while calling JAVA.GET.SF.PO.LIST.";
      String addlInfo = ErrorLogDialog.showDialog(getContentPane(), msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      orders = new EDynArray();
    }
    return orders;
  }

  /**
   * Reads the invoice ids and generation ids of the LEDGER record named by the text before the
   * first dot; a missing record gives an empty list.
   */
  private EDynArray getOrdersFromInput(String text)
  {
    EDynArray ids = new EDynArray();

    String order_id = Tools.field(text, ".", 1);
    FieldKey[] keys = { Ledger.INVOICE_ID, Ledger.GEN_ID };
    EDynArray[] fields = Tools.readRecord("LEDGER", order_id, keys);

    if (fields != null)
    {
      // If the extension, stripped of its zero padding, is one of the record's invoice ids, the
      // typed text is the only result and the generation listing is skipped.
      String ext = Tools.trim(Tools.field(text, ".", 2), '0', 1);

      if (Tools.locate(ext, fields[0], 1, 0) > 0)
      {
        // Add the original item entered
        ids.set(1, 1, text);
      }

      if (ids.dcount() == 0)
      {
        // Process all generations
        int gen_count = fields[1].dcount(1);
        for (int gen = 1; gen <= gen_count; gen++)
        {
          String invn = fields[0].get(1, gen).toString();

          if (invn.length() == 0)
          {
            String gid = fields[1].get(1, gen).toString();
            ids.insert(1, 1, order_id + "." + Tools.padRight(gid, '0', 4));
          }
          else
          {
            ids.append(1, order_id + "." + Tools.padRight(invn, '0', 3));
          }
        }
      }
    }

    return ids;
  }

  /**
   * JAVA.CONV.IDS reads the ids from argument 0 and writes the converted rows back into argument
   * 0. Nothing is called for an empty list, and a failure leaves the result empty.
   */
  private EDynArray convertOrdersForSelect(EDynArray orders)
  {
    EDynArray conv_orders = new EDynArray();
    if (orders.dcount() > 0)
    {
      try
      {
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.CONV.IDS", 2);
        subr.setArg(0, orders);
        subr.setArg(1, "CALL SEL.CONV.PO");
        subr.call();
        conv_orders = new EDynArray(subr.getArg(0));
      }
      catch (Exception e)
      {
        String msg = "Error encountered while calling JAVA.CONV.IDS.";
        String addlInfo = ErrorLogDialog.showDialog(getContentPane(), msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
      }
    }

    return conv_orders;
  }

  private String selectOrder(EDynArray orders)
  {
    String order = "";

    orders = convertOrdersForSelect(orders);

    if (orders.dcount() > 0)
    {
      // Attribute 2 of the converted list supplies the rows shown and attribute 1 the ids
      // returned.
      MenuTableDialog table = MenuTableDialog.create(getContentPane(), "Select Order", getOrderTableHeadings(), orders.get(2), orders.get(1));
      table.showDialog();
      order = table.getSelectedID();
    }

    return order;
  }

  /**
   * Lazily built once: attribute 1 holds the six column titles, attribute 2 their widths and
   * attribute 3 their alignments, one value per column.
   */
  private EDynArray getOrderTableHeadings()
  {
    if (order_table_headings == null)
    {
      order_table_headings = new EDynArray();

      order_table_headings.set(1, 1, "Order#");
      order_table_headings.set(1, 2, "Branch#");
      order_table_headings.set(1, 3, "Expected Date");
      order_table_headings.set(1, 4, "Required Date");
      order_table_headings.set(1, 5, "PO#");
      order_table_headings.set(1, 6, "Ship To");

      order_table_headings.set(2, 1, "30");
      order_table_headings.set(2, 2, "10");
      order_table_headings.set(2, 3, "10");
      order_table_headings.set(2, 4, "10");
      order_table_headings.set(2, 5, "20");
      order_table_headings.set(2, 6, "50");

      order_table_headings.set(3, 1, "Left");
      order_table_headings.set(3, 2, "Right");
      order_table_headings.set(3, 3, "Center");
      order_table_headings.set(3, 4, "Center");
      order_table_headings.set(3, 5, "Left");
      order_table_headings.set(3, 6, "Left");
    }

    return order_table_headings;
  }

  private String showSearchDialog()
  {
    return new POSearchDialog().showDialog(getContentPane());
  }

  /**
   * Four mutually exclusive search fields; editing one clears the others, so Search always uses
   * the last field edited.
   */
  private class POSearchDialog
    extends ContentPane
    implements InputChangeListener
  {
    InputField[] fields;
    int active_field_index = -1;
    EButton search_button;
    EButton cancel_button;

    POSearchDialog()
    {
      super("Search Dialog");
    }

    String showDialog(ContentPane parent)
    {
      return EclipseWindowController.showDialog(parent, this, true);
    }

    public void initContent()
    {
      setLayout(new BorderLayout());
      add(buildInputPanel(), BorderLayout.NORTH);
      add(buildButtonPanel(), BorderLayout.SOUTH);
    }

    private InputPanel buildInputPanel()
    {
      InputField vendor_field = new InputField("Vendor", new Validation("S:VERF.VEN.SF", ""), -1, true);
      vendor_field.setPreferredWidth(20);
      vendor_field.addInputChangeListener(this);
      InputField po_num_field = new InputField("PO", new Validation("", "MCU"), -1, true);
      po_num_field.addInputChangeListener(this);
      InputField transfer_num_field = new InputField("Transfer", new Validation("", "MCU"), -1, true);
      transfer_num_field.addInputChangeListener(this);
      InputField release_num_field = new InputField("Release", new Validation("", "MCU"), -1, true);
      release_num_field.addInputChangeListener(this);

      fields = new InputField[] { vendor_field, po_num_field, transfer_num_field, release_num_field };

      InputPanel panel = new InputPanel();
      panel.add(new JLabel("Vendor"), vendor_field);
      panel.add(new JLabel("P/O"), po_num_field);
      panel.add(new JLabel("Transfer"), transfer_num_field);
      panel.add(new JLabel("Release Number"), release_num_field);

      return panel;
    }

    private JPanel buildButtonPanel()
    {
      search_button = new EButton("Search", "Search", 'S', this);
      cancel_button = new EButton("Cancel", "Cancel", 'C', this);

      JPanel panel = new JPanel();
      panel.add(search_button);
      panel.add(cancel_button);

      return panel;
    }

    public void frameOpened(EclipseFrameEvent evt)
    {
      super.frameOpened(evt);
    }

    public String getReturnValue()
    {
      return return_value;
    }

    public String getTitle()
    {
      return super.getTitle();
    }

    String return_value = "";

    public void inputValueChanged(InputChangeEvent evt)
    {
      for (int i = 0; i < fields.length; i++)
      {
        if (fields[i] == evt.getSource())
        {
          // A field emptied by the edit resets the index to -1, so Search matches no case and
          // returns nothing.
          active_field_index = (fields[i].getID().length() > 0) ? i : -1;
        }
        else
        {
          fields[i].clearValue();
        }
      }
    }

    public void actionPerformed(ActionEvent evt)
    {
      if (evt.getSource() == search_button)
      {
        EDynArray ids = null;

        // Search by the field that was last modified
        switch (active_field_index)
        {
          case 0:
            ids = getOrdersFromVendor(fields[0].getID());
            break;
          case 1:
            // A PO value shorter than the order id length is searched through JAVA.SELECT.TID.PO
            // instead of read as an order id.
            String id = fields[1].getID();
            if (id.length() < oid_length)
            {
              ids = getOrdersFromTID(id);
            }
            else
            {
              ids = getOrdersFromInput(id);
            }
            break;
          case 2:
            String input = fields[2].getID();
            // A transfer value is searched only if it starts with "T" and is long enough;
            // otherwise ids stays null.
            if (input.length() >= oid_length && input.startsWith("T"))
            {
              ids = getOrdersFromInput(fields[2].getID());
            }
            break;
          case 3:
            ids = getOrdersFromTID(fields[3].getID());
            break;
        }
        
        if (ids != null)
        {
          return_value = selectOrder(ids);
          // The window closes only when an order was picked; otherwise it stays open and focus
          // returns to the field searched.
          if (return_value.length() > 0)
          {
            closeWindow();
          }
        }
        else
        {
          return_value = "";
        }

        if (return_value.length() == 0 && active_field_index >= 0)
        {
          fields[active_field_index].requestFocus();
        }
                
      }
      else
      if (evt.getSource() == cancel_button)
      {
        return_value = "";
        closeWindow();
      }
    }

  }

  /**
   * Read once per instance from the common area and shared by validate and the dialog's length
   * checks.
   */
  private int oid_length = Tools.uniInt(Common.getField(67));
  private EDynArray vendor_table_headings;
  private EDynArray order_table_headings;

  private static final String CLASS_NAME = POSearchValidation.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
