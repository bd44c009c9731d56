package com.obnedor.util;

import com.obnedor.EDynArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * The FlatFileImport class encompasses methods that can be used to read
 * in flat file (text files that have defined columns of data) information
 * and break each line into its columns, storing the rows and columns as
 * dynamic array data in blocks of FlatFileImportData.
 */
public abstract class FlatFileImport {

    /**
     * This is the row count after which a block is closed. Because the check is row > 500, each
     * full block holds 501 rows.
     */
    private static final int MAX_ROW_TRANSFER = 500;

    //
    //
    //  PUBLIC METHODS
    //
    //
    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects, joining path and file name with a backslash. Each line is read as one column.
     *
     * @param fullPath
     * @param fileName
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPath, String fileName) throws FileNotFoundException, IOException {
        // The path is always joined with a Windows-style backslash, whatever the platform.
        return loadFlatFile(fullPath + "\\" + fileName);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects, joining path and file name with a backslash. Each line is read as one column.
     *
     * @param fullPath
     * @param fileName
     * @param maxrows
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPath, String fileName, int maxrows) throws FileNotFoundException, IOException {
        return loadFlatFile(fullPath + "\\" + fileName, maxrows);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects. Each line is read as one column.
     *
     * @param fullPathWithfileName
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPathWithfileName) throws FileNotFoundException, IOException {
        // Space is default delimiter (return full line as one chunk):
        return loadFlatFile(fullPathWithfileName, (char) 32, -1, false);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects. Each line is read as one column.
     *
     * @param fullPathWithfileName
     * @param maxrows
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPathWithfileName, int maxrows) throws FileNotFoundException, IOException {
        // Space is default delimiter (return full line as one chunk):
        return loadFlatFile(fullPathWithfileName, (char) 32, maxrows, false);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects using the specified column delimiter.
     *
     * @param fullPath
     * @param fileName
     * @param delimiter
     * @param firstLineColumnHeaders
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPath, String fileName, char delimiter, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException {
        return loadFlatFile(fullPath + "\\" + fileName, delimiter, -1, firstLineColumnHeaders);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects using the specified column delimiter.
     *
     * @param fullPath
     * @param fileName
     * @param delimiter
     * @param maxrows
     * @param firstLineColumnHeaders
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPath, String fileName, char delimiter, int maxrows, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException {
        return loadFlatFile(fullPath + "\\" + fileName, delimiter, maxrows, firstLineColumnHeaders);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects using the specified column delimiter.
     *
     * @param fullPathWithfileName
     * @param delimiter
     * @param firstLineColumnHeaders
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPathWithfileName, char delimiter, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException {

        return loadFlatFile(new File(fullPathWithfileName), delimiter, -1, firstLineColumnHeaders);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects using the specified column delimiter.
     *
     * @param fullPathWithfileName
     * @param delimiter
     * @param maxrows
     * @param firstLineColumnHeaders
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(String fullPathWithfileName, char delimiter, int maxrows, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException {

        return loadFlatFile(new File(fullPathWithfileName), delimiter, maxrows, firstLineColumnHeaders);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects using the specified column delimiter.
     *
     * @param file
     * @param delimiter
     * @param firstLineColumnHeaders
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(File file, char delimiter, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException {

        return loadFlatFile(file, delimiter, -1, firstLineColumnHeaders);
    }

    /**
     * Read a flat file and return the data for that file in an ArrayList of FlatFileImportData
     * objects using the specified column delimiter.
     *
     * @param file
     * @param delimiter
     * @param maxrows
     * @param firstLineColumnHeaders
     * @return An ArrayList of data in FlatFileImportData format.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static ArrayList<FlatFileImportData> loadFlatFile(File file, char delimiter, int maxrows, boolean firstLineColumnHeaders) throws FileNotFoundException, IOException {

        ArrayList<FlatFileImportData> importData = new ArrayList<>();
        StringBuilder data = new StringBuilder();

        // Open the file for read: 
        BufferedReader reader = new BufferedReader(new FileReader(file));

        String line = reader.readLine();

        int row = 0;
        int totalRows = 0;
        int maxColumn = 0;

        // If we have a read amount and first line is column headers, grab the extra row:
        if (maxrows > 0 && firstLineColumnHeaders) {
            // The header line is counted as a row, so asking for N rows with headers reads N + 1
            // lines.
            maxrows++;
        }

        String[] lineArray;
        String stringDelimiter;

        while (line != null) {

            // Skip blank rows:
            if (!line.trim().isEmpty()) {

                // Replace any dynamic array marks in the data with tokens:
                // return[0xFE], mark[0xFD], subval[0xFC], subsubval[0xFB], subsubsubval[0xFA]
                line = line.replaceAll(Character.toString((char) 0x00FE), "@AM");
                line = line.replaceAll(Character.toString((char) 0x00FD), "@VM");
                line = line.replaceAll(Character.toString((char) 0x00FC), "@SVM");
                line = line.replaceAll(Character.toString((char) 0x00FB), "@SSVM");
                line = line.replaceAll(Character.toString((char) 0x00FA), "@SSSVM");

                // If the delimiter is set to space we will capture full line (grabs first as one chunk):
                if (delimiter == 32) {
                    lineArray = new String[1];
                    lineArray[0] = line;
                } // Otherwise we will search for the specified delimiter value:
                else {
                    // Set a local variable to hold the delimiter in a string format:
                    stringDelimiter = Character.toString(delimiter);

                    // Delimiters that are regex metacharacters have to be escaped
                    // before they can be used with split:
                    if (stringDelimiter.equals("|") || stringDelimiter.equals("*")
                            || stringDelimiter.equals("+") || stringDelimiter.equals("$")
                            || stringDelimiter.equals(".") || stringDelimiter.equals("?")
                            || stringDelimiter.equals("^") || stringDelimiter.equals("\\")
                            || stringDelimiter.equals("(") || stringDelimiter.equals(")")
                            || stringDelimiter.equals("[") || stringDelimiter.equals("{")) {
                        // Only these characters are escaped; other metacharacters such as ] or }
                        // are passed to split as they are. split also drops trailing empty
                        // columns.
                        stringDelimiter = "\\" + stringDelimiter;
                    }

                    // Comma separated data is parsed as CSV, honouring quoted elements.
                    if (stringDelimiter.equals(",")) {
                        lineArray = splitCsvLine(line);
                    } else {
                        lineArray = line.split(stringDelimiter);
                    }
                }

                // Separate rows with the token 0xFE:
                if (row > 0) {
                    // Because row resets to 0 after a block is flushed, each block starts without
                    // a leading separator.
                    data.append((char) 0x00FE);
                }

                // Cycle through each column in each row and load them into
                 // a StringBuilder.  Separate columns with the token 0xFD:
                for (int col = 0; col < lineArray.length; col += 1) {
                    if (col > 0) {
                        data.append((char) 0x00FD);
                    }

                    // Finally, append the column data:
                    data.append(lineArray[col]);

                    // Keep track of the largest column index:
                    if (col > maxColumn) {
                        maxColumn = col;
                    }
                }

                // Row counts lines within the current block, not across the whole file.
                row++;
                totalRows++;

                // If they declare a number of rows to read and we have hit that count, we are
                // done:
                if (maxrows > 0 && totalRows >= maxrows) {
                    // The maxrows check is made before the block check, so hitting maxrows
                    // finishes the data through the final block below.
                    break;
                }

                // Once the block row limit is passed, store the block and start a new one:
                if (row > MAX_ROW_TRANSFER) {
                    FlatFileImportData dataBlock = new FlatFileImportData();
                    dataBlock.setData(data.toString(), maxColumn + 1, firstLineColumnHeaders);
                    importData.add(dataBlock);
                    // Only the first block is flagged as having a header row.
                    firstLineColumnHeaders = false;
                    // maxColumn is not reset, so later blocks report the widest column count seen
                    // so far in the file.
                    row = 0;
                    data = new StringBuilder();
                }
            }

            // Get next line:
            line = reader.readLine();
        }

        // A final block is always added, even when it is empty, as happens for an empty file or
        // right after a flush. Only this block gets lastRowRead.
        FlatFileImportData dataBlock = new FlatFileImportData();
        dataBlock.setData(data.toString(), maxColumn + 1, firstLineColumnHeaders);
        dataBlock.setLastRowRead(row);
        importData.add(dataBlock);

        // Close the reader:
        reader.close();

        reader = null;

        // Return data:
        return importData;
    }

    /**
     * Read a flat file and return the data for that file in an EDynArray object.
     *
     * @param fullPath
     * @param fileName
     * @return An array of the file's lines, each Base64 encoded.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static EDynArray loadFlatFileNoConversion(String fullPath, String fileName) throws FileNotFoundException, IOException {

        return loadFlatFileNoConversion(fullPath + "\\" + fileName);

    }

    /**
     * Read a flat file and return the data for that file in an EDynArray object.
     *
     * @param fullPathWithfileName
     * @return An array of the file's lines, each Base64 encoded.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static EDynArray loadFlatFileNoConversion(String fullPathWithfileName) throws FileNotFoundException, IOException {

        return loadFlatFileNoConversion(new File(fullPathWithfileName));

    }

    /**
     * Read a flat file and return the data for that file in an EDynArray object.
     *
     * @param file
     * @return An array of the file's lines, each Base64 encoded.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static EDynArray loadFlatFileNoConversion(File file) throws FileNotFoundException, IOException {

        EDynArray encodedData = new EDynArray();

        // Open the file for read: 
        BufferedReader reader = new BufferedReader(new FileReader(file));

        String line = reader.readLine();
        while (line != null) {

            // Append Base64 Encoded line and append data
            encodedData.append(new String(Base64.encodeBase64(line.getBytes())));
            // Get next line:
            line = reader.readLine();
        }

        // Close the reader:
        reader.close();

        reader = null;

        // Return data:
        return encodedData;

    }

    /**
     * Splits up a comma delimited string in CSV format into a String array.
     *
     * @param line
     * @return The elements of the line.
     */
    public static String[] splitCsvLine(String line) {
        ArrayList<String> arrayList = new ArrayList<>();

        // Treat a null line as empty:
        if (line == null) {
            // Null and empty input both give a one-element array holding "".
            line = "";
        }

        if (line.equals("")) {
            // Add one empty element to the array
            arrayList.add("");
        } else {
            int strSize = line.length();
            StringBuilder item = new StringBuilder();

            boolean findEndColumn = false;

            int startItemPos = 0;

            int startIndex = 0;

            // get rid of byte order mark if its present...
            if (strSize >= 3 && line.charAt(0) == 0xEF && line.charAt(1) == 0xBB && line.charAt(2) == 0xBF) {
                startIndex = 3;
            }

            // Iterate through the line
            for (int i = startIndex; i < strSize; i++) {
                char current = line.charAt(i);
                // Only check for " at the beginning of an element
                if (item.length() == 0) {
                    // A comma at the start of an unquoted element means the element is empty.
                    if ((current == ',') && !findEndColumn) {
                        // Empty element (",,")
                        arrayList.add("");
                        continue;
                    }

                    if (current == '\"') {
                        if (!findEndColumn) {
                            startItemPos = i;
                        }
                        // Opening quote of a quoted element
                        if (i - startItemPos == 0) {
                            findEndColumn = true;
                            continue;
                        } // The following char is not a , so this quote does not end the element
                        else if (!(i == strSize - 1) && !(line.charAt(i + 1) == ',')) {
                            if (line.charAt(i + 1) == '\"') {
                                item.append(current);
                                i++;
                            }
                            continue;
                        } else {
                            // Here a closing quote arrived while the item was still empty, so the
                            // element is "". The i++ skips the comma that follows.
                            arrayList.add(item.toString());
                            item = new StringBuilder();
                            findEndColumn = false;
                            i++;
                            continue;
                        }
                    }
                }
                if (!findEndColumn) {
                    if (current == ',') {
                        arrayList.add(item.toString());
                        item = new StringBuilder();
                    } else {
                        // Regular char
                        item.append(current);
                    }
                } else {
                    if (current == '\"') {
                        if (!(i == strSize - 1) && !(line.charAt(i + 1) == ',') && !(i == strSize - 1)) {
                            // An escaped quote ("") inside a quoted element
                            if (line.charAt(i + 1) == '\"') {
                                item.append(current);
                                i++;
                            }
                        } else {
                            arrayList.add(item.toString());
                            item = new StringBuilder();
                            findEndColumn = false;
                            // The i++ skips the comma after the closing quote, so the next element
                            // starts cleanly.
                            i++;
                        }
                    } else {
                        item.append(current);
                    }
                }
            } // End for loop
            // A trailing empty element is not added, so "a," gives only ["a"].
            if (!item.toString().isEmpty()) {
                arrayList.add(item.toString());
            }
        }

        // Convert it to a String array
        return arrayList.toArray(new String[arrayList.size()]);
    }
}
