package com.obnedor;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.ReportViewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Screens opened through the window controller as a menu click opens them, in a client logged on
 * to the stand-in host: a form of input fields opens laid out, a check box clicked while a number
 * field validates takes the click, a modal dialog takes a click once a message it opened is answered,
 * a screen that closes itself while it sets up gets no window, and Shift-F1's report viewer opens
 * large enough to read a report in.
 */
class WindowOpeningTest
{
	@BeforeAll
	static void logOn() throws Exception
	{
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop()
	{
		LoggedOnClient.stop();
	}

	/** A form as the screens build theirs: labelled input fields in an InputPanel. */
	public static class Form extends ContentPane
	{
		final InputField name = new InputField("name", null, 30, true);
		final InputField city = new InputField("city", new Validation(), 20, true);

		public Form()
		{
			super("Customer Address");
		}

		@Override
		public void initContent()
		{
			InputPanel panel = new InputPanel();
			panel.add("Name", name);
			panel.add("City", city);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}
	}

	/** A number field and a check box, as report screens have them. */
	public static class Numbers extends ContentPane
	{
		final NumberInput days = new NumberInput("days");
		final EclipseCheckBox offsets = new EclipseCheckBox("offsets", "Remove offsets", false);

		public Numbers()
		{
			super("Numbers");
		}

		@Override
		public void initContent()
		{
			InputPanel panel = new InputPanel();
			panel.add("Days", days);
			panel.add("Offsets", offsets);
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}
	}

	/** A screen that declines while it sets up, as screens do when a record they need is missing. */
	public static class Declining extends ContentPane
	{
		volatile boolean opened;

		public Declining()
		{
			super("Declining");
		}

		@Override
		public void initContent()
		{
			closeWindow();
		}

		@Override
		public void frameOpened(EclipseFrameEvent evt)
		{
			opened = true;
		}
	}

	@Test
	void aFormOfInputFieldsOpensWithItsFieldsWideEnoughToTypeInto() throws Exception
	{
		Form form = new Form();
		EclipseWindowController.createWindow(null, form);
		StandInClient.await(() -> form.getParentFrame() != null && form.getParentFrame().isVisible());
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				Window window = (Window) form.getParentFrame().getActualContainer();
				Dimension need = window.getPreferredSize();
				assertTrue(window.getWidth() >= need.width && window.getHeight() >= need.height,
						"window " + window.getSize() + ", its content needs " + need);
				for (InputField field : new InputField[] { form.name, form.city })
				{
					Component editor = field.getEditor().getEditorComponent();
					int fiveChars = 5 * editor.getFontMetrics(editor.getFont()).charWidth('m');
					assertTrue(editor.getWidth() >= fiveChars, field.getHelpID() + " is " + editor.getWidth() + " px wide");
				}
			});
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> form.getParentFrame().closeWindow(false));
		}
	}

	@Test
	void aCheckBoxClickedRightAfterTypingANumberTakesTheClick() throws Exception
	{
		// clicked once the main window is up, so that it does not come over the form afterwards
		StandInClient.await(() -> StandInClient.onFx(() -> !EclipseMainWindowFX.getInstance().isSplashScreenVisible()));
		Numbers form = new Numbers();
		EclipseWindowController.createWindow(null, form);
		StandInClient.await(() -> form.getParentFrame() != null && form.getParentFrame().isVisible());
		try
		{
			Robot robot = new Robot();
			click(robot, form.days.getEditor().getEditorComponent());
			robot.keyPress(KeyEvent.VK_5);
			robot.keyRelease(KeyEvent.VK_5);
			click(robot, form.offsets);
			StandInClient.await(() -> form.offsets.isSelected());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> form.getParentFrame().closeWindow(false));
		}
	}

	/** A prompt with one button, as the new-id prompts have theirs; the button counts its clicks. */
	public static class Prompt extends ContentPane
	{
		final AtomicInteger clicks = new AtomicInteger();
		final EButton button = new EButton("count", "Count");

		public Prompt()
		{
			super("Prompt");
		}

		@Override
		public void initContent()
		{
			button.addActionListener(e -> clicks.incrementAndGet());
			setLayout(new BorderLayout());
			add(button, BorderLayout.CENTER);
		}
	}

	@Test
	void aModalDialogTakesTheClickAfterAMessageItOpenedIsAnswered() throws Exception
	{
		StandInClient.await(() -> StandInClient.onFx(() -> !EclipseMainWindowFX.getInstance().isSplashScreenVisible()));
		Form form = new Form();
		EclipseWindowController.createWindow(null, form);
		StandInClient.await(() -> form.getParentFrame() != null && form.getParentFrame().isVisible());
		Prompt prompt = new Prompt();
		new Thread(() -> EclipseWindowController.showDialog(form, prompt, true)).start();
		StandInClient.await(() -> prompt.getParentFrame() != null && prompt.getParentFrame().isVisible());
		try
		{
			Robot robot = new Robot();
			// a message opened by the prompt's own work (as its buttons open theirs), then one opened
			// beside it (as a window's close button opens its save question)
			for (boolean fromItsWork : new boolean[] { true, false })
			{
				Runnable message = () -> EclipseOptionPane.showMessageDialog(prompt, "Checked");
				if (fromItsWork)
					prompt.getTaskManager().submitTask(message);
				else
					new Thread(message).start();
				EButton ok = StandInClient.await(() -> {
					EclipseOptionPane shown = StandInClient.findShowing(EclipseOptionPane.class, null);
					return shown == null ? null : find(shown, EButton.class, null);
				});
				click(robot, ok);
				StandInClient.await(() -> !ok.isShowing() && !prompt.isBusy());
				int before = prompt.clicks.get();
				click(robot, prompt.button);
				StandInClient.await(() -> prompt.clicks.get() > before);
			}
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> {
				prompt.getParentFrame().closeWindow(false);
				form.getParentFrame().closeWindow(false);
			});
		}
	}

	private static void click(Robot robot, Component target) throws Exception
	{
		Point at = target.getLocationOnScreen();
		robot.mouseMove(at.x + 8, at.y + target.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	@Test
	void aScreenThatClosesItselfWhileSettingUpGetsNoWindow() throws Exception
	{
		Declining screen = new Declining();
		EclipseWindowController.createWindow(null, screen);
		// the main window is busy from the start of the opening until the window shows or the
		// opening stops
		StandInClient.onFx(() -> null);
		StandInClient.await(() -> !EclipseMainWindowFX.getInstance().isBusy());
		assertNull(screen.getParentFrame());
		assertFalse(screen.opened);
	}

	@Test
	void shiftF1OpensTheLastReportInAViewerLargeEnoughToRead() throws Exception
	{
		// as a Shift-F1 in the main window: the stand-in names report 1001 as DEMO's last
		StandInClient.onFx(() -> {
			new MainWindowFunctionKeyManager().handleShiftKeys(KeyCode.F1);
			return null;
		});
		EclipseFrame viewer = StandInClient.await(() -> {
			for (EclipseFrame frame : EclipseWindowController.getInstance().getOpenWindows())
				if (frame.getContentPane() instanceof ReportViewer && frame.isVisible())
					return frame;
			return null;
		});
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				PageableScrollPane body = find(viewer.getContentPane(), PageableScrollPane.class, null);
				JViewport port = body.getViewport();
				FontMetrics fm = port.getView().getFontMetrics(port.getView().getFont());
				assertTrue(port.getWidth() >= 60 * fm.charWidth('m') && port.getHeight() >= 15 * fm.getHeight(),
						"the report shows in " + port.getSize() + " of a window of " + viewer.getSize());
			});
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> viewer.closeWindow(false));
		}
	}
}
