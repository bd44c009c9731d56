/*
 * Builds a parameter panel with start and end dates and an error type chosen from three fixed
 * labels. getParameters and loadData use the keys "start date", "end date" and "error type". The
 * panel sets no rules for closing.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.LabelBorder;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AvalaraError extends AbstractWidgetParamPanel
{
  
	protected DateInput startDate = new DateInput("start_date");
	protected DateInput endDate = new DateInput("end_date");
	protected InputField errorType;
	
    public AvalaraError()
    {
		// All three labels are appended to attribute 1, so the validation list holds them as
		// values of a single attribute.
		EDynArray errorTypes = new EDynArray();
    	errorTypes.append(1, "Tax Mismatch");
    	errorTypes.append(1, "Avalara Error");
    	errorTypes.append(1, "Communication Failure");
    	
      	errorType = new InputField("error_type", new DataValidation(errorTypes), -1, true);
      	  	
        startDate.setPreferredWidth(15);
        endDate.setPreferredWidth(15);
        errorType.setPreferredWidth(15);
      
       
		// Each input is wrapped in a labelled box before being added in order to the InputPanel.
		InputPanel topInp = new InputPanel();
     
		topInp.add(createTitledBox("Start Date",startDate,'S'));
		topInp.add(createTitledBox("End Date",endDate,'E'));
		topInp.add(createTitledBox("Error Type",errorType,'T'));
		
		setLayout(new BorderLayout());
		add(topInp);
    }

	/**
	 * setLabelFor lets the label's mnemonic key move focus to the component. The label is handed
	 * to a LabelBorder at TOP_LEFT instead of being added as a child.
	 */
	private JPanel createTitledBox(String title, Component component, char mnemonic)
    {	
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(component);
		LabelBorder lb = new LabelBorder(p,label,LabelBorder.TOP_LEFT);
		p.setBorder(lb);
		p.add(component,BorderLayout.CENTER);
    	return p;  
    }

	public WidgetParameters getParameters() 
	{
		WidgetParameters param = new WidgetParameters();
		param.addParameter("start date", startDate.getID());
		param.addParameter("end date", endDate.getID());
		param.addParameter("error type", errorType.getID());
		return param;
	}

	/**
	 * No checks are made here, so the window can always close.
	 */
	public boolean windowCloseAllowed(ContentPane contentPane) 
	{
		return true;
	}

	/**
	 * Only ids are restored, because getParameters saves no display strings for this panel.
	 */
	public void loadData(WidgetParameters param) {
		startDate.setID(param.getNonNullParamValue("start date"));
		endDate.setID(param.getNonNullParamValue("end date"));
		errorType.setID(param.getNonNullParamValue("error type"));
	}

}
