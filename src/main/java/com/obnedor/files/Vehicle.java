package com.obnedor.files;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 * Represents a VEHICLE record.
 */
public class Vehicle {
	
	private EDynArray rec;
	private String id;
	private boolean record_existed;
	
	public static final int DESC = 1;
	public static final int MAKE = 2;
	public static final int MODEL = 3;
	public static final int VIN = 4;
	public static final int LICENCE_NUM = 5;
	public static final int YEAR = 6;
	public static final int BRANCH = 7;
	public static final int TYPE = 8;
	public static final int ENTRY_DATE = 9;
	public static final int DISTANCE = 10;
	public static final int DISTANCE_UM = 11;
	public static final int FUEL = 12;
	public static final int FUEL_UM = 13;
	public static final int UP_HRS = 14;
	public static final int DOWN_HRS = 15;
	public static final int SERVICE_DESC = 16;
	public static final int SERVICE_NOTE = 17;
	public static final int IN_DATE = 18;
	public static final int OUT_DATE = 19;
	public static final int NOTES = 20;
	
	/**
	 * With create_new the record starts empty and record_existed stays false without any read from
	 * the server.
	 */
	public Vehicle(String id, boolean create_new) {
		if (create_new) {
			this.id = id;
			this.rec = new EDynArray();
		} else {
			this.id = id;
			this.rec = Tools.readRecord("VEHICLE", id);
			// A missing record leaves rec null, so the field accessors and setRec throw until a
			// record is supplied.
			if (this.rec == null) {
				this.record_existed = false;
			} else {
				this.record_existed = true;
			}
		}
	}
	
	/**
	 * Creates a vehicle by reading its record.
	 * @param id  Vehicle record ID.
	 */
	public Vehicle(String id) {
		this.id = id;
		this.rec = Tools.readRecord("VEHICLE", id);
		if (this.rec == null) {
			this.record_existed = false;
		} else {
			this.record_existed = true;
		}
	}

	/**
	 * Retrieves a field value from the vehicle record.
	  * @param key  Field number constant.
	 * @return  Dynamic array containing the field's value.
	 */
	public EDynArray getField(int key) {
		return this.rec.get(key);
	}
	
	/**
	 * Retrieves a field value from the vehicle record.
	 * @param key  Field number constant.
	 * @param vm  Value marker number.
	 * @return  Dynamic array containing the field's value.
	 */
	public EDynArray getField(int key, int vm) {
		return this.rec.get(key, vm);
	}
	
	/**
	 * Retrieves a field value from the vehicle record.
	 * @param key  Field number constant.
	 * @param vm  Value marker number.
	 * @param svm  Subvalue marker number.
	 * @return  Dynamic array containing the field's value.
	 */
	public EDynArray getField(int key, int vm, int svm) {
		return this.rec.get(key, vm, svm);
	}
	
	/**
	 * Sets a field value within the vehicle record.
	 * @param key  Field number constant.
	 * @param value  Value to insert into the field.
	 */
	public void setField(int key, Object value) {
		this.rec.set(key, value);
	}
	
	/**
	 * Sets a field value within the vehicle record.
	 * @param key  Field number constant.
	 * @param vm  Value marker number.
	 * @param value  Value to insert into the field.
	 */
	public void setField(int key, int vm, Object value) {
		this.rec.set(key, vm, value);
	}
	
	/**
	 * Sets a field value within the vehicle record.
	 * @param key  Field number constant.
	 * @param vm  Value marker number.
	 * @param svm  Subvalue marker number.
	 * @param value  Value to insert into the field.
	 */
	public void setField(int key, int vm, int svm, Object value) {
		this.rec.set(key, vm, svm, value);
	}
	
	/**
	 * Sets the vehicle record value.
	 * @param rec  Dynamic array containing the record data.
	 */
	public void setRec(EDynArray rec) {
		// The contents are copied into the existing array, which keeps rec's identity and also
		// needs rec to be non-null.
		this.rec.setValue(rec);
	}
	
	/**
	 * Retrieves the vehicle record value.
	 * @return  Dynamic array containing the vehicle record data.
	 */
	public EDynArray getRec() {
		return this.rec;
	}
	
	/**
	 * Retrieves the vehicle id.
	 * @return  The id of the vehicle.
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	 * Indicates whether the vehicle record existed prior to this Vehicle object being instantiated.
	 * @return  True if the vehicle record previously existed or false if it did not.
	 */
	public boolean isRecordExisted() {
		return this.record_existed;
	}
	
	/**
	 * Updates the vehicle with the current data in the rec
	 * field.
	 * @param delete  True to delete the record.
	 * @return  True if update succeeded.
	 */
	public boolean update(boolean delete) {
		boolean update_ok = false;
		// The old value is re-read from the server just before the write rather than kept from
		// load time, so the write is compared against the current record.
		EDynArray old_rec = Tools.readRecord("VEHICLE", this.id);
		if (old_rec == null) {
			old_rec = new EDynArray();
		}
		// No session id is passed, and slots 3 and 5 stay unset, so no error message or comment is
		// sent. Locks are always released.
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
		sub.setArg(0, this.id);
		sub.setArg(1, this.rec);
		sub.setArg(2, old_rec);
		sub.setArg(4, delete);
		sub.setArg(6, "VEHICLE");
		sub.setArg(7, true);
		try {
			sub.call();
			// Success means only that the call returned; any error message the subroutine sets in
			// slot 3 is not checked.
			update_ok = true;
		} catch(Exception ex) {
			update_ok = false;
			LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.RECORD.", ex);
		}
		return update_ok;
	}
	
	private final static Logger LOGGER = Logger.getLogger(Vehicle.class);
}
