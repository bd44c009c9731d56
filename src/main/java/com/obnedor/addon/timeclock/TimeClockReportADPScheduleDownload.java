/*
 * A countdown window that runs one scheduled ADP download. initContent converts the host date and
 * time passed to the constructor into client time, using the current offset between the host and
 * client clocks, shows both times and starts a one-second timer. When the countdown reaches zero,
 * the timer is cancelled and the ADP settings are saved to TIME.CLOCK.ADP. TC.PHR.REPORT.ADP is
 * then called, and the returned hold document is downloaded to an EXTPAY file in the export
 * directory before the window closes. While time remains, closing the window asks for
 * confirmation.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.HoldfileDownloadDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TimeClockReportADPScheduleDownload extends ContentPane
{
	private static final Logger LOGGER = Logger.getLogger(TimeClockReportADPScheduleDownload.class);
	private EDynArray options,pdata;
	private JLabel serverTime,clientTime;
	private String eclipseDate,eclipseTime;
	private JLabel remainingTimeLabel;
	private Timer timer = new Timer();
	/**
	 * Seconds left until the download; the timer decrements it on each tick, and
	 * windowCloseAllowed checks it.
	 */
	private long remainingTime = 0;
	private String path = "";

	public TimeClockReportADPScheduleDownload(EDynArray options, EDynArray pdata,String eclipseDate,String eclipseTime)
	{
		this.options = options;
		this.pdata = pdata;
		this.eclipseTime = eclipseTime;
		this.eclipseDate = eclipseDate;
	}
	public void initContent()
	{
		EDynArray sdt = ToolsDateTime.getHostDateTime();
		int hostToday = Tools.uniInt(sdt.get(1));
		int hostSeconds = Tools.uniInt(sdt.get(2));
	
		Calendar cal = Calendar.getInstance(DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone());
		cal.setTime(new Date(System.currentTimeMillis()));
		int clientToday = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(cal.getTime()));
		// Client seconds since midnight, taken in the user's default time zone.
		int clientSeconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60  + cal.get(Calendar.SECOND);
		
		// host-to-client offset in seconds
		int diff = hostToday * 24 * 60 * 60 - clientToday * 24 * 60 * 60 + hostSeconds - clientSeconds;
		
		// Dates are day counts, so date*86400+seconds gives an absolute second count. Example on
		// one day: host 36000 (10:00) and client 32400 (9:00) give diff 3600. A scheduled host
		// time of 43200 then becomes client 39600, and remainingTime is 39600-32400 = 7200.
		int host_d_date = Tools.uniInt(eclipseDate);
		int host_d_time = Tools.uniInt(eclipseTime);
		
		long host_date_time = (long) (host_d_date * 24 * 60 * 60) + host_d_time;
		long client_date_time = host_date_time - diff;
		// Division and remainder split the client instant back into a day number and seconds since
		// midnight for the client-time label.
		long ddate_client = client_date_time / (24 * 60 * 60);
		long dtime_client = client_date_time % (24 * 60 * 60);
		
		remainingTime = client_date_time - ((long) (clientToday * 24 * 60 * 60) + clientSeconds);
		
		
		serverTime = new JLabel();
		serverTime.setText("          " + ToolsDateTime.convertEclipseDate(eclipseDate) + " at " + ToolsDateTime.convertEclipseTime(eclipseTime) + "   -    Server Time");
		clientTime = new JLabel("          " + ToolsDateTime.convertEclipseDate("" + ddate_client) + " at " + ToolsDateTime.convertEclipseTime("" + dtime_client) + "   -    Client Time");
		
		
		String dir = options.get(18).toString();
		dir = dir.replace('/',File.separatorChar);
		
		if (!dir.endsWith(File.separator) && !dir.equals(""))
			dir += File.separator;
		
		File f = new File(dir);
		
		if (!f.exists())
			f.mkdirs();
		
		// The file name is the directory, then EXTPAY and the file ID, then "." and the company
		// code when one is set.
		path = dir + "EXTPAY" + options.get(15).toString();		
		
		if (!options.get(16).equals(""))
			path += "." + options.get(16);
		
		InputPanel p = new InputPanel();
		p.add(new JLabel("APD file will be downloaded to " + options.get(18).toString() + " on "));
		p.add(serverTime);
		p.add(clientTime);
		p.setBorder(BorderFactory.createTitledBorder(""));
		
		remainingTimeLabel = new JLabel();
		remainingTimeLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				// The first run is immediate, so the count drops by one at the start. At zero or
				// below, the download runs on the timer thread.
				remainingTime--;
				
				if (remainingTime <= 0)
				{
					timer.cancel();
					doDownload();		
				}
				
				// Example: 3725 seconds shows as 1 hrs 2 mins 5 secs.
				int hr = (int)(remainingTime / 3600);
				int min = (int)((remainingTime - hr * 60 * 60) / 60);
				int secs = (int)(remainingTime - (hr * 60 * 60 + min * 60));
				remainingTimeLabel.setText(hr + " hrs " + min + " mins " + secs + " secs");
			}
		};
		
		timer.scheduleAtFixedRate(task,0,1000);
		
		JPanel rmPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
		rmPanel.setBorder(BorderFactory.createTitledBorder("Remaining Time"));
		rmPanel.add(remainingTimeLabel);
		
		JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
		cancelPanel.add(new EButton("","Cancel",'C',this));
		
		setLayout(new BorderLayout());
		add(p,BorderLayout.NORTH);
		add(rmPanel,BorderLayout.CENTER);
		add(cancelPanel,BorderLayout.SOUTH);
		
		setTitle("ADP Download Schedule");
	}
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Cancel"))
			closeWindow();
	}
	public boolean windowCloseAllowed()
	{
		// Once the countdown has ended, the window closes without asking for confirmation.
		if (remainingTime > 0)
		{
			int op = EclipseOptionPane.showConfirmDialog("windowCloseAllowed",this,"Closing this window will stop the scheduled ADP download on " + clientTime.getText()
															+ "\u00feDo you want to continue to cancel ?",getTitle(),EclipseOptionPane.YES_NO_OPTION);	
			
			if (op != EclipseOptionPane.YES_OPTION)
				return false; 
			else
				timer.cancel(); 
		}
			
		return true;	
	}
	private void doDownload()
	{
		doDownloadImpl();
		closeWindow();
	}
	private void doDownloadImpl()
	{
		String adp = "";
			
		for (int i = 15; i<=20; i++)
		{
			adp += options.get(i).toString();
			
			if (i != 20)
				adp += "\u00fe";
		}
		
		Tools.writeRecord("CONTROL", "TIME.CLOCK.ADP", adp);
		
		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("TC.PHR.REPORT.ADP",4);
			// pdata and options are passed through Tools.lower, and arg 2 is always "1", so the
			// result is always downloaded.
			sub.setArg(0,Tools.lower(pdata));
			sub.setArg(1,Tools.lower(options));
			sub.setArg(2,"1");
			sub.call();
			
			String docId = sub.getArg(3);
			HoldfileDownloadDialog hd = new HoldfileDownloadDialog(this,"&HOLD&," + docId,1);
			hd.setLocalFile(path);
			EclipseWindowController.showDialog(this,hd,true);
		}
		catch(Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine TC.PHR.REPORT.ADP.",ex);			
		}
	}
}
