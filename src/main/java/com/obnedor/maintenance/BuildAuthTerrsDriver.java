/*
 * Shows a small window with Run, Schedule and Cancel buttons that starts the
 * UT.PH.BUILD.AUTH.TERRS routine through the JAVA.PH.EXE subroutine. The sched field is shared
 * between the buttons. Schedule may replace it from a ReportPhantomScheduler dialog, and Run sends
 * its string form along with the routine name and "HOLD". Cancel closes right away. Run closes
 * only after a successful call.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.reports.ReportPhantomScheduler;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BuildAuthTerrsDriver extends ContentPane implements ActionListener {
    /**
     * Implement the interface ActionListener.
     */

    public void actionPerformed(ActionEvent ev) {
      String cmd = ev.getActionCommand();

      if (cmd.equals("Cancel"))
        closeWindow();

      else if (cmd.equals("Schedule")) {
        ReportPhantomScheduler rps = new ReportPhantomScheduler(sched);
        EclipseWindowController.showDialog(this, rps, true);
        String close_option = rps.getCloseOption();
        // Any close option other than "CANCEL" replaces sched with the scheduler's return value. A
        // cancelled scheduler keeps the last accepted schedule.
        if (!close_option.equals("CANCEL"))
          sched = new EDynArray(rps.getReturnValue());
      }
      else if (cmd.equals("Run")) {
        // If Schedule was never accepted, this is the default schedule built from title.
        String rep_sched = sched.toString();
        try {
          // Only argument slots 0, 2 and 4 of the 20 are filled. The rest are left unset.
          EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PH.EXE", 20);
          sbr.setArg(0, "UT.PH.BUILD.AUTH.TERRS");
          sbr.setArg(2, "HOLD");
          sbr.setArg(4, rep_sched);
          sbr.call();
        }
        catch (Exception e) {
          // On failure the window stays open, so the user can retry or schedule instead.
          LOGGER.error("Failed to complete subroutine call to " + "JAVA.PH.EXE", e);
          EclipseOptionPane.showErrorMessage(this, "The rebuild could not be started.");
          return;
        }
        // The window closes only when the call succeeded; failures are logged and shown.
        closeWindow();
      }
    }

    /**
    * Initialize the content for this ContentPane.
    */

    public void initContent() {
      JLabel label = new JLabel("Rebuild Authorized Territory Lists");
      JButton run = new JButton("Run");
      run.setMnemonic('R');
      run.addActionListener(this);
      JButton schedule = new JButton("Schedule");
      schedule.addActionListener(this);
      schedule.setMnemonic('S');
      JButton cancel = new JButton("Cancel");
      cancel.setMnemonic('C');
      cancel.addActionListener(this);
      JPanel top = new JPanel();
      top.add(label);
      JPanel bot = new JPanel();
      bot.add(run);
      bot.add(schedule);
      bot.add(cancel);
      setLayout(new BorderLayout());
      add(top, BorderLayout.CENTER);
      add(bot, BorderLayout.SOUTH);
      pack();
      setTitle(title);
      setSize(200,50);
    }

    private final String title = "Rebuild Authorized Territories";
    /**
     * Starting schedule handed to the scheduler dialog, built from the window title until Schedule
     * returns a replacement.
     */
    private EDynArray sched = new EDynArray(title);

    /**
     * Resize the window when it opens.
     */

    public void frameOpened(EclipseFrameEvent evt) {
      // Runs after initContent, so the enclosing container ends up 300 by 90 regardless of the
      // earlier pack and 200 by 50 size.
      getParentFrame().getActualContainer().setSize(300,90);
    }

    private static final Logger LOGGER = Logger.getLogger(BuildAuthTerrsDriver.class);
}
