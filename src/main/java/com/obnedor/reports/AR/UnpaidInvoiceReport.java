package com.obnedor.reports.AR;

import com.obnedor.AddOnProducts;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class UnpaidInvoiceReport
	extends AbstractReportPane
{
	public UnpaidInvoiceReport()
	{
		super("S");
	}

	protected void buildComponents()
	{
		// The result is kept in billtrust_ok and used only to disable the FTP field at the end of
		// this method.
		billtrust_ok = AddOnProducts.isAddOnEnabled(43);

		branch=new BranchInputField("Branch",12,true);
		branch.setAsInitialIDField(true);
		Validation term_val = new Validation("S:VERF.INP.STERMS","MCU");
		terms_codes=new InputField("TermCodes",term_val,-1,true);
		customer=new InputField("Customer",new CustomerValidation(0,"MCU"),-1,true);
		ship_via=new InputField("ShipVia",new Validation("C:SHIP.VIAS",""),-1,true);
		// Both yes/no fields start with ID "0" and display text "No", so a report runs without FTP
		// unless the user changes it.
		break_on_cust=new InputField("Break",new YNValidation(),-1,true);
		break_on_cust.setDisplayString("No");
		break_on_cust.setID("0");
		ftp_it=new InputField("FTP",new YNValidation(),-1,true);
		ftp_it.setDisplayString("No");
		ftp_it.setID("0");


		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gc = Tools.createConstraints();
		setLayout(gb);

		// The labels are added with the constraints' starting values. The inputs are then added in
		// column 1 with horizontal weight 1.0, so they take the spare width.
		add(new JLabel("Branch"),gc);
		add(new JLabel("Terms Codes"),gc);
		add(new JLabel("Customer"),gc);
		add(new JLabel("Ship Via"),gc);
		add(new JLabel("Break On Customer"),gc);
		add(new JLabel("FTP to BillTrust"),gc);

		gc.gridx=1;
		gc.weightx=1.0;

		add(branch,gc);
		add(terms_codes,gc);
		add(customer,gc);
		add(ship_via,gc);
		add(break_on_cust,gc);
		add(ftp_it,gc);

		if (!billtrust_ok)
		{
			ftp_it.setEnabled(false);
		}

	}

	protected String getReportTitle()
	{
		return "Unpaid Invoices";
	}

	protected String getPhantomRoutine()
	{
		// ftp_it is not created until buildComponents has run
		if(ftp_it==null)
			return "AR.PHR.OPEN.COD";

		// An FTP ID of "1" selects the FTP variant of the routine, and any other value selects the
		// plain one.
		if(ftp_it.getID().equals("1"))
		{
			return "AR.PHR.OPEN.COD.FTP";
		}
		else
		{
			return "AR.PHR.OPEN.COD";
		}
	}

	protected EDynArray getParameterList()
	{
		String temp="";
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(),"1");
		String br_list = Tools.getBranchListParameter();

		String terms=terms_codes.getID();

		String sel = getSelectionCriteria();
		int ft_tcds = -1;
		
		// With no selection criteria, ft_tcds stays -1, so the Terms field value is used.
		if (!sel.equals(""))
		{
			ft_tcds = Tools.locate("19",sel,1,3,0);
		}
		
		if (ft_tcds > 0)
		{
			// When "19" is found at position n, the terms are taken from attribute 1, value 2,
			// subvalue n of the criteria, and Tools.raise is applied twice.
			terms = selection_criteria.get(1,2,ft_tcds).toString();
			terms = Tools.raise(Tools.raise(terms));
		}
		// If attribute 1, value 3 of the criteria is empty, the criteria string is dropped from
		// the parameters.
		if ( selection_criteria.get(1,3).toString().equals("") )
		{
			sel="";
		}

		terms = terms.replace('\u00fd', ',');
		temp=br_list+ '\u00fe' + br_disp +
			 '\u00fe' + terms +
			 '\u00fe' + customer.getID() +
			 '\u00fe' + ship_via.getID() +
			 '\u00fe' + sel +
			 '\u00fe' + break_on_cust.getID();

		return new EDynArray(temp);
	}

	protected boolean runReportAllowed()
	{
			// A blank customer, terms or ship-via is allowed; only the branch and the break flag
			// must be filled in.
			if(branch.getID().equals(""))
			{
				showErrorMsg("Branch Field");
				branch.requestFocus();
				return false;
			}

			if(break_on_cust.getID().equals(""))
			{
				showErrorMsg("Break On Customer");
				break_on_cust.requestFocus();
				return false;
			}

		return true;
	}

	public void showErrorMsg(String what_error)
	{
		// The message reads "<field> must not be blank!" and uses the pane's title.
		EclipseOptionPane.showErrorMessage(
				"showErrorMsg",
				this,
				what_error +  " must not be blank!",
				getTitle());
	}


	private InputField customer;
	private BranchInputField branch;
	private InputField terms_codes;
	private InputField ship_via;
	private InputField break_on_cust;
	private InputField ftp_it;
	protected boolean  billtrust_ok ;
	private static final Logger LOGGER = Logger.getLogger(UnpaidInvoiceReport.class);
}
