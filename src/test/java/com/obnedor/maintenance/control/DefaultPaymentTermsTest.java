package com.obnedor.maintenance.control;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Default Payment Terms (Control Maintenance) against the stand-in host. */
@Timeout(180)
class DefaultPaymentTermsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aSaveWhoseHostCallFailsIsNoSuccess() throws Exception {
		DefaultPaymentTerms editor = new DefaultPaymentTerms();
		editor.initValues("DEFAULT.PAYMENT.TERMS", "Default Payment Terms", Tools.readRecord("CMP", "DEFAULT.PAYMENT.TERMS"), false);
		StandInClient.openWindow(editor, "Default Payment Terms");
		await(() -> editor.isShowing());
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		StandInClient.awaitTasks(editor);
		SwingUtilities.invokeAndWait(() -> find(editor, InputField.class, "StdCusTerms").setValue("N30", "N30", true));
		StandInClient.awaitTasks(editor);

		// the host cannot be reached when the change is saved with a reason
		LoggedOnClient.stop();
		AtomicInteger code = new AtomicInteger(-2);
		Thread save = new Thread(() -> code.set(editor.saveImpl()), "save");
		save.setDaemon(true);
		save.start();
		TextAreaInput reason = await(() -> findShowing(TextAreaInput.class, "reason"));
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		// Yes once the save's thread waits in the prompt's modal loop, as a user's click comes
		await(() -> Arrays.stream(save.getStackTrace()).anyMatch(f -> f.getClassName().equals("java.awt.WaitDispatchSupport")));
		SwingUtilities.invokeAndWait(() -> { });
		StandInClient.awaitTasks(prompt);
		SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(reason), EButton.class, "Yes").doClick());
		save.join(60_000);
		assertEquals(0, code.get());
	}
}
