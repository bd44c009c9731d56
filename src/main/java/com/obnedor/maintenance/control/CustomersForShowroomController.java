package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ViewUserHistory;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

/**Customer maintenance control record that allows user to assign a showroom OE company to each branch
 * that is a valid OE company (multiple OE companies can be assigned to each showroom OE)
 * 
 */

public class CustomersForShowroomController extends ControlBranchMaint
{
	/** default constructor. Sets whether on multi-branch screen */
	public CustomersForShowroomController()
	{//defaults to multibranch
		this.setMultiValue(true);
	}
	
	/** returns EclipseTableColumn that is a validation of verf.br.cus */
	@Override
	public EclipseTableColumn createTableColumn()
	{
		return TableColumnFactory.createInputTableColumn("Customers For Showroom OE", new EntityBranchValidation(), -1, true, false, 20, "Customers For Showroom OE","");
	}
	
	/**Overridden to read the descriptions for all branches and pass them to 
	 * parent on frame open.
	 * @param evt Event passed by EclipseFrame when the frame opens.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		
		super.frameOpened(evt);// sets the full_data, old_full_data and table
		int nBranches = Tools.dcount(full_data, '\u00fe');
		EDynArray des = new EDynArray();
		EDynArray temp;
		int ncus;
		// First pass collects the customer IDs of every "**Multiple**" branch into one list so
		// convertIDS is called once rather than per branch.
		for(int j=1; j<=nBranches; j++){
			temp = new EDynArray(full_data.get(j,2).raiseString(2));
			if(temp.get(2).toString().equals("**Multiple**"))
				des.append(1, temp.get(1));
		}

		des = new EDynArray(Tools.convertIDS(des, "TENTITY;X;1;1"));

		for(int j =1; j<=nBranches; j++){
			temp = new EDynArray(full_data.get(j,2).raiseString(2));//this places the index of the 
																				//key array onto the descriptions array
			if(temp.get(2).toString().equals("**Multiple**")){
				ncus= Tools.dcount(temp.get(1), '\u00fd');
				EDynArray names = new EDynArray();
				for(int i=1; i<=ncus; i++){
					// Takes names from the front of the converted list in the same branch order as
					// the first pass; both loops must keep identical order and filter.
					names.append(des.remove(2,1));
				}
				full_data.set(j,2,2,names.lowerString(3));
			}
		}
		// The baseline is taken after the names are filled in, so loading them does not count as
		// an edit.
		old_full_data = full_data.clone();
		table.setData(full_data);
	}
	
	/** Validation that calls OE company validation routine on an entity maintenance code */
	private class EntityBranchValidation extends Validation
	{
		/** default constructor. Builds using OE company code validator text */
		public EntityBranchValidation()
		{
			super("S:VERF.BR.CUS", "TENTITY;X;1;1");
		}
		
		@Override
		public int validate(InputField field, Object word, boolean help,
				String validation_mode)
		{
			
			// The branch in column 0 of the selected row is appended so VERF.BR.CUS checks the
			// customer against that branch.
			super.setValidationString("S:VERF.BR.CUS,"+table.getValueAt(table.getSelectedRow(),0).toString());
			// view user history
			if (help && word.toString().equals("")) 
			{
				ViewUserHistory history = new ViewUserHistory(6);
				word = EclipseWindowController.showDialog(field.getContentPane(), history, true);

				// If some user history is selected, we consider a true value has been entered.
				if (word.equals(""))
				{
					fireInvalidData(field);
					return 1;
				}
				// A leading "." is put before the chosen history entry before it goes to the
				// parent validation.
				word = "." + word;
			}

			return super.validate(field, word, help, validation_mode);
		}

		@Override
		public String[] getValidationModes() 
		{
			return new String[] { "Customer Index" };
		}
	}
	
}
