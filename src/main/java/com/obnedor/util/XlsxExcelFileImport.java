package com.obnedor.util;

import com.obnedor.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.ss.format.CellDateFormatter;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetDimension;

/**
 * This class contains utility methods dealing with and parsing information from excel files.
 * 
 * 
 */
public abstract class XlsxExcelFileImport
{
	/**
	 * Rows are sent in blocks of this size; each full block becomes one FlatFileImportData.
	 */
	private static final int MAX_ROW_TRANSFER = 500;

	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPath, String fileName) throws FileNotFoundException, IOException
	{
		// The Windows backslash is used to join path and file name.
		return loadXlsxExcelFile(fullPath + "\\" + fileName , -1, false);
	}

	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPath, String fileName, int maxrows) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(fullPath + "\\" + fileName, maxrows, false);
	}
	
	
	/**
	 * This method will read in an XLSX file to FlatFileImportData blocks.
	 * 
	 * @param fullPathWithfileName	The file specifications of the flat file to be read.
	 * @return							The FlatFileImportData blocks of the file in question.
	 * @throws FileNotFoundException    This file was not found.
	 * @throws IOException				The file could not be read.
	 */
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPathWithfileName) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(fullPathWithfileName, -1, false);
	}
	
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPathWithfileName, int maxrows) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(fullPathWithfileName, maxrows, false);
	}
	
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPath, String fileName, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(fullPath + "\\" + fileName, -1, firstLineColumnHeaders);
	}
	
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPath, String fileName, int maxrows, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(fullPath + "\\" + fileName, maxrows, firstLineColumnHeaders);
	}
	
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPathWithfileName, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(new File(fullPathWithfileName), -1, firstLineColumnHeaders);
	}
	
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(String fullPathWithfileName, int maxrows, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(new File(fullPathWithfileName), maxrows, firstLineColumnHeaders);
	}
	
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(File file, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException
	{
		return loadXlsxExcelFile(file, -1, firstLineColumnHeaders);
	}
	
	/**
	 * Reads only the first sheet. Rows are joined with char 254 and cells with char 253, padding
	 * gaps so positions match the sheet.
	 */
	public static ArrayList<FlatFileImportData> loadXlsxExcelFile(File file, int maxrows, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException
	{
		ArrayList<FlatFileImportData> importData = new ArrayList<FlatFileImportData>();
		boolean svFrstLnColHeaders;
		FlatFileImportData dataBlock;
		svFrstLnColHeaders = firstLineColumnHeaders;
		StringBuilder data = new StringBuilder();
		XSSFWorkbook excelBook = new XSSFWorkbook(new FileInputStream(file));
		XSSFSheet excelSheet = excelBook.getSheetAt(0);
		CTSheetDimension dimension = excelSheet.getCTWorksheet().getDimension();
		String sheetDimensions = dimension.getRef();
		int col = 0;
		int rowIndex = 0;
		int cellColIndex = 0;
		int row = 0;
		
		// Column count comes from the end of the sheet's dimension ref, e.g. "A1:C20" gives "C"
		// and 3.
		int maxColumn = columnNametoNumber(getColumnName(Tools.field(sheetDimensions, Character.valueOf(':'), 2)));
		
		// The header row is not counted against maxrows, so 10 with headers reads 11 rows.
		if (maxrows > 0 && firstLineColumnHeaders) maxrows++;
		
		Iterator<Row> rowIterator = excelSheet.iterator();
		while(rowIterator.hasNext())
		{
			if (row > 0 && data.length() > 0) data.append((char)254);
			
			row++;
			Row excelRow = rowIterator.next();
			rowIndex = excelRow.getRowNum() + 1;
			// Row number within the current block; empty sheet rows between stored rows are filled
			// with empty row separators.
			int rowInBlock = (rowIndex % MAX_ROW_TRANSFER);
			if (row != rowInBlock)
			{
				for (int idx = row; idx < rowInBlock; idx++)
				{
					data.append((char)254);
					row++;
				}
			}
			
			col = 0;
			Iterator<Cell> columnIterator = excelRow.cellIterator();
			while (columnIterator.hasNext())
			{
				if (col > 0) data.append((char)253);
				
				col++;
				Cell cell = columnIterator.next();
				cellColIndex = cell.getColumnIndex() + 1;
				// Skipped empty cells get extra separators, e.g. a cell in column C after column A
				// adds two 253 marks.
				if (col != cellColIndex)
				{
					for (int idx = col; idx < cellColIndex; idx++)
					{
						data.append((char)253);
						col++;
					}
				}	
				data.append(getCellString(cell));
			}
			
			if (maxrows > 0 && rowIndex >= maxrows) break;
			
			// After a block is emitted the counter restarts at one, matching the sheet row position
			// within the block, while only the first block is flagged as having headers.
			if (row > MAX_ROW_TRANSFER)
			{
				//Add import data for a block
				dataBlock = new FlatFileImportData();
				dataBlock.setData(data.toString(), maxColumn, firstLineColumnHeaders);
				importData.add(dataBlock);
				firstLineColumnHeaders = false;
				row = 1;
				data = new StringBuilder();
			}
		}
		
		if (data.length() > 0)
		{
			dataBlock = new FlatFileImportData();
			dataBlock.setData(data.toString(), maxColumn, firstLineColumnHeaders);
			// Only the final block records its last row read.
			dataBlock.setLastRowRead(row);
			importData.add(dataBlock);
		}
		
		excelBook.close();
		
		return importData;
	}
	
	public static String getCellString(Cell cell)
	{
		// Date-formatted numeric cells always come back as MM/dd/yyyy, whatever format the sheet
		// uses.
		if (cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell))
		{
			Date date = DateUtil.getJavaDate(cell.getNumericCellValue());
		    return new CellDateFormatter("MM/dd/yyyy").format(date);
		}
		else
		{
			DataFormatter df = new DataFormatter(true);
			String cellContent = df.formatCellValue(cell);
			// Line breaks become spaces so a cell cannot add a line to the flat data.
			cellContent = cellContent.replace('\n', ' ');
			return cellContent;
		}
	}
	
	/**
	 * This method will take in the cell name and remove the row number.  This is used to determine
	 * the column name of a particular cell.
	 * 
	 * @param cellName This is the cell name in the form AB12
	 * @return AB
	 */
	public static String getColumnName(String cellName)
	{
		StringBuilder data = new StringBuilder();
		char cellCharacter;
		int nameLength = cellName.length();
		for (int i = 0; i < nameLength; i++)
		{
			cellCharacter = cellName.charAt(i);
			// Stops at the first digit, so "AB12" gives "AB".
			if (!Character.isDigit(cellCharacter)) 
				data.append(cellName.charAt(i));
			else 
				break;
		}

		return data.toString();
	}

	/**
	 * Determine the row number of the cell name.  This is used for determine the row number of a 
	 * particular cell.
	 * 
	 * @param cellName This is the cell name in the form AB12
	 * @return 12
	 */
	public static String getRow(String cellName)
	{
		StringBuilder data = new StringBuilder();
		int nameLength = cellName.length();
		for (int i = 0; i < nameLength; i++)
		{
			// Collects every digit wherever it appears, not just the trailing run.
			if (Character.isDigit(cellName.charAt(i))) data.append(cellName.charAt(i));
		}
		
		return data.toString();
	}
	
	public static int columnNametoNumber(String columnName)
	{
		int number = 0;
		
		int nameLength = columnName.length();
		for (int i = 0; i < nameLength; i++)
		{
			// Base-26 with A=1 for upper-case letters, e.g. "AB" = 1*26 + 2 = 28; an empty name
			// gives 0.
			number = number * 26 + (columnName.charAt(i) - 64);
		}
		return number;
	}
}
