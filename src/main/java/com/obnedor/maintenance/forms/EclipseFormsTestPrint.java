package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Screen that sets, for one branch, whether each form overrides the system-wide Eclipse Forms
 * setting: no override, all users, or a list of users. The screen is built from the form list the
 * host returns in init(), so the form panels and per-form arrays all have forms_count entries.
 */
public class EclipseFormsTestPrint extends Switchable implements ActionListener, InputChangeListener
{

	/**
	 * Creates a new instance.
	 * @param parent the parent ContentPane where this screen will be shown
	 * @param forms_enabled whether Eclipse Forms is enabled for the system
	 */
	public EclipseFormsTestPrint(ContentPane parent, boolean forms_enabled)
	{
		this.parent = parent;
		this.forms_enabled = forms_enabled;
		// init() must run first: it sets forms_count, the per-form arrays and button_labels, which
		// createForms() and the radio groups depend on. If the host call fails, init() sets them
		// up with no forms.
		init();
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		createForms();
		// The scroll pane stays empty until the first branch is entered; inputValueChanged() then
		// sets formPanel as its view.
		scrollPane = new JScrollPane();
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Builds the top panel with the info text and the branch input field.
	 * @return the top panel
	 */
	protected JPanel createTopPanel()
	{
		JPanel top_panel = new JPanel();
		top_panel.setLayout(new BoxLayout(top_panel, BoxLayout.PAGE_AXIS));
		top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		// BRANCH ---
		branch_field = new BranchInputField("branch_field", 25, false, true, false);
		branch_field.setAsInitialIDField(true);
		branch_field.addInputChangeListener(this);
		branch_field.setVerifyOnDuplicates(true);

		JEditorPane infoPanel = new JEditorPane();
		infoPanel.setBackground(getBackground());
		infoPanel.setOpaque(false);
		infoPanel.setContentType("text/html");
		infoPanel.setEditable(false);
		infoPanel.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		String msg = "<html><br>";
		msg += "Eclipse Forms is currently ";
		msg += (forms_enabled ? "<b>enabled</b>" : "<b>disabled</b>");
		msg += " for the system. Use this screen to ";
		msg += (forms_enabled ? "disable" : "enable");
		msg += " Eclipse Forms at the<br>specified branch, ";
		msg += "for the specified forms, for specific users. ";
		msg += "<br>&nbsp;";

		infoPanel.setText(msg);

		top_panel.add(infoPanel);

		JPanel mid_panel = new JPanel(new BorderLayout(5, 5));
		mid_panel.add(Tools.createLabel("Branch", 'C', branch_field), BorderLayout.WEST);
		mid_panel.add(branch_field, BorderLayout.CENTER);
		JSeparator tmpJSep = new JSeparator(JSeparator.HORIZONTAL);
		mid_panel.add(tmpJSep, BorderLayout.SOUTH);
		top_panel.add(mid_panel);

		return top_panel;
	}

	protected void createForms()
	{
		formPanel = new JPanel();
		formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.PAGE_AXIS));
		for (int id = 0; id < forms_count; id++)
			formPanel.add(createForm(formProps[id][0], formProps[id][1], id));
	}

	protected JPanel createForm(String form_name, String form_id, int id)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(form_name));
		ImageIcon icon = new ImageIcon(EclipseMainWindow.class.getResource("images/form_icon.png"));

		String[] buttons = new String[3];
		buttons[0] = button_labels[NO_OVERRIDE];
		buttons[1] = button_labels[ALL_USERS];
		buttons[2] = button_labels[SPECIFIC_USERS];
		formsGroup[id] = new FormsButtonGroup("form~" + form_id, form_id, buttons, 3, 1);

		JPanel userPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.LINE_START;
		userPanel.add(formsGroup[id], gc);
		EButton button = new EButton("button~" + form_id, "Specify Users...");
		button.addActionListener(this);
		gc.gridx++;
		gc.anchor = GridBagConstraints.LAST_LINE_START;
		gc.insets = new Insets(0, 10, 0, 0);
		userPanel.add(button, gc);
		userLabel[id] = new JLabel();
		userLabel[id].setForeground(Color.blue);
		gc.gridx++;
		gc.insets = new Insets(0, 10, 5, 0);
		userPanel.add(userLabel[id], gc);

		gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = 0;
		gc.insets = new Insets(0, 20, 0, 20);
		panel.add(new JLabel(icon), gc);
		gc.gridx++;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.weightx = 1.0;
		gc.insets = new Insets(0, 0, 0, 0);
		panel.add(userPanel, gc);

		return panel;
	}

	protected void init()
	{
		EDynArray valid_forms = new EDynArray();
		// Load all forms ids and their description.
		EclipseSubroutine subr = new EclipseSubroutine("EFORMS.LOAD.VALID.LIST", 1);
		try
		{
			subr.call();
			valid_forms = new EDynArray(subr.getArg(0));
		} catch (SessionException se) {
			String error_message = "Unable to retrieve Eclipse Forms Data from Host!";
			EclipseOptionPane.showErrorMessage("load~error", parent, error_message);
			LOGGER.error(error_message, se);

		}


		saveMenu = new EMenuItem("Save");
		saveMenu.setMnemonic('S');
		saveMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		saveMenu.addActionListener(this);
		saveMenu.setEnabled(false);

		copyMenu = new EMenuItem("Copy to Branches...");
		copyMenu.setMnemonic('B');
		copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK, false));
		copyMenu.addActionListener(this);
		copyMenu.setEnabled(false);


		forms_count = valid_forms.dcount();
		formsGroup = new FormsButtonGroup[forms_count];
		formProps = new String[forms_count][];
		userList = new EDynArray[forms_count];
		origUserList = new EDynArray[forms_count];
		userLabel = new JLabel[forms_count];
		for (int ct = 0; ct < forms_count; ct++)
		{
			formProps[ct] = new String[2];
			// Each attribute of the host list is one form: value 1 is the name shown in the title,
			// value 2 is the form id matched against the branch record.
			formProps[ct][0] = valid_forms.toString(ct + 1, 1);
			formProps[ct][1] = valid_forms.toString(ct + 1, 2);
			userList[ct] = new EDynArray();
			origUserList[ct] = new EDynArray();
		}
		button_labels = new String[3];
		button_labels[0] = "No Override at This Branch";
		// The wording flips with forms_enabled because an override always does the opposite of the
		// system setting. FormsButtonGroup compares selections by these exact strings, so they
		// must stay unique.
		button_labels[1] = (forms_enabled ? "Disable " : "Enable ") + "for All Users at This Branch";
		button_labels[2] = (forms_enabled ? "Disable " : "Enable ") + "for Specific Users at This Branch";
	}

	protected void wasSelected()
	{
		if (!branch.isEmpty())
			loadData();
	}

	protected void loadData()
	{
		//check only for this branch.
		branchData = Tools.readRecord("TERRITORY", branch);
		// Attribute 51 holds the form ids and attribute 52 the matching settings. Both are raised
		// one level so that each form becomes its own attribute, and position n in formIDs pairs
		// with position n in formData.
		formIDs = branchData.get(51).raise(1);
		formData = branchData.get(52).raise(1);
		int attb = 0;
		int id = -1;
		// Reset all entries.
		for (int ct = 0; ct < forms_count; ct++)
		{
			formsGroup[ct].selectNoOverride();
			userLabel[ct].setText("");
			userList[ct] = new EDynArray();
			origUserList[ct] = new EDynArray();
		}
		// Now load the entries.
		for (int ct = 1; ct <= formIDs.dcount(); ct++)
		{
			String form_id = formIDs.toString(ct);
			id = -1;
			// Get the forms id and description loaded at the beginning.
			for (int xref = 0; (xref < formProps.length) && (id < 0); xref++)
			{
				if (formProps[xref][1].equals(form_id))
				{
					id = xref;   //forms id and description
					attb = ct;   //forms id attribute mark in data.
				}
			}
			if (id >= 0)      //forms id found in the branch data
			{
				// In each setting, value 1 is the status ("1" means all users, "2" means specific
				// users, anything else means no override) and value 2 holds the user list.
				if (formData.toString(attb, 1).equals("1"))
				{
					formsGroup[id].selectAllUsers();
				}
				else if (formData.toString(attb, 1).equals("2"))
				{
					formsGroup[id].selectSpecificUsers();
				}
				else
				{
					formsGroup[id].selectNoOverride();
				}
				// Load users even if All Users selected.
				userList[id] = new EDynArray(formData.get(attb, 2).raise(2));
				origUserList[id] = new EDynArray(userList[id]);
				if (userList[id].dcount() > 0)
				{
					userLabel[id].setText(getUserCount(userList[id].dcount()));
				}
				else
				{
					userLabel[id].setText("");
				}
			}
		}
		// Save and Copy stay disabled until a branch is loaded, because both depend on branchData,
		// formIDs and formData.
		saveMenu.setEnabled(true);
		copyMenu.setEnabled(true);
	}

	private String getUserCount(int count)
	{
		return count + (count == 1 ? " User Specified" : " Users Specified");
	}

	private void copyToBranches()
	{
		// Unsaved edits must be saved before copying, because the copy sends the in-memory formIDs
		// and formData. A declined or cancelled save stops the copy. Through Java's dangling else,
		// the else belongs to the inner if, so loadData() runs only after a successful save.
		if (wasChanged())
			if (!saveData())
				return;
		else
			loadData();
		String message = "";
		EDynArray branches = EclipseOptionPane.showInputDialog("branch~copy", parent,
						"Select territory or branch to copy diagnostic configuration to",
								new BranchValidation(1, true), 10);
		// The dialog result is read only through attribute 1; the copy goes ahead only when it
		// holds at least one branch.
		int branch_count = branches.get(1).dcount(1);

		if (branch_count > 0)
		{
			EclipseSubroutine subr = new EclipseSubroutine("ECLIPSE.FORMS.COPY.DIAG", 5);
			// Action 0 is a preview pass and action 1 does the copy. The host message from the
			// preview is shown for confirmation, and only Yes (6) lets the loop go on to action 1.
			// An empty message at either pass skips to the next pass. Any other answer, a closed
			// dialog included, breaks out before the copy is done.
			for (int action = 0; action < 2; action++)
			{
				EDynArray data = new EDynArray();
				data.set(1, formIDs.lower(1));
				data.set(2, formData.lower(1));
				try
				{
					subr.setArg(0,branch);
					subr.setArg(1,branches.get(1).raise(1));
					subr.setArg(2,data);
					subr.setArg(3,action);
					subr.call();
					message = subr.getArg(4);
					if (message.isEmpty())
					{
						continue;
					}
					if (action == 0)
					{
						int ans = EclipseOptionPane.showConfirmDialog("confirm~copy", parent, message,
										"Eclipse Forms Branch Configuration Copy",
										EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
						if (ans == EclipseOptionPane.YES_OPTION)
						{
							continue;
						}
					}
					else
					{
						EclipseOptionPane.showMessageDialog("copy~message", parent, message);
						continue;
					}
					break;
				} catch (SessionException se) {
					String error_message = "Unable to call host routine (ECLIPSE.FORMS.COPY.DIAG) to copy.";
					LOGGER.error(error_message, se);
					EclipseOptionPane.showErrorMessage("copy~message", parent, error_message);
					break;
				}
			}
		}
	}

	private boolean wasChanged()
	{
		// Nothing has been loaded yet, so there is nothing to compare and closing or switching
		// goes ahead without a prompt.
		if ((formIDs == null) || (formData == null))
			return false;
		else
		{
			// This works on copies with the same rules as saveData(), so the check finds changes
			// without touching the loaded data. One side effect is kept: a Specific Users choice
			// with an empty list is reset to No Override on screen.
			EDynArray tempIDs = new EDynArray(formIDs);
			EDynArray tempData = new EDynArray(formData);
			EDynArray[] tempUser = new EDynArray[forms_count];
			for (int ct = 0; ct < forms_count; ct++)
			{
				String form_id = formsGroup[ct].getFormID();
				int pos = tempIDs.locate(form_id, 1);
				tempUser[ct] = new EDynArray(userList[ct]);
				if (formsGroup[ct].isAllUsersSelected())
				{
					// A negative locate result is taken as the sorted insert point with its sign
					// flipped; for example, -3 means insert at position 3 so the ids stay in
					// order.
					if (pos < 0)
					{   //appropriately add the form id to data array.
						pos = Math.abs(pos);
						tempIDs = tempIDs.insert(pos, form_id);
						tempData = tempData.insert(pos, "");
					}
					tempUser[ct] = new EDynArray();
					tempData.set(pos, 1, "1");
				}
				else if (formsGroup[ct].isSpecificUsersSelected())
				{
					if (!userList[ct].equals(""))
					{
						if (pos < 0)
						{
							pos = Math.abs(pos);
							tempIDs = tempIDs.insert(pos,form_id);
							tempData = tempData.insert(pos, "");
						}
						tempData.set(pos, 1, "2");
						tempData.set(pos, 2, userList[ct].lower(2));
					}
					else
					{    //treat it as No override.
						formsGroup[ct].selectNoOverride();
						// A locate position above zero means the id is present, so the entry is
						// removed from both arrays together to keep their positions paired.
						if (pos > 0)
						{
							tempIDs.delete(pos);
							tempData.delete(pos);
						}
					}
				}
				else
				{
					if (pos > 0)
					{
						tempIDs.delete(pos);
						tempData.delete(pos);
					}
					tempUser[ct] = new EDynArray();
				}
			}
			// The state counts as changed only when the serialized ids or settings differ. User
			// lists matter only through the settings they write.
			return (!formIDs.toString().equals(tempIDs.toString()) || !formData.toString().equals(tempData.toString()));
		}
	}

	protected boolean saveData()
	{
		// Any answer other than 0 or 6 returns true with nothing saved, so the caller carries on
		// and the edits are dropped.
		int ans = EclipseOptionPane.showConfirmDialog("save", parent, "Save changes to branch settings?", parent.getTitle(),
								EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
		if (ans == EclipseOptionPane.CANCEL_OPTION)
		{
			return false;
		}
		else if (ans == EclipseOptionPane.YES_OPTION)
		{
			//Make the final changes before going ahead with the update.
			for (int ct = 0; ct < forms_count; ct++)
			{
				String form_id = formsGroup[ct].getFormID();
				int pos = formIDs.locate(form_id, 1);
				if (formsGroup[ct].isAllUsersSelected())
				{
					if (pos < 0)
					{   //appropriately add the form id to data array.
						pos = Math.abs(pos);
						formIDs = formIDs.insert(pos, form_id);
						formData = formData.insert(pos, "");
					}
					userList[ct] = new EDynArray();
					// This sets the whole attribute to "1", which also clears any stored user
					// list; wasChanged() instead sets only value 1.
					formData.set(pos, "1");
				}
				else if (formsGroup[ct].isSpecificUsersSelected())
				{
					if (!userList[ct].equals(""))
					{   //user list provided
						if (pos < 0)
						{ //appropriately add the form id to data array.
							pos = Math.abs(pos);
							formIDs = formIDs.insert(pos, form_id);
							formData = formData.insert(pos, "");
						}
						formData.set(pos, 1, "2");
						formData.set(pos, 2, userList[ct].lower(2));
					}
					else
					{    //treat it as No Override.
						formsGroup[ct].selectNoOverride();
						if (pos > 0)
						{
							formIDs.delete(pos);
							formData.delete(pos);
						}
					}
				}
				else
				{ //This falls under No Override. Simply delete the stuff if it existed before.
					if (pos > 0)
					{
						formIDs.delete(pos);
						formData.delete(pos);
					}
					userList[ct] = new EDynArray();
				}
			}


			// The old copy of the record is passed along with the new one so that updateRecord can
			// compare the two.
			EDynArray old_rec = new EDynArray(branchData);
			branchData.set(51, formIDs.lower(1));
			branchData.set(52, formData.lower(1));
			Tools.updateRecord(parent, branch, branchData, old_rec, false, "", "TERRITORY", true, true);
		}
		return true;
	}


	protected void displayUserList(int data_xref, int screen_xref)
	{
		// screen_xref is -1 when the button's form id matches no loaded form.
		if ((screen_xref < 0) || (screen_xref >= forms_count))
		{
			EclipseOptionPane.showErrorMessage("user~error", parent, "Unable to load user list!");
			return;
		}

		String form_id = formsGroup[screen_xref].getFormID();
		EDynArray users = new EDynArray();
		// The dialog opens with the current user list for this form, whether saved or not.
		if (userList[screen_xref].dcount() > 0) //users already specified for this form.
		{
			users = new EDynArray(userList[screen_xref].get());    //multi~users multivalues in the dialog.
		}
		String form_desc = formProps[screen_xref][0];
		String title = "Specify Users";
		if (!form_desc.isEmpty())
			title += " For " + form_desc;

		MultipleInputDialog multipleUsers = new MultipleInputDialog("multi~users",
						new Validation("F:INITIALS", "MCU"), "", title, users, 8, 10, true, "");

		EclipseWindowController.showDialog(parent, multipleUsers, true);
		if (multipleUsers.getReturnValue().equals("OK"))
		{ //specific users were shown and OK was pressed.
			users = multipleUsers.getData().raise(1);
			boolean sel_users = false;
			if (!users.equals(""))
			{
				sel_users = true;
			}
			//now find the form and set its selection appropriately.
			int id = 0;
			// This searches by form id, although screen_xref already points to the same group,
			// because both come from the same form id.
			while (id < forms_count)
			{
				if (formsGroup[id].getFormID().equals(form_id))
				{
					// just found the form so set even if old selection was specific users.
					if (sel_users)
					{
						formsGroup[id].selectSpecificUsers();
					}
					else
					{
						formsGroup[id].selectNoOverride();
					}
					break;
				}
				id++;
			}
			if (sel_users)
			{  //selected users
				userList[screen_xref] = new EDynArray(users);
				userLabel[screen_xref].setText(getUserCount(users.dcount()));
			}
			else
			{
				userList[screen_xref] = new EDynArray();
				userLabel[screen_xref].setText("");
			}
		}
	}

// METHOD INHERITED FROM Switchable -----------------------------------------

	protected javax.swing.JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem[] items = new EMenuItem[2];
		items[0] = saveMenu;
		items[1] = copyMenu;
		return items;
	}

	public boolean windowCloseAllowed()
	{
		// This is used both when closing and when switching away; a declined save keeps the screen
		// open.
		if (wasChanged())
			return saveData();
		return true;
	}

	public boolean willBeDeselected()
	{
		return windowCloseAllowed();
	}

// METHOD INHERITED FROM ActionListener INTERFACE ---------------------------

	public void actionPerformed(ActionEvent evt)
	{
		String action = evt.getActionCommand();
		if (action.equals("Save"))
			saveData();
		else if (action.equals("Copy to Branches..."))
			copyToBranches();
		else if (action.equals("Specify Users..."))
		{
			Object source = evt.getSource();
			if (source instanceof EButton)
			{
				EButton button = (EButton) source;
				// The button help id is "button~" plus the form id, so field 2 gives the form id.
				String form_id = Tools.field(button.getHelpID(), "~", 2);
				int data_xref = 0;
				// The index is 1-based to match EDynArray attributes; 0 means the branch record
				// has no entry for this form.
				for (int id = 1; id <= formIDs.dcount(); id++)
				{
					if (formIDs.toString(id).equals(form_id))
					{
						data_xref = id;
						break;
					}
				}
				int screen_xref = -1;
				for (int id = 0; id < forms_count; id++)
				{
					if (formProps[id][1].equals(form_id))
					{
						screen_xref = id;
						break;
					}
				}
				displayUserList(data_xref, screen_xref);
			}
		}
	}

// METHOD INHERITED FROM InputChangeListener INTERFACE ----------------------

	public void inputValueChanged(InputChangeEvent evt)
	{
		if (evt.getSource() == branch_field)
		{
			// The first branch entered has no earlier data to save, so it only attaches the form
			// panel.
			if (first_time)
			{
				scrollPane.setViewportView(formPanel);
				first_time = false;
			}
			else
			{
				if (wasChanged())
				{
					if (!saveData())
					{
						// When the save is declined, the old branch is put back in the field so
						// the screen and the loaded data stay in step.
						branch_field.setValue(evt.getOldDisplayString());
						return;
					}
				}
			}
			branch = evt.getNewDisplayString();
			loadData();
		}
	}

// DATA MEMBERS -------------------------------------------------------------

	private ContentPane parent;
	private String branch = "";
	private BranchInputField branch_field;
	private JScrollPane scrollPane;
	private FormsButtonGroup[] formsGroup;    //the forms status for all the forms
	private JLabel[] userLabel;
	private JPanel formPanel;                   //contains all the forms' panels
	private String[][] formProps;               //forms formid and name at screen level.
	private EDynArray branchData;               //the TERRITORY record of the branch.
	private EDynArray formIDs;                  //forms ids from the data array.
	private EDynArray formData;                 //complete forms data, formid and forms status and user list.
	private EDynArray[] userList;               //current users list.
	private EDynArray[] origUserList;           //original users list. Not really used as of now.
	private String[] button_labels;
	private EMenuItem saveMenu;
	private EMenuItem copyMenu;
	private boolean first_time = true;
	private int forms_count;
	private boolean forms_enabled;

// CONSTANTS ----------------------------------------------------------------
	private static final int NO_OVERRIDE = 0;
	private static final int ALL_USERS = 1;
	private static final int SPECIFIC_USERS = 2;

// INNER CLASSES ------------------------------------------------------------

	private class FormsButtonGroup extends EclipseRadioButtonGroup
	{

// CONSTRUCTOR --------------------------------------------------------------

		public FormsButtonGroup(String help_id, String form_id, String[] values, int rows, int cols)
		{
			// Radio group of the three override choices for one form, tagged with the form id. The
			// selection state is the label text of the chosen button.
			super(help_id, values, rows, cols, 0);
			setFormID(form_id);
		}

		public void setFormID(String form_id)
		{
			this.form_id = form_id;
		}

		public String getFormID()
		{
			return form_id;
		}

		public void selectNoOverride()
		{
			setSelectedButton(button_labels[NO_OVERRIDE]);
		}

		public boolean isNoOverrideSelected()
		{
			return getValue().equals(button_labels[NO_OVERRIDE]);
		}

		public void selectAllUsers()
		{
			setSelectedButton(button_labels[ALL_USERS]);
		}

		public boolean isAllUsersSelected()
		{
			return getValue().equals(button_labels[ALL_USERS]);
		}

		public void selectSpecificUsers()
		{
			setSelectedButton(button_labels[SPECIFIC_USERS]);
		}

		public boolean isSpecificUsersSelected()
		{
			return getValue().equals(button_labels[SPECIFIC_USERS]);
		}

// DATA MEMBERS -----------------------------------------------------------

		private String form_id;

	} //end of FormsButtonGroup class
	private static final Logger LOGGER = Logger.getLogger(EclipseFormsTestPrint.class);

}
