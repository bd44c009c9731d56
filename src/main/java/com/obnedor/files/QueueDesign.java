package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;

/**
 * This represents the QUEUE.DESIGN record
 */
public class QueueDesign extends AbstractFile {
	
	/**
	 * Queue Design record without a parent <code>ContentPane</code>
	 * (Default Constructor)
	 */
	public QueueDesign() {
		this(null);
	}
	
	/**
	 * Queue Design record
	 * @param tmp_cp  Parent <code>ContentPane</code>
	 */
	public QueueDesign(ContentPane tmp_cp) {
		super("QUEUE.DESIGN");
		parent = tmp_cp;
	}
	
	/**
	 * Starts a new, empty record with the given ID
	 * @param id	Record ID
	 */
	public void createNew(String id) {
		recID = id;
		oldRec = new EDynArray();
		newRec = new EDynArray();
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.files.AbstractFile#getID()
	 */
	@Override
	public String getID() {
		return recID;
	}
	
	public void setID(String id) {
		recID = id;
	}

	public boolean readRecord(String recID) {
		this.recID = recID;

		// A null read means the record is missing; both copies are reset to empty, so an update
		// sends a new record.
		oldRec = Tools.readRecord(getFileCode(), recID);
		
		if (oldRec == null) {
			oldRec = new EDynArray();
			newRec = new EDynArray();
			return false;
		}
		
		// newRec is a separate copy, so edits stay apart from the oldRec baseline that
		// updateRecord compares against.
		newRec = new EDynArray(oldRec);
		return true;
	}
	
	public void updateRecord() {
		updateRecord(false, new StringBuffer());
	}
	
	public void updateRecord(StringBuffer comment) {
		updateRecord(false, comment);
	}
	
	public void deleteRecord() {
		// A delete passes the comment "**" instead of a user comment.
		updateRecord(true, new StringBuffer("**"));
	}
	
	public void clearOldRec() {
		oldRec = new EDynArray();
	}
	
	private void updateRecord(boolean delete, StringBuffer comment) {
		// With no ID, nothing is written and oldRec stays as it was.
		if (recID == null || recID.isEmpty())
			return;
		
		Tools.updateRecord(parent, recID, newRec, oldRec, delete, comment.toString(), getFileCode(), false, true);
		// After a write, the current record becomes the new baseline, so a later update only sends
		// what changed after this one.
		oldRec = new EDynArray(newRec);
	}
	
	/**
	 * This method gets the contents of a fieldkey
	 *
	 * @param key				the field to be aquired
	 * @return 					an EDynArray containing the dynamic array of values
	 */
	public EDynArray getField(FieldKey key) {
		return newRec.get(key);
	}
	
	/**
	 * This method gets the contents of a subfield key
	 *
	 * @param key				the field to be aquired
	 * @param subfield			the value position within the field
	 * @return 					an EDynArray containing the dynamic array of values
	 */
	public EDynArray getField(FieldKey key, int subfield) {
		EDynArray values = newRec.get(key);
		// Takes only the first attribute of the field and the given value position within it.
		values = values.get(1, subfield);
		return values;
	}

	/**
	 * This method sets the attribute of a given field with given value,
	 * that is for an attribute not including multivalues and subvalues
	 *
	 * @param key				the field to be set
	 * @param new_val			an Object representing the value to be set
	 */
	public void setField(FieldKey key, Object new_val) {
		newRec.set(key, new_val);
	}
	
	/**
	 * This method gets the dynamic array contained within newRec
	 *
	 * @return 					an EDynArray containing the record being operated on
	 */
	public EDynArray getRecord() {
		return newRec;
	}
	
	public boolean isEclipseOnly() {
		// Only the value "1" in the first value position counts as set; an empty field or any
		// other value gives false.
		if(this.getField(QueueDesign.ECLIPSE_ONLY).toString(1,1).equals("1")){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Pre-loaded validation to be used in field specific validation.
	 *
	 * @return 					the field validation
	 */
	public Validation getFieldValidation() {
		return fieldValidation;
	}

	/** 
	 * Pre-loaded validation to be used in the conversion validation of columns and fields.
	 *
	 * @return 					the conversion validation
	 */
	public Validation getConversionValidation() {
		return conversionValidation;
	}
	
	/** 
	 * Pre-loaded validation to be used in for the selection criteria for fields and columns.
	 *
	 * @return 					the operation validation
	 */
	public Validation getOperationValidation() {
		return operationValidation;
	}
	
	Validation conversionValidation = new Validation(
			"D:,Buy Line Description,Entity Description,Product Description," +
				"Price " +
				"Line Description,User Name,Date,Time," +
				"Upper Case,Lower Case,Advanced Forecast Method,Numeric,<Custom>",""); 
	
	Validation fieldValidation = new Validation(
			"D:,Branch (No Territories),Branch (All)," +
				"Date,Time," +
				"Numeric,Customer,Vendor,Entity,Product,Buy Line,Price Line,Buy Group," +
				"Sell Group,User,Advanced Forecast Method,<Custom>", "");

	/**
	 * Each option is separated by char 253, so every operation is its own value in one attribute.
	 */
	private EDynArray operationOptions = new EDynArray("Equal To"+EDynArray.VM+"Not Equal To"+EDynArray.VM+
			"Less Than"+EDynArray.VM+"Greater Than"+
			EDynArray.VM+"Less Than or Equal To"+EDynArray.VM+
			"Greater Than or Equal To"+EDynArray.VM+"Containing"+EDynArray.VM+"Not Containing"+EDynArray.VM+
			"Starts With"+EDynArray.VM+"Ends With"+EDynArray.VM+"Is Null"+EDynArray.VM+"Is Not Null");
	
	/**
	 * The same list is passed in all three positions.
	 */
	private DataValidation operationValidation = new DataValidation(operationOptions, operationOptions, operationOptions);
	
	public static final int MAX_HEADER_COLS = 5;
	
	public static final FieldKey QUEUE_TITLE = FieldKey.getFieldKey(1);
	/**
	 * QUEUE_FILE and CHILD_FILE share attribute 2, at value positions 1 and 2.
	 */
	public static final FieldKey QUEUE_FILE = FieldKey.getFieldKey(2, 1);
	public static final FieldKey CHILD_FILE = FieldKey.getFieldKey(2, 2);
	
	public static final FieldKey ECLIPSE_ONLY = FieldKey.getFieldKey(3);
	
	public static final FieldKey COLUMN_LABEL = FieldKey.getFieldKey(4);
	public static final FieldKey COLUMN_FILE = FieldKey.getFieldKey(5);
	public static final FieldKey COLUMN_DICT = FieldKey.getFieldKey(6);
	public static final FieldKey COLUMN_DICT_CONV = FieldKey.getFieldKey(7);
	public static final FieldKey COLUMN_CONVERSION = FieldKey.getFieldKey(8);
	public static final FieldKey COLUMN_VALIDATION = FieldKey.getFieldKey(9);
	public static final FieldKey COLUMN_EDITABLE = FieldKey.getFieldKey(10);
	
	public static final FieldKey FIELD_LABEL = FieldKey.getFieldKey(11);
	public static final FieldKey FIELD_FILE = FieldKey.getFieldKey(12);
	public static final FieldKey FIELD_DICT = FieldKey.getFieldKey(13);
	public static final FieldKey FIELD_DICT_CONV = FieldKey.getFieldKey(14);
	public static final FieldKey FIELD_CONVERSION = FieldKey.getFieldKey(15);
	public static final FieldKey FIELD_VALIDATION = FieldKey.getFieldKey(16);
	
	public static final FieldKey SELECT_FILE = FieldKey.getFieldKey(17);
	public static final FieldKey SELECT_DICT = FieldKey.getFieldKey(18);
	public static final FieldKey SELECT_LEVEL = FieldKey.getFieldKey(19);
	public static final FieldKey SELECT_CONDITION = FieldKey.getFieldKey(20);
	public static final FieldKey SELECT_OPERATION = FieldKey.getFieldKey(21);
	public static final FieldKey SELECT_VALUE = FieldKey.getFieldKey(22);
	public static final FieldKey SELECT_FORMULA = FieldKey.getFieldKey(23); 
	
	public static final FieldKey WIDGET_USER_IDS = FieldKey.getFieldKey(24);
	public static final FieldKey WIDGET_ALL_USERS = FieldKey.getFieldKey(25);
	public static final FieldKey WIDGET_AUTH_KEYS = FieldKey.getFieldKey(26);
	
	public static final FieldKey OPTS_FIELD_MAX = FieldKey.getFieldKey(27);
	
	public static final FieldKey SELECT_RAW_COMMAND = FieldKey.getFieldKey(28);
	
	public static final FieldKey SELECT_PATH_INFO = FieldKey.getFieldKey(29);
	
	public static final FieldKey SELECT_LINK_IDS = FieldKey.getFieldKey(30);
	
	public static final FieldKey SELECT_FILTER_TYPE = FieldKey.getFieldKey(31);
	
	public static final FieldKey SELECT_DICT_PROMPTS = FieldKey.getFieldKey(32);
	
	public static final FieldKey SELECT_DICT_COMMON = FieldKey.getFieldKey(33);
	
	public static final FieldKey SELECT_NUMBER = FieldKey.getFieldKey(34); 
	
	public static final FieldKey COLUMN_PATH_INFO = FieldKey.getFieldKey(35); 
	public static final FieldKey COLUMN_LINK_IDS = FieldKey.getFieldKey(36); 
	public static final FieldKey COLUMN_DICT_PROMPTS = FieldKey.getFieldKey(37); 
	public static final FieldKey COLUMN_DICT_COMMON = FieldKey.getFieldKey(38); 
	
	public static final FieldKey FIELD_PATH_INFO = FieldKey.getFieldKey(39); 
	public static final FieldKey FIELD_LINK_IDS = FieldKey.getFieldKey(40); 
	public static final FieldKey FIELD_DICT_PROMPTS = FieldKey.getFieldKey(41); 
	public static final FieldKey FIELD_DICT_COMMON = FieldKey.getFieldKey(42); 
 
	public static final FieldKey COLUMN_SORT = FieldKey.getFieldKey(43); 
	
	public static final FieldKey COLUMN_UPDATE_FROM = FieldKey.getFieldKey(44); 
	
	public static final FieldKey COLUMN_ALLOW_MV_UPD = FieldKey.getFieldKey(45); 
	
	/**
	 * The current record
	 */
	private EDynArray newRec;

	/**
	 * The old record - the record before any changes were made
	 */
	private EDynArray oldRec;
	
	/**
	 * Tracks the Record ID for the current record
	 */	
	private String recID;

	/**
	 * The parent <code>ContentPane</code> used when updating the record
	 */
	private ContentPane parent;

}
