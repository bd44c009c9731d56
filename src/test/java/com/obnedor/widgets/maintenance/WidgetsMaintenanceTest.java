package com.obnedor.widgets.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EList;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.widgets.SolarWidgetContainer;
import com.obnedor.widgets.WidgetComponent;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Widgets Maintenance keeps one editor a widget until Save & Close.
 */
@Timeout(180)
class WidgetsMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** an exchange rate widget of the user's for the foreign currency */
	private static WidgetComponent rateWidget(String title, String currency) {
		WidgetData data = new WidgetData();
		data.setBaseWidgetID("XRATE");
		data.setTitle(title);
		data.setImageIcon("");
		data.setWidgetCategory("");
		WidgetParameters param = new WidgetParameters();
		param.addParameter("foreign currency", currency);
		data.setParameters(param);
		return new WidgetComponent(data, title);
	}

	private static void select(WidgetsMaintenance screen, EList list, WidgetComponent widget) throws Exception {
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue(widget, false));
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	void anEditIsKeptWhenTheUserComesBackToTheWidget() throws Exception {
		WidgetComponent euro = rateWidget("Euro", "EUR");
		WidgetComponent dollar = rateWidget("Dollar", "USD");
		SwingUtilities.invokeAndWait(() -> {
			SolarWidgetContainer.getInstance().addWidgetComponent(euro, false);
			SolarWidgetContainer.getInstance().addWidgetComponent(dollar, false);
		});

		WidgetsMaintenance screen = new WidgetsMaintenance();
		StandInClient.openWindow(screen, "Widgets Maintenance");
		EList list = StandInClient.await(() -> screen.isShowing() ? StandInClient.find(screen, EList.class, "wList") : null);
		select(screen, list, euro);
		CurrencyExchangeRate euroParams = (CurrencyExchangeRate) screen.paramMaintMap.get(euro).getParamMaint();
		SwingUtilities.invokeAndWait(() -> euroParams.foreignCurrField.setValue("GBP"));

		select(screen, list, dollar);
		select(screen, list, euro);

		assertEquals("GBP", euroParams.foreignCurrField.getID());
	}
}
