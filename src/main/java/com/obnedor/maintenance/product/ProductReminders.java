/*
 * Lets a user pick one order-entry reminder of a product, edit its text, branch list and four area
 * check boxes, and write the result back into the product's three parallel reminder fields. On
 * frame open a selection dialog built from the reminder messages sets rem_pos and is_new, then
 * displayReminder fills the inputs that initContent created. Every input reports to
 * inputValueChanged, which sets changed. Save, or choosing yes at close, runs saveIt, which either
 * deletes position rem_pos from all three fields or sets it in all three, then stores them with
 * setField on the product.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** ProductReminders - Order Entry Reminders of a product, Product Maintenance
 */
@SuppressWarnings("serial")
public class ProductReminders extends ContentPane implements ActionListener, InputChangeListener
{
	/** Constructor
	 * @param prd data for the product
	 */
	public ProductReminders(Product prd)
	{
		this( prd, false );
	}
	
	public ProductReminders(Product prd, boolean view_only )
	{
		// The title uses only the first value of the product description.
		super( "Order Entry Reminder - " + prd.getEField( Product.DESCRIPTION ).toString(1, 1, 1));
		product = prd;
		setViewOnly( view_only );
	}
	
	/**  Action command handler.
	 * @param ev The Action Event
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		if ( ev.getActionCommand().equals("Exit") )
		{
			closeWindow();
		} else if ( ev.getActionCommand().equals("Save") )
		{
			saveIt();
			// Clearing the flag means a later close does not prompt unless another input changes.
			changed = false;
		}
	}
	
	/**  Save the reminder
	 * Entries in DONT.FORGET.MSG, REMINDER.NOTE.BRANCH and REMINDER.NOTE.AREA
	 * share the same position; all lists must have the same number of elements.
	 * To delete a reminder, just delete the position from each list.
	 */
	private void saveIt()
	{
		String new_reminder = Tools.lower(reminder_text.getID());
		EDynArray reminders = product.getEField(Product.DONT_FORGET_MSG);
		EDynArray rem_brs = product.getEField(Product.REMINDER_NOTE_BRANCH);
		EDynArray rem_areas = product.getEField(Product.REMINDER_NOTE_AREA);
		// Empty text is the delete request; for a reminder that was never stored (is_new) nothing
		// is written, so a blank new reminder is dropped.
		if ( new_reminder.equals("") )
		{
			if ( !is_new )
			{
				reminders.delete(1, rem_pos);
				rem_brs.delete(1, rem_pos);
				rem_areas.delete(1, rem_pos);
				// A later Save adds a new reminder rather than deleting or overwriting the next one.
				is_new = true;
				// The position moves one past the remaining entries, e.g. with three reminders
				// left after the delete, rem_pos becomes 4.
				rem_pos = reminders.dcount(1) + 1;
			}
		} else
		{
			// For a new reminder rem_pos is the count plus one, so this appends; otherwise it
			// overwrites the chosen entry.
			reminders.set(1, rem_pos, new_reminder);
			is_new = false;
			String branchTerr=Tools.lower(branch_field.getDisplayString());
			branchTerr=branchTerr.replace(',', '\u00fc');
			// An ALL branch entry, in any letter case, is stored as an empty branch value.
			if(branchTerr.equalsIgnoreCase("ALL"))
				branchTerr = "";
			rem_brs.set(1, rem_pos, branchTerr);
			// The four flags are subvalues 1 to 4 at the position, "1" when checked and empty
			// otherwise; displayReminder reads them back in the same order.
			rem_areas.set(1, rem_pos,1, soe_cb.isSelected () ? "1" :"");
			rem_areas.set(1, rem_pos,2, poe_cb.isSelected () ? "1" :"");
			rem_areas.set(1, rem_pos,3, toe_cb.isSelected () ? "1" :"");
			rem_areas.set(1, rem_pos,4, rf_cb.isSelected () ? "1" :"");
		}
		product.setField(Product.DONT_FORGET_MSG, reminders);
		product.setField(Product.REMINDER_NOTE_BRANCH, rem_brs);
		product.setField(Product.REMINDER_NOTE_AREA, rem_areas);
	}
	
	/**  Ask whether to save the reminders on close if they changed.
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		boolean result = true;
		// A view-only pane never prompts and always allows the close.
		if ( !isViewOnly() )
		{
			if ( changed )
			{
				// Yes saves then closes, no closes without saving, cancel or dismissing the dialog
				// keeps the window open; any other value allows the close.
				int ret_val = EclipseOptionPane.showSaveDialog(this);
				switch ( ret_val )
				{
				case EclipseOptionPane.YES_OPTION:
					result = true;
					saveIt();
					break;
					
				case EclipseOptionPane.NO_OPTION:
					result = true;
					break;
					
				case EclipseOptionPane.CANCEL_OPTION:
					result = false;
					break;
					
				case EclipseOptionPane.CLOSED_OPTION:
					result = false;
					break;
					
				default:
					break;
				}
			}
		}
		return result;
	}
	
	/**  Mark the reminder as changed when any input changes.
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	@Override
	public void inputValueChanged(InputChangeEvent ev)
	{
		changed = true;
	}

	/**  This Class has a menu bar
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/* (non-Javadoc)
	 *  Return the menu bar's menus
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[ 1 ];
		menu[ 0 ] = new EMenu("File", 'F');
		menu[0].setParentPane(this);
		menu[ 0 ].addItem("Save", 'S', 'S', this, true, false );
		menu[ 0 ].addExitItem( this );
		return menu;
	}
	
	/**  Initialize the reminders list and read the reminders  
	 * @param ev
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void frameOpened( EclipseFrameEvent ev )
	{
		EDynArray reminders = product.getEField(Product.DONT_FORGET_MSG);
		if ( !reminders.equals("") )
		{
			// The "New Reminder" choice takes list position 1 with id NEW, so reminder i sits at
			// position i+1 with id i; two reminders give ids NEW, 1, 2.
			EDynArray disps = new EDynArray("New Reminder");
			EDynArray ids = new EDynArray("NEW");
			int ct = reminders.dcount(1);
			for ( int i = 1; i <= ct; i++ )
			{
				// Only the first subvalue of each message is shown in the list.
				disps.set(1, i+1, reminders.toString(1, i, 1));
				ids.set(1, i+1, Integer.toString(i) );
			}
			MenuTableDialog mt = new MenuTableDialog(this, "Select A Reminder", null, disps, ids);
			mt.showDialog();
			String id = mt.getSelectedID();
			// Dismissing the dialog without a choice closes the window before any reminder is
			// displayed.
			if ( id == null || id.equals("") )
			{
				closeWindow();
				return;
			} else if ( id.equals("NEW") )
			{
				rem_pos = ct+1;
				is_new = true;
			} else 
			{
				rem_pos = Tools.uniInt(id);
				is_new = false;
			}
		} else
		{
			// With no stored reminders, the dialog is skipped and position 1 is edited directly.
			rem_pos = 1;
		}
		displayReminder(reminders);
	}
	
	/**  Display the chosen reminder.
	 * @param reminders
	 */
	private void displayReminder(EDynArray reminders)
	{
		// For a new position past the stored entries these come back empty, so the branch field
		// and check boxes start cleared.
		EDynArray br = product.getEField( Product.REMINDER_NOTE_BRANCH ).get(1, rem_pos);
		EDynArray area = product.getEField( Product.REMINDER_NOTE_AREA ).get(1, rem_pos);
		branch_field.setSelectedBranches(br.raise(1));
		soe_cb.setSelected(Tools.uniBoolean(area.toString(1, 1, 1)));
		poe_cb.setSelected(Tools.uniBoolean(area.toString(1, 1, 2)));
        toe_cb.setSelected(Tools.uniBoolean(area.toString(1, 1, 3)));
        rf_cb.setSelected(Tools.uniBoolean(area.toString(1, 1, 4)));
		
		// The stored separators are turned into line breaks so each value of the message shows on
		// its own line.
		reminder_text.setValue( Tools.raise(reminders.toString(1, rem_pos)).replace('\u00fd', '\n') );
	}
	
	/**  Create the status bar
	 */
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar bar = new EclipseStatusBar();
		JLabel l = new JLabel( "Product : " + product.getID() );
		bar.add(l, .5 );
		bar.add( getViewOnlyLabel(), .5 );
		return bar;
	}
	
	/**  Create the pane
	 * @see com.obnedor.ContentPane#initContent()
	 */
	@Override
	public void initContent()
	{
		setLayout( new BorderLayout() );
		reminder_text = new TextAreaInput("reminderTextArea",5, 60);
		reminder_text.addInputChangeListener(this);
		addViewOnlyComponent( reminder_text );
		soe_cb = createCheckBox("SOE");
		poe_cb = createCheckBox("POE");
		toe_cb = createCheckBox("TOE");
		rf_cb = createCheckBox("RF");
		
		branch_field = new BranchInputField("", 15,  true, false);
		branch_field.addInputChangeListener(this);
		// Allowing nulls lets the branch be left empty, which saveIt stores as an empty branch
		// value.
		branch_field.setNullsAllowed( true );
		branch_field.setValidation( new BranchValidation(1, false) );
		addViewOnlyComponent(branch_field);
		InputPanel branchpanel = new InputPanel();
		branchpanel.add("Branch ", branch_field);
		
		JPanel bottompanel = new JPanel();
		bottompanel.add(soe_cb);
		bottompanel.add(poe_cb);
		bottompanel.add(toe_cb);
		bottompanel.add(rf_cb);
		bottompanel.add(branchpanel);
		
		JPanel textpanel = new JPanel(new BorderLayout());
		textpanel.setBorder(BorderFactory.createTitledBorder("Reminder"));
		textpanel.add(reminder_text, BorderLayout.CENTER);
		textpanel.add(bottompanel, BorderLayout.SOUTH);
		add(textpanel, BorderLayout.CENTER);
		
		add( createStatusBar(), BorderLayout.SOUTH );
	}

	/**
	 * Each check box marks the pane changed when toggled and follows the view-only setting with
	 * the other inputs.
	 */
	private EclipseCheckBox createCheckBox(String txt)
	{
		EclipseCheckBox result =new EclipseCheckBox("resultCheckBox"+txt, txt);
		result.addInputChangeListener(this);
		addViewOnlyComponent(result);
		return result;
	}
	private Product product;
	private TextAreaInput reminder_text;
	private boolean changed = false;	//T if any input changed.
	/**
	 * True when rem_pos lies past the stored reminders, so an empty save writes nothing there.
	 */
	private boolean is_new = false;
	private JCheckBox soe_cb;
	private JCheckBox poe_cb;
	private JCheckBox toe_cb;
	private JCheckBox rf_cb;
	private BranchInputField branch_field;
	/**
	 * One-based position shared by the message, branch and area lists.
	 */
	private int rem_pos;
}
