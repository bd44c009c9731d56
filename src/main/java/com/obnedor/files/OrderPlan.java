package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.intuit.dms.framework.logging.Logger;

/* ID is the plan name.
 * 
 * Besides the stored record, the parsed form of the plan returned by PLAN.LOAD is kept.
 * Product lines are stored from attribute 21 onwards.
 */
public class OrderPlan extends StandardFile {

	/**
	 * Create an OrderPlan instance for viewing
	 */
	public OrderPlan(String plan_id, String prefix) {
		// Viewing passes an empty order ID, generation 0 and no options to PLAN.LOAD.
		this(plan_id, readPlanRecord(plan_id, prefix, "", 0, new EDynArray()));
	}

	/**
	 * Create an OrderPlan instance for editing
	 */
	public OrderPlan(String plan_id, String prefix, String oid, int gen, EDynArray options) {
		this(plan_id, readPlanRecord(plan_id, prefix, oid, gen, options));
	}

	public OrderPlan(String plan_id, EDynArray[] allPlanData) {
		// A record with no attributes marks the plan as new, which is what readPlanRecord returns
		// when no plan ID was given or PLAN.LOAD failed.
		this(plan_id, allPlanData, allPlanData[0].dcount() == 0);
	}

	public OrderPlan(String plan_id, EDynArray[] allPlanData, boolean new_item) {
		super("ORDER.PLANS");

		setValue(plan_id, allPlanData[0], allPlanData[1], new_item, false);
	}

	public void setValue(String id, EDynArray new_rec, EDynArray parsedData, boolean new_item, boolean view_only) {
		super.setValue(id, new_rec, new_item, view_only);

		this.parsedData = parsedData;
	}

	public void clearProductDataFromTable() {
		// Blanks attributes rather than deleting them, so the record keeps its length and
		// getLineCount skips the blanks.
		for (int attb = 21; attb <= new_rec.dcount(); attb++) {
			new_rec.set(attb, "");
		}
	}

	public void setProductDataFromTable(int pos, EDynArray data) {
		new_rec.set(20 + pos, data);
	}

	public void setHeader1(int vm, String value) {
		new_rec.set(4, vm, value);
	}

	public void setHeader2(int vm, String value) {
		new_rec.set(5, vm, value);
	}

	public void setHeader6(int vm, String value) {
		new_rec.set(6, vm, value);
	}

	public void setProductData(EDynArray data, int line_id) {
		new_rec.set(20 + line_id, data);
	}

	/**
	 * Returns the Product Data EDynArray for the indicated line ID.
	 */
	public EDynArray getProductData(int line_id) {
		return new_rec.get(20 + line_id);
	}

	/**
	 * Returns the parsed Product Data EDynArray for the indicated line ID.
	 */
	public EDynArray getParsedProductData(int line_id) {
		return parsedData.get(20 + line_id);
	}

	public void deletePlanOption(int option_id) {
		EDynArray deleteRecords = new EDynArray();
		EDynArray removeReferenceRecords = new EDynArray();

		// Option IDs are held in value 1 of attribute 9 and descriptions in value 2 at the same
		// position, so both are removed at pos.
		int pos = new_rec.locate(Integer.valueOf(option_id), 9, 1, 1);

		if (pos > 0) {
			new_rec.delete(9, 1, pos);
			new_rec.delete(9, 2, pos);

			EDynArray record = new EDynArray();
			for (int i = 1; i <= new_rec.dcount() - 20; ++i) {

				record = getProductData(i);

				// A line whose field 12 names the option belongs to it and is dropped whole; a
				// line that only lists the option among the subvalues of field 13 just loses that
				// reference.
				if (Tools.uniString(record.get(1, 12)).equals(Tools.uniString(option_id))) {

					deleteRecords.insert(-1, record);

				} else if (Tools.uniBoolean(record.get(1, 13).find(Tools.uniString(option_id)))) {

					removeReferenceRecords.insert(-1, record);

				}
			}

			for (int x = 1; x <= deleteRecords.dcount(); ++x) {
				String productId = deleteRecords.get(x, 1).toString();

				// Each collected line is found again by its content, since earlier deletions may
				// have moved it, and is removed only if its product and option still match.
				FieldKey field = new_rec.findString(deleteRecords.get(x));

				if (new_rec.get(field.am_pos, 1).equals(productId) && Tools.uniInt(new_rec.get(field.am_pos, 12).toString()) == option_id) {
					new_rec.delete(field.am_pos);
					parsedData.delete(field.am_pos);
				}
			}

			for (int x = 1; x <= removeReferenceRecords.dcount(); ++x) {
				String productId = removeReferenceRecords.get(x, 1).toString();

				FieldKey field = new_rec.findString(removeReferenceRecords.get(x));

				FieldKey realPos = new_rec.get(field.am_pos, 13).find(Tools.uniString(option_id));

				if (new_rec.get(field.am_pos, 1).equals(productId) && Tools.uniInt(new_rec.get(field.am_pos, 13, realPos.svm_pos)) == option_id) {
					new_rec.delete(field.am_pos, 13, realPos.svm_pos);
					// The parsed line holds the same reference in attribute 24, so the parsed copy
					// is trimmed there at the subvalue position found in attribute 13.
					parsedData.delete(field.am_pos, 24, realPos.svm_pos);
				}
			}

		}

	}

	/**
	 * Use to rename an option associated to this plan.
	 * 
	 * @param option_id option to rename
	 * @param new_name new description of the option
	 */
	public void renamePlanOption(int option_id, String new_name) {
		int pos = new_rec.locate(Integer.valueOf(option_id), 9, 1, 1);
		if (pos > 0) {
			new_rec.set(9, 2, pos, new_name);
		}
	}

	public int getLineCount() {
		int line_count = 0;

		for (int attb = 21; attb <= new_rec.dcount(); attb++) { // Start at
																// attribute 21
																// (should be
																// beyond the
																// header
																// info)
			String test = new_rec.toString(attb).trim();
			// Only non-blank lines count: attributes 21 to 24 with 22 blank give 3.
			if (!test.isEmpty()) {
				line_count++;
			}
		}
		return line_count;
	}

	public int getNextLineID() {
		String id = getField(NEXT_LINE_ID);
		int next_line_id = Tools.uniInt(id);

		if (next_line_id == 0) {
			next_line_id = 1;
		}

		setField(NEXT_LINE_ID, next_line_id + 1);

		return next_line_id;
	}

	public synchronized void updateRecord(final String reason) {
		// The subroutine runs on a worker through EclipseThreadHelper, and a SessionException is
		// only logged, so the caller gets no sign that the update failed.
		EclipseThreadResultsWorker<Void> worker = new EclipseThreadResultsWorker<Void>() {
			@Override
			public Void run() {
				EclipseSubroutine subr = new EclipseSubroutine("PLAN.UPDATE", 5);
				subr.setArg(0, getID());
				subr.setArg(1, getValue());
				subr.setArg(2, reason);

				try {
					subr.call();
				} catch (SessionException se) {
					LOGGER.error("Unable to update Order Plan \"" + getID() + "\"!", se);
				}
				return null;
			}
		};

		EclipseThreadHelper.executeWithoutUI(worker);
		worker.getResult();
	}

	public OrderPlan copyPlan(String plan_id) {
		// The new plan is built from this plan's current record and parsed arrays and is flagged
		// as new.
		EDynArray[] data = { new_rec, parsedData };
		return new OrderPlan(plan_id, data, true);
	}

	private EDynArray parsedData = new EDynArray();
	
	
	public static EDynArray[] readPlanRecord(String plan_id, String prefix, String oid, int gen, EDynArray options) {
		EDynArray data = new EDynArray();
		EDynArray parsedData = new EDynArray();
		
		// A null or empty plan ID skips PLAN.LOAD and returns two empty arrays.
		if (plan_id != null && !plan_id.isEmpty()) {
			EclipseSubroutine subr = new EclipseSubroutine("PLAN.LOAD", 7);
			subr.setArg(0, plan_id);
			subr.setArg(1, prefix);
			subr.setArg(2, oid);
			subr.setArg(3, gen);
			subr.setArg(4, options);

			try {
				subr.call();

				// Arguments 0 to 4 are inputs. PLAN.LOAD returns the stored record in argument 5
				// and the parsed form in argument 6, and on failure the empty arrays are returned
				// instead.
				data = new EDynArray(subr.getArg(5));
				parsedData = new EDynArray(subr.getArg(6));

			} catch (SessionException se) {
				LOGGER.error("Unable to call \"PLAN.LOAD\" to load Order Plan Data!", se);
			}
		}

		return new EDynArray[] { data, parsedData };
	}

	public static final FieldKey CUSTOMERS = FieldKey.getFieldKey(1);
	public static final FieldKey BILL_TO = FieldKey.getFieldKey(1, 1);
	public static final FieldKey SHIP_TO = FieldKey.getFieldKey(1, 2);
	public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(2);
	public static final FieldKey BRANCHES = FieldKey.getFieldKey(3);
	public static final FieldKey PRICE_BRANCH = FieldKey.getFieldKey(3, 1);
	public static final FieldKey SHIP_BRANCH = FieldKey.getFieldKey(3, 2);
	public static final FieldKey HEADER1 = FieldKey.getFieldKey(4);
	public static final FieldKey HEADER2 = FieldKey.getFieldKey(5);
	public static final FieldKey HEADER3 = FieldKey.getFieldKey(6);
	public static final FieldKey NEXT_OPT_ID = FieldKey.getFieldKey(8);
	public static final FieldKey PLAN_OPTIONS = FieldKey.getFieldKey(9);
	public static final FieldKey PLAN_OPT_IDS = FieldKey.getFieldKey(9, 1);
	public static final FieldKey PLAN_OPT_DESCS = FieldKey.getFieldKey(9, 2);
	public static final FieldKey PLAN_DATE = FieldKey.getFieldKey(10, 1);
	public static final FieldKey EXPIRE_DATE = FieldKey.getFieldKey(10, 2);
	public static final FieldKey OPEN_ORDERS = FieldKey.getFieldKey(18);
	public static final FieldKey INVOICES = FieldKey.getFieldKey(19);
	
	/**
	 * Holds the next line ID that getNextLineID hands out, just before the first product line at
	 * attribute 21.
	 */
	public static final FieldKey NEXT_LINE_ID = FieldKey.getFieldKey(20);

	protected static final Logger LOGGER = Logger.getLogger(OrderPlan.class);
}
