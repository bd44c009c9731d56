package com.obnedor.dnd;

import java.net.URLConnection;
import java.util.Hashtable;

/**
 * MIME type of a file by its extension, for offering dropped or copied files to other programs.
 * Extensions are matched without case; unknown ones are "application/octet-stream".
 */
public class MimeTypes
{
	public static final String DEFAULT_TYPE = "application/octet-stream";

	private static final Hashtable<String, String> TYPES = new Hashtable<String, String>();

	static
	{
		TYPES.put("txt", "text/plain");
		TYPES.put("csv", "text/csv");
		TYPES.put("htm", "text/html");
		TYPES.put("html", "text/html");
		TYPES.put("xml", "text/xml");
		TYPES.put("rtf", "application/rtf");
		TYPES.put("pdf", "application/pdf");
		TYPES.put("zip", "application/zip");
		TYPES.put("doc", "application/msword");
		TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		TYPES.put("xls", "application/vnd.ms-excel");
		TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		TYPES.put("ppt", "application/vnd.ms-powerpoint");
		TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		TYPES.put("msg", "application/vnd.ms-outlook");
		TYPES.put("eml", "message/rfc822");
		TYPES.put("gif", "image/gif");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("png", "image/png");
		TYPES.put("bmp", "image/bmp");
		TYPES.put("tif", "image/tiff");
		TYPES.put("tiff", "image/tiff");
	}

	private MimeTypes()
	{
	}

	/**
	 * @param ext file extension without the dot, e.g. "pdf"
	 * @return the MIME type, never null
	 */
	public static Object get(String ext)
	{
		String key = ext == null ? "" : ext.toLowerCase();
		String type = TYPES.get(key);
		if (type == null)
		{
			type = URLConnection.guessContentTypeFromName("file." + key);
		}
		return type == null ? DEFAULT_TYPE : type;
	}
}
