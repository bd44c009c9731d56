package com.obnedor.userdefined;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETree;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.dnd.TableDataFlavor;
import com.obnedor.dnd.TreeDataFlavor;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.ImageValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.EclipseImageCellRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.codec.binary.Base64;

public class ToolbarMaintenance extends ContentPane implements ActionListener,
		TableInputChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Flag to make the menus view-only.
	 */
	private boolean menuViewOnly = true;
	/**
	 * Flag to determine if changes have been made
	 */
	private boolean changed = false;
	private boolean editTemplateAuth = false;
	private EButton addButton;
	private EButton removeButton;
	private OrdinalArrowButton moveUpButton;
	private OrdinalArrowButton moveDownButton;
	private String templateName = "";
	private String templateNameSrc = "";
	private JLabel editingLabel;
	private String sessionUserId = EclipseSession.getUserID();
	private TemplateSelectionDialog templateDialog;
	private static final String ADDL_KEY = "ACCELE";
	// Class Constants
	private final int MNEMONIC_COL = 1;
	public static final String OK_OPTION = Integer.toString(3);
	public static final String CANCEL_OPTION = Integer.toString(0);
	private static final String CLASS_NAME = ToolbarMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	// end Class Constants

	private ContentPane parent;

	// instance class variable declarations
	private JTree menuTree;
	private EclipseTable buttonTable;
	private EFileChooser fileDialog;
	private EDynArray idList;
	private EMenu[] menu;
	private EMenuItem copyMenuItem;
	private EMenuItem deleteMenuItem;
	private EMenuItem assignMenuItem;
	private EMenuItem userEditMenuItem;
	private EMenuItem deleteUserMenuItem;
	private EMenuItem editTemplate;

	// end instance class variable declarations

	public ToolbarMaintenance(ContentPane parent) {
		this.parent = parent;
		fileDialog = null;
		idList = null;
		putClientProperty("hide-user_tools", "1");
	}

	public void frameOpened(EclipseFrameEvent evt) {
		getData();
		if (buttonTable.getRowCount() > 0) {
			buttonTable.selectCellAt(0, 0);
		}
	}

	private void getData() {
		// Get the original, saved toolbar data.
		EDynArray toolbarData = EclipseFrame.getToolbarData(parent,
				true, true);
		if (toolbarData != null) {
			setButtonTableData(toolbarData);
		}
	}

	/**
	 * Moves the accelerator (attribute 5) of each row out of the data and into
	 * the ADDL_KEY additional data of the buttonTable.
	 *
	 * @param toolbarData
	 *            The toolbar data to show in the table.
	 */
	private void setButtonTableData(EDynArray toolbarData) {
		// Works on a copy so attribute 5 can be stripped without altering the caller's array. Rows
		// are 1-based, and each row's accelerator ends up at the same index in addlData.
		EDynArray tableData = new EDynArray(toolbarData);
		EDynArray addlData = new EDynArray();
		int count = tableData.dcount();
		for (int j = 1; j <= count; j++) {
			// The accelerator is pulled out so the table shows only its four columns. It is kept
			// in the ADDL_KEY additional data and put back by getToolbarDataFromButtonTable before
			// saving.
			addlData.set(j, tableData.remove(j, 5));
		}

		buttonTable.setData(tableData, true, ADDL_KEY, addlData);
	}

	/**
	 * This method returns the toolbar data from the button table. The
	 * additional data "ACCELE" of each row is copied back into attribute 5.
	 *
	 * @return The toolbar data.
	 */
	private EDynArray getToolbarDataFromButtonTable() {
		// Inverse of setButtonTableData. The table data and ADDL_KEY data must stay row-aligned,
		// so every code path that moves, adds or deletes rows has to update both.
		EDynArray toolbarData = buttonTable.getData();
		EDynArray addlData = buttonTable.getAdditionalData(ADDL_KEY);
		int count = toolbarData.dcount();
		for (int j = 1; j <= count; j++) {
			toolbarData.set(j, 5, addlData.get(j));
		}
		return toolbarData;
	}

	private void setWindowTitle(String title) {
		String parentTitle = parent.getTitle();
		// Keeps only the text before the first "-" of the parent's title. For "Orders - Main" the
		// title becomes "Toolbar Customization - Orders  - <title>".
		String tbTitle = Tools.field(parentTitle, "-", 1).toString();
		setTitle("Toolbar Customization - " + tbTitle + " - " + title);
		editingLabel.setText("Editing: " + title);
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		boolean openAllowed = true;
		if (!Authorization.checkKey("SOLAR.EDIT.TOOLBAR")) {
			EclipseOptionPane.showAuthorizationError(parent);
			openAllowed = false;
		}
		return openAllowed;
	}

	public boolean windowCloseAllowed() {
		boolean allowedToCloseWindow = true;
		try {
			// promptToSaveToolbarData returns -1 when nothing changed, 0 to cancel and 6 to save.
			// Any other value closes without saving.
			switch (promptToSaveToolbarData()) {
			case 0:
				allowedToCloseWindow = false;
				break;

			case 6:
				allowedToCloseWindow = saveData(isEditingTemplate());
				break;

			default:
				break;

			}
		} catch (Exception e) {
			handleError(e);
			// A failed save keeps the window open so the edits are not lost.
			allowedToCloseWindow = false;
		}
		return allowedToCloseWindow;
	}

	private void setButtonEnabled(boolean status) {
		addButton.setEnabled(status);
		removeButton.setEnabled(status);
		moveUpButton.setEnabled(status);
		moveDownButton.setEnabled(status);
	}

	private void setMenuEnabled(boolean enabled) {
		if (menuViewOnly) {
			enabled = false;
		}
		// Edit Template is enabled regardless of menuViewOnly, but only for users with the
		// template right while no template is loaded.
		editTemplate.setEnabled(true);
		if (!editTemplateAuth || !templateName.equals("")) {
			editTemplate.setEnabled(false);
		}
		copyMenuItem.setEnabled(enabled);
		deleteMenuItem.setEnabled(enabled);
		assignMenuItem.setEnabled(enabled);
	}


	public void inputValueChanged(TableInputChangeEvent e) {
		changed = true;
		int c = e.getColumn();
		// Only the mnemonic column is checked for clashes. An empty new value is allowed on any
		// number of rows.
		if (c == MNEMONIC_COL && !e.getNewID().equals("")) {
			// We only want to look for duplicates on mnemonics
			String oldData = e.getOldID();
			int eventRow = e.getRow();
			EDynArray tableData = buttonTable.getData();
			int rowCount = tableData.dcount();
			for (int row = 1; row <= rowCount; row++) {
				// eventRow is 0-based while EDynArray rows are 1-based, so eventRow + 1 is the
				// edited row itself and is skipped.
				if (row != eventRow + 1) {
					// Attribute 2 of the data row holds the mnemonic column (table column index
					// 1).
					if (tableData.get(row, 2, 1).equals(e.getNewID())) {
						EclipseOptionPane
								.showErrorMessage(
										"MNEMONIC",
										this,
										"You can not assign the same mnemonic to two buttons.",
										getTitle());
						// Reset the mnemonic to original
						buttonTable.setValueAtAbsolute(oldData, eventRow, 1,
								false);
					}
				}
			}
		}
	}

	private void removeItemsFromTable() {
		int[] rows = buttonTable.getSelectedRows();
		int rowCt = rows.length;
		// Need to delete from the bottom up to avoid scrambling order.
		for (int rowPos = rowCt - 1; rowPos >= 0; rowPos--) {
			buttonTable.deleteRow(rows[rowPos]);
		}
	}

	private void addItemsFromTree() {
		TreePath[] paths = menuTree.getSelectionPaths();
		if (paths == null || paths.length == 0) {
			return;
		}
		int pathCount = paths.length;
		for (int pathPos = 0; pathPos < pathCount; pathPos++) {
			MenuTreeNode lastNode = (MenuTreeNode) paths[pathPos]
					.getLastPathComponent();
			// Only menu items become buttons. Selected drop-down menus are ignored.
			if (!lastNode.isLeaf()) {
				continue;
			}
			addItemToTable(lastNode.toString(), lastNode.getActionCommand(),
					lastNode.getAccelerator(), true);
		}
	}

	private String saveTemplateData() throws SessionException {
		// Save the template data
		EclipseSubroutine subr = new EclipseSubroutine("UT.SAVE.TEMPLATE", 6);
		subr.setArg(0, templateName);
		subr.setArg(1, parent.getScreenSettingID());
		// Flattens the table data by one delimiter level so the subroutine receives it as a single
		// value.
		subr.setArg(2, getToolbarDataFromButtonTable().lower(3));
		subr.setArg(3, templateNameSrc);
		subr.call();

		String errorMessage = subr.getArg(4); // null or empty is OK
		if (errorMessage == null || errorMessage.isEmpty()) {
			// changed is cleared only when the subroutine reported no error, so a failed save
			// still prompts on close.
			changed = false;
		}
		return errorMessage;
	}

	/**
	 * Saves the info when table is edited.
	 */
	private void saveToolbarData() {

		EDynArray toolbarData = getToolbarDataFromButtonTable();
		// The user toolbar is stored as one flattened string in the screen setting "TOOLBAR".
		parent.setScreenSetting("TOOLBAR", toolbarData.lowerString(1));
		changed = false;
	}

	private boolean isEditingTemplate() {
		return (templateName != null && !templateName.isEmpty());
	}

	/**
	 * isTemplate selects the target: true saves the loaded template through the subroutine, false
	 * saves the user's own screen setting. Returns false when the subroutine reported an error or
	 * the save threw.
	 */
	private boolean saveData(boolean isTemplate) {
		String errorMessage = null;
		try {
			if (!isTemplate) {
				saveToolbarData();
				setReturnValue(OK_OPTION);
				return true;
			}

			errorMessage = saveTemplateData();
			if (errorMessage == null || errorMessage.length() <= 0) {
				return true; // saved - successful!
			} else {
				EclipseOptionPane
						.showErrorMessage(
								"error_saving_toolbar",
								this,
								"There was an error while saving your toolbar template.  It was not saved.");
				LOGGER.error(
						"There was an error while saving your toolbar template.  It was not saved.",
						new Exception(
								"No explitic exception: just !@this@! error message\n"
										+ errorMessage));
				return false;
			}

		} catch (Exception ex) {
			EclipseOptionPane
					.showErrorMessage(
							"error_saving_toolbar",
							this,
							"There was an error while saving your toolbar template.  It was not saved.");
			LOGGER.error(
					"There was an error while saving your toolbar template.  It was not saved.",
					ex);
			// Returns false because nothing may have been saved.
			return false;
		}
	}

	/**
	 * Returns -1 when nothing changed, so callers fall through to their default branch without
	 * showing a dialog.
	 */
	private int promptToSaveToolbarData() {
		if (!changed) {
			return -1;
		}
		return EclipseOptionPane.showSaveDialog("save", this);
	}

	private void createFileDialog() {
		// Created once, on first import, and reused so the last folder and filter persist between
		// imports.
		fileDialog = new EFileChooser(ToolbarMaintenance.class);

		fileDialog.setMultiSelectionEnabled(true);
		fileDialog.addChoosableFileFilter(new EclipseSuffixFileFilter(
				"JPG Image (.jpg)", "jpg"));
		fileDialog.addChoosableFileFilter(new EclipseSuffixFileFilter(
				"GIF Image (.gif)", "gif"));
		fileDialog.addChoosableFileFilter(new EclipseSuffixFileFilter(
				"PNG Image (.png)", "png"));
		// Only jpg, gif and png can be chosen.
		fileDialog.setAcceptAllFileFilterUsed(false);

		fileDialog.setApproveButtonText("Import");
		fileDialog.setApproveButtonMnemonic('I');
	}

	private void copyTemplate() {
		// Copy needs the template list from the dialog opened by Edit Template. Until that has
		// run, it only beeps.
		if (templateDialog == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		EDynArray templateList = templateDialog.getTemplateIDs();

		EDynArray newTemplate = EclipseOptionPane.showInputDialog("COPY",
				this, "Enter the template name to copy to", 20);
		if ((newTemplate == null)
				|| (newTemplate.get(1, 1).toString().isEmpty())) {
			return;
		}

		// Template IDs are compared in upper case. The new name itself keeps the case the user
		// typed.
		int pos = templateList.locate(newTemplate.get(1, 1).toString()
				.toUpperCase(), 1, 1);
		if (pos > 0) {
			int sel = EclipseOptionPane
					.showConfirmDialog("OVERWRITE", this,
							"This template has already been created. Overwrite?");
			// 0 is the No answer; any other answer proceeds and overwrites.
			if (sel == EclipseOptionPane.CANCEL_OPTION) {
				return;
			}
		}

		// Nothing is written yet. The copy happens on the next save, which passes templateNameSrc
		// as the source.
		templateNameSrc = templateName;
		templateName = newTemplate.get(1, 1).toString();
		setWindowTitle("Template - " + templateName);
		changed = true;

	}

	/**
	 * Class to hold the menu nodes for use in the tree.
	 */
	private static class MenuTreeNode implements TreeNode {
		/**
		 * The parent of this node. Null for the root or if this node has not
		 * been added to the tree.
		 */
		private MenuTreeNode parentNode;
		/**
		 * Indicates if this node represents a menu item. Otherwise it is a
		 * drop-down menu.
		 */
		private boolean isLeaf;
		/**
		 * The action command to assign to the button that this node represents.
		 */
		private String command;
		/**
		 * A display name that is shown to the user.
		 */
		private String display;
		/**
		 * The list of children for this item if it is a drop-down menu.
		 */
		private Vector<MenuTreeNode> childList;
		/**
		 * The accelerator of this node
		 */
		private String accelerator;

		/**
		 * Creates a node in the menu tree.
		 *
		 * @param isMenu
		 *            If this is a drop-down menu.
		 */
		public MenuTreeNode(String name, String actionCommand,
				boolean isMenu, String accele) {
			display = name;
			command = actionCommand;
			isLeaf = !isMenu;
			accelerator = accele;
			// Leaves get no child list, so getAllowsChildren is the guard before touching
			// childList.
			if (isMenu) {
				childList = new Vector<MenuTreeNode>();
			}
		}

		public MenuTreeNode(String name, String actionCommand,
				boolean isMenu) {
			this(name, actionCommand, isMenu, "");
		}

		public void addChildNode(MenuTreeNode child) {
			if (getAllowsChildren()) {
				child.setParent(this);
				childList.add(child);
			} else {
				throw new IllegalArgumentException(
						"Cannot add a child to a leave.");
			}
		}

		/**
		 * Removes the child having the specified index.
		 *
		 * @param index
		 *            The index of the child to remove.
		 */
		public void removeChild(int index) {
			if (getAllowsChildren()) {
				childList.remove(index);
			}
		}

		/**
		 * Sets the parent node for this node.
		 *
		 * @param parent
		 *            The node to make the parent node.
		 */
		public void setParent(MenuTreeNode parent) {
			parentNode = parent;
		}

		public Enumeration<MenuTreeNode> children() {
			return childList.elements();
		}

		@Override
		public boolean getAllowsChildren() {
			return !isLeaf;
		}

		public boolean isLeaf() {
			return isLeaf;
		}

		public TreeNode getChildAt(int index) {
			return childList.get(index);
		}

		public int getChildCount() {
			return childList.size();
		}

		public int getIndex(TreeNode node) {
			return childList.indexOf(node);
		}

		public TreeNode getParent() {
			return parentNode;
		}

		@Override
		public String toString() {
			return display;
		}

		public String getActionCommand() {
			return command;
		}

		public String getAccelerator() {
			return accelerator;
		}
	}

	/**
	 * DataFlavor used to support drag-and-drop from the tree to the table.
	 */
	private class AddItemsFlavor extends TableDataFlavor {
		/**
		 * Creates a new flavor for dropping tree data on the table.
		 */
		public AddItemsFlavor() {
			super(TreeDataFlavor.TREE_FLAVOR);
		}

		@Override
		public Object getTransferData(EclipseTable source, int[] rows,
				boolean allData) {
			return null;
		}

		/**
		 * Adds the data to the table.
		 *
		 * @param source
		 *            The component the data is dropped on.
		 * @param data
		 *            The nodes that define the data to insert.
		 */
		@Override
		public boolean importData(JComponent source, Object data) {
			TreeDataFlavor.TreePathData paths = (TreeDataFlavor.TreePathData) data;
			// Only leaves are imported; drop-down menus in the drag are skipped. Duplicates are
			// filtered by addItemToTable.
			TreeNode[] selNodes = paths.getLeafNodes();
			for (int i = 0; i < selNodes.length; i++) {
				MenuTreeNode node = (MenuTreeNode) selNodes[i];
				addItemToTable(node.toString(), node.getActionCommand(),
						node.getAccelerator(), true);
			}
			return true;
		}

		@Override
		protected boolean shouldChangeSelectionWhileDragging() {
			return false;
		}
	}

	/**
	 * Catch-all method for handling errors. This method logs the error and
	 * displays an error dialog.
	 *
	 * @param e
	 *            The exception that has been thrown.
	 */
	private void handleError(Exception e) {
		String msg = "An error has occurred, please try the action again.";
		String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
		LOGGER.error(msg, e, addlInfo);
	}

	/**
	 * Verifies that one and only one row of the table is selected prior to
	 * running an operation.
	 *
	 * @return The index of the selected row.
	 */
	private int getSingleSelectedRow(EclipseTable table) {
		// Make sure a row is selected in the table.
		if (table.getSelectedRowCount() < 1) {
			EclipseOptionPane.showErrorMessage("selRow01", this,
					"You must select a row first.");
			// The row is not selected, so show an error and exit.
			return -1;
		}
		if (table.getSelectedRowCount() > 1) {
			EclipseOptionPane.showErrorMessage("selRow01", this,
					"You cannot select multiple rows for this operation.");
			return -1;
		}
		return table.getSelectedRow();
	}

	/**
	 * fromRow and toRow are 1-based EDynArray positions. Both the data and the ADDL_KEY array are
	 * moved so accelerators stay with their rows.
	 */
	private void moveButtonTableRow(int fromRow, int toRow) {
		if (fromRow == toRow)
			return;

		EDynArray tableData = buttonTable.getData();
		EDynArray addlData = buttonTable.getAdditionalData(ADDL_KEY);

		EDynArray moveRow = tableData.get(fromRow);
		EDynArray moveAddl = addlData.get(fromRow);

		tableData.delete(fromRow);
		addlData.delete(fromRow);

		// toRow is counted after fromRow was deleted. Moving 3 to 4 in five rows puts the row
		// after the old row 4.
		tableData.insert(toRow, moveRow);
		addlData.insert(toRow, moveAddl);

		buttonTable.setData(tableData, true, ADDL_KEY, addlData);
		// Converts back to the 0-based table index so the moved row stays selected.
		toRow--;
		buttonTable.selectCellAt(toRow, 0);

	}

	private void moveUp() {
		// Verify that a row in the button table is currently selected.
		int row = getSingleSelectedRow(buttonTable);
		// row is 0-based. Moving view row 2 up moves data row 3 to position 2.
		if (row == 0) {
			// The row in the button table is already the first one in the table
			// (and therefore can't move up), so show an error.
			EclipseOptionPane.showErrorMessage("MoveUpTask", this,
					"Cannot move the first row up.");
		} else if (row != -1) {
			changed = true;
			// Moving up, so switch the target row with the row above it.
			moveButtonTableRow(row + 1, row);
		}
	}

	private void moveDown() {
		// Verify that a row in the button table is currently selected.
		int row = getSingleSelectedRow(buttonTable);
		// Checked before the -1 test. A -1 from an empty table would equal getRowCount() - 1 and
		// show this message as well.
		if (row == buttonTable.getRowCount() - 1) {
			// The row in the button table is already the last one in the table
			// (and therefore can't move down), so show an error.
			EclipseOptionPane.showErrorMessage("MoveDownTask", this,
					"Cannot move the last row down.");
		} else if (row != -1) {
			changed = true;
			// Moving down, so switch the target row with the row below it.
			moveButtonTableRow(row + 1, row + 1 + 1);
		}
	}

	private void add() {
		changed = true;
		addItemsFromTree();
	}

	private void remove() {
		changed = true;
		removeItemsFromTable();
	}

	private void restoreDefaults() {
		boolean setTitle = false;

		// Set before the confirmation, so even a declined restore marks the window as changed.
		changed = true;

		int delIt = EclipseOptionPane.showConfirmDialog("DELIT", this,
				"Are you sure you want to restore your default settings?",
				getTitle(), EclipseOptionPane.YES_NO_OPTION);
		// 6 is the Yes answer of the option pane.
		if (delIt == EclipseOptionPane.YES_OPTION) {
			getData();
			setTitle = true;
		}

		if (setTitle) {
			setWindowTitle("User - " + sessionUserId);
		}
	}

	private void deleteTemplate() {
		boolean updateOK = false;
		// Delete the selected template
		int option = EclipseOptionPane.showConfirmDialog(
				"DELETE",
				this,
				"This will delete the template for all users. Do you want to continue? ",
				"Toolbar Customization - Delete", EclipseOptionPane.YES_NO_OPTION);
		// 1 is the No answer; any other answer proceeds with the delete.
		if (option == EclipseOptionPane.NO_OPTION) {
			return;
		}
		try {
			EclipseSubroutine subr = new EclipseSubroutine("UT.SAVE.TEMPLATE",
					6);
			subr.setArg(0, templateName);
			subr.setArg(1, parent.getScreenSettingID());
			// Arg 4 set to "1" asks UT.SAVE.TEMPLATE to delete instead of save. Its error text
			// then comes back in arg 5.
			subr.setArg(4, "1");
			subr.call();
			// The table is cleared before the error is checked, and getData below reloads the user
			// toolbar even when the delete failed.
			buttonTable.setData(new EDynArray(), true, ADDL_KEY,
					new EDynArray());

			String errorMessage = subr.getArg(5);
			if (!errorMessage.equals("")) {
				throw new IOException(errorMessage);
			}
			updateOK = true;
		} catch (Exception e) {
			handleError(e);
		}
		if (updateOK) {
			templateName = "";
			setButtonEnabled(false);
			setMenuEnabled(false);
		}
		getData();
		userEditMenuItem.setEnabled(false);
		deleteUserMenuItem.setEnabled(true);
		setWindowTitle("User - " + sessionUserId);
	}

	private void assignTo() {
		AssignTemplate assignTemplate = new AssignTemplate("AssignTemplate",
				"Toolbar Customization - Assign Template", templateName,
				"USERS.TEMPLATE", "TOOLBAR");
		EclipseWindowController.showDialog(this, assignTemplate, true);

		// Users are assigned only after OK. The cached user data is cleared in every case.
		if (assignTemplate.getReturnValue().equals("OK")) {
			idList = assignTemplate.getData();
			try {
				EclipseSubroutine subr = new EclipseSubroutine(
						"UT.ASSIGN.USERS", 4);
				subr.setArg(0, idList);
				subr.setArg(1, templateName);
				subr.setArg(2, "TOOLBAR");
				subr.call();

				String errorMessage = subr.getArg(3);
				if (!errorMessage.equals("")) {
					throw new IOException(errorMessage);
				}
			} catch (Exception e) {
				handleError(e);
			}
		}

		// Clear the cached user data.
		StaticDataManager.setData("ALL_USER_DATA", null, true, false);
	}

	private void editTemplate() {
		boolean updateOK = false;
		try {
			switch (promptToSaveToolbarData()) {
			case 0:
				return;

			case 6:
				saveData(isEditingTemplate());
				break;
			default:
				break;

			}
			updateOK = true;
		} catch (Exception e) {
			handleError(e);
		}
		if (updateOK) {
			// Unsaved edits were either saved or declined, so the loaded template starts clean.
			changed = false;
			templateDialog = new TemplateSelectionDialog(this,
					parent.getScreenSettingID());
			templateDialog.showDialog();
			EDynArray hackData = templateDialog.getSelectedTemplateData();
			// null means the dialog was closed without picking a template. The current table is
			// kept.
			if (hackData == null) {
				return;
			}
			// The template name is the first value of the selected data, and the toolbar rows are
			// raised from its third attribute.
			templateName = hackData.get(1, 1, 1).toString();
			setWindowTitle("Template - " + templateName);
			EDynArray toolbarData = hackData.raise(1, 3, 3);
			setButtonTableData(toolbarData);
			if (!templateName.equals("")) {
				setButtonEnabled(true);
				setMenuEnabled(true);
				userEditMenuItem.setEnabled(true);
				deleteUserMenuItem.setEnabled(false);
			}
		}
	}

	private void copy() {
		// Starts true, unlike the other handlers, so Copy still runs after a save error. Only an
		// explicit cancel (0) stops it.
		boolean updateOK = true;
		try {

			int promptResult = promptToSaveToolbarData();
			if (promptResult == 6) {
				saveData(isEditingTemplate());
			} else if (promptResult == 0) {
				updateOK = false;
			}
		} catch (Exception e) {
			handleError(e);
		}
		if (updateOK) {
			copyTemplate();
		}
	}

	private void editUser() {
		boolean updateOK = false;
		try {
			switch (promptToSaveToolbarData()) {
			case 0:
				return;

			case 6:
				saveData(isEditingTemplate());
				break;
			default:
				break;
			}
			updateOK = true;
		} catch (Exception e) {
			handleError(e);
		}
		if (updateOK) {
			// get the user toolbar settings - level 1
			EDynArray toolbarData = new EDynArray(
					parent.getScreenSetting("TOOLBAR")).raise(1, 1);
			setButtonTableData(toolbarData);
			// Clearing the name switches isEditingTemplate and therefore the save target back to
			// the user setting.
			templateName = "";
			setMenuEnabled(false);
			userEditMenuItem.setEnabled(false);
			deleteUserMenuItem.setEnabled(true);
			setWindowTitle("User - " + sessionUserId);
		}
	}

	private void deleteUserSettings() {
		int option = EclipseOptionPane.showConfirmDialog(
				"DELETE_USER_SETTING",
				this,
				"Are you sure you want to delete the user settings?",
				"Delete User Settings", EclipseOptionPane.YES_NO_OPTION);
		// 1 is the No answer.
		if (option == EclipseOptionPane.NO_OPTION) {
			return;
		}
		changed = true;
		setButtonTableData(new EDynArray());
		// The stored setting is cleared immediately. changed is still set so closing asks whether
		// to save the now empty table.
		parent.setScreenSetting("TOOLBAR", "");
	}

	private void importImage() {
		try {
			// Select one or more image files.
			File[] imageList = getSelectedFiles();
			if (imageList == null || imageList.length == 0) {
				return;
			}

			// Save this to view after the loop.
			int uploadCount = 0;

			// Read the selected image(s) and upload each one to the database.
			for (int filePos = 0; filePos < imageList.length; filePos++) {
				File file = imageList[filePos];
				String imageName = file.getName();
				// Names clashing with a built-in image, or an upload the user chose not to
				// overwrite, are skipped without counting.
				if (checkImageName(imageName)) {
					String imageData = getImageData(file);
					if (imageData != null) {
						Tools.writeRecord("SOLAR.UPLOADED.IMAGES", imageName,
								imageData, 1);
						uploadCount++;
					}
				}
			}

			// Create a message and display it to the user.
			String message;
			if (uploadCount == 0) {
				message = "No images were uploaded.";
			} else {
				message = "Uploaded " + uploadCount + " images.";
			}
			EclipseOptionPane.showMessageDialog("ImportImageTask.run", this,
					message, "Import Images");
		} catch (Exception e) {
			String msg = "One or more of the images could not be uploaded.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME,
					e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Returns an encoded block of the image.
	 *
	 * @param imageFile
	 *            The file that contains the image.
	 * @return The contents of the image as an encoded binary string.
	 */
	private String getImageData(File imageFile) {
		try {
			// Get the image size.
			byte[] imageData = new byte[(int) imageFile.length()];
			// The buffered input stream will speed things up when reading large
			// images.

			FileInputStream fileStream = new FileInputStream(imageFile);
			BufferedInputStream stream = new BufferedInputStream(fileStream);
			// Read the entire image file into an array in memory.
			stream.read(imageData);
			stream.close();
			// Encode the image data so it can contain all binary data.
			return new String(Base64.encodeBase64(imageData));
		} catch (FileNotFoundException e) {
			handleError(e);
			return null;
		} catch (IOException e) {
			handleError(e);
			return null;
		}
	}

	private boolean checkImageName(String imageName) throws IOException,
			SessionException {
		// Built-in image names are refused outright, since uploads under those names are not
		// accepted.
		if (ImageLoader.isImageInClasspath(imageName)) {
			String message = "The name of the image you're trying to upload, \""
					+ imageName
					+ "\", already exists as part of the\n"
					+ "Solar Eclipse product.  Please save the image under another name and attempt the import again.";
			EclipseOptionPane.showMessageDialog("addImages01", this, message,
					"Image Upload Warning", EclipseOptionPane.WARNING_MESSAGE);
			return false;
		} else if (Tools.doesRecordExist("SOLAR.UPLOADED.IMAGES", imageName)) {
			String message = "The name of the image you're trying to upload, \""
					+ imageName
					+ "\" has already been uploaded.\n"
					+ "Do you want to overwrite the current image file?";
			int result = EclipseOptionPane.showConfirmDialog("addImages02",
					this, message, "Image Upload Warning",
					EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			// Only the Yes answer (6) allows overwriting.
			if (result == EclipseOptionPane.YES_OPTION) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private File[] getSelectedFiles() {
		if (fileDialog == null) {
			createFileDialog();
		}
		int result = fileDialog.showOpenDialog(this);
		// 0 is JFileChooser.APPROVE_OPTION, here the Import button.
		if (result == JFileChooser.APPROVE_OPTION) {
			return fileDialog.getSelectedFiles();
		}
		return null;
	}

	/**
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	@Override
	public Component[] getExternalMenus() {
		return menu;
	}

	public void initContent() {
		// Order matters: the tree, table and menus must exist before the buttons and key bindings
		// refer to them.
		setLayout(new BorderLayout());
		createList();
		createTable();
		createMenus();
		// Add a panel that holds the add, remove and move buttons.
		GridBagConstraints gc = new GridBagConstraints();
		JPanel addButtonPanel = new JPanel();
		addButtonPanel.setLayout(new GridBagLayout());
		addButton = new EButton("", "Add >>");
		removeButton = new EButton("", "<< Remove");
		moveUpButton = new OrdinalArrowButton(1,
				"Move Up");
		moveDownButton = new OrdinalArrowButton(0,
				"Move Down");

		// Enable/disable the buttons as needed.
		setButtonEnabled(true);

		// Set the buttons' mnemonics.
		addButton.setMnemonic('A');
		removeButton.setMnemonic('R');
		moveUpButton.setMnemonic('U');
		moveDownButton.setMnemonic('M');

		// Attach the buttons' events to the main editor.
		moveUpButton.addActionListener(this);
		addButton.addActionListener(this);
		moveDownButton.addActionListener(this);
		removeButton.addActionListener(this);

		// Tack these buttons onto the panel.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0.5;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.CENTER;
		addButtonPanel.add(Box.createVerticalGlue(), gc);
		gc.weighty = 0.0;
		gc.gridy = 1;
		addButtonPanel.add(addButton, gc);
		gc.gridy = 2;
		addButtonPanel.add(removeButton, gc);
		gc.gridy = 3;
		addButtonPanel.add(Box.createVerticalStrut(40), gc);
		gc.gridy = 4;
		addButtonPanel.add(moveUpButton, gc);
		gc.gridy = 5;
		addButtonPanel.add(moveDownButton, gc);
		gc.weighty = 0.5;
		gc.gridy = 6;
		addButtonPanel.add(Box.createVerticalGlue(), gc);

		JPanel leftPanel = new JPanel(new BorderLayout());
		JScrollPane treeScroll = new JScrollPane(menuTree);
		treeScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		leftPanel.add(treeScroll, BorderLayout.CENTER);
		leftPanel.add(addButtonPanel, BorderLayout.EAST);
		addArrowActions();
		add(leftPanel, BorderLayout.WEST);
		add(buttonTable.getScrollContainer(), BorderLayout.CENTER);
		// The status bar creates editingLabel, which setWindowTitle below writes to, so it must be
		// added first.
		add(createStatusBar(), BorderLayout.SOUTH);
		userEditMenuItem.setEnabled(false);
		deleteUserMenuItem.setEnabled(true);
		setWindowTitle("User - " + sessionUserId);

	}

	private void createList() {
		Component[] menus = parent.getExternalMenusIncludingUserDefined();
		int menuCt = menus.length;

		MenuTreeNode root = new MenuTreeNode("root", "root", true);
		for (int menuPos = 0; menuPos < menuCt; menuPos++) {
			if (menus[menuPos] instanceof JMenu) {
				JMenu menu = (JMenu) menus[menuPos];
				addMenuToTree(root, menu);
			}
		}

		// The invisible root only groups the top-level menus.
		menuTree = new ETree(root);
		menuTree.setRootVisible(false);

		menuTree.setDragEnabled(true);

		int rowCt = root.getChildCount();
		// Expands from the bottom up. Expanding a row shifts the rows below it, so the lower
		// indices are expanded first while the upper ones stay valid.
		for (int rowPos = rowCt - 1; rowPos >= 0; rowPos--) {
			menuTree.expandRow(rowPos);
		}
		MouseListener ml = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() >= 2) {
					int selRow = menuTree.getRowForLocation(e.getX(), e.getY());
					TreePath selPath = menuTree.getPathForLocation(e.getX(),
							e.getY());
					// -1 means the double-click was not on a node.
					if (selRow == -1) {
						return;
					}
					MenuTreeNode clickedNode = (MenuTreeNode) selPath
							.getLastPathComponent();
					if (clickedNode.isLeaf()) {
						addItemToTable(clickedNode.toString(),
								clickedNode.getActionCommand(),
								clickedNode.getAccelerator(), true);
						changed = true;
					}
				}
			}
		};
		menuTree.addMouseListener(ml);
	}

	private void addMenuToTree(MenuTreeNode parentNode, JMenu menu) {
		// A menu's text serves as both its display name and its command. Separators and other
		// non-item components are skipped.
		MenuTreeNode newNode = new MenuTreeNode(menu.getText(), menu.getText(),
				true);
		Component[] menuElements = menu.getMenuComponents();
		int mitemCt = menuElements.length;
		for (int mitemPos = 0; mitemPos < mitemCt; mitemPos++) {
			String command;
			String name;
			if (menuElements[mitemPos] instanceof JMenu) {
				addMenuToTree(newNode, (JMenu) menuElements[mitemPos]);
			} else if (menuElements[mitemPos] instanceof JMenuItem) {
				command = ((JMenuItem) menuElements[mitemPos])
						.getActionCommand();
				name = ((JMenuItem) menuElements[mitemPos]).getText();
				KeyStroke stroke = ((JMenuItem) menuElements[mitemPos])
						.getAccelerator();
				String accelerator = "";
				if (stroke != null) {
					// Only the key name is kept. Modifiers of the accelerator are dropped.
					accelerator = KeyEvent.getKeyText(stroke.getKeyCode());
				}
				newNode.addChildNode(new MenuTreeNode(name, command, false,
						accelerator));
			}
		}
		// The menu is attached after its children are filled in, so nested menus are added depth
		// first.
		parentNode.addChildNode(newNode);
	}

	/**
	 * Adds an item to the table if it has not already been added.
	 *
	 * @param itemName
	 *            The name of the action.
	 * @param itemAction
	 *            The action's command to add to the database file.
	 */
	private void addItemToTable(String itemName, String itemAction,
			String accelerator, boolean userInitiated) {
		int tableCt = buttonTable.getRowCount();
		boolean itemFound = false;
		for (int itemPos = 0; itemPos < tableCt && !itemFound; itemPos++) {
			// Rows are matched by action command in the Menu Item column, so one menu item can
			// appear only once.
			if (itemAction.equals(buttonTable.getDisplayValueAt(itemPos, 3))) {
				itemFound = true;
			}
		}
		if (!itemFound) {
			EDynArray newRow = new EDynArray(itemName);
			// Attribute 4 is the read-only Menu Item column. The mnemonic and image start empty.
			newRow.set(1, 4, itemAction);
			buttonTable.addRow(newRow);

			// Assign the first unused mnemonic (0-9) to the row.
			EDynArray ids = new EDynArray();
			for (int i = 0; i < buttonTable.getRowCount(); i++) {
				ids.set(-1, buttonTable.getIDValueAt(i, 1));
			}
			int mnemonicVal = -1;
			// Picks the lowest digit 0-9 not yet used. With all ten taken the new row gets no
			// mnemonic.
			for (int i = 0; i <= 9; i++) {
				// Get the position of the current i value,
				// if it doesn't exist, we have a number not assigned yet.
				int pos = Tools.locate("" + i, ids, 0);
				if (pos < 0) {
					mnemonicVal = i;
					break;
				}
			}
			String sMnemonic = "" + mnemonicVal;
			if (mnemonicVal >= 0) {
				buttonTable.setValueAtAbsolute(sMnemonic,
						buttonTable.getRowCount() - 1, MNEMONIC_COL, false);
			}
			// Stores the accelerator for the new last row, keeping ADDL_KEY aligned with the table
			// rows.
			buttonTable.setAdditionalData(ADDL_KEY, accelerator,
					buttonTable.getRowCount() - 1);

			if (userInitiated) {
				changed = true;
			}
		}
	}

	private void createTable() {

		// The allowed mnemonic values are exactly the digits 0 through 9, matching the
		// auto-assignment in addItemToTable.
		EDynArray mnemonics = new EDynArray("0");
		for (int mpos = 1; mpos < 10; mpos++) {
			mnemonics.set(1, -1, Integer.toString(mpos));
		}
		DataValidation mvalidation = new DataValidation(mnemonics);

		EclipseTableColumn[] columns = new EclipseTableColumn[] {
				TableColumnFactory.createInputTableColumn("Display String",
						null, 15, true, false, true, 12),
				TableColumnFactory.createInputTableColumn("Mnemonic",
						mvalidation, 1, true, false, true),
				TableColumnFactory.createInputTableColumn("Display Image",
						createImageValidation(), 30, true, false),
				TableColumnFactory.createReadOnlyColumn("Menu Item", false, 10) };
		columns[2].setCellRenderer(new EclipseImageCellRenderer(true));
		buttonTable = new EclipseTable(columns, false, true, false, false) {
			// Any row deletion, including one made through the move-line support, marks the
			// toolbar as changed.
			@Override
			public void deleteRow(int row) {
				super.deleteRow(row);
				changed = true;
			}
		};
		buttonTable.addTableInputChangeListener(this);
		buttonTable.setVisibleRowCount(12);

		buttonTable.installMoveLineSupport();
		buttonTable.addImportDataFlavor(new AddItemsFlavor());

	}

	private Validation createImageValidation() {
		return new ImageValidation();
	}

	protected void createMenus() {
		menuViewOnly = true;
		if (Authorization.checkKey("SOLAR.EDIT.TOOLBAR")) {
			// Only a level above 1 enables saving and template editing. Otherwise the menus stay
			// view-only.
			if (Authorization.getLevel("SOLAR.EDIT.TOOLBAR") > 1) {
				menuViewOnly = false;
				editTemplateAuth = true;
			}
		}
		menu = new EMenu[2];
		menu[0] = createFileMenu(menuViewOnly);
		menu[1] = createTemplateMenu();
	}

	/**
	 * Helper method for creating the File menu.
	 *
	 * @param viewOnly
	 *            Whether or not the component is to be viewed only.
	 * @return The new File menu; the Save item is left out when view only.
	 */
	protected EMenu createFileMenu(boolean viewOnly) {
		EMenu fileMenu = new EMenu("File", 'F', this, this);

		fileMenu.addItem("Restore Defaults", 'R', KeyEvent.VK_R, this);

		fileMenu.addItem("Import Image", 'I', KeyEvent.VK_I, this);

		if (!viewOnly) {
			fileMenu.addSeparator();
			fileMenu.addItem("Save", 'S', KeyEvent.VK_S, this);
		}
		fileMenu.addExitItem(this);

		return fileMenu;
	}

	protected EMenu createTemplateMenu() {
		EMenu templateMenu = new EMenu("Template", 'T', this, this);

		editTemplate = templateMenu.addItem("Edit Template", 'E', KeyEvent.VK_E,
				this, false, false);

		userEditMenuItem = templateMenu.addItem("Edit User", 'U', KeyEvent.VK_U,
				this, false, false);
		deleteUserMenuItem = templateMenu.addItem("Delete User Settings", 'L',
				KeyEvent.VK_L, this, false, false);

		copyMenuItem = templateMenu.addItem("Copy", 'C', KeyEvent.VK_C, this,
				true, false);
		deleteMenuItem = templateMenu.addItem("Delete", 'D', KeyEvent.VK_D,
				this, true, false);
		assignMenuItem = templateMenu.addItem("Assign To", 'A', KeyEvent.VK_A,
				this, true, false);
		// Copy, Delete and Assign To start disabled and are enabled only once a template is
		// loaded.
		setMenuEnabled(false);
		return templateMenu;
	}

	private void addArrowActions() {
		InputMap imap = menuTree.getInputMap(WHEN_FOCUSED);
		ActionMap amap = menuTree.getActionMap();

		EAction addAction = new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				addItemsFromTree();
			}
		};
		EAction removeAction = new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				removeItemsFromTable();
			}
		};
		amap.put("add_button_action", addAction);
		amap.put("remove_button_action", removeAction);

		// Alt+Right and Alt+Left act like the Add and Remove buttons, for both the arrow keys and
		// the keypad arrows, in the tree and in the table.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, KeyEvent.ALT_MASK),
				"add_button_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK),
				"add_button_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, KeyEvent.ALT_MASK),
				"remove_button_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK),
				"remove_button_action");
		imap = buttonTable.getInputMap(WHEN_FOCUSED);
		amap = buttonTable.getActionMap();
		amap.put("add_button_action", addAction);
		amap.put("remove_button_action", removeAction);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, KeyEvent.ALT_MASK),
				"add_button_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK),
				"add_button_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, KeyEvent.ALT_MASK),
				"remove_button_action");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK),
				"remove_button_action");
	}

	private JPanel createStatusBar() {
		JPanel doneStatusBar = new JPanel(new FlowLayout(FlowLayout.LEADING));
		editingLabel = new JLabel("");
		doneStatusBar.add(editingLabel, BorderLayout.WEST);
		return doneStatusBar;
	}

	/**
	 * Handles most events that this window will produce.
	 *
	 * @param event
	 *            The event to process.
	 */
	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		// Not part of the else chain, so the remaining checks still run after closeWindow.
		if (cmd.equals("Exit")) {
			closeWindow();
		}
		if (cmd.equals("Move Up")) {
			moveUp();
		} else if (cmd.equals("Add >>")) {
			add();
		} else if (cmd.equals("Move Down")) {
			moveDown();
		} else if (cmd.equals("<< Remove")) {
			remove();
		} else if (cmd.equals("Restore Defaults")) {
			restoreDefaults();
		} else if (cmd.equals("Delete")) {
			deleteTemplate();
		} else if (cmd.equals("Assign To")) {
			assignTo();
		} else if (cmd.equals("Edit Template")) {
			editTemplate();
		} else if (cmd.equals("Copy")) {
			copy();
		} else if (cmd.equals("Edit User")) {
			editUser();
		} else if (cmd.equals("Delete User Settings")) {
			deleteUserSettings();
		} else if (cmd.equals("Import Image")) {
			importImage();
		} else if (cmd.equals("Save")) {
			// Saves to the template when one is loaded, otherwise to the user's screen setting.
			saveData(isEditingTemplate());
		}
	}

}
