/*
 * Maintains a G/L template whose lines are kept in DATA, which comes from attribute 26 of the
 * record read through the SOLAR.GL.READ host call, with display options in OPTIONS from attribute
 * 25. Each edit changes DATA first, and refresh then rebuilds a JTree from it. The tree nests
 * group Start/End blocks and the lines of called templates as child nodes. The table beside the
 * tree holds one row per visible tree row, showing its description and detail level. Listeners
 * guarded by doing_tree and doing_table keep selection, scrolling and expansion in step between
 * tree and table. Saving or closing writes DATA and OPTIONS back into the record and sends it
 * through SOLAR.GL.TEMPLATE.UPD.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETree;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.GLFile;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Serves as its own listener for tree and table selection, tree expansion, cell edits, the ID and
 * level fields, the table's scroll bar and every menu command, so all routing passes through the
 * overridden methods below.
 */
public class GLTemplateMaintenance extends ContentPane
    implements TreeSelectionListener,
               ListSelectionListener,
               TreeExpansionListener,
               TreeWillExpandListener,
               TableInputChangeListener,
               EditabilityVerifier, InputChangeListener, AdjustmentListener {

   private static final String CLASS_NAME = GLTemplateMaintenance.class.getName();
   private static final Logger LOGGER  = Logger.getLogger(CLASS_NAME);
   private EclipseTable table;
   private ETree tree;
   private InputField template_field;
   private NumberInput level_field;
   private DefaultMutableTreeNode root;
   /**
    * Template lines as one list with 1-based positions, the form buildTree walks and
    * getDataPosition searches; every edit is made here before refresh rebuilds tree and table from
    * it.
    */
   private EDynArray DATA = new EDynArray();
   /**
    * Values read by this class: (1,1) is the indent step added after an End line in insertNode,
    * (1,2) is the level above which template lines will not expand, and (1,3) is the default
    * total-line value for new End and Total lines.
    */
   private EDynArray OPTIONS = new EDynArray();
   /**
    * Shared with the Description column's editor; doVerifyEditability rewrites it for the row
    * about to be edited, so template and account rows validate their IDs while text rows take any
    * entry.
    */
   private Validation validation = new Validation();
   /**
    * Set by every edit; windowCloseAllowed offers to save only while it is true and the screen is
    * not view-only.
    */
   private boolean changed;
   private ELabel id_label = new ELabel("id_lbl");
   private ELabel new_item_label = new ELabel("new_lbl");
   /**
    * Whole record as read or as returned by an option dialog; update writes DATA and OPTIONS back
    * into attributes 26 and 25 just before sending it.
    */
   private EDynArray gl_rec = new EDynArray();
   private String initial_id;
   private EButton cost_center_button;
   /**
    * Line data of nodes found collapsed when refresh began; treeWillExpand vetoes expanding them
    * so the rebuild keeps them closed, and getData clears it afterwards. Only the keys are used.
    */
   private Hashtable<EDynArray, String> collapsed_table = new Hashtable<EDynArray, String>();
   /**
    * Result returned by getReturnValue; editGroup compares a nested window's result with OK to
    * decide whether to refresh.
    */
   private String ret_val = "CANCEL";

   public static String OK = "OK";
   public static String CANCEL = "CANCEL";

   private JScrollPane treepane;

   /**
    * While one selection listener pushes its selection to the other component, the flag it sets
    * makes the other listener return at once, which stops the two from feeding each other.
    */
   private boolean doing_tree = false;
   private boolean doing_table = false;

   EButton hierarchy_button;

   public GLTemplateMaintenance() {
   }

   /**
    * An initial ID makes frameOpened load that template as soon as the window opens.
    */
   public GLTemplateMaintenance(String init_id) {
      initial_id = init_id;
   }

   /**
    * vonly opens the template view-only, as editGroup does when the calling screen is view-only.
    */
   public GLTemplateMaintenance(String init_id, boolean vonly) {
      initial_id = init_id;
      view_only = vonly;
   }

   @Override
   public void frameOpened(EclipseFrameEvent e) {
      if (initial_id != null && !initial_id.equals("")) {
         template_field.setID(initial_id);
         getTemplateData(initial_id);
         template_field.setDisplayString(gl_rec.get(3).toString());
         setTitle("G/L Template Maintenance - " + template_field.getDisplayString());
         id_label.setText(initial_id);
         getData();
      }
      else {
         setIDOnly(true);
      }
      addInsertAction();
      addDeleteAction();
   }

   /**
    * Binds Alt+Delete on the panel's ancestor input map to removeNode, beeping in view-only mode;
    * the table's processKeyBinding lets Delete through so this binding can fire while the table
    * has focus.
    */
   protected void addDeleteAction() {
      InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap amap = getActionMap();
      amap.put("deleteItem", new EAction(this) {
         @Override
         public void runAction(ActionEvent e) {
            if (!GLTemplateMaintenance.this.isViewOnly()) {
               removeNode();
            }
            else {
               Toolkit.getDefaultToolkit().beep();
            }
         }
      });
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_MASK), "deleteItem");
   }

   /**
    * Alt+Insert inserts before the selected table row and does nothing with no valid selection, so
    * this key never appends; the Add Item command appends instead.
    */
   protected void addInsertAction() {
      InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap amap = getActionMap();
      amap.put("insertItem", new EAction(this) {
                  @Override
         public void runAction(ActionEvent e) {
            if (!GLTemplateMaintenance.this.isViewOnly()) {
               int row = table.getSelectedRow();
               if (row < 0 || row >= table.getRowCount()) {
                  return;
               }
               insertNode(row);
            }
            else {
               Toolkit.getDefaultToolkit().beep();
            }
         }
      });
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_MASK), "insertItem");
   }

   @Override
   public boolean hasExternalMenus() {
      return true;
   }

   @Override
   public Component[] getExternalMenus() {
      // The labels here are the same strings actionPerformed compares, so a renamed item needs its
      // branch there changed too; Remove Item is caught by the startsWith test.
      EMenu menus[] = new EMenu[3];
      menus[0] = new EMenu("File", 'F', this, this);
      menus[0].addItem("New", 'n', 0, this, true, false);
      menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, false, true);
      menus[0].addSeparator();
      menus[0].addItem("Maintenance Log", KeyEvent.VK_M, 0, this, false, true);
      menus[0].addItem("Budget Maintenance", KeyEvent.VK_B, 0, this, true, true);
      menus[0].addSeparator();
      menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
      menus[0].addItem("Copy", KeyEvent.VK_C, 0, this, false, true);
      menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
      menus[0].addSeparator();
      menus[0].addExitItem(this);
      menus[1] = new EMenu("Edit", 'E', this, this);
      menus[1].addItem("Line Options", KeyEvent.VK_L, 0, this, false, true);
      menus[1].addItem("Template Options", KeyEvent.VK_R, 0, this, false, true);
      menus[1].addSeparator();
      menus[1].addItem("Edit Group", KeyEvent.VK_G, 0, this, false, true);
      menus[1].addItem("Cost Centers", KeyEvent.VK_C, 0, this, false, true);
      menus[1].addSeparator();
      menus[1].addItem("Find", KeyEvent.VK_F, KeyEvent.VK_F, this, false, true);
      menus[2] = new EMenu("Actions", 'A', this, this);
      menus[2].addItem("Remove Item", KeyEvent.VK_M, KeyEvent.VK_M, this, true, true);
      menus[2].addSeparator();
      menus[2].addItem("Insert Item", KeyEvent.VK_I, KeyEvent.VK_I, this, true, true);
      menus[2].addItem("Add Item", KeyEvent.VK_A, KeyEvent.VK_D, this, true, true);
      return menus;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      if (doing_tree) {
         return;
      }
      doing_table = true;
      int rows[] = table.getSelectedRows();
      tree.setSelectionRows(rows);
      updateTreeScrollDisplay();
      if (rows.length > 0) {
         int row = rows[0];
         GLTemplateNode node = getNode(row);
         if (node != null) {
            if (node.getValue(GLTemplateNode.COST_CENTERS).toBoolean()) {
               cost_center_button.setVisible(true);
            }
            else {
               cost_center_button.setVisible(false);
            }
         }
      }
      doing_table = false;
   }

   /**
    * Allows Make Group only for a contiguous run of rows in which group Start and End lines, and
    * template and end-of-template rows, balance. Example: rows 4, 5, 7 fail the gap test; rows 4
    * to 6 holding Start, account, End pass; rows 4 and 5 leave a Start open and fail.
    */
   protected boolean checkGroupFormOK() {
      int[] rows = tree.getSelectionRows();
      if (rows == null || rows.length <= 0) {
         return false;
      }
      // Selection rows are not guaranteed to be in order, so they are sorted before the adjacency
      // test.
      Arrays.sort(rows);
      Stack<String> template_stack = new Stack<String>();
      Stack<String> group_stack = new Stack<String>();
      int current = rows[0];
      for (int i = 1; i < rows.length; i++) {
         if (rows[i] != current + 1) {
            return false;
         }
         current = rows[i];
      }
      for (int i = 0; i < rows.length; i++) {
          TreePath path = tree.getPathForRow(rows[i]);
          DefaultMutableTreeNode tree_node = (DefaultMutableTreeNode) path.
              getLastPathComponent();
          GLTemplateNode node = (GLTemplateNode) tree_node.getUserObject();
          // An End with no matching Start inside the selection finds the stack empty; pop then
          // throws and the selection is rejected.
          if (node.getType() == GLTemplateNode.END_NODE) {
              try {
                  group_stack.pop();
              }
              catch (Exception ex) {
                  return false;
              }
          }
          else if (node.getType() == GLTemplateNode.GROUP) {
              group_stack.push("(");
          }
          else if (node.getType() == GLTemplateNode.TEMPLATE) {
              template_stack.push("]");
          }
          else if (node.isEndTemplateNode()) {
              try {
                  template_stack.pop();
              }
              catch (Exception ex) {
                  return false;
              }
          }
      }
      if (template_stack.isEmpty() && group_stack.isEmpty()) {
        return true;
    }
      else {
          return false;
      }

   }

   /**
    * Wraps the selected lines in a new Start/End pair named by the entered group ID; the popup
    * enables this only after checkGroupFormOK has approved the selection.
    */
   protected void makeGroup() {

      int[] rows = tree.getSelectionRows();
      if (rows.length <= 0) {
          return;
      }
      Arrays.sort(rows);
      EDynArray input = EclipseOptionPane.showInputDialog("makeGroup", this,
              "Enter New Group ID", 15);
      // An empty entry abandons the grouping.
      if (input.toString(1, 1, 1).equals("")) {
          return;
      }
      GLTemplateNode start_node = new GLTemplateNode();
      start_node.setValue(GLTemplateNode.ACTION, "Start");
      start_node.setValue(GLTemplateNode.GROUP_ID, input.toString(1, 1, 1));
      start_node.setValue(GLTemplateNode.DET_LEVEL, "0");
      start_node.setValue(GLTemplateNode.END_START_FLAG, "0");
      GLTemplateNode end_node = new GLTemplateNode();
      end_node.setType(GLTemplateNode.END_NODE);
      end_node.setValue(GLTemplateNode.END_START_FLAG, "1");
      // The End line takes its group ID and indent from the Start line so the pair match.
      end_node.setValue(GLTemplateNode.INDENT_LEVEL,
                        start_node.getValue(GLTemplateNode.INDENT_LEVEL));
      end_node.setValue(GLTemplateNode.GROUP_ID, start_node.getValue(
              GLTemplateNode.GROUP_ID));
      end_node.setValue(GLTemplateNode.TOTAL_LINE_VAL, OPTIONS.get(1, 3));
      int first_row = rows[0];
      int last_row = rows[rows.length - 1];
      DefaultMutableTreeNode startTNode = (DefaultMutableTreeNode) tree.
              getPathForRow(first_row).getLastPathComponent();
      DefaultMutableTreeNode endTNode = (DefaultMutableTreeNode) tree.
              getPathForRow(last_row).getLastPathComponent();
      GLTemplateNode node1 = (GLTemplateNode) startTNode.getUserObject();
      GLTemplateNode node2 = (GLTemplateNode) endTNode.getUserObject();
      // Positions are found by content, so the first and last selected rows must be lines of DATA
      // and not lines of a called template.
      int pos1 = getDataPosition(node1);
      int pos2 = getDataPosition(node2);
      DATA.insert(pos1, start_node.getData());
      // Inserting Start moves the last selected line from pos2 to pos2 + 1, so End at pos2 + 2
      // lands directly after it. Example: selection at 4 to 6 gives Start at 4, the lines at 5 to
      // 7 and End at 8.
      DATA.insert(pos2 + 2, end_node.getData());
      changed = true;
      refresh(first_row);
  }

  @Override
   public void valueChanged(TreeSelectionEvent e) {
      if (doing_table) {
         return;
      }
      doing_tree = true;
      int rows[] = tree.getSelectionRows();
      // An empty selection still clears doing_tree; otherwise table selections would stop reaching
      // the tree.
      if (rows == null || rows.length <= 0) {
          doing_tree = false;
          return;
      }
      for (int i = 0; i < rows.length; i++) {
          if (i == 0) {
              table.setRowSelectionInterval(rows[i], rows[i]);
          }
          else {
              table.addRowSelectionInterval(rows[i], rows[i]);
          }
          Rectangle rect = tree.getRowBounds(rows[i]);
          tree.scrollRectToVisible(rect);
      }
      updateTreeScrollDisplay();
      int row = rows[0];
      GLTemplateNode node = getNode(row);
      if (node != null) {
          if (node.getValue(GLTemplateNode.COST_CENTERS).toBoolean()) {
              cost_center_button.setVisible(true);
          }
          else {
              cost_center_button.setVisible(false);
          }
      }
      doing_tree = false;
   }

   @Override
   public void treeExpanded(TreeExpansionEvent e) {
      reloadTable();
   }

   @Override
   public void treeCollapsed(TreeExpansionEvent e) {
      reloadTable();
   }

   @Override
   public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().
          getLastPathComponent();
      GLTemplateNode obj = (GLTemplateNode) node.getUserObject();
      int det = obj.getValue(GLTemplateNode.DET_LEVEL).toInt();
      if (det > OPTIONS.toInt(1, 2) && obj.getType() == GLTemplateNode.TEMPLATE) {
          throw new ExpandVetoException(e);
      }
      Enumeration<EDynArray> keys = collapsed_table.keys();
      while (keys.hasMoreElements()) {
          EDynArray key = keys.nextElement();
          // Keys are matched by content, so any other node with identical line data is kept
          // collapsed as well.
          if (key.equals(obj.getData())) {
              throw new ExpandVetoException(e);
          }
      }
   }

   @Override
   public void treeWillCollapse(TreeExpansionEvent e) {

   }

   @Override
   public void inputValueChanged(TableInputChangeEvent e) {
      String new_id = e.getNewID();
      int col = e.getColumn();
      int row = e.getRow();
      GLTemplateNode obj = getNode(row);
      if (obj == null) {
          return;
      }
      // pos is -1 for a line of a called template; such rows are never edited because buildTree
      // marks them not editable and doVerifyEditability refuses them.
      int pos = getDataPosition(obj);
      int type = obj.getType();
      if (col == 0) {
          // On these line types the typed value is the text itself, so it goes straight into DESC.
          if (type == GLTemplateNode.END_NODE || type == GLTemplateNode.COMMENT || type == GLTemplateNode.TOTAL || type == GLTemplateNode.GROUP) {
              obj.setValue(GLTemplateNode.DESC, new_id);
          }
          else if (obj.isEndTemplateNode()) {
              // The end-of-template row has no DATA line of its own; its text is kept as END_DESC
              // on the template line it closes, and reloadTable shows it from there.
              GLTemplateNode template_node = obj.getTemplateNode();
              if (template_node == null) {
                  return;
              }
              int tpos = getDataPosition(template_node);
              template_node.setValue(GLTemplateNode.END_DESC, new_id);
              DATA.set(tpos, template_node.getData());
          }
          else if (type == GLTemplateNode.TEMPLATE || type == GLTemplateNode.GL_ACCT) {
              // For templates and accounts the cell holds an ID chosen through validation: DESC
              // takes the display string and CALL_ID the ID.
              obj.setValue(GLTemplateNode.DESC, e.getNewDisplayString());
              if (type == GLTemplateNode.GL_ACCT) {
                  obj.setValue(GLTemplateNode.CALL_ID, e.getNewID());
                  obj.setValue(GLTemplateNode.DESC, e.getNewDisplayString());
              } else {
                  // Refuses a template that calls the template being edited and restores the old
                  // cell value, joining the old ID and display string with the separator the cell
                  // uses.
                  if (!new_id.equals(template_field.getID())) {
                      obj.setValue(GLTemplateNode.CALL_ID, e.getNewID());
                  }
                  else {
                      EclipseOptionPane.showErrorMessage("inputValueChanged", this,
                          "A template can not call itself!!!");
                      table.setValueAtAbsolute(e.getOldID() + "\u00fc" + e.getOldDisplayString(),
                          row, col, false);
                      return;
                  }
              }
          }
          if (!obj.isEndTemplateNode()) {
              DATA.set(pos, obj.getData());
          }
      }
      else if (col == 1) {
          TreePath path = tree.getPathForRow(row);
          DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.
                  getLastPathComponent();
          DefaultMutableTreeNode nSibling = null;
          // buildTree places a group's End line and a template's end-of-template row as the next
          // sibling of the group or template node, so the partner is found one step back or
          // forward; comments have no partner.
          if (type == GLTemplateNode.END_NODE || obj.isEndTemplateNode()) {
              nSibling = n.getPreviousSibling();
          }
          else if (type != GLTemplateNode.COMMENT) {
              nSibling = n.getNextSibling();
          }
          GLTemplateNode glNode = null;
          int tpos = -1;
          if (nSibling != null) {
              glNode = (GLTemplateNode) nSibling.
                      getUserObject();
              tpos = getDataPosition(glNode);
              glNode.setValue(GLTemplateNode.DET_LEVEL, new_id);
          }
          obj.setValue(GLTemplateNode.DET_LEVEL, new_id);
          if (!obj.isEndTemplateNode()) {
              DATA.set(pos, obj.getData());
          }
          // The partner is written to DATA only when it is a real line; an end-of-template row
          // exists only in the tree.
          if (glNode != null && !glNode.isEndTemplateNode()) {
              DATA.set(tpos, glNode.getData());
          }
          // The table is rebuilt so the partner's row shows its new level, and the edited cell is
          // then selected again.
          reloadTable();
          table.selectCellAt(row, col);
      }
      // Template rows reload the table from the tree so the text now stored in the nodes is shown.
      if (type == GLTemplateNode.TEMPLATE) {
          reloadTable();
      }
      changed = true;

   }

   @Override
   public void inputValueChanged(InputChangeEvent e) {
      String id = e.getNewID();

      if (e.getSource().equals(template_field)) {
         // With no previous ID there is nothing to save, so the record is read directly.
         if (e.getOldID().equals("") && !id.equalsIgnoreCase("New")) {
            getTemplateData(id);
         }
         else if (!e.getNewID().equals("")) {
            if (e.getNewID().equalsIgnoreCase("New")) {
               template_field.setValue("");
               template_field.resetIDFieldState();
               newItem();
            }
            else if (windowCloseAllowed()) {
               getTemplateData(id);
            }
         }
         else if (e.getNewID().equals("")) {
            template_field.setID(e.getOldID());
            template_field.setDisplayString(e.getOldDisplayString());
            template_field.requestFocus();
            Toolkit.getDefaultToolkit().beep();
            template_field.getEditor().selectAll();
         }
         id_label.setText(e.getNewID());
      }
      else if (e.getSource().equals(level_field)) {
         changed = true;
         // The level is stored in OPTIONS(1,2), and refresh applies it through treeWillExpand as
         // the tree is rebuilt.
         OPTIONS.set(1, 2, e.getNewID());
         refresh(table.getSelectedRow());

      }

   }

   @Override
   public boolean verifyEditability(int row, int col) {
      return doVerifyEditability(row, col, true);
   }

   /**
    * Returns whether a cell may be edited and, when set_validation is true, sets the Description
    * editor's validation for that row type. EditabilityRenderer passes false so painting other
    * rows cannot overwrite the validation chosen for the cell being edited.
    */
   private boolean doVerifyEditability(int row, int col, boolean set_validation) {

      if (set_validation) {
         // Cleared first so a refused cell never keeps the previous row's rules.
         validation.setValidationString("");
         validation.setConversion("");
      }

      if (isViewOnly()) {
         return false;
      }

      GLTemplateNode node = getNode(row);
      if (node == null) {
          return false;
      }

      if (!node.isEditable()) {
         return false;
      }

      int type = node.getType();

      if (col == 0) {
         if (type == GLTemplateNode.COMMENT || type == GLTemplateNode.TOTAL || type == GLTemplateNode.GROUP || type == GLTemplateNode.END_NODE) {
            if (set_validation) {
               validation.setValidationString("");
               validation.setConversion("");
            }
            return true;
         }
         else if (node.isEndTemplateNode()) {
            if (set_validation) {
               validation.setValidationString("");
               validation.setConversion("");
            }
            return true;
         }
         else if (type == GLTemplateNode.TEMPLATE) {
            if (set_validation) {
               validation.setValidationString("S:VERF.GL.ID,~GRP");
               validation.setConversion("TGENLED;X;3;3");
            }
            return true;
         }
         else if (type == GLTemplateNode.GL_ACCT) {
            if (set_validation) {
               validation.setValidationString("S:VERF.GL.ID");
               validation.setConversion("TGENLED;X;3;3");
            }
            return true;
         }
      }
      else if (col == 1) {
         // Detail level is editable for every type except totals and G/L accounts; the next test
         // admits an end-of-template row that carries one of those types.
         if (type != GLTemplateNode.TOTAL && type != GLTemplateNode.GL_ACCT) {
            return true;
         }
         else if (node.isEndTemplateNode()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Clears the screen for another ID once unsaved changes are settled; a refused close keeps the
    * current template.
    */
   protected void nextItem() {
      if (!windowCloseAllowed()) {
         return;
      }
      clearScreen();
   }

   /**
    * Asks for a reason, which goes to the host as the update comment, and sends the update with
    * both lock flags false.
    */
   protected void save() {
      try {
         TextAreaDialog dialog = new TextAreaDialog("reason_for_Change", "Reason for Change", 5, 50, false, false, true);
         EclipseWindowController.showDialog(this, dialog, true);
         String comments = dialog.getID();
         update(false, false, false, comments);
         changed = false;
      }
      catch (Exception ex) {
         ex.printStackTrace();
         EclipseOptionPane.showErrorMessage("save", this, "Error saving the G/L template!");
      }
   }

   /**
    * Starts a new template after clearing. The option dialog supplies the record and options, and
    * the host call GL.GET.NEW.ID supplies the ID. A cancelled dialog leaves the screen cleared.
    * changed is set at once, so closing offers to save.
    */
   protected void newItem() {
      if (!windowCloseAllowed()) {
         return;
      }
      clearScreen();
      GLTemplateOptionDialog option_dialog = new GLTemplateOptionDialog();
      String val = EclipseWindowController.showDialog(this, option_dialog, true);
      if (!val.equals("OK")) {
         return;
      }
      gl_rec.setValue(option_dialog.getGLRec());
      // DATA is the record's attribute 26 raised one level, the form buildTree walks; update
      // lowers it back.
      DATA.setValue(gl_rec.get(26).raise(1));
      OPTIONS.setValue(option_dialog.getUserOpts());
      try {
         EclipseSubroutine sub = new EclipseSubroutine("GL.GET.NEW.ID", 1);
         sub.call();
         String gl_id = sub.getArg(0);
         template_field.setID(gl_id);
         template_field.setDisplayString(gl_rec.toString(3));
         new_item_label.setText("New Item");
         id_label.setText(gl_id);
         changed = true;
      }
      catch (Exception ex) {
         EclipseOptionPane.showErrorMessage("newItem", this, "Error obtaining new G/L template ID from the host!");
          LOGGER.fatal("Error calling GL.GET.NEW.ID", ex);
      }
   }

   /**
    * Builds a row's context menu from its type and position: a remove entry for editable lines,
    * Insert Item unless inside a called template, Line Options, Cost Centers, Edit Group for
    * templates, and Make Group. The components are returned so the table's popup can merge them;
    * do_show displays the menu directly for the tree.
    */
   private Component[] showPopupMenus(int row, Point p, Component comp,
                                      boolean do_show) {
      if (isViewOnly()) {
         return null;
      }
      GLTemplateNode node = getNode(row);
      if (node == null) {
          return null;
      }
      JPopupMenu menu = new JPopupMenu();
      int type = node.getType();
      if (type == GLTemplateNode.COMMENT && node.isEditable()) {
         // Each Remove label reaches removeNode through the startsWith test in actionPerformed.
         menu.add("Remove Comment").addActionListener(this);
      }
      else if (type == GLTemplateNode.TEMPLATE && node.isEditable()) {
         menu.add("Remove Template").addActionListener(this);
      }
      else if (type == GLTemplateNode.GL_ACCT && node.isEditable() && !node.isEndTemplateNode()) {
         menu.add("Remove G/L Account").addActionListener(this);
      }
      else if (type == GLTemplateNode.GROUP && node.isEditable()) {
         menu.add("Remove Group").addActionListener(this);
      }
      else if (type == GLTemplateNode.TOTAL && node.isEditable()) {
         menu.add("Remove Total").addActionListener(this);
      }
      DefaultMutableTreeNode tree_node = (DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent();
      if (tree_node != null) {
          if (!isTemplateChild(tree_node)) {
              menu.add("Insert Item").addActionListener(this);
          }
          menu.add("Line Options").addActionListener(this);
          menu.add("Cost Centers").addActionListener(this);
          if (type == GLTemplateNode.TEMPLATE) {
              menu.add("Edit Group").addActionListener(this);
          }
      }
      JMenuItem item = menu.add("Make Group");
      item.addActionListener(this);
      // Enabled only when the view is editable, the selection forms a complete block and this line
      // is not part of a called template.
      item.setEnabled(!isViewOnly() && checkGroupFormOK() && node.isEditable());
      if (do_show) {
         if (menu.getComponents().length != 0) {
             menu.show(comp, p.x, p.y);
         }
      }
      return menu.getComponents();
   }

   @Override
public void initContent() {
      initTree();
      setLayout(new BorderLayout());
      add(createInputs(), BorderLayout.NORTH);
      add(createTable(), BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);
      tree.setRowHeight(table.getRowHeight());
      tree.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(table.getGridColor()),
                                                        BorderFactory.createEmptyBorder(0, 0, 0, 3)));
      tree.getSelectionModel().addTreeSelectionListener(this);
      addViewOnlyComponent(table);
      addViewOnlyComponent(level_field);
      setTitle("G/L Template Maintenance");
   }

   private EclipseStatusBar createStatusBar() {
      // Starts hidden; the selection listeners and costCenters show it when the selected line has
      // cost centers.
      cost_center_button = new EButton("cost_btn", "Cost Centers", 'C', this);
      cost_center_button.setForeground(Color.red);
      cost_center_button.setVisible(false);
      EclipseStatusBar bar = new EclipseStatusBar();
      new_item_label.setForeground(Color.red);
      // The width weights given to the status bar add up to 1.0.
      bar.add("Template ID : ", id_label, .30);
      bar.add("", new_item_label, .20);
      bar.add("", getViewOnlyLabel(), .20);
      bar.add("", table.getLineInfoComponent(), .10);
      bar.addButton(cost_center_button, .20);
      return bar;
   }

   private JPanel createInputs() {
      template_field = new InputField("template_field", new Validation("S:VERF.GL.ID,NONEW~GRP", "TGENLED;X;3;3"), -1, true);
      // Pulls focus back while the ID is blank, so the field cannot be left empty except through a
      // temporary focus change.
      template_field.addFocusListener(new FocusAdapter() {
                  @Override
                  public void focusLost(FocusEvent e) {
            if ( !e.isTemporary()) {
               if (template_field.getID().equals("")) {
                  template_field.requestFocus();
               }
            }
         }
      });
      template_field.setAsInitialIDField(true);

      template_field.addInputChangeListener(this);
      template_field.setPreferredWidth(30);

      // Level takes one of the listed values; its changes arrive in inputValueChanged and are
      // stored as OPTIONS(1,2).
      level_field = new NumberInput("level_field", 0, 0, true, new DataValidation(",0,1,2,3,4,5,6,7,8,9"));
      level_field.setPreferredWidth(5);
      level_field.addInputChangeListener(this);
      // Update's action command rebuilds tree and table from DATA as it stands, without reading
      // the host again.
      EButton upd_button = new EButton("", "Update", 'P', this);
      addIDOnlyComponent(level_field);
      addViewOnlyComponent(level_field);
      JPanel p = new JPanel(new GridBagLayout());
      GridBagConstraints gc = Tools.createConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      p.add(Tools.createLabel("Template ID", 'T', template_field), gc);
      gc.gridx++;
      gc.weightx = 1.0;
      p.add(template_field, gc);
      gc.gridx++;
      gc.weightx = 0.0;
      p.add(new JLabel("Level"), gc);
      gc.gridx++;
      gc.weightx = .5;
      p.add(level_field, gc);
      gc.gridx+=2;
      gc.weightx = 0;
      gc.anchor = GridBagConstraints.CENTER;
      gc.fill = GridBagConstraints.HORIZONTAL;
      p.add(upd_button);
      gc.gridx = 0;
      gc.weightx = 1.0;
      gc.gridy++;
      gc.gridwidth = 6;
      p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
      return p;
   }

   /**
    * The root holds an empty GLTemplateNode and is hidden, so top-level lines start at row 0. A
    * popup trigger on one row selects it and shows its menu; with several rows selected only Make
    * Group is offered.
    */
   private void initTree() {
      root = new DefaultMutableTreeNode(new GLTemplateNode(), true);
      tree = new ETree(root);
      addIDOnlyComponent(tree);
      tree.setCellRenderer(new GLTreeCellRenderer());
      tree.setRootVisible(false);
      tree.addTreeExpansionListener(this);
      tree.setScrollsOnExpand(true);
      tree.addMouseListener(new MouseAdapter() {
                  @Override
                  public void mouseReleased(MouseEvent e) {
                  if (e.isPopupTrigger() &&  e.getClickCount() == 1) {
                     int rows[] = tree.getSelectionRows();
                    if (rows == null) {
                         return;
                     }
                     if (rows.length <= 1) {

                     // The row under the pointer is selected first, so the menu acts on that row
                     // and not on an earlier selection.
                     Point p = e.getPoint();
                     int row = tree.getRowForLocation(p.x, p.y);
                     tree.setSelectionRow(row);
                     if (row < 0 || row >= tree.getRowCount()) {
                         return;
                     }
                     showPopupMenus(row, p, tree, true);
                     }
                     else {
                         JPopupMenu popup = new JPopupMenu();
                         Point p = e.getPoint();
                         EMenuItem item = new EMenuItem("Make Group");
                         item.setEnabled(!isViewOnly() && checkGroupFormOK());
                         item.addActionListener(GLTemplateMaintenance.this);
                         popup.add(item);
                         popup.show(tree, p.x, p.y);

                     }
                  }
               }
            });
      tree.addTreeWillExpandListener(this);
   }


   @Override
public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if (cmd.equals("Update")) {
         if (!template_field.getID().equals("")) {
            removeAllNodes();
            getData();
         }
         else {
            EclipseOptionPane.showErrorMessage("actionPerformed", this, "Please enter a template ID");
         }
      }

      else if (cmd.equals("Make Group")) {
          makeGroup();
      }
      else if (cmd.equals("Insert Item")) {
         // Insert Item puts the new line before the selected row; Add Item passes -1, which
         // appends it to DATA.
         insertNode(table.getSelectedRow());
      }
      else if (cmd.startsWith("Remove")) {
         removeNode();
      }
      else if (cmd.equals("New")) {
         newItem();
      }
      else if (cmd.equals("Exit")) {
         closeWindow();
      }
      else if (cmd.equals("Save")) {
         // save clears changed only when the update succeeds.
         save();
      }
      else if (cmd.equals("Next Item")) {
         nextItem();
      }
      else if (cmd.equals("Maintenance Log")) {
         EclipseWindowController.createWindow(this, new MaintenanceLog("GENLED", template_field.getID(), template_field.getDisplayString()));
      }
      else if (cmd.equals("Delete")) {
         delete();
      }
      else if (cmd.equals("Copy")) {
         copy();
      }
      else if (cmd.equals("Line Options")) {
         lineOptions();
      }
      else if (cmd.equals("Add Item")) {
         insertNode( -1);
      }
      else if (cmd.equals("Edit Group")) {
         editGroup();
      }
      else if (cmd.equals("Cost Centers")) {
         costCenters();
      }
      else if(cmd.equals("Find")) {
         search();
      }
      else if (cmd.equals("Template Options")) {
         templateOptions();
      }
      else if (cmd.equals("Budget Maintenance")) {
          budgetMaint();
      }
   }

    /**
     * Asks for a branch and opens budget maintenance for this template and branch in a new window;
     * an empty entry does nothing.
     */
    protected void budgetMaint() {
        BranchInputField field = new BranchInputField("branchInput", 20, false, false, true);
        EDynArray input = EclipseOptionPane.showInputDialog("BranchHelpID",
            this, "Please enter a branch", field);
        if (input.toString(1, 1, 1).equals("")) {
            return;
        }
        GLBudgetMaintenance maint = new GLBudgetMaintenance(template_field.
            getID(), field.getID());
        EclipseWindowController.createWindow(this, maint);
    }

   protected void templateOptions() {
      // The dialog gets copies of the record and options, so a cancel leaves both as they were.
      GLTemplateOptionDialog option_dialog = new GLTemplateOptionDialog(new EDynArray(
          gl_rec), new EDynArray(OPTIONS), isViewOnly());
      String val = EclipseWindowController.showDialog(this, option_dialog, true);
      if (!val.equals("OK")) {
         return;
      }
      // After OK the record, DATA and OPTIONS are all taken from the dialog's results and marked
      // changed; the tree is not rebuilt here.
      gl_rec.setValue(option_dialog.getGLRec());
      DATA.setValue(gl_rec.get(26).raise(1));
      OPTIONS.setValue(option_dialog.getUserOpts());
      changed = true;
   }

   /**
    * Records each visible node that has children but is not expanded, keyed by its line data, for
    * treeWillExpand to veto during the next rebuild. Children of a collapsed node are not rows, so
    * only the outermost collapsed nodes are recorded.
    */
   protected void getCollapsedNodes(DefaultMutableTreeNode node) {
      int ct = tree.getRowCount();
      for (int i = 0; i < ct; i++) {
         TreePath path = tree.getPathForRow(i);
         DefaultMutableTreeNode n = (DefaultMutableTreeNode) path.
             getLastPathComponent();
         if (!tree.isExpanded(i) && n.getChildCount() > 0) {
            GLTemplateNode obj = (GLTemplateNode)n.getUserObject();
            collapsed_table.put(obj.getData(), "1");
         }
      }
   }

   /**
    * Asks for an account or template ID and searches the whole tree from the root for lines whose
    * called ID matches.
    */
   protected void search() {
      InputField field = new InputField("searchField",
                                        new Validation("S:VERF.GL.ID,~ALL", "TGENLED;x;3;3"), -1, true);
      field.setPreferredWidth(30);
      EDynArray input = EclipseOptionPane.showInputDialog("search", this,
          "Enter G/L Account or Template ID to find", field);
      if (input.toString(1, 1, 1).equals("")) {
          return;
      }
      doSearch(root, field.getID());
   }

   /**
    * Depth-first: tests this node, then each child in order. A hit is selected, expanding its path
    * first when hidden, and the user chooses whether to go on; answering no ends the search below
    * this node.
    */
   protected void doSearch(DefaultMutableTreeNode node, String gl) {
        GLTemplateNode obj = (GLTemplateNode)node.getUserObject();
        boolean found = false;
        if (obj.getValue(GLTemplateNode.CALL_ID).toString().equals(gl)) {
            TreeNode nodes[] = node.getPath();
            TreePath path = new TreePath(nodes);

            if (tree.isVisible(path)) {
                tree.setSelectionPath(path);
                found = true;
            }
            else {
                tree.expandPath(path);
                tree.setSelectionPath(path);
                int row = tree.getRowForPath(path);
                if (row >= 0) {
                    table.selectCellAt(row, 0);
                }
                found = true;
            }
        }
        if (found) {
            int op = EclipseOptionPane.showConfirmDialog("doSearch", this, "Item found ! Do you want to continue searching?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if (op != EclipseOptionPane.YES_OPTION) {
                return;
            }
        }
        if (node.getChildCount() >= 0) {
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)children.nextElement();
                doSearch(n, gl);
            }
        }
   }

   /**
    * Edits the cost centers of the selected line in a multi-row dialog, read-only for lines of a
    * called template. Only plain lines with a description, and Start lines, get a dialog. The list
    * is converted with raise(2) for the dialog and lower(1) on return.
    */
   protected void costCenters() {
      int row = table.getSelectedRow();
      if (row < 0) {
          return;
      }
      boolean read_only = isViewOnly();
      GLTemplateNode node = getNode(row);
      if (node == null) {
          return;
      }
      read_only = !node.isEditable();
      String title = "";
      if (node.getValue(GLTemplateNode.ACTION).toString().equals("") && node.getValue(GLTemplateNode.GROUP_ID).toString().equals("")
          && (!node.getValue(GLTemplateNode.DESC).equals("") || !node.getValue(GLTemplateNode.END_DESC).equals(""))) {
         title = "Enter Cost Center";
      }
      if (node.getValue(GLTemplateNode.ACTION).equals("Start")) {
         title = "Enter Group Cost Center";
      }
      if (!title.equals("")) {
         EDynArray cost_centers = node.getValue(GLTemplateNode.COST_CENTERS).raise(2);
         MultipleInputDialog md = new MultipleInputDialog("costCenters", new Validation("C:VALID.COST.CENTER.TYPES", ""), "",
                                                          title,
                                                          cost_centers, 38, 8, true, "");
                 md.setViewOnly(read_only);
         String ret_val = md.showDialog(GLTemplateMaintenance.this);
         cost_centers = md.getData().lower(1);
         int pos = getDataPosition(node);
         // Node and DATA line take the dialog's data however the dialog closed; changed is set
         // only for OK with table edits.
         node.setValue(GLTemplateNode.COST_CENTERS, cost_centers);
         DATA.set(pos, node.getData());
         if (!(cost_centers.toString().equals(""))) {
            cost_center_button.setVisible(true);
         } else {
             cost_center_button.setVisible(false);
         }
         if (ret_val.equals("OK")) {
            if (md.tableHasChanged()) {
               changed = true;
            }
         }
      }
   }

   /**
    * Opens the called template of the selected template line in its own modal maintenance window
    * with the same view-only setting. When that window returns OK, refresh rebuilds the tree,
    * which reads the called record again.
    */
   protected void editGroup() {
      int row = table.getSelectedRow();
      if (row < 0) {
          return;
      }
      GLTemplateNode node = getNode(row);
      if (node != null && node.getType() == GLTemplateNode.TEMPLATE) {
          String gl = node.getValue(GLTemplateNode.CALL_ID).toString();
          GLTemplateMaintenance maint = new GLTemplateMaintenance(gl, isViewOnly());
          String s =  EclipseWindowController.showDialog(this, maint, true);
          if (s.equals(OK)) {
              refresh(row);
          }
          return;
      }
   }

   /**
    * Three cases: an end-of-template row edits total line value and result on the template line it
    * closes; totals, End lines and one further type edit their own; account lines edit an
    * alternate description. Inside a called template each is read-only.
    */
   protected void lineOptions() {
      int row = table.getSelectedRow();
      if (row < 0) {
          return;
      }
      DefaultMutableTreeNode tree_node = (DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent();
      GLTemplateNode node = (GLTemplateNode)tree_node.getUserObject();
      if (node == null) {
          return;
      }
      if (node.isEndTemplateNode()) {
         GLTemplateNode tnode = node.getTemplateNode();
         boolean read_only = isViewOnly();
         if (isTemplateChild(tree_node)) {
             read_only = true;
         }

         // The dialog gets a copy of the template line, so a cancel changes nothing.
         GLTemplateLineOption opt = new GLTemplateLineOption(new EDynArray(tnode.getData()), read_only);
         String s = EclipseWindowController.showDialog(this, opt, true);
         if (s.equals("OK")) {
            if (!read_only) {
               int pos = getDataPosition(tnode);
               tnode.setValue(GLTemplateNode.TOTAL_LINE_VAL, opt.getLineData().get(1, 10));
               tnode.setValue(GLTemplateNode.TOTAL_RESULT, opt.getLineData().get(1, 11));
               // Node and DATA line are changed together; getDataPosition matches by content, so
               // changing only one would leave the node unfindable.
               DATA.set(pos, 10, opt.getLineData().get(1, 10));
               DATA.set(pos, 11, opt.getLineData().get(1, 11));
               changed = true;
            }
         }
      }
      else if ( (node.getType() == GLTemplateNode.TOTAL) || (node.getType() == GLTemplateNode.END_NODE) || (node.getType() == -2)) {
         boolean read_only = isViewOnly();
         if (isTemplateChild(tree_node)) {
             read_only = true;
         }
         GLTemplateLineOption opt = new GLTemplateLineOption(new EDynArray(node.getData()), read_only);
         String s = EclipseWindowController.showDialog(this, opt, true);
         if (s.equals("OK")) {
            if (!read_only) {
               int pos = getDataPosition(node);
               node.setValue(GLTemplateNode.TOTAL_LINE_VAL, opt.getLineData().get(1, 10));
               node.setValue(GLTemplateNode.TOTAL_RESULT, opt.getLineData().get(1, 11));
               DATA.set(pos, 10, opt.getLineData().get(1, 10));
               DATA.set(pos, 11, opt.getLineData().get(1, 11));
               changed = true;
            }
         }
      }
      else if (node.getType() == GLTemplateNode.GL_ACCT) {
         boolean read_only = isViewOnly();
         if (isTemplateChild(tree_node)) {
             read_only = true;
         }
         InputField field = new InputField("glInput", null, -1, true);
         field.setPreferredWidth(25);

         field.setValue(node.getValue(GLTemplateNode.ALT_DESC).toString());
         field.setEnabled(!read_only);
         EDynArray input = EclipseOptionPane.showInputDialog("lineOptions", this, "Alternate description", field);
         // A cancelled or emptied entry, or a read-only line, leaves the line unchanged.
         if ( (input == null) || (input.toString().equals("") || read_only)) {
                          return;
         }
         else {
            int pos = getDataPosition(node);
            node.setValue(GLTemplateNode.ALT_DESC, field.getID());
            DATA.set(pos, 1, 3, field.getID());
            changed = true;
         }
      }
    }

   /**
    * Runs on a worker thread: a template with history cannot be deleted; otherwise, after
    * confirmation, the update is sent with the delete flag and the screen cleared. Errors are only
    * logged.
    */
   protected void delete() {
      EclipseThreadHelper.executeContentPaneWorker(this, new EclipseThreadWorker() {
         @Override
		public Void run() {
             try {
                boolean has_history = hasHistory();
                if (has_history) {
                   EclipseOptionPane.showErrorMessage("errorDeleteGL", GLTemplateMaintenance.this, "This account has activity. It cannot be deleted.");
                }
                else {
                   int op = EclipseOptionPane.showConfirmDialog("confirmDeleteGL", GLTemplateMaintenance.this, "Are you sure you want to delete this account?",
                                                                "Confirm Delete", EclipseOptionPane.YES_NO_OPTION);
                   if (op == EclipseOptionPane.YES_OPTION) {
                      update(true, false, false, "Delete");
                      clearScreen();
                   }
                }
             }
             catch (Exception ex) {
               LOGGER.error(this, ex);
             }
         return null;
         }
      });

   }

   /**
    * Copies the current lines into a new record. A fresh GLFile supplies the ID and starting data,
    * and the option dialog starts from the current options. On OK, the current DATA and OPTIONS go
    * into the new record and the tree is rebuilt under the new ID. Cancel calls
    * closeWindow(false).
    */
   protected void copy() {
      if (windowCloseAllowed()) {
         try {
            GLFile file = GLFile.createNewFile();
             template_field.setID(file.getID());
             id_label.setText(file.getID());
             new_item_label.setText("New Item");
             // The copy is a new record, so it is editable even when the source was opened
             // view-only.
             setViewOnly(false);

             GLTemplateOptionDialog d = new GLTemplateOptionDialog(file.getData(),
                 new EDynArray(OPTIONS));
             String s = EclipseWindowController.showDialog(this, d, true);
             if (s.equals("OK")) {
                 gl_rec.setValue(d.getGLRec());
                 OPTIONS.setValue(d.getUserOpts());
                 template_field.setDisplayString(gl_rec.get(3).toString());
                 setTitle("G/L Template Maintenance - " + gl_rec.get(3).toString());
                 gl_rec.set(26, DATA.lower(1));
                 gl_rec.set(25, OPTIONS);
                 removeAllNodes();
                 getData();
                 changed = true;

             } else {
                 closeWindow(false);
             }
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Removes the first selected line from DATA and refreshes. A group Start takes its members and
    * its End line with it; any other line is removed alone.
    */
   private void removeNode() {
      int[] rows = tree.getSelectionRows();
      if (rows == null || rows.length == 0) {
          return;
      }
      int row = rows[0];
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent();
      GLTemplateNode o = (GLTemplateNode)node.getUserObject();

      boolean isNestedTemplate = false;
      EDynArray tempData = new EDynArray(DATA.get(0));
      int svm_found_pos = 0;
      // A value-mark character (252) anywhere in row 0 of DATA marks a nested template; in either
      // case the row is located by content, since tree rows do not map directly to DATA positions.
      svm_found_pos = tempData.toString().indexOf(EDynArray.SVM);
      if (svm_found_pos > 0) {
          isNestedTemplate = true;
      }

      int pos = -1;
      if (isNestedTemplate) {
          pos = getDataPosition(o);
      }
      else {
          pos = getDataPosition(o);
      }
      // Lines of a called template are not in DATA, so they cannot be removed here.
      if (pos < 0) {
          return;
      }
      changed = true;
      if (o.getType() == GLTemplateNode.GROUP) {
         EDynArray group_data = buildGroupData(pos, DATA);
         int end_pos = group_data.dcount() + pos +1;
         EDynArray temp = new EDynArray();
         int ct = 1;
         int dcount = DATA.dcount();
         for (int i = 1; i <= dcount; i++) {
            if (i < pos || i > end_pos) {
               temp.set(ct, DATA.get(i));
               ct++;
            }
         }
         DATA.setValue(temp);
      }
      else {
         DATA.delete(pos);
         // in a nested template, shift the row selection backwards.
         if (isNestedTemplate) {
             row--;
         }
      }
      refresh(row);
   }

   /**
    * Asks for a new line and inserts it before the row's DATA line, or appends it when row is
    * negative. Rows inside a called template beep and are refused. A new group gets its End line
    * right after its Start and is filled later.
    */
   private void insertNode(int row) {
       boolean add_beginning = row < 0;
       if (row > 0) {
           DefaultMutableTreeNode test_node = (DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent();
           if (test_node == null || isTemplateChild(test_node)) {
               Toolkit.getDefaultToolkit().beep();
               return;
           }

       }
      TemplateNodeInsertionDialog td = new TemplateNodeInsertionDialog();
      String s = EclipseWindowController.showDialog(this, td, true);
      if (s.equals("CANCEL")) {
         return;
      }
      else {
         GLTemplateNode data_node = td.getInsertNode();
         if (data_node == null) {
            return;
         }
         else if ( (data_node.getType() == GLTemplateNode.TEMPLATE) &&
                  (data_node.getValue(GLTemplateNode.CALL_ID).toString().equals(template_field.getID()))) {
            EclipseOptionPane.showErrorMessage("insertNode", this, "You can not insert a template into itself");
            return;
         }
         data_node.setValue(GLTemplateNode.END_START_FLAG,"1");
         if (data_node.getType() == GLTemplateNode.TOTAL) {
            // New totals take the default total-line value from OPTIONS(1,3), as new End lines do.
            data_node.setValue(GLTemplateNode.TOTAL_LINE_VAL, OPTIONS.get(1, 3));
         }
         DefaultMutableTreeNode selected_node = null;
         if (!add_beginning) {
            selected_node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
         }
         if (selected_node == null) {
            selected_node = root;
         }
         GLTemplateNode selected_object = (GLTemplateNode) selected_node.getUserObject();
         if (!selected_node.equals(root)) {
            if (selected_object.getType() == GLTemplateNode.END_NODE) {
               // After an End line the item is indented one step deeper by OPTIONS(1,1); otherwise
               // it takes the selected line's indent. Example: an End at indent 2 with step 3
               // gives 5.
               int indent = selected_object.getValue(GLTemplateNode.INDENT_LEVEL).toInt() + OPTIONS.toInt(1, 1);
               data_node.setValue(GLTemplateNode.INDENT_LEVEL, Integer.toString(indent));
            }
            else {
               data_node.setValue(GLTemplateNode.INDENT_LEVEL, selected_object.getValue(GLTemplateNode.INDENT_LEVEL));
            }
         }
         int pos = 0;
         if (!add_beginning) {
            pos = getDataPosition(selected_object);
            DATA.insert(pos, data_node.getData());
         }
         else {
            // With add_beginning the line is added with set at -1, the same call buildGroupData
            // uses to collect lines one after another.
            DATA.set( -1, data_node.getData());
         }
         if (data_node.getType() == GLTemplateNode.GROUP) {
            GLTemplateNode end_node = new GLTemplateNode();
            end_node.setType(GLTemplateNode.END_NODE);
            end_node.setValue(GLTemplateNode.END_START_FLAG,"1");
            end_node.setValue(GLTemplateNode.INDENT_LEVEL,
                              data_node.getValue(GLTemplateNode.INDENT_LEVEL));
            end_node.setValue(GLTemplateNode.GROUP_ID, data_node.getValue(GLTemplateNode.GROUP_ID));
            end_node.setValue(GLTemplateNode.TOTAL_LINE_VAL, OPTIONS.get(1, 3));
            if (!add_beginning) {
               // End goes directly after the new Start, giving an empty group.
               DATA.insert(pos + 1, end_node.getData());
            }
            else {
               DATA.set( -1, end_node.getData());
            }
         }
         refresh(row);
         changed = true;
      }
   }

   /**
    * Finds a node's line by comparing its data with each DATA line and returns the 1-based
    * position of the first equal one, or -1. Identical lines resolve to the first match, and lines
    * of called templates give -1.
    */
   private int getDataPosition(GLTemplateNode node) {
      EDynArray data = node.getData();
      int ct = DATA.dcount();
      for (int i = 1; i <= ct; i++) {
         if (data.equals(DATA.get(i))) {
            return i;
         }
      }
      return -1;
   }

   private void removeAllNodes() {
      // Tree and table are emptied together so row indexes stay matched.
      root.removeAllChildren();
      DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
      model.reload(root);
      collapseAllNodes();
      table.clearTable();
   }

   /**
    * Returns the line object for a tree row, which is also the table row, or null outside the row
    * range.
    */
   private GLTemplateNode getNode(int row) {
      if (row < 0 || row >= tree.getRowCount()) {
         return null;
      }
      TreePath path = tree.getPathForRow(row);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.
          getLastPathComponent();
      GLTemplateNode o = null;
      if (node != null) {
         o = (GLTemplateNode) node.getUserObject();
      }
      return o;
   }

   /**
    * Rebuilds tree and table from DATA after an edit. Collapsed nodes are recorded first so the
    * rebuild leaves them closed; then row is selected, or the last row when row is negative.
    */
   private void refresh(int row) {
      getCollapsedNodes(root);
      removeAllNodes();
      getData(row);
   }

   private void getData() {
      getData( -1);
   }

   /**
    * Builds tree and table together from DATA, expands every node not vetoed, leaves ID-only mode
    * and selects a row.
    */
   private void getData(int row) {
      try {

         buildTree(root, DATA);
         expandAllNodes();
         setIDOnly(false);
         int scroll_row = row;
         // A negative row selects and shows the last row, as after a load or an append.
         if (row < 0  && table.getRowCount() > 0) {
            table.requestFocus();
            table.selectCellAt(table.getRowCount() -1, 0);
            table.setRowSelectionInterval(table.getRowCount()-1, table.getRowCount()-1);
            tree.setSelectionRow(tree.getRowCount()-1);
            scroll_row = tree.getRowCount()-1;
         }
         else if (row >= 0 && row < table.getRowCount()) {
            table.requestFocus();
            table.selectCellAt(row, 0);
            table.setRowSelectionInterval(row, row);
            tree.setSelectionRow(row);
         }
         tree.scrollRowToVisible(scroll_row);
         // Cleared only after expansion, so the vetoes apply to this rebuild alone.
         collapsed_table.clear();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private void collapseAllNodes() {
      TreePath path = new TreePath(root);
      expandAll(path, false);
   }

   private void expandAllNodes() {
      TreePath path = new TreePath(root);
      expandAll(path, true);
   }

   /**
    * Recurses into every descendant before acting on the parent. JTree catches a veto from
    * treeWillExpand, so a vetoed node simply stays collapsed.
    */
   private void expandAll(TreePath parent, boolean expand) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.
          getLastPathComponent();
      if (node.getChildCount() >= 0) {
         Enumeration children = node.children();
         while (children.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) children.
                nextElement();
            TreePath path = parent.pathByAddingChild(n);
            expandAll(path, expand);
         }
      }
      if (expand) {
         tree.expandPath(parent);
      }
      else {
         tree.collapsePath(parent);
      }
   }

   /**
    * True when any ancestor below the root is a template line, which means the node was built from
    * a called record and not from DATA.
    */
   private boolean isTemplateChild(DefaultMutableTreeNode node) {
      DefaultMutableTreeNode parent_node = (DefaultMutableTreeNode)node.getParent();
      if ( (parent_node != null) && !parent_node.equals(root)) {
         GLTemplateNode o = (GLTemplateNode) parent_node.getUserObject();
         if (o.getType() == GLTemplateNode.TEMPLATE) {
            return true;
         }
         return isTemplateChild(parent_node);
      }
      return false;
   }

   /**
    * Walks the data lines in order, adding a tree node and a table row for each, so table rows
    * follow tree order. Groups recurse into their members. Template lines read the called record,
    * recurse into its lines and are followed by an end-of-template row.
    */
   private void buildTree(DefaultMutableTreeNode parent_node, EDynArray data) throws
       SessionException {
      if (data.toString().equals("")) {
          return;
      }
      int ct = data.dcount();
      for (int i = 1; i <= ct; i++) {
         GLTemplateNode nodeobject = new GLTemplateNode(data.get(i));
         if (nodeobject.getType() == GLTemplateNode.COMMENT ||
             nodeobject.getType() == GLTemplateNode.TOTAL ||
             nodeobject.getType() == GLTemplateNode.GL_ACCT) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                nodeobject, false);
            parent_node.add(node);
            // Nodes under a template come from another record and are made read-only.
            if (isTemplateChild(node)) {
                nodeobject.setEditable(false);
            }
            // The table row holds the description and detail level as two values of one entry.
            table.addRow(new EDynArray(nodeobject.getValue(GLTemplateNode.DESC).toString() + "\u00fd" + nodeobject.getValue(GLTemplateNode.DET_LEVEL)));
         }
         else if (nodeobject.getType() == GLTemplateNode.GROUP) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                nodeobject, true);
            parent_node.add(node);
            if (isTemplateChild(node)) {
                nodeobject.setEditable(false);
            }
            table.addRow(new EDynArray(nodeobject.getValue(GLTemplateNode.DESC).toString() + "\u00fd" + nodeobject.getValue(GLTemplateNode.DET_LEVEL)));
            EDynArray group_data = buildGroupData(i, data);
            // skip the group's members; they are built as children below
           int del_ct = group_data.dcount();
                   // Example: Start at 3, members 4 to 7 and End at 8 give del_ct 4, so i becomes
                   // 7. The loop increment then lands on the End line, which is added at this
                   // level as the group's next sibling.
                   i = i + del_ct;
            buildTree(node, group_data);
         }
         else if (nodeobject.getType() == GLTemplateNode.END_NODE) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                nodeobject, false);
            parent_node.add(node);
            if (isTemplateChild(node)) {
                nodeobject.setEditable(false);
            }
            table.addRow(new EDynArray(nodeobject.getValue(GLTemplateNode.DESC).toString() + "\u00fd" + nodeobject.getValue(GLTemplateNode.DET_LEVEL)));
         }
         else if (nodeobject.getType() == GLTemplateNode.TEMPLATE) {
            String gl_id = nodeobject.getValue(GLTemplateNode.CALL_ID).toString();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                nodeobject, true);
            parent_node.add(node);
            if (isTemplateChild(node)) {
                nodeobject.setEditable(false);
            }
            table.addRow(new EDynArray(nodeobject.getValue(GLTemplateNode.DESC).toString() + "\u00fd" + nodeobject.getValue(GLTemplateNode.DET_LEVEL)));
            EDynArray tree_data = null;
            if (gl_id.length() > 0) {
               // getGLRec returns null on a read error, and the template node then gets no
               // children.
               tree_data = getGLRec(gl_id);

            }
            if (tree_data != null) {
               tree_data.setValue(tree_data.get(26).raise(1));
               // Two guards against endless recursion: the called record must not call the edited
               // template directly, and no enclosing template may call the same ID.
               if (checkCircularCall(tree_data, template_field.getID()) && !isCalledByAncestor(node, gl_id)) {
                  buildTree(node, tree_data);
                  GLTemplateNode end_template_node = new GLTemplateNode();
                  end_template_node.setAsEndTemplateNode();
                  end_template_node.setTemplateNode(nodeobject);
                  end_template_node.setEndTemplateDesc(nodeobject.getValue(GLTemplateNode.DESC).toString());
                  // The end-of-template row is added as the next sibling of the template node, not
                  // as its child, so it stays a row when the template collapses.
                  parent_node.add(new DefaultMutableTreeNode(end_template_node, false));
                  // At build time the row shows END_DESC with detail level 0; reloadTable later
                  // shows the template's level and a default text.
                  EDynArray e_temp = new EDynArray(nodeobject.getValue(GLTemplateNode.END_DESC).toString() + "\u00fd0");
                  table.addRow(e_temp);
               }
               else {
                  EclipseOptionPane.showErrorMessage("buildTree", this,
                                                     "Structural Error : " +
                                                     gl_id +
                                                     " calls " +
                                                     template_field.getID() +
                                                     "\n" + gl_id +
                                                     " can not be added to this template!");
                  boolean in_data = !isTemplateChild(node);
                  // The node and the table row just added for it are both removed, keeping rows
                  // matched.
                  parent_node.remove(node);
                  table.deleteRow(table.getRowCount() -1);

                  // The row is removed from DATA only when it belongs to the edited template; at the
                  // top level DATA is this loop's data, so deleting shifts later rows down and the
                  // next row is then skipped by the loop increment.
                  if (in_data) {
                     DATA.delete(getDataPosition(nodeobject));
                     changed = true;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns false if any line of tree_data has Call in attribute 2 and gl_id in attribute 5. This
    * covers one level of calls; deeper repeats are caught by isCalledByAncestor.
    */
   private boolean checkCircularCall(EDynArray tree_data, String gl_id) {
      int ct = tree_data.dcount();
      for (int i = 1; i <= ct; i++) {
         if (tree_data.toString(i, 2).equals("Call") &&
             tree_data.toString(i, 5).equals(gl_id)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Walks up to the root looking for a template node with the same called ID; a repeat would
    * build the same record under itself without end.
    */
   private boolean isCalledByAncestor(DefaultMutableTreeNode node, String gl_id) {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
      while (parent != null && !parent.equals(root)) {
         GLTemplateNode o = (GLTemplateNode) parent.getUserObject();
         if (o.getType() == GLTemplateNode.TEMPLATE &&
             o.getValue(GLTemplateNode.CALL_ID).toString().equals(gl_id)) {
            return true;
         }
         parent = (DefaultMutableTreeNode) parent.getParent();
      }
      return false;
   }

   private EDynArray buildGroupData(int pos, EDynArray data) {
      if (!data.toString(pos, 1).equals("Start")) {
         return new EDynArray();
      }
      int ct = data.dcount();
      EDynArray group = new EDynArray();
      int end_pos = -1;
      Stack<String> start_stack = new Stack<String>();
      for (int i = pos + 1; i <= ct; i++) {
         if (data.toString(i, 1).equals("End")) {
            if (start_stack.isEmpty()) {
               end_pos = i;
               break;
            }
            else {
               start_stack.pop();
            }
         }
         else if (data.toString(i, 1).equals("Start")) {
            start_stack.push("Start");
         }
      }
      // Without a matching End, end_pos falls back to the line count.
      if (end_pos <= 0) {
          end_pos = ct;
      }
      if (end_pos > 0) {
          for (int j = pos + 1; j < end_pos; j++) {
              group.set( -1, data.get(j));
          }
      }
      return group;
   }

   /**
    * Reads a record through SOLAR.GL.READ: argument 0 is the ID, 1 whether to lock, 2 the record
    * and 3 a status. Only the edited template's own record is locked. If it is reported locked,
    * the screen turns view-only but the record is still returned. ERROR shows a message and
    * returns null.
    */
   private EDynArray getGLRec(String gl_id) throws SessionException {
      boolean do_lock = false;

      if (gl_id.equals(template_field.getID())) {
         do_lock = true;
      }

      EclipseSubroutine sub = new EclipseSubroutine("SOLAR.GL.READ", 4);
      sub.setArg(0, gl_id);
      sub.setArg(1, do_lock);
      sub.call();

      EDynArray result = new EDynArray(sub.getArg(2));
      String err_msg = sub.getArg(3);
      if (err_msg.equals("ERROR")) {
         EclipseOptionPane.showErrorMessage("getGLRec", this, "There was an error reading GENLED record : " + gl_id);
         return null;
      }
      else if (err_msg.equals("LOCKED") && do_lock) {
         setViewOnly(true);
      }
      return result;
   }

   @Override
public boolean windowCloseAllowed() {
      boolean release_lock_only = true;
      StringBuffer buffer = new StringBuffer();
      if (changed && !view_only) {
         int op = EclipseOptionPane.showReasonForChangeDialog(this, false, "Changes have been made. Do you wish to save the changes?", buffer, true);
         // 0 cancels closing, 1 discards the changes, anything else saves them
         if (op == EclipseOptionPane.CANCEL_OPTION) {
             ret_val = CANCEL;
             return false;
         }
         else if (op == EclipseOptionPane.NO_OPTION) {
            release_lock_only = true;
            ret_val = CANCEL;
         }
         else {
             release_lock_only = false;
             ret_val = OK;
         }
      }
      boolean rel_lock = release_lock_only;
      String comment = buffer.toString();
      try {
          update(false, rel_lock, true, comment);
      }
      catch (Exception ex) {
          LOGGER.error(this, ex);
          if (!rel_lock) {
              EclipseOptionPane.showErrorMessage("windowCloseAllowed", this, "Error saving the G/L template!");
              return false;
          }
      }
      return true;
   }

   /**
    * Writes DATA, lowered back one level, into attribute 26 and OPTIONS into attribute 25. It then
    * passes the delete flag, ID, record, lock flags and comment to SOLAR.GL.TEMPLATE.UPD. ret_val
    * becomes OK only when the call returns without throwing.
    */
   protected void update(boolean deleteit, boolean release_lock_only, boolean do_lock_release, String comments) throws SessionException {
      gl_rec.set(26, DATA.lower(1));
      gl_rec.set(25, OPTIONS);

      EclipseSubroutine sub = new EclipseSubroutine("SOLAR.GL.TEMPLATE.UPD", 6);
      sub.setArg(0, deleteit);
      sub.setArg(1, template_field.getID());
      sub.setArg(2, gl_rec);
      sub.setArg(3, release_lock_only);
      sub.setArg(4, do_lock_release);
      sub.setArg(5, comments);
      sub.call();
      ret_val = OK;
   }

   /**
    * Asks the host whether the template has activity; a failed call is logged and answered false.
    */
   public boolean hasHistory() throws SessionException {
      EclipseSubroutine sub = new EclipseSubroutine("TEMP.GENLED.HAS.HISTORY", 2);
      sub.setArg(0, template_field.getID());
      try {
         sub.call();
         return Tools.uniBoolean(sub.getArg(1));
      }
      catch (Exception ex) {
          LOGGER.error("Error calling TEMP.GENLED.HAS.HISTORY", ex);
         return false;
      }
   }

   /**
    * Rebuilds the table from the visible tree rows without touching DATA, so children of collapsed
    * nodes drop out. End-of-template rows show the template's END_DESC, or Total for plus its
    * description when END_DESC is empty, with the template's detail level.
    */
   private void reloadTable() {
      table.clearTable();
      int ct = tree.getRowCount();
      for (int i = 0; i < ct; i++) {
         TreePath path = tree.getPathForRow(i);
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
         EDynArray row_data = new EDynArray();
         if (node != null) {
            GLTemplateNode o = (GLTemplateNode) node.getUserObject();
            row_data.set(1, 1, o.getValue(GLTemplateNode.DESC));
            row_data.set(1, 2, o.getValue(GLTemplateNode.DET_LEVEL));
            if (o.isEndTemplateNode()) {
               GLTemplateNode template_node = o.getTemplateNode();
               String end_desc = template_node.getValue(GLTemplateNode.END_DESC).toString();
               if (!end_desc.equals("")) {
                  row_data.set(1, 1, end_desc);
               }
               else {
                  row_data.set(1, 1, "Total for " + o.getEndTemplateDesc());
               }
               row_data.set(1, 2, template_node.getValue(GLTemplateNode.DET_LEVEL));
            }
         }
         table.addRow(row_data);
      }
   }

   /**
    * Resets record, lines, options and labels, rebuilds the now empty tree and returns to ID-only
    * entry. Unsaved edits are dropped, so newItem and nextItem settle them first through
    * windowCloseAllowed.
    */
   private void clearScreen() {
      setTitle("G/L Template Maintenance");
      gl_rec.setValue("");
      DATA.setValue("");
      OPTIONS.setValue("");
      id_label.setText("");
      new_item_label.setText("");
      refresh( -1);
      template_field.setValue("");
      level_field.setValue("");
      template_field.requestFocus();
      template_field.resetIDFieldState();
      setViewOnly(false);
      setIDOnly(true);
   }

   /**
    * Labels a node by its type name, with the group ID or the template description added, rather
    * than by its data; read-only nodes are gray unless selected.
    */
   private class GLTreeCellRenderer extends DefaultTreeCellRenderer {

      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                    boolean expanded,
                                                    boolean leaf, int row, boolean has_focus) {
         GLTemplateNode node = (GLTemplateNode) ( (DefaultMutableTreeNode)
                                                  value).getUserObject();
         int type = node.getType();
         String node_val = "";
         ImageIcon icon = null;
         Icon default_icon = null;
         switch (type) {
         case GLTemplateNode.END_NODE:
            default_icon = new EndIcon();
            node_val = "End Group - " + node.getValue(GLTemplateNode.GROUP_ID);
            break;
         case GLTemplateNode.GROUP:
             if (expanded) {
                 default_icon = getOpenIcon();
             }
             else {
                 default_icon = getClosedIcon();
             }
            node_val = "Group - " + node.getValue(GLTemplateNode.GROUP_ID);
            break;
         case GLTemplateNode.COMMENT:
            icon = ImageLoader.getImageIcon("note.gif");
            node_val = "Comment";
            break;
         case GLTemplateNode.TEMPLATE:
            if (expanded) {
               default_icon = getOpenIcon();
            }
            else {
               default_icon = getClosedIcon();
            }
                    node_val = "Template";
            break;
         case GLTemplateNode.GL_ACCT:
            icon = ImageLoader.getImageIcon("book.gif");
            node_val = "G/L Account";
            break;
         case GLTemplateNode.TOTAL:
            icon = ImageLoader.getImageIcon("total.gif");
            node_val = "Total";
            break;
         }
         // Checked after the switch, so an end-of-template row shows its own label and icon
         // whatever type it carries.
         if (node.isEndTemplateNode()) {
            default_icon = new EndIcon();
            node_val = "End Template - " + node.getEndTemplateDesc();
         }
         JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, node_val, selected, expanded,
                                          leaf, row, has_focus);
             // A folder or end icon in default_icon takes precedence over an image icon.
             if (icon != null && default_icon == null) {
                label.setIcon(icon);
            }
            else if (default_icon != null) {
                label.setIcon(default_icon);
            }
         if (!node.isEditable()) {
             if (!selected) {
                 label.setForeground(Color.gray);
             }
             else {
                 label.setForeground(Color.white);
             }
            }

         else if (selected) {
             label.setForeground(Color.white);
         }
         else if (!selected) {
             label.setForeground(Color.black);
         }
         return label;
      }
   }

   @Override
public String getReturnValue() {

      return ret_val;
   }

   /**
    * Draws the look-and-feel's closed folder icon with the small total image centred on it, and
    * reports the folder icon's size.
    */
   private class EndIcon implements Icon {
      private Icon closed_icon = UIManager.getIcon("Tree.closedIcon");
      private ImageIcon image;

      public EndIcon() {

         image = ImageLoader.getImageIcon("total_small.gif");
      }

      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
         closed_icon.paintIcon(c, g, x, y);

         int w1 = closed_icon.getIconWidth();
         int h1 = closed_icon.getIconHeight();
         int w2 = image.getIconWidth();
         int h2 = image.getIconHeight();
         // Example: a 16 by 16 folder and an 8 by 8 image drawn at (2, 3) place the image at (6,
         // 7); it is drawn only when both coordinates are positive.
         int x1 = x+ (w1 - w2)/2;
         int y1 = y+ (h1 - h2)/2;
         if (x1 > 0 && y1 > 0) {
            g.drawImage(image.getImage(), x1, y1, w2, h2, null);
         }

      }

      @Override
      public int getIconWidth() {
         return closed_icon.getIconWidth();
      }

      @Override
      public int getIconHeight() {
         return closed_icon.getIconHeight();
      }
   }

   @Override
public void adjustmentValueChanged(AdjustmentEvent ev) {
       updateTreeScrollDisplay();
   }


   /**
    * Copies the table's vertical scroll position to the tree pane so rows stay aligned, then lays
    * out the header button again.
    */
   protected void updateTreeScrollDisplay() {
       int val = ((JScrollPane) table.getScrollContainer()).getVerticalScrollBar().getValue();
       Rectangle rect = table.getVisibleRect();
       treepane.getVerticalScrollBar().setValue(val);
       treepane.scrollRectToVisible(rect);
       hierarchy_button.invalidate();
       hierarchy_button.revalidate();
   }

   /**
    * Builds two columns, Description with the shared validation and Detail, both drawn by
    * renderers that gray the cells doVerifyEditability refuses. The table sits to the right of the
    * tree in a split pane.
    */
   private Container createTable() {
      EclipseTableColumn[] cols = new EclipseTableColumn[2];

      cols[0] = TableColumnFactory.createInputTableColumn("Description",
          validation, -1, true, false, 20);
      cols[0].setIdentifier("DESC");
      cols[0].setCellRenderer(new EditabilityRenderer());
      cols[1] = TableColumnFactory.createNumberColumn("Detail", 0, 0,  true, false, true, false, 8, 8, 8, 0, new DataValidation(",0,1,2,3,4,5,6,7,8,9"));
      cols[1].setIdentifier("DET");
      cols[1].setCellRenderer(new EditabilityRenderer());
      table = new EclipseTable(cols, false, false) {

         @Override
         public void addRowImpl(EDynArray new_row) {
            EclipseTableModel mdl = (EclipseTableModel) dataModel;
            mdl.addRow(new_row);
            updateLineInfo();
            invalidate();
            repaint();
         }

         @Override
         public void componentDeactivated(Object source) {

         }

         @Override
         public JPopupMenu getPopupMenu(int col) {
            boolean multi_selected = getSelectedRows().length > 1;
            if (!multi_selected) {
                JPopupMenu menu = super.getPopupMenu(col);
                int row = table.getSelectedRow();
                if (row < 0 || row >= table.getRowCount()) {
                    return menu;
                }
                Component[] comps = showPopupMenus(row, new Point(0,0), null, false);
                if (comps == null) {
                    return menu;
                }
                JPopupMenu temp = new JPopupMenu();
                for (int i = 0; i <= comps.length-1; i++) {
                    temp.add(comps[i]);
                }
                Component[] mcomps = menu.getComponents();
                for (int j = 0; j <= mcomps.length-1; j++) {
                    temp.add(mcomps[j]);
                }
                return temp;
            }
            else {
                JPopupMenu menu = new JPopupMenu();
                EMenuItem item = new EMenuItem("Make Group");
                item.addActionListener(GLTemplateMaintenance.this);
                item.setEnabled(!GLTemplateMaintenance.this.isViewOnly() && GLTemplateMaintenance.this.checkGroupFormOK());
                menu.add(item);
                return menu;
            }

         }

         @Override
         protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
             if (ks.getKeyCode() == KeyEvent.VK_INSERT) {
                 return false;
             }
             else if (ks.getKeyCode() == KeyEvent.VK_DELETE) {
                 return false;
             }
             else {
                 return super.processKeyBinding(ks, e, condition, pressed);
             }
         }

      };

      table.setGraphEnabled(false);
      table.setVisibleRowCount(15);
      table.setRowSelectionAllowed(true);
      table.setHelpID("GLTemplateTable");
      hierarchy_button = new EButton("TemplateHierarchy", "Template Hierarchy");
      hierarchy_button.setFocusPainted(false);
      hierarchy_button.setRequestFocusEnabled(false);
      hierarchy_button.setFocusable(false);
      hierarchy_button.setMargin(new Insets(0, 0, 0, 0));

      table.getSelectionModel().addListSelectionListener(this);

      table.addTableInputChangeListener(this);
      table.setEditabilityVerifier(this);
      table.setAutoscrolls(true);
      table.setEnterToTabMap();
      JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      panel.setOneTouchExpandable(true);
      panel.setDividerLocation(200);
      panel.setDividerSize(10);
      JScrollPane tablepane = (JScrollPane) table.getScrollContainer();
      tablepane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      treepane = new JScrollPane(tree);
      treepane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
      treepane.getVerticalScrollBar().setFocusable(false);
      treepane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      treepane.setColumnHeaderView(hierarchy_button);
      panel.add(treepane);
      panel.add(tablepane);
      tablepane.getVerticalScrollBar().addAdjustmentListener(this);
      // Horizontal scrolling of the tree moves the header, so the button is laid out again.
      treepane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
          @Override
                   public void adjustmentValueChanged(AdjustmentEvent ev) {
              hierarchy_button.invalidate();
              hierarchy_button.revalidate();
          }
      });
      return panel;
   }

   /**
    * Grays cells that doVerifyEditability refuses, calling it with set_validation false; a
    * selected cell without focus is painted white instead.
    */
   public class EditabilityRenderer extends EclipseDisplayRenderer {

   			@Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int col) {
        	Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            if (!doVerifyEditability(row, col, false)) {
                if (isSelected && !hasFocus) {
                    c.setForeground(Color.white);
                } else {
                    c.setForeground(Color.gray);
                }
            }
            return c;
        }
    }

    /**
     * Loads the record for gl_id: DATA from attribute 26 raised one level, OPTIONS from 25, and
     * the level field from OPTIONS(1,2). A read error leaves an empty record and so no lines.
     * Building the tree is left to getData.
     */
    protected void getTemplateData(String gl_id) {
       try {
          gl_rec = getGLRec(gl_id);
          if (gl_rec == null) {
              gl_rec = new EDynArray();
          }
          DATA = gl_rec.get(26).raise(1);
          OPTIONS = gl_rec.get(25);
          level_field.setValue(OPTIONS.toString(1,2));
          setTitle("G/L Template Maintenance - " + template_field.getDisplayString());
       }
       catch (Exception ex) {
           String msg = "Error encountered while initializing the template data.";
           String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
           LOGGER.error(msg, ex, addlInfo);
       }

    }
}
