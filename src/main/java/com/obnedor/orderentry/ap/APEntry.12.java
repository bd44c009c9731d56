package com.obnedor.orderentry.ap;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.EclipseDataListener;
import com.obnedor.files.Entity;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageListener;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class APEntry extends ContentPane implements
		TableInputChangeListener, TableRowListener, InputChangeListener,
		TableViewChangeListener, MessageListener, EclipseDataListener {

	protected boolean new_order, auto_exit = false, freight_mode;

	protected String ap_id; // Eclipse IDs

	protected APInfo host_data;

	protected Entity bt_entity;

	protected BranchInputField branch;

	protected DateInput invoice_date;

	protected NumberInput disc_amt;

	protected ECheckBoxMenuItem quick_mode;

	protected Color normal_color;

	protected boolean is_recurring = false;

	private EclipseTable po_table, open_table;

	protected EclipseTable gl_table;

	private DefaultViewManager po_view_manager;

	protected SubGLValidation sub_gl_val;

	protected DataValidation po_validation, open_validation;

	protected Validation gl_val;

	protected EclipseTabbedPane tabs;

	protected EMenuItem refreshOrds;

	private EclipseTableColumn poColumn, appColumn, frtColumn;

	private InputField paymentType;

	private EclipseCheckBox paidChk;

	private boolean isGLOverride = false;

	// volatile allows for thread synchronization
	private volatile boolean blockOnLedDetail = false;
	/**
	 * Stays 0 until the Open Orders tab first triggers a refresh, then becomes 1 so the refresh
	 * runs only once per screen.
	 */
	private int openOrdersStatusLevel = 0;
	protected static final Logger LOGGER = Logger
			.getLogger(APEntry.CLASS_NAME);
	/**
	 * When true, open orders are not loaded up front; the first switch to the Open Orders tab (by
	 * click or Alt+O) loads them through refreshOrds.
	 */
	private boolean dontLoadOpenOrdersInit = false;

	// End Variables

	// Methods

	protected GridBagConstraints createConstraints() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = -1;
		c.gridwidth = 1;
		c.weighty = 0.0;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 5, 2, 5);
		return c;
	}

	/**
	 * Rebuilds the PO column's pick list from the host. Arguments 0 and 1 are sent empty, 2 to 9
	 * carry the current entry state, and the results come back in slots 12 (ids) and 13 (table
	 * rows). Ids serve as both values and descriptions. Any failure is only printed, and the
	 * previous list stays in place.
	 */
	private void setPOValidation() {
		// [select orders/bols] QUICK.LINES,, ap_id,btid,po_ids,bol_ids,
		// po_data, freight_mode, host field 18, quick? -> id_list, tbl_list
		EclipseSubroutine sub = new EclipseSubroutine("AP.ENTRY.QUICK.LINES",
				14);
		sub.setArg(0, "");
		sub.setArg(1, "");
		sub.setArg(2, ap_id);
		sub.setArg(3, bt_entity.getID());
		sub.setArg(4, getPO_IDS());
		sub.setArg(5, getBOL_IDS());
		sub.setArg(6, getPOData());
		sub.setArg(7, freight_mode);
		sub.setArg(8, host_data.get(18));
		sub.setArg(9, quick_mode.isSelected());
		try {
			sub.call();
			EDynArray id_list = new EDynArray(sub.getArg(12));
			EDynArray tbl_list = new EDynArray(sub.getArg(13));
			po_validation.setDataList(id_list, id_list, tbl_list, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the credit card types valid for the vendor and branch into the payment type field and
	 * returns the type ids. On a session error the field is left as it was and an empty array is
	 * returned.
	 */
	protected EDynArray createCCTypesValidation(String vendID) {
		EDynArray cc_array = new EDynArray();
		EDynArray cc_descs = new EDynArray();

		EclipseSubroutine sub = new EclipseSubroutine("GET.VALID.CC.TYPES", 5);
		sub.setArg(0, vendID);
		sub.setArg(3, branch.getID());
		try {
			sub.call();
			cc_array = new EDynArray(sub.getArg(1));
			cc_descs = new EDynArray(sub.getArg(4));
			String value = sub.getArg(2);
			String currentInput = paymentType.getID();
			paymentType.setValidation(new DataValidation(cc_array, cc_descs));
			// when changing vendor we need to re-evaluate
			// the current paymentType
			if (new_order == true || !cc_array.toString().contains(currentInput)) {
				// Slot 2 carries the default type; its position picks the matching description
				// from slot 4.
				int pos = cc_array.locate(value, 1, 1);
				String desc = cc_descs.get(1, pos).toString();
				if (desc.isEmpty()) {
					desc = value; // no description available, default to the ID
				}
				paymentType.setValue(value, desc);
			}
			// WF/BOFA card payments on a new order start unpaid
			if ((this.isWFPayment(paymentType.getID()) || this
					.isBOFAPayment(paymentType.getID())) && this.new_order) {
				paidChk.setSelected(false);
			}
		} catch (SessionException e) {
			LOGGER.error("There calling the subroutine GET.VALID.CC.TYPES", e);
		}
		return cc_array;
	}

	private void createPOTable() {

		// Without the AP.PARTIAL.OK key the P/O Total column (index 5) is created read-only.
		boolean poTotalEditOk = true;

		if (!Authorization.checkKey("AP.PARTIAL.OK")) {
			poTotalEditOk = false;
		}
		po_validation = new DataValidation(new EDynArray(""), new EDynArray("")) {
			@Override
			public EDynArray getHeaderInfo() {
				return new EDynArray(
						"Order\u00fdReceived Date\u00fdAmout");
			}
		};

		// **** Columns ****
		EclipseTableColumn[] result = new EclipseTableColumn[10];

		result[0] = TableColumnFactory.createReadOnlyColumn("Br", false, 2);

		result[1] = TableColumnFactory.createInputTableColumn("", po_validation,
				-1, false, false, 15);
		poColumn = result[1];

		result[2] = TableColumnFactory.createDateColumn("Rec Date", false, 6);

		result[3] = TableColumnFactory.createReadOnlyColumn("Freight Terms",
				false, 6);
		frtColumn = result[3];

		result[4] = TableColumnFactory.createNumberColumn("Freight", 2, 2, true,
				true, false, true, 10, -1, -1, 0, null, true);

		result[5] = TableColumnFactory.createNumberColumn("P/O Total", 2, 2,
				poTotalEditOk, true, false, true, 10, -1, -1, 0, null, true); // *Lot* logic

		result[6] = TableColumnFactory.createReadOnlyColumn("Terms", false, 10);

		result[7] = TableColumnFactory.createCheckBoxColumn("Applied", true, 5);
		appColumn = result[7];

		result[8] = TableColumnFactory.createReadOnlyColumn("Order ID", false,
				10);

		result[9] = TableColumnFactory.createInputTableColumn("PO #", po_validation,
				-1, false, false, 15);

		result[1].installFieldIcon(new AddlDataFieldIcon("images/rebate.png",
				"REBATE_POS"));
		result[1].installFieldIcon(new AddlDataFieldIcon(
				"images/spj_rebate.png", "SPJ_POS"));
		result[1].installFieldIcon(new AddlDataFieldIcon(
				"images/16x16/shop-shipment.png", "DTS_POS"));

		EToolTipCondition condition = new EToolTipCondition("rebatePO",
				"REBATE_POS");
		condition.setToolTipOnAnyMatch("Rebate PO");

		result[1].addToolTipCondition(condition);

		// **** Views ****
		TableView[] views = new TableView[3];
		// Every view shows Applied (7) in third place and P/O Total (5) last; views differ only in
		// whether the order comes from column 1 or 9 and in the extra column shown.
		views[0] = new TableView("P/O, Freight, & Bol", new int[] { 0, 1, 7,
				2, 3, 4, 5 });
		views[1] = new TableView("P/O & Terms", new int[] { 0, 1, 7, 2, 3, 6,
				5 });
		views[2] = new TableView("P/O & Order ID", new int[] { 0, 9, 7, 2, 3,
				8, 5 });
		po_view_manager = new DefaultViewManager(result, views, this);

		po_table = new EclipseTable(po_view_manager, false) {

			@Override
			public void setData(EDynArray data,
					boolean restoreScreenSettings, Object[] keys,
					Object[] additionalData) {
				super.setData(data, restoreScreenSettings, keys, additionalData);
				// In quick mode a blank row is appended after every reload so a new order can be
				// typed straight in; recurring entries never get one.
				if (is_recurring == false && quick_mode.isSelected() == true) {
					addRow(new EDynArray("  "));
				}
			}

			@Override
			protected JPopupMenu getPopupMenu(int col) {
				// Each table's popup waits on any ledger detail work in progress before it opens.
				blockOnLedDetail();
				return super.getPopupMenu(col);
			}

		};
		po_table.addTableInputChangeListener(this);
		po_table.setToolTipEnabled(true);
		po_table.setHelpID("poTable");

		po_table.setSaveSelection(false);
		po_table.setEditabilityVerifier(new EditabilityVerifier() {

			public boolean verifyEditability(int row, int col) {
				boolean editPOCell = true;
				// Nothing is editable while the invoice date is still validating or is empty.
				if (invoice_date.isValidating() == false
						&& !invoice_date.getEclipseDate().equals("")) {
					// Rows whose amount or freight shows the *Lot* or *BOL* marker are locked.
					if (col == 5) {
						String poCellAmt = po_table.getDisplayValueAt(row, col)
								.toString(); // cells requested are lot orders
						// for display
						if (poCellAmt.equals("*Lot*")) {
							editPOCell = false; // do not allow editing
						}
					} else if (col == 4) {
						String frtCellAmt = po_table.getDisplayValueAt(row,
								col).toString(); // freight cells for BOL
						// orders
						if (frtCellAmt.equals("*BOL*")) {
							editPOCell = false; // do not allow editing
						}
					}

					return editPOCell;
				}
				return false;
			}

		});

		// createOpenTable overwrites this later, so the open table's background is the value that
		// is kept.
		normal_color = po_table.getBackground();
	}

	private void createGLTable() {
		EclipseTableColumn[] result;

		// Recurring entries omit the Detail Notes column, so index 4 exists only when is_recurring
		// is false.
		if (!is_recurring) {
			result = new EclipseTableColumn[5];
		} else {
			result = new EclipseTableColumn[4];
		}

		gl_val = new Validation("S:VERF.GL~AP", "CALL SEL.CONV.GL.ID");
		sub_gl_val = new SubGLValidation();

		/* special branch column 3 spaces */
		result[0] = TableColumnFactory.createBranchColumn("Br", true, 3,
				false, false, 3);
		result[1] = TableColumnFactory.createInputTableColumn("G/L Account",
				gl_val, -1, true, false, true, 15);
		result[2] = TableColumnFactory.createInputTableColumn("Sub Account",
				sub_gl_val, -1, true, false, true, 10);
		result[3] = TableColumnFactory.createNumberColumn("Amount", 2, 2, true,
				true, false, true, 15);

		if (!is_recurring) {
			result[4] = new EclipseTableColumn("Detail Notes",
					new DetailNoteCellEditor(), new ImageBooleanCellRenderer(
							ImageLoader.getImageIcon("note.gif")), null, true,
					5);
		}

		gl_table = new EclipseTable(result, true) {

			@Override
			protected JPopupMenu getPopupMenu(int col) {
				blockOnLedDetail();
				return super.getPopupMenu(col);
			}

			@Override
			public void insertRow(int pos, EDynArray new_row) {
				// Recurring entries insert straight into the model and select the new row
				// themselves instead of going through the table's own insert logic.
				if (is_recurring) {
					EclipseTableModel model = (EclipseTableModel) dataModel;
					model.insertRow(pos, new_row);
					invalidate();
					repaint();
					getSelectionModel().setSelectionInterval(pos, pos);
				} else {
					super.insertRow(pos, new_row);
				}
			}

		};
		gl_table.setHelpID("glTable");
		gl_table.addTableInputChangeListener(this);
		gl_table.addTableRowListener(this);
		gl_table.setSaveSelection(false);
		gl_table.setEditabilityVerifier(new EditabilityVerifier() {

			public boolean verifyEditability(int row, int col) {
				boolean editGLCell = true;
				if (invoice_date.isValidating() == false
						&& !invoice_date.getEclipseDate().equals("")) {
					// Every column except the branch is locked until the row has a branch.
					if (col != 0) {
						if (gl_table.getIDValueAt(row, 0).equals("")) {
							editGLCell = false;
						}
					} // Do Not Bypass Branch Requirements.
					if (col == 2) {
						// Sub-account editability comes from setSubLedgerValidation, which
						// replaces the flag from the branch check.
						editGLCell = setSubLedgerValidation();
					} else if (col == 1) {
						String gl_branch = gl_table.getIDValueAt(row, 0);
						// Limits the G/L lookup to accounts for this row's branch.
						gl_val.setValidationString("S:VERF.GL,AP~" + gl_branch);
					}
					return editGLCell;
				}
				return false;
			}

		});
		gl_table.setEnterToTabMap();
		gl_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (!is_recurring) {
			gl_table.addPopupItem("Detail Notes", this);
		}
	}

	private void createOpenTable() {
		open_validation = new DataValidation(new EDynArray(""), new EDynArray("")) {
			@Override
			public EDynArray getHeaderInfo() {
				return new EDynArray(
						"Order\u00fdReceived Date\u00fdAmount");
			}
		};

		// **** Columns ****
		EclipseTableColumn[] result = new EclipseTableColumn[5];

		result[0] = TableColumnFactory.createReadOnlyColumn("Br", false, 2);

		result[1] = TableColumnFactory.createInputTableColumn("PO #",
				open_validation, -1, true, false, 15);

		result[2] = TableColumnFactory.createDateColumn("Rec Date", false, 6);

		result[3] = TableColumnFactory.createNumberColumn("P/O Total", 2, 2,
				true, true, false, true, 10, -1, -1, 0, null, true);

		result[4] = TableColumnFactory.createCheckBoxColumn(
				"Apply When Received", true, 10);

		result[1].installFieldIcon(new AddlDataFieldIcon("images/rebate.png",
				"REBATE_POS"));
		result[1].installFieldIcon(new AddlDataFieldIcon(
				"images/16x16/shop-shipment.png", "DTS_POS"));

		EToolTipCondition condition = new EToolTipCondition("openRebatePO",
				"REBATE_POS");
		condition.setToolTipOnAnyMatch("Rebate PO");

		result[1].addToolTipCondition(condition);

		// **** Views ****
		TableView[] open_views = new TableView[1];
		open_views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4 });

		DefaultViewManager open_view_manager = new DefaultViewManager(result,
				open_views, this);

		open_table = new EclipseTable(open_view_manager, false) {

			protected JPopupMenu getPopupMenu(int col) {
				blockOnLedDetail();
				return super.getPopupMenu(col);
			}
		};
		open_table.addTableInputChangeListener(this);
		open_table.setToolTipEnabled(true);
		open_table.setHelpID("openTable");

		open_table.setSaveSelection(false);
		open_table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				// Only "Apply When Received" can be changed, and only when there is no G/L
				// override.
				boolean editOpenCell = false;
				if (invoice_date.isValidating() == false
						&& !invoice_date.getEclipseDate().equals("")
						&& isGLOverride == false) {
					if (col == 4) {
						editOpenCell = true;
					}
					return editOpenCell;
				}
				return false;
			}
		});
		normal_color = open_table.getBackground();
	}

	private JPanel createTabbedPane() {

		tabs = new EclipseTabbedPane();

		// The tables must be built before the tabs add their scroll containers; the tab indexes 0,
		// 1 and 2 used by the key actions and change listener follow this add order.
		createPOTable();
		createGLTable();
		createOpenTable();

		tabs.add("Purchase Orders", po_table.getScrollContainer());
		tabs.add("General Ledgers", gl_table.getScrollContainer());
		tabs.add("Open Orders", open_table.getScrollContainer());

		tabs.setMnemonicAt(0, KeyEvent.VK_P);
		tabs.setMnemonicAt(1, KeyEvent.VK_L);
		
		tabs.setMnemonicAt(2, KeyEvent.VK_O);
		

		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("purchase-tab", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {

				tabs.setSelectedIndex(0);
				po_table.requestFocusInWindow();
			}
		});

		amap.put("gl-tab", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				tabs.setSelectedIndex(1);
				gl_table.requestFocusInWindow();
			}
		});

		amap.put("open-tab", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Same lazy-load check as in the tab change listener below, because the shortcut
				// can reach the tab without going through it.
				if (dontLoadOpenOrdersInit && openOrdersStatusLevel == 0) {
					openOrdersStatusLevel = 1;
					refreshOrds.doClick(); // loads open orders here if not
											// performed in initialize.
				}
				tabs.setSelectedIndex(2);
				open_table.requestFocusInWindow();
			}
		});

		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK),
				"purchase-tab");
		
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.ALT_MASK),
				"gl-tab");
		
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_MASK),
				"open-tab");
		

		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				EclipseTable table = po_table;

				if (tabs.getSelectedIndex() == 1) {
					table = gl_table;
				} else if (tabs.getSelectedIndex() == 2) {
					if (dontLoadOpenOrdersInit && openOrdersStatusLevel == 0) {
						openOrdersStatusLevel = 1;
						refreshOrds.doClick(); // loads open orders here if not
												// performed in initialize.
					}
					table = open_table;

				}

				// Tabbing out of the discount amount goes into whichever table is now showing.
				setComponentAfter(disc_amt, table);
			}
		});
		JPanel p = new JPanel(new BorderLayout());
		p.add(tabs, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Each public getter waits on pending ledger detail work first; the _Impl versions read
	 * straight away. All of them return an empty array when the data is missing, never null.
	 */
	protected EDynArray getPO_IDS() {
		blockOnLedDetail();
		return getPO_IDS_Impl();
	}

	protected EDynArray getPO_IDS_Impl() {
		EDynArray po_ids = po_table.getAdditionalData("PO_IDS");
		if (po_ids == null) {
			po_ids = new EDynArray();
		}
		return po_ids;
	}

	protected EDynArray getOPEN_IDS() {
		blockOnLedDetail();
		return getOPEN_IDS_Impl();
	}

	protected EDynArray getOPEN_IDS_Impl() {
		EDynArray open_ids = open_table
				.getAdditionalData("OPEN_IDS");
		if (open_ids == null) {
			open_ids = new EDynArray();
		}
		return open_ids;
	}

	protected EDynArray getBOL_IDS() {
		blockOnLedDetail();
		return getBOL_IDS_Impl();
	}

	protected EDynArray getBOL_IDS_Impl() {
		EDynArray bol_ids = po_table.getAdditionalData("BOL_IDS");
		if (bol_ids == null) {
			bol_ids = new EDynArray();
		}
		return bol_ids;
	}

	protected EDynArray getPOData() {
		blockOnLedDetail();
		return getPODataImpl();
	}

	protected EDynArray getPODataImpl() {
		EDynArray po_data = po_table.getAdditionalData("PO_DATA");
		if (po_data == null) {
			po_data = new EDynArray();
		}
		return po_data;
	}

	protected EDynArray getGLData() {
		EDynArray gl_data = gl_table.getAdditionalData("GL_DATA");
		if (gl_data == null) {
			gl_data = new EDynArray();
		}
		return gl_data;
	}

	protected EDynArray getOpenData() {
		EDynArray open_data = open_table
				.getAdditionalData("OPEN_DATA");
		if (open_data == null) {
			open_data = new EDynArray();
		}
		return open_data;
	}

	/**
	 * The Detail Notes cell editor shows no real editor. Selecting the cell with a mouse or the
	 * "Detail Notes" popup action opens the notes dialog, and the cell's value is then read back
	 * from GL_DATA.
	 */
	private class DetailNoteCellEditor extends DefaultCellEditor implements
			Runnable {
		private int row;
		private boolean value;

		public DetailNoteCellEditor() {
			super(new JTextField("Editing..."));
			((JTextField) editorComponent).setEditable(false);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int col) {
			this.row = row;
			this.value = Tools.uniBoolean(value);
			return editorComponent;
		}

		public Object getCellEditorValue() {
			refreshCellEditorValue();
			String returnValue = value ? "1" : "0";
			return returnValue;
		}

		public void refreshCellEditorValue() {
			EDynArray data = gl_table.getAdditionalData("GL_DATA", row);
			// Field 6 of the row's GL_DATA holds the notes; the cell shows "1" when there are
			// notes and "0" when there are none.
			String newNotesValue = data.get(1, 6).toString();
			value = !newNotesValue.equals("");
		}

		public boolean isCellEditable(EventObject evt) {
			boolean mouseCellEvent = false;
			if (evt instanceof MouseEvent) {
				int mouseValue = ((MouseEvent) evt).getID();
				if (mouseValue == MouseEvent.MOUSE_PRESSED
						|| mouseValue == MouseEvent.MOUSE_RELEASED
						|| mouseValue == MouseEvent.MOUSE_CLICKED) {
					mouseCellEvent = true;
				}
			}
			boolean actionCellEvent = (evt instanceof ActionEvent && ((ActionEvent) evt)
					.getActionCommand().equals("Detail Notes"));

			return mouseCellEvent || actionCellEvent;
		}

		public boolean shouldSelectCell(EventObject evt) {
			if (isCellEditable(evt)) {
				// Runs right away on the calling thread. editDetailNotes finishes before editing
				// stops, so the value is read after the notes are saved.
				run(); // opens the detail notes editor after selection
			}

			return true;
		}

		public void run() {
			editDetailNotes();
			fireEditingStopped();
		}
	}

	public boolean isAutoExit() {
		return auto_exit;
	}

	private void setAutoExit(boolean auto_exit) {
		this.auto_exit = auto_exit;
	}
	// End Methods

}
