package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.FieldKey;
import com.obnedor.files.ProductBranch;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/** This is the Freight Factor Maintenance Screen which maintains freight
    factors by branch for either products or buy lines.
*/
public class FreightFactorMaint extends ContentPane
	implements ActionListener, TableInputChangeListener
{

	/** Constructor.
	  @param ftype Type of maintenance - 'P' (product) or 'B' (buyline)
	  @param file Branchated file to use for freight factors (i.e. ProductBranch or BuyLineBranch).
	  @param init_br First branch to display in table.
	  @param title_desc Descriptor for type of maintenance (i.e. "Branch/Territory Specific",
	    "Supplier/Branch Specific")
	  @param view_only Indicator that this screen should be display in viewonly mode. This
	    allows users to look at freight factors, but not change them.
	*/
	public FreightFactorMaint (char ftype, BranchatedFile file, String init_br, String title_desc,
        boolean view_only)
	{
		this.ftype = ftype;
		this.file_br = file;
		this.init_br = init_br;
		// An empty initial branch is treated the same as null.
		if (init_br != null && init_br.equals("")) this.init_br = null;

		view_only_ovrd = view_only;
		this.title_desc = title_desc;
	}

	/** This method handles button clicks and menu clicks.
	*/
	public void actionPerformed(ActionEvent ev)
	{
		String cmd;

		cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) closeWindow();
	}

	/** This method is called before the screen is closed and handles any changes that were made
	    during the session.
	*/
	public boolean windowCloseAllowed()
	{
		int ret_val;

		if (file_br.isChanged())
		{
			// 6 = save, 0 = cancel, 1 = discard
			ret_val = EclipseOptionPane.showSaveDialog(this);
			// The three return codes are 6 to save, 0 to cancel, and 1 to discard. Any other value
			// falls through and still allows the close without committing.
			if (ret_val == EclipseOptionPane.YES_OPTION)
			{
				file_br.commitChanges();
				return true;
			}
			else if (ret_val == EclipseOptionPane.CANCEL_OPTION)
			{
				// Returning false keeps the screen open with the pending changes intact.
				return false;
			}
			else if (ret_val == EclipseOptionPane.NO_OPTION)
			{
				file_br.ignoreChanges();
				return true;
			}
		}
		else file_br.ignoreChanges();

		return true;
	}

	/** This method sets up the screen once it opens.
	*/
	public void frameOpened(EclipseFrameEvent ev)
	{
		// startChanges must run before table.setData so that edits made in the table are tracked
		// for windowCloseAllowed.
		file_br.startChanges();
		if (view_only_ovrd)
		{
			vo_label.setText("View Only");
			setViewOnly(true);
		}

		table.setData(file_br, init_br);
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		EMenu[] menues = new EMenu[1];
		menues[0] = new EMenu("File", 'F', this, this);
		table.addStandardMenuItems(menues[0]);
		menues[0].addSeparator();
		menues[0].addItem("Exit", 120, 0, this);

		return menues;
	}

	public void initContent()
	{
		FieldKey[] keys;
		EclipseTableColumn[] cols;
		EclipseStatusBar sbar;

		keys = new FieldKey[2];
		// If ftype is neither 'P' nor 'B', both keys stay null when they are passed to the table.
		if (ftype == 'P')
		{
			keys[0] = ProductBranch.BRANCHES;
			keys[1] = ProductBranch.FREIGHT_FACTOR;
		}
		else if (ftype == 'B')
		{
			keys[0] = BuyLineBranch.BRANCH_INDEX;
			keys[1] = BuyLineBranch.FREIGHT_FACTOR;
		}

		cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createBranchColumn("Branch/Terr", false, 7, true, true, 18);
		// This column holds the freight factor, the numeric value edited for each branch or
		// territory.
		cols[1] = TableColumnFactory.createNumberColumn("Freight Factor", 2, 4, 4, true, 25);

		table = new BranchatedTable(cols, keys);
		table.addTableInputChangeListener(this);

		sbar = new EclipseStatusBar();
		vo_label = new JLabel();
		vo_label.setForeground(Color.red);
		sbar.add(vo_label, 10, 1.0);
		sbar.add(table.getHierarchyLabel(), 5, .5);
		// Registering the table as a view-only component lets setViewOnly in frameOpened block
		// edits to it.
		addViewOnlyComponent(table);

		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);

		pack();
		setTitle("Freight Factor Maintenance - " + title_desc);
	}

	private BranchatedTable table;
	private String init_br;
	private char ftype;
	private BranchatedFile file_br;
	private boolean view_only_ovrd;
	private String title_desc;
	private JLabel vo_label;
}
