/*
 * A report pane that collects a date range and two either-or choices: customers by Ship-To or
 * Bill-To, and branches by price branch or ship branch. buildComponents creates and lays out the
 * inputs. runReportAllowed returns true only when both dates are filled and
 * SPRC.RPT.BUILD.IS.RUNNING reports no build in progress. getParameterList turns the inputs into
 * four values, and SPRC.PH.BUILD.REPORTS is named as the phantom routine.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class SprcBuildAnalysisReports extends AbstractReportPane
	{

	private DateInput start_date;
	private DateInput end_date;
	private EclipseRadioButton ship_to;
	private EclipseRadioButton bill_to;
	private EclipseRadioButton price_branch;
	private EclipseRadioButton ship_branch;

	@Override
	protected void buildComponents()
		{
		// Both dates are registered below as required, so checkRequiredFields rejects an empty one
		// with its matching message.
		start_date = new DateInput("start_date",true);
		end_date = new DateInput("end_date",true);
		// Ship-To and Price Branch start selected, and each ButtonGroup keeps only one of its pair
		// selected.
		ship_to = new EclipseRadioButton("ship_to","Ship-To",true);
		bill_to = new EclipseRadioButton("bill_to","Bill-To",false);
		price_branch = new EclipseRadioButton("price_branch","Price Branch",true);
		ship_branch = new EclipseRadioButton("ship_branch","Ship Branch",false);
		
		this.addRequiredField(start_date, "Start date must be specified!");
		this.addRequiredField(end_date, "End date must be specified!");
		
		ButtonGroup customer_group = new ButtonGroup();
		customer_group.add(ship_to);
		customer_group.add(bill_to);
		
		ButtonGroup branch_group = new ButtonGroup();
		branch_group.add(price_branch);
		branch_group.add(ship_branch);
		
		JPanel customer_panel = new JPanel(new GridLayout(2,1));
		customer_panel.setBorder(BorderFactory.createTitledBorder("Customer Selection"));
		customer_panel.add(ship_to);
		customer_panel.add(bill_to);
		
		JPanel branch_panel = new JPanel(new GridLayout(2,1));
		branch_panel.setBorder(BorderFactory.createTitledBorder("Branch Selection"));
		branch_panel.add(price_branch);
		branch_panel.add(ship_branch);
		
		InputPanel date_panel = new InputPanel();
		date_panel.add("Start Date",start_date);
		date_panel.add("End Date", end_date);
		
		JPanel button_panel = new JPanel(new GridLayout(1,2));
		button_panel.add(branch_panel);
		button_panel.add(customer_panel);
		
		// The dates fill the center, and the two titled groups sit side by side below, with Branch
		// Selection on the left.
		this.setLayout(new BorderLayout());
		this.add(date_panel,BorderLayout.CENTER);
		this.add(button_panel,BorderLayout.SOUTH);
		}

	@Override
	protected boolean runReportAllowed()
		{
		// Required dates are checked first, so the server is not asked about a running build while
		// a date is missing.
		boolean fields_okay = checkRequiredFields();
		if (!fields_okay)
			return false;
		
		// Check if the build process is already running
		return !isBuildAlreadyRunning();
		}
	
	private boolean isBuildAlreadyRunning()
		{
		try
			{
			// In the single returned argument, attribute 1 holds the user, date and time of a
			// running build in values 1 to 3; an empty user means none is running.
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.RPT.BUILD.IS.RUNNING", 1);
			subr.call();

			EDynArray running_info = new EDynArray(subr.getArg(0));
			
			if (running_info.toString(1,1).equals(""))
				return false;
			
			String msg ="Strategic Pricing Analysis Already Running:\u00feUser: " + running_info.toString(1,1) + "\u00feDate: "
							+ ToolsDateTime.convertEclipseDate(running_info.toString(1,2)) + "\u00feTime: "
							+ ToolsDateTime.convertEclipseTime(running_info.toString(1,3));
			EclipseOptionPane.showErrorMessage("build_running",this,msg);
			return true;
			}
		catch (SessionException se)
			{
			// A session failure counts as running, so runReportAllowed returns false rather than
			// allowing a run.
			LOGGER.error("Unable to determine if SPA Build is Running.",se);
			return true;
			}
		}

	@Override
	public EDynArray getParameterList()
		{
		EDynArray param_list = new EDynArray();
		
		// Positions are fixed: 1 is the start date, 2 the end date, 3 is "1" for Ship Branch or
		// "0" for Price Branch, and 4 is "1" for Bill-To or "0" for Ship-To. With the defaults the
		// list is start, end, "0", "0".
		param_list.set(1, start_date.getID());
		param_list.set(2, end_date.getID());
		param_list.set(3, (ship_branch.isSelected() ? "1" : "0"));
		param_list.set(4, (bill_to.isSelected() ? "1" : "0"));
		
		return param_list;
		}

	@Override
	protected String getPhantomRoutine()
		{
		return "SPRC.PH.BUILD.REPORTS";
		}

	@Override
	protected String getReportTitle()
		{
		return "Strategic Pricing Analysis Build";
		}
	
	@Override
	public boolean hasPrintAbility()
		{
		return false;
		}

	/**
	 * Used only by isBuildAlreadyRunning, to log a session failure.
	 */
	private static final Logger LOGGER = Logger.getLogger(SprcBuildAnalysisReports.class);
	}
