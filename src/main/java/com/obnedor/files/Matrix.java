package com.obnedor.files;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.util.Vector;

/**
 * This represents the "MATRIX" file and the objects related to it.
 * <p>
 * The data in this class is divided into several parts:
 * <ul>
 * <li>{@link #rec			rec}					- raw matrix data
 * <li>{@link #old_rec		old_rec}			- raw, unchanged matrix data
 * <li>{@link #price_line 	price_line}			- a PriceLine object containing data from the pline within the matrix record
 * <li>{@link #product 		product}			- a Product object containing data from the prod within the matrix record
 * <li>{@link #price_group_array 	price_group_array}		- an EDynArray containing the price group data of the matrix record
 * </ul>
 * @see PriceLine
 * @see Product
 *
 */
public class Matrix 
{
	/**
	 * Used only to log failures of the subroutine in loadMatrix.
	 */
	private static final Logger LOGGER = Logger.getLogger(Matrix.class);
	
	public static enum CoreStatusDisplay
	{
		DEFAULT, CORE_A, CORE_B, NONCORE_C, NONCORE_D;
	}

	/**
	 * the blank ID string.  This is for creating a blank matrix
	 */
	private String id = "";
	
	/**
	 * The full, raw matrix data.  This data should be updated as needed.
	 */
	private EDynArray rec;
	
	/**
	 * The raw, unchanged matrix data.  This data should never change.
	 */
	private EDynArray old_rec;
	
	/**
	 * The price line object.  This object represents the pline portion of the matrix
	 */
	private PriceLine price_line;
	
	private Product product;
	
	private EDynArray price_group_array;
	
	private String mode;
	
	private String matrix_type_display;
	
	private String best_price_check;
	
	private String initial_price_date;
	
	private EDynArray standard_breaks;
	
	private EDynArray strategic_breaks;
	
	private CoreStatusDisplay coreStatusDisplay = CoreStatusDisplay.DEFAULT;
	
	/**
	 * Defines a blank matrix.
	 */
	public Matrix() 
	{
		this.id = "";
		this.rec = new EDynArray();
		this.old_rec = new EDynArray();
	}
	
	/**
	 * Creates a matrix object with id id.
	 * Fields are populated via a read.
	 * 
	 * @param id
	 */
	public Matrix(String id)
	{
		this.id = id;
		// The record is read at construction, and old_rec becomes a snapshot of it that updateRec
		// compares against.
		this.getRec();
		
	}
	
	
	public void setID(String id)
	{
		this.id = id;
	}
	
	public void setRec(Object rec)
	{
		// Replaces the contents of the current rec in place. The no-arg and id constructors both
		// set rec, so it is never null here.
		this.rec.setValue(rec.toString());
	}
	
	public EDynArray getData()
	{
		return this.rec;
	}
	
	/**
	 * If the read finds nothing, rec becomes empty, so later field access does not meet a null.
	 * old_rec is built from the string form so later edits to rec leave it unchanged.
	 */
	protected void getRec()
	{
		this.rec = Tools.readRecord("MATRIX", this.id);
		
		if (this.rec == null)
		{
			this.rec = new EDynArray();
		}
		this.old_rec = new EDynArray(rec.toString());

	}
	
	/**
	 * Passes both rec and old_rec, so the update can tell what changed since the read. Locks are
	 * not released in this form.
	 */
	public String updateRec(ContentPane parent, int prompt_opt) {
		return Tools.updateRecord(parent, this.id, this.rec, this.old_rec, false, "", "MATRIX", prompt_opt, false);
	}
	
	public String updateRec(ContentPane parent, int prompt_opt, boolean releaseLocks) {
		return Tools.updateRecord(parent, this.id, this.rec, this.old_rec, false, "", "MATRIX", prompt_opt, releaseLocks);
	}	
	
	/**
	 * Loads the display, product, price line and price group data of this matrix
	 */
	public void loadMatrix()
	{
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.MATRIX.GET.DATA", 12);
		sub.setArg(0, this.getData());
		sub.setArg(1, this.getEffectiveDate());
		sub.setArg(2, this.getPP());
		sub.setArg(10, this.getMode());
		sub.setArg(11, this.getBrID());
		try
		{
			sub.call();
			// The order here must match the indexes read in loadMatrixFromData.
			Vector<String> matrixDetail = new Vector<>();
			matrixDetail.add(sub.getArg(3)); //disp_array
			matrixDetail.add(sub.getArg(4)); //prd
			matrixDetail.add(sub.getArg(5)); //plne
			matrixDetail.add(sub.getArg(6)); //Product ID, or ""
			matrixDetail.add(sub.getArg(7)); //PriceLine ID, or ""
			matrixDetail.add(sub.getArg(8)); //price_group_data
			loadMatrixFromData(matrixDetail);
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.MATRIX.GET.DATA.", ex);
		}
	}
	
	/**
	 * Expects six entries in the order built by loadMatrix: display, product data, price line
	 * data, product id, price line id, price group. An empty id leaves the existing product or
	 * price line unchanged rather than clearing it.
	 */
	private void loadMatrixFromData(Vector<String> matrixDetail)
	{
		EDynArray disp_array = new EDynArray(matrixDetail.get(0));
		EDynArray prd_data = new EDynArray(matrixDetail.get(1));
		EDynArray plne_data = new EDynArray(matrixDetail.get(2));
		String prd_str = matrixDetail.get(3);
		String plne_str = matrixDetail.get(4);
		EDynArray price_group_data = new EDynArray(matrixDetail.get(5));
		
		EDynArray prd_array = prd_data;
		EDynArray plne_array = plne_data;
		String prd_id = prd_str;
		String plne_id = plne_str;
		if (!prd_id.equals("")) // Product was passed back from subroutine call
		{ 
			this.setProduct(new Product(prd_id, prd_array));
		}
		
		if (!plne_id.equals(""))
		{ 
			this.setPriceLine(new PriceLine(plne_id, plne_array, false, false));
		}
		
		// Always set the price group array
		this.setPriceGroupArray(price_group_data);
		
		// Get other data
		EDynArray disp_data = disp_array;

		// Display positions 1-5 feed the getters below. strategic_breaks is raised one level so
		// that each strategic slot becomes its own attribute, indexed 1-4.
		this.matrix_type_display =disp_data.toString(1);
		this.best_price_check = disp_data.toString(2);
		this.initial_price_date = disp_data.toString(3);
		this.standard_breaks = disp_data.get(4);
		this.strategic_breaks = disp_data.get(5).raise(1);	
	
	}
	
	// Split Qty Brks flag
	public String getSplitQuantityFlag()
	{
		return matrix_type_display;
	}
	
	// Initial Price Date
	public String getInitialPriceDate()
	{
		return initial_price_date;
	}
	
	// Best Price Override
	public boolean isBestPriceCheck()
	{
		// Only the exact string "1" counts as true. This throws if loadMatrixFromData has not run
		// yet.
		return best_price_check.equals("1");
	}
	
	// Returns the qty, um, basis, and formula of the indicated quantity break line
	// Quantity
	public String getBreakQuantityColumn(int row)
	{
		return this.standard_breaks.toString(1,row+1,1);
	}
	
	// Basis
	public String getBreakBasisColumn(int row, boolean standard_only)
	{
		// Standard breaks keep basis and formula in subvalues 2 and 3. A strategic slot keeps them
		// in subvalues 1 and 2, because it has no quantity column.
		if ((this.coreStatusDisplay == CoreStatusDisplay.DEFAULT) || standard_only) // Use standard columns?
		{
			return this.standard_breaks.toString(1,row+1,2);
		}
		else // Use strategic columns
		{
			int cs_pos = this.getCoreStatusPosition(); // SPA to extract
			return this.strategic_breaks.toString(cs_pos,row+1,1);
		}
	}
	
	// Formula
	public String getBreakFormulaColumn(int row, boolean standard_only)
	{
		if ((this.coreStatusDisplay == CoreStatusDisplay.DEFAULT) || standard_only) // Use standard columns?
		{
			return this.standard_breaks.toString(1,row+1,3);
		}
		else // Use strategic columns
		{
			int cs_pos = this.getCoreStatusPosition(); // SPA to extract
			return this.strategic_breaks.toString(cs_pos,row+1,2);
		}
	}
	
	// Assign the qty, um, basis, and formula to the indicated quantity break line
	// Quantity
	public void setBreakQuantityColumn(int row, String value)
	{
		this.standard_breaks.set(1,row+1,1,value);
	}
	
	// Basis
	public void setBreakBasisColumn(int row, String value)
	{
		if (this.coreStatusDisplay == CoreStatusDisplay.DEFAULT) // Use standard columns?
		{
			this.standard_breaks.set(1,row+1,2,value);
		}
		else // Use strategic columns
		{
			int cs_pos = this.getCoreStatusPosition(); // SPA to modify
			this.strategic_breaks.set(cs_pos,row+1,1,value);
		}
	}
	
	// Formula
	public void setBreakFormulaColumn(int row, String value)
	{
		if (this.coreStatusDisplay == CoreStatusDisplay.DEFAULT) // Use standard columns?
		{
			this.standard_breaks.set(1,row+1,3,value);
		}
		else // Use strategic columns
		{
			int cs_pos = this.getCoreStatusPosition(); // SPA to modify
			this.strategic_breaks.set(cs_pos,row+1,2,value);
		}
	}
	
	/**
	 * Returns 0 for DEFAULT. Callers use this only when the status is not DEFAULT, because 0 is
	 * not a strategic slot.
	 */
	public int getCoreStatusPosition()
	{
		switch(this.coreStatusDisplay)
		  {
		  case CORE_A:
			  return 1;
		  case CORE_B:
		      return 2;
		  case NONCORE_C:
		      return 3;
		  case NONCORE_D:
		      return 4;
		  default:
			  return 0;
		  }
	}
	
	/**
	 * Matches exactly and is case sensitive. Any other text, including blank, gives DEFAULT. A
	 * null argument throws.
	 */
	public void setCoreStatusDisplay(String core_status_display) 
	{
		if (core_status_display.equals("Core A"))
		{
			this.coreStatusDisplay = CoreStatusDisplay.CORE_A;
		}
		else if (core_status_display.equals("Core B"))
		{
			this.coreStatusDisplay = CoreStatusDisplay.CORE_B;
		}
		else if (core_status_display.equals("Non Core C"))
		{
			this.coreStatusDisplay = CoreStatusDisplay.NONCORE_C;
		}
		else if (core_status_display.equals("Non Core D"))
		{
			this.coreStatusDisplay = CoreStatusDisplay.NONCORE_D;
		}
		else
		{
			this.coreStatusDisplay = CoreStatusDisplay.DEFAULT;
		}
	}
	
	public CoreStatusDisplay getCoreStatusDisplay()
	{
		return this.coreStatusDisplay;
	}
	
	// Determines whether this matrix has any core status discounts defined
	public boolean hasCoreStatusDiscounts()
	{
		// Converts the discount arrays to strings
		String cs_temp = new EDynArray(strategic_breaks.clone()).toString();
	
		// Replaces the three delimiters (0xFE, 0xFD, 0xFC) with spaces
		cs_temp = cs_temp.replace(EDynArray.FM, ' ');
		cs_temp = cs_temp.replace(EDynArray.VM, ' ');
		cs_temp = cs_temp.replace(EDynArray.SVM, ' ');
		
		// Checks whether the array is empty
		return (!(cs_temp.trim().isEmpty()));
	}
	
	/**
	 * 	Deletes a quantity break from the matrix record
	 * 
	 * 	@param row - zero-based row of the quantity break
	 */	
	public void quantityBreakDeleteRow(int row)
	{
		// Fields hold one value per quantity break, so each field is taken at its first value
		// position. The working copies are edited and then written back through setField at the
		// end, because the edits are not assumed to reach rec on their own.
		EDynArray tqty = this.getField(QTY_BREAKS).get(1);
		EDynArray tuom = this.getField(UM_QTY_BREAKS).get(1);
		EDynArray tbasis = this.getField(BASIS_QTY_BREAKS).get(1);
		EDynArray tform = this.getField(FORM_QTY_BREAKS).get(1);
		EDynArray tmult = this.getField(MULTIPLIER).get(1);
		EDynArray tconst= this.getField(CONSTANT).get(1);
		EDynArray cs_basis = this.getField(CORE_STATUS_BASIS).get(1);
		EDynArray cs_form = this.getField(CORE_STATUS_FORMULA).get(1);
		
		 // Quantity/Um are AMV, others are VMV
		if (row > 0)
		{
			tqty.delete(1,row);
			tuom.delete(1,row);
		}
		else
		{
			tqty.delete(1,row+1);
			tuom.delete(1,row+1);
		}
		tbasis.delete(1,row+1);
		tform.delete(1,row+1);
		tmult.delete(1,row+1);
		tconst.delete(1,row+1);
		
		// The cached break arrays are kept in step with the record, so the getters still line up
		// with the rows after a delete.
		this.standard_breaks.delete(1,row+1);
		
		// Remove from strategic breaks
		for (int spa=0; spa<4; spa++)
		{
			this.strategic_breaks.delete(spa+1,row+1);
			cs_basis.delete(1,spa+1,row+1);
			cs_form.delete(1,spa+1,row+1);
		}
		
		// Writing back is needed for the record change to reach rec and, through updateRec, the
		// file.
		this.setField(QTY_BREAKS, tqty);
		this.setField(UM_QTY_BREAKS, tuom);
		this.setField(BASIS_QTY_BREAKS, tbasis);
		this.setField(FORM_QTY_BREAKS, tform);
		this.setField(MULTIPLIER, tmult);
		this.setField(CONSTANT, tconst);
		this.setField(CORE_STATUS_BASIS, cs_basis);
		this.setField(CORE_STATUS_FORMULA, cs_form);
		
	}

	/**
	 * 	Inserts a quantity break into the matrix record
	 * 
	 * 	@param row - zero-based row of the new quantity break
	 */	
	public void quantityBreakInsertRow(int row)
	{
		EDynArray tqty = this.getField(QTY_BREAKS).get(1);
		EDynArray tuom = this.getField(UM_QTY_BREAKS).get(1);
		EDynArray tbasis = this.getField(BASIS_QTY_BREAKS).get(1);
		EDynArray tform = this.getField(FORM_QTY_BREAKS).get(1);
		EDynArray tmult = this.getField(MULTIPLIER).get(1);
		EDynArray tconst= this.getField(CONSTANT).get(1);
		EDynArray cs_basis = this.getField(CORE_STATUS_BASIS).get(1);
		EDynArray cs_form = this.getField(CORE_STATUS_FORMULA).get(1);
		
		// Remove record pieces to create the temporary array		
		tqty.delete(1,5); // Quantity is AMV
		tuom.delete(1,5); // UM is AMV
		tbasis.delete(1,6);
		tform.delete(1,6);
		tmult.delete(1,6);
		tconst.delete(1,6);
		
		// Inserts the new line into the field
		if (row > 0)
		{
			tqty.insert(1,row,"");
			tuom.insert(1,row,"");
		}
		else
		{
			tqty.insert(1,row+1,"");
			tuom.insert(1,row+1,"");
		}
		tbasis.insert(1,row+1,"");
		tform.insert(1,row+1,"");
		tmult.insert(1,row+1,"");
		tconst.insert(1,row+1,"");
		
		// Inserts into standard breaks
		this.standard_breaks.insert(1,row+1,"");
		
		// Insert into strategic breaks
		for (int spa=0; spa<4; spa++)
		{
			this.strategic_breaks.insert(spa+1,row+1,"");
			cs_basis.insert(1,spa+1,row+1,"");
			cs_form.insert(1,spa+1,row+1,"");
		}
		
		this.setField(QTY_BREAKS, tqty);
		this.setField(UM_QTY_BREAKS, tuom);
		this.setField(BASIS_QTY_BREAKS, tbasis);
		this.setField(FORM_QTY_BREAKS, tform);
		this.setField(MULTIPLIER, tmult);
		this.setField(CONSTANT, tconst);
		this.setField(CORE_STATUS_BASIS, cs_basis);
		this.setField(CORE_STATUS_FORMULA, cs_form);
		
	}
	
	/**
	 * The most specific non-zero position decides the depth: subvalue, then value, then the whole
	 * attribute.
	 */
	public EDynArray getField(FieldKey key)
	{
		if (key.svm_pos > 0)
		{
			return rec.get(key.am_pos, key.vm_pos, key.svm_pos);
		}
		else if (key.vm_pos > 0)
		{
			return rec.get(key.am_pos, key.vm_pos);
		}
		else
		{
			return rec.get(key.am_pos);
		}
	}
	
	public void setField(FieldKey key, Object value)
	{
		if (key.svm_pos > 0)
		{
			rec.set(key.am_pos, key.vm_pos, key.svm_pos, value);
		}
		else if (key.vm_pos > 0)
		{
			rec.set(key.am_pos, key.vm_pos, value);
		}
		else
		{
			rec.set(key.am_pos, value);
		}
	}
	
	public EDynArray getOldRec()
	{
		return this.old_rec;
	}
	
	public void setOldRec(Object old)
	{
		this.old_rec.setValue(old);
	}
	
	public void setPriceLine(PriceLine line)
	{
		this.price_line = line;
	}
	
	public void setProduct(Product prod)
	{
		this.product = prod;
	}
	
	public void setPriceGroupArray(EDynArray price_group)
	{
		this.price_group_array = price_group;
	}
	
	public PriceLine getPriceLine()
	{
		return this.price_line;
	}
	
	public Product getProduct()
	{
		return this.product;
	}
	
	public EDynArray getPriceGroup()
	{
		return this.price_group_array;
	}
	
	public String getCC()
	{
		// The id is tilde-delimited: branch ~ CC ~ PP ~ date.multi. Example: "B~C~P~D.M" gives
		// branch B, CC C, PP P, effective date D, multi M.
		return Tools.field(this.id, "~",2);
	}
	
	
	public String getPP()
	{
		return Tools.field(this.id, "~",3);
	}
	
	
	public String getBrID()
	{
		return Tools.field(this.id, "~",1);
	}
	
	
	public String getEffectiveDate()
	{
		return Tools.field(Tools.field(this.id, "~",4),".",1);
	}
	
	
	public String getMulti()
	{
		return Tools.field(Tools.field(this.id, "~",4),".",2);
	}

	
	public void setMode(String mode)
	{
		this.mode = mode;
	}
	
	public String getMode()
	{
		return this.mode;
	}
	
	
	public static EDynArray getMatrixDefaults()
	{
		EDynArray defaults_rec = Tools.readControlRecord("MATRIX.DEFAULTS");
		// Returns null when the MATRIX.DEFAULTS control record is missing. Attributes 2-4 each
		// hold two tilde-separated parts, which are split into positions 2-7.
		if (defaults_rec == null || defaults_rec.equals("")) return null;
		// Assemble the defaults
		EDynArray data = new EDynArray();
		data.set(1,defaults_rec.toString(1));
		data.set(2,Tools.field(defaults_rec.toString(2),"~",1));
		data.set(3,Tools.field(defaults_rec.toString(2),"~",2));
		data.set(4,Tools.field(defaults_rec.toString(3),"~",1));
		data.set(5,Tools.field(defaults_rec.toString(3),"~",2));
		data.set(6,Tools.field(defaults_rec.toString(4),"~",1));
		data.set(7,Tools.field(defaults_rec.toString(4),"~",2));
		
		return data;
	}
	
	/**
	 * Returns the ID
	 */
	public String getID()
	{
		return this.id;
	}
	
	
	/**
	 * Builds a matrix without reading the file. rec and old_rec are separate copies of recordData,
	 * so later edits to rec leave the baseline alone. matrixData must follow the
	 * loadMatrixFromData layout.
	 */
	public static Matrix getMatrixFrom(String recordId, EDynArray recordData, Vector<String> matrixData)
	{	
		Matrix matrix = new Matrix();
		matrix.id = recordId;
		matrix.rec = new EDynArray(recordData);
		matrix.old_rec = new EDynArray(recordData);
		matrix.loadMatrixFromData(matrixData);
		return matrix;
	}
	
	
    public static final FieldKey MATRIX_TYPE = FieldKey.getFieldKey(1);
    public static final FieldKey SPLIT_PRC = FieldKey.getFieldKey(2);
    public static final FieldKey PRC_DATE_OVRD = FieldKey.getFieldKey(3);
    public static final FieldKey BEST_PRICE = FieldKey.getFieldKey(4);
    public static final FieldKey QTY_BREAKS = FieldKey.getFieldKey(5);
    public static final FieldKey UM_QTY_BREAKS = FieldKey.getFieldKey(6);
    public static final FieldKey BASIS_QTY_BREAKS = FieldKey.getFieldKey(7);
    public static final FieldKey FORM_QTY_BREAKS = FieldKey.getFieldKey(8);
    public static final FieldKey MULTIPLIER = FieldKey.getFieldKey(9);
    public static final FieldKey CONSTANT = FieldKey.getFieldKey(10);
	public static final FieldKey DIFF_MATRIX = FieldKey.getFieldKey(11);
	public static final FieldKey COST_BASIS = FieldKey.getFieldKey(12);
	public static final FieldKey COST_FORMULA = FieldKey.getFieldKey(13);
	public static final FieldKey COST_MULTIPLIER = FieldKey.getFieldKey(14);
	public static final FieldKey COST_CONSTANT = FieldKey.getFieldKey(15);
	public static final FieldKey CUST_VELOC_RANK = FieldKey.getFieldKey(16);
	public static final FieldKey CUST_VELOC_ADDL = FieldKey.getFieldKey(17);
	public static final FieldKey PRD_VELOC_RANK = FieldKey.getFieldKey(18);
	public static final FieldKey PRD_VELOC_ADDL = FieldKey.getFieldKey(19);
	public static final FieldKey COST_OVRD_DATE = FieldKey.getFieldKey(20);
	/**
	 * The whole rebate attribute. The keys below address its values 1-4.
	 */
	public static final FieldKey REBATE_DATA = FieldKey.getFieldKey(21); // AMV  
	public static final FieldKey REBATE_CONT_NO = FieldKey.getFieldKey(21,1); 
	public static final FieldKey REBATE_VENDOR = FieldKey.getFieldKey(21,2); 
	public static final FieldKey REBATE_EFF_DATE = FieldKey.getFieldKey(21,3); 
	public static final FieldKey REBATE_EXP_DATE = FieldKey.getFieldKey(21,4); 
	public static final FieldKey COMM_PLAN = FieldKey.getFieldKey(22);
	public static final FieldKey MATRIX_TAG_COMM = FieldKey.getFieldKey(23);
	public static final FieldKey COST_OVRD_CODE = FieldKey.getFieldKey(24);
	public static final FieldKey COST_QTY_BRK = FieldKey.getFieldKey(25);  // AMV
	public static final FieldKey COST_QTY_BRK_UM = FieldKey.getFieldKey(26); // AMV
	public static final FieldKey RESTRICT_QTY_BRK = FieldKey.getFieldKey(27);
	public static final FieldKey MATRIX_CMT_TYPE = FieldKey.getFieldKey(28);
	public static final FieldKey ENABLE_ROUND_RULES = FieldKey.getFieldKey(29);
	public static final FieldKey EXLC_DEMAND_CALC = FieldKey.getFieldKey(30);
	public static final FieldKey ALT_RANK_NOS = FieldKey.getFieldKey(31);
	public static final FieldKey ALT_RANK_BASIS = FieldKey.getFieldKey(32);
	public static final FieldKey ALT_RANK_FORMS = FieldKey.getFieldKey(33);
	public static final FieldKey RESTRIC_PRICE =  FieldKey.getFieldKey(34);
	public static final FieldKey BEST_COST =  FieldKey.getFieldKey(35);
	public static final FieldKey PLINE_SEQ_NUM =  FieldKey.getFieldKey(36);
	public static final FieldKey PROMO_CODE =  FieldKey.getFieldKey(37);
	public static final FieldKey CORE_STATUS_BASIS = FieldKey.getFieldKey(38);
	public static final FieldKey CORE_STATUS_FORMULA = FieldKey.getFieldKey(39);
	public static final FieldKey AUTHS =  FieldKey.getFieldKey(40);
	public static final FieldKey CURRENCY =  FieldKey.getFieldKey(41);
	/**
	 * Attributes 42-50 and 56-58 have no keys here.
	 */
	public static final FieldKey EFF_DATE =  FieldKey.getFieldKey(51); // AMV
	public static final FieldKey EXP_DATE =  FieldKey.getFieldKey(52); // AMV
	public static final FieldKey REMAIN_QTY =  FieldKey.getFieldKey(53); // AMV
	public static final FieldKey EXPIRE_QTY =  FieldKey.getFieldKey(54); // AMV
	public static final FieldKey ORIG_QTY =  FieldKey.getFieldKey(55); // AMV
	public static final FieldKey DISABLED_SPA =  FieldKey.getFieldKey(59); // AMV
}
