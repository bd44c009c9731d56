package com.obnedor.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;
import com.obnedor.dnd.ETransferHandler;
import com.obnedor.inputs.AddlDataFieldIcon;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The table's rules: values by view and absolute (model) index, additional data that moves with
 * its rows, one input change event per changed cell, the entry row of an empty table, copying rows
 * as text, the header's menu, whose sort keeps the entry row, and rows dragged to another place;
 * and what the screens rely on: the entry row in getData, deletes the screen's verifier
 * allows, pasted rows, no entry row inserted when a screen makes the table editable again, new
 * columns without a header, an edit that a totals row does not end, a key typed after an edit that
 * starts a new one.
 * A table's user defined row colors need the user's preferences, hence the logon.
 */
class EclipseTableTest
{
	private static final String AM = "\u00fe";
	private static final String VM = "\u00fd";

	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	private static EclipseTable table(String rows)
	{
		EclipseTableColumn[] cols = { new EclipseTableColumn("Name"), new EclipseTableColumn("Qty"),
				new EclipseTableColumn("Code") };
		EclipseTable t = new EclipseTable(cols);
		t.setData(new EDynArray(rows));
		return t;
	}

	@Test
	void valuesByViewAndAbsoluteIndexAfterSort()
	{
		EclipseTable t = table("pear" + VM + "2" + VM + "P" + AM + "apple" + VM + "1" + VM + "A");
		// Show the Code column first: view column 0 is model column 2.
		t.moveColumn(2, 0);
		TableSortDescriptor sort = new TableSortDescriptor();
		sort.setSortValue(0, TableSortDescriptor.ASCENDING);
		t.setSort(sort, false);

		assertEquals("apple", t.getIDValueAtAbsolute(0, 0));
		assertEquals("A", t.getIDValueAt(0, 0));
		assertEquals("A", t.getIDValueAtAbsolute(0, 2));
		assertEquals("apple", t.getIDValueAt(0, 1));

		t.setValueAtAbsolute("Z", 1, 2, false);
		assertEquals("Z", t.getIDValueAt(1, 0));
		t.setIDValueAt("pears", 1, 1, false);
		assertEquals("pears", t.getIDValueAtAbsolute(1, 0));
	}

	@Test
	void insertAndDeleteKeepAdditionalDataWithTheirRows()
	{
		EclipseTable t = table("a" + AM + "b" + AM + "c");
		t.setAdditionalData("KEY", "ka", 0);
		t.setAdditionalData("KEY", "kb", 1);
		t.setAdditionalData("KEY", "kc", 2);
		List<TableRowEvent> events = new ArrayList<TableRowEvent>();
		t.addTableRowListener(events::add);

		t.insertRow(1, new EDynArray("new"));
		assertEquals("new", t.getIDValueAt(1, 0));
		assertEquals("", t.getAdditionalData("KEY", 1).toString());
		assertEquals("kb", t.getAdditionalData("KEY", 2).toString());

		t.deleteRow(0);
		assertEquals("kb", t.getAdditionalData("KEY", 1).toString());
		assertEquals("kc", t.getAdditionalData("KEY", 2).toString());
		assertEquals(TableRowEvent.ROW_DELETED, events.get(1).getType());
		assertEquals("ka", events.get(1).getAdditionalData().get("KEY").toString());
		assertEquals("a", events.get(1).getRowData().toString(1, 1));
	}

	@Test
	void aRowOnScreenUnderTheTablesOwnFilterReadsItsOwnValues()
	{
		EclipseTable t = table("pear" + VM + "2" + AM + "apple" + VM + "1");
		t.setAdditionalData("KEY", "kp", 0);
		t.setAdditionalData("KEY", "ka", 1);
		t.getFilterFieldContainerForColumn(0).getFilterField().setText("app");
		t.actionPerformed(new java.awt.event.ActionEvent(t, 0, "FilterTimer"));

		assertEquals(1, t.getRowCount());
		assertEquals("apple", t.getIDValueAt(0, 0));
		assertEquals("ka", t.getAdditionalData("KEY", 0).toString());
	}

	@Test
	void aColorFilterColorsTheMatchingRowsTheTablesOwnFilterShows()
	{
		EclipseTable t = new EclipseTable(new EclipseTableColumn[] { new EclipseTableColumn("Name") }, false);
		EclipseTableColorFilter colors = t.getEclipseTableHeader().getColorFilterObj();
		// initialized here, not by the worker that setData would start
		colors.initFilters();
		t.setData(new EDynArray("Ship Types" + AM + "Valid Codes" + AM + "Valid Types"));
		javax.swing.JTextField text = t.getFilterFieldContainerForColumn(0).getFilterField();
		text.setText("valid");
		t.actionPerformed(new java.awt.event.ActionEvent(t, 0, "FilterTimer"));
		// as File > Apply Color Filters applies Name / Containing / Types / yellow
		colors.setApplyFiltersOnTable(true);
		colors.setIsOnScreen(true);
		colors.createArrayOfFilters(new EDynArray("0\u00fcName" + VM + "\u00fcContaining" + VM + "<Column Validation>"
				+ VM + "Types" + VM + "16776960"));
		colors.filterTable();

		assertEquals("Valid Codes Valid Types", t.getIDValueAt(0, 0) + " " + t.getIDValueAt(1, 0));
		assertNotEquals(Color.YELLOW, t.getRowColor(0));
		assertEquals(Color.YELLOW, t.getRowColor(1));
		text.setText("");
		t.actionPerformed(new java.awt.event.ActionEvent(t, 0, "FilterTimer"));
		assertEquals(Color.YELLOW, t.getRowColor(0));
	}

	@Test
	void inputChangeFiresOneEventWithOldAndNewValues()
	{
		EclipseTable t = table("apple" + VM + "1");
		List<TableInputChangeEvent> events = new ArrayList<TableInputChangeEvent>();
		t.addTableInputChangeListener(events::add);

		t.setValueAtAbsolute("5", 0, 1, true);
		t.setValueAtAbsolute("5", 0, 1, true);

		assertEquals(1, events.size());
		TableInputChangeEvent e = events.get(0);
		assertEquals("1", e.getOldID());
		assertEquals("5", e.getNewID());
		assertEquals(0, e.getRow());
		assertEquals(1, e.getColumn());
	}

	@Test
	void emptyTableTakingNewRowsShowsARowToTypeInto()
	{
		EclipseTableColumn code = new EclipseTableColumn("Code");
		// an icon shown by the screen's additional data, none of which is loaded yet
		code.installFieldIcon(new AddlDataFieldIcon("images/application_error.png", "WARN"));
		EclipseTable t = new EclipseTable(new EclipseTableColumn[] { code }, true);
		assertEquals(1, t.getRowCount());
		assertTrue(t.isCellEditable(0, 0));
		t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0);

		t.setValueAt("A", 0, 0);
		assertEquals(2, t.getRowCount());
	}

	@Test
	void aSaveLoopLeavingOutTheLastRowReadsEveryTypedRow()
	{
		EclipseTable t = new EclipseTable(new EclipseTableColumn[] { new EclipseTableColumn("Part #") }, true);
		t.setValueAt("P1", 0, 0);
		t.setValueAt("P2", 1, 0);
		// as Customer Part # (EntityPNMaint.saveData) reads the table
		EDynArray data = new EDynArray(Tools.trim(t.getData(), '\u00fe'));
		String saved = "";
		for (int i = 1; i < data.dcount(); i++)
			saved += data.toString(i, 1, 1) + " ";
		assertEquals("P1 P2 ", saved);
	}

	@Test
	void deleteRowAsksTheScreensVerifier()
	{
		EclipseTable t = table("a" + AM + "b");
		t.setDeleteabilityVerifier(row -> false);
		// as Valid Types' Remove button deletes
		t.deleteRow(0, false);
		assertEquals("a", t.getIDValueAt(0, 0));
	}

	@Test
	void aTableMadeEditableAgainInsertsNoRow()
	{
		EclipseTable t = table("555-1234");
		List<TableModelEvent> rows = new ArrayList<TableModelEvent>();
		// a screen's ID-only state, then its record opened (Contact Maintenance's phones)
		t.setEditable(false);
		t.getModel().addTableModelListener(e -> {
			if (e.getType() != TableModelEvent.UPDATE)
				rows.add(e);
		});
		t.setEditable(true);
		assertEquals(0, rows.size());
	}

	@Test
	void aFilterableTableSortedFromItsHeaderKeepsTheSelectedRow() throws Exception
	{
		FilterableEclipseTable t = new FilterableEclipseTable(new EclipseTableColumn[] { new EclipseTableColumn("Name") }, false);
		t.setData(new EDynArray("pear" + AM + "apple" + AM + "fig"));
		t.setRowSelectionInterval(0, 0);
		t.getEclipseTableHeader().setSortOnChange(true);
		TableSortDescriptor sort = new TableSortDescriptor();
		sort.setSortValue(0, TableSortDescriptor.ASCENDING);
		t.getEclipseTableHeader().setSort(sort);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, t.getSelectedRow());
		assertEquals("pear", t.getValueAt(2, 0).toString());
	}

	@Test
	void aTableWithoutItsHeaderTakesNewColumns()
	{
		EclipseTable t = table("a");
		// Multiple Input's one-column list has no header
		t.setTableHeader(null);
		t.setColumns(new EclipseTableColumn[] { new EclipseTableColumn("ID"), new EclipseTableColumn("Description") });
		assertEquals(2, t.getColumnCount());
	}

	@Test
	void copiedRowPastesIntoAnotherRow() throws Exception
	{
		EclipseTable t = table("pear" + VM + "2" + VM + "P" + AM + "apple" + VM + "1" + VM + "A");
		t.setRowSelectionInterval(1, 1);
		Clipboard clipboard = new Clipboard("test");
		t.getTransferHandler().exportToClipboard(t, clipboard, TransferHandler.COPY);
		assertEquals("apple\t1\tA", ((String) clipboard.getData(DataFlavor.stringFlavor)).trim());

		t.changeSelection(0, 0, false, false);
		// as Ctrl-V does
		t.getTransferHandler().importData(new TransferHandler.TransferSupport(t, clipboard.getContents(null)));
		assertEquals("apple 1 A", t.getIDValueAt(0, 0) + " " + t.getIDValueAt(0, 1) + " " + t.getIDValueAt(0, 2));
	}

	@Test
	void headerMenuOpensOnAPressedPopupTriggerAndSorts() throws Exception
	{
		EclipseTable t = table("apple" + AM + "pear" + AM + "fig");
		t.setNewOk(true);
		JPopupMenu[] menu = new JPopupMenu[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(t.getScrollContainer());
			frame.pack();
			frame.setVisible(true);
			EclipseTableHeader header = t.getEclipseTableHeader();
			header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 20, 5, 1, true, MouseEvent.BUTTON3));
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			menu[0] = path.length > 0 ? (JPopupMenu) path[0] : null;
		});
		assertTrue(menu[0] != null && menu[0].isVisible());
		SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu[0].getComponent(1)).doClick());
		assertEquals("pear", t.getIDValueAt(0, 0));
		assertEquals("apple", t.getIDValueAt(2, 0));
		assertEquals("", t.getIDValueAt(3, 0));
	}

	@Test
	void rowDraggedOntoTheLowerHalfOfAnotherMovesBelowIt() throws Exception
	{
		EclipseTable t = table("a" + AM + "b" + AM + "c");
		t.installMoveLineSupport();
		t.setRowSelectionInterval(0, 0);
		Transferable rows = ETransferHandler.getInstance().createTransferable(t);
		DropTarget target = t.getDropTarget();
		Point lower_half_of_b = new Point(1, 35);
		DropTargetDragEvent over = new DropTargetDragEvent(target.getDropTargetContext(), lower_half_of_b,
				DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
			public DataFlavor[] getCurrentDataFlavors() { return rows.getTransferDataFlavors(); }
		};
		target.dragEnter(over);
		target.dragOver(over);
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), lower_half_of_b,
				DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
			public Transferable getTransferable() { return rows; }
		});
		assertEquals("b" + AM + "a" + AM + "c" + AM + VM, t.getData().toString());
	}

	@Test
	@Timeout(60)
	void aTableWithTotalsKeepsItsEditAndStopsLayingOut() throws Exception
	{
		EclipseTableColumn amount = TableColumnFactory.createNumberColumn("Amount", 2, 2, true, 15);
		amount.setIsTotaled(true);
		EclipseTableColumn[] cols = { TableColumnFactory.createInputTableColumn("Invoice #", null, 15, true, false, true, 15),
				amount };
		int[] layouts = new int[1];
		EclipseTable t = new EclipseTable(cols, true, true, true) {
			public void doLayout()
			{
				layouts[0]++;
				super.doLayout();
			}
		};
		JFrame frame = new JFrame();
		try
		{
			// as Batch Cash Receipts' lines with their totals row
			SwingUtilities.invokeAndWait(() -> {
				frame.add(t.getScrollContainer());
				frame.setSize(500, 300);
				frame.setVisible(true);
				t.editCellAt(0, 0);
			});
			Thread.sleep(1000);
			SwingUtilities.invokeAndWait(() -> layouts[0] = 0);
			Thread.sleep(1000);
			SwingUtilities.invokeAndWait(() -> assertTrue(layouts[0] < 5 && t.isEditing(),
					layouts[0] + " layouts in a second, editing " + t.isEditing()));
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	@Timeout(60)
	void typingIntoASelectedCellAfterAnEditGivesWhatWasTyped() throws Exception
	{
		EclipseTableColumn[] cols = { TableColumnFactory.createInputTableColumn("Code", null, 5, false, false, true, 5),
				TableColumnFactory.createInputTableColumn("Description", null, 50, false, false, true, 50) };
		EclipseTable t = new EclipseTable(cols, true);
		t.setData(new EDynArray("PLM" + VM + "Plumber" + AM + "BLD" + VM + "Builder"));
		JFrame frame = new JFrame();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				frame.add(t.getScrollContainer());
				frame.setSize(500, 300);
				frame.setVisible(true);
				t.selectCellAt(1, 1);
				t.getEditorComponent().requestFocus();
			});
			waitFor(() -> !t.isFocusOwner() && t.isCurrentFocusOwner());
			// focus moves from the edit to the table, and another cell is selected
			SwingUtilities.invokeAndWait(() -> t.requestFocus());
			waitFor(() -> t.isFocusOwner());
			SwingUtilities.invokeAndWait(() -> t.changeSelection(0, 1, false, false));
			Robot robot = new Robot();
			robot.setAutoDelay(30);
			for (int key : new int[] { KeyEvent.VK_B, KeyEvent.VK_L, KeyEvent.VK_D, KeyEvent.VK_TAB })
			{
				robot.keyPress(key);
				robot.keyRelease(key);
			}
			waitFor(() -> t.getIDValueAt(0, 1).equalsIgnoreCase("bld"));
			assertEquals("BLD|Builder", t.getIDValueAt(0, 1).toUpperCase() + "|" + t.getIDValueAt(1, 1));
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	void aFocusedEditableMultilineCellLeavesTheTablesBackground()
	{
		EclipseTableColumn notes = new EclipseTableColumn("Notes");
		notes.setMultiline(true);
		EclipseTable t = new EclipseTable(new EclipseTableColumn[] { notes }, true);
		Color background = t.getBackground();
		assertTrue(t.isCellEditable(0, 0));

		// the cell as the table paints it while it has the focus
		t.getCellRenderer(0, 0).getTableCellRendererComponent(t, "note", true, true, 0, 0);

		assertEquals(background, t.getBackground());
	}

	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}
}
