/*
 * Lays out the inputs for posting service charges and passes them to a host routine.
 * buildComponents places branch, posting date, posting branch, customer, statement cycle and
 * ship-to fields above a three-way print choice. runReportAllowed refuses a blank branch, posting
 * date or posting branch, and getParameterList packs the entries into eight numbered attributes.
 * When the frame opens, a host subroutine fills in the posting date, posting branch and ship-to
 * flag. When it closes, the posting branch and ship-to flag are saved under the user's ID, in the
 * same attribute 1 and 2 layout that the load reads back.
 */
package com.obnedor.reports.AR;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

public class PostServiceCharges
	extends AbstractReportPane
	implements ActionListener
{

	public PostServiceCharges()
	{
		super(NO_SELECTION_TYPE);
	}

	public void buildComponents()
	{
		branch=new BranchInputField("Branch",16,true);
		branch.setAsInitialIDField(true);
		post_date=new DateInput("Post Date",true);
		// Inserts "Home" at value 1 of attribute 1, ahead of the user's authorised branches. This
		// makes it the first posting-branch choice and the default that is set below.
		EDynArray auth_branches=UserInformation.getField(Initials.AUTH_BRANCHES);
		auth_branches.insert(1,1,"Home");
		// The same array is used for both arguments of the list validation, and the override
		// borrows the branch validator's icon for the lookup button.
		DataValidation val =
			new DataValidation(auth_branches,auth_branches)
			{
				public ImageIcon getPrimaryButtonIcon()
				{
					return new BranchValidation().getPrimaryButtonIcon();
				}
			};
		post_branch = new InputField("post branch",val,-1,false);
		post_branch.setValue("Home");
		cust_id=new InputField("CUSTOMER",new CustomerValidation(),30,true);
		stat_cycles=new InputField("Statement Cycles",new ControlValidation("VLD.STMT.CYCLES"),-1,true,"Statement Cycles","");
		
		post_shipto=new EclipseCheckBox("Post Ship-to");
		InputPanel c_panel = new InputPanel();
		c_panel.add(branch.getBranchLabel(),branch);
		c_panel.add("Posting Date",post_date);
		c_panel.add("Posting Branch",post_branch);
		c_panel.add("Customer",cust_id);
		c_panel.add("Statement Cycle",stat_cycles);
		c_panel.add("Post at Ship-To Level",post_shipto);
		
		prt_batch=new EclipseRadioButton("Print Flag1","Batch Print",true);
		prt_detail=new EclipseRadioButton("Print Flag2","Detail Invoice Preview Report",false);
		prt_no=new EclipseRadioButton("Print Flag3","No Print",false);
		// The ButtonGroup makes the three print flags mutually exclusive, so getParameterList can
		// map whichever one is selected to a single code.
		ButtonGroup prt_flag=new ButtonGroup();
		prt_flag.add(prt_batch);
		prt_flag.add(prt_detail);
		prt_flag.add(prt_no);
		
		InputPanel s_panel = new InputPanel();
		s_panel.setBorder(BorderFactory.createTitledBorder("Print Flag"));
		s_panel.add(prt_batch);
		s_panel.add(prt_detail);
		s_panel.add(prt_no);
		
		setLayout(new BorderLayout());
		add(c_panel,BorderLayout.CENTER);
		add(s_panel,BorderLayout.SOUTH);
	}

	public boolean hasPrintAbility()
	{
		// Returns false, which tells the base pane this screen has no print ability; output is
		// controlled by the print flag instead.
		return false;
	}

	public String getPhantomRoutine()
	{
		return "AR.PH.SERV.CHRG.GEN";
	}

	public String getReportTitle()
	{
		return "Post Service Charges";
	}

	public EDynArray getParameterList()
	{
		EDynArray u=new EDynArray();
		// The single branch ID is written to both attribute 1 and attribute 2.
		u.set(1,branch.getID());
		u.set(2,branch.getID());
		u.set(3,post_date.getID());
		// Print flag codes are B for batch print, P for the detail preview and N otherwise, which
		// also covers the case where no button is selected.
		if(prt_batch.isSelected())
			u.set(4,"B");
		else if(prt_detail.isSelected())
			u.set(4,"P");
		else
			u.set(4,"N");
		u.set(5,cust_id.getID());
		u.set(6,post_shipto.isSelected());
		u.set(7,post_branch.getID());
		u.set(8,stat_cycles.getID());
		return u;
	}

	public boolean hasProcessControl()
	{
		return true;
	}

	public boolean runReportAllowed()
	{
		// Checks run in field order and stop at the first blank one, which gets the error and the
		// focus; customer and statement cycle may be blank.
		if(branch.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed1",this,"Please enter a branch.");
			branch.requestFocus();
			return false;
		}
		if( post_date.getID().equals("") )
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed2",this,"Please enter a posting date.");
			post_date.requestFocus();
			return false;
		}
		if( post_branch.getID().equals("") )
		{
			EclipseOptionPane.showErrorMessage("runReportAllowed3",this,"Please enter a posting branch.");
			post_branch.requestFocus();
			return false;
		}
		return true;
	}

	protected void initializeData()
	{
		// Argument 0 returns the default posting date, and argument 1 returns a dynamic array
		// whose attribute 1 is the posting branch and attribute 2 is the ship-to flag. Any failure
		// is only logged, so the fields keep the values set in buildComponents.
		EclipseSubroutine sub = new EclipseSubroutine("AR.DVR.SERV.GET.DATA", 2);
		try
		{
			sub.call();
			String pdate = sub.getArg(0);
			post_date.setID( pdate );

			EDynArray screen_data = new EDynArray(sub.getArg(1) );

			// The branch is used as both ID and display text, because the list validation uses the
			// same array for IDs and display strings.
			post_branch.setID( screen_data.get(1).toString() ); 
			post_branch.setDisplayString(screen_data.get(1).toString());
			post_shipto.setSelected( Tools.uniBoolean( screen_data.get(2).toString() ));

		}
		catch( Exception ex )
		{
			LOGGER.error( "Failed to complete call to subroutine AR.DVR.SERV.GET.DATA.", ex );
		}
	}

	public void reportFrameOpened(EclipseFrameEvent e)
	{
		// Opening the report frame is what triggers loading of the saved defaults.
		initializeData();
	}

	public void frameClosed(EclipseFrameEvent e)
	{
		// save the posting branch and ship-to choice for the next time the screen opens
		EclipseSubroutine sub = new EclipseSubroutine("SET.SCREEN.INFO", 3);

		try
		{
			// This layout must match the one initializeData reads: attribute 1 holds the posting
			// branch and attribute 2 holds the ship-to flag.
			EDynArray screen_info = new EDynArray("");
			screen_info.set(1,post_branch.getID());
			screen_info.set(2,post_shipto.isSelected());
			sub.setArg(0, "AR.DVR.SERV.CHRG.GEN");
			sub.setArg(1, EclipseSession.getUserID());
			sub.setArg(2, screen_info);
			sub.call();
		}
		catch(Exception ex)
		{
			// Errors are printed and not rethrown, so a failed save does not stop the frame from
			// closing.
			ex.printStackTrace();
		}
	}

	protected BranchInputField branch;
	protected DateInput post_date;
	protected InputField post_branch;
	protected InputField cust_id;
	protected InputField stat_cycles;
	protected EclipseCheckBox post_shipto;
	protected EclipseRadioButton prt_batch;
	protected EclipseRadioButton prt_detail;
	protected EclipseRadioButton prt_no;

	private static final Logger LOGGER = Logger.getLogger(PostServiceCharges.class);
	
}
