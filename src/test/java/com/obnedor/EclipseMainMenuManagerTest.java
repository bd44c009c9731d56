package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.fx.EFXMenuItem;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.messaging.SwingEclipseConversationsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main menu as the main window builds it at logon from the host's menus (logon data field 5),
 * the user's saved Recent and Favorites (user preferences 31 and 32, in logon data field 1) and the
 * edition's disabled main-menu items (logon data field 18), against the stand-in host.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EclipseMainMenuManagerTest {

	/** a screen the edition disables (field 18, attribute 2) */
	public static class HiddenScreen extends ContentPane {
		volatile boolean initialized;

		public HiddenScreen() {
			super("Hidden");
		}

		@Override
		public void initContent() {
			initialized = true;
		}
	}

	static final String HIDDEN = HiddenScreen.class.getName();

	@BeforeAll
	static void logOn() throws Exception {
		// Recent and Favorites as the client saves them (saveRecent/saveFavorites): one attribute
		// per window (class, text, args) lowered two levels, kept in preference values 23 and 24
		// of the INITIALS record, which the host sends as logon field 1 (one level lower again).
		EDynArray recent = new EDynArray();
		recent.set(1, 1, "com.obnedor.ClockCalendar");
		recent.set(1, 2, "Clock");
		recent.set(2, 1, "com.obnedor.NotInTheMenu");
		recent.set(2, 2, "Gone");
		EDynArray favorites = new EDynArray();
		favorites.set(1, 1, "com.obnedor.LoggedUserViewer");
		favorites.set(1, 2, "Users logged on");
		favorites.set(2, 1, "com.obnedor.NotInTheMenu");
		favorites.set(2, 2, "Gone");
		EDynArray preferences = new EDynArray();
		preferences.set(1, 23, Tools.lower(recent, 2));
		preferences.set(1, 24, Tools.lower(favorites, 2));
		preferences.set(1, 26, "true"); // preference 34: the Favorites menu is the default

		Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
		files.put("login-data.txt", Arrays.asList(
				"1=" + Tools.lower(preferences.toString(1), 1),
				"14=DEMO", // "blue" users: they see the eterm indicator
				"18=\u00fd" + HIDDEN));
		files.put("menus.txt", Arrays.asList(
				"ROOT|Orders|MENU-ORD|0",
				"ROOT|My Menu|MENU-&&|0",
				"ROOT|Nothing here|MENU-EMPTY|0",
				"ROOT|Loop|MENU-LOOP|0",
				"ROOT|A/R Audit|*ARAUDIT|0|BR1",
				"ROOT|Kill a process|" + HIDDEN + "|0",
				"ORD|GP Maintenance|com.obnedor.maintenance.UserGPMaint|0",
				"ORD|Users logged on|com.obnedor.LoggedUserViewer|0",
				"&DEMO&|Clock|com.obnedor.ClockCalendar|0",
				"&OTHER&|Not mine|com.obnedor.FormsLoaded|0",
				"EMPTY|Undefined|MENU-NONE|0",
				"LOOP|Loop again|MENU-LOOP|0",
				"LOOP|Clock|com.obnedor.ClockCalendar|0"));
		LoggedOnClient.logOn(files);
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	private static EclipseMainMenuManager manager() {
		return EclipseMainWindowFX.getInstance().getMenuManager();
	}

	private static List<String> ids(EFXMenuItem menu) {
		List<String> ids = new ArrayList<String>();
		for (EFXMenuItem item : menu.getSubMenu())
			ids.add(item.getMenuID());
		return ids;
	}

	private static EFXMenuItem find(EFXMenuItem menu, String id) {
		for (EFXMenuItem item : menu.getSubMenu()) {
			if (item.getMenuID().equals(id))
				return item;
		}
		return null;
	}

	@Test
	void aMenuEntryOpensTheSubMenuWithThatId() {
		EFXMenuItem orders = find(manager().getMainMenu(), "MENU-ORD");
		assertNotNull(orders);
		assertEquals(Arrays.asList("com.obnedor.maintenance.UserGPMaint", "com.obnedor.LoggedUserViewer"), ids(orders));
		assertEquals("com.obnedor.LoggedUserViewer", orders.getSubMenu().get(1).getWindow());
	}

	@Test
	void menuAmpersandsOpenTheUsersPersonalMenu() {
		EFXMenuItem mine = find(manager().getMainMenu(), "MENU-&&");
		assertNotNull(mine);
		assertEquals(Arrays.asList("com.obnedor.ClockCalendar"), ids(mine));
	}

	@Test
	void aMenuThatIncludesItselfIsCutThere() {
		EFXMenuItem loop = find(manager().getMainMenu(), "MENU-LOOP");
		assertNotNull(loop);
		assertEquals(Arrays.asList("com.obnedor.ClockCalendar"), ids(loop));
	}

	@Test
	void aSubMenuWithoutEntriesIsLeftOut() {
		assertNull(find(manager().getMainMenu(), "MENU-EMPTY"));
	}

	@Test
	void aStarIdRunsTheHostProgramThroughEtermProgram() {
		EFXMenuItem audit = find(manager().getMainMenu(), "*ARAUDIT");
		assertNotNull(audit);
		assertEquals("com.obnedor.EtermProgram", audit.getWindow());
		// launchAction passes value n of the parameters as constructor argument n
		assertEquals("ARAUDIT", audit.getParameters().toString(1, 1));
		assertEquals("BR1", audit.getParameters().toString(1, 2));
		assertEquals(2, audit.getParameters().dcount(1));
		assertTrue(audit.isEtermIndicator(), "a blue user (field 14) sees the eterm indicator");
	}

	@Test
	void aMainMenuItemTheEditionDisablesIsLeftOut() {
		assertNull(find(manager().getMainMenu(), HIDDEN));
		assertNotNull(find(manager().getMainMenu(), "MENU-ORD"));
	}

	@Test
	@Order(1) // before another test opens a window
	void theWindowControllerRefusesToOpenAScreenTheEditionDisables() throws Exception {
		// the logon has finished with the main window
		long idle = System.currentTimeMillis() + 30_000;
		while (EclipseMainWindowFX.getInstance().isBusy() && System.currentTimeMillis() < idle)
			Thread.sleep(100);
		HiddenScreen screen = new HiddenScreen();
		Thread opener = new Thread(() -> EclipseWindowController.createWindow(null, screen, "Hidden"), "opener");
		opener.setDaemon(true);
		opener.start();

		EclipseOptionPane refusal = null;
		long end = System.currentTimeMillis() + 60_000;
		while (refusal == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && refusal == null)
					refusal = findPane(window);
			}
		}
		assertNotNull(refusal, () -> "no refusal message; " + stacks());
		assertTrue(texts(refusal).contains("Error: You don't have access to this screen."), texts(refusal).toString());
		AbstractButton ok = buttons(refusal).get(buttons(refusal).size() - 1);
		SwingUtilities.invokeAndWait(ok::doClick);
		opener.join(10_000);

		assertFalse(opener.isAlive());
		assertFalse(screen.initialized);
		for (EclipseFrame frame : EclipseWindowController.getInstance().getOpenWindows())
			assertFalse(frame.getContentPane() == screen);
	}

	/** where the event threads and the opener are, when the refusal doesn't show */
	private static String stacks() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			String name = entry.getKey().getName();
			if (name.startsWith("AWT-EventQueue") || name.startsWith("JavaFX Application") || name.equals("opener"))
				text.append(name).append(": ").append(Arrays.toString(Arrays.copyOf(entry.getValue(), Math.min(12, entry.getValue().length)))).append("; ");
		}
		return text.toString();
	}

	private static EclipseOptionPane findPane(Component component) {
		if (component instanceof EclipseOptionPane && "menuItemDisabled".equals(component.getName()))
			return (EclipseOptionPane) component;
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				EclipseOptionPane pane = findPane(child);
				if (pane != null)
					return pane;
			}
		}
		return null;
	}

	private static List<String> texts(Component component) {
		List<String> texts = new ArrayList<String>();
		if (component instanceof JTextComponent)
			texts.add(((JTextComponent) component).getText());
		else if (component instanceof JLabel && ((JLabel) component).getText() != null)
			texts.add(((JLabel) component).getText());
		else if (component instanceof AbstractButton && !((AbstractButton) component).getText().isEmpty())
			texts.add(((AbstractButton) component).getText());
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents())
				texts.addAll(texts(child));
		}
		return texts;
	}

	private static List<AbstractButton> buttons(Component component) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		if (component instanceof AbstractButton)
			buttons.add((AbstractButton) component);
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents())
				buttons.addAll(buttons(child));
		}
		return buttons;
	}

	@Test
	void theMessageQueueEntryOpensTheConversationsWindowInstead() throws Exception {
		assertEquals("com.obnedor.ClockCalendar", EclipseMainWindowFX.parseSpecialActions("com.obnedor.ClockCalendar"));
		assertNull(EclipseMainWindowFX.parseSpecialActions("com.obnedor.messaging.MessageQueue"));

		boolean open = false;
		long end = System.currentTimeMillis() + 20_000;
		while (!open && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			for (EclipseFrame frame : EclipseWindowController.getInstance().getOpenWindows())
				open |= frame.getContentPane() instanceof SwingEclipseConversationsDialog;
		}
		assertTrue(open, "the conversations window did not open");
	}

	@Test
	void recentKeepsOnlyWindowsStillInTheMenus() {
		EFXMenuItem recent = find(manager().getMainMenu(), "$$RECENT$$");
		assertNotNull(recent);
		assertEquals(Arrays.asList("com.obnedor.ClockCalendar", "$$CLEAR.RECENT$$"), ids(recent));
		assertEquals("Clock", recent.getSubMenu().get(0).getMenuText());
	}

	@Test
	void favoritesKeepOnlyWindowsStillInTheMenus() {
		EFXMenuItem favorites = manager().getMyFavoritesMenu();
		assertEquals(Arrays.asList("com.obnedor.LoggedUserViewer"), ids(favorites));
		assertTrue(manager().isFavoriteItem("com.obnedor.LoggedUserViewer", ""));
		assertFalse(manager().isFavoriteItem("com.obnedor.NotInTheMenu", ""));
		assertTrue(manager().isUsingFavoritesAsDefault());
	}
}
