package com.obnedor.maintenance.branch;

import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PromptsManager;
import com.obnedor.Tools;
import com.obnedor.files.Territory;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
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

/**
 * This class generates check verification branch setup window.
 */
public class BranchCheckVerification extends ContentPane implements
		ActionListener, InputChangeListener, DialogConstants {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a check verification setup window object.
	 * 
	 */
	public BranchCheckVerification(Territory branch, boolean view_only) {
		super("Check Verification Branch Setup");
		this.branch = branch;
		this.view_only = view_only;
		// Set original view only setting.
		setViewOnly(view_only);
	}

	/**
	 * Set up the check verification setup windows content pane.
	 */
	@Override
	public void initContent() {
		// This is evaluated before the copy dialogs are used and is passed to their
		// BranchValidation.
		ignoreAuth = Tools.checkBrAuth("BranchMaint");
		createMenus();
		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	/**
	 * Creates the menus and popup items.
	 */
	protected void createMenus() {
		menus = new EMenu[2];

		// File menu
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addExitItem(this);

		// Copy menu
		menus[1] = new EMenu("Copy", 'C');
		// The action command is the item text, and menuActionPerformed compares it exactly, so
		// renaming an item needs a matching change there.
		menus[1].addItem("Copy From Branch", KeyEvent.VK_F,
				KeyEvent.VK_F, this, true, true);
		menus[1].addItem("Copy To Branch(es)", KeyEvent.VK_T,
				KeyEvent.VK_T, this, true, true);
	}

	/**
	 * Creates the main panel that contains the input fields.
	 * 
	 * @return a JPanel element containing the input fields of the screen.
	 */
	protected JPanel createMainPanel() {
		JPanel main_panel = new JPanel(new BorderLayout());

		// Set up etched border.
		main_panel.setBorder(BorderFactory.createEtchedBorder());

		// The processor value is checked against the CK.COMMUNICATION control, while the other
		// three fields accept any text.
		processor = new InputField("processor_inp",
				new ControlValidation("CK.COMMUNICATION", 1), 20, true);
		processor_id = new InputField("id_inp", new Validation(), 20,
				true);
		host_id = new InputField("host_inp", new Validation(), 15,
				true);
		service_id = new InputField("service_inp", new Validation(),
				21, true);

		// Initialize input fields.
		initializeInput(processor);
		initializeInput(processor_id);
		initializeInput(host_id);
		initializeInput(service_id);

		// Create an input panel and add the input fields.
		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("Processor", processor);
		main_input_panel.add("Subscriber ID", processor_id);
		main_input_panel.add("Host ID", host_id);
		main_input_panel.add("Service ID", service_id);

		// Add input panel to main panel.
		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	/**
	 * Performs common initialization for an input field.
	 * 
	 * @param input
	 *            the input field to set up.
	 */
	private void initializeInput(InputField input) {
		// Each field both reports its changes to this pane and is disabled when the window is view
		// only.
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}

	/**
	 * Creates the status bar at the bottom of the window that displays the
	 * branch ID and a view only indicator if in view only mode.
	 * 
	 * @return an EclipseStatusBar object containing the branch ID and view only
	 *         labels.
	 */
	private EclipseStatusBar createStatusBar() {
		branch_id_label = new ELabel("branch_id_lbl");

		EclipseStatusBar status_bar = new EclipseStatusBar();
		status_bar.add("Branch : ", branch_id_label, 10, 0.0);
		status_bar.add("", getViewOnlyLabel(), 20, 1.0);
		return status_bar;
	}

	/**
	 * Returns the current view only state of the window.
	 * 
	 * @return True if window is currently view only, false otherwise.
	 */
	@Override
	public boolean isViewOnly() {
		return view_only;
	}

	/**
	 * Returns a label that displays "View Only" when the window is in view only
	 * mode and displays nothing otherwise.
	 * 
	 * @return the view only label.
	 */
	@Override
	protected JLabel getViewOnlyLabel() {
		// The label is created lazily and its text is fixed the first time it is built, so a later
		// change to view_only does not update it.
		if (sb_viewonly_label == null) {
			sb_viewonly_label = new ELabel("view_lbl", view_only ? "View Only"
					: "");
			sb_viewonly_label.setForeground(Color.red);
		}
		return sb_viewonly_label;
	}

	/**
	 * When the frame is opened for viewing, start a branch change stack and
	 * display the branch data.
	 * 
	 * @param evt
	 *            the event object that was generated when the window was
	 *            opened.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The return value starts empty each time the window opens, and only windowCloseAllowed
		// sets it to "OK" or "Close".
		setReturnValue("");
		// Edits go onto a change stack that is opened here, and windowCloseAllowed must later
		// commit it or discard it.
		branch.startChanges();
		displayData();
	}

	/**
	 * Returns true to indicate that this window has its own menus.
	 * 
	 * @return true.
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Returns the menus associated with this window.
	 * 
	 * @return an array of EMenu objects associated with this window's content
	 *         pane.
	 */
	@Override
	public Component[] getExternalMenus() {
		return menus;
	}

	/**
	 * Displays the branch check information by populating all the input fields
	 * with information from the branch object.
	 */
	private void displayData() {
		branch_id_label.setText(branch.getID());
		// The VENDOR field fills the "Processor" input, and on input changes that same field is
		// written back from processor.getID().
		processor.setValue(branch.getField(Territory.VENDOR).toString());
		processor_id.setValue(branch.getField(Territory.PROCESSOR_ID)
				.toString());
		host_id.setValue(branch.getField(Territory.HOST_ID).toString());
		service_id.setValue(branch.getField(Territory.SERVICE_ID).toString());
		processor.requestFocus();
	}

	/**
	 * Copies check verification information from an existing branch setup or
	 * from the current branch to another branch's setup.
	 * 
	 * @param mode
	 *            the type of copy to perform (1 = FROM, 2 = TO).
	 */
	private void copyBranchInfo(int mode) {
		String msg = "";
		EDynArray ans = new EDynArray();
		EDynArray copy_br = new EDynArray();

		switch (mode) {
		case COPY_FROM_BRANCH:
			msg = Tools.raise(PromptsManager.getPrompt("%365"));
			ans = EclipseOptionPane.showInputDialog("branch", this, msg,
					new BranchValidation(-1, ignoreAuth),
					6);
			// An empty first value means the dialog was cancelled or left blank, and nothing is
			// copied.
			if (!ans.get(1, 1).equals("")) {
				copy_br.set(1, ans.get(1, 1));
				copyFromBranch(copy_br);
			}
			break;

		case COPY_TO_BRANCH:
			msg = "Select Branches To Copy Branch Setup Information To : ";
			ans = EclipseOptionPane.showInputDialog("sel_branch", this, msg,
					new BranchValidation(4, ignoreAuth),
					15);
			if (!ans.get(1, 1).equals("")) {
				// The values are taken from the branch object, so unsaved edits made on this
				// screen are what gets copied to the other branches.
				EDynArray cc_info = new EDynArray();
				cc_info.set(1, branch.getField(Territory.VENDOR));
				cc_info.set(2, branch.getField(Territory.PROCESSOR_ID));
				cc_info.set(3, branch.getField(Territory.HOST_ID));
				cc_info.set(4, branch.getField(Territory.SERVICE_ID));

				// The whole first attribute is passed, not just its first value, so every selected
				// branch travels in one array.
				copy_br.set(1, ans.get(1));
				copyToBranch(copy_br, "", cc_info, 1, 0);
			}
		}
	}

	/**
	 * This method is called for a single copy CC. It copies the processor
	 * information to the current branch.
	 * 
	 * @param copy_br
	 *            the branch to copy the check information from.
	 */
	private void copyFromBranch(EDynArray copy_br) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"BRANCH.CHECK.COPY", 8);
			subr.setArg(0, copy_br);
			subr.setArg(1, 1);
			subr.call();
			// Arg 3 holds the copied values in the same order that copyToBranch sends them:
			// vendor, processor ID, host ID and service ID.
			EDynArray new_check_info = new EDynArray(subr.getArg(3));
			String err_msg = subr.getArg(5);

			// An empty arg 5 means success. Only then are the four fields overwritten and the
			// screen refreshed, so a failed copy leaves the branch unchanged.
			if (!err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("error1", this, err_msg);
			} else {
				branch.setField(Territory.VENDOR, new_check_info.get(1));
				branch.setField(Territory.PROCESSOR_ID, new_check_info.get(2));
				branch.setField(Territory.HOST_ID, new_check_info.get(3));
				branch.setField(Territory.SERVICE_ID, new_check_info.get(4));
				displayData();
			}
		} catch (Exception e) {
			String msg = "Error encountered while calling BRANCH.CHECK.COPY.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * This method is called for a single copy CC. It copies the processor
	 * information to multiple/selected branches.
	 * 
	 * @param copy_branches
	 *            the branches to copy the check information to.
	 */
	private void copyToBranch(EDynArray copy_branches, String copy_option,
			EDynArray check_info, int last_br, int tot_br) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"BRANCH.CHECK.COPY", 8);
			subr.setArg(0, copy_branches);
			subr.setArg(1, 2);
			subr.setArg(2, copy_option);
			subr.setArg(3, check_info);
			// Arg 6 and arg 7 carry the resume position and running total into the subroutine, and
			// lines 325-326 read them back, so each recursive call continues where the last one
			// stopped. The first call passes 1 and 0.
			subr.setArg(6, last_br);
			subr.setArg(7, tot_br);
			subr.call();
			int action_reqd = Tools.uniInt(subr.getArg(4));
			String err_msg = subr.getArg(5);
			last_br = Tools.uniInt(subr.getArg(6));
			tot_br = Tools.uniInt(subr.getArg(7));

			// Action 1 asks the operator how to handle a branch that already has data, then
			// recurses with "O", "A" or "S". The method returns at once after the recursion, so
			// only the innermost call shows the updated count. Any other dialog result, including
			// "Exit Copy", ends the copy without showing a count.
			switch (action_reqd) {
			case 1: // Confirm copy operation.
				String[] buttons = { "Overwrite Branch", "Overwrite All",
						"Skip Branch", "Exit Copy" };
				char[] mnemonics = { 'O', 'A', 'S', 'X' };
				int ans = EclipseOptionPane.showOptionDialog("check copy", this,
						err_msg, "Copy Check Information",
						EclipseOptionPane.INFORMATION_MESSAGE, buttons, mnemonics, 2);
				switch (ans) {
				case 0: // Overwrite branch.
					copyToBranch(copy_branches, "O", check_info, last_br,
							tot_br);
					return;
				case 1: // Overwrite All.
					copyToBranch(copy_branches, "A", check_info, last_br,
							tot_br);
					return;
				case 2: // Skip Branch.
					copyToBranch(copy_branches, "S", check_info, last_br,
							tot_br);
					return;
				default: // Exit.
					return;
				}
			// Action 2 shows the error and then still falls through to the count message, so the
			// operator sees how many branches were updated before the failure.
			case 2: // Display error message.
				EclipseOptionPane.showErrorMessage("error2", this, err_msg);
			}

			// Show number of branches updated.
			String upd_msg = tot_br + " branch(es) updated.";
			EclipseOptionPane.showMessageDialog("updated", this, upd_msg);
		} catch (Exception e) {
			String msg = "Error encountered while calling BRANCH.CHECK.COPY.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Process menu action commands.
	 * 
	 * @param evt
	 *            the event object that was generated when a menu item was
	 *            selected.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		menuActionPerformed(evt);
	}

	/**
	 * Process all input field changes.
	 * 
	 * @param evt
	 *            the event object that was generated when data in an input
	 *            field was changed.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		if (src.equals(processor)) {
			// Each edit is written straight into the branch object as it happens. That keeps
			// branch.isChanged accurate, and it is why copy-to picks up unsaved values.
			branch.setField(Territory.VENDOR, processor.getID());
		} else if (src.equals(processor_id)) {
			branch.setField(Territory.PROCESSOR_ID, processor_id.getID());
		} else if (src.equals(host_id)) {
			branch.setField(Territory.HOST_ID, host_id.getID());
		} else if (src.equals(service_id)) {
			branch.setField(Territory.SERVICE_ID, service_id.getID());
		}
	}

	/**
	 * Process menu action commands.
	 * 
	 * @param evt
	 *            the event that generated this menu action.
	 */
	public void menuActionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// The exit item sends the command "Exit".
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Copy From Branch")) {
			copyBranchInfo(COPY_FROM_BRANCH);
		} else if (cmd.equals("Copy To Branch(es)")) {
			copyBranchInfo(COPY_TO_BRANCH);
		}
	}

	/**
	 * If changes were made, prompt the operator to either save a keep the
	 * changes, ignore the changes or cancel the close and continue editing the
	 * window. The branch change stack is ignore or committed depending on
	 * operator's response.
	 * 
	 * @return true if the window is ok to close, false otherwise.
	 */
	@Override
	public boolean windowCloseAllowed() {
		// Check for changes.
		if (branch.isChanged()) {
			int ans = EclipseOptionPane.showSaveDialog(this);
			// A result of 0 keeps the window open and leaves the stack untouched, so the pending
			// edits survive.
			if (ans == EclipseOptionPane.CANCEL_OPTION) { // Cancel the close.
				return false;
			} else if (ans == EclipseOptionPane.YES_OPTION) { // Save changes and close.
				branch.commitChanges();
				setReturnValue("OK");
			} else { // Close without saving changes.
				branch.ignoreChanges();
				setReturnValue("Close");
			}
		}

		// Check for change stack.
		if (branch.hasChangeStack()) {
			branch.ignoreChanges();
		}
		return true;
	}

	private Territory branch = null;
	protected InputField processor, processor_id, host_id, service_id;
	protected EMenu[] menus;
	protected ELabel branch_id_label;
	protected boolean view_only;
	private boolean ignoreAuth = true;

	private static final int COPY_FROM_BRANCH = 1;
	private static final int COPY_TO_BRANCH = 2;
	private static final String CLASS_NAME = BranchCheckVerification.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
