package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Prints user-defined documents (labels, say) for an order or payable: the user picks the document
 * format and the quantity, and the host program UD.DOC.PRINT prints them for the order, its
 * generation and the line (or the special ID the caller gives), with the carton data when printed
 * from carton packing.
 */
public class UserDefinedDocumentPrint extends ContentPane
{
	public UserDefinedDocumentPrint(String order_id, int gen, String line_id)
	{
		this.order_id = order_id == null ? "" : order_id;
		this.gen = gen;
		this.line_id = line_id == null ? "" : line_id;
		setTitle("Print User Defined Documents");
	}

	/**
	 * Where the print is started from: 1 order body or payable, 2 pick confirmation.
	 */
	public void setCallFrom(String call_from)
	{
		this.call_from = call_from;
	}

	public void setCartonData(EDynArray carton_data)
	{
		this.carton_data = carton_data;
	}

	public void setUFormat(String format)
	{
		this.format = format == null ? "" : format;
	}

	public void setUQty(String qty)
	{
		this.qty = qty == null ? "" : qty;
	}

	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		format_input = new InputField("udDocFormat", null, 20, false);
		format_input.setID(format);
		qty_input = new NumberInput("udDocQty");
		qty_input.setValue(qty.isEmpty() ? "1" : qty);
		InputPanel panel = new InputPanel();
		panel.add(new javax.swing.JLabel("Document Format"), format_input);
		panel.add(new javax.swing.JLabel("Quantity"), qty_input);
		add(panel, BorderLayout.CENTER);

		EButton print = new EButton("Print");
		print.addActionListener(e -> print());
		EButton cancel = new EButton("Cancel");
		cancel.addActionListener(e -> closeWindow());
		JPanel buttons = new JPanel();
		buttons.add(print);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
	}

	private void print()
	{
		if (format_input.getID().isEmpty())
		{
			EclipseOptionPane.showErrorMessage(this, "A document format is required.");
			return;
		}
		EclipseSubroutine subr = new EclipseSubroutine("UD.DOC.PRINT", 8);
		subr.setArg(0, order_id);
		subr.setArg(1, Integer.toString(gen));
		subr.setArg(2, line_id);
		subr.setArg(3, format_input.getID());
		subr.setArg(4, qty_input.getID());
		subr.setArg(5, call_from);
		subr.setArg(6, carton_data == null ? "" : carton_data.toString());
		try
		{
			subr.call();
			String error = subr.getArg(7);
			if (error != null && !error.isEmpty())
			{
				EclipseOptionPane.showErrorMessage(this, error);
				return;
			}
			setReturnValue("OK");
			closeWindow();
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine UD.DOC.PRINT.", e);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(UserDefinedDocumentPrint.class);
	private final String order_id;
	private final int gen;
	private final String line_id;
	private String call_from = "";
	private EDynArray carton_data;
	private String format = "";
	private String qty = "";
	private InputField format_input;
	private NumberInput qty_input;
}
