package com.obnedor.dnd;

import com.obnedor.FileUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to describe a file to the data transfer handling
 * classes in any JComponent that understands how to import file data.
 * Image files are offered as an Image, other files as an InputStream
 * with the mime type of their extension.
 */


public class FileTransferable implements Transferable
{
	/**
	 * This is the constructor that needs the full path of the file
	 * to be imported.
	 * @param full_path
	 */
	public FileTransferable(String full_path)
	{
		this.full_path = full_path;
		// With no dot, pos is -1 and the whole path is taken as the extension.
		int pos = full_path.lastIndexOf('.');
		String ext = full_path.substring(pos+1);
		String mime = (String) MimeTypes.get(ext);
		// Images are offered as java.awt.Image; the MIME lookup is used only for other files.
		if(FileUtils.isImage(full_path))
		{
			flavor = DataFlavor.imageFlavor;
		}
		else
		{
			try
			{
				flavor = new DataFlavor(mime+";class=java.io.InputStream");
			}
			catch(ClassNotFoundException e)
			{
				// An unresolvable flavor leaves the flavor null, so getTransferDataFlavors returns
				// a one-element array holding null.
				flavor = null;
			}
		}
	}

	/**
	 * Returns a list of the data flavors associated with this data.
	 * @return DataFlavor[]
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] {flavor};
	}

	/**
	 * Checks to see if a specific flavor is supported.
	 * @param flavor
	 * @return boolean
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(this.flavor);
	}

	/** 
	 * Gets the data
	 * @param flavor
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if(!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		if(FileUtils.isImage(full_path))
		{
			return Toolkit.getDefaultToolkit().getImage(full_path);
		}
		else
		{
			// The caller owns the returned stream and must close it.
			return new FileInputStream(full_path);
		}
	}


	/**
	 * Loads the file data from the input stream
	 * @param in_stream
	 * @return byte[]
	 */
	protected byte[] loadFileData(InputStream in_stream) throws IOException
	{
		ByteArrayOutputStream byte_buffer = new ByteArrayOutputStream();
		BufferedInputStream ins = new BufferedInputStream(in_stream);
		boolean eof = false;
		// Reads one byte at a time until read returns -1; the stream is not closed here.
		while(!eof)
		{
			int i = ins.read();
			if(i == -1)
			{
				eof = true;
			}
			else
			{
				byte_buffer.write(i);
			}
		}
		return byte_buffer.toByteArray();
	}

	// members
	private String full_path;
	private DataFlavor flavor;
}
