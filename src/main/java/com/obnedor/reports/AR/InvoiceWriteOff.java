/*
 * Builds an A/R write-off screen whose inputs feed the phantom routine AR.PHR.MISC.WRITEOFF,
 * either through the inherited run path or through the F8 Preview item. reportFrameOpened reads
 * the user's AR.ADJUSTMENT.ALLOWED detail into maxDollarsAuth, and inputValueChanged later
 * compares the entered maximum dollar amount against it. Choosing G/L Branch as the posting branch
 * type locks and fills the posting-branch field, while Specific Branch reopens it.
 * getParameterList packs the inputs into ten fixed positions that the routine reads by index, so
 * their order must not change.
 */
package com.obnedor.reports.AR;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class InvoiceWriteOff extends AbstractReportPane implements InputChangeListener, ActionListener
{
	private static final long serialVersionUID = -3908503845097530932L;

	private InputField invoiceNumbers;
	private BranchInputField branch;
	private BranchInputField crBranch;
	private NumberInput invoiceAge;
	private InputField writeOffAccount;
	private InputField crBranchType;

	private EclipseCheckBox excludeSC;
	private EclipseCheckBox excludeCr;
	private InputField invoiceCodes;
	private NumberInput maxDollars;

	/**
	 * Ceiling for the Maximum Dollar Amount field; it keeps its default of zero unless
	 * reportFrameOpened finds the authorization key, and with zero any positive amount is
	 * rejected.
	 */
	private int maxDollarsAuth;

	public InvoiceWriteOff()
	{
		super("S");
	}

	@Override
	public void reportFrameOpened(EclipseFrameEvent evt)
	{
		String detail;
		boolean allowed = Authorization.checkKey("AR.ADJUSTMENT.ALLOWED");
		if (allowed)
		{
			// The first value of the key's detail is the limit; an empty detail means no stated
			// limit, so Integer.MAX_VALUE lets any amount up to that value through.
			detail = new EDynArray(Authorization.getDetail("AR.ADJUSTMENT.ALLOWED", this)).get(1, 1).toString();
			if (!detail.equals(""))
			{
				maxDollarsAuth = Tools.uniInt(detail);
			}
			else
			{
				maxDollarsAuth = Integer.MAX_VALUE;
			}
		}
	}

	@Override
	public void buildComponents()
	{
		setTitle("Automatic Invoice Write Off");
		InputPanel main = new InputPanel();
		
		invoiceNumbers = new InputField("Invoice #", new LedgerIDValidation( "S:VERF.LEDGER.SOID", "MCU" ), 20, true);
		main.add( "Invoice #", invoiceNumbers);
		
		branch = new BranchInputField("Branch", 20, true, false);
		branch.setAsInitialIDField(true);
		
		main.add( new JLabel(branch.getBranchLabel()), branch);
		
		// The listener lets inputValueChanged lock or unlock the posting branch whenever this
		// two-choice field changes.
		crBranchType = new InputField( "Branch Type", new Validation("D:,Specific Branch,G/L Branch", ""), 20, false );
		crBranchType.addInputChangeListener(this);
		crBranchType.setValue("Specific Branch");
		addRequiredField(crBranchType, "Posting Branch Type is required");
		
		main.add("Posting Branch Type", crBranchType);
		
		crBranch = new BranchInputField("Cash Receipt Branch", 20, false, false);
		addRequiredField(crBranch, "Posting Branch is required");
				
		main.add( "Posting Branch", crBranch);

		// DaysValidation rejects ages of zero or less, so a required age must be at least one day.
		invoiceAge = new NumberInput("age", 0, 0, false, new DaysValidation());
		addRequiredField(invoiceAge,"Invoice Older than is required");
		main.add( "Invoices Older than (days)", invoiceAge);

		writeOffAccount = new InputField("Write Off Account",
				new Validation( "S:VERF.GL,AR~", "CALL SEL.CONV.GL.ID" ), 20, false);
		addRequiredField(writeOffAccount,"Write Off Account is required");
		main.add( "Write-off G/L Account ", writeOffAccount );

		JLabel glLbl = new JLabel();
		glLbl.setFont( UIManager.getFont( "Label.font").deriveFont(Font.ITALIC) );
		glLbl.setText("(System uses control settings first. Press F9 for more.)");
		main.add( "", glLbl );

		invoiceCodes = new InputField( "Invoice Codes", new Validation( "C:VALID.USER.INV.STATUSES", "MCU" ), 15, true, "Multiple Status Codes Selection", "STAT.CODES"  );
		main.add( "Status", invoiceCodes );

		// The listener routes every change through the authorization check in inputValueChanged.
		maxDollars = new NumberInput("max", 2, 2, true);
		maxDollars.addInputChangeListener(this);
		main.add( "Maximum Dollar Amount", maxDollars );
		addRequiredField(maxDollars,"Maximum Dollar Amount is required");
		
		excludeSC = new EclipseCheckBox("Exclude S/C");
		main.add("Exclude Service Charge",excludeSC);

		add(main);
		
		excludeCr = new EclipseCheckBox("Exclude Credits");
		main.add("Exclude Credits", excludeCr);
		add(main);
	}

	@Override
	protected String getPhantomRoutine()
	{
		return "AR.PHR.MISC.WRITEOFF";
	}

	@Override
	protected String getReportTitle()
	{
		return "Automatic Invoice Write Off";
	}

	@Override
	protected boolean runReportAllowed()
	{
		// Same result as returning checkRequiredFields() directly: a run is allowed only when
		// every field registered with addRequiredField passes that check.
		boolean runOK = true;
		if (checkRequiredFields())
		{
			runOK = true;
		}
		else
		{
			runOK = false;
		}
		return runOK;
	}

	@Override
	public boolean hasPrintAbility()
	{
		return false;
	}

	@Override
	public boolean hasHoldAbility()
	{
		return false;
	}

	@Override
	protected EDynArray getParameterList()
	{
		// Positions 1 to 10 are read by the phantom routine; position 4 carries the list of
		// selected branches, and positions 5 and 9 carry the two checkbox flags.
		EDynArray parameters = new EDynArray();
		parameters.set( 1, maxDollars.getID() );
		parameters.set( 2, writeOffAccount.getID() );
		parameters.set( 3, crBranch.getID() );
		parameters.set( 4, branch.getSelectedBranches()); //BRANCH.ID
		parameters.set( 5, excludeSC.isSelected() );
		parameters.set( 6, invoiceAge.getID() );
		parameters.set( 7, invoiceCodes.getID() );
		parameters.set( 8, getSelectionCriteria() );
		parameters.set( 9, excludeCr.isSelected() );
		parameters.set( 10, invoiceNumbers.getID());
		return parameters;
	}

	@Override
	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		// The single extra File item, Preview on F8, is handled by actionPerformed in this class.
		EMenuItem[] addlMenus = new EMenuItem[1];
		addlMenus[0] = new EMenuItem("Preview", KeyEvent.VK_F8);
		addlMenus[0].addActionListener(this);

		return addlMenus;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Preview reuses the run path's title, routine and parameter list but calls
		// checkRequiredFields directly instead of going through runReportAllowed.
		if (checkRequiredFields())
		{
			PhantomExecute.startReport( this, 2, getReportTitle(), getPhantomRoutine(), getParameterList(),
				null, column_setup_type);
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		if( evt.getSource().equals( maxDollars ) )
		{
			// When the long value exceeds the limit, the field is cleared and refocused, so an
			// over-limit amount never stays in the form.
			if (maxDollars.getLongValue() > maxDollarsAuth)
			{
				EclipseOptionPane.showErrorMessage("max dollar error", this, "You are not authorized to write off " +  maxDollars.getDisplayString());
				maxDollars.clearValue();
				maxDollars.requestFocus();
			}
		}
		else if( evt.getSource().equals( crBranchType ) ) 
		{
			// G/L Branch fills the posting branch with that literal as both ID and display and
			// makes it read-only; the other choice empties and reopens it for entering a specific
			// branch.
			if (crBranchType.getID().equals("G/L Branch"))
			{
				crBranch.setEditable(false);
				crBranch.setID("G/L Branch");
				crBranch.setDisplayString("G/L Branch");
			}
			else
			{
				crBranch.setEditable(true);
				crBranch.setID("");
				crBranch.setDisplayString("");
			}
			
		}
	}
	
	@Override
	public String getColumnSelectionPrefixCode() {
		return "AR.PHR.MISC.WRITE";
	}
	
	/**
	 * Returns 1 and fires invalid data for values of zero or less, for example 0 or -5; otherwise
	 * it passes the entered word twice to fireAllData and returns 0.
	 */
	private class DaysValidation extends Validation
	{
		@Override
		public int validate( InputField field, Object word, boolean help, String validation_mode )
		{
			double value = Tools.uniDouble( word );
			if( value <= 0 )
			{
				fireInvalidData( field );
				return 1;
			}
			fireAllData( field, word, word );
			return 0;
		}
	}
}
