/*
 * Collects search criteria for a tracker: the search text, whether to start from the top, and
 * whether to show the number of matches. The constructor's position sets the default for starting
 * at the top. Editing the text switches that back to Yes. Search packs the three field IDs into
 * the return value, while Cancel leaves it empty.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.YNValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/** 
 * Pops up for the user to enter search criteria.
 */
public class CallTrackingJobSearch extends ContentPane implements ActionListener, InputChangeListener
	{
    public CallTrackingJobSearch(String search_text,int pos,String tracker_id)
		{
		this.search_text	= search_text;
		this.position		= pos;
		this.tracker_id	= tracker_id;
		}
	
    /**
     * A changed search string sets Start From Top back to Yes.
     */
    public void inputValueChanged(InputChangeEvent e)
		{
      if ( e.getSource().equals(search_text_field) )
			start_top_field.setValue("1","Yes");
		}

    public void initContent()
		{
		search_text_field			= new InputField("search_text_field",null,-1,true);
		start_top_field			= new InputField("start_top_field",new YNValidation(),20,false);
		occurences_num_field		= new InputField("occurences_num_field",new YNValidation(),20,true);
		search_text_field.setPreferredWidth(20);
		search_text_field.setValue(search_text);

		// A positive position defaults to continuing (No); zero or less starts at the top (Yes).
		if (position >0 )
			start_top_field.setValue("","No");
		else
			start_top_field.setValue("1","Yes");

		search_text_field.addInputChangeListener(this);
		occurences_num_field.setValue("","No");

		EButton
			search_button = new EButton("", "Search"),
			cancel_button = new EButton("", "Cancel");

		search_button.setMnemonic('S');
		cancel_button.setMnemonic('C');

		search_button.addActionListener(this);
		cancel_button.addActionListener(this);

		JPanel
			fields_pane=new JPanel(new GridBagLayout()),
			button_pane=new JPanel(new FlowLayout(FlowLayout.CENTER));

		GridBagConstraints
			gc=Tools.createConstraints();

		fields_pane.add(new JLabel("Search String"),gc);
		fields_pane.add(new JLabel("Start From Top"),gc);
		fields_pane.add(new JLabel("Display Number of Occurrences"),gc);
		// The labels are added first; then `gridx` moves to 1, and `weightx` 1.0 lets the field
		// column take any extra width.
		gc.gridx	= 1;
		gc.weightx	= 1.0;
		fields_pane.add(search_text_field,gc);
		fields_pane.add(start_top_field,gc);
		fields_pane.add(occurences_num_field,gc);

		button_pane.add(search_button);
		button_pane.add(cancel_button);

		fields_pane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		setLayout(new BorderLayout());
		add(fields_pane,BorderLayout.CENTER);
		add(button_pane,BorderLayout.SOUTH);
		}

	public String getTitle()
		{
		return "Job Tracking Search - "+tracker_id;
		}

	public void search()
		{
		ret_val=search_text_field.getID()+"\u00fe"+
					start_top_field.getID()+"\u00fe"+
					occurences_num_field.getID();
		closeWindow();
		}				

	public void frameOpened(EclipseFrameEvent e)
		{
		search_text_field.requestFocus();
		}

	public String getReturnValue()
		{
		return ret_val;
		}

	/**
	 * Cancel leaves `ret_val` as "", so the caller can tell it apart from a search, whose result
	 * always contains two separators.
	 */
	public void actionPerformed(ActionEvent e)
		{
		if ( e.getActionCommand().equals("Cancel") )
			closeWindow();
		if ( e.getActionCommand().equals("Search") )
			search();
		}

	private String
		ret_val	=	"";
	private String
		search_text;
	private int
		position;
	private InputField	
		search_text_field,
		start_top_field,
		occurences_num_field;
	private String
		tracker_id;
	}
