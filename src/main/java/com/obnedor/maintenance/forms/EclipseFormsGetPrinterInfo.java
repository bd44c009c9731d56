/*
 * Requests printer information from a remote forms web service through the FORMS.WEB.SERVICE.CALL
 * subroutine and returns the reply as an EDynArray. getPrinterInfo Base64-encodes the printer path
 * and sends it with fixed service, namespace, method, parameter names and types, plus server
 * details read from the ECLIPSE.FORMS.DEFAULTS control record. It then decodes the response and
 * swaps its '|' and '^' separators for 0xFD and 0xFE. When all printers were requested, it removes
 * entries that match certain substrings. The static helpers encode and decode with Apache Commons
 * Codec and turn the bytes back into text as ISO-8859-1.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.intuit.dms.framework.logging.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class EclipseFormsGetPrinterInfo {

	/**
	 * Reread from the control record on every getServerInfo call, so it holds the defaults from
	 * the most recent request.
	 */
	protected EDynArray defaultSettings;
	private static final String US_LATIN_CHARSET = "ISO-8859-1";
	
	protected static final String WEB_SERVICE = "branches/EclipseStandardForms/GetPrinterInfo.fsp";
	protected static final String NAME_SPACE = "http://www.formscape.com/soap/branch";
	protected static final String FORMSCAPE_METHOD = "GetPrinterInfo.fsp";
	/**
	 * Two parameter names joined by 0xFE; PARAM_TYPES lists their types in the same order.
	 */
	protected static final String PARAM_NAMES = "PrinterPath" + (char) 0xFE + "Response";
	protected static final String PARAM_TYPES = "s:base64Binary" + (char) 0xFE + "s:base64Binary";
	protected static final String DEFAULT_CTRL = "ECLIPSE.FORMS.DEFAULTS";
	
	protected static final Logger LOGGER = Logger.getLogger(EclipseFormsGetPrinterInfo.class);

	public EDynArray getPrinterInfo(String printerPath) {
		String response = "";
		String errMsg = "";
		
		// An empty path is replaced by "-", which requests all printers and also turns on the
		// entry filter further down.
		if (printerPath.equals("")) printerPath = "-";
		String params = formatParam(printerPath, true ) + (char) 0xFE;
		
		EclipseSubroutine  subr;
		// The subroutine takes nine arguments: 0 to 6 are inputs set here, and 7 and 8 are read
		// back after the call as the encoded response and an error message.
		subr = new EclipseSubroutine("FORMS.WEB.SERVICE.CALL", 9);
		subr.setArg(0, WEB_SERVICE);
		subr.setArg(1, NAME_SPACE);
		subr.setArg(2, FORMSCAPE_METHOD);
		subr.setArg(3, PARAM_NAMES);
		subr.setArg(4, params);
		subr.setArg(5, PARAM_TYPES);
		subr.setArg(6, getServerInfo());
		try {
			subr.call();
		} catch(SessionException ex) {
			LOGGER.error("Could Not Call FORMS.WEB.SERVICE.CALL", ex);
		}
		
		response = subr.getArg(7);
		errMsg = subr.getArg(8);
		
		// A non-empty error message is returned on its own as the result, in place of any printer
		// data.
		if(!errMsg.equals(""))
			return new EDynArray(errMsg);
					
		EDynArray printerInfo = new EDynArray(formatParam(response, false));
		printerInfo.change('|',(char) 0xFD);
		// After the swap, the filter below counts the 0xFD-separated values of field 1 and walks
		// them from the last down to the first, so deleting value lCnt never shifts a position
		// still to be checked. For example, with 3 values and value 2 deleted, value 1 stays at
		// position 1.
		printerInfo.change('^',(char) 0xFE);
		
		//remove nonlocal printers
		if (printerPath.equals("-")) //returning all printers
		for(int lCnt = Tools.dcount(printerInfo, (char) 0xFD); lCnt > 0; lCnt--)
			if(printerInfo.get(1, lCnt).toString().indexOf("(from") != -1 || 
				printerInfo.get(1, lCnt).toString().indexOf("VSIFAX") != -1)
					printerInfo.delete(1, lCnt);
		
		return printerInfo;
	}

	/**
	 * Joins values 1 and 2 of field 17 from the defaults record with 0xFE, reading the record
	 * again on every call.
	 */
	private String getServerInfo() {
		String serverInfo = null;
		defaultSettings = Tools.readControlRecord(DEFAULT_CTRL);
		
		serverInfo = defaultSettings.get(17, 1).toString() + (char) 0xFE + defaultSettings.get(17, 2).toString();
		return serverInfo;
	}

	/**
	 * On a WebServiceException the error is logged and null is returned.
	 */
	public static String formatParam(String param, boolean encode) {
		String formattedParam = null;
		try {
			if( encode)
				formattedParam = base64Encode(param);
			else
				formattedParam = base64Decode(param);
		} catch (WebServiceException ex) {
			if( encode)
				LOGGER.error("Could Not Encode " + param, ex);
			else
				LOGGER.error("Could Not Decode " + param, ex);
		}
		
		return formattedParam;
	}

	/**
	 * ISO-8859-1 maps each byte to exactly one char, so Base64 text and decoded bytes come back as
	 * strings without loss.
	 */
	public static String createString(byte[] bytes) throws WebServiceException {
		try {
			return new String(bytes, US_LATIN_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			throw new WebServiceException("Error decoding string value: " + uee.getMessage(), uee);
		}
	}
	
	/**
	 * src.getBytes() uses the platform default charset, while the Base64 bytes are read back as
	 * ISO-8859-1.
	 */
	public static String base64Encode(String src) throws WebServiceException {
		byte result[] = Base64.encodeBase64(src.getBytes());
		return createString(result);
	}

	public static String base64Decode(String src) throws WebServiceException {
		byte result[] = Base64.decodeBase64(src.getBytes());
		return createString(result);
	}	
}
