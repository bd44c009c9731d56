package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.userdefined.FormScreen;
import com.obnedor.userdefined.UDScreenManager;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dynamic-array functions, the local conversions, and, logged on to the stand-in host, the
 * record reads and a screen's user-defined menus.
 */
class ToolsTest
{
	private static final String AM = "\u00fe";
	private static final String VM = "\u00fd";
	private static final String SVM = "\u00fc";

	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@Test
	void dynamicArrayFunctionsOnNestedMarks()
	{
		String rec = "a" + VM + "b" + SVM + "c" + AM + "x" + VM + "y";
		assertEquals("x" + VM + "y", Tools.field(rec, AM, 2));
		assertEquals("b" + SVM + "c" + AM + "x" + VM + "y", Tools.field(rec, VM, 2, 2));
		assertEquals("", Tools.field(rec, AM, 3));

		assertEquals(0, Tools.dcount("", '\u00fe'));
		assertEquals(2, Tools.dcount(rec, '\u00fe'));
		assertEquals(3, Tools.dcount(rec, '\u00fd'));

		// raise moves every mark up one level; lower is its reverse
		String raised = Tools.raise("id" + VM + "a" + SVM + "b");
		assertEquals("id" + AM + "a" + VM + "b", raised);
		assertEquals("id" + VM + "a" + SVM + "b", Tools.lower(raised));
		assertEquals("id" + AM + "disp", Tools.raise("id" + SVM + "disp", 2));
		assertArrayEquals(("p" + AM + "q").toCharArray(), Tools.raise(("p" + VM + "q").toCharArray(), 1));

		// locate: 1-based position when found, minus the insert position when not
		EDynArray list = new EDynArray("b" + VM + "d" + VM + "f");
		assertEquals(2, Tools.locate("d", list, 1, 0));
		assertEquals(-4, Tools.locate("z", list, 1, 0));
		assertEquals(-2, Tools.locate("c", list, 1, 0, "AL"));
		assertEquals(-4, Tools.locate("d", list, 1, 3));
		EDynArray nested = new EDynArray("x" + AM + "m" + SVM + "n");
		assertEquals(2, Tools.locate("n", nested, 2, 1, 0));
		assertEquals(1, Tools.locate("x", nested, 0));

		assertEquals("a" + VM + "b", Tools.trim("a" + VM + "b" + VM + VM, '\u00fd', 2));
		assertEquals("", Tools.trim(VM + VM, '\u00fd', 4));
		assertEquals("a b", Tools.trim("  a   b "));

		// fold breaks each line (value) at blanks into value-marked pieces
		assertEquals("a b" + VM + "cd" + VM + "e", Tools.fold("a b cd" + VM + "e", 4));
	}

	@Test
	void conversionsBothWays() throws SessionException
	{
		assertEquals("123.45", Tools.oconvMR("12345", 2));
		assertEquals("12345", Tools.iconvMR("123.45", 2));
		assertEquals("", Tools.oconvMR("abc", 2));
		assertEquals("", Tools.iconvMR("12x", 2));

		assertEquals("1,234.50", Tools.oconv("123450", "MR2,"));
		assertEquals("123450", Tools.iconv("1,234.50", "MR2"));
		assertEquals("", Tools.oconv("abc", "MR2"));

		assertEquals("01:30PM", Tools.oconv("48600", "MTH"));
		assertEquals("48600", Tools.iconv("01:30PM", "MTH"));
		assertEquals("", Tools.iconv("25:99:99:99", "MT"));

		assertEquals("ABC", Tools.oconv("abc", "MCU"));
	}

	@Test
	void aMissingRecordReadsAsNullWholeOrByAttribute()
	{
		Tools.writeRecord("ENTITY", "T100", "Acme" + AM + "Main St");
		assertEquals("Acme", Tools.readRecord("ENTITY", "T100", 1).toString());
		assertNull(Tools.readRecord("ENTITY", "T999"));
		assertNull(Tools.readRecord("ENTITY", "T999", 1));
	}

	/**
	 * A form attached at the south of Customer Maintenance (SOLAR.UD.SCREEN.ATTACHMENT: attribute
	 * 1 value 3 the form, attribute 2 value 3 its key) shows its hot key "History" in the screen's
	 * User Defined menu, and Ctrl-F3 opens the form.
	 */
	@Test
	void aFormAttachedToAScreenShowsItsMenuAndOpensOnCtrlF3() throws Exception
	{
		String row1 = String.format("*%-30s*", "Key:");
		String row2 = String.format("*%-30s*", "History notes");
		Tools.writeRecord("UD.FORMS", "NOTES", String.join(AM, "Notes", "30", "2", "ENTITY", "", "", "", "", "", "6~1",
				String.join(SVM, "ENTITY", "KEY", "1", "10", "1", "1", "1", "0", "0"), "", "", "1~2", "7" + SVM + "1", "H",
				"LOG", "", VM + VM + row1 + VM + row2));
		Tools.writeRecord("SOLAR.UD.SCREEN.ATTACHMENT", CustomerMaint.class.getName(),
				VM + VM + "NOTES" + AM + VM + VM + "ACTIVE" + SVM + "7");

		CustomerMaint screen = new CustomerMaint();
		Thread open = new Thread(() -> EclipseWindowController.createWindow(null, screen));
		open.setDaemon(true);
		open.start();
		JMenu menu = StandInClient.await(() -> screen.getParentFrame() == null ? null
				: menu(screen.getParentFrame().getJMenuBar(), "User Defined"));
		assertEquals("History", menu.getItem(0).getText());

		SwingUtilities.invokeAndWait(() -> UDScreenManager.handleUDAction(screen, KeyEvent.VK_F3));
		StandInClient.await(() -> Arrays.stream(EclipseWindowController.getInstance().getOpenWindows())
				.anyMatch(w -> w.getContentPane() instanceof FormScreen && w.getContentPane().getTitle().equals("Notes")));
	}

	private static JMenu menu(JMenuBar bar, String text)
	{
		for (int i = 0; bar != null && i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getText().equals(text))
				return bar.getMenu(i);
		return null;
	}
}
