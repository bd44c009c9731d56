/*
 * Shows and edits the stored attributes of one warehouse location or of a selected range of
 * locations; in search mode it collects location search criteria instead. The constructor unpacks
 * the caller's array into branch, selection, location and original-data arrays. initContent then
 * decides between single-location and range mode, builds the four panels, fills dispAttbs (one
 * attribute per location field), and pushes it into the inputs through display. Field edits flow
 * back into dispAttbs through inputValueChanged, and some are checked by server subroutines
 * against a temporary copy of lData. Save or a confirmed close writes dispAttbs into lData and
 * sets updateOK; Search writes it into addlSel and sets searchOK; the results are exposed through
 * the getters.
 */
package com.obnedor.maintenance.warehouse;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * displays details for one location or a range of locations
 */
public class AdditionalLocationDetail extends ContentPane {
	//-----------------------------------------------------------------------
	public AdditionalLocationDetail(EDynArray passe) {
		// Detail mode: no search layout, and locations come from the passed data rather than from
		// PROD.LOCS.
		this(passe, false, new EDynArray(), false);
	}
	//-----------------------------------------------------------------------
	//public constructor
	public AdditionalLocationDetail(EDynArray passe, boolean search, EDynArray locLayout) {
		this(passe, search, locLayout, false);
	}
	//-----------------------------------------------------------------------
	public AdditionalLocationDetail(EDynArray passe, boolean getProdLocs) {
		// Detail mode that replaces the passed location data with the PROD.LOCS record read in
		// initContent.
		this(passe, false, new EDynArray(), getProdLocs);
	}
	//-----------------------------------------------------------------------
	/**
	 *AdditionalLocationDetails object
	 *@param passe
	 */
	public AdditionalLocationDetail(EDynArray passe, boolean search, EDynArray locLayout, boolean getProdLocs) {
		// 1|7|1~8|8|9|10|11|12|13|14|15|16...; branch; addl_sel; sel_ids; disp_locs;
		// orig_data ; user_info; view_only;
		branch = (passe.get(1).toString());
		//Note: addl_sel is updated only when search is true
		addlSel = new EDynArray(passe.get(2).raise(1));
		// passe slots 1 to 5 give branch, addlSel, selIds, dispLocs and orgData, slot 7 sets
		// view-only mode and slot 8 the sort-order list; slot 6 is not read here.
		selIds = new EDynArray(passe.get(3).raise(1));
		dispLocs = new EDynArray(passe.get(4).raise(1));
		orgData = new EDynArray(passe.get(5).raise(1));
		//view only
		setViewOnly(passe.get(7).toBoolean());
		srtOrdLocs = new EDynArray(passe.get(8).raise(1));
		// lData starts as a copy of orgData, so the edited locations can later be compared with
		// the untouched originals in checkOneLoc.
		lData = new EDynArray(orgData);
		this.search = search;
		locationLayout = locLayout;
		this.getProdLocs = getProdLocs;
	}
	//-----------------------------------------------------------------------
	@Override
	public String getTitle() {
		if (search) {
			return "Additional Location Search";
		}
		return "Additional Location Detail";
	}
	//-----------------------------------------------------------------------
	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	//-----------------------------------------------------------------------
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("Edit", 'O', this, this);
		menus[0].addExitItem(this);
		return menus;
	}
	//-----------------------------------------------------------------------
	/**
	 * Initailize the content values before paiting,invoked on before calling
	 * setVisible(true); to make core work of the method before pack() and
	 * setVisible(true);
	 *
	 */
	@Override
	public void initContent() {
		//ct_disp_locs
		locCT = Tools.dcount(dispLocs, '\u00fe');
		addlSelArray = new EDynArray(Tools.replace(addlSelArray, ",", Character.valueOf('\u00fe')));
		dispAttbsArray = new EDynArray(Tools.replace(dispAttbsArray, ",", Character.valueOf('\u00fe')));
		// Sets oneLocPos, which every later step reads: a positive value means one location whose
		// data sits at that attribute of lData, and -1 means range mode.
		if (getProdLocs) {
			//  Position 1 only
			String id = (branch + "~" + dispLocs.get(1, 1));
			// The record key is the branch and the first location joined by "~"; a missing record
			// leaves lData empty rather than null.
			lData = Tools.readRecord("PROD.LOCS", id);
			if (lData == null) {
				lData = new EDynArray();
			}
			lData = lData.lower(1);
			oneLocPos = 1;
		} else if (locCT == 1) {
			//  there is only one selection, it must be the *position*, and one_loc_pos = sel_ids
			oneLocPos = 1;
		} else {
			// A numeric selIds names the single selected position; anything else leaves oneLocPos
			// at -1, and the selected range is then shown and edited together.
			if (Tools.isNumeric(selIds.toString())) {
				oneLocPos = selIds.toInt();
			}
		}
		// The panels must exist before setSearchDisplay, setDispAttbs and display run, because
		// those methods write into the input fields that the panels create.
		setLayout(new BorderLayout());
		// generate layout
		add(northPanel(), BorderLayout.NORTH);
		add(westPanel(), BorderLayout.CENTER);
		add(eastPanel(), BorderLayout.EAST);
		add(southPanel(), BorderLayout.SOUTH);
		// Search mode seeds dispAttbs from the prior criteria in addlSel; detail mode builds it
		// from the location data and loads current totals.
		if (search) {
			setSearchDisplay();
		} else {
			setDispAttbs();
			getTotals();
		}
		//display the values
		display();
	}
	//-----------------------------------------------------------------------
	// generate layout
	public JPanel northPanel() {
		JPanel north = new JPanel();
		// Search mode fits many header inputs on one row, so every north field is narrowed from 15
		// to 5.
		final int prefSize = search ? 5 : 15;
		north.add(new ELabel("Branch lbl", " Branch"));
		branchInp = new InputField("branch Input", null, 35, false);
		branchInp.setValue(branch);
		branchInp.setPreferredWidth(prefSize);
		branchInp.setEditable(false);
		north.add(branchInp);
		if (search) {
			// Attribute 5 of the layout supplies one heading per location section, and attribute 7
			// supplies the matching format; verifySection uses the format in its message.
			headings = new EDynArray(locationLayout.get(5).raise(1));   //setups
			formats = new EDynArray(locationLayout.get(7).raise(1));
			headingsCnt = headings.dcount();
			if (headingsCnt > 0) {
				locHeaderInps = new InputField[headingsCnt];
				for (int x = 0; x < headingsCnt; x++) {
					String hdr = headings.toString(x + 1);
					// Each section gets its own input; inputValueChanged finds the input by its
					// position in locHeaderInps and passes position x + 1 to verifySection.
					locHeaderInps[x] = new InputField(hdr, null, 10, true);
					locHeaderInps[x].setPreferredWidth(prefSize);
					locHeaderInps[x].addInputChangeListener(this);
					north.add(new ELabel(hdr, hdr));
					north.add(locHeaderInps[x]);
				}
				searchLabel = new ELabel("program_help", ImageLoader.getImageIcon("dialog_question_circle_small1.gif"));
				searchLabel.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						displaySearchInfo();
					}
				});
				north.add(searchLabel);
			}
		} else {
			locationInp = new InputField("location Input", null, 35, false);
			locationInp.setPreferredWidth(15);
			locationInp.setEditable(false);
			String location = "";
			// With no single position, the location box shows a placeholder instead of a location
			// id.
			if (oneLocPos > 0) {
				location = dispLocs.get(oneLocPos).toString();
			} else {
				location = "**Selected Range**";
			}
			locationInp.setValue(location);
			north.add(locationInp);
		}
		return north;
	}
	//-----------------------------------------------------------------------
	public void displaySearchInfo() {
		// Lists every non-empty heading, followed by a note that numeric formats accept EVEN or
		// ODD as search values.
		String msg = "Search on location ";
		int cnt = headings.dcount();
		for (int x = 1; x <= cnt; x++) {
			if (!headings.toString(x).isEmpty()) {
				if (x > 1) {
					msg += ", ";
				}
				msg += headings.toString(x);
			}
		}
		msg += ".\n\nOn numeric formats you can search by EVEN or ODD numbers.";
		msg += "\nFor example EVEN would return 2,4,6.";
		EclipseOptionPane.showMessageDialog("searchHelp", this, msg, "Search Help", EclipseOptionPane.INFORMATION_MESSAGE);
	}
	//-----------------------------------------------------------------------
	// generate layout
	public JPanel westPanel() {
		// Every editable input added here is registered with addViewOnlyComponent and with this
		// pane as change listener, so edits reach inputValueChanged.
		westPanel = new InputPanel();
		westPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		//zone
		zoneInp = new InputField("Zone Input", new Validation("", "MCU"), 11, true);
		zoneInp.setPreferredWidth(11);
		zoneInp.addInputChangeListener(this);
		addViewOnlyComponent(zoneInp);
		westPanel.add("Zone", zoneInp);
		//pick_group
		pickGroupInp = new InputField("Pick Group Input", new Validation("", "MCU"), 2, true);
		pickGroupInp.addInputChangeListener(this);
		addViewOnlyComponent(pickGroupInp);
		westPanel.add("Pick Group", pickGroupInp);
		//sort_prefix
		sortPrefixInp = new InputField("Sort Prefix Input", new Validation("", "MCU"), 11, true);
		sortPrefixInp.addInputChangeListener(this);
		addViewOnlyComponent(sortPrefixInp);
		westPanel.add("Sort Prefix", sortPrefixInp);
		//Sort_order
		sortOrderInp = new InputField("Sort Order Input", new Validation("D:,A,D", "MCU"), 11, true);
		sortOrderInp.addInputChangeListener(this);
		addViewOnlyComponent(sortOrderInp);
		westPanel.add("Sort Order", sortOrderInp);
		//maxQuantity
		maxQuantityInp = new InputField("Max Quantity Input", new Validation("", "ML0"), 11, true);
		maxQuantityInp.addInputChangeListener(this);
		addViewOnlyComponent(maxQuantityInp);
		westPanel.add("Max Quantity", maxQuantityInp);
		//LocationClass
		locationClassInp = new InputField("Location Class Input", new Validation("C:LOC.CLASSES", "MCU"), 11, true);
		addViewOnlyComponent(locationClassInp);
		locationClassInp.addInputChangeListener(this);
		westPanel.add("Location Class", locationClassInp);
		//Product Limit
		productLimitInp = new InputField("Product Limit Input", new Validation("", "ML0"), 11, true);
		productLimitInp.addInputChangeListener(this);
		addViewOnlyComponent(productLimitInp);
		westPanel.add("Product Limit", productLimitInp);
		//No Put-Away
		noPutAwayInp = new InputField("No Put-Away Input", new DataValidation(",Yes,No"), 11, true);
		noPutAwayInp.addInputChangeListener(this);
		addViewOnlyComponent(noPutAwayInp);
		westPanel.add("No Put-Away", noPutAwayInp);
		//PRICE.LINE
		Validation pVal = new Validation("PRICE.LINE,1", "MCU");
		pVal.setMultiConversion("TPRICE.LINE;X;1;1");
		priceLineInp = new InputField("Price Line Input", pVal, 20, true, "Price Line Input", "");
		priceLineInp.addInputChangeListener(this);
		addViewOnlyComponent(priceLineInp);
		westPanel.add("Price Line", priceLineInp);
		//Max Pick Quantity
		maxPickQuanInp = new InputField("Max Pick Quantity Input", new Validation("", "ML0"), 11, true);
		maxPickQuanInp.addInputChangeListener(this);
		addViewOnlyComponent(maxPickQuanInp);
		westPanel.add("Max Pick Quantity", maxPickQuanInp);
		//Rank
		rankInp = new InputField("Rank Input", new Validation("", "MCU"), 20, true);
		rankInp.addInputChangeListener(this);
		addViewOnlyComponent(rankInp);
		westPanel.add("Rank", rankInp);
		//Require Qty
		requireQtyInp = new InputField("Require Qty Input", new DataValidation(",Yes,No"), 20, true);
		requireQtyInp.addInputChangeListener(this);
		addViewOnlyComponent(requireQtyInp);
		westPanel.add("Require Qty", requireQtyInp);
		return westPanel;
	}
	//-----------------------------------------------------------------------
	// generate layout
	public JPanel eastPanel() {
		EDynArray printlist = new EDynArray();
		EDynArray printlistID = new EDynArray();
		eastPanel = new InputPanel();
		eastPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.GRAY));
		//printer list
		try {
			// The subroutine returns the printer list in argument 0 and their ids in argument 1;
			// if the call fails, the error is shown and logged, and the printer validation is
			// built from an empty list.
			EclipseSubroutine subr = new EclipseSubroutine("UT.GET.PRINTERS", 2);
			subr.call();
			printlist.setValue(subr.getArg(0));
			printlistID.setValue(subr.getArg(1));
		} catch (Exception ex) {
			String msg = "Could not call UT.GET.PRINTERS subroutine";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		//Excl from RF Pick
		EDynArray pkqOpts = new EDynArray();
		// Only the first word of each option is kept when it is chosen: inputValueChanged stores
		// "Y", "I" or blank in attribute exlRf.
		pkqOpts.set(1, 1, "Yes    - Exclude RF Picking");
		pkqOpts.set(1, 2, "No     - Include RF Picking");
		pkqOpts.set(1, 3, "InProc - Exclude RF Picking | Include In Process");
		exclInp = new InputField("Excl from RF Pick Input", new DataValidation(pkqOpts), 6, true);
		exclInp.addInputChangeListener(this);
		addViewOnlyComponent(exclInp);
		exclInp.setPreferredWidth(8);
		eastPanel.add("Excl from RF Pick", exclInp);
		//printer_number
		prinNumInp = new InputField("Printer Number Input", new Validation("D:, " + printlist, ""), 7, true);
		prinNumInp.addInputChangeListener(this);
		addViewOnlyComponent(prinNumInp);
		eastPanel.add("Printer Number", prinNumInp);
		//exclude_staging_loc
		exclStaInp = new InputField("Excl Staging Loc Input", null, 12, true);
		exclStaInp.addInputChangeListener(this);
		addViewOnlyComponent(exclStaInp);
		eastPanel.add("Excl Staging Loc", exclStaInp);
		//print Yard Ticket
		printYardInp = new InputField("Print Yard Ticket Input", new DataValidation(",Yes,No"), 20, true);
		printYardInp.addInputChangeListener(this);
		addViewOnlyComponent(printYardInp);
		eastPanel.add("Print Yard Ticket", printYardInp);
		//separator
		eastPanel.addSeparator();
		//height
		heightInp = new NumberInput("Height Input", 2, 2, true);
		heightInp.setIntegerPlaces(8);
		heightInp.addInputChangeListener(this);
		heightInp.setNegativesAllowed(true);
		addViewOnlyComponent(heightInp);
		eastPanel.add("Height", heightInp);
		//width
		widthInp = new NumberInput("Width Input", 2, 2, true);
		widthInp.addInputChangeListener(this);
		widthInp.setNegativesAllowed(true);
		addViewOnlyComponent(widthInp);
		widthInp.setIntegerPlaces(8);
		eastPanel.add("Width", widthInp);
		//length
		lengthInp = new NumberInput("Length Input", 2, 2, true);
		lengthInp.addInputChangeListener(this);
		lengthInp.setNegativesAllowed(true);
		addViewOnlyComponent(lengthInp);
		lengthInp.setIntegerPlaces(8);
		eastPanel.add("Length", lengthInp);
		//maxweight
		maxWeightInp = new NumberInput("Maximum Weight Input", 4, 4, true);
		maxWeightInp.addInputChangeListener(this);
		maxWeightInp.setNegativesAllowed(true);
		addViewOnlyComponent(maxWeightInp);
		maxWeightInp.setIntegerPlaces(6);
		eastPanel.add("Maximum Weight", maxWeightInp);
		//max load
		maxLoadFactInp = new NumberInput("Maximum Load Factor Input", 4, 4, true);
		maxLoadFactInp.addInputChangeListener(this);
		maxLoadFactInp.setNegativesAllowed(true);
		addViewOnlyComponent(maxLoadFactInp);
		maxLoadFactInp.setIntegerPlaces(6);
		eastPanel.add("Maximum Load Factor", maxLoadFactInp);
		//separator
		eastPanel.addSeparator();
		//current qty
		currentQtyInp = new NumberInput("Current Qty Input", 0, 0, true);
		currentQtyInp.addInputChangeListener(this);
		currentQtyInp.setEnabledReal(false);
		currentQtyInp.setNegativesAllowed(true);
		eastPanel.add("Current Qty", currentQtyInp);
		//current weight
		currentWeightInp = new NumberInput("Current Weight Input", 4, 4, true);
		currentWeightInp.addInputChangeListener(this);
		currentWeightInp.setEnabledReal(false);
		currentWeightInp.setNegativesAllowed(true);
		eastPanel.add("Current Weight", currentWeightInp);
		//current load
		currentLoadFactInp = new NumberInput("Current Load Factor Input", 4, 4, true);
		currentLoadFactInp.addInputChangeListener(this);
		currentLoadFactInp.setEnabledReal(false);
		currentLoadFactInp.setNegativesAllowed(true);
		eastPanel.add("Current Load Factor", currentLoadFactInp);
		return eastPanel;
	}
	//-----------------------------------------------------------------------
	// generate layout
	public JPanel southPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		// The button text doubles as the action command that actionPerformed compares against
		// "Search" or "Save".
		if (search) {
			actionButton = new EButton("Search", "Search", 'S', this);
		} else {
			actionButton = new EButton("Save", "Save", 'S', this);
		}
		exitButton = new EButton("Exit", "Exit", 'E', this);
		panel.add(actionButton);
		panel.add(exitButton);
		return panel;
	}
	//-----------------------------------------------------------------------
	public void updAddlSel() {
		// Copies each section header entry into value x + 1 of attribute 1 of addlSel, so section
		// 1 lands in addlSel<1,1>.
		for (int x = 0; x < headingsCnt; x++) {
			String value = locHeaderInps[x].getID();
			addlSel.set(1, x + 1, value);
		}
		// Maps each dispAttbs field back to its addlSel attribute through the two parallel lists;
		// for example, entry 7 copies dispAttbs<32> (max pick qty) into addlSel<8>.
		int updCT = Tools.dcount(dispAttbsArray, '\u00fe');
		for (int updCTX = 1; updCTX <= updCT; updCTX++) {
			addlSel.set(addlSelArray.get(updCTX).toInt(), dispAttbs.get(dispAttbsArray.get(updCTX).toInt()));
		}
	}
	//----------------------------------------------------------------------
	public void setSearchDisplay() {
		// Reverse of updAddlSel: restores the header inputs from addlSel<1> and fills dispAttbs
		// from addlSel by the same map, so entry 1 copies addlSel<2> into dispAttbs<7> (zone).
		for (int x = 0; x < headingsCnt; x++) {
			locHeaderInps[x].setValue(addlSel.toString(1, x + 1));
		}
		int updCT = Tools.dcount(dispAttbsArray, '\u00fe');
		for (int updCTX = 1; updCTX <= updCT; updCTX++) {
			dispAttbs.set(dispAttbsArray.get(updCTX).toInt(), addlSel.get(addlSelArray.get(updCTX).toInt()));
		}
	}
	//----------------------------------------------------------------------
	public void setDispAttbs() {
		int tmpCT, ct1, ct2;
		if (oneLocPos > 0) {
			int attbCT = Tools.dcount(lData.get(oneLocPos), '\u00fd');
			for (int attbCTX = 1; attbCTX <= attbCT; attbCTX++) {
				dispAttbs.set(attbCTX, lData.get(oneLocPos, attbCTX));
			}
		} else {
			// Range mode: the reference record is the first position whose selIds entry holds '1',
			// defaulting to 1; only positions from that one to locCT are compared.
			int pos = Tools.locate(Character.valueOf('1'), selIds, 1);
			if (pos < 1) {
				pos = 1;
			}
			EDynArray tmpRec = new EDynArray(lData.get(pos));
			ct2 = Tools.dcount(tmpRec, '\u00fd');
			// Each selected location is compared with the reference over the wider of the two
			// value counts, so an attribute present in only one of them also counts as differing.
			for (int locCTX = pos; locCTX <= locCT; locCTX++) {
				if (!(selIds.toString(locCTX).isEmpty())) {
					ct1 = Tools.dcount(lData.get(locCTX), '\u00fd');
					if (ct1 > ct2) {
						tmpCT = ct1;
					} else {
						tmpCT = ct2;
					}
					for (int attbCTX = 1; attbCTX <= tmpCT; attbCTX++) {
						// attributes already marked as differing stay "***"
						if (!dispAttbs.toString(attbCTX).startsWith("*")) {
							if (!(lData.get(locCTX, attbCTX).equals(tmpRec.get(1, attbCTX)))) {
								dispAttbs.set(attbCTX, "***");
							} else {
								dispAttbs.set(attbCTX, lData.get(locCTX, attbCTX));
							}
						}
					}
				}
			}
		}
	}
	//----------------------------------------------------------------------
	public void getTotals() {
		//get_totals_block
		if (!(dispLocs.equals("")) && !search) {
			// Single location: LOC.DB.GET.QTY returns an error text in argument 0, part numbers in
			// 3, quantities in 4, weight in 6 and load in 7; if the call fails, the error is shown
			// and logged, and the totals keep their earlier values.
			EDynArray partNos = new EDynArray();
			if (oneLocPos > 0) {
				try {
					EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.GET.QTY", 8);
					subr.setArg(1, dispLocs.get(oneLocPos));
					subr.setArg(2, branch);
					subr.setArg(3, partNos);
					subr.setArg(5, (oneLocPos));
					subr.call();
					errmsg = subr.getArg(0);
					partNos.setValue(subr.getArg(3));
					totQty.setValue(subr.getArg(4));
					totWeigth.setValue(subr.getArg(6));
					totLoad.setValue(subr.getArg(7));
				} catch (Exception ex) {
					String msg = "Could not call LOC.DB.GET.QTY subroutine";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
				}
				// Attribute 1 of the returned quantities is summed into one number, so the Current
				// Qty input gets a single total.
				double totQt = Tools.sum(totQty.get(1));
				totQty = new EDynArray(totQt);
			} else {
				// A range has no combined totals; display then shows blank weight and load as "0".
				totQty.setValue("");
				totWeigth.setValue("");
				totLoad.setValue("");
			}
		}
	}
	//----------------------------------------------------------------------
	public void display() {
		// Pushes dispAttbs into the inputs. A value starting with "*" means the selected locations
		// differ: most fields show "***", and pick group shows "**".
		zoneInp.setValue(dispAttbs.get(zone));
		prinNumInp.setValue(dispAttbs.get(printer));
		exclStaInp.setValue(dispAttbs.get(stgLoc));
		if (dispAttbs.toString(pckGrp).startsWith("*")) {
			pickGroupInp.setValue("**");
		} else {
			pickGroupInp.setValue(dispAttbs.get(pckGrp));
		}
		sortPrefixInp.setValue(dispAttbs.get(sortPrefix));
		sortOrderInp.setValue(dispAttbs.get(sortOrder));
		// When sort prefixes differ, both sort inputs are locked, because validSortOrder ties
		// every location with a prefix to a single sort order.
		if (sortPrefixInp.getID().startsWith("*")) {
			sortPrefixInp.setEditable(false);
			sortOrderInp.setEditable(false);
		}
		maxQuantityInp.setValue(dispAttbs.get(maxQty));
		rankInp.setValue(dispAttbs.get(rank));
		locationClassInp.setValue(dispAttbs.get(locClass));
		// Blank dimensions, weight and load show as "0", but dispAttbs keeps the blank until an
		// edit changes it.
		if (dispAttbs.toString(height).equals("")) {
			heightInp.setValue("0");
		} else {
			heightInp.setValue(dispAttbs.get(height));
		}
		if (dispAttbs.toString(width).equals("")) {
			widthInp.setValue("0");
		} else {
			widthInp.setValue(dispAttbs.get(width));
		}
		if (dispAttbs.toString(depth).equals("")) {
			lengthInp.setValue("0");
		} else {
			lengthInp.setValue(dispAttbs.get(depth));
		}
		if (dispAttbs.toString(maxWeight).equals("")) {
			maxWeightInp.setValue("0");
		} else {
			maxWeightInp.setValue(dispAttbs.get(maxWeight));
		}
		if (dispAttbs.toString(maxLoad).equals("")) {
			maxLoadFactInp.setValue("0");
		} else {
			maxLoadFactInp.setValue(dispAttbs.get(maxLoad));
		}
		currentQtyInp.setValue(totQty);
		if (totWeigth.toString().equals("")) {
			currentWeightInp.setValue("0");
		} else {
			currentWeightInp.setValue(totWeigth);
		}
		if (totLoad.toString().equals("")) {
			currentLoadFactInp.setValue("0");
		} else {
			currentLoadFactInp.setValue(totLoad);
		}
		priceLineInp.setValue(dispAttbs.get(prcLn).raise(1));
		if (dispAttbs.toString(reqQty).startsWith("*")) {
			requireQtyInp.setValue("***");
		} else {
			// Yes/No flags are stored as "1" for Yes; any other stored value, blank included,
			// displays as No.
			if (dispAttbs.toString(reqQty).equals("1")) {
				requireQtyInp.setValue("Yes");
			} else {
				requireQtyInp.setValue("No");
			}
		}
		if (dispAttbs.toString(exlRf).startsWith("*")) {
			exclInp.setValue("***");
		} else {
			// "Y" shows Yes, "I" shows InProc, and anything else, blank included, shows No.
			switch (dispAttbs.get(exlRf).toString()) {
				case "Y":
					exclInp.setValue("Yes");
					break;
				case "I":
					exclInp.setValue("InProc");
					break;
				default:
					exclInp.setValue("No");
					break;
			}
		}
		if (dispAttbs.toString(maxPckQty).startsWith("*")) {
			maxPickQuanInp.setValue("***");
		} else {
			maxPickQuanInp.setValue(dispAttbs.get(maxPckQty));
		}
		if (dispAttbs.toString(prtYrdTkt).startsWith("*")) {
			printYardInp.setValue("***");
		} else {
			if (dispAttbs.toString(prtYrdTkt).equals("1")) {
				printYardInp.setValue("Yes");
			} else {
				printYardInp.setValue("No");
			}
		}
		//product limit
		if (dispAttbs.toString(prdLimit).startsWith("*")) {
			productLimitInp.setValue("***");
		} else {
			productLimitInp.setValue(dispAttbs.get(prdLimit));
		}
		if (dispAttbs.toString(noPutAway).startsWith("*")) {
			noPutAwayInp.setValue("***");
		} else {
			if (dispAttbs.toString(noPutAway).equals("1")) {
				noPutAwayInp.setValue("Yes");
			} else {
				noPutAwayInp.setValue("No");
			}
		}
		// The printer and staging inputs are enabled only when exclusion from RF picking is set,
		// that is, when exlRf is not blank and not "0"; a mixed "***" value also enables them.
		if (dispAttbs.toString(exlRf).equals("") || dispAttbs.toString(exlRf).equals("0")) {
			prinNumInp.setEnabled(false);
			exclStaInp.setEnabled(false);
		} else {
			prinNumInp.setEnabled(true);
			exclStaInp.setEnabled(true);
		}
	}
	//----------------------------------------------------------------------
	@Override
	public void beforeFrameOpened() {
		// Before the window shows, a range with differing sort prefixes must be accepted by the
		// user, or the window closes; super.beforeFrameOpened runs in both cases.
		if ((!search) && (!dispLocs.toString().equals(""))) {
			if (dispAttbs.toString(sortPrefix).startsWith("*")) {
				int op = EclipseOptionPane.showConfirmDialog("eopConfirmdialog", this,
						"Sort Prefix fields are not the same among selected locations. \n" +
						"You cannot make changes to this field or to the Sort Order field unless they are the same. \n" +
						"Continue with current selection?");
				if (op != EclipseOptionPane.OK_OPTION) {
					parent_frame.closeWindow(true);
				}
			}
		}
		super.beforeFrameOpened();
	}
	//-------------------------------------------------------------------------
	public boolean validSortOrder() {
		// Called after the caller has already put the new prefix or order into dispAttbs; it
		// returns false only when the user declines, and it accepts without asking in search mode
		// or when there are no locations.
		if (!search) {
			if (!(dispLocs.toString().equals(""))) {
				String stck = dispAttbs.get(sortPrefix).toString().trim();
				String orck = dispAttbs.get(sortOrder).toString().trim();
				int op = EclipseOptionPane.showConfirmDialog("eopYNdiag", this,
						"All locations with same sort prefix must have same sort order. \n" +
						"Locations with sort prefix '" + stck + "' will have sort order updated to '" + orck + "'.\n" +
						"Do you want to continue?",
						getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (op != EclipseOptionPane.YES_OPTION) {
					return false;
				} else {
					//srt_ord_locs WILL BECOME PROPER sort ORDER IN caller
					int cklnCT = Tools.dcount(lData, '\u00fe');
					for (int ckx = 1; ckx <= cklnCT; ckx++) {
						String ls = lData.get(ckx, sortPrefix).toString().trim();
						if (stck.equals(ls)) {
							if (!(lData.get(ckx, sortOrder).toString().trim().equals(orck))) {
								lData.set(ckx, sortOrder, orck);
							}
						}
					}
					// Keep list of locs that got re-sorted for return cross
					int pos = Tools.locate(stck, srtOrdLocs.get(1), 1);
					if (pos > 0) {
						srtOrdLocs.set(2, pos, orck);
					} else {
						srtOrdLocs.set(1, -1, stck);
						srtOrdLocs.set(2, -1, orck);
					}
				}
			}
		}
		return true;
	}
	//---------------------------------------------------------------------
	public boolean checkChanged(String oneField) {
		// Applies dispAttbs to lData, validates each selected location (or the single one) and
		// stops at the first failure, then restores lData, so nothing is committed here. updLData
		// may still have blanked "0" entries in dispAttbs.
		if (!(dispLocs.toString().equals(""))) {
			boolean checkOk = true;
			EDynArray savLdata = new EDynArray(lData);
			updLData();
			if (oneLocPos <= 0) {
				for (int locCTX = 1; locCTX <= locCT; locCTX++) {
					if (!(selIds.toString(locCTX).isEmpty()) && (!checkOneLoc(locCTX, oneField))) {
						checkOk = false;
						break;
					}
				}
			} else {
				if (!(checkOneLoc(oneLocPos, oneField))) {
					checkOk = false;
				}
			}
			lData = savLdata;
			return checkOk;
		}
		return true;
	}
	//----------------------------------------------------------------------
	public boolean checkOneLoc(int pos, String oneField) {
		EDynArray adjLoc, orgDataLoc;
		// Unchanged locations pass without a server call; only a location whose adjusted fields
		// differ from orgData is sent for checking.
		adjLoc = new EDynArray(lData.get(pos).raise(1));
		orgDataLoc = new EDynArray(orgData.get(pos).raise(1));
		if (!adjLoc.equals(orgDataLoc)) {
			try {
				// The subroutine gets the location id, branch, adjusted fields and the name of the
				// edited field; an empty argument 0 means valid, and otherwise the message is
				// folded to 70 columns and shown.
				EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.VFY.VALID.LOC", 8);
				subr.setArg(1, dispLocs.get(pos, 1)); //position 1 map 1
				subr.setArg(2, branch);
				subr.setArg(5, adjLoc);
				subr.setArg(7, oneField);
				subr.call();
				String errmsg = subr.getArg(0);
				if (errmsg.equals("")) {
					return true;
				}
				String errTitle = getTitle() + "  " + dispLocs.get(pos, 1);
				errmsg = Tools.fold(errmsg, 70);
				EclipseOptionPane.showErrorMessage("eopErrMsg", this, Tools.raise(errmsg), errTitle);
				return false;
			} catch (Exception ex) {
				String msg = "Could not call LOC.DB.VFY.VALID.LOC subroutine";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
				LOGGER.error(msg, ex, addlInfo);
				// A failed call rejects the change, unlike verifySection, which accepts on
				// failure.
				return false;
			}
		} else {
			return true; // no changes
		}
	}
	//-----------------------------------------------------------------------
	//res_postroutine
	public void updLData() {
		// Only attributes 7 and up are written back, and entries starting with "*" are skipped, so
		// mixed values keep each location's own data; "0" is stored as blank everywhere except
		// attribute 24.
		int dispCT = Tools.dcount(dispAttbs, '\u00fe');
		if (oneLocPos > 0) {
			for (int dispCTX = 7; dispCTX <= dispCT; dispCTX++) {
				if (!dispAttbs.get(dispCTX).toString().startsWith("*")) {
					if ((dispCTX != 24) && dispAttbs.toString(dispCTX).equals("0")) {
						dispAttbs.set(dispCTX, "");
					}
					lData.set(oneLocPos, dispCTX, dispAttbs.get(dispCTX));
				}
			}
		} else {
			// Range mode writes only to positions whose selIds entry is non-empty; unselected
			// locations in lData are left as they are.
			for (int locCTX = 1; locCTX <= locCT; locCTX++) {
				if (!(selIds.toString(locCTX).isEmpty())) {
					for (int dispCTX = 7; dispCTX <= dispCT; dispCTX++) {
						if (!dispAttbs.toString(dispCTX).startsWith("*")) {
							if ((dispCTX != 24) && dispAttbs.toString(dispCTX).equals("0")) {
								dispAttbs.set(dispCTX, "");
							}
							lData.set(locCTX, dispCTX, dispAttbs.get(dispCTX));
						}
					}
				}
			}
		}
	}
	//------------------------------------------------------------------------
	public boolean getUpdateOK() {
		// True only after Save or a Yes answer to the save prompt in windowCloseAllowed.
		return updateOK;
	}
	//------------------------------------------------------------------------

	/**
	 * @return the srtOrdLocs
	 */
	public EDynArray getSrtOrdLocs() {
		return srtOrdLocs;
	}
	//----------------------------------------------------------------------

	/**
	 * @param srtOrdLocs the srtOrdLocs to set
	 */
	public void setSrtOrdLocs(EDynArray srtOrdLocs) {
		this.srtOrdLocs = srtOrdLocs;
	}
	//-----------------------------------------------------------------------

	/**
	 * @return the addlSel
	 */
	public EDynArray getAddlSel() {
		return addlSel;
	}
	//----------------------------------------------------------------------

	/**
	 * @param addlSel the addlSel to set
	 */
	public void setAddlSel(EDynArray addlSel) {
		this.addlSel = addlSel;
	}
	//-----------------------------------------------------------------------

	/**
	 * @return the lData
	 */
	public EDynArray getlData() {
		return lData;
	}
	//-----------------------------------------------------------------------

	/**
	 * @param lData the lData to set
	 */
	public void setlData(EDynArray lData) {
		this.lData = lData;
	}
	//----------------------------------------------------------------------

	/**
	 * @return the selIds
	 */
	public EDynArray getSelIds() {
		return selIds;
	}
	//----------------------------------------------------------------------

	/**
	 * @param selIds the selIds to set
	 */
	public void setSelIds(EDynArray selIds) {
		this.selIds = selIds;
	}
	//----------------------------------------------------------------------

	/**
	 * @return the searchOK
	 */
	public boolean getSearchOK() {
		// True only after the Search button has copied the criteria into addlSel.
		return searchOK;
	}
	//----------------------------------------------------------------------
	/**
	 * Handles the Exit, Save and Search buttons.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		final String cmd = evt.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			// changed is cleared before closing, so windowCloseAllowed finds nothing unsaved if it
			// runs during the close.
			updLData();
			changed = false;
			updateOK = true;
			closeWindow();
		} else if (cmd.equals("Search")) {
			updAddlSel();
			searchOK = true;
			closeWindow();
		}
	}
	//----------------------------------------------------------------------
	/**
	 *this method is called on the change of inputfield for the InputChangeListeners and do the core operation here
	 */
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		// Events whose old and new ids match are ignored; any real change sets changed, even for
		// an edit that a check later reverts.
		if (!(e.getOldID().equals(e.getNewID()))) {
			changed = true;
			if (src.equals(zoneInp)) {
				dispAttbs.set(zone, zoneInp.getID());
			} else if (src.equals(pickGroupInp)) {
				dispAttbs.set(pckGrp, pickGroupInp.getID());
			} else if (src.equals(sortPrefixInp)) {
				// The new prefix is stored first because validSortOrder reads it from dispAttbs;
				// if the user declines, both the attribute and the input go back to the old
				// prefix.
				String oldPrefix = dispAttbs.get(sortPrefix).toString();
				dispAttbs.set(sortPrefix, sortPrefixInp.getID());
				if (!(validSortOrder())) {
					dispAttbs.set(sortPrefix, oldPrefix);
					sortPrefixInp.setValue(oldPrefix);
				}
			} else if (src.equals(sortOrderInp)) {
				String oldSort = dispAttbs.get(sortOrder).toString();
				dispAttbs.set(sortOrder, sortOrderInp.getID());
				if (!(validSortOrder())) {
					dispAttbs.set(sortOrder, oldSort);
					sortOrderInp.setValue(oldSort);
				}
			} else if (src.equals(maxQuantityInp)) {
				String strMaxQty = maxQuantityInp.getID();
				// Blank clears the limit without checking; a number is checked by the server as
				// MAX.QTY and reverted on rejection; non-numeric text restores the old value.
				if (strMaxQty.isEmpty()) {
					dispAttbs.set(maxQty, "");
				} else if (Tools.isNumeric(strMaxQty)) {
					dispAttbs.set(maxQty, strMaxQty);
					if (!(checkChanged("MAX.QTY"))) {
						dispAttbs.set(maxQty, e.getOldID());
						maxQuantityInp.setValue(e.getOldID());
						maxQuantityInp.requestFocus(true);
					}
				} else {
					maxQuantityInp.setValue(e.getOldID());
					return;
				}
			} else if (src.equals(locationClassInp)) {
				dispAttbs.set(locClass, locationClassInp.getID());
			} else if (src.equals(productLimitInp)) {
				String strLimit = productLimitInp.getID();
				if (strLimit.isEmpty()) {
					dispAttbs.set(prdLimit, "");
				} else if (Tools.isNumeric(strLimit)) {
					dispAttbs.set(prdLimit, strLimit);
					if (!(checkChanged("LIMIT"))) {
						dispAttbs.set(prdLimit, e.getOldID());
						productLimitInp.setValue(e.getOldID());
						productLimitInp.requestFocus(true);
					}
				} else {
					productLimitInp.setValue(e.getOldID());
					return;
				}
			} else if (src.equals(noPutAwayInp)) {
				String tvAr = noPutAwayInp.getID();
				// Only "Yes" is stored as "1"; No and blank both store blank.
				if (tvAr.equals("Yes")) {
					tvAr = "1";
				} else {
					tvAr = "";
				}
				dispAttbs.set(noPutAway, tvAr);
			} else if (src.equals(priceLineInp)) {
				EDynArray newVal = new EDynArray(priceLineInp.getID());
				// The edited value is lowered before storage; on rejection, the input is reset
				// first and its id is then re-read, so dispAttbs matches what the input now shows.
				dispAttbs.set(prcLn, newVal.lower(1));
				if (!(newVal.toString().isEmpty())) {
					if (!(checkChanged("PRC.LNS"))) {
						priceLineInp.setValue(e.getOldID());
						priceLineInp.requestFocus(true);
						EDynArray oldVal = new EDynArray(priceLineInp.getID());
						dispAttbs.set(prcLn, oldVal.lower(1));
					}
				}
			} else if (src.equals(maxPickQuanInp)) {
				dispAttbs.set(maxPckQty, maxPickQuanInp.getID());
				boolean maxpck = Tools.isNumeric(maxPickQuanInp.getID());
				if (maxpck) {
					dispAttbs.set(maxPckQty, maxPickQuanInp.getID());
				} else {
					maxPickQuanInp.setValue("");
				}
			} else if (src.equals(rankInp)) {
				dispAttbs.set(rank, rankInp.getID());
			} else if (src.equals(requireQtyInp)) {
				String tvAr = requireQtyInp.getID();
				if (tvAr.equals("Yes")) {
					tvAr = "1";
				} else {
					tvAr = "";
				}
				dispAttbs.set(reqQty, tvAr);
			} else if (src.equals(exclInp)) {
				String tvAr = exclInp.getID();
				tvAr = Tools.trim(tvAr);
				// Keeps the first word of the chosen option, for example "InProc" from "InProc -
				// Exclude RF Picking | Include In Process", and stores its first letter "I"; "No"
				// also clears the printer and disables the printer and staging inputs.
				tvAr = Tools.field(tvAr, " ", 1);
				exclInp.setValue(tvAr);
				if (tvAr.equals("No")) {
					dispAttbs.set(exlRf, "");
					dispAttbs.set(printer, "");
					prinNumInp.setValue("");
					prinNumInp.setEnabled(false);
					exclStaInp.setEnabled(false);
				} else {
					String subtvAr = Tools.subString(1, 1, tvAr);
					dispAttbs.set(exlRf, subtvAr);
					prinNumInp.setEnabled(true);
					exclStaInp.setEnabled(true);
				}
			} else if (src.equals(prinNumInp)) {
				String prtNum = prinNumInp.getID();
				prtNum = Tools.trim(prtNum);
				// Keeps only the first space-separated word of the chosen printer entry.
				prtNum = Tools.field(prtNum, " ", 1);
				dispAttbs.set(printer, prtNum);
				prinNumInp.setValue(prtNum);
			} else if (src.equals(exclStaInp)) {
				dispAttbs.set(stgLoc, exclStaInp.getID());
			} else if (src.equals(printYardInp)) {
				String tvAr = printYardInp.getID();
				if (tvAr.equals("Yes")) {
					tvAr = "1";
				} else {
					tvAr = "";
				}
				dispAttbs.set(prtYrdTkt, tvAr);
			} else if (src.equals(heightInp)) {
				String oldVal = dispAttbs.get(height).toString();
				String tvAr = heightInp.getID();
				// Blank shows as "0" but is stored as blank and skips the DIMS check; on
				// rejection, the old value is restored, and a blank old value shows as "0".
				if (tvAr.equals("")) {
					heightInp.setValue("0");
				}
				dispAttbs.set(height, tvAr);
				if (!tvAr.isEmpty()) {
					if (!(checkChanged("DIMS"))) {
						dispAttbs.set(height, oldVal);
						if (oldVal.isEmpty()) {
							oldVal = "0";
						}
						heightInp.setValue(oldVal);
						heightInp.requestFocus(true);
					}
				}
			} else if (src.equals(widthInp)) {
				String oldVal = dispAttbs.get(width).toString();
				String tvAr = widthInp.getID();
				if (tvAr.equals("")) {
					widthInp.setValue("0");
				}
				dispAttbs.set(width, tvAr);
				if (!tvAr.isEmpty()) {
					if (!(checkChanged("DIMS"))) {
						dispAttbs.set(width, oldVal);
						if (oldVal.isEmpty()) {
							oldVal = "0";
						}
						widthInp.setValue(oldVal);
						widthInp.requestFocus(true);
					}
				}
			} else if (src.equals(lengthInp)) {
				String oldVal = dispAttbs.get(depth).toString();
				String tvAr = lengthInp.getID();
				if (tvAr.equals("")) {
					lengthInp.setValue("0");
				}
				dispAttbs.set(depth, tvAr);
				if (!tvAr.isEmpty()) {
					if (!(checkChanged("DIMS"))) {
						dispAttbs.set(depth, oldVal);
						if (oldVal.isEmpty()) {
							oldVal = "0";
						}
						lengthInp.setValue(oldVal);
						lengthInp.requestFocus(true);
					}
				}
			} else if (src.equals(maxWeightInp)) {
				String oldVal = dispAttbs.get(maxWeight).toString();
				String tvAr = maxWeightInp.getID();
				if (tvAr.equals("")) {
					maxWeightInp.setValue("0");
				}
				dispAttbs.set(maxWeight, tvAr);
				// Unlike the dimensions, weight and load factor are checked even when the new
				// value is blank.
				if (!(checkChanged("MAX.WT"))) {
					dispAttbs.set(maxWeight, oldVal);
					if (oldVal.isEmpty()) {
						oldVal = "0";
					}
					maxWeightInp.setValue(oldVal);
					maxWeightInp.requestFocus(true);
				}
			} else if (src.equals(maxLoadFactInp)) {
				String oldVal = dispAttbs.get(maxLoad).toString();
				String tvAr = maxLoadFactInp.getID();
				if (tvAr.equals("")) {
					maxLoadFactInp.setValue("0");
				}
				dispAttbs.set(maxLoad, tvAr);
				if (!(checkChanged("MAX.LOAD"))) {
					dispAttbs.set(maxLoad, oldVal);
					if (oldVal.isEmpty()) {
						oldVal = "0";
					}
					maxLoadFactInp.setValue(oldVal);
					maxLoadFactInp.requestFocus(true);
				}
			} else {
				// Only search-mode header inputs reach this branch; a non-empty entry that
				// verifySection rejects is reverted and refocused.
				if (search) {
					for (int x = 0; x < headingsCnt; x++) {
						if (src.equals(locHeaderInps[x])) {
							String value = locHeaderInps[x].getID();
							if (!value.isEmpty() && !(verifySection(x + 1, value))) {
								locHeaderInps[x].setValue(e.getOldID());
								locHeaderInps[x].requestFocus();
								return;
							}
							break;
						}
					}
				}
			}
		}
	}
	//-----------------------------------------------------------------------
	public boolean verifySection(int formatNum, String value) {
		try {
			// Arguments are branch, section number, value and a search flag of "1"; argument 4
			// returns an empty string for valid, "2" when Even/Odd is used on a non-numeric
			// format, or other text for an invalid value.
			EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.VERF.SECTIONS", 6);
			subr.setArg(0, branch);
			subr.setArg(2, formatNum);
			subr.setArg(3, value);
			subr.setArg(5, search ? "1" : "");
			subr.call();
			errmsg = subr.getArg(4);
			if (errmsg.equals("")) {
				return true;
			}
			if (errmsg.equals("2")) {
				EclipseOptionPane.showErrorMessage("EvenOddErr", this, "Options Even/Odd are only valid on numeric formats.");
				// The Even/Odd message is shown, but the value is still accepted.
				return true;
			}
			//show message
			int op = EclipseOptionPane.showConfirmDialog("Section", this,
					"Invalid value according to Product Location Layout Maintenance\n" +
					"the valid format for " + headings.get(formatNum) + " is " + formats.get(formatNum) + "\nDo you want to continue?",
					getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (op == EclipseOptionPane.YES_OPTION) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			String msg = "Could not call LOC.DB.VERF.SECTIONS subroutine";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			// When the call fails, the value is accepted after the error is shown and logged.
			return true;
		}
	}
	//----------------------------------------------------------------------
	/**
	 * Asks to save unsaved changes before the window closes.
	 */
	@Override
	public boolean windowCloseAllowed() {
		// Prompts only in editable detail mode with unsaved changes and at least one location; Yes
		// copies the edits into lData, No closes without them, and Cancel keeps the window open.
		if ((!search) && (!view_only && changed) && (!(dispLocs.toString().equals("")))) {
			int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
			if (ans == EclipseOptionPane.YES_OPTION) {
				updLData();
				updateOK = true;
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;
	}
	private EDynArray totWeigth = new EDynArray();
	private EDynArray totLoad = new EDynArray();
	private EDynArray addlSel;
	/**
	 * One attribute per location field at the positions named by the constants below; an entry
	 * starting with "*" marks a value that differs across the selected locations.
	 */
	private EDynArray dispAttbs = new EDynArray();
	private EDynArray lData;
	/**
	 * Original location data; checkOneLoc compares each location against it, so unchanged
	 * locations skip server validation.
	 */
	private EDynArray orgData;
	private EDynArray dispLocs;
	private EDynArray selIds;
	private EDynArray srtOrdLocs;
	private EDynArray totQty = new EDynArray();
	private EDynArray locationLayout = new EDynArray();
	private EDynArray headings = new EDynArray();
	private EDynArray formats = new EDynArray();
	private int headingsCnt = 0;
	/**
	 * Position in lData of the single location being edited, or -1 in range mode.
	 */
	private int oneLocPos = -1;
	private int locCT; //global: ct_disp_locs
	private String branch;
	private String errmsg = "";
	private boolean changed = false;
	private boolean updateOK = false;
	private boolean search = false;
	private boolean searchOK = false;
	private boolean getProdLocs = false;
	private InputPanel westPanel;
	private InputPanel eastPanel;
	private InputField branchInp;
	private InputField locationInp;
	private ELabel searchLabel;
	private EButton actionButton;
	private EButton exitButton;
	private InputField[] locHeaderInps;
	private InputField zoneInp;
	private InputField pickGroupInp;
	private InputField sortPrefixInp;
	private InputField sortOrderInp;
	private InputField maxQuantityInp;
	private InputField locationClassInp;
	private InputField productLimitInp;
	private InputField noPutAwayInp;
	private InputField priceLineInp;
	private InputField maxPickQuanInp;
	private InputField rankInp;
	private InputField requireQtyInp;
	private InputField exclInp;
	private InputField prinNumInp;
	private InputField exclStaInp;
	private InputField printYardInp;
	private NumberInput currentQtyInp;
	private NumberInput heightInp;
	private NumberInput widthInp;
	private NumberInput lengthInp;
	private NumberInput maxWeightInp;
	private NumberInput maxLoadFactInp;
	private NumberInput currentWeightInp;
	private NumberInput currentLoadFactInp;
	private static final int loc = 1;
	/**
	 * Attribute numbers shared by dispAttbs and the per-location values in lData; updLData writes
	 * back only those from 7 up.
	 */
	private static final int zone = 7;
	private static final int pckGrp = 8;
	private static final int exlRf = 9;
	private static final int printer = 10;
	private static final int sortPrefix = 11;
	private static final int sortOrder = 12;
	private static final int reqQty = 14;
	private static final int prtYrdTkt = 15;
	private static final int noPutAway = 18;
	private static final int height = 19;
	private static final int width = 20;
	private static final int depth = 21;
	private static final int maxWeight = 22;
	private static final int maxLoad = 23;
	private static final int stgLoc = 25;
	private static final int locClass = 26;
	private static final int prdLimit = 27;
	private static final int maxQty = 30;
	private static final int prcLn = 31;
	private static final int maxPckQty = 32;
	private static final int rank = 33;
	private EDynArray addlSelArray = new EDynArray("2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24");
	private EDynArray dispAttbsArray = new EDynArray("7,8,9,10,11,12,32,15,13,27,26,18,19,20,21,22,23,28,29,30,31,33,25");
	private static final String CLASS_NAME = AdditionalLocationDetail.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
