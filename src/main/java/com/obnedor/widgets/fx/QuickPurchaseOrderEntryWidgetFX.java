/*
 * Shows a dashboard tile for purchase orders. The tile either offers a vendor/order search box or,
 * when a default vendor is configured, displays that vendor and opens a new purchase order for it.
 * initContent builds the search input on a worker and registers this widget as its listener, so
 * inputValueChanged runs when the user picks a value. inputValueChanged checks the vendor's flags
 * and the user's authorization before handing the value to PurchasesTools. openScreen resolves a
 * ship-from for the default pay-to and runs branch, index-exclusion and vendor-flag checks before
 * opening an OrderEntry window. The defaultPt and defaultSf fields, set by setDefaultVendor,
 * decide which path openScreen takes.
 */
package com.obnedor.widgets.fx;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.fx.PopupOwner;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.prototype.NewInitialOrderValue;
import com.obnedor.orderentry.purchase.search.prototype.OEVendorSearchInput;
import com.obnedor.orderentry.purchase.search.prototype.POESearchType;
import com.obnedor.orderentry.purchase.search.prototype.PurchasesTools;
import com.obnedor.sales.counter.prototype.CustomerPopupColorScheme;
import com.obnedor.sales.counter.prototype.inputs.FieldValue;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeEvent;
import com.obnedor.sales.counter.prototype.inputs.FieldValueChangeListener;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.FXTools;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class QuickPurchaseOrderEntryWidgetFX extends WidgetContentFX implements FieldValueChangeListener, PopupOwner {
	
	/**
	 * Stays null until initContent finishes its worker, which is why pushOpenPopupsToFront checks
	 * for null.
	 */
	private OEVendorSearchInput oeInput;
	private WidgetData widgetData;
	/**
	 * An empty string means no default pay-to, and openScreen then opens a blank purchase order;
	 * setDefaultVendor fills it from the "default PT" parameter.
	 */
	private String defaultPt = "";
	/**
	 * Comes from "default SF", but setDefaultVendor resets it to empty when the entity is not
	 * marked as a ship-from.
	 */
	private String defaultSf = "";
	private Label titleLabel;
	private VBox titleBox;
	private Color textColor;
	private Color iconColor;
	private String backgroundColor;

	@Override
	public void contentChanged(EDynArray contentData, WidgetData widgetData) {
		// Only the reference is replaced, and the displayed vendor and search settings stay as
		// built by initContent.
		this.widgetData = widgetData;
	}

	@Override
	public void initContent(WidgetData widgetData) {
		backgroundColor = widgetData.getBackgroundColor();
		textColor = FXTools.getTextForBackground(backgroundColor);
		iconColor = FXTools.getIconForBackground(backgroundColor);
		this.widgetData = widgetData;
		// The input is built on a worker, and its result is read right after runNowWithSwingUI, so
		// everything below relies on oeInput being set once that call returns.
		EclipseThreadResultsWorker<OEVendorSearchInput> doRun = new EclipseThreadResultsWorker<OEVendorSearchInput>() {
			@Override
			protected OEVendorSearchInput run() {
				// The search is scoped to the widget's "branch" parameter, which is empty when the
				// parameter is unset.
				OEVendorSearchInput oeInput = new OEVendorSearchInput(20,
						widgetData.getParameters().getNonNullParamValue("branch"),
						widgetData);
				oeInput.addFieldValueChangeListener(QuickPurchaseOrderEntryWidgetFX.this);
				return oeInput;
			}
		};
		doRun.runNowWithSwingUI();
		oeInput = doRun.getResult();
		
		titleLabel = new Label("");
		titleLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";"
				+ "-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";"
				+ "-fx-font-size: 12;");
		titleLabel.getStyleClass().add("awesome");
		titleLabel.setText("Enter a Vendor or Order Number");
		
		Label iconLabel = widgetData.getIcon().createWidgetIconLabel(iconColor, "40");
		
		// The title box must exist before setDefaultVendor runs, because that method adds either
		// the search input or a vendor label to it.
		titleBox = new VBox(5);
		titleBox.setAlignment(Pos.CENTER);
		
		// Colour scheme and search type only configure oeInput. setDefaultVendor also changes
		// titleLabel's text and disables the input when a default vendor is set.
		setColorScheme();
		setDefaultVendor();
		setSearchType();
		
		HBox.setHgrow(titleBox, Priority.ALWAYS);
		HBox widgetContent = FXTools.createHBox(10, iconLabel, titleBox);
		widgetContent.setFillHeight(false);
		widgetContent.setPadding(new Insets(0, 5, 0, 5));
		widgetContent.setAlignment(Pos.CENTER);
		
		VBox widgetWrapper = FXTools.createVBox(0, titleLabel, widgetContent);
		widgetWrapper.setAlignment(Pos.CENTER);
		getChildren().add(widgetWrapper);
	}

	@Override
	public void inputValueChanged(FieldValueChangeEvent e) {
		// The selected value carries an "action-type". Only "create-new-order" and
		// "create-new-bid" count as creating a new order and are subject to the checks below.
		Object dialog = e.getNewValue().getAdditional("action-type");
		// When no ENTITY record exists for the selected id, both checks are skipped and the screen
		// opens directly.
		EDynArray cust = Tools.readRecord("ENTITY", oeInput.getFieldValue().getIdValue());
		if (cust != null) {
			// Attribute 65 equal to "1" is treated as the auto-delete flag and blocks only new
			// orders or bids, not opening existing ones.
			String autodelete = cust.get(65).toString();
			boolean doNew = dialog.toString().equals("create-new-order") || dialog.toString().equals("create-new-bid");
			if (autodelete.equals("1") && doNew) {
				EclipseOptionPane.showErrorMessage(" ", null,
						"Cannot create an order, the vendor is flagged as 'AUTO-DELETE'");
				oeInput.clearFieldValue();
				return;
			}
			
			// Levels -1 and 1 block new orders; for example level 2 passes through to openScreen.
			int poeAllowed = Authorization.getLevel("POE.ALLOWED");
			if ((poeAllowed == -1 || poeAllowed == 1) && doNew) {
				EclipseOptionPane.showErrorMessage("OENotAllowed", null,
						"You are not authorized to create new orders.");
				oeInput.clearFieldValue();
				return;
			}
		}
		
		PurchasesTools.openScreen(getWidgetData(), e.getNewValue());
		// Clearing after each hand-off leaves the box empty for the next search.
		oeInput.clearFieldValue();
	}
	
	private WidgetData getWidgetData() {
		return widgetData;
	}

	public void activate() {
		oeInput.requestFocus();
	}

	@Override
	public void openScreen(WidgetData widgetData) {
		// This path only runs with a default pay-to. Without one, a blank purchase order screen
		// opens on a worker.
		if (!defaultPt.equals("")) {
			String useSf = defaultSf;
			if (defaultSf.equals("")) {

				EDynArray vendorData = new EDynArray();
				EDynArray vendorIds = new EDynArray();

				try {
					// OE.SELECT.SHIPFROM takes the pay-to in arg 0 and returns ship-from ids in
					// arg 1 and their display rows in arg 2.
					EclipseSubroutine sub = new EclipseSubroutine("OE.SELECT.SHIPFROM", 3);
					sub.setArg(0, defaultPt);
					sub.call();

					vendorIds = new EDynArray(sub.getArg(1));
					vendorData = new EDynArray(sub.getArg(2));

					EDynArray heading = new EDynArray();
					heading.set(1, 1, "Name");
					heading.set(1, 2, "Address");

					// With 0 ship-froms nothing opens. With 1 it is used directly. With more the
					// user picks from a table, and an empty selection cancels.
					int cusCount = vendorIds.dcount(1);

					if (cusCount < 1) {
						return;
					} else if (cusCount == 1) {
						useSf = vendorIds.toString(1, 1);
					} else {
						MenuTableDialog vendorDialog = new MenuTableDialog(null, "Select a Vendor", heading, vendorData, vendorIds);
						vendorDialog.showDialog();
						useSf = vendorDialog.getSelectedID();
						if (useSf.isEmpty()) {
							return;
						}
					}
				} catch (Exception ex) {
					// After a failure the error is only logged, and processing continues with
					// useSf still as it was before the call.
					Logger.getLogger(QuickPurchaseOrderEntryWidgetFX.class.getName())
							.error("Error occurs when calling subrouitn OE.SELECT.SHIPFROM", ex);
				}
			}

			// A vendor that ENTITY.BR.CHK.AUTH reports as inactive for the widget's branch stops
			// here with a message.
			if (!checkActiveInBranch(useSf)) {
				EclipseOptionPane.showErrorMessage("vendorNotActiveForBranch",
						null,
						"Default Vendor is not active for Branch!\n" +
						"Please edit the defaults for this widget");
				return;
			}
			
			// These extra checks run only when the EXCLUDE.INDEX.SHIPTO control record has "1" in
			// attribute 1. The pay-to is checked for index exclusion, then the ship-from for its
			// no-order-entry flag (attribute 23, value 5) and its delete flag.
			EDynArray exclIndexST = Tools.readControlRecord("EXCLUDE.INDEX.SHIPTO");
			if (exclIndexST != null) {
				if (exclIndexST.toString(1).equals("1")) {
					Entity vendor = new Entity(defaultPt);
					if (vendor.getField(Entity.EXCL_FROM_INDEX).toString().equals("1")) {
						EclipseOptionPane.showErrorMessage("excluded", null,
								"Vendor currently excluded from index. Can not create Purchase Order",
								"Excluded From Index.");
						return;
					} else {
						EDynArray sfIDEntity = Tools.readRecord("ENTITY", useSf);
						if (Tools.uniBoolean(sfIDEntity.get(23, 5))) {
							EclipseOptionPane.showErrorMessage("vendorNoOrders", null,
									"No order entry allowed for this vendor.\n" +
									"The vendor is marked as No Order Entry in Vendor Maintenance.");
							return;
						} else if (Tools.uniBoolean(sfIDEntity.get(Entity.DELETE_FLAG))) {
							EclipseOptionPane.showErrorMessage("vendorDeleteFlag", null,
									"You cannot create an order for this vendor.\n" +
									"The vendor is marked as Auto-Delete in Vendor Maintenance.");
							return;
						}
					}
				}
			}

			// The pay-to and chosen ship-from are combined with the widget's branch parameters.
			// The order is dated today, uses mode "P", and becomes a bid when "is bid on create"
			// is true.
			String prcBr = getWidgetData().getParameters().getNonNullParamValue("branch");

			NewInitialOrderValue val = new NewInitialOrderValue();
			val.setBillTo(defaultPt);
			val.setShipTo(useSf);
			val.setShipDate(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			val.setMode("P");
			val.setPriceBranch(prcBr);
			val.setShipBranch(getWidgetData().getParameters().getNonNullParamValue("ship branch"));
			val.setCheckOrderBy(true);
			val.setBid(Tools.uniBoolean(getWidgetData().getParameters().getNonNullParamValue("is bid on create")));

			OrderEntry oe = new OrderEntry(val);
			EclipseWindowController.createWindow(null, oe);
		} else {
			//if default value is not set, just create a blank order entry screen
			new EclipseThreadWorker() {
				@Override
				protected Void run() {
					EclipseWindowController.createWindow(null, new OrderEntry("P"));
					return null;
				}
			}.runLaterWithoutUI();
		}
	}

	/**
	 * Returns false when the subroutine answers "0" in arg 2 or throws; any other answer,
	 * including empty, counts as active.
	 */
	protected boolean checkActiveInBranch(String vendorId) {
		boolean checkOk = true;
		String branch = widgetData.getParameters().getNonNullParamValue("branch");
		EclipseSubroutine sub = new EclipseSubroutine("ENTITY.BR.CHK.AUTH", 3);
		try {
			sub.setArg(0, vendorId);
			sub.setArg(1, branch);
			sub.call();
			String selectOptions = sub.getArg(2);
			if (selectOptions.equals("0")) {
				checkOk = false;
			}

		} catch (Exception f) {
			f.printStackTrace();
			checkOk = false;
		}
		return checkOk;
	}

	private void setColorScheme() {
		// Each of the four highlight parameters is an "r,g,b" string, turned into a colour by
		// parseColor.
		CustomerPopupColorScheme colorScheme = new CustomerPopupColorScheme();
		WidgetParameters param = widgetData.getParameters();
		String pt = param.getNonNullParamValue("pt highlight");
		String sf = param.getNonNullParamValue("sf highlight");
		String ptsf = param.getNonNullParamValue("ptsf highlight");
		String ord = param.getNonNullParamValue("order highlight");
		colorScheme.btOnlyColor = parseColor(pt);
		colorScheme.stOnlyColor = parseColor(sf);
		colorScheme.orderColor = parseColor(ord);
		colorScheme.btStColor = parseColor(ptsf);

		oeInput.setColorScheme(colorScheme);
	}

	private void setDefaultVendor() {
		WidgetParameters param = widgetData.getParameters();
		defaultPt = param.getNonNullParamValue("default PT");
		defaultSf = param.getNonNullParamValue("default SF");
		// A default ship-from survives only if its ENTITY record has a true value at attribute 7,
		// value 6. Otherwise only the pay-to is used.
		if (!defaultSf.isEmpty()) {
			boolean is_shipfrom =
					Tools.uniBoolean(Tools.readRecord("ENTITY", defaultSf, 7, 6));
			if (!is_shipfrom) {
				defaultSf = "";
			}
		}
		
		String sfName = param.getNonNullParamValue("default SF name");
		String ptName = param.getNonNullParamValue("default PT name");
		// With no defaults the editable search box is shown and cleared. With a default, the box
		// is disabled and preset, and a label shows the vendor's configured name.
		if (defaultPt.equals("") && defaultSf.equals("")) {
			titleBox.getChildren().add(oeInput);
			titleBox.setFillWidth(true);
			EclipseThreadHelper.threadsafeEnable(oeInput, true);
			oeInput.clearFieldValue();
			defaultPt = "";
			defaultSf = "";
		} else {
			Label vendorLabel = new Label("");
			String vendorLabelText;
			String selectedVendor = "";
			EclipseThreadHelper.threadsafeEnable(oeInput, false);
			// The ship-from wins when both are set. For example, PT "V1" and SF "V1-2" put "V1-2"
			// and the SF name in the input.
			if (defaultSf.equals("")) {
				oeInput.setValue(new FieldValue(ptName, defaultPt, ""), false);
				selectedVendor = ptName;
			} else {
				oeInput.setValue(new FieldValue(sfName, defaultSf, ""), false);
				selectedVendor = sfName;
			}
			
			vendorLabelText = selectedVendor;
			vendorLabel.setStyle("-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";"
					+ "-fx-font-size: 14;");
			vendorLabel.setText(vendorLabelText);

			titleLabel.setText("Double click to start a new Order for..");
			titleBox.getChildren().add(vendorLabel);
			titleBox.setFillWidth(true);
		}
	}

	/**
	 * Vendor search is always on. Open orders, bids, AP orders and vendor shipments follow their
	 * "show ..." parameters.
	 */
	protected void setSearchType() {
		WidgetParameters param = widgetData.getParameters();
		POESearchType type = new POESearchType();
		type.setVendor(true);
		type.setOpenOrders(Tools.uniBoolean(param.getNonNullParamValue("show open orders")));
		type.setBids(Tools.uniBoolean(param.getNonNullParamValue("show bids")));
		type.setAp(Tools.uniBoolean(param.getNonNullParamValue("show ap orders")));
		type.setVendorShipment(Tools.uniBoolean(param.getNonNullParamValue("show vendor shipments")));
		oeInput.setSearchType(type);
	}

	/**
	 * Splits a comma-separated string, for example "255,128,0" gives red 255, green 128, blue 0.
	 * java.awt.Color throws IllegalArgumentException for components outside 0-255.
	 */
	private java.awt.Color parseColor(String s) {
		int r = Tools.uniInt(Tools.field(s, ",", 1));
		int g = Tools.uniInt(Tools.field(s, ",", 2));
		int b = Tools.uniInt(Tools.field(s, ",", 3));
		return new java.awt.Color(r, g, b);
	}

	/**
	 * True only when both a default pay-to and a valid default ship-from are set.
	 */
	public boolean isVendorDefaultSet() {
		return !defaultPt.equals("") && !defaultSf.equals("");
	}

	@Override
	public void pushOpenPopupsToFront() {
		if (oeInput != null) {
			oeInput.pushOpenPopupsToFront();
		}
	}
}
