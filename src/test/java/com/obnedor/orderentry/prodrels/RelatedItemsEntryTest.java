package com.obnedor.orderentry.prodrels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.files.Ledger;

import java.awt.Dimension;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Product relationships of an order line against the stand-in host. */
@Timeout(180)
class RelatedItemsEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theParentPanelIsViewOnlyOnAViewOnlyOrder() throws Exception {
		RelatedItemsEntry entry = new RelatedItemsEntry(new Ledger("S1234567", new EDynArray(""), false, true), "1");
		SwingUtilities.invokeAndWait(entry::initContent);
		assertFalse(entry.parentPanel.isEnabled());
	}

	@Test
	void aPanelWithoutABodyIsLaidOutAsItsTitleBar() throws Exception {
		AtomicReference<Dimension> title = new AtomicReference<Dimension>();
		AtomicReference<Dimension> size = new AtomicReference<Dimension>();
		SwingUtilities.invokeAndWait(() -> {
			BorderComponentPanel panel = new BorderComponentPanel("Parent", BorderComponentPanel.IconType.PARENT);
			title.set(panel.getComponent(0).getPreferredSize());
			size.set(panel.getPreferredSize());
			panel.setSize(size.get());
			panel.doLayout();
		});
		assertEquals(new Dimension(title.get().width + 5, title.get().height + 5), size.get());
	}
}
