package com.obnedor.inputs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A field without a preferred width of its own, as a maintenance screen's new-id prompt builds it,
 * shows its columns in a packed prompt.
 */
class InputFieldWidthTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void aNewIdPromptShowsTheColumnsOfTheId() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			InputField field = new InputField("new_record", null, 8, true);
			JPanel prompt = new JPanel(new BorderLayout(5, 0));
			prompt.add(new JLabel("Enter New Tax Code ID"), BorderLayout.WEST);
			prompt.add(field, BorderLayout.CENTER);
			JDialog dialog = new JDialog();
			dialog.add(prompt);
			dialog.pack();
			Component editor = field.getEditor().getEditorComponent();
			int eightChars = 8 * editor.getFontMetrics(editor.getFont()).charWidth('m');
			dialog.dispose();
			assertTrue(editor.getWidth() >= eightChars, "the id field is " + editor.getWidth() + " px wide");
		});
	}
}
