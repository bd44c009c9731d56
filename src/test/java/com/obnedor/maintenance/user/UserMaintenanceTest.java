package com.obnedor.maintenance.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * User Maintenance against the stand-in host: a user's record changed and saved reads back when
 * the screen is opened again (USER.MAINT.LOAD and USER.MAINT.UPD on the record store).
 */
class UserMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** the first component of the type with the name (an EButton by its text; null: any) under the container */
	private static <T extends Component> T find(Container container, Class<T> type, String name) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()) || child instanceof EButton && name.equals(((EButton) child).getText())))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** opens the screen as the menu does and shows the user typed into its user field */
	private static InputField openOnUser(UserMaintenance screen, String typed) throws Exception {
		Thread opener = new Thread(() -> EclipseWindowController.createWindow(null, screen, "User Maintenance"), "opener");
		opener.setDaemon(true);
		opener.start();
		InputField user = StandInClient.await(() -> screen.isShowing() ? find(screen, InputField.class, "user_input") : null);
		SwingUtilities.invokeAndWait(() -> {
			user.getEditor().setText(typed);
			user.doValidation(false, false, true);
		});
		InputField name = find(screen, InputField.class, "full_name_input");
		StandInClient.await(() -> !name.getID().isEmpty());
		return name;
	}

	@Test
	void aSavedNameReadsBackWhenTheUserIsOpenedAgain() throws Exception {
		UserMaintenance screen = new UserMaintenance();
		InputField name = openOnUser(screen, "jsmith");
		assertEquals("John Smith", name.getID());

		SwingUtilities.invokeAndWait(() -> name.setValue("John Q Smith", "John Q Smith", true));
		Thread saver = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save")), "save");
		saver.setDaemon(true);
		saver.start();
		TextAreaDialog reason = StandInClient.await(() -> {
			for (Window window : Window.getWindows()) {
				TextAreaDialog dialog = window.isShowing() ? find(window, TextAreaDialog.class, null) : null;
				if (dialog != null)
					return dialog;
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			reason.setID("middle initial");
			find(reason, EButton.class, "OK").doClick();
		});
		saver.join(30_000);
		SwingUtilities.invokeLater(() -> ((ContentPane) screen).closeWindow());
		StandInClient.await(() -> !screen.isShowing());

		assertEquals("John Q Smith", openOnUser(new UserMaintenance(), "jsmith").getID());
	}
}
