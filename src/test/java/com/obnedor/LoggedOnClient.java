package com.obnedor;

import com.obnedor.fx.EclipseMainWindowFX;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.embed.swing.JFXPanel;

import standin.host.StandInHost;

/**
 * Test fixture: starts the stand-in host in-process on a copy of stubs/host/data with some lines
 * changed, then starts the client as SolarLauncher does and logs user DEMO on (the launcher's
 * jnlp.startup.user/pass), waiting until the main window has built its menus. One per JVM (the
 * client keeps its state in singletons; surefire forks a JVM per test class).
 */
public final class LoggedOnClient {

	private static StandInHost host;

	private LoggedOnClient() {
	}

	/**
	 * @param files per data file (relative to the data folder, e.g. "menus.txt",
	 *              "records/CONTROL.txt"): lines that replace the lines with the same key (the text
	 *              up to '=') or, for menus.txt, replace the whole file
	 */
	public static void logOn(Map<String, List<String>> files) throws Exception {
		Path data = Files.createTempDirectory("host-data");
		Path source = Paths.get("stubs/host/data");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = data.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target);
			}
		}
		for (Map.Entry<String, List<String>> file : files.entrySet()) {
			Path target = data.resolve(file.getKey());
			List<String> lines = file.getKey().equals("menus.txt") ? new ArrayList<String>()
					: new ArrayList<String>(Files.readAllLines(target, StandardCharsets.UTF_8));
			for (String line : file.getValue()) {
				int eq = line.indexOf('=');
				if (eq > 0)
					lines.removeIf(old -> old.startsWith(line.substring(0, eq + 1)));
				lines.add(line);
			}
			Files.write(target, lines, StandardCharsets.UTF_8);
		}

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		host = StandInHost.start(port, data);

		Path config = Files.createTempDirectory("client-config");
		System.setProperty("jnlp.startup.user", "DEMO");
		System.setProperty("jnlp.startup.pass", "demo1");
		String[] args = { "localhost", Integer.toString(port), "Test", config.resolve("roaming").toString(),
				config.resolve("user").toString(), config.resolve("shared").toString(),
				config.resolve("admin.prop").toString() };
		// The JavaFX toolkit is started first, as a host program would have it; SolarLauncher then
		// takes its "JavaFX already running" path and calls start on the FX thread.
		new JFXPanel();
		Thread launcher = new Thread(() -> SolarLauncher.main(args), "launcher");
		launcher.setDaemon(true);
		launcher.start();

		long end = System.currentTimeMillis() + 120_000;
		while (!(EclipseMainWindowFX.hasBeenInstantiated() && EclipseMainWindowFX.getInstance().getMenuManager() != null)) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the client did not log on within two minutes");
			Thread.sleep(200);
		}
	}

	public static void stop() {
		if (host != null)
			host.stop();
	}

}
