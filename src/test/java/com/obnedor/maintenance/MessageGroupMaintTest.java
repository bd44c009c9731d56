package com.obnedor.maintenance;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Message Group Maintenance against the stand-in host: a member added and saved is there when the
 * group is opened again (MSG.GRP.DATA by its mode RECALL or UPDATE).
 */
@Timeout(300)
class MessageGroupMaintTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** opens the screen as the menu does, types group SALES and gives its table once the group shows */
	private static EclipseTable openSales(MessageGroupMaint screen) throws Exception {
		Thread opener = new Thread(() -> EclipseWindowController.createWindow(null, screen), "opener");
		opener.setDaemon(true);
		opener.start();
		InputField id = StandInClient.await(() -> screen.isShowing() ? find(screen, InputField.class, "groupid") : null);
		SwingUtilities.invokeAndWait(() -> {
			id.getEditor().setText("SALES");
			id.doValidation(false, false, true);
		});
		StandInClient.await(() -> find(screen, InputField.class, "description").getID().equals("Sales desk"));
		return find(screen, EclipseTable.class, null);
	}

	@Test
	void aMemberAddedAndSavedIsThereOnReopening() throws Exception {
		MessageGroupMaint screen = new MessageGroupMaint();
		EclipseTable table = openSales(screen);
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAtAbsolute("DEMO", table.getRowCount() - 1, 0, true);
			screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save"));
			screen.closeWindow();
		});
		EclipseTable again = openSales(new MessageGroupMaint());
		List<String> members = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < again.getRowCount(); i++)
				members.add(again.getIDValueAt(i, 0));
		});
		assertEquals(List.of("JSMITH", "!SALES", "DEMO"), members.subList(0, 3));
	}
}
