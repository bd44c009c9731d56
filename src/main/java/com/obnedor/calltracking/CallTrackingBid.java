/*
 * Shows a small form that turns a call-tracking log into a sales order bid and opens the new order
 * for editing. The constructor builds the fields and layout. When the frame opens, display() fills
 * them from the JOB.TRACKING.OE.INIT subroutine. On OK, createBid() validates the inputs, saves
 * the log and calls JOB.TRACKING.OE.CREATE. A successful call replaces this pane with an
 * OrderEntry window. The use_hours flag, fixed at construction, decides whether a product is
 * required, whether it can be edited and whether the quoted-amount question is asked.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.orderentry.OrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CallTrackingBid extends ContentPane
	implements ActionListener
{
	protected TrackingLog tracking_log;
	protected BranchInputField branch_field;
	protected InputField customer_field;
	protected InputField status_field;
	protected InputField product_field;
	/**
	 * Fixed for the pane's lifetime; passed to both subroutines as "1" or "0" and used to relax
	 * the product rules.
	 */
	protected boolean use_hours;

	public CallTrackingBid(TrackingLog log, boolean use_hours)
	{
		this.tracking_log = log;
		this.use_hours = use_hours;

		// View-only mode comes from the log itself, so a read-only log gives a read-only form.
		setViewOnly(log.isViewOnly());

		initComponents();
		createContent();
	}

	public String getTitle()
	{
		return "Sales Order Input - " + tracking_log.getID();
	}

	public String getReturnValue()
	{
		return "";
	}

	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();

		if (command.equals("Cancel"))
		{
			closeWindow();
		}
		else if (command.equals("OK"))
		{
			createBid();
		}
	}

	/**
	 * Validation runs in order: customer first, then product unless use_hours is set. Each failure
	 * shows a warning and creates nothing.
	 */
	protected void createBid()
	{
		// actual bid creation
		if (this.customer_field.getID().equals(""))
		{
			EclipseOptionPane.showMessageDialog("createBid1", this,
				"The customer must be filled in to create a bid.", 
			getTitle(), EclipseOptionPane.WARNING_MESSAGE);
		}
		else
		{
			if (!use_hours && this.product_field.getID().equals(""))
			{
				EclipseOptionPane.showMessageDialog("createBid2",this, "The product must be filled in to create a bid.",
					getTitle(), EclipseOptionPane.WARNING_MESSAGE);
			}
			else
			{
				// ask if a bid with quoted dollar amount

				boolean answer = false;

				// The quoted-amount question is asked only in product mode and only when log field
				// 53, value 1, is true. Otherwise quote_ovrd stays false.
				if (!use_hours && Tools.uniBoolean(tracking_log.getField(53, 1)))
				{
					int result = EclipseOptionPane.showConfirmDialog("createBid3",
						this, "Generate bid with quoted dollar amount?",
						getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

					// Cancel abandons the whole bid, including the log save and the refresh below.
					// No only continues with answer false.
					if (result == EclipseOptionPane.CANCEL_OPTION)
					{
						return;
					}
					else if (result == EclipseOptionPane.YES_OPTION)
					{
						answer = true;
					}
				}

				boolean quote_ovrd = answer;

				try
				{
					// The log is saved before the subroutine runs, so the server sees current
					// data. A view-only log is not written.
					if (!tracking_log.isViewOnly())
					{
						tracking_log.update();
					}

					EclipseSubroutine subr = new EclipseSubroutine(
						"JOB.TRACKING.OE.CREATE", 11);
					subr.setArg(2, tracking_log.getID());
					subr.setArg(3, product_field.getID());
					subr.setArg(4, customer_field.getID());
					subr.setArg(5, status_field.getID());
					subr.setArg(6, branch_field.getSelectedBranches());
					subr.setArg(7, tracking_log.getField(5));
					subr.setArg(8, use_hours ? "1" : "0");
					subr.setArg(9, quote_ovrd ? "1" : "0");
					subr.call();

					// On return, arg 0 holds the new order ID, arg 1 the generation and arg 10 an
					// error text. An empty arg 10 means success.
					String oid = subr.getArg(0);
					int gen = Tools.uniInt(subr.getArg(1));
					String err = subr.getArg(10);

					// A generation of 0, or a non-numeric value read as below 1, is raised to 1
					// before OrderEntry receives it.
					if (gen < 1)
					{
						gen = 1;
					}

					if (!err.equals(""))
					{
						EclipseOptionPane.showErrorMessage("createBid4", this, err, getTitle());
						// This early return skips the refresh at the end, so the log is refreshed
						// only on success or after an exception.
						return;
					}
					else
					{
						// The base closeWindow is called directly, so any override of closeWindow
						// in this class is bypassed when handing off to order entry.
						super.closeWindow();

						OrderEntry entry = new OrderEntry(
							"S", oid, false, gen);

						EclipseWindowController.createWindow(this, entry);
					}
				}
				catch (Exception e)
				{
					LOGGER.error(
						"Failed to complete call to subroutine JOB.TRACKING.OE.CREATE.", e);
				}

				tracking_log.refresh();
			}
		}
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		display();
	}

	protected void display()
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("JOB.TRACKING.OE.INIT",
				7);
			subr.setArg(0, tracking_log.getField(19));
			subr.setArg(1, use_hours ? "1" : "0");
			subr.call();
			product_field.setID(subr.getArg(2));
			product_field.setDisplayString(subr.getArg(3));

			// Arg 4 is a customer display name. Only when it is non-empty does log field 19 become
			// the customer ID, so an empty name leaves the customer blank.
			if (!subr.getArg(4).equals(""))
			{
				customer_field.setID(tracking_log.getField(19).toString());
				customer_field.setDisplayString(subr.getArg(4));
			}

			// Arg 5 holds the branch list as dynamic-array text, and arg 6 holds the initial
			// status.
			branch_field.setSelectedBranches(new EDynArray(subr.getArg(5)));
			status_field.setValue(subr.getArg(6));
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to display.", e);
		}
	}

	protected void initComponents()
	{
		branch_field = new BranchInputField("", 3, false, false);
		customer_field = new InputField("", new CustomerValidation(), -1, false);
		status_field = new InputField("", new DataValidation(",B,C,I"), -1, false);
		product_field = new InputField("", new ProductValidation(), -1, false);
		Dimension size = branch_field.getPreferredSize();
		// Only the width is forced to 250; the field keeps its own preferred height.
		size.width = 250;
		branch_field.setPreferredSize(size);
		addViewOnlyComponent(customer_field);
		addViewOnlyComponent(status_field);
		addViewOnlyComponent(branch_field);

		// In hours mode the product is read-only and stays out of the view-only group, so
		// switching view-only mode does not make it editable.
		if (use_hours)
		{
			product_field.setEditable(false);
		}
		else
		{
			addViewOnlyComponent(product_field);
		}
	}

	protected void createContent()
	{
		JPanel ins = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		ins.add(Tools.createLabel("Branch", 'B', branch_field), c);
		ins.add(Tools.createLabel("Customer", 'C', customer_field), c);
		ins.add(Tools.createLabel("Status", 'S', status_field), c);
		ins.add(Tools.createLabel("Product", 'P', product_field), c);
		// Labels go in one column and inputs in the next, both in the same order. Reordering one
		// group without the other would misalign labels and fields.
		c.gridx++;
		c.weightx = 1;
		ins.add(branch_field, c);
		ins.add(customer_field, c);
		ins.add(status_field, c);
		ins.add(product_field, c);
		ins.setBorder(BorderFactory.createTitledBorder(""));

		EButton ok = new EButton("", "OK");
		EButton cancel = new EButton("", "Cancel");
		ok.setMnemonic('O');
		cancel.setMnemonic('C');
		ok.addActionListener(this);
		cancel.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(ok);
		buttons.add(cancel);
		setLayout(new BorderLayout());
		add(ins, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private static final Logger LOGGER = Logger.getLogger(CallTrackingBid.class);
}
