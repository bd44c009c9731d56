/*
 * Builds the parameter screen for the aged receivables by salesperson report and packs every
 * choice into one delimited string for the AR.PHR.AGING.SLSM routine. buildComponents creates the
 * input fields first and then the radio-button panels. reportFrameOpened then calls
 * AR.DVR.AGING.SLSM.INIT to fill the currency and debit choice lists and to set the date and
 * option defaults. The Display radio buttons report to actionPerformed, which locks the
 * balance-forward choice to No while Summary is selected. getParameterList reads the current state
 * of every control when the report runs, so all of them must already exist.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AgedSalespersonReceivables extends AbstractReportPane
										implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(AgedSalespersonReceivables.class);

	/**
	 * through_input cannot be left empty and seeds the initial ID. Both through_input and
	 * asof_input default to the date returned by the init subroutine.
	 */
	protected DateInput		through_input,
							asof_input,
							after_input;
	
	protected InputField	salesperson_input,
							customer_input, 
							currency_input,
							debit_input,
							cus_level_input,
							print_input;
	
	protected EclipseCheckBox         print_shipdates; 		  
							   
	
	protected BranchInputField		home_br_input,
									sale_br_input;
	/**
	 * No button is selected when the panels are built; reportFrameOpened picks Summary, include
	 * Yes, Outside and respect No as defaults.
	 */
	protected EclipseRadioButton	summary, 
									detail,
									include_yes,
									include_no,
									inside,
									outside,
									respect_yes,
									respect_no;

    protected EclipseRadioButtonGroup credits;

									
	/*
	 *  Sets the enabled and selected states of the respect_balances
	 *  radio button group based on whether summary option is selected.
	 *  With summary selected, balance forward flags are not respected.
	 */
	
	public void actionPerformed (ActionEvent ev)
	{
		// Choosing Summary forces No and disables both balance-forward buttons. Choosing Detail
		// only re-enables them, so No stays selected until the user changes it.
		if (summary.isSelected ())
		{
			respect_no.setSelected (true);
			respect_no.setEnabled (false);
			respect_yes.setEnabled (false);
		}
		else
		{
			respect_no.setEnabled (true);
			respect_yes.setEnabled (true);
		}
	}

	
	public String getReportTitle()
	{
		return "Aged Receivables by Salesperson Report";
	}

	
	public String getPhantomRoutine()
	{
		return "AR.PHR.AGING.SLSM";
	}

	
	public EDynArray getParameterList ()
	{
		// Each default stands for the case where the opposite button is not selected: Outside
		// gives "O", including blank home branches gives "1", Detail, and respecting balance
		// forward gives "1". A selected opposite button overrides each one below, and an empty
		// string stands for No.
		String	selby = "O",
		include_blanks = "1", 
		display_option = "Detail",
		respect_option = "1",
		br_disp1, 
		br_list1, 
		tmp;
		
		if (inside.isSelected ())
		{
			selby = "I";
		}
			
		if (include_no.isSelected ())
		{
			include_blanks = "";
		}
		
		if (summary.isSelected ())
		{
			display_option = "Summary";
		}

		if (respect_no.isSelected ())
		{
			respect_option = "";
		}
		
		// Home branches are passed to both Tools helpers with "1" and sale branches with "2".
		br_disp1 = 
			Tools.getBranchDisplayParameter (home_br_input.getDisplayString(), "1", "1", "");
		br_list1 = 
			Tools.getBranchListParameter("1");

		String br_disp2 = 
			Tools.getBranchDisplayParameter (sale_br_input.getDisplayString(), "2", "1", "");
		String br_list2 = 
			Tools.getBranchListParameter("2");

		// The first fourteen values and the currency are joined by þ. Currency, respect_option,
		// customer level, credits and print_shipdates are joined by ý instead, so together they
		// fill the fifteenth þ-separated position. Example with the opening defaults (Summary,
		// Outside, include Yes, respect No): "Summary" sits in position eight, "O" in position
		// fourteen, and an empty value lies between the first two ý separators.
		tmp = through_input.getID() + "þ" +
			asof_input.getID() + "þ" +
			br_list1 + "þ" +
			br_disp1 + "þ" +
			include_blanks + "þ" + 
			br_list2 + "þ" +
			br_disp2 + "þ" +
			display_option + "þ" +
			debit_input.getID() + "þ" + 
			salesperson_input.getID() + "þ" + 
			customer_input.getID() + "þ" + 
			print_input.getID() + "þ" + 
			after_input.getID() + "þ" +
			selby + "þ" +
			currency_input.getID() + "ý" +
			respect_option + "ý" +
			cus_level_input.getID() + "ý" +
			credits.getValue() + "ý" + 
			print_shipdates.getValue();
		return new EDynArray (tmp);
	}

	
	/**
	 * Both start with empty lists in createInputPanel. They are kept as fields so
	 * reportFrameOpened can replace their lists once the init subroutine answers.
	 */
	protected DataValidation	currency_validation, 
								debit_validation;
														
								
	public void reportFrameOpened (EclipseFrameEvent ev)
	{
		try 
		{
			// Needs buildComponents to have run, since every control set here is created there.
			// The subroutine returns three values: position 0 is the currency list, position 1 a
			// date used for both date inputs, and position 2 the debit list.
			EclipseSubroutine sbr = new EclipseSubroutine ("AR.DVR.AGING.SLSM.INIT", 3);
			sbr.call ();
			currency_validation.setDataList(new EDynArray(sbr.getArg (0)));
			debit_validation.setDataList (new EDynArray (sbr.getArg (2)));
			String today = sbr.getArg (1);
			through_input.setDate (today);
			asof_input.setDate (today);
			// setSelected does not fire an ActionEvent, so the balance-forward buttons are
			// disabled explicitly below to match what actionPerformed does for Summary.
			summary.setSelected (true);
			currency_input.setValue ("Base");
			home_br_input.setSelectedBranchesToAll();
			home_br_input.setDisplayString("All");
			sale_br_input.setSelectedBranchesToAll();
			sale_br_input.setDisplayString("All");
			include_yes.setSelected (true);
			outside.setSelected (true);
			respect_no.setSelected (true);
			respect_no.setEnabled (false);
			respect_yes.setEnabled (false);
		}
		catch (Exception e)
		{
			// A failure at any step, including the call itself, skips every default after it. The
			// error is only logged, so the screen opens with whatever was set before the failure.
			LOGGER.error ("Failed to complete call to subroutine AR.DVR.AGING.SLSM.INIT.",e);
		}
	}

	
	public void buildComponents ()
	{
		// Input fields fill the centre and the option panels sit to the right.
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.EAST);
		pack();
	}


	protected JPanel createInputPanel ()
	{
		// These assignments create the protected members that getParameterList and
		// reportFrameOpened read later.
		through_input = new DateInput("DataThrough", true);
		through_input.setNullsAllowed(false);
		through_input.setAsInitialIDField (true);

		asof_input = new DateInput("AsOfDate", true);

		salesperson_input = 
			new InputField("Salesperson", new Validation("INITIALS", ""), -1, true);
		
		customer_input =  
			new InputField("Customer", new Validation("S:VERF.CUS.ID", ""), -1, true);
		
		// The list stays empty until reportFrameOpened supplies the currencies; the field is then
		// preset to "Base".
		currency_validation = new DataValidation ("");
		
		currency_input =  
			new InputField("Currency", currency_validation, -1, true);

		home_br_input = new BranchInputField("HomeBranch", 15, true, false);
		sale_br_input = new BranchInputField("SaleBranch", 15, true, false);

		debit_validation = new DataValidation ("");
		
		debit_input =  
			new InputField("Debit", debit_validation, -1, true);
		
		print_input =  
			new InputField("Print", new ControlValidation ("VALID.CUST.SOURCES"), -1, true);
		
		after_input =  
			new DateInput("CommentDate", true);

		// Only Bill-To and Ship-To are accepted, joined by ý as the choice list, and Bill-To is
		// preset.
		cus_level_input =  
			new InputField("Customer Level", new DataValidation (
					"Bill-To" + "ý" + "Ship-To"), -1, true);
		cus_level_input.setValue ("Bill-To");

		print_shipdates = new EclipseCheckBox("Shipdates","Print Shipdates"); 

		InputPanel ip = new InputPanel ();
		
		ip.add ("Data Through", through_input);
		ip.add ("Age as of", asof_input);
		ip.add ("Salesperson", salesperson_input);
		ip.add ("Customer", customer_input);
		ip.add ("Report Currency", currency_input);
		ip.add ("Home Branches", home_br_input);
		ip.add ("Sale Branches", sale_br_input);
		ip.add ("Customers with Debit Amounts", debit_input);
		ip.add ("Print Activity Comments with Source", print_input);
		ip.add ("Comments Entered After", after_input);
		ip.add ("Customer Level", cus_level_input);
	
		ip.add (print_shipdates);

		return ip;
	}


	protected JPanel createButtonPanel ()
	{	
		detail = 
			new EclipseRadioButton ("Display", "Detail");
		detail.addActionListener (this);
			
		summary = 
			new EclipseRadioButton ("Display", "Summary");
		summary.addActionListener (this);
		
		JPanel p1 = new JPanel (new FlowLayout (FlowLayout.LEFT));
		
		// Each ButtonGroup allows at most one button of its pair to be selected. Both Display
		// buttons send their clicks to actionPerformed.
		ButtonGroup b1 = new ButtonGroup ();
		
		b1.add(detail);
		b1.add(summary);
		
		p1.add (detail);
		p1.add (summary);
		
		p1.setBorder (BorderFactory.createTitledBorder 
				("Display Options"));
		
		include_yes = 
			new EclipseRadioButton ("IncludeHome", "Yes");
		
		include_no = 
			new EclipseRadioButton ("IncludeHome", "No");
		
		JPanel p2 = new JPanel (new FlowLayout (FlowLayout.LEFT));
		
		ButtonGroup b2 = new ButtonGroup ();
		
		b2.add (include_yes);
		b2.add (include_no);			
		
		p2.add (include_yes);
		p2.add (include_no);
		
		p2.setBorder (BorderFactory.createTitledBorder 
				("Include Blank Home Branches"));

		outside = 
				new EclipseRadioButton ("SalespersonType", "Outside"); 
		
		inside = 
				new EclipseRadioButton ("SalespersonType", "Inside");
		
		JPanel p3 = new JPanel (new FlowLayout (FlowLayout.LEFT));
		
		ButtonGroup b3 = new ButtonGroup ();

		b3.add (outside);
		b3.add (inside);			
			
		p3.add (outside);
		p3.add (inside);
			
		p3.setBorder (BorderFactory.createTitledBorder 
				("Sales Person"));
			
		respect_yes = new EclipseRadioButton 
			("BalanceForward", "Yes");
				
		respect_no = new EclipseRadioButton 
			("BalanceForward", "No");
				
		JPanel p4 = new JPanel (new FlowLayout (FlowLayout.LEFT));
			
		p4.add (respect_yes);
		p4.add (respect_no);
			
		ButtonGroup bg = new ButtonGroup ();
			
		bg.add (respect_yes);
		bg.add (respect_no);
		
		p4.setBorder (BorderFactory.createTitledBorder 
				("Respect Balance Forward Flags"));
			
		// Widens the Sales Person panel by 75 pixels over its preferred width and keeps its
		// height.
		Dimension d = p3.getPreferredSize();
		p3.setPreferredSize(new Dimension((int) d.getWidth() + 75, (int) d.getHeight()));
		

        String[] options = {"Include","Exclude"};

        // Its value is the fourth ý-joined item in the string built by getParameterList.
        credits = new EclipseRadioButtonGroup ("createButtonPanel", options, 1, 2, 
                SwingConstants.HORIZONTAL,"Credits");

            
		// Five rows in one column, from top to bottom: display, blank home branches, salesperson
		// type, balance forward, credits.
		JPanel panel = new JPanel (new GridLayout (5, 1));
		panel.add (p1);
		panel.add (p2);
		panel.add (p3);
		panel.add (p4);
        panel.add (credits);
	
		return panel;
	}
}
