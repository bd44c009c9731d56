/*
 * Builds the pooled commission report pane: branch, date range, mode, sort and directs fields plus
 * a plan override field whose entries are checked as they change and gathered into
 * commissionPlans. A single plan is accepted only if its COMM~ record has a value at attribute 10,
 * while several plans are passed to the VERIFY.CPLANS.AS.POOLED subroutine, whose result replaces
 * the list. runReportAllowed tests commissionPlans before the registered required fields.
 * getParameterList then packs ten values for the SLS.PHR.COMM.POOL phantom routine. Key handling
 * fills blank dates on Enter, Up or Down and warns when the plan field is left empty.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;

/**
 * USED IN - ECLIPSE - Reports - Orders - Pooled Commission Report
 */
public class PooledCommissionReport extends AbstractReportPane implements KeyListener
{
	private static final long serialVersionUID = 8233957766750876205L;
	
	private BranchInputField branchField;
	private DateInput startDateField;
	private DateInput endDateField;
	private InputField detailOrSummary;
	private InputField invoicedOrPaid;
	private InputField sortByPriceBranch;
	private InputField secondarySort;
	private InputField pooledCommissionPlan;
	private InputField directs;	
	/**
	 * Verified plan list sent as parameter 9. It starts empty, gets the record ID at attribute 1
	 * when a single plan passes the attribute-10 check, and is replaced as a whole by the
	 * subroutine result or by an empty array for any other count.
	 */
	private EDynArray commissionPlans = new EDynArray();

	/******************************************************************************************************************
	 * Constructor
	 ******************************************************************************************************************/	

	public PooledCommissionReport()
	{
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}


	/******************************************************************************************************************
	 *	Override Mandatory Methods
	 ******************************************************************************************************************/	

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Only the plan override field registers this pane as a change listener, so events from
		// other sources fall through with no effect.
		if (evt.getSource().equals(pooledCommissionPlan))
		{
			String fileName = "MISC.DATA";		
			// Wrapping the field ID as a dynamic array lets attribute 1 be counted and split into
			// its individual plans.
			EDynArray planList = new EDynArray(pooledCommissionPlan.getID());
			
			// count of value-mark separated plans
			int ct = Tools.dcount(planList.get(1), '\u00fd');
			
			// A count of exactly one is checked locally against its record. Any other count, such
			// as two marked values, goes to the subroutine path below.
			if (ct == 1)
			{			
				// Plan records are keyed by COMM~ plus the plan code, the same prefix given in the
				// field's validation string. For example, plan P1 reads record COMM~P1 from
				// MISC.DATA.
				String recordID = "COMM~" + planList.get(1, 1);		
				EDynArray record = Tools.readRecord(fileName, recordID);
				
				// An empty attribute 10, value 1 marks the plan as not pooled. The entry is
				// cleared, the error names the record ID, and focus returns so the user must enter
				// another plan.
				if (record.get(10, 1).equals(""))
				{
					pooledCommissionPlan.setValue("");
					EclipseOptionPane.showErrorMessage("commssionErr", this, recordID + " is not a Pooled Commission Plan");
					pooledCommissionPlan.requestFocus();					
				}
				else 
				{ commissionPlans.set(1, recordID); }				
			}
			else 
			{			
				try 
				{
					// The subroutine takes two arguments: argument 0 carries the entered list in
					// and argument 1 is read back as the verified list.
					EclipseSubroutine sub = new EclipseSubroutine("VERIFY.CPLANS.AS.POOLED", 2);
					sub.setArg(0, planList);
					sub.call();
					
					// The subroutine's second argument replaces the whole plan list. When the call
					// throws, the exception is logged and commissionPlans is cleared so the run
					// is blocked.
					commissionPlans = new EDynArray(sub.getArg(1));
				} 
				catch (Exception exp) 
				{
					LOGGER.error(exp.fillInStackTrace());
					commissionPlans = new EDynArray();
				}				
			}			
		}
	}


	@Override
	protected String getReportTitle()
	{
		return "Pooled Commission Report";
	}


	@Override
	protected void buildComponents()
	{
		initComponents();
	}


	@Override
	protected boolean runReportAllowed()
	{
		// This runs before checkRequiredFields, so an empty plan list gets its own message and
		// puts focus on the plan field instead of the generic required-field text.
		if (commissionPlans.equals(""))
		{
			EclipseOptionPane.showErrorMessage("commError", this, "Missing Required Field(s): Pooled Commission Plan Override");
			pooledCommissionPlan.requestFocus();					
			return false;			
		}
		else
		{ return checkRequiredFields(); }			
	}


	@Override
	protected EDynArray getParameterList()
	{
		EDynArray parameterList = new EDynArray();
		
		// The branch display value comes from the field's display string, while the branch list is
		// taken from Tools with no argument.
		String branchDisp = Tools.getBranchDisplayParameter(branchField.getDisplayString(), "1"); 
		String branchList = Tools.getBranchListParameter();
		
		parameterList.set( 1, branchDisp);
		parameterList.set( 2, branchList);
		parameterList.set( 3, startDateField.getID());
		parameterList.set( 4, endDateField.getID());
		parameterList.set( 5, detailOrSummary.getID());
		parameterList.set( 6, invoicedOrPaid.getID());
		
		// Sort by price branch is sent as a flag. 'N' gives an empty string, and 'Y' or any other
		// ID gives '1'.
		String value = "1";		
		if (sortByPriceBranch.getID().equals("N"))
		{ value = ""; }		
		parameterList.set( 7, value);	
		
		parameterList.set( 8, secondarySort.getID());
		// The whole verified array is sent rather than the raw field text, so only plans kept by
		// inputValueChanged reach the routine.
		parameterList.set( 9, commissionPlans);
		parameterList.set(10, directs.getID());
		
		return parameterList;
	}


	@Override
	protected String getPhantomRoutine()
	{
		return "SLS.PHR.COMM.POOL";
	}


	/******************************************************************************************************************
	 * Implement Mandatory Methods
	 ******************************************************************************************************************/	

	private void initComponents()
	{
		branchField = new BranchInputField("Branch", 10, 1, false, false);
		branchField.setAsInitialIDField(true);
		
		startDateField = new DateInput("Start Date", true);
		// Key listeners on both date editors let keyPressed supply a default date when a blank
		// field is left with Enter, Up or Down.
		startDateField.getEditor().getEditorComponent().addKeyListener(this);		
		
		endDateField = new DateInput("End Date", true);
		endDateField.getEditor().getEditorComponent().addKeyListener(this);
		
		// The verifier is created only for its linking of the start and end fields, and no
		// reference to it is kept.
		new StartEndDateVerifier(startDateField, endDateField, this);
		
		detailOrSummary = new InputField("Detail/Summary", new DataValidation(",Summary,Detail"), 25, true);
		invoicedOrPaid = new InputField("Invoiced/Paid", new DataValidation(",Invoiced,Paid"), 25, true);
		invoicedOrPaid.setValue("Invoiced");
		
		sortByPriceBranch = new InputField("Sort by Price Branch(Y/N)", new DataValidation(",Y,N"), 25, false);
		sortByPriceBranch.setValue("Y");
		
		secondarySort = new InputField("Secondary Sort", new DataValidation(",Plan by Writer,Plan by In Salesperson,Plan by Out Salesperson"), 25, true);
		secondarySort.setValue("Plan by Out Salesperson");
		
		// The validation string names the same MISC.DATA file and COMM~ prefix that
		// inputValueChanged reads plan records from.
		pooledCommissionPlan = new InputField("Pooled Commission Plan Override", new Validation("MISC.DATA,0,,COMM~", ""), 25, true, "Pooled Commission Plan Override", "");
		pooledCommissionPlan.addInputChangeListener(this);
		pooledCommissionPlan.getEditor().getEditorComponent().addKeyListener(this);		
		
		directs = new InputField("Directs", new DataValidation(",Include,Exclude,Only"), 25, true);
		directs.setValue("Include");
		
		// These fields are enforced by checkRequiredFields in runReportAllowed. invoicedOrPaid,
		// sortByPriceBranch, secondarySort and directs are not registered and rely on the defaults
		// set above.
		addRequiredField(branchField, "Branch field is mandatory");
		addRequiredField(startDateField, "Start Date field is mandatory");
		addRequiredField(endDateField, "End Date field is mandatory");
		addRequiredField(detailOrSummary, "Detail/Summary field is mandatory");
		addRequiredField(pooledCommissionPlan, "Must Enter At Least One Commission Plan");		
		
		InputPanel panel = new InputPanel();
		panel.add("Br/Tr/All", branchField);
		panel.add("Start Date", startDateField);
		panel.add("End Date", endDateField);
		panel.add("Detail/Summary", detailOrSummary);
		panel.add("Invoiced/Paid", invoicedOrPaid);
		panel.add("Sort by Price Branch (Y/N)", sortByPriceBranch);
		panel.add("Secondary Sort", secondarySort);
		panel.add("Pooled Commission Plan Override", pooledCommissionPlan);
		panel.add("Directs (Include/Exclude/Only)", directs);
			
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(350,250));
		
		add(panel, BorderLayout.NORTH);
	}


	@Override
	public void keyPressed(KeyEvent e) 
	{			
		// Each check casts the source to DefaultInputEditor and compares its field's help ID. Only
		// the three editors given this listener in initComponents reach this method.
		if (((DefaultInputEditor) e.getSource()).getInputField().getHelpID().equals("Start Date"))
		{			
			// A blank start date becomes today when the user leaves it with Enter, Up or Down.
			if (startDateField.getEditor().getText().equals("") && 
				(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN))
			{ startDateField.setDate(new Date()); }						
		}
		
		if (((DefaultInputEditor) e.getSource()).getInputField().getHelpID().equals("End Date"))
		{			
			// A blank end date copies the start date. For example, pressing Enter through both
			// blank fields gives a start and end of today.
			if (endDateField.getEditor().getText().equals("") && 
				(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN))
			{ endDateField.setDate(startDateField.getDate()); }
		}
			
		if (((DefaultInputEditor) e.getSource()).getInputField().getHelpID().equals("Pooled Commission Plan Override"))
		{				
			if ((e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) &&
			    pooledCommissionPlan.getEditor().getText().equals(""))
			{
				EclipseOptionPane.showWarningMessage("oneCommissionPlan", this, "Must Enter At Least One Commission Plan");
				// Consuming the event keeps the key from being passed on to later handling while
				// the plan field is empty.
				e.consume();
			}				
		}			
	}


	@Override
	public void keyTyped(KeyEvent e) {}
	
	
	@Override
	public void keyReleased(KeyEvent e) {}

}
