/*
 * Edits a tree of WOE drills: the tree lists each drill's sub-drills, and the table beside it
 * lists and edits the children of the selected node. Child lists, descriptions and per-drill
 * records are fetched through the CUS.WOE.DRILL.DATA subroutine and cached in three hash tables
 * keyed by drill ID, with the "WOE Top Drills" node keyed by drill_path. Table edits rewrite the
 * selected node's cached child list and rebuild its subtree, and each touched ID is queued in
 * changedIDs. save() then sends the queued IDs to CUS.WOE.DRILLS.UPD, while IDs starting with FAM
 * open product category maintenance instead of being drilled into.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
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
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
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

public class WOEDrillsMaintenanceSolar extends ContentPane 
      implements TableInputChangeListener, TreeSelectionListener
{

  /**
   * Customer name, passed on to ProductCategoryMaintenance when a FAM node is picked.
   */
  private String cus_name;
  
  /**
   * Customer number, passed to ProductCategoryMaintenance; never null after construction.
   */
  private String cn;
  
  /**
   * Without a customer the top node is keyed by the empty string, so the top-level drills are
   * fetched with an empty ID.
   */
  public WOEDrillsMaintenanceSolar()
  {
    drill_path = "";
    cn = "";
    cus_name = "";
  }
  
  /**
   * The top node is keyed as "CN|" plus the customer number, so a customer with number 123 loads
   * and saves its top drills under "CN|123".
   */
  public WOEDrillsMaintenanceSolar(
    String cn, 
    String cus_name)
  {
    drill_path = "CN|" + cn;
    
    this.cn = cn == null? "": cn;
    
    this.cus_name = cus_name == null? "": cus_name;
  }
  
  protected void createTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createInputTableColumn(
      "ID", new Validation("S:VERF.WOE.DRILL,New", ""), -1, true, false, true, 10);
    cols[1] = TableColumnFactory.createInputTableColumn("Description", null, -1, true, false, true, 38);
    
    // The table subclass overrides deleteRow so that removing a drill can offer to pull that
    // drill's own children up into the current level before the tree is rebuilt.
    table = new EclipseTable(cols, true)
    {
      
      public void deleteRow(int row)
      {
        // The ID is read before super.deleteRow, because after the delete that row index points at
        // a different row or none.
        String id = table.getIDValueAt(row, 0);
        super.deleteRow(row);
        
        // Blank rows and FAM product category IDs have no sub-drills to move, so only the tree is
        // rebuilt.
        if(id.equals("") || id.startsWith("FAM"))
          rebuildNode();
        else
        {
          try
          {
            // A deleted drill whose children were never cached has its child list fetched from the
            // server; attribute 2 holds the child IDs and attribute 3 their descriptions.
            EDynArray ids = id_map.get(id);
            if(ids == null)
            {
              EDynArray data = getDrillPath(id);
              
              if(!data.toString(2).equals(""))
              {
                int op = EclipseOptionPane.showConfirmDialog(
                  "MaintEnt WOEDrillsMaint 1",WOEDrillsMaintenanceSolar.this,
                  "Do you want to move lower drills into this path ?",
                  WOEDrillsMaintenanceSolar.this.getTitle(),
                  EclipseOptionPane.YES_NO_OPTION);
                
                if(op == EclipseOptionPane.YES_OPTION)
                {
                  int ct = data.dcount(2);
                  for(int i = 1; i <= ct; i++)
                  {
                    String drill_id = data.toString(2, i);
                    String desc = desc_map.get(drill_id); 
                    if(desc == null)
                      desc = data.toString(3, i);
                    
                    table.insertRow(0, new EDynArray(drill_id + "\u00FD" + desc));
                  }
                }
                
                rebuildNode();
              }
              else
                rebuildNode();
            }
            else 
            {
              if(!ids.toString().equals(""))
              {
                int op = EclipseOptionPane.showConfirmDialog(
                  "MaintEnt WOEDrillsMaint 2",WOEDrillsMaintenanceSolar.this,
                  "Do you want to move lower drills into this path ?",
                  WOEDrillsMaintenanceSolar.this.getTitle(),
                  EclipseOptionPane.YES_NO_OPTION);
                
                if(op == EclipseOptionPane.YES_OPTION)
                {
                  int ct = ids.dcount(1);
                  for(int i = 1; i <= ct; i++)
                  {
                    String drill_id = ids.toString(1, i);
                    String desc = desc_map.get(drill_id); 
                    if(desc == null)
                      desc = "";
                    
                    // Same move as above, but from the cached child list; a child with no cached
                    // description gets an empty one.
                    table.insertRow(0, new EDynArray(drill_id + "\u00FD" + desc));
                  }
                }
                
                rebuildNode();
              }
              else
                rebuildNode();
            }
          }
          catch(Exception ex)
          {
            LOGGER.error("Failed to drill into path.", ex);
          }
        }
        
        // Deleting always counts as an unsaved change, even when the user answers No.
        changed = true;
      }
    };
    
    table.setSaveEnabled(false);
    table.setGraphEnabled(false);
    table.setPrintEnabled(false);
    table.addTableInputChangeListener(this);
    
    // Descriptions cannot be typed on a row without an ID, and nothing is editable until a tree
    // node is selected, since edits are written into the selected node's child list.
    table.setEditabilityVerifier(new EditabilityVerifier()
    {
      public boolean verifyEditability(int row, int col)
      {
        if(  col == 1
          && table.getIDValueAt(row, 0).equals(""))
          return false;
        
        if( tree.getSelectionRows() == null
          || tree.getSelectionRows().length == 0 )
          return false;
        
        return true;
      }
    });
    
    // Popup commands come back through actionPerformed, where Image Path acts on the selected tree
    // node rather than the table row.
    table.addPopupItem("Image Path", this);
  }
  
  protected void createTree()
  {
    // The root is hidden, so "WOE Top Drills" is the visible top node and row 0 of the tree.
    DefaultMutableTreeNode root = new 
      CustomNode("");

    woe_root = new CustomNode("WOE Top Drills");
    EDynArray ids = new EDynArray();
    
    root.add(woe_root);
    // tree must be assigned before buildNode, which reloads nodes through the tree's model.
    tree = new WOEDrillTree(root);
    buildNode(woe_root);
    // Loading one extra level gives the first-level drills their own children, so nodes that have
    // sub-drills show expand handles.
    buildChildrenNodes(woe_root);
    
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.setExpandsSelectedPaths(true);
    
    // Row 0 is the top drills node because the root is hidden.
    tree.expandRow(0);
  }
  
  public void initContent()
  {
    // The table comes before the tree because the tree's loading and the layout below both use
    // fields these calls create.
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
    // The button's mnemonic D matches the Alt+D binding below, which moves focus to the tree.
    EButton b = new EButton("WOEDrillsMaintenance", "Drill Path");
    b.setMnemonic('D');
    b.setFocusPainted(false);
    b.setRequestFocusEnabled(false);
    b.setMargin(new Insets(0,0,0,0));
    scroll_pane.setColumnHeaderView(b);
    
    JSplitPane split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    split_pane.add(scroll_pane);
    split_pane.add(table.getScrollContainer());
    split_pane.setOneTouchExpandable(true);
    split_pane.setDividerSize(10);
    
    add(split_pane, BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);

    setTitle("WOE Drill Down Maintenance");  
    
    // Single selection keeps "the selected node" well defined for rebuildNode, metaInfo and the
    // table edits.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.getSelectionModel().addTreeSelectionListener(this);
    
    JScrollPane tp = (JScrollPane)table.getScrollContainer();
    tp.getViewport().setBackground(Color.white);
    
    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap amap = getActionMap();
    
    // Alt+D works from any focused child of this pane, not just the tree.
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK), "FOCUSED_TREE");
    amap.put("FOCUSED_TREE", new EAction(this)
      {
        public void runAction(ActionEvent e)
        {
          tree.requestFocus();
          // If nothing is selected, the first row is selected so table edits have a target node.
          if(tree.getSelectionRows() == null 
            || (tree.getSelectionRows().length == 0 && tree.getRowCount() > 0))
            tree.setSelectionRow(0);
        }
      });
  }
  
  private EclipseStatusBar createStatusBar()
  {
    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("", new JLabel(), .8);
    bar.add("", table.getLineInfoComponent(), .2);
    return bar;
  }
  
  public boolean hasExternalMenus()
  {
    return true;
  }  
  
  public Component[] getExternalMenus()
  {
    EMenu[] menus = new EMenu[2];
    
    //File menu:
    menus[0] = new EMenu("File", 'F');
    // Rebuild Cache is registered here, but actionPerformed has no branch for its command.
    menus[0].addItem("Rebuild Cache", KeyEvent.VK_R, KeyEvent.VK_R, this);
    menus[0].addSeparator();
    menus[0].addItem( "Save", KeyEvent.VK_S, 0, this);
    
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    
    //Edit
    menus[1] = new EMenu("Edit", 'E');
    menus[1].addItem("Image Path", KeyEvent.VK_I, KeyEvent.VK_I, this);
    menus[1].addItem("Meta Information", KeyEvent.VK_M, KeyEvent.VK_M, this);
    
    return menus;
  }  
  
  /**
   * Reacts to cell edits: an ID edit changes the selected node's child list, and a description
   * edit changes that drill's own description.
   */
  public void inputValueChanged(TableInputChangeEvent e)
  {
    int row = e.getRow();
    int col = e.getColumn();
    
    if(col == 0)
    {
      // enterNewID either assigns a generated ID or fills the description for a typed one.
      enterNewID(e.getNewID(), row);
      DefaultMutableTreeNode ownerNode = (DefaultMutableTreeNode)
        tree.getSelectionPath().getLastPathComponent();
      String id = ownerNode.getUserObject().toString();
      // The top node stands for drill_path, so that is the key queued for saving.
      if(id.equals("WOE Top Drills"))
        id = drill_path;
      
      changedIDs.add(id);
    }
    else if(col == 1)
    {
      String id = table.getIDValueAt(row, 0);
      String cur_desc = table.getIDValueAt(row, 1);
      // The new description comes from the event; the cell value read just above is not used.
      desc_map.remove(id);
      desc_map.put(id, e.getNewID());
      
      changedIDs.add(id);
      
      // The tree label of the edited child is rebuilt from desc_map so it shows the new text.
      rebuildNode();
    }
    
    changed = true;
  }
  
  protected void enterNewID(String new_id, int row)
  {
    try 
    {
      // Typing NEW in any case draws the next ID from the NEXT.WEB.CATID counter and starts it
      // with an empty description.
      if(new_id.equalsIgnoreCase("NEW"))
      {
        String id = Tools.getNewID("NEXT.WEB.CATID", "", "", "WOE.DRILLS", true);
        table.setValueAtAbsolute(id, row, 0);
        desc_map.put(id, "");
      }
      else
      {
        // A description is read from the database only the first time an ID is seen, so edits
        // already made in desc_map are kept.
        if(desc_map.get(new_id) == null)
        {
          EDynArray desc = null;
          // FAM IDs are product categories read from WORK.MISC; other IDs are drills read from
          // WOE.DRILLS.
          if(new_id.startsWith("FAM"))
            desc = Tools.readRecord("WORK.MISC", new_id, 3);
          else
            desc = Tools.readRecord("WOE.DRILLS", new_id, 1);
          
          // An ID with no record gets an empty description instead of failing.
          if(desc == null)
            desc = new EDynArray();
          table.setValueAtAbsolute(desc.toString(), row, 1, false);
          desc_map.put(new_id, desc.toString());
        }
        else 
          table.setValueAtAbsolute((desc_map.get(new_id)).toString(), row, 1, false);
        rebuildNode();
      }
    }
    catch(Exception ex)
    {
      LOGGER.error("Failed to read or create the new id.", ex);
    }
  }

  /**
   * Rebuilds the selected node's children from the table's current rows and replaces its cached
   * child list. It needs a tree selection and throws without one.
   */
  private void rebuildNode()
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
      tree.getSelectionPath().getLastPathComponent();
    node.removeAllChildren();
    EDynArray ids = new EDynArray();
    int index = 1;
    
    for(int i = 0; i < table.getRowCount(); i++)
    {
      String id = table.getIDValueAt(i, 0);
      // Blank rows are skipped without using up an index: rows A, blank, B give the child list A,
      // B as values 1 and 2.
      if(!id.equals(""))
      {
        node.add(new CustomNode( 
          desc_map.get(id), id));
        ids.set(1, index, id);
        index++;
      }
    }
    ((DefaultTreeModel)tree.getModel()).reload(node);
    
    String node_id = node.getUserObject().toString();
    if(node_id.startsWith("WOE Top Drills"))
      node_id = drill_path;
    
    id_map.remove(node_id);
    id_map.put(node_id, ids);
    
    // The new children get their own children loaded so their expand handles are correct.
    buildChildrenNodes(node);
  }
  
  public void frameOpened(EclipseFrameEvent e)
  {
    // On opening, the table shows the top-level drills.
    displayTable(woe_root);
  }
  
  /**
   * Loads one node's child list, descriptions and drill record into the caches, and adds child
   * nodes if it has none yet.
   */
  protected void buildNode(DefaultMutableTreeNode node)
  {
    String id = node.getUserObject().toString();
    if(id.startsWith("WOE Top Drills"))
      id = drill_path;
    
    try
    {
      EDynArray temp_data = new EDynArray();
      // Cached nodes are packed into the same layout getDrillPath returns (1 ID, 2 child IDs, 3
      // descriptions, 4 record), so unsaved edits are used instead of server data.
      if(!id_map.containsKey(id))
        temp_data = getDrillPath(id);
      else 
      {
        EDynArray ids = id_map.get(id);
        temp_data.set(1, id);
        temp_data.set(2, ids);
        int id_ct = ids.dcount(1);
        for(int i = 1; i <= id_ct; i++)
        {
          temp_data.set(3, i, desc_map.get(ids.toString(1, i)).toString());
        }
        
        EDynArray drill_rec = drill_rec_map.get(id);
        if(drill_rec == null)
          drill_rec = new EDynArray();
          
        // The record is lowered into one attribute here and raised back below, so a whole record
        // fits in attribute 4.
        temp_data.set(4, drill_rec.lower(1));
      }
      
      EDynArray data = temp_data;
    
      EDynArray drill_ids = data.get(2);
      EDynArray descs = data.get(3);
      EDynArray drill_rec = data.get(4).raise(1);
      
      id_map.put(id, drill_ids);
      drill_rec_map.put(id, drill_rec);
      
      int ct = drill_ids.dcount(1);
      for(int i = 1; i <= ct; i++)
      {
        // Descriptions already in desc_map are not overwritten, so unsaved description edits
        // survive reloading a node.
        if(!desc_map.containsKey(drill_ids.toString(1, i)))
          desc_map.put(drill_ids.toString(1, i), 
            descs.toString(1, i));
      }
      
      // Children are added only to an empty node, so expanding the same node again does not add
      // them twice.
      if(node.getChildCount() == 0)
      {
        for(int i = 1; i <= ct; i++)
        {
          String subID = drill_ids.toString(1, i);
          DefaultMutableTreeNode subNode = new 
            CustomNode(desc_map.get(subID), subID);
          
          node.add(subNode);
        }
        
        ((DefaultTreeModel)tree.getModel()).reload(node);
      }
    }
    catch(Exception ex)
    {
      LOGGER.error("Failed to build the node.", ex);
    }
  }
  
  /**
   * Loads each direct child so that it knows its own children.
   */
  protected void buildChildrenNodes(DefaultMutableTreeNode parentNode)
  {
    for(int i = 0; i < parentNode.getChildCount(); i++)
    {
      buildNode((DefaultMutableTreeNode)parentNode.getChildAt(i));
    }
  }
  
  /**
   * Fills the table with the node's cached children, with column 1 the ID and column 2 the
   * description, as row i, values 1 and 2.
   */
  protected void displayTable(DefaultMutableTreeNode node)
  {
    String id = node.getUserObject().toString();
    if(id.startsWith("WOE Top Drills"))
      id = drill_path;
    
    EDynArray ids = id_map.get(id);
    if(ids == null)
      ids = new EDynArray();
      
    int ct = ids.dcount(1);
    EDynArray tbl_data = new EDynArray();
    for(int i = 1; i <= ct; i++)
    {
      String desc = desc_map.get(ids.toString(1, i)); 
      if(desc == null)
        desc = "";
      
      tbl_data.set(i, 1, ids.toString(1, i));
      tbl_data.set(i, 2, desc);
    }
    
    table.setData(tbl_data);
    
    EDynArray drill_ids = id_map.get(id);
    if(drill_ids == null)
      drill_ids = new EDynArray();
    
    EDynArray drill_rec = drill_rec_map.get(id);
    if(drill_rec == null)
      drill_rec = new EDynArray();
    
    // A drill with no children whose record has attribute 3 set opens its meta information dialog
    // on display.
    if(drill_ids.toString().equals("")&& drill_rec.toBoolean(3))
    {
      metaInfo();
    }
  }
  
  /**
   * Calls CUS.WOE.DRILL.DATA with the drill ID in argument 0 and returns the result left in
   * argument 1.
   */
  protected EDynArray getDrillPath(String drill_id)
    throws SessionException
  {
    EclipseSubroutine sub = 
      new EclipseSubroutine("CUS.WOE.DRILL.DATA",2);
    sub.setArg(0,drill_id);
    sub.call();
    return new EDynArray(sub.getArg(1));
  }
  
  public void valueChanged(TreeSelectionEvent e)
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
      e.getPath().getLastPathComponent();
      
    // Reselecting the current node, including the reselection made below after a FAM pick, does
    // nothing.
    if(node.equals(selected_node))
      return;
    
    String id = node.getUserObject().toString();
    if(!id.startsWith("FAM"))
    {
      selected_node = node;
      buildNode(node);
      drillDownPath.setValue(getDescDrillDown(node));
      displayTable(node);
    }
    else
    {
      // Product categories open as a modal dialog instead of being drilled into. The selection
      // then returns to the previous node, or to the top node if none has been chosen yet.
      doProductCatMaint(id);
      tree.setSelectionPath(new TreePath(
        (selected_node == null ? woe_root : selected_node).getPath()));
    }
  }
  
  protected void doProductCatMaint(String id)
  {
    ProductCategoryMaintenance maint = 
      new ProductCategoryMaintenance(id, cn, cus_name, false);
    
    EclipseWindowController.
        showDialog(this, maint, true);
  }
  
  /**
   * Prompts for the image path held in attribute 5 of a drill's record and queues the drill for
   * saving if it changed.
   */
  protected void enterImage(String id)
  {
    if(id.equals(""))
      return;
    
    // IDs with a second "|" field, such as the "CN|123" top node key, are refused.
    if(!Tools.field(id, "|", 2).equals(""))
      return;
    
    EDynArray drill_rec = drill_rec_map.get(id);
    if(drill_rec == null)
      drill_rec = new EDynArray();
    
    String img_path = drill_rec.toString(5);
    String drill_desc = drill_rec.toString(1);
    
    String msg = "Enter Image Path For " + drill_desc;
    
    InputField field = new InputField("", null, -1, true);
    field.setPreferredWidth(38);
    field.setValue(img_path);
    EDynArray e = 
      EclipseOptionPane.showInputDialog(
        "MaintEnt WOEDrillsMaint 3",this, msg, field);

    // Blank or unchanged input is ignored, so this dialog cannot clear an existing image path.
    if( e.toString(1,1,1).equals("")
      || e.toString(1,1,1).equals(img_path))
      return;  
    
    drill_rec.set(5, e.toString(1,1,1));
    // The ID is queued in changedIDs so that save() sends the new image path.
    drill_rec_map.put(id, drill_rec);
    changedIDs.add(id);
    changed = true;
  } 
  
  /**
   * Sends every queued ID with a cached child list as four parallel arrays to CUS.WOE.DRILLS.UPD,
   * where entry i of each array belongs to the same drill.
   */
  protected void save()
  {
    EDynArray ids = new EDynArray();
    EDynArray descs = new EDynArray();
    EDynArray drills = new EDynArray();
    EDynArray drill_recs = new EDynArray();
    
    int index = 1;
    for(String id : changedIDs)
    {
      EDynArray drill_ids = id_map.get(id);
      // A queued ID with no cached child list is left out of the call.
      if(drill_ids == null)
        continue;
      ids.set(index, id);
      drills.set(index, drill_ids);
      index++;
    }
    
    // index is one past the last filled entry, so this walks entries 1 to n.
    for(int i = 1; i < index; i++)
    {
      String id = ids.toString(i);
      String desc = desc_map.get(id); 
      if(desc == null)
        desc = "";
      descs.set(i, desc);
      
      EDynArray drill_rec = drill_rec_map.get(id);
      if(drill_rec == null)
        drill_rec = new EDynArray();
      
      // Records are lowered so each one fits in a single entry of the array.
      drill_recs.set(i, drill_rec.lower(1));
    }
    
    EclipseSubroutine sub = 
      new EclipseSubroutine("CUS.WOE.DRILLS.UPD",4);
    
    sub.setArg(0,ids);
    sub.setArg(1,drills);
    sub.setArg(2,descs);
    sub.setArg(3,drill_recs);
    
    try
    {
      sub.call();
      // The queue is cleared only after a successful call, so a failed save can be retried with
      // the same IDs.
      changedIDs.clear();
      saved = true;
    }
    catch(Exception ex)
    {
      saved = false;
      LOGGER.error("Failed to call subroutine CUS.WOE.DRILLS.UPD.", ex);
    }
  }

  public boolean windowCloseAllowed()
  {
    if(changed)
    {
      int op = EclipseOptionPane.showSaveDialog(this);
      
      // 6 saves then closes once the save succeeds, 1 closes without saving, and any other result
      // keeps the window open.
      if(op == EclipseOptionPane.YES_OPTION)
      {
        // changed is cleared only when the save succeeded, and a failed save keeps the window
        // open.
        save();
        changed = !saved;
        return saved;
      }
      else if (op == EclipseOptionPane.NO_OPTION)
        return true;
      else
        return false;
    }
    else
      return true;
  }
  
  /**
   * Handles the menu and popup commands by their text.
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    
    if(cmd.equals("Exit")) {
      closeWindow();
    }
    else if(cmd.equals("Save")) {
      save();
      changed = !saved;
    }
    else if(cmd.equals("Meta Information")) {
      metaInfo();
    }
    else if(cmd.equals("Image Path")) {
      // Image Path needs a selected tree node and is ignored before the first selection.
      if(selected_node == null)
        return;
      String id = selected_node.getUserObject().toString();
      if(id.startsWith("WOE Top Drills"))
        id = drill_path;
        
      enterImage(id);
    }
  }
  
  /**
   * Opens meta information for the selected tree node, if there is one.
   */
  protected void metaInfo()
  {
    TreePath path = tree.getSelectionPath();
    if(path == null)
      return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
      path.getLastPathComponent();
    
    if(node == null)
      return;
      
    String id = node.getUserObject().toString();
    metaInfo(id);
  }
  
  /**
   * Only drills with no children get the meta dialog; the top node and drills with sub-drills are
   * ignored.
   */
  protected void metaInfo(String id)
  {
    if(id.startsWith("WOE Top Drills"))
      return;  
    
    EDynArray drill_ids = id_map.get(id);
    
    if(drill_ids == null || drill_ids.toString().equals(""))
    {
      EDynArray drill_rec = drill_rec_map.get(id);
      if(drill_rec == null)
        drill_rec = new EDynArray();
    
      WOEDrillMetaMaintenance maint = 
        new WOEDrillMetaMaintenance(id, drill_rec);
        
      String s = EclipseWindowController.showDialog(
        this, maint, true);
      
      if(s.equals("OK"))
      {
        // The edited record is copied into the cached record, which is then stored under the ID
        // and queued for saving.
        drill_rec.setValue(maint.getDrillRec());
        drill_rec_map.put(id, drill_rec);
        changedIDs.add(id);
        changed = true;
      }
    }
  }
  
  /**
   * Builds the breadcrumb shown in the Drill down field by walking parents until it reaches a node
   * without a description. For example, nodes "Bits" then "Masonry" under the top node give "Bits
   * > Masonry".
   */
  private String getDescDrillDown(DefaultMutableTreeNode currentNode)
  {
    String id = currentNode.getUserObject().toString();
    String result = null;
    if (!desc_map.containsKey(id)) {
        result = "";
    }
    else {
        String parent = getDescDrillDown((DefaultMutableTreeNode)currentNode.getParent());
        result = (parent.equals("") ? "" : parent + " > ")
                + desc_map.get(id);
    }

    return result;
}
  
  /**
   * Tree that loads a node's children and grandchildren on demand, just before the node is
   * expanded.
   */
  private class WOEDrillTree extends ETree
  {
    public WOEDrillTree(DefaultMutableTreeNode root)
    {
      super(root);
    }
    
    public void expandPath(TreePath path)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
        path.getLastPathComponent();
      buildNode(node);
      buildChildrenNodes(node);
      
      super.expandPath(path);
    }
  }
  
  /**
   * Tree node that displays the description but returns the drill ID from getUserObject, which is
   * what every lookup in this class keys on.
   */
  private class CustomNode extends DefaultMutableTreeNode
  {
    private String nodeID;
    
    public CustomNode(Object nodeObject)
    {
      // One-argument nodes use the same text for display and ID, as the root and top node do.
      this(nodeObject, nodeObject);
    }

    public CustomNode(Object nodeObject, Object idObject)
    {
      super(nodeObject);
      
      nodeID = idObject.toString();
    }
    
    public Object getUserObject()
    {
      return nodeID;
    }
  }

  /**
   * Drill ID to description, shared by the table, the tree labels and save.
   */
  private Hashtable<String, String> desc_map = new Hashtable<String, String>();
  /**
   * Node key to its ordered child IDs, held as values of attribute 1; the top node is keyed by
   * drill_path.
   */
  private Hashtable<String, EDynArray> id_map = new Hashtable<String,EDynArray>();
  /**
   * Drill ID to that drill's record; attribute 1 is its description, attribute 3 the auto-open
   * meta flag and attribute 5 the image path.
   */
  private Hashtable<String, EDynArray> drill_rec_map = 
    new Hashtable<String, EDynArray>();
  /**
   * IDs whose child list, description or record changed since the last successful save.
   */
  private Set<String> changedIDs = new HashSet<String>();
  /**
   * Set by any edit, and by a save that failed.
   */
  private boolean changed;
  private boolean saved;
  /**
   * Node last shown in the table; FAM picks do not change it.
   */
  private DefaultMutableTreeNode selected_node;
  private ETree tree;
  private EclipseTable table;
  private String drill_path;
  private DefaultMutableTreeNode woe_root;
  protected InputField drillDownPath;
  private static final Logger LOGGER = Logger.getLogger(WOEDrillsMaintenanceSolar.class);
  
}
