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
 * answered Cancel keeps the window.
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
}
