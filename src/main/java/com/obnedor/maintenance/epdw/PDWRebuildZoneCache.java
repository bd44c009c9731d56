package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.maintenance.BuildAuthTerrsDriver;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Rebuild window for the PDW Zone/Sheet cache
 */
public class PDWRebuildZoneCache extends ContentPane implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** Logger instance for reporting errors and output. */
	private static final Logger LOGGER = Logger.getLogger(BuildAuthTerrsDriver.class);

	/** The window title to display. */
	private final String title = "Rebuild PDW Zone/Sheet Cache";

	/**
	 * Called whenever an event occurs on the window. Dispatches the event to the correct place.
	 *
	 * @param ev
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Cancel")) {
			closeWindow();
		} else if (cmd.equals("Run")) {
			try {
				// Runs EPDW.PH.REBUILD.ZNSHTS through JAVA.PH.EXE with the HOLD argument at
				// position 2.
				EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PH.EXE", 21);
				sbr.setArg(0, "EPDW.PH.REBUILD.ZNSHTS");
				sbr.setArg(2, "HOLD");
				sbr.call();
			} catch (Exception e) {
                // A failed call is only logged; the window closes either way and the user gets no
                // error.
                LOGGER.error("Failed to complete subroutine call to JAVA.PH.EXE", e);
			}
			closeWindow();
		}
	}

	/**
	 * initContent is called by the framework to conduct any initialization before the window is to be displayed.
	 */
	public void initContent() {
		JLabel label = new JLabel(title);

		JButton run = new JButton("Run");
		run.setMnemonic('R');
		run.addActionListener(this);

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		JPanel top = new JPanel();
		top.add(label);

		JPanel bot = new JPanel();
		bot.add(run);
		bot.add(cancel);

		setLayout(new BorderLayout());
		add(top, BorderLayout.CENTER);
		add(bot, BorderLayout.SOUTH);
		pack();

		setTitle(title);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		EDynArray pdwAuth = PDWTools.checkAuth();
		// Closes the window when PDWTools.checkAuth reports no PDW authorization, showing its
		// message.
		if (!pdwAuth.toBoolean(2)) {
			EclipseOptionPane.showErrorMessage("no_auth",this,pdwAuth.toString(1));
			closeWindow(false);
			return;
		}
	}
}
