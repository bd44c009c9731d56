/*
 * Lets a user pick a shipment of an order, a sort option and a range of line numbers, then has a
 * server subroutine reorder that order's line items. initContent builds the input fields and
 * validations that every other method uses, so it has to run first. frameOpened presets the return
 * value to cancel and calls display, which runs the init subroutine to load the shipment and sort
 * option choices and keeps open_gens and sort_options for later. As the user edits,
 * inputValueChanged keeps the line number validations, field editability and range checks in step.
 * update, run from the OK button, turns the chosen sort option into a number, passes it with the
 * other inputs to the update subroutine, and marks the result OK before closing.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OEResortLineItems extends ContentPane implements ActionListener, InputChangeListener
	{
		/**
		 * Read-only field showing the order: the AR id at first, then the order id with a shipment
		 * suffix once a positive shipment is chosen.
		 */
		protected InputField order_id_field;
		protected InputField ship_date_field;
		protected InputField sort_by_field;
		protected InputField dictionaryItem;
		protected InputField from_field;
		protected InputField to_field;
		protected Ledger order;
		/**
		 * CANCEL_OPTION from frameOpened onward; becomes OK_OPTION only after the update
		 * subroutine returns without throwing.
		 */
		protected String return_value;
		protected Validation to_line_validation;
		protected Validation from_line_validation;
		protected Validation dictionaryValidation;
		/**
		 * Taken from argument 5 of the init subroutine and sent back unchanged as argument 6 of
		 * the update subroutine.
		 */
		protected String open_gens;
		/**
		 * Argument 6 of the init subroutine; serves both as the sort field's validation list and
		 * as the list searched in update to number the chosen option.
		 */
		protected String sort_options;
		/**
		 * Line item table of the order; its row count minus one is the highest line number the
		 * range checks accept.
		 */
		protected EclipseTable table;

		public final static String OK_OPTION = "OK";
		public final static String CANCEL_OPTION = "CANCEL";

		public OEResortLineItems(Ledger order, EclipseTable table)
		{
			super();
			setNoWindowCloseIfUnvalidated(true);
			this.order = order;
			this.table = table;
		}

		public String getTitle()
		{
			return "Line Item Resorting";
		}

		public String getReturnValue()
		{
			return return_value;
		}

		public void actionPerformed(ActionEvent evt)
		{
			String cmd = evt.getActionCommand();

			// Cancel closes without touching return_value, so the caller still reads
			// CANCEL_OPTION.
			if (cmd.equals("Cancel"))
				closeWindow();

			else if (cmd.equals("OK"))
				update();
		}

		protected void update()
		{
			// The sort number comes from Tools.locate on the chosen ID within sort_options; a
			// result below 1 falls back to option 4, and option 10 is the only one that needs the
			// dictionary item filled in.
			int sort_option = Tools.locate(sort_by_field.getID(), sort_options, 1, 1);

			if (sort_option < 1)
				sort_option = 4;

			else if (sort_option == 10)
			{
				String dictVal = dictionaryItem.getDisplayString();
				// With no dictionary item, the method returns before any subroutine call and the
				// window stays open with focus on that field.
				if (dictVal.equals(""))
				{
					EclipseOptionPane.showErrorMessage("checkDictionaryItem", this,
							"Dictionary Item field must be filled in.");
					dictionaryItem.requestFocus();
					return;
				}
			}
			try
			{
				OESubroutine subr = new OESubroutine(order, "JAVA.OE.SORT.ITEMS.UPD", 9, true);

				subr.setArg(0, order.getID());
				subr.setArg(1, "" + order.getGen());
				subr.setArg(2, ship_date_field.getID());
				subr.setArg(3, "" + sort_option);
				subr.setArg(4, from_field.getID());
				// A non-numeric to-line, such as an empty field, is sent as an empty string.
				if (Tools.isNumeric(to_field.getID()))
				{
					int to_id = Integer.parseInt(to_field.getID());
					// If line item has been deleted & is the last item
					String tempFill = table.getIDValueAt(to_id - 1, 1);
					if ((tempFill == null || tempFill.equals("")) && to_id > 0)
					{
						to_id = to_id - 1;
					}
					subr.setArg(5, to_id);
				}
				else
					subr.setArg(5, "");

				subr.setArg(6, open_gens);
				subr.setArg(7, dictionaryItem.getDisplayString());
				subr.call();

				// Reached only if call() did not throw; on an exception the window stays open and
				// return_value stays CANCEL_OPTION.
				return_value = OK_OPTION;
				closeWindow();

			}
			catch (Exception e)
			{
				String msg = "Error encountered while calling JAVA.OE.SORT.ITEMS.UPD.";
				// The extra text gathered by the error dialog is written to the log together with
				// the exception.
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}

		public void inputValueChanged(InputChangeEvent evt)
		{
			Object src = evt.getSource();
			String id = evt.getNewID();
			String oldID = evt.getOldID();
			if (src == from_field)
			{
				String orn = order_id_field.getID();
				to_line_validation.setValidationString("S:VERF.OE.LINE.NUM," + orn + "~" + id);
			}
			else if (src == ship_date_field)
			{
				// A positive shipment number adds "." plus that shipment's invoice id (via
				// Tools.padRight with '0', 3), or its gen id (with '0', 4) when no invoice id
				// exists.
				int gen = Tools.uniInt(id);
				String orn = order.getID();
				if (gen > 0)
				{
					orn += ".";
					if (!order.getField(Ledger.INVOICE_ID, gen).equals(""))
						orn += Tools.padRight(order.getField(Ledger.INVOICE_ID, gen), '0', 3);
					else
						orn += Tools.padRight(order.getField(Ledger.GEN_ID, gen), '0', 4);

					String base = "S:VERF.OE.LINE.NUM," + orn;
					to_line_validation.setValidationString(base);

					from_line_validation.setValidationString(base);

					// Line numbers can only be typed once a positive shipment is chosen.
					to_field.setEditable(true);
					from_field.setEditable(true);

				}
				else
				{
					to_field.setEditable(false);
					from_field.setEditable(false);
				}
				// Whichever branch ran, the order field shows the new key and both line fields are
				// cleared, since old numbers may not fit the new shipment.
				order_id_field.setValue(orn);
				to_field.setValue("");
				from_field.setValue("");

			}
			else if (src == sort_by_field)
			{
				// Only entering or leaving "Product Dictionary" changes the dictionary field;
				// moving between other options leaves it alone.
				if (id.equals("Product Dictionary"))
				{
					dictionaryItem.setEditable(true);
					dictionaryItem.requestFocus();
				}
				else
					if (oldID.equals("Product Dictionary"))
					{
						dictionaryItem.setEditable(false);
						dictionaryItem.setValue("");
						from_field.requestFocus();
					}
			}
			// Range checks run after the branch above, so a from-line change has already updated
			// the to-line validation.
			if (src == from_field || src == to_field)
			{
				int rowCnt = table.getRowCount() - 1;
				int start_line = Tools.uniInt(from_field.getID());
				int end_line = Tools.uniInt(to_field.getID());

				// An end equal to the start is rejected too, e.g. 5 to 5; the field just edited is
				// reset, the to-line to the last line and the from-line to 1.
				if (start_line >= 1 && end_line >= 1 && end_line <= start_line)
				{
					EclipseOptionPane.showErrorMessage("inputValueChanged", this,
							"The ending line must be after the beginning line.");

					if (src == to_field)
					{
						to_field.setID("" + rowCnt);
						to_field.setDisplayString("" + rowCnt);
						to_field.requestFocus();
					}
					else
					{
						from_field.setID("1");
						from_field.setDisplayString("1");
						from_field.requestFocus();
					}

				}
				else
					if (src == from_field)
					{
						// Checks only the field that changed, against 1 up to the row count minus
						// one.
						if (start_line < 1 || start_line > rowCnt)
						{
							EclipseOptionPane.showErrorMessage("inputValueChanged", this,
									"The line number must be between 1 and " + rowCnt + ".");
							from_field.setID("1");
							from_field.setDisplayString("1");
							from_field.requestFocus();
						}
					}
					else
					{
						if (end_line < 1 || end_line > rowCnt)
						{
							EclipseOptionPane.showErrorMessage("inputValueChanged", this,
									"The line number must be between 1 and " + rowCnt + ".");
							to_field.setID("" + rowCnt);
							to_field.setDisplayString("" + rowCnt);
							to_field.requestFocus();
						}
					}
			}
		}

		public void frameOpened(EclipseFrameEvent evt)
		{
			ship_date_field.requestFocus();
			// Set before display so that a failed init or a cancel both report CANCEL_OPTION.
			return_value = CANCEL_OPTION;

			display();
		}

		protected void display()
		{
			try
			{
				// Arguments 0 and 1 carry the order and its current shipment; arguments 2, 3, 5
				// and 6 are read back once the call returns.
				OESubroutine subr = new OESubroutine(order, "OE.SORT.ITEMS.INIT", 7, false);
				subr.setArg(0, order.getID());
				subr.setArg(1, "" + order.getGen());
				subr.call();

				open_gens = subr.getArg(5);
				sort_options = subr.getArg(6);

				EDynArray gen_list = new EDynArray(subr.getArg(2));
				// Attributes 1 to 3 of argument 2 make up the shipment choices; argument 3
				// supplies the shipment shown first.
				Validation gen_val = new DataValidation(gen_list.get(1), gen_list.get(2), gen_list.get(3));
				Validation sort_val = new DataValidation(sort_options);

				ship_date_field.setValidation(gen_val);
				sort_by_field.setValidation(sort_val);

				order_id_field.setValue(order.getARID());
				ship_date_field.setValue(new EDynArray(subr.getArg(3)));
				// "Price Line" is the sort option shown when the dialog opens.
				sort_by_field.setValue("Price Line");

			}
			catch (Exception e)
			{
				String msg = "Error encountered while calling OE.SORT.ITEMS.INIT.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
				// Without the init data the dialog cannot work, so it closes with return_value
				// still CANCEL_OPTION.
				closeWindow();
			}
		}

		public void initContent()
		{
			dictionaryValidation = new Validation("S:VERF.DICT,PRODUCT", "");
			// Both line validations start keyed on the AR id; choosing a shipment replaces them
			// with the shipment-specific key.
			String base = "S:VERF.OE.LINE.NUM," + order.getARID();
			from_line_validation = new Validation(base, "");
			to_line_validation = new Validation(base, "");
			order_id_field = new InputField("OrderID", null, -1, true);
			ship_date_field = new InputField("ShipDate", null, -1, true);
			sort_by_field = new InputField("Sortby", null, -1, true);
			dictionaryItem = new InputField("Dictionary", dictionaryValidation, -1, true);
			from_field = new InputField("fromline", from_line_validation, -1, true);
			to_field = new InputField("toline", to_line_validation, -1, true);

			from_line_validation.setOrderInformation(order, null, null);
			to_line_validation.setOrderInformation(order, null, null);

			// The order field never takes input, and the dictionary field stays locked until
			// "Product Dictionary" is chosen; only the ship date, sort, from and to fields report
			// changes back to this class.
			order_id_field.setEditable(false);
			ship_date_field.addInputChangeListener(this);
			sort_by_field.addInputChangeListener(this);
			dictionaryItem.setEditable(false);
			from_field.setPreferredWidth(3);
			from_field.addInputChangeListener(this);
			to_field.setPreferredWidth(3);
			to_field.addInputChangeListener(this);

			JPanel input_panel = new JPanel(new GridBagLayout());

			GridBagConstraints c = Tools.createConstraints();
			input_panel.add(new JLabel("Order #"), c);
			input_panel.add(new JLabel("Shipdate"), c);
			input_panel.add(new JLabel("SortBy"), c);
			input_panel.add(new JLabel("Dictionary Item"), c);
			input_panel.add(new JLabel("Line Numbers"), c);

			// Fields sit in column 1 spanning three columns, except the line range row, which puts
			// the from-line in column 1, the "to" label in column 2 and the to-line in column 3.
			c.weightx = 1.0;
			c.gridwidth = 3;
			c.gridx = 1;
			input_panel.add(order_id_field, c);
			input_panel.add(ship_date_field, c);
			input_panel.add(sort_by_field, c);
			input_panel.add(dictionaryItem, c);

			c.gridwidth = 1;
			c.weightx = 0.5;
			input_panel.add(from_field, c);
			c.gridx = 2;
			c.weightx = 0.0;
			input_panel.add(new JLabel("to"), c);
			c.gridx = 3;
			c.weightx = 0.5;
			input_panel.add(to_field, c);

			input_panel.setBorder(BorderFactory.createLoweredBevelBorder());

			EButton ok_button = new EButton("", OK_OPTION);
			// The command "OK" is the value actionPerformed checks before calling update.
			ok_button.setActionCommand(OK_OPTION);
			ok_button.setMnemonic('O');
			ok_button.addActionListener(this);

			EButton cancel_button = new EButton("", "Cancel");
			cancel_button.setActionCommand("Cancel");
			cancel_button.setMnemonic('C');
			cancel_button.addActionListener(this);

			JPanel button_panel = new JPanel(new FlowLayout());
			button_panel.add(ok_button);
			button_panel.add(cancel_button);

			setLayout(new BorderLayout());

			add(input_panel, BorderLayout.CENTER);
			add(button_panel, BorderLayout.SOUTH);
		}

		/**
		 * Used both as the source name in error dialogs and to name the logger.
		 */
		private static final String CLASS_NAME = OEResortLineItems.class.getName();
		private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	}
