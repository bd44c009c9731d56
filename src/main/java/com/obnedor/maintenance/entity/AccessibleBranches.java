package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.TerritoryMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Maintenance of entity accessible branches dataset
 */
public class AccessibleBranches extends ContentPane implements ActionListener, 
															   TableInputChangeListener,
															   InputChangeListener,
															   TableRowListener 
	{
			
	/**
	 * Construct a AccessibleBranches window without an entity.
	 */	
	public AccessibleBranches()
		{
		// Delegates with a null entity, so every step that reads the entity is skipped and the
		// window opens empty.
		this(null,false,"");
		}
	
	/**
	 * Construct a AccessibleBranches window
	 * @param en the entity to view/modify.
	 * @param view_only whether the window is view only
	 * @param en_label the label for the entity
	 */
	public AccessibleBranches(Entity en, boolean view_only, String en_label)
		{
		
		// init window variables
		entity = en;
		entity_label = en_label;
		setViewOnly(view_only);		
	
		} // end constructor
	
	/**
	 * Initialize the visible contents of this window
	 */
	public void initContent()
		{
		setTitle("Accessible Branches");
		
		// set border layout
		setLayout(new BorderLayout());
		add(createBranches(),BorderLayout.NORTH);
		add(createTable(),BorderLayout.CENTER);
		add(createStatusBar(view_only),BorderLayout.SOUTH);
				
		}
	
	/**
	 * An input field has changed
	 * @param e
	 */
	public void inputValueChanged(InputChangeEvent e)
		{
		changed_flag = true;
		if (e.getSource().equals(home_terr))
			{
			// Typing "NEW" in any case into the home territory opens territory maintenance instead
			// of keeping the literal text.
			if (home_terr.getID().toUpperCase().equals("NEW"))
				createNewHomeTerr();
			}
		}
    
	protected JPanel createBranches()
		{
		InputPanel p = new InputPanel();

		branch = new BranchInputField("home branch",20,false,false);
		branch.setNullsAllowed(true);
		addViewOnlyComponent(branch);
		home_terr = new InputField("home terr",new Validation("S:VERF.AUTH.TERR","MCU"),20,true);
		addViewOnlyComponent(home_terr);
		active_field = new NumberInput("active",0);
		addViewOnlyComponent(active_field);
		one_time_field = new NumberInput("one time",0);
		addViewOnlyComponent(one_time_field);
		
		p.add("Home Branch",branch);
		p.add("Home Territory",home_terr);
		p.add("Branch Activation Level",active_field);
		p.add("One Time Activation Level",one_time_field);
		
		// get home branch
		if (entity != null)
			{
			String home_branch = entity.getField(Entity.HOME_BR).toString();
			EDynArray branch_value = new EDynArray();
			branch_value.set(1,home_branch); // set display
			branch_value.set(2,home_branch); // set ID
			branch.setValue(branch_value);
			home_terr.setValue(entity.getField(Entity.HOME_TERR));
			// The AUTH_BRCHS field packs four values: 1 branch list, 2 active flags, 3 branch
			// activation level, 4 one time activation level. saveData writes them back in the same
			// positions.
			active_field.setValue(entity.getField(Entity.AUTH_BRCHS).get(1,3));
			one_time_field.setValue(entity.getField(Entity.AUTH_BRCHS).get(1,4));
			}

		branch.addInputChangeListener(this);
		home_terr.addInputChangeListener(this);
		active_field.addInputChangeListener(this);
		one_time_field.addInputChangeListener(this);
		
		return p;
		}
	
	protected JPanel createTable()
		{
		JPanel p = new JPanel(new BorderLayout());
		
		// set columns
		EclipseTableColumn[] col = new EclipseTableColumn[2];

		// only enable - can't change name
		col[0] = TableColumnFactory.createBranchColumn("Branch/Territory",true, 7, true,false,20);
		col[1] = TableColumnFactory.createCheckBoxColumn("Active",true,4);
		table = new EclipseTable(col,true,false);
		table.setName("Branch/Territory");
		
		// initialize the table
		EDynArray auth_branches = new EDynArray("");
		EDynArray flags = new EDynArray();
		if (entity != null)
			{
			auth_branches = entity.getField(Entity.AUTH_BRCHS).get(1,1);
			flags = entity.getField(Entity.AUTH_BRCHS).get(1,2);
			int row_count = Tools.dcount(auth_branches,'\u00fc');
			// always show at least 8 rows
			table.setVisibleRowCount(8);
			String s = "";
			for (int i=1; i<=row_count; i++)
				{
				// display value = ID value for branches
				s += auth_branches.get(1,1,i).toString() + 
				     "\u00fd" +
				     flags.get(1,1,i).toString() + 
				     "\u00fe";
				}
			// construct an all input string
			table.setData(new EDynArray(s));
			}

		// set layout
		p.setLayout(new BorderLayout());

		//register as a listener
	    table.addTableInputChangeListener(this);
		table.addTableRowListener(this);

		table.setEnterToTabMap();
		table.setHelpID("accessTable");
		table.setEditabilityVerifier(new EditabilityVerifier(){
		public boolean verifyEditability(int row, int col)
			{
			if (isViewOnly())
				return false;
			// Only the Active column depends on the row; the branch column is editable on any row
			// unless the window is view only.
			if (col != 0 )
				{
				// active should only be editable if a branch is selected
				if (table.getIDValueAt(row,0).equals(""))
					return false;
				}
			return true;
			}
		});

		addViewOnlyComponent(table);

		p.add(table.getScrollContainer(),
			  BorderLayout.CENTER);

		return p;
		}
		
		
	/**
	 * Get the return string value
	 */		
	public String getReturnValue()
		{
		// Unsaved edits are still reported as "save", so the caller acts even if the user never
		// chose Save.
		if (changed_flag)
			return "save";
		return return_val;
		}
		
		
	/**
	 * Handle the menu commands.
	 */
	public void actionPerformed(ActionEvent e)
		{
		String cmd = e.getActionCommand();
		if (cmd.equals("Save"))
			{
			if ( changed_flag )
				saveData( );
			}
		else if (cmd.equals("Exit"))
			closeWindow();
		}
			
	/**
	 * Create a new territory, then add it immediately.
	 * 
	 */	
	public void createNewHomeTerr()
		{
		if (!isViewOnly())
			{
			// entity must be non-null here; the no-argument constructor leaves it null and this
			// line would throw. valid_branches is never assigned in this class, so it is passed as
			// null.
			TerritoryMaintenance tm = new TerritoryMaintenance(valid_branches,entity_label,entity.getID());
			EclipseWindowController.showDialog(this,tm,true);
			// The dialog is modal, so the return value is read only after it closes; it becomes
			// both the display and the ID of the home territory.
			home_terr.setValue(tm.getReturnValue());
			home_terr.setID(tm.getReturnValue());
			changed_flag = true;
			}
		else
			{
			EclipseOptionPane.showErrorMessage("Maint.Ent AccBr 1", this,"You are in view only mode!");
			}
		}
		
	/**
	 * A table value has changed, update dependencies and enable saving.
	 */
	public void inputValueChanged(TableInputChangeEvent ev)
		{
		changed_flag = true;
		String new_id = ev.getNewID();
		int row = ev.getRow();
		int col = ev.getColumn();
		
		// check for duplicated branches
		if (col == 0)
			{
			// Blank rows are skipped, so several empty lines never count as duplicates.
			int ct = table.getRowCount();
			for (int i=0; i<ct; i++)
				{
				if (i != row)
					{
					String br = table.getIDValueAt(i,0);
					if (!br.equals(""))
						{
						if ( new_id.equals(br) )						
							{
							EclipseOptionPane.showErrorMessage("Maint.Ent AccBr 2",
										this,"Branch " + 
										ev.getNewDisplayString() + 
										" already exists on line " +
										(i+1) + ".");
							// Restores the old ID and display value, and passes false, which
							// appears to stop this restore from raising another change event.
							table.setIDValueAt(ev.getOldID(),row,0,false);
							table.setDisplayValueAt(ev.getOldDisplayString(),row,0,false);
							return;
							}
						}
					}
				}
			// check the active flag for the new branch
			table.setValueAtAbsolute("1",row,1,true);
			}
		}
		
	/**
	 * Returns true
	 */
	public boolean hasExternalMenus( ) 
		{
		return true;
		}
		
	/**
	 * Returns a menu bar
	 */
	public Component[] getExternalMenus()
		{
		// construct the menus
		menus = new EMenu[1];
		menus[0] = new EMenu("File",'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save",KeyEvent.VK_S,0,this,true,false);
		menus[0].addExitItem( this );		
		return menus;
		}
	
    /**
     * Create the status bar.
     * @return a status bar.
     */
    protected EclipseStatusBar createStatusBar(boolean view_only)
    	{
		status_bar = new EclipseStatusBar();
		ELabel en_id = new ELabel("entity_lbl");
		
		if (entity != null)
			en_id.setText(entity_label + entity.getID());
		status_bar.add("",en_id, 20,1.0);
		status_bar.add("",getViewOnlyLabel(),10);		
		return status_bar;
    	}
    	    
    /**
     * Write the window's values back into the entity.
     */
    public void saveData()
		{
				
		if (entity == null)
			return;
		entity.setField(Entity.HOME_BR,branch.getID());
		entity.setField(Entity.HOME_TERR,home_terr.getID());

		EDynArray brs = new EDynArray();
		EDynArray flags = new EDynArray();
		
		for (int i=0; i<table.getRowCount(); i++)
			{
			String br = table.getIDValueAt(i,0);
			if (!br.equals(""))
				{
				// Index -1 appends, so blank rows are dropped and the two lists stay aligned by
				// position.
				brs.set(1,-1,table.getDisplayValueAt(i,0));	
				flags.set(1,-1,table.getIDValueAt(i,1));
				}
			}
		
		EDynArray data = new EDynArray();
		// Tools.lower turns the appended entries back into the nested delimiter level that
		// createTable reads with get(1,1,i).
		data.set(1,1,Tools.lower(brs));
		data.set(1,2,Tools.lower(flags));
		data.set(1,3,active_field.getID());
		data.set(1,4,one_time_field.getID());
		
		entity.setField(Entity.AUTH_BRCHS,data.toString());
		
		changed_flag = false;
		// return save
		return_val ="save";
		}
		
	/**
	 * Return the entity that was modified
	 * @return Entity
	 */
	public Entity getEntity()
		{
		return entity;
		}
	
	/**
	 * Gets called before the window is actually closed.
	 */
	public boolean windowCloseAllowed()
		{
		if (changed_flag)
			{
			int i = EclipseOptionPane.showSaveDialog("windowClose",this);			
			// A result of 1 discards the edits, and the cleared return value keeps getReturnValue
			// from reporting "save". A result of 6 saves before closing; any other result keeps
			// the window open.
			if (i == EclipseOptionPane.NO_OPTION)
				{
				changed_flag = false;
				return_val = "";
				return true;
				}
			else if (i == EclipseOptionPane.YES_OPTION)
				{
				saveData();
				return true;
				}
			else
				return false;
			}
		return true;			
		}
	/**
	 * Frame has been opened set the focus to the branch field
	 */
	public void frameOpened(EclipseFrameEvent evt) 
		{
		branch.requestFocus();
		}
	/**
	 * Respond to row changes of non-blank lines by updating the changed flag
	 */
	public void tableRowChanged(TableRowEvent e) 
		{
		// Only rows of type 1 whose data is not blank mark the window changed.
		if (e.getType() == TableRowEvent.ROW_DELETED && !e.getRowData().equals(""))
			changed_flag = true;	
		}

	protected boolean changed_flag = false;
	private EclipseStatusBar status_bar;
	private EMenu[] menus;
	private String entity_label = "";
	private String return_val  = "";
	private Entity entity;
	private BranchInputField branch;
	private InputField home_terr;
	private NumberInput active_field;
	private NumberInput one_time_field;
	private EDynArray valid_branches;
	protected EclipseTable table;

    /** Specifies the Class Version */
    private static final long serialVersionUID = 1L;

	}
