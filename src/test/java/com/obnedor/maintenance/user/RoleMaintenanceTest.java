package com.obnedor.maintenance.user;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Role Maintenance against the stand-in host (roles of file USER.ROLES).
 */
class RoleMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aCancelledSavePromptKeepsTheEditedRole() throws Exception {
		RoleMaintenance screen = new RoleMaintenance();
		InputField roles = StandInClient.open(screen, "roles", "SALES", "roles");
		TextAreaInput description = find(screen, TextAreaInput.class, "roleDescription");
		SwingUtilities.invokeAndWait(() -> description.setValue("Sales floor", "Sales floor", true));

		SwingUtilities.invokeLater(() -> {
			roles.getEditor().setText("BUYER");
			roles.doValidation(false, false, true);
		});
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(prompt, EButton.class, "Cancel").doClick());
		await(() -> !prompt.isShowing());
		StandInClient.awaitTasks(screen);

		assertEquals("SALES Sales floor", roles.getID() + " " + description.getID());
	}

	@Test
	void theUsersGivenARoleAreListedWithIt() {
		UserRole role = new UserRole("SALES");
		assertEquals("JSMITH\u00fdJohn Smith", role.getUserWithThisRole().toString());

		role.addRoleToUser("MJONES");
		role.deleteRoleFromUser("JSMITH");
		assertEquals("MJONES\u00fdMary Jones", new UserRole("SALES").getUserWithThisRole().toString());
	}
}
