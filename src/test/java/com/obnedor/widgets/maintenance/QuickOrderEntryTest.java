package com.obnedor.widgets.maintenance;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.widgets.files.WidgetParameters;

import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Quick Order Entry widget parameters against the stand-in host: answering No to a Bill-To-only
 * customer leaves no default customer to save.
 */
@Timeout(180)
class QuickOrderEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		// 1004: a Bill-To that is not a Ship-To (type 1ý0), authorised for all branches
		LoggedOnClient.logOn(Collections.singletonMap("records/ENTITY.txt", Collections.singletonList(
				"1004=EASTSIDE BILLING\u00fe1 First St\u00feSpringfield\u00feIL\u00fe62701\u00feUSA\u00fe1\u00fd0"
						+ "\u00feEASTSIDE\u00feEASTSIDE BILLING\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe"
						+ "\u00fe\u00fe\u00fe\u00fe\u00fe\u00feALL")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void declinedBillToOnlyCustomerLeavesNoDefaultCustomer() throws Exception {
		QuickOrderEntry panel = new QuickOrderEntry();
		WidgetParameters saved = new WidgetParameters();
		saved.addParameter("default BT", "1001");
		saved.addParameter("default BT name", "ACME SUPPLY");
		saved.addParameter("default ST", "1001");
		saved.addParameter("default ST name", "ACME SUPPLY");
		SwingUtilities.invokeAndWait(() -> panel.loadData(saved));

		// the user enters the Bill-To-only customer and answers No
		Thread entry = new Thread(() -> panel.defaultCustomerInp.setValue("1004", "EASTSIDE BILLING", true), "entry");
		entry.setDaemon(true);
		entry.start();
		EButton no = StandInClient.await(() -> {
			EclipseOptionPane shown = StandInClient.findShowing(EclipseOptionPane.class, "btOnly");
			return shown == null ? null : find(shown, EButton.class, "No");
		});
		SwingUtilities.invokeLater(no::doClick);
		entry.join(30_000);

		assertEquals("", panel.defaultCustomerInp.getID());
		WidgetParameters params = panel.getParameters();
		assertEquals("", params.getNonNullParamValue("default BT") + params.getNonNullParamValue("default ST"));
	}
}
