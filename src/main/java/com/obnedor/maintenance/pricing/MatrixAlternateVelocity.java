/*
 * Edits an alternate velocity ranking for a pricing Matrix: a rank number plus a grid of six
 * basis/formula column pairs, one pair per quantity-break range. initContent builds the grid
 * (createTable) and the rank input, frameOpened fills them from the matrix through display and
 * then applies view-only, and save writes them back to the matrix's ALT_RANK_NOS, ALT_RANK_BASIS
 * and ALT_RANK_FORMS fields. Both change listeners set the shared changed flag; windowCloseAllowed
 * checks it to offer a save, and save clears it. initContent must run before frameOpened, because
 * display uses the table, rank input and id label created there.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Matrix;
import com.obnedor.files.PriceLine;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.MatrixBasisValidation;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inquiry.CustomerRank;
import com.obnedor.maintenance.PriceLineViewLastRank;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.ColumnGroup;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.GroupableTableHeader;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MatrixAlternateVelocity extends ContentPane implements InputChangeListener, TableInputChangeListener
{
	/**
	 * Rank number typed by the user; save stores it as the second tilde field of the rank number,
	 * after the mode, and display reads it back from that field.
	 */
	protected NumberInput rank_inp;
	protected Matrix matrix;
	/**
	 * "C" gives the customer title and customer ranking dialog, "P" the product ones; it is also
	 * the first tilde field of the saved rank number.
	 */
	protected String mode;
	protected DataGrid table;
	protected JLabel id_label;

	/**
	 * Only stores arguments; no components exist yet, so nothing here may touch the table or
	 * inputs.
	 */
	public MatrixAlternateVelocity (Matrix matrix, String mode, boolean view_only)
	{
		this.view_only = view_only;
		this.mode = mode;
		this.matrix = matrix;
	}

	/**
	 * The grid is filled from the matrix first, and the view-only state is applied afterwards.
	 */
	public void frameOpened (EclipseFrameEvent e)
	{
		display ();
		setViewOnly (view_only);
	}

	/**
	 * createTable runs first because the scroll container added to the centre only exists once the
	 * DataGrid is built.
	 */
	public void initContent ()
	{
		createTable ();
		setLayout (new BorderLayout ());
		add (createInputPanel (), BorderLayout.NORTH);
		add (table.getScrollContainer (), BorderLayout.CENTER);
		id_label = new JLabel ();
		EclipseStatusBar bar = new EclipseStatusBar ();
		bar.add ("Matrix ID : ", id_label, .6);
		bar.add ("", getViewOnlyLabel (), .4);
		add (bar, BorderLayout.SOUTH);
	}

	/**
	 * Any change to the rank input marks the pane dirty.
	 */
	public void inputValueChanged (InputChangeEvent e)
	{
		changed = true;
	}

	/**
	 * Any edit to a grid cell marks the pane dirty.
	 */
	public void inputValueChanged (TableInputChangeEvent e)
	{
		changed = true;
	}

	/**
	 * Yes saves and allows closing, No closes without saving, and any other answer keeps the
	 * window open.
	 */
	public boolean windowCloseAllowed ()
	{
		if (changed)
		{
			int opt = EclipseOptionPane.showSaveDialog ("MxAltSaveDiag", this);

			if (opt == EclipseOptionPane.YES_OPTION)
			{
				save ();
				return true;
			}
			else if (opt == EclipseOptionPane.NO_OPTION)
				return true;
			else
				return false;
		}
		else
			return true;
	}

	/**
	 * Even columns hold basis, odd columns hold formula; a non-empty cell at (row, col) goes to
	 * position col/2+1 of value row+1. For example, a formula in row 0, column 5 is stored at (1,
	 * 1, 3). Cells for which Tools.uniBoolean is false are skipped.
	 */
	protected void save ()
	{
		EDynArray rank_basis = new EDynArray ();
		EDynArray rank_form = new EDynArray ();
		String rank_number = mode + "~" + rank_inp.getID ();

		for (int row = 0; row < table.getRowCount (); row++)
		{
			// Positions follow the pair columns, so blanks keep their place: a row with basis
			// cells in columns 0 and 4 stores them at positions 1 and 3.
			int bpos = 1;
			int fpos = 1;

			for (int col = 0; col < table.getColumnCount (); col++)
			{
				if (col % 2 == 0 && Tools.uniBoolean (table.getIDValueAt (row, col)))
				{
					String bn = table.getIDValueAt (row, col);
					rank_basis.set (1, row + 1, col / 2 + 1, bn);
					bpos++;
				}
				else if (Tools.uniBoolean (table.getIDValueAt (row, col)))
				{
					String form = table.getIDValueAt (row, col);
					rank_form.set (1, row + 1, col / 2 + 1, form);
					fpos++;
				}
			}
		}

		// The rank number is kept if any basis, formula or rank ID exists; otherwise it is saved
		// empty, so mode "C" with nothing entered stores "" instead of "C~".
		if (rank_basis.toBoolean () || rank_form.toBoolean () || Tools.uniBoolean (Tools.field (rank_number, "~", 2)))
			; // Do nothing
		else
			rank_number = "";

		matrix.setField (matrix.ALT_RANK_NOS, rank_number);
		matrix.setField (matrix.ALT_RANK_BASIS, rank_basis);
		matrix.setField (matrix.ALT_RANK_FORMS, rank_form);
		changed = false;
		// Marks the pane's result as OK for the caller of the window.
		setReturnValue (OK_OPTION);
	}

	/**
	 * Builds 12 alternating basis/formula columns and groups each pair under one of six
	 * break-range headers. A header gets the break quantity in parentheses only when that break is
	 * positive; for example, break 1 = 50 yields ">= Break 1 but < Break 2(50)". The first group
	 * never shows a quantity.
	 */
	protected void createTable ()
	{
		EclipseTableColumn cols[] = new EclipseTableColumn[12];

		for (int i = 0; i < 12; i++)
		{
			if (i % 2 == 0)
				cols [i] = createBasisColumn ();
			else
				cols [i] = createFormulaColumn ();
		}

		table = new DataGrid (cols, new EDynArray (new EDynArray ("A\u00feB\u00feC\u00feD\u00feE\u00feF\u00feG")));
		table.setEnabled (true);
		table.setAutoResizeMode (table.AUTO_RESIZE_OFF);
		table.addTableInputChangeListener (this);
		addViewOnlyComponent (table);
		table.setVisibleRowCount (8);
		((JScrollPane) table.getScrollContainer ()).getHorizontalScrollBar ().addAdjustmentListener
			(
			new AdjustmentListener ()
			{
				public void adjustmentValueChanged (AdjustmentEvent e)
				{
					table.getTableHeader ().validate ();
					table.getTableHeader ().repaint ();
					table.validate ();
					table.repaint ();
				}
			}
			);
		// Reports double the normal height so the header has room for the group row above the
		// column titles.
		GroupableTableHeader hdr = new GroupableTableHeader (table.getColumnModel ())
			{
				public Dimension getPreferredSize ()
				{
					preferred_size = super.getPreferredSize ();
					preferred_size.height = preferred_size.height * 2;
					return preferred_size;
				}
			};
		// Group k (k from 2 to 6) shows break k-1 from value 1 of the QTY_BREAKS field.
		EDynArray breaks = matrix.getField (matrix.QTY_BREAKS);
		String qty_break = "";
		ColumnGroup grp = new ColumnGroup ("< Break 1");
		grp.add (cols[0]);
		grp.add (cols[1]);
		hdr.addColumnGroup (grp);
		qty_break = "";

		if (breaks.toInt (1, 1) > 0)
			qty_break = "(" + breaks.toString (1, 1) + ")";

		grp = new ColumnGroup (">= Break 1 but < Break 2" + qty_break);
		grp.add (cols[2]);
		grp.add (cols[3]);
		hdr.addColumnGroup (grp);
		qty_break = "";

		if (breaks.toInt (1, 2) > 0)
			qty_break = "(" + breaks.toString (1, 2) + ")";

		grp = new ColumnGroup (" >= Break 2 but < Break 3" + qty_break);
		grp.add (cols[4]);
		grp.add (cols[5]);
		hdr.addColumnGroup (grp);
		qty_break = "";

		if (breaks.toInt (1, 3) > 0)
			qty_break = "(" + breaks.toString (1, 3) + ")";

		grp = new ColumnGroup (" >= Break 3 but < Break 4" + qty_break);
		grp.add (cols[6]);
		grp.add (cols[7]);
		hdr.addColumnGroup (grp);
		qty_break = "";

		if (breaks.toInt (1, 4) > 0)
			qty_break = "(" + breaks.toString (1, 4) + ")";

		grp = new ColumnGroup (" >= Break 4 but < Break 5" + qty_break);
		grp.add (cols[8]);
		grp.add (cols[9]);
		hdr.addColumnGroup (grp);
		qty_break = "";

		if (breaks.toInt (1, 5) > 0)
			qty_break = "(" + breaks.toString (1, 5) + ")";

		grp = new ColumnGroup (" >= Break 5" + qty_break);
		grp.add (cols[10]);
		grp.add (cols[11]);
		hdr.addColumnGroup (grp);
		table.setTableHeader (hdr);
		table.setData (new EDynArray ("\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe"));
		// Narrows the scroll pane to a third of its preferred width and adds 38 pixels of height;
		// for example, 1200x200 becomes 400x238.
		JScrollPane pane = (JScrollPane) table.getScrollContainer ();
		Dimension d = pane.getPreferredSize ();
		d.width = d.width / 3;
		d.height = d.height + 38;
		pane.setPreferredSize (d);
	}

	public boolean hasExternalMenus ()
	{
		return true;
	}

	/**
	 * Supplies the File menu commands Save, Ranking and Exit, which actionPerformed dispatches on.
	 */
	public Component[] getExternalMenus ()
	{
		EMenu[] menus = new EMenu [1];
		menus [0] = new EMenu ("File", 'F', this, this);
		menus [0].addItem ("Save", 'S', 'S', this, true, true);
		menus [0].addItem ("Ranking", 'R', 'R', this, false, true);
		menus [0].addSeparator ();
		menus [0].addExitItem (this);
		return menus;
	}

	/**
	 * Basis cells are validated against this matrix.
	 */
	private EclipseTableColumn createBasisColumn ()
	{
		return TableColumnFactory.createInputTableColumn ("Basis", new MatrixBasisValidation (matrix), -1, true, false, true, 18);
	}

	private EclipseTableColumn createFormulaColumn ()
	{
		return TableColumnFactory.createInputTableColumn ("Formula", new FormulaValidation (this), -1, true, false, true, 18);
	}

	/**
	 * Lays out a "Rank" label, the stretching rank input and a blank label as trailing padding.
	 */
	protected JPanel createInputPanel ()
	{
		rank_inp = new NumberInput ("rank");
		addViewOnlyComponent(rank_inp);
		rank_inp.addInputChangeListener (this);
		rank_inp.setPreferredWidth (20);
		JPanel p = new JPanel (new GridBagLayout ());
		GridBagConstraints gc = Tools.createConstraints ();
		gc.gridx = 0;
		gc.weightx = 0;
		p.add (new JLabel ("Rank"), gc);
		gc.gridx++;
		gc.weightx = 1;
		p.add (rank_inp, gc);
		gc.gridx++;
		p.add (new JLabel("            "), gc);
		return p;
	}

	public String getTitle()
	{
		if (mode.equals ("C"))
			return "Customer Velocity Pricing - Alternate";
		else
			return "Product Velocity Pricing - Alternate";
	}

	protected void display ()
	{
		String rank_number = matrix.getField (matrix.ALT_RANK_NOS).toString ();
		id_label.setText (matrix.getID ());
		EDynArray rank_basis = matrix.getField (matrix.ALT_RANK_BASIS);
		EDynArray rank_form = matrix.getField (matrix.ALT_RANK_FORMS);
		String cbasis = "Landed Cost\u00fdAvg Landed";
		cbasis += "\u00fd\u00fd\u00fdOrder COGS\u00fd\u00fd\u00fdOrder Comm";
		SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel ();

		// The two strategic basis names are appended only for mode "S" matrices when the SPRC data
		// level is above SWITCH.
		if (matrix.getMode ().equals ("S") && sprcDataLevel.compareTo (SprcDataLevel.SWITCH) > 0)
			cbasis += "\u00fdStrgc List\u00fdStrgc Cost";

		EDynArray valid_cbasis = new EDynArray (cbasis);
		rank_inp.setValue (Tools.field (rank_number,"~", 2));

		for (int row = 0; row < table.getRowCount (); row++)
		{
			int bpos = 1;
			int fpos = 1;

			for (int col = 0; col < table.getColumnCount (); col++)
			{
				if (col % 2 == 0)
				{
					int bn = rank_basis.toInt (1, row + 1, bpos);

					// For price line "GALL", numbers 1 to 20 are shifted by two; for example, a
					// stored 3 shows price-line basis 5.
					if (matrix.getPP ().equals ("GALL") && bn > 0 && bn < 21)
						bn = bn + 2;

					if (bn > 0)
					{
						String value = "";

						// A number of 25 would take entry 5 of valid_cbasis.
						if (bn < 21)
							value = bn + "\u00fc" + new EDynArray (matrix.getPriceLine ().getField (PriceLine.BASIS)).toString (1, bn);
						else
							value = bn + "\u00fc" + valid_cbasis.toString (1, bn - 20);

						table.setValueAtAbsolute (value, row, col, false);
					}

					bpos++;
				}
				else
				{
					String form = rank_form.toString (1, row + 1, fpos);
					table.setValueAtAbsolute (form, row, col, false);
					fpos++;
				}
			}
		}
	}

	/**
	 * Save also clears the flag here, although save itself does the same.
	 */
	public void actionPerformed (ActionEvent e)
	{
		if (e.getActionCommand ().equals ("Exit"))
			closeWindow ();
		else if (e.getActionCommand ().equals ("Save"))
		{
			save ();
			changed = false;
		}
		else if (e.getActionCommand ().equals ("Ranking"))
			showRank ();
	}

	/**
	 * Opens a modal ranking view: the customer rank for the matrix's CC in mode "C", or the last
	 * rank of the matrix's price line in mode "P". Other modes open nothing.
	 */
	protected void showRank ()
	{
		if (mode.equals ("C"))
		{
			CustomerRank rank = new CustomerRank (matrix.getCC ());
			EclipseWindowController.showDialog (this, rank, true);
		}
		else if (mode.equals ("P"))
		{
			PriceLineViewLastRank rank = new PriceLineViewLastRank (matrix.getPriceLine ().getID (), matrix.getPriceLine ().getField (PriceLine.DESCRIPTION));
			EclipseWindowController.showDialog (this, rank, true);
		}
	}

	/**
	 * Dirty flag shared by both listeners, windowCloseAllowed, save and actionPerformed.
	 */
	protected boolean changed = false;
	public static final String OK_OPTION = "OK";
}
