/*
 * Starts order entry either from a customer search field or from default bill-to and ship-to
 * customers stored in the widget parameters. initContent builds the search input on a worker,
 * registers this object as its change listener, and then applies the colour scheme, the defaults
 * and the search type from the parameters. When a value is picked, inputValueChanged checks the
 * customer's delete flag and the user's authorization before handing off to
 * CounterSalesTools.openScreen. openScreen covers the default path: it resolves a ship-to, checks
 * the branch and the exclusion and delete flags, chooses a sales source and opens an OrderEntry
 * window.
 */
package com.obnedor.widgets.fx;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.fx.PopupOwner;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.prototype.NewInitialOrderValue;
import com.obnedor.sales.counter.prototype.CounterSalesTools;
import com.obnedor.sales.counter.prototype.CustomerPopupColorScheme;
import com.obnedor.sales.counter.prototype.OECustomerSearchInput;
import com.obnedor.sales.counter.prototype.OESearchType;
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
import com.obnedor.widgets.maintenance.QuickOrderEntry;
import com.intuit.dms.framework.logging.Logger;

import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class QuickOrderEntryWidgetFX extends WidgetContentFX implements FieldValueChangeListener, PopupOwner {
	private OECustomerSearchInput oeInput;
	private WidgetData widgetData;
	/**
	 * An empty string means no default. setDefaultCustomer fills these two fields, and openScreen
	 * and isCustomerDefaultSet read them.
	 */
	private String defaultBt = "";
	private String defaultSt = "";
	private Label titleLabel;
	private VBox titleBox;
	private Color textColor;
	private Color iconColor;
	private String backgroundColor;

	@Override
	public void contentChanged(EDynArray contentData, WidgetData widgetData) {
		// Only the stored widget data is refreshed; the content array is not used.
		this.widgetData = widgetData;
	}

	@Override
	public void initContent(WidgetData widgetData) {
		backgroundColor = widgetData.getBackgroundColor();
		textColor = FXTools.getTextForBackground(backgroundColor);
		iconColor = FXTools.getIconForBackground(backgroundColor);

		this.widgetData = widgetData;

		EclipseThreadResultsWorker<OECustomerSearchInput> doRun = new EclipseThreadResultsWorker<OECustomerSearchInput>() {
			@Override
			protected OECustomerSearchInput run() {
				OECustomerSearchInput oeInput = new OECustomerSearchInput(20, widgetData.getParameters().getNonNullParamValue("branch"),widgetData);
				oeInput.addFieldValueChangeListener(QuickOrderEntryWidgetFX.this);
				return oeInput;
			}
		};
		// The worker runs immediately and its result is read afterwards, so oeInput exists before
		// the setup calls below use it.
		doRun.runNowWithSwingUI();
		oeInput = doRun.getResult();

		titleLabel = new Label("");
		titleLabel.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\";-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";-fx-font-size: 12;");
		titleLabel.getStyleClass().add("awesome");
		titleLabel.setText("Enter a Customer or Order Number");

		Label iconLabel  = widgetData.getIcon().createWidgetIconLabel(iconColor, "40");

		titleBox  = new VBox(5);

		titleBox.setAlignment(Pos.CENTER);
		// Order matters here. All three calls use oeInput, and setDefaultCustomer also changes
		// titleLabel and adds to titleBox, so both must already exist.
		setColorScheme();
		setDefaultCustomer();
		setSearchType();

		HBox.setHgrow(titleBox, Priority.ALWAYS);

		HBox widgetContent = FXTools.createHBox(10, iconLabel, titleBox);
		// Prevents the HBox children from stretching vertically
		widgetContent.setFillHeight(false);
		widgetContent.setPadding(new Insets(0, 5, 0, 5));
		widgetContent.setAlignment(Pos.CENTER);

		VBox widgetWrapper = FXTools.createVBox(0, titleLabel, widgetContent);
		widgetWrapper.setAlignment(Pos.CENTER);

		getChildren().add(widgetWrapper);
	}

	@Override
	public void inputValueChanged(FieldValueChangeEvent e) {
		Object dialog = e.getNewValue().getAdditional("action-type");
		// The checks below only apply when a CUSTOMER record is found for the chosen id; otherwise
		// the screen opens directly.
		EDynArray cust = Tools.readRecord("CUSTOMER", oeInput.getFieldValue().getIdValue());
		if (cust != null) {
			String autodelete = cust.get(65).toString();
			// Only the "create-new-order" and "create-new-bid" action types count as creating, so
			// other actions skip both checks below.
			boolean counter = dialog.toString().equals("create-new-order") || dialog.toString().equals("create-new-bid");
			if (autodelete.equals("1") && counter) {
				EclipseOptionPane.showErrorMessage(" ", null, "Cannot create an order, the customer is flagged as 'AUTO-DELETE'");
				oeInput.clearFieldValue();
				return;
			}
			int soeAllowed = Authorization.getLevel("SOE.ALLOWED");
			// A SOE.ALLOWED level of -1 or 1 blocks creation; any other level, for example 2,
			// passes.
			if (((soeAllowed == -1) || (soeAllowed == 1)) && counter) {
				EclipseOptionPane.showErrorMessage("OENotAllowed", null, "You are not authorized to create new orders.");
				oeInput.clearFieldValue();
				return;
			}
		}

		CounterSalesTools.openScreen(getWidgetData(), e.getNewValue());

		// The field is cleared on every path, so the next search starts empty.
		oeInput.clearFieldValue();
	}

	private WidgetData getWidgetData() {
		return widgetData;
	}

	public void activate() {
		oeInput.requestFocus();
	}

	/**
	 * Creates a new order for the default billTo/shipTo, or opens a blank order entry when no default billTo is set.
	 */
	@Override
	public void openScreen(WidgetData widgetData) {
		
		// Only defaultBt decides the path. A default ship-to without a bill-to still opens a blank
		// "S" order, created later on a worker without UI.
		if (!defaultBt.equals("")) {
			String useSt = defaultSt;
			// With no default ship-to, OE.SELECT.SHIPTO fills arg 1 with ship-to ids and arg 2
			// with display rows for the bill-to. No ids aborts, a single id is used directly, and
			// several ids open a picker where an empty selection aborts.
			if (defaultSt.equals("")) {
				EDynArray custData = new EDynArray();
				EDynArray custIds = new EDynArray();
				EclipseSubroutine sub;
				try {
					sub = new EclipseSubroutine("OE.SELECT.SHIPTO", 3);
					sub.setArg(0, defaultBt);
					sub.call();
					custIds = new EDynArray(sub.getArg(1));
					custData = new EDynArray(sub.getArg(2));
					EDynArray heading = new EDynArray();
					heading.set(1, 1, "Name");
					heading.set(1, 2, "Address");
					int cusCount = custIds.dcount(1);
					if (cusCount < 1) {
						return;
					} else if (cusCount == 1) {
						useSt = custIds.toString(1, 1);
					} else {
						MenuTableDialog custDialog = new MenuTableDialog(null, "Select a Customer", heading, custData, custIds);
						custDialog.showDialog();
						useSt = custDialog.getSelectedID();
						if (useSt.isEmpty())
							return;
					}
				} catch (Exception ex) {
					// If the subroutine throws, the error is logged and the method goes on with
					// useSt still empty.
					Logger.getLogger(QuickOrderEntry.class.getName()).error("Error occurs when calling subrouitn OE.SELECT.SHIPTO", ex);
				}	
			}

			// The chosen ship-to is checked against the widget's "branch" parameter.
			if (!checkActiveInBranch(useSt)) {
				EclipseOptionPane.showErrorMessage("customerNotActiveForBranch", null, "Default Customer is not active for Branch!\nPlease edit the defaults for this widget");
				return;
			}

			// These checks only run when field 1 of control record EXCLUDE.INDEX.SHIPTO is "1".
			// The index exclusion is read from the bill-to and the delete flag from the ship-to.
			EDynArray exclIndexST = Tools.readControlRecord("EXCLUDE.INDEX.SHIPTO");
			if (exclIndexST != null && exclIndexST.toString(1).equals("1")) {
				Entity customer = new Entity(defaultBt);
				if (customer.getField(Entity.EXCL_FROM_INDEX).toString().equals("1")) {
					EclipseOptionPane.showErrorMessage("excluded", null, "Customer currently excluded from index. Can not create Sales Order",
							"Excluded From Index.");
					return;
				}
				EDynArray stAutoDelte = Tools.readRecord("ENTITY", useSt, Entity.DELETE_FLAG);
				if (stAutoDelte.toString().equals("1")) {
					EclipseOptionPane.showErrorMessage("CustomerDeleteFlag", null,
							"You cannot create an order for this customer.\nThe customer is marked as Auto-Delete in Customer Maintenance.");
					return;
				}
			}

			// The "branch" parameter serves as the price branch and also feeds the required-date
			// lookup.
			String prcBr = getWidgetData().getParameters().getNonNullParamValue("branch");
			NewInitialOrderValue val = new NewInitialOrderValue();
			val.setBillTo(defaultBt);
			val.setShipTo(useSt);
			val.setShipDate(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			val.setRequireDate(CounterSalesTools.getRequiredDate(prcBr));
			val.setMode("S");
			val.setPriceBranch(prcBr);
			val.setShipBranch(getWidgetData().getParameters().getNonNullParamValue("ship branch"));

			// The sales source falls back from the widget parameter, to TTY field 4, to the user's
			// authorized sources matched against GL.SALES.TYPE.
			String userSalesSource = getWidgetData().getParameters().getNonNullParamValue("sales source");
			if (userSalesSource.equals("")) {
				userSalesSource = TTYData.getField(4);
				if (userSalesSource.equals("")) {
					EDynArray userSalesSources = UserInformation.getField(Initials.AUTH_SALE_SOURCES);
					EDynArray ctrlSalesSources = new EDynArray(Tools.readControlRecord("GL.SALES.TYPE"));
					int count = Tools.dcount(userSalesSources, EDynArray.VM);
					EDynArray allSalesSources = new EDynArray();
					EDynArray displaySalesSources = new EDynArray();
					int pos;
					// Each user source is looked up in row 1 of GL.SALES.TYPE; on a match, the row
					// 1 and row 2 values at that position are collected in parallel. For example,
					// user sources A and B against row 1 A, C, B match positions 1 and 3.
					for (int i = 1; i <= count; i++) {
						pos = ctrlSalesSources.locate(userSalesSources.toString(1, i), 1, 1);
						if (pos > 0) {
							displaySalesSources.append(1, ctrlSalesSources.get(1, pos));
							allSalesSources.append(1, ctrlSalesSources.get(2, pos));
						}
					}
					// No match leaves the sales source empty, and one match is used without
					// asking. Several matches open a dialog whose windowCloseAllowed keeps it open
					// until a row is selected.
					if (allSalesSources.dcount(1) > 0) {
						if (allSalesSources.dcount(1) == 1) {
							userSalesSource = displaySalesSources.toString(1);
						} else {
							EDynArray heading = new EDynArray();
							heading.set(1, 1, "Sales Source");
							MenuTableDialog salesSourceDialog = new MenuTableDialog(null, "Select a Sales Source", heading, displaySalesSources, allSalesSources) {
								@Override
								public boolean windowCloseAllowed() {
									return getSelectedRow() >= 0;
								}
							};
							salesSourceDialog.showDialog();
							userSalesSource = salesSourceDialog.getSelectedDisplayData().toString();
						}
					}
				}
			}
			val.setGlSource(userSalesSource);
			val.setCheckOrderBy(true);
			// Whether the new order is a bid comes from the "is bid on create" parameter.
			val.setBid(Tools.uniBoolean(getWidgetData().getParameters().getNonNullParamValue("is bid on create")));

			OrderEntry oe = new OrderEntry(val);
			EclipseWindowController.createWindow(null, oe);
		} else {
			new EclipseThreadWorker() {
				@Override
				protected Void run() {
					EclipseWindowController.createWindow(null, new OrderEntry("S"));
					return null;
				}
			}.runLaterWithoutUI();
		}

	}

	/**
	 * Returns false only when ENTITY.BR.CHK.AUTH puts "0" in arg 2 or the call throws; any other
	 * result, including an empty one, counts as active.
	 */
	protected boolean checkActiveInBranch(String customerId) {
		boolean checkOk = true;
		String branch = widgetData.getParameters().getNonNullParamValue("branch");
		EclipseSubroutine sub = new EclipseSubroutine("ENTITY.BR.CHK.AUTH", 3);
		try {
			sub.setArg(0, customerId);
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

	/**
	 * Color schemes advise popup on what color to use for the different customers.
	 */
	private void setColorScheme() {
		CustomerPopupColorScheme colorScheme = new CustomerPopupColorScheme();
		WidgetParameters param = widgetData.getParameters();

		// Each highlight parameter is a comma-separated RGB string that parseColor turns into an
		// AWT colour for the search popup.
		String bt = param.getNonNullParamValue("bt highlight");
		String st = param.getNonNullParamValue("st highlight");
		String btst = param.getNonNullParamValue("btst highlight");
		String ord = param.getNonNullParamValue("order highlight");
		colorScheme.btOnlyColor = parseColor(bt);
		colorScheme.stOnlyColor = parseColor(st);
		colorScheme.orderColor = parseColor(ord);
		colorScheme.btStColor = parseColor(btst);
		oeInput.setColorScheme(colorScheme);
	}

	/**
	 * Gets the default BT/ST
	 */
	private void setDefaultCustomer() {
		WidgetParameters param = widgetData.getParameters();
		defaultBt = param.getNonNullParamValue("default BT");
		defaultSt = param.getNonNullParamValue("default ST");
		// A default ship-to is dropped unless uniBoolean of ENTITY field 7, value 2, is true.
		if(!defaultSt.isEmpty()) {
			boolean is_shipto = Tools.uniBoolean(Tools.readRecord("ENTITY", defaultSt, 7, 2));
			if(!is_shipto) {
				defaultSt = "";
			}
		}

		String stName = param.getNonNullParamValue("default ST name");
		String btName = param.getNonNullParamValue("default BT name");

		// With a default, the input is disabled and filled with it, preferring the ship-to; only a
		// name label goes into titleBox. Without a default, the input itself is shown, enabled and
		// cleared.
		if (!defaultBt.equals("") || !defaultSt.equals("")) {
			
			Label custLabel = new Label("");
			
			String selectedCust = "";
			
			EclipseThreadHelper.threadsafeEnable(oeInput, false);
			
			if (defaultSt.equals("")) {
				oeInput.setValue(new FieldValue(btName, defaultBt, ""), false);
				
				selectedCust = btName;
			} else {
				oeInput.setValue(new FieldValue(stName, defaultSt, ""), false);
				
				selectedCust = stName;
			}
			
			String custLabelText = selectedCust;

			custLabel.setStyle("-fx-text-fill: " + FXTools.toRGBCode(textColor) + ";-fx-font-size: 14;");
			custLabel.setText(custLabelText);

			titleLabel.setText("Double click to start a new Order for..");

			titleBox.getChildren().add(custLabel);
			titleBox.setFillWidth(true);

		} else {
			titleBox.getChildren().add(oeInput);
			titleBox.setFillWidth(true);

			EclipseThreadHelper.threadsafeEnable(oeInput, true);

			oeInput.clearFieldValue();
			// clear defaultBt and defaultSt
			defaultBt = "";
			defaultSt = "";
		}
	}

	/**
	 * Used when searching the customer. Filters out what type of search to do. example, if open orders doesn't show open orders.
	 */
	protected void setSearchType() {
		WidgetParameters param = widgetData.getParameters();

		OESearchType type = new OESearchType();

		type.setCustomer(true); // always
		type.setOpenOrders(Tools.uniBoolean(param.getNonNullParamValue("show open orders")));
		type.setBids(Tools.uniBoolean(param.getNonNullParamValue("show bids")));
		type.setLotBids(Tools.uniBoolean(param.getNonNullParamValue("show lot bids")));
		type.setAr(Tools.uniBoolean(param.getNonNullParamValue("show ar orders")));
		type.setWillCall(Tools.uniBoolean(param.getNonNullParamValue("show will-call orders")));

		oeInput.setSearchType(type);
	}

	/**
	 * Convert a comma-separated RGB string such as 0,128,255 to a color
	 * Used for the colorschemes of the customer popup.
	 */
	private java.awt.Color parseColor(String s) {
		// Values outside 0 to 255 make the java.awt.Color constructor throw
		// IllegalArgumentException.
		int r = Tools.uniInt(Tools.field(s, ",", 1));
		int g = Tools.uniInt(Tools.field(s, ",", 2));
		int b = Tools.uniInt(Tools.field(s, ",", 3));
		return new java.awt.Color(r, g, b);
	}

	/**
	 * This needs both defaults to be set, while openScreen needs only defaultBt to take the
	 * default path.
	 */
	public boolean isCustomerDefaultSet() {
		return !defaultBt.equals("") && !defaultSt.equals("");
	}

	@Override
	public void pushOpenPopupsToFront() {
		// oeInput is only created in initContent, so this does nothing before then.
		if (oeInput != null) {
			oeInput.pushOpenPopupsToFront();
		}
		
	}
}
