package com.obnedor.fx;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.BulletinBoardMessage;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collections;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.web.HTMLEditor;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The message form of Bulletin Board Maintenance against the stand-in host: a time the form's time
 * check (JAVA.CONV.TIME) accepts is saved as the time it stands for (BB.MESSAGE.SAVE,
 * BB.MAINT.MESSAGE.GET).
 */
@Timeout(180)
class BulletinBoardMaintenanceEditTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** the scene of the screen's FX panel once it holds the node */
	private static Scene scene(Container screen, String selector) {
		return StandInClient.await(() -> {
			JFXPanel panel = screen.isShowing() ? find(screen, JFXPanel.class, null) : null;
			Scene scene = panel == null ? null : panel.getScene();
			return scene != null && scene.lookup(selector) != null ? scene : null;
		});
	}

	@Test
	void anEndTimeTypedInLowerCaseIsSavedAsAnAfternoonTime() throws Exception {
		BulletinBoardMaintenance screen = new BulletinBoardMaintenance();
		StandInClient.openWindow(screen, "Bulletin Board Maintenance");
		Scene list = scene(screen, "#messageTable");

		Thread poster = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "New Message")), "post");
		poster.setDaemon(true);
		poster.start();
		BulletinBoardMaintenanceEdit edit = StandInClient.await(() -> StandInClient.findShowing(BulletinBoardMaintenanceEdit.class, null));
		Scene form = scene(edit, "#messageEditor");
		StandInClient.onFx(() -> {
			((DatePicker) form.lookup("#startDate")).setValue(LocalDate.now().minusDays(1));
			((DatePicker) form.lookup("#endDate")).setValue(LocalDate.now().plusDays(30));
			((TextField) form.lookup("#startTime")).setText("8:00am");
			((TextField) form.lookup("#endTime")).setText("5:00pm");
			((ComboBox<?>) ((GridPane) form.lookup("#msgGroupGrid")).getChildren().filtered(ComboBox.class::isInstance).get(0)).getSelectionModel().select(0);
			((HTMLEditor) form.lookup("#messageEditor")).setHtmlText("<p>The warehouse closes early today</p>");
			return null;
		});
		// the save asks whether to save in a modal dialog; a later ask (the form still differing
		// from what was saved) is answered No
		Platform.runLater(((Button) form.lookup("#saveMessageButton"))::fire);
		EButton yes = StandInClient.await(() -> StandInClient.findShowing(EButton.class, "Yes"));
		SwingUtilities.invokeLater(yes::doClick);
		StandInClient.await(() -> !yes.isShowing());
		while (poster.isAlive()) {
			EButton no = StandInClient.findShowing(EButton.class, "No");
			if (no != null)
				SwingUtilities.invokeLater(no::doClick);
			poster.join(200);
		}

		TableView<?> table = (TableView<?>) list.lookup("#messageTable");
		StandInClient.await(() -> StandInClient.onFx(() -> table.getItems().size() == 1));
		assertEquals(LocalTime.of(17, 0), StandInClient.onFx(() -> ((BulletinBoardMessage) table.getItems().get(0)).getEndTime()));
	}
}
