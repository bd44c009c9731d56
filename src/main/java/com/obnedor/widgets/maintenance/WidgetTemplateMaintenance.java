/*
 * Edits widget templates shown as a two-level tree: template IDs as String nodes under a hidden
 * root, each holding WidgetData leaf nodes. Templates are loaded through the
 * SOLAR.WIDGET.TEMP.DATA subroutine when the frame opens and written back through
 * SOLAR.WIDGET.TEMP.SAVE. Tree selection changes are debounced by a timer. When it fires, the
 * pending edits of the open WidgetMaintenance editor are pushed into its WidgetData, and the newly
 * selected widget's editor is swapped into the right-hand panel. Commands that alter the tree set
 * the changed flag, which decides whether saving or closing writes anything.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.widgets.WidgetTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.maintenance.fx.WidgetMaintenance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class WidgetTemplateMaintenance extends ContentPane implements TreeSelectionListener, ActionListener, TreeExpansionListener,
	MouseListener
{
	protected JTree tree;
	protected JPanel holder;
	/**
	 * Single-shot 600 ms timer created in frameOpened; each selection event restarts it, and its
	 * firing runs treePathSelected.
	 */
	protected Timer selectTimer;
	protected DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	/**
	 * Look-and-feel setting as it was before initContent turned tree lines off, put back in
	 * frameClosed.
	 */
	protected Boolean paintLine = (Boolean) UIManager.get("Tree.paintLines");
	protected JLabel templateIDLabel = new JLabel();
	protected JLabel widgetLabel = new JLabel();
	/**
	 * Editor for the widget last shown; its edits are pushed into its WidgetData before another
	 * node is shown, on Save and on close.
	 */
	protected WidgetMaintenance currentEditor = null;
	/**
	 * Tree node of the widget shown in currentEditor, refreshed through the model once that
	 * editor's data has been applied.
	 */
	protected DefaultMutableTreeNode previousNode = null;
	/**
	 * Set by any change to the tree or by a changed editor; saveData writes only while it is true,
	 * and a successful save clears it.
	 */
	protected boolean changed = false;
	/**
	 * Edit menu items enabled only while a template node is selected; they stay null until
	 * getExternalMenus has run.
	 */
	protected EMenuItem assignItem = null, newWidgetItem = null, copyTemplateItem = null;
	/**
	 * Template IDs deleted since the last save, sent as the third save argument and emptied after
	 * every save attempt.
	 */
	protected EDynArray removedIDs = new EDynArray();
	
	public WidgetTemplateMaintenance()
	{
		super("Widget Template Maintenance");
	}
	
	@Override
	public void initContent()
	{
		// Changed before the JTree is built so the new tree takes the lineless setting from the UI
		// defaults.
		UIManager.put("Tree.paintLines", Boolean.FALSE);
		tree = new JTree(root);
		tree.setAutoscrolls(true);
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeExpansionListener(this);
		tree.setVisibleRowCount(25);
		tree.getSelectionModel().addTreeSelectionListener(this);
		tree.setCellRenderer(new TemplateWidgetRenderer());
		tree.addMouseListener(this);
		holder = new JPanel(new BorderLayout());
		
		// Empty label that only gives the pane a preferred width of 700.
		JLabel temp = new JLabel();
		temp.setPreferredSize(new Dimension(700, 10));
		
		holder.setBorder(BorderFactory.createTitledBorder("Widget Editor"));
		setLayout(new BorderLayout());
		JScrollPane p = new JScrollPane(tree);
		p.setBorder(BorderFactory.createTitledBorder("Widget Templates"));
		add(temp, BorderLayout.NORTH);
		add(p, BorderLayout.WEST);
		add(holder, BorderLayout.CENTER);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", templateIDLabel, .5);
		bar.add("", widgetLabel, .5);
		add(bar, BorderLayout.SOUTH);
	}
	
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	@Override
	public Component[] getExternalMenus()
	{
		// actionPerformed dispatches on these item labels, so a renamed item needs the matching
		// string changed there too.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("New Template", KeyEvent.VK_N, KeyEvent.VK_N, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Edit", 'E', this);
		menus[1].addItem("Delete", KeyEvent.VK_D, 0, this);
		menus[1].addSeparator();
		assignItem = menus[1].addItem("Assign Template", KeyEvent.VK_A, 0, this);
		menus[1].addSeparator();
		newWidgetItem = menus[1].addItem("Add New Widget", KeyEvent.VK_N, 0, this);
		menus[1].addSeparator();
		copyTemplateItem = menus[1].addItem("Copy Template", KeyEvent.VK_C, 0, this);
		return menus;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		// Loading happens here, after initContent has built the tree that getTemplateData fills
		// and reloads.
		getTemplateData();
		// delays handling of a selection change so quick successive selections only open one editor
		selectTimer = new Timer(600, this);
		selectTimer.setRepeats(false);
		getParentFrame().pack();
	}
	
	/**
	 * Runs once the selection timer fires. It first applies the open editor's edits; if
	 * updateWidgetData refuses, it returns before the panel is cleared, so that editor stays in
	 * place. A widget node then gets a new template-mode editor and status labels naming the
	 * widget and its template. A template node only fills the template label, drops the editor and
	 * enables the template-only menu items.
	 */
	private void treePathSelected()
	{
		if (currentEditor != null)
		{
			if (currentEditor.hasChanged())
				changed = true;
			if (!currentEditor.updateWidgetData())
				return;
			updateNode();
		}
		
		tree.invalidate();
		holder.removeAll();
		widgetLabel.setText("");
		templateIDLabel.setText("");
		
		TreePath path = tree.getSelectionPath();
		
		if (path != null)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
			
			if (n.getUserObject() instanceof WidgetData)
			{
				WidgetMaintenance editor = new WidgetMaintenance((WidgetData) n.getUserObject(), this);
				editor.setForTemplate(true);
				editor.initContent();
				holder.add(editor, BorderLayout.NORTH);
				getParentFrame().pack();
				
				widgetLabel.setText("<html>Widget: <font color=blue>" + n.getUserObject().toString() + "</font></html>");
				// The widget's parent node is its template, whose user object is the template ID.
				templateIDLabel.setText("<html>Template: <font color=blue>"
					+ ((DefaultMutableTreeNode) n.getParent()).getUserObject().toString() + "</font></html>");
				
				currentEditor = editor;
				previousNode = n;
				// The three items are set together in getExternalMenus, so checking one covers
				// all.
				if (assignItem != null)
				{
					assignItem.setEnabled(false);
					newWidgetItem.setEnabled(false);
					copyTemplateItem.setEnabled(false);
				}
			} else
			{
				templateIDLabel.setText("<html>Template: <font color=blue>" + n.getUserObject().toString() + "</font></html>");
				if (assignItem != null)
				{
					assignItem.setEnabled(true);
					newWidgetItem.setEnabled(true);
					copyTemplateItem.setEnabled(true);
				}
				currentEditor = null;
				previousNode = null;
			}
		}
		holder.repaint();
		tree.validate();
		holder.validate();
		tree.repaint();
	}
	
	/**
	 * Tells the model that the previous widget node changed, so its title and icon are rendered
	 * again after editing.
	 */
	private void updateNode()
	{
		if (previousNode != null)
			((DefaultTreeModel) tree.getModel()).nodeChanged(previousNode);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		
		// The timer is matched by source before any command comparison, because a Swing Timer's
		// action command is null unless set.
		if (evt.getSource().equals(selectTimer))
		{
			// Selection handling is handed to the task manager; a failure drops the editor
			// references so the next selection starts without one.
			getTaskManager().submitTask(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						treePathSelected();
					} catch (Exception ex)
					{
						ex.printStackTrace();
						currentEditor = null;
						previousNode = null;
					}
				}
			});
			selectTimer.stop();
		} else if (cmd.equals("Delete"))
			deleteItem();
		else if (cmd.equals("Assign Template"))
			assignTemplate();
		else if (cmd.equals("New Template"))
			newTemplate();
		else if (cmd.equals("Add New Widget"))
			addNewWidget();
		else if (cmd.equals("Save"))
		{
			// Save first applies the open editor's edits and aborts if they are refused, so the
			// data written includes them.
			if (currentEditor != null)
			{
				if (currentEditor.hasChanged())
					changed = true;
				if (!currentEditor.updateWidgetData())
					return;
			}
			saveData(false);
		} else if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Copy Template"))
			copyTemplate();
	}
	
	/**
	 * Only template nodes, whose user object is the String ID, can be assigned; the ID is passed
	 * to a WidgetTemplateAssignment dialog.
	 */
	protected void assignTemplate()
	{
		DefaultMutableTreeNode n = getSelectedNode();
		if (n != null && n.getUserObject() instanceof String)
		{
			String templateID = n.getUserObject().toString();
			EclipseWindowController.showDialog(this, new WidgetTemplateAssignment(templateID), true, true);
		}
	}
	
	/**
	 * Asks for confirmation worded by node type, then removes the node from the model. Only
	 * template deletions record the ID in removedIDs; a deleted widget drops out of its template's
	 * data because saveData rebuilds everything from the tree.
	 */
	protected void deleteItem()
	{
		boolean deleteTemplate = true;
		DefaultMutableTreeNode n = getSelectedNode();
		if (n != null)
		{
			String msg = "Are you sure you want to delete this template?";
			if (n.getUserObject() instanceof WidgetData)
			{
				msg = "Are you sure you want to delete this widget?";
				deleteTemplate = false;
			}
			
			int op = EclipseOptionPane.showConfirmDialog("op", this, msg, "Delete Confirm", EclipseOptionPane.YES_NO_OPTION);
			
			if (op == EclipseOptionPane.YES_OPTION)
			{
				DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
				model.removeNodeFromParent(n);
				if (deleteTemplate)
					removedIDs.set(-1, n.getUserObject().toString());
				changed = true;
			}
		}
	}
	
	/**
	 * Creates a template node under a new ID holding new child nodes for each widget of the
	 * selected template, then selects it; the ID is rejected when a WORK.MISC record for it
	 * already exists.
	 */
	protected void copyTemplate()
	{
		DefaultMutableTreeNode n = getSelectedNode();
		if (n != null && n.getUserObject() instanceof String)
		{
			InputField f = new InputField("e", null, -1, true);
			f.setPreferredWidth(15);
			EDynArray e = EclipseOptionPane.showInputDialog("e1", this, "Enter Template ID to Copy", f);
			if (e.toBoolean(1, 1, 1))
			{
				// A non-null read means a template with this ID is already saved.
				EDynArray test = Tools.readRecord("WORK.MISC", "*SW.TEMPLATE~" + e.toString(1, 1, 1), 1);
				if (test != null)
				{
					EclipseOptionPane.showErrorMessage("e2", this, "Template ID: " + e.toString(1, 1, 1) + " Already Exists!");
					return;
				}
				
				DefaultMutableTreeNode copy = new DefaultMutableTreeNode(e.toString(1, 1, 1));
				for (int i = 0; i < n.getChildCount(); i++)
				{
					DefaultMutableTreeNode cn = (DefaultMutableTreeNode) n.getChildAt(i);
					WidgetData d = (WidgetData) cn.getUserObject();
					copy.add(new DefaultMutableTreeNode(d));
				}
				
				// reload(root) is needed because adding straight to a tree node bypasses the
				// model's change events.
				root.add(copy);
				((DefaultTreeModel) tree.getModel()).reload(root);
				tree.setSelectionPath(new TreePath(copy.getPath()));
				changed = true;
			}
		}
	}
	
	/**
	 * Same ID prompt and existence check as copyTemplate, but the new template node starts empty
	 * and allows children.
	 */
	protected void newTemplate()
	{
		InputField f = new InputField("e", null, -1, true);
		f.setPreferredWidth(15);
		EDynArray e = EclipseOptionPane.showInputDialog("e1", this, "Enter Template ID", f);
		if (e.toBoolean(1, 1, 1))
		{
			EDynArray test = Tools.readRecord("WORK.MISC", "*SW.TEMPLATE~" + e.toString(1, 1, 1), 1);
			if (test != null)
			{
				EclipseOptionPane.showErrorMessage("e2", this, "Template ID: " + e.toString(1, 1, 1) + " Already Exists!");
				return;
			}
			
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(e.toString(1, 1, 1), true);
			
			root.add(n);
			((DefaultTreeModel) tree.getModel()).reload(root);
			tree.setSelectionPath(new TreePath(n.getPath()));
			changed = true;
		}
	}
	
	/**
	 * Returns the selected node, or null with no selection; single-selection mode makes it the
	 * only selected node.
	 */
	private DefaultMutableTreeNode getSelectedNode()
	{
		TreePath path = tree.getSelectionPath();
		if (path != null)
			return (DefaultMutableTreeNode) path.getLastPathComponent();
		return null;
	}
	
	/**
	 * Widgets can be added under any non-widget node. When the dialog leaves no selected
	 * WidgetData nothing changes; otherwise the widget becomes the last child, its template is
	 * expanded and the child selected, which in turn starts the selection timer.
	 */
	protected void addNewWidget()
	{
		DefaultMutableTreeNode n = getSelectedNode();
		if (n != null && !(n.getUserObject() instanceof WidgetData))
		{
			WidgetMaintenance ws = new WidgetMaintenance();
			ws.setForTemplate(true);
			EclipseWindowController.showDialog(this, ws, true);
			if (ws.getSelectedWidgetData() != null)
			{
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(ws.getSelectedWidgetData());
				n.add(child);
				((DefaultTreeModel) tree.getModel()).reload(n);
				tree.expandPath(new TreePath(n.getPath()));
				tree.setSelectionPath(new TreePath(child.getPath()));
				changed = true;
			}
		}
	}
	
	/**
	 * Stops the selection timer so no pending selection runs after closing, and restores the saved
	 * tree-line setting.
	 */
	@Override
	public void frameClosed(EclipseFrameEvent evt)
	{
		if (selectTimer != null)
		{
			selectTimer.stop();
			selectTimer = null;
		}
		UIManager.put("Tree.paintLines", paintLine);
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		selectTimer.stop();
		selectTimer.start();
	}
	
	/**
	 * Rebuilds the whole template set from the tree. ids holds each template ID in order, and data
	 * holds, at the same position, one value per widget, built by createEWidget and passed through
	 * lower(1); the third widget of the second template lands at data position (2, 3). Writes only
	 * when changed is set. With prompt, the user may save, cancel or decline; only cancel returns
	 * false, and declining returns true without saving.
	 */
	protected boolean saveData(boolean prompt)
	{
		boolean closeOk = true;
		EDynArray data = new EDynArray();
		EDynArray ids = new EDynArray();
		
		int idex = 1;
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(i);
			ids.set(idex, n.getUserObject().toString());
			for (int j = 0; j < n.getChildCount(); j++)
			{
				DefaultMutableTreeNode wn = (DefaultMutableTreeNode) n.getChildAt(j);
				WidgetData d = (WidgetData) wn.getUserObject();
				data.set(idex, j + 1, WidgetTools.createEWidget(d).lower(1));
			}
			idex++;
		}
		
		if (changed)
		{
			if (prompt)
			{
				int opt = EclipseOptionPane.showSaveDialog(this);
				if (opt == EclipseOptionPane.YES_OPTION)
					saveIt(ids, data);
				else if (opt == EclipseOptionPane.CANCEL_OPTION)
					closeOk = false;
			} else
				saveIt(ids, data);
		}
		
		return closeOk;
	}
	
	/**
	 * Calls the save subroutine with IDs, widget data and deleted IDs; changed is cleared only
	 * when the call succeeds, while removedIDs is emptied either way.
	 */
	private void saveIt(EDynArray ids, EDynArray data)
	{
		
		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.TEMP.SAVE", 3);
		sub.setArg(0, ids);
		sub.setArg(1, data);
		sub.setArg(2, removedIDs);
		
		try
		{
			sub.call();
			changed = false;
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			removedIDs.setValue("");
		}
	}
	
	/**
	 * Argument 0 of the subroutine carries the template IDs and argument 1 their widget data at
	 * the same positions; each widget value goes through raise(1), matching the lower(1) applied
	 * in saveData, before createWidget rebuilds it.
	 */
	protected void getTemplateData()
	{
		EDynArray templateData = new EDynArray();
		EDynArray templateIDs = new EDynArray();
		
		EclipseSubroutine sub = new EclipseSubroutine("SOLAR.WIDGET.TEMP.DATA", 2);
		// The reload in finally shows whatever nodes were added, even if the call or parsing fails
		// part way.
		try
		{
			sub.call();
			templateData.setValue(sub.getArg(1));
			templateIDs.setValue(sub.getArg(0));
			
			DefaultMutableTreeNode n, tn;
			WidgetData d;
			int ct = templateData.dcount();
			for (int i = 1; i <= ct; i++)
			{
				n = new DefaultMutableTreeNode(templateIDs.toString(i));
				root.add(n);
				EDynArray tdata = templateData.get(i);
				int tct = tdata.dcount(1);
				for (int j = 1; j <= tct; j++)
				{
					d = WidgetTools.createWidget("", tdata.get(1, j).raise(1));
					// Widget nodes are created without allowing children, keeping the tree two
					// levels deep.
					tn = new DefaultMutableTreeNode(d, false);
					n.add(tn);
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			((DefaultTreeModel) tree.getModel()).reload();
		}
	}
	
	/**
	 * The frame is repacked so its size follows the tree's current height.
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent event)
	{
		getParentFrame().pack();
	}
	
	@Override
	public void treeExpanded(TreeExpansionEvent event)
	{
		getParentFrame().pack();
	}
	
	/**
	 * Shows a widget node by its title and, when it names an image that ImageLoader can load, with
	 * that icon in place of the default; template nodes keep the default rendering of their ID.
	 */
	public class TemplateWidgetRenderer extends DefaultTreeCellRenderer
	{
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus)
		{
			
			JLabel l = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof DefaultMutableTreeNode)
			{
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				if (o instanceof WidgetData)
				{
					WidgetData d = (WidgetData) o;
					l.setText(d.getTitle());
					if (!d.getImageIcon().equals(""))
					{
						ImageIcon icon = ImageLoader.getImageIcon(d.getImageIcon());
						if (icon != null)
							l.setIcon(icon);
					}
				}
			}
			return l;
		}
	}
	
	/**
	 * A single right click first selects the row under the pointer, so the popup commands, which
	 * act on the selected node, target that row. Every node offers Delete; template nodes also
	 * offer assign, add-widget and copy.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 1)
		{
			
			if (SwingUtilities.isRightMouseButton(e))
			{
				int row = tree.getRowForLocation(e.getX(), e.getY());
				if (row >= 0)
				{
					TreePath path = tree.getPathForRow(row);
					if (path != null)
					{
						tree.setSelectionPath(path);
						DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
						
						JPopupMenu pop = new JPopupMenu();
						
						EMenuItem item = new EMenuItem("Delete");
						item.setParentPane(this);
						item.addActionListener(this);
						pop.add(item);
						
						if (n.getUserObject() instanceof String)
						{
							item = new EMenuItem("Assign Template");
							item.setParentPane(this);
							item.addActionListener(this);
							pop.add(item);
							
							item = new EMenuItem("Add New Widget");
							item.setParentPane(this);
							item.addActionListener(this);
							pop.add(item);
							pop.addSeparator();
							
							item = new EMenuItem("Copy Template");
							item.setParentPane(this);
							item.addActionListener(this);
							pop.add(item);
						}
						
						pop.show(tree, e.getX(), e.getY());
					}
				}
			}
			
		}
	}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{
	}
	
	@Override
	public void mouseExited(MouseEvent e)
	{
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
	}
	
	/**
	 * Before closing, applies the open editor's edits and blocks the close if they are refused,
	 * then lets saveData prompt; the close proceeds unless the user cancels.
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		if (currentEditor != null)
		{// done to ensure any unsaved parameters are not lost
			if (!changed)
				changed = currentEditor.hasChanged();
			if (!currentEditor.updateWidgetData())
				return false;
		}
		return saveData(true);
	}
	
}
