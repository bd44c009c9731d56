/*
 * Shows a modal print-options dialog and reports the choice through its return value, OK or
 * CANCEL. The caller reads getPrintOptions only after OK, so initContent must have built the
 * inputs before actionPerformed or getPrintOptions run. The prompt_gp flag, fixed at construction,
 * sets three things: how many checkboxes appear, whether a start date is required, and the field
 * layout of the options string.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OELotReportOpts extends ContentPane implements ActionListener
{
	//
	//	Local Data
	
	protected JCheckBox show_price_cb;
	
	protected JCheckBox show_cost_cb;
	
	protected JCheckBox show_gp_cb;
	
	protected JCheckBox show_comments_cb;
	
	protected DateInput start_input;
	
	protected DateInput end_input;
	
	/**
	 * When true, adds the GP% and comments checkboxes, makes a start date required on OK, and
	 * switches getPrintOptions to its six-field form.
	 */
	protected boolean prompt_gp;
	
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";
	
	//
	//
	//	Constructors
	
	/**
	*	Construct a OELotReportOpts without prompting for GP%.
	*/
	public OELotReportOpts()
	{
		this(false);
	}
	
	/**
	*	Construct a OELotReportOpts with whether to show GP% and prompt to 
	*	include the input dates.
	*	@param prompt_gp, whether to show the GP options.
	*/
	public OELotReportOpts(boolean prompt_gp)
	{
		this.prompt_gp = prompt_gp;
	}
	
	//
	//
	//	Action Listener Methods
	
	/**
	*	Listen for push button actions; end the dialog.
	*	@param ev, the event.
	*/
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		
		// Any command other than "OK", including the Cancel button's, ends the dialog with CANCEL.
		if( cmd.equals("OK") )
		{			
			// Returning here skips both setReturnValue and closeWindow, so the dialog stays open
			// with focus on the empty start date.
			if( prompt_gp && start_input.getID().equals("") )
			{
				EclipseOptionPane.showErrorMessage("actionPerformed", this, "Start Date Required.");
				start_input.requestFocus();
				return;
			}
			
			setReturnValue(OK);
		}
		else
			setReturnValue(CANCEL);
			
		closeWindow();
	}
	
	//
	//
	//	Public Methods
	
	/**
	*	Get the print options.
	*	@returns String, the print options.
	*/
	public String getPrintOptions()
	{
		String opts = "";
		
		if( prompt_gp )
		{
			String end = end_input.getID();
			if( end.equals("") )
				end = start_input.getID();
				
			opts = start_input.getID()+"\u00fd"+
				   end+"\u00fd"+
				   (show_price_cb.isSelected() ? "1" : "")+"\u00fd"+
				   (show_cost_cb.isSelected() ? "1" : "")+"\u00fd"+
				   (show_comments_cb.isSelected() ? "1" : "")+"\u00fd"+
				   (show_gp_cb.isSelected() ? "1" : "");
		}
		else
			opts = (show_price_cb.isSelected() ? "1" : "")+"\u00fd"+
					(show_cost_cb.isSelected() ? "1" : "")+"\u00fd"+
					start_input.getID()+"\u00fd"+
					end_input.getID();
		return opts;
	}
	
	//
	//
	//	ContentPane Methods
	
	/**
	*	Build the components.
	*/
	public void initContent()
	{
		show_price_cb = new JCheckBox("Show Price");
		show_price_cb.setHorizontalTextPosition(SwingConstants.LEFT);
		show_cost_cb = new JCheckBox("Show Cost");
		show_cost_cb.setHorizontalTextPosition(SwingConstants.LEFT);
		start_input = new DateInput("");
		show_gp_cb = new JCheckBox("Show GP%");
		show_gp_cb.setHorizontalTextPosition(SwingConstants.LEFT);
		show_comments_cb = new JCheckBox("Show Comments");
		show_comments_cb.setHorizontalTextPosition(SwingConstants.LEFT);
		
		start_input.setPreferredWidth(8);
		// The end input must exist before StartEndDateVerifier below links the two date inputs.
		end_input = new DateInput("");
		
		//	Link the start and end dates.
		
		new StartEndDateVerifier(start_input, end_input, this);
		
		EButton ok = new EButton("", "OK");
		EButton cancel = new EButton("", "Cancel");
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		ok.setMnemonic('O');
		cancel.setMnemonic('C');
		
		JPanel top = new JPanel();
		if( prompt_gp )
			top.setLayout(new GridLayout(4, 1));
		else
			top.setLayout(new GridLayout(2, 1));
		top.add(show_price_cb);
		top.add(show_cost_cb);
		// The GP% and comments boxes are always created but only shown here, so the four-field
		// options string never reads them.
		if( prompt_gp )
		{
			top.add(show_gp_cb);
			top.add(show_comments_cb);
		}
		top.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
		
		InputPanel center = new InputPanel();
		center.add("Start Date", start_input);
		center.add("End Date", end_input);
		
		JPanel bottom = new JPanel();
		bottom.add(ok);
		bottom.add(cancel);
		
		//
		//	Lay out the components.
		
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
		
		pack();
		setTitle("Lot Log Print Options");
	}
}
