package com.obnedor.maintenance;

import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.files.Entity;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.branch.BranchMaint;
import com.obnedor.maintenance.product.ProductBranchCutMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Record screens against the stand-in host: the record of an id typed shows, and a field changed
 * and saved reads back when the screen is opened again (Buy Line: BUYLINE.MAINT.GET.DATA and
 * JAVA.UPDATE.RECORD.BR; Ship Via: SHIP.VIA.MAINT.LOAD and .UPD; Branch: BRANCH.MAINT.GET.DATA
 * and .UPD.DATA; Price Line: its record and control records GLOBAL.BASIS and COGS.DFLT; Territory:
 * TERR.MAINT.RECALL and .SAVE; Message Group: MSG.GRP.DATA by its mode RECALL or UPDATE; a customer's activity
 * triggers: GET.ENTITY.TRIGGER.DATA and SAVE.TRIGGER.DATA, the row's type from GET.TRIGGER.LIST; a product's branch
 * record: JAVA.PROD.MAINT.LOAD.PRD and JAVA.UPDATE.PRODUCT); a new record saved is found again (Coupon: JAVA.UPDATE.COUPON and its
 * product's name, JAVA.OCONV; Procurement groups: JAVA.UPDATE.RECORD.BR and PROC.GRP.MAINT.GET.DATA); a change
 * not saved is gone (a buy line's central warehouse type in its Hits screen) and a change made after a save is
 * offered for saving (a price line's warranty fields, JS.PL.WARR.ENTRY.READ and .WRITE).
 */
@Timeout(300)
class RecordMaintenanceTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** sets the field, runs the screen's Save (answering Yes to a reason for the change) and closes the screen (answering No to what it offers to run) */
	private static void save(ContentPane screen, InputField field, String value) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setValue(value, value, true));
		answering(screen, "Yes", () -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save")));
		answering(screen, "No", () -> {
			try {
				SwingUtilities.invokeAndWait(screen::closeWindow);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		StandInClient.await(() -> !screen.isShowing());
	}

	/** runs the action on a thread of its own, pressing the button of each dialog over the screen that shows until it ends */
	private static void answering(ContentPane screen, String button, Runnable action) throws InterruptedException {
		Thread thread = new Thread(action, "action");
		thread.setDaemon(true);
		thread.start();
		Supplier<EButton> dialogButton = () -> {
			for (Window window : Window.getWindows()) {
				EButton found = window.isShowing() && window != SwingUtilities.getWindowAncestor(screen) ? find(window, EButton.class, button) : null;
				if (found != null)
					return found;
			}
			return null;
		};
		while (thread.isAlive()) {
			EButton found = dialogButton.get();
			if (found != null)
				SwingUtilities.invokeLater(found::doClick);
			thread.join(200);
		}
	}

	/** opens the screen as the menu does, runs its command for a new record and answers the id it asks for */
	private static void create(ContentPane screen, String command, String id) throws Exception {
		StandInClient.openWindow(screen, screen.getClass().getSimpleName());
		StandInClient.await(screen::isShowing);
		StandInClient.answerPrompt(screen, command, id);
	}

	@Test
	void aNewCouponSavedIsFoundAgainWithItsProduct() throws Exception {
		CouponMaintenance screen = new CouponMaintenance();
		create(screen, "New Coupon", "SAVE10");
		StandInClient.await(() -> find(screen, InputField.class, "coupon_field").getID().equals("SAVE10"));
		InputField discount = find(screen, InputField.class, "disc_perc_field");
		SwingUtilities.invokeAndWait(() -> discount.setValue("10", "10", true));
		save(screen, find(screen, InputField.class, "product_field"), "10001");
		InputField product = open(new CouponMaintenance(), "coupon_field", "SAVE10", "product_field");
		assertEquals("1/2 IN COPPER PIPE 10 FT", product.getDisplayString());
	}

	@Test
	void aNewProcurementGroupSavedIsFoundAgain() throws Exception {
		ProcureGroupMaint screen = new ProcureGroupMaint();
		create(screen, "New Procurement Group", "EAST");
		StandInClient.await(() -> find(screen, InputField.class, "group_inp").getID().equals("EAST"));
		save(screen, find(screen, InputField.class, "desc_inp"), "East region");
		assertEquals("East region", open(new ProcureGroupMaint(), "group_inp", "EAST", "desc_inp").getID());
	}

	@Test
	void aBuyLineDescriptionSavedReadsBack() throws Exception {
		BuyLineMaint screen = new BuyLineMaint();
		InputField description = open(screen, "id_field", "wvi", "desc_field");
		assertEquals("Western Valve", description.getID());
		save(screen, description, "Western Valve Inc");
		assertEquals("Western Valve Inc", open(new BuyLineMaint(), "id_field", "wvi", "desc_field").getID());
	}

	@Test
	void aCentralWarehouseTypeNotSavedIsGoneWhenTheHitsOpenAgain() throws Exception {
		BuyLineMaint screen = new BuyLineMaint();
		open(screen, "id_field", "wvi", "desc_field");
		HitsControlMaintenance hits = StandInClient.openPane(screen, "Hits / Maximum Days Supply", HitsControlMaintenance.class);
		SwingUtilities.invokeAndWait(() -> find(hits, InputField.class, "type_inp").setValue("T", "Top-Down", true));
		answering(hits, "No", () -> {
			try {
				SwingUtilities.invokeAndWait(hits::closeWindow);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		StandInClient.await(() -> !hits.isShowing());
		HitsControlMaintenance again = StandInClient.openPane(screen, "Hits / Maximum Days Supply", HitsControlMaintenance.class);
		assertEquals("", find(again, InputField.class, "type_inp").getID());
		SwingUtilities.invokeAndWait(again::closeWindow);
		answering(screen, "No", () -> {
			try {
				SwingUtilities.invokeAndWait(screen::closeWindow);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void aShipViaShortNameSavedReadsBack() throws Exception {
		ShipViaMaint screen = new ShipViaMaint();
		InputField shortName = open(screen, "SHIP.VIA", "truck", "SHORT.NAME");
		assertEquals("TRCK", shortName.getID());
		save(screen, shortName, "TRK");
		assertEquals("TRK", open(new ShipViaMaint(), "SHIP.VIA", "truck", "SHORT.NAME").getID());
	}

	@Test
	void aBranchDescriptionSavedReadsBack() throws Exception {
		BranchMaint screen = new BranchMaint();
		InputField description = open(screen, "branch_field", "2", "long_desc");
		assertEquals("Duluth branch", description.getID());
		save(screen, description, "Duluth north branch");
		assertEquals("Duluth north branch", open(new BranchMaint(), "branch_field", "2", "long_desc").getID());
	}

	@Test
	void aPriceLineDescriptionSavedReadsBack() throws Exception {
		// the global bases (control record GLOBAL.BASIS) are the rows of the table before a price line is read
		PriceLineMaintenance screen = new PriceLineMaintenance();
		InputField description = open(screen, () -> screen.basis_table.getRowCount() == 3, "price_line_input", "copper", "description_input");
		assertEquals("Copper pipe", description.getID());
		save(screen, description, "Copper tube");
		PriceLineMaintenance again = new PriceLineMaintenance();
		assertEquals("Copper tube", open(again, () -> again.basis_table.getRowCount() == 3, "price_line_input", "copper", "description_input").getID());
	}

	@Test
	void aWarrantyFieldChangedAfterASaveIsOfferedForSavingOnClose() throws Exception {
		PriceLineMaintenanceJSWarranty screen = new PriceLineMaintenanceJSWarranty("COPPER");
		StandInClient.openWindow(screen, "Warranty");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> find(screen, InputField.class, "vendor_num").setValue("2001", "2001", true));
		answering(screen, "Yes", () -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save")));
		SwingUtilities.invokeAndWait(() -> find(screen, InputField.class, "model_num").setValue("Yes", "Yes", true));
		AtomicBoolean closes = new AtomicBoolean(true);
		answering(screen, "Cancel", () -> closes.set(screen.windowCloseAllowed()));
		assertFalse(closes.get());
		answering(screen, "No", () -> {
			try {
				SwingUtilities.invokeAndWait(screen::closeWindow);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void aMessageGroupMemberSavedReadsBack() throws Exception {
		MessageGroupMaint screen = new MessageGroupMaint();
		InputField description = open(screen, "groupid", "SALES", "description");
		EclipseTable members = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> members.setValueAtAbsolute("DEMO", members.getRowCount() - 1, 0, true));
		save(screen, description, "Sales desk");
		MessageGroupMaint again = new MessageGroupMaint();
		open(again, "groupid", "SALES", "description");
		EclipseTable read = find(again, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> assertEquals("JSMITH !SALES DEMO", read.getIDValueAt(0, 0) + " " + read.getIDValueAt(1, 0) + " " + read.getIDValueAt(2, 0)));
	}

	@Test
	void aTerritoryDescriptionSavedReadsBack() throws Exception {
		TerritoryMaintenance screen = new TerritoryMaintenance();
		InputField description = open(screen, "territory_inp", "2", "desc_inp");
		assertEquals("North", description.getID());
		save(screen, description, "North yard");
		assertEquals("North yard", open(new TerritoryMaintenance(), "territory_inp", "2", "desc_inp").getID());
	}

	/** opens the customer's activity triggers as Customer Maintenance does, once they show */
	private static ActivityTriggerMaint triggers() throws Exception {
		ActivityTriggerMaint screen = new ActivityTriggerMaint(ActivityTriggerMaint.CUST, false, new Entity("1001"));
		StandInClient.openWindow(screen, "Activity Trigger");
		StandInClient.await(screen::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(screen);
		return screen;
	}

	@Test
	void anActivityTriggerRowGetsItsTypeAndReadsBack() throws Exception {
		ActivityTriggerMaint screen = triggers();
		EclipseTable rows = find(screen, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			rows.setValueAtAbsolute("T001\u00fcOrder entered", 0, 0, true);
			rows.setValueAtAbsolute("PRTPICK\u00fcPrint pick ticket", 0, 1, true);
			assertEquals("PRINT", rows.getIDValueAt(0, 2));
		});
		answering(screen, "OK", () -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, "Save")));
		SwingUtilities.invokeAndWait(screen::closeWindow);
		EclipseTable read = find(triggers(), EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> assertEquals("T001 PRTPICK PRINT", read.getIDValueAt(0, 0) + " " + read.getIDValueAt(0, 1) + " " + read.getIDValueAt(0, 2)));
	}

	/** opens product 10001 in the screen as the menu does, then its Branch Cut Maintenance, once that shows */
	private static ProductBranchCutMaintenance branchCuts(ProductMaint screen) throws Exception {
		open(screen, "product_field", "10001", "product_field");
		return StandInClient.openPane(screen, "Branch Cut Maintenance", ProductBranchCutMaintenance.class);
	}

	@Test
	void aProductsBranchCutSavedWithTheProductReadsBack() throws Exception {
		ProductMaint screen = new ProductMaint();
		ProductBranchCutMaintenance cuts = branchCuts(screen);
		BranchatedTable rows = find(cuts, BranchatedTable.class, null);
		SwingUtilities.invokeAndWait(() -> rows.setValueAtAbsolute("No", 0, 1, true));
		answering(cuts, "Yes", () -> {
			try {
				SwingUtilities.invokeAndWait(cuts::closeWindow);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the product saved with its status as it is (status 1, shown as Stock), and with it the branch record
		save(screen, find(screen, InputField.class, "status_field"), "Stock");
		BranchatedTable read = find(branchCuts(new ProductMaint()), BranchatedTable.class, null);
		SwingUtilities.invokeAndWait(() -> assertEquals("1 No", read.getIDValueAt(0, 0) + " " + read.getIDValueAt(0, 1)));
	}
}
