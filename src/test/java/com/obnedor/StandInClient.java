package com.obnedor;

import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.InputField;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.stage.Window;

import standin.host.StandInHost;

/**
 * For tests: the stand-in host on a free localhost port and the client started against it in this
 * JVM as SolarLauncher.main starts it (the client is a singleton: one start a test JVM).
 */
public final class StandInClient
{
	private static StandInHost host;

	private StandInClient()
	{
	}

	/**
	 * Starts the host and then the client; with both user and password the logon needs no dialog
	 * (jnlp.startup.user/pass), else the logon dialog waits.
	 */
	public static StandInHost start(String user, String password) throws IOException
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		host = StandInHost.start(port, Paths.get("stubs/host/data"));

		if (user != null)
			System.setProperty("jnlp.startup.user", user);
		if (password != null)
			System.setProperty("jnlp.startup.pass", password);
		Path config = Files.createTempDirectory("solar-config");
		String[] args = { "localhost", Integer.toString(port), "Test", config.resolve("roaming").toString(),
				config.resolve("user").toString(), config.resolve("shared").toString(), config.resolve("admin.prop").toString() };
		Thread launcher = new Thread(() -> SolarLauncher.main(args), "SolarLauncher");
		launcher.setDaemon(true);
		launcher.start();
		return host;
	}

	/** Whether the host still holds the session (asked as another client would). */
	public static boolean isSessionOpenOnHost(String uuid)
	{
		try
		{
			return WebServiceLocator.findServiceEndpoint("localhost", host.getPort(), ClientSessionService.class).isSessionValid(uuid);
		}
		catch (WebServiceException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the logon is done and the main window shows its main menu. */
	public static EclipseMainWindowFX awaitMainMenu()
	{
		return await(() -> EclipseMainWindowFX.hasBeenInstantiated()
				&& EclipseMainWindowFX.getInstance().getMenuManager() != null
				&& !onFx(() -> EclipseMainWindowFX.getInstance().isSplashScreenVisible()) ? EclipseMainWindowFX.getInstance() : null);
	}

	/** Waits for a showing window whose scene has a node matching the selector (#id, say). */
	public static Node awaitNode(String selector)
	{
		return await(() -> !EclipseMainWindowFX.hasBeenInstantiated() ? null : onFx(() -> {
			for (Window window : Window.getWindows())
			{
				Node node = window.getScene() == null ? null : window.getScene().getRoot().lookup(selector);
				if (node != null)
					return node;
			}
			return null;
		}));
	}

	/** Polls every 200 ms for up to two minutes until the supplier gives something else than null or false. */
	public static <T> T await(Supplier<T> until)
	{
		long end = System.currentTimeMillis() + 120_000;
		while (System.currentTimeMillis() < end)
		{
			T value = until.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Runs on the JavaFX thread and gives its result. */
	public static <T> T onFx(Callable<T> call)
	{
		CompletableFuture<T> result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try
			{
				result.complete(call.call());
			}
			catch (Throwable err)
			{
				result.completeExceptionally(err);
			}
		});
		try
		{
			return result.get(30, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The first component of the type under the container with the name (an EButton: or its text; null: any). */
	public static <T extends Component> T find(Container container, Class<T> type, String name)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child) && (name == null || name.equals(child.getName()) || child instanceof EButton && name.equals(((EButton) child).getText())))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The first component of the type with the name (as find has it) in a window that shows, or null. */
	public static <T extends Component> T findShowing(Class<T> type, String name)
	{
		for (java.awt.Window window : java.awt.Window.getWindows())
		{
			T found = window.isShowing() ? find(window, type, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens the screen as the menu does, types the id into its id field and gives the field that shows the record once it is loaded. */
	public static InputField open(ContentPane screen, String idField, String typed, String shownField) throws Exception
	{
		return open(screen, () -> true, idField, typed, shownField);
	}

	/** The same once the screen is ready for an id. */
	public static InputField open(ContentPane screen, Supplier<Boolean> ready, String idField, String typed, String shownField) throws Exception
	{
		openWindow(screen, screen.getClass().getSimpleName());
		InputField id = await(() -> screen.isShowing() && ready.get() ? find(screen, InputField.class, idField) : null);
		// as a user types once the window is open: its opened event, posted as it shows, has queued the
		// screen's frameOpened in the task queue, and that has run
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		awaitTasks(screen);
		SwingUtilities.invokeAndWait(() -> {
			id.getEditor().setText(typed);
			id.doValidation(false, false, true);
		});
		// the id's change event, and with it the record's load, runs in the screen's serial task queue
		awaitTasks(screen);
		InputField shown = find(screen, InputField.class, shownField);
		await(() -> !shown.getID().isEmpty());
		return shown;
	}

	/** Runs the screen's command that opens a pane (as its menu item does) on a thread of its own and gives the pane once its opening has run. */
	public static <T extends ContentPane> T openPane(ContentPane screen, String command, Class<T> type) throws Exception
	{
		Thread opener = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, command)), command);
		opener.setDaemon(true);
		opener.start();
		T pane = await(() -> findShowing(type, null));
		// once its opened event has queued the pane's frameOpened and that has run
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		awaitTasks(pane);
		return pane;
	}

	/** Opens the screen in a window of its own as the menu does, on a thread of its own. */
	public static void openWindow(Container screen, String title)
	{
		Thread opener = new Thread(() -> EclipseWindowController.createWindow(null, screen, title), "opener");
		opener.setDaemon(true);
		opener.start();
	}

	/** Waits until the tasks queued so far in the pane's serial task queue have run. */
	public static void awaitTasks(ContentPane pane) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		pane.getTaskManager().submitTask(done::countDown);
		done.await(120, TimeUnit.SECONDS);
	}

	/** Runs the screen's command on a thread of its own and answers the input prompt that it shows next with the id. */
	public static void answerPrompt(ContentPane screen, String command, String id) throws Exception
	{
		Thread runner = new Thread(() -> screen.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, command)), command);
		runner.setDaemon(true);
		runner.start();
		// once the prompt has opened, the id typed and OK pressed
		EclipseOptionPane prompt = await(() -> findShowing(EclipseOptionPane.class, null));
		// once its opening (its pack, queued with the window's opened event) has run: text set meanwhile
		// waits on the document while the pack holds the tree lock
		SwingUtilities.invokeAndWait(() -> { });
		awaitTasks(prompt);
		InputField field = find(prompt, InputField.class, null);
		SwingUtilities.invokeAndWait(() -> {
			field.setValue(id, id, true);
			find(prompt, EButton.class, "OK").doClick();
		});
		runner.join(30_000);
	}
}
