package com.obnedor.maintenance.product;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static com.obnedor.StandInClient.open;
import static com.obnedor.StandInClient.openPane;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;
import com.obnedor.table.BranchatedTable;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Panes Product Maintenance opens on its product (the wizard, Price Additional Data) end the change
 * set they start, so Product Maintenance's own Save and Exit work after them.
 */
@Timeout(300)
class ProductMaintPanesTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** runs the command in the pane's task queue as its menu item does, pressing Yes on each prompt until it has run */
	private static void run(ContentPane pane, String command) throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		pane.getTaskManager().submitTask(() -> {
			try {
				pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, command));
			} finally {
				ran.countDown();
			}
		});
		await(() -> {
			EclipseOptionPane prompt = findShowing(EclipseOptionPane.class, null);
			if (prompt != null)
				SwingUtilities.invokeLater(find(prompt, EButton.class, "Yes")::doClick);
			return ran.getCount() == 0;
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** changes the weight, saves and exits: Product Maintenance closes with no prompt left */
	private static void saveAndExit(ProductMaint screen, String weight) throws Exception {
		InputField field = find(screen, InputField.class, "weight_field");
		SwingUtilities.invokeAndWait(() -> field.setValue(weight, weight, true));
		run(screen, "Save");
		run(screen, "Exit");
		assertFalse(screen.isShowing(), "Product Maintenance still holds unsaved changes after its Save");
	}

	@Test
	void theWizardsSubroutineSavedThenTheProductSavesAndReadsBack() throws Exception {
		ProductMaint screen = new ProductMaint();
		open(screen, "product_field", "10001", "price_line_field");
		ProductWizardMaintenance wizard = openPane(screen, "Product Wizard Maintenance", ProductWizardMaintenance.class);
		InputField routine = find(wizard, InputField.class, "wizardRoutineInput");
		SwingUtilities.invokeAndWait(() -> routine.setValue("JAVA.OCONV", "JAVA.OCONV", true));
		run(wizard, "Save");
		run(wizard, "Exit");
		saveAndExit(screen, "2.5");

		ProductMaint again = new ProductMaint();
		open(again, "product_field", "10001", "price_line_field");
		ProductWizardMaintenance read = openPane(again, "Product Wizard Maintenance", ProductWizardMaintenance.class);
		assertEquals("JAVA.OCONV", find(read, InputField.class, "wizardRoutineInput").getID());
		run(read, "Exit");
	}

	@Test
	void aPriceAdditionalDataSaveLeavesTheProductToSaveAndExit() throws Exception {
		ProductMaint screen = new ProductMaint();
		open(screen, "product_field", "10003", "price_line_field");
		ProductPriceMaint prices = openPane(screen, "Product Price Maintenance", ProductPriceMaint.class);
		StandInClient.answerPrompt(prices, "Insert Branch", "1");
		ProductPriceAdditionalData additional = openPane(prices, "Additional Data", ProductPriceAdditionalData.class);
		BranchatedTable table = find(additional, BranchatedTable.class, null);
		// Branch 1's Freight Factor %
		SwingUtilities.invokeAndWait(() -> table.setValueAtAbsolute("5", 0, 4, true));
		run(additional, "Save");
		run(additional, "Exit");
		run(prices, "Exit");
		saveAndExit(screen, "4");

		assertEquals("4.0", open(new ProductMaint(), "product_field", "10003", "weight_field").getID());
	}
}
