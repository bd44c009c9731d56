package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Represents one GEN for an order.
 */
public class OEShipmentNode
{
	//
	// Variables
	//

	/** The order mode, read from the ledger (e.g. S for sales orders, P for purchase orders, T for transfers). */
	private String mode;
	/** The Order status. (i.e. Direct Shipment, Invoiced, etc.) */
	private String status;
	/** The shipment date. */
	private String date;
	/** The shipment branch. */
	private String branch;
	/** The order subtotal. */
	private String subtotal;
	/** The reference to the DTS order ID. */
	private String dts_oid;
	/**
	 * These three are parallel value lists over every GEN, indexed by GEN number.
	 */
	private EDynArray customers;
	private EDynArray gids;
	private EDynArray dir_gids;
	/**
	 * Invoice number of this GEN; it stays 0 when the field is blank or not numeric, and in that
	 * case no number is shown.
	 */
	private long invn = 0L;
	private int gen_count = 0;
	/** used to determine if gen_id's are used */
	private boolean empty_gens;
	private EDynArray progressBillingData;
	private String invoice;
	/** the GEN we are currently working on */
	private int gen;
	private boolean view_only = false;

	/** What kind of border the node should have, if any. */
	private int border_type = 0;
	/** This is to have no border. This is 0. */
	public static final int BORDER_OKAY		= 0;
	/** This is for the yellow warning border. This is 1. */
	public static final int BORDER_WARNING	= 1;
	/** This is for the red error border. This is 2. */
	public static final int BORDER_ERROR	= 2;

	/** The tree that owns this node. */
	private OEShipmentTree owner;

	//
	// Deprecated variables
	//

	@Deprecated
	private final Ledger ledger = null;


	//
	// Public Methods
	//

	/**
	 * Builds a node for one GEN of an order.
	 * @param ledger		- The order ledger.
	 * @param gen			- The GEN this node represents.
	 * @param view_only		- A boolean indicating this is "view only" mode.
	 * @param owner			- The OEShipmentTree that owns this node.
	 */
	public OEShipmentNode(Ledger ledger, int gen, boolean view_only, OEShipmentTree owner)
	{
		this(ledger, gen, view_only, owner, null);
	}

	/**
	 * progressBillingData may be null, and then the subtotal is always shown and never "Progress
	 * Billed".
	 */
	public OEShipmentNode(Ledger ledger, int gen, boolean view_only, OEShipmentTree owner,
			EDynArray progressBillingData)
	{
		this.owner									= owner;
		this.gen									= gen;
		this.view_only								= view_only;
		this.progressBillingData					= progressBillingData;

		mode 										= ledger.getMode();
		invoice										= ledger.getField(Ledger.INVOICE_ID, gen).toString();
		EDynArray branches							= ledger.getAllGensEField(Ledger.STOCK_BRANCH);
		branch										= branches.toString(1,gen,2);

		EDynArray statuses							= ledger.getAllGensEField(Ledger.ORDER_STATUS);
		status 										= statuses.toString(1,gen);
		EDynArray ship_dates							= ledger.getAllGensEField(Ledger.SHIP_DATE);
		date 										= ship_dates.toString(1,gen);

		EDynArray invoices 							= ledger.getAllGensEField(Ledger.INVOICE_ID);
		String invn_x = invoices.toString(1,gen);

		EDynArray amounts 							= ledger.getAllGensEField(Ledger.TOTAL_AMT);
		// The stored total is in hundredths, so 12345 becomes 123.45.
		double amount								= Tools.uniDouble(amounts.toString(1,gen)) / 100f;
		EDynArray currencyRates						= ledger.getAllGensEField(Ledger.EXCHANGE_RATE);
		Double xRate								= Tools.uniDouble(Tools.oconvMR(currencyRates.get(1,gen,2), 4));
		// A zero or missing exchange rate is replaced by 1.0, which keeps the division below from
		// giving infinity or NaN.
		if (!Tools.uniBoolean(xRate))
		{
			xRate = 1.0;
		}

		// A zero amount skips the sign and rate step, so it is shown as zero.
		if(amount < 0 || amount > 0)
		{
			amount = (amount * ledger.getQSign()) / xRate;
		}

		NumberFormat nf								= NumberFormat.getCurrencyInstance();
		subtotal 									= nf.format(amount);
		// Without cost authority the subtotal is masked as "***", even though it was already
		// worked out.
		if (!OrderTools.orderEntryWriterCostAuth(ledger))
		{
			subtotal = "***";
		}
		customers 									= ledger.getAllGensEField(Ledger.PRODUCT_ENTITY);
		gids 										= ledger.getAllGensEField(Ledger.GEN_ID);
		dir_gids 									= ledger.getAllGensEField(Ledger.DIRECT_GID_XREF);
		populateEntityRefTable();

		if (!invn_x.isEmpty())
		{
			try {
				invn = Long.parseLong(invn_x);
			}
			catch (NumberFormatException nfe)
			{
				invn = 0;
			}
		}

		/*
		 * Getting the DTS Order ID, if any
		 */

		if (ledger.isDTSSalesOrder())
		{
			// A DTS sales order shows its DTS order ID only on GENs with status K or I.
			if (ledger.getEField(Ledger.ORDER_STATUS, gen).equals("K") || ledger.getEField(Ledger.ORDER_STATUS, gen).equals("I"))
				dts_oid = ledger.getEField(Ledger.DTS_ORDER_ID, gen).toString();
		}

		if (ledger.isDTSPurchaseOrder() && !ledger.isJMDTSPurchaseOrder())
		{
			// A DTS purchase order takes the DTS order ID from GEN 1 for every node.
			dts_oid =
					ledger.getEField(Ledger.DTS_ORDER_ID, 1).toString();
		}

		gen_count = ledger.getAllGensEField(Ledger.GEN_ID).dcount(1);
		// When no GEN IDs are stored at all, any GEN of 1 or more is treated as valid in
		// getHtmlDisplay.
		empty_gens = ledger.getAllGensField(Ledger.GEN_ID).equals("");
	}


	/**
	 * This method gets the vendor from the ledger based on gen_id and direct ship xref.
	 */
	private void populateEntityRefTable()
	{
		String gid = gids.toString(1, gen);
		// The vendor is found on the GEN whose direct-ship cross-reference matches this GEN's ID;
		// the name that comes back is not kept here.
		int dir_gen = dir_gids.locate(gid, 1, 1);
		if (dir_gen > 0)
		{
			String vendorID = customers.toString(1, dir_gen);
			getEntityName(vendorID);
		}
	}

	/**
	 * Helper method for getting entity names from the owning tree.
	 * @param entityID				- The entity to get the name for.
	 * @return returned 			- The entity name.
	 */
	private String getEntityName(String entityID)
	{
		String returned = owner.getEntityName(entityID);
		return returned;
	}

	public int getGen(){return gen;}

	/**
	 * Builds the multi-line string description for this node.
	 * @return The display label as an HTML string.
	 */
	public String getHtmlDisplay()
	{
		// Valid GENs are 1 through gen_count, or any positive GEN when no GEN IDs are stored.
		if (!(gen >= 1 && (gen <= gen_count || empty_gens)))
		{
			/** The GEN is 0 or higher than the number of gens. */
			return "<html>Invalid GEN : " + gen + "</html>";
		}

		// first line is shipment status and date
		String display 		= "<html>";
		if (status.equalsIgnoreCase("X"))
		{
			display			+= "Shipment Canceled";
		}
		else
		{
			// In transfers, GEN 2 is the receiving side, so it is labelled like a purchase order
			// receipt.
			if (mode.equals("P") || (mode.equals("T") && gen == 2))
			{
				display += "<b>Receive Date: " + ToolsDateTime.convertEclipseDate(date) + "</b>";
				display += "<br>Receive Branch: " + branch;
			}
			else
			{
				display += "<b>Ship Date: " + ToolsDateTime.convertEclipseDate(date) + "</b>";
				display += "<br>Ship Branch: " + branch;
			}

			if (invn > 0)
			{
				// The invoice number is zero-padded to three digits, so 7 is shown as "007".
				DecimalFormat formatter = new DecimalFormat("000");
				display += "<br>" + Ledger.getOrderStatusDescription(mode, status) + " # " + formatter.format(invn);
			}
			else
			{
				String disp_status = Ledger.getOrderStatusDescription(mode, status);
				if (disp_status.equals("Direct Shipment"))
				{
					disp_status = "Direct";
				}
				display += "<br>" + disp_status;
			}
		}
		// direct shipments on sales orders show the vendor name
		if (mode.equalsIgnoreCase("S") && status.equalsIgnoreCase("D"))
		{
			String gid = gids.toString(1, gen);
			int dir_gen = dir_gids.locate(gid, 1, 1);
			if (dir_gen > 0)
			{
				String vendor = customers.toString(1, dir_gen);
				display		+= " (" + getEntityName(vendor) + ")";
			}
		}
		if (dts_oid != null && !dts_oid.equals(""))
		{
			display 		+= " (" + dts_oid + ")";
		}

		boolean cogsAllowed = Authorization.checkKey("COST.PO.VIEW")
				|| Authorization.checkKey("COGS.VIEW")
				||Authorization.checkKey("COGS.EDIT");

		int posPGGen = -1;
		if (progressBillingData != null && mode.equalsIgnoreCase("S"))
		{
			posPGGen = progressBillingData.locate(invoice,
					FieldKey.getFieldKey(6, 8));
		}

		// On purchase orders the subtotal line is shown only to users holding one of the cost or
		// COGS keys.
		if (!mode.equalsIgnoreCase("P") || cogsAllowed)
		{
			if (posPGGen < 0)
			{
				display += "<br>Product Subtotal: " + subtotal;
			}
			else
			{
				display += "<br>Progress Billed";
			}
		}

		display += "</html>";
		return display;
	}

	public void setBorderType(int border_type) {this.border_type = border_type;}
	public int getBorderType() {return border_type;}
}
