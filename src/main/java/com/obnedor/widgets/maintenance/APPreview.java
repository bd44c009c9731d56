package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class APPreview extends AbstractWidgetParamPanel
{
    protected BranchInputField branch;
    protected DateInput start_date;
    protected DateInput end_date;
    protected InputField approved;
    protected InputField terms_input;
    protected InputField vendor_input;
    protected InputField type_input;
    protected InputField batch_input;
    protected InputField status_input;
    protected InputField sortby_input;
    protected EclipseCheckBox resChkBox;
    protected EclipseCheckBox recChkBox;
    protected String addlSelectionValue = "";
    protected EclipseTable print_stat_table;
    protected DataValidation approved_val;
    protected DataValidation stat_val;
    protected DataValidation sort_val;

    public APPreview()
    {
        try
        {
        	// The subroutine fills two arguments, and arg 0 supplies the control settings used
        	// below.
        	EclipseSubroutine sbr = new EclipseSubroutine("AP.PREVIEW.QUEUE.INIT",2);
			sbr.call();
			EDynArray ctrl_settings = new EDynArray(sbr.getArg(0));
			EDynArray reprint_settings = new EDynArray(sbr.getArg(1));
        	 
             // Attribute 3 is raised so it can be read as two attributes: get(1) holds the
             // approval ids and get(2) their display strings. The first pair becomes the default
             // value.
             EDynArray approv_list = ctrl_settings.get(3).raise(1);

             branch = new BranchInputField("Branch", 15, true, false, false);
             branch.setPreferredWidth(10);
             start_date = new DateInput("Start Date", true);
             end_date = new DateInput("End Date", true);
             start_date.setPreferredWidth(10);
             end_date.setPreferredWidth(10);

             approved_val = new DataValidation();
             approved_val.setDataList(approv_list.get(1), approv_list.get(2));
             approved = new InputField("Approved", approved_val, 15, true);
             approved.setValue(approv_list.toString(1, 1), approv_list.toString(2, 1));

             terms_input = new InputField("Terms", new Validation("S:VERF.INP.PTERMS", "MCU"), 12, true);

             vendor_input = new InputField("Vendor", new VendorValidation(), 40, true);

             type_input = new InputField("APPreview Type", new ControlValidation("VALID.VEN.TYPES"), 10, true);

             batch_input = new InputField("Batch", new Validation(), 12, true);

             stat_val = new DataValidation();
             // Status uses attribute 1 for both the ids and the display text.
             stat_val.setDataList(ctrl_settings.get(1), ctrl_settings.get(1));
             status_input = new InputField("APPreview Status", stat_val, 15, true, "Payable Status", "");

             sort_val = new DataValidation();
             // Sort choices come from attribute 2, and its first value is preselected.
             sort_val.setDataList(ctrl_settings.get(2), ctrl_settings.get(2));
             sortby_input = new InputField("Sort", sort_val, 30, true);
             sortby_input.setValue(ctrl_settings.get(2, 1).toString());
             
             // the two check boxes are mutually exclusive
             resChkBox = new EclipseCheckBox("Resolved", "Show Only Resolved Items", false);
             recChkBox = new EclipseCheckBox("UnReceived", "Show Only Un-Received Orders", false);
             // The other box is cleared only when this box gets a non-empty id, so unchecking a
             // box leaves its partner alone.
             resChkBox.addInputChangeListener(new InputChangeListener() {
				public void inputValueChanged(InputChangeEvent e) {
					if (!e.getNewID().equals(""))
						recChkBox.clearValue();
				}
            });
            
            recChkBox.addInputChangeListener(new InputChangeListener() {
				public void inputValueChanged(InputChangeEvent e) {
					if (!e.getNewID().equals(""))
						resChkBox.clearValue();
				}
            });
        }
        catch (Exception e)
        {
        	return;
        }

       // Stacks the two check boxes in one column. The empty titled border only draws a frame.
       JPanel stat = new JPanel(new GridLayout(2, 1));
       resChkBox.setSelected(false);
       recChkBox.setSelected(false); 
       stat.add(resChkBox);
       stat.add(recChkBox);
       stat.setBorder(BorderFactory.createTitledBorder(""));

        // Grid of titled boxes, three to a row: the column resets to 0 and the row advances after
        // each third box. With weightx 1, the columns share the extra width.
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;

        JPanel p1 = new JPanel(new GridBagLayout());

        p1.add(createTitledBox("Branch/Tr/All", branch), gc);
        gc.gridx++;
        p1.add(createTitledBox("Start Date", start_date), gc);
        gc.gridx++;
        p1.add(createTitledBox("End Date", end_date), gc);
        gc.gridx = 0;
        gc.gridy++;
        p1.add(createTitledBox("Vendor", vendor_input), gc);
        gc.gridx++;
        p1.add(createTitledBox("Terms", terms_input), gc);
        gc.gridx++;
        p1.add(createTitledBox("Approved", approved), gc);
        gc.gridx = 0;
        gc.gridy++;
        p1.add(createTitledBox("Type", type_input), gc);
        gc.gridx++;
        p1.add(createTitledBox("Batch", batch_input), gc);
        gc.gridx++;
        p1.add(createTitledBox("Status", status_input), gc);
        gc.gridx = 0;
        gc.gridy++;        
        p1.add(createTitledBox("Sort By", sortby_input), gc);
        
        setLayout(new GridBagLayout());

        // The field grid takes all the extra width, and the check box column keeps its preferred
        // width.
        GridBagConstraints g = Tools.createConstraints();
        g.weightx = 1;
        add(p1, g);
        g.gridx = 1;
        g.weightx = 0;
        g.weighty = 0;
        add(stat, g);
        g.fill = GridBagConstraints.BOTH;
    }

   
	/**
	 * The display strings are saved alongside the ids so that loadData can restore the shown text
	 * without looking it up again. "display branch" is also what loadData uses to spot the ALL
	 * case.
	 */
	public WidgetParameters getParameters() 
	{
		WidgetParameters param = new WidgetParameters();
		// multi-valued IDs are stored comma-separated
		param.addParameter("branch", branch.getID().replace('\u00fd', ','));
        param.addParameter("start date", start_date.getID());
        param.addParameter("start date display", start_date.getDisplayString());
        param.addParameter("end date", end_date.getID());
        param.addParameter("end date display", end_date.getDisplayString());
        param.addParameter("approved", approved.getID());
        param.addParameter("approved display", approved.getDisplayString());
        param.addParameter("vendor", vendor_input.getID());
        param.addParameter("type", type_input.getID());
        param.addParameter("terms", terms_input.getID());
        param.addParameter("sort", sortby_input.getID());
        param.addParameter("batch", batch_input.getID());
        param.addParameter("status", status_input.getID().replace('\u00fd', ','));
        param.addParameter("resolved", resChkBox.getValue());
        param.addParameter("unreceived", recChkBox.getValue());
        param.addParameter("display branch", branch.getDisplayString());
		return param;
	}

	/**
	 * The component sits in CENTER, so it fills the box inside the titled border.
	 */
	protected JPanel createTitledBox(String title, Component component)
    {
        JPanel p = new JPanel(new BorderLayout());
        p.add(component, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));

        return p;
    }
    

    /**
     * Both the branch check and the date check show an error, move focus to the field at fault and
     * return false.
     */
    public boolean windowCloseAllowed(ContentPane contentPane)
    {
        if (branch.getID().equals(""))
        {
        	EclipseOptionPane.showErrorMessage("inputOK1", contentPane, "A branch must be selected ! ");
        	branch.requestFocus();
            return false;
        }

        // Both dates are compared as ints. A value of 0 on either side skips the order check. For
        // example, start 200 with end 150 is rejected, while start 200 with end 0 passes.
        int start_dt = Tools.uniInt(start_date.getID());
        int end_dt = Tools.uniInt(end_date.getID());
        if (start_dt != 0 && end_dt != 0 && start_dt > end_dt)
        {
            String msg = "The start date cannot be greater than the end date.";
            EclipseOptionPane.showErrorMessage("dateError", contentPane, msg);
            start_date.requestFocus();
            return false;
        }
        return true;
    }

    public void loadData(WidgetParameters param) 
    {
		if (param.getNonNullParamValue("display branch").equals("ALL"))
			branch.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		else			
			branch.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
         
            batch_input.setValue(param.getNonNullParamValue("batch"));
            // The date ids and display strings are restored separately, so the saved display text
            // is shown unchanged.
            start_date.setID(param.getNonNullParamValue("start date"));
            start_date.setDisplayString(param.getNonNullParamValue("start date display"));
            end_date.setID(param.getNonNullParamValue("end date"));
            end_date.setDisplayString(param.getNonNullParamValue("end date display"));
            approved.setValue(param.getNonNullParamValue("approved"));
            approved.setDisplayString(param.getNonNullParamValue("approved display"));

            vendor_input.setValue(param.getNonNullParamValue("vendor"));
             // For a numeric vendor id, the name shown is read from value 1.1 of attribute 1 of
             // the ENTITY record. A missing record is treated as empty, and an empty record leaves
             // the display as setValue left it.
             if (Tools.isNumeric(vendor_input.getID()))
             {
                EDynArray e = Tools.readRecord("ENTITY", vendor_input.getID(), 1);
                if (e == null)
                	e = new EDynArray();

                if (e.toBoolean())
    		            vendor_input.setDisplayString(e.toString(1, 1, 1));
             }

             type_input.setValue(param.getNonNullParamValue("type"));
             terms_input.setValue(param.getNonNullParamValue("terms"));
             sortby_input.setValue(param.getNonNullParamValue("sort"));
             status_input.setValue(param.getNonNullParamValue("status").replace(',', '\u00fd'));  
             resChkBox.setValue(param.getNonNullParamValue("resolved"));
             recChkBox.setValue(param.getNonNullParamValue("unreceived"));
     }

     
}
