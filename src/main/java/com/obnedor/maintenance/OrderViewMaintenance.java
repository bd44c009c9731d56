/*
 * Provides a Swing content pane for maintaining an order-entry view record. It has an
 * ID/mode/description header, a tree of the column elements not yet in the view, a table
 * previewing the view's columns in order, and an options panel for the selected column. Every edit
 * is written into the OEView held in oe_view. Loading, saving, closing, undoing and aborting all
 * go through update, which sends a key plus the current record to the JAVA.OE.VIEW.MAINT
 * subroutine and copies the results back into the pane. Column selection drives displayOptionData,
 * and adding or removing columns moves elements between the tree and oe_view before displayData
 * rebuilds the table. Dragging with Alt+Ctrl held moves tree elements into the table.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETree;
import com.obnedor.EclipseArrowButton;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseFrameListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.OEView;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Content pane that listens to its input fields, to the table's column selection and to resizes of
 * the table's scroll container, so every user edit lands in oe_view as soon as it happens.
 */
public class OrderViewMaintenance
	extends com.obnedor.ContentPane
	implements
		InputChangeListener,
		ListSelectionListener,
		ComponentListener
{
	/**
	 * ID given at construction and loaded by initData; checkForErrors uses whether it is empty to
	 * choose between closing the window and falling back to an empty ID field.
	 */
	private String initial_id;
		
	// --------------------- CONSTRUCTORS ---------------------------
	// --------------------------------------------------------------

	public OrderViewMaintenance()
	{
		// With an empty ID and no forced view-only, the pane opens with nothing loaded and the
		// user starts at the ID field.
		this("",false);
	}

	public OrderViewMaintenance(String init_id, boolean view_only)
	{
		this.initial_id = init_id;
		// The forced flag is separate from the ordinary view-only state: copyItemImpl refuses to
		// run when it is set, and it is passed on to the template editor.
		setForcedViewOnly(view_only);
	}
	
	// ---------------------------------------------------------------
	// ----------------  EVENT LISTENER METHODS      -----------------
	// ---------------------------------------------------------------
	
	public void frameOpened(EclipseFrameEvent e)
	{
		// ID-only mode keeps everything but the ID field inactive until displayData calls
		// setIDOnly(false) after a record loads; initData then does the first load using
		// initial_id.
		setIDOnly(true);
		setViewOnly(false);
		setTitle("Order Entry View Maintenance");
		initData();
	}
	
	public void frameClosed(EclipseFrameEvent e)
	{
		// The session held by sid supplies the session ID for every subroutine call in update and
		// deleteItem, so no such calls can follow this release.
		sid.release();
	}
	
	public boolean contentEquals(Object value)
	{
		// Uses the loaded view's ID, or an empty ID when no record is loaded, as the key for the
		// comparison below.
		return contentEquals(value,(oe_view==null ? "" : oe_view.getID()));
	}

	/**
	 * Two panes match only when the other is also this class, has a record loaded, is in the same
	 * view-only state and holds the given ID. For example, an editable pane on view X does not
	 * match a view-only pane on X, so checkForOpenID only catches a second editor of the same ID.
	 */
	public boolean contentEquals(Object value, String id)
	{
		if (value == null) return false;
		if (value == this) return true;
		if (!(value instanceof OrderViewMaintenance)) return false;
		OrderViewMaintenance pane = (OrderViewMaintenance)value;
		if (pane.oe_view == null) return false;
		if (pane.isViewOnly() != this.isViewOnly()) return false;
		if (!pane.oe_view.getID().equals(id)) return false;
		return true;
	}

	public void valueChanged(ListSelectionEvent e) 
	{
		// Every change of the selected table column refreshes the options panel from oe_view.
		displayOptionData();
	}
	
	public void inputValueChanged(InputChangeEvent evt)
	{
		// The event's new ID is the value typed into whichever field fired, not only the view ID.
		Object source = evt.getSource();
		String new_id = evt.getNewID();
		
		if (source.equals(id_field)) 
		{
			// A view ID starting with "*" opens the template editor instead of loading a view,
			// e.g. typing "*STD" goes to showTemplateMaint("*STD").
			if (new_id.startsWith("*"))
			{
				showTemplateMaint(new_id);
				return;
			}	
			// nextItem first offers to save the current record, then loads the typed ID.
			nextItem(new_id);
			return;
		}
		
		// Option fields edit the selected column. With no selection (-1) the view index falls back
		// to 0, and data_index is the 1-based model position: a view column 2 that was dragged
		// from model index 4 gives data_index 5.
		int view_index = Math.max(0,this.table.getSelectedColumn());
		int data_index = this.table.convertColumnIndexToModel(view_index)+1;
		int col_ct = this.table.getColumnCount();
		// col is null when the table has no columns; only the heading branch uses it.
		TableColumn col = (col_ct < 1) ? null : this.table.getColumnModel().getColumn(view_index);
		
		if (source.equals(this.opt_heading_field))
		{
			// The heading is stored in oe_view and also set on the live column, so the header
			// changes without rebuilding the table; revalidate and repaint make the header redraw
			// the new text.
			this.oe_view.setField(OEView.COLUMN_HEADINGS,data_index,new_id);
			col.setHeaderValue(new_id);
			this.table.getTableHeader().revalidate();
			this.table.getTableHeader().repaint();
		}
		
		else if (source.equals(this.opt_width_field))
		{
			// resizeColumns turns the stored character widths of all columns back into pixel
			// widths and refreshes the width formula.
			this.oe_view.setField(OEView.COLUMN_WIDTHS,data_index,new_id);
			resizeColumns(null);
		}
		
		else if (source.equals(this.opt_dec_field))
		{
			this.oe_view.setField(OEView.DECIMAL_PLACES,data_index,new_id);
		}
		
		else if (source.equals(this.opt_just_field))
		{
			this.oe_view.setField(OEView.JUSTIFICATIONS,data_index,new_id);
		}
		
		else if (source.equals(this.opt_conv_field))
		{
			this.oe_view.setField(OEView.CONVERSIONS,data_index,new_id);
		}
		
		else if (source.equals(this.desc_field))
		{
			// Description and order type are single record-level fields, so no column index is
			// given.
			this.oe_view.setField(OEView.DESCRIPTION,new_id);
		}
		
		else if (source.equals(this.mode_field))
		{
			this.oe_view.setField(OEView.ORDER_TYPE,new_id);
		}
	}
	
	// ---------------------------------------------------------------
	// -------------  PRIVATE WORKER METHODS      --------------------
	// ---------------------------------------------------------------
	
	private void initData()
	{
		// checkForOpenID runs first because it may switch the pane to view-only, and the OEView
		// below is created with that state. The "INIT" call fills data with any error and
		// column_data with the available elements. The tree is built before errors are handled,
		// and displayData only runs if a record with an ID survives checkForErrors.
		checkForOpenID(initial_id);
		EDynArray data = new EDynArray();
		this.column_data = new EDynArray();
		this.oe_view = new OEView(initial_id,"",false,isViewOnly());
		update("INIT",data,this.column_data,this.oe_view);
		buildColumnTree();
		checkForErrors(data);
		if (this.oe_view != null && !this.oe_view.getID().equals("")) displayData(data);
	}

	/**
	 * If an id is supplied and another window is already editing it,
	 * then display a message and force view only.
	 */
	private void checkForOpenID(String id)
	{
		// Nothing to check when no ID was supplied or when this pane is already view-only.
		if (id == null || id.equals("")) return;
		if (isViewOnly()) return;
		
		// Each other open window holding an editable pane on the same ID triggers a message. That
		// window gets focus, this pane becomes view-only, and the loop continues over the
		// remaining windows.
		EclipseFrame[] frames = EclipseWindowController.getInstance().getOpenWindows();
		for (int j=0; j<frames.length; j++)
		{
			ContentPane pane = frames[j].getContentPane();
			if (pane == this) continue;
			if (contentEquals(pane,id))
			{
				EclipseOptionPane.showErrorMessage("checkForOpenID",this,"You are already editing " + id + "!");
				frames[j].getFocus();
				setViewOnly(true);
			}
		}
	}
	
	/**
	 * Value 1 of data is the error type and value 2 the message, as read by updateError; an empty
	 * value 1 means the load succeeded. If the user cannot continue, a window opened on a given ID
	 * closes; otherwise oe_view becomes null so the caller returns to the empty ID field. A retry
	 * reloads with "LOAD.ID". The remaining case, a yes to a "View?" question, opens the record
	 * view-only in both the pane and the OEView.
	 */
	private void checkForErrors(EDynArray data)
	{
		if (data.toString(1).equals("")) return;
		PEResults results = updateError(data);
		if (!results.can_continue)
		{
			if (!this.initial_id.equals(""))
			{
				closeWindow(false);
				return;
			}
			else 
			{
				this.oe_view = null;
				return;
			}
		}
		else if (results.retry)
		{
			update("LOAD.ID",data,this.column_data,this.oe_view);
		}
		else
		{
			setViewOnly(true);
			this.oe_view.setViewOnly(true);
		}
	}
	
	private void displayData(EDynArray data)
	{
		// Header fields come from oe_view. data is non-null only right after a load, when values 3
		// and 4 give the open-to and version texts; addColumn and removeColumn pass null so these
		// labels keep their text.
		this.id_field.setValue(this.oe_view.getID());
		this.mode_field.setValue(this.oe_view.getField(OEView.ORDER_TYPE));
		this.desc_field.setValue(this.oe_view.getField(OEView.DESCRIPTION));
		if (data != null)
		{
			this.open_to_label.setText(data.toString(3));
			this.version_label.setText(data.toString(4));
		}
		
		// One table column is made per value in ELEMENT_IDS, in stored order, so after this call
		// view order equals model order. Each column is read-only, and the first one cannot be
		// resized.
		int col_ct = this.oe_view.getEField(OEView.ELEMENT_IDS).dcount(1);
		EclipseTableColumn[] columns = new EclipseTableColumn[col_ct];
		for (int j=1,col=0; j<=col_ct; j++,col++)
		{
			String heading = this.oe_view.getField(OEView.COLUMN_HEADINGS,j);
			int width = this.oe_view.getIntField(OEView.COLUMN_WIDTHS,j);
			columns[col] = TableColumnFactory.createReadOnlyColumn(heading,false,width);
			if (col == 0) columns[col].setResizable(false);
		}
		this.table.setColumns(columns);
		// The table only previews the layout: it is cleared and given seven empty rows, and no
		// cell values are ever set.
		this.table.clearTable();
		
		// add 7 blank rows
		for (int row=0; row<7; row++) 
		{
			this.table.addRow();
		}
		
		// Selecting the first cell selects column 1, so the options panel shows the quantity
		// column. The formula and pixel widths are then recomputed, and the rest of the pane is
		// enabled.
		this.table.selectCellAt(0,0);
		displayOptionData();
		displayFormula();
		resizeColumns(null);
		setIDOnly(false);
	}
	
	private void displayOptionData()
	{
		// col is the 1-based model position of the selected column. With no selection the view
		// index is -1, which converts to -1, so col is 0 and the panel is cleared and disabled.
		int col = this.table.convertColumnIndexToModel(this.table.getSelectedColumn()) + 1;
		if (col > 0)
		{
			((TitledBorder)this.options_panel.getBorder()).setTitle("Column Options - " + this.oe_view.getField(OEView.ELEMENT_IDS,col));
			this.opt_upd_allowed_box.setSelected(this.oe_view.getBoolField(OEView.UPDATE_ALLOWED,col));
			this.opt_prev_focus.setSelected(this.oe_view.getBoolField(OEView.PREVENT_FOCUS,col));
			this.opt_multi_line_box.setSelected(this.oe_view.getBoolField(OEView.MULTI_LINE_ALLOWED,col));
			this.opt_ovrd_allowed_box.setSelected(this.oe_view.getBoolField(OEView.OVERRIDE_ALLOWED,col));
			this.opt_heading_field.setValue(this.oe_view.getField(OEView.COLUMN_HEADINGS,col));
			this.opt_width_field.setValue(this.oe_view.getField(OEView.COLUMN_WIDTHS,col));
			this.opt_dec_field.setValue(this.oe_view.getField(OEView.DECIMAL_PLACES,col));
			this.opt_conv_field.setValue(this.oe_view.getField(OEView.CONVERSIONS,col));
			this.opt_just_field.setValue(this.oe_view.getField(OEView.JUSTIFICATIONS,col));
			// Every other column, including the product description column, gets all options
			// enabled.
			if (col == 1) // quantity column: only the heading is editable
			{
				setFieldEditable(false,this.opt_upd_allowed_box);
				setFieldEditable(false,this.opt_prev_focus);
				setFieldEditable(false,this.opt_multi_line_box);
				setFieldEditable(false,this.opt_ovrd_allowed_box);
				setFieldEditable(true,this.opt_heading_field);
				setFieldEditable(false,this.opt_width_field);
				setFieldEditable(false,this.opt_dec_field);
				setFieldEditable(false,this.opt_conv_field);
				setFieldEditable(false,this.opt_just_field);
			}
			else
			{
				setFieldEditable(true,this.opt_upd_allowed_box);
				setFieldEditable(true,this.opt_prev_focus);
				setFieldEditable(true,this.opt_multi_line_box);
				setFieldEditable(true,this.opt_ovrd_allowed_box);
				setFieldEditable(true,this.opt_heading_field);
				setFieldEditable(true,this.opt_width_field);
				setFieldEditable(true,this.opt_dec_field);
				setFieldEditable(true,this.opt_conv_field);
				setFieldEditable(true,this.opt_just_field);
			}
		}
		else
		{
			((TitledBorder)this.options_panel.getBorder()).setTitle("Column Options");
			this.opt_upd_allowed_box.setSelected(false);
			this.opt_prev_focus.setSelected(false);
			this.opt_multi_line_box.setSelected(false);
			this.opt_ovrd_allowed_box.setSelected(false);
			this.opt_heading_field.setValue("");
			this.opt_width_field.setValue("");
			this.opt_dec_field.setValue("");
			this.opt_conv_field.setValue("");
			this.opt_just_field.setValue("");
			setFieldEditable(false,this.opt_upd_allowed_box);
			setFieldEditable(false,this.opt_prev_focus);
			setFieldEditable(false,this.opt_multi_line_box);
			setFieldEditable(false,this.opt_ovrd_allowed_box);
			setFieldEditable(false,this.opt_heading_field);
			setFieldEditable(false,this.opt_width_field);
			setFieldEditable(false,this.opt_dec_field);
			setFieldEditable(false,this.opt_conv_field);
			setFieldEditable(false,this.opt_just_field);
		}
		repaint();
	}
	
	private void displayFormula()
	{
		// The separator count is one less than the column count. A total of exactly 78 shows
		// "Both", and any other total shows the other label. An empty table gives 0 + 0 - 1 = -1,
		// which leaves the label blank.
		int totalWidth = getTotalWidth();
		this.formula_panel.setValues(this.table.getColumnCount()-1,totalWidth);
		switch (totalWidth)
		{
			case -1: 
				this.displayed_in_label.setText("");
				break;
			case 78: 
				this.displayed_in_label.setText("Both");
				break;
			default: 
				this.displayed_in_label.setText("Solar");
				break;
		}
	}
	
	/**
	 * Sums the stored widths of columns 1 to ct and adds one separator between each pair, e.g.
	 * widths 4, 30 and 10 give 44 + 2 = 46.
	 */
	private int getTotalWidth()
	{
		int ct = this.table.getColumnCount();
		int total = 0;
		for (int j=1; j<=ct; j++)
		{
			total += this.oe_view.getIntField(OEView.COLUMN_WIDTHS,j);
		}
		return total + ct - 1;
	}
	
	/**
	 * Resize the column widths as though they were originally 
	 * created on solar and shown in a max 78 character display.
	 */
	private void resizeColumns(TableColumn column)
	{
		// ratio is characters per pixel: 78 characters, less the ct - 1 separators, spread over
		// the viewport width. With 3 columns and a 760 px viewport, ratio = 76 / 760 = 0.1, so a
		// stored width of 10 becomes 100 px. If the viewport width is still 0, ratio is infinite
		// and every computed size rounds to 0 until a later resize event recomputes it.
		int ct = table.getColumnCount();
		DefaultTableColumnModel model = (DefaultTableColumnModel)table.getColumnModel();
		int width = ((JScrollPane)table.getScrollContainer()).getViewport().getWidth();
		double ratio = (78.0 - (double)ct + 1.0) / (double)width;
		int total = 0;
		// After a header drag, the dragged column's new pixel width is turned back into characters
		// and stored, e.g. 153 px at ratio 0.1 stores 15; the loop below then recomputes every
		// column from the stored widths.
		if (column != null)
		{
			int index = column.getModelIndex();
			int size = (int)Math.round(column.getWidth() * ratio);
			oe_view.setIntField(OEView.COLUMN_WIDTHS,index+1,size);
		}
		int total_cols = getTotalWidth();
		for (int j=0; j<ct; j++)
		{
			// When the total is exactly 78, the last column gets whatever pixels the earlier
			// columns left, so the table fills the viewport without a rounding gap.
			if (total_cols == 78 && j==ct-1)
			{
				model.getColumn(j).setPreferredWidth(width - total);
				
			}
			else
			{
				// Stored widths are read by model position so columns that were dragged keep their
				// own widths.
				int index = table.convertColumnIndexToModel(j);
				int col = oe_view.getIntField(OEView.COLUMN_WIDTHS,index+1);
				int size = (int)Math.round((double)col / ratio);
				total += size;
				model.getColumn(j).setPreferredWidth(size);
			}
		}
		table.revalidate();
		table.repaint();
		// Stored widths may have changed, so the option fields and the formula are refreshed.
		displayOptionData();
		displayFormula();
	}
	
	/**
	 * Rebuilds the tree with the columns that are not already in the view.
	 */
	private void buildColumnTree()
	{
		// Children are removed from the last index down so the remaining indexes stay valid. Then
		// every column_data entry whose first value is not already among the view's ELEMENT_IDS is
		// added in column_data order, and the root is expanded since it is hidden.
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		
		int child_count = root.getChildCount();
		for (int j=child_count-1; j>=0; j--)
		{
			model.removeNodeFromParent((DefaultMutableTreeNode)root.getChildAt(j));
		}
	
		int count = column_data.dcount();
		int index = 0;
		for (int j=1; j<=count; j++)
		{
			int pos = Tools.locate(column_data.toString(j,1),oe_view.getField(OEView.ELEMENT_IDS),1,1);
			if (pos < 0) 
			{
				insertColumnBranch(j,index++);
			}
		}
		
		tree.expandPath(new TreePath(root.getPath()));
	}
	
	/**
	 * Looks up the column_data entry whose first value equals id and inserts its branch; returns
	 * null, inserting nothing, when no entry matches.
	 */
	private DefaultMutableTreeNode insertColumnBranch(String id,int child_index)
	{
		int ct = column_data.dcount();
		for (int j=1; j<=ct; j++)
		{
			if (column_data.toString(j,1).equals(id))
			{
				return insertColumnBranch(j,child_index);
			}
		}
		return null;
	}
	
	/**
	 * The branch node's user object is the whole column_data entry, which addColumn later reads
	 * back field by field. Its seven leaves only describe values 2, 3 and 5 to 9 of that entry.
	 */
	private DefaultMutableTreeNode insertColumnBranch(int data_index, int child_index)
	{
		DefaultMutableTreeNode node = insertNode(root,child_index,column_data.toString(data_index));
		insertNode(node,0,"Column Header: "  + column_data.toString(data_index,2));
		insertNode(node,1,"Update Allowed: "  + getBooleanDesc(column_data,data_index,3));
		insertNode(node,2,"Conversion: "  + column_data.toString(data_index,5));
		insertNode(node,3,"Multi-Lined: "  + getBooleanDesc(column_data,data_index,6));
		insertNode(node,4,"Justification: "  + column_data.toString(data_index,7));
		insertNode(node,5,"Override Allowed: "  + getBooleanDesc(column_data,data_index,8));
		insertNode(node,6,"Decimal Places: "  + column_data.toString(data_index,9));
		return node;
	}
	
	private DefaultMutableTreeNode insertNode(DefaultMutableTreeNode parent, int index, String data)
	{
		DefaultMutableTreeNode node = getNode(data);
		((DefaultTreeModel)tree.getModel()).insertNodeInto(node,parent,index);
		return node;
	}
	
	private DefaultMutableTreeNode getNode(String text)
	{
		return new DefaultMutableTreeNode(text);
	}
	
	/**
	 * Turns a stored flag into the text "True" or "False" for the tree leaves, using
	 * Tools.uniBoolean to read it.
	 */
	private String getBooleanDesc(EDynArray data, int am, int vm)
	{
		if (Tools.uniBoolean(data.toString(am,vm))) return "True";
		else return "False";
	}
	
	/**
	 * Returns boolean value indicating whether the entire window is allowed to close.
	 * Returns true if there were no changes or if the user chose to save or discard the changes.
	 * Returns false if the user chose to continue editing.
	 *
	 */
	public boolean windowCloseAllowed()
	{
		// With no record or a view-only record there is nothing to save. Column data is first
		// rearranged to the table's dragged order, so a reordering alone counts as a change. An
		// unchanged record takes result 1 and goes down the "ABORT" path, the same as choosing to
		// discard.
		if (this.oe_view == null || this.oe_view.isViewOnly()) return true;
		arrangeDataToMatchTable();
		int result;
		if (this.oe_view.isChanged())
		{
			result = EclipseOptionPane.showSaveDialog("oeview_save", this);
		}
		else result = 1;
		
		if (result == 0)
		{
			return false;
		}
		
		else if (result == 6)
		{
			// A failed check keeps the window open, with the offending column selected.
			if (!checkData()) return false;
			updateViewData();
		}
		
		else
		{
			update("ABORT","",this.column_data,this.oe_view);
		}
		return true;
	}
	
	/**
	 * Checks table columns 1 to ct in order and stops at the first failure. The width is checked
	 * before the justification, so a column missing both reports only the width.
	 */
	public boolean checkData()
	{
		int ct = this.table.getColumnCount();
		for (int col=1; col<=ct; col++)
		{
			String error_message = null;
				
			if (this.oe_view.getIntField(OEView.COLUMN_WIDTHS,col) <= 0)
			{
				error_message = 
					"Every column width must be filled in.\n" +
					"Column " + col + " does not have a " +
					"width greater than 0.";
			}
			
			else if (this.oe_view.getField(OEView.JUSTIFICATIONS,col).equals(""))
			{
				error_message = 
					"Every column justification must be filled in.\n" +
					"Column " + col + " does not have a " +
					"justification.";
			}
			
			if (error_message != null)
			{
				// Selects the failing column (view index col - 1) and focuses the table, so the
				// options panel shows the field to fix.
				this.table.selectCellAt(0,col-1);
				this.table.requestFocus();
				EclipseOptionPane.showErrorMessage("checkData(2)",this,error_message);
				return false;
			}
		}
		return true;
	}
	
	private void updateViewData()
	{
		EDynArray data = new EDynArray();
		// "UPDATE" returns the saved version in value 1 and, in value 2, whether a program log
		// entry is required.
		update("UPDATE", data, this.column_data, this.oe_view);
		
		String version = data.toString(1);
		boolean create_log = data.toBoolean(2);
		if (create_log) 
		{
			PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
			int ans = dialog.showDialog(this,"OE.VIEWS",this.oe_view.getID(),version,true,false,false);
			// Only when the tracker dialog is accepted (0) is data rebuilt as comment, tracker ID
			// and version, and sent as "PGM.LOG"; cancelling saves without a log entry.
			if (ans == 0)
			{
				data.setValue("");
		 		data.set(1,dialog.getComment());
		 		data.set(2,dialog.getTrackerID());
		 		data.set(3,version);
		 		update("PGM.LOG",data,this.column_data,this.oe_view);
			}
		}
	}
	
	/**
	 * Calls JAVA.OE.VIEW.MAINT with the given key and copies the results
	 * back into data, column_data and oe_view.
	 */
	private void update(
		String key,
		Object data,
		EDynArray column_data,
		OEView oe_view)
	{
		// Wraps any value, such as the empty string sent with "ABORT", in a new EDynArray;
		// whatever the subroutine returns into that array is not read by the caller.
		update(key,new EDynArray(data),column_data,oe_view);
	}
	
	private void update(
		String key, 
		EDynArray data, 
		EDynArray column_data,
		OEView oe_view)
	{
		try
		{
			// Argument slots: 0 key, 1 data in and out, 2 view-only flag in and out, 3 new-item
			// flag, 4 view ID, 5 record, 6 column data out.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.OE.VIEW.MAINT",7,this.sid.getSessionID());
			subr.setArg(0,key);
			subr.setArg(1,data);
			subr.setArg(2,isViewOnly());
			subr.setArg(3,(oe_view == null ? false : oe_view.isNewItem()));
			subr.setArg(4,(oe_view == null ? "" : oe_view.getID()));
			subr.setArg(5,(oe_view == null ? "" : oe_view.getValue().toString()));
			subr.call();
			// The subroutine can switch the pane to or from view-only, so this is applied before
			// the record is rebuilt with isViewOnly().
			setViewOnly(Tools.uniBoolean(subr.getArg(2)));
			data.setValue(subr.getArg(1));
			// column_data is replaced only when the subroutine returns some, and oe_view is
			// reloaded only when an ID comes back, so calls that return neither leave the current
			// record and tree data as they were.
			if (column_data != null && !subr.getArg(6).equals("")) column_data.setValue(subr.getArg(6));
			if (oe_view != null && !subr.getArg(4).equals("")) 
			{
				String id = subr.getArg(4);
				EDynArray rec = new EDynArray(subr.getArg(5));
				boolean new_item = Tools.uniBoolean(subr.getArg(3));
				oe_view.setValue(id,rec,new_item,isViewOnly());
			}
		}
		
		catch (SessionException e)
		{
			// On failure the error is shown and logged, and data keeps whatever the caller put in
			// it, so callers then read their own input as the result.
			String msg = "Error encountered while calling JAVA.OE.VIEW.MAINT.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg,e,addlInfo);
		}
	}
	
	private PEResults updateError(EDynArray data)
	{
		// Types 2, 3 and 4 ask a yes/no question, and any other type just shows the message. Type
		// 2 with yes gives retry plus continue, so checkForErrors reloads. Types 3 and 4 with yes
		// give continue without retry, which opens the record view-only. Every no and every other
		// type gives neither flag.
		int type = Tools.uniInt(data.toString(1));
		String message = data.toString(2);
		switch (type)
		{
			case 2: // says display the question, and if user selects yes, then retry
				message = message + "\nProceed?";
				return getPEResults(message,true);
				
			case 3: // says display the question, and if user selects yes, then go to view only
			case 4:
				message = message + "\nView?";
				return getPEResults(message,false);
				
			default:
				EclipseOptionPane.showErrorMessage("updateError",this,message);
				return new PEResults(false,false);
		}
	}
	
	private PEResults getPEResults(String message, boolean retry)
	{
		// A yes returns can_continue true with the given retry flag; any other answer stops.
		int ans = EclipseOptionPane.showConfirmDialog("getPEResults",this,Tools.raise(message),getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
		if (ans == EclipseOptionPane.YES_OPTION)
		{
			return new PEResults(retry,true);
		}
		else 
		{
			return new PEResults(false,false);
		}
	}
	
	/**
	 * A selected leaf is mapped to its parent, so the result is a column branch from the tree, or
	 * null when nothing is selected.
	 */
	public DefaultMutableTreeNode getSelectedNode()
	{
		TreePath path = tree.getSelectionPath();
		if (path == null) return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (node == null) return null;
		if (node.isLeaf()) node = (DefaultMutableTreeNode)node.getParent();
		return node;
	}
	
	/**
	 * Each selected leaf is mapped to its branch, and duplicates are dropped, so selecting a
	 * branch and two of its leaves yields that branch once. Order follows the selection paths, and
	 * null is returned when nothing is selected.
	 */
	public DefaultMutableTreeNode[] getSelectedNodes()
	{
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null || paths.length == 0) return null;
		ArrayList list = new ArrayList();
		DefaultMutableTreeNode node = null;
		for (int j=0; j<paths.length; j++)
		{
			node = (DefaultMutableTreeNode)paths[j].getLastPathComponent();
			if (node != null)
			{
				if (node.isLeaf()) node = (DefaultMutableTreeNode)node.getParent();
				if (!list.contains(node)) list.add(node);
			}
		}
		return (DefaultMutableTreeNode[])list.toArray(new DefaultMutableTreeNode[0]);

	}
	
	/**
	 * The internal representation of the table may contain column data
	 * way off the table view. This method arranges the column data so
	 * that it corresponds directly with the table view.
	 */
	public void arrangeDataToMatchTable()
	{
		// locs[j] is the 1-based model position shown at view column j. If column 3 was dragged to
		// position 2, the view holds model indexes [0,2,1,3], so locs is [1,3,2,4].
		int[] locs = new int[this.table.getColumnCount()];
		boolean needs_arranging = false;
		for (int j=0; j<locs.length; j++)
		{
			int loc = this.table.convertColumnIndexToModel(j);
			if (loc != j) needs_arranging = true;
			locs[j] = loc + 1;
		}
		
		// Nothing to do when no column has been dragged out of place.
		if (!needs_arranging) return;
		
		// Expects the table to have one column per element ID, because locs is indexed up to that
		// count.
		int data_ct = this.oe_view.getEField(OEView.ELEMENT_IDS).dcount(1);
		
		// Each per-column field of the record is rebuilt so its new value k is the old value at
		// locs[k-1]. The table's columns keep their model indexes until displayData rebuilds them
		// in the new order.
		for (int j=0; j<OEView.COLUMN_FIELDS.length; j++)
		{
			FieldKey key = OEView.COLUMN_FIELDS[j];
			EDynArray old_field = this.oe_view.getEField(key);
			EDynArray new_field = new EDynArray();
			for (int k=1; k<=data_ct; k++)
			{
				new_field.set(1,k,old_field.get(1,locs[k-1]));
			}
			this.oe_view.setField(key,new_field);
		}
	}
	
	/**
	 * Matches the first value of each branch's user object against id and removes only the first
	 * match.
	 */
	private void removeColumnFromTree(String id)
	{
		int ct = root.getChildCount();
		for (int j=0; j<ct; j++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(j);
			Object data = node.getUserObject();
			String node_id = Tools.field(data,EDynArray.AT_VM,1);
			if (node_id.equals(id)) 
			{
				((DefaultTreeModel)tree.getModel()).removeNodeFromParent(node);
				break;
			}
		}
	}

	/**
	 * Inserts before the first branch whose ID sorts after id by String.compareTo, otherwise at
	 * the end, e.g. adding B to branches A and C puts it at index 1; order is only sorted if the
	 * tree already was.
	 */
	private void addColumnToTree(String id)
	{
		int ct = root.getChildCount();
		boolean added = false;
		for (int j=0; j<ct; j++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(j);
			Object data = node.getUserObject();
			String node_id = Tools.field(data,EDynArray.AT_VM,1);
			if (node_id.compareTo(id) > 0)
			{
				insertColumnBranch(id,j);
				added = true;
				break;
			}
		}
		if (!added) insertColumnBranch(id,ct);
	}
	
	/**
	 * Editable fields are registered with the pane's ID-only and view-only component lists and
	 * non-editable ones are taken off them; the field's enabled state is then set directly.
	 */
	private void setFieldEditable(boolean editable, Component field)
	{
		if (editable)
		{
			addViewOnlyComponent(field);
			addIDOnlyComponent(field);
		}
		else
		{
			removeViewOnlyComponent(field);
			removeIDOnlyComponent(field);
		}
		field.setEnabled(editable);
	}
	
	// ---------------------------------------------------------------
	// -------------  COMPONENT LISTENER METHODS  --------------------
	// ---------------------------------------------------------------

	public void componentResized(ComponentEvent e)
	{	
		// The characters-per-pixel ratio depends on the viewport width, so any resize, move or
		// show of the scroll container recomputes all pixel widths.
		resizeColumns(null);
	}
	
	public void componentMoved(ComponentEvent e)
	{
		resizeColumns(null);
	}
	
	public void componentShown(ComponentEvent e)
	{
		resizeColumns(null);
	}
	
	/**
	 * Hiding needs no recomputation.
	 */
	public void componentHidden(ComponentEvent e){}

	
	// ---------------------------------------------------------------
	// -------------  EXTERNAL MENU METHODS  -------------------------
	// ---------------------------------------------------------------

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// actionPerformed dispatches on these item texts, so renaming an item means changing the
		// matching branch there too. Add Column and Remove Column use Alt+Right and Alt+Left as
		// accelerators.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Next Item",'I',KeyEvent.VK_PERIOD,this,true,true);
		menus[0].addItem("New",'N',0,this,false,false);
		menus[0].addItem("Copy",'C',0,this,false,true);
		menus[0].addItem("Delete",'D',KeyEvent.VK_D,this,true,true);
		menus[0].addSeparator();
		menus[0].addItem("Close",'L',KeyEvent.VK_L,this,true,true);
		menus[0].addItem("Undo",'U',KeyEvent.VK_U,this,true,true);
		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log",'M',0,this,false,true);
		menus[0].addSeparator();
		menus[0].addExitItem();
		KeyStroke right_arrow = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,InputEvent.ALT_MASK);
		KeyStroke left_arrow = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,InputEvent.ALT_MASK);
		menus[1] = new EMenu("Edit",'E',this,this);
		menus[1].addItem("Add Column",'A',0,this,true,true).setAccelerator(right_arrow);
		menus[1].addItem("Remove Column",'R',0,this,true,true).setAccelerator(left_arrow);
		menus[1].addSeparator();
		EMenuItem item8 =menus[1].addItem("Template",'T',KeyEvent.VK_T,this,false,false);
		// The Template item is set to skip input verification and ID-field validation when it is
		// invoked.
		item8.setVerifyInputWhenFocusTarget(false);
		item8.setIgnoreValidationForIDFields(true);
		return menus;
	}
	
	// ---------------------------------------------------------------
	// --------  ACTIONLISTENER/MENU IMPLEMENTATION METHODS ----------
	// ---------------------------------------------------------------

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		// These indexes are only used by the checkbox commands below; with no selected column,
		// data_index is 0.
		int view_index = this.table.getSelectedColumn();
		int data_index = this.table.convertColumnIndexToModel(view_index)+1;
		
		// "New" is passed as the ID "NEW", which nextItemImpl matches case-insensitively to prompt
		// for a new ID.
		if (command.equals("Next Item")) nextItem("");
		else if (command.equals("New")) nextItem("NEW");
		else if (command.equals("Copy")) copyItem();
		else if (command.equals("Delete")) deleteItem();
		else if (command.equals("Close")) closeItem();
		else if (command.equals("Undo")) undoVersion();
		else if (command.equals("Maintenance Log")) showMaintLog();
		else if (command.equals("Exit")) closeWindow();
		else if (command.equals("Add Column")) addColumn();
		else if (command.equals("Remove Column")) removeColumn();
		else if (command.equals("Template")) showTemplateMaint("");
		
		else if (command.equals("Update Allowed"))
		{
			// Each checkbox writes its own state into the matching per-column flag of the selected
			// column.
			this.oe_view.setField(OEView.UPDATE_ALLOWED,data_index,this.opt_upd_allowed_box.isSelected());
		}
		
		else if (command.equals("Prevent Focus"))
		{
			this.oe_view.setField(OEView.PREVENT_FOCUS,data_index,this.opt_prev_focus.isSelected());
		}
		
		else if (command.equals("Multi-Lined"))
		{
			this.oe_view.setField(OEView.MULTI_LINE_ALLOWED,data_index,this.opt_multi_line_box.isSelected());
		}
		
		else if (command.equals("Override Allowed"))
		{
			this.oe_view.setField(OEView.OVERRIDE_ALLOWED,data_index,this.opt_ovrd_allowed_box.isSelected());
		}
	}
	
	private void nextItem(String new_id)
	{
		// Loads an ID with no copy source; an empty or null ID clears the pane instead.
		nextItemImpl(new_id,null);
	}
	
	private void nextItemImpl(String new_id,String copy_from_id)
	{
		// The user may first save or discard the current record; choosing to keep editing cancels
		// the switch.
		if (!windowCloseAllowed()) return;
		if (new_id != null && !new_id.equals(""))
		{
			boolean new_item = false;
			// A copy always creates a new item under the new ID.
			if (copy_from_id != null && !copy_from_id.equals(""))
			{
				new_item = true;
			}
			else if (new_id.equalsIgnoreCase("new"))
			{
				String message = "Enter new id";
				// The prompt is prefilled with the ID field's raw text in upper case; an empty or
				// cancelled answer goes back to the empty state, otherwise the entered ID is
				// upper-cased.
				String value = this.id_field.getPreValidationText().toUpperCase();
				EDynArray ans = EclipseOptionPane.showInputDialog("nextItemImpl",this,message,value,20);
				if (ans == null || ans.toString(1).equals(""))
				{
					nextItemImpl("",null);
					return;
				} else new_id = ans.toString(1).toUpperCase();
				new_item = true;
			}
	
			checkForOpenID(new_id);
			
			// A copy is built as editable regardless of the pane's current view-only state. For a
			// copy, the source ID travels as the "LOAD.ID" data so the subroutine can fill the new
			// record from it.
			if (copy_from_id != null)
			{
				this.oe_view = new OEView(new_id,"",new_item,false);
			}
			else
			{
				this.oe_view = new OEView(new_id,"",new_item,isViewOnly());
			}
			EDynArray data = new EDynArray((copy_from_id == null ? "" : copy_from_id));
			update("LOAD.ID",data,this.column_data,this.oe_view);
			checkForErrors(data);
	
			
			// checkForErrors sets oe_view to null when the user cannot continue, which returns the
			// pane to the empty ID field.
			if (this.oe_view == null)
				nextItemImpl("",null);
			else
			{	
				displayData(data);
				buildColumnTree();
			}
		}
		else
		{
			// Clearing resets every field, drops the record and puts focus back on the ID field in
			// ID-only mode.
			clearAllFields();
			this.oe_view = null;
			setIDOnly(true);
			this.id_field.resetIDFieldState();
			this.id_field.requestFocus();
			((TitledBorder)this.options_panel.getBorder()).setTitle("Column Options");
			repaint();
		}
	}
	
	private void copyItem()
	{
		copyItemImpl("");
	}
	
	private void copyItemImpl(String value)
	{
		// Copying is refused when the pane is forced view-only or has no record loaded, and also
		// when the user chooses to keep editing rather than save.
		if (isForcedViewOnly()) return;
		if (this.oe_view == null || this.oe_view.getID().equals("")) return;
		if (!windowCloseAllowed()) return;
		String old_id = this.oe_view.getID();
		String message = "Enter new id";
		Validation val = new Validation("","MCU");
		EDynArray ans = EclipseOptionPane.showInputDialog("copyItemImpl(1)",this,message,val,value,20);
		if (ans != null && !ans.toString(1).equals(""))
		{
			String new_id = ans.toString(1);
			
			// An ID that already exists in OE.VIEWS is rejected and the prompt reopens prefilled
			// with the rejected ID; this repeats until the user enters an unused ID or cancels.
			EDynArray rec = Tools.readRecord("OE.VIEWS",new_id,1);
			if (rec != null)
			{
				message = "\"" + new_id + "\" already exists!  Enter another id.";
				EclipseOptionPane.showErrorMessage("copyItemImpl(2)",this,message);
				copyItemImpl(new_id);
				return;
			}
			else 
			{
				// nextItemImpl runs windowCloseAllowed again before creating the copy from old_id.
				nextItemImpl(new_id,old_id);
			}
		}
	}
	
	private void deleteItem()
	{
		// Deletion needs an editable, loaded record and an explicit yes.
		if (isViewOnly() || this.oe_view == null || this.oe_view.getID().equals("")) return;
		String message = "Are you sure you want to delete this from all user profiles?";
		int ans = EclipseOptionPane.showConfirmDialog("deleteItemImpl(1)",this,message,getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
		if (ans != EclipseOptionPane.YES_OPTION) return;

		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("OE.VIEW.DELETE",1,this.sid.getSessionID());
			subr.setArg(0,this.oe_view.getID());
			subr.call();
		} catch (SessionException e) {
			String msg = "Error encountered while calling OE.VIEW.DELETE.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg,e,addlInfo);
		} 

		// Whether or not the delete call failed, the pane returns to the empty state; nextItemImpl
		// first runs windowCloseAllowed against the record still held in oe_view.
		nextItemImpl(null,null);
	}
	
	private void closeItem()
	{
		closeItemImpl(false);
	}
	
	private void closeItemImpl(boolean clear_rec)
	{
		// Closing needs an editable, loaded record whose changes were saved or discarded first.
		if (isViewOnly() || this.oe_view == null || this.oe_view.getID().equals("")) return;
		if (!windowCloseAllowed()) return;
		
		// data value 1 is "1" only on the repeat call made after the user chose to proceed past a
		// warning.
		EDynArray data = new EDynArray((clear_rec ? "1" : ""));
		update("CHK.CLOSE",data,this.column_data,this.oe_view);
		
		// "CHK.CLOSE" returns error type, message, version and log number in values 1 to 4.
		int err_type = data.toInt(1);
		String err_message = Tools.raise(data.toString(2));
		String version = data.toString(3);
		String log_number = data.toString(4);
		int ans = showStandardErrors(err_type,err_message);
		
		// 1 means an error was shown or a warning declined, so nothing is closed; 2 repeats the
		// check with the proceed flag set.
		if (ans == 1) return;
		if (ans == 2)
		{
			closeItemImpl(true);
			return;
		}

		PgmTrackerInfoDialog dialog = new PgmTrackerInfoDialog();
		String id = this.oe_view.getID();
		String file = "OE.VIEWS";
		ans = dialog.showDialog(this,file,id,log_number,version,false,false,false);
		
		// Only an accepted tracker dialog sends "UPD.CLOSE" with comment, tracker ID and version;
		// any text it returns is shown as an error, then the pane returns to the empty state.
		if (ans == 0)
		{
			data.setValue("");
			data.set(1,dialog.getComment());
			data.set(2,dialog.getTrackerID());
			data.set(3,version);
			update("UPD.CLOSE",data,this.column_data,this.oe_view);
			
			err_message = data.toString();
			if (!err_message.equals("")) EclipseOptionPane.showErrorMessage("closeItemImpl",this,err_message);
			nextItemImpl(null,null);
		}
	}
	
	/**
	 * Returns 2 if the user chose to proceed past a warning,
	 * 1 if an error was shown or the user declined, 0 if there was no error.
	 */
	private int showStandardErrors(int err_type, String err_message)
	{
		// Type 2 is a warning turned into a yes/no question, even with an empty message. Any other
		// type shows a non-empty message as an error. An empty message with any other type counts
		// as no error.
		if (err_type == 2)
		{
			err_message = err_message + "\u00feIgnore it and Proceed?";
			int ans = EclipseOptionPane.showConfirmDialog("showStandardErrors(1)",this,err_message,getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.ERROR_MESSAGE);
			if (ans == EclipseOptionPane.YES_OPTION) return 2;
			else return 1;
		}
		else if (!err_message.equals(""))
		{
			EclipseOptionPane.showErrorMessage("showStandardErrors(2)",this,err_message);
			return 1;
		}
		return 0;
	}

	private void undoVersion()
	{
		undoVersionImpl(false);
	}
	
	private void undoVersionImpl(boolean clear_rec)
	{
		if (isViewOnly() || this.oe_view == null || this.oe_view.getID().equals("")) return;

		// An empty open-to label means the loaded view is not open, so there is nothing to undo.
		if (this.open_to_label.getText().equals(""))
		{
			EclipseOptionPane.showErrorMessage("undoVersionImpl(1)",this,"You can only undo open views.");
			return;
		}

		String version = this.version_label.getText();
		// The modification number is the text between "[" and "]" in the version label, e.g.
		// "5[3]" gives 3. A label without brackets gives 0.
		int mod = Tools.uniInt(Tools.field(Tools.field(version,"[",2),"]",1));
		String message = "Undo " + oe_view.getID() + " Version #" + version + "?"; 
		String mode = "V";
		// With more than one modification, the user chooses between undoing the whole version
		// ("V") and the last modification ("M"). Cancel or closing the dialog stops.
		if (mod > 1)
		{
			String[] options = {"Version","Modification","Cancel"};
			char[] mnemonics = {'V','M','C'};
			int ans = EclipseOptionPane.showOptionDialog("undoVersionImpl(2)",this,message,this.title,EclipseOptionPane.QUESTION_MESSAGE,options,mnemonics,2);
			if (ans != 0 && ans != 1) return;
			if (ans == 1) mode = "M";
		}
		else
		{
			int ans = EclipseOptionPane.showConfirmDialog("undoVersionImpl(3)",this,message,this.title,EclipseOptionPane.OK_CANCEL_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
			if (ans != EclipseOptionPane.OK_OPTION) return;
		}
		
		String id = this.oe_view.getID();
		
		EDynArray data = new EDynArray();
		data.set(1,mode);
		data.set(2,clear_rec);
		// "UNDO" is sent with the chosen mode and the proceed flag.
		update("UNDO",data,this.column_data,this.oe_view);
		
		int err_type = data.toInt(1);
		String err_message = Tools.raise(data.toString(2));
		int ans = showStandardErrors(err_type,err_message);
		// With no error the same ID is reloaded to show the undone state; a warning the user
		// proceeds past leads to closeItemImpl(true) rather than a repeat of the undo.
		if (ans == 0) nextItemImpl(id,null);
		if (ans == 2) closeItemImpl(true);
	}
	
	private void showMaintLog()
	{
		// The log viewer only opens for a loaded record with an ID.
		if (this.oe_view != null && !this.oe_view.getID().equals(""))
		{
			ProgramLogViewer dialog = new ProgramLogViewer();
			dialog.showDialog(this,this.oe_view.getID(),"OE.VIEWS");
		}
	}
	
	private void addColumn()
	{
		addColumn(null);
	}
	
	/**
	 * @param p is only supplied when the action is initiated by a drag/drop event
	 */
	private void addColumn(Point p)
	{
		// The elements to add are the selected tree branches; a selected leaf counts as its
		// branch.
		DefaultMutableTreeNode[] nodes = getSelectedNodes();
		if (nodes == null || nodes.length == 0)
		{
			EclipseOptionPane.showErrorMessage("addColumn(1)",this,"You must select a view element to add first.");
			return;
		}
				
		// The insertion point is the selected column or the column under the drop point. No column
		// means the new columns go at the end, and positions 0 and 1 are moved to 2 so quantity
		// and product description stay first.
		int col_index;
		if (p == null) col_index = this.table.getSelectedColumn();
		else col_index = this.table.columnAtPoint(p);
		if (col_index < 0) col_index = this.table.getColumnCount();
		else if (col_index < 2) 
		{
			String message =
				"You cannot add a column before the product description column.\n" +
				"The column was added after the product description.";
			EclipseOptionPane.showErrorMessage("addColumn(2)",this,message);
			col_index = 2;
		}
		
		// Rearranging first makes data positions equal view positions, so col_index can be used as
		// a data index.
		arrangeDataToMatchTable();
		
		for (int j=0; j<nodes.length; j++)
		{
			EDynArray ve_data = new EDynArray(nodes[j].getUserObject());
			// Node j goes to data position col_index + 1 + j, keeping several added elements
			// together and in selection order. With col_index 3 and two nodes they land at
			// positions 4 and 5, ahead of the column previously at 4.
			int data_index = col_index +1 + j;
			this.oe_view.insertColumn(data_index);
		
			this.oe_view.setField(OEView.ELEMENT_IDS,	data_index,	ve_data.toString(ID_FIELD));
			this.oe_view.setField(OEView.CONVERSIONS,	data_index,	ve_data.toString(CONV_FIELD));
			this.oe_view.setField(OEView.DECIMAL_PLACES, data_index,	ve_data.toString(DECIMAL_PLACES_FIELD));
			this.oe_view.setField(OEView.JUSTIFICATIONS, data_index,	ve_data.toString(JUSTIFICATION_FIELD));
			this.oe_view.setField(OEView.UPDATE_ALLOWED, data_index,	ve_data.toString(UPD_ALLOWED_FIELD));
			this.oe_view.setField(OEView.COLUMN_HEADINGS,data_index,	ve_data.toString(DESC_FIELD));
			this.oe_view.setField(OEView.OVERRIDE_ALLOWED, data_index,	ve_data.toString(OVRD_ALLOWED_FIELD));
			this.oe_view.setField(OEView.MULTI_LINE_ALLOWED, data_index,	ve_data.toString(MULTI_LINED_FIELD));
			// New columns start 10 characters wide.
			this.oe_view.setField(OEView.COLUMN_WIDTHS,data_index,	"10");
			this.oe_view.setField(OEView.FORMAT_CODES,data_index,ve_data.toString(FORMAT_CODE_FIELD));
			
			// An element in the view is taken out of the tree so it cannot be added twice.
			removeColumnFromTree(ve_data.toString(ID_FIELD));
		}
		
		// The table is rebuilt from oe_view, and the first added column (view index col_index) is
		// selected.
		displayData(null);
		resizeColumns(null);
		displayOptionData();
		displayFormula();
		this.table.selectCellAt(0,col_index);
	}
	
	private void removeColumn()
	{
		// Works on the selected view columns; with none selected it only reports an error.
		int[] visible_indecies = this.table.getSelectedColumns();
		boolean any_change = false;
		if (visible_indecies == null || visible_indecies.length == 0)
		{
			EclipseOptionPane.showErrorMessage("removeColumn(1)",this,"You must select a column to remove first.");
			return;
		}
		
		// A dragged order is stored first, so the table is rebuilt even if nothing is removed.
		for (int j=0; j<this.table.getColumnCount(); j++) if (this.table.convertColumnIndexToModel(j) != j) any_change = true;
		// After rearranging, view index + 1 is the data position of each selected column.
		arrangeDataToMatchTable();
		// Removal goes from the last selected index down, so removing one column does not shift
		// the positions of those still to be removed.
		for (int j=visible_indecies.length-1; j >= 0; j--)
		{
			int visible_index = visible_indecies[j];
			int data_index = visible_index+1;
			// Quantity (position 1) and product description (position 2) are never removed; each
			// attempt shows its own message and the loop goes on.
			if (data_index == 1) 
			{
				EclipseOptionPane.showErrorMessage("removeColumn(2)",this,"You cannot remove the quantity column.");
			}
			else if (data_index == 2) 
			{
				EclipseOptionPane.showErrorMessage("removeColumn(3)",this,"You cannot remove the product description column.");
			}
			else 
			{	
				any_change = true;
				// The element goes back into the tree at its sorted place before its column data
				// is removed from the record.
				addColumnToTree(this.oe_view.getField(OEView.ELEMENT_IDS,data_index));
				this.oe_view.removeColumn(data_index);
			}
		}
		if (any_change)
		{
			displayData(null);
			resizeColumns(null);
			displayOptionData();
			displayFormula();
		}
		// Reselects the first previously selected position, capped at the last remaining column.
		this.table.selectCellAt(0,Math.min(visible_indecies[0],this.table.getColumnCount()-1));
	}

	/**
	 * Opens the template editor for the given ID; an empty ID first asks the user to pick one.
	 */
	private void showTemplateMaint(String id)
	{
		showTemplateMaintImpl(id);
	}
	
	private void showTemplateMaintImpl(String id)
	{
		boolean is_new_template = false;
		// With no ID the user picks from the template list; cancelling the pick stops.
		if (id == null || id.equals(""))
		{
			EDynArray list = getTemplates();
			MenuTableDialog dialog = new MenuTableDialog(this,"Select a Template",list,list);
			dialog.showDialog();
			id = dialog.getSelectedID();
			if (id == null || id.equals("")) return;
		}
		
		// "new" (any case) asks for a new template ID and description. The ID gets a leading "*"
		// if missing, and the record is written with its description before the editor opens.
		if (id.equalsIgnoreCase("new"))
		{
			is_new_template = true;
			NewTemplateDialog dialog = new NewTemplateDialog();
			EclipseWindowController.showDialog(this,dialog,true);
			id = dialog.getNewID();
			if (id == null || id.equals("")) return;
			if (!id.startsWith("*")) id = "*" + id;
			Tools.writeRecord("OE.VIEWS",id,dialog.getNewDesc(),1);
		}
		
		// The editor opens modally with the pane's forced view-only setting; afterwards
		// nextItem(null) offers to save and clears the pane.
		OEViewTemplate dialog = new OEViewTemplate(id,isForcedViewOnly(),is_new_template);
		EclipseWindowController.showDialog(this,dialog,true);
		nextItem(null);
	}

	private EDynArray getTemplates()
	{
		try
		{
			// This call is made without the pane's session ID. On failure the error is logged and
			// an empty list is returned, so the dialog shows no templates.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.OE.VIEW.MAINT.TIDS",1);
			subr.call();
			return new EDynArray(subr.getArg(0));
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling JAVA.OE.VIEW.MAINT.TIDS.";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg,e,addlInfo);
		}
		return new EDynArray();
	}
	

	
	// ---------------------------------------------------------------
	// ----------   WINDOW CREATION/PLACEMENT METHODS    --------------
	// ---------------------------------------------------------------
	
	public void initContent()
	{
		Validation id_val = new Validation("OE.VIEWS,1,New","MCU");
		// Mode is limited to blank, SOE, POE or TOE.
		Validation mode_val = new DataValidation(",SOE,POE,TOE");
		this.id_field = new InputField("View Id",id_val,-1,false);
		this.mode_field = new InputField("Mode",mode_val,-1,false);
		this.desc_field = new InputField("Description",null,40,false);
		this.root = new DefaultMutableTreeNode();
		this.tree = new VETree(root);
		this.add_button = new EclipseArrowButton(3);
		this.remove_button = new EclipseArrowButton(2);


		// The view ID field is the pane's initial ID field and feeds inputValueChanged along with
		// mode and description.
		id_field.setAsInitialIDField(true);
		id_field.addInputChangeListener(this);
		mode_field.setPreferredWidth(3);
		mode_field.addInputChangeListener(this);
		desc_field.addInputChangeListener(this);

		// The arrow buttons reuse the menu commands, so they behave exactly like Edit > Add Column
		// and Edit > Remove Column.
		this.add_button.setActionCommand("Add Column");
		this.add_button.addActionListener(this);
		this.remove_button.setActionCommand("Remove Column");
		this.remove_button.addActionListener(this);

		tree.setRootVisible(false);
		tree.setFont(UIManager.getFont("EclipseFont"));
		// Header fields, tree and arrow buttons are registered for ID-only and view-only handling
		// here; the option fields are registered per column by setFieldEditable.
		addIDAndViewOnlyFields();
		setLayout(new BorderLayout());
		add(createTopPanel(),BorderLayout.NORTH);
		add(createSplitPanel(),BorderLayout.CENTER);
		add(createStatusBar(),BorderLayout.SOUTH);
		
		// The table and its parent container both accept tree drags, so a drop in the empty space
		// beside the columns also adds columns; the tree accepts drops of table data, which remove
		// the selected columns.
		TableDropTargetListener listener = new TableDropTargetListener();
		new DropTarget(this.table,DnDConstants.ACTION_MOVE,listener,true);
		new DropTarget(this.table.getParent(),DnDConstants.ACTION_MOVE,listener,true);
		new DropTarget(tree,DnDConstants.ACTION_COPY,new TreeDropTargetListener(),true);
	}
	
	private void addIDAndViewOnlyFields()
	{
		addIDOnlyComponent(mode_field);
		addIDOnlyComponent(desc_field);
		addIDOnlyComponent(tree);
		addIDOnlyComponent(add_button);
		addIDOnlyComponent(remove_button);
		addViewOnlyComponent(mode_field);
		addViewOnlyComponent(desc_field);
		addViewOnlyComponent(tree);
		addViewOnlyComponent(add_button);
		addViewOnlyComponent(remove_button);
	}
	
	private JPanel createTopPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		
		
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		panel.add(new JLabel("View ID"),c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.weightx = 1;
		panel.add(id_field,c);
		
		c.gridwidth = 4;
		c.gridy = 1;
		c.gridx = 0;
		panel.add(separator,c);
		
		
		c.gridwidth = 1;
		c.gridy = 2;
		c.weightx = 0;
		panel.add(new JLabel("Mode"),c);
		c.gridx = 1;
		panel.add(mode_field,c);
		c.gridx = 2;
		panel.add(new JLabel("Description"),c);
		c.gridx = 3;
		c.weightx = 1;
		panel.add(desc_field,c);

		panel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
		return panel;

	}
	
	private JSplitPane createSplitPanel()
	{
		JPanel column_panel = createColumnPanel();
		this.body_panel = createBodyPanel();
		this.split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,column_panel,this.body_panel);
		this.split_pane.setOneTouchExpandable(true);
		this.split_pane.setDividerSize(10);
		this.split_pane.setBorder(BorderFactory.createEtchedBorder());
		return this.split_pane;
	}
	
	private JPanel createColumnPanel()
	{
		JPanel button_panel = new JPanel(new GridBagLayout());
		JPanel column_panel = new JPanel(new BorderLayout());
		JScrollPane scroll_pane = new JScrollPane(this.tree);
		GridBagConstraints c = Tools.createConstraints();
		button_panel.add(Box.createVerticalGlue(),c);
		button_panel.add(this.add_button,c);
		button_panel.add(this.remove_button,c);
		button_panel.add(Box.createVerticalGlue(),c);
		column_panel.add(scroll_pane,BorderLayout.CENTER);
		column_panel.add(button_panel,BorderLayout.EAST);
		column_panel.setBorder(BorderFactory.createTitledBorder("Columns"));
		return column_panel;
	}
	
	private JPanel createBodyPanel()
	{
		JPanel body_panel = new JPanel(new BorderLayout());
		JPanel table_panel = createTablePanel();
		this.options_panel = createOptionsPanel();
		body_panel.add(table_panel,BorderLayout.CENTER);
		body_panel.add(this.options_panel,BorderLayout.SOUTH);
		return body_panel;
	}
	
	private JPanel createTablePanel()
	{
		// Auto-resize is off so the preferred widths from resizeColumns are used as they are.
		// Selection is by column only, which drives the options panel.
		this.table = new EclipseTable(new EclipseTableColumn[0],false,false,false);
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.table.setColumnSelectionAllowed(true);
		this.table.setRowSelectionAllowed(false);
		this.table.setDoAlternateRowColoring(false);
		this.table.getColumnModel().getSelectionModel().addListSelectionListener(this);
		// Resizes of the scroll container reach componentResized and related methods, which
		// recompute pixel widths.
		this.table.getScrollContainer().addComponentListener(this);
		this.table.getTableHeader().addMouseListener(new MouseAdapter()
		{
			private boolean is_resizing = false;
			private TableColumn resize_column = null;
			
			public void mousePressed(MouseEvent evt)
			{
				JTableHeader header = (JTableHeader)evt.getSource();
				// A press on a column border marks a resize; the column being resized is kept so
				// its final pixel width can be stored on release.
				if (header.getResizingColumn() != null)
				{
					is_resizing = true;
					resize_column = header.getResizingColumn();
				}
				// Clearing on press and reselecting on release makes a header click select that
				// column.
				table.clearSelection();
			}
			
			public void mouseReleased(MouseEvent evt)
			{
				JTableHeader header = (JTableHeader)evt.getSource();
				if (is_resizing)
				{
					resizeColumns(resize_column);
					is_resizing = false;
					resize_column = null;
				}
				int index = header.getColumnModel().getColumnIndexAtX(evt.getX());
				int not_negative = Math.max(0,index);
				// The column under the mouse is clamped to the valid range, so a release left of
				// or beyond the columns selects the first or last column.
				table.selectCellAt(0,Math.min(not_negative,table.getColumnCount()-1));
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(this.table.getScrollContainer());
		panel.setBorder(BorderFactory.createTitledBorder("Order Entry Body"));
		return panel;
	}
	
	private JPanel createOptionsPanel()
	{
		// Justification is limited to L or R.
		EDynArray ids = new EDynArray(("L,R".replace(',','\u00fd')));
		EDynArray disps = new EDynArray(("L - Left,R - Right".replace(',','\u00fd')));
		Validation just_val = new DataValidation(ids,disps);
		
		// The second argument of each checkbox is the same string actionPerformed dispatches on,
		// e.g. "Update Allowed".
		this.opt_upd_allowed_box = new EclipseCheckBox("Update ","Update Allowed");
		this.opt_prev_focus = new EclipseCheckBox("Prevent ","Prevent Focus");
		this.opt_multi_line_box = new EclipseCheckBox("Multi Lined","Multi-Lined");
		this.opt_ovrd_allowed_box = new EclipseCheckBox("Override","Override Allowed");
		this.opt_heading_field = new InputField("Opt",null,  -1,true);
		this.opt_width_field = new NumberInput("Width",0,0,true);
		this.opt_dec_field = new NumberInput("Decimal Places",0,0,true);
		this.opt_conv_field = new NumberInput("Conversion",0,0,true);
		this.opt_just_field = new InputField("Justification",just_val,-1,true);
		
		this.opt_upd_allowed_box.addActionListener(this);
		this.opt_prev_focus.addActionListener(this);
		this.opt_multi_line_box.addActionListener(this);
		this.opt_ovrd_allowed_box.addActionListener(this);
		
		this.opt_heading_field.addInputChangeListener(this);
		this.opt_width_field.addInputChangeListener(this);
		this.opt_dec_field.addInputChangeListener(this);
		this.opt_conv_field.addInputChangeListener(this);
		this.opt_just_field.addInputChangeListener(this);
		
		// Width is capped at 100, and decimal places and conversion at 9.
		this.opt_width_field.setMaximumRange(100);
		this.opt_dec_field.setMaximumRange(9);
		this.opt_conv_field.setMaximumRange(9);
		
		this.opt_heading_field.setPreferredWidth(10);
		this.opt_width_field.setPreferredWidth(3);
		this.opt_dec_field.setPreferredWidth(3);
		this.opt_conv_field.setPreferredWidth(3);
		this.opt_just_field.setPreferredWidth(3);
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0; c.gridy = 0; panel.add(this.opt_upd_allowed_box,c);
		c.gridy = 1; panel.add(this.opt_prev_focus,c);
		c.gridy = 2; panel.add(this.opt_multi_line_box,c);
		c.gridy = 3; panel.add(this.opt_ovrd_allowed_box,c);
		
		c.gridx = 1; c.gridy = 0; panel.add(new JLabel("Heading"),c);
		c.gridy = 2; panel.add(new JLabel("Width"),c);
		c.gridy = 3; panel.add(new JLabel("Decimal Places"),c);

		c.gridwidth = 3; c.weightx = 1; c.gridx = 2;
		c.gridy = 0; panel.add(this.opt_heading_field,c);
		c.gridwidth = 1; c.weightx = .5;
		c.gridy = 2; panel.add(this.opt_width_field,c);
		c.gridy = 3; panel.add(this.opt_dec_field,c);

		c.weightx = 0; c.gridx = 3;
		c.gridy = 2; panel.add(new JLabel("Conversion"),c);
		c.gridy = 3; panel.add(new JLabel("Justification"),c);

		c.weightx = .5; c.gridx = 4;
		c.gridy = 2; panel.add(this.opt_conv_field,c);
		c.gridy = 3; panel.add(this.opt_just_field,c);
		
		
		panel.setBorder(BorderFactory.createTitledBorder("Column Options"));
		return panel;
	}
	
	private EclipseStatusBar createStatusBar()
	{
		// The status bar shows the width formula, where the layout is displayed, the view-only
		// label, the open-to text and the version. undoVersionImpl reads the open-to and version
		// labels.
		this.formula_panel = new FormulaPanel();
		this.displayed_in_label = new JLabel();
		this.open_to_label = new JLabel();
		this.version_label = new JLabel();
		EclipseStatusBar bar = new EclipseStatusBar();
		this.displayed_in_label.setForeground(Color.BLUE);
		this.open_to_label.setForeground(Color.red);
		this.open_to_label.setHorizontalAlignment(SwingConstants.CENTER);
		getViewOnlyLabel().setHorizontalAlignment(SwingConstants.CENTER);
		bar.add(this.formula_panel,1);
		bar.add("Displayed In: ",this.displayed_in_label,15,0);
		bar.add(getViewOnlyLabel(),8,0);
		bar.add("Open To: ",this.open_to_label,14,0);
		bar.add("Version: ",this.version_label,10,0);
		return bar;
	}
	
	// ---------------------------------------------------------------
	//-----------------     INTERNAL CLASS         --------------------
	// ---------------------------------------------------------------
	
	public class PEResults
	{
		public boolean retry;
		public boolean can_continue;
		
		public PEResults(boolean retry, boolean can_continue)
		{
			this.retry = retry;
			this.can_continue = can_continue;
		}
	}
	
	
	/**
	 * Shows "Column Widths + n Column Separators = t Total Width" with the values passed to
	 * setValues.
	 */
	public class FormulaPanel
		extends JPanel
	{
		private JLabel separators_label;
		private JLabel total_width_label;
		
		public FormulaPanel()
		{
			super(new FlowLayout(FlowLayout.LEFT,0,0));
			this.separators_label = new JLabel();
			this.total_width_label = new JLabel();
			this.separators_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
			this.total_width_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
			add(new JLabel("Column Widths + "));
			add(this.separators_label);
			add(new JLabel(" Column Separators = ")); 
			add(this.total_width_label);
			add(new JLabel(" Total Width"));
		}
		
		public void setValues(int separator_count, int total_width)
		{
			this.separators_label.setText(Integer.toString(separator_count));
			this.total_width_label.setText(Integer.toString(total_width));
		}
	}
	
	/**
	 * Tree of available column elements whose nodes hold whole column_data entries.
	 */
	public class VETree
		extends ETree
	{
		/**
		 * Field initializers run after super(root), so this takes the size ETree reports and fixes
		 * its width at 220 px for the split pane's left side.
		 */
		private Dimension preferred_size = super.getPreferredScrollableViewportSize();
		
		public VETree(DefaultMutableTreeNode root)
		{
			super(root);
			this.preferred_size.width = 220;
			// Sets up Alt+Ctrl dragging from this tree; the helper registers itself as a key
			// listener and drag gesture listener on the tree.
			new TreeDragSource(this);
		}
		
		public Dimension getPreferredScrollableViewportSize()
		{
			return this.preferred_size;
		}
		
		public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			String data = value.toString();
			if (data == null) return "";
			// Only the first value of the node's text is displayed, so a branch shows just its
			// element ID rather than its whole entry.
			return Tools.field(data,EDynArray.AT_VM,ID_FIELD.vm_pos);
		}
	}
	
	/**
	 * Accepts only drags carrying TREE_DATA_FLAVOR; dragOver repeats the check so the cursor keeps
	 * showing accept or reject.
	 */
	public class TableDropTargetListener implements java.awt.dnd.DropTargetListener
	{
		public TableDropTargetListener(){}

		public void dragEnter(DropTargetDragEvent dtde)
		{
			if (!dtde.isDataFlavorSupported(TREE_DATA_FLAVOR))
			{
				dtde.rejectDrag();
			}
			else
			{
				dtde.acceptDrag(DnDConstants.ACTION_MOVE);
			}
		}
		
		public void dragOver(DropTargetDragEvent dtde)
		{
			this.dragEnter(dtde);
		}
		
		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}
		
		public void dragExit(DropTargetEvent dte)
		{
		}
		
		public void drop(DropTargetDropEvent dtde)
		{
			if (dtde.isDataFlavorSupported(TREE_DATA_FLAVOR))
			{
				// The drop location goes straight to addColumn, which reads it with columnAtPoint
				// to choose where the new columns go.
				addColumn(dtde.getLocation());
			}		
		}
	}
	
	/**
	 * Accepts only drags carrying TABLE_DATA_FLAVOR, as copies.
	 */
	public class TreeDropTargetListener implements java.awt.dnd.DropTargetListener
	{
		public TreeDropTargetListener(){}

		public void dragEnter(DropTargetDragEvent dtde)
		{
			if (!dtde.isDataFlavorSupported(TABLE_DATA_FLAVOR))
			{
				dtde.rejectDrag();
			}
			else
			{
				dtde.acceptDrag(DnDConstants.ACTION_COPY);
			}
		}
		
		public void dragOver(DropTargetDragEvent dtde)
		{
			this.dragEnter(dtde);
		}
		
		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}
		
		public void dragExit(DropTargetEvent dte)
		{
		}
		
		public void drop(DropTargetDropEvent dtde)
		{
			if (dtde.isDataFlavorSupported(TABLE_DATA_FLAVOR))
			{
				// The drop removes whatever table columns are currently selected.
				removeColumn();
			}		
		}
	}

	/**
	 * Invisible panel laid over the tree while Alt and Ctrl are held. It shows the drag cursor,
	 * acts as the component the drag gesture recognizer watches, and hides itself again on key
	 * release, frame deactivation or the end of a drag.
	 */
	public class TreeDragSource
		extends JPanel
		implements
			KeyListener,
			DragSourceListener,
			DragGestureListener,
			EclipseFrameListener
	{
		private ETree tree;
		private JLayeredPane layered_pane;
		private EclipseFrame parent_frame;
		
		public TreeDragSource(ETree target_tree)
		{
			this.tree = target_tree;
			this.tree.addKeyListener(this);
			new TreeDragGestureRecognizer(DragSource.getDefaultDragSource(),this,this);
			super.setRequestFocusEnabled(false);
			super.setOpaque(false);
			super.setVisible(false);

			// DRAG_CURSOR is static, so it is created once and shared by all instances; if the
			// image cannot be loaded, the hand cursor is used instead.
			if (DRAG_CURSOR == null)
			{
				try
				{
					java.awt.Image image = com.obnedor.ImageLoader.getImageIcon("drag_table.gif").getImage();
					DRAG_CURSOR = java.awt.Toolkit.getDefaultToolkit().createCustomCursor(image,new java.awt.Point(2,2),"Table Drag Cursor");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					DRAG_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				}
			}
			super.setCursor(DRAG_CURSOR);
		}
		
		public void setVisible(boolean vis)
		{
			if (vis != isVisible())
			{
				if (vis)
				{
					Dimension d = new Dimension();
					Component table_container = tree.getParent();
					// Only shown when the tree sits in a viewport. The overlay covers the scroll
					// pane from its top-left corner, converted to layered-pane coordinates: it
					// takes the scroll pane's width and the smaller of the tree's and scroll
					// pane's heights.
					if (!(table_container instanceof JViewport)) return;
					table_container = table_container.getParent();
					layered_pane = this.tree.getRootPane().getLayeredPane();
					Point p = new Point(0,0);
					SwingUtilities.convertPointToScreen(p,table_container);
					SwingUtilities.convertPointFromScreen(p,layered_pane);
					d.width = table_container.getWidth();
					d.height = Math.min(tree.getHeight(), table_container.getHeight());
					setLocation(p);
					setSize(d);
					layered_pane.add(this,JLayeredPane.DRAG_LAYER);
					EclipseFrame parent_frame = table.getContentPane().getParentFrame();
					if (parent_frame != null) parent_frame.addEclipseFrameListener(this);
				}
				else
				{
					if (layered_pane != null) layered_pane.remove(this);
					if (parent_frame != null) 
					{
						parent_frame.removeEclipseFrameListener(this);
						parent_frame = null;
					}
				}
				super.setVisible(vis);
			}
		}
		
		/**
		 * The drag origin is in this overlay's coordinates, so it is converted through screen
		 * coordinates to the tree's before the path under it is found.
		 */
		public void dragGestureRecognized(DragGestureEvent e)
		{
			boolean do_drag = false;
			Point src_point = e.getDragOrigin();
			SwingUtilities.convertPointToScreen(src_point,this);
			Point p = new Point(0,0);
			SwingUtilities.convertPointToScreen(p,tree);
			Rectangle rect = new Rectangle(p,tree.getSize());
			if (rect.contains(src_point))
			{
				SwingUtilities.convertPointFromScreen(src_point,tree);
				TreePath path = tree.getClosestPathForLocation(src_point.x, src_point.y);
				TreePath[] paths = tree.getSelectionPaths();
				// The drag starts only when the path nearest the origin is one of the selected
				// paths, so the user must press on a selected element.
				if (paths != null)
				{
					for (int j=0; j<paths.length; j++)
					{
						if (paths[j] == path) do_drag = true;
					}
				}
			}
			
			if (do_drag) 
			{
				// The overlay is hidden before the drag so the drop can reach the table.
				setVisible(false);
				try
				{
					e.startDrag(null,new TreeTransferable(),this);
				}
				catch (InvalidDnDOperationException ex)
				{
					// the drag could not be started; ignore it
				}
			}
		}
		
		/**
		 * The overlay is hidden whether the drop succeeded or not.
		 */
		public void dragDropEnd(DragSourceDropEvent e)
		{
			setVisible(false);
		}
		
		public void dragEnter(DragSourceDragEvent e)
		{
		}
		
		public void dragOver(DragSourceDragEvent e)
		{
		}
		
		public void dragExit(DragSourceEvent e)
		{
		}
		
		public void dropActionChanged(DragSourceDragEvent e)
		{
		}
		
		public void keyPressed(KeyEvent e)
		{
			int kc = e.getKeyCode();
			// Shows the overlay only when the key pressed is Alt or Ctrl and the modifiers are
			// exactly Alt+Ctrl, e.g. holding Ctrl and then pressing Alt; any other key press hides
			// it.
			setVisible((kc == KeyEvent.VK_ALT || kc == KeyEvent.VK_CONTROL ) && e.getModifiers() == (InputEvent.ALT_MASK|InputEvent.CTRL_MASK));
		}
		
		public void keyReleased(KeyEvent e)
		{
			// Releasing any key hides the overlay.
			setVisible(false);
		}
		
		public void keyTyped(KeyEvent e)
		{
		}
		
		public boolean isFocusTraversable()
		{
			return false;
		}
		
		public final void frameDeactivated(EclipseFrameEvent e)
		{
			// Losing frame focus hides the overlay so it is not left over the tree.
			setVisible(false);
		}
		
		public void frameOpened(EclipseFrameEvent e)
		{
		}

		public void frameClosing(EclipseFrameEvent e)
		{
		}

		public void frameClosed(EclipseFrameEvent e)
		{
		}

		public void frameActivated(EclipseFrameEvent e)
		{
		}

		public void frameIconified(EclipseFrameEvent e)
		{
		}

		public void frameDeiconified(EclipseFrameEvent e)
		{
		}
		
	}

	/**
	 * Carries only TREE_DATA_FLAVOR, checked by reference. The data is a fixed string; the
	 * receiver uses the tree selection, not the transferred value.
	 */
	public class TreeTransferable implements java.awt.datatransfer.Transferable
	{
		public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[]{TREE_DATA_FLAVOR};
		}
		
		public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor)
		{
			return (flavor == TREE_DATA_FLAVOR);
		}
		
		public Object getTransferData(java.awt.datatransfer.DataFlavor flavor)
			throws java.awt.datatransfer.UnsupportedFlavorException, IOException
		{
			return "TREE_DATA_FLAVOR";
		}
	}

	private static class TreeDragGestureRecognizer 
		extends MouseDragGestureRecognizer 
	{
		public TreeDragGestureRecognizer(DragSource ds, Component c, DragGestureListener dgl)
		{
			super(ds, c, java.awt.dnd.DnDConstants.ACTION_MOVE, dgl);
		}
		
		public void mouseDragged(MouseEvent e)
		{
			// A drag counts as a gesture only with exactly left button, Alt and Ctrl; any other
			// combination, including an added Shift, is ignored.
			if (e.getModifiers() == (InputEvent.BUTTON1_MASK | (InputEvent.ALT_MASK | InputEvent.CTRL_MASK)))
			{
				appendEvent(e);
				fireDragGestureRecognized(DnDConstants.ACTION_MOVE, e.getPoint());
			}
		}
	}
	
	/**
	 * Modal dialog asking for a new template ID and description. OK requires a non-empty ID, while
	 * Cancel and F12 clear both fields so getNewID returns an empty ID and showTemplateMaintImpl
	 * stops.
	 */
	class NewTemplateDialog
		extends ContentPane
		implements InputChangeListener
	{
		private InputField id_field;
		private InputField desc_field;
		
		public NewTemplateDialog()
		{
			super("New Order Entry View Template");
			ActionMap amap = getActionMap();
			InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			amap.put("f12-action",new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					id_field.setValue("");
					desc_field.setValue("");
					closeWindow();
				}
			});
			// F12 fires on key release anywhere inside the dialog.
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12,0,true),"f12-action");
			this.id_field = new InputField("Id",new Validation("","MCU"),-1,true);
			this.desc_field = new InputField("Description",null,-1,true);
		}

		public String getNewID()
		{
			return this.id_field.getID();
		}
	
		public String getNewDesc()
		{
			return this.desc_field.getID();
		}
		
		public void inputValueChanged(InputChangeEvent e)
		{
			if (e.getSource().equals(this.id_field))
			{
				checkID();
			}
		}
	
		/**
		 * Looks up the ID with the "*" prefix that showTemplateMaintImpl will add; an existing
		 * record clears the ID field and refocuses it.
		 */
		private void checkID()
		{
			String id = this.id_field.getID();
			EDynArray rec = Tools.readRecord("OE.VIEWS","*" + id,1);
			if (rec != null)
			{
				EclipseOptionPane.showErrorMessage("checkID",this,id + " already exists!  Please choos another ID.");
				this.id_field.setValue("");
				this.id_field.requestFocus();
			}
		}
		
		public void actionPerformed(ActionEvent e)
		{
			String command = e.getActionCommand();
			if (command.equals("OK"))
			{
				if (this.id_field.getID().equals(""))
				{
					EclipseOptionPane.showErrorMessage("actionPerformed",this,"You must enter an ID to continue.");
					id_field.requestFocus();
					return;
				}
				closeWindow();
			}
			else if (command.equals("Cancel"))
			{
				this.id_field.setValue("");
				this.desc_field.setValue("");
				closeWindow();
			}
		}
	
		public void initContent()
		{
			this.id_field.addInputChangeListener(this);
			this.id_field.setPreferredWidth(12);
			com.obnedor.inputs.InputPanel input_panel = new com.obnedor.inputs.InputPanel();
			input_panel.add("New Template ID",this.id_field);
			input_panel.add("Template Description",this.desc_field);
			input_panel.setBorder(BorderFactory.createTitledBorder(""));
			EButton ok_button = new EButton("","OK",'O',this);
			EButton cancel_button = new EButton("","Cancel",'C',this);
			JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));	
			button_panel.add(ok_button);
			button_panel.add(cancel_button);
			setLayout(new BorderLayout());
			add(input_panel,BorderLayout.CENTER);
			add(button_panel,BorderLayout.SOUTH);
		}
	}	
	
	// ---------------------------------------------------------------
	// ----------   CLASS FIELDS AND CONSTANTS        ----------------
	// ---------------------------------------------------------------

	private SessionId sid = new SessionId();
	/**
	 * Null when no record is loaded; most actions check for this before touching it.
	 */
	private OEView oe_view;
	/**
	 * One entry per available view element, filled by the subroutine and used by the tree and
	 * addColumn.
	 */
	private EDynArray column_data;
	private InputField id_field;
	private InputField mode_field;
	private InputField desc_field;
	private EclipseCheckBox opt_upd_allowed_box;
	private EclipseCheckBox opt_prev_focus;
	private EclipseCheckBox opt_multi_line_box;
	private EclipseCheckBox opt_ovrd_allowed_box;
	private InputField opt_heading_field;
	private NumberInput opt_width_field;
	private NumberInput opt_dec_field;
	private NumberInput opt_conv_field;
	private InputField opt_just_field;
	private FormulaPanel formula_panel;
	private JLabel displayed_in_label;
	private JLabel open_to_label;
	private JLabel version_label;
	
	private EclipseTable table;
	private VETree tree;
	private DefaultMutableTreeNode root;
	private EclipseArrowButton add_button;
	private EclipseArrowButton remove_button;

	private JPanel body_panel;
	private JPanel options_panel;
	private JSplitPane split_pane;
	
	/**
	 * Positions of values within one column_data entry, read from a tree node's user object in
	 * addColumn and VETree; they match the leaf positions used in insertColumnBranch.
	 */
	private static final FieldKey ID_FIELD 					= FieldKey.getFieldKey(1,1);
	private static final FieldKey DESC_FIELD 				= FieldKey.getFieldKey(1,2);
	private static final FieldKey UPD_ALLOWED_FIELD 		= FieldKey.getFieldKey(1,3);
	private static final FieldKey CONV_FIELD 				= FieldKey.getFieldKey(1,5);
	private static final FieldKey MULTI_LINED_FIELD 		= FieldKey.getFieldKey(1,6);
	private static final FieldKey JUSTIFICATION_FIELD  		= FieldKey.getFieldKey(1,7);
	private static final FieldKey OVRD_ALLOWED_FIELD	    = FieldKey.getFieldKey(1,8);
	private static final FieldKey DECIMAL_PLACES_FIELD		= FieldKey.getFieldKey(1,9);
	private static final FieldKey FORMAT_CODE_FIELD 		= FieldKey.getFieldKey(1,10);

	/**
	 * Both flavors are compared by reference in TreeTransferable, so the same static instances
	 * must be used on both sides of a drag.
	 */
	private static final DataFlavor TABLE_DATA_FLAVOR = new DataFlavor(String.class, "OrderViewMaintenance.table");
	private static final DataFlavor TREE_DATA_FLAVOR = new DataFlavor(String.class, "OrderViewMaintenance.tree");
	/**
	 * Created by the first TreeDragSource and reused afterwards.
	 */
	private static java.awt.Cursor DRAG_CURSOR = null;
	
	/**
	 * Used as the source name for both the error dialog and the logger.
	 */
	private static final String CLASS_NAME = OrderViewMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
