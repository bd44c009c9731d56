package com.obnedor;

import com.obnedor.files.AbstractFile;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordLockException;
import com.obnedor.locks.RecordUnlockException;
import com.obnedor.maintenance.MaintenanceLog;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public abstract class AbstractMaintenancePane extends ContentPane
{
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	*/
	public AbstractMaintenancePane(String title, String recordDescription, AbstractFile file)
	{
		this(title, recordDescription, file, false, false);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param lockRecord true to enable record locking, false to disable.
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
			AbstractFile file, boolean lockRecord)
	{
		this(title, recordDescription, file, null, 35, lockRecord, false);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param recordLength the length of the record ID.
	* @param lockRecord true to enable record locking, false to disable.
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
		AbstractFile file, int recordLength, boolean lockRecord)
	{
		this(title, recordDescription, file, null, recordLength, lockRecord, false);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param lockRecord true to enable record locking, false to disable.
	* @param recordValidation the object to use to validate the
	* input field representing the record key.
	* @param recordLength the length of the record ID.
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
		AbstractFile file, Validation recordValidation, int recordLength, boolean lockRecord)
	{
		this(title, recordDescription, file, recordValidation, recordLength, lockRecord, false);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param lockRecord true to enable record locking, false to disable.
	* @param copyAllowed true to display the "Copy <record description>", false to not
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
			AbstractFile file, boolean lockRecord, boolean copyAllowed)
	{
		this(title, recordDescription, file, null, 35, lockRecord, copyAllowed);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param recordLength the length of the record ID.
	* @param lockRecord true to enable record locking, false to disable.
	* @param copyAllowed true to display the "Copy <record description>", false to not
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
		AbstractFile file, int recordLength, boolean lockRecord, boolean copyAllowed)
	{
		this(title, recordDescription, file, null, recordLength, lockRecord, copyAllowed);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param lockRecord true to enable record locking, false to disable.
	* @param recordValidation the object to use to validate the
	* input field representing the record key.
	* @param recordLength the length of the record ID.
	* @param copyAllowed true to display the "Copy <record description>", false to not
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
		AbstractFile file, Validation recordValidation, int recordLength, boolean lockRecord,
		boolean copyAllowed)
	{
		this(title, recordDescription, file, recordValidation, recordLength, lockRecord, copyAllowed, true);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param lockRecord true to enable record locking, false to disable.
	* @param recordValidation the object to use to validate the
	* input field representing the record key.
	* @param recordLength the length of the record ID.
	* @param copyAllowed true to display the "Copy <record description>", false to not
	* @param clearAllAllowed true to call clearAllFields on next item, false to just clear the id
	* input box
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
		AbstractFile file, Validation recordValidation, int recordLength, boolean lockRecord,
		boolean copyAllowed, boolean clearAllAllowed)
	{
		this(title, recordDescription, file, recordValidation, recordLength, lockRecord,
			copyAllowed, clearAllAllowed, false);
	}
	
	/**
	* Creates a new maintenance pane.
	*
	* @param title the title of the pane.
	* @param recordDescription description of the record, e.g. "Customer".
	* @param file the database file associated with the record.
	* @param lockRecord true to enable record locking, false to disable.
	* @param recordValidation the object to use to validate the
	* input field representing the record key.
	* @param recordLength the length of the record ID.
	* @param copyAllowed true to display the "Copy <record description>", false to not
	* @param clearAllAllowed true to call clearAllFields on next item, false to just clear the id
	* input box
	* @param convNewID true to convert the new record id value to upper case and replace spaces
	* with periods, false to use whatever the user enters
	*/
	public AbstractMaintenancePane(String title, String recordDescription,
		AbstractFile file, Validation recordValidation, int recordLength, boolean lockRecord,
		boolean copyAllowed, boolean clearAllAllowed, boolean convNewID)
	{
		super(title);
		this.recordDescription = recordDescription;
		this.file = file;
		this.lockRecord = lockRecord;
		this.copyAllowed = copyAllowed;
		this.clearAllAllowed = clearAllAllowed;
		this.convNewID = convNewID;
		this.recordLength = recordLength;
		
		initHeaderComponents(recordValidation, recordLength);
	}
	
	private void initHeaderComponents(Validation recordValidation, int recordLength)
	{
		installUserDefinedRequiredAbility();
		statusTracker = new ContentPaneStatusTracker(this);
		
		if (recordValidation == null)
			recordValidation = new Validation("F:" + file.getFileCode(), "MCU");
		recordIDField = new InputField("new_id", recordValidation, recordLength, true);
		newButton = new EButton("new_button", "New " + recordDescription);
		newMenuItem = new EMenuItem(newButton.getText(), KeyEvent.VK_N);
		
		// The field width follows the key length but is clamped to between 10 and 35; for example
		// a length of 6 gives 10 and a length of 50 gives 35.
		int prefWidth = recordLength;
		if (prefWidth > 35)
			prefWidth = 35;
		if (prefWidth < 10)
			prefWidth = 10;
		recordIDField.setPreferredWidth(prefWidth);
		
		newButton.setMnemonic('N');
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
			KeyEvent.CTRL_MASK));
		
		addViewOnlyComponent(newButton);
		addViewOnlyComponent(newMenuItem);
	}

	protected final JPanel getHeaderPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		InputPanel fieldPanel = new InputPanel(new Insets(5, 5, 5, 0));
		fieldPanel.add(recordDescription + " ID", recordIDField);
		
		InputPanel buttonPanel = new InputPanel(new Insets(5, 5, 5, 5));
		buttonPanel.add(newButton);
		
		/*
		* Add listeners.
		*/
		recordIDField.addInputChangeListener(this);
		newButton.addActionListener(this);
		newMenuItem.addActionListener(this);
		
		panel.add(fieldPanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.EAST);
		panel.add(new JSeparator(), BorderLayout.SOUTH);
		
		return panel;
	}

	public final ContentPaneStatusTracker getStatusTracker()
	{
		return statusTracker;
	}
	
	/**
	 * Toggles the "Next Item" menu item enabled / disabled
	 * 
	 * @param enabled true to enable the Next Item menu item, false
	 * to disable
	 */
	public void setNextItemEnabled(boolean enabled)
	{
		nextMenuItem.setEnabled(enabled);
	}
	
	/**
	 * @param is_copy true if it's being called by copyRecord
	 */
	protected boolean isCreateNewOk(boolean is_copy)
	{
		return true;
	}
	
	/**
	 * @param is_copy true if it's being called by copyRecord
	 */
	protected final boolean createNewRecord(boolean is_copy)
	{
		if (!isCreateNewOk(is_copy))
			return false;
		
		String newID = "";
		
		while (true)
		{
			// A fresh field each pass keeps a rejected ID from showing up again in the next
			// prompt, and it is sized by recordLength so a new key cannot be longer than a loaded
			// one.
			InputField idField = new InputField("new_record", null, recordLength, true);
			newID = EclipseOptionPane.showInputDialog("new_record", this,
					"Enter New " + recordDescription + " ID", idField).toString(1, 1);
			
			// Empty or null input means the dialog was dismissed, so the loop ends and the current
			// record stays on screen; a duplicate ID instead shows an error and asks again.
			if (newID == null || newID.isEmpty())
			{
				newID = "";
				recordIDField.requestFocus();
				return false;
			}
			
			if (convNewID)
			{
				// With convNewID set, "ab c" becomes "AB.C" before the existence check, so the
				// check and the saved key always agree.
				newID = newID.toUpperCase();
				newID = newID.replace(" ", ".");
			}
			
			/*
			* Error out if this record key already exists in the file. The user will have
			* to choose a different one. If the record doesn't exist then allow the user
			* to use it.
			*/
			if (loadRecord(newID, true))
				EclipseOptionPane.showErrorMessage("new_error", this,
					recordDescription + " \"" + newID + "\" already exists!");
			else
			{
				// The old record's lock is released before the ID changes, because afterwards
				// recordIDField holds the new ID and the lock could no longer be found by key. A
				// view-only pane holds no lock of its own to release.
				if (is_copy && !isViewOnly())
					deleteRecordLock();
				
				statusTracker.markNew();
				recordIDField.setValue(newID);
				// Marks the key as never locked, so deleteRecordLock skips it until resetScreen
				// clears this flag.
				newRecordID = true;
				setIDOnly(false);
				createNewRecordImpl(newID);
				return true;
			}
		}
	}

	protected final boolean loadRecord(String recordID, boolean checkOnly)
	{
		if (checkOnly)
			return (Tools.readRecord(file.getFileCode(), recordID) != null);
		
		if (!loadRecordImpl(recordID))
		{
			recordIDField.requestFocus();
			return false;
		}
		else
		{
			// The lock is taken only after loadRecordImpl succeeds, so a missing record never
			// leaves a lock behind.
			if (lockRecord)
			{
				try
				{
					RecordLock.createRecordLock(file.getFileCode(), recordID,
						getClass().getName() + ".loadRecord(" + recordID + ")");
				}
				catch (RecordLockException ex)
				{
					// Locking failed, most likely because another user holds the record, so the
					// record stays displayed but read-only instead of being refused.
					RecordLock.handleStandardErrorMessage(AbstractMaintenancePane.this, ex);
					setViewOnly(true);
				}
			}
			
			setIDOnly(false);
			statusTracker.refreshStatusLabel();
			
			EComponent focus = getDefaultFocusComponent();
			if (focus != null)
				focus.requestFocus();
			
			return true;
		}
	}
	
	/*
	* If the return value is true, the pane controller should reset the screen
	* and set focus to the record key field.
	*/
	/**
	 * @return True to reset screen and set focus on ID field
	 */
	private final boolean deleteRecord()
	{
		// Deleting is refused while any lock exists on the key; a lock held by this pane itself
		// also counts.
		if (lockRecord && RecordLock.isRecordLocked(
				file.getFileCode(), recordIDField.getID()))
		{
			EclipseOptionPane.showErrorMessage("delete_error", this,
				"Record locked by another user and/or process. Cannot delete record.");
			
			return false;
		}
		
		int ans = EclipseOptionPane.showDeleteDialog(
			"delete_record", this, file.getFileCode(), new StringBuffer());
		// The dialog answer is compared with 6, the same value saveRecord uses to mean "proceed";
		// any other answer leaves the record and its lock untouched.
		if (ans == EclipseOptionPane.YES_OPTION)
		{
			if (lockRecord)
			{
				// The record is removed before its lock, so no other process can lock and edit the
				// record between the two steps.
				deleteRecordImpl();
				
				try
				{
					RecordLock.deleteRecordLock(file.getFileCode(), recordIDField.getID());
				}
				catch (RecordUnlockException ex)
				{
					//If this happens, then we have a problem, but we essentially just
					//want to fail silently.
				}
			}
			else
				deleteRecordImpl();
			
			return true;
		}
		else
			return false;
	}
	
	protected void copyRecord()
	{
		// Save current record before copying
		if (saveRecord(false) == false)
			return;
		
		/*
		* Process similar to createNewRecord(). The user chooses a new key for the copy.
		*/
		if (createNewRecord(true))
		{
			// New ID chosen; copy the current record's values to the new ID
			setViewOnly(false);  // Let user edit copied record
			
			// file.getValue() still holds the values of the record that was current when the copy
			// began, because createNewRecord only checks existence with loadRecord(newID, true)
			// and never loads the new key.
			EDynArray copyRecord = file.getValue();
			file.setValue(recordIDField.getID(),
					copyRecord, true, false);  // No lock check here because it just happened
			
			copyRecordImpl();
		}
		
		return;
	}

	/**
	* Save the record. This call will do nothing if the record has not been changed.
	* @param skip_prompt skip save dialog option
	* @return boolean true if saved or exists without changes, false if save dialog cancelled (don't leave screen)
	*/
	protected final boolean saveRecord(boolean skip_prompt)
	{
		if (isViewOnly())
			return true;
		
		if (statusTracker.isChanged())
		{
			// The same lock check as deleteRecord; it blocks saving whenever any lock exists on
			// the key.
			if (lockRecord && RecordLock.isRecordLocked(
					file.getFileCode(), recordIDField.getID()))
			{
				EclipseOptionPane.showErrorMessage("delete_error", this,
					"Record locked by another user and/or process. Cannot save record.");
				
				return false;
			}
			
			StringBuffer comment = new StringBuffer();
			
			int ans;
			// Save from the menu passes true, so it goes straight to the required-field checks and
			// saves with an empty comment, while the prompted path never saves with an empty
			// comment because it substitutes "**".
			if (skip_prompt == true)
				ans = 6;
			else
			{
				ans = EclipseOptionPane.showSaveDialog(
						"save_record", this, file.getFileCode(), "", comment);
				
				if (comment.toString().isEmpty())
					comment = new StringBuffer("**");
			}
			
			// An answer of 0 cancels, so the caller must stay on the screen; any answer other than
			// 0 or 6 returns true without saving, leaving the changed flag set.
			if (ans == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else if (ans == EclipseOptionPane.YES_OPTION)
			{
				// The required-field checks run only after the user agrees to save, so a failed
				// check returns false and keeps the user on the screen with the changes unsaved.
				if (!checkRequiredFields() || !checkRequiredFieldsByRule())
					return false;
				
				saveRecordImpl(comment);
				statusTracker.clearChanged();
			}
		}
		
		return true;
	}
	
	private void resetScreen()
	{
		// When clearAllAllowed is false, only the ID box is emptied and the other fields keep
		// their values for the next record.
		if (clearAllAllowed)
			clearAllFields();
		else
			recordIDField.setValue("");
		// View-only is cleared here because a failed lock on the previous record must not carry
		// over to the next one.
		setViewOnly(false);
		setIDOnly(true);
		recordIDField.requestFocus();
		statusTracker.reset();
		newRecordID = false;
		resetScreenImpl();
	}
	
	private void deleteRecordLock()
	{
		// A new record was never locked on load, and a view-only pane either failed to get the
		// lock or has none, so releasing here could drop another user's lock.
		if (!lockRecord || isViewOnly() || newRecordID)
			return;
		
		try
		{
			RecordLock.deleteRecordLock(file.getFileCode(), recordIDField.getID());
		}
		catch (RecordUnlockException ex)
		{
			RecordLock.handleStandardErrorMessage(AbstractMaintenancePane.this, ex);
		}
	}
	
	@Override
	public final void frameOpened(EclipseFrameEvent evt)
	{
		setIDOnly(true);
		frameOpenedImpl(evt);
	}
	
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	@Override
	public final EMenu[] getExternalMenus()
	{
		EMenu[] menus;
		EMenu[] addlMenus = getExternalMenusAdditional();
		int menu_idx;
		// A "File" menu supplied by the subclass is reused in slot 0 instead of creating a second
		// one. If several are supplied, only the last is kept, and the array then has empty
		// trailing slots.
		if (addlMenus != null)
		{
			int menu_count = addlMenus.length;
			boolean file_found = false;
			for (EMenu menu : addlMenus)
			{
				if (menu.getText().equals("File"))
				{
					file_found = true;
					break;
				}
			}
			if (!file_found)
				menu_count++;
			menus = new EMenu[menu_count];
			// Slot 0 is reserved for the File menu, so any other extra menus start at index 1.
			menus[0] = new EMenu("File", 'F', this);
			menu_idx = 0;
			for (int idx = 0; idx < addlMenus.length; idx++)
			{
				if (addlMenus[idx].getText().equals("File"))
				{
					menus[0] = addlMenus[idx];
					menus[0].addSeparator();
					continue;
				}
				else
				{
					menu_idx++;
					menus[menu_idx] = addlMenus[idx];
				}
			}
		}
		else
		{
			menus = new EMenu[1];
			menus[0] = new EMenu("File", 'F', this);
		}
		
		menus[0].add(newMenuItem);
		menus[0].addSeparator();
		menus[0].addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L, this, false, true);
		menus[0].addItem("Save " + recordDescription, KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		if (copyAllowed)
			menus[0].addItem("Copy " + recordDescription, KeyEvent.VK_C, 0, this, false, true);
		menus[0].addItem("Delete " + recordDescription, KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
		menus[0].addSeparator();
		// nextMenuItem is assigned only here, so setNextItemEnabled must not be called before the
		// menus are built.
		nextMenuItem = menus[0].addNextItem(KeyEvent.VK_I, false, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		return menus;
	}
	
	@Override
	public final void setIDOnly(boolean value)
	{			
		recordIDField.setEditable(value);
		newButton.setEnabled(value);
		newMenuItem.setEnabled(value);
		super.setIDOnly(value);
		setIDOnlyImpl(value);
	}

	public final void setRecordID(String recordID, boolean fire_change_event)
	{
		setRecordID(recordID, recordID, fire_change_event);
	}
	
	public final void setRecordID(String recordID, String display, boolean fire_change_event)
	{
		recordIDField.setValue(recordID, display, fire_change_event);
	}
	
	public void setLockRecord(boolean value)
	{
		lockRecord = value;
	}

	@Override
	public final void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();
		String new_id = evt.getNewID();
		
		// A non-empty key entered in the ID field loads that record, while an empty key is passed
		// on to the subclass handler like any other field change.
		if (source == recordIDField && !new_id.isEmpty())
			loadRecord(new_id, false);
		else if (inputValueChangedImpl(evt))
			statusTracker.markChanged();
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		String command = evt.getActionCommand();
		
		if (source == newButton || source == newMenuItem)
			createNewRecord(false);
		else if (command.equals("Change Log"))
		{
			MaintenanceLog maintLog = new MaintenanceLog(
					file.getFileCode(), recordIDField.getID(), "");
			EclipseWindowController.createWindow(this, maintLog);
		}
		else if (command.equals("Save " + recordDescription))
			saveRecord(true);
		else if (command.equals("Copy " + recordDescription))
			copyRecord();
		else if (command.equals("Delete " + recordDescription))
		{
			if (deleteRecord())
				resetScreen();
		}
		else if (command.equals("Next Item"))
			doNextItem();
		else if (command.equals("Exit"))
			closeWindow();
		else
			actionPerformedImpl(evt);
	}
	
	/**
	 * Method which is called when Next Item is selected.  Can be overridden to alter behavior in child
	 * classes.
	 */
	protected void doNextItem()
	{
		// If the user cancels the save prompt, nothing is reset and the lock is kept.
		if (saveRecord(false) == false)
			return;

		deleteRecordLock();
		resetScreen();
	}
	
	@Override
	public final boolean windowCloseAllowed()
	{
		if (statusTracker.isChanged())
		{
			if (saveRecord(false) == false)
				return false;
		}
		
		// The lock is released before the subclass check, so if windowCloseAllowedImpl returns
		// false the window stays open with the record no longer locked.
		deleteRecordLock();
		
		return windowCloseAllowedImpl();
	}
	
	public void frameOpenedImpl(EclipseFrameEvent evt) {}
	public EMenu[] getExternalMenusAdditional() { return null; }
	public boolean inputValueChangedImpl(InputChangeEvent evt) { return true; }
	public void actionPerformedImpl(ActionEvent evt) {}
	public void setIDOnlyImpl(boolean value) {}
	public boolean windowCloseAllowedImpl() { return true; }
	
	protected abstract void createNewRecordImpl(String newID);
	protected abstract boolean loadRecordImpl(String recordID);
	protected abstract void deleteRecordImpl();
	protected abstract void saveRecordImpl(StringBuffer comment);
	protected abstract void copyRecordImpl();
	protected abstract void resetScreenImpl();
	protected abstract EComponent getDefaultFocusComponent();

	private ContentPaneStatusTracker statusTracker;
	private String recordDescription;
	private AbstractFile file;
	private boolean lockRecord;
	private boolean copyAllowed;
	private boolean clearAllAllowed = true;
	private boolean convNewID = false;
	private boolean newRecordID = false;
	private int recordLength;
	
	protected InputField recordIDField;
	protected EButton newButton;
	protected EMenuItem newMenuItem;
	protected EMenuItem nextMenuItem;
}
