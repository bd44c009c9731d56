package com.obnedor.maintenance.user;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.inputs.EPasswordField;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The password rules of Change Password against the stand-in host, where no password minimums are
 * set.
 */
class PasswordCheckerTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aBlankNewPasswordIsRefused() throws Exception {
		ChangePassword screen = new ChangePassword();
		StandInClient.openWindow(screen, "Change Password");
		EButton ok = await(() -> screen.isShowing() ? find(screen, EButton.class, "OK") : null);

		SwingUtilities.invokeAndWait(() -> {
			find(screen, EPasswordField.class, "PWEditor~currentPassword").setText("demo1");
			find(screen, EPasswordField.class, "PWEditor~newPassword").setText("");
			find(screen, EPasswordField.class, "PWEditor~verifyPassword").setText("");
		});
		SwingUtilities.invokeLater(ok::doClick);
		EclipseOptionPane error = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(error, EButton.class, "OK").doClick());
		await(() -> !error.isShowing());

		assertTrue(screen.isShowing());
		ClientSessionService host = WebServiceLocator.findServiceEndpoint("localhost", Integer.parseInt(EclipseSession.getSocketPortID()),
				ClientSessionService.class);
		assertNotNull(host.logOn("DEMO", "demo1"));
	}
}
