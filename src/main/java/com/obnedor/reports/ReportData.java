/*
 * Wraps one report design record read from REP.DESIGNS together with the prompt data that the
 * REP.WRITER2.LOAD subroutine builds for it. readReportData reads the record, and the constructor
 * reads the PROMPT.CONTROL control record before running the first load, which replaces both
 * report_data and prompt_data with what the subroutine returns. The getters and setters read and
 * write attributes of report_data by ReportDesign positions. getReportPhantomParameters first runs
 * REP.WRITER2.SET.ARGS, which writes new SS data back into report_data, and then packs six
 * attributes of parameters.
 */
package com.obnedor.reports;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.ReportDesign;
import com.intuit.dms.framework.logging.Logger;

public class ReportData
{
	
	private static final Logger LOGGER = Logger.getLogger(ReportData.class);
	
	/**
	 * Returns null when Tools.readRecord gives null; otherwise the instance is built with
	 * phantom_edit false, so slot 1 of the misc info sent to the load subroutine is false.
	 */
	public static ReportData readReportData(String report_id)
	{
		EDynArray data = readRecord(report_id);
		return (data == null ? null : new ReportData(report_id, data, false));
	}




	private static EDynArray readRecord(String id)
	{
		return Tools.readRecord("REP.DESIGNS",id);
	}
	
	/**
	 * The fields must be set before initData, because loadPrompts passes id, report_data and
	 * prompt_data to the subroutine; prompt_data goes in as an empty array on the first load.
	 */
	private ReportData(String id, EDynArray data, boolean from_sys_queue)
	{
		this.id = id;
		report_data = data;
		phantom_edit = from_sys_queue;
		
		prompt_data = new EDynArray();
		
		initData();
	}
	
	private void initData()
	{
		control_data = Tools.readControlRecord("PROMPT.CONTROL");
		loadPrompts(true);
	}
	
	public EDynArray getPromptData()
	{
		return prompt_data;
	}
	
	public void loadPrompts()
	{
		loadPrompts(false);
	}
	
	/**
	 * Arguments 0 to 3 are inputs and argument 4 holds an error message. On a non-empty message,
	 * or a SessionException that is only logged, the method returns before any field is replaced,
	 * so report_data and prompt_data keep their earlier contents.
	 */
	private void loadPrompts(boolean init)
	{
		try
		{
			// 1: phantom edit, 2: initial load, 3: detail/summary option
			EDynArray misc_info = new EDynArray();
			misc_info.set(1, phantom_edit);
			misc_info.set(2, init);
			// On the first load det_sum_opt still has its default of false, and the value the
			// subroutine sends back is read only when init is true.
			misc_info.set(3, det_sum_opt);
			
			EclipseSubroutine subr = new EclipseSubroutine("REP.WRITER2.LOAD",5);
			subr.setArg(0, id);
			subr.setArg(1, report_data);
			subr.setArg(2, prompt_data);
			subr.setArg(3, misc_info);
			subr.call();
			
			String err_msg = subr.getArg(4);
			if (err_msg.length() > 0)
			{
				EclipseOptionPane.showErrorMessage("loadPrompts", null, err_msg);
				return;
			}

			report_data = new EDynArray(subr.getArg(1));
			if (init)
			{
				misc_info = new EDynArray(subr.getArg(3));
				det_sum_opt = misc_info.toBoolean(3);
			}
			prompt_data = new EDynArray(subr.getArg(2));
		}
		catch (SessionException ex)
		{
			LOGGER.error("Error encountered while calling REP.WRITER2.LOAD.", ex);
		}
	}
	
	/**
	 * Checks every value of the PROMPTS_VALUES attribute from 1 to dcount. Any empty value gives
	 * false, and an attribute with no values gives true.
	 */
	public boolean allRequiredValuesSet()
	{
		EDynArray values = prompt_data.get(PROMPTS_VALUES);
		int ct = values.dcount(1);
		for (int i=1; i <= ct; i++)
		{
			if (values.toString(1, i).length() == 0) return false;
		}
		
		return true;
	}

	public EDynArray getControlData()
	{
		return control_data;
	}

	public EDynArray getData()
	{
		return report_data;
	}

	public void setPromptValue(int pos, String value)
	{
		prompt_data.set(PROMPTS_VALUES, pos, value);
	}
	
	/**
	 * Adds one separator to each width whose DICTS flag is true, then drops the last separator.
	 * For widths 10,5,8 with flags 1,0,1 the sum is (10+1)+(8+1)=20, and the result is 19. With no
	 * flagged column the result is -1.
	 */
	public int getTotalWidth()
	{
		int width = 0;
		EDynArray widths = getWidths();
		EDynArray dicts = getDicts();
		int ct = widths.dcount(1);
		for (int i=1; i <= ct; i++)
		{
			if (dicts.toBoolean(1, i)) width += widths.toInt(1, i) + 1;
		}
		width--;
		return width;
	}
	
	/**
	 * When det_sum_opt is set, the count of values in attribute 1 gives the position read from the
	 * values attribute, so the result is the value paired with the last prompt; otherwise the
	 * result is "Detail".
	 */
	private String getDetailSummaryOption()
	{
		String option = "Detail";
		if (det_sum_opt)
		{
			int ct = prompt_data.dcount(1);
			option = prompt_data.toString(PROMPTS_VALUES, ct);
		}
		return option;
	}
	
	public EDynArray getReportPhantomParameters()
	{
		// setArgs must run first, because it stores new SS data in report_data before slot 6 is
		// built from getData().
		EDynArray ss_masks = setArgs();
		EDynArray params = new EDynArray();
		params.set(1, getID());
		params.set(2, getDetailSummaryOption());
		params.set(3, parseUserValueParameter());
		params.set(4, prompt_data.get(PROMPTS_CONVERSIONS));
		params.set(5, ss_masks);
		params.set(6, getData().lower(1));
		return params;
	}
	
	/**
	 * Argument 5 is sent as the current SS data and comes back updated, and argument 6 returns the
	 * masks. On a SessionException the error is logged, the design is left unchanged and empty
	 * masks are returned.
	 */
	private EDynArray setArgs()
	{
		EDynArray ss_masks = new EDynArray();
		EDynArray ss_data = getSSData();
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("REP.WRITER2.SET.ARGS",7);
			subr.setArg(0, prompt_data.get(PROMPTS_VALUES));
			subr.setArg(1, getSSVals());
			subr.setArg(2, getSSDVals());
			subr.setArg(3, getFileName());
			subr.setArg(4, getVals());
			subr.setArg(5, ss_data);
			subr.call();
			ss_data.setValue(subr.getArg(5));
			setSSData(ss_data);
			ss_masks.setValue(subr.getArg(6));
		}
		catch (SessionException ex)
		{
			LOGGER.error("Error encountered while calling REP.WRITER2.SET.ARGS.", ex);
		}
		return ss_masks;
	}
	
	/**
	 * Values equal to the literal "NULL" are set to empty strings before the values go into slot 3
	 * of the parameters.
	 */
	private EDynArray parseUserValueParameter()
	{
		EDynArray values = prompt_data.get(PROMPTS_VALUES);
		int ct = values.dcount(1);
		for (int i=1; i <= ct; i++)
		{
			if (values.toString(1, i).equals("NULL")) values.set(1, i, "");
		}
		return values;
	}

	public EDynArray getPrompts()
	{
		return report_data.get(ReportDesign.PROMPTS);
	}
	
	public void setPrompts(EDynArray prompts)
	{
		report_data.set(ReportDesign.PROMPTS, prompts);
	}

	public EDynArray getSSPrompts()
	{
		return report_data.get(ReportDesign.SS_PROMPTS);
	}
	
	public EDynArray getSSVals()
	{
		return report_data.get(ReportDesign.SS_VALS);
	}
	
	public EDynArray getSSDVals()
	{
		return report_data.get(ReportDesign.SS_DVALS);
	}
	
	public EDynArray getVals()
	{
		return report_data.get(ReportDesign.VALS);
	}

	public void setVals(EDynArray vals)
	{
		report_data.set(ReportDesign.VALS, vals);
	}

	public EDynArray getDVals()
	{
		return report_data.get(ReportDesign.DVALS);
	}
	
	public void setDVals(EDynArray dvals)
	{
		report_data.set(ReportDesign.DVALS, dvals);
	}
	
	public EDynArray getSSData()
	{
		return report_data.get(ReportDesign.SS_DATA);
	}
	
	public void setSSData(EDynArray ss_data)
	{
		report_data.set(ReportDesign.SS_DATA, ss_data);
	}
	
	public String getFileName()
	{
		return report_data.toString(ReportDesign.FILE_NAME);
	}
	
	public EDynArray getDComm()
	{
		return report_data.get(ReportDesign.DCOMM);
	}
	
	public void setDComm(EDynArray dcomm)
	{
		report_data.set(ReportDesign.DCOMM, dcomm);
	}
	
	public EDynArray getHeaders()
	{
		return report_data.get(ReportDesign.HEADERS);
	}
	
	public void setHeaders(EDynArray headers)
	{
		report_data.set(ReportDesign.HEADERS, headers);
	}

	public EDynArray getWidths()
	{
		return report_data.get(ReportDesign.WIDTHS);
	}
	
	public EDynArray getDCommPrompts()
	{
		return report_data.get(ReportDesign.DCOMM_PROMPT);
	}
	
	public EDynArray getHelpNotes()
	{
		return report_data.get(ReportDesign.HELP_NOTES);
	}
	
	public String getSampleCount()
	{
		return report_data.toString(ReportDesign.SAMPLE_COUNT);
	}
	
	public void setSampleCount(String sample_count)
	{
		report_data.set(ReportDesign.SAMPLE_COUNT, sample_count);
	}
	
	public String getTitle()
	{
		return report_data.toString(ReportDesign.TITLE);
	}
	
	public String getCreatedDate()
	{
		return report_data.toString(ReportDesign.CREATED_DATE);
	}
	
	public String getWriter()
	{
		return report_data.toString(ReportDesign.WRITER);
	}
	
	public EDynArray getDicts()
	{
		return report_data.get(ReportDesign.DICTS);
	}

	public String getID()
	{
		return id;
	}
	
	private String id;
	private EDynArray report_data;
	private EDynArray control_data;
	private boolean phantom_edit;
	private EDynArray prompt_data;
	private boolean det_sum_opt;
	
	
	/**
	 * Attribute positions within prompt_data; positions within an attribute are counted from 1, as
	 * in the loops above.
	 */
	public static final int PROMPTS_PROMPTS = 1;
	public static final int PROMPTS_VALUES = 2;
	public static final int PROMPTS_VALIDATIONS = 3;
	public static final int PROMPTS_CONVERSIONS = 4;

}
