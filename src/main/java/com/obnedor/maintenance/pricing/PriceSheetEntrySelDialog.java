package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/** Implements a dialog for selecting various customizations relating
 * to products included in the price sheet.
 */

public class PriceSheetEntrySelDialog extends ContentPane implements ActionListener
{

	private InputField discount_input;
	private EclipseCheckBox null_box;
	private InputField sortby_input;
	private InputField index_input;
	private NumberInput desc_input;
	private InputField entity_input;
	/**
	 * Never null after construction, so `frameOpened` and `getReturnValue` can read it directly.
	 */
	private EDynArray selection_criteria;
	/**
	 * True only when the dialog was closed with OK; Cancel or any other command returns the
	 * criteria unchanged.
	 */
	private boolean update;
	
	public PriceSheetEntrySelDialog(EDynArray sel_crit)
	{
		selection_criteria = sel_crit;
		if (selection_criteria == null)
			selection_criteria = new EDynArray();
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("OK"))
			update = true;
		else
			update = false;
		closeWindow();
	}
	
	public String getReturnValue()
	{
		String ret_val = selection_criteria.toString();
		if (update)
		{
			// Commas replace the discount input's own delimiters so its values do not split the
			// outer list. For example, classes A and B become "A,B" as value 1.
			ret_val = discount_input.getID().replace('\u00fd', ',') + '\u00fd' + 
			null_box.getValue() + '\u00fd' +
			sortby_input.getID() + '\u00fd' +
			index_input.getID() + '\u00fd' +
			desc_input.getID() + '\u00fd' +
			entity_input.getID();
		}
		return ret_val;
	}
	
	public void frameOpened(EclipseFrameEvent ev)
	{
		discount_input.setValue(Tools.replace(
			selection_criteria.get(1,1),",",'\u00fd'));
		null_box.setSelected(Tools.uniBoolean(selection_criteria.get(1,2)));
		sortby_input.setValue(selection_criteria.get(1,3));
		index_input.setValue(selection_criteria.get(1,4));
		desc_input.setValue(selection_criteria.get(1,5));
		String ent_id = selection_criteria.get(1,6).toString();
		// The entity is shown only when its ENTITY record exists, with the first field as its
		// display text.
		if (!ent_id.equals(""))
		{
			EDynArray ent = Tools.readRecord("ENTITY",ent_id,1);
			if (ent != null)
			{
				entity_input.setID(ent_id);
				entity_input.setDisplayString(ent.get(1,1).toString());
			}
		}
	}
	
	public void initContent()
	{
		// The choices come from `disc_classes`, so `setAvailDiscClasses` has an effect only if
		// called before this method.
		discount_input = new InputField("Discount",
			new DataValidation(disc_classes),50,true,
			"Discount","");
		discount_input.setPreferredWidth(25);
		null_box = new EclipseCheckBox("Null Basis","Null Basis Only");
		sortby_input = new InputField("Sort By",
			new DataValidation(",Sort Code,Product ID,Status,Description,Prod Sequence"),15,true);
		index_input = new InputField("Index",new DataValidation(",Primary,Catalog,Both"),7,true);
		desc_input = new NumberInput("Description",0);
		entity_input = new InputField("Entity",new Validation("S:VERF.ENT.ID",
			"TENTITY;X;9;1"),30,true);
		InputPanel p1 = new InputPanel();
		p1.add("Select Discount Class",discount_input);
		p1.add("Sheet Sort By",sortby_input);
		p1.add("Product Index Type",index_input);
		p1.add("Maximum Lines of Description",desc_input);
		p1.add("Entity",entity_input);
		p1.add(null_box);
		EButton ok = new EButton("OK Button","OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');
		EButton cancel = new EButton("Cancel Button","Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		JPanel bp = new JPanel();
		bp.add(ok);
		bp.add(cancel);
		setLayout(new BorderLayout());
		add(p1,BorderLayout.CENTER);
		add(bp,BorderLayout.SOUTH);
		pack();
		setTitle("Price Sheet Item Selection");
	}
	
	public void setAvailDiscClasses(EDynArray disc_classes)
	{
		this.disc_classes = disc_classes;
	}
	
	/**
	 * Starts as an empty array, so the discount validation has no choices unless
	 * `setAvailDiscClasses` supplies them.
	 */
	private EDynArray disc_classes = new EDynArray();
}
