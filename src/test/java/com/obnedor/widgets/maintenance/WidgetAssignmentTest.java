package com.obnedor.widgets.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EList;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.widgets.fx.SolarWidgetContainerFX;
import com.obnedor.widgets.fx.WidgetComponentFX;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Widget Assignment adds the picked base widget (control record SOLAR.WIDGETS) with what the form
 * holds.
 */
@Timeout(180)
class WidgetAssignmentTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theCategoryImageIconIsKeptWithTheAddedWidget() throws Exception {
		WidgetAssignment screen = new WidgetAssignment();
		StandInClient.openWindow(screen, "Widget Assignment");
		EList list = StandInClient.await(() -> screen.isShowing() ? StandInClient.find(screen, EList.class, "wList") : null);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		SwingUtilities.invokeAndWait(() -> {
			screen.titleField.setValue("My Messages");
			screen.widgetCategoryField.setValue("Office");
			screen.widgetCategoryImageField.setValue("customer.png");
			StandInClient.find(screen, EButton.class, "Add This Widget").doClick();
		});
		StandInClient.awaitTasks(screen);

		WidgetComponentFX added = StandInClient.await(() -> StandInClient.onFx(() -> SolarWidgetContainerFX.getInstance().getWidgetComponents()
				.stream().filter(w -> "My Messages".equals(w.getWidgetData().getTitle())).findFirst().orElse(null)));
		assertEquals("customer.png", added.getWidgetData().getWidgetCategoryIcon());
	}
}
