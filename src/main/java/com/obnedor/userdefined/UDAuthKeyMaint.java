/*
 * Maintains the levels stored for one authorization key, under the AUTH.KEYS.UD name, in a window
 * the constructor closes when the user lacks the "UD.AUTH.KEY.EDIT" key. Typing a key loads its
 * record, and the File menu or New Key button creates a "UD." key. Each record holds "low-high" in
 * attribute 1 and the default level in attribute 2. Every way of leaving the current key (Next
 * Item, Exit, New, switching keys) first passes through windowCloseAllowed, which compares the
 * screen with the loaded record and offers to save. Saving, and always deleting, can rebuild the
 * active keys through the BUILD.AD.AUTH subroutine.
 */
package com.obnedor.userdefined;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * UDAuthKeyMaint maintains user defined authorization keys and minimum and maximum levels.
 */
@SuppressWarnings("serial")
public class UDAuthKeyMaint extends ContentPane implements ActionListener, InputChangeListener {

	private InputField		auth_key_input;
	private InputField		low_level_input;
	private InputField		high_level_input;
	private InputField		default_level_input;
	
	private EMenu[]			menus;
	/**
	 * Record being edited: attribute 1 holds "low-high" and attribute 2 the default level;
	 * saveData writes both back before updating.
	 */
	private EDynArray		auth_rec;
	/**
	 * Record as it was loaded, handed to Tools.updateRecord beside auth_rec when saving.
	 */
	private EDynArray 		orig_auth_rec;
	
	protected EButton		new_button;
	/**
	 * True only between createNewKey accepting a key and the next clearData; while true, isChanged
	 * reports unsaved changes even if the levels were never touched.
	 */
	private boolean 		new_item;
	private EMenuItem 		delete_menu_item;
	private EMenuItem 		save_menu_item;
	private EMenuItem 		next_menu_item;
	private EMenuItem		maint_menu_item;

	/**
	 * Constructor.
	 */
	public UDAuthKeyMaint()	{
		
		// Only a warning and a close request are issued here; the window's content is still built
		// by initContent afterwards.
		if ( !Authorization.checkKey("UD.AUTH.KEY.EDIT") )		{
			EclipseOptionPane.showErrorMessage("UD_key_maint_no_auth",this, "You are not authorized to maintain authorization keys.");
			closeWindow();
		}	
	}	

	@Override
	public void initContent()	{
		
		setTitle("User Defined Authorization Key Maintenance");				
		JPanel main_panel = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());
		
		main_panel.add(createTopPanel(), BorderLayout.NORTH);
		main_panel.add(createBottomPanel(), BorderLayout.SOUTH);
				
		add(main_panel, BorderLayout.CENTER);		
		main_panel.setBorder(BorderFactory.createTitledBorder(""));
	
	}
			
	private JPanel createTopPanel()	{
	
		new_button = new EButton("new_button", "New Key", 'N', this);
		JPanel top_panel = new JPanel(new BorderLayout(1,1));		
		InputPanel	panel = new InputPanel();
		auth_key_input = new InputField("auth_key_input", new Validation("F:AUTH.KEYS.UD",""), -1, true);
		auth_key_input.addInputChangeListener(this);
		auth_key_input.setPreferredWidth(25);
		panel.add("Key   ",auth_key_input);
		top_panel.add(panel, BorderLayout.WEST);
		top_panel.add(new_button, BorderLayout.EAST);												
		top_panel.setBorder(BorderFactory.createTitledBorder(""));	
		return top_panel;
	}
			
	private JPanel createBottomPanel()	{
		
		InputPanel input_panel1 = new InputPanel();
		InputPanel input_panel2 = new InputPanel();
		InputPanel input_panel3 = new InputPanel();
		
		low_level_input = new InputField( "low_level_input", new Validation("","R0"), -1, false);	
		low_level_input.setVerifyInputWhenFocusTarget(false);
		low_level_input.setPreferredWidth(15);
		high_level_input = new InputField( "high_level_input", new Validation("","R0"), -1, false);
		high_level_input.setVerifyInputWhenFocusTarget(false);
		high_level_input.setPreferredWidth(15);
		default_level_input = new InputField( "default_level_input", new Validation("","R0"), -1, false);
		high_level_input.setVerifyInputWhenFocusTarget(false);
		default_level_input.setPreferredWidth(5);
		input_panel1.add("Levels           ", low_level_input);
		input_panel2.add("-", high_level_input);
		input_panel3.add("Default Level", default_level_input);
		low_level_input.addInputChangeListener(this);
		high_level_input.addInputChangeListener(this);
		default_level_input.addInputChangeListener(this);
						
		JPanel bottom_panel = new JPanel(new BorderLayout());
		bottom_panel.add(input_panel1, BorderLayout.WEST);				
		bottom_panel.add(input_panel2, BorderLayout.CENTER);
		bottom_panel.add(input_panel3, BorderLayout.SOUTH);
		bottom_panel.setBorder(BorderFactory.createTitledBorder(""));
		return bottom_panel;
	}

	@Override
	public boolean hasExternalMenus()	{
		return true;
	}
	
	/**
	 * Builds the File menu for this window.
	 * 
	 * @return the menus that this window had added.
	 */
	@Override
	public Component[] getExternalMenus()	{
		
		// The four item references are kept in fields so setMenusEnabled can toggle them; the New
		// and Exit items are never disabled.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("New", (int)'N', (int)'N', this, true, true);
		menus[0].addSeparator();
		next_menu_item = menus[0].addItem("Next Item", (int)'.', (int)'.', this, true, true);					
		menus[0].addSeparator();
		delete_menu_item = menus[0].addItem("Delete", (int)'D', (int)'D', this, true, true);										
		menus[0].addSeparator();		
		save_menu_item = menus[0].addItem("Save", (int)'S', (int)'S', this, true, true);

		menus[0].addSeparator();
		maint_menu_item = menus[0].addItem("Maintenance Log", (int)'L', 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", (int)'x', 0, this);							
		// clearData touches the four input fields and the menu items, so initContent must have
		// built the inputs before the menus are requested.
		clearData();
		return menus;			
	}

	@Override
	public void actionPerformed(ActionEvent event)	{
		
		String cmd = event.getActionCommand();
		// Save has no branch of its own: windowCloseAllowed does the prompting, checking and
		// saving, and its result is ignored there.
		if (cmd.equals("Next Item"))	{
			if (windowCloseAllowed())			
				nextItem();			
		}
		else if (cmd.equals("Save"))						
			windowCloseAllowed();									
		else if (cmd.equals("Delete"))			{
			if (verifyDeleteOK() )			
				deleteKey();									
		}
		else if (cmd.equals("Maintenance Log"))									
			viewMaintLog();
		else if (cmd.equals("Exit"))				{
			if (windowCloseAllowed())			
				closeWindow();									
		}
		else if (cmd.equals("New") || cmd.equals("New Key"))	{
			if (windowCloseAllowed())			
				createNewKey();
		}
		
		
	}

	/**
	 * Add a new key
	 */
	private void createNewKey()	{
				
		// The screen is cleared before the prompt, so cancelling or entering an empty key leaves
		// an empty screen rather than the previous key.
		clearData();
		InputField	new_auth_key = new InputField("new key", new Validation("","MCU"), 20, false);
		new_auth_key.setPreferredWidth(20);
		EDynArray ans = EclipseOptionPane.showInputDialog("Enter New Key", this, "Enter New Key", new_auth_key,
				"New Key", true);
		String new_key = ans.get(1,1,1).toString();
		if (new_key.equals(""))
			return;
		// Only keys beginning with "UD." are accepted; for example "UD.REPORTS" passes and
		// "REPORTS" shows an error and creates nothing.
		if (!new_key.startsWith("UD."))
			EclipseOptionPane.showErrorMessage("Invalid Auth Key", this,
					"ID must start with \"UD.\" to be a valid Key");
		else if (new_key!=null && !new_key.equals(""))		{
			EDynArray	tmp;			
			// A record found under the entered id means the key exists; only a missing record lets
			// the new key start.
			tmp = Tools.readRecord("AUTH.KEYS.UD", new_key, 1);
			if (tmp!=null)
				EclipseOptionPane.showErrorMessage("Key Already Exists", this, "Key Already Exists");				
			else	{
				// Empty records stand in for a loaded one, so saveData has a record to fill in.
				auth_rec = new EDynArray("");
				orig_auth_rec = new EDynArray("");
				auth_key_input.setValue(new_key);
				setNewItem(true);
				setMenusEnabled(true);
				// The 1/1/1 defaults pass every level rule in inputValueChanged: low above 0, high
				// not below low, default between them.
				initLevels();				
			}
		}
	}

	/**
	 * Flag whether the current key is new
	 * 
	 * @param new_item
	 */
	protected void setNewItem(boolean new_item) {
		this.new_item = new_item;
	}

	/**
	 * Set menus enabled/disabled
	 * 
	 * @param enable - true = enable 
	 */
	protected void setMenusEnabled(boolean enable) {
		delete_menu_item.setEnabled(enable);
		save_menu_item.setEnabled(enable);
		next_menu_item.setEnabled(enable);
		maint_menu_item.setEnabled(enable);
	}

	/**
	 * @see com.obnedor.inputs.InputChangeListener : inputValueChanged(InputChangeEvent)
	 */
	@Override
	public void inputValueChanged(InputChangeEvent event) {

		Object src    = event.getSource();
		String new_id = event.getNewID();
		String old_id = event.getOldID();
		String lowVal = low_level_input.getID();
		String highVal = high_level_input.getID();
		// low and high are read before any branch runs, so the high and default checks compare
		// against the values on screen at the time of the event.
		int low = Tools.uniInt(low_level_input.getID());
		int high = Tools.uniInt(high_level_input.getID());

		// Handle key change
		if (src==auth_key_input)
		{
			// Switching away from a loaded key: offer to save first
			if( !old_id.equals("") && !old_id.equals(new_id) )
			{
				// When the user declines to leave, the key field is put back to the key still
				// shown, so the levels on screen keep matching the key.
				if( !windowCloseAllowed() )
				{
					auth_key_input.setValue(old_id);
					return;
				}
				else
				{
					// clearData blanks the key field as well, so the newly typed id is written
					// back before it is loaded.
					clearData();
					auth_key_input.setValue(new_id);
				}
			}
			getData(new_id);
			low_level_input.requestFocus();			
		} 
		// Handle lowlevel change.  Lowlevel must be greater than 0 and 
		// less than high level.  Default level must be >= low level & <= high level.
		else if (src==low_level_input)	{			
			// A zero or negative low level, e.g. 0, is refused and the previous value restored.
			if (low<=0)		{
				EclipseOptionPane.showErrorMessage("invalid_low_level", this,"Level 1 is required and must be greater than 0.");
				low_level_input.setValue(old_id);
				low_level_input.requestFocus();
			} else	{
				// A blank high or default is filled with the new low, so entering low 3 on an
				// empty screen gives 3-3 with default 3.
				if (highVal.equals(""))
					high_level_input.setValue(lowVal);
				if (default_level_input.getID().equals(""))
					default_level_input.setValue(lowVal);
				// This check runs after the fills above, so high is read again and a blank high
				// reads as the low just copied in.
				if (low > Tools.uniInt(high_level_input.getID())) {
					EclipseOptionPane.showErrorMessage("invalid_low_level", this, "Level 1 must be less than Level 2.");
					low_level_input.setValue(old_id);
					low_level_input.requestFocus();
				}
			}
		} else if (src==high_level_input)	{			
			// Example: with low 5, entering high 3 is refused and the old high restored; high 5 is
			// accepted because equal levels are allowed.
			if (high<low) {
				EclipseOptionPane.showErrorMessage("invalid_high_level", this,"Level 2 must be greater than Level 1.");		
				high_level_input.setValue(old_id);
				high_level_input.requestFocus();
			}
		} else if (src==default_level_input) {
			int dflt = Tools.uniInt(default_level_input.getID());
			// Bounds are inclusive: with levels 2-5, defaults 2 through 5 are accepted and 1 or 6
			// is refused.
			if (dflt<low || dflt>high)	{
				EclipseOptionPane.showErrorMessage("invalid_default_level", this,"Default level must be between low and high levels.");		
				default_level_input.setValue(old_id);
				default_level_input.requestFocus();
			}
		}
	}

	/**
	 * Sets the starting levels for a brand new key and moves the cursor to the low level.
	 */
	private void initLevels()	{
	
		low_level_input.setValue(	"1");
		high_level_input.setValue("1");
		default_level_input.setValue("1");
		low_level_input.requestFocus();
	}

	/**
	 * Offers to save pending changes before the current key is left.
	 * 
	 * @return true if the current key may be left
	 */
	@Override
	public boolean windowCloseAllowed() 
	{
		// isChanged comes first, so the save dialog appears only when the screen differs from the
		// loaded record or the key is new.
		if( isChanged() )
		{
			int ans = check_save_ok();
			// check_save_ok itself returns 6 when the levels are valid and the user chose to save,
			// 1 when no key is loaded, and 0 after a level error; other values are the save
			// dialog's own NO or CANCEL answer passed through.
			if( ans == 6 )
			{
				saveData();
				return true;
			}
			else if( ans == 1 )
			{
				clearData();
				return true;
			}
			else
			{
				// Any other answer keeps the user on the current key with focus on the low level.
				low_level_input.requestFocus();
				return false;
			}
		}
		else
			return true;
	}

	/**
	 * Confirm data was changed, added, or deleted before we allow users to
	 * leave the record.
	 * 
	 * @return true if there are unsaved changes
	 */
	protected boolean isChanged()	{
		
		// An empty key field means nothing is loaded, so there is nothing to save.
		if( auth_key_input.getID().equals("") )
			return false;
		
		String low_lvl = low_level_input.getDisplayString();
		String high_lvl = high_level_input.getDisplayString();
		String default_lvl = default_level_input.getDisplayString();
		if (!new_item)	{
			// The screen matches when it equals the split record, e.g. attribute 1 "2-5" and
			// attribute 2 "3" against low 2, high 5, default 3.
			if (low_lvl.equals(Tools.field(auth_rec.get(1),"-",1)) && 
					high_lvl.equals(Tools.field(auth_rec.get(1),"-",2)) && 
					default_lvl.equals(auth_rec.get(2).toString()))
				return false;
		}
		
		return true;
	}

	/**
	 * Reads our data from disk and populates screen
	 * 
	 * @param 	new_id - id to lookup
	 * @return	true if record was loaded
	 */
	private boolean getData(String new_id) {
		
		if (new_id.equals(""))
			return false;
		
		auth_rec = Tools.readRecord("AUTH.KEYS.UD", new_id);
		// Kept as the before image for the update in saveData.
		orig_auth_rec = auth_rec.get();
		low_level_input.setValue(Tools.field(auth_rec.get(1),"-",1));
		high_level_input.setValue(Tools.field(auth_rec.get(1),"-",2));
		default_level_input.setValue(auth_rec.get(2));

		// Menus are enabled only once a key is loaded; clearData disables them again.
		setMenusEnabled(true);
		return true;		
	}

	/**
	 * Clear data for the next item
	 */
	protected void nextItem()	{
				
		clearData();
	}	

	/**
	 * Determine if delete is allowed
	 * 
	 * @return true if the key may be deleted
	 */
	protected boolean verifyDeleteOK() 	{
		
		// Do standard delete checks and confirmation
		int	ans = EclipseOptionPane.showDeleteDialog("check delete ok",this,"AUTH.KEYS.UD",new StringBuffer());		
		// The standard delete confirmation comes first; a subroutine call is made only after YES.
		if (ans!=EclipseOptionPane.YES_OPTION)
			return false;

		// Get permission from the delete check subroutine
		EclipseSubroutine sub = new EclipseSubroutine("UD.KEY.MAINT.DEL.OK", 2);
		sub.setArg(0, auth_key_input.getDisplayString());
		try {
			sub.call();
			String msg = sub.getArg(1);			
			if( msg.equals("") )
				return true;			
			EclipseOptionPane.showErrorMessage("delete error", this, msg);
			return false;
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine BUILD.AD.AUTH.", ex);
			return false;
		}
		
	}

	/**
	 * Remove record and update active data
	 */
	protected void deleteKey()
	{
		// Rebuilding the active keys always follows a delete, without asking, then the screen is
		// cleared for the next key.
		Tools.updateRecord(this, auth_key_input.getDisplayString(), "", "", true, "","AUTH.KEYS.UD", false, true);
		EclipseOptionPane.showMessageDialog("delete key", this, "Key removed from Active Data");
		updateActiveKeys();
		clearData();		
	}	


	/**
	 * Show maint log
	 */
	protected void viewMaintLog()	{
		
		// The log is opened for the key's id, with the displayed key text in its title.
		MaintenanceLog log = new MaintenanceLog("AUTH.KEYS.UD", auth_key_input.getID(), "User Defined Authorization Key: "+auth_key_input.getDisplayString());
		EclipseWindowController.showDialog(this, log, true);
	}

	/**
	 * Asks the user whether to save and checks that the levels are filled in and the
	 * default level lies between the low and high levels.
	 * 
	 * @return 6 to save, 1 to discard, 0 to stay on the record
	 */
	protected int check_save_ok()
	{
		String auth_key = auth_key_input.getID();		
		String low_lvl = low_level_input.getDisplayString();
		String high_lvl = high_level_input.getDisplayString();
		String default_lvl = default_level_input.getDisplayString();
		
		// With no key loaded the answer is the same as discarding, and no dialog appears.
		if( auth_key.equals("") )
			return 1;
		
		int ans = EclipseOptionPane.showSaveDialog("saveDialog",this);

		// NO and CANCEL return before any level check, so discarding never reports level errors.
		if( ans == EclipseOptionPane.CANCEL_OPTION || ans == EclipseOptionPane.NO_OPTION )
			return ans;
		
		// Example: low 2, high 5, default 3 returns 6; default 7 falls through to the range
		// message and returns 0.
		if( !low_lvl.equals("") && !high_lvl.equals("") && !default_lvl.equals("") && 
				Tools.uniInt(default_level_input.getID())<=Tools.uniInt(high_level_input.getID()) && 
				  Tools.uniInt(default_level_input.getID())>=Tools.uniInt(low_level_input.getID()) ) 
			return 6;
		
		// Blank levels are reported before the range, so an empty default shows "Levels are
		// required." rather than the range message.
		if (low_lvl.equals("") || high_lvl.equals("") || default_lvl.equals("")) {
			EclipseOptionPane.showErrorMessage("levels error", this, "Levels are required.");
			return 0;
		}
		
		EclipseOptionPane.showErrorMessage("invalid_auth_level", this,"Default level must be between available levels.");
		return 0;
	}

	/**
	 * Update the record and prompt user to update active data now
	 */
	protected void saveData()
	{
		String low_lvl = low_level_input.getDisplayString();
		String high_lvl = high_level_input.getDisplayString();
		String default_lvl = default_level_input.getDisplayString();
		
		// Stored as "low-high", e.g. low 2 and high 5 become "2-5", which getData and isChanged
		// split again on "-".
		auth_rec.set(1,low_lvl+"-"+high_lvl);
		auth_rec.set(2,default_lvl);
	
		Tools.updateRecord(this, auth_key_input.getDisplayString(), auth_rec, orig_auth_rec, false,"","AUTH.KEYS.UD", false, true);

		if (auth_rec!=orig_auth_rec) {
			// Rebuilding the active keys is offered here rather than done, unlike deleteKey, which
			// always rebuilds.
			int i = EclipseOptionPane.showConfirmDialog("activate key", this, "Activate key in Active Data now?", "Activate Key",EclipseOptionPane.YES_NO_OPTION);
			if( i == EclipseOptionPane.YES_OPTION )
				updateActiveKeys();
		}		
	}

	/**
	 * Update the active data on disk with new information, this is done on demand by the user.
	 */
	private void updateActiveKeys() {
		
		// The subroutine takes one argument, passed empty; a failure is only logged, and neither
		// caller is told of it.
		EclipseSubroutine sub = new EclipseSubroutine("BUILD.AD.AUTH", 1);
		sub.setArg(0, "");
		try {
			sub.call();			
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine BUILD.AD.AUTH.", ex);
		}				
	}

	/**
	 * Clear per instance data
	 */
	private void clearData()	{
				
		// Blanking the key field makes isChanged report no changes, which is how
		// windowCloseAllowed discards edits.
		auth_key_input.setValue("");
		low_level_input.setValue("");
		high_level_input.setValue("");
		default_level_input.setValue("");
		auth_key_input.requestFocus();
		// Leaves the window with no key, menus disabled and the new-key flag cleared, the state
		// both getData and createNewKey start from.
		setMenusEnabled(false);		
		setNewItem(false);
	}

	private static final String CLASS_NAME = UDAuthKeyMaint.class.getName();
	/**
	 * Used by both subroutine calls to record failures instead of raising them to the user.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);	
}
