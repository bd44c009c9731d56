/*
 * Searches shipped serial numbers by serial, product and entity through the
 * JAVA.OE.PROD.SER.SEARCH subroutine and lists the matches in a seven-column table. initContent
 * builds the inputs, the Update button and the table, frameOpened pre-fills product and entity
 * from the constructor values, and actionPerformed routes button, menu and popup commands. The
 * selected row drives order view or edit, serial history, note editing on PROD.SERIAL and the
 * value returned when the window closes. Per-row line ids are kept beside the table as "LDIDS"
 * additional data: loadData sets them, and editNotes and windowCloseAllowed read them.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.SerialNumberHistory;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OESerialNumberSearch extends ContentPane implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(OESerialNumberSearch.class);
	protected EclipseTable datatable;
	protected InputField serial_input,product_input,entity_input;

	/**
	 * Empty defaults make frameOpened skip the pre-fill when the no-argument constructor is used.
	 */
	protected String cn = "";
	protected String pn = "";
	protected String ser_num;

	protected EDynArray ldata;
	protected Ledger order;

	public OESerialNumberSearch(){}

	/**
	 * The entity comes from the order's DOLLAR_ENTITY field, so order must be non-null here.
	 */
	public OESerialNumberSearch(Ledger order, String product_id)
	{
		this.order = order;
		cn = order.getField(Ledger.DOLLAR_ENTITY);
		pn = product_id;
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		final String cmd = ev.getActionCommand();

		// Commands are matched by exact string equality against the labels given to the Update
		// button and the menu items, so renaming a label without changing it here silently
		// disables that action.
		if (cmd.equals("Update"))
		{
			loadData();
		}
		else if (cmd.equals("View") || cmd.equals("Edit"))
		{
			// update view only
			boolean view_only = true;
			if (cmd.equals("Edit")) view_only = false;

			// gather selected line
			int row = datatable.getSelectedRow();
			if (row < 0)
			{
				EclipseOptionPane.showErrorMessage(
						"actionPerformed1",
						this,
						"You must select a valid order.");
				return;
			}

			// display the selected order
			String oid = datatable.getDisplayValueAt(row, 6);
			Tools.viewEditString(this, oid, view_only);
		}
		else if (cmd.equals("Serial # History"))
		{
			// gather selected line
			int row = datatable.getSelectedRow();

			// check row
			if (row < 0)
			{
				EclipseOptionPane.showErrorMessage(
						"actionPerformed2",
						this,
						"You must select a valid line."
					);

				return;
			}

			// gather values
			final String sel_pn = datatable.getIDValueAt(row, 3);
			final String ser_num = datatable.getIDValueAt(row, 0);
			final String branch = datatable.getIDValueAt(row, 2).trim();

			// display serial number history
			SerialNumberHistory snh = new SerialNumberHistory(sel_pn, ser_num, branch);
			snh.setBranchEditable(true);
			EclipseWindowController.showDialog(this, snh, true);
		}
		else if (cmd.equals("Notes"))
		{
			editNotes();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
	}

	/**
	 * Edits the note stored on the PROD.SERIAL record for the product and serial of the selected
	 * row, matched to the selected order line.
	 */
	protected void editNotes()
	{
		final int row = datatable.getSelectedRow();
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage(
					"actionPerformed2",
					this,
					"You must select a valid line."
			);
			return;
		}
		// The order cell is expected to hold a dot, as "1234.003"; only the text before it is
		// kept, giving a note key such as "1234~" followed by the row's line id.
		String oid = datatable.getIDValueAt(row, 6);
		final int dot = oid.indexOf(".");
		oid = oid.substring(0, dot);
		final String ldid = datatable.getAdditionalData("LDIDS", row).toString();
		final String note_id = oid + "~" + ldid;

		// The record key comes from the selected row, so it follows the line being edited.
		final String prds_id = datatable.getIDValueAt(row, 3) + "~" + datatable.getIDValueAt(row, 0);

		EDynArray prds_rec;

		// The record key is product~serial, while the note key matches an order line within that
		// record.
		prds_rec = Tools.readRecord("PROD.SERIAL", prds_id);
		if (prds_rec == null)
		{
			EclipseOptionPane.showErrorMessage(
					"editNotes1",
					this,
					"No serial information exists for this product."
			);
			return;
		}

		// Attribute 1 holds note keys and attribute 4 holds note text at the same value position,
		// so x indexes both and the two lists stay paired.
		int x = Tools.locate(note_id, prds_rec.get(1), 1, 0);
		// When no note matches the selected line, the next empty value position is used and keyed
		// to the line.
		if (x < 0)
		{
			// The scan starts at position 1 and stops at the first empty key; with keys at
			// positions 1 and 2 it stops at x = 3.
			x = 1;
			while (!prds_rec.get(1, x).toString().equals("")) x++;
			prds_rec.set(1, x, note_id);
		}
		// Stored text goes through Tools.raise before display and Tools.lower before saving; the
		// record is written whether or not the text changed, which also saves any newly added key.
		final String cmt = Tools.raise(prds_rec.get(4, x));
		TextAreaDialog text_dialog = new TextAreaDialog("editNotes2", "Serial Number Notes", 6, 30, false, true);
		text_dialog.setID(cmt);
		EclipseWindowController.showDialog(this, text_dialog, true);
		final String text = Tools.lower(text_dialog.getID());
		prds_rec.set(4,  x, text);
		Tools.writeRecord("PROD.SERIAL", prds_id, prds_rec);
	}

	protected void loadData()
	{
		try
		{
			// The subroutine takes six arguments: 0 to 2 are the serial, product and entity
			// inputs; 3 returns table rows, 4 an error message and 5 line ids parallel to the
			// rows.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.OE.PROD.SER.SEARCH", 6);
			sbr.setArg(0, serial_input.getID());
			sbr.setArg(1, product_input.getID());
			sbr.setArg(2, entity_input.getID());
			sbr.call();
			EDynArray tabledata = new EDynArray(sbr.getArg(3));

			String err = sbr.getArg(4);
			EDynArray ldids = new EDynArray(sbr.getArg(5));

			// A non-empty error shows the message and leaves the current table contents unchanged.
			if (!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("loadData", this, err);
			}
			else
			{
				// The line ids are attached under "LDIDS" so each row can later give its order
				// line id; the first cell is then selected and focused.
				datatable.setData(tabledata,true,"LDIDS",ldids);
				datatable.selectCellAt(0, 0);
				datatable.requestFocus();
			}
		}
		catch (Exception ue)
		{
			// A failed call is only logged, and the user sees no message.
			LOGGER.error("Failed to complete call to subroutine JAVA.OE.PROD.SER.SEARCH.",ue);
		}
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		// The popup menu built in initContent offers the same commands except Exit, which is bound
		// to F9 here.
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("View", KeyEvent.VK_V, 0, this);
		menu[0].addItem("Edit", KeyEvent.VK_E, 0, this);
		menu[0].addItem("Serial # History", KeyEvent.VK_H, 0, this);
		menu[0].addItem("Notes", KeyEvent.VK_N, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		return menu;
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev)
	{
		if (pn != null && !pn.equals(""))
		{
			// The display text is value 1 of attribute 1 of the record returned by readRecord,
			// while the raw id becomes the field's ID.
			EDynArray prod = Tools.readRecord("PRODUCT", pn, 1).get(1,1);
			product_input.setID(pn);
			product_input.setDisplayString(prod.toString());
		}
		if (cn != null && !cn.equals(""))
		{
			EDynArray ent = Tools.readRecord("ENTITY", cn, 1).get(1,1);
			entity_input.setID(cn);
			entity_input.setDisplayString(ent.toString());
		}

	}

	/**
	 * Index order is fixed: other methods read 0 as serial, 1 as ship date, 2 as branch, 3 as
	 * product and 6 as order by position. The ID value of column 3 is used as the product id even
	 * though the column is labeled as a description.
	 */
	protected EclipseTableColumn[] createTableColumns()
	{
		// gather table attributes
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[7];
		tablecolumns[0] = TableColumnFactory.createInputTableColumn
			("Serial #", null,  25,    true, false, false);
		tablecolumns[0].setPreferredWidth(100);

		tablecolumns[1] = TableColumnFactory.createDateColumn
				("Ship Date", false, 5);
		tablecolumns[1].setPreferredWidth(75);

		tablecolumns[2] = TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 4);

		tablecolumns[2].setPreferredWidth(65);

		tablecolumns[3] = TableColumnFactory.createInputTableColumn
				("Product Description", null, 35,    true, false, false);
		tablecolumns[3].setPreferredWidth(200);

		tablecolumns[4] = TableColumnFactory.createInputTableColumn
				("In/Out ", null,  2,    true, false, false);
		tablecolumns[4].setPreferredWidth(55);

		tablecolumns[5] = TableColumnFactory.createInputTableColumn
				("Ship To/From", null,  10,    true, false, false);
		tablecolumns[5].setPreferredWidth(150);

		tablecolumns[6] = TableColumnFactory.createInputTableColumn
				("Order #", null,  12,    true, false, false);
		tablecolumns[6].setPreferredWidth(100);

		return tablecolumns;
	}

	@Override
	public void initContent()
	{
		serial_input = new InputField
				("Serial Number", new Validation("", "MCU"), 35, true);

		serial_input.setPreferredWidth(50);

		product_input = new InputField("Product", new ProductValidation(), 35, true);

		entity_input = new InputField("Entity", new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1"), 30, true);

		final EButton update_button = new EButton("update_btn", "Update");
		update_button.addActionListener(this);
		update_button.setMnemonic('p');
		update_button.setDefaultCapable(false);

		final InputPanel p1 = new InputPanel();
		//	                   Description, InputField;
		p1.add("Serial#", serial_input);
		p1.add("Product", product_input);
		p1.add("Customer Vendor", entity_input);

		// The blank labels above and below the button place it in the middle of a three-row grid
		// next to the inputs.
		final GridLayout gl = new GridLayout(3, 1);

		final JPanel p3 = new JPanel(gl);
		p3.add(new JLabel(""));
		p3.add(update_button);
		p3.add(new JLabel(""));

		p3.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

		final JPanel top_panel = new JPanel(new BorderLayout());

		top_panel.add(p1, BorderLayout.CENTER);
		top_panel.add(p3, BorderLayout.EAST);

		top_panel.setBorder(BorderFactory.createTitledBorder(""));

		// create the table
		datatable = new EclipseTable(createTableColumns(), false);
		datatable.setHelpID("OESerialTable");

		// Each item is routed to actionPerformed, so its text must match a command handled there.
		final EMenuItem[] menuitems = new EMenuItem[4];

		menuitems[0] = new EMenuItem("View");
		menuitems[0].setParentPane(this);
		menuitems[0].addActionListener(this);

		menuitems[1] = new EMenuItem("Edit");
		menuitems[1].addActionListener(this);

		menuitems[2] = new EMenuItem("Serial # History");
		menuitems[2].addActionListener(this);

		menuitems[3] = new EMenuItem("Notes");
		menuitems[3].addActionListener(this);

		datatable.setPopupMenuItems(menuitems);

		final JPanel tablepanel = new JPanel(new BorderLayout());
		tablepanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(top_panel, BorderLayout.NORTH);
		add(tablepanel, BorderLayout.CENTER);

		setTitle("Serial Number Search");
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// Closing is always allowed; a return value is set only when a row is selected.
		if (datatable.getRowCount() > 0 && datatable.getSelectedRow() >= 0)
		{
			final int row = datatable.getSelectedRow();
			final EDynArray retVal = new EDynArray();

			final String pn = datatable.getIDValueAt(row, 3);
			final String br = datatable.getIDValueAt(row, 2);
			final String sd = datatable.getIDValueAt(row, 1);
			// The order cell is split on dots, with field 1 as the order id and field 2 as the
			// invoice number, which is passed through Tools.uniInt before use.
			final String oid = Tools.field(datatable.getIDValueAt(row, 6), ".", 1);
			String invn = Tools.field(datatable.getIDValueAt(row, 6), ".", 2);
			invn = ""+Tools.uniInt(invn);
			final String ldid = datatable.getAdditionalData("LDIDS", row).toString();

			// Attribute 1 joins product, branch, ship date, order id, invoice number and line id
			// with a tilde after each; attribute 2 carries the serial number.
			retVal.set(1, pn + "~" + br + "~" + sd + "~" + oid + "~" + invn + "~" + ldid + "~");
			final String serialNum = datatable.getIDValueAt(row, 0);
			retVal.set(2,serialNum);
			this.setReturnValue(retVal.toString());
		}
		return true;
	}
}
