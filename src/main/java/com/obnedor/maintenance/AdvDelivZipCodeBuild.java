package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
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

/**
 * Advance Delivery Zip Code Rebuild.  This panel is more of a routine dialog
 * launch screen.  We give our user the scheduling capabilities as well as
 * an immediate run button.
 */
public class AdvDelivZipCodeBuild extends ContentPane implements ActionListener {

	@Override
	public void initContent() {

		// BUILD THE PANEL
		// The label that plays as the title of this panel
		JLabel label = new JLabel( TITLE );
			
		// The run, schedule and cancel buttons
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
			
		setLayout( new BorderLayout() );
		add(top, BorderLayout.CENTER);
		add(bot, BorderLayout.SOUTH);
			
		pack();

		setTitle( TITLE );
		setSize( 200, 50 );
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// shrinking down the root panel or part of getting the button bar at the bottom
		// part we actually setup up in the #initContent() methods is a toplevel dialog
		// rather than this pane.  Therefore we have to operate on the parent
		getParentFrame().getActualContainer().setSize( 300, 90 );
	}

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if ( cmd.equals("Cancel") ) {
			closeWindow();
		}
		else if (cmd.equals("Schedule")) {
			// The current schedule is passed in so earlier choices show again; it starts out
			// holding only TITLE.
			ReportPhantomScheduler rps = new ReportPhantomScheduler(sched);
			EclipseWindowController.showDialog( this, rps, true);
			String close_option = rps.getCloseOption();
			// Any close other than CANCEL replaces the schedule with the scheduler's return value.
			if (!close_option.equals( "CANCEL" )) {
					sched = new EDynArray(rps.getReturnValue() );
			}
    	}
		else if (cmd.equals("Run")) {
			String rep_sched = sched.toString();
			try {
				EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PH.EXE", 20);
				// Runs the UT.PH.BUILD.ADV.DELIV.ZIP phantom through JAVA.PH.EXE, with arg 2 set
				// to HOLD and the schedule in arg 4.
				sbr.setArg(0, "UT.PH.BUILD.ADV.DELIV.ZIP");
				sbr.setArg(2, "HOLD");
				sbr.setArg(4, rep_sched);
				sbr.call();
			} catch (Exception e) {
				// A failed call is logged only, and the window still closes below.
				LOGGER.error("Failed to complete subroutine call to JAVA.PH.EXE", e);
			}
			
			closeWindow();
		}
	}

	// FIELDS
	private static final Logger LOGGER = Logger.getLogger(AdvDelivZipCodeBuild.class);
	private final String         TITLE = "Advance Delivery Zip Code Build";
	private EDynArray sched = new EDynArray(TITLE);
	private static final long serialVersionUID = -6961169959456410311L;
}
