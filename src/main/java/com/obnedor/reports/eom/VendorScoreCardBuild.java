/*
 * Configures and launches a host phantom build of vendor scorecard data, keeping the build's
 * settings and progress in the VENDOR.SCORECARD.CONTROL control record. When the frame opens,
 * getLastBuildInfo reads the stock branches, the global cost basis and the control record into
 * fields, and setDisplay pushes those fields into the inputs and starts the progress bar polling
 * the record. The user either picks continue, load new, or reload, or enters main build
 * information for a new build, and edits vendor and buy line lists in dialogs. runReportAllowed
 * validates the choice, and getParameterList builds the phantom arguments and saves the control
 * record. Progress events swap the display between the completed-build info panel and the progress
 * panel.
 */
package com.obnedor.reports.eom;

import com.obnedor.DetailSleepSchedule;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenuItem;
import com.obnedor.EPhantomProgressBar;
import com.obnedor.EPhantomProgressEvent;
import com.obnedor.EPhantomProgressListener;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class VendorScoreCardBuild extends AbstractReportPane implements EPhantomProgressListener
{
	
	private static final String className = VendorScoreCardBuild.class.getName();
	private static final Logger LOGGER = Logger.getLogger(className);
	private static final long serialVersionUID = -6435202395709903944L;
	/**
	 * allowCont is set once the control record holds a last build date. reloadRunning is set when
	 * a reload start date is saved, and loadNewRunning comes from control field 15. Together these
	 * flags choose the dialogs and the status shown on open.
	 */
	private boolean allowCont, loadNewRunning, reloadRunning;
	private boolean viewOnly = false;
	/**
	 * Gates only the Vendors and Buy Lines dialogs, independently of the pane-wide view-only
	 * state. The radio option handlers and initNewBuild switch them.
	 */
	private boolean vendors_view_only = true;
	private boolean blines_view_only = true;
	private DateInput startDateInp, endDateInp, reloadStartDateInp, reloadEndDateInp;
	private String startDate, endDate;
	private EDynArray vendorList, blineList, 
					  blineStartDates, blineEndDates,
					  allBranches, vscCtrlRec;
	/**
	 * Holds the detail schedule edited through the Detail Schedule menu item. It is saved to
	 * control field 16 and reloaded from there.
	 */
	private EDynArray detailSchedule = new EDynArray();
	/**
	 * The defaults are used only when the control record has no saved cost basis. getLastBuildInfo
	 * replaces dfltBasis with the global basis when that value is non-empty.
	 */
	private String svBasis, svBasisOvstk, svStagPeriod, 
				   dfltBasis = "COGS-COST", dfltDaysOvstk = "90", 
				   dfltStagPeriod = "12", currentDate, lstBldDt, 
				   reloadSD, reloadED;
	private EclipseRadioButton contOpt, loadNewOpt, reloadDataOpt;
	private ButtonGroup bOpt;
	private InputField costBasis;
	private NumberInput ovrStkDays, stagPeriod;
	private ELabel buildStatus;
	/**
	 * Prefix for the help id passed to the build-in-progress dialog.
	 */
	private String helpid = "VendorScoreCardBuild~";
	
	protected JPanel display_panel;
	protected JPanel info_panel;
	protected JPanel progress_panel;
	protected JEditorPane tp;
	protected ELabel build_status;
	/**
	 * EPID key read from control field 22. buildFailed treats a missing EPID record for this key
	 * as a failed build.
	 */
	protected String ePid;
	/**
	 * Polls the control record for host status. It feeds both progressUpdated and
	 * checkIsBuildRunning.
	 */
	protected final VendorScorecardBuildProgressBar progressBar = 
			new VendorScorecardBuildProgressBar(this);
	
	protected static final String PROGRESS_NAME = "vscbuild~progressPanel";
	protected static final String INFO_NAME = "vscBuild~InfoPanel";
	
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt)
    {
		// Disable the Reload Start date and Reload End date fields.
		enableReloadDates(false);
		// Disable the Main data Build fields.
		enableMainInfo(false);
		// Load the last build information.
		getLastBuildInfo();
		// Java groups this as (a start date is set and allowCont is false) or a build is running.
		// A saved start date with no last build date therefore means a build began but never
		// finished. For example, a start date is present but field 1 is empty, so allowCont is
		// false and the pane opens view-only behind the dialog. A host status of running or
		// scheduled does the same whatever the dates are.
		if ((!startDateInp.getID().equals("")) && (!allowCont) || checkIsBuildRunning(false))
		{
			buildStatus.setText("Building");
			String errorMsg =  "A build has been started and not completed.\n";
			errorMsg += "If the build is running or is currently scheduled,\n";
			errorMsg += "you must change nothing here. If the build was\n";
			errorMsg += "interrupted, you can:\n";
			errorMsg += "1.) Choose to continue the build.\n";
			errorMsg += "2.) Purge the file and start over.\n";
			EclipseOptionPane.showConfirmDialog(helpid + "buildInProgress", this,
    			errorMsg, "Build In Progress", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
			setViewOnly(true);
			return;
		}
		else
		{
			// Reaching here with allowCont false means no start date was saved either, so a fresh
			// build is set up.
			if (!allowCont)
			{
				// Initialize the Main Build values.
				initNewBuild();
				return;
			}
			else
			{
				// A reload takes priority over a new load in the status text. Either one makes the
				// pane view-only and shows how to resume.
				if (reloadRunning)
				{
					buildStatus.setText("Reloading");
					displayRestartMessage();
					setViewOnly(true);
				}
				else
				{
					if (loadNewRunning)
					{
						buildStatus.setText("New Loading");
						displayRestartMessage();
						setViewOnly(true);
					}
					else
						buildStatus.setText("Built");
				}
			}
		}
		// Reached only when a continuable build exists, so contOpt is already selected by
		// setDisplay.
		contOpt.requestFocus();
    }
	
	
	@Override
	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		// actionPerformed matches the commands "Purge", "Vendors", "Buy Lines" and "Detail
		// Schedule", the same text these four items carry as labels. Each item also gets a Ctrl
		// accelerator.
		EMenuItem[] item = new EMenuItem[4];
		item[0] = new EMenuItem("Purge",KeyEvent.VK_P);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.CTRL_MASK, false ));
		item[0].setParentPane( this );
		item[1] = new EMenuItem("Vendors",KeyEvent.VK_D);
		item[1].addActionListener(this);
		item[1].setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_D, ActionEvent.CTRL_MASK, false ));
		item[1].setParentPane( this );
		item[2] = new EMenuItem("Buy Lines",KeyEvent.VK_L);
		item[2].addActionListener(this);
		item[2].setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_L, ActionEvent.CTRL_MASK, false ));
		item[2].setParentPane( this );
		
		item[3] = new EMenuItem("Detail Schedule", KeyEvent.VK_E);
		item[3].addActionListener(this);
		item[3].setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_E, 
				ActionEvent.CTRL_MASK, false));
		item[3].setParentPane(this);
		
		return ( item );
	}
	
	@Override
	protected void buildComponents()
	{
		// Set up the inputs on initial loading.
		contOpt = new EclipseRadioButton("x1","Load Starting from Last Build");
		contOpt.setActionCommand("CONTINUE_BUILD");
		contOpt.addActionListener(this);
		loadNewOpt = new EclipseRadioButton("x2","Load New Vendors/Buy Lines");
		loadNewOpt.setActionCommand("LOAD_NEW");
		loadNewOpt.addActionListener(this);
		reloadDataOpt = new EclipseRadioButton("x3","Reload Already Built Data");
		reloadDataOpt.setActionCommand("RELOAD_DATA");
		reloadDataOpt.addActionListener(this);
		bOpt = new ButtonGroup();
		bOpt.add(contOpt);
		bOpt.add(loadNewOpt);
		bOpt.add(reloadDataOpt);
		JPanel bpOpt = new JPanel(new GridLayout(3,1));
		bpOpt.add(contOpt);
		bpOpt.add(loadNewOpt);
		bpOpt.add(reloadDataOpt);
		bpOpt.setBorder(BorderFactory.createTitledBorder("Select one of the following"));
		
		startDateInp = new DateInput("startDate");
		endDateInp = new DateInput("endDate");
		reloadStartDateInp = new DateInput("reloadStartDate");
		reloadEndDateInp = new DateInput("reloadEndDate");
		startDateInp.setPreferredWidth(10);
		endDateInp.setPreferredWidth(10);
		reloadStartDateInp.setPreferredWidth(10);
		reloadEndDateInp.setPreferredWidth(10);
		startDateInp.addInputChangeListener(this);
		endDateInp.addInputChangeListener(this);
		reloadStartDateInp.addInputChangeListener(this);
		reloadEndDateInp.addInputChangeListener(this);
		// Each verifier ties a start input to its end input. The reload pair gets its own message
		// so the two errors can be told apart.
		new StartEndDateVerifier(startDateInp,endDateInp,false,this);
		StartEndDateVerifier rd = new StartEndDateVerifier(reloadStartDateInp, reloadEndDateInp, false, this);
        rd.setErrorMessage("Reload start date is after reload end date.");
		
		buildStatus = new ELabel("buildStat_lbl","");
		Color fg = UIManager.getColor( "EclipseLabelValueColor" );
		buildStatus.setForeground(fg);
		
		// Cost basis entries are checked against S:VERF.GLOBAL.BASIS.
		Validation cbv = new Validation("S:VERF.GLOBAL.BASIS","");
		costBasis = new InputField("COSTBASIS",cbv,10,true);
		costBasis.addInputChangeListener(this);
		costBasis.setPreferredWidth(10);
		ovrStkDays = new NumberInput( "Days" );
		ovrStkDays.setPreferredWidth(10);
		// Blank values are refused here. inputValueChanged also rejects any value below 1.
		ovrStkDays.setNullsAllowed(false);
		ovrStkDays.addInputChangeListener(this);
		stagPeriod = new NumberInput("Months");
		stagPeriod.setPreferredWidth(10);
		stagPeriod.setNullsAllowed(false);
		stagPeriod.addInputChangeListener(this);
		
		addViewOnlyComponent(contOpt);
		addViewOnlyComponent(loadNewOpt);
		addViewOnlyComponent(reloadDataOpt);
		addViewOnlyComponent(startDateInp);
		addViewOnlyComponent(endDateInp);
		addViewOnlyComponent(reloadStartDateInp);
		addViewOnlyComponent(reloadEndDateInp);
		addViewOnlyComponent(costBasis);
		addViewOnlyComponent(ovrStkDays);
		addViewOnlyComponent(stagPeriod);
		
		JPanel daysPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.insets = new Insets( 0, 0, 0, 0 );
		c.gridy = 0;
		c.weightx = 1;
		daysPanel.add( ovrStkDays, c);
		c.weightx = 0;
		c.gridx = c.gridx + 1;
		daysPanel.add( new JLabel(" Days"), c );
		c.gridx = c.gridx + 1;
		
		JPanel periodPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = Tools.createConstraints();
		c2.insets = new Insets( 0, 0, 0, 0 );
		c2.gridy = 0;
		c2.weightx = 1;
		periodPanel.add( stagPeriod, c2);
		c2.weightx = 0;
		c2.gridx = c2.gridx + 1;
		periodPanel.add( new JLabel(" Months"), c2 );
		c2.gridx = c2.gridx + 1;
		
		InputPanel p1 = new InputPanel();
		p1.add(bpOpt);
		p1.add(new JLabel("Reload Start Date"),reloadStartDateInp);
		p1.add(new JLabel("Reload End Date"),reloadEndDateInp);
		p1.setBorder(BorderFactory.createTitledBorder("Reload Build Information"));
		
		InputPanel p2 = new InputPanel();
		p2.add(new JLabel("Start Date"),startDateInp);
		p2.add(new JLabel("End Date"),endDateInp);
		p2.add(new JLabel("Cost Basis"), costBasis);
		p2.add(new JLabel("Overstock Days"), daysPanel);
		p2.add(new JLabel("Stagnant Period"), periodPanel);
		p2.setBorder(BorderFactory.createTitledBorder("Main Build Information"));
		
		// build information panel
		createDisplayPanel();
		
		JPanel middle_panel = new JPanel(new BorderLayout());
		middle_panel.add(p2,BorderLayout.NORTH);
		middle_panel.add(display_panel,BorderLayout.CENTER);
		middle_panel.setBorder(BorderFactory.createTitledBorder(""));
		
		
		// build status panel
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add("Status : ",buildStatus, 14, 1);
        sbar.add("",getViewOnlyLabel(), 15, 1);
		
		JPanel combined_panel = new JPanel(new BorderLayout());
		combined_panel.add(p1, BorderLayout.NORTH);
		combined_panel.add(middle_panel, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(combined_panel,BorderLayout.CENTER);
		add(sbar,BorderLayout.SOUTH);
		setPreferredSize(new Dimension( 600, 400 ));
	}
	
    protected JPanel createDisplayPanel()
    {
    	display_panel = new JPanel(new BorderLayout());
    	createInfoPanel();
    	createProgressPanel();    	
    	return display_panel;
    }

    
	protected JPanel createInfoPanel()
	{
	/*  Create info panel.
	 */    

		info_panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc1 = new GridBagConstraints();
		gc1.anchor = GridBagConstraints.NORTHWEST;
		gc1.insets = new Insets( 0, 0, 0, 0);
		gc1.gridheight = 1;
		gc1.gridwidth = 1;
		gc1.weightx = 1;
		gc1.gridx = 0;
		gc1.gridy = 0;

		tp = new JEditorPane();
		tp.setBackground(this.getBackground());
		tp.setOpaque(false);
		tp.setContentType("text/html");
		tp.setEditable(false);
		tp.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		tp.setText("");

		info_panel.add(tp,gc1);
		info_panel.setBorder(BorderFactory.createTitledBorder("Completed Build Information"));
		return info_panel;
	}

	protected void createProgressPanel()
	{
	/*  Create the progress panel and progress bar with listener.
	 */    

		progress_panel = new JPanel(new BorderLayout());
		progress_panel.setBorder(BorderFactory.createTitledBorder("Vendor Scorecard Build Status"));
		JLabel progressLabel = new JLabel("Current build progress");
		Font f = progressLabel.getFont();
		// XOR toggles the italic bit. A plain font (style 0) becomes italic (0 ^ 2 = 2), while an
		// already italic font would become plain.
		progressLabel.setFont(f.deriveFont(f.getStyle() ^ Font.ITALIC));
		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.add(progressLabel, BorderLayout.CENTER);
		// Registering this pane lets progressUpdated receive the STARTED and COMPLETE events that
		// swap the panels.
		progressBar.addProgressListener(this);
		progress_panel.add(textPanel, BorderLayout.CENTER);
		progress_panel.add(progressBar, BorderLayout.SOUTH);
		// setDisplayToInfoPanel finds this panel by this name in order to remove it.
		progress_panel.setName(PROGRESS_NAME);	
	}
	
    
	@Override
	protected boolean runReportAllowed()
	{
		// A running or scheduled build is checked first, with its message shown, so no other
		// prompt appears for it.
		if (checkIsBuildRunning(true))
			return false;
		// The option checks apply only when a previous build exists. For a fresh build,
		// initNewBuild has disabled all three options.
		if (allowCont)
		{
			if ( reloadRunning || loadNewRunning)
			{
				String msg = "Do you want to continue the ";
				
				if (reloadRunning)
					msg += "Reload?";
				else
					msg += "New Load?";
				
				// Answering Yes selects the matching option and returns true at once, skipping
				// every later check. Answering No falls through to the normal checks.
				int ans = EclipseOptionPane.showConfirmDialog("reloadPrompt",this,msg,"Select Build Option",
						EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (ans == EclipseOptionPane.YES_OPTION)
				{
					if (reloadRunning)
						reloadDataOpt.setSelected(true);
					else if (loadNewRunning)
						loadNewOpt.setSelected(true);
					return true;
				}
			}
			if (!contOpt.isSelected() && !loadNewOpt.isSelected() && !reloadDataOpt.isSelected())
			{
				String errorMsg = "You must select function to be done.";
				EclipseOptionPane.showErrorMessage("selectOptError",this,errorMsg);
				contOpt.requestFocus();
				return false;
			}
		}
		if (loadNewOpt.isSelected())
		{
			boolean buyLineAdded = false;
			// A buy line whose end date is empty counts as newly added. For example, end dates
			// [d1, "", d3] stop the loop at i = 2 with buyLineAdded true.
			int bCnt = Tools.dcount(blineList,'\u00fd');
			
			for (int i=1; i<=bCnt; i++)
			{
				if ( (blineEndDates.get(1,i)).equals("") )
				{
					buyLineAdded = true;
					break;
				}
			}
			if (!buyLineAdded)
			{
				// Even though the run is refused, a changed vendor list is written to control
				// field 9 when the pane is editable, so the edit is kept.
				if ( !viewOnly )
					if ( !vendorList.equals(vscCtrlRec.get(9) ))
					{					
						vscCtrlRec.set(9, vendorList);
						Tools.writeRecord("CONTROL", "VENDOR.SCORECARD.CONTROL",
								vendorList, 9);
					}
				
				String msg = "No new buy lines were added";
				EclipseOptionPane.showErrorMessage("noNewBuylines",this,msg);
				if (!viewOnly)
					loadNewOpt.requestFocus();
				return false;
			}
		}
		
		if (reloadDataOpt.isSelected())
		{
			// A reload needs both dates. In view-only mode the error is shown but focus is not
			// moved.
			if (reloadDataOpt.isSelected() && reloadStartDateInp.getID().equals(""))
			{
				String errorMsg = "Reload start date is required";
				EclipseOptionPane.showErrorMessage("reloadStartDateRequired",this,errorMsg);
				if (viewOnly)
					return false;
				reloadStartDateInp.requestFocus();
				return false;
			}
			if (reloadEndDateInp.getID().equals(""))
			{
				String errorMsg = "Reload end date is required";
				EclipseOptionPane.showErrorMessage("reloadEndDateRequired", this, errorMsg);
				if (viewOnly)
					return false;
				reloadEndDateInp.requestFocus();
				return false;
			}
		}
		
		// A start date is required in every mode, including continue.
		if (startDateInp.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("StartDateRequired",this,"A Start Date must be entered!");
			startDateInp.requestFocus();
			return false;
		}
		
		// An empty buy line list asks for confirmation. Only NO stops the run, so any other answer
		// proceeds for all buy lines.
		int bCnt = Tools.dcount(blineList,'\u00fd');
		
		if (bCnt <= 0)
		{
		 String prompt = "No buy lines were found in the buy line list!\n";
		 prompt += "If you choose to run the build with no buy lines\n";
		 prompt += "selected it will run for all buy lines.\n";
		 prompt += "Would you like to continue?";
		 int resp = EclipseOptionPane.showConfirmDialog("noBuylinesSelected", this, prompt, 
				 								"No Buy lines Selected", EclipseOptionPane.YES_NO_OPTION,
				 								EclipseOptionPane.WARNING_MESSAGE);
		 if (resp == EclipseOptionPane.NO_OPTION)
			 return false;			 
		}
		return true;
	}

	@Override
	public boolean hasPrintAbility()
	{
		return false;
	}

	@Override
	public EDynArray getParameterList()
	{
		EDynArray retVal = new EDynArray();
		// Parameter positions: 1 is the continue flag, 2 the start date, 3 the cost basis, 4 the
		// overstock days, 5 the stagnant period, 6 and 7 the start and end dates, 8 the reload
		// flag, 9 and 10 the reload dates, and 11 the load-new flag.
		retVal.set(1, contOpt.isSelected() ? "1" : "");
		retVal.set(2, startDateInp.getID());
		retVal.set(3, costBasis.getID());
		retVal.set(4, ovrStkDays.getID());
		retVal.set(5, stagPeriod.getID());
		// When continuing, position 6 is left unset and position 7 is blank. Every other mode
		// sends both dates.
		if ( contOpt.isSelected() )
			retVal.set(7, "");
		else
		{
			retVal.set(6,startDateInp.getID());
			retVal.set(7,endDateInp.getID());
		}
		retVal.set(8, reloadDataOpt.isSelected() ? "1" : "" );
		retVal.set(9, reloadStartDateInp.getID());
		retVal.set(10, reloadEndDateInp.getID());
		retVal.set(11, loadNewOpt.isSelected() ? "1" : "");
		// This is a side effect of building the parameters: except when continuing, the current
		// inputs are saved to the control record before the phantom runs.
		if (!contOpt.isSelected())
			updateControlRecord();
		return(retVal.lower(1));
	}

	
	private void updateControlRecord()
	{
		Tools.ReadRecordResults results = Tools.readControlRecord( "VENDOR.SCORECARD.CONTROL", true );
		EDynArray vscCtrl = results.getRecord();
		if (vscCtrl == null)
		{
			vscCtrlRec = new EDynArray();
		}

		// These positions match the ones getControlRecord reads back. Field 16 stores the schedule
		// with lower(1), and getControlRecord reverses that with raise(1).
		vscCtrlRec.set(2, costBasis.getID());
		vscCtrlRec.set(3, ovrStkDays.getID());
		vscCtrlRec.set(4, stagPeriod.getID());
		vscCtrlRec.set(5, startDateInp.getID());
		vscCtrlRec.set(6, endDateInp.getID());
		vscCtrlRec.set(9, vendorList);
		vscCtrlRec.set(10, blineList);
		vscCtrlRec.set(11, blineStartDates);
		vscCtrlRec.set(12, blineEndDates);
		vscCtrlRec.set(13, reloadStartDateInp.getID());
		vscCtrlRec.set(14, reloadEndDateInp.getID());
		vscCtrlRec.set(15, loadNewOpt.isSelected() ? "1" : "");
		vscCtrlRec.set(16, detailSchedule.lower(1));
		Tools.writeRecord("CONTROL", "VENDOR.SCORECARD.CONTROL", vscCtrlRec);
	}
	
	@Override
	protected String getReportTitle()
	{
		return "Vendor Scorecard File Build";
	}

	@Override
	protected String getPhantomRoutine()
	{	
		return "VEN.PH.SCORECARD.BUILD";
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Separate ifs are used, but each command string matches only one branch.
		String cmd = e.getActionCommand();
		if (cmd.equals("Vendors"))
			addVendors();
		if (cmd.equals("Buy Lines"))
			addBuylines();
		if (cmd.equals("Purge"))
		{
			String msg = "Are you sure you want to purge the Vendor Scorecard file?";
			int opt = EclipseOptionPane.showConfirmDialog("VSCPurgeConfirm",this,msg,
					"Vendor Scorecard Purge", EclipseOptionPane.YES_NO_OPTION);
			if (opt == EclipseOptionPane.YES_OPTION)
			{
				// The purge runs first, then the record is re-read, then the pane is reset.
				// initNewBuild must come last so that it overrides the continue state setDisplay
				// may restore.
				doPurge();
				getLastBuildInfo();
				initNewBuild();
			}
				
		}
		
		if (cmd.equals("Detail Schedule"))
		{
			// The dialog is modal and follows the pane's view-only state. Only an OK return
			// replaces the schedule, and the new schedule reaches the control record at the next
			// updateControlRecord.
			DetailSleepSchedule dsm = new DetailSleepSchedule(
					this.getTitle(), detailSchedule,
					this.isViewOnly());
			EclipseWindowController.showDialog(this, dsm, true, true);
			if (dsm.getReturnValue().equals("OK"))
				detailSchedule = dsm.getSchedule();
		}
	
		if (cmd.equals("CONTINUE_BUILD"))
		{
			// Continue locks all inputs, including the vendor and buy line lists, and repeats the
			// resume hint if a reload or new load was interrupted.
			displayRestartMessage();
			enableReloadDates(false);
			enableMainInfo(false);
			setVendorsViewOnly(true);
			setBuylinesViewOnly(true);
		}
		if (cmd.equals("LOAD_NEW"))
		{
			// Load new keeps the dates and main info locked but lets the vendor and buy line lists
			// be edited.
			enableReloadDates(false);
			enableMainInfo(false);
			setVendorsViewOnly(false);
			setBuylinesViewOnly(false);
		}

		if (cmd.equals("RELOAD_DATA"))
		{
			// Reload enables only the reload date range. The lists stay view-only.
			enableReloadDates(true);
			enableMainInfo(false);			
			setVendorsViewOnly(true);
			setBuylinesViewOnly(true);
		}		
	}

	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		// oldId is the value before the change. Each rejected entry below is reverted to it and
		// given focus again.
		String oldId = e.getOldID();
		if (e.getSource().equals(startDateInp))
		{
			if (!startDateInp.getID().equals(""))
			{
				// Dates are compared as integers through uniInt. For example, if the current date
				// converts to 20000, an entry converting to 20001 is rejected, while 20000 itself
				// is accepted.
				if (Tools.uniInt(startDateInp.getID()) > Tools.uniInt(currentDate))
				{
					String errorMsg = "Start date must not be in future.";
					EclipseOptionPane.showErrorMessage("startDateError",this,errorMsg,"Start Date");
					startDateInp.setID(oldId);
					startDateInp.requestFocus();
				}
			}
		}
		if (e.getSource().equals(endDateInp))
		{
			if (!endDateInp.getID().equals(""))
			{
				if (Tools.uniInt(endDateInp.getID()) > Tools.uniInt(currentDate))
				{
					String errorMsg = "End date must not be in future.\n";
					errorMsg += "Leave blank for the day the build begins.";
					EclipseOptionPane.showErrorMessage("endDateError",this,errorMsg,"End Date");
					endDateInp.setID(oldId);
					endDateInp.requestFocus();
				}
			}			
		}
		
		if (e.getSource().equals(reloadStartDateInp))
		{
			if (!reloadStartDateInp.getID().equals(""))
			{
				// The reload start must lie within start to end inclusive. With a start of 100 and
				// an end of 200, entries of 99 or 201 are rejected, and 100 or 200 are kept.
				if ((Tools.uniInt(reloadStartDateInp.getID()) < Tools.uniInt(startDateInp.getID())) 
						|| (Tools.uniInt(reloadStartDateInp.getID()) > Tools.uniInt(endDateInp.getID())))
				{
					String errorMsg = "Reload Start date must be in the Start date.\n";
					errorMsg += "to End date range.";
					EclipseOptionPane.showErrorMessage("reloadStartDateError",this,errorMsg,"Reload Start Date");
					reloadStartDateInp.setID(oldId);
					reloadStartDateInp.requestFocus();
				}
			}
		}
		
		if (e.getSource().equals(reloadEndDateInp))
		{
			if (!reloadEndDateInp.getID().equals(""))
			{
				if ((Tools.uniInt(reloadEndDateInp.getID()) < Tools.uniInt(startDateInp.getID())) 
						|| (Tools.uniInt(reloadEndDateInp.getID()) > Tools.uniInt(endDateInp.getID())))
				{
					String errorMsg = "Reload End date must be in the Start date.\n";
					errorMsg += "to End date range.";
					EclipseOptionPane.showErrorMessage("reloadEndDateError",this,errorMsg,"Reload End Date");
					reloadEndDateInp.setID(oldId);
					reloadEndDateInp.requestFocus();
				}
			}
		}
		
		if (e.getSource().equals(ovrStkDays))
		{
			// Values such as 0 or any negative number are rejected. NumberInput is reverted with
			// setValue rather than setID.
			if (Tools.uniInt(ovrStkDays.getID()) < 1)
			{
				String errorMsg = "Overstock Days must be greater than 0.";
				EclipseOptionPane.showErrorMessage("overStkErr", this, errorMsg,
						"Overstock Days");
				ovrStkDays.setValue(oldId);
				ovrStkDays.requestFocus();
			}
		}
		
		if (e.getSource().equals(stagPeriod))
		{
			if (Tools.uniInt(stagPeriod.getID()) < 1)
			{
				String errorMsg = "Stagnant Period must be greater than 0.";
				EclipseOptionPane.showErrorMessage("stagPerErr", this,errorMsg,
						"Stagnant Period");
				stagPeriod.setValue(oldId);
				stagPeriod.requestFocus();
			}
		}
	}


	private void getLastBuildInfo()
	{
		// currentDate is read first because the date checks in inputValueChanged compare against
		// it. The branches are loaded for later use by addVendors.
		currentDate = ToolsDateTime.getHostDate();
		getStockBranches();
		EDynArray gBasis = Tools.readControlRecord("GLOBAL.BASIS");		
		// Reads field 1, value 1, subvalue 3 of GLOBAL.BASIS, trimmed. This runs before setDisplay
		// so that a non-empty value, rather than "COGS-COST", becomes the default there.
		String globalBasis = Tools.trim(gBasis.get(1,1,3));
		if (!globalBasis.equals(""))
			dfltBasis = globalBasis;
		getControlRecord();
		setDisplay();
	}
	
	
	public void getStockBranches()
	{
		// The subroutine takes one argument slot and returns the branches in argument 0. If it
		// throws, allBranches keeps its previous value.
		EclipseSubroutine subr = new EclipseSubroutine("VSC.GET.STK.BRANCHES",1);
		try
		{
			subr.call();
			allBranches = new EDynArray( subr.getArg( 0 ) );
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void enableReloadDates(boolean enable_flag)
	{
		reloadStartDateInp.setEnabled(enable_flag);
		reloadEndDateInp.setEnabled(enable_flag);
	}
	

	private void enableMainInfo(boolean enable_flag)
	{
		startDateInp.setEnabled(enable_flag);
		endDateInp.setEnabled(enable_flag);
		costBasis.setEnabled(enable_flag);
		ovrStkDays.setEnabled(enable_flag);
		stagPeriod.setEnabled(enable_flag);
	}
	
	private void initNewBuild()
	{
		// A new build leaves nothing to continue, so all three options are cleared and disabled,
		// and only the main build information is editable.
		setViewOnly(false);
		buildStatus.setText("Not Run");
		bOpt.clearSelection();		
		allowCont = false;
		contOpt.setEnabled(false);
		loadNewOpt.setEnabled(false);
		reloadDataOpt.setEnabled(false);
		enableMainInfo(true);
		enableReloadDates(false);
		setVendorsViewOnly(false);
		setBuylinesViewOnly(false);
		startDateInp.requestFocus();
	}
	
	private void setVendorsViewOnly(boolean vo_flag)
	{
		vendors_view_only = vo_flag;		
	}

	private void setBuylinesViewOnly(boolean vo_flag)
	{
		blines_view_only = vo_flag;		
	}

	private boolean isVendorsViewOnly()
	{
		return(vendors_view_only);
	}

	private boolean isBuylinesViewOnly()
	{
		return(blines_view_only);
	}
	
	private void doPurge()
	{
		// Argument 0 returns error text. An empty string is reported as a successful purge, and
		// any other text as a failure.
		EclipseSubroutine sub = new EclipseSubroutine("VSC.BUILD.PURGE", 1);
		try
		{
			sub.call();
			String errMsg = sub.getArg(0).toString();
			if (errMsg.equals(""))
				EclipseOptionPane.showMessageDialog("VSCPurgeComplete", this,
						"Vendor Scorecard file has been purged.");
			else
				EclipseOptionPane.showErrorMessage("VSCPurgeFailed", this,
						"There was an error purging the Vendor Scorecard file.");
		} catch (Exception ex)
		{
			String msg = "Could not purge Vendor Scorecard files.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, className, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addVendors()
	{
		Validation vend_val = new Validation("S:VERF.VEN.ID","TENTITY;X;1;1");
		JLabel vo_label = new JLabel("");
		vo_label.setForeground(Color.red);
		if (isViewOnly() || isVendorsViewOnly())
			vo_label.setText("View Only");
		
		// The list is normalised through convertIDS first. Each dialog row then shows a value from
		// field 1 and the matching value from field 2.
		vendorList = new EDynArray(Tools.convertIDS( vendorList, "TENTITY;X;1;1" ));
		
		EDynArray initialDisp = new EDynArray();
		
		for (int i=1; i<=vendorList.dcount(1); i++)
		{
			initialDisp.set(i, 1, 1, vendorList.get(1,i));
			initialDisp.set(i, 1, 2, vendorList.get(2,i));
		}

		MultipleInputDialog vendors = new MultipleInputDialog("VendorList",vend_val,"","Vendor List",
				initialDisp,25, 10, true, "VNSCRCDBLDV");

		if ( isViewOnly() || isVendorsViewOnly())
			vendors.setViewOnly( true );
		// set the file code used for decoding
		vendors.setFileCode( "VNSCRCDBLDV" );
		vendors.showDialog(this);

		// The list is replaced only on OK with changes. Cancelling, or confirming unchanged data,
		// leaves vendorList and blineList as they were.
		if (vendors.getReturnValue().equals("OK") && vendors.tableHasChanged())
		{
			// If vendor list has changed, add buy lines for
			// the returned vendor list.
			EDynArray vlist = vendors.getData();
			vendorList = vlist;
			EDynArray blines  = new EDynArray("");	
			
			EclipseSubroutine subr = new EclipseSubroutine("VSC.VEN.GET.BLINE", 4);
			try
			{
				// Argument 0 carries the vendors and argument 1 the branches, and the buy lines
				// come back in argument 2. On an exception the failure is logged and blines stays
				// empty.
				subr.setArg(0, vlist);
				subr.setArg(1, allBranches);
				subr.call();
				blines  = new EDynArray(subr.getArg(2));
			} catch (Exception ex)
			{
				LOGGER.error("Failed to call subroutine VSC.VEN.GET.BLINE.", ex);
			}
				
			// Buy lines are only ever appended here, never removed, so lines belonging to dropped
			// vendors stay in the list. No start or end dates are added for the new lines.
			int bCnt = Tools.dcount(blines, '\u00fe');
			
			for (int i=1; i<=bCnt; i++)
			{
				String bline = blines.get(i).toString();
				int pos = Tools.locate(bline, blineList,1, 0);
				
				if (pos < 1)
					blineList.append(1,bline);
			}	
		}		
	}
	
	@SuppressWarnings("unchecked")
	private void addBuylines()
	{
		Validation bline_val = new Validation("S:VERF.BLNE.ID","TBUY.LINE;X;1;1");
		JLabel vo_label = new JLabel("");
		vo_label.setForeground(Color.red);
		if (isViewOnly() || isBuylinesViewOnly())
			vo_label.setText("View Only");
		
		blineList = new EDynArray(Tools.convertIDS( blineList, "TBUY.LINE;X;1;1" ));
		
		EDynArray initialDisp = new EDynArray();
		
		for (int i=1; i<=blineList.dcount(1); i++)
		{
			initialDisp.set(i, 1, 1, blineList.get(1,i));
			// The second column shows each buy line as "id - description", built from fields 1 and
			// 2.
			initialDisp.set(i, 1, 2, blineList.get(1,i) + " - " + blineList.get(2,i));
		}

		MultipleInputDialog blines = new MultipleInputDialog("BuylineList", bline_val,
				"", "Buy Line List", initialDisp,30, 10, true, "VNSCRCDBLDB");

		if ( isViewOnly() || isBuylinesViewOnly())
			blines.setViewOnly( true );
		// set the file code used for decoding
		blines.setFileCode( "VNSCRCDBLDB" );
		blines.showDialog(this);

		if (blines.getReturnValue().equals("OK") && blines.tableHasChanged())
		{	
			EDynArray blist = blines.getData();
			// A buy line whose BUY.LINE field 4 is non-empty is replaced by the lines listed
			// there, and i and workCnt step back so the next line is checked. Lines appended this
			// way lie beyond workCnt and are not expanded again. Tracing [A, B] where A lists X
			// and Y: A is removed, giving [B, X, Y] with workCnt 1, then B is checked and the loop
			// ends.
			int workCnt = Tools.dcount(blist,'\u00fd');
			
			for (int i=1; i <= workCnt; i++)
			{
				String bline = blist.get(1, i).toString();
				EDynArray superRec = Tools.readRecord("BUY.LINE", bline, 4);
				if ( (superRec != null) && (!superRec.equals("")) )
				{
					blist.remove(1, i);
					i--;
					workCnt--;
					int superCnt = Tools.dcount(superRec,'\u00fd');

					for (int j=1; j <=superCnt; j++)
					{
						String currLine = superRec.get(1, j).toString();	
						int pos = Tools.locate(currLine, blist,1,0);
						
						if (pos < 1)
							blist.append(1,currLine);
					}
				}
			}
			
			// The old dates are moved to each line's position in the new list. A line the user
			// removed is appended back with its old dates, and a line new to the list gets no
			// dates. For example, old [A, B] and new [B, C] become [B, C, A], with B's and A's
			// dates at positions 1 and 3.
			EDynArray workSDs = new EDynArray();
			EDynArray workEDs = new EDynArray();

			int bCnt = Tools.dcount(blineList,'\u00fd');
			for (int i=1; i <= bCnt; i++)
			{
				String bline = blineList.get(1, i).toString();
				int pos = Tools.locate(bline, blist,1,0);
				
				if (pos < 1)
				{
					blist.append(1, bline);
					pos = Tools.dcount(blist,'\u00fd');
				}

				workSDs.set(1, pos, blineStartDates.get(1,i));
				workEDs.set(1, pos, blineEndDates.get(1,i));	
			}
			// All three arrays are replaced together so that index i in each still refers to the
			// same buy line.
			blineList.setValue(blist);
			blineStartDates.setValue(workSDs);
			blineEndDates.setValue(workEDs);
		}
	}
	
	
	private void displayRestartMessage()
	{
		if (reloadRunning || loadNewRunning)
		{
			String loadMsg = "";
			
			if (reloadRunning)
				loadMsg = "reload";
			else
				loadMsg = "new load";
			
				String msg = "If the " + loadMsg + " build was interrupted, you can\n";
					   msg += "choose the Begin option to continue the build.";			
			    EclipseOptionPane.showErrorMessage("loadInterrupted",this,msg);
		}
	}
	
	@Override
	public void progressUpdated(EPhantomProgressEvent evt)
	{		
		// Only STARTED and COMPLETE change the display. All other progress types are ignored.
		EPhantomProgressEvent.ProgressType progressType = evt.getProgressType();

		switch(progressType)
		{
			case STARTED :
              setDisplayToProgressBar();
              break;
			case COMPLETE :				
              setDisplayToInfoPanel();
              break;
			default :
              break;
		}
	}
	
	private void setDisplayToProgressBar()
	{
		for (int ct = 0; ct < display_panel.getComponentCount(); ct++)
		{
			Component comp = display_panel.getComponent(ct);
			if (comp instanceof JPanel)
			{
				String name = ((JPanel) comp).getName();
				if (name != null && name.equals(INFO_NAME)) 
			    {
					display_panel.remove(comp);
			    }
			}
		}
		// The progress panel takes the center slot, and the pane becomes view-only while the build
		// runs.
		display_panel.add(progress_panel, BorderLayout.CENTER);	
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker(){
		@Override
		protected Void run()
		{
			
			VendorScoreCardBuild.this.repaint();
			VendorScoreCardBuild.this.setViewOnly(true);
			return null;
		}});
	}
	
	private void setDisplayToInfoPanel()
	{
		for (int ct = 0; ct < display_panel.getComponentCount(); ct++)
		{
			Component comp = display_panel.getComponent(ct);
			if (comp instanceof JPanel)
			{
				String name = ((JPanel) comp).getName();
				if (name != null && name.equals(PROGRESS_NAME)) 
			    {
					display_panel.remove(comp);
			    }
			}
		}
		display_panel.add(info_panel, BorderLayout.CENTER);	
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker(){
		@Override
		protected Void run()
		{			
			// The record is re-read before updateDisplay because the phantom has updated it,
			// including the last build date that updateDisplay checks.
			VendorScoreCardBuild.this.setViewOnly(false);
			VendorScoreCardBuild.this.getControlRecord();
			VendorScoreCardBuild.this.updateDisplay();
			VendorScoreCardBuild.this.repaint();
			return null;
		}});
	}
	
     protected void setDisplay()
     {
    	 // Fields 18, 19 and 20 hold the last run's user, date and time for the info panel.
    	 String last_run_by = vscCtrlRec.toString(18);
    	 String last_date = vscCtrlRec.toString(19);
    	 String last_time = vscCtrlRec.toString(20);

    	 // An empty date or time is shown blank instead of being converted.
    	 last_date = (last_date.isEmpty()) ? "" : ToolsDateTime.convertEclipseDate(last_date);
    	 last_time = (last_time.isEmpty()) ? "" : ToolsDateTime.convertEclipseTime(last_time);
    	 startDateInp.setID(startDate);
    	 endDateInp.setID(endDate);
    	 reloadStartDateInp.setID(reloadSD);
    	 reloadEndDateInp.setID(reloadED);

    	 // A saved reload start date marks a reload as started. Nothing in this method turns the
    	 // flag back off.
    	 if (!reloadSD.equals(""))
    		 reloadRunning = true;
    	 // A last build date allows continuing. The end date input then shows that date in place
    	 // of the saved end date.
    	 if (!lstBldDt.equals(""))
    	 {
    		 allowCont = true;
    		 contOpt.setSelected(true);
    		 if (!endDate.equals(lstBldDt))
    			 endDateInp.setID(lstBldDt);
    	 }
    	 // The defaults apply only when no cost basis was saved. Otherwise all three saved values
    	 // are shown, even if some of them are blank.
    	 if (svBasis.equals(""))
    	 {
    		 costBasis.setValue(dfltBasis);
    		 ovrStkDays.setValue(dfltDaysOvstk);
    		 stagPeriod.setValue(dfltStagPeriod);
    	 }
    	 else
    	 {
        	 costBasis.setValue(svBasis);
        	 ovrStkDays.setValue(svBasisOvstk);
        	 stagPeriod.setValue(svStagPeriod);
    	 }

    	 String message = "<html>";
    	 message += "<table width='800' align='left'>";
    	 message += "   <tr><td>";
    	 message += "      <table width='600' align='left' font color=black size=3>";
    	 message += "            <td width='20%'>Last Run By : <b>" + last_run_by + "</b></td>" +
    	 "<td width='20%'>Last Run Date : <b>" + last_date + "</b></td>";
    	 message += "            <td width='20%'>Last Run Time : <b>" + last_time +
    	 "</b></td></font>";
    	 message += "      </table>";
    	 message += "   </td></tr>";
    	 message += " </table>";

    	 message += "</html>";
    	 tp.setText(message);
    	 // If the build is scheduled or has run, then we must display the info panel
    	 String build_status = vscCtrlRec.toString(17);
    	 // Status "2" or "3" places the info panel. It reads Scheduled while there is no last run
    	 // date, and Completed otherwise.
    	 if (build_status.equals("2") || build_status.equals("3"))
    	 {
    		 if (last_date.equals(""))
    			 buildStatus.setText("Scheduled");
    		 else
    			 buildStatus.setText("Completed");
    		 display_panel.add(info_panel, BorderLayout.CENTER);
    		 EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker(){
    			 @Override
    			 protected Void run()
    			 {
    				 VendorScoreCardBuild.this.repaint();
    				 return null;
    			 }});
    	 }

    	 // Start the progress bar watching the Vendor Scorecard control record
    	 progressBar.setLookupID("VENDOR.SCORECARD.CONTROL");
    	 progressBar.start();
     }

	protected void updateDisplay()
	{
		// called when Phantom is complete
		// if update cancelled or was not completed successfully then build 
		// will not be complete
		enableReloadDates(false);
		enableMainInfo(false);
		// If no last build date was written, the status text is left as it was.
		if (!lstBldDt.equals(""))
		{
			allowCont = true;
			contOpt.setSelected(true);
			endDateInp.setID(lstBldDt);
			buildStatus.setText("Built");
		}
		
	}

	protected void getControlRecord()
	{
		
		vscCtrlRec = Tools.readControlRecord("VENDOR.SCORECARD.CONTROL");
		// Field map: 1 is the last build date, 2 to 4 are the basis settings, 5 and 6 the main
		// dates, 9 and 10 the vendor and buy line lists, 11 and 12 the buy line dates, 13 and 14
		// the reload dates, 15 the load-new flag, 16 the detail schedule, and 22 the EPID.
		lstBldDt = vscCtrlRec.get(1).toString();
		svBasis = vscCtrlRec.get(2).toString();
		svBasisOvstk = vscCtrlRec.get(3).toString();
		svStagPeriod = vscCtrlRec.get(4).toString();	
		startDate = vscCtrlRec.get(5).toString();
		endDate = vscCtrlRec.get(6).toString();	
		vendorList = vscCtrlRec.get(9);
		blineList = vscCtrlRec.get(10);
		blineStartDates = vscCtrlRec.get(11);
		blineEndDates = vscCtrlRec.get(12);
		reloadSD = vscCtrlRec.get(13).toString();
		reloadED = vscCtrlRec.get(14).toString();
		loadNewRunning = Tools.uniBoolean(vscCtrlRec.get(15));
		ePid = vscCtrlRec.get(22).toString();
		detailSchedule = new EDynArray(vscCtrlRec.get(16).raise(1));
	}
	
	// true  = the build's EPID record no longer exists
	// false = no EPID is recorded, or its record is still present
	protected boolean buildFailed()
	{
		if (!ePid.isEmpty())
		{
			EDynArray test = Tools.readRecord("EPID", ePid);
			if (test == null)
				return true;		
		}
		return false;
	}

	/*  Called after a File menu action; when Begin is chosen and no build
	 *  is running, marks the build status and saves the control record.
	 */
	@Override
	public void postFileMenuAction(AbstractReportPane.MenuAction action)
	{
		if (action == AbstractReportPane.MenuAction.BEGIN)
		{
			// Status "3" is one of the two values setDisplay treats as scheduled or completed. It
			// is written only when no build is already running or scheduled.
			boolean build_running = checkIsBuildRunning(false);
			if (!build_running)
			{
				vscCtrlRec.set(17, "3");
				updateControlRecord();
			}
		}
	}
	
	protected boolean checkIsBuildRunning(boolean display_message)
	{
		// A scheduled build counts as running, so it blocks a second start just as an active build
		// does.
		if ((progressBar.getHostStatus() == EPhantomProgressBar.Status.RUNNING) ||
		    (progressBar.getHostStatus() == EPhantomProgressBar.Status.SCHEDULED))
		{
			if (display_message)
			{
				String message = "A build is already running and cannot be started a second time.";
				EclipseOptionPane.
				showMessageDialog("build_running", this, message, getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
			}
			return true;
		}
		return false;
	}
	
}
