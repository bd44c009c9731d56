package com.obnedor.maintenance.purging;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Pane with Begin, Schedule and Close buttons that runs PURGE.PH.SLAVE.PDF and passes it no filter
 * parameters.
 */
public class PurgeSlavePrintPDF extends AbstractReportPane implements ActionListener {

	private EButton begin, sched, close;
	protected ReportOptions report_options;
	
	private static final long serialVersionUID = 1L;
	
	/** Define the title of the report to display in the dialog box
	 * @return the title of the report to display in the dialog box
	 */
	public String getReportTitle() {
		return "Purge PDFs";
	} // getReportTitle
	
	/** Define the phantom routine to call to process the report
	 * @return the name of the phantom routine to use to process the report
	 */
	public String getPhantomRoutine() {
		return "PURGE.PH.SLAVE.PDF";
	} // getPhantomRoutine

	/**
	 * Perform action when this class is fired with an ActionEvent
	 * @param e, the ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Begin")) {
			// report_options is created in buildComponents, so the buttons must not fire before
			// that method has run.
			PhantomExecute.startReport(this, 3, getReportTitle(), getPhantomRoutine(),
	                getParameterList(), report_options, column_setup_type, null, true);
		} else if (cmd.equals("Schedule")) {
			// Scheduling is handed off to ReportOptions using the same event.
			report_options.actionPerformed(e);
		} else if (cmd.equals("Close")) {
			closeWindow();
		}

	} // actionPerformed

	/** Retrieves the predefined buttons for the toolbar
	 * @return null, as no predefined toolbar buttons are used
	 */
	public EButton[] getPredefinedToolbarButtons() {
		EButton[] buttons = null;
		return buttons;
	} // getPredefinedToolbarButtons

	/** Define parameters to be passed to the phantom routine
	 * @return the parameters to be passed to the phantom routine
	 */
	public EDynArray getParameterList() {
		// The routine takes no inputs; a single empty value is sent as the parameter list.
		return new EDynArray("");
	} // getParameterList

	/**
	 * Determine if this report pane has its own special external menu items.
	 *
	 * @return true if this is to have external menu items, else false
	 */
	public boolean hasExternalMenus() {
		return false;
	} // hasExternalMenus

	/**
	 * Perform additional validation prior to running the report
	 *
	 * @return true if the report will be allowed to be ran, else false
	 */
	public boolean runReportAllowed() {
		return true;
	} // runReportAllowed

	/** Build the GUI components found on this screen
	 */
	public void buildComponents() {
		// Built first, because actionPerformed reads it for both Begin and Schedule.
		report_options = new ReportOptions(this, getReportTitle(), getPhantomRoutine());

		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
		setPreferredSize(new Dimension(300, 80));

		begin = new EButton("", "Begin", 'B', this);
		sched = new EButton("", "Schedule", 'S', this);
		close = new EButton("", "Close", 'C', this);

		add(begin);
		add(sched);
		add(close);
	} // buildComponents
}
