/*
 * A dialog for choosing up to five product ranks and whether a product must match any or all of
 * them. The constructor stores the caller's rank array, or a new one, and presets the result to
 * Cancel. initContent fills the fields from that array. Picking the "all" choice in a rank field
 * fills that field with every rank. getSelectionCriteria writes the fields back into the same
 * array and returns it. It must be called after initContent, because it reads the fields.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class RankInput extends ContentPane implements InputChangeListener
{
	public static final String OK_OPTION="OK";
	public static final String CANCEL_OPTION="Cancel";
	
	private InputField rank1_input;
	private InputField rank2_input;
	private InputField rank3_input;
	private InputField rank4_input;
	private InputField rank5_input;
	
	public RankInput() { this (null); }
	
	public RankInput(EDynArray initial_data)
	{
		super("Product Rank Selection");
		
		// Preset so that any close other than OK reports Cancel.
		setReturnValue(CANCEL_OPTION);
		
		if(initial_data == null)
			rank_data = new EDynArray();
		else
			rank_data = initial_data;
	}
	
	@Override
	public void initContent()
	{
		// One list shared by all five fields. It starts with an empty choice and ends with
		// all_option.
		DataValidation rank_validation = new DataValidation(","+Tools.replace(all_ranks, '\u00fc', ",")+","+all_option);
		rank1_input = new InputField("rank1_inp", rank_validation,25, true, "Product Ranks", "");
		rank1_input.setPreferredWidth(10);
		rank2_input = new InputField("rank2_inp", rank_validation,25, true, "Product Ranks", "");
		rank3_input = new InputField("rank3_inp", rank_validation,25, true, "Product Ranks", "");
		rank4_input = new InputField("rank4_inp", rank_validation,25, true, "Product Ranks", "");
		rank5_input = new InputField("rank5_inp", rank_validation,25, true, "Product Ranks", "");
		// The any/all field also accepts an empty choice. An empty stored value is shown as "Any"
		// below.
		any_all_input = new InputField("anyAll_inp", new DataValidation(",All,Any"), 3, true);
		
		rank1_input.addInputChangeListener(this);
		rank2_input.addInputChangeListener(this);
		rank3_input.addInputChangeListener(this);
		rank4_input.addInputChangeListener(this);
		rank5_input.addInputChangeListener(this);
		any_all_input.addInputChangeListener(this);
		
		EButton ok_button = new EButton("ok_btn", "OK");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);
		
		EButton cancel_button = new EButton("cancel_btn", "Cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);
		
		EDynArray ranks = new EDynArray(rank_data);
	
		// Values 1 to 5 of attribute 1 fill the five rank fields, and attribute 2 holds the
		// any/all choice.
		rank1_input.setValue(Tools.raise(ranks.get(1, 1)));
		rank2_input.setValue(Tools.raise(ranks.get(1, 2)));
		rank3_input.setValue(Tools.raise(ranks.get(1, 3)));
		rank4_input.setValue(Tools.raise(ranks.get(1, 4)));
		rank5_input.setValue(Tools.raise(ranks.get(1, 5)));
		if(ranks.get(2).toString().equals("")) any_all_input.setValue("Any");
		else any_all_input.setValue(ranks.get(2));
		
		InputPanel inputs = new InputPanel();
		inputs.add("Rank #1", rank1_input);
		inputs.add("Rank #2", rank2_input);
		inputs.add("Rank #3", rank3_input);
		inputs.add("Rank #4", rank4_input);
		inputs.add("Rank #5", rank5_input);
		inputs.add("Must Match Any/All Rankings", any_all_input);
	
		JPanel button_panel = new JPanel();
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		
		setLayout(new BorderLayout());
		add(inputs, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Set on every change event from any of the six fields, so getChanged reports whether the
		// user edited anything.
		changed = true;
		
		Object src = evt.getSource();
		
		// choosing the "all" option replaces the selection with every rank
		if(src.equals(rank1_input))
		{
			// A position greater than 0 means all_option is among the field's IDs. The field is
			// then set to all_ranks with all_option as its display.
			int pos =Tools.locate(all_option, rank1_input.getID(),1,1);
			if(pos>0 ) rank1_input.setValue(all_ranks, all_option);

		}
		else if(src.equals(rank2_input))
		{
			int pos =Tools.locate(all_option, rank2_input.getID(),1,1);
			if(pos>0 ) rank2_input.setValue(all_ranks, all_option);
			
		}
		else if(src.equals(rank3_input))
		{
			int pos =Tools.locate(all_option, rank3_input.getID(),1,1);
			
			if(pos>0 ) rank3_input.setValue(all_ranks, all_option);
			
		}
		else if(src.equals(rank4_input))
		{
			int pos =Tools.locate(all_option, rank4_input.getID(),1,1);
			
			if(pos>0 ) rank4_input.setValue(all_ranks, all_option);
			
		}
		else if(src.equals(rank5_input))
		{
			int pos =Tools.locate(all_option, rank5_input.getID(),1,1);
			
			if(pos>0 ) rank5_input.setValue(all_ranks, all_option);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Compares the action command with OK_OPTION. Any other action closes the window and keeps
		// the preset Cancel.
		if(evt.getActionCommand().equals(OK_OPTION))
			setReturnValue(OK_OPTION);
			
		closeWindow();
	}
	
	public EDynArray getSelectionCriteria()
	{
		// Writes into the same rank_data array given to the constructor, replacing attribute 1
		// values 1 to 5 and attribute 2.
		rank_data.set(1, 1, Tools.lower(rank1_input.getID()));
		rank_data.set(1, 2, Tools.lower(rank2_input.getID()));
		rank_data.set(1, 3, Tools.lower(rank3_input.getID()));
		rank_data.set(1, 4, Tools.lower(rank4_input.getID()));
		rank_data.set(1, 5, Tools.lower(rank5_input.getID()));
		rank_data.set(2,any_all_input.getID());
		
		return rank_data;
	}
	
	
	public boolean getChanged() { return changed; }
	
	/**
	 * Starts false and is set only by inputValueChanged.
	 */
	private boolean changed = false;
	
	private InputField any_all_input;
	private EDynArray rank_data;
	private static final String all_option = "L - All";
	private static final String all_ranks = "A\u00fcB\u00fcC\u00fcD\u00fcE\u00fcF\u00fcG\u00fcX";
}
