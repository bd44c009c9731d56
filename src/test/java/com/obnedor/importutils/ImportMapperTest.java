package com.obnedor.importutils;

import static com.obnedor.StandInClient.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.inputs.InputField;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Import Mapper against the stand-in host: Begin Import is enabled once an import map
 * (IMPORT.MAPS) is loaded and a CSV file is previewed.
 */
class ImportMapperTest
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

	@Test
	void beginImportIsEnabledWithAMapLoadedAndAFilePreviewed(@TempDir Path dir) throws Exception
	{
		Path csv = Files.write(dir.resolve("contacts.csv"), Arrays.asList("First name,Last name,Title", "Ann,Lee,Buyer"));
		ImportMapper screen = new ImportMapper();
		StandInClient.open(screen, "new_id", "CONTACTS", "desc_field");
		// the preview's tip turned off, as its "Show This Tip Again" box unchecked leaves it
		screen.setScreenSetting("SCREEN_TIP_IMPORT_PREVIEW_TIP", "1");
		InputField file = find(screen, InputField.class, "load_file");
		SwingUtilities.invokeAndWait(() -> file.setValue(csv.toString(), csv.toString(), true));
		StandInClient.awaitTasks(screen);

		JMenuBar bar = screen.getParentFrame().getJMenuBar();
		JMenuItem beginImport = null;
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getText().equals("Import"))
				beginImport = bar.getMenu(i).getItem(0);
		assertEquals("Begin Import", beginImport.getText());
		assertTrue(beginImport.isEnabled());
	}
}
