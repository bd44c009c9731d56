package com.obnedor.orderentry.sales;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseNumberRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Simple panel for viewing and altering box summary.
 */
public class SOEBoxSummary extends ContentPane implements ActionListener, TableInputChangeListener
{
/**
 * Create the box summary panel.
 *
 * @param	order the open Ledger.
 */
public SOEBoxSummary(Ledger order)
{
	this.order = order;
	setNoWindowCloseIfUnvalidated(true);
	createContent();
	init();
}

/**
 * Return a return value for this call.
 */
public String getReturnValue()
{
	return "";
}

/**
 * Return the title for this content area.
 *
 * @return	the title for this content area.
 */
public String getTitle()
{
	return "Box Summary - " + order.getID();
}

/**
 * Initialize the eclipse table with beginning data.
 */
protected void init()
{
	try
	{
		OESubroutine subr = new OESubroutine(order.getID(), "SOE.BOX.TOTALS", 7);
		subr.setArg(0, order.getID());
		subr.setArg(1, "" + order.getGen());
		subr.setArg(6, order.isViewOnly());
		subr.call();
		boxes = new EDynArray(subr.getArg(2));
		sales = new EDynArray(subr.getArg(3));
		weights = new EDynArray(subr.getArg(4));
		freights = new EDynArray(subr.getArg(5));
		// The row count comes from the box list alone; sales, freights and weights are read at the
		// same position, so a shorter list there yields an empty or zero cell rather than a
		// shorter table.
		int bct = boxes.dcount(1, 1);
		EDynArray data = new EDynArray();
		for (int ln = 1; ln <= bct; ln++)
		{
			double sale = sales.toDouble(1, 1, ln);
			double freight = freights.toDouble(1, 1, ln);
			// Total is computed here for display only; it is not recomputed when the freight cell
			// is edited, so an edited row keeps its loaded total until reload.
			double total = sale + freight;
			double weight = weights.toDouble(1, 1, ln);
			data.set(ln, 1, boxes.get(1, 1, ln));
			data.set(ln, 2, sale);
			data.set(ln, 3, freight);
			data.set(ln, 4, total);
			data.set(ln, 5, weight);
		}
		table.setData(data);
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * This method is called when an input change has accepted.
 *
 * @param	evt the table input change event.
 */
public void inputValueChanged(TableInputChangeEvent evt)
{
	int row = evt.getRow();
	// Table rows are zero-based while the dynamic array values are one-based, so row 0 writes
	// value 1 of the freight list.
	freights.set(1, 1, row + 1, evt.getNewID());
	// Setting this flag is what makes Save and the close prompt do anything; update returns at
	// once while it is false.
	changed = true;
}

/**
 * Return true if the client maintains its own menu(s).
 * Default is false.
 *
 * @return	true if the client maintains its own menu(s).
 */
public boolean hasExternalMenus()
{
	return true;
}

/**
 * Return array of top-level menus.
 */
public Component[] getExternalMenus()
{
	EMenu[] menu = new EMenu[2];
	menu[0] = new EMenu("File", 'F');
	menu[0].addItem("Save", KeyEvent.VK_S, 0, this);
	menu[0].addExitItem(this);
	menu[1] = new EMenu("Labels", 'L');
	menu[1].addItem("Print Labels", KeyEvent.VK_P, 0, this);
	menu[1].addItem("Extra Labels", KeyEvent.VK_E, 0, this);
	// Both label items are added but start disabled, and nothing here enables them.
	menu[1].getItem(0).setEnabled(false);
	menu[1].getItem(1).setEnabled(false);
	return menu;
}

/**
 * Respond to a button or menu item selection.
 *
 * @param	evt the fired event.
 */
public void actionPerformed(ActionEvent evt)
{
	Object src = evt.getSource();
	if (src instanceof JMenuItem || src instanceof EButton)
	{
		menuActionPerformed(evt);
	}
}

/**
 * Perform action.
 *
 * @param	evt fired event.
 */
protected void menuActionPerformed(ActionEvent evt)
{
	String cmd = evt.getActionCommand();
	if (cmd.equals("Save"))
	{
		update();
	}
	else if (cmd.equals("Exit"))
	{
		closeWindow();
	}
}

/**
 * This method is called when the window has requested to close.
 *
 * @return	true if the window should be allowed to close; false if the close should be prevented.
 */
public boolean windowCloseAllowed()
{
	if (changed)
	{
		// Options 4 and 3 select the button set and icon; a return of 6 is taken as yes and 1 as
		// no, and anything else, such as cancel, keeps the window open.
		int opt = EclipseOptionPane.showConfirmDialog("Box Summary", this, "Save changes before exit?", "Box Summary", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		if (opt == EclipseOptionPane.YES_OPTION)
		{
			// A failed save leaves the changed flag set, so the window stays open with the edits.
			update();
			return !changed;
		}
		else if (opt == EclipseOptionPane.NO_OPTION)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	else
	{
		return true;
	}
}

/**
 * Update the ledger with any changes.
 */
protected void update()
{
	// Nothing is sent when no freight value was edited, so Save on an untouched table makes no
	// call.
	if (!changed)
	{
		return;
	}
	try
	{
		OESubroutine subr = new OESubroutine(order, "SOE.BOX.SUMMARY.UPD", 5);
		subr.setArg(0, order.getID());
		subr.setArg(1, order.getGen());
		subr.setArg(2, order.getQSign());
		// The boxes and freights are sent whole, in the same order they were loaded, so the
		// receiving routine can pair them by position.
		subr.setArg(3, boxes.toString());
		subr.setArg(4, freights.toString());
		subr.call();
		// Cleared only after the call returns; if it throws, the flag stays set and the close
		// prompt will ask again.
		changed = false;
	}
	catch (Exception e)
	{
		LOGGER.error("Failed to complete call to subroutine SOE.BOX.SUMMARY.UPD.", e);
	}
}

/**
 * Build the GUI and add components to this panel.
 */
protected void createContent()
{
	String weight_str = Common.getField(51);
	// The weight column shows this many decimals, taken from a common field, so weight precision
	// follows that setting rather than a fixed value.
	prd_weight = Tools.uniInt(weight_str);
	columns = new EclipseTableColumn[5];
	columns[0] = TableColumnFactory.createNumberColumn("Box #", 0, 0, false, 4);
	columns[1] = TableColumnFactory.createNumberColumn("Subtotal", 2, 2, false, 13);
	// Freight is the only column that can be edited, and only when the order is not view-only.
	columns[2] = TableColumnFactory.createNumberColumn("Freight Amount", 2, 2, !order.isViewOnly(), 13);
	columns[3] = TableColumnFactory.createNumberColumn("Total", 2, 2, false, 13);
	columns[4] = TableColumnFactory.createNumberColumn("Weight", prd_weight, prd_weight, false, true, false, true, 13);
	table = new EclipseTable(columns, false);
	table.setHelpID("soeBoxSummaryTable");
	table.addTableInputChangeListener(this);
	((EclipseNumberRenderer)columns[0].getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
	JScrollPane pane = new JScrollPane(table);
	Dimension dim = table.getPreferredScrollableViewportSize();
	// The viewport is sized to show five rows; more boxes scroll.
	dim.height = 5 * table.getRowHeight();
	pane.setPreferredSize(dim);
	EclipseStatusBar status_bar = new EclipseStatusBar();
	JLabel status_label = new JLabel("");
	status_bar.add("", status_label, 30, 1.0);
	if (order.isViewOnly())
	{
		status_label.setText("View Only");
	}
	status_label.setForeground(Color.red);
	setLayout(new BorderLayout());
	add(pane, BorderLayout.CENTER);
	add(status_bar, BorderLayout.SOUTH);
}

/*
** Protected Data
*/
protected EclipseTableColumn columns[];
protected EclipseTable table;
protected Ledger order;
protected int prd_weight;
protected boolean changed;
protected EDynArray boxes;
protected EDynArray sales;
protected EDynArray weights;
protected EDynArray freights;

/*
 * Private Data
 */
private static final Logger	LOGGER	= Logger.getLogger(SOEBoxSummary.class);
}
