package com.obnedor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * For tests: when a test JVM's tests are done, holds the JavaFX thread until the JVM has exited.
 * At exit the toolkit's own shutdown hook stops the renderer beside the JavaFX thread; were that
 * thread still firing the bulletin board's web page timer, the JVM would crash (the test fork then
 * exits with an error). Ending the toolkit with Platform.exit instead crashes now and then in GTK
 * as it closes the windows.
 */
public class HoldJavaFxListener implements LauncherSessionListener
{
	@Override
	public void launcherSessionClosed(LauncherSession session)
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("JavaFX Application Thread"))
			{
				CountDownLatch held = new CountDownLatch(1);
				Platform.runLater(() -> {
					held.countDown();
					try
					{
						new CountDownLatch(1).await();
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
				});
				try
				{
					held.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
	}
}
