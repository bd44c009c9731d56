/*
 * Collects a sales formula, a GP % formula, a base year and an apply-to-all flag, checking each
 * formula as it changes through the JAVA.PARSE.FORMULA host subroutine. A valid formula is
 * replaced by its parsed form, and its multiplier and constant are stored at slot 1 for sales and
 * slot 2 for GP %. An invalid or declined formula reverts to its previous text. OK sets the return
 * value to OK and Cancel sets it to empty, so callers check getReturnValue before using the
 * getters.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SalesBudgetFormula extends ContentPane implements InputChangeListener
{
	public String getReturnValue()
	{
		return return_val;
	}

	public String getTitle()
	{
		return "Sales Budget Formula";
	}

	public void initContent()
	{
		sls_form = new InputField("sls_form", null, -1, true);
		sls_form.setPreferredWidth(15);
		sls_form.addInputChangeListener(this);

		gp_form = new InputField("gp_form", null, -1, true);
		gp_form.addInputChangeListener(this);

		form_type = new InputField("form_type", new DataValidation(",This Year Actual,Last Year Actual"), -1, true);
		apply_all = new InputField("apply_all", new YNValidation(), 4, true);

		// The base starts as This Year Actual, matching the initial border title.
		form_type.setValue("This Year Actual");
		form_type.addInputChangeListener(this);
		apply_all.setDisplayString("No");

		// OK button
		EButton ok = new EButton("", "OK", 'O', this);
		// Cancel Button
		EButton cancel = new EButton("", "Cancel", 'C', this);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(ok);
		p.add(cancel);

		InputPanel ip = new InputPanel();
		ip.add("Budget From", form_type);

		InputPanel p2 = new InputPanel();
		p2.add("Budgeted Sales Formula", sls_form);
		p2.add("Budgeted GP % Formula", gp_form);
		p2.add("Apply To All Customers", apply_all);

		border_label.setText("This Year Actual");
		LabelBorder border = new LabelBorder(p2, border_label, LabelBorder.TOP_CENTER);
		p2.setBorder(border);

		setLayout(new BorderLayout());
		add(ip, BorderLayout.NORTH);
		add(p2, BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	public EDynArray getMults()
	{
		return muls;
	}

	public EDynArray getConsts()
	{
		return consts;
	}

	public boolean applyAll()
	{
		return Tools.uniBoolean(apply_all.getID());
	}

	public String getSalesFormula()
	{
		return sls_form.getID();
	}

	public String getGPPFormula()
	{
		return gp_form.getID();
	}

	public String getFormulaType()
	{
		return form_type.getID();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			return_val = "OK";
			closeWindow();
		}
		else if (e.getActionCommand().equals("Cancel"))
		{
			return_val = "";
			closeWindow();
		}
	}

	/**
	 * A change of base retitles the formula border, and formula edits are parsed with the old text
	 * kept for reverting.
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		if (e.getSource().equals(form_type))
			border_label.setText(e.getNewID());
		else if (e.getSource().equals(sls_form))
			checkFormula(true, e.getNewID(), e.getOldID());
		else if (e.getSource().equals(gp_form))
			checkFormula(false, e.getNewID(), e.getOldID());
	}

	/**
	 * The subroutine takes the entered text in slot 0 and returns the formula, multiplier,
	 * constant, error flag and message in slots 0 to 4.
	 */
	protected void checkFormula(boolean sls, String value, String old_val)
	{
		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.PARSE.FORMULA", 5);
			sub.setArg(0, value);
			sub.call();

			String form = sub.getArg(0);
			String mul = sub.getArg(1);
			String const_ = sub.getArg(2);
			boolean err_flag = Tools.uniBoolean(sub.getArg(3));
			String err_msg = sub.getArg(4);

			// On a parse error the message is shown and the field is restored and refocused, while
			// muls and consts keep their earlier entries.
			if (err_flag)
			{
				EclipseOptionPane.showMessageDialog("checkFormula", this, err_msg, getTitle(), EclipseOptionPane.PLAIN_MESSAGE);

				if (sls)
				{
					sls_form.setValue(old_val);
					sls_form.requestFocus();
				}
				else
				{
					gp_form.setValue(old_val);
					gp_form.requestFocus();
				}
			}
			else
			{
				// if multiplier or const is negative, then notify the user of such.
				boolean goon = true;

				// A negative multiplier or constant needs confirmation; for example, a multiplier
				// of -2 answered with No restores the old text.
				if (Tools.uniInt(mul) < 0 || Tools.uniInt(const_) < 0)
				{
					int op = EclipseOptionPane.showConfirmDialog("checkFormula", this, "The formula entered is negative. Do you want to continue ? ", getTitle(), EclipseOptionPane.YES_NO_OPTION);

					if (op != EclipseOptionPane.YES_OPTION)
						goon = false;
				}

				if (goon)
				{
					if (sls)
					{
						muls.set(1, mul);
						consts.set(1, const_);
						sls_form.setValue(form);
					}
					else
					{
						muls.set(2, mul);
						consts.set(2, const_);
						gp_form.setValue(form);
					}
				}
				else // goon was set to false.
				{
					if (!sls)
					{
						gp_form.setValue(old_val);
						gp_form.requestFocus();
					}
					else
					{
						sls_form.setValue(old_val);
						sls_form.requestFocus();
					}
				}
			}
		}
		catch (Exception ex)
		{
			// A failed call is only logged, so the field keeps the entered text and muls and
			// consts are unchanged.
			LOGGER.error("Failed to complete call to subroutine JAVA.PARSE.FORMULA.", ex);
		}
	}

	//
	// Class Members
	//
	private InputField sls_form;
	private InputField gp_form;
	private InputField form_type;
	private InputField apply_all;
	/**
	 * These stay empty until a formula passes checkFormula.
	 */
	private EDynArray muls = new EDynArray();
	private EDynArray consts = new EDynArray();
	private JLabel border_label = new JLabel();
	/**
	 * Empty until OK is pressed, and after Cancel.
	 */
	private String return_val = "";
	private static final Logger LOGGER = Logger.getLogger(SalesBudgetFormula.class);
}
