/*
 * A time-clock report screen that exports payroll period data in one of several ADP formats. When
 * the screen opens, ADP settings are loaded from the TIME.CLOCK.ADP control record into options
 * slots 15–20, and the ADP Options dialog edits them. Hold and Download save the settings back and
 * call TIME.CLOCK.PHR.ADP inside a processing dialog. Download then passes the returned document
 * id to a HoldfileDownloadDialog, with a local file name built from the chosen format. Schedule
 * asks for a future server date and time through the inner ADPSchedule pane, closes this report
 * and opens TimeClockReportADPScheduleDownload with the options and period data.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.HoldfileDownloadDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TimeClockReportADPConversion extends TimeClockReport
{
	private static final Logger LOGGER = Logger.getLogger(TimeClockReportADPConversion.class);

	public void reportFrameOpened(EclipseFrameEvent e)
	{
		super.frameOpened(e);

		// Control record fields 1–6 map in order to options 15–20; a missing record becomes an
		// empty array, so every slot is still assigned.
		EDynArray adp = Tools.readControlRecord("TIME.CLOCK.ADP");

		if (adp == null)
			adp = new EDynArray();

		options.set(15, adp.get(1));
		options.set(16, adp.get(2));
		options.set(17, adp.get(3));
		options.set(18, adp.get(4));

		// Only the export directory gets a default; every other blank setting stays blank.
		if (options.toString(18).equals(""))
			options.set(18, "C:/PCPERS");

		options.set(19, adp.get(5));
		options.set(20, adp.get(6));
	}

	public EButton[] getPredefinedToolbarButtons()
	{
		// Returning null leaves the toolbar without the predefined buttons.
		return null;
	}
	
	protected void createMenus()
	{
		menus=null;
		
		EMenu adpMenus[] = new EMenu[2];
		adpMenus[0]=new EMenu("File",'F');
		adpMenus[0].addItem("Download",'D',KeyEvent.VK_D,this);
		adpMenus[0].addItem("Hold",'H',KeyEvent.VK_H,this);
		adpMenus[0].addSeparator();
		adpMenus[0].addItem("Exit",'x',KeyEvent.VK_F9,this);
		
		adpMenus[1]=new EMenu("Options",'O');		
		adpMenus[1].addItem("Schedule",'S',0,this);
		adpMenus[1].addItem("ADP Options",'A',0,this);
		menus=adpMenus;
	}
	public void actionPerformed(ActionEvent e)
	{
		// Hold also fires from hold_button, whatever its action command. Hold and Download differ
		// only in the download flag, and both need runReportAllowed to pass.
		if (e.getActionCommand().equals("Hold") || e.getSource().equals(hold_button))
		{
			if (runReportAllowed())
				doDownload(false);
		}
		else if (e.getActionCommand().equals("Download"))
		{
			if (runReportAllowed())
				doDownload(true);
		}
		else if (e.getActionCommand().equals("Schedule"))
		{
			doSchedule();
		}
		else if (e.getActionCommand().equals("ADP Options"))
		{
			doAdpOptions();
		}
		else if (e.getActionCommand().equals("Exit"))
		{
			super.closeWindow();
		}
	}
	/**
	 * Options 15, 16, 18, 19 and 20 are edited directly, and 17 is derived from the chosen format;
	 * Cancel leaves every option unchanged.
	 */
	private void doAdpOptions()
	{
		InputField fileId = new InputField("ADP_OPS_FILE_ID", null, 2, true);
		fileId.setPreferredWidth(35);
		fileId.setValue(options.toString(15));
		
		InputField companyCode = new InputField("ADP_OPS_COMP_CODE", new CompanyCodeValidation(), 3, true);
		companyCode.setValue(options.toString(16));
		
		InputField batchId = new InputField("ADP_OPS_BATCH_ID", null, 8, true);
		batchId.setValue(options.toString(20));
		
		InputField exportPath = new InputField("AOP_OPS_EXP_DIR", null, -1, true);
		exportPath.setValue(options.toString(18));

		EDynArray fmts = new EDynArray();
		fmts.set(1, 1, "EPIP v4");
		fmts.set(1, 2, "EPIP v5");
		fmts.set(1, 3, "CSV - PC/Payroll");
		fmts.set(1, 4, "Adjustment Split CSV - PC/Payroll");
		
		InputField adpFormat = new InputField("ADP_OPS_APD_FMT", new DataValidation(fmts), -1, true);
		adpFormat.setValue(options.toString(19));
			
		InputPanel p = new InputPanel();
		p.add("File ID", fileId);
		p.add("Company Code", companyCode);
		p.add("Batch ID", batchId);
		p.add("Export Directory", exportPath);
		p.add("ADP Format", adpFormat);			
		
		int ret = EclipseOptionPane.showConfirmDialog("doAdpOptions",this,p,"ADP Options",EclipseOptionPane.OK_CANCEL_OPTION);
		
		if (ret == EclipseOptionPane.OK_OPTION)
		{
			options.set(15, fileId.getID());
			options.set(16, companyCode.getID());
			options.set(20, batchId.getID());
			options.set(18,exportPath.getID());
			
			String fmtId = adpFormat.getID();
			// Option 17 holds the EPIP version: "EPIP v5" gives "5", and both CSV formats give an
			// empty string.
			String version;
			if (fmtId.equals("EPIP v4"))
				version = "4";
			else if (fmtId.equals("EPIP v5"))
				version = "5";
			else
				version = "";
					
			options.set(19,adpFormat.getID());
			options.set(17, version);
		}
	}
	private void doSchedule()
	{
		
		String s = EclipseWindowController.showDialog(this,new ADPSchedule(),true);
		
		if (!s.equals(""))
		{
			EDynArray parts = new EDynArray(s);
			String date = parts.get(1).toString();
			String time = parts.get(2).toString();
			
			// The current filter selections go into options 1–6 before options are handed to the
			// countdown window, as doDownload also does.
			options.set(1,branch.getSelectedBranches());
			options.set(2,department.getID());
			options.set(3,timeoff.getID());
			options.set(4,employee.getID());
			options.set(5,employeeType.getID());
			options.set(6,employeeStatus.getID());
			
			if (runReportAllowed())
			{
				// This report closes before the non-modal countdown window opens, so the download
				// works only from what is passed to that window's constructor.
				closeWindow();
				EclipseWindowController.showDialog(null,new TimeClockReportADPScheduleDownload(options,getPeriodData(), date, time),false);
			}
		}
	}
	
	/**
	 * When download is true the result is fetched to a local file; when false it stays in the hold
	 * file. The subroutine call runs inside showProcessingDialog, and the dialog work that follows
	 * is posted back to the Swing thread.
	 */
	private void doDownload(final boolean download)
	{
		final TimeClockReport reference = this;
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Settings are saved before the subroutine call, so they persist even if the call
				// fails.
				EDynArray adp = new EDynArray();
				adp.set(1,options.get(15));
				adp.set(2,options.get(16));
				adp.set(3,options.get(17));
				adp.set(4,options.get(18));
				adp.set(5,options.get(19));
				adp.set(6,options.get(20));
	
				Tools.writeRecord("CONTROL", "TIME.CLOCK.ADP", adp);
		
				try
				{
					options.set(1,branch.getSelectedBranches());
					options.set(2,department.getID());
					options.set(3,timeoff.getID());
					options.set(4,employee.getID());
					options.set(5,employeeType.getID());
					options.set(6,employeeStatus.getID());
						
					EclipseSubroutine sub = new EclipseSubroutine("TIME.CLOCK.PHR.ADP",4);
					
					sub.setArg(0,getPeriodData());					
					sub.setArg(1,options);
					
					// Arg 2 is set to "1" only for Download; arg 3 returns the hold document id.
					if (download)
						sub.setArg(2,"1");
					
					sub.call();
					
					final String doc_id = sub.getArg(3);
					
					if (download)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								HoldfileDownloadDialog hd = new HoldfileDownloadDialog(reference,"&HOLD&," + doc_id,1);
								String dir = options.get(18).toString();
								int format_id;
								dir = dir.replace('/',File.separatorChar);
								String format = options.get(19).toString();
								
								// A separator is appended only to a non-empty directory, so an
								// empty directory leaves a bare file name.
								if (!dir.endsWith(File.separator) && !dir.equals(""))
									dir += File.separator;
								
								String path = dir;
								
								File f = new File(dir);
								
								if (!f.exists())
									f.mkdirs();
								
								// "EPIP v4" maps to 1 and "EPIP v5" to 2. The adjustment split CSV
								// maps to 4, and anything else, including a blank format, maps to
								// 3.
								if (format.equals("EPIP v4"))
									format_id = 1;
								else if (format.equals("EPIP v5"))
									format_id = 2;
								else
								{
									if (format.equals("Adjustment Split CSV - PC/Payroll"))
										format_id = 4;
									else
										format_id = 3;
								}
									
								// Example on Windows with directory C:/PCPERS, file ID 01 and
								// company ABC: EPIP gives C:\PCPERS\EXTPAY01.ABC, and either CSV
								// format gives C:\PCPERS\PRABCEPI.CSV.
								if (format_id == 1 || format_id == 2)
								{
									path += "EXTPAY" + options.get(15).toString();
									
									if (!options.get(16).equals(""))
										path += "." + options.get(16);
								}
								else
								{		
									path += "PR";
									
									if (!options.get(16).equals(""))
										path += options.get(16);
									
									path += "EPI.CSV";
								}
									
								hd.startDownload(path);
							}
						});
					}
				}
				catch(Exception ex)
				{
					// Failures are only logged, and no error dialog is shown here.
					LOGGER.error("Failed to complete call to subroutine TIME.CLOCK.PHR.ADP.",ex,null);			
				}
			}
		};
		
		String pTitle = "ADP File Conversion";
		String caption = "             Sending ADP File to Hold File ...          ";
		
		if (download)
			caption = "              Downloading ADP File ...            ";
		
		EclipseOptionPane.showProcessingDialog("doDownload",this,caption,pTitle,r);		
	}
	public String getReportTitle()
	{
		return "Time Clock ADP File Conversion";
	}


	/**
	 * A modal pane that shows a ticking server clock and collects a server date and time that is
	 * not earlier than the host's time when the pane opened.
	 */
	private class ADPSchedule extends ContentPane
	{
		
		private DateInput date = new DateInput("");
		private InputField time = new InputField("",new TimeValidation(),-1,true);
		private String retVal = "";
		private JLabel serverTime = new JLabel("");
		private Timer timer = new Timer();
		private int seconds = 0;
		/**
		 * The host time and date are captured once at open; OK validates against these values, not
		 * against the ticking clock.
		 */
		private int stime;
		private int sdate;

		public void initContent()
		{

			JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			timePanel.add(serverTime);
			timePanel.setBorder(BorderFactory.createTitledBorder("Current Server Time"));
			EDynArray hostDateTime = ToolsDateTime.getHostDateTime();
			stime = Tools.uniInt(hostDateTime.get(2));
			sdate = Tools.uniInt(hostDateTime.get(1));
			
			// The counter starts at the host's seconds since midnight and goes up by one on each
			// timer tick.
			seconds = Tools.uniInt(hostDateTime.get(2));
			serverTime.setForeground(UIManager.getColor("EclipseLabelValueColor"));
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					seconds++;
					String jd = ToolsDateTime.convertEclipseDate(hostDateTime.get(1));
					// Formatting the count as a GMT instant after the epoch yields a time of day,
					// so 3661 shows as 1:01:01AM. The date part stays the host date read at open.
					SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ssa");
					timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					String jtime = timeFormat.format(new Date(1000 * seconds));
					
					serverTime.setText(jd + "        " + jtime);
				}
			};
			timer.scheduleAtFixedRate(task,0,1000);
						
			date.setPreferredWidth(20);
			
			InputPanel p = new InputPanel();
			p.add("Server Date",date);
			p.add("Server Time",time);
			p.setBorder(BorderFactory.createTitledBorder(""));
			
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
			p1.add(new EButton("","OK",'O',this));
			p1.add(new EButton("","Cancel",'C',this));
			
			setLayout(new BorderLayout());
			add(p,BorderLayout.CENTER);
			add(p1,BorderLayout.SOUTH);
			add(timePanel,BorderLayout.NORTH);
			setTitle("ADP Download Schedule");
		}
		public void closeWindow()
		{
			// The timer thread is cancelled here; otherwise it would keep updating the label after
			// the pane closes.
			timer.cancel();
			super.closeWindow();
		}
		public String getReturnValue()
		{
				return retVal;
		}
		public void actionPerformed(ActionEvent e)
		{
			String s = e.getActionCommand();
	
			if (s.equals("OK"))
			{
				int dateValue = Tools.uniInt(date.getID());
				int timeValue = Tools.uniInt(time.getID());
				
				// A zero from either field counts as empty. A date before today is rejected, and
				// so is today with a time before stime.
				if (dateValue == 0 || timeValue == 0)
					EclipseOptionPane.showErrorMessage("ADPSchedule1",this,"Date and Time must not be empty");
				else if(dateValue < sdate)
					EclipseOptionPane.showErrorMessage("ADPSchedule2",this,"You can not schedule this to run on the date before today");
				else if(dateValue == sdate && timeValue < stime)
					EclipseOptionPane.showErrorMessage("ADPSchedule3",this,"You can not schedule this to run at a time earlier than current server time");
				else
				{
					// doSchedule reads field 1 as the date and field 2 as the time.
					retVal = date.getID() + "\u00fe" + time.getID();
					closeWindow();
				}
			}
			else if (s.equals("Cancel"))
			{
				retVal = "";
				closeWindow();
			}
		}
	}
	private static class CompanyCodeValidation extends Validation
	{
		public int validate(InputField field, Object word, boolean last_edit, String mode)
		{
			// The result of Tools.padLeft with '_' and width 3 is fed back as both the ID and the
			// display value. Every input returns 0.
			String result = Tools.padLeft(word.toString(), '_', 3);
			fireAllData(field, result, result);
			
			return 0;
		}
	}
}
