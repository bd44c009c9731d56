package com.obnedor.inputs;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.LoggedOnClient;
import com.obnedor.Tools;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What a user types into an input field is read as meant: hours before the separator, every entry
 * of a list that holds all the words typed, all the parameters of a custom subroutine
 * validation, and the invoiced generation of a purchase order typed alone.
 */
class TypedEntryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void hoursTypedBeforeTheSeparatorAreHours() {
		InputField hours = new InputField("hours", new HoursMinutesValidation(), 6, true);
		assertEquals(Validation.VALID_TRUE, hours.getValidation().validate(hours, "2:", false, "0"));
		assertEquals("7200", hours.getID());
	}

	@Test
	void everyEntryHoldingAllTheWordsTypedIsOffered() {
		DataValidation suppliers = new DataValidation(new EDynArray("1\u00fd2\u00fd3"),
				new EDynArray("ACME SUPPLY CO\u00fdACME WIDGET CO\u00fdBETA CO"),
				new EDynArray("ACME SUPPLY CO\u00fdACME WIDGET CO\u00fdBETA CO"));
		InputField supplier = new InputField("supplier", suppliers, 20, true);
		assertEquals(Validation.VALID_POSSIBLY, suppliers.validate(supplier, "acme co", false, "0"));
	}

	@Test
	void aSubroutineValidationKeepsAllItsParametersWhenItsSubroutineChanges() throws Exception {
		CustomValidation dialog = new CustomValidation("", "S:VERF.CODE,A,B", false);
		SwingUtilities.invokeAndWait(() -> {
			dialog.initContent();
			InputField subroutine = find(dialog, InputField.class, "option");
			subroutine.setValue("VERF.CODE2");
			dialog.inputValueChanged(new InputChangeEvent(subroutine, "VERF.CODE", "VERF.CODE", "VERF.CODE2", "VERF.CODE2"));
			dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "OK"));
		});
		assertEquals("S:VERF.CODE2,A,B", dialog.getValidation());
	}

	@Test
	void aPurchaseOrderTypedAloneGivesItsInvoicedGeneration() {
		Tools.writeRecord("LEDGER", "P1000010", "\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe\u00fe1\u00fe\u00fe\u00fe\u00fe1");
		InputField order = new InputField("order", new POSearchValidation(), 12, true);
		assertEquals(Validation.VALID_TRUE, order.getValidation().validate(order, "P1000010", false, "0"));
		assertEquals("P1000010.001", order.getID());
	}
}
