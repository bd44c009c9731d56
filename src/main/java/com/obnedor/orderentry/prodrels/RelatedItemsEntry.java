/*
 * Runs the Product Relationships dialog for one order line. It loads the line's parent product,
 * with its substitutes and related items, into a RelatedItems model and shows them in three
 * panels: parent, substitutes and related items. It reports SAVE or CANCEL as its return value.
 * Selection events from the two list panels switch the active model between the original parent
 * and a chosen substitute. windowCloseAllowed is where the required-items prompt, the PIL check
 * and saveData run. A caller such as doViewRelatedSub reads the chosen substitute afterwards.
 * initContent must run before frameOpened, because loading fills panels that initContent builds.
 */
package com.obnedor.orderentry.prodrels;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EKeyboardFocusManager;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.inquiry.ProductSalesHistory;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OECheckPIL;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEVars;
import com.obnedor.table.EclipseTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * RelatedItemsEntry
 *     RelatedItemsEntry is the class responsible for handling Related Items and
 * Substitutes scenarios in Order Entry. It contains three panels:
 *         1) ParentPanel - Holds the "parent" product information. The "parent"
 * product being the original item included on the order, or the substitute
 * for the original.  Picture an inverted triangle with the parent at the
 * point (top) that branches out to the Subs and Related items (bottom)
 *         2) SubItemsPanel - Where all Substitutes are displayed
 *         3) RelatedItemsPanel - Where all Related Items are displayed
 * 
 */
public class RelatedItemsEntry extends ContentPane implements ActionListener, RelatedItemsSelectionListener {
	/**
	 * getReturnValue hands back the constant's name, so callers compare the returned string with
	 * Result.SAVE.toString().
	 */
	public static enum Result {
		SAVE, CANCEL
	};

	// Protected Instance Variables
	/** The Ledger destination of this window. */
	protected Ledger order;
	/**
	 * Parsed from the line item id in the first constructor; the second constructor sets it to -1
	 * because its model arrives already loaded.
	 */
	protected int lineItem;
	/**
	 * The model currently shown; it points to a fresh model while a substitute is selected and
	 * back to origRelatedItems when the substitute is deselected.
	 */
	protected RelatedItems activeRelatedItems;
	/**
	 * Model for the line's original parent, kept so that deselecting a substitute restores it and
	 * so that the close check and the saved description use the original parent.
	 */
	protected RelatedItems origRelatedItems;
	protected ParentPanel parentPanel;
	protected SubItemsPanel subsPanel;
	protected RelatedItemsPanel relatedItemsPanel;
	protected EButton saveAndExit;
	protected EButton cancel;
	protected EMenu[] menus;
	protected EMenuItem addOrderMenu;
	protected EMenuItem histLedMenu;
	protected EMenuItem futLedMenu;
	protected EMenuItem salesHistoryMenu;
	protected EMenuItem invInqMenu;
	protected EMenuItem prodMaintMenu;
	protected EMenuItem prodInvMenu;
	protected JLabel viewOnlyLabel;
	protected JLabel productLabel;
	/**
	 * Starts as CANCEL; Save, the save-changes prompt, the add-required choice or loadScreen in
	 * sell mode can move it to SAVE before the close check acts on it.
	 */
	protected Result result;
	/**
	 * When handleCancelPrompt's add-required choice clears this, getNewItems passes false to the
	 * related panel instead of the default true.
	 */
	protected boolean inclNewNonRequired = true;
	protected String subPn = "";
	protected long shipQty;
	/**
	 * Stays null until saveData builds it, so the two getters return an empty array when no
	 * substitute has been saved.
	 */
	protected EDynArray subItem;
	protected boolean changed;
	protected boolean rowDeleted = false;
	protected boolean subSelected = false;
	protected boolean relatedOnly = false;
	protected DataValidation typeValidation;
	protected ProductBranch productBranch;
	/**
	 * Read in initContent from a branch control record; when true, saveData asks whether to keep
	 * the original description.
	 */
	protected boolean promptToKeepDesc = false;
	/** allows "drill down" of related items */
	private final boolean allowDrillDown;

	private static final String SAVE_BUTTON_TEXT = "Save and Exit";
	private static final String CANCEL_BUTTON_TEXT = "Cancel";

	private static final long serialVersionUID = 409042417453878942L;

	/** 
	 * @param currentOrder - The Ledger with which to get the branch
	 * @param lineItemId LineItemID
	 */
	public RelatedItemsEntry(Ledger currentOrder, String lineItemId) {
		super();
		result = Result.CANCEL;
		order = currentOrder;
		// The line item id string is turned into an int here and back into a string for the PIL
		// check and for deleting the line.
		lineItem = Tools.uniInt(lineItemId);
		changed = false;
		shipQty = 0;
		activeRelatedItems = new RelatedItems();
		// Both fields share one model object until a substitute is selected.
		origRelatedItems = activeRelatedItems;
		allowDrillDown = true;
		setImplementsTaskQueues(true);
		setNoWindowCloseIfUnvalidated(true);
	}
	
	/** 
	 * @param currentOrder - The Ledger with which to get the branch
	 * @param relatedItems - The related items to display; drill down is not allowed
	 */
	public RelatedItemsEntry(Ledger currentOrder, RelatedItems relatedItems) {
		super();
		result = Result.CANCEL;
		order = currentOrder;
		lineItem = -1;
		changed = false;
		shipQty = 0;
		// The caller passes an already loaded model, so frameOpened skips loading it again.
		activeRelatedItems = relatedItems;
		origRelatedItems = activeRelatedItems;
		allowDrillDown = false;
		setImplementsTaskQueues(true);
		setNoWindowCloseIfUnvalidated(true);
	}

	/**
	 * True to display only Required and Recommended items
	 */
	public void setRelatedOnly(boolean relOnly) {
		// Must be set before initContent, because createPanel reads it when deciding whether to
		// show the substitutes panel; loadScreen also reads it.
		relatedOnly = relOnly;
	}

	public boolean getRelatedOnly() {
		return relatedOnly;
	}

	public int getParentLineItem() {
		// Delegates to whichever model is active, so the result changes while a substitute is
		// selected.
		return activeRelatedItems.getParentLineItem();
	}

	/**
	 * Builds the menus and panels of this form.
	 */
	@Override
	public void initContent() {
		viewOnlyLabel = new JLabel("");
		productLabel = new JLabel("");

		// The order id is shown in both the title and the status bar.
		setTitle("Product Relationships - " + order.getID());
		createMenus();
		createPanel();

		// check if prompting to keep description
		String ctrlKeepOrigDesc = "KEEP.ORIG.DESC~" + order.getField(Ledger.STOCK_BRANCH);

		// Attribute 1 of the CONTROL.BR record keyed by KEEP.ORIG.DESC~<stock branch> decides the
		// prompt; a missing record is replaced with an empty array before conversion.
		EDynArray tst = Tools.readRecord("CONTROL.BR", ctrlKeepOrigDesc, 1);
		if (tst == null) {
			tst = new EDynArray();
		}
		promptToKeepDesc = tst.toBoolean();
	}

	// Protected Methods
	/**
	 * Create and initialize the menus for this form.
	 */
	protected void createMenus() {
		// Two menus, File and Inquiries; the Inquiries items act on the product found by
		// getFocusedAreaPn.
		menus = new EMenu[2];

		menus[0] = new EMenu("File", this);
		menus[0].setMnemonic('F');

		menus[1] = new EMenu("Inquiries", this);
		menus[1].setMnemonic('q');

		menus[0].addItem("Exit", 120, 0, this, false, false);

		invInqMenu = menus[1].addItem("Inventory Inquiry", 'I', 0, this);
		futLedMenu = menus[1].addItem("Future Ledger", 'F', 0, this);
		histLedMenu = menus[1].addItem("History Ledger", 'H', 0, this);
		salesHistoryMenu = menus[1].addItem("Product Sales History", 'S', 0, this);
		menus[1].addSeparator();
		prodMaintMenu = menus[1].addItem("Product Maintenance", 'P', 0, this);
		prodInvMenu = menus[1].addItem("Inventory Data", 'V', 0, this);		
	}

	/**
	 * Build and layout the panel 
	 */
	protected void createPanel() {
		JPanel centerPanel = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());
		// Each panel gets the order mode and registers as a view-only component, so the
		// setViewOnly call at the end covers all three panels.
		parentPanel = new ParentPanel(this, order.getMode());
		addViewOnlyComponent(parentPanel);
		add(parentPanel, BorderLayout.NORTH);
		subsPanel = new SubItemsPanel(this, order.getMode());
		// Both list panels report selection changes back to relatedItemSelected.
		subsPanel.addRelatedItemsSelectionListener(this);
		addViewOnlyComponent(subsPanel);
		// The panel is built even in related-only mode but starts hidden; loadScreen later decides
		// visibility again.
		if (relatedOnly) {
			subsPanel.setVisible(false);
		}
		centerPanel.add(subsPanel, BorderLayout.NORTH);

		relatedItemsPanel = new RelatedItemsPanel(this, order.getMode(), order);
		relatedItemsPanel.addRelatedItemsSelectionListener(this);
		addViewOnlyComponent(relatedItemsPanel);
		centerPanel.add(relatedItemsPanel, BorderLayout.CENTER);
		add(centerPanel, BorderLayout.CENTER);

		saveAndExit = new EButton("saveAndExit", SAVE_BUTTON_TEXT, 'S', this);
		cancel = new EButton("cancel", CANCEL_BUTTON_TEXT, 'C', this);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(saveAndExit);
		buttonPanel.add(cancel);
		EclipseStatusBar statusBar = new EclipseStatusBar();
		// Status bar widths 0.4, 0.4 and 0.2 split the bar between order number, product and the
		// view-only marker.
		statusBar.add("Order # : ", new JLabel(order.getID()), 0.4);
		statusBar.add("Product : ", productLabel, 0.4);
		if (order.isViewOnly()) {
			viewOnlyLabel.setForeground(Color.red);
			viewOnlyLabel.setText("View Only");
		}
		statusBar.add("", viewOnlyLabel, 0.2);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
		bottomPanel.add(buttonPanel);
		bottomPanel.add(statusBar);
		add(bottomPanel, BorderLayout.SOUTH);
		setViewOnly(order.isViewOnly());

	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		return menus;
	}

	/**
	 * frameOpened() - Called when the underlying window opens. Loads the
	 * data, or closes the window if there is nothing to show.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// View-only state is applied again here, before the data loads.
		setViewOnly(order.isViewOnly());
		if (!activeRelatedItems.isDataLoaded()) {
			// Loads only for the line-item constructor; a model passed to the second constructor
			// is already loaded.
			activeRelatedItems.load(order, lineItem);
		}

		// With no substitutes or related items at all, the user is told and the window closes
		// instead of showing empty panels.
		if (activeRelatedItems.getTotalRelatedCount() == 0) {
			EclipseOptionPane.showErrorMessage("noRelatedItems", this, "This product does not have any substitutes or related items.", "Subs/Related Items");
			closeWindow(false);
		} else {
			loadScreen();
		}
	}

	/**
	 * shouldShowPane - Checks to see if the pane should be shown or not.
	 * @param diag_parent
	 * @return false if the pane shouldn't be displayed.
	 */
	@Override
	public boolean shouldShowPane(ContentPane diag_parent) {
		boolean noSubsAllowed = false;
		// A null default quantity key skips every check and the pane is shown.
		String qtyKey = order.getDefaultQuantityKey();

		if (qtyKey == null) {
			return true;
		}

		// A key value below 1 blocks the pane with an authority message; for example "0" or a
		// non-numeric key that converts to 0 is rejected.
		if (Tools.uniInt(qtyKey) < 1) {
			EclipseOptionPane.showErrorMessage("shouldShowPane1", diag_parent, "You do not have the proper authority to view Substitutes.",
					"Item Substitutes");
			return false;
		}

		String shipToCust = order.getField(Ledger.PRODUCT_ENTITY);
		// Field 104 of the ENTITY record for the order's product entity is read as a flag; when
		// set, the user must pick Continue (index 0) to go on, and Cancel, the default, returns
		// false.
		noSubsAllowed = Tools.uniBoolean(Tools.readRecord("ENTITY", shipToCust, 104));
		if (noSubsAllowed) {
			int resp = EclipseOptionPane.showOptionDialog("shouldShowPane2", diag_parent,
					"This customer does not accept substitutes.",
					"Item Substitutes", EclipseOptionPane.WARNING_MESSAGE,
					new String[] { "Continue", "Cancel" }, 1);
			if (resp != 0) {
				return false;
			}
		}

		return true;
	}
	
	@Override
	public boolean windowCloseAllowed() {
		// Returns false only in the branch that refuses to substitute a parent that already has
		// related items on the order; every other path allows the close and may save on the way.
		boolean auth_ok = false;
		// Check for View Only order
		if (order.isViewOnly()) {
			return true;
		}
		
		// A substitution with related items of the original parent already on the order is allowed
		// only when discarding; a SAVE attempt is refused and the window stays open.
		if (subsPanel.isChanged() && origRelatedItems.getRelatedItemsOnOrderCount() > 0) {
			if (!result.equals(Result.SAVE)) {
				return true;
			}
			EclipseOptionPane.showErrorMessage(
					"cannotSubParent",
					this,
					"The parent cannot be substituted because related items are already on the order.");
			return false;
		}

		// The flag stays set once a panel reports a change, even if the change was undone later.
		if (relatedItemsPanel.isChanged() || subsPanel.isChanged()) {
			changed = true;
		}

		if (changed && !result.equals(Result.SAVE)) {
			// Unsaved changes prompt the user; answering yes turns the close into a save.
			if (EclipseOptionPane.showSaveDialog(this) == EclipseOptionPane.YES_OPTION) {
				result = Result.SAVE;
			}
		}

		if (result.equals(Result.CANCEL)) {
			// Cancelling in sell mode while required items are still new forces the user to add
			// them or delete the parent line; adding them switches result to SAVE.
			if (order.getMode().equals("S")) {
				EDynArray newRequiredItems = relatedItemsPanel.getNewRelatedItems(false);
				if (!newRequiredItems.equals("")) {
					handleCancelPrompt();
				}
			}
		}

		// show PIL? Save them if passed.
		if (!result.equals(Result.CANCEL)) {
			// Order status B skips the PIL check and saves directly.
			if (order.getField(Ledger.ORDER_STATUS).equals("B")) {
				auth_ok = true;
			} else {
				int qs = origRelatedItems.getShipQty();
				// Because of the first clause, the whole test is true only in mode P with a
				// non-negative original ship quantity; then the PIL check uses the active model
				// (possibly a substitute), otherwise the original parent.
				if (order.getMode().equals("P")
						&& (!order.getMode().equals("P") || qs >= 0)) {
					// Display data field (1,2) supplies the text argument and (1,1) the integer
					// argument for the parent being checked.
					auth_ok = OECheckPIL.checkPIL(this, order, activeRelatedItems.getParentPn(),
						activeRelatedItems.getParentDisplayData().toString(1, 2),
						activeRelatedItems.getParentDisplayData().get(1, 1).toInt(),
						(Integer.valueOf(lineItem)).toString());
				} else {
					auth_ok = OECheckPIL.checkPIL(this, order, origRelatedItems.getParentPn(),
							origRelatedItems.getParentDisplayData().toString(1, 2),
							origRelatedItems.getParentDisplayData().get(1, 1).toInt(),
							(Integer.valueOf(lineItem)).toString());
				}
			}
			// A failed PIL check leaves subItem unset, yet the window still closes.
			if (auth_ok) {
				saveData();
			}
		}

		return true;
	}

	@Override
	public String getReturnValue() {
		// Returns "SAVE" or "CANCEL" for EclipseWindowController.showDialog to pass back to the
		// caller.
		return result.toString();
	}

	// Public Methods
	/**
	 * getSubItem() - Returns the Substitute selected
	 * @return EDynArray of Substitute elements
	 */
	public EDynArray getSubItem() {
		if (subItem == null) {
			return new EDynArray();
		}
		return subItem;
	}

	 /**
	  * 
	  * @return The sub item with fields from display data.
	  */
	public EDynArray getSubItemDisplayData() {
		if (subItem == null) {
			return new EDynArray();
		}
		 // Even when subItem is set, this reads the substitutes panel's current selection, not
		 // subItem itself.
		 return subsPanel.getSelectedSubDisplayData();
	 }
	 
	/**
	 * getNewItems() - Returns all Product Relationships created in this form
	 * @return EDynArray of possibly multiple Product Relationships
	 */
	public EDynArray getNewItems() {
		// Includes non-required new items unless handleCancelPrompt limited the result to required
		// ones.
		EDynArray newItems = relatedItemsPanel.getNewRelatedItems(inclNewNonRequired);
		return newItems;
	}

	/**
	 * 
	 * @return EDynArray of updated related items on the order.
	 */
	public EDynArray getUpdatedRelatedItems() {
		EDynArray updatedItems = relatedItemsPanel.getUpdatedRelatedItems();
		return updatedItems;
	}

	public EDynArray getRelatedListItems() {
		EDynArray relatedListItems = relatedItemsPanel.getRelatedListItems();
		return relatedListItems;
	}

	/**
	 * saveData() - Builds the selected Substitute item from the data in this
	 * form.
	 */
	protected void saveData() {
		// Nothing is built when no substitute is selected, so getSubItem stays empty.
		String subPn = subsPanel.getSelectedSubPn();
		if (!subPn.equals("")) {
			boolean keepDesc = false;
			// The keep-description question is asked only in a drill-down dialog whose branch
			// control flag is set.
			if(allowDrillDown && promptToKeepDesc) {
				int op = EclipseOptionPane.showConfirmDialog("saveData2",
					this, 
					"Do you wish to keep the original description?",
					getTitle(), EclipseOptionPane.YES_NO_OPTION);
				keepDesc = (op == EclipseOptionPane.YES_OPTION);
			}
			
			// get the ship quantity
			int qo = activeRelatedItems.getShipQty();

			EDynArray updatedCommentTypes = null;
			EDynArray updatedComments = null;
			String origDesc = origRelatedItems.getParentDescription();
			if (keepDesc) {
				EDynArray commentTypes = new EDynArray(
						 origRelatedItems.getParentAddlData().get(RelatedItems.ParentAddlDataKeys.FLAG));
				 EDynArray comments = new EDynArray(
							 origRelatedItems.getParentAddlData()
							 .get(RelatedItems.ParentAddlDataKeys.COMMENT));
				// Comment already exists
				if (!commentTypes.equals("")) {
					// A negative result marks where the type should go: for example -3 inserts
					// type "2" and the original description at position 3 of both arrays, while a
					// positive 3 overwrites comment 3 in place.
					int replPos = Tools.locate("2", commentTypes, 1, 1);
					if (replPos < 0) {
						commentTypes.insert(1, replPos * -1, "2");
						comments.insert(1, replPos * -1, origDesc);
					} else {
						comments.set(1, replPos, origDesc);
					}
				} else {
					commentTypes = new EDynArray("2");
					comments = new EDynArray(origDesc);
				}
				// Both arrays are lowered two levels so they can sit under positions (1,10,2) and
				// (1,10,3) of the substitute item.
				updatedCommentTypes = commentTypes.lower(2);
				updatedComments = comments.lower(2);
			}

			subItem = new EDynArray();
			subItem.set(1, 1, subPn);
			EDynArray unitOfMessure = parseQO(qo, subPn);
			// Quantity and unit from parseQO are concatenated, so "12" and "BX" give "12BX".
			subItem.set(1, 2, unitOfMessure.get(1, 1).toString() + unitOfMessure.get(1, 2).toString());

			if (keepDesc) {
				subItem.set(1, 10, 2, updatedCommentTypes);
				subItem.set(1, 10, 3, updatedComments);
			} else {
				// Without keeping the description, field 13 gets a note naming the original, using
				// 25 characters of its description starting at position 1.
				String comment = "* Sub for: " + Tools.subString(1, 25, origDesc);
				subItem.set(1, 13, comment);
			}
		}
	}

	private OEVars getOEVars() {
		// Builds a fresh snapshot of the order's state plus this line's id on each call, as the
		// parse subroutine expects in argument 0.
		OEVars oe_vars = new OEVars();
		oe_vars.set(OEVars.OID, order.getID());
		oe_vars.set(OEVars.GEN, order.getGen());
		oe_vars.set(OEVars.MODE, order.getMode());
		oe_vars.set(OEVars.QSIGN, order.getQSign());
		oe_vars.set(OEVars.NEW_ORDER, order.isNewItem());
		oe_vars.set(OEVars.VIEW_ONLY, order.isViewOnly());
		oe_vars.set(OEVars.LOG_MV, order.getLogMV());
		oe_vars.set(OEVars.IS_COPY_ORDER, order.isCopyOrder());
		oe_vars.set(OEVars.LDID, lineItem);
		return oe_vars;
	}

	private EDynArray parseQO(int inQty, String subPn) {
		boolean abort = false;
		boolean msgFlag = false;
		EDynArray addlData = new EDynArray();
		EDynArray actions = new EDynArray();
		EDynArray resps = new EDynArray();
		OEVars vars = getOEVars();
		EDynArray unitOfMessure = new EDynArray();

		// Wraps a 15-argument host subroutine; actions and responses from the previous pass are
		// sent back in arguments 10 and 11.
		OESubroutine subr = new OESubroutine(order, "JAVA.OE.PARSE.QO.WRAP", 15, true);
		try {
			do {
				abort = false;

				subr.setArg(0, vars);
				subr.setArg(1, inQty);
				subr.setArg(10, actions);
				subr.setArg(11, resps);
				subr.setArg(14, subPn);
				subr.call();

				// args 5 and 6 hold the parsed quantity and its unit
				abort = !Tools.uniBoolean(subr.getArg(2));
				msgFlag = Tools.uniBoolean(subr.getArg(9));
				actions.setValue(subr.getArg(10));
				resps.setValue(subr.getArg(11));
				addlData.setValue(subr.getArg(12));
				unitOfMessure.set(1, 1, subr.getArg(5));
				unitOfMessure.set(1, 2, subr.getArg(6));
				// Pending actions are shown to the user, and the manager's answer can abort the
				// loop.
				if (!abort && !actions.equals("")) {
					abort = OEActionManager.displayActions(this, order, addlData, actions, resps, false);
				}
			} while (!abort && msgFlag);
			return unitOfMessure;
		} catch (Exception e) {
			// On an exception the partly filled unit array is returned, which can leave saveData
			// with empty quantity and unit.
			e.printStackTrace();
		}
		return unitOfMessure;
	}

	protected void setItemMenusEnabled(boolean enable) {
		// The add-order item also stays disabled on a view-only order.
		addOrderMenu.setEnabled(enable && !order.isViewOnly());
		histLedMenu.setEnabled(enable);
		futLedMenu.setEnabled(enable);
		salesHistoryMenu.setEnabled(enable);
		invInqMenu.setEnabled(enable);
		prodMaintMenu.setEnabled(enable);
		prodInvMenu.setEnabled(enable);
	}

	protected void handleCancelPrompt() {
		String message = "The parent has required items that must also be added to the order.\u00feAdd required items or remove the parent from the order?";
		String[] options = { "Add Required Items", "Remove Parent" };
		char[] mnemonics = { 'A', 'R' };
		int defaultButton = 0;
		// title is the inherited field, not getTitle().
		int response = EclipseOptionPane.showOptionDialog("addReqdOrRemove", this, message, title,
				EclipseOptionPane.QUESTION_MESSAGE, options, mnemonics, defaultButton);

		switch (response) {
		case 0: {
			// Add Required Items
			this.inclNewNonRequired = false;
			result = Result.SAVE;
			break;
		}
		// Any answer other than the first, including closing the prompt, removes the parent line
		// from the order at once while result stays CANCEL.
		default: {
			// They want to delete the parent from the order
			OrderTools.forceDeleteLineItem(order, String.valueOf(lineItem));
		}
		}

	}

	/**
	 * loadScreen() - Sets and displays the Parent, Related Item, and Substitute
	 * information on this form.
	 */
	private void loadScreen() {
		// Nothing is shown until a model is loaded.
		if (!activeRelatedItems.isDataLoaded()) {
			return;
		}
		// After a substitute is selected, the parent and substitutes panels are left as they are
		// and only the related-items section below is refreshed.
		if (!subSelected) {
			productLabel.setText(activeRelatedItems.getParentPn());
			parentPanel.setData(activeRelatedItems);

			// Subs
			if (activeRelatedItems.getSubsCount() > 0 && !relatedOnly) {
				boolean subsAllowed = true;
				// Tagged or procured parents cannot be substituted; if they also have no related
				// items there is nothing left to show and the window closes.
				if (activeRelatedItems.isTagged()) {
					EclipseOptionPane.showErrorMessage("retrieveData", this,
							"This item is tagged or procured and cannot be substituted.", getTitle());
					subsAllowed = false;
				}
				if (!subsAllowed) {
					if (activeRelatedItems.getRequiredCount() == 0
							&& activeRelatedItems.getNonRequiredCount() == 0) {
						closeWindow();
						return;
					}
					subsPanel.setVisible(false);
				} else {
					subsPanel.setVisible(true);
					subsPanel.setData(activeRelatedItems);
				}
			} else {
				subsPanel.setVisible(false);
			}
		}

		// Required/#Non-Required
		if (activeRelatedItems.getRequiredCount() > 0 || activeRelatedItems.getNonRequiredCount() > 0) {
			relatedItemsPanel.setVisible(true);
			relatedItemsPanel.setData(activeRelatedItems);
			// required items in sell mode are saved by default
			if (activeRelatedItems.getRequiredCount() > 0 && order.getMode().equals("S")) {
				result = Result.SAVE;
			}
		} else {
			relatedItemsPanel.setVisible(false);
		}

		// resize the dialog and position it over the parent window
		EclipseFrame parentFrame = getParentFrame();
		if (parentFrame != null) {
			parentFrame.pack();

			// Assumes the frame is hosted in a JDialog; it is centred over the opener's window and
			// packed again after the panels change size.
			JDialog d = (JDialog) parentFrame.getActualContainer();
			ContentPane parent = parentFrame.getParent();
			d.setLocationRelativeTo(parent.getParentFrame().getActualContainer());
			d.pack();
		}
	}

	// Overridden/Implemented Methods

	/**
	 * actionPerformed() - Invoked when an action occurs
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		// Commands are matched on the button captions set as their action commands; Exit closes
		// without touching result.
		if (cmd.equals(SAVE_BUTTON_TEXT)) {
			result = Result.SAVE;
			closeWindow(true);
			return;
		} else if (cmd.equals(CANCEL_BUTTON_TEXT)) {
			result = Result.CANCEL;
			closeWindow(true);
			return;
		} else if (cmd.equals("Exit")) {
			closeWindow();
			return;
		}

		// for all other menu commands, find the focused area so as to
		// properly contextualize the related menu command
		String selectedPn = getFocusedAreaPn();
		if(selectedPn.equals("")) {
			return;
		}

		if (cmd.equals("Product Maintenance")) {
			openProductMaintenance(selectedPn);
			return;
		} else if (cmd.equals("Inventory Data")) {
			openInventoryData(selectedPn);
		}

		// The ledger and inquiry windows are scoped to the order's stock branch.
		String stockBranch = order.getField(Ledger.STOCK_BRANCH);

		if (cmd.equals("Inventory Inquiry")) {
			openInventoryInquiry(selectedPn, stockBranch);
			return;
		} else if (cmd.equals("Future Ledger")) {
			openFutureLedger(selectedPn, stockBranch);
			return;
		} else if (cmd.equals("History Ledger")) {
			openHistoryLedger(selectedPn, stockBranch);
			return;
		} else if (cmd.equals("Product Sales History")) {
			openProductSalesHistory(selectedPn, stockBranch);
			return;
		}
	}

	@Override
	public void relatedItemSelected(RelatedItemSelectionEvent event) {
		RelatedItemSelectionEvent.Type eventType = event.getType();
		// The flag is set after the handler runs, so loadScreen sees the new state and skips or
		// redraws the parent section.
		if (eventType.equals(RelatedItemSelectionEvent.Type.SUB_SELECTED)) {
			doSubSelected();
			subSelected = true;
			loadScreen();
		} else if (eventType.equals(RelatedItemSelectionEvent.Type.SUB_DESELECTED)) {
			doSubDeselected();
			subSelected = false;
			loadScreen();
		} else if (eventType.equals(RelatedItemSelectionEvent.Type.VIEW_RELATED_SUB)) {
			doViewRelatedSub();
		}
	}

	private void doSubSelected() {
		String subPn = subsPanel.getSelectedSubPn();
		// Reselecting the current parent keeps the model; another part number loads a new model of
		// that substitute's related items.
		if (!activeRelatedItems.getParentPn().equals(subPn)) {
			activeRelatedItems = new RelatedItems();
			activeRelatedItems.load(order, lineItem, RelatedItems.LoadMode.RELATED, subPn);
		}
		
		if (allowDrillDown) {
			relatedItemsPanel.setData(activeRelatedItems);
		} else {
			// Without drill-down the related list is hidden rather than replaced.
			relatedItemsPanel.setBodyVisible(false);
		}
		
		changed = true;
	}

	private void doSubDeselected() {
		// Restores the shared original model and clears the changed flag.
		activeRelatedItems = origRelatedItems;
		parentPanel.setData(activeRelatedItems);
		if (allowDrillDown) {
			relatedItemsPanel.setData(activeRelatedItems);
		} else {
			relatedItemsPanel.setBodyVisible(true);
		}
		changed = false;
	}

	private void doViewRelatedSub() {
		String relatedPn = relatedItemsPanel.getSelectedRelatedPn();
		if (relatedPn.equals("")) {
			EclipseOptionPane.showErrorMessage("noItemSelected", this, "No item selected", "Related Item Substitutes");
			return;
		}

		// Loads the substitutes of the selected related item and opens them in a nested dialog
		// built with the second constructor, so that dialog cannot drill further.
		RelatedItems subRelatedItems = new RelatedItems();
		subRelatedItems.load(order, lineItem, RelatedItems.LoadMode.SUBS, relatedPn);

		RelatedItemsEntry rie = new RelatedItemsEntry(order, subRelatedItems);
		String ret = EclipseWindowController.showDialog(this, rie, true, true);

		// Replaces the row only if the nested dialog saved and its saveData had a selected
		// substitute.
		if ((ret != null) && ret.equals(Result.SAVE.toString())) {
			EDynArray subDisplayData = rie.getSubItemDisplayData();
			if (!subDisplayData.equals("")) {
				replaceRelatedItemWithSub(subDisplayData);
			}
		}
	}

	/**
	 * @param subData
	 * @deprecated
	 */
	@Deprecated
	protected void replaceRelatedItemWithSub(EDynArray subData) {
		relatedItemsPanel.replaceRelatedItemWithSub(subData);
	}

	private String getFocusedAreaPn() {
		// Resolution order: a cell editor's or table's selected row in the substitutes panel, then
		// in the related panel, then the parent; focus inside the parent panel returns the parent
		// directly.
		Component comp = EKeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		EclipseTable table = null;
		if(comp instanceof EComponent && ((EComponent)comp).isTableCellEditor()) {
			table = (EclipseTable) SwingUtilities.getAncestorOfClass(EclipseTable.class, comp);
		} else if(comp instanceof EclipseTable) {
			table = (EclipseTable)comp;
		} else {
			if (parentPanel.doesComponentMatch(comp)) {
				return activeRelatedItems.getParentPn();
			}
		}

		// else, get the selected row
		String selectedRowPn = subsPanel.getFocusedRowPn(table);
		if(selectedRowPn.equals("")) {
			selectedRowPn = relatedItemsPanel.getFocusedRowPn(table);
			if (selectedRowPn.equals("")) {
				selectedRowPn = activeRelatedItems.getParentPn();
			}
		}
		
		return selectedRowPn;
	}
	
	private void openInventoryInquiry(String pn, String stockBranch) {
		EclipseWindowController.createWindow(this, new InventoryInquiry(pn, stockBranch));
	}

	private void openFutureLedger(String pn, String stockBranch) {
		EclipseWindowController.createWindow(this, new ProductFutureLedger(pn, stockBranch));
	}

	private void openHistoryLedger(String pn, String stockBranch) {
		EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn, "", stockBranch));
	}

	private void openProductSalesHistory(String pn, String stockBranch) {
		EclipseWindowController.createWindow(this, new ProductSalesHistory(pn, stockBranch));
	}

	private void openProductMaintenance(String pn) {
		EclipseWindowController.createWindow(this, new ProductMaint(pn));
	}

	private void openInventoryData(String pn) {
		// Inventory data opens as a dialog, while the other inquiries open as separate windows.
		PrimaryInventoryMaint maint = new PrimaryInventoryMaint(pn);
		EclipseWindowController.showDialog(this, maint, true);
	}

	private static void createAndShowGUI() throws Exception {
		// Create and set up the window.
		JFrame frame = new JFrame("Product Relationships");
		JFrame.setDefaultLookAndFeelDecorated(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Standalone launch with a sample ledger for line "1", laid out in a plain JFrame.
		Ledger ledger = new Ledger("S1234567", new EDynArray(""), true, false);
		RelatedItemsEntry dialog = new RelatedItemsEntry(ledger, "1");
		dialog.initContent();
		dialog.setOpaque(true); // content panes must be opaque
		frame.getContentPane().add(dialog, BorderLayout.CENTER);

		// Display the window.
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		// Schedule a job for the event dispatch thread:
		// creating and showing this application's GUI.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					createAndShowGUI();
				} catch (Exception e) {
				}
			}
		});
	}
}
