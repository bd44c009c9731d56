/*
 * A search bar panel: a MenuButton on the left picks what to search, and a GlobalSearchInput in
 * the centre takes the query. Picking a menu item goes through handle to setSearchType, which
 * swaps the button graphic and sets flags on the input's search type. When the input reports a
 * chosen result, inputValueChanged opens the matching maintenance, order entry or menu screen. It
 * then clears the field and resets the type to All. The icon labels must exist before
 * addSearchTypeMenu runs, because it uses searchTypeIcon as the button's first graphic.
 */
package com.obnedor.fx;

import com.obnedor.EclipseMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.sales.counter.prototype.globalsearch.GlobalSearchInput;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeEvent;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.obnedor.widgets.WidgetTools;

import java.awt.Component;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;

public class GlobalSearchPanelFX extends BorderPane implements FieldValueChangeListener, EventHandler<ActionEvent>, PopupOwner {

	protected GlobalSearchInput globalSearch;
	protected MenuButton searchTypeMenu;
	
	/**
	 * Each search type has its own label, reused as the button graphic. A JavaFX node can have
	 * only one parent, so these are separate from the icons shown on the menu items.
	 */
	protected Label searchTypeIcon;
    protected Label ordersIcon;
    protected Label menusIcon;
    protected Label customersIcon;
    protected Label vendorsIcon;
    protected Label productsIcon;
    protected Label contactsIcon;
    protected Label searchAllIcon;
    
    /**
     * These are the menu item texts. handle passes the clicked item's text straight to
     * setSearchType, so these strings are also the type keys compared there and in
     * inputValueChanged.
     */
    public static final String ALL 	 = "All";
    public static final String MENUS 	 = "Menus";
    public static final String CUSTOMERS = "Customers";
    public static final String CONTACTS  = "Contacts";
    public static final String VENDORS   = "Vendors";
    public static final String PRODUCTS  = "Products";
    public static final String ORDERS    = "Orders";
    
	public GlobalSearchPanelFX() {
		
		// Must come before addSearchTypeMenu, which reads searchTypeIcon for the initial graphic;
		// swapping the two calls would leave that graphic null.
		createSearchIcons();
		
		addSearchTypeMenu();
		
		// Now add the global search, too...
		globalSearch = new GlobalSearchInput();
		// Registering this panel makes inputValueChanged run whenever the input reports a new
		// value.
		globalSearch.addFieldValueChangeListener(this);
		
		// Turn off main menu keyboard navigation while the search field is focused or being typed in
		globalSearch.getEditor().focusedProperty().addListener((observableValue, wasFocused, isFocused) -> {
					
			// Only gaining focus acts; losing focus leaves the main menu navigation state as it
			// is.
			if(isFocused) {
				EclipseMainWindowFX.getInstance().deactivateMainMenuKeyboardNavigation();
			}
		});
		
		globalSearch.getEditor().textProperty().addListener((observableValue, oldValue, newValue) -> {
			// Clearing the text (null or empty) does not deactivate navigation; any non-empty edit
			// does, even if focus arrived some other way.
			if(newValue == null || newValue.isEmpty()) return;
			
			EclipseMainWindowFX.getInstance().deactivateMainMenuKeyboardNavigation();
		});
		
		// Insets run top, right, bottom, left, so the input gets 5 px of space on its right and
		// bottom only.
		BorderPane.setMargin(globalSearch, new Insets(0.0, 5.0, 5.0, 0.0));
		
		this.setLeft(searchTypeMenu);
		this.setCenter(globalSearch);
		
		searchTypeMenu.setTooltip(new Tooltip("Control-Alt-S to activate this field"));
	}
	
	private void addSearchTypeMenu() {

		// Non-clickable header: setHideOnClick(false) keeps the menu open if it is clicked, and
		// with no handler attached it never reaches setSearchType.
		CustomMenuItem searchForText = new CustomMenuItem(new Label("Search For:"));
		searchForText.setHideOnClick(false);
		
        // Each item gets a fresh icon label and this panel as its handler; handle maps the item's
        // text to a search type.
        MenuItem searchTypeAll = new MenuItem(ALL, EclipseIcon.SEARCH.createFXIconLabel());
        searchTypeAll.addEventHandler(ActionEvent.ACTION, this);
         
        MenuItem searchTypeMenus = new MenuItem(MENUS, EclipseIcon.MENUS.createFXIconLabel());
        searchTypeMenus.addEventHandler(ActionEvent.ACTION, this);
        
        MenuItem searchTypeCustomers = new MenuItem(CUSTOMERS, EclipseIcon.CUSTOMER.createFXIconLabel());
        searchTypeCustomers.addEventHandler(ActionEvent.ACTION, this);
        
        MenuItem searchTypeVendors = new MenuItem(VENDORS, EclipseIcon.VENDOR.createFXIconLabel());
        searchTypeVendors.addEventHandler(ActionEvent.ACTION, this);
        
        MenuItem searchTypeContacts = new MenuItem(CONTACTS, EclipseIcon.CONTACT.createFXIconLabel());
        searchTypeContacts.addEventHandler(ActionEvent.ACTION, this);
        
        MenuItem searchTypeProducts = new MenuItem(PRODUCTS, EclipseIcon.PRODUCT.createFXIconLabel());
        searchTypeProducts.addEventHandler(ActionEvent.ACTION, this);
        
        MenuItem searchTypeOrders = new MenuItem(ORDERS, EclipseIcon.SALES_ORDER.createFXIconLabel());
        searchTypeOrders.addEventHandler(ActionEvent.ACTION, this);
               
        searchTypeMenu = new MenuButton();
        searchTypeMenu.getStyleClass().add("global-search");
        searchTypeMenu.setGraphic(searchTypeIcon);
        
        // Snap to pixel, too!
        searchTypeMenu.setSnapToPixel(true);
        
        // Now set the padding all to 0 around...
        searchTypeMenu.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
        
        // Menu order as shown to the user, with the header first.
        searchTypeMenu.getItems().addAll(
        		searchForText,
        		searchTypeAll, 
        		searchTypeMenus, 
        		searchTypeCustomers, 
        		searchTypeVendors, 
        		searchTypeContacts, 
        		searchTypeProducts, 
        		searchTypeOrders	
    	);
	}
	
	/**
	 * Each single-type branch clears all flags with unsetAll before setting one, so only that type
	 * stays active; ALL uses setAllSearch instead. Matching is exact and case-sensitive, an
	 * unknown string changes nothing, and a null type throws NullPointerException at the first
	 * equals.
	 */
	public void setSearchType(String type) {
        
		if(type.equals(MENUS)) {
			searchTypeMenu.setGraphic(menusIcon);
			globalSearch.getSearchType().unsetAll();
			globalSearch.getSearchType().setMenus(Boolean.TRUE);
		} else if(type.equals(CUSTOMERS)) {
			searchTypeMenu.setGraphic(customersIcon);
			globalSearch.getSearchType().unsetAll();
			globalSearch.getSearchType().setCustomers(Boolean.TRUE);
		} else if(type.equals(CONTACTS)) {
			searchTypeMenu.setGraphic(contactsIcon);
			globalSearch.getSearchType().unsetAll();
			globalSearch.getSearchType().setContacts(Boolean.TRUE);
		} else if(type.equals(VENDORS)) {
			searchTypeMenu.setGraphic(vendorsIcon);
			globalSearch.getSearchType().unsetAll();
			globalSearch.getSearchType().setVendors(Boolean.TRUE);
		} else if(type.equals(PRODUCTS)) {
			searchTypeMenu.setGraphic(productsIcon);
			globalSearch.getSearchType().unsetAll();
			globalSearch.getSearchType().setProducts(Boolean.TRUE);
		} else if(type.equals(ORDERS)) {
			searchTypeMenu.setGraphic(ordersIcon);
			globalSearch.getSearchType().unsetAll();
			globalSearch.getSearchType().setOrders(Boolean.TRUE);
		} else if(type.equals(ALL)) {
			searchTypeMenu.setGraphic(searchAllIcon);
			globalSearch.getSearchType().setAllSearch();
		}
	}
	
	@Override
	public void requestFocus() {
		// Focus goes to the search input, not the panel, so callers that focus the panel land in
		// the text field.
		globalSearch.requestFocus();
	}
	
	public void setEnabled(boolean enabled) {
		// Disabling the BorderPane also disables the menu button and input, since JavaFX disabled
		// state passes down to child nodes.
		this.setDisable(!enabled);
	}
	
	/**
	 * Possible types and IDs for this are:
     *  o  "Customers" and customer ID
     *  o  "Vendors" and vendor ID
     *  o  "Products" and product ID       
     *  o  "Contacts" and ID (entity type/key) 
     *  o  "Menus" and menu ID
     *  o  "Orders" and Order Display ID.
	 * 
	 */
	@Override
	public void inputValueChanged(FieldValueChangeEvent e) {
		
		// The "type" and "id" extras must both be present; if either is missing, the method
		// returns before clearing the field or resetting the type.
		FieldValue f = e.getNewValue();
		
		Object t = f.getAdditional("type");
		if(t == null) return;
		
		Object id = f.getAdditional("id");
		if(id == null) return;
		
		// Dispatch on the type string. Each screen gets the id as text and no parent window (null
		// first argument). An unknown type opens nothing but still falls through to the clearing
		// below.
		if(t.equals("Contacts")) {
			EclipseWindowController.createWindow(null, new ContactMaint(id.toString()));
		} else if(t.equals("Customers")) {
			EclipseWindowController.createWindow(null, new CustomerMaint(id.toString()));
		} else if(t.equals("Vendors")) {
			EclipseWindowController.createWindow(null, new VendorMaint(id.toString()));
		} else if(t.equals("Orders")) {
			// the first character of the ID is passed along with the full ID
			EclipseWindowController.createWindow(null, new OrderEntry(Tools.subString(1, 1, id.toString()), id.toString()));
		} else if(t.equals("Products")) {
			EclipseWindowController.createWindow(null, new ProductMaint(id.toString()));
		} else if(t.equals("Menus")) {
			// first, get the menu
			Component c = globalSearch.getMenuIndexer().getComponentForMenu(id.toString());
			// if it's a menu item, then show it...
			if(c != null && c instanceof EclipseMenuItem) {
				// The EclipseMenuItem supplies the action class name and class arguments that
				// WidgetTools.openScreen needs; other components and unknown menu ids do nothing.
				EclipseMenuItem mitem = (EclipseMenuItem) c;
				String screen = mitem.getActionClassName();
				String args = mitem.getClassArgs().toString();
				WidgetTools.openScreen(screen, args);
			}
		}
		
		// Runs for every selection that got past the null checks, including ones that opened
		// nothing.
		globalSearch.clearFieldValue();
		
		// Resetting to All changes the MenuButton graphic, so it is handed to executeFXUI instead
		// of being done directly in this listener.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			public Void run() {
				setSearchType("All");
				return null;
			}
		});
		
	}
	
	/**
	 * searchTypeIcon and searchAllIcon use the same glyph but are separate Label objects, so each
	 * can be set as a graphic on its own.
	 */
	public void createSearchIcons() {
		
		searchTypeIcon = EclipseIcon.SEARCH.createFXIconLabel();
        menusIcon = EclipseIcon.MENUS.createFXIconLabel();
        customersIcon = EclipseIcon.CUSTOMER.createFXIconLabel();
        contactsIcon = EclipseIcon.CONTACT.createFXIconLabel();
        vendorsIcon = EclipseIcon.VENDOR.createFXIconLabel();
        productsIcon = EclipseIcon.PRODUCT.createFXIconLabel();
        ordersIcon = EclipseIcon.SALES_ORDER.createFXIconLabel();
        searchAllIcon = EclipseIcon.SEARCH.createFXIconLabel();
	}
	
	@Override
	public void handle(ActionEvent evt) {
		Object src = evt.getSource();
				
		// Only MenuItem sources are handled. For example, the text "Vendors" goes to
		// setSearchType, which shows vendorsIcon and leaves only the vendors flag set.
		if(src instanceof MenuItem) {
			MenuItem mItem = (MenuItem) evt.getSource();
			String searchType = mItem.getText();
			setSearchType(searchType);
		}
	}

	@Override
	public void pushOpenPopupsToFront() {
		// Passes the PopupOwner call on to the search input.
		globalSearch.pushOpenPopupsToFront();
	}
}
