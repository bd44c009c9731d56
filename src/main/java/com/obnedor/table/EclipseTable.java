package com.obnedor.table;

import com.obnedor.ActiveIDList;
import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.PageableScrollPane;
import com.obnedor.components.paging.PageableContentPane;
import com.obnedor.dnd.EDataFlavor;
import com.obnedor.dnd.EDnDSupport;
import com.obnedor.dnd.ETransferHandler;
import com.obnedor.dnd.ETransferable;
import com.obnedor.dnd.MoveLineDataFlavor;
import com.obnedor.dnd.TableDataFlavor;
import com.obnedor.dnd.TableDropPointHandler;
import com.obnedor.dnd.TableSelection;
import com.obnedor.graphing.GraphTableDialog;
import com.obnedor.EclipseWindowController;
import com.obnedor.orderentry.OrderViewManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The program's table: a JTable over an EclipseTableModel and an EclipseTableColumnModel, with an
 * EclipseTableHeader for sorting and an EclipseTableUI for keyboard navigation.
 * <p>
 * Each cell holds an EDynArray value whose subvalue 1 is the ID, subvalue 2 the display text and
 * subvalue 3 the "overridden" flag. Methods taking a row and a column use view indexes (the row and
 * column as shown); the "Absolute" ones use model indexes (the row and column in the data, hidden
 * columns included). Additional data are values kept with each row that are not shown; they move
 * with their rows on insert, delete and sort.
 * <p>
 * A table that allows new rows keeps one blank row at its end for entering the next line; getData
 * holds it too, as the screens' save loops leave out the last row.
 */
public class EclipseTable extends JTable implements EComponent, EDnDSupport, ActionListener,
		MouseListener, TableViewChangeListener
{
	public static final long serialVersionUID = 1L;

	//=================================================
	// Constructors
	//-------------------------------------------------

	/** A table that allows new and deleted rows, as Journal Entry's lines take them. */
	public EclipseTable(EclipseTableColumn[] columns)
	{
		this(columns, true);
	}

	public EclipseTable(EclipseTableColumn[] columns, boolean new_del_ok)
	{
		this(columns, new_del_ok, true);
	}

	public EclipseTable(EclipseTableColumn[] columns, boolean new_del_ok, boolean sortable)
	{
		this(columns, new_del_ok, sortable, false);
	}

	public EclipseTable(EclipseTableColumn[] columns, boolean new_del_ok, boolean sortable,
			boolean show_total_row)
	{
		this(columns, new_del_ok, new_del_ok, sortable, show_total_row);
	}

	public EclipseTable(EclipseTableColumn[] columns, boolean new_ok, boolean del_ok,
			boolean sortable, boolean show_total_row)
	{
		this(columns, new_ok, del_ok, sortable, show_total_row, true);
	}

	public EclipseTable(EclipseTableColumn[] columns, boolean new_ok, boolean del_ok,
			boolean sortable, boolean show_total_row, boolean save_settings)
	{
		this(new EclipseTableModel(show_total_row), buildColumnModel(columns), new_ok, del_ok,
				sortable, show_total_row);
		save_settings_enabled = save_settings;
	}

	public EclipseTable(EclipseTableModel model, EclipseTableColumn[] columns, boolean new_ok,
			boolean del_ok, boolean sortable, boolean show_total_row)
	{
		this(model, buildColumnModel(columns), new_ok, del_ok, sortable, show_total_row);
	}

	public EclipseTable(EclipseTableModel model, EclipseTableColumnModel column_model,
			boolean new_ok, boolean del_ok, boolean sortable, boolean show_total_row)
	{
		super();
		setAutoCreateColumnsFromModel(false);
		model.setColumnModel(column_model);
		setColumnModel(column_model);
		setModel(model);
		init(new_ok, del_ok, sortable, show_total_row);
	}

	public EclipseTable(ViewManager view_manager)
	{
		this(view_manager, true);
	}

	public EclipseTable(ViewManager view_manager, boolean new_del_ok)
	{
		this(view_manager, new_del_ok, true);
	}

	public EclipseTable(ViewManager view_manager, boolean new_del_ok, boolean sortable)
	{
		this(view_manager, new_del_ok, sortable, false);
	}

	public EclipseTable(ViewManager view_manager, boolean new_del_ok, boolean sortable,
			boolean show_total_row)
	{
		this(view_manager, new_del_ok, new_del_ok, sortable, show_total_row);
	}

	public EclipseTable(ViewManager view_manager, boolean new_ok, boolean del_ok, boolean sortable,
			boolean show_total_row)
	{
		this(new EclipseTableModel(show_total_row), (EclipseTableColumnModel) view_manager.getTableColumnModel(),
				new_ok, del_ok, sortable, show_total_row);
		this.view_manager = view_manager;
		view_manager.addTableViewChangeListener(this);
	}

	/**
	 * Numbers the columns 0..n-1 in the model and adds them, hidden ones included, to a new column
	 * model.
	 */
	protected static EclipseTableColumnModel buildColumnModel(EclipseTableColumn[] columns)
	{
		EclipseTableColumnModel cm = new EclipseTableColumnModel();
		if (columns != null)
		{
			for (int i = 0; i < columns.length; i++)
			{
				columns[i].setModelIndex(i);
				cm.addColumn(columns[i]);
			}
		}
		return cm;
	}

	/**
	 * Sets up the UI, header, row actions, popup and line information. Subclasses may replace the
	 * UI after calling this.
	 */
	protected void init(boolean new_ok, boolean del_ok, boolean sortable, boolean show_total_row)
	{
		this.new_ok = new_ok;
		this.del_ok = del_ok;
		this.sortable = sortable;
		this.show_total_row = show_total_row;
		delegate = new EComponentDelegate(this);

		setUI(new EclipseTableUI());
		EclipseTableHeader header = new EclipseTableHeader(getColumnModel());
		header.setSortable(sortable);
		setTableHeader(header);
		initializeColorFilters(this);

		setSurrendersFocusOnKeystroke(true);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setRowHeight(20);
		line_information = new JLabel(" ");
		addMouseListener(this);
		getSelectionModel().addListSelectionListener(e -> updateLineInfo());
		// The editor kept while focus left it goes once focus has landed on the table (the focus
		// handler lets it go after this event), so that a key typed then starts an edit of the
		// selected cell instead of going on in the old one.
		addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent e)
			{
				SwingUtilities.invokeLater(() -> {
					if (editor_kept && isFocusOwner())
						removeEditor();
				});
			}
		});

		createInsDelActions();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "insertRow");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK), "deleteRow");
		getActionMap().put("insertRow", new AbstractAction() {
			public void actionPerformed(ActionEvent e)
			{
				if (insert_row_action != null && insert_row_action.isEnabled())
					insert_row_action.actionPerformed(e);
			}
		});
		getActionMap().put("deleteRow", new AbstractAction() {
			public void actionPerformed(ActionEvent e)
			{
				if (delete_row_action != null && delete_row_action.isEnabled())
					delete_row_action.actionPerformed(e);
			}
		});
		setTransferHandler(ETransferHandler.getInstance());
		// The model's sort takes the blank entry row out; it goes back at the end.
		getEclipseModel().addTableSortChangeListener(e -> addNewLine());
		addNewLine();
	}

	/**
	 * Creates the actions behind the Insert key, Ctrl-Delete and the popup's row items: insert a
	 * blank row above the selected one, delete the selected row. Subclasses put their own.
	 */
	protected void createInsDelActions()
	{
		insert_row_action = new AbstractAction("Insert Row") {
			public void actionPerformed(ActionEvent e)
			{
				int row = Math.max(getSelectedRow(), 0);
				insertRow(row);
				selectCellAt(row, move_first_col_on_ins_del ? 0 : Math.max(getSelectedColumn(), 0));
			}

			public boolean isEnabled()
			{
				return new_ok && editable && !isViewOnly();
			}
		};
		delete_row_action = new AbstractAction("Delete Row") {
			public void actionPerformed(ActionEvent e)
			{
				int row = getSelectedRow();
				if (row < 0)
					return;
				int col = Math.max(getSelectedColumn(), 0);
				deleteRow(row);
				if (getRowCount() > 0)
					selectCellAt(Math.min(row, getRowCount() - 1), move_first_col_on_ins_del ? 0 : col);
			}

			public boolean isEnabled()
			{
				return del_ok && editable && !isViewOnly();
			}
		};
	}

	private boolean isViewOnly()
	{
		ContentPane cp = getContentPane();
		return cp != null && cp.isViewOnly();
	}

	/**
	 * Gives the table, its header and its model a user defined row color filter; a subclass that
	 * overrides this with nothing has none.
	 */
	public void initializeColorFilters(EclipseTable table)
	{
		EclipseTableColorFilter filter = new EclipseTableColorFilter(table, true);
		if (table.getTableHeader() instanceof EclipseTableHeader)
			((EclipseTableHeader) table.getTableHeader()).setColorFilterObj(filter);
		if (table.getModel() instanceof EclipseTableModel)
			((EclipseTableModel) table.getModel()).setColorFilterObj(filter);
	}

	@Override
	public void updateUI()
	{
		if (getUI() instanceof EclipseTableUI)
		{
			ContentPane cp = ((EclipseTableUI) getUI()).getContentPane();
			EclipseTableUI ui = new EclipseTableUI();
			ui.setContentPane(cp);
			setUI(ui);
		}
		else
		{
			super.updateUI();
		}
	}

	//=================================================
	// Model access
	//-------------------------------------------------

	protected EclipseTableModel getEclipseModel()
	{
		return (EclipseTableModel) getModel();
	}

	public EclipseTableColumnModel getEclipseColumnModel()
	{
		return (EclipseTableColumnModel) getColumnModel();
	}

	public ViewManager getViewManager()
	{
		return view_manager;
	}

	public void setColumns(EclipseTableColumn[] columns)
	{
		stopEditing();
		EclipseTableColumnModel cm = getEclipseColumnModel();
		cm.removeAllColumns();
		for (int i = 0; i < columns.length; i++)
		{
			columns[i].setModelIndex(i);
			cm.addColumn(columns[i]);
		}
		getEclipseModel().fireTableStructureChanged();
		// A screen may have taken the header away (MultipleInputDialog's one-column list).
		if (getTableHeader() != null)
			getTableHeader().repaint();
		revalidate();
		repaint();
	}

	@Override
	public void addColumn(TableColumn column)
	{
		if (column.getModelIndex() <= 0 && getColumnModel() instanceof EclipseTableColumnModel)
			column.setModelIndex(getEclipseColumnModel().getTotalColumnCount());
		super.addColumn(column);
	}

	public void setActiveIDList(ActiveIDList list)
	{
		getEclipseModel().setActiveIDList(list);
	}

	//=================================================
	// Data
	//-------------------------------------------------

	public void setData(EDynArray data)
	{
		setData(data, false);
	}

	/**
	 * Replaces all rows; with restore_screen_settings the saved sort is applied again.
	 */
	public void setData(EDynArray data, boolean restore_screen_settings)
	{
		stopEditing();
		int selected = getSelectedRow();
		clearSelection();
		getEclipseModel().setData(data == null ? new EDynArray() : data);
		if (save_selection && selected >= 0 && selected < getRowCount())
			changeSelection(selected, Math.max(getSelectedColumn(), 0), false, false);
		if (restore_screen_settings && hasSavedSort())
			setSavedTableSort();
		else if (sort_on_change && getSort().getColumnCount() > 0)
			getEclipseTableHeader().setSort(getSort(), false);
		addNewLine();
		updateLineInfo();
		repaint();
	}

	/**
	 * Replaces all rows and sets the additional data under key for every row at once.
	 */
	public void setData(EDynArray data, boolean restore_screen_settings, Object key, Object addl_data)
	{
		setData(data, restore_screen_settings, new Object[] { key }, new Object[] { addl_data });
	}

	public void setData(EDynArray data, boolean restore_screen_settings, Object[] keys, Object[] addl_data)
	{
		EclipseTableModel model = getEclipseModel();
		// No keys (null, as EclipseRangeTable passes them) sets no additional data.
		for (int i = 0; keys != null && i < keys.length; i++)
		{
			model.setAdditionalData(keys[i], addl_data[i] == null ? new EDynArray() : addl_data[i]);
		}
		setData(data, restore_screen_settings);
	}

	/**
	 * Returns a copy of the rows, the blank entry row included: the screens' save loops leave out
	 * the last row.
	 */
	public EDynArray getData()
	{
		return getEclipseModel().getData();
	}

	public EDynArray getInternalData()
	{
		return getEclipseModel().getInternalData();
	}

	public void setRowData(int row, EDynArray row_data)
	{
		getEclipseModel().setRowData(row, row_data);
		getEclipseModel().fireTableRowsUpdated(row, row);
	}

	/**
	 * The columns as shown, one value each: attribute 1 the identifiers, 2 the preferred widths, 3
	 * the horizontal alignments (LEFT, CENTER or RIGHT).
	 */
	public EDynArray getColumnData()
	{
		EDynArray result = new EDynArray();
		for (int c = 0; c < getColumnCount(); c++)
		{
			TableColumn column = getColumnModel().getColumn(c);
			TableCellRenderer r = column.getCellRenderer();
			int align = r instanceof AbstractEclipseCellRenderer
					? ((AbstractEclipseCellRenderer) r).getTextLabel().getHorizontalAlignment() : JLabel.LEFT;
			result.set(1, c + 1, String.valueOf(column.getIdentifier()));
			result.set(2, c + 1, column.getPreferredWidth());
			result.set(3, c + 1, align == JLabel.RIGHT ? "RIGHT" : align == JLabel.CENTER ? "CENTER" : "LEFT");
		}
		return result;
	}

	public void clearTable()
	{
		stopEditing();
		clearSelection();
		EclipseTableModel model = getEclipseModel();
		model.setData(new EDynArray());
		model.clearRowColors();
		Object[] keys = model.getAdditionalDataKeysArray();
		for (Object key : keys)
			model.setAdditionalData(key, new EDynArray());
		addNewLine();
		updateLineInfo();
		repaint();
	}

	public void clearValue()
	{
		clearTable();
	}

	//=================================================
	// Values by view and absolute index
	//-------------------------------------------------

	protected int modelRow(int view_row)
	{
		return getRowSorter() == null ? view_row : convertRowIndexToModel(view_row);
	}

	/**
	 * The model row of a row a screen passes: a row on the screen while the table's own filter
	 * hides rows; a screen that gives the table a sorter of its own converts its rows itself.
	 */
	protected int callerRow(int row)
	{
		return getRowSorter() != null && getRowSorter() == filter_sorter ? convertRowIndexToModel(row) : row;
	}

	protected EDynArray cellAbsolute(int row, int col)
	{
		return new EDynArray(getModel().getValueAt(row, col));
	}

	public Object getValueAtAbsolute(int row, int col)
	{
		return getModel().getValueAt(row, col);
	}

	public String getIDValueAt(int row, int col)
	{
		return getIDValueAtAbsolute(callerRow(row), convertColumnIndexToModel(col));
	}

	public String getIDValueAtAbsolute(int row, int col)
	{
		return cellAbsolute(row, col).toString(1, 1, 1);
	}

	public String getDisplayValueAt(int row, int col)
	{
		return getDisplayValueAtAbsolute(callerRow(row), convertColumnIndexToModel(col));
	}

	/**
	 * The text as shown: the column renderer's display text, or the display part falling back to
	 * the ID.
	 */
	public String getDisplayValueAtAbsolute(int row, int col)
	{
		Object value = getModel().getValueAt(row, col);
		TableColumn column = getEclipseColumnModel().getColumnAbsolute(col);
		TableCellRenderer r = column == null ? null : column.getCellRenderer();
		if (r instanceof EclipseCellRenderer)
			return ((EclipseCellRenderer) r).getDisplayValue(value);
		EDynArray cell = new EDynArray(value);
		String disp = cell.toString(1, 1, 2);
		return disp.isEmpty() ? cell.toString(1, 1, 1) : disp;
	}

	public boolean getOverridenValueAt(int row, int col)
	{
		return cellAbsolute(callerRow(row), convertColumnIndexToModel(col)).toBoolean(1, 1, 3);
	}

	public void setValueAtAbsolute(Object value, int row, int col)
	{
		setValueAtAbsolute(value, row, col, true);
	}

	/**
	 * Replaces the whole cell; fire_event says whether input change listeners hear of it.
	 */
	public void setValueAtAbsolute(Object value, int row, int col, boolean fire_event)
	{
		setPart(value, row, col, -1, fire_event);
	}

	public void setIDValueAt(Object value, int row, int col, boolean fire_event)
	{
		setPart(value, callerRow(row), convertColumnIndexToModel(col), 1, fire_event);
	}

	public void setDisplayValueAt(Object value, int row, int col, boolean fire_event)
	{
		setPart(value, callerRow(row), convertColumnIndexToModel(col), 2, fire_event);
	}

	public void setOverridenValueAt(boolean overriden, int row, int col, boolean fire_event)
	{
		setPart(overriden ? "1" : "0", callerRow(row), convertColumnIndexToModel(col), 3, fire_event);
	}

	protected void setPart(Object value, int row, int col, int svm, boolean fire_event)
	{
		if (value == null)
			value = "";
		getEclipseModel().setValueAt(value, row, col, svm, fire_event);
		if (cell_change_notifier != null)
			cell_change_notifier.tableCellChanged(col, row);
		if (new_ok && row == getModel().getRowCount() - 1)
			addNewLine();
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		int mrow = modelRow(row);
		int mcol = convertColumnIndexToModel(col);
		getModel().setValueAt(value, mrow, mcol);
		if (cell_change_notifier != null)
			cell_change_notifier.tableCellChanged(mcol, mrow);
		if (new_ok && mrow == getModel().getRowCount() - 1)
			addNewLine();
	}

	//=================================================
	// Additional data
	//-------------------------------------------------

	/**
	 * The values kept under key, empty when none are (a field icon paints the entry row before
	 * the screen has loaded any).
	 */
	public EDynArray getAdditionalData(Object key)
	{
		EDynArray result = getEclipseModel().getAdditionalData(key);
		return result == null ? new EDynArray() : result;
	}

	/**
	 * The value kept under key for the row.
	 */
	public EDynArray getAdditionalData(Object key, int row)
	{
		// The totals row's table holds no additional data.
		if (!(getModel() instanceof EclipseTableModel))
			return new EDynArray();
		EDynArray result = getEclipseModel().getAdditionalData(key, callerRow(row));
		return result == null ? new EDynArray() : result;
	}

	public void setAdditionalData(Object key, Object data)
	{
		getEclipseModel().setAdditionalData(key, data);
	}

	public void setAdditionalData(Object key, Object data, int row)
	{
		getEclipseModel().setAdditionalData(key, data == null ? "" : data, row);
	}

	//=================================================
	// Rows
	//-------------------------------------------------

	public void addRow()
	{
		// A blank row is a lone value mark, as the model's own: an empty record would count as no row.
		addRow(new EDynArray(EDynArray.AT_VM));
	}

	public void addRow(EDynArray row_data)
	{
		stopEditing();
		int row = getModel().getRowCount();
		if (new_ok && row > 0 && isBlankRow(getEclipseModel().getRow(row - 1)))
		{
			// The new row takes the place of the blank entry row, which moves below it.
			insertRow(row - 1, row_data);
			return;
		}
		addRowImpl(row_data);
		fireTableRowEvent(TableRowEvent.ROW_INSERTED, row, row_data, null);
	}

	protected void addRowImpl(EDynArray row_data)
	{
		getEclipseModel().addRow(row_data);
		updateLineInfo();
	}

	public void insertRow(int row)
	{
		insertRow(row, new EDynArray(EDynArray.AT_VM));
	}

	/**
	 * Inserts the row before row; at or past the end it is appended. Additional data and colors
	 * of the following rows move down with them.
	 */
	public void insertRow(int row, EDynArray row_data)
	{
		stopEditing();
		if (row >= getModel().getRowCount() || row < 0)
		{
			int at = getModel().getRowCount();
			addRowImpl(row_data);
			fireTableRowEvent(TableRowEvent.ROW_INSERTED, at, row_data, null);
			return;
		}
		getEclipseModel().insertRow(row, row_data);
		updateLineInfo();
		fireTableRowEvent(TableRowEvent.ROW_INSERTED, row, row_data, null);
	}

	public void deleteRow(int row)
	{
		deleteRow(row, true);
	}

	/**
	 * Deletes the row with its additional data and color, if the screen's deleteability verifier
	 * allows it; fire_event says whether row listeners hear of it (with the row's data and
	 * additional data).
	 */
	public void deleteRow(int row, boolean fire_event)
	{
		if (row < 0 || row >= getModel().getRowCount())
			return;
		if (isEditing())
			getCellEditor().cancelCellEditing();
		if (deleteability_verifier != null && !deleteability_verifier.verifyDeleteability(row))
			return;
		EclipseTableModel model = getEclipseModel();
		EDynArray row_data = model.getRow(row);
		Hashtable<Object, EDynArray> addl = new Hashtable<Object, EDynArray>();
		Enumeration<Object> keys = model.getAdditionalDataKeys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			EDynArray value = model.getAdditionalData(key, row);
			if (value != null)
				addl.put(key, value);
		}
		deleteRowImpl(row);
		if (fire_event)
			fireTableRowEvent(TableRowEvent.ROW_DELETED, row, row_data, addl);
		addNewLine();
	}

	protected void deleteRowImpl(int row)
	{
		getEclipseModel().deleteRow(row);
		updateLineInfo();
	}

	public void deleteSelectedRows()
	{
		int[] rows = getSelectedRows();
		for (int i = rows.length - 1; i >= 0; i--)
			deleteRow(modelRow(rows[i]));
	}

	/**
	 * Appends the blank entry row of a table that allows new rows, unless it is there.
	 */
	protected void addNewLine()
	{
		if (!new_ok || !editable || !(getModel() instanceof EclipseTableModel))
			return;
		EclipseTableModel model = getEclipseModel();
		int ct = model.getRowCount();
		if (ct == 0 || !isBlankRow(model.getRow(ct - 1)))
			model.addRow();
	}

	protected void removeNewLine()
	{
		EclipseTableModel model = getEclipseModel();
		int ct = model.getRowCount();
		if (ct > 0 && isBlankRow(model.getRow(ct - 1)))
			model.deleteRow(ct - 1);
	}

	protected boolean isBlankRow(EDynArray row)
	{
		return row.toString().replace(EDynArray.AT_VM, "").replace(EDynArray.AT_SVM, "").trim().isEmpty();
	}

	public int[] getSelectedRowIndexes(boolean use_selection)
	{
		if (use_selection && getSelectedRowCount() > 0)
			return getSelectedRows();
		int[] rows = new int[getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
		return rows;
	}

	//=================================================
	// Listeners
	//-------------------------------------------------

	public void addTableInputChangeListener(TableInputChangeListener l)
	{
		getEclipseModel().addTableInputChangeListener(l);
	}

	public void removeTableInputChangeListener(TableInputChangeListener l)
	{
		getEclipseModel().removeTableInputChangeListener(l);
	}

	public void addTableRowListener(TableRowListener l)
	{
		listenerList.add(TableRowListener.class, l);
	}

	protected void fireTableRowEvent(int type, int row, EDynArray row_data, Hashtable addl)
	{
		TableRowEvent evt = null;
		for (TableRowListener l : listenerList.getListeners(TableRowListener.class))
		{
			if (evt == null)
				evt = new TableRowEvent(this, type, row, row_data, addl);
			l.tableRowChanged(evt);
		}
	}

	public void addTableSortChangeListener(TableSortChangeListener l)
	{
		getEclipseModel().addTableSortChangeListener(l);
	}

	public void removeTableSortChangeListener(TableSortChangeListener l)
	{
		getEclipseModel().removeTableSortChangeListener(l);
	}

	public void addTableBoundryListener(TableBoundryListener l)
	{
		listenerList.add(TableBoundryListener.class, l);
	}

	public void fireTableBoundryChanged(int boundry)
	{
		for (TableBoundryListener l : listenerList.getListeners(TableBoundryListener.class))
			l.boundryReached(boundry);
	}

	public void setEditabilityVerifier(EditabilityVerifier verifier)
	{
		editability_verifier = verifier;
	}

	public void setDeleteabilityVerifier(DeleteabilityVerifier verifier)
	{
		deleteability_verifier = verifier;
	}

	public void setCellChangeNotifier(CellChangeNotifier notifier)
	{
		cell_change_notifier = notifier;
	}

	public void tableViewChanged(TableViewChangeEvent evt)
	{
		stopEditing();
		getEclipseModel().fireTableStructureChanged();
		revalidate();
		repaint();
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		if (line_information != null)
			updateLineInfo();
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
	}

	//=================================================
	// Editing
	//-------------------------------------------------

	@Override
	public boolean isCellEditable(int row, int col)
	{
		if (!editable)
			return false;
		TableColumn column = getColumnModel().getColumn(col);
		if (column instanceof EclipseTableColumn)
		{
			EclipseTableColumn ecol = (EclipseTableColumn) column;
			if (!ecol.isEditable() || !ecol.isColumnAuthorized())
				return false;
		}
		if (editability_verifier != null && !editability_verifier.verifyEditability(row, col))
			return false;
		return true;
	}

	/**
	 * The blank entry row stays while the table is not editable (ContactMaint counts it in
	 * savePhoneTable); an editable table gets one if it has none.
	 */
	public void setEditable(boolean editable)
	{
		stopEditing();
		this.editable = editable;
		if (editable)
			addNewLine();
		repaint();
	}

	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * Ends a cell edit, keeping the value typed; an edit that cannot stop is cancelled.
	 */
	public void stopEditing()
	{
		TableCellEditor ed = getCellEditor();
		if (ed != null && !ed.stopCellEditing())
			ed.cancelCellEditing();
	}

	/**
	 * Selects the cell, scrolls it into view and starts editing it if it can be edited.
	 */
	public void selectCellAt(int row, int col)
	{
		if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount())
			return;
		stopEditing();
		changeSelection(row, col, false, false);
		scrollRectToVisible(getCellRect(row, col, true));
		if (isCellEditable(row, col))
			editCellAt(row, col);
	}

	/**
	 * Makes Enter move to the next cell the way Tab does.
	 */
	public void setEnterToTabMap()
	{
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "selectPreviousColumnCell");
	}

	public void disableEnterKey()
	{
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
	}

	public void setArrowTraversable(boolean north, boolean south, boolean west, boolean east)
	{
		arrow_traversable = new boolean[] { north, south, west, east };
	}

	public boolean isArrowTraversable(int direction)
	{
		switch (direction)
		{
			case javax.swing.SwingConstants.NORTH: return arrow_traversable[0];
			case javax.swing.SwingConstants.SOUTH: return arrow_traversable[1];
			case javax.swing.SwingConstants.WEST: return arrow_traversable[2];
			case javax.swing.SwingConstants.EAST: return arrow_traversable[3];
			default: return false;
		}
	}

	public void setMoveToFirstColumnOnInsertDelete(boolean value)
	{
		move_first_col_on_ins_del = value;
	}

	public void setNewOk(boolean new_ok)
	{
		this.new_ok = new_ok;
		if (new_ok)
			addNewLine();
		else
			removeNewLine();
	}

	public void setDeleteOk(boolean del_ok)
	{
		this.del_ok = del_ok;
	}

	public void setNewDeleleteOk(boolean ok)
	{
		setDeleteOk(ok);
		setNewOk(ok);
	}

	/**
	 * Called by the help button of a cell renderer: starts editing the cell and presses the
	 * editor's help (or secondary help) button.
	 */
	public void fireAutomaticHelpAction(int row, int col)
	{
		fireHelp(row, col, "help");
	}

	public void fireAutomaticSecondaryHelpAction(int row, int col)
	{
		fireHelp(row, col, "secondaryHelp");
	}

	private void fireHelp(int row, int col, String command)
	{
		selectCellAt(row, col);
		Component c = getEditorComponent();
		if (c instanceof JComponent)
		{
			Action a = ((JComponent) c).getActionMap().get(command);
			if (a != null)
				a.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
		}
	}

	//=================================================
	// Colors
	//-------------------------------------------------

	public void setRowColor(int row, Color color)
	{
		setRowColorImpl(row, color);
		repaint();
	}

	public void setRowColorImpl(int row, Color color)
	{
		getEclipseModel().setRowColor(row, color);
	}

	/**
	 * The row's own color, else the alternate row color, else the table background.
	 */
	public Color getRowColor(int row)
	{
		Color c = null;
		if (getModel() instanceof EclipseTableModel && row >= 0 && row < getModel().getRowCount())
			c = getEclipseModel().getRowColor(modelRow(row));
		if (c == null)
			c = (alternate_row_coloring && row % 2 == 1) ? ALTERNATE_ROW_COLOR : getBackground();
		return c;
	}

	/**
	 * The colors of the model's rows from the first. The user defined row color filter gives the
	 * colors of as many model rows as rows are shown: while the table's own filter hides rows, it
	 * colors them all with that filter lifted meanwhile.
	 */
	public void setRowColors(ArrayList<Color> colors)
	{
		javax.swing.RowFilter<? super TableModel, ? super Integer> shown = getRowSorter() == filter_sorter
				&& filter_sorter != null ? filter_sorter.getRowFilter() : null;
		EclipseTableColorFilter color_filter = getTableHeader() instanceof EclipseTableHeader
				? ((EclipseTableHeader) getTableHeader()).getColorFilterObj() : null;
		if (shown != null && color_filter != null && colors.size() < getModel().getRowCount())
		{
			filter_sorter.setRowFilter(null);
			color_filter.filterTable();
			filter_sorter.setRowFilter(shown);
			return;
		}
		getEclipseModel().setRowColors(colors);
		repaint();
	}

	public void clearRowColors()
	{
		getEclipseModel().clearRowColors();
		repaint();
	}

	public void setDoAlternateRowColoring(boolean value)
	{
		alternate_row_coloring = value;
		repaint();
	}

	public void setDoDefaultSelectionColors(boolean value)
	{
		if (value)
		{
			setSelectionBackground(javax.swing.UIManager.getColor("Table.selectionBackground"));
			setSelectionForeground(javax.swing.UIManager.getColor("Table.selectionForeground"));
		}
	}

	//=================================================
	// Sorting
	//-------------------------------------------------

	public EclipseTableHeader getEclipseTableHeader()
	{
		return (EclipseTableHeader) getTableHeader();
	}

	public TableSortDescriptor getSort()
	{
		JTableHeader h = getTableHeader();
		if (h instanceof EclipseTableHeader && ((EclipseTableHeader) h).sort_info != null)
			return ((EclipseTableHeader) h).getSort();
		return new TableSortDescriptor();
	}

	public void setSort(TableSortDescriptor sort)
	{
		setSort(sort, true);
	}

	public void setSort(TableSortDescriptor sort, boolean fire_sort_changed)
	{
		stopEditing();
		removeNewLine();
		getEclipseTableHeader().setSort(sort, fire_sort_changed);
		addNewLine();
		saveSort(sort);
	}

	public void setSortOnChange(boolean value)
	{
		sort_on_change = value;
		getEclipseTableHeader().setSortOnChange(value);
	}

	public void setRowSelectionRemembered(boolean value)
	{
		getEclipseTableHeader().setRowSelectionRemembered(value);
	}

	/**
	 * The sort saved for this table in the screen settings of its content pane, if any.
	 */
	public boolean hasSavedSort()
	{
		return !getSavedSortSetting().isEmpty();
	}

	public void setSavedTableSort()
	{
		String saved = getSavedSortSetting();
		if (saved.isEmpty())
			return;
		TableSortDescriptor sort = new TableSortDescriptor();
		sort.setSortValue(new EDynArray(saved));
		setSort(sort, false);
	}

	private String getSavedSortSetting()
	{
		ContentPane cp = getContentPane();
		if (cp == null || !save_settings_enabled)
			return "";
		String s = cp.getScreenSetting(getSettingKey("SORT"));
		return s == null ? "" : s;
	}

	private void saveSort(TableSortDescriptor sort)
	{
		ContentPane cp = getContentPane();
		if (cp != null && save_settings_enabled && sort != null)
			cp.setScreenSetting(getSettingKey("SORT"), sort.getSortData().toString());
	}

	private String getSettingKey(String what)
	{
		return getScreenKey() + "." + what;
	}

	/**
	 * The key this table's screen settings are saved under: TABLE, with the table's ID in its
	 * content pane when it has one.
	 */
	protected String getScreenKey()
	{
		String screen_key = "TABLE";
		ContentPane parent = getContentPane();
		if (parent != null)
		{
			String tmp = parent.getTableID(this);
			if (tmp != null && !tmp.isEmpty())
				screen_key = screen_key + "." + tmp;
		}
		return screen_key;
	}

	public boolean hasScreenSettings()
	{
		return hasSavedSort();
	}

	public void saveScreenSettings()
	{
		saveSort(getSort());
		ContentPane cp = getContentPane();
		if (cp != null)
			cp.saveScreenSettings();
	}

	public void saveTable()
	{
		saveScreenSettings();
	}

	public void setSaveSettingsEnabled(boolean value)
	{
		save_settings_enabled = value;
	}

	/**
	 * Whether the popup offers Save Table Settings.
	 */
	public void setSaveEnabled(boolean value)
	{
		save_enabled = value;
	}

	//=================================================
	// Searching and filtering
	//-------------------------------------------------

	public void setSearchTableEnabled(boolean value)
	{
		search_enabled = value;
	}

	/**
	 * Opens the column search dialog on the column; true when a row was found.
	 */
	public boolean doSearch(int col)
	{
		if (!search_enabled)
			return false;
		if (search_dialog == null)
			search_dialog = new ColumnSearchDialog(this);
		search_only_col = col;
		return search_dialog.showDialog(getContentPane(), col) >= 0;
	}

	public FilterFieldContainer getFilterFieldContainerForColumn()
	{
		return getFilterFieldContainerForColumn(-1);
	}

	public FilterFieldContainer getFilterFieldContainerForColumn(int col)
	{
		return getFilterFieldContainerForColumn(col, null);
	}

	/**
	 * A text field that, a moment after each keystroke, shows only the rows whose column col (all
	 * columns when -1) contains the text typed; the sort, if given, is applied first.
	 */
	public FilterFieldContainer getFilterFieldContainerForColumn(int col, TableSortDescriptor sort)
	{
		String header = col >= 0 ? String.valueOf(getColumnModel().getColumn(col).getHeaderValue()) : "";
		FilterFieldContainer container = new FilterFieldContainer(header);
		final javax.swing.JTextField field = new javax.swing.JTextField();
		container.addFilterField(field);
		if (sort != null)
			setSort(sort);
		final int model_col = col >= 0 ? convertColumnIndexToModel(col) : -1;
		filter_timer = new Timer(300, this);
		filter_timer.setRepeats(false);
		filter_timer.setActionCommand("FilterTimer");
		field.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) { changed(); }
			public void removeUpdate(javax.swing.event.DocumentEvent e) { changed(); }
			public void changedUpdate(javax.swing.event.DocumentEvent e) { changed(); }
			private void changed()
			{
				filter_column = model_col;
				filter_string = java.util.regex.Pattern.quote(field.getText());
				filter_timer.restart();
			}
		});
		return container;
	}

	/**
	 * The filter timer applies the filter text to the rows; the popup's Save Table Settings and Copy
	 * ID items save the settings and copy the IDs.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if ("save-settings".equals(e.getActionCommand()))
			saveScreenSettings();
		else if ("copy-id".equals(e.getActionCommand()))
			ETransferHandler.getInstance().exportToClipboard(this, getToolkit().getSystemClipboard(),
					ETransferHandler.TABLE_COPY_ID_ACTION);
		else if ("FilterTimer".equals(e.getActionCommand()))
		{
			javax.swing.table.TableRowSorter<TableModel> sorter;
			if (getRowSorter() instanceof javax.swing.table.TableRowSorter)
				sorter = (javax.swing.table.TableRowSorter<TableModel>) getRowSorter();
			else
			{
				sorter = new javax.swing.table.TableRowSorter<TableModel>(getModel());
				setRowSorter(sorter);
				filter_sorter = sorter;
			}
			if (filter_string == null || filter_string.isEmpty())
				sorter.setRowFilter(null);
			else if (filter_column == -1)
				sorter.setRowFilter(javax.swing.RowFilter.regexFilter("(?i)" + filter_string));
			else
				sorter.setRowFilter(javax.swing.RowFilter.regexFilter("(?i)" + filter_string, filter_column));
			updateLineInfo();
		}
	}

	//=================================================
	// Popup menu
	//-------------------------------------------------

	public void addPopupItem(EMenu menu)
	{
		popup_items.add(new PopupItem(menu, true, false));
	}

	public void addPopupItem(EMenuItem item, boolean view_only_ok, boolean needs_row)
	{
		popup_items.add(new PopupItem(item, view_only_ok, needs_row));
	}

	public void addPopupItem(String name, ActionListener listener)
	{
		addPopupItem(name, listener, true, true);
	}

	public void addPopupItem(String name, ActionListener listener, boolean view_only_ok)
	{
		addPopupItem(name, listener, view_only_ok, true);
	}

	/**
	 * Adds an item to the table's popup menu; its action command is name. view_only_ok says the
	 * item works in a view-only screen, needs_row that it is enabled only on a row.
	 */
	public void addPopupItem(String name, ActionListener listener, boolean view_only_ok, boolean needs_row)
	{
		EMenuItem item = new EMenuItem(name);
		item.setActionCommand(name);
		if (listener != null)
			item.addActionListener(listener);
		addPopupItem(item, view_only_ok, needs_row);
	}

	public void addPopupSeparator()
	{
		popup_items.add(new PopupItem(null, true, false));
	}

	public void setPopupMenuItems(JMenuItem[] items)
	{
		setPopupMenuItems(items, null);
	}

	public void setPopupMenuItems(JMenuItem[] items, boolean[] view_only_ok)
	{
		popup_items.clear();
		for (int i = 0; i < items.length; i++)
			popup_items.add(new PopupItem(items[i], view_only_ok == null || view_only_ok[i], false));
	}

	public void clearPopUpItems()
	{
		popup_items.clear();
	}

	public void setHeaderPopupMenus(EMenuItem[] items)
	{
		getEclipseTableHeader().setPopupMenuItems(items);
	}

	public void setPrintEnabled(boolean value)
	{
		print_enabled = value;
	}

	public void setGraphEnabled(boolean value)
	{
		graph_enabled = value;
	}

	public void setDefaultExportEnabled(boolean value)
	{
		default_export_enabled = value;
	}

	public void setToolTipEnabled(boolean value)
	{
		tooltip_enabled = value;
		javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
		if (!value)
			javax.swing.ToolTipManager.sharedInstance().unregisterComponent(this);
	}

	protected JPopupMenu getPopupMenu(int row)
	{
		return getPopupMenu(row, isViewOnly());
	}

	/**
	 * Builds the popup from the items added, the row actions, and print and graph when enabled.
	 */
	protected JPopupMenu getPopupMenu(int row, boolean view_only)
	{
		JPopupMenu menu = new JPopupMenu();
		for (PopupItem p : popup_items)
		{
			if (p.item == null)
			{
				menu.addSeparator();
				continue;
			}
			p.item.setEnabled((!view_only || p.view_only_ok) && (!p.needs_row || row >= 0));
			menu.add(p.item);
		}
		if (copy_id_enabled)
			menu.add(popupItem("Copy ID", "copy-id"));
		if (editable && (new_ok || del_ok) && insert_row_action != null)
		{
			if (menu.getComponentCount() > 0)
				menu.addSeparator();
			if (new_ok)
				menu.add(insert_row_action);
			if (del_ok && delete_row_action != null)
				menu.add(delete_row_action);
		}
		if (print_enabled || graph_enabled || save_enabled)
		{
			if (menu.getComponentCount() > 0)
				menu.addSeparator();
			if (print_enabled)
				menu.add(new AbstractAction("Print Table") {
					public void actionPerformed(ActionEvent e) { printTable(); }
				});
			if (graph_enabled)
				menu.add(new AbstractAction("Graph Table") {
					public void actionPerformed(ActionEvent e) { doGraphTable(); }
				});
			if (save_enabled)
				menu.add(popupItem("Save Table Settings", "save-settings"));
		}
		return menu;
	}

	private JMenuItem popupItem(String name, String command)
	{
		JMenuItem item = new JMenuItem(name);
		item.setActionCommand(command);
		item.addActionListener(this);
		return item;
	}

	public void printTable()
	{
		try
		{
			print();
		}
		catch (PrinterException ex)
		{
			LOGGER.error("Failed to print table.", ex);
		}
	}

	public void doGraphTable()
	{
		GraphTableDialog dialog = new GraphTableDialog(help_id == null ? "Graph" : help_id,
				getDisplayHeaders(), getDisplayData(false));
		EclipseWindowController.showDialog(getContentPane(), dialog, true);
	}

	//=================================================
	// Mouse
	//-------------------------------------------------

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Acts as a double click on the selected cell, so that the table's own mouse handling does what
	 * it does for one.
	 */
	public void fireDefaultAction()
	{
		int row = getSelectedRow();
		java.awt.Rectangle cell = row < 0 ? new java.awt.Rectangle() : getCellRect(row, Math.max(getSelectedColumn(), 0), false);
		dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cell.x + 1,
				cell.y + 1, 2, false, MouseEvent.BUTTON1));
	}

	private void maybeShowPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger())
			return;
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		if (row >= 0 && col >= 0 && !disable_row_selection)
			changeSelection(row, col, false, false);
		JPopupMenu menu = getPopupMenu(row);
		if (menu != null && menu.getComponentCount() > 0)
			menu.show(this, e.getX(), e.getY());
	}

	public void disableRowSelection(boolean disable)
	{
		disable_row_selection = disable;
		setRowSelectionAllowed(!disable);
	}

	public void disableRowSelection(boolean disable, boolean lock_menu)
	{
		disableRowSelection(disable);
		getEclipseTableHeader().disableRowSelectionMenu(lock_menu);
	}

	//=================================================
	// Scroll containers and line information
	//-------------------------------------------------

	/**
	 * The component to add to a screen: the table in a scroll pane (with the total row under it
	 * when totals are shown).
	 */
	public Container getScrollContainer()
	{
		if (scroll_container == null)
		{
			JScrollPane sp = new JScrollPane(this);
			sp.getViewport().setBackground(getBackground());
			scroll_container = sp;
			if (show_total_row && getModel() instanceof EclipseTableModel
					&& getEclipseModel().getTotalTableModel() != null)
			{
				// An EclipseTable, since the columns' renderers take the table they draw as one. Its
				// columns are this table's, which sizes them: sized again to the totals' own width,
				// each width change would stop this table's edit and lay both out again, without end.
				EclipseTable totals = new EclipseTable(new EclipseTableModel(false), getEclipseColumnModel(),
						false, false, false, false) {
					public void doLayout()
					{
					}
				};
				totals.setModel(getEclipseModel().getTotalTableModel());
				totals.setEnabled(false);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(sp, BorderLayout.CENTER);
				panel.add(totals, BorderLayout.SOUTH);
				scroll_container = panel;
			}
		}
		return scroll_container;
	}

	public PageableScrollPane getPageableScrollContainer()
	{
		if (!(scroll_container instanceof PageableScrollPane))
			scroll_container = new PageableScrollPane(this);
		return (PageableScrollPane) scroll_container;
	}

	public JScrollPane createMainScrollPane(boolean show_goto_button, boolean pageable, PageableContentPane parent)
	{
		JScrollPane sp = pageable ? new PageableScrollPane(this, show_goto_button, parent) : new JScrollPane(this);
		scroll_container = sp;
		return sp;
	}

	public JLabel getLineInfoComponent()
	{
		return line_information;
	}

	public JLabel getStatusLineComponent()
	{
		return getLineInfoComponent();
	}

	public void setStatusIndex(int index)
	{
		status_index = index;
		updateLineInfo();
	}

	/**
	 * Shows "Line n of m" for the selected row (the blank entry row is not counted).
	 */
	protected void updateLineInfo()
	{
		if (line_information == null)
			return;
		int count = getRowCount();
		if (new_ok && getModel() instanceof EclipseTableModel)
		{
			count = getModel().getRowCount();
			if (count > 0 && isBlankRow(getEclipseModel().getRow(count - 1)))
				count--;
		}
		int row = getSelectedRow() + 1 + status_index;
		line_information.setText(row > 0 ? "Line " + row + " of " + count : count + " Lines");
	}

	public void setVisibleRowCount(int rows)
	{
		visible_row_count = rows;
		Dimension d = getPreferredScrollableViewportSize();
		setPreferredScrollableViewportSize(new Dimension(d.width, rows * getRowHeight()));
	}

	public int getVisibleRowCount()
	{
		return visible_row_count;
	}

	public void installTableResizeManager()
	{
		installTableResizeManager(true);
	}

	public void installTableResizeManager(boolean value)
	{
		if (value && view_manager != null && getScrollContainer() instanceof JScrollPane)
			resize_manager = new TableResizeManager(this, view_manager, (JScrollPane) getScrollContainer());
	}

	public void installTableResizeManager(OrderViewManager manager)
	{
		if (getScrollContainer() instanceof JScrollPane)
			resize_manager = new TableResizeManager(this, manager, (JScrollPane) getScrollContainer());
	}

	public void setViewList(TableView[] views)
	{
		((DefaultViewManager) view_manager).setViewList(views);
	}

	public void setInitialView(boolean value)
	{
		initial_view_loaded = value;
	}

	public void setRowHeadingTable(EclipseTable table)
	{
		row_heading_table = table;
	}

	public EclipseTable getRowHeadingTable()
	{
		return row_heading_table;
	}

	//=================================================
	// Export (display data, drag and drop)
	//-------------------------------------------------

	/**
	 * Column headings as shown, one a value.
	 */
	public DynArray getDisplayHeaders()
	{
		DynArray headers = new DynArray();
		for (int c = 0; c < getColumnCount(); c++)
			headers.set(1, c + 1, String.valueOf(getColumnModel().getColumn(c).getHeaderValue()));
		return headers;
	}

	public DynArray getDisplayData()
	{
		return getDisplayData(false);
	}

	/**
	 * The text shown in each cell of the selected rows (or all rows): one attribute a row.
	 */
	protected DynArray getDisplayData(boolean use_selection)
	{
		DynArray data = new DynArray();
		int[] rows = getSelectedRowIndexes(use_selection);
		int line = 0;
		for (int r : rows)
		{
			if (new_ok && modelRow(r) == getModel().getRowCount() - 1
					&& isBlankRow(getEclipseModel().getRow(modelRow(r))))
				continue;
			line++;
			for (int c = 0; c < getColumnCount(); c++)
				data.set(line, c + 1, getDisplayValueAtAbsolute(modelRow(r), convertColumnIndexToModel(c)));
		}
		return data;
	}

	/**
	 * What a cut, copy or paste takes: the display data, or with use_ids or the copy-ID action the
	 * IDs.
	 */
	public DynArray getDisplayDataForCutCopyPaste(boolean use_selection, boolean headers, boolean use_ids, int action)
	{
		if (!use_ids && action != ETransferHandler.TABLE_COPY_ID_ACTION)
			return getDisplayData(use_selection);
		DynArray data = new DynArray();
		int line = 0;
		for (int r : getSelectedRowIndexes(use_selection))
		{
			line++;
			for (int c = 0; c < getColumnCount(); c++)
				data.set(line, c + 1, getIDValueAtAbsolute(modelRow(r), convertColumnIndexToModel(c)));
		}
		return data;
	}

	public void clearCellsFromCut()
	{
		if (!editable)
			return;
		for (int r : getSelectedRows())
			for (int c : getSelectedColumns())
				if (isCellEditable(r, c))
					setValueAt("", r, c);
	}

	public boolean isCutEnabled()
	{
		return editable;
	}

	/**
	 * Pastes text, as a copy of rows gives it (a line a row, cells parted by tabs), into the cells
	 * from the selected one on.
	 */
	public void importData(Object source, Object data)
	{
		if (!editable || !(data instanceof String))
			return;
		List<String> rows = new ArrayList<String>();
		for (String line : ((String) data).split("\r?\n"))
			if (!line.isEmpty())
				rows.add(line);
		int start = Math.max(getSelectedRow(), 0);
		int col = Math.max(getSelectedColumn(), 0);
		for (int r = 0; r < rows.size(); r++)
		{
			int row = start + r;
			if (row >= getRowCount())
				addRow();
			String[] cells = rows.get(r).split("\t", -1);
			for (int c = 0; c < cells.length && col + c < getColumnCount(); c++)
				if (isCellEditable(row, col + c))
					setValueAt(cells[c], row, col + c);
		}
	}

	public ETransferable createTransferable()
	{
		return new TableSelection(this);
	}

	/**
	 * The flavors added, then the table's text, which a paste puts into the cells.
	 */
	public EDataFlavor[] getImportFlavors()
	{
		List<EDataFlavor> flavors = new ArrayList<EDataFlavor>(import_flavors);
		flavors.add(DEFAULT_EXPORT_FLAVORS[0]);
		return flavors.toArray(new EDataFlavor[0]);
	}

	/**
	 * The flavors added, then unless switched off the table's text and HTML.
	 */
	public EDataFlavor[] getExportFlavors()
	{
		List<EDataFlavor> flavors = new ArrayList<EDataFlavor>(export_flavors);
		if (default_export_enabled)
			flavors.addAll(java.util.Arrays.asList(DEFAULT_EXPORT_FLAVORS));
		return flavors.toArray(new EDataFlavor[0]);
	}

	/**
	 * Copy unless the default export is switched off; move (cut) when cut is enabled.
	 */
	public int getExportActions()
	{
		return (default_export_enabled ? java.awt.dnd.DnDConstants.ACTION_COPY : java.awt.dnd.DnDConstants.ACTION_NONE)
				| (isCutEnabled() ? java.awt.dnd.DnDConstants.ACTION_MOVE : java.awt.dnd.DnDConstants.ACTION_NONE);
	}

	public void addImportDataFlavor(EDataFlavor flavor)
	{
		import_flavors.add(flavor);
	}

	public void addExportDataFlavor(EDataFlavor flavor)
	{
		export_flavors.add(flavor);
	}

	/**
	 * Lets the rows be dragged to another place in the table. The transfer handler refuses drops
	 * on tables, so the table's own drop target imports what is dropped: the rows land before or
	 * after the row under the pointer.
	 */
	public void installMoveLineSupport()
	{
		MoveLineDataFlavor flavor = new MoveLineDataFlavor(this);
		addImportDataFlavor(flavor);
		addExportDataFlavor(flavor);
		// A single cell selection lets a press on any row start the drag.
		getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDragEnabled(true);
		setDropTarget(new DropTarget());
		drop_point_handler = new TableDropPointHandler(this) {
			public void drop(DropTargetDropEvent e)
			{
				int row = rowAtPoint(e.getLocation());
				if (drag_active && change_sel && row >= 0)
					setRowSelectionInterval(row, row);
				ETransferHandler.getInstance().importData(EclipseTable.this, e.getTransferable());
				super.drop(e);
			}
		};
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (drop_point_handler != null)
			drop_point_handler.paintDropPoint(g);
	}

	public TableDropPointHandler getDropPointHandler()
	{
		return drop_point_handler;
	}

	public Set<String> getPendingImagesToDownload()
	{
		return pending_images;
	}

	/**
	 * Notes an image a renderer is waiting for, to repaint when it has been loaded.
	 */
	public void requireImage(URL url)
	{
		if (url != null && pending_images.add(url.toString()))
		{
			SwingUtilities.invokeLater(this::repaint);
		}
	}

	public void clearPendingImages()
	{
		pending_images.clear();
	}

	//=================================================
	// EComponent
	//-------------------------------------------------

	public EComponentDelegate getComponentDelegate()
	{
		return delegate;
	}

	public ContentPane getContentPane()
	{
		ContentPane cp = delegate == null ? null : delegate.getParentContentPane();
		if (cp == null)
			cp = (ContentPane) SwingUtilities.getAncestorOfClass(ContentPane.class, this);
		if (cp != null && getUI() instanceof EclipseTableUI)
			((EclipseTableUI) getUI()).setContentPane(cp);
		return cp;
	}

	/**
	 * A table lets focus go once its cell editor's input has been validated, and then takes the
	 * value in; the editor stays until focus lands, since a focus transfer that waited for the
	 * validation is found through the editor's content pane. Focus going into its own cell editor
	 * keeps the edit.
	 */
	public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window)
	{
		if (new_target != this && new_target instanceof Component
				&& SwingUtilities.isDescendingFrom((Component) new_target, this))
			return RELEASE_TRUE;
		Component c = getEditorComponent();
		int result = RELEASE_TRUE;
		if (c instanceof AbstractEclipseCellEditor.CellContainer
				&& ((AbstractEclipseCellEditor.CellContainer) c).comp instanceof EComponent)
			result = ((EComponent) ((AbstractEclipseCellEditor.CellContainer) c).comp)
					.canReleaseFocus(new_target, help, close_window);
		if (result == RELEASE_TRUE && isEditing())
		{
			keep_editor = true;
			try
			{
				if (!getCellEditor().stopCellEditing())
					result = RELEASE_FALSE;
			}
			finally
			{
				keep_editor = false;
			}
		}
		return result;
	}

	@Override
	public void removeEditor()
	{
		editor_kept = keep_editor;
		if (!keep_editor)
			super.removeEditor();
	}

	public void componentActivated(Object source)
	{
	}

	public void componentDeactivated(Object source)
	{
	}

	public boolean isTableCellEditor()
	{
		return false;
	}

	public EComponent getFocusParent()
	{
		return null;
	}

	public boolean isCurrentFocusOwner()
	{
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return owner != null && (owner == this || SwingUtilities.isDescendingFrom(owner, this));
	}

	public void setHelpID(String help_id)
	{
		this.help_id = help_id;
	}

	public String getHelpID()
	{
		return help_id;
	}

	public TableFocusState getFocusState()
	{
		return new TableFocusState(this);
	}

	public void setFocusState(TableFocusState state)
	{
		if (state != null)
			state.loadState(this);
	}

	/**
	 * Keeps the cursor in the edited cell while an input change is being handled.
	 */
	public void vetoTableFocusMove()
	{
		if (getUI() instanceof EclipseTableUI)
			((EclipseTableUI) getUI()).vetoFocusXfer();
	}

	/**
	 * Tells the selection listeners again about the current selection, so views that follow the
	 * selected row refresh.
	 */
	public void refreshReportingDiscoveryListeners()
	{
		ListSelectionModel sm = getSelectionModel();
		if (!(sm instanceof javax.swing.DefaultListSelectionModel))
			return;
		int row = getSelectedRow();
		ListSelectionEvent evt = new ListSelectionEvent(sm, row, row, false);
		for (javax.swing.event.ListSelectionListener l : ((javax.swing.DefaultListSelectionModel) sm).getListSelectionListeners())
			l.valueChanged(evt);
	}

	/**
	 * Highlights the whole selected row, even while one cell is being edited.
	 */
	public void setForceRowSelection(boolean value)
	{
		force_row_selection = value;
		if (value)
			setRowSelectionAllowed(true);
		repaint();
	}

	/**
	 * Whether setData keeps the selected row selected.
	 */
	public void setSaveSelection(boolean value)
	{
		save_selection = value;
	}

	/**
	 * Whether the popup offers Copy ID, a copy of the IDs instead of the display text.
	 */
	public void setCopyIdOptionEnabled(boolean value)
	{
		copy_id_enabled = value;
	}

	//=================================================
	// Fields
	//-------------------------------------------------

	private static class PopupItem
	{
		PopupItem(JMenuItem item, boolean view_only_ok, boolean needs_row)
		{
			this.item = item;
			this.view_only_ok = view_only_ok;
			this.needs_row = needs_row;
		}

		JMenuItem item;
		boolean view_only_ok;
		boolean needs_row;
	}

	private static final Color ALTERNATE_ROW_COLOR = new Color(240, 240, 250);
	private static final EDataFlavor[] DEFAULT_EXPORT_FLAVORS = { new TableDataFlavor.TextDataFlavor(),
			new TableDataFlavor.HTMLDataFlavor() };
	private static final Logger LOGGER = Logger.getLogger(EclipseTable.class);

	protected Action insert_row_action;
	protected Action delete_row_action;
	protected boolean new_ok;
	protected boolean del_ok;
	protected boolean sortable;
	protected boolean show_total_row;
	protected boolean editable = true;
	protected boolean initial_view_loaded = false;
	protected JLabel line_information;
	protected ColumnSearchDialog search_dialog;
	protected int search_only_col = -1;
	protected int filter_column = -1;
	private javax.swing.table.TableRowSorter<TableModel> filter_sorter;
	protected String filter_string = "";
	protected Timer filter_timer;
	protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	protected ViewManager view_manager;
	protected JComponent view_button;

	private EComponentDelegate delegate;
	private EditabilityVerifier editability_verifier;
	private DeleteabilityVerifier deleteability_verifier;
	private CellChangeNotifier cell_change_notifier;
	private List<PopupItem> popup_items = new ArrayList<PopupItem>();
	private List<EDataFlavor> import_flavors = new ArrayList<EDataFlavor>();
	private List<EDataFlavor> export_flavors = new ArrayList<EDataFlavor>();
	private Set<String> pending_images = new HashSet<String>();
	private TableDropPointHandler drop_point_handler;
	private TableResizeManager resize_manager;
	private EclipseTable row_heading_table;
	private Container scroll_container;
	private String help_id;
	private boolean[] arrow_traversable = { false, false, false, false };
	private boolean move_first_col_on_ins_del = false;
	private boolean sort_on_change = false;
	private boolean save_settings_enabled = true;
	private boolean save_enabled = true;
	private boolean search_enabled = true;
	private boolean print_enabled = false;
	private boolean graph_enabled = false;
	private boolean default_export_enabled = true;
	private boolean tooltip_enabled = false;
	private boolean alternate_row_coloring = false;
	private boolean disable_row_selection = false;
	private int visible_row_count = 8;
	private int status_index = 0;
	private boolean force_row_selection = false;
	private boolean save_selection = true;
	private boolean copy_id_enabled = false;
	private boolean keep_editor = false;
	private boolean editor_kept = false;
}
