/*
 * Maintains a territory: an ID, a description, entity and product priorities from 1 to 99, and a
 * table of branches with their names. Entering an ID or choosing Recall calls the
 * TERR.MAINT.RECALL subroutine and fills the form. Save sends the ID, a delimited branch list, the
 * description and both priorities to TERR.MAINT.SAVE. Delete calls the recall subroutine with a
 * delete argument. A shared changed_flag is set by edits and cleared by save, discard or delete;
 * nextOK uses it to ask about saving before a switch, a new territory or a close. After any save,
 * closing also offers to clear the branch cache and rebuild the territory lists.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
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
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TerritoryMaintenance extends ContentPane 	implements ActionListener, InputChangeListener, TableInputChangeListener, TableRowListener{
	public static final String CUST = "Customer : ";
	public static final String VENDOR = "Vendor : ";
	private EclipseTable entityTable;
	
	private InputField ter_field;
	private InputField desc_field;
	private Validation ter_val;
	
	public TerritoryMaintenance(){
		this(null, "", "");
	}
	
	/**
	 * Only the status bar's entity label is prepared here; the layout is built later in
	 * initContent. An empty or null type gives a blank label, and a null id shows the type alone.
	 */
	public TerritoryMaintenance(EDynArray valid_branches, String entity_type, String entity_id){
		super();
		if(entity_type == null || entity_type.equals("")){
			entity_label = new ELabel("entity_lbl");
		} else {
			if(entity_id == null)
				entity_label = new ELabel("entity_lbl", entity_type);
			else
				entity_label = new ELabel("entity_lbl", entity_type + " " + entity_id);
		}
	}
	
	public void initContent(){
		// Must run before createTable, because the branch column is built with ignoreAuth.
		ignoreAuth = Tools.checkBrAuth("TerritoryMaintenance");
		// The status bar must exist before it is added below, and new_item_label is used later by
		// clearScreen and createNewTerr.
		createStatusBar();
    	setTitle ("Territory Maintenance");
    	setLayout(new BorderLayout());
    	add(createFields(), BorderLayout.NORTH);
        add(createTable(), BorderLayout.CENTER);
    	add(status_bar, BorderLayout.SOUTH);
	}

	protected void createStatusBar() {
	  	status_bar = new EclipseStatusBar();
	  	new_item_label = new ELabel("newItem_lbl");
	  	new_item_label.setForeground(Color.red);
	  	status_bar.add("", entity_label, 0.4);
	  	status_bar.add("", new_item_label, 0.3);
	  	status_bar.add("", getViewOnlyLabel(), 0.3);
	}
	
    protected JPanel createTable() {    	
        // Column 0 holds the editable branch ID and is what saveData reads. Column 1 holds the
        // read-only name, which inputValueChanged and recallTerr fill in.
        EclipseTableColumn[] col = new EclipseTableColumn[2];	
        col[0] = TableColumnFactory.createBranchColumn("Branch", true, 7, false, ignoreAuth);	  
        col[1] = TableColumnFactory.createReadOnlyColumn("Branch Name", false, 28);
		entityTable = new EclipseTable(col, true);
		JPanel p = new JPanel(new BorderLayout());
		p.add(entityTable.getScrollContainer(), BorderLayout.CENTER);
		entityTable.addTableInputChangeListener(this);
		entityTable.addTableRowListener(this);
	    entityTable.setHelpID("terrytoryTable");
	    // Registering the table lets ContentPane's ID-only and view-only modes lock it along with
	    // the header fields.
	    addIDOnlyComponent(entityTable);
	    addViewOnlyComponent(entityTable);
	    return p;
    }
    
	/****************************************************
	  * mark the form changed on row events of type 1    *
	  ****************************************************/
	  public void tableRowChanged(TableRowEvent evt){
	  	int type = evt.getType();
	  	if (type == 1) {
	  		changed_flag = true;
	  	}
	  }	
	
	/**********************************************
	 * Create Territory Header Fields	           *
	 **********************************************/
	protected JPanel createFields() {
		ter_val = new Validation("S:VERF.ALL.TERR", "MCU");
		ter_field = new InputField("territory_inp", ter_val, 8, false);
		ter_field.addInputChangeListener(this);
		ter_field.setAsInitialIDField(true);
		ter_label = new JLabel("Territory Name");
		ter_label.setDisplayedMnemonic('T');
		ter_label.setLabelFor(ter_field);
		ter_field.setAsInitialIDField(true);
		
		desc_field = new InputField("desc_inp", new Validation(), 25, true);
		desc_field.addInputChangeListener(this);
		
		ent_field = new NumberInput("entity_inp", 0);
		ent_field.addInputChangeListener(this);
		
		prd_field = new NumberInput("product_inp", 0);
		prd_field.addInputChangeListener(this);
		
		addIDOnlyComponent(desc_field);
		addIDOnlyComponent(ent_field);
		addIDOnlyComponent(prd_field);
		
		addViewOnlyComponent(desc_field);
		addViewOnlyComponent(ent_field);
		addViewOnlyComponent(prd_field);
		
		// There is no active ID until a territory is recalled or created.
		setActiveID("ACTIVE_ID", "");
			
		InputPanel p = new InputPanel();
		p.add(ter_label, ter_field);	
		p.add("Territory Description", desc_field);	
		p.add("Entity Priority", ent_field);
		p.add("Product Priority", prd_field);
		p.setBorder(BorderFactory.createTitledBorder(""));
		
		return p;
	}
	
	/**
	 * Resets the form and returns to ID-only mode. It does not touch changed_flag; nextOK and
	 * deleteTerritory handle that.
	 */
	private void clearScreen() {
		setActiveID("ACTIVE_ID", "");
		entityTable.clearTable();
		ter_field.setValue("");
		desc_field.setValue("");
		ent_field.setValue("");
		prd_field.setValue("");		
		ter_field.resetIDFieldState();
		new_item_label.setText("");
		setIDOnly(true);
	}
	
	/**
	 * Loops on the input dialog until an ID is accepted or the dialog returns an empty result. A
	 * blank entry simply shows the prompt again. An existing non-empty record, "all" or "new" in
	 * any case, and IDs that checkID rejects each show an error. For example, "AB-1" fails on the
	 * '-', "123" fails for having no letter, and an unused "NORTH1" is accepted.
	 */
	private void createNewTerr(){
		// Stops here if the user cancels the save prompt for the current territory.
		if (!nextOK(ter_field.getID())) return;
		clearScreen();
		setIDOnly(true);
	    InputField field = new InputField("territoryId_inp",new Validation("", "MCU"), 8,true);
	    field.setPreferredWidth(10);
	   while(true){
		   field.setValue("");
			new_item_label.setText("");
	        EDynArray ret = EclipseOptionPane.showInputDialog("createNewTerr(1)", this,              
	              "New Territory ID", field, "New Territory");
	        if (ret.dcount() == 0) return;
	       	String id = ret.toString(1,1,1);
	       	if (!"".equals(id)) { 
	       	 	if (!"all".equalsIgnoreCase(id) && !"new".equalsIgnoreCase(id)) { 
	       	 		EDynArray u = Tools.readRecord("TERRITORY", id);
	       	 		if (u != null) {
	       	 			if(!u.toString().equals("")) {
	       	 				EclipseOptionPane.showErrorMessage("createNewTerr(2)",this, "Territory " + id + " already exists!");
	       	 			}
	       	 		} else {
	        			if (checkID(id)) {
	       	 				EclipseOptionPane.showErrorMessage("createNewTerr(3)", this, "Territory name must be alphabetic or alphanumeric");
	       	 			} else {
	        				ter_field.setValue(id);
	        				setActiveID("ACTIVE_ID", id);
	        				setIDOnly(false);
							// Flagged as changed at once, so closing or switching away offers to
							// save the new territory even before any other edit.
							changed_flag = true;
							new_item_label.setText("New Item");
	        				return;
	       	 			}
	       	 		}
	        	} else {
	            	EclipseOptionPane.showErrorMessage("createNewTerr(4)", this,
	              	"\"All\" or \"New\" is not a valid name for Territory.");
	      		}
	        }
	    }
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("New Territory")) {
			createNewTerr();
			desc_field.requestFocus();
		} else if(cmd.equals("Save")) {
			saveData(ter_field.getID());
		} else if(cmd.equals("Recall")) {
			// The table is cleared first. If recallTerr throws before setData, the table stays
			// empty.
			entityTable.clearTable();
			recallTerr();
		} else if(cmd.equals("Delete")) {
			deleteTerritory();
		}else if(cmd.equals("Exit")){
          	closeWindow();
        }
	}

	private void deleteTerritory() {
		int op = EclipseOptionPane.showConfirmDialog("deleteTerritory",this,
		  "Do you wish to delete this territory?", "Territory Deletion", EclipseOptionPane.YES_NO_OPTION);
		if (op == EclipseOptionPane.YES_OPTION) {
			// Deletion goes through the recall subroutine with argument 4 set. The screen is
			// cleared even when the call fails, after the error has been shown and logged.
			EclipseSubroutine sub = new EclipseSubroutine ("TERR.MAINT.RECALL", 8);
			try {
				sub.setArg(0, ter_field.getID());
				sub.setArg(4, "Delete it");
				sub.call();
				changed_flag = false;
			} catch (Exception ex) {
				String msg = "Error encountered while calling TERR.MAINT.RECALL.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
			}
			clearScreen();
			ter_field.requestFocus();
			ter_field.resetIDFieldState();
		}
	}

	/**
	 * Returns whether the caller may go on. Yes saves under terr_id, No discards by clearing
	 * changed_flag, and any other answer returns false so the caller keeps the current state.
	 */
	private boolean nextOK(String terr_id) {
		if (changed_flag) {
			int i = EclipseOptionPane.showSaveDialog(this);
			if (i == EclipseOptionPane.YES_OPTION) {
				saveData(terr_id);
				return true;
			} else if (i == EclipseOptionPane.NO_OPTION) {
				changed_flag = false;
				return true;
			} else return false;
		} else return true;
	}
	
 	public boolean windowCloseAllowed() {
 		if (!nextOK(ter_field.getID())) return false;
 		
 		// load_drivers is set by any earlier saveData call. The cache prompt and the rebuild
 		// prompt are asked independently of each other.
 		if (load_drivers) {
	 		String pmpt = "All branch cache records must be deleted for \nchanges to take effect.  Delete now?";
	 		int ret_val = EclipseOptionPane.showConfirmDialog(
	 			"windowCloseAllowed(1)", this, pmpt, "Clear Branch Cache", EclipseOptionPane.YES_NO_OPTION);
	 		if(ret_val == EclipseOptionPane.YES_OPTION) 
	 			EclipseWindowController.showDialog(this, new DeleteBranchCacheDriver(true), true);
	 		pmpt = "Territory lists must be rebuilt for changes to\naffect branch authorization. Rebuild now?";
	 		ret_val = EclipseOptionPane.showConfirmDialog(
	 		"windowCloseAllowed(2)", this, pmpt, "Rebuild", EclipseOptionPane.YES_NO_OPTION);
	 		if(ret_val == EclipseOptionPane.YES_OPTION) 
	 			EclipseWindowController.showDialog(this, new BuildAuthTerrsDriver(), true);
 		}
        return true;
 	}
/**********************************************
	*Rejects duplicate branches in the table
 	************************/
 	public void inputValueChanged(TableInputChangeEvent e){
 		changed_flag = true;
 		int row = e.getRow();
 		int col = e.getColumn();
 		// The table's last row is left out of the scan, as it is in saveData. For example,
 		// entering branch "10" in row 2 while row 0 already holds "10" shows the error and blanks
 		// row 2's ID and name.
 		int ct = entityTable.getRowCount()-1;
 		for(int i=0; i<ct; i++){
 			if(i==row) continue;
 			if(entityTable.getDisplayValueAt(row,col).equals(entityTable.getDisplayValueAt(i,col)))
 				if (!entityTable.getDisplayValueAt(row,col).equals("")){
 					EclipseOptionPane.showErrorMessage("inputValueChanged",this,"      Branch Duplication!   ","Error");
 					entityTable.selectCellAt(row, col);
 					entityTable.setValueAtAbsolute("", row, col, false);
 					entityTable.setValueAtAbsolute("", row, col+1, false);
 					break;
 				}
 		}
 		String br = e.getNewID();
 		// Reads field 1 of the TERRITORY record keyed by the new ID and puts it in the name column
 		// of the edited row.
 		EDynArray desc = Tools.readRecord("TERRITORY",br,1);
 		entityTable.setDisplayValueAt(desc,row,1,false);
 	}
 	
 	// Returns true when the ID is not valid for a new territory: "NEW",
 	// any non-alphanumeric character, or no letter at all.
 	public boolean checkID(String s){
 		// For example, "R2" returns false (valid), while "12" and "" return true because they
 		// contain no letter.
 		if (s.toUpperCase().equals("NEW")) return true;
		boolean hasACharacter = false; 		
 		for(int i=0; i<s.length(); i++) {
       		char currChar = s.charAt(i);
            if(!Character.isLetterOrDigit(currChar)) return true;
         	if (Character.isLetter(currChar)) hasACharacter = true;
      }
      if (hasACharacter) return false;
      else return true;
 	}
 	/**********************************************
  *Validate header fields, recall on territory change
  **********************************************/
    public void inputValueChanged(InputChangeEvent e){
    	if(e.getSource().equals(desc_field)) {
    		changed_flag = true;
    	} else if(e.getSource().equals(ent_field)) {
    		String entpr = e.getNewID(); 
    		if(!entpr.equals("")) {
    			// A blank value is allowed. A non-blank value outside 1 to 99, such as 0 or 100,
    			// brings back the old value and returns before changed_flag is set.
    			int pr = Tools.uniInt(entpr);
    			if(pr > 99 || pr < 1) {
    				EclipseOptionPane.showErrorMessage("inputValueChanged(1)", this, "Priority value must be between 1 and 99 inclusive.");
    				ent_field.setValue(e.getOldID());
    				return;
    			}
    		}
    		changed_flag = true;
    	} else if(e.getSource().equals(prd_field)) {
    		String prdpr = e.getNewID(); 
    		if(!prdpr.equals("")) {
    			int pr = Tools.uniInt(prdpr);
    			if(pr > 99 || pr < 1) {
    				EclipseOptionPane.showErrorMessage("inputValueChanged(2)", this, "Priority value must be between 1 and 99 inclusive.");
    				prd_field.setValue(e.getOldID());
    				return;
    			}
    		}
    		changed_flag = true;
    	} else if(e.getSource().equals(ter_field)) {
    		// Pending edits are saved under the old ID, the territory they belong to. If the user
    		// cancels, the field goes back to the old ID.
    		if (!nextOK(e.getOldID())) {
    			ter_field.setValue(e.getOldID());
    			return;
    		}
    		recallTerr();
    	}
    }

    public String getReturnValue() {
       	return ter_field.getID();
    }

	public void saveData(String terr_id) {
		load_drivers = true;
		new_item_label.setText("");
		String s = "";
		// branch IDs joined with the \u00fe delimiter
		for(int i=0; i<entityTable.getRowCount()-1; i++){
			s = s + entityTable.getIDValueAt(i,0) + "\u00fe";
		}
		String brs = s;
		String desc = desc_field.getID();
		String entpr = ent_field.getID();
		String prdpr = prd_field.getID();
    // load_drivers is already set, so even a failed save leads to the cache prompts at close.
    // changed_flag is cleared only when the call succeeds.
    EclipseSubroutine sub = new EclipseSubroutine ("TERR.MAINT.SAVE", 6);
    try {
    	sub.setArg(0, terr_id);
    	sub.setArg(1, brs);
    	sub.setArg(2, desc);
    	sub.setArg(3, entpr);
    	sub.setArg(4, prdpr);
      	sub.call();
    	changed_flag = false;    	
    } catch (Exception e) {
       	String msg = "Error encountered while calling TERR.MAINT.SAVE.";
       	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
       	LOGGER.error(msg, e, addlInfo);
    }
	}
	
	public boolean hasExternalMenus() {
		return  true;
	}
	
	public Component[] getExternalMenus() {	
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		// Turning off input verification for this item lets New Territory run even when the
		// focused field's current value would fail verification.
		EMenuItem item = menus[0].addItem("New Territory", KeyEvent.VK_N, 0, this, true, false);
		item.setVerifyInputWhenFocusTarget(false);
		menus[0].addSeparator();	
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addItem("Recall", KeyEvent.VK_R, 0, this, true, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		return menus;
	}
	
	/**
	 * Uses subroutine arguments 1 (branch IDs), 2 (description), 3 (branch names), 5 and 6
	 * (priorities). Row i pairs the i-th value of the branch list with the i-th name, and the
	 * branch list sets the row count. An exception is only printed, which can leave the form
	 * partly filled and still in ID-only mode.
	 */
	public void recallTerr() {	
		String id = ter_field.getID();
		try{
			EclipseSubroutine sub = new EclipseSubroutine ("TERR.MAINT.RECALL", 8);
			sub.setArg(0, id);
			sub.call();
			String br = sub.getArg(1);
			String desc = sub.getArg(2);
			String names = sub.getArg(3);
			String ent_priority = sub.getArg(5);
			String prd_priority = sub.getArg(6);
			
			EDynArray u = new EDynArray(br);
			EDynArray u2 = new EDynArray(names);
			
			desc_field.setValue(desc);
			ent_field.setValue(ent_priority);
			prd_field.setValue(prd_priority);
			EDynArray data = new EDynArray();
			int count = u.dcount(1);
			for(int i=1; i<=count; i++){
				data.set(i, 1, u.get(1,i));
				data.set(i, 2, u2.get(1,i));
			}
			entityTable.setData(data);
			setIDOnly(false);
			setActiveID("ACTIVE_ID", id);
		}catch(Exception e){e.printStackTrace();}
	}

	public void frameOpened(EclipseFrameEvent e) {
		setIDOnly(true);
		// Without the TERRITORY.MAINT key the window closes; below level 2 the form becomes
		// view-only.
		if (!Authorization.checkKey("TERRITORY.MAINT")) {	
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
		} else if (Authorization.getLevel("TERRITORY.MAINT") < 2){
			setViewOnly(true);
		}
	}
	
  private JLabel ter_label = new JLabel("");
  
  /**
   * Set by edits and by creating a new territory. Cleared by a successful save, by discarding in
   * nextOK, and by delete.
   */
  private boolean changed_flag = false;
  /**
   * Replaced in initContent before the table is built.
   */
  private boolean ignoreAuth=true;
  protected EclipseStatusBar status_bar; 
  private ELabel new_item_label;
  private ELabel entity_label;
  private EMenu[] menus;
  private NumberInput ent_field;
  private NumberInput prd_field;
  private boolean load_drivers;
  private EclipseCheckBox adsCheckBox;
  private static final String CLASS_NAME = TerritoryMaintenance.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
