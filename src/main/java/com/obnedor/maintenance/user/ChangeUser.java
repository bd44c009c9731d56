/*
 * A dialog pane that switches the running session to another user ID, shown only to a user
 * authorized to do so. The input field's change listener keeps newUserId current, and OK hands
 * that ID to ChangeUserImpl.doChangeUser on a worker after disabling the main window. The static
 * orgUserId and orgIsSuperUser fields cache the user who originally logged in and whether they
 * hold the change-user authorization. They are shared by all instances and filled lazily from the
 * session the first time they are needed while orgUserId is empty. Both shouldShowPane and
 * doChange refuse to proceed while other windows are open.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.SuperUserActions;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ChangeUser extends ContentPane implements ActionListener, InputChangeListener {
	private String newUserId;
	/**
	 * Static and shared across instances; the empty string means "not loaded yet", so each getter
	 * calls setOrgInfo while it equals "", and setOrgUserId("") would force a reload from the
	 * session on the next read.
	 */
	private static String orgUserId = "";
	/**
	 * Only meaningful once setOrgInfo has run; the getters and shouldShowPane make sure of that
	 * before returning it.
	 */
	private static boolean orgIsSuperUser = false;
	private String reasonMsg;
	private InputField userId;

	/** Creates a new instance of ChangeUser */
	public ChangeUser() {
		super("Change User");
		newUserId = "";
		reasonMsg = "";
	}

	@Override
	public void initContent() {
		// The field must exist before createLayout, which adds it to the panel; registering this
		// pane as listener is what feeds inputValueChanged and therefore newUserId.
		userId = new InputField("userId", new Validation("INITIALS,3", "MCU"), 12, true);
		userId.addInputChangeListener(this);
		userId.setAsInitialIDField(true);
		setPreferredSize(new Dimension(350, 70));
		createLayout();
		setTitle("Change User");
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Guarded so focusing is skipped if initContent has not built the field yet.
		if (userId != null)
			userId.requestFocus();
	}

	/**
	 * Method to initialize layout of the pane.
	 * 
	 */
	private void createLayout() {
		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());

		InputPanel userPanel = new InputPanel();
		userPanel.add("Please enter user ID to change to:", userId);
		panel.add(userPanel, BorderLayout.CENTER);

		EButton okButton = new EButton("OK", "OK");
		okButton.addActionListener(this);
		EButton cxlButton = new EButton("Cancel", "Cancel");
		cxlButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cxlButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		add(panel);
	}

	/**
	 * Handles the OK and Cancel buttons.
	 * 
	 * @param e
	 *            Event triggered by a button of the pane.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Any action command other than "Cancel" or "OK" is ignored.
		if (cmd.equals("Cancel")) {
			closeWindow();
		} else if (cmd.equals("OK")) {
			doChange();
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();
		// newUserId is updated only from this field's events, and doChange uses that stored value
		// rather than reading the field at click time.
		if (src.equals(userId)) {
			newUserId = userId.getID();
		}
	}

	private void doChange() {
		// With no ID entered, OK does nothing and the pane stays open.
		if (newUserId.isEmpty())
			return;
		// If more than one window is open, the user is told to close them and the dialog stays
		// open so OK can be pressed again.
		if (EclipseWindowController.getInstance().getOpenWindowCount() > 1) {
			String msg = "Please close all open Solar windows before continuing.";
			EclipseOptionPaneUI.showInformationDialog("RevertClose", null, msg, "Revert User");
		} else {
			// The main window stays disabled until the end of ChangeUserImpl.setStaticData, which
			// re-enables it.
			EclipseMainWindowFX.getInstance().setDisabled(true);
			EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>() {
				@Override
				public Void run() {
					ChangeUserImpl changeImpl = new ChangeUserImpl();
					// reasonMsg is only ever assigned "" in the constructor, so that is what is
					// passed here.
					changeImpl.doChangeUser(reasonMsg, orgUserId, newUserId);
					return null;
				}
			});
			// The pane closes as soon as the work is scheduled, without waiting for the user
			// change to finish.
			closeWindow();
		}
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// Returning false keeps the pane from being shown.
		if (EclipseWindowController.getInstance().getOpenWindowCount() >= 1) {
			String msg = "Please close all open Solar windows before continuing.";
			EclipseOptionPaneUI.showInformationDialog("RevertClose", null, msg, "Revert User");
			return false;
		}
		if ("".equals(orgUserId)) {
			setOrgInfo();
		}
		// The pane is shown only when the original user is authorized.
		return orgIsSuperUser;
	}

	public static boolean isOrgSuperUser() {
		if ("".equals(orgUserId)) {
			setOrgInfo();
		}
		return orgIsSuperUser;
	}

	public static String getOrgUserId() {
		if ("".equals(orgUserId)) {
			setOrgInfo();
		}
		return orgUserId;
	}

	/**
	 * After this, getOrgUserId returns newUser without consulting the session, unless newUser is
	 * "".
	 */
	public static void setOrgUserId(String newUser) {
		orgUserId = newUser;
	}

	/**
	 * The ID and the authorization flag are read together so both describe the same session user.
	 */
	private static void setOrgInfo() {
		orgUserId = EclipseSession.getUserID();
		orgIsSuperUser = SuperUserActions.CHANGE_USER.isAuthorized();
	}
}
