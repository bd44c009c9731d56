package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.viewer.ColumnsShownTab;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Dialog for editing a report's sort order, totals, shown columns, additional selection and bucket
 * (top/bottom) selection. It listens to its own tables and inputs to keep related choices
 * consistent.
 */
public class ReportDisplayOptions extends ContentPane implements TableInputChangeListener, MouseListener, InputChangeListener, TableRowListener, VetoableChangeListener {
	private EclipseTable sort_table;
	private EclipseTable total_table;
	private EclipseTable sel_table;
	
	// Data...
	private EDynArray	sort_info;
	private EDynArray	addl_sel;
	private EDynArray	vis_col_data;		// Columns Shown tab...
	private EDynArray	full_col_data;		// Columns Shown tab...
	private EDynArray	col_order;			// Columns Shown tab...
	private EDynArray	col_prompt_data;	// Columns Shown tab...
	private EDynArray	bucket_info;
	
	// Validation...
	private DataValidation	vis_col_validation;
	private DataValidation	bucketed_col_validation;
	private DataValidation	bucketed_by_validation;
	
	// Inputs...
	private InputField		bucket_op_inp;
	private InputField		bucket_qty_inp;
	private InputField		bucket_dict_inp;
	private InputField		bucket_by_inp;
	
	private String			return_value;
	private String			report_title;

	private int				next_col_id;		// Columns Shown tab...

	private ColumnsShownTab cols_shown_tab;
	
	public static final String	OK_OPTION = "OK";
	public static final String	CANCEL_OPTION = "Cancel";
	
/**
 * ReportDisplayOptions constructor comment.
 */
public ReportDisplayOptions(final String report_title, final EDynArray full_col_data, final EDynArray col_prompt_data) {
	super("Report Display Options - " + report_title);
	this.report_title = report_title;
	this.full_col_data = full_col_data;
	this.col_prompt_data = col_prompt_data;
}
/**
 * Show the dialog...
 * @param parent The parent content pane; <code>null</code> if unknown.
 * @param vis_col_data Dynamic array with visible column information...
 * @param col_order
 * @param sort_info Dynamic array with sort information...
 * @param addl_select
 * @param bucket_info
 * @param next_col_id
 * @return the dialog result.
 */
public String showDialog(final ContentPane parent, final EDynArray vis_col_data, final EDynArray col_order, final EDynArray sort_info, final EDynArray addl_select, final EDynArray bucket_info, final int next_col_id) {
	// Copies are edited, so the caller's arrays stay unchanged when the dialog is cancelled. The
	// getters return these copies.
	this.vis_col_data = new EDynArray(vis_col_data);
	this.col_order = new EDynArray(col_order);
	this.sort_info = new EDynArray(sort_info);
	this.addl_sel = new EDynArray(addl_select);
	this.bucket_info = new EDynArray(bucket_info);
	this.next_col_id = next_col_id;
	// Defaults to Cancel so that closing the window any way other than OK reports a cancel.
	return_value = CANCEL_OPTION;
	return EclipseWindowController.showDialog(parent, this, true);
}
/**
 * Get the current sort info.
 * Each value of field 1 holds the column ID and the direction ("A" for ascending, "D" for descending).
 * @return the sort info.
 */
public EDynArray getSortInfo() {return sort_info;}
/**
 * Get the columns shown...
 * @return Dynamic Array containing the columns shown...
 */
public EDynArray getVisibleColumnInfo() {
	return cols_shown_tab.getVisibleColumnData();
}
/**
 * Get the break ons per column field...
 * @return
 */
public EDynArray getBreakOns() {
	// Field 5 of the visible column data holds the break-on flag for each column. It is rewritten
	// on OK from the sort table.
	return vis_col_data.get(5);
}
/**
 * Get the totals per column field...
 * @return
 */
public EDynArray getTotals() {
	// Field 4 holds the totaled flag for each column. It is rewritten on OK from the total table.
	return vis_col_data.get(4);
}
/**
 * Get the column order...
 * @return Dynamic Array containing the column order...
 */
public EDynArray getColumnOrder() {
	return cols_shown_tab.getColumnOrder();
}
/**
 * Get the additional selection.
 * Each row contains four fields.
 * Field 1: The conjunction
 * Field 2: The column ID
 * Field 3: The operation (e.g. "=", ">="; etc.)
 * Field 4: The value to compare to
 * @return the additional selection.
 */
public EDynArray getAdditionalSelection() {
	return addl_sel;
}
/**
 * Get the bucket selection info.
 */
public EDynArray getBucketSelectionInfo() {
	return bucket_info;
}
/**
 * Get the Next Column ID...
 * @return the Next Column ID.
 */
public int getNextColumnID() {
	return cols_shown_tab.getNextColumnID();
}
@Override
public void frameOpened(EclipseFrameEvent e) {
	int			col_ct;
	int			i;
	String		col_id;
	String		tmp;
	EDynArray	data = new EDynArray();
	
	// Load the sort table...
	col_ct = sort_info.dcount(1);
	for (i = 1; i <= col_ct; i++) {
		col_id = sort_info.get(1, i, 1).toString();
		final int p = getColumnNumber(col_id);
		if (p > 0) {
			tmp = sort_info.get(1, i, 2).toString();
			data.set(i, 2, 1, col_id);
			data.set(i, 2, 2, vis_col_data.get(2, p));
			// The direction cell holds the ID and its display text joined by the separator. Any
			// value other than "A" is shown as Descending.
			data.set(i, 3, tmp + "\u00fc" + (tmp.equals("A") ? "Ascending" : "Descending"));
			data.set(i, 4, vis_col_data.get(5, p));
		}
	}
	sort_table.setData(data);
	
	// Columns Shown tab data...
	cols_shown_tab.setData(vis_col_data, col_order, next_col_id);
	
	// Load the total table...
	int idx = 1;
	int v_idx = 1;
	data = new EDynArray();
	// One pass builds two lists. Numeric ("MR") columns feed the total table, and every column
	// except the note column feeds the column choices.
	col_ct = vis_col_data.dcount(1);
	final EDynArray vis_col_names = new EDynArray();
	for (i = 1; i <= col_ct; i++) {
		col_id = vis_col_data.get(12, i).toString();
		tmp = vis_col_data.get(2, i).toString();
		if (vis_col_data.get(6, i).toString().startsWith("MR")) {
			data.set(idx, 1, 1, col_id);
			data.set(idx, 1, 2, tmp);
			// Totaled rows are numbered separately with idx, so non-numeric columns leave no gaps.
			data.set(idx++, 2, Tools.uniBoolean(vis_col_data.get(4, i))? "1" : "");
		}
		if (!vis_col_data.get(3, i).equals("@NOTE@")) {
			// v_idx is kept apart from idx because the two lists skip different columns.
			vis_col_names.set(1, v_idx, col_id);
			vis_col_names.set(2, v_idx++, tmp);
		}
	}

	total_table.setData(data);
	// The validation is shared by the sort table and the selection table. Both offer the same
	// column choices.
	vis_col_validation.setDataList(vis_col_names.get(1), vis_col_names.get(2));

	// Load the selection table...
	idx = 1;
	data = new EDynArray();
	// Rows whose column no longer exists are dropped, and idx compacts the remaining rows.
	col_ct = addl_sel.dcount();
	for (i = 1; i <= col_ct; i++) {
		col_id = addl_sel.get(i, 2).toString();
		final int p = getColumnNumber(col_id);
		if (p > 0) {
			// The first table row always uses the special *** conjunction...
			if (idx == 1)
				data.set(idx, 1, "***");
			else
				data.set(idx, 1, addl_sel.get(i, 1));
			data.set(idx, 2, 1, col_id);
			data.set(idx, 2, 2, vis_col_data.get(2, p));
			data.set(idx, 3, addl_sel.get(i, 3));
			data.set(idx++, 4, addl_sel.get(i, 4));
		}
	}
	// An empty selection still gets the *** marker, so the first row is fixed from the start.
	if (data.equals("")) data.setValue("***");
	sel_table.setData(data);
	
	// Load the bucket selection...
	bucket_op_inp.setValue(bucket_info.get(1).toString());
	bucket_qty_inp.setValue(bucket_info.get(2).toString());
	
	// Bucket fields are 1 operation, 2 quantity, 3 category column ID and 4 rank-by column ID. A
	// column ID is restored only while it is still visible.
	String id = bucket_info.get(3).toString();
	if (!id.equals("")) {
		int p = getColumnNumber(id);
		if (p > 0) {
			bucket_dict_inp.setID(id);
			bucket_dict_inp.setDisplayString(vis_col_data.get(2, p).toString());
		}
	}
	id = bucket_info.get(4).toString();
	if (!id.equals("")) {
		// This lookup passes 1 as its last argument, where getColumnNumber passes 0.
		int p = Tools.locate(id, vis_col_data, 12, 1);
		if (p > 0) {
			bucket_by_inp.setID(id);
			bucket_by_inp.setDisplayString(vis_col_data.get(2, p).toString());
		}
	}
	
	// Must run after the inputs are loaded. It may clear loaded values whose columns are no longer
	// eligible, or disable all four bucket inputs.
	updateBucketedValidations();
}
/**
 * The main layout method of the class. This method constructs all the
 * GUI for this dialog.
 */
@Override
public void initContent() {
	EclipseTabbedPane		tabbed_pane = new EclipseTabbedPane();
	EclipseTableColumn[]	cols;
	JPanel					tab;
	
	// Sort By Columns...
	vis_col_validation = new DataValidation();		// This becomes visible cols...
	tab = new JPanel(new BorderLayout());
	// The direction choices are IDs A and D with matching display texts.
	final DataValidation a_d_validation = new DataValidation(new EDynArray("A\u00fdD"), new EDynArray("Ascending\u00fdDescending"));
	cols = new EclipseTableColumn[4];
	cols[0] = TableColumnFactory.createReadOnlyColumn(" ", new ByRenderer(), false, 2);
	cols[1] = TableColumnFactory.createInputTableColumn("Column", vis_col_validation, -1, false, false, true, 20);
	cols[2] = TableColumnFactory.createInputTableColumn("Direction", a_d_validation, -1, false, false, true, 10);
	cols[3] = TableColumnFactory.createCheckBoxColumn("Break On", true, 7);
	sort_table = new EclipseTable(cols, true, false);
	sort_table.setHelpID("sortTable");
	sort_table.addTableInputChangeListener(this);
	// Direction and Break On stay locked until a column is chosen in that row.
	sort_table.setEditabilityVerifier(new EditabilityVerifier() {
		@Override
		public boolean verifyEditability(final int row, final int col) {
			if (col > 1 && sort_table.getIDValueAt(row, 1).equals(""))
				return false;
			return true;
		}
	});
	tab.add(sort_table.getScrollContainer(), BorderLayout.CENTER);
	tabbed_pane.addTab("Sort By Columns", tab, 'S');
	
	// Total Columns...
	tab = new JPanel(new BorderLayout());
	cols = new EclipseTableColumn[2];
	cols[0] = TableColumnFactory.createReadOnlyColumn("Column", false, 20);
	cols[1] = TableColumnFactory.createCheckBoxColumn("Totaled", true, 6);
	total_table = new EclipseTable(cols, false, false);
	total_table.setHelpID("totalTable");
	tab.add(total_table.getScrollContainer(), BorderLayout.CENTER);
	tabbed_pane.addTab("Totaled Columns", tab, 'T');

	// Columns Shown...
	tabbed_pane.addTab("Columns Shown", createColumnsShownTab(), 'W');
	
	// Selection...
	final DataValidation op_validation = new OperationValidation();
	cols = new EclipseTableColumn[4];
	// The leading empty entry lets a row have no conjunction.
	cols[0] = TableColumnFactory.createInputTableColumn("Conj", new DataValidation(",And,Or"), -1, true, false, true, 4);
	cols[1] = TableColumnFactory.createInputTableColumn("Column", vis_col_validation, -1, true, false, true, 15);
	cols[2] = TableColumnFactory.createInputTableColumn("Op", op_validation, -1, true, false, true, 5);
	((EclipseDisplayRenderer) cols[2].getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
	cols[3] = TableColumnFactory.createInputTableColumn("Compare To", null, -1, true, false, true, 14);
	sel_table = new EclipseTable(cols, true, false);
	sel_table.setHelpID("selTable");
	sel_table.setEditabilityVerifier(new EditabilityVerifier() {
		@Override
		public boolean verifyEditability(final int row, final int col) {
			// The first row's conjunction holds the fixed *** marker and cannot be edited.
			if (row == 0 && col == 0) return false;
			return true;
		}});
	sel_table.setEnterToTabMap();
	sel_table.addTableInputChangeListener(this);
	sel_table.addTableRowListener(this);
	final EMenuItem[] pop_up_items = new EMenuItem[1];
	pop_up_items[0] = new EMenuItem("Clear Table");
	pop_up_items[0].addActionListener(this);
	pop_up_items[0].setParentPane(this);
	sel_table.setPopupMenuItems(pop_up_items);
	tab = new JPanel(new BorderLayout());
	JPanel p = new JPanel(new BorderLayout());
	JLabel l = new JLabel("Additional Selection");
	l.setDisplayedMnemonic('A');
	l.setLabelFor(sel_table);
	p.setBorder(new LabelBorder(p, l, SwingConstants.LEFT));
	p.add(sel_table.getScrollContainer(), BorderLayout.CENTER);
	tab.add(p, BorderLayout.CENTER);
	
	// Both lists are filled by updateBucketedValidations.
	bucketed_col_validation = new DataValidation("");	// This becomes bucketed columns...
	bucketed_by_validation = new DataValidation("");	// This becomes bucketable by columns...
	final DataValidation bckt_op_val = new DataValidation(new EDynArray("Top\u00fdBottom"));
	bucket_op_inp = new InputField("bucketOpInput", bckt_op_val, -1, true);
	bucket_qty_inp = new NumberInput("bucketQtyInput", 0);
	bucket_dict_inp = new InputField("bucketDictInput", bucketed_col_validation, -1, true);
	bucket_by_inp = new InputField("bucketByInput", bucketed_by_validation, -1, true);
	bucket_op_inp.setPreferredWidth(5);
	bucket_qty_inp.setPreferredWidth(3);
	bucket_dict_inp.setPreferredWidth(11);
	bucket_by_inp.setPreferredWidth(11);
	// Only the category input is listened to. Clearing it clears the other three bucket values.
	bucket_dict_inp.addInputChangeListener(this);
	p = new JPanel(new GridBagLayout());
	l = new JLabel("Bucket Selection");
	l.setDisplayedMnemonic('B');
	l.setLabelFor(bucket_op_inp);
	p.setBorder(new LabelBorder(p, l, SwingConstants.LEFT));
	GridBagConstraints gc = new GridBagConstraints();
	gc.anchor = GridBagConstraints.WEST;
	gc.fill = GridBagConstraints.NONE;
	gc.gridy = 0;
	gc.gridx = GridBagConstraints.RELATIVE;
	gc.weightx = 0.0;
	gc.weighty = 0.0;
	gc.insets = new Insets(0, 5, 0, 5);
	p.add(new JLabel("Top/Bottom"), gc);
	p.add(new JLabel("#"), gc);
	// The Category header spans two columns so that it sits over the category input and the "by"
	// label.
	gc.gridwidth = 2;
	p.add(new JLabel("Category"), gc);
	gc.gridwidth = 1;
	p.add(new JLabel("Rank By"), gc);
	gc.gridy = 1;
	p.add(bucket_op_inp, gc);
	p.add(bucket_qty_inp, gc);
	p.add(bucket_dict_inp, gc);
	p.add(new JLabel("by"), gc);
	// The last input takes the spare width, which keeps the row packed to the left.
	gc.weightx = 1.0;
	p.add(bucket_by_inp, gc);
	tabbed_pane.addTab("Selection", tab, 'N');
	
	final JPanel buttons = new JPanel();
	EButton b = new EButton("", OK_OPTION);
	b.setMnemonic('O');
	b.addActionListener(this);
	buttons.add(b);
	b = new EButton("", CANCEL_OPTION);
	b.setMnemonic('C');
	b.addActionListener(this);
	buttons.add(b);
	
	setLayout(new BorderLayout());
	add(tabbed_pane, BorderLayout.CENTER);
	add(buttons, BorderLayout.SOUTH);
}
/**
 * Handle vetoing a property change.  In this case, its when you delete an original column.
 * @param e a <code>PropertyChangeEvent</code>
 * @throws PropertyVetoException if an original column would be removed
 */
@Override
public void vetoableChange(final PropertyChangeEvent e) throws PropertyVetoException {
	if (e.getPropertyName().equals("vis_col_data")) {
		final EDynArray old_cols = (EDynArray) e.getOldValue();
		final EDynArray new_cols = (EDynArray) e.getNewValue();
		// This finds the first column whose ID differs between the old and new lists. The change
		// counts as a single removal when the new list is shorter and the next old ID matches the
		// new ID at that position.
		final int ct = old_cols.dcount(1);
		for (int i = 1; i <= ct; i++) {
			final Object old_val = old_cols.get(1, i);
			final Object new_val = new_cols.get(1, i);
			if (!new_val.equals(old_val)) {
				// The first differing column was removed.  Prevent it if it is a base column...
				if (new_cols.dcount(1) < ct && old_cols.get(1, i + 1).equals(new_val) && old_cols.get(3, i).equals("Base")) {
					EclipseOptionPane.showErrorMessage("vetoableChange", this, "You cannot remove the original columns");
					throw new PropertyVetoException("", e);
				}
				// Only the first difference is examined. Any other kind of change is allowed.
				return;
			}
		}
	}
}
/**
 * 
 * @return
 */
private Container createColumnsShownTab() {
	// A note column may be added only when none is already visible.
	final boolean	note_ok = Tools.locate("@NOTE@", vis_col_data, 3, 1) <= 0;
	
	cols_shown_tab = new ColumnsShownTab(report_title, full_col_data, col_prompt_data, note_ok, this);
	// Lets this dialog veto the removal of base columns through vetoableChange.
	cols_shown_tab.addVetoableChangeListener(this);
	
	return cols_shown_tab;
}
/**
 * An action event occurred.
 */
@Override
public void actionPerformed(final ActionEvent e) {
	final String cmd = e.getActionCommand();
	if (cmd.equals(OK_OPTION) || cmd.equals(CANCEL_OPTION)) {
		if (cmd.equals(OK_OPTION)) {
			boolean		are_breaks = false;
			boolean		are_totals = false;
			int			i;
			int			ct;
			String		col_id;

			sort_info.setValue("");
			// The editable table keeps a trailing blank row, which is left out of the count.
			ct = sort_table.getRowCount() - 1; // The last row is blank...
			int idx = 1;
			// Break-on flags are cleared first, so columns no longer sorted lose their flag.
			vis_col_data.set(5, "");			// Initialize Breakon values...
			for (i = 0; i < ct; i++) {
				col_id = sort_table.getIDValueAt(i, 1);
				final int pos = getColumnNumber(col_id);
				if (pos > 0) {
					sort_info.set(1, idx, 1, col_id);
					sort_info.set(1, idx++, 2, sort_table.getIDValueAt(i, 2));
					vis_col_data.set(5, pos, sort_table.getIDValueAt(i, 3));
					are_breaks |= Tools.uniBoolean(sort_table.getIDValueAt(i, 3));
				}
			}
			
			// Set any totaled columns...
			vis_col_data.set(4, "");			// Initialize Totals values...
			ct = total_table.getRowCount();
			for (i = 0; i < ct; i++) {
				final int pos = getColumnNumber(total_table.getIDValueAt(i, 0));
				if (pos > 0) {
					vis_col_data.set(4, pos, total_table.getIDValueAt(i, 1));
					are_totals |= Tools.uniBoolean(total_table.getIDValueAt(i, 1));
				}
			}
			// This is a warning only. The dialog still closes with OK.
			if (are_breaks && !are_totals) {
				final String msg = "You have break on columns defined and no totaled columns.\nNo subtotal lines will be shown.";
				EclipseOptionPane.showMessageDialog("actionPerformed", this, msg, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
			}
			
			// Set the additional selection...
			addl_sel.setValue("");
			ct = sel_table.getRowCount() - 1; // The last row is blank...
			for (i = 0; i < ct; i++) {
				col_id = sel_table.getIDValueAt(i, 1).toString();
				final int pos = getColumnNumber(col_id);
				if (pos > 0) {
					// Rows use the table index plus one, so a skipped invalid row leaves a gap in
					// the stored selection.
					addl_sel.set(i + 1, 1, sel_table.getIDValueAt(i, 0));
					addl_sel.set(i + 1, 2, col_id);
					addl_sel.set(i + 1, 3, sel_table.getIDValueAt(i, 2));
					addl_sel.set(i + 1, 4, sel_table.getIDValueAt(i, 3));
				}
			}
			
			// Bucket selection...
			bucket_info.setValue("");
			if (!bucket_op_inp.getID().equals("") && !bucket_qty_inp.getID().equals("") && !bucket_dict_inp.getID().equals("") && !bucket_by_inp.getID().equals("")) {
				bucket_info.set(1, bucket_op_inp.getID());
				bucket_info.set(2, bucket_qty_inp.getID());
				bucket_info.set(3, bucket_dict_inp.getID());
				bucket_info.set(4, bucket_by_inp.getID());
			}
		}
		return_value = cmd;
		closeWindow();
	}
	else if (cmd.equals("Clear Table")) {
		// Clear the whole table...
		final int choice = EclipseOptionPane.showConfirmDialog("actionPerformed2", this, "Delete all items from the table?", getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		// 3 is compared as the confirm result that means deletion. Rows are deleted from last to
		// first so indexes stay valid.
		if (choice == EclipseOptionPane.OK_OPTION) {
			// The first row is selected before deletion begins.
			sel_table.getSelectionModel().setSelectionInterval(0, 0);
			final int row_count = sel_table.getRowCount();
			for (int i = row_count - 1; i >= 0; i--)
				sel_table.deleteRow(i);
		}
	}
}
/**
 * 
 * @return
 */
@Override
public String getReturnValue() {return return_value;}
/**
 * Return true if this is a numeric column (e.g. MR).
 * @param col_id The column ID.
 * @return <code>true</code> if the column is numeric
 */
private boolean isNumeric(final String col_id) {
	final int pos = getColumnNumber(col_id);
	// Returns false for unknown IDs (position 0). Only types starting with "MR" count as numeric.
	return pos > 0 && vis_col_data.get(6, pos).toString().startsWith("MR");
}
/**
 * Find the column number of the given column ID.
 * @param col_id The column ID.
 */
private int getColumnNumber(final String col_id) {
	// Returns the 1-based position of the ID in field 12 (column IDs), or 0 or less when it is
	// absent.
	return Tools.locate(col_id, vis_col_data, 12, 0);
}
/**
 * Return whether or not the columns conflict.
 * Columns are considered in conflict if both have column specific data in
 * the same field and they contain different values.
 * @param col1 The first column's number.
 * @param col2 The second column's number.
 * @return <code>true</code> if the data conflicts
 **/
private boolean areColDataConflicts(final int col1, final int col2) {
	boolean				conflicts = false;
	final EDynArray		data1;
	final EDynArray		data2;
	
	// Get the data...
	data1 = new EDynArray(Tools.raise(vis_col_data.get(10, col1), 2));
	data2 = new EDynArray(Tools.raise(vis_col_data.get(10, col2), 2));

	// Now compare...
	final int ct = Math.max(data1.dcount(), data2.dcount());
	for (int i = 1; i <= ct; i++) {
		// A slot that is blank on either side never conflicts. Only two differing non-blank values
		// conflict, and only the first conflict is reported.
		if (!data1.get(i).equals("") && !data2.get(i).equals("") && !data1.get(i).equals(data2.get(i))) {
			EclipseOptionPane.showErrorMessage("areColDataConflicts", this, vis_col_data.get(2, col1).toString() + " cannot be added because it has\ncolumn specific data that conflicts with " + vis_col_data.get(2, col2).toString());
			conflicts = true;
			break;
		}
	}
	
	return conflicts;
}
/**
 * Update the bucketed column and bucketed by column validations/enabling.
 */
private void updateBucketedValidations() {
	final EDynArray new_by_ids = new EDynArray();
	final EDynArray new_by_disps = new EDynArray();
	final EDynArray new_col_ids = new EDynArray();
	final EDynArray new_col_disps = new EDynArray();
	int idx = 1;
	int idx2 = 1;
	// Reload the column validations...
	final int ct = vis_col_data.get(1).dcount(1);
	for (int i = 1; i <= ct; i++) {
		if (Tools.uniBoolean(vis_col_data.get(11, i))) {
			new_col_ids.set(1, idx,vis_col_data.get(12, i));
			new_col_disps.set(1, idx++, vis_col_data.get(2, i));
		}
		else if (vis_col_data.get(6, i).toString().startsWith("MR")) {
			new_by_ids.set(1, idx2, vis_col_data.get(12, i));
			new_by_disps.set(1, idx2++, vis_col_data.get(2, i));
		}
	}
	// Set the validations...
	bucketed_col_validation.setDataList(new_col_ids, new_col_disps);
	bucketed_by_validation.setDataList(new_by_ids, new_by_disps);
	// Enable or disable the inputs...
	final boolean enabled = !new_col_ids.equals("") && !new_by_ids.equals("");
	bucket_op_inp.setEnabled(enabled);
	bucket_qty_inp.setEnabled(enabled);
	bucket_dict_inp.setEnabled(enabled);
	bucket_by_inp.setEnabled(enabled);
	if (enabled) {
		// Check all the ids.  They need to be reset if they no longer exist...
		String id = bucket_dict_inp.getID();
		if (!id.equals("") && getColumnNumber(id) <= 0)
			bucket_dict_inp.setValue("");
		id = bucket_by_inp.getID();
		if (!id.equals("") && getColumnNumber(id) <= 0)
			bucket_by_inp.setValue("");
		// If they are both blank, they clear the rest...
		if (bucket_dict_inp.getID().equals("") && bucket_by_inp.getID().equals("")) {
			bucket_op_inp.setValue("");
			bucket_qty_inp.setValue("");
		}
	}
	else {
		// Clear the values...
		bucket_op_inp.setValue("");
		bucket_qty_inp.setValue("");
		bucket_dict_inp.setValue("");
		bucket_by_inp.setValue("");
	}
}
/**
 * Handle value changes in the sel table or sort table...
 */
@Override
public void inputValueChanged(final TableInputChangeEvent e) {
	final String new_value = e.getNewID();
	
	if (e.getSource().equals(sort_table.getModel())) {
		// 1. Always make sure a direction gets set...
		if (e.getColumn() == 1) {
			// A newly chosen sort column defaults to Ascending when no direction is set.
			if (sort_table.getIDValueAt(e.getRow(), 2).equals(""))
				sort_table.setValueAtAbsolute("A\u00fcAscending", e.getRow(), 2, false);
			final int col_no = getColumnNumber(new_value);
			// Conflict checks apply only when the new column has column-specific data.
			if (!vis_col_data.get(10, col_no).toString().trim().equals("")) {
				// 2. Prevent duplication of columns with conflicting data...
				// Make sure the column is not already duplicated with a conflicting definition...
				final int ct = sort_table.getRowCount();
				for (int i = 0; i < ct; i++) {
					if (i != e.getRow()) {
						final int test_col = getColumnNumber(sort_table.getIDValueAt(i, 1));
						if (!vis_col_data.get(10, test_col).toString().trim().equals("") && areColDataConflicts(col_no, test_col)) {
							// On a conflict the cell is restored to the old ID and display,
							// without firing another change event.
							sort_table.setValueAtAbsolute(e.getOldID() + "\u00fc" + e.getOldDisplayString(), e.getRow(), 1, false);
						}
					}
				}
			}
		}
	}
	else if (e.getColumn() == 1) {
		// 2. Prevent duplication of columns with conflicting data...
		// Make sure the column is not already duplicated with a conflicting definition...
		final int col_no = getColumnNumber(new_value);
		if (!vis_col_data.get(10, col_no).toString().trim().equals("")) {
			final int ct = sel_table.getRowCount();
			for (int i = 0; i < ct; i++) {
				if (i != e.getRow()) {
					final int test_col = getColumnNumber(sel_table.getIDValueAt(i, 1));
					if (!vis_col_data.get(10, test_col).toString().trim().equals("") && areColDataConflicts(col_no, test_col)) {
						// The settings conflict. Restore the old value...
						sel_table.setValueAtAbsolute(e.getOldID() + "\u00fc" + e.getOldDisplayString(), e.getRow(), 1, false);
					}
				}
			}
		}
	}
}
/**
 * The bucket category input changed value.
 * @param e
 */
@Override
public void inputValueChanged(final InputChangeEvent e) {
	// If the category was cleared, clear the other bucket values...
	if (bucket_dict_inp.getID().equals("")) {
		bucket_op_inp.setValue("");
		bucket_qty_inp.setValue("");
		bucket_by_inp.setValue("");
	}
}
/**
 * A table row event occurred in the selection table.
 * @param e
 */
@Override
public void tableRowChanged(final TableRowEvent e) {
	// Keep the special *** in field 1 of the first row...
	if (e.getRow() == 0) {
		sel_table.setValueAtAbsolute("***", 0, 0, false);
		// Type 0 is treated here as the event that can move a row into first place. The
		// conjunction of the new second row is blanked, since *** now occupies the first row.
		if (e.getType() == 0)
			sel_table.setValueAtAbsolute("", 1, 0, false);
	}
}
/**
 * EStub... unimplemented.
 * @param e
 */
@Override
public void mouseClicked(final MouseEvent e) {}
/**
 * EStub... unimplemented.
 * @param e
 */
@Override
public void mouseEntered(final MouseEvent e) {}
/**
 * EStub... unimplemented.
 * @param e
 */
@Override
public void mouseExited(final MouseEvent e) {}
/**
 * EStub... unimplemented.
 * @param e
 */
@Override
public void mousePressed(final MouseEvent e) {}
/**
 * EStub... unimplemented.
 * @param e
 */
@Override
public void mouseReleased(final MouseEvent e) {}

/**
 * A private class to render the "by" labels in the sort table.
 * The first row is blank and every other row shows "by".
 */
private static class ByRenderer extends AbstractEclipseCellRenderer {
	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// Apply the value...
		final Component result = super.getTableCellRendererComponent(table, row > 0 ? "by" : "", isSelected, hasFocus, row, column);
		// Apply the color...
		if (isSelected && !hasFocus)
			result.setForeground(UIManager.getColor("blueHighlight"));
		else
			result.setForeground(UIManager.getColor("blueText"));
			
		return result;
	}
	/**
	 * Sets the value of this renderer.
	 * @param value a <code>EDynArray</code> value
	 * @see AbstractEclipseCellRenderer#setEditorValue(com.obnedor.EDynArray)
	 */
	@Override
	protected void setEditorValue(final EDynArray value) {
		setValue(value.toString());
	}
	/**
	 * Uses the value's string as the display.
	 * @param value
	 * @return a <code>String</code> value
	 * @see AbstractEclipseCellRenderer#getDisplayValue(java.lang.Object)
	 */
	@Override
	public String getDisplayValue(final Object value) {return value.toString();}
}

/**
 * A Data Validation class for the operation column in the select table.
 */
private class OperationValidation extends DataValidation {
	/**
	 * Constructor for this data validation...
	 */
	public OperationValidation() {
		final EDynArray ids = new EDynArray();
		final EDynArray disps = new EDynArray();
		
		// An index of -1 appends to the end of the list.
		ids.set(1, -1, "=");
		disps.set(1, -1, "=\u00fcEqual To");
		ids.set(1, -1, "#");
		disps.set(1, -1, "#\u00fcNot Equal To");
		ids.set(1, -1, "<");
		disps.set(1, -1, "<\u00fcLess Than");
		ids.set(1, -1, ">");
		disps.set(1, -1, ">\u00fcGreater Than");
		ids.set(1, -1, "<=");
		disps.set(1, -1, "<=\u00fcLess Than or Equal To");
		ids.set(1, -1, ">=");
		disps.set(1, -1, ">=\u00fcGreater Than or Equal To");

		// The three lists give d_data its fields 1, 2 and 3, which validate edits in step.
		setDataList(ids, ids, disps);
	}
	/**
	 * Validate using the operations list, adding the Top and Bottom choices
	 * while the selected row's column is numeric.
	 * @param field
	 * @param word
	 * @param help
	 * @param validation_mode
	 * @return the validation response.
	 */
	@Override
	public int validate(final InputField field, Object word, final boolean help, final String validation_mode) {
		boolean is_numeric = false;

		// Top and Bottom depend on the column of the selected row. With no selection they are not
		// offered.
		final int sel_row = sel_table.getSelectedRow();
		if (sel_row >= 0) {
			String id = sel_table.getIDValueAt(sel_row, 1);
			if (!id.equals(""))
				is_numeric = isNumeric(id);
		}
		
		if (is_numeric) {
			d_data.insert(1, 1, "BOTTOM");
			d_data.insert(2, 1, "Bottom");
			d_data.insert(3, 1, "Bottom");
			
			// TOP is inserted after BOTTOM at position 1, so the list starts Top, Bottom.
			d_data.insert(1, 1, "TOP");
			d_data.insert(2, 1, "Top");
			d_data.insert(3, 1, "Top");
		}
		
		// The extra entries exist only for the duration of this call.
		int result = super.validate(field,word, help, validation_mode);
		
		if (is_numeric) {
			// Deleting position 1 twice in each field removes both added entries and restores the
			// shared list.
			d_data.delete(1, 1);
			d_data.delete(2, 1);
			d_data.delete(3, 1);
			
			d_data.delete(1, 1);
			d_data.delete(2, 1);
			d_data.delete(3, 1);
		}
		
		return result;
	}
}
}
