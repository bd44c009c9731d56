package com.obnedor.orderentry;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;

// Status tab of an order: builds and updates the table of the order's generations.
public class OEStatus extends OETabPanel implements EditabilityVerifier, ListSelectionListener, ActionListener, TableInputChangeListener
{

	/* GUI */
	private EclipseTable table;

	private Validation createStatusValidation()
	{
		return new StatusValidation();
	}

	private Validation createPrintValidation()
	{
		return new PrintValidation();
	}

	private EMenuItem createMenuItem(String text, char mnemonic, int acc_key_code)
	{
		EMenuItem result = new EMenuItem(text);
		result.setParentPane(order_entry);
		result.addActionListener(this);
		// The character '0' means no mnemonic and -1 means no accelerator; an accelerator always
		// uses Ctrl.
		if (mnemonic != '0')
			result.setMnemonic(mnemonic);
		if (acc_key_code != -1)
			result.setAccelerator(KeyStroke.getKeyStroke(acc_key_code, InputEvent.CTRL_MASK, false));
		return result;
	}

	private void updateStatus(String new_value, int row, String old_display, String old_id, String abc_logged)
	{
		// The gen and its ship date are read before the status is written, because the redisplay
		// below can reorder the rows and change the ship date.
		final int origGen = getGen(row);
		int origShipDate = 0;
		if (origGen > 0)
		{
			origShipDate = order.getEField(Ledger.SHIP_DATE, origGen).toInt();
		}
		order.startChanges();
		String error = OrderTools.updateStatus(order_entry, order, new_value, getGen(row),
				"", "", abc_logged, ledger_gen.getReturnAuthOK());
		// The table is redisplayed even when the update fails, so the rows show what the ledger
		// holds.
		updateValue("REDISPLAY", "", -1);
		if (!error.equals(""))
		{
			// The error dialog runs through the thread helper and not inline; a credit hold error
			// shows no dialog here.
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker<Void>()
			{
				@Override
				public Void run()
				{
					if (!error.equals("TOTAL.CREDIT.HOLD"))
						EclipseOptionPane.showErrorMessage("update status", order_entry, error, order_entry.getTitle());
					return null;
				}
			});
		}
		else
		{
			if ("R".equals(new_value))
			{
				if (order.getField(Ledger.INVOICE_ID) != null)
				{
					if (order.getMode().equals("T"))
					{
						// For mode T the first branch in the branch list is read as the shipping
						// branch and the second as the receiving one; PROD.BR attribute 11 tells
						// whether each uses L or D lots.
						int spltLocGen=order.getGen();
						EDynArray allBrs = new EDynArray(order.getAllGensEField(Ledger.ALL_BRANCHES));
						EDynArray item_list = order.getEField(Ledger.ITEMS_ON_GEN, spltLocGen).raise(2);
						int itemsOnGen=Tools.dcount(item_list, '\u00FE');
						//if prod.br(11) is L or D for the shipping branch, check the receiving branch too.
						LedgerDetail det;
						String ldid,pn;
						for (int i=1;i<=itemsOnGen;i++)
						{
							pn="";ldid="";
							det=LedgerDetail.readLedgerDetail(order.getID(), item_list.get(i).toString());
							// Only lines with a numeric product and a nonzero ordered quantity are
							// split; a quantity that is not an integer throws
							// NumberFormatException.
							if (Tools.isNumeric(det.getField(LedgerDetail.PRODUCT_ID)) && (Integer.parseInt(det.getField(LedgerDetail.QTY_ORDERED)) != 0))
							{
								pn=det.getField(LedgerDetail.PRODUCT_ID);
								String shipID=pn+"*"+allBrs.toString(1,1,2);
								EDynArray shipLotType=Tools.readRecord("PROD.BR", shipID, 11);
								// If not shipping from L/D
								if (!(shipLotType.equals("L") || shipLotType.equals("D")))
								{
									String receiveID=pn+"*"+allBrs.toString(1,2,2);
									EDynArray receiveLotType=Tools.readRecord("PROD.BR", receiveID,11);
									//If receiving into L/D
									if (receiveLotType.equals("L") || receiveLotType.equals("D"))
									{
										ldid=det.getLDID();
										OEActionManager.splitLocationAction(parent_content_pane, order, ldid, pn);
									}
								}
							}
						}
					} else
					{
						// Without mode T, lines are split by location only when the stock branch
						// has a PO.LOT.PROCESS control record.
						String chk_lots=Tools.readControlRecord(order.getField(Ledger.STOCK_BRANCH).toString(), "PO.LOT.PROCESS", false).toString();
						if (!chk_lots.equals(""))
						{
							int spltLocGen = order.getGen();
							EDynArray item_list=order.getEField(Ledger.ITEMS_ON_GEN, spltLocGen).raise(2);
							int itemsOnGen = Tools.dcount(item_list, '\u00FE');
							LedgerDetail det;
							String ldid,pn;
							for (int i=1;i<=itemsOnGen;i++)
							{
								pn="";ldid="";
								det=LedgerDetail.readLedgerDetail(order.getID(), item_list.get(i).toString());
								if (Tools.isNumeric(det.getField(LedgerDetail.PRODUCT_ID)) && (Integer.parseInt(det.getField(LedgerDetail.QTY_ORDERED)) != 0))
								{
									pn=det.getField(LedgerDetail.PRODUCT_ID);
									ldid=det.getLDID();
									OEActionManager.splitLocationAction(parent_content_pane, order, ldid, pn);
								}
							}
						}
					}
				}
				// The freight check reselects the original gen and switches to tab index 2.
				if (OrderTools.isFreightCheckRequired(order, origGen))
				{
					new EclipseThreadWorker<Void>()
					{
						@Override
						protected Void run()
						{
							setSelectedTableRow(getRowForGen(origGen));
							order_entry.setGen(origGen, true);
							order_entry.getTabbedPane().setSelectedIndex(2);
							return null;
						}
					}.runWithContentPane(order_entry);
				}
			} else if ("B".equals(new_value))
			{
				order_entry.getStatusBar().setProgressBillingMessageText("");
			}
			else
			{
				// A status change can remove the edited row from the redisplayed table, so the row
				// is clamped to the last one; a row of 4 in a 3-row table becomes row 2.
				int use_row = row;
				if (row >= table.getRowCount())
					use_row = table.getRowCount() - 1;
				order.setGen(getGen(use_row));
				order_entry.displayStatusBar();
				if (ledger_gen != null)
				{
					ledger_gen.setOldGenStatus(old_id);
				}
				int currGen=order.getGen();
				EDynArray shipViaAdvDeliv=new EDynArray();
				boolean oldADStatusValid=OrderTools.isStatusValidtoUseADS(old_id);
				boolean isADStatusValid=OrderTools.isStatusValidtoUseADS(new_value);
				boolean isADGen=Tools.uniBoolean(order.getField(Ledger.ADVANCE_DELIVERY, currGen));
				String newShipVia=order.getField(Ledger.SHIP_VIA, currGen);
				String routeType=order.getField(Ledger.SVIA_ROUTE, currGen);
				int shipViaPos=-1;
				boolean checkADS=true;
				boolean preferNextAvail=true;
				boolean findShipVia=true;
				// Advance delivery is checked again only when moving to S, or when neither the old
				// status nor a valid status on an advance delivery gen already covered it.
				if (!new_value.equals("S") && (oldADStatusValid || (isADGen  && isADStatusValid)))
				{
					//don't check ADS again for this status change
					checkADS=false;
				}
				// Set ADS parameters
				if (new_value.equals("S"))
				{
					// Don't look for a ShipVia if no route type exists already
					if (routeType.isEmpty())
					{
						findShipVia=false;
					}
					// Don't prefer the next available ADS
					preferNextAvail=false;
				}
				// Column 4 is the ship/received date, so changeDate is that date as an offset from
				// today; a table date of 45210 with today 45205 gives 5.
				int changeDate = Tools.uniInt(table.getValueAt(use_row, 4)) - today;
				if (checkADS)
				{
					shipViaPos=OrderTools.locateAdvDelivInTerritory(order.getField(Ledger.SHIP_BRANCH, currGen).toString(),
							order.getField(Ledger.SHIP_TO_ENTITY, currGen), order.getField(Ledger.SHIP_VIA, currGen), order.getMode(), new_value,
							findShipVia, shipViaAdvDeliv, changeDate, order, true, order_entry, -1, preferNextAvail);
					// The first entry of shipViaAdvDeliv is read only after the locate call has
					// filled it; with checkADS false newShipVia keeps the gen's current ship via.
					newShipVia=shipViaAdvDeliv.get(1).toString();
				}
				// A position of -1 means no advance delivery match, so only the required dates are
				// refreshed, and only when the original ship date was set and has changed.
				if (shipViaPos>-1)
				{
					if (!order.getField(Ledger.SHIP_VIA).equals(newShipVia))
					{
						doUpdateValue("SHIP.VIA", newShipVia, use_row);
					}
					doUpdateShipDateThroughADS(order_entry, 0, changeDate, use_row,  preferNextAvail, "");
				}
				else if (origShipDate>0 && origShipDate != order.getEField(Ledger.SHIP_DATE, currGen).toInt())
				{
					//the ship date changed for the gen without ADS, so update the required dates.
					checkRequiredDates(currGen);
				}
				/* Duplicate customer PO check when a backordered or cancelled
				 * gen of a sales order gets another status.
				 */
				if ( mode.equals("S") && (old_id.equals("B") || old_id.equals("X")) && !(new_value.equals("B") || new_value.equals("X")))
				{
					if (!order.getField(Ledger.TRANSACTION_ID).isEmpty())
					{
						//Call common program from inquiry & OE
						String check = OrderTools.checkDupCusPO(order_entry, order.getField(Ledger.PRODUCT_ENTITY), order.getField(Ledger.TRANSACTION_ID), order.getID());
						if (!check.equals(""))
						{
							int op = EclipseOptionPane.showConfirmDialog("Duplicate PO", order_entry, check, "Duplicate Customer PO", 5);
							// Answer 1 clears the customer PO and records the old value in an
							// order comment.
							if ( op == 1)
							{
								OrderTools.addComment(order_entry.getLedger(), "Duplicate Customer PO #, Changed from " + order.getField(Ledger.TRANSACTION_ID) + " to empty.");
								order.setField(Ledger.TRANSACTION_ID, "");
							}
						}
					}	
				}
			}
		}
	}

	private void updateValue(String field_name, String value, int line)
	{
		updateValue(new EDynArray(field_name), new EDynArray(value), line);
	}

	protected class BRShipViaValidation extends Validation
	{

		public BRShipViaValidation()
		{
			super("S:VERF.BR.SHIPVIA", "MCU");
		}

		@Override
		public int validate(InputField field, Object word, boolean help, String validation_mode)
		{
			return super.validate(field, word, help, validation_mode);
		}

	}

	private EclipseTableColumn[] createColumns()
	{
		EclipseTableColumn[] cols;
		String date_string;
		// The date column header follows the mode: S ship, P received, any other mode both.
		if (mode.equals("S"))
			date_string = "Ship Date";
		else if (mode.equals("P"))
			date_string = "Received Date";
		else
			date_string = "Ship/Received Dt";
		// The column indexes here are the ones createViews and updateStatus refer to, so
		// reordering them means updating both.
		cols = new EclipseTableColumn[14];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Price Branch", false, 8);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Ship Branch", false, 8);
		cols[2] = TableColumnFactory.createInputTableColumn("Order Status", createStatusValidation(), -1, false, false, true, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("Print", createPrintValidation(), -1, false, false, true, 8);
		cols[4] = createDateColumn(date_string);
		ship_via_validation = new BRShipViaValidation();
		cols[5] = TableColumnFactory.createInputTableColumn("Ship Via", ship_via_validation, -1, true, false, true, 16);
		cols[6] = createDateColumn("Required Date");
		cols[7] = TableColumnFactory.createReadOnlyColumn("Complete Date", false, 8);
		cols[8] = TableColumnFactory.createInputTableColumn("Delivery Time", new TimeValidation(), -1, true, false, true, 8);
		cols[9] = TableColumnFactory.createReadOnlyColumn("Actual Time", false, 8);
		routeValidation = new RouteValidation();
		cols[10] = TableColumnFactory.createInputTableColumn("Ship Via Route Type", routeValidation, -1,false, false, true, 16);
		cols[11] = TableColumnFactory.createCheckBoxColumn("Material Received", true);
		cols[12] = TableColumnFactory.createInputTableColumn("Earliest time", new TimeValidation(), -1, true, false, true, 8);
		cols[13] = TableColumnFactory.createInputTableColumn("Latest time", new TimeValidation(), -1, true, false, true, 8);
		return cols;
	}

	private TableView[] createViews()
	{
		TableView result[];
		// Only sales orders get the Returns view, which leaves out the date column 4 and shows the
		// Material Received column 11.
		if (mode.equals("S"))
		{
			result = new TableView[5];
			result[0] = new TableView("Ship Via", new int[]
			{ 0, 1, 2, 3, 4, 5 });
			result[1] = new TableView("Require Date / Complete Date", new int[]
			{ 0, 1, 2, 3, 4, 6, 7 });
			result[2] = new TableView("Delivery Time / Actual Time", new int[]
			{ 0, 1, 2, 3, 4, 8, 9 });
			result[3] = new TableView("Ship Via Route Type", new int[]
			{ 0, 1, 2, 3, 4, 5, 10});
			result[4] = new TableView("Returns", new int[]
			{ 0, 1, 2, 3, 5, 11});
		} else
		{
			result = new TableView[4];
			result[0] = new TableView("Ship Via", new int[]
			{ 0, 1, 2, 3, 4, 5 });
			result[1] = new TableView("Require Date / Complete Date", new int[]
			{ 0, 1, 2, 3, 4, 6, 7 });
			result[2] = new TableView("Delivery Time / Actual Time", new int[]
			{ 0, 1, 2, 3, 4, 8, 9 });
			result[3] = new TableView("Ship Via Route Type", new int[]
			{ 0, 1, 2, 3, 4, 5, 10});
		}
		return result;
	}
	private OrderEntry order_entry;

	private Ledger order;

	private LedgerGen ledger_gen;

	private String mode;

	private int today;

	private BRShipViaValidation ship_via_validation;

	private RouteValidation routeValidation;
}
