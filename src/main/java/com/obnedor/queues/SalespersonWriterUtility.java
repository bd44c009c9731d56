/*
 * Builds a screen for finding orders by branch, ship-date range, customer and a user ID with In
 * Salesperson, Out Salesperson and Writer checkboxes, and for reassigning that user ID on the
 * chosen orders. initContent builds the table, the input panel and the status bar, and frameOpened
 * then empties the table and disables the Order menu items. Refresh runs displayData, which starts
 * a SearchItemDialog with the parameters from getPassedData; each result comes back through
 * itemFound as a table row, and searchEnded finishes the load. The Update command gathers the
 * checked rows into the inner UpdateSalespersonWriter dialog, which calls a server subroutine and
 * then makes the outer pane search again.
 */
package com.obnedor.queues;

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
import com.obnedor.RowPanel;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SalespersonWriterUtility extends ContentPane implements SearchListener {

	private static final long serialVersionUID = 1L;
	
	//data fields
	private BranchInputField branchField;
	private DateInput startDateField;
	private DateInput endDateField;
	private StartEndDateVerifier rangeDateVerifier;
	private InputField customerField;
	private InputField userIdField;
	private EclipseCheckBox inSalespersonBox;
	private EclipseCheckBox outSalespersonBox;
	private EclipseCheckBox writerBox;
	/**
	 * Model column 0 is the Select checkbox and column 1 the order number, and each row also
	 * carries its id and generation as extra data under KEY_ID and KEY_GEN.
	 */
	private EclipseTable table;
	private DefaultViewManager viewManager;
	/**
	 * Filled by getExternalMenus; index 1 is the Order menu that setAllMenusEnabled walks, so that
	 * method needs this array built first.
	 */
	private EMenu[] menus;
	/**
	 * Replaced by a new dialog on every refresh rather than reused.
	 */
	private SearchItemDialog searchDialog;
	
	public SalespersonWriterUtility(){
		setTitle("Salesperson and Writer Update Utility");
	}

	/**
	 * One handler serves the Refresh button, the table popup items and the menu items, matching on
	 * the action command text; any other command is ignored. Refresh searches only when
	 * isSearchAllowed passes.
	 */
	public void actionPerformed(ActionEvent evt){
		String cmd = evt.getActionCommand();
		if(cmd.equals("Refresh")){
			if(isSearchAllowed())
				displayData();
		}else if(cmd.equals("View Order")){
			editOrder(true);
		}else if(cmd.equals("Edit Order")){
			editOrder(false);
		}else if(cmd.equals("Select All")){
			selectAll(true);
		}else if(cmd.equals("Unselect All")){
			selectAll(false);
		}else if(cmd.equals("Update Salesperson And Writer")){
			openUpdateDialog();
		}else if(cmd.equals("Exit")){
			closeWindow();
		}
	}
	
	/**
	 * Sets dataCleared so the next search that starts without error enables the Order menu again;
	 * it reads menus, so getExternalMenus must have run before it.
	 */
	private void clearData(){
		dataCleared = true;
		table.setData(new EDynArray() , true , "" , "");
		//disable menu
		setAllMenusEnabled(false);
	}
	
	/**
	 * Creates the input components that getPassedData and isSearchAllowed read later, so those
	 * methods fail if this has not run. Row 0 holds branch, ship date, customer and the Refresh
	 * button, and row 1 holds user ID, the type checkboxes and the bid group.
	 */
	private JPanel createInputPanel(){
		branchField = new BranchInputField("branch" , 8 , true , true , true);
		branchField.setPreferredWidth(10);
		
		startDateField = new DateInput("startDate");
		startDateField.setPreferredWidth(10);
		
		endDateField = new DateInput("endDate");
		endDateField.setPreferredWidth(10);
		
		rangeDateVerifier = new StartEndDateVerifier(startDateField, endDateField , this);
		
		
		customerField = new InputField("customer" , new CustomerValidation() , 15 , true , "Customers", "customers");
		customerField.setPreferredWidth(10);
		
		// Must be non-empty before a search, and its value becomes the old user ID that the update
		// dialog passes on.
		userIdField = new InputField("inSalesPerson" , new Validation("INITIALS" , "MCU") , -1 , true);
		
		
		inSalespersonBox = new EclipseCheckBox("inSalesperson" ,"In Salesperson");
		outSalespersonBox = new EclipseCheckBox("outSalesPerson" , "Out Salesperson");
		writerBox = new EclipseCheckBox("writer" , "Writer");
				
		// The group's current value goes into position 9 of the search parameters.
		String bidChoices[] = {"Include","Exclude", "Only"};
		bidButtonGrp = new EclipseRadioButtonGroup("bidGrp", bidChoices, 1, 3, 0, "Bid", this);
		
		EButton updateButton = new EButton("refreshBtn" , "Refresh");
		updateButton.setMnemonic( 'P' );
		updateButton.setActionCommand("Refresh");
		updateButton.addActionListener( this );
		
		//now prepare the layout
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gc = Tools.createConstraints();
		
		gc.anchor = GridBagConstraints.WEST;
		
		
		gc.gridwidth = 1;
		gc.weightx = .5;
		
		//row = 0
		gc.gridy = 0; gc.gridx = 0;
		panel.add( createTitledBox("Branch/Territory/All" , branchField) , gc );
		
		
		gc.gridx++;
		gc.gridwidth = 1;
		panel.add( createTitledBox("Ship Date" , createShipDateFieldPanel("From" , startDateField , "To" , endDateField) ) , gc );
		
		// With gridwidth 1 this moves one cell to the right, the same as the increments around it.
		gc.gridx+=gc.gridwidth;
		gc.gridwidth = 1;
		panel.add( createTitledBox("Customer" , customerField ) , gc );
		
		gc.gridx++;
		
		// A weight of zero keeps the button at its own width, so the spare width goes to the
		// titled boxes to its left.
		gc.weightx = 0.0;
		panel.add( updateButton , gc);
		
		
		//row = 1
		gc.gridy = 1; gc.gridx = 0;
		gc.weightx = 1.0;
		panel.add( createTitledBox("User ID" , userIdField) , gc );
		
		
		gc.gridx++;
		panel.add(createTitledBox("Type", createTypeFieldPanel() ), gc);
		
		gc.gridx++;
		panel.add(bidButtonGrp, gc);
		
		return panel;
	}
	
	/**
	 * Lays out label, field, label, field in one row; the labels have weight 0 and the fields
	 * weight 1, so only the two fields grow when the panel widens.
	 */
	private JPanel createShipDateFieldPanel(String fromTitle , Component fromField , String toTitle , Component toField){
		JPanel panel = new JPanel( new GridBagLayout() );
		
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		
		ELabel label1 = new ELabel("lbl1" , fromTitle);
		ELabel label2 = new ELabel("lbl2" , toTitle);
		
		panel.add(label1, gc );
		gc.gridx++;
		gc.weightx = 1.0;
		panel.add(fromField, gc);
		
		gc.gridx++;
		gc.weightx = 0.0;
		panel.add(label2, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		panel.add(toField, gc);
		
		
		return panel;
	}
	
	/**
	 * The blank label takes all the spare width (weight 1.0), while the table's line-info
	 * component stays at a fixed share. It reads table, so createTable must run first.
	 */
	private EclipseStatusBar createStatusBar(){
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(new ELabel("") , 10 , 1.0);
		bar.add(table.getLineInfoComponent() , 8 , 0.0);
		return bar;
	}
	
	/**
	 * Builds eleven columns whose positions match the constants APPLY_COL through WRITER, plus a
	 * single view. It also adds a popup menu and a double-click handler that both end in
	 * editOrder.
	 */
	private EclipseTable createTable(){
		EclipseTableColumn columns[] = new EclipseTableColumn[11];
		
		columns[0] = TableColumnFactory.createCheckBoxColumn("Select");
		columns[1] = TableColumnFactory.createReadOnlyColumn("Order#" , false , 15);
		columns[2] = TableColumnFactory.createReadOnlyColumn("Price Branch" , false  , 6);
		columns[3] = TableColumnFactory.createReadOnlyColumn("Ship Branch" , false , 6);
		columns[4] = TableColumnFactory.createReadOnlyColumn("Bill-To Customer", false , 35);
		columns[5] = TableColumnFactory.createReadOnlyColumn("Ship-To Customer", false , 35);
		columns[6] = TableColumnFactory.createReadOnlyColumn("Status" , false , 6);
		columns[7] = TableColumnFactory.createDateColumn("Ship Date" , false , 10);
		columns[8] = TableColumnFactory.createReadOnlyColumn("In Salesperson" , false , 10);
		columns[9] = TableColumnFactory.createReadOnlyColumn("Out Salesperson" , false , 10);
		columns[10] = TableColumnFactory.createReadOnlyColumn("Writer" , false , 10);
		
		TableView views[] = new TableView[1];
		// Lists every model index in order, so view column i shows model column i.
		int viewCols[] = {0,1,2,3,4,5,6,7,8,9,10};
		views[0] = new TableView("Default", viewCols);
		viewManager = new DefaultViewManager(columns, views, this);
		EclipseTable table = new EclipseTable(viewManager, false, true, false);
		table.setVisibleRowCount(10);
		//Disable the graph component
		table.setGraphEnabled(false);

		table.setHelpID("ordersTable");
		JMenuItem items[] = new JMenuItem[2];
		// Each entry in multi pairs with the popup item at the same index.
		boolean multi[] = new boolean[2];
		
		items[0] = new EMenuItem("View Order");
		items[1] = new EMenuItem("Edit Order");
		
		
		for(int j = 0; j < items.length; j++){
			items[j].addActionListener(this);
			multi[j] = false;
		}

		//set popup menu
		table.setPopupMenuItems(items, multi);
		
		//double-click on the order column opens the order for viewing
		table.addMouseListener(new MouseAdapter(){
			
			
			// Acts only on a left double-click over a valid selected row. The clicked view column
			// is converted to its model index before the ORDER_COL test, so the check still holds
			// if the user moves columns.
			public void mouseClicked(MouseEvent e){
				if(e.getClickCount() != 2)
					return;
				if(!SwingUtilities.isLeftMouseButton(e))
					return;
				int row = table.getSelectedRow();
				if(row < 0 || row >= table.getRowCount()){
					return;
				}
				
				int column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
				
				if(column == ORDER_COL)
					editOrder(true);
			}
		});
		
		return table;
	}
	
	private JPanel createTitledBox(String title , Component field){
		JPanel box = new JPanel( new BorderLayout() );
		box.add(field , BorderLayout.CENTER);
		box.setBorder( BorderFactory.createTitledBorder(title) );
		return box;
	}
	
	private JPanel createTypeFieldPanel(){
		JPanel panel = new JPanel( new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		panel.add(  inSalespersonBox  , gc);
		gc.gridx++;
		panel.add( outSalespersonBox  , gc);
		gc.gridx++;
		panel.add( writerBox  , gc);
		
		return panel;
	}
	/**
	 * The pane registers itself as the listener, so results reach itemFound row by row and
	 * searchEnded at the end. The same parameter array is built twice, once for the select routine
	 * and once for the filter routine. Any exception is shown in an error dialog and logged; if
	 * startSearch throws, the table has already been cleared and stays empty.
	 */
	private void  displayData(){
		
		try{
			searchDialog = new SearchItemDialog(this , getTitle() + " Search" , "Selecting items ....", 30);
			searchDialog.addSearchListener(this);
			searchDialog.enableUDBackloading(table);
			//clear data
			table.clearTable();
			
			searchDialog.startSearch("QUEUE.SELECT.SLS.PRSN.DIF", getPassedData(), "QUEUE.FILTER.SLS.PRSN.DIF", getPassedData(), "", "");
			// Menus are re-enabled only on the first search after a clear, and resetting the flag
			// keeps later refreshes from doing it again.
			if(dataCleared){
				dataCleared = false;
				setAllMenusEnabled(true);
			}
		}catch(Exception e){
			String msg = "Error encountered while loading Salesperson Writer Differences.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * view_only true opens the order read-only and false opens it for editing; without a selected
	 * row the user gets an error message instead.
	 */
	private void editOrder(boolean view_only){
		int row = table.getSelectedRow();
		if(row < 0){
			EclipseOptionPane.showErrorMessage("editOrder" , this , "You must select a row first.");
			return;
		}
		// The order id is the first "."-separated part of the stored id and the generation number
		// comes from the stored generation, zero padded to four digits, so generation 7 becomes
		// "0007".
		String id = Tools.field(table.getAdditionalData(KEY_ID , row), "." , 1);
		String gid = String.format("%04d", Tools.uniInt(table.getAdditionalData(KEY_GEN , row)));
		Tools.viewEditString(this , id + "." + gid , view_only);
	}
	
	
	/**
	 * Ticks all three type boxes, so the first search covers every role unless the user unticks
	 * some.
	 */
	public void frameOpened(EclipseFrameEvent evt){
		clearData();
		
		inSalespersonBox.setSelected(true);
		outSalespersonBox.setSelected(true);
		writerBox.setSelected(true);;
			
	}

	
	/**
	 * Builds a new menu array on each call and stores it in menus, replacing any earlier one that
	 * setAllMenusEnabled would otherwise act on.
	 */
	public Component[] getExternalMenus(){
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Exit" , KeyEvent.VK_X , 0 , this);
		menus[1] = new EMenu("Order");
		menus[1].addItem("Select All" , KeyEvent.VK_A , KeyEvent.VK_A , this);
		menus[1].addItem("Unselect All" , KeyEvent.VK_U , KeyEvent.VK_U , this);
		menus[1].addItem("Update Salesperson And Writer" , KeyEvent.VK_U , KeyEvent.VK_U , this);
		menus[1].addSeparator();
		menus[1].addItem("View Order" , KeyEvent.VK_I , KeyEvent.VK_I , this);
		menus[1].addItem("Edit Order" , KeyEvent.VK_E , KeyEvent.VK_E , this);
		
		return menus;
	}
	
	/**
	 * Packs the search fields into positions 1 to 9. Position 1 is left unset when the branch
	 * field is empty or shows "ALL", so no branch list is sent in those cases; positions 6 to 8
	 * carry the three type flags.
	 */
	private EDynArray getPassedData(){
		EDynArray e = new EDynArray();
	
		if(!branchField.getDisplayString().isEmpty() && !branchField.getDisplayString().equals("ALL"))
			e.set(1 , branchField.getSelectedBranches());
		e.set( 2 , startDateField.getID() );
		e.set( 3 , endDateField.getID() );
		e.set(  4 , customerField.getID() );
		e.set( 5 , userIdField.getID() );
		e.set(6 , inSalespersonBox.isSelected() );
		e.set(7 , outSalespersonBox.isSelected() );
		e.set(8 , writerBox.isSelected() );
		e.set(9, bidButtonGrp.getValue());
		return e;
	}
	
	
	public boolean hasExternalMenus(){return true;}
	
	/**
	 * The table must exist before createStatusBar reads its line-info component, which is why
	 * createTable runs first.
	 */
	public void initContent(){
		table = createTable();
		setLayout( new BorderLayout());
		add( createInputPanel() , BorderLayout.NORTH);
		add( table.getScrollContainer() , BorderLayout.CENTER);
		add( createStatusBar() , BorderLayout.SOUTH);
	}
	
	
	/**
	 * Blocks a search when the user ID is empty or when no type box is ticked, showing a message
	 * for each case.
	 */
	private boolean isSearchAllowed(){
		//check if userId is empty
		if(userIdField.getID().isEmpty()){
			EclipseOptionPane.showErrorMessage("emptyUserID", this , "User ID can not be empty.");
			return false;
		}
		//check if nothing has been selected at all
		if(!inSalespersonBox.isSelected() && !outSalespersonBox.isSelected() && !writerBox.isSelected()){
			EclipseOptionPane.showErrorMessage("emptyType", this , "At least one type must be selected for the User ID before continuing.");
			return false;
		}
		return true;
	}
	/**
	 * Parses the returned id as a dynamic array: attribute 1 holds the row's values and attribute
	 * 2 holds the order id and generation. An empty value is inserted at position 1 so the first
	 * cell lands in the Select column; values a, b, c become "", a, b, c, filling columns 0 to 3.
	 */
	public void itemFound(Object source , String id , String data){
		EDynArray temp = new EDynArray(id);
		EDynArray tableData = temp.get(1 , 1).raise(1);
		tableData.insert(1 , 1 , "");
		EDynArray addlData = temp.get(1, 2).raise(1);
		//add to table
		table.addRow(tableData);
		// Uses the last row index as the new row's index to attach its extra data.
		int row = table.getRowCount() - 1;
		//save id
		String ID = addlData.toString(1,1);
		String gen =addlData.toString(1,2); 
		table.setAdditionalData(KEY_ID, ID, row);
		table.setAdditionalData(KEY_GEN, gen, row);
	}
	
	/**
	 * Collects the order-column value and stored generation of every checked row into 1-based
	 * positions. If rows 0 and 2 are checked, amPos ends at 2 with those rows at positions 1 and
	 * 2, and amPos also serves as the count for the empty check.
	 */
	private void openUpdateDialog(){
		//create an array of IDs and gens
		EDynArray ids = new EDynArray();
		EDynArray gens = new EDynArray();
		int rowCt = table.getRowCount();
		//loop thru each row and gather the ids and gens of row which have their apply? field checked
		int amPos=0;
		for(int row=0; row<rowCt; row++){
			if(Tools.uniBoolean(table.getIDValueAt(row, APPLY_COL))){
				amPos++;
				ids.set(amPos, table.getIDValueAt(row,ORDER_COL));
				gens.set(amPos, table.getAdditionalData(KEY_GEN, row));
			}
		}
		
		//ensure at least one order has been selected
		if(amPos == 0){
			EclipseOptionPane.showErrorMessage("emptyType", this , "At least one order must be selected before continuing.");
			return;
		}
		
		// The search's user ID goes to the dialog as the ID to replace, and the dialog opens
		// modally.
		UpdateSalespersonWriter updateDialog = new UpdateSalespersonWriter(userIdField.getID() , ids , gens);
		EclipseWindowController.showDialog(this , updateDialog, true);
		
	}
	/**
	 * Restores any saved sort, selects the first cell and gives the table focus; with no rows it
	 * does nothing.
	 */
	public void searchEnded(Object source){
		if(table.getRowCount() > 0){
			if(table.hasSavedSort())table.setSavedTableSort();
			table.selectCellAt(0, 0);
			table.requestFocus();
		}
	}
	
	
	/**
	 * Writes "1" to check or "" to clear the Select column on every row, addressing rows by
	 * absolute index.
	 */
	private void selectAll(boolean selected){
		int rowCt = table.getRowCount();
		String value = "";
		if(selected)
			value = "1";
		for(int row = 0; row < rowCt; row++){
			table.setValueAtAbsolute(value, row, APPLY_COL);
		}
		
	}
	
	//enable or disable every item of the Order menu
	protected void setAllMenusEnabled(boolean enabled){
		// Only JMenuItem entries change state, so the separator in the Order menu is skipped.
		Component[] item_list = menus[1].getMenuComponents();
		for(int i = 0; i < item_list.length; i++){
			if(item_list[i] instanceof JMenuItem)
				item_list[i].setEnabled(enabled);
		}
	}
	
	/**
	 * The pane opens only when the subroutine returns an empty message in argument 0. A non-empty
	 * message is shown to the user and the pane is refused, and a failed call is logged and also
	 * refuses the pane.
	 */
	public boolean shouldShowPane(ContentPane parent){
		try{
			EclipseSubroutine sbr = new EclipseSubroutine("OE.CHECK.SALES.SEARCH" , 1);
			sbr.call();
			String errMsg = sbr.getArg(0);
			if(errMsg.isEmpty())
				return true;
			EclipseOptionPane.showErrorMessage("indexError" , this , errMsg);
			return false;
		}catch(Exception e){
			LOGGER.error("Failed to complete call to subroutine OE.CHECK.SALES.SEARCH." , e);
			return false;
		}
	}
	
	//Create another panel to update sales
	class UpdateSalespersonWriter extends ContentPane{
		
		private static final long serialVersionUID = 1L;
		
		//input fields
		private InputField changeUserId;
		private EclipseCheckBox changeInSalespersonBox;
		private EclipseCheckBox changeOutSalespersonBox;
		private EclipseCheckBox changeWriterBox;
		private EclipseCheckBox changeCustomersBox;
		private EclipseCheckBox changeBTCustomersBox;
		//buttons
		private EButton acceptButton;
		private EButton cancelButton;
		//data
		private String oldUserId;
		private EDynArray ids , gens;
		
		/**
		 * Stores the id and generation arrays built by openUpdateDialog and the search user ID;
		 * update reads all three when it calls the server.
		 */
		public UpdateSalespersonWriter(String oldUserId , EDynArray ids , EDynArray gens){
			
			//save data
			this.ids = ids;
			this.gens = gens;
			this.oldUserId = oldUserId;
			
			//set title
			setTitle("Update Salesperson And Writer");
		}
		
		/**
		 * On Accept, the update, the close and the parent refresh happen only after
		 * isUpdateAllowed passes. The customers box stays enabled while either salesperson box is
		 * ticked and is cleared and disabled when both are unticked, and the customers box governs
		 * the Bill-To box the same way.
		 */
		public void actionPerformed(ActionEvent evt){
			String cmd = evt.getActionCommand();
			if(cmd.equals("Accept")){
				if(isUpdateAllowed()){
					//proceed
					update();
					//close
					closeWindow();
					//refresh parent
					SalespersonWriterUtility.this.displayData();
				}
			}else if(cmd.equals("Cancel")){
				closeWindow();
			}else if(cmd.equals("In Salesperson")||cmd.equals("Out Salesperson")){
				//when in or out salesperson changes, the customer boxes should change as well
				if(changeInSalespersonBox.isSelected() || changeOutSalespersonBox.isSelected()){
					changeCustomersBox.setEnabled(true);
				}else{
					changeCustomersBox.setSelected(false);
					changeCustomersBox.setEnabled(false);
				}
				
			}else if(cmd.equals("Out Salesperson")){
				closeWindow();
			}else if(evt.getSource().equals(changeCustomersBox)){
				//when this one changes, we need to activate/deactivate the BT box
				if(changeCustomersBox.isSelected())
					changeBTCustomersBox.setEnabled(true);
				else{
					changeBTCustomersBox.setSelected(false);
					changeBTCustomersBox.setEnabled(false);
				}
					
			}
		}
		
		private JPanel createBodyPanel(){
			JPanel panel = new JPanel( new BorderLayout() );
			panel.add(createInputsBodyPanel() , BorderLayout.CENTER);
			panel.add(createButtonsBodyPanel()  , BorderLayout.SOUTH );
			return panel;
		}
		
		/**
		 * The empty border puts 10 pixels of space above the buttons.
		 */
		private JPanel createButtonsBodyPanel(){
			acceptButton = new EButton("accept" , "Accept", 'S', this);
			cancelButton = new EButton("cancel" , "Cancel", 'C', this);
			JPanel panel = new RowPanel();
			
			panel.add(acceptButton);
			panel.add(cancelButton);
			
			EmptyBorder border = new EmptyBorder(10, 0, 0, 0);
			panel.setBorder(border);
			
			return panel;
		}
		private JPanel createChangeTypeFieldPanel(){
			JPanel panel = new JPanel( new GridBagLayout());
			GridBagConstraints gc = Tools.createConstraints();
			gc.gridx = 0;
			gc.gridwidth = 1;
			gc.weightx = 0.0;
			panel.add(  changeInSalespersonBox  , gc);
			gc.gridx++;
			panel.add( changeOutSalespersonBox  , gc);
			gc.gridx++;
			panel.add( changeWriterBox  , gc);
			
			return panel;
		}
		
		/**
		 * Only the two salesperson boxes and the customers box get this dialog as listener, so the
		 * Writer box has no effect on the customer options. Both customer boxes start disabled
		 * until actionPerformed turns them on.
		 */
		private JPanel createInputsBodyPanel(){
			changeUserId = new InputField("changeUserId" , new Validation("INITIALS" , "MCU") , -1 , true);
			
			changeInSalespersonBox = new EclipseCheckBox("changeInSalesperson" ,"In Salesperson");
			changeInSalespersonBox.addActionListener(this);
			changeOutSalespersonBox = new EclipseCheckBox("changeOutSalesPerson" , "Out Salesperson");
			changeOutSalespersonBox.addActionListener(this);
			changeWriterBox = new EclipseCheckBox("changeWriter" , "Writer");
			
			changeCustomersBox = new EclipseCheckBox("changeCustomer", "Update Ship-To Customer records of each order");
			changeCustomersBox.addActionListener(this);
			changeBTCustomersBox = new EclipseCheckBox("changeBillToCustomer" , "Update the respective Bill-To Customer records too");
			changeCustomersBox.setEnabled(false);
			changeBTCustomersBox.setEnabled(false);
			
			//update userId panel
			JPanel userPanel = new JPanel(new BorderLayout());
			userPanel.add(new ELabel("changeUserIDLbl" , "New User ID"), BorderLayout.WEST);
			userPanel.add(changeUserId , BorderLayout.CENTER);
			
			//update entities panel
			JPanel entitiesPanel = new InputPanel();
			entitiesPanel.add(changeCustomersBox);
			entitiesPanel.add(changeBTCustomersBox);
			
			JPanel panel = new JPanel( new BorderLayout());
			panel.add( userPanel , BorderLayout.NORTH );
			panel.add( createTitledBox("Set to", createChangeTypeFieldPanel()) , BorderLayout.CENTER );
			panel.add( entitiesPanel , BorderLayout.SOUTH );
			
			return panel;
		}
		
		public void initContent(){
			EmptyBorder border = new EmptyBorder(10, 10, 10, 10);
			setLayout(  new BorderLayout()  );
			add(  createBodyPanel()  , BorderLayout.CENTER );
			setBorder(border);
			
		}
		
		/**
		 * Applies the parent screen's two checks to the new user ID and the new type boxes.
		 */
		private boolean isUpdateAllowed(){
			//check if userId is empty
			if(changeUserId.getID().isEmpty()){
				EclipseOptionPane.showErrorMessage("emptyUserID" , this , "User ID can not be empty.");
				return false;
			}
			//check if nothing has been selected at all
			if(!changeInSalespersonBox.isSelected() && !changeOutSalespersonBox.isSelected() && !changeWriterBox.isSelected()){
				EclipseOptionPane.showErrorMessage("emptyType", this , "At least one type must be selected for the User ID before continuing.");
				return false;
			}
			
			return true;
		}
		/**
		 * Sends ten arguments in a fixed order: order ids, generations, old user ID, new user ID,
		 * the three type flags, the two customer flags as one array, and the ship-date range. The
		 * dates are read from the parent's fields when this runs, so they are the fields' current
		 * values, not necessarily those used for the last search.
		 */
		private void update(){
			//call subroutine OE.CHANGE.SALES.WRITER
			try{
				//prepare data
				//customer update flags
				EDynArray cusFlag = new EDynArray();
				
				cusFlag.set( 1 , changeCustomersBox.isSelected() );
				cusFlag.set( 2, changeBTCustomersBox.isSelected() );
				
				//prepare call
				EclipseSubroutine sbr = new EclipseSubroutine( "OE.CHANGE.SALES.WRITER" , 10 );
				
				sbr.setArg( 0, ids  );
				sbr.setArg( 1, gens );
				sbr.setArg( 2 , oldUserId );
				sbr.setArg( 3 , changeUserId.getID() );
				sbr.setArg( 4 , changeInSalespersonBox.isSelected() );
				sbr.setArg( 5 , changeOutSalespersonBox.isSelected() );
				sbr.setArg(6 , changeWriterBox.isSelected() );
				sbr.setArg( 7 , cusFlag );
				sbr.setArg( 8 , startDateField.getID() );
				sbr.setArg( 9 , endDateField.getID() );
				
				sbr.call();
				
			}catch( Exception e ){
				// A failed call is shown to the user and logged; the dialog still closes and the
				// parent refreshes afterwards.
				String msg = "Failed to complete call to subroutine OE.CHANGE.SALES.WRITER.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
	}//end class
	
	
	private EclipseRadioButtonGroup bidButtonGrp;
	private static final String CLASS_NAME = SalespersonWriterUtility.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * These indexes follow the column order built in createTable; APPLY_COL and ORDER_COL are used
	 * by the selection, update and double-click code.
	 */
	private static final int APPLY_COL = 0;
	private static final int ORDER_COL = 1;
	private static final int PRC_BR_COL = 2;
	private static final int SHP_BR_COL = 3;
	private static final int BILLTO_COL = 4;
	private static final int SHIPTO_COL = 5;
	private static final int STAT_COL = 6;
	private static final int SHIP_DT_COL = 7;
	private static final int IN_SALES = 8;
	private static final int OUT_SALES = 9;
	private static final int WRITER = 10;
	/**
	 * Keys for the per-row extra data that itemFound stores and that editOrder and
	 * openUpdateDialog read back.
	 */
	private static final String KEY_ID = "IDS";
	private static final String KEY_GEN = "GENS";
	/**
	 * Starts true and is set again by clearData; displayData resets it after enabling the menus.
	 */
	private boolean dataCleared=true;
	
}//end class
