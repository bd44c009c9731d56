/*
 * Runs a Swing screen for viewing, creating, editing and deleting general ledger account records,
 * each held in a GLFile. initContent builds the panels, and frameOpened either loads the ID given
 * to the constructor or leaves the pane in ID-only mode. Entering an account ID goes through
 * windowCloseAllowed, then getGLRecord, then display, which copies record fields into the widgets.
 * Edits raise the shared changed flag. Save runs doSave, then save, which calls checkSaveOK and
 * then copies the widgets back into the record and writes it. Two pieces of state are shared by
 * nearly every method: glfile, which is null when no record is open, and changed.
 */
package com.obnedor.gl;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.GLFile;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.MaintenanceLog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Edits arrive by two routes: input-change events from fields and check boxes, and action events
 * from radio buttons, buttons and menu items. Both routes can set changed.
 */
public class GLMaintenance extends ContentPane implements InputChangeListener
{
	//////////////////Private Variables ///////////////
	private InputField id_field;
	/**
	 * The full description is entered here; when the short or internal description is blank, it is
	 * seeded from this text.
	 */
	private TextAreaInput full_desc_field;
	private InputField short_desc_field;
	private InputField internal_desc_field;
	private TextAreaInput key_words_field;
	
	/**
	 * Each check box is saved with its getValue() string. doSave and windowCloseAllowed compare
	 * misc_allowed's value against "1".
	 */
	private EclipseCheckBox cr_allowed;
	private EclipseCheckBox ap_allowed;
	private EclipseCheckBox inv_allowed;
	private EclipseCheckBox misc_allowed;
	/**
	 * Unlike the other check boxes, this one is registered as an action listener, so its toggles
	 * are handled under the "Inventory Override Allowed" command, where a standard posting account
	 * can veto them.
	 */
	private EclipseCheckBox inv_ovrd_allowed;
	
	/**
	 * These two are grouped and saved as BAL_OR_OP, with "1" for balance sheet and "0" for income
	 * statement.
	 */
	private EclipseRadioButton bal_sheet;
	private EclipseRadioButton income_stmt;

	/**
	 * The record keeps active and inactive as two separate flags, ACTIVE and INACTIVE, rather than
	 * one.
	 */
	private EclipseRadioButton active;
	private EclipseRadioButton inactive;
	
	private EclipseCheckBox branch_detail;
	private EclipseCheckBox export_detail;
	
	/**
	 * These are stored as EXCHANGE_TYPE, with "1" for historical and an empty string for
	 * recalculated.
	 */
	private EclipseRadioButton hist_exch;
	private EclipseRadioButton recalc_exch;
	
	/**
	 * These are stored as ACCT_TYPE, with "1" for asset_exp and "0" for cap_rev.
	 */
	private EclipseRadioButton asset_exp;
	private EclipseRadioButton cap_rev;
	
	/**
	 * Both labels sit in the status bar. id_label shows the open account ID, and new_item_label
	 * shows "New Item", "Autoposting" or nothing.
	 */
	private JLabel id_label = new JLabel();
	private JLabel new_item_label = new JLabel();
	/**
	 * These status-bar buttons start hidden; dispButtons shows each one only when the open record
	 * has matching data.
	 */
	private EButton gl_pool_button;
	private EButton subledger_button;
	private EButton branch_button;
	
	private EButton new_button;
	
	/**
	 * This holds the ID passed to the one-argument constructor so frameOpened can load it. It
	 * stays null with the no-argument constructor.
	 */
	private String init_gl_id;
	
	/**
	 * The current record. clearScreen sets it to null, and that null is how the other methods tell
	 * that no record is open.
	 */
	private GLFile glfile; 
	/**
	 * Set by user edits and by newItem. It is cleared when a record is loaded and after a
	 * successful write, and windowCloseAllowed reads it to decide whether to prompt for saving.
	 */
	private boolean changed = false;
	
	private static final String CLASS_NAME = GLMaintenance.class.getName();
 	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
				
	

	//////////////////Public Constructor///////////////
	public GLMaintenance()
	{
	}
	
	/**
	 * Only stores the ID and registers it as the active ID; the record itself is not read until
	 * frameOpened.
	 */
	public GLMaintenance(String gl_id)
	{
		init_gl_id = gl_id;
		
		setActiveID("ACTIVE_ID", gl_id);
	}
	
	////// inputChangeListener methods //////
	public void inputValueChanged(InputChangeEvent e)
	{  
		// The new ID is the field's new value; for the description fields it is the text the
		// length checks below run on.
		Object source = e.getSource();
		String new_id = e.getNewID();

		// Changing the account first runs windowCloseAllowed, so pending changes on the open
		// record are saved or discarded and its lock is handled before another record is read.
		if ( source == id_field )
		{
			if ( ! windowCloseAllowed() )
			{
				return;
			}

			// A blank entry puts back the previous ID and text instead of trying to load a record.
			if ( new_id.trim().length() == 0)
			{
				// reset the original value
				id_field.setValue(e.getOldID(), e.getOldDisplayString());
				id_field.requestFocus();
			}
			else
			{
				// Any non-blank ID is handed to getGLRecord; display reports the case where no
				// record exists.
				getGLRecord(new_id);
			}
		}
		else
		{
			// Every other registered field counts as an edit.
			changed = true;

			if ( source == full_desc_field )
			{
				// The short and internal descriptions are seeded only while empty, so text the
				// user typed is never overwritten. For example, a 30-character full description
				// gives the short description its first 15 characters and the internal one its
				// first 24.
				if (short_desc_field.getID().length() == 0)
				{
					if (new_id.length() > 15)
						short_desc_field.setValue(new_id.substring(0, 15));
					else
						short_desc_field.setValue(new_id);
				}
				if (internal_desc_field.getID().length() == 0)
				{
					if (new_id.length() > 24)
						internal_desc_field.setValue(new_id.substring(0, 24));
					else
						internal_desc_field.setValue(new_id);
				}
			}
		}
	}
	
	////////////////PUBLIC METHODS /////////////////
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/**
	 * Builds File and Edit menus. Their item labels are the same strings actionPerformed compares
	 * against the action command.
	 */
	public Component [] getExternalMenus()
	{
		EMenu [] menus = new EMenu[2];
		
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].setParentPane(this);
		
		menus[0].addItem("New", KeyEvent.VK_N, 0, this, true, false);
		menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log", KeyEvent.VK_L, KeyEvent.VK_L, this, false, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);		
		
		menus[1] = new EMenu("Edit", 'E', this, this);
		menus[1].setParentPane(this);
		
		menus[1].addItem("Subledger", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);
		menus[1].addItem("ABC Pool", KeyEvent.VK_B, KeyEvent.VK_B, this, false, true);
		menus[1].addItem("Accesible Branches",KeyEvent.VK_A,0,this,false,true);
		
		return menus;
	}
	
	//////////////////PRIVATE METHODS /////////////////
	private void getGLRecord(String id)
	{
		// create the glfile
		glfile = new GLFile(id);
		
		// changed is cleared before display, so loading a record never counts as an edit.
		setActiveID("ACTIVE_ID", id);
		changed = false;
		display(false);
	}
	
	/**
	 * Checks the lock before checking for missing data, and clears the screen on either failure.
	 * When new_acct is true, the ID field and status label read "New Item" and the title gets no
	 * suffix.
	 */
	private void display(boolean new_acct)
	{
		// This flag lets both failure branches share the single success block below.
		boolean displayFailed=false;
	
		    	// is this record locked?
			if(glfile.isLockedByAnotherUser())
			{
				EclipseOptionPane.showErrorMessage("display(1)",
										   this, 
										   "This item is currently locked by another user.");
				clearScreen();
				displayFailed = true;
			}
			else if(glfile.getData() == null)
			{
				// A null data result means no record exists with this ID.
				EclipseOptionPane.showErrorMessage("display(2)", this, "No item on file with this ID.");					 
				clearScreen();
				displayFailed = true;
			}
		    	
		// From here the record's fields are copied into the widgets in display order.
		if (! displayFailed)
		{
			// put data from file to the display screen
			id_field.setID(glfile.getID());
			    
			// if it is a new account no full description is displayed on the id field
			if(new_acct)
				id_field.setDisplayString("New Item");
			else
				id_field.setDisplayString(glfile.getField(GLFile.FULL_DESC).toString());
			full_desc_field.setID(glfile.getField(GLFile.FULL_DESC).toString());
			short_desc_field.setValue(glfile.getField(GLFile.SHORT_DESC).toString());
			// The active block that follows tests ACTIVE and then INACTIVE as separate flags; when
			// neither is true, this code selects neither button.
			internal_desc_field.setValue(glfile.getField(GLFile.INT_DESC).toString());
			//
			if(glfile.getField(GLFile.ACTIVE).toBoolean())
			   active.setSelected(true);
			else if(glfile.getField(GLFile.INACTIVE).toBoolean())
				inactive.setSelected(true);
			//
			cr_allowed.setSelected(glfile.getField(GLFile.CR_ALLOWED).toBoolean());
			ap_allowed.setSelected(glfile.getField(GLFile.AP_ALLOWED).toBoolean());
			inv_allowed.setSelected(glfile.getField(GLFile.INV_ALLOWED).toBoolean());
			misc_allowed.setSelected(glfile.getField(GLFile.MISC_ALLOWED).toBoolean());
			// In the two blocks that follow, a false flag always selects the second button of its
			// pair, so account type and balance/income are never left unselected after a load.
			inv_ovrd_allowed.setSelected(glfile.getField(GLFile.INV_OVRD_ALLOWED).toBoolean());
			//
			if(glfile.getField(GLFile.ACCT_TYPE).toBoolean())
				asset_exp.setSelected(true);
			else
				cap_rev.setSelected(true);
			//
			if(glfile.getField(GLFile.BAL_OR_OP).toBoolean())
				bal_sheet.setSelected(true);
			else
				income_stmt.setSelected(true);
	        //
			branch_detail.setSelected(glfile.getField(GLFile.BR_DETAIL).toBoolean());
			// The exchange block after the keywords works the same way: a false EXCHANGE_TYPE
			// selects recalc_exch.
			export_detail.setSelected(glfile.getField(GLFile.EXP_DET).toBoolean());
			//
			key_words_field.setID(glfile.getField(GLFile.KEYWORDS).toString());
			//
			if(glfile.getField(GLFile.EXCHANGE_TYPE).toBoolean())
				hist_exch.setSelected(true);
			else
				recalc_exch.setSelected(true);

		    // display buttons for user
		    dispButtons();
			
			// For an existing record the title becomes the base title plus the ID field's display
			// string, which is the full description.
			String title = "G/L Account Maintenance";
			if(new_acct)
			{
				new_item_label.setText("New Item");
			}
			else
			{
				// Only existing records can show "Autoposting"; a new record always shows "New
				// Item".
				String label_text = (glfile.isAutoPost()==true) ? "Autoposting" : "";
				new_item_label.setText(label_text);
				title = title + " - " + id_field.getDisplayString();
			}
			this.setTitle(title);
		    
			id_label.setText(glfile.getID());
		     
			// The ID field stays disabled while a record is open; clearScreen re-enables it, so
			// switching accounts goes through Next Item or New.
			id_field.setEnabled(false);
		    
			//Turn ID-only mode off.
			setIDOnly(false);
			full_desc_field.requestFocus();
		}
	}
	
	/**
	 * Re-evaluated after a load and after each sub-dialog, so the status-bar buttons follow the
	 * record's current contents.
	 */
	private void dispButtons()
	{
		// what GL sub-ledger flag?
		String sl_allow = glfile.getField(GLFile.SUB_LEDGER_OK).toString();
		// Any non-empty value other than "N" shows the button. For example, "Y" or "R" shows it,
		// while "" or "N" hides it.
		boolean sl_allowed = sl_allow.length()>0 && !(sl_allow.equals("N"));
		subledger_button.setVisible(sl_allowed);

		// show ABC Pool button if account has a pool
		boolean gl_pool = glfile.getField(GLFile.ABC_POOL).toString().length() > 0;
		// A non-empty ABC_POOL value is enough to show the button.
		gl_pool_button.setVisible(gl_pool);
		
		// and branch button
		boolean auth_brs = glfile.getField(GLFile.AUTH_BR_LIST).toString().length() > 0;
		// A non-empty AUTH_BR_LIST shows the Branches button.
		branch_button.setVisible(auth_brs);
	}
	
	/**
	 * Returns the screen to its empty, ID-entry state and drops the record reference. This does
	 * not unlock the record; callers that need unlocking do it through windowCloseAllowed first.
	 */
	private void clearScreen()
	{
		this.clearAllFields();
	    
		id_field.resetIDFieldState();
			
		id_field.setEnabled(true);

		this.setTitle("G/L Account Maintenance");
		id_label.setText("");
		id_field.requestFocus();
		new_item_label.setText("");
	    
		//Turn ID-only back on.
		setIDOnly(true);
	    
		// From here on, code that runs after clearScreen must not use glfile unless it assigns a
		// new record, as newItem does.
		glfile = null;
	}
	
	/**
	 * Clears only if windowCloseAllowed allows it, so unsaved changes are prompted for first.
	 */
	protected void nextItem()
	{
		// check to see if we really want to close
		if ( windowCloseAllowed() )
		{
			clearScreen();
		}
	}
	
	/**
	 * clearScreen has its own try, so a failure there is only logged and does not stop the new
	 * record from being created.
	 */
	protected void newItem()
	{		
		// check to see if we really want to close
		if ( windowCloseAllowed() )
		{
			try
			{
				clearScreen();
			}
			catch(Exception ex)
			{
				LOGGER.error("Error clearing screen", ex);
			}
			
			try
			{
				// createNewFile supplies the new record and display(true) shows it as "New Item".
				glfile = GLFile.createNewFile();
				display(true);
				setIDOnly(false);
				// A brand-new record is marked changed even with no edits, so leaving it always
				// brings up the save prompt.
				changed = true;
			}
			catch (Exception ex)
			{
				String msg = "Error encountered while creating a new G/L file.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
                LOGGER.error(msg, ex, addlInfo);
			}
		}
	}

	/**
	 * Does nothing when no record is open. The conflict rule blocks a save when misc_allowed's
	 * value is "1" and SUB_LEDGER_OK is "R".
	 */
	protected void doSave()
	{
		if(glfile!=null)
		{
			// make sure that the subledger status and misc allow isn't conflicting
			// Misc Charge flag, if on, means we can't have a Subledger status of R/equired
			if(misc_allowed.getValue().equals("1") && glfile.getField(GLFile.SUB_LEDGER_OK).toString().equals("R"))
			{
				EclipseOptionPane.showErrorMessage("GLMaintenance", this, "Cannot have subledgers required on Misc Chg accounts.");
			}
			else
			{
				// double-check for the reason why change
				TextAreaDialog d = new TextAreaDialog("doSave","Reason For Change", 5,50, false,false,true);
				// The reason dialog is shown modally, so getID reads the text only after the
				// dialog closes.
				EclipseWindowController.showDialog(this, d, true);
			
				String comment = d.getID();
				
				// save the record to the file
				save(comment, false);
			}
		}
	}
	
	/**
	 * The pane opens only when the GL.MAINT authorization level is 1 or higher; otherwise an
	 * authorization error is shown.
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
		boolean showScreen = true;
    	// do the authorization checks
    	int level = Authorization.getLevel("GL.MAINT");
    	// there's no authorization 
    	if(level<1)
    	{
    		EclipseOptionPane.showAuthorizationError(this);
    		showScreen = false;    		
    	}
    	return showScreen;
	}
	
	/**
	 * Runs when the frame opens. With no initial ID the pane waits in ID-only mode for the user to
	 * enter an account.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		if (init_gl_id != null)
		{
			getGLRecord(init_gl_id);
		}
		else
		{
			setIDOnly(true);
		}
	}
	
	/**
	 * createStatusBar runs here and creates the buttons and labels that display and dispButtons
	 * later use. All panes therefore exist before any record is loaded in frameOpened.
	 */
	public void initContent()
	{
		this.setLayout(new BorderLayout());
		this.add(createIDPane(), BorderLayout.NORTH);
		this.add(createLeftPane(), BorderLayout.CENTER);
		this.add(createRightPane(), BorderLayout.EAST);
		this.add(createStatusBar(), BorderLayout.SOUTH);
		this.setTitle("G/L Account Maintenance");
	}
	
	protected JPanel createIDPane()
	{
		//
		id_field = new InputField("Account", new Validation("S:VERF.GL.ID", "TGENLED;X;3;3"), -1, true);
		// The pane listens to its own ID field; inputValueChanged handles account switches.
		id_field.addInputChangeListener(this);
		id_field.setPreferredWidth(40);
		// This marks id_field as the pane's initial ID field.
		id_field.setAsInitialIDField(true);
		//
		new_button = new EButton("NewGLAccount", "New Account", 'N', this);
		
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0; gc.gridy =0; gc.weightx = 0.0;
		p.add(new JLabel("Account"), gc); gc.gridx++; gc.weightx = 1.0;
		p.add(id_field, gc); gc.gridx++; gc.weightx = 0.0;
		p.add(new_button, gc);
		//
		gc.gridx = 0; gc.gridy++; gc.gridwidth = 2;
		p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
		return p;
	}
	
	protected JPanel createDescPane()
	{
		//
		full_desc_field = new TextAreaInput("FullDesc", 6, 40);
		full_desc_field.addInputChangeListener(this);
		// Input is capped at 40 characters. inputValueChanged truncates copies of this text to 15
		// and 24 characters.
		full_desc_field.setMaximumCharacters(40);
		//
		short_desc_field = new InputField("ShortDesc", null, 15, true);
		short_desc_field.addInputChangeListener(this);
		addViewOnlyComponent(short_desc_field);
		addIDOnlyComponent(short_desc_field);
		//
		internal_desc_field = new InputField("InternalDesc", null, 24, true);
		internal_desc_field.addInputChangeListener(this);
		addViewOnlyComponent(internal_desc_field);
		addIDOnlyComponent(internal_desc_field);
		//
		key_words_field = new TextAreaInput("KeyWords", 6, 42);
		key_words_field.addInputChangeListener(this);
		addViewOnlyComponent(key_words_field);
		addIDOnlyComponent(key_words_field);
		//
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0; gc.gridy = 0; gc.weightx = 0.0;
		//
		JPanel fullDescp = new JPanel(new BorderLayout());
		GridBagConstraints gc1 = Tools.createConstraints();
		// A separate constraints object lets the full description span four columns and grow in
		// both directions without disturbing gc.
		gc1.gridx = 0; gc1.gridwidth = 4; ++gc1.gridy; gc1.weightx = 1.0; gc1.fill = GridBagConstraints.BOTH; gc1.weighty = 1.0;
		fullDescp.add(full_desc_field, BorderLayout.CENTER);
		fullDescp.setBorder(BorderFactory.createTitledBorder("Full Description"));
		p.add(fullDescp, gc1);
		//
		gc.gridx= 0; ++gc.gridy; gc.gridwidth = 1; gc.weightx = 0.0;
		p.add(new JLabel("Short Description"), gc); ++gc.gridx; gc.weightx = 0.5;
		p.add(short_desc_field, gc); ++gc.gridx; gc.weightx = 0.0;
		p.add(new JLabel("Internal Description"), gc); ++gc.gridx; gc.weightx = 0.5;
		p.add(internal_desc_field, gc);
		//
		gc.gridx=0; gc.gridwidth = 4; ++gc.gridy; gc.weightx = 1.0; gc.fill = GridBagConstraints.BOTH;
		gc.weighty = 1.0;
		JPanel kp = new JPanel(new BorderLayout());
		kp.add(key_words_field, BorderLayout.CENTER);
		kp.setBorder(BorderFactory.createTitledBorder("Key Words"));
		p.add(kp, gc);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}
	
	/**
	 * ButtonGroup makes the two account-type buttons mutually exclusive. Their clicks reach
	 * actionPerformed, which sets changed.
	 */
	protected JPanel createTypePane()
	{
		//
		asset_exp = new EclipseRadioButton("Asset", "Asset or Expense");
		asset_exp.addActionListener(this);
		addViewOnlyComponent(asset_exp);
		addIDOnlyComponent(asset_exp);
		//
		cap_rev = new EclipseRadioButton("Liability", "Liability, Capital or Revenue");
		cap_rev.addActionListener(this);
		//
		ButtonGroup b = new ButtonGroup();
		b.add(asset_exp); b.add(cap_rev);
		addViewOnlyComponent(cap_rev);
		addIDOnlyComponent(cap_rev);
		//
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(asset_exp); p.add(cap_rev);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}
	
	/**
	 * Four of the boxes report through inputValueChanged; the override box reports through
	 * actionPerformed.
	 */
	protected JPanel createAllowedPane()
	{
		//
		cr_allowed = new EclipseCheckBox("CRAdjust", "C/R Adjustment Allowed");
		cr_allowed.addInputChangeListener(this);
		addViewOnlyComponent(cr_allowed);
		addIDOnlyComponent(cr_allowed);
		//
		ap_allowed = new EclipseCheckBox("APAdjust", "A/P Adjustment Allowed");
		ap_allowed.addInputChangeListener(this);
		addViewOnlyComponent(ap_allowed);
		addIDOnlyComponent(ap_allowed);
		//
		inv_allowed = new EclipseCheckBox("InvAdjust", "Inv Adjustment Allowed");
		inv_allowed.addInputChangeListener(this);
		addViewOnlyComponent(inv_allowed);
		addIDOnlyComponent(inv_allowed);
		//
		misc_allowed = new EclipseCheckBox("MiscCharge", "Misc. Charge Allowed");
		misc_allowed.addInputChangeListener(this);
		addViewOnlyComponent(misc_allowed);
		addIDOnlyComponent(misc_allowed);
		//
		inv_ovrd_allowed = new EclipseCheckBox("InvOvrd", "Inventory Override Allowed");
		inv_ovrd_allowed.addActionListener(this);
		addViewOnlyComponent(inv_ovrd_allowed);
		addIDOnlyComponent(inv_ovrd_allowed);
		//
		JPanel p = new JPanel(new GridLayout(5, 1));
		p.add(cr_allowed); p.add(ap_allowed); p.add(inv_allowed); p.add(misc_allowed);
		p.add(inv_ovrd_allowed);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}	 
	
	/**
	 * These radio clicks go to actionPerformed, whose default radio branch marks the record
	 * changed.
	 */
	protected JPanel createBalancePane()
	{
		//
		bal_sheet = new EclipseRadioButton("BalanceSheet", "Balance Sheet");
		bal_sheet.addActionListener(this);
		addViewOnlyComponent(bal_sheet);
		addIDOnlyComponent(bal_sheet);
		//
		income_stmt = new EclipseRadioButton("IncomeStatement", "Income Statement");
		income_stmt.addActionListener(this);
		addViewOnlyComponent(income_stmt);
		addIDOnlyComponent(income_stmt);
		//
		ButtonGroup b = new ButtonGroup();
		b.add(bal_sheet); b.add(income_stmt);
		//
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(bal_sheet); p.add(income_stmt);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}
	
	/**
	 * Clicks on these two buttons are checked in actionPerformed against the standard posting
	 * status.
	 */
	protected JPanel createActivePane()
	{
		//
		active = new EclipseRadioButton("Active", "Active");
		active.addActionListener(this);
		inactive = new EclipseRadioButton("Inactive", "Inactive");
		inactive.addActionListener(this);
		addViewOnlyComponent(active);
		addIDOnlyComponent(active);
		addViewOnlyComponent(inactive);
		addIDOnlyComponent(inactive);
		//
		ButtonGroup b = new ButtonGroup();
		b.add(active); b.add(inactive);
		//
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(active); p.add(inactive);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}
	
	/**
	 * Both boxes report to inputValueChanged, which marks changed.
	 */
	protected JPanel createDetailPane()
	{
		//
		branch_detail = new EclipseCheckBox("BranchDetail", "Branch Detail");
		branch_detail.addInputChangeListener(this);
		addViewOnlyComponent(branch_detail);
		addIDOnlyComponent(branch_detail);
		//
		export_detail = new EclipseCheckBox("ExportDetail", "Export Detail");
		export_detail.addInputChangeListener(this);
		addViewOnlyComponent(export_detail);
		addIDOnlyComponent(export_detail);
		//
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(branch_detail); p.add(export_detail);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}
	
	/**
	 * Grouped like the other pairs; display selects recalc_exch whenever EXCHANGE_TYPE is false.
	 */
	protected JPanel createHistPane()
	{
		//
		hist_exch = new EclipseRadioButton("Historical", "Historical Exchange");
		hist_exch.addActionListener(this);
		addViewOnlyComponent(hist_exch);
		addIDOnlyComponent(hist_exch);
		//
		recalc_exch = new EclipseRadioButton("Recalculated", "Recalculated Exchanged");
		recalc_exch.addActionListener(this);
		//
		ButtonGroup b = new ButtonGroup();
		b.add(hist_exch);
		b.add(recalc_exch);
		addViewOnlyComponent(recalc_exch);
		addIDOnlyComponent(recalc_exch);
		//
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(hist_exch); p.add(recalc_exch);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}
	
	/**
	 * The descriptions fill the centre, with the active and account-type panes side by side
	 * beneath them.
	 */
	protected JPanel createLeftPane()
	{
		//
		JPanel p = new JPanel(new BorderLayout());
		p.add(createDescPane(), BorderLayout.CENTER);
		//
		JPanel p2 = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0; gc.weightx = 1.0;
		gc.gridy =0;
		gc.insets = new Insets(0, 0, 0, 0);
		p2.add(createActivePane(), gc);
		gc.gridx++;
		p2.add(createTypePane() , gc);
		//
		p.add(p2, BorderLayout.SOUTH);
		return p;
	}
	
	/**
	 * The flag, balance, detail and exchange panes are stacked in an InputPanel on the east side.
	 */
	protected JPanel createRightPane()
	{
		//
		InputPanel p = new InputPanel();
		p.add(createAllowedPane());
		p.add(createBalancePane());
		p.add(createDetailPane());
		p.add(createHistPane());
		return p;
	}
	
	/**
	 * Text in red marks status information and the optional ABC Pool, Subledger and Branches
	 * buttons.
	 */
	protected JPanel createStatusBar()
	{
		new_item_label.setForeground(Color.red);
		
		// button to show up if account has an associated ABC Pool
		gl_pool_button = new EButton("ABCPool", "ABC Pool", 'P', this);
		gl_pool_button.setForeground(Color.red);
		gl_pool_button.setVisible(false);
		
		// button to show up if account has subledger
		subledger_button = new EButton("SubLedger", "Subledger", 'S', this);
		subledger_button.setForeground(Color.red);
		subledger_button.setVisible(false);
		
		// button to show up if list is accessible
		branch_button = new EButton("Branches", "Branches", 'B', this);
		branch_button.setForeground(Color.red);
		branch_button.setVisible(false);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Account ID : ", id_label, 0.2);
		bar.add("", new_item_label, 0.2);
		bar.addButton(gl_pool_button, 0.2);
		bar.addButton(subledger_button, 0.2);
		bar.addButton(branch_button,0.2);
		return bar;
	}

	/**
	 * Calls GL.CHECK.INV.OVR.ACCT with three arguments: argument 0 carries the account ID in,
	 * argument 1 equals "1" when there is a conflict, and argument 2 holds the text for the
	 * message. An empty result means no conflict.
	 */
	private String checkInventoryOverride() throws SessionException
	{
		String err_msg = "";

		EclipseSubroutine subr = new EclipseSubroutine("GL.CHECK.INV.OVR.ACCT", 3);
		subr.setArg(0, glfile.getID());
		subr.call();

		if (subr.getArg(1).equals("1"))
		{
			err_msg =  subr.getArg(2);
		}
		
		return err_msg;
	}
	
	/**
	 * Checks run in order and stop at the first missing choice or description, putting focus on
	 * that field. The database check runs last, and only when everything else passed.
	 */
	protected boolean checkSaveOK()
	{
		boolean saveRecord = true;
		
		if(!inactive.isSelected() && !active.isSelected())
		{
			EclipseOptionPane.showErrorMessage("checkSaveOK(1)",
									   this, 
									   "You must specify the type of account.");
			active.requestFocus();
			saveRecord = false;
		}
		else if(!asset_exp.isSelected() && !cap_rev.isSelected())
		{
			EclipseOptionPane.showErrorMessage("checkSaveOK(2)",
											this,
											"You must define a report type.");
			asset_exp.requestFocus();
			saveRecord = false;
		}
		// short description can't be empty
		else if(short_desc_field.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("checkSaveOK(4)",
											this,
											"You must define a short description.");
			short_desc_field.requestFocus();
			saveRecord = false;
		}
		// internal description can't be empty
		else if(internal_desc_field.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("checkSaveOK(5)",
											this,
											"You must define an internal description.");
			internal_desc_field.requestFocus();
			saveRecord = false;
		}
		
		// we have to check this last as it touches the dbase
		if ( !inv_ovrd_allowed.isSelected()
				&& glfile.getField(GLFile.INV_OVRD_ALLOWED).toBoolean()
				&& saveRecord )
		{
			try
			{
				String err_msg = checkInventoryOverride();
				if (err_msg.length() > 0)
				{
					String err = "The Inventory Override Allowed flag must be set because this account is still on " + err_msg;
					EclipseOptionPane.showErrorMessage("checkSaveOK(3)", this, err);
					// When the subroutine reports a conflict, the box is checked again but
					// saveRecord stays true, so the save goes ahead with the flag on.
					inv_ovrd_allowed.setSelected(true);
				}
			}
			catch(SessionException ex)
			{
				String msg = "Error encountered while checking the inventory override account flag.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
                LOGGER.error(msg, ex, addlInfo);

				// A session failure during the check blocks the save.
				saveRecord = false;
			}
		}
		return saveRecord;
	}
	
	/**
	 * First handles radio-button state, then runs the action command through the dispatch chain
	 * below.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		// did the state of one of the report check boxes change?
		if(e.getSource() instanceof JRadioButton)
		{
			JRadioButton b = (JRadioButton) e.getSource();
			
			// Example: on a standard posting account, clicking Inactive shows an error, deselects
			// Inactive and reselects Active, and changed stays false.
			if (b.equals(active) || b.equals(inactive))
			{
				// we cannot change the active status on a standard account
				if(glfile.checkStandardPosting())
				{
					EclipseOptionPane.showErrorMessage("actionPerformed(1)",
							this, 
							"You can not change standard posting account type.");

					if (b.isSelected())
					{
						b.setSelected(false);
						// reset the correct state
						if (b.equals(active))
						{
							inactive.setSelected(true);
						}
						else
						{
							active.setSelected(true);
						}
					}
				}
				else
				{
					changed = true;
				}
			}
			else
			{
				changed = true;
			}
		}
				
		// test for events peculiar to the options above
		if(cmd.equals("Inventory Override Allowed"))
		{
			// if we're checking it we cannot have a standard posting
			if(glfile.checkStandardPosting())
			{
				EclipseOptionPane.showErrorMessage("actionPerformed(2)",
												this,
												"You cannot flag a standard posting account as Inventory Override.");
				inv_ovrd_allowed.setSelected(false); 
			}
			else
			{
				changed = true;
			}
			
		}
		else if(cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if(cmd.equals("Save"))
		{
			doSave();
		}
		else if(cmd.equals("New") || cmd.equals("New Account"))
		{
			newItem();
		}
		else if(cmd.equals("Next Item"))
		{
			nextItem();
		}
		else if(cmd.equals("Maintenance Log"))
		{
			showMaintLog();
		}
		else if(cmd.equals("Delete"))
		{
			delete();
		}
		else if(cmd.equals("ABC Pool"))
		{
			showABCPoolDialog();
		}
		else if(cmd.equals("Subledger"))
		{
			showSubledgerMaint();
		}
		else if (cmd.equals("Accesible Branches") || cmd.equals("Branches"))
		{
			editBranches();
		}
	}
	
	/**
	 * Standard posting accounts cannot have subledgers. The dialog receives the live record, an
	 * "OK" result marks the screen changed, and the buttons are refreshed afterwards either way.
	 */
	protected void showSubledgerMaint()
	{
		// we cannot add or check standard posting account type
		if(glfile.checkStandardPosting())
		{
			EclipseOptionPane.showErrorMessage("showSubledgerMaint",
					this, 
					"You can not add subledger to standard posting account type");
			return;
		}
		
		GLSubledgerMaint submaint = new GLSubledgerMaint(glfile);
		String s = EclipseWindowController.showDialog(this, submaint, true);
		if(s.equals("OK"))
		{
			changed=true;
		}
		dispButtons();
	}
	/**
	 * Does nothing without an open record. Otherwise it follows the same pattern as the other
	 * sub-dialogs: the dialog gets the live record, "OK" sets changed, and dispButtons runs.
	 */
	protected void editBranches()
	{
		if(glfile==null)
		{
			return;
		}
		
		//NOT added for std. posting
		
		GLAccessibleBranches accessmaint = new GLAccessibleBranches(glfile);
		String s = EclipseWindowController.showDialog(this, accessmaint, true);
		
		if(s.equals("OK"))
		{
			changed=true;
		}
		dispButtons();
		
	}
	/**
	 * Does nothing without an open record. Otherwise it shows the ABC pool dialog on the live
	 * record, and "OK" marks it changed.
	 */
	protected void showABCPoolDialog()
	{
		// We have to make sure there is a current record
         if(glfile==null)
         {
         	return;
         }
				
		GLABCPool pool = new GLABCPool(glfile);
		String s = EclipseWindowController.showDialog(this, pool, true);
		if(s.equals("OK"))
		{
			changed=true;
		}
		dispButtons();

	}
	/**
	 * Deletion needs an open record with a non-empty ID that is not a standard posting account.
	 */
	protected void delete()
	{
		// We have to make sure there is a current record
		boolean deleteRecord = true;
        if(glfile==null || glfile.getID().length()==0)
        {
        	deleteRecord = false;
        }
        
        // we cannot delete a standard account
        boolean standard_posted = glfile != null && glfile.checkStandardPosting();
        if(standard_posted)
        {
        	EclipseOptionPane.showErrorMessage("delete(1)",
					this,
					"You cannot delete a standard posting account type.");
        	deleteRecord = false;
        }

		if (deleteRecord)
		{
			// Runs inside a processing dialog. It refuses accounts with history, asks for
			// confirmation, and only then deletes.
			Runnable r = new Runnable()
			{
				public void run()
				{
					try
					{
						// first verify there's no history
						boolean b = glfile.hasHistory();
						if(b)
						{
							EclipseOptionPane.showErrorMessage("delete(2)",
													GLMaintenance.this,
													"This account has activity. It cannot be deleted.");
						}
						else
						{
							int op = EclipseOptionPane.showConfirmDialog("delete(3)",
																	   GLMaintenance.this, 
																	   "Are you sure you want to delete this account?",
																	   "Confirm Delete",
																	   EclipseOptionPane.YES_NO_OPTION);
						
							if(op == EclipseOptionPane.YES_OPTION)
							{
								// Deletion goes through update with an empty comment and both
								// flags true; the screen is then cleared.
								glfile.update("",true,true);
								clearScreen();
							}
						}
					}
					catch(Exception ex)
					{
						// Failures here are only logged and the screen is left as it was.
						LOGGER.error(this, ex);
					}
				}	
			};		

			EclipseOptionPane.showProcessingDialog("delete(4)", 
						this,
						"Checking History... Please wait", 
						getTitle(), 
						r);
		}
	}
	
	/**
	 * Opens a separate window showing the "GENLED" maintenance log for the open account.
	 */
	protected void showMaintLog()
	{
		MaintenanceLog log = new MaintenanceLog("GENLED", glfile.getID(), id_field.getDisplayString());
		EclipseWindowController.createWindow(this, log);
	}
	
	/**
	 * Returns false when checkSaveOK fails or the write throws. It returns true when no record is
	 * open, since nothing needed saving.
	 */
	protected boolean save(String comments,
								boolean unlock)
	{
		boolean recordSaved = true;
		
		if(glfile!=null)
		{
			// make sure everything's OK
			if(!checkSaveOK())
			{
				recordSaved = false;
			}

			// put data from screen to object
			if (recordSaved)
			{
				// The screen values are copied into the record only after every check has passed.
				glfile.setField(GLFile.SHORT_DESC, short_desc_field.getID());
				glfile.setField(GLFile.FULL_DESC, full_desc_field.getID());
				glfile.setField(GLFile.INT_DESC, internal_desc_field.getID());
				glfile.setField(GLFile.KEYWORDS, key_words_field.getID());
			
				if(asset_exp.isSelected())
					glfile.setField(GLFile.ACCT_TYPE, "1");
				else if(cap_rev.isSelected())
					glfile.setField(GLFile.ACCT_TYPE, "0");
				//
				glfile.setField(GLFile.CR_ALLOWED, cr_allowed.getValue());
				glfile.setField(GLFile.AP_ALLOWED, ap_allowed.getValue());
				glfile.setField(GLFile.INV_ALLOWED, inv_allowed.getValue());
				glfile.setField(GLFile.MISC_ALLOWED, misc_allowed.getValue());
				// The active block that follows writes one of the paired flags as "1" and clears
				// the other, matching how display reads them.
				glfile.setField(GLFile.INV_OVRD_ALLOWED, inv_ovrd_allowed.getValue());
				//
				if(active.isSelected())
				{   glfile.setField(GLFile.ACTIVE, "1");
					glfile.setField(GLFile.INACTIVE, "");}
				else if(inactive.isSelected())
				{   glfile.setField(GLFile.INACTIVE, "1");
					glfile.setField(GLFile.ACTIVE, "");}
				//
				if(bal_sheet.isSelected())
				{   glfile.setField(GLFile.BAL_OR_OP, "1");}
				else
				{   glfile.setField(GLFile.BAL_OR_OP, "0");}
				//
				glfile.setField(GLFile.BR_DETAIL, branch_detail.getValue());
				// BAL_OR_OP is written above as "1" or "0"; EXCHANGE_TYPE below is "1" or empty.
				glfile.setField(GLFile.EXP_DET, export_detail.getValue());
				//
				if(hist_exch.isSelected())
					glfile.setField(GLFile.EXCHANGE_TYPE, "1");
				else
					glfile.setField(GLFile.EXCHANGE_TYPE, "");
				//write record to dbase	
				try 
				{
					// The unlock argument decides whether the lock is released. changed and the
					// "New Item" label are cleared only after a successful write, so a failed
					// write leaves the screen marked dirty.
					glfile.update(comments, unlock);
					glfile.updateLastRecordAccessed();
					changed = false;
					new_item_label.setText("");
				} 
				catch (Exception ex)
				{
                    String msg = "Error encountered while updating the G/L file.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
					recordSaved = false;
				}
			}
		}
		
		return recordSaved;
	}
	
	/**
	 * Returns true when the caller may leave the record. In view-only mode or with no open record
	 * it returns true at once.
	 */
	public boolean windowCloseAllowed()
	{
		boolean closeWindow = false;
		
		if (!isViewOnly() && glfile != null)
		{
			// this flag will tell us if we should release the account
			boolean unlock = false;
			
			// ask the user for the reason for the change
			if (changed)
			{
				// first, make sure that the subledger status and misc allow isn't conflicting
				if(misc_allowed.getValue().equals("1") && glfile.getField(GLFile.SUB_LEDGER_OK).toString().equals("R"))
				{
					EclipseOptionPane.showErrorMessage("GLMaintenance", this, "Cannot have subledgers required on Misc Chg accounts.");
				}
				else
				{
					// ask for a reason for change
					StringBuffer buffer = new StringBuffer();
					// The reason typed by the user is returned through the buffer.
					int opt = EclipseOptionPane.showReasonForChangeDialog("reason_change", this, false, buffer);
					String comment = buffer.toString();
					
					// No discards the changes and unlocks. Cancel keeps the record open and
					// locked. Yes saves with unlock true and returns save's result. When the
					// conflict error shows, the method returns false and nothing is unlocked.
					if (opt == EclipseOptionPane.NO_OPTION)
					{
						// user says don't save changes
						unlock = true;
						closeWindow = true;
					}
					else if (opt == EclipseOptionPane.CANCEL_OPTION)
					{
						// back to the process
						closeWindow = false;		
					}
					else if (opt == EclipseOptionPane.YES_OPTION)
					{
						// save
						closeWindow = save(comment, true);
					}
				}
			}
			else
			{
				// nothing changed - bail on out
				closeWindow = true;
				// An unchanged record is released.
				unlock = true;
			}
				
			// Only the No and nothing-changed paths unlock here; the Yes path passes its unlock
			// through save.
			if (unlock)
			{
				// close the file
				glfile.unlock();
			}

		}
		else
		{
			// view-only or no current record - bail on out
			closeWindow = true;
		}
		
		return closeWindow;
	}
}
