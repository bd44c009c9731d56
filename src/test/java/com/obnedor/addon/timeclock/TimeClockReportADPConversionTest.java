package com.obnedor.addon.timeclock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Time Clock ADP File Conversion's Download against the stand-in host: the file it offers to save.
 */
@Timeout(180)
class TimeClockReportADPConversionTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void theFileGoesIntoAnExportDirectoryGivenWithoutATrailingSeparator() throws Exception {
		File dir = new File(Files.createTempDirectory("adp").toFile(), "PCPERS");
		TimeClockReportADPConversion screen = new TimeClockReportADPConversion();
		SwingUtilities.invokeAndWait(() -> {
			screen.initContent();
			// the ADP options as the ADP Options dialog sets them, the directory as its default has it
			screen.options.set(15, "F1");
			screen.options.set(16, "ABC");
			screen.options.set(18, dir.getPath());
			screen.options.set(19, "CSV - PC/Payroll");
		});
		Method doDownload = TimeClockReportADPConversion.class.getDeclaredMethod("doDownload", boolean.class);
		doDownload.setAccessible(true);
		Thread download = new Thread(() -> {
			try {
				doDownload.invoke(screen, true);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, "download");
		download.setDaemon(true);
		download.start();

		JFileChooser chooser = StandInClient.await(() -> StandInClient.findShowing(JFileChooser.class, null));
		File[] offered = new File[1];
		SwingUtilities.invokeAndWait(() -> {
			offered[0] = chooser.getSelectedFile();
			chooser.cancelSelection();
		});

		assertEquals(new File(dir, "PRABCEPI.CSV"), offered[0]);
	}
}
