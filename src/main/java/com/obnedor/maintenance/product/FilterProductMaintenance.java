package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Product;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.PriceSheetValidation;
import com.obnedor.table.EclipseRangeTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * FilterProductMaintenance: editor for the effective-dated price data
 * of a filter product.
 *
 * <ul>
 *   <li>Price data is loaded and saved through the
 *       {@code PROD.DIMENSION.GET.DATA} / {@code PROD.DIMENSION.SAVE.DATA}
 *       subroutines, keyed by {@code productID~effectiveDate~priceSheetID}.</li>
 *   <li>The list of effective dates lives in the {@code PROD.DIM.EFF}
 *       file, keyed by {@code productID~priceSheetID} (or
 *       {@code productID~} without a price sheet).</li>
 *   <li>Filter-specific scalars: a cost multiplier and a threshold
 *       size in inches; lengths at or above the threshold are priced
 *       from the second table.</li>
 * </ul>
 *
 * <p>When opened on a child product, the parent product's data is
 * shown read-only.</p>
 */
public class FilterProductMaintenance extends ContentPane implements InputChangeListener, TableInputChangeListener, ActionListener {

	// Price tables — list area below the threshold size, and list
	// area at or above it.
	private EclipseRangeTable priceTable;
	/**
	 * Holds prices for lengths at or above the threshold size in overflowInput.
	 */
	private EclipseRangeTable overflowPriceTable;
	private JPanel priceTablePanel;
	private JPanel overflowTablePanel;

	// Filter-specific scalars: cost multiplier and threshold size
	// (inches; lengths at or above it read from overflowPriceTable).
	private NumberInput costMultiplierInput;
	private NumberInput overflowInput;

	// Effective-date list for the current price sheet, read from
	// PROD.DIM.EFF.
	private EDynArray effectiveDates;
	// True when the current price sheet has no effective-date record of
	// its own yet — drives loadData's key choice and hides the dated
	// history in selectEffectiveDate.
	private boolean isNewPriceSheet = false;

	// Current effective-date input field.
	private DateInput effDateInput;

	// Price-sheet input — the entry point that triggers doEffectiveDates.
	private InputField priceSheetInput;

	// Working Product bean: the given product, or its parent when the
	// given product is a child.
	private Product product;

	// Dirty flag — set on any input change, cleared on save.
	private boolean changed = false;
	/**
	 * Only read and written through isCanceled and setCanceled.
	 */
	private boolean canceled = false;
	// True when opened on a parent product; false when opened on a
	// child, in which case `product` is swapped to the parent.
	private boolean isParent = true;
	// "View Only" status-bar label, updated by setViewOnly.
	private JLabel viewOnlyLabel;
	// Price sheet ID: second '~' part of the price-sheet input's ID.
	private String priceSheetID;
	// Key for the PROD.DIM.EFF lookup ('productID~priceSheetID', or
	// 'productID~' when no price sheet is given).
	private String effectiveDateID;

	/**
	 * Constructs the maintenance pane bound to the given product.
	 *
	 * @param product the product to operate on
	 */
	public FilterProductMaintenance(Product product){
		this.product = product;
		// An empty child-info field means this product is itself the parent.
		isParent = product.getEField(Product.DIM_PROD_CHILD_INFO).equals("");
		// A child product works on the product named in its child info.
		if (!isParent) {
			// From here on, product.getID() is the parent's ID, so every key built below uses the
			// parent.
			this.product = new Product(product.getEField(Product.DIM_PROD_CHILD_INFO).get(1,1).toString());
		}
	}

	@Override
	public String getTitle(){
		return "Filter Product Maintenance";
	}

	/**
	 * Lets the user pick an effective date for the entered price sheet
	 * and loads its data, or prepares a new effective date.
	 */
	private void doEffectiveDates(){

		clearFields();

		// The price-sheet ID is field 2 of the '~'-delimited input ID; it may be empty.
		priceSheetID = Tools.field(priceSheetInput.getID(), "~", 2);

		if (priceSheetID == null || priceSheetID.isEmpty()) {
			// No price sheet — use the product-level key.
			effectiveDateID = product.getID() + "~";
		} else {
			effectiveDateID = product.getID() + "~" + priceSheetID;
		}

		String effDate = selectEffectiveDate();
		if (effDate.equals("")) {
			// Choosing nothing from the date menu closes the pane without asking to save.
			closeWindow(false);
			return;
		}
		if (effDate.equals("NEW")) {
			// Pre-populate the new date's data from the first stored
			// effective date, if any; otherwise start with empty data.
			if (!effectiveDates.toString(1).equals("")) {
				// Setting the date to the oldest entry first makes loadData read that date's data;
				// the date is then changed to today.
				effDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(effectiveDates.toString(1)));
				loadData();
			} else {
				setIDOnly(false);
			}
			// Default the new effective date to today.
			effDateInput.setDate(new Date());
			// Marked changed so a new effective date is saved even if nothing else is edited.
			changed = true;
			effDateInput.requestFocus();
		} else {
			effDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(effDate));
			loadData();
		}

	}

	@Override
	public void initContent(){

		setLayout(new BorderLayout());

        add(createInputPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);
        add(createStatusBar(), BorderLayout.SOUTH);

		// Starts in ID-only mode so only the price sheet can be entered until a date is picked.
		setIDOnly(true);

	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {

		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem( "Next Item", KeyEvent.VK_N, 46, this);
		menus[0].addItem( "Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem( "Exit", 120, 0, this);

		return menus;
	}

	// ActionListener for the File menu.
	@Override
	public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("Next Item")) {
			if (isExitOrChangeIDAllowed()) {
				clearFields();
				// Clears the price sheet and requires a new one before the next item can be
				// loaded.
				priceSheetInput.setValue("");
				priceSheetInput.setNullsAllowed(false);
				changed = false;
			}
        } else if (cmd.equals("Save")) {
			saveData(false);
		} else if (cmd.equals("Exit")) {
            closeWindow();
        }

	}

	// Clear all input fields + tables and restore ID-only state.
	private void clearFields(){
		effDateInput.clearValue(false);
		costMultiplierInput.clearValue(false);
		overflowInput.clearValue(false);
		priceTable.clearTable();
		overflowPriceTable.clearTable();
		setIDOnly(true);
	}

	// Builds the form: price sheet, effective date, cost multiplier
	// and threshold size.
    private InputPanel createInputPanel(){

		// Cost multiplier + threshold size — both required.
		costMultiplierInput = new NumberInput("costMultiplierInput", 3, true);
			// Both scalars are disabled in ID-only mode and required before saving.
			addIDOnlyComponent(costMultiplierInput);
			addViewOnlyComponent(costMultiplierInput);
			addRequiredField(costMultiplierInput, "A Cost Multiplier must be specified.");
		overflowInput = new NumberInput("overflowInput");
			addIDOnlyComponent(overflowInput);
			addViewOnlyComponent(overflowInput);
			addRequiredField(overflowInput, "A Threshold Size must be specified.");

	    // The price sheet is the ID field; changing it reloads everything through
	    // doEffectiveDates.
	    priceSheetInput = new InputField("priceSheetInput", new PriceSheetValidation(product), -1, true);
	        priceSheetInput.setAsInitialIDField(true);
			priceSheetInput.addInputChangeListener(this);

		effDateInput = new DateInput("effDateInput");
			effDateInput.setPreferredWidth(10);
			addIDOnlyComponent(effDateInput);
			addViewOnlyComponent(effDateInput);
			addRequiredField(effDateInput, "An Effective Date must be specified.");
			effDateInput.addInputChangeListener(this);

        costMultiplierInput.addInputChangeListener(this);
        overflowInput.addInputChangeListener(this);

        InputPanel ip = new InputPanel();

        ip.add("Price Sheet", priceSheetInput);
        ip.add("Effective Date", effDateInput);
        ip.add("Cost Multiplier", costMultiplierInput);

        JPanel maxSize = new JPanel(new GridBagLayout());
                GridBagConstraints gc = new GridBagConstraints();
                gc.gridx = 0;
                gc.gridy = 0;
				gc.weighty = 0;
				gc.ipadx = 1;
                gc.anchor = GridBagConstraints.NORTH;
                gc.fill = GridBagConstraints.BOTH;
                gc.weightx = 1.0;
                maxSize.add(overflowInput, gc);
                gc.weightx = 0.0;
                gc.gridx++;
                gc.insets = new Insets( 2,2,2,2);
                maxSize.add(new JLabel( "in"), gc);
        ip.add("Threshold Size", maxSize);

        priceSheetInput.requestFocus();

        return ip;

    }

	// Builds the price-table panel: left = list area (length below the
	// threshold), right = threshold list area (length at or above it).
	// The border titles get the threshold value once it is loaded or
	// changed.
    private JPanel createTablePanel(){

		EclipseTableColumn[] priceCols = new EclipseTableColumn[1];
		EclipseTableColumn[] ovrflCols = new EclipseTableColumn[1];
		priceCols[0] = TableColumnFactory.createNumberColumn("Price", 6, 2, 0, true, -1);
		ovrflCols[0] = TableColumnFactory.createNumberColumn("Price", 6, 2, 0, true, -1);

		// Both tables use LESS_THAN_EQUAL_TO_MAX ranges; their maximums are saved as arguments 2
		// and 3.
		priceTable = new EclipseRangeTable(this, priceCols, 0, EclipseRangeTable.RangeOptions.LESS_THAN_EQUAL_TO_MAX );
		priceTable.addTableInputChangeListener(this);
		overflowPriceTable = new EclipseRangeTable(this, ovrflCols, 0, EclipseRangeTable.RangeOptions.LESS_THAN_EQUAL_TO_MAX );
		overflowPriceTable.addTableInputChangeListener(this);

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
   		gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;

        JPanel gridPanel = new JPanel(new GridBagLayout());

			// Default (under-threshold) table.
        	priceTablePanel = new JPanel(new BorderLayout());
				priceTablePanel.add(priceTable.getScrollContainer(), BorderLayout.CENTER);
				priceTablePanel.setBorder(BorderFactory.createTitledBorder("List Area Price"));
				priceTablePanel.setPreferredSize(new Dimension(250,300));

        	gridPanel.add(priceTablePanel, gc);

			gc.gridx++;

			// Overflow (at-or-over-threshold) table.
        	overflowTablePanel = new JPanel(new BorderLayout());
				overflowTablePanel.add(overflowPriceTable.getScrollContainer(), BorderLayout.CENTER);
				overflowTablePanel.setBorder(BorderFactory.createTitledBorder("Threshold List Area Price"));
				overflowTablePanel.setPreferredSize(new Dimension(250,300));

        	gridPanel.add(overflowTablePanel, gc);

        return gridPanel;

    }

	@Override
	public void inputValueChanged(InputChangeEvent e){
		Object src = e.getSource();
		// Price-sheet changes do not set changed; doEffectiveDates decides that.
		if (src.equals(priceSheetInput)) {
			// A new price sheet starts the effective-date selection.
			doEffectiveDates();
		} else if (src.equals(overflowInput)) {
			// Update both border titles with the new threshold.
        	priceTablePanel.setBorder(BorderFactory.createTitledBorder("List Area Price (Length < " + overflowInput.getDisplayString() + "\")"));
			// Both titles are updated together so the two tables always show the same threshold.
			overflowTablePanel.setBorder(BorderFactory.createTitledBorder("Threshold List Area Price (Length >= " + overflowInput.getDisplayString() + "\")"));
			changed = true;
		}
		else {
			changed = true;
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) { changed = true; }

	/**
	 * Saves the current data if anything changed.
	 * @param cancelAllowed whether to ask the user before saving
	 * @return {@code false} when required fields are missing or the save fails
	 */
	public boolean saveData(boolean cancelAllowed) {

		// Nothing changed means nothing is saved, and closing or moving on is allowed.
		if ( !changed ) return true;
		// If the user declines, the edits are dropped but close is still allowed.
		if ( cancelAllowed && !confirmSaveChanges() ) return true;
		// Returning false here blocks the close while required fields are empty.
		if ( !checkRequiredFields() ) return false;

		// A new effective date is also added to PROD.DIM.EFF.
		if ( isNewEffectiveDate() ) saveEffDates();

		try {
			// Arguments 6, 7, 10 and 11 are left unset for filters.
			String effDate = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
			EclipseSubroutine subr = new EclipseSubroutine("PROD.DIMENSION.SAVE.DATA", 12);
			// The key is productID~effDate~priceSheetID; with no price sheet it ends in '~'.
			subr.setArg(0, product.getID() + "~" + effDate + "~" + priceSheetID);
			subr.setArg(1, "FILTER");
			subr.setArg(2, priceTable.getMaximumRanges());
			subr.setArg(3, overflowPriceTable.getMaximumRanges());
			subr.setArg(4, getPriceTableData());
			subr.setArg(5, costMultiplierInput.getID());
			subr.setArg(8, overflowInput.getID());
			subr.setArg(9, getOverflowPriceTableData());
			subr.call();
			// changed stays true when the call throws, and false is returned so the pane stays open.
			changed = false;
		} catch(Exception e) {
			e.printStackTrace();
			EclipseOptionPane.showErrorMessage(this, "Error encountered while calling PROD.DIMENSION.SAVE.DATA.");
			return false;
		}

		return true;

	}

	// Reduces the range table's data to a single-column EDynArray of
	// prices.
	public EDynArray getPriceTableData() {
		EDynArray scrubbedData = new EDynArray();
		// ct counts the rows; only subvalue 1 of column 1 is kept for each row.
		int ct = priceTable.getDataWithoutRanges().dcount();
		for (int i=1; i<=ct; i++) {
			// getDataWithoutRanges is called again on every pass.
			scrubbedData.set(i, priceTable.getDataWithoutRanges().get(i, 1, 1));
		}
		return scrubbedData;
	}

	// Threshold-table mirror of getPriceTableData().
	public EDynArray getOverflowPriceTableData() {
		EDynArray scrubbedData = new EDynArray();
		int ct = overflowPriceTable.getDataWithoutRanges().dcount();
		for (int i=1; i<=ct; i++) {
			scrubbedData.set(i, overflowPriceTable.getDataWithoutRanges().get(i, 1, 1));
		}
		return scrubbedData;
	}

	private void saveEffDates() {

		// Insert the new date into the ascending effective-date list,
		// or start a fresh list for a new price sheet.
		int effCt = effectiveDates.dcount();
		String saveDateString = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
		Integer saveDateInt = new Integer(saveDateString);
		// With dates 20, 30, 40 and a new date 35, 35 goes in before 40; a date later than all is
		// appended at the last pass.
		if (effCt != 0 && !isNewPriceSheet) {
			for (int e=1; e<=effCt; e++) {
				// Stored dates must parse as integers, or a NumberFormatException ends the save.
				Integer checkDate = new Integer(effectiveDates.get(e).toString());
				if (checkDate > saveDateInt) {
					effectiveDates.insert(e, saveDateString);
					break;
				} else if (e == effCt) {
					effectiveDates.append(saveDateString);
				}
			}
		// New price sheet — overwrite entirely.
		} else {
			// A new price sheet's list may hold the product-level dates read in getEffectiveDates;
			// they are thrown away here.
			effectiveDates.clearValue();
			effectiveDates.set(1, saveDateString);
		}
		// The key is effectiveDateID, so a new sheet's record is written under its own sheet key.
		Tools.writeRecord("PROD.DIM.EFF", effectiveDateID, effectiveDates);
		isNewPriceSheet = false;
	}

	/**
	 * Reads the effective dates for the current price sheet.
	 */
	private void getEffectiveDates() {

		isNewPriceSheet = false;
		effectiveDates = Tools.readRecord("PROD.DIM.EFF", effectiveDateID);

		// Falls back only when a price sheet was given and that sheet has no record of its own.
		if (effectiveDates == null && priceSheetID != null && !priceSheetID.isEmpty()) {
			// No dates for this price sheet yet — fall back to the
			// product-level record and treat the sheet as new.
			effectiveDates = Tools.readRecord("PROD.DIM.EFF", product.getID() + "~");
			// isNewPriceSheet is set only here; it is reset at the start of each lookup and by
			// saveEffDates.
			isNewPriceSheet = true;
		}

		if (effectiveDates == null) {
			// Ensures effectiveDates is never null, so callers can dcount it directly.
			effectiveDates = new EDynArray();
		}
	}

	/**
	 * Shows the effective-date menu.
	 * @return the selected date, "NEW", or empty when nothing was picked
	 */
	private String selectEffectiveDate() {

		getEffectiveDates();

		// displayDates is shown to the user; valDates holds the
		// value returned for each row.
		EDynArray displayDates = new EDynArray();
		EDynArray valDates = new EDynArray();
		int put_pos = 1;
		int dt_ct = effectiveDates.dcount();

		// NEW row at top — only available for a parent product.
		if (isParent) {
			valDates.set(1, 1, "NEW");
			displayDates.set(1, 1, "NEW");
			put_pos++;
		}

		// Existing dates newest-first. Skipped for a new price sheet.
		if (!isNewPriceSheet) {
			// Stored ascending, so walking backward shows the newest date first.
			for ( int i=dt_ct; i>=1 ; i-- ) {
				displayDates.set(1, put_pos, ToolsDateTime.convertEclipseDate(effectiveDates.get(i)));
				valDates.set(1, put_pos, effectiveDates.get(i));
				put_pos++;
			}
		}

		// Show the popup and return the picked value.
		MenuTableDialog mtd = new MenuTableDialog(this, "Effective Dates", displayDates, valDates);
		mtd.setTableSize(200,100);
		mtd.showDialog();
		return mtd.getSelectedID();

	}

	/**
	 * @return {@code true} when the entered effective date is not yet
	 *         in the effective-date list
	 */
	private boolean isNewEffectiveDate() {
		// Every date of a new price sheet counts as new, so the list gets written on the first
		// save.
		if (isNewPriceSheet) return true;
		boolean result = false;
		String effDateString = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
		int pos = Tools.locate(effDateString, effectiveDates, 1);
		// A negative locate result means the date is not in the list.
		if (pos < 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Loads both tables and the two scalars for the current effective
	 * date.
	 */
	private void loadData(){

		try {

			// A new price sheet loads the product-level data.
            String effDate = ToolsDateTime.convertDateJavaToEclipse(effDateInput.getDate());
            String productDimID;
            // A new price sheet reads the product-level data with an empty sheet part in the key.
            if (isNewPriceSheet) {
            	productDimID = product.getID() + "~" + effDate + "~";
            } else {
            	productDimID = product.getID() + "~" + effDate + "~" + priceSheetID;
            }
    		EclipseSubroutine subr = new EclipseSubroutine("PROD.DIMENSION.GET.DATA", 13);
    		subr.setArg(0, productDimID);
    		subr.setArg(1, "FILTER");
    		subr.call();

            // Argument 4 holds the prices and argument 2 the ranges; the overflow table reads
            // arguments 9 and 3, matching what saveData writes.
            priceTable.setData(new EDynArray(subr.getArg(4)), new EDynArray(subr.getArg(2)));
            overflowPriceTable.setData(new EDynArray(subr.getArg(9)), new EDynArray(subr.getArg(3)));
            costMultiplierInput.setValue(subr.getArg(5));
            overflowInput.setValue(subr.getArg(8));

            priceTablePanel.setBorder(BorderFactory.createTitledBorder("List Area Price (Length < " + overflowInput.getDisplayString() + "\")"));
            overflowTablePanel.setBorder(BorderFactory.createTitledBorder("Threshold List Area Price (Length >= " + overflowInput.getDisplayString() + "\")"));

            // A child product stays in ID-only mode, so its parent's data is view-only.
            if (isParent) { setIDOnly(false); }
            setViewOnly();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean windowCloseAllowed() { return saveData(true); }

	/**
	 * Gets the canceled.
	 * @return the canceled.
	 */
	public boolean isCanceled(){
		return canceled;
	}

	/** Sets the canceled flag. */
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	/** Refresh view-only display. */
	public void setViewOnly() {
		// Editing depends only on isParent; the label below depends on ID-only mode.
		priceTable.setEditable(isParent);
		overflowPriceTable.setEditable(isParent);
        if (isIDOnly()) {
            viewOnlyLabel.setText("View Only");
        } else {
            viewOnlyLabel.setText("");
        }
	}

	// Build the status bar — Product code paired with view-only flag.
    private Component createStatusBar(){

        EclipseStatusBar bar = new EclipseStatusBar();

        bar.add("Product : ", new JLabel(product.getID()), 0.8);

		// Must run before getViewOnlyLabel so that a child product starts with the view-only
		// label.
		if (!isParent) { setIDOnly(true); }
		viewOnlyLabel = getViewOnlyLabel();
		bar.add("", viewOnlyLabel, 0.2);

        return bar;

    }

	/**
	 * Asks the user whether to save the changes.
	 * @return {@code true} when the user chose to save
	 */
	private boolean confirmSaveChanges(){

        int save_changes = EclipseOptionPane.showConfirmDialog(
							"saveChanges",
							this,
							"Changes have been made. Do you want to save the changes?",
							getTitle(),
							EclipseOptionPane.YES_NO_OPTION,
							EclipseOptionPane.QUESTION_MESSAGE);

		// 6 is the value the dialog returns when the user chooses to save.
		if (save_changes == EclipseOptionPane.YES_OPTION) {
			return true;
		}

		return false;
	}

	/**
	 * Offers to save pending changes before moving on.
	 * @return the allowed flag
	 */
	private boolean isExitOrChangeIDAllowed(){

		// If the user declines to save, true is still returned and the edits are discarded.
		if ( changed && confirmSaveChanges() ) {
			return saveData(false);
		}

		return true;
	}

}
