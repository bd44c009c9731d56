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
import com.obnedor.files.Product;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTable;

import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Panes Product Maintenance opens on its product (the wizard, Price Additional Data) end the change
 * set they start, so Product Maintenance's own Save and Exit work after them; Shipment Restriction takes states
 * typed with Tab; a Stock product's Gift Card saves nothing; a buy line's stored quantity survives OK.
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

	/** CA, Tab, TX, Tab typed into Shipment Restriction: the blank entry row is not checked again and again, TX's first letter does not reach the row before its Tab, and both states read back after the product's save */
	@Test
	void shipmentRestrictionTakesTwoStatesTypedWithTab() throws Exception {
		ProductMaint screen = new ProductMaint();
		open(screen, "product_field", "10001", "price_line_field");
		ProductShipmentRestriction pane = openPane(screen, "Product Shipment Restriction", ProductShipmentRestriction.class);
		EclipseTable table = find(pane, EclipseTable.class, null);
		InputField state = find(table, InputField.class, null);
		// the entry row's cell asks for the focus until its window has it
		await(() -> {
			SwingUtilities.invokeLater(state.getEditor().getEditorComponent()::requestFocus);
			return state.getEditor().getEditorComponent().isFocusOwner();
		});
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		int tabs = 0;
		for (int key : new int[] { KeyEvent.VK_C, KeyEvent.VK_A, KeyEvent.VK_TAB, KeyEvent.VK_T, KeyEvent.VK_X, KeyEvent.VK_TAB }) {
			robot.keyPress(key);
			robot.keyRelease(key);
			Thread.sleep(key == KeyEvent.VK_TAB ? 1000 : 300);
			StandInClient.awaitTasks(pane);
			int rows = key == KeyEvent.VK_TAB ? ++tabs + 1 : 0;
			// the next entry row is there before the next state is typed
			await(() -> table.getRowCount() >= rows);
			if (key == KeyEvent.VK_T)
				assertEquals("", table.getIDValueAt(1, 0));
		}
		run(pane, "Save");
		saveAndExit(screen, "3");

		ProductMaint again = new ProductMaint();
		open(again, "product_field", "10001", "price_line_field");
		ProductShipmentRestriction reopened = openPane(again, "Product Shipment Restriction", ProductShipmentRestriction.class);
		EclipseTable read = find(reopened, EclipseTable.class, null);
		assertEquals("CA|TX", (read.getIDValueAt(0, 0) + "|" + read.getIDValueAt(1, 0)).toUpperCase());
		run(reopened, "Cancel");
	}

	/** units BX and CS typed below two blank rows of the unit table: both save and read back in their order */
	@Test
	void unitsBelowTwoBlankRowsSaveAndReadBack() throws Exception {
		ProductMaint screen = new ProductMaint();
		open(screen, "product_field", "10002", "price_line_field");
		EclipseTable units = find(find(screen, UMTable.class, null), EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			units.setValueAtAbsolute("BX", 3, 0, true);
			units.setValueAtAbsolute("10", 3, 1, true);
			units.setValueAtAbsolute("CS", 4, 0, true);
			units.setValueAtAbsolute("100", 4, 1, true);
		});
		run(screen, "Save");
		run(screen, "Exit");

		ProductMaint again = new ProductMaint();
		open(again, "product_field", "10002", "price_line_field");
		EclipseTable read = find(find(again, UMTable.class, null), EclipseTable.class, null);
		assertEquals("FT|BX|CS", read.getIDValueAt(0, 0) + "|" + read.getIDValueAt(1, 0) + "|" + read.getIDValueAt(2, 0));
		run(again, "Exit");
	}

	/** a primary UPC typed into UPC Codes Maintenance, then the pane closed with No: the product keeps no UPC */
	@Test
	void aUpcClosedWithoutSavingLeavesTheProductAsItWas() throws Exception {
		ProductMaint screen = new ProductMaint();
		open(screen, "product_field", "10002", "price_line_field");
		ProductUPCCodeMaintenance upc = openPane(screen, "UPC Code Maintenance", ProductUPCCodeMaintenance.class);
		InputField primary = find(upc, InputField.class, "Primary UPC");
		SwingUtilities.invokeAndWait(() -> primary.setValue("123456789012", "123456789012", true));
		StandInClient.awaitTasks(upc);
		SwingUtilities.invokeLater(upc::closeWindow);
		await(() -> {
			EclipseOptionPane prompt = findShowing(EclipseOptionPane.class, null);
			if (prompt != null)
				SwingUtilities.invokeLater(find(prompt, EButton.class, "No")::doClick);
			return !upc.isShowing();
		});
		assertEquals("", upc.product.getField(Product.PRIMARY_UPC));
		run(screen, "Exit");
	}

	/** a Stock product's Gift Card pane is view-only: an Expire Days typed there and OK'd leaves the product's gift card data as it was */
	@Test
	void aStockProductsGiftCardKeepsItsDataOnOK() throws Exception {
		ProductMaint screen = new ProductMaint();
		open(screen, "product_field", "10001", "price_line_field");
		GiftCertificateMaint gift = openPane(screen, "Gift Card Maintenance", GiftCertificateMaint.class);
		SwingUtilities.invokeAndWait(() -> {
			find(gift, InputField.class, "expireDaysInput").setValue("30", "30", true);
			gift.actionPerformed(new ActionEvent(gift, ActionEvent.ACTION_PERFORMED, "OK"));
		});
		assertEquals("", gift.product.getField(Product.GIFT_CARD));
		run(screen, "Exit");
	}

	/** a gift card's Expire Days changed, then Verify checked and unchecked again: closing the pane still asks to save, and Yes stores the days */
	@Test
	void aGiftCardsChangedDaysAreOfferedForSaveOnClose() throws Exception {
		Product product = new Product("90001");
		product.setField(Product.GIFT_CARD, "1\u00fd10\u00fd0");
		GiftCertificateMaint gift = new GiftCertificateMaint(product, false);
		StandInClient.openWindow(gift, "Gift Card Maintenance");
		await(gift::isShowing);
		StandInClient.awaitTasks(gift);
		EclipseCheckBox verify = find(gift, EclipseCheckBox.class, "verifyCheckBox");
		SwingUtilities.invokeAndWait(() -> find(gift, InputField.class, "expireDaysInput").setValue("30", "30", true));
		SwingUtilities.invokeAndWait(verify::doClick);
		SwingUtilities.invokeAndWait(verify::doClick);
		StandInClient.awaitTasks(gift);
		SwingUtilities.invokeLater(gift::closeWindow);
		await(() -> {
			EclipseOptionPane prompt = findShowing(EclipseOptionPane.class, null);
			if (prompt != null)
				SwingUtilities.invokeLater(find(prompt, EButton.class, "Yes")::doClick);
			return !gift.isShowing();
		});
		assertEquals("30", product.getEField(Product.GIFT_CARD).toString(1, 2));
	}

	/** a secondary buy line stored with 30 eaches, the buy unit a box of 12, then OK: the line keeps its 30 */
	@Test
	void aBuyLineQuantityOfNoWholeBoxIsKeptOnOK() throws Exception {
		Product product = new Product("10002");
		product.setField(Product.UOM_QTY, "1\u00fd12");
		product.setField(Product.PRODUCT_UMS, "ea\u00fdbx");
		product.setField(Product.DEFAULT_UMS, "1\u00fd2");
		product.setField(Product.SECONDARY_BLINES, "WVI");
		product.setField(Product.BLINES_BUY_PKGS, "30");
		ProductBuyLineMaint lines = new ProductBuyLineMaint(product, false);
		StandInClient.openWindow(lines, "Product Buy Line Maintenance");
		await(lines::isShowing);
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(lines);
		SwingUtilities.invokeAndWait(() -> lines.actionPerformed(new ActionEvent(lines, ActionEvent.ACTION_PERFORMED, "OK")));
		assertEquals("30", product.getField(Product.BLINES_BUY_PKGS));
	}
}
