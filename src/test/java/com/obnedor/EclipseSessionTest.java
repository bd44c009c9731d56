package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowFX;

import java.awt.GraphicsEnvironment;
import java.io.IOException;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The logon through EclipseSession as a user goes through it, against the stand-in host (user
 * DEMO, password demo1): the client starts with the user only, so the logon dialog asks for the
 * password; a wrong one is refused and the dialog comes back, the right one opens the session.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EclipseSessionTest
{
	@BeforeAll
	static void startClient() throws IOException
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "the client needs a display");
		StandInClient.start("DEMO", null);
	}

	private static void logOnWith(String password)
	{
		Node passwordField = StandInClient.awaitNode("#passwordField");
		StandInClient.onFx(() -> {
			((TextField) passwordField).setText(password);
			((Button) passwordField.getScene().lookup("#loginButton")).fire();
			return null;
		});
	}

	@Test
	@Order(1)
	void aWrongPasswordIsRefusedAndTheUserMayTryAgain()
	{
		logOnWith("wrong");

		DialogPane error = (DialogPane) StandInClient.awaitNode("#LoginError");
		assertEquals("Incorrect username or password", ((Label) error.getContent()).getText());
		assertNull(EclipseSession.getSessionDelegate().getSessionToken());
		StandInClient.onFx(() -> {
			((Button) error.lookupButton(error.getButtonTypes().get(0))).fire();
			return null;
		});

		TextField user = (TextField) StandInClient.awaitNode("#userNameField");
		assertEquals("DEMO", StandInClient.onFx(user::getText));
	}

	@Test
	@Order(2)
	void theRightPasswordOpensTheSessionWithTheUsersData()
	{
		logOnWith("demo1");
		StandInClient.awaitMainMenu();

		assertEquals("DEMO", EclipseSession.getUserID());
		assertEquals("Demo User", UserInformation.getField(Initials.NAME).toString());
		assertEquals("1", Common.getField(Common.LOCATION));
		assertFalse(InitialLogOnData.getInstance().getField(InitialLogOnData.MENUS).toString().isEmpty());
		assertTrue(StandInClient.isSessionOpenOnHost(EclipseSession.getSessionDelegate().getSessionToken().getUuid()));
	}

	@Test
	@Order(3)
	void logoffEndsTheSessionOnTheHost()
	{
		String uuid = EclipseSession.getSessionDelegate().getSessionToken().getUuid();

		// The logoff of "Log Out", which then logs on another user instead of ending the program.
		EclipseMainWindowFX.getInstance().logoff(true, true);

		StandInClient.await(() -> !StandInClient.isSessionOpenOnHost(uuid));
	}
}
