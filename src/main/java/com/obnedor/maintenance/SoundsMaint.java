package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseAudioClip;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.SessionException;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.apache.commons.codec.binary.Base64;

/**
 * The SoundsMaint class will maintain message sounds in the Eclipse database.
 * 
 */
public class SoundsMaint extends ContentPane implements ActionListener, MouseListener
{
	/**
	 * Table listing the sounds.
	 */
	private EclipseTable table;

	/**
	 * The list as first loaded, passed with the new list so the server can tell what was added,
	 * replaced or deleted.
	 */
	private EDynArray oldNames;
	private EDynArray oldData;
	private Component menus[];
	private boolean changed;

	private static final String DATA_KEY = "dataKey";

	/**
	 * Constructor
	 */
	public SoundsMaint()
	{
		setTitle("Message Sounds Maintenance");
	}

    /**
     * Method to indicate if this content pane will use external menus and buttons.  This method
     * will cause the content pane frame to be invoked with JMenuBar.
     * @return true if it uses external menus and buttons.
     */
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Method to get any external menus and buttons.  This is a good place to construct
     * the JMenuBar.  The method is called after initContent().
     *
     * @return Component[] the menus and buttons array.
     */
	public Component[] getExternalMenus() {
		return menus;
	}

	/**
	 * Plays the selected sound.
	 */
	protected void playSound()
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage("playSound1", this, "You must select a file first.");
			return;
		}
		
		try
		{
			// The sound is held as Base64 text from getSoundData and decoded by createClip.
			String data = table.getAdditionalData(DATA_KEY, row).toString();
			EclipseAudioClip clip = EclipseAudioClip.createClip(data);
			clip.play();
		}
		catch (Exception e)
		{
			String name = table.getIDValueAt(row, 0);
			String msg = "Could not play the sound " + name + ".";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Invoked when a mouse button has been clicked on a component.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Only a double click plays; a single click just selects the row.
		if (e.getClickCount() == 2)
			playSound();
	}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	public void mouseDragged(MouseEvent e)
	{}

	public void mouseMoved(MouseEvent e)
	{}

	/**
	 *  @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		try
		{
			getData();
		}
		catch (Exception e)
		{
			String msg = "An error has occurred, please try the action again.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			// The window closes without a save prompt when loading fails, since the table holds
			// nothing to save.
			closeWindow(false);
		}
	}

	/**
	 *  @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed()
	{
		if (changed == false)
			return true;
		
		//make sure all the data is sorted correctly for comparison
		TableSortDescriptor sort = new TableSortDescriptor();
		sort.addColumn(0, 0);
		table.setSort(sort);
		
		EDynArray newNames = table.getData();
		EDynArray newData = table.getAdditionalData(DATA_KEY);
		for (int j = 1; j <= newNames.dcount(); j++)
			newNames.set(j, newNames.get(j, 1, 1));
		
		// 6 = save
		int ans = EclipseOptionPane.showSaveDialog(this);
		// Any answer other than save closes the window and throws away all edits.
		if (ans != EclipseOptionPane.YES_OPTION)
			return true;

		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("SOLAR.SOUNDS.UPD.DATA", 5);
			subr.setArg(0, newNames);
			subr.setArg(1, newData);
			subr.setArg(2, oldNames);
			subr.setArg(3, oldData);
			subr.call();
			String errorMessage = subr.getArg(4);
			if (errorMessage.equals(""))
				return true;
			else
			{
				EclipseOptionPane.showErrorMessage("windowClose", this, errorMessage);
				return false;
			}
		}
		catch (SessionException e)
		{
			String msg = "Could not update the sound files.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			// A failed server call keeps the window open once the error has been shown, so
			// the edits are kept and the save can be tried again.
			return false;
		}
	}

	protected void getData() throws SessionException, IOException
	{
		EclipseSubroutine subr = new EclipseSubroutine("SOLAR.SOUNDS.GET.DATA", 3);
		subr.call();
		String errorMessage = subr.getArg(2);
		// A non-empty third argument reports a server error; it is thrown so frameOpened can show
		// it and close.
		if (!errorMessage.equals(""))
			throw new IOException(errorMessage);

		oldNames = new EDynArray(subr.getArg(0));
		oldData = new EDynArray(subr.getArg(1));
		// Names and data are loaded as one set, so the data stays with its row when the table is
		// sorted or rows are deleted.
		table.setData(oldNames, true, DATA_KEY, oldData);
	}

	/**
	 * Adds new sounds
	 */
	protected void doAddSound()
	{
		EFileChooser chooser = createFileChooser();
		int ans = chooser.showSaveDialog(this);

		if (ans != JFileChooser.APPROVE_OPTION)
			return;
		// Saved before the loop so the next chooser opens where the user last looked, even if
		// every file is then skipped.
		setScreenSetting("last_dir", chooser.getSelectedFile().getAbsolutePath());
		
		File[] files = chooser.getSelectedFiles();
		for (int j = 0; j < files.length; j++)
		{
			File file = files[j];
			String newName = getNewSoundName(file);
			// A null means the user cancelled naming this file, so only that file is skipped and
			// the rest are still added.
			if (newName == null)
				continue;
			
			String newData = getSoundData(file);
			if (newData == null)
				continue;
			
			updateTable(newName, newData);
			
			changed = true;
		}
	}

	/**
	 * Gets the name to use for the sound file.
	 * @param soundFile the file.
	 * @return the name to use or null if the user cancels.
	 */
	private String getNewSoundName(File soundFile)
	{
		EDynArray results = EclipseOptionPane.showInputDialog("addSound1", this, "Enter name", soundFile.getName(), 20);
		// An empty result means cancel; a blank name asks again with the same default.
		if (results.equals(""))
			return null;
		else if (results.get(1, 1, 1).equals(""))
			return getNewSoundName(soundFile);
		
		String newName = results.get(1, 1, 1).toString();
		
		int count = table.getRowCount();
		for (int row = 0; row < count; row++)
		{
			// Names match without regard to case, so "Ding" and "ding" count as the same sound.
			if (table.getIDValueAt(row, 0).equalsIgnoreCase(newName))
			{
				String message = "The file name " + newName + " already exists.  Do you want to overwrite this file?";
				int ans = EclipseOptionPane.showConfirmDialog("addSound2", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
				// Answer 6 (yes) keeps the name so updateTable overwrites that row; any other
				// answer asks for a new name.
				if (ans == EclipseOptionPane.YES_OPTION)
					return newName;
				else
					return getNewSoundName(soundFile);
			}
		}
		
		return newName;
	}

	/**
	 * Updates the table with the new name and data.
	 * @param newName The name of the sound file.
	 * @param newData The data for the sound file.
	 */
	private void updateTable(String newName, String newData)
	{
		boolean found = false;
		int count = table.getRowCount();
		for (int row = 0; row < count; row++)
		{
			if (table.getIDValueAt(row, 0).equalsIgnoreCase(newName))
			{
				// The stored name takes the new spelling and case, and the data is replaced in
				// place without adding a row.
				table.setValueAt(newName, row, 0);
				table.setAdditionalData(DATA_KEY, newData, row);
				found = true;
			}
		}
		if (!found)
		{
			// The new row is added at the end, so its index is the row count taken before the add.
			int row = count;
			table.addRow(new EDynArray(newName));
			table.setAdditionalData(DATA_KEY, newData, row);
		}
	}

	/**
	 * Gets the data for the sound.
	 * @param soundFile The file.
	 * @return The data for the sound.
	 */
	private String getSoundData(File soundFile)
	{
		// get the sound data
		try
		{
			// The buffer is sized from the file length, which is cast to int, and filled by one
			// read call.
			byte[] soundData = new byte[(int)soundFile.length()];
			try (FileInputStream fileStream = new FileInputStream(soundFile);
				BufferedInputStream stream = new BufferedInputStream(fileStream))
			{
				stream.read(soundData);
			}
			return new String(Base64.encodeBase64(soundData));
		}
		catch (Exception e)
		{
			String msg = "Could not read the " + soundFile.getName() + " file!";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return null;
		}
	}

	/**
	 * Creates a file chooser listing only wave files.
	 * @return The file chooser.
	 */
	private EFileChooser createFileChooser()
	{
		EFileChooser chooser = new EFileChooser(SoundsMaint.class);
		
		try
		{
			String path = getScreenSetting("last_dir");
			if (!path.equals(""))
			{
				File file = new File(path);
				chooser.setCurrentDirectory(file);
			}
		}
		catch (Exception e)
		{
			// If we can't set the last path in the chooser, just move on.
			LOGGER.warn("Failed to get last path for the sound file chooser.", e);
		}
		
		chooser.setFileFilter(new EclipseSuffixFileFilter("WAV Files", "wav"));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(true);
		return chooser;
	}

	/**
	 * Deletes the selected sound file.
	 */
	protected void deleteSound()
	{
		int row = table.getSelectedRow();
		if (row < 0)
		{
			EclipseOptionPane.showErrorMessage("deleteSound", this, "You must select a row first.");
			return;
		}
		
		table.deleteRow(row);
		changed = true;
	}

	/**
	 * This method must be provided by the implementing class and is the place to create and display all elements the
	 * inheriting contentPane will hold.
	 */
	public void initContent()
	{
		menus = buildMenus();

		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Play");
		items[0].setActionCommand("Play");
		items[0].setParentPane(this);
		items[0].addActionListener(this);

		EclipseTableColumn[] columns = new EclipseTableColumn[1];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Name", false, 20);
		table = new EclipseTable(columns, false, false, true, false);
		
		table.setVisibleRowCount(7);
		table.addMouseListener(this);
		table.setPopupMenuItems(items);
		table.setHelpID("soundTable");

		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);

		changed = false;
	}

	/**
	 * Build the menus.
	 * 
	 * @return menuList array of menu items.
	 */
	private Component[] buildMenus()
	{
		EMenu[] menus = new EMenu[1];
		
		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("Add Sound", 'S', 'S', this);
		menus[0].addItem("Delete Sound", 'D', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Play", 'P', 'P', this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		return menus;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		if (cmd.equals("Add Sound"))
			doAddSound();
		else if (cmd.equals("Delete Sound"))
			deleteSound();
		else if (cmd.equals("Play"))
			playSound();
		else if (cmd.equals("Exit"))
			closeWindow();
	}

	/**
	 * The name of this class.
	 */
	private static final String CLASS_NAME = SoundsMaint.class.getName();

	/**
	 * The logger instance for this class.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
