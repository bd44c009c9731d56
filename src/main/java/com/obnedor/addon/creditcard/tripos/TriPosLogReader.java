/*
 * Reads the card service's local diagnostic data for display. For log types this is a slice of one
 * log file, filtered by a date and an hour window; for CONFIGURATION it is version details plus
 * the configuration file contents. The constructors resolve the date, file name and hour window
 * once, and getLogInformation then reads the file or gathers the configuration data into logData,
 * which getLogData returns. Failures set errorMsg and hasError instead of throwing, and once set
 * the stored result becomes the error text. hasError is never cleared, so an instance that failed
 * keeps reporting its error.
 */
package com.obnedor.addon.creditcard.tripos;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DateValidation;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TriPosLogReader {
	private static final Logger LOGGER = Logger.getLogger(TriPosLogReader.class.getName());

	/**
	 * Relative path appended to the PROG_FILES_PATH root first and to the PROG_FILES_X86_PATH root
	 * if the file is not found there.
	 */
	private static final String LOG_FILE_PATH = "\\Vantiv\\triPOS Service\\Logs\\";
	private static final String FILE_TYPE = ".log";

	/**
	 * This exact pair, or two empty hours, is what initialize treats as a request for the
	 * complete, unfiltered log.
	 */
	public static final String DEFAULT_START_HOUR = "12:00am";
	public static final String DEFAULT_END_HOUR = "11:59pm";

	/**
	 * Windows system query, run by readTriPosInfo only when the subroutine lookup yields no
	 * version data; its output is used as the report text unchanged.
	 */
	private final String CMD_TRIPOS_INFO = "wmic product where \"Vendor = 'Vantiv'\" get Name, Version, InstallDate";

	private String date;
	private String startHour, endHour;
	private String triPosInfo;
	/**
	 * logDate is the selected date as yyyyMMdd, built by logDateFormat; it is appended to fileName
	 * for past days and is the date part for setSearchDates.
	 */
	private String fileName, logData, logDate;
	private String errorMsg = "";

	/**
	 * startDate and finalDate bound the hour filter and are set by setSearchDates; dtDate is the
	 * parsed selected date, compared with the log file's modification time.
	 */
	private Date startDate, finalDate, dtDate;
	private boolean hasError = false;
	/**
	 * Carries over between calls to hourLogFileData, so a line without a timestamp follows the
	 * decision made for the last stamped line.
	 */
	private boolean inHours = false;
	private File logFile;
	private boolean completeLog = false;
	private TriPosConfiguration configFile;
	private FileType fileType;
	private SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * The toString values become log file base names, e.g. WARNING gives "Warn" and so "Warn.log";
	 * CONFIGURATION reads no log file.
	 */
	public enum FileType {
		DEBUG {
			public String toString() {
				return "Debug";
			}
		},
		ERROR {
			public String toString() {
				return "Error";
			}
		},
		FATAL {
			public String toString() {
				return "Fatal";
			}
		},
		INFO {
			public String toString() {
				return "Info";
			}
		},
		TRACE {
			public String toString() {
				return "Trace";
			}
		},
		VERBOSE {
			public String toString() {
				return "Verbose";
			}
		},
		WARNING {
			public String toString() {
				return "Warn";
			}
		},
		CONFIGURATION {
			public String toString() {
				return "Configuration";
			}
		};

		public abstract String toString();
	}

	/**
	 * Create a new instance of the TriPosLogReader, using default values for the date and the start and end hours.
	 * @param fileType ERROR, DEBUG, VERBOSE, INFO, FATAL, WARNING, TRACE, CONFIGURATION
	 */
	public TriPosLogReader(FileType fileType) {
		this(fileType, "");
	}

	/**
	 * Create a new instance of the TriPosLogReader using default values for the start and end hours.
	 * @param fileType ERROR, DEBUG, VERBOSE, INFO, FATAL, WARNING, TRACE, CONFIGURATION
	 * @param date Date of the log to be read
	 */
	public TriPosLogReader(FileType fileType, String date) {
		this(fileType, date, DEFAULT_START_HOUR);
	}

	/**
	 * Create a new instance of the TriPosLogReader using a default value for the end hour.
	 * @param fileType ERROR, DEBUG, VERBOSE, INFO, FATAL, WARNING, TRACE, CONFIGURATION
	 * @param date Date of the log to be read
	 * @param hour Log's start reading hour
	 */
	public TriPosLogReader(FileType fileType, String date, String hour) {
		this(fileType, date, hour, DEFAULT_END_HOUR);
	}

	/**
	 * Create a new instance of the TriPosLogReader
	 * @param fileType ERROR, DEBUG, VERBOSE, INFO, FATAL, WARNING, TRACE, CONFIGURATION
	 * @param date Date of the log to be read
	 * @param startHour Log's start reading hour
	 * @param endHour Log's end reading hour
	 */
	public TriPosLogReader(FileType fileType, String date, String startHour, String endHour) {
		this(fileType, date, startHour, endHour, 0, 0);
	}

	/**
	 * The shorter constructors pass an empty date (meaning today), the whole-day hours and zero
	 * increments. The date must not be null. It is defaulted before logDate is derived from it,
	 * and both are set before initialize, which reads them.
	 */
	public TriPosLogReader(FileType fileType, String date, String startHour, String endHour, int startHourInc, int endHourInc) {
		this.fileType = fileType;
		this.startHour = startHour;
		this.endHour = endHour;
		this.date = validateEmptyDate(date);
		this.logDate = logDateFormat(this.date);
		initialize(startHourInc, endHourInc);
	}	

	/**
	 * Only an empty date is replaced, with today in MM/dd/yyyy; any other value passes through,
	 * and a parse failure shows up in initialize.
	 */
	private String validateEmptyDate(String date) {
		Date today = new Date();

		if (date.isEmpty()) {
			date = sdfDate.format(today);
		}

		return date;
	}

	private void initialize(int startHourInc, int endHourInc) {
		if (fileType.equals(FileType.CONFIGURATION)) {
			configFile = new TriPosConfiguration(true);
		} else {
			fileName = fileType.toString().concat(FILE_TYPE);

			try {
				dtDate = sdfDate.parse(date);
				Calendar cdate = Calendar.getInstance(); 
				cdate.setTime(dtDate);
				Calendar cnow = Calendar.getInstance();
				// The current day's log has the plain name, e.g. "Error.log"; any other day gets
				// the yyyyMMdd date appended after the extension.
				if (cdate.get(Calendar.DAY_OF_MONTH) != cnow.get(Calendar.DAY_OF_MONTH) || 
						cdate.get(Calendar.MONTH) != cnow.get(Calendar.MONTH) || 
						cdate.get(Calendar.YEAR) != cnow.get(Calendar.YEAR)) {
					fileName = fileName.concat(logDate);
				}
			} catch (Exception e) {
				errorMsg = "An error has occurred while obtaining the " + fileType.toString() + " of selected date: " + date;
				hasError = true;
				LOGGER.error(errorMsg, e);
			}

			// Both hours empty, or both equal to the whole-day defaults, mean the complete log.
			// Otherwise an empty end hour becomes the day end, or the result of increaseTime when
			// the end increment is non-zero. A non-empty start hour is passed through increaseTime
			// with startHourInc; with zero it is only reformatted, e.g. "9:05am" becomes "09:05AM"
			// in an English locale.
			if (startHour.isEmpty() && endHour.isEmpty()) {
				completeLog = true;
				startHour = DEFAULT_START_HOUR;
				endHour = DEFAULT_END_HOUR;
			} else if (startHour.equals(DEFAULT_START_HOUR) && endHour.equals(DEFAULT_END_HOUR)) {
				completeLog = true;
			} else {
				if (endHour.isEmpty() && endHourInc == 0) {
					endHour = DEFAULT_END_HOUR;
				} else if (endHour.isEmpty()) {
					endHour = increaseTime(endHourInc, true);
				}

				if(startHour.isEmpty()) {
					startHour = DEFAULT_START_HOUR;
				} else {
					startHour = increaseTime(startHourInc, false);
				}
			}
		}
	}

	/**
	 * Parses date plus startHour, adds the minutes and returns the new time as hh:mma while it
	 * stays on the same day. Leaving the day backwards for a start time gives the day start, and
	 * forwards for an end time gives the day end; any other day change keeps the initial day-start
	 * value. Example: 10:30am plus 45 gives 11:15AM; 10:30am minus 700 minutes crosses into the
	 * previous day, so a start time becomes 12:00am. A parse failure gives the day end for end
	 * times and the day start otherwise.
	 */
	private String increaseTime(int increase, boolean endTime) {
		String updTime = DEFAULT_START_HOUR;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mma");
		SimpleDateFormat outFormat = new SimpleDateFormat("hh:mma");

		try {                
			Date searchDate = dateFormat.parse(date + " " + startHour);
			Calendar time = Calendar.getInstance();
			time.setTime(searchDate);

			Calendar newTime = (Calendar) time.clone();
			newTime.add(Calendar.MINUTE, increase);

			if (newTime.get(Calendar.DAY_OF_MONTH) == time.get(Calendar.DAY_OF_MONTH) &&
					newTime.get(Calendar.MONTH) == time.get(Calendar.MONTH) &&
					newTime.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
				
				updTime = outFormat.format(newTime.getTime());
				
			} else if (!endTime && increase < 0 && newTime.getTime().before(time.getTime())) {
				updTime = DEFAULT_START_HOUR;
				
			} else if (endTime && increase > 0 && newTime.getTime().after(time.getTime())) {
				updTime = DEFAULT_END_HOUR;
			}

		} catch (Exception ex) {
			if (endTime) {
				updTime = DEFAULT_END_HOUR;
			}
		}

		return updTime;
	}

	/**
	 * Splits MM/dd/yyyy on '/' and joins year, month, day, matching the yyyyMMdd pattern of
	 * parseTime and the file suffix. Parts are not zero-padded, so month and day must already have
	 * two digits.
	 */
	private String logDateFormat(String date) {
		String logDateFormat = "";

		if (!date.isEmpty()) {
			String[] datePart = date.split("/");
			String day = datePart[1].trim();
			String month = datePart[0].trim();
			String year = datePart[2].trim();

			logDateFormat = year.concat(month.concat(day));
		}

		return logDateFormat;
	}

	/**
	 * Must run before hourLogFileData, which compares against startDate and finalDate. An
	 * unparsable hour falls back to the whole-day default, and that default is written back to
	 * startHour or endHour, so getStartTime and getEndTime report the window actually used.
	 */
	private void setSearchDates() {
		String searchDate = logDate;

		try {
			if (logDate.trim().equalsIgnoreCase("")) {
				searchDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
			}

			startDate = parseTime(searchDate + " " + startHour);
		} catch (Exception ex) {
			startHour = DEFAULT_START_HOUR;
			try {
				startDate = parseTime(searchDate + " " + startHour);
			} catch (Exception e) {
				errorMsg = "An error has occured while parsing start time value.";
				hasError = true;
			}
		}

		try {
			finalDate = parseTime(searchDate + " " + endHour);
		} catch (Exception ex) {
			endHour = DEFAULT_END_HOUR;
			try {
				finalDate = parseTime(searchDate + " " + endHour);
			} catch (Exception e) {
				errorMsg = "An error has occured while parsing end time value.";
				hasError = true;
			}
		}
	}

	private Date parseTime(String searchDate) throws ParseException {
		DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd hh:mma");
		Date date = inputFormat.parse(searchDate);

		return date;
	}

	/**
	 * extFile is the name from ".log" onward, so it equals ".log" only for the current day's
	 * undated file. When the file is found under the second root and is that undated file, a
	 * last-modified time before the selected day means no log exists for that day.
	 */
	private void openLogFile() {
		String extFile = fileName.substring(fileName.indexOf(FILE_TYPE));
		String path = TriPosConfiguration.PROG_FILES_PATH.concat(LOG_FILE_PATH.concat(fileName));
		logFile = new File(path);

		if (!logFile.exists()) {
			path = TriPosConfiguration.PROG_FILES_X86_PATH.concat(LOG_FILE_PATH.concat(fileName));
			logFile = new File(path);

			if (!logFile.exists()) {
				errorMsg = "The log file could not be found on the system folder: " + "..." + LOG_FILE_PATH + " \n" + "Contact Eclipse Support for more assistance.";
				hasError = true;
			} else {
				if (extFile.equals(FILE_TYPE)) {
					Calendar fileDate = Calendar.getInstance(); 
					fileDate.setTimeInMillis(logFile.lastModified());
					
					if (dtDate.after(fileDate.getTime())) {
						errorMsg = "There is no " + fileType.toString() + " log for the date: " + date;
						hasError = true;
					}
				}
			}
		}
	}

	/**
	 * Gathers version and install date for the configuration report. It passes the lowercased
	 * workstation info to the TRIPOS.VR.DATA subroutine, whose argument 2 carries any error and
	 * argument 0 the result, with the version in field 1,3 and the install date in field 1,5. An
	 * error text, a SessionException or either field empty triggers the fallback system query.
	 */
	@SuppressWarnings("resource")
	private void readTriPosInfo() {
		boolean dataFound = true;
		EDynArray data = TriPosUtilities.getWorkStationInfo();
		data = new EDynArray(Tools.lower(data));
		
		try {
			EclipseSubroutine sub = new EclipseSubroutine("TRIPOS.VR.DATA", 3);
			
			sub.setArg(0, data.toString());
    		sub.call();

			String errMsg = sub.getArg(2);

			if (!errMsg.isEmpty()) {
				LOGGER.error("Error calling TRIPOS.VR.DATA routine: " + errMsg);
				dataFound = false;

			} else {
				data = new EDynArray(sub.getArg(0));
				String version = data.get(1, 3).toString();
				String date = data.get(1, 5).toString();

				if (version.isEmpty() || date.isEmpty()) {
					dataFound = false;
				
				} else {
					triPosInfo = "Version=" + version + ", Installation Date=" + DateValidation.convertToDisplay(date) + "\n";
				}
			}
			
		} catch (SessionException e) {
			LOGGER.error("Error calling TRIPOS.VR.DATA routine: " + errorMsg, e);
			dataFound = false;
		}
		
		// Fall back to querying the installed Vantiv products
		if (!dataFound) {
			Runtime rt = Runtime.getRuntime();
			StringBuilder out = new StringBuilder("");

			try {
				Process pr = rt.exec(CMD_TRIPOS_INFO);
				BufferedReader br = new BufferedReader(new InputStreamReader(pr.getInputStream()));

				String line = "";
				// Standard output is read fully, then standard error, then waitFor is called.
				// Non-blank lines from both streams are kept, and an I/O or interrupt failure
				// appends its text after "ERROR: ".
				while ((line = br.readLine()) != null) {
					if (!(line.trim().isEmpty())) {
						out.append(line).append("\n");
					}
				}

				BufferedReader reader1 = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
				line = "ERROR: ";
				while ((line = reader1.readLine()) != null) {
					if (!(line.trim().isEmpty())) {
						out.append(line + "\n");
					}
				}

				pr.waitFor();

				br.close();
			} catch (IOException | InterruptedException e) {
				LOGGER.error("Error reading triPOS configuration file: " + e.getMessage(), e);
				out.append("ERROR: ").append(e.toString());
			}

			triPosInfo = out.toString();	
		}
	}

	/**
	 * Clears logData, sets the search window, then keeps each file line that passes the filter:
	 * every line for a complete log, otherwise those hourLogFileData returns. inHours is reset
	 * afterwards so a later read starts outside the window. An empty result without an error
	 * becomes a message naming the date and the hours.
	 */
	private String readLogFileData(File file) {
		String aux = "";
		String data = "";
		logData = "";

		setSearchDates();
		try {
			FileReader fReader = new FileReader(file);
			BufferedReader bReader = new BufferedReader(fReader);
			StringBuilder sBuilder = new StringBuilder();
			while((aux = bReader.readLine()) != null) {
				if (completeLog) {
					data = aux;
				} else {
					data = hourLogFileData(aux);
				}
				// A whitespace-only filter result counts as excluded, so blank lines are dropped
				// even from a complete log.
				if (!(data.trim().equalsIgnoreCase(""))) {
					sBuilder.append((aux).concat("\n"));
				}
			}
			bReader.close();
			fReader.close();

			data = sBuilder.toString();
			inHours = false;
		} catch(FileNotFoundException fnfe) {
			errorMsg = "The + " + fileType.toString() + " + log file was not found on path: " + LOG_FILE_PATH;
			hasError = true;
			LOGGER.error(errorMsg, fnfe);
		} catch(IOException ioe) {
			errorMsg = "The log file could not be read.";
			hasError = true;
			LOGGER.error(errorMsg, ioe);
		}

		if (data.isEmpty() && !hasError) {
			data = "No logged information was found on " + date + " from " + startHour + " to " + endHour;
		}

		return data;
	}

	/**
	 * Parses the first 19 characters as yyyy-MM-dd HH:mm:ss and keeps the line when that time
	 * falls within startDate to finalDate inclusive, e.g. a line stamped 14:05:00 passes a 2:00pm
	 * to 3:00pm window. Lines shorter than 19 characters, or without a leading timestamp, throw
	 * and are handled in the catch, where they follow inHours.
	 */
	private String hourLogFileData(String line) {
		String aux = "";
		String logString = "";
		DateFormat logFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {			
			logString = line.substring(0,19);

			Date logFileDate = logFormat.parse(logString);

			if (logFileDate.getTime() >= startDate.getTime() && logFileDate.getTime() <= finalDate.getTime()) {
				inHours = true;
				aux = line;
			} else {
				inHours = false;
				aux = "";
			}
		} catch (Exception ex) {
			// Lines without a timestamp belong to the previous entry
			if (inHours) {
				aux = line;
			} else {
				aux = "";
			}
		}

		return aux;
	}

	/**
	 * Read information from the log file based on the parameters utilized.
	 */
	public void getLogInformation() {
		// For CONFIGURATION the report is the version text, then any error message, then the
		// configuration XML or the configuration's technical error. For log types the file is
		// located and read; an error at either step replaces the report with errorMsg. The early
		// return skips reading when the file was not found.
		if (fileType.equals(FileType.CONFIGURATION)) {
			readTriPosInfo();
			if (getHasError()) {
				triPosInfo = triPosInfo.concat("\n").concat(getErrorMsg());
			}

			if (!configFile.getHasError()) {
				triPosInfo = triPosInfo.concat("\n").concat(configFile.getXmlData());
			} else {
				triPosInfo = triPosInfo.concat(configFile.getTechErrorMsg());
			}
			logData = triPosInfo;
		} else {
			openLogFile();
			if (getHasError()) {
				logData = getErrorMsg();
				return;
			}
			
			logData = readLogFileData(logFile);
			
			if (getHasError()) {
				logData = getErrorMsg();
			}
		}
	}

	/**
	 * Get error message.
	 * @return Message content
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Check if the current log report found errors or not.
	 * @return true if the log report found errors and false if does not
	 */
	public boolean getHasError() {
		return hasError;
	}

	/**
	 * Get log report after the <i>getLogInformation</i> method was executed.
	 * @return all the content of the log report 
	 */
	public String getLogData() {
		// Null until getLogInformation has run.
		return logData;
	}

	/**
	 * Get start time of the log report.
	 * @return Start time
	 */
	public String getStartTime() {
		return startHour;
	}

	/**
	 * Get end time of the log report.
	 * @return End time
	 */
	public String getEndTime() {
		return endHour;
	}
}
