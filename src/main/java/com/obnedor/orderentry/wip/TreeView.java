/*
 * Shows a work order's steps as a tree of generations, each holding a VendorNode, with ProductNode
 * children added beneath a step for product lines. A row of step buttons and a right-click menu
 * sit alongside the tree. displayData rebuilds the step nodes from WipData and reselects the
 * chosen generation. Selection changes reach valueChanged, which passes the selected node to the
 * registered WipItemSelectionListener objects and then resets the buttons. Buttons and menu items
 * send their actions to the content pane, which is their listener. installFields must run before
 * the other methods, since it creates the tree and the buttons they use.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.ETree;
import com.obnedor.orderentry.wip.dao.SelectedItem;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeView extends WIPView implements TreeSelectionListener {
    
    /**
     * Created in installFields and null before that.
     */
    protected ETree tree;
    protected EButton addStep, insertStep, deleteStep, stepComment, makeAvail, stageMaterial;
    /**
     * Hidden root whose children are the step nodes. The same object is kept for the life of the
     * view and is emptied and refilled by displayData.
     */
    protected DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    /**
     * Applied to the add, insert, delete and comment buttons only.
     */
    protected boolean isButtonsVisible = true;
    
    public TreeView(ContentPane contentPane, FieldMap fMap, WIPManager manager) {
        this(contentPane, fMap, manager, true);
    }
    
    public TreeView(ContentPane contentPane, FieldMap fMap, WIPManager manager, boolean isButtonsVisible) {
        super(contentPane, fMap, manager);
        this.isButtonsVisible = isButtonsVisible;
    }
    
    
    /**
     * Does nothing before installFields has built the tree, or while the tree has no rows.
     * Otherwise it focuses the tree, then selects and scrolls to the top row.
     */
    public void selectFirstItem() {
        if (tree != null) {
            if (tree.getRowCount() > 0) {
                tree.requestFocus();
                tree.setSelectionRow(0);
                tree.scrollRowToVisible(0);
            }
        }
    }
    
    public ETree getTree() {
        return this.tree;
    }
    
    /**
     * The path is built from the node up to its root, so n must already be attached under root to
     * be selected.
     */
    protected void selectNode(DefaultMutableTreeNode n) {
        TreePath path = new TreePath(n.getPath());
        tree.requestFocus();
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }
    
    /**
     * Walks the visible rows in order and selects the first VendorNode with this generation,
     * skipping product rows. If no step matches, such as a cancelled step left out by displayData,
     * the selection stays as it was.
     */
    public void selectGen(int gen) {
        if (tree != null) {
            if (tree.getRowCount() > 0) {
                for(int i = 0; i < tree.getRowCount(); i++) {
                    DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent();
                    if (n.getUserObject() instanceof VendorNode) {
                        if (((VendorNode) n.getUserObject()).getGen() == gen) {
                            tree.requestFocus();
                            tree.setSelectionRow(i);
                            tree.scrollRowToVisible(i);
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing on a view-only screen. With no selection an empty menu is shown. A view-only
     * step offers only Add Step, and other steps also get Insert, Delete, the optional Process
     * Comment, Make Available and Stage Material.
     */
    private void showRightClickMenu(int x, int y, Component c) {
    	if (contentPane.isViewOnly()) return;
    	
        EPopupMenu menu = new EPopupMenu("");
        EMenuItem item;
        
        TreePath p = tree.getSelectionPath();
        if (p != null) {
            WipNode n = (WipNode) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
            
            item = new EMenuItem("Add Step", WIPManager.STEP_ADD); item.setParentPane(contentPane); item.addActionListener(contentPane); menu.add(item);
            if (n.isViewOnly() == false) {
                item = new EMenuItem("Insert Step", WIPManager.STEP_INSERT); item.setParentPane(contentPane); item.addActionListener(contentPane); menu.add(item);
                menu.addSeparator();
                item = new EMenuItem("Delete Step", WIPManager.STEP_DELETE); item.setParentPane(contentPane); item.addActionListener(contentPane); menu.add(item);
                if (wipManager.getDisplayComments()) {
                    menu.addSeparator();
                    item = new EMenuItem("Process Comment", WIPManager.STEP_COMMENT); item.setParentPane(contentPane); item.addActionListener(contentPane); menu.add(item);
                }
                menu.addSeparator();
                item = new EMenuItem("Make Available", WIPManager.MAKE_AVAIL); item.setParentPane(contentPane); item.addActionListener(contentPane); menu.add(item);
                menu.addSeparator();
                item = new EMenuItem("Stage Material", WIPManager.STAGE_MATERIAL); item.setParentPane(contentPane); item.addActionListener(contentPane); menu.add(item);
            }
        } 
        menu.show(c, x, y);
    }
    
    /**
     * Maps the selection to generation, line and line id. A step gives line -1 and an empty id,
     * and a product takes its generation from its parent step node. No selection, or another node
     * type, gives a default SelectedItem.
     */
    public SelectedItem getSelectedItem() {
        TreePath path = tree.getSelectionPath();
        if (path == null) return new SelectedItem();
        
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (n.getUserObject() instanceof VendorNode) {
            VendorNode vn = (VendorNode) n.getUserObject();
            return new SelectedItem(vn.getGen(), -1, "");
        } else if (n.getUserObject() instanceof ProductNode) {
            ProductNode pn = (ProductNode) n.getUserObject();
            DefaultMutableTreeNode p = (DefaultMutableTreeNode) n.getParent();
            VendorNode vn = (VendorNode) p.getUserObject();
            return new SelectedItem(vn.getGen(), pn.getLine(), pn.getLdid());
        }
        return new SelectedItem();
    }

    /**
     * Copies the selected node's values back from WipData and reloads only that node, so its row
     * shows the new text. Nothing happens unless the selected generation is above zero.
     */
    public void redisplaySelectedNode(WipData wipData) {
        SelectedItem item = getSelectedItem();
        if (item == null) return;
        int gen = item.getGen(), line = item.getLine();
        
        if (gen > 0) {
            TreePath path = tree.getSelectionPath();
            // The cast needs every node to carry a WipNode user object, as displayData and
            // insertProduct create them.
            WipNode n = (WipNode)((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (n instanceof VendorNode) {
                // A step node takes its step id, process id, vendor id and vendor name from this
                // generation's header fields.
                WipItem step = wipData.getField(fieldMap.HEADER_STEP_FIELD, gen);
                WipItem process = wipData.getField(fieldMap.PROCESS_FIELD, gen);
                WipItem ven = wipData.getField(fieldMap.VENDOR_FIELD, gen);

                ((VendorNode) n).setProcess(process.getId());
                ((VendorNode) n).setStep(step.getId());
                ((VendorNode) n).setVendorName(ven.getAdditional());
                ((VendorNode) n).setVn(ven.getId());
            }
            else if (n instanceof ProductNode) {
                // A product node takes its quantities and product from this generation's line
                // fields, at the selected line.
                WipItem iq = wipData.getLineField(fieldMap.MA_QTY_IN_FIELD, gen, line);
                WipItem oq = wipData.getLineField(fieldMap.MA_QTY_OUT_FIELD, gen, line);
                WipItem prd = wipData.getLineField(fieldMap.MA_PRODUCT_DESC_FIELD, gen, line);
                
                ((ProductNode) n).setPn(prd.getId());
                ((ProductNode) n).setProductDescription(prd.getDisplay());
                ((ProductNode) n).setQtyOut(oq.getId());
                ((ProductNode) n).setQtyIn(iq.getId());
            }
            // Reloading just this node refreshes its display without rebuilding the other steps.
            getTreeModel().reload((TreeNode) path.getLastPathComponent()); 
        }
    }
    
    /**
     * Used wherever a single node must be refreshed or reloaded through the model.
     */
    DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) tree.getModel();
    }
    
    /**
     * Generations are numbered from 1, so loop index i stands for generation i+1. Only step nodes
     * are added, so every step starts with no product children after a rebuild.
     */
    public void displayData(WipData wipData, int selectedGen, int selectedLine) {
        if (wipData == null) return;
        // The cast ties this view to a WorkOrderEntry content pane, which decides whether
        // cancelled steps are shown.
        WorkOrderEntry woe = (WorkOrderEntry) this.contentPane;
        boolean showX = woe.isShowCancelSteps();
        TreePath expandPath = null;
        TreePath selPath = null;
        root.removeAllChildren();
        if (wipData == null) return;
        
        for(int i = 0; i < wipData.getGenCount(); i++) {
            int gen = i+1;
            WipItem step = wipData.getField(fieldMap.HEADER_STEP_FIELD, gen);
            WipItem process = wipData.getField(fieldMap.PROCESS_FIELD, gen);
            WipItem ven = wipData.getField(fieldMap.VENDOR_FIELD, gen);
            WipItem status = wipData.getField(fieldMap.STATUS_FIELD, gen);

            if (!showX) {
                if (status.getId().equals("X")) continue; // skip cancelled step if user doesn't choose to show it
            }
            
            // The view-only flag is decided per generation by WipData with the content pane. It
            // later drives the menu, the Delete Step button and the red View Only marker.
            VendorNode vn = new VendorNode(gen, step.getId(), process.getId() , ven.getId(), ven.getAdditional(), wipData.isGenViewOnly(gen, this.contentPane));
            DefaultMutableTreeNode sn = new DefaultMutableTreeNode(vn);
            root.add(sn);
            
            // When selectedGen is 0, or names a cancelled step that was skipped, no path is kept
            // and the first row is selected instead.
            if (selectedGen == gen) {
                expandPath = new TreePath(sn.getPath());
                selPath = expandPath;
            }
        }
        
        // Expanding and selecting come after the reload, so that they act on the rebuilt nodes.
        tree.reloadTree();
        if (expandPath != null) tree.expandPath(expandPath);
        if (selPath == null) {
            this.selectFirstItem();
        } else {
            this.selectNode((DefaultMutableTreeNode) selPath.getLastPathComponent());
        }
    }

    /**
     * node is an index into the root's current children. When cancelled steps are skipped this is
     * not always gen-1, and an index out of range throws ArrayIndexOutOfBoundsException.
     */
    public void setNodeBorderType(int node, int border_type) {
        DefaultMutableTreeNode sn = (DefaultMutableTreeNode) root.getChildAt(node);
        VendorNode vn = (VendorNode) sn.getUserObject();
        vn.setBorderType(border_type);
    }
    
    /**
     * With add true, a product is appended under the selected step, or under the parent of a
     * selected product. With add false, the new product goes in front of the selected product and
     * takes over its line number. Nothing happens without a selection.
     */
    public void insertProduct(WipData wipData, boolean add) {
        TreePath path = tree.getSelectionPath();
        DefaultMutableTreeNode pn = null, n = null;
        if (path != null) {
            n = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (n.getUserObject() instanceof ProductNode) {
                pn = (DefaultMutableTreeNode) n.getParent();
            } else {
                pn = n;
            }
        }
        
        if (add && pn != null) {
            DefaultMutableTreeNode an = new DefaultMutableTreeNode(new ProductNode(pn.getChildCount()+1));
            pn.add(an);
            tree.expandPath(new TreePath(pn.getPath()));
            getTreeModel().reload(pn);
            selectNode(an);
        }
        if (!add && pn != null && n != null) {
            ProductNode prd = (ProductNode) n.getUserObject();
            VendorNode vn = (VendorNode) pn.getUserObject();
            DefaultMutableTreeNode an = new DefaultMutableTreeNode(new ProductNode(prd.getLine()));

            int childFound = -1;
            int insertLine = 0;
            for(int i = 0; i < pn.getChildCount(); i++) {
                DefaultMutableTreeNode cn = (DefaultMutableTreeNode) pn.getChildAt(i);
                ProductNode prdn = (ProductNode) cn.getUserObject();
                
                if (cn == n) {
                    childFound = i;
                    insertLine = prdn.getLine();
                }
                if (childFound >= 0) {
                    prdn.setLine(prdn.getLine() + 1);
                }
            }
            
            if (childFound >= 0) {
                pn.insert(an, childFound);
                // An empty line is also inserted into WipData's line data at the same generation
                // and position, so the data rows match the tree's new numbering.
                wipData.getLineData().insert(vn.getGen(), insertLine, "");
            } else {
                pn.add(an);
            }
            // The parent is expanded and reloaded before the new node is selected, so the new node
            // has a visible row to select.
            tree.expandPath(new TreePath(pn.getPath()));
            getTreeModel().reload(pn);
            selectNode(an);
        }
    }
    
    //-- turn buttons on/off depending on the status of the WorkOrderEntry screen
    public void enableButtons() {
        // On a view-only or ID-only screen all six buttons are disabled. Otherwise all are
        // enabled, and only Delete Step is turned off again when the selected node is view-only.
        if (this.contentPane.isViewOnly() || this.contentPane.isIDOnly()) {
            addStep.setEnabled(false);
            insertStep.setEnabled(false);
            deleteStep.setEnabled(false);
            stepComment.setEnabled(false);
            makeAvail.setEnabled(false);
            stageMaterial.setEnabled(false);
        } else {
          addStep.setEnabled(true);
          insertStep.setEnabled(true);
          deleteStep.setEnabled(true);
          stepComment.setEnabled(true);
          makeAvail.setEnabled(true);    
          stageMaterial.setEnabled(true);
          
          TreePath path = tree.getSelectionPath();
          if (path != null) {
              DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.getLastPathComponent();
              WipNode wn = (WipNode) n.getUserObject();
              if (wn.isViewOnly()) {
                  deleteStep.setEnabled(false);
              }
          }
        }
    }
    
    public void installFields(List<FieldMeta> list) {
        // The tree wraps the shared root, so displayData's changes to root show up after a reload.
        tree = new ETree(root);
        tree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // The menu opens on the release of a single right click.
                if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
                    showRightClickMenu(e.getX(), e.getY(), tree);
                }
            }
        });
        tree.setHelpID("processTree");
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        tree.setCellRenderer(new WipNodeCellRenderer());
        tree.setRowHeight(40);
        tree.setVisibleRowCount(5);
        tree.setBackground(WIPManager.BACKGROUND);
        tree.setFocusRequiredToSetSelectionPath(true);
        
        // The cast needs WipNodeCellRenderer to be a DefaultTreeCellRenderer, or it throws
        // ClassCastException. Selected text is drawn in black.
        DefaultTreeCellRenderer treeRenderer = (DefaultTreeCellRenderer)tree.getCellRenderer();
        treeRenderer.setTextSelectionColor(new java.awt.Color(0,0,0));
        
        setLayout(new BorderLayout());
        JScrollPane js = new JScrollPane(tree);
        js.setBackground(WIPManager.BACKGROUND);
        add(js, BorderLayout.CENTER); 

        // The WIPManager constants supply the icons. The action command sent to the content pane
        // is the caption text, such as Add Step.
        addStep     = createButton(WIPManager.STEP_ADD,   "Add Step",          'S');        
        insertStep  = createButton(WIPManager.STEP_INSERT,  "Insert Step",       'I');        
        deleteStep  = createButton(WIPManager.STEP_DELETE,  "Delete Step",       'D');
        stepComment = createButton(WIPManager.STEP_COMMENT, "Process Comment",   'T');
        makeAvail   = createButton(WIPManager.MAKE_AVAIL, "Make Available",    'M');
        stageMaterial = createButton(WIPManager.STAGE_MATERIAL, "Stage Material",    'G');
        
        addStep.setVisible(isButtonsVisible);
        insertStep.setVisible(isButtonsVisible);
        deleteStep.setVisible(isButtonsVisible);
        // Process Comment is shown only when the manager displays comments and buttons are
        // visible.
        if (wipManager.getDisplayComments()) {
            stepComment.setVisible(isButtonsVisible);
        } else {
            stepComment.setVisible(false);
        }
        
        JPanel p = WIPManager.createPanel(new FlowLayout(FlowLayout.RIGHT)); 
        p.add(addStep);
        p.add(insertStep);
        p.add(deleteStep);
        p.add(stepComment);
        p.add(makeAvail);
        p.add(stageMaterial);
        add(p, BorderLayout.SOUTH);
        
        setBorder(BorderFactory.createTitledBorder("Work Order Steps"));
        
        // Single selection gives getSelectionPath one answer for the menu, the buttons and
        // getSelectedItem. This view is registered as the selection listener that drives
        // valueChanged.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.getSelectionModel().removeTreeSelectionListener(this);
        tree.getSelectionModel().addTreeSelectionListener(this);
    }
    
    /**
     * The component name is the caption with spaces replaced by underscores, for example Add_Step.
     * Text is only set when there is no icon, while the caption is always used as the action
     * command and the tooltip. The buttons cannot take focus, so clicking one leaves focus on the
     * tree.
     */
    private EButton createButton(ImageIcon image, String name, char mnemonic) {
        EButton b = new EButton(name.replace(' ', '_'), image);
        b.setMargin(new Insets(3, 3, 3, 3));
        b.setFocusPainted(false);
        b.setFocusable(false);
        if (image == null) b.setText(name);

        b.setMnemonic(mnemonic);
        b.setActionCommand(name);
        b.addActionListener(contentPane);
        b.setToolTipText(name);
        
        return(b);
    }
    
    /**
     * Listeners go into the component's EventListenerList under the WipItemSelectionListener key,
     * which is the key fireItemSelectionEvent reads.
     */
    public synchronized void addItemSelectionListener(WipItemSelectionListener listener) {
        listenerList.add(WipItemSelectionListener.class, listener);
    }
    
    public synchronized void removeItemSelectionListener(WipItemSelectionListener listener) {
        listenerList.remove(WipItemSelectionListener.class, listener);
    }
    
    /**
     * Builds one event per call, with this view as the source, and hands it to each registered
     * listener in the order getListeners returns them.
     */
    protected void fireItemSelectionEvent(WipNode node) {
        WipSelectionEvent e = new WipSelectionEvent(this);
        e.setNode(node);
        EventListener listeners[] = listenerList.getListeners(WipItemSelectionListener.class);
        for (EventListener listener : listeners) {
            ((WipItemSelectionListener) listener).itemSelected(e);
        }
    }

    /**
     * Events with a null path are ignored. Listeners are told first, then the buttons are reset
     * for the newly selected node.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (e.getPath() != null) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
            fireItemSelectionEvent((WipNode)n.getUserObject());
            enableButtons();
        }
    }

    public EButton getAddStep() {
        return addStep;
    }

    public void setAddStep(EButton addStep) {
        this.addStep = addStep;
    }

    public void setInsertStep(EButton insertStep) {
        this.insertStep = insertStep;
    }

    public EButton getInsertStep() {
        return insertStep;
    }

    public EButton getDeleteStep() {
        return deleteStep;
    }

    public void setDeleteStep(EButton deleteStep) {
        this.deleteStep = deleteStep;
    }

    public EButton getStepComment() {
        return stepComment;
    }

    public void setStepComment(EButton stepComment) {
        this.stepComment = stepComment;
    }
}
