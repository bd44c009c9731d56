package com.obnedor.maintenance.plans;

import com.obnedor.ActionManager;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.files.OrderPlan;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/**
 * <p>
 * <P>
 * The PlanDataModel class represents a model that contains the data not only for a Plan record in the database but also for a ProductTable on the
 * Order Plan. It extends this data with the ability to store data that is display only like description, quantity going to order, etc. When the
 * <i>savePlan</i> operation is called, this data is store back into the OrderPlan object and saved back to the database. This class is abstract but
 * has "hooks" for the child classes to load, save or create their data.
 * </p>
 */
public abstract class PlanDataModel {

	/** Enumeration that represents the states that the data model can be in. */
	public static enum PlanStatus {
		/** There is no Plan data loaded into the model. */
		NO_PLAN,
		/** A new Plan has been created, has not been saved yet. */
		NEW_PLAN,
		/** Attempted to load the Plan but it does not exist yet. */
		NOT_FOUND,
		/** The Plan has been loaded from the database. */
		LOADED_PLAN,
		/** The Plan has had its data loaded from an existing Order. */
		LOADED_ORDER_PLAN
	};
	
	/** Event that fires off when the state or data of the Plan is changed. */
	public interface PlanDataModelListener {
		/**
		 * Listener that is fired off when the Plan Data Model's data and/or contents have been changed.
		 * @param evt The PlanDataModelEvent to process.
		 */
		public void planDataModelAction(PlanDataModelEvent evt);
	}
	
	/** Class that encapsulates the event fired off when the Plan Data Model has been changed. */
	public class PlanDataModelEvent {
		
		/**
		 * <p><b>Constructor:</b></p>
		 * <p>
		 * Creates the object with the value of the internal <i>changed</i> flag being passed in.
		 * </p>
		 * @param flag_changed <b>boolean</b> indicating if the Plan Data Model is flagged as being changed.
		 */
		public PlanDataModelEvent(boolean flag_changed) { this.flag_changed = flag_changed; }
		
		public boolean isFlagChanged() {
			return flag_changed;
		}
		
		private boolean flag_changed = false;
		
	}

	/**
	 * <p>
	 * <P>
	 * The RowDataModel class encapsulates the data that represents the line item of data in the Product Table on the Order Plan.
	 * </p>
	 */
	class RowDataModel {
		
		/**
		 * <p><b>Constructor:</b></p>
		 * <p>
		 * Creates the Model with only the Part Number passed in.
		 * </p>
		 * @param pn <b>String</b> containing the Part Number.
		 */
		public RowDataModel(String pn) {
			this.pn = pn;
			// A count of zero means getters return at once. A row built from stored plan data has
			// nothing to wait for.
			dataSignal = new CountDownLatch(0);
			new_product = false;
		}
		
		/**
		 * <p><b>Constructor:</b></p>
		 * <p>
		 * Creates the Model with the Part Number and quantity passed in but no Room Tag.
		 * </p>
		 * @param pn	 <b>String</b> containing the Part Number.
		 * @param quantity <b>String</b> containing the quantity to set the line to.
		 */
		public RowDataModel(String pn, String quantity) {
			this(pn, quantity, "");
		}
		
		/**
		 * <p><b>Constructor:</b></p>
		 * <p>
		 * Creates the Model with the Part Number, quantity and Room Tag passed in.
		 * </p>
		 * @param pn		<b>String</b> containing the Part Number.
		 * @param quantity   <b>String</b> containing the quantity to set the line to.
		 * @param room_tag   <b>String</b> containing the Room Tag of the line.
		 */
		public RowDataModel(String pn, String quantity, String room_tag) {
			this.pn = pn;
			this.quantity = quantity;
			// The line is not ready until calculateLineData runs. Until a calculation replaces
			// this latch, getters return at once with only the part number, quantity and Room Tag
			// filled in.
			dataSignal = new CountDownLatch(0);
			this.room_tag = room_tag;
			new_product = true;
		}
		
		/**
		 * <p>
		 * Updates the quantity with the quantity string passed in. If the line does not already have a Line ID,
		 * then one is assigned. Since the quantity update involves a call to the host, this operation is set to
		 * run on a background thread.
		 * </p>
		 * @param quantity <b>String</b> containing the value of the updated quantity.
		 */
		public synchronized void updateProductQuantity(final String quantity) {
			// Replacing the latch before the worker starts makes every getter called after this
			// point block until the host call below has finished, so a getter never reads the
			// values from halfway through an update.
			dataSignal = new CountDownLatch(1);
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				@Override
				protected Void run() {
					if (line_id == 0) line_id = orderPlan.getNextLineID();
					EclipseSubroutine subr = new EclipseSubroutine("PLAN.CALC.QTY", 9);
					subr.setArg(0, getShipBranch());
					subr.setArg(1, pn);
					subr.setArg(2, quantity);
					try {
						subr.call();
						setQuantity(subr.getArg(2));
						setQuantityOrdered(Tools.uniInt(subr.getArg(3)));
						setLargestUM(subr.getArg(4));
						setQty1(Tools.uniInt(subr.getArg(5)));
						setUom1(subr.getArg(6));
						setQty2(Tools.uniInt(subr.getArg(7)));
						setUom2(subr.getArg(8));
					} catch (SessionException se) {
						LOGGER.error("Unable to call \"PLAN.CALC.QTY\" to update Plan Quantity!", se);
					}
					// The count-down sits outside the try block, so the latch is released even
					// when the host call fails. Without it, every later getter would wait forever.
					// If the call fails, the fields keep their previous values.
					dataSignal.countDown();
					return null;
				}
			});
		}
		
		/**
		 * <p>
		 * Calls the  host to calculate the data for the line item of Product Table data. This operation is run
		 * on a background thread. Calls to the getters of this model block until the operation is complete.
		 * </p>
		 */
		public synchronized void calculateLineData() {
			// A calculation needs both a part number and a quantity. Without either, the method
			// returns before the latch is replaced, so getters do not block and the line keeps
			// whatever data it already has.
			if (pn == null || pn.isEmpty()) return;
			if (quantity == null || quantity.isEmpty()) return;
			
			dataSignal = new CountDownLatch(1);
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				 @Override
				protected Void run() {
					// The worker runs off the calling thread, so a Line ID that is still 0 is
					// assigned here, before the host call that sends it as argument 4.
					if (line_id == 0) line_id = orderPlan.getNextLineID();
					EclipseSubroutine subr = new EclipseSubroutine("PLAN.CALC.LINE.DATA", 24);
					subr.setArg(0, orderPlan.getField(OrderPlan.BILL_TO));
					subr.setArg(1, orderPlan.getField(OrderPlan.SHIP_TO));
					subr.setArg(2, orderPlan.getField(OrderPlan.PRICE_BRANCH));
					subr.setArg(3, orderPlan.getField(OrderPlan.SHIP_BRANCH));
					subr.setArg(4, line_id);
					subr.setArg(5, pn);
					subr.setArg(6, quantity);
					// The "1" flag tells the host this is a new line. For a new line, the bid cost
					// and price below are sent blank, so the host supplies them instead of reusing
					// values this model does not have yet.
					subr.setArg(7, new_product ? "1" : "");
					subr.setArg(17, new_product ? "" : bid_cost);
					subr.setArg(18, new_product ? "" : price);
					try {
						subr.call();
						quantity			= subr.getArg(6);
						qo				  = Tools.uniInt(subr.getArg(8));
						um				  = subr.getArg(9);
						qty1				= Tools.uniInt(subr.getArg(10));
						uom1				= subr.getArg(11);
						qty2				= Tools.uniInt(subr.getArg(12));
						uom2				= subr.getArg(13);
						// The host returns the description as one delimited string. Lowering it by
						// two levels stores it in the same nested form that loadPlanLines reads
						// from the record.
						description		 = new EDynArray(Tools.lower(subr.getArg(14), 2));
						// A recalculated line always starts with an empty comment, so any comment
						// the user typed earlier is dropped.
						comment			 = new EDynArray();
						buy_line			= subr.getArg(15);
						buy_line_desc	   = subr.getArg(16);
						bid_cost			= Tools.uniLong(subr.getArg(17));
						price			   = Tools.uniLong(subr.getArg(18));
						cost				= Tools.uniLong(subr.getArg(19));					
						bid_margin		  = Tools.uniInt(subr.getArg(20));
						margin			  = Tools.uniInt(subr.getArg(21));
						per_um			  = subr.getArg(22);
						per_qty			 = Tools.uniInt(subr.getArg(23));
						// After the first successful calculation, the line stops being new. Later
						// pricing calls then send the stored bid cost back to the host instead of
						// leaving it blank.
						new_product		 = false;
					} catch (SessionException se) {
						LOGGER.error("Unable to load product data for PN#" + pn + "!", se);
					}
					dataSignal.countDown();
					return null;
				}
			});
		}
		
		/**
		 * <p>
		 * Calculates the pricing data (i.e. Margin, Price and Cost) for the line item of Product Table data. Based on
		 * the flag passed in, the Pricing Engine may calculate the line's Price again. The request is processed on a
		 * background thread; calls to the getters of this model block until it is complete.
		 * </p>
		 * <p>
		 * Here, the date entered for the Plan is used as the date to price the line against.
		 * </p>
		 * @param calc_price <b>boolean</b> indicating if the Pricing Engine should be called on to calculate new price data.
		 */
		public synchronized void calcPriceData(boolean calc_price) {
			// Prices against the Plan Date stored on the record, not the current host date.
			String price_date = orderPlan.getField(OrderPlan.PLAN_DATE);
			calcPriceData(calc_price, price_date);
		}
		
		/**
		 * <p>
		 * Overloaded version that takes in the date to use to price the item with. Here, the date could be today's date
		 * or the date that was entered for the Plan.
		 * </p>
		 * @param calc_price <b>boolean</b> flag to determine if new price data should be created.
		 * @param price_date <b>String</b> containing the date to use when calculating the price data.
		 */
		public synchronized void calcPriceData(boolean calc_price, final String price_date) {
			if (pn == null || pn.isEmpty()) return;
			if (quantity == null || quantity.isEmpty()) return;
			
			dataSignal = new CountDownLatch(1);
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				@Override
				protected Void run() {
					EclipseSubroutine subr = new EclipseSubroutine("PLAN.CALC.PRICING", 16);
					subr.setArg(0, orderPlan.getField(OrderPlan.BILL_TO));
					subr.setArg(1, orderPlan.getField(OrderPlan.SHIP_TO));
					subr.setArg(2, orderPlan.getField(OrderPlan.PRICE_BRANCH));
					subr.setArg(3, orderPlan.getField(OrderPlan.SHIP_BRANCH));
					subr.setArg(4, line_id);
					subr.setArg(5, pn);
					subr.setArg(6, quantity);
					subr.setArg(7, price_date);
					subr.setArg(8, calc_price ? "1" : "");
					// For a new line the bid cost is left blank, so the host works it out. For an
					// existing line the current bid cost is sent so the host can keep it.
					subr.setArg(9, new_product ? "" : bid_cost);
					try {
						subr.call();
						bid_cost	 = Tools.uniLong(subr.getArg(9));
						price		= Tools.uniLong(subr.getArg(10));
						cost		 = Tools.uniLong(subr.getArg(11));
						bid_margin   = Tools.uniInt(subr.getArg(12));
						margin	   = Tools.uniInt(subr.getArg(13));
						per_um	   = subr.getArg(14);
						per_qty	  = Tools.uniInt(subr.getArg(15));
						new_product  = false;
					} catch (SessionException se) {
						LOGGER.error("Unable to calculate pricing data for PN#" + pn + "!", se);
					}
					// This count-down also sits outside the try block, for the same reason as in
					// the other workers: a failed host call must still release getters that are
					// blocked.
					dataSignal.countDown();
					return null;
				}
			});
		}
		
		/**
		 * <p>
		 * Waits for a signal to be fired off that the data has been loaded or that the error condition has occurred.
		 * This uses an instance of the CountDownLatch class to block until the data is loaded.
		 * </p>
		 */
		private void waitForData() {
			try {
				// The interrupt is swallowed, and getters then return whatever the fields hold at
				// that moment, which may be from before the calculation.
				dataSignal.await();
			} catch (InterruptedException ie) {
				// Do Nothing.
			}
		}
		
		/**
		 * <p>
		 * Returns the Line ID assigned to this line of data in the Product Table.
		 * </p>
		 * @return <b>int</b> containing the Line ID assigned to this model.
		 */
		public int getLineID() {
			waitForData();
			return line_id;
		}
		
		/**
		 * <p>
		 * Sets the Line ID to assign to this line of Product Table data.
		 * </p>
		 * @param line_id int containing the Line ID to assign to this model.
		 */
		public void setLineID(int line_id) {
			this.line_id = line_id;
		}
		
		/**
		 * <p>
		 * Returns the quantity for the Plan line item in the model. This quantity should be what the user entered for 
		 * the item.
		 * </p>
		 * @return <b>String</b> containing the quantity for the line item.
		 */
		public String getQuantity() {
			waitForData();
			return quantity;
		}
		
		/**
		 * <p>
		 * Sets the quantity for the line of Product Table data. This should be the quantity that the user entered for
		 * the line item.
		 * </p>
		 * @param quantity <b>String</b> containing the quantity entered for the line item.
		 */
		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}
		
		/**
		 * <p>
		 * Returns the Part Number (a.k.a. Product ID) for the line item.
		 * </p>
		 * @return <b>String</b> containing the Part Number.
		 */
		public String getProductID() {
			waitForData();
			return pn;
		}
		
		/**
		 * <p>
		 * Sets the Part Number (a.k.a. the Product ID) for the line item.
		 * </p>
		 * @param pn <b>String</b> containing the Part Number.
		 */
		public void setProductID(String pn) {
			this.pn = pn;
		}
		
		/**
		 * <p>
		 * Returns the quantity ordered for the line item. This is the quantity in pieces that will be ordered.
		 * </p>
		 * @return <b>int</b> representing the Quantity Ordered for the Plan line item.
		 */
		public int getQuantityOrdered() {
			waitForData();
			return qo;
		}
		
		/**
		 * <p>
		 * Sets the quantity to order for the Plan line item.
		 * </p>
		 * @param qo <b>int</b> representing the quantity to order for the Plan line item.
		 */
		public void setQuantityOrdered(int qo) {
			this.qo = qo;
		}
		
		/**
		 * <p>
		 * Returns the largest unit of measure for the line item.
		 * </p>
		 * @return <b>String</b> containing the largest unit of measure for the line item.
		 */
		public String getLargestUM() {
			waitForData();
			return um;
		}
		
		/**
		 * <p>
		 * Sets the largest unit of measure to use for this item in the Product Table.
		 * </p>
		 * @param um <b>String</b> containing the largest unit of measure for the line item.
		 */
		public void setLargestUM(String um) {
			this.um = um;
		}
		
		/**
		 * <p>
		 * Returns the quantity of the line item in its largest unit of measure.
		 * </p>
		 * @return <b>int</b> representing the quantity of the line item.
		 */
		public int getQty1() {
			waitForData();
			return qty1;
		}
		
		/**
		 * <p>
		 * Sets the quantity for the field <i>qty1</i>. This should be the quantity of the line in its largest unit of
		 * measure. For instance, if a line of Drywall was added to the Product Table for 4 cases, this field should
		 * be set to 4.
		 * </p>
		 * @param qty1 <b>int</b> containing the quantity ordered amount 
		 */
		public void setQty1(int qty1) {
			this.qty1 = qty1;
		}
		
		/**
		 * <p>
		 * Returns the unit of measure to be used in conjunction with the <i>qty1</i> field. For instance, if a line
		 * was entered to buy 4 cases of drywall, this field would hold "Ca".
		 * </p>
		 * @return <b>String</b> containing the unit of measure for the value of <i>qty1</i>.
		 */
		public String getUom1() {
			waitForData();
			return uom1;
		}
		
		/**
		 * <p>
		 * Sets the unit of measure to be used in conjunction with the <i>qty1</i> field.
		 * </p>
		 * @param uom1 <b>String</b> containing the unit of measure the value of the <i>qty1</i> field represents.
		 */
		public void setUom1(String uom1) {
			this.uom1 = uom1;
		}
		
		/**
		 * <p>
		 * Returns the quantity ordered of the second largest unit of measure in conjunction with the largest unit of 
		 * measure.
		 * </p>
		 * @return <b>int</b> containing the quantity ordered for the second largest unit of measure represented on the
		 *		 Product Table entry.
		 */
		public int getQty2() {
			waitForData();
			return qty2;
		}
		
		/**
		 * <p>
		 * Sets the quantity for the second largest unit of measure in conjunction with the largest unit of measure.
		 * </p>
		 * @param qty2 <b>int</b> containing the quantity to represent for the second largest unit of measure when
		 *			 displaying the quantity for the Product Table line item.
		 */
		public void setQty2(int qty2) {
			this.qty2 = qty2;
		}
		
		/**
		 * <p>
		 * Returns the unit of measure to be used in conjunction with the <i>qty2</i> field.
		 * </p>
		 * @return <b>String</b> containing the unit of measure for the second largest unit of measure represented on 
		 *		 the line in the Product Table.
		 */
		public String getUom2() {
			waitForData();
			return uom2;
		}
		
		/**
		 * <p>
		 * Sets the unit of measure to be used in conjunction with the <i>qty2</i> field.
		 * </p>
		 * @param uom2 <b>String</b> containing the unit of measure for the second largest unit of measure used on the
		 *		   line to display the quantity.
		 */
		public void setUom2(String uom2) {
			this.uom2 = uom2;
		}
		
		/**
		 * <p>
		 * Returns the Room Tag currently assigned to the line.
		 * </p>
		 * @return <b>String</b> containing the Room Tag associated to the line.
		 */
		public String getRoomTag() {
			waitForData();
			return room_tag;
		}
		
		/**
		 * <p>
		 * Sets the associated Room Tag for the line item in the Product Table.
		 * </p>
		 * @param room_tag <b>String</b> representing the Room Tag to change the line items' Room Tag to.
		 */
		public void setRoomTag(String room_tag) {
			this.room_tag = room_tag;
		}
		
		/**
		 * <p>
		 * Returns the description lines for the line item.
		 * </p>
		 * @return EDynArray contains the values of the description for the line item in the Product Table.
		 */
		public EDynArray getDescription() {
			waitForData();
			return description;
		}
		
		/**
		 * <p>
		 * Sets the description for the line item in the Product Table.
		 * </p>
		 * @param description EDynArray contains the description to set with.
		 */
		public void setDescription(EDynArray description) {
			this.description = description;
		}
		
		/**
		 * <p>
		 * Returns the comment assigned to the line item.
		 * </p>
		 * @return <b>EDynArray</b> containing the comment lines.
		 */
		public EDynArray getComment() {
			waitForData();
			return comment;
		}
		
		/**
		 * <p>
		 * Sets the comment assigned for the line item in the Product Table.
		 * </p>
		 * @param comment EDynArray containing the comment to set with.
		 */
		public void setComment(EDynArray comment) {
			this.comment = comment;
		}
		
		/**
		 * <p>
		 * Returns the Buy Line ID assigned to the line item.
		 * </p>
		 * @return <b>String</b> containing the Buy Line ID associated to the line item.
		 */
		public String getBuyLine() {
			waitForData();
			return buy_line;
		}
		
		/**
		 * <p>
		 * Sets the Buy Line ID for the Product Table line item to the string passed in.
		 * </p>
		 * @param buy_line <b>String</b> containing the buy line to set this line to.
		 */
		public void setBuyLine(String buy_line) {
			this.buy_line = buy_line;
		}
		
		/**
		 * <p>
		 * Returns the description of the Buy Line associated to the line item.
		 * </p>
		 * @return <b>String</b> containing the description of the Buy Line assigned to the line being modelled.
		 */
		public String getBuyLineDesc() {
			waitForData();
			return buy_line_desc;
		}
		
		/**
		 * <p>
		 * Sets the Buy Line description for the line item in the Product Table.
		 * </p>
		 * @param buy_line_desc <b>String</b> containing the description for the Buy Line assigned to the line.
		 */
		public void setBuyLineDesc(String buy_line_desc) {
			this.buy_line_desc = buy_line_desc;
		}
		
		/**
		 * <p>
		 * Returns the Bid Cost data for the line in the Product Table.
		 * </p>
		 * @return <b>long</b> containing the bid cost in its internal scaled form.
		 */
		public long getBidCost() {
			waitForData();
			return bid_cost;
		}
		
		/**
		 * <p>
		 * Sets the Bid Cost data for the Product Table line item.
		 * </p>
		 * @param bid_cost A long representing the Bid Cost.
		 */
		public void setBidCost(long bid_cost) {
			this.bid_cost = bid_cost;
		}
		
		/**
		 * <p>
		 * Returns the Cost data for the line in the Product Table.
		 * </p>
		 * @return <b>long</b> containing the cost in its internal scaled form.
		 */
		public long getCost() {
			waitForData();
			return cost;
		}
		
		/**
		 * <p>
		 * Sets the Cost value for the Product Table line item.
		 * </p>
		 * @param cost A long representing the Cost.
		 */
		public void setCost(long cost) {
			this.cost = cost;
		}
		
		/**
		 * <p>
		 * Returns the Price data for the line in the Product Table.
		 * <p>
		 * This method will return the Price data that was set on the line item in the Product Table and not
		 * the original price data. The original price can be obtained from the <i>getOriginalPrice</i> method.
		 * </p>
		 * @return <b>long</b> containing the price in its internal scaled form.
		 */
		public long getPrice() {
			waitForData();
			return price;
		}
		
		/**
		 * <p>
		 * Sets the Price value for the Product Table line item. If the means of overriding the price are used
		 * on the line item, the <i>setPriceOverride</i> method is used to retain the original price.
		 * </p>
		 * @param price A long representing the (potentially overridden) Price of the line item.
		 */
		public void setPrice(long price) {
			this.price = price;
		}
		
		/**
		 * <p>
		 * Returns the original Price of the item retained when the price was overridden.
		 * </p>
		 * <p>
		 * If the price is not overridden, the value returned from this method is null.
		 * </p>
		 * @return <b>Long</b> containing the original price of the line item.
		 */		
		public Long getOriginalPrice() {
			// Waits for a running calculation, but price_override is only changed by
			// setPriceOverride, so the value does not depend on the host call.
			waitForData();			
			return price_override;
		}
		
		/**
		 * <p>
		 * Returns an indicator flag as to whether or not the line items price 
		 * has been overridden or not.
		 * </p>
		 * @return boolean value <code>true</code> if the line item price has
		 * been overridden, else, <code>false</code> if not.
		 */
		public boolean isPriceOverridden() {
			// Unlike the other getters, this one does not wait for data.
			return (this.price_override != null);
		}
		
		/**
		 * <p>
		 * Sets the original price value for the Product Table line item when the price is overridden. Passing
		 * <b>null</b> removes the override.
		 * </p>
		 * @param price_ovrd A long representing the original Price of the line item.
		 */
		public void setPriceOverride(Long price_ovrd) {
			this.price_override = price_ovrd;
		}
		
		/**
		 * <p>
		 * Returns the Bid Margin data for the line in the Product Table, based on the Bid Cost.
		 * </p>
		 * @return <b>double</b> containing the bid margin percentage.
		 */
		public double getBidMargin() {
			waitForData();
			return bid_margin;
		}
		
		/**
		 * <p>
		 * Sets the Bid Margin value for the Product Table line item.
		 * </p>
		 * @param bid_margin A double representing the bid margin calculation of the line item.
		 */
		public void setBidMargin(double bid_margin) {
			this.bid_margin = bid_margin;
		}
		
		/**
		 * <p>
		 * Returns the current Margin data for the line in the Product Table.
		 * </p>
		 * @return <b>double</b> containing the current margin percentage.
		 */
		public double getMargin() {
			waitForData();
			return margin;
		}
		
		/**
		 * <p>
		 * Sets the Current Margin value for the Product Table line item.
		 * </p>
		 * @param margin A double representing the margin calculation on the line item.
		 */
		public void setMargin(double margin) {
			this.margin = margin;
		}
		
		/**
		 * <p>
		 * Returns the unit of measure used for pricing the item assigned to the line.
		 * </p>
		 * @return <b>String</b> containing the pricing unit of measure.
		 */
		public String getPricingPerUM() {
			waitForData();
			return per_um;
		}
		
		/**
		 * <p>
		 * Sets the unit of measure used for pricing the item in the Product Table line.
		 * </p>
		 * @param per_um A String with the pricing unit of measure.
		 */
		public void setPricingPerUM(String per_um) {
			this.per_um = per_um;
		}
		
		/**
		 * <p>
		 * Returns the quantity the price applies to (price per quantity).
		 * </p>
		 * @return <b>int</b> containing the quantity pricing amount.
		 */
		public int getPricingPerQty() {
			waitForData();
			return per_qty;
		}
		
		/**
		 * <p>
		 * Sets the quantity measure used for calculating the pricing of the line.
		 * </p>
		 * @param per_qty <b>int</b> representing the quantity breakdown of the price.
		 */
		public void setPricingPerQty(int per_qty) {
			this.per_qty = per_qty;
		}

		/**
		 * <p>
		 * Returns the Plan Option (e.g. Option 1 used as "1", Option 2 as "2"). If this is the default line item, then
		 * its Plan Option will be a value of "0".
		 * </p>
		 * @return <b>int</b> representing what Plan Option the line belongs to.
		 */
		public int getPlanOption() {
			// Plan Option, the deletion list and the parent Line ID are never written by the host
			// workers, so these getters do not wait for data.
			return plan_option;
		}
		
		/**
		 * <p>
		 * Sets the Plan Option to set this line item to. This will set the line item to be in this Plan Option. If
		 * the Plan Option is set to a value of "0", then the line item is considered to be a default item, and is not
		 * included in any Plan Option.
		 * </p>
		 * @param option <b>int</b> containing the Plan Option to assign the line item to.
		 */
		public void setPlanOption(int option) {
			this.plan_option = option;
		}
		
		/**
		 * <p>
		 * Returns the Plan Option IDs that were marked as being deleted for this line item.
		 * </p>
		 * @return <b>EDynArray</b> containing the list of Plan Option IDs that were flagged as being deleted.
		 */
		public EDynArray getPlanOptionsDeletions() {
			return plan_option_deleted;
		}
		
		/**
		 * <p>
		 * Sets the EDynArray containing the Plan Option IDs that were flagged as being deleted in the
		 * Product Table Model.
		 * </p>
		 * @param plan_deletes <b>EDynArray</b> containing the Plan Option IDs to delete.
		 */
		public void setPlanOptionDeletions(EDynArray plan_deletes) {
			// Stores a copy of the list, so later changes to the caller's array do not affect this
			// line.
			this.plan_option_deleted = new EDynArray(plan_deletes);
		}
		
		/**
		 * <p>
		 * Adds the Plan Option ID passed in to the list of Plan Option IDs that have been marked as being deleted.
		 * </p>
		 * @param plan_option <b>int</b> containing the Plan Option ID of the option to mark as being deleted.
		 */
		public void addPlanOptionDelete(int plan_option) {
			// locate returns a position of 1 or higher when the ID is found, so an ID is appended
			// only once.
			if (this.plan_option_deleted.locate(plan_option, 1, 1) <= 0)
				this.plan_option_deleted.append(1, plan_option);
		}
		
		/**
		 * <p>
		 * Removes the specified Plan Option ID from the list of Plan Options marked as being deleted.
		 * </p>
		 * @param plan_option <b>int</b> containing the Plan Option ID to remove from the list of deletions.
		 */
		public void removePlanOptionDelete(int plan_option) {
			int loc = this.plan_option_deleted.locate(plan_option, 1, 1);
			// The loop keeps searching until no copy is left, so even duplicates loaded from a
			// record are all removed.
			while (loc > 0) {
			   this.plan_option_deleted.remove(1, loc);
			   loc = this.plan_option_deleted.locate(plan_option, 1, 1);
			}
		}
		
		/**
		 * <p>
		 * Sets the Line ID of the Parent line item for this line. This is used to map sub-item
		 * line entries to their Parent line item.
		 * </p>
		 * @param line_id <b>int</b> representing the Line ID of this line items' Parent.
		 */
		public void setParentLineID(int line_id) {
			this.parentLineID = line_id;
		}
		
		/**
		 * <p>
		 * Returns the line ID of the Parent line of this line.
		 * </p>
		 * @return <b>int</b> containing the Line ID of the Parent of this line.
		 */
		public int getParentLineID() {
			return this.parentLineID;
		}
		
		/**
		 * <p>
		 * Overrides the toString method to pass back the quantity, Part Number, description and Room Tag
		 * in a readable representation of the Model.
		 * </p>
		 */
		@Override
		public String toString() {
			String text = "";
			
			// Example: qty1 4, uom1 "Ca", qty2 6 and uom2 "Ea" give "4Ca 6Ea". The second quantity
			// appears only when uom2 is not empty.
			text = qty1 + uom1;
			if (uom2 != null && !uom2.isEmpty())
				text += " " + qty2 + uom2;
			String desc = description.toString(1).replace('\u00fb', ' ');
			text += " of " + desc + " [PN#" + pn + "] in room \"" + room_tag + "\"";
			
			return text;
		}
		
		/** Field containing the Line ID assigned to the line in the Product Table Model. */
		private int				line_id;
		/** Quantity data for the line. */
		private String			  quantity;
		/** Part Number for the Product Table line item. */
		private String			  pn;
		/** int containing the quantity ordered value for the line. */
		private int				 qo;
		/** String containing the largest unit of measure. */
		private String			  um;
		/** int containing the quantity in the largest unit of measure. */
		private int				 qty1;
		/** String containing the unit of measure used for the qty1 field. */
		private String			  uom1;
		/** int containing the quantity in the second largest unit of measure. */
		private int				 qty2;
		/** String containing the unit of measure used for the qty2 field. */
		private String			  uom2;
		/** String containing the Room Tag assigned to the line. */
		private String			  room_tag;
		/** EDynArray containing the description lines for the line item. */
		private EDynArray		   description;
		/** EDynArray containing the comment lines for the line item. */
		private EDynArray		   comment;
		/** String containing the Buy Line assigned to the line item. */
		private String			  buy_line;
		/** String containing the description of the Buy Line. */
		private String			  buy_line_desc;
		/** Long containing the bid cost of the line item in the Product Table. */
		private long				bid_cost;
		/** Long containing the cost of the line item in the Product Table. */
		private long				cost;
		/** Long containing the price of the line item in the Product Table. */
		private long				price;
		/** Long containing the original price of the line item, if overridden. */
		private Long				price_override = null;
		/**  Double containing the bid margin calculation of the line item in the Product Table. */
		private double			  bid_margin;
		/**  Double containing the margin calculation of the line item in the Product Table. */
		private double			  margin;
		/** String containing the unit of measure used for pricing the item. */
		private String			  per_um;
		/** int containing the quantity breakdown pricing unit. */
		private int				 per_qty;
		/** Signal used to indicate if we are waiting on data. */
		private CountDownLatch	  dataSignal;
		/** Flag to indicate if we are loading a new product line or an existing line. */
		private boolean			 new_product;
		/** Indicates what Plan Option this line associates to. */
		private int				 plan_option = 0;
		/** Indicates what Plan Options should be ignored. */
		private EDynArray		   plan_option_deleted = new EDynArray();
		/** Holds the Parent Line ID of this line item. */
		private int				 parentLineID;
	}
	
	/**
	 * <p><b>Constructor:</b></p>
	 * <p>
	 * Creates the instance of the model for Plan data and loads the Plan ID passed in.
	 * </p>
	 * @param plan_id String containing the plan against which to initialize the plan model.
	 * @param oid	 String containing the order ID passed on to the Order Plan.
	 * @param gen	 int containing the generation passed on to the Order Plan.
	 * @param options EDynArray containing the options passed on to the Order Plan.
	 */
	public PlanDataModel(String plan_id, String oid, int gen, EDynArray options) {
		this.oid		= oid;
		this.gen		= gen;
		this.options	= options;
		productData	  = new RowDataList();
		// The order ID, generation and options are set before loadPlan, because loadPlan passes
		// them to the new OrderPlan.
		loadPlan(plan_id);
	}
	
	/**
	 * <p><b>Constructor:</b></p>
	 * <P>
	 * Creates an empty Plan Data Model object.
	 * </p>
	 */
	public PlanDataModel() {
		productData	  = new RowDataList();
	}
	
	/**
	 * <p>
	 * Returns the Plan ID whose data is contained in the Plan Data Model.
	 * </p>
	 * @return <b>String</b> containing the Plan ID.
	 */
	public String getPlanID() {
		return plan_id;
	}
	
	/**
	 * <p>
	 * Returns a status flag as to whether the Plan Data Model is a newly created but unsaved Plan.
	 * </p>
	 * @return <b>boolean</b> indicator as to whether or not the plan is a new, unsaved Plan.
	 */
	public boolean isNewPlan() {
		return (status == PlanStatus.NEW_PLAN);
	}
	
	/**
	 * <p>
	 * Returns a status flag to indicate that the Plan Data Model has been changed in some regard or manner, or 
	 * if the Plan Data Model has has its internal state changed to a state where a new Plan has been created.
	 * </p>
	 * @return <b>boolean</b> indicator as to whether or not the plan is changed.
	 */
	public boolean isChanged() {
		// A plan that has not been saved yet always counts as changed, even right after
		// setChanged(false).
		return changed || isNewPlan();
	}
	
	/**
	 * <p>
	 * Marks the Plan Data Model as having been changed.
	 * </p>
	 */
	public void flagChanged() {
		setChanged(true);
	}
	
	/**
	 * <P>
	 * Sets the flag that indicates whether the Plan Data Model has had its internal data changed.
	 * </p>
	 * @param changed <b>boolean</b> indicator as to whether the Plan Data Model instance has been changed or not.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
		firePlanModelAction(new PlanDataModelEvent(changed));
	}
	
	/**
	 * <p>
	 * Returns an indicator flag as to whether the Plan Data Model has been marked as "Copied", which
	 * means that it has been loaded with a set of data from an existing Plan which is going to be saved as a new Plan.
	 * </p>
	 * @return <b>boolean</b> indicator of the copied status of the Plan Data Model.
	 */
	public boolean isCopied() {
		return copied;
	}
	
	/**
	 * <p>
	 * Sets the copied flag to the <b>boolean</b> value passed in.
	 * </p>
	 * @param copied <b>boolean</b> value to set the copied flag to.
	 */
	public void setCopied(boolean copied) {
		this.copied = copied;
	}
	
	/**
	 * <p>
	 * Saves the contents of the Plan Data Model to the file using the reason string passed in. If the model has no
	 * Plan ID assigned to it, or if the model state is "NOT FOUND" or "NO PLAN", an exception is thrown since there
	 * is no real data here to save to the file.
	 * </p>
	 * <p>
	 * Once the plan has been saved, the order update listeners are given the new and old record values.
	 * </p>
	 * @param reason String containing the reason to save the Plan with.
	 * @throws PlanDataException The exception thrown when the Plan Data Model has no real data in it, or has no Plan ID in it.
	 */
	public void savePlan(String reason) {
		// A missing Plan ID is rejected before the status is checked, so even a NEW_PLAN without
		// an ID cannot be saved.
		if (plan_id == null || plan_id.isEmpty())
			throw new PlanDataException("No Plan has been loaded in to the data model!");
		switch (status) {
		case NO_PLAN:
			throw new PlanDataException("No Plan has been loaded in to the data model!");
		
		case NOT_FOUND:
			throw new PlanDataException("The specified Plan was not found!");
			
		case NEW_PLAN:
			// The status changes before the write. If updateRecord fails, the model is left in
			// LOADED_PLAN even though nothing was saved.
			status = PlanStatus.LOADED_PLAN;
			// falls through to save the new plan
		case LOADED_PLAN:
			// The child and table data are written into orderPlan first. Both record values are
			// read after that, so the listeners see the values that are actually written.
			saveChildPlan();
			saveTableData();	
			EDynArray newValue = orderPlan.getValue();
			EDynArray oldValue = orderPlan.getOldValue();
			orderPlan.updateRecord(reason);
			checkOrderUpdate(newValue, oldValue);
			setChanged(false);
			setCopied(false);
			break;
			
		default:
			// LOADED_ORDER_PLAN is not saved. The call does nothing and leaves the changed flag as
			// it is.
			break;
		}
	}
	
	/**
	 * <p>
	 * Returns the Order Plan record associated to the Plan Data Model.
	 * </p>
	 * @implNote This method returns the <code>orderPlan</code> instance's <code>getValue</code> method
	 * @return <b>EDynArray</b> containing the Order Plan record's value.
	 */
	public EDynArray getOrderPlanRecord() {
		return orderPlan.getValue();
	}
	
	/**
	 * <p>
	 * Saves the data stored in the Plan Data Model for its Product Table to the Product Table in the Order Plan record.
	 * The product data that existed in the Order Plan record is cleared before the data is written back.
	 * </p>
	 */
	private void saveTableData() {
		// The table is cleared first, so deleted rows do not survive. Rows are then written again
		// from 1, in list order.
		orderPlan.clearProductDataFromTable();
		int attb = 1;
		for (RowDataModel data : productData) {
			EDynArray oneProduct = new EDynArray();
			oneProduct.set(1, data.getProductID());
			oneProduct.set(2, data.getRoomTag());
			// Only the ordered quantity and the largest unit of measure are stored. Description,
			// cost, margins and the user's quantity string are not written back here.
			oneProduct.set(3, data.getQuantityOrdered());
			oneProduct.set(4, data.getLargestUM());
			oneProduct.set(5, data.getComment());
			oneProduct.set(6, data.getBidCost());
			oneProduct.set(7, data.getPrice());
			// No override is written as an empty field. loadPlanLines treats an empty field as
			// null, so the two sides agree.
			oneProduct.set(8, data.getOriginalPrice() == null ? "" : data.getOriginalPrice());
			oneProduct.set(9, data.getPricingPerUM());
			oneProduct.set(10, data.getPricingPerQty());
			// Each getter blocks until that row's pending calculation finishes, so saving can wait
			// on calls to the host.
			oneProduct.set(11, data.getLineID());
			oneProduct.set(12, data.getPlanOption());
			oneProduct.set(13, data.getPlanOptionsDeletions());
			oneProduct.set(14, data.getParentLineID());
			
			// The row is lowered by one delimiter level so it fits as one attribute of the product
			// table.
			orderPlan.setProductDataFromTable(attb, oneProduct.lower(1));
			attb++;
		}
	}
	
	/**
	 * <p>
	 * Reconfigures the Plan Data Model to be set up as a new Plan by copying the current Order Plan to the Plan ID passed in.
	 * </p>
	 * @param plan_id <b>String</b> containing the Plan Id to set the new plan up to use.
	 */
	public void setAsNewPlan(String plan_id) {
		this.plan_id = plan_id;
		// The copy replaces orderPlan. The product rows already in memory stay and are written
		// into the copy on the next save.
		orderPlan = orderPlan.copyPlan(plan_id);
		status = PlanStatus.NEW_PLAN;
		// setChanged(false) does not hide the copy: isChanged still reports true while the status
		// is NEW_PLAN.
		setChanged(false);
	}
	
	/**
	 * <p>
	 * Loads the Order Plan object and it's entry in the data model for the Plan ID passed in.
	 * </p>
	 * @param plan_id The ID of the Plan to load.
	 * @return PlanStatus indicating what state the model is now in after the plan ID passed in is loaded.
	 */
	public PlanStatus loadPlan(String plan_id) {
		orderPlan = new OrderPlan(plan_id, getPrefix(), oid, gen, options);
		// A plan that does not exist yet becomes NEW_PLAN. Child data is then cleared instead of
		// loaded, and NOT_FOUND is never set here.
		if (orderPlan.isNewItem()) {
			status = PlanStatus.NEW_PLAN;
			clearPlan();
		} else {
			status = PlanStatus.LOADED_PLAN;
			loadChildPlan();
		}
		loadPlanLines();
		// plan_id is assigned only after the load finishes. Calls made during the load, such as
		// the hooks, still see the earlier ID.
		this.plan_id = plan_id;
		return status;
	}
	
	/**
	 * <p>
	 * Loads in the product lines of the Order Plan record into the Product Table data of the model.
	 * </p>
	 */
	private void loadPlanLines() {
		// The list is rebuilt from the record each time, so rows from an earlier load or unsaved
		// edits are discarded.
		productData = new RowDataList();
		for (int line = 1; line <= orderPlan.getLineCount(); line++) {
			EDynArray planData = orderPlan.getParsedProductData(line);
			// Each stored line can hold several products. Every value position becomes its own
			// row.
			for (int pct = 1; pct <= planData.dcount(); pct++) {
				String pn = planData.toString(pct, 1);
				RowDataModel data = new RowDataModel(pn);
				// An empty field 21 means the price was never overridden. It maps to null, so
				// isPriceOverridden returns false.
				Long price_ovrd = planData.toString(pct, 21).isEmpty() ? null : planData.toLong(pct, 21);
				data.setProductID(pn);
				data.setRoomTag(planData.toString(pct, 2));
				data.setDescription(planData.get(pct, 3));
				data.setQuantity(planData.toString(pct, 4));
				data.setQuantityOrdered(planData.toInt(pct, 5));
				data.setLargestUM(planData.toString(pct, 6));
				data.setQty1(planData.toInt(pct, 7));
				data.setUom1(planData.toString(pct, 8));
				data.setQty2(planData.toInt(pct, 9));
				data.setUom2(planData.toString(pct, 10));
				data.setComment(planData.get(pct, 11));
				data.setBuyLine(planData.toString(pct, 12));
				data.setBuyLineDesc(planData.toString(pct, 13));
				data.setBidCost(planData.toLong(pct, 14));
				data.setCost(planData.toLong(pct, 15));
				data.setPrice(planData.toLong(pct, 16));
				data.setBidMargin(planData.toDouble(pct, 17));
				data.setMargin(planData.toDouble(pct, 18));
				data.setPricingPerUM(planData.toString(pct, 19));
				data.setPricingPerQty(planData.toInt(pct, 20));
				data.setPriceOverride(price_ovrd);
				data.setLineID(planData.toInt(pct, 22));
				data.setPlanOption(planData.toInt(pct, 23));
				// The deletion IDs are stored one level lower in the record. Raising them gives a
				// list of values in attribute 1, which is what locate(id, 1, 1) searches.
				data.setPlanOptionDeletions(planData.raise(pct, 24, 1));
				data.setParentLineID(planData.toInt(pct, 25));
				// Rows are keyed by Line ID. If the record holds two lines with the same ID, the
				// later one replaces the earlier one.
				productData.setRowData(data);
			}
		}
	}
	
	/**
	 * <p>
	 * Creates a "new" plan and loads a blank Order Plan object into the Plan Data Model.
	 * </p>
	 * @param plan_id <b>String</b> containing the Plan ID to assign to the Plan Data Model. 
	 */
	public void newPlan(String plan_id) {
		EDynArray[] data = new EDynArray[2];
		data[0] = new EDynArray();
		data[1] = new EDynArray();
		// An OrderPlan built from two empty arrays starts with no stored value, so nothing is
		// loaded from the file.
		orderPlan = new OrderPlan(plan_id, data);
		clearPlan();
		this.plan_id = plan_id;
		status = PlanStatus.NEW_PLAN;
	}
	
	/**
	 * <p>
	 * Clears out the data from the Plan Data Model but leaves it to be populated again. 
	 * </p>
	 */
	public void clearPlan() {
		productData = new RowDataList();
		clearChildPlan();
		// Clearing fires a model event with changed set to false.
		setChanged(false);
	}
	
	/**
	 * <p>
	 * Creates a MV Dynamic Array containing the Product ID's and the Plan Options that are associated to each.
	 * </p>
	 * <p>
	 * The EDynArray contains two values per line:<br>
	 * <code>EDynArray(it)->1 -> PN #'s</code><br>
	 * <code>EDynArray(it)->2 -> Plan Option</code><br>
	 * </p>
	 * @return <b>EDynArray</b> containing the PN's and their Plan Options
	 */
	public EDynArray getLineItems() {
		EDynArray items = new EDynArray();
		int index = 1;
		for (RowDataModel data : productData) {
			items.set(index, 1, data.getProductID());
			items.set(index, 2, data.getPlanOption());
			index++;
		}
		return items;
	}
	
	/**
	 * <p>
	 * Gets the Product Table data from the Model and creates and EDynArray representation of the data in the Product Table. The data is turned into EDynArray's with 
	 * the use of the internal getRowData method in this object. 
	 * </p>
	 * <p>
	 * The Room Tag of "ALL TAGS" returns the lines of every Room Tag.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag to return Product Table Data for. 
	 * @param option_id <b>int</b> containing the Option ID whose lines are to be returned.
	 * @return <b>EDynArray</b> containing a dynamic array representation of the data for the selected Room Tag.
	 */
	public EDynArray getProductTableData(String roomTag, int option_id) {
		return getProductTableDataImpl(roomTag, option_id, -1);
	}
	
	/**
	 * <p>
	 * Overloaded version of the base <i>getProductTableData</i> method. This version takes in a line ID. When the line ID value 
	 * is anything other than <i>-1</i>, this method will only return the line of Product Table data related to that line ID value.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag to return Product Table Data for. 
	 * @param option_id <b>int</b> containing the Option ID whose lines are to be returned.
	 * @param line_id <b>int</b> containing the Line ID to filter the results. 
	 * @return <b>EDynArray</b> containing a dynamic array representation of the data for the selected Room Tag.
	 */
	public EDynArray getProductTableData(String roomTag, int option_id, int line_id) {
		return getProductTableDataImpl(roomTag, option_id, line_id);
	}
	
	/**
	 * <p>
	 * Private method that does all the work of fetching the Product Table data for the specified Room Tag and Option ID. 
	 * If a line ID is specified, then the lines returned from the Product Table are filtered by the Line ID specified.
	 * if the Line ID is <b>-1</b>, then all of the Product Table's lines are filtered only by the Option ID and Room Tag
	 * specified.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag to return Product Table Data for. 
	 * @param option_id <b>int</b> containing the Option ID whose lines are to be returned.
	 * @param line_id <b>int</b> containing the Line ID to filter the results. 
	 * @return <b>EDynArray</b> containing a dynamic array representation of the data for the selected Room Tag.
	 */
	private EDynArray getProductTableDataImpl(String roomTag, int option_id, int line_id) {
		EDynArray allProductData = new EDynArray();
		int attb = 1;
		for (RowDataModel data : productData) {
			// ALL_TAGS is compared ignoring case, but each row's tag is compared exactly, so
			// "kitchen" does not match "Kitchen".
			if (roomTag.equalsIgnoreCase(ALL_TAGS) || roomTag.equals(data.getRoomTag())) {
				boolean add_ok = true;
				if (line_id != -1 && line_id != data.getLineID()) {
					add_ok = false;
				} else {
					int opt_id = data.getPlanOption();
					// Default lines (option 0 or below) always pass. An option line passes only
					// when a positive option_id asks for exactly that option. With option_id 0,
					// only default lines are returned.
					add_ok = opt_id <= 0 ? true : false;
					if (!add_ok) add_ok = option_id > 0 ? option_id == opt_id : false;
				}
				if (add_ok) {
					allProductData.set(attb, getRowData(data));
					attb++;
				}
			}
		}
		return allProductData;
	}
	
	/**
	 * <p>
	 * Converts the data of the row data model passed in to a Dynamic Array representation of the data contained in the model. This is used
	 * to display the data on the Product Table.
	 * </p>
	 * @param product <b>RowDataModel</b> containing the Model of data for the Product Table line item.
	 * @return <b>EDynArray</b> containing a Dynamic Array representation of the Model.
	 */
	private EDynArray getRowData(RowDataModel product) {
		EDynArray rowData = new EDynArray();
		rowData.set(1, PlanProductTableColumn.QUANTITY.getDataColumn(), product.getQuantity());
		rowData.set(1, PlanProductTableColumn.PRODUCT.getDataColumn(), 1, product.getProductID());
		rowData.set(1, PlanProductTableColumn.PRODUCT.getDataColumn(), 2, product.getDescription());
		rowData.set(1, PlanProductTableColumn.COMMENT.getDataColumn(), product.getComment());
		rowData.set(1, PlanProductTableColumn.BUY_LINE.getDataColumn(), product.getBuyLineDesc());
		rowData.set(1, PlanProductTableColumn.BID_COST.getDataColumn(), product.getBidCost());
		rowData.set(1, PlanProductTableColumn.COST.getDataColumn(), product.getCost());
		rowData.set(1, PlanProductTableColumn.PRICE.getDataColumn(), product.getPrice());
		// Subvalue 3 of the price column carries the override flag, so the table can mark lines
		// with an overridden price.
		rowData.set(1, PlanProductTableColumn.PRICE.getDataColumn(), 3, product.isPriceOverridden());
		rowData.set(1, PlanProductTableColumn.BID_MARGIN.getDataColumn(), product.getBidMargin());
		rowData.set(1, PlanProductTableColumn.MARGIN.getDataColumn(), product.getMargin());
		rowData.set(1, PlanProductTableColumn.PER_UM.getDataColumn(), product.getPricingPerUM());
		rowData.set(1, PlanProductTableColumn.ROOM_TAG.getDataColumn(), product.getRoomTag());
		return rowData;
	}
	
	/**
	 * <p>
	 * Gets the Product ID for the specified Line ID on the data model. If the Product Table line does not exist, 
	 * then an empty string is returned.
	 * </p>
	 * @param line_id int containing the Line ID of the line to get the Product ID from.
	 * @return String containing the Product ID of the line or an empty string if no line exists.
	 */
	public String getProduct(int line_id) {
		RowDataModel product = productData.getRowData(line_id);
		// An unknown Line ID returns an empty string instead of throwing.
		if (product == null) return "";
		return product.getProductID();
	}
	
	/**
	 * <p>
	 * Returns the quantity ordered stored on the specified line in the model. If the line does not exist, then
	 * 0 is returned.
	 * </p>
	 * @param line_id <b>int</b> containing the Line ID of the line to get the quantity ordered from.
	 * @return <b>int</b> representing the quantity ordered value of the line.
	 */
	public int getQuantityOrdered(int line_id) {
		RowDataModel product = productData.getRowData(line_id);
		if (product == null) return 0;
		return product.getQuantityOrdered();
	}
	
	/**
	 * <p>
	 * Returns the count of line items that are in the Product Table.
	 * </p>
	 * @return <b>int</b> containing the count of line items in the Product Table.
	 */
	public int getProductCount() {
		return productData.size();
	}
	
	/**
	 * <p>
	 * Returns all of the Room Tag entries on the Product Table that are associated to the specified 
	 * Plan Option. If the Plan Option is 0, the Room Tags of default lines and of lines without
	 * Plan Option deletions are returned.
	 * </p>
	 * @param option_id <b>int</b> value representing the Option ID to get Room Tags from in the Product Table.
	 * @return <b>ArrayList&lt;String&gt;</b> containing the Room Tags associated to the Plan Option.
	 */
	public ArrayList<String> getRoomTagsInProductTable(int option_id) {
		ArrayList<String> tags = new ArrayList<String>();
		for (RowDataModel product : productData) {
			String tag = product.getRoomTag();
			// Each tag is counted once. The first row with a given tag decides whether the tag is
			// included, and later rows with that tag are not looked at.
			if (!tags.contains(tag)) {
				int planOption = product.getPlanOption();
				EDynArray planDeletes = product.getPlanOptionsDeletions();
				int delCount	  = planDeletes.dcount(1);
				int delPos		= planDeletes.locate(option_id, 1, 1);
				if (option_id == 0) {
					// For the default tab, a tag is included when its line is a default line, or
					// when its line has no option deletions at all.
					if (planOption == 0 || delCount == 0) tags.add(tag);
				} else {
					if (planOption == option_id || delPos > 0) tags.add(tag);
				}
			}
		}
		return tags;
	}
	
	/**
	 * <p>
	 * Returns the product table's "Parent Line ID" field in a <code>EDynArray</code> that can be passed back 
	 * to the Product Table Grid Model for proper display and formatting.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag used for filtering.
	 * @return <code>EDynArray</code> containing the <code>Parent Line ID</code> data for 
	 * the Product Table Grid Model.
	 */
	public EDynArray getProductParentIDs(String roomTag) {
		return getProductParentIDs(roomTag, -1);
	}
	
	/**
	 * <p>
	 * Returns the product table's "Parent Line ID" field in a <code>EDynArray</code> that can be passed back 
	 * to the Product Table Grid Model for proper display and formatting.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag used for filtering.
	 * @param row <b>int</b> containing a specific data row to be returned as opposed to the
	 * whole Product Table data set.
	 * @return <code>EDynArray</code> containing the <code>Parent Line ID</code> data for 
	 * the Product Table Grid Model.
	 */
	public EDynArray getProductParentIDs(String roomTag, int row) {
		return getProductParentIDsImpl(roomTag, row);
	}
	
	/**
	 * <p>
	 * Private method which performs the work of fetching the <code>Parent Line ID's</code> based on the filter of the Room Tag.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag to filter upon.
	 * @param row <b>int</b> containing the row value of the desired data result.
	 * @return <b>EDynArray</b> containing the <i>Parent Line ID</i> data for the model.
	 */
	private EDynArray getProductParentIDsImpl(String roomTag, int row) {
		EDynArray addlData = new EDynArray();
		int attb = 1;
		for (RowDataModel data : productData) {
			if (roomTag.equalsIgnoreCase(ALL_TAGS) || roomTag.equals(data.getRoomTag())) {
				int parent = data.getParentLineID();
				// A parent ID of 0 or below shows as blank, so lines without a parent display
				// nothing.
				addlData.set(attb, 1, parent > 0 ? parent : "");
				attb++;
			}
		}
		return addlData;
	}
	
	/**
	 * <p>
	 * Returns a list of the Line IDs to be displayed on the Product Table for the Room Tag
	 * selected.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag whose Line ID's are to be returned.
	 * @return <b>EDynArray</b> containing the Line IDs of the Room Tag selected.
	 */
	public EDynArray getProductTableLineIDs(String roomTag) {
		// Passing -1 as row and 0 as option returns every line for the tag. The row argument is
		// not used by the implementation.
		return getProductTableLineIDsImpl(roomTag, -1, 0);
	}	
	
	/**
	 * <p>
	 * Returns a list of the Line IDs to be displayed on the Product Table for the Room Tag
	 * selected.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag whose Line ID's are to be returned.
	 * @param row <b>int</b> containing the row whose Line ID is to be returned.
	 * @return <b>EDynArray</b> containing the Line IDs of the Room Tag selected.
	 */
	public EDynArray getProductTableLineIDs(String roomTag, int row) {
		return getProductTableLineIDs(roomTag, row, 0);
	}
	
	/**
	 * <p>
	 * Returns a list of the Line IDs to be displayed on the Product Table for the Room Tag
	 * selected. The Line IDs returned are filtered against the Plan Option specified.
	 * </p>
	 * <p>
	 * If the Plan Option is equal to <code>0</code>, then the Line IDs returned ignore the 
	 * Plan option value.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag whose Line ID's are to be returned.
	 * @param row <b>int</b> containing the row whose Line ID is to be returned.
	 * @param planOption <b>int</b> containing the Plan Option ID to use to filter results.
	 * @return <b>EDynArray</b> containing the Line IDs of the Room Tag selected.
	 */
	public EDynArray getProductTableLineIDs(String roomTag, int row, int planOption) {
		return getProductTableLineIDsImpl(roomTag, row, planOption);
	}
	
	/**
	 * <p>
	 * Collects the Line IDs returned from the <code>getProductTableLineIDs</code> methods.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag to filter upon.
	 * @param row <b>int</b> containing the row to get the line id for.
	 * @param planOption <b>int</b> containing the ID of the Plan Option to filter on.
	 * @return <b>EDynArray</b> containing the <b>Line ID</b> of each matching line item.
	 */
	private EDynArray getProductTableLineIDsImpl(String roomTag, int row, int planOption) {
		EDynArray addlData = new EDynArray();
		int attb = 1;
		for (RowDataModel data : productData) {
			if (roomTag.equalsIgnoreCase(ALL_TAGS) || roomTag.equals(data.getRoomTag())) {
				if (planOption > 0) {
					int productPlanOpt = data.getPlanOption();
					// Default lines (option 0) always appear. Lines in a different option are
					// skipped. A planOption of 0 or below turns the filter off.
					if (productPlanOpt != 0 && productPlanOpt != planOption)
						continue;
				}
				addlData.set(attb, 1, data.getLineID());
				attb++;
			}
		}
		
		return addlData;
	}
	
	/**
	 * <p>
	 * Requests the order plan to return a new line id for a new line in the product table.
	 * </p>
	 * @return int value representing a new line id in the product table data array. 
	 */
	public int getNextLineID() {
		return orderPlan.getNextLineID();
	}
	
	/**
	 * <p>
	 * Calculates the quantity data on a single line on the Product Table based on the quantity passed in.
	 * The calculation runs on a background thread; the row data is not fetched until it completes.
	 * </p>
	 * @param line_id	 <b>int</b> containing the Line ID of the line to change and to return the data for.
	 * @param quantity <b>String</b> containing the quantity to update the Product Table Data item to.
	 * @return <b>EDynArray</b> containing the Product Table Row data for the line requested.
	 */
	public EDynArray updateProductQuantity(int line_id, String quantity) {
		EDynArray rowData = new EDynArray();
		// An unknown Line ID leaves product null, and the next line throws a NullPointerException.
		// Callers must pass an existing line.
		RowDataModel product = productData.getRowData(line_id);
		// The quantity update runs in the background. getRowData below blocks on the row's latch,
		// so the returned row already reflects the host's result.
		product.updateProductQuantity(quantity);	
		rowData.set(1, getRowData(product));
		productData.setRowData(product);
		flagChanged();
		return rowData;
	}
	
	/**
	 * <p>
	 * Adds the line of data containing the Part Number, quantity and Room Tag passed in to the Product Table Data as a default line
	 * without a Parent line, and flags the model as changed.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag to assign to the line item.
	 * @param pn	  <b>String</b> containing the PN of the Part to add to the Product Table.
	 * @param qty	 <b>String</b> containing the quantity of the item to add.
	 * @return <b>int</b> value containing the Line ID assigned to the new line of Product Table data. 
	 */
	public int addProduct(String roomTag, String pn, String qty) {
		return addProduct(roomTag, pn, qty, 0, -1);
	}	
	
	/**
	 * <p>
	 * Adds the line of data containing the Part Number and quantity, plus the Room Tag, Plan Option and Parent Line ID passed in to the
	 * Product Table Data, and flags the model as changed. The line data is calculated on a background thread.
	 * </p>
	 * @param roomTag <b>String</b> containing the Room Tag to assign to the line item.
	 * @param pn	  <b>String</b> containing the PN of the Part to add to the Product Table.
	 * @param qty	 <b>String</b> containing the quantity of the item to add.
	 * @param plan_option <b>int</b> value representing the Plan Option to associate this line to.
	 * @param parent_line_id <b>int</b> value representing the Parent Line Item ID to assign; negative for none.
	 * @return <b>int</b> value containing the Line ID assigned to the new line of Product Table data. 
	 */
	public int addProduct(String roomTag, String pn, String qty, int plan_option, int parent_line_id) {
		RowDataModel newProduct = new RowDataModel(pn, qty, roomTag);
		// The Line ID is taken from the plan before the calculation starts, so the worker sees it
		// as non-zero and does not take a second ID.
		int next_line_id = getNextLineID();
		newProduct.setLineID(next_line_id);
		newProduct.setPlanOption(plan_option);
		newProduct.calculateLineData();			
		// A parent ID of 0 or more is stored. The default of -1 leaves the parent at 0, and
		// getProductParentIDs shows 0 as no parent.
		if (parent_line_id >= 0) {
			newProduct.setParentLineID(parent_line_id);
			System.out.println("Add Parent Line ID (" + parent_line_id + ") to PN # " + pn);
		}	
		System.out.println("1 - Parent Line ID = " + newProduct.getParentLineID());
		// getLineID on the new row blocks until calculateLineData has finished, so adding a
		// product waits on the host call.
		productData.setRowData(newProduct);
		System.out.println("2 - Parent Line ID = " + newProduct.getParentLineID());
		flagChanged();	  		
		// The returned ID is the one set before the calculation, which is the one the row is keyed
		// by.
		return next_line_id;
	}
	
	/**
	 * <p>
	 * Updates the Room Tag for a PN line item on the Product Table Data array to the string passed in.
	 * An empty Room Tag is changed to "NONE", and "ALL TAGS" is rejected with an error message and
	 * replaced by "NONE".
	 * </p>
	 * @param parent <b>ContentPane</b> used as the parent of the error message.
	 * @param line_id <b>int</b> containing the line item to replace the Room Tag assigned to.
	 * @param roomTag <b>String</b> containing the new Room Tag to give to the line item.
	 * @return <b>EDynArray</b> containing the data at the Model row for the line item modified.
	 */
	public EDynArray updateRoomTag(ContentPane parent, int line_id, String roomTag) {
		if (roomTag == null) roomTag = "";
		// An empty tag is stored as NO_TAGS, so every line has a tag that can be shown and
		// filtered on.
		if (roomTag.isEmpty()) roomTag = NO_TAGS;
		// ALL_TAGS is reserved as the filter for every tag, so a line may not carry it. The exact
		// match here is case sensitive.
		if (roomTag.equals(ALL_TAGS)) {
			roomTag = NO_TAGS;
			String message = "Room Tag cannot be set to \"" + ALL_TAGS + "\"!" +
							 " Defaulting to \"" + NO_TAGS + "\".";
			EclipseOptionPane.showErrorMessage("tag_error", parent, message);
		}
		EDynArray rowData = new EDynArray();
		RowDataModel product = productData.getRowData(line_id);
		product.setRoomTag(roomTag);
		rowData.set(1, getRowData(product));
		productData.setRowData(product);
		flagChanged();
		return rowData;		
	}
	
	/**
	 * <p>
	 * Updates the Room Tag for an entire section of Product Table data. To perform this action, the
	 * Model scans all lines and looks for the old Room Tag passed in and changes it to the new Room
	 * Tag passed in.
	 * </p>
	 * @param parent <b>ContentPane</b> used as the parent of the error message.
	 * @param oldRoomTag <b>String</b> containing the old Room Tag.
	 * @param newRoomTag <b>String</b> containing the new Room Tag.
	 */
	public void updateRoomTag(ContentPane parent, String oldRoomTag, String newRoomTag) {
		if (oldRoomTag == null) oldRoomTag = "";
		// Here the empty-check looks at the old tag but replaces the new one, so renaming the
		// untagged group always produces NO_TAGS.
		if (oldRoomTag.isEmpty()) newRoomTag = PlanDataModel.NO_TAGS;
		if (newRoomTag.equals(PlanDataModel.ALL_TAGS)) {
			newRoomTag = PlanDataModel.NO_TAGS;
			String message = "Room Tag cannot be set to \"" + PlanDataModel.ALL_TAGS + "\"!" +
							 " Defaulting to \"" + PlanDataModel.NO_TAGS + "\".";
			EclipseOptionPane.showErrorMessage("tag_error", parent, message);
		}
	
		for (int index = 0; index < productData.size(); index++) {
			RowDataModel product = productData.get(index);
			// Only lines whose tag exactly matches are renamed. Lines already tagged NO_TAGS are
			// not matched when oldRoomTag is empty.
			if (product.getRoomTag().equals(oldRoomTag))
				product.setRoomTag(newRoomTag);
		}
		
		flagChanged();	
	}

	/**
	 * <p>
	 * Updates the comment assigned to the line item passed in to the comment passed in.
	 * If the comment passed in is <b>null</b>, then the comment is set to a blank 
	 * <b>EDynArray</b>.
	 * </p>
	 * @param line_id <b>int</b> containing the line item modify the comment for in the Product Table.
	 * @param comment <b>EDynArray</b> containing the new comment for the line item.
	 * @return <b>EDynArray</b> containing the line item data that has been modified for the line item.
	 */
	public EDynArray updateComment(int line_id, EDynArray comment) {
		if (comment == null) comment = new EDynArray();
		EDynArray rowData = new EDynArray();
		RowDataModel product = productData.getRowData(line_id);
		product.setComment(comment);
		rowData.set(1, getRowData(product));
		productData.setRowData(product);
		flagChanged();
		return rowData;		
	}

	/**
	 * <p>
	 * Updates the price on the specified line on the Product Table Data. When a price is entered, it is checked
	 * against the minimum GP, and if the price was not overridden before, the current price is retained as the
	 * original price.
	 * </p>
	 * <p>
	 * If the price passed into this method is an empty string, then the Pricing Options Dialog lets the user
	 * choose to restore the original price, recalculate the price using the Plan Date or today's date, or do
	 * nothing.
	 * </p>
	 * @param parent <b>ContentPane</b> which is a pointer to the parent where this dialog resides.
	 * @param line_id <b>int</b> specifying the Line ID for the row to update.
	 * @param price <b>String</b> containing the price to update the line item to.
	 * @return <b>EDynArray</b> containing the Product Table row data for the line id.
	 */
	public EDynArray updateProductPrice(ContentPane parent, int line_id, String price) {
		EDynArray rowData = new EDynArray();
		RowDataModel product = productData.getRowData(line_id);
		double price_value = 0;
		boolean change_ok = true;
		
		if (price == null || price.isEmpty()) {
			Long original = product.getOriginalPrice();
			EDynArray dispList	  = new EDynArray();
			EDynArray idList		= new EDynArray();
			// "Use Original Plan Price" is offered only when an original price was kept by an
			// earlier override.
			if (original != null) {
				dispList.append(1, "Use Original Plan Price");
				idList.append(1, "original");
			}
			dispList.append(1, "Recalculate Price Using the Plan's Date");
			idList.append(1, "recalc.plan");
			dispList.append(1, "Recalculate Price Using Today's Date");
			idList.append(1, "recalc.now");
			dispList.append(1, "Do Nothing");
			idList.append(1, "abort");
			
			MenuTableDialog priceOpts = new MenuTableDialog(parent, "Pricing Options", dispList, idList);
			priceOpts.showDialog();
			String id = priceOpts.getSelectedID();
			// If the dialog returns a null ID, the switch on the string throws a
			// NullPointerException.
			switch (id) {
			case "original":
				// Restoring the original price removes the override, so the line counts as not
				// overridden again.
				price_value = original;
				product.setPriceOverride(null);
				break;
			
			case "recalc.plan":
				product.calcPriceData(true, getPlanDate());
				// calcPriceData runs in the background. getPrice blocks until the new price has
				// arrived.
				price_value = product.getPrice();
				if (!product.isPriceOverridden())
					product.setPriceOverride(product.getPrice());
				break;
			
			case "recalc.now":
				product.calcPriceData(true, ToolsDateTime.getHostDate());
				price_value = product.getPrice();
				if (!product.isPriceOverridden())
					product.setPriceOverride(product.getPrice());
				break;
			
			default:
				// "Do Nothing" returns the single row without wrapping it and without flagging the
				// model as changed.
				return getRowData(product);
			}
		
		} else {

			// Prices are held as longs scaled by 1e9. Example: "12.50" becomes 12,500,000,000.
			price_value = Tools.uniDouble(price) * 1e9;
			// The GP check compares the new price against the current cost and the price in place
			// before the edit.
			change_ok = gpMinimumCheck(parent, (long)price_value, product.getCost(), product.getPrice());
			// The pre-edit price is kept as the original only on the first override, and only if
			// the check passed. Later overrides keep the first original.
			if (!product.isPriceOverridden() && change_ok)
				product.setPriceOverride(product.getPrice());
		}
		
		if (change_ok) {
			product.setPrice((long)price_value);
			double cost_value = product.getBidCost();
			// Both margins are recalculated from the new price, one from the bid cost and one from
			// the current cost.
			double gp		  = calculateGP(price_value, cost_value);
			product.setBidMargin(gp);			
			cost_value = product.getCost();
			gp = calculateGP(price_value, cost_value);
			product.setMargin(gp);
		}
		
		rowData.set(1, getRowData(product));
		productData.setRowData(product);
		// The model is flagged as changed even when the GP check was rejected and the price was
		// left alone.
		flagChanged();
		return rowData;
	}		
	
	
	/**
	 * <p>
	 * Updates the margin value for the specified line on the Product Table Data. The margin
	 * on the line can be either the Bid Margin or the Current Margin. If the Bid Margin is
	 * changed, calculate a new price based on the margin specified and the Bid Cost on the
	 * line. If the Current Margin is changed, calculate a new price based on the Current Margin
	 * specified and the Current Cost.
	 * </p>
	 * @param parent	  <b>ContentPane</b> containing the parent <b>ContentPane</b> to display the dialogs from.
	 * @param line_id	 <b>int</b> specifying the Line ID for the row to update.
	 * @param margin	  <b>String</b> containing the margin to update the line item to.
	 * @param is_bid_margin <b>boolean</b> flag to indicate if we are performing an update for the Bid Margin (<b>true</b>) or for the Current Margin.
	 * @return <b>EDynArray</b> containing the Product Table row data for the line id.
	 */
	public EDynArray updateProductMargin(ContentPane parent, int line_id, String margin, boolean is_bid_margin) {
		EDynArray rowData	= new EDynArray();
		RowDataModel product = productData.getRowData(line_id);
		double gp		  = Tools.uniDouble(margin);
		long old_price	 = product.getPrice();
		long cost		  = 0;
		if (is_bid_margin)
			cost = product.getBidCost();
		else
			cost = product.getCost();
		// Example: a GP of 25 with a cost of 7.5e9 gives 7.5e9 / 0.75 = 1.0e10, which is 10.00 in
		// the scaled form. A GP of 0 gives a price equal to the cost.
		long price = calculatePriceFromGP(gp, cost);
		// The GP check always uses the current cost, even when the margin was derived from the bid
		// cost.
		boolean gp_ok = gpMinimumCheck(parent, price, product.getCost(), old_price);
		if (gp_ok) {
			if (is_bid_margin)
				product.setBidMargin(gp);
			else
				product.setMargin(gp);
			// The price from before the edit becomes the original only if no override exists yet.
			if (!product.isPriceOverridden())
				product.setPriceOverride(old_price);
			product.setPrice(price);
			// The margin that was typed is stored as entered. The other margin is recalculated
			// from the new price and the other cost.
			if (is_bid_margin) {
				cost = product.getCost();
				gp = calculateGP(price, cost);
				product.setMargin(gp);
			} else {
				cost = product.getBidCost();
				gp = calculateGP(price, cost);
				product.setBidMargin(gp);
			}
			flagChanged();	
			productData.setRowData(product);
		}
		// A rejected margin returns the unchanged row without flagging the model as changed.
		rowData.set(1, getRowData(product));
		return rowData;	
	}
	
	/**
	 * <p>
	 * Calls the host's NO.OE.GP.CHECK to check the minimum GP percentage required in order to continue with the
	 * action. Any actions returned by the host are displayed through the <code>ActionManager</code>.
	 * </p>
	 * @param parent	  <b>ContentPane</b> containing the parent <code>ContentPane</code> to pass to the ActionManager.
	 * @param price	   <b>long</b> containing the price value of the item.
	 * @param cost		<b>long</b> containing the cost value of the item.
	 * @param old_price   <b>long</b> containing the original price of the item.
	 * @return <b>boolean</b> indicating that the caller may continue, <b>true</b> if the gp.check was passed, or <b>false</b> if the gp.check was
	 *		 not passed.
	 */
	private boolean gpMinimumCheck(ContentPane parent, long price, long cost, long old_price) {
		EDynArray actions = new EDynArray();
		EDynArray resps   = new EDynArray();
		boolean passed	= true;
		
		EclipseSubroutine subr = new EclipseSubroutine("NO.OE.GP.CHECK", 13);
		subr.setArg(0, getBillTo());
		subr.setArg(1, getShipTo());
		subr.setArg(2, getPriceBranch());
		subr.setArg(3, getPlanDate());
		subr.setArg(4, price);
		// Argument positions 5 and 7 are left unset.
		subr.setArg(6, cost);
		subr.setArg(8, old_price);
		try {
			subr.call();
			actions = new EDynArray(subr.getArg(9));
			resps   = new EDynArray(subr.getArg(10));
			// Actions are shown only when the host returns at least one. With no actions the check
			// passes.
			if (!actions.toString(1, 1, 1).isEmpty()) {
				ActionManager.displayActions(parent, actions, resps);
				// The answer in value 2 of the responses decides whether the caller may continue.
				passed = resps.toBoolean(2, 1, 1);
			}
		} catch (SessionException ex) {
			LOGGER.error("Unable to verify GP%!", ex);
			// A failed host call counts as a failed check, so no price change is applied.
			passed = false;
		}
		return passed;
	}
	
	
	/**
	 * <p>
	 * Returns the data of the RowDataModel that represents the line number specified.
	 * </p>
	 * @param line_id <b>int</b> specifying the Line ID for the row to get data for.
	 * @return <b>EDynArray</b> containing the Product Table row data for the line id.
	 */
	public EDynArray getRowData(int line_id) {
		EDynArray rowData = new EDynArray();
		RowDataModel product = productData.getRowData(line_id);		
		rowData.set(1, getRowData(product));
		return rowData;	
	}
	
	/**
	 * <p>
	 * Accepts the line number passed in and searches for a RowDataModel tied to the line number specified.
	 * If the RowDataModel is found, then the model is removed from the existing set of Product Table Data.
	 * </p>
	 * <p>
	 * This method marks the Product Table Data Model to be in the 'changed' state.
	 * </p>
	 * @param line_id <b>int</b> specifying the Line ID for the row to delete.
	 */
	public void deleteRowData(int line_id) {
		productData.deleteRowData(line_id);
		flagChanged();
	}
	
	/**
	 * <p>
	 * Calculates the gross profit to return from this call. It takes into account the <code>price</code> and the
	 * <code>cost</code> fields as passed to the internal method as the <code>double</code> values <code>price</code> and <code>cost</code>.
	 * </p>
	 * <p>
	 * The <code>price</code> and <code>cost</code> values passed in are calculated against each other to return a
	 * percentage value of <code>(price - cost) / price</code>.
	 * </p>
	 * <p>
	 * This method returns the percentage with a single decimal place precision.
	 * </p>
	 * @param price <code>double</code> representation of the price.
	 * @param cost  <code>double</code> representation of the cost.
	 * @return <code>double</code> containing the percentage value to return back to the caller. Percentages returned from this
	 * method are passed back in <code>XXX.Y(%)</code> format.
	 */
	private double calculateGP(double price, double cost) {
		// A zero price returns 0 instead of dividing by zero.
		if (price == 0) return 0;
		double gp = (price - cost) / price;
		gp *= 1000;
		// The cast to int cuts toward zero instead of rounding. Example: price 10, cost 7.77 gives
		// 0.223 × 1000 = 223, then 22.3. A loss of -0.2237 gives -22.3.
		gp = (int)gp;
		return gp / 10;
	}
	
	/**
	 * <p>
	 * Calculates a new price field for the line item based on the new gross profit calculation passed in.
	 * </p>
	 * <p>
	 * The cost passed in is either the Bid Cost or the Current Cost, depending on which margin is being changed.
	 * </p>
	 * @param gp	<code>double</code> containing the gross profit percentage amount.
	 * @param cost  <code>double</code> representation of the cost.
	 * @return <code>long</code> containing the price based on the gp and cost passed into the method.
	 */
	private long calculatePriceFromGP(double gp, double cost) {
		if (gp == 0) return (long)cost;
		double price = 0;
		gp /= 100;
		price = cost / ( 1 - gp);
		return (long)price;
	}

	/** 
	 * <p>
	 * Returns the extended bid GP for the modeled Product Table, calculated from the extended
	 * price and the extended bid cost.
	 * </p>
	 * <p>
	 * The word "extended" is used because the price and cost fields are multiplied by
	 * their respective quantities.
	 * </p>
	 * @param plan_option <b>int</b> containing the Plan Option ID whose lines, together with the
	 * default lines (Plan Option <code>0</code>), are taken into account.
	 * @return <code>double</code> containing the extended bid GP for the model's PN's.
	 */
	public double getExtendedBidGP(int plan_option) {
		return getExtendedGP(getExtendedBidCost(plan_option),plan_option);
	}
	
	/** 
	 * <p>
	 * Returns the extended current GP for the model's PN's, calculated from the extended
	 * price and the extended current cost.
	 * </p>
	 * <p>
	 * The word "extended" is used because the price and cost fields are multiplied by
	 * their respective quantities.
	 * </p>
	 * @param plan_option <b>int</b> containing the Plan Option ID whose lines, together with the
	 * default lines (Plan Option <code>0</code>), are taken into account.
	 * @return <code>double</code> containing the extended current GP for the model's PN's.
	 */
	public double getExtendedCurrentGP(int plan_option) {
		return getExtendedGP(getExtendedCost(plan_option),plan_option);
	}
	
	/**
	 * <p>
	 * Returns the calculated extended gp percentage of the extended price and the cost passed in. This private method
	 * is used by both the <code>getExtendedBidGP</code> method and the <code>getExtendedCurrentGP</code> method.
	 * The new value is returned in <code>XX.X(%)</code> form.
	 * </p>
	 * <p>
	 * If the price is equal to 0, then <code>0</code> is returned.
	 * </p>
	 * @param cost <code>double</code> containing the extended cost value.
	 * @param plan_option <b>int</b> containing the Plan Option ID whose lines, together with the
	 * default lines (Plan Option <code>0</code>), are taken into account.
	 * @return <code>double</code> containing the extended calculation percentage.
	 */
	private double getExtendedGP(double cost, int plan_option) {
		double price = getExtendedPrice(plan_option);
		return calculateGP(price, cost);
	}
	
	/**
	 * <p>
	 * Returns the extended bid cost for the Plan's product pn's.
	 * </p>
	 * <p>
	 * The bid cost returned from this method is the sum of all of the bid cost for the line items
	 * (multiplied by their quantity) of the default lines and the lines of the specified Plan Option,
	 * excluding lines that have the Plan Option marked as deleted.
	 * </p>
	 * @param plan_option <b>int</b> containing the Plan Option ID to total.
	 * @return <code>long</code> containing the total extended bid cost.
	 */
	public long getExtendedBidCost(int plan_option) {
		return getExtendedValue(PriceCost.BID_COST,plan_option);
	}
	
	/**
	 * <p>
	 * Returns the extended current cost for the Plan's product pn's.
	 * </p>
	 * <p>
	 * The cost returned from this method is the sum of all of the current cost for the line items
	 * (multiplied by their quantity) of the default lines and the lines of the specified Plan Option,
	 * excluding lines that have the Plan Option marked as deleted.
	 * </p>
	 * @param plan_option <b>int</b> containing the Plan Option ID to total.
	 * @return <code>long</code> containing the total extended cost.
	 */
	public long getExtendedCost(int plan_option) {
		return getExtendedValue(PriceCost.COST,plan_option);
	}
	
	/**
	 * <p>
	 * Returns the extended price for the Plan's product pn's.
	 * </p>
	 * <p>
	 * The price returned from this method is the sum of all of the price for the line items
	 * (multiplied by their quantity) of the default lines and the lines of the specified Plan Option,
	 * excluding lines that have the Plan Option marked as deleted.
	 * </p>
	 * @param plan_option <b>int</b> containing the Plan Option ID to total.
	 * @return <code>long</code> containing the total extended price.
	 */
	public long getExtendedPrice(int plan_option) {
		return getExtendedValue(PriceCost.PRICE,plan_option);
	}
	
	/**
	 * <p> 
	 * Private method that totals the extended price, bid cost or current cost for the line items of the Plan.
	 * </p>
	 * <p>
	 * The value picked is determined by the <code>PriceCost</code> value passed into the method. Default lines
	 * (Plan Option <b>0</b>) and lines of the specified Plan Option are totalled; when the Plan Option is greater
	 * than <code>0</code>, lines that have it marked as deleted are skipped.
	 * </p>
	 * @param type <b>private enum</b> that contains the value for which field (bid cost, current cost or price) to
	 * add up into the total.
	 * @param plan_option <b>int</b> containing the Plan Option ID to total.
	 * @return <b>long</b> containing the value sum of the type field for the modeled data.
	 */
	private long getExtendedValue(PriceCost type, int plan_option) {
		long total = 0;
		for (RowDataModel product : productData) {
			// Default lines always count. Lines of the given option count too. Lines in other
			// options never count.
			boolean add_total = product.getPlanOption() == 0 || product.getPlanOption() == plan_option;
			if (plan_option > 0) {
				// With a positive option, any line that has that option marked as deleted is left
				// out, including default lines.
				if (product.getPlanOptionsDeletions().locate(plan_option, 1, 1) > 0)
					add_total = false;
			}
			if (add_total)
				total += getExtendedValue(product, type);
		}
		return total;
	}
	
	/**
	 * <p>
	 * Helper method that does the work to extract the correct value for the requested data type 
	 * and returns it to the caller. The value picked is determined by provided <b>enum</b> 
	 * <code>PriceCost</code> value passed into the method. When the value field is obtained from 
	 * the line item data model, the quantity breakdown is factored into the price result.
	 * </p>
	 * @param product <code>RowDataModel</code> containing the information of the line item with which 
	 * we are performing the calculation for the pricing data model.
	 * @param type <b>private enum</b> that contains the value for which field (bid cost, current cost or price) 
	 * to add up into the total.
	 * @return <b>long</b> containing the extended result of the value, price, cost or bid cost.
	 */
	private long getExtendedValue(RowDataModel product, PriceCost type) {
		long ext = 0;
		long value = 0;
		switch (type) {
		case BID_COST:
			value = product.getBidCost();
			break;
		case COST:
			value = product.getCost();
			break;
		case PRICE:
			value = product.getPrice();
			break;
		}
		int price_per = product.getPricingPerQty();
		int qo = product.getQuantityOrdered();
		if (price_per == 0) price_per = 1;
		// The division is done on longs and cuts off the remainder. Example: value 1.0e10 with
		// per_qty 3 gives 3,333,333,333, then times qo. A per_qty of 0 is treated as 1.
		ext = (value / price_per) * qo;
		
		// Scale the value down to hundredths and round it.
		double ext_val = 0;
		// Converts from the 1e9 scale to hundredths. Example: 25,000,000,000 becomes 25.0, then
		// 2500 after multiplying by 100.
		ext_val	   += ext / 1e9;
		ext_val	   *= 100;
		ext			= Math.round(ext_val);
		
		return ext;
	}
	
	/**
	 * <p>
	 * Returns the price difference between the default tab of the plan and this tab, using the
	 * extended price of the specified Plan Option and of the default lines.
	 * </p>
	 * @param plan_option <b>int</b> containing the Plan Option ID to compare against the default tab.
	 * @return <b>long</b> containing the difference between the current price and
	 * the default tab price of the Plan.
	 */
	public long getPriceDifference(int plan_option) {
		// The default-tab total uses option 0, which counts only default lines.
		return (getExtendedPrice(plan_option) - getExtendedPrice(0));
	}
	
	/**
	 * <p>
	 * Returns the sales tax amount for the Product Table Data Model for the specified Tab.
	 * </p>
	 * <p>
	 * The way that this operation works is to call out to the PLAN.CALC.SALES.TAX subroutine
	 * to pass to it an Order Plan record to process. The subroutine determines what Tab to use
	 * when extracting the fields it needs.
	 * </p>
	 * @param plan_option <b>int</b> representing the Plan Option ID we are using to find and 
	 * calculate the sales tax with.
	 * @return <b>long</b> containing the calculated sales tax for the specified Tab.
	 */
	public long getSalesTax(final int plan_option) {
		EclipseThreadResultsWorker<Long> worker = new EclipseThreadResultsWorker<Long>() {
			@Override
			public Long run() {
				EclipseSubroutine subr = new EclipseSubroutine("PLAN.CALC.SALES.TAX", 3);
				subr.setArg(0, orderPlan.getValue());
				subr.setArg(1, plan_option);
				long tax = 0;
				try {
					subr.call();
					tax = Tools.uniLong(subr.getArg(2));
				} catch (SessionException ex) {
					LOGGER.error("Unable to call PLAN.CALC.SALES.TAX on the host!");
					tax = 0;
				}
				return tax;
			}
		};
		EclipseThreadHelper.executeWithoutUI(worker);
		// getResult is called right after the worker is started and is relied on to wait for the
		// value. If the call fails, the tax is 0.
		return worker.getResult();
	}
	
	/**
	 * <p>
	 * Sets the Plan Option that the line in the Product Table is associated to.
	 * </p>
	 * @param line_id <b>int</b> containing the Line ID the line item resides upon.
	 * @param option <b>int</b> containing the Plan Option ID to associated the Product
	 * Table model to.
	 */
	public void setPlanOption(int line_id, int option) {
		RowDataModel product = productData.getRowData(line_id);
		if (product != null) {
			product.setPlanOption(option);
			productData.setRowData(product);
		}
	}
	
	/**
	 * <p>
	 * Returns the Plan Option ID associated to the line item on the Product Table.
	 * </p>
	 * @param line_id <b>int</b> containing the Line ID the line item resides upon.
	 * @return <b>int</b> containing the Plan Option ID associated to the Product Table
	 * line.
	 */
	public int getPlanOption(int line_id) {
		RowDataModel product = productData.getRowData(line_id);
		if (product != null)
			return product.getPlanOption();
		else
			return 0;
	}
	
	/**
	 * <p>
	 * Overwrites the Plan Option Deletions list on the Line Item data with a copy of the
	 * EDynArray passed in.
	 * </p>
	 * <p>
	 * If the line exists, this method flags the model as being changed.
	 * </p>
	 * @param line_id <b>int</b> containing the Line ID the line item resides upon.
	 * @param plan_deletes <b>EDynArray</b> containing the Plan Option ID's to overwrite
	 * the current model with. 	
	 */
	public void setDeletedPlans(int line_id, EDynArray plan_deletes) {
		RowDataModel product = productData.getRowData(line_id);
		if (product != null) {
			// The model is flagged as changed before the list is replaced, so listeners are
			// notified before the line holds the new deletions.
			flagChanged();
			product.setPlanOptionDeletions(plan_deletes);
			productData.setRowData(product);
		}
	}
	
	/**
	 * <p>
	 * Returns the EDynArray that contains the Plan Option IDs that were marked as deleted
	 * for the line item.
	 * </p>
	 * @param line_id <b>int</b> containing the Line ID to return the Plan Option Deletions
	 * EDynArray object for.
	 * @return <b>EDynArray</b> containing the Plan Option ID deletions for the line
	 * item specified, or an empty EDynArray if the line does not exist.  
	 */
	public EDynArray getDeletedPlans(int line_id) {
		RowDataModel product = productData.getRowData(line_id);
		if (product != null)
			return product.getPlanOptionsDeletions();
		else
			return new EDynArray();
	}
	
	
	/**
	 * <p>
	 * Adds an order update listener to the model, unless it is already registered.
	 * </p>
	 * @param listener <b>OrderUpdateListener</b> representing the listener to add to the model.
	 */
	synchronized public void addOrderUpdateListener(OrderUpdateListener listener) {
		if (orderUpdateListeners.contains(listener))
			return;
		else
			orderUpdateListeners.add(listener);
	}
	
	/**
	 * <p>
	 * Removes an order update listener from the model.
	 * </p>
	 * @param listener <b>OrderUpdateListener</b> representing the listener to remove from the model.
	 */
	synchronized public void removeOrderUpdateListener(OrderUpdateListener listener) {
		orderUpdateListeners.remove(listener);
	}
	
	/**
	 * <p>
	 * Passes the new and old Order Plan records to each registered <code>OrderUpdateListener</code>
	 * so it can check whether the orders linked to the plan need to be updated.
	 * </p>
	 */
	protected void checkOrderUpdate(EDynArray newRecord, EDynArray oldRecord) {
		// Listeners are called in the order they were added. The loop is not synchronized with the
		// add and remove methods.
		for (OrderUpdateListener listener : orderUpdateListeners)
			listener.checkOrderForUpdate(newRecord, oldRecord);
	}
	
	
	/**
	 * <p>
	 * Sets the Bill To entry to the <b>String</b> value passed in.
	 * </p>
	 * @param billto <b>String</b> containing the Bill To to assign the Plan to.
	 */
	public void setBillTo(String billto) {
		setBillToImpl(billto, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Bill To field.
	 * This method does not send an update to the orders and can be run without concern
	 * of firing the order listener system.
	 * </p>
	 * @param billto  <b>String</b> containing the Bill To to assign the Plan to.
	 * @param doChange  <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setBillToImpl(String billto, boolean doChange) {
		orderPlan.setField(OrderPlan.BILL_TO, billto);
		if (doChange) flagChanged();
	}
	
	/**
	 * <p>
	 * Returns the Bill To that the Plan is assigned to.
	 * </p>
	 * @return <b>String</b> representing the Bill To that the Plan is assigned to.
	 */
	public String getBillTo() {
		return orderPlan.getField(OrderPlan.BILL_TO);
	}
	
	/**
	 * <p>
	 * Sets the Ship To entry to the String value passed in.
	 * </p>
	 * @param shipto <b>String</b> containing the Ship To to assign the Plan to.
	 */
	public void setShipTo(String shipto) {
		setShipToImpl(shipto, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Ship To field. This method does not
	 * send an update to the orders, and can be accessed without concern of firing the order listener
	 * system.
	 * </p>
	 * @param shipto <b>String</b> containing the Ship To to assign the Plan to.
	 * @param doChange <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setShipToImpl(String shipto, boolean doChange) {
		orderPlan.setField(OrderPlan.SHIP_TO, shipto);
		if (doChange) flagChanged();
	}
	
	/**
	 * <p>
	 * Returns the Ship To that the Plan is assigned to.
	 * </p>
	 * @return <b>String</b> representing the Ship To that the Plan is assigned to.
	 */
	public String getShipTo() {
		return orderPlan.getField(OrderPlan.SHIP_TO);
	}
	
	/**
	 * <p>
	 * Returns the list of the open orders that are associated to the Plan.
	 * </p>
	 * @return <b>EDynArray</b> containing the list of open orders that are associated to the Plan. 
	 */
	public EDynArray getOpenOrders() {
		return orderPlan.getEField(OrderPlan.OPEN_ORDERS);
	}
	
	/**
	 * <p>
	 * Returns the list of the invoices that exist for the Plan.
	 * </p>
	 * @return <b>EDynArray</b> containing the list of all invoices that have been created with the Plan. 
	 */
	public EDynArray getInvoicedOrders() {
		return orderPlan.getEField(OrderPlan.INVOICES);
	}
	
	/**
	 * <p>
	 * Determines if the Plan Data has been used on an order or has been invoiced
	 * on an order on the file.
	 * </p>
	 * @return <code>boolean</code> indicating <b>true</b> if open orders or invoices 
	 * exist on the order in association to this plan, or indicates <b>false</b> if 
	 * there are no open orders or invoices of the plan's data on the order. 
	 */
	public boolean isPlanUsedOnOrder() {
		EDynArray openOrders	= getOpenOrders();
		EDynArray invoices	  = getInvoicedOrders(); 
		boolean has_open		= false;
		boolean has_invoices	= false;
		if (openOrders != null) has_open	  = openOrders.dcount(1) > 0;
		if (invoices != null)   has_invoices  = invoices.dcount(1) > 0;
		return (has_open || has_invoices);
	}
	

	/**
	 * <p>
	 * Sets a new description on the plan record in the model and will require the use of the save operation on the model to push the change to the host.
	 * </p>
	 * @param desc <b>String</b> being a new line of text to set to the Plan's Description field
	 */
	public void setDescription(String desc) {
		setDescriptionImpl(desc, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Description field.
	 * This method does not send an update to the orders and can be run without concern
	 * of firing the order listener system.
	 * </p>
	 * @param desc <b>String</b> being a new line of text to set to the Plan's Description field
	 * @param doChange <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setDescriptionImpl(String desc, boolean doChange) {
		orderPlan.setField(OrderPlan.DESCRIPTION, desc);
		if (doChange) flagChanged();
	}
	
		
	/**
	 * <p>
	 * Returns the description of the Plan as provided on the model.
	 * </p>
	 * @return <b>String</b>
	 */
	public String getDescription() {
		return orderPlan.getField(OrderPlan.DESCRIPTION);
	}
	
	/**
	 * <p>
	 * Sets the price branch at which the Plan's price data calculations are made.
	 * </p>
	 * @param branch <b>String</b> containing the new Price Branch to base the Plan against.
	 */
	public void setPriceBranch(String branch) {
		setPriceBranchImpl(branch, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Price Branch field.
	 * This method does not send an update to the orders and can be run without concern
	 * of firing the order listener system.
	 * </p>
	 * @param branch <b>String</b> containing the new Price Branch to base the Plan against.
	 * @param doChange <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setPriceBranchImpl(String branch, boolean doChange) {
		orderPlan.setField(OrderPlan.PRICE_BRANCH, branch);
		if (doChange) flagChanged();
	}

	
	/**
	 * <p>
	 * Returns the Price Branch that the plan is priced against.
	 * </p>
	 * @return <b>String</b> containing the Price Branch of the Plan.
	 */
	public String getPriceBranch() {
		return orderPlan.getField(OrderPlan.PRICE_BRANCH);
	}
	
	
	/**
	 * <p>
	 * Sets the <b>ship branch</b> for the plan model to <b>branch</b>.
	 * </p>
	 * 
	 * @param branch <b>String</b> containing the branch ID to set the Ship Branch to.
	 */
	public void setShipBranch(String branch) {
		setShipBranchImpl(branch, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Ship Branch field.
	 * This method does not send an update to the orders and can be run without concern
	 * of firing the order listener system.
	 * </p>
	 * 
	 * @param branch  <b>String</b> containing the branch ID to set the Ship Branch to. 
	 * @param doChange <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setShipBranchImpl(String branch, boolean doChange) {
		orderPlan.setField(OrderPlan.SHIP_BRANCH, branch);
		if (doChange) flagChanged();
	}
	
	/**
	 * <p>
	 * Returns the Ship Branch for the plan.
	 * </p>
	 * @return <b>String</b> containing the plan model's ship branch.
	 */
	public String getShipBranch() {
		return orderPlan.getField(OrderPlan.SHIP_BRANCH);
	}
	
	/**
	 * <p>
	 * Sets the Header text for the first header field.
	 * </p>
	 * @param header <b>EDynArray</b> containing the lines of text for the header.
	 */
	public void setHeader1(EDynArray header) {
		setHeader1Impl(header, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Header1 field.
	 * This method does not send an update to the orders and can be run without concern
	 * of firing the order listener system.
	 * </p>
	 * 
	 * @param header <b>EDynArray</b> containing the lines of text to be set to the header
	 * @param doChange <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setHeader1Impl(EDynArray header, boolean doChange) {
		// Header lines are lowered one level to fit in one field. The matching getter raises them
		// back.
		orderPlan.setField(OrderPlan.HEADER1, header.lower(1));
		if (doChange) flagChanged();
	}
	
	
	/**
	 * <p>
	 * Returns the first custom header set up for the Plan.
	 * </p>
	 * 
	 * @return <b>EDynArray</b> containing the lines of text that make up the first header of the plan.
	 */
	public EDynArray getHeader1() {
		return orderPlan.getEField(OrderPlan.HEADER1).raise(1);
	}
	
	/**
	 * <p>
	 * Sets the Header text for the second header field.
	 * </p>
	 * @param header <b>EDynArray</b> containing the lines of text for the header.
	 */
	public void setHeader2(EDynArray header) {
		setHeader2Impl(header, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Header2 field.
	 * This method does not send an update to the orders and can be run without concern
	 * of firing the order listener system.
	 * </p>
	 * 
	 * @param header <b>EDynArray</b> containing the lines of text to be set to the header
	 * @param doChange <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setHeader2Impl(EDynArray header, boolean doChange) {
		orderPlan.setField(OrderPlan.HEADER2, header.lower(1));
		if (doChange) flagChanged();
	}
	
	/**
	 * <p>
	 * Returns the second custom header set up for the Plan.
	 * </p>
	 * @return <b>EDynArray</b> containing the lines of text that make up the second header of the plan.
	 */
	public EDynArray getHeader2() {
		return orderPlan.getEField(OrderPlan.HEADER2).raise(1);
	}
	
	/**
	 * <p>
	 * Sets the Header text for the third header field.
	 * </p>
	 * @param header <b>EDynArray</b> containing the lines of text for the header.
	 */
	public void setHeader3(EDynArray header) {
		setHeader3Impl(header, true);
	}
	
	/**
	 * <p>
	 * Setter method containing the meat of the logic to set the Header3 field.
	 * This method does not send an update to the orders and can be run without concern
	 * of firing the order listener system.
	 * </p>
	 * 
	 * @param header <b>EDynArray</b> containing the lines of text to be set to the header
	 * @param doChange <b>boolean</b> value to determine if we will flag the model as being changed.
	 */
	private void setHeader3Impl(EDynArray header, boolean doChange) {
		orderPlan.setField(OrderPlan.HEADER3, header.lower(1));
		if (doChange) flagChanged();
	}
	
	/**
	 * <p>
	 * Returns the third custom header set up for the Plan.
	 * </p>
	 * @return <b>EDynArray</b> containing the lines of text that make up the third header of the plan.
	 */
	public EDynArray getHeader3() {
		return orderPlan.getEField(OrderPlan.HEADER3).raise(1);
	}
	
	/**
	 * <p>
	 * Adds the option name passed in after the last entry in the list of Plan Options. The ID assigned
	 * to the new option is one greater than the highest existing option ID.
	 * </p>
	 * @param option <b>String</b> variable representing the New option's name
	 * @return <b>int</b> variable of ID
	 */
	public int addPlanOption(String option) {
		int next_id  = 1;
		EDynArray ids = getPlanOptionIDs();
		int opt_count = ids.dcount(1);
		for (int vm = 1; vm <= opt_count; vm++) {
			// Looking at every ID keeps the next ID above the highest one. Example: IDs 1, 4, 2
			// give 5.
			int id = ids.toInt(1, vm);
			if (next_id <= id) next_id = id + 1;	
		}
		
		EDynArray options = getPlanOptionDescriptions();
		options.append(1, opt_count + 1, option);
		ids.append(1, opt_count + 1, next_id);
		
		EDynArray planOptions = new EDynArray();
		planOptions.set(1, 1, ids.lower(1));
		planOptions.set(1, 2, options.lower(1));
		// The IDs and descriptions are written together as one field, so their positions stay
		// paired.
		orderPlan.setField(OrderPlan.PLAN_OPTIONS, planOptions);
		
		flagChanged();
		return next_id;
	}
	
	/**
	 * <p>
	 * Reloads the plan, deletes the plan option mapped to the passed in ID and reloads the product lines.
	 * </p>
	 * @param option_id <b>int</b> containing the option ID to delete from the model
	 */
	public void deletePlanOption(int option_id) {
		// The plan is reloaded from the file before the option is deleted, so any unsaved edits
		// are dropped first.
		loadPlan(plan_id);
		orderPlan.deletePlanOption(option_id);
		loadPlanLines();
		flagChanged();
	}
	
	
	/**
	 * <p>
	 * Renames the plan option represented by the Option ID passed in.
	 * </p>
	 * @param option_id <b>int</b> containing the ID of the option to rename
	 * @param new_name <b>String</b> containing the new name of the option
	 */
	public void renamtePlanOption(int option_id, String new_name) {
		orderPlan.renamePlanOption(option_id, new_name);
		flagChanged();
	}
	
	/**
	 * <p>
	 * Returns an EDynArray of the descriptions of the Plan Options associated to this order plan.
	 * </p>
	 * @return <b>EDynArray</b> containing the collection of Plan options
	 */
	public EDynArray getPlanOptionDescriptions() {
		return orderPlan.getEField(OrderPlan.PLAN_OPT_DESCS).raise(1);
	}
	
	/**
	 *<p>
	 * Return a DynArray containing a list of the plan option ID's associated to the plan.
	 * </p>
	 * 
	 * @return <b>EDynArray</b> containing the collection of Plan Option IDs
	 */
	public EDynArray getPlanOptionIDs() {
		return orderPlan.getEField(OrderPlan.PLAN_OPT_IDS).raise(1);
	}
	
	/**
	 * <p>
	 * Returns the plan option ID of an option matching the option title
	 * passed in.
	 * </p>
	 * @param option <b>String</b> containing the name of the option to retrieve the reference ID for
	 * @return <b>int</b> value of the PlanOption<br>
	 * *If the result equals to <b>0</b> it means that the plan option was not set for the plan. 
	 */
	public int getPlanOptionID(String option) {
		int id = 0;
		EDynArray options = getPlanOptionDescriptions();
		int loc = options.locate(option, 1, 1);
		// The description and ID lists are matched by position, so the ID at the found position
		// belongs to that description.
		if (loc > 0) id = getPlanOptionIDs().toInt(1, loc);
		return id;
	}
	
	
	/**
	 * <p>
	 * Sets the date of this Plan to the <b>date</b> passed in.
	 * </p>
	 * @param date <b>String</b> containing the date of the Plan.
	 */
	public void setPlanDate(String date) {
		orderPlan.setField(OrderPlan.PLAN_DATE, date);
	}
	
	/**
	 * <p>
	 * Returns the date that was set on the Plan.
	 * </p>
	 * @return <b>String</b> containing the date that was assigned to the Plan.
	 */
	public String getPlanDate() {
		return orderPlan.getField(OrderPlan.PLAN_DATE);
	}
	
	/**
	 * <p>
	 * Returns the date that was set on the Plan in its external format.
	 * </p>
	 * @return <b>String</b> containing the date that was assigned to the Plan.
	 */
	public String getPlanDateExt() {
		return ToolsDateTime.convertEclipseDate(getPlanDate());
	}
	
	/**
	 * <p>
	 * Sets the expiration date to the <b>date</b> passed in.
	 * </p>
	 * @param date <b>String</b> containing the date to set the expiration date value to.
	 */
	public void setExpireDate(String date) {
		orderPlan.setField(OrderPlan.EXPIRE_DATE, date);
		flagChanged();
	}
	
	/**
	 * <p>
	 * Returns the expiration date that was assigned.
	 * </p>
	 * @return <b>String</b> containing the expiration date for the Plan.
	 */
	public String getExpireDate() {
		return orderPlan.getField(OrderPlan.EXPIRE_DATE);
	}
	
	/**
	 * <p>
	 * Returns the expiration date that was assigned to the Plan in its external format. If no value
	 * was set for the expiration date, then the string "Not Set" is returned.
	 * </p>
	 * @return <b>String</b> containing the expiration date for the Plan or the string
	 * "Not Set" if the date is blank.
	 */
	public String getExpireDateExt() {
		String expire_date = ToolsDateTime.convertEclipseDate(getExpireDate());
		return expire_date.isEmpty() ? "Not Set" : expire_date;
	}
	
	/**
	 * <p>
	 * Returns a status flag to indicate that the Plan Data Model has expired or not.
	 * </p>
	 * @return <b>boolean</b> indicating if the plan has expired.
	 */
	public boolean isExpired() {
		String expire_date = getExpireDate();
		// An empty expiry date means the plan never expires.
		if (expire_date.isEmpty()) return false;
		Date expireDate = ToolsDateTime.convertDateEclipseToJava(expire_date);
		Date today  = ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.getHostDate());
		// The plan is expired only after its expiry day has passed. On the expiry day itself it is
		// not expired yet.
		return expireDate.before(today);
	}
	
	
	/**
	 * <p>
	 * Returns an EDynArray made up of a list of the Room Tags in the Product Table. Each entry holds
	 * a check flag and the Room Tag as two values.
	 * </p>
	 * <p>
	 * In option mode, the check flag is "1" when a line of the Room Tag belongs to the Plan Option or has it
	 * marked as deleted. Otherwise, "ALL TAGS" is inserted as the first entry.
	 * </p>
	 * @param optionMode a boolean that indicates if we are displaying the room tag for plan options or not.
	 * @param planOption int of which Plan Option ID that the tag and line are associated for (0 = Default tab).
	 * @return <b>EDynArray</b> of room tags on the plan.
	 */
	public EDynArray getRoomTags(boolean optionMode, int planOption) {
		EDynArray roomTags = new EDynArray();
		for (RowDataModel data : productData) {
			String roomTag = data.getRoomTag();
			FieldKey key = roomTags.findString(roomTag);
			// A tag already in the list only updates its check flag. In option mode, any line of
			// that tag can set the flag.
			if (key != null && key.am_pos >= 0) {
				if (optionMode) {
					boolean do_check = data.getPlanOption() == planOption;
					if (!do_check) {
						EDynArray dels = data.getPlanOptionsDeletions();
						do_check = dels.locate(planOption, 1, 1) > 0;
					}
					if (do_check) {
						roomTags.set(key.am_pos, 1, "1");
					}
				}
			} else {
				String checkbox = "";
				boolean addTag  = false;
				if (optionMode) {
					boolean do_check = data.getPlanOption() == planOption;
					if (!do_check) {
						EDynArray dels = data.getPlanOptionsDeletions();
						do_check = dels.locate(planOption, 1, 1) > 0;
					}
					checkbox = do_check ? "1" : "";
					addTag = true;
				} else {
					EDynArray dels	= data.getPlanOptionsDeletions();
					int delCount	  = dels.dcount(1);
					int delPos		= dels.locate(planOption, 1, 1);
					// For the tag list without options, a tag is added for a default line with no
					// deletions, a line in the plan option, or a line with that option deleted.
					if (data.getPlanOption() == 0 && delCount == 0) {
						addTag = true;
					} else if (data.getPlanOption() == planOption) {
						addTag = true;
					} else if (delPos > 0) {
						addTag = true;	
					}
				}
				// Each entry is the check flag and the tag, joined by a value mark.
				if (addTag) roomTags.append(checkbox + "\u00fd" + roomTag);
			}
		}
		// ALL_TAGS goes first, with a blank check flag, outside option mode only.
		if (!optionMode) roomTags.insert(1, "\u00fd" + ALL_TAGS);
		return roomTags;
	}
	
	/**
	 * <p>
	 * Attaches a listener to the Plan Data Model.
	 * </p>
	 * @param listener <b>PlanDataModelListener</b> that is to be added to the Plan Data Model.
	 */
	synchronized public void addPlanModelEvent(PlanDataModelListener listener) {
		if (modelListeners.contains(listener)) return;
		modelListeners.add(listener);
	}
	
	/**
	 * <p>
	 * Removes the passed in PlanDataModelListener from the list of model listeners.
	 * </p>
	 * @param listener <b>PlanDataModelListener</b> to be removed.
	 */
	synchronized public void removePlanModelEvent(PlanDataModelListener listener) {
		modelListeners.remove(listener);
	}
	
	/**
	 * <p>
	 * Iterates through each listener in the list of model listeners and 
	 * provides the listeners with the <b>PlanDataModelEvent</b> registered for the change of the Plan Data Model.
	 * </p>
	 * @param evt <b>PlanDataModelEvent</b> that is performed on the PlanModel instance.
	 */
	protected void firePlanModelAction(PlanDataModelEvent evt) {
		// Listeners are called on whatever thread changed the model. The loop is not synchronized
		// with adding or removing listeners.
		for (PlanDataModelListener listener : modelListeners) {
			listener.planDataModelAction(evt);
		}
	}
	
	/**
	 * <p>Hook for the child class to clear its own Plan data.</p>
	 */
	protected abstract void clearChildPlan();

	/**
	 * <p>Hook for the child class to save its own Plan data.</p>
	 */
	protected abstract void saveChildPlan();
	
	/**
	 * <p>Hook for the child class to load its own Plan data.</p>
	 */
	protected abstract void loadChildPlan();
	
	/**
	 * <p>
	 * Returns the prefix passed to the Order Plan when the plan is loaded.
	 * </p>
	 * @return String containing the prefix.
	 */
	protected abstract String getPrefix();
	
	/** Flag that indicates whether a change to the stored data has been made. */
	protected boolean			 changed;
	/** Flag that indicates whether this model has had data copied into it from a plan loaded into another model. */
	protected boolean			 copied = false;
	/** Plan ID of the plan loaded into this model. */
	protected String			  plan_id = null;
	/** Status tracker to determine the difference between a loaded or updated plan model and a new plan model. */
	protected PlanStatus		  status;
	/** Order Plan record backing the model. */
	protected OrderPlan		   orderPlan;
	
	/** Order ID passed to the Order Plan when a plan is loaded. */
	private String				  oid = "";
	
	/** Generation passed to the Order Plan when a plan is loaded. */
	private int					  gen = 0;
	
	/** Options passed to the Order Plan when a plan is loaded. */
	private EDynArray			  options = new EDynArray();
	
	/** Storage of the Product Table Row data. */
	private RowDataList		    productData;
	/** container that stores the Plan Data Model's event listeners. */
	private ArrayList<PlanDataModelListener> modelListeners  = new ArrayList<PlanDataModelListener>();
	
	/** An ArrayList of the OrderUpdateListeners subscribed to the model. */
	private ArrayList<OrderUpdateListener> orderUpdateListeners = new ArrayList<OrderUpdateListener>();
	
	/** Logging object. */
	private static final Logger LOGGER		  = Logger.getLogger(PlanDataModel.class);
	
	/** Display text used to show that there are no Room Tags in the Product Table. */
	public static final String NO_TAGS		  = "NONE";
	/** Display text used to refer when an item is selected to show all Room Tags assigned to a Product Table. */
	public static final String ALL_TAGS		 = "ALL TAGS";
	
	/** enum type to specify the pricing or cost element of the Line Item data model that we will use to extract information out of. */
	private enum PriceCost { PRICE, BID_COST, COST }
	
	/** List that holds the RowDataModel entries. */
	private class RowDataList extends ArrayList<RowDataModel> {
		
		/**
		 * <p>
		 * Returns the RowDataModel associated to <b>line_id</b>. If no line is 
		 * found, then null is returned.
		 * </p>
		 * @param line_id <b>int</b> containing the Line ID of the model to return.
		 * @return <b>RowDataModel</b> containing the model data or null if it does not exist.
		 */
		public RowDataModel getRowData(int line_id) {
			for (RowDataModel dataModel : this) {
				// getLineID blocks while a row is still calculating, so a lookup can wait for each
				// earlier row's host call.
				if (dataModel.getLineID() == line_id) {
					return dataModel;
				}
			}
			return null;
		}
		
		/**
		 * <p>
		 * Inserts or replaces the RowDataModel in the array at its position based on its
		 * Line ID.
		 * </p>
		 * @param data <b>RowDataModel</b> object to put into the array list.
		 */
		public void setRowData(RowDataModel data) {
			boolean found = false;
			for (int index = 0; index < this.size() && !found; index++) {
				if (this.get(index).getLineID() == data.getLineID()) {
					// Only the first row with a matching Line ID is replaced.
					this.set(index, data);
					found = true;
				}
			}
			if (!found) this.add(data);
		}
		
		/**
		 * <p>
		 * Removes the specified line with the Line ID passed in.
		 * </p>
		 * @param line_id <b>int</b> containing the line id to remove from our model.
		 */
		public void deleteRowData(int line_id) {
			// Walking from the end keeps the indexes valid while rows are removed, and every
			// duplicate of the ID is removed.
			for (int index = this.size() - 1; index >= 0; index--) {
				if (this.get(index).getLineID() == line_id) {
					this.remove(index);
				}
			}
		}
		
		/**
		 * <p>
		 * Removes the RowDataModel passed in from our model of rows.
		 * </p>
		 * @param data <b>RowDataModel</b> containing the model to remove.
		 */
		public void deleteRowData(RowDataModel data) {
			for (int index = this.size() - 1; index >= 0; index--) {
				if (this.get(index).getLineID() == data.getLineID()) {
					this.remove(index);
				}
			}
		}
	}

}
