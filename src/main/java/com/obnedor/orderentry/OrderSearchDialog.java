/*
 * Dialog that gathers order search criteria for a customer, runs the host search and returns the
 * chosen order. initContent builds the inputs. frameOpened then sets the title from the customer
 * name, selects all branches and sets the default result to Cancel. Changing the product field
 * resolves it through OE.SEARCH.GET.PN, and the user picks from a list when several products
 * match. OK sends every criterion to OE.SEARCH and shows the matches in a menu table; picking one
 * stores its ID and closes with OK. Callers read getReturnValue and getSelectedOrder after the
 * window closes.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OrderSearchDialog extends ContentPane implements ActionListener, InputChangeListener {

	public final static String CANCEL_OPTION = "Cancel";
	public final static String OK_OPTION = "OK";
	private EButton ok_button;
	private EButton cancel_button; 
	/**
	 * Set only by doSearch, from the menu table selection.
	 */
	private String order_id = "";
	private String bill_to, ship_to;
	/**
	 * Search mode passed to the host; the value "P" also relabels the P/O field as "Order ID".
	 */
	private String order_mode;
	private String return_value;
	private InputField order_input;
	private InputField po_input;
	private InputField release_input;
	private InputField line_item_release_input;
	private InputField product_input;
	private InputField address_input;
	private DateInput start_date_input;
	private DateInput end_date_input;
	private EclipseCheckBox invoice_box;
	private EclipseCheckBox order_box;
	private EclipseCheckBox bid_box;
	private BranchInputField branch_input;

	public OrderSearchDialog(String bt_cn, String st_cn, String mode) {
		bill_to = bt_cn;
		ship_to = st_cn;
		order_mode = mode;
	}


	/**
	 *  This method is called when the window has been opened.
	 *  <p>This method should occur after the GUI structures have been generated.
	 *  <p>This method should perform any record reads, data requests or 
	 *  other time-consuming operations.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Sets the default result to Cancel, so closing the window any way other than picking an
		// order reports Cancel.
		return_value = CANCEL_OPTION;
		// The ship-to entity's name is used first; the bill-to name is used when the ship-to read
		// gives an empty name.
		String cus_name = Tools.readRecord("ENTITY", ship_to, 1).toString();
		if (cus_name.equals("")) {
			cus_name = Tools.readRecord("ENTITY", bill_to, 1).toString();
		}
		final String entity_name = cus_name;
		setTitle("Order Search - " + entity_name);
		branch_input.setSelectedBranchesToAll();
		order_input.requestFocus();
	}

	@Override
	public String getReturnValue() {
		return return_value;
	}

	/**
	 *  Initializes the contents of this the content pane.
	 *  <p> This method should NOT perform any reads, data requests, or 
	 *  other time-consuming operations. 
	 *  <p> Example of data that would be properly placed here would be validation lists.
	 */
	@Override
	public void initContent() {
		createInputFields();
		setLayout(new BorderLayout(0, 0));
		order_box = new EclipseCheckBox("Open", "Open Orders");
		bid_box = new EclipseCheckBox("Bid", "Bids");
		invoice_box = new EclipseCheckBox("Invoice", "Invoices");
		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		InputPanel field_panel = new InputPanel();
		JPanel center_panel = new JPanel(new BorderLayout(5, 5));
		JPanel box_panel = new JPanel();
		box_panel.setLayout(new BoxLayout(box_panel, BoxLayout.Y_AXIS));
		// All three order types start selected, so an untouched search includes open orders, bids
		// and invoices.
		order_box.setSelected(true);
		bid_box.setSelected(true);
		invoice_box.setSelected(true);
		box_panel.add(order_box);
		box_panel.add(bid_box);
		box_panel.add(invoice_box);
		box_panel.add(Box.createVerticalGlue());
		box_panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Order Types"), 
				BorderFactory.createEmptyBorder(0,5,0,5)
		));

		field_panel.add(new JLabel("Order"), order_input);
		if (order_mode.equals("P")) {
			field_panel.add(new JLabel("Order ID"), po_input);
		} else {
			field_panel.add(new JLabel("Customer P/O"), po_input);
		}
		field_panel.add(new JLabel("Address"), address_input);
		field_panel.add(Tools.createLabel("Product", 'P', product_input), product_input);
		field_panel.add(new JLabel("Customer Release #"), release_input);
		field_panel.add(new JLabel("Line Item Release #"), line_item_release_input);
		field_panel.add(new JLabel("Branches"), branch_input);
		field_panel.add(new JLabel("Start Date"), start_date_input);
		field_panel.add(new JLabel("End Date"), end_date_input);
		center_panel.add(field_panel, BorderLayout.CENTER);
		center_panel.add(box_panel, BorderLayout.EAST);
		center_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
		ok_button = new EButton("", OK_OPTION);
		cancel_button = new EButton("", CANCEL_OPTION);
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);
		ok_button.setMnemonic('O');
		cancel_button.setMnemonic('C');
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		center_panel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
		add(center_panel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
	}

	private void createInputFields() {
		branch_input = new BranchInputField("Branch", 17, true, false);
		start_date_input = new DateInput("Start Date");
		end_date_input = new DateInput("End Date");
		order_input = new InputField("Order", null, 30, true);
		JTextField field = (JTextField)(order_input.getEditor().getEditorComponent());
		// Pressing Enter in the order field moves focus to the P/O field; the listener reads
		// po_input at key time, after it has been created below.
		field.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					po_input.requestFocus();
				}
			}
		});
		po_input = new InputField("PO", null, 30, true);
		address_input = new InputField("Address", null, 30, true);
		product_input = new InputField("Product", null, 40, true);
		release_input = new InputField("Customer Release", null, 30, true);
		line_item_release_input = new InputField("Line Item Release", null, 30, true);
		product_input.setPreferredWidth(25);
		// Edits to the product field call inputValueChanged, which resolves the entry to a product
		// number.
		product_input.addInputChangeListener(this);
	}

	/**
	 * Returns the ID of the selected order.
	 */
	public String getSelectedOrder() {
		return order_id;
	}  

	/**
	 *  Executes table-specific actions when a button has been pressed.
	 *  <p>Calls any EclipseOptionPane dialogs.
	 *  <p>Calls any Host-Side subroutines.
	 *  @param evt ActionEvent that has occured.
	 * 
	 */
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		// Cancel always closes with the Cancel result, while OK closes only when doSearch gets a
		// selection.
		if (src.equals(ok_button)) {
			doSearch();
		} else if (src.equals(cancel_button)) {
			return_value = CANCEL_OPTION;
			closeWindow();
		}
	}

	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(product_input)) {
			// Only product field changes with a non-empty display string trigger a lookup;
			// clearing the field sends nothing to the host.
			if (!product_input.getDisplayString().equals("")) {
				try {
					// Arguments 0 to 2 carry the bill-to, ship-to and typed product; argument 3
					// returns a record whose attribute 1 lists product IDs and attribute 2 the
					// matching descriptions.
					EclipseSubroutine host_search = new EclipseSubroutine("OE.SEARCH.GET.PN", 4);
					host_search.setArg(0, bill_to);
					host_search.setArg(1, ship_to);
					host_search.setArg(2, product_input.getID());
					host_search.call();
					String pn = "";
					String desc = "";
					EDynArray heading = new EDynArray("Product Selection");
					EDynArray fullList = new EDynArray(host_search.getArg(3));
					EDynArray id_list = fullList.get(1);
					EDynArray display_list = fullList.get(2);
					// With more than one match the user picks from a table; with one or none the
					// first entry is taken directly, and that entry is empty when nothing matched.
					if (id_list.dcount(1) > 1) {
						MenuTableDialog table = new MenuTableDialog(product_input.getContentPane(),
								title, heading, display_list, id_list);
						// Table height is 15 pixels per row, capped at 20 rows: 8 matches give 120
						// pixels and 35 matches give 300.
						int ct = id_list.dcount(1);
						if (ct > 20) {
							ct = 20;
						}
						table.setTableSize(300, ct*15);
						table.showDialog();
						pn = table.getSelectedID();
						desc = table.getSelectedDisplayData().toString();
					} else {
						pn = id_list.get(1).toString();
						desc = display_list.get(1).toString();
					}
					// An empty product number leaves the field as typed and shows an error;
					// otherwise both the ID and the description are written back.
					if (pn.equals("")) {
						EclipseOptionPane.showErrorMessage("findProduct", this, "No products found!");
					} else {
						product_input.setID(pn);
						product_input.setDisplayString(desc);
					}
				} catch (Exception e) {
					LOGGER.error("Failed to complete call to subroutine OE.SEARCH.GET.PN.", e);
				}
			}
		}
	}

	private void doSearch() {
		try {
			// Order types are sent as a three-attribute value: attribute 1 for open orders, 2 for
			// bids and 3 for invoices, each "1" when checked and empty otherwise.
			EDynArray order_types = new EDynArray();
			String selected_flag = order_box.isSelected() ? "1" : "";
			order_types.set(1, selected_flag);
			selected_flag = bid_box.isSelected() ? "1" : "";
			order_types.set(2, selected_flag);
			selected_flag = invoice_box.isSelected() ? "1" : "";
			order_types.set(3, selected_flag);
			// Inputs go in arguments 1 to 12 and 15. Argument 0 returns the results, with the
			// order IDs in attribute 1 and the display rows in attribute 2, and argument 14
			// returns the table headings.
			EclipseSubroutine host_search = new EclipseSubroutine("OE.SEARCH", 16);
			host_search.setArg(1, bill_to);
			host_search.setArg(2, ship_to);
			host_search.setArg(3, order_mode);
			host_search.setArg(4, po_input.getID());
			host_search.setArg(5, address_input.getID());
			host_search.setArg(6, release_input.getID());
			host_search.setArg(7, order_types.toString());
			host_search.setArg(8, branch_input.getSelectedBranches().toString());
			host_search.setArg(9, product_input.getID());
			host_search.setArg(10, start_date_input.getEclipseDate());
			host_search.setArg(11, end_date_input.getEclipseDate());
			host_search.setArg(12, order_input.getID());
			host_search.setArg(15, line_item_release_input.getID());
			host_search.call();
			EDynArray id_list = new EDynArray(host_search.getArg(0)).get(1);
			EDynArray disp_list = new EDynArray(host_search.getArg(0)).get(2);
			EDynArray hdg_info = new EDynArray(host_search.getArg(14));
			// When nothing matches, an error is shown and the dialog stays open for new criteria.
			if (id_list.equals("")) {
				EclipseOptionPane.showErrorMessage("doSearch", this, "No orders found!");	
			} else {
				MenuTableDialog mt = new MenuTableDialog(this, "Search Results",
						hdg_info, disp_list, id_list);
				mt.showDialog();
				order_id = mt.getSelectedID();
				// Only a non-empty pick sets OK and closes; order_id is overwritten by the pick
				// even when it is empty, and the dialog then stays open.
				if ((order_id != null) && !(order_id.equals(""))) {
					return_value = OK_OPTION;
					closeWindow();
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the dialog stays open.
			LOGGER.error("Failed to complete call to subroutine OE.SEARCH.", e);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(OrderSearchDialog.class);
}
