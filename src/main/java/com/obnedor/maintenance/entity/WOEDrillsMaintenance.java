/*
 * Maintains a hierarchy of drill-down entries, shown as a tree beside a two-column table (ID,
 * Description) that lists the children of the selected tree node. Each node's children, their
 * descriptions and its drill record are loaded on demand through the CUS.WOE.DRILL.DATA subroutine
 * and cached in maps keyed by node ID. Table edits, deletions, image-path and metadata edits
 * update those caches and add the affected ID to a changed set. Saving sends, for each changed ID,
 * its child list with the record as first loaded and as edited, to JAVA.WOE.DRILLS.UPD. Tree nodes
 * whose IDs start with FAM are not drilled into; selecting one opens product category maintenance
 * instead.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETree;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.ProductCategoryMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Listens to its own table for cell edits and to the tree's selection model, so both halves of the
 * split pane feed the same caches.
 */
public class WOEDrillsMaintenance extends ContentPane implements TableInputChangeListener, TreeSelectionListener {
	private static final long serialVersionUID = -7912558763313682143L;

	/**
	 * Without a customer the root node maps to the empty drill path, so the top-level drills are
	 * loaded.
	 */
	public WOEDrillsMaintenance() {
		drill_path = "";
		cn = "";
		cus_name = "";
		rootNodeString = "WOE Top Drills";
		title = "WOE Drill Down Maintenance";
	}

	/**
	 * The root node maps to the path "CN|" plus the customer number, which the loading subroutine
	 * receives as the root ID.
	 */
	public WOEDrillsMaintenance(String cn, String cus_name) {
		drill_path = "CN|" + cn;
		this.cn = cn == null ? "" : cn;
		this.cus_name = cus_name == null ? "" : cus_name;
		rootNodeString = "Customer : " + cn + "                  ";
		title = "WOE Drills Maintenance - " + cus_name;
	}

	/**
	 * The ID column carries a validation and the Description column none; both are built as input
	 * columns.
	 */
	protected void createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("ID", new Validation("S:VERF.WOE.DRILL,New", ""), -1, true,
				false, true, 10);
		cols[1] = TableColumnFactory.createInputTableColumn("Description", null, -1, true, false, true, 38);
		// Deleting a row can remove a drill that itself has children, so the override offers to
		// lift those children into the current level before the tree is rebuilt.
		table = new com.obnedor.table.EclipseTable(cols, true) {
			@Override
			public void deleteRow(int row) {
				// The ID must be read before super.deleteRow, because the row no longer exists
				// afterwards.
				final String id = table.getIDValueAt(row, 0);
				super.deleteRow(row);

				// Blank rows and FAM entries have no child drills to move, so only the tree is
				// refreshed.
				if (id.equals("") || id.startsWith("FAM")) {
					rebuildNode();
				} else {
					try {
						// A cached child list from id_map is preferred over a fresh subroutine
						// call, because it includes unsaved edits.
						EDynArray ids = id_map.get(id);

						if (ids == null) {
							EDynArray data = getDrillPath(id);

							// Attribute 2 of the subroutine result holds the child IDs and
							// attribute 3 their descriptions.
							if (!data.toString(2).equals("")) {
								int op = EclipseOptionPane.showConfirmDialog("MaintEnt WOEDrillsMaint 1", WOEDrillsMaintenance.this,
										"Do you want to move lower drills into this path ?", WOEDrillsMaintenance.this.getTitle(),
										EclipseOptionPane.YES_NO_OPTION);

								if (op == EclipseOptionPane.YES_OPTION) {
									int ct = data.dcount(2);
									// Each child is inserted at row 0, so the order is reversed:
									// children A, B, C end up as rows C, B, A above the existing
									// rows.
									for (int i = 1; i <= ct; i++) {
										String drill_id = data.toString(2, i);
										String desc = desc_map.get(drill_id);

										if (desc == null)
											desc = data.toString(3, i);

										// value mark separates the ID and description columns
										table.insertRow(0, new EDynArray(drill_id + "\u00fd" + desc));
									}
								}

							}
							rebuildNode();
						} else if (!ids.toString().equals("")) {
							int op = EclipseOptionPane.showConfirmDialog("MaintEnt WOEDrillsMaint 2", WOEDrillsMaintenance.this,
									"Do you want to move lower drills into this path ?", WOEDrillsMaintenance.this.getTitle(),
									EclipseOptionPane.YES_NO_OPTION);
							if (op == EclipseOptionPane.YES_OPTION) {
								// Descriptions come only from desc_map here; a child without a
								// cached description is inserted with an empty one.
								int ct = ids.dcount(1);
								for (int i = 1; i <= ct; i++) {
									String drill_id = ids.toString(1, i);
									String desc = desc_map.get(drill_id);

									if (desc == null)
										desc = "";

									table.insertRow(0, new EDynArray(drill_id + "\u00fd" + desc));
								}
							}

							rebuildNode();
						} else {
							rebuildNode();
						}
					} catch (Exception ex) {
						LOGGER.error("Failed to drill into path.", ex);
					}
				}

				// The deletion changes the child list of the selected node, so that node's ID is
				// the one marked for saving; the root node is stored under drill_path.
				DefaultMutableTreeNode node = getSelectedNode();
				String nodeId = (String) node.getUserObject();
				if (nodeId.equals(rootNodeString)) {
					nodeId = drill_path;
				}
				changedIDs.add(nodeId);
				changed = true;
			}
		};

		table.setHelpID("woeDrillMaintTable");
		table.setSaveEnabled(false);
		table.setGraphEnabled(false);
		table.setPrintEnabled(false);
		table.addTableInputChangeListener(this);
		// The description cell stays locked until the row has an ID, and nothing is editable while
		// no tree node is selected, because edits need a node to attach to.
		table.setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				if (col == 1 && table.getIDValueAt(row, 0).equals(""))
					return false;

				if (tree.getSelectionRows() == null || tree.getSelectionRows().length == 0) {
					return false;
				} else {
					return true;
				}
			}
		});
		// The popup entries reuse the menu command strings, so actionPerformed handles both
		// sources the same way.
		table.addPopupItem("Image Path", this);
		table.addPopupItem("Meta Information", this);
	}

	protected void createTree() {
		// The invisible outer root lets woe_root appear as the single visible top node.
		DefaultMutableTreeNode root = new CustomNode("");
		woe_root = new CustomNode(this.rootNodeString);
		root.add(woe_root);
		tree = new WOEDrillTree(root);
		buildNode(woe_root);
		// Loading the children of woe_root as well means the expand handles of its children are
		// correct before the user opens them.
		buildChildrenNodes(woe_root);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setExpandsSelectedPaths(true);
		tree.expandRow(0);

		// metaInfoMenuItem is created in getExternalMenus, so this listener expects the menus to
		// exist before any selection; the item is enabled only on leaf nodes.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent event) {
				if (getSelectedNode().isLeaf()) {
					metaInfoMenuItem.setEnabled(true);
				} else {
					metaInfoMenuItem.setEnabled(false);
				}
			}

		});
	}

	@Override
	public void initContent() {
		// The table must exist before createStatusBar runs, because the status bar embeds the
		// table's line-info component.
		createTable();
		createTree();

		InputPanel dd = new InputPanel();
		drillDownPath = new InputField("", null, -1, true);
		drillDownPath.setEnabled(false);
		drillDownPath.setValue("");

		dd.add("Drill down", drillDownPath);

		setLayout(new BorderLayout());
		add(dd, BorderLayout.NORTH);
		JScrollPane scroll_pane = new JScrollPane(tree);

		JSplitPane split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split_pane.add(scroll_pane);
		split_pane.add(table.getScrollContainer());

		split_pane.setOneTouchExpandable(true);
		split_pane.setDividerSize(10);

		add(split_pane, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		setTitle(title);

		// Single selection keeps getSelectedNode and rebuildNode working on exactly one node.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.getSelectionModel().addTreeSelectionListener(this);

		JScrollPane tp = (JScrollPane) table.getScrollContainer();

		tp.getViewport().setBackground(Color.white);

		// Input map 1 is JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcut works
		// while any child of this pane has focus.
		InputMap imap = this.getInputMap(1);
		ActionMap amap = this.getActionMap();

		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 18), "FOCUSED_TREE");
		amap.put("FOCUSED_TREE", new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				tree.requestFocus();
				// When nothing is selected, row 0 is selected so that keyboard navigation in the
				// tree has a starting point.
				if (tree.getSelectionRows() == null
						|| tree.getSelectionRows().length == 0 && tree.getRowCount() > 0) {
					tree.setSelectionRow(0);
				}
			}
		});
	}

	/**
	 * With a customer, the first two cells take 0.4 each (customer label and a spacer); without
	 * one, a single 0.8 spacer takes their place.
	 */
	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();

		if (!cn.equals("")) {
			bar.add("Customer : ", new JLabel(cn), 0.4D);
			bar.add("", new JLabel(), 0.4D);
		} else {
			bar.add("", new JLabel(), 0.8D);
		}

		bar.add("", new JLabel(), 0.8D);
		bar.add("", table.getLineInfoComponent(), 0.2D);
		return bar;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// The command strings "Save", "Image Path" and "Meta Information" are the ones matched in
		// actionPerformed.
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E');
		imageMenuItem = new EMenuItem("Image Path", KeyEvent.VK_I);
		imageMenuItem.addActionListener(this);
		imageMenuItem.setAccelerator(KeyStroke.getKeyStroke('I'));
		menus[1].add(imageMenuItem);

		metaInfoMenuItem = new EMenuItem("Meta Information", KeyEvent.VK_M);
		metaInfoMenuItem.addActionListener(this);
		// Disabled until the tree selection listener finds a leaf node.
		metaInfoMenuItem.setEnabled(false);
		metaInfoMenuItem.setAccelerator(KeyStroke.getKeyStroke('M'));
		menus[1].add(metaInfoMenuItem);

		return menus;
	}

	/**
	 * The event's new ID is the value typed into the cell: a drill ID in column 0, a description
	 * text in column 1.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		String newID = e.getNewID();

		// An ID change alters the child list of the selected node, so the owning node is the one
		// marked changed, not the new ID.
		if (col == 0) {
			enterNewID(newID, row);

			DefaultMutableTreeNode ownerNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
			String id = ownerNode.getUserObject().toString();
			if (id.equals(rootNodeString)) {
				id = drill_path;
			}
			changedIDs.add(id);
		} else if (col == 1) {
			// A description edit belongs to the drill in that row, so its own record is updated
			// and its ID is marked changed.
			String id = table.getIDValueAt(row, 0);
			String desc = table.getIDValueAt(row, 1);

			desc_map.remove(id);
			desc_map.put(id, newID);

			// Attribute 1 of a drill record holds its description; a record that was never loaded
			// starts empty.
			EDynArray rec = drill_rec_map.get(id) != null ? drill_rec_map.get(id) : new EDynArray();
			rec.set(1, desc);
			drill_rec_map.put(id, rec);
			changedIDs.add(id);
			// Rebuilding refreshes the tree labels, which are taken from desc_map.
			rebuildNode();
		}
		changed = true;
	}

	/**
	 * Typing NEW in any letter case allocates a fresh ID; the generated ID is written back into
	 * the cell and used for the rest of the method.
	 */
	protected void enterNewID(String new_id, int row) {
		try {
			if (new_id.equalsIgnoreCase("NEW")) {
				String id = Tools.getNewID("NEXT.WEB.CATID", "", "", "WOE.DRILLS", true);
				table.setValueAtAbsolute(id, row, 0, false);
				new_id = id;
			}

			// A cached description wins over the stored one, so unsaved edits are kept when the
			// same ID is entered again.
			if (desc_map.get(new_id) == null) {
				EDynArray desc = null;
				// FAM IDs take their description from attribute 3 of the WORK.MISC record; other
				// IDs take attribute 1 of their WOE.DRILLS record.
				if (new_id.startsWith("FAM")) {
					desc = Tools.readRecord("WORK.MISC", new_id, 3);
				} else {
					desc = Tools.readRecord("WOE.DRILLS", new_id, 1);
				}

				// A missing record gives an empty description rather than an error.
				if (desc == null) {
					desc = new EDynArray();
				}
				table.setValueAtAbsolute(desc.toString(), row, 1, false);
				desc_map.put(new_id, desc.toString());
			} else {
				table.setValueAtAbsolute(desc_map.get(new_id).toString(), row, 1, false);
			}
			rebuildNode();
		}

		catch (Exception ex) {
			LOGGER.error("Failed to read or create the new id.", ex);
		}
	}

	/**
	 * Replaces the selected node's children with the non-blank IDs of the table in row order; for
	 * rows "A", "", "B" the child list becomes A at value 1 and B at value 2.
	 */
	private void rebuildNode() {
		DefaultMutableTreeNode node = getSelectedNode();
		node.removeAllChildren();

		EDynArray ids = new EDynArray();
		int index = 1;
		for (int i = 0; i < table.getRowCount(); i++) {
			String id = table.getIDValueAt(i, 0);
			if (!id.equals("")) {
				DefaultMutableTreeNode subNode = new CustomNode(desc_map.get(id), id);
				node.add(subNode);
				ids.set(1, index, id);
				index++;
			}
		}
		((DefaultTreeModel) tree.getModel()).reload(node);

		// startsWith is used because the root label in the customer constructor ends with padding
		// spaces.
		String node_id = node.getUserObject().toString();
		if (node_id.startsWith(rootNodeString)) {
			node_id = drill_path;
		}
		id_map.remove(node_id);
		id_map.put(node_id, ids);

		// The new children are loaded one level deeper so their expand handles are correct.
		buildChildrenNodes(node);
	}

	/**
	 * The table first shows the top-level drills once the window is open.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		displayTable(woe_root);
	}

	/**
	 * Fills the caches for one node and, if it has no tree children yet, adds one child node per
	 * drill.
	 */
	protected void buildNode(DefaultMutableTreeNode node) {
		String id = node.getUserObject().toString();

		if (id.startsWith(rootNodeString))
			id = drill_path;
		try {
			EDynArray temp_data = new EDynArray();
			// A node already in id_map is rebuilt from the caches, so unsaved edits are not
			// overwritten by a new subroutine call.
			if (!id_map.containsKey(id)) {
				temp_data = getDrillPath(id);

				// The snapshot kept for saving is the child list for the root path and the drill
				// record (attribute 4) for every other ID; save refreshes it the same way.
				if (id.equals(drill_path)) {
					old_rec_map.put(id, temp_data.get(2).raise(1));
				} else {
					old_rec_map.put(id, temp_data.get(4).raise(1));
				}
			} else {
				// Rebuilds the subroutine's layout from the caches: attribute 1 the ID, 2 the
				// child IDs, 3 their descriptions, 4 the drill record lowered one level, so the
				// shared code below can treat both sources alike.
				EDynArray ids = id_map.get(id);
				temp_data.set(1, id);
				temp_data.set(2, ids);

				int id_ct = ids.dcount(1);
				for (int i = 1; i <= id_ct; i++) {
					temp_data.set(3, i, desc_map.get(ids.toString(1, i)).toString());
				}
				EDynArray drill_rec = drill_rec_map.get(id);
				if (drill_rec == null) {
					drill_rec = new EDynArray();
				}

				temp_data.set(4, drill_rec.lower(1));
			}

			EDynArray data = temp_data;
			EDynArray drill_ids = data.get(2);
			EDynArray descs = data.get(3);
			// The drill record is raised one level when cached and lowered again wherever it is
			// put back into a multi-attribute array.
			EDynArray drill_rec = data.get(4).raise(1);

			id_map.put(id, drill_ids);
			drill_rec_map.put(id, drill_rec);

			int ct = drill_ids.dcount(1);

			for (int i = 1; i <= ct; i++) {
				// Only missing descriptions are filled in, so edits already held in desc_map take
				// priority.
				if (!desc_map.containsKey(drill_ids.toString(1, i))) {
					desc_map.put(drill_ids.toString(1, i), descs.toString(1, i));
				}
			}

			// Nodes that already have children are left alone, so repeated builds (for example on
			// every expand) do not duplicate them.
			if (node.getChildCount() == 0) {
				for (int i = 1; i <= ct; i++) {
					String subID = drill_ids.toString(1, i);
					DefaultMutableTreeNode subNode = new CustomNode(desc_map.get(subID), subID);
					node.add(subNode);
				}
				((DefaultTreeModel) tree.getModel()).reload(node);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to build the node.", ex);
		}
	}

	/**
	 * Loads each child of the given node, which also gives those children their own tree children
	 * for the expand handles.
	 */
	protected void buildChildrenNodes(DefaultMutableTreeNode parentNode) {
		for (int i = 0; i < parentNode.getChildCount(); i++)
			buildNode((DefaultMutableTreeNode) parentNode.getChildAt(i));
	}

	/**
	 * Rows are built as attribute i = row i, with value 1 the ID and value 2 the description,
	 * which is the layout setData receives.
	 */
	protected void displayTable(DefaultMutableTreeNode node) {
		String id = node.getUserObject().toString();
		if (id.startsWith(rootNodeString))
			id = drill_path;

		EDynArray ids = id_map.get(id);

		if (ids == null)
			ids = new EDynArray();

		int ct = ids.dcount(1);
		EDynArray tbl_data = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			String desc = desc_map.get(ids.toString(1, i));

			if (desc == null)
				desc = "";
			tbl_data.set(i, 1, ids.toString(1, i));
			tbl_data.set(i, 2, desc);
		}

		table.setData(tbl_data);
		// A node without children is a leaf, so its metadata dialog is opened at once.
		if (ids.toString().equals("")) {
			metaInfo();
		}
	}

	/**
	 * Argument 0 carries the drill ID in and argument 1 returns the data: ID, child IDs,
	 * descriptions and drill record in attributes 1 to 4.
	 */
	protected EDynArray getDrillPath(String drill_id) throws SessionException {
		EclipseSubroutine sub = new EclipseSubroutine("CUS.WOE.DRILL.DATA", 2);
		sub.setArg(0, drill_id);
		sub.call();
		return new EDynArray(sub.getArg(1));
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = getSelectedNode();

		// Re-selecting the current node, including the programmatic reselection below, does
		// nothing, so the caches and table are not reloaded again.
		if (node.equals(selected_node)) {
			return;
		}

		String id = node.getUserObject().toString();
		if (!id.startsWith("FAM")) {
			selected_node = node;
			buildNode(node);
			this.drillDownPath.setValue(getDescDrillDown(node));
			displayTable(node);
		} else {
			// FAM entries are maintained in a modal product category dialog; afterwards the
			// previous node, or the root if there was none, is selected again so the table keeps
			// showing a drill level.
			doProductCatMaint(id);
			tree.setSelectionPath(new TreePath((selected_node == null ? woe_root : selected_node).getPath()));
		}

	}

	protected void doProductCatMaint(String id) {
		ProductCategoryMaintenance maint = new ProductCategoryMaintenance(id, this.cn, this.cus_name, false);
		EclipseWindowController.showDialog(this, maint, true);
	}

	/**
	 * Asks for the image path, which is attribute 5 of the drill record, and stores it for saving.
	 */
	protected void enterImage(String id) {
		try {
			if (id.equals(""))
				return;

			// IDs with a second pipe-separated field, such as the customer path "CN|123", get no
			// image path.
			if (!Tools.field(id, "|", 2).equals(""))
				return;

			// An uncached record is loaded the same way buildNode loads it, including the snapshot
			// of the original record.
			EDynArray drill_rec = drill_rec_map.get(id);
			if (drill_rec == null) {
				EDynArray data = getDrillPath(id);
				if (data == null)
					return;

				if (!id_map.containsKey(id)) {
					if (id.equals(drill_path)) {
						old_rec_map.put(id, data.get(2).raise(1));
					} else {
						old_rec_map.put(id, data.get(4).raise(1));
					}
				}

				EDynArray drill_ids = data.get(2);
				EDynArray descs = data.get(3);
				drill_rec = data.get(4).raise(1);

				id_map.put(id, data.get(2));
				drill_rec_map.put(id, drill_rec);

				int ct = drill_ids.dcount(1);

				for (int i = 1; i <= ct; i++) {
					if (!desc_map.containsKey(drill_ids.toString(1, i))) {
						desc_map.put(drill_ids.toString(1, i), descs.toString(1, i));
					}
				}
			}

			if (drill_rec == null) {
				drill_rec = new EDynArray();
			}

			String img_path = drill_rec.toString(5);
			String drill_desc = drill_rec.toString(1);

			String msg = "Enter Image Path For " + drill_desc;
			InputField field = new InputField("img_path", null, -1, true);
			field.setPreferredWidth(38);
			field.setValue(img_path);
			EDynArray e = EclipseOptionPane.showInputDialog("MaintEnt WOEDrillsMaint 3", this, msg, field);

			// Leaving the value unchanged records nothing, so a cancelled or empty dialog does not
			// mark the window as changed.
			if (field.getID().equals(img_path)) {
				return;
			}
			drill_rec.set(5, e.toString(1, 1, 1));
			drill_rec_map.put(id, drill_rec);
			changedIDs.add(id);
			changed = true;
		} catch (Exception e) {
			LOGGER.error("Failed to capture Img Path.", e);
		}
	}

	/**
	 * Sends the changed IDs in four parallel arrays where attribute i of each belongs to the same
	 * ID: ID, child list, original record and edited record.
	 */
	protected void save() {
		EDynArray ids = new EDynArray();
		EDynArray drills = new EDynArray();
		EDynArray old_recs = new EDynArray();
		EDynArray new_recs = new EDynArray();
		int index = 1;

		// IDs without a child list in id_map are skipped. The HashSet gives no fixed order, but
		// the arrays stay aligned through the shared index.
		for (String id : changedIDs) {
			EDynArray drill_ids = id_map.get(id);

			if (drill_ids == null)
				continue;

			ids.set(index, id);
			drills.set(index, drill_ids);
			index++;
		}

		String id;

		// index ends one past the last entry, so i runs from 1 to the number of IDs collected.
		for (int i = 1; i < index; i++) {
			id = ids.toString(i);

			EDynArray old_rec = old_rec_map.get(id);
			if (old_rec == null)
				old_rec = new EDynArray();

			old_recs.set(i, old_rec.lower(1));

			EDynArray drill_rec = drill_rec_map.get(id);

			if (drill_rec == null)
				drill_rec = new EDynArray();

			new_recs.set(i, drill_rec.lower(1));
		}

		// Nothing collected means no subroutine call and the changed flags stay as they are.
		if (ids.toString().isEmpty()) {
			return;
		}

		EclipseSubroutine sub = new EclipseSubroutine("JAVA.WOE.DRILLS.UPD", 5);
		sub.setArg(0, ids);
		sub.setArg(1, drills);
		sub.setArg(2, old_recs);
		sub.setArg(3, new_recs);

		try {
			sub.call();

			String err_msg = sub.getArg(4);
			// A non-empty argument 4 reports a failed update; the changed state is kept so the
			// user can retry and the window will not close.
			if (!err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("save_err", this, err_msg);

				return;
			}

			changedIDs.clear();
			changed = false;

			// After a successful update the saved values become the new originals, using the same
			// shape buildNode uses: the child list for the root path, the drill record otherwise.
			for (int i = 1; i < index; i++) {
				id = ids.toString(i);
				EDynArray updatedRecord = new EDynArray(this.drill_rec_map.get(id));

				if (id.equals(drill_path)) {
					updatedRecord = new EDynArray(id_map.get(id)).raise(1);
				}

				old_rec_map.put(id, updatedRecord);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to call subroutine JAVA.WOE.DRILLS.UPD.", ex);
		}
	}

	/**
	 * Choosing Yes closes only if save cleared the changed flag; an error or exception in save
	 * keeps the window open. No discards the edits, and any other choice cancels the close.
	 */
	@Override
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);

			if (op == EclipseOptionPane.YES_OPTION) {
				save();

				if (changed)
					return false;

				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			save();
		} else if (cmd.equals("Meta Information")) {
			String id;
			// Without a selected row, row 0 is used; a blank ID there falls back to the selected
			// tree node.
			int row = 0;
			if (table.getSelectedRow() >= 0) {
				row = table.getSelectedRow();
			}
			id = table.getIDValueAt(row, 0);
			if (id == null || id.trim().isEmpty()) {
				DefaultMutableTreeNode node = getSelectedNode();
				id = (String) node.getUserObject();
			}
			metaInfo(id);
		} else if (cmd.equals("Image Path")) {
			String id;
			int row = 0;
			if (table.getSelectedRow() >= 0) {
				row = table.getSelectedRow();
			}
			id = table.getIDValueAt(row, 0);
			if (id == null || id.trim().isEmpty()) {
				DefaultMutableTreeNode node = getSelectedNode();
				id = (String) node.getUserObject();
			}

			// The root label is mapped to its drill path before enterImage looks it up.
			if (id.startsWith(rootNodeString)) {
				id = drill_path;
			}

			enterImage(id);
		}
	}

	/**
	 * Opens the metadata dialog for the selected tree node.
	 */
	protected void metaInfo() {
		TreePath path = this.tree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (node == null) {
			return;
		}
		String id = node.getUserObject().toString();

		metaInfo(id);
	}

	/**
	 * The root label is ignored, and only drills with no children get the metadata dialog.
	 */
	protected void metaInfo(String id) {

		if (id == null || id.trim().isEmpty()) {
			return;
		}

		if (id.startsWith(rootNodeString))
			return;

		EDynArray drill_ids = id_map.get(id);
		if (drill_ids == null || drill_ids.toString().equals("")) {
			EDynArray drill_rec = drill_rec_map.get(id);
			if (drill_rec == null) {
				drill_rec = new EDynArray();
			}

			WOEDrillMetaMaintenance maint = new WOEDrillMetaMaintenance(id, drill_rec);
			String s = EclipseWindowController.showDialog(this, maint, true);
			// Only an "OK" result copies the dialog's record back into the cached record object
			// and marks the drill for saving.
			if (s.equals("OK")) {
				drill_rec.setValue(maint.getDrillRec());
				drill_rec_map.put(id, drill_rec);
				changedIDs.add(id);
				changed = true;
			}
		}
	}

	/**
	 * Joins the descriptions from the top drill down to this node, for example "Tools > Saws >
	 * Blades"; the walk stops at the first ancestor whose ID has no description in desc_map, such
	 * as the root label.
	 */
	private String getDescDrillDown(DefaultMutableTreeNode currentNode) {
		String id = currentNode.getUserObject().toString();
		String result = null;
		if (!desc_map.containsKey(id)) {
			result = "";
		} else {
			String parent = getDescDrillDown((DefaultMutableTreeNode) currentNode.getParent());
			result = (parent.equals("") ? "" : (parent + " > ")) + desc_map.get(id);
		}
		return result;
	}

	/**
	 * Falls back to woe_root when nothing is selected, so callers always get a node.
	 */
	private DefaultMutableTreeNode getSelectedNode() {
		TreePath tp = tree.getSelectionPath();
		if (tp == null) {
			return woe_root;
		}
		return (DefaultMutableTreeNode) tp.getLastPathComponent();
	}

	/**
	 * Loads a node and its children just before it expands, so the tree fills in lazily as the
	 * user drills down.
	 */
	private class WOEDrillTree extends ETree {
		public WOEDrillTree(DefaultMutableTreeNode root) {
			super(root);
		}

		@Override
		public void expandPath(TreePath path) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

			buildNode(node);
			buildChildrenNodes(node);
			super.expandPath(path);
		}
	}

	/**
	 * Keeps the display text and the drill ID apart: DefaultMutableTreeNode.toString shows the
	 * stored object (the description), while getUserObject returns the ID.
	 */
	private class CustomNode extends DefaultMutableTreeNode {
		private String nodeID;

		public CustomNode(Object nodeObject) {
			this(nodeObject, nodeObject);
		}

		public CustomNode(Object nodeObject, Object idObject) {
			super(nodeObject);
			nodeID = idObject.toString();
		}

		@Override
		public Object getUserObject() {
			return nodeID;
		}
	}

	private ETree tree;
	private com.obnedor.table.EclipseTable table;
	/**
	 * Description of each drill ID, shared by the tree labels, the table and the drill-down path
	 * field.
	 */
	private Hashtable<String, String> desc_map = new Hashtable<>();
	/**
	 * Child ID list of each node ID, kept in value positions of attribute 1.
	 */
	private Hashtable<String, EDynArray> id_map = new Hashtable<>();
	/**
	 * Current, possibly edited, drill record of each ID, raised one level.
	 */
	private Hashtable<String, EDynArray> drill_rec_map = new Hashtable<>();
	/**
	 * Drill record (or, for the root path, child list) as last loaded or saved, sent to the update
	 * subroutine as the old value.
	 */
	private Hashtable<String, EDynArray> old_rec_map = new Hashtable<>();
	/**
	 * IDs whose child list or record changed since the last successful save.
	 */
	private Set<String> changedIDs = new HashSet<>();
	private boolean changed;
	private String cn;
	private String cus_name;
	/**
	 * Empty or "CN|" plus the customer number; used wherever the root node's ID is needed.
	 */
	private String drill_path;
	/**
	 * The last node displayed, used to ignore repeated selections and to restore the selection
	 * after a FAM dialog.
	 */
	private DefaultMutableTreeNode selected_node;
	protected InputField drillDownPath;
	private final String rootNodeString;
	private String title;
	private DefaultMutableTreeNode woe_root;
	private EMenuItem imageMenuItem;
	private EMenuItem metaInfoMenuItem;
	private static final Logger LOGGER = Logger.getLogger(WOEDrillsMaintenance.class);
}
