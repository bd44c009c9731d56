package com.obnedor.maintenance.entity;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The panes Vendor Maintenance opens from its Additional menu on vendor 2001 of the stand-in host:
 * Drop Point shows the vendor's name; the keywords saved in Additional Keywords are the vendor's
 * keywords, without the table's blank entry row. Customer Maintenance's Commerce Fee on customer 1001 reads back
 * what it saved. WOE Information and B2B Inventory Control keep what is stored; B2B Vendor's save prompt
 * answered Cancel keeps the window. A process deleted in Work Order Processing is gone once saved; a drop point moved from another
 * branch leaves that branch's list. A customer's web order entry page reference is stored under its own page.
 */
@Timeout(300)
class EntityPanesTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	/** Vendor Maintenance on 2001 and the pane its menu item opens */
	private static <T extends ContentPane> T openPane(VendorMaint screen, String item, Class<T> pane) throws Exception {
		StandInClient.open(screen, "vendor_field", "2001", "entity_name_field");
		return StandInClient.openPane(screen, item, pane);
	}

	@Test
	void dropPointOpensWithTheVendorsName() throws Exception {
		VendorDropPointMaint pane = openPane(new VendorMaint(), "Drop Point", VendorDropPointMaint.class);
		assertEquals("NORTHERN PIPE CO", find(pane, InputField.class, "name_inp").getDisplayString());
		SwingUtilities.invokeAndWait(pane::closeWindow);
	}

	@Test
	void keywordsSavedLeaveOutTheBlankEntryRow() throws Exception {
		VendorMaint screen = new VendorMaint();
		AdditionalKeywords pane = openPane(screen, "Additional Keywords", AdditionalKeywords.class);
		EclipseTable table = find(pane, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAtAbsolute("COPPERPRO", 0, 0, true);
			pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Save"));
			pane.closeWindow();
		});
		await(() -> !pane.isShowing());
		// the vendor's keywords once the pane's Save has been handed back: no empty value for the entry row
		assertEquals("COPPERPRO", await(() -> {
			String keywords = screen.getEntity().getField(Entity.KEYWORDS).toString();
			return keywords.isEmpty() ? null : keywords;
		}));
	}

	@Test
	void keywordsStopAtTheHundredthAndTakeOneAfterADelete() throws Exception {
		AdditionalKeywords pane = openPane(new VendorMaint(), "Additional Keywords", AdditionalKeywords.class);
		EclipseTable table = find(pane, EclipseTable.class, null);
		SwingUtilities.invokeAndWait(() -> {
			// each keyword typed in the blank entry row, the 100th the last one taken
			for (int i = 0; i < 100; i++)
				table.setValueAtAbsolute("KW" + i, i, 0, true);
		});
		assertEquals(100, table.getRowCount());
		assertEquals("KW99", table.getIDValueAt(99, 0));
		SwingUtilities.invokeAndWait(() -> table.deleteRow(0));
		// the blank entry row is back
		assertEquals(100, table.getRowCount());
		assertEquals("", table.getIDValueAt(99, 0));
		SwingUtilities.invokeAndWait(() -> {
			pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Save"));
			pane.closeWindow();
		});
	}

	@Test
	void commerceFeeSavedReadsBack() throws Exception {
		CustomerMaint screen = new CustomerMaint();
		StandInClient.open(screen, "customer_field", "1001", "entity_name_field");
		ContractRateMaintenance pane = StandInClient.openPane(screen, "Commerce Fee", ContractRateMaintenance.class);
		SwingUtilities.invokeAndWait(() -> {
			find(pane, NumberInput.class, "def_portal_fee_amount").setID("5.00");
			pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Save"));
			pane.closeWindow();
		});
		await(() -> !pane.isShowing());
		ContractRateMaintenance reopened = StandInClient.openPane(screen, "Commerce Fee", ContractRateMaintenance.class);
		assertEquals("5.00", find(reopened, NumberInput.class, "def_portal_fee_amount").getID());
		SwingUtilities.invokeAndWait(reopened::closeWindow);
	}

	@Test
	void woePasswordKeptWhenSavedUnchanged() throws Exception {
		// with password hashing on, the stored hash comes back as it was, not hashed again
		Tools.writeRecord("CONTROL", "REMOTE.WEB.PSWD.HASH", "1");
		Entity entity = new Entity("1001");
		entity.setField(Entity.REMOTE_DATA, new EDynArray().set(1, 11, "STOREDHASH"));
		CustomerWOEInfo pane = new CustomerWOEInfo(entity, false);
		StandInClient.openWindow(pane, "WOE");
		await(pane::isShowing);
		// once its opened event has queued the pane's frameOpened (which shows the record) and that has run
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(pane);
		SwingUtilities.invokeAndWait(pane::save);
		assertEquals("STOREDHASH", entity.getField(Entity.REMOTE_DATA).toString(1, 11));
		SwingUtilities.invokeAndWait(() -> pane.closeWindow(false));
	}

	@Test
	void b2bInventoryBranchStoredIsFoundAgain() throws Exception {
		// a branch already in the record (name, lower-cased id, rank) is not appended a second time
		Tools.writeRecord("MISC.DATA", "B2B.INVTY.CONTROL:1001", "MAIN BRANCH\u00fe10\u00fe5");
		B2BInventoryControl pane = new B2BInventoryControl("1001", false);
		StandInClient.openWindow(pane, "B2B");
		await(pane::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(pane);
		SwingUtilities.invokeAndWait(() -> {
			find(pane, BranchInputField.class, null).setValue("10", "MAIN BRANCH", true);
			pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Save"));
		});
		assertEquals("10", Tools.readRecord("MISC.DATA", "B2B.INVTY.CONTROL:1001").toString(2));
		SwingUtilities.invokeAndWait(() -> pane.closeWindow(false));
	}

	@Test
	void b2bVendorCancelInSavePromptKeepsTheWindow() throws Exception {
		B2BVendorMaintenance pane = new B2BVendorMaintenance(new Entity("2001"), false);
		StandInClient.openWindow(pane, "B2B Vendor");
		await(pane::isShowing);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(pane);
		SwingUtilities.invokeAndWait(() -> find(pane, EclipseCheckBox.class, "DisplayCost").doClick());
		StandInClient.awaitTasks(pane);
		// the close asks to save; Cancel keeps the window and its edit
		Thread closer = new Thread(pane::closeWindow, "closer");
		closer.setDaemon(true);
		closer.start();
		while (closer.isAlive()) {
			for (Window window : Window.getWindows()) {
				EButton cancel = window.isShowing() && window != SwingUtilities.getWindowAncestor(pane) ? find(window, EButton.class, "Cancel") : null;
				if (cancel != null)
					SwingUtilities.invokeLater(cancel::doClick);
			}
			closer.join(200);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(pane.isShowing());
		SwingUtilities.invokeAndWait(() -> pane.closeWindow(false));
	}

	@Test
	void workOrderProcessDeletedStaysDeletedOnSave() throws Exception {
		// two processes P1 and P2: ids, days, setup costs, process costs and UMs, one subvalue each
		EDynArray data = new EDynArray("P1\u00fcP2\u00fd1\u00fc2\u00fd100\u00fc200\u00fd300\u00fc400\u00fdea\u00fcea");
		VendorWorkOrderMaint pane = new VendorWorkOrderMaint("2001", "NORTHERN PIPE CO", data, false);
		StandInClient.openWindow(pane, "Vendor Work Order Processing Maintenance");
		EclipseTable table = await(() -> pane.isShowing() ? find(pane, EclipseTable.class, null) : null);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(pane);
		SwingUtilities.invokeAndWait(() -> {
			table.deleteRow(0);
			pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Save"));
			pane.closeWindow();
		});
		assertEquals("P2", data.get(1, 1).toString());
		assertEquals("save", pane.getReturnValue());
	}

	@Test
	void dropPointMovedLeavesTheOtherBranchsList() throws Exception {
		// branch 10 has drop point 30, branch 20 none
		Entity vendor = new Entity("2001");
		vendor.setField(Entity.DROP_POINT, "30\u00fd");
		vendor.setField(Entity.BR_IDS, "10\u00fd20");
		VendorDropPointMaint pane = new VendorDropPointMaint(vendor, false);
		StandInClient.openWindow(pane, "Vendor Drop Point Maintenance");
		EclipseTable table = await(() -> pane.isShowing() ? find(pane, EclipseTable.class, null) : null);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(pane);
		// 30 entered as a drop point here, and the move agreed to
		Thread entry = new Thread(() -> table.setValueAtAbsolute("30", 0, 0, true), "entry");
		entry.setDaemon(true);
		entry.start();
		EButton yes = await(() -> StandInClient.findShowing(EButton.class, "Yes"));
		SwingUtilities.invokeLater(yes::doClick);
		entry.join(30_000);
		SwingUtilities.invokeAndWait(() -> {
			pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Save"));
			pane.closeWindow();
		});
		// 30 is no longer branch 10's drop point
		assertEquals("", vendor.getField(Entity.DROP_POINT).get(1, 1).toString());
	}

	@Test
	void woePageReferenceIsStoredUnderItsOwnPage() throws Exception {
		// the control record lists Home Page then Cart; customer 1001's record holds them the other way round
		Tools.writeRecord("CONTROL", "WOE.PAGES", "Home Page\u00fdCart");
		Tools.writeRecord("WOE.PAGES", "1001", "Cart\u00fdHome Page\u00fecart.htm\u00fdhttp://shop");
		WOEPagesMaint pane = new WOEPagesMaint("1001", "", false);
		StandInClient.openWindow(pane, "Custom Web Order Entry Maintenance");
		EclipseTable table = await(() -> pane.isShowing() ? find(pane, EclipseTable.class, null) : null);
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(pane);
		SwingUtilities.invokeAndWait(() -> {
			// the Cart row, the table's second
			table.setValueAtAbsolute("basket.htm", 1, 1, true);
			pane.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "Save"));
			pane.closeWindow();
		});
		assertEquals("basket.htm\u00fdhttp://shop", Tools.readRecord("WOE.PAGES", "1001").get(2).toString());
	}
}
