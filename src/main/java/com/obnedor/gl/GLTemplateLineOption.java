/*
 * Lets the user pick a template total line's underline style (none, single or double) and whether
 * its result is shown as is or reversed, editing the passed EDynArray in place. frameOpened loads
 * the current choices through display and then applies view-only mode. OK runs save and sets the
 * return value to OK, while any other button closes with CANCEL.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.EclipseRadioButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Line options screen for a template total line.
 */
public class GLTemplateLineOption extends ContentPane
{
	/**
	 * Stays CANCEL unless OK is pressed, even when save returns early in view-only mode.
	 */
	private String ret_val="CANCEL";
	public static final String OK="OK";
	public static final String CANCEL="CANCEL";
	private EclipseRadioButton no_line,
							   double_line,
							   single_line,
							   actual_result,
							   reverse_result;
	private boolean v_only;
	private EDynArray data;
	
	public GLTemplateLineOption(EDynArray data, boolean v_only)
	{
		this.data=data;
		// A null array is replaced so display and save work on an empty record, and getLineData
		// then returns this new array rather than null.
		if(this.data==null) this.data=new EDynArray();
		this.v_only=v_only;
	}
	
	public void frameOpened(EclipseFrameEvent e)
	{
		display();
		setViewOnly(v_only);
	}
	
	public void initContent()
	{
		no_line=new EclipseRadioButton("none","None");
		
		single_line=new EclipseRadioButton("singleLine","---------------");
		
		double_line=new EclipseRadioButton("doubleLine","=========== ");
		
		actual_result=new EclipseRadioButton("actualResult","Actual Total");
		reverse_result=new EclipseRadioButton("reverseResult","Reverse Result");
		
		// The two groups keep exactly one choice selected within line style and within result.
		ButtonGroup b=new ButtonGroup();
		b.add(no_line);
		b.add(single_line);
		b.add(double_line);
		
		
		ButtonGroup b2=new ButtonGroup();
		b2.add(actual_result);
		b2.add(reverse_result);
		
		JPanel p=new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(no_line);
		p.add(single_line);
		p.add(double_line);
		
		JPanel p1=new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(actual_result);
		p1.add(reverse_result);
		p.setBorder(BorderFactory.createTitledBorder("Total Line"));
		p1.setBorder(BorderFactory.createTitledBorder("Total Result"));
		JPanel p2=new JPanel(new GridLayout(2,1));
		
		p2.add(p);
		p2.add(p1);
		
		this.setLayout(new BorderLayout());
		add(p2,BorderLayout.NORTH);
		
		JPanel p3=new JPanel(new FlowLayout(FlowLayout.CENTER));
		p3.add(new EButton("","OK",'O',this));
		p3.add(new EButton("","Cancel",'C',this));
		add(p3,BorderLayout.SOUTH);
		
		setTitle("Line Options");
		if(v_only)
			setTitle("Line Options [View Only]");		

		// Registering the buttons lets view-only mode lock all five choices.
		addViewOnlyComponent(no_line);
		addViewOnlyComponent(single_line);
		addViewOnlyComponent(double_line);
		addViewOnlyComponent(actual_result);
		addViewOnlyComponent(reverse_result);
	}
	
	protected void display()
	{
		EDynArray type=data.get(1,10);
		EDynArray credit=data.get(1,11);
		// Double is checked first, so a record flagged at both sub-positions 1 and 2 shows as
		// double, and an empty field shows None.
		if(type.toBoolean(1,1,2))
		{
			double_line.setSelected(true);
		}else if(type.toBoolean(1,1,1))
		{
			single_line.setSelected(true);
		}else
		{
			no_line.setSelected(true);
		}
		// Field 11 reading as true shows Reverse Result; anything else shows Actual Total.
		if(credit.toBoolean())
		{
			reverse_result.setSelected(true);
		}else
		{
			actual_result.setSelected(true);
		}
	}
	
	public void save()
	{
		if(isViewOnly())
			return;
		
		if(no_line.isSelected())
		{
			data.set(1,10,"");
		}else if(single_line.isSelected())
		{
			// The field is cleared before a flag is set so that only one sub-position is marked;
			// for example, single stores "1" at sub-position 1 and leaves 2 empty.
			data.set(1,10,"");
			data.set(1,10,1,"1");
		}else if(double_line.isSelected())
		{
			data.set(1,10,"");
			data.set(1,10,2,"1");
		}
		if(actual_result.isSelected())
		{
			data.set(1,11,"");
		}else
		{
			// Reverse stores "1", while Actual stores an empty value, which display reads back as
			// not reversed.
			data.set(1,11,"1");
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("OK"))
		{
			save();
			ret_val=OK;
		}
		closeWindow();
	}
	
	public String getReturnValue()
	{
		return ret_val;
	}
	
	public EDynArray getLineData()
	{
		return data;
	}
}
