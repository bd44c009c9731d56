/*
 * Lets a user find pairs of PDW items to merge, mark which pairs to merge, and send the marked
 * rows to the server. The north inputs choose which items to catalog, either by import date and
 * source or by an indexed meta item and its value, and which meta items to match on and to.
 * doSearch packs these into one multivalue array for a SearchItemDialog, which feeds rows back
 * through itemFound and finishes with searchEnded. Rows are marked through the Update column, the
 * bulk menu actions, or the nested PDWMergeSearch dialog, which reads the selected table row and
 * hands back a match. update sends the table to the server in chunks and reloads it from the
 * results. The two filter arrays are shared by the filter dialog, the main search and the nested
 * search.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself as the input-change, search and table-selection listener, so catalog mode
 * changes, streamed results and row selection all end up in this one instance.
 */
public class PDWMergeUtility extends ContentPane implements InputChangeListener, SearchListener, ListSelectionListener {

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		// createCenterPanel must run before createSouthPanel, because the status bar asks pdwTable
		// for its line-info component and pdwTable is only assigned in createCenterPanel.
		add(createNorthPanel(),       BorderLayout.NORTH);
		add(createCenterPanel(),      BorderLayout.CENTER);
		add(createSouthPanel(),       BorderLayout.SOUTH);
		
		// Built after the panels so that pdwTable already exists when it is passed to
		// enableUDBackloading; results arrive in itemFound and searchEnded.
		searchDialog = new SearchItemDialog(this, "Search Items", "Searching for Match", 1000);
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(pdwTable);
	}

	private JPanel createNorthPanel() {
		//selectCatalog
		selectCatalog = new InputField("selectCatalog", new Validation("D:,Import Date/Source,Indexed Meta Item",""), -1, false);
		// The default mode matches the starting visibility set below: the date and source inputs
		// are shown and the meta item and value inputs are hidden. After this, only displayInputs
		// changes which set is shown.
		selectCatalog.setValue("Import Date/Source");
		selectCatalog.addInputChangeListener(this);
		
		//importDate
		importDate = new DateInput("importDate"); 
		importDateLabel = new ELabel("importLabel", "Import Date");
		
		//source
		source = new InputField("source", new Validation("S:VERF.PDW.SRC", ""), -1, true, "Source Multi List", ""); 
		sourceLabel = new ELabel("sourceLabel", "Source");
		
		//metaItem
		metaItem = new InputField("metItem", new Validation("S:VERF.PDW.META,$$INDEXED$$", "TPDW.META;X;1;1"), -1, true);
		metaItem.setVisible(false);
		indexedItemLabel = new ELabel("indexedItemLabel", "Indexed Meta Item");
		indexedItemLabel.setVisible(false);
		
		//metaItemValue
		metaItemValue = new InputField("metaItemValue", null, -1, false);
		metaItemValue.setVisible(false);
		valueLabel = new ELabel("valueLabel", "Value");
		valueLabel.setVisible(false);
		
		//matchOn
		matchOn = new InputField("", new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"), -1, true);
		// matchOn and matchTo report changes so that checkMetaType can reject a pricing meta item
		// as soon as it is chosen.
		matchOn.addInputChangeListener(this);
		
		//matchTo
		matchTo = new InputField("", new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"), -1, true);
		matchTo.addInputChangeListener(this);
		
		nonMatchingIndexes = new InputField("nonMatchingIndexes", new Validation("D:,Include,Exclude","" ), -1, false);
		nonMatchingIndexes.setValue("Include");
		sortBy = new InputField("sortBy", new Validation("D:,Description,Unique Key,PDW ID","" ), -1, false);
		sortBy.setValue("Description");

		search = new EButton("searchButton", "Search", 'S', this);

		// Five grid rows: catalog mode, date and source, meta item and value, match on and match
		// to, then the options with the Search button.
		JPanel northPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// One constraints object is reused for every cell. Label cells get weightx 0 and input
		// cells get weightx 1, so only the inputs grow when the panel widens.
		gc.weightx = 0;
		gc.weighty = 0;
		gc.insets = new Insets(3, 10, 3, 10);
		northPanel.add(new ELabel("catalog", "Select Catalog By"), gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(selectCatalog, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0;
		northPanel.add(importDateLabel, gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(importDate, gc);
		gc.gridx++;
		gc.weightx = 0;
		northPanel.add(sourceLabel, gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(source,gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0;
		northPanel.add(indexedItemLabel, gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(metaItem, gc);
		gc.gridx++;
		gc.weightx = 0;
		northPanel.add(valueLabel, gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(metaItemValue, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0;
		northPanel.add(new ELabel("matchOnLabel", "Match On"), gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(matchOn, gc);
		gc.gridx++;
		gc.weightx = 0;
		northPanel.add(new ELabel("matchToLabel", "Match To"), gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(matchTo, gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0;
		northPanel.add(new ELabel("nonmatchingLabel", "NonMatching Indexes"), gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(nonMatchingIndexes, gc);
		gc.gridx++;
		gc.weightx = 0;
		northPanel.add(new ELabel("sortByLabel", "Sort By"), gc);
		gc.gridx++;
		gc.weightx = 1;
		northPanel.add(sortBy, gc);
		gc.gridx++;
		gc.weightx = 0;
		northPanel.add(search, gc);
		return northPanel;
	}

	private Container createCenterPanel() {
		// The column order matters: 0 Update, 1 Unique Key, 2 PDW ID 1, 3 Description 1, 4 PDW ID
		// 2, 5 Description 2. These indexes are hard-coded throughout the class.
		EclipseTableColumn[] columns = new EclipseTableColumn[] {
			TableColumnFactory.createInputTableColumn("Update", new Validation("D:,  - Do Nothing,M - Merge Item", ""), 15, false, false, 10),
			TableColumnFactory.createReadOnlyColumn("Unique Key", false),
			TableColumnFactory.createReadOnlyColumn("PDW ID 1", false),
			TableColumnFactory.createReadOnlyColumn("PDW Description 1", false),
			TableColumnFactory.createReadOnlyColumn("PDW ID 2", false),
			TableColumnFactory.createReadOnlyColumn("PDW Description 2", false) };
		pdwTable = new EclipseTable(columns, false, false) {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Column indexes are converted to model indexes, so a double-click still reads the
				// right ID after the user drags columns around. A double-click on any other column
				// does nothing, and a double-click on a table that is not editable falls through
				// to the default handling.
				if (e.getClickCount() == 2 && pdwTable.isEditable()) {
					int realColumn = pdwTable.convertColumnIndexToModel(pdwTable.getSelectedColumn());
					if(realColumn == 2){
						openDataViewer(true);
					}else if(realColumn == 4){
						openDataViewer(false);
					}
				} else {
					super.mouseReleased(e);
				}
			}
		};
		pdwTable.setEditabilityVerifier(new EditabilityVerifier() {
			@Override
			public boolean verifyEditability(int row, int col) {
				// The Update cell is locked on rows already marked "Complete" and on rows with no
				// PDW ID 2, since such a row has no second item to merge into. clearMatches,
				// setAll and setSelected repeat this same test.
				if(col == 0 &&( pdwTable.getIDValueAtAbsolute(row, col).equals("Complete") || pdwTable.getIDValueAtAbsolute(row, 4).isEmpty()) ){
					return false;
				}
				return true;
			}
		});
		// Row selection drives which menu items are enabled; see valueChanged.
		pdwTable.getSelectionModel().addListSelectionListener(this);
		// The popup entry sends the same "Search Item" command as the File menu, so
		// actionPerformed handles both the same way.
		pdwTable.addPopupItem("Search Item", this, false);
		return pdwTable.getScrollContainer();
	}
	
	/**
	 * Reads PDW ID 1 (column 2) or PDW ID 2 (column 4) from the selected row. An empty ID, such as
	 * a row with no match yet, opens no viewer.
	 */
	private void openDataViewer(boolean filterOne){
		String pdwId = pdwTable.getIDValueAtAbsolute(pdwTable.getSelectedRow(), filterOne ? 2 : 4);
		if(pdwId.isEmpty()){
			return;
		}
		EclipseWindowController.createWindow(this, new PDWDataViewer("", pdwId, false));
	}
	
	private EclipseStatusBar createSouthPanel(){
		EclipseStatusBar sbar = new EclipseStatusBar();
		// The two red labels stay blank until doFilter writes "Filter 1" or "Filter 2" into them,
		// which shows the user that a filter is active.
		filter1 = new ELabel("filteredLabel1");
		filter1.setForeground(Color.RED);
		filter2 = new ELabel("filteredLabel2");
		filter2.setForeground(Color.RED);
		sbar.add("", filter1, 0, 0.10);
		sbar.add("", filter2, 0, 0.10);
		sbar.add("", new JLabel(), 0, 0.65);
		sbar.add("", pdwTable.getLineInfoComponent(), 0, 0.15);
		return sbar;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The result of checkAuth decides access through its attribute 2. On denial, the message
		// in attribute 1 is shown and the window closes before it can be used.
		EDynArray pdwAuth = PDWTools.checkAuth();
		if(!pdwAuth.toBoolean(2)){
			EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
			closeWindow(false);
			return;
		}
	}

	@Override
	public String getTitle() {
		return "PDW Merge Utility";
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// These menu items are stored in fields and start disabled. searchEnded turns on the bulk
		// actions once rows exist, and valueChanged turns on the per-row items. Both rely on this
		// method having run first.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Search", KeyEvent.VK_S, KeyEvent.VK_S, this);
		searchItemMenu = menus[0].addItem("Search Item", KeyEvent.VK_I, KeyEvent.VK_I, this);
		searchItemMenu.setEnabled(false);
		menus[0].addSeparator();
		clearMatchesMenu = menus[0].addItem("Clear Matches", KeyEvent.VK_E, KeyEvent.VK_E, this);
		setAllMenu = menus[0].addItem("Set All", KeyEvent.VK_L, KeyEvent.VK_L, this);
		setSelectedMenu = menus[0].addItem("Set Selected", KeyEvent.VK_T, KeyEvent.VK_T, this);
		clearMatchesMenu.setEnabled(false);
		setAllMenu.setEnabled(false);
		setSelectedMenu.setEnabled(false);
		menus[0].addSeparator();
		updateMenu = menus[0].addItem("Update", KeyEvent.VK_U, KeyEvent.VK_U, this);
		updateMenu.setEnabled(false);
		menus[0].addSeparator();
		dataViewer1 = menus[0].addItem("PDW Data Viewer 1", KeyEvent.VK_D, KeyEvent.VK_D, this);
		dataViewer1.setEnabled(false);
		dataViewer2 = menus[0].addItem("PDW Data Viewer 2", KeyEvent.VK_W, KeyEvent.VK_W, this);
		dataViewer2.setEnabled(false);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Options", 'O');
		menus[1].addItem("Filter PDW ID 1", KeyEvent.VK_L, KeyEvent.VK_L, this);
		menus[1].addItem("Filter PDW ID 2", KeyEvent.VK_T, KeyEvent.VK_T, this);
		return menus;
	}

	@Override
	public boolean windowCloseAllowed() {
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow(false);
		}else if (cmd.equals("Search")) {
			doSearch();
		}else if (cmd.equals("Search Item")) {
			searchItem();
		}else if (cmd.equals("Clear Matches")) {
			clearMatches();
		}else if (cmd.equals("Set All")) {
			setAll();
		}else if (cmd.equals("Set Selected")) {
			setSelected();  
		}else if (cmd.equals("Update")) {
			update();
		}else if (cmd.equals("Filter PDW ID 1")) {
			doFilter(true);
		}else if (cmd.equals("Filter PDW ID 2")) {
			doFilter(false);
		}else if (cmd.equals("PDW Data Viewer 1")) {
			openDataViewer(true);
		}else if (cmd.equals("PDW Data Viewer 2")) {
			openDataViewer(false); 
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object source = evt.getSource();
		if(source.equals(selectCatalog)){
			// Switching the catalog mode swaps which pair of inputs is shown and clears both
			// pairs.
			if(selectCatalog.getID().equals("Import Date/Source")){
				displayInputs(true);
			}else{
				displayInputs(false);
			}
		}else if(source.equals(matchOn)){
			checkMetaType(matchOn);
		}else if(source.equals(matchTo)){
			checkMetaType(matchTo);
		}
	}
	
	private void checkMetaType(InputField field){
		// Reads attribute 22 of the PDW.META record for the chosen ID. A "Price" type clears the
		// field, which leaves its ID empty, so doSearch refuses to run until another item is
		// picked.
		String metaType = Tools.readRecord("PDW.META", field.getID(), 22).toString();
		if(metaType.equals("Price")){
			EclipseOptionPane.showErrorMessage("priceMeta", this, "You Can Not View Pricing Meta Items.");
			field.setValue("", "", false);
		}
	}
	
	/**
	 * The hidden pair is cleared as well as hidden. doSearch always packs both importDate and
	 * metaItem into selVal, whatever the mode, so clearing keeps stale values from the inactive
	 * mode out of the search.
	 */
	private void displayInputs(boolean showDateInputs){
		importDateLabel.setVisible(showDateInputs);
		importDate.setVisible(showDateInputs);
		importDate.clearValue();
		sourceLabel.setVisible(showDateInputs);
		source.setVisible(showDateInputs);
		source.clearValue();

		indexedItemLabel.setVisible(!showDateInputs);
		metaItem.setVisible(!showDateInputs);
		metaItem.clearValue();
		valueLabel.setVisible(!showDateInputs);
		metaItemValue.setVisible(!showDateInputs);
		metaItemValue.clearValue();
	}

	private void doSearch() {
		// Both match keys are always required. The catalog mode then requires either date and
		// source, or meta item and value.
		if ( matchOn.getID().isEmpty() || matchTo.getID().isEmpty() || 
				(selectCatalog.getID().equals("Import Date/Source") && (importDate.getID().isEmpty() || source.getID().isEmpty())) || 
				(selectCatalog.getID().equals("Indexed Meta Item") && (metaItem.getID().isEmpty() || metaItemValue.getID().isEmpty()))) {
			EclipseOptionPane.showErrorMessage("missingValues", this, "All inputs needs to be filled before doing the search.");
		}else{
			// The old rows are cleared first because itemFound appends each new row as it arrives.
			pdwTable.clearTable();
			EDynArray selVal = new EDynArray();
			selVal.set(1, importDate.getID());
			selVal.set(2, metaItem.getID());
			
			EDynArray matchKeys = new EDynArray();
			matchKeys.set(1,matchOn.getID());
			matchKeys.set(2,matchTo.getID());
			
			String actVals;
			if(selectCatalog.getID().equals("Import Date/Source")){
				actVals = source.getID();
			}else{
				actVals = metaItemValue.getID();
			}
			// Layout sent to the server: 1 catalog mode, 2 date and meta item, 3 the active source
			// or meta value, 4 the match on and match to keys, 5 and 6 the parsed filters for PDW
			// ID 1 and PDW ID 2, 7 include or exclude non-matching indexes, 8 sort order.
			EDynArray search_data = new EDynArray();
			search_data.set(1, selectCatalog.getID());
			search_data.set(2, Tools.lower(selVal));
			search_data.set(3, Tools.lower(actVals));
			search_data.set(4, Tools.lower(matchKeys));
			search_data.set(5, Tools.lower(PDWTools.parseFilterInfo(filterData1)));
			search_data.set(6, Tools.lower(PDWTools.parseFilterInfo(filterData2)));
			search_data.set(7, nonMatchingIndexes.getID());
			search_data.set(8, sortBy.getID());
			
			// The same array goes to both the select and the filter subroutines.
			searchDialog.startSearch("EPDW.JAVA.MERGE.SELECT", search_data, "EPDW.JAVA.MERGE.FILTER", search_data, "");
		}
	}


	/**
	 * Resets the Update column to "  - Do Nothing" on each editable row. The text, including its
	 * two leading spaces, must match the validation option exactly.
	 */
	private void clearMatches(){
		int ct = pdwTable.getRowCount();
		for (int i = 0; i < ct; i++) {
				if(!pdwTable.getIDValueAtAbsolute(i, 0).equals("Complete") && !pdwTable.getIDValueAtAbsolute(i, 4).isEmpty()){
					pdwTable.setValueAtAbsolute("  - Do Nothing",i,0);
				}
		}
	}
	

	private void setAll(){
		int row_ct = pdwTable.getRowCount();
		// The value to copy comes from the selected row's Update cell. searchEnded selects row 0
		// after every search that finds rows, so a selection normally exists.
		Object value = pdwTable.getValueAt(pdwTable.getSelectedRow(), 0);
		for (int row = 0; row < row_ct; row++) {
			if(!pdwTable.getIDValueAtAbsolute(row, 0).equals("Complete") && !pdwTable.getIDValueAtAbsolute(row, 4).isEmpty()){
					pdwTable.setValueAtAbsolute(value, row, 0, true);
			}
		}
	}


	/**
	 * Copies the selected row's Update value to every selected row that can still be edited.
	 */
	private void setSelected() {
		int[] selectedRows = pdwTable.getSelectedRows();
		int row_ct = selectedRows.length;
		Object value = pdwTable.getValueAt(pdwTable.getSelectedRow(), 0);
		for (int rowIndex = 0; rowIndex < row_ct; rowIndex++) {
			// Selected rows are view indexes. They are converted to model indexes before the
			// absolute lookups, so a sorted table still updates the rows the user picked.
			int row = pdwTable.convertRowIndexToModel(selectedRows[rowIndex]);
			if(!pdwTable.getIDValueAtAbsolute(row, 0).equals("Complete") && !pdwTable.getIDValueAtAbsolute(row, 4).isEmpty()){
					pdwTable.setValueAtAbsolute(value, row, 0, true);
			}
		}
	}

	private void doFilter(boolean filterOne)  {
		EDynArray filterData;
		ELabel filterLabel;
		if(filterOne){
			// filterData points at the field object itself, so the in-place setValue calls below
			// change filterData1 or filterData2 directly.
			filterData = filterData1;
			filterLabel = filter1;
		}else{
			filterData = filterData2;
			filterLabel = filter2;
		}
		// A copy taken before the dialog opens. The search reruns only if the builder returns
		// different data; identical data triggers no new search.
		EDynArray oldFilterData = new EDynArray(filterData);
		PDWFilterBuilder filterBuilder = new PDWFilterBuilder();
		filterBuilder.setFilterData(filterData);
		EclipseWindowController.showDialog(this, filterBuilder, true, true);
		filterData.setValue(filterBuilder.getFilterData());
		// A filter holding nothing but value marks counts as empty
		if (filterData.toString().replace('\u00fd',' ').trim().isEmpty()) {
			// A blank filter is stored as an empty string. PDWMergeSearch.search tests filterData2
			// for emptiness before calling EPDW.FILTER.ITEMS, so this keeps it from sending an
			// empty filter.
			filterData.setValue("");
			filterLabel.setText("");
		}else{
			if (filterOne) {
				filterLabel.setText("Filter 1");
			}else{
				filterLabel.setText("Filter 2");
			}
		}
		if(!oldFilterData.toString().equals(filterData.toString())){
			doSearch();
		}
	}

	/**
	 * Sends the whole table, not just rows marked for merge, and replaces the table with what the
	 * server returns. The server therefore decides which rows are merged and how each row's Update
	 * column comes back.
	 */
	private void update() {
		int ans = EclipseOptionPane.showConfirmDialog("update", this, 
				"This Will Merge All PDW Items That Have Been Marked For Merge.\nIf You Continue, Report(s) Will Be Sent To Your Hold File.");
		if (ans == EclipseOptionPane.OK_OPTION) {
			try {
				EDynArray mergeData = pdwTable.getData();
				EDynArray returnedData = new EDynArray();
				// Send the rows to the server in chunks of 2000 per call.
				int tableCount = pdwTable.getRowCount();
				int tMaxPos = 0;
				// Row positions are 1-based. For example, 4500 rows become three calls covering 1
				// to 2000, 2001 to 4000 and 4001 to 4500.
				for (int uPos = 1; uPos <= tableCount; uPos += 2000) {
					EDynArray filterMergeData = new EDynArray();
					tMaxPos = uPos + 2000 - 1;
					// Caps the last chunk at the row count, as in the 4500 example where the last
					// chunk is 4001 to 4500 rather than 6000.
					if (tMaxPos > tableCount) {
						tMaxPos = tableCount;
					}
					for (int t = uPos; t <= tMaxPos; t++) {
						filterMergeData.append(mergeData.get(t));
					}
					//save data for populating the table after the end of these calls 
					EclipseSubroutine subr = new EclipseSubroutine("EPDW.JAVA.MERGE.UPDATE", 1);
					subr.setArg(0, filterMergeData);
					subr.call();
					// The subroutine returns its rows in argument 0, the same slot that carried
					// the input. Each chunk's result is appended in order, so the rebuilt table
					// keeps the original row order.
					returnedData.append(new EDynArray(subr.getArg(0)));
				}
				// The table is reloaded only after every chunk succeeds. If any call throws, the
				// table keeps its old rows even though earlier chunks were already processed,
				// which is why the error message tells the user to search again.
				pdwTable.setData(new EDynArray(returnedData));
				EclipseOptionPane.showMessageDialog("mergeComplete", this, "Merge Update has completed.");
			} catch(Exception ex) {
				LOGGER.error("Failed to complete call to subroutine EPDW.JAVA.MERGE.UPDATE", ex);
				EclipseOptionPane.showErrorMessage("mergeFailed", this, "Merge Update did not complete. Some items may already have been merged; search again to refresh the table.");
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// When nothing is selected (row is -1), the menu states are left as they were.
		int row = pdwTable.getSelectedRow();
		if(row >= 0){
			dataViewer1.setEnabled(true);
			// Search Item is offered only on rows that are neither finished nor already marked for
			// merge.
			if(pdwTable.getIDValueAtAbsolute(row, 0).equals("Complete")  || pdwTable.getIDValueAtAbsolute(row, 0).equals("M - Merge Item")){
				searchItemMenu.setEnabled(false);
			}else{
				searchItemMenu.setEnabled(true);
			}
			if(!pdwTable.getIDValueAtAbsolute(row, 4).isEmpty()){
				dataViewer2.setEnabled(true);
			}else{
				dataViewer2.setEnabled(false);
			}
		}
	}

	/**
	 * Opens the nested dialog modally, so getMatchID is read only after the dialog closes. matchID
	 * starts empty, so leaving without Accept changes nothing in the table.
	 */
	private void searchItem(){
		PDWMergeSearch mergeSearchItem = new PDWMergeSearch();
		EclipseWindowController.showDialog(this,mergeSearchItem,true);
		if(!mergeSearchItem.getMatchID().isEmpty()){
			// Writing the ID into column 4 also makes the row's Update cell editable under the
			// editability rule.
			pdwTable.setValueAtAbsolute("M - Merge Item", pdwTable.getSelectedRow(), 0);
			pdwTable.setValueAtAbsolute(mergeSearchItem.getMatchID(), pdwTable.getSelectedRow(), 4);
			pdwTable.setValueAtAbsolute(mergeSearchItem.getMatchDescription(), pdwTable.getSelectedRow(), 5);
		}
	}

	/**
	 * A non-static inner class. It reads the outer pdwTable selection, matchTo, filterData2 and
	 * LOGGER, so it must be opened while a table row is selected.
	 */
	public class  PDWMergeSearch extends ContentPane {
		private InputField pdwID1;
		private InputField uniqueKey1;
		private InputField description1;
		private InputField pdwID2;
		private InputField uniqueKey2;
		private InputField description2;
		private InputField searchInput;
		private EButton searchButton;
		private EButton acceptButton;
		
		@Override
		public void initContent() {
			setLayout(new BorderLayout());
			setPreferredSize(new Dimension(800,270));
			JPanel mainPanel = new JPanel(new BorderLayout());
			JPanel inputPanel = new JPanel(new BorderLayout());

			pdwID1 = new InputField("pdwID1");
			pdwID1.setEnabled(false);
			uniqueKey1 = new InputField("uniqueKey1");
			uniqueKey1.setEnabled(false);
			description1 = new InputField("description1");
			description1.setEnabled(false);
			searchInput = new InputField("searchInput", null, -1, true);
			searchButton = new EButton("searchButton", "Search");
			searchButton.addActionListener(this);
			pdwID2 = new InputField("pdwID2");
			pdwID2.setEnabled(false);
			uniqueKey2 = new InputField("uniqueKey2");
			uniqueKey2.setEnabled(false);
			description2 = new InputField("description2");
			description2.setEnabled(false);

			InputPanel pdwDataPanel = new InputPanel();
			pdwDataPanel.setBorder(BorderFactory.createTitledBorder("PDW Data"));
			pdwDataPanel.add(new JLabel( "PDW ID1" ), pdwID1);
			pdwDataPanel.add(new JLabel( "Unique Key" ), uniqueKey1);
			pdwDataPanel.add(new JLabel( "Description" ), description1);
			
			JPanel searchPanel = new JPanel(new BorderLayout(5, 5));
			searchPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
			searchPanel.add(new JLabel("Search Keywords"), BorderLayout.WEST);
			searchPanel.add(searchInput, BorderLayout.CENTER);
			searchPanel.add(searchButton, BorderLayout.EAST);

			InputPanel pdwDataFoundPanel = new InputPanel();
			pdwDataFoundPanel.setBorder(BorderFactory.createTitledBorder("PDW Data Found"));
			pdwDataFoundPanel.add(new JLabel( "PDW ID2" ), pdwID2);
			pdwDataFoundPanel.add(new JLabel( "Unique Key" ), uniqueKey2);
			pdwDataFoundPanel.add(new JLabel( "Description" ), description2);
			
			acceptButton = new EButton("acceptButton", "Accept");
			acceptButton.addActionListener(this);
			acceptButton.setEnabled(false);
			JPanel acceptPanel = new JPanel();
			acceptPanel.add(acceptButton);

			inputPanel.add(pdwDataPanel, BorderLayout.NORTH);
			inputPanel.add(searchPanel, BorderLayout.CENTER);
			inputPanel.add(pdwDataFoundPanel, BorderLayout.SOUTH);
			
			mainPanel.add(inputPanel, BorderLayout.NORTH);
			mainPanel.add(acceptPanel, BorderLayout.SOUTH);

			add(mainPanel);

		}

		@Override
		public void frameOpened(EclipseFrameEvent evt) {
			// Fills the left-hand side from the selected row: the ID from column 2, its unique key
			// taken from the match-to meta item, its description, and the row's Unique Key (column
			// 1) as the default search keywords.
			pdwID1.setValue(pdwTable.getIDValueAtAbsolute(pdwTable.getSelectedRow(),2));
			uniqueKey1.setValue(getUniqueKey(pdwTable.getIDValueAtAbsolute(pdwTable.getSelectedRow(),2),matchTo.getID()));
			description1.setValue(getDescription(pdwID1.getID()));
			searchInput.setValue(pdwTable.getIDValueAtAbsolute(pdwTable.getSelectedRow(),1));
		}

		@Override
		public String getTitle() {
			return "PDW Merge Search";
		}

		@Override
		public boolean hasExternalMenus() {
			return true;
		}

		@Override
		public Component[] getExternalMenus() {
			EMenu[] menus = new EMenu[1];
			menus[0] = new EMenu("File", 'F');
			menus[0].addItem("Search", KeyEvent.VK_S, KeyEvent.VK_S, this);
			acceptMenu = menus[0].addItem("Accept", KeyEvent.VK_A, KeyEvent.VK_A, this);
			acceptMenu.setEnabled(false);
			menus[0].addSeparator();
			// Data Viewer 1 is always available. Data Viewer 2 is enabled only after a search has
			// filled pdwID2.
			menus[0].addItem("Data Viewer 1", KeyEvent.VK_D, KeyEvent.VK_S, this);
			dataviewer2 = menus[0].addItem("Data Viewer 2", KeyEvent.VK_T, KeyEvent.VK_T, this);
			dataviewer2.setEnabled(false);
			menus[0].addSeparator();
			menus[0].addExitItem(this);
			return menus;
		}

		@Override
		public boolean windowCloseAllowed() {
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			String cmd = evt.getActionCommand();
			if (cmd.equals("Exit")) {
				closeWindow(false);
			}else if (cmd.equals("Search")) {
				search();
			} else if (cmd.equals("Accept")) {
				// Copies the found item into the fields that the outer searchItem reads after this
				// modal window closes.
				matchID = pdwID2.getID();
				matchDescription = description2.getID();
				closeWindow();
			}else if (cmd.equals("Data Viewer 1")) {
				EclipseWindowController.createWindow(this, new PDWDataViewer("", pdwID1.getID(), false));
			}else if (cmd.equals("Data Viewer 2")) {
				EclipseWindowController.createWindow(this, new PDWDataViewer("", pdwID2.getID(), false)); 
			}
		}

		private void search(){
			// Empty keywords cause no server call and change nothing.
			if(searchInput.getID().isEmpty()){
				return;
			}
			EDynArray items = new EDynArray();
			try { 
				EDynArray addlData = new EDynArray();
				addlData.set(1,"1");
				addlData.set(2,"1");
				EclipseSubroutine subr = new EclipseSubroutine("PDW.SEARCH.KEYWORDS", 3);
				// Arguments 1 and 2 carry the keywords and options; the matching IDs come back in
				// argument 0.
				subr.setArg(1, searchInput.getID());
				subr.setArg(2, addlData);
				subr.call();
				items = new EDynArray(subr.getArg(0));
				// Removes the source item from the results, so an item can never be offered as a
				// match for itself.
				int pos = items.locate(pdwID1.getID(), 1);
				if(pos>-1){
					items.delete(pos);
				}
			} catch(Exception ex) {
				LOGGER.error("Failed to complete call to subroutine PDW.SEARCH.KEYWORDS", ex);
			}
			// Applies the PDW ID 2 filter from the main screen, so manual matches obey the same
			// filter as the search results. Search results are kept even if this filtering call
			// fails.
			if(!filterData2.toString().isEmpty()){
				try { 
					EclipseSubroutine subr = new EclipseSubroutine("EPDW.FILTER.ITEMS", 2);
					subr.setArg(0, items);
					subr.setArg(1, PDWTools.parseFilterInfo(filterData2));
					subr.call();
					items = new EDynArray(subr.getArg(0));
				} catch(Exception ex) {
					LOGGER.error("Failed to complete call to subroutine EPDW.FILTER.ITEMS", ex);
				}
			}
			
			int ct = items.dcount();

			// No results leave the found fields as they were. One result fills them directly. More
			// than one opens a pick list.
			if(ct == 0){
				return;
			}else if(ct == 1){
				pdwID2.setValue(items.get(1));
				uniqueKey2.setValue( getUniqueKey(pdwID2.getID(),matchTo.getID()));
				description2.setValue(getDescription(pdwID2.getID()));
			}else{
				items = items.lower(1);
				EDynArray disps = Tools.convertIDS(items, "CALL SEL.CONV.PDW"); 
				// If converting the IDs to display rows fails, the raw ID list is shown instead.
				if( disps == null ){ 
					disps = new EDynArray(items.toString());
				}
				disps.setValue(disps.toString(2));
				EDynArray heading = new EDynArray();
				heading.append(1, "ID");
				heading.append(1, "Description");
				for (int i = 1; i <= disps.dcount(1); i++) {
					String temp = disps.get(1, i, 2).toString();
					// Descriptions are cut to 200 characters for the pick list. For example, a
					// 350-character description shows only its first 200 characters.
					disps.set(1, i, 2, temp.substring(0, Math.min(200, temp.length())));
				}
				MenuTableDialog dialog = new MenuTableDialog(this, "PDW Items", heading, disps, items);
				dialog.setTableSize(600, 100);
				dialog.showDialog();
				String s = dialog.getSelectedID();
				// A cancelled pick list yields null or an empty string, so the found fields are
				// left unchanged.
				if(s != null && !s.equals("")){
					pdwID2.setValue(s);
					uniqueKey2.setValue(getUniqueKey(pdwID2.getID(),matchTo.getID()));
					description2.setValue(getDescription(pdwID2.getID()));
				}
			}
			// Accept and Data Viewer 2 are only ever turned on here. A later search that finds
			// nothing leaves the earlier match and its enabled buttons in place.
			if(!pdwID2.getID().isEmpty()){
				acceptButton.setEnabled(true);
				acceptMenu.setEnabled(true);
				dataviewer2.setEnabled(true);
			}
		}

		/**
		 * Sends the ID in argument 0 and reads the description from argument 1. It returns an
		 * empty string if the call fails; the failure is logged, not shown.
		 */
		private String getDescription(String id){
			String description = "";
			try { 
				EclipseSubroutine subr = new EclipseSubroutine("PDW.GET.DESC", 2);
				subr.setArg(0, id);
				subr.call();
				description = subr.getArg(1);
			} catch(Exception ex) {
				LOGGER.error("Failed to complete call to subroutine PDW.GET.DESC", ex);
			}
			return description;
		}

		/**
		 * Sends the item ID and meta item ID in arguments 1 and 2 and reads the stored value from
		 * argument 0. It returns an empty string on failure.
		 */
		private String getUniqueKey(String id, String metaID){
			String uniqueKey = "";
			try { 
				EclipseSubroutine subr = new EclipseSubroutine("EPDW.GET.DATA.VAL", 3);
				subr.setArg(1, id);
				subr.setArg(2, metaID);
				subr.call();
				uniqueKey = subr.getArg(0);
			} catch(Exception ex) {
				LOGGER.error("Failed to complete call to subroutine EPDW.GET.DATA.VAL", ex);
			}
			return uniqueKey;
		}

		public String getMatchID() {
			return matchID;
		}

		public String getMatchDescription() {
			return matchDescription;
		}

		/**
		 * An empty matchID tells the outer searchItem that no match was accepted.
		 */
		private String matchID = "";
		private String matchDescription = "";
		private EMenuItem acceptMenu;
		private EMenuItem dataviewer2;
	}

	@Override
	public void itemFound(Object source, String id, String data) {
		// Only the id string is used, and it is parsed as a complete table row.
		EDynArray itemData = new EDynArray(id);
		pdwTable.addRow(itemData);
	}

	@Override
	public void searchEnded(Object source) {
		if(pdwTable.getRowCount()>0){
			// Reapplies the user's saved column sort once all rows have arrived, then selects the
			// first cell so setAll and setSelected have a source row. A search with no rows leaves
			// the menus unchanged.
			if(pdwTable.hasSavedSort()){
				pdwTable.setSavedTableSort();
			}
			pdwTable.selectCellAt(0,0);
			pdwTable.requestFocus();
			clearMatchesMenu.setEnabled(true);
			setAllMenu.setEnabled(true);
			setSelectedMenu.setEnabled(true);
			updateMenu.setEnabled(true);
		}
		
	}

	private EclipseTable pdwTable;
	private InputField selectCatalog;
	private DateInput importDate;
	private InputField source;
	private InputField metaItem;
	private InputField metaItemValue;
	private InputField matchOn;
	private InputField matchTo;
	private InputField nonMatchingIndexes;
	private InputField sortBy;
	private EButton search;
	private EMenuItem searchItemMenu;
	private EMenuItem clearMatchesMenu;
	private EMenuItem setAllMenu;
	private EMenuItem setSelectedMenu;
	private EMenuItem updateMenu;
	private EMenuItem dataViewer1;
	private EMenuItem dataViewer2;
	private ELabel importDateLabel;
	private ELabel sourceLabel;
	private ELabel indexedItemLabel;
	private ELabel valueLabel;
	/**
	 * Both filters start empty. doSearch sends both, doFilter edits them in place, and
	 * PDWMergeSearch reads only filterData2.
	 */
	private EDynArray filterData1 = new EDynArray();
	private EDynArray filterData2 = new EDynArray();
	private ELabel  filter1;
	private ELabel  filter2;
	
	private static final Logger LOGGER = Logger.getLogger(PDWMergeUtility.class);
	/**
	 * Created in initContent; its callbacks are itemFound and searchEnded on this instance.
	 */
	protected SearchItemDialog searchDialog;

}
