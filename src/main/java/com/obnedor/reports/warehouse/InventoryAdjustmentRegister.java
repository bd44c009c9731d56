package com.obnedor.reports.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class InventoryAdjustmentRegister extends AbstractReportPane implements InputChangeListener
{
	
	protected DateInput start_input;
	protected DateInput end_input;
	protected BranchInputField branch_input;
	protected InputField product_input;
	protected InputField comment_input;
	protected InputField type_input;
	
	protected InputField line_input;
	/**
	 * line_tag is both the panel label and the source of the selection dialog title; the two
	 * validations are built once and swapped into line_input by type.
	 */
	private JLabel line_tag;
	private Validation price_validation;
	private Validation buy_validation;
	
	protected InputField adjustment_input;
	protected InputField sortby_input;
	protected NumberInput min_adj_input;
	protected InputField detail_input;
	
	


	public void inputValueChanged(InputChangeEvent ev)
	{
		if (ev.getSource().equals(type_input))//line input changes based on type
		{
			String id = ev.getNewID();
			// The line value is cleared first because price and buy line IDs are checked by
			// different validations; this happens even when the type is picked again unchanged.
			line_input.setValue("");
			// Any value other than "Price", including empty, selects the buy line setup.
			if (id.equals("Price"))
			{
				line_tag.setText("Price Line");
				line_input.setValidation(price_validation);
				line_input.setMultipleInputFileCode("PLINES");
			} else
			{
				line_tag.setText("Buy Line");
				line_input.setValidation(buy_validation);
				line_input.setMultipleInputFileCode("BLINES");
			}
			line_input.setMultipleDialogTitle(line_tag.getText());
		}
		else if (ev.getSource().equals(line_input))
		{
			// Product and line exclude each other. An empty new value leaves the other field
			// alone, so clearing one field cannot cascade into clearing the other.
			if (!ev.getNewID().equals(""))
				product_input.setValue("");
		}
		else if (ev.getSource().equals(product_input))
		{
			if (!ev.getNewID().equals(""))
				line_input.setValue("");
		}
		else if (ev.getSource().equals(start_input))
		{
			// The end date is filled from the start only while it is empty; an end date already
			// entered is kept.
			if (end_input.getID().equals(""))
			{
				end_input.setDate(start_input.getID());
			}
		}
	}

	public String getReportTitle() //returns the name of the report
	{
		return "Inventory Adjustment Register";
	}
	
	public String getPhantomRoutine()
	{
		return "AOE.PHR.REG";
	}
	
	public EDynArray getParameterList()
	{
		String det = "";
		// "Detail" sends "1" as the twelfth value; any other choice, such as "Summary", sends an
		// empty string.
		if (detail_input.getID().equals("Detail"))
			det = "1";
		// The branch list comes from Tools; the branch field only supplies the display string.
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(),"1");
		String br_list = Tools.getBranchListParameter();
		// The twelve values keep fixed slots even when empty, because every separator is always
		// added.
		String val=start_input.getID()+"\u00fe"+end_input.getID()+"\u00fe"+br_list+"\u00fe"+br_disp+"\u00fe"+
			product_input.getID()+"\u00fe"+adjustment_input.getID()+"\u00fe"+sortby_input.getID()+"\u00fe"+
			min_adj_input.getID()+"\u00fe"+comment_input.getID()+"\u00fe"+type_input.getID()+
			"\u00fe"+line_input.getID()+"\u00fe"+det;
		return new EDynArray(val);
	}
	
	public boolean runReportAllowed()
	{
		// Only the start date is required; the end date may stay empty.
		if (start_input.getID().equals(""))
		{
			start_input.requestFocus();
			return false;
		}
		return true;
	}
	
	public void reportFrameOpened(EclipseFrameEvent ev)
	{
		// Defaults are applied when the frame opens, after buildComponents; "Price" matches the
		// initial "Price Line" label and validation on line_input.
		branch_input.setSelectedBranchesToAll();
		branch_input.setDisplayString("ALL");
		type_input.setValue("Price");
		adjustment_input.setValue("ALL");
		//drop the comment validation unless VALIDATE.ADJ.COMMENT is on
		EDynArray vldt = Tools.readControlRecord("VALIDATE.ADJ.COMMENT");
		// A missing record becomes an empty array, so uniBoolean is never given null.
		if (vldt == null)
			vldt = new EDynArray();
		// When the flag is off, an empty Validation replaces the comment list validation built in
		// buildComponents.
		if (!Tools.uniBoolean(vldt))
			comment_input.setValidation(new Validation("",""));
	}
	
	public void buildComponents() //initializes all elements of the selection screen
	{
		String valid_types = ",ALL,RF Counts,Location Adjustments,Cycle Counts,Return Goods,Product Merging,Direct Through Stock";
		//get comment list
		EDynArray commentList = getAdjCommentList();
		//Input Fields
		start_input = new DateInput("StartDate", true);
		start_input.setPreferredWidth(15);
		// The start date is the only date field this pane listens to, and it drives the end date
		// fill in inputValueChanged.
		start_input.addInputChangeListener(this);
		end_input = new DateInput("EndDate", true);
		new StartEndDateVerifier(start_input, end_input, this);
		branch_input = new BranchInputField("Branch",10,true);
		product_input = new InputField("Product",new ProductValidation(),25,true);
		product_input.addInputChangeListener(this);

		comment_input = new InputField("Comment",new DataValidation(commentList),15,true);
		type_input = new InputField("Type",new DataValidation(",Price,Buy"),8,false);//single selector
		type_input.addInputChangeListener(this);
		line_tag = new JLabel("Price Line");
		price_validation = new Validation("PRICE.LINE","MCU");
		buy_validation = new Validation("S:VERF.BLNE.ID","MCU");
		// The field starts with price line validation and the PLINES code, matching the "Price"
		// default set on frame open.
		line_input = new InputField("Price Line",price_validation,15,true,line_tag.getText(),"PLINES");//multiple selector
		line_input.addInputChangeListener(this);
		adjustment_input = new InputField("Adjustment",new DataValidation(valid_types),25,false);
		sortby_input = new InputField("Sortby",new DataValidation(",Creation Date,Location,Price Line,Buy Line,Adjuster Name"),15,true);
		sortby_input.setValue("Creation Date");
		min_adj_input = new NumberInput("Minimum Adjustment",2,2,true);
		detail_input = new InputField("Detail/Summary",new DataValidation(",Detail,Summary"),10,false);
		detail_input.setValue("Detail");
		//Assemble components
		InputPanel ip = new InputPanel();
		ip.add("Start Date",start_input);
		ip.add("End Date",end_input);
		ip.add("Branch",branch_input);
		ip.add("Product",product_input);
		ip.add("Comment",comment_input);
		ip.add("Line Type",type_input);
		ip.add(line_tag,line_input);
		ip.add("Adjustment Type",adjustment_input);
		ip.add("Sort By",sortby_input);
		ip.add("Minimum $ Adjustment",min_adj_input);
		ip.add("Detail/Summary",detail_input);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		add(ip,BorderLayout.CENTER);
		pack();
	}

	//Gets a list of comments on Inventory Adjustment Transactions
	public EDynArray getAdjCommentList()
	{
		String comList = "";
		// The call is set up with one argument, and after the call argument 0 holds the comment
		// list. On any exception the error is logged and the empty string is kept, so the comment
		// list is empty.
		EclipseSubroutine sub = new EclipseSubroutine("GET.INV.ADJ.COMMENTS",1);
		try
		{
			sub.call();
			comList = sub.getArg(0);
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete subroutine call to GET.INV.ADJ.COMMENTS.",ex);
		}
	
		return new EDynArray(comList);
	}
}
