package com.obnedor;

import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.fx.EclipseMainWindowFX;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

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
}
