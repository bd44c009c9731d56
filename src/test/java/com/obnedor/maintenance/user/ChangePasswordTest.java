package com.obnedor.maintenance.user;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.obnedor.EButton;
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
 * Change Password as the user goes through it against the stand-in host: the new password is the
 * one the next logon takes.
 */
class ChangePasswordTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theNextLogonTakesTheNewPassword() throws Exception {
		ChangePassword screen = new ChangePassword();
		StandInClient.openWindow(screen, "Change Password");
		EButton ok = StandInClient.await(() -> screen.isShowing() ? find(screen, EButton.class, "OK") : null);

		SwingUtilities.invokeAndWait(() -> {
			find(screen, EPasswordField.class, "PWEditor~currentPassword").setText("demo1");
			find(screen, EPasswordField.class, "PWEditor~newPassword").setText("secret7");
			find(screen, EPasswordField.class, "PWEditor~verifyPassword").setText("secret7");
			ok.doClick();
		});
		StandInClient.await(() -> !screen.isShowing());

		ClientSessionService host = WebServiceLocator.findServiceEndpoint("localhost", Integer.parseInt(EclipseSession.getSocketPortID()),
				ClientSessionService.class);
		assertNotNull(host.logOn("DEMO", "secret7"));
		assertThrows(SessionManagementException.class, () -> host.logOn("DEMO", "demo1"));
	}
}
