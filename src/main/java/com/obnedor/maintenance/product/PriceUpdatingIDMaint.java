/*
 * Maintains ten user-defined UPCs, each with a unit of measure, and the catalog number of a
 * product. initContent copies the PRICE_UPDATE_IDS and UPC_UOMS fields into prev_list and
 * prev_uomlist and shows table rows 0 to 9 as positions 2 to 11 of those lists. Each UPC is also
 * indexed in PU.IDX under "position~UPPERCASE UPC" with the product ID as data. Table edits check
 * that index for other products, while saveData rewrites it and stores the lists back on the
 * product. The changes_made bits set by the buttons and listeners decide in windowCloseAllowed
 * whether to save, ask or just close.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PriceUpdatingIDMaint extends ContentPane implements ActionListener,
		TableInputChangeListener, InputChangeListener {
	/////////////////////////////////
	// protected fields
	/////////////////////////////////

	protected EclipseTable upctable;
	protected Product product;
	/**
	 * The UPC list as last stored by this window; saveData compares each row with it to find index
	 * keys to delete. Position 1 is never changed here.
	 */
	protected EDynArray prev_list;
	protected EDynArray prev_uomlist;
	protected InputField catalog_input;

	/////////////////////////////////
	// public constructor
	/////////////////////////////////
	public PriceUpdatingIDMaint(Product prod) {
		this(prod, false);
	}

	public PriceUpdatingIDMaint(Product prod, boolean v_only) {
		product = prod; 
		setViewOnly(v_only);
	}

	/////////////////////////////////
	// public methods
	/////////////////////////////////
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("OK")) {
			// saveData runs now and, if changes were flagged, again in windowCloseAllowed after
			// the required-field check.
			changes_made |= OK_PRESSED_FLAG;
			saveData();
			closeWindow();
		}
		else if (cmd.equals("Cancel")) {
			// Assigning rather than or-ing drops the other bits, and windowCloseAllowed closes at
			// once when this bit is set.
			changes_made = CANCEL_PRESSED_FLAG;
			closeWindow();
		}
	}

	// Writes the UPC index records and stores the UPCs, their UOMs and the
	// catalog number on the product.
	private void saveData() {
		String value = null;
		// Example: row 0 with "abc" replacing "xyz" deletes key "2~XYZ" and writes "2~ABC"; a
		// change of letter case alone rewrites the same key.
		for (int i = 0; i < 10; i++) {
			value = upctable.getDisplayValueAt(i, 1);
			if (!value.equals("")) {
				String old_value = prev_list.get(1, (i + 2), 1).toString();
				if (!old_value.equals("") && !old_value.equalsIgnoreCase(value))
					Tools.deleteRecord("PU.IDX", (i + 2) + "~" + old_value.toUpperCase());
				Tools.writeRecord("PU.IDX", (i + 2) + "~" + value.toUpperCase(),
						product.getID());
				prev_list.set(1, (i + 2),upctable.getDisplayValueAt(i, 1));
				prev_uomlist.set(1, (i + 2),upctable.getDisplayValueAt(i, 2));
			}
      else {  
				// A cleared row removes its old index key if the record still exists, then blanks
				// the stored UPC and UOM.
				String prev_value = prev_list.get(1, (i + 2), 1).toString();
				if (!prev_value.equals("")) {
					EDynArray tst = Tools.readRecord("PU.IDX", (i + 2) + "~" + prev_value.toUpperCase(), 1);
					if (tst != null && !tst.equals(""))
						Tools.deleteRecord("PU.IDX", (i + 2) + "~" + prev_value.toUpperCase());
					prev_list.set(1, (i + 2),upctable.getDisplayValueAt(i, 1));
					prev_uomlist.set(1, (i + 2),upctable.getDisplayValueAt(i, 2));			
				}
      }
		}
		// The updated lists and the catalog input value are stored on the product object.
		product.setField(Product.PRICE_UPDATE_IDS, prev_list);
		product.setField(Product.UPC_UOMS, prev_uomlist);
		product.setField(Product.CATALOG_NUMBER, catalog_input.getID());
	}

	public void inputValueChanged(InputChangeEvent evt) {
		changes_made |= CHANGES_MADE_FLAG;

	}

	public void inputValueChanged(TableInputChangeEvent ev) {
		String id = ev.getNewID();
		int row = ev.getRow();
		if (!id.equals("")) {
			// The key uses row plus 2, as saveData does. When the key belongs to another product,
			// that product's field 1 goes into the error and the UPC cell is cleared.
			EDynArray tst = Tools.readRecord("PU.IDX", (row + 2) + "~" + id.toUpperCase(),
					1);
			//If the UPC# is already assigned to another product
      if (!(tst == null || tst.equals(""))  && !tst.equals(product.getID())) {
				EDynArray prod_name = Tools.readRecord("PRODUCT", tst.toString(), 1); 
				EclipseOptionPane.showErrorMessage("inputValueChanged", this,
						"Already assigned to product " + prod_name.toString() + ".");
				upctable.setValueAtAbsolute("", row, 1, false);
			}
		}
    // Empty the UPC UOM if the UPC# is empty
    if (id.equals("")) {
			upctable.setValueAtAbsolute("", row, 2, false);
    }
    
		changes_made |= CHANGES_MADE_FLAG;
	}

	public boolean windowCloseAllowed() {
		// Cancel closes without a check; an OK with edits flagged must pass the required-field
		// rules before saving.
		if ((changes_made & CANCEL_PRESSED_FLAG) == CANCEL_PRESSED_FLAG) //Cancel was pressed
			return true;

		if ((changes_made & CHANGES_MADE_FLAG) == CHANGES_MADE_FLAG) {
			if ((changes_made & OK_PRESSED_FLAG) == OK_PRESSED_FLAG) { //If OK was pressed

				if (!checkRequiredFieldsByRule())
					return false;
				saveData();
				return true;
			}

			// 0 = stay open, 1 = close without saving, 6 = save and close
			switch (EclipseOptionPane.showSaveDialog(this)) {
				case 0:
					return false;
				case 1:
					return true;
				case 6:
					if (!checkRequiredFieldsByRule())
						return false;
					saveData();
					return true;
			}

		}
		// Reached when nothing was flagged, or when the save dialog returns something other than
		// 0, 1 or 6.
		return true;
	}

	public void initContent() {
		installUserDefinedRequiredAbility();
		prev_list = new EDynArray(product.getField(Product.PRICE_UPDATE_IDS));
		prev_uomlist = new EDynArray(product.getField(Product.UPC_UOMS));
		this.setLayout(new BorderLayout());

		JPanel descriptionpanel = new JPanel();
		descriptionpanel.add(new JLabel(product.getField(Product.DESC_LINE_1)));
		descriptionpanel.setBorder(BorderFactory
				.createTitledBorder("Product Description"));

		InputPanel ip = new InputPanel();
		catalog_input = new InputField("Catalog #", new Validation(),
				40, true);
		catalog_input.addInputChangeListener(this);
		addViewOnlyComponent(catalog_input);
		ip.add("Catalog #", catalog_input);
		catalog_input.setValue(product.getField(Product.CATALOG_NUMBER));

		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add(descriptionpanel, BorderLayout.NORTH);
		toppanel.add(ip, BorderLayout.CENTER);

		// The UOM column accepts only the product's own PRODUCT_UMS units.
		DataValidation validate_uoms = new DataValidation(new EDynArray(product.getField(Product.PRODUCT_UMS)));

		JPanel centerpanel = new JPanel();
		EclipseTableColumn[] secondarycolumn = new EclipseTableColumn[3];

		secondarycolumn[0] = TableColumnFactory.createReadOnlyColumn(
				"User Defined UPC's", false, 10);
		secondarycolumn[0].setPreferredWidth(150);
		secondarycolumn[1] = TableColumnFactory.createInputTableColumn(
				"User Defined UPC", new Validation(),
				35,
				true, false, true,
				35);
		secondarycolumn[2] = TableColumnFactory.createInputTableColumn(
				"UPC's UOM", validate_uoms,
        8,
        true, false, true,
        8);
    
		upctable = new EclipseTable(secondarycolumn, false);
		upctable.addTableInputChangeListener(this);
		addViewOnlyComponent(upctable);

		EDynArray labels = new EDynArray();
		String label = "";
		// Row labels are value i of field 1 of the UPC.UD.LABELS control record, or "User Defined
		// #i" when blank; the ten labels give the table its ten rows.
		EDynArray labelArray = Tools.readControlRecord("UPC.UD.LABELS");

		for (int i = 1; i < 11; i++) {
			label = labelArray.toString(1, i);
			if (label.equals(""))
				label = "User Defined #" + i;
			labels.insert(i, label); 
		}

		upctable.setData(labels);

		centerpanel.add(upctable.getScrollContainer());
		centerpanel.setBorder(BorderFactory.createTitledBorder(""));

		// Row i takes list position i+2, the same mapping saveData and the listener use.
		for (int i = 0; i < 10; i++) {
      upctable.setValueAtAbsolute(prev_list.get(1, (i + 2)),i, 1, false);
      upctable.setValueAtAbsolute(prev_uomlist.get(1, (i + 2)),i, 2, false);
		} 
    
		JPanel bottompanel = new JPanel();

		EButton ok = new EButton("OK", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);

		EButton cancel = new EButton("Cancel", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		JPanel bottom_panel = new JPanel(new BorderLayout());
		bottompanel.add(ok);
		bottompanel.add(cancel);

		bottom_panel.add(bottompanel, BorderLayout.CENTER);
		bottom_panel.add(createStatusBar(), BorderLayout.SOUTH);

		//Add all the panels to the main class panel
		add(toppanel, BorderLayout.NORTH);
		add(centerpanel, BorderLayout.CENTER);
		add(bottom_panel, BorderLayout.SOUTH);
		setTitle("Price Updating ID Maintenance");
    setActiveID("PRODUCT_ID",product.getID());
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();

		bar.add("Product : ", new JLabel(product.getID()), .6);
		bar.add(getViewOnlyLabel(), .4);
		return bar;
	}

	public EDynArray getUserDefinedUpcs() {
		return prev_list;
	}

	/**
	 * Bit set holding 1 for OK, 2 for edits and 4 for Cancel.
	 */
	private byte changes_made = 0;
	private final byte OK_PRESSED_FLAG = 1;
	private final byte CHANGES_MADE_FLAG = 2;
	private final byte CANCEL_PRESSED_FLAG = 4;
	
}
