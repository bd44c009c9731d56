package com.obnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Export To Excel keeps the columns to export and the others in the user's WORK.MISC record; the
 * move buttons reorder the selected column of a list.
 */
class ExcelColumnExportPaneTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void movingDownWithNoColumnSelectedKeepsTheColumns() {
		EDynArray headers = new EDynArray("Product\u00fdQuantity\u00fdPrice");
		ExcelColumnExportPane pane = new ExcelColumnExportPane(new EDynArray(), "TEST.MOVE", headers,
				new EDynArray(), new EDynArray());
		pane.initContent();
		pane.frameOpened(null);

		pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "moveColumnDown"));
		pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "OK"));

		EDynArray saved = Tools.readRecord("WORK.MISC", "EXCEL~TEST.MOVE");
		assertEquals("Product\u00fdQuantity\u00fdPrice", saved.get(2).raise(1).toString(1));
		assertEquals("Product\u00fdQuantity\u00fdPrice", saved.get(2).raise(1).toString(2));
	}
}
