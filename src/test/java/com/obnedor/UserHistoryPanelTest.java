package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import com.obnedor.inputs.InputChangeEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An order id typed into Close Counter Order's order field is looked up through the host's order
 * information service: an order of the host's data gives its customers, an unknown one is refused.
 */
class UserHistoryPanelTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aTypedOrderIdGivesItsCustomers() {
		UserHistoryPanel panel = new UserHistoryPanel(new ContentPane());
		panel.setHistoryFieldValue("S100001");
		assertTrue(panel.historyFieldChanged());
		assertEquals("1001", panel.getSelectedBillToID());
		panel.setHistoryFieldValue("S999999");
		assertFalse(panel.historyFieldChanged());
	}

	@Test
	void aTableSelectionIsTakenAfterATypedOrderWithAnInvoiceThatIsNotANumber() {
		UserHistoryPanel panel = new UserHistoryPanel(new ContentPane());
		panel.setHistoryFieldValue("S100001.X");
		try {
			panel.inputValueChanged(new InputChangeEvent(panel.historyField, "", "", "S100001.X", "S100001.X"));
		} catch (NumberFormatException e) {
			// The lookup stops at the invoice part.
		}

		List<String> events = new ArrayList<String>();
		panel.addActionListener(e -> events.add(e.getActionCommand()));
		DefaultListSelectionModel selection = (DefaultListSelectionModel) panel.historyTable.getSelectionModel();
		panel.valueChanged(new ListSelectionEvent(selection, 0, 0, false));
		assertTrue(events.contains("History Order Changed"));
	}
}
