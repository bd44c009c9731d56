/*
 * A dialog that splits a return quantity across the lots of an original sale line. initContent
 * builds the fields and table and creates ret_qtys. frameOpened fills them from orig_ld for one
 * generation and pre-splits the quantity across the lots. OK keeps the per-lot quantities only if
 * they add up to the return quantity, and Cancel clears them. After the window closes, the caller
 * reads the result through getReturnQtys or getReturnValue.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SOELotReturnCheck extends ContentPane
                               implements ActionListener, TableInputChangeListener {

  public SOELotReturnCheck(EDynArray ld_array, EDynArray orig_ld_array, int gen, String oid, String sale_qty) {
    orig_ld = orig_ld_array;
    this.ld_array = ld_array;
    this.sale_qty = sale_qty;
    this.gen = gen;
    this.oid = oid;
    // A generation of 0 is stored as 1.
    if (gen == 0) { this.gen = 1;}
  }

  /**
   * If update fails, the method returns before closeWindow, so the dialog stays open for
   * correction. Cancel empties ret_qtys so the caller gets an empty value.
   */
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();

    if (cmd.equals("OK")) {
      if (!update())
         return;
    }
    else {
      ret_qtys.setValue("");
    }

    closeWindow();
  }

  /**
   * Copies each row's Return Quantity, table column 4, into value i of ret_qtys, replacing the
   * pre-split values. The sum must equal sale_qty. For example, with sale_qty "5" and rows of 3
   * and 1, the sum is 4, so ret_qtys is cleared, an error is shown and false is returned.
   */
  private boolean update() {
    EDynArray data =  table.getData();
    int ct =  data.dcount();
    int sum = 0;
    int qty = 0;
    for (int i = 1; i <= ct; i++) {
      qty = data.toInt(i, 4, 1);
      ret_qtys.set(1, i, qty);
      sum += qty;
    }
    if (sum != Tools.uniInt(sale_qty)) {
      ret_qtys.setValue("");
      String msg = "Total Return Quantity = "+sale_qty+", Total Lot Return Quantity = "+sum+
                   "\nLot Return Quantity must equal Total Return Quantity.";
      EclipseOptionPane.showErrorMessage("update", this, msg );
      return false;
    }
    return true;
  }

  /**
   * Compares the new value with Original Quantity (0-based table column 2). If it is larger, the
   * user confirms; No puts the old value back and Yes keeps the new one.
   */
  public void inputValueChanged(TableInputChangeEvent ev)  {
    String new_id = ev.getNewID();
    String old_id = ev.getOldID();
    int row = ev.getRow();
    int col = ev.getColumn();

    // Check to make sure the return quantity is not higher than original sale quantity.
    if (Tools.uniInt(new_id) > Tools.uniInt(table.getIDValueAt(row, 2))) {
      String msg = "Return Qty of "+new_id+" is Greater than Original Sale Quantity.Continue?";
      int ret_val = EclipseOptionPane.showConfirmDialog("inputValueChanged", this, msg, "Confirm Return Quantity", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
      if (ret_val == EclipseOptionPane.NO_OPTION) {
        table.setValueAtAbsolute(old_id, row, col, false);
        return;
      }
    }

  }

  public EDynArray getReturnQtys() {
    return ret_qtys;
  }

  public String getReturnValue() {
    return ret_qtys.toString();
  }

  /**
   * The product description is the first value of the PRODUCT record keyed by attribute 1 of
   * orig_ld. There is one table row per subvalue of attribute 7 at position gen.
   */
  public void frameOpened(EclipseFrameEvent ev)  {
    qty_input.setID(sale_qty);
    order_input.setValue(oid);
    EDynArray desc = Tools.readRecord("PRODUCT", orig_ld.toString(1), 1);
    product_input.setValue(desc.toString(1, 1));

    EDynArray tbldata = new EDynArray();
    int ct = orig_ld.dcount(7, gen);
    String typ = "";
    String lot_id = "";
    int qty = 0;
    String loc = "";
    int workQty = Tools.uniInt(sale_qty);

    // Build the table data
    for (int i = 1; i <= ct ; i++){
      loc = orig_ld.toString(7, gen, i);
      typ = Tools.field(loc, "~", 1);
      // The lot ID is the second "|" field of the location, cut at the first "~" and then at the
      // first "^". The type is the part of the location before its first "~".
      lot_id = Tools.field(Tools.field(Tools.field(loc, "|", 2), "~", 1), "^", 1);
      // Attributes 5 and 6 are added and the sign flipped, so -3 and 0 give an original quantity
      // of 3.
      qty = (orig_ld.toInt(5, gen, i)+orig_ld.toInt(6, gen, i))* -1;

      // The return quantity is handed out to lots in order. With 5 to return and lots of 3 and 4,
      // the first lot gets 3, leaving 2; the second gets 2, leaving -2. Any later lot gets no
      // pre-filled value.
      if (workQty > qty) {
        ret_qtys.set(1, i, qty);
      }
      else if (workQty > 0) {
        ret_qtys.set(1, i, workQty);
      }

      workQty = workQty - qty;

      tbldata.set(i, 1, typ);
      tbldata.set(i, 2, lot_id);
      tbldata.set(i, 3, qty);
      tbldata.set(i, 4,  ret_qtys.get(1,i));
    }

    table.setData(tbldata);
  }

  private JPanel createTopPanel() {
    // Order ID
    order_input = new InputField("Order", null, -1, true);
    order_input.setEditable(false);

    product_input = new InputField("Product", null, -1, true);
    product_input.setEditable(false);

    qty_input = new NumberInput("Qty");
    qty_input.setEditable(false);
    qty_input.setPreferredWidth(4);

    InputPanel panel = new InputPanel();
    panel.add("Order ID", order_input);

    InputPanel p2 = new InputPanel();
    p2.add("Return Quantity", qty_input);

    InputPanel p3 = new InputPanel();
    p3.add("Product ", product_input);

    JPanel top = new JPanel(new BorderLayout());
    top.add(panel, BorderLayout.CENTER);
    top.add(p2, BorderLayout.EAST);

    JPanel main = new JPanel(new BorderLayout());
    main.add(top, BorderLayout.NORTH);
    main.add(p3, BorderLayout.SOUTH);

    return main;
  }

  /**
   * Return Quantity is the only column created with the true flag, and it is the column that
   * update and inputValueChanged work on.
   */
  private Container createCenterPanel() {
    EclipseTableColumn cols[] = new EclipseTableColumn[4];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false, 4);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Lot Number", false, 7);
    cols[2] = TableColumnFactory.createNumberColumn("Original Quantity", 0, 0, false, 12);
    cols[3] = TableColumnFactory.createNumberColumn("Return Quantity", 0, 0, true, 12);

    table = new EclipseTable(cols, false);
    table.addTableInputChangeListener(this);

    return table.getScrollContainer();
  }

  private JPanel createBottomPanel() {
    JPanel bottom = new JPanel();

    EButton ok = new EButton("", "OK");
    ok.setMnemonic('O');
    ok.addActionListener(this);
    EButton can = new EButton("", "Cancel");
    can.setMnemonic('C');
    can.addActionListener(this);

    bottom.add(ok);
    bottom.add(can);

    return bottom;
  }

  public void initContent() {
    // ret_qtys is created here, before frameOpened, actionPerformed and the getters use it.
    ret_qtys = new EDynArray();

    setLayout(new BorderLayout());
    add(createTopPanel(), BorderLayout.NORTH);
    add(createCenterPanel(), BorderLayout.CENTER);
    add(createBottomPanel(), BorderLayout.SOUTH);

    pack();
    setTitle("Detail Lot Returns");
  }

  // member data
  private EclipseTable table;
  private InputField order_input;
  private InputField product_input;
  private NumberInput qty_input;
  private EDynArray ret_qtys;
  private EDynArray orig_ld;
  private EDynArray ld_array;
  private int gen;
  private String oid;
  private String sale_qty;
}
