package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Edits an extra entity name of two lines and an extra address, shown in a one-column table and a
 * text area. The caller passes the current name and address, and display fills the inputs when the
 * frame opens. Any edit marks the dialog changed. When restoring is enabled through
 * setRestoreOriginal, blanking both name rows or the whole address reloads the matching fields of
 * the given Entity. OK yields the return value OK only after a change, and the caller then reads
 * getEntityName and getEntityAddress.
 */
public class EntityAdditionalAddress extends ContentPane implements TableInputChangeListener, InputChangeListener {

	public EntityAdditionalAddress(EDynArray name, EDynArray address, boolean vonly) {

		this.name = name;
		this.address = address;
		view_only = vonly;
	}

	/**
	 * The dialog is view-only only when neither part may be edited; the two flags are applied
	 * later in display.
	 */
	public EntityAdditionalAddress(EDynArray name, EDynArray address, boolean can_edit_name, boolean can_edit_address) {

		this(name, address, !can_edit_name && !can_edit_address);
		this.can_edit_name = can_edit_name;
		this.can_edit_address = can_edit_address;
	}

	/**
	 * Builds a single-column table with a blank header and the given number of empty rows.
	 * Selection colours match the normal colours, and are reset on deactivation, so selected cells
	 * look unselected.
	 */
	private EclipseTable createTable(int row) {
		EclipseTableColumn cols[] = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn(null, null, 35, true, false, 35);
		cols[0].setHeaderRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				return new JLabel("");
			}
		});

		EclipseTable name_table = new EclipseTable(cols, false, false, false, false) {
			@Override
			public void componentDeactivated(Object source) {
				setSelectionBackground(getBackground());
				setSelectionForeground(getForeground());
			}
		};
		name_table.setGraphEnabled(false);
		name_table.setSearchTableEnabled(false);
		name_table.setSaveEnabled(false);
		name_table.setPrintEnabled(false);
		name_table.setVisibleRowCount(row);
		name_table.setSelectionBackground(name_table.getBackground());
		name_table.setSelectionForeground(name_table.getForeground());

		for (int i = 0; i < row; ++i) {
			name_table.addRow();
		}

		return name_table;
	}

	@Override
	public void initContent() {

		// Two rows, matching the two name positions that display and restoreOrigName fill.
		name_table = createTable(2);
		address_text = new TextAreaInput("AdditionalAddress", 5, 35);
		addViewOnlyComponent(name_table);
		addViewOnlyComponent(address_text);

		name_table.addTableInputChangeListener(this);
		address_text.addInputChangeListener(this);

		JPanel np = new JPanel(new BorderLayout());
		np.add(name_table.getScrollContainer(), BorderLayout.NORTH);
		JPanel ap = new JPanel(new BorderLayout());
		ap.add(address_text, BorderLayout.CENTER);
		JPanel p = new JPanel(new BorderLayout());
		p.add(np, BorderLayout.NORTH);
		p.add(ap, BorderLayout.SOUTH);

		JLabel label1 = Tools.createLabel("Entity Name", 'N', name_table);
		JLabel label2 = Tools.createLabel("Entity Address", 'A', address_text);

		LabelBorder lb1 = new LabelBorder(np, label1, 2);
		LabelBorder lb2 = new LabelBorder(ap, label2, 2);

		np.setBorder(lb1);
		ap.setBorder(lb2);

		JPanel bp = new JPanel(new FlowLayout());
		bp.add(new EButton("", "OK", 'O', this));
		bp.add(new EButton("", "Cancel", 'C', this));

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(bp, BorderLayout.SOUTH);

		if (view_only) {
			setTitle("Additional Entity Address [View Only]");
		} else {
			setTitle("Additional Entity Address");
		}
	}

	protected void display() {
		// After raising, elements 1 and 2 fill table rows 0 and 1; any further element is not
		// shown.
		name = name.raise(1);
		address = address.raise(1);

		for (int i = 1; i <= 2; ++i) {
			name_table.setValueAtAbsolute(name.toString(i), i - 1, 0, false);
		}

		address_text.setID(address.lower(1).toString());

		setViewOnly(view_only);

		// The per-part edit flags only apply when the dialog is not view-only.
		if (!isViewOnly()) {
			name_table.setEditable(can_edit_name);
			address_text.setEditable(can_edit_address);
		}

		// The warning appears each time display runs while the forms feature is off and the
		// FORMS.ADDL.NAME control record is missing or empty.
		if (!EclipseForms.isEclipseFormsEnabled()) {
			EDynArray forms_change = Tools.readRecord("CONTROL", "FORMS.ADDL.NAME");
			if (forms_change == null || forms_change.equals(""))
				EclipseOptionPane.showErrorMessage("MaintEnt EntAddAdd 1", this, "WARNING!!  Your Forms have not been changed to accomodate additional name and address.",
						"Entity Additional Address");
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
		// Restores only when both rows are blank after trimming and restoring was enabled;
		// restoreCus must then be non-null.
		if (name_table.getIDValueAt(0, 0).trim().equals("") && name_table.getIDValueAt(1, 0).trim().equals("") && restoreOrig) {
			restoreOrigName();
		}
	}

	private void restoreOrigName() {
		EDynArray cusData = new EDynArray();
		// Entity field keys 1 and 158 go to positions 1 and 2 and are raised, the same layout
		// display uses for the name.
		cusData.set(1, 1, restoreCus.getField(FieldKey.getFieldKey(1)));
		cusData.set(1, 2, restoreCus.getField(FieldKey.getFieldKey(158)));
		cusData = cusData.raise(1);
		for (int i = 1; i <= 2; ++i) {
			name_table.setValueAtAbsolute(cusData.toString(i), i - 1, 0, false);
		}
	}

	private void restoreOrigAddress() {
		address_text.setID(restoreCus.getField(Entity.ADDRESS).toString());
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		changed = true;
		// The address counts as blank when Tools.trim followed by String.trim leaves an empty
		// string.
		if (Tools.trim(address_text.getID(), '\u00fd', 2).trim().equals("") && restoreOrig) {
			restoreOrigAddress();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Cancel, or OK without any change, leaves the return value at CANCEL; the window closes
		// either way.
		if (e.getActionCommand().equals(OK)) {
			if (changed)
				ret_val = OK;
		}

		closeWindow();
	}

	@Override
	public String getReturnValue() {
		return ret_val;
	}

	/**
	 * Blank rows are skipped and the rest packed from position 1, so a blank first row with a
	 * filled second row gives a one-value name at position 1.
	 */
	public EDynArray getEntityName() {
		EDynArray name = new EDynArray();
		int index = 1;
		for (int i = 0; i < name_table.getRowCount(); ++i) {

			if (!name_table.getIDValueAt(i, 0).equals("")) {
				name.set(1, index, name_table.getIDValueAt(i, 0));
				++index;
			}
		}

		return name;
	}

	public EDynArray getEntityAddress() {
		EDynArray address = new EDynArray(address_text.getID());

		return address;
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		display();
	}

	/**
	 * Must be called with a non-null entity whenever val is true, since the restore methods read
	 * fields from it.
	 */
	public void setRestoreOriginal(boolean val, Entity cus) {
		restoreOrig = val;
		restoreCus = cus;
	}

	private String ret_val = CANCEL;
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";

	private EclipseTable name_table;
	private TextAreaInput address_text;
	private EDynArray name;
	private EDynArray address;
	private boolean changed, can_edit_name = true, can_edit_address = true;
	private boolean restoreOrig = false;
	private Entity restoreCus;
}
