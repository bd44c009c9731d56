package com.obnedor.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.obnedor.EclipseFrame;
import com.obnedor.EclipseWindowController;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.entity.CustomerMaint;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window's search set to Customers lists the customers the host's look-up finds for the
 * text typed, and Enter opens the first in Customer Maintenance, with no look-up list over it.
 */
class GlobalSearchPanelFXTest
{
	@BeforeAll
	static void logOn() throws IOException
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "the client needs a display");
		StandInClient.start("DEMO", "demo1");
		StandInClient.awaitMainMenu();
	}

	/** The matches listed under the search field, or null while no list shows. */
	private static List<String> listed()
	{
		return StandInClient.onFx(() -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof ContextMenu && window.isShowing())
					return ((ContextMenu) window).getItems().stream().map(MenuItem::getText).collect(Collectors.toList());
			}
			return null;
		});
	}

	private static void type(TextField editor, String text)
	{
		StandInClient.onFx(() -> {
			editor.setText(text);
			return null;
		});
	}

	@Test
	void aCustomerFoundByPartOfItsNameOpensInCustomerMaintenance() throws Exception
	{
		GlobalSearchPanelFX panel = (GlobalSearchPanelFX) StandInClient.awaitNode(".global-search").getParent();
		TextField editor = StandInClient.onFx(() -> {
			panel.setSearchType(GlobalSearchPanelFX.CUSTOMERS);
			return panel.globalSearch.getEditor();
		});

		type(editor, "supply");
		assertEquals(List.of("1001  (ACME SUPPLY)"), StandInClient.await(GlobalSearchPanelFXTest::listed));
		type(editor, "no such customer");
		StandInClient.await(() -> listed() == null);

		type(editor, "supply");
		StandInClient.await(GlobalSearchPanelFXTest::listed);
		StandInClient.onFx(() -> {
			editor.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		CustomerMaint screen = StandInClient.await(() -> {
			for (EclipseFrame frame : EclipseWindowController.getInstance().getOpenWindows())
			{
				if (frame.getContentPane() instanceof CustomerMaint && "Customer Maintenance - ACME SUPPLY".equals(frame.getContentPane().getTitle()))
					return (CustomerMaint) frame.getContentPane();
			}
			return null;
		});
		// once its frameOpened, a validation the focus moved meanwhile queued and that one's list have run
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(StandInClient.find(screen, InputField.class, "customer_field").isPopupVisible(), "the customer field's look-up list is open");
	}
}
