package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

/**
 * This class represents the PROD.FAM file for a given family.  getID() will return the family number.  This class will get the
 * correct family branch and reference new_rec based on the branch passed in which will be expected to be where the data will
 * be modified.  getField() uses the branch position to return only the value for the current branch.
 * getFullField() can be used if all the branches are needed for a particular file code.
 */
public class ProductFamily extends StandardFile {

	/**
	 * Instantiates a new item of the product family file code family, branch passed in
	 * @param fam_rid	Product Family number
	 * @param fam_br	Branch to get data from
	 * @param record	Product family record
	 */
	public ProductFamily(String fam_rid, String fam_br, EDynArray record) {
		this(fam_rid, fam_br, record, false);
	}

	/**
	 * Instantiates a new item of the product family file code family, branch passed in
	 * @param fam_rid	Product Family number
	 * @param fam_br	Branch to get data from
	 * @param record	Product Family record
	 * @param new_item	New to set at creation of a new product family item
	 */
	public ProductFamily(String fam_rid, String fam_br, EDynArray record, boolean new_item) {
		this(fam_rid, fam_br, record, new_item, false);
	}

	/**
	 * Instantiates a new item of the product family file code family, branch passed in
	 * @param fam_rid		Product Family number
	 * @param fam_br		Branch to get data from
	 * @param record		Product Family record
	 * @param new_item		Ignored; the item is treated as new when no record data is found
	 * @param view_only	Can only be viewed with no edit capability
	 */
	public ProductFamily(String fam_rid, String fam_br, EDynArray record, boolean new_item, boolean view_only) {
		super("PROD.FAM");

		this.fam_rid = fam_rid;
		this.fam_br = fam_br;
		this.view_only = view_only;
		delete_ok = true;
		EDynArray disk_rec = loadArray(fam_rid, record);

		new_item = false;

		// A record with no data from the caller or from disk counts as new, whatever new_item the
		// caller passed.
		if (disk_rec == null || disk_rec.equals("")) {
			new_item = true;
		}
		this.new_item = new_item;
		setValue(fam_rid, disk_rec, new_item, view_only);
		// startChanges runs before any branch is added, so an added branch shows up as a change to
		// the loaded record.
		startChanges();
		setBranchPosition(disk_rec, fam_br);
		// The locate result is taken as 0 or less when the branch is absent; the branch is then
		// appended so br_pos always points at a real slot for getField and setField.
		if (getBranchPosition() <= 0) {
			disk_rec = addBranch(disk_rec, fam_br);
			setBranchPosition(disk_rec, fam_br);
		}
	}

	/**
	 * Returns the product family record with a new branch added at the end
	 * @param full_prod_fam	An all branch product family record
	 * @param tmp_br	A temp branch
	 * @return	Product family record with a record at the end for the provided branch.
	 */
	public EDynArray addBranch(EDynArray full_prod_fam, String tmp_br) {
		// Appends after the last branch: if attribute 1 holds 3 values separated by char 253, the
		// new branch goes in position 4. Attributes 2 to 10 get empty values at that position so
		// every attribute keeps one slot per branch; attribute 11 is not padded.
		int next_pos = Tools.dcount(full_prod_fam.get(1), EDynArray.VM) + 1;

		full_prod_fam.set(1, next_pos, tmp_br);
		full_prod_fam.set(2, next_pos, "");
		full_prod_fam.set(3, next_pos, "");
		full_prod_fam.set(4, next_pos, "");
		full_prod_fam.set(5, next_pos, "");
		full_prod_fam.set(6, next_pos, "");
		full_prod_fam.set(7, next_pos, "");
		full_prod_fam.set(8, next_pos, "");
		full_prod_fam.set(9, next_pos, "");
		full_prod_fam.set(10, next_pos, "");

		return full_prod_fam;
	}

	/**
	 * Copy the product and quantity info to the given branch position.  If the branch is not found, it will be added to
	 * the record.
	 * @param tmp_br	Branch position to copy to.
	 * @param tmp_fam	Family for the branch to copy to
	 */
	public void copy(String tmp_br, String tmp_fam) {
		EDynArray old_rec = getValue();
		EDynArray disk_rec = getValue();

		// old_pos is read before setValue and setBranchPosition move the record and position to
		// the target.
		int old_pos = getBranchPosition();

		// Same family: the current record is kept; the target branch is appended below only if
		// it is not already present.
		if (fam_rid.equals(tmp_fam)) {
			setValue(fam_rid, disk_rec, new_item, view_only);
			disk_rec = getValue();
		} else { // different family
			// Different family: the target family is read from disk, or starts empty, and is
			// marked new.
			new_item = true;
			disk_rec = loadArray(tmp_fam, new EDynArray());
			setValue(tmp_fam, disk_rec, new_item, view_only);
		}
		fam_rid = tmp_fam;
		fam_br = tmp_br;

		setBranchPosition(disk_rec, tmp_br);
		int new_pos = getBranchPosition();

		// Only a negative locate result adds the branch here, unlike the "<= 0" test in the
		// constructor.
		if (new_pos < 0) {
			disk_rec = addBranch(getValue(), tmp_br);
			setBranchPosition(disk_rec, tmp_br);
			new_pos = getBranchPosition();
		}

		// Only attributes 2 to 10 are copied; the branch key in attribute 1 and PRODUCT_COMMENTS
		// in attribute 11 are left as they are.
		new_rec.set(2, new_pos, old_rec.get(2, old_pos));
		new_rec.set(3, new_pos, old_rec.get(3, old_pos));
		new_rec.set(4, new_pos, old_rec.get(4, old_pos));
		new_rec.set(5, new_pos, old_rec.get(5, old_pos));
		new_rec.set(6, new_pos, old_rec.get(6, old_pos));
		new_rec.set(7, new_pos, old_rec.get(7, old_pos));
		new_rec.set(8, new_pos, old_rec.get(8, old_pos));
		new_rec.set(9, new_pos, old_rec.get(9, old_pos));
		new_rec.set(10, new_pos, old_rec.get(10, old_pos));
	}

	/**
	 * Loads a product family file code calling PROD.FAM.  If a new_record
	 * is passed in, it is used, otherwise the product family code is used to lookup the record.
	 * This method would only be used if all branches are needed.
	 * @param tmp_fam	Family number
	 * @param new_record	Used in place of a read if passed, otherwise not used.
	 * @return	A product family record
	 */
	public EDynArray loadArray(String tmp_fam, EDynArray new_record) {
		EDynArray full_prod_fam = new EDynArray("");

		// An empty passed-in record counts as none, so the record is read from disk. A missing or
		// empty disk record leaves an empty array, never null.
		if (new_record != null && !new_record.equals("")) {
			full_prod_fam.setValue(new_record);
		} else {
			EDynArray disk_image = Tools.readRecord("PROD.FAM", tmp_fam);
			if (disk_image != null && !disk_image.equals("")) {
				full_prod_fam.setValue(disk_image);
			}
		}

		return full_prod_fam;
	}

	/**
	 * Sets the current record branch position to the one provided
	 * @param new_record	Product Family record
	 * @param tmp_br	A branch number
	 */
	public void setBranchPosition(EDynArray new_record, String tmp_br) {
		// Branch matching is done only on attribute 1, the list of branch numbers.
		br_pos =  Tools.locate(tmp_br, new_record.get(1), 1, 1);
	}

	/**
	 * This method gets a field key, calls the super class get field, then an <code>EDynArray</code> is made
	 * from the result.  The matching value needed is grabbed using branch position.
	 *
	 * @param key			the field to be aquired
	 * @return				the value of the field at the current branch position
	 */
	@Override
	public String getField(FieldKey key) {
		EDynArray full_field = new EDynArray(super.getField(key));
		// Only the value at the current branch is returned; getFullField returns every branch.
		return full_field.get(1, br_pos).toString();
	}

	/**
	 * This method gets a field in the form of EDynArray and returns it to the caller.
	 * @param key			the field to be aquired
	 * @return				returns the EDynArray from super method
	 */
	public EDynArray getFullField(FieldKey key) {
		return new EDynArray(super.getField(key));
	}

	/**
	 * This method sets the field key specifed to the value specified
	 *
	 * @param key			the field to be set
	 * @param value			an object to be written to the field
	 */
	@Override
	public void setField(FieldKey key, Object value) {
		if (view_only) {
			throw new IllegalArgumentException("Attempted to update a view only file.");
		}
		// Writes only into the current branch's value of the attribute for this key.
		new_rec.set(key.am_pos, getBranchPosition(), value);
	}

	/**
	 * This method returns the position of the record contained within new_rec
	 * from which the data used emanates.
	 *
	 * @return 				an integer containing the record this object concerns itself with
	 */
	public int getBranchPosition() {
		return br_pos;
	}

	/**
	 * This method performs the following in order to update file and have it reflect the
	 * update in an audit record:
	 *
	 * <ol>
	 * <li> Subroutine is created
	 * <li> Arguments are set for the subroutine
	 * <li> If it's a delete operation, the delete flag is set, otherwise the user is asked
	 * 		for a reason for change
	 * <li> Subroutine is wrapped within a Runnable so we can display what is going on in
	 * 		processing dialog
	 * <li> The subroutine is called
	 * <li> An eventual error message is shown to the user
	 * </ol>
	 *
	 * @param parent			the ContentPane to be used for dialog display
	 * @param del_flag			a boolean to determine if it's a delete operation
	 * @return status			true when saved, false when an error message was shown
	 */
	public boolean update(ContentPane parent, boolean del_flag) {
		final EclipseSubroutine updateSubroutine = new EclipseSubroutine("UPDATE.PROD.FAMILY", 8);

		//Set parameters
		updateSubroutine.setArg(0,fam_rid);
		updateSubroutine.setArg(1,fam_br);
		updateSubroutine.setArg(2,getOldValue());
		updateSubroutine.setArg(3,getValue());
		updateSubroutine.setArg(4,"1");

		String comments = "";
		if (del_flag) {
			//delete operation
			updateSubroutine.setArg(5,"1");
		} else {
			// Even a delete sends an empty comment string as argument 6.
			EDynArray user_comments = EclipseOptionPane.showBasicReasonForChangeDialog(parent);
			comments = user_comments.toString();
		}

		updateSubroutine.setArg(6,comments);

		//Define Runnable to wrap subroutine
		Runnable r = new Runnable(){
			@Override
			public void run() {
				try {
					// A SessionException is logged and passed on as the error message argument.
					updateSubroutine.call();
				} catch (SessionException e) {
					LOGGER.error("Failed to complete call to subroutine UPDATE.PROD.FAMILY.", e);
					updateSubroutine.setArg(7, "Failed to complete call to subroutine UPDATE.PROD.FAMILY.");
				}
			}
		};

		EclipseOptionPane.showProcessingDialog("update", parent, "Updating Items Please Wait...", "Product Family Update", r);

		String error_message = updateSubroutine.getArg(7);

		// The error text is read after the processing dialog returns, so the subroutine call must
		// have finished by then.
		if ((error_message != null) && (!error_message.equals(""))) {

			EclipseOptionPane.showErrorMessage("update_error", parent, error_message);
			return false;
		} else {
			commitChanges();
			startChanges();
		}
		// Runs only after a successful save, so the change baseline is kept after an error message.
		commitChanges();
		// Re-applies the current value so the object matches the committed state.
		setValue(fam_rid, getValue(), isNewItem(), isViewOnly());
		return true;
	}

	/*
	 * 	@Override
	 * 	@see com.obnedor.files.StandardFile#getID()
	 */
	@Override
	public String getID() {
		return fam_rid;
	}

	/**
	 * This method returns if the user has delete permissions.
	 * @return An indication of if deletion of this file code is allowed
	 */
	public boolean deleteAllowed() {
		return delete_ok;
	}

	/* (non-Javadoc)
	 * @see com.obnedor.files.StandardFile#isViewOnly()
	 */
	@Override
	public boolean isViewOnly() {
		return view_only;
	}

	/**
	 * This method returns if the user has edit permissions.
	 * @return An indication of if editing this file code is allowed
	 */
	public boolean isEditAllowed() {
		return !view_only;
	}

	/**
	 * This method returns if the user has view permissions.
	 * @return An indication of if view of this file code is allowed
	 */
	public boolean isViewAllowed() {
		// entry_ok is never set in this class, so this stays false unless a superclass or other
		// caller sets it.
		return entry_ok;
	}

	/* (non-Javadoc)
	 * @see com.obnedor.files.StandardFile#isNewItem()
	 */
	@Override
	public boolean isNewItem() {
		return new_item;
	}

	/**
	 * Sets the view only mode for the record so the user cannot make changes.
	 * @param vonly	true for view only mode, otherwise false.
	 */
	public void setViewOnlyMode(boolean vonly) {
		this.view_only = vonly;
	}

	public static final FieldKey BRANCH = FieldKey.getFieldKey(1);
	public static final FieldKey PRODUCT = FieldKey.getFieldKey(2);
	public static final FieldKey QUANTITY = FieldKey.getFieldKey(3);
	public static final FieldKey DESCRIPTION = FieldKey.getFieldKey(4);
	public static final FieldKey SAVE_WOE = FieldKey.getFieldKey(5);
	public static final FieldKey NOTES = FieldKey.getFieldKey(6);
	public static final FieldKey NEW_PRODUCT = FieldKey.getFieldKey(7);
	public static final FieldKey NEW_QUANTITY = FieldKey.getFieldKey(8);
	public static final FieldKey PRICE_LINES = FieldKey.getFieldKey(9);
	public static final FieldKey PRICEL_PRODUCTS = FieldKey.getFieldKey(10);
	public static final FieldKey PRODUCT_COMMENTS = FieldKey.getFieldKey(11);

	/** Product Family number */
	private String fam_rid;
	/** Current Branch */
	private String fam_br;
	/** Delete Okay Flag */
	private boolean delete_ok;
	/** View Only mode */
	private boolean view_only;
	/**Entry Okay Flag */
	private boolean entry_ok;
	/**New Item Flag */
	private boolean new_item;
	/**Record position the object deals with */
	private int br_pos;

	private static final Logger LOGGER = Logger.getLogger(ProductFamily.class);

}
