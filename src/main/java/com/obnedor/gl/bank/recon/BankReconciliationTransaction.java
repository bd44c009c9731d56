/*
 * Creates a two-line journal entry that posts an amount to a bank GL and the opposite amount to a
 * GL account taken from a chosen transaction template. The constructor receives the template rows,
 * branch data, the default statement date and the bank GL. initContent builds the inputs, fills
 * the template pick list filtered by branch, and prefills amount and date when an external amount
 * was given. Choosing a template sets the branch, the date, the GL, the sub-GL and the
 * description, and each date is checked against the GL close date. Create validates the inputs and
 * calls createTransaction, which asks a subroutine for a new ledger, fills it, saves it and closes
 * the window. Callers then read isCreatedSuccessfully and getTransactionData.
 */
package com.obnedor.gl.bank.recon;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BankReconciliationTransaction extends ContentPane
implements ActionListener, InputChangeListener
{
	private static final long serialVersionUID = 1L;

	private boolean isChanged;

	protected NumberInput amountField;
	protected DateInput postDateField;
	private BranchInputField branchField;
	private InputField transactionDescription;
	protected ELabel branch_id_label;
	protected boolean view_only;
	/**
	 * Set to true only after the ledger update in createTransaction succeeds, and reset to false
	 * by its catch block.
	 */
	private boolean createdSuccessfully = false;

	private EButton accept_btn;
	private EButton cancel_btn;

	/**
	 * Template rows indexed by row number: attribute 1 holds the description, 2 the branch, 3 the
	 * GL, 4 the sub-GL and 5 the flag for using the statement date.
	 */
	private EDynArray transactionData;
	/**
	 * Its value at (1,1) is compared as an integer against closeDate, and the whole array is used
	 * to set the post date.
	 */
	private EDynArray dateData;
	/**
	 * Attribute 1 lists the available branches, and attribute 2 holds the selected branch, which
	 * may be "ALL".
	 */
	private EDynArray branchData;



	protected Ledger ledger;
	private String bankGL;
	/**
	 * gl, subgl and description are filled only when a template is chosen in inputValueChanged,
	 * and createTransaction reads them.
	 */
	private String gl;
	private String subgl;
	private String description;
	/**
	 * Any date before this value falls in a closed period and is rejected.
	 */
	private int closeDate;
	/**
	 * 0.0 means no external amount, which turns off both the prefill and the result row built in
	 * createTransaction.
	 */
	private Double externalAmount;
	/**
	 * Null before any create; after a successful create it is an empty array unless an external
	 * amount was given.
	 */
	private EDynArray newTransactionData;

	public BankReconciliationTransaction(boolean view_only, EDynArray transactionData, EDynArray branchData, 
			EDynArray dateData, String bankGL, double externalAmount)

	{
		// Delegates first because the other constructor sets externalAmount to 0.0, and that value
		// has to be overwritten.
		this(view_only, transactionData,branchData,dateData,bankGL);
		this.externalAmount = externalAmount;	   		 
	}

	public BankReconciliationTransaction(boolean view_only, EDynArray transactionData, EDynArray branchData, 
			EDynArray dateData, String bankGL)
	{
		super("Bank Reconciliation - New Transaction");
		this.view_only = view_only;
		setMinimumSize(new Dimension(350, 40));
		setViewOnly(view_only);
		this.transactionData = transactionData;
		this.branchData = branchData;
		this.dateData = dateData;
		this.bankGL=bankGL;
		this.closeDate= Tools.uniInt(GLAuto.getGLCloseDate('J'));
		this.externalAmount = 0.0;
	}

	@Override
	public void initContent() 
	{
		setLayout(new BorderLayout());


		add(createMainPanel(), BorderLayout.CENTER);
		add(createButtons(),BorderLayout.SOUTH);
		// Must run after createButtons, since it may disable accept_btn, and after
		// createMainPanel, since it sets validation on the description input.
		initDescriptions();
		// Runs before isChanged is reset, so prefilled values don't count as edits.
		initManualReconValues();
		isChanged = false;
	}
	public void initManualReconValues() {

		if( externalAmount != 0.0 ) 
		{
			// The amount is written as text, for example 125.5 becomes "125.5", and the date comes
			// from the statement date.
			amountField.setValue(externalAmount.toString());
			postDateField.setValue(dateData);
		}

	}

	private void initDescriptions()
	{
		EDynArray data=new EDynArray(transactionData);
		EDynArray descriptions = new EDynArray();
		EDynArray idList = new EDynArray();
		int rowCount = data.dcount();
		for(int i=1; i<=rowCount;i++) {
			String description = data.get(i,1,1).toString();
			String branch = data.get(i,2,2).toString();
			// The selected branch is in attribute 2 of branchData and is read again on every row.
			String selectedBranch = branchData.get(2).toString();
			// A template is kept when either side is "ALL" or the branches match, and only if it
			// has a description. For example, with branch "10" selected, a "20" template is
			// skipped and an "ALL" template is kept.
			if((branch.equalsIgnoreCase("ALL") || selectedBranch.equalsIgnoreCase(branch)
					|| selectedBranch.equalsIgnoreCase("ALL")) && !description.isBlank())
			{
				descriptions.insert(1,-1,description);
				// The row number is stored as the ID, so the chosen ID later indexes
				// transactionData directly.
				idList.insert(1,-1,i);
			}

		}
		// With no eligible template, every input and the Create button are disabled and no pick
		// list is set.
		if(idList.dcount()<=0)
		{
			amountField.setEnabled(false);
			postDateField.setEnabled(false);
			branchField.setEnabled(false);
			transactionDescription.setEnabled(false);
			accept_btn.setEnabled(false);
			return;
		}
		DataValidation dV = new DataValidation(idList,descriptions);
		transactionDescription.setValidation(dV);
	}
	private JPanel createButtons()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));

		accept_btn = new EButton("aceppt_btn","Create");
		accept_btn.addActionListener(this);
		cancel_btn = new EButton("cancel_btn","Cancel");
		cancel_btn.addActionListener(this);

		p.add(accept_btn);
		p.add(cancel_btn);

		return p;
	}

	protected JPanel createMainPanel()
	{
		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.setBorder(BorderFactory.createEtchedBorder());

		amountField = new NumberInput("amount_inp", 14, 2, 2, true, null, null);
		// The sign of the amount decides which line is debited and whether the result row is a
		// PAYMENT or a DEPOSIT.
		amountField.setNegativesAllowed(true);

		postDateField = new DateInput("postDate_inp");
		branchField = new BranchInputField("branch_inp",25,-1,false,true);
		transactionDescription = new InputField("tranDes_inp", null, 18, true);

		initializeInput(amountField);
		initializeInput(postDateField);
		initializeInput(branchField);
		initializeInput(transactionDescription);

		InputPanel  main_input_panel = new InputPanel();
		main_input_panel.add("Transaction : ", transactionDescription);
		main_input_panel.add("Branch : ", branchField);
		main_input_panel.add("Post Date : ", postDateField);
		main_input_panel.add("Amount : ", amountField);
		main_panel.add(main_input_panel, BorderLayout.CENTER);
		return main_panel;
	}

	private void initializeInput(InputField input)
	{
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}

	@Override
	public boolean isViewOnly()
	{
		return view_only;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) 
	{
		setReturnValue("");
	}


	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		if(cmd.equals("Cancel"))
		{
			closeWindow();
		}

		// Both checks run independently; when validation fails the dialog stays open, and
		// createTransaction closes it on both success and failure.
		if(cmd.equals("Create")) 
		{
			if(validateFields())
			{
				createTransaction();
			}
		}
	}
	public void createTransaction() 
	{
		try 
		{
			// The call uses 13 arguments. Argument 0 "NEW" asks for a new ledger, 3 carries the
			// view-only flag and 11 the post date. After the call, 0 holds the ledger ID, 1 the
			// record, 2 any error text and 3 the view-only flag.
			EclipseSubroutine sbr = new EclipseSubroutine("JE.RECALL.LEDGER", 13);
			sbr.setArg(0, "NEW");
			sbr.setArg(3, view_only);
			sbr.setArg(11, postDateField.getID());
			sbr.call();


			String transactionId = sbr.getArg(0);
			newTransactionData = new EDynArray();
			// The ID is split at "." into an object ID and a generation, so "12345.2" gives oid
			// "12345" and gen 2; a generation that parses to 0 is treated as 1.
			String oid = Tools.field(sbr.getArg(0), ".", 1);
			int gen = Tools.uniInt(Tools.field(sbr.getArg(0), ".", 2));
			if(gen == 0) { gen = 1; }
			EDynArray led_rec = new EDynArray(sbr.getArg(1));
			String err = sbr.getArg(2);
			// An error returns before any ledger is built, which leaves the dialog open and
			// createdSuccessfully unchanged.
			if(!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("recall_err", this, err);
				return;
			}
			// The view-only flag returned by the subroutine replaces the pane's own flag before
			// the Ledger is built.
			view_only = Tools.uniBoolean(sbr.getArg(3));

			ledger = new Ledger(oid, gen, led_rec, true, view_only);
			ledger.setGen(gen);

			EDynArray br_glids = new EDynArray();
			EDynArray subgls = new EDynArray();
			EDynArray amts = new EDynArray();
			String br=branchField.getID();
			int BNK_GL_POS=1;
			int GL_ACT_POS=2;
			// Value 1 is the bank line and value 2 the offset account line, each stored as
			// "branch~GL".
			br_glids.set(1,1,BNK_GL_POS,br+"~"+bankGL);//BANK GL
			br_glids.set(1,1,GL_ACT_POS,br+"~"+gl);//GL Account
			subgls.set(1,1,BNK_GL_POS,"");//bank gl don't post sub gl
			// The sub-GL is stored with a "^" prefix, and the bank line never carries one.
			if(!subgl.equals("")) 
				subgls.set(1,1,GL_ACT_POS,"^"+subgl);//standard posting id - subgl
			else
				subgls.set(1,1,GL_ACT_POS,"");//standard posting id - subgl
			// The amount is handled in hundredths: an ID of 12550 becomes 125.50 further down. The
			// bank line gets +amt and the account line -amt, so the entry balances to zero.
			long amt=Tools.uniLong(amountField.getID());
			amts.set(1,1,BNK_GL_POS,amt); //bank gl amt
			amts.set(1,1,GL_ACT_POS,amt*-1);// gl account

			ledger.setField(Ledger.SHIP_DATE,postDateField.getID());
			ledger.setField(Ledger.GL_DATE,postDateField.getID());
			ledger.setField(Ledger.LEDGER_NOTATIONS,description+" - Bank Reconciliaton Transaction");
			ledger.setField(Ledger.BR_GLID,br_glids);
			ledger.setField(Ledger.GL_AMT,amts);
			ledger.setField(Ledger.STANDARD_POSTING_ID,subgls);
			// The log entry is added for the current generation before the update saves the
			// record.
			ledger.addLogMV(ledger.getGen());
			ledger.update(this);
			ledger.unlock();
			createdSuccessfully = true;
			
			// The current date and the user ID are written twice, into attributes 1 to 4, and
			// saved as attribute 53 of the AR record with the same transaction ID.
			EDynArray arReconInfo = new EDynArray();
			arReconInfo.set(1,1,ToolsDateTime.convertDateJavaToEclipse(new Date()));
			arReconInfo.set(1,2,EclipseSession.getUserID());
			arReconInfo.set(1,3,ToolsDateTime.convertDateJavaToEclipse(new Date()));
			arReconInfo.set(1,4,EclipseSession.getUserID());
			// bank reconciliation info attribute of the AR record
			Tools.writeRecord("AR",transactionId,arReconInfo,53);
			
			ledger.unlock();
			
			// The result row is built only when an external amount was given. For example, amt
			// -12550 gives amtPost -125.5, so the row is a PAYMENT with credit 125.5 and debit
			// 0.0.
			if(!externalAmount.equals(0.0))
			{
				Double credit = 0.0;
				Double debit = 0.0;
				Double amtPost = amt*0.01;
				String source;
				if(amtPost<0.0)
				{
					source="PAYMENT";
					credit = -1*amtPost;
				}
				else
				{
					source="DEPOSIT";
					debit = amtPost;
				}

				// Attributes 1 to 9 hold the ID, branch, source, today's date, post date, type
				// label, notation, credit and debit.
				newTransactionData.set(1,transactionId);
				newTransactionData.set(2,br);
				newTransactionData.set(3,source);
				newTransactionData.set(4, ToolsDateTime.convertDateJavaToEclipse(new Date()));
				newTransactionData.set(5,postDateField.getID());
				newTransactionData.set(6,"Jrl Entries");
				newTransactionData.set(7,description+" - Bank Reconciliaton Transaction");
				newTransactionData.set(8,credit);
				newTransactionData.set(9,debit);
			}
			
			closeWindow();

		}
		catch( Exception e ) 
		{
			String msg = "Error encountered while calling JE.RECALL.LEDGER.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			createdSuccessfully=false;
			closeWindow();
		}

	}
	private boolean validateFields() {
		// All four inputs must have a non-blank ID; otherwise one message covers them all.
		if(!transactionDescription.getID().isBlank() && !postDateField.getID().isBlank() && !branchField.getID().isBlank() && !amountField.getID().isBlank())
		{
			return true;
		}
		else
		{
			EclipseOptionPane.showErrorMessage("errTransactCreate", this, "All fields are required to create the transaction.");
			return false;
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		isChanged = true;

		if(evt.getSource()==transactionDescription) 
		{
			// The template ID is the transactionData row number that initDescriptions stored in
			// the pick list.
			int id = Integer.parseInt(transactionDescription.getID());
			updateBranchField(id);
			boolean validDate = updateDateField(id);
			this.gl = transactionData.get(id,3,1).toString();
			this.subgl= transactionData.get(id,4,1).toString();
			this.description = transactionData.get(id,1,1).toString();
			// For a closed period, the GL fields have already been set, but the branch, template
			// and date are cleared and focus goes back to the template.
			if(!validDate) {
				EclipseOptionPane.showErrorMessage("posting_err", this, "The GL period is closed. A transaction cannot be added to a closed period.");				
				branchField.setValue("", "", false);
				branchField.setEnabled(true);
				transactionDescription.setValue("", "", false);
				postDateField.setValue("", "", false);
				postDateField.setEnabled(true);
				transactionDescription.requestFocus();
				return;
			}
		}

		if(evt.getSource()==postDateField) 
		{
			// The Eclipse-format date is compared as an integer, so any date before closeDate is
			// cleared.
			int journalDate = Integer.parseInt(postDateField.getEclipseDate());
			if( journalDate<closeDate ) {
				EclipseOptionPane.showErrorMessage("posting_err", this, "Date cannot be in a closed period.");
				postDateField.setValue("", "", false);
				postDateField.requestFocus();
			}

		}

	}

	/**
	 * Returns false only when the template uses the statement date and that date is before
	 * closeDate. If the flag is set and the period is open, the date is set and locked. Without
	 * the flag, the date is cleared and left editable.
	 */
	public boolean updateDateField(int id) 
	{

		boolean useDefaultStatmentDate=transactionData.get(id,5,1).toBoolean();
		postDateField.setEnabled(true);
		postDateField.setValue("");
		int journalDate = dateData.toInt(1,1);
		if(useDefaultStatmentDate)
		{
			if(journalDate<closeDate) {
				postDateField.setValue(dateData);
				return false;

			}
			else {
				postDateField.setValue(dateData);
				postDateField.setEnabled(false); 
			}
		}
		return true;
	}

	/**
	 * With more than one branch, a branch that matches the template's branch is set and locked.
	 * With no match, the pick list is limited to the listed branches. With a single branch, that
	 * first branch is set and locked.
	 */
	public void updateBranchField(int id) 
	{
		int cntBranches = branchData.dcount(1);
		EDynArray branches = new EDynArray();
		branchField.setEnabled(true);
		branchField.setValue("");
		String branchTransaction = transactionData.get(id,2,1).toString();
		if(cntBranches > 1)
		{
			for(int i = 1; i <= cntBranches; i++)
			{
				String branch = branchData.get(1,i).toString();
				if(branch.equalsIgnoreCase(branchTransaction))
				{
					branchField.setValidation(null);
					branchField.setValue(branch,branch);
					branchField.setEnabled(false);
					return;
				}
				branches.insert(1,-1,branch);
			}
			DataValidation dV = new DataValidation(branches);
			branchField.setValidation(dV);
		}
		else
		{
			branchField.setValue(branchData.get(1,1).toString());
			branchField.setEnabled(false);
		}
	}

	@Override
	public boolean windowCloseAllowed()
	{
		// Both paths return true, so closing is never blocked.
		if( !isChanged ) {
			return true;
		}

		return true;
	}
	public boolean isCreatedSuccessfully() {
		return createdSuccessfully;
	}
	public EDynArray getTransactionData() {
		// Null until createTransaction runs; it holds data only when an external amount was given.
		return newTransactionData;
	}

	//logger initialization
	private static final String CLASS_NAME = BankReconciliationTransaction.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
