package com.obnedor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading an XLSX sheet in blocks, as the Import Mapper does for its import.
 */
class XlsxExcelFileImportTest
{
	@TempDir
	Path dir;

	@Test
	void laterBlocksStartWithTheNextRowOfASheetWithoutHeaders() throws Exception
	{
		File file = dir.resolve("rows.xlsx").toFile();
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file))
		{
			XSSFSheet sheet = book.createSheet();
			for (int row = 0; row < 600; row++)
				sheet.createRow(row).createCell(0).setCellValue("R" + (row + 1));
			book.write(out);
		}

		ArrayList<FlatFileImportData> blocks = XlsxExcelFileImport.loadXlsxExcelFile(file, false);

		assertEquals(2, blocks.size());
		assertEquals("R501", blocks.get(0).getData().toString(501));
		assertEquals("R502", blocks.get(1).getData().toString(1));
		assertEquals(99, blocks.get(1).getData().dcount());
	}
}
