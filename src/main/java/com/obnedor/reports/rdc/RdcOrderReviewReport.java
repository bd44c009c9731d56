/*
 * Gathers a branch selection, a date range, a salesperson, a purge day count and a source, then
 * passes them as a seven-attribute parameter list to the order review server routine. A blank
 * branch blocks the run.
 */
package com.obnedor.reports.rdc;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class RdcOrderReviewReport extends AbstractReportPane
	{	
		// components
		private BranchInputField branch_input;
		private DateInput start_date_input;
		private DateInput end_date_input;
		private InputField salesperson_input;
		private NumberInput days_purge_input;
		private InputField source_input;
		
		public RdcOrderReviewReport()
			{
				// Builds the pane with no selection type, so the inputs below are the only
				// criteria.
				super(AbstractReportPane.NO_SELECTION_TYPE);
			}

		
		/**
		 * @see com.obnedor.reports.AbstractReportPane#buildComponents()
		 */
		protected void buildComponents()
			{
				// branch
				branch_input = new BranchInputField("Branch", 10, 1, false, false);
				// Marks the branch as the pane's initial ID field; runReportAllowed requires a
				// branch ID.
				branch_input.setAsInitialIDField(true);
				
				// dates
				start_date_input = new DateInput("Start Date", true);
				end_date_input = new DateInput("End Date", true);
				// The verifier is not stored. It links the start and end date inputs through its
				// constructor.
				new StartEndDateVerifier(start_date_input, end_date_input, this);
				
				// salespeople
				salesperson_input = new InputField("Salesperson", new Validation("S:VERF.SALESMAN", "MCU"), 8, true);
				
				// purge days
				days_purge_input = new NumberInput("PurgeDays", 0, true);
				// Purge days range from 0 up to at most 999.
				days_purge_input.setMaximumRange(999);
				
				// source
				ControlValidation source_verf = new ControlValidation("RDC.ORDER.REVIEW.SOURCES");
				// Allowed sources come from the RDC.ORDER.REVIEW.SOURCES control record.
				source_input = new InputField("Source", source_verf, 12, true, "Sources", "");
				
				// layout
				InputPanel lpane = new InputPanel();
				lpane.add(new JLabel("Branch/Territory/All"), branch_input);
				lpane.add(new JLabel("Start Date"), start_date_input);
				lpane.add(new JLabel("End Date"), end_date_input);
				lpane.add(new JLabel("Salesperson"), salesperson_input);
				lpane.add(new JLabel("Number of Days to Purge"), days_purge_input);
				lpane.add(new JLabel("Source"), source_input);
				
				setLayout(new BorderLayout());
				add(lpane, BorderLayout.CENTER);		
			}
		
		/**
		 * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
		 */
		protected String getReportTitle()
			{
				return "RDC Order Review Report";
			}
		
		 /**
         * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
         */
        protected String getPhantomRoutine()
        	{
        		return "RDC.PHR.ORDER.REVIEW";
        	}
        
        /**
         * @see com.obnedor.reports.AbstractReportPane#getParameterList()
         */
        protected EDynArray getParameterList()
        	{
        		EDynArray param_list = new EDynArray();
        		
        		// The routine reads parameters by attribute position: 1 holds the selected
        		// branches, 2 the branch display text, 3 and 4 the start and end dates, and 5 to 7
        		// the salesperson, purge days and source IDs.
        		param_list.append(1, branch_input.getSelectedBranches());
        		param_list.append(2, branch_input.getDisplayString());
        		param_list.append(3, start_date_input.getEclipseDate());
        		param_list.append(4, end_date_input.getEclipseDate());
        		param_list.append(5, salesperson_input.getID());
        		param_list.append(6, days_purge_input.getID());
        		param_list.append(7, source_input.getID());
        		
        		return param_list;
        	}
        
        /**
         * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
         */
        public boolean runReportAllowed()
        	{
        		// A blank branch shows an error, refocuses the branch field and stops the run. The
        		// other fields are not checked here.
        		if (branch_input.getID().equals(""))
        			{
        				EclipseOptionPane.showErrorMessage("runReportAllowed", this, "Branch field must not be blank!", getTitle());
        				branch_input.requestFocus();
        				return false;
        			}
        		else
        			return true;
        	}
	}
