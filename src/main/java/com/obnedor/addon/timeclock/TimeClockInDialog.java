/*
 * Asks the user whether to clock in, optionally with a department, and shows a live clock in the
 * window title. frameOpened loads the user's departments into the department field and hides that
 * field when there is at most one. It also measures the offset between server time and local time
 * in the user's time zone and starts a one-second timer. Yes calls TC.CLOCK.IN.CREATE with the
 * user ID and the chosen department. The timer's ticks arrive in the same actionPerformed under
 * the UpdateTime command, and frameClosed stops the timer.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class TimeClockInDialog extends ContentPane implements ActionListener {
  private static final Logger LOGGER = Logger
      .getLogger(TimeClockInDialog.class);

  private EButton yesButton;
  private EButton noButton;

  private Timer timer;
  /**
   * Seconds to add to the local clock to get server time; it is recomputed each time the frame
   * opens.
   */
  private int timeDiff;
  private SimpleDateFormat formatter;

  private InputField usrDept;
  private DataValidation deptValidation;
  private InputPanel dp;

  public void initContent() {
      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 5));

      JLabel label = new JLabel("Do you want to clock in?");
      label.setHorizontalTextPosition(JLabel.CENTER);
      label.setHorizontalAlignment(JLabel.CENTER);

      yesButton = new EButton("yesButton", "Yes");
      noButton = new EButton("noButton", "No");
      yesButton.addActionListener(this);
      noButton.addActionListener(this);

      JPanel jp = new JPanel();
      jp.add(yesButton);
      jp.add(noButton);

      //INPUT FIELD PANEL
      dp = new InputPanel();

      JLabel dept = new JLabel("Enter a Department?");
      deptValidation = new DataValidation();
      usrDept = new InputField("usrDept", deptValidation, 20, true);

      usrDept.setPreferredWidth(20);
      usrDept.addInputChangeListener(this);

      dp.setVisible(true);

      add(dp, BorderLayout.NORTH);
      dp.add(dept, usrDept);
      add(label, BorderLayout.CENTER);
      add(jp, BorderLayout.SOUTH);

      setTitle("Time:                ");
  }

  public void frameOpened(EclipseFrameEvent evt) {
	// USR->DEPTS
	  EDynArray dept = UserInformation.getField(Initials.DEPARTMENT);

	  usrDept.setValidation(new DataValidation(dept));
	  // Prefills the first department, so a user with a single department, whose field is hidden,
	  // still clocks in with it.
	  usrDept.setDisplayString(dept.toString(1, 1));

	  // VM > DEPTS > 1
	  Boolean showDept = Tools.dcount(dept, '\u00fd') > 1;
	  if (!showDept) {
		  dp.setVisible(false);
	  }

	  String defaultPrompt = Tools.readControlRecord("DEFAULT.TIME.CLOCK").toString();

	  // Focus goes to a button only when the department field is hidden. A DEFAULT.TIME.CLOCK
	  // control record value of No puts focus on No; any other value puts it on Yes.
	  if (!showDept) {
		  if (defaultPrompt.equals("No")) {
			  noButton.requestFocus();
		  } else {
			  yesButton.requestFocus();
		  }
	  }

	  int serverTime = Integer.parseInt(ToolsDateTime.getHostTime(true));
	  TimeZone tz = DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone();

	  Calendar c = Calendar.getInstance(tz);
	  // Local time of day in seconds since midnight, in the user's default zone. It is subtracted
	  // from serverTime, so the host time is used in seconds as well.
	  int pcTime = c.get(Calendar.HOUR_OF_DAY) * 3600
			  + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);

	  // For example, a server value of 36000 (10:00:00) and a local clock of 35940 (09:59:00) give
	  // 60, so the title runs one minute ahead of the local clock; a negative difference moves it
	  // back.
	  timeDiff = serverTime - pcTime;

	  formatter = new SimpleDateFormat("hh:mm:ssa z");
	  formatter.setTimeZone(tz);

	  timer = new Timer(1000, this);
	  timer.setActionCommand("UpdateTime");
	  timer.start();

	  updateTitle();
  }

  public void actionPerformed(ActionEvent evt) {
	  String cmd = evt.getActionCommand();
	  if (cmd.equals("Yes")) {
		  try {
			  EclipseSubroutine sbr = new EclipseSubroutine("TC.CLOCK.IN.CREATE",
					  3);
			  // Argument 0 is left empty for the subroutine to return an error message in.
			  sbr.setArg(1, EclipseSession.getUserID());
			  sbr.setArg(2, usrDept.getID());
			  sbr.call();

			  String errorMsg = sbr.getArg(0);
			  if(!errorMsg.equals("")) {
				EclipseOptionPane.showConfirmDialog("ClockInError", null, errorMsg, "Time Clock", 
					EclipseOptionPane.OK_OPTION, EclipseOptionPane.ERROR_MESSAGE);
			  }
		  } catch (Exception e) {
			  LOGGER.error("Failed to complete call to subroutine " +
					  "TC.CLOCK.IN.CREATE", e);
		  }
		  // The window closes even after an error or exception, so a failed clock-in is only
		  // reported, not retried.
		  closeWindow();
	  } else if (cmd.equals("No")) {
		  closeWindow();
	  } else if (cmd.equals("UpdateTime")) {
		  updateTitle();
	  }
  }

  public void frameClosed(EclipseFrameEvent evt) {
	  timer.stop();
  }

  private void updateTitle() {
	  Calendar now = Calendar.getInstance(formatter.getTimeZone());
	  now.add(Calendar.SECOND, timeDiff);
	  setTitle("Time: " + formatter.format(now.getTime()));
  }
}
