/*
 * Lock screen shown as a content pane, asking for the session user's password. It closes once the
 * password matches, or lets the user force a logoff. Actions from the password field go through
 * actionPerformed, and a wrong password adds an error label to errorPanel and repacks. The
 * attemptUnlock flag tells windowCloseAllowed whether a close happens during an unlock or must go
 * through the logoff confirmation.
 */
package com.obnedor.mainwindow;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.ImageLoader;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@Deprecated
public class LockSolarDialog extends ContentPane {

	/**
	 * True only while attemptUnlock runs, so a close requested during that call skips the logoff
	 * prompt.
	 */
	private boolean attemptUnlock = false;

	private final EPasswordField passwordField = new EPasswordField("password", 15);
	private final String userId = EclipseSession.getInstance().getSystemUserName();
	private final String userName = UserInformation.getField(Initials.NAME).toString();
	private final JPanel errorPanel = newPanel(new BorderLayout());

	public LockSolarDialog() {
		// Pressing Enter in the field fires the Unlock command on this dialog.
		passwordField.addActionListener(this);
		passwordField.setActionCommand("Unlock");

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();

		if (command.equals("Logoff")) {
			logoffSolar();
		} else if (command.equals("Unlock")) {
			attemptUnlock();
		} else
			super.actionPerformed(e);
	}

	private void attemptUnlock() {
		// Set before closeWindow so windowCloseAllowed lets that close through, and cleared
		// afterwards so later closes prompt again.
		attemptUnlock = true;

		if (checkPassword()) {
			closeWindow();
		}

		attemptUnlock = false;

	}

	private boolean checkPassword() {
		boolean passwordMatches;

		if (EclipseSession.passwordMatches(getTypedPassword())) {
			passwordMatches = true;
			errorPanel.removeAll();
		} else {
			passwordMatches = false;

			// The label is added only when the panel is empty, so repeated failures show one
			// message instead of stacking labels.
			if (errorPanel.getComponents().length == 0) {
				JLabel label = new JLabel(ImageLoader.getImageIcon("error.gif"),
						JLabel.LEFT);
				label.setText("The password is incorrect!");

				errorPanel.add(label);
			}
		}

		// Repacks so the dialog grows or shrinks with the error label.
		pack();
		return passwordMatches;
	}

	private String getTypedPassword() {
		return String.valueOf(passwordField.getPassword());
	}

	/**
	 * Returns true after starting a logoff when the user confirms. On No it sets a return value of
	 * 0 and returns false, which keeps the window open when called from windowCloseAllowed.
	 */
	private boolean logoffSolar() {
		int option = EclipseOptionPane.showConfirmDialog("logoff", this,
				"You will lose any unsaved information.  Continue?", "Force Logoff",
				EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		if (option == EclipseOptionPane.YES_OPTION) {
			EclipseMainWindowFX.getInstance().logoff(false, true);
			return true;
		}
		setReturnValue(Integer.toString(0));
		return false;
	}

	@Override
	public String getTitle() {
		return String.format("Solar Eclipse - %s - %s", userId, userName);
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		pack();

		Dimension frame = getParentFrame().getSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// Centres the frame on the screen, clamped at 0 so a frame larger than the screen keeps
		// its top-left corner visible; for example, a 400x200 frame on a 1920x1080 screen goes to
		// (760, 440).
		int x = Math.max(0, (screen.width - frame.width) / 2);
		int y = Math.max(0, (screen.height - frame.height) / 2);

		getParentFrame().setLocation(x, y);
	}

	@Override
	public boolean windowCloseAllowed() {
		// Any close that does not happen during an unlock is treated as a logoff request.
		if (!attemptUnlock)
			return logoffSolar();

		return true;
	}

	@Override
	public void initContent() {
		JPanel content = newPanel(new BorderLayout());
		content.add(createMessagePanel(), BorderLayout.NORTH);
		content.add(createInputPanel(), BorderLayout.CENTER);
		content.add(errorPanel, BorderLayout.SOUTH);

		setBackground(Color.WHITE);
		setOpaque(true);
		setLayout(new BorderLayout());
		add(createImagePanel(), BorderLayout.WEST);
		add(content, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel createMessagePanel() {
		JPanel panel = newPanel(new GridLayout(2, 1));
		panel.add(label("This Solar Eclipse client has been locked."));
		panel.add(label("Only %s (%s) can unlock it.", userName, userId));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
		return panel;
	}

	private JLabel label(String text, Object... args) {
		return new JLabel(String.format(text, args));
	}

	private JPanel createInputPanel() {
		InputPanel panel = new InputPanel();
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		panel.add("Password:", passwordField);
		return panel;
	}

	private JPanel createButtonPanel() {
		JPanel panel = newPanel(new FlowLayout(FlowLayout.CENTER));
		panel.add(new EButton("unlock", "Unlock", 'U', this));
		panel.add(new EButton("logoff", "Logoff", 'L', this));
		return panel;
	}

	private JLabel createImagePanel() {
		JLabel label = new JLabel(ImageLoader.getImageIcon("computer_lock_gray.gif"));
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		return label;
	}

	/**
	 * Panels are non-opaque so the white background set in initContent shows through.
	 */
	private JPanel newPanel(LayoutManager layout) {
		JPanel panel = new JPanel(layout);
		panel.setOpaque(false);
		return panel;
	}
}
