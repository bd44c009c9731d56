/*
 * Builds the catalogue of WIP field metadata, keyed by numeric field id, and the validation used
 * for each field id that has one. The constructor depends on a fixed order: initFields creates
 * every FieldMeta and both validation objects, then the validations are registered under those
 * fields' ids, and last the display names are snapshotted so they can be restored. The public map
 * and VALIDATION_MAP are the shared state that other screens read. The list methods hand out the
 * fields each screen section shows, in a fixed order.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldPopup;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultColorRenderer;
import com.obnedor.table.MenuTable;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class FieldMap{
	/**
	 * createField stores every field it makes under its id, so a later field with the same id
	 * replaces the earlier entry here, while its named field keeps the object.
	 */
	public HashMap<Integer, FieldMeta> map = new HashMap<Integer, FieldMeta>();
	/**
	 * Holds entries only for the fields registered in the constructor; ids without an entry get no
	 * lookup here.
	 */
	public HashMap<Integer, Validation> VALIDATION_MAP = new HashMap<Integer, Validation>();

	/**
	 * Both objects are created in initFields and the same instances are put into VALIDATION_MAP
	 * under the process and product field ids.
	 */
	public WipProcessValidation processValidation;
	public WipProductValidation productValidation;

	public FieldMeta PROCESS_FIELD;
	public FieldMeta VENDOR_FIELD;
	public FieldMeta BILL_TO_FIELD;
	public FieldMeta STATUS_FIELD;
	public FieldMeta DAYS_FIELD;
	public FieldMeta START_DATE_FIELD;
	public FieldMeta COMPLETE_DATE_FIELD;
	public FieldMeta PROCESS_QTY;
	public FieldMeta SETUP_COST_FIELD;	
	public FieldMeta PROCESS_COST_FIELD;
	public FieldMeta UM_FIELD;
	public FieldMeta REQ_DATE_FIELD;
	public FieldMeta AVAILABLE_DATE;
	public FieldMeta MATERIAL_BAL_FIELD;
	public FieldMeta PROCESS_BALANCE_FIELD;
	public FieldMeta BALANCE_FIELD;
	public FieldMeta PAID_OR_RECONCILED;
	public FieldMeta TO_BE_PROCESSED;
	public FieldMeta WIP_DESC_FIELD;
	public FieldMeta COST_IN_FIELD;
	public FieldMeta COST_OUT_FIELD;
	public FieldMeta VENDOR_NOTE_LABEL;
	public FieldMeta LINE_NOTE_LABEL;

	public FieldMeta MA_QTY_OUT_FIELD ;
	public FieldMeta MA_QTY_IN_FIELD;
	public FieldMeta MA_PRODUCT_DESC_FIELD;
	public FieldMeta MA_UNIT_COST_FIELD ;
	public FieldMeta MA_UNIT_COST_LABEL_FIELD;
	public FieldMeta MA_EXTENSION_FIELD;
	public FieldMeta MA_PROC_QTY;
	public FieldMeta MA_AVAIL_FIELD;
	public FieldMeta MA_LOCATION_FIELD;
	public FieldMeta MA_LOT_FIELD;
	public FieldMeta MA_EXTENDED_WT_FIELD;
	public FieldMeta MA_AVAIL_QTY_FIELD;
	public FieldMeta MA_LDID;
    public FieldMeta MA_PRODUCT_ID;

	public FieldMeta TOTAL_PROC_COST_FIELD;
	public FieldMeta TOTAL_SETUP_COST_FIELD;
	public FieldMeta TOTAL_FREIGHT_FIELD;
	public FieldMeta TOTAL_HANDLING_FIELD;
	public FieldMeta TOTAL_FREIGHT_CARRIER_FIELD;
	public FieldMeta TOTAL_BOL_FIELD;
	public FieldMeta TOTAL_CAP_FREIGHT_FIELD;
	public FieldMeta TOTAL_PIECE_FIELD;
	public FieldMeta TOTAL_WEIGHT_FIELD;
	public FieldMeta TOTAL_LOAD_FACTOR_FIELD;
	public FieldMeta TOTAL_PAYABLE_INV_FIELD;

	public FieldMeta HEADER_BR_FIELD;
	public FieldMeta HEADER_SD_FIELD;
	public FieldMeta HEADER_COMP_DATE_FIELD;
	public FieldMeta HEADER_PICK_FIELD;
	public FieldMeta HEADER_WRITTENBY_FIELD;
	public FieldMeta HEADER_SHIPVIA_FIELD;
	public FieldMeta HEADER_STEP_FIELD;
	public FieldMeta HEADER_ORDER_WITH_FIELD;
	public FieldMeta HEADER_PAY_TERMS_FIELD;
	public FieldMeta HEADER_PHONE_FIELD;
	public FieldMeta HEADER_FREIGHT_FIELD;
	public FieldMeta HEADER_VTOV_FIELD;
	public FieldMeta HEADER_PROCESS_FIELD;
	public FieldMeta HEADER_ORDERNUM_FIELD;
	public FieldMeta HEADER_VENDOR_INST_FIELD;
	public FieldMeta HEADER_VENDOR_NOTES;
	
	public FieldMap()
	{
		// Must run first: every put below reads a field's id or one of the two validation objects,
		// and all of these are still null before initFields.
		initFields();
		VALIDATION_MAP.put(VENDOR_FIELD.getFieldId(), new Validation("S:VERF.VEN.WIP", ""));
		VALIDATION_MAP.put(BILL_TO_FIELD.getFieldId(), new Validation("", ""));
		VALIDATION_MAP.put(STATUS_FIELD.getFieldId(), createStatusValidation());
		VALIDATION_MAP.put(MA_PRODUCT_DESC_FIELD.getFieldId(), productValidation);
		VALIDATION_MAP.put(UM_FIELD.getFieldId(), new DataValidation(",Lot,ea,C,M,Wt"));
		
		// If the control record comes back empty, two built-in freight terms are used instead.
		EDynArray fterms = Tools.readControlRecord("VENDOR.FREIGHT.TERMS");
		if (fterms.equals(""))
			fterms = new EDynArray("Prepaid\u00fdAllowed");
		
		VALIDATION_MAP.put(PROCESS_FIELD.getFieldId(), processValidation);
		VALIDATION_MAP.put(HEADER_PICK_FIELD.getFieldId(), new Validation("S:VERF.PICKER", "MCU"));
		VALIDATION_MAP.put(HEADER_WRITTENBY_FIELD.getFieldId(), new Validation("INITIALS", "MCU"));
		VALIDATION_MAP.put(HEADER_SHIPVIA_FIELD.getFieldId(), new Validation("SHIP.VIAS", "MCU"));
		VALIDATION_MAP.put(HEADER_PAY_TERMS_FIELD.getFieldId(), new Validation("S:VERF.INP.PTERMS", "MCU"));
		// The same array is passed as both the stored codes and the shown text, so freight terms
		// are saved as they are displayed.
		VALIDATION_MAP.put(HEADER_FREIGHT_FIELD.getFieldId(), new DataValidation(fterms, fterms));
		VALIDATION_MAP.put(TOTAL_FREIGHT_CARRIER_FIELD.getFieldId(), new Validation("S:VERF.VEN.FGHT", ""));
		VALIDATION_MAP.put(TOTAL_CAP_FREIGHT_FIELD.getFieldId(), new DataValidation(",Dollars,Pieces,Weight,Load Factor,Freight Factor,None"));
		EDynArray toBeProcessed = new EDynArray();
		// Position 1 holds the codes and position 2 the labels in the same order, so code C pairs
		// with "When Complete" and N with "Do Not Process".
		toBeProcessed.set(1,"C\u00fdS\u00fdN");
		toBeProcessed.set(2, "When Complete\u00fdWhen Specified\u00fdDo Not Process");
		VALIDATION_MAP.put(TO_BE_PROCESSED.getFieldId(), new DataValidation(toBeProcessed.get(1), toBeProcessed.get(2)));

		// Runs after initFields so every registered field's current name becomes its original
		// name.
		setOriginalName();
	}
	private void initFields(){
		processValidation = new WipProcessValidation();
		productValidation = new WipProductValidation();
		// The six-argument calls pass removable false; every five-argument call leaves the field
		// removable.
		PROCESS_FIELD = createField(1,"Process", "validatable", 0, true, false);
		VENDOR_FIELD = createField(2,"Vendor", "validatable", 0, true, false);
		BILL_TO_FIELD = createField(72,"Vendor", "validatable", 0, true, false);
		STATUS_FIELD = createField(3,"Status", "validatable", 0, true, false);
		DAYS_FIELD = createField(4,"Days", "numeric", 0, true);
		START_DATE_FIELD = createField(5,"Start Date", "date", 0, true);
		COMPLETE_DATE_FIELD =createField(6, "Complete Date", "date", 0, true);
		PROCESS_QTY = createField(7, "Process Qty", "numeric", 0, true);
		SETUP_COST_FIELD = createField(8, "Setup Cost", "numeric", 2, true);
		PROCESS_COST_FIELD = createField(9, "Process Cost", "numeric", 2, true);
		UM_FIELD = createField(10, "UM", "validatable", 0, true);
		REQ_DATE_FIELD = createField(11, "Required Date", "date", 0, true);
		AVAILABLE_DATE = createField(12, "Available Date", "text", 0, false);
		MATERIAL_BAL_FIELD = createField(13, "Material Balance", "numeric",2, false);
		PROCESS_BALANCE_FIELD = createField(14, "Process Balance", "numeric", 2, false);
		BALANCE_FIELD = createField(15, "Balance", "numeric", 2, false);
		PAID_OR_RECONCILED = createField(71, "Paid or Reconciled", "numeric", 2, false);
		TO_BE_PROCESSED = createField(73, "To Be Processed", "validatable", 0, true, false);
		
		MA_QTY_OUT_FIELD = createField(16, "Qty Out", "text", 0, true);
		MA_QTY_IN_FIELD = createField(17, "Qty In", "text", 0, true);
		MA_PRODUCT_DESC_FIELD =createField(18, "Product", "validatable", 0, true);
		MA_UNIT_COST_FIELD = createField(19, "Unit Cost", "numeric", 3, true);
		MA_UNIT_COST_LABEL_FIELD = createField(20,"", "label", 0, false);
		MA_EXTENSION_FIELD = createField(21, "Extension", "numeric", 2, false);
		MA_PROC_QTY =  createField(22, "Process Quantity", "text", 0, false);
		MA_AVAIL_FIELD = createField(23, "Available", "text",0, false);
		MA_LOCATION_FIELD = createField(24, "Location", "text",0, false);
		MA_LOT_FIELD = createField(25, "Lot", "text", 0, false);
		MA_EXTENDED_WT_FIELD = createField(26,"Extended Weight", "numeric", 2, false);
		MA_AVAIL_QTY_FIELD = createField(27, "Available-Qty", "text", 0 , false);
		MA_PRODUCT_ID =  createField(73, "Product ID", "text", 0 , false);
		// 73 is also the product ID's place in the line data; the map keeps To Be Processed under it.
		map.put(TO_BE_PROCESSED.getFieldId(), TO_BE_PROCESSED);
		TOTAL_PROC_COST_FIELD =  createField(28, "Process Cost", "numeric", 2, false);
		TOTAL_SETUP_COST_FIELD =  createField(29, "Total Setup Cost", "numeric", 2, false);
		TOTAL_FREIGHT_FIELD = createField(30, "Freight", "numeric", 2, true);
		TOTAL_HANDLING_FIELD = createField(31, "Handling", "numeric", 2, true);
		TOTAL_FREIGHT_CARRIER_FIELD = createField(32, "Freight Carrier", "validatable", 0, true);
		TOTAL_BOL_FIELD = createField(33, "Bill Of Lading", "validatable", 0, true);
		TOTAL_CAP_FREIGHT_FIELD =createField(34, "Capitalize Freight", "validatable", 0,true);
		TOTAL_PIECE_FIELD = createField(35, "Pieces", "numeric", 0, false);
		TOTAL_WEIGHT_FIELD = createField(36, "Weight", "numeric", 4, false);
		TOTAL_LOAD_FACTOR_FIELD = createField(37, "Load Factor", "numeric", 0, false);
		TOTAL_PAYABLE_INV_FIELD = createField(38, "Payable Invoice Number", "text", 0, false);

		HEADER_BR_FIELD =createField(49, "Branch", "branch", 0, true);
		HEADER_SD_FIELD = createField(50, "Start Date", "date", 0, true);
		HEADER_COMP_DATE_FIELD = createField(51, "Complete Date", "date", 0, true);
		HEADER_PICK_FIELD = createField(52, "Picked By", "validatable",0, true);
		// Whether Written By is editable is settled once, from the authorization check made when
		// this map is built.
		HEADER_WRITTENBY_FIELD = createField(53, "Written By", "validatable",0, Authorization.checkKey("WOE.WRITER.EDIT"));
		HEADER_SHIPVIA_FIELD = createField(54, "Ship Via", "validatable",0, true);
		HEADER_STEP_FIELD = createField(55,"Step", "text", 0, false);
		HEADER_ORDER_WITH_FIELD = createField(56, "Ordered With", "validatable",0, true );
		HEADER_PAY_TERMS_FIELD = createField(57, "Payment Terms", "validatable",0, true);
		HEADER_PHONE_FIELD = createField(58, "Phone Number", "text", 0, true);
		HEADER_FREIGHT_FIELD = createField(59, "Freight","validatable", 0, true);
		HEADER_VTOV_FIELD =  createField(60, "Vendor to Vendor", "checkBox", 0, true);
		HEADER_PROCESS_FIELD = createField(61, "Process", "text", 0, false);
		HEADER_ORDERNUM_FIELD = createField(62, "Order ID", "text", 0, false);
		HEADER_VENDOR_INST_FIELD = createField(63, "Vendor Instructions", "textArea", 0, true);
		HEADER_VENDOR_NOTES = createField(64, "Internal Notes", "textArea", 0, true);
		WIP_DESC_FIELD = createField(65, "Description", "text", 0, true);
		COST_IN_FIELD = createField(66, "Cost In", "numeric", 2, false);
		COST_OUT_FIELD = createField(67, "Cost Out", "numeric", 2, false);
		VENDOR_NOTE_LABEL = createField(68, "", "noteLabel", 0 , false);
		LINE_NOTE_LABEL = createField(69, "", "noteLabel", 0, false);
		MA_LDID  = createField(70, "Line Item ID", "numeric", 0 , false);
	}

	/**
	 * Copies each field's current name, so calling this again after a rename makes the new name
	 * the one revertOriginalName restores.
	 */
	public void setOriginalName(){
		for (FieldMeta m : map.values()){
			m.setOriginalName(m.getName());
		}	
	}
	
	/**
	 * Only the fields held in map are reset, each back to the name saved by setOriginalName.
	 */
	public void revertOriginalName(){
		for (FieldMeta m : map.values()){
			m.setName(m.getOriginalName());
		}	
	}
	
	/**
	 * Sets decimals, editability, removability and id before registering, so the map never holds a
	 * half-built field; the object is returned for assignment to its named field.
	 */
	public FieldMeta createField(int id, String name, String type, int decimal, boolean editable, boolean removeable){
		FieldMeta meta = new FieldMeta(name, type);
		meta.setDecimalPlaces(decimal);
		meta.setEditable(editable);
		meta.setRemovable(removeable);
		meta.setFieldId(id);
		map.put(id, meta);
		return meta;
	}
	/**
	 * Removability defaults to true.
	 */
	public FieldMeta createField(int id, String name, String type, int decimal, boolean editable){
		return createField(id, name, type, decimal, editable, true);
	}

	/**
	 * Creates a table driven validation for the status field.  The table
	 * has color-based CellRenderer for display.
	 * 
	 * @return DataValidation the table validation for the status field.
	 */
	private static DataValidation createStatusValidation() {
				
		// Each of the five entries pairs a status code, its label and the RGB value of its status
		// color from WipUIManager.
		EDynArray e = new EDynArray( "O\u00fdOpen\u00fd" + WipUIManager.OPEN_STATUS_COLOR.getRGB()
				+ "\u00fe"
				+ "I\u00fdIn Process\u00fd" + WipUIManager.IN_PROC_STATUS_COLOR.getRGB()
				+ "\u00fe"
				+ "C\u00fdComplete\u00fd" + WipUIManager.COMPLETE_STATUS_COLOR.getRGB()
				+ "\u00fe"
				+ "X\u00fdCancelled\u00fd" + WipUIManager.CANCEL_STATUS_COLOR.getRGB()
				+ "\u00fe"
				+ "T\u00fdTemplate\u00fd" + WipUIManager.TEMPLATE_STATUS_COLOR.getRGB() );
		
		int c = e.dcount();
		// Declared final because the anonymous DataValidation below reads them when validating.
		final EDynArray ids = new EDynArray();
		final EDynArray disps = new EDynArray();
		final EDynArray tblDisp = new EDynArray();
		// Entries are indexed from 1; entry i fills position i of the code, label and
		// table-display arrays.
		for (int i = 1; i <= c; i++) {
			ids.set(1, i, e.toString(i, 1));
			disps.set(1, i, e.toString(i, 2));
			tblDisp.set(1, i, e.get(i).lower(1));
		}
		
		// The subclass accepts a matching code directly and otherwise opens the table popup with a
		// color column.
		return new DataValidation(ids, disps, tblDisp) {
			@Override
			public int validate(InputField field, Object word, boolean help, String validation_mode) {
				// Input is uppercased before the lookup, so "c" finds "C" at position 3.
				int pos = Tools.locate(word.toString().toUpperCase(), ids, 1, 0);
				
				int ret_val = 1;
				// A match outside help mode fires the code and its label, so "c" fires "C" and
				// "Complete" and returns 0 without any popup.
				if ( pos > 0 && !help) {
					fireAllData(field, ids.toString(1,pos), disps.toString(1,pos) );
					
					return 0;
				} else {
					// Replacing the word with text that matches no code makes the base validation
					// show the full list rather than a filtered one.
					word = "setting word to random text to show the popup";
					ret_val = super.validate(field, word, help, validation_mode);
					
					// Styling runs only when the base validation actually left the popup visible.
					if (field.getPopupMenu().isVisible()) {
						InputFieldPopup pop = field.getPopupMenu();
						MenuTable table = pop.getMenuTable();
						// Column 2 is the column that gets the color renderer, with rows sized to
						// the field's height plus 4.
						TableColumn c = table.getColumnModel().getColumn(2);
						table.setRowHeight(field.getHeight() + 4);
						c.setCellRenderer(new DefaultColorRenderer());
						table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
								
						c.setMinWidth(35);
						c.setMaxWidth(35);
						c.setPreferredWidth(35);
						
						c.setMaxWidth(Integer.MAX_VALUE);
				        field.getPopupMenu().setPreferredSize(new Dimension(200, 150));
						
	//					We can adjust the size of the menu based on the size of the table.
						field.getPopupMenu().setVisible(false);
						// Hiding, revalidating and packing before showing again lets the popup
						// take the size of the restyled table.
						table.revalidate();
						table.invalidate();
						field.getPopupMenu().pack();
						field.getPopupMenu().setVisible(true);
					}
										
					return ret_val;
				}
			}
		};
	}

	/**
	 * Each list method returns a new list, so a caller may reorder or trim it without changing
	 * what other callers get.
	 */
	public ArrayList<FieldMeta> getDefaultProcessFieldList(){
		ArrayList<FieldMeta> list = new ArrayList<FieldMeta>();
		list.add(STATUS_FIELD);
		list.add(DAYS_FIELD);
		list.add(SETUP_COST_FIELD);
		list.add(PROCESS_COST_FIELD);
		list.add(UM_FIELD);
		list.add(PROCESS_QTY);
		list.add(START_DATE_FIELD);
		list.add(COMPLETE_DATE_FIELD);
		list.add(REQ_DATE_FIELD);
		list.add(AVAILABLE_DATE);
		list.add(TO_BE_PROCESSED);
		list.add(PROCESS_BALANCE_FIELD);
		list.add(MATERIAL_BAL_FIELD);
		list.add(BALANCE_FIELD);
		list.add(COST_IN_FIELD);
		list.add(COST_OUT_FIELD);
		return list;
	}

	/**
	 * Only the cost, setup, freight and handling totals are included here; the rest of the total
	 * fields are in getDetailTotalFieldList.
	 */
	public ArrayList<FieldMeta> getSypnosisTotalFieldList(){
		ArrayList<FieldMeta> list = new ArrayList<FieldMeta>();
		list.add(TOTAL_PROC_COST_FIELD);
		list.add(TOTAL_SETUP_COST_FIELD);
		list.add(TOTAL_FREIGHT_FIELD);
		list.add(TOTAL_HANDLING_FIELD);
		return list;
	}

	/**
	 * Carrier, bill of lading, freight capitalization, and the piece, weight, load-factor and
	 * payable-invoice totals.
	 */
	public ArrayList<FieldMeta> getDetailTotalFieldList(){
		ArrayList<FieldMeta> list = new ArrayList<FieldMeta>();
		list.add(TOTAL_FREIGHT_CARRIER_FIELD);
		list.add(TOTAL_BOL_FIELD);
		list.add(TOTAL_CAP_FREIGHT_FIELD);
		list.add(TOTAL_PIECE_FIELD);
		list.add(TOTAL_WEIGHT_FIELD);
		list.add(TOTAL_LOAD_FACTOR_FIELD);
		list.add(TOTAL_PAYABLE_INV_FIELD);
		return list;
	}

	/**
	 * Qty Out, Qty In and Product are not in this list, unlike the other material fields.
	 */
	public ArrayList<FieldMeta> getDefaultMaterialFieldList(){
		ArrayList<FieldMeta> list = new ArrayList<FieldMeta>();
		list.add(MA_UNIT_COST_FIELD);
		list.add(MA_EXTENSION_FIELD);
		list.add(MA_PROC_QTY);
		list.add(MA_AVAIL_FIELD );
		list.add(MA_LOCATION_FIELD);
		list.add(MA_LOT_FIELD);
		list.add(MA_EXTENDED_WT_FIELD);
		list.add(MA_AVAIL_QTY_FIELD);
		return list;
	}

	/**
	 * Leaves out the picker, writer, vendor-to-vendor and process fields that
	 * getDefaultHeaderFieldList includes.
	 */
	public ArrayList<FieldMeta> getSynopsisHeaderFields(){
		ArrayList<FieldMeta> list = new ArrayList<FieldMeta>();
		list.add(HEADER_BR_FIELD );
		list.add(HEADER_SHIPVIA_FIELD);
		list.add(HEADER_ORDER_WITH_FIELD);
		list.add(HEADER_PAY_TERMS_FIELD);
		list.add(HEADER_PHONE_FIELD);
		list.add(HEADER_FREIGHT_FIELD);
		list.add(HEADER_VENDOR_INST_FIELD);
		list.add(HEADER_VENDOR_NOTES);
		return list;
	}

	/**
	 * Order of the full header set: branch, picker, writer, ship-via and ordering fields first,
	 * then phone, freight, vendor-to-vendor, process, and the two note areas last.
	 */
	public ArrayList<FieldMeta> getDefaultHeaderFieldList(){
		ArrayList<FieldMeta> list = new ArrayList<FieldMeta>();
		list.add(HEADER_BR_FIELD );
		list.add(HEADER_PICK_FIELD);
		list.add(HEADER_WRITTENBY_FIELD);
		list.add(HEADER_SHIPVIA_FIELD);
		list.add(HEADER_ORDER_WITH_FIELD);
		list.add(HEADER_PAY_TERMS_FIELD);
		list.add(HEADER_PHONE_FIELD);
		list.add(HEADER_FREIGHT_FIELD);
		list.add(HEADER_VTOV_FIELD);
		list.add(HEADER_PROCESS_FIELD);
		list.add(HEADER_VENDOR_INST_FIELD);
		list.add(HEADER_VENDOR_NOTES);
		return list;
	}
}
