/*
 * A dialog pane that collects Windows Direct export settings (folder, file name, export format,
 * forced overwrite and headings) and, when OK is pressed, writes them into the settings array
 * handed to the constructor. The caller sees those changes because the same array object is kept.
 * initContent builds every field, so it must run before any input change or button event is
 * handled. Folder and file name edits come back through inputValueChanged and are checked as they
 * happen. Folder checks depend on the level and detail list of the WIN.DIRECT.CREATE.DIR
 * authorization key. Folder existence and creation go through the JAVA.VERF.WINDOW.DIR subroutine.
 */
package com.obnedor.reports;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Dialog to prompt the user for Windows Direct options when exporting a report.
 *
 */
public class ReportWindowsDirectDialog extends ContentPane implements InputChangeListener
{

	private static final long serialVersionUID = 1L;
  private InputField                        folder_field;
  private InputField                        file_name_field;
  private InputField                        format_field;
  private InputField                        override_field;
  private InputField                        heading_field;
	/**
	 * Export format labels in attribute 1. A format's 1-based position in this list is the code
	 * that gets stored, so the order of the labels matters.
	 */
	private EDynArray									          choices;
	/**
	 * Settings array: initContent reads value 3 (file name) and value 4 (format). actionPerformed
	 * writes values 1 to 6.
	 */
	private EDynArray														windows_direct_data;
  /**
   * Base directory: it prefixes folder paths when they are checked, is passed to the directory
   * subroutine and is stored as value 1 on OK.
   */
  private static final String ROOT_PATH         = "/u2/exports/";

  public ReportWindowsDirectDialog()
  {
    // Starts from an empty settings array, which actionPerformed fills in when OK is pressed.
    this(new EDynArray());
  }

  /**
   * Constructs a ReportWindowsDirectDialog.
   */
  public ReportWindowsDirectDialog(EDynArray windowsDirectData)
  {
  	this.windows_direct_data = windowsDirectData;
	}

  /**
   * This show a dialog box prompting the user for Windows Direct parameters.
   */
	public void initContent()
	{
		// Rebuilt on each initContent call, and it must hold the same order that actionPerformed
		// uses to turn a label back into its position.
		choices = new EDynArray();
    choices.set(1, 1, "Text - (UNIX Format)");
    choices.set(1, 2, "Text - (Windows Format)");
    choices.set(1, 3, "Spreadsheet (Tab Separated)");
    choices.set(1, 4, "ASCII,LF=CR/LF,Tab col&pad");
    choices.set(1, 5, "Spreadsheet (standard CSV)");
    choices.set(1, 6, "Fix Block - Remove LF");
    choices.set(1, 7, "Binary");
    choices.set(1, 8, "Spreadsheet (CSV, LF endings)");

    // Folder and file name changes are sent to inputValueChanged so they can be checked and
    // reverted to their old values if rejected.
    folder_field = new InputField("folder_inp", null, -1, true);
    folder_field.setValidateOnEnter(true);
    folder_field.setVerifyOnDuplicates(true);
    folder_field.addInputChangeListener(this);

    file_name_field = new InputField("fileName_inp", null, -1, true);
    file_name_field.setValidateOnEnter(true);
    file_name_field.setVerifyOnDuplicates(true);
    file_name_field.addInputChangeListener(this);
    // The format must be one of the choices labels, with the list used for both the IDs and the
    // descriptions.
    format_field = new InputField("format_inp", new DataValidation(choices, choices), -1, true);

    override_field = new InputField("override_inp", new YNValidation(), -1, true);
    heading_field = new InputField("heading_inp", new YNValidation(), -1, true);

    folder_field.setPreferredWidth(15);
    format_field.setValue(choices.get(1, 1).toString());
    override_field.setValue("", "No");
    heading_field.setValue("", "No");

    InputPanel  p     = new InputPanel();
    p.add("Windows Folder", folder_field);
    p.add("File Name", file_name_field);
    p.add("Export Format", format_field);
    p.add("Force Overwrite", override_field);
    p.add("Export Headings", heading_field);

    JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
    bp.add(new EButton("ok_btn", "OK", 'O', this));
    bp.add(new EButton("cancel_btn", "Cancel", 'C', this));

    setLayout(new BorderLayout());
    add(p, BorderLayout.NORTH);
    add(bp, BorderLayout.SOUTH);
		setTitle("Windows Direct Options");

		folder_field.setValue(EclipseSession.getUserID());
		file_name_field.setValue(windows_direct_data.get(1, 3).toString());
		String fmt = windows_direct_data.get(1, 4).toString();
		// A purely numeric stored format is treated as a position in choices, so "3" shows as
		// "Spreadsheet (Tab Separated)". Any other text is shown as it is.
		format_field.setValue(fmt.matches("\\d{1,9}") ? choices.get(1, Integer.parseInt(fmt)).toString() : fmt);
	}

  /**
   * get the windows direct settings array
   * 
   * @return array
   */
  public EDynArray getWindowsDirectData()
  {
    return windows_direct_data;
  }

  /**
   * Detects input changes on either the Folder or File Name fields and responds accordingly.
   * 
   * 
   * @param e
   *          - The InputChangeEvent that occurred.
   */
  public void inputValueChanged(InputChangeEvent e)
  {
    // Only the folder and file name fields are checked. Changes to other fields are ignored here.
    if(e.getSource().equals(folder_field))
    {
      checkFolder(e.getNewID(), e.getOldID());
    }
    else if(e.getSource().equals(file_name_field))
    {
      checkFileName(e.getNewID(), e.getOldID());
    }
  }

  /**
   * Checks the file name for questionable characters.
   * 
   * 
   * @param new_id -
   *          The new File Name entered as a String.
   * @param old_id -
   *          The old File Name as a String.
   */
  private void checkFileName(String new_id, String old_id)
  {
    // A file name is accepted only once a folder has been chosen. Otherwise the field is reset to
    // the old ID.
    if (folder_field.getID().equals(""))
    {
      EclipseOptionPane.showErrorMessage("checkFileName1", this, "Please enter a folder name first ! ");

      folder_field.requestFocus();
      file_name_field.setValue(old_id, new_id);

      return;
    }

    if (new_id.equals(""))
    {
      EclipseOptionPane.showErrorMessage("checkFileName2", this, "Please enter a file name");

      file_name_field.requestFocus();
      return;
    }

    // Existence-check path, e.g. folder "reports" and file "sales.txt" give
    // "/u2/exports//reports/sales.txt".
    String dir_path = "/u2/exports//" + folder_field.getID() + "/" + new_id;

    if (hasBadChars(new_id))
    {
      String err_msg = new_id + " is not a valid file name. \n"
                     + "The following characters \\/:*?\"<>| or a space cannot be used.";
      EclipseOptionPane.showErrorMessage("checkFileName3", this, err_msg);
      file_name_field.setValue(old_id);
    }
    else if (Tools.doesFileExist(dir_path))
    {
      // Answering yes also sets Force Overwrite to "1"/"Yes" so that flag agrees with the choice.
      // Any other answer restores the old file name.
      int op = EclipseOptionPane.showConfirmDialog("checkFileName4", this,
        "File " + new_id + " already exists .Do you want to overwrite it?", getTitle(), EclipseOptionPane.YES_NO_OPTION);

      if (op != EclipseOptionPane.YES_OPTION)
      {
        file_name_field.setValue(old_id);
      }
      else
      {
      	override_field.setValue("1", "Yes");
      }
    }
  }

  /**
   * Permission to use the command depends on whether the user holds the WIN.DIRECT.CREATE.DIR authorization key
   * @param parent - ContentPane - the parent content pane
   */
  public boolean shouldShowPane(ContentPane parent)
  {
  	// Only the authorization key is consulted; the parent pane plays no part in the result.
  	return Authorization.checkKey("WIN.DIRECT.CREATE.DIR");
  }
  
  /**
   * Checks the Folder name for questionable characters.
   * 
   * 
   * @param new_folder -
   *          The new Folder name entered as a String.
   * @param old_id -
   *          The old Folder name as a String.
   */
  private void checkFolder(String new_folder, String old_id)
  {
    // Backslashes are turned into slashes, so "a\b" is checked as "a/b".
    String  new_id = new_folder.replace('\\', '/');
    String  dir    = ROOT_PATH + new_id;
    boolean err    = false;

    // Rejects parent-directory segments. Because ROOT_PATH is prefixed first, input like "../x"
    // becomes "/u2/exports/../x" and is also caught.
    if ((dir.indexOf("/../")) >= 0 || dir.endsWith("/.."))
    {
      err = true;
    }

    if ((dir.indexOf("<") >= 0) || (dir.indexOf("*") >= 0) || (dir.indexOf(">") >= 0) || (dir.indexOf(":") >= 0)
      || (dir.indexOf("?") >= 0) || (dir.indexOf("|") >= 0))
    {
      err = true;
    }

    // "new" is reserved because it matches the NEW entry offered in the folder menu for levels
    // above 2.
    if (new_id.equalsIgnoreCase("new"))
    {
      err = true;
    }

    if (err)
    {
      EclipseOptionPane.showErrorMessage("checkFolder", this, new_id + "  is not a valid directory");

      folder_field.setValue(old_id);

      return;
    }

    // Level below 2: the folder must be one of the user's listed folders. Level 2: only the first
    // path segment is checked. Above 2: a listed folder or a new one may be used.
    int       level      = Authorization.getLevel("WIN.DIRECT.CREATE.DIR");
		EDynArray user_dirs	 = new EDynArray();

    // The folder list is loaded only when the user holds the key without superuser rights;
    // otherwise it stays empty.
    if(Authorization.checkKeyWithoutSuperuser("WIN.DIRECT.CREATE.DIR"))
    {
      user_dirs.setValue(Authorization.getDetail("WIN.DIRECT.CREATE.DIR", this));
    }

    if ((level < 2) && user_dirs.toString().equals(""))
    {
      EclipseOptionPane.showErrorMessage("checkFolder2", this, "No folder specified for user");

      folder_field.setValue(old_id);

      return;
    }
    else if (((level < 2) && !user_dirs.toString().equals("")))
    {
      // A position of 0 or less means the typed folder is not listed, so the user must pick one
      // from the menu or the old value is restored.
      int pos = Tools.locate(new_id, user_dirs, 1, 1);

      if (pos <= 0)
      {
        String id = showMenu(user_dirs);

        if (id == null)
        {
          folder_field.setValue(old_id);

          return;
        }

        folder_field.setValue(id);
      }
      else
      {
        folder_field.setValue(new_id);
      }
    }
    else if (level == 2)
    {
      String id    = new_id;
      // Only the top folder is matched, so "sales/q1" is looked up as "sales".
      String tst_id = Tools.field(new_id, "/", 1);
      int    pos    = Tools.locate(tst_id, user_dirs, 1, 1);

      if (pos < 0)
      {
        id = showMenu(user_dirs);

        if (id == null)
        {
          id = old_id;
        }
      }

      folder_field.setValue(id);
    }
    else if ((level > 2) && !user_dirs.toString().equals(""))
    {
      String id  = new_id;
      int    pos = Tools.locate(new_id, user_dirs, 1, 1);

      if (pos <= 0)
      {
        // NEW is added at the top of the menu. Picking it keeps the typed name as a new folder.
        user_dirs.insert(1, 1, "NEW");

        id = showMenu(user_dirs);

        if (id == null)
        {
          id = old_id;
        }
        else if (id.equalsIgnoreCase("new"))
        {
          id = new_id;
        }
      }

      folder_field.setValue(id);
    }

    // checkDir returns true on failure, so here true means the folder does not exist. Declining to
    // create it, or a failed creation, restores the old folder.
    if (checkDir("CHECK.EXIST", folder_field.getID()))
    {
      int op = EclipseOptionPane.showConfirmDialog("checkFolder3", this, "The specified folder does not exist. Do you want to create a new one?", getTitle(),
        EclipseOptionPane.YES_NO_OPTION);

      if (op == EclipseOptionPane.YES_OPTION)
      {
        if (checkDir("CREATE.DIR", folder_field.getID()))
        {
          EclipseOptionPane.showErrorMessage("checkFolder4", this, "System could not create directory : " + folder_field.getID() + "\nPlease enter a different folder name");

          folder_field.setValue(old_id);
        }
      }
      else
      {
        folder_field.setValue(old_id);
      }
    }
  }

  /**
   * Shows the Available Folders menu and returns the selected folder.
   * 
   * 
   * @param user_dirs -
   *          The user directories as a dynamic array.
   * 
   * @return id -
   *          the selected folder, or null if none was selected
   */
  private String showMenu(EDynArray user_dirs)
  {

    MenuTableDialog dialog = new MenuTableDialog(this, "Available Folders", user_dirs, user_dirs);
    dialog.showDialog();

    String id = dialog.getSelectedID();

    // An empty selection is turned into null, so callers treat a cancelled menu and an empty pick
    // the same way.
    if (id == null || id.toString().equals(""))
    {
    	return null;
    }

    return id;
  }

  /**
   * Run the JAVA.VERF.WINDOW.DIR subroutine
   * 
   * @param type -
   *          The JAVA.VERF.WINDOW.DIR subroutine call type.
   * @param id -
   *          The id to be passed in the subroutine.
   * 
   * @return boolean -
   *          true- error
   */
  private boolean checkDir(String type, String id)
  {
    // Starts as true so that an exception during the call counts as a failure. The subroutine
    // returns its flag in argument 1.
    boolean          failed = true;
    EclipseSubroutine sub    = new EclipseSubroutine("JAVA.VERF.WINDOW.DIR", 4);

    sub.setArg(0, type);
    sub.setArg(2, id);
    sub.setArg(3, ROOT_PATH);

    try
    {
      sub.call();
      failed = Tools.uniBoolean(sub.getArg(1));
    }
    catch (Exception ex)
    {
      LOGGER.error("Failed to complete call to subroutine JAVA.VERF.WINDOW.DIR.", ex);
    }

    return failed;
  }

  /**
   * Checks the string for questionable characters such as //"<>| or a space.
   * 
   * 
   * @param inp_str -
   *          The string that is being checked.
   * 
   * @return boolean -
   *          Whether the string has bad characters or not.
   */
  private boolean hasBadChars(String inp_str)
  {
    // Returns true if any of the nine listed characters appears, e.g. "my report.txt" fails
    // because of the space.
    if ((inp_str.indexOf("<") < 0) && (inp_str.indexOf("*") < 0) && (inp_str.indexOf("\"") < 0) && (inp_str.indexOf("/") < 0) && (inp_str.indexOf(">") < 0) && (inp_str.indexOf(":") < 0) && (inp_str.indexOf("?") < 0) && (inp_str.indexOf("|") < 0) && (inp_str.indexOf(" ") < 0))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * the action (ok or cancel) performed triggered the event
   * 
   * @param e - ActionEvent - the action triggered this event
   */
  public void actionPerformed(ActionEvent e)
  {
  	// OK saves only when folder, file name and format are all set; otherwise it shows an error and
  	// returns without closing. Any other command closes the pane without changing the settings.
  	if (e.getActionCommand().equals("OK"))
  	{
			if (folder_field.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("actionPerformed1", this, "Please enter a folder name");
				folder_field.requestFocus();
				return;
			}
			
			if (file_name_field.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("actionPerformed2", this, "Please enter a file name");
				file_name_field.requestFocus();
				return;
			}
			
			if (format_field.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("actionPerformed3", this, "Please enter a format option");
				format_field.requestFocus();
				return;
			}
			
			windows_direct_data.set(1, 1, ReportWindowsDirectDialog.ROOT_PATH);
			windows_direct_data.set(1, 2, folder_field.getID());
			windows_direct_data.set(1, 3, file_name_field.getID());
			// The format is stored as its 1-based position in choices, e.g. "Binary" is saved as
			// "7", which initContent turns back into the label.
			int pos = Tools.locate(format_field.getID(), choices, 1, 1);
			windows_direct_data.set(1, 4, "" + pos);
			windows_direct_data.set(1, 5, override_field.getID());
			windows_direct_data.set(1, 6, heading_field.getID());
		}
  	
  	// Reached after a successful OK and on Cancel, so the pane closes in both cases.
  	this.closeWindow();
  }
  
  private static final Logger  LOGGER = Logger.getLogger(ReportWindowsDirectDialog.class);
}
