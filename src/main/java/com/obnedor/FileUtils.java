package com.obnedor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A class for performing utility functions on files
 */
public abstract class FileUtils
{
    /**
     * Returns the file contents as a String
     * @param filename The file name, including path if necessary
     * @return The contents as a String
     * @throws IOException If the file can't be loaded
     */
    public static String readFile(String filename) throws IOException
    {
        byte[] bytes = readFileAsBytes(new File(filename));
        // Returns null when the file does not exist; bytes are decoded with the platform default
        // charset.
        return (bytes == null)
            ? (String)null
            : new String(bytes);
    }
    
    /**
     * Returns the file contents as a String
     * @param file The file to load
     * @return The contents as a String
     * @throws IOException If the file can't be loaded
     */
    public static String readFile(File file) throws IOException
    {
        byte[] bytes = readFileAsBytes(file);
        return (bytes == null)
            ? (String)null
            : new String(bytes);
    }
    
    /**
     * Returns the file contents as bytes
     * @param filename The file name, including path if necessary
     * @return The contents as bytes
     * @throws IOException If the file can't be loaded
     */
    public static byte[] readFileAsBytes(String filename) throws IOException
    {
        return readFileAsBytes(new File(filename));
    }
    
    /**
     * Returns the file contents as bytes
     * @param file The file to load
     * @return The contents as bytes
     * @throws IOException If the file can't be loaded
     */
    public static byte[] readFileAsBytes(File file) throws IOException
    {
        byte[] result = null;
        // A missing file gives null, while an existing empty file gives a zero-length array.
        if (file.exists()) {
            result = new byte[0];
            BufferedInputStream ins = new BufferedInputStream(new FileInputStream(file));
            // Reading relies on available(); the array grows each time by the amount available,
            // and the read count is ignored, so a short read leaves zero bytes in place.
            int avail = ins.available();
            while (avail > 0) {
                int read_len = result.length;
                byte[] tmp = new byte[read_len + avail];
                System.arraycopy(result, 0, tmp, 0, read_len);
                result = tmp;
                ins.read(result, read_len, avail);
                avail = ins.available();
            } // end while (available() > 0)
            // Not closed in a finally block, so an exception during reading leaves the stream
            // open.
            ins.close();
        } // end if (file exists)
        
        return result;
    }
    
    /**
     * Saves text to a file
     * @param filename The name of the file to use, including path if necessary
     * @param data The text to save
     * @throws IOException If the file can't be written
     */
    public static void writeFile(String filename, String data) throws IOException
    {
        // Encoded with the platform default charset, matching readFile.
        writeFile(new File(filename), data.getBytes());
    }
    
    /**
     * Saves bytes to a file
     * @param filename The name of the file to use, including path if necessary
     * @param data The bytes to save
     * @throws IOException If the file can't be written
     */
    public static void writeFile(String filename, byte[] data) throws IOException
    {
        writeFile(new File(filename), data);
    }
    
    /**
     * Saves text to a file
     * @param file The File object to use
     * @param data The text to save
     * @throws IOException If the file can't be written
     */
    public static void writeFile(File file, String data) throws IOException
    {
        writeFile(file, data.getBytes());
    }
    
    /**
     * Saves bytes to a file
     * @param file The File object to use
     * @param data The bytes to save
     * @throws IOException If the file can't be written
     */
    public static void writeFile(File file, byte[] data) throws IOException
    {
        verifyParentExists(file);
        // Opening FileOutputStream truncates an existing file before the new data is written.
        BufferedOutputStream outs = new BufferedOutputStream(new FileOutputStream(file));
        outs.write(data);
        outs.flush();
        outs.close();
    }
    
    private static void verifyParentExists(File file)
    {
        /* Before we attempt to use the file, verify that the path exists */
        File parent_dir = file.getParentFile();
        if ((parent_dir != null) && (!parent_dir.exists())) {
            // The mkdirs result is ignored; if creation fails, the FileOutputStream constructor
            // throws instead.
            parent_dir.mkdirs();
        }
    }
    
    /**
     * Deletes a directory and its contents from the file system
     * @param dir The dir to delete
     */
    public static void deleteDirectory(File dir)
    {
        if (dir.isDirectory()) {
            // listFiles returns null on an I/O error, which would throw NullPointerException here.
            File[] ls = dir.listFiles();
            for (int i = 0 ; i < ls.length ; i++) {
                if (ls[i].isDirectory()) {
                    deleteDirectory(ls[i]);
                } else {
                    ls[i].delete();
                }
            }
            // Delete results are ignored, so a directory that cannot be emptied survives without
            // any error being raised.
            dir.delete();
        } else {
            throw new IllegalArgumentException("Argument is not a directory!");
        }
    }
    
    /**
     * Copy one file to another. Destination file and path will be created if they don't already exist.
     * @param dest The File to copy in to
     * @param src The File to copy from
     * @throws IOException If there is a problem copying the file
     */
    public static void copyFile(File dest, File src) throws IOException
    {
        if (!src.exists()) {
            throw new IOException("File Copy Error");
        }
        
        BufferedInputStream ins = new BufferedInputStream(new FileInputStream(src));
        
        verifyParentExists(dest);
        BufferedOutputStream outs = new BufferedOutputStream(new FileOutputStream(dest));
        
        byte[] buffer = new byte[4096];
        int avail = 0;
        // Copies while available() reports data, in chunks of at most 4096 bytes; example: 10000
        // bytes are copied as 4096, 4096 and 1808.
        while ((avail = ins.available()) > 0) {
            int useLen = (avail <= buffer.length)
                ? avail
                : buffer.length;
            int readLen = ins.read(buffer, 0, useLen);
            outs.write(buffer, 0, readLen);
        }
        ins.close();
        outs.flush();
        outs.close();
    }
    
    /**
     * Move a file to another path or rename it.
     * @param dest The File to copy in to
     * @param src The File to copy from
     * @throws IOException If there is a problem copying the file
     */
    
    public static void moveFile(File dest, File src) throws IOException
    {
        if (src.exists() && dest.getCanonicalFile().equals(src.getCanonicalFile())) {
            return;
        }
        copyFile(dest, src);
        // The source is removed only after the copy returns without an exception; a failed delete
        // is not reported.
        src.delete();
    }
    
    
    public static void deleteFiles(File directory, FileFilter filter, boolean recurse_directories)
    {
        deleteFiles(directory, new FileFilter[] { filter }, recurse_directories);
    }
    
    /**
     * Deletes a selection of files from a directory.
     * @param directory The directory to look in
     * @param filters The filters to use for figuring out which files to delete
     * @param recurse_directories If true, matching files in subdirectories are deleted as well.
     */
    public static void deleteFiles(File directory, FileFilter[] filters, boolean recurse_directories)
    {
        if (!directory.isDirectory()) {
            return;
        }
        
        for (int i = 0 ; i < filters.length ; i++) {
            FileFilter filter = filters[i];
            // The filter chooses which subdirectories are descended into as well as which files
            // are deleted; directories themselves are never deleted.
            File[] files = directory.listFiles(filter);
            for (int j = 0 ; j < files.length ; j++) {
                if (files[j].isDirectory()) {
                    if (recurse_directories) {
                        deleteFiles(files[j], filters, recurse_directories);
                    }
                } else {
                    files[j].delete();
                }
            }
        }
    }
    
    /**
     * Returns true if the specified file should be interpretted as an image file.
     * @param name The file name to test
     * @return TRUE if it's an image file, FALSE otherwise
     */
    public static boolean isImage(String name)
    {
        String ext = getExtension(name);
        return (ext.equalsIgnoreCase("jpg")
            || ext.equalsIgnoreCase("gif")
            || ext.equalsIgnoreCase("tif")
            || ext.equalsIgnoreCase("tiff")
            || ext.equalsIgnoreCase("bmp")
            || ext.equalsIgnoreCase("png"));
    }
    
    /**
     * Returns the file extension of the specified file
     * @param name The file name to get the extension from
     * @return The extension of the file
     */
    public static String getExtension(String name)
    {
        // Only the last dot counts: "a.tar.gz" gives "gz", and a name without a dot gives an empty
        // string.
        int pos = name.lastIndexOf('.');
        if (pos < 0) {
            return "";
        }
        
        return name.substring(pos + 1);
    }
}
