package com.obnedor.inquiry;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.awaitTasks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Customer Credit Inquiry opened from the menu, without a customer: the bill-to and ship-to typed in
 * load the customer's credit figures.
 */
@Timeout(180)
class CustomerCreditInquiryTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.singletonMap("answers.txt",
				Collections.singletonList("JAVA.CUST.CREDIT.INQ|0|5000\u00fd1000\u00fd0\u00fd0")));
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	private static void inputFields(Container container, List<InputField> found) {
		for (Component child : container.getComponents()) {
			if (child instanceof InputField)
				found.add((InputField) child);
			else if (child instanceof Container)
				inputFields((Container) child, found);
		}
	}

	private static void type(CustomerCreditInquiry screen, InputField field, String id) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.getEditor().setText(id);
			field.doValidation(false, false, true);
		});
		awaitTasks(screen);
	}

	@Test
	void theBillToAndShipToTypedInLoadTheCreditFigures() throws Exception {
		CustomerCreditInquiry screen = new CustomerCreditInquiry();
		StandInClient.openWindow(screen, "Customer Credit Inquiry");
		await(() -> screen.isShowing());
		SwingUtilities.invokeAndWait(() -> { });
		awaitTasks(screen);
		List<InputField> fields = new ArrayList<InputField>();
		inputFields(screen, fields);

		type(screen, fields.get(0), "1001");
		type(screen, fields.get(1), "1001");

		assertEquals("Customer Credit Inquiry - ACME SUPPLY", screen.getTitle());
		SwingUtilities.invokeAndWait(screen::closeWindow);
	}
}
