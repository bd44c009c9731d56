package com.obnedor.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseMainMenuManager;
import com.obnedor.EclipseWindowController;
import com.obnedor.StandInClient;
import com.obnedor.maintenance.UserGPMaint;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.function.Predicate;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Menu entries launched through the main window's own launch path (as a click on the entry does,
 * on the JavaFX thread) after a logon with jnlp.startup.user/pass against the stand-in host.
 */
class EclipseMainWindowFXTest
{
	private static final String GP_MAINT = "com.obnedor.maintenance.UserGPMaint";

	private static EclipseMainWindowFX window;

	@BeforeAll
	static void logOn() throws IOException
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "the client needs a display");
		StandInClient.start("DEMO", "demo1");
		window = StandInClient.awaitMainMenu();
	}

	private static EFXMenuItem find(EFXMenuItem menu, String windowClass)
	{
		if (windowClass.equals(menu.getWindow()))
			return menu;
		for (EFXMenuItem item : menu.getSubMenu())
		{
			EFXMenuItem found = find(item, windowClass);
			if (found != null)
				return found;
		}
		return null;
	}

	private static UserGPMaint launchAndAwait(EFXMenuItem item, Predicate<UserGPMaint> which)
	{
		Platform.runLater(() -> window.launchAction(item));
		return StandInClient.await(() -> {
			for (EclipseFrame frame : EclipseWindowController.getInstance().getOpenWindows())
			{
				if (frame.getContentPane() instanceof UserGPMaint && which.test((UserGPMaint) frame.getContentPane()))
					return (UserGPMaint) frame.getContentPane();
			}
			return null;
		});
	}

	@Test
	void aMenuEntryFromTheHostOpensItsScreenInAWindow()
	{
		EFXMenuItem entry = find(window.getMenuManager().getMainMenu(), GP_MAINT);

		UserGPMaint screen = launchAndAwait(entry, pane -> pane.getReturnValue().isEmpty());

		assertEquals("GP% Control Parameters", screen.getTitle());
	}

	@Test
	void eachOfTwoParametersReachesItsOwnConstructorArgument()
	{
		// Built as the menu manager builds a favourite, whose parameters are values of attribute 1.
		EclipseMainMenuManager menus = window.getMenuManager();
		EFXMenuItem entry = menus.getMenu(menus.getMainMenu(), GP_MAINT, "GP Maintenance", 0, new EDynArray("12\u00fdBranch"), true);

		UserGPMaint screen = launchAndAwait(entry, pane -> !pane.getReturnValue().isEmpty());

		assertEquals("12", screen.getReturnValue());
		assertEquals("GP% Control Parameters - Branch", screen.getTitle());
	}
}
