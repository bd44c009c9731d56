package com.obnedor.orderentry;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.addon.tpcx.TpcxProductInquiry;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.maintenance.EclipseCommerceMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionListener;

public class OEScheduleItem extends ContentPane implements ActionListener, InputChangeListener,
        TableInputChangeListener, EditabilityVerifier, ListSelectionListener {
    protected Ledger order;
    protected String ldid;
    protected String prod_id;

    private enum B2BType {
        ECLIPSE_B2B, TPCX
    }

/**
 * Holds the values for one ship line of the scheduled item. tagOrderID starts as an empty string,
 * and every other String field starts as null until it is set.
 */
private class LineData
		{
	private int shipGen;
	private long shipQuantity;
	/**
	 * This is the only String field given a default, so getTagOrderID returns "" rather than null
	 * on a new instance.
	 */
	private String tagOrderID = "";		
	private String shipDate;
	private String shipBranch;
	private String quantityType;
	private String location;
	private String shipStatus;
	private String shipInvoice;
	private String requireDate;
	private boolean dynamicKitLine;
	private boolean changeAllowed;
	private String brokenTagReason;
	
	public LineData()
		{
		}
	
	/**
	 * Debug text for the line. The ship and require dates are also shown converted with
	 * convertEclipseDate next to their raw values.
	 */
	public String toString()
		{
		return new StringBuffer("LineData[shipGen=\"").append(shipGen).append("\", ")
			.append("shipQuantity=\"").append(shipQuantity).append("\", ")
			.append("tagOrderID=\"").append(tagOrderID).append("\", ")
			.append("shipDate=\"").append(shipDate).append("(").append(ToolsDateTime.convertEclipseDate(shipDate)).append(")").append("\", ")
			.append("shipBranch=\"").append(shipBranch).append("\", ")
			.append("quantityType=\"").append(quantityType).append("\", ")
			.append("location=\"").append(location).append("\", ")
			.append("shipStatus=\"").append(shipStatus).append("\", ")
			.append("shipInvoice=\"").append(shipInvoice).append("\", ")
			.append("requireDate=\"").append(requireDate).append("(").append(ToolsDateTime.convertEclipseDate(requireDate)).append(")").append("\", ")
			.append("dynamicKitLine=\"").append(dynamicKitLine).append("\", ")
			.append("changeAllowed=\"").append(changeAllowed).append("\", ")
			.append("brokenTagReason=\"").append(brokenTagReason).append("\"]")
			.toString();
		}
	
	public boolean getChangeAllowed()
		{
		return changeAllowed;
		}
	public void setChangeAllowed(boolean changeAllowed)
		{
		this.changeAllowed = changeAllowed;
		}
	public boolean getDynamicKitLine()
		{
		return dynamicKitLine;
		}
	public void setDynamicKitLine(boolean dynamicKitLine)
		{
		this.dynamicKitLine = dynamicKitLine;
		}
	public String getLocation()
		{
		return location;
		}
	public void setLocation(String location)
		{
		this.location = location;
		}
	public String getQuantityType()
		{
		return quantityType;
		}
	public void setQuantityType(String quantityType)
		{
		this.quantityType = quantityType;
		}
	public String getRequireDate()
		{
		return requireDate;
		}
	public void setRequireDate(String requireDate)
		{
		this.requireDate = requireDate;
		}
	public String getShipBranch()
		{
		return shipBranch;
		}
	public void setShipBranch(String shipBranch)
		{
		this.shipBranch = shipBranch;
		}
	public String getShipDate()
		{
		return shipDate;
		}
	public void setShipDate(String shipDate)
		{
		this.shipDate = shipDate;
		}
	public int getShipGen()
		{
		return shipGen;
		}
	public void setShipGen(int shipGen)
		{
		this.shipGen = shipGen;
		}
	public String getShipInvoice()
		{
		return shipInvoice;
		}
	public void setShipInvoice(String shipInvoice)
		{
		this.shipInvoice = shipInvoice;
		}
	public long getShipQuantity()
		{
		return shipQuantity;
		}
	public void setShipQuantity(long shipQuantity)
		{
		this.shipQuantity = shipQuantity;
		}
	public String getShipStatus()
		{
		return shipStatus;
		}
	public void setShipStatus(String shipStatus)
		{
		this.shipStatus = shipStatus;
		}
	public String getTagOrderID()
		{
		return tagOrderID;
		}
	public void setTagOrderID(String tagOrderID)
		{
		this.tagOrderID = tagOrderID;
		}
	public String getBrokenTagReason()
		{
		return brokenTagReason;
		}
	public void setBrokenTagReason(String brokenTagReason)
		{
		this.brokenTagReason = brokenTagReason;
		}		
		}
    private void serialNumber() {
        ItemSerialNumberEntry.checkIfNumbersNeeded(this, order, new EDynArray(ldid), false, true, true);
    }

    private void procurement(LineData data) {
        // Remember the order's current generation, because the procurement dialog reads whichever
        // generation is set on the shared order. It is put back after the dialog closes and the
        // data is reloaded.
        int sv_gen = order.getGen();
        // A line that already has a ship generation uses that one. Otherwise the first generation
        // that holds this ldid is chosen. If no generation holds it, the current generation stays
        // as it is.
        if (data.getShipGen() > 0) {
            order.setGen(data.getShipGen());
        } else {
            int[] gens = OrderTools.getGenerationsForLdid(ldid, order);
            if (gens != null && gens.length != 0) {
                order.setGen(gens[0]);
            }
        }
        // The dialog is modal, so retrieveData runs only after the user closes it.
        EclipseWindowController.showDialog(this, new LineItemProcurement(order, ldid), true);
        retrieveData();
        // Restore the saved generation after retrieveData, so callers see the order on the
        // generation it had before this method ran.
        order.setGen(sv_gen);
    }

    /**
     * Opens the modal inquiry that matches the B2B type for this product and branch, then reloads
     * the data with getData. An unknown type returns before any dialog is shown.
     */
    private void b2bCommerce(String branch, B2BType type) {
        ContentPane dialog = null;
        switch (type) {
            case ECLIPSE_B2B:
                dialog = new EclipseCommerceMaint(prod_id, branch, order, ldid);
                break;
            case TPCX:
                dialog = new TpcxProductInquiry(prod_id, branch, order, ldid);
                break;
            default:
                return;
        }
        EclipseWindowController.showDialog(this, dialog, true);
        getData();
    }

    /**
     * Substitutes go through the same flow as related items.
     */
    private void substitute() {
        relatedItems();
    }

    private void relatedItems() {
        // Data is reloaded, and the parent is flagged for a possible price change, only when
        // updateRelatedItems returns true.
        if (OrderTools.updateRelatedItems(this, order, ldid)) {
            retrieveData();
            EclipseFrame p = getParentFrame();
            if (p != null) {
                ContentPane parent = p.getParent();
                // Only an OrderEntry parent is told that prices may have changed. Any other
                // parent, or having no frame at all, skips this step.
                if (parent != null && parent instanceof OrderEntry) {
                    ((OrderEntry) parent).setPossiblePriceChanged(true);
                }
            }
        }
    }

    /**
     * Scans generations from 1 up to getNumGens and returns the first one whose item list contains
     * ldid. It stops at the first match and returns 0 when no generation contains the line.
     * Example: with 3 generations and ldid listed only on generations 2 and 3, the result is 2.
     */
    private int getGenByLdid() {
        int temp_gen = 0;
        int gen_count = order.getNumGens();
        // The loop condition also checks temp_gen == 0, so the scan ends as soon as a generation
        // is found.
        for (int check_gen = 1; check_gen <= gen_count && temp_gen == 0; check_gen++) {
            EDynArray item_list = order.getEField(Ledger.ITEMS_ON_GEN, check_gen);
            // A position greater than 0 means ldid was found in this generation's item list.
            int ldid_pos = Tools.locate(ldid, item_list, 1, 1, 0);
            if (ldid_pos > 0) {
                temp_gen = check_gen;
            } 
        } 
        return temp_gen;
    } 

	protected String update_require_date = "";
	protected String cur_line = "";
	protected String substitutes;
    protected String update_ship_branch = "";
	protected EMenu[] menus;
	protected ELabel uom_label;
	protected ELabel order_qty_label;
	protected ELabel in_process_label;
	protected ELabel transfer_label;
	protected ELabel view_only_msg;
	protected ELabel advDeliv_label;
	private ELabel detail_lot_msg;
	private ELabel procure_msg;
	protected boolean bid_ok;
	protected boolean authorized_pack;
	protected NumberInput open_qty_field;
	protected TextAreaInput prod_desc;
	protected EclipseTable ship_table;
	protected JMenuItem subs_menu;
	protected JMenuItem return_goods_menu;
	protected DataValidation valid_stats;
	protected DataValidation valid_types;
	protected LedgerDetail ld_array;
	protected EDynArray prd_array;
	protected EDynArray prd_br;
	protected EDynArray ldidListWIP; 
	protected String prd_control_type;
	private EDynArray require_date_change;
    protected MenuTableDialog select_line;
	protected int chk_avail_row;
	protected int change_row;
	private String fieldName;
	/**
	 * New screens start in the schedule tag mode. BREAK is the other mode constant.
	 */
	protected String tag_type = SCHED; 
	protected int auth_lvl = 0; 
	protected EDynArray ship_ids;
	protected EDynArray ship_qtys;
	protected EDynArray avail_ids;
	protected EDynArray avail_qtys;
	protected EDynArray prdd_gens;
	protected Product product; 
	protected EDynArray um_table;		
	protected String um_max = "";
	protected String sv_tag_location = "";
	protected String sv_ship_type = ""; 
	protected long sv_tag_diff = 0;
	protected EMenuItem detail_lot_item;
	protected ELabel messageLabel = new ELabel("msg");
	protected EDynArray no_qty_edit;
	protected boolean new_pil;
	protected boolean dir_pil;
	protected boolean crd_pil;
	protected EMenuItem inv_hist_item;
	protected EMenuItem fut_ledg_item;
	protected EMenuItem view_tag_item;
    protected EMenuItem view_tag_mitem;
    protected EMenuItem create_work_item;
    protected EMenuItem create_work_mitem;
    protected EMenuItem edit_work_menu;

	protected LedgerGen ledgerGen;
	protected boolean abc_logged;
	protected boolean abc_log_ok;
	protected String acd = "";
	/**
	 * A value of -1 means no row is currently being logged.
	 */
	protected int abc_logging_row = -1;

	protected EDynArray entity_auth_brs;
	/**
	 * The default option selects the ship quantities view.
	 */
	protected String option = "Ship Quantities";
	protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();

	/**
	 * Defaults to false, so repricing does not keep cost unless this is set.
	 */
	protected boolean repriceKeepCost = false; 
	protected String repriceShipId; 	

	private static final String BREAK = "BREAK";
	private static final String SCHED = "SCHED";
        private static final String CLASS_NAME = OEScheduleItem.class.getName();
        private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	    }
