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
import com.obnedor.inputs.TextAreaDialog;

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

	@Test
	void aSavedNameReadsBackWhenTheUserIsOpenedAgain() throws Exception {
		UserMaintenance screen = new UserMaintenance();
		InputField name = StandInClient.open(screen, "user_input", "jsmith", "full_name_input");
		assertEquals("John Smith", name.getID());

		SwingUtilities.invokeAndWait(() -> name.setValue("John Q Smith", "John Q Smith", true));
		Thread saver = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save")), "save");
		saver.setDaemon(true);
		saver.start();
		TextAreaDialog reason = StandInClient.await(() -> StandInClient.findShowing(TextAreaDialog.class, null));
		SwingUtilities.invokeAndWait(() -> {
			reason.setID("middle initial");
			find(reason, EButton.class, "OK").doClick();
		});
		saver.join(30_000);
		SwingUtilities.invokeLater(() -> screen.closeWindow());
		StandInClient.await(() -> !screen.isShowing());

		assertEquals("John Q Smith", StandInClient.open(new UserMaintenance(), "user_input", "jsmith", "full_name_input").getID());
	}

	@Test
	void aChangedMessageHotkeyAsksToBeSavedOnClose() throws Exception {
		UserMaintenance screen = new UserMaintenance();
		StandInClient.open(screen, "user_input", "jsmith", "full_name_input");
		UserMiscellaneousData misc = StandInClient.openPane(screen, "Additional User Data", UserMiscellaneousData.class);

		SwingUtilities.invokeAndWait(() -> find(misc, InputField.class, "msg_hot_key").setValue("D", "D - Dialog", true));
		SwingUtilities.invokeLater(misc::closeWindow);
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		SwingUtilities.invokeAndWait(() -> find(prompt, EButton.class, "No").doClick());
		await(() -> !misc.isShowing());
	}
}
