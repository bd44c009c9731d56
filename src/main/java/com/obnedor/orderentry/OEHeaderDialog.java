package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EKeyboardFocusManager;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.orderentry.purchase.POEHeader;
import com.obnedor.orderentry.sales.SOEHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class displayed within a dialog and used for editing order entry header
 * information.
 */
public class OEHeaderDialog extends ContentPane implements ActionListener {
  /** The Constant PO_FIELD key value - used for PO# assignment */
  public static final String PO_FIELD = "PO_FIELD";
  /** The Constant REL_FIELD key value - used for shipper # assignment */
  public static final String REL_FIELD = "REL_FIELD";
  /** The Constant ORD_FIELD key value */
  public static final String ORD_FIELD = "ORD_FIELD";
  /** The Constant TAX JURISDICTION key value */
  public static final String TAX_JUR_FIELD = "tax_jur";
  // Order entry header content screen component - PO mode
  private POEHeader poeheader;
  // Order entry header content screen component - SO mode
  private SOEHeader soeheader;
  private EntityAddressPanel bt_data;
  private EntityAddressPanel st_data;
  private Ledger order;
  private boolean sales_mode;
  private String default_field;
  private boolean direct_mode;

  /**
   * Instantiates a new order entry header dialog.
   * 
   * @param order
   *          the order to use
   * @param soeheader_mode
   *          true - use SO mode, false PO mode
   */
  public OEHeaderDialog(Ledger order, boolean soeheader_mode) {
    this(order, soeheader_mode, "");
  }

  /**
   * Instantiates a new order entry header dialog.
   * 
   * @param order
   *          the order to use
   * @param soeheader_mode
   *          true - use SO mode, false PO mode
   * @param default_field
   *          field to put initial focus on
   */
  public OEHeaderDialog(Ledger order, boolean soeheader_mode, String default_field) {
    this(order, soeheader_mode, default_field, true);
  }

  /**
   * Instantiates a new order entry header dialog.
   * 
   * @param order
   *          the order to use
   * @param soeheader_mode
   *          true - use SO mode, false PO mode
   * @param default_field
   *          field to put initial focus on
   * @param direct_mode
   *          use direct mode format
   */
  public OEHeaderDialog(Ledger order, boolean soeheader_mode, String default_field,
      boolean direct_mode) {
    this.order = order;
    this.sales_mode = soeheader_mode;
    this.default_field = default_field;
    this.direct_mode = direct_mode;
    setNoWindowCloseIfUnvalidated(true);
  }

  /**
   * Returns an empty string
   * 
   * @return empty string
   */
  @Override
  public String getReturnValue() {
    // The result is always empty, whether the window closed through Exit or otherwise, so callers
    // cannot tell how it was left.
    return "";
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    EMenu[] menu = new EMenu[2];
    menu[0] = new EMenu("File", 'F', this);
    menu[0].addExitItem(this);

    if (sales_mode) {
      // Only one of soeheader and poeheader is built, by initContent according to sales_mode, so
      // the menu must come from the matching one; this needs initContent to have run.
      menu[1] = (EMenu) soeheader.getExternalMenus()[0];
    } else {
      menu[1] = (EMenu) poeheader.getExternalMenus()[0];
    }

    return menu;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Exit")) {
      closeWindow();
    }
  }

  protected void getEntity() {
    String ship_cn = order.getField(Ledger.PRODUCT_ENTITY);
    String bill_cn = order.getField(Ledger.DOLLAR_ENTITY);

    Entity st;
    // A purchase order with no bill-to entity yet must first get a ship-from vendor, chosen by the
    // user, before the address panels can be filled.
    if (bill_cn.equals("") && !sales_mode) {
      String price_br = order.getField(Ledger.PRICE_BRANCH);
      OrderEntityInput input = new OrderEntityInput("P", price_br, true, false);
      String title = "Direct Shipment from Vendor";
      String prompt = "Enter the ship-from vendor";
      input.setExcludeOID(order.getID());
      input.setPreferredWidth(25);
      input.setAllowNew(false);
      EDynArray result = null;
      boolean keep_going = true;

      // The prompt repeats while the input has neither a ship-to nor a bill-to and the user has
      // not cancelled; an empty or null result ends the loop.
      while (input.getSt().equals("") && input.getBt().equals("") && keep_going) {
        result = EclipseOptionPane.showInputDialog("genEntry",
            this, prompt, input, title);

        if (result == null || result.equals("")) {
          keep_going = false;
        }
      }

      if (result == null || result.equals("")) {
        // On cancel the panels and title stay unchanged, since there is no entity to show.
        return;
      }

      st = new Entity(input.getSt());
      Entity bt = new Entity(input.getBt());

      st_data.setAddress(st);
      bt_data.setAddress(bt);
      // The chosen vendor switches the order to direct mode through OrderTools.
      updateDirectInformation(input.getBt(), input.getSt());
    } else {
      st = new Entity(ship_cn);
      Entity bt = new Entity(bill_cn);

      st_data.setAddress(st);
      bt_data.setAddress(bt);
    }

    if (sales_mode) {
      // The title uses the ship-to, or for purchase orders the ship-from, entity name, so st must
      // be set in both branches above.
      setTitle("Sales Order Entry Header - " + order.getID() + " for "
          + st.getField(Entity.NAME).toString());
    } else if (direct_mode) {
      setTitle("Direct Purchase Order Entry Header - " + order.getID() + " for "
          + st.getField(Entity.NAME).toString());
    } else {
      setTitle("Purchase Order Entry Header - " + order.getID() + " for "
          + st.getField(Entity.NAME).toString());
    }
  }

  /**
   * Update entity panels.
   * 
   * @param st_cn
   *          the ship-to entity
   * @param bt_cn
   *          the bill-to entity
   */
  public void updateEntityPanels(final String st_cn, final String bt_cn) {
    st_data.setAddress(new Entity(st_cn));
    bt_data.setAddress(new Entity(bt_cn));
  }

  /**
   * When the order entity is changed, check and perform all necessary direct
   * processing required.
   * 
   * @param bt
   *          the bill to entity
   * @param st
   *          the ship from entity
   */
  protected void updateDirectInformation(String bt, String st) {
    // this method should never be called if sales_mode is
    // true.
    OrderTools.changeModeToDirect(this, order, bt, 0, true);
  }

  @Override
  public boolean windowCloseAllowed() {
    if (sales_mode) {
      // Closing is allowed only when the active header screen agrees; with
      // setNoWindowCloseIfUnvalidated(true) set in the constructor, this keeps unvalidated input
      // from being discarded.
      return soeheader.isLeavingTabAllowed();
    } else {
      return poeheader.isLeavingTabAllowed();
    }
  }

  @Override
  public void frameOpened(final EclipseFrameEvent ev) {
    if (sales_mode) {
      // The header fields are shown before getEntity, whose vendor prompt may change the order to
      // direct mode.
      soeheader.displayInformation();
    } else {
      poeheader.displayInformation();
    }

    getEntity();

    // if a default field has been specified, then
    // use it.
    if ((default_field != null) && !default_field.equals("")) {
      // These focus keys go to soeheader, which exists only in sales mode; in purchase mode with a
      // default field set, soeheader is null.
      if (default_field.equals(OEHeaderDialog.PO_FIELD)) {
        soeheader.requestFieldFocus("PO_NUMBER_FIELD");
      } else if (default_field.equals(OEHeaderDialog.REL_FIELD)) {
        soeheader.requestFieldFocus("REL_NUMBER_FIELD");
      } else if (default_field.equals(OEHeaderDialog.ORD_FIELD)) {
        soeheader.requestFieldFocus("ORDER_BY_FIELD");
      } else if (default_field.equals(OEHeaderDialog.TAX_JUR_FIELD)) {
        soeheader.requestFieldFocus("tax jur field");
      }
    } else if (!direct_mode) {
      // With no default field, a purchase order that is not direct starts on the freight terms
      // field; in sales mode poeheader is null, so a sales order with no default field and
      // direct_mode false reaches this line with no PO header built.
      poeheader.requestFieldFocus("FREIGHT_TERMS_FIELD");
    }
  }

  // Documentation inherited from ContentPane
  @Override
  public void initContent() {
    String btPanel = "";
    String stPanel = "";
    if (sales_mode) {
      // showing sales order.
      btPanel = "Bill To";
      stPanel = "Ship To";
    } else {
      btPanel = "Remit To";
      stPanel = "Ship From";
    }
    bt_data = new EntityAddressPanel(btPanel);
    st_data = new EntityAddressPanel(stPanel);

    if (!sales_mode) {
      st_data.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          // Changing the entity is offered only for an editable order, on a left double-click or
          // from the right-click menu.
          if ((order != null) && !order.isViewOnly()) {
            if (SwingUtilities.isLeftMouseButton(e)) {
              if (e.getClickCount() == 2) {
                // Only get the lock if there are no components with focus
                // that could release focus.
                Component comp = EKeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getFocusOwner();
                boolean continueProcessing = true;
                if ((comp != null) && (comp instanceof EComponent)) {
                  // A non-zero result means the focused field will not give up focus, for example
                  // while its input is invalid, so the entity change is skipped.
                  if (((EComponent) comp).canReleaseFocus(null, false, false) != 0) {
                    continueProcessing = false;
                  }
                }
                if (continueProcessing) {
                  // The change runs as a submitted task rather than straight in the mouse handler.
                  getTaskManager().submitTask(new Runnable() {
                    @Override
                    public void run() {
                      fireActionEvent("Change Entity");
                    }
                  });
                }
              }
            }
          }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
          if ((order != null) && !order.isViewOnly()) {
            if (SwingUtilities.isRightMouseButton(e)) {
              // Display pop-up menu
              EPopupMenu popup = new EPopupMenu();
              EMenuItem item = new EMenuItem("Change Entity");
              item.setParentPane(OEHeaderDialog.this);
              item.addActionListener(OEHeaderDialog.this);
              popup.add(item);
              popup.show(st_data, e.getX(), e.getY());
            }
          }
        }
      });
    }

    JPanel toppanel = new JPanel(new GridLayout(1, 2));
    toppanel.add(bt_data);
    toppanel.add(st_data);

    setLayout(new BorderLayout());
    add(toppanel, BorderLayout.NORTH);

    if (sales_mode) {
      // A missing GL.SALES.TYPE control record is replaced with an empty array so SOEHeader always
      // gets a non-null source list.
      EDynArray gl_sources = Tools.readControlRecord("GL.SALES.TYPE");
      if (gl_sources == null) {
        gl_sources = new EDynArray();
      }
      soeheader = new SOEHeader(this, gl_sources);
      soeheader.setOrder(order);
      add(soeheader, BorderLayout.CENTER);
    } else {
      poeheader = new POEHeader(this);
      poeheader.setOrder(order);
      add(poeheader, BorderLayout.CENTER);
    }

    EclipseStatusBar sb = new EclipseStatusBar();
    sb.add(new JLabel("Order ID : " + order.getID()), 0.33);
    add(sb, BorderLayout.SOUTH);
    pack();
  }

  private void doChangeEntity() {
    String selectedCopyMode = poeheader.getCopyFlag();

    String result = EclipseWindowController.showDialog(this,
        new OEChangeEntity(order, this, selectedCopyMode), true);

    // The panels are refreshed only when the change dialog reports "Update"; any other result
    // leaves the order display as it was.
    if (result.equals("Update")) {
      // update poeheader display
      poeheader.displayInformation();

      String ship_cn = order.getField(Ledger.PRODUCT_ENTITY);
      String bill_cn = order.getField(Ledger.DOLLAR_ENTITY);

      Entity st = new Entity(ship_cn);
      Entity bt = new Entity(bill_cn);

      st_data.setAddress(st);
      bt_data.setAddress(bt);
    }
  }

  private void fireActionEvent(String command) {
    if (command.equals("Change Entity")) {
      // Change entity for this order.
      doChangeEntity();
    }
  }
}
