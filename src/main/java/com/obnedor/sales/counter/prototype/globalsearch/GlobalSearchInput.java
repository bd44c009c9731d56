package com.obnedor.sales.counter.prototype.globalsearch;

import com.obnedor.EDynArray;
import com.obnedor.fx.PopupOwner;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeEvent;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.menus.CachedMenuIndexer;
import com.obnedor.widgets.menus.MenuIndexer;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;

/**
 * The main window's search field. While the user types, the menu entries matching the text are
 * offered in a popup (when menus are searched); picking one, or pressing Enter, tells the
 * listeners the value chosen: a FieldValue whose additional data "type" is what was found
 * ("Menus", "Customers", "Vendors", "Contacts", "Products" or "Orders") and "id" its id. Searching
 * one kind of record other than menus offers the records that the host's look-up for that kind
 * finds for the text, as the id field of the record's screen does.
 */
public class GlobalSearchInput extends BorderPane implements PopupOwner
{
	/**
	 * Which kinds of record the field searches.
	 */
	public static class SearchType
	{
		private boolean menus = true;
		private boolean customers = true;
		private boolean contacts = true;
		private boolean vendors = true;
		private boolean products = true;
		private boolean orders = true;

		/** Searches nothing, until some kinds are set. */
		public void unsetAll() {
			menus = customers = contacts = vendors = products = orders = false;
		}

		/** Searches every kind. */
		public void setAllSearch() {
			menus = customers = contacts = vendors = products = orders = true;
		}

		public void setMenus(Boolean on) { menus = on; }
		public void setCustomers(Boolean on) { customers = on; }
		public void setContacts(Boolean on) { contacts = on; }
		public void setVendors(Boolean on) { vendors = on; }
		public void setProducts(Boolean on) { products = on; }
		public void setOrders(Boolean on) { orders = on; }

		public boolean isMenus() { return menus; }

		/**
		 * Returns the one record kind (other than menus) searched, or null when it is not just one.
		 */
		String getSingleRecordType() {
			if (menus) return null;
			String type = null;
			int count = 0;
			if (customers) { type = "Customers"; count++; }
			if (contacts) { type = "Contacts"; count++; }
			if (vendors) { type = "Vendors"; count++; }
			if (products) { type = "Products"; count++; }
			if (orders) { type = "Orders"; count++; }
			return count == 1 ? type : null;
		}
	}

	private static final int MAX_MATCHES = 15;

	private final TextField editor = new TextField();
	private final SearchType searchType = new SearchType();
	private final ContextMenu popup = new ContextMenu();
	private final List<FieldValueChangeListener> listeners = new ArrayList<FieldValueChangeListener>();
	private FieldValue value = new FieldValue();

	public GlobalSearchInput()
	{
		editor.setPromptText("Search");
		setCenter(editor);
		editor.textProperty().addListener((observable, oldText, newText) -> showMatches(newText));
		editor.setOnKeyPressed(evt -> {
			if (evt.getCode() == KeyCode.ENTER) {
				enterPressed();
			} else if (evt.getCode() == KeyCode.ESCAPE) {
				popup.hide();
			}
		});
		// The popup gets the keys while it shows: Enter there picks the first match unless an
		// item has been picked with the arrow keys or the mouse.
		popup.addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
			Node item = popup.getScene().getFocusOwner();
			if (evt.getCode() == KeyCode.ENTER && (item == null || !item.getStyleClass().contains("menu-item"))) {
				evt.consume();
				enterPressed();
			}
		});
	}

	public TextField getEditor()
	{
		return editor;
	}

	public SearchType getSearchType()
	{
		return searchType;
	}

	/**
	 * Returns the index of the user's menus that menu searches use.
	 */
	public MenuIndexer getMenuIndexer()
	{
		return CachedMenuIndexer.getInstance();
	}

	public void addFieldValueChangeListener(FieldValueChangeListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Empties the field.
	 */
	public void clearFieldValue()
	{
		popup.hide();
		editor.clear();
		setValue(new FieldValue());
	}

	@Override
	public void requestFocus()
	{
		editor.requestFocus();
	}

	@Override
	public void pushOpenPopupsToFront()
	{
		if (popup.isShowing()) {
			popup.hide();
			popup.show(editor, Side.BOTTOM, 0, 0);
		}
	}

	private void showMatches(String text)
	{
		String type = searchType.getSingleRecordType();
		if (text != null && !text.trim().isEmpty() && type != null) {
			findRecords(type, text.trim());
			return;
		}
		popup.getItems().clear();
		if (text == null || text.trim().isEmpty() || !searchType.isMenus()) {
			popup.hide();
			return;
		}
		EDynArray matches = getMenuIndexer().getMatchedValues(text.trim());
		int count = Math.min(matches.dcount(1), MAX_MATCHES);
		for (int i = 1; i <= count; i++) {
			final String id = matches.toString(1, i, 1);
			String display = matches.toString(1, i, 2);
			MenuItem item = new MenuItem(display.isEmpty() ? id : id + "  (" + display + ")");
			// the menu indexer knows an item by its whole path
			final String path = display.isEmpty() ? id : display + MenuIndexer.MENU_SEPARATOR + id;
			item.setOnAction(evt -> choose("Menus", path, id));
			popup.getItems().add(item);
		}
		showPopup(count);
	}

	/**
	 * Runs the record type's look-up in the background and offers its matches, unless the text
	 * has changed meanwhile; the offered matches stay until then.
	 */
	private void findRecords(final String type, final String text)
	{
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			protected Void run() {
				EDynArray found = new RecordLookup(type).find(text);
				Platform.runLater(() -> {
					if (!text.equals(editor.getText().trim())) return;
					popup.getItems().clear();
					int count = Math.min(found.dcount(1), MAX_MATCHES);
					for (int i = 1; i <= count; i++) {
						final String id = found.toString(1, i);
						String display = found.toString(2, i);
						MenuItem item = new MenuItem(display.isEmpty() || display.equals(id) ? id : id + "  (" + display + ")");
						item.setOnAction(evt -> choose(type, id, display));
						popup.getItems().add(item);
					}
					showPopup(count);
				});
				return null;
			}
		});
	}

	private void showPopup(int count)
	{
		if (count > 0) {
			if (!popup.isShowing()) popup.show(editor, Side.BOTTOM, 0, 0);
		} else {
			popup.hide();
		}
	}

	private void enterPressed()
	{
		if (!editor.getText().trim().isEmpty() && !popup.getItems().isEmpty()) {
			popup.getItems().get(0).fire();
		}
	}

	private void choose(String type, String id, String display)
	{
		popup.hide();
		FieldValue chosen = new FieldValue(display, id, "");
		chosen.addAdditional("type", type);
		chosen.addAdditional("id", id);
		setValue(chosen);
	}

	private void setValue(FieldValue newValue)
	{
		FieldValue oldValue = value;
		value = newValue;
		FieldValueChangeEvent evt = new FieldValueChangeEvent(this, oldValue, newValue);
		for (FieldValueChangeListener listener : new ArrayList<FieldValueChangeListener>(listeners)) {
			listener.inputValueChanged(evt);
		}
	}

	/**
	 * The host look-up of a record type's screen (its id field's validation); it keeps the page of
	 * matches (ids, shown texts) instead of handing it to an input field.
	 */
	private static class RecordLookup extends Validation
	{
		private EDynArray matches = new EDynArray();

		RecordLookup(String type)
		{
			this(type.equals("Customers") ? new CustomerValidation() : type.equals("Vendors") ? new VendorValidation()
					: type.equals("Contacts") ? new ContactValidation() : type.equals("Products") ? new ProductValidation()
					: new LedgerIDValidation());
		}

		private RecordLookup(Validation screenValidation)
		{
			super(screenValidation.getValidationString(), screenValidation.getConversion());
		}

		EDynArray find(String text)
		{
			validate(null, text, false, "0");
			return matches;
		}

		@Override
		protected void fireAllData(InputField input, EDynArray data, int selected)
		{
			matches = data;
		}

		@Override
		protected void fireInvalidData(InputField input)
		{
		}
	}
}
