/*
 * Builds the "Inquiries" and "Maintenance" menus for a pane, choosing the items by MenuType, and
 * turns each chosen item's action command into a window for a product, customer, vendor or branch.
 * The owning pane's listener receives the menu events and passes them back to handleMenuAction,
 * along with the current product number. initMenus stores the bill-to/ship-to ids and the price,
 * ship and GL branches. Later commands read these: selectEntity uses the ids to pick an entity,
 * and the ledger, pricing and pass-through windows use the branches. Menu labels double as
 * commands, so the build methods and the dispatcher must use the same text.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePassThroughMenuHandler;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.Initials;
import com.obnedor.files.Product;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.APLedger;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.inquiry.ARLedger;
import com.obnedor.inquiry.CusInventoryHistLedger;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.EntityPNMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.maintenance.epdw.PDWDataViewer;
import com.obnedor.maintenance.product.CatalogPageMaint;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.product.ProductPricing;
import com.obnedor.maintenance.product.ProductSubstituteMaint;
import com.obnedor.util.ProductCrossReferenceViewer;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Create one per owning pane and call initMenus with the current ids and branches. Add the menus
 * from buildInquiryMenu or buildMaintenanceMenu, then route the pane's ActionEvents to
 * handleMenuAction. A label renamed in a build method must be renamed in handleMenuAction as well.
 */
public class StandardMaintInqMenuHandler {
    private ContentPane parent;
    /**
     * Selects which entity-specific items appear and which pair of entities selectEntity offers.
     * None gets the customer-side maintenance items and the "Sales" label from getEntityType.
     */
    public enum MenuType {
    	Sales,
    	Purchase,
    	Transfer,
    	None
    }

    /**
     * The field security built here with the "PRODUCT.MAINT.LEVEL" key is later consulted by
     * doShowProductNotesMaint for the "SPECS" field, so it must exist before any notes command is
     * dispatched.
     */
    public StandardMaintInqMenuHandler(ContentPane parent,ActionListener parentListener,MenuType type) {
        this.parent = parent;
        this.parentListener = parentListener;
        menuType = type;
		fld_lvl_security = new FieldLevelSecurity(parent,"PRODUCT.MAINT.LEVEL",2,"PRODUCT.MAINT.LEVEL");
		fld_lvl_security.hasRestrictions();
    }

	/**
	 * Single-branch form: the one branch serves as price, ship and GL branch.
	 */
	public void initMenus(String bill_to,String ship_to,String branch) {
		initMenus(bill_to,ship_to,branch,branch,branch);
	}

    /**
     * In this form the price branch doubles as the GL branch.
     */
    public void initMenus(String bill_to,String ship_to,String price_branch,
    								String ship_branch) {
		initMenus(bill_to,ship_to,price_branch,ship_branch,price_branch);
    }

     /**
      * Stores the context later commands read: bill_to and ship_to feed selectEntity, ship_to the
      * ledgers and notes, price_branch the pricing window, and ship_branch the inventory, buy-line
      * and pass-through windows. Call this before handleMenuAction, because selectEntity
      * dereferences bill_to.
      */
     public void initMenus(String bill_to,String ship_to,String price_branch,
     								String ship_branch,String gl_branch) {

		this.bill_to = bill_to;
		this.ship_to = ship_to;
		this.price_branch = price_branch;
		this.ship_branch = ship_branch;
		this.gl_branch = gl_branch;
	}

	/**
	 * view_only affects only doShowProductMaint: when set, a blank product number no longer opens
	 * an empty Product Maintenance window.
	 */
	public void setViewOnly(boolean view_only) { this.view_only = view_only; }
	public boolean isViewOnly() { return view_only; }

    public EMenu buildInquiryMenu() {
		inqMenu = new EMenu("Inquiries",'Q',parent,parentListener);
		// Sales and Purchase each add their own ledger, history and notes items; Transfer and None
		// go straight to the shared product items below.
		if (menuType == MenuType.Sales) {
			EMenuItem m = inqMenu.addItem("A/R Inquiry",KeyEvent.VK_A,0,parentListener);
			EMenuItem mtemp = inqMenu.addItem("A/R Ledger",KeyEvent.VK_R,0,parentListener);
			// Both A/R items stay enabled if any one of the three keys passes, whereas Purchase
			// gates its A/P items on a single key.
			boolean arOk = Authorization.checkKey("AR.ALLOWED") || Authorization.checkKey("AR.ALLOWED.HOMEBR") || Authorization.checkKey("AR.ALLOWED.HOMETR");
			m.setEnabled(arOk);
			mtemp.setEnabled(arOk);
			inqMenu.addItem("Customer Item Inventory History",118,0,parentListener);
            inqMenu.addItem("Customer Inventory History",117,0,parentListener);
		    inqMenu.addItem("Customer Notes",KeyEvent.VK_C,0,parentListener);
		} else if (menuType == MenuType.Purchase) {
			EMenuItem m = inqMenu.addItem("A/P Inquiry",KeyEvent.VK_A,0,parentListener);
			EMenuItem mtemp = inqMenu.addItem("A/P Ledger",KeyEvent.VK_R,0,parentListener);
			if (!Authorization.checkKey("AP.ALLOWED")) {
				m.setEnabled(false);
				mtemp.setEnabled(false);
			}
			inqMenu.addItem("Vendor Inventory History",KeyEvent.VK_V,0,parentListener);
		   	inqMenu.addItem("Vendor Notes",KeyEvent.VK_N,0,parentListener);
		}
		inqMenu.addSeparator();
		inqMenu.addItem("Inventory History",KeyEvent.VK_H,0,parentListener);
		inqMenu.addItem("Inventory Inquiry",KeyEvent.VK_I,0,parentListener);
		inqMenu.addItem("Future Ledger",KeyEvent.VK_F,0,parentListener);
		inqMenu.addSeparator();
    	// The log labels carry the entity prefix, e.g. "Vendor Activity Log" on a Purchase menu,
    	// and handleMenuAction rebuilds the same prefix to match them.
    	String entityType = getEntityType(menuType);
		inqMenu.addItem(entityType+" Activity Log",KeyEvent.VK_L,0,parentListener);
		inqMenu.addItem(entityType+" Activity Log Entry",KeyEvent.VK_E,0,parentListener);
		inqMenu.addItem("Product Pricing",111,0,parentListener);
		inqMenu.addSeparator();
		inqMenu.addItem("Product Cross-References",KeyEvent.VK_P,0,parentListener);
        inqMenu.addItem("PDW Data Viewer",KeyEvent.VK_D,0,parentListener);
		return inqMenu;
    }

	public EMenu buildMaintenanceMenu() {
		maintMenu = new EMenu("Maintenance", 'M', parent, parentListener);
		// Only Purchase gets vendor maintenance; Sales, Transfer and None all get the customer
		// items.
		if (menuType == MenuType.Purchase) {
			maintMenu.addItem("Vendor Maintenance",KeyEvent.VK_V,0,parentListener);
			EMenu venAddl = new EMenu("Additional Vendor Maintenance", 'M');
			venAddl.addItem("A/P Summary", KeyEvent.VK_A,0,parentListener);
			maintMenu.add(venAddl);
		} else {
			maintMenu.addItem("Customer Maintenance",KeyEvent.VK_C,0,parentListener);
    		EMenu custAddl = new EMenu("Additional Customer Maintenance",'M');
			custAddl.addItem("Credit Control Parameters",KeyEvent.VK_C,0,parentListener);
			custAddl.addItem("A/R Summary",KeyEvent.VK_A,0,parentListener);
			maintMenu.add(custAddl);
		}
		maintMenu.addSeparator();
		maintMenu.addItem("Product Maintenance",KeyEvent.VK_P,0,parentListener);
		EMenuItem m = maintMenu.addItem("Product Location Maintenance", KeyEvent.VK_L, 0, parentListener);
		// An item whose key check fails is still added, just disabled, so the menu layout stays
		// the same whatever the user's rights.
		if (!Authorization.checkKey("PRD.LOCATION.MAINT")) {
			m.setEnabled(false);
		}
		m = maintMenu.addItem("Product Substitute Maintenance",KeyEvent.VK_S,0,parentListener);
		if (!Authorization.checkKey("PRD.SUBS.MAINT")) {
			m.setEnabled(false);
		}
		maintMenu.addItem("Product Notes Maintenance",KeyEvent.VK_N,0,parentListener);
    	EMenu prdAddl = new EMenu("Additional Product Maintenance",'D',parent);
		prdAddl.addItem("Price Sheet Maintenance",KeyEvent.VK_P,0,parentListener);
		prdAddl.addItem("Primary Inventory Maintenance",KeyEvent.VK_I,0,parentListener);
		prdAddl.addItem("Order Points",KeyEvent.VK_O,0,parentListener);
		prdAddl.addItem("Demand Calculation Audit",KeyEvent.VK_A,0,parentListener);
		prdAddl.addItem("UPC Code Maintenance",KeyEvent.VK_M,0,parentListener);
		maintMenu.add(prdAddl);
		if (menuType == MenuType.Sales) {
			maintMenu.addSeparator();
			maintMenu.addItem("Catalog Page Maintenance",97,0,parentListener);
		    maintMenu.addItem("E-Commerce Maintenance",KeyEvent.VK_E,0,parentListener);
		}
		maintMenu.addSeparator();
		// For Transfer and None no part-number item is added, and m still holds the substitute
		// item; the menuType test below leaves that item untouched in those cases.
		if (menuType == MenuType.Sales) {
			m = maintMenu.addItem("Customer Part #",116,0,parentListener);
		} else if (menuType == MenuType.Purchase) {
			m = maintMenu.addItem("Vendor Part #",35,0,parentListener);
		}
		if ((menuType == MenuType.Sales || menuType == MenuType.Purchase) && !Authorization.checkKey("ENTITY.PN.EDIT")) {
			m.setEnabled(false);
		}
		maintMenu.addItem("Price Line Maintenance",KeyEvent.VK_R,0,parentListener);
		maintMenu.addItem("Buy Line Maintenance",KeyEvent.VK_B,0,parentListener);
		return maintMenu;
	}

	/**
	 * Compact menus without mnemonics, dispatched through the same handleMenuAction. "Location
	 * Maintenance" and "Catalog Maintenance" there are separate commands from the full-menu
	 * labels.
	 */
	public EMenu createTableInquiryMenu() {
		EMenu menu = new EMenu("Inquiries",(char) 0,parent,parent);
		menu.addItem("Inventory Inquiry",0,0,parentListener,false,false);
		menu.addItem("Inventory History",0,0,parentListener,false,false);
		menu.addItem("Future Ledger",0,0,parentListener,false,false);
		menu.addItem("Customer Item Inventory History",0,0,parentListener,false,false);
		return menu;
	}

	public EMenu createTableProductMenu() {
		EMenu menu = new EMenu("Product",(char) 0,parent,parent);
		menu.addItem("Product Maintenance",0,0,parentListener,false,false);
		menu.addItem("Location Maintenance",0,0,parentListener);
		menu.addItem("Catalog Maintenance",0,0,parentListener);
		menu.addItem("Product Notes Maintenance",0,0,parentListener);
		menu.addItem("Product Pricing",0,0,parentListener,false,false);
		return menu;
	}

	/**
	 * Dispatches on the exact command text. Product commands first check pn with isInteger. Those
	 * passing true accept a blank pn: Product Maintenance with "" opens a new product. Those
	 * passing false need digits, so "" or "12A" silently does nothing. Entity commands ignore pn
	 * and ask selectEntity instead.
	 */
	public void handleMenuAction(ActionEvent evt,String pn,String ldid) {
		String cmd = evt.getActionCommand();
        if (cmd.equals("Vendor Maintenance")) {
            doShowVendor();
        }else if (cmd.equals("Customer Maintenance")) {
            doShowCustomer();
        }else if (cmd.equals("Credit Control Parameters")
					|| cmd.equals("A/R Summary")) {
            doCustomerPassThrough(cmd);
        } else if (cmd.equals("A/P Summary")) {
            doVendorPassThrough(cmd);
        } else if (cmd.equals("Product Maintenance")) {
            if (isInteger(pn, true)) {
                doShowProductMaint(pn);
            }
        } else if (cmd.equals("Product Location Maintenance")) {
			if (isInteger(pn, true)) {
            	doShowProductLocationMaint(pn);
            }
        } else if (cmd.equals("Product Substitute Maintenance")) {
			if (isInteger(pn, false)) {
            	doProductSubsMaint(pn);
            }
        }  else if (cmd.equals("Product Notes Maintenance") ) {
			if (isInteger(pn, false)) {
            	doShowProductNotesMaint(pn);
            }
        } else if (cmd.equals("Demand Calculation Audit")
					|| cmd.equals("Price Sheet Maintenance")
					|| cmd.equals("Primary Inventory Maintenance")
					|| cmd.equals("Order Points")
					|| cmd.equals("UPC Code Maintenance") ) {
			if (isInteger(pn, false)) {
            	doProductPassThrough(cmd,pn);
            }
        } else if (cmd.equals("Catalog Page Maintenance")) {
			if (isInteger(pn, false)) {
            	doCatalogPageMaint(pn);
			}
        } else if (cmd.equals("E-Commerce Maintenance")) {
			if (isInteger(pn, false)){
            	doEcommerceMaint(pn);
            }
        } else if (cmd.equals("Customer Part #")) {
            doShowEntityPartNumber("C");
        } else if (cmd.equals("Vendor Part #")) {
            doShowEntityPartNumber("V");
        } else if (cmd.equals("Price Line Maintenance")) {
			if (isInteger(pn, false)) {
            	doPriceLineMaint(pn);
            }
        } else if (cmd.equals("Buy Line Maintenance")) {
			if (isInteger(pn, false)) {
            	doBuyLineMaint(pn);
            }
        } else if (cmd.equals("A/R Inquiry")) {
            doShowArInquiry();
        } else if (cmd.equals("A/R Ledger")) {
            doShowArLedger();
        } else if (cmd.equals("Customer Inventory History")) {
            doCustomerInventoryHistory();
        } else if (cmd.equals("Customer Notes")) {
            doShowCustomerNotes();
        } else if (cmd.equals("A/P Inquiry")) {
            doAPInquiry();
        } else if (cmd.equals("A/P Ledger")) {
            doAPLedger();
        } else if (cmd.equals("Vendor Inventory History")) {
			if (isInteger(pn, false)) {
            	doShowInventoryHistoryLedger(cmd,pn);
            }
        } else if (cmd.equals("Vendor Notes")) {
            doShowCustomerNotes();
        } else if (cmd.equals("Inventory History")) {
			// A blank pn passes this check but then reaches doShowInventoryHistoryLedger, which
			// answers it with the "valid product" error instead of opening a ledger.
			if (isInteger(pn, true)) {
            	doShowInventoryHistoryLedger(cmd,pn);
            }
		} else if (cmd.equals("Inventory Inquiry")) {
			if (isInteger(pn, true)) {
				doShowInventoryInquiry(pn);
			}
		} else if (cmd.equals("Future Ledger")) {
            if (isInteger(pn, false)) {
            	doShowProductFutureLedger(pn);
            }
		} else if (cmd.equals(getEntityType(menuType)+" Activity Log")) {
            doCustomerActivityLog();
		} else if (cmd.equals(getEntityType(menuType)+" Activity Log Entry")) {
            doEntityActivityLog();
        } else if (cmd.equals("Product Pricing")) {
            if (isInteger(pn, false)) {
                doShowProductPricing(pn);
            }
		} else if (cmd.equals("Location Maintenance")) {
			if (isInteger(pn, true)) {
            	doShowProductLocationMaint(pn);
            }
       } else if (cmd.equals("Catalog Maintenance")) {
            if (isInteger(pn, false)) {
				doCatalogPageMaint(pn);
            }
        } else if (cmd.equals("Customer Item Inventory History")) {
			if (isInteger(pn, true)) {
            	doShowInventoryHistoryLedger(cmd,pn);
            }
        } else if (cmd.equals("Product Cross-References")) {
            if (isInteger(pn, false)) {
            	doProductCrossReferences(pn);
            }
        } else if (cmd.equals("PDW Data Viewer")) {
            if (isInteger(pn, true)) {
                doPDWDataViewer(pn);
            }
        }
    }

    private void doShowCustomer() {
       	doShowCustomer(null);
    }

    /**
     * A handler, when given, is attached to the new window before it opens. An empty result from
     * selectEntity means the user cancelled, and no window is made.
     */
    private void doShowCustomer(EclipsePassThroughMenuHandler handler) {
        String cn = selectEntity();
        ContentPane p = null;
        if (cn.equals("")) {
            p = null;
        } else {
            p = new CustomerMaint(cn);
			if (handler != null) {
				p.setPassThroughMenuHandler(handler);
			}
            EclipseWindowController.createWindow(parent,p);
        }
    }

    private void doShowVendor() {
       	doShowVendor(null);
    }

    private void doShowVendor(EclipsePassThroughMenuHandler handler) {
        String vn = selectEntity();
        ContentPane p = null;
        if (vn.equals("")) {
            p = null;
        } else {
            p = new VendorMaint(vn);
			if (handler != null) {
				p.setPassThroughMenuHandler(handler);
			}
            EclipseWindowController.createWindow(parent,p);
        }
    }

     /**
      * Maps a menu label to the command path the customer window follows once open; "Credit
      * Control Parameters" becomes the "Credit Controls" entry. Any other label leaves handler
      * null, and nothing opens.
      */
     private void doCustomerPassThrough(String menuItem) {
		EclipsePassThroughMenuHandler handler = null;
		if (menuItem.equals("Credit Control Parameters")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Credit Controls");
		} else if (menuItem.equals("A/R Summary")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("A/R Summary");
		}
		if (handler != null) {
			doShowCustomer(handler);
		}
	}
    private void doVendorPassThrough(String menuItem) {
		EclipsePassThroughMenuHandler handler = null;
		if (menuItem.equals("A/P Summary")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("A/P Summary");
		}
		if (handler != null) {
			doShowVendor(handler);
		}
	}

    private void doProductSubsMaint(String pn) {
		Container cont = null;
		// pn values null, "", "C" and "S" are rejected here and in most product methods below; any
		// other value gets a window.
		if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("")) {
        	cont = null;
		} else {
			cont = new ProductSubstituteMaint(new Product(pn), false);
		}
        if (cont != null) {
            EclipseWindowController.createWindow(parent,cont);
        }
    }

    private void doShowProductNotesMaint(String pn) {
		Container cont = null;
		if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("")) {
        	cont = null;
		} else {
			boolean isProductNotesViewOnly = true;
			// Notes open read-only unless all three checks pass: PRODUCT.MAINT level above 1,
			// PRODUCT.MAINT.LEVEL level at least 0, and field-level security allowing "SPECS".
			if (Authorization.getLevel("PRODUCT.MAINT") > 1 && Authorization.getLevel("PRODUCT.MAINT.LEVEL") >= 0) {
				if (fld_lvl_security.isAuthorized("SPECS")) {
					isProductNotesViewOnly = false;
				}
			}
			cont = new NotesMaintenance("P",pn,isProductNotesViewOnly);
		}

		// Unlike substitute maintenance, a rejected pn here shows the "valid product" error rather
		// than doing nothing.
		if (cont == null) {
            showProductError();
		} else {
            EclipseWindowController.createWindow(parent,cont);
        }
    }


    /**
     * Each label becomes one or two command levels for the product window. Demand Calculation
     * Audit and Order Points both enter Primary Inventory Maintenance, then pass ship_branch as
     * the BRANCH parameter of their second level.
     */
    private void doProductPassThrough(String menuItem,String pn) {
		EclipsePassThroughMenuHandler handler = null;
		if (menuItem.equals("Price Sheet Maintenance")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Product Price Maintenance");
			handler.addMenuData("Price Sheet");
		} else if (menuItem.equals("Primary Inventory Maintenance")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Primary Inventory Maintenance");
		} else if (menuItem.equals("Demand Calculation Audit")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Primary Inventory Maintenance");
			handler.addMenuData("Audit",EclipsePassThroughMenuHandler.StandardParameters.BRANCH,ship_branch);
		} else if (menuItem.equals("Order Points")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("Primary Inventory Maintenance");
			handler.addMenuData("Order Points",EclipsePassThroughMenuHandler.StandardParameters.BRANCH,ship_branch);
		} else if (menuItem.equals("UPC Code Maintenance")) {
			handler = new EclipsePassThroughMenuHandler();
			handler.addMenuData("UPC Code Maintenance");
		}
		if (handler != null) {
			doShowProductMaint(handler,pn);
		}
	}


    private void doShowProductMaint(String pn) {
       doShowProductMaint(null,pn);
    }

    private void doShowProductMaint(EclipsePassThroughMenuHandler handler,String pn) {
        ProductMaint pm = null;
		// A blank pn opens an empty window for a new product only when not view-only. Otherwise pn
		// must give a positive Tools.uniInt value; anything else, such as a blank pn in view-only
		// mode, just beeps.
		if ((pn == null || pn.equals(""))  && !view_only){
        		pm = new ProductMaint();
		} else {
			if (Tools.uniInt(pn) > 0) {
	            pm = new ProductMaint(pn);
	        }
        }
        if (pm == null) {
            Toolkit.getDefaultToolkit().beep();
        } else {
			if (handler != null) {
				pm.setPassThroughMenuHandler(handler);
			}
            EclipseWindowController.createWindow(parent,pm);
        }
    }

       private void doEcommerceMaint(String pn) {
		Container cont = null;
		if (pn.equals("C") || pn.equals("S") || pn.equals("")) {
        	cont = null;
		} else {
			cont = new EclipseCommerceMaint(pn,ship_branch);
		}
        if (cont != null) {
            EclipseWindowController.createWindow(parent,cont);
        }
    }


   private void doShowEntityPartNumber(String entMode) {
		String cn = selectEntity();
		if (!cn.equals("")) {
   			EclipseWindowController.createWindow(parent,new EntityPNMaint(cn,entMode));
		}
	}

 	private void doPriceLineMaint(String pn) {
		Container comp = null;
		if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("") ) {
        	comp = null;
		} else {
    		// Field 9 of the PRODUCT record is read as the price line; doBuyLineMaint reads field
    		// 12 the same way for the buy line.
    		String priceLine = Tools.readRecord("PRODUCT",pn,9).toString();
    		comp = new PriceLineMaintenance(priceLine,false);
		}
        if (comp != null) {
    		EclipseWindowController.createWindow(parent,comp);
		}
 	}

    private void doBuyLineMaint(String pn) {
		Container comp = null;
		if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("") ) {
        	comp = null;
		} else {
    		String buyLine = Tools.readRecord("PRODUCT",pn,12).toString();
    		// Buy lines open for ship_branch, while price lines carry no branch.
    		comp = new BuyLineMaint(buyLine,ship_branch,true);
		}
    	if (comp != null) {
		   	EclipseWindowController.createWindow(parent,comp);
		}
    }

	private void doShowArInquiry() {
        String cn = selectEntity();
        if (cn.equals("")) {
            return;
        } else {
            EclipseWindowController.createWindow(parent,new ARInquiry(cn));
        }
    }

    /**
     * Opens for ship_to directly, without the bill-to/ship-to prompt that A/R Inquiry uses;
     * doAPLedger does the same.
     */
    private void doShowArLedger() {
        ARLedger arLed = new ARLedger(ship_to);
        EclipseWindowController.createWindow(parent,arLed);
    }

	private void doCustomerInventoryHistory() {
        String cn = selectEntity();
        if (!cn.equals("")) {
            Container p = new CusInventoryHistLedger(cn,ship_branch);
            EclipseWindowController.createWindow(parent,p);
        }
    }

    private void doAPInquiry() {
         String cn = selectEntity();
        Container p = null;
        if (cn.equals("")) {
            p = null;
        } else {
            p = new APInquiry(cn);
        }
        if (p != null) {
           EclipseWindowController.createWindow(parent,p);
        }
    }

 	private void doAPLedger() {
        Container c = new APLedger(ship_to);
        EclipseWindowController.createWindow(parent,c);
    }

    /**
     * The note type follows the menu: "V" on Purchase menus, "C" otherwise. The notes open for
     * ship_to and are editable.
     */
    private void doShowCustomerNotes() {
        String noteType = "C";
        if (menuType == MenuType.Purchase) {
            noteType = "V";
	    }

        NotesMaintenance nm = new NotesMaintenance(noteType, ship_to, false);
        EclipseWindowController.createWindow(parent,nm);
    }
    private void doShowInventoryHistoryLedger(String cmd,String pn) {
		String cn = "";
		// On Transfer menus the user's authorized-branch list must contain ship_branch. A locate
		// result below 0 means it is absent, and the error is shown before any window is built.
		if (menuType == MenuType.Transfer) {
			EDynArray auth_branches = UserInformation.getField(Initials.AUTH_BRANCHES);
			if (auth_branches.locate(ship_branch,1,1) < 0) {
				EclipseOptionPane.showErrorMessage("BranchAuth",parent,"Your user is not authorized to view the Inventory History Ledger for Branch "+ship_branch,"Not Authorized");
			return;
			}
		}
		// Only the plain "Inventory History" command covers all entities. Vendor Inventory History
		// and Customer Item Inventory History first ask for an entity and pass its id as the
		// ledger filter. Example: a Sales menu with bill-to 100 and ship-to 200 prompts, and
		// choosing Ship-to limits the ledger to 200.
		boolean limitCustomer = !cmd.equals("Inventory History");
		ContentPane comp = null;
		if (pn == null || pn.equals("") || pn.equals("C") || pn.equals("S") ) {
			comp = null;
		} else {
			if (limitCustomer) {
            	cn = selectEntity();
            	// Cancelling the entity prompt returns quietly, without the product error below.
            	if (cn.equals("")) {
					return;
				}
            }
			comp = new InventoryHistoryLedger(pn,"",ship_branch,cn);
		}
		if (comp == null) {
            showProductError();
		} else {
    		EclipseWindowController.createWindow(parent,comp);
		}
    }

    private void doShowInventoryInquiry(String pn) {
        ContentPane c = null;
        if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("")) {
            c = null;
        } else {
            // Like the history ledgers, the inquiry is scoped to ship_branch.
            c = new InventoryInquiry(pn,ship_branch,false);
        }
        EclipseWindowController.createWindow(parent,c);
    }

    private void doShowProductFutureLedger(String pn) {
		ContentPane comp = null;
		// The same Transfer branch check as the history ledger, with its own message key, then the
		// same pn rules.
		if (menuType == MenuType.Transfer) {
			EDynArray auth_branches = UserInformation.getField(Initials.AUTH_BRANCHES);
			if (auth_branches.locate(ship_branch,1,1) < 0) {
				EclipseOptionPane.showErrorMessage("FutureBranchAuth",parent,"Your user is not authorized to view the Future History Ledger for Branch "+ship_branch,"Not Authorized");
			return;
			}
		}
		if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("")) {
        	comp = null;
		} else {
			comp = new ProductFutureLedger(pn,ship_branch);
		}
		if (comp == null) {
            showProductError();
		} else {
    		EclipseWindowController.createWindow(parent,comp);
		}
    }

    /**
     * Logged as customer type "C", whichever menu type asked.
     */
    private void doCustomerActivityLog() {
        ContentPane p = null;
        String cn = selectEntity();
        if (cn.equals("")) {
            p = null;
        } else {
            p = new EntityLog("C",cn);
        }
        if (p != null) {
            EclipseWindowController.createWindow(parent,p);
        }
    }

    private void doEntityActivityLog() {
		String cn = selectEntity();
		Container p = null;
		if (cn.equals("")) {
            p = null;
        } else {
            // TrackingLog.createNew builds a fresh log entry for the chosen entity, and the
            // call-tracking window edits it.
            p = new CallTrackingEntry(TrackingLog.createNew(cn));
        }
        EclipseWindowController.createWindow(parent,p);
    }

	/**
	 * Public so the owner can open pricing directly. It uses price_branch rather than ship_branch;
	 * the two differ only when initMenus was given separate branches.
	 */
	public void doShowProductPricing(String pn) {
        ContentPane p = null;
        if (pn == null || pn.equals("") || pn.equals("C") || pn.equals("S")) {
            p = null;
        } else {
            p = new ProductPricing(pn,price_branch);
        }
        if (p == null) {
            showProductError();
        } else {
            EclipseWindowController.createWindow(parent,p);
        }
    }

    private void doShowProductLocationMaint(String pn) {
		ContentPane comp = null;
		// Location maintenance is refused on Transfer menus as well as for a rejected pn, and both
		// cases show the product error.
		if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("") || menuType == MenuType.Transfer) {
        	comp = null;
		} else {
			comp = new ProductLocationMaintenance(new Product(pn), ship_branch);
		}
		if (comp	== null) {
			showProductError();
		} else {
			EclipseWindowController.createWindow(parent,comp);
		}
	}

	private void doCatalogPageMaint(String pn) {
		Container cont = null;
		if (pn == null || pn.equals("C") || pn.equals("S") || pn.equals("")) {
        	cont = null;
		} else {
			cont = new CatalogPageMaint(pn);
		}
        if (cont != null) {
            EclipseWindowController.createWindow(parent,cont);
        }
    }

    private void showProductError() {
		EclipseOptionPane.showErrorMessage("ValidProductWarn",parent,
											"A valid product must be selected first.");
	}
	private void doProductCrossReferences(String pn) {
		// No pn check here; handleMenuAction has already required an integer.
		ProductCrossReferenceViewer viewer = new ProductCrossReferenceViewer(parent, pn);
		viewer.viewProductCrossReference();
	}

	private void doPDWDataViewer(String pn) {
        Container e_pdw;
        // Prefer the newer viewer when its add-on is enabled, else fall back to the older one
        if (AddOnProducts.isAddOnEnabled(94)) {
            e_pdw = new PDWDataViewer(pn,false);
        } else if (AddOnProducts.isAddOnEnabled(25)) {
            e_pdw = new com.obnedor.maintenance.pdw.PDWDataViewer(pn, false);
        } else {
            // With neither add-on enabled, the command does nothing and shows no message.
            return;
        }
        EclipseWindowController.createWindow(parent,e_pdw);
    }

	// Asks which of the two entities to use when they differ; returns "" if the user cancels
	private String selectEntity() {
		String cn = bill_to;
		// When both ids match there is no prompt, and bill_to is returned as is.
		if (!bill_to.equals(ship_to)) {
			String userPrompt = "";
			String authTypes = "";
			String dfltPrompt = "";
			if (menuType == MenuType.Purchase) {
				userPrompt = "Use the pay-to or ship-from customer?";
				authTypes = ",Pay-to,Ship-from";
				dfltPrompt = "Pay-to";
			} else if (menuType == MenuType.Sales) {
				userPrompt = "Use the bill-to or ship-to customer?";
				authTypes = ",Bill-to,Ship-to";
				dfltPrompt = "Bill-to";
			} else if (menuType == MenuType.Transfer) {
				userPrompt = "Use the From or To Branch?";
				authTypes = ",From-Branch,To-Branch";
				dfltPrompt = "From-Branch";
			}
        	// The prompt offers the two labels in authTypes and starts on the first, which
        	// resolves to bill_to.
        	InputField prompt = new InputField("Auth_type",new DataValidation(authTypes),11,false);
      		prompt.setPreferredWidth(9);
	        prompt.setValue(dfltPrompt);
    	    EDynArray custType = EclipseOptionPane.showInputDialog("SelectEntity",parent,userPrompt,
        															prompt,"Entity Type");
			if (custType.toString().equals("")) {
				return "";
			}
	    	// Only the first two letters decide. "Sh" from Ship-to or Ship-from and "To" from
	    	// To-Branch become "SH" and "TO" and pick ship_to; "Bi", "Pa" or "Fr" keep bill_to.
	    	String val = custType.toString(1,1,1).substring(0,2).toUpperCase();
			if (val.equals("SH") || val.equals("TO")) cn = ship_to;
		}
		return cn;
	}
   /**
    * Supplies the label prefix for the activity-log items; building and dispatch must call it with
    * the same menuType, or the labels stop matching.
    */
   private String getEntityType(MenuType type) {
    	switch (type) {
    		case Purchase:
    			return "Vendor";
    		case Transfer:
    			return "Branch";
    		default:
    			return "Sales";
    	}
    }

    /**
     * blank_ok lets "" pass without parsing; otherwise Integer.parseInt decides. So "42" passes,
     * while "", "4.2" or "99999999999" (beyond int range) fail.
     */
    private boolean isInteger( String input,boolean blank_ok) {
		if (blank_ok && input.equals("")) {
			return true;
   		} else {
			try {
        		Integer.parseInt(input);
        		return true;
			} catch (Exception ex) {
				return false;
			}
     	}
	}

    /**
     * Every item the build methods add reports its command to this listener.
     */
    private ActionListener parentListener;
	private String bill_to;
	private String ship_to;
	private String price_branch;
	private String ship_branch;
	private String gl_branch;
	/**
	 * Defaults to false, so a blank product number opens a new product until setViewOnly(true) is
	 * called.
	 */
	private boolean view_only = false;
    private EMenu inqMenu;
    private EMenu maintMenu;

    private MenuType menuType;
    private FieldLevelSecurity fld_lvl_security;

 }
