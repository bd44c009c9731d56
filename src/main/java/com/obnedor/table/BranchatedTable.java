package com.obnedor.table;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.BranchValidation;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**     
 * Branch/territory based table that displays and edits the display fields of a
 * BranchatedFile, one row per branch or territory.
 *
 * The validation type used when prompting for a branch or territory is one of the
 * types of the BranchValidation class in the inputs package.
 */

public class BranchatedTable extends EclipseTable implements TableInputChangeListener
{
   /** The name of the branches column. */
   public static final String BRANCH_NAME = "branches";
   
   // Fields
   private BranchatedFile file;
   private FieldKey[] display_keys;
   private String hierarchy_branch;
   private JLabel hierarchy_label;
   private boolean territory_allowed;	//whether territories may be entered in branch prompts.
   private int validation_type;	//validation used for branch prompts--see BranchValidation in inputs package.
   
   // Optional fields
   private HashMap<FieldKey,FieldKey> updateKeyMap = new HashMap<FieldKey, FieldKey>();
   private ECheckBoxMenuItem hierarchyCheckBox;
   
   /**
    * Constructs a branchated table that allows territories.
    *
    * @param columns Passed up to superclass.
    * @param keys Used to find data to display.
    */
   public BranchatedTable(EclipseTableColumn[] columns, FieldKey[] keys)
   {
      // Delegates with territories allowed, so validation_type starts at 4 and setHelpID runs
      // twice; both calls set the same ID.
      this(columns, keys, true);
      setHelpID("branchatedTable");
   }
   
   /**
    * Constructs a branchated table.
    *
    * @param columns Passed up to superclass.
    * @param keys Used to find data to display.
    * @param territory_allowed Set to false to prompt for branches only.
    */
   public BranchatedTable(EclipseTableColumn[] columns, FieldKey[] keys, boolean territory_allowed)
   {
	   super (columns, false, false, false);
	  
	   display_keys = keys;
	   // Default branch-or-territory validation. getBranchPrompt turns this 4 into -1 when
	   // territory_allowed is false.
	   validation_type = BranchValidation.SINGLE_ENTRY;
	   hierarchy_label = new JLabel();
	   hierarchy_label.setForeground(Color.red);
	  
	   // Each cell is editable only when isRowEditable passes for its row, so unauthorized
	   // branches and territories stay read-only.
	   setEditabilityVerifier(new EditVerf());
	   // The table listens to its own edits; inputValueChanged writes each one back to the file.
	   addTableInputChangeListener(this);
	   this.territory_allowed = territory_allowed;
	   setHelpID("branchatedTable");
   }
   
	/**
	 * Constructs a branchated table whose columns come from a view manager.
	 *
	 * @param columns Not used by this constructor.
	 * @param keys Used to find data to display.
	 * @param territory_allowed Set to false to prompt for branches only.
	 * @param viewManager Passed up to superclass.
	 */
	public BranchatedTable(EclipseTableColumn[] columns, FieldKey[] keys, boolean territory_allowed, ViewManager viewManager)
	{
            // The columns argument is ignored here; the superclass gets its columns from
            // viewManager.
            super (viewManager, false, false, false);
	  
            display_keys = keys;
            validation_type = BranchValidation.SINGLE_ENTRY;
            hierarchy_label = new JLabel();
            hierarchy_label.setForeground(Color.red);
	  
            setEditabilityVerifier(new EditVerf());
            addTableInputChangeListener(this);
            this.territory_allowed = territory_allowed;
            
            setHelpID("branchatedTable");
	}
   
   /**
    * Set the fields used for the display,edit,save fields.
    * @param keys the new display,edit,save fields. 
    */
   public void setDisplayKeys(FieldKey[] keys)
   {
       // No redisplay happens here; the new keys show only after the next setData or
       // redisplayData.
       display_keys = keys;
   }
   
   /**
    * Sets the file to display without a hierarchy branch.
    * @param file the BranchatedFile to display.
    */
   public void setData(BranchatedFile file)
   {
      setData(file, null);
   }
   
   /**
    * Sets the file to display and show a hierarchy view if hierarchy_branch is not blank.
    * @param file the BranchatedFile to display.
    * @param hierarchy_branch the hierarchy branch to display.
    */
   public void setData(BranchatedFile file, String hierarchy_branch)
   {
      this.file = file;
      this.hierarchy_branch = hierarchy_branch;
      // Both file and hierarchy_branch must be set before this, since redisplayData reads both.
      redisplayData();
   }
   
   /**
    * Returns the hierarchy_branch.
    */
   public String getHierarchyBranch() { return hierarchy_branch; }
   
   /**
    * Returns the hierarchy_label that is used for displaying the hierarchy info. 
    */
   public JLabel getHierarchyLabel() { return hierarchy_label; }
   
   /**
    * Clears the table of data by setting its file to null.
    */
   public void clearValue()
   {
      // The cast picks the one-argument overload, which also clears hierarchy_branch.
      setData((BranchatedFile) null);
   }
   
	/**
	 * Returns true if which_row represents a editable branch. The row is not editable if... <br>
	 * 1) the row represents an unauthorized branch <br>
	 * 2) the row represents an unauthorized territory <br>
	 * @param which_row the row number to check--0 is first, 1 next, etc.
	 */
	public boolean isRowEditable(int which_row)
	{
		// The branches column holds one code per row; anything isBranch rejects is treated as a
		// territory.
		String branch = getAdditionalData(BRANCH_NAME, which_row).toString();
		if (BranchTerritoryList.isBranch(branch)) {
			return BranchTerritoryList.isBranchAuthorized(branch);
		}
		else { 	//it's a territory
			return BranchTerritoryList.isTerritoryAuthorized(branch, BranchTerritoryList.EDIT_AUTH);
		}
	}

   /**
    * Reloads the table from the current file and hierarchy branch.
    */
   public void redisplayData()
   {
	   if (file == null)
	   {
		   // With no file the table is emptied but the hierarchy label and check box are left as
		   // they were.
		   setData(new EDynArray(), true, BRANCH_NAME, new EDynArray());
	   } else
	   {
		   // Rows and their branch codes come from the same keys and hierarchy branch, so row n of
		   // the data lines up with branch n.
		   setData(file.getDisplayData(display_keys, hierarchy_branch), true, BRANCH_NAME, file.getDisplayBranches(display_keys, hierarchy_branch));
		   if (hierarchyCheckBox != null) {
			   // A null or empty hierarchy branch both count as no hierarchy view.
			   if (hierarchy_branch != null && !hierarchy_branch.equals("")) {
				   hierarchy_label.setText("Hierarchy");
				   hierarchyCheckBox.setSelected(true);
			   } else { 
				   hierarchy_label.setText("");
				   hierarchyCheckBox.setSelected(false);
			   }
		   }
	   }
   }
   
   /**
    * Stores an edited value in the file. If the edited key is linked to a change key
    * and that key is empty for the branch, the new value is copied to it as well.
    * @see #addUpdateKeyMap(FieldKey, FieldKey)
    */
   public void inputValueChanged(TableInputChangeEvent evt)
   {
      int row = evt.getRow();
      int col = evt.getColumn();
      String new_id = evt.getNewID();
      
      String branch = getBranch(row);
      boolean is_branch = BranchTerritoryList.isBranch(branch);
      
      // The value is stored after Tools.raise, and the linked key below gets the same raised
      // value.
      file.setField(branch, display_keys[col], Tools.raise(new_id));    //note Tools.raise
      
      //check if linked key updates required
      Object ck = updateKeyMap.get(display_keys[col]);
      // Only one level is followed: a change key that is itself mapped does not update its own
      // link.
      if (ck != null)	//there is a linked key
      {
         FieldKey changeKey = (FieldKey)ck;
         //retrieve the value of this key to see if it needs updating
         if (file.getField(branch, changeKey).equals(""))	//empty, so copy the new value
         {
            file.setField(branch, changeKey, Tools.raise(new_id));    //note Tools.raise
            // Redisplays at once so the copied value shows even when the edited cell would not
            // otherwise be refreshed.
            redisplayData();
         }	
      }
      
      //if clearing a value or editing a territory, redisplay (else show overriden)
      if (new_id.equals("") || !is_branch)
	      redisplayData();
      else
	      setOverridenValueAt(true, row, col, false);	//set directly, and change color
   }
     
   /**
    * Sets the validation type.
    * @param type the validation type to use when prompting for a branch/territory.
    */
   public void setValidationType(int type)
   {
      validation_type = type;
   }
   
   /**
    * Returns the validation type used when prompting for a branch or territory.
    * @return a validation code--see BranchValidation in the inputs package for a list of values.
    */
   public int getCustomValidation()
   {
      return validation_type;
   }
   
   /** Replaces the default insert and delete row actions with branch oriented ones. */
   protected void createInsDelActions()
   {
      //instead of the superclass add action, add branch oriented actions
      insert_row_action = new AbstractAction("Insert Row")
      {
         public void actionPerformed(ActionEvent e) { insertNewBranch(); }
		 // Insert and delete are disabled while the content pane is view-only.
		 public boolean isEnabled() { return !getContentPane().isViewOnly(); }
      };
      
      //instead of the delete action, similarly add a modified clear action
      delete_row_action = new AbstractAction("Delete Row")
      {
         public void actionPerformed(ActionEvent e) { clearBranchValues(); }
         public boolean isEnabled() { return !getContentPane().isViewOnly(); }
      };
   }
   
   /** Prompts for a hierarchy branch to display, or turns the hierarchy view off if one is shown. */
   public void toggleHierarchy()
   {
      // Any non-null hierarchy_branch counts as on here, while redisplayData also treats an empty
      // one as off.
      if (hierarchy_branch == null)
      {
         String init_br = "";
         int row = getSelectedRow();
         if (row >= 0)
         {
            init_br = getBranch(row);
            // Only a branch can seed the prompt; a selected territory row gives an empty default.
            if (!BranchTerritoryList.isBranch(init_br)) init_br = "";
         }
         
         // Leaves validation_type at -1 afterwards, which changes later insert prompts until
         // findBranch or setValidationType resets it.
         validation_type = BranchValidation.SINGLE_BRANCH;
         String branch = getBranchPrompt("Enter hierarchy branch", init_br);
         // An empty entry means the prompt was cancelled, so the view stays as it was.
         if (branch.equals("")) return;
         hierarchy_branch = branch;
         redisplayData();
      }else
      {
         hierarchy_branch = null;
         redisplayData();
      }
   }
   
   /** Prompts for a branch or territory and selects its row. */
   public void findBranch()
   {
      // Resets validation to 4 so both branches and territories can be found, whatever
      // toggleHierarchy left behind.
      validation_type = BranchValidation.SINGLE_ENTRY;
      String branch = getBranchPrompt("Enter branch or territory to find", "");
      if (branch.equals("")) return;
      
      int row = getBranchRow(branch);
      if (row < 0) showErrorMessage(branch + " is not displayed.");
      else
      {
         requestFocus();
         selectRow(row);
      }      
   }
   
   /** Prompts for a branch to add. */
   public void insertNewBranch()
   {
      String prompt_BTA = "Enter Branch, Territory or All";
      String prompt_BT = "Enter Branch or Territory";
      String prompt_B = "Enter Branch";
      String prompt_T = "Enter Territory";

      //setup prompt based on validation type
      String prompt = prompt_BTA;
      // Types not listed keep the branch, territory or all prompt; only the text changes here,
      // while BranchValidation enforces what may be entered.
      switch (validation_type)
      {
         case BranchValidation.SINGLE_BRANCH:
         case BranchValidation.STOCK_BRANCH:
         case BranchValidation.BR_LIST_PASSED_IN:
         case BranchValidation.SINGLE_STK_NONSTK_WITH_SOE_OVRD:
         case BranchValidation.SINGLE_STK_NONSTK_WITH_POE_OVRD:
         case BranchValidation.SINGLE_BRANCH_WITH_ALL_OPT:
         	prompt = territory_allowed? prompt_BTA : prompt_B;
         	break;
         case BranchValidation.MULTI_ENTRY:
         case BranchValidation.ENTITY_PRI:
         case BranchValidation.PRODUCT_PRI:
         case BranchValidation.USER_SI_AUTHORIZED:
         case BranchValidation.USER_INV_AUTHORIZED:
         case BranchValidation.USER_SALES_AUTHORIZED:
         case BranchValidation.MULTI_STK_NONSTK_WITH_S:
         case BranchValidation.MULTI_STK_NONSTK_WITH_IST:
         	prompt = territory_allowed? prompt_BTA : prompt_BT;
         	break;
         case BranchValidation.SINGLE_ENTRY:
         case BranchValidation.EDIT_AUTHORIZED:
         case BranchValidation.USER_SI_AUTHORIZED_SINGLE:
         case BranchValidation.USER_INV_AUTHORIZED_SINGLE:
         case BranchValidation.USER_SALES_AUTHORIZED_SINGLE:
         	prompt = territory_allowed? prompt_BTA : prompt_BT;
         	break;
         case BranchValidation.CONTROLLING_TERR:
         	prompt = territory_allowed? prompt_T : prompt_BT;
         	break;
      }
      String branch = getBranchPrompt(prompt, "");
      if (branch.equals("")) return;
      
      int row = getBranchRow(branch);
      if (row < 0)
      {
         // The branch is added as an include branch and the reload makes its row appear.
         file.addIncludeBranch(branch);
         redisplayData();
      }
      else showErrorMessage(branch + " is already displayed.");

      //reverify row
      row = getBranchRow(branch);
      if (row >= 0) selectRow(row);
   }
   
   /** Clears all edits from the branches of the selected rows. */
   public void clearBranchValues()
   {
      //support multi row selection
      int[] rows = getSelectedRows();
      
      // Each branch is cleared on its own, so a refused branch shows its error and the others are
      // still cleared.
      for (int j = 0; j < rows.length; j++)
      {
         String branch = getBranch(rows[j]);
         clearBranchValues(branch);
      }
      // One reload after all rows, not one per branch.
      redisplayData();
   }
   
   /**
    * Clears all display fields of branch if the user may edit it. This method can be
    * overridden to provide additional editing security.
    */
   public void clearBranchValues(String branch)
   {
      //control defaults are not edited here
      if (branch.equalsIgnoreCase("Control"))
      {
         showErrorMessage("You cannot edit control defaults here.");
         return;
      }
      
      //don't allow editing of unauthorized blocks
      if (BranchTerritoryList.isBranch(branch))
      {
         if (!BranchTerritoryList.isBranchAuthorized(branch))
         {
            showErrorMessage("You are not authorized to edit " + branch + ".");
            return;
         }
      } else		//territory
      {
         // Territories are checked with level 3, the same level isRowEditable uses.
         if (!BranchTerritoryList.isTerritoryAuthorized(branch, BranchTerritoryList.EDIT_AUTH))
         {
            showErrorMessage("You are not authorized to edit " + branch + ".");
            return;
         }
      }
      file.clearDisplayFields(display_keys, branch);
   }
   
	/**
	 * Adds the standard branchated menu items to a branchated table popup menu.
	 * @param menu the menu to add items to
	 */
	public void addStandardMenuItems(EMenu menu, boolean view_only, boolean id_only)
	{
		ActionListener listener = new MenuActionListener();
		KeyStroke ins = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_MASK);
		KeyStroke del = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_MASK);
		// Alt+Insert and Alt+Delete are accelerators; the menu item label is also the command that
		// MenuActionListener matches.
		menu.addItem("Insert Branch",'I',0, listener, view_only, id_only).setAccelerator(ins);
		menu.addItem("Clear Branch",'C',0, listener, view_only, id_only).setAccelerator(del);
		menu.addItem("Find Branch",'F',KeyEvent.VK_F, listener, view_only, id_only);
		// Kept so redisplayData can keep the check mark in step with the hierarchy view.
		hierarchyCheckBox = menu.addCheckBoxItem("Toggle Hierarchy","Toggle Hierarchy",'Y',KeyEvent.VK_Y, listener, view_only, id_only);
	}
   
   /**
    * Adds the standard branchated menu items to a branchated table popup menu.
    * @param menu the menu to add items to
    */
   public void addStandardMenuItems(EMenu menu) {
	   addStandardMenuItems(menu, false, false);
   }
   
   private void showErrorMessage(String prompt)
   {
	  ContentPane parent = getContentPane();   
      EclipseOptionPane.showErrorMessage("showErrorMessage",parent, prompt);
   }
   
   private String getBranchPrompt(String prompt, String init_value)
   {
	      // Branch-only tables cannot use type 4, so it is changed to -1 for this prompt and every
	      // later one.
	      if (!territory_allowed && validation_type == 4) validation_type = -1;
	      
	      ContentPane parent = getContentPane();   
	      String title = parent.getTitle();
	      BranchValidation brv = new BranchValidation(validation_type, false);
	      EDynArray result = EclipseOptionPane.showInputDialog("getBranchPrompt",parent, prompt, brv, init_value, title, 8, true, false);
	      // Returns the entered value; callers treat an empty string as cancelled.
	      return result.get(2,1,1).toString();	//the entered value
   }
	
   /**
    * Returns the row corresponding to branch, or a -1 if branch is not one of the
    * branches currently displayed.
    */
   private int getBranchRow(String branch)
   {
	  EDynArray brs = getAdditionalData(BRANCH_NAME);
      int row = Tools.locate(branch, brs, 1);
      // Example: locate returns 3 for the third branch, which is table row 2; not found gives 0,
      // so -1.
      return row - 1;   //locate counts from one, table rows from zero
   }	
   
   protected void selectRow(int row)
   {
      // Keeps the current column, or column 0 when none is selected (-1).
      selectCellAt(row, Math.max(0, getSelectedColumn()));
      requestFocus();
   }
   
   public String getBranch(int row)
   {
	   return getAdditionalData(BRANCH_NAME, row).toString();
   }
   
   /**
    * Links changeKey to updateKey: when the user edits updateKey and changeKey is
    * empty for that branch, changeKey receives the same value.
    */
   public void addUpdateKeyMap(FieldKey updateKey, FieldKey changeKey)
   {
      // Each updateKey holds one changeKey; mapping it again replaces the old link.
      updateKeyMap.put(updateKey, changeKey);
   }
   
   /** Inner class that handles popup menu item selections from the standard branchated menu. */
   private class MenuActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         String cmd = e.getActionCommand();
         if (cmd.equals("Insert Branch")) insertNewBranch();
         else if (cmd.equals("Clear Branch")) clearBranchValues();
         else if (cmd.equals("Find Branch")) findBranch();
         else if (cmd.equals("Toggle Hierarchy")) toggleHierarchy();
      }
   }

   /** Returns true if row in BranchatedTable corresponds to editable branch. */
   private class EditVerf implements EditabilityVerifier
   {
	   public boolean verifyEditability(int row, int col)
	   {
	      return isRowEditable(row);
	   }
   }
}
