/*
 * Lets a user link a role to UD views and to at most one view template, using two tables: a view
 * table of template-flag and ID rows, and a template table listing the views of the selected
 * template. initContent must run first, because it builds both tables and the templateHash cache.
 * getData then fills the view table from the JAVA.GET.ROLE.UD.VIEWS subroutine. Selection and edit
 * events load template rows into templateHash and set the changed, templateChanged and deletedView
 * flags. update reads those flags to rewrite UD.VIEWS links and send template rows to a second
 * subroutine, then clears them.
 */
package com.obnedor.maintenance.user;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Initials;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements the UD Views tab for Role Maintenance Program
 */
public class UDViewSelection extends ContentPane implements ListSelectionListener,
		ActionListener, TableInputChangeListener, TableRowListener
{
	/**
	 * Column 0 holds the template check flag and column 1 the view or template ID; template IDs
	 * have the form file~id, with SOLAR.UD.VIEWS as the first field.
	 */
	private EclipseTable viewTable;
	private EclipseTable templateTable;
	private EMenu[] menus;
	private ELabel viewOnlyLabel;
	private Initials currentRecord;
	private UserRole userRole;
	/**
	 * Set by any edit or row deletion; makes windowCloseAllowed offer a save.
	 */
	private boolean changed;
	/**
	 * When set, update sends every templateHash entry to JAVA.UPD.UD.VIEW.TEMPLATE.
	 */
	private boolean templateChanged;
	/**
	 * When set, update compares viewData with the current table to unlink views that are gone.
	 */
	private boolean deletedView;
	private EclipseTableColumn[] viewCols;
	private EclipseTableColumn[] templateCols;
	/**
	 * Keyed by the view-table column 1 ID; serves both as a lookup cache for displayTemplate and
	 * as the pending template rows that update writes.
	 */
	private Hashtable<String, EDynArray> templateHash;	//Use a hashtable to structure template and view data;
	/**
	 * Rows as loaded by getData, kept so update can find views that are no longer in the table.
	 */
	private EDynArray viewData;

	/**
	 * Logger to use for logging.
	 */
	private static final Logger LOGGER = Logger.getLogger(
			UDViewSelection.class);
	
	/**
	 * Neither constructor builds the UI; the owner must call initContent before the pane is shown
	 * or used.
	 */
	public UDViewSelection(UserRole userRole)
	{
		this.userRole = userRole;
	}

	/**
	 * Alternative constructor for when we have a current record
	 * @param currentRec the current record
	 */
	public UDViewSelection(Initials currentRec)
	{
		super();
		currentRecord = currentRec;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Save"))
			update();
	}

	/**
	 * Duplicates are reported first, so the base check runs only when no duplicate is found.
	 */
	public boolean checkRequiredFields()
	{
		if (checkForDuplicates())
			return false;
		return super.checkRequiredFields();
	}
	
	/**
	 * Determine whether the window can be closed. Prompt for a save if the
	 * window has been changed and close the window.
	 * @return true if the window can be closed, false otherwise
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed()
	{
		// A Yes answer saves through update, so a failed save returns false and the window stays
		// open.
		if (!view_only && changed)
		{
			int retVal = EclipseOptionPane
					.showSaveDialog("save", getDialogParent());
			if (retVal == EclipseOptionPane.CANCEL_OPTION)
				return false; // Close canceled
			else if (retVal == EclipseOptionPane.NO_OPTION)
				return true; // Closed with no save
			// Else save the data and continue with the exit
			else
				return update();
		}
		return true;
	}

	
	protected boolean update()
	{
		Object view = new EDynArray();
		String viewId = "";
		if (deletedView)
		{
			// viewData is 1-based here: attribute 1 is the template flag and attribute 2 the ID.
			for (int i = 1; i <= viewData.dcount(); i++)
			{
				viewId = viewData.get(i, 2, 1).toString();
				boolean isTemplate = viewData.get(i, 1, 1).toBoolean();
				if (isTemplate)
				{
					String origViewId = viewId;
					// Keeps only the id part, so SOLAR.UD.VIEWS~ABC becomes ABC for comparison
					// with the role's template field.
					viewId = Tools.field(viewData.get(i, 2, 1).toString(), "~", 2);
					//Remove the template for this role if the template no longer exists
					if (viewId.equals(userRole.getField(UserRole.ROLE_TEMPLATE).toString())
							&& !Tools.uniBoolean(viewTable.getData().find(origViewId)) )
						userRole.setField(UserRole.ROLE_TEMPLATE, "");
					// Template rows never touch UD.VIEWS records.
					continue;		//Next row
				}
				else 
					if (!Tools.uniBoolean(viewTable.getData().find(viewId))) 
					{
						//The view was removed from the table, so unlink this role in UD.VIEWS
						EDynArray udViewUsers = Tools.readRecord(
								"UD.VIEWS", viewId, 1);
						// Drops the role's "!"-prefixed entry from the view's record.
						udViewUsers.remove(udViewUsers
								.find("!" + userRole.getID()));
						Tools.writeRecord("UD.VIEWS", viewId, udViewUsers, 1);
					}
			}
		}
		// The table is 0-based; only unchecked rows with a non-blank ID get linked.
		for (int i=0; i < viewTable.getRowCount();i++)
		{
			viewId = viewTable.getIDValueAt(i,1);
			if (!Tools.uniBoolean(viewTable.getIDValueAt(i, 0)) && Tools.uniBoolean(viewId)) 	
			{
				//Link this role to the view in UD.VIEWS if it is not linked yet
				EDynArray udViewUsers = Tools.readRecord("UD.VIEWS",
						viewId, 1);
				
				// The find check keeps repeated saves from adding the same role entry twice.
				if (!Tools.uniBoolean(udViewUsers.find("!"
						+ userRole.getID())))
				{
					udViewUsers.append(1, "!" + userRole.getID());
					Tools.writeRecord("UD.VIEWS", viewId, udViewUsers, 1);
				}
			}
		}
		//Write out UD.VIEW.TEMPLATE records based on the hashTable
		if (templateChanged)
		{
			EDynArray templateData = new EDynArray();
			EDynArray allData = new EDynArray();
			// Each cached view becomes one allData entry made of its key, a separator character
			// and its template rows passed through Tools.lower.
			Enumeration e = templateHash.keys();
			while (e.hasMoreElements())
			{
				view = e.nextElement();
				templateData = new EDynArray(templateHash.get(view));
				allData.set(-1, view + "\u00fd"	+ Tools.lower(Tools.lower(templateData)));
			}
			try
			{
				// Argument 0 carries the data in and argument 1 returns error text; on an error or
				// exception the flags stay set, so a later save retries the whole write.
				EclipseSubroutine sbr = new EclipseSubroutine("JAVA.UPD.UD.VIEW.TEMPLATE", 2);
				sbr.setArg(0,allData);
				sbr.call();
				String err = sbr.getArg(1);
				if (!err.equals(""))
				{
					EclipseOptionPane.showErrorMessage("updateTemplate", getDialogParent(), err);
					return false;
				}
			} catch (Exception ex)
			{
				LOGGER.error("Failed to complete subroutine call to JAVA.UPD.OE.VIEW.TEMPLATE.", ex);
				return false;
			}
		}
		// Flags are cleared only after every write above has finished.
		changed = false;
		templateChanged = false;
		deletedView = false;
		// currentRecord is set only by the Initials constructor, so the role-based pane sends no
		// message.
		if (currentRecord != null)
		{
			MessageDispatcher.sendSolarMessage(
					currentRecord.getID(),
					"UD__VIEWS_UPDATE",
					"");
		}
		return true;
	}
	
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		Object src = ev.getSource();
		int row = ev.getRow();
		int col = ev.getColumn();
		String newId = ev.getNewID(), oldId = ev.getOldID(), oldDisplayString = ev
				.getOldDisplayString(), view;
		//If we have edited a template ID column - we need to verify that it is the only one set to template
		if (ev.getColumn() == 1 && src.equals(viewTable.getModel()))
		{
			// Any change to a view ID may drop the old view, so the removal pass in update must
			// run.
			deletedView = true;
			if (Tools.field(newId, "~", 1).equals("SOLAR.UD.VIEWS"))
			{
				boolean validTemplate = true;
				// Another checked row blocks the change unless it is the edited row or still holds
				// oldId; for example, with row 0 checked as template T1, setting row 2 to a second
				// template is rejected.
				for (int x = 0, lim = viewTable.getData().dcount(); x < lim; x++)
					if (Tools.uniBoolean(viewTable.getIDValueAt(x, 0))
							&& !viewTable.getValueAt(x, 1).equals(oldId)
							&& row != x)
					{
						validTemplate = false;
						break;
					}
				if (!validTemplate)
				{
					EclipseOptionPane.showErrorMessage(
							"Invalid Template",
							getDialogParent(),
							"There is already a template assigned to this role.");
					// Both the ID and the display text are restored, so the cell shows its old
					// value again.
					viewTable.setIDValueAt(oldId, row, col, false);
					viewTable.setDisplayValueAt(oldDisplayString, row, col, false);
					return;
				} else
				{
					// Only one template is allowed per role, so the cache is cleared and the
					// role's template field takes the new id; returning here skips the deferred
					// displayTemplate and setChangedFlag.
					viewTable.setIDValueAt("1", row, 0, true);
					templateHash.clear();
					userRole.setField(UserRole.ROLE_TEMPLATE, Tools
							.field(newId, "~", 2));
					changed = true;
					return;
				}
			} else
				viewTable.setIDValueAt("0", row, 0, false);

		}
		changed = true;
		if (userRole != null && !view_only)
			userRole.setChangedFlag(true);
		// invokeLater lets the current edit event finish before the template table is refreshed
		// from the new cell value.
		if (src.equals(viewTable.getModel()))
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					displayTemplate();
				}
			});
		else
		{
			//Do a hash
			view = viewTable.getIDValueAt(viewTable.getSelectedRow(), 1);
			templateHash.clear();
			templateHash.put(view, templateTable.getData());
			templateChanged = true;
		}
	}

	/**
	 * Each row is compared with every other row, and any match returns true; view rows match on
	 * attribute 2 and attribute 6 together, template rows on attribute 1.
	 */
	private boolean checkForDuplicates()
	{
		int i, j, count;
		String name, dfltType;
		// Check the data for duplicate entries
		// Check the views first
		EDynArray data = new EDynArray();
		data = viewTable.getData();
		count = data.dcount();
		for (i = 1; i <= count; i++)
		{
			name = data.toString(i, 2, 1);
			dfltType = data.toString(i, 6, 1);
			for (j = 1; j <= count; j++)
			{
				if (Tools.uniBoolean(name) && i != j && name.equals(data.toString(j, 2, 1))
						&& dfltType.equals(data.toString(j, 6, 1)))
				{
					EclipseOptionPane.showErrorMessage(
							"checkForDuplicates",
							getDialogParent(),
							"View " + name + " already exists in row " + i + ".");
					// With duplicates in rows 1 and 3, the message names row 1 and selection moves
					// to 0-based row 2, the second copy.
					viewTable.changeSelection(j - 1, 0, false, false);
					viewTable.requestFocus();
					return true;
				}
			}
		}
		data.clearValue();
		data = templateTable.getData();
		count = data.dcount();
		for (i = 1; i <= count; i++)
		{
			name = data.toString(i, 1, 1);
			for (j = 1; j <= count; j++)
				if (i != j && name.equals(data.toString(j, 1, 1)))
				{
					String viewName = name;
					int posi = i, posj = j;
					EclipseOptionPane.showErrorMessage(
							"checkForDuplicates",
							getDialogParent(),
							"View " + viewName + " already exists in template row "	+ posi + ".");
					templateTable.changeSelection(posj - 1, 0, false, false);
					templateTable.requestFocus();
					return true;

				}
		}
		return false;
	}
	
	/**
	 * Without the SOLAR.UD.VIEW.CREATE key the pane is both hidden and set to view only.
	 */
	public boolean shouldShowPane(ContentPane p)
	{
		boolean authOk = Authorization
				.checkKey("SOLAR.UD.VIEW.CREATE");
		if (!authOk)
			setViewOnly(true);
		return authOk;
	}

	/**
	 * Only deletions are handled; view-table deletions are settled later by update, while
	 * template-table deletions update the cache at once.
	 */
	public void tableRowChanged(TableRowEvent ev)
	{
		if (ev.getType() == TableRowEvent.ROW_DELETED)
		{
			changed = true;
			if (ev.getSource().equals(viewTable))
			{
				deletedView = true;
			}
			else
			{
				templateChanged = true;
				String view = viewTable.getIDValueAt(viewTable.getSelectedRow(),1);
				templateHash.put(view,templateTable.getData());
			}
		}
	}

	public void valueChanged(ListSelectionEvent ev)
	{
		if (ev.getSource().equals(viewTable.getSelectionModel()))
		{
			int row = viewTable.getSelectedRow();
			// A negative row means nothing is selected.
			if (row < 0)	//We were probably deleted
				return;
			else 
				if (Tools.uniBoolean(viewTable.getIDValueAt(row, 0)))
					displayTemplate();
				else
				{
					// Non-template rows have no template contents, so the lower table is emptied
					// and disabled.
					templateTable.setData(new EDynArray());
					templateTable.setEnabled(false);
				}
		}
	}
	/**
	 * Handle template display changes. 
	 */
	private void displayTemplate()
	{
		// Reads templateHash first and calls the subroutine only when the view is not cached.
		int row = viewTable.getSelectedRow();
		if (row < 0)
			return;
		String role = userRole.getID();
		String view = viewTable.getIDValueAt(row, 1);
		//If view is 'blank' then don't go to subroutine
		if (!Tools.uniBoolean(view))
			return;
		
		Object tmp = templateHash.get(view);
		if (tmp != null)
		{
			templateTable.setData(new EDynArray(tmp));
			enableTemplateTable();
		}
		else
		{
			try
			{
				// Sends the role, the view and 1 in arguments 0 to 2, and reads the template rows
				// from argument 4.
				EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.ROLE.UD.VIEWS", 5);
				sbr.setArg(0,role);
				sbr.setArg(1,view);
				sbr.setArg(2,1);
				sbr.call();
				EDynArray templateData = new EDynArray(sbr.getArg(4));
				templateTable.setData(templateData);
				templateTable.getColumnData();
				enableTemplateTable();
				// Caching the result means selecting the same row again needs no further
				// subroutine call.
				templateHash.put(view,templateData);
			} catch (Exception e)
			{
				LOGGER.error("Failed to complete subroutine call to JAVA.GET.ROLE.UD.VIEWS.",
						e);
			}
		}
	}
	
	private void enableTemplateTable()
	{
		// In view-only mode the template table stays disabled.
		if (!view_only)
		{
			templateTable.setEnabled(true);
			templateTable.setDeleteOk(true);
			templateTable.setNewOk(true);
		}
	}
	/**
	 * Loads the data, then shows the red View Only label when editing is not allowed.
	 */
	public void frameOpened(EclipseFrameEvent ev)
	{
		getData();
		viewOnlyLabel.setText(view_only ? "View Only" : "");
	}

	protected void getData()
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.ROLE.UD.VIEWS", 5);
			// The role ID takes precedence; the Initials field is used only when no role is set.
			if (userRole != null) 
				sbr.setArg(0,userRole.getID());
			else
				sbr.setArg(0,""+currentRecord.getField(Initials.OE_VIEW_DATA));
			sbr.call();
			// Argument 3 holds the view rows and argument 4 the template rows of the first row.
			viewData = new EDynArray(sbr.getArg(3));
			EDynArray templateIds = new EDynArray(sbr.getArg(4));
			//Only the first row is checked for a template
			if (Tools.uniBoolean(viewData.get(1,1)))
				templateHash.put(viewData.get(1,2).toString(),templateIds);
			viewTable.setData(viewData);
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to JAVA.GET.ROLE.UD.VIEWS.",
					e);
		}
	}
	
	/**
	 * Compares references, so data reloads only for a different, non-null role object.
	 */
	public void setUserRole(UserRole userRole)
	{
		UserRole oldRole = this.userRole;
		this.userRole = userRole;
		if (userRole != null && oldRole != userRole)
		{
			getData();
		}
	}
	
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Get the menus for this UDViewSelection pane. Construct the menus and menu items.
	 * @return an <code>EMenu[]</code> containing the menus
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public EMenu[] getExternalMenus()
	{
		// A new pair of menus is built on each call; only Save and Exit are handled in
		// actionPerformed.
		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Template", 'T');
		menus[1].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[1].addItem("Change Description", KeyEvent.VK_C, 0, this, true, true);
		menus[1].addItem("Copy", KeyEvent.VK_F10, 0, this, true, true);
		return menus;
	}

	public void initContent()
	{
		viewCols = new EclipseTableColumn[2];
		viewCols[0] = TableColumnFactory.createCheckBoxColumn("Template", false, 10);
		viewCols[1] = TableColumnFactory.createInputTableColumn(
				"Template/UD View", new Validation("S:VERF.UD.VIEWS,1", ""),
				-1, false, false, 50);
		templateCols = new EclipseTableColumn[1];
		templateCols[0] = TableColumnFactory.createInputTableColumn("UD View",
				new Validation("S:VERF.UD.VIEWS", ""), -1, false, false, 50);
		// Created here, so getData, frameOpened and every table event depend on initContent having
		// run.
		templateHash = new Hashtable<String, EDynArray>();
		viewTable = new EclipseTable(viewCols);
		// This pane listens to selection on both tables; valueChanged acts only on the view table.
		viewTable.getSelectionModel().addListSelectionListener(this);
		viewTable.addTableInputChangeListener(this);
		viewTable.addTableRowListener(this);
		viewTable.setVisibleRowCount(8);
		viewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		viewTable.setHelpID("udViewTable");
		templateTable = new EclipseTable(templateCols);
		templateTable.getSelectionModel().addListSelectionListener(this);
		templateTable.addTableInputChangeListener(this);
		templateTable.addTableRowListener(this);
		templateTable.setVisibleRowCount(8);
		templateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		templateTable.setHelpID("udTemplateTable");
		JPanel viewPanel = new JPanel(new BorderLayout());
		viewPanel.add(viewTable.getScrollContainer(), BorderLayout.CENTER);
		viewPanel.setBorder(BorderFactory.createTitledBorder("View"));
		JPanel templatePanel = new JPanel(new BorderLayout());
		templatePanel.add(templateTable.getScrollContainer(), BorderLayout.CENTER);
		templatePanel.setBorder(BorderFactory.createTitledBorder("Template"));
		// Registered components follow the pane's view-only state.
		addViewOnlyComponent(viewTable);
		addViewOnlyComponent(templateTable);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(viewPanel, BorderLayout.CENTER);
		mainPanel.add(templatePanel, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		if (userRole != null)
			setTitle("Order Entry View Selection - Role " + userRole.getID());

	}

	/**
	 * The label starts empty; frameOpened fills it.
	 */
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar statusBar = new EclipseStatusBar();
		viewOnlyLabel = new ELabel("");
		viewOnlyLabel.setForeground(Color.red);
		statusBar.add("", viewOnlyLabel, 10);
		return statusBar;
	}
}
